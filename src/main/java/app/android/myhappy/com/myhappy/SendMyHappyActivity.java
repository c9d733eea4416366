/*
 * Lets the user send a "happy" image to a list of recipient contacts, in one of two modes chosen
 * in onCreate from the intent. In file mode the image comes from a local path and must be uploaded
 * first; in URL mode it was uploaded earlier and is known by URL and id. Sending either starts an
 * upload on a background thread, whose server answer arrives through EventBus in onEvent and leads
 * to sendMessage, or calls sendMessage directly. sendMessage posts one chat packet per recipient,
 * notifies the web API and leaves for the chat or central screen. The global and anonymous toggles
 * keep two shared flags that go along with the upload or, in URL mode, are pushed to the server at
 * once.
 */
package app.android.myhappy.com.myhappy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.android.myhappy.com.CentralActivity;
import app.android.myhappy.com.ChatActivity;

import data.ApiResponse;
import data.ChatMessage;
import data.Contact;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctionsForMessages;
import utils.ApiFunctionsForMyHappy;
import utils.AppConfig;
import utils.ApplicationClass;
import utils.JsonParser;
import utils.SharePreferencesFunctions;
import utils.Utils;

import view.ButtonPlus;
import view.LinearLayoutContactsToSendHappy;
import view.SquareRelativeLayout;

public class SendMyHappyActivity extends Activity
{

    /**
     * Log tag built from the runtime class name when the instance is created.
     */
    private String TAG = getClass().getName().toString();

    private ArrayList<Contact> arrayListContact;
    private LinearLayoutContactsToSendHappy linearLayoutContactsToSendHappy;
    private ImageView imageViewBack;

    private ProgressBar mProgressLoader;

    private SquareRelativeLayout squareRelativeLayout;
    /**
     * Local image path; a non-empty value at start selects file mode, and it is later overwritten
     * with the path of the saved file just before upload.
     */
    private String imagePath = "";
    /**
     * Contacts that receive the happy; replaced whole by onActivityResult and set to an empty list
     * rather than left null in onCreate.
     */
    private ArrayList<Contact> recipientContacts;
    /**
     * Raw contact JSON from the intent, kept so it can be handed back to ChatActivity after
     * sending.
     */
    private String contactArrayString;
    private Spinner spinnerCategory;
    private ArrayAdapter<String> categoryAdapter;
    private ArrayList<String> categories;
    /**
     * Category display name to id (as text), filled from the categories response and read with the
     * spinner's selected name at upload time.
     */
    private Map<String, String> categoriesMap;

    /**
     * Request code matched against requestCode in onActivityResult for the contact picker result.
     */
    public static final int RESULT_CODE_ADD_CONTACTS = 101;
    /**
     * Both flags mirror the toggles and travel with the upload or with each details update.
     */
    private boolean submitToGlobal = false;
    private boolean submitAnonymous = false;
    private String myHappyUrl = "";
    private String userId = "";
    /**
     * Server id of an already uploaded happy; 0 when the intent has no "happyId".
     */
    private int myHappyId;

    /**
     * True only in URL mode; decides whether sending skips the upload and whether toggle changes
     * are sent to the server immediately.
     */
    private boolean alreadyUploaded = false;

    private boolean mFromEditActivity = false;

