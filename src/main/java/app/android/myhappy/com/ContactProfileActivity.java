/*
 * Shows one contact's profile: it picks the contact from the launching adapter's static field or
 * from a JSON extra, turns the device-side contact data into detail rows, and fills a detail list
 * and a media grid. Server results come back through EventBus onEvent methods, which are
 * registered in onStart and unregistered in onStop. The email-chat action asks the server to
 * archive the chats, downloads the returned archive to a zip file with an AsyncTask, and then
 * opens an email chooser that carries that file. Call and SMS actions check runtime permissions,
 * keep the pending value in currentPhoneNumber, and retry from onRequestPermissionsResult.
 */
package app.android.myhappy.com;

import adapters.ContactListOptimisedAdapter;
import adapters.MyHappiesGridAdapter;
import adapters.ProfileContactAdapter;
import adapters.SearchContactAdapter;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.android.myhappy.com.myhappy.MyHappyDetailsActivity;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import data.ApiResponse;
import data.Contact;
import data.ContactDetailsItem;
import data.DeleteContact;
import data.MyContact;
import data.MyHappyListObject;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctionsForMessages;
import utils.ApiFunctionsForMyHappy;
import utils.AppConfig;
import utils.ApplicationClass;
import utils.JsonParser;
import utils.Utils;
import utils.UtilsPermissions;
import utils.Variables;
import utils.tracking_utils.TrackingAppsFlyer;

import talrora.Address;
import talrora.Emails;
import talrora.EventDate;
import talrora.IMList;
import talrora.MyHappyContact;
import talrora.PhoneNumbers;
import talrora.WebSite;

import view.CircleImageView;

/**
 * Implements ProfileContactAdapter.IProfileInteractions so that rows of the detail list can call
 * back into callUser and sendSMS, which handle the permission checks.
 */
public class ContactProfileActivity extends FragmentActivity implements ProfileContactAdapter.IProfileInteractions {

    private TextView txtContactProfileStatus;
    private TextView txtEmailChat;
    private TextView txtClearChat;
    private TextView txtContactProfileUserName;
    private TextView txtContactProfileContactTab;
    private TextView txtContactProfileViewMediaTab;
    /**
     * Static field set in onCreate to the same object as selectedContact, so each profile that
     * opens overwrites it and it outlives this activity; the edit, email-chat and sendEmail code
     * read it.
     */
    public static Contact contact = new Contact();
    private String TAG = getClass().getName().toString();
    private MyHappiesGridAdapter myHappiesGridAdapter;
    private ListView contactListView;
    private GridView gridViewMyHappies;
    private TextView mEmptyView;
    /**
     * Rows built in onCreate from the device-side contact data; setDetailsList later appends them
     * after the rows taken from the server response.
     */
    private ArrayList<ContactDetailsItem> list;

    /**
     * Written by DownloadFileFromURL on its background thread and read by sendEmail, which runs
     * only from onPostExecute once the download has returned this path.
     */
    private String savingLocation = "";
    /**
     * Holds the merged server, device and email rows once setDetailsList runs; before that the
     * adapter shows only list.
     */
    private ArrayList<ContactDetailsItem> detailsItems = new ArrayList<>();
    private ProfileContactAdapter mAdapteProfileContact;
    private TextView mBtnSendInvite;
    private ImageView mImageViewBack;
    /**
     * The contact shown by this screen; every later method dereferences it without a null check,
     * which holds only because onCreate leaves early when it is null.
     */
    private Contact selectedContact;
    private CircleImageView mImageViewProfilePicture;
    private ProgressDialog pDialog;
    /**
     * Dialog id passed to showDialog and dismissDialog and matched in onCreateDialog.
     */
    public static final int progress_bar_type = 0;
    private View contactUnderline;
    private View viewMediaUnderline;
    private TextView contactTab;
    private TextView viewMediaTab;
    private TextView textViewEditProfile;

    /**
     * Holds the tel or SMS URI string while a permission request is pending, so
     * onRequestPermissionsResult can repeat the same call or SMS action.
     */
    private String currentPhoneNumber;

