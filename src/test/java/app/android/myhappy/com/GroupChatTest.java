/*
 * Robolectric tests for group chats whose other members are real XMPP clients running in the same
 * JVM. Each Member signs up through AppHost, reads the XMPP name, password and token that sign-up
 * stored, and logs in with its own Smack connection, which records every message it gets. users()
 * builds two members and then the device user. It starts by hand the XmppService the sign-up asked
 * for and waits for the app's own login; close() stops the service and both member connections.
 * Groups are made through the app's screens by createGroup. Checks read the app's views, the
 * members' received messages, and the backend stub's state file through backend() and group().
 */
package app.android.myhappy.com;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.myhappy.R;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import data.ChatMessage;
import data.Contact;
import de.greenrobot.event.EventBus;
import quadenix.XmppManager;
import quadenix.XmppService;
import utils.SharePreferencesFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group chats, with members on other devices (their own XMPP clients). */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    /** Another user's device: an account made through the sign-up screens, then a plain Smack client. */
    static class Member {
        /**
         * digits is a fresh number per member. xmpp and token are filled from shared preferences
         * after sign-up; room is set only once joins() has run.
         */
        String name, digits = AppHost.newPhoneNumber(), xmpp, token;
        MultiUserChat room;
        XMPPTCPConnection connection;
        /**
         * Smack's async listener writes this list on its own thread while the test thread iterates
         * it, so a copy-on-write list allows iterating while messages arrive.
         */
        final List<Message> received = new CopyOnWriteArrayList<Message>();

        Member(String name) throws Exception {
            this.name = name;
            AppHost.signUp(digits, false);
            // The credentials are read straight after this member's sign-up, before any later
            // sign-up in the same app can replace them.
            xmpp = SharePreferencesFunctions.getXmppUserNameToSharePreferences(RuntimeEnvironment.getApplication()).getXmppUserName();
            token = SharePreferencesFunctions.getAuthTokenFromSharedPreferences(RuntimeEnvironment.getApplication());
            String password = SharePreferencesFunctions.getXmppUserNameToSharePreferences(RuntimeEnvironment.getApplication()).getXmppUserPassword();
            // With security mode required, connect() fails rather than fall back to an unencrypted
            // connection.
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost("api.chatapp.example").setPort(5111)
                    .setServiceName("chatapp.example").setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
            connection.connect();
            try {
                // Registration is tried every time. Any failure is swallowed, and login below is
                // what shows whether the name and password work.
                org.jivesoftware.smackx.iqregister.AccountManager.getInstance(connection).createAccount(xmpp, password);
            } catch (Exception e) {
                // the account exists already
            }
            connection.login(xmpp, password, "Android");
            // Only message stanzas pass the filter, so the cast holds. Room messages, notices and
            // invitations are all stored, and the methods below filter them by type, body and
            // extension.
            connection.addAsyncStanzaListener(new StanzaListener() {
                public void processPacket(Stanza stanza) {
                    received.add((Message) stanza);
                }
            }, StanzaTypeFilter.MESSAGE);
        }

        /** Enters the group's room as the app does (nick = own XMPP name), as after the invitation. */
        void joins(String group) throws Exception {
            // The room address is the group's backend name at the conference subdomain; the nick
            // is the member's XMPP name.
            room = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(group + "@conference.chatapp.example");
            room.join(xmpp);
        }

        /** Says a text in the room as the app would: the JSON body over XMPP, then the report to the backend. */
        void says(String group, String text) throws Exception {
            // message_id is the XMPP name followed by the timestamp; for example, name "abc" at ts
            // "123" gives "abc123".
            String ts = "" + System.currentTimeMillis();
            String body = new JSONObject().put("message_type", 1).put("sender_xmpp_id", xmpp).put("timestamp", ts)
                    .put("message_id", xmpp + ts).put("message_text", text).toString();
            Message m = room.createMessage();
            m.setBody(body);
            room.sendMessage(m);
            // The form repeats the plain text and the full JSON body, both URL-encoded, with the
            // group name as receiver. Opening the response stream is what sends the request, and
            // it throws on an HTTP error status.
            String form = "token=" + token + "&version=test&receiver_xmpp_id=" + group + "&message=" + URLEncoder.encode(text, "UTF-8")
                    + "&data=" + URLEncoder.encode(body, "UTF-8");
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example/api/v1/user/pushnotification").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
            c.getInputStream().close();
        }

        /** A body-less room message with the chat-state element, as the app sends it while typing. */
        void types() throws Exception {
            Message m = room.createMessage();
            // There is no body, so heard() skips this message, while gotInRoom("composing") and
            // got("composing") can find it.
            m.addExtension(new DefaultExtensionElement("composing", "http://jabber.org/protocol/chatstates"));
            room.sendMessage(m);
        }

        /** Whether a room message with that text reached this device. */
        boolean heard(String text) throws Exception {
            for (Message m : received)
                if (m.getType() == Message.Type.groupchat && m.getBody() != null && text.equals(new JSONObject(m.getBody()).optString("message_text"))) return true;
            return false;
        }

        /** Whether a body-less room message carrying that element reached this device. */
        boolean gotInRoom(String element) {
            for (Message m : received)
                if (m.getType() == Message.Type.groupchat && m.getBody() == null)
                    for (org.jivesoftware.smack.packet.ExtensionElement e : m.getExtensions()) if (e.getElementName().equals(element)) return true;
            return false;
        }

        /** How many body-less messages with that first element reached this device. */
        int got(String element) {
            int n = 0;
            for (Message m : received)
                if (m.getBody() == null && m.getExtensions().size() > 0 && m.getExtensions().get(0).getElementName().equals(element)) n++;
            return n;
        }
    }

    /**
     * ann and bob are the other members; central is the device user's hub, me its XMPP name, and
     * service the XmppService that close() destroys.
     */
    Member ann, bob;
    Activity central;
    String me;
    ServiceController<XmppService> service;

    @Before
    public void users() throws Exception {
        // Clearing the static default makes the next EventBus.getDefault() build a new bus, so no
        // subscriber left from an earlier test receives this test's events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ann = new Member("Ann");
        bob = new Member("Bob");
        // The device user signs up last, so its data is what the app's shared preferences hold
        // while the test runs.
        central = AppHost.signUp(AppHost.newPhoneNumber(), false);
        me = SharePreferencesFunctions.getXmppUserNameToSharePreferences(central).getXmppUserName();
        // The sign-up only asks for the service; start it as the system would, and wait for the login.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Creates the service from the intent the sign-up requested, then delivers one start
        // command with no flags and start id 1. The poll waits up to 20 s for the authenticated
        // connection.
        service = Robolectric.buildService(XmppService.class, started).create().startCommand(0, 1);
        AppHost.waitFor("the XMPP login", 20000, new Callable<Boolean>() {
            public Boolean call() {
                return XmppManager.getInstance().getConnection() != null && XmppManager.getInstance().getConnection().isAuthenticated();
            }
        });
    }

    /** Puts the members in the device's address book; the Contacts tab then syncs the app users. */
    void addToContacts(Member... members) throws Exception {
        AppHost.installDevice();
        // Only READ_CONTACTS is granted. Clicking the Contacts tab after the members are stored is
        // what starts the app's sync.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        for (Member m : members) add(m.name, m);
        central.findViewById(R.id.linearlayout_bottom_tab_contacts).performClick();
    }

    static void add(String name, Member m) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // One raw contact with no account, then its name row and its phone row. Both point back to
        // it through back-reference 0, the index of the first operation in the batch.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, "+1" + m.digits).build());
        RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /** The saved app contact of that member, once the sync has stored it. */
    static Contact contact(final Member m) throws Exception {
        // Polls for up to 15 s for the contact that the sync saved in shared preferences, matched
        // by XMPP name; saved() returns null while it is absent.
        AppHost.waitFor(m.xmpp + " as an app contact", 15000, new Callable<Boolean>() {
            public Boolean call() { return saved(m) != null; }
        });
        return saved(m);
    }

    static Contact saved(Member m) {
        for (Contact c : SharePreferencesFunctions.getMyHappyContactsFromSharedPreferences(RuntimeEnvironment.getApplication()))
            if (m.xmpp.equals(c.getXmppUserName())) return c;
        return null;
    }

    @After
    public void close() {
        if (service != null) service.destroy();
        ann.connection.disconnect();
        bob.connection.disconnect();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    static JSONObject backend() throws Exception {
        // The backend stub keeps its state as JSON in a fixed file. Reading it anew on each call
        // shows changes made since the previous read.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("/var/lib/myhappy-stubs/backend/state.json")), "UTF-8"));
    }

    /** The backend's record of the group with that public name. */
    static JSONObject group(String publicName) throws Exception {
        JSONArray all = backend().getJSONArray("groups");
        // Searching from the end makes the newest group with that public name win if names repeat;
        // null if there is none.
        for (int i = all.length() - 1; i >= 0; i--)
            if (all.getJSONObject(i).getString("public_name").equals(publicName)) return all.getJSONObject(i);
        return null;
    }

    /** Ticks the rows with those names in a contact list screen. */
    static void tick(Activity screen, String... names) {
        ListView list = (ListView) screen.findViewById(R.id.listview_contact_list_with_indexer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through getView without a recycled view, and the tick view of a
            // matching row is clicked. Rows without a name view are skipped.
            View row = list.getAdapter().getView(i, null, list);
            TextView rowName = (TextView) row.findViewById(R.id.textview_contact_name_in_listview_item);
            if (rowName != null && Arrays.asList(names).contains(rowName.getText().toString())) row.findViewById(R.id.imageview_add_to_favourite_visible).performClick();
        }
    }

    /** Creates a group through the screens: Chats tab, New, Ann and Bob ticked, Next, Done, the group named; returns the group screen, which opened its chat. */
    Activity createGroup(String name) throws Exception {
        addToContacts(ann, bob);
        // Both members must be saved as app contacts before the New screen can list them.
        contact(ann);
        contact(bob);
        central.findViewById(R.id.linearlayout_bottom_tab_chats).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        central.findViewById(R.id.textview_central_activity_new).performClick();
        Activity newChat = AppHost.startNext(central);
        tick(newChat, "Ann", "Bob");
        // Next, then Done, lead to the naming screen; textview_add_text submits the typed name.
        newChat.findViewById(R.id.textview_next).performClick();
        newChat.findViewById(R.id.textview_done).performClick();
        final Activity screen = AppHost.startNext(newChat);
        ((TextView) screen.findViewById(R.id.edittext_group_name)).setText(name);
        screen.findViewById(R.id.textview_add_text).performClick();
        // The naming screen finishes once the group is made. The chat it started is still queued
        // as its next started activity, which callers read.
        AppHost.waitFor("the group chat", 15000, new Callable<Boolean>() {
            public Boolean call() { return screen.isFinishing(); }
        });
        return screen;
    }

    /** Waits until the app's XMPP client is in the group's room. */
    static void inRoom(final String group) throws Exception {
        AppHost.waitFor("the app in the room", 10000, new Callable<Boolean>() {
            public Boolean call() {
                // Reads isJoined from the app's own connection through XmppManager, so this relies
                // on the login that users() waited for.
                return MultiUserChatManager.getInstanceFor(XmppManager.getInstance().getConnection())
                        .getMultiUserChat(group + "@conference.chatapp.example").isJoined();
            }
        });
    }

    /** The newest row of the conversation (an empty view while there is none). */
    static View lastRow(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.listview_chat_activity);
        int n = list.getAdapter().getCount();
        // A fresh row is built for the newest item. While the list is empty, a plain View lets the
        // polls calling AppHost.texts on it run without a special case.
        return n == 0 ? new View(chat) : list.getAdapter().getView(n - 1, null, list);
    }

    /** A named group is stored with its members, each of them is invited once, and its chat opens. */
    @Test
    public void createAGroup() throws Exception {
        // The nanoTime suffix keeps group names apart across tests that share the backend state
        // file.
        String name = "Friends " + System.nanoTime();
        Intent chat = shadowOf(createGroup(name)).getNextStartedActivity();
        JSONObject group = group(name);
        assertEquals(me, group.getString("owner"));
        // The exact member list is asserted: the owner first, then Ann and Bob in the order they
        // were ticked.
        assertEquals("[\"" + me + "\",\"" + ann.xmpp + "\",\"" + bob.xmpp + "\"]", group.getJSONArray("members").toString());
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(group.getString("name"), chat.getStringExtra("groupName"));
        // Waits until each member has at least one invitation, then requires exactly one each.
        AppHost.waitFor("the invitations at Ann and Bob", 10000, new Callable<Boolean>() {
            public Boolean call() { return ann.got("invite") > 0 && bob.got("invite") > 0; }
        });
        assertEquals(1, ann.got("invite"));
        assertEquals(1, bob.got("invite"));
        inRoom(group.getString("name"));
    }

    /**
     * The history, a member's message as hers and her typing, my message reaching her (wrapped in its row), and her
     * leaving. The lines read in this chat, opened by Create, are not unread on the group's tile once it is left.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void talkInTheGroup() throws Exception {
        String name = "Talk " + System.nanoTime();
        Activity screen = createGroup(name);
        // The backend's name for the group, not its public name, is the room name and the chat's
        // groupName extra.
        final String group = group(name).getString("name");
        inRoom(group);
        ann.joins(group);
        // Ann speaks before the chat screen is open, so her line must show up as history. heard()
        // confirms the room passed it on, since the room sends a message back to its sender too.
        ann.says(group, "hello group");
        AppHost.waitFor("the room to pass it on", 10000, new Callable<Boolean>() {
            public Boolean call() throws Exception { return ann.heard("hello group"); }
        });
        // Opens the chat that createGroup's screen queued.
        final ChatActivity chat = (ChatActivity) AppHost.startNext(screen);
        final View members = chat.findViewById(R.id.linear_layout_for_group_chat_members);
        assertEquals(View.VISIBLE, members.getVisibility());
        final ListView list = (ListView) chat.findViewById(R.id.listview_chat_activity);
        // Done once a history row holds "hello group" and the member strip lists exactly two
        // names.
        AppHost.waitFor("the history and the members", 10000, new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++)
                    if (AppHost.texts(list.getAdapter().getView(i, null, list)).contains("hello group")) return AppHost.texts(members).size() == 2;
                return false;
            }
        });
        ann.says(group, "Ann here");
        AppHost.waitFor("Ann's message", 10000, new Callable<Boolean>() {
            public Boolean call() { return AppHost.texts(lastRow(chat)).contains("Ann here"); }
        });
        // The newest item's sender id must be Ann's XMPP name, which the app shows as hers.
        assertEquals(ann.xmpp, ((ChatMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getSenderId());
        ann.types();
        AppHost.waitFor("Ann typing", 10000, new Callable<Boolean>() {
            // The composing notice appears as a writing indicator in the newest row.
            public Boolean call() { return lastRow(chat).findViewById(R.id.linearLayoutWritingIndicator) != null; }
        });
        ((TextView) chat.findViewById(R.id.edittext_chat_activity_message)).setText("Noon works, meet at the fountain");
        chat.findViewById(R.id.button_chat_activity_send).performClick();
        AppHost.waitFor("the message at Ann", 10000, new Callable<Boolean>() {
            public Boolean call() throws Exception { return ann.heard("Noon works, meet at the fountain"); }
        });
        // my row at the list's width: its bubble stays on screen, the text wraps inside it
        View row = lastRow(chat);
        // The row is measured at the list's width with unbounded height and then laid out by hand.
        // Its bubble, the text view's parent, must then stay within 0 and that width.
        row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, list.getWidth(), row.getMeasuredHeight());
        View bubble = (View) row.findViewById(R.id.textview_chat_message).getParent();
        assertTrue(bubble.getLeft() >= 0 && bubble.getRight() <= list.getWidth());
        ann.room.leave();
        AppHost.waitFor("Ann leaving", 10000, new Callable<Boolean>() {
            // Ann leaving shows as a row with her name and "IS OFFLINE", separated by two spaces.
            public Boolean call() { return AppHost.texts(lastRow(chat)).contains("Ann  IS OFFLINE"); }
        });
        bob.joins(group);
        bob.says(group, "Bob here");
        AppHost.waitFor("Bob's message", 10000, new Callable<Boolean>() {
            public Boolean call() { return AppHost.texts(lastRow(chat)).contains("Bob here"); }
        });
        // After leaving the chat, a new message from Bob must show as exactly one unread on the
        // group's tile, so lines read while the chat was open do not count.
        chat.findViewById(R.id.img_view_back).performClick();
        AppHost.closed(chat);
        chatsTab();
        bob.says(group, "Bob again");
        ChatTest.waitForUnread(central, "1");
    }

    /** Opens the Chats tab and waits until its list has loaded: the group's tile shows and no reply is still on its way. */
    GridView chatsTab() throws Exception {
        central.findViewById(R.id.linearlayout_bottom_tab_chats).performClick();
        AppHost.waitFor("the chat list", 10000, new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = (GridView) central.findViewById(R.id.gridview_chat_users);
                // AppHost.noRequests makes the wait also cover replies still in flight, so later
                // reads see the settled list.
                return grid.getAdapter().getCount() > 0 && AppHost.noRequests();
            }
        });
        return (GridView) central.findViewById(R.id.gridview_chat_users);
    }

    /** Long-press on the group's tile in the Chats tab: its details. */
    GroupChatDetailsActivity details() throws Exception {
        GridView grid = chatsTab();
        // Tile 0 is taken as the group, since each test here makes a single group. A long-press
        // opens its details.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.frame_layout_gridview_item).performLongClick();
        return (GroupChatDetailsActivity) AppHost.startNext(central);
    }

    /** Waits until the member grid shows that many tiles. */
    static GridView members(final Activity details, final int tiles) throws Exception {
        final GridView grid = (GridView) details.findViewById(R.id.gridview_chat_users);
        // Waits for an exact count. Tiles are members plus one: three members give four tiles, and
        // the extra tile holds the add-member button.
        AppHost.waitFor(tiles + " tiles", 10000, new Callable<Boolean>() {
            public Boolean call() { return grid.getAdapter().getCount() == tiles; }
        });
        return grid;
    }

    static List<String> tileNames(GridView grid) {
        List<String> names = new ArrayList<String>();
        // Gathers the texts of every tile, each built fresh through getView.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.addAll(AppHost.texts(grid.getAdapter().getView(i, null, grid)));
        return names;
    }

    /** The owner sees the members and renames the group. */
    @Test
    public void groupDetailsAndRename() throws Exception {
        String name = "Details " + System.nanoTime();
        createGroup(name);
        final GroupChatDetailsActivity details = details();
        // Four tiles and a counter of 3: the tiles are me, Ann, Bob and the extra tile.
        GridView grid = members(details, 4);
        assertEquals("3", ((TextView) details.findViewById(R.id.textviewplus_contact_counter)).getText().toString());
        assertTrue(tileNames(grid).containsAll(Arrays.asList("ME", "ANN", "BOB")));

        details.findViewById(R.id.textview_group_name).performClick();
        Activity rename = AppHost.startNext(details);
        // The rename screen starts with the group's current public name.
        assertEquals(name, ((TextView) rename.findViewById(R.id.edittext_change_group_name_activity)).getText().toString());
        ((TextView) rename.findViewById(R.id.edittext_change_group_name_activity)).setText("Renamed " + name);
        rename.findViewById(R.id.button_change_group_name_activity_save).performClick();
        // Saving finishes the screen at once; the new name reaches the details later, hence the
        // wait.
        assertTrue(rename.isFinishing());
        AppHost.waitFor("the new name", 10000, new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) details.findViewById(R.id.textview_group_name)).getText().toString().startsWith("Renamed ");
            }
        });
        assertEquals("Group details updated", ShadowToast.getTextOfLatestToast());
        assertTrue(group("Renamed " + name) != null);
    }

    /** A member's picture in the group shows as that picture, not as her contact picture. */
    @Test
    public void aMembersPictureShowsInTheGroup() throws Exception {
        String name = "Pictures " + System.nanoTime();
        Activity screen = createGroup(name);
        String group = group(name).getString("name");
        inRoom(group);
        final ChatActivity chat = (ChatActivity) AppHost.startNext(screen);
        AppHost.waitFor("the members", 10000, new Callable<Boolean>() {
            public Boolean call() { return AppHost.texts(chat.findViewById(R.id.linear_layout_for_group_chat_members)).size() == 2; }
        });
        ann.joins(group);
        Message m = ann.room.createMessage();
        // A message_type 2 body carrying message_image instead of text. The app must show it as an
        // image row whose item keeps that image name.
        m.setBody(new JSONObject().put("message_type", 2).put("sender_xmpp_id", ann.xmpp).put("timestamp", "" + System.currentTimeMillis())
                .put("message_id", ann.xmpp + "beach").put("message_image", "beach.jpg").toString());
        ann.room.sendMessage(m);
        final ListView list = (ListView) chat.findViewById(R.id.listview_chat_activity);
        AppHost.waitFor("Ann's picture", 10000, new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter().getCount() > 0 && lastRow(chat).findViewById(R.id.imageview_message) != null; }
        });
        assertEquals("beach.jpg", ((ChatMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getMessageImageURL());
    }

    /** The owner long-presses Bob's tile in the member grid and removes him. */
    static void removeBob(GridView grid) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            // Builds each tile and long-presses the one showing BOB; the latest dialog is then
            // that tile's action dialog.
            if (AppHost.texts(tile).contains("BOB")) tile.findViewById(R.id.frame_layout_gridview_item).performLongClick();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.imageview_contact_item_action_remove).performClick();
    }

    /** The owner removes Bob, who leaves the room's notice; adds him back, who joins it; then leaves the group. */
    @Test
    public void addRemoveAndLeave() throws Exception {
        String name = "Members " + System.nanoTime();
        createGroup(name);
        final String group = group(name).getString("name");
        inRoom(group);
        ann.joins(group);
        final GroupChatDetailsActivity details = details();
        GridView grid = members(details, 4);

        removeBob(grid);
        // Bob's removal must reach the room as a body-less "removed" notice, seen by Ann.
        AppHost.waitFor("the removed notice in the room", 10000, new Callable<Boolean>() {
            public Boolean call() { return ann.gotInRoom("removed"); }
        });
        // Three tiles after the removal: me, Ann and the extra tile.
        grid = members(details, 3);
        assertTrue(!tileNames(grid).contains("BOB"));
        assertTrue(!group(name).getJSONArray("members").toString().contains(bob.xmpp));

        // Index 2 is the last of the three tiles, the one with the add-member button.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.image_view_add_new_member).performClick();
        Activity add = AppHost.startNext(details);
        tick(add, "Bob");
        add.findViewById(R.id.txtv_add_text).performClick();
        // Adding Bob back must restore four tiles and his place in the backend's member list, and
        // send a "joined" notice to the room.
        grid = members(details, 4);
        assertTrue(tileNames(grid).contains("BOB"));
        assertTrue(group(name).getJSONArray("members").toString().contains(bob.xmpp));
        AppHost.waitFor("the joined notice in the room", 10000, new Callable<Boolean>() {
            public Boolean call() { return ann.gotInRoom("joined"); }
        });

        // Leaving through the more-options dialog finishes the details screen. The backend list
        // then holds only Ann and Bob, in that order.
        details.findViewById(R.id.img_more_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_exit_group).performClick();
        AppHost.waitFor("the details to close", 10000, new Callable<Boolean>() {
            public Boolean call() { return details.isFinishing(); }
        });
        assertEquals("[\"" + ann.xmpp + "\",\"" + bob.xmpp + "\"]", group(name).getJSONArray("members").toString());
    }

    /** A form posted to the backend as the user with that token, as the app posts it. */
    static void post(String token, String path, String form) throws Exception {
        // As in Member.says, opening the response stream sends the request and throws on an HTTP
        // error status.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example/api/v1" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("token=" + token + "&version=test&" + form).getBytes("UTF-8"));
        c.getInputStream().close();
    }

    /** The add screen offers Bob, a favourite, too; the grid that adding him refreshes drops Ann, who left meanwhile. */
    @Test
    public void addAFavouriteAfterAMemberLeft() throws Exception {
        // Marks Bob as a favourite of the device user at the backend before the group exists, so
        // the sync saves him with that flag.
        post(SharePreferencesFunctions.getAuthTokenFromSharedPreferences(central), "/user/contacts/update", "data="
                + URLEncoder.encode(new JSONArray().put(new JSONObject().put("xmpp_username", bob.xmpp).put("favorite", true)).toString(), "UTF-8"));
        String name = "Favourite " + System.nanoTime();
        createGroup(name);
        assertTrue(contact(bob).isFavorite());
        final GroupChatDetailsActivity details = details();
        GridView grid = members(details, 4);
        removeBob(grid);
        final GridView three = members(details, 3);
        // Ann removes herself through the backend with her own token, as if she had left from her
        // device; nothing in the app's screens prompts this.
        post(ann.token, "/chat/group/" + group(name).getLong("id") + "/members/remove",
                "xmpp_ids=" + URLEncoder.encode(new JSONArray().put(ann.xmpp).toString(), "UTF-8"));

        three.getAdapter().getView(2, null, three).findViewById(R.id.image_view_add_new_member).performClick();
        Activity add = AppHost.startNext(details);
        tick(add, "Bob");
        add.findViewById(R.id.txtv_add_text).performClick();
        // Adding Bob refreshes the grid from the backend. Bob returns and Ann is gone, so the
        // count stays at 3: me, Bob and the extra tile.
        AppHost.waitFor("Bob back in the grid", 10000, new Callable<Boolean>() {
            public Boolean call() { return tileNames(three).contains("BOB"); }
        });
        assertEquals(3, three.getAdapter().getCount());
        assertTrue(!tileNames(three).contains("ANN"));
    }

    /**
     * A member's group message plays the notification sound; with the group toggle off it plays none.
     * A line read in the group's chat, opened from its tile, is not unread when the chat is left and opened again.
     */
    @Test
    public void groupMessagePlaysTheNotificationSound() throws Exception {
        // The list is read again after each step: one entry is expected for the first message, and
        // still one once the group toggle is off.
        final List<org.robolectric.shadows.util.DataSource> sounds = ChatTest.soundsPlayed();
        String name = "Sound " + System.nanoTime();
        createGroup(name);
        String group = group(name).getString("name");
        inRoom(group);
        ann.joins(group);
        chatsTab();
        ann.says(group, "hello group");
        AppHost.waitFor("the notification sound", 10000, new Callable<Boolean>() {
            public Boolean call() { return sounds.size() == 1; }
        });

        Activity settings = SettingsTest.openSettingsItem(central, R.id.textview_settings_activity_notifications);
        // Turns off the group-message toggle in the notification settings before the next message.
        settings.findViewById(R.id.toggle_storage_notifications_group_message).performClick();
        chatsTab();
        ann.says(group, "quiet now");
        // An unread count of 2 shows the second message arrived. The short sleep gives any sound
        // time to be played before the count is checked to still be 1.
        ChatTest.waitForUnread(central, "2");
        Thread.sleep(500);
        assertEquals(1, sounds.size());

        ChatActivity chat = openGroup();
        ann.says(group, "read in the chat");
        // Three rows are expected: the two earlier messages and the line read while the chat is
        // open.
        ChatTest.rows((ListView) chat.findViewById(R.id.listview_chat_activity), 3);
        chat.findViewById(R.id.img_view_back).performClick();
        AppHost.closed(chat);
        GridView grid = chatsTab();
        // The line read in the open chat must not leave an unread "1" on the tile.
        assertTrue(!AppHost.texts(grid.getAdapter().getView(0, null, grid)).contains("1"));
        List<String> rows = ChatTest.rows((ListView) openGroup().findViewById(R.id.listview_chat_activity), 3);
        // Once reopened, none of the three rows may carry an UNREAD marker.
        assertTrue(rows.toString(), !rows.toString().contains("UNREAD"));
    }

    /** Taps the group's tile in the Chats tab and waits until its chat has loaded. */
    ChatActivity openGroup() throws Exception {
        GridView grid = chatsTab();
        // A plain click on tile 0 opens the group's chat, which ChatTest.loaded returns once it is
        // ready.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.frame_layout_gridview_item).performClick();
        return ChatTest.loaded((ChatActivity) AppHost.startNext(central));
    }
}
