/*
 * Lets the user put a line of text on a picture, loaded from the path in the launching intent, by
 * typing, by picking a quote category from a grid, or by taking a random quote with a random font
 * and color. onCreate wires the views and requests quotes from the API. The answer comes back
 * through the event bus to onEvent, which parses it into the grid adapter and into a flat list
 * used by the randomise button. The done button packs the typed text, together with any layers
 * passed in as JSON, into an intent for EditHappyEditTextActivity. Back and cancel both go through
 * a discard dialog.
 */
package app.android.myhappy.com.myhappy;

import adapters.QuotesGridAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import data.ApiResponse;
import data.FontObject;
import data.MyHappyLayerObject;
import data.Quote;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctionsForMyHappy;
import utils.AppConfig;
import utils.ApplicationClass;
import utils.Fonts;
import utils.JsonParser;
import utils.SharePreferencesFunctions;
import utils.Utils;

import view.EditTextPlus;
import view.TextViewPlus;

public class EditHappyAddTextActivity extends Activity {

    private String TAG = this.getClass().getName().toString();
    private GridView gridViewTextExamples;
    private EditTextPlus mEditTextAddHappyText;
    private ArrayList<Quote> mListQuotes;
    private TextViewPlus mBtnKeyboard, mBtnQuotes;
    private TextViewPlus mBtbRandomise;
    private TextViewPlus textViewPlusDone;
    private TextView mTextViewEmptyGrid;
    private QuotesGridAdapter mGridAdapterQuotes;
    /**
     * Refreshed from getKeyboardHeight each time the quotes button is pressed.
     */
    private int keyboardHeight = 0;
    private String imagePath = "";
    private Bitmap bitmap;
    private ImageView imageViewCancel;
    private ImageView imageViewPicture;
    /**
     * These are the fromWhere values for which the done button moves on; with any other value,
     * including the default 0, the button has no effect.
     */
    public static final int FROM_CROP = 40;
    public static final int FROM_EDIT = 50;
    private int fromWhere = 0;
    /**
     * Holds the layers decoded from the imageText extra. The done button appends the typed text to
     * this list and sends it on, and onResume empties it on each return after a stop.
     */
    public ArrayList<MyHappyLayerObject> myHappyLayerObjectArrayList;

    /**
     * Opaque black until the randomise button picks a random opaque color; the value is stored in
     * the new text layer.
     */
    private int textColor = Color.argb(255, 0, 0, 0);
    /**
     * Stays empty unless the randomise button picks a font, whose real name then goes into the
     * text layer.
     */
    private String textFont = "";
    private String listJson;
    /**
     * True from onCreate until the first onStop, so onResume resets the screen only when the user
     * comes back to it later.
     */
    private boolean fromCreate = false;

