/*
 * Keeps one XMPP connection alive through the XmppManager singleton and links it with the app's
 * EventBus. Each start command disconnects and then, on a background task, connects with the
 * stored user, registers, attaches the message listener and logs in. EventBus events from the app
 * (outgoing messages, group lists, invites, status changes, notification settings) are passed to
 * the manager. Smack chat, message and connection callbacks come back here, where message bodies
 * and the first extension name become ChatMessage or other events, and the manager's connected
 * flag is updated. The MessageNotification built in onCreate is shared with the manager and
 * receives the chat partner and mute data.
 */
package quadenix;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import data.ChatMessage;
import data.InviteToGroupChat;
import data.MessageEvent;
import data.MessageStatus;
import data.MessageToPartner;
import data.MyGroups;
import data.RefreshAdapter;
import data.XmppUser;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateListener;

import utils.AppConfig;
import utils.JsonParser;
import utils.MessageNotification;
import utils.SharePreferencesFunctions;
import utils.Utils;
import utils.Variables;

public class XmppService extends Service implements ChatManagerListener, ChatMessageListener,
		org.jivesoftware.smack.ConnectionListener, ChatStateListener {
	/**
	 * Assigned in setConnection, which onStartCommand runs; the event handlers and Smack callbacks
	 * all use it afterwards.
	 */
	private XmppManager manager;
	private String TAG = getClass().getName().toString();
	private CustomMessageListener customMessageListener;
	/**
	 * Created once in onCreate and handed to the manager again on every setConnection call.
	 */
	private MessageNotification messageNotification;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only ever started.
		return null;
	}

	@Override
	public void onCreate() {
		messageNotification = new MessageNotification(this);
		// Registering before the first start command lets the onEvent methods receive posts for
		// the whole life of the service; onDestroy unregisters.
		EventBus.getDefault().register(this);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		setConnection();
		// START_STICKY asks the system to recreate a killed service and call onStartCommand again,
		// which runs setConnection again.
		return START_STICKY;
	}

	public void setConnection() {
		Utils.Log("Service", "Running");
		SmackConfiguration.DEBUG = false;
		// Every packet reply waits at most 10000 ms.
		SmackConfiguration.setDefaultPacketReplyTimeout(10000);
		manager = new XmppManager();
		manager = XmppManager.getInstance();
		if (manager != null) {
			manager.messageNotification = messageNotification;
			// Disconnecting first makes a repeated start command build a fresh connection instead
			// of reusing the old one.
			manager.disconnect();
		}
		if (!manager.isConnected()) {
			// Connecting, registering and logging in are network calls, which Android does not
			// allow on the main thread.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Connect, register and login are three try blocks. A failure to connect is
					// printed and ends the task; a failure to register is only printed, and login
					// is still attempted.
					try {
						XmppUser xmppUser = SharePreferencesFunctions
								.getXmppUserNameToSharePreferences(XmppService.this);
						manager.connect(xmppUser, XmppService.this);
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					} catch (XMPPException e) {
						e.printStackTrace();
						return null;
					} catch (SmackException e) {
						e.printStackTrace();
						return null;
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
						return null;
					} catch (KeyManagementException e) {
						e.printStackTrace();
						return null;
					}
					try {
						manager.register();
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
					} catch (XMPPException.XMPPErrorException e) {
						e.printStackTrace();
					} catch (SmackException.NoResponseException e) {
						e.printStackTrace();
					}
					try {
						// The listener is attached before login, so it is in place by the time the
						// session is authenticated.
						manager.listenForMessages(XmppService.this);
						manager.login();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XMPPException e) {
						e.printStackTrace();
					} catch (SmackException e) {
						e.printStackTrace();
					}
					return null;
				}
			}.execute();
		}
	}

	/**
	 * The packet's to field is the recipient and its body the text; any exception is only logged,
	 * so a failed send is dropped.
	 */
	public void onEvent(org.jivesoftware.smack.packet.Message event) {
		try {
			String messageText = event.getBody();
			String userName = event.getTo();
			manager.sendMessage(userName, messageText);
		} catch (Exception e) {
			Log.d(TAG, "exception when try to send " + e.getMessage());
		}
	}

	public void onEvent(MyGroups myGroups) {
		if (myGroups != null) {
			// IS_MORE_GROUPE joins every name in getGroups in list order, IS_ONE_GROUP joins only
			// getGroupName, and any other type does nothing.
			switch (myGroups.getType()) {
			case AppConfig.IS_MORE_GROUPE:
				if (myGroups != null)
					for (int i = 0; i < myGroups.getGroups().size(); i++)
						manager.loginToAGroup(myGroups.getGroups().get(i));
				break;
			case AppConfig.IS_ONE_GROUP:
				manager.loginToAGroup(myGroups.getGroupName());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The open chat (type 1, from ChatActivity) and the mute times of the chats (type 2, from the
	 * chat list) decide whether an incoming message plays the notification sound.
	 */
	public void onEvent(MessageEvent messageEvent) {
		// The two checks are independent; any type other than 1 or 2 changes nothing.
		if (messageEvent.getType() == 1)
			messageNotification.setChatPartner(messageEvent.getXmppId());
		if (messageEvent.getType() == 2)
			messageNotification.setJsonArrayUsers(messageEvent.getJsonArrayUsers());
	}

	public void onEvent(InviteToGroupChat inviteToGroupChat) {
		// An empty group name, length 0, skips the invitation.
		if (inviteToGroupChat.getGroupXmppName().length() > 0)
			manager.inviteFriends(inviteToGroupChat.getGroupXmppName(),
					inviteToGroupChat.getUserXmppIds());
	}

	public void onEvent(final MessageToPartner messageToPartner) {
		if (messageToPartner != null) {
			Utils.Log("REMOVE_TEST", "Message tro partner event in XMPP Service");
			// processMessage also posts MessageToPartner on a read extension, and that event
			// arrives here to be sent through the manager.
			manager.sendStatusChangeToPartner(messageToPartner);
		}
	}

	@Override
	public void onDestroy() {
		Utils.Log("XMPP SERVICE", "DESTROYED");
		EventBus.getDefault().unregister(this);
		// The listener is removed before the disconnect task runs.
		manager.removeListener(this);
		// The disconnect is a network call, so it runs off the main thread like the connect.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				manager.disconnect();
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
			}
		}.execute();
		super.onDestroy();
	}

	@Override
	public void chatCreated(Chat chat, boolean createdLocally) {
		// Every chat, whether opened locally or by the partner, gets this service as its listener,
		// so processMessage sees all chat messages.
		chat.addMessageListener(this);
	}

	@Override
	public void processMessage(Chat smackChat, org.jivesoftware.smack.packet.Message message) {
		Log.d(TAG, "processMessage  " + message.getBody() + " " + message.toXML() + " "
				+ smackChat.toString());
		String from = smackChat.getParticipant();
		// substring(0, position) keeps the local part of the participant; for "u1@host/res" the
		// sender id is "u1".
		int position = from.indexOf("@");
		if (message.getBody() != null) {
			// The body is parsed as JSON, the sender id is overwritten with the participant's
			// local part, and the posted message then decides the notification sound.
			ChatMessage chatMessage = JsonParser.getMessageFromJSON(message.getBody());
			chatMessage.setSenderId(from.substring(0, position));
			EventBus.getDefault().post(chatMessage);
			messageNotification.playMessageNotification(chatMessage.getSenderId());
		} else {
			// A message without a body is read by the name of its first extension only; with no
			// extensions the name stays empty and nothing is posted.
			String extensions = "";
			List<ExtensionElement> extensionElement = message.getExtensions();
			if (extensionElement.size() > 0)
				extensions = extensionElement.get(0).getElementName();
			extensions = extensions.toString();
			Log.d(TAG, "extensions : " + extensions.toString());
			if (extensions != null && extensions.length() > 0) {
				if (extensions.equals("composing")) {
					Utils.Log("MESSAGE_TYPE", "Extensions -> composing");
					ChatMessage chatMessage = new ChatMessage();
					chatMessage.setMessageType(AppConfig.MESSAGE_TYPE_NOTIFICATION_USER_WRITING);
					chatMessage.setSenderId(from.substring(0, position));
					EventBus.getDefault().post(chatMessage);
				}
				if (extensions.equals("paused")) {
					Utils.Log("MESSAGE_TYPE", "Extensions -> pause");
					ChatMessage chatMessage = new ChatMessage();
					chatMessage.setMessageType(AppConfig.MESSAGE_TYPE_NOTIFICATION_USER_WRITING_PAUSE);
					chatMessage.setSenderId(from.substring(0, position));
					EventBus.getDefault().post(chatMessage);
				}
				if (extensions.equals("read")) {
					Utils.Log("MESSAGE_TYPE", "Extensions -> read");
					new MessageStatus(true, true);
					// A read extension is passed on only while Variables.chatMessage holds a
					// message with an id; it posts MessageToPartner with type 10 and the sender
					// id.
					ChatMessage chatMessage = Variables.chatMessage;
					if (chatMessage != null && chatMessage.getId() != null)
						EventBus.getDefault().post(
								new MessageToPartner(10, from.substring(0, position)));
				}
				if (extensions.equals("invite")) {
					// An invite extension asks the list to reload from the API with the "newGroup"
					// tag.
					EventBus.getDefault().post(
							new RefreshAdapter(Variables.REFRESH_ADAPTER_GET_FROM_API, "newGroup"));
				}
			}
		}
	}

	@Override
	public void connected(XMPPConnection connection) {
		Utils.Log("XMPPSTATE", "Connected");
		// connected, authenticated and reconnectionSuccessful set the flag to true; closing or a
		// failed reconnection sets it to false.
		manager.setConnected(true);

	}

	@Override
	public void authenticated(XMPPConnection connection, boolean resumed) {
		Utils.Log("XMPPSTATE", "authenticated");
		manager.setConnected(true);
	}

	@Override
	public void connectionClosed() {
		Utils.Log("XMPPSTATE", "connectionClosed");
		manager.setConnected(false);
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		// Logs the exception's message, which may be null, before setConnected(false) runs.
		Utils.Log("XMPPSTATE", "connectionClosedOnError: " + e.getMessage());
		manager.setConnected(false);
	}

	@Override
	public void reconnectionSuccessful() {
		Utils.Log("XMPPSTATE", "reconnectionSuccessful");
		manager.setConnected(true);
	}

	@Override
	public void reconnectingIn(int seconds) {
		// The flag is left as it is while waiting to reconnect.
		Utils.Log("XMPPSTATE", "reconnectingIn: " + seconds);
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Utils.Log("XMPPSTATE", "reconnectionFailed: " + e.getMessage().toString());
		manager.setConnected(false);
	}

	@Override
	public void stateChanged(Chat chat, ChatState state) {
		// Log received state information to the console
		Log.d("Chat State", chat.getParticipant() + " is typing..");
		// Chat states are only logged here; composing and paused reach the app through the
		// extension names in processMessage.
		if (ChatState.composing.equals(state)) {
			Log.d("Chat State", chat.getParticipant() + " is typing..");
		} else if (ChatState.gone.equals(state)) {
			Log.d("Chat State", chat.getParticipant() + " has left the conversation.");
		} else {
			Log.d("Chat State", chat.getParticipant() + ": " + state.name());
		}
	}
}
