/*
 * Deletes the account with a single tap on this screen. The tap sends the delete request. The
 * reply is handled when it arrives as an ApiResponse on the default EventBus, received only
 * between onStart and onStop. deleteMyAccountResponse opens sign-up and closes the task's screens
 * on a 200 reply, and reports the error otherwise.
 */
package app.android.myhappy.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.myhappy.R;

import data.ApiResponse;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctions;
import utils.AppConfig;
import utils.Utils;

import view.ButtonPlus;

/**
 * Deletes the user's account (user/delete) after a warning. On success the user is signed out and
 * sent back to sign-up, and the screens of this task are closed.
 */
public class DeleteMyAccountActivity extends Activity {
    private String TAG = getClass().getName().toString();
    private ImageView imageViewBack;
    private ButtonPlus buttonDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_my_account);
        setItems();
    }

    private void setItems() {
        imageViewBack = (ImageView) findViewById(R.id.img_view_back);
        buttonDelete = (ButtonPlus) findViewById(R.id.button_delete_my_account_activity_delete);
        imageViewBack.setOnClickListener(imageViewBackClick);
        buttonDelete.setOnClickListener(buttonDeleteClick);
    }

    private View.OnClickListener imageViewBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private View.OnClickListener buttonDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No further confirmation is asked, and each tap sends a new request.
            ApiFunctions.deleteMyAccountToApi(DeleteMyAccountActivity.this);
        }
    };

    private void deleteMyAccountResponse(String response) {
        if (response.length() != 0) {
            try {
                JSONObject obj = new JSONObject(response);
                // A missing status reads as 0 and is reported as an error.
                int status = obj.optInt("status");
                Utils.Log(TAG, "deleteMyAccountResponse status " + status + " " + response);
                if (status == 200) {
                    // Sign-up is started first; finishAffinity then closes this activity and those
                    // below it in the task with the same affinity, so Back cannot return to them.
                    SignUpActivity.startSignUpActivity(this);
                    finishAffinity();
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
                // Only the delete reply is handled; other types on the shared bus are ignored.
                case AppConfig.DELETE_MY_ACCOUNT_RESPONSE:
                    deleteMyAccountResponse(apiResponse.getResponse());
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
        if (EventBus.getDefault().isRegistered(this)) {
            // Replies posted while the screen is stopped are not received.
            EventBus.getDefault().unregister(this);
        }
    }
}
