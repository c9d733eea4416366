/*
 * Shows a Happy the user has sent to a contact, with its details, public and anonymous settings,
 * share actions and delete. onCreate reads the intent extras, fills the header, asks the API
 * helper for the Happy's details and registers on EventBus. Replies arrive as ApiResponse events,
 * which onEvent routes to getMyHappyDetailsResponse or deleteAChatMessageByIdResponse.
 * submitToGlobal, submitAnonymous and userId are shared state: the details response fills them,
 * the toggle listeners change them and the Use button forwards them. While server values are
 * written into the toggles, the listeners are detached so those writes send no update back.
 */
package app.android.myhappy.com.myhappy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.android.myhappy.com.CentralActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import data.ApiResponse;

import de.greenrobot.event.EventBus;

import download_service.DownloadImageIntentService;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctionsForMessages;
import utils.ApiFunctionsForMyHappy;
import utils.AppConfig;
import utils.ApplicationClass;
import utils.SharePreferencesFunctions;
import utils.ShareUtils;
import utils.TimeParser;
import utils.Utils;

import view.ButtonPlus;
import view.CircleImageView;
import view.SquareRelativeLayout;
import view.TextViewPlus;

public class SentMyHappyActivity extends Activity {

    /**
     * Log tag for the Utils.Log calls in both response handlers.
     */
    private String TAG = getClass().getName().toString();

    private SquareRelativeLayout squareRelativeLayout;
    private LinearLayout linearLayoutMyHappyInformation;

    /**
     * Comes from the "image" extra. It is loaded into squareRelativeLayout, passed to the Use
     * screen and handed to the download service.
     */
    private String myHappyUrl;
    /**
     * Stays null until a details response with status 200 is parsed. If Use is tapped before then,
     * null is forwarded as "user_id".
     */
    private String userId;
    /**
     * Id of the chat message that carried this Happy. Delete sends this id, not myHappyId.
     */
    private String myHappyMessageId;
    /**
     * Falls back to 0 when the "happyId" extra is absent. That 0 is then used in the details
     * request and in every update.
     */
    private int myHappyId;

