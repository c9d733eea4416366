/*
 * Feeds a RecyclerView grid of favourite contacts, showing each contact's first name in upper case
 * and either a profile picture or a monogram. Pictures load with Picasso, and a stored value that
 * lacks the users base URL is treated as a file name and prefixed with it. A tap on the picture or
 * monogram opens ContactProfileActivity with the contact as a one-element JSON array. A long press
 * opens a full-screen dialog with a bordered picture and delete, send and close buttons. Delete
 * posts a DeleteContact event on EventBus. Send opens MyHappyCategoriesActivity only for contacts
 * with an XMPP user name. The long-press path casts mContext to Activity, so the adapter needs an
 * Activity context.
 */
package adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.android.myhappy.com.ContactProfileActivity;
import app.android.myhappy.com.myhappy.MyHappyCategoriesActivity;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import data.Contact;
import data.DeleteContact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import utils.JsonParser;
import utils.Utils;

import view.CircleImageView;
import view.TextViewPlus;

public class FavouritesGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static final String TAG = FavouritesGridAdapter.class.getSimpleName();
    // Members
    private Context mContext;
    /**
     * The caller's list is kept by reference, not copied, so the caller's later changes show after
     * a notify call.
     */
    private ArrayList<Contact> mDataContactList;
    private LayoutInflater mInflater;
    private IContactItemInteraction mListener;

    // Interface
    public interface IContactItemInteraction
    {
        /**
         * Called when a contact item is selected
         *
         * @param itemView
         * @param currentIndex
         */
        public void onContactItemSelected(View itemView, int currentIndex);
    }



    // Constructor
    public FavouritesGridAdapter(Context context, ArrayList<Contact> dataList, FavouritesGridAdapter.IContactItemInteraction listener)
    {
        this.mContext = context;
        this.mDataContactList = dataList;
        // Built once from the context and reused for every cell inflated in onCreateViewHolder.
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mListener = listener;
    }

    // Get sizes of contacts
    @Override
    public int getItemCount() {
        int sizeContacts = 0;
        // A null list gives an empty grid, which also means onBindViewHolder is never reached with
        // a null list.
        if(mDataContactList != null) {
            sizeContacts = mDataContactList.size();
            Utils.Log(TAG, "Size Get Item Count : "+sizeContacts);
        }
        return sizeContacts;
    }

    // Get item view types
    @Override
    public int getItemViewType(int position)
    {
        // The default type is the same for every position, so all cells share one holder type and
        // one layout.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView;
        RecyclerView.ViewHolder viewHolder;
        // attachToRoot is false because RecyclerView attaches the cell itself.
        itemView = this.mInflater.inflate(R.layout.user_profile_picture_item, parent, false);
        viewHolder = new ViewHolderItem(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        Utils.Log(TAG, "Size : "+mDataContactList.size());
        setContactName((ViewHolderItem)holder,position);
        setProfileImage((ViewHolderItem)holder,position);
    }

    /**
     * Trims the name and keeps the text before its first space, upper-cased: "  anna maria "
     * becomes "anna maria", the space at index 4 cuts it to "anna", shown as "ANNA". A trimmed
     * name with no space takes the else branch, which upper-cases the untrimmed name. An empty
     * name shows the R.string.unknow text.
     */
    private void setContactName(ViewHolderItem viewHolderItem, int position) {

        if (mDataContactList.get(position).getContactName().length() > 0) {
            String finalName = mDataContactList.get(position).getContactName().trim();
            int length = finalName.indexOf(" ");
            if (length != -1) {
                finalName = finalName.substring(0, length);
                viewHolderItem.nameTextView.setText(finalName.toUpperCase());
            }
            else
                viewHolderItem.nameTextView.setText(mDataContactList.get(position).getContactName().toUpperCase());
        }
        else
            viewHolderItem.nameTextView.setText(mContext.getString(R.string.unknow));
    }

    private void setProfileImage(ViewHolderItem viewHolderItem, final int position) {
        if (mDataContactList.get(position).getProfilePictureUrl().length()>0)
        {
            // The picture is shown and the monogram is hidden, so a recycled cell shows only one.
            viewHolderItem.circleImageView.setVisibility(View.VISIBLE);
            viewHolderItem.relativeLayoutNoProfileImage.setVisibility(View.INVISIBLE);
            {
                // A value that already contains the base URL is loaded as is; otherwise it is
                // appended to the base URL. download_ph shows while loading and bg_entry if the
                // load fails.
                if(mDataContactList.get(position).getProfilePictureUrl().contains("http://files.example/users/"))
                {
                    Picasso.with(mContext).load(mDataContactList.get(position).getProfilePictureUrl()).placeholder(R.drawable.download_ph)
                            .error(R.mipmap.bg_entry).into(viewHolderItem.circleImageView);
                }
                else
                {
                    Picasso.with(mContext).load("http://files.example/users/"+mDataContactList.get(position).getProfilePictureUrl()).placeholder(R.drawable.download_ph)
                            .error(R.mipmap.bg_entry).into(viewHolderItem.circleImageView);
                }
            }
        }
        else
        {
            // With no picture URL the monogram layout is shown, the picture is hidden, and the
            // monogram comes from Utils.getMonogramFromContact.
            viewHolderItem.relativeLayoutNoProfileImage.setVisibility(View.VISIBLE);
            viewHolderItem.circleImageView.setVisibility(View.INVISIBLE);
            String shortName = Utils.getMonogramFromContact(mDataContactList.get(position));
            viewHolderItem.monogramTextView.setText(shortName);
        }

        Log.d(TAG,"profile image "+mDataContactList.get(position).toString());

        // The listeners capture the position being bound and are replaced on every bind, so a
        // recycled cell acts on the contact it currently shows.
        viewHolderItem.circleImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the normal click does not follow
                // after the dialog opens.
                FavouritesGridAdapter.this.showFullScreenDialog((Activity)mContext, mDataContactList.get(position).getProfilePictureBitmap(), mDataContactList.get(position));
                return true;
            }
        });

        viewHolderItem.circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startContactProfile(position);
            }
        });

        // Both the picture and the monogram layout get the same long-press and click handlers,
        // because only one of them is visible in a cell.
        viewHolderItem.relativeLayoutNoProfileImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                FavouritesGridAdapter.this.showFullScreenDialog((Activity)mContext, mDataContactList.get(position).getProfilePictureBitmap(), mDataContactList.get(position));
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

    private void startContactProfile(int position){
        // ContactProfileActivity receives the contact as a JSON array of one element under
        // "contactJSONArray", the same key the send path uses.
        Intent intent = new Intent(mContext, ContactProfileActivity.class);
        ArrayList<Contact> simpleContactArray = new ArrayList<>();
        simpleContactArray.add(mDataContactList.get(position));
        String contactArray = JsonParser.simpleContactArrayToJson(simpleContactArray);
        intent.putExtra("contactJSONArray", contactArray);
        // Where does intent come from
        intent.putExtra("fromWhere", "LinearLayoutForGroupChatMembers");
        mContext.startActivity(intent);
    }

    /**
     * In fullscreen
     * Opens a new dialog where you can show the full screen profile image
     */
    private void showFullScreenDialog(final Activity activity, Bitmap bitmapProfilePic, final Contact contact) {
        // The dialog fills the window (MATCH_PARENT both ways) over a half-transparent
        // popup_black_transparent background and shows only after the listeners below are set.
        final Dialog dialog = new Dialog(activity, R.style.FullScreenDialog_WithHalfTransparentBackground);

        dialog.setContentView(R.layout.activity_contact_item_action);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.popup_black_transparent)));
        CircleImageView profilePictureCircleView = (CircleImageView)dialog.findViewById(R.id.circle_imageview_profile_picture_contact_item_action);
        // The enlarged picture gets a yellow border of width 6, where grid cells use a white one.
        profilePictureCircleView.setBorderWidth(6);
        profilePictureCircleView.setBorderColor(activity.getResources().getColor(R.color.standard_yellow));
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Applies the same base-URL rule as the grid but loads through Universal Image Loader. An
        // empty URL loads a fixed drawable URI instead.
        if(contact.getProfilePictureUrl().length()>0) {
            if (contact.getProfilePictureUrl().contains("http://files.example/users/"))
                imageLoader.displayImage(contact.getProfilePictureUrl(), profilePictureCircleView);
            else
                imageLoader.displayImage("http://files.example/users/" + contact.getProfilePictureUrl(), profilePictureCircleView);
        }
        else
            imageLoader.displayImage("drawable://2130903175", profilePictureCircleView);

        ImageView deleteContact = (ImageView)dialog.findViewById(R.id.imageview_contact_item_action_delete);
        ImageView sendHappyContact = (ImageView)dialog.findViewById(R.id.imageview_contact_item_action_send_happy);
        ImageView closeButton = (ImageView)dialog.findViewById(R.id.imageview_contact_item_action_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        deleteContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.Log("DELETE_EVENT", "send delete event");
                // This adapter leaves its own list unchanged; the event only carries the contact
                // and the favourite delete type to its subscribers.
                EventBus.getDefault().post(new DeleteContact(contact, DeleteContact.DELETE_TYPE_FAVOURITE));
                dialog.dismiss();
            }
        });

        sendHappyContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contacts with a null or empty XMPP user name do not start the send screen, but
                // the dialog is dismissed in both cases.
                if (contact.getXmppUserName() != null && contact.getXmppUserName().length() > 0) {
                    Intent intent = new Intent(mContext, MyHappyCategoriesActivity.class);
                    ArrayList<Contact> simpleContactArray = new ArrayList<>();
                    simpleContactArray.add(contact);
                    String contactArray = JsonParser.simpleContactArrayToJson(simpleContactArray);
                    intent.putExtra("contactJSONArray", contactArray);
                    mContext.startActivity(intent);
                }
                dialog.dismiss();
            }
        });


        dialog.show();
    }


    /**
     * Holds the four views a cell binds. Its own click handler is empty, so taps outside the
     * picture or monogram do nothing.
     */
    public class ViewHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        CircleImageView circleImageView;
        TextViewPlus nameTextView;
        TextViewPlus monogramTextView;
        RelativeLayout relativeLayoutNoProfileImage;


        public ViewHolderItem(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);
            circleImageView = (CircleImageView)itemView.findViewById(R.id.circle_imageview_profile_picture);
            nameTextView = (TextViewPlus)itemView.findViewById(R.id.textview_profile_picture_item_name);
            monogramTextView = (TextViewPlus)itemView.findViewById(R.id.textview_monogram);
            relativeLayoutNoProfileImage = (RelativeLayout)itemView.findViewById(R.id.relative_layout_no_profile_picture);


            // The white border of width 6 is set once per holder, not on each bind.
            circleImageView.setBorderColor(mContext.getResources().getColor(R.color.white));
            circleImageView.setBorderWidth(6);
        }

        @Override
        public void onClick(View v)
        {
        }
    }
}
