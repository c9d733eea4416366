/*
 * Supplies grid cells for a list of contacts, each cell showing either a circular profile picture
 * or a monogram, plus the first word of the contact's name in upper case. getView inflates a cell,
 * or reuses one with its ViewHolderItem cached in the view tag, and then fills it through
 * setProfileImage and setContactName. Tapping a cell opens ContactProfileActivity with that
 * contact sent as a one-element JSON array. A long press opens a full-screen dialog with close,
 * delete and send actions. Delete only posts a DeleteContact event on the default EventBus and
 * leaves the backing list unchanged.
 */
package adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.android.myhappy.com.ContactProfileActivity;
import app.android.myhappy.com.myhappy.MyHappyCategoriesActivity;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import data.Contact;
import data.DeleteContact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import utils.JsonParser;
import utils.Utils;

import view.CircleImageView;
import view.TextViewPlus;

public class ContactItemGridAdapter extends BaseAdapter {

    /**
     * Log tag set to the runtime class name.
     */
    private String TAG = getClass().getName();

    /**
     * Backing list for getCount, getItem and every row-building method, all of which index it by
     * grid position.
     */
    private ArrayList<Contact> contactArrayList;
    private Context context;

    /**
     * Both arguments are kept by reference, so later changes to the caller's list show up here.
     */
    public ContactItemGridAdapter(Context context, ArrayList<Contact> contactArrayList) {
        this.context = context;
        this.contactArrayList = contactArrayList;
    }

    @Override
    public int getCount() {
        Log.d(TAG, "getCount " + contactArrayList.size());
        return contactArrayList.size();
    }

    /**
     * Swaps the list reference without calling notifyDataSetChanged, so the grid is not told about
     * the change here.
     */
    public void setItems(ArrayList<Contact> contactArrayList) {
        this.contactArrayList = contactArrayList;
    }

