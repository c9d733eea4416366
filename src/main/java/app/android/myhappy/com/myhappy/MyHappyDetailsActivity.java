/*
 * Shows one happy image with buttons to share it, download it or reuse it in SendMyHappyActivity.
 * onCreate wires the click listeners, but the rest of setup in initialize runs only once
 * write-storage permission is held: either at once, or later from onRequestPermissionsResult after
 * a grant. initialize reads the intent extras, registers on the default EventBus and fires the
 * details request. Its reply comes back through onEvent(ApiResponse) into
 * getMyHappyDetailsResponse, which fills the fields that the Use button later forwards. Share
 * paths take their bitmap from squareRelativeLayout, and downloads go to
 * DownloadImageIntentService.
 */
package app.android.myhappy.com.myhappy;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import data.ApiResponse;

import de.greenrobot.event.EventBus;

import download_service.DownloadImageIntentService;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctionsForMyHappy;
import utils.AppConfig;
import utils.ApplicationClass;
import utils.ShareUtils;
import utils.Utils;
import utils.UtilsPermissions;
import utils.tracking_utils.TrackingAppsFlyer;

import view.ButtonPlus;
import view.CircleImageView;
import view.SquareRelativeLayout;

public class MyHappyDetailsActivity  extends Activity {

    /**
     * Fully qualified class name, used as the log tag for the details response.
     */
    private String TAG = this.getClass().getName().toString();

    /**
     * Set first from the "image" extra, then replaced by the response's "image" field; it stays
     * null only while neither has set it, and is read by tracking, download and Use.
     */
    private String myHappyImageUrl;
    /**
     * Raw JSON array text from the "contactJSONArray" extra, passed on to SendMyHappyActivity
     * without being parsed here.
     */
    private String contactArrayString;
    private String creatorName;
    /**
     * Defaults to 0 when the "happyId" extra is absent, and that 0 is still sent in the details
     * request.
     */
    private int myHappyId;
    /**
     * Both flags stay false until a status-200 response sets them, so a Use click before the reply
     * forwards false for each.
     */
    private boolean submitToGlobal = false;
    private boolean submitAnonymous = false;
    /**
     * Empty until the details response supplies "user_id".
     */
    private String userId = "";
    private String myHappyUrl;
    private boolean isMine = false;
    private LinearLayout linearLayoutMyHappyInformation;
    /**
     * Source of the bitmap for every share path and anchor view for permission and download
     * snackbars.
     */
    private SquareRelativeLayout squareRelativeLayout;

