package app.android.myhappy.com;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.myhappy.R;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import api.ApiConfig;
import app.android.myhappy.com.myhappy.MyHappyDetailsActivity;
import app.android.myhappy.com.myhappy.RecievedMyHappyDetailsActivity;
import app.android.myhappy.com.myhappy.SendMyHappyActivity;
import app.android.myhappy.com.myhappy.SentMyHappyActivity;
import data.Contact;
import de.greenrobot.event.EventBus;
import download_service.DownloadImageIntentService;
import utils.ApiFunctionsForMyHappy;
import utils.AppConfig;
import utils.SharePreferencesFunctions;
import view.SquareRelativeLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Templates, sending a happy, the global gallery, the received and sent lists, deleting. */
@RunWith(RobolectricTestRunner.class)
public class HappiesTest {

    private static void idle() {
        // Runs what is queued on the main looper, such as posted fragment changes and callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapItem(AdapterView<?> list, int position) {
        // The clicked row's view is built fresh from the adapter, since the list has not laid out
        // its rows.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    /**
     * A fresh bus for the next test, as a fresh app process has: screens left open here stay subscribed otherwise; and
     * a hub that has not yet been opened by a send (which makes every later Happies tab open on Sent).
     */
    @After
    public void newBus() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(CentralActivity.class, "isFromSent", false);
    }

    /** The screen the last sign-up opened. */
    private Activity central;

    /** Signs a user up through the screens; returns {digits, xmpp name, token}. */
    private String[] user() throws Exception {
        String digits = AppHost.newPhoneNumber();
        AppHost.installDevice();
        // Granted before the sign-up, because the hub's first screen only shows after the first
        // contacts sync.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // the next sign-up covers the last user's hub, which the system pauses (its Create tab stops scrolling)
        if (central != null) ReflectionHelpers.callInstanceMethod(central, "performPause");
        // Later steps act on the newest user's hub; earlier hubs stay open behind.
        central = firstScreen(AppHost.signUp(digits, false));
        return new String[]{digits, SharePreferencesFunctions.getXmppUserNameToSharePreferences(central).getXmppUserName(),
                SharePreferencesFunctions.getAuthTokenFromSharedPreferences(central)};
    }

    /** Waits for the hub's first screen: it shows once the first contacts sync is done; a tab tapped before that is replaced. */
    private static Activity firstScreen(final Activity hub) throws Exception {
        AppHost.waitFor("the hub's first screen", 15000, new Callable<Boolean>() {
            public Boolean call() {
                return ((android.support.v4.app.FragmentActivity) hub).getSupportFragmentManager()
                        .findFragmentById(R.id.frame_layout_central_activity) != null;
            }
        });
        return hub;
    }

    /** Puts the user in the device's address book. */
    static void addToContacts(String name, String[] user) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // A raw contact with no account; the two data rows refer back to it through result index 0
        // of this batch.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, "+1" + user[0]).build());
        RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /** Lets the Contacts tab sync the address book with the backend until the user shows as an app user. */
    private void syncContacts(final String[] user) throws Exception {
        central.findViewById(R.id.linearlayout_bottom_tab_contacts).performClick();
        AppHost.waitFor("an app user in the contacts", 15000, new Callable<Boolean>() {
            public Boolean call() { return contact(user[1]) != null; }
        });
    }

    /** The saved app contact with that XMPP name, or null. */
    private static Contact contact(String xmpp) {
        for (Contact c : SharePreferencesFunctions.getMyHappyContactsFromSharedPreferences(RuntimeEnvironment.getApplication()))
            if (xmpp.equals(c.getXmppUserName()) && c.getServerId() != 0) return c;
        return null;
    }

    /** The backend's stored state. */
    private static JSONObject backend() throws Exception {
        // Read afresh on each call, so every check sees the backend's latest writes.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("/var/lib/myhappy-stubs/backend/state.json")), "UTF-8"));
    }

    /** The backend's record of a happy sent from one user to another, or null. */
    private static JSONObject traffic(String from, String to) throws Exception {
        JSONArray all = backend().getJSONArray("traffic");
        // Walks from the end, so the latest record between the two users wins when they have
        // exchanged several happies.
        for (int i = all.length() - 1; i >= 0; i--)
            if (all.getJSONObject(i).getString("from").equals(from) && all.getJSONObject(i).getString("to").equals(to)) return all.getJSONObject(i);
        return null;
    }

