/*
 * Shows an icon grid that scrolls by itself and ignores touches, with two entry points: one opens
 * a full-screen dialog to take or pick a photo, the other opens the template categories screen.
 * Both entry points first check write-storage permission; if it is missing, pendingCustomHappy
 * records which button asked, so onRequestPermissionsResult can resume that flow once permission
 * is granted. A photo result goes from onActivityResult into the ImageChooserManager, which calls
 * onImageChosen, and that starts the crop activity with the thumbnail path and any contacts JSON
 * taken from the arguments. On creation, if no push token is stored, a background task registers
 * with Google Cloud Messaging and sends the returned id to the API.
 */
package fragments;

import adapters.CreateMyHappyGridAdapter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.android.myhappy.com.myhappy.CreateHappyCropActivity;
import app.android.myhappy.com.myhappy.MyHappyCategoriesActivity;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.myhappy.R;

import data.ApiResponse;
import data.MyHappy;

import java.io.IOException;
import java.util.ArrayList;

import utils.ApiFunctions;
import utils.AppConfig;
import utils.ApplicationClass;
import utils.SharePreferencesFunctions;
import utils.Utils;
import utils.UtilsPermissions;

import view.ButtonPlus;

/**
 * Implements ImageChooserListener so photo results arrive in onImageChosen and onError, and the
 * permissions callback so runtime grant results reach onRequestPermissionsResult.
 */
