/*
 * Sends a text message through the device's SMS service and reports the outcome in a toast;
 * nothing happens when the activity is null.
 */
package utils;

import android.app.Activity;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.myhappy.R;

import java.util.ArrayList;

public class PhoneActions {
    public static void sendSmsToUser(Activity fragmentActivity,String sendSmsPhoneNumber,String message){
        if(fragmentActivity!=null) {
            try {
                SmsManager smsManager = SmsManager.getDefault();
                // divideMessage splits text longer than one SMS into parts, which are then sent
                // together as a single multipart message.
                ArrayList<String> parts = smsManager.divideMessage(message);
                // The sent and delivery intents are null, so no delivery result comes back. The
                // success toast means only that the system accepted the request.
                smsManager.sendMultipartTextMessage(sendSmsPhoneNumber, null, parts, null, null);
                Toast.makeText(fragmentActivity, fragmentActivity.getString(R.string.sms_message_sent), Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                // getMessage may be null, so the exception's own text is shown instead.
                Toast.makeText(fragmentActivity, ex.getMessage() != null ? ex.getMessage() : ex.toString(), Toast.LENGTH_LONG).show();
                ex.printStackTrace();
            }
        }
    }
}