    /** A template happy from the backend's gallery. */
    private static int templateId() throws Exception {
        JSONArray all = backend().getJSONArray("happies");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getInt("user_id") == 0) return all.getJSONObject(i).getInt("id");
        throw new AssertionError("no template");
    }

    /** The sender's device sends a happy as the app does: the stats, then the message report. */
    private static void sendsHappy(String[] from, String[] to, int happyId) throws Exception {
        String ts = "" + System.currentTimeMillis();
        // The message id is the sender's XMPP name followed by the timestamp, e.g. "x1" and "123"
        // give "x1123".
        String body = new JSONObject().put("message_type", 6).put("sender_xmpp_id", from[1]).put("timestamp", ts)
                .put("message_id", from[1] + ts).put("happy_id", happyId).put("message_happy", "").toString();
        // Stats first, then the message report, in the order sent() later checks them.
        post(from, "/my-happy/update-stats", "xmpp_username", to[1], "happy_id", "" + happyId);
        post(from, "/user/pushnotification", "receiver_xmpp_id", to[1], "message", "happy", "data", body);
    }

    private static void post(String[] user, String path, String... params) throws Exception {
        // Every request carries the user's token (index 2 of the user array) and a fixed version.
        StringBuilder form = new StringBuilder("token=" + user[2] + "&version=test");
        // Params come as name/value pairs; an odd count throws on params[i + 1]. Only values are
        // encoded, so names must already be form-safe.
        for (int i = 0; i < params.length; i += 2)
            form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(ApiConfig.BASE + "/api/v1" + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        // Reads the whole body as one token ("\\A" never matches past the start). The check is on
        // the "status" field of the JSON body, not on the HTTP code. An empty body throws instead.
        assertEquals(200, new JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getInt("status"));
    }

    /** Opens the Happies tab (Received, or Sent) and waits for its list to fill. */
    private ListView happies(boolean sent) throws Exception {
        central.findViewById(R.id.linearlayout_bottom_tab_happies).performClick();
        idle();
        // Sent is chosen only after the tab has shown; the idle lets its fragment change run
        // before the wait.
        if (sent) central.findViewById(R.id.textViewPlusSent).performClick();
        idle();
        AppHost.waitFor("the happies list", 10000, new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) central.findViewById(R.id.listViewReceived);
                // Before the tab's fragment is in place the view or its adapter can still be null.
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        return (ListView) central.findViewById(R.id.listViewReceived);
    }

    /** Taps the first row; the list asks for storage first. Returns the details screen. */
    private Activity open(ListView list) throws Exception {
        tapItem(list, 0);
        // The tap asks for storage first; the details screen starts only once that is granted.
        AppHost.grantRequestedPermissions(central);
        idle();
        return AppHost.startNext(central);
    }

    /** Send with nobody chosen only says so. */
    @Test
    public void sendingToNobodyIsRefused() throws Exception {
        user();
        Activity send = useTemplate(central);
        send.findViewById(R.id.buttonSendHappy).performClick();
        assertEquals(send.getString(R.string.no_contact_to_send), ShadowToast.getTextOfLatestToast());
    }

    /** A happy made in the editor (its Use, then the send's upload), sent to the global gallery anonymously: the backend holds it public and anonymous. */
    @Test
    public void sendANewHappyToTheGlobalGalleryAnonymously() throws Exception {
        String[] bea = user();
        addToContacts("Bea", bea);
        final String[] me = user();
        syncContacts(bea);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        central.findViewById(R.id.linearlayout_bottom_tab_create).performClick();
        Activity editor = CreateHappyTest.editor(CreateHappyTest.pickAndCrop(central), "Hi");
        editor.findViewById(R.id.imgViewSave).performClick();
        idle();
        // Use in the save dialog opens the send screen with the new picture.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonUse).performClick();
        final Activity send = AppHost.startNext(editor);
        assertTrue(send instanceof SendMyHappyActivity);
        pick(send, "Bea");
        // The anonymous option stays hidden until "submit to global" is on.
        assertEquals(View.GONE, send.findViewById(R.id.linearLayoutAnonymous).getVisibility());
        send.findViewById(R.id.toggleButtonSubmitGlobal).performClick();
        assertEquals(View.VISIBLE, send.findViewById(R.id.linearLayoutAnonymous).getVisibility());
        send.findViewById(R.id.toggleButtonAppearAnonymous).performClick();
        send.findViewById(R.id.buttonSendHappy).performClick();
        AppHost.waitFor("the upload and the send", 15000, new Callable<Boolean>() {
            public Boolean call() throws Exception { return sent(me, bea); }
        });
        JSONObject sent = traffic(me[1], bea[1]);
        JSONArray happies = backend().getJSONArray("happies");
        JSONObject happy = null;
        for (int i = 0; i < happies.length(); i++)
            if (happies.getJSONObject(i).getInt("id") == sent.getInt("happy_id")) happy = happies.getJSONObject(i);
        assertTrue(happy.getBoolean("public"));
        assertTrue(happy.getBoolean("anonymous"));
    }

    /** A happy from another user shows in the Received list with the sender's number and the date. */
    @Test
    public void receivedHappyIsListed() throws Exception {
        String[] bea = user();
        String[] me = user();
        sendsHappy(bea, me, templateId());
        ListView list = happies(false);
        assertEquals(1, list.getAdapter().getCount());
        List<String> row = AppHost.texts(list.getAdapter().getView(0, null, list));
        // The first text ends with the sender's digits; the row holds only that and the date.
        assertTrue(row.toString(), row.get(0).endsWith(bea[0]));
        assertEquals(2, row.size());
    }

    /** Open a received happy: the sender and date show; "send on" forwards it; a stranger's avatar only tells so. */
    @Test
    public void openAReceivedHappyAndSendItOn() throws Exception {
        String[] bea = user();
        String[] me = user();
        int happyId = templateId();
        sendsHappy(bea, me, happyId);
        final Activity details = open(happies(false));
        assertTrue(details instanceof RecievedMyHappyDetailsActivity);
        final SquareRelativeLayout square = (SquareRelativeLayout) details.findViewById(R.id.squareRelativeLayout);
        AppHost.waitFor("the happy's picture", 10000, new Callable<Boolean>() {
            public Boolean call() { return square.getmBitmap() != null; }
        });
        assertTrue(((TextView) details.findViewById(R.id.textViewSentTime)).getText().length() > 0);
        details.findViewById(R.id.circleImageViewProfilePicture).performClick();
        assertEquals(details.getString(R.string.its_not_your_contact), ShadowToast.getTextOfLatestToast());

        details.findViewById(R.id.btn_download_image).performClick();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // getNextStartedService pops the queue; other services started by the screen are skipped
        // until the download one. If it never comes, the queue runs dry and the loop fails on
        // null.
        while (!download.getComponent().getClassName().equals(DownloadImageIntentService.class.getName()))
            download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Started services are not run on their own here, so the download service is built and
        // given the intent by hand, with start id 1.
        Robolectric.buildService(DownloadImageIntentService.class, download).create().startCommand(0, 1);
        // The saved file is named after the last path segment of the "image" extra, inside the
        // selected storage directory.
        final File saved = new File(AppConfig.selectedStorageDiretory, Uri.parse(download.getStringExtra("image")).getLastPathSegment());
        AppHost.waitFor("the downloaded picture", 10000, new Callable<Boolean>() {
            public Boolean call() { return BitmapFactory.decodeFile(saved.getPath()) != null; }
        });

        details.findViewById(R.id.buttonSendHappyOn).performClick();
        Activity send = AppHost.startNext(details);
        assertTrue(send instanceof SendMyHappyActivity);
        assertEquals(happyId, send.getIntent().getIntExtra("happyId", 0));
    }

    /** A happy I sent is listed under Sent; opening it shows when it was sent and its shares, and Use sends it again. */
    @Test
    public void openASentHappyAndUseIt() throws Exception {
        String[] bea = user();
        String[] me = user();
        int happyId = templateId();
        sendsHappy(me, bea, happyId);
        ListView list = happies(true);
        // A Sent row names the recipient, so it ends with Bea's digits.
        assertTrue(AppHost.texts(list.getAdapter().getView(0, null, list)).get(0).endsWith(bea[0]));
        final Activity details = open(list);
        assertTrue(details instanceof SentMyHappyActivity);
        AppHost.waitFor("the details", 10000, new Callable<Boolean>() {
            public Boolean call() { return ((TextView) details.findViewById(R.id.textViewShares)).getText().length() > 0; }
        });
        // Compares with today's date, so the send and the check must fall on the same day.
        assertTrue(((TextView) details.findViewById(R.id.textViewSentTime)).getText().toString().endsWith(
                new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date())));
        details.findViewById(R.id.buttonUse).performClick();
        Activity send = AppHost.startNext(details);
        assertTrue(send instanceof SendMyHappyActivity);
        assertEquals(happyId, send.getIntent().getIntExtra("happyId", 0));
    }

    /** On a sent happy of mine in the global gallery, switching "anonymous" off reaches the backend. */
    @Test
    public void aSentHappyIsNoLongerAnonymousOnceSwitchedOff() throws Exception {
        String[] bea = user();
        String[] me = user();
        File picture = utils.Utils.saveBitmapAndGetFile(central, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        ApiFunctionsForMyHappy.uploadMyHappy(central, picture.toString(), 2, true, true);   // as the send screen uploads it
        // The upload above is the user's latest happy, so it is the one sent.
        final int happyId = mine(me).getInt("id");
        sendsHappy(me, bea, happyId);
        final Activity details = open(happies(true));
        AppHost.waitFor("the details", 10000, new Callable<Boolean>() {
            public Boolean call() { return ((TextView) details.findViewById(R.id.textViewShares)).getText().length() > 0; }
        });
        assertEquals(View.VISIBLE, details.findViewById(R.id.linearLayoutAnonymous).getVisibility());
        details.findViewById(R.id.toggleButtonAppearAnonymous).performClick();
        AppHost.waitFor("the happy no longer anonymous", 10000, new Callable<Boolean>() {
            public Boolean call() throws Exception { return !happy(happyId).getBoolean("anonymous"); }
        });
    }

    /** The backend's happy of that id. */
    private static JSONObject happy(int id) throws Exception {
        JSONArray happies = backend().getJSONArray("happies");
        for (int i = 0; i < happies.length(); i++)
            if (happies.getJSONObject(i).getInt("id") == id) return happies.getJSONObject(i);
        throw new AssertionError("no happy " + id);
    }

    /** The backend's last happy owned by the user. */
    private static JSONObject mine(String[] user) throws Exception {
        JSONObject db = backend();
        JSONArray users = db.getJSONArray("users"), happies = db.getJSONArray("happies");
        // If the name is not among the users, id stays -1 and the search below ends in the
        // AssertionError unless a happy has user_id -1.
        int id = -1;
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getString("xmpp_username").equals(user[1])) id = users.getJSONObject(i).getInt("id");
        // Searched from the end, so the most recently stored happy of the user is returned.
        for (int i = happies.length() - 1; i >= 0; i--)
            if (happies.getJSONObject(i).getInt("user_id") == id) return happies.getJSONObject(i);
        throw new AssertionError("no happy of " + user[1]);
    }

    /** The row's delete button removes the happy from the Received list, here and on the backend. */
    @Test
    public void deleteAReceivedHappyFromTheList() throws Exception {
        String[] bea = user();
        final String[] me = user();
        sendsHappy(bea, me, templateId());
        final ListView list = happies(false);
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewDeleteButton).performClick();
        AppHost.waitFor("the empty list", 10000, new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter().getCount() == 0; }
        });
        assertEquals(View.VISIBLE, central.findViewById(R.id.txtEmptyDetails).getVisibility());
        // A delete hides the happy for that user: the record stays and gains their name under
        // "hidden".
        assertTrue(traffic(bea[1], me[1]).getJSONArray("hidden").toString().contains(me[1]));
    }

    /** Whether the backend recorded a happy sent and its message. */
    private static boolean sent(String[] from, String[] to) throws Exception {
        JSONObject t = traffic(from[1], to[1]);
        // Both flags are needed: "stats" comes from the update-stats call and "linked" from the
        // message report, so a send that stopped halfway reads as not sent.
        return t != null && t.optBoolean("stats") && t.optBoolean("linked");
    }

    /** Happies tab "send" → categories → a category's grid → the template's details → Use. */
    @Test
    public void pickATemplateAndUseIt() throws Exception {
        // A separate sign-up whose hub is not kept in central.
        Activity send = useTemplate(AppHost.signUp(AppHost.newPhoneNumber(), false));
        // A template's picture comes from the backend's "/my-happy/" path.
        assertTrue(send.getIntent().getStringExtra("image").contains("/my-happy/"));
    }

    /** The template flow, from the Happies tab to the send screen. */
    private static Activity useTemplate(Activity central) throws Exception {
        central.findViewById(R.id.linearlayout_bottom_tab_happies).performClick();
        idle();
        central.findViewById(R.id.textViewSend).performClick();
        final Activity categories = AppHost.startNext(central);
        final ListView categoryList = (ListView) categories.findViewById(R.id.listViewMyHappyCategories);
        AppHost.waitFor("the categories", 10000, new Callable<Boolean>() {
            public Boolean call() { return categoryList.getAdapter().getCount() > 0; }
        });
        tapItem(categoryList, 0);
        final Activity category = AppHost.startNext(categories);
        final GridView grid = (GridView) category.findViewById(R.id.gridViewHappies);
        AppHost.waitFor("the category's happies", 10000, new Callable<Boolean>() {
            public Boolean call() { return grid.getAdapter().getCount() > 0; }
        });
        tapItem(grid, 0);
        final Activity details = AppHost.startNext(category);
        assertTrue(details instanceof MyHappyDetailsActivity);
        // The storage permission is asked only once; later passes find no request and go on.
        if (shadowOf(details).getLastRequestedPermission() != null) AppHost.grantRequestedPermissions(details);   // asked once
        final SquareRelativeLayout square = (SquareRelativeLayout) details.findViewById(R.id.squareRelativeLayout);
        AppHost.waitFor("the template's picture", 10000, new Callable<Boolean>() {
            public Boolean call() { return square.getmBitmap() != null; }
        });
        details.findViewById(R.id.buttonUse).performClick();
        Activity send = AppHost.startNext(details);
        assertTrue(send instanceof SendMyHappyActivity);
        // The defaults differ (-1 and -2), so an extra missing on both screens cannot pass as
        // equal.
        assertEquals(details.getIntent().getIntExtra("happyId", -1), send.getIntent().getIntExtra("happyId", -2));
        return send;
    }

    /** A template, a recipient chosen in the picker, Send: the backend records the happy sent to them. */
    @Test
    public void sendATemplateToAContact() throws Exception {
        String[] bea = user();
        addToContacts("Bea", bea);
        String[] me = user();
        syncContacts(bea);
        final Activity send = useTemplate(central);
        pick(send, "Bea");

        send.findViewById(R.id.buttonSendHappy).performClick();
        idle();
        Activity hub = AppHost.startNext(send);
        assertTrue(hub instanceof CentralActivity);
        // The hub is told it was opened from a send, which newBus resets for the next test.
        assertTrue(hub.getIntent().getBooleanExtra("from_sent", false));
        // Final copies for the anonymous Callable below.
        final String[] sender = me, receiver = bea;
        AppHost.waitFor("the happy sent to Bea", 10000, new Callable<Boolean>() {
            public Boolean call() throws Exception { return sent(sender, receiver); }
        });
        assertEquals(send.getIntent().getIntExtra("happyId", -1), traffic(me[1], bea[1]).getInt("happy_id"));
        // from the hub the send opens, the next template's details show their picture too, though the first
        // template's details screen stays open behind (CLEAR_TASK alone clears nothing) and takes their reply as well
        useTemplate(firstScreen(hub));
    }

    /** Picks the contact of that name for the send screen in the contact picker ("+" beside the recipients). */
    private static void pick(Activity send, String name) throws Exception {
        send.findViewById(R.id.relativeLayoutAdd).performClick();
        // Peeked before the picker is started, to keep the request intent for receiveResult below.
        ShadowActivity.IntentForResult pick = shadowOf(send).peekNextStartedActivityForResult();
        Activity picker = AppHost.startNext(send);
        ListView list = (ListView) picker.findViewById(R.id.listview_contact_list_with_indexer);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (AppHost.texts(list.getAdapter().getView(i, null, list)).contains(name))
                list.getAdapter().getView(i, null, list).findViewById(R.id.imageview_add_to_favourite_visible).performClick();
        picker.findViewById(R.id.txtv_add_text).performClick();
        // The "add" tap must end the picker before its result is read.
        assertTrue(picker.isFinishing());
        // The picker's result is handed back to the send screen by hand, with the request intent
        // kept above.
        shadowOf(send).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** Delete on a sent happy's screen asks first; Yes deletes it and goes back to the Happies tab. */
    @Test
    public void deleteASentHappyFromItsScreen() throws Exception {
        String[] bea = user();
        String[] me = user();
        sendsHappy(me, bea, templateId());
        final Activity details = open(happies(true));
        details.findViewById(R.id.btn_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is the Yes of the delete question.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor("the way back", 10000, new Callable<Boolean>() {
            public Boolean call() { return details.isFinishing(); }
        });
        Intent back = shadowOf(details).getNextStartedActivity();
        // The way back opens the hub on the Happies tab.
        assertEquals("START_HAPPIES", back.getStringExtra("screen"));
        // Deleting from the sent happy's screen hides it for the sender the same way.
        assertTrue(traffic(me[1], bea[1]).getJSONArray("hidden").toString().contains(me[1]));
    }
}
