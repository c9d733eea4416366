/*
 * Lets the user pick contacts to mark as favourites from the app contacts kept in shared
 * preferences. onCreate must call intializeItems first, which filters the stored contacts and
 * binds the views, and then getPhoneContacts, which sorts them and fills an indexed list through
 * setIndexes using the shared ContactsFragmentTab.contactsMapWithIndexes map. Selection state
 * lives in static Variables lists that this screen clears on start, and the Done button sends
 * whatever Variables.contactArrayList holds through ApiFunctions.saveFavouriteContact. A String
 * EventBus event redraws the list, and the search row opens a SearchDialog over the same contacts.
 */
package app.android.myhappy.com;

import adapters.ContactListAdapterWithFilter;
import adapters.ContactListAdapterWithIndexer;

import android.content.Intent;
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

import data.Contact;

import de.greenrobot.event.EventBus;

import fragments.contact_fragments.ContactsFragmentTab;
import fragments.contact_fragments.FavouriteFragmentTab;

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

public class AddFavouriteActivity extends FragmentActivity {


    /**
     * Static, so it outlives this activity; setIndexes adds each listed contact keyed by its name,
     * so two contacts with the same name leave only the later one, and nothing here removes
     * entries.
     */
    public static Map<String, Contact> contactsMap = new HashMap<String, Contact>();
    private static final String TAG = AddFavouriteActivity.class.getSimpleName();

    /**
     * Also static; getPhoneContacts passes it to FetchContacts.addToContactList and then sorts it
     * case-insensitively, and this class never clears it between openings.
     */
    public static ArrayList<String> contactsNameList = new ArrayList<String>();
    private ListView customListWithFilter;
    private ContactListAdapterWithFilter contactsAdapterWithFilter;
    private ContactListAdapterWithIndexer contactsAdapterWithIndexer;

    private IndexableListView customListWithIndexer;
    private ArrayList<Contact> contactsArrayToAdapter = new ArrayList<Contact>();

    private RelativeLayout layoutEmptyContacts, layoutSearch;
    private LinearLayout layoutContacts;
    private TextView mTextViewEmptyList;


