/*
 * Shows the phone's address-book contacts in an alphabetically indexed list, after posting them to
 * a server that reports which of them use the service. On resume, once READ_CONTACTS is held, the
 * contacts are read, keyed by id in a static map, and a background task posts them as JSON. The
 * reply updates those Contact objects in place and saves the matched, favourite and blocked sets
 * in shared preferences. On success or on a network failure, setList sorts the contacts, creates
 * the adapters and calls setIndexes, which adds one separator row per first letter followed by
 * that letter's contacts. Several maps and lists are static, so they outlive each load and each
 * fragment instance, and EventBus events trigger a rebuild or a new upload.
 */
package fragments.contact_fragments;

import adapters.ContactListAdapterWithFilter;
import adapters.ContactListAdapterWithIndexer;
import adapters.ContactListOptimisedAdapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.android.myhappy.com.ContactProfileActivity;
import app.android.myhappy.com.SignUpActivity;

import com.myhappy.R;

import data.Contact;
import data.DeleteContact;
import data.RefreshList;

import database.DatabaseManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ApplicationClass;
import utils.FetchContacts;
import utils.JsonParser;
import utils.OnSwipeTouchListener;
import utils.SharePreferencesFunctions;
import utils.Utils;
import utils.UtilsPermissions;
import utils.Variables;
import utils.WaitingDialog;

import view.IndexableListView;
import view.SearchDialog;

/**
 * Implements OnItemClickListener so that a tap on a row of the indexed list opens the profile of
 * the contact at that position.
 */
public class ContactsFragmentTab extends Fragment implements AdapterView.OnItemClickListener {

    private String TAG = "TAGContactsFragmentTab";

    /**
     * Contacts grouped by upper-case first letter, whose keys become the list's sections in
     * setIndexes. Being static, entries added by addContactsAddedByUser stay across loads, which
     * is why that method checks for names already filed.
     */
    public static   Map<String, ArrayList<Contact>> contactsMapWithIndexes = new HashMap<String, ArrayList<Contact>>();
    /**
     * Filled by setIndexes and keyed by display name, so when two contacts share a name the one
     * added later replaces the earlier one.
     */
    public static   Map<String, Contact> contactsMap = new HashMap<String, Contact>();

    /**
     * Name list handed to both adapters. setList appends to it and sorts it case-insensitively,
     * and addContactsAddedByUser appends user-entered names afterwards.
     */
    public static  ArrayList<String> contactsNameList = new ArrayList<String>();

    /**
     * Phone contacts keyed by their contact id, rebuilt by getPhoneContacts. The server reply
     * looks entries up by its "id" field and updates them in place, or removes the one that
     * carries the user's own number.
     */
    public static Map<String, Contact> contactMapContactsFragment = new HashMap<String, Contact>();

    /**
     * Static so that the reply handler and onPause can stop its loading dialog. A new instance
     * replaces it on every onCreateView.
     */
    public static WaitingDialog waitingDialog;

    private View fragmentView;

    private IndexableListView customListWithIndexer;
    private LinearLayout layoutContacts;
    private RelativeLayout layoutEmptyContacts;
    private RelativeLayout layoutSearch;
    private ListView    customListWithFilter;
    private ContactListOptimisedAdapter contactsAdapterWithIndexerOptimised;
    private ContactListAdapterWithIndexer contactsAdapterWithIndexer;
    private ContactListAdapterWithFilter contactsAdapterWithFilter;
    /**
     * Current contact list, replaced by getPhoneContacts and extended by addContactsAddedByUser.
     * setList sorts it and the search dialog reads it.
     */
    public ArrayList<Contact> contacts;
    /**
     * Section letters in sorted order, rebuilt by each setIndexes call.
     */
    private String sections[];

    /**
     * The running upload task, which getPhoneContacts cancels before starting another one.
     */
    private GetContactsAsyncTask mAsyncTask;
    private RelativeLayout relativeLayoutSearch;

    private DatabaseManager manager;
    private JSONObject jsonObject;
    /**
     * Static, and re-read from shared preferences at the start of each upload.
     */
    private static String authToken;
    private static String version;

