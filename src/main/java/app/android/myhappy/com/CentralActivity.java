/*
 * Runs the app's main screen: a bottom tab bar whose clicks swap fragments into one frame layout.
 * On a fresh start with no restored fragments, it requests the user's own details. It then shows a
 * screen at once if contacts are cached in shared preferences. Otherwise it reads the phone
 * contacts, asking for permission first if needed, and uploads them on a background task. The
 * server reply is merged into the shared static contact map, and the favorite and blocked lists
 * are saved before the starting screen is picked from the intent extras. Profile and group-list
 * replies arrive through EventBus between onStart and onDestroy.
 */
package app.android.myhappy.com;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.myhappy.R;

import data.ApiResponse;
import data.Contact;
import data.MyContact;
import data.MyGroups;
import data.SimpleDetail;

import de.greenrobot.event.EventBus;

import fragments.ChatsCentralFragment;
import fragments.CreateHappyFragment;
import fragments.HappiesCentralFragment;
import fragments.ProfileCentralFragment;
import fragments.contact_fragments.ContactsCentralFragment;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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

import utils.ApiFunctions;
import utils.AppConfig;
import utils.ApplicationClass;
import utils.FetchContacts;
import utils.JsonParser;
import utils.SharePreferencesFunctions;
import utils.Utils;
import utils.UtilsPermissions;

import view.TextViewPlus;

