/*
 * Shows the signed-in user's own profile: picture, name, status, created and sent counters, and a
 * three-column grid of the items the user created. Both server requests go out while the view is
 * built, and their replies come back later as ApiResponse events that onEvent routes by type to
 * two parsers, which fill the views and the grid adapter. Tapping the name, status or picture
 * opens an editor for result, and onActivityResult writes the returned value into the view,
 * uploading a new picture as well. Replies reach the fragment only while it is registered with
 * EventBus, which onStop ends and onResume restores.
 */
package fragments;

import adapters.MyHappyRecyclerViewGridAdapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.android.myhappy.com.AddPhotoActivity;
import app.android.myhappy.com.ChangeStatusActivity;
import app.android.myhappy.com.ChangeUserNameActivity;
import app.android.myhappy.com.SettingsActivity;
import app.android.myhappy.com.myhappy.MyHappyDetailsActivity;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import data.ApiResponse;
import data.ContactDetailsItem;
import data.MyContact;
import data.MyHappyListObject;
import data.SimpleDetail;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctions;
import utils.ApiFunctionsForMyHappy;
import utils.AppConfig;
import utils.ApplicationClass;
import utils.JsonParser;
import utils.SharePreferencesFunctions;
import utils.UploadImage;
import utils.Utils;

import view.CircleImageView;
import view.ItemDecorationAlbumColumns;
import view.TextViewPlus;

/**
 * Acts as the grid's click listener: setItems passes this fragment to the adapter, which calls
 * onGridItemSelected with the tapped position.
 */
public class ProfileCentralFragment extends Fragment implements MyHappyRecyclerViewGridAdapter.OnMyHappyItemClickListener {
    private static final String TAG = ProfileCentralFragment.class.getSimpleName();
    /**
     * Rebuilt from myContact in setDetailsList each time a profile reply is parsed; nothing here
     * reads it except a debug log.
     */
    private ArrayList<ContactDetailsItem> detailsItems;
    /**
     * Replaced on every successful profile reply, either parsed from the "details" string or
     * created empty when that key is missing.
     */
    private MyContact myContact;
    private TextViewPlus mTextViewChangeStatus, mTextViewChangeName;
    private CircleImageView mImageViewProfilePicture;
    private TextView mTextViewEmptyDetails;
    private ProgressBar mProgressLoader;
    /**
     * Holds the last local file path returned by AddPhotoActivity; it is both decoded for display
     * and handed to UploadImage.
     */
    private String imagePath;
    private ImageView mBtnProfileSettings;
    private View fragmentView;
    /**
     * Passed to the hosting activity's startActivityForResult in callUser, so the call result goes
     * to the activity and never reaches this fragment's onActivityResult switch.
     */
    private int CALL_REQUEST_CODE = 2525;
    /**
     * Created once and kept across view re-creation, but added again to each newly inflated
     * RecyclerView in setItems.
     */
    private ItemDecorationAlbumColumns mItemDecoration;
    /**
     * Set by the profile reply and by the picture result, then sent as the "hasImage" extra so
     * AddPhotoActivity knows whether a picture exists.
     */
    private boolean mHasProfilePicture = false;

    private MyHappyRecyclerViewGridAdapter myHappyRecyclerViewGridAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecycleViewGrid;
    /**
     * Must be the same list the adapter displays, because onGridItemSelected looks up the tapped
     * position in this field.
     */
    private ArrayList<MyHappyListObject> myHappyArrayList;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the host activity exists, so getActivity() is non-null for the string lookup.
        ApplicationClass.getInstance().trackScreenView(getActivity().getString(R.string.screen_name_user_profile));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate
                (R.layout.fragment_profile_central, container, false);
        mProgressLoader = (ProgressBar) fragmentView.findViewById(R.id.bottom_progress_bar);

        Utils.Log(TAG, "START  PROFILE");

