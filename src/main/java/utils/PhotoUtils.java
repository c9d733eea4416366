package utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;

/**
 * Loading of photos taken or picked on the device.
 */
public class PhotoUtils {

    private static final String TAG = "PhotoUtils";

    /**
     * Reads the picture file at fileUri (a file path or file:// uri), shrinks it to fit within
     * maxWidth x maxHeight keeping its proportions, and turns it upright as its EXIF orientation
     * says. Returns null when the file is not a readable picture.
     */
    public static Bitmap getBitmapAndRotate(Uri fileUri, int maxWidth, int maxHeight) {
        String path = fileUri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Utils.Log(TAG, "Not a picture: " + path);
            return null;
        }
        // Decode at the largest power-of-two reduction that still covers the maximum size.
        options.inSampleSize = 1;
        // E.g. a 4000 x 3000 file with a 1000 x 750 maximum: 2 and 4 still cover it, but 8 would
        // give 500 x 375. So 4 is kept and the decode is 1000 x 750.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        // Whatever the sample size left over is scaled down to fit both limits, never up; e.g.
        // 1000 x 750 into 800 x 800 gives min(0.8, 1.07) = 0.8.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale < 1) {
            matrix.postScale(scale, scale);
        }
        try {
            // A file without readable EXIF keeps its orientation; the rotation comes after the
            // scale in the matrix.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
        } catch (IOException e) {
            Utils.Log(TAG, "No EXIF data in " + path + ": " + e.getMessage());
        }
        // With nothing to scale or turn, the decoded bitmap is returned without a copy.
        if (matrix.isIdentity()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
