package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmaps read from the app's assets.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * Decodes assets/assetPath and scales it to width x height; a size of 0 or less keeps the
     * picture's own size. Returns null when the asset cannot be read.
     */
    public static Bitmap getBitmapFromAsset(Context context, String assetPath, int width, int height) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            // decodeStream gives null for data that is not a picture, and that null is returned as
            // is. Scaling needs both sizes above 0.
            if (bitmap != null && width > 0 && height > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            return bitmap;
        } catch (IOException e) {
            Utils.Log(TAG, "Cannot read asset " + assetPath + ": " + e.getMessage());
            return null;
        } finally {
            // Closed on every path; a failed close is only printed and does not change the result.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