    /**
     * Collects every quote from every category and is appended to on each quotes response, so the
     * randomise button does nothing until quotes arrive.
     */
    private List<String> quoteListForRandom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_happy);
        fromCreate = true;
        // Stays registered until onDestroy, so the quotes response requested at the end of
        // onCreate reaches onEvent.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        if (getIntent() != null) {
            listJson = getIntent().getStringExtra("contactJSONArray");
        }
        myHappyLayerObjectArrayList = new ArrayList<>();
        // initialize list for Random Quotes
        quoteListForRandom = new ArrayList<>();
        // Shows the quote help dialog only while preferences do not yet record that it was shown.
        createQuoteClickDialog();

        // get Intents
        imagePath = getIntent().getStringExtra("imagePath");
        fromWhere = getIntent().getIntExtra("fromWhere", 0);

        // get Intents for editing Text
        try {
            String text = (getIntent().getStringExtra("imageText"));
            // When there is no imageText extra, or the JSON parsing throws, the list stays the
            // empty one made above.
            if (text != null) {
                myHappyLayerObjectArrayList = JsonParser.getMyHappyImageTextToJSON(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "imagePath -- " + imagePath);

        // A missing or undecodable file gives a null bitmap, which leaves the image view empty.
        bitmap = BitmapFactory.decodeFile(imagePath);

        imageViewPicture = (ImageView) findViewById(R.id.imageViewPicture);

        imageViewPicture.setImageBitmap(bitmap);

        mEditTextAddHappyText = (EditTextPlus) findViewById(R.id.editTextImage);
        // Must run before textViewPlusDone is used below, since this is the only place that
        // assigns the done button.
        setKeyboardSuggestionLayout();

        imageViewCancel = (ImageView) findViewById(R.id.imgViewCancel);

        imageViewCancel.setOnClickListener(imageViewCancelClick);

        mListQuotes = new ArrayList<>();
        mGridAdapterQuotes = new QuotesGridAdapter(this, mListQuotes);
        gridViewTextExamples = (GridView) findViewById(R.id.gridViewTextExamples);
        mTextViewEmptyGrid = (TextView) findViewById(R.id.txtEmptyDetails);

        gridViewTextExamples.setEmptyView(mTextViewEmptyGrid);

        // set Grid view spacing
        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // On a 1080-pixel wide screen this is 1080 / 16 = 67, so rows get 67 / 2 = 33 pixels of
        // vertical spacing.
        int mWidth = metrics.widthPixels / 16;  // For pixel related calculation.

        gridViewTextExamples.setNumColumns(3);  // Show 3 columns

        int verticalSpacing = mWidth / 2;

        Log.d("Vertical Spacing", verticalSpacing + "");

        gridViewTextExamples.setVerticalSpacing(mWidth / 2);

        gridViewTextExamples.setOnItemClickListener(gridViewTextExamplesItemClick);

        textViewPlusDone.setOnClickListener(textViewPlusDoneClick);

        textViewPlusDone.setTextColor(ContextCompat.getColor(this, R.color.standard_yellow));
        // The button reads skip while the box is empty and done once it holds text; the watcher
        // below switches it on every edit.
        textViewPlusDone.setText(getString(R.string.skip));

        mEditTextAddHappyText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    textViewPlusDone.setText(getString(R.string.done));
                } else {
                    textViewPlusDone.setText(getString(R.string.skip));

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The response arrives later through onEvent with type GET_QUOTES_RESPONSE.
        ApiFunctionsForMyHappy.getQuotesApiFunction(this);


    }

    private AdapterView.OnItemClickListener gridViewTextExamplesItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Each grid cell is one quote category, and picking it replaces whatever was typed
            // with a random quote from that category.
            Quote quote = (Quote) mGridAdapterQuotes.getItem(position);

            List<String> examples = quote.getQuoteList();
            Random r = new Random();
            // A category whose JSON quote array is empty has an empty list and leaves the text as
            // it is, since nextInt(0) would throw.
            if (examples.isEmpty()) {
                return;
            }
            int randomNumber = r.nextInt(examples.size());
            mEditTextAddHappyText.setText(examples.get(randomNumber));

        }
    };

    private View.OnClickListener imageViewCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Routed through onBackPressed so the user has to confirm discarding in the dialog.
            onBackPressed();
        }
    };

    /**
     * Binds the toolbar buttons. The quotes and keyboard buttons take turns being visible, and the
     * done button is bound here but gets its listener in onCreate.
     */
    private void setKeyboardSuggestionLayout() {

        mBtnQuotes = (TextViewPlus) findViewById(R.id.textViewQuotes);
        mBtnQuotes.setOnClickListener(textViewPlusQuotesClick);

        mBtnKeyboard = (TextViewPlus) findViewById(R.id.textViewKeyboard);
        mBtnKeyboard.setOnClickListener(textViewPlusKeyboardClick);

        mBtbRandomise = (TextViewPlus) findViewById(R.id.textViewRandomise);
        mBtbRandomise.setOnClickListener(textViewPlusRandomiseClick);

        textViewPlusDone = (TextViewPlus) findViewById(R.id.textViewDone);


    }

    private View.OnClickListener textViewPlusQuotesClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            createQuoteClickDialog();

            keyboardHeight = getKeyboardHeight();

            mBtnKeyboard.setVisibility(View.VISIBLE);

            mBtnQuotes.setVisibility(View.GONE);

            Log.d(TAG, "keyboardHeight: " + keyboardHeight);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridViewTextExamples.getLayoutParams();

            // The adapter is attached only here, so the grid shows its empty view until the user
            // first opens the quotes view, even if categories were already parsed.
            gridViewTextExamples.setAdapter(mGridAdapterQuotes);

            ApplicationClass.getInstance().trackEvent("User Action", "Quote text", "Create Happy Process");

            // Hiding the keyboard also makes the grid visible.
            hideKeyboard();
        }
    };

    private View.OnClickListener textViewPlusKeyboardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Swaps the toggle back so the quotes button shows while the keyboard is up.
            mBtnQuotes.setVisibility(View.VISIBLE);

            mBtnKeyboard.setVisibility(View.GONE);

            showKeyboard();

        }
    };

    private View.OnClickListener textViewPlusRandomiseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Random random = new Random();

            // Nothing happens until getQuotesResponse has filled the random list.
            if (quoteListForRandom.size() > 0) {
                int randomNumber = random.nextInt(quoteListForRandom.size());
                mEditTextAddHappyText.setText(quoteListForRandom.get(randomNumber));

                // random for font's
                Fonts fonts = new Fonts(EditHappyAddTextActivity.this);
                ArrayList<FontObject> fontObjectArrayList = fonts.getFontList();
                // A font is picked at random along with the quote and applied to the text box.
                randomNumber = random.nextInt(fontObjectArrayList.size());
                textFont = fontObjectArrayList.get(randomNumber).getFontRealName();
                mEditTextAddHappyText.setCustomFont(EditHappyAddTextActivity.this, textFont);

                ApplicationClass.getInstance().trackEvent("User Action", "Random text", "Create Happy Process");

                // Each channel is drawn from 0 to 255 with alpha fixed at 255, so the random color
                // is always opaque.
                int r = random.nextInt(256);
                int g = random.nextInt(256);
                int b = random.nextInt(256);

                Utils.Log("RGB-", r + " " + g + " " + b);
                textColor = Color.argb(255, r, g, b);
                mEditTextAddHappyText.setTextColor(textColor);
            }


        }
    };

    private View.OnClickListener textViewPlusDoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent i = new Intent(EditHappyAddTextActivity.this, EditHappyEditTextActivity.class);
            i.putExtra("imagePath", imagePath);
            if (listJson != null) {
                i.putExtra("contactJSONArray", listJson);
            }

            // Trimmed, so text made only of spaces counts as empty.
            String imageText = mEditTextAddHappyText.getText().toString().trim();
            if (!imageText.isEmpty()) {
                // The new text layer goes after any layers that came in with the intent, and the
                // whole list is sent on as JSON.
                MyHappyLayerObject myHappyLayerObject = new MyHappyLayerObject(AppConfig.LAYER_TYPE_TEXT, imageText, textColor, 0, textFont, 0, -1000, -1000);
                myHappyLayerObjectArrayList.add(myHappyLayerObject);
                String text = JsonParser.setMyHappyImageTextToJSON(myHappyLayerObjectArrayList);
                i.putExtra("imageText", text);
                ApplicationClass.getInstance().trackEvent("User Action", "Skip text", "Create Happy Process");
            } else {
                // If the incoming list holds no text layer, no imageText extra is added, and the
                // next screen gets only the image path and contacts.
                if (myHappyLayerObjectArrayList.size() > 0) {
                    // pass the layers on only if one of them is a text layer
                    for (MyHappyLayerObject happyLayerObject : myHappyLayerObjectArrayList) {
                        if (happyLayerObject.getType() == AppConfig.LAYER_TYPE_TEXT) {
                            ApplicationClass.getInstance().trackEvent("User Action", "Added text", "Create Happy Process");
                            String text = JsonParser.setMyHappyImageTextToJSON(myHappyLayerObjectArrayList);
                            i.putExtra("imageText", text);
                            break;
                        }
                    }
                }

            }

            // FROM_CROP falls through to FROM_EDIT, so both start the next screen; any other
            // fromWhere value leaves the button doing nothing.
            switch (fromWhere) {

                case FROM_CROP:

                case FROM_EDIT:
                    startActivity(i);
                    break;
            }

        }
    };

    private void createQuoteClickDialog() {
        // The flag is set right after the dialog is shown below, so later calls skip it.
        boolean showDialog = SharePreferencesFunctions.isQuoteFirstOpened(this);
        if (!showDialog) {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(R.layout.dialog_first_quote);
            LinearLayout quoteContainer = (LinearLayout) dialog.findViewById(R.id.ll_dialog_quotes_container);
            quoteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere in the container closes the dialog, and closing it hides
                    // the keyboard.
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    hideKeyboard();
                }
            });
            dialog.show();
            SharePreferencesFunctions.setQuoteOpened(this);
        }

    }

    /**
     * getCurrentFocus returns null when no view has focus. The NullPointerException from
     * getWindowToken is then caught, and the grid visibility line after it is skipped.
     */
    private void hideKeyboard() {

        try {

            View view = this.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            gridViewTextExamples.setVisibility(View.VISIBLE);

        } catch (NullPointerException ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Shows the keyboard for the focused view and keeps the grid visible. A NullPointerException
     * in any step is caught and skips the lines after it.
     */
    private void showKeyboard() {

        try {

            View view = this.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
            gridViewTextExamples.setVisibility(View.VISIBLE);

        } catch (NullPointerException ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Looks up the platform status bar dimension by name and leaves the result at 0 if it is not
     * found. The returned value is three times that height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        Log.d(TAG, "getStatusBarHeight " + result);

        return result * 3;
    }

    /**
     * Estimates the keyboard height as root height minus content view height minus the value from
     * getStatusBarHeight. For example, a 1920-pixel root, a 1200-pixel content view and a 72-pixel
     * status bar give 1920 - 1200 - 216 = 504.
     */
    private int getKeyboardHeight() {

        Rect r = new Rect();


        View rootview = this.getWindow().getDecorView(); // this = activity

        rootview.getWindowVisibleDisplayFrame(r);
        Log.d(TAG, " r top :" + r.top + " r bottom: " + r.bottom);

        int h = getStatusBarHeight();

        View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        int heightDiff = activityRootView.getRootView().getHeight() -
                activityRootView.getHeight() - h;
        Log.d(TAG, "top :" + activityRootView.getRootView().getHeight() + " bottom: " + activityRootView.getHeight());

        return heightDiff;
    }


    public void setListenerToRootView() {
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        int heightDiff = activityRootView.getRootView().getHeight() -
                activityRootView.getHeight();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when returning after onStop. It drops the layers received at creation, focuses
        // the text box, shows the quotes button and brings up the keyboard.
        if (!fromCreate) {
            mEditTextAddHappyText.requestFocus();
            myHappyLayerObjectArrayList.clear();
            mBtnQuotes.setVisibility(View.VISIBLE);

            mBtnKeyboard.setVisibility(View.GONE);

            showKeyboard();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        fromCreate = false;
    }

    /**
     * Expects a status field and, for 200, a data object whose keys are category titles. Each key
     * maps to an array whose first element is the array of quote objects with id, content and
     * category_id.
     */
    private void getQuotesResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            int status = obj.optInt("status");

            Utils.Log(TAG, "getQuotesResponse status " + status + " " + response);
            if (status == 200) {

                JSONObject data = obj.getJSONObject("data");
                Iterator keys = data.keys();

                List<Quote> quoteList = new ArrayList<>();
                while (keys.hasNext()) {
                    Object element = keys.next();
                    String title = element.toString();
                    Log.d(TAG, "data keys: " + title);

                    JSONArray jsonArray = data.getJSONArray(element.toString());
                    Log.d(TAG, "data jsonObject: " + jsonArray);

                    JSONArray quoteArray = jsonArray.getJSONArray(0);
                    Log.d(TAG, "data array1: " + quoteArray);

                    // The category id comes from the last quote in the array and stays 0 for a
                    // category with no quotes.
                    int categoryId = 0;
                    List<String> quotes = new ArrayList<>();
                    for (int i = 0; i < quoteArray.length(); i++) {

                        Log.d(TAG, "data array item: " + quoteArray.getJSONObject(i));

                        JSONObject quoteObject = quoteArray.getJSONObject(i);
                        // A missing field throws JSONException, and the catch below then abandons
                        // the rest of the response. The adapter keeps its earlier categories,
                        // while quotes already appended to the random list stay there.
                        int id = quoteObject.getInt("id");
                        String content = quoteObject.getString("content");
                        categoryId = quoteObject.getInt("category_id");

                        // add to Random list
                        quoteListForRandom.add(content);

                        quotes.add(content);
                    }

                    quoteList.add(new Quote(categoryId, title, quotes));
                }

                // Replaces the grid categories in one step after every key has been parsed.
                mGridAdapterQuotes.setQuoteArrayList(quoteList);

            } else {
                // Any other status goes to the shared error handler.
                Utils.apiResponseError(this, obj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The EventBus calls this for every posted ApiResponse while the activity is registered; empty
     * responses and other response types are ignored.
     */
    public void onEvent(ApiResponse apiResponse) {
        if (apiResponse.getResponse() != null && apiResponse.getResponse().length() > 0) {
            if (apiResponse.getResponseType() == AppConfig.GET_QUOTES_RESPONSE) {
                getQuotesResponse(apiResponse.getResponse());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    /**
     * Back never leaves directly: it opens the discard dialog, and only that dialog's done icon
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        discardDialog();
    }

    private void discardDialog() {

        // The cancel icon only closes this full-screen dialog, while the done icon finishes the
        // activity and drops the edit.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.discard_dialog);

        TextViewPlus textViewPlusTitle = (TextViewPlus) dialog.findViewById(R.id.textViewTitle);
        ImageView imageViewCancel = (ImageView) dialog.findViewById(R.id.imageViewCancel);
        ImageView imageViewDone = (ImageView) dialog.findViewById(R.id.imageViewDone);

        textViewPlusTitle.setText(getString(R.string.discard));

        imageViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        imageViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        dialog.show();

    }

}
