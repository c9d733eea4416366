/*
 * Shows the account settings screen: two rows open the privacy and delete-account screens, and two
 * text views show how much network data the app's process has used and how large its installed APK
 * is. setItems runs once from onCreate, binding views and listeners before filling both usage
 * texts. Network usage comes from getInternetUsage, which finds the running process whose name
 * matches the package and hands it to process to read the TrafficStats counters for its uid.
 * Storage usage is getApkSize's byte count divided by 1,000,000 and printed to two decimals.
 */
package app.android.myhappy.com;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.myhappy.R;

import java.io.File;
import java.util.List;

import utils.Utils;

import view.TextViewPlus;

public class AccountActivity extends Activity {
    /**
     * Holds the fully qualified class name, used as the log tag.
     */
    private String TAG = getClass().getName().toString();
    private TextViewPlus textViewPrivacy,
            textViewDeleteMyAccount,
            textViewNetworkUsage,
            textViewStorageUsage,
            textViewPlusNetworkUsageData,
            textViewPlusStorageUsageData;

    private View.OnClickListener textViewPrivacyClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(AccountActivity.this, PrivacyActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener textViewDeleteMyAccountClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(AccountActivity.this, DeleteMyAccountActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener textViewNetworkUsageClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    private View.OnClickListener textViewStorageUsageClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };
    private View.OnClickListener imageViewBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };
    private ImageView imageViewBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        setItems();
    }

    private void setItems() {
        textViewPrivacy = (TextViewPlus) findViewById(R.id.textview_account_activity_privacy);
        textViewDeleteMyAccount = (TextViewPlus) findViewById(R.id.textview_account_activity_delete_my_account);
        textViewNetworkUsage = (TextViewPlus) findViewById(R.id.textview_account_activity_network_usage);
        textViewStorageUsage = (TextViewPlus) findViewById(R.id.textview_account_activity_storage_usage);
        imageViewBack = (ImageView) findViewById(R.id.img_view_back);
        textViewPlusNetworkUsageData = (TextViewPlus) findViewById(R.id.textview_account_activity_network_usage_data);
        textViewPlusStorageUsageData = (TextViewPlus) findViewById(R.id.textview_account_activity_storage_usage_data);

        textViewPrivacy.setOnClickListener(textViewPrivacyClick);
        textViewDeleteMyAccount.setOnClickListener(textViewDeleteMyAccountClick);
        textViewNetworkUsage.setOnClickListener(textViewNetworkUsageClick);
        textViewStorageUsage.setOnClickListener(textViewStorageUsageClick);
        imageViewBack.setOnClickListener(imageViewBackClick);

        // The package name serves both to find the app's running process and to look up its
        // installed APK.
        String app_id = getApplicationContext().getPackageName();

        // Shows an empty string when no running process has a name equal to the package name.
        textViewPlusNetworkUsageData.setText(getInternetUsage(app_id));
        try {
            // Bytes are divided by 1,000,000, not 1,048,576: an APK of 12,345,678 bytes shows as
            // "12.35" followed by the mb string; String.format uses the default locale, so the
            // decimal mark can be a comma.
            String storageUsage =  String.format("%.2f", (((float) getApkSize(this, app_id))/(float) 1000000)) + " " + getResources().getString(R.string.mb);
            textViewPlusStorageUsageData.setText(storageUsage);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Utils.setCentralActivityTitle(this, getString(R.string.account_uppercase));
    }

    /**
     * Scans every running process and keeps the result for the last one whose name equals
     * package_id, returning "" when none matches; a null or empty process list also shows a toast.
     */
    public String getInternetUsage(String package_id) {
        String s = "";
        String usage_dataSR = "";
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        Log.d(TAG, "Package name " + package_id);
        if (procList != null && procList.size() > 0) {
            for (int i = 0; i < procList.size(); i++) {
                //search for your process_id and collect both upload and download data
                if (package_id.equals(procList.get(i).processName)) {
                    s = process(procList.get(i));
                    usage_dataSR = s;
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "No application is running", Toast.LENGTH_LONG).show();
        }
        return usage_dataSR;
    }

    private String process(ActivityManager.RunningAppProcessInfo apInfo) {
        String sSRB = "";
        long byteSentB = 0, bytsrecievedB = 0, kboSB = 0, kbrecB = 0;
        int uid = apInfo.uid;

        // TrafficStats totals are per uid and counted since the device booted, so they cover every
        // process sharing this uid and persist across app restarts.
        bytsrecievedB = TrafficStats.getUidRxBytes(uid);
        byteSentB = TrafficStats.getUidTxBytes(uid);
        // The kB values feed only the log line; the displayed text is rebuilt from the raw byte
        // counts.
        kboSB = (byteSentB / 1000);
        kbrecB = (bytsrecievedB / 1000);
        Log.d(TAG, "UID " + uid + " details...send: " + kboSB + "kB recived: " + kbrecB + "kB.. "
        + "Name " + apInfo.processName);

        // Worked example: 2,500,000 bytes sent and 750,000 received give "Sent: 2.50" and
        // "Received: 0.75", each followed by the mb string, on two lines.
        sSRB = sSRB
                + ("Sent: " + String.format("%.2f", ((float) byteSentB/(float) 1000000)) + " " + getResources().getString(R.string.mb)
                + "\nReceived: " + String.format("%.2f", ((float) bytsrecievedB/(float) 1000000))  + " " + getResources().getString(R.string.mb));
        return sSRB;
    }

    /**
     * Returns the length of the file at publicSourceDir, the installed base APK, so app data and
     * caches are not included; it throws NameNotFoundException when packageName is not installed.
     */
    public static long getApkSize(Context context, String packageName) throws PackageManager.NameNotFoundException {
        return new File(context.getPackageManager().getApplicationInfo(packageName, 0).publicSourceDir).length();
    }
}
