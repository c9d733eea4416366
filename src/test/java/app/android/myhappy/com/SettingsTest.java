/*
 * Robolectric tests that drive the settings screens reached from the profile, plus the happies
 * chart, against a stub backend. Each test signs a user up through AppHost and opens a screen by
 * clicking views. It then checks saved preferences, the intents the screen started, the texts in
 * its rows, or the backend's stored state. The default EventBus is shared static state, so it is
 * reset after every test. Replies collects API replies from the bus, await polls the main looper
 * for a condition, and blocked reads the backend's state file.
 */
package app.android.myhappy.com;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Environment;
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
import android.widget.ToggleButton;

import com.myhappy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import com.nostra13.universalimageloader.core.ImageLoader;

import data.ApiResponse;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import utils.ApiFunctionsForMyHappy;
import utils.AppConfig;
import utils.MessageNotification;
import utils.SharePreferencesFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The happies chart and the settings screens reached from the profile. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** A fresh bus for the next test, as a fresh app process has. */
    @After
    public void newBus() {
        // Clearing the static default instance makes the next EventBus.getDefault() build a new
        // bus, so subscribers registered by an earlier test's activities cannot receive or consume
        // this test's events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /**
     * Opens the settings screen from the given central activity, clicks the item with the given
     * view id, and returns whatever activity that click started, as AppHost.startNext reports it.
     */
    static Activity openSettingsItem(Activity central, int id) throws Exception {
        Activity settings = ProfileTest.openSettings(central);
        settings.findViewById(id).performClick();
        return AppHost.startNext(settings);
    }

    // a notification toggle and a picked tone are saved; picking a tone keeps the toggle as set
    @Test
    public void notificationToggleAndToneAreSaved() throws Exception {
        // Registering an activity for the ringtone-picker action with the shadow package manager
        // makes queries for that intent resolve in the test environment.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "RingtonePickerActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER), picker);
        Activity screen = openSettingsItem(AppHost.signUp(AppHost.newPhoneNumber(), false), R.id.textview_settings_activity_notifications);
        assertTrue(screen instanceof NotificationsActivity);
        // The new-message toggle starts checked for a freshly signed-up user.
        assertTrue(((ToggleButton) screen.findViewById(R.id.toggle_storage_notifications_new_message)).isChecked());

        // One click turns the new-message alert off before the tone is picked, so the later checks
        // can tell whether picking a tone overwrote the toggle.
        screen.findViewById(R.id.toggle_storage_notifications_new_message).performClick();
        screen.findViewById(R.id.textview_notifications_new_message).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Delivers the picked tone as if the picker returned RESULT_OK, which is the path the
        // screen uses to save the uri.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));

        // A new MessageNotification reads the saved values back. The message alert stays off after
        // the tone result, and the group alert, which was never touched, stays on.
        MessageNotification saved = new MessageNotification(screen);
        assertFalse(saved.isMessageAlert());
        assertTrue(saved.isGroupAlert());
        // The empty-string default means a missing saved uri fails the comparison instead of
        // throwing.
        assertEquals(tone.toString(), screen.getSharedPreferences(MessageNotification.NOTIFICATION_SIMPLE, 0)
                .getString("notificationsUri", ""));
    }

    // keeping media and auto-download are saved; the storage choice moves the media folder
    @Test
    public void storageSettingsAreSaved() throws Exception {
        // The storage screen runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity screen = openSettingsItem(AppHost.signUp(AppHost.newPhoneNumber(), false), R.id.textview_settings_activity_storage);
        assertTrue(screen instanceof StorageSettingsActivity);
        // Both toggles start on: one click each turns them off, as the next two assertions show.
        screen.findViewById(R.id.toggle_storage_settings_save_media).performClick();
        screen.findViewById(R.id.toggle_storage_settings_auto_save_media).performClick();
        assertFalse(SharePreferencesFunctions.getIncomingMediaSaveSettings(screen));
        assertFalse(SharePreferencesFunctions.getIncomingMediaAutoDownload(screen));
        // Turning keep-media back on is saved at once, and the image loader is expected to be
        // initialised after the change.
        screen.findViewById(R.id.toggle_storage_settings_save_media).performClick();
        assertTrue(SharePreferencesFunctions.getIncomingMediaSaveSettings(screen));
        assertTrue(ImageLoader.getInstance().isInited());

        screen.findViewById(R.id.textview_storage_settings_select_storage).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the second entry (index 1) of the storage dialog's list. After idling, the media
        // directory is the app's files dir plus "/MyHappy", and the dialog is dismissed.
        shadowOf(choice.getListView()).performItemClick(1);
        // Runs the work the item click posted to the main looper, so the directory change and the
        // dismissal have happened before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getFilesDir().getAbsolutePath() + "/MyHappy", AppConfig.selectedStorageDiretory);
        assertFalse(choice.isShowing());
    }

    // from the profile's settings icon, About shows the version, opens the help page and Contact us
    @Test
    public void aboutFromTheProfileOpensHelpAndContactUs() throws Exception {
        Activity settings = ProfileTest.openSettings(AppHost.signUp(AppHost.newPhoneNumber(), false));
        assertTrue(settings instanceof SettingsActivity);

        settings.findViewById(R.id.textview_settings_activity_about).performClick();
        // The About content is shown inside the same settings activity, and work posted to the
        // main looper must run before its views exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHost.texts(settings.getWindow().getDecorView()).contains("Version 1.0"));
        assertEquals("About", ((TextView) settings.findViewById(R.id.textview_central_activity_title)).getText().toString());
        // The help button starts an ACTION_VIEW intent for the help page instead of opening an
        // in-app screen.
        settings.findViewById(R.id.btn_help_faq).performClick();
        Intent help = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://app.example/help", help.getDataString());

        settings.findViewById(R.id.btn_contact_us).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.findViewById(R.id.et_contact_us_message).isShown());
        // The first back press goes from Contact us to About, and the second goes from About to
        // the settings list. The activity is not finishing, so both presses are handled inside it.
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.findViewById(R.id.btn_help_faq).isShown());
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.findViewById(R.id.textview_settings_activity_about).isShown());
        assertFalse(settings.isFinishing());
    }

    // the feedback e-mail goes to the feedback address with the message and the picked screenshot
    @Test
    public void contactUsSendsFeedbackWithScreenshot() throws Exception {
        Activity settings = ProfileTest.openSettings(AppHost.signUp(AppHost.newPhoneNumber(), false));
        // ShadowApplication keeps one queue of started activities, so only the settings activity's
        // own starts are left to inspect here.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();   // the hub's contacts permission request
        settings.findViewById(R.id.textview_settings_activity_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.btn_contact_us).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Sending with an empty message only shows a toast and starts nothing.
        settings.findViewById(R.id.textview_add_text).performClick();
        assertEquals("Write your opinion first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        settings.findViewById(R.id.iv_attach_screenshot).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Writes a 40x30 PNG to a temp file and returns its file uri as the result of the content
        // picker.
        File picture = File.createTempFile("shot", ".png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();

        ((TextView) settings.findViewById(R.id.et_contact_us_message)).setText("Lovely app");
        // The mail intent arrives wrapped in a chooser, so it is read from the chooser's
        // EXTRA_INTENT.
        settings.findViewById(R.id.textview_add_text).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Lovely app", mail.getStringExtra(Intent.EXTRA_TEXT));
        // the mail app reads the screenshot, saved in the app's private files, through the uri it is granted
        Uri screenshot = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is a content uri for a copy named screenShot.png, not the picked file
        // uri. The read grant flag lets the receiving app open it, and reading one byte through
        // the resolver proves the copy exists.
        assertEquals("content", screenshot.getScheme());
        assertEquals("screenShot.png", screenshot.getLastPathSegment());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(settings.getContentResolver().openInputStream(screenshot).read() >= 0);
    }

    /** Collects the replies that the API functions post on the bus. */
    public static class Replies {
        /**
         * Replies are kept in arrival order. of returns the first reply of the given type, or null
         * if none has arrived yet.
         */
        final List<ApiResponse> got = new ArrayList<ApiResponse>();
        /**
         * EventBus 2 finds subscriber methods named onEvent, so every posted ApiResponse lands
         * here while registered.
         */
        public void onEvent(ApiResponse reply) { got.add(reply); }
        String of(int type) {
            for (ApiResponse reply : got) if (reply.getResponseType() == type) return reply.getResponse();
            return null;
        }
    }

    // the chart ranks who sent me happies by their address-book names; a row's picture opens that contact's profile
    @Test
    public void happiesChartShowsWhoSentMeHappies() throws Exception {
        // A and B are separate sign-ups with new numbers. A's xmpp name is the address for the
        // send, and B's xmpp name is what the chart's profile link must carry.
        String digitsA = AppHost.newPhoneNumber();
        Activity a = AppHost.signUp(digitsA, false);
        String xmppA = SharePreferencesFunctions.getXmppUserNameToSharePreferences(a).getXmppUserName();
        String digitsB = AppHost.newPhoneNumber();
        Activity b = AppHost.signUp(digitsB, false);
        String xmppB = SharePreferencesFunctions.getXmppUserNameToSharePreferences(b).getXmppUserName();
        final Replies replies = new Replies();
        EventBus.getDefault().register(replies);
        File picture = File.createTempFile("happy", ".jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // B uploads a 40x40 JPEG, and the upload reply supplies the id that the send needs.
        ApiFunctionsForMyHappy.uploadMyHappy(b, picture.getPath(), 2, false, false);
        AppHost.waitFor("the upload", 10000, new Callable<Boolean>() {
            public Boolean call() { return replies.of(AppConfig.UPLOAD_MY_HAPPY_RESPONSE) != null; }
        });
        // The happy's id is read from data.myHappyId in the upload reply's JSON.
        int happyId = new JSONObject(replies.of(AppConfig.UPLOAD_MY_HAPPY_RESPONSE)).getJSONObject("data").getInt("myHappyId");
        // Waits for a reply of type 0, which is the type this test expects after the send call.
        ApiFunctionsForMyHappy.sendMyHappyToApiFunction(b, xmppA, happyId);
        AppHost.waitFor("the send", 10000, new Callable<Boolean>() {
            public Boolean call() { return replies.of(0) != null; }
        });
        // Unregistering keeps later replies out of the list and off this subscriber.
        EventBus.getDefault().unregister(replies);

        AppHost.installDevice();
        // Puts B's digits in the address book so A's contact sync can match B and show the name
        // given here.
        HappiesTest.addToContacts("Bea", new String[]{digitsB});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // A signs in again with the same digits, passing true as SignUpTest does for a repeat
        // sign-in.
        final Activity central = AppHost.signUp(digitsA, true);
        // Exactly one synced app contact means B was matched before the chart is opened.
        await("the contacts sync", new Callable<Boolean>() {
            public Boolean call() { return SharePreferencesFunctions.getMyHappyContactsFromSharedPreferences(central).size() == 1; }
        });
        // Opens the Happies tab, then idles so its views exist before the chart button is clicked.
        central.findViewById(R.id.linearlayout_bottom_tab_happies).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        central.findViewById(R.id.iv_view_happy_chart).performClick();
        final Activity chart = AppHost.startNext(central);
        assertTrue(chart instanceof HappiesChart);
        final ListView list = (ListView) chart.findViewById(R.id.listview_happies_chart);
        // The chart loads asynchronously, so the list is polled until its adapter has at least one
        // row.
        AppHost.waitFor("the chart", 10000, new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter().getCount() > 0; }
        });
        View row = list.getAdapter().getView(0, null, list);
        // The first row's texts, in view order, are the rank, a monogram, the address-book name
        // and the received count.
        assertEquals(Arrays.asList("1", "ST", "Bea", "1 RECEIVED"), AppHost.texts(row));
        // Tapping the row's picture starts ContactProfileActivity, and the contact JSON passed in
        // its extra contains B's xmpp name.
        row.findViewById(R.id.cv_profile_picture).performClick();
        Intent profile = shadowOf(chart).getNextStartedActivity();
        assertEquals(ContactProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getStringExtra("contactJSONArray").contains(xmppB));
    }

    // block an app user from the settings, see them in the blocked grid, unblock them
    @Test
    public void blockAndUnblockAContact() throws Exception {
        String digitsB = AppHost.newPhoneNumber();
        Activity b = AppHost.signUp(digitsB, false);
        final String xmppB = SharePreferencesFunctions.getXmppUserNameToSharePreferences(b).getXmppUserName();
        AppHost.installDevice();
        // A single batch inserts a raw contact and then two data rows. The back reference 0 gives
        // each data row the id of the raw contact created by the first operation.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, "Bob Stone").build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, "+1" + digitsB).build());
        b.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // A signs up only after the contact exists and READ_CONTACTS is granted, so A's sync can
        // find B.
        final Activity a = AppHost.signUp(AppHost.newPhoneNumber(), false);
        await("the contacts sync", new Callable<Boolean>() {
            public Boolean call() { return SharePreferencesFunctions.getMyHappyContactsFromSharedPreferences(a).size() == 1; }
        });
        String xmppA = SharePreferencesFunctions.getXmppUserNameToSharePreferences(a).getXmppUserName();

        Activity blocked = openSettingsItem(a, R.id.textview_settings_activity_blocked_users);
        blocked.findViewById(R.id.linearlayout_blocked_activity_add_new).performClick();
        Activity blocking = AppHost.startNext(blocked);
        ListView list = (ListView) blocking.findViewById(R.id.listview_contact_list_with_indexer);
        assertTrue(AppHost.texts(list).contains("Bob Stone"));
        // Taps the add icon on the adapter row at position 1, then Done returns to a new
        // blocked-users screen.
        list.getAdapter().getView(1, null, list).findViewById(R.id.imageview_add_to_favourite_visible).performClick();
        blocking.findViewById(R.id.textview_done).performClick();
        blocked = AppHost.startNext(blocking);
        final GridView blockedGrid = (GridView) blocked.findViewById(R.id.gridview_blocked_users);
        // The grid is polled until it shows exactly one blocked tile. After that, the backend must
        // record that A blocked B.
        await("the blocked grid", new Callable<Boolean>() {
            public Boolean call() { return blockedGrid.getAdapter().getCount() == 1; }
        });
        assertTrue(blocked(xmppA, xmppB));
        View tile = blockedGrid.getAdapter().getView(0, null, blockedGrid);
        // The tile shows the monogram and the upper-cased first name.
        assertEquals(Arrays.asList("BS", "BOB"), AppHost.texts(tile));

        // Tapping the monogram opens a confirm dialog. Confirming must empty the grid, close the
        // dialog and clear the block flag on the backend.
        tile.findViewById(R.id.textview_monogram).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.imageview_delete_contact_dialog_confirm).performClick();
        await("the unblock", new Callable<Boolean>() {
            public Boolean call() { return blockedGrid.getAdapter().getCount() == 0; }
        });
        assertFalse(dialog.isShowing());
        assertFalse(blocked(xmppA, xmppB));
    }

    /** Whether the backend stored that the first user blocked the second. */
    private static boolean blocked(String xmpp, String partner) throws Exception {
        // Reads the stub backend's JSON state file and finds the user whose xmpp_username matches.
        // The pair is looked up under the key made of that user's stored id, a bar, and the
        // partner's xmpp name, and its blocked flag is returned. A missing pair makes
        // getJSONObject throw, and no matching user raises an AssertionError.
        JSONObject state = new JSONObject(new String(Files.readAllBytes(Paths.get("/var/lib/myhappy-stubs/backend/state.json")), "UTF-8"));
        JSONArray users = state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++)
            if (xmpp.equals(users.getJSONObject(i).getString("xmpp_username")))
                return state.getJSONObject("pairs").getJSONObject(users.getJSONObject(i).get("id") + "|" + partner).getBoolean("blocked");
        throw new AssertionError("no user " + xmpp);
    }

    /**
     * Runs what is due on the main looper until the condition holds, without moving the clock on: the Create tab's
     * endless scroll timer would otherwise keep the looper busy.
     */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 15 seconds of wall-clock time. Each pass runs only the looper tasks that
        // are already due, checks the condition, and sleeps 50 ms, so a condition that is already
        // true returns after a single idle.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }
}