    /**
     * Reads the intent to choose file or URL mode, fills the image, toggles and recipient views,
     * then attaches listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_happy);

        // The adapter wraps this same categories list instance, so the categories response can
        // refill it in place and just notify the adapter.
        categoriesMap = new HashMap<String, String>();
        categories = new ArrayList<String>();
        categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);

        // Guarded because EventBus refuses to register the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }


        // A null or empty extra gives an empty recipient list instead of a parse.
        contactArrayString = getIntent().getStringExtra("contactJSONArray");
        if(contactArrayString != null && contactArrayString.length() > 0)
            recipientContacts = JsonParser.simpleContactArrayFromJson(contactArrayString);
        else
            recipientContacts = new ArrayList<Contact>();
        Log.d(TAG, "contactArrayString: " + contactArrayString);
        imagePath = getIntent().getStringExtra("imagePath");
        squareRelativeLayout = (SquareRelativeLayout) findViewById(R.id.squareRelativeLayout);

        // File mode: the bitmap is decoded straight from the path and shown; all URL mode extras
        // stay at their defaults.
        if(imagePath != null && imagePath.length() > 0)
        {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            squareRelativeLayout.setMyHappyBitmap(bitmap);
        }
        else
        {
            // URL mode: image URL, happy id, owner id and the two stored flags all come from the
            // intent.
            myHappyUrl = getIntent().getStringExtra("image");
            myHappyId = getIntent().getIntExtra("happyId", 0);
            squareRelativeLayout.setMyHappyByUrl(myHappyUrl);
            userId = getIntent().getStringExtra("user_id");

            submitToGlobal = getIntent().getBooleanExtra("submitToGlobal", false);
            submitAnonymous = getIntent().getBooleanExtra("submitAnonymous", false);

            Log.d(TAG, "submitToGlobal: " + submitToGlobal + " submitAnonymous: " + submitAnonymous);

            ((ToggleButton)findViewById(R.id.toggleButtonSubmitGlobal)).setChecked(submitToGlobal);
            // Once a happy is already global the toggle is hidden and replaced by a label, and the
            // anonymous row appears only when the stored user id equals the owner's id.
            if(submitToGlobal)
            {
                ((ToggleButton)findViewById(R.id.toggleButtonSubmitGlobal)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.sendHappyActivitySubmitGlbTextView)).setText(getResources().getString(R.string.submited_to_global));
                if(SharePreferencesFunctions.getString(this, "MY_USER_ID_KEY").equals(userId))
                {
                    findViewById(R.id.sendHappyActivityAnonymusSeparatorView).setVisibility(View.VISIBLE);
                    ((LinearLayout)findViewById(R.id.linearLayoutAnonymous)).setVisibility(View.VISIBLE);
                }
            }
            ((ToggleButton)findViewById(R.id.toggleButtonAppearAnonymous)).setChecked(submitAnonymous);
            // Marks URL mode so sending skips the upload step.
            alreadyUploaded = true;
        }

        linearLayoutContactsToSendHappy = (LinearLayoutContactsToSendHappy) findViewById(R.id.linearLayoutContactToSendHappy);

        // Repair null pointer exception
        if (recipientContacts == null)
        {
            recipientContacts = new ArrayList<Contact>();
        }

        // Draws one view per recipient; an empty list draws none.
        linearLayoutContactsToSendHappy.setViews(recipientContacts);
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(imageViewBackClick);

        mProgressLoader = (ProgressBar)findViewById(R.id.bottom_progress_bar);

        // Attached after the setChecked calls above, so restoring the stored flags at start does
        // not fire the listeners or send detail updates.
        setOnCheckChangedListenerForGlobalAndAnonymusTougles();

        ((ButtonPlus)findViewById(R.id.buttonSendHappy)).setOnClickListener(buttonSendHappyClick);

        spinnerCategory = (Spinner) findViewById(R.id.spinnerCategory);
    }

    /**
     * Idempotent; the loader's visibility also acts as the busy flag the send button checks.
     */
    private void showProgressLoader()
    {
        if(mProgressLoader.getVisibility() != View.VISIBLE)
            mProgressLoader.setVisibility(View.VISIBLE);
    }

    private void hideProgressLoader()
    {
        if(mProgressLoader.getVisibility() == View.VISIBLE)
            mProgressLoader.setVisibility(View.GONE);
    }

    /**
     * Only a RESULT_OK answer to RESULT_CODE_ADD_CONTACTS is handled; any other request code or
     * result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case RESULT_CODE_ADD_CONTACTS:
                    ApplicationClass.getInstance().trackEvent("User Action", "Added Contacts ", "Send Created Happy Process");
                    String jsonContactsArray = data.getStringExtra("contactArrayInJson");
                    // The picker's list replaces the current recipients rather than being merged
                    // with them.
                    recipientContacts = JsonParser.simpleContactArrayFromJson(jsonContactsArray);
                    linearLayoutContactsToSendHappy.setViews(recipientContacts);
                    break;

            }
        }

    }

    /**
     * Full screen confirm dialog: cancel only closes it, done runs the normal back handling that
     * leaves the activity.
     */
    private void discardDialog()
    {
        final Dialog dialog = new Dialog(SendMyHappyActivity.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.discard_dialog);

        ImageView imageViewCancel = (ImageView) dialog.findViewById(R.id.imageViewCancel);
        imageViewCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        ImageView imageViewDone = (ImageView) dialog.findViewById(R.id.imageViewDone);
        imageViewDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        dialog.show();
    }

