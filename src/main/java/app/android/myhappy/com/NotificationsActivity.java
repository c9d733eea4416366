/*
 * Settings screen for alerts on direct and group messages: two toggles switch each alert on or
 * off, and two text rows open the system notification ringtone picker. setItems loads the saved
 * flags from MessageNotification and sets the toggles. Each toggle change is saved with no tone. A
 * tone picked in the ringtone picker returns through onActivityResult, which tells direct from
 * group by request code. It is saved together with that toggle's current state.
 */
package app.android.myhappy.com;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.myhappy.R;

import java.util.HashMap;

import utils.MessageNotification;
import utils.Utils;

import view.TextViewPlus;

public class NotificationsActivity extends Activity{
    private String TAG = getClass().getName().toString();
    private ImageView backButton;
    private TextViewPlus textViewPlusNewMessage, textViewPlusGroupMessage;
    private ToggleButton toggleButtonSimpleMessage;
    private ToggleButton toggleButtonGroupMessage;
    private HashMap<String,String> hashMapNotifications;
    private MessageNotification messageNotification;
    private boolean groupAlert;
    private boolean messageAlert;
    /**
     * Request codes that tell onActivityResult which picker returned; they only need to differ
     * from each other within this activity.
     */
    private final int TYPE_NEW_MESSAGE = 10;
    private final int TYPE_GROUP_MESSAGE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        Utils.getDeviceRingtones(this);
        setItems();


    }

    private void setItems() {
        backButton = (ImageView) findViewById(R.id.img_view_back);
        backButton.setOnClickListener(backButtonClick);
        textViewPlusNewMessage = (TextViewPlus) findViewById(R.id.textview_notifications_new_message);
        textViewPlusNewMessage.setOnClickListener(textViewPlusNewMessageClick);
        textViewPlusGroupMessage = (TextViewPlus) findViewById(R.id.textview_notifications_group_message);
        textViewPlusGroupMessage.setOnClickListener(textViewPlusGroupMessageClick);

        toggleButtonSimpleMessage = (ToggleButton) findViewById(R.id.toggle_storage_notifications_new_message);
        toggleButtonGroupMessage = (ToggleButton) findViewById(R.id.toggle_storage_notifications_group_message);

        // The listeners are attached before setChecked runs below, so loading a saved flag that
        // differs from the toggle's initial state fires the listener and saves that flag back.
        toggleButtonSimpleMessage.setOnCheckedChangeListener(toggleButtonSimpleMessageChange);
        toggleButtonGroupMessage.setOnCheckedChangeListener(toggleButtonGroupMessageChange);

        hashMapNotifications = Utils.getDeviceRingtones(this);
        messageNotification = new MessageNotification(this);
        groupAlert = messageNotification.isGroupAlert();
        messageAlert = messageNotification.isMessageAlert();
        Log.d(TAG,"groupAlert: " + groupAlert + " messageAlert: " + messageAlert);
        toggleButtonSimpleMessage.setChecked(messageAlert);
        toggleButtonGroupMessage.setChecked(groupAlert);

    }

    private View.OnClickListener backButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private View.OnClickListener textViewPlusNewMessageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks for notification sounds with no tone preselected; if no installed app handles
            // the picker action, tapping does nothing.
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, TYPE_NEW_MESSAGE);
            }
  }
    };

    private View.OnClickListener textViewPlusGroupMessageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same picker as for direct messages; only the request code differs, so the result is
            // saved as the group tone.
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, TYPE_GROUP_MESSAGE);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener toggleButtonSimpleMessageChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Passes no tone, only the new enabled flag.
            messageNotification.saveSimpleMessageNotification(null,isChecked);

        }
    };

    private CompoundButton.OnCheckedChangeListener toggleButtonGroupMessageChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            messageNotification.saveGroupMessageNotification(null,isChecked);
        }
    };

    /**
     * The enabled flag saved next to a picked tone is the toggle's current state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled picker changes nothing. A null picked URI, which the picker returns for the
        // silent choice, is not saved either.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TYPE_NEW_MESSAGE:
                    Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if(uri != null) {
                        messageNotification.saveSimpleMessageNotification(uri,toggleButtonSimpleMessage.isChecked());
                    }
                    break;
                case TYPE_GROUP_MESSAGE:
                    uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if(uri != null) {
                        messageNotification.saveGroupMessageNotification(uri,toggleButtonGroupMessage.isChecked());
                    }
                    break;
            }
        }
    }
}