public class CreateHappyFragment extends Fragment implements ImageChooserListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Made visible once a gallery pick has launched, and hidden when the image arrives or when the
     * activity result is not RESULT_OK.
     */
    private ProgressBar mProgressLoader;
    /**
     * Reassigned each time customDialog builds a dialog; the camera permission error is anchored
     * to it when set, so the message appears inside the dialog instead of on the fragment view.
     */
    private LinearLayout mCustomDialogContainer;

    private Bitmap bitmap;
    //identify what to do on the image and matrix logic
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;

    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    View fragmentView;
    int mode = NONE;
    private CreateMyHappyGridAdapter createMyHappyGridAdapter;
    /**
     * Set to true by the background task once registration returns an id, and returned as that
     * task's result.
     */
    private boolean succed = false;
    /**
     * Holds the only push-token registration task; requestPushToken cancels an existing one before
     * starting another, and onStop cancels it.
     */
    private SendDeviceInfoAsync mTask;
    /**
     * The current photo-source dialog; each customDialog call replaces it, and
     * closeImageChooserDialog dismisses it when a photo result comes back OK.
     */
    private Dialog imageChooserDialog;
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    /**
     * Created fresh for each capture or pick; it is null on a new fragment instance, and
     * onActivityResult then rebuilds it from the path saved in shared preferences.
     */
    private ImageChooserManager imageChooserManager;
    private String imagePath = "";
    private GridView gridView;
    /**
     * Read from the "contactJSONArray" argument and forwarded under the same key to the categories
     * and crop screens, but only when non-null and non-empty.
     */
    private String contactsJSONArray;
    private String TAG = getClass().getName().toString();
    ArrayList<MyHappy> myHappies;
    /**
     * True when the custom-photo button started the storage request and false when the templates
     * button did; the grant result uses it to pick which screen to open.
     */
    private boolean pendingCustomHappy = false;

    // scroll parameters
    final long totalScrollTime = Long.MAX_VALUE;
    /**
     * Together with totalScrollTime (Long.MAX_VALUE, so the countdown practically never ends on
     * its own), this gives a tick every 10 ms. With heightToScroll at 1, the grid moves 1 pixel
     * per tick, about 100 pixels a second.
     */
    int scrollPeriod = 10;
    int heightToScroll = 1;
    private CountDownTimer happyCountDownTimer;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; data
     * comes in through arguments instead.
     */
    public CreateHappyFragment() {

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the screen view to the application's tracker here rather than in onCreate.
        ApplicationClass.getInstance().trackScreenView(getActivity().getString(R.string.screen_name_create_happy));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration runs only when no token is stored, or the stored one is empty, so a saved
        // token skips the network call.
        String pushToken = SharePreferencesFunctions.getPushTokenFromSharedPreferences(getActivity().getApplicationContext());
        if (pushToken == null || pushToken.isEmpty()) {
            requestPushToken();
        }

        // Arguments are optional; without them contactsJSONArray stays null and no contacts extra
        // is forwarded anywhere.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            contactsJSONArray = bundle.getString("contactJSONArray");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Utils.Log("DUPLICATE", "create happy fragment --------------------------------------------------------");
        fragmentView = inflater.inflate(R.layout.fragment_create_happy, container, false);
        mProgressLoader = (ProgressBar)fragmentView.findViewById(R.id.bottom_progress_bar);
        gridView = (GridView) fragmentView.findViewById(R.id.gridViewCreateHappy);
        // Starts empty here; onResume fills it from the icon resource array.
        myHappies = new ArrayList<>();
        Utils.Log("HHHH","" + myHappies.size());
        LinearLayout linearLayoutCreateHappy = (LinearLayout) fragmentView.findViewById(R.id.linearLayoutCreateHappy);
        linearLayoutCreateHappy.setOnClickListener(linearLayoutCreateHappyClick);
        LinearLayout linearLayoutTemplates = (LinearLayout) fragmentView.findViewById(R.id.linearLayoutTemplates);
        linearLayoutTemplates.setOnClickListener(linearLayoutTemplatesClick);

        // Counts down from totalScrollTime in steps of scrollPeriod; only onTick does work, and
        // onPause cancels the timer.
        happyCountDownTimer = new CountDownTimer(totalScrollTime, scrollPeriod) {
            // scrolls the grid view a little on every tick
            public void onTick(long millisUntilFinished) {
                try {
                    // scrollListBy exists only from API 19 (KitKat); older devices fall back to
                    // scrolling the whole view by pixels.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        gridView.scrollListBy(heightToScroll);
                    } else {
                        int scroll = heightToScroll;
                        gridView.scrollBy(0, scroll);
                        scroll = scroll + heightToScroll;
                    }
                } catch (Exception ex) {
                    // Scroll failures, for example when the grid has no adapter yet, are only
                    // logged so the timer keeps ticking.
                    Log.i(TAG, "Exception: " + ex.getMessage());
                }
            }

            public void onFinish() {

            }
        };
        // to start scrolling of grid view
        Runnable runnable = new Runnable() {

            public void run() {

                // start timer
                happyCountDownTimer.start();
            }
        };
        // consume all touches so the user cannot scroll the grid
        gridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                return true;
            }
        });
        // View.post runs the start on the UI thread after the grid is attached, so the first ticks
        // have a laid-out view to scroll.
        gridView.post(runnable);
        return fragmentView;
    }

    /**
     * With storage permission, opens the photo-source dialog and records the event; otherwise it
     * sets the pending flag to true before asking, so a grant reopens this same flow.
     */
    private final View.OnClickListener linearLayoutCreateHappyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (UtilsPermissions.checkPermissionWriteExternalStorage(getActivity())) {
                imageChooserDialog = customDialog(getActivity());
                imageChooserDialog.show();
                ApplicationClass.getInstance().trackEvent("User Action", "Create Custom Happy", "Create Happy");
            } else {
                pendingCustomHappy = true;
                requestWriteExternalStorage();
            }
        }
    };

    /**
     * With storage permission, opens the categories screen, forwarding contacts when present;
     * otherwise it clears the pending flag so a grant opens the templates screen.
     */
    private final View.OnClickListener linearLayoutTemplatesClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (UtilsPermissions.checkPermissionWriteExternalStorage(getActivity())) {
                Intent i = new Intent(getActivity(), MyHappyCategoriesActivity.class);
                if (contactsJSONArray != null && contactsJSONArray.length() > 0) {
                    i.putExtra("contactJSONArray", contactsJSONArray);
                }
                ApplicationClass.getInstance().trackEvent("User Action", "Create Template Happy", "Create Happy");
                startActivity(i);
            } else {
                pendingCustomHappy = false;
                requestWriteExternalStorage();
            }
        }
    };

    /**
     * The result arrives in onRequestPermissionsResult under the write-storage request code.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestWriteExternalStorage() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, UtilsPermissions.MY_HAPPY_PERMISSION_WRITE_STORAGE_REQUEST);
    }

    /**
     * choose() launches the camera and returns the target file path, which is saved to shared
     * preferences so onActivityResult can reinitialize a new manager if this one is lost. Any
     * exception is only printed, and the user gets no feedback.
     */
    private void actionCapturePhoto() {
        imageChooserManager = new ImageChooserManager(getActivity(), ChooserType.REQUEST_CAPTURE_PICTURE, getActivity().getResources().getString(R.string.my_happy));
        imageChooserManager.setImageChooserListener(this);

        try {
            String path = imageChooserManager.choose();
            SharePreferencesFunctions.setImageChooserPath(getActivity(), path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as capture but for the gallery; the loader is shown only after choose() returns without
     * throwing.
     */
    private void actionPickPhoto() {
        imageChooserManager = new ImageChooserManager(getActivity(), ChooserType.REQUEST_PICK_PICTURE, getActivity().getResources().getString(R.string.my_happy));
        imageChooserManager.setImageChooserListener(this);

        try {
            String path = imageChooserManager.choose();
            SharePreferencesFunctions.setImageChooserPath(getActivity(), path);
            showProgressLoader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles results for three request codes; each branch reads only the first grant result, and
     * the loop repeats that branch once per returned entry.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 3334 is the write storage request from both entry buttons; on grant it opens the
            // screen of the button that started the request.
            case UtilsPermissions.MY_HAPPY_PERMISSION_WRITE_STORAGE_REQUEST:
                for (int i = 0; i < grantResults.length; i = i + 1) {
                    // The custom-photo flow resumes only when the grant happened and the custom
                    // button was the one that asked.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingCustomHappy) {
                        imageChooserDialog = customDialog(getActivity());
                        imageChooserDialog.show();
                        ApplicationClass.getInstance().trackEvent("User Action", "Create Custom Happy", "Create Happy");
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent newi = new Intent(getActivity(), MyHappyCategoriesActivity.class);
                        if (contactsJSONArray != null && contactsJSONArray.length() > 0) {
                            newi.putExtra("contactJSONArray", contactsJSONArray);
                        }
                        ApplicationClass.getInstance().trackEvent("User Action", "Create Template Happy", "Create Happy");
                        startActivity(newi);
                    } else if (shouldShowRequestPermissionRationale(permissions[0])) {
                        UtilsPermissions.showPermissionRationale(getActivity(), getString(R.string.text_permission_storage), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Intent newi = new Intent(getActivity(), MyHappyCategoriesActivity.class);
                                if (contactsJSONArray != null && contactsJSONArray.length() > 0) {
                                    newi.putExtra("contactJSONArray", contactsJSONArray);
                                }
                                ApplicationClass.getInstance().trackEvent("User Action", "Create Template Happy", "Create Happy");
                                startActivity(newi);
                            }
                        });
                    } else {
                        // Denied with no rationale allowed, for example after "don't ask again":
                        // only an error is shown on the fragment view.
                        UtilsPermissions.showPermissionError(getView(), getActivity());
                    }
                }
                break;
            case UtilsPermissions.MY_HAPPY_PERMISSION_CAMERA_REQUEST:
                for (int i = 0; i < grantResults.length; i = i + 1) {
                    // Camera granted: capture starts right away.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        actionCapturePhoto();
                    } else if (shouldShowRequestPermissionRationale(permissions[0])) {
                        UtilsPermissions.showPermissionRationale(getActivity(), getString(R.string.text_permission_camera), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                actionCapturePhoto();
                            }
                        });
                    } else {
                        // Prefer the dialog container as the anchor for the error, since the
                        // full-screen dialog is the likely foreground view.
                        if (mCustomDialogContainer != null) {
                            UtilsPermissions.showPermissionError(mCustomDialogContainer, getActivity());
                        } else {
                            UtilsPermissions.showPermissionError(getView(), getActivity());
                        }
                    }
                }
                break;
            // Read-storage result from the dialog's gallery button; only a grant leads to action,
            // and a denial does nothing.
            case UtilsPermissions.MY_HAPPY_PERMISSION_READ_STORAGE_REQUEST_DIALOG:
                for (int i = 0; i < grantResults.length; i = i + 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        actionPickPhoto();
                    }
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, UtilsPermissions.MY_HAPPY_PERMISSION_CAMERA_REQUEST);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPickGallery() {
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, UtilsPermissions.MY_HAPPY_PERMISSION_READ_STORAGE_REQUEST_DIALOG);
    }

    /**
     * Builds a new full-screen dialog on every call and stores it in the field as well as
     * returning it. Each button checks its own permission: camera for taking a photo, read storage
     * for the gallery. Cancel dismisses whatever dialog the field holds at click time.
     */
    private Dialog customDialog(Context context) {
        imageChooserDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        imageChooserDialog.setContentView(R.layout.dialog_add_photo);
        mCustomDialogContainer = (LinearLayout) imageChooserDialog.findViewById(R.id.linearlayout_choose_image);

        ButtonPlus btnTakePhoto = (ButtonPlus) imageChooserDialog.findViewById(R.id.btnTakePhoto);
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsPermissions.checkPermissionCamera(getActivity())) {
                    actionCapturePhoto();
                } else {
                    requestCameraPermission();
                }

            }
        });
        ButtonPlus btnCameraRoll = (ButtonPlus) imageChooserDialog.findViewById(R.id.btnCameraRoll);
        btnCameraRoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsPermissions.checkPermissionReadExternalStorage(getActivity())) {
                    actionPickPhoto();
                } else {
                    requestPickGallery();
                }

            }
        });
        ImageView imgCancelButton = (ImageView) imageChooserDialog.findViewById(R.id.imgCancel);
        imgCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               imageChooserDialog.dismiss();
            }
        });
        return imageChooserDialog;
    }

    /**
     * The chooser may call back off the UI thread, so the work moves onto it before touching views
     * or starting activities. A null image does nothing and leaves the loader as it is; otherwise
     * the crop screen gets the thumbnail path, not the full image.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (image != null) {
                    Intent i = new Intent(getActivity(), CreateHappyCropActivity.class);
                    i.putExtra("imagePath", image.getFileThumbnail());
                    if (contactsJSONArray != null && contactsJSONArray.length() > 0) {
                        i.putExtra("contactJSONArray", contactsJSONArray);
                    }
                    hideProgressLoader();
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Chooser errors trigger no action here; the loader keeps its current visibility.
     */
    @Override
    public void onError(String s) {

    }

    /**
     * Checking visibility first means repeated calls leave the state unchanged.
     */
    private void showProgressLoader(){
        if(mProgressLoader.getVisibility()!=View.VISIBLE){
            mProgressLoader.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressLoader(){
        if(mProgressLoader.getVisibility()==View.VISIBLE){
            mProgressLoader.setVisibility(View.GONE);
        }
    }

    /**
     * The chooser library starts the camera or gallery from this fragment, so its result lands
     * here and must be passed to the manager through submit.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(TAG, "onActivityResult requestCode: " +requestCode
                + " resultCode: " +resultCode
                + " data:" + intent );
        // Any result other than RESULT_OK, such as a cancel, only hides the loader and leaves the
        // dialog open.
        if (resultCode == Activity.RESULT_OK) {
            closeImageChooserDialog();
            switch (requestCode) {
                case ChooserType.REQUEST_CAPTURE_PICTURE:
                    try {
                        // The manager is null if the fragment was recreated while the camera was
                        // open; reinitialize restores the file path saved in actionCapturePhoto,
                        // so submit can find the captured picture.
                        if (imageChooserManager == null) {
                            Log.i("onActivityResult","imageChooser null");
                            imageChooserManager = new ImageChooserManager(getActivity(), requestCode);
                            imageChooserManager.setImageChooserListener(this);
                            imageChooserManager.reinitialize(SharePreferencesFunctions.getImageChooserPath(getActivity()));
                        }
                        imageChooserManager.submit(requestCode, intent);
                    } catch (Exception e) {
                        Log.d(TAG, "Exetpion "+e.getMessage());
                    }
                    break;
                // Same recovery as capture, but without a try block, so an exception from submit
                // propagates.
                case ChooserType.REQUEST_PICK_PICTURE:
                    if (imageChooserManager == null) {
                        Log.i("onActivityResult", "imageChooser null");
                        imageChooserManager = new ImageChooserManager(getActivity(), requestCode);
                        imageChooserManager.setImageChooserListener(this);
                        imageChooserManager.reinitialize(SharePreferencesFunctions.getImageChooserPath(getActivity()));
                    }
                    imageChooserManager.submit(requestCode, intent);
                    break;
            }
        }else {
            hideProgressLoader();
        }

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Forces the root view visible each time the view is created.
        view.setVisibility(View.VISIBLE);
    }

    private void closeImageChooserDialog() {
        if ( imageChooserDialog != null && imageChooserDialog.isShowing() ) {
            imageChooserDialog.dismiss();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        happyCountDownTimer.onFinish();
        gridView.invalidate();
        // cancel(true) interrupts the registration in progress; a cancelled AsyncTask skips
        // onPostExecute, so no token is sent.
        if(mTask !=null)
            mTask.cancel(true);

        // Asks the runtime to run pending finalizers and collect garbage when the screen stops.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG,"onPause");
        // Stops the auto-scroll ticks while the fragment is not in the foreground; onResume starts
        // it again.
        happyCountDownTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy");
    }


    @Override
    public void onResume() {
        super.onResume();


        // start() restarts the countdown from the full duration each time the fragment resumes.
        happyCountDownTimer.start();
        // myHappies is cleared before the icon list is added, so every onResume on the same view
        // shows each icon once.
        myHappies.clear();
        // Each drawable in the happy_icons_list resource becomes one MyHappy, in array order.
        TypedArray happyIconsList = getResources().obtainTypedArray(R.array.happy_icons_list);
        for (int i = 0; i < happyIconsList.length(); i++) {
            myHappies.add(new MyHappy(happyIconsList.getDrawable(i)));
        }
        // A new adapter is built on every resume over the refilled list, shown in four columns.
        createMyHappyGridAdapter = new CreateMyHappyGridAdapter(getActivity(), myHappies);
        gridView.setNumColumns(4);
        gridView.setAdapter(createMyHappyGridAdapter);
        createMyHappyGridAdapter.notifyDataSetChanged();
    }

    /**
     * Only the save-push-token response is handled, by logging the server reply; every other
     * response type is ignored.
     */
    public void onEvent(ApiResponse apiResponse) {

        switch (apiResponse.getResponseType()) {
            case AppConfig.SAVE_PUSH_TOKEN_RESPONSE:
                Log.d(TAG, "Store token "+apiResponse.getResponse());
                break;
        }
    }

    /**
     * Makes sure at most one registration task exists: any earlier task is cancelled and dropped
     * before a new one starts.
     */
    private void requestPushToken(){
        if (mTask==null){
            mTask = new SendDeviceInfoAsync();
            mTask.execute();
        }else{
            mTask.cancel(true);
            mTask = null;

            mTask = new SendDeviceInfoAsync();
            mTask.execute();
        }
    }

    /**
     * A non-static inner task, so it reaches the fragment's activity through getActivity() and
     * writes the fragment's succed flag.
     */
    public class SendDeviceInfoAsync extends AsyncTask<Void,Void,Boolean>{

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isConnected=false;
            GoogleCloudMessaging gcm = null;
            try {
                if(isConnected==false){
                    gcm = GoogleCloudMessaging.getInstance(getActivity());
                }
                String regid = gcm.register("YOUR_GCM_SENDER_ID");
                AppConfig.DEVICE_ID = regid;
                succed = true;

                Log.d(TAG,"Device id registered");

            } catch (IOException ex) {
                ex.printStackTrace();

            }catch (NullPointerException ex){
                ex.printStackTrace();
            }
            return succed;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            if(bool) {
                ApiFunctions.sendPushTokenInApi(getActivity(), getActivity().getApplicationContext(), AppConfig.DEVICE_ID);
            }
            super.onPostExecute(bool);

        }
    }
}
