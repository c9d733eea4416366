/*
 * Lists contacts with a non-zero server id, taken from
 * ContactsFragmentTab.contactMapContactsFragment, in an indexed list grouped under letter
 * separators with fast scroll. Tapping a row opens ContactProfileActivity. Setup needs
 * READ_CONTACTS: onViewCreated calls init directly or requests the permission, and a granted
 * result calls init. init runs intializeItems, which filters the contacts and binds views, then
 * getPhoneContacts, which sorts them and builds adapters, then setIndexes. setIndexes merges in
 * names the user saved in preferences and turns ContactsFragmentTab.contactsMapWithIndexes into
 * sections. A RefreshList event for this list reruns that chain; EventBus delivery is limited to
 * the span between onStart and onStop.
 */
package fragments.contact_fragments;

import adapters.ContactListAdapterWithFilter;
import adapters.ContactListOptimisedAdapter;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import app.android.myhappy.com.ContactProfileActivity;

import com.myhappy.R;

import data.Contact;
import data.RefreshList;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import utils.ApplicationClass;
import utils.FetchContacts;
import utils.OnSwipeTouchListener;
import utils.Utils;
import utils.UtilsPermissions;
import utils.Variables;

import view.IndexableListView;
import view.SearchDialog;

public class MyHappyFragmentTab extends Fragment implements AdapterView.OnItemClickListener {