    /**
     * Filled by setIndexes with the section letters in sorted order, one per separator row.
     */
    private String[] sections;
    private ImageView backImageView;
    private TextView textViewDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_favourite);
        intializeItems();
        getPhoneContacts();
    }

    public void intializeItems() {
        Log.d(TAG, "intializeItems");
        ArrayList<Contact> contactArrayList = SharePreferencesFunctions.getMyHappyContactsFromSharedPreferences(getApplicationContext());
        // Both shared lists are emptied first, so button entries and picks left from another
        // screen do not carry into the scroll handling or the Done button.
        Variables.buttonObjectArrayList.clear();
        Variables.contactArrayList.clear();

        //keep only server contacts that are not yet marked as favourite
        contactsArrayToAdapter.clear();
        contactsArrayToAdapter = new ArrayList<Contact>();
        for (Contact contact : contactArrayList) {
            if (contact.getServerId() != 0 && !contact.isFavorite()) {
                contactsArrayToAdapter.add(contact);
            }
        }

        layoutEmptyContacts = (RelativeLayout) findViewById(R.id.layout_empty_contacts);
        layoutContacts = (LinearLayout) findViewById(R.id.layout_contacts);
        layoutSearch = (RelativeLayout) findViewById(R.id.layout_search);
        Utils.setCentralActivityTitle(this, "ADD FAVOURITE");

        mTextViewEmptyList = (TextView) findViewById(R.id.txtEmptyDetails);
        customListWithIndexer = (IndexableListView) findViewById(R.id.listview_contact_list_with_indexer);
        customListWithFilter = (ListView) findViewById(R.id.custom_listview_contact_list_with_filter);
        customListWithIndexer.setEmptyView(mTextViewEmptyList);
        // Both lists share the same empty-state text view.
        customListWithFilter.setEmptyView(mTextViewEmptyList);
        customListWithFilter.setTextFilterEnabled(true);
        customListWithIndexer.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                Log.d(TAG, "onScrollStateChanged " + scrollState);
            }


            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Closes every open non-separator entry whose position lies outside the visible
                // range: with firstVisibleItem 10 and visibleItemCount 8, positions below 10 or
                // above 18 are closed, while 18 itself, one past the last visible row, stays open.
                for (int j = 0; j < Variables.buttonObjectArrayList.size(); j++) {
                    if (Variables.buttonObjectArrayList.get(j).getSeparator() == 0 && Variables.buttonObjectArrayList.get(j).isOpen() && (Variables.buttonObjectArrayList.get(j).getPosition() < firstVisibleItem || Variables.buttonObjectArrayList.get(j).getPosition() > (firstVisibleItem + visibleItemCount))) {
                        Variables.buttonObjectArrayList.get(j).setIsOpen(false);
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


        // Only the indexed list is shown; the filter list stays hidden.
        customListWithFilter.setVisibility(View.GONE);
        customListWithIndexer.setVisibility(View.VISIBLE);

        layoutSearch.setOnClickListener(layoutSearchClick);

        textViewDone=(TextView)findViewById(R.id.txtv_add_text);
        textViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save call runs only when something was picked, but the result is set and the
                // screen finished either way.
                if(Variables.contactArrayList.size()>0)
                    ApiFunctions.saveFavouriteContact(AddFavouriteActivity.this, Variables.contactArrayList);
                Intent returnIntent = new Intent();
                // FavouriteFragmentTab.REQUEST_CODE_FAVOURITE is passed as the result code, so the
                // opener receives that value rather than RESULT_OK.
                setResult(FavouriteFragmentTab.REQUEST_CODE_FAVOURITE, returnIntent);
                finish();

            }
        });
        backImageView=(ImageView)findViewById(R.id.imgView_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent(AddFavouriteActivity.this, CentralActivity.class);
                // The intent is returned only as result data; it does not start CentralActivity.
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();

    }


    public void getPhoneContacts() {
        // Cleared first because the map is shared with ContactsFragmentTab; setIndexes later reads
        // its keys and lists, after the loop below passes each contact to
        // FetchContacts.addToContactList.
        ContactsFragmentTab.contactsMapWithIndexes.clear();
        for (Contact contact : contactsArrayToAdapter) {
            // contactsArrayToAdapter already excludes favourites, so this test passes for every
            // entry.
            if (!contact.isFavorite())
                FetchContacts.addToContactList(contact, contactsNameList);
        }
        Log.d(TAG, "array size " + contactsArrayToAdapter.size());
        // Case-insensitive sort by name, so "anna" and "Bob" end up in the order anna, Bob; a null
        // name would throw here.
        Collections.sort(contactsArrayToAdapter, new Comparator<Contact>() {
            public int compare(Contact o1, Contact o2) {
                return (o1.getContactName().compareToIgnoreCase(o2.getContactName()));
            }
        });
        Collections.sort(contactsNameList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });
        contactsAdapterWithFilter = new ContactListAdapterWithFilter(this, contactsArrayToAdapter, 100, contactsNameList);
        contactsAdapterWithIndexer = new ContactListAdapterWithIndexer(this, R.layout.contacts_adapter_separator_item, contactsArrayToAdapter, contactsNameList, getSupportFragmentManager(), true);
        // setIndexes fills the indexed adapter's rows before the adapter is attached to the list.
        setIndexes();
        customListWithIndexer.setAdapter(contactsAdapterWithIndexer);
        contactsAdapterWithIndexer.notifyDatasetChanged();

    }

    /**
     * Rebuilds the adapter rows from the shared map: keys are sorted case-sensitively, and each
     * letter adds a separator row followed by that letter's contacts. For keys {"B", "A"},
     * sections becomes ["A", "B"] and the rows run separator A, A's contacts, separator B, B's
     * contacts.
     */
    public void setIndexes() {
        contactsAdapterWithIndexer.clearList();
        Set<String> sectionLetters = ContactsFragmentTab.contactsMapWithIndexes.keySet();
        Utils.Log("PHONE_SECTION_LETTERS", sectionLetters.toString());
        Utils.Log("PHONE_MAPS", ContactsFragmentTab.contactsMapWithIndexes.toString());
        sections = new String[sectionLetters.size()];
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        Collections.sort(sectionList);

        int i = 0;
        for (String letter : sectionList) {
            Log.d("SECTION INDEXER", letter + " : " + ContactsFragmentTab.contactsMapWithIndexes.get(letter));
            sections[i] = letter;
            i++;
            // A separator is an empty Contact that carries only its letter and is added through
            // addSeparatorItem.
            Contact separatorcontactsListItem = new Contact("", "");
            separatorcontactsListItem.setContactletter(letter);
            contactsAdapterWithIndexer.addSeparatorItem(separatorcontactsListItem);
            Utils.Log("BUILDIT", "Letter:" + letter + "  " + ContactsFragmentTab.contactsMapWithIndexes.get(letter));
            for (Contact contactsListItem : ContactsFragmentTab.contactsMapWithIndexes.get(letter)) {
                contactsAdapterWithIndexer.addContactItem(contactsListItem);
                contactsMap.put(contactsListItem.getContactName(), contactsListItem);
            }
        }
    }

    /**
     * EventBus calls this for every posted String; only "refreshChoosedList" has an effect, and
     * the redraw goes to the UI thread because the event can arrive on the posting thread.
     */
    public void onEvent(final String refresh) {
        Log.d(TAG, "onEvent " + refresh);
        if (refresh.equals("refreshChoosedList")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onEvent refreshing the list");
                    contactsAdapterWithIndexer.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check matters because onStart runs again after each onStop while
        // unregistering waits for onDestroy, and registering the same subscriber twice would
        // throw.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }




    //region EventListener
    private View.OnClickListener layoutSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog works on the same contactsArrayToAdapter list shown here.
            SearchDialog searchContactDialog = new SearchDialog(AddFavouriteActivity.this,contactsArrayToAdapter,true);
            searchContactDialog.setIsWithDoneButton(true);
            // Asks for the soft keyboard to be visible when the dialog opens.
            searchContactDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            searchContactDialog.show();
        }
    };
}