    public ContactsFragmentTab() {}

    /**
     * The list passed here is replaced once getPhoneContacts runs. Android recreates fragments
     * through the empty constructor, so the list does not survive recreation.
     */
    @SuppressLint("ValidFragment")
    public ContactsFragmentTab(ArrayList<Contact> contacts) {

        this.contacts = contacts;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Utils.Log(TAG,"onCreateView()");

        // Only the root view is inflated here. Child views are looked up in intializeItems, which
        // runs only after the permission check, so fields such as customListWithIndexer stay null
        // until then.
        fragmentView = inflater.inflate(R.layout.fragment_contacts_fragment_tab, container, false);

        ApplicationClass.getInstance().trackScreenView(getActivity().getString(R.string.screen_name_contacts_tab));

        // Guarded because the view can be created again for the same fragment instance.
        // onDestroyView unregisters, so each view lifetime has exactly one registration.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        waitingDialog = new WaitingDialog(getActivity());

        Utils.setAllCentralActivityItemsVisibility(getActivity(), View.GONE);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Utils.Log(TAG,"onCreateView()");

        Utils.Log("INDEX","RESUME");

        if(contacts != null){
            contacts = new ArrayList<Contact>();
        }
        // Without READ_CONTACTS the fragment asks for it, and initialise runs from
        // onRequestPermissionsResult once it is granted.
        if(UtilsPermissions.checkPermissionReadContacts(getActivity())){
            initialise();
        }else {
            requestInFragmentReadContactsPermission();
        }

    }

    /**
     * Reading contacts and starting the upload come before the view lookup. setList reaches the
     * list views only later, posted to the UI thread from the upload, so by then intializeItems
     * has already filled customListWithIndexer.
     */
    private void initialise(){
        // Loads the phone contacts and starts sending them to the server
        getPhoneContacts();

        intializeItems();

        /**
         * Fast scroller setup for the indexed list
         */
        customListWithIndexer.setDivider(null);
        // Keeps the fast-scroll index visible at all times, even when the list is not scrolling.
        customListWithIndexer.setFastScrollEnabled(true);
        customListWithIndexer.setFastScrollAlwaysVisible(true);

        customListWithIndexer.setClickable(true);
        customListWithIndexer.setEnabled(true);
        customListWithIndexer.invalidate();
        customListWithIndexer.setFocusable(true);

        layoutContacts.setVisibility(View.VISIBLE);
        layoutEmptyContacts.setVisibility(View.GONE);

    }

