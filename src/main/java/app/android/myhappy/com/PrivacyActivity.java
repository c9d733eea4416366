/*
 * Shows and changes three privacy flags. setToggles copies the saved preference values onto the
 * toggles while their listeners are detached. Any toggle change then sends all three current
 * states in one profile update, and the reply is handled when it arrives as an ApiResponse on the
 * default EventBus, received only between onStart and onStop. savePrivacyResponse stores the
 * server's values on success and always ends by running setToggles, so the toggles show whatever
 * the preferences hold after the reply.
 */
package app.android.myhappy.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.myhappy.R;

import data.ApiResponse;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctions;
import utils.AppConfig;
import utils.SharePreferencesFunctions;
import utils.Utils;

/**
 * Privacy settings: whether others see the profile picture and the status, and whether read
 * receipts are sent. The toggles show the "visibility" preferences that user/profile fills ("0" is
 * off, anything else on); each change sends all three through user/profile/update and the
 * preferences are saved from the reply. A failed save puts the toggles back.
 */
public class PrivacyActivity extends Activity {
    private String TAG = getClass().getName().toString();
    private ImageView imageViewBack;
    private ToggleButton toggleButtonPictureVisibility, toggleButtonStatusVisibility, toggleButtonReadReceipts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        setItems();
    }

    private void setItems() {
        imageViewBack = (ImageView) findViewById(R.id.img_view_back);
        imageViewBack.setOnClickListener(imageViewBackClick);
        toggleButtonPictureVisibility = (ToggleButton) findViewById(R.id.toggle_privacy_activity_picture_visibility);
        toggleButtonStatusVisibility = (ToggleButton) findViewById(R.id.toggle_privacy_activity_status_visibility);
        toggleButtonReadReceipts = (ToggleButton) findViewById(R.id.toggle_privacy_activity_read_receipts);
        // Shows the stored values at start; setToggles is also the only place the listeners are
        // attached.
        setToggles();
    }

    /**
     * Shows the saved values; the listeners are taken off meanwhile so that nothing is sent.
     */
    private void setToggles() {
        toggleButtonPictureVisibility.setOnCheckedChangeListener(null);
        toggleButtonStatusVisibility.setOnCheckedChangeListener(null);
        toggleButtonReadReceipts.setOnCheckedChangeListener(null);
        toggleButtonPictureVisibility.setChecked(!SharePreferencesFunctions.getProfilePictureVisibilityInSharedPreferences(this).equals("0"));
        toggleButtonStatusVisibility.setChecked(!SharePreferencesFunctions.getProfileStatusVisibilityFromSharedPreferences(this).equals("0"));
        toggleButtonReadReceipts.setChecked(!SharePreferencesFunctions.getReadReceiptsFromSharedPreferences(this).equals("0"));
        // Attached only after all three values are set, so the first update is sent by a change
        // the user makes.
        toggleButtonPictureVisibility.setOnCheckedChangeListener(toggleButtonChange);
        toggleButtonStatusVisibility.setOnCheckedChangeListener(toggleButtonChange);
        toggleButtonReadReceipts.setOnCheckedChangeListener(toggleButtonChange);
    }

    private View.OnClickListener imageViewBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * One listener serves all three toggles; it ignores which one changed and reads every current
     * state, so each request carries the full set.
     */
    private CompoundButton.OnCheckedChangeListener toggleButtonChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            HashMap<String, String> profileFields = new HashMap<String, String>();
            // With picture on, status off and receipts on, the fields are "1", "0" and "1".
            profileFields.put("picture_visibility", toggleButtonPictureVisibility.isChecked() ? "1" : "0");
            profileFields.put("status_visibility", toggleButtonStatusVisibility.isChecked() ? "1" : "0");
            profileFields.put("read_receipts", toggleButtonReadReceipts.isChecked() ? "1" : "0");
            Utils.Log(TAG, "save privacy " + profileFields.toString());
            // Each change sends its own request, and each reply resets the toggles from
            // preferences when it arrives.
            ApiFunctions.updateUserProfileToApi(PrivacyActivity.this, profileFields,
                    AppConfig.SAVE_USER_PROFILE_DETAILS_RESPONSE);
        }
    };

    private void savePrivacyResponse(String response) {
        if (response.length() != 0) {
            try {
                JSONObject obj = new JSONObject(response);
                int status = obj.optInt("status");
                Utils.Log(TAG, "savePrivacyResponse status " + status + " " + response);
                if (status == 200) {
                    // The stored values come from the reply's data, not from the toggles, so the
                    // preferences follow what the server accepted.
                    JSONObject data = obj.getJSONObject("data");
                    SharePreferencesFunctions.saveProfilePictureVisibilityInSharedPreferences(
                            data.getString("picture_visibility"), this);
                    SharePreferencesFunctions.saveProfileStatusVisibilityInSharedPreferences(
                            data.getString("status_visibility"), this);
                    SharePreferencesFunctions.saveReadReceiptsInSharedPreferences(
                            data.getString("read_receipts"), this);
                } else {
                    Utils.apiResponseError(this, obj);
                }
            } catch (JSONException e) {
                // A malformed reply or a missing field skips the save; setToggles below then
                // restores the old values.
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();
        }
        // Runs after every outcome: on success it shows the newly stored values, and otherwise it
        // puts back the last saved ones the user had changed.
        setToggles();
    }

    public void onEvent(ApiResponse apiResponse) {
        if (apiResponse != null) {
            switch (apiResponse.getResponseType()) {
                // The reply is matched by the details-save type, the one passed in the update call
                // above.
                case AppConfig.SAVE_USER_PROFILE_DETAILS_RESPONSE:
                    savePrivacyResponse(apiResponse.getResponse());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Avoids a second registration when the screen restarts.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While stopped, the screen is unregistered, so a reply arriving then neither saves the
        // values nor resets the toggles.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
