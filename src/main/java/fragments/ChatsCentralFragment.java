package fragments;

import adapters.ChatContactsGridAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.android.myhappy.com.CentralActivity;
import app.android.myhappy.com.NewChatActivity;

import com.myhappy.R;

import data.ApiResponse;
import data.ChatMessage;
import data.ChatObject;
import data.Contact;
import data.MessageEvent;
import data.MessageSeenEvent;
import data.MyGroups;
import data.RefreshAdapter;

import database.DatabaseManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctionsForMessages;
import utils.AppConfig;
import utils.JsonParser;
import utils.MessageNotification;
import utils.SharePreferencesFunctions;
import utils.Utils;
import utils.Variables;
import utils.WaitingDialog;

import view.SearchInChatsDialog;

/**
 * Grid of recent chat partners, both users and groups, filled from the server list and kept
 * current through EventBus events.
 */
public class ChatsCentralFragment extends Fragment {

    private String TAG = getClass().getName().toString();
    private View fragmentView;
    private RelativeLayout relativeLayoutSearch;
    private DatabaseManager manager;
    private HashMap<String, ChatMessage> chatMessageHashMap;
    private ArrayList<Contact> contactArrayList;

    private HashMap<String, Contact> contactHashMap;

    /**
     * Static, so the grid outlives this instance; a new onCreateView rebinds it to the freshly
     * inflated view.
     */
    private static GridView gridViewContacts;
    private ChatContactsGridAdapter gridAdapter;
    private WaitingDialog waitingDialog;

    public ArrayList<ChatObject> chatObjects = new ArrayList<ChatObject>();

    private LinearLayout linearLayoutNoChat;

    private MessageNotification messageNotification;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts the request early; the answer comes back as an ApiResponse of type 215 through
        // onEvent.
        ApiFunctionsForMessages.getRecentMessagePartnerList(getActivity());
        fragmentView = inflater.inflate(R.layout.fragment_chats_central, container, false);
        contactArrayList = new ArrayList<Contact>();
        manager = new DatabaseManager(getActivity());
        chatMessageHashMap = new HashMap<>();
        contactHashMap = new HashMap<>();
        waitingDialog = new WaitingDialog(getActivity());
        // The dialog stays up until the list response arrives or an error path stops it.
        waitingDialog.showLoadingDialog();

        Utils.setCentralActivityTitle(getActivity(), "CHATS");
        CentralActivity.setNewButton(true);
        setItems();

        // The shared "new" button in CentralActivity is pointed at this fragment every time the
        // view is created.
        CentralActivity.textViewPlusNew.setOnClickListener(textViewPlusNewClick);