    /**
     * When read-storage permission is held and the package is installed, starts the intent
     * ShareUtils builds from the layout's bitmap; the tracking event is sent only when an image
     * URL is known.
     */
    private View.OnClickListener buttonShareHappyInstagram = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if( UtilsPermissions.checkPermissionReadExternalStorage(MyHappyDetailsActivity.this) ) {

                if (ShareUtils.verifyPackageInstalled(MyHappyDetailsActivity.this, "com.instagram.android")) {

                    // This activity starts the returned intent here, unlike the Facebook path
                    // where ShareUtils handles the share itself.
                    startActivity(ShareUtils.shareInstagram(MyHappyDetailsActivity.this, squareRelativeLayout.getmBitmap()));

                    if (myHappyImageUrl != null) {
                        ApplicationClass.getInstance().trackEvent("User Action", "Share Instagram Happy " + myHappyImageUrl, "Share Functionality");
                    }
                } else {
                    Snackbar.make(v, R.string.error_message_instagram, Snackbar.LENGTH_LONG).show();
                }

            }else{
                // Asking for storage permission here also leads to initialize running again if the
                // user grants it, through onRequestPermissionsResult.
                UtilsPermissions.requestWriteStoragePermission(MyHappyDetailsActivity.this);
            }
        }
    };

    /**
     * Same permission and install checks as the other share buttons, but
     * ShareUtils.shareFacebookDialog presents the share itself, so nothing is started here.
     */
    private View.OnClickListener buttonShareHappyFacebook = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if( UtilsPermissions.checkPermissionReadExternalStorage(MyHappyDetailsActivity.this) ) {

                if (ShareUtils.verifyPackageInstalled(MyHappyDetailsActivity.this, "com.facebook.katana")) {

                    ShareUtils.shareFacebookDialog(MyHappyDetailsActivity.this, squareRelativeLayout.getmBitmap());

                    if (myHappyImageUrl != null) {
                        ApplicationClass.getInstance().trackEvent("User Action", "Share Facebook Happy " + myHappyImageUrl, "Share Functionality");
                    }
                } else {
                    Snackbar.make(v, R.string.error_message_facebook, Snackbar.LENGTH_LONG).show();
                }
            }else{
                UtilsPermissions.requestWriteStoragePermission(MyHappyDetailsActivity.this);
            }
        }
    };

    /**
     * Unlike the Instagram and Facebook paths, tracking here is sent on every share and carries no
     * image URL.
     */
    private View.OnClickListener buttonShareMessenger = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if( UtilsPermissions.checkPermissionReadExternalStorage(MyHappyDetailsActivity.this) ) {
                if (ShareUtils.verifyPackageInstalled(MyHappyDetailsActivity.this, "com.facebook.orca")) {
                    ShareUtils.shareMessenger(MyHappyDetailsActivity.this, squareRelativeLayout.getmBitmap());

                    ApplicationClass.getInstance().trackEvent("User Action", "Share Messenger Happy ", "Received Happy Process");
                } else {
                    Snackbar.make(v, R.string.error_message_facebook_messenger, Snackbar.LENGTH_LONG).show();
                }
            }else{
                UtilsPermissions.requestWriteStoragePermission(MyHappyDetailsActivity.this);
            }
        }
    };

    /**
     * Builds the share intent from the layout's bitmap and starts it; the error text comes from
     * getString because Snackbar.make is given a String here.
     */
    private View.OnClickListener buttonShareHappyWhatsApp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if( UtilsPermissions.checkPermissionReadExternalStorage(MyHappyDetailsActivity.this) ) {

                if (ShareUtils.verifyPackageInstalled(MyHappyDetailsActivity.this, "com.whatsapp")) {

                    startActivity(ShareUtils.shareWhatsApp(MyHappyDetailsActivity.this, squareRelativeLayout.getmBitmap()));

                    ApplicationClass.getInstance().trackEvent("User Action", "Share WhatsApp Happy ", "Received Happy Process");
                } else {
                    Snackbar.make(v, getString(R.string.error_message_whats_app), Snackbar.LENGTH_LONG).show();
                }
            }else{
                UtilsPermissions.requestWriteStoragePermission(MyHappyDetailsActivity.this);
            }
        }
    };

    /**
     * A download needs both read and write storage permission; if either is missing, permission is
     * requested and nothing is downloaded on this tap.
     */
    private View.OnClickListener buttonDownloadHappyImage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if( UtilsPermissions.checkPermissionReadExternalStorage(MyHappyDetailsActivity.this) ){
                if (UtilsPermissions.checkPermissionWriteExternalStorage(MyHappyDetailsActivity.this)) {
                    // The URL may still be null when the intent had no "image" extra and no
                    // details response has arrived yet.
                    downloadImage(myHappyImageUrl);
                } else {
                    UtilsPermissions.requestWriteStoragePermission(MyHappyDetailsActivity.this);
                }
            }else{
                UtilsPermissions.requestWriteStoragePermission(MyHappyDetailsActivity.this);
            }
        }
    };

    private View.OnClickListener imageViewBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Forwards the current image, id, flags and user id, so its output depends on whether the
     * details response has already arrived.
     */
    private View.OnClickListener buttonUseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if( UtilsPermissions.checkPermissionReadExternalStorage(MyHappyDetailsActivity.this) ) {
                Intent i = new Intent(MyHappyDetailsActivity.this, SendMyHappyActivity.class);
                Log.d(TAG, "buttonUseClick submitAnonymous: " + submitAnonymous + " submitToGlobal: " + submitToGlobal);
                i.putExtra("image", myHappyImageUrl);
                i.putExtra("happyId", myHappyId);
                i.putExtra("submitAnonymous", submitAnonymous);
                i.putExtra("submitToGlobal", submitToGlobal);
                i.putExtra("user_id", userId);
                // The contact array is attached only when non-empty, so an empty string leads to
                // no "contactJSONArray" extra at all rather than an empty one.
                if(contactArrayString != null && contactArrayString.length() > 0) {
                    i.putExtra("contactJSONArray", contactArrayString);
                }
                startActivity(i);
            }else{
                UtilsPermissions.requestWriteStoragePermission(MyHappyDetailsActivity.this);
            }
        }
    };

    /**
     * Shares through the system chooser. It saves the bitmap to a file first and sends that file's
     * Uri with a text message; a null bitmap makes the tap do nothing.
     */
    private View.OnClickListener buttonShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if( UtilsPermissions.checkPermissionReadExternalStorage(MyHappyDetailsActivity.this) ) {

                Bitmap mBitmap = squareRelativeLayout.getmBitmap();
                if (mBitmap != null) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");
                    // saveImageBitmap overwrites the same file on each call, so each share
                    // replaces the previous temporary image.
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(saveImageBitmap(mBitmap)));
                    share.putExtra(Intent.EXTRA_TEXT, getString(R.string.myhappy_share_message_with_text));
                    startActivity(Intent.createChooser(share, "Share Image"));

                }
            }else{
                UtilsPermissions.requestWriteStoragePermission(MyHappyDetailsActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_happy_details_screen);

        // Must be looked up before any listener runs, since every share path and snackbar relies
        // on it.
        squareRelativeLayout = (SquareRelativeLayout) findViewById(R.id.squareRelativeLayout);

        ImageView imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(imageViewBackClick);

        ImageView buttonShareHappyWhatsApp = (ImageView) findViewById(R.id.btn_share_whatsapp);
        buttonShareHappyWhatsApp.setOnClickListener(this.buttonShareHappyWhatsApp);

        ImageView buttonShareMessenger = (ImageView) findViewById(R.id.btn_share_messenger);
        buttonShareMessenger.setOnClickListener(this.buttonShareMessenger);

        ImageView buttonShareHappyInstagram = (ImageView) findViewById(R.id.btn_share_instagram);
        buttonShareHappyInstagram.setOnClickListener(this.buttonShareHappyInstagram);

        ImageView buttonShareHappyFacebook = (ImageView) findViewById(R.id.btn_share_fb);
        buttonShareHappyFacebook.setOnClickListener(this.buttonShareHappyFacebook);

        ImageView buttonDownloadHappyImage = (ImageView) findViewById(R.id.btn_download_image);
        buttonDownloadHappyImage.setOnClickListener(this.buttonDownloadHappyImage);

        ButtonPlus buttonUse = (ButtonPlus) findViewById(R.id.buttonUse);
        buttonUse.setOnClickListener(this.buttonUseClick);

        ImageView buttonShareClick = (ImageView) findViewById(R.id.btn_default_share);
        buttonShareClick.setOnClickListener(this.buttonShareClick);

        // The rest of the setup waits for the storage permission.
        if( UtilsPermissions.checkPermissionWriteExternalStorage(MyHappyDetailsActivity.this) ){
            // When permission is already granted, setup runs now; otherwise it runs only from
            // onRequestPermissionsResult once the user grants it.
            initialize();
        }else{
            UtilsPermissions.requestWriteStoragePermission(MyHappyDetailsActivity.this);
        }
    }

    /**
     * Can run more than once, since every granted permission result calls it, so each step in it
     * must tolerate repeats.
     */
    private void initialize(){

        Utils.Log("STARTED", "MYHAPPYDETAILSAC");

        // The isRegistered guard keeps a repeated call from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        contactArrayString = getIntent().getStringExtra("contactJSONArray");
        isMine = getIntent().getBooleanExtra("isMine", false);
        // Extras are read only here, so until permission is granted all these fields keep their
        // defaults.
        myHappyId = getIntent().getIntExtra("happyId", 0);
        creatorName = getIntent().getStringExtra("creatorName");

        myHappyImageUrl = getIntent().getStringExtra("image");

        // Only the presence of "fromNotification" matters; its value is never read.
        if(getIntent().hasExtra("fromNotification")){
            TrackingAppsFlyer.trackFromNotifications(getApplicationContext());
        }

        // The reply is handled in onEvent(ApiResponse), which is why the bus registration above
        // must come first.
        ApiFunctionsForMyHappy.getMyHappyDetailsApiFunction(MyHappyDetailsActivity.this, myHappyId);

        ImageView imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(imageViewBackClick);

        ImageView buttonShareHappyWhatsApp = (ImageView) findViewById(R.id.btn_share_whatsapp);
        buttonShareHappyWhatsApp.setOnClickListener(this.buttonShareHappyWhatsApp);

        ImageView buttonShareMessenger = (ImageView) findViewById(R.id.btn_share_messenger);
        buttonShareMessenger.setOnClickListener(this.buttonShareMessenger);

        ImageView buttonShareHappyInstagram = (ImageView) findViewById(R.id.btn_share_instagram);
        buttonShareHappyInstagram.setOnClickListener(this.buttonShareHappyInstagram);

        ImageView buttonShareHappyFacebook = (ImageView) findViewById(R.id.btn_share_fb);
        buttonShareHappyFacebook.setOnClickListener(this.buttonShareHappyFacebook);

        ImageView buttonDownloadHappyImage = (ImageView) findViewById(R.id.btn_download_image);
        buttonDownloadHappyImage.setOnClickListener(this.buttonDownloadHappyImage);

        ButtonPlus buttonUse = (ButtonPlus) findViewById(R.id.buttonUse);
        buttonUse.setOnClickListener(this.buttonUseClick);

        ImageView buttonShareClick = (ImageView) findViewById(R.id.btn_default_share);
        buttonShareClick.setOnClickListener(this.buttonShareClick);

    }

    /**
     * Sends a tracking event, then hands the URL to the intent service, so the download itself
     * runs outside this activity.
     */
    private void downloadImage(String imageUrl) {

        ApplicationClass.getInstance().trackEvent("User Action", "Download Happy: " + imageUrl, "Download Image Functionality");

        Intent intent = new Intent(MyHappyDetailsActivity.this, DownloadImageIntentService.class);
        intent.putExtra("image", imageUrl);
        startService(intent);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, or an empty result array from an interrupted request,
        // are ignored.
        if (requestCode == UtilsPermissions.MY_HAPPY_PERMISSION_WRITE_STORAGE_REQUEST && grantResults.length > 0) {
            // A value of 0 is PackageManager.PERMISSION_GRANTED. Only the first result is read; an
            // interrupted request with empty results is ignored.
            if (grantResults[0] == 0) {
                // Permission granted
                initialize();
            } else if (shouldShowRequestPermissionRationale(permissions[0])) {
                // The user denied but may still be asked, so the rationale is shown and dismissing
                // it asks again; this repeats until a grant or a permanent denial.
                UtilsPermissions.showPermissionRationale(MyHappyDetailsActivity.this, getString(R.string.text_permission_storage), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        UtilsPermissions.requestWriteStoragePermission(MyHappyDetailsActivity.this);
                    }
                });
            } else {
                // Reached when the system will no longer show the prompt, so only an error message
                // is shown.
                UtilsPermissions.showPermissionError(squareRelativeLayout, MyHappyDetailsActivity.this);
            }
        }
    }

    /**
     * Get MyHappy Details Api response.
     *
     * @param response
     */
    private void getMyHappyDetailsResponse(String response) {

        try {

            JSONObject obj = new JSONObject(response);
            // optInt returns 0 when "status" is missing or not numeric, which sends the reply to
            // the error branch.
            int status = obj.optInt(("status"));
            Utils.Log(TAG, "getMyHappyDetailsResponse status " + status+" "+response);

            if (status == 200) {

                // Each get call throws JSONException when its key is missing. Fields already
                // assigned keep their new values: for example, a missing "banned" leaves both
                // flags updated but userId and the image unchanged.
                JSONObject dataObj = obj.getJSONObject("data");

                String votes = dataObj.getString("votes");
                String shares = dataObj.getString("shares");
                submitToGlobal = dataObj.getBoolean("public");

                submitAnonymous = dataObj.getBoolean("anonymous");

                boolean banned = dataObj.getBoolean("banned");

                String createdAt = dataObj.getString("created_at");

                String user_picture = dataObj.getString("user_picture");
                String firstname = dataObj.getString("firstname");
                String lastname = dataObj.getString("lastname");
                userId = dataObj.getString("user_id");

                // optString gives an empty string, not null, when "image" is absent, so later null
                // checks on the URL still pass.
                myHappyImageUrl = dataObj.optString("image");

                // Loads the image into the square layout, which later serves the bitmap for
                // sharing.
                squareRelativeLayout.setMyHappyByUrl(myHappyImageUrl);

            } else {
                // Any status other than 200, including the 0 from a missing status, goes to the
                // shared API error handler.
                Utils.apiResponseError(MyHappyDetailsActivity.this, obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a JPEG to one fixed file in a "My Happy" folder on external storage. It
     * returns that File even when writing failed, in which case the share points at a missing or
     * partial file.
     */
    private File saveImageBitmap(Bitmap imageBitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/My Happy");
        // mkdirs returns false when the folder already exists; the result is ignored, so both
        // cases proceed.
        myDir.mkdirs();
        String fileName = "MyHappy-temporary.jpg";
        File file = new File(myDir, fileName);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = null;

            out = new FileOutputStream(file);

            // JPEG quality 90 on the 0–100 scale.
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        String filePath = myDir + "/" + fileName;
        return file;
    }

    /**
     * Loads a picture by appending pictureUrl to a fixed base URL; only a successful, non-null
     * result touches the view, and the other callbacks do nothing.
     */
    private void setProfilePicture(String pictureUrl){

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadImage("http://api.picshare.example/users/" + pictureUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    // The view is looked up inside the callback, which needs the activity's layout
                    // to still be set when loading completes.
                    CircleImageView circleImageViewProfilePicture = (CircleImageView) findViewById(R.id.circleImageViewProfilePicture);
                    circleImageViewProfilePicture.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }

    /**
     * EventBus dispatches to this method by its onEvent name and ApiResponse parameter. Null or
     * empty responses and any type other than the details response are dropped.
     */
    public void onEvent(ApiResponse apiResponse) {
        if (apiResponse.getResponse() != null && apiResponse.getResponse().length() > 0) {
            switch (apiResponse.getResponseType()) {
                // MyHappy details response
                case AppConfig.GET_MY_HAPPY_DETAILS_RESPONSE:
                    getMyHappyDetailsResponse(apiResponse.getResponse());
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops both onEvent methods from running after the activity is destroyed;
        // the check covers the case where initialize never ran because permission was never
        // granted.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs for every String posted on the default bus while registered; the string's content is
     * ignored, and each one shows the completion snackbar.
     */
    public void onEvent(String downloadComplete) {
        Snackbar.make(squareRelativeLayout, getString(R.string.text_download_complete), Snackbar.LENGTH_LONG).show();
    }
}
