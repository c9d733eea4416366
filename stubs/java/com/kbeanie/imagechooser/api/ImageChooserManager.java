// Stand-in for the kbeanie image chooser library (com.kbeanie.imagechooser.api.ImageChooserManager):
// starts the system camera (into a file of its own) or gallery, and on submit copies the picture
// into the caller's folder on the external storage, writes two smaller versions beside it and
// hands their paths to the listener.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Here submit copies and scales the picture on the calling thread and calls the listener before it
 * returns, whereas the library does this work on a thread of its own and reports from there.
 */
public class ImageChooserManager {

    private static final String DEFAULT_FOLDER = "imagechooser";
    private static final int THUMBNAIL_SIZE = 1024;
    private static final int THUMBNAIL_SMALL_SIZE = 256;

    private Activity activity;
    private android.app.Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;
    private int type;
    private String folderName;
    private String filePathOriginal;
    private ImageChooserListener listener;

    public ImageChooserManager(Activity activity, int type, String folderName) {
        this.activity = activity;
        this.type = type;
        this.folderName = folderName;
    }

    public ImageChooserManager(Activity activity, int type) {
        this(activity, type, DEFAULT_FOLDER);
    }

    public ImageChooserManager(android.app.Fragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
        this.folderName = DEFAULT_FOLDER;
    }

    public ImageChooserManager(android.support.v4.app.Fragment fragment, int type) {
        this.supportFragment = fragment;
        this.type = type;
        this.folderName = DEFAULT_FOLDER;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the camera or the gallery. Returns the file the camera writes into (null for the
     * gallery), to be handed to reinitialize when the caller was recreated meanwhile.
     */
    public String choose() {
        Intent intent;
        if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
            filePathOriginal = new File(folder(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
            Uri output = Uri.fromFile(new File(filePathOriginal));
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            // The output goes as clip data too, with write access, as the platform would add it.
            intent.setClipData(ClipData.newRawUri("", output));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            filePathOriginal = null;
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, type);
        } else if (supportFragment != null) {
            supportFragment.startActivityForResult(intent, type);
        } else {
            activity.startActivityForResult(intent, type);
        }
        return filePathOriginal;
    }

    public void reinitialize(String path) {
        filePathOriginal = path;
        if (path != null) {
            folderName = new File(path).getParentFile().getName();
        }
    }

    /**
     * Takes the result of the intent started by choose, for the same request code.
     */
    public void submit(int requestCode, Intent data) {
        if (requestCode != type) {
            return;
        }
        try {
            File original;
            if (type == ChooserType.REQUEST_CAPTURE_PICTURE && filePathOriginal != null
                    && new File(filePathOriginal).length() > 0) {
                original = new File(filePathOriginal);
            } else if (data != null && data.getData() != null) {
                original = new File(folder(), System.currentTimeMillis() + ".jpg");
                copy(data.getData(), original);
            } else {
                listener.onError("No picture was taken or picked");
                return;
            }
            String name = original.getName().replaceFirst("\\.[^.]*$", "");
            String thumbnail = scaled(original, new File(original.getParentFile(), name + "_thumb.jpg"), THUMBNAIL_SIZE);
            String thumbnailSmall = scaled(original, new File(original.getParentFile(), name + "_thumb_small.jpg"), THUMBNAIL_SMALL_SIZE);
            if (thumbnail == null || thumbnailSmall == null) {
                listener.onError("Not a picture: " + original.getAbsolutePath());
                return;
            }
            listener.onImageChosen(new ChosenImage(original.getAbsolutePath(), thumbnail, thumbnailSmall));
        } catch (IOException e) {
            listener.onError(e.getMessage());
        }
    }

    private Context context() {
        if (fragment != null) {
            return fragment.getActivity();
        }
        if (supportFragment != null) {
            return supportFragment.getActivity();
        }
        return activity;
    }

    private File folder() {
        File folder = new File(Environment.getExternalStorageDirectory(), folderName);
        folder.mkdirs();
        return folder;
    }

    private void copy(Uri uri, File target) throws IOException {
        InputStream in = context().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Writes the picture as a JPEG whose longer side is at most maxSize; returns its path, or null
     * when the file is no picture.
     */
    private String scaled(File source, File target, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap result = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        OutputStream out = new FileOutputStream(target);
        try {
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return target.getAbsolutePath();
    }
}
