/*
 * Lists the items the user has received and opens the details screen for a tapped item. When the
 * view is created, it subscribes to the default EventBus and maps saved contacts by XMPP user
 * name. It then requests the received list and shows a loader until an answer arrives. API answers
 * come back through onEvent, which dispatches them by response type. The received-list answer is
 * parsed into list objects that replace the adapter's data. A tap first checks write-storage
 * permission. The tapped position is kept in a field so the permission callback can finish the
 * same action.
 */
package fragments.myhappy_fragments.myhappy_sent_received;

import adapters.MyHappyListAdapter;

import android.Manifest;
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

import app.android.myhappy.com.myhappy.RecievedMyHappyDetailsActivity;

import com.myhappy.R;

import data.ApiResponse;
import data.Contact;
import data.MyHappyListObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctionsForMyHappy;
import utils.AppConfig;
import utils.ApplicationClass;
import utils.JsonParser;
import utils.SharePreferencesFunctions;
import utils.SmileSentResponse;
import utils.Utils;
import utils.UtilsPermissions;

public class ReceivedHappiesFragment extends Fragment {

	private ListView listViewReceived;

	private MyHappyListAdapter listAdapter;
	private ProgressBar mProgressLoader;
	private TextView mTextViewEmptyView;
	private ArrayList<MyHappyListObject> myHappyListObjects;
	private String TAG = "ReceivedHappiesFragment.class";

	/**
	 * Holds the last tapped row so onRequestPermissionsResult and the rationale dialog can open
	 * the same item after the asynchronous permission flow.
	 */
	private int currentSelectedPosition;