    /**
     * Default back handling finishes the activity, then an analytics event is logged.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        ApplicationClass.getInstance().trackEvent("User Action", "Back Pressed Send Happy", "Send Created Happy Process");
    }

    /**
     * Handles the upload answer: on status 200 it reads the new file name and id, sends the toggle
     * flags for that id and sends the chat message; on any other status or unparseable JSON it
     * reports or logs the error and hides the loader. Example:
     * {"status":200,"data":{"fileName":"a.jpg","myHappyId":7}} sends a message with id 7 and text
     * "a.jpg".
     */
    private void uploadMyHappyResponse(String response)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(response);

            int status = jsonObject.getInt("status");
            Log.d(TAG, "uploadMyHappyResponse json: " + jsonObject);

            if(status == 200)
            {
                JSONObject object = jsonObject.getJSONObject("data");
                String imageUrl = object.getString("fileName");
                // Local variable shadowing the field; the field myHappyId keeps its old value.
                int myHappyId = object.getInt("myHappyId");

                ApiFunctionsForMyHappy.updateMyHappyDetailsApiFunction(this, myHappyId, submitToGlobal, submitAnonymous);
                // Make Chat message
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setMyHappyId(myHappyId);
                chatMessage.setMyHappyMessage(imageUrl);
                // Send
                sendMessage(chatMessage);
            }
            else
            {
                Utils.apiResponseError(this, jsonObject);
                hideProgressLoader();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            hideProgressLoader();
        }
    }

    /**
     * Send Message To Back End And To Contacts
     */

    private void sendMessage(ChatMessage chatMessage)
    {
        // Own XMPP user name, used as the sender and as the prefix of each message id.
        String myXmmpName = SharePreferencesFunctions.getXmppUserNameToSharePreferences(SendMyHappyActivity.this).getXmppUserName();
        chatMessage.setMessageType(AppConfig.MESSAGE_TYPE_MY_HAPPY);
        chatMessage.setSenderId(myXmmpName);

        // One ChatMessage object is reused for every recipient; its id and send time are reset
        // each pass before it is serialised, so each JSON body carries its own values.
        for(int i = 0; i < recipientContacts.size(); i++)
        {

            // Milliseconds since the epoch; the GMT zone does not change this value. Example: name
            // "user1" and ts 1234 give id "user11234"; two recipients handled in the same
            // millisecond get the same id.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            long currentTimestamp = calendar.getTimeInMillis();
            long ts = currentTimestamp;
            chatMessage.setId(myXmmpName + ts);
            chatMessage.setSentTime("" + ts);
            Log.d(TAG, "TIME: " + ts);

            String messageJSONBody = JsonParser.setMessageToJSON(chatMessage);

            Message smackMessage = new Message();
            smackMessage.setBody(messageJSONBody);
            smackMessage.setTo(recipientContacts.get(i).getXmppUserName());

            Log.d(TAG, "SMACK Message body " + messageJSONBody.toString());

            // Hands the packet to whichever EventBus subscriber handles Message events; this class
            // only posts it.
            EventBus.getDefault().post(smackMessage);
            Log.d(TAG, "Send data to web api" + messageJSONBody);

            Log.d(TAG, "To Chat message string" + chatMessage.toString());

            Log.d(TAG, "My happy contacts - size: " + recipientContacts.size());
            // For each recipient, two API calls: one records the happy as sent to that user, the
            // other sends the push notification text with the message.
            ApiFunctionsForMyHappy.sendMyHappyToApiFunction(this, recipientContacts.get(i).getXmppUserName(), chatMessage.getMyHappyId());
            ApiFunctionsForMessages.sendMessageForPushToApi(this, recipientContacts.get(i).getXmppUserName(),
                getResources().getString(R.string.send_happy_push_notification_message), chatMessage); //Send A MESSAGE FOR PUSH NOTIFICATION REASON

        }

        Intent intent = null;

        // A stored preference says whether the flow began in a chat; if so the user returns to
        // ChatActivity with the same contact JSON and the flag is cleared, so the next send goes
        // to the central screen.
        if (SharePreferencesFunctions.getIfHappyWasSentFromChat(SendMyHappyActivity.this))
        {
            intent = new Intent(SendMyHappyActivity.this, ChatActivity.class);

            intent.putExtra("contactJSONArray", contactArrayString);
            SharePreferencesFunctions.setIfHappyWasSentFromChat(SendMyHappyActivity.this, false);
            // The started activity replaces the existing task stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        else
        {
            intent = new Intent(SendMyHappyActivity.this, CentralActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The extras tell CentralActivity that a send just finished and which screen to show.
            intent.putExtra("from_sent", true);
            intent.putExtra("screen", "START_HAPPIES");
            finish();
        }

        // Finishing after starting the next screen takes this activity off the back stack.
        startActivity(intent);
        finish();
        ApplicationClass.getInstance().trackEvent("User Action", "Send Happy Complete Success", "Send Created Happy Process");
        Log.d(TAG, "my happy sent!");

    }

    /**
     * Refills the category list from the server. Example: data [{"id":3,"name":"Food",...}] maps
     * "Food" to "3" and shows "Food" in the spinner.
     */
    private void getMyHappyCategoriesResponse(String response)
    {
        try
        {
            JSONObject obj = new JSONObject(response);
            int status = obj.optInt("status");

            Utils.Log(TAG, "getMyHappyCategoriesResponse status " + status + " " + response);
            if(status == 200)
            {
                JSONArray data = obj.getJSONArray("data");
                Log.d(TAG, "data length " + data.length());
                ArrayList<String> categoriesList = new ArrayList<>();

                for (int i = 0; i < data.length(); i++)
                {
                    JSONObject myObj = data.getJSONObject(i);
                    int id = myObj.getInt("id");
                    String name = myObj.getString("name");
                    // These reads throw if "picture" or "created_at" is missing, which aborts the
                    // parse before the list is replaced; the values are otherwise unused.
                    myObj.getString("picture");
                    myObj.getString("created_at");
                    // A repeated name keeps the later id in the map but appears twice in the list.
                    categoriesMap.put(name, "" + id);
                    categoriesList.add(name);
                }
                // Cleared and refilled in place because the adapter holds this list instance.
                categories.clear();
                categories.addAll(categoriesList);
                categoryAdapter.notifyDataSetChanged();
            }
            else
            {
                Utils.apiResponseError(this, obj);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }


    /*******************************************************/
    // Event Bus
    /*******************************************************/
    public void onEvent(final ApiResponse apiResponse)
    {
        Log.d(TAG, "onEvent " + apiResponse.getResponse());
        // The two checks are independent, so each response type reaches only its own handler.
        if(apiResponse.getResponseType() == AppConfig.UPLOAD_MY_HAPPY_RESPONSE)
        {
            uploadMyHappyResponse(apiResponse.getResponse());
        }

        if(apiResponse.getResponseType() == AppConfig.GET_MY_HAPPY_CATEGORIES_RESPONSE)
        {
            getMyHappyCategoriesResponse(apiResponse.getResponse());
        }

    }

    @Override
    protected void onDestroy()
    {
        // Unregistering stops events from reaching a destroyed activity.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
        Utils.Log("DESTROY", "destroyet send happy act");
    }

    /*******************************************************/
    // Event Click Listener
    /*******************************************************/

    private View.OnClickListener buttonSendHappyClick = new View.OnClickListener()
    {
        // Starts sending: empty recipients give a toast, URL mode sends directly, file mode
        // uploads on a background thread and the send finishes later in uploadMyHappyResponse.
        @Override
        public void onClick(View v)
        {
            // While the loader is visible a send is in progress, so further taps are ignored.
            if(mProgressLoader.getVisibility() != View.VISIBLE)
            {
                showProgressLoader();
                ApplicationClass.getInstance().trackEvent("User Action", "Send Happy Process Started", "Send Created Happy Process");

                Log.d(TAG, "Recipient Contact Size: " + recipientContacts.size());

                if (recipientContacts != null && recipientContacts.size() > 0)
                {
                    // URL mode: the stored URL and id form the message without another upload.
                    if (alreadyUploaded)
                    {
                        Log.d(TAG, "My Happy URL:  "+ myHappyUrl);
                        ChatMessage chatMessage = new ChatMessage();
                        chatMessage.setMyHappyId(myHappyId);
                        chatMessage.setMyHappyMessage(myHappyUrl);
                        sendMessage(chatMessage);
                        hideProgressLoader();
                    }
                    else
                    {
                        // The file save and upload run off the UI thread; the result comes back as
                        // an ApiResponse event.
                        Thread thread = new Thread()
                        {
                            @Override
                            public void run()
                            {
                                // Category 2 is used when the spinner has no selection; otherwise
                                // the selected name is turned into its id via categoriesMap, e.g.
                                // "Food" mapped to "3" gives 3.
                                int categoryId = 2;
                                String choosedCategory = (String) spinnerCategory.getSelectedItem();

                                if (choosedCategory != null && choosedCategory.length() > 0)
                                {
                                    categoryId = Integer.parseInt(categoriesMap.get(choosedCategory));
                                }

                                // Saves the bitmap currently shown, not the original file, and
                                // uploads it by the new path.
                                File imgFile = Utils.saveBitmapAndGetFile(SendMyHappyActivity.this, squareRelativeLayout.getmBitmap());
                                imagePath = imgFile.toString();

                                ApiFunctionsForMyHappy.uploadMyHappy(SendMyHappyActivity.this, imagePath, categoryId, submitToGlobal, submitAnonymous);
                            }
                        };
                        thread.start();
                    }
                }
                else
                {
                    hideProgressLoader();
                    Toast.makeText(SendMyHappyActivity.this, R.string.no_contact_to_send, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Stores the global flag; turning it on in URL mode sends an update, in file mode it shows the
     * anonymous row when no owner id is known or the owner is the current user; turning it off
     * hides that row but leaves submitAnonymous unchanged.
     */
    private CompoundButton.OnCheckedChangeListener toggleButtonSubmitGlobalCheckChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            submitToGlobal = isChecked;

            if(isChecked)
            {
                if(alreadyUploaded)
                {
                    ApiFunctionsForMyHappy.updateMyHappyDetailsApiFunction(SendMyHappyActivity.this, myHappyId, submitToGlobal, submitAnonymous);
                }
                else
                {
                    // In file mode userId is still "", so the row is always shown here.
                    if(userId.equals("") || SharePreferencesFunctions.getString(SendMyHappyActivity.this, "MY_USER_ID_KEY").equals(userId))
                    {
                        findViewById(R.id.sendHappyActivityAnonymusSeparatorView).setVisibility(View.VISIBLE);
                        ((LinearLayout)findViewById(R.id.linearLayoutAnonymous)).setVisibility(View.VISIBLE);
                    }
                }

                ApplicationClass.getInstance().trackEvent("User Action", "Send As To Global", "Send Created Happy Process");
            }

            else
            {
                ((LinearLayout)findViewById(R.id.linearLayoutAnonymous)).setVisibility(View.GONE);
            }
        }
    };

    /**
     * Stores the anonymous flag, logs which choice was made and, in URL mode only, sends both
     * flags to the server at once.
     */
    private CompoundButton.OnCheckedChangeListener toggleButtonAppearAnonymousCheckChange = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            submitAnonymous = isChecked;

            if (isChecked)
                ApplicationClass.getInstance().trackEvent("User Action", "Send As Anonymous", "Send Created Happy Process");
            else
                ApplicationClass.getInstance().trackEvent("User Action", "Send With User Name Visible", "Send Created Happy Process");

            // In file mode the flag is only used when the upload starts.
            if(alreadyUploaded)
            {
                ApiFunctionsForMyHappy.updateMyHappyDetailsApiFunction(SendMyHappyActivity.this, myHappyId, submitToGlobal, submitAnonymous);
                Log.d(TAG, "toggleButtonAppearAnonymousCheckChange updateMyHappyDetailsApiFunction submitAnonymous : " + submitAnonymous);
            }

            Log.d(TAG, "toggleButtonAppearAnonymousCheckChange submitAnonymous: " + submitAnonymous);
        }
    };

    /**
     * The back icon asks for confirmation through the discard dialog instead of leaving at once.
     */
    private View.OnClickListener imageViewBackClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            discardDialog();
            ApplicationClass.getInstance().trackEvent("User Action", "Button Back", "Send Created Happy Process");
        }
    };

    /**
     * Wires both toggles to the listeners that keep submitToGlobal and submitAnonymous in step.
     */
    private void setOnCheckChangedListenerForGlobalAndAnonymusTougles()
    {
        ((ToggleButton) findViewById(R.id.toggleButtonSubmitGlobal)).setOnCheckedChangeListener(toggleButtonSubmitGlobalCheckChange);
        ((ToggleButton) findViewById(R.id.toggleButtonAppearAnonymous)).setOnCheckedChangeListener(toggleButtonAppearAnonymousCheckChange);
    }

    /**
     * Detaches both listeners so a toggle can be changed by code without updating the flags or the
     * server.
     */
    private void removetOnCheckChangedListenerForGlobalAndAnonymusTougles()
    {
        ((ToggleButton) findViewById(R.id.toggleButtonSubmitGlobal)).setOnCheckedChangeListener(null);
        ((ToggleButton) findViewById(R.id.toggleButtonAppearAnonymous)).setOnCheckedChangeListener(null);
    }
}
