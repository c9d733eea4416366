/*
 * Lets the user edit the status text and save it. onCreate finds the views and fills the field
 * from the launching intent. The save click sends the trimmed text, and the reply is handled when
 * it arrives as an ApiResponse on the default EventBus, which this screen receives only between
 * onStart and onStop. onEvent passes the save reply to saveStatusResponse, which returns the text
 * kept in newStatus and closes the screen, or reports the error.
 */
package app.android.myhappy.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.myhappy.R;

import data.ApiResponse;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctions;
import utils.AppConfig;
import utils.Utils;

import view.ButtonPlus;
import view.EditTextPlus;

/**
 * Changes the user's status (at most AppConfig.MAX_STATUS_LENGHT characters) through
 * user/profile/update. Started for result by the profile (request 300) with the current status in
 * the extra "status"; once saved it returns UPDATE_PROFILE_STATUS with the new one in "status".
 */
public class ChangeStatusActivity extends Activity {
    private String TAG = getClass().getName().toString();
    private EditTextPlus editTextStatus;
    private ButtonPlus buttonSave;
    private ImageView imageViewBack;
    /**
     * Set on each save click and read when the reply arrives; a later click made before the reply
     * replaces it.
     */
    private String newStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_status);
        setItems();
    }

    private void setItems() {
        editTextStatus = (EditTextPlus) findViewById(R.id.edittext_change_status_activity);
        buttonSave = (ButtonPlus) findViewById(R.id.button_change_status_activity_save);
        imageViewBack = (ImageView) findViewById(R.id.img_view_back);
        buttonSave.setOnClickListener(buttonSaveClick);
        imageViewBack.setOnClickListener(imageViewBackClick);

        // Set before the prefill, so a longer incoming status is also cut to the limit.
        editTextStatus.setFilters(new InputFilter[] {new InputFilter.LengthFilter(AppConfig.MAX_STATUS_LENGHT)});
        String currentStatus = getIntent().getStringExtra("status");
        if (currentStatus != null) {
            editTextStatus.setText(currentStatus);
            // Puts the cursor at the end of the prefilled text.
            editTextStatus.setSelection(editTextStatus.getText().length());
        }
    }

    private View.OnClickListener imageViewBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private View.OnClickListener buttonSaveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            newStatus = editTextStatus.getText().toString().trim();
            // Text that is empty after trimming sends nothing and only shows a toast.
            if (newStatus.length() > 0) {
                HashMap<String, String> profileFields = new HashMap<String, String>();
                profileFields.put("status", newStatus);
                ApiFunctions.updateUserProfileToApi(ChangeStatusActivity.this, profileFields,
                        AppConfig.SAVE_USER_PROFILE_STATUS_RESPONSE);
            } else {
                Toast.makeText(ChangeStatusActivity.this, getString(R.string.please_fill_all_data), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void saveStatusResponse(String response) {
        if (response.length() != 0) {
            try {
                JSONObject obj = new JSONObject(response);
                // optInt gives 0 when status is missing, so such a reply takes the error branch.
                int status = obj.optInt("status");
                Utils.Log(TAG, "saveStatusResponse status " + status + " " + response);
                if (status == 200) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("status", newStatus);
                    setResult(AppConfig.UPDATE_PROFILE_STATUS, returnIntent);
                    finish();
                } else {
                    Utils.apiResponseError(this, obj);
                }
            } catch (JSONException e) {
                // A reply that is not JSON is only logged, and the screen stays open.
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void onEvent(ApiResponse apiResponse) {
        if (apiResponse != null) {
            // Every ApiResponse posted on the bus arrives here, so only the status-save type is
            // acted on.
            switch (apiResponse.getResponseType()) {
                case AppConfig.SAVE_USER_PROFILE_STATUS_RESPONSE:
                    saveStatusResponse(apiResponse.getResponse());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Guards against registering twice; a reply posted while the screen is stopped is not
        // delivered here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