   /**
    * Requesting through the fragment delivers the answer to this fragment's
    * onRequestPermissionsResult rather than to the activity's.
    */
   @TargetApi(Build.VERSION_CODES.M)
    public void requestInFragmentReadContactsPermission(){

       requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},UtilsPermissions.MY_HAPPY_PERMISSIONS_REQUEST);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code used by requestInFragmentReadContactsPermission is handled, and
        // any other code is ignored.
        switch (requestCode) {
            case UtilsPermissions.MY_HAPPY_PERMISSIONS_REQUEST: {

                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        initialise();
                    }
                }
            }
        }
    }

    /**
     * Finds the child views in fragmentView, so onCreateView must have run first. The filter list
     * starts hidden and the indexed list shown.
     */
    public void intializeItems(){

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

                // Close any open item buttons that scrolled out of view
                for (int index = 0 ; index < Variables.buttonObjectArrayList.size(); index++){

                    // Only non-separator buttons that are open and lie outside the visible range
                    // are closed. With firstVisibleItem 10 and visibleItemCount 8, positions 9 and
                    // 19 close, but 18 stays open because the test uses ">" against 18.
                    if(Variables.buttonObjectArrayList.get(index).getSeparator() == 0 && Variables.buttonObjectArrayList.get(index).isOpen() && (Variables.buttonObjectArrayList.get(index).getPosition() < firstVisibleItem  || Variables.buttonObjectArrayList.get(index).getPosition() > (firstVisibleItem + visibleItemCount))){
                        Variables.buttonObjectArrayList.get(index).setIsOpen(false);
                        Log.d(TAG, "i got the items " + String.valueOf(Variables.buttonObjectArrayList.get(index)));
                    }
                }
            }
        });
        customListWithFilter.setVisibility(View.GONE);
        customListWithIndexer.setVisibility(View.VISIBLE);

        // This is the same view id as layoutSearch, and tapping it opens the search dialog.
        relativeLayoutSearch = (RelativeLayout) fragmentView.findViewById(R.id.layout_search);
        relativeLayoutSearch.setOnClickListener(relativeLayoutSearchClick);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {

            Utils.Log(TAG,"Is visible Execute");
        }

    }

    /**
     * Reads the phone contacts, indexes them by id and starts the upload. The favourite flag is
     * cleared on every contact, so only the server reply can set it again.
     */
    public void getPhoneContacts(){

        contacts = FetchContacts.fetchContacts(getActivity());

        // Cleared first so that a contact no longer on the phone cannot keep a server match from
        // an earlier load.
        contactMapContactsFragment.clear();
        for(int i = 0 ; i < contacts.size(); i++){
            contacts.get(i).setIsFavorite(false);
            contactMapContactsFragment.put(contacts.get(i).getId(), contacts.get(i));
        }

        Utils.Log(TAG,"Contacts size: "+ contacts.size());

        try {
            // A running task is cancelled (with interruption) before a new one is executed. Any
            // exception here is logged and not rethrown.
            if (mAsyncTask == null) {
                Utils.Log(TAG, "Task started " + "Get phone contacts");
                mAsyncTask = new GetContactsAsyncTask();
                mAsyncTask.execute();
            } else {
                mAsyncTask.cancel(true);
                if (mAsyncTask.isCancelled()) {
                    mAsyncTask = null;
                }
                mAsyncTask = new GetContactsAsyncTask();
                mAsyncTask.execute();
            }
        }catch (Exception e){
            Log.e(TAG, "Exception " + e.getMessage());
        }
    }

    /**
     * Builds the list rows. Contacts whose number equals the user's stored number are not passed
     * to FetchContacts.addToContactList, but they stay in contacts. Both lists are sorted
     * case-insensitively before the adapters are made. User-added names join in setIndexes, after
     * the sorts, so they land at the end of contacts and contactsNameList.
     */
    private void setList(){

        for(Contact c:contacts) {

            if(!c.getPhoneNumber().equals(SharePreferencesFunctions.getPhoneNumberFromSharedPreferences(getActivity())))
                FetchContacts.addToContactList(c, contactsNameList);
        }

        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact contact, Contact contact1) {
                return contact.getContactName().compareToIgnoreCase(contact1.getContactName());
            }
        });

        Collections.sort(contactsNameList, new Comparator<String>() {
            @Override
            public int compare(String s, String s2) {
                return s.compareToIgnoreCase(s2);
            }
        });

        // Both adapters receive the same contacts and name list objects, not copies taken by this
        // code.
        contactsAdapterWithIndexerOptimised = new ContactListOptimisedAdapter(getActivity(), R.layout.contacts_adapter_separator_item ,contacts,contactsNameList, getFragmentManager(), false);

        contactsAdapterWithFilter = new ContactListAdapterWithFilter(getActivity(), contacts, 100, contactsNameList);

        // Must run after the optimised adapter exists, because setIndexes clears and refills it.
        setIndexes();

        customListWithIndexer.setAdapter(contactsAdapterWithIndexerOptimised);
        customListWithIndexer.setOnItemClickListener(this);

    }

    private void refreshList(){

        if(contactsAdapterWithIndexerOptimised != null)
        contactsAdapterWithIndexerOptimised.notifyDataSetChanged();
    }

    /**
     * Rebuilds the adapter rows from contactsMapWithIndexes, separator first and then that
     * letter's contacts. For the keys {"B","A"} the rows are A-separator, A contacts, B-separator,
     * B contacts. The keys are sorted with plain String order, which is case-sensitive, but
     * addContactsAddedByUser always stores them upper-cased.
     */
    public void setIndexes() {

            // Set sections
            addContactsAddedByUser();

            // Rows are rebuilt entirely from the map on each call, starting from clearList.
            contactsAdapterWithIndexerOptimised.clearList();

            Set<String> sectionLetters;

            sectionLetters = contactsMapWithIndexes.keySet();

            Utils.Log("PHONE_SECTION_LETTERS",sectionLetters.toString());

            Utils.Log("PHONE_MAPS",contactsMapWithIndexes.toString());

            // Sized from the key set, so every letter gets exactly one slot, filled below in
            // sorted order.
            sections = new String[sectionLetters.size()];

            ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

            Collections.sort(sectionList);

            int i = 0;

            for (String s : sectionList) {
                Log.d("SECTION INDEXER", s + " : " + contactsMapWithIndexes.get(s));
                sections[i] = s;
                i++;

                // A separator row is an empty-named Contact that carries only its letter.
                Contact contact = new Contact("","");
                contact.setContactletter(s);

                contactsAdapterWithIndexerOptimised.addSeparatorItem(contact);

                Utils.Log("BUILDIT","Letter:"+s+"  "  +contactsMapWithIndexes.get(s));

                for (Contact c : contactsMapWithIndexes.get(s)) {
                    contactsAdapterWithIndexerOptimised.addContactItem(c);
                    contactsMap.put(c.getContactName(),c);
                }
            }
        }
    /**
     * Reads user-added names stored as one ";"-separated string and adds each one to the index
     * map, the name list and contacts. For example, "Ann;Bob" adds two contacts under "A" and "B".
     * A name its letter already holds is not added again.
     */
    public void addContactsAddedByUser(){

        String allContacts = Utils.getContactsAddedByUserFromSharedPreferences(getActivity());

        // An empty stored string splits into [""], and that single empty entry is skipped by the
        // check below. "Ann;;Bob" gives "Ann", "" and "Bob", and trailing separators produce no
        // entries.
        String sepAllContacts[] = allContacts.split(";");

        ArrayList<String> contactList = new ArrayList<String>(Arrays.asList(sepAllContacts));

        Log.d("CCCCC", contactList.toString());

        if(contactList.size() > 0){

            for(String s : contactList){
                if(!s.equals("")){
                    Contact contact = new Contact(s,"");

                    // The first character, upper-cased, picks the key. So "ann" is filed under
                    // "A", but it does not match an existing "Ann", because the duplicate test
                    // compares names exactly.
                    String letter = s.charAt(0) + "";

                    if (contactsMapWithIndexes.get(letter.toUpperCase()) != null) {
                        // A name already filed under its letter, e.g. by an earlier call, is
                        // skipped, so each call does not add it again.
                        boolean filed = false;
                        for (Contact c : contactsMapWithIndexes.get(letter.toUpperCase())) filed |= s.equals(c.getContactName());
                        if (filed) continue;
                        contactsMapWithIndexes.get(letter.toUpperCase()).add(contact);
                    } else {
                        ArrayList<Contact> array = new ArrayList<Contact>();
                        array.add(contact);
                        contactsMapWithIndexes.put(letter.toUpperCase(), array);
                    }

                    // Names reach contactsNameList and contacts only when they are newly filed, so
                    // skipped duplicates add nothing here.
                    contactsNameList.add(s);
                    contacts.add(contact);
                }
            }
        }



    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent contactProfileIntent = new Intent(getActivity(), ContactProfileActivity.class);
        contactProfileIntent.putExtra("fromWhere", "ContactListAdapterWithIndexer");
        ContactListOptimisedAdapter.selectedContact = contactsAdapterWithIndexerOptimised.getContact(position);
        startActivity(contactProfileIntent);
    }

    /**
     * Runs on the task's background thread and blocks until the reply arrives. With an empty token
     * nothing is sent and neither result handler runs, so this load does not build the list.
     */
    private void HTTPAPIRequest(){


        authToken = SharePreferencesFunctions.getAuthTokenFromSharedPreferences(getActivity());
        version = SharePreferencesFunctions.getApplicationVersionFromSharedPreferences(getActivity());

        for(Contact contact: contacts){
            Utils.Log(TAG,contact.toString());
        }


        JSONArray contactArrayJSON = JsonParser.getContactsArrayJSON(contacts);
        String countryName = SharePreferencesFunctions.getString(getActivity(),"COUNTRY_CODE_NAME_KEY");

        Log.d(TAG, "countryName: " + countryName);
        Utils.Log(TAG,"Send Contacts");


                // The body looks like {"token":…,"version":…,"data":[contacts],"country_code":…}.
                // If a put throws JSONException, the fields added before it are still sent.
                jsonObject = new JSONObject();

                try {

                    jsonObject.put("token", authToken);
                    jsonObject.put("version", version);
                    jsonObject.put("data", contactArrayJSON);
                    jsonObject.put("country_code", countryName);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "contacts /// contactArrayJSON " + contactArrayJSON.length() + " contacts size " + contacts.size() + " jsonObject length " + jsonObject.length());

                if (authToken.length() != 0) {
                    String url = "user/contacts";
                    // The relative path is set first and then read back as the full URL, so the
                    // order of these two calls matters.
                    ApplicationClass.getInstance().getRestHelpers().setFinalUrl(url);
                    url = ApplicationClass.getInstance().getRestHelpers().getFinalUrl();
                    Log.d(TAG, "sendContactListToTheServer " + url);
                    Log.d(TAG, "sendContactListToTheServer data " + contactArrayJSON.toString());
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(url);
                    try {
                        // The JSON is sent as a UTF-8 string body labelled application/json.
                        StringEntity stringEntity = new StringEntity(jsonObject.toString(),
                                HTTP.UTF_8);

                        stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                                "application/json"));
                        httpPost.setEntity(stringEntity);
                    } catch (java.nio.charset.UnsupportedCharsetException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The reply body is read here on the background thread. Handling moves to
                        // the UI thread because it touches views and shows Toasts. If the fragment
                        // is already detached, the reply is dropped.
                        HttpResponse response = httpClient.execute(httpPost);
                        final String myResponse = EntityUtils.toString(response.getEntity());
                        final String tempResponse = myResponse;
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "HTTPAPIRequest response " + tempResponse);

                                    if (tempResponse == null || tempResponse.length() == 0) {
                                        Toast.makeText(getActivity(), "Api Response Error", Toast.LENGTH_SHORT).show();
                                    } else {
                                        sendContactListToServerResponse(tempResponse);
                                    }
                                }
                            });
                        }
                    } catch (ClientProtocolException e) {
                        // On a protocol or I/O failure, the list is built from phone data alone,
                        // without any server matches.
                        e.printStackTrace();
                        showPhoneContactsAfterFailedSync();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showPhoneContactsAfterFailedSync();
                    }

                }


    }
    /**
     * Runs on the UI thread. With status 200, each entry in "data" is matched by "id" against
     * contactMapContactsFragment. A missing or mistyped field makes getString, getInt and the like
     * throw, which aborts the whole reply into the JSONException branch, where the list is not
     * built.
     */
    private void sendContactListToServerResponse(String response){

        if (response != null) {
            try {
                JSONObject obj = new JSONObject(response);
                int status = obj.optInt("status");
                Utils.Log(TAG, "contactMapContactsFragment -- " + response );

                   if(status == 200) {
                       JSONArray data1 = obj.getJSONArray("data");

                       // This local map hides the contacts field and is keyed by xmpp username, so
                       // two matched entries with the same username keep only the last one.
                       HashMap<String,Contact> contacts = new HashMap<>();
                       HashMap<String,Contact> favoriteContacts = new HashMap<>();
                       HashMap<String, Contact> blockContacts = new HashMap<>();

                       Log.d(TAG, "RESPONSE DATA SIZE: " + data1.length());
                       for (int i = 0; i < data1.length(); i++) {
                           JSONObject jsonObject = data1.getJSONObject(i);
                           String myPhone = SharePreferencesFunctions.getPhoneNumberFromSharedPreferences(getActivity());

                           String id = jsonObject.getString("id");
                           String url = jsonObject.getString("picture");
                           String phone = jsonObject.getString("pharsed");
                           int serverId = jsonObject.getInt("contact_id");
                           boolean isFavorite = jsonObject.getBoolean("favorite");
                           String contactStatus = jsonObject.getString("status");
                           String xmppUserName = jsonObject.getString("xmpp_username");
                           String isBlocked = jsonObject.getString("is_blocked");
                           long muteExpiration = jsonObject.getLong("mute_expiration");

                           Utils.Log(TAG," isFavorite " + isFavorite + " Position " + i + " ID " + id);

                               if (phone != null) {
                                   // With an empty id map nothing matches, and all three sets
                                   // below are saved empty.
                                   if (contactMapContactsFragment != null && contactMapContactsFragment.size() > 0) {
                                       if (myPhone.equals(phone)) {
                                           // The user's own number is not listed as a contact
                                           Iterator<Map.Entry<String, Contact>> it = contactMapContactsFragment.entrySet().iterator();
                                           // The entry is removed through the iterator because
                                           // removing it from the map directly while iterating its
                                           // entry set would fail.
                                           while (it.hasNext()) {
                                               Map.Entry<String, Contact> pair = it.next();
                                               if (pair.getKey().equals(id)) {
                                                   it.remove();
                                               }
                                           }
                                       } else {
                                           if (contactMapContactsFragment.get(id) != null) {
                                               contactMapContactsFragment.get(id).setServerId(serverId);
                                               contactMapContactsFragment.get(id).setIsFavorite(isFavorite);
                                               contactMapContactsFragment.get(id).setProfilePictureUrl(url);
                                               contactMapContactsFragment.get(id).setXmppUserName(xmppUserName);
                                               contactMapContactsFragment.get(id).setStatus(contactStatus);
                                               contactMapContactsFragment.get(id).setIsBlocked(isBlocked);
                                               contactMapContactsFragment.get(id).setMuteExpiration(muteExpiration);
                                               Log.d(TAG, "contact  ---  " + contactMapContactsFragment.get(id).getContactName() + " xmpp id: " + id + " id:" + contactMapContactsFragment.get(id).getServerId());
                                               contacts.put(contactMapContactsFragment.get(id).getXmppUserName(), contactMapContactsFragment.get(id));

                                               if (contactMapContactsFragment.get(id).isFavorite()) {
                                                   Log.d(TAG, "contact --- user name " + contactMapContactsFragment.get(id).getXmppUserName());
                                                   Log.d(TAG, "contact --- user Id " + id);
                                                   Log.d(TAG, "contact --- user Id " + contactMapContactsFragment.get(id).getServerId());
                                                   Log.d(TAG, "contact --- Iteration " + i);
                                                   favoriteContacts.put(contactMapContactsFragment.get(id).getXmppUserName(), contactMapContactsFragment.get(id));
                                               }

                                               // Only an is_blocked value of exactly the string "1"
                                               // puts a contact in the blocked set.
                                               if (contactMapContactsFragment.get(id).getIsBlocked().equals("1")) {
                                                   blockContacts.put(contactMapContactsFragment.get(id).getXmppUserName(), contactMapContactsFragment.get(id));
                                               }
                                           }
                                       }

                                   }
                               }


                       }
                       Log.d(TAG, "contact size --- " + contacts.size() + " favorite size " + favoriteContacts.size() + " blocked size " + blockContacts.size());

                        // The three sets are saved in HashMap iteration order, not sorted.
                        ArrayList<Contact> contactsArray = new ArrayList<>(contacts.values());
                        SharePreferencesFunctions.saveMyHappyContactInSharedPreferences(getActivity(), contactsArray);
                        contactsArray.size();
                        Log.d(TAG, "Contacts size My Happy: " + contactsArray.size());

                        ArrayList<Contact> contactsArray2 = new ArrayList<>(favoriteContacts.values());
                        SharePreferencesFunctions.saveMyFavoriteContactInSharedPreferences(getActivity(), contactsArray2);
                        contactsArray2.size();
                        Log.d(TAG, "Contacts size Favourites: " + contactsArray2.size());

                       ArrayList<Contact> contactsArray3 = new ArrayList<>(blockContacts.values());
                       SharePreferencesFunctions.saveBlockedContactInSharedPreferences(getActivity(), contactsArray3);
                       contactsArray3.size();
                       Log.d(TAG, "Contacts size Blocked: " + contactsArray3.size());

                   ArrayList<Contact> contactArrayList = new ArrayList<>();
                       contactArrayList.addAll(contacts.values());
                       // setList uses the contacts field (the phone list updated in place above),
                       // not the local map of matches. The favourites tab and RefreshList
                       // listeners are then refreshed from the data just saved.
                       setList();
                       waitingDialog.stopLoadingDialog();
                       FavouriteFragmentTab.setAdapter(getActivity(), TAG);
                       EventBus.getDefault().post(new RefreshList(RefreshList.MY_HAPPY_CONTACT_LIST));

                       Utils.Log(TAG, "response data " + data1);

                   } else {
                       waitingDialog.stopLoadingDialog();
                       // Any message containing "Invalid" also opens the sign-up screen. In this
                       // branch the list is not built.
                       String error = obj.optString("message").toString();
                       Log.d(TAG,error);

                       if (error.contains("Invalid")) {
                           SignUpActivity.startSignUpActivity(getActivity());
                       }

                       Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                   }
            } catch (JSONException e) {
                // A malformed reply only stops the dialog, so the list stays as it was.
                e.printStackTrace();
                waitingDialog.stopLoadingDialog();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // waitingDialog is created in onCreateView, so it is set by the time onPause runs.
        waitingDialog.stopLoadingDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called from the background thread. It checks getActivity again inside the Runnable because
     * the fragment can detach between posting and running.
     */
    private void showPhoneContactsAfterFailedSync(){
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), "Api Response Error", Toast.LENGTH_SHORT).show();
                    setList();
                }
            });
        }
    }

    /**
     * EventBus dispatches by the method name onEvent and the parameter type. Only contact
     * deletions rebuild the list, and other delete types are ignored.
     */
    public void onEvent(DeleteContact status){
        if(status != null){
            if(status.getDeletType() == DeleteContact.DELETE_TYPE_CONTACT){
                Utils.Log(TAG, "onEvent DeleteContact " + status.toString());
                setList();
            }
        }
    }

    /**
     * Any String posted on the bus arrives here. "getContactList" starts a fresh task that is not
     * stored in mAsyncTask, so getPhoneContacts cannot cancel it.
     */
    public void onEvent(String status){
      if(status.equals("getContactList")){
          try {
              GetContactsAsyncTask asyncTask = new GetContactsAsyncTask();
              asyncTask.execute();
          }catch (Exception e){
              Log.e(TAG, "Exception " + e.getMessage());
          }
      }
    }
    /**
     *  Opens the search dialog
     *
     */
    private View.OnClickListener relativeLayoutSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog searches whatever the contacts field holds when it is tapped, and the
            // keyboard opens with it.
            SearchDialog searchDialog = new SearchDialog(getActivity(), contacts,false);
            searchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            searchDialog.show();
        }
    };

    /**
     * All work happens in doInBackground. onPostExecute adds nothing, and results reach the UI
     * through runOnUiThread inside HTTPAPIRequest.
     */
    public class GetContactsAsyncTask extends AsyncTask<Void, Void, Void>{


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            HTTPAPIRequest();
            return null;

        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);

        }
    }

    /**
     * Field initialisers run during construction, before the fragment is attached, so
     * getActivity() passed here returns null. A right swipe calls changePage(false) and a left
     * swipe calls changePage(true).
     */
    private OnSwipeTouchListener paginationOnSwipeTouchListener = new OnSwipeTouchListener(getActivity()) {
        @Override
        public void onSwipeRight() {
            ContactsCentralFragment.changePage(false);
        }

        @Override
        public void onSwipeLeft() {
            ContactsCentralFragment.changePage(true);
        }
    };
}
