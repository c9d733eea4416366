/*
 * Stores and applies sound settings for incoming chat messages. Settings live in two
 * SharedPreferences files, one for one-to-one messages and one for group messages. Each file holds
 * a sound URI and an on/off flag; saveNotification writes them, and playMessageNotification and
 * the two alert getters read them. playMessageNotification picks the file by the notification id
 * and checks a per-user mute expiry from jsonArrayUsers. It also checks whether the id equals the
 * current chat partner, and plays the chosen sound only when alerts are on, the sender is not
 * muted and that conversation is not open.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageNotification {

    /**
     * These two names are the SharedPreferences file names; the two instance constants below are
     * the keys inside each file.
     */
    public static final String NOTIFICATION_SIMPLE = "notificationsSimple";
    public static final String NOTIFICATION_GROUP = "notificationsGroup";

    public final String NOTIFICATION_URI = "notificationsUri";
    public final String NOTIFICATION_ON_OFF = "notificationsOnOff";

    private String TAG = getClass().getName().toString();

    private Context context;

    private String chatPartner;
    /**
     * Entries are objects with "xmppName" and "muteExpiration" keys; the expiry is read as epoch
     * seconds.
     */
    public JSONArray jsonArrayUsers;

    /**
     * Epoch seconds, refreshed at the start of every playMessageNotification call.
     */
    private long currentTimestamp = 0;

    public MessageNotification(Context context){
        this.context = context;
        chatPartner = "";
        jsonArrayUsers = new JSONArray();
    }

    public void saveSimpleMessageNotification(Uri uri, boolean notificationOn){
        saveNotification(NOTIFICATION_SIMPLE, uri, notificationOn);
    }

    public void saveGroupMessageNotification(Uri uri, boolean notificationOn){
        saveNotification(NOTIFICATION_GROUP, uri, notificationOn);
    }

    private void saveNotification(String notificationType, Uri uri, boolean notificationOn){
        Log.d(TAG, "saveNotification " + uri + " " + notificationOn);
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(
                notificationType, Context.MODE_PRIVATE);
        editor = settings.edit();

        // A null uri leaves any previously stored sound in place and updates only the on/off flag.
        if(uri!=null) {
            editor.putString(NOTIFICATION_URI, uri.toString()); // Storing string
        }
        editor.putBoolean(NOTIFICATION_ON_OFF, notificationOn); // Storing boolean - true/false

        // commit writes synchronously, so a following read in this process sees the new values.
        editor.commit(); // commit changes
    }

    public void playMessageNotification(String notificationId){
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        currentTimestamp = c.getTimeInMillis();
        // Milliseconds become whole seconds to match muteExpiration, for example 1700000000123 ms
        // becomes 1700000000.
        currentTimestamp = currentTimestamp / 1000;

        boolean isMuted = false;
        String notificationType = NOTIFICATION_SIMPLE;
        HashMap<String,String> muteExpirationByXmppName = new HashMap<String, String>();
        if(jsonArrayUsers!=null){
            for(int i = 0 ; i < jsonArrayUsers.length() ; i ++){
                try {
                    // An entry missing either key throws JSONException and is skipped, so that
                    // user counts as not muted.
                    JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                    String xmppName = jsonObject.getString("xmppName");
                    String muteExpiration = jsonObject.getString("muteExpiration");
                    muteExpirationByXmppName.put(xmppName,muteExpiration);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "jsonArrayUsers size " + jsonArrayUsers.length());
        }
        // Any id containing "group" uses the group settings file and never consults the mute list.
        if(notificationId.contains("group") ){
            notificationType = NOTIFICATION_GROUP;
        } else {
            if (muteExpirationByXmppName.get(notificationId)!=null){
                Long muteTime = Long.parseLong(muteExpirationByXmppName.get(notificationId));
                // With now at 1000 and an expiry of 1500, the sender is muted. With an expiry of
                // 900, or of 0, the sender is not muted.
                if(muteTime>0 && currentTimestamp < muteTime){
                    isMuted = true;
                } else {
                    isMuted = false;
                }
            }
        }

        boolean isInConversationAlready = false;
        // No sound plays for the conversation that setChatPartner marked as open.
        if(chatPartner.equals(notificationId)){
            isInConversationAlready = true;
        }


        SharedPreferences settings;

        settings = context.getSharedPreferences(
                notificationType, Context.MODE_PRIVATE);
        // With no stored URI, the "" default parses to an empty Uri, and playNotification then
        // uses the system's default notification sound.
        Uri notificationUri = Uri.parse(settings.getString(NOTIFICATION_URI, ""));
        // Alerts count as on until a setting has been saved.
        boolean onOff = settings.getBoolean(NOTIFICATION_ON_OFF, true);
        Log.d(TAG, "jsonArrayUsers size " + isMuted);
        if(onOff&&!isMuted&&!isInConversationAlready)
        {
            playNotification(notificationUri);
        }
    }


    private void playNotification(Uri notificationSoundUri){
        Uri notification = notificationSoundUri;
        if(notificationSoundUri==null||notificationSoundUri.toString().equals("")) {
            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        // create returns null if the sound cannot be loaded, in which case nothing plays; each
        // player is released once playback completes.
        MediaPlayer mp = MediaPlayer.create(context, notification);
        if(mp==null){
            return;
        }
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }

    public boolean isGroupAlert(){
        boolean onOff = true;
        SharedPreferences settings;

        settings = context.getSharedPreferences(
                NOTIFICATION_GROUP, Context.MODE_PRIVATE);
        // Defaults to true when the group file has no saved flag, matching
        // playMessageNotification.
        onOff = settings.getBoolean(NOTIFICATION_ON_OFF, true);

        return onOff;
    }

    public boolean isMessageAlert(){
        boolean onOff = true;
        SharedPreferences settings;

        settings = context.getSharedPreferences(
                NOTIFICATION_SIMPLE, Context.MODE_PRIVATE);
        onOff = settings.getBoolean(NOTIFICATION_ON_OFF, true);

        return onOff;
    }


    public void setJsonArrayUsers(JSONArray jsonArrayUsers){
        this.jsonArrayUsers = jsonArrayUsers;
    }

    public void setChatPartner(String chatPartner){
        this.chatPartner = chatPartner;
    }

}
