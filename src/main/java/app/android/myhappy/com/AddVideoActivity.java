/*
 * Lets the user record a video with the camera app or pick one from the gallery, then uploads it.
 * Each result comes back to onActivityResult with its own request code. The content URI is turned
 * into a file path through MediaStore. Files within AppConfig.MEDIA_FILE_MAX_SIZE go to
 * UploadMediaFile, with an option that marks whether the video was recorded or picked. The
 * ImageChooserListener callbacks only log or do nothing.
 */
package app.android.myhappy.com;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.myhappy.R;

import java.io.File;

import utils.AppConfig;
import utils.UploadMediaFile;

import view.ButtonPlus;
import view.ViewFullScreenProfilePictureDialog;

public class AddVideoActivity extends Activity implements ImageChooserListener {

    private String TAG = this.getClass().getName().toString();
    private ButtonPlus takeVideoButton, pickVideoButton, viewVideoButton;
    private ImageView cancelImage;
    private ImageChooserManager imageChooserManager;
    /**
     * These two request codes let onActivityResult tell a recorded video from a picked one.
     */
    private final int TAG_CREATE_VIDEO = 888;
    private final int TAG_PICK_VIDEO = 889;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_video);
        setItems();
    }

    private void setItems() {
       takeVideoButton = (ButtonPlus) findViewById(R.id.btn_take_video);
       pickVideoButton= (ButtonPlus) findViewById(R.id.btn_video_roll);
       viewVideoButton= (ButtonPlus) findViewById(R.id.btn_view_video);
       cancelImage= (ImageView) findViewById(R.id.img_cancel);

        takeVideoButton.setOnClickListener(takeVideoButtonClick);
        pickVideoButton.setOnClickListener(pickPhotoButtonClick);
        viewVideoButton.setOnClickListener(viewPhotoButtonClick);
        cancelImage.setOnClickListener(cancelImageClick);


    }
    private View.OnClickListener takeVideoButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG,"start video");
            // No output URI is given, so the recorded video's content URI comes back as
            // data.getData().
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            startActivityForResult(intent,TAG_CREATE_VIDEO);

        }
    };
    private View.OnClickListener pickPhotoButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, TAG_PICK_VIDEO);
        }
    };

    private View.OnClickListener cancelImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            finish();
        }
    };

    private View.OnClickListener viewPhotoButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            new ViewFullScreenProfilePictureDialog(AddVideoActivity.this).show();
        }
    };
    @Override
    public void onImageChosen(ChosenImage chosenImage) {
        Log.d(TAG,"image chosen " + chosenImage.getFilePathOriginal());
    }

    @Override
    public void onError(String s) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            // Any other request code is ignored, as is any result other than RESULT_OK.
            switch (requestCode){
                case TAG_CREATE_VIDEO:

                    Log.d(TAG,"Data back:"+data.getData());
                    // The second argument only records where the video came from. Both branches
                    // upload the same way.
                    uploadVideoToUrl(data.getData(), AppConfig.VIDEO_FILE_CREATED);
                    break;
                case TAG_PICK_VIDEO:
                    Log.d(TAG,"Data back pick:"+data.getData());
                    uploadVideoToUrl(data.getData(), AppConfig.VIDEO_FILE_CHOSEN_FROM_GALLERY);
                    break;


            }

        }
    }

    /**
     * Reads the file path from the "_data" column of the first row. It returns null when the query
     * gives no cursor or no rows; managedQuery ties the cursor to this activity's lifecycle.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            return null;
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
    private void uploadVideoToUrl(Uri uri,int processOption){
        String path = getRealPathFromURI(uri);
        // A URI with no resolvable path stops the upload without telling the user.
        if (path == null) {
            return;
        }
        File file = new File(path);
        Log.d("FILE LENGTH",file.length()+"  ");
        // Example: a file exactly at the limit is uploaded, and one byte more shows the too-large
        // toast instead.
        if(file.length()<= AppConfig.MEDIA_FILE_MAX_SIZE) {
            UploadMediaFile uploadMediaFile = new UploadMediaFile(AddVideoActivity.this, path, processOption);
            uploadMediaFile.saveVideo();
        }else {
            Toast.makeText(AddVideoActivity.this, getString(R.string.too_large_file), Toast.LENGTH_SHORT).show();
        }
    }

}