    private LinearLayout mContainerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_profile);
        mContainerLayout = (LinearLayout)findViewById(R.id.ll_container_layout);

        Utils.Log("DUPLICATE","contact profile --------------------------------------------------------");
        // The "fromWhere" extra names the screen that opened this one and decides where the
        // contact comes from; if it is missing or unknown, no contact is found.
        Bundle bundle = getIntent().getExtras();
        String fromWhere = "";
        if (bundle != null) {
            fromWhere = bundle.getString("fromWhere", "");
        }
        // For the two adapter sources the contact does not travel in the intent; it is read from
        // the static selectedContact field of the named adapter.
        if (fromWhere.equals("ContactListAdapterWithIndexer")) {
            selectedContact = ContactListOptimisedAdapter.selectedContact;
        }

        if (fromWhere.equals("SearchContactAdapter")) {
            selectedContact = SearchContactAdapter.selectedContact;
        }

        // The bundle is non-null here because fromWhere can only match when it was read from the
        // bundle; of the parsed array, only the first contact is shown.
        if (fromWhere.equals("LinearLayoutForGroupChatMembers")) {
            String contactArrayString = bundle.getString("contactJSONArray");
            ArrayList<Contact> contacts = new ArrayList<Contact>();
            contacts = JsonParser.simpleContactArrayFromJson(contactArrayString);
            Log.d(TAG, "contact parsed" + contacts.toString());
            if (contacts != null && contacts.size() > 0) {
                selectedContact = contacts.get(0);
            }
        }

        // Builds a display name when none is set, e.g. first "Ann" and last "Lee" give "Ann Lee".
        if (selectedContact != null) {
            if (selectedContact.getContactName().length() == 0) {
                selectedContact.setContactName(selectedContact.getFirstName() + " " + selectedContact.getLastName());
            }
        }

        // A null contact (unknown source or an empty parsed array) sends the user back through
        // onBackPressed; the return keeps initializeItems from running with no contact.
        contact = selectedContact;
        if (contact == null) {
            onBackPressed();
            return;
        } else {
            String name = contact.getContactName();
            if (name != null) {
                // For app users only, the name is split at its first space, e.g. "Ann Marie Lee"
                // gives first "Ann" and last "Marie Lee"; position > 0 skips names with no space
                // or a leading space.
                int position = contact.getContactName().indexOf(" ");
                Log.d(TAG, "contact name " + name + " " + contact.getEmailAddress() + " " + contact.getEmailArray() + " getCursorId" + contact.getCursorId() + " getId" + contact.getId() + " phone " + contact.getPhoneNumber());
                if (contact.getXmppUserName().length() != 0 && position > 0) {
                    String fname = name.substring(0, position);
                    String lname = name.substring(position + 1);
                    contact.setFirstName(fname);
                    contact.setLastName(lname);
                }
            }
            // Stays -1 when the cursor id is not a number, and that value is still passed to
            // MyHappyContact.
            long idContact = -1;
            try {
                idContact = Long.parseLong(contact.getCursorId());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Supplies the phone, email, IM, address, event and web-site lists that the loops
            // below turn into detail rows, in that order.
            MyHappyContact myHappyContact = new MyHappyContact(idContact, this);

            if (myHappyContact.getPhoneNumberList().size() > 0) {
                Log.i("phone number is:", myHappyContact.getPhoneNumberList().get(0).getPhoneNumber() + "   TYPE:" + myHappyContact.getPhoneNumberList().get(0).getType());
            }
            list = new ArrayList<>();
            for (int i = 0; i < myHappyContact.getPhoneNumberList().size(); i++) {
                String phoneNumber = myHappyContact.getPhoneNumberList().get(i).getPhoneNumber();
                // Removes whitespace, hyphens and parentheses, e.g. "(555) 123-4567" becomes
                // "5551234567".
                phoneNumber = phoneNumber.replaceAll("[\\s]|[-()]", "");
                // With a null custom label, getTypeLabel turns the stored type number into the
                // platform's localized label for that type.
                String type = Phone.getTypeLabel(getResources(), myHappyContact.getPhoneNumberList().get(i).getType(), null).toString();
                ContactDetailsItem item = new ContactDetailsItem(Variables.ContactDetailsItemPhoneType, type, phoneNumber);
                list.add(item);
            }
            for (int i = 0; i < myHappyContact.getEmailList().size(); i++) {
                String email = myHappyContact.getEmailList().get(i).getEmail();
                String type = Email.getTypeLabel(getResources(), myHappyContact.getEmailList().get(i).getType(), null).toString();
                ContactDetailsItem item = new ContactDetailsItem(Variables.ContactDetailsItemEmailType, type, email);
                list.add(item);
            }
            for (int i = 0; i < myHappyContact.getImList().size(); i++) {
                String im = myHappyContact.getImList().get(i).getIm();
                // The IM type is used as an index into getImTypes, and IM, address, event and
                // web-site rows are created with kind 0 rather than the phone or email kind
                // constants.
                String type = myHappyContact.getImTypes()[myHappyContact.getImList().get(i).getType()];
                ContactDetailsItem item = new ContactDetailsItem(0, type, im);
                list.add(item);
            }
            for (int i = 0; i < myHappyContact.getAddressList().size(); i++) {
                String address = myHappyContact.getAddressList().get(i).getFullAddres();
                String type = StructuredPostal.getTypeLabel(getResources(), myHappyContact.getAddressList().get(i).getType(), null).toString();
                ContactDetailsItem item = new ContactDetailsItem(0, type, address);
                list.add(item);
            }
            for (int i = 0; i < myHappyContact.getEventDate().size(); i++) {
                String date = myHappyContact.getEventDate().get(i).getDate();
                String type = myHappyContact.getEventDateTypes()[myHappyContact.getEventDate().get(i).getType()];
                ContactDetailsItem item = new ContactDetailsItem(0, type, date);
                list.add(item);
            }
            for (int i = 0; i < myHappyContact.getWebSiteList().size(); i++) {
                String webSite = myHappyContact.getWebSiteList().get(i).getWebSite();
                // Web-site rows have no type label, so the row carries an empty string.
                String type = "";
                ContactDetailsItem item = new ContactDetailsItem(0, type, webSite);
                list.add(item);
            }
            // Views and adapters are set up only after the device rows exist, so the list shows
            // them at once; server data replaces the items later.
            initializeItems(list);
            if (selectedContact != null) {
                // Only contacts with an XMPP user name have happies to fetch; the result arrives
                // in onEvent(ApiResponse) as GET_MY_HAPPIES_BY_USER_ID_RESPONSE and fills the
                // grid.
                if (selectedContact.getXmppUserName() != null && selectedContact.getXmppUserName().length() > 0) {
                    ApiFunctionsForMyHappy.getMyHappiesByUserIdApiFunction(this, selectedContact.getXmppUserName());
                }
            }
        }
    }

    /**
     * Binds views and wires every click listener, and must run after setContentView with
     * selectedContact already set; the media grid starts empty here.
     */
    public void initializeItems(ArrayList<ContactDetailsItem> list) {
        Utils.Log(TAG,selectedContact.toString());

        mBtnSendInvite = (TextView) findViewById(R.id.textview_invite_contact);
        // A server id of 0 shows the invite button; any other id leaves the visibility set by the
        // layout.
        if(selectedContact.getServerId() == 0) {
            mBtnSendInvite.setVisibility(View.VISIBLE);
        }

        txtContactProfileContactTab = (TextView) findViewById(R.id.textview_contact_pofile_view_contact_tab);
        txtContactProfileViewMediaTab = (TextView) findViewById(R.id.textview_contact_pofile_view_media_tab);
        txtContactProfileStatus = (TextView) findViewById(R.id.textview_contact_profile_status);

        txtContactProfileUserName = (TextView) findViewById(R.id.textview_contact_profile_user_name);
        contactListView = (ListView) findViewById(R.id.listview_contact_profile_contact_listview);
        mEmptyView = (TextView) findViewById(R.id.txtEmptyDetails);
        // The empty view appears in place of the list whenever the adapter has no rows.
        contactListView.setEmptyView(mEmptyView);

        mImageViewBack = (ImageView) findViewById(R.id.img_view_back);
        mImageViewProfilePicture = (CircleImageView) findViewById(R.id.profile_circle_image_view);
        mImageViewProfilePicture.setBorderWidth(8);
        mImageViewProfilePicture.setBorderColor(ContextCompat.getColor(this,R.color.white));
        mImageViewBack.setOnClickListener(backImageViewClick);

        mBtnSendInvite.setOnClickListener(mBtnSendInviteClick);
        textViewEditProfile = (TextView) findViewById(R.id.textview_edit_contact);
        textViewEditProfile.setOnClickListener(textViewEditProfileClick);
        txtEmailChat = (TextView) findViewById(R.id.textview_email_chat);
        txtEmailChat.setOnClickListener(txtEmailChatClick);

        contactUnderline = findViewById(R.id.textview_central_profile_fragment_contact_tab_underline);
        viewMediaUnderline = findViewById(R.id.textview_central_profile_fragment_my_happies_tab_underline);
        contactTab = (TextView) findViewById(R.id.textview_contact_pofile_view_contact_tab);
        contactTab.setOnClickListener(contactTabClick);
        viewMediaTab = (TextView) findViewById(R.id.textview_contact_pofile_view_media_tab);
        viewMediaTab.setOnClickListener(viewMediaTabClick);

        // The adapter starts with the device rows only; setDetailsList later swaps in the merged
        // rows through setItems.
        mAdapteProfileContact = new ProfileContactAdapter(list, this);
        mAdapteProfileContact.setSelectedContact(selectedContact);
        contactListView.setAdapter(mAdapteProfileContact);

        contactListView.setDivider(null);
        Log.d(TAG, "selected contact name" + selectedContact.getContactName());
        txtContactProfileUserName.setText(selectedContact.getContactName());
        String URL = "";
        // A stored picture value that already contains the users base path is used as is;
        // otherwise the base path is put in front, e.g. "a.jpg" becomes the base followed by
        // "a.jpg".
        if (selectedContact.getProfilePictureUrl() != null && selectedContact.getProfilePictureUrl().length() > 0) {
            if (selectedContact.getProfilePictureUrl().contains("http://api.service.example/users/")) {
                URL = selectedContact.getProfilePictureUrl();
            } else {
                URL = "http://api.service.example/users/" + selectedContact.getProfilePictureUrl();
            }
            Log.d("LinearLayout--", "image url:" + URL + " cursor id " + selectedContact.getCursorId());
        } else {
            // With no picture, a drawable URI is loaded instead; Picasso's placeholder covers
            // loading and its error drawable covers a failed load.
            URL = "drawable://2130903175";
        }
        Picasso.with(this).load(URL).placeholder(R.drawable.contacts_placeholder).error(R.drawable.download_ph)
                .into(mImageViewProfilePicture);

        setStatusFeeling();

//      GridView MyHappies tab
        ArrayList<MyHappyListObject> myHappies = new ArrayList<MyHappyListObject>();
        // The grid starts with an empty list and a hidden media underline;
        // getMyHappiesByUserIdResponse fills it and shows the media tab.
        viewMediaUnderline.setVisibility(View.GONE);
        myHappiesGridAdapter = new MyHappiesGridAdapter(this, myHappies);
        gridViewMyHappies = (GridView) findViewById(R.id.listview_contact_profile_media_gridview);
        gridViewMyHappies.setAdapter(myHappiesGridAdapter);
        gridViewMyHappies.setOnItemClickListener(gridViewMyHappiesItemClick);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ContactProfileActivity.this, CentralActivity.class);
        // onBackPressed always launches CentralActivity on the contacts screen, in place of the
        // task, rather than returning to the previous activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("screen", "START_CONTACTS");
        startActivity(intent);
        // onCreate also reaches this path before any view is bound, so nothing here may touch the
        // fields that initializeItems sets.
        finish();
    }

    private AdapterView.OnItemClickListener gridViewMyHappiesItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Position maps straight into the grid adapter's current list, so it always matches
            // the items last given to setMyHappyArrayList.
            MyHappyListObject myHappyListObject = (MyHappyListObject) myHappiesGridAdapter.getItem(position);

            Intent i = new Intent(ContactProfileActivity.this, MyHappyDetailsActivity.class);
            i.putExtra("image", myHappyListObject.getHappyImageUrl());
            i.putExtra("happyId", myHappyListObject.getHappyId());
            // False because the happies shown here belong to the viewed contact, not to the user.
            i.putExtra("isMine", false);
            startActivity(i);
            // SEND MY HAPPY GA
            ApplicationClass.getInstance().trackEvent("User action", "Send Happy from User Profile Media", "User Dashboard Process");

        }
    };

    /**
     * Switches to the contact-info tab; it is the mirror of viewMediaTabClick, and each one sets
     * the colours, underlines and visibility of both tabs.
     */
    private View.OnClickListener contactTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            contactTab.setTextColor(ContextCompat.getColor(ContactProfileActivity.this, R.color.standard_yellow));
            contactUnderline.setVisibility(View.VISIBLE);

            LinearLayout contactInfoLayot = (LinearLayout) findViewById(R.id.linearLayoutContactInfo);
            contactInfoLayot.setVisibility(View.VISIBLE);

            // SEND GA VIEW CONTACT INFO
            ApplicationClass.getInstance().trackEvent("User action", "View UserContact Info", "User Dashboard Process");

            viewMediaTab.setTextColor(ContextCompat.getColor(ContactProfileActivity.this, R.color.white));
            viewMediaUnderline.setVisibility(View.GONE);
            gridViewMyHappies.setVisibility(View.GONE);

        }
    };

    /**
     * Switches to the media tab by showing the grid and hiding the contact-info layout, and sends
     * its own tracking event.
     */
    private View.OnClickListener viewMediaTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            viewMediaTab.setTextColor(ContextCompat.getColor(ContactProfileActivity.this, R.color.standard_yellow));
            viewMediaUnderline.setVisibility(View.VISIBLE);
            gridViewMyHappies.setVisibility(View.VISIBLE);

            // SEND GA VIEW
            ApplicationClass.getInstance().trackEvent("User action", "View User Media Happy", "User Dashboard Process");

            contactTab.setTextColor(ContextCompat.getColor(ContactProfileActivity.this, R.color.white));
            contactUnderline.setVisibility(View.GONE);

            LinearLayout contactInfoLayot = (LinearLayout) findViewById(R.id.linearLayoutContactInfo);
            contactInfoLayot.setVisibility(View.GONE);
        }
    };

    /**
     * Any contact-deletion event closes this screen; the contact it carries is only logged and is
     * not compared with selectedContact.
     */
    public void onEvent(DeleteContact deleteContact) {
        if (deleteContact != null) {
            if (deleteContact.getDeletType() == DeleteContact.DELETE_TYPE_CONTACT) {
                Utils.Log(TAG,"onEvent DeleteContact " + deleteContact.getContact().toString());
                finish();
            }
        }
    }

    /**
     * The archive flow needs an app user with at least one email; the server reply comes back as
     * response type 212, which goes to emailChatResponse, then to the download, then to sendEmail.
     */
    private View.OnClickListener txtEmailChatClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedContact.getXmppUserName() != null && selectedContact.getXmppUserName().length() > 0) {
                // An email counts if the email array has entries or the single email address is
                // non-null; sendEmail picks the recipient in the same order.
                if (selectedContact.getEmailArray().size() > 0 || selectedContact.getEmailAddress() != null) {
                    Log.d(TAG, "archiveAllChats calling for " + selectedContact.getXmppUserName());
                    ApiFunctionsForMessages.archiveAllChats(ContactProfileActivity.this, selectedContact.getXmppUserName());
                } else {
                    Toast.makeText(ContactProfileActivity.this, getResources().getString(R.string.contact_no_have_no_email), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ContactProfileActivity.this, getResources().getString(R.string.contact_no_myhappy_user), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Passes the cursor id of the static contact to the edit screen and finishes this one, so
     * going back from the edit screen does not return here.
     */
    private View.OnClickListener textViewEditProfileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(ContactProfileActivity.this, EditContactActivity.class);
            i.putExtra("contact_id", contact.getCursorId());
            startActivity(i);
            finish();
        }
    };

    /**
     * Shares the invite text followed by the download link as plain text through a chooser; the
     * invite needs no server call.
     */
    private View.OnClickListener mBtnSendInviteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_invite_to_my_happy) + "https://service.example/download");
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "Invite to my Happy"));

            //AppsFlyer
            TrackingAppsFlyer.trackShare(getApplicationContext());
            //GOOGLE ANALYTICS
            ApplicationClass.getInstance().trackEvent("User action", "Invite Contact", "User Dashboard");

        }
    };

    /**
     * Sends each response type to its handler; the checks are independent, and types not matched
     * here are ignored.
     */
    public void onEvent(ApiResponse apiResponse) {
        if (apiResponse != null) {
            if (apiResponse.getResponseType() == AppConfig.GET_CONTACT_DETAILS_RESPONSE) {
                getContactDetailsResponse(apiResponse.getResponse());
            }
            if (apiResponse.getResponseType() == 212) {
                emailChatResponse(apiResponse.getResponse());
            }
            if (apiResponse.getResponseType() == AppConfig.GET_MY_HAPPIES_BY_USER_ID_RESPONSE) {
                getMyHappiesByUserIdResponse(apiResponse.getResponse());
            }
        }
    }

    /**
     * Combines server fields, then the device rows in list, then each address of the contact's
     * email array labelled "Home", and hands the result to the adapter.
     */
    private void setDetailsList(MyContact myContact) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Loads the picture from selectedContact's stored value with the base path put in front,
        // not from the URL placed on myContact.
        imageLoader.displayImage("http://api.service.example/users/" + selectedContact.getProfilePictureUrl(), mImageViewProfilePicture);
        Log.d(TAG, "profile image " + myContact.getProfilePictureURL());
        setStatusFeeling();

        detailsItems = ContactDetailsItem.getContactDetailsItemArrayFromMyContact(myContact);
        detailsItems.addAll(list);
        for (ContactDetailsItem contactDetailsItem : detailsItems) {
            Log.d(TAG, "contactDetailsItem " + contactDetailsItem.toString());
        }
        for (String email : selectedContact.getEmailArray()
                ) {
            detailsItems.add(new ContactDetailsItem(Variables.ContactDetailsItemEmailType, "Home", email));
        }

        mAdapteProfileContact.setItems(detailsItems);
    }

    private void getContactDetailsResponse(String response) {
        // An empty response shows a generic error toast; a status other than 200 shows the
        // server's message; a JSONException is only printed.
        if ((response.length() != 0)) {

            try {
                JSONObject obj = new JSONObject(response);

                int status = obj.optInt("status");
                Utils.Log(TAG, "getContactDetailsResponse status " + status + " " + response);

                if (status == 200) {
                    JSONObject data = obj.getJSONObject("data");
                    if (data != null) {
                        String firstName = data.getString("firstname");
                        String lastName = data.getString("lastname");
                        String statusS = data.getString("status");
                        String details = data.getString("details");
                        String pictureURL = data.getString("picture");
                        MyContact myContact;
                        // A "details" value that is empty or the text "null" gives an empty
                        // MyContact, so only name, status and picture are filled.
                        if (details != null && details.length() > 0 && !details.equals("null")) {
                            myContact = JsonParser.getMyContactFromJSON(details);
                        } else {
                            myContact = new MyContact();
                        }

                        // The base path is always put in front of the returned picture name, with
                        // no check for a full URL.
                        myContact.setProfilePictureURL("http://api.service.example/users/" + pictureURL);
                        Log.d(TAG, "setProfilePictureURL " + myContact.getProfilePictureURL());

                        myContact.setFirtName(firstName);
                        myContact.setLastName(lastName);
                        myContact.setStatus(statusS);

                        setDetailsList(myContact);
                    }
                } else {
                    String message = obj.optString("message").toString();
                    Log.d(TAG, message);
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void emailChatResponse(String response) {
        // A null response is ignored with no message; with status 200, "data" holds the URL of the
        // archive to download.
        if (response != null) {
            try {
                JSONObject obj = new JSONObject(response);
                int status = obj.optInt("status");
                Utils.Log(TAG, "archiveAllChatsResponse -- " + response);
                if (status == 200) {
                    String url = obj.getString("data");
                    Utils.Log(TAG, "response data " + url);
                    if (url != null) {
                        // The download runs on its own thread; the progress dialog and the email
                        // chooser come from its onPreExecute and onPostExecute.
                        new DownloadFileFromURL().execute(url);

                        Utils.Log(TAG, "emailChatResponse emails " + contact.getEmailAddress() + " " + contact.getEmailArray());

                    }
                } else {

                    String message = obj.optString("message").toString();
                    Log.d(TAG, message);
                    // A message containing "Invalid" opens the sign-up screen, and the toast still
                    // shows.
                    if (message.contains("Invalid")) {
                        SignUpActivity.startSignUpActivity(this);
                    }
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses data.traffic, where each entry's "txt" object becomes one grid item; a JSONException
     * from any entry drops the whole list.
     */
    private void getMyHappiesByUserIdResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
            Log.d(TAG, "getMyHappiesByUserIdResponse json: " + jsonObject);

            if (status == 200) {

                JSONArray jsonArrayTraffic = jsonObject.getJSONObject("data").getJSONArray("traffic");
                ArrayList<MyHappyListObject> myHappies = new ArrayList<MyHappyListObject>();

                for (int i = 0; i < jsonArrayTraffic.length(); i++) {
                    JSONObject jsonObjectMessage = jsonArrayTraffic.getJSONObject(i).getJSONObject("txt");
                    int happyId = jsonObjectMessage.getInt("happy_id");
                    // Neither result is kept, but getString throws when "message_type" or
                    // "sender_xmpp_id" is missing, which ends the parse.
                    jsonObjectMessage.getString("message_type");
                    String messageId = jsonObjectMessage.getString("message_id");
                    jsonObjectMessage.getString("sender_xmpp_id");
                    String timestamp = jsonObjectMessage.getString("timestamp");
                    String messageHappy = jsonObjectMessage.getString("message_happy");
                    // optString gives an empty string when image or thumbnail is absent, so those
                    // keys are optional, unlike the ones above.
                    String image = jsonObjectMessage.optString("image");
                    String thumbnail = jsonObjectMessage.optString("thumbnail");

                    MyHappyListObject myHappyListObject = new MyHappyListObject(happyId, messageId, selectedContact, messageHappy, timestamp);
                    myHappyListObject.setHappyImageUrl(image);
                    myHappyListObject.setHappyThumbUrl(thumbnail);

                    myHappies.add(myHappyListObject);

                }
                Log.d(TAG, "My Happies  " + jsonObject);

                // An empty traffic array leaves the grid and media tab as they were; only a
                // non-empty result replaces the grid items.
                if (myHappies.size() > 0) {
                    myHappiesGridAdapter.setMyHappyArrayList(myHappies);
                    myHappiesGridAdapter.notifyDataSetChanged();
                    txtContactProfileViewMediaTab.setVisibility(View.VISIBLE);
                }
            } else {
                // Any status other than 200 is passed to Utils.apiResponseError with the whole
                // JSON object.
                Utils.apiResponseError(ContactProfileActivity.this, jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Background Async Task to download file
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread  Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // On the first call, showDialog builds pDialog through onCreateDialog;
            // onProgressUpdate relies on it existing.
            showDialog(progress_bar_type);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // Only the first URL argument is downloaded.
                URL url = new URL(f_url[0]);
                // This connection is used only to read the content length; the bytes come from a
                // separate stream opened by url.openStream.
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // The file goes to the root of external storage and is named from the contact
                // name, e.g. "Ann Lee" gives "messagesFromAnn Lee.zip"; a file with that name is
                // overwritten.
                savingLocation = Environment.getExternalStorageDirectory().toString() + "/messagesFrom" + selectedContact.getContactName() + ".zip";
                // Output stream
                OutputStream output = new FileOutputStream(savingLocation);

                // Reads in 1024-byte chunks over an 8192-byte buffered stream.
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    // the length is unknown (-1) or zero for some responses
                    if (lenghtOfFile > 0) {
                        // The percentage comes from bytes so far, e.g. 512 of 2048 bytes gives 25.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // A non-null return tells onPostExecute that the file is complete.
                return savingLocation;

            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()), e);
            }

            // Every exception ends here, so onPostExecute gets null and no email is sent.
            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task Dismiss the progress dialog
         ***/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            dismissDialog(progress_bar_type);

            // sendEmail runs only when the download completed. doInBackground returns null when
            // the download threw, and then no email is sent.
            if (file_url != null) {
                // Runs on the UI thread after dismissDialog, so savingLocation already holds the
                // path written in doInBackground.
                sendEmail();
            }

        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type: // we set this to 0
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Downloading archived messages. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Cancelable: closing the dialog does not stop the download, and onPostExecute
                // still calls dismissDialog.
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * The recipient is the first entry of the email array, else the single email address, else
     * none, and the zip at savingLocation is attached as a file URI.
     */
    private void sendEmail() {
        Intent email = new Intent(android.content.Intent.ACTION_SEND);

        if (contact.getEmailArray().size() > 0) {
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{contact.getEmailArray().get(0)});
        } else if (contact.getEmailAddress() != null) {
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{contact.getEmailAddress()});
        }

        email.putExtra(Intent.EXTRA_SUBJECT, "Archived messages");
        Log.d(TAG, "saving Location " + savingLocation);
        email.setType("application/zip");
        email.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + savingLocation));
        startActivity(Intent.createChooser(email, "Send Email"));
    }

    /**
     * Only app users, those with a non-empty XMPP user name, get a status: their own, or the
     * default feeling text when theirs is blank. Others get empty text.
     */
    private void setStatusFeeling() {
        String statusText = "";
        if (selectedContact.getXmppUserName().length() > 0) {

            if (selectedContact.getStatus() != null && selectedContact.getStatus().length() > 0) {
                statusText = selectedContact.getStatus();
            } else {
                statusText = getResources().getString(R.string.default_feeling);
            }
        }
        txtContactProfileStatus.setText(statusText);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Events are received only between onStart and onStop, so API responses that arrive while
        // the screen is stopped do not reach it.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check keeps register from running twice when onStart repeats without a
        // matching onStop.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void callUser(String phoneNumber) {
        // The string is parsed as the dial URI as is, so it must already include its scheme, e.g.
        // "tel:5551234567".
        if (UtilsPermissions.checkPermissionCall(this)) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(phoneNumber));
            startActivity(intent);
            //Action tracking
            ApplicationClass.getInstance().trackEvent("User action", "Call Action from User Profile ", "User Dashboard Process");

        } else {
            // Kept so the call can be retried once the permission result arrives.
            currentPhoneNumber = phoneNumber ;
            UtilsPermissions.requestCallPermission(this);
        }
    }

    @Override
    public void sendSMS(String smsUri) {
        // Like callUser, the argument is a full URI that becomes the intent data; without
        // permission it is kept and the request is made.
        if (UtilsPermissions.checkPermissionSendSMS(this)) {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse(smsUri));
            startActivity(sendIntent);
        } else {
            currentPhoneNumber = smsUri ;
            UtilsPermissions.requestSMSPermission(this);
        }

    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Do different stuff according to which permission was asked
        switch (requestCode) {
            case UtilsPermissions.MY_HAPPY_PERMISSION_SMS_REQUEST:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // On grant, sendSMS runs again with the saved URI, finds the permission
                        // granted, and opens the SMS screen.
                        sendSMS(currentPhoneNumber);
                    } else {
                        // When a rationale should be shown, closing the rationale dialog calls
                        // sendSMS again, which requests the permission once more if it is still
                        // missing.
                        if (shouldShowRequestPermissionRationale(permissions[0])) {
                            UtilsPermissions.showPermissionRationale(ContactProfileActivity.this, getString(R.string.text_permission_sms), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    sendSMS(currentPhoneNumber);
                                }
                            });

                        } else {
                            // Never ask again selected, or device policy prohibits the app from having that permission.
                            UtilsPermissions.showPermissionError(mContainerLayout,ContactProfileActivity.this);

                        }
                    }
                }
                break;
            case UtilsPermissions.MY_HAPPY_PERMISSION_CALL_REQUEST:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // Same flow as the SMS case, repeating callUser with the saved dial URI.
                        callUser(currentPhoneNumber);
                    } else {
                        if (shouldShowRequestPermissionRationale(permissions[0])) {
                            UtilsPermissions.showPermissionRationale(ContactProfileActivity.this, getString(R.string.text_permission_call), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    callUser(currentPhoneNumber);
                                }
                            });

                        } else {
                            // Never ask again selected, or device policy prohibits the app from having that permission.
                            UtilsPermissions.showPermissionError(mContainerLayout,ContactProfileActivity.this);

                        }
                    }
                }
                break;
        }
    }
}
