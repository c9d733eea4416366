/*
 * Lets the user edit the first and last name and save them. setItems fills both fields from the
 * name kept in shared preferences. The save click sends both parts and keeps the joined name; the
 * reply is handled when it arrives as an ApiResponse on the default EventBus, received only
 * between onStart and onStop. saveNameResponse writes the joined name back to preferences only
 * after a 200 reply, then returns it and closes the screen.
 */
package app.android.myhappy.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import utils.SharePreferencesFunctions;
import utils.Utils;

import view.ButtonPlus;
import view.EditTextPlus;

/**
 * Changes the user's first and last name through user/profile/update. Started for result by the
 * profile (request 301); once the server has saved the name it returns UPDATE_PROFILE_NAME with the
 * extra "name" ("first last").
 */
public class ChangeUserNameActivity extends Activity {
    private String TAG = getClass().getName().toString();
    private EditTextPlus editTextFirstName, editTextLastName;
    private ButtonPlus buttonSave;
    private ImageView imageViewBack;
    /**
     * The joined name from the latest save click, read when the reply arrives.
     */
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_name);
        setItems();
    }

    private void setItems() {
        editTextFirstName = (EditTextPlus) findViewById(R.id.edittext_change_user_name_activity_first_name);
        editTextLastName = (EditTextPlus) findViewById(R.id.edittext_change_user_name_activity_last_name);
        buttonSave = (ButtonPlus) findViewById(R.id.button_change_user_name_activity_save);
        imageViewBack = (ImageView) findViewById(R.id.img_view_back);
        buttonSave.setOnClickListener(buttonSaveClick);
        imageViewBack.setOnClickListener(imageViewBackClick);

        // The saved name is "first last"; the first word goes to the first name.
        String savedName = SharePreferencesFunctions.getString(this, SharePreferencesFunctions.MY_USER_FIRST_LAST_NAME_KEY).trim();
        if (savedName.length() > 0) {
            // Splits at the first space only: "A B C" gives first name "A" and last name "B C".
            String[] names = savedName.split(" ", 2);
            editTextFirstName.setText(names[0]);
            // A one-word saved name leaves the last name empty; trim drops any extra spaces after
            // the first one.
            editTextLastName.setText(names.length > 1 ? names[1].trim() : "");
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
            String firstName = editTextFirstName.getText().toString().trim();
            String lastName = editTextLastName.getText().toString().trim();
            // Both parts are required after trimming; otherwise nothing is sent and a toast is
            // shown.
            if (firstName.length() > 0 && lastName.length() > 0) {
                // Joined with a single space, the same shape setItems splits on the next visit.
                name = firstName + " " + lastName;
                HashMap<String, String> profileFields = new HashMap<String, String>();
                profileFields.put("firstname", firstName);
                profileFields.put("lastname", lastName);
                ApiFunctions.updateUserProfileToApi(ChangeUserNameActivity.this, profileFields,
                        AppConfig.SAVE_USER_PROFILE_NAME_RESPONSE);
            } else {
                Toast.makeText(ChangeUserNameActivity.this, getString(R.string.fill_all_data), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void saveNameResponse(String response) {
        if (response.length() != 0) {
            try {
                JSONObject obj = new JSONObject(response);
                // A missing status reads as 0 and is handled as an error.
                int status = obj.optInt("status");
                Utils.Log(TAG, "saveNameResponse status " + status + " " + response);
                if (status == 200) {
                    // Saved only on success, so a failed save leaves the stored name unchanged.
                    SharePreferencesFunctions.saveString(this, SharePreferencesFunctions.MY_USER_FIRST_LAST_NAME_KEY, name);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("name", name);
                    setResult(AppConfig.UPDATE_PROFILE_NAME, returnIntent);
                    finish();
                } else {
                    Utils.apiResponseError(this, obj);
                }
            } catch (JSONException e) {
                // Unparseable replies are only logged, and the screen stays open.
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void onEvent(ApiResponse apiResponse) {
        if (apiResponse != null) {
            switch (apiResponse.getResponseType()) {
                // Other response types on the shared bus are ignored.
                case AppConfig.SAVE_USER_PROFILE_NAME_RESPONSE:
                    saveNameResponse(apiResponse.getResponse());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Avoids registering twice when the screen is restarted.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            // Once unregistered, the screen does not receive replies posted while it is stopped.
            EventBus.getDefault().unregister(this);
        }
    }
}
