/*
 * Lists the chat messages that match a search, showing the sender, the message with the searched
 * text highlighted, and the date it was sent. setChatMessages replaces the results and refreshes
 * the list. setSelectedText supplies the text to highlight, which takes effect on the next bind.
 * Tapping a result looks up the conversation in chatObjectHashMap by the message's sender id and
 * opens ChatActivity for it.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.android.myhappy.com.ChatActivity;

import com.myhappy.R;

import data.ChatMessage;
import data.ChatObject;
import data.Contact;

import java.util.ArrayList;
import java.util.HashMap;

import utils.JsonParser;
import utils.TimeParser;
import utils.WorkWithStrings;

import view.TextViewPlus;
import view.TextViewPlusBold;

public class ChatSearchListViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ChatMessage> chatMessages;
	/**
	 * Keyed by the sender id carried on each ChatMessage. A message whose sender has no entry is
	 * still listed, but tapping it does nothing.
	 */
	private HashMap<String,ChatObject> chatObjectHashMap;
	private String TAG = getClass().getName().toString();
	private String selectedText;

	public ChatSearchListViewAdapter(Context context, ArrayList<ChatMessage> chatMessages,HashMap<String,ChatObject> chatObjectHashMap) {
		this.context = context;
		this.chatMessages = chatMessages;
		this.chatObjectHashMap = chatObjectHashMap;
	}

	@Override
	public int getCount() {
		return chatMessages.size();
	}

	@Override
	public Object getItem(int i) {
		return chatMessages.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ChatMessage chatMessage = chatMessages.get(position);

		// Reuses a recycled row when one is given. Every field below is rewritten, so nothing from
		// the previous row carries over.
		if (view == null) {
			view = inflater.inflate(R.layout.search_in_chat_message_layout,viewGroup,false);
		}
		String name;
		// An empty sender name is shown as the unknown string.
		if (chatMessage.getSenderName()!=null && chatMessage.getSenderName().length() == 0 ) {
			name = context.getString(R.string.unknow);
		}else {
			name = chatMessage.getSenderName();
		}

		TextViewPlusBold textViewPlusBoldName = (TextViewPlusBold) view.findViewById(R.id.textview_name);
		textViewPlusBoldName.setText(name);

		String message = chatMessage.getMessage();
		// The highlighted result is interpreted as HTML by Html.fromHtml, so the highlight appears
		// as styled text in the row.
		String highLigtedMessage = WorkWithStrings.highlightFoundTextToYellow(context,message,selectedText);
		TextViewPlus messageTextView = (TextViewPlus) view.findViewById(R.id.textview_message);
		messageTextView.setText(Html.fromHtml(highLigtedMessage));


		// sentTime is stored as a string and must parse as a long, otherwise parseLong throws
		// NumberFormatException. The date is shown as day/month/year.
		String time = TimeParser.getTimeWithFormat(Long.parseLong(chatMessage.getSentTime()), "dd/MM/yyyy", true);
		TextViewPlus timeTextView = (TextViewPlus) view.findViewById(R.id.textview_time);
		timeTextView.setText(time);


		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent openChat = new Intent(context,ChatActivity.class);
				ChatObject chatObject = null;
				// When the sender has no ChatObject the tap is ignored and no activity starts.
				if (chatObjectHashMap.get(chatMessage.getSenderId())!=null)
					chatObject = chatObjectHashMap.get(chatMessage.getSenderId());
				if (chatObject!=null) {

					ArrayList<Contact> xmppContacts = new ArrayList<Contact>();

					Contact xmppContact = new Contact();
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
					// Unlike the grid adapter's mapping, this one also passes the message limit to
					// the chat screen.
					xmppContact.setMessageLimit(chatObject.getMessageNumber());

					xmppContacts.add(xmppContact);

					String json = JsonParser.simpleContactArrayToJson(xmppContacts);
					openChat.putExtra("contactJSONArray",json);
					openChat.putExtra("new_messages", chatObject.getNewMessageCounter());
					context.startActivity(openChat);
				}
			}
		});

		return view;
	}

	public void setChatMessages(ArrayList<ChatMessage> chatMessages) {
		this.chatMessages = chatMessages;
		notifyDataSetChanged();
	}

	/**
	 * Does not refresh the list on its own. Call it before setChatMessages, or notify the adapter
	 * separately, so that rows are rebound with the new highlight.
	 */
	public void setSelectedText(String text) {
		this.selectedText = text;
	}
}
