/*
 * Shows one group chat's details: its name, its picture, a grid of members and a grid of the
 * group's happies, with edit actions only for the owner. onCreate takes the group from the intent
 * extras and sends two requests, one for the members and one for the happies. Their replies come
 * back as ApiResponse events on EventBus, and onEvent hands each response type to a parser that
 * refills an adapter. The groupChatMembers map, keyed by XMPP user name, is shared by the member
 * refresh and the removal handler. A picture change goes from an ImageChooserEvent to an
 * ImageChooserManager, back through onActivityResult, and ends in onImageChosen, which shows the
 * image and uploads it.
 */
package app.android.myhappy.com;

import adapters.GroupChatContactGridAdapter;
import adapters.MyHappiesGridAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.android.myhappy.com.myhappy.MyHappyDetailsActivity;

import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.myhappy.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import data.ApiResponse;
import data.Contact;
import data.ImageChooserEvent;
import data.MessageToPartner;
import data.MyHappyListObject;
import data.RefreshAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctionUpdateGroup;
import utils.ApiFunctions;
import utils.ApiFunctionsForMessages;
import utils.ApiFunctionsForMyHappy;
import utils.AppConfig;
import utils.JsonParser;
import utils.SharePreferencesFunctions;
import utils.Utils;
import utils.Variables;
import utils.WaitingDialog;

import view.ChooseMediaDialog;
import view.CircleImageView;
import view.ExitGroupDialog;
import view.TextViewPlus;

/**
 * Implements ImageChooserListener so the chooser manager can deliver the picked or captured image
 * to onImageChosen and onError.
 */
public class GroupChatDetailsActivity extends Activity implements ImageChooserListener {
    private TextView textViewPlusGroupName;

    private String groupXmppName;
    private GridView gridViewMyHappies;
    private MyHappiesGridAdapter myHappiesGridAdapter;
    private ImageChooserManager imageChooserManager;
    private String TAG = getClass().getName();
    private TextViewPlus textViewPlusMemberCount;
    private GridView gridViewMembers;
    private GroupChatContactGridAdapter gridAdapterGroupChatMember;
    private ImageView imageViewBack;
    private ImageView imageViewMore;
    private RelativeLayout relativeLayoutEveryOneCanAddPeople;
    private TextViewPlus contactTab;
    private TextViewPlus viewMediaTab;
    private View contactUnderline;
    private View viewMediaUnderline;
    private LinearLayout groupChatMembersLinearLayout;
    private CircleImageView circleImageView;
    private ImageView imageViewPicture;
    private WaitingDialog waitingDialog;
    /**
     * Current members keyed by XMPP user name. A member reply rebuilds it and then removes the
     * owner, so after a refresh it holds everyone except the owner.
     */
    private HashMap<String, Contact> groupChatMembers;
    private String myXmppName;
    private RelativeLayout relativeLayoutProfilePicture;
    private ToggleButton toggleButtonAnyoneCanAdd;

