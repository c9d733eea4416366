package utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.myhappy.R;

/**
 * Static helpers for runtime permission requests and checks; every request is asynchronous and its
 * outcome is delivered to the given activity with the request code used here.
 */
public class UtilsPermissions {

    /**
     * Request codes come back in onRequestPermissionsResult; each code here must stay distinct so
     * the result handler can tell the requests apart.
     */
    public static final int MY_HAPPY_PERMISSIONS_REQUEST = 1234;
    public static final int MY_HAPPY_PERMISSION_CAMERA_REQUEST = 1114;
    public static final int MY_HAPPY_PERMISSION_READ_STORAGE_REQUEST_DIALOG = 2224;
    public static final int MY_HAPPY_PERMISSION_WRITE_STORAGE_REQUEST = 3334;
    public static final int MY_HAPPY_PERMISSION_SMS_REQUEST = 4444;
    public static final int MY_HAPPY_PERMISSION_CALL_REQUEST = 5554;
    public static final int MY_HAPPY_PERMISSION_READ_STORAGE_REQUEST = 6224;


    /**
     * Request all application permissions
     * @param mActivity Current activity
     */
    public static void requestAllApplicationPermissions(Activity mActivity) {
        // request required permissions
        ActivityCompat.requestPermissions(mActivity, new String[]{
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.VIBRATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.SEND_SMS
        }, MY_HAPPY_PERMISSIONS_REQUEST);
    }

    /**
     * Reuses MY_HAPPY_PERMISSIONS_REQUEST, so its result arrives under the same code as
     * requestAllApplicationPermissions and the handler must inspect the permission array to tell
     * them apart.
     */
    public static void requestReadContactsPermission(Activity mActivity) {
        // request required permissions
        ActivityCompat.requestPermissions(mActivity, new String[]{
                Manifest.permission.READ_CONTACTS
        }, MY_HAPPY_PERMISSIONS_REQUEST);
    }

    public static void requestCameraPermission(Activity mActivity) {
        // request required permissions
        ActivityCompat.requestPermissions(mActivity, new String[]{
                Manifest.permission.CAMERA
        }, MY_HAPPY_PERMISSION_CAMERA_REQUEST);
    }

    /**
     * Uses the _DIALOG code rather than MY_HAPPY_PERMISSION_READ_STORAGE_REQUEST, so a result
     * handler keyed on the latter will not see this request.
     */
    public static void requestReadStoragePermission(Activity mActivity) {
        // request required permissions
        ActivityCompat.requestPermissions(mActivity, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, MY_HAPPY_PERMISSION_READ_STORAGE_REQUEST_DIALOG);
    }

    public static void requestWriteStoragePermission(Activity mActivity) {
        // request required permissions
        ActivityCompat.requestPermissions(mActivity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, MY_HAPPY_PERMISSION_WRITE_STORAGE_REQUEST);
    }

    public static void requestSMSPermission(Activity mActivity) {
        // request required permissions
        ActivityCompat.requestPermissions(mActivity, new String[]{
                Manifest.permission.SEND_SMS
        }, MY_HAPPY_PERMISSION_SMS_REQUEST);
    }

    public static void requestCallPermission(Activity mActivity) {
        // request required permissions
        ActivityCompat.requestPermissions(mActivity, new String[]{
                Manifest.permission.CALL_PHONE
        }, MY_HAPPY_PERMISSION_CALL_REQUEST);
    }

