/*
 * Renders the chat list as a grid of avatars for one-to-one and group conversations, each with a
 * name, an unread-message badge and a muted marker. getView inflates a new cell every time, and
 * the four setX helpers then each read the ChatObject at the same position and adjust that cell.
 * The helpers run in an order where later ones can override the border and name color set earlier.
 * A tap turns the ChatObject into a one-element Contact list serialized as JSON and opens
 * ChatActivity. A long press vibrates and opens GroupChatDetailsActivity for group chats, or a
 * full-screen actions dialog for any other chat.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.android.myhappy.com.ChatActivity;
import app.android.myhappy.com.GroupChatDetailsActivity;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import data.ChatObject;
import data.Contact;

import java.util.ArrayList;

import utils.JsonParser;
import utils.Utils;

import view.ChatContactsItemActionsFullScreenDialog;
import view.CircleImageView;
import view.TextViewPlus;

public class ChatContactsGridAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied. setItems replaces it, and the click handlers read it at click
	 * time, so a handler uses whatever object sits at its captured position when tapped.
	 */
	private ArrayList<ChatObject> chatObjects;
	private Context context;
	private String TAG = this.getClass().getName();
	private LayoutInflater inflater;
	private Vibrator vibrator;
	private LruCache lruCache;

	public ChatContactsGridAdapter(Context context,ArrayList<ChatObject> chatObjects) {
		this.context = context;
		this.chatObjects = chatObjects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int cacheSize = 2 * 1024 * 1024;
		lruCache = new LruCache(cacheSize);

	}

	@Override
	public int getCount() {
		return chatObjects.size();
	}

	public void setItems(ArrayList<ChatObject> xmppObjectArrayList) {
		this.chatObjects = xmppObjectArrayList;
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}

	@Override
	public Object getItem(int position) {
		return chatObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions and shift whenever setItems supplies a different list.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView2, ViewGroup parent) {

		// The recycled view parameter is ignored and a new cell is inflated on every call, so each
		// visibility and color set below starts from the layout's defaults.
		View convertView = inflater.inflate(R.layout.chat_user_grid_view_item, parent, false);

		FrameLayout messageCounterLayout = (FrameLayout) convertView.findViewById(R.id.frame_layout_message_counter);
		// Hidden by default here, and shown again by setMessageCounter only when the chat has
		// unread messages.
		messageCounterLayout.setVisibility(View.GONE);

		((CircleImageView) convertView.findViewById(R.id.circle_imageview_profile_picture)).setBorderWidth(6);
		((CircleImageView) convertView.findViewById(R.id.circle_imageview_profile_picture)).setBorderColor(context.getResources().getColor(R.color.white));
		((TextViewPlus) convertView.findViewById(R.id.textview_profile_picture_item_name)).setTextColor(context.getResources().getColor(R.color.white));

		// Order matters: setMessageCounter runs after the default white border of width 6 is set,
		// and for unread chats replaces it with a black border of width 8 and turns the name
		// black.
		setProfilePicture(convertView, position);
		setContactName(convertView, position);
		setMessageCounter(convertView, position);
		setMute(convertView, position);


		// Fetched again on each bind, and the long-press handler uses whichever instance was
		// stored last.
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		((FrameLayout) convertView.findViewById(R.id.frame_layout_gridview_item)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				vibrator.vibrate(200);


				// Copies ten fields of the ChatObject into a Contact, with the numeric id turned
				// into a string. The tap handler below repeats the same mapping, so both must
				// change together.
				Contact xmppContact = new Contact();
				ChatObject chatObject = chatObjects.get(position);
				xmppContact.setContactName(chatObject.getPublicName());
				xmppContact.setXmppUserName(chatObject.getXmppName());
				xmppContact.setServerId(chatObject.getServerId());
				xmppContact.setAllowInvitation(chatObject.getAllowInvitation());
				xmppContact.setIsOwner(chatObject.getOwner());
				xmppContact.setProfilePictureUrl(chatObject.getProfilePicture());
				xmppContact.setMessageCounter(chatObject.getNewMessageCounter());
				xmppContact.setMuteExpiration(chatObject.getMuteExpiration());
				xmppContact.setReceiptsStatus(chatObject.isReceiptsStatus());
				xmppContact.setId(chatObject.getId() + "");


				// Any XMPP name containing group is treated as a group chat here. The owner and
				// invitation flags also travel as separate extras alongside the JSON.
				if (chatObjects.get(position).getXmppName().contains("group")) {
					Intent openChat = new Intent(context, GroupChatDetailsActivity.class);
					ArrayList<Contact> xmppArray = new ArrayList<Contact>();
					xmppArray.add(xmppContact);
					String jsonArray = JsonParser.simpleContactArrayToJson(xmppArray);
					openChat.putExtra("contactJSONArray", jsonArray);
					openChat.putExtra("owner", chatObjects.get(position).getOwner());
					openChat.putExtra("allowInvitation", chatObject.getAllowInvitation());

					context.startActivity(openChat);
				} else {


					ChatContactsItemActionsFullScreenDialog chatContactsItemActionsFullScreenDialog = new ChatContactsItemActionsFullScreenDialog(context, xmppContact);
					chatContactsItemActionsFullScreenDialog.show();
				}

				// Returning true consumes the long press so the tap listener does not also fire.
				return true;
			}


		});

		((FrameLayout) convertView.findViewById(R.id.frame_layout_gridview_item)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openChat = new Intent(context, ChatActivity.class);

				Contact xmppContact = new Contact();
				ChatObject chatObject = chatObjects.get(position);
				xmppContact.setContactName(chatObject.getPublicName());
				xmppContact.setXmppUserName(chatObject.getXmppName());
				xmppContact.setServerId(chatObject.getServerId());
				xmppContact.setAllowInvitation(chatObject.getAllowInvitation());
				xmppContact.setIsOwner(chatObject.getOwner());
				xmppContact.setProfilePictureUrl(chatObject.getProfilePicture());
				xmppContact.setMessageCounter(chatObject.getNewMessageCounter());
				xmppContact.setMuteExpiration(chatObject.getMuteExpiration());
				xmppContact.setReceiptsStatus(chatObject.isReceiptsStatus());
				xmppContact.setId(chatObject.getId() + "");

				ArrayList<Contact> xmppArray = new ArrayList<Contact>();
				xmppArray.add(xmppContact);

				// ChatActivity receives the contact as a one-element JSON array under
				// contactJSONArray, together with the unread count and the owner flag.
				String jsonArray = JsonParser.simpleContactArrayToJson(xmppArray);
				openChat.putExtra("contactJSONArray", jsonArray);

				openChat.putExtra("new_messages", chatObject.getNewMessageCounter());
				openChat.putExtra("owner", chatObjects.get(position).getOwner());

				context.startActivity(openChat);

			}
		});

			Log.d(TAG, "getView called " + position + " convertView " + convertView);
		return convertView;
	}


	private void setProfilePicture(View convertView, int position) {
		// A null, empty or whitespace-only picture value shows the monogram layout instead of the
		// image.
		if (chatObjects.get(position).getProfilePicture()!=null && chatObjects.get(position).getProfilePicture().trim().length() > 0) {

			((CircleImageView) convertView.findViewById(R.id.circle_imageview_profile_picture)).setVisibility(View.VISIBLE);
			ImageLoader imageLoader = ImageLoader.getInstance();

			// Chats whose XMPP name contains groupmyhappy load from the group image endpoint, and
			// all others load from the users endpoint. In both cases a value that already contains
			// the endpoint is used directly; otherwise it is treated as a path and the endpoint is
			// prefixed.
			if (!chatObjects.get(position).getXmppName().contains("groupmyhappy")) {
				if (chatObjects.get(position).getProfilePicture().contains("http://api.service.example/users/")) {
					imageLoader.displayImage(chatObjects.get(position).getProfilePicture(), (CircleImageView) convertView.findViewById(R.id.circle_imageview_profile_picture));
				} else {
					imageLoader.displayImage("http://api.service.example/users/" + chatObjects.get(position).getProfilePicture(), (CircleImageView) convertView.findViewById(R.id.circle_imageview_profile_picture));
				}

			} else {
				if (chatObjects.get(position).getProfilePicture().contains("http://api.service.example//muc/")) {
					imageLoader.displayImage(chatObjects.get(position).getProfilePicture(), (CircleImageView) convertView.findViewById(R.id.circle_imageview_profile_picture));
				} else {
					imageLoader.displayImage("http://api.service.example//muc/" + chatObjects.get(position).getProfilePicture(), (CircleImageView) convertView.findViewById(R.id.circle_imageview_profile_picture));
				}
			}
		}else {
			RelativeLayout relativeLayoutNoPP = (RelativeLayout)convertView.findViewById(R.id.relative_layout_no_profile_picture);
			relativeLayoutNoPP.setVisibility(View.VISIBLE);
			String contactName = Utils.getMonogramFromChatObject(chatObjects.get(position));
			TextViewPlus txtMonogram = (TextViewPlus)convertView.findViewById(R.id.textview_monogram);
			txtMonogram.setText(contactName);
		}
	}

	private void setContactName(View convertView, int position) {
		TextViewPlus name;
		// Falls back from the public name, uppercased, to the phone number and then to the unknown
		// string. A value made only of spaces counts as missing.
		if (chatObjects.get(position).getPublicName()!=null && chatObjects.get(position).getPublicName().trim().length() > 0) {
			chatObjects.get(position).getPublicName().trim();

			name = (TextViewPlus) convertView.findViewById(R.id.textview_profile_picture_item_name);

				name.setText(chatObjects.get(position).getPublicName().toUpperCase());

		} else if (chatObjects.get(position).getPhoneNumber()!=null && chatObjects.get(position).getPhoneNumber().trim().length() > 0) {
			name = (TextViewPlus) convertView.findViewById(R.id.textview_profile_picture_item_name);

			name.setText(chatObjects.get(position).getPhoneNumber());
		} else {

			name = (TextViewPlus) convertView.findViewById(R.id.textview_profile_picture_item_name);

			name.setText(context.getString(R.string.unknow));
		}
	}

	private void setMessageCounter(View convertView, int position) {
		// Only a positive count shows the badge. For example, 3 shows the text 3 with the thicker
		// black border, while zero or a negative count keeps the badge hidden.
		if (chatObjects.get(position).getNewMessageCounter() > 0) {
			FrameLayout messageCounterLayout = (FrameLayout) convertView.findViewById(R.id.frame_layout_message_counter);
			messageCounterLayout.setVisibility(View.VISIBLE);

			CircleImageView circleImageView = (CircleImageView) convertView.findViewById(R.id.circle_imageview_profile_picture);
			circleImageView.setBorderWidth(8);
			circleImageView.setBorderColor(context.getResources().getColor(R.color.black));

			TextViewPlus counter = (TextViewPlus) convertView.findViewById(R.id.textview_user_grid_item_message_counter);
			counter.setText("" + chatObjects.get(position).getNewMessageCounter());

			TextViewPlus name2 = (TextViewPlus) convertView.findViewById(R.id.textview_profile_picture_item_name);
			name2.setTextColor(context.getResources().getColor(R.color.black));
		} else {
			FrameLayout messageCounterLayout = (FrameLayout) convertView.findViewById(R.id.frame_layout_message_counter);
			messageCounterLayout.setVisibility(View.GONE);
		}
	}

	private void setMute(View convertView, int position) {
		// Any positive muteExpiration shows the muted overlay. The value is not compared with the
		// current time here.
		if (chatObjects.get(position).getMuteExpiration() > 0) {
			RelativeLayout mute = (RelativeLayout) convertView.findViewById(R.id.relative_layout_chat_muted);
			mute.setVisibility(View.VISIBLE);
		} else {
			RelativeLayout mute = (RelativeLayout) convertView.findViewById(R.id.relative_layout_chat_muted);
			mute.setVisibility(View.GONE);
		}
	}
}
