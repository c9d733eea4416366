/*
 * Lets the user mute one chat until a chosen moment. setItems reads the contact from the launching
 * intent and closes the screen at once when there is none. The mute click builds a time from the
 * date and time pickers and sends it with the contact's XMPP user name and server id. The reply is
 * handled when an ApiResponse of the custom-mute type arrives on the default EventBus, received
 * only between onStart and onStop, and a 200 reply posts the dismiss event and then closes the
 * screen.
 */
package app.android.myhappy.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.myhappy.R;

import data.ApiResponse;
import data.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctions;
import utils.AppConfig;
import utils.JsonParser;
import utils.Utils;

import view.ButtonPlus;
import view.TextViewPlus;

/**
 * Custom mute of a chat, from the chat actions dialog: the chat's contact comes as a one-element
 * "contactJSONArray"; the user picks a date and time and the chat is muted until then (/user/mute,
 * type 1). On success the String event "dismissDialog" closes the actions dialog, which refreshes
 * the chat list.
 */
public class CustomMuteActivity extends Activity {
    private String TAG = getClass().getName().toString();
    private ImageView imageViewBack;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private ButtonPlus buttonMute;
    /**
     * The first parsed contact; left null only when setItems is already finishing the screen.
     */
    private Contact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_mute);
        setItems();
    }

    private void setItems() {
        imageViewBack = (ImageView) findViewById(R.id.img_view_back);
        datePicker = (DatePicker) findViewById(R.id.datepicker_custom_mute_activity);
        timePicker = (TimePicker) findViewById(R.id.timepicker_custom_mute_activity);
        buttonMute = (ButtonPlus) findViewById(R.id.button_custom_mute_activity_mute);
        imageViewBack.setOnClickListener(imageViewBackClick);
        buttonMute.setOnClickListener(buttonMuteClick);
        // Hours are picked from 0 to 23, matching the hour-of-day field the Calendar is set from.
        timePicker.setIs24HourView(true);
        // Days before today cannot be picked, while today stays selectable.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);

        String contactJSONArray = getIntent().getStringExtra("contactJSONArray");
        // A missing extra is parsed as an empty array and so takes the else branch.
        ArrayList<Contact> contacts = JsonParser.simpleContactArrayFromJson(contactJSONArray != null ? contactJSONArray : "[]");
        if (contacts.size() > 0) {
            contact = contacts.get(0);
            ((TextViewPlus) findViewById(R.id.textview_custom_mute_activity_contact_name))
                    .setText("Mute " + contact.getContactName() + " until");
        } else {
            Utils.Log(TAG, "no contact in " + contactJSONArray);
            Toast.makeText(this, getString(R.string.api_error), Toast.LENGTH_SHORT).show();
            // Without a contact the mute click would have nothing to send, so the screen closes.
            finish();
        }
    }

    private View.OnClickListener imageViewBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private View.OnClickListener buttonMuteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar calendar = Calendar.getInstance();
            // DatePicker and Calendar both count months from 0, so the month passes straight
            // through; seconds are set to 0.
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
            long muteUntil = calendar.getTimeInMillis();
            Utils.Log(TAG, "mute " + contact.getXmppUserName() + " until " + muteUntil);
            // Only a time after now is sent: choosing the current minute, with its seconds zeroed,
            // is already past and shows the toast.
            if (muteUntil > System.currentTimeMillis()) {
                // The time goes as epoch milliseconds, taken from the picked date and time in the
                // device's time zone.
                ApiFunctions.muteAndUnMuteChatsToApi(CustomMuteActivity.this, contact.getXmppUserName(),
                        contact.getServerId(), muteUntil, 1);
            } else {
                Toast.makeText(CustomMuteActivity.this, "Choose a time in the future", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void customMuteResponse(String response) {
        if (response.length() != 0) {
            try {
                JSONObject obj = new JSONObject(response);
                int status = obj.optInt("status");
                Utils.Log(TAG, "customMuteResponse status " + status + " " + response);
                if (status == 200) {
                    // Every subscriber for String events on the default bus receives this before
                    // the screen closes.
                    EventBus.getDefault().post("dismissDialog");
                    finish();
                } else {
                    Utils.apiResponseError(this, obj);
                }
            } catch (JSONException e) {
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
                case AppConfig.CUSTOM_MUTE_RESPONSE:
                    customMuteResponse(apiResponse.getResponse());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skips registering a second time.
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