        // onResume may also register, and registering the same subscriber twice makes EventBus
        // throw, so registration is checked first.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Registration comes first so the reply, posted as GET_USER_PROFILE_DATA_RESPONSE, is not
        // lost if it arrives quickly.
        ApiFunctions.getMyDatasDetails(getActivity());

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because setListeners and setItems dereference the view fields
        // it assigns.
        initViews();
        setListeners();
        setItems();
    }

    /**
     * Shown only by setItems before the first grid request; the request repeated in onResume does
     * not show it.
     */
    private void showProgressLoader(){
        if(mProgressLoader.getVisibility() != View.VISIBLE){
            mProgressLoader.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressLoader(){
        if(mProgressLoader.getVisibility() == View.VISIBLE){
            mProgressLoader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop unregistered, so a reply that came while stopped was lost: subscribe again and
        // ask again.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
            // On the first resume the subscriber is already registered from onCreateView, so these
            // repeat requests run only after an onStop.
            ApiFunctions.getMyDatasDetails(getActivity());
            ApiFunctionsForMyHappy.getCreatedMyHappiesApiFunction(getActivity());
        }
    }

    private void initViews() {

        mTextViewChangeStatus = (TextViewPlus) fragmentView.findViewById(R.id.tv_profile_status);
        mTextViewChangeName = (TextViewPlus) fragmentView.findViewById(R.id.textview_profile_central_fragment_user_name);
        mRecycleViewGrid = (RecyclerView)fragmentView.findViewById(R.id.rv_grid_my_happy);
        mTextViewEmptyDetails = (TextView)fragmentView.findViewById(R.id.txtEmptyDetails);
        // The empty-state text stays visible until a grid reply with status 200 hides it, even if
        // that reply holds zero items.
        mTextViewEmptyDetails.setVisibility(View.VISIBLE);
        mImageViewProfilePicture =
                (CircleImageView) fragmentView.findViewById(R.id.profile_circle_image_view);
        mImageViewProfilePicture.setBorderWidth(10);
        mImageViewProfilePicture.setBorderColor(getResources().getColor(R.color.white));

        mBtnProfileSettings = (ImageView)fragmentView.findViewById(R.id.iv_profile_settings);
    }

    private void setListeners() {

        mTextViewChangeStatus.setOnClickListener(textViewStatusClick);
        mTextViewChangeName.setOnClickListener(nameTextViewClick);
        mImageViewProfilePicture.setOnClickListener(mProfileImageClickListener);
        mBtnProfileSettings.setOnClickListener(settingsImageViewClick);
    }

    /**
     * Creates the adapter over an empty list, shows the loader and asks for the created items.
     * Every path of getCreatedMyHappieResponse then hides the loader: success, error status and
     * JSON failure.
     */
    private void setItems() {

        detailsItems = new ArrayList<>();
        myHappyArrayList = new ArrayList<>();
        myHappyRecyclerViewGridAdapter = new MyHappyRecyclerViewGridAdapter(getActivity(), myHappyArrayList, this);
        showProgressLoader();
        ApiFunctionsForMyHappy.getCreatedMyHappiesApiFunction(getActivity());

        // The column count is given to both the layout manager and the decoration, and the two
        // must stay equal so the spacing matches the columns.
        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        mRecycleViewGrid.setLayoutManager(mLayoutManager);
        if(mItemDecoration == null){
            mItemDecoration = new ItemDecorationAlbumColumns(
                    getResources().getDimensionPixelSize(R.dimen.dimen_grid_layout_item_spacing),
                    3);
        }
        mRecycleViewGrid.addItemDecoration(mItemDecoration);
        mRecycleViewGrid.setAdapter(myHappyRecyclerViewGridAdapter);
    } //end setItems();

    /**
     * Renders a parsed contact. Picasso loads the picture by appending the stored picture path to
     * a fixed base address and resizes it to profile_circle_image_size in both dimensions. It
     * shows download_ph while loading and profile_placeholder if the load fails.
     */
    private void setDetailsList(MyContact myContact) {
            Picasso.with(getActivity()).load("http://api.gladapp.example/users/" + myContact.getProfilePictureURL())
                    .resizeDimen(R.dimen.profile_circle_image_size, R.dimen.profile_circle_image_size)
                    .placeholder(R.drawable.download_ph).error(R.mipmap.profile_placeholder)
                    .into(mImageViewProfilePicture);

        // The name is replaced only when both parts are non-empty; for first name "Ann" and an
        // empty last name, the text already shown stays.
        if (myContact.getFirtName().length() > 0 && myContact.getLastName().length() > 0) {
            mTextViewChangeName.setText(myContact.getFirtName()  + " " + myContact.getLastName());
        }

        // An empty status is shown as the default "Feeling Happy", and that text is what the
        // status editor later receives.
        if (myContact.getStatus().equals("")) {
            mTextViewChangeStatus.setText("Feeling Happy");
        } else {
            mTextViewChangeStatus.setText(myContact.getStatus());
        }

        // The contact is converted into detail rows here; this method only logs them.
        detailsItems =
                ContactDetailsItem.getContactDetailsItemArrayFromMyContact(myContact);

        for (ContactDetailsItem contactDetailsItem : detailsItems) {
            Log.d(TAG, "contactDetailsItem " + contactDetailsItem.toString());
        }

    }

    private View.OnClickListener settingsImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), SettingsActivity.class);
            startActivity(i);

        }
    };

    private View.OnClickListener textViewStatusClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), ChangeStatusActivity.class);
            // The editor starts from whatever status is currently shown, trimmed, including the
            // default text when the user has none.
            i.putExtra("status", mTextViewChangeStatus.getText().toString().trim());
            startActivityForResult(i, AppConfig.CHANGE_STATUS);
        }
    };

    /**
     * Request code 101 is matched by the profile-image case in onActivityResult. The bundle flags
     * and "hasImage" configure the picker, and "hasImage" reflects the current mHasProfilePicture.
     */
    private void startAddPhotoActivity(){
        Intent i = new Intent(getActivity(), AddPhotoActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putBoolean("showButtons", true);
        bundle.putBoolean("savePicture", true);
        i.putExtras(bundle);
        i.putExtra("hasImage", mHasProfilePicture);
        startActivityForResult(i, 101);
    }
    private View.OnClickListener mProfileImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startAddPhotoActivity();
        }
    };

    private View.OnClickListener nameTextViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), ChangeUserNameActivity.class);
            startActivityForResult(i, AppConfig.CHANGE_NAME);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hides the soft keyboard for every result, before the cancel check can return.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A result code of 0 (RESULT_CANCELED) leaves every view and flag unchanged.
        if(resultCode == 0) return;
        switch (requestCode) {
            // There are three outcomes. A non-empty path is decoded, shown, flagged and uploaded.
            // A result with no data, or with no "imagePath" extra, resets to the placeholder and
            // clears the flag. A null or empty path only logs.
            case 101://profile image
                if(data != null){
                    Utils.Log(TAG, "data not null");
                    if(data.hasExtra("imagePath")) {
                        imagePath = data.getStringExtra("imagePath");
                        if(imagePath != null && !imagePath.equals("")){
                            Utils.Log(TAG, "imgPath " + imagePath);
                            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                            mImageViewProfilePicture.setImageBitmap(bitmap);
                            if(imagePath.length() > 0){
                                mHasProfilePicture = true;
                            }
                            // Starts the upload of the chosen file to the profile-picture
                            // endpoint; the bitmap is already on screen before the upload
                            // finishes.
                            UploadImage uploadImage = new UploadImage(getActivity(), imagePath, "/user/profile/picture");
                            uploadImage.saveImage();
                        }else{
                            Utils.Log(TAG, "imgPath problem");
                        }
                    }else{

                        ImageLoader.getInstance().displayImage("drawable://"+ R.mipmap.profile_placeholder,
                                mImageViewProfilePicture);
                        mHasProfilePicture = false;
                    }
                }else{
                    Utils.Log(TAG, "data null");
                    ImageLoader.getInstance().displayImage("drawable://"+ R.mipmap.profile_placeholder,
                            mImageViewProfilePicture);
                    mHasProfilePicture = false;
                }
                break;
            case AppConfig.CHANGE_NAME://user name
                if(data != null){
                    String name = data.getStringExtra("name");
                    mTextViewChangeName.setText(name);
                }
                break;
            case AppConfig.CHANGE_STATUS://status
                // Shows the edited status returned by ChangeStatusActivity under the "status"
                // extra.
                mTextViewChangeStatus.setText(data.getStringExtra("status"));
                Log.d(TAG, "result " + data.getStringExtra("status"));
                break;


            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refuses to dial when the device reports no line number, then validates the target number. It
     * rewrites "+" as "00", so "+441234" becomes "00441234", and URI-encodes the result under
     * "tel:". ACTION_CALL dials directly and needs the CALL_PHONE permission, and a missing dialer
     * shows failed_call.
     */
    public void callUser(String callingPhoneNumber) {
        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
        TelephonyManager tMgr =(TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String mPhoneNumber = tMgr.getLine1Number();

        if(mPhoneNumber == null){
            Toast.makeText(getActivity(), getResources().getString(R.string.device_cannot_call),
                    Toast.LENGTH_SHORT).show();
        }else if(Utils.isValidPhoneNumber(callingPhoneNumber)){
            String phoneNumber = callingPhoneNumber.replace("+", "00");
            phoneIntent.setData(Uri.parse("tel:" + Uri.encode(phoneNumber)));
            try{
                getActivity().startActivityForResult(phoneIntent, CALL_REQUEST_CODE);
            }catch(ActivityNotFoundException ae) {
                Toast.makeText(getActivity().getApplicationContext(),
                        getResources().getString(R.string.failed_call), Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(getActivity().getApplicationContext(),
                    getResources().getString(R.string.phone_number_problem),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * divideMessage splits the text into SMS-sized parts, which are sent as one multipart message
     * with no sent or delivery intents. The "sent" toast therefore means only that the call
     * returned. Any exception shows its message, or its toString when the message is null.
     */
    public void sendSmsToUser(String sendSmsPhoneNumber, String message){

        try {
            SmsManager smsManager = SmsManager.getDefault();

            ArrayList<String> parts = smsManager.divideMessage(message);
            smsManager.sendMultipartTextMessage(sendSmsPhoneNumber, null, parts,
                    null, null);

            Toast.makeText(getActivity(), getActivity().getString(R.string.sms_message_sent),
                    Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(getActivity(),ex.getMessage() != null ? ex.getMessage() : ex.toString(),
                    Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }

    }


    /**
     * Parses the profile reply. An empty string is ignored, and a missing "status" reads as 0
     * through optInt, so it goes to the error handler. Each getString throws if its key is
     * missing, which abandons the rest of the update into the outer catch.
     */
    private void getMyDatasDetailsResponse(String response){

        int length = response.length();
        try {
            if(length != 0){
                JSONObject obj = new JSONObject(response);
                int status = obj.optInt("status");
                Utils.Log(TAG, "getSettingsDetailsResponse status " + status + " " + response);
                if(status == 200){

                    JSONObject data = obj.getJSONObject("data");
                    if(data != null){

                        String email = data.getString("email");
                        String phone = data.getString("phone_number");
                        String firstName = data.getString("firstname");
                        String lastName = data.getString("lastname");
                        String statusS = data.getString("status");
                        String statusVisibility = data.getString("status_visibility");
                        String pictureVisibility = data.getString("picture_visibility");
                        String readReceipts = data.getString("read_receipts");
                        String happiesCreated = data.getString("happies_created");
                        String happiesSent = data.getString("happies_sent");
                        // The counters are written before the remaining keys are read, so they
                        // update even if a later required key such as "picture" is missing.
                        TextViewPlus textViewPlusCreated = (TextViewPlus)fragmentView.findViewById(R.id.textview_profile_central_fragment_created_counter);
                        textViewPlusCreated.setText(happiesCreated);
                        TextViewPlus textViewPlusSent = (TextViewPlus)fragmentView.findViewById(R.id.textview_profile_central_fragment_sent_counter);
                        textViewPlusSent.setText(happiesSent);

                        // Only "details" has its own catch: without it the contact starts empty
                        // and the top-level fields below still fill it.
                        try {
                            String details = data.getString("details");
                            myContact = JsonParser.getMyContactFromJSON(details);
                        }catch (JSONException e){
                            myContact = new MyContact();
                        }

                        String pictureURL = data.getString("picture");

                        Utils.Log(TAG, "getSettingsDetailsResponse data " + firstName + " " +lastName);
                        if(phone != null){
                            // Adds the account phone number to the contact's phone list, labelled
                            // "Mobile".
                            myContact.getPhone().add(new SimpleDetail(phone, "Mobile"));
                        }

                        // A non-empty picture path is cached in shared preferences, set on the
                        // contact and marks the user as having a picture; an empty one clears
                        // both.
                        if(pictureURL.length() > 0){

                            SharePreferencesFunctions.saveProfilePictureUrlInSharedPreferences(pictureURL,
                                    getActivity());

                            myContact.setProfilePictureURL(pictureURL);
                            mHasProfilePicture = true;

                        }else{
                            myContact.setProfilePictureURL("");
                            mHasProfilePicture = false;
                        }

                        // The visibility and read-receipt settings are cached as the raw strings
                        // from the reply.
                        SharePreferencesFunctions.saveProfilePictureVisibilityInSharedPreferences(pictureVisibility,
                                getActivity().getApplicationContext());
                        SharePreferencesFunctions.saveProfileStatusVisibilityInSharedPreferences(statusVisibility,
                                getActivity().getApplicationContext());
                        SharePreferencesFunctions.saveReadReceiptsInSharedPreferences(readReceipts,
                                getActivity().getApplicationContext());


                        // The top-level name and status overwrite any values parsed from "details"
                        // before the contact is rendered.
                        myContact.setFirtName(firstName);
                        myContact.setLastName(lastName);
                        myContact.setStatus(statusS);
                        setDetailsList(myContact);

                    }

                }else{
                    Utils.apiResponseError(getActivity(), obj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the created-items reply into a new list. "id", "title" and "picture" are required,
     * and any missing one throws, so the whole list is dropped and only the loader is hidden.
     * "image" and "thumbnail" use optString, which yields "" when absent. For data [{"id":5,...}]
     * the grid gets one item with id 5.
     */
    private void getCreatedMyHappieResponse(String response){

        try {
                JSONObject obj = new JSONObject(response);
                int status = obj.optInt("status");
                Utils.Log(TAG, "getMyHappyCategoriesResponse status " + status + " " + response);
                if(status == 200){

                    JSONArray data = obj.getJSONArray("data");
                    Log.d(TAG, "data length " + data.length());
                    ArrayList<MyHappyListObject> myHappies = new ArrayList<>();
                    for(int i=0; i < data.length(); ++i){
                        JSONObject happyObject = data.getJSONObject(i);

                        int happyId = happyObject.getInt("id");
                        String happyTitle = happyObject.getString("title");
                        String pictureUrl = happyObject.getString("picture");
                        String imageUrl = happyObject.optString("image");
                        String thumbUrl = happyObject.optString("thumbnail");
                        MyHappyListObject myHappyListObject = new MyHappyListObject(
                                happyId, pictureUrl);
                        myHappyListObject.setHappyThumbUrl(thumbUrl);
                        myHappyListObject.setHappyImageUrl(imageUrl);
                        myHappies.add(myHappyListObject);
                    }

                    // The field is reassigned before the adapter receives the list, so the
                    // positions passed to onGridItemSelected index the list the grid displays.
                    myHappyArrayList = myHappies;
                    mTextViewEmptyDetails.setVisibility(View.GONE);
                    mRecycleViewGrid.setVisibility(View.VISIBLE);
                    myHappyRecyclerViewGridAdapter.setMyHappyArrayList(myHappyArrayList);
                    hideProgressLoader();
                }else{
                    Utils.apiResponseError(getActivity(), obj);
                    hideProgressLoader();
                }
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressLoader();
        }
    }

    /**
     * EventBus calls this by its onEvent name for every posted ApiResponse. Only the two response
     * types this screen requests are handled, and all others are ignored.
     */
    public void onEvent(ApiResponse apiResponse) {
        if(apiResponse != null){
            switch (apiResponse.getResponseType()) {
                case AppConfig.GET_USER_PROFILE_DATA_RESPONSE://own profile details
                    getMyDatasDetailsResponse(apiResponse.getResponse());
                    break;
                case AppConfig.GET_CREATED_MY_HAPPIES_RESPONSE://created happies
                    getCreatedMyHappieResponse(apiResponse.getResponse());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here means a response that arrives after onStop is dropped. onResume
        // registers again and asks for the profile and the grid again.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        Log.d(TAG, "onStop");
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
        Log.d(TAG, "onDestroy");

    }

    @Override
    public void onGridItemSelected(int position) {
        Log.d(TAG, "Grid Item Selected " + position);
        MyHappyListObject myHappyListObject = myHappyArrayList.get(position);
        Intent i = new Intent(getActivity(), MyHappyDetailsActivity.class);
        i.putExtra("image", myHappyListObject.getHappyImageUrl());
        i.putExtra("happyId", myHappyListObject.getHappyId());
        i.putExtra("isMine", true);
        startActivity(i);
    }
}