public class CentralActivity extends FragmentActivity {
	private static  String TAG = CentralActivity.class.getSimpleName();
	/**
	 * Phone contacts from the last getPhoneContacts call; HTTPAPIRequest reads this list on the
	 * background thread to build the upload body.
	 */
	public static ArrayList<Contact> contacts;
	/**
	 * START_HAPPIES, START_CONTACTS and START_CREATE are the values of the SCREEN extra that
	 * loadFragmentView checks; no SCREEN extra, or any other value, opens the create screen.
	 */
	public static final String START_HAPPIES = "START_HAPPIES";
	public static final String START_CONTACTS = "START_CONTACTS";
	public static final String START_CREATE = "START_CREATE";
    public static final String SCREEN = "screen";
	/**
	 * Only the presence of FROM_SENT or FROM_RECEIVED in the intent is tested; their values are
	 * never read.
	 */
	public static final String FROM_SENT="from_sent";
	public static final String FROM_RECEIVED ="from_received";
	public static boolean startHappies = false;
	public static boolean startCreateHappy = false;
	public static TextViewPlus textViewPlusNew;
	/**
	 * Set on the first getPhoneContacts call and never cleared, so one activity instance starts
	 * the upload task at most once.
	 */
	private GetContactsAsyncTask mAsyncTask=null;
	private boolean isFromReceived =false;
	/**
	 * Static, so a true value set by one instance is still true in the next one until an intent
	 * carrying FROM_RECEIVED clears it.
	 */
	private static boolean isFromSent=false;
    private int mNumber = 0;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent does not call setIntent, so getIntent in loadFragmentView still returns the
        // intent that created the activity; the new intent is only counted.
        mNumber++;
        Log.d(TAG, "Started: " + mNumber);
    }


    /**
     * Needs the read-contacts permission, which every caller checks first. It rebuilds the
     * id-keyed map from the device contacts and starts the upload. The upload's onPostExecute then
     * loads the first screen. If two contacts share an id, the later one wins in the map, while
     * the list keeps both.
     */
    public void getPhoneContacts() {
		contacts = FetchContacts.fetchContacts(this);
		// Cleared first so contacts deleted from the phone since an earlier call don't stay in the
		// map.
		contactMapContactsFragment.clear();
		for(int i = 0; i < contacts.size(); i++) {
			// Favorites are reset here and set again only from the server reply in
			// sendContactListToServerResponse.
			contacts.get(i).setIsFavorite(false);
			contactMapContactsFragment.put(contacts.get(i).getId(), contacts.get(i));
		}
		Utils.Log(TAG, "Contacts size: " + contacts.size());
		try {
			// On a later call the map is rebuilt but no second upload is sent, because mAsyncTask
			// stays set; any failure to start the task is only logged.
			if (mAsyncTask==null){
                Utils.Log(TAG, "Task started Get phone contacts");
                mAsyncTask = new GetContactsAsyncTask();
                mAsyncTask.execute();
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception " + e.getMessage());
		}
	}
	/**
	 * Runs on the GetContactsAsyncTask background thread because the HTTP call blocks. It sends a
	 * JSON body with token, version, data (the contacts array) and country_code. A non-empty reply
	 * is then handled on the UI thread. With an empty auth token, nothing is sent, no toast is
	 * shown, and onPostExecute still loads the screen.
	 */
	private void HTTPAPIRequest() {
		String authTokenStr = SharePreferencesFunctions
				.getAuthTokenFromSharedPreferences(this);
		String appVersionStr = SharePreferencesFunctions
				.getApplicationVersionFromSharedPreferences(this);
		for (Contact contact : contacts) {

			Utils.Log(TAG, contact.toString());
		}
        JSONArray contactArrayJSON = JsonParser
                .getContactsArrayJSON(contacts);
		String countryNameStr = SharePreferencesFunctions.getString(this, "COUNTRY_CODE_NAME_KEY");
		Log.d(TAG, "countryName: " + countryNameStr);
		Utils.Log(TAG, "Send Contacts");
		JSONObject jsonObject = new JSONObject();
		// A JSONException is only printed, so the request goes on with whichever keys were added
		// before the failure.
		try {
			jsonObject.put("token", authTokenStr);
			jsonObject.put("version", appVersionStr);
			jsonObject.put("data", contactArrayJSON);
			jsonObject.put("country_code", countryNameStr);

		} catch (JSONException e) {
			e.printStackTrace();
		}

        Log.d(TAG, "contacts /// "
                + "contactArrayJSON " + contactArrayJSON.length()
                + " contacts size " + contacts.size()
                + " jsonObject length " + jsonObject.length());

		// An empty token skips the network call entirely.
		if (authTokenStr.length() != 0) {
			String url="user" + "/contacts";
			// The helper is given the relative path and then returns the full URL that the post
			// goes to.
			ApplicationClass.getInstance().getRestHelpers().setFinalUrl(url);
			url = ApplicationClass.getInstance().getRestHelpers()
					.getFinalUrl();
			Log.d(TAG, "sendContactListToTheServer " + url);
			// The request body carries the auth token, so only its size is logged
			Log.d(TAG, "sendContactListToTheServer jsonObject length " + jsonObject.toString().length());

			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);


			// set json to StringEntity
			StringEntity stringEntity;
			try {
				// The body is encoded as UTF-8 so that non-ASCII contact names keep their
				// characters.
				stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");

				// set httpPost Entity
				stringEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
				post.setEntity(stringEntity);
			} catch (java.nio.charset.UnsupportedCharsetException e1) {
				e1.printStackTrace();
			}


			try {
				// A ClientProtocolException or IOException from the call or from reading the body
				// is only printed; nothing is queued to the UI thread, so no toast appears.
				HttpResponse result = client.execute(post);
				final String myResponse = EntityUtils.toString(result.getEntity());
				final String tempResponse = myResponse;
				// The runnable is posted to the main thread before doInBackground returns, so it
				// is queued ahead of onPostExecute, and the contact lists are normally saved
				// before loadFragmentView runs.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Log.d(TAG, "HTTPAPIRequest response " + tempResponse);
						// A null or empty body shows a short error toast instead of parsing.
						if (tempResponse != null && tempResponse.length() != 0) {
							sendContactListToServerResponse(tempResponse);
						} else {
							Toast.makeText(CentralActivity.this, "Api Response Error", Toast.LENGTH_SHORT).show();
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
	 * A static map from phone contact id to Contact. getPhoneContacts fills it and the server
	 * reply updates the same Contact objects in place; being public and static, other classes can
	 * read it after the activity has gone.
	 */
	public static	Map<String, Contact> contactMapContactsFragment = new HashMap<String, Contact>();

	/**
	 * Only a reply with status 200 is used; any other status is ignored without a message. Server
	 * entries are matched to phone contacts by id, and the server fields are copied onto the
	 * matched Contact. Each contact is sorted into all, favorite and blocked maps keyed by XMPP
	 * user name, and each map is saved to shared preferences.
	 */
	private void sendContactListToServerResponse(String result) {
		if(result != null) {
			try {
				JSONObject obj = new JSONObject(result);
				// optInt gives 0 when status is missing or not a number, so such replies are
				// treated like any other non-200 reply.
				int status = obj.optInt("status");

				Utils.Log(TAG, "contactMapContactsFragment -- " + result);

				if(status == 200) {

					JSONArray data = obj.getJSONArray("data");
					// This local map hides the static contacts field for the rest of the block.
					HashMap<String, Contact > contacts = new HashMap<>();
					HashMap<String, Contact > favoriteContacts = new HashMap<>();
					HashMap<String, Contact > blockedContacts = new HashMap<>();

					Log.d(TAG, "RESPONSE DATA SIZE: " + data.length());

					for(int i = 0; i < data.length(); i++) {
						JSONObject jsonObject = data.getJSONObject(i);
						String myNumber = SharePreferencesFunctions.getPhoneNumberFromSharedPreferences(this);
						// Each getString, getInt, getBoolean or getLong throws JSONException when
						// its key is missing. That ends the whole loop, and none of the three
						// lists is saved.
						String id = jsonObject.getString("id");
						String imageURL = jsonObject.getString("picture");
						String number = jsonObject.getString("pharsed");
						int serverId = jsonObject.getInt("contact_id");
						boolean isFavorite = jsonObject.getBoolean("favorite");
						String contactStatus = jsonObject.getString("status");
						String xmppUserName = jsonObject.getString("xmpp_username");
						String isBlocked = jsonObject.getString("is_blocked");
						long muteExpiration = jsonObject.getLong("mute_expiration");
						Utils.Log(TAG, " isFavorite " + isFavorite + " Position "+ i + " ID "+ id);
						if(number != null) {

							// When the phone map is empty, nothing matches, and all three lists
							// are saved empty.
							if(contactMapContactsFragment != null && contactMapContactsFragment.size() > 0){

								// An entry carrying the user's own number removes that id from the
								// map, so the user does not list themselves. Removing through the
								// iterator avoids a ConcurrentModificationException during the
								// loop.
								if(myNumber.equals(number)) {
									Iterator<Map.Entry<String, Contact>> iter = contactMapContactsFragment.entrySet().iterator();
									while (iter.hasNext()) {
										Map.Entry<String, Contact> entry = iter.next();
										if(entry.getKey().equals(id)) {
											iter.remove();
										}
									}
								} else {
									// Server entries whose id is not in the phone map are skipped.
									if(contactMapContactsFragment.get(id) != null) {
										contactMapContactsFragment.get(id).setServerId(serverId);
										contactMapContactsFragment.get(id).setIsFavorite(isFavorite);
										contactMapContactsFragment.get(id).setProfilePictureUrl(imageURL);
										contactMapContactsFragment.get(id).setXmppUserName(xmppUserName);
										contactMapContactsFragment.get(id).setStatus(contactStatus);
										contactMapContactsFragment.get(id).setIsBlocked(isBlocked);
										contactMapContactsFragment.get(id).setMuteExpiration(muteExpiration);

										Log.d(TAG, "contact  ---  " + contactMapContactsFragment.get(id).getContactName() + " xmpp id: " + id
												+ " id:" + contactMapContactsFragment.get(id).getServerId() );
										// Keyed by XMPP user name, so two server entries with the
										// same user name keep only the later contact. For example,
										// ids 4 and 9 both named u1 leave just contact 9.
										contacts.put(contactMapContactsFragment.get(id).getXmppUserName(), contactMapContactsFragment.get(id));

										if(contactMapContactsFragment.get(id).isFavorite()){
											Log.d(TAG, "contact --- user name "  + contactMapContactsFragment.get(id).getXmppUserName());
											Log.d(TAG, "contact --- user Id "  + id );
											Log.d(TAG, "contact --- user Id "  + contactMapContactsFragment.get(id).getServerId());
											Log.d(TAG, "contact --- Iteration "  + i);
											favoriteContacts.put(contactMapContactsFragment.get(id).getXmppUserName(),contactMapContactsFragment.get(id));
										}
										// A contact counts as blocked only when its is_blocked
										// value is exactly the string "1"; "0", "true" or any
										// other value is not blocked.
										if(contactMapContactsFragment.get(id).getIsBlocked().equals("1")) {
											blockedContacts.put(contactMapContactsFragment.get(id).getXmppUserName(), contactMapContactsFragment.get(id));
										}
									}
								}
							}

						}

					}

					Log.d(TAG, "contact size --- " + contacts.size() + " favorite size "+ favoriteContacts.size() + " blocked size "+ blockedContacts.size());

					// HashMap values have no set order, so the saved list order can differ from
					// the server's order.
					ArrayList<Contact> contactsArray = new ArrayList<>(contacts.values());
					SharePreferencesFunctions.saveMyHappyContactInSharedPreferences(this, contactsArray);
					Log.d(TAG, "Contacts size My Happy: " + contactsArray.size());

					ArrayList<Contact> contactsFavoriteArray = new ArrayList<>(favoriteContacts.values());
					SharePreferencesFunctions.saveMyFavoriteContactInSharedPreferences(this, contactsFavoriteArray);
					Log.d(TAG, "Contacts size Favourites: " + contactsFavoriteArray.size());

					ArrayList<Contact> blockedContactsArray = new ArrayList<>(blockedContacts.values());
					SharePreferencesFunctions.saveBlockedContactInSharedPreferences(this, blockedContactsArray);
					Log.d(TAG, "Contacts size Blocked: " + blockedContactsArray.size());

					ArrayList<Contact> contactArrayList = new ArrayList<>();
					contactArrayList.addAll(contacts.values());

				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_central);

        // mContainerLayout is kept as the view that showPermissionError uses as its anchor.
        mContainerLayout = (FrameLayout)findViewById(R.id.fl_container_view);

		Utils.Log("DUPLICATE", "central --------------------------------------------------------");

		// setItems has to run before any start…Fragment call or setNewButton, because those use
		// the static tab fields it assigns.
		setItems();

		List<Fragment> ftags = this.getSupportFragmentManager().getFragments();
		// Fragments restored by the fragment manager make this list non-null, and in that case no
		// detail request or contact sync is repeated.
		if(ftags == null) {

			ApiFunctions.getMyDatasDetails(this);

			Utils.setAllCentralActivityItemsVisibility(this, View.GONE);


			isFromOnCreate = true;

			ArrayList<Contact> contactArrayList = SharePreferencesFunctions
					.getMyHappyContactsFromSharedPreferences(this);
			// A non-empty cached contact list skips the phone sync and shows a screen at once. The
			// permission path ends in onRequestPermissionsResult, which starts the sync if access
			// is granted.
			if(contactArrayList.size() > 0) {
				loadFragmentView();
			} else if (UtilsPermissions.checkPermissionReadContacts(this)) {
				getPhoneContacts();
            } else {
                UtilsPermissions.requestReadContactsPermission(this);
            }
		}else {
			for (Fragment tag: ftags) {
				if (tag != null && tag.getTag() != null)
                Log.d(TAG, "" + tag.getTag().toString());
			}
		}

	}



	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode==UtilsPermissions.MY_HAPPY_PERMISSIONS_REQUEST && grantResults.length > 0){
			if (grantResults[0]==PackageManager.PERMISSION_GRANTED) {
					getPhoneContacts();
            } else {

                // Explain and ask again while the system still allows it, otherwise show the permission error.
				if (shouldShowRequestPermissionRationale(permissions[0])){
					UtilsPermissions.showPermissionRationale(CentralActivity.this,getString(R.string.text_permission_contacts), new DialogInterface.OnDismissListener(){

						@Override
						public void onDismiss(DialogInterface dialog) {
							UtilsPermissions.requestReadContactsPermission(CentralActivity.this);
						}
					});
				}else {
                    UtilsPermissions.showPermissionError(mContainerLayout,CentralActivity.this);
                }
            }
        }

    }

	private FrameLayout mContainerLayout;
	/**
	 * Picks the first screen from the current intent. FROM_RECEIVED wins over FROM_SENT when both
	 * are present. For example, screen=START_HAPPIES with from_sent opens a new Happies fragment
	 * whose arguments set setSentHappiesTab to true.
	 */
	private void loadFragmentView() {
		String screenStr = getIntent().getStringExtra(SCREEN);
        if(getIntent().hasExtra(FROM_SENT)) {
            isFromSent = true;
        }
        if(getIntent().hasExtra(FROM_RECEIVED)) {
            isFromReceived = true;
            isFromSent = false;
        }

        if(screenStr != null) {
            switch (screenStr) {
                case START_HAPPIES:
                    startHappiesCentralFragment(this);
                    break;
                case START_CONTACTS:
                    startContactsCentralFragment(this);
                    break;
                case START_CREATE:
                    startCreateHappyCentralFragment(this);
                    break;
                default:
                    startCreateHappyCentralFragment(this);
                    break;
            }
        } else {
            startCreateHappyCentralFragment(this);
        }
    }

    /**
     * container is static so that the static startChatsCentralFragment can clear its views.
     */
    private static FrameLayout container;
	private static LinearLayout happiesTabTextView;
	private static LinearLayout contactsTabTextView;
	private static LinearLayout createTabTextView;
	private static LinearLayout profileTabTextView;
	private static View.OnClickListener textViewPlusNewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Each of these instance tab fields gets its click listener in setItems.
	 */
	private LinearLayout happiesTab;
	private LinearLayout contactsTab;
	private LinearLayout createTab;
	private LinearLayout profileTab;
	private static LinearLayout chatsTabTextView;

	private LinearLayout chatsTab;

	/**
	 * Each static …TabTextView field points to the same layout as its instance …Tab field. The
	 * static copy lets static methods such as setAllTabsUnselected and startChatsCentralFragment
	 * mark the selected tab.
	 */
	private void setItems() {
		happiesTab = (LinearLayout) findViewById(R.id.linearlayout_bottom_tab_happies);
		contactsTab = (LinearLayout) findViewById(R.id.linearlayout_bottom_tab_contacts);
		createTab = (LinearLayout) findViewById(R.id.linearlayout_bottom_tab_create);
		profileTab = (LinearLayout) findViewById(R.id.linearlayout_bottom_tab_profile);
		 container = (FrameLayout) findViewById(R.id.frame_layout_central_activity);

		happiesTabTextView = (LinearLayout) findViewById(R.id.linearlayout_bottom_tab_happies);
		contactsTabTextView = (LinearLayout) findViewById(R.id.linearlayout_bottom_tab_contacts);
		createTabTextView = (LinearLayout) findViewById(R.id.linearlayout_bottom_tab_create);
		profileTabTextView = (LinearLayout) findViewById(R.id.linearlayout_bottom_tab_profile);

		happiesTab.setOnClickListener(happiesTabClick);
		contactsTab.setOnClickListener(contactsTabClick);
		createTab.setOnClickListener(createTabClick);
		profileTab.setOnClickListener(profileTabClick);
		chatsTab = (LinearLayout) findViewById(R.id.linearlayout_bottom_tab_chats);
		chatsTabTextView = (LinearLayout) findViewById(R.id.linearlayout_bottom_tab_chats);
		chatsTab.setOnClickListener(chatsTabClick);
		textViewPlusNew = (TextViewPlus) findViewById(R.id.textview_central_activity_new);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
	}

	private View.OnClickListener happiesTabClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Utils.Log("START", "HAPPY");
			// The sent-from-chat flag is cleared before opening the Happies screen from the tab.
			SharePreferencesFunctions.setIfHappyWasSentFromChat(CentralActivity.this, false);
			startHappiesCentralFragment(CentralActivity.this);

		}

	};

	private View.OnClickListener chatsTabClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startChatsCentralFragment(CentralActivity.this);

		}

	};

	private View.OnClickListener contactsTabClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			startContactsCentralFragment(CentralActivity.this);

		}

	};

	private View.OnClickListener createTabClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {


			startCreateHappyCentralFragment(CentralActivity.this);

		}

	};

	private View.OnClickListener profileTabClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            Utils.Log("START0", "PROFILE");

            startProfileCentralFragment(CentralActivity.this);


        }

	};

	/**
	 * Opens the contact editor in create mode through startNewContactFragment.
	 */
	private View.OnClickListener addNewContactButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startNewContactFragment(CentralActivity.this, CentralActivity.this.getSupportFragmentManager());

		}



	};

	/**
	 * Without the read-contacts permission it only asks for it, and a grant then runs
	 * getPhoneContacts rather than opening this screen. With the permission, it reuses a
	 * ContactsCentralFragment found by tag or creates one, and replaces the frame under that tag.
	 * commitAllowingStateLoss lets the commit run after onSaveInstanceState, but such a
	 * transaction may not be restored.
	 */
	private void startContactsCentralFragment(FragmentActivity activity) {
		if (UtilsPermissions.checkPermissionReadContacts(CentralActivity.this)) {
			setAllTabsUnselected();
			contactsTabTextView.setSelected(true);
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			ContactsCentralFragment blackFragment;
			if (fragmentManager.findFragmentByTag("ContactsCentralFragment") != null) {
				blackFragment = (ContactsCentralFragment) fragmentManager.findFragmentByTag("ContactsCentralFragment");
			} else {
				blackFragment = new ContactsCentralFragment();
			}
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			// hideFragmentView queues a pop of the named top entry before this transaction is
			// committed, so that pop is applied first.
			hideFragmentView(fragmentTransaction, fragmentManager);

			fragmentTransaction.replace(R.id.frame_layout_central_activity, blackFragment, "ContactsCentralFragment");
			fragmentTransaction.addToBackStack("ContactsCentralFragment");
			fragmentTransaction.commitAllowingStateLoss();

		} else {

			UtilsPermissions.requestReadContactsPermission(CentralActivity.this);
		}

	}


	/**
	 * Static, so it depends on the static views from setItems. Unlike the other tabs it always
	 * creates a new fragment, adds an untagged back-stack entry, and clears the frame's views
	 * directly instead of calling hideFragmentView.
	 */
	public static void startChatsCentralFragment(FragmentActivity activity) {

		container.removeAllViews();

		setAllTabsUnselected();
		chatsTabTextView.setSelected(true);
		ChatsCentralFragment blackFragment = new ChatsCentralFragment();
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.frame_layout_central_activity, blackFragment);
		fragmentTransaction.addToBackStack(null);

		fragmentTransaction.commitAllowingStateLoss();

	}

	@Override
	protected void onStop () {
		super.onStop();
	}

	/**
	 * Reuses a tagged CreateHappyFragment if one exists, then replaces the frame and records a
	 * back-stack entry under the same name.
	 */
	public void startCreateHappyCentralFragment(FragmentActivity activity) {

		setAllTabsUnselected();
		createTabTextView.setSelected(true);
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		CreateHappyFragment blackFragment;
		if (fragmentManager.findFragmentByTag("CreateHappyFragment") != null) {
			blackFragment = (CreateHappyFragment) fragmentManager.findFragmentByTag("CreateHappyFragment");
		} else {
			blackFragment = new CreateHappyFragment();
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		hideFragmentView(fragmentTransaction, fragmentManager);

		fragmentTransaction.replace(R.id.frame_layout_central_activity, blackFragment, "CreateHappyFragment");
		fragmentTransaction.addToBackStack("CreateHappyFragment");
		fragmentTransaction.commitAllowingStateLoss();

	}

	/**
	 * The setSentHappiesTab argument is set only on a newly created fragment; a fragment found by
	 * tag keeps whatever arguments it already had.
	 */
	public void startHappiesCentralFragment(FragmentActivity activity) {
		setAllTabsUnselected();
		happiesTabTextView.setSelected(true);
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		HappiesCentralFragment blackFragment;
		if (fragmentManager.findFragmentByTag("HappiesCentralFragment") !=
				null) {
			blackFragment = (HappiesCentralFragment) fragmentManager.findFragmentByTag("HappiesCentralFragment");
		} else {
			blackFragment = new HappiesCentralFragment();

			if(isFromSent) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("setSentHappiesTab", true);
				blackFragment.setArguments(bundle);
			}
		}


		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		hideFragmentView(fragmentTransaction, fragmentManager);

		fragmentTransaction.replace(R.id.frame_layout_central_activity, blackFragment, "HappiesCentralFragment");
		fragmentTransaction.addToBackStack("HappiesCentralFragment");
		fragmentTransaction.commitAllowingStateLoss();

	}

	/**
	 * Pops the support back stack's top entry first, then follows the same reuse, hide and replace
	 * steps as the other tabs.
	 */
	private void startProfileCentralFragment(FragmentActivity activity) {
		setAllTabsUnselected();
		profileTabTextView.setSelected(true);
		FragmentManager fragmentManager = activity.getSupportFragmentManager();

		fragmentManager.popBackStack();

		ProfileCentralFragment blackFragment;
		if (getFragmentManager().findFragmentByTag("ProfileCentralFragment") != null) {
			blackFragment = (ProfileCentralFragment) fragmentManager.findFragmentByTag("ProfileCentralFragment");
		} else {
			blackFragment = new ProfileCentralFragment();
		}

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		hideFragmentView(fragmentTransaction, fragmentManager);

		fragmentTransaction.replace(R.id.frame_layout_central_activity, blackFragment, "ProfileCentralFragment");
		fragmentTransaction.addToBackStack("ProfileCentralFragment");
		fragmentTransaction.commitAllowingStateLoss();

	}

	/**
	 * Takes the back-stack count and top entry name from getFragmentManager(). If that top entry
	 * has a name, it pops the support manager's stack down to and including that name; an unnamed
	 * top entry leaves the stack as it is.
	 */
	private void hideFragmentView(FragmentTransaction fragmentTransaction, FragmentManager fragmentManager) {

		int count = getFragmentManager().getBackStackEntryCount();

		if (count > 0) {
			String tag = getFragmentManager().getBackStackEntryAt(count - 1).getName();

			if (tag != null) {
				fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}

	}

	/**
	 * Opens EditContactActivity with UPDATE_CONTACT set to false rather than adding a fragment.
	 */
	public static void startNewContactFragment(FragmentActivity activity, FragmentManager fragmentManager) {

		Intent intent = new Intent(activity, EditContactActivity.class);
		intent.putExtra("UPDATE_CONTACT", false);
		activity.startActivity(intent);
	}

	/**
	 * Clears the selection on the bottom tabs held in static fields, so setItems must have
	 * run first.
	 */
	public static void setAllTabsUnselected() {
		happiesTabTextView.setSelected(false);
		contactsTabTextView.setSelected(false);
		createTabTextView.setSelected(false);
		profileTabTextView.setSelected(false);
		chatsTabTextView.setSelected(false);
	}

	/**
	 * Passes the result to whichever fragment currently fills the frame before calling super, so
	 * that fragment gets results even for activities this activity started.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Fragment uploadType = getSupportFragmentManager().findFragmentById(R.id.frame_layout_central_activity);

		Utils.Log(TAG, "Activity Result " + requestCode);
		if (uploadType != null) {
			uploadType.onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Needs a focused view, because the keyboard is hidden through that view's window token; with
	 * no focus nothing happens.
	 */
	private void hideKeyboard() {

		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Static, so any class can toggle the "new" button, but only after setItems has assigned
	 * textViewPlusNew.
	 */
	public static void setNewButton(boolean visibility) {

		if (visibility) {
			textViewPlusNew.setVisibility(View.VISIBLE);
			textViewPlusNew.setOnClickListener(textViewPlusNewClick);

		} else {
			textViewPlusNew.setVisibility(View.GONE);
		}

	}

	private boolean isFromOnCreate = false;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {

		// Back closes the activity instead of popping fragments. From API 21 on, it also removes
		// the task from the recent-apps list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			finishAndRemoveTask();
		} else {
			finish();
		}
	}

	/**
	 * greenrobot EventBus finds this method by its onEvent name and calls it on the posting
	 * thread. Only profile-data and group-list response types are handled; all others are ignored.
	 */
	public void onEvent(ApiResponse apiResponse) {
		Log.d(TAG, "onEvent response" + apiResponse.getResponse());

		if (apiResponse != null) {
			switch (apiResponse.getResponseType()) {
				case AppConfig.GET_USER_PROFILE_DATA_RESPONSE:
					getMyDetailsResponse(apiResponse.getResponse());
					break;
				case AppConfig.GROUP_CHAT_LIST_RESPONSE:
					myGroupsResponse(apiResponse.getResponse());
					break;
				default:
					break;
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// The isRegistered check matters because onStart runs again after each restart, and a
		// second register call throws. Unregistering in onDestroy keeps events arriving while the
		// activity is stopped.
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
	 * An empty reply shows a toast, and a non-200 status goes to apiResponseError. On success, the
	 * group names are posted as a MyGroups event only when at least one group came back.
	 */
	private void myGroupsResponse(String result) {
		if(result.length() != 0) {
			try {
				JSONObject obj = new JSONObject(result);
				int status = obj.optInt("status");

				Utils.Log(TAG, "getMyGroupsFromApi status " + status + " " + result);
				if (status == 200) {

					JSONArray data = obj.getJSONArray("data");
					Log.d(TAG, "data length " + data.length());
					ArrayList<String> stringArrayList = new ArrayList<>();

					for (int i = 0; i < data.length(); i++) {
						JSONObject jsonObject = data.getJSONObject(i);
						String groupName = jsonObject.getString("name");
						stringArrayList.add(groupName);

					}
					Log.d(TAG, "myGroups size " + stringArrayList.size());
					if (stringArrayList.size() > 0) {

						EventBus.getDefault().post(new MyGroups(AppConfig.IS_MORE_GROUPE, stringArrayList));

					}
				} else {
					Utils.apiResponseError(this, obj);
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();
		}

    }

	/**
	 * On status 200, reads the profile fields from data and saves the visibility settings, read
	 * receipts, user id, full name and phone number to shared preferences. An empty reply does
	 * nothing. A missing required key throws JSONException and stops before anything is saved.
	 */
	private void getMyDetailsResponse(String result) {

		int length = result.length();
		try {
			if (length != 0) {
				JSONObject obj = new JSONObject(result);
				int status = obj.optInt("status");

				Utils.Log(TAG, "getSettingsDetailsResponse status " + status + " " + result);
				if (status == 200) {

					JSONObject contactJson = obj.getJSONObject("data");
					if (contactJson != null) {

						// Get data string
						String phone = contactJson.getString("phone_number");
						String firtName = contactJson.getString("firstname");
						String lastName = contactJson.getString("lastname");
						String status_ = contactJson.getString("status");
						String status_visibility = contactJson.getString("status_visibility");
						String picture_visibility = contactJson.getString("picture_visibility");
						String read_receipts = contactJson.getString("read_receipts");

						// id is optional, and an empty string is stored when it is absent.
						String user_id = "";
						if (contactJson.has("id")) {
							user_id = contactJson.getString("id");
						}

						MyContact myContact;
						// If reading or parsing the details field throws JSONException, an empty
						// MyContact is used, so the rest of the profile is still processed.
						try {

							String myDetailsJson = contactJson.getString("details");
							Log.d(TAG, " getSettingsDetailsResponse details: " + myDetailsJson);

							myContact = JsonParser
									.getMyContactFromJSON(myDetailsJson);

						} catch (JSONException e) {

							 myContact = new MyContact();
						}
						String imageURL = contactJson.getString("picture");
						Utils.Log(TAG, "getSettingsDetailsResponse data " + firtName + " " + lastName);


						if (phone != null) {

							myContact.getPhone().add(new SimpleDetail(phone, "Mobile"));
						}

						// An empty picture URL does not overwrite the URL already saved in
						// preferences; only the local MyContact gets an empty URL.
						if (imageURL.length() > 0) {

							SharePreferencesFunctions
									.saveProfilePictureUrlInSharedPreferences(
											imageURL, CentralActivity.this);
							myContact.setProfilePictureURL(imageURL);

						} else {
							myContact.setProfilePictureURL("");
						}

						SharePreferencesFunctions.saveProfilePictureVisibilityInSharedPreferences(picture_visibility,
								CentralActivity.this);
						SharePreferencesFunctions.saveProfileStatusVisibilityInSharedPreferences(status_visibility,
								CentralActivity.this);
						SharePreferencesFunctions.saveReadReceiptsInSharedPreferences(read_receipts,
								CentralActivity.this);
						SharePreferencesFunctions.saveString(CentralActivity.this,
								"MY_USER_ID_KEY", user_id);
						// The full name is stored as first name, one space, then last name, for
						// example "Ann Lee".
						SharePreferencesFunctions.saveString(CentralActivity.this,
								"MY_USER_FIRST_LAST_NAME_KEY", firtName + " "+ lastName);
						SharePreferencesFunctions.saveString(CentralActivity.this,
								"MY_USER_PHONE_NUMBER_KEY", phone);

						myContact.setFirtName(firtName);
						myContact.setLastName(lastName);
						myContact.setStatus(status_);
					}
				} else {
					Utils.apiResponseError(this, obj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a cancelable dialog with the fixed text "Nudge" and an Ok button that only closes it.
	 */
	public void showNudgeDialog(){
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setMessage("Nudge");
		builder1.setCancelable(true);

		builder1.setPositiveButton(
				"Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});


		AlertDialog alert11 = builder1.create();
		alert11.show();
	}
	/**
	 * A non-static inner class, so it can call the activity's private methods. The blocking upload
	 * runs in doInBackground, and the first screen is loaded afterwards on the main thread.
	 */
	public class GetContactsAsyncTask extends AsyncTask<Void, Void, Void> {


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
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Skips the fragment transactions when the activity was destroyed while the upload was
			// still running, since committing on a destroyed activity throws.
			if (!isDestroyed()) {
				loadFragmentView();
			}
		}


	}
}
