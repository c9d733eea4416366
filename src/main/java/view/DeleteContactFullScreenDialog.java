/*
 * Shows a full-screen confirmation for deleting one contact, with the contact's picture in a
 * bordered circle. The constructor closes an optional caller dialog, loads the avatar through the
 * shared ImageLoader, wires cancel and confirm, and shows itself, so callers only need to
 * construct it. Confirm deletes through FetchContacts.deleteContactByKey. Only when that returns
 * true does it post a DeleteContact event, start CentralActivity and dismiss. If deletion returns
 * false, the dialog stays open and nothing is posted.
 */
package view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.android.myhappy.com.CentralActivity;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import data.Contact;
import data.DeleteContact;

import de.greenrobot.event.EventBus;

import utils.FetchContacts;

public class DeleteContactFullScreenDialog extends Dialog {

    private Contact                               contact;
    private int                                   fromWhere;
    private Activity                              activity;

    private ImageView                             imageViewCancel;
    private ImageView                             imageViewConfirm;

    public DeleteContactFullScreenDialog(Activity activity, Contact contact, final Dialog dialog, int fromWhere) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.contact = contact;
        this.fromWhere = fromWhere;
        this.activity = activity;

        setContentView(R.layout.delete_contact_dialog);

        // Dismissing the passed dialog lets this one replace it rather than stack on top of it;
        // null skips this step.
        if(dialog != null) {
            dialog.dismiss();
        }

        CircleImageView circleImageView = (CircleImageView) findViewById(R.id.circle_imageview_delete_contact_dialog);

        circleImageView.setBorderWidth(4);
        circleImageView.setBorderColor(activity.getResources().getColor(R.color.standard_yellow));

        ImageLoader imageLoader = ImageLoader.getInstance();

        // getProfilePictureUrl must not be null here; an empty value falls through to the fixed
        // fallback image.
        if(contact.getProfilePictureUrl().length() > 0) {

            circleImageView.setVisibility(View.VISIBLE);

            // Usernames that contain the group marker string take the group base path, and all
            // other contacts take the user base path.
            if(!contact.getXmppUserName().contains("groupmyhappy")) {
                // The stored value may be a full address or a bare name. The base is prefixed only
                // when it is missing, so "abc.jpg" becomes base plus "abc.jpg", while a value that
                // already holds the base is used as is.
                if(contact.getProfilePictureUrl().contains("http://api.chat-app.example/users/"))
                    imageLoader.displayImage(contact.getProfilePictureUrl(), circleImageView);
                else
                    imageLoader.displayImage("http://api.chat-app.example/users/" + contact.getProfilePictureUrl(), circleImageView);
            }
            else {
                if(contact.getProfilePictureUrl().contains("http://api.chat-app.example//muc/"))
                    imageLoader.displayImage(contact.getProfilePictureUrl(), circleImageView);
                else
                    imageLoader.displayImage("http://api.chat-app.example//muc/" + contact.getProfilePictureUrl(), circleImageView);
            }
        }
        else {
            // The fallback is loaded through ImageLoader's drawable scheme using a fixed numeric
            // resource id.
            imageLoader.displayImage("drawable://2130903175", circleImageView);
        }

        imageViewCancel = (ImageView) findViewById(R.id.imageview_delete_contact_dialog_cancel);
        imageViewConfirm = (ImageView) findViewById(R.id.imageview_delete_contact_dialog_confirm);

        imageViewCancel.setOnClickListener(imageViewCancelClick);
        imageViewConfirm.setOnClickListener(imageViewConfirmClick);
        show();
    }

    private View.OnClickListener imageViewCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("TAG", "imageViewCancelClick");
            DeleteContactFullScreenDialog.this.dismiss();
        }
    };

    private View.OnClickListener imageViewConfirmClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Any return of false leaves the dialog open with no message.
            boolean deleted = FetchContacts.deleteContactByKey(activity, contact);

            if (deleted) {
                // The event carries a new empty Contact, so subscribers learn only that a contact
                // was deleted, not which one.
                EventBus.getDefault().post(new DeleteContact(new Contact(), DeleteContact.DELETE_TYPE_CONTACT));
                // The intent has no extras or flags, and the activity starts before this dialog
                // dismisses.
                Intent i = new Intent(activity, CentralActivity.class);
                activity.startActivity(i);
                DeleteContactFullScreenDialog.this.dismiss();
            }
        }
    };
}
