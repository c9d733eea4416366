/*
 * Lets the user arrange text layers over a chosen image, then renders the composed square view
 * into a bitmap and offers it in a save-and-share dialog. onCreate reads the image path, an
 * optional layer JSON and an optional contact list from the launching Intent. It keeps the layer
 * list, image path and selected layer index in public static fields, and hands the same list to
 * both drawer adapters and to the square view. Saving first checks the storage write permission,
 * then captures the view's drawing cache, writes a JPEG into a "My Happy" folder on external
 * storage and shows a dialog whose buttons send, share, download or leave. Upload replies come in
 * as ApiResponse events through EventBus; the activity registers in onCreate and unregisters in
 * onDestroy.
 */
package app.android.myhappy.com.myhappy;

import adapters.DrawerItemsAdapter;
import adapters.MyHappyLayerDrawerItemsAdapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.android.myhappy.com.CentralActivity;

import data.ApiResponse;
import data.MyHappyLayerObject;
import data.MyHappyObject;

import de.greenrobot.event.EventBus;

import download_service.DownloadImageIntentService;

import fragments.myhappy_fragments.myhappy_create_bottom_menu_fragments.FragmentSwitchTextArtworkControls;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctionsForMyHappy;
import utils.AppConfig;
import utils.ApplicationClass;
import utils.JsonParser;
import utils.ShareUtils;
import utils.Utils;
import utils.UtilsPermissions;
import utils.WaitingDialog;
import utils.tracking_utils.TrackingAppsFlyer;

import view.ButtonPlus;
import view.EditTextPlus;
import view.SquareRelativeLayout;
import view.TextViewPlus;

public class EditHappyEditTextActivity extends FragmentActivity {
    private String TAG = getClass().getName().toString();

    private FrameLayout container;
    private ImageView mBtnSaveHappy;
    private ImageView imgViewOpenNavigationView;
    private EditTextPlus editTextImage;
    private TextViewPlus textViewPlusDone;
    private DrawerLayout drawerLayout;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Layers of the current edit, held in static scope. onCreate replaces it on every launch, with
     * the parsed imageText JSON or with an empty list. That same list object then goes to both
     * drawer adapters and to MyHappyObject, so a change to it is seen by all of them.
     */
    public static ArrayList<MyHappyLayerObject> myHappyLayerObjects;
    private DrawerItemsAdapter drawerItemsAdapter;
    private RecyclerView recyclerViewDrawerLayout;
    private MyHappyLayerDrawerItemsAdapter myHappyLayerDrawerItemsAdapter;
    private SquareRelativeLayout squareRelativeLayout;
    /**
     * Set from the "imagePath" extra in onCreate, and may be null if the extra is absent;
     * UploadMyHappyAsynck later overwrites it with the path of the file it saves.
     */
    public static String imagePath;
    /**
     * Index of the selected text view in the square layout. onCreate sets it to the last layer
     * only when imageText is given, e.g. three parsed layers give 2. Otherwise the static keeps
     * its earlier value, starting at 0.
     */
    public static int layerItemPosition = 0;
    private MyHappyObject myHappyObject;
    private String listJson;
    private TextViewPlus textViewPlusQuotes;
    private TextViewPlus textViewPlusKeyboard;
    private TextViewPlus textViewPlusRandomise;
    private Bitmap bitmap;
    private Dialog saveHappyDialog;
    /**
     * Only read and written through isEditActive and setEditActive; nothing in this class sets it
     * on its own.
     */
    private boolean mEditIsActive;

    private Map<String, String> categoriesMap;
    private WaitingDialog waitingDialog;

    public void setHasTextLayer(boolean hasTextLayer) {
        this.hasTextLayer = hasTextLayer;
    }

    /**
     * Starts true, but onCreate sets it from whether the imageText extra is present before passing
     * it to the bottom-bar fragment.
     */
    boolean hasTextLayer = true;

    public boolean isHasTextLayer() {

        return hasTextLayer;
    }

