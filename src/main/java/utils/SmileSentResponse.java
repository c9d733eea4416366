/*
 * Turns a server reply into a short Toast. A JSON status of 200 shows the success string resource,
 * any other status shows the reply's "message" text, and an empty reply shows a generic error
 * string.
 */
package utils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.myhappy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SmileSentResponse {

    /**
     * Shows Toasts, so call it from a thread with a Looper, normally the main thread. A null
     * response throws a NullPointerException.
     */
    public static void smileSomeoneResponse(Activity activity, String response) {

        if (response.length() != 0) {

            try {

                JSONObject obj = new JSONObject(response);

                // optInt gives 0 when "status" is missing or not a number, which sends control to
                // the error branch.
                int status = obj.optInt("status");

                Utils.Log("SmileSentResponse", "smileSomeoneResponse status " + status + " " + response);

                if (status == 200) {

                    Toast.makeText(activity, activity.getString(R.string.smile_sent_successfully), Toast.LENGTH_SHORT).show();

                } else {

                    // A missing "message" yields "", so the Toast appears with empty text.
                    String error = obj.optString("message").toString();

                    Log.d("SmileSentResponse", error);
                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();

                }

            } catch (JSONException e) {
                // Malformed JSON only prints a stack trace; no Toast is shown in that case.
                e.printStackTrace();
            }

        }
        else {

            Toast.makeText(activity, activity
                    .getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();

        }

    }

}