	/**
	 * Keyed by each stored contact's XMPP user name. Rebuilt on every onCreateView.
	 */
	private Map<String, Contact> myHappyHashMapContacts;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// send screen view for analytics.
		ApplicationClass.getInstance().trackScreenView(getActivity().getString(R.string.screen_name_received_happies));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_received_happies, container, false);

		// The guard stops a second registration when the view is recreated, since unregistering
		// happens only in onDestroy.
		if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

		mProgressLoader = (ProgressBar) view.findViewById(R.id.bottom_progress_bar);
		ArrayList<Contact> contactArrayList = SharePreferencesFunctions.getMyHappyContactsFromSharedPreferences(getActivity());
		myHappyHashMapContacts = new HashMap<String, Contact>();
        if(contactArrayList.size() > 0){
            for(int i = 0; i < contactArrayList.size(); i ++){
                myHappyHashMapContacts.put(contactArrayList.get(i).getXmppUserName(), contactArrayList.get(i));
            }
        }
		// call out the get received messages API and show bottom progress loader.
		ApiFunctionsForMyHappy.getReceivedMyHappiesApiFunction(getActivity());
		// The loader stays visible until a received-list response is handled, in either the
		// success or the error branch.
		showProgressLoader();

		// initialise list view
		listViewReceived = (ListView) view.findViewById(R.id.listViewReceived);
		mTextViewEmptyView = (TextView) view.findViewById(R.id.txtEmptyDetails);
		myHappyListObjects = new ArrayList<MyHappyListObject>();
		listAdapter = new MyHappyListAdapter(getActivity(), myHappyListObjects);
		listViewReceived.setAdapter(listAdapter);
		// The empty-details text shows while the adapter has no rows, which includes the time
		// before the first response.
		listViewReceived.setEmptyView(mTextViewEmptyView);
		listViewReceived.setOnItemClickListener(listViewReceivedClick);
		return view;
	}

	// private method to show bottom progress loader
	/**
	 * shows the mProgressLoader : <br>
	 * use: showProgressLoader();
	 */
	private void showProgressLoader() {
		// Shows the loader only if it is not already visible.
		if (mProgressLoader.getVisibility() != View.VISIBLE) {
			mProgressLoader.setVisibility(View.VISIBLE);
		}
	}

	// private method to hide bottom progress loader
	/**
	 * hide the mProgressLoader: <br>
	 * use: hideProgressLoader();
	 */
	private void hideProgressLoader() {
		if (mProgressLoader.getVisibility() == View.VISIBLE) {
			// Uses GONE rather than INVISIBLE, so the bar gives up its layout space.
			mProgressLoader.setVisibility(View.GONE);
		}
	}

	// list view on touch action
	private AdapterView.OnItemClickListener listViewReceivedClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position is stored before the permission check because the request path
			// completes later in a separate callback.
			currentSelectedPosition = position;
			// check write storage permission (runtime permissions on API 23 and over)
			if (UtilsPermissions.checkPermissionWriteExternalStorage(getActivity())) {
				onItemSelectedAction(currentSelectedPosition);
			} else {
				requestWriteExternalStorage();
			}
		}
	};

	/**
	 * requests write external storage permission for APIv23 or over version: <br>
	 * use: requestWriteExternalStorage();
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestWriteExternalStorage() {
		// The answer arrives in onRequestPermissionsResult with the same request code.
		requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, UtilsPermissions.MY_HAPPY_PERMISSION_WRITE_STORAGE_REQUEST);
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case UtilsPermissions.MY_HAPPY_PERMISSION_WRITE_STORAGE_REQUEST:
			// Only the first result is checked since a single permission is requested; an empty
			// array, as on a cancelled request, is ignored.
			if (grantResults.length == 0) {
				break;
			}
			// On a grant, the item stored in currentSelectedPosition is opened.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				onItemSelectedAction(currentSelectedPosition);
			} else {
				if (shouldShowRequestPermissionRationale(permissions[0])) {
					// After the rationale dialog is dismissed, the item opens anyway without a new
					// request.
					UtilsPermissions.showPermissionRationale(getActivity(), getString(R.string.text_permission_storage), new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							onItemSelectedAction(currentSelectedPosition);
						}
					});
				} else {
					// When no rationale should be shown, the item is not opened and only the
					// permission error is displayed.
					UtilsPermissions.showPermissionError(getView(), getActivity());
				}
			}
			break;
		default:
			break;
		}
	}

	// default method to do something on selecting a received list item
	private void onItemSelectedAction(int position) {
		// Reads the row back from the adapter rather than from myHappyListObjects, so it uses the
		// data last passed to setMyHappyListObjectArrayList.
		Intent i = new Intent(getActivity(), RecievedMyHappyDetailsActivity.class);
		i.putExtra("timeStamp", ((MyHappyListObject) listAdapter.getItem(position)).getTimeStamp());
		i.putExtra("happyUrl", ((MyHappyListObject) listAdapter.getItem(position)).getHappyUrl());
		i.putExtra("happyImage", ((MyHappyListObject) listAdapter.getItem(position)).getHappyImageUrl());
		i.putExtra("myHappyId", ((MyHappyListObject) listAdapter.getItem(position)).getHappyId());
		i.putExtra("myHappyMessageId", ((MyHappyListObject) listAdapter.getItem(position)).getMessageId());

		// The details screen expects a JSON array of contacts, so the single sender is wrapped in
		// a one-element list before serializing.
		ArrayList<Contact> xmppList = new ArrayList<Contact>();
		Contact contact = ((MyHappyListObject) listAdapter.getItem(position)).getContact();
		xmppList.add(contact);
		String listJson = JsonParser.simpleContactArrayToJson(xmppList);

		i.putExtra("contactJSONArray", listJson);
		startActivity(i);
		// The host activity finishes after starting the details screen, so going back does not
		// return to this list.
		getActivity().finish();
	}

	private void getReceivedMyHappiesResponse(String response) {

		try {
			JSONObject obj = new JSONObject(response);

			int status = obj.optInt("status");

			Utils.Log(TAG, "getReceivedMyHappiesResponse status " + status + " " + response);

			// Any other status, including 0 when "status" is missing, goes to the error branch.
			if (status == 200) {
				//extract data
				JSONObject dataObject = obj.getJSONObject("data");
				// get records from data and parse
				JSONArray array = dataObject.getJSONArray("traffic");//get the traffic array first
				ArrayList<MyHappyListObject> myHappyReceivedListObjects = new ArrayList<MyHappyListObject>();
				//for each element of array , get the phoneNumber
				for(int i = 0; i < array.length(); i++){
					// getString and getJSONObject throw on a missing field. One bad record aborts
					// the whole parse, the adapter keeps its old rows and the loader is hidden in
					// the catch.
					String phoneNumber = array.getJSONObject(i).getString("phone_number");//get phone number
					/*get actual message object*/
					JSONObject textObject = array.getJSONObject(i).getJSONObject("txt");//get txt value as JSONObject
					/*extract all fields*/
					// message type is required but not used
					textObject.getString("message_type");
					String senderXmppId = textObject.getString("sender_xmpp_id");
					String timestamp = textObject.getString("timestamp");
					String messageId = textObject.getString("message_id");
					int happyId = textObject.getInt("happy_id");
					String messageHappy = textObject.getString("message_happy");
					// optString gives an empty string when the image or thumbnail is absent, so
					// those two fields are optional.
					String image = textObject.optString("image");
					String imageThumb = textObject.optString("thumbnail");

					// Senders not among the saved contacts get a fresh Contact with an empty name.
					Contact contact = myHappyHashMapContacts.get(senderXmppId);
                    if(contact == null){
                        contact = new Contact();
                        contact.setContactName("");
                    }
                    // A contact found in the map is the shared instance, so setting the phone
                    // number changes the map's entry too.
                    contact.setPhoneNumber(phoneNumber);
                    MyHappyListObject myHappyListObject = new MyHappyListObject(happyId, messageId, contact,
                            messageHappy, timestamp);
                    myHappyListObject.setHappyImageUrl(image);
					myHappyListObject.setHappyThumbUrl(imageThumb);
                    myHappyReceivedListObjects.add(myHappyListObject);
				}
				// Replaces the adapter's whole list instead of appending. An empty "traffic" array
				// clears the list.
				listAdapter.setMyHappyListObjectArrayList(myHappyReceivedListObjects);
				myHappyListObjects = myHappyReceivedListObjects;

				hideProgressLoader();

			} else {
				hideProgressLoader();
				Utils.apiResponseError(getActivity(), obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			hideProgressLoader();
		}

	}

	private void deleteAChatMessageByIdResponse(String response) {

		try {
			JSONObject obj = new JSONObject(response);

			int status = obj.optInt("status");

			Utils.Log(TAG, "getReceivedMyHappiesResponse status " + status + " " + response);

			// On success the list is requested again. The refreshed data returns as a
			// GET_RECEIVED_MY_HAPPIES_RESPONSE event.
			if (status == 200) {
				// reload the received list
				ApiFunctionsForMyHappy.getReceivedMyHappiesApiFunction(getActivity());
			} else {
				Utils.apiResponseError(getActivity(), obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	public void onEvent(ApiResponse apiResponse){
		// Null or empty responses are dropped without hiding the loader.
		if(apiResponse.getResponse() != null && apiResponse.getResponse().length() > 0){
			// Response types not listed here are ignored.
			switch (apiResponse.getResponseType()){
				case AppConfig.GET_RECEIVED_MY_HAPPIES_RESPONSE:
					getReceivedMyHappiesResponse(apiResponse.getResponse());
					break;
				case AppConfig.SMILE_SOMEBODY_RESPONSE:
					SmileSentResponse.smileSomeoneResponse(getActivity(), apiResponse.getResponse());
					break;
				case AppConfig.DELETE_A_CHAT_MESSAGE_RESPONSE:
					deleteAChatMessageByIdResponse(apiResponse.getResponse());
					break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guarded because registration happens in onCreateView, which may never have run before
		// onDestroy.
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}
}