    private UploadMyHappyAsynck mUploadHappyTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_happy_edit_text);

        //register with the event bus

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The contact list is never parsed here; it is only carried along to SendMyHappyActivity
        // or EditHappyAddTextActivity.
        if (getIntent() != null && getIntent().hasExtra("contactJSONArray")) {
            listJson = getIntent().getStringExtra("contactJSONArray");
            Utils.Log(TAG, listJson);
        }


        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        recyclerViewDrawerLayout = (RecyclerView) findViewById(R.id.recyclerViewDrawerLayout);

        imagePath = getIntent().getStringExtra("imagePath");

        if (getIntent().hasExtra("imageText")) {
            String imageText = getIntent().getStringExtra("imageText");
            myHappyLayerObjects = JsonParser.getMyHappyImageTextToJSON(imageText);
            Utils.Log(TAG, imageText);
            layerItemPosition = myHappyLayerObjects.size() - 1;
            hasTextLayer = true;
        } else {
            myHappyLayerObjects = new ArrayList<>();
            hasTextLayer = false;
        }

        // Both adapters wrap the same list. Only the layer adapter is attached to the
        // RecyclerView; drawerItemsAdapter is used in populateEmptyDrawer to measure one row and
        // to count items.
        drawerItemsAdapter = new DrawerItemsAdapter(this, this, myHappyLayerObjects);
        myHappyLayerDrawerItemsAdapter = new MyHappyLayerDrawerItemsAdapter(this, this, myHappyLayerObjects);

        recyclerViewDrawerLayout.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerViewDrawerLayout.setLayoutManager(mLayoutManager);
        recyclerViewDrawerLayout.setAdapter(myHappyLayerDrawerItemsAdapter);

        squareRelativeLayout = (SquareRelativeLayout) findViewById(R.id.squareRelativeLayout);
        // The drawing cache must be enabled so that buildDrawingCache and getDrawingCache later
        // return the rendered composition that becomes the saved bitmap.
        squareRelativeLayout.setDrawingCacheEnabled(true);
        container = (FrameLayout) findViewById(R.id.frameLayoutBottomMenuBar);

        myHappyObject = new MyHappyObject(imagePath, myHappyLayerObjects);
        squareRelativeLayout.setSquareRelativeLayoutElement(myHappyObject);

        if (myHappyLayerObjects != null) {
            Log.d(TAG, "imagePath " + imagePath + " text array size: " + myHappyLayerObjects.size());
        }

        mBtnSaveHappy = (ImageView) findViewById(R.id.imgViewSave);
        mBtnSaveHappy.setOnClickListener(mBtnSaveHappyClickListener);

        imgViewOpenNavigationView = (ImageView) findViewById(R.id.imgViewOpenNavigationView);
        imgViewOpenNavigationView.setOnClickListener(imgViewOpenNavigationViewClick);


        // Must run after imagePath and hasTextLayer are settled, since the fragment receives both.
        setFirstFragmentBottomMenuBar(hasTextLayer);

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Raises the layer list above its siblings so it draws on top while the drawer is
                // open.
                recyclerViewDrawerLayout.bringToFront();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        squareRelativeLayout.setOnTouchListenerForTextView(layerItemPosition);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs each time the activity becomes visible, after onCreate has built
        // drawerItemsAdapter, which it needs.
        populateEmptyDrawer();
    }

    @Override
    protected void onResume() {
        // Restores the highlight on the selected layer when the screen returns; the size check
        // skips compositions that have no text views.
        if (squareRelativeLayout != null && squareRelativeLayout.getTextViewPlusArrayList() != null && squareRelativeLayout.getTextViewPlusArrayList().size() > 0) {
            squareRelativeLayout.getTextViewPlusArrayList().get(layerItemPosition).setSelected(true);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //unregister from event bus
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        Utils.Log("DESTROY", "destroyed send happy act");
    }

    /**
     * The selection highlight is cleared first so it does not show in the captured image.
     * waitingDialog must be created before showSendDialog, because that method's runnable stops it
     * once the save dialog is shown.
     */
    private void onSaveInteraction() {

        if (squareRelativeLayout.getTextViewPlusArrayList().size() > 0) {
            squareRelativeLayout.getTextViewPlusArrayList().get(layerItemPosition).setSelected(false);
        }
        squareRelativeLayout.buildDrawingCache(true);
        Bitmap.createBitmap(squareRelativeLayout.getDrawingCache());
        ApplicationClass.getInstance().trackEvent("User Action", "Complete Create Happy", "Create Happy Process");
        waitingDialog = new WaitingDialog(EditHappyEditTextActivity.this);
        waitingDialog.showLoadingDialog();
        showSendDialog();


    }

    /**
     * A new fragment replaces whatever occupies the bottom bar; it gets the image path and the
     * layer flag before the transaction commits.
     */
    private void setFirstFragmentBottomMenuBar(boolean hasTextLayer) {
        FragmentSwitchTextArtworkControls fragment = new FragmentSwitchTextArtworkControls();
        fragment.setInstance(imagePath);
        fragment.setHasTextLayer(hasTextLayer);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frameLayoutBottomMenuBar, fragment);
        transaction.commit();
    }

    private View.OnClickListener mBtnSaveHappyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With permission already held, saving starts at once; otherwise the request's answer
            // arrives in onRequestPermissionsResult, which starts the save on a grant.
            if (UtilsPermissions.checkPermissionWriteExternalStorage(EditHappyEditTextActivity.this)) {
                onSaveInteraction();
            } else {
                UtilsPermissions.requestWriteStoragePermission(EditHappyEditTextActivity.this);
            }
        }
    };

    /**
     * Builds the full-screen save dialog around the captured bitmap. The bitmap is written to disk
     * as soon as the dialog is built, so the Use button can pass an existing file path; share and
     * download each write a further copy when pressed.
     */
    private Dialog saveDialog(final Bitmap bitmap) {

        final Dialog dialog = new Dialog(this, R.style.AppTheme_Custom_NoActionBar);

        dialog.setContentView(R.layout.save_myhappy_dialog);

        final SquareRelativeLayout squareRelativeLayout = (SquareRelativeLayout) dialog.findViewById(R.id.squareRelativeLayout);

        squareRelativeLayout.setMyHappyBitmap(bitmap);

        // This path, not the static imagePath, is what SendMyHappyActivity receives.
        final String path = saveImageBitmap(bitmap);

        ButtonPlus buttonPlus = (ButtonPlus) dialog.findViewById(R.id.buttonUse);

        buttonPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(EditHappyEditTextActivity.this, SendMyHappyActivity.class);
                i.putExtra("imagePath", path);
                // The contact list is forwarded only when it is present and non-empty.
                if (listJson != null && listJson.length() > 0) {
                    i.putExtra("contactJSONArray", listJson);
                }
                i.putExtra("senderActivity", EditHappyEditTextActivity.class.getSimpleName());
                dialog.dismiss();
                // FLAG_ACTIVITY_CLEAR_TOP makes the system reuse an instance of the target already
                // in the task and close the activities above it, rather than stacking a new one.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        ImageView share = (ImageView) dialog.findViewById(R.id.btn_default_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes a fresh copy of the image so the share intent's stream points to a file
                // that exists on disk.
                File file = saveImageBitmapToFile(bitmap);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.myhappy_share_message_with_text));
                TrackingAppsFlyer.trackShare(getApplicationContext());
                ApplicationClass.getInstance().trackGoogleShareEvent();
                dialog.dismiss();
                share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(Intent.createChooser(share, "Share Image"));
            }
        });

        ImageView shareInstagram = (ImageView) dialog.findViewById(R.id.btn_share_instagram);
        shareInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each app-specific share first checks that the given package is installed and
                // shows a Snackbar if it is not. These shares use the bitmap held by the dialog's
                // own square view rather than a saved file.
                if (ShareUtils.verifyPackageInstalled(EditHappyEditTextActivity.this, "com.instagram.android")) {
                    startActivity(ShareUtils.shareInstagram(EditHappyEditTextActivity.this, squareRelativeLayout.getmBitmap()));
                    ApplicationClass.getInstance().trackEvent("User Action", "Share Instagram Happy ", "Create Happy Process");

                } else {
                    Snackbar.make(view, getString(R.string.error_message_instagram), Snackbar.LENGTH_LONG).show();
                }
            }
        });
        ImageView shareFb = (ImageView) dialog.findViewById(R.id.btn_share_fb);
        shareFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ShareUtils.verifyPackageInstalled(EditHappyEditTextActivity.this, "com.facebook.katana")) {
                    ShareUtils.shareFacebookDialog(EditHappyEditTextActivity.this, squareRelativeLayout.getmBitmap());
                    ApplicationClass.getInstance().trackEvent("User Action", "Share Facebook Happy ", "Create Happy Process");
                } else {
                    Snackbar.make(view, getString(R.string.error_message_facebook), Snackbar.LENGTH_LONG).show();
                }
            }
        });

        ImageView shareWhatsApp = (ImageView) dialog.findViewById(R.id.btn_share_whatsapp);
        shareWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ShareUtils.verifyPackageInstalled(EditHappyEditTextActivity.this, "com.whatsapp")) {
                    startActivity(ShareUtils.shareWhatsApp(EditHappyEditTextActivity.this, squareRelativeLayout.getmBitmap()));
                    ApplicationClass.getInstance().trackEvent("User Action", "Share WhatsApp Happy ", "Received Happy Process");
                } else {
                    Snackbar.make(view, getString(R.string.error_message_whats_app), Snackbar.LENGTH_LONG).show();
                }
            }
        });

        ImageView shareFbMessenger = (ImageView) dialog.findViewById(R.id.btn_share_messenger);
        shareFbMessenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ShareUtils.verifyPackageInstalled(EditHappyEditTextActivity.this, "com.facebook.orca")) {
                    ShareUtils.shareMessenger(EditHappyEditTextActivity.this, squareRelativeLayout.getmBitmap());
                    ApplicationClass.getInstance().trackEvent("User Action", "Share Messenger Happy ", "Received Happy Process");

                } else {
                    Snackbar.make(view, getString(R.string.error_message_facebook_messenger), Snackbar.LENGTH_LONG).show();
                }

            }
        });

        ImageView downloadImage = (ImageView) dialog.findViewById(R.id.btn_download_image);
        downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes another uniquely named JPEG into the same folder; the Snackbar text tells
                // the user where it went.
                saveImageBitmapToFile(bitmap);
                ApplicationClass.getInstance().trackEvent("User Action", "Download Happy Image ", "Create Happy Process");
                Snackbar.make(view, "Download complete. You can find the image in My Happy folder.", Snackbar.LENGTH_LONG).show();
            }
        });


        ImageView back = (ImageView) dialog.findViewById(R.id.imageViewBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the editing activity itself, not only the dialog.
                finish();
            }
        });


        return dialog;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant result of 0 equals PackageManager.PERMISSION_GRANTED; on a grant for this
        // request code the save flow that the click listener could not run is started.
        if (requestCode == UtilsPermissions.MY_HAPPY_PERMISSION_WRITE_STORAGE_REQUEST) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[0] == 0) {
                    onSaveInteraction();
                }
            }
        }
    }


    /**
     * Hands the image URL to DownloadImageIntentService under the "image" extra; the service does
     * the work off this activity.
     */
    private void downloadImage(String imageUrl) {
        DownloadImageIntentService downloadImageIntentService = new DownloadImageIntentService();
        Intent intent = new Intent(this, DownloadImageIntentService.class);
        intent.putExtra("image", imageUrl);
        startService(intent);
    }

    /**
     * Writes the bitmap as a JPEG of quality 90 under the external storage root and returns its
     * full path as a string. If the write throws, the exception is only printed and the path is
     * still returned.
     */
    private String saveImageBitmap(Bitmap imageBitmap) {

        String root = Environment.getExternalStorageDirectory().toString();

        File myDir = new File(root + "/My Happy");
        // mkdirs creates the folder and any missing parents, and simply returns false when it
        // already exists.
        myDir.mkdirs();
        Random generator = new Random();
        // The name gets a random number from 0 to 9999, for example MyHappy-4711.jpeg. A number
        // whose file already exists is drawn again, so an earlier save is kept.
        int n = 10000;
        String fileName;
        File file;
        do {
            fileName = "MyHappy-" + generator.nextInt(n) + ".jpeg";
            file = new File(myDir, fileName);
        } while (file.exists());
        if (file.exists()) file.delete();
        try {
            // The stream is flushed and closed only on success; an exception skips straight to the
            // catch.
            FileOutputStream out = new FileOutputStream(file);
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return myDir + "/" + fileName;
    }

    /**
     * Same naming and writing steps as saveImageBitmap, but returns the File, which the share
     * intent needs for its stream Uri.
     */
    private File saveImageBitmapToFile(Bitmap imageBitmap) {

        String root = Environment.getExternalStorageDirectory().toString();

        File myDir = new File(root + "/My Happy");
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        String fileName;
        File file;
        do {
            fileName = "MyHappy-" + generator.nextInt(n) + ".jpeg";
            file = new File(myDir, fileName);
        } while (file.exists());
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        String path = myDir + "/" + fileName;

        return file;
    }

    /**
     * The null check covers a call made before onCreate has looked the layout up.
     */
    public void closeDrawerLayout() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    private View.OnClickListener imgViewOpenNavigationViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The drawer opens only when the square view holds at least one text view.
            // notifyDataSetChanged refreshes the list first, since layers may have changed while
            // it was closed; the tracking event fires in both branches.
            if (squareRelativeLayout.getTextViewPlusArrayList().size() > 0) {
                myHappyLayerDrawerItemsAdapter.notifyDataSetChanged();
                drawerLayout.openDrawer(Gravity.LEFT);
            } else {
                Toast.makeText(EditHappyEditTextActivity.this, "Add more layers in order to see them.", Toast.LENGTH_LONG).show();
            }
            ApplicationClass.getInstance().trackEvent("User Action", "View Layers Create Happy", "Create Happy Process");

        }

    };

    /**
     * Returns to text selection with the same image path and contacts, and finishes this screen so
     * it does not stay in the back stack.
     */
    public void goBackToSelectText() {

        Intent i = new Intent(EditHappyEditTextActivity.this, EditHappyAddTextActivity.class);
        i.putExtra("imagePath", imagePath);
        i.putExtra("fromWhere", 40);
        if (listJson != null) {
            i.putExtra("contactJSONArray", listJson);
        }
        startActivity(i);
        finish();
    }


    /**
     * Fills the space below the drawer items with blank striped rows sized like one real row. For
     * example, on a 1920-pixel-high screen a row measured as 0 falls back to 123 pixels, and 1920
     * / 123 gives 15 filler rows. These are added only when items times row height is below the
     * screen height, e.g. 3 × 123 = 369.
     */
    public void populateEmptyDrawer() {
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;

        // Inflates row 0 outside any layout just to learn the height of one row.
        View mView = drawerItemsAdapter.getView(0, null, recyclerViewDrawerLayout);

        if (mView != null) {
            // UNSPECIFIED specs let the row report its natural size without parent constraints.
            mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int itemHeight = mView.getMeasuredHeight();

            LinearLayout emptyLayout = (LinearLayout) this.findViewById(R.id.layout_empty_view);

            // A zero height would make the division below fail with an ArithmeticException, so a
            // fixed height is used instead.
            itemHeight = (itemHeight == 0) ? 123 : itemHeight;

            int numberOfElementsForFillingTheEmptyList = screenHeight / itemHeight;

            if ((drawerItemsAdapter.getCount() * itemHeight) < screenHeight) {
                for (int i = 0; i < numberOfElementsForFillingTheEmptyList; i++) {
                    TextView txtEmpty = new TextView(this);
                    txtEmpty.setWidth(150);
                    txtEmpty.setHeight(itemHeight);
                    // Odd-indexed rows (1, 3, 5, …) get the light grey background, so the filler
                    // rows alternate with transparent ones.
                    if (i % 2 == 1) {

                        txtEmpty.setBackgroundColor(getResources().getColor(R.color.light_grey));
                    }
                    emptyLayout.addView(txtEmpty);
                }
            }
        }
    }

    /**
     * onPreExecute shows the loading dialog on the UI thread. doInBackground saves the bitmap
     * through Utils and starts the upload. onPostExecute adds nothing, and the reply is handled in
     * onEvent under UPLOAD_MY_HAPPY_RESPONSE.
     */
    private class UploadMyHappyAsynck extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap;

        public UploadMyHappyAsynck(Bitmap bitmap) {
            this.bitmap = bitmap;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitingDialog = new WaitingDialog(EditHappyEditTextActivity.this);
            waitingDialog.showLoadingDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {

            int categoryId = 2;

            // convert bitmap to file
            File imgFile = Utils.saveBitmapAndGetFile(EditHappyEditTextActivity.this, bitmap);

            // Overwrites the static imagePath with the saved file's path, which the upload then
            // sends.
            imagePath = imgFile.toString();

            ApiFunctionsForMyHappy.uploadMyHappy(EditHappyEditTextActivity.this, imagePath, categoryId, false, false);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

    /**
     * A status of 200 opens the save dialog; any other status stops the loading dialog and hands
     * the JSON to Utils.apiResponseError. A reply that is not valid JSON is only printed.
     */
    private void uploadMyHappyResponse(String response) {


        //parse server response
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
            Log.d(TAG, "uploadMyHappyResponse json: " + jsonObject);
            if (status == 200) {
                showSendDialog();
            } else {
                waitingDialog.stopLoadingDialog();
                Utils.apiResponseError(EditHappyEditTextActivity.this, jsonObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Wrapped in runOnUiThread so it can also be reached from onEvent, which EventBus runs on the
     * posting thread, and still touch views safely.
     */
    private void showSendDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Clears the selection highlight again so the capture shows the plain composition.
                if (squareRelativeLayout.getTextViewPlusArrayList().size() > 0) {
                    squareRelativeLayout.getTextViewPlusArrayList().get(layerItemPosition).setSelected(false);
                }
                squareRelativeLayout.buildDrawingCache(true);
                Bitmap bmp = Bitmap.createBitmap(squareRelativeLayout.getDrawingCache());

                // The metrics are read only to be logged.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                Log.d(TAG, "Display metrics width:" + displayMetrics.widthPixels + " height: " + displayMetrics.heightPixels);

                saveHappyDialog = saveDialog(bmp);


                // The back key opens CentralActivity with START_CREATE_HAPPY set, clearing
                // activities above it, then closes this dialog and activity. Acting only on an
                // ACTION_UP that was not canceled runs this once per press instead of on both
                // key-down and key-up; returning true consumes the key.
                saveHappyDialog.setOnKeyListener(new Dialog.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("START_CREATE_HAPPY", true);

                            Intent intent = new Intent(EditHappyEditTextActivity.this, CentralActivity.class);
                            intent.putExtras(bundle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            saveHappyDialog.dismiss();
                            finish();

                            return true;
                        }
                        return false;
                    }
                });

                saveHappyDialog.show();


                // waitingDialog must be non-null here; onSaveInteraction and
                // UploadMyHappyAsynck.onPreExecute are the places that set it.
                waitingDialog.stopLoadingDialog();

            }
        });
    }


    /**
     * EventBus delivers events to methods named onEvent, so this method has no direct callers; the
     * annotation only silences the unused warning.
     */
    @SuppressWarnings("unused")
    public void onEvent(ApiResponse apiResponse) {
        Log.d("EDITHAPPYEDIT_EVENT", "onEvent " + apiResponse.getResponse());

        int responseType = apiResponse.getResponseType();
        switch (responseType) {

            case AppConfig.UPLOAD_MY_HAPPY_RESPONSE:
                // An upload reply closes a save dialog that is still open and finishes the
                // activity before the reply is parsed.
                if (saveHappyDialog != null && saveHappyDialog.isShowing()) {
                    saveHappyDialog.dismiss();
                    finish();
                }
                uploadMyHappyResponse(apiResponse.getResponse());
                break;
            default:
                break;

        }
    }

    public boolean isEditActive() {
        return mEditIsActive;
    }

    public void setEditActive(boolean activeEdit) {
        mEditIsActive = activeEdit;
    }

    /**
     * super.onBackPressed is not called, so Back alone never leaves; it only opens the discard
     * confirmation.
     */
    @Override
    public void onBackPressed() {
        discardDialog();
    }

    /**
     * Full-screen confirmation: Cancel only closes the dialog, while Done finishes the activity,
     * discarding the unsaved composition.
     */
    private void discardDialog() {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        dialog.setContentView(R.layout.discard_dialog);

        TextViewPlus textViewPlus = (TextViewPlus) dialog.findViewById(R.id.textViewTitle);
        textViewPlus.setText(getString(R.string.discard));

        ImageView imageViewCancel = (ImageView) dialog.findViewById(R.id.imageViewCancel);
        imageViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView imageViewDone = (ImageView) dialog.findViewById(R.id.imageViewDone);
        imageViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dialog.show();
    }

}
