package app.android.myhappy.com;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import data.Contact;
import de.greenrobot.event.EventBus;
import quadenix.XmppManager;
import quadenix.XmppService;
import utils.JsonParser;
import utils.SharePreferencesFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J45-J48: group chats, with members on other devices (their own XMPP clients). */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    /** Another user's device: an account made through the sign-up screens, then a plain Smack client. */
    static class Member {
        String name, digits = AppHost.newPhoneNumber(), xmpp, token;
        MultiUserChat room;
        XMPPTCPConnection connection;
        final List<Message> received = new CopyOnWriteArrayList<Message>();

        Member(String name) throws Exception {
            this.name = name;
            AppHost.signUp(digits, false);
            xmpp = SharePreferencesFunctions.getXmppUserNameToSharePreferences(RuntimeEnvironment.getApplication()).getXmppUserName();
            token = SharePreferencesFunctions.getAuthTokenFromSharedPreferences(RuntimeEnvironment.getApplication());
            String password = SharePreferencesFunctions.getXmppUserNameToSharePreferences(RuntimeEnvironment.getApplication()).getXmppUserPassword();
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost("api.chatapp.example").setPort(5111)
                    .setServiceName("chatapp.example").setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
            connection.connect();
            try {
                org.jivesoftware.smackx.iqregister.AccountManager.getInstance(connection).createAccount(xmpp, password);
            } catch (Exception e) {
                // the account exists already
            }
            connection.login(xmpp, password, "Android");
            connection.addAsyncStanzaListener(new StanzaListener() {
                public void processPacket(Stanza stanza) {
                    received.add((Message) stanza);
                }
            }, StanzaTypeFilter.MESSAGE);
        }

        /** Enters the group's room as the app does (nick = own XMPP name), as after the invitation. */
        void joins(String group) throws Exception {
            room = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(group + "@conference.chatapp.example");
            room.join(xmpp);
        }

        /** Says a text in the room as the app would: the JSON body over XMPP, then the report to the backend (E17). */
        void says(String group, String text) throws Exception {
            String ts = "" + System.currentTimeMillis();
            String body = new JSONObject().put("message_type", 1).put("sender_xmpp_id", xmpp).put("timestamp", ts)
                    .put("message_id", xmpp + ts).put("message_text", text).toString();
            Message m = room.createMessage();
            m.setBody(body);
            room.sendMessage(m);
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

        /** Whether a body-less message with that first element reached this device. */
        boolean got(String element) {
            for (Message m : received)
                if (m.getBody() == null && m.getExtensions().size() > 0 && m.getExtensions().get(0).getElementName().equals(element)) return true;
            return false;
        }
    }

    Member ann, bob;
    Activity central;
    String me;
    ServiceController<XmppService> service;

    @Before
    public void users() throws Exception {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ann = new Member("Ann");
        bob = new Member("Bob");
        central = AppHost.signUp(AppHost.newPhoneNumber(), false);
        me = SharePreferencesFunctions.getXmppUserNameToSharePreferences(central).getXmppUserName();
        // The sign-up only asks for the service; start it as the system would, and wait for the login.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(XmppService.class, started).create().startCommand(0, 1);
        AppHost.waitFor("the XMPP login", 20000, new Callable<Boolean>() {
            public Boolean call() {
                return XmppManager.getInstance().getConnection() != null && XmppManager.getInstance().getConnection().isAuthenticated();
            }
        });
    }

    /** Puts the members in the device's address book; the Contacts tab then syncs the app users (E10). */
    void addToContacts(Member... members) throws Exception {
        AppHost.installDevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        for (Member m : members) add(m.name, m);
        central.findViewById(R.id.linearlayout_bottom_tab_contacts).performClick();
    }

    static void add(String name, Member m) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, "+1" + m.digits).build());
        RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /** The saved app contact of that member, once the sync (E10) has stored it. */
    static Contact contact(final Member m) throws Exception {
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
        return new JSONObject(new String(Files.readAllBytes(Paths.get("/var/lib/myhappy-stubs/backend/state.json")), "UTF-8"));
    }

    /** The backend's record of the group with that public name. */
    static JSONObject group(String publicName) throws Exception {
        JSONArray all = backend().getJSONArray("groups");
        for (int i = all.length() - 1; i >= 0; i--)
            if (all.getJSONObject(i).getString("public_name").equals(publicName)) return all.getJSONObject(i);
        return null;
    }

    /** NewChatActivity's Done with the chosen contacts: the group screen. */
    Activity newGroup(Member... members) throws Exception {
        ArrayList<Contact> chosen = new ArrayList<Contact>();
        for (Member m : members) chosen.add(contact(m));
        Intent i = new Intent(central, NewGroupChatActivity.class).putExtra("contactJSONArray", JsonParser.simpleContactArrayToJson(chosen));
        return Robolectric.buildActivity(NewGroupChatActivity.class, i).setup().get();
    }

    /** J45 through the screen: names a group of Ann and me; returns the chat it opened. */
    Intent createGroup(String name) throws Exception {
        final Activity screen = newGroup(ann);
        ((TextView) screen.findViewById(R.id.edittext_group_name)).setText(name);
        screen.findViewById(R.id.textview_add_text).performClick();
        AppHost.waitFor("the group chat", 15000, new Callable<Boolean>() {
            public Boolean call() { return screen.isFinishing(); }
        });
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Waits until the app's XMPP client is in the group's room. */
    static void inRoom(final String group) throws Exception {
        AppHost.waitFor("the app in the room", 10000, new Callable<Boolean>() {
            public Boolean call() {
                return MultiUserChatManager.getInstanceFor(XmppManager.getInstance().getConnection())
                        .getMultiUserChat(group + "@conference.chatapp.example").isJoined();
            }
        });
    }

    /** The newest row of the conversation (an empty view while there is none). */
    static View lastRow(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.listview_chat_activity);
        int n = list.getAdapter().getCount();
        return n == 0 ? new View(chat) : list.getAdapter().getView(n - 1, null, list);
    }

    /** J45: a named group is stored with its members, they are invited, and its chat opens. */
    @Test
    public void createAGroup() throws Exception {
        String name = "Friends " + System.nanoTime();
        addToContacts(ann);
        Intent chat = createGroup(name);
        JSONObject group = group(name);
        assertEquals(me, group.getString("owner"));
        assertEquals("[\"" + me + "\",\"" + ann.xmpp + "\"]", group.getJSONArray("members").toString());
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(group.getString("name"), chat.getStringExtra("groupName"));
        AppHost.waitFor("the invitation at Ann", 10000, new Callable<Boolean>() {
            public Boolean call() { return ann.got("invite"); }
        });
        inRoom(group.getString("name"));
    }

    /** J46: a member typing, my message reaching her, and her leaving show in the group chat. */
    @Test
    public void talkInTheGroup() throws Exception {
        addToContacts(ann);
        Intent intent = createGroup("Talk " + System.nanoTime());
        final String group = intent.getStringExtra("groupName");
        inRoom(group);
        ann.joins(group);
        ann.says(group, "hello group");
        AppHost.waitFor("the room to pass it on", 10000, new Callable<Boolean>() {
            public Boolean call() throws Exception { return ann.heard("hello group"); }
        });
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.linear_layout_for_group_chat_members).getVisibility());
        ann.types();
        AppHost.waitFor("Ann typing", 10000, new Callable<Boolean>() {
            public Boolean call() { return lastRow(chat).findViewById(R.id.linearLayoutWritingIndicator) != null; }
        });
        ((TextView) chat.findViewById(R.id.edittext_chat_activity_message)).setText("hi Ann");
        chat.findViewById(R.id.button_chat_activity_send).performClick();
        AppHost.waitFor("the message at Ann", 10000, new Callable<Boolean>() {
            public Boolean call() throws Exception { return ann.heard("hi Ann"); }
        });
        ann.room.leave();
        AppHost.waitFor("Ann leaving", 10000, new Callable<Boolean>() {
            public Boolean call() { return AppHost.texts(lastRow(chat)).contains("Ann  IS OFFLINE"); }
        });
    }

    /** Long-press on the group in the chat list: its details, as the chat list's adapter opens them. */
    GroupChatDetailsActivity details(String publicName) throws Exception {
        JSONObject g = group(publicName);
        Contact c = new Contact();
        c.setXmppUserName(g.getString("name"));
        c.setContactName(g.getString("public_name"));
        c.setServerId(g.getInt("id"));
        c.setProfilePictureUrl(g.getString("picture"));
        ArrayList<Contact> list = new ArrayList<Contact>();
        list.add(c);
        Intent i = new Intent(central, GroupChatDetailsActivity.class).putExtra("contactJSONArray", JsonParser.simpleContactArrayToJson(list))
                .putExtra("owner", g.getString("owner")).putExtra("allowInvitation", "" + g.getBoolean("allow_invite"));
        return Robolectric.buildActivity(GroupChatDetailsActivity.class, i).setup().get();
    }

    /** Waits until the member grid shows that many tiles. */
    static GridView members(final Activity details, final int tiles) throws Exception {
        final GridView grid = (GridView) details.findViewById(R.id.gridview_chat_users);
        AppHost.waitFor(tiles + " tiles", 10000, new Callable<Boolean>() {
            public Boolean call() { return grid.getAdapter().getCount() == tiles; }
        });
        return grid;
    }

    static List<String> tileNames(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.addAll(AppHost.texts(grid.getAdapter().getView(i, null, grid)));
        return names;
    }

    /** J47: the owner sees the members and renames the group. */
    @Test
    public void groupDetailsAndRename() throws Exception {
        String name = "Details " + System.nanoTime();
        addToContacts(ann);
        createGroup(name);
        final GroupChatDetailsActivity details = details(name);
        GridView grid = members(details, 3);
        assertEquals("2", ((TextView) details.findViewById(R.id.textviewplus_contact_counter)).getText().toString());
        assertTrue(tileNames(grid).containsAll(java.util.Arrays.asList("ME", "ANN")));

        details.findViewById(R.id.textview_group_name).performClick();
        Activity rename = AppHost.startNext(details);
        assertEquals(name, ((TextView) rename.findViewById(R.id.edittext_change_group_name_activity)).getText().toString());
        ((TextView) rename.findViewById(R.id.edittext_change_group_name_activity)).setText("Renamed " + name);
        rename.findViewById(R.id.button_change_group_name_activity_save).performClick();
        assertTrue(rename.isFinishing());
        AppHost.waitFor("the new name", 10000, new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) details.findViewById(R.id.textview_group_name)).getText().toString().startsWith("Renamed ");
            }
        });
        assertEquals("Group details updated", ShadowToast.getTextOfLatestToast());
        assertTrue(group("Renamed " + name) != null);
    }

    /** J48: the owner adds Bob, who joins the room's notice; removes him; then leaves the group. */
    @Test
    public void addRemoveAndLeave() throws Exception {
        String name = "Members " + System.nanoTime();
        addToContacts(ann, bob);
        contact(bob);
        Intent chat = createGroup(name);
        final String group = chat.getStringExtra("groupName");
        inRoom(group);
        ann.joins(group);
        final GroupChatDetailsActivity details = details(name);
        GridView grid = members(details, 3);

        grid.getAdapter().getView(2, null, grid).findViewById(R.id.image_view_add_new_member).performClick();
        final Activity add = AppHost.startNext(details);
        ListView list = (ListView) add.findViewById(R.id.listview_contact_list_with_indexer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView rowName = (TextView) row.findViewById(R.id.textview_contact_name_in_listview_item);
            if (rowName != null && rowName.getText().toString().equals("Bob")) row.findViewById(R.id.imageview_add_to_favourite_visible).performClick();
        }
        add.findViewById(R.id.txtv_add_text).performClick();
        grid = members(details, 4);
        assertTrue(tileNames(grid).contains("BOB"));
        assertTrue(group(name).getJSONArray("members").toString().contains(bob.xmpp));
        AppHost.waitFor("the joined notice in the room", 10000, new Callable<Boolean>() {
            public Boolean call() { return ann.gotInRoom("joined"); }
        });

        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (AppHost.texts(tile).contains("BOB")) tile.findViewById(R.id.frame_layout_gridview_item).performLongClick();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.imageview_contact_item_action_remove).performClick();
        AppHost.waitFor("the removed notice in the room", 10000, new Callable<Boolean>() {
            public Boolean call() { return ann.gotInRoom("removed"); }
        });
        assertTrue(!tileNames(grid).contains("BOB"));
        assertTrue(!group(name).getJSONArray("members").toString().contains(bob.xmpp));

        details.findViewById(R.id.img_more_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_exit_group).performClick();
        AppHost.waitFor("the details to close", 10000, new Callable<Boolean>() {
            public Boolean call() { return details.isFinishing(); }
        });
        assertEquals("[\"" + ann.xmpp + "\"]", group(name).getJSONArray("members").toString());
    }

    /** J55: a member's group message plays the notification sound; with the group toggle off it plays none. */
    @Test
    public void groupMessagePlaysTheNotificationSound() throws Exception {
        final List<org.robolectric.shadows.util.DataSource> sounds = ChatTest.soundsPlayed();
        addToContacts(ann);
        String group = createGroup("Sound " + System.nanoTime()).getStringExtra("groupName");
        inRoom(group);
        ann.joins(group);
        central.findViewById(R.id.linearlayout_bottom_tab_chats).performClick();
        ann.says(group, "hello group");
        AppHost.waitFor("the notification sound", 10000, new Callable<Boolean>() {
            public Boolean call() { return sounds.size() == 1; }
        });

        Activity settings = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        settings.findViewById(R.id.toggle_storage_notifications_group_message).performClick();
        ann.says(group, "quiet now");
        AppHost.waitFor("the second unread message", 10000, new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = (GridView) central.findViewById(R.id.gridview_chat_users);
                return AppHost.texts(grid.getAdapter().getView(0, null, grid)).contains("2");
            }
        });
        Thread.sleep(500);
        assertEquals(1, sounds.size());
    }
}
