/*
 * Lets the user pick contacts to block. intializeItems loads the MyHappy contacts saved in shared
 * preferences and keeps the unblocked ones. getPhoneContacts then passes them to FetchContacts and
 * builds an indexed adapter from ContactsFragmentTab.contactsMapWithIndexes, putting a separator
 * row before each letter's contacts. Done reads Variables.contactArrayList, which onCreate clears.
 * If it holds any contacts they are sent to ApiFunctions.blockingContactsToApi with "1", and
 * BlockedUserActivity is reopened; back returns RESULT_CANCELED instead.
 */
package app.android.myhappy.com;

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

import com.myhappy.R;

import data.Contact;

import fragments.contact_fragments.ContactsFragmentTab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import utils.ApiFunctions;
import utils.FetchContacts;
import utils.SharePreferencesFunctions;
import utils.Utils;
import utils.Variables;

import view.IndexableListView;
import view.SearchDialog;
import view.TextViewPlus;

public class BlockingUsersListActivity extends FragmentActivity {
    private String TAG = "TAGContactsFragmentTab";
    private IndexableListView customListWithIndexer;
    private ListView customListWithFilter;
    private ArrayList<Contact> contacts;
    private RelativeLayout layoutSearch;
    private String[] sections;
    private ArrayList<Contact> contactsArrayToAdapter = new ArrayList<>();
    /**
     * Keyed by contact name, so of two contacts with the same name only the one added last is
     * kept.
     */
    public static Map<String, Contact> contactsMap = new HashMap<>();
    public static ArrayList<String> contactsNameList = new ArrayList<>();
    private ContactListAdapterWithIndexer contactsAdapterWithIndexer;
    private TextViewPlus textViewDone;
    private ImageView backImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocking_users_list);
        intializeItems();
        contacts = new ArrayList<Contact>();
        // This must follow intializeItems, which fills contactsArrayToAdapter and finds the list
        // view that getPhoneContacts sets the adapter on.
        getPhoneContacts();
        if(Variables.contactArrayList != null){
            Variables.contactArrayList.clear();
        }
    }

    public void intializeItems() {
        ArrayList<Contact> contactArrayList = SharePreferencesFunctions.getMyHappyContactsFromSharedPreferences(getApplicationContext());
        contactsArrayToAdapter.clear();
        for(Contact c : contactArrayList){

            Log.d(TAG, "contact IsBlocked :" + c.getIsBlocked() + " isFavorite: " + c.isFavorite() + " name:" + c.getContactName());
            // Only contacts whose flag is exactly "0" are offered. For example, one saved by
            // BlockedUserActivity with "1" is left out.
            if(c.getIsBlocked().equals("0")){
                contactsArrayToAdapter.add(c);
            }
        }

        layoutSearch = (RelativeLayout) findViewById(R.id.layout_search);

        Utils.setCentralActivityTitle(this, "BLOCK CONTACTS");
        customListWithIndexer = (IndexableListView) findViewById(R.id.listview_contact_list_with_indexer);
        customListWithFilter = (ListView) findViewById(R.id.custom_listview_contact_list_with_filter);
        customListWithFilter.setTextFilterEnabled(true);

        customListWithIndexer.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d(TAG, "onScrollStateChanged " + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Closes every open non-separator entry whose position falls outside the visible
                // range. For example, with firstVisibleItem 10 and visibleItemCount 5, positions 9
                // and 16 are closed, while 10 to 15 stay open.
                for (int i = 0; i < Variables.buttonObjectArrayList.size(); i++) {
                    if (Variables.buttonObjectArrayList.get(i).getSeparator() == 0) {
                        if (Variables.buttonObjectArrayList.get(i).isOpen() &&
                                ((Variables.buttonObjectArrayList.get(i).getPosition() < (firstVisibleItem)) ||
                                        (Variables.buttonObjectArrayList.get(i).getPosition() > (firstVisibleItem + visibleItemCount)))) {
                            Variables.buttonObjectArrayList.get(i).setIsOpen(false);
                            Log.d(TAG, "i got the items " + String.valueOf(Variables.buttonObjectArrayList.get(i)));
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
        customListWithFilter.setVisibility(View.GONE);
        customListWithIndexer.setVisibility(View.VISIBLE);

        layoutSearch.setOnClickListener(beginSearchClick);

        backImageView=(ImageView) findViewById(R.id.img_view_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reports RESULT_CANCELED and sends no block request.
                Intent returnIntent = new Intent(BlockingUsersListActivity.this,CentralActivity.class);
                setResult(RESULT_CANCELED,returnIntent);
                finish();
            }
        });
        textViewDone = (TextViewPlus)findViewById(R.id.textview_done);
        textViewDone.setOnClickListener(textViewDoneClick);
    }

    private View.OnClickListener textViewDoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is sent when no contact was chosen, but BlockedUserActivity is still opened
            // and this one finished.
            if(Variables.contactArrayList.size()>0) {
                ApiFunctions.blockingContactsToApi(BlockingUsersListActivity.this, Variables.contactArrayList, "1");
            }

            Intent i = new Intent(BlockingUsersListActivity.this, BlockedUserActivity.class);
            startActivity(i);
            finish();
        }
    };

    View.OnClickListener beginSearchClick = new View.OnClickListener() {
        public void onClick(View v) {
            SearchDialog searchDialog = new SearchDialog(BlockingUsersListActivity.this, contactsArrayToAdapter, true);
            searchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            searchDialog.show();
        }
    };
    @Override
    public void onResume() {
        super.onResume();
    }

    public void getPhoneContacts() {
        // The index map is cleared first, so the sections built later come only from the contacts
        // passed to addToContactList below.
        ContactsFragmentTab.contactsMapWithIndexes.clear();
        for (Contact c : contactsArrayToAdapter) {
            FetchContacts.addToContactList(c, contactsNameList);
        }
        Log.d(TAG, "array size " + contactsArrayToAdapter.size());

        // sort the array
        Collections.sort(contactsArrayToAdapter, new Comparator<Contact>() {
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

        // contacts have indexes adapter
        contactsAdapterWithIndexer = new ContactListAdapterWithIndexer(this,
                R.layout.contacts_adapter_separator_item, contacts, contactsNameList, getSupportFragmentManager(), true);
        contactsAdapterWithIndexer.setCanBeSetFeatureDisableDoneButton(true);

        contactsAdapterWithIndexer = new ContactListAdapterWithIndexer(this,
                R.layout.contacts_adapter_separator_item, contacts, contactsNameList, getSupportFragmentManager(), true);
        contactsAdapterWithIndexer.setCanBeSetFeatureDisableDoneButton(true);

        // The rows must be added before the adapter is attached, and notifyDatasetChanged then
        // makes the list draw them.
        setIndexes();
        customListWithIndexer.setAdapter(contactsAdapterWithIndexer);
        contactsAdapterWithIndexer.notifyDatasetChanged();

    }

    /**
     * Rebuilds the adapter rows from the index map. The section keys are sorted in plain String
     * order, so it is case-sensitive. Each key adds a separator row carrying only its letter,
     * followed by that letter's contacts, and each contact is also recorded in contactsMap. For
     * example, keys {"B","A"} give: A separator, A contacts, B separator, B contacts.
     */
    public void setIndexes() {
        contactsAdapterWithIndexer.clearList();
        Set<String> sectionLetters = ContactsFragmentTab.contactsMapWithIndexes.keySet();
        sections = new String[sectionLetters.size()];
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        Collections.sort(sectionList);
        int i = 0;
        //set Index for adapters ,, separator should added to list before contacts
        for (String s : sectionList) {
            sections[i++] = s;
            //add to separator item
            Contact contact = new Contact("", "");
            contact.setContactletter(s);
            contactsAdapterWithIndexer.addSeparatorItem(contact);
            for (Contact c : ContactsFragmentTab.contactsMapWithIndexes.get(s)) {
                contactsAdapterWithIndexer.addContactItem(c);
                contactsMap.put(c.getContactName(), c);
            }
        }
    }
}
