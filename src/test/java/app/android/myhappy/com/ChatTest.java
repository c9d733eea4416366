/*
 * Exercises the chat features end to end under Robolectric. A second user, the partner, is signed
 * up through the same sign-up screens and then talks through its own Smack XMPP connection and
 * HTTP form posts, while the app's own user drives the screens. Setup signs up both users, starts
 * XmppService by hand and waits for its login. Each test then has the partner write first, so a
 * chat tile exists. Helpers poll with AppHost.waitFor while the main looper runs, and the stanzas
 * collected in partner.received are the evidence of what the app sent.
 */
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import data.ChatMessage;
import quadenix.XmppManager;
import quadenix.XmppService;
import utils.SharePreferencesFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chats with a partner who uses another device (its own XMPP client and REST calls). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** The other user's device: an account made through the sign-up screens, then a plain Smack client. */
    static class Partner {
        /**
         * Hold the national digits of the partner's number, its XMPP name and password, and its
         * API token, all read from the app's preferences right after the partner's sign-up.
         */
        String digits, xmpp, password, token;
        XMPPTCPConnection connection;
        /**
         * Smack's asynchronous listener thread adds to this list while test code iterates it,
         * hence a copy-on-write list. It keeps every chat stanza received since setup.
         */
        final List<Message> received = new CopyOnWriteArrayList<Message>();

        /** Sends a text as the app would: the JSON body over XMPP, then the report to the backend. */
        void says(String to, String text) throws Exception {
            // The timestamp is in milliseconds, written as a string, and the message id joins the
            // sender's XMPP name with it. message_type 1 is what these tests send as a plain text.
            String ts = "" + System.currentTimeMillis();
            String body = new JSONObject().put("message_type", 1).put("sender_xmpp_id", xmpp).put("timestamp", ts)
                    .put("message_id", xmpp + ts).put("message_text", text).toString();
            Message m = new Message(to + "@chatapp.example", Message.Type.chat);
            m.setBody(body);
            // The XMPP stanza goes first. The post then hands the backend the receiver, the plain
            // text and the same JSON body.
            connection.sendStanza(m);
            post("/user/pushnotification", "receiver_xmpp_id", to, "message", text, "data", body);
        }

        String post(String path, String... params) throws Exception {
            StringBuilder form = new StringBuilder("token=" + token + "&version=test");
            // params alternate name and value: values are URL-encoded and names are used as given,
            // so an odd count throws on params[i + 1]. Every request also carries the partner's
            // token.
            for (int i = 0; i < params.length; i += 2)
                form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example/api/v1" + path).openConnection();
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // The \A delimiter makes the scanner's first token the whole response body, which is
            // returned as one string.
            return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        }

        /** The texts of the chat messages with a body that reached this device. */
        String lastText() throws Exception {
            // Walks back from the newest stanza and returns the message_text of the first one that
            // has a body, or an empty string if that field is missing. Returns null when no stanza
            // has a body.
            for (int i = received.size() - 1; i >= 0; i--)
                if (received.get(i).getBody() != null) return new JSONObject(received.get(i).getBody()).optString("message_text");
            return null;
        }

        /** A body-less message with one element in the chat-state namespace, as the app sends them. */
        void sends(String to, String element) throws Exception {
            // The message has no body, so lastText and partnerGot skip it and only gotElement can
            // find it.
            Message m = new Message(to + "@chatapp.example", Message.Type.chat);
            m.addExtension(new org.jivesoftware.smack.packet.DefaultExtensionElement(element, "http://jabber.org/protocol/chatstates"));
            connection.sendStanza(m);
        }

        boolean gotElement(String name) {
            // Only body-less messages are checked, and only their first extension. received is
            // never cleared, so a match from any time since setup counts.
            for (Message m : received)
                if (m.getBody() == null && m.getExtensions().size() > 0 && m.getExtensions().get(0).getElementName().equals(name)) return true;
            return false;
        }
    }

    Partner partner;
    FragmentActivity central;
    String me;
    /**
     * Kept so that close can destroy the service this test started.
     */
    ServiceController<XmppService> service;
    /**
     * Records every sound source given to the app's players, in order; the sound tests count these
     * entries.
     */
    List<org.robolectric.shadows.util.DataSource> sounds;

    @Before
    public void twoUsers() throws Exception {
        // A new process: no subscribers left on the bus by the screens of earlier tests.
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Installed before any screen starts, so the notification sound for a test's first message
        // is recorded.
        sounds = soundsPlayed();
        partner = new Partner();
        partner.digits = AppHost.newPhoneNumber();
        // Signs the partner up through the app's screens; the screen it returns is not used.
        AppHost.signUp(partner.digits, false);
        // Read between the two sign-ups, because the second sign-up writes the same application
        // preferences and would replace these values.
        partner.token = SharePreferencesFunctions.getAuthTokenFromSharedPreferences(RuntimeEnvironment.getApplication());
        partner.xmpp = SharePreferencesFunctions.getXmppUserNameToSharePreferences(RuntimeEnvironment.getApplication()).getXmppUserName();
        partner.password = SharePreferencesFunctions.getXmppUserNameToSharePreferences(RuntimeEnvironment.getApplication()).getXmppUserPassword();
        // The partner's client requires a secured stream. Its account may still have to be
        // registered on the XMPP server before login.
        partner.connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost("api.chatapp.example").setPort(5111)
                .setServiceName("chatapp.example").setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        partner.connection.connect();
        try {
            org.jivesoftware.smackx.iqregister.AccountManager.getInstance(partner.connection).createAccount(partner.xmpp, partner.password);
        } catch (Exception e) {
            // the account exists already
        }
        partner.connection.login(partner.xmpp, partner.password, "Android");
        // Only chat-type messages are collected, so casting each stanza to Message holds.
        partner.connection.addAsyncStanzaListener(new StanzaListener() {
            public void processPacket(Stanza stanza) {
                partner.received.add((Message) stanza);
            }
        }, MessageTypeFilter.CHAT);

        // The app's own user is signed up second. central is the screen that Get started opens,
        // and me is the XMPP name the partner writes to.
        central = (FragmentActivity) AppHost.signUp(AppHost.newPhoneNumber(), false);
        me = SharePreferencesFunctions.getXmppUserNameToSharePreferences(central).getXmppUserName();
        // The sign-up only asks for the service; start it as the system would, and wait for the login.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1, as a first start would.
        service = Robolectric.buildService(XmppService.class, started).create().startCommand(0, 1);
        // Waits up to 20 s, longer than the other waits, until XmppManager has an authenticated
        // connection. Every test assumes the app is online from here on.
        AppHost.waitFor("the XMPP login", 20000, new Callable<Boolean>() {
            public Boolean call() {
                return XmppManager.getInstance().getConnection() != null && XmppManager.getInstance().getConnection().isAuthenticated();
            }
        });
    }

    @After
    public void close() {
        // The null checks let cleanup run even when setup failed before the service or the
        // connection existed.
        if (service != null) service.destroy();
        if (partner.connection != null) partner.connection.disconnect();
    }

    /** Opens the Chats tab and waits until the grid shows the partner. */
    GridView chatsTab() throws Exception {
        central.findViewById(R.id.linearlayout_bottom_tab_chats).performClick();
        // Waits for at least one entry, so calling this before the partner wrote would time out.
        // An empty chat list is checked directly instead.
        AppHost.waitFor("the chat list", 10000, new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = (GridView) central.findViewById(R.id.gridview_chat_users);
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
            }
        });
        GridView grid = (GridView) central.findViewById(R.id.gridview_chat_users);
        // A GridView creates its child views only during layout. Measuring and laying it out at
        // 1080 by 1920 makes getChildAt(0) return the first tile.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /** Taps the partner in the chat list and waits for the history. */
    ChatActivity openChat() throws Exception {
        // The tap makes central start ChatActivity, which startNext then builds from the recorded
        // intent.
        chatsTab().getChildAt(0).findViewById(R.id.frame_layout_gridview_item).performClick();
        return loaded((ChatActivity) AppHost.startNext(central));
    }

    /** Waits until the chat shows its history and the other replies to its opening came. */
    static ChatActivity loaded(ChatActivity chat) throws Exception {
        final ListView list = (ListView) chat.findViewById(R.id.listview_chat_activity);
        AppHost.waitFor("the history", 10000, new Callable<Boolean>() {
            // Requires at least one row and an empty Volley queue, so the replies to every request
            // the chat sent on opening have arrived, not only the first page.
            public Boolean call() { return list.getAdapter().getCount() > 0 && AppHost.noRequests(); }
        });
        return chat;
    }

    static View lastRow(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.listview_chat_activity);
        // Builds a fresh view for the last position with no convert view. It therefore reflects
        // the adapter's data even when the list has not been laid out again.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** A partner who wrote shows in the Chats tab with the unread count. */
    @Test
    public void chatListShowsThePartnerWithTheUnreadCount() throws Exception {
        // Two messages from one partner give one tile whose texts include the unread count 2.
        partner.says(me, "hello from the partner");
        partner.says(me, "are you there?");
        GridView grid = chatsTab();
        assertTrue(central.findViewById(R.id.linearlayout_bottom_tab_chats).isSelected());
        assertEquals(View.GONE, central.findViewById(R.id.linear_layout_no_chat).getVisibility());
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(AppHost.texts(grid.getChildAt(0)).contains("2"));
    }

    /** The history, read marks both ways, the partner typing, and a reply that reaches the partner. */
    @Test
    public void conversationShowsHistoryTypingAndReadMarks() throws Exception {
        partner.says(me, "hello from the partner");
        final ChatActivity chat = openChat();
        assertTrue(AppHost.texts(lastRow(chat)).contains("hello from the partner"));
        // Opening the chat must send the partner a body-less read element.
        AppHost.waitFor("the read mark at the partner", 10000, new Callable<Boolean>() {
            public Boolean call() { return partner.gotElement("read"); }
        });

        // composing adds a typing row as the last row, and paused removes it.
        partner.sends(me, "composing");
        AppHost.waitFor("the typing row", 10000, new Callable<Boolean>() {
            public Boolean call() { return lastRow(chat).findViewById(R.id.linearLayoutWritingIndicator) != null; }
        });
        partner.sends(me, "paused");
        AppHost.waitFor("the typing row to go", 10000, new Callable<Boolean>() {
            public Boolean call() { return lastRow(chat).findViewById(R.id.linearLayoutWritingIndicator) == null; }
        });

        // With the field empty, a toast shows and nothing is sent.
        chat.findViewById(R.id.button_chat_activity_send).performClick();
        assertEquals("Message is empty.", ShadowToast.getTextOfLatestToast());
        ((TextView) chat.findViewById(R.id.edittext_chat_activity_message)).setText("hi back");
        chat.findViewById(R.id.button_chat_activity_send).performClick();
        AppHost.waitFor("the reply at the partner", 10000, new Callable<Boolean>() {
            public Boolean call() throws Exception { return "hi back".equals(partner.lastText()); }
        });
        // Checked only after the reply arrived: at some point in the test the app sent the partner
        // a composing state.
        assertTrue(partner.gotElement("composing"));
        assertTrue(AppHost.texts(lastRow(chat)).contains("hi back"));
        // The archive that the backend returns to the partner holds the reply as well.
        assertTrue(partner.post("/chat/archived", "with", me).contains("hi back"));

        // The partner's read mark selects the second dot of the reply's row.
        partner.sends(me, "read");
        AppHost.waitFor("two ticks", 10000, new Callable<Boolean>() {
            public Boolean call() { return lastRow(chat).findViewById(R.id.view_second_dot).isSelected(); }
        });
    }

    /** Long-presses the partner in the chat list: the actions dialog. */
    android.app.Dialog actions() throws Exception {
        // Waits only 1 s for the dialog that the long press opens.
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
                // Builds a fresh tile for position 0 on each poll, so it shows the adapter's
                // current data after a reload. A tile without that view would throw.
                View tile = grid.getAdapter().getView(0, null, grid);
                return tile.findViewById(id).getVisibility() == visibility;
            }
        });
    }

    /** Waits until the first tile of the chat list shows that unread count. */
    static void waitForUnread(final Activity central, final String count) throws Exception {
        AppHost.waitFor(count + " unread", 10000, new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = (GridView) central.findViewById(R.id.gridview_chat_users);
                // count must equal one whole text of the tile: for example, 3 matches a view that
                // reads 3 but not one that reads 13.
                return AppHost.texts(grid.getAdapter().getView(0, null, grid)).contains(count);
            }
        });
    }

    /** Waits until the conversation holds that many messages; returns the texts of all its rows, oldest first. */
    static List<String> rows(final ListView list, final int messages) throws Exception {
        final List<String> texts = new ArrayList<String>();
        AppHost.waitFor(messages + " messages", 10000, new Callable<Boolean>() {
            public Boolean call() {
                // Cleared on each poll, so the returned list holds only the last pass.
                texts.clear();
                int n = 0;
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    ChatMessage row = (ChatMessage) list.getAdapter().getItem(i);
                    texts.add(row.getMessage());
                    // Types 7 and up are rows that are not messages. For example, 30 lines plus
                    // the unread banner give 31 texts and n = 30.
                    if (row.getMessageType() < 7) n++;
                }
                return n == messages;
            }
        });
        return texts;
    }

    /** The back arrow returns to the chat list; 30 lines, 3 unread, then a send: scrolling to the top shows each line once. */
    @Test
    public void backArrowAndOlderPages() throws Exception {
        List<String> lines = new ArrayList<String>();
        for (int i = 1; i <= 30; i++) lines.add("line " + i);
        // The first 27 lines are read when the chat opens. The last 3 arrive after it has closed
        // and stay unread.
        for (String line : lines.subList(0, 27)) partner.says(me, line);
        ChatActivity chat = openChat();
        chat.findViewById(R.id.img_view_back).performClick();
        // Runs the finished chat through its lifecycle and waits for the requests it sent on
        // leaving, so the 27 lines count as read before the next 3 come.
        AppHost.closed(chat);
        for (String line : lines.subList(27, 30)) partner.says(me, line);
        chatsTab();
        waitForUnread(central, "3");
        chat = openChat();
        ListView list = (ListView) chat.findViewById(R.id.listview_chat_activity);
        // Scrolling to the top makes the chat load older pages until all 30 messages are in the
        // list.
        list.setSelection(0);
        // The banner sits between the 27 read lines and the 3 unread ones.
        lines.add(27, "3 UNREAD MESSAGES");
        assertEquals(lines, rows(list, 30));

        lines.remove(27);
        ((TextView) chat.findViewById(R.id.edittext_chat_activity_message)).setText("sent");
        chat.findViewById(R.id.button_chat_activity_send).performClick();
        lines.add("sent");
        assertEquals(lines.subList(11, 31), rows(list, 20));
        list.setSelection(0);
        assertEquals(lines, rows(list, 31));
    }

    /** Mute until a chosen time (CustomMuteActivity), then unmute; the tile shows the mute marker meanwhile. */
    @Test
    public void muteUntilACustomTimeThenUnmute() throws Exception {
        partner.says(me, "hello");
        final android.app.Dialog dialog = actions();
        dialog.findViewById(R.id.imageview_contact_item_action_mute).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_mute_dialog_custom).performClick();
        Activity custom = AppHost.startNext(central);
        // Calendar months are zero-based like DatePicker's, so the values pass through unchanged;
        // adding a day rolls over the end of a month or year.
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
        ((android.widget.DatePicker) custom.findViewById(R.id.datepicker_custom_mute_activity))
                .updateDate(tomorrow.get(java.util.Calendar.YEAR), tomorrow.get(java.util.Calendar.MONTH), tomorrow.get(java.util.Calendar.DAY_OF_MONTH));
        custom.findViewById(R.id.button_custom_mute_activity_mute).performClick();
        // Muting puts the marker on the tile, finishes the custom screen and dismisses the first
        // actions dialog.
        waitForTile("the mute marker", R.id.relative_layout_chat_muted, View.VISIBLE);
        assertTrue(custom.isFinishing());
        assertTrue(!dialog.isShowing());

        android.app.Dialog again = actions();
        // For a muted chat the same action reads Unmute, and the tap unmutes at once, without the
        // choice dialog.
        assertEquals("Unmute", ((TextView) again.findViewById(R.id.textview_mute)).getText().toString());
        again.findViewById(R.id.imageview_contact_item_action_mute).performClick();
        waitForTile("the mute marker to go", R.id.relative_layout_chat_muted, View.GONE);
    }

    /** Hiding read receipts for the partner; the chat then sends no read mark. */
    @Test
    public void hideReadReceiptsForThePartner() throws Exception {
        partner.says(me, "hello");
        final android.app.Dialog dialog = actions();
        assertEquals("Show read receipts", ((TextView) dialog.findViewById(R.id.textview_receipts)).getText().toString());
        dialog.findViewById(R.id.imageview_contact_item_action_receipts).performClick();
        // Polls until the label reads Hide read receipts.
        AppHost.waitFor("the label", 10000, new Callable<Boolean>() {
            public Boolean call() { return ((TextView) dialog.findViewById(R.id.textview_receipts)).getText().toString().equals("Hide read receipts"); }
        });
        dialog.findViewById(R.id.imageview_contact_item_action_close).performClick();
        final ChatActivity chat = openChat();
        partner.says(me, "did you read it?");
        AppHost.waitFor("the new message", 10000, new Callable<Boolean>() {
            public Boolean call() { return AppHost.texts(lastRow(chat)).contains("did you read it?"); }
        });
        // Allows half a second for a read mark to arrive. gotElement looks at every stanza since
        // setup, so this proves none came at all, not even when the chat opened.
        Thread.sleep(500);
        assertTrue(!partner.gotElement("read"));
    }

    /** Deleting the history with the partner empties the chat list. */
    @Test
    public void deleteTheHistoryWithThePartner() throws Exception {
        partner.says(me, "hello");
        final android.app.Dialog dialog = actions();
        // Delete asks for no confirmation: the empty-list view appears, the dialog closes and the
        // adapter is left empty.
        dialog.findViewById(R.id.imageview_contact_item_action_delete).performClick();
        AppHost.waitFor("the empty chat list", 10000, new Callable<Boolean>() {
            public Boolean call() { return central.findViewById(R.id.linear_layout_no_chat).getVisibility() == View.VISIBLE; }
        });
        assertTrue(!dialog.isShowing());
        assertEquals(0, ((GridView) central.findViewById(R.id.gridview_chat_users)).getAdapter().getCount());
    }

    /** A nudge reaches the partner as a chat message. */
    @Test
    public void nudgeThePartner() throws Exception {
        partner.says(me, "hello");
        actions().findViewById(R.id.imageview_contact_item_action_nudge).performClick();
        // A nudge is a body message with the text Nudge!, and the backend's archive holds it too.
        AppHost.waitFor("the nudge at the partner", 10000, new Callable<Boolean>() {
            public Boolean call() throws Exception { return "Nudge!".equals(partner.lastText()); }
        });
        assertTrue(partner.post("/chat/archived", "with", me).contains("Nudge!"));
    }

    /** A word from a message finds it; tapping the hit opens that chat. */
    @Test
    public void searchFindsAMessageAndOpensItsChat() throws Exception {
        partner.says(me, "the secret word is banana");
        partner.says(me, "nothing here");
        chatsTab();
        central.findViewById(R.id.layout_search).performClick();
        android.app.Dialog search = ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.etxt_search)).setText("banana");
        final ListView hits = (ListView) search.findViewById(R.id.listview_search_in_chat);
        // Setting the text alone starts the search. Only one of the two messages holds the word,
        // so exactly one hit is expected.
        AppHost.waitFor("the hit", 10000, new Callable<Boolean>() {
            public Boolean call() { return hits.getAdapter().getCount() > 0; }
        });
        assertEquals(1, hits.getAdapter().getCount());
        View hit = hits.getAdapter().getView(0, null, hits);
        assertTrue(AppHost.texts(hit).contains("the secret word is banana"));
        hit.performClick();
        final ChatActivity chat = (ChatActivity) AppHost.startNext(central);
        // The chat opened from the hit must show that message in its first or its second row.
        AppHost.waitFor("the chat with the hit", 10000, new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) chat.findViewById(R.id.listview_chat_activity);
                return list.getAdapter().getCount() > 0 && AppHost.texts(list.getAdapter().getView(0, null, list)).contains("the secret word is banana")
                        || list.getAdapter().getCount() > 1 && AppHost.texts(list.getAdapter().getView(1, null, list)).contains("the secret word is banana");
            }
        });
    }

    /** The JSON body of the last chat message with a body that reached the partner. */
    JSONObject partnerGot(final int messageType) throws Exception {
        // Any message with a body and that type ends the wait, which lasts up to 20 s.
        AppHost.waitFor("a type " + messageType + " message at the partner", 20000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (Message m : partner.received)
                    if (m.getBody() != null && new JSONObject(m.getBody()).optInt("message_type") == messageType) return true;
                return false;
            }
        });
        // Returns the newest message with a body, which is the matched one only if nothing else
        // arrived after it. The loop needs no bound because the wait has proved that at least one
        // message with a body exists.
        for (int i = partner.received.size() - 1; ; i--)
            if (partner.received.get(i).getBody() != null) return new JSONObject(partner.received.get(i).getBody());
    }

    /** The bytes the backend serves at the given address. */
    static byte[] served(String url) throws Exception {
        // Reads the whole response in 8 KB chunks.
        java.io.InputStream in = new URL(url).openStream();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** A photo from the camera roll is uploaded and reaches the partner as a picture message. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void sendAPhotoFromTheCameraRoll() throws Exception {
        partner.says(me, "hello");
        final ChatActivity chat = openChat();
        chat.findViewById(R.id.relative_layout_chat_activity_open_media_layout).performClick();
        chat.findViewById(R.id.relative_layout_chat_activity_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_camera_roll).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        // The camera roll asks with ACTION_GET_CONTENT, and the answer carries a file URI.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A 400 by 300 red PNG in the cache directory is the picked photo. The native graphics
        // mode makes compress and the later decode work on real pixels.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        java.io.File file = new java.io.File(chat.getCacheDir(), "picked.png");
        OutputStream out = new java.io.FileOutputStream(file);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));

        // Type 2 carries the uploaded file's name in message_image.
        String name = partnerGot(2).getString("message_image");
        byte[] jpeg = served("http://api.chatapp.example//uploads/" + name);
        android.graphics.Bitmap uploaded = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The uploaded image kept the 400 px width.
        assertEquals(400, uploaded.getWidth());
        assertTrue(partner.post("/chat/archived", "with", me).contains(name));
        // After sending, the message input is visible again and the last row shows an image.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.relative_layout_chat_activity_message_input).getVisibility());
        assertTrue(lastRow(chat).findViewById(R.id.imageview_message) != null);
    }

    /** The partner, once in the address book, is picked in "new chat" and the chat with him opens. */
    @Test
    public void startANewChatWithAContact() throws Exception {
        // The contacts provider and READ_CONTACTS must be in place before the Contacts tab can
        // read the address book.
        AppHost.installDevice();
        // The contact's number is +1 followed by the partner's digits, the same form
        // newPhoneNumber checks against the backend's users.
        ContactsTest.addContact(central, "Pat Partner", "+1" + partner.digits, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        // the address book is sent to the server when the Contacts tab opens
        central.findViewById(R.id.linearlayout_bottom_tab_contacts).performClick();
        // Waits longer, 15 s, for the contact list to fill.
        AppHost.waitFor("the contacts list", 15000, new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) central.findViewById(R.id.listview_contact_list_with_indexer);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        central.findViewById(R.id.linearlayout_bottom_tab_chats).performClick();
        // No message has been exchanged yet, so the chat list is empty and its empty view is the
        // way to start a chat.
        AppHost.waitFor("the empty chat list", 10000, new Callable<Boolean>() {
            public Boolean call() {
                View none = central.findViewById(R.id.linear_layout_no_chat);
                return none != null && none.getVisibility() == View.VISIBLE;
            }
        });
        central.findViewById(R.id.linear_layout_no_chat).performClick();
        Activity newChat = AppHost.startNext(central);
        // Done with nobody chosen only shows a toast.
        newChat.findViewById(R.id.textview_done).performClick();
        assertEquals("Choose a contact", ShadowToast.getTextOfLatestToast());
        ListView contacts = (ListView) newChat.findViewById(R.id.listview_contact_list_with_indexer);
        // Position 1 must hold the partner's row. Tapping its icon and then next makes the counter
        // read 1/1.
        View row = contacts.getAdapter().getView(1, null, contacts);
        assertTrue(AppHost.texts(row).contains("Pat Partner"));
        row.findViewById(R.id.imageview_add_to_favourite_visible).performClick();
        newChat.findViewById(R.id.textview_next).performClick();
        assertEquals("1/1", ((TextView) newChat.findViewById(R.id.textview_counter_new_chat_activity)).getText().toString());
        newChat.findViewById(R.id.textview_done).performClick();
        // Done with one contact chosen finishes the new-chat screen and opens ChatActivity, titled
        // with the contact's name.
        ChatActivity chat = (ChatActivity) AppHost.startNext(newChat);
        assertTrue(newChat.isFinishing());
        assertEquals("Pat Partner", ((TextView) chat.findViewById(R.id.textview_central_activity_title)).getText().toString());
        ((TextView) chat.findViewById(R.id.edittext_chat_activity_message)).setText("hi Pat");
        chat.findViewById(R.id.button_chat_activity_send).performClick();
        AppHost.waitFor("the message at the partner", 10000, new Callable<Boolean>() {
            public Boolean call() throws Exception { return "hi Pat".equals(partner.lastText()); }
        });
    }

    /** A voice clip recorded in the chat is uploaded, reaches the partner and leaves no file behind. */
    @Test
    public void sendAVoiceMessage() throws Exception {
        partner.says(me, "hello");
        final ChatActivity chat = openChat();
        chat.findViewById(R.id.relative_layout_chat_activity_open_media_layout).performClick();
        chat.findViewById(R.id.relative_layout_chat_activity_audio).performClick();
        // Play before any recording only shows a toast.
        chat.findViewById(R.id.img_view_play).performClick();
        assertEquals("You have not recorded any audio", ShadowToast.getTextOfLatestToast());
        chat.findViewById(R.id.img_view_start_recording_audio).performClick();
        // Recording counts as running once the seek bar has moved past 0.
        AppHost.waitFor("a second of recording", 5000, new Callable<Boolean>() {
            public Boolean call() { return ((android.widget.SeekBar) chat.findViewById(R.id.seekBarAudio)).getProgress() > 0; }
        });
        // What the microphone recorded: Robolectric's MediaRecorder writes no file.
        java.io.File clip = new java.io.File(new utils.MyAudioRecorder(chat).getFileName());
        // Known bytes are written at the recorder's file name so they can later be compared with
        // what the backend serves.
        byte[] sound = "\0\0\0\030ftypmp42 a voice clip".getBytes("UTF-8");
        java.nio.file.Files.write(clip.toPath(), sound);
        chat.findViewById(R.id.img_view_stop_recording_audio).performClick();
        chat.findViewById(R.id.img_view_play).performClick();

        // Type 5 carries the uploaded clip's name in message_audio. The served bytes must equal
        // the bytes written, and the local clip must be gone afterwards.
        String name = partnerGot(5).getString("message_audio");
        assertTrue(java.util.Arrays.equals(sound, served("http://api.chatapp.example//audio_uploads/" + name)));
        assertTrue(!clip.exists());
        assertTrue(lastRow(chat).findViewById(R.id.img_view_play_audio) != null);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.relative_layout_chat_activity_message_input).getVisibility());
    }

    /** The device's media store, as far as a gallery pick needs it: the files it holds, found by their content URI. */
    public static class MediaStoreOfTheDevice extends android.content.ContentProvider {
        /**
         * Row i is returned under id i + 1: insert appends and answers with the new size as the
         * id, so the first insert gives id 1.
         */
        final List<android.content.ContentValues> rows = new CopyOnWriteArrayList<android.content.ContentValues>();
        public boolean onCreate() { return true; }
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            rows.add(values);
            return android.content.ContentUris.withAppendedId(uri, rows.size());
        }
        /**
         * Returns one row with only the asked-for columns, looked up by the URI's id. An id that
         * was never inserted throws.
         */
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            android.content.ContentValues row = rows.get((int) android.content.ContentUris.parseId(uri) - 1);
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
            return cursor;
        }
        /**
         * Reports every URI as video/mp4; delete and update change nothing.
         */
        public String getType(android.net.Uri uri) { return "video/mp4"; }
        public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Puts a video of the given size into the gallery and answers the gallery request with it. */
    static java.io.File pickVideo(Activity from, String name, long size) throws Exception {
        java.io.File video = new java.io.File(android.os.Environment.getExternalStorageDirectory(), name);
        java.io.RandomAccessFile file = new java.io.RandomAccessFile(video, "rw");
        // A short header is written, then setLength extends the file to size bytes.
        file.write("\0\0\0\030ftypmp42 a video".getBytes("UTF-8"));
        file.setLength(size);
        file.close();
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.Video.Media.DATA, video.getPath());
        // Inserted under the media store's video URI, which sendAVideoFromTheGallery routes to
        // MediaStoreOfTheDevice.
        android.net.Uri picked = from.getContentResolver().insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Intent gallery = shadowOf(from).getNextStartedActivity();
        // The last activity started from the screen must be a pick, and it is answered with the
        // content URI.
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(from).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        return video;
    }

    /** A video from the gallery is uploaded and reaches the partner as a video message; one over 10 MB is refused. */
    @Test
    public void sendAVideoFromTheGallery() throws Exception {
        // Routes MediaStore URIs to the in-test provider for the whole test.
        Robolectric.setupContentProvider(MediaStoreOfTheDevice.class, android.provider.MediaStore.AUTHORITY);
        partner.says(me, "hello");
        final ChatActivity chat = openChat();
        chat.findViewById(R.id.relative_layout_chat_activity_open_media_layout).performClick();
        chat.findViewById(R.id.relative_layout_chat_activity_video).performClick();
        final Activity addVideo = AppHost.startNext(chat);
        addVideo.findViewById(R.id.btn_video_roll).performClick();
        // 10000001 bytes is one byte over 10,000,000 and is refused with a toast. The 4096-byte
        // file that follows is sent.
        pickVideo(addVideo, "long.mp4", 10000001);
        assertEquals("The file is too large", ShadowToast.getTextOfLatestToast());

        addVideo.findViewById(R.id.btn_video_roll).performClick();
        java.io.File video = pickVideo(addVideo, "clip.mp4", 4096);
        // Type 4 carries a JSON object. fileName names the uploaded video, whose bytes must match
        // the file, and pictureName names a non-empty upload in the image folder.
        JSONObject sent = partnerGot(4).getJSONObject("message_video");
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(video.toPath()),
                served("http://api.chatapp.example//video_uploads/" + sent.getString("fileName"))));
        assertTrue(served("http://api.chatapp.example//uploads/" + sent.getString("pictureName")).length > 0);
        AppHost.waitFor("the video screen to close", 5000, new Callable<Boolean>() {
            public Boolean call() { return addVideo.isFinishing(); }
        });
        // Unlike the voice clip, the picked video stays on the device.
        assertTrue(video.exists());
        assertTrue(lastRow(chat).findViewById(R.id.img_view_play_video) != null);
    }

    /** The first location fix after the tap is sent to the partner as a location message. */
    @Test
    public void shareTheCurrentLocation() throws Exception {
        partner.says(me, "hello");
        final ChatActivity chat = openChat();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager locations = (android.location.LocationManager) chat.getSystemService(android.content.Context.LOCATION_SERVICE);
        org.robolectric.shadows.ShadowLocationManager device = shadowOf(locations);
        // With both providers off, the location tap shows a dialog, which the test then dismisses.
        device.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
        device.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        chat.findViewById(R.id.relative_layout_chat_activity_open_media_layout).performClick();
        chat.findViewById(R.id.relative_layout_chat_activity_location).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        device.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        // With GPS on, the first tap toasts that no location was found and the next tap that it is
        // searching.
        chat.findViewById(R.id.relative_layout_chat_activity_location).performClick();
        assertEquals("Can't find your location.", ShadowToast.getTextOfLatestToast());
        chat.findViewById(R.id.relative_layout_chat_activity_location).performClick();
        assertEquals("Searching current location, please wait.", ShadowToast.getTextOfLatestToast());
        // The fix is sent as latitude,longitude in message_location, here 52.52,13.405.
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        fix.setTime(System.currentTimeMillis());
        device.simulateLocation(fix);
        assertEquals("52.52,13.405", partnerGot(3).getString("message_location"));
        assertTrue(partner.post("/chat/archived", "with", me).contains("52.52,13.405"));
    }

    /** Lets the player take any sound, as a device's does (Robolectric's knows none), and records each one the app plays. */
    static List<org.robolectric.shadows.util.DataSource> soundsPlayed() {
        final List<org.robolectric.shadows.util.DataSource> sounds = new CopyOnWriteArrayList<org.robolectric.shadows.util.DataSource>();
        // Robolectric asks this provider about each data source. Each source is recorded, and
        // MediaInfo(500, 0) gives it a 500 ms duration with no preparation delay.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(new org.robolectric.shadows.ShadowMediaPlayer.MediaInfoProvider() {
            public org.robolectric.shadows.ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource source) {
                sounds.add(source);
                return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0);
            }
        });
        return sounds;
    }

    /** A new message plays the notification sound, but not while its conversation is open. */
    @Test
    public void newMessagePlaysTheNotificationSound() throws Exception {
        partner.says(me, "hello");
        AppHost.waitFor("the notification sound", 10000, new Callable<Boolean>() {
            // Exactly one sound comes for the first message, and it is the default notification
            // sound.
            public Boolean call() { return sounds.size() == 1; }
        });
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(central, android.media.RingtoneManager.getDefaultUri(
                android.media.RingtoneManager.TYPE_NOTIFICATION)), sounds.get(0));

        final ChatActivity chat = openChat();
        partner.says(me, "are you reading?");
        AppHost.waitFor("the message in the open chat", 10000, new Callable<Boolean>() {
            public Boolean call() { return AppHost.texts(lastRow(chat)).contains("are you reading?"); }
        });
        // Allows half a second for a sound; a message in the open chat must not add one.
        Thread.sleep(500);
        assertEquals(1, sounds.size());
    }

    /** A muted chat's messages play no sound. */
    @Test
    public void mutedChatPlaysNoSound() throws Exception {
        partner.says(me, "hello");
        actions().findViewById(R.id.imageview_contact_item_action_mute).performClick();
        // Mutes for eight hours. The first message's sound is cleared before the next message
        // comes.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_mute_dialog_eight_hours).performClick();
        waitForTile("the mute marker", R.id.relative_layout_chat_muted, View.VISIBLE);
        sounds.clear();
        partner.says(me, "still there?");
        // The unread count 2 proves the second message arrived before the check that it played
        // nothing.
        waitForUnread(central, "2");
        Thread.sleep(500);
        assertEquals(0, sounds.size());
    }

    /** The chat's happy button: a template goes to the partner, then the chat opens again in place of the task, its rows once each. */
    @Test
    public void happyButtonSendsATemplateToThePartner() throws Exception {
        partner.says(me, "hello");
        ChatActivity chat = openChat();
        chat.findViewById(R.id.imageview_chat_activity_happy).performClick();
        Activity categories = AppHost.startNext(chat);
        final ListView list = (ListView) categories.findViewById(R.id.listViewMyHappyCategories);
        AppHost.waitFor("the categories", 10000, new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter().getCount() > 0; }
        });
        // Taps the first category, then the first template in it; each tap opens the next screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity category = AppHost.startNext(categories);
        final GridView grid = (GridView) category.findViewById(R.id.gridViewHappies);
        AppHost.waitFor("the category's happies", 10000, new Callable<Boolean>() {
            public Boolean call() { return grid.getAdapter().getCount() > 0; }
        });
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Activity details = AppHost.startNext(category);
        // The details screen asks for permissions first, and they are granted as a user would.
        AppHost.grantRequestedPermissions(details);
        details.findViewById(R.id.buttonUse).performClick();
        Activity send = AppHost.startNext(details);
        send.findViewById(R.id.buttonSendHappy).performClick();
        AppHost.waitFor("the happy at the partner", 10000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (Message m : partner.received)
                    if (m.getBody() != null && new JSONObject(m.getBody()).optInt("message_type") == 6) return true;
                return false;
            }
        });
        // Sending must start ChatActivity with NEW_TASK and CLEAR_TASK. startNext checks those
        // flags and first takes all six screens, the send screen included, through onDestroy.
        ChatActivity back = (ChatActivity) AppHost.startNext(send, central, chat, categories, category, details, send);
        assertTrue(back.getIntent().getStringExtra("contactJSONArray").contains(partner.xmpp));
        // Gives -1 if the send screen's intent had no happyId.
        int happy = send.getIntent().getIntExtra("happyId", -1);
        // The backend lists this template among those the partner received.
        assertTrue(partner.post("/my-happy/traffic/received").contains("\"happy_id\":" + happy));
        ListView conversation = (ListView) back.findViewById(R.id.listview_chat_activity);
        // Two messages, each appearing once: hello and the template row, which has no text.
        assertEquals(Arrays.asList("hello", null), rows(conversation, 2));
        assertEquals(happy, ((ChatMessage) conversation.getAdapter().getItem(1)).getMyHappyId());
    }
}
