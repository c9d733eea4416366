package utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.android.myhappy.com.SignUpActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.myhappy.R;

import data.ChatObject;
import data.Contact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Static helpers shared by the screens: logging, pinch-zoom maths, bitmaps, request settings, the
 * shared error and no-network messages, monograms, sign-up flags and the central title bar.
 */
public class Utils {

    private static String TAG = "Utils.class";

    public static void Log(String tag, String msg) {
        // Concatenation turns a null msg into "null", since Log.d rejects a null message.
        android.util.Log.d(tag, "" + msg);
    }

    /**
     * Logs the action and the pointers of a touch event.
     */
    public static void dumpEvent(MotionEvent event) {
        StringBuilder sb = new StringBuilder();
        // The masked action drops the pointer index, so secondary pointers show as POINTER_DOWN
        // and POINTER_UP.
        int action = event.getActionMasked();
        sb.append("event ACTION_").append(MotionEvent.actionToString(action));
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append(" #").append(i).append("(pid ").append(event.getPointerId(i))
                    .append(")=").append((int) event.getX(i)).append(",").append((int) event.getY(i));
        }
        Log("Touch", sb.toString());
    }

    /**
     * Distance between the first two pointers.
     */
    public static float spacing(MotionEvent event) {
        // Needs two or more pointers down; with only one, getX(1) throws. E.g. (0,0) and (3,4)
        // give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Puts the middle of the first two pointers into point.
     */
    public static void midPoint(PointF point, MotionEvent event) {
        // The sum is halved: (100,200) and (300,400) give (200,300).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * What the view draws now, with its matrix (pan and zoom) applied.
     */
    public static Bitmap getViewBitmap(ImageView view) {
        // Call after layout: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG into the cache folder and returns the file, or null on failure.
     */
    public static File saveBitmapAndGetFile(Activity activity, Bitmap bitmap) {
        // The time in the name gives every call its own file; nothing here removes older ones.
        File file = new File(activity.getCacheDir(), "myhappy" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            Log(TAG, "saveBitmapAndGetFile " + e.getMessage());
            return null;
        }
        return file;
    }

    public static RetryPolicy getSocketTimeout() {
        // No retries: a request that passes the timeout fails at once, so the backoff multiplier
        // has no effect.
        return new DefaultRetryPolicy(AppConfig.SOCKET_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * Shared handling of a reply whose status is not 200: a message with "Invalid" (bad token)
     * sends the user back to sign-up; the message is shown in a toast.
     */
    public static void apiResponseError(final Activity activity, JSONObject response) {
        // Without an activity nothing is shown.
        if (activity == null) {
            return;
        }
        // optString gives "" when the key is missing, so message is never null.
        final String message = response != null ? response.optString("message") : "";
        Log(TAG, "apiResponseError " + message);
        // The reply may arrive on another thread, so the toast and the activity start are done on
        // the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any message containing "Invalid", case-sensitive, opens sign-up; the toast is
                // still shown.
                if (message.contains("Invalid")) {
                    SignUpActivity.startSignUpActivity(activity);
                }
                Toast.makeText(activity, message.length() > 0 ? message : activity.getString(R.string.api_response_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Tells the user there is no connection; message replaces the default text when not empty.
     */
    public static void noInternConnection(final Context context, final String message) {
        if (context == null) {
            return;
        }
        // Posted to the main looper so this can be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message != null && message.length() > 0 ? message
                        : context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String getMonogramFromContact(Contact contact) {
        String name = contact.getContactName();
        // A blank name falls back to first and last name, with a missing part counted as "". So
        // first "Ann" and no last name give "A".
        if (name == null || name.trim().length() == 0) {
            name = (contact.getFirstName() != null ? contact.getFirstName() : "") + " "
                    + (contact.getLastName() != null ? contact.getLastName() : "");
        }
        return getMonogram(name);
    }

    public static String getMonogramFromChatObject(ChatObject chatObject) {
        return getMonogram(chatObject.getPublicName());
    }

    /**
     * The first letters of the first two words, upper case: "ann lee" gives "AL".
     */
    private static String getMonogram(String name) {
        String monogram = "";
        if (name != null) {
            // Trimming first keeps a leading space from giving an empty first word. The length
            // check skips the one "" that a blank name splits into.
            String[] words = name.trim().split("\\s+");
            // Stops at two letters; one word gives one letter, and a null or blank name gives "".
            for (int i = 0; i < words.length && monogram.length() < 2; i++) {
                if (words[i].length() > 0) {
                    monogram += words[i].substring(0, 1).toUpperCase();
                }
            }
        }
        return monogram;
    }

    public static boolean isValidPhoneNumber(String phoneNumber) {
        return phoneNumber != null && Patterns.PHONE.matcher(phoneNumber).matches();
    }

    /**
     * Whole days from the timestamp (seconds or milliseconds) until now.
     */
    public static long getElapsedDaysBetweenDates(long timestamp) {
        // Values below 100,000,000,000 are taken as seconds, e.g. 1,500,000,000 becomes
        // 1,500,000,000,000 ms.
        if (timestamp < 100000000000L) {
            timestamp = timestamp * 1000;
        }
        // Whole days, rounded toward zero: 47 hours give 1, and a time in the future gives 0 or
        // less.
        return (System.currentTimeMillis() - timestamp) / 86400000L;
    }

    public static boolean getSignUpUserFromSharedPreferences(Context context) {
        // File "signUp" and key "SIGN_UP" are shared with saveUserSignUpToSharedPreferences; the
        // value is false until saved.
        SharedPreferences prefs = context.getSharedPreferences("signUp", Context.MODE_PRIVATE);
        return prefs.getBoolean("SIGN_UP", false);
    }

    public static void saveUserSignUpToSharedPreferences(boolean signedUp, Activity activity) {
        if (activity != null) {
            SharedPreferences.Editor editor = activity.getSharedPreferences("signUp", Context.MODE_PRIVATE).edit();
            editor.putBoolean("SIGN_UP", signedUp);
            // commit writes on the calling thread before returning.
            editor.commit();
        }
    }

    public static void savePermissionAllowedForContactsStatesToSharedPreferences(boolean allowed, Activity activity) {
        if (activity != null) {
            SharedPreferences.Editor editor = activity.getSharedPreferences("permissions", Context.MODE_PRIVATE).edit();
            editor.putBoolean("CONTACTS_ALLOWED", allowed);
            editor.commit();
        }
    }

    public static boolean getIfFirstChatWasAlreadyShownFromSharedPreferences(Context context) {
        // Same file and key as setFirstChatWasAlreadyShown; false until set.
        SharedPreferences prefs = context.getSharedPreferences("firstChat", Context.MODE_PRIVATE);
        return prefs.getBoolean("FIRST_CHAT_SHOWN", false);
    }

    public static void setFirstChatWasAlreadyShown(Context context, boolean shown) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("firstChat", Context.MODE_PRIVATE).edit();
            editor.putBoolean("FIRST_CHAT_SHOWN", shown);
            editor.commit();
        }
    }

    /**
     * Names the user added by hand, ";"-separated, e.g. "Ann;Bob;", or "".
     */
    public static String getContactsAddedByUserFromSharedPreferences(Context context) {
        if (context == null) {
            return "";
        }
        // Returns "" when there is no context or nothing has been saved yet.
        return context.getSharedPreferences("contactsAddedByUser", Context.MODE_PRIVATE).getString("CONTACTS", "");
    }

    /**
     * The notification tones of the device: title to uri.
     */
    public static HashMap<String, String> getDeviceRingtones(Activity activity) {
        HashMap<String, String> ringtones = new HashMap<String, String>();
        // A RuntimeException from the tone provider leaves the tones read so far, possibly none.
        try {
            RingtoneManager manager = new RingtoneManager(activity);
            manager.setType(RingtoneManager.TYPE_NOTIFICATION);
            Cursor cursor = manager.getCursor();
            while (cursor != null && cursor.moveToNext()) {
                // The uri is fetched for the cursor's current row; two tones with the same title
                // keep only the later uri.
                ringtones.put(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX),
                        manager.getRingtoneUri(cursor.getPosition()).toString());
            }
        } catch (RuntimeException e) {
            Log(TAG, "getDeviceRingtones " + e.getMessage());
        }
        return ringtones;
    }

    /**
     * Sets the text of the shared title bar and shows it.
     */
    public static void setCentralActivityTitle(Activity activity, String title) {
        if (activity != null) {
            // Nothing happens when the activity or its layout has no title view.
            TextView textViewTitle = (TextView) activity.findViewById(R.id.textview_central_activity_title);
            if (textViewTitle != null) {
                textViewTitle.setText(title);
                textViewTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows or hides the items of CentralActivity's title bar: the title and the "new" button.
     */
    public static void setAllCentralActivityItemsVisibility(Activity activity, int visibility) {
        if (activity != null) {
            View title = activity.findViewById(R.id.textview_central_activity_title);
            if (title != null) {
                title.setVisibility(visibility);
            }
            View buttonNew = activity.findViewById(R.id.textview_central_activity_new);
            if (buttonNew != null) {
                buttonNew.setVisibility(visibility);
            }
        }
    }

    /**
     * Wires the on-screen keypad (table_layout_numeric_keyboard) of root to target: a key whose
     * text is a digit types it, any other text or image key deletes the last character.
     */
    public static void setClickListenerForNumericKeyword(View root, final TextView target) {
        View keyboard = root.findViewById(R.id.table_layout_numeric_keyboard);
        // Nothing is wired when the root has no keypad group.
        if (keyboard instanceof ViewGroup) {
            setKeyListeners((ViewGroup) keyboard, target);
        }
    }

    private static void setKeyListeners(ViewGroup group, final TextView target) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View key = group.getChildAt(i);
            if (key instanceof ViewGroup) {
                // Rows are searched recursively, so keys at any depth get a listener.
                setKeyListeners((ViewGroup) key, target);
                continue;
            }
            final String digit = key instanceof TextView ? ((TextView) key).getText().toString().trim() : "";
            // Only a single digit types. Any other TextView (Buttons included) or ImageView
            // deletes, and other views get no listener.
            if (digit.matches("[0-9]")) {
                key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        target.append(digit);
                    }
                });
            } else if (key instanceof TextView || key instanceof ImageView) {
                key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CharSequence text = target.getText();
                        if (text.length() > 0) {
                            // Removes the last character; an empty field is left as is.
                            target.setText(text.subSequence(0, text.length() - 1));
                        }
                    }
                });
            }
        }
    }

    /**
     * Slides a row's front part right to show the actions behind it.
     */
    public static void animateViewToSlideFromLeftToRight(Activity activity, View view, int position) {
        Log(TAG, "slide open row " + position);
        // 120 dp in pixels: at density 2 the row moves 240 px, over 300 ms.
        view.animate().translationX(120 * activity.getResources().getDisplayMetrics().density).setDuration(300);
    }

    /**
     * Slides a row's front part back to its place.
     */
    public static void animateViewToSlideFromRightToLeft(Activity activity, View view, int position) {
        Log(TAG, "slide close row " + position);
        // Back to translation 0 from wherever the row is.
        view.animate().translationX(0).setDuration(300);
    }
}
