/*
 * Runs a single chat screen, one-to-one or group, where the user reads history and sends text,
 * pictures, audio, video or a location, or moves on to the templates screen. setItems reads the
 * partner from the intent, builds the list and its ChatAdapter, and sets a scroll listener that
 * asks the API for pages of history. Incoming messages, typing notices, API responses and upload
 * results all arrive as EventBus onEvent calls, which change chatMessageArrayList and refresh the
 * adapter. sendMessage shows a message at once, posts it on the bus and calls the push API, and
 * that response triggers a full reload of the history. The fields offset, loadingMore,
 * loadingAfterSendMessages and hasMoreItemsToLoad are shared by the scroll listener, sendMessage
 * and getMessageListByChatResponse, and together they decide whether a response is prepended or
 * replaces the list.
 */
package app.android.myhappy.com;

import adapters.ChatAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.myhappy.R;

import data.ApiResponse;
import data.ChatMessage;
import data.ChatMessageSendEvent;
import data.ChatObject;
import data.Contact;
import data.ImageChooserEvent;
import data.MessageEvent;
import data.MessageSeenEvent;
import data.MessageStatus;
import data.MessageToPartner;
import data.XmppUser;

import database.DatabaseManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctions;
import utils.ApiFunctionsForMessages;
import utils.AppConfig;
import utils.JsonParser;
import utils.MyAudioRecorder;
import utils.SharePreferencesFunctions;
import utils.UploadImage;
import utils.UploadMediaFile;
import utils.Utils;
import utils.Variables;
import utils.WaitingDialog;

import view.ChooseMediaDialog;
import view.EditTextPlus;
import view.LinearLayoutForGroupChatMembers;
import view.LocationDialog;
import view.TextViewPlus;

import app.android.myhappy.com.myhappy.MyHappyCategoriesActivity;

import quadenix.XmppManager;

/**
 * Implements ImageChooserListener so the picture chooser started from onEvent(ImageChooserEvent)
 * reports back to onImageChosen, and LocationListener so this activity itself receives the fix
 * asked for in requestLocationUpdates.
 */
public class ChatActivity extends Activity implements ImageChooserListener, LocationListener {

    private ImageView backButton;
    private TextViewPlus sendButton;
    private LinearLayout linearLayoutMedia;
    private LinearLayout linearLayoutRecordAudio;
    private RelativeLayout layoutFirstChat;
    private EditTextPlus editTextPlusMessage;
    private FrameLayout createHappyLayout;
    /**
     * The partner in a one-to-one chat, or for a group a contact whose XMPP name is the group id.
     * It is the recipient of every sendMessage and is used to filter incoming messages. It stays
     * an empty Contact when the intent does not carry exactly one entry.
     */
    private Contact partnerContact;
    /**
     * The local user, built from the XMPP name and profile picture saved in shared preferences; it
     * is the sender of every outgoing message.
     */
    private Contact myContact;
    private ListView chatListView;
    /**
     * Rows shown by the adapter, oldest first. Pages of history are inserted at the front and live
     * messages at the end. A full reload swaps in a new list object, so a reference held elsewhere
     * goes stale.
     */
    private ArrayList<ChatMessage> chatMessageArrayList;
    private ArrayList<Contact> contactXmppIdsArray;
    private ChatAdapter chatAdapter;
    private ImageChooserManager imageChooserManager;
    private WaitingDialog waitingDialog;
    private String TAG = getClass().getName().toString();
    /**
     * Sent as the server offset when asking for an older page. The scroll listener recounts it
     * from the list, and every send sets it back to 0.
     */
    private int offset = 0;
    /**
     * Total row count at the moment a page was asked for. After the prepend, size minus this value
     * is the index of the row that was at the top before.
     */
    private int listViewSelectionPosition = 0;
    private boolean loadingAfterSendMessages = false;
    /**
     * Static, so its value is shared by every instance of this activity.
     */
    public static boolean loadingMore = false;
    /**
     * Set to false while a page request is in flight and after an empty page. It stops the scroll
     * listener from asking again until a response or a send sets it back to true.
     */
    private boolean hasMoreItemsToLoad = true;
    private RelativeLayout relativeLayoutAddMedia;
    private RelativeLayout relativeLayoutCancelMedia;
    private RelativeLayout relativeLayoutVideo;
    private RelativeLayout relativeLayoutImage;
    private RelativeLayout relativeLayoutAudio;
    private RelativeLayout relativeLayoutLocation;
    private RelativeLayout relativeLayoutMessageInput;


    private Location currentLocation;
    private LocationManager locationManager;
    private ChooseMediaDialog chooseMediaDialog;
    /**
     * Contacts keyed by XMPP user name, used to look up sender avatars. It holds saved contacts,
     * the partner and the group members loaded from the API.
     */
    private HashMap<String, Contact> contactsWithPicture;
    private TextView txtTitle;
    private ImageView imageViewHappy;
    private String title = "";
    /**
     * The partner's server id, sent with each chat start and end event; it stays 0 when the intent
     * has no single partner.
     */
    private int serverId = 0;
    /**
     * Group members keyed by XMPP name, filled from the member list response; the local user is
     * never put in. In a group, a message passes the sender check in onEvent(ChatMessage) only if
     * its sender is in here.
     */
    private HashMap<String, Contact> groupChatMembers;
    private LinearLayoutForGroupChatMembers linearLayoutForGroupChatMembers;
    /**
     * Unread count passed in the intent. The first page uses it to insert a notice row above that
     * many messages, then sets it back to 0.
     */
    private int messageCounter = 0;
    /**
     * Recording length in seconds. It sets the seek bar range, the countdown length and the first
     * label of the recorder panel.
     */
    private int AUDIO_MAX_LENGTH = 30;
    private int audioCurrentLength = AUDIO_MAX_LENGTH;
    private MyAudioRecorder audioRecorder;
    private CountDownTimer audioCountDownTimer;
    private boolean firstChatWasAlreadyClosed = false;
    private String xmppId;
    /**
     * Row to select once the first page is shown, or -1 for none; it is set from the partner's
     * message limit in setItems.
     */
    private int messagePosition = -1;
    /**
     * Page size for the next history request. It is larger than 20 only for the first request,
     * when the partner's limit asks for it, and is set back to 20 once that request is made.
     */
    private int messageLimit = 20;
    private ArrayList<Contact> groupChatArrayListContact;
    /**
     * Read from each history row; rows whose position in the response is below this value are
     * marked as not yet fully seen.
     */
    private int partnerUnreadedMessages = 0;
    /**
     * Gate for the typing row. After one typing row is added for a sender it is false, and it
     * becomes true again on a writing-pause event or on an ordinary incoming message.
     */
    private boolean addTo = true;
    /**
     * False when the partner id marks a group. It decides which incoming messages pass the filter
     * and is passed to the adapter.
     */
    private boolean isSimpleChat = true;
    /**
     * Raw partner JSON from the intent, passed on unchanged to the templates screen by sendHappy.
     */
    private String chatPartnersJSON = "";
    /**
     * Last scroll state reported by the list, kept as a public field.
     */
    public int scrollViewState = 0;

    /**
     * App Indexing API clients.
     */
    private GoogleApiClient client;
    /**
     * The App Indexing client that onStart connects and onStop disconnects; the view action is
     * started and ended on it.
     */
    private GoogleApiClient client2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // greenrobot EventBus throws if the same subscriber registers twice, so registration is
        // guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The database manager must exist before setItems, which uses it to store the chat object.
        manager = new DatabaseManager(getApplicationContext());
        waitingDialog = new WaitingDialog(this);
        locationManager = null;
        contactsWithPicture = new HashMap<>();
        // Saved contacts are indexed by XMPP name so that incoming and loaded messages can find
        // their sender's picture.
        ArrayList<Contact> contacts = SharePreferencesFunctions.getMyHappyContactsFromSharedPreferences(this);
        groupChatMembers = new HashMap<>();
        for (Contact c : contacts) {
            Log.d(TAG, "contact with cursor-- " + c.getContactName() + " cursor id:" + c.getCursorId() +
                    " getProfilePictureUrl " + c.getProfilePictureUrl());
            contactsWithPicture.put(c.getXmppUserName(), c);
        }
        // setItems must run before setupFirstChatLayout and setListnerToRootView, which use
        // editTextPlusMessage, sendButton and imageViewHappy, all assigned by setItems.
        setItems();
        setListnerToRootView();

        //first chat layout
        layoutFirstChat = (RelativeLayout) findViewById(R.id.layout_first_chat);

