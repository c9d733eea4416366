/*
 * Screen for picking contacts from a list kept in shared preferences, to start a one-to-one or
 * group chat. onCreate clears the shared selection and wires the views, then getPhoneContacts
 * sorts the contacts and names and calls setIndexes. setIndexes fills the indexer adapter with one
 * separator row per letter, each followed by that letter's contacts from the static
 * ContactsFragmentTab.contactsMapWithIndexes. The chosen contacts live in the static
 * Variables.contactArrayList, and EventBus events (registered in onStart) update the Done button
 * and the counter. Done opens the next chat screen with the chosen contacts as JSON and clears the
 * shared static state.
 */
package app.android.myhappy.com;

import adapters.ContactListAdapterWithFilter;
import adapters.ContactListAdapterWithIndexer;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.myhappy.R;

import data.ChossedUserCounter;
import data.Contact;

import de.greenrobot.event.EventBus;

import fragments.contact_fragments.ContactsFragmentTab;

import java.util.ArrayList;
import java.util.Arrays;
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
import view.TextViewPlus;

public class NewChatActivity extends FragmentActivity{
    private String TAG = getClass().getName().toString();

    /**
     * Static, so it is shared by every instance; getPhoneContacts empties it before each rebuild,
     * then names are added through FetchContacts and addContactsAddedByUser.
     */
    public static ArrayList<String> contactsNameList = new ArrayList<>();
    public static int contactChoosedCounter=0;
    private ArrayList<Contact> contactsArrayToAdapter = new ArrayList<Contact> ();

    //view
    private ImageView backImageView;

    private ContactListAdapterWithFilter contactsAdapterWithFilter;
    private ContactListAdapterWithIndexer contactsAdapterWithIndexer;

    private ListView customListWithFilter;
    private RelativeLayout relativeLayoutSearch;
    private IndexableListView customListWithIndexer;
    private RelativeLayout relativeLayoutCounter;
    private TextViewPlus textViewCounter;
    private TextViewPlus textViewDone, textViewNext;

    /**
     * Keyed by contact name, so two contacts with the same name keep only the one added last in
     * section order; being static, entries stay across instances.
     */
    public static Map<String,Contact> contactsMap = new HashMap<String,Contact>();

