/*
 * Builds the grid cells for the members of a group chat, inflating a new cell from the contact
 * list on every getView call with no view reuse. A contact flagged with specific type 1 at any
 * position except 0 becomes an add-member tile. That tile opens AddNewMemberToGroupChatActivity
 * with the list as JSON and the group id. Every other contact becomes a member tile showing a
 * picture or a monogram, a creator label at position 0, and the first word of its name in upper
 * case. setGroupId and setIsMine should be called before the grid draws, because the click
 * handlers read groupId and the removal handler is attached only when isMine is true.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.android.myhappy.com.AddNewMemberToGroupChatActivity;
import app.android.myhappy.com.ContactProfileActivity;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import data.Contact;

import java.util.ArrayList;

import utils.JsonParser;
import utils.SharePreferencesFunctions;
import utils.Utils;

import view.CircleImageView;
import view.RemoveFromGroupChatFullScreenDialog;
import view.TextViewPlus;

public class GroupChatContactGridAdapter extends BaseAdapter
{

    private LayoutInflater inflater;
    private ArrayList<Contact> contactArrayList;
    /**
     * These view fields hold only the views of the cell most recently built by getView. Each call
     * overwrites them, so they are not tied to any one position.
     */
    private CircleImageView circleImageView;
    private TextViewPlus nameTextView;
    private FrameLayout gridViewItem;
    private RelativeLayout relativeLayoutNoImage;
    private TextViewPlus textViewPlusMonogram;
    private Context context;
    private String TAG = getClass().getName();
    /**
     * Group id passed to the add-member screen and to the removal dialog; it stays 0 until
     * setGroupId is called.
     */
    private int groupId = 0;
    /**
     * When true, every member except the signed-in user gets a long-press handler that opens the
     * removal dialog.
     */
    private boolean isMine = false;
    private String creatorId = "";

    public void setGroupId(int id)
    {
        this.groupId = id;
    }

    public void setIsMine(boolean isMine)
    {
        this.isMine = isMine;
    }

    public void setCreatorId(String creatorId)
    {
        this.creatorId = creatorId;
    }

    public GroupChatContactGridAdapter(Context context, ArrayList<Contact> contactArrayList)
    {
        this.context = context;
        // The list is stored as given, so changes made to it elsewhere appear on the next redraw.
        this.contactArrayList = contactArrayList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        Log.d(TAG, "getCount " + contactArrayList.size());
        return contactArrayList.size();
    }

    public void setItems(ArrayList<Contact> contactArrayList)
    {
        // Replaces the backing list and asks the grid to redraw. An empty list is accepted and
        // only skips the debug log of the first entry.
        this.contactArrayList = contactArrayList;
        if (!contactArrayList.isEmpty())
        {
            Utils.Log("CCCCCCCCC -> ", contactArrayList.get(0).toString());
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position)
    {
        return contactArrayList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift whenever entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        // Entries of specific type 1 (other than the first) are the "add member" tile
        if (position != 0 && contactArrayList.get(position).getIsSpecificType() == 1)
        {
            view = inflater.inflate(R.layout.chat_grid_view_add_new_member_item, parent, false);

            ImageView imageViewAddMember = (ImageView) view.findViewById(R.id.image_view_add_new_member);
            imageViewAddMember.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(context, AddNewMemberToGroupChatActivity.class);
                    // The add-member screen receives the current contact list as one JSON array
                    // together with the group id.
                    String listJson = JsonParser.simpleContactArrayToJson(contactArrayList);
                    i.putExtra("contactJSONArray", listJson);
                    i.putExtra("groupId", groupId);
                    context.startActivity(i);
                }
            });
        }
        else
        {
            view = inflater.inflate(R.layout.group_chat_user_gridview_item, parent, false);
            // The signed-in user's XMPP name, compared further down so that the user's own tile
            // gets no removal handler.
            String myXmpp = SharePreferencesFunctions.getXmppUserNameToSharePreferences(context).getXmppUserName();
            Log.d(TAG, "contact with name: " + contactArrayList.get(position).getContactName() + " " + contactArrayList.get(position).getFirstName() + " " + contactArrayList.get(position).getLastName());
            circleImageView = (CircleImageView) view.findViewById(R.id.circle_imageview_profile_picture);
            nameTextView = (TextViewPlus) view.findViewById(R.id.textview_profile_picture_item_name);
            gridViewItem = (FrameLayout) view.findViewById(R.id.frame_layout_gridview_item);
            relativeLayoutNoImage = (RelativeLayout) view.findViewById(R.id.relative_layout_no_profile_picture);
            textViewPlusMonogram = (TextViewPlus) view.findViewById(R.id.textview_monogram);
            nameTextView.setTextColor(context.getResources().getColor(R.color.dark_background));

            // The first entry is marked as the group creator
            if (position == 0)
            {
                Utils.Log("CCCCCCCCC -> ", "ME");
                TextViewPlus creatorTextview = (TextViewPlus) view.findViewById(R.id.textview_creator);
                creatorTextview.setVisibility(View.VISIBLE);
            }

            circleImageView.setBorderWidth(3);
            circleImageView.setBorderColor(context.getResources().getColor(R.color.white));

            Utils.Log("CCCCCCCC", "" + contactArrayList.get(position).getProfilePictureUrl().trim().length());
            // A picture URL that is blank after trimming falls back to the monogram layout.
            // getProfilePictureUrl must not return null here, since trim is called on it.
            if (contactArrayList.get(position).getProfilePictureUrl().trim().length() > 0)
            {
                circleImageView.setVisibility(View.VISIBLE);
                ImageLoader imageLoader = ImageLoader.getInstance();
                // Stored URLs may be full or relative. A value that already contains the users
                // path prefix is loaded unchanged; any other value, such as a bare file name, has
                // that prefix prepended.
                if (contactArrayList.get(position).getProfilePictureUrl().contains("http://api.photogrid.example/users/"))
                {
                    imageLoader.displayImage(contactArrayList.get(position).getProfilePictureUrl(), circleImageView);
                }
                else
                {
                    imageLoader.displayImage("http://api.photogrid.example/users/" + contactArrayList.get(position).getProfilePictureUrl(), circleImageView);
                }
            }
            else
            {
                RelativeLayout relativeLayout = ((RelativeLayout) view.findViewById(R.id.relative_layout_no_profile_picture));
                relativeLayout.setVisibility(View.VISIBLE);
                // The monogram is built from the whole contact by Utils and shown in the
                // placeholder layout in place of the picture.
                String monogram = Utils.getMonogramFromContact(contactArrayList.get(position));
                TextViewPlus monogramTextView = ((TextViewPlus) view.findViewById(R.id.textview_monogram));
                monogramTextView.setText(monogram);
            }

            gridViewItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only a non-empty cursor id other than "0" opens the profile screen. A null
                    // id, an empty id or "0" shows the not-your-contact toast instead.
                    if (contactArrayList.get(position).getCursorId() != null && contactArrayList.get(position).getCursorId().length() > 0 && !contactArrayList.get(position).getCursorId().equals("0"))
                    {
                        Intent contactProfileIntent = new Intent(context, ContactProfileActivity.class);
                        // The profile screen reads a JSON array, so the single tapped contact is
                        // wrapped in a one-element list.
                        ArrayList<Contact> contacts = new ArrayList<>();
                        contacts.add(contactArrayList.get(position));
                        String listJson = JsonParser.simpleContactArrayToJson(contacts);
                        Log.d(TAG, "contactJSONArray " + listJson);
                        contactProfileIntent.putExtra("contactJSONArray", listJson);
                        contactProfileIntent.putExtra("fromWhere", "LinearLayoutForGroupChatMembers");
                        if (context != null)
                        {
                            context.startActivity(contactProfileIntent);
                        }
                    }
                    else
                    {
                        Toast.makeText(context, context.getString(R.string.its_not_your_contact), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // When isMine is true, equals is called on each member's XMPP name, so that name must
            // be non-null for every member tile.
            if (isMine && !contactArrayList.get(position).getXmppUserName().equals(myXmpp))
            {
                gridViewItem.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        new RemoveFromGroupChatFullScreenDialog(context, groupId, contactArrayList.get(position).getXmppUserName(), contactArrayList.get(position).getProfilePictureUrl()).show();
                        // Returning true consumes the long press, so the tile's click listener
                        // does not also open the profile.
                        return true;
                    }
                });
            }
        }
        // Runs for both tile kinds, so the name label is also set on the add-member tile whenever
        // its contact has a non-empty name.
        setContactName(view, position);
        return view;
    }

    /**
     * Shows the first word of the trimmed contact name in upper case; for example, "anna maria"
     * becomes "ANNA". A name with no inner space is shown whole, untrimmed, in upper case. An
     * empty name leaves the label as inflated.
     */
    private void setContactName(View convertView, int position)
    {
        if (contactArrayList.get(position).getContactName().length() > 0)
        {
            String name = contactArrayList.get(position).getContactName().trim();
            String nameUppercase = "";
            String name2 = "";
            // indexOf finds the first space only, so everything after the first word is dropped,
            // whatever the number of words.
            int pos = name.indexOf(" ");
            if (pos != -1)
            {
                name2 = name.substring(0, pos);
                nameUppercase = name2.toUpperCase();
                TextViewPlus textViewPlus = (TextViewPlus) convertView.findViewById(R.id.textview_profile_picture_item_name);
                textViewPlus.setText(nameUppercase);
            }
            else
            {
                String nameTwo = contactArrayList.get(position).getContactName();
                nameUppercase = nameTwo.toUpperCase();
                TextViewPlus textViewPlus = (TextViewPlus) convertView.findViewById(R.id.textview_profile_picture_item_name);
                textViewPlus.setText(nameUppercase);
            }
        }
    }
}