        return fragmentView;
    }


    private void setItems() {

        linearLayoutNoChat = (LinearLayout) fragmentView.findViewById(R.id.linear_layout_no_chat);

        relativeLayoutSearch = (RelativeLayout) fragmentView.findViewById(R.id.layout_search);
        relativeLayoutSearch.setOnClickListener(relativeLayoutSearchClick);

        gridViewContacts = (GridView) fragmentView.findViewById(R.id.gridview_chat_users);
        gridAdapter = new ChatContactsGridAdapter(getActivity(), chatObjects);
        gridViewContacts.setNumColumns(3);
        gridViewContacts.setAdapter(gridAdapter);
        messageNotification = new MessageNotification(getActivity().getApplicationContext());
        linearLayoutNoChat.setOnClickListener(textViewPlusNewClick);
        setAdapter();
    }

    /**
     * Only toggles the empty-state layout; the grid contents are pushed separately through
     * gridAdapter.setItems.
     */
    private void setAdapter() {
        if (chatObjects.size() > 0) {
            setNoChatLayoutVisibility(false);
        } else {
            setNoChatLayoutVisibility(true);
        }
    }

    private View.OnClickListener relativeLayoutSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SearchInChatsDialog searchInChatsDialog = new SearchInChatsDialog(getActivity(), chatObjects);
            searchInChatsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            searchInChatsDialog.show();


        }
    };

    private View.OnClickListener textViewPlusNewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), NewChatActivity.class);
            startActivity(i);
        }
    };

    private void setNoChatLayoutVisibility(boolean visibility) {
        if (visibility) {
            linearLayoutNoChat.setVisibility(View.VISIBLE);

        } else {
            linearLayoutNoChat.setVisibility(View.GONE);

        }
    }

    /**
     * Parses the partner list. An empty response or a non-200 status only stops the dialog. Any
     * missing key or wrong type aborts the whole parse through the JSONException catch.
     */
    private void getRecentMessagePartnerListResponse(String response) {
        if (response.length() != 0) {
            try {
                JSONObject obj = new JSONObject(response);
                int status = obj.optInt("status");

                Utils.Log(TAG, "getRecentMessagePartnerListResponse status " + status + " " + response);
                // Cleared for any parsed status, but chatObjects is cleared only on 200, so a
                // failed call leaves the old grid in place.
                contactHashMap.clear();
                if (status == 200) {
                    chatObjects.clear();

                    JSONObject data1 = obj.getJSONObject("data");
                    JSONArray groupArray = data1.getJSONArray("groups");
                    JSONArray users = data1.getJSONArray("users");

                    for (int i = 0; i < users.length(); i++) {
                        JSONObject jsonObject = users.getJSONObject(i);
                        Log.d(TAG, "Chat user object: " + jsonObject);
                        String fname = jsonObject.getString("firstname");
                        String lname = jsonObject.getString("lastname");
                        int id = jsonObject.getInt("id");
                        String url = jsonObject.getString("picture");
                        String xmppUserName = jsonObject.getString("xmpp_username");
                        // The server sends the counter as a string; a non-numeric value throws
                        // NumberFormatException, which is not caught here.
                        int unreadedMessage = Integer.parseInt(jsonObject.getString("new_messages"));
                        long muteExpiration = jsonObject.getLong("mute_expiration");
                        int isReceipt = jsonObject.getInt("is_receipt");
                        String phoneNumber = jsonObject.getString("phone_number");
                        long lastTimestamp = 0;
                        String contactName = (fname + " " + lname);
                        Contact contact = new Contact();
                        contact.setContactName(contactName);
                        contact.setFirstName(fname);
                        contact.setLastName(lname);
                        contact.setXmppUserName(xmppUserName);
                        contact.setProfilePictureUrl(url);
                        contact.setIsSimpleContact(true);
                        contact.setServerId(id);
                        contact.setMessageCounter(unreadedMessage);
                        contact.setMuteExpiration(muteExpiration);
                        contact.setPhoneNumber(phoneNumber);
                        if(isReceipt == 0){
                            contact.setReceiptsStatus(false);
                        } else {
                            contact.setReceiptsStatus(true);
                        }

                        // A blank first or last name is replaced from the locally saved contacts
                        // with the same XMPP name. If several match, the last match wins.
                        if(contact.getLastName().trim().length() == 0 || contact.getFirstName().trim().length() == 0){
                            ArrayList<Contact> contacts = SharePreferencesFunctions.getMyHappyContactsFromSharedPreferences(getActivity().getApplicationContext());
                            for (int j = 0; j < contacts.size(); j++) {
                                if (contacts.get(j).getXmppUserName().equals(contact.getXmppUserName())) {
                                    contact.setFirstName(contacts.get(j).getFirstName());
                                    contact.setLastName(contacts.get(j).getLastName());
                                    contact.setContactName(contacts.get(j).getContactName());
                                    Log.d(TAG, "contact name here: " + contact.getFirstName() + "-" + contact.getLastName() + "-" + contact.getContactName());
                                }
                            }
                        }
                        // The concatenation is never null and always holds at least the single
                        // space. When both names are empty it trims to empty, and contactName is
                        // used instead.
                        String contactName1 = contact.getFirstName() + " " + contact.getLastName();
                        if (contactName1 == null || contactName1.trim().length() == 0) {
                            contactName1 = contact.getContactName();
                        }
                        // contactArrayList only grows and is never cleared, so repeated refreshes
                        // can add the same user again. The map keeps only the latest object per
                        // XMPP name.
                        if (!contactHashMap.containsKey(xmppUserName)) {
                            contactArrayList.add(contact);
                            contactHashMap.put(xmppUserName, contact);
                        } else {
                            contactHashMap.remove(xmppUserName);
                            contactHashMap.put(xmppUserName, contact);
                        }

                        // 1010 marks a one-to-one chat here and 1011 a group; the string "false"
                        // is passed in the invitation slot for users.
                        ChatObject chatObject = new ChatObject(1010, xmppUserName, contactName1, url, id, "",unreadedMessage, muteExpiration, false + "");
                        chatObject.setPhoneNumber(phoneNumber);
                        chatObject.setReceiptsStatus(contact.isReceiptsStatus());
                        Log.d(TAG, "chat object: mute expiration: " + chatObject.getMuteExpiration());
                        chatObject.setLastTimestamp(lastTimestamp);
                        chatObjects.add(chatObject);

                    }
                    ArrayList<String> groups = new ArrayList<String>();
                    for (int i = 0; i < groupArray.length(); i++) {

                        JSONObject jsonObject = groupArray.getJSONObject(i);
                        Log.d(TAG, "Chat group object: " + jsonObject);
                        String allowInvitation = jsonObject.getString("allow_invite");
                        JSONObject mucs = jsonObject.getJSONObject("mucs");
                        String mucsPicture = mucs.getString("picture");
                        String id = mucs.getString("id");
                        // Read only so that a missing key fails the parse; the value itself is not
                        // used.
                        mucs.getString("is_owner");
                        String name = mucs.getString("name");
                        String publicName = mucs.getString("public_name");
                        String unreadedMessage = jsonObject.getString("new_messages");
                        long muteExpiration = jsonObject.getLong("mute_expiration");
                        long lastTimestamp = 0;
                        String owner = jsonObject.getString("owner");

                        // The server can send the literal text "null" for a missing group picture;
                        // it is mapped to an empty URL.
                        if (mucsPicture.equals("null")) {
                            mucsPicture = "";
                        }
                        int serverId = Integer.parseInt(id);
                        int counter = Integer.parseInt(unreadedMessage);
                        // Only group names that do not clash with a user's XMPP name are reported
                        // to MyGroups listeners.
                        if (!contactHashMap.containsKey(name)) {
                            groups.add(name);
                        }
                        ChatObject chatObject = new ChatObject(1011, name, publicName, mucsPicture, serverId, owner, counter, muteExpiration, allowInvitation);
                        chatObject.setLastTimestamp(lastTimestamp);
                        chatObjects.add(chatObject);
                    }
                    // setAdapter touches views directly and runs on the calling thread, unlike the
                    // adapter update below.
                    setAdapter();
                    // Skipped once the fragment is detached, so a late response does not update
                    // the grid or close the dialog.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gridAdapter.setItems(chatObjects);
                                waitingDialog.stopLoadingDialog();
                            }
                        });
                    }

                    EventBus.getDefault().post(new MessageEvent(2, JsonParser.usersToNotificationManager(chatObjects)));
                    Log.d(TAG,"eventbus will call, groups size " + groups.size());
                    EventBus.getDefault().post(new MyGroups(AppConfig.IS_MORE_GROUPE, groups));
                    // Records whether the user has any chats at all; an empty list sets the flag
                    // back to false.
                    if (chatObjects.size() == 0) {
                        Utils.setFirstChatWasAlreadyShown(getActivity(), false);
                    } else {
                        Utils.setFirstChatWasAlreadyShown(getActivity(), true);
                    }

                } else {
                    waitingDialog.stopLoadingDialog();
                    Utils.apiResponseError(getActivity(), obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                waitingDialog.stopLoadingDialog();
            }
        } else {
            waitingDialog.stopLoadingDialog();
        }
    }

    /**
     * The log line runs before the null check, so a null event still throws here. 215 carries the
     * partner list; 90000 only closes the loading dialog.
     */
    public void onEvent(ApiResponse apiResponse) {
        Log.d(TAG, "onEvent---: " + apiResponse.getResponseType());
        if (apiResponse != null) {
            switch (apiResponse.getResponseType()) {
                case AppConfig.GET_CHAT_PARTNERS_RESPONSE:
                    getRecentMessagePartnerListResponse(apiResponse.getResponse());
                    break;
                case AppConfig.NO_NETWORK:
                    waitingDialog.stopLoadingDialog();
                    break;
            }
        }
    }

    // Incoming chat message posted through EventBus
    public void onEvent(ChatMessage chatMessage) {


        // Types 8, 9 and 10 never change counters or the list.
        if (chatMessage.getMessageType() != AppConfig.MESSAGE_TYPE_NOTIFICATION_USER_ACTION && chatMessage.getMessageType() != AppConfig.MESSAGE_TYPE_NOTIFICATION_USER_WRITING && chatMessage.getMessageType() != AppConfig.MESSAGE_TYPE_NOTIFICATION_USER_WRITING_PAUSE) {
            // For group messages the counter lookup below uses the group name, so it matches the
            // group's chat object; the message (shared with the open chat) keeps its member.
            String senderId = chatMessage.getSenderId();
            if (chatMessage.getGroupXmppName() != null) {
                senderId = chatMessage.getGroupXmppName();
            }
            // Message ids already seen are ignored, so a redelivered message is not counted twice.
            // The map is never pruned.
            if (chatMessageHashMap.get(chatMessage.getId()) == null) {
                Log.d(TAG, " counter called");
                chatMessageHashMap.put(chatMessage.getId(), chatMessage);
                boolean contain = false;
                for (int i = 0; i < chatObjects.size(); i++) {
                    if (chatObjects.get(i).getXmppName().equals(senderId)) {
                        chatObjects.get(i).setNewMessageCounter(chatObjects.get(i).getNewMessageCounter() + 1);
                        contain = true;
                        break;
                    }
                }
                // An unknown sender gets a new chat object with counter 1 when it is a saved
                // contact. Otherwise it gets a placeholder with the "unknown" label.
                if (!contain) {
                    boolean isMyContact = false;
                    ArrayList<Contact> contacts = SharePreferencesFunctions.getMyHappyContactsFromSharedPreferences(getActivity().getApplicationContext());
                    for (int i = 0; i < contacts.size(); i++) {
                        if (contacts.get(i).getXmppUserName().equals(senderId)) {
                            Contact c = contacts.get(i);
                            c.setMessageCounter(1);
                            ChatObject chatObject = new ChatObject(1011, c.getXmppUserName(), c.getContactName(), c.getProfilePictureUrl(), c.getServerId(), c.getIsOwner(), c.getMessageCounter(), c.getMuteExpiration(), c.getAllowInvitation());
                            chatObjects.add(chatObject);
                            isMyContact = true;
                            break;
                        }

                    }
                    if (!isMyContact) {
                        ChatObject chatObject = new ChatObject(1011, senderId, getActivity().getString(R.string.unknow));
                        chatObjects.add(chatObject);
                    }

                }
                // getActivity is not null-checked here, unlike the other UI posts; a message after
                // detach throws.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "chatObjects " + chatObjects.toString());
                        setAdapter();
                        gridAdapter.setItems(chatObjects);

                    }
                });
            }
        }
    }


    /**
     * Resets the unread counter only on the contact list, not on chatObjects, so the grid is not
     * changed by this event.
     */
    public void onEvent(MessageSeenEvent messageSeenEvent) {
        if (messageSeenEvent != null) {
            Log.d(TAG, "MessageSeenEvent");
            for (int i = 0; i < contactArrayList.size(); i++) {
                if (contactArrayList.get(i).getXmppUserName().equals(messageSeenEvent.getChatPartnerXmppId())) {
                    Log.d(TAG, "onEvent messageChecked " + messageSeenEvent.getChatPartnerXmppId());
                    contactArrayList.get(i).setMessageCounter(0);
                    break;
                }
            }
        }
    }

    /**
     * Events with a null XMPP id are dropped. 2023 posts an empty runnable, 2020 re-sets the grid
     * without removing anything, and 2024 asks the server for a fresh list.
     */
    public void onEvent(RefreshAdapter refreshAdapter) {
        if (refreshAdapter != null && refreshAdapter.getXmppId() != null) {
            switch (refreshAdapter.getRefreshType()) {
                case Variables.REFRESH_ADAPTER:
                    refreshAdapterInUIThread();
                    break;
                case Variables.REFRESH_TYPE_REMOVE_CHAT:
                    removeChat(refreshAdapter.getXmppId());
                    break;
                case Variables.REFRESH_ADAPTER_GET_FROM_API:
                    ApiFunctionsForMessages.getRecentMessagePartnerList( getActivity());
                    break;
            }
        }
    }

    private void refreshAdapterInUIThread() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    private void removeChat(final String xmppId) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (contactHashMap.get(xmppId) != null) {
                        gridAdapter.setItems(chatObjects);
                    }
                }
            });
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // The guard allows onStart to run again after onStop without registering twice. The
        // subscription then lasts until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refetches the list, so the grid is rebuilt again after returning from
        // another screen.
        ApiFunctionsForMessages.getRecentMessagePartnerList(getActivity().getApplicationContext());
    }

    /**
     * Sorts in place by ascending last timestamp, oldest first. The list from the server gives
     * every item timestamp 0, so the order would stay as received.
     */
    private ArrayList<ChatObject> comparationSort(ArrayList<ChatObject> chatObjects) {
        Collections.sort(chatObjects, new Comparator() {
            public int compare(Object o1, Object o2) {

                int comparation = 0;


                ChatObject p1 = (ChatObject) o1;
                ChatObject p2 = (ChatObject) o2;
                if (p1.getLastTimestamp() < p2.getLastTimestamp())
                    comparation = -1;
                if (p1.getLastTimestamp() > p2.getLastTimestamp())
                    comparation = 1;

                return comparation;
            }

        });

        return chatObjects;
    }
}
