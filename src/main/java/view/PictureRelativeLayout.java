/*
 * Shows a contact's avatar either as a remote profile picture or, when no picture URL is set, as a
 * monogram in a placeholder layout. setItems looks up the three child views from the inflated
 * layout, makes one of the two areas visible, and loads the picture with the shared ImageLoader
 * singleton. Callers can hide both areas with clearView and restyle the monogram text through the
 * two setters.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import data.Contact;

import utils.Utils;

public class PictureRelativeLayout extends RelativeLayout {
    private String TAG = getClass().getName().toString();

    public PictureRelativeLayout(Context context) {
        super(context);
        initViews(context);
    }

    public PictureRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

    }

    public PictureRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context){
        LayoutInflater.from(context).inflate(R.layout.no_name_circle_layout,this);

    }

    public void setItems(Contact contact){
        RelativeLayout relativeLayoutNoPicture = (RelativeLayout) findViewById(R.id.relative_layout_no_profile_picture);
        TextViewPlus textViewPlusMonogram = (TextViewPlus) findViewById(R.id.textview_monogram);
        CircleImageView circleImageViewProfilePicture = (CircleImageView) findViewById(R.id.circleimageview_profile_picture);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // A null URL and an empty URL both fall through to the monogram branch.
        if(contact.getProfilePictureUrl()!= null && contact.getProfilePictureUrl().length() > 0){
            String pictureUrl;
            // User names containing the group marker take the group picture base URL, and all
            // others take the user base URL. A value that already contains its base is used as it
            // is; otherwise the base is prepended, so "abc.jpg" becomes the user base followed by
            // "abc.jpg".
            if(contact.getXmppUserName().contains("groupmyhappy")){
                if(contact.getProfilePictureUrl().contains("http://api.service.example//muc/"))
                    pictureUrl = contact.getProfilePictureUrl();
                else
                    pictureUrl = "http://api.service.example//muc/"+contact.getProfilePictureUrl();
            }else{
                if(contact.getProfilePictureUrl().contains("http://api.service.example/users/"))
                    pictureUrl = contact.getProfilePictureUrl();
                else
                    pictureUrl = "http://api.service.example/users/"+contact.getProfilePictureUrl();
            }


            circleImageViewProfilePicture.setVisibility(VISIBLE);
            relativeLayoutNoPicture.setVisibility(GONE);
            // The disk cache is wiped on every call, in both branches, so no file saved on disk
            // earlier is reused for this URL.
            imageLoader.clearDiskCache();
            imageLoader.displayImage(pictureUrl,circleImageViewProfilePicture);
        }else{
            // The no-picture layout is made visible only here. The picture branch hides it.
            circleImageViewProfilePicture.setVisibility(GONE);
            imageLoader.clearDiskCache();
            relativeLayoutNoPicture.setVisibility(VISIBLE);
            String monogram = Utils.getMonogramFromContact(contact);
            Log.d(TAG, "Monogram: " + monogram);
            textViewPlusMonogram.setText("" + monogram);
        }
    }

    /**
     * Hides both the picture and the placeholder; a later setItems call makes one of them visible
     * again.
     */
    public void clearView(){
        RelativeLayout relativeLayoutNoPicture = (RelativeLayout) findViewById(R.id.relative_layout_no_profile_picture);
        CircleImageView circleImageViewProfilePicture = (CircleImageView) findViewById(R.id.circleimageview_profile_picture);
        relativeLayoutNoPicture.setVisibility(GONE);
        circleImageViewProfilePicture.setVisibility(GONE);
    }

    public void setMonogramTextSize(int size){
        TextViewPlus textViewPlusMonogram = (TextViewPlus) findViewById(R.id.textview_monogram);
        textViewPlusMonogram.setTextSize(size);
    }

    public void setMonogramTextColor(int color){
        TextViewPlus textViewPlusMonogram = (TextViewPlus) findViewById(R.id.textview_monogram);
        // Takes a color resource id, not a color value, and resolves it through the view's
        // resources.
        textViewPlusMonogram.setTextColor(getResources().getColor(color));
    }


}
