/*
 * Shows the stored contacts that have a nonzero server id in an alphabetically indexed list for
 * picking recipients, and returns the shared Variables.contactArrayList to the caller as JSON.
 * onCreate runs intializeItems to load, filter and wire the views, then getPhoneContacts to sort
 * the data and build the adapter. setIndexes fills that adapter with one separator row per letter
 * key of the shared ContactsFragmentTab.contactsMapWithIndexes, each followed by that key's
 * contacts. The activity stays registered on EventBus from onStart until onDestroy, so a
 * "refreshChoosedList" string event redraws the list.
 */
package app.android.myhappy.com.myhappy;

import adapters.ContactListAdapterWithIndexer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import data.Contact;

import de.greenrobot.event.EventBus;

import fragments.contact_fragments.ContactsFragmentTab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import utils.FetchContacts;
import utils.JsonParser;
import utils.SharePreferencesFunctions;
import utils.Utils;
import utils.Variables;

import view.IndexableListView;
import view.SearchDialog;

public class AddContactToRecipientListActivity extends FragmentActivity{


    private String TAG="TAGContactsFragmentTab";
    private ImageView backImageView;
    private RelativeLayout layoutSearch;
    private IndexableListView customListWithIndexer;
    private ListView customListWithFilter;
    /**
     * Contacts with a nonzero server id, sorted by name in getPhoneContacts; also handed to the
     * search dialog.
     */
    private ArrayList<Contact> contactsArrayToAdapter=new ArrayList<>();
    private TextView textViewDone;
    /**
     * Static, so it outlives this activity; setIndexes keys it by contact name, so for two
     * contacts with the same name the later one wins.
     */
    public static Map<String, Contact> contactsMap = new HashMap<String, Contact>();
    /**
     * Static list passed to FetchContacts for every contact and to the adapter, sorted
     * case-insensitively in getPhoneContacts.
     */
    public static ArrayList<String> contactsNameList = new ArrayList<>();
    private ContactListAdapterWithIndexer contactsAdapterWithIndexer;
    /**
     * Sorted letter keys of contactsMapWithIndexes, filled in setIndexes in the same order as the
     * separator rows.
     */
    private String[] sections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_favourite);
        // intializeItems must run first: it fills contactsArrayToAdapter and finds the list view
        // that getPhoneContacts sorts and attaches the adapter to.
        intializeItems();
        getPhoneContacts();
    }

    public void intializeItems(){
        ArrayList<Contact> contactArrayList= SharePreferencesFunctions.getMyHappyContactsFromSharedPreferences(getApplicationContext());
        Log.d(TAG, "intializeItems " + contactArrayList.size());
        contactsArrayToAdapter.clear();
        contactsArrayToAdapter=new ArrayList<>();
        for(Contact c :contactArrayList){
            // Only contacts with a server id are offered; for example, 5 stored contacts of which
            // 2 have id 0 give 3 rows.
            if(c.getServerId()!=0) {
                contactsArrayToAdapter.add(c);
            }
        }
        layoutSearch = (RelativeLayout) findViewById(R.id.layout_search);
        Utils.setCentralActivityTitle(AddContactToRecipientListActivity.this, getString(R.string.recipients));
        customListWithIndexer = (IndexableListView) findViewById(R.id.listview_contact_list_with_indexer);

        customListWithFilter = (ListView)findViewById(R.id.custom_listview_contact_list_with_filter);
        customListWithFilter.setTextFilterEnabled(true);

        customListWithIndexer.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d(TAG,"onScrollStateChanged "+scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Closes every open, non-separator button whose position has left the visible
                // window; with firstVisibleItem 10 and visibleItemCount 8, positions below 10 or
                // above 18 are closed, while 18 itself stays open because the test is a strict
                // greater-than.
                for(int i= 0;i<Variables.buttonObjectArrayList.size();i++){
                    if(Variables.buttonObjectArrayList.get(i).getSeparator()==0 && Variables.buttonObjectArrayList.get(i).isOpen()){
                        if(Variables.buttonObjectArrayList.get(i).getPosition()<firstVisibleItem||Variables.buttonObjectArrayList.get(i).getPosition()>(firstVisibleItem+visibleItemCount)){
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

        // Only the indexed list is shown; the filter list is hidden but still has filtering
        // enabled.
        customListWithFilter.setVisibility(View.GONE);
        customListWithIndexer.setVisibility(View.VISIBLE);

        layoutSearch.setOnClickListener(layoutSearchClick);

        textViewDone=(TextView) findViewById(R.id.txtv_add_text);
        textViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // The shared list is turned into a JSON string before the result is set, so
                // clearing it after finish does not change what the caller receives.
                returnIntent.putExtra("contactArrayInJson", JsonParser.simpleContactArrayToJson(Variables.contactArrayList));
                setResult(RESULT_OK, returnIntent);
                finish();
                Variables.contactArrayList.clear();
            }
        });

        backImageView = (ImageView) findViewById(R.id.imgView_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back empties the shared list and returns RESULT_CANCELED with an intent that has
                // no extras.
                if(Variables.contactArrayList!=null) {
                    Variables.contactArrayList.clear();
                }
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });
    }

    private View.OnClickListener layoutSearchClick = new View.OnClickListener() {

        @Override
        public void onClick(View v){
                // The dialog searches the same filtered list the indexed view shows.
                SearchDialog searchDialog = new SearchDialog(AddContactToRecipientListActivity.this, contactsArrayToAdapter,true);
                // Asks for the soft keyboard to be visible as soon as the dialog opens.
                searchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                searchDialog.show();
        }
    };

    @Override
    public void onResume(){
        super.onResume();
    }

    public void getPhoneContacts(){
        // The shared index map is emptied before each contact is passed to FetchContacts, so
        // entries from an earlier build are not mixed in.
        ContactsFragmentTab.contactsMapWithIndexes.clear();

        for(Contact c:contactsArrayToAdapter){
            FetchContacts.addToContactList(c,contactsNameList);
        }
        // Case-insensitive name order, so "bob" sorts before "Carl".
        Collections.sort(contactsArrayToAdapter,new Comparator<Contact>() {
            @Override
            public int compare(Contact contact1, Contact contact2) {
                return contact1.getContactName().compareToIgnoreCase(contact2.getContactName());
            }
        });

        Collections.sort(contactsNameList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });

        contactsAdapterWithIndexer = new ContactListAdapterWithIndexer(AddContactToRecipientListActivity.this, R.layout.contacts_adapter_separator_item, contactsArrayToAdapter,contactsNameList,getSupportFragmentManager(), true);

        contactsAdapterWithIndexer = new ContactListAdapterWithIndexer(AddContactToRecipientListActivity.this, R.layout.contacts_adapter_separator_item, contactsArrayToAdapter,contactsNameList,getSupportFragmentManager(), true);

        // setIndexes calls clearList and the add methods on the adapter, so it must run after the
        // adapter is created and before it is attached.
        setIndexes();
        customListWithIndexer.setAdapter(contactsAdapterWithIndexer);
        contactsAdapterWithIndexer.notifyDatasetChanged();
    }

    public void setIndexes(){
        // Emptying the adapter first means a rebuild does not repeat any rows.
        contactsAdapterWithIndexer.clearList();

        Set<String> keys = ContactsFragmentTab.contactsMapWithIndexes.keySet();
        sections=new String[keys.size()];
        ArrayList<String> list=new ArrayList<>(keys);
        // Natural String order is case-sensitive, so a key "B" sorts before "a".
        Collections.sort(list);

        int i=0;
        for(String s : list){
            sections[i]=s;
            i++;
            // A Contact with two empty strings serves as the header row and carries only the
            // letter; keys {"B","A"} give rows A header, A's contacts, B header, B's contacts.
            Contact separatorContact=new Contact("","");
            separatorContact.setContactletter(s);
            contactsAdapterWithIndexer.addSeparatorItem(separatorContact);
            for(Contact a:ContactsFragmentTab.contactsMapWithIndexes.get(s)){
                contactsAdapterWithIndexer.addContactItem(a);
                contactsMap.put(a.getContactName(), a);
            }
        }
    }

    //receiving messages from other threads/activity
    public void onEvent(String refresh){
        // EventBus calls this for every posted String, and any value other than
        // "refreshChoosedList" is only logged; the redraw is posted to the UI thread because the
        // adapter must be touched there.
        Log.d(TAG, "onEvent " + refresh);
        if(refresh.equals("refreshChoosedList")){
             runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"onEvent refreshing the list");
                contactsAdapterWithIndexer.notifyDataSetChanged();
            }
        });
        }
    }
    @Override
    public void onStart(){
        super.onStart();
        // onStart runs each time the activity becomes visible, so the check stops it from
        // registering twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Unregisters only if registered, matching the guarded register in onStart.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
