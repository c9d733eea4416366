/*
 * Uploads a local video or audio file as a multipart POST with the stored token and version. It
 * then turns the JSON reply into a chat-message event and shows a waiting dialog while the work
 * runs. saveVideo and saveAudio each start an AsyncTask. The task shows the dialog on the main
 * thread, calls uploadVideoFile or uploadAudioFile in the background, then hides the dialog; the
 * video task also finishes the activity. The dialog is created lazily and kept in a field, so
 * later uploads through the same object reuse it. A 200 reply posts an event with the server's
 * names and other statuses post a send-error event. Audio files are deleted after every 200, video
 * files only when they were freshly captured.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import data.ChatMessage;
import data.ChatMessageSendEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadMediaFile {

    public String TAG = this.getClass().toString();
    private String filePath;
    private Context context;
    /**
     * Only the three-argument constructor sets this. With the two-argument one, the video task
     * finishes no screen, and a 401 passes null to Utils.apiResponseError.
     */
    private Activity activity;
    /**
     * Compared with AppConfig.VIDEO_FILE_CREATED after a successful video upload; it stays 0 with
     * the two-argument constructor.
     */
    private int videoFileCreationType;
    /**
     * Shared by both task types and created on first use, so a video and an audio upload from one
     * object show the same dialog.
     */
    private WaitingDialog waitingDialog;

    public UploadMediaFile(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
        Log.d(TAG, "file path: " + filePath);
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public UploadMediaFile(Context context, String filePath, int videoFileCreationType) {
        this.context = context;
        this.filePath = filePath;
        this.videoFileCreationType = videoFileCreationType;
        // the screen that chose the video, closed once the upload is done
        this.activity = (Activity) context;
        Log.d(TAG, "file path: " + filePath);
    }


    /**
     * Blocking network call run by the video task's background thread; it does nothing when
     * context is null.
     */
    public void uploadVideoFile() throws IOException, JSONException {
        if (context != null) {
            Log.d(TAG, "1");
            String authToken = SharePreferencesFunctions.getAuthTokenFromSharedPreferences(context);
            String version = SharePreferencesFunctions.getApplicationVersionFromSharedPreferences(context);


            String url = "https://api.chatapp.example/api/v1/video";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            Log.d(TAG, "url: " + url);


            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addTextBody("token", authToken);
            builder.addTextBody("version", version);
            File myFile = new File(filePath);

            FileBody fileBody = new FileBody(myFile);

            if (myFile != null) {
                Log.d(TAG, "MyFile size " + myFile.length());
                // The server expects the file under the part name "video".
                builder.addPart("video", fileBody);
            }
            HttpEntity entity = builder.build();

            httppost.setEntity(entity);
            HttpResponse response = null;
            response = httpclient.execute(httppost);
            HttpEntity httpEntity = response.getEntity();
            String mResult = EntityUtils.toString(httpEntity);
            Log.d(TAG, "uploadVideoFile response " + mResult);


            if (mResult != null) {
                Log.d(TAG, "2");
                JSONObject jsonResponse = new JSONObject(mResult);
                // The status is read from the JSON body; a missing or non-integer "status" throws
                // JSONException and ends in a send-error event from the task.
                int status = jsonResponse.getInt("status");
                Log.d(TAG, "uploadVideoFile status " + status);
                if (status == 200) {

                    ChatMessage chatMessage = new ChatMessage();
                    String filname;
                    String thumbnail;
                    JSONObject jsonObject = jsonResponse.getJSONObject("data");
                    if(jsonObject != null){
                        // The reply uses the keys "fileName" and "pictureName". A missing key
                        // throws JSONException, so the file is neither announced nor deleted.
                        filname = jsonObject.getString("fileName");
                        thumbnail = jsonObject.getString("pictureName");

                        chatMessage.setVideoUrl(filname);
                        chatMessage.setVideoThumbnail(thumbnail);
                    }
                    // The thumbnail is built from the local file, so this must run before the
                    // delete below. It is null if the platform cannot read the video.
                    Bitmap bMap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
                    chatMessage.setVideoFileBitmap(bMap);

                    // The event is posted before the local file is removed, carrying the server
                    // names plus the in-memory thumbnail.
                    EventBus.getDefault().post(new ChatMessageSendEvent(AppConfig.CHAT_MESSAGE_SEND_VIDEO, chatMessage));


                    // remove the local copy of a freshly captured video once it is uploaded
                    if (videoFileCreationType == AppConfig.VIDEO_FILE_CREATED) {
                        File videoFile = new File(filePath);
                        videoFile.delete();
                    }

                    Log.d(TAG, "3");
                } else if (status == 401) {
                    // activity is null here when the two-argument constructor was used.
                    Utils.apiResponseError(activity, jsonResponse);
                    Log.d(TAG, "4");
                } else {
                    Log.d(TAG, "5");
                    String errorMessage = jsonResponse.optString("message").toString();
                    Log.e(TAG, errorMessage);
                    EventBus.getDefault().post(new ChatMessageSendEvent(AppConfig.CHAT_MESSAGE_SEND_ERROR, new ChatMessage()));
                }
            }

            Log.d(TAG, mResult);
        }
    }

    /**
     * Works like uploadVideoFile but with an "audio" part and a reply whose "data" is the audio
     * URL string. There is no 401 branch: every non-200 status posts a send-error event.
     */
    public void uploadAudioFile() throws IOException, JSONException {

        if (context != null) {
            String authToken = SharePreferencesFunctions.getAuthTokenFromSharedPreferences(context);
            String version = SharePreferencesFunctions.getApplicationVersionFromSharedPreferences(context);


            String url = "https://api.chatapp.example/api/v1/audio";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            Log.d(TAG, "url: " + url);


            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addTextBody("token", authToken);
            builder.addTextBody("version", version);
            File myFile = new File(filePath);

            FileBody fileBody = new FileBody(myFile);

            if (myFile != null) {
                Log.d(TAG, "MyFile size " + myFile.length());
                builder.addPart("audio", fileBody);
            }
            HttpEntity entity = builder.build();

            httppost.setEntity(entity);
            HttpResponse response = null;
            response = httpclient.execute(httppost);
            HttpEntity httpEntity = response.getEntity();
            String mResult = EntityUtils.toString(httpEntity);
            Log.d(TAG, "audio response " + mResult);


            if (mResult != null) {
                JSONObject jsonResponse = new JSONObject(mResult);
                int status = jsonResponse.getInt("status");
                Log.d(TAG, "image status " + status);
                if (status == 200) {

                    // The local recording is deleted before the event is posted, on every 200
                    // reply.
                    File file = new File(filePath);
                    file.delete();

                    ChatMessage chatMessage = new ChatMessage();
                    // optString yields an empty string when "data" is missing, so the message then
                    // carries an empty URL.
                    String audioUrl = jsonResponse.optString("data");
                    if(audioUrl != null){
                        chatMessage.setAudioUrl(audioUrl);
                    }
                    EventBus.getDefault().post(new ChatMessageSendEvent(AppConfig.CHAT_MESSAGE_SEND_AUDIO, chatMessage));



                } else {
                    String errorMessage = jsonResponse.optString("message").toString();
                    Log.e(TAG, errorMessage);
                    EventBus.getDefault().post(new ChatMessageSendEvent(AppConfig.CHAT_MESSAGE_SEND_ERROR, new ChatMessage()));
                }
            }

            Log.d(TAG, mResult);

        }

    }

    /**
     * Runs the audio upload off the main thread; the result arrives only as an EventBus event.
     */
    public void saveAudio() {
        (new UploadAudioFileAsyncTask()).execute();
    }

    /**
     * Runs the video upload off the main thread; when an activity was given, it is finished after
     * the upload.
     */
    public void saveVideo() {
        (new UploadVideoFileAsyncTask()).execute();
    }

    /**
     * onPostExecute still runs after a caught IOException or JSONException, so the dialog is
     * hidden and the activity finished on those failures too.
     */
    private class UploadVideoFileAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created on the main thread in onPreExecute, since it needs the
            // context's UI.
            if (waitingDialog == null)
                waitingDialog = new WaitingDialog(context);
            waitingDialog.showLoadingDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                uploadVideoFile();
            } catch (IOException e) {
                e.printStackTrace();
                EventBus.getDefault().post(new ChatMessageSendEvent(AppConfig.CHAT_MESSAGE_SEND_ERROR, new ChatMessage()));
            } catch (JSONException e) {
                e.printStackTrace();
                EventBus.getDefault().post(new ChatMessageSendEvent(AppConfig.CHAT_MESSAGE_SEND_ERROR, new ChatMessage()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            waitingDialog.stopLoadingDialog();
            if (activity != null)
                activity.finish();
        }
    }

    /**
     * Same flow as the video task, but the calling screen stays open afterwards.
     */
    private class UploadAudioFileAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitingDialog == null)
                waitingDialog = new WaitingDialog(context);
            waitingDialog.showLoadingDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                uploadAudioFile();
            } catch (IOException e) {
                e.printStackTrace();
                EventBus.getDefault().post(new ChatMessageSendEvent(AppConfig.CHAT_MESSAGE_SEND_ERROR, new ChatMessage()));
            } catch (JSONException e) {
                e.printStackTrace();
                EventBus.getDefault().post(new ChatMessageSendEvent(AppConfig.CHAT_MESSAGE_SEND_ERROR, new ChatMessage()));
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            waitingDialog.stopLoadingDialog();
        }

    }

}
