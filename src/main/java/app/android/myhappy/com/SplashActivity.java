/*
 * Launch screen that starts crash reporting, asks for the app's permissions and, once the
 * permission result arrives, waits 300 ms before routing. A signed-up user goes to CentralActivity
 * and anyone else goes to SignUpActivity. For a signed-up user it also requests fresh application
 * settings, and it starts XmppService when the stored XMPP credentials are non-empty. The settings
 * reply comes back as an ApiResponse on the default EventBus, which this activity joins in onStart
 * and leaves in onStop. onEvent passes the reply to a parser that stores four settings fields.
 */
package app.android.myhappy.com;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.myhappy.R;

import data.ApiResponse;
import data.ApplicationSettings;
import data.XmppUser;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctions;
import utils.AppConfig;
import utils.InternetConnection;
import utils.SharePreferencesFunctions;
import utils.Utils;
import utils.UtilsPermissions;

import quadenix.XmppService;

public class SplashActivity extends FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private Intent intent;

    private String TAG =  this.getClass().getName().toString();

    private boolean requestPermissionContacts  = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // The theme is applied before setContentView so that the layout inflates with it.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_splash);
        Utils.Log("DUPLICATE", "splash --------------------------------------------------------");
        // The screen transition runs only from onRequestPermissionsResult; nothing else in
        // onCreate leads away from this screen.
        UtilsPermissions.requestAllApplicationPermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the app's own request code triggers the transition. The screen moves on whether or
        // not each permission was granted; grantResults are only logged.
        if (requestCode == UtilsPermissions.MY_HAPPY_PERMISSIONS_REQUEST) {
            for (int i = 0; i < permissions.length; i++) {
                Log.d(TAG, "Requested: " + permissions[i]);
                Log.d(TAG, " Granted " + grantResults[i]);
            }
            handleScreenTransition();
        }
    }

    private void handleScreenTransition() {
        // The connectivity result is only logged and does not change the route.
        boolean isConntected =  InternetConnection.rightInternetTesting();

        Log.d(TAG , "isConnected: " + isConntected);
        SharePreferencesFunctions.saveApplicationVerionInSharedPreferences(this);
        Handler h = new Handler();
        // The Handler is created on the main thread here, so the Runnable runs on that thread
        // after the 300 ms delay.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {



                if (Utils.getSignUpUserFromSharedPreferences(SplashActivity.this)) {


                    XmppUser xmppUser = SharePreferencesFunctions.getXmppUserNameToSharePreferences(SplashActivity.this.getApplicationContext());

                    // Making call to get new application settings.
                    ApiFunctions.getSettingsDetails(SplashActivity.this);
                    // XmppService is started only when both the stored username and password have
                    // a length above zero.
                    if (xmppUser.getXmppUserName().length() > 0 && xmppUser.getXmppUserPassword().length() > 0) {
                        Intent i = new Intent(SplashActivity.this.getApplicationContext(), XmppService.class);
                        startService(i);
                    }
                    intent = new Intent(
                            SplashActivity.this.getApplicationContext(),
                            CentralActivity.class);

                    startActivity(intent);
                    // finish takes the splash screen off the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                } else {


                    intent = new Intent(
                            SplashActivity.this.getApplicationContext(), SignUpActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        }, 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Parses the settings reply. An empty string shows a generic error toast. A status of 200
     * reads the data object and saves contact_us, share_text, faq_url and about_us_url as one
     * ApplicationSettings. Any other status, including a missing one that optInt reads as 0, shows
     * the server's message.
     */
    private void getSettingsDetailsResponse(String response)
    {
        if (response.length()!=0)
        {
            try {
                JSONObject  obj =  new JSONObject(response);
                int status =  obj.optInt("status");
                Utils.Log(TAG, "getSettingsDetailsResponse status " +  status + " " + response);

                if(status == 200)
                {

                    // A missing data object throws JSONException, which the outer handler catches,
                    // and nothing is saved.
                    JSONObject data = obj.getJSONObject("data");

                    if (data!=null)
                    {

                        try {

                            // getString throws on any missing key and the inner catch only logs
                            // it, so a partial settings object is never saved.
                            String contactUsEmail =  data.getString("contact_us");
                            String shareText =  data.getString("share_text");
                            String faqURL =  data.getString("faq_url");
                            String aboutUsURL = data.getString("about_us_url");
                            Utils.Log("SETTINGS_RESPONSE" , "contactUsEmail " + contactUsEmail + " shareText " +  shareText);

                            ApplicationSettings applicationSettings =  new ApplicationSettings(contactUsEmail , shareText,faqURL,aboutUsURL);
                            SharePreferencesFunctions.saveApplicationSettingsInSharedPreferences(this, applicationSettings);
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG ,  "Exeption "+ e.getMessage());
                        }


                    }

                }
                else {
                    String error = obj.optString("message").toString();
                    Log.d(TAG, error);
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * EventBus delivers posted ApiResponse objects to this onEvent method while the activity is
     * registered. Only the application-settings response type is handled.
     */
    public void onEvent(ApiResponse apiResponse) {

        if (apiResponse != null) {

            if (apiResponse.getResponseType() == AppConfig.GET_APPLICATION_SETTINGS_RESPONSE) {
                getSettingsDetailsResponse(apiResponse.getResponse());
            }

        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The isRegistered check keeps EventBus from throwing on a second register call for the
        // same subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

}
