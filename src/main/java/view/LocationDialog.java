package view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import utils.AppConfig;

/**
 * Shown when neither GPS nor network location is on: asks the user to turn one on and opens the
 * location settings. The dialog shows itself when constructed.
 */
public class LocationDialog {

    public LocationDialog(final Activity activity) {
        // The dialog is kept nowhere, so no caller can dismiss it later; Cancel only closes it.
        new AlertDialog.Builder(activity)
                .setTitle("Location is off")
                .setMessage("Turn on GPS or network location to share where you are.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings screen answers through the activity's onActivityResult
                        // under request code AppConfig.GPS_ENABELED; this dialog does not look at
                        // the providers again.
                        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                AppConfig.GPS_ENABELED);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
