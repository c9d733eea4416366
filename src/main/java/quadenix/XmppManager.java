/*
 * Wraps one Smack XMPP connection as a lazily created shared instance: connect configures a TCP
 * stream with required TLS, registers parsers and opens the socket, and login must follow before
 * any method that uses the room manager or roster. Outgoing traffic goes through sendMessage for
 * JSON chat bodies and sendStatusChangeToPartner for chat-state markers. Both pick a room when the
 * target name contains "group" and a one-to-one address otherwise. loginToAGroup joins a room and
 * installs listeners that turn incoming room messages and presences into ChatMessage events on
 * EventBus. The muc field is reassigned by every group method and always holds the room last
 * looked up; the connected flag changes only through setConnected and disconnect.
 */
package quadenix;

import android.util.Log;

import data.ChatMessage;
import data.MessageStateChange;
import data.MessageStatus;
import data.MessageToPartner;
import data.MyGroups;
import data.XmppUser;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PresenceListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.parsing.ParsingExceptionCallback;
import org.jivesoftware.smack.parsing.UnparsablePacket;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.privacy.PrivacyList;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.xdata.Form;

import utils.AppConfig;
import utils.JsonParser;
import utils.MessageNotification;
import utils.Utils;
import utils.Variables;

public class XmppManager {

    public static String XMPP_TAG = "XMMP";

    /**
     * Domain appended after "@" to bare user names for one-to-one messages, status markers and
     * room invitations.
     */
    public static String LOCALHOST = "chatapp.example";

    /**
     * Service name given to the connection configuration on each connect.
     */
    private static String SERVICE = "chatapp.example";

    /**
     * Suffix, including the "@", appended to a bare room name to form the room address; for
     * example "group42" becomes "group42" followed by this text.
     */
    public static String GROUP_SERVICE = "@conference.chatapp.example";

    public static String DEV_LEV = "http://dev1.chatapp.example/";
    public static String DEV = "dev.chatapp.example";
    public static String LIVE = "api.chatapp.example";

    /**
     * Read by connect each time it runs, so assigning another host before connect selects the
     * server for the next connection.
     */
    public static String HOST = LIVE;

    /**
     * Non-default TCP port used together with the required security mode set in connect.
     */
    private static int PORT = 5111;

    /**
     * Stored by connect and reused by login, register, and as the occupant nickname in every room
     * join or creation.
     */
    private String username, password;
    /**
     * Not updated by connect or login; it reports only what setConnected or disconnect last
     * stored.
     */
    private boolean connected;
    public static MyGroups myGroups;

    /**
     * One builder is kept across calls; each connect overwrites host, port, service name, security
     * and debugger settings before building.
     */
    private XMPPTCPConnectionConfiguration.Builder conf = XMPPTCPConnectionConfiguration.builder();

    private ReconnectionManager reconnectionManager;

    private AbstractXMPPConnection connection;
    private Chat chat;
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static XmppManager xmppManager;

    /**
     * Stored by the setter and returned by the getter only.
     */
    private OnPacketReceivedListener OnPacketReceivedListener;

    /**
     * Reassigned by each group method, so it refers to the room last looked up rather than to one
     * fixed room.
     */
    MultiUserChat muc;
    // XmppService's, so group messages honour the open chat and the group setting as one-to-one ones do.
    MessageNotification messageNotification;

    /**
     * Both stay null until login assigns them; sendMessage, the group methods and
     * isUsersAvailabilityStatus dereference them.
     */
    private MultiUserChatManager manager;
    private Roster roster;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static XmppManager getInstance() {
        if (xmppManager == null) {
            xmppManager = new XmppManager();
        }
        return xmppManager;
    }

