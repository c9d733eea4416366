package app.android.myhappy.com;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.myhappy.R;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import quadenix.XmppManager;
import quadenix.XmppService;
import utils.SharePreferencesFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J37-J44, J49-J52, J55: chats with a partner who uses another device (its own XMPP client and REST calls). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** The other user's device: an account made through the sign-up screens, then a plain Smack client. */
    static class Partner {
        String xmpp, password, token;
        XMPPTCPConnection connection;
        final List<Message> received = new CopyOnWriteArrayList<Message>();

        /** Sends a text as the app would: the JSON body over XMPP, then the report to the backend (E17). */
        void says(String to, String text) throws Exception {
            String ts = "" + System.currentTimeMillis();
            String body = new JSONObject().put("message_type", 1).put("sender_xmpp_id", xmpp).put("timestamp", ts)
                    .put("message_id", xmpp + ts).put("message_text", text).toString();
            Message m = new Message(to + "@chatapp.example", Message.Type.chat);
            m.setBody(body);
            connection.sendStanza(m);
            post("/user/pushnotification", "receiver_xmpp_id", to, "message", text, "data", body);
        }

        String post(String path, String... params) throws Exception {
            StringBuilder form = new StringBuilder("token=" + token + "&version=test");
            for (int i = 0; i < params.length; i += 2)
                form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example/api/v1" + path).openConnection();
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        }

        /** The texts of the chat messages with a body that reached this device. */
        String lastText() throws Exception {
            for (int i = received.size() - 1; i >= 0; i--)
                if (received.get(i).getBody() != null) return new JSONObject(received.get(i).getBody()).optString("message_text");
            return null;
        }

        /** A body-less message with one element in the chat-state namespace, as the app sends them. */
        void sends(String to, String element) throws Exception {
            Message m = new Message(to + "@chatapp.example", Message.Type.chat);
            m.addExtension(new org.jivesoftware.smack.packet.DefaultExtensionElement(element, "http://jabber.org/protocol/chatstates"));
            connection.sendStanza(m);
        }

        boolean gotElement(String name) {
            for (Message m : received)
                if (m.getBody() == null && m.getExtensions().size() > 0 && m.getExtensions().get(0).getElementName().equals(name)) return true;
            return false;
        }
    }

    Partner partner;
    FragmentActivity central;
    String me;
    ServiceController<XmppService> service;

    @Before
    public void twoUsers() throws Exception {
        // A new process: no subscribers left on the bus by the screens of earlier tests.
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        partner = new Partner();
        AppHost.signUp(AppHost.newPhoneNumber(), false);
        partner.token = SharePreferencesFunctions.getAuthTokenFromSharedPreferences(RuntimeEnvironment.getApplication());
        partner.xmpp = SharePreferencesFunctions.getXmppUserNameToSharePreferences(RuntimeEnvironment.getApplication()).getXmppUserName();
        partner.password = SharePreferencesFunctions.getXmppUserNameToSharePreferences(RuntimeEnvironment.getApplication()).getXmppUserPassword();
        partner.connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost("api.chatapp.example").setPort(5111)
                .setServiceName("chatapp.example").setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        partner.connection.connect();
        try {
            org.jivesoftware.smackx.iqregister.AccountManager.getInstance(partner.connection).createAccount(partner.xmpp, partner.password);
        } catch (Exception e) {
            // the account exists already
        }
        partner.connection.login(partner.xmpp, partner.password, "Android");
        partner.connection.addAsyncStanzaListener(new StanzaListener() {
            public void processPacket(Stanza stanza) {
                partner.received.add((Message) stanza);
            }
        }, MessageTypeFilter.CHAT);

        central = (FragmentActivity) AppHost.signUp(AppHost.newPhoneNumber(), false);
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

    @After
    public void close() {
        if (service != null) service.destroy();
        if (partner.connection != null) partner.connection.disconnect();
    }

    /** Opens the Chats tab and waits until the grid shows the partner. */
    GridView chatsTab() throws Exception {
        central.findViewById(R.id.linearlayout_bottom_tab_chats).performClick();
        AppHost.waitFor("the chat list", 10000, new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = (GridView) central.findViewById(R.id.gridview_chat_users);
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
            }
        });
        GridView grid = (GridView) central.findViewById(R.id.gridview_chat_users);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /** Taps the partner in the chat list and waits for the history. */
    ChatActivity openChat() throws Exception {
        chatsTab().getChildAt(0).findViewById(R.id.frame_layout_gridview_item).performClick();
        ChatActivity chat = (ChatActivity) AppHost.startNext(central);
        final ListView list = (ListView) chat.findViewById(R.id.listview_chat_activity);
        AppHost.waitFor("the history", 10000, new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter().getCount() > 0; }
        });
        return chat;
    }

    static View lastRow(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.listview_chat_activity);
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** J37: a partner who wrote shows in the Chats tab with the unread count. */
    @Test
    public void chatListShowsThePartnerWithTheUnreadCount() throws Exception {
        partner.says(me, "hello from the partner");
        partner.says(me, "are you there?");
        GridView grid = chatsTab();
        assertTrue(central.findViewById(R.id.linearlayout_bottom_tab_chats).isSelected());
        assertEquals(View.GONE, central.findViewById(R.id.linear_layout_no_chat).getVisibility());
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(AppHost.texts(grid.getChildAt(0)).contains("2"));
    }

    /** J39: the history, read marks both ways, the partner typing, and a reply that reaches the partner. */
    @Test
    public void conversationShowsHistoryTypingAndReadMarks() throws Exception {
        partner.says(me, "hello from the partner");
        final ChatActivity chat = openChat();
        assertTrue(AppHost.texts(lastRow(chat)).contains("hello from the partner"));
        AppHost.waitFor("the read mark at the partner", 10000, new Callable<Boolean>() {
            public Boolean call() { return partner.gotElement("read"); }
        });

        partner.sends(me, "composing");
        AppHost.waitFor("the typing row", 10000, new Callable<Boolean>() {
            public Boolean call() { return lastRow(chat).findViewById(R.id.linearLayoutWritingIndicator) != null; }
        });
        partner.sends(me, "paused");
        AppHost.waitFor("the typing row to go", 10000, new Callable<Boolean>() {
            public Boolean call() { return lastRow(chat).findViewById(R.id.linearLayoutWritingIndicator) == null; }
        });

        chat.findViewById(R.id.button_chat_activity_send).performClick();
        assertEquals("Message is empty.", ShadowToast.getTextOfLatestToast());
        ((TextView) chat.findViewById(R.id.edittext_chat_activity_message)).setText("hi back");
        chat.findViewById(R.id.button_chat_activity_send).performClick();
        AppHost.waitFor("the reply at the partner", 10000, new Callable<Boolean>() {
            public Boolean call() throws Exception { return "hi back".equals(partner.lastText()); }
        });
        assertTrue(partner.gotElement("composing"));
        assertTrue(AppHost.texts(lastRow(chat)).contains("hi back"));
        assertTrue(partner.post("/chat/archived", "with", me).contains("hi back"));

        partner.sends(me, "read");
        AppHost.waitFor("two ticks", 10000, new Callable<Boolean>() {
            public Boolean call() { return lastRow(chat).findViewById(R.id.view_second_dot).isSelected(); }
        });
    }

    /** Long-presses the partner in the chat list: the actions dialog. */
    android.app.Dialog actions() throws Exception {
        chatsTab().getChildAt(0).findViewById(R.id.frame_layout_gridview_item).performLongClick();
        AppHost.waitFor("the actions", 1000, new Callable<Boolean>() {
            public Boolean call() { return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the chat list was reloaded and its first tile shows (or hides) the view with the given id. */
    void waitForTile(String what, final int id, final int visibility) throws Exception {
        AppHost.waitFor(what, 10000, new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = (GridView) central.findViewById(R.id.gridview_chat_users);
                View tile = grid.getAdapter().getView(0, null, grid);
                return tile.findViewById(id).getVisibility() == visibility;
            }
        });
    }

    /** J49: mute until a chosen time (CustomMuteActivity), then unmute; the tile shows the mute marker meanwhile. */
    @Test
    public void muteUntilACustomTimeThenUnmute() throws Exception {
        partner.says(me, "hello");
        final android.app.Dialog dialog = actions();
        dialog.findViewById(R.id.imageview_contact_item_action_mute).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_mute_dialog_custom).performClick();
        Activity custom = AppHost.startNext(central);
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
        ((android.widget.DatePicker) custom.findViewById(R.id.datepicker_custom_mute_activity))
                .updateDate(tomorrow.get(java.util.Calendar.YEAR), tomorrow.get(java.util.Calendar.MONTH), tomorrow.get(java.util.Calendar.DAY_OF_MONTH));
        custom.findViewById(R.id.button_custom_mute_activity_mute).performClick();
        waitForTile("the mute marker", R.id.relative_layout_chat_muted, View.VISIBLE);
        assertTrue(custom.isFinishing());
        assertTrue(!dialog.isShowing());

        android.app.Dialog again = actions();
        assertEquals("Unmute", ((TextView) again.findViewById(R.id.textview_mute)).getText().toString());
        again.findViewById(R.id.imageview_contact_item_action_mute).performClick();
        waitForTile("the mute marker to go", R.id.relative_layout_chat_muted, View.GONE);
    }

    /** J50: hiding read receipts for the partner; the chat then sends no read mark. */
    @Test
    public void hideReadReceiptsForThePartner() throws Exception {
        partner.says(me, "hello");
        final android.app.Dialog dialog = actions();
        assertEquals("Show read receipts", ((TextView) dialog.findViewById(R.id.textview_receipts)).getText().toString());
        dialog.findViewById(R.id.imageview_contact_item_action_receipts).performClick();
        AppHost.waitFor("the label", 10000, new Callable<Boolean>() {
            public Boolean call() { return ((TextView) dialog.findViewById(R.id.textview_receipts)).getText().toString().equals("Hide read receipts"); }
        });
        dialog.findViewById(R.id.imageview_contact_item_action_close).performClick();
        final ChatActivity chat = openChat();
        partner.says(me, "did you read it?");
        AppHost.waitFor("the new message", 10000, new Callable<Boolean>() {
            public Boolean call() { return AppHost.texts(lastRow(chat)).contains("did you read it?"); }
        });
        Thread.sleep(500);
        assertTrue(!partner.gotElement("read"));
    }

    /** J51: deleting the history with the partner empties the chat list. */
    @Test
    public void deleteTheHistoryWithThePartner() throws Exception {
        partner.says(me, "hello");
        final android.app.Dialog dialog = actions();
        dialog.findViewById(R.id.imageview_contact_item_action_delete).performClick();
        AppHost.waitFor("the empty chat list", 10000, new Callable<Boolean>() {
            public Boolean call() { return central.findViewById(R.id.linear_layout_no_chat).getVisibility() == View.VISIBLE; }
        });
        assertTrue(!dialog.isShowing());
        assertEquals(0, ((GridView) central.findViewById(R.id.gridview_chat_users)).getAdapter().getCount());
    }

    /** J52: a nudge reaches the partner as a chat message. */
    @Test
    public void nudgeThePartner() throws Exception {
        partner.says(me, "hello");
        actions().findViewById(R.id.imageview_contact_item_action_nudge).performClick();
        AppHost.waitFor("the nudge at the partner", 10000, new Callable<Boolean>() {
            public Boolean call() throws Exception { return "Nudge!".equals(partner.lastText()); }
        });
        assertTrue(partner.post("/chat/archived", "with", me).contains("Nudge!"));
    }

    /** J38: a word from a message finds it; tapping the hit opens that chat. */
    @Test
    public void searchFindsAMessageAndOpensItsChat() throws Exception {
        partner.says(me, "the secret word is banana");
        partner.says(me, "nothing here");
        chatsTab();
        central.findViewById(R.id.layout_search).performClick();
        android.app.Dialog search = ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.etxt_search)).setText("banana");
        final ListView hits = (ListView) search.findViewById(R.id.listview_search_in_chat);
        AppHost.waitFor("the hit", 10000, new Callable<Boolean>() {
            public Boolean call() { return hits.getAdapter().getCount() > 0; }
        });
        assertEquals(1, hits.getAdapter().getCount());
        View hit = hits.getAdapter().getView(0, null, hits);
        assertTrue(AppHost.texts(hit).contains("the secret word is banana"));
        hit.performClick();
        final ChatActivity chat = (ChatActivity) AppHost.startNext(central);
        AppHost.waitFor("the chat with the hit", 10000, new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) chat.findViewById(R.id.listview_chat_activity);
                return AppHost.texts(list.getAdapter().getView(0, null, list)).contains("the secret word is banana")
                        || list.getAdapter().getCount() > 1 && AppHost.texts(list.getAdapter().getView(1, null, list)).contains("the secret word is banana");
            }
        });
    }
}
