/*
 * Full-screen confirmation dialog for removing one member from a group. It shows the member's
 * picture with a yellow border and offers remove and cancel buttons. Remove starts a background
 * task that sends a group update for the stored group id and member id, then closes the dialog at
 * once without waiting for the result.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import utils.ApiFunctionUpdateGroup;

public class RemoveFromGroupChatFullScreenDialog extends Dialog {
    private String xmppId = "";
    private int groupId;

    public RemoveFromGroupChatFullScreenDialog(Context context,int groupId,String xmppId, String imageUrl) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.remove_from_group_full_screen_dialog);

        this.groupId = groupId;
        this.xmppId = xmppId;
        ImageView imageViewRemove = (ImageView) findViewById(R.id.imageview_contact_item_action_remove);
        ImageView imageViewCancel = (ImageView) findViewById(R.id.imageview_contact_item_action_cancel);

        CircleImageView circleImageView = (CircleImageView) findViewById(R.id.circle_imageview_profile_picture);
        ImageLoader imageLoader = ImageLoader.getInstance();
        circleImageView.setBorderWidth(6);
        circleImageView.setBorderColor(getContext().getResources().getColor(R.color.standard_yellow));
        // No picture loads for a null or empty URL. A URL containing the staging public prefix is
        // used as it is, and any other value is treated as a file name under the user picture base
        // URL.
        if (imageUrl!= null && imageUrl.length() > 0) {
            if (imageUrl.contains("http://staging.service.example/public/")) {
                imageLoader.displayImage(imageUrl, circleImageView);
            } else {
                imageLoader.displayImage("http://api.service.example/users/" + imageUrl, circleImageView);
            }
        }
        imageViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        imageViewRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UpdateGroupMembersAsyncTask().execute();
                dismiss();
            }
        });
    }


    private class UpdateGroupMembersAsyncTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<String> xmppIds = new ArrayList<>();
            xmppIds.add(xmppId);
            // Wraps the single member id in a list and passes false and an empty string as the
            // last two arguments; doInBackground runs this on a worker thread, off the main
            // thread.
            ApiFunctionUpdateGroup.updateGroupList(getContext(), xmppIds, groupId, false, "");
            return null;
        }

    }

}
