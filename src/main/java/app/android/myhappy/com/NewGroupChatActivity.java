/*
 * Builds a new group chat from the current user plus contacts handed in as JSON, lets the user set
 * a group picture and an "others can add people" flag, then submits it. setItems puts a "ME"
 * contact first, appends the contacts from the "contactJSONArray" extra, shows them in a
 * three-column grid and collects their non-empty XMPP user names as members. After the
 * ChooseMediaDialog is shown, an ImageChooserEvent received over EventBus starts an
 * ImageChooserManager for camera or gallery. onActivityResult hands the result to that manager,
 * and onImageChosen keeps the original file path and shows a thumbnail. Done passes path, name,
 * host, members and flag to SaveGroupToApi. A CREATE_GROUP_CHAT_RESPONSE ApiResponse with status
 * 200 opens ChatActivity for the new group and closes this screen.
 */
package app.android.myhappy.com;

import adapters.GroupChatContactGridAdapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.myhappy.R;

import data.ApiResponse;
import data.Contact;
import data.ImageChooserEvent;
import data.MyGroups;
import data.XmppUser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AppConfig;
import utils.JsonParser;
import utils.SaveGroupToApi;
import utils.SharePreferencesFunctions;
import utils.Utils;

import view.ChooseMediaDialog;
import view.CircleImageView;
import view.EditTextPlus;
import view.TextViewPlus;

public class NewGroupChatActivity extends Activity implements ImageChooserListener {

