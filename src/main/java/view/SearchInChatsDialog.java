/*
 * Chat search screen that combines two sources: a local, case-insensitive match on chat names,
 * shown in a three-column grid, and a server search of message text, shown in a list. Each
 * non-empty text change calls ApiFunctionsForMessages.searchInChats and filters the local chats at
 * once. Server replies reach onEvent as ApiResponse objects on the default EventBus and are parsed
 * by searchInMessagesResponse into ChatMessage rows. The dialog registers on the bus in onStart
 * and unregisters in dismiss, so replies are handled only while it is shown. A map from XMPP name
 * to chat, built once from the chats passed in, lets message rows look up sender names.
 */
package view;

import adapters.ChatContactsGridAdapter;
import adapters.ChatSearchListViewAdapter;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.myhappy.R;

import data.ApiResponse;
import data.ChatMessage;
import data.ChatObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctionsForMessages;
import utils.AppConfig;
import utils.SharePreferencesFunctions;
import utils.Utils;

public class SearchInChatsDialog extends Dialog {
    private ArrayList<ChatObject> chatObjects;
    private GridView gridViewChats;
    private ListView listViewChats;
    private ArrayList<ChatMessage> chatMessages;
    /**
     * Keyed by XMPP name and holding the same ChatObject instances as chatObjects, so updates made
     * through the map change the caller's objects. If two chats share a name, the last one is
     * kept.
     */
    private HashMap<String,ChatObject> chatObjectHashMap;
    private ChatContactsGridAdapter gridAdapter;
    private ArrayList<ChatObject> foundContacts;
    private ChatSearchListViewAdapter listViewAdapter;
    private String TAG = getClass().getName().toString();
    private String myXmppName = "";
    private EditTextPlus editTextSearch;
    private TextViewPlus txtCancelSearch;
    private ImageView imgCloseSearch;
    /**
     * Last non-empty query, kept so it can be handed to the message adapter when the server reply
     * arrives.
     */
    private String searchText = "";

    public SearchInChatsDialog(Context context, ArrayList<ChatObject> chatObjects) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        setContentView(R.layout.search_in_chats_dialog);

        this.chatObjects =chatObjects;