    /**
     * Saves the credentials, builds a fresh configuration and connection, then opens the stream;
     * it does not authenticate, so login has to be called next. The field then points at the new
     * connection.
     */
    public void connect(XmppUser xmppUser, ConnectionListener connectionListener)
            throws IOException, XMPPException, SmackException, NoSuchAlgorithmException, KeyManagementException {
        final String userName = xmppUser.getXmppUserName();
        final String userPass = xmppUser.getXmppUserPassword();
        this.username = userName;
        this.password = userPass;
        conf.setHost(HOST);
        conf.setPort(PORT);
        conf.setServiceName(SERVICE);
        conf.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        conf.setDebuggerEnabled(true);

        // ProviderManager is static, so these parsers apply to every connection; each element name
        // and namespace pair is registered again on every connect.
        ProviderManager.addExtensionProvider("result", "urn:xmpp:mam:tmp", new Archive313.Archive313Provider());
        ProviderManager.addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceipt.Provider());
        ProviderManager.addExtensionProvider("request", new DeliveryReceiptRequest().getNamespace(), new DeliveryReceiptRequest.Provider());

        ProviderManager.addIQProvider("servertime", "urn:xmpp:mrpresence", new ServerTime_IQProvider());


        connection = new XMPPTCPConnection(conf.build());

        // Called for stanzas Smack fails to parse; the raw stanza text is passed to
        // getMessageFromStanza so such messages are still extracted.
        connection.setParsingExceptionCallback(new ParsingExceptionCallback() {
            @Override
            public void handleUnparsablePacket(UnparsablePacket stanzaData) throws Exception {
                Log.i("handleUnparsablePacket", " " + stanzaData.getContent().length());
                Log.i("handleUnparsablePacket1", stanzaData.getContent().toString());
                Log.i("handleUnparsablePacket2", " " + stanzaData.getContent().getClass());

                // The logs above print the content's length, text and runtime class; the cast
                // expects an XmlStringBuilder.
                XmlStringBuilder xmlStringBuilder = (XmlStringBuilder) stanzaData.getContent();
                StringBuilder.getMessageFromStanza(xmlStringBuilder.toString());
                super.handleUnparsablePacket(stanzaData);
            }
        });

