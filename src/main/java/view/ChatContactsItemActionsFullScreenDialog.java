/*
 * Shows a full-screen action sheet for one chat contact, with its picture or a monogram and
 * buttons to toggle read receipts, delete the chat, mute or unmute it, send a nudge message, or
 * close. Each button calls an API helper, and the result comes back later as an EventBus event.
 * onEvent routes that event to a handler that updates the views, the local database or the
 * recent-partner list, and often dismisses the dialog. The dialog registers with EventBus in
 * onStart and unregisters in dismiss, so events are handled only while it is open. A second
 * full-screen dialog offers fixed or custom mute durations.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.android.myhappy.com.CustomMuteActivity;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import data.ApiResponse;
import data.ChatMessage;
import data.ChatObject;
import data.Contact;
import data.MessageStatus;
import data.NudgeMessageSendEvent;
import data.RefreshAdapter;
import data.XmppUser;

import database.DatabaseManager;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctions;
import utils.ApiFunctionsForMessages;
import utils.AppConfig;
import utils.JsonParser;
import utils.SharePreferencesFunctions;
import utils.Utils;
import utils.Variables;
import utils.WaitingDialog;

public class ChatContactsItemActionsFullScreenDialog extends Dialog{
	
	private String TAG = getClass().getName().toString();
	private ImageView receipts, delete, mute, cancel, nudge;
	private TextViewPlus receiptsTextView, muteTextView;
	private String imageUrl = "";
	private long currentTimestamp = 0;
	private Contact contact;
	/**
	 * Local copy of the contact's receipts setting. It flips only after the server answers 200, so
	 * the label never changes ahead of the server.
	 */
	private boolean receiptStatus;
	/**
	 * The mute-duration picker. It is null until showMuteTimeDialog first runs and is replaced by
	 * a new dialog on each call.
	 */
	private Dialog dialog;
	private WaitingDialog waitingDialog;
	private CircleImageView circleImageView;
	private Context context;
	
	/**
	 * The content view is set first, because every findViewById here and in setItems depends on
	 * it. currentTimestamp is fixed here and is sent later on the unmute branch.
	 */
	public ChatContactsItemActionsFullScreenDialog(Context context, Contact contact) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		setContentView(R.layout.chat_contact_item_actions_full_screen_dialog);
		
		this.contact = contact;
		this.context = context;

		waitingDialog = new WaitingDialog(context);
		
		circleImageView = (CircleImageView) findViewById(R.id.circle_imageview_profile_picture_contact_item_action);
		circleImageView.setBorderWidth(6);
		circleImageView.setBorderColor(context.getResources().getColor(R.color.standard_yellow));
		
		// The time is taken once when the dialog is built. Mute durations are added to the time
		// of the click instead.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		currentTimestamp = cal.getTimeInMillis();
		
		Log.d("timestamp", cal.getTimeInMillis()+" ");
		
		receiptStatus = contact.isReceiptsStatus();
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		
		// A blank or whitespace-only picture URL falls through to the monogram layout instead of
		// loading an image.
		if(contact.getProfilePictureUrl() != null && contact.getProfilePictureUrl().trim().length() > 0) {

			// Group contacts, recognised by this substring in their XMPP user name, load from the
			// muc base URL; all others load from the users base. A stored value that already
			// contains the base is used as is; otherwise the base is prepended, so "pic.jpg" for a
			// non-group contact becomes the users base followed by "pic.jpg".
			if (contact.getXmppUserName().contains("groupmyhappy")) {

				if (contact.getProfilePictureUrl().contains("http://api.chatservice.example//muc/")) {
					imageLoader.displayImage(contact.getProfilePictureUrl(), circleImageView);
				} else {
					imageLoader.displayImage(
							"http://api.chatservice.example//muc/" + contact.getProfilePictureUrl(), circleImageView);
				}

			} else {
				circleImageView.setVisibility(View.VISIBLE);
				if (contact.getProfilePictureUrl().contains("http://api.chatservice.example/users/")) {
					imageLoader.displayImage(contact.getProfilePictureUrl(), circleImageView);
				} else {
					imageLoader.displayImage(
							"http://api.chatservice.example/users/" + contact.getProfilePictureUrl(),
							circleImageView);
				}
			}
			
		} else {
			((RelativeLayout) findViewById(R.id.relative_layout_no_profile_picture)).setVisibility(View.VISIBLE);
			String monogram = Utils.getMonogramFromContact(contact);
			((TextViewPlus) findViewById(R.id.textview_monogram)).setText(monogram);
		}
		
		setItems();
	}
	
	/**
	 * setReceipts must run after both receipts and receiptsTextView are found, or it would
	 * dereference null. The mute label uses the mute_off string for any nonzero expiration and
	 * mute_on for zero.
	 */
	private void setItems() {
		
		receipts = (ImageView) findViewById(R.id.imageview_contact_item_action_receipts);
		delete = (ImageView) findViewById(R.id.imageview_contact_item_action_delete);
		mute = (ImageView) findViewById(R.id.imageview_contact_item_action_mute);
		cancel = (ImageView) findViewById(R.id.imageview_contact_item_action_close);
		nudge = (ImageView) findViewById(R.id.imageview_contact_item_action_nudge);

		receiptsTextView = (TextViewPlus) findViewById(R.id.textview_receipts);
		setReceipts(receiptStatus);
		muteTextView = (TextViewPlus) findViewById(R.id.textview_mute);
		
		if(contact.getMuteExpiration()!=0){
			muteTextView.setText(""+getContext().getResources().getString(R.string.mute_off));
		} else {
			muteTextView.setText(""+getContext().getResources().getString(R.string.mute_on));
		}
		
		receipts.setOnClickListener(receiptsClick);
		delete.setOnClickListener(deleteClick);
		mute.setOnClickListener(muteClick);
		cancel.setOnClickListener(cancelClick);
		nudge.setOnClickListener(nudgeClick);
	}
	
	/**
	 * true selects the show_receipts text and icon, and false selects the hide_receipts pair.
	 */
	private void setReceipts(boolean status) {
		if(status) {
			receiptsTextView.setText(getContext().getResources().getString(R.string.show_receipts));
			receipts.setImageResource(R.mipmap.show_receipts_icon);
		} else {
			receiptsTextView.setText(getContext().getResources().getString(R.string.hide_receipts));
			receipts.setImageResource(R.mipmap.hide_receipts_icon);
		}
	}
	
	/**
	 * Builds a plain text message addressed to this contact, whose body is the send_nudge_message
	 * string.
	 */
	private void sendNudge() {
		ChatMessage chatMessage = new ChatMessage(contact.getXmppUserName(), context.getString(R.string.send_nudge_message));
		chatMessage.setMessageType(AppConfig.MESSAGE_TYPE_TEXT);
		sendNudgeMessage(chatMessage);
	}
	
	private void sendNudgeMessage(ChatMessage chatMessage) {
		waitingDialog.showLoadingDialog();
		Contact myContact = new Contact();
		myContact.setProfilePictureUrl(SharePreferencesFunctions.getProfilePictureUrlFromSharedPreferences(context));
		XmppUser xmppUser = SharePreferencesFunctions.getXmppUserNameToSharePreferences(context);
		myContact.setXmppUserName(xmppUser.getXmppUserName());
		
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// The timestamp is in seconds, not milliseconds. The id is the sender's XMPP user name
		// followed by these seconds, so sender "u1" at second 1700000000 gets "u11700000000", and
		// two nudges within the same second get the same id.
		long ts = cal.getTimeInMillis() / 1000L;
		chatMessage.setId(myContact.getXmppUserName() + "" + ts);
		chatMessage.setSentTime(ts + "");
		String messageJSONBody = JsonParser.setMessageToJSON(chatMessage);
		
		// The smack packet carries the same message, serialized as JSON in its body, and is
		// addressed to the contact's XMPP user name.
		Message smackMessage = new Message();
		smackMessage.setBody(messageJSONBody);
		smackMessage.setTo(contact.getXmppUserName());
		
		Log.d(TAG, "chat message " + chatMessage.toString() + " sender profile image " + myContact.getProfilePictureUrl());
		
		// send message to chat adapter
		String url = chatMessage.getMessageImageURL();
		chatMessage.setMessageImageURL(url);
		chatMessage.setSenderProfileUrl(myContact.getProfilePictureUrl());
		chatMessage.setMessageStatus(new MessageStatus(false, false));
		// Variables.chatMessage is static, so the most recent nudge stays visible to the rest of
		// the app after this dialog closes.
		Variables.chatMessage = chatMessage;
		// The message is posted in two forms; each post reaches only the subscribers registered
		// for its class.
		EventBus.getDefault().post(chatMessage);
		EventBus.getDefault().post(smackMessage);
		
		// send message to upload to api
		ApiFunctionsForMessages.sendMessageForPushToApi(context, contact.getXmppUserName(), chatMessage.getMessage(), chatMessage);
		
		// The spinner is stopped right after the calls are made; nudgeSomeoneResponse also stops
		// it when the push result arrives.
		waitingDialog.stopLoadingDialog();
	}
	
	/**
	 * Requests the opposite of the current setting. receiptStatus stays unchanged until
	 * receiptsStatusChangeResponse sees status 200.
	 */
	private View.OnClickListener receiptsClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ApiFunctions.hideAndShowReceiptsToApi(getContext(), contact.getServerId(), !receiptStatus);
		}
	};
	
	/**
	 * Sends the delete request. The dialog stays open until a DELETE_CHAT_RESPONSE event arrives.
	 */
	private View.OnClickListener deleteClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ApiFunctionsForMessages.deleteChatToApi(getContext(), contact.getXmppUserName());
		}
	};
	
	/**
	 * A positive expiration means the chat is muted, so unmute is sent at once with
	 * currentTimestamp and action code 2. Otherwise the duration picker opens, and its fixed
	 * buttons send action code 0.
	 */
	private View.OnClickListener muteClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(contact.getMuteExpiration()>0){
				ApiFunctions.muteAndUnMuteChatsToApi(getContext(), contact.getXmppUserName(), contact.getServerId(), currentTimestamp, 2);
			} else {
				showMuteTimeDialog(getContext());
			}
			
		}
	};
	
	private View.OnClickListener cancelClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	private View.OnClickListener nudgeClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sendNudge();
		}
	};

	/**
	 * Builds a fresh picker on each call; a null context shows nothing. The fixed buttons compute
	 * an expiry in milliseconds and call the mute API. The picker stays open until muteResponse or
	 * a "dismissDialog" event closes it.
	 */
	private void showMuteTimeDialog(final Context context) {
		if (context != null) {
			dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			dialog.setContentView(R.layout.show_mute_type_dialog);
			
			ButtonPlus eightHours = (ButtonPlus) dialog.findViewById(R.id.button_mute_dialog_eight_hours);
			eightHours.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// eight hours in milliseconds
					long newTime = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() + 28800000L;
					// Every option adds its duration to the time of the click and leaves
					// currentTimestamp alone.
					Log.d(TAG, "currentTimeStamp: " + currentTimestamp + " newTime:" + newTime);
					// muteResponse stops this spinner when the mute reply arrives.
					waitingDialog.showLoadingDialog();
					ApiFunctions.muteAndUnMuteChatsToApi(context, contact.getXmppUserName(), contact.getServerId(), newTime, 0);
				}
			});
			
			ButtonPlus oneDay = (ButtonPlus) dialog.findViewById(R.id.button_mute_dialog_one_day);
			oneDay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// one day in milliseconds
					long newTime = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() + 86400000L;
					waitingDialog.showLoadingDialog();
					ApiFunctions.muteAndUnMuteChatsToApi(context, contact.getXmppUserName(), contact.getServerId(), newTime, 0);
				}
			});
			
			ButtonPlus oneWeek = (ButtonPlus) dialog.findViewById(R.id.button_mute_dialog_one_week);
			oneWeek.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// one week in milliseconds
					long newTime = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() + 604800000L;
					waitingDialog.showLoadingDialog();
					ApiFunctions.muteAndUnMuteChatsToApi(context, contact.getXmppUserName(), contact.getServerId(), newTime, 0);
				}
			});
			
			ButtonPlus custom = (ButtonPlus) dialog.findViewById(R.id.button_mute_dialog_custom);
			custom.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The custom duration is handed off: the activity receives this one contact as
					// a JSON list under the contactJSONArray extra, and no API call is made here.
					Intent intent = new Intent(context, CustomMuteActivity.class);
					ArrayList<Contact> contacts = new ArrayList<Contact>();
					contacts.add(contact);
					String listJson = JsonParser.simpleContactArrayToJson(contacts);
					intent.putExtra("contactJSONArray", listJson);
					context.startActivity(intent);
				}
			});

			// This cancel closes only the picker; the action dialog behind it stays open.
			ImageView cancelImageView = (ImageView) dialog.findViewById(R.id.imageview_mute_dialog_cancel);
			cancelImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}
	
	/**
	 * An empty reply shows the generic error toast. A missing status reads as 0 through optInt and
	 * is treated like any other non-200 status, showing the server's message. On 200 the handler
	 * stores data.expire_date in the local chat row, posts a list refresh, reloads the partner
	 * list and closes both dialogs.
	 */
	private void muteResponse(String response) {
		if (response.length() != 0) {
			try {
				JSONObject obj = new JSONObject(response);
				int status = obj.optInt("status");
				Utils.Log(TAG, "muteResponse status " + status + " " + response);
				// The spinner is stopped before the status check, so it ends on both success and
				// error replies.
				waitingDialog.stopLoadingDialog();
				if (status == 200) {
					DatabaseManager db = new DatabaseManager(getContext());
					JSONObject dataObj = obj.getJSONObject("data");
					if (dataObj != null) {
						// getJSONObject and getInt throw JSONException when a field is missing.
						// The outer catch prints the exception, and the stored state stays
						// unchanged.
						int expirateDate = dataObj.getInt("expire_date");
						try {
							db.open();
							
							// The chat row is rebuilt from the contact's current fields; only the
							// expiry is replaced, with the server's value.
							ChatObject chatObject = new ChatObject(1011, contact.getXmppUserName(), contact.getContactName(),
									contact.getProfilePictureUrl(), contact.getServerId(), contact.getIsOwner(),
									contact.getMessageCounter(), expirateDate, contact.getAllowInvitation());
							
							db.updateChatObject(chatObject);
							
							db.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
						
						EventBus.getDefault().post(new RefreshAdapter(Variables.REFRESH_ADAPTER, contact.getXmppUserName()));
						ApiFunctionsForMessages.getRecentMessagePartnerList(getContext());
						
						// Both dismissals sit behind the picker check, so a mute reply that
						// arrives with no picker ever created leaves this dialog showing.
						if(dialog!=null){
							dialog.dismiss();
							this.dismiss();
						}
					}
					
				} else {
					String error = obj.optString("message").toString();
					Log.d(TAG, error);
					Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getContext(), getContext().getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void receiptsStatusChangeResponse(String response) {
		if (response.length() != 0) {
			try {
				JSONObject obj = new JSONObject(response);
				int status = obj.optInt("status");
				Utils.Log(TAG, "receiptsStatusChangeResponse status " + status + " " + response);
				waitingDialog.stopLoadingDialog();
				if (status == 200) {
					// Flips the flag; for example, true becomes false, and setReceipts then shows
					// the hide_receipts label and icon.
					receiptStatus = !receiptStatus?true:false;
					setReceipts(receiptStatus);
					ApiFunctionsForMessages.getRecentMessagePartnerList(getContext());
				} else {
					String error = obj.optString("message").toString();
					Log.d(TAG, error);
					Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getContext(), getContext().getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	////////////////// EventBus functions
	
	public void onEvent(ApiResponse apiResponse) {
		// EventBus calls this for every ApiResponse posted while the dialog is registered. The
		// switch keys only on the response type, and unlisted types are ignored.
		if (apiResponse != null) {
			switch (apiResponse.getResponseType()) {
				case AppConfig.MUTE_RESPONSE:
					muteResponse(apiResponse.getResponse());
					break;
					
				// Unmute and delete replies are not parsed; their arrival alone reloads the
				// partner list and closes the dialog.
				case AppConfig.UN_MUTE_RESPONSE:
					Log.d(TAG, "UN_MUTE_RESPONSE");
					ApiFunctionsForMessages.getRecentMessagePartnerList(getContext());
					this.dismiss();
					break;
					
				case AppConfig.HIDE_OR_SHOW_RECEIPTS_RESPONSE:
					receiptsStatusChangeResponse(apiResponse.getResponse());
					break;
					
				case AppConfig.DELETE_CHAT_RESPONSE:
					ApiFunctionsForMessages.getRecentMessagePartnerList(getContext());
					this.dismiss();
					break;
	
				default:
					break;
			}
		}
	}
	
	/**
	 * Reacts only to the exact string "dismissDialog" by closing the picker, reloading the partner
	 * list and closing this dialog; any other String event is ignored.
	 */
	public void onEvent(String dismiss) {
		if(dismiss!=null && dismiss.equals("dismissDialog")) {
			dialog.dismiss();
			ApiFunctionsForMessages.getRecentMessagePartnerList(getContext());
			this.dismiss();
		}
	}
	
	/**
	 * Follows the same pattern as the other reply handlers: empty input shows the generic error
	 * toast, status 200 shows the nudged_successful string, and any other status shows the
	 * server's message.
	 */
	private void nudgeSomeoneResponse(String response) {
		if (response.length() != 0) {
			try {
				JSONObject obj = new JSONObject(response);
				int status = obj.optInt("status");
				Utils.Log(TAG, "nudgeSomeoneResponse status " + status + " " + response);
				waitingDialog.stopLoadingDialog();
				if (status == 200) {
					Toast.makeText(getContext(), getContext().getString(R.string.nudged_successful), Toast.LENGTH_SHORT).show();
				} else {
					String error = obj.optString("message").toString();
					Log.d(TAG, error);
					Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getContext(), getContext().getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onEvent(NudgeMessageSendEvent nudgeMessageSendEvent) {
		// ERROR shows the generic error toast without parsing, SUCCESSFUL passes the raw reply to
		// nudgeSomeoneResponse, and other types do nothing.
		switch (nudgeMessageSendEvent.getType()) {
			case NudgeMessageSendEvent.ERROR:
				Toast.makeText(context, context.getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();
				break;
				
			case NudgeMessageSendEvent.SUCCESSFUL:
				nudgeSomeoneResponse(nudgeMessageSendEvent.getNudgeResponse());
				break;
		}
	}
	
	/**
	 * Registration runs on every start. The isRegistered check keeps a repeated onStart from
	 * registering twice, which EventBus rejects with an exception.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	
	/**
	 * Unregistering here pairs with onStart; without it, EventBus would keep a reference to the
	 * closed dialog and keep delivering events to it. Every dismissal in this class, including
	 * those in the API handlers, goes through this override.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
}
