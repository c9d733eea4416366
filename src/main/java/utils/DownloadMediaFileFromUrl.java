/*
 * Downloads the video or audio file of a chat message into the storage directory in the
 * background, then announces completion on the default EventBus. A constructor stores the message,
 * the type and the views that the event receiver will need, and then derives a local file name and
 * a remote URL from the message. startDownloadMediaFileFromUrl runs an AsyncTask that shows a
 * waiting dialog and writes the file to disk unless it already exists. On success the task records
 * the local path on the message and posts a FileDownloadCompletedEvent carrying the stored views.
 */
package utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import data.ChatMessage;
import data.FileDownloadCompletedEvent;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import view.CustomAudioRelativeLayoutComponent;

import widget.TextureVideoView;

public class DownloadMediaFileFromUrl {
    private ChatMessage chatMessage;

    /**
     * mediaFileSaveUrl is the file name taken from the message and joined under the storage
     * directory, and mediaFileDownloadUrl is the remote address. mFilePathToSaveAudio holds the
     * full local path for video as well as audio; it is set only in doInBackground and read in
     * onPostExecute.
     */
    private String mediaFileSaveUrl, mFilePathToSaveAudio, mediaFileDownloadUrl;
    private Context mContext;
    private WaitingDialog waitingDialog;
    private String TAG = getClass().getName().toString();

    private int fileType;
    private TextView txtViewCounter;
    private ImageView imgViewPlayAudio;
    private ImageView imgViewPauseAudio;
    /**
     * Never interpreted here; it is only copied into the posted event.
     */
    private int currentPlayingElement;
    private SeekBar mSeekBar;
    private FrameLayout layoutVideoFrameView;
    private TextureVideoView videoView;
    private CustomAudioRelativeLayoutComponent relativeLayoutComponent;

    /**
     * Video variant: keeps the frame layout and TextureVideoView for the event, while every audio
     * view field stays null.
     */
    public DownloadMediaFileFromUrl(int type ,Context context, ChatMessage chatMessage, FrameLayout layoutVideoFrameView,
                                    TextureVideoView videoView,  int currentPlayingElement){
        Log.d("Download","Download started");
        mContext = context;
        waitingDialog = new WaitingDialog(mContext);
        this.chatMessage = chatMessage;
        this.layoutVideoFrameView = layoutVideoFrameView;
        this.currentPlayingElement = currentPlayingElement;
        fileType = type;
        this.videoView = videoView;
        setMediaFileUrl();
    }

    /**
     * Audio variant without a layout component, so relativeLayoutComponent stays null for this
     * instance.
     */
    public DownloadMediaFileFromUrl(int type ,Context context, ChatMessage privateChatMessage,
                                    TextView txtViewCounter,
                                    ImageView imgViewPlayAudio, ImageView imgViewPauseAudio,
                                    int currentPlayingElement){
        mContext = context;
        waitingDialog = new WaitingDialog(mContext);
        this.chatMessage = privateChatMessage;
        this.txtViewCounter = txtViewCounter;
        this.imgViewPlayAudio = imgViewPlayAudio;
        this.imgViewPauseAudio = imgViewPauseAudio;
        this.currentPlayingElement = currentPlayingElement;
        fileType = type;
        setMediaFileUrl();
    }

    /**
     * Audio variant that also keeps the CustomAudioRelativeLayoutComponent, which onPostExecute
     * passes on only when the message reports a seek bar.
     */
    public DownloadMediaFileFromUrl(int type ,Context context,
                                    ChatMessage privateChatMessage,
                                    TextView txtViewCounter,
                                    ImageView imgViewPlayAudio,
                                    ImageView imgViewPauseAudio,
                                    CustomAudioRelativeLayoutComponent relativeLayoutComponent,
                                    int currentPlayingElement){
        mContext = context;
        waitingDialog = new WaitingDialog(mContext);
        this.chatMessage = privateChatMessage;
        this.txtViewCounter = txtViewCounter;
        this.imgViewPlayAudio = imgViewPlayAudio;
        this.imgViewPauseAudio = imgViewPauseAudio;
        this.relativeLayoutComponent = relativeLayoutComponent;
        this.currentPlayingElement = currentPlayingElement;
        fileType = type;
        setMediaFileUrl();
    }

    /**
     * Needs chatMessage and fileType to be set first, which is why each constructor calls it last.
     * For example, a video name of clip.mp4 gives the save name clip.mp4 and a download URL ending
     * in video_uploads/clip.mp4. For any other type, both fields stay null.
     */
    private void setMediaFileUrl() {
        switch (fileType){
            case AppConfig.MESSAGE_TYPE_VIDEO:
                mediaFileSaveUrl =  chatMessage.getVideoUrl();
                mediaFileDownloadUrl = "http://api.sample.example//video_uploads" + File.separator +  chatMessage.getVideoUrl();
                break;

            case AppConfig.MESSAGE_TYPE_AUDIO:
                mediaFileSaveUrl =  chatMessage.getAudioUrl();
                mediaFileDownloadUrl = "http://api.sample.example//audio_uploads" + File.separator +  chatMessage.getAudioUrl();
                break;

            default:
                break;
        }
    }

