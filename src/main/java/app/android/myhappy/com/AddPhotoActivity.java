/*
 * Lets the user take or pick a picture, pan and pinch-zoom it inside an image view, then saves
 * what the view shows and returns that file path to the caller. It can also ask the server to
 * remove the current profile picture. Taking or picking goes through a permission check, then
 * ImageChooserManager.choose, then onActivityResult, which submits the result back to the manager;
 * the manager then calls onImageChosen. That callback decodes the thumbnail, resets the gesture
 * state and shows the image. The touch listener and onImageChosen share the matrix, savedMatrix,
 * mode, start, mid and oldDist fields.
 */
package app.android.myhappy.com;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.myhappy.R;

import data.ApiResponse;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

import utils.AppConfig;
import utils.ApplicationClass;
import utils.Cacher;
import utils.InternetConnection;
import utils.SharePreferencesFunctions;
import utils.Utils;
import utils.UtilsPermissions;

import view.ButtonPlus;
import view.ViewFullScreenProfilePictureDialog;

public class AddPhotoActivity extends Activity implements ImageChooserListener {

    private String TAG = this.getClass().getName().toString();
    private ImageView circleImageView, imageViewCancel, imageViewDone, imageViewClose;
    private ButtonPlus takePhotoButton, pickPhotoButton, viewPhotoButton, removeButton;
    private Bitmap bitmap;
    /**
     * matrix is the transform shown on circleImageView. savedMatrix is a snapshot taken when a
     * gesture starts, and each move rebuilds matrix from it instead of adding to the last result.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Holds NONE, DRAG or ZOOM. It only changes on touch-down and touch-up events, and ACTION_MOVE
     * reads it to choose between translating and scaling.
     */
    int mode = NONE;
    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * The divisor for the zoom scale. ZOOM mode is entered only when this is above 10f, so the
     * division in ACTION_MOVE never uses a zero or tiny value.
     */
    float oldDist = 1f;
    private LinearLayout linearLayoutChoosePhoto, linearLayoutCropPhoto;
    private ImageChooserManager imageChooserManager;
    String savedItemClicked;
    /**
     * First set to the chosen thumbnail's path, then replaced by the Cacher file path when Done is
     * tapped.
     */
    private String imagePath = "";
    private boolean showButton = false;
    private boolean savePicture = false;
    private boolean mHasProfilePicture = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photo);

        Log.d(TAG, "onCreate called");
        if (getIntent().hasExtra("hasImage")) {
            mHasProfilePicture = getIntent().getBooleanExtra("hasImage", false);
        }
        Utils.Log(TAG, " Profile: " + mHasProfilePicture);
        // Must run after setContentView, because setItems looks up every view by id.
        setItems();
    }

    private void setItems() {

        takePhotoButton = (ButtonPlus) findViewById(R.id.btn_take_photo);
        pickPhotoButton = (ButtonPlus) findViewById(R.id.btn_camera_roll);
        viewPhotoButton = (ButtonPlus) findViewById(R.id.btn_view_photo);
        removeButton = (ButtonPlus) findViewById(R.id.btn_remove_photo);

        takePhotoButton.setOnClickListener(capturePhotoButtonClick);
        pickPhotoButton.setOnClickListener(pickPhotoButtonClick);
        viewPhotoButton.setOnClickListener(viewPhotoButtonClick);
        removeButton.setOnClickListener(removeButtonClick);

        //Top Options
        circleImageView = (ImageView) findViewById(R.id.imageEnhance);
        imageViewCancel = (ImageView) findViewById(R.id.img_close);
        imageViewCancel.setOnClickListener(imageViewCancelClick);
        imageViewDone = (ImageView) findViewById(R.id.img_done);
        imageViewDone.setOnClickListener(imageViewDoneClick);
        imageViewClose = (ImageView) findViewById(R.id.img_cancel);
        imageViewClose.setOnClickListener(imageViewCloseClick);
        linearLayoutChoosePhoto = (LinearLayout) findViewById(R.id.linearlayout_choose_image);
        linearLayoutCropPhoto = (LinearLayout) findViewById(R.id.linearlayout_crop_image);

        circleImageView.setDrawingCacheEnabled(true);
        RelativeLayout relativeLayoutTouch = (RelativeLayout) findViewById(R.id.rl_touch_target_for_crop);
        // Touches are read from the overlay layout, but the resulting transform is applied to
        // circleImageView.
        relativeLayoutTouch.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                ImageView view = circleImageView;
                Utils.dumpEvent(event);
                // ACTION_MASK removes the pointer-index bits, so a second finger going down or up
                // matches POINTER_DOWN/POINTER_UP whichever finger it is.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        savedMatrix.set(matrix);
                        start.set(event.getX(), event.getY());
                        Log.d(TAG, "mode=DRAG");
                        mode = DRAG;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = Utils.spacing(event);
                        Log.d(TAG, "oldDist=" + oldDist);
                        // Below 10f the fingers stay in DRAG or NONE mode. This stops a near-zero
                        // span from producing a huge scale.
                        if (oldDist > 10f) {
                            savedMatrix.set(matrix);
                            Utils.midPoint(mid, event);
                            mode = ZOOM;
                            Log.d(TAG, "mode=ZOOM");
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    // Lifting any finger ends the gesture. The remaining finger does nothing until
                    // a new ACTION_DOWN takes a fresh snapshot.
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = NONE;
                        Log.d(TAG, "mode=NONE");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG) {
                            matrix.set(savedMatrix);
                            // The offset is measured from the touch-down point, not from the
                            // previous event. For example, start (100,200) and a move to (130,180)
                            // translate the snapshot by (30,-20).
                            matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                        } else if (mode == ZOOM) {
                            float newDist = Utils.spacing(event);
                            Log.d(TAG, "newDist=" + newDist);
                            if (newDist > 10f) {
                                matrix.set(savedMatrix);
                                // Example: the span was 100 at second-finger-down and is 150 now,
                                // so scale = 1.5 around the midpoint, applied to the snapshot.
                                float scale = newDist / oldDist;
                                matrix.postScale(scale, scale, mid.x, mid.y);
                            }
                        }
                        break;
                }

                // The matrix is applied after every event. Returning true consumes the touch, so
                // the later MOVE and UP events keep coming to this listener.
                view.setImageMatrix(matrix);
                return true;
            }
        });
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                // getBoolean returns false when the key is missing.
                showButton = bundle.getBoolean("showButtons");
            } catch (NullPointerException e) {
                Log.e(TAG, e.getMessage());
            }
            savePicture = bundle.getBoolean("savePicture");
        }

        if (showButton) {
            viewPhotoButton.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.VISIBLE);
        }
        // Runs after the showButton check and overrides it. When the hasImage extra is false, the
        // view and remove buttons are hidden even if showButtons was true.
        if (mHasProfilePicture) {
            removeButton.setVisibility(View.VISIBLE);
            viewPhotoButton.setVisibility(View.VISIBLE);
        }else{
            removeButton.setVisibility(View.GONE);
            viewPhotoButton.setVisibility(View.GONE);
        }

    }
    private View.OnClickListener capturePhotoButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without the camera permission, only a request is made; capture then starts from
            // onRequestPermissionsResult once the permission is granted.
            if(UtilsPermissions.checkPermissionCamera(AddPhotoActivity.this)) {
                actionCapturePhoto();
            }
            else {
                UtilsPermissions.requestCameraPermission(AddPhotoActivity.this);
            }
        }
    };
    private View.OnClickListener pickPhotoButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(UtilsPermissions.checkPermissionReadExternalStorage(AddPhotoActivity.this)) {
                actionPickPhoto();
            }
            else {
                UtilsPermissions.requestReadStoragePermission(AddPhotoActivity.this);
            }
        }
    };

    private View.OnClickListener removeButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            removeProfileImage();
        }
    };

    private View.OnClickListener viewPhotoButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            new ViewFullScreenProfilePictureDialog(AddPhotoActivity.this).show();
        }
    };
    private View.OnClickListener imageViewCloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Close and cancel do the same thing: RESULT_CANCELED is returned and no path is sent.
            Intent returnIntent = new Intent(AddPhotoActivity.this, CentralActivity.class);
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
    };
    private View.OnClickListener imageViewCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent returnIntent = new Intent(AddPhotoActivity.this, CentralActivity.class);
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
    };
    private View.OnClickListener imageViewDoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Captures the image view as it is drawn, including the user's pan and zoom, so the
            // saved file is the cropped result and not the original picture.
            Bitmap bitamp = Utils.getViewBitmap(circleImageView);
            imagePath = Cacher.SaveImage(bitamp);
            Intent returnIntent = new Intent();
            returnIntent.putExtra("imagePath", imagePath);
            // 101 is also the result code on successful removal, but that intent has no imagePath
            // extra, so the caller can tell the two cases apart by the extra.
            setResult(101, returnIntent);
            Utils.Log(TAG, "returnIntent finish");

            finish();
        }
    };
    private void actionPickPhoto() {
        // choose() starts the picker and returns a path. The path is saved in preferences so
        // onActivityResult can rebuild the manager if the field is null by then.
        imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_PICK_PICTURE, getResources().getString(R.string.my_happy));
        imageChooserManager.setImageChooserListener(this);
        try {
            String filePath = imageChooserManager.choose();
            SharePreferencesFunctions.setImageChooserPath(this, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void actionCapturePhoto() {
        // Same flow as picking, but uses the capture chooser type.
        imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_CAPTURE_PICTURE, getResources().getString(R.string.my_happy));
        imageChooserManager.setImageChooserListener(this);
        try {
            String filePath = imageChooserManager.choose();
            SharePreferencesFunctions.setImageChooserPath(this, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case UtilsPermissions.MY_HAPPY_PERMISSION_CAMERA_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                for(int i=0; i<grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // The requested permission is granted.
                        actionCapturePhoto();
                    }
                    //See for dectect "Don't ask again"
                    else if(shouldShowRequestPermissionRationale(permissions[0])) {
                        // The user has neither granted nor denied permission.
                        // The request did not explain itself, you should show an
                        // explanation.
                        UtilsPermissions.showPermissionRationale(this,
                                getString(R.string.text_permission_camera),
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        // Dismissing the explanation dialog asks for the
                                        // permission again, which brings this method back with a
                                        // new result.
                                        UtilsPermissions.requestCameraPermission(AddPhotoActivity.this);
                                    } });

                    } else {
                        // Permission denied with checking "Do not ask again".
                        UtilsPermissions.showPermissionError(circleImageView, this);
                    }
                }
                break;
            }
            // Mirrors the camera case, but for storage, and a grant leads to actionPickPhoto.
            case UtilsPermissions.MY_HAPPY_PERMISSION_READ_STORAGE_REQUEST_DIALOG: {
                // If request is cancelled, the result arrays are empty.
                for(int i=0; i<grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // The requested permission is granted.
                        actionPickPhoto();
                    }
                    //See for dectect "Don't ask again"
                    else if(shouldShowRequestPermissionRationale(permissions[0])) {
                        // The user has neither granted nor denied permission.
                        // The request did not explain itself, you should show an
                        // explanation.
                        UtilsPermissions.showPermissionRationale(this,
                                getString(R.string.text_permission_storage),
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        UtilsPermissions.requestReadStoragePermission(AddPhotoActivity.this);
                                    } });

                    } else {
                        // Permission denied with checking "Do not ask again".
                        UtilsPermissions.showPermissionError(circleImageView, this);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // The chooser callback may not arrive on the main thread, so the view updates are posted
        // to the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (image != null) {

                    // The thumbnail file is decoded, not the original. If decoding fails, the
                    // method returns and the image already shown stays as it was.
                    bitmap = BitmapFactory.decodeFile(image.getFileThumbnail());
                    if (bitmap == null) {
                        Log.d(TAG, "ChosenImage could not be decoded");
                        return;
                    }
                    Log.d(TAG, "ChosenImage " + bitmap.getByteCount());
                    // Resets every gesture field so the new image starts with no transform.
                    // Otherwise the old pan and zoom would be applied to it.
                    matrix = new Matrix();
                    savedMatrix = new Matrix();
                    mode = NONE;
                    start = new PointF();
                    mid = new PointF();
                    oldDist = 1f;

                    circleImageView.setImageBitmap(bitmap);
                    imagePath = image.getFileThumbnail();
                }

            }
        });

    }

    @Override
    public void onError(String s) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful returns are handled. If the user cancels, the choose-photo layout stays
        // visible.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {

                {
                    // Switches to the crop layout before the chooser has delivered the image; the
                    // bitmap appears later in onImageChosen.
                    linearLayoutChoosePhoto.setVisibility(View.GONE);
                    linearLayoutCropPhoto.setVisibility(View.VISIBLE);
                    Log.d(TAG, "getback--" + data);
                    try {
                        // The manager can be null here. It is then rebuilt for this request code
                        // and pointed at the path saved in preferences before submit() processes
                        // the result.
                        if (imageChooserManager == null) {
                            Log.i("onActivityResult", "imageChooser null");
                            imageChooserManager = new ImageChooserManager(this, requestCode);
                            imageChooserManager.setImageChooserListener(this);
                            imageChooserManager.reinitialize(SharePreferencesFunctions.getImageChooserPath(this));
                        }
                        imageChooserManager.submit(requestCode, data);
                    } catch (Exception e) {
                        Log.d(TAG, "Exetpion " + e.getMessage());
                    }

                }

            } else if (requestCode == ChooserType.REQUEST_PICK_PICTURE) {
                linearLayoutChoosePhoto.setVisibility(View.GONE);
                linearLayoutCropPhoto.setVisibility(View.VISIBLE);
                Log.d(TAG, "getback--" + data.getData());
                if (imageChooserManager == null) {
                    Log.i("onActivityResult", "imageChooser null");
                    imageChooserManager = new ImageChooserManager(this, requestCode);
                    imageChooserManager.setImageChooserListener(this);
                    imageChooserManager.reinitialize(SharePreferencesFunctions.getImageChooserPath(this));
                }
                imageChooserManager.submit(requestCode, data);

            }
        }

    }

    /**
     * Sends a request to remove the profile picture on the server. On success it clears the saved
     * picture URL, returns result 101 without an imagePath and finishes. On error it shows a toast
     * and the activity stays open.
     */
    public void removeProfileImage() {

        String token = SharePreferencesFunctions.getAuthTokenFromSharedPreferences(this);
        String versionCode = SharePreferencesFunctions.getApplicationVersionFromSharedPreferences(this);
        try {
            // UTF-8 is always available in Java, so the catch cannot fire in practice. If it did,
            // the raw values would go into the URL.
            token = URLEncoder.encode(token, "UTF-8");
            versionCode = URLEncoder.encode(versionCode, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "user/profile/picture/remove?version=" + versionCode + "&token=" + token;

        // The rest helper holds the URL between these two calls. Setting it first and then reading
        // it back gives the full request URL built from the relative path.
        ApplicationClass.getInstance().getRestHelpers().setFinalUrl(url);
        url = ApplicationClass.getInstance().getRestHelpers().getFinalUrl();
        // The url carries the auth token, so it is not logged
        Log.d(TAG, "removeProfileImage request");

        // A null request body makes Volley's JsonObjectRequest send a GET.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "removeProfileImage " + response.toString());
                        // Stores an empty string in place of the picture URL, so any later reader
                        // sees that the profile has no picture.
                        SharePreferencesFunctions.saveProfilePictureUrlInSharedPreferences("", AddPhotoActivity.this);
                        Intent returnIntent = new Intent();
                        setResult(101, returnIntent);
                        Utils.Log(TAG, "returnIntent finish");

                        finish();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {


                Log.d(TAG, "removeProfileImage " + error.toString());
                Log.d(TAG, "removeProfileImage " + error.getMessage());

                Toast.makeText(getApplicationContext(), getString(R.string.api_error), Toast.LENGTH_SHORT).show();
            }
        });

        // When there is no connection, the request is never queued. Instead a NO_NETWORK
        // ApiResponse is posted on the EventBus and the no-internet notice is shown.
        if(InternetConnection.rightInternetTesting())
        {
            jsObjRequest.setRetryPolicy(Utils.getSocketTimeout());
            // The request is tagged with TAG, so requests with this tag can be cancelled as a
            // group through the queue.
            ApplicationClass.getInstance().addToRequestQueue(jsObjRequest, TAG);
        }
        else{
            EventBus.getDefault().post(new ApiResponse(AppConfig.NO_NETWORK,""));
            Utils.noInternConnection(this,"");
        }
    }
}
