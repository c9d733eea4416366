/*
 * Loads the user's sent happies from the server and shows them in a list that opens a detail
 * screen on tap. onCreateView registers with EventBus, fires the list request, shows the loader
 * and builds a contact lookup keyed by XMPP user name. Replies come back as ApiResponse events to
 * onEvent, which routes them by response type. A list reply is parsed into row objects joined with
 * contacts, and a new adapter is set. Tapping a row checks the write-storage permission before
 * opening the item. A successful delete reply re-requests the list.
 */
package fragments.myhappy_fragments.myhappy_sent_received;

import adapters.MyHappyListAdapter;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.android.myhappy.com.myhappy.SentMyHappyActivity;

import com.myhappy.R;

import data.ApiResponse;
import data.Contact;
import data.MyHappyListObject;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctionsForMyHappy;
import utils.AppConfig;
import utils.ApplicationClass;
import utils.SharePreferencesFunctions;
import utils.SmileSentResponse;
import utils.Utils;
import utils.UtilsPermissions;

public class SentHappiesFragment extends Fragment {

    private String TAG = "SentHappiesFragment";
    private ListView listViewReceived;
    private TextView mTextViewEmptyView;

    private MyHappyListAdapter listAdapter = null;
    /**
     * Filled from shared preferences in onCreateView and read while parsing each list reply to
     * attach a Contact to each row by receiver XMPP id.
     */
    private Map<String, Contact> myHappyHashMapContacts;

    private ArrayList<MyHappyListObject> myHappyListObjects = null;

    private ProgressBar mProgressLoader;

    View fragmentView;

    /**
     * Holds the tapped row across the asynchronous permission request, because the permission
     * result callback only carries the request code.
     */
    private int selectedItemPositions;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //** Tracker ...
        ApplicationClass.getInstance().trackScreenView(getActivity().getString(R.string.screen_name_sent_happies));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the received-happies layout, so the view ids looked up below are that layout's
        // ids.
        fragmentView = inflater.inflate(R.layout.fragment_received_happies, container, false);

        //*********************EVEN BUS IMPLEMENTATION ***************************************//
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Must be looked up before showProgressLoader, which reads this field.
        mProgressLoader = (ProgressBar) fragmentView.findViewById(R.id.bottom_progress_bar);

        //** Sent happies list ...
        ApiFunctionsForMyHappy.getSentMyHappiesApiFunction(getActivity());
        showProgressLoader();

        //** Contacts from pref ...
        ArrayList<Contact> contactArrayList = SharePreferencesFunctions.getMyHappyContactsFromSharedPreferences(getActivity());
        myHappyHashMapContacts = new HashMap<>();
        // If two stored contacts share an XMPP user name, the later one replaces the earlier in
        // the map.
        for (int i = 0; i < contactArrayList.size(); i++) {
            myHappyHashMapContacts.put(contactArrayList.get(i).getXmppUserName(), contactArrayList.get(i));
        }

        listViewReceived = (ListView) fragmentView.findViewById(R.id.listViewReceived);
        mTextViewEmptyView = (TextView) fragmentView.findViewById(R.id.txtEmptyDetails);
        // The empty-details text takes the list's place whenever it has no rows.
        listViewReceived.setEmptyView(mTextViewEmptyView);

        new ArrayList<Contact>();
        new ArrayList<MyHappyListObject>();