    /**
     * Each call creates a new task with no arguments; doInBackground ignores its parameters and
     * reads only the fields set by the constructor.
     */
    public void startDownloadMediaFileFromUrl(){
        new DownloadMediaFileFromUrlAsynck().execute();
    }


    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, which runs on a
     * worker thread, so the dialog and the event posting stay on the UI thread.
     */
    private class DownloadMediaFileFromUrlAsynck extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitingDialog.showLoadingDialog();

        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            File partialFile = null;
            try {
                // The name comes from message data, so the path is checked before use: a name such
                // as ../x resolves outside the storage directory and ends the task with a null
                // result.
                mFilePathToSaveAudio = AppConfig.selectedStorageDiretory + File.separator + mediaFileSaveUrl;
                File file = new File(mFilePathToSaveAudio);
                if (!isInsideStorageDirectory(file)) {
                    Log.e(TAG, "Media file path outside storage directory: " + mediaFileSaveUrl);
                    return null;
                }
                        // A file that already exists counts as downloaded and returns success
                        // without network access, so the message path is still set and the event
                        // is still posted.
                        if (!file.exists()) {
                    URL url = new URL(mediaFileDownloadUrl);

                    URLConnection conection = url.openConnection();
                    conection.connect();
                    // getting file length
                    int lenghtOfFile = conection.getContentLength();

                    // input stream to read file - with 8k buffer
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);


                    File dir = new File(AppConfig.selectedStorageDiretory);
                    if (!dir.exists())
                        dir.mkdirs();

                    File file1 = new File(AppConfig.selectedStorageDiretory, mFilePathToSaveAudio);

                    Log.d("FILE_NAME", mFilePathToSaveAudio);
                    // Output stream to write file
                    partialFile = file;
                    OutputStream output = new FileOutputStream(mFilePathToSaveAudio);

                    byte data[] = new byte[1024];

                    long total = 0;

                    // Copies in 1 KB chunks. The progress value is the percentage received so far,
                    // e.g. 512 of 2048 bytes gives 25.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // A stream that ends before a known length counts as a failure. The thrown
                    // exception reaches the catch block, which deletes the partial file and
                    // returns null.
                    if (lenghtOfFile > 0 && total < lenghtOfFile) {
                        output.close();
                        input.close();
                        throw new IOException("Incomplete download");
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();
                    // Cleared only after a complete write, so the catch block never deletes a
                    // finished file.
                    partialFile = null;
                }else {
                    return "success";
                }

            } catch (Exception e) {
                if (partialFile != null) {
                    partialFile.delete();
                }
                Log.e("Error: ", String.valueOf(e.getMessage()));
                // A null result makes onPostExecute dismiss the dialog and post nothing.
                return null;
            }

            return "success";
        }

        /**
         * Compares canonical paths so that .. segments and symbolic links are resolved before the
         * prefix test. The trailing separator stops a sibling such as /media2/a from passing as
         * inside /media.
         */
        private boolean isInsideStorageDirectory(File file) throws IOException {
            String base = new File(AppConfig.selectedStorageDiretory + File.separator).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }

        /**
         * After completing background task
         * **/
        @Override
        protected void onPostExecute(String fileUrl) {
            // Dismissed on every outcome, including failures and an already-present file.
            waitingDialog.stopLoadingDialog();
            if(fileUrl != null) {
                if(fileUrl.equals("success")) {
                    Log.d(TAG, "Save url: " + mFilePathToSaveAudio);


                    // The local path is stored on the message before posting, so subscribers can
                    // read it from the event's message.
                    switch (fileType) {
                        case AppConfig.MESSAGE_TYPE_VIDEO:
                            chatMessage.setVideoPath(mFilePathToSaveAudio);
                            Log.d("PLAY","event to send");
                            EventBus.getDefault().post(new FileDownloadCompletedEvent(AppConfig.CHAT_MESSAGE_VIDEO_FILE_SUCCESSFULLY_DOWNLOADED,
                                    chatMessage, layoutVideoFrameView, videoView, currentPlayingElement));
                            break;

                        case AppConfig.MESSAGE_TYPE_AUDIO:
                            chatMessage.setAudioPath(mFilePathToSaveAudio);
                            // Chooses the event form that carries the layout component only for
                            // messages that report a seek bar.
                            if(chatMessage.getHasSeekBar()){
                                EventBus.getDefault().post(new FileDownloadCompletedEvent(AppConfig.CHAT_MESSAGE_AUDIO_FILE_SUCCESSFULLY_DOWNLOADED,
                                        chatMessage, txtViewCounter, imgViewPlayAudio, imgViewPauseAudio, relativeLayoutComponent, currentPlayingElement));
                            }else {
                                EventBus.getDefault().post(new FileDownloadCompletedEvent(AppConfig.CHAT_MESSAGE_AUDIO_FILE_SUCCESSFULLY_DOWNLOADED,
                                        chatMessage, txtViewCounter, imgViewPlayAudio, imgViewPauseAudio, currentPlayingElement));
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
            Log.d(TAG, "FILE URL: " + fileUrl);
        }

    }
}
