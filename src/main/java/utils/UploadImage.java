/*
 * Shrinks and rotates an image file in place, then posts it as a multipart request with the stored
 * token and version, and acts on the JSON reply. The request goes to a fixed base address followed
 * by apiUrl. saveImage runs uploadImage on an AsyncTask thread, where an IOException or
 * JSONException becomes a send-error event. On a 200 reply the profile endpoint stores the
 * returned picture URL, while the picture endpoint posts an image-sent event with the server
 * filename. A 401 goes to Utils.apiResponseError, and other statuses post a send-error event.
 * saveBitmap is separate from the upload and writes a bitmap out as a PNG file.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import data.ChatMessage;
import data.ChatMessageSendEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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

public class UploadImage {

    public String TAG = this.getClass().toString();
    private Bitmap bitmap;
    /**
     * path is both the file read for resizing and the file overwritten before upload; apiUrl picks
     * the part name and how the reply is handled.
     */
    private String path, apiUrl;
    private Activity activity;

    public UploadImage(Activity activity, String path, String apiUrl) {
        this.activity = activity;
        this.path = path;
        this.apiUrl = apiUrl;
    }

    /**
     * Blocks on disk and network work, so saveImage calls it from a background thread; with a null
     * activity it does nothing.
     */
    public void uploadImage() throws IOException, JSONException {
        File myFile = null;
        if (activity != null) {
            String authToken = SharePreferencesFunctions.getAuthTokenFromSharedPreferences(activity);
            String version = SharePreferencesFunctions.getApplicationVersionFromSharedPreferences(activity);
            myFile = new File(path);
            // resize and rotate the picture, then overwrite the original file with it
            Bitmap bitmap = PhotoUtils.getBitmapAndRotate(Uri.parse(path), 800, 800);
            // If decoding fails, the original file is uploaded unchanged.
            if(bitmap != null){
                FileOutputStream stream = null;
                try {
                    stream = new FileOutputStream(myFile);

                    // The file content is replaced with JPEG data at quality 80, whatever format
                    // the file had before.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

                    stream.flush();
                    stream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            Log.d("URI","FILE SAVED");


            String url = "https://api.chatapp.example/api/v1" + apiUrl;
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            Log.d(TAG, "url: " + url);


            MultipartEntityBuilder builder = MultipartEntityBuilder.create();

            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // The token and version travel as plain text parts alongside the file.
            builder.addTextBody("token", authToken);
            builder.addTextBody("version", version);
            File file = new File(myFile.getPath());
            FileBody fileBody = new FileBody(file);

            if (myFile != null) {
                Log.d(TAG, "MyFile size " + myFile.length());
                // The profile endpoint takes the file under "photo"; every other apiUrl uses
                // "picture".
                if (apiUrl.equals("/user/profile/picture"))
                    builder.addPart("photo", fileBody);
                else builder.addPart("picture", fileBody);
            }
            HttpEntity entity = builder.build();


            httppost.setEntity(entity);
            HttpResponse response = null;
            response = httpclient.execute(httppost);
            HttpEntity httpEntity = response.getEntity();
            String mResult = EntityUtils.toString(httpEntity);
            Log.d(TAG, "image response " + mResult);


            if (mResult != null) {
                JSONObject jsonResponse = new JSONObject(mResult);
                // The status comes from the JSON body, not the HTTP status line. A body without an
                // integer "status" throws JSONException, which the task turns into a send-error
                // event.
                int status = jsonResponse.getInt("status");
                Log.d(TAG, "image status " + status);
                if (status == 200) {
                    if (apiUrl.equals("/user/profile/picture")) {
                        String imageURL = jsonResponse.optString("data");
                        // optString renders a JSON null as the text "null", which is filtered here
                        // so no such value is stored as the picture URL.
                        if (!imageURL.equals("null")) {
                            Log.d(TAG, "image url " + imageURL);
                            SharePreferencesFunctions.saveProfilePictureUrlInSharedPreferences(imageURL, activity);
                        }
                    }

                    if (apiUrl.equals("/picture")) {

                        if(status == 200){
                            ChatMessage chatMessage = new ChatMessage();
                            String filename;
                            // getJSONObject throws JSONException if "data" is absent or not an
                            // object, and the background task reports that as a send error.
                            JSONObject jsonObject = jsonResponse.getJSONObject("data");
                            if(jsonObject != null){
                                filename = jsonObject.getString("filename");
                                chatMessage.setMessageImageURL(filename);
                            }
                            // The posted message carries only the image filename returned by the
                            // server.
                            EventBus.getDefault().post(new ChatMessageSendEvent(AppConfig.CHAT_MESSAGE_SEND_IMAGE, chatMessage));
                        }
                    }


                } else if (status == 401) {
                    // Utils.apiResponseError receives the activity together with the whole reply
                    // for a 401.
                    Utils.apiResponseError(activity, jsonResponse);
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
     * Returns at once; the outcome is reported only through EventBus events or the stored profile
     * picture URL.
     */
    public void saveImage() {
        (new ChangeProfilePhotoAsyncTask()).execute();
    }

    /**
     * Writes mBitmap as a PNG named bitName.png in the app's files directory. If that file already
     * exists, it is deleted and the external storage root is used instead. On failure a send-error
     * event is posted, but the File is still returned.
     */
    public File saveBitmap(String bitName, Bitmap mBitmap,Context context) {

        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        File bitmapFileLocation = new File(context.getFilesDir().getPath().toString() + "/" + bitName + ".png");
        if (bitmapFileLocation.exists()) {
            bitmapFileLocation.delete();
            bitmapFileLocation = new File(extStorageDirectory, bitName + ".png");
            Log.e("file exist", "" + bitmapFileLocation + ",Bitmap= " + bitName);
        }


        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(bitmapFileLocation);
            // compress returns false if encoding fails; that result is only logged.
            boolean some = mBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            Log.d(TAG,"some saved "+some);
            outStream.flush();
            outStream.close();

        } catch (Exception e) {
            Log.e(TAG, "error " + e.getMessage());
            e.printStackTrace();
            EventBus.getDefault().post(new ChatMessageSendEvent(AppConfig.CHAT_MESSAGE_SEND_ERROR, new ChatMessage()));
        }

        return bitmapFileLocation;

    }

    /**
     * Wraps uploadImage so that either checked exception becomes a send-error event; other
     * exceptions are not caught here.
     */
    private class ChangeProfilePhotoAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                uploadImage();
            } catch (IOException e) {
                e.printStackTrace();
                EventBus.getDefault().post(new ChatMessageSendEvent(AppConfig.CHAT_MESSAGE_SEND_ERROR, new ChatMessage()));
            } catch (JSONException e) {
                e.printStackTrace();
                EventBus.getDefault().post(new ChatMessageSendEvent(AppConfig.CHAT_MESSAGE_SEND_ERROR, new ChatMessage()));
            }
            return null;
        }

    }

}