    /**
     * Takes an activity and does nothing; calling it neither requests nor checks any permission.
     */
    public static void requestPermissionWithDetails(Activity activity) {

    }
    /**
     * Check if calendar permission is given
     *
     * @param mActivity Current activity
     * @return True if permission is granted otherwise false
     */
    public static boolean checkPermissionCalendar(Activity mActivity) {
        // WRITE_CALENDAR is never requested by any method in this class, so this stays false
        // unless it is granted elsewhere.
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.WRITE_CALENDAR);
        // Any result other than PERMISSION_GRANTED, including PERMISSION_DENIED, yields false.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /**
     * Check if read contacts permission is given
     *
     * @param mActivity Current activity
     * @return True if permission is granted otherwise false
     */
    public static boolean checkPermissionReadContacts(Activity mActivity) {
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.READ_CONTACTS);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /**
     * Check if read external storage permission is given
     *
     * @param mActivity Current activity
     * @return True if permission is granted otherwise false
     */
    public static boolean checkPermissionReadExternalStorage(Activity mActivity) {
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /**
     * Check if write external storage permission is given
     *
     * @param mActivity Current activity
     * @return True if permission is granted otherwise false
     */
    public static boolean checkPermissionWriteExternalStorage(Activity mActivity) {
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }
    /**
     * Check if internet permission is given
     *
     * @param mActivity Current activity
     * @return True if permission is granted otherwise false
     */
    public static boolean checkPermissionInternet(Activity mActivity) {
        // INTERNET is a normal permission granted at install time, so this reflects the manifest
        // entry rather than a user choice.
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.INTERNET);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /**
     * Check if network state permission is given
     *
     * @param mActivity Current activity
     * @return True if permission is granted otherwise false
     */
    public static boolean checkPermissionNetworkState(Activity mActivity) {
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_NETWORK_STATE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }
    /**
     * Check if wifi state permission is given
     *
     * @param mActivity Current activity
     * @return True if permission is granted otherwise false
     */
    public static boolean checkPermissionWIFIkState(Activity mActivity) {
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_WIFI_STATE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /**
     * Check if call phone permission is given
     *
     * @param mActivity Current activity
     * @return True if permission is granted otherwise false
     */
    public static boolean checkPermissionCall(Activity mActivity) {
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.CALL_PHONE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /**
     * Check if send SMS permission is given
     *
     * @param mActivity Current activity
     * @return True if permission is granted otherwise false
     */
    public static boolean checkPermissionSendSMS(Activity mActivity) {
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.SEND_SMS);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /**
     * Check if vibrate permission is given
     *
     * @param mActivity Current activity
     * @return True if permission is granted otherwise false
     */
    public static boolean checkPermissionVibrate(Activity mActivity) {
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.VIBRATE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }
    /**
     * Check if camera permission is given
     *
     * @param mActivity Current activity
     * @return True if permission is granted otherwise false
     */
    public static boolean checkPermissionCamera(Activity mActivity) {
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.CAMERA);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /**
     * Check if fine location permission is given
     *
     * @param mActivity Current activity
     * @return True if permission is granted otherwise false
     */
    public static boolean checkPermissionFineLocation(Activity mActivity) {
        // ACCESS_FINE_LOCATION is not part of requestAllApplicationPermissions, so this can only
        // be true if it is requested or granted elsewhere.
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }
    /**
     * Check if record audio permission is given
     *
     * @param mActivity Current activity
     * @return True if permission is granted otherwise false
     */
    public static boolean checkPermissionRecordAudio(Activity mActivity) {
        // RECORD_AUDIO is not part of requestAllApplicationPermissions either.
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.RECORD_AUDIO);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /**
     * Show dialog explaining why a permission is required
     *
     * @param context      Current context
     * @param serverDetail The content to show
     * @param dismissListener   Listener for the event when user closed dialog by pressing Ok
     */
    public static void showPermissionRationale(Context context, String serverDetail, DialogInterface.OnDismissListener dismissListener) {

        // The dialog cannot be cancelled by callers; the only exit wired here is the neutral
        // button.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.title_permission_required);
        alertDialog.setMessage(serverDetail);
        // The button label is a fixed literal rather than a string resource, so it is not
        // localised.
        alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // dismissListener is called directly, so a null listener throws when the button is
                // pressed; dismissing by back or outside touch does not call it.
                dismissListener.onDismiss(dialog);
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Show snackbar with error message
     *
     * @param view Current view for appropriate to Snackbar to show error
     */
    public static void showPermissionError(View view, final Activity activity) {
        // The activity is dereferenced here before the click handler's null check, so a null
        // activity fails at this point.
        Snackbar snackbar = Snackbar.make(view, activity.getResources().getString(R.string.error_permission_required), Snackbar.LENGTH_LONG);
        snackbar.setAction(activity.getResources().getString(R.string.settings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is final and captured, so this check only matters if the snackbar
                // outlives it.
                if (activity != null) {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Builds a package: URI for this app so the settings screen opens on its own
                    // details page, where the user can grant permissions manually.
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                }
            }
        });
        snackbar.show();
    }
}