    /**
     * Sorted section letters, one per key of the shared letter map, filled in setIndexes.
     */
    private String[] sections;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat);

        // Empties the shared selection so choices from an earlier visit do not count on this
        // screen.
        Variables.contactArrayList.clear();

        intializeItems();

        getPhoneContacts();
    }

    public void intializeItems(){
        ArrayList<Contact> contactArrayList= SharePreferencesFunctions.getMyHappyContactsFromSharedPreferences(getApplicationContext());
        // Empties the previous list before the field is pointed at the list just loaded from
        // preferences.
        contactsArrayToAdapter.clear();
        contactsArrayToAdapter=contactArrayList;
        Log.d(TAG,"contactsArrayToAdapter "+contactsArrayToAdapter.size());

        Utils.setCentralActivityTitle(this,getString(R.string.new_chat));
        customListWithIndexer=(IndexableListView)findViewById(R.id.listview_contact_list_with_indexer);
        customListWithFilter=(ListView)findViewById(R.id.custom_listview_contact_list_with_filter);
        customListWithFilter.setTextFilterEnabled(true);

        customListWithIndexer.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d(TAG, "onScrollStateChanged " + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (int i = 0; i < Variables.buttonObjectArrayList.size(); i++) {
                    if (Variables.buttonObjectArrayList.get(i).getSeparator() == 0 && Variables.buttonObjectArrayList.get(i).isOpen()) {
                        //if current are not in the range
                        if ((Variables.buttonObjectArrayList.get(i).getPosition() < firstVisibleItem) ||
                                (Variables.buttonObjectArrayList.get(i).getPosition() > (firstVisibleItem + visibleItemCount))) {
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

        // The indexed list is shown first and the filter list stays hidden.
        customListWithFilter.setVisibility(View.GONE);
        customListWithIndexer.setVisibility(View.VISIBLE);

        relativeLayoutCounter=(RelativeLayout)findViewById(R.id.relative_layout_counter_new_chat_activity);
        // Hidden until Next is pressed or a counter event reports more than one chosen contact.
        relativeLayoutCounter.setVisibility(View.GONE);
        textViewCounter=(TextViewPlus)findViewById(R.id.textview_counter_new_chat_activity);

        textViewDone=(TextViewPlus)findViewById(R.id.textview_done);
        textViewDone.setOnClickListener(textViewDoneClick);

        textViewNext=(TextViewPlus)findViewById(R.id.textview_next);
        textViewNext.setOnClickListener(textViewNextClick);

        backImageView=(ImageView)findViewById(R.id.img_view_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back reports RESULT_CANCELED to the caller and closes the screen.
                Intent returnIntent=new Intent(NewChatActivity.this, CentralActivity.class);
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });

        relativeLayoutSearch=(RelativeLayout)findViewById(R.id.layout_search);
        relativeLayoutSearch.setOnClickListener(relativeLayoutSearchClick);

    }

    public void getPhoneContacts(){
        // Both shared collections are emptied first so a second call does not add every contact
        // twice.
        ContactsFragmentTab.contactsMapWithIndexes.clear();
        contactsNameList.clear();
        for (Contact c : contactsArrayToAdapter) {
            FetchContacts.addToContactList(c, contactsNameList);
        }
        Log.d(TAG,"array size "+contactsArrayToAdapter.size());

        // Case-insensitive order, so "bob" sorts before "Carl" although 'b' has a higher char code
        // than 'C'.
        Collections.sort(contactsArrayToAdapter, new Comparator<Contact>() {
            @Override
            public int compare(Contact contact1, Contact contact2) {
                return contact1.getContactName().compareToIgnoreCase(contact2.getContactName());
            }
        });
        Collections.sort(contactsNameList, new Comparator<String>() {
            @Override
            public int compare(String name1, String name2) {
                return name1.compareToIgnoreCase(name2);
            }
        });

        contactsAdapterWithIndexer = new ContactListAdapterWithIndexer(this,R.layout.contacts_adapter_separator_item, contactsArrayToAdapter, contactsNameList, getSupportFragmentManager(), true);
        contactsAdapterWithIndexer.setCanBeSetFeatureDisableDoneButton(true);

        contactsAdapterWithFilter=new ContactListAdapterWithFilter(this,contactsArrayToAdapter,100,contactsNameList);

        contactsAdapterWithIndexer = new ContactListAdapterWithIndexer(this,R.layout.contacts_adapter_separator_item, contactsArrayToAdapter, contactsNameList, getSupportFragmentManager(), true);
        contactsAdapterWithIndexer.setCanBeSetFeatureDisableDoneButton(true);

        // Must run after the indexer adapter exists, since it adds rows to it, and before
        // setAdapter attaches that adapter to the list.
        setIndexes();

        customListWithIndexer.setAdapter(contactsAdapterWithIndexer);
        contactsAdapterWithIndexer.notifyDatasetChanged();
    }

    public void setIndexes() {
        // User-added contacts go into the letter map first so they get rows under their letter.
        addContactsAddedByUser();

        contactsAdapterWithIndexer.clearList();
        Set<String> sectionLetters = ContactsFragmentTab.contactsMapWithIndexes.keySet();
        Utils.Log("PHONE_SECTION_LETTERS",sectionLetters.toString());
        Utils.Log("PHONE_MAPS",ContactsFragmentTab.contactsMapWithIndexes.toString());

        // One slot per distinct letter key, so the loop below fills every entry.
        sections = new String[sectionLetters.size()];
        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
        // Plain String order, so keys {"M", "A"} give sections A then M.
        Collections.sort(sectionList);
        int i = 0;

        for (String s : sectionList) {
            Log.d("SECTION INDEXER",s + " : " + String.valueOf(ContactsFragmentTab.contactsMapWithIndexes.get(s)));
            sections[i] = s;
            i++;
            // A separator row is a contact with empty fields that carries only its section letter.
            Contact contact = new Contact("", "");
            contact.setContactletter(s);
            contactsAdapterWithIndexer.addSeparatorItem(contact);
            Utils.Log("BUILDIT", "Letter:" + s + "  " + String.valueOf(ContactsFragmentTab.contactsMapWithIndexes.get(s)));
            for (Contact c : ContactsFragmentTab.contactsMapWithIndexes.get(s)) {
                contactsAdapterWithIndexer.addContactItem(c);
                contactsMap.put(c.getContactName(), c);
            }
        }
    }

    public void addContactsAddedByUser(){
        String number = Utils.getContactsAddedByUserFromSharedPreferences(this);
        // Entries are separated by ";"; "Ann;;bob" gives "Ann", "" and "bob", and the empty piece
        // is skipped below.
        String[] contactSringArray= number.split(";");
        ArrayList<String> contactList= new ArrayList<>(Arrays.asList(contactSringArray));
        Log.d("CCCCC", contactList.toString());

        if(contactList.size() > 0){
            for(String s:contactList){
                if(!s.equals("")){
                    Contact contact = new Contact(s, "");
                    // The first character, upper-cased, picks the section, so "bob" is filed under
                    // "B".
                    String letter = s.charAt(0) + "";

                    if(ContactsFragmentTab.contactsMapWithIndexes.get(letter.toUpperCase()) != null){
                        ContactsFragmentTab.contactsMapWithIndexes.get(letter.toUpperCase()).add(contact);
                    }
                    else{
                        ArrayList<Contact> array = new ArrayList<>();
                        array.add(contact);
                        ContactsFragmentTab.contactsMapWithIndexes.put(letter.toUpperCase(), array);
                    }
                    // Added after contactsNameList was sorted, so these names sit at its end.
                    contactsNameList.add(s);
                }
            }
        }
    }

    private View.OnClickListener relativeLayoutSearchClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog gets the full contact list and shows its own Done button.
            SearchDialog searchDialog =new SearchDialog(NewChatActivity.this,contactsArrayToAdapter,true);
            searchDialog.setIsWithDoneButton(true);
            searchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            searchDialog.show();
        }
    };

    private View.OnClickListener textViewNextClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shows chosen out of total, for example "3/40", and swaps Next for Done.
            int allSize=contactsArrayToAdapter.size();
            int contactChoosed=Variables.contactArrayList.size();
            relativeLayoutCounter.setVisibility(View.VISIBLE);
            textViewCounter.setText(contactChoosed + "/" + allSize);

            textViewNext.setVisibility(View.GONE);
            textViewDone.setVisibility(View.VISIBLE);
        }
    };

    private View.OnClickListener textViewDoneClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Pops every entry off the platform fragment back stack.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            Intent i=new Intent();
            ArrayList<Contact>contactXmppIds=new ArrayList<>();

            // More than 100 chosen only shows a toast and keeps the screen open.
            if(Variables.contactArrayList.size()>100){
                Toast.makeText(NewChatActivity.this,getString(R.string.too_much_contact_selected),Toast.LENGTH_SHORT).show();
            }else{

                if(Variables.contactArrayList.size()>0){
                    // One contact opens ChatActivity and more than one opens NewGroupChatActivity;
                    // both get the same JSON extra.
                    if(Variables.contactArrayList.size()==1){
                        i=new Intent(NewChatActivity.this,ChatActivity.class);
                    }
                    if(Variables.contactArrayList.size()>1){
                        i=new Intent(NewChatActivity.this,NewGroupChatActivity.class);
                    }
                    // Copied into a new list because the shared selection is cleared right after
                    // startActivity.
                    for(int j=0;j<Variables.contactArrayList.size();j++) {
                        contactXmppIds.add(Variables.contactArrayList.get(j));
                    }

                    String listJson= JsonParser.simpleContactArrayToJson(contactXmppIds);//the chosen contacts are sent as a json string
                    i.putExtra("contactJSONArray",listJson);
                    startActivity(i);
                    // Shared selection, letter map and row states are reset so the next contact
                    // picker starts empty.
                    Variables.contactArrayList.clear();
                    ContactsFragmentTab.contactsMapWithIndexes.clear();
                    Variables.buttonObjectArrayList.clear();
                    finish();

                }else{
                    Toast.makeText(NewChatActivity.this,getString(R.string.choose_a_contact),Toast.LENGTH_SHORT).show();

                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
    }

    /**
     * EventBus delivers String events here; only "refreshChoosedList" acts, and the view work is
     * posted to the UI thread.
     */
    public void onEvent(String refresh) {
        Log.d(TAG, "onEvent " + refresh);
        if (refresh.equals("refreshChoosedList")) {

            runOnUiThread(new Runnable() {
                public void run() {
                    Log.d(TAG, "onEvent refreshing the list");
                    contactsAdapterWithIndexer.notifyDataSetChanged();
                    // Done looks active and is clickable only while at least one contact is
                    // chosen.
                    if (Variables.contactArrayList != null && Variables.contactArrayList.size() > 0) {
                        textViewDone.setTextColor(Color.WHITE);
                        textViewDone.setClickable(true);
                    }
                    else {
                        textViewDone.setTextColor(getResources().getColor(R.color.transparent_white_color));
                        textViewDone.setClickable(false);
                    }
                }});
        }
    }

    public void onEvent(final ChossedUserCounter chossedUserCounter){
        // Only counter events tagged for this screen are handled; the counter appears once more
        // than one contact is chosen and hides otherwise.
        if(chossedUserCounter.getWhere()==ChossedUserCounter.NEW_CHAT_COUNTER){
            runOnUiThread(new Runnable() {
                public void run() {
                    if(chossedUserCounter.getNumber()>1){
                        int allSize=contactsArrayToAdapter.size();
                        int contactChoosed=Variables.contactArrayList.size();
                        relativeLayoutCounter.setVisibility(View.VISIBLE);
                        textViewCounter.setText(contactChoosed + "/" + allSize);

                    }else{
                        relativeLayoutCounter.setVisibility(View.GONE);
                    }
                }});
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check keeps a second onStart from registering twice; unregistering
        // happens only in onDestroy, so events still arrive while the screen is stopped.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