        setItems();

    }

    private void setItems() {
        chatObjectHashMap = new HashMap<>();
        // The user's own XMPP name, read from shared preferences, decides which message rows are
        // labelled as sent by me.
        myXmppName = (SharePreferencesFunctions.getXmppUserNameToSharePreferences(getContext())).getXmppUserName();

        for(ChatObject c : chatObjects){
            chatObjectHashMap.put(c.getXmppName(),c);
        }

        editTextSearch = (EditTextPlus)findViewById(R.id.etxt_search);
        txtCancelSearch = (TextViewPlus) findViewById(R.id.txt_cancel_search);

        gridViewChats = (GridView) findViewById(R.id.gridview_search_in_chat);
        listViewChats = (ListView) findViewById(R.id.listview_search_in_chat);
        listViewChats.setDivider(null);

        chatMessages =new ArrayList<>();

        foundContacts =new ArrayList<>();
        listViewAdapter = new ChatSearchListViewAdapter(getContext(), chatMessages, chatObjectHashMap);
        listViewChats.setAdapter(listViewAdapter);

        gridAdapter = new ChatContactsGridAdapter(getContext(), foundContacts);
        gridViewChats.setAdapter(gridAdapter);
        gridViewChats.setNumColumns(3);

        txtCancelSearch.setOnClickListener(txtCancelSearchClick);

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit removes the leading search icon until the close button restores it.
                editTextSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every non-empty change sends a new server request and reruns the local name
                // filter immediately.
                if(s.length()>0){
                    searchText = ""+s;
                    ApiFunctionsForMessages.searchInChats(getContext(),""+s);
                    ArrayList<ChatObject> chatObjects = searchInContactsChats(""+s);

                    if(chatObjects!= null && chatObjects.size()>0){
                        gridViewChats.setVisibility(View.VISIBLE);
                        gridAdapter.setItems(chatObjects);
                    }else{
                        // INVISIBLE rather than GONE keeps the grid's space in the layout.
                        gridViewChats.setVisibility(View.INVISIBLE);
                    }

                }else{
                    // Emptying the field hides both result areas but leaves the adapters' lists as
                    // they were.
                    gridViewChats.setVisibility(View.INVISIBLE);
                    LinearLayout linearLayoutMessages = (LinearLayout) findViewById(R.id.linearLayoutMessages);
                    linearLayoutMessages.setVisibility(View.INVISIBLE);
                }
            }
        });

        imgCloseSearch = (ImageView) findViewById(R.id.img_close_search);
        imgCloseSearch.setOnClickListener(imgCloseSearchClick);
    }

    /**
     * Parses a reply holding a status and a data array of messages. The message list is rebuilt
     * from scratch, and only status 200 updates the views.
     */
    private void searchInMessagesResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);

            int status = obj.optInt("status");
            Utils.Log(TAG, "searchInMessagesResponse status " + status + " " + response);

            // Cleared before the status check, so a reply with any other status empties the
            // backing list without refreshing the message views.
            chatMessages.clear();
            if (status == 200) {

                // getString, getBoolean and getInt throw JSONException for a missing or mistyped
                // field. That ends the loop and is caught below, so the views keep their earlier
                // state.
                JSONArray jsonArray = obj.getJSONArray("data");
                for (int i = 0; i < jsonArray.length();i++) {
                    JSONObject messageObject = jsonArray.getJSONObject(i);
                    ChatMessage chatMessage = new ChatMessage();

                    String timeStamp = messageObject.getString("timestamp");
                    String messageId = messageObject.getString("message_id");
                    String senderXmppId = messageObject.getString("sender_xmpp_id");
                    String messageType = messageObject.getString("message_type");
                    String messageText = messageObject.getString("message_text");
                    boolean isGroup =messageObject.getBoolean("is_group");
                    int messageNumber = messageObject.getInt("message_number");

                    chatMessage.setMessage(messageText);
                    chatMessage.setSenderId(senderXmppId);
                    // message_type arrives as a string and is parsed into the integer type code.
                    chatMessage.setMessageType(Integer.parseInt(messageType));
                    chatMessage.setId(messageId);
                    chatMessage.setSentTime(timeStamp);

                    // A sender found in the map gets its chat's public name, and that chat records
                    // this message's number.
                    if(chatObjectHashMap.get(senderXmppId)!= null) {
                        chatMessage.setSenderName(chatObjectHashMap.get(senderXmppId).getPublicName());
                        chatObjectHashMap.get(senderXmppId).setMessageNumber(messageNumber);
                    }

                    // For my own messages the name becomes the localized "me" string. In a
                    // one-to-one chat the sender id is swapped for the receiver id, so the row
                    // points at the other person's chat; group messages keep my id.
                    if(myXmppName.equals(senderXmppId)){
                        chatMessage.setSenderName(getContext().getString(R.string.me));
                        if(!isGroup){
                            String receiverXmppId = messageObject.getString("receiver_xmpp_id");
                            chatMessage.setSenderId(receiverXmppId);
                        }
                    }

                    chatMessages.add(chatMessage);
                }
                listViewAdapter.setSelectedText(searchText);
                if(chatMessages.size()>0){
                    LinearLayout linearLayoutMessages = (LinearLayout) findViewById(R.id.linearLayoutMessages);
                    linearLayoutMessages.setVisibility(View.VISIBLE);
                    listViewChats.setVisibility(View.VISIBLE);
                    listViewAdapter.setChatMessages(chatMessages);
                }else{
                    listViewChats.setVisibility(View.INVISIBLE);
                    LinearLayout linearLayoutMessages = (LinearLayout) findViewById(R.id.linearLayoutMessages);
                    linearLayoutMessages.setVisibility(View.INVISIBLE);
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private View.OnClickListener imgCloseSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editTextSearch.setText(null);
            editTextSearch.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.search_bar_icon, 0, 0, 0);
        }
    };

    private View.OnClickListener txtCancelSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);

            dismiss();
        }
    };

    /**
     * Case-insensitive substring match on public names, using the default locale: "an" matches
     * both "Anna" and "Dan". An empty query would match every chat, but the watcher calls this
     * only with text.
     */
    private ArrayList<ChatObject> searchInContactsChats(String text){
        text = text.toLowerCase();

        ArrayList<ChatObject> newArray = new ArrayList<ChatObject>();

        for(int i =0;i<chatObjects.size();i++){
            if(chatObjects.get(i).getPublicName().toLowerCase().contains(text))
                newArray.add(chatObjects.get(i));
        }
        Log.d(TAG, "found contacts size:" + newArray.size());
        return newArray;
    }
    /**
     * Handles only SEARCH_IN_CHATS_RESPONSE; every other response type posted on the bus is
     * ignored.
     */
    public void onEvent(ApiResponse apiResponse){
        if(apiResponse!= null){
            switch (apiResponse.getResponseType()) {
                // search in messages response
                case AppConfig.SEARCH_IN_CHATS_RESPONSE:
                    searchInMessagesResponse(apiResponse.getResponse());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Registers here rather than in the constructor, so events arrive only between showing and
     * dismissal.
     */
    protected void onStart() {
        super.onStart();

        if(!(EventBus.getDefault().isRegistered(this)) )
            EventBus.getDefault().register(this);
    }

    /**
     * Unregisters after closing; the check skips unregistering when the dialog never registered or
     * has already unregistered.
     */
    public void dismiss() {
        super.dismiss();

        if((EventBus.getDefault().isRegistered(this)) )
            EventBus.getDefault().unregister(this);
    }
}