    private String TAG = "TAGContactsFragmentTab";
    private ImageView backImageView;
    private LinearLayout layoutContacts;
    private RelativeLayout layoutSearch;
    private RelativeLayout layoutEmptyContacts;
    private SearchView searchViewContacts;
    /**
     * Public static map from contact name to Contact, filled by setIndexes; a later contact with
     * the same name overwrites an earlier one.
     */
    public static Map<String, Contact> contactsMap = new HashMap<String, Contact>();
    public static ArrayList<String> contactsNameList = new ArrayList<String>();
    private ArrayList<Contact> contacts;
    private String[] sections;
    private View fragmentView;
    /**
     * Static filtered list that feeds both the search dialog and the filter adapter.
     * intializeItems clears and refills it in place.
     */
    private static ArrayList<Contact> contactsArrayToAdapter = new ArrayList<Contact>();
    private JSONObject jsonObject;
    private static String version;
    private ListView customListWithFilter;
    private IndexableListView customListWithIndexer;
    private static ContactListAdapterWithFilter contactsAdapterWithFilter;
    private static ContactListOptimisedAdapter contactsAdapterWithIndexer;
    private static String authToken;
    private TextView textViewDone;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ApplicationClass.getInstance().trackScreenView(getActivity().getString(R.string.screen_name_my_happy_contacts_tab));

    }

    View.OnClickListener etxtSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SearchDialog searchDialog = new SearchDialog(getActivity(), contactsArrayToAdapter, false);
            searchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            searchDialog.show();

        }
    };
    /**
     * A left swipe moves ContactsCentralFragment one way with changePage(true), a right swipe the
     * other way with changePage(false).
     */
    private OnSwipeTouchListener paginationOnSwipeTouchListener = new OnSwipeTouchListener(getActivity()) {
        public void onSwipeRight() {
            ContactsCentralFragment.changePage(false);

        }

        public void onSwipeLeft() {
            ContactsCentralFragment.changePage(true);

        }

    };


    public MyHappyFragmentTab() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_my_happy_fragment_tab,
                container, false);
        contacts = new ArrayList<Contact>();
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without permission the setup is deferred to onRequestPermissionsResult, so the list
        // views stay unbound until the user grants it.
        if (UtilsPermissions.checkPermissionReadContacts(getActivity())) {
            init();
        } else {
            requestContactsPermission();
        }
    }

    private void init() {
        intializeItems();
        // The fetched device contacts are only logged here; the list shown comes from the shared
        // map in intializeItems.
        List<Contact> mContacts = FetchContacts.fetchContacts(getActivity());
        Log.d(TAG, "Size "+mContacts.size());
        for(Contact contact : mContacts){
            Log.d(TAG,contact.toString());
        }
        getPhoneContacts();
    }

    /**
     * requestPermissions on a Fragment exists from API 23 on; the TargetApi annotation covers that
     * for lint.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestContactsPermission() {
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, UtilsPermissions.MY_HAPPY_PERMISSIONS_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case UtilsPermissions.MY_HAPPY_PERMISSIONS_REQUEST:
                // Only READ_CONTACTS is requested, so at most one entry can be granted and init
                // runs at most once per result. A denial leaves the screen unbuilt.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        init();
                    }
                }
                break;
        }
    }


    public void intializeItems() {

        ArrayList<Contact> contactArrayList = new ArrayList<Contact>(ContactsFragmentTab.contactMapContactsFragment.values());
        contactsArrayToAdapter.clear();
        for (Contact c : contactArrayList) {

            // A server id of 0 excludes the contact, so only contacts carrying a server id are
            // shown or searched.
            if (c.getServerId() != 0) {

                contactsArrayToAdapter.add(c);
            }

        }

        layoutEmptyContacts = (RelativeLayout) fragmentView.findViewById(R.id.layout_empty_contacts);
        layoutContacts = (LinearLayout) fragmentView.findViewById(R.id.layout_contacts);

        layoutSearch = (RelativeLayout) fragmentView.findViewById(R.id.layout_search);

        customListWithIndexer = (IndexableListView) fragmentView.findViewById(R.id.listview_contact_list_with_indexer);
        customListWithFilter = (ListView) fragmentView.findViewById(R.id.custom_listview_contact_list_with_filter);
        customListWithFilter.setTextFilterEnabled(true);

        customListWithIndexer.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                Log.d(TAG, "onScrollStateChanged " + scrollState);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Close open swipe buttons whose rows have scrolled out of view
                for (int j = 0; j < Variables.buttonObjectArrayList.size(); j++) {
                    if (Variables.buttonObjectArrayList.get(j).getSeparator() == 0) {

                        if (Variables.buttonObjectArrayList.get(j).isOpen()) {
                            if (Variables.buttonObjectArrayList.get(j).getPosition() < firstVisibleItem || Variables.buttonObjectArrayList.get(j).getPosition() > (firstVisibleItem + visibleItemCount)) {
                                Variables.buttonObjectArrayList.get(j).setIsOpen(false);

                                Log.d(TAG, "i got the items " + Variables.buttonObjectArrayList.get(j));

                            }

                        }
                    }


                }


            }
        });

        layoutSearch.setOnClickListener(etxtSearchClick);
        customListWithIndexer.setDivider(null);
        customListWithIndexer.setFastScrollEnabled(true);
        customListWithIndexer.setClickable(true);
        customListWithIndexer.setEnabled(true);
        customListWithIndexer.invalidate();
        customListWithIndexer.setFocusable(true);


        // The filter list stays hidden; only the indexed list is shown even though both are set
        // up.
        customListWithFilter.setVisibility(View.GONE);
        customListWithIndexer.setVisibility(View.VISIBLE);

    }

    public void getPhoneContacts() {

        // The letter map is cleared before the contacts are passed to
        // FetchContacts.addToContactList; setIndexes reads this map afterwards to build the
        // sections.
        ContactsFragmentTab.contactsMapWithIndexes.clear();
        for (Contact c : contactsArrayToAdapter) {


            FetchContacts.addToContactList(c, contactsNameList);
            Log.d(TAG,"HAPPY CONTACT "+c.toString());
        }
        Log.d(TAG, "array size " + contactsArrayToAdapter.size());
        // Case-insensitive, so "bob" sorts before "Carl". The same ordering is applied to the name
        // list below.
        Collections.sort(contactsArrayToAdapter, new Comparator<Contact>() {
            @Override
            public int compare(Contact pm1, Contact pm2) {
                return pm1.getContactName().compareToIgnoreCase(pm2.getContactName());
            }
        });
        Collections.sort(contactsNameList, new Comparator<String>() {
            @Override
            public int compare(String s, String s2) {
                return s.compareToIgnoreCase(s2);
            }
        });
        contactsAdapterWithFilter = new ContactListAdapterWithFilter(getActivity(), contactsArrayToAdapter, 100, contactsNameList);
        // The indexer adapter starts from the contacts list; setIndexes then clears it and adds
        // separator and contact rows itself.
        contactsAdapterWithIndexer = new ContactListOptimisedAdapter(getActivity(), R.layout.contacts_adapter_separator_item, contacts, contactsNameList, getFragmentManager(), false);


        setIndexes();

        customListWithIndexer.setAdapter(contactsAdapterWithIndexer);

        customListWithIndexer.setOnItemClickListener(this);
        contactsAdapterWithIndexer.notifyDatasetChanged();
        customListWithIndexer.setFastScrollAlwaysVisible(true);

    }


    @Override
    public void onResume() {
        super.onResume();
        // The list is null if init has not run yet, for example while permission is still pending.
        if (customListWithIndexer != null) {
            customListWithIndexer.setFastScrollAlwaysVisible(true);
        }
    }

    public void setIndexes() {
        // Must run before the map is read so that names the user added by hand get their own
        // letter groups.
        addContactsAddedByUser();
        contactsAdapterWithIndexer.clearList();
        Set<String> sectionLetters = ContactsFragmentTab.contactsMapWithIndexes.keySet();
        Utils.Log("PHONE_SECTION_LETTERS", sectionLetters.toString());
        Utils.Log("PHONE_MAPS", ContactsFragmentTab.contactsMapWithIndexes.toString());

        sections = new String[sectionLetters.size()];

        List<String> sectionList = new ArrayList<String>(sectionLetters);
        // Natural String order, so sections come out as "A", "B", … For keys {"B","A"} the rows
        // become: A separator, A contacts, B separator, B contacts.
        Collections.sort(sectionList);
        int i = 0;

        for (String s : sectionList) {
            Log.d("SECTION INDEXER", s + " : " + ContactsFragmentTab.contactsMapWithIndexes.get(s));
            sections[i] = s;
            i++;
            // A separator row is a blank Contact that carries only its section letter.
            Contact contact = new Contact("", "");
            contact.setContactletter(s);
            contactsAdapterWithIndexer.addSeparatorItem(contact);
            Utils.Log("BUILDIT", "Letter:" + s + "  " + ContactsFragmentTab.contactsMapWithIndexes.get(s));
            for (Contact c : ContactsFragmentTab.contactsMapWithIndexes.get(s)) {

                contactsAdapterWithIndexer.addContactItem(c);

                contactsMap.put(c.getContactName(), c);
            }


        }
    }

    public void addContactsAddedByUser() {
        // A stored value such as "Ann;bob;" splits to ["Ann","bob"], since split drops trailing
        // empty strings. An empty value yields [""], which is why the list is never empty and
        // blank entries are skipped below.
        String[] contactSringArray = Utils.getContactsAddedByUserFromSharedPreferences(getActivity()).split(";");
        List<String> contactList = new ArrayList<String>(Arrays.asList(contactSringArray));
        Log.d("CCCCC", contactList.toString());
        if (contactList.size() > 0) {
            for (String s : contactList) {
                if (!s.equals("")) {
                    Contact contact = new Contact(s, "");
                    // The key is the uppercased first character, so "bob" goes under "B" beside
                    // contacts whose names start with "B".
                    String letter = "" + s.charAt(0);
                    if (ContactsFragmentTab.contactsMapWithIndexes.get(letter.toUpperCase()) != null) {
                        ContactsFragmentTab.contactsMapWithIndexes.get(letter.toUpperCase()).add(contact);
                    } else {
                        ArrayList<Contact> array = new ArrayList<Contact>();
                        array.add(contact);
                        ContactsFragmentTab.contactsMapWithIndexes.put(letter.toUpperCase(), array);
                    }
                    contactsNameList.add(s);
                    contacts.add(contact);
                }
            }
        }
    }

    public void onEvent(RefreshList refreshList) {
        if (refreshList != null) {
            if (refreshList.getListLocation() == RefreshList.MY_HAPPY_CONTACT_LIST) {
                // contacts is cleared first because addContactsAddedByUser appends the user-added
                // names to it again on every rebuild.
                contacts.clear();
                intializeItems();
                getPhoneContacts();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> listViewCopy, final View view, final int index,
                            final long l) {

        Intent contactProfileIntent = new Intent(getActivity(), ContactProfileActivity.class);
        contactProfileIntent.putExtra("fromWhere", "ContactListAdapterWithIndexer");
        // The chosen contact is handed over through a static field on the adapter, not through the
        // intent. getContact receives the raw list position, which also counts separator rows.
        ContactListOptimisedAdapter.selectedContact = contactsAdapterWithIndexer.getContact(index);


        startActivity(contactProfileIntent);

    }
}
