/*
 * Full-screen confirmation dialog that shows one contact's picture and, on confirm, passes that
 * contact to the blocking API call with the value "0". The constructor registers the dialog on the
 * default EventBus, and the dialog then waits for an ApiResponse event. A block-user response with
 * JSON status 200 posts the string event "blockUserActivity" and closes the dialog. Dismissing
 * also unregisters from the bus, so the cancel button, the success path and any other dismiss all
 * stop event delivery.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import data.ApiResponse;
import data.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctions;
import utils.AppConfig;

public class UnBlockUserDialog extends Dialog {

    private Contact contact;
    
    private ImageView imageViewCancel , imageViewConfirm;
    
    /**
     * One-element list holding the dialog's contact, because the API helper takes a list.
     */
    private ArrayList<Contact> contacts;
    
    private String TAG = getClass().getName().toString();
    
    public UnBlockUserDialog(Context context, Contact contact) {
        super(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.contact = contact;
        setContentView(R.layout.unblock_user_dialog);
        // This registration is undone only in dismiss(), so events keep arriving until the dialog
        // is dismissed.
        EventBus.getDefault().register(this);
        CircleImageView imageView = (CircleImageView) findViewById(R.id.circle_imageview_delete_contact_dialog);
        imageView.setBorderWidth(4);
        imageView.setBorderColor(context.getResources().getColor(R.color.standard_yellow));
        ImageLoader imageLoader = ImageLoader.getInstance();
        // A non-empty picture value gets a server prefix unless it already contains that prefix.
        // Which prefix is used depends on whether the XMPP username contains the group marker. An
        // empty value shows a bundled drawable instead.
        if(contact.getProfilePictureUrl().length() > 0){
            imageView.setVisibility(View.VISIBLE);
            if(!contact.getXmppUserName().contains("groupmyhappy")){
                if(contact.getProfilePictureUrl().contains("http://api.chatservice.example/users/")){
                    imageLoader.displayImage(contact.getProfilePictureUrl(), imageView);
                }else{
                    imageLoader.displayImage("http://api.chatservice.example/users/" + contact.getProfilePictureUrl(), imageView);
                }
            }else{
                if(contact.getProfilePictureUrl().contains("http://api.chatservice.example//muc/")){
                    imageLoader.displayImage(contact.getProfilePictureUrl(), imageView);
                }else{
                    imageLoader.displayImage("http://api.chatservice.example//muc/" + contact.getProfilePictureUrl(), imageView);
                }
            }
                
        }else{
            imageLoader.displayImage("drawable://2130903175", imageView);
        }
        contacts = new ArrayList<Contact>();
        contacts.add(contact);
        
        imageViewCancel = (ImageView) findViewById(R.id.imageview_delete_contact_dialog_cancel);
        imageViewConfirm = (ImageView) findViewById(R.id.imageview_delete_contact_dialog_confirm);
        
        imageViewCancel.setOnClickListener(imageViewCancelClick);
        imageViewConfirm.setOnClickListener(imageViewConfirmClick);
        
    }

    
    private View.OnClickListener imageViewCancelClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Log.d("TAG", "imageViewCancelClick");
                UnBlockUserDialog.this.dismiss();
        }
    };
    
    private View.OnClickListener imageViewConfirmClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // This only sends the request. The dialog stays open until onEvent receives a
            // successful response.
            ApiFunctions.blockingContactsToApi(getContext(), contacts,"0" );
        }
    };
    
    /**
     * EventBus calls this for every posted ApiResponse. Null events and responses of other types
     * are ignored.
     */
    @SuppressWarnings("unused")
    public void onEvent(ApiResponse apiResponse) {
        if (apiResponse != null) {
            if (AppConfig.BLOCK_USER_RESPONSE == apiResponse.getResponseType()) {
                 blockUserResponse(apiResponse.getResponse());
            }
        }
    }
    
    public void blockUserResponse(String jsonResponse) {
        try {
            // optInt returns 0 when "status" is missing, so only an explicit 200 closes the
            // dialog. Malformed JSON is printed as a stack trace and leaves the dialog open.
            if (new JSONObject(jsonResponse).optInt("status") == 200) {
                Log.d(TAG , "contactMapContactsFragment" + jsonResponse);
                EventBus.getDefault().post("blockUserActivity");
                UnBlockUserDialog.this.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        // The isRegistered check lets dismiss be called more than once without unregistering
        // twice.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