    @Override
    public Object getItem(int position) {
        return contactArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items move in the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolderItem = null;

        // Only a new cell pays for the findViewById lookups. The holder is stored in the tag so
        // that a recycled cell can reuse the lookups it already did.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the grid adds the returned view itself; the parent is
            // passed only so the layout params resolve.
            convertView = inflater.inflate(R.layout.user_profile_picture_item, parent, false);

            viewHolderItem = new ViewHolderItem(convertView);
            convertView.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) convertView.getTag();
        }

        // Both setters run on every bind, so a recycled cell is fully overwritten with this
        // position's data.
        setProfileImage(viewHolderItem, position);
        setContactName(viewHolderItem, position);

        return convertView;
    }


    private void setContactName(ViewHolderItem viewHolderItem, int position) {
        if (contactArrayList.get(position).getContactName().length() > 0) {
            // Show only the first word of the name
            String name = contactArrayList.get(position).getContactName().trim();
            // Example: "  anna maria " is trimmed to "anna maria", the space is found at index 4,
            // and the cell shows "ANNA". For "anna" there is no space, so the else branch shows
            // the original untrimmed name in upper case.
            int pos = name.indexOf(" ");
            if (pos != -1) {
                name = name.substring(0, pos);
                viewHolderItem.nameTextView.setText(name.toUpperCase());

            } else {
                viewHolderItem.nameTextView.setText(contactArrayList.get(position).getContactName().toUpperCase());
            }
        } else {
            // Empty names show the R.string.unknow resource instead.
            viewHolderItem.nameTextView.setText(context.getString(R.string.unknow));
        }
    }

    private void setProfileImage(final ViewHolderItem viewHolderItem, final int position) {
        // The library singleton must already be initialised with a configuration before
        // displayImage can be used.
        ImageLoader imageLoader = ImageLoader.getInstance();

        // A non-empty picture URL shows the image view, an empty one shows the monogram layout
        // instead. Each branch hides the other view, so a recycled row shows only one of them.
        if (contactArrayList.get(position).getProfilePictureUrl().length() > 0) {
            viewHolderItem.circleImageView.setVisibility(View.VISIBLE);
            viewHolderItem.relativeLayoutNoProfileImage.setVisibility(View.GONE);

            // A URL that already contains the server's users prefix is used as is. Anything else
            // is treated as a relative name and gets that prefix, so "abc.jpg" becomes the prefix
            // followed by "abc.jpg".
            if (contactArrayList.get(position).getProfilePictureUrl().contains("http://api.app-host.example/users/")) {
                imageLoader.displayImage(contactArrayList.get(position).getProfilePictureUrl(), viewHolderItem.circleImageView);
            } else {
                imageLoader.displayImage("http://api.app-host.example/users/" + contactArrayList.get(position).getProfilePictureUrl(), viewHolderItem.circleImageView);
            }
        } else {
            viewHolderItem.relativeLayoutNoProfileImage.setVisibility(View.VISIBLE);
            viewHolderItem.circleImageView.setVisibility(View.GONE);

            // Text for the placeholder layout, built by Utils from the contact.
            String monogram = Utils.getMonogramFromContact(contactArrayList.get(position));
            viewHolderItem.monogramTextView.setText(monogram);
        }

        Log.d(TAG, "profile image " + contactArrayList.get(position).toString());

        // Listeners are set again on every bind, replacing those from the cell's earlier position,
        // so the captured position always matches the row being shown.
        viewHolderItem.circleImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The cast requires the adapter to be built with an Activity context, because a
                // Dialog cannot be shown from any other context. Returning true consumes the long
                // press, so no click follows it.
                showFullScreenDialog((Activity) context, contactArrayList.get(position).getProfilePictureBitmap(), contactArrayList.get(position));
                return true;
            }
        });

        viewHolderItem.circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startContactProfile(position);
            }
        });

        // The monogram layout gets the same long press and tap as the picture, so a cell behaves
        // the same whichever of the two views is visible.
        viewHolderItem.relativeLayoutNoProfileImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showFullScreenDialog((Activity) context, contactArrayList.get(position).getProfilePictureBitmap(), contactArrayList.get(position));
                return true;
            }
        });

        viewHolderItem.relativeLayoutNoProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startContactProfile(position);
            }
        });
    }

    /**
     * The single contact is wrapped in a list because the JSON helper serialises arrays. It is
     * sent under contactJSONArray with a fixed fromWhere value.
     */
    private void startContactProfile(int position) {
        Intent contactProfileIntent = new Intent(context, ContactProfileActivity.class);

        ArrayList<Contact> contacts = new ArrayList<Contact>();
        contacts.add(contactArrayList.get(position));

        String listJson = JsonParser.simpleContactArrayToJson(contacts);

        contactProfileIntent.putExtra("contactJSONArray", listJson);
        contactProfileIntent.putExtra("fromWhere", "LinearLayoutForGroupChatMembers");
        // Calling startActivity on a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which is
        // not set here, so this path also depends on an Activity context.
        context.startActivity(contactProfileIntent);
    }

    /**
     * Each call builds a new Dialog. Nothing keeps it after it is shown; its own buttons dismiss
     * it.
     */
    private void showFullScreenDialog(Activity activity, Bitmap bitmapProfilePic, final Contact contact) {
        final Dialog dialog = new Dialog(activity, R.style.FullScreenDialog_WithHalfTransparentBackground);
        dialog.setContentView(R.layout.activity_contact_item_action);

        // The window is stretched to full screen after setContentView, and its background is set
        // to the popup_black_transparent colour.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.popup_black_transparent)));

        CircleImageView circleImageView = (CircleImageView) dialog.findViewById(R.id.circle_imageview_profile_picture_contact_item_action);

        // Grid cells get a white border in ViewHolderItem, while the enlarged dialog picture gets
        // the standard_yellow colour.
        circleImageView.setBorderWidth(6);
        circleImageView.setBorderColor(activity.getResources().getColor(R.color.standard_yellow));

        ImageLoader imageLoader = ImageLoader.getInstance();

        if (contact.getProfilePictureUrl().length() > 0) {

            if (contact.getProfilePictureUrl().contains("http://api.app-host.example/users/")) {
                imageLoader.displayImage(contact.getProfilePictureUrl(), circleImageView);
            } else {
                imageLoader.displayImage("http://api.app-host.example/users/" + contact.getProfilePictureUrl(), circleImageView);
            }
        } else {
            imageLoader.displayImage("drawable://2130903175", circleImageView);
        }

        final ImageView imageViewDelete = (ImageView) dialog.findViewById(R.id.imageview_contact_item_action_delete);
        final ImageView imageViewSendHappy = (ImageView) dialog.findViewById(R.id.imageview_contact_item_action_send_happy);
        final ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.imageview_contact_item_action_close);

        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Delete leaves contactArrayList untouched. It posts a DeleteContact of type
        // DELETE_TYPE_FAVOURITE so that EventBus subscribers can act on it, and then closes the
        // dialog.
        imageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.Log("DELETE_EVENT", "send delete event");
                EventBus.getDefault().post(new DeleteContact(contact, DeleteContact.DELETE_TYPE_FAVOURITE));
                dialog.dismiss();
            }
        });

        imageViewSendHappy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Navigation happens only when the contact has a non-null, non-empty XMPP user
                // name. Otherwise the dialog just closes.
                if (contact.getXmppUserName() != null && contact.getXmppUserName().length() > 0) {
                    Intent i = new Intent(context, MyHappyCategoriesActivity.class);
                    ArrayList<Contact> xmppList = new ArrayList<Contact>();
                    xmppList.add(contact);
                    String listJson = JsonParser.simpleContactArrayToJson(xmppList);
                    // Same one-element JSON array under the same key as startContactProfile.
                    i.putExtra("contactJSONArray", listJson);

                    context.startActivity(i);
                }

                dialog.dismiss();
            }
        });
        // Shown only after every button listener is wired.
        dialog.show();
    }

    /**
     * An inner, non-static class so that its constructor can read the adapter's context for the
     * border colour. It caches the cell's four views.
     */
    public class ViewHolderItem {

        CircleImageView circleImageView;
        TextViewPlus nameTextView;
        TextViewPlus monogramTextView;
        RelativeLayout relativeLayoutNoProfileImage;

        public ViewHolderItem(View convertView) {
            circleImageView = (CircleImageView) convertView.findViewById(R.id.circle_imageview_profile_picture);
            nameTextView = (TextViewPlus) convertView.findViewById(R.id.textview_profile_picture_item_name);
            monogramTextView = (TextViewPlus) convertView.findViewById(R.id.textview_monogram);
            relativeLayoutNoProfileImage = (RelativeLayout) convertView.findViewById(R.id.relative_layout_no_profile_picture);

            // Border width and colour do not depend on the contact, so they are set once when the
            // cell is created and kept through recycling.
            circleImageView.setBorderWidth(6);
            circleImageView.setBorderColor(context.getResources().getColor(R.color.white));
        }
    }
}