    private String TAG = getClass().getName().toString();
    private ToggleButton toggleButtonCanAddPeople;
    private ImageView backImageView, imageViewPicture;
    private CircleImageView circleImageView;
    private RelativeLayout relativeLayoutPicture;
    private ImageChooserManager imageChooserManager;
    private String myContacts = "";
    private Bitmap bitmap;
    /**
     * Member user names sent to SaveGroupToApi; it includes the user's own name because myContact
     * is first in contactsArray, and it skips empty names.
     */
    private ArrayList<String> contactsXmppIds;
    private EditTextPlus editTextPlusGroupName;
    private GroupChatContactGridAdapter chatContactsGridAdapter;
    private GridView gridViewUsers;
    /**
     * "1" when the can-add-people toggle is on and "0" when it is off, sent to SaveGroupToApi as a
     * string; it stays "0" until the toggle first reports a change.
     */
    private String checked = "0";
    private ArrayList<Contact> contactsArray;
    private Contact myContact;
    private TextViewPlus textViewPlusContactCounter, textViewPlusMemberCounter,textViewPlusDone;
    /**
     * Original file path of the chosen picture; it stays empty until onImageChosen sets it, and
     * that empty value is what SaveGroupToApi receives when no picture was picked.
     */
    private String path = "";
    /**
     * Conference host handed to SaveGroupToApi along with the group name.
     */
    private static String MY_HOST = "conference.myhappy";
    private String groupChatId = "";
    private ChooseMediaDialog chooseMediaDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group_chat);


        setItems();
    }

    /**
     * myContact is added before the intent extras are parsed, so it sits at index 0, is counted as
     * a member and is shown first in the grid.
     */
    private void setItems() {
        textViewPlusMemberCounter = (TextViewPlus) findViewById(R.id.textviewplus_contact_counter);
        backImageView = (ImageView) findViewById(R.id.img_view_back);
        imageViewPicture = (ImageView) findViewById(R.id.img_add_profile_image);
        circleImageView = (CircleImageView) findViewById(R.id.circle_profile_image_add_contact_fragment);
        relativeLayoutPicture = (RelativeLayout) findViewById(R.id.relative_layout_picture);
        textViewPlusDone = (TextViewPlus) findViewById(R.id.textview_add_text);
        toggleButtonCanAddPeople = (ToggleButton) findViewById(R.id.toogle_button_can_add_people);
        editTextPlusGroupName = (EditTextPlus) findViewById(R.id.edittext_group_name);
        // This is the same view id as textViewPlusMemberCounter, so both fields refer to one
        // counter view.
        textViewPlusContactCounter = (TextViewPlus) findViewById(R.id.textviewplus_contact_counter);
        backImageView.setOnClickListener(backImageViewClick);
        relativeLayoutPicture.setOnClickListener(relativeLayoutPictureClick);
        textViewPlusDone.setOnClickListener(textViewPlusDoneClick);
        toggleButtonCanAddPeople.setOnCheckedChangeListener(toggleButtonCanAddPeopleListener);
        circleImageView.setBorderWidth(2);
        circleImageView.setBorderColor(getResources().getColor(R.color.white));
        gridViewUsers = (GridView) findViewById(R.id.gridview_chat_users);
        myContact = new Contact();
        myContact.setProfilePictureUrl(SharePreferencesFunctions.getProfilePictureUrlFromSharedPreferences(this));
         XmppUser xmppUser = SharePreferencesFunctions.getXmppUserNameToSharePreferences(this);
        myContact.setXmppUserName(xmppUser.getXmppUserName());
        myContact.setContactName("ME");
        contactsArray = new ArrayList<>();
        contactsArray.add(myContact);

        // Without extras the list holds only "ME" and the counter shows 1.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null ) {
            String contactArrayString = bundle.getString("contactJSONArray");
            myContacts = contactArrayString;
            contactsArray.addAll(JsonParser.simpleContactArrayFromJson(contactArrayString));
        }
        chatContactsGridAdapter = new GroupChatContactGridAdapter(getApplicationContext(),contactsArray);
        gridViewUsers.setNumColumns(3);
        gridViewUsers.setAdapter(chatContactsGridAdapter);
        contactsXmppIds = new ArrayList<>();
        // Copies every contact whose XMPP user name is non-empty, the user's own entry included,
        // into the member list.
        for(int i=0;i<contactsArray.size();i++) {
            if(contactsArray.get(i).getXmppUserName().length() > 0)
            contactsXmppIds.add(contactsArray.get(i).getXmppUserName());
        }
        // Counts everyone in the grid including the user, e.g. two passed-in contacts show "3".
        textViewPlusMemberCounter.setText(""+contactsArray.size());

    }

    private View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    /**
     * Only shows the dialog; the camera or gallery choice comes back later through
     * onEvent(ImageChooserEvent).
     */
    private View.OnClickListener relativeLayoutPictureClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chooseMediaDialog = new ChooseMediaDialog(NewGroupChatActivity.this);
            chooseMediaDialog.showChooserDialog();

        }
    };

    /**
     * The name is trimmed first, so a name made only of spaces counts as empty and gets the toast
     * instead of a save.
     */
    private View.OnClickListener textViewPlusDoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String name = editTextPlusGroupName.getText().toString().trim();
            if(name.length() > 0) {
                // The lowercased name goes in as the second name argument, e.g. "Team A" also
                // becomes "team a"; path may still be empty here if no picture was chosen.
                SaveGroupToApi saveGroupToApi = new SaveGroupToApi(NewGroupChatActivity.this,path,name,name.toLowerCase(),MY_HOST,
                                            contactsXmppIds,checked);
                // The outcome does not come back from this call; it arrives later as an
                // ApiResponse event handled by onEvent(ApiResponse).
                saveGroupToApi.saveImage();

            } else {
                Toast.makeText(getApplicationContext(),getString(R.string.fill_all_data),Toast.LENGTH_SHORT).show();

            }

        }
    };


    private CompoundButton.OnCheckedChangeListener toggleButtonCanAddPeopleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked)
                checked = "1";
            else
                checked = "0";

        }
    };

    /**
     * The two branches differ only in request code, capture versus pick. The manager is kept in a
     * field so onActivityResult can submit the result to the same instance, and a failure in
     * choose() is only printed.
     */
    public void onEvent(ImageChooserEvent choosePhotoEvent) {
        switch (choosePhotoEvent.getChooserEvent()) {
            case ImageChooserEvent.CHOOSE_PHOTO_EVENT_TAKE_PHOTO:
                Log.d(TAG, "onEvent " + choosePhotoEvent);
                // Declared inside the first case but in scope for the whole switch, so the second
                // case assigns to it without declaring it again.
                int REQUEST_CODE = ChooserType.REQUEST_CAPTURE_PICTURE;
                imageChooserManager = new ImageChooserManager(this, REQUEST_CODE, getResources().getString(R.string.my_happy));
                imageChooserManager.setImageChooserListener(this);
                try {
                    imageChooserManager.choose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ImageChooserEvent.CHOOSE_PHOTO_EVENT_CAMERA_ROLL:
                Log.d(TAG, "onEvent " + choosePhotoEvent);
                REQUEST_CODE = ChooserType.REQUEST_PICK_PICTURE;
                imageChooserManager = new ImageChooserManager(this, REQUEST_CODE, getResources().getString(R.string.my_happy));
                imageChooserManager.setImageChooserListener(this);
                try {
                    imageChooserManager.choose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * A result is handed to imageChooserManager only when it is RESULT_OK and the request code is
     * 291 or 294. That manager is created in onEvent for the same request, or here for 291 when
     * this screen was recreated in the meantime.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ChooserType.REQUEST_PICK_PICTURE:
                    Log.d(TAG, "getback--" + data.getData());
                    if (imageChooserManager == null) {
                        imageChooserManager = new ImageChooserManager(this, requestCode, getResources().getString(R.string.my_happy));
                        imageChooserManager.setImageChooserListener(this);
                    }
                    imageChooserManager.submit(requestCode, data);
                    break;
                // No manager is rebuilt in this branch; any exception thrown by submit is only
                // logged and the picture is not set.
                case ChooserType.REQUEST_CAPTURE_PICTURE:
                    Log.d(TAG, "getback--" + data);
                    try {
                        imageChooserManager.submit(requestCode, data);
                    } catch (Exception e) {
                        Log.d(TAG, "Exetpion " + e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering only here means events are still delivered while the screen is stopped but
        // not yet destroyed.
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the screen returns to the foreground, so the isRegistered check
        // keeps it from registering twice.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }
    @Override
    public void onImageChosen(final ChosenImage image) {
        // View updates are posted to the UI thread because the chooser callback may arrive on
        // another thread. The small thumbnail is decoded for display, while the original file's
        // path is kept for upload.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (image != null) {
                    Log.d(TAG, "image = " + image.getFilePathOriginal());
                    bitmap = BitmapFactory.decodeFile(image.getFileThumbnail());
                    imageViewPicture.setVisibility(View.GONE);
                    circleImageView.setVisibility(View.VISIBLE);
                    circleImageView.setImageBitmap(bitmap);
                    path = image.getFilePathOriginal();
                }
            }
        });
    }

    @Override
    public void onError(String s) {

    }

    /**
     * An empty response shows the generic API error toast. A missing status reads as 0 through
     * optInt and takes the error branch. A missing "data", "name" or "public_name" throws a
     * JSONException that is only printed, so the screen stays open.
     */
    private void groupCreatedResponse(String response) {
        if(response.length() != 0) {
            try {
                JSONObject obj = new JSONObject(response);
                int status = obj.optInt("status");
                Utils.Log(TAG, "saveUserProfileStatusResposne status " + status + " " + response);
                if(status == 200) {
                    JSONObject groupData = obj.getJSONObject("data");
                    String groupName =  groupData.getString("name");
                    String groupPublicName = groupData.getString("public_name");
                    Intent i = new Intent(NewGroupChatActivity.this,ChatActivity.class);
                    i.putExtra("groupName",groupName);
                    i.putExtra("groupPublicName",groupPublicName);
                    ArrayList<Contact> contactXmppIds = new ArrayList<>();
                    // The new group is wrapped as a one-element Contact list: its XMPP user name
                    // is the group name, its server id is the returned id and its display name is
                    // the public name. It is passed under "contactJSONArray", the same extra key
                    // this screen reads.
                    Contact c = new Contact();
                    c.setXmppUserName(groupName);
                    c.setServerId(groupData.optInt("id"));
                    contactXmppIds.add(c);
                    c.setContactName(groupPublicName);
                    String listJson = JsonParser.simpleContactArrayToJson(contactXmppIds);
                    i.putExtra("contactJSONArray",listJson);
                    // Clears this activity's fragment back stack, then posts MyGroups before
                    // ChatActivity starts and this screen finishes.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    EventBus.getDefault().post(new MyGroups(AppConfig.IS_ONE_GROUP, groupName));
                    startActivity(i);
                    finish();

                } else {
                    // A message containing "Invalid" also opens the sign-up screen; the toast is
                    // shown either way.
                    String error = obj.optString("message").toString();
                    Log.d(TAG,error);
                    if (error.contains("Invalid")) {
                        SignUpActivity.startSignUpActivity(NewGroupChatActivity.this);
                    }
                    Toast.makeText(NewGroupChatActivity.this,error,Toast.LENGTH_SHORT).show();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        else {
            Toast.makeText(NewGroupChatActivity.this,getString(R.string.api_response_error),Toast.LENGTH_SHORT).show();

        }
    }


    public void onEvent(ApiResponse apiResponse) {
        // Other response types posted on the bus are ignored here.
        if(apiResponse.getResponseType() == AppConfig.CREATE_GROUP_CHAT_RESPONSE) {
            groupCreatedResponse(apiResponse.getResponse());
        }
    }
}