        // The first-chat overlay is shown only while the preference says it has not been shown
        // yet; setupFirstChatLayout sets that preference.
        if (!Utils.getIfFirstChatWasAlreadyShownFromSharedPreferences(this)) {
            layoutFirstChat.setVisibility(View.VISIBLE);
            // Consuming every touch keeps the chat underneath from reacting while the overlay is
            // visible.
            layoutFirstChat.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent m) {
                    return true;
                }
            });

            firstChatWasAlreadyClosed = false;
            setupFirstChatLayout();
            Log.d(TAG, "show");

        } else {
            layoutFirstChat.setVisibility(View.GONE);
            Log.d(TAG, "not to show");

        }
        Log.d(TAG, "username " + xmppId + " " + offset);

        // App Indexing client
        client2 = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }


    @Override
    protected void onResume() {
        Utils.Log("CHHHHHAT", "onResume " + chatPartnersJSON);
        // The create-happy layout is hidden each time the screen comes back to the front.
        if (createHappyLayout != null) {
            if (createHappyLayout.getVisibility() == View.VISIBLE) {
                createHappyLayout.setVisibility(View.GONE);
            }
        }

        super.onResume();
    }

    /**
     * Drives the two-step overlay: the first tap on close swaps the photo hint for the happy hint,
     * and the second tap hides the overlay and enables the input. Input stays disabled until then.
     * The preference is written right away, so the overlay does not come back on a later visit
     * even if the user left without closing it.
     */
    private void setupFirstChatLayout() {

        editTextPlusMessage.setEnabled(false);
        final ImageView imgClose = (ImageView) findViewById(R.id.img_first_chat_close);
        final ImageView imgSendHappy = (ImageView) findViewById(R.id.img_send_happy);
        final ImageView imgSendPhoto = (ImageView) findViewById(R.id.img_send_photo);

        final TextView txtTitle = (TextView) findViewById(R.id.txt_first_chat_title);
        final TextView txtDescription = (TextView) findViewById(R.id.txt_first_chat_description);

        final LinearLayout layoutMaskLeft = (LinearLayout) findViewById(R.id.layout_mask_left);
        final LinearLayout layoutMaskRight = (LinearLayout) findViewById(R.id.layout_mask_right);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!firstChatWasAlreadyClosed) {
                    imgSendPhoto.setVisibility(View.INVISIBLE);
                    layoutMaskLeft.setBackgroundColor(getResources().getColor(R.color.transparent_black_background));
                    imgSendHappy.setVisibility(View.VISIBLE);
                    layoutMaskRight.setBackgroundColor(getResources().getColor(R.color.transparent));
                    firstChatWasAlreadyClosed = true;
                    txtTitle.setText(getString(R.string.send_a_happy));
                    txtDescription.setText(getString(R.string.create_and_send));

                } else {

                    layoutFirstChat.setVisibility(View.GONE);
                    editTextPlusMessage.setEnabled(true);

                }
            }
        });
        Utils.setFirstChatWasAlreadyShown(getApplicationContext(), true);

    }

    /**
     * Finds the views and reads the partner list from the intent to choose between a group and a
     * one-to-one chat. It then creates the adapter, stores the chat object, tells the API the chat
     * started, and wires the media buttons and the paging scroll listener. The order matters:
     * xmppId and isSimpleChat must be set before the adapter and the first page request.
     */
    private void setItems() {

        createHappyLayout = (FrameLayout) findViewById(R.id.frame_layout_create_happy);

        txtTitle = (TextView) findViewById(R.id.textview_central_activity_title);

        // Both contacts get a value first, so later reads of partnerContact never meet null when
        // the intent lacks a single partner.
        partnerContact = new Contact();
        myContact = new Contact();
        myContact.setProfilePictureUrl(SharePreferencesFunctions.getProfilePictureUrlFromSharedPreferences(this));
        XmppUser xmppUser = SharePreferencesFunctions.getXmppUserNameToSharePreferences(this);
        myContact.setXmppUserName(xmppUser.getXmppUserName());

        backButton = (ImageView) findViewById(R.id.img_view_back);
        backButton.setOnClickListener(backButtonClick);

        sendButton = (TextViewPlus) findViewById(R.id.button_chat_activity_send);
        sendButton.setBackground(null);
        sendButton.setOnClickListener(sendButtonClick);

        linearLayoutMedia = (LinearLayout) findViewById(R.id.linearlayout_media_menu_chat_activity);
        linearLayoutRecordAudio = (LinearLayout) findViewById(R.id.linearlayout_record_audio);

        editTextPlusMessage = (EditTextPlus) findViewById(R.id.edittext_chat_activity_message);

        // textWasChange limits the "started typing" post to one per run of input.
        textWasChange = false;
        editTextPlusMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An edit that inserts no characters, such as deleting one letter or clearing the
                // field, has count 0. It posts MessageToPartner with 2 and re-arms the flag. The
                // first edit that inserts text afterwards posts MessageToPartner with 1, and
                // further typing posts nothing until the next such edit.
                if (count == 0) {
                    textWasChange = false;
                    Log.d(TAG, "pause send");
                    EventBus.getDefault().post(new MessageToPartner(2, partnerContact.getXmppUserName()));
                } else {
                    if (!textWasChange) {
                        textWasChange = true;
                        EventBus.getDefault().post(new MessageToPartner(1, partnerContact.getXmppUserName()));
                    }

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        contactXmppIdsArray = new ArrayList<>();
        Contact currentContact = new Contact();

        // Without extras no partner is set: xmppId stays null, no page is requested and the chat
        // object gets type 0.
        final Bundle bundle = this.getIntent().getExtras();
        int type = 0;
        if (bundle != null) {
            String contactArrayString = bundle.getString("contactJSONArray");
            chatPartnersJSON = contactArrayString;
            contactXmppIdsArray = JsonParser.simpleContactArrayFromJson(contactArrayString);
            Log.d(TAG, "contactArrayString " + contactArrayString);
            linearLayoutForGroupChatMembers = (LinearLayoutForGroupChatMembers) findViewById(R.id.linear_layout_for_group_chat_members);

            try {
                messageCounter = bundle.getInt("new_messages");
            } catch (final NullPointerException e) {
                messageCounter = 0;
            }
            Log.d(TAG, "message countert:" + messageCounter);
            // Only a list with exactly one entry configures the partner; a longer list only sets
            // the title, which stays empty.
            if (contactXmppIdsArray.size() > 0) {
                if (contactXmppIdsArray.size() == 1) {
                    xmppId = contactXmppIdsArray.get(0).getXmppUserName();
                    title = contactXmppIdsArray.get(0).getContactName();
                    partnerContact = contactXmppIdsArray.get(0);
                    EventBus.getDefault().post(new MessageSeenEvent(1, contactXmppIdsArray.get(0).getXmppUserName()));
                    serverId = contactXmppIdsArray.get(0).getServerId();
                    currentContact = contactXmppIdsArray.get(0);


                    // Works out the first page size and the row to select. A limit of 35 gives
                    // messageLimit 35 and messagePosition 0. A limit of 5 keeps messageLimit 20
                    // and gives messagePosition 15. A limit of exactly 20 changes neither, so
                    // messagePosition stays -1.
                    int myLimit = contactXmppIdsArray.get(0).getMessageLimit();

                    if (myLimit > 20) {
                        messageLimit = myLimit;
                    }

                    if (myLimit < 20) {
                        messagePosition = 20 - myLimit;
                    }

                    if (myLimit > 20) {
                        messagePosition = 0;
                    }


                    Log.d(TAG, "messageLimit--- " + messageLimit + " " + myLimit);
                    /**
                     * Send event if receipt is true..
                     */
                    if (partnerContact.isReceiptsStatus()) {
                        EventBus.getDefault().post(new MessageToPartner(3, partnerContact.getXmppUserName()));
                    }

                    // Adding the partner lets its messages find an avatar in contactsWithPicture.
                    contactsWithPicture.put(xmppId, contactXmppIdsArray.get(0));
                    // A partner id containing "group" switches to group mode. It shows the members
                    // bar, turns off isSimpleChat and asks for the member list, which comes back
                    // as GROUP_CHAT_MEMBERS_RESPONSE.
                    if (xmppId.contains("group")) {
                        partnerContact.setXmppUserName(xmppId);
                        linearLayoutForGroupChatMembers.setVisibility(View.VISIBLE);
                        View v1 = findViewById(R.id.view_group_chat_users);
                        v1.setVisibility(View.VISIBLE);
                        isSimpleChat = false;
                        ApiFunctions.getGroupChatMembers(this, xmppId);
                        // The chat type stored in the ChatObject below; it stays 0 when there is
                        // no single partner.
                        type = 1010;

                    } else {
                        type = 1011;
                    }
                    Log.d(TAG, "get group chat members");

                }
                Utils.setCentralActivityTitle(this, title);
            }
        }


        chatListView = (ListView) findViewById(R.id.listview_chat_activity);

        chatMessageArrayList = new ArrayList<>();
        chatAdapter = new ChatAdapter(this, this, chatMessageArrayList, isSimpleChat);
        // Stacking from the bottom and always-scroll transcript mode keep the newest row at the
        // bottom and scroll to it as rows are appended.
        chatListView.setStackFromBottom(true);
        chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        chatListView.setAdapter(chatAdapter);
        // Announces this chat as the active one; onStop posts the same event with an empty id and
        // onRestart posts it again.
        EventBus.getDefault().post(new MessageEvent(1, xmppId));
        // Built from currentContact, which is an empty Contact when the intent has no single
        // partner.
        ChatObject chatObject = new ChatObject(type,
                xmppId, currentContact.getContactName(), currentContact.getProfilePictureUrl(), currentContact.getServerId(), currentContact.getIsOwner(), 0, currentContact.getMuteExpiration(), currentContact.getAllowInvitation());
        // On SQLException the failure is only logged, and close is not reached.
        try {
            manager.open();
            manager.updateChatObject(chatObject);
            manager.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "chatStartEndEventToApi serverId:" + serverId);
        // Chat start event; onStop sends the matching end and onRestart sends start again.
        ApiFunctionsForMessages.chatStartEndEventToApi(this, true, serverId);


        imageViewHappy = (ImageView) findViewById(R.id.imageview_chat_activity_happy);
        imageViewHappy.setOnClickListener(imageViewHappyClick);

        //Relative layouts...
        relativeLayoutMessageInput = (RelativeLayout) findViewById(R.id.relative_layout_chat_activity_message_input);
        linearLayoutMedia = (LinearLayout) findViewById(R.id.linearlayout_media_menu_chat_activity);
        relativeLayoutAddMedia = (RelativeLayout) findViewById(R.id.relative_layout_chat_activity_open_media_layout);
        relativeLayoutCancelMedia = (RelativeLayout) findViewById(R.id.relative_layout_chat_activity_cancel);
        relativeLayoutImage = (RelativeLayout) findViewById(R.id.relative_layout_chat_activity_image);
        relativeLayoutVideo = (RelativeLayout) findViewById(R.id.relative_layout_chat_activity_video);
        relativeLayoutAudio = (RelativeLayout) findViewById(R.id.relative_layout_chat_activity_audio);
        relativeLayoutLocation = (RelativeLayout) findViewById(R.id.relative_layout_chat_activity_location);

        // The media panel swaps with the message input; each option below opens its own flow.
        relativeLayoutAddMedia.setOnClickListener(relativeLayoutAddMediaClick);
        relativeLayoutCancelMedia.setOnClickListener(relativeLayoutCancelMediaClick);
        relativeLayoutImage.setOnClickListener(relativeLayoutImageClick);
        relativeLayoutVideo.setOnClickListener(relativeLayoutVideoClick);
        relativeLayoutAudio.setOnClickListener(relativeLayoutAudioClick);
        relativeLayoutLocation.setOnClickListener(relativeLayoutLocationClick);


        /*Scrolling configuration*/
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Utils.Log("SCROLL", "State:" + scrollState);
                scrollViewState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                Utils.Log("SCROLL", "onScroll");
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // Asks for an older page when the top row is visible, no reload after a send is
                // pending, and the last page was not empty. hasMoreItemsToLoad is cleared at once,
                // so the many onScroll calls made while the request is in flight do not send it
                // again.
                if (firstVisibleItem == 0 &&
                        !loadingAfterSendMessages && hasMoreItemsToLoad) {
                    Utils.Log("CHATARRAYLIOSTOFFSET", offset + " " + chatMessageArrayList.size() + "  " + totalItemCount);
                    // The offset is the number of messages already held: the locally inserted
                    // notice rows of type 7 and the typing row of type 9 are not counted.
                    offset = 0;
                    for (ChatMessage chatMessage : chatMessageArrayList) {
                        if (chatMessage.getMessageType() < 7) {
                            offset++;
                        }
                    }
                    // Example: 20 rows are shown and 18 older ones arrive, so after the prepend
                    // the selection is 38 - 20 = 18, the row that was on top before.
                    listViewSelectionPosition = totalItemCount;
                    Log.d(TAG, "offset " + offset);
                    loadingMore = true;
                    hasMoreItemsToLoad = false;
                    // With no xmppId no request is made, and since hasMoreItemsToLoad is already
                    // false, paging stays off.
                    if (xmppId != null) {
                        Utils.Log("CALL", "CHAT");
                        ApiFunctionsForMessages.getMessageListByChat(ChatActivity.this, xmppId, messageLimit, offset);
                        // Only the first request can use the larger limit from the partner
                        // contact.
                        messageLimit = 20;
                    }
                }
            }
        });
        // setOnScrollListener calls onScroll at once, on the empty list: that call asks for the first page.


    }


    /**
     * An empty field shows a toast. Otherwise a text message is sent, and paging is re-enabled
     * from offset 0, because the reload that follows the send replaces the whole list.
     */
    private View.OnClickListener sendButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.Log("USER_STATUS", "ME");
            if (editTextPlusMessage.getText().length() != 0) {
                ChatMessage chatMessage = new ChatMessage(myContact.getXmppUserName(), editTextPlusMessage.getText().toString());
                chatMessage.setMessageType(AppConfig.MESSAGE_TYPE_TEXT);
                sendMessage(chatMessage);
                // Clearing the field fires onTextChanged with count 0, which posts the
                // writing-pause message to the partner.
                editTextPlusMessage.setText(null);

                offset = 0;
                hasMoreItemsToLoad = true;
            } else {
                Toast.makeText(ChatActivity.this, "Message is empty.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Sends the message to the chat partner and adds it to the chat list.
     */
    public void sendMessage(ChatMessage chatMessage) {

        // getTimeInMillis gives epoch milliseconds whatever the zone; the same value becomes the
        // sent time and the tail of the message id.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long currentTimestamp = calendar.getTimeInMillis();
        long ts = currentTimestamp;

        chatMessage.setId(myContact.getXmppUserName() + ts);
        // Sent time will be utc... in ms
        chatMessage.setSentTime("" + ts);

        // The JSON string is built here, so the profile URL and status set below do not change the
        // body that is sent.
        String messageJSONBody = JsonParser.setMessageToJSON(chatMessage);

        Message message = new Message();
        message.setBody(messageJSONBody);
        message.setTo(partnerContact.getXmppUserName());

        Log.d(TAG, "chat message " + chatMessage.toString() + " sender profile image "
                + myContact.getProfilePictureUrl());
        String url = chatMessage.getMessageImageURL();
        chatMessage.setMessageImageURL(url);
        chatMessage.setSenderProfileUrl(myContact.getProfilePictureUrl());
        chatMessage.setMessageStatus(new MessageStatus(false, false));
        // Keeps the last sent message in a global that other code can read.
        Variables.chatMessage = chatMessage;
        // This activity also gets this post in onEvent(ChatMessage), but the sender is the local
        // user, who is neither the partner nor in groupChatMembers, so no second row is added.
        EventBus.getDefault().post(chatMessage);
        // Marks the next history response as a full reload rather than a prepend. Paging is also
        // paused until that response arrives; it is asked for when the push call below is answered.
        loadingAfterSendMessages = true;
        loadingMore = false;

        // Walking back from the end, the first notice row found is removed before the new message
        // is appended.
        for (int i = chatMessageArrayList.size() - 1; i > 0; i--) {
            if (chatMessageArrayList.get(i).getMessageType() == AppConfig.MESSAGE_TYPE_NOTIFICATION_MESSAGE) {
                chatMessageArrayList.remove(i);
                break;
            }
        }
        chatMessageArrayList.add(chatMessage);
        chatAdapter.setItems(chatMessageArrayList);
        // The XMPP packet is posted only after the local row is in the list.
        EventBus.getDefault().post(message);
        /**
         * send push notification
         */
        ApiFunctionsForMessages.sendMessageForPushToApi(getApplicationContext(), partnerContact.getXmppUserName(),
                chatMessage.getMessage(), chatMessage);

        // Closes the dialog opened by media sends, such as a location or an uploaded image.
        waitingDialog.stopLoadingDialog();

    }


    /**
     * Opens the templates with the chat partner as the recipient. The flag makes the send screen
     * return to this chat afterwards.
     */
    private void sendHappy() {
        // The flag is cleared again in onBackPressed.
        SharePreferencesFunctions.setIfHappyWasSentFromChat(ChatActivity.this, true);
        Intent intent = new Intent(ChatActivity.this, MyHappyCategoriesActivity.class);
        intent.putExtra("contactJSONArray", chatPartnersJSON);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser started in onEvent(ImageChooserEvent) hands the picture on to onImageChosen.
        if (resultCode == RESULT_OK && imageChooserManager != null) {
            imageChooserManager.submit(requestCode, data);
        }
    }

    private View.OnClickListener imageViewHappyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendHappy();
        }
    };

    /**
     * Receives every ChatMessage on the bus and filters out those for other chats. On the UI
     * thread it then does one of three things: it turns a notification type into a notice row,
     * adds or removes the typing row, or appends an ordinary message below type 6.
     */
    public void onEvent(final ChatMessage chatMessage) {
        Utils.Log("MESSAGELOADED", "CHATMESSS");

        Utils.Log("REMOVE_TEST", "2 -> "+chatMessage.getRemovedUserXmppName()+"!");
        Utils.Log(TAG, "onEvent chat message sender id  isSimpleChat:" + isSimpleChat + " groupId " + chatMessage.getGroupXmppName() + " sender Id: " + chatMessage.getSenderId());
        Log.d(TAG, "Send -> chatMessage type " + chatMessage.getMessageType() + " data: " + chatMessage.toString());
        // Group messages (with a group name) pass only in a group chat, and plain messages only in
        // a one-to-one chat.
        if ((chatMessage.getGroupXmppName() != null && !isSimpleChat) || (chatMessage.getGroupXmppName() == null && isSimpleChat)) {
            if (chatMessage != null) {
                boolean contains = false;
                Utils.Log("MULTIPLE_NOTIFICATION_SENT", "Type: " + chatMessage.getMessageType());
                Utils.Log("MULTIPLE_NOTIFICATION_SENT", "SenderId: " + chatMessage.getSenderId() + " " + chatMessage.getGroupXmppName());
                Utils.Log("MULTIPLE_NOTIFICATION_SENT", "PartnerId: " + partnerContact.getXmppUserName());
                String groupChatId = chatMessage.getSenderId();
                // In a group, a known member who sent no image URL gets the member's URL filled
                // in.
                if (groupChatMembers.get(chatMessage.getSenderId()) != null) {
                    contains = true;
                    if (chatMessage.getMessageImageURL() == null) {
                        chatMessage.setMessageImageURL(groupChatMembers.get(groupChatId).getUrl());
                    }
                }
                Utils.Log("MULTIPLE_NOTIFICATION_SENT", "Contains: " + contains);
                // One-to-one messages match the partner. In a group the partner name is the group
                // id, so only the member check lets a message through.
                if (chatMessage.getSenderId().equals(partnerContact.getXmppUserName()) || (contains)) {

                    // The list and the adapter are changed only on the UI thread, whatever thread
                    // posted the event.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.Log("MESSAGE_TYPE", "TYPE: " + chatMessage.getMessageType() + "   action:" + chatMessage.getActionType());
                            Utils.Log("REMOVE_TEST", "MessageType: " + chatMessage.getMessageType() + " action: " + chatMessage.getActionType());
                            switch (chatMessage.getMessageType()) {

                                // The text set in this first block is replaced below when the
                                // action is JOIN or LEFT. Those two actions are the only ones that
                                // add a row here.
                                case AppConfig.MESSAGE_TYPE_NOTIFICATION_USER_ACTION:
                                    Utils.Log("MESSAGE_TYPE", "User action -> MESSAGE_TYPE_NOTIFICATION_USER_ACTION");
                                    String action = "";
                                    Contact c = groupChatMembers.get(chatMessage.getJoinedUserXmppName());
                                    if (c != null) {
                                        if (chatMessage.getActionType() == AppConfig.CHAT_MESSAGE_USER_ACTION_JOIN) {
                                            action = getString(R.string.is_online);
                                        } else {
                                            action = getString(R.string.is_offline);
                                        }
                                        if (c.getContactName() != null && c.getContactName().length() > 0) {
                                            chatMessage.setMessage(c.getContactName() + " " + action);
                                        } else if (c.getFirstName().length() > 0 && c.getLastName().length() > 0) {
                                            chatMessage.setMessage(c.getFirstName() + " " + c.getLastName() + " " + action);
                                        } else {
                                            chatMessage.setMessage(getString(R.string.unknow) + " " + action);
                                        }

                                    } else {
                                        chatMessage.setMessage(getString(R.string.unknow) + " " + action);
                                    }

                                    // Name used in the notice: the contact name, or the phone
                                    // number when the name is blank, or the "unknow" string when
                                    // neither is there or the member is not known.
                                    String contactName = "";
                                    if (c != null) {
                                        if (c.getContactName() != null) {
                                            if (c.getContactName().trim().length() == 0) {
                                                if (c.getPhoneNumber() != null && c.getPhoneNumber().trim().length() > 0) {
                                                    contactName = c.getPhoneNumber();
                                                } else {
                                                    contactName = getString(R.string.unknow);
                                                }
                                            } else {
                                                contactName = c.getContactName();
                                            }
                                        } else {
                                            contactName = getString(R.string.unknow);
                                        }
                                    } else {
                                        contactName = getString(R.string.unknow);
                                    }

                                    if (chatMessage.getActionType() == AppConfig.CHAT_MESSAGE_USER_ACTION_JOIN) {
                                        chatMessage.setMessage(contactName + " " +
                                                getString(R.string.member_is_online).toUpperCase());
                                        chatMessage.setMessageType(AppConfig.MESSAGE_TYPE_NOTIFICATION_MESSAGE);
                                        chatMessageArrayList.add(chatMessage);
                                        chatAdapter.notifyDataSetChanged();
                                    } else if (chatMessage.getActionType() == AppConfig.CHAT_MESSAGE_USER_ACTION_LEFT) {
                                        chatMessage.setMessage(contactName + "  " +
                                                getString(R.string.member_is_offline).toUpperCase());
                                        chatMessage.setMessageType(AppConfig.MESSAGE_TYPE_NOTIFICATION_MESSAGE);
                                        chatMessageArrayList.add(chatMessage);
                                        chatAdapter.notifyDataSetChanged();
                                    }
                                    break;


                                // Walks back from the newest row and acts only when the list
                                // already holds a row from the same sender. If the gate allows it,
                                // a typing row with the sender's avatar is added, a seen event is
                                // posted, and the writer moves to the front of the members bar.
                                // The gate then closes, so repeated typing events add no further
                                // rows.
                                case AppConfig.MESSAGE_TYPE_NOTIFICATION_USER_WRITING:
                                    Utils.Log("MESSAGE_TYPE", "User action -> MESSAGE_TYPE_NOTIFICATION_USER_WRITING");

                                    for (int j = chatMessageArrayList.size() - 1; j >= 0; j--) {
                                        if (chatMessage.getMessageType() == AppConfig.MESSAGE_TYPE_NOTIFICATION_USER_WRITING) {
                                            if (chatMessage.getSenderId().equals(chatMessageArrayList.get(j).getSenderId())) {
                                                if (addTo) {
                                                    chatMessage.setSenderProfileUrl("");
                                                    if (contactsWithPicture.get(chatMessage.getSenderId()) != null) {
                                                        chatMessage.setSenderProfileUrl(contactsWithPicture.
                                                                get(chatMessage.getSenderId()).getProfilePictureUrl());
                                                    }
                                                    Log.d(TAG, "MESSAGE_TYPE_NOTIFICATION_USER_WRITING " + chatMessage.getSenderId() +
                                                            " " + chatMessage.getMessageImageURL());
                                                    chatMessageArrayList.add(chatMessage);
                                                    chatAdapter.notifyDataSetChanged();
                                                    EventBus.getDefault().post(new MessageSeenEvent(1, partnerContact.getXmppUserName()));

                                                    // move the writing member to the front of the members bar
                                                    Contact currentUserWhoIsWriting = contactsWithPicture.get(chatMessage.getSenderId());
                                                    // The members bar is reordered only once the member
                                                    // list has been loaded.
                                                    if (groupChatArrayListContact != null) {
                                                        try {
                                                            int currentUserWritingPosition = groupChatArrayListContact.indexOf(currentUserWhoIsWriting);
                                                            groupChatArrayListContact.remove(currentUserWritingPosition);
                                                            groupChatArrayListContact.add(0, currentUserWhoIsWriting);
                                                            Utils.Log("CCCORDERED", groupChatArrayListContact.toString());
                                                            linearLayoutForGroupChatMembers.orderContacts(groupChatArrayListContact, true);

                                                        } catch (NullPointerException e) {

                                                        }

                                                    }


                                                }
                                                addTo = false;
                                                break;
                                            }
                                        }
                                    }
                                    break;

                                // Tells listeners to stop the typing timer. It then removes the
                                // newest row from this sender whose type is above 7, which is the
                                // typing row, and reopens the gate for the next typing event.
                                case AppConfig.MESSAGE_TYPE_NOTIFICATION_USER_WRITING_PAUSE:
                                    Utils.Log("MESSAGE_TYPE", "User action -> MESSAGE_TYPE_NOTIFICATION_USER_WRITING_PAUSE");
                                    EventBus.getDefault().post("stopTimer");
                                    for (int j = chatMessageArrayList.size() - 1; j >= 0; j--) {
                                        if (chatMessage.getMessageType() == AppConfig.MESSAGE_TYPE_NOTIFICATION_USER_WRITING_PAUSE) {
                                            if (chatMessage.getSenderId().equals(chatMessageArrayList.get(j).getSenderId()) &&
                                                    chatMessageArrayList.get(j).getMessageType() > 7) {
                                                addTo = true;
                                                chatAdapter.stopTimer();
                                                chatMessageArrayList.remove(j);
                                                break;
                                            }
                                        }
                                    }
                                    linearLayoutForGroupChatMembers.setCurrentContactToWritingMode(false);
                                    chatAdapter.notifyDataSetChanged();
                                    break;

                                // Builds a notice from the sender name carried in the message,
                                // falling back to the "unknow" string when it is blank.
                                case 1001:
                                    if (chatMessage.getSenderName() != null && chatMessage.getSenderName().trim().toString().length() != 0) {
                                        contactName = chatMessage.getSenderName();
                                    } else {
                                        contactName = getString(R.string.unknow);
                                    }
                                    chatMessage.setMessage(contactName + "  "+getResources().getString(R.string.joined_the_group).toUpperCase());
                                    chatMessage.setMessageType(AppConfig.MESSAGE_TYPE_NOTIFICATION_MESSAGE);
                                    chatMessageArrayList.add(chatMessage);
                                    chatAdapter.notifyDataSetChanged();
                                    break;

                                // The leaving user's name comes from the saved contacts, matched
                                // on the sender id; a missing or blank name becomes the "unknow"
                                // string.
                                case AppConfig.MESSAGE_TYPE_NOTIFICATION_USER_LEFT:
                                    ArrayList<Contact> contacts = SharePreferencesFunctions.getMyHappyContactsFromSharedPreferences(ChatActivity.this);
                                    contactName = "";
                                    for (Contact contact : contacts) {
                                        if (contact.getXmppUserName().equals(chatMessage.getSenderId())) {
                                            contactName = contact.getContactName();
                                            break;
                                        }
                                    }
                                    if (contactName == null || contactName.trim().length() == 0) {
                                        contactName = getString(R.string.unknow);
                                    }
                                    chatMessage.setMessage(contactName + "  "+
                                            getResources().getString(R.string.left_the_group).toUpperCase());
                                    chatMessage.setMessageType(AppConfig.MESSAGE_TYPE_NOTIFICATION_MESSAGE);
                                    chatMessageArrayList.add(chatMessage);
                                    chatAdapter.notifyDataSetChanged();

                                    break;

                                // The removed user is matched on the removed-user field of the
                                // message and taken out of the members bar. When no saved contact
                                // matches, the notice text starts with an empty name.
                                case AppConfig.MESSAGE_TYPE_NOTIFICATION_USER_REMOVED: {
                                    Utils.Log("REMOVE_TEST", "REMOVE in ChatActivity");
                                    ArrayList<Contact> appContacts = SharePreferencesFunctions.getMyHappyContactsFromSharedPreferences(ChatActivity.this);
                                    contactName = "";
                                    Contact removedContact = null;
                                    Utils.Log("REMOVE_TEST_LIST", chatMessage.getRemovedUserXmppName()+"  joined");
                                    for (Contact contact : appContacts) {
                                        Utils.Log("REMOVE_TEST_LIST", contact.getXmppUserName()+" -> "+contact.getContactName());
                                        if (contact.getXmppUserName().equals(chatMessage.getRemovedUserXmppName())) {
                                            contactName = contact.getContactName();
                                            Utils.Log("REMOVE_TEST_LIST", "STOP -> "+contactName);
                                            appContacts.remove(contact);
                                            removedContact = contact;
                                            break;
                                        }
                                    }

                                    chatMessage.setMessage(contactName + "  "+
                                            getResources().getString(R.string.removed_from_group).toUpperCase());
                                    chatMessage.setMessageType(AppConfig.MESSAGE_TYPE_NOTIFICATION_MESSAGE);

                                    if(removedContact!=null) {
                                        linearLayoutForGroupChatMembers.removeContactView(removedContact);
                                    }


                                    chatMessageArrayList.add(chatMessage);

                                    chatAdapter.notifyDataSetChanged();
                                }

                                break;
                                // The joined user's id is read from the same removed-user field; a
                                // matching saved contact is added to the members bar.
                                case AppConfig.MESSAGE_TYPE_NOTIFICATION_USER_JOINED: {
                                    Utils.Log("REMOVE_TEST", "REMOVE in ChatActivity");
                                    ArrayList<Contact> appContactsList = SharePreferencesFunctions.getMyHappyContactsFromSharedPreferences(ChatActivity.this);
                                    contactName = "";
                                    Contact joinedContact = null;
                                    Utils.Log("REMOVE_TEST_LIST", chatMessage.getRemovedUserXmppName()+"  joined");
                                    for (Contact contact : appContactsList) {
                                        Utils.Log("REMOVE_TEST_LIST", contact.getXmppUserName()+" -> "+contact.getContactName());
                                        if (contact.getXmppUserName().equals(chatMessage.getRemovedUserXmppName())) {
                                            contactName = contact.getContactName();
                                            Utils.Log("REMOVE_TEST_LIST", "STOP -> "+contactName);
                                            appContactsList.add(contact);
                                            joinedContact = contact;
                                            break;
                                        }
                                    }

                                    chatMessage.setMessage(contactName + "  "+
                                            getResources().getString(R.string.joined_the_group).toUpperCase());
                                    chatMessage.setMessageType(AppConfig.MESSAGE_TYPE_NOTIFICATION_MESSAGE);

                                    if(joinedContact!=null) {
                                        linearLayoutForGroupChatMembers.joinedContactView(joinedContact);
                                    }


                                    chatMessageArrayList.add(chatMessage);

                                    chatAdapter.notifyDataSetChanged();
                                }

                                break;


                            }

                            // Ordinary messages below type 6 get the sender's avatar, or an empty
                            // URL when the sender is unknown, and are appended. A seen event is
                            // posted, plus a receipt event when the partner has receipts on. The
                            // typing gate opens again.
                            if (chatMessage.getMessageType() < 6) {
                                Log.d(TAG, "message type is under 7 action: " + chatMessage.getMessage());
                                chatMessage.setSenderProfileUrl("");
                                if (contactsWithPicture.get(chatMessage.getSenderId()) != null) {
                                    chatMessage.setSenderProfileUrl(contactsWithPicture.
                                            get(chatMessage.getSenderId()).getProfilePictureUrl());
                                }
                                chatMessageArrayList.add(chatMessage);
                                chatAdapter.notifyDataSetChanged();
                                EventBus.getDefault().post(new MessageSeenEvent(1, partnerContact.getXmppUserName()));

                                /**
                                 * receipt is true...send event
                                 */
                                if (partnerContact.isReceiptsStatus()) {
                                    EventBus.getDefault().post(new MessageToPartner(3, partnerContact.getXmppUserName()));
                                }
                                addTo = true;
                            }

                            Utils.Log("CHATARRAYLIOSTOFFSET", chatMessageArrayList.size() + " SIZE");
                        }
                    });
                }
            }
        }
    }


    /**
     * this method will set GlobalLayoutListener to rootview of activity
     */
    public void setListnerToRootView() {
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The gap between the window root and the content view is taken as the keyboard
                // height. Example: a 1920 px root and a 1100 px content view give 820, which is at
                // least 300, so the send button shows and the happy icon hides.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff >= 300) {
                    sendButton.setVisibility(View.VISIBLE);
                    imageViewHappy.setVisibility(View.GONE);
                    Log.d(TAG, "soft visible " + heightDiff);
                } else {
                    sendButton.setVisibility(View.GONE);
                    imageViewHappy.setVisibility(View.VISIBLE);
                    Log.d(TAG, "soft invisible " + heightDiff);
                }
            }
        });
    }

    /**
     * this method will hide keyboard when it is visible at the moment
     */
    private void hideKeyboard() {
        // With no focused view, getCurrentFocus returns null; the resulting NullPointerException
        // is caught and the keyboard is left as it is.
        try {
            View view = ChatActivity.this.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * click listener for relativeLayoutAddMedia
     */
    private View.OnClickListener relativeLayoutAddMediaClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden first so the media menu is not covered when it replaces the
            // input row.
            hideKeyboard();
            linearLayoutMedia.setVisibility(View.VISIBLE);
            relativeLayoutMessageInput.setVisibility(View.GONE);
        }
    };
    /**
     * True after the first edit that inserts text, until an edit inserts nothing; it is read only
     * by the message TextWatcher.
     */
    private boolean textWasChange;

    /**
     * click listener for relativeLayoutCancelMedia
     *
     */
    private View.OnClickListener relativeLayoutCancelMediaClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Restores the input row. The ChatMessageSendEvent handlers also run this listener
            // through callOnClick to close the media panel after a send.
            relativeLayoutMessageInput.setVisibility(View.VISIBLE);
            linearLayoutMedia.setVisibility(View.GONE);
        }
    };

    /**
     * click listener for relativeLayoutImage
     *
     */
    private View.OnClickListener relativeLayoutImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog's choice comes back as an ImageChooserEvent, handled in
            // onEvent(ImageChooserEvent).
            chooseMediaDialog = new ChooseMediaDialog(ChatActivity.this);
            chooseMediaDialog.showChooserDialog();

        }
    };

    /**
     * click listener for relativeLayoutVideo
     *
     */
    private View.OnClickListener relativeLayoutVideoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ChatActivity.this, AddVideoActivity.class);
            startActivity(intent);
        }
    };

    /**
     * click listener for relativeLayoutAudio
     *
     */
    private View.OnClickListener relativeLayoutAudioClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Each opening of the recorder panel builds a new recorder, timer and button listeners
            // in sendAudioFile.
            linearLayoutRecordAudio.setVisibility(View.VISIBLE);
            linearLayoutMedia.setVisibility(View.GONE);
            relativeLayoutMessageInput.setVisibility(View.GONE);
            sendAudioFile();

        }
    };

    /**
     * click listener for relativeLayoutLocation
     *
     */
    private View.OnClickListener relativeLayoutLocationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(">>>>>>", "location");


            // A non-null manager means a search started by an earlier tap is still running,
            // because getLocation and onLocationChanged clear it otherwise. A second tap only
            // shows a toast.
            if (locationManager != null) {

                Log.i(">>>>>>", "location1");
                Toast.makeText(ChatActivity.this, "Searching current location, please wait.", Toast.LENGTH_LONG).show();

            } else {
                Log.i(">>>>>>", "location2");
                // getLocation returns null in every path shown, so this call goes on to
                // requestLocationUpdates whenever a provider is enabled.
                shareCurrentLocation(getLocation());
            }

        }
    };


    @Override
    public void onImageChosen(final ChosenImage image) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the thumbnail file is uploaded; the loading dialog stays up until a
                // ChatMessageSendEvent or an API error handler closes it.
                if (image != null) {
                    UploadImage uploadImage = new UploadImage(ChatActivity.this,
                            image.getFileThumbnail(), "/picture");
                    waitingDialog.showLoadingDialog();
                    uploadImage.saveImage();
                }
            }
        });

    }

    @Override
    public void onError(String reason) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here means no bus event reaches this activity after it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Stops a location search that is still running, so onLocationChanged cannot fire on a
        // destroyed activity.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
        // A running recording is cancelled and its countdown stopped along with the screen.
        if (audioRecorder != null && audioRecorder.isRecording()) {
            audioRecorder.cancelRecording();
        }
        if (audioCountDownTimer != null) {
            audioCountDownTimer.cancel();
        }
    }

    /**
     * @param response this will handle response for get messages by chat request
     */
    private void getMessageListByChatResponse(String response) {

        Utils.Log("CHATARRAYLIOSTOFFSET", response);

        ArrayList<ChatMessage> messagesLoaded = new ArrayList<>();


        // An empty response is ignored and leaves loadingMore unchanged.
        if (response.length() != 0) {
            try {
                JSONObject obj = new JSONObject(response);
                int status = obj.optInt("status");
                Utils.Log(TAG, "getMessageListByChatResponse status " + status + " " + response);
                JSONArray data = null;
                if (status == 200) {
                    data = obj.getJSONArray("data");
                    Log.d(TAG, "data length " + data.length());
                    Log.d(TAG, "messageCounter= " + messageCounter);
                    // The data array is read from its last index to its first, so JSON index i
                    // lands at position length-1-i in messagesLoaded, counting the notice row if
                    // one comes before it.
                    for (int i = data.length() - 1; i >= 0; i--) {
                        // The unread notice goes in just before JSON index messageCounter-1.
                        // Example: 20 rows and a counter of 3 put the notice above indices 2, 1
                        // and 0, the last three rows added. When the counter is larger than the
                        // page, no notice is added and the counter is kept.
                        if (messageCounter != 0) {
                            if (i == messageCounter - 1) {
                                ChatMessage message = new ChatMessage();
                                if (messageCounter == 1) {
                                    message.setMessage(messageCounter + " " +
                                            getResources().getString(R.string.unread_message));
                                } else {
                                    message.setMessage(messageCounter + " " +
                                            getResources().getString(R.string.unread_messages));
                                }
                                message.setMessageType(AppConfig.MESSAGE_TYPE_NOTIFICATION_MESSAGE);

                                messageCounter = 0;
                                messagesLoaded.add(message);
                                Utils.Log("MESSAGELOADED", "ADD nW MESSAGE LOADED 1 " + message.getMessage());

                            }
                        }
                        try {
                            JSONObject jsonObject = data.getJSONObject(i);
                            try {
                                // A missing new_messages_for_partner key counts as 0 for this row.
                                partnerUnreadedMessages = jsonObject.getInt("new_messages_for_partner");
                            } catch (final JSONException e) {
                                Log.d(TAG, "exception " + e.getMessage());
                                partnerUnreadedMessages = 0;
                            }
                            ChatMessage chatMessage = JsonParser.getMessageFromJSON(jsonObject.toString());
                            if (chatMessage.getSenderId().equals(partnerContact.getXmppUserName())) {
                                chatMessage.setSenderProfileUrl(partnerContact.getProfilePictureUrl());
                            }
                            if (chatMessage.getSenderId().equals(myContact.getXmppUserName())) {
                                chatMessage.setSenderProfileUrl(myContact.getProfilePictureUrl());
                            }

                            // Status follows the JSON index. With a value of 2, indices 0 and 1
                            // get (true, false) and every other row gets (true, true).
                            if (partnerUnreadedMessages > i) {
                                chatMessage.setMessageStatus(new MessageStatus(true, false));
                            } else {
                                chatMessage.setMessageStatus(new MessageStatus(true, true));
                            }

                            Log.d(TAG, "data url " + chatMessage.getSenderProfileUrl() + " " + chatMessage.getSentTime());
                            Utils.Log("MESSAGELOADED", "ADD nW MESSAGE LOADED 2 " + chatMessage.getMessage());
                            messagesLoaded.add(chatMessage);
                        } catch (Exception e) {
                            Log.d(TAG, "exception " + e.getMessage());
                        }

                    }
                    Log.d(TAG, "data length -- " + messagesLoaded.size() + " array size " + chatMessageArrayList.size() +
                            " messagePosition: " + messagePosition);
                    Utils.Log("MESSAGELOADED", messagesLoaded.size() + "   HERE ----- HERE");
                    Utils.Log("MESSAGELOADED", chatMessageArrayList.size() + "CHAT   HERE ----- HERE");
                    // Only a scroll-triggered page (loadingMore set, no send in between) is
                    // prepended; the first page is one. Any other response replaces the whole
                    // list: the reload after a send.
                    if (loadingMore && !loadingAfterSendMessages) {
                        loadingMore = false;

                        // An empty page turns paging off until a send turns it back on.
                        if (messagesLoaded.size() == 0) {
                            hasMoreItemsToLoad = false;
                        } else {
                            hasMoreItemsToLoad = true;
                            // Older messages go in front of those already shown.
                            chatMessageArrayList.addAll(0, messagesLoaded);
                            Utils.Log("MESSAGELOADED", messagesLoaded.size() + "   HERE **** HERE");

                            Utils.Log("CHATARRAYLIOSTOFFSET", " 1 Messgaes Called " + messagesLoaded.size());
                            chatAdapter.setMessages(chatMessageArrayList, false);


                            messagesLoaded.clear();

                            // messagePosition is used once, for the first page, and is then
                            // cleared.
                            if (messagePosition > -1) {
                                Log.d(TAG, " loading " + messagePosition);
                                chatListView.setSelection(messagePosition);
                                messagePosition = -1;
                            } else {
                                // keep the previously visible row in view after prepending older messages
                                chatListView.setSelection(chatMessageArrayList.size() - listViewSelectionPosition);
                            }

                        }
                    } else {
                        // The reload after a send drops every row, live notices and typing rows
                        // included, and shows only the rows from the response.
                        loadingAfterSendMessages = false;
                        loadingMore = false;

                        chatMessageArrayList.clear();

                        // The field now points to a new list, and the adapter is handed that list.
                        chatMessageArrayList = new ArrayList<>(messagesLoaded);

                        Utils.Log("CHATARRAYLIOSTOFFSET", " 2 Messgaes Called " + messagesLoaded.size());
                        chatAdapter.setMessages(chatMessageArrayList, true);


                    }

                } else {
                    // On a non-200 status, loadingMore is cleared but hasMoreItemsToLoad stays
                    // false, so scrolling does not ask again until a send resets it.
                    Utils.apiResponseError(this, obj);
                    loadingMore = false;
                }


            } catch (final JSONException e) {
                e.printStackTrace();
                loadingMore = false;
            }

        }


    }


    /**
     * Builds the member map from the API response. A saved contact is reused when one exists, so
     * its name is kept, while the server id and picture always overwrite. The contact name is
     * rebuilt only when both first and last name are non-empty, and the local user is skipped. A
     * missing key throws JSONException and ends the loop: members already added stay in the map,
     * but the bar is not updated.
     */
    private void getGroupChatMembersResponse(String response) {
        if (response.length() != 0) {
            try {
                JSONObject obj = new JSONObject(response);
                int status = obj.optInt("status");
                Utils.Log(TAG, "getGroupChatMembersResponse status " + status + " " + response);
                JSONArray data = null;
                if (status == 200) {
                    groupChatArrayListContact = new ArrayList<>();
                    data = obj.getJSONArray("data");
                    Log.d(TAG, "data length " + data.length());
                    for (int i = data.length() - 1; i >= 0; i--) {
                        JSONObject jsonObject = data.getJSONObject(i);
                        String xmppUserName = jsonObject.getString("xmpp_username");
                        String picture = jsonObject.getString("picture");
                        String fName = jsonObject.getString("firstname");
                        String lName = jsonObject.getString("lastname");
                        int id = jsonObject.getInt("id");

                        Contact contact = new Contact();
                        Utils.Log("USERMODE", fName + " "+lName+" -> "+
                                XmppManager.getInstance().isUsersAvailabilityStatus(xmppUserName)+"  xmpp: "+xmppUserName);

                        if (contactsWithPicture.get(xmppUserName) != null) {
                            contact = contactsWithPicture.get(xmppUserName);
                        }
                        contact.setServerId(id);
                        contact.setProfilePictureUrl(picture);
                        if (fName.length() > 0) {
                            contact.setFirstName(fName);
                        }
                        if (lName.length() > 0) {
                            contact.setLastName(lName);
                        }
                        if (lName.length() > 0 && fName.length() > 0) {
                            contact.setContactName(fName + " " + lName);
                        }


                        if (!myContact.getXmppUserName().equals(xmppUserName)) {
                            groupChatMembers.put(xmppUserName, contact);
                            Utils.Log("USERMODE3", contact.getContactName()+" -> "+
                                    XmppManager.getInstance().isUsersAvailabilityStatus(xmppUserName));
                            contactsWithPicture.put(xmppUserName, contact);
                        }


                    }
                    // The list follows HashMap iteration order, not the order the server sent.
                    groupChatArrayListContact.addAll(groupChatMembers.values());


                    // Replaces the members bar with the loaded members.
                    linearLayoutForGroupChatMembers.setViews(groupChatArrayListContact);
                    Log.d(TAG, "groupChatMembers size " + groupChatMembers.size());
                }


            } catch (final JSONException e) {
                e.printStackTrace();
                loadingMore = false;
            }

        }
    }


    /**
     * 216 is a history page, 221 is the group member list, 245 is the answer to the push call of a
     * send, and 500 only closes the loading dialog.
     */
    public void onEvent(ApiResponse apiResponse) {
        Log.d(TAG, "ApiResponse ////+++ " + apiResponse.getResponseType() + " " + apiResponse.getResponse());

        if (apiResponse != null) {
            switch (apiResponse.getResponseType()) {

                case AppConfig.GET_CHAT_LIST_RESPONSE:
                    getMessageListByChatResponse(apiResponse.getResponse());

                    break;

                case AppConfig.GROUP_CHAT_MEMBERS_RESPONSE:
                    getGroupChatMembersResponse(apiResponse.getResponse());
                    break;

                case AppConfig.SEND_PUSH_NOTIFICATION_RESPONSE:
                    // The backend holds the sent message now: the reload after a send from this
                    // screen (a send from another screen, such as a happy, is not this one's).
                    if (loadingAfterSendMessages) {
                        // The backend holds the sent message at this point. Asking from offset 0
                        // with loadingAfterSendMessages still set sends the response down the
                        // full-replace branch.
                        ApiFunctionsForMessages.getMessageListByChat(ChatActivity.this, xmppId, messageLimit, 0);
                    }
                    break;

                case AppConfig.API_RESPONSE_ERROR:
                    // Closes a loading dialog left open by a failed upload or send.
                    waitingDialog.stopLoadingDialog();
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        Utils.Log("CHHHHHAT", "onStart");
        super.onStart();

        // The client must be connected before the view action is started; onStop ends the action
        // and then disconnects.
        client2.connect();


        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Chat Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://app.android.myhappy.com/http/host/path")
        );
        AppIndex.AppIndexApi.start(client2, viewAction);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the screen repeats the announcements that onStop undid: chat start,
        // active chat id and seen.
        ApiFunctionsForMessages.chatStartEndEventToApi(this, true, serverId);
        EventBus.getDefault().post(new MessageEvent(1, xmppId));
        EventBus.getDefault().post(new MessageSeenEvent(1, partnerContact.getXmppUserName()));
    }

    /*
    Get photo from library and from camera
     */
    public void onEvent(ImageChooserEvent choosePhotoEvent) {
        switch (choosePhotoEvent.getChooserEvent()) {

            case ImageChooserEvent.CHOOSE_PHOTO_EVENT_TAKE_PHOTO:
                Log.d(TAG, "onEvent " + choosePhotoEvent);

                // A new manager is made for each request, so onActivityResult submits the result
                // to the manager that started it; a failure to start the chooser is only logged.
                imageChooserManager = new ImageChooserManager(this,
                        ChooserType.REQUEST_CAPTURE_PICTURE, getResources().getString(R.string.my_happy));
                imageChooserManager.setImageChooserListener(this);

                try {
                    imageChooserManager.choose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case ImageChooserEvent.CHOOSE_PHOTO_EVENT_CAMERA_ROLL: {
                Log.d(TAG, "onEvent " + choosePhotoEvent);
                imageChooserManager = new ImageChooserManager(this,
                        ChooserType.REQUEST_PICK_PICTURE, getResources().getString(R.string.my_happy));
                imageChooserManager.setImageChooserListener(this);

                try {
                    imageChooserManager.choose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Receives finished uploads and send failures. For each media type it sets the message type
     * and the local user as sender. On the UI thread it then sends the message, closes the media
     * panel through the cancel listener, and hides the loading dialog.
     */
    public void onEvent(ChatMessageSendEvent chatMessageSendEvent) {
        if (chatMessageSendEvent != null) {
            switch (chatMessageSendEvent.getType()) {
                case AppConfig.CHAT_MESSAGE_SEND_IMAGE:
                    final ChatMessage chatMessage = chatMessageSendEvent.getChatMessage();
                    chatMessage.setMessageType(AppConfig.MESSAGE_TYPE_IMAGE);
                    chatMessage.setSenderId(myContact.getXmppUserName());

                    Log.d(TAG, "message image url " + chatMessage.getMessageImageURL() + " " + chatMessage.getMessageType() + " ");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(chatMessage);
                            relativeLayoutCancelMedia.callOnClick();
                            waitingDialog.stopLoadingDialog();
                        }
                    });
                    break;
                case AppConfig.CHAT_MESSAGE_SEND_ERROR:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            relativeLayoutCancelMedia.callOnClick();
                            waitingDialog.stopLoadingDialog();
                        }
                    });

                    break;
                case AppConfig.CHAT_MESSAGE_SEND_AUDIO:
                    final ChatMessage chatMessageAudio = chatMessageSendEvent.getChatMessage();
                    chatMessageAudio.setMessageType(AppConfig.MESSAGE_TYPE_AUDIO);
                    chatMessageAudio.setSenderId(myContact.getXmppUserName());
                    chatMessageAudio.setAudioUrl(chatMessageSendEvent.getChatMessage().getAudioUrl());
                    Log.d(TAG, "message audio url " + chatMessageAudio.getAudioUrl() + " " + chatMessageAudio.getMessageType() + " ");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(chatMessageAudio);
                            relativeLayoutCancelMedia.callOnClick();
                            waitingDialog.stopLoadingDialog();
                        }
                    });
                    break;

                case AppConfig.CHAT_MESSAGE_SEND_VIDEO:

                    final ChatMessage chatMessageVideo = chatMessageSendEvent.getChatMessage();
                    chatMessageVideo.setMessageType(AppConfig.MESSAGE_TYPE_VIDEO);
                    chatMessageVideo.setSenderId(myContact.getXmppUserName());
                    // For video, the URL is copied into the message's audio URL field.
                    chatMessageVideo.setAudioUrl(chatMessageSendEvent.getChatMessage().getVideoUrl());
                    Log.d(TAG, "message audio url " + chatMessageVideo.getVideoUrl() + " " + chatMessageVideo.getMessageType() + " ");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(chatMessageVideo);
                            relativeLayoutCancelMedia.callOnClick();
                            waitingDialog.stopLoadingDialog();
                        }
                    });
                    break;

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.Log("BACL", "OnBA");
        // Clears the from-chat flag that sendHappy sets before opening the templates.
        SharePreferencesFunctions.setIfHappyWasSentFromChat(ChatActivity.this, false);

        finish();
    }

    private void requestLocationUpdates() {
        if (locationManager != null) {
            // getBestProvider with an empty Criteria and enabledOnly true picks among the enabled
            // providers. A zero interval and zero distance ask for updates as soon as possible,
            // delivered to onLocationChanged.
            locationManager.requestLocationUpdates(locationManager.getBestProvider(new Criteria(), true), 0, 0, this);
        }
    }

    /**
     * this method will share current location..
     * if there is no current location, requestLocationUpdates is called
     */
    public void shareCurrentLocation(Location location) {
        Log.d(TAG, "location " + location);

        // A null location asks the enabled providers for one; the first fix comes back through
        // onLocationChanged.
        if (location != null) {
            currentLocation = location;
            Log.d("LOCATION", "share it " + location);
            waitingDialog.showLoadingDialog();
            // Creates a utils.Location object, which is not kept.
            new utils.Location();
            ChatMessage chatMessage = new ChatMessage(myContact.getXmppUserName(),
                    3);
            LatLng locationLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            String cityName = "";
            // The location is sent as "latitude,longitude" text, e.g. "12.5,-3.25", with an empty
            // address.
            chatMessage.setMessageLocation(locationLatLng.latitude + "," + locationLatLng.longitude);
            chatMessage.setMessageAddress(cityName);
            sendMessage(chatMessage);
            // Paging restarts from offset 0, as after a text send.
            offset = 0;
            hasMoreItemsToLoad = true;

        } else {
            requestLocationUpdates();
            Log.d("LOCATION", "location is njull request updates");

        }
    }


    @Override
    public void onLocationChanged(Location location) {
        // One fix is shared; clearing the manager lets the next tap search again.
        locationManager.removeUpdates(this);
        locationManager = null;
        shareCurrentLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // The provider status and on/off callbacks below only log.
        Log.d(TAG, "onStatusChanged =" + status);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(TAG, "onProviderEnabled =" + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(TAG, "onProviderDisabled =" + provider);
    }

    /**
     * Stores the system LocationManager. With neither GPS nor network enabled, it shows
     * LocationDialog and clears the manager, so the next tap starts over. Otherwise the manager is
     * kept for requestLocationUpdates and a toast is shown. No branch assigns a location, so the
     * result is null.
     */
    public Location getLocation() {
        boolean canGetLocation = false;
        Location location = null;
        boolean isGPSEnabled = false;
        boolean isNetworkEnabled = false;
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isGPSEnabled && !isNetworkEnabled) {
                new LocationDialog(this);
                locationManager = null;
            } else {
                if (!canGetLocation) {

                    Toast.makeText(this, "Can't find your location.", Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Ends the view action started in onStart before the client disconnects.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Chat Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://app.android.myhappy.com/http/host/path")
        );
        AppIndex.AppIndexApi.end(client2, viewAction);
        Log.d(TAG, "chatStartEndEventToApi serverId:" + serverId);
        // The end event, the empty active chat id and the seen event with 0 undo what setItems and
        // onRestart announced.
        ApiFunctionsForMessages.chatStartEndEventToApi(this, false, serverId);
        EventBus.getDefault().post(new MessageEvent(1, ""));
        EventBus.getDefault().post(new MessageSeenEvent(0, partnerContact.getXmppUserName()));
        client2.disconnect();


    }


    /**
     * Opened and closed around each write; created in onCreate before setItems uses it.
     */
    private DatabaseManager manager;


    private View.OnClickListener backButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Goes through onBackPressed, so the from-chat flag is cleared as with the system back
            // key.
            onBackPressed();
        }
    };

    /**
     * Sets up the audio recording panel and its controls.
     */
    private void sendAudioFile() {
        final SeekBar audioSeekBar = (SeekBar) linearLayoutRecordAudio.findViewById(R.id.seekBarAudio);
        // The seek bar counts elapsed seconds from 0 to AUDIO_MAX_LENGTH and cannot be dragged.
        audioSeekBar.setMax(AUDIO_MAX_LENGTH);

        audioSeekBar.setClickable(false);
        audioSeekBar.setEnabled(false);
        audioRecorder = new MyAudioRecorder(this);
        final TextViewPlus txtTimeCounter = (TextViewPlus) linearLayoutRecordAudio.findViewById(R.id.text_view_time_counter);
        txtTimeCounter.setText("0:"+AUDIO_MAX_LENGTH);
        // Counts down AUDIO_MAX_LENGTH seconds in steps of one second. 7000 ms left shows "0:07"
        // and 15000 ms shows "0:15". Progress is the elapsed seconds: with 12000 ms left it is 30
        // - 12 = 18.
        final CountDownTimer countDownTimer = new CountDownTimer(AUDIO_MAX_LENGTH * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                String minutesSpent;
                if ((millisUntilFinished / 1000) < 10) {
                    minutesSpent = "0:0" + millisUntilFinished / 1000;
                } else {
                    minutesSpent = "0:" + millisUntilFinished / 1000;
                }
                txtTimeCounter.setText(minutesSpent);
                Log.d("CURRENT TIME", (millisUntilFinished / 1000 + "   amplitude: " +
                        audioRecorder.getMaxAmplituteToShow()));
                audioSeekBar.setProgress(AUDIO_MAX_LENGTH - (int) millisUntilFinished / 1000);

            }

            // Only the label is reset when time runs out; the recording is stopped by the stop,
            // send or cancel buttons.
            public void onFinish() {
                txtTimeCounter.setText("0:00");
            }
        };

        // Kept in a field so onDestroy can cancel it.
        audioCountDownTimer = countDownTimer;
        final ImageView imgStopRecording = (ImageView) linearLayoutRecordAudio.findViewById(R.id.img_view_stop_recording_audio);
        final ImageView imgStartRecording = (ImageView) linearLayoutRecordAudio.findViewById(R.id.img_view_start_recording_audio);

        imgStopRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop acts only while recording and keeps the file name, so the recording can
                // still be sent.
                if (audioRecorder != null) {
                    if (audioRecorder.isRecording()) {
                        imgStartRecording.setVisibility(View.VISIBLE);
                        imgStopRecording.setVisibility(View.GONE);
                        audioRecorder.stopRecording();
                        countDownTimer.cancel();
                        audioSeekBar.setProgress(0);
                    }

                }
            }
        });

        imgStartRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording and the countdown start together.
                audioRecorder.startRecording();

                imgStartRecording.setVisibility(View.GONE);
                imgStopRecording.setVisibility(View.VISIBLE);

                countDownTimer.start();
            }
        });


        final ImageView imgCancelRecording = (ImageView) linearLayoutRecordAudio.findViewById(R.id.img_view_cancel_recording);
        imgCancelRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards any running recording and clears the file name, so send shows
                // the "no recording" toast. The panel then closes back to the input row.
                if (audioRecorder != null) {

                    if (audioRecorder.isRecording()) {
                        imgStartRecording.setVisibility(View.VISIBLE);
                        imgStopRecording.setVisibility(View.GONE);
                        audioRecorder.cancelRecording();
                        countDownTimer.cancel();
                    }
                    audioRecorder.setFileName(null);
                    audioSeekBar.setProgress(0);
                }

                linearLayoutRecordAudio.setVisibility(View.GONE);
                linearLayoutMedia.setVisibility(View.GONE);
                relativeLayoutMessageInput.setVisibility(View.VISIBLE);
            }
        });


        final ImageView imgSendRecording = (ImageView) linearLayoutRecordAudio.findViewById(R.id.img_view_play);
        imgSendRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send needs a recorded file. It stops a running recording first, then starts the
                // upload of that file path. Clearing the file name afterwards means a second tap
                // shows the toast instead of uploading again.
                if (audioRecorder != null) {
                    if (audioRecorder.getFileName() != null) {


                        if (audioRecorder.isRecording()) {
                            audioRecorder.stopRecording();
                            countDownTimer.cancel();
                            imgStartRecording.setVisibility(View.VISIBLE);
                            imgStopRecording.setVisibility(View.GONE);
                            audioSeekBar.setProgress(0);

                        }

                        //uploadMediaFile
                        ChatMessage chatMessage = new ChatMessage(myContact.getXmppUserName(),
                                audioRecorder.getFileName().toString());
                        chatMessage.setMessageType(AppConfig.MESSAGE_TYPE_AUDIO);
                        File file = new File(audioRecorder.getFileName().toString());
                        UploadMediaFile uploadAudioFile = new UploadMediaFile(ChatActivity.this,
                                audioRecorder.getFileName().toString());
                        uploadAudioFile.saveAudio();
                        audioRecorder.setFileName(null);
                        editTextPlusMessage.setText(null);
                        linearLayoutRecordAudio.setVisibility(View.GONE);
                        linearLayoutMedia.setVisibility(View.GONE);
                        relativeLayoutMessageInput.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(ChatActivity.this, getString(R.string.you_donot_have_recorded_audio)
                                , Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }


    /**
     * Event for seen message...
     */
    public void onEvent(MessageToPartner messageToPartner) {
        if (messageToPartner != null) {
            Utils.Log("REMOVE_TEST", "Message tro partner event in Chat Activity");
            // Only type 10 for the current partner is handled; other MessageToPartner types,
            // including those this activity posts, are ignored here.
            if (messageToPartner.getType() == 10) {
                if (messageToPartner.getXmppId().equals(partnerContact.getXmppUserName())) {
                    // Walks back from the newest row and marks rows read until it reaches one
                    // already fully read. Older rows are assumed to be read already. A row with a
                    // null status is given one first and marked read like any other.
                    for (int i = chatMessageArrayList.size() - 1; i >= 0; i--) {
                        if (chatMessageArrayList.get(i).getMessageStatus() == null) {
                            chatMessageArrayList.get(i).setMessageStatus(new MessageStatus(false, false));
                        }
                        if ((chatMessageArrayList.get(i).getMessageStatus().isSecondIndicator() &&
                                chatMessageArrayList.get(i).getMessageStatus().isFirstIndicator())) {
                            break;
                        } else {
                            chatMessageArrayList.get(i).getMessageStatus().setFirstIndicator(true);
                            chatMessageArrayList.get(i).getMessageStatus().setSecondIndicator(true);
                        }
                    }
                    // The rows are changed on the posting thread, and the adapter is refreshed on
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "MessageToPartner event seen");

                            Log.d(TAG, "extensions2222 -- ");
                            chatAdapter.setItems(chatMessageArrayList);

                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen releases the adapter's media player and posts "stopTimer" for any
        // listener running a timer.
        chatAdapter.realeseMediaPlayer();
        EventBus.getDefault().post("stopTimer");
    }


    /**
     * Orders messages by sent time, newest first. Comparing 1000 with 2000 returns 1, so the
     * message sent at 1000 goes after the one sent at 2000. sentTime must be a numeric string, or
     * Long.parseLong throws.
     */
    class ContactsComparatorBySentMessages implements Comparator<ChatMessage> {
        @Override
        public int compare(ChatMessage contact1, ChatMessage contact2) {

            return Long.parseLong(contact1.getSentTime()) < Long.parseLong(contact2.getSentTime()) ? 1 : -1;
        }
    }

    /**
     * Sorts chatMessageArrayList itself, since orderedChatMessages is the same object, so the rows
     * on screen become newest first. It returns one entry per message, so a sender appears once
     * per message, and unknown senders give null.
     */
    public ArrayList<Contact> orderContactsByLastSpoke() {

        ArrayList<Contact> orderedContacts = new ArrayList<>();
        ArrayList<ChatMessage> orderedChatMessages = new ArrayList<>();
        if (chatMessageArrayList != null) {
            orderedChatMessages = chatMessageArrayList;
            Collections.sort(orderedChatMessages, new ContactsComparatorBySentMessages());
            for (ChatMessage chatMessage : orderedChatMessages) {
                Contact contact = contactsWithPicture.get(chatMessage.getSenderId());
                orderedContacts.add(contact);
            }
        }
        return orderedContacts;
    }

}
