/*
 * Shows the user's saved contacts, leaving out those already in a group, so that the user can
 * choose new members for that group. The group id and the current members arrive as intent extras.
 * The remaining contacts are sorted and laid out in an alphabetic list with a letter separator
 * above each section. The selection is read from the shared static list
 * Variables.contactArrayList. A "refreshChoosedList" string posted on EventBus redraws the list
 * and turns the Done label on or off. Done sends the chosen XMPP user names to
 * ApiFunctionUpdateGroup in the background and closes the screen with result code 100, while Back
 * closes it with code 0.
 */
package app.android.myhappy.com;

import adapters.ContactListAdapterWithFilter;
import adapters.ContactListAdapterWithIndexer;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.myhappy.R;

import data.ApiResponse;
import data.Contact;

import de.greenrobot.event.EventBus;

import fragments.contact_fragments.ContactsFragmentTab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import utils.ApiFunctionUpdateGroup;
import utils.FetchContacts;
import utils.JsonParser;
import utils.SharePreferencesFunctions;
import utils.Utils;
import utils.Variables;

import view.IndexableListView;
import view.SearchDialog;

public class AddNewMemberToGroupChatActivity extends FragmentActivity{
    private String TAG = getClass().getName().toString();
    private RelativeLayout layoutEmptyContacts;
    private LinearLayout layoutContacts;
    private ArrayList<Contact> contactsArrayToAdapter = new ArrayList<Contact>();
    private IndexableListView customListWithIndexer;
    private ListView customListWithFilter;
    private ImageView backImageView;

    private RelativeLayout layoutSearch;

    /**
     * Sorted section letters that setIndexes fills, one entry per letter key in the index map.
     */
    private String[] sections;

    private ContactListAdapterWithIndexer contactsAdapterWithIndexer;
    private ContactListAdapterWithFilter contactsAdapterWithFilter;
    private TextView textViewDone;
    /**
     * Stays 0 when the intent carries no extras.
     */
    private int groupId = 0;

