/*
 * Each share writes the bitmap to one fixed file through saveBitmap, puts that file's uri and a
 * text string in an ACTION_SEND intent, and limits the intent to one app's package. The Instagram
 * and WhatsApp helpers return the intent for the caller to start, while the Facebook and Messenger
 * helpers start it at once. A caller can check the target first with verifyPackageInstalled,
 * because starting an intent whose package is missing throws ActivityNotFoundException.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.myhappy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a happy picture to one app (Instagram, Facebook, Messenger, WhatsApp): the bitmap is
 * saved as a JPEG under external storage and sent with ACTION_SEND to that app's package.
 */
public class ShareUtils {

    private static final String TAG = "ShareUtils";

    /**
     * getPackageInfo throws NameNotFoundException when no package has that name, which maps to
     * false.
     */
    public static boolean verifyPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Intent shareInstagram(Activity activity, Bitmap bitmap) {
        return buildShareIntent(activity, bitmap, "com.instagram.android");
    }

    public static Intent shareWhatsApp(Activity activity, Bitmap bitmap) {
        return buildShareIntent(activity, bitmap, "com.whatsapp");
    }

    public static void shareFacebookDialog(Activity activity, Bitmap bitmap) {
        activity.startActivity(buildShareIntent(activity, bitmap, "com.facebook.katana"));
    }

    public static void shareMessenger(Activity activity, Bitmap bitmap) {
        activity.startActivity(buildShareIntent(activity, bitmap, "com.facebook.orca"));
    }

    private static Intent buildShareIntent(Activity activity, Bitmap bitmap, String packageName) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        // The file is written here, synchronously, before the intent exists; saveBitmap returns
        // the file whether or not writing succeeded.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(saveBitmap(bitmap)));
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.myhappy_share_message_with_text));
        // Only activities of this package can receive the intent, so no chooser of other apps
        // appears.
        share.setPackage(packageName);
        return share;
    }

    /**
     * Writes the bitmap to "My Happy/MyHappy-share.jpg" under external storage, replacing the
     * previous share.
     */
    private static File saveBitmap(Bitmap bitmap) {
        // mkdirs creates the folder on first use and does nothing when it already exists.
        File myDir = new File(Environment.getExternalStorageDirectory(), "My Happy");
        myDir.mkdirs();
        // The name is fixed, so each share overwrites the last one; the receiving app reads the
        // file after this method returns.
        File file = new File(myDir, "MyHappy-share.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90, matching the image/jpeg type declared on the intent.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Utils.Log(TAG, "Cannot save " + file + ": " + e.getMessage());
        }
        return file;
    }
}