        // Opens the socket and negotiates the required TLS; authentication happens later in login.
        connection.connect();
    }

    /**
     * Must run after connect: it advertises features, authenticates with the resource "Android",
     * turns on receipts, obtains the room manager and roster, and announces availability.
     */
    public void login() throws IOException, XMPPException, SmackException {

        Utils.Log(XMPP_TAG, "User: " + username);

        // Features are added before logging in, so the disco#info replies for this session already
        // list privacy-list support.
        ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(connection);
        sdm.addFeature("http://jabber.org/protocol/disco#info");
        sdm.addFeature("jabber:iq:privacy");

        connection.login(username, password, "Android");
        // With mode always, every incoming message that asks for a receipt is answered;
        // ReceiptReceiver gets receipts for messages this client sent.
        DeliveryReceiptManager.getInstanceFor(connection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        DeliveryReceiptManager.getInstanceFor(connection).addReceiptReceivedListener(new ReceiptReceiver());
        // Manual mode leaves incoming subscription requests for the application to accept or
        // reject.
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
        manager = MultiUserChatManager.getInstanceFor(connection);
        roster = Roster.getInstanceFor(connection);


        // Available presence makes this user appear online to contacts and room occupants.
        Presence presence = new Presence(Presence.Type.available);

        connection.sendPacket(presence);
        Utils.Log(XMPP_TAG, "connection: " + connection.isConnected());
    }

    /**
     * Looks up the roster presence for the given address; true only for type available, so
     * unavailable or unknown contacts give false. Requires login to have set the roster.
     */
    public boolean isUsersAvailabilityStatus(String xmppUserName){
        Presence presence = roster.getPresence(xmppUserName);

        if (presence.getType() == Presence.Type.available) {
            Utils.Log("USER_STATUS", xmppUserName + " -> AVAILABLE" );
            return true;
        }else{
            Utils.Log("USER_STATUS", xmppUserName + " -> NOT AVAILABLE");
            return false;
        }
    }

    /**
     * Creates a server account from the stored credentials; it needs an open connection but not a
     * login.
     */
    public void register() throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException {
        AccountManager accountManager = AccountManager.getInstance(connection);
        accountManager.createAccount(username, password);
    }

    /**
     * Gives false while no connection exists; otherwise the stored flag, which reflects
     * setConnected and disconnect rather than the socket state.
     */
    public boolean isConnected() {
        return connection != null ? connected : false;
    }

    /**
     * The listener is attached to the ChatManager of the current connection, so it has to be added
     * again after connect builds a new one.
     */
    public void listenForMessages(ChatManagerListener chatManagerListener) {
        ChatManager.getInstanceFor(connection).addChatListener(chatManagerListener);
    }

    public void removeListener(ChatManagerListener chatManagerListener) {
        // The null check lets this run before any connect.
        if (connection != null)
            ChatManager.getInstanceFor(connection).removeChatListener(chatManagerListener);
    }

    /**
     * Sends a JSON chat body: the parsed message's id becomes the stanza id, a receipt is
     * requested, and a MessageStateChange with code 1 is posted after sending. Returns the stanza
     * id for one-to-one sends and an empty string for room sends.
     */
    public String sendMessage(String chatUserName, String chatMessage) throws SmackException.NotConnectedException {

        Message msg = new Message();
        // Stays empty on the room path, which never assigns it.
        String stanzaId = "";
        MessageStatus messageStatus = new MessageStatus(false, false);

        // The parsed object is only used for its id, in the stanza id and in the posted events.
        ChatMessage chatMessageIns = JsonParser.getMessageFromJSON(chatMessage);
        // The stanza carries the message's own id, so its delivery receipt names that message.
        if (chatMessageIns != null) {
            msg.setStanzaId(chatMessageIns.getId());
        }

        // A substring test: any name containing "group" anywhere goes to the room "name" plus
        // GROUP_SERVICE; "user7" instead goes to "user7@" plus LOCALHOST.
        if (chatUserName.contains("group")) {
            muc = manager.getMultiUserChat(chatUserName + GROUP_SERVICE);
            msg.setType(Message.Type.groupchat);
            msg.setBody(chatMessage);
            try {
                // The receipt request makes a receiving client that supports receipts answer with
                // a receipt naming this stanza id.
                DeliveryReceiptRequest.addTo(msg);
                muc.sendMessage(msg);
                // Posted only when the send returns; a NotConnectedException is logged and no
                // event is posted.
                EventBus.getDefault().post(new MessageStateChange(1, chatMessageIns.getId(), messageStatus));
            } catch (SmackException.NotConnectedException e) {
                Log.e(XMPP_TAG, "Exception " + e.getMessage());
            }
        } else {
            msg.setType(Message.Type.chat);
            msg.setBody(chatMessage);
            msg.setTo(chatUserName + "@" + LOCALHOST);

            DeliveryReceiptRequest.addTo(msg);
            // Unlike the room branch, a NotConnectedException here propagates to the caller and
            // skips the event.
            connection.sendPacket(msg);

            EventBus.getDefault().post(new MessageStateChange(1, chatMessageIns.getId(), messageStatus));
            // Either the id taken from the JSON or the one Smack generated for the message.
            stanzaId = msg.getStanzaId();
        }

        return stanzaId;
    }

    /**
     * Holds the chat-state name chosen by the latest call; sendStatusChangeToPartner is
     * synchronized, so the assignment and its copy into a local happen under one lock.
     */
    private String element = "";

    /**
     * Turns a status code into a chat-state extension and sends it either to each id in the list,
     * to a room when the id contains "group", or to one partner.
     */
    public synchronized void sendStatusChangeToPartner(MessageToPartner messageToPartner) {

        final Message msg = new Message();
        Utils.Log("REMOVE_TEST", "XMPP MessageToPartner: " + messageToPartner.getType() + "  XMPP ID: " + messageToPartner.getXmppId());
        // Codes 1 to 7 map in order to composing, paused, read, invite, exit, removed and joined.
        switch (messageToPartner.getType()) {

            case 1:
                element = "composing";
                break;
            case 2:
                element = "paused";
                break;
            case 3:
                element = "read";
                break;
            case 4:
                element = "invite";
                break;
            case 5:
                element = "exit";
                break;
            case 6:
                element = "removed";
                break;
            case 7:
                element = "joined";
                break;
        }
        // Smack writes the stanza later, on its own thread: each message keeps the element of its call
        final String element = this.element;

        // "removed" and "joined" extensions carry the affected user
        if (element == "removed" || element == "joined") {
            // Attribute text with a leading space, spliced into the tag below; for user "user7"
            // the tag reads <removed xmlns='...' user='user7' />.
            final String userIdWithElement = " user='"+ messageToPartner.getRemovedUserXmppId() + "'"; 
            
            // First extension: the state element itself, carrying the affected user as an
            // attribute.
            msg.addExtension(new ExtensionElement() {
                @Override
                public String getNamespace() {
                    return "http://jabber.org/protocol/chatstates";
                }

                @Override
                public String getElementName() {
                    return element;
                }

                @Override
                public CharSequence toXML() {
                    return "<" + element + " xmlns='http://jabber.org/protocol/chatstates'" + userIdWithElement + " />";
                }
            });

            // Second extension, whose element name is the user id itself; the room listener in
            // loginToAGroup reads the affected user from this element name at position 2 of the
            // extension list.
            final String userId = messageToPartner.getRemovedUserXmppId().toString();

            msg.addExtension(new ExtensionElement() {
                @Override
                public String getNamespace() {
                    return "http://jabber.org/protocol/chatstates";
                }

                @Override
                public String getElementName() {
                    return userId;
                }

                @Override
                public CharSequence toXML() {
                    return "<" + userId + " xmlns='http://jabber.org/protocol/chatstates'/>";
                }
            });
        } // other chat state extensions here
        else {
            // Every other state is a bare element in the chat-states namespace, such as <paused
            // xmlns='...'/>.
            msg.addExtension(new ExtensionElement() {
                @Override
                public String getNamespace() {
                    return "http://jabber.org/protocol/chatstates";
                }

                @Override
                public String getElementName() {
                    return element;
                }

                @Override
                public CharSequence toXML() {
                    return "<" + element + " xmlns='http://jabber.org/protocol/chatstates'/>";
                }
            });
        }

        // A non-empty id list takes precedence over getXmppId; the one message is re-addressed on
        // each pass and sent as a new Message built from it.
        if (messageToPartner.getArrayListXmppIds() != null && messageToPartner.getArrayListXmppIds().size() > 0) {
            for (int i = 0; i < messageToPartner.getArrayListXmppIds().size(); i++) {
                msg.setType(Message.Type.chat);
                msg.setTo(messageToPartner.getArrayListXmppIds().get(i) + "@" + LOCALHOST);
                try {
                    connection.sendPacket(new Message(msg));
                } catch (SmackException.NotConnectedException e) {
                    // A failed send is printed and the loop goes on to the next recipient.
                    e.printStackTrace();
                }
            }
        } else if (messageToPartner.getXmppId().contains("group")) {
            // group chat
            Utils.Log("REMOVE_TEST", "XMPP MessageToPartner group ");
            // Room sends add no receipt request, unlike sendMessage.
            muc = manager.getMultiUserChat(messageToPartner.getXmppId() + GROUP_SERVICE);
            msg.setType(Message.Type.groupchat);

            try {
                Utils.Log("REMOVE_TEST", "XMPP send messgae " + msg.toString());
                muc.sendMessage(msg);
            } catch (SmackException.NotConnectedException e) {
                Log.e(XMPP_TAG, "Exception " + e.getMessage());
                Utils.Log("REMOVE_TEST", "XMPP send messgae error" + e.getMessage());
            }
        } else {
            // single message
            msg.setType(Message.Type.chat);
            // Bare partner name plus "@" and LOCALHOST, the same addressing as sendMessage.
            msg.setTo(messageToPartner.getXmppId() + "@" + LOCALHOST);
            try {
                connection.sendPacket(msg);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the flag first, so isConnected reports false even when no connection exists; the
     * connection object stays assigned until the next connect replaces it.
     */
    public void disconnect() {
        connected = false;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * The only way the flag becomes true; connect and login never set it.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public XMPPConnection getConnection() {
        return connection;
    }

    public OnPacketReceivedListener getOnPacketReceivedListener() {
        return OnPacketReceivedListener;
    }

    public void setOnPacketReceivedListener(OnPacketReceivedListener onPacketReceivedListener) {
        OnPacketReceivedListener = onPacketReceivedListener;
    }

    public interface OnPacketReceivedListener {
        void onPacketReceived(Packet packet);
    }


    /**
     * Creates or joins a fixed room name with the stored username as nickname, then submits a
     * configuration form that makes the room persistent and turns on muc#roomconfig_mam.
     */
    public void createGroup(String participants) {
        String roomName = "aaaabbbb123222";

        muc = manager.getMultiUserChat(roomName + GROUP_SERVICE);
        try {
            muc.createOrJoin(username);
            Form form = muc.getConfigurationForm();
            // Answers go into an answer form derived from the server's configuration form, which
            // is what sendConfigurationForm expects.
            Form submitForm = form.createAnswerForm();

            submitForm.setAnswer("muc#roomconfig_persistentroom", true);
            submitForm.setAnswer("muc#roomconfig_mam", true);
            muc.sendConfigurationForm(submitForm);
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the caller's message to type groupchat in place and sends it to the room; a
     * NotConnectedException is only logged.
     */
    public void sendGroupMessage(String groupName, Message message) {

        muc = manager.getMultiUserChat(groupName + GROUP_SERVICE);
        Log.d(XMPP_TAG, "sendGroupMessage to " + groupName + " message:" + message);
        message.setType(Message.Type.groupchat);

        try {
            muc.sendMessage(message);
        } catch (SmackException.NotConnectedException e) {
            Log.e(XMPP_TAG, "Exception " + e.getMessage());
        }
    }

    /**
     * Joins the named room if not yet joined and, only when that join succeeds, installs the
     * message and participant listeners; a later call for an already joined room adds no second
     * set of listeners.
     */
    public void loginToAGroup(String GroupName) {
        if (manager != null) {
            muc = manager.getMultiUserChat(GroupName + GROUP_SERVICE);
            if (muc != null) {
                // request no discussion history on join
                DiscussionHistory history = new DiscussionHistory();
                // Zero stanzas of history, so earlier room messages are not replayed as new events
                // on join.
                history.setMaxStanzas(0);

                if (!muc.isJoined()) {
                    try {
                        // Joins with the username as nickname, no password and the default reply
                        // timeout; failures are printed and the isJoined check below decides
                        // whether listeners are added.
                        muc.join(username, null, history, SmackConfiguration.getDefaultPacketReplyTimeout());

                    } catch (XMPPException.XMPPErrorException e) {
                        e.printStackTrace();
                    } catch (SmackException.NoResponseException e) {
                        e.printStackTrace();
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }

                    // Room-domain marker with a trailing slash, used to split a full occupant
                    // address "room@conference.../nick" into room part and nickname.
                    final String strIsGroup = "@conference.chatapp.example/";

                    if (muc.isJoined()) {
                        muc.addMessageListener(new MessageListener() {
                            @Override
                            public void processMessage(Message message) {
                                String extension = "";
                                List<ExtensionElement> extensionElement;

                                // For room messages this is the full occupant address, room then
                                // "/" then nickname.
                                String from = message.getFrom();

                                Utils.Log("REMOVE_TEST", "MESSAGE: " + message.toString());

                                int positionOfA = from.indexOf("@");
                                // Room name before "@"; "group42@conference.../user7" gives
                                // "group42".
                                String xmpp = from.substring(0, positionOfA);

                                Utils.Log("USERMODE1", from + " -> " + XmppManager.getInstance().isUsersAvailabilityStatus(from) + "  xmpp: " + xmpp);

                                // message received
                                if (message.getBody() != null) {

                                    ChatMessage chatMessage = new ChatMessage();
                                    // The empty object is replaced at once by the parsed JSON
                                    // body.
                                    chatMessage = JsonParser.getMessageFromJSON(message.getBody());

                                    // The room echoes this client's own messages back; comparing
                                    // the JSON sender with the username drops them, while others
                                    // get the sender nickname, the room name, an event and a
                                    // sound.
                                    if (!chatMessage.getSenderId().equals(username)) {
                                        // the member who spoke: the occupant's nick, after the "/"
                                        chatMessage.setSenderId(from.substring(from.indexOf("/") + 1));
                                        chatMessage.setGroupXmppName(xmpp);

                                        EventBus.getDefault().post(chatMessage);
                                        messageNotification.playMessageNotification(xmpp);
                                    }
                                    return;
                                }

                                // retrieve extensions here
                                int positionOfFillSymbol = from.indexOf("/");
                                // Only bodiless messages reach here, which is how
                                // sendStatusChangeToPartner sends its state markers.
                                extensionElement = message.getExtensions();


                                if (extensionElement.size() > 0) {
                                    // Takes the element name at position 1 of the extension list
                                    // as the state name; with no extensions it stays empty and no
                                    // branch below matches.
                                    extension = extensionElement.get(1).getElementName();
                                }

                                extension = extension.toString();
                                // Nickname after the "/"; when there is no "/", indexOf gives -1,
                                // the start becomes 0 and the whole address is used.
                                String xmppId = from.substring(positionOfFillSymbol + 1, from.length());
                                Utils.Log("EXTENSION", extension);

                                if (extension != null && extension.length() > 0) {
                                    Utils.Log("REMOVE_TEST", "Xmpp Manager Extension: " + extension);

                                    // When partner started to type

                                    if (extension.equals("composing")) {
                                        // Typing event: sender is the typing nickname, group is
                                        // the room name.
                                        Utils.Log("MESSAGE_TYPE", "Extensions -> composing");
                                        ChatMessage isTypingChatMessage = new ChatMessage();
                                        isTypingChatMessage.setMessageType(AppConfig.MESSAGE_TYPE_NOTIFICATION_USER_WRITING);
                                        isTypingChatMessage.setSenderId(xmppId);
                                        isTypingChatMessage.setGroupXmppName(xmpp);

                                        EventBus.getDefault().post(isTypingChatMessage);
                                    }

                                    // When partner not writing anymore
                                    if (extension.equals("paused")) {
                                        // Same event shape as composing, with the pause type.
                                        Utils.Log("MESSAGE_TYPE", "Extensions -> pause");
                                        ChatMessage isTypingChatMessage = new ChatMessage();
                                        isTypingChatMessage.setMessageType(AppConfig.MESSAGE_TYPE_NOTIFICATION_USER_WRITING_PAUSE);
                                        isTypingChatMessage.setSenderId(xmppId);
                                        isTypingChatMessage.setGroupXmppName(xmpp);

                                        EventBus.getDefault().post(isTypingChatMessage);
                                    }

                                    // When message was read
                                    if (extension.equals("read")) {
                                        new MessageStatus(true, true);
                                        // Works on the shared Variables.chatMessage, tagging it
                                        // with this room's name.
                                        ChatMessage isTypingChatMessage = Variables.chatMessage;
                                        if (isTypingChatMessage != null) {
                                            isTypingChatMessage.setGroupXmppName(xmpp);
                                        }

                                        Utils.Log("MESSAGE_TYPE", "Extensions -> read " + (isTypingChatMessage == null) + "   " + (isTypingChatMessage == null || isTypingChatMessage.getId() == null));

                                        // Only when a current message with an id exists is a
                                        // MessageToPartner with code 10 and the reader's nickname
                                        // posted.
                                        if (isTypingChatMessage != null && isTypingChatMessage.getId() != null) {
                                            MessageToPartner messageToPartner = new MessageToPartner(10, xmppId);
                                            EventBus.getDefault().post(messageToPartner);
                                        }
                                    }

                                    // when user left the group
                                    if (extension.equals("exit")) {
                                        // Index of the room-domain marker; the text before it is
                                        // the room name, for example "group42".
                                        int pos = from.indexOf(strIsGroup);

                                        final String strLeaverUserXmppId = from.substring(0, pos);

                                        // A positive index means a non-empty room name in front of
                                        // the marker; the event then carries the nickname as
                                        // sender and the room as group.
                                        if (pos > 0) {
                                            final ChatMessage chatMessage = new ChatMessage();
                                            chatMessage.setJoinedUserXmppName(xmpp);
                                            chatMessage.setSenderId(xmppId);
                                            chatMessage.setGroupXmppName(strLeaverUserXmppId);
                                            chatMessage.setMessageType(AppConfig.MESSAGE_TYPE_NOTIFICATION_USER_LEFT);

                                            EventBus.getDefault().post(chatMessage);
                                        }
                                    }

                                    // when user removed from team
                                    if (extension.equals("removed")) {
                                        Utils.Log("REMOVE_TEST", "Xmpp Manager Extension: remove !");

                                        // Same split as for exit: the room name is the text before
                                        // the marker.
                                        int pos = from.indexOf(strIsGroup);
                                        final String strLeaverUserXmppId = from.substring(0, pos);

                                        if (pos > 0) {
                                            // The affected user is the element name at position 2,
                                            // the second extension added by
                                            // sendStatusChangeToPartner for removed.
                                            String strRemovedUserXmpp = extensionElement.get(2).getElementName();

                                            ChatMessage chatMessage = new ChatMessage();
                                            chatMessage.setSenderId(xmppId);
                                            chatMessage.setGroupXmppName(strLeaverUserXmppId);
                                            chatMessage.setMessageType(AppConfig.MESSAGE_TYPE_NOTIFICATION_USER_REMOVED);
                                            // add this user to removed user's list
                                            chatMessage.setRemovedUserXmppName(strRemovedUserXmpp);
                                            Utils.Log("REMOVE_TEST_LIST_FROM", message.getFrom() + "  " + message.getBody() + " -> " + chatMessage.getRemovedUserXmppName());

                                            EventBus.getDefault().post(chatMessage);
                                        }
                                    }

                                    // when user added to team
                                    if (extension.equals("joined")) {
                                        // Mirrors the removed branch; only the posted message type
                                        // differs.
                                        Utils.Log("REMOVE_TEST", "Xmpp Manager Extension: remove !");

                                        int pos = from.indexOf(strIsGroup);
                                        final String strLeaverUserXmppId = from.substring(0, pos);

                                        if (pos > 0) {
                                            // For joined as well, the user id comes from the
                                            // element name at position 2.
                                            String strRemovedUserXmpp = extensionElement.get(2).getElementName();

                                            ChatMessage chatMessage = new ChatMessage();
                                            chatMessage.setSenderId(xmppId);
                                            chatMessage.setGroupXmppName(strLeaverUserXmppId);
                                            chatMessage.setMessageType(AppConfig.MESSAGE_TYPE_NOTIFICATION_USER_JOINED);
                                            // add this user to joined user's list
                                            chatMessage.setRemovedUserXmppName(strRemovedUserXmpp);
                                            Utils.Log("REMOVE_TEST_LIST_FROM", message.getFrom() + "  " + message.getBody() + " -> " + chatMessage.getRemovedUserXmppName());

                                            EventBus.getDefault().post(chatMessage);
                                        }
                                    }
                                }
                            }
                        });

                        // Turns each occupant presence into a user-action event: join for
                        // available presence, left for any other type.
                        muc.addParticipantListener(new PresenceListener() {

                            @Override
                            public void processPresence(Presence presence) {
                                String from = presence.getFrom();
                                int pos = from.indexOf(strIsGroup);
                                String xmppId = from;

                                if (pos > 0) {
                                    // Nickname after the marker; with the marker at index 7 it
                                    // starts at 7 plus the marker's length.
                                    xmppId = from.substring(pos + strIsGroup.length());

                                    final ChatMessage chatMessage = new ChatMessage();
                                    chatMessage.setJoinedUserXmppName(xmppId);
                                    Utils.Log("USERMODE2", username + " -> " + XmppManager.getInstance().isUsersAvailabilityStatus(xmppId) + "  xmpp: " + xmppId);

                                    String strGroupId = from.substring(0, pos);

                                    chatMessage.setGroupXmppName(strGroupId);
                                    // Sender is set to the room name rather than to the occupant.
                                    chatMessage.setSenderId(strGroupId);
                                    chatMessage.setMessageType(AppConfig.MESSAGE_TYPE_NOTIFICATION_USER_ACTION);

                                    if (presence.getType() == Presence.Type.available) {
                                        chatMessage.setActionType(AppConfig.CHAT_MESSAGE_USER_ACTION_JOIN);
                                    } else {
                                        chatMessage.setActionType(AppConfig.CHAT_MESSAGE_USER_ACTION_LEFT);
                                    }

                                    // This client's own join and leave presences are not posted.
                                    if (!chatMessage.getJoinedUserXmppName().equals(username)) {
                                        EventBus.getDefault().post(chatMessage);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Joins each listed room in order with the stored nickname; a failure for one room is logged
     * and the loop moves on, and muc ends up as the last room. No listeners are installed here,
     * unlike loginToAGroup.
     */
    public void loginToMyGroup(ArrayList<String> myGroups) throws XMPPException.XMPPErrorException, SmackException {
        for (String group : myGroups) {
            muc = manager.getMultiUserChat(group + GROUP_SERVICE);
            Log.d(XMPP_TAG, "my groups size " + group + " " + muc.getRoom());
            try {
                muc.join(username);
            } catch (Exception e) {
                Log.e(XMPP_TAG, "Exception " + e.getMessage());
            }
        }
    }

    public void XMPPAddNewPrivacyList(String xmppPartnerName) {

    }


    /**
     * Rebuilds the privacy list named blockedList with its existing entries plus a deny rule for
     * the given address, then activates it; returns true only if the update, activation and
     * re-fetch all succeed.
     */
    public boolean blockUser(final String xmppPartnerName) {


        boolean result = false;

        final String Black_List = "blockedList";

        PrivacyListManager privacyManager = PrivacyListManager.getInstanceFor(getConnection());


        if (privacyManager != null) {
            List<PrivacyList> plists = new ArrayList<>();

            // fetch the existing privacy lists
            try {
                // Fetch errors are printed and leave the list empty, so no existing entries are
                // copied below.
                plists = privacyManager.getPrivacyLists();
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }

            List<PrivacyItem> items = new ArrayList<>();
            // Lowest order used for a new rule; existing entries raise it to one past their
            // highest order.
            long order = 7;
            // keep the users already on the block list
            for (PrivacyList plist : plists) {
                if (Black_List.equals(plist.getName())) {
                    for (PrivacyItem existing : plist.getItems()) {
                        items.add(existing);
                        // Orders 7 and 9 already present give 10 for the new rule; an empty list
                        // keeps 7.
                        order = Math.max(order, existing.getOrder() + 1);
                    }
                }
            }

            // A jid-type rule with allow false, so stanzas matching this address are denied.
            PrivacyItem item = new PrivacyItem(PrivacyItem.Type.jid,xmppPartnerName, false, order);
            items.add(item);

            try {
                // The whole item list is written back, which replaces the stored list with old
                // entries plus the new one.
                privacyManager.updatePrivacyList(Black_List,items);
                // Activating the list makes its rules apply to this session.
                privacyManager.setActiveListName(Black_List);
                // The fetched list is discarded; the call only has to succeed for result to become
                // true.
                privacyManager.getPrivacyList(Black_List);
                result = true;
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }


        }

        return result;

    }

    /**
     * Same steps as createGroup, but for the room name the caller passes.
     */
    public void newGroup(String groupName) {
        muc = manager.getMultiUserChat(groupName + GROUP_SERVICE);
        try {
            muc.createOrJoin(username);
            Form form = muc.getConfigurationForm();
            Form submitForm = form.createAnswerForm();

            submitForm.setAnswer("muc#roomconfig_persistentroom", true);
            submitForm.setAnswer("muc#roomconfig_mam", true);
            muc.sendConfigurationForm(submitForm);
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one invitation per id, addressed as id plus "@" plus LOCALHOST with an empty reason; a
     * failure is logged and the loop continues.
     */
    public void inviteFriends(String groupName, ArrayList<String> friendsIds) {
        muc = manager.getMultiUserChat(groupName + GROUP_SERVICE);
        for (String friendId : friendsIds) {
            try {
                muc.invite(friendId + "@" + LOCALHOST, "");
            } catch (SmackException.NotConnectedException e) {
                Log.e(XMPP_TAG, "Exception " + e.getMessage());
            }
        }
    }
}