    /**
     * Static, so it outlives this activity. It is keyed by display name, so two contacts with the
     * same name leave only the later one.
     */
    public static Map<String, Contact> contactsMap = new HashMap<String, Contact>();
    public static ArrayList<String> contactsNameList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_member_to_group_chat);
        intializeItems();
    }

    /**
     * Must run after setContentView, because it looks up views and then calls getPhoneContacts,
     * which fills the adapters.
     */
    public void intializeItems() {
        HashMap<String, Contact> groupMembersHash = new HashMap<String, Contact>();


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groupId = bundle.getInt("groupId");
            String contactArrayString = bundle.getString("contactJSONArray");
            ArrayList<Contact> contactXmppIdsArray = JsonParser.simpleContactArrayFromJson(contactArrayString);
            for (Contact c: contactXmppIdsArray){
                // Members are keyed by XMPP user name, so duplicate entries in the JSON collapse
                // into one key.
                groupMembersHash.put(c.getXmppUserName(),c);
            }
        }

        Log.d(TAG, "intializeItems");

        ArrayList<Contact> contactArrayList = SharePreferencesFunctions.getMyHappyContactsFromSharedPreferences(getApplicationContext());

        // Resets the shared row-button state and the shared selection, so the Done check starts
        // from an empty selection each time the screen opens.
        Variables.buttonObjectArrayList.clear();
        Variables.contactArrayList.clear();
        contactsArrayToAdapter.clear();

        contactsArrayToAdapter = new ArrayList<Contact>();

        for (Contact c: contactArrayList){
            // A contact is kept only when its XMPP user name is not a current member. For example,
            // with members {"alice"}, a contact named alice is dropped and every other contact is
            // kept.
            if (groupMembersHash.get(c.getXmppUserName()) == null) {
                contactsArrayToAdapter.add(c);
            }
        }

        layoutEmptyContacts = (RelativeLayout) findViewById(R.id.layout_empty_contacts);
        layoutContacts = (LinearLayout) findViewById(R.id.layout_contacts);
        layoutSearch = (RelativeLayout) findViewById(R.id.layout_search);
        customListWithIndexer = (IndexableListView) findViewById(R.id.listview_contact_list_with_indexer);
        customListWithFilter = (ListView) findViewById(R.id.custom_listview_contact_list_with_filter);

        customListWithFilter.setTextFilterEnabled(true);
        customListWithIndexer.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d(TAG, "onScrollStateChanged " + scrollState);

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Closes any open non-separator row button whose position is outside the visible
                // window. With firstVisibleItem 10 and visibleItemCount 8, open buttons at
                // positions 5 or 19 are closed, and one at 18 stays open.
                for (int i = 0; i < Variables.buttonObjectArrayList.size(); i++) {
                    if(Variables.buttonObjectArrayList.get(i).getSeparator() == 0){
                        if (Variables.buttonObjectArrayList.get(i).isOpen() && (Variables.buttonObjectArrayList.get(i).getPosition() < firstVisibleItem || Variables.buttonObjectArrayList.get(i).getPosition() > firstVisibleItem + visibleItemCount)) {
                            Variables.buttonObjectArrayList.get(i).setIsOpen(false);
                        }
                    }
                }
            }

        });

        customListWithIndexer.setDivider(null);
        customListWithIndexer.setFastScrollEnabled(true);
        customListWithIndexer.setClickable(true);
        customListWithIndexer.setEnabled(true);
        customListWithIndexer.invalidate();
        customListWithIndexer.setFocusable(true);

        // Only the indexed list is shown at start. The filter list stays hidden.
        customListWithFilter.setVisibility(View.GONE);
        customListWithIndexer.setVisibility(View.VISIBLE);

        layoutSearch.setOnClickListener(layoutSearchClick);
        textViewDone = (TextView) findViewById(R.id.txtv_add_text);
        textViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update task starts only when something is selected. In either case the
                // screen finishes at once without waiting for the task, and the result code is
                // always 100.
                if (Variables.contactArrayList.size()>0){
                    new UpdateGroupMembersAsyncTask().execute();
                }
                Intent returnIntent = new Intent();
                setResult(100,returnIntent);
                finish();
            }
        });
        backImageView=(ImageView)findViewById(R.id.imgView_back);
        backImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Result code 0 tells the caller that nothing was added.
                Intent returnIntent = new Intent(AddNewMemberToGroupChatActivity.this,GroupChatDetailsActivity.class);
                setResult(0,returnIntent);
                finish();
            }
        });

        getPhoneContacts();
    }

    /**
     * Clears the shared letter map that setIndexes reads later.
     */
    public void getPhoneContacts() {
        ContactsFragmentTab.contactsMapWithIndexes.clear();
        for(Contact contact : contactsArrayToAdapter){
            FetchContacts.addToContactList(contact, contactsNameList);
        }
        Log.d(TAG, "array size " + contactsArrayToAdapter.size());

        // sort alphabetically
        Collections.sort(contactsArrayToAdapter, new Comparator<Contact>() {
            public int compare(Contact v1, Contact v2) {
                return v1.getContactName().compareToIgnoreCase(v2.getContactName());
            }
        });

        Collections.sort(contactsNameList, new Comparator<String>() {
            public int compare(String v1, String v2) {
                return v1.compareToIgnoreCase(v2);
            }
        });

        // Both adapters are given the same contact list and name list, so later changes to either
        // list affect both views.
        contactsAdapterWithFilter = new ContactListAdapterWithFilter(AddNewMemberToGroupChatActivity.this, contactsArrayToAdapter, 100, contactsNameList);
        contactsAdapterWithIndexer = new ContactListAdapterWithIndexer(AddNewMemberToGroupChatActivity.this, R.layout.contacts_adapter_separator_item, contactsArrayToAdapter, contactsNameList, getSupportFragmentManager(), true);
        customListWithFilter.setAdapter(contactsAdapterWithFilter);
        customListWithFilter.setVisibility(View.GONE);
        contactsAdapterWithFilter.notifyDataSetChanged();
        customListWithIndexer.setAdapter(contactsAdapterWithIndexer);
        // Must follow setAdapter of the indexer adapter, because setIndexes adds its rows to that
        // adapter.
        setIndexes();
        customListWithIndexer.setVisibility(View.VISIBLE);
        contactsAdapterWithIndexer.notifyDatasetChanged();
    }

    /**
     * Builds the indexed list from the shared letter map. The keys are sorted in plain String
     * order, so uppercase letters sort before lowercase ones. For each letter, one separator row
     * is added, followed by that letter's contacts. For example, keys {"M","A"} give sections
     * ["A","M"] and the rows A-separator, A contacts, M-separator, M contacts.
     */
    public void setIndexes(){
        Set<String> sectionLetters = ContactsFragmentTab.contactsMapWithIndexes.keySet();

        Utils.Log("PHONE_SECTION_LETTERS", sectionLetters.toString());
        Utils.Log("PHONE_MAPS", ContactsFragmentTab.contactsMapWithIndexes.toString());

        sections = new String[sectionLetters.size()];
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        Collections.sort(sectionList);
        int i = 0;
        for (String s: sectionList) {
            Log.d("SECTION INDEXER",s+" : "+ ContactsFragmentTab.contactsMapWithIndexes.get(s));
            sections[i] = s;
            i++;

            // The separator row is a Contact with empty values that carries only its letter.
            Contact contact = new Contact("", "");
            contact.setContactletter(s);
            contactsAdapterWithIndexer.addSeparatorItem(contact);
            Utils.Log("BUILDIT", "Letter:" + s + "  " + ContactsFragmentTab.contactsMapWithIndexes.get(s));
            for (Contact contact_1 : ContactsFragmentTab.contactsMapWithIndexes.get(s)) {
                contactsAdapterWithIndexer.addContactItem(contact_1);
                contactsMap.put(contact_1.getContactName(),contact_1);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Takes ApiResponse events and ignores them.
     */
    public void onEvent(ApiResponse apiResponse) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so this check keeps the activity from
        // being registered twice. Unregistering happens only in onDestroy, so events still arrive
        // while the screen is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Only the exact string "refreshChoosedList" has an effect. Any other string is only logged.
     */
    public void onEvent(String refresh){
        Log.d(TAG, "onEvent " + refresh);
        if (refresh.equals("refreshChoosedList")) {
            // Events may be posted from any thread, so the view updates are moved to the main
            // thread.
            AddNewMemberToGroupChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onEvent refreshing the list");
                    contactsAdapterWithIndexer.notifyDataSetChanged();
                    // The Done label is white and clickable only while at least one contact is
                    // selected. Otherwise it is dimmed and ignores taps.
                    if (Variables.contactArrayList != null && Variables.contactArrayList.size() > 0) {
                        textViewDone.setTextColor(Color.WHITE);
                        textViewDone.setClickable(true);
                    } else {
                        textViewDone.setTextColor(getResources().getColor(R.color.transparent_white_color));
                        textViewDone.setClickable(false);
                    }
                }
            });
        }
    }

    private View.OnClickListener layoutSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The search dialog works over the same filtered list as the indexed view and is
            // opened with a Done button.
            SearchDialog searchDialog = new SearchDialog(AddNewMemberToGroupChatActivity.this, contactsArrayToAdapter,true);
            searchDialog.setIsWithDoneButton(true);
            // Asks for the soft keyboard to be shown as soon as the dialog opens.
            searchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            searchDialog.show();
        }
    };

    // Implemented to add contact(s) to group
    private class UpdateGroupMembersAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Collects the XMPP user names of the selection in list order and sends them, with
         * groupId, to the group update. The application context is used because the activity has
         * already finished by the time this runs.
         */
        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<String> xmppIds = new ArrayList<>();
            for (int i = 0 ; i < Variables.contactArrayList.size() ; i++){
                xmppIds.add(Variables.contactArrayList.get(i).getXmppUserName());
            }

            ApiFunctionUpdateGroup.updateGroupList(getApplicationContext(), xmppIds, groupId, true,"");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Only logs. The result of the update is not passed back to the screen.
            Utils.Log("CHECK", "post");
            super.onPostExecute(aVoid);
        }
    }
}
