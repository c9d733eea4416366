/*
 * Lists contacts with a name, a status line and a profile picture, in one of two modes chosen at
 * construction. Without the chooser, tapping a row stores the contact in the static
 * selectedContact and opens ContactProfileActivity, naming this adapter in the "fromWhere" extra.
 * With the chooser, each row shows a toggle that adds the contact to or removes it from the shared
 * Variables.contactArrayList, flips the contact's selected flag and posts the new count on
 * EventBus. An optional cancel TextView is turned white and clickable after any toggle.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.android.myhappy.com.ContactProfileActivity;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import data.ChossedUserCounter;
import data.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import utils.Variables;

import view.CircleImageView;

public class SearchContactAdapter extends BaseAdapter {


    private Context context;
    private ArrayList<Contact> contactArrayList;
    private boolean withChooser;
    /**
     * Static so that the profile screen opened from a row can read the tapped contact; it holds
     * the most recently tapped one.
     */
    public static Contact selectedContact;
    private TextView cancelTextView;


    public SearchContactAdapter(Context context, ArrayList<Contact> contactArrayList, boolean withChooser){
        this.context = context;
        this.contactArrayList = contactArrayList;
        this.withChooser = withChooser;

    }

    @Override
    public int getCount() {
        return contactArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView reads contacts straight from contactArrayList.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // In chooser mode a contact already in the shared selection is marked selected. Matching
        // is by XMPP user name, so shared contacts without one never match, and the flag is
        // only ever set here, never cleared.
        if (withChooser) {
            for (int i = 0; i < Variables.contactArrayList.size(); i++) {
                if (Variables.contactArrayList.get(i).getXmppUserName() != null && Variables.contactArrayList.get(i).getXmppUserName().equals(contactArrayList.get(position).getXmppUserName())) {
                    contactArrayList.get(position).setIsSelected(true);
                    Log.d("TAG", "contact choosed " + contactArrayList.get(position).getContactName());
                }
            }
        }

        // A new row is inflated on every call and convertView is ignored, so each row is built
        // from scratch.
        final Contact contact = contactArrayList.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.simple_contact_list_item, parent, false);
        TextView textViewPlusContactName = ((TextView) view.findViewById(R.id.textview_contact_name_in_listview_item));
        textViewPlusContactName.setText(contact.getContactName());

        TextView textViewPlusFeeling = (TextView) view.findViewById(R.id.textview_contact_feeling_in_listview_item);
        // The status line is set only for contacts with an XMPP user name: their status if it is
        // non-empty, otherwise the feeling_happy string.
        if (contact.getXmppUserName() != null && contact.getXmppUserName().length() > 0) {
            if (contact.getStatus() != null && contact.getStatus().length() > 0) {
                Log.d("SearchContactAdapter", " is happy contact");
                textViewPlusFeeling.setText(contact.getStatus());
            } else {
                textViewPlusFeeling.setText(R.string.feeling_happy);
            }
        }
        CircleImageView profileImage = (CircleImageView) view.findViewById(R.id.circle_imageview_contact_with_swipe);
        setProfilePicture(position, profileImage);
        if (!withChooser) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ContactProfileActivity.class);
                    intent.putExtra("fromWhere", "SearchContactAdapter");
                    selectedContact = contact;
                    context.startActivity(intent);

                }
            });
        }else {

            final ImageView addToFavorite = (ImageView) view.findViewById(R.id.imageview_add_to_favourite_visible);
            addToFavorite.setVisibility(View.VISIBLE);
            // The toggle's selected state mirrors the contact's flag, and its background is dark
            // yellow when selected and grey otherwise.
            addToFavorite.setSelected(contact.isSelected());

            if (addToFavorite.isSelected()) {
                addToFavorite.setBackground(context.getResources().getDrawable(R.drawable.rounded_dark_yellow_button));
            }else{
                addToFavorite.setBackground(context.getResources().getDrawable(R.drawable.rounded_grey_imageview_without_border));
            }

            addToFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch reads the view's state before it flips: unselected adds the
                    // contact and marks it favorite, selected removes it. Both post the list size
                    // under NEW_CHAT_COUNTER, e.g. adding to a list of 2 posts 3.
                    if (!v.isSelected()) {
                        v.setBackground(context.getResources().getDrawable(R.drawable.rounded_dark_yellow_button));
                        contact.setIsFavorite(true);
                        Variables.contactArrayList.add(contact);
                        EventBus.getDefault().post(new ChossedUserCounter(ChossedUserCounter.NEW_CHAT_COUNTER, Variables.contactArrayList.size()));

                    } else {
                        v.setBackground(context.getResources().getDrawable(R.drawable.rounded_grey_imageview_without_border));
                        Variables.contactArrayList.remove(contact);
                        EventBus.getDefault().post(new ChossedUserCounter(ChossedUserCounter.NEW_CHAT_COUNTER, Variables.contactArrayList.size()));
                    }
                    // The view first takes the negated contact flag, then the flag itself is
                    // negated, so both end up holding the new state.
                    v.setSelected(!contact.isSelected());
                    contact.setIsSelected(contact.isSelected() ? false : true);
                    if (cancelTextView != null) {
                        cancelTextView.setTextColor(Color.WHITE);
                        cancelTextView.setClickable(true);
                    }
                }
            });

        }

        return view;
    }

    private void setProfilePicture(int position, CircleImageView imageViewPicture) {
        Contact contact = contactArrayList.get(position);
        ImageLoader imageLoader = ImageLoader.getInstance();
        String imageUrl = "";
        if (contact.getProfilePictureUrl() != null && contact.getProfilePictureUrl().length() > 0) {
            // Relative picture paths are prefixed with the users API base URL, and URLs already
            // containing that base are used as they are.
            if (contact.getProfilePictureUrl().contains("http://api.brightapp.example/users/")) {
                imageUrl = contact.getProfilePictureUrl();
            } else {
                imageUrl = "http://api.brightapp.example/users/" + contact.getProfilePictureUrl();
            }
            imageLoader.displayImage(imageUrl, imageViewPicture);
        } else {
            imageLoader.displayImage("drawable://" + R.mipmap.profile_placeholder, imageViewPicture);
        }
    }

    /**
     * Replaces the list by reference and redraws; in chooser mode getView marks contacts found in
     * the shared list as selected again.
     */
    public void setItems(ArrayList<Contact> contactArrayList){
        this.contactArrayList = contactArrayList;
        notifyDataSetChanged();
    }

    public TextView getCancelTextView() {
        return cancelTextView;
    }

    public void setCancelTextView(TextView cancelTextView) {
        // Kept so that a toggle can enable the cancel control; while it is null, toggles leave it
        // alone.
        this.cancelTextView = cancelTextView;
    }

}
