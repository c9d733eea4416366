/*
 * Creates a chat group on the server with one multipart POST that carries the stored auth token,
 * the stored app version, the public name, a generated group name, the host, the member ids as a
 * JSON array, the invite flag and, when a path is given, a picture file. saveImage starts an
 * AsyncTask whose background thread runs uploadImage, so the blocking network call stays off the
 * calling thread. Outcomes go out on the default EventBus. A reply whose JSON status is 200 posts
 * an ApiResponse plus a MessageToPartner holding the member ids. A non-200 status, an IOException
 * or a JSONException posts a ChatMessageSendEvent with the send-error code.
 */
package utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import data.ApiResponse;
import data.ChatMessage;
import data.ChatMessageSendEvent;
import data.MessageToPartner;
import data.XmppUser;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveGroupToApi {

    /**
     * getClass().toString() includes the "class " prefix, so the log tag reads like "class
     * utils.SaveGroupToApi".
     */
    public String TAG = getClass().toString();

    private Activity activity;
    private String path;
    private String publicName;
    private String name;
    private String host;
    /**
     * Member ids as given by the caller; blank entries are dropped only for the request body,
     * while the success event and the log use this list unfiltered.
     */
    private ArrayList<String> xmppIdsArray;
    /**
     * Sent as a text part exactly as passed; no conversion or validation happens here.
     */
    private String allowInvite;

    public SaveGroupToApi(Activity activity, String path,
                          String publicName, String name, String host,
                          ArrayList<String> xmppIdsArray, String allowInvite) {
        this.activity = activity ;
        this.path = path ;
        this.publicName = publicName ;
        this.name = name ;
        this.host = host ;
        this.xmppIdsArray = xmppIdsArray;
        this.allowInvite = allowInvite ;

    }

    /**
     * Copies each non-empty id into a JSONArray in its original order, e.g. ["a", "", "b"] becomes
     * ["a","b"] and an empty list becomes []. A null element throws a NullPointerException on
     * length().
     */
    private JSONArray getJson(ArrayList<String> xmppIdsArray) {

        JSONArray jsonArray= new JSONArray();

        for (int i = 0 ; i < xmppIdsArray.size() ; i++) {

            if (xmppIdsArray.get(i).length() > 0) {

                jsonArray.put(xmppIdsArray.get(i));
            }

        }
        return jsonArray;
    }

    /**
     * Blocking network call, so it must run off the main thread; saveImage arranges that. When
     * activity is null nothing is sent and no event is posted. Exceptions propagate to the caller,
     * which in the async path turns them into an error event.
     */
    public void uploadImage() throws IOException, JSONException {

        if(activity!=null){
            String authToken= SharePreferencesFunctions.getAuthTokenFromSharedPreferences(activity);
            XmppUser xmppUser=SharePreferencesFunctions.getXmppUserNameToSharePreferences(activity);

            Long tsLong = System.currentTimeMillis();
            String ts = tsLong.toString();

            // The group name is built locally, e.g. user "bob" at millis 1700000000000 gives
            // "groupbob1700000000000", so two groups from the same user differ as long as they are
            // created in different milliseconds.
            String groupName = "group" ;

            groupName = groupName + xmppUser.getXmppUserName() + ts ;

            String version= SharePreferencesFunctions.getApplicationVersionFromSharedPreferences(activity);

            File myFile = null ;
            // An empty path means no picture part is added. The path must not be null, because
            // length() is called on it.
            if (path.length() > 0) {
                myFile = new File(path);
            }

            String url = "https://api.groupchat.example/api/v1/chat/group";

            HttpClient httpClient=new DefaultHttpClient();
            HttpPost postReuest=new HttpPost(url);
            Log.d(TAG, "url: " + url + " version " + version + " host " + host + " allowInvite " + allowInvite + " array " + xmppIdsArray.toString());
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();

            // Browser-compatible mode writes only Content-Disposition and Content-Type headers for
            // each part, the way a web form would.
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            JSONArray json = getJson(this.xmppIdsArray);

            Log.d(TAG, "json --- " + json);

            builder.addTextBody("token", authToken);
            builder.addTextBody("version", version);
            builder.addTextBody("public_name", publicName);
            builder.addTextBody("name", groupName);
            builder.addTextBody("host", host);
            // Only this part is typed application/json; the other text parts use the builder's
            // default plain-text type.
            builder.addTextBody("xmpp_ids", json.toString(), ContentType.APPLICATION_JSON);
            builder.addTextBody("allow_invite", allowInvite);

            if (myFile != null) {
                Log.d(TAG, "MyFile size " + myFile.length());
                FileBody fileBody = new FileBody(myFile);
                builder.addPart("picture", fileBody);
            }

            HttpEntity entity = builder.build();
            postReuest.setEntity(entity);
            HttpResponse response = httpClient.execute(postReuest);
            HttpEntity httpEntity = response.getEntity();
            // Reads the whole response body into one string before any parsing.
            String result = EntityUtils.toString(httpEntity);

            Log.d(TAG, "image response " + result);

            if (result != null) {
                // The body must be a JSON object with an integer "status". A non-JSON body or a
                // missing status throws JSONException, which the task reports as a send error. The
                // check uses this JSON field, not the HTTP status code.
                JSONObject obj = new JSONObject(result);
                int status = obj.getInt("status");
                Log.d(TAG, "image status " + status);
                if (status == 200) {

                    // On success, listeners get the raw reply text and then the member list; both
                    // events are posted in this order.
                    EventBus.getDefault().post(new ApiResponse(AppConfig.CREATE_GROUP_CHAT_RESPONSE, result));
                    EventBus.getDefault().post(new MessageToPartner(4, xmppIdsArray));

                } else {
                    // optString yields "" when "message" is absent. The error event carries a
                    // fresh, empty ChatMessage rather than the failed data.
                    String error = obj.optString("message").toString();
                    Log.e(TAG, error);

                    EventBus.getDefault().post(new ChatMessageSendEvent(
                            AppConfig.CHAT_MESSAGE_SEND_ERROR, new ChatMessage()));

                }
            }

            Log.d(TAG, result);
        }

    }

    /**
     * Returns at once. Each call starts a new task, so calling it twice sends two create requests.
     */
    public void saveImage() {

        new SaveGroupToApi.ChangeProfilePhotoAsyncTask().execute();
    }

    /**
     * Inner, non-static task, so it reads the enclosing object's fields at run time.
     */
    private class ChangeProfilePhotoAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Both checked exception types post the same error event, so listeners see one failure
            // signal whatever the cause; unchecked exceptions are not caught here.
            try {
                uploadImage();
            } catch (IOException e) {
                e.printStackTrace();

                EventBus.getDefault().post(new ChatMessageSendEvent(
                        AppConfig.CHAT_MESSAGE_SEND_ERROR, new ChatMessage()));

            } catch (JSONException e) {
                e.printStackTrace();

                EventBus.getDefault().post(new ChatMessageSendEvent(
                        AppConfig.CHAT_MESSAGE_SEND_ERROR, new ChatMessage()));

            }

            // No result is passed back and there is no onPostExecute; callers learn the outcome
            // only from EventBus events.
            return null;
        }

    }

}
