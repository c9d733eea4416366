/*
 * Shows a full-screen, non-cancelable, indeterminate progress dialog and takes it down again.
 * showLoadingDialog registers the instance on the default EventBus and shows the dialog, and
 * stopLoadingDialog dismisses it and unregisters. While registered, an ApiResponse of type
 * NO_NETWORK arrives in onEvent and closes the dialog, so each show should be paired with a stop.
 */
package utils;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.myhappy.R;

import data.ApiResponse;

import de.greenrobot.event.EventBus;

public class WaitingDialog {
    private String TAG = getClass().getName().toString();
    public Dialog progressDialog;
    private Context context;

    public WaitingDialog(Context context) {
        this.context = context;
    }

    public void showLoadingDialog() {
        // The check means repeated show calls never register the same instance twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A dialog that is already showing is left as it is; only a missing or hidden one is
        // replaced with a fresh dialog.
        if (progressDialog == null || progressDialog.isShowing() == false) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            progressDialog = new Dialog(context, R.style.CustomProgressDialogTheme);
            Log.d(TAG, "showing dialog");
            progressDialog.setContentView(R.layout.progress_dialog);
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            progressDialog.setCancelable(false);
            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            progressBar.setIndeterminate(true);
            // show() can throw a RuntimeException, for example when the context's window is gone;
            // it is printed and the method returns normally.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    Log.d(TAG, "dialog dismissed");
                }
                progressDialog.show();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "showing null or not showing");
        }
    }

    /**
     * Safe to call before any show: the null check skips dismissal, and unregistering stops
     * further events.
     */
    public void stopLoadingDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "exeption " + e.getMessage());
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus delivers events to this method by its name; responses of any other type leave the
     * dialog up.
     */
    public void onEvent(ApiResponse apiResponse) {
        if (apiResponse != null && apiResponse.getResponseType() == AppConfig.NO_NETWORK) {
            stopLoadingDialog();
        }
    }
}
