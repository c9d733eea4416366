/*
 * Runs on the IntentService worker thread. It reads a URL from the intent, names the target file
 * after the URL's last path segment, copies the stream into that file in the configured storage
 * folder, and hands the absolute path to the main thread to post. Failures are only logged and
 * post nothing.
 */
package download_service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import utils.AppConfig;
import utils.Utils;

/**
 * Downloads the image of the intent extra "image" into the app's storage folder, then posts the
 * saved file's path as a String on the EventBus (on the main thread, where the screens show a
 * "download complete" message).
 */
public class DownloadImageIntentService extends IntentService {

    private static String TAG = "DownloadImageIntentService";

    public DownloadImageIntentService() {
        super("DownloadImageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or a missing or empty extra, returns quietly with no event.
        String imageUrl = intent != null ? intent.getStringExtra("image") : null;
        if (imageUrl == null || imageUrl.length() == 0) {
            return;
        }
        try {
            String fileName = Uri.parse(imageUrl).getLastPathSegment();
            if (fileName == null || fileName.length() == 0) {
                // When the URL has no usable last segment, a time-based name of the form
                // happy<millis>.jpg is used.
                fileName = "happy" + System.currentTimeMillis() + ".jpg";
            }
            File dir = new File(AppConfig.selectedStorageDiretory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A file that already exists under this name is overwritten, because FileOutputStream
            // truncates it.
            File file = new File(dir, fileName);
            InputStream input = new BufferedInputStream(new URL(imageUrl).openStream(), 8192);
            OutputStream output = new FileOutputStream(file);
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();

            final String path = file.getAbsolutePath();
            Utils.Log(TAG, "image saved " + path);
            // The post is handed to the main looper so subscribers get the path on the main thread
            // rather than on this worker thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(path);
                }
            });
        } catch (IOException e) {
            Utils.Log(TAG, "download failed " + e.getMessage());
        }
    }
}