    /**
     * Both flags start false and are overwritten by the details response. Each toggle listener
     * changes one of them, and both are sent together in every update request.
     */
    private boolean submitToGlobal = false;
    private boolean submitAnonymous = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent_happy);
        ApplicationClass.getInstance().trackScreenView(getString(R.string.screen_name_sent_my_happy));
        // The guard avoids registering twice. While registered, the two onEvent overloads receive
        // ApiResponse and String events, and onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The contact picture loads only when that extra exists. Only a successful non-null bitmap
        // is applied. Failure and cancellation are ignored, so the view keeps whatever the layout
        // gives it.
        if(getIntent().hasExtra("contact_profile_url")){
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.loadImage(getIntent().getStringExtra("contact_profile_url"),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            if(bitmap!=null)
                                ((CircleImageView) findViewById(R.id.circleImageViewProfilePicture)).setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
        }
        // Parsed with Long.parseLong further down, so this extra must be a decimal long string. A
        // missing or non-numeric value throws inside onCreate.
        String myHappyTimeStamp = getIntent().getStringExtra("timeStamp");

        myHappyId = getIntent().getIntExtra("happyId", 0);
        myHappyMessageId = getIntent().getStringExtra("myHappyMessageId");

        myHappyUrl = getIntent().getStringExtra("image");

        String sentName = getIntent().getStringExtra("contact_name");

        TextView textViewSentName = (TextView) findViewById(R.id.sentHappyActivitySentToTextView);
        textViewSentName.setText(sentName);

        // Nothing is returned here. The reply comes back as an ApiResponse of type
        // GET_MY_HAPPY_DETAILS_RESPONSE and is handled in getMyHappyDetailsResponse.
        ApiFunctionsForMyHappy.getMyHappyDetailsApiFunction(SentMyHappyActivity.this, myHappyId);
        squareRelativeLayout = (SquareRelativeLayout) findViewById(R.id.squareRelativeLayout);
        // The layout loads the image from the URL. The share handlers later read the resulting
        // bitmap through getmBitmap.
        squareRelativeLayout.setMyHappyByUrl(myHappyUrl);

        ImageView imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(imageViewBackClick);

        linearLayoutMyHappyInformation = (LinearLayout) findViewById(R.id.linearLayoutMyHappyInformation);

        // Listeners go on now so the toggles work before details arrive. getMyHappyDetailsResponse
        // detaches them and attaches them again around its own setChecked calls.
        setOnCheckChangedListenerForGlobalAndAnonymusTougles();

        ButtonPlus buttonPlusUse = (ButtonPlus) findViewById(R.id.buttonUse);
        buttonPlusUse.setOnClickListener(buttonUseClick);

        ImageView buttonShareWhatsapp = (ImageView) findViewById(R.id.btn_share_whatsapp);
        buttonShareWhatsapp.setOnClickListener(buttonShareHappyWhatsApp);

        ImageView buttonMessenger = (ImageView) findViewById(R.id.btn_share_messenger);
        buttonMessenger.setOnClickListener(buttonShareMessenger);

        ImageView buttonShareInstagram = (ImageView) findViewById(R.id.btn_share_instagram);
        buttonShareInstagram.setOnClickListener(buttonShareHappyInstagram);

        ImageView buttonShareFacebook = (ImageView) findViewById(R.id.btn_share_fb);
        buttonShareFacebook.setOnClickListener(buttonShareHappyFacebook);

        ImageView buttonDownloadHappy= (ImageView) findViewById(R.id.btn_download_image);
        buttonDownloadHappy.setOnClickListener(buttonDownloadHappyImage);

        ImageView buttonShare = (ImageView) findViewById(R.id.btn_default_share);
        buttonShare.setOnClickListener(buttonShareClick);

        ImageView buttonDelete = (ImageView) findViewById(R.id.btn_delete);
        buttonDelete.setOnClickListener(buttonDeleteClick);

        String time = TimeParser.getDateWithFormat((Long.parseLong(myHappyTimeStamp)), "dd/MM/yyyy");
        TextViewPlus textViewSentTime = (TextViewPlus) findViewById(R.id.textViewSentTime);

        // Builds the label as the "sent" string, a space, the "on" string, a space, then the date
        // formatted as dd/MM/yyyy.
        textViewSentTime.setText(getResources().getString(R.string.sent) + " " + getResources().getString(R.string.on) + " " + time);

    }

    //Activity event handling
    private View.OnClickListener imageViewBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Turning the toggle on sends an update with the current anonymous flag. It also reveals the
     * anonymous row and its separator and hides this toggle, so the Happy cannot be made private
     * again from this screen. Turning it off only hides the anonymous row and sends nothing.
     */
    private CompoundButton.OnCheckedChangeListener toggleButtonSubmitGlobalCheckChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            submitToGlobal = isChecked;

            if (submitToGlobal) {
                ApplicationClass.getInstance().trackEvent("User Action", "Submit to Global Gallery", "Send Happy Process");
                ApiFunctionsForMyHappy.updateMyHappyDetailsApiFunction(SentMyHappyActivity.this, myHappyId, submitToGlobal, submitAnonymous);

                ((LinearLayout) findViewById(R.id.linearLayoutAnonymous)).setVisibility(View.VISIBLE);
                findViewById(R.id.linearLayoutAnonymousSeparatorView).setVisibility(View.VISIBLE);

                ToggleButton toggleButtonSubmitGlobal = (ToggleButton) findViewById(R.id.toggleButtonSubmitGlobal);
                // After this the global toggle can no longer be reached, so it cannot report false
                // again while the screen is open.
                toggleButtonSubmitGlobal.setVisibility(View.GONE);
            } else {
                ((LinearLayout) findViewById(R.id.linearLayoutAnonymous)).setVisibility(View.GONE);
                findViewById(R.id.linearLayoutAnonymousSeparatorView).setVisibility(View.GONE);
            }
        }
    };

    /**
     * Switching anonymous on or off sends an update while the Happy is public. Otherwise only the
     * local flag changes, which is sent the next time the global toggle reports.
     */
    private CompoundButton.OnCheckedChangeListener toggleButtonAppearAnonymousCheckChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            submitAnonymous = isChecked;
            if (submitToGlobal)
                ApiFunctionsForMyHappy.updateMyHappyDetailsApiFunction(SentMyHappyActivity.this, myHappyId, submitToGlobal, submitAnonymous);
        }
    };

    /**
     * Opens SendMyHappyActivity with the image URL, id, both flags and userId. The flags are the
     * current local values, whether they came from the server or from the toggles.
     */
    private View.OnClickListener buttonUseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(SentMyHappyActivity.this, SendMyHappyActivity.class);
            i.putExtra("image", myHappyUrl);
            i.putExtra("happyId", myHappyId);
            i.putExtra("submitAnonymous", submitAnonymous);
            i.putExtra("submitToGlobal", submitToGlobal);
            i.putExtra("submitToGlobal", submitToGlobal);
            i.putExtra("user_id", userId);
            SentMyHappyActivity.this.startActivity(i);

            ApplicationClass.getInstance().trackEvent("User Action", "Button Use Happy", "Send Happy Process");
        }
    };

    /**
     * Like the next three handlers, this checks that the target app's package is installed before
     * sharing the layout's bitmap. If it is missing, a long Snackbar is shown instead. Only the
     * share method differs between them.
     */
    private View.OnClickListener buttonShareHappyInstagram = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ShareUtils.verifyPackageInstalled(SentMyHappyActivity.this, "com.instagram.android")) {
                // ShareUtils.shareInstagram returns an Intent, which this handler starts itself.
                startActivity(ShareUtils.shareInstagram(SentMyHappyActivity.this, squareRelativeLayout.getmBitmap()));
                ApplicationClass.getInstance().trackEvent("User Action", "Share Instagram Happy ", "Sent Happy Process");
            } else {
                Snackbar.make(v, getString(R.string.error_message_instagram), Snackbar.LENGTH_LONG).show();
            }

        }
    };

    private View.OnClickListener buttonShareHappyFacebook = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ShareUtils.verifyPackageInstalled(SentMyHappyActivity.this, "com.facebook.katana")) {
                // Here ShareUtils is given the activity and bitmap, and no Intent is started in
                // this handler.
                ShareUtils.shareFacebookDialog(SentMyHappyActivity.this, squareRelativeLayout.getmBitmap());
                ApplicationClass.getInstance().trackEvent("User Action", "Share Facebook Happy ", "Sent Happy Process");
            } else {
                Snackbar.make(v, getString(R.string.error_message_facebook), Snackbar.LENGTH_LONG).show();
            }

        }
    };

    private View.OnClickListener buttonShareMessenger = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ShareUtils.verifyPackageInstalled(SentMyHappyActivity.this, "com.facebook.orca")) {
                ShareUtils.shareMessenger(SentMyHappyActivity.this, squareRelativeLayout.getmBitmap());
                ApplicationClass.getInstance().trackEvent("User Action", "Share Messenger Happy ", "Received Happy Process");
            } else {
                Snackbar.make(v, getString(R.string.error_message_facebook_messenger), Snackbar.LENGTH_LONG).show();
            }
        }
    };

    private View.OnClickListener buttonShareHappyWhatsApp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ShareUtils.verifyPackageInstalled(SentMyHappyActivity.this, "com.whatsapp")) {
                // As with the image-sharing handler above, the Intent from ShareUtils is started
                // here.
                startActivity(ShareUtils.shareWhatsApp(SentMyHappyActivity.this, squareRelativeLayout.getmBitmap()));
                ApplicationClass.getInstance().trackEvent("User Action", "Share WhatsApp Happy ", "Received Happy Process");
            } else {
                Snackbar.make(v, getString(R.string.error_message_whats_app), Snackbar.LENGTH_LONG).show();
            }
        }
    };

    private View.OnClickListener buttonDownloadHappyImage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Delegates to downloadImage, which hands the URL to a background service instead of
            // saving the on-screen bitmap.
            downloadImage(myHappyUrl);
        }
    };

    /**
     * Works only when the layout already holds a bitmap; otherwise the tap does nothing. The
     * bitmap is written to a JPEG file, and a chooser is offered with the file's URI and a share
     * text.
     */
    private View.OnClickListener buttonShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bitmap mBitmap = squareRelativeLayout.getmBitmap();
            if (mBitmap != null) {
                final Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                File file = saveImageBitmap(mBitmap);
                ApplicationClass.getInstance().trackEvent("User Action", "Button Share Happy", "Send Happy Process");

                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                share.putExtra(android.content.Intent.EXTRA_TEXT
                        , getString(R.string.myhappy_share_message_with_text));

                startActivity(Intent.createChooser(share, "Share Image"));
            }

        }
    };

    private View.OnClickListener buttonDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDeleteDialog();
        }
    };

    //onBackPressed
    @Override
    public void onBackPressed() {
        // CLEAR_TASK together with NEW_TASK empties the task and starts CentralActivity fresh on
        // the START_HAPPIES screen, with from_sent set. A successful delete also leaves the screen
        // through this path.
        Intent intent = new Intent(this, CentralActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("screen", "START_HAPPIES");
        intent.putExtra("from_sent", true);
        startActivity(intent);

        ApplicationClass.getInstance().trackEvent("User Action", "Back Pressed", "Send Happy Process");

        finish();
    }

    /**
     * The URL travels in the "image" extra; the service does the download.
     */
    private void downloadImage(String imageUrl) {
        new DownloadImageIntentService();
        Intent intent = new Intent(this, DownloadImageIntentService.class);
        intent.putExtra("image", imageUrl);
        startService(intent);
    }

    /**
     * status is read with optInt, so a missing status becomes 0 and goes to the error branch. The
     * required keys are read with getString or getBoolean, and a missing one throws JSONException
     * before the listeners are detached. That exception is only printed, so the screen keeps its
     * previous state.
     */
    private void getMyHappyDetailsResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            int status = obj.optInt("status");
            Utils.Log(TAG, "getMyHappyDetailsResponse status " + status + " " + response + " myPhoneNumber: "
                    + SharePreferencesFunctions.getPhoneNumberFromSharedPreferences(SentMyHappyActivity.this));
            if (status == 200) {

                JSONObject data = obj.getJSONObject("data");
                data.getString("votes");
                String shares = data.getString("shares");

                submitToGlobal = data.getBoolean("public");
                submitAnonymous = data.getBoolean("anonymous");
                data.getBoolean("banned");
                String time = data.getString("updated_at");
                userId = data.getString("user_id");

                // The first 10 characters keep the year-month-day part. Dashes become slashes, and
                // TimeParser reorders it from yyyy/MM/dd to dd/MM/yyyy.
                time = time.substring(0, 10);
                time = time.replaceAll("-", "/");
                time = TimeParser.convertDate(time, "yyyy/MM/dd", "dd/MM/yyyy");

                // Without detaching, each setChecked below would fire a listener. A true global
                // value would then send an update straight back to the server.
                removetOnCheckChangedListenerForGlobalAndAnonymusTougles();
                ((ToggleButton) findViewById(R.id.toggleButtonSubmitGlobal)).setChecked(submitToGlobal);
                ((ToggleButton) findViewById(R.id.toggleButtonAppearAnonymous)).setChecked(submitAnonymous);


                ((TextViewPlus) findViewById(R.id.textViewSubmittedTime)).setText(time);
                ((TextViewPlus) findViewById(R.id.textViewShares)).setText(shares);

                // A public Happy shows the information block, swaps the global label for the
                // submitted text and hides the toggle. The anonymous row appears only when the
                // stored own user id equals the Happy's user_id. A private Happy hides that row.
                if (submitToGlobal) {
                    linearLayoutMyHappyInformation.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.textViewSubmitGlobal)).setText(getResources().getString(R.string.submited_to_global));
                    ((ToggleButton) findViewById(R.id.toggleButtonSubmitGlobal)).setVisibility(View.GONE);
                    if(SharePreferencesFunctions.getString(this, "MY_USER_ID_KEY").equals(userId)) {
                        ((LinearLayout) findViewById(R.id.linearLayoutAnonymous)).setVisibility(View.VISIBLE);
                        findViewById(R.id.linearLayoutAnonymousSeparatorView).setVisibility(View.VISIBLE);
                    }
                } else {
                    ((LinearLayout) findViewById(R.id.linearLayoutAnonymous)).setVisibility(View.GONE);
                }

                // Attached again only after every setChecked above has run, so later taps by the
                // user send updates.
                setOnCheckChangedListenerForGlobalAndAnonymusTougles();
            } else {
                Utils.apiResponseError(SentMyHappyActivity.this, obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into a "My Happy" folder at the external storage
     * root. The file name is fixed, so each share replaces the previous file. Write errors are
     * only printed, and the File is returned either way, even if it is missing or partial.
     */
    private File saveImageBitmap(Bitmap imageBitmap) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/" + "My Happy");
        myDir.mkdirs();
        String fname = "" + "MyHappy-temporary" + ".jpg";
        File file = new File(myDir, fname);
        // Deletes any earlier copy first so the new stream starts from an empty file.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        String updatedString = myDir + "/" + fname;
        return file;
    }

    /**
     * Status 200 leaves the screen through onBackPressed and returns to the central screen. Any
     * other status is passed to Utils.apiResponseError, and a parse error is only printed.
     */
    private void deleteAChatMessageByIdResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            int status = obj.optInt("status");
            Utils.Log(TAG, "deleteAChatMessageByIdResponse status " + status + " " + response);
            if (status == 200) {
                onBackPressed();
            } else {
                Utils.apiResponseError(SentMyHappyActivity.this, obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty responses are dropped. Otherwise the response type picks the handler. Other
     * types reach this method too and are ignored.
     */
    public void onEvent(ApiResponse apiResponse) {
        if (apiResponse.getResponse() != null && apiResponse.getResponse().length() > 0) {
            if (apiResponse.getResponseType() == AppConfig.GET_MY_HAPPY_DETAILS_RESPONSE) {
                getMyHappyDetailsResponse(apiResponse.getResponse());
            }
            if(apiResponse.getResponseType() == AppConfig.DELETE_A_CHAT_MESSAGE_RESPONSE) {
                deleteAChatMessageByIdResponse(apiResponse.getResponse());
            }
        }
    }


    // for eventbus
    @Override
    public void onDestroy() {
        // Unregisters so the bus stops delivering events to a destroyed activity.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Attaches both toggle listeners. It is called from onCreate and again at the end of a
     * successful details response.
     */
    private void setOnCheckChangedListenerForGlobalAndAnonymusTougles() {
        ToggleButton toggleButtonSubmitGlobal = (ToggleButton) findViewById(R.id.toggleButtonSubmitGlobal);
        toggleButtonSubmitGlobal.setOnCheckedChangeListener(toggleButtonSubmitGlobalCheckChange);

        ToggleButton toggleButtonAppearAnonymous = (ToggleButton) findViewById(R.id.toggleButtonAppearAnonymous);
        toggleButtonAppearAnonymous.setOnCheckedChangeListener(toggleButtonAppearAnonymousCheckChange);
    }

    /**
     * Clears both listeners so later setChecked calls run silently.
     */
    private void removetOnCheckChangedListenerForGlobalAndAnonymusTougles() {
        ((ToggleButton) findViewById(R.id.toggleButtonSubmitGlobal)).setOnCheckedChangeListener(null);
        ((ToggleButton) findViewById(R.id.toggleButtonAppearAnonymous)).setOnCheckedChangeListener(null);
    }

    /**
     * Any String posted on the bus shows the download-complete Snackbar, whatever its content,
     * anchored to squareRelativeLayout.
     */
    public void onEvent(String eventComplete) {
        Snackbar.make(squareRelativeLayout, getString(R.string.text_download_complete), Snackbar.LENGTH_LONG).show();
    }

    /**
     * Yes sends the delete request with myHappyMessageId. The reply arrives as
     * DELETE_A_CHAT_MESSAGE_RESPONSE in onEvent. No only closes the dialog.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete this Happy?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                ApiFunctionsForMessages.deleteAChatMessageByIdToApi(SentMyHappyActivity.this,myHappyMessageId);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }
}
