/*
 * Full-screen dialog that shows the current user's stored profile picture in a circular image with
 * a yellow border. It first sets a placeholder, then asks the image loader to replace it with the
 * picture whose URL is read from shared preferences.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import utils.SharePreferencesFunctions;

public class ViewFullScreenProfilePictureDialog extends Dialog {

    private CircleImageView circleImageView;
    private String imageUrl = "";

    public ViewFullScreenProfilePictureDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.view_profile_picture_full_screen_dialog);
        circleImageView = (CircleImageView) findViewById(R.id.circle_imageview_full_screen_dialog);
        circleImageView.setBorderWidth(2);
        circleImageView.setBorderColor(context.getResources().getColor(R.color.standard_yellow));

        circleImageView.setImageResource(R.mipmap.profile_placeholder);
        
        imageUrl = SharePreferencesFunctions.getProfilePictureUrlFromSharedPreferences(context);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // A null or empty stored value leaves the placeholder in place. A value without the server
        // base gets the users path prefix, so a bare file name becomes that prefix followed by the
        // name.
        if (imageUrl != null && imageUrl.length() > 0) {
            Log.d("PATH","profile url: "+imageUrl);
            if (imageUrl.contains("http://api.chatservice.example/")) {
                imageLoader.displayImage(imageUrl, circleImageView);
            } else {
                imageLoader.displayImage("http://api.chatservice.example/users/" + imageUrl, circleImageView);
            }
        }
    }
}