    /**
     * Contacts parsed from the "contactJSONArray" extra. Only the first entry is read, and it
     * describes the group itself.
     */
    private ArrayList<Contact> contactsArray;
    /**
     * Stays 0 when no extras or no contact entry were supplied, and that 0 is then passed to every
     * update and exit call.
     */
    private int groupId = 0;
    /**
     * True only when the "owner" extra equals this user's XMPP name. It decides whether the
     * owner-only listeners are attached.
     */
    private boolean isMine = false;
    /**
     * Stays false unless the "allowInvitation" extra says otherwise. It drives the toggle's first
     * state and whether the add-participant tile appears.
     */
    private boolean allowInvitation;
    private String owner = "";
    private String profilePictureUrl;
    private String groupName;
    /**
     * Contacts stored on the device, keyed by XMPP user name, so a member's locally saved name and
     * data can be reused.
     */
    private HashMap<String, Contact> contactsWithPicture;
    /**
     * First item of the member list after the last member reply. removeFromGroupChat puts it back
     * at the front.
     */
    private Contact groupChatCreatorContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_details);
        // The device's own XMPP name, used to detect ownership and to label this user as "Me" in
        // the member list.
        myXmppName = SharePreferencesFunctions.getXmppUserNameToSharePreferences(this).getXmppUserName();
        contactsWithPicture = new HashMap<String, Contact>();
        ArrayList<Contact> contacts = SharePreferencesFunctions.getMyHappyContactsFromSharedPreferences(this);
        groupChatMembers = new HashMap<String, Contact>();
        // If two stored contacts share an XMPP name, the later one replaces the earlier one in the
        // map.
        for (Contact c : contacts) contactsWithPicture.put(c.getXmppUserName(), c);
        waitingDialog = new WaitingDialog(this);
        contactsArray = new ArrayList<Contact>();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            owner = bundle.getString("owner");
            Log.d(TAG, "owner --- " + owner);
            if (owner.equals(myXmppName)) isMine = true;
            String mine = bundle.getString("isMine");
            String allow = bundle.getString("allowInvitation");

            // Boolean.parseBoolean gives true only for the text "true", ignoring case, so any
            // other accepted value leaves the flag false.
            if (allow != null && (allow.contains("true") || allow.contains("false")))
                allowInvitation = Boolean.parseBoolean(allow);
            Log.d(TAG, "isMine: " + mine + " " + isMine);
            String contactArrayString = bundle.getString("contactJSONArray");
            contactsArray.addAll(JsonParser.simpleContactArrayFromJson(contactArrayString));
            // Without a group entry, groupXmppName stays null and neither request is sent, so both
            // grids stay empty.
            if (contactsArray.size() > 0) {
                groupXmppName = contactsArray.get(0).getXmppUserName();
                profilePictureUrl = contactsArray.get(0).getProfilePictureUrl();
                groupName = contactsArray.get(0).getContactName();
                groupId = contactsArray.get(0).getServerId();

                ApiFunctions.getGroupChatMembers(this, groupXmppName);
                ApiFunctionsForMyHappy.getMyHappiesByGroupIdApiFunction(this, groupXmppName);
            }
        }

        // Runs after the extras are read because setItems reads allowInvitation,
        // profilePictureUrl, groupName, groupId and isMine.
        setItems();
    }

    private void setItems() {
        toggleButtonAnyoneCanAdd = (ToggleButton) findViewById(R.id.toogle_button_can_add_people);
        // The state is set before the listener is attached, so setting the first value does not
        // send an update to the server.
        toggleButtonAnyoneCanAdd.setChecked(allowInvitation);
        toggleButtonAnyoneCanAdd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new setting is sent as "1" or "0" with an empty second argument. The same
                // constructor receives the picture path in that slot in onImageChosen.
                int allowInwiteChange = (isChecked) ? 1 : 0;
                ApiFunctionUpdateGroup functionUpdateGroup = new ApiFunctionUpdateGroup(GroupChatDetailsActivity.this, groupId, "",
                        "" + allowInwiteChange);
                functionUpdateGroup.updateGroup();
                // Refreshes the recent chat partner list after the change is sent.
                ApiFunctionsForMessages.getRecentMessagePartnerList(getApplicationContext());
            }
        });
        circleImageView = (CircleImageView) findViewById(R.id.circle_profile_image_add_contact_fragment);
        imageViewPicture = (ImageView) findViewById(R.id.img_add_profile_image);
        ImageLoader imageLoader = ImageLoader.getInstance();

        if (profilePictureUrl != null && profilePictureUrl.length() > 0) {
            // A relative picture path gets the group picture base prepended. For example,
            // "abc.jpg" becomes the base followed by "abc.jpg", while a path that already holds
            // the base is left as is.
            if (!profilePictureUrl.contains("http://api.sample.example//muc/")) {
                profilePictureUrl = "http://api.sample.example//muc/" + profilePictureUrl;
            }
            circleImageView.setVisibility(View.VISIBLE);

            imageLoader.displayImage(profilePictureUrl, circleImageView);
        }
        textViewPlusMemberCount = (TextViewPlus) findViewById(R.id.textviewplus_contact_counter);
        textViewPlusGroupName = (TextView) findViewById(R.id.textview_group_name);
        // The empty-string concatenation shows the text "null" when no group name was supplied.
        textViewPlusGroupName.setText("" + groupName);
        contactTab = (TextViewPlus) findViewById(R.id.textview_participants_tab);
        viewMediaTab = (TextViewPlus) findViewById(R.id.textview_media_tab);
        contactUnderline = findViewById(R.id.textview_central_profile_fragment_contact_tab_underline);
        viewMediaUnderline = findViewById(R.id.textview_central_profile_fragment_my_happies_tab_underline);
        contactTab.setOnClickListener(contactTabClick);
        viewMediaTab.setOnClickListener(viewMediaTabClick);
        gridViewMembers = (GridView) findViewById(R.id.gridview_chat_users);
        groupChatMembersLinearLayout = (LinearLayout) findViewById(R.id.linear_layout_participants);

        // The member grid starts empty and is filled when the member reply reaches
        // setOwnerDetailsAndActions.
        ArrayList<Contact> contacts = new ArrayList<Contact>();

        gridAdapterGroupChatMember = new GroupChatContactGridAdapter(this, contacts);
        gridAdapterGroupChatMember.setGroupId(groupId);
        gridAdapterGroupChatMember.setIsMine(isMine);
        gridViewMembers.setAdapter(gridAdapterGroupChatMember);
        gridViewMembers.setNumColumns(3);

        // The happies grid also starts empty and is filled by getMyHappiesByUserIdResponse.
        ArrayList<MyHappyListObject> myHappies = new ArrayList<MyHappyListObject>();
        myHappiesGridAdapter = new MyHappiesGridAdapter(this, myHappies);
        gridViewMyHappies = (GridView) findViewById(R.id.listview_contact_profile_media_gridview);
        gridViewMyHappies.setNumColumns(3);
        gridViewMyHappies.setVerticalSpacing(0);
        gridViewMyHappies.setAdapter(myHappiesGridAdapter);
        imageViewBack = (ImageView) findViewById(R.id.img_view_back);
        imageViewBack.setOnClickListener(imageViewBackClick);
        imageViewMore = (ImageView) findViewById(R.id.img_more_options);
        imageViewMore.setOnClickListener(imageViewMoreClick);
        relativeLayoutEveryOneCanAddPeople = (RelativeLayout) findViewById(R.id.linearlayout_privacy_activity_read_receipts);
        relativeLayoutProfilePicture = (RelativeLayout) findViewById(R.id.relative_layout_picture);
    }

    /**
     * Attaches the owner-only actions, appends the add-participant tile when allowed, and
     * publishes the member list to the grid. The list must already have the owner at index 0 when
     * the reply contained them.
     */
    private void setOwnerDetailsAndActions(int groupType, final ArrayList<Contact> contacts) {

        // Only the owner can rename the group or change its picture. Other users also lose the
        // "anyone can add" row.
        if (isMine) {
            textViewPlusGroupName.setOnClickListener(textViewPlusGroupNameClick);
            relativeLayoutProfilePicture.setOnClickListener(relativeLayoutProfilePictureClick);
        } else {
            relativeLayoutEveryOneCanAddPeople.setVisibility(View.GONE);
        }

        Contact contact = new Contact();

        // trailing "add participant" item
        contact.setIsSpecificType(1);
        // The tile is added for the owner even when invitations are off, and it is never added for
        // other users while invitations are off.
        if (allowInvitation) contacts.add(contacts.size(), contact);
        else if (isMine) contacts.add(contacts.size(), contact);

        // This is the owner when the reply contained them. Otherwise it is whichever member came
        // first, or the tile itself when no members were returned.
        groupChatCreatorContact = contacts.get(0);

        gridAdapterGroupChatMember.setItems(contacts);
        gridAdapterGroupChatMember.notifyDataSetChanged();
    }

    private void getGroupChatMembersResponse(String response) {
        // An empty reply shows a generic error toast and leaves the grid unchanged.
        if (response.length() != 0) {
            try {
                JSONObject obj = new JSONObject(response);
                int status = obj.optInt("status");
                Utils.Log(TAG, "getGroupChatMembersResponse status " + status + " " + response);
                if (status == 200) {
                    ArrayList<Contact> arrayListContact = new ArrayList<Contact>();
                    JSONArray dataArray = obj.getJSONArray("data");
                    Log.d(TAG, "data length " + dataArray.length());
                    Utils.Log("JOINED_CONTAINS", "XXXMPP SIZE: " + groupChatMembers.size());

                    // False on the first load, because the map is still empty then, so the initial
                    // members are not announced as newcomers.
                    boolean sendJoinEvent = (groupChatMembers != null && groupChatMembers.size() > 0) ? true : false;
                    // The map is refilled from this reply, so members who left drop out; the
                    // members known before are kept aside to tell who joined.
                    HashMap<String, Contact> knownMembers = new HashMap<String, Contact>(groupChatMembers);
                    groupChatMembers.clear();
                    // The loop runs from the last entry to the first. If the reply lists one user
                    // twice, the earlier entry is put last and wins. For example, entries at index
                    // 0 and 3 end with index 0's data in the map.
                    for (int i = dataArray.length() - 1; i >= 0; i--) {
                        JSONObject jsonObject = dataArray.getJSONObject(i);
                        String xmppUserName = jsonObject.getString("xmpp_username");
                        String picture = jsonObject.getString("picture");
                        String fName = jsonObject.getString("firstname");
                        String lName = jsonObject.getString("lastname");
                        int id = jsonObject.getInt("id");
                        Contact contact = new Contact();
                        contact.setXmppUserName(xmppUserName);
                        // A stored contact's own object is reused, so the name, picture and id set
                        // below also change the instance held in contactsWithPicture.
                        if (contactsWithPicture.get(xmppUserName) != null) {
                            contact = contactsWithPicture.get(xmppUserName);
                            contact.setCursorId(contactsWithPicture.get(xmppUserName).getCursorId());
                        } else {
                            // Members not stored on the device are shown with the "unknown" string
                            // instead of their server name.
                            contact.setContactName(getString(R.string.unknow));
                        }
                        // Empty first or last names from the server do not overwrite a stored
                        // contact's values.
                        if (fName.length() != 0) contact.setFirstName(fName);
                        if (lName.length() != 0) contact.setLastName(lName);
                        contact.setProfilePictureUrl(picture);
                        contact.setServerId(id);
                        // Only stored contacts can still lack a name here, because unknown ones
                        // were just given one. They fall back to "first last".
                        if (contact.getContactName() == null || contact.getContactName().length() <= 0)
                            contact.setContactName(fName + " " + lName);
                        // This user's own entry is always labelled "Me", whatever name came from
                        // the server or the device.
                        if (xmppUserName.equals(myXmppName))
                            contact.setContactName("Me");

                        Utils.Log("JOINED_CONTAINS", "GROUP SIZE " + sendJoinEvent + "");
                        // announce members that were not known before this refresh
                        if (sendJoinEvent && groupChatMembers != null && !knownMembers.containsKey(xmppUserName) && !xmppUserName.equals(owner)) {
                            Utils.Log("JOINED_CONTAINS", "XXXMPP contains: " + xmppUserName + " " + fName + "-" + lName);
                            EventBus.getDefault().post(new MessageToPartner(7,
                                    groupXmppName, xmppUserName));
                        }

                        groupChatMembers.put(xmppUserName, contact);

                    }
                    // move the chat creator to the 0 index
                    arrayListContact.clear();
                    // The owner is placed first and then removed from the map so values() does not
                    // list them twice. HashMap gives no order for the rest.
                    if (groupChatMembers.get(owner) != null) {
                        arrayListContact.add(groupChatMembers.get(owner));
                        groupChatMembers.remove(owner);
                    }
                    arrayListContact.addAll(groupChatMembers.values());
                    for (int i = 0; i < arrayListContact.size(); i++) {
                        Log.d(TAG, "groupChatMember " + arrayListContact.get(i).toString());
                    }
                    // The 810 argument is not read by setOwnerDetailsAndActions.
                    setOwnerDetailsAndActions(
                            810, arrayListContact);
                    // Adds one for the owner removed from the map above. For example, a reply with
                    // the owner and 3 others leaves 3 in the map and shows 4.
                    int groupSize = groupChatMembers.size() + 1;
                    textViewPlusMemberCount.setText("" + groupSize);

                    Log.d(TAG, "groupChatMembers size " + groupChatMembers.size());
                } else {
                    String error = obj.optString("message").toString();
                    Log.d(TAG, error);
                    // A message containing "Invalid" opens sign-up, and the error toast is still
                    // shown.
                    if (error.contains("Invalid")) {
                        SignUpActivity.startSignUpActivity(this);
                    }

                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(this, getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Each case builds a new manager for the camera or the gallery and keeps it in the field, so
     * onActivityResult can submit the result to that same manager.
     */
    public void onEvent(ImageChooserEvent choosePhotoEvent) {
        switch (choosePhotoEvent.getChooserEvent()) {
            case ImageChooserEvent.CHOOSE_PHOTO_EVENT_TAKE_PHOTO: // camera
                Log.d(TAG, "onEvent " + choosePhotoEvent);
                imageChooserManager = new ImageChooserManager(this,
                        ChooserType.REQUEST_CAPTURE_PICTURE,
                        getResources().getString(R.string.my_happy));
                imageChooserManager.setImageChooserListener(this);
                try {
                    imageChooserManager.choose();
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
            case ImageChooserEvent.CHOOSE_PHOTO_EVENT_CAMERA_ROLL: // gallery
                Log.d(TAG, "onEvent " + choosePhotoEvent);
                imageChooserManager = new ImageChooserManager(this,
                        ChooserType.REQUEST_PICK_PICTURE,
                        getResources().getString(R.string.my_happy));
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
     * Routes each API reply by its response type. Types not listed here are ignored.
     */
    public void onEvent(ApiResponse apiResponse) {
        Log.d(TAG, "apiResponse " + apiResponse.getResponseType() + " response:"+apiResponse.getResponse());
        if (apiResponse != null) {
            switch (apiResponse.getResponseType()) {
                case AppConfig.GROUP_CHAT_MEMBERS_RESPONSE: // group chat members
                    getGroupChatMembersResponse(apiResponse.getResponse());
                    break;
                case AppConfig.UPDATE_GROUP_NAME: // group details updated
                    saveGroupDetailsStatusResponse(apiResponse.getResponse());
                    break;
                case AppConfig.REMOVE_GROUP_MEMBER: // member removed
                    Utils.Log("REMOVE_TEST", "Event for remove response: " + apiResponse.getResponse().toString());
                    removeFromGroupChat(apiResponse.getResponse());
                    break;
                case AppConfig.ADD_GROUP_MEMBERS: // member added
                    // After members are added, the full member list is fetched again. That refresh
                    // announces the newcomers through the join event path.
                    ApiFunctions.getGroupChatMembers(this, groupXmppName);
                    break;
                case AppConfig.LEAVED_THE_GROUP: // member left
                    // Tells other screens to drop this chat, then closes this screen, because the
                    // user is no longer in the group.
                    EventBus.getDefault().post(new RefreshAdapter(Variables.REFRESH_TYPE_REMOVE_CHAT
                            , groupXmppName));
                    finish();
                    break;
                case AppConfig.GET_MY_HAPPIES_BY_USER_ID_RESPONSE: // group happies
                    getMyHappiesByUserIdResponse(apiResponse.getResponse());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Attached only for the owner. It offers camera or gallery, which leads to the
     * ImageChooserEvent handler.
     */
    private View.OnClickListener relativeLayoutProfilePictureClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ChooseMediaDialog chooseMediaDialog = new ChooseMediaDialog(GroupChatDetailsActivity.this);
            chooseMediaDialog.showChooserDialog();
        }
    };

    /**
     * The contact tab and the media tab switch the same pair of views in opposite directions,
     * along with their underline and text colours.
     */
    private View.OnClickListener contactTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            contactUnderline.setVisibility(View.VISIBLE);
            groupChatMembersLinearLayout.setVisibility(View.VISIBLE);
            contactTab.setTextColor(getResources().getColor(R.color.standard_yellow));
            viewMediaTab.setTextColor(getResources().getColor(R.color.white));
            viewMediaUnderline.setVisibility(View.GONE);
            gridViewMembers.setVisibility(View.VISIBLE);
            gridViewMyHappies.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener viewMediaTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            contactUnderline.setVisibility(View.GONE);
            groupChatMembersLinearLayout.setVisibility(View.GONE);
            contactTab.setTextColor(getResources().getColor(R.color.white));
            viewMediaTab.setTextColor(getResources().getColor(R.color.standard_yellow));
            viewMediaUnderline.setVisibility(View.VISIBLE);
            gridViewMembers.setVisibility(View.GONE);
            gridViewMyHappies.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Opens the exit-group dialog with the ids needed to leave this group.
     */
    private View.OnClickListener imageViewMoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ExitGroupDialog dialog = new ExitGroupDialog(GroupChatDetailsActivity.this, myXmppName
                    , groupId, groupXmppName);
            dialog.show();
        }
    };

    private View.OnClickListener textViewPlusGroupNameClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(GroupChatDetailsActivity.this, ChangeGroupNameActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("groupName", groupName);
            bundle.putInt("groupId", groupId);
            i.putExtras(bundle);
            // Request code 301 is matched in onActivityResult to show the new name.
            startActivityForResult(i, 301);
        }
    };


    private View.OnClickListener imageViewBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so the check avoids registering
        // twice. Unregistering happens only in onDestroy, so events are still handled while the
        // screen is stopped.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    private AdapterView.OnItemClickListener gridViewMyHappiesItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the chosen happy in its detail screen and always marks it as the user's own.
            MyHappyListObject myHappyListObject = (MyHappyListObject) myHappiesGridAdapter.getItem(position);
            Intent i = new Intent(GroupChatDetailsActivity.this, MyHappyDetailsActivity.class);
            i.putExtra("happyUrl", myHappyListObject.getHappyUrl());
            i.putExtra("myHappyId", myHappyListObject.getHappyId());
            i.putExtra("isMine", true);
            startActivity(i);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 301: // group name changed
                    if (data != null) {

                        // Shows the name returned by the rename screen. A result without data
                        // leaves the title unchanged.
                        String name = data.getStringExtra("groupName");
                        textViewPlusGroupName.setText(name);
                    }
                    break;
                case ChooserType.REQUEST_PICK_PICTURE: // gallery
                    Log.d(TAG, "getback--" + data.getData());
                    // The manager is assigned in onEvent before the chooser is launched, or
                    // here when this screen was recreated in the meantime.
                    if (imageChooserManager == null) {
                        imageChooserManager = new ImageChooserManager(this, requestCode, getResources().getString(R.string.my_happy));
                        imageChooserManager.setImageChooserListener(this);
                    }
                    imageChooserManager.submit(requestCode, data);
                    break;
                case ChooserType.REQUEST_CAPTURE_PICTURE: // camera
                    Log.d(TAG, "getback--" + data);
                    try {
                        // Any exception from submitting the camera result is only logged.
                        imageChooserManager.submit(requestCode, data);
                    } catch (Exception e) {
                        Log.d(TAG, "Exception " + e.getMessage());
                    }
                    break;
            }
        }
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        Log.d(TAG, "onImageChosen " + image.getFilePathOriginal());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (image != null) {
                    // The large thumbnail is shown at once, while the small thumbnail's path is
                    // what gets uploaded, with an empty invitation value.
                    Bitmap bitmap = BitmapFactory.decodeFile(image.getFileThumbnail());
                    circleImageView.setVisibility(View.VISIBLE);
                    circleImageView.setImageBitmap(bitmap);
                    ApiFunctionUpdateGroup functionUpdateGroup = new ApiFunctionUpdateGroup(getApplicationContext(), groupId
                            , image.getFileThumbnailSmall(), "");
                    functionUpdateGroup.updateGroup();
                }
            }
        });
    }

    @Override
    public void onError(String s) {

    }


    /**
     * Handles the reply to a group update. On status 200 it shows the server's "public_name",
     * confirms with a toast and refreshes the recent chat list.
     */
    private void saveGroupDetailsStatusResponse(String response) {
        if (response.length() != 0) {
            try {
                JSONObject obj = new JSONObject(response);
                int status = obj.optInt("status");
                Utils.Log(TAG, "saveGroupDetailsStatusResponse status " + status + " " + response);
                if (status == 200) {
                    final String newGroupName = obj.getJSONObject("data").getString("public_name");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textViewPlusGroupName.setText(newGroupName);
                            Toast.makeText(getApplicationContext(), getString(R.string.group_details_updated), Toast.LENGTH_SHORT).show();
                            ApiFunctionsForMessages.getRecentMessagePartnerList(getApplicationContext());
                        }
                    });
                } else {
                    String error = obj.optString("message").toString();
                    Log.d(TAG, error);
                    if (error.contains("Invalid")) {
                        SignUpActivity.startSignUpActivity(this);
                    }

                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(this, getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The raw response text from the remove reply is used as the removed member's XMPP name. It is
     * dropped from the map and the grid is rebuilt.
     */
    private void removeFromGroupChat(final String xmppNameWhatWhichWasRemoved) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (groupChatMembers.get(xmppNameWhatWhichWasRemoved) != null)
                    groupChatMembers.remove(xmppNameWhatWhichWasRemoved);
                Contact contact;
                ArrayList<Contact> newContactList = new ArrayList<Contact>();
                ArrayList<Contact> contacts = new ArrayList<Contact>();
                newContactList.addAll(groupChatMembers.values());
                // The creator contact is flagged type 1 and put first, then every remaining member
                // follows. For example, members A and B give [creator, A, B].
                if (newContactList.size() > 0) {
                    for (int i = 0; i < newContactList.size(); i++) {
                        if (i == 0) {
                            contact = (groupChatCreatorContact != null) ? groupChatCreatorContact : new Contact();
                            contact.setIsSpecificType(1);
                            contacts.add(contact);
                        }
                        contacts.add(newContactList.get(i));
                    }
                } else {
                    // With no members left, only the creator contact remains.
                    contact = (groupChatCreatorContact != null) ? groupChatCreatorContact : new Contact();
                    contact.setIsSpecificType(1);
                    contacts.add(contact);
                }
                if (contacts.size() <= 0) {
                    contact = new Contact();
                    contact.setIsSpecificType(1);
                    contacts.add(contact);
                }
                Log.d(TAG, "removeFromGroupChat " + contacts.size());
                // Unlike setOwnerDetailsAndActions, this always appends the add-participant tile.
                // So [creator, A, B] becomes four items whatever the invitation setting is.
                contact = new Contact();
                contact.setIsSpecificType(1);
                contacts.add(contacts.size(), contact);
                Utils.Log("REMOVE_TEST", "Manage response send the event: ");
                // A MessageToPartner with code 6 announces the removed member for this group.
                EventBus.getDefault().post(new MessageToPartner(6
                        , groupXmppName
                        , xmppNameWhatWhichWasRemoved));
                gridAdapterGroupChatMember.setItems(contacts);
            }
        });
    }

    private void getMyHappiesByUserIdResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getInt throws if "status" is missing. That is caught below, and the grid keeps its
            // previous items.
            int status = jsonObject.getInt("status");
            Log.d(TAG, "getMyHappiesByUserIdResponse json: " + jsonObject);
            if (status == 200) {
                JSONObject nsObject = jsonObject.getJSONObject("data");
                // Each entry of data.traffic carries its happy in a "txt" object. A missing key in
                // any entry ends the whole parse.
                JSONArray array = nsObject.getJSONArray("traffic");
                ArrayList<MyHappyListObject> myHappies = new ArrayList<MyHappyListObject>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    JSONObject textObject = object.getJSONObject("txt");
                    int happyId = textObject.getInt("happy_id");
                    textObject.getString("message_type");
                    String messageId = textObject.getString("message_id");
                    String senderXmppId = textObject.getString("sender_xmpp_id");
                    String timestamp = textObject.getString("timestamp");
                    String messageHappy = textObject.getString("message_happy");
                    // The contact holds only the sender's XMPP name.
                    Contact contact = new Contact();
                    contact.setXmppUserName(senderXmppId);
                    MyHappyListObject myHappyListObject = new MyHappyListObject(happyId, messageId,
                            contact, messageHappy, timestamp);
                    myHappies.add(myHappyListObject);
                }
                // Replaces the grid's items with this reply's happies, in server order.
                myHappiesGridAdapter.setMyHappyArrayList(myHappies);
            } else {
                // Non-200 replies are passed to the shared API error handler.
                utils.Utils.apiResponseError(GroupChatDetailsActivity.this, jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