        return fragmentView;

    }


    //** Loader settings ... //
    private void showProgressLoader() {
        if (mProgressLoader.getVisibility() != View.VISIBLE) {
            mProgressLoader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the bar also stops taking layout space.
     */
    private void hideProgressLoader() {
        if (mProgressLoader.getVisibility() == View.VISIBLE) {
            mProgressLoader.setVisibility(View.GONE);
        }
    }

    /**
     * Attached only once a list reply arrives, so a tap can't reach onItemSelectedAction before
     * listAdapter exists.
     */
    private AdapterView.OnItemClickListener listViewReceivedClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int positon, long id) {

            // Stored first so every later path, whether granted, rationale or immediate, opens the
            // same row.
            selectedItemPositions = positon;
            if (UtilsPermissions.checkPermissionWriteExternalStorage(getActivity())){
                //** Action as user has permissions
                onItemSelectedAction(selectedItemPositions);

            } else {
                //**requesting for permissions
                requestWriteExternalStorage();
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.M)
    private void requestWriteExternalStorage() {
        // Requested through the fragment, so the result is delivered to this fragment's
        // onRequestPermissionsResult with the same request code.
        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                UtilsPermissions.MY_HAPPY_PERMISSION_WRITE_STORAGE_REQUEST);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case UtilsPermissions.MY_HAPPY_PERMISSION_WRITE_STORAGE_REQUEST: {

                //** Request interrupted, nothing to check ...
                if (grantResults.length == 0) {
                    break;
                }

                //** Storage permissions ...
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //** Permissions granted ...
                    onItemSelectedAction(selectedItemPositions);

                } else {
                    //*** permissions not granted otherwise ...
                    if (shouldShowRequestPermissionRationale(permissions[0])) {
                        //** user clicks don't allow permission ...
                        UtilsPermissions.showPermissionRationale(getActivity(),
                                getString(R.string.text_permission_storage), new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                //** Dismissing dialog ...
                                onItemSelectedAction(selectedItemPositions);
                            }
                        });

                    } else {
                        //** user clicks never ask ... show permission error ...
                        UtilsPermissions.showPermissionError(getView(), getActivity());
                    }
                }
                break;
            }
        }
    }

    //** Item selected ..
    private void onItemSelectedAction(int positions) {

        // Extras are copied from the tapped row, and SentMyHappyActivity reads them under these
        // key names.
        Intent intent = new Intent(getActivity(), SentMyHappyActivity.class);

        intent.putExtra("timeStamp", ((MyHappyListObject) listAdapter.getItem(positions)).getTimeStamp());
        intent.putExtra("happyUrl", ((MyHappyListObject) listAdapter.getItem(positions)).getHappyUrl());
        intent.putExtra("happyId", ((MyHappyListObject) listAdapter.getItem(positions)).getHappyId());
        intent.putExtra("image", ((MyHappyListObject) listAdapter.getItem(positions)).getHappyImageUrl());
        intent.putExtra("happyImageThumb", ((MyHappyListObject) listAdapter.getItem(positions)).getHappyThumbUrl());
        intent.putExtra("myHappyMessageId", ((MyHappyListObject) listAdapter.getItem(positions)).getMessageId());
        intent.putExtra("contact_name", ((MyHappyListObject) listAdapter.getItem(positions)).getContact().getContactName());

        String authToken = SharePreferencesFunctions.getAuthTokenFromSharedPreferences(getActivity());
        String version = SharePreferencesFunctions.getApplicationVersionFromSharedPreferences(getActivity());
        try {
            URLEncoder.encode(authToken,"UTF-8");
            URLEncoder.encode(version,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String profileUrl = ((MyHappyListObject) listAdapter.getItem(positions)).getContact().getProfilePictureUrl();
        // A missing or empty profile URL leaves the extra out entirely rather than passing an
        // empty string.
        if (profileUrl != null && profileUrl.length() > 0) {
            intent.putExtra("contact_profile_url", profileUrl);
        }

        startActivity(intent);
        // The host activity is closed after launching, so this list is not left underneath the
        // detail screen.
        getActivity().finish();
    }



    //** Sent happies...
    private void getSentMyHappiesResponse(String response) {

        listViewReceived.setOnItemClickListener(listViewReceivedClick);

        //*** Sent myhappies...
        try {
            JSONObject obj = new JSONObject(response);
            // optInt yields 0 when status is missing, so such a reply takes the error branch.
            int status = obj.optInt("status");
            Utils.Log(TAG, "getSentMyHappiesResponse status " + status + " " + response);
            if (status == 200) {
                // getJSONObject and getJSONArray throw when data or traffic is missing, and the
                // catch below hides the loader and keeps the previous list.
                JSONObject dataObject = obj.getJSONObject("data");

                JSONArray array = dataObject.getJSONArray("traffic");
                ArrayList<MyHappyListObject> myHappyReceivedListObjects = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String phoneNumber = null;
                    // The phone number is optional per entry, and it only overrides the contact's
                    // number when it is present.
                    if (array.getJSONObject(i).has("phone_number")) {
                        phoneNumber = array.getJSONObject(i).getString("phone_number");
                    }
                    // txt is required. If one entry lacks it, the whole reply is dropped and no
                    // partial list is shown.
                    JSONObject textObject = array.getJSONObject(i).getJSONObject("txt");
                    textObject.optString("message_type");
                    textObject.optString("sender_xmpp_id");
                    String timestamp = textObject.optString("timestamp");
                    String messageId = textObject.optString("message_id");
                    int happyId = textObject.optInt("happy_id");
                    String messageHappy = textObject.optString("message_happy");
                    String receiverXmppId = textObject.optString("receiver_xmpp_id");
                    Utils.Log(TAG, "Receiver XMPPID: " + receiverXmppId);
                    Utils.Log(TAG, "Receiver HappyId: " + happyId);

                    String image = textObject.optString("image");
                    String imageThumb = textObject.optString("thumbnail");

                    // An unknown receiver gets a blank-named Contact, so a row for receiver id "x"
                    // with phone "123" shows only that number. A known contact is the same object
                    // held in the map, so setPhoneNumber below also changes the cached entry.
                    Contact contact = myHappyHashMapContacts.get(receiverXmppId);
                    if (contact == null) {
                        contact = new Contact();
                        contact.setContactName("");
                    }
                    if (phoneNumber != null) {
                        contact.setPhoneNumber(phoneNumber);
                    }

                    MyHappyListObject myHappyListObject = new MyHappyListObject(happyId, messageId, contact, messageHappy, timestamp);
                    myHappyListObject.setHappyImageUrl(image);
                    myHappyListObject.setHappyThumbUrl(imageThumb);
                    myHappyReceivedListObjects.add(myHappyListObject);

                }

                myHappyListObjects = myHappyReceivedListObjects;
                // Each reply, including the reload after a delete, replaces the adapter instead of
                // updating the old one.
                listAdapter = new MyHappyListAdapter(getActivity(), myHappyListObjects);
                listViewReceived.setAdapter(listAdapter);
                hideProgressLoader();

            } else {
                Utils.apiResponseError(getActivity(), obj);
                hideProgressLoader();
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
            hideProgressLoader();
        }


    }


    //** Delete a chat message by id ...
    private void deleteAChatMessageByIdResponse(String response) {

        try {
            JSONObject obj = new JSONObject(response);
            int status = obj.optInt("status");
            Utils.Log(TAG, "getReceivedMyHappiesResponse status " + status + " " + response);
            if (status == 200) {
                //** Reloading sent happies after deletion ...
                ApiFunctionsForMyHappy.getSentMyHappiesApiFunction(getActivity());
            } else {
                Utils.apiResponseError(getActivity(), obj);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    //*********************EVEN BUS IMPLEMENTATION ***************************************//
    public void onEvent(ApiResponse apiResponse) {

        // Null or empty responses are ignored for every type, so the loader is not hidden in that
        // case.
        if (apiResponse.getResponse() != null && apiResponse.getResponse().length() > 0) {
            // Every registered subscriber receives every ApiResponse posted on the default bus, so
            // the response type picks which handler applies and unknown types are ignored.
            switch (apiResponse.getResponseType()) {
                case AppConfig.GET_SENT_MY_HAPPIES_RESPONSE:
                    getSentMyHappiesResponse(apiResponse.getResponse());
                    break;

                case AppConfig.DELETE_A_CHAT_MESSAGE_RESPONSE:
                    deleteAChatMessageByIdResponse(apiResponse.getResponse());
                    break;

                case AppConfig.SMILE_SOMEBODY_RESPONSE:
                    // Smile replies go to the shared helper with the host activity, and this list
                    // does not change.
                    SmileSentResponse.smileSomeoneResponse(getActivity(), apiResponse.getResponse());
                    break;

            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the guarded registration in onCreateView, so the fragment stops receiving
        // responses once destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
