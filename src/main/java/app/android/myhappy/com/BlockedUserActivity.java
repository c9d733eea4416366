/*
 * Shows a three-column grid of the contacts the server marks as blocked. onCreate gets a contact
 * list, clears each favorite flag and indexes the contacts by id in a static map. A background
 * task then posts the list, with the saved token, version and country code, as JSON to the
 * "user/contacts" path. The reply is handled on the UI thread: known ids become fresh Contact
 * objects, blocked ones fill the grid, and both lists are saved to shared preferences. A
 * "blockUserActivity" EventBus event repeats the request, and the add row opens
 * BlockingUsersListActivity.
 */
package app.android.myhappy.com;

import adapters.BlockedUsersGridAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.myhappy.R;

import data.Contact;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ApplicationClass;
import utils.FetchContacts;
import utils.JsonParser;
import utils.SharePreferencesFunctions;
import utils.Utils;

public class BlockedUserActivity extends Activity{

    private LinearLayout linearLayoutAddToBlockList;
    private String TAG = getClass().getName().toString();
    private ImageView backImageView;
    private JSONObject jsonObject;
    private ArrayList<Contact> contactArrayList;
    private static String authToken;
    private BlockedUsersGridAdapter gridAdapter;
    private static String version;
    /**
     * Maps a local contact id to its Contact. Being static, it outlives this activity, so setItems
     * clears it before refilling it, and the reply handler both reads and removes entries.
     */
    public static Map<String, Contact> contactMapContactsFragment = new HashMap<>();
    private GridView blockedUsersGridView;
    private ArrayList<Contact> blockedUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_user);
        // This holds the same list object, not a copy, so the favorite reset in setItems changes
        // CentralActivity's contacts too, when it has them.
        contactArrayList = CentralActivity.contacts;
        // CentralActivity reads the address book only when no contacts are saved yet; otherwise
        // a fresh list is read here, and the reset changes only that list.
        if (contactArrayList == null) {
            contactArrayList = FetchContacts.fetchContacts(this);
        }
        setItems();
    }

    private void setItems(){
        linearLayoutAddToBlockList = (LinearLayout)findViewById(R.id.linearlayout_blocked_activity_add_new);
        linearLayoutAddToBlockList.setOnClickListener(linearLayoutAddToBlockListClick);
        backImageView = (ImageView)findViewById(R.id.img_view_back);
        backImageView.setOnClickListener(backImageViewClick);
        blockedUsersGridView = (GridView)findViewById(R.id.gridview_blocked_users);
        // Fixed at three columns whatever the screen width.
        blockedUsersGridView.setNumColumns(3);
        blockedUsers = new ArrayList<Contact>();
        // The adapter starts on an empty list, so the grid stays blank until a successful reply
        // hands it the blocked contacts.
        gridAdapter = new BlockedUsersGridAdapter(this, blockedUsers);
        blockedUsersGridView.setAdapter(gridAdapter);
        try{
            // The task only posts its result back with runOnUiThread, and onCreate is itself
            // running on the UI thread, so the map filled below is complete before that result is
            // handled.
            new GetContactsAsyncTask().execute();
        }catch (Exception e) {
            Log.e(TAG, "Exception GetContactsAsyncTask " + e.getMessage()); }

        // Clearing first drops ids left over from an earlier instance, which would otherwise let
        // stale contacts match server entries.
        contactMapContactsFragment.clear();
        for(Contact c : contactArrayList){
            c.setIsFavorite(false);
            contactMapContactsFragment.put(c.getId(), c);
        }
    }
    private View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private View.OnClickListener linearLayoutAddToBlockListClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This activity finishes here; the picker's Done button starts a new
            // BlockedUserActivity, which sends the request again.
            Intent i = new Intent(BlockedUserActivity.this, BlockingUsersListActivity.class);
            startActivity(i);
            finish();
        }
    };
    /**
     * Runs HTTPAPIRequest off the UI thread. onPreExecute and onPostExecute only call super,
     * because the result reaches the UI through runOnUiThread inside HTTPAPIRequest.
     */
    public class GetContactsAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            HTTPAPIRequest();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Runs on the worker thread. It builds {token, version, data, country_code} from shared
     * preferences and the contact list, posts it as UTF-8 JSON, and forwards the body to
     * sendContactListToServerResponse on the UI thread. Protocol and I/O failures are only
     * printed, so the grid then stays as it was.
     */
    private void HTTPAPIRequest(){

        authToken = SharePreferencesFunctions.getAuthTokenFromSharedPreferences(this);
        version = SharePreferencesFunctions.getApplicationVersionFromSharedPreferences(this);

        JSONArray contactArrayJSON = JsonParser.getContactsArrayJSON(contactArrayList);
        Log.d(TAG, "contactArrayJSON --= " + contactArrayJSON);

        String countryName = SharePreferencesFunctions.getString(BlockedUserActivity.this, "COUNTRY_CODE_NAME_KEY");
        jsonObject = new JSONObject();
        try {
            jsonObject.put("token", authToken);
            jsonObject.put("version", version);
            jsonObject.put("data", contactArrayJSON);
            jsonObject.put("country_code", countryName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"contacts /// contactArrayJSON " +contactArrayJSON.length() +" contacts size " + contactArrayList.size() +" jsonObject length "+jsonObject.length());
        // With an empty saved token, nothing is sent and nothing is shown.
        if (authToken.length() != 0) {
            String url = "user/contacts";
            // The relative path is passed to the shared REST helper, and the URL to post to is
            // read back from it.
            ApplicationClass.getInstance().getRestHelpers().setFinalUrl(url);
            url = ApplicationClass.getInstance().getRestHelpers().getFinalUrl();

            Log.d(TAG, "sendContactListToTheServer " + url);

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            try {
                StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
                stringEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(stringEntity);
            } catch (java.nio.charset.UnsupportedCharsetException e) {
                e.printStackTrace();
            }

            try {

                final HttpResponse response = httpClient.execute(httpPost);
                // The body is read here on the worker thread because it is stream I/O; only the
                // toast and the parsing are moved to the UI thread.
                final String myResponse = EntityUtils.toString(response.getEntity());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "HTTPAPIRequest response "+ myResponse);
                        if(response == null && myResponse.length() == 0){
                            Toast.makeText(BlockedUserActivity.this, "Api Response Error",Toast.LENGTH_SHORT).show();
                        }else{
                            sendContactListToServerResponse(myResponse);
                        }

                    }
                });

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs on the UI thread. A reply with status 200 is turned into two lists, one of all matched
     * contacts and one of the blocked ones. Any other status shows the server message. Any missing
     * or mistyped field in any entry throws JSONException, which drops the whole reply: the grid
     * and the saved lists then stay unchanged.
     */
    private void sendContactListToServerResponse(String response){
        if(response != null) {
            try {
                JSONObject obj = new JSONObject(response);
                // optInt gives 0 when "status" is absent, so such a reply takes the error branch.
                int status = obj.optInt("status");
                Utils.Log(TAG, "contactMapContactsFragment -- " + response);
                if (status == 200) {
                    JSONArray dataArray = obj.getJSONArray("data");
                    ArrayList<Contact> myHappyContacts = new ArrayList<Contact>();
                    ArrayList<Contact> blockedContacts = new ArrayList<Contact>();
                    for(int i =0; i< dataArray.length(); i++) {
                        JSONObject jsonObject = dataArray.getJSONObject(i);
                        String myPhone = SharePreferencesFunctions.getPhoneNumberFromSharedPreferences(this);
                        String id = jsonObject.getString("id");
                        String picture = jsonObject.getString("picture");
                        String phone = jsonObject.getString("pharsed");
                        int contactId = jsonObject.getInt("contact_id");
                        boolean isFavorite = jsonObject.getBoolean("favorite");
                        String status1 = jsonObject.getString("status");
                        String xmppUserName = jsonObject.getString("xmpp_username");
                        String isBlocked = jsonObject.getString("is_blocked");
                        // The entry for the user's own number is not turned into a contact. Its id
                        // is removed from the map instead, so it cannot match later.
                        if (myPhone.equals(phone)) {
                            Iterator it = contactMapContactsFragment.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry pairs = (Map.Entry) it.next();
                                if (pairs.getKey().equals(id)) {
                                    // Ids are unique map keys, so this removes at most one entry.
                                    it.remove(); // avoids a ConcurrentModificationException
                                }
                            }
                        } else {
                            // Server entries whose id is not in the local map are skipped. For
                            // example, an id that was never read from the address book yields no
                            // contact.
                            if (contactMapContactsFragment.get(id) != null) {
                                Contact contact = new Contact();
                                contact.setId(id);
                                contact.setProfilePictureUrl(picture);
                                contact.setPhoneNumber(phone);
                                contact.setServerId(contactId);
                                contact.setIsFavorite(isFavorite);
                                contact.setStatus(status1);
                                contact.setXmppUserName(xmppUserName);
                                contact.setIsBlocked(isBlocked);

                                // The display name comes from the local contact, since the server
                                // fields read here carry no name.
                                contact.setContactName(contactMapContactsFragment.get(id).getContactName());
                                // Only the exact string "1" counts as blocked. For example, "0" or
                                // "true" puts the contact in myHappyContacts alone.
                                if(isBlocked != null && isBlocked.equals("1")) {
                                    blockedContacts.add(contact);
                                }
                                Utils.Log(TAG, "sendContactListToServerResponse blocked contact "+ isBlocked);
                                myHappyContacts.add(contact);
                            }
                        }
                    }

                    Utils.Log(TAG, "sendContactListToServerResponse add blockedContacts "+ blockedContacts.size());
                    gridAdapter.setItems(blockedContacts);
                    // These saves overwrite the previous lists; BlockingUsersListActivity reads
                    // the saved MyHappy list to build its choices.
                    SharePreferencesFunctions.saveBlockedContactInSharedPreferences(this, blockedContacts);
                    SharePreferencesFunctions.saveMyHappyContactInSharedPreferences(this, myHappyContacts);

                } else {
                    // notify server error
                    String error = obj.optString("message").toString();
                    Log.d(TAG, error);
                    // A message containing "Invalid" also opens sign-up, and the toast is shown
                    // either way.
                    if (error.contains("Invalid")) {
                        SignUpActivity.startSignUpActivity(this);
                    }
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * EventBus delivers String events to this method. Every other string is ignored, and
     * "blockUserActivity" starts a new task that re-sends the contacts and refreshes the grid.
     */
    public void onEvent(String eventName){

        if(eventName.equals("blockUserActivity")) {
            try {
                new GetContactsAsyncTask().execute();
            } catch (Exception e) {
                Log.e(TAG, "Exception GetContactsAsyncTask " + e.getMessage());
            }
        }
    }
    @Override
    public void onStart()
    {
        super.onStart();
        // onStart runs again each time the activity returns to the foreground, so the check stops
        // a second registration. Because unregistering happens only in onDestroy, events still
        // arrive while the activity is stopped.
        if (!EventBus.getDefault().isRegistered(this))
        {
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
}
