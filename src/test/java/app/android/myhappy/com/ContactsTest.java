/*
 * Robolectric tests that sign real users up through the app's screens (via AppHost), seed the
 * device's contacts provider, and check what the hub's Contacts tab, a contact's profile, the
 * search dialog, the favourites grid, the contact editor and the delete and chat-archive flows
 * show and store. Most tests start from signedUpWithFriends, which fills the central and bob
 * fields that the other helpers and assertions read. The order it follows matters: the provider is
 * installed before contacts are added, and READ_CONTACTS is granted before the hub's user signs
 * up, so the first sync can read the address book. Results are checked both on screen and against
 * the backend, by reading its state file or by posting to its API with another user's token.
 */
package app.android.myhappy.com;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.myhappy.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

import adapters.ContactListOptimisedAdapter;
import api.ApiConfig;
import app.android.myhappy.com.myhappy.MyHappyCategoriesActivity;
import app.android.myhappy.com.myhappy.MyHappyDetailsActivity;
import de.greenrobot.event.EventBus;
import fragments.contact_fragments.ContactsCentralFragment;
import fragments.contact_fragments.ContactsFragmentTab;
import fragments.contact_fragments.MyHappyFragmentTab;
import utils.SharePreferencesFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address book, app users, search, a contact's profile, invites, favourites, the contact editor, deleting a contact, e-mailing a chat archive. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Runs before each test, because the static page index can outlive the test that changed it.
     */
    @Before
    public void newProcess() {
        ContactsCentralFragment.currentPage = 1;   // the tab opens on the Contacts page in a new app process
    }

    /**
     * Runs after each test.
     */
    @After
    public void newBus() {
        // The default bus sits in a static field, so clearing it gives the next test a fresh bus
        // with none of this test's subscribers.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /**
     * Adds a contact to the device's address book as the app's editor writes it: a raw contact and its data rows, then
     * further rows given as kind, value, type (every kind keeps its value in data1 and its type in data2).
     */
    static void addContact(Context context, String name, String number, String email, Object... rows) throws Exception {
        // Every operation in this batch belongs to one new raw contact.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // The raw contact must be the first operation, because every data row refers back to index
        // 0 for its ID.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_NAME, null).build());
        // The back reference to index 0 fills RAW_CONTACT_ID with the ID that the first insert
        // returns, so the name row attaches to the new raw contact.
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
        // A null number adds no phone row. A given number is stored with type Mobile.
        if (number != null) ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        // A null e-mail adds no e-mail row. A given address is stored with type Work.
        if (email != null) ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, email).withValue(Email.TYPE, Email.TYPE_WORK).build());
        // Extra rows are read in threes: kind, value, type. For example, (Phone item type, "+1 202
        // 555 0147", TYPE_MAIN) becomes one phone row of type Main. A count that is not a multiple
        // of three fails with an index error.
        for (int i = 0; i < rows.length; i += 3) ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, rows[i]).withValue(Data.DATA1, rows[i + 1]).withValue(Data.DATA2, rows[i + 2]).build());
        // This fails unless installDevice has registered the contacts provider first.
        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /** Opens the Contacts tab and waits for the address book sync to fill its Contacts page. */
    static ListView openContacts(final Activity central) throws Exception {
        // The create grid marks the hub's first screen as ready; the bottom tab cannot be tapped
        // before that.
        AppHost.waitFor("the first screen", 15000, new Callable<Boolean>() {
            public Boolean call() { return central.findViewById(R.id.gridViewCreateHappy) != null; }
        });
        central.findViewById(R.id.linearlayout_bottom_tab_contacts).performClick();
        // The list fills asynchronously once the sync has run, so an address book that yields no
        // rows ends in a timeout here after 15 seconds.
        AppHost.waitFor("the contacts list", 15000, new Callable<Boolean>() {
            public Boolean call() {
                ListView list = page(central, ContactsFragmentTab.class);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // The list is looked up again here, because the one found inside the callable is not kept.
        return page(central, ContactsFragmentTab.class);
    }

    /** The list of a page of the Contacts tab. */
    static ListView page(Activity central, Class<?> type) {
        // The fragment is null until the Contacts tab has been attached; callers that poll retry
        // on null.
        Fragment tab = ((FragmentActivity) central).getSupportFragmentManager().findFragmentByTag("ContactsCentralFragment");
        if (tab == null) return null;
        // Returns the list of the first child page of the wanted type whose view already exists.
        for (Fragment page : tab.getChildFragmentManager().getFragments())
            if (type.isInstance(page) && page.getView() != null)
                return (ListView) page.getView().findViewById(R.id.listview_contact_list_with_indexer);
        // Also returns null while no page of that type has a view yet.
        return null;
    }

    /**
     * The user's own hub after signing up with an address book holding another app user (Bob Stone, with an e-mail) and
     * Zoe Park, who is not one, with a Main, a Home and a Work number, a Home e-mail and a birthday.
     */
    private Activity central;
    /**
     * Holds the other user's national digits, XMPP user name and auth token in slots 0, 1 and 2.
     * post reads the token from slot 2.
     */
    private String[] bob;

    /**
     * Signs one user up, seeds the address book with that user and with a non-user contact, then
     * signs up the user whose hub the tests drive, and returns its Contacts list.
     */
    private ListView signedUpWithFriends() throws Exception {
        // The first sign-up creates the app user who later appears in the address book.
        String digitsB = AppHost.newPhoneNumber();
        Activity b = AppHost.signUp(digitsB, false);
        // These are captured while that user's preferences are still current, because the second
        // sign-up overwrites them.
        bob = new String[]{digitsB, SharePreferencesFunctions.getXmppUserNameToSharePreferences(b).getXmppUserName(),
                SharePreferencesFunctions.getAuthTokenFromSharedPreferences(b)};
        // Pauses the first user's screen before the second sign-up starts its own.
        ReflectionHelpers.callInstanceMethod(b, "performPause");
        AppHost.installDevice();
        // The number is stored as "+1" plus the digits used at sign-up, so the backend can match
        // this contact to the registered user.
        addContact(b, "Bob Stone", "+1" + digitsB, "bob@mail.example");
        // The non-user contact gets three phone rows (Main, Home, Work), a Home e-mail and a
        // birthday event, all passed through the triples of addContact.
        addContact(b, "Zoe Park", null, null, Phone.CONTENT_ITEM_TYPE, "+1 202 555 0147", Phone.TYPE_MAIN, Phone.CONTENT_ITEM_TYPE, "+1 202 555 0148",
                Phone.TYPE_HOME, Phone.CONTENT_ITEM_TYPE, "+1 202 555 0149", Phone.TYPE_WORK, Email.CONTENT_ITEM_TYPE, "zoe@home.example",
                Email.TYPE_HOME, Event.CONTENT_ITEM_TYPE, "1990-05-01", Event.TYPE_BIRTHDAY);
        // The permission must be granted before the second sign-up, so the hub's sync can read the
        // address book.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        central = AppHost.signUp(AppHost.newPhoneNumber(), false);
        return openContacts(central);
    }

    /**
     * Builds every adapter row fresh and flattens its visible texts. A section header adds its
     * letter, and an app user's row adds the name and status, for example "B", "Bob Stone",
     * "Feeling happy".
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.addAll(AppHost.texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    /** Taps the row and opens the profile it starts. */
    private Activity openRow(ListView list, int position) throws Exception {
        // Passes a freshly built row view, with the position also used as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The profile is started by the hub activity, not by the list, so the next started intent
        // is taken from central.
        return AppHost.startNext(central);
    }

    // a contact with only an e-mail address opens a profile that shows it
    @Test
    public void contactsTabListsTheAddressBookAlphabetically() throws Exception {
        String digitsB = AppHost.newPhoneNumber();
        Activity b = AppHost.signUp(digitsB, false);
        String me = AppHost.newPhoneNumber();
        AppHost.installDevice();
        addContact(b, "Zoe Park", null, "zoe@mail.example");
        addContact(b, "Bob Stone", "+1" + digitsB, null);
        addContact(b, "Me Myself", "+1" + me, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        central = AppHost.signUp(me, false);
        ListView contacts = openContacts(central);
        // The list is sorted whatever the insert order, and the hub user's own number is left out.
        // Adapter positions are 0 "B", 1 the user row, 2 "Z", 3 the non-user row; the user row
        // supplies the two texts at the start of its entry.
        assertEquals(Arrays.asList("B", "Bob Stone", "Feeling happy", "Z", "Zoe Park"), rows(contacts));
        // Position 3 is the contact that has only a Work e-mail, so the profile lists that single
        // type and address.
        assertEquals(Arrays.asList("Work", "zoe@mail.example"), rows((ListView) openRow(contacts, 3).findViewById(R.id.listview_contact_profile_contact_listview)));
    }

    // a sync the backend refuses (the session is no longer valid) shows its message and leads back to sign-up
    @Test
    public void refusedSyncLeadsBackToSignUp() throws Exception {
        AppHost.installDevice();
        // Written through the application context, since no activity exists yet.
        addContact(RuntimeEnvironment.getApplication(), "Zoe Park", "+1 202 555 0147", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        final Activity central = AppHost.signUp(AppHost.newPhoneNumber(), false);
        AppHost.waitFor("the first screen", 15000, new Callable<Boolean>() {
            public Boolean call() { return central.findViewById(R.id.gridViewCreateHappy) != null; }
        });
        // Overwrites the stored token, so the sync that the tab tap triggers is refused by the
        // backend.
        SharePreferencesFunctions.saveAuthTokenInSharedPreferences("revoked", central);
        central.findViewById(R.id.linearlayout_bottom_tab_contacts).performClick();
        AppHost.waitFor("the refusal", 15000, new Callable<Boolean>() {
            public Boolean call() { return "Invalid token".equals(ShadowToast.getTextOfLatestToast()); }
        });
        // After the refusal toast, the hub has started the sign-up screen.
        assertEquals(SignUpActivity.class.getName(), shadowOf(central).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myHappyPageListsTheContactsWhoUseTheApp() throws Exception {
        signedUpWithFriends();
        TabHost tabs = (TabHost) central.findViewById(R.id.contactsCentralFragmentTabHost);
        // Tab views and pager pages are offset by one: tab child 1 shows pager item 0, the page of
        // contacts who use the app.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ContactsCentralFragment.viewpager.getCurrentItem());
        ListView list = page(central, MyHappyFragmentTab.class);
        // Only the contact who is an app user appears, with a status line.
        assertEquals(Arrays.asList("B", "Bob Stone", "Feeling happy"), rows(list));
        // Position 1 is that user's row, just below the "B" header.
        Activity profile = openRow(list, 1);
        assertEquals("Bob Stone", ((TextView) profile.findViewById(R.id.textview_contact_profile_user_name)).getText().toString());
    }

    @Test
    public void searchFiltersTheContactsByName() throws Exception {
        ListView contacts = signedUpWithFriends();
        ((View) contacts.getParent()).findViewById(R.id.layout_search).performClick();
        // Tapping the search area opens a dialog, so its views are looked up in the dialog.
        Dialog search = ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.etxt_search)).setText("zO");
        ListView found = (ListView) search.findViewById(R.id.custom_listview_contact_list_with_filter);
        // The lower-case "zO" still matches, so the filter ignores case, and only the non-user
        // contact matches.
        assertEquals(Arrays.asList("Zoe Park"), rows(found));
        // Clicking the row view itself starts the profile, again from the hub activity.
        found.getAdapter().getView(0, null, found).performClick();
        Activity profile = AppHost.startNext(central);
        assertEquals("Zoe Park", ((TextView) profile.findViewById(R.id.textview_contact_profile_user_name)).getText().toString());
        search.findViewById(R.id.img_close_search).performClick();
        // The close icon clears the query, and the filtered list then holds no rows.
        assertEquals(0, found.getAdapter().getCount());
        search.findViewById(R.id.txt_cancel_search).performClick();
        // Cancel dismisses the dialog.
        assertFalse(search.isShowing());
    }

    /** Taking a letter back keeps the contacts that still match. */
    @Test
    public void searchKeepsItsHitsWhenALetterIsDeleted() throws Exception {
        ListView contacts = signedUpWithFriends();
        ((View) contacts.getParent()).findViewById(R.id.layout_search).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        EditText field = (EditText) search.findViewById(R.id.etxt_search);
        // "zOx" matches no one.
        field.setText("zOx");
        // Deleting the character at index 2 leaves "zO", which matches again.
        field.getText().delete(2, 3);
        ListView found = (ListView) search.findViewById(R.id.custom_listview_contact_list_with_filter);
        // The result list must be visible again after it was emptied.
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(Arrays.asList("Zoe Park"), rows(found));
    }

    @Test
    public void profileShowsTheContactsDetailsAndTheHappiesExchanged() throws Exception {
        ListView contacts = signedUpWithFriends();
        // The hub user's XMPP name, which the other user's request addresses.
        String me = SharePreferencesFunctions.getXmppUserNameToSharePreferences(central).getXmppUserName();
        // As the other user, records a template happy sent to the hub user, so the profile has one
        // happy exchanged.
        post(bob, "/my-happy/update-stats", "xmpp_username", me, "happy_id", "" + templateId());
        final Activity profile = openRow(contacts, 1);
        assertEquals("Feeling happy", ((TextView) profile.findViewById(R.id.textview_contact_profile_status)).getText().toString());
        ListView details = (ListView) profile.findViewById(R.id.listview_contact_profile_contact_listview);
        // Types come from addContact: the number is Mobile and the e-mail is Work.
        assertEquals(Arrays.asList("Mobile", "+1" + bob[0], "Work", "bob@mail.example"), rows(details));
        // The media tab shows only after the exchanged happies have loaded.
        AppHost.waitFor("the happies exchanged", 10000, new Callable<Boolean>() {
            public Boolean call() { return profile.findViewById(R.id.textview_contact_pofile_view_media_tab).isShown(); }
        });
        // The invite control is hidden for a contact who already uses the app.
        assertEquals(View.GONE, profile.findViewById(R.id.textview_invite_contact).getVisibility());
        profile.findViewById(R.id.textview_contact_pofile_view_media_tab).performClick();
        GridView happies = (GridView) profile.findViewById(R.id.listview_contact_profile_media_gridview);
        // Exactly the one happy posted above.
        assertEquals(1, happies.getAdapter().getCount());
        happies.performItemClick(happies.getAdapter().getView(0, null, happies), 0, 0);
        assertEquals(MyHappyDetailsActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // Back does not just finish: it starts the hub with an extra that asks for the Contacts
        // screen.
        profile.findViewById(R.id.img_view_back).performClick();
        Intent back = shadowOf(profile).getNextStartedActivity();
        assertEquals(CentralActivity.START_CONTACTS, back.getStringExtra(CentralActivity.SCREEN));
    }

    @Test
    public void profileRowsCallTextAndEmailTheContact() throws Exception {
        ListView contacts = signedUpWithFriends();
        Activity profile = openRow(contacts, 1);
        ListView details = (ListView) profile.findViewById(R.id.listview_contact_profile_contact_listview);
        // Position 0 is the phone row and position 1 the e-mail row, in the order the profile
        // lists them.
        View phone = details.getAdapter().getView(0, null, details), email = details.getAdapter().getView(1, null, details);
        // Granted before the taps, so the buttons are not held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        phone.findViewById(R.id.central_profile_list_item_call_button).performClick();
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+1" + bob[0], call.getDataString());
        phone.findViewById(R.id.central_profile_list_item_chat_button).performClick();
        assertEquals("sms:+1" + bob[0], shadowOf(profile).getNextStartedActivity().getDataString());
        email.findViewById(R.id.central_profile_list_item_email_button).performClick();
        // The mail intent arrives wrapped in a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        Intent mail = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("bob@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void inviteSharesTheDownloadLinkWithAContactWhoIsNotAUser() throws Exception {
        ListView contacts = signedUpWithFriends();
        // Position 3 is the non-user contact.
        Activity profile = openRow(contacts, 3);
        TextView invite = (TextView) profile.findViewById(R.id.textview_invite_contact);
        assertTrue(invite.isShown());
        invite.performClick();
        // The share intent is also wrapped in a chooser.
        Intent share = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text is the app's invite string followed directly by the download link.
        assertEquals(profile.getString(R.string.text_invite_to_my_happy) + "https://service.example/download",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The Favourites page's grid, after tapping its tab. */
    private RecyclerView favourites() {
        ((TabHost) central.findViewById(R.id.contactsCentralFragmentTabHost)).getTabWidget().getChildTabViewAt(3).performClick();
        // Lets the tab switch settle before the pager position is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Tab child 3 maps to pager item 2, the Favourites page.
        assertEquals(2, ContactsCentralFragment.viewpager.getCurrentItem());
        // The grid is searched under the static view pager, because the favourites page has no
        // known tag.
        return (RecyclerView) ContactsCentralFragment.viewpager.findViewById(R.id.gridview_favourite_fragment);
    }

    /** Whether the backend holds the other user as the user's favourite. */
    private static boolean favourite(String me, String other) throws Exception {
        // Reads the backend's saved state directly, without going through its API.
        JSONObject state = new JSONObject(new String(Files.readAllBytes(Paths.get("/var/lib/myhappy-stubs/backend/state.json")), "UTF-8"));
        JSONArray users = state.getJSONArray("users");
        // Finds the user's numeric id by XMPP name. The pair key is that id, a bar and the other
        // user's name, for example "7|name". A missing pair throws instead of returning false.
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getString("xmpp_username").equals(me))
                return state.getJSONObject("pairs").getJSONObject(users.getJSONObject(i).getInt("id") + "|" + other).getBoolean("favorite");
        // Reached only when no user has that XMPP name.
        throw new AssertionError("no user " + me);
    }

    @Test
    public void addedFavouritesShowInTheFavouritesGrid() throws Exception {
        signedUpWithFriends();
        final RecyclerView grid = favourites();
        // A fresh user starts with no favourites.
        assertEquals(0, grid.getAdapter().getItemCount());
        // The add button is not inside the grid, so it is found from the root view.
        grid.getRootView().findViewById(R.id.button_favourite_fragment_add_favourite).performClick();
        Activity add = AppHost.startNext(central);
        ListView list = (ListView) add.findViewById(R.id.listview_contact_list_with_indexer);
        // The picker lists only contacts who are app users.
        assertEquals(Arrays.asList("B", "Bob Stone", "Feeling happy"), rows(list));
        // Marks the user row, at position 1, as a favourite.
        list.getAdapter().getView(1, null, list).findViewById(R.id.imageview_add_to_favourite_visible).performClick();
        add.findViewById(R.id.txtv_add_text).performClick();
        // Confirming finishes the picker.
        assertTrue(add.isFinishing());
        // The hub's grid gets the new favourite asynchronously, so this waits for it.
        AppHost.waitFor("the new favourite", 15000, new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 1;
            }
        });
        // The backend must also hold the pair as a favourite.
        assertTrue(favourite(SharePreferencesFunctions.getXmppUserNameToSharePreferences(central).getXmppUserName(), bob[1]));
    }

    /** Makes Bob a favourite of the signed-up user and returns his tile on the Contacts tab's favourites. */
    private View favouriteTileOfBob(String me) throws Exception {
        // post reads only the token in slot 2, so the empty slot 0 is never used. The request
        // marks the other user as a favourite of the hub user.
        post(new String[]{"", me, SharePreferencesFunctions.getAuthTokenFromSharedPreferences(central)}, "/user/contacts/update",
                "data", new JSONArray().put(new JSONObject().put("xmpp_username", bob[1]).put("favorite", true)).toString());
        // Leaves the Contacts tab and opens it again, so a fresh load picks up the favourite set
        // on the server.
        central.findViewById(R.id.linearlayout_bottom_tab_create).performClick();
        openContacts(central);
        final RecyclerView grid = favourites();
        // Waits for both the adapter count and a laid-out child, since the tile is read from the
        // child view.
        AppHost.waitFor("the favourite", 15000, new Callable<Boolean>() {
            public Boolean call() { return grid.getAdapter().getItemCount() == 1 && grid.getChildCount() == 1; }
        });
        // Returns the tile view of the only favourite.
        return grid.getChildAt(0).findViewById(R.id.relative_layout_no_profile_picture);
    }

    @Test
    public void aFavouriteTileSendsAHappyOrIsRemoved() throws Exception {
        signedUpWithFriends();
        final String me = SharePreferencesFunctions.getXmppUserNameToSharePreferences(central).getXmppUserName();
        View tile = favouriteTileOfBob(me);
        RecyclerView grid = favourites();
        // A long press opens the tile's action dialog.
        tile.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageview_contact_item_action_send_happy).performClick();
        Intent send = shadowOf(central).getNextStartedActivity();
        assertEquals(MyHappyCategoriesActivity.class.getName(), send.getComponent().getClassName());
        // The favourite is passed on as the happy's recipient, inside the JSON extra.
        assertTrue(send.getStringExtra("contactJSONArray").contains(bob[1]));
        // The dialog closed after sending, so a second long press opens a new one.
        tile.performLongClick();
        Dialog actions = ShadowDialog.getLatestDialog();
        actions.findViewById(R.id.imageview_contact_item_action_delete).performClick();
        assertFalse(actions.isShowing());
        // The tile leaves the grid at once, before the server has confirmed.
        assertEquals(0, grid.getAdapter().getItemCount());
        // The server side of the delete is asynchronous, so its state is polled.
        AppHost.waitFor("the favourite removed on the server", 10000, new Callable<Boolean>() {
            public Boolean call() throws Exception { return !favourite(me, bob[1]); }
        });
    }

    // releasing the long press on a favourite tile leaves its actions open and starts no profile
    @Test
    public void releasedLongPressOnAFavouriteTileOpensOnlyItsActions() throws Exception {
        signedUpWithFriends();
        View tile = favouriteTileOfBob(SharePreferencesFunctions.getXmppUserNameToSharePreferences(central).getXmppUserName());
        // Drops the intents queued so far, so the final null check sees only starts from this
        // gesture.
        shadowOf(central).clearNextStartedActivities();
        // Pointer down at (1,1), at event time 0.
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Moves the looper clock past the long-press timeout while the pointer is still down, so
        // the long press fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        // The up event is stamped after that delay, as a real release would be.
        tile.dispatchTouchEvent(MotionEvent.obtain(0, ViewConfiguration.getLongPressTimeout() + 200, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The release must neither dismiss the action dialog nor count as a tap that opens the
        // profile.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(central).getNextStartedActivity());
    }

    // a new contact from the Contacts tab, with the types picked; no number or e-mail, then no name, are refused
    @Test
    public void newContactIsSavedToTheAddressBook() throws Exception {
        signedUpWithFriends();
        central.findViewById(R.id.button_add_new_contact).performClick();
        Activity editor = AppHost.startNext(central);
        // A contact with no number and no e-mail is refused with its own toast.
        editor.findViewById(R.id.bt_save_contact).performClick();
        assertEquals(editor.getString(R.string.alert_set_contact_email_or_phone_number), ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.tv_add_phone).performClick();
        ((TextView) editor.findViewById(R.id.ll_phone_number_list).findViewById(R.id.et_content)).setText("+1 202 555 0199");
        pickType(editor.findViewById(R.id.ll_phone_number_list), 0, 2);   // "Work"
        editor.findViewById(R.id.tv_add_email).performClick();
        ((TextView) editor.findViewById(R.id.ll_email_list).findViewById(R.id.et_content)).setText("carl@mail.example");
        pickType(editor.findViewById(R.id.ll_email_list), 0, 0);   // "Home"
        // With a number and an e-mail but no name, the refusal names the missing name.
        editor.findViewById(R.id.bt_save_contact).performClick();
        assertEquals(editor.getString(R.string.alert_set_contact_name), ShadowToast.getTextOfLatestToast());
        ((TextView) editor.findViewById(R.id.et_display_name)).setText("Carl Reed");
        editor.findViewById(R.id.bt_save_contact).performClick();
        // A valid save finishes the editor.
        assertTrue(editor.isFinishing());
        // The editor starts a new hub when it finishes, so the list is read there.
        Activity hub = AppHost.startNext(editor);
        // The new contact is sorted under its own "C" header.
        assertEquals(Arrays.asList("B", "Bob Stone", "Feeling happy", "C", "Carl Reed", "Z", "Zoe Park"), rows(openContacts(hub)));
        // Stored types are read back from the provider, not from the screen.
        assertEquals(Arrays.asList(Phone.TYPE_WORK), types(Phone.CONTENT_URI, "Carl Reed"));
        assertEquals(Arrays.asList(Email.TYPE_HOME), types(Email.CONTENT_URI, "Carl Reed"));
    }

    // editing a contact from its profile; the editor shows the profile's labels, a picked label is the type stored
    // and shown, and a type that the list lacks (Main) is kept
    @Test
    public void editedContactReplacesTheOldOne() throws Exception {
        ListView contacts = signedUpWithFriends();
        Activity profile = openRow(contacts, 3);
        // The profile shows numbers without spaces, for example "+1 202 555 0147" becomes
        // "+12025550147", and labels the birthday event "Birth Day".
        List<String> details = Arrays.asList("Main", "+12025550147", "Home", "+12025550148", "Work", "+12025550149",
                "Home", "zoe@home.example", "Birth Day", "1990-05-01");
        // Position 3 is the non-user contact with all its rows.
        assertEquals(details, rows((ListView) profile.findViewById(R.id.listview_contact_profile_contact_listview)));
        profile.findViewById(R.id.textview_edit_contact).performClick();
        Activity editor = AppHost.startNext(profile);
        List<String> shown = new ArrayList<String>();
        // The editor's phone, e-mail and event lists, read in that order, must show the same
        // labels and values as the profile.
        for (int id : new int[]{R.id.ll_phone_number_list, R.id.ll_email_list, R.id.ll_event_list}) shown.addAll(AppHost.texts(editor.findViewById(id)));
        assertEquals(details, shown);
        TextView name = (TextView) editor.findViewById(R.id.et_display_name);
        assertEquals("Zoe Park", name.getText().toString());
        name.setText("Zoe Parker");
        pickType(editor.findViewById(R.id.ll_phone_number_list), 1, 1);   // "Mobile" for the Home number
        editor.findViewById(R.id.bt_save_contact).performClick();
        // Saving starts a new hub, which then replaces central.
        central = AppHost.startNext(editor);
        contacts = openContacts(central);
        assertEquals(Arrays.asList("B", "Bob Stone", "Feeling happy", "Z", "Zoe Parker"), rows(contacts));
        // Types are read in _ID order: Main is kept even though the editor's label list lacks it,
        // Home became Mobile, and Work is unchanged.
        assertEquals(Arrays.asList(Phone.TYPE_MAIN, Phone.TYPE_MOBILE, Phone.TYPE_WORK), types(Phone.CONTENT_URI, "Zoe Parker"));
        // Index 2 is the label of the second number, now Mobile. A list from Arrays.asList allows
        // set.
        details.set(2, "Mobile");
        assertEquals(details, rows((ListView) openRow(contacts, 3).findViewById(R.id.listview_contact_profile_contact_listview)));
    }

    // saving an edited contact keeps the given and family name of its name
    @Test
    public void editedContactKeepsTheNameParts() throws Exception {
        AppHost.installDevice();
        addContact(RuntimeEnvironment.getApplication(), "Zoe Park", "+1 202 555 0147", null);
        ContentValues parts = new ContentValues();
        parts.put(StructuredName.GIVEN_NAME, "Zoe");
        parts.put(StructuredName.FAMILY_NAME, "Park");
        // Only one name row exists, so matching on the name mime type adds given and family name
        // to that row alone.
        RuntimeEnvironment.getApplication().getContentResolver().update(Data.CONTENT_URI, parts, Data.MIMETYPE + " = ?", new String[]{StructuredName.CONTENT_ITEM_TYPE});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        central = AppHost.signUp(AppHost.newPhoneNumber(), false);
        // Position 1 is the only contact, under its letter header.
        Activity profile = openRow(openContacts(central), 1);
        profile.findViewById(R.id.textview_edit_contact).performClick();
        Activity editor = AppHost.startNext(profile);
        // Saves the contact unchanged.
        editor.findViewById(R.id.bt_save_contact).performClick();
        assertTrue(editor.isFinishing());
        // Only name rows that have a family name are read back.
        Cursor c = central.getContentResolver().query(Data.CONTENT_URI, new String[]{StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME},
                Data.MIMETYPE + " = ? AND " + StructuredName.FAMILY_NAME + " IS NOT NULL", new String[]{StructuredName.CONTENT_ITEM_TYPE}, null);
        List<String> names = new ArrayList<String>();
        while (c.moveToNext()) names.add(c.getString(0) + " " + c.getString(1));
        c.close();
        // Exactly one such row must remain, with both parts intact.
        assertEquals(Arrays.asList("Zoe Park"), names);
    }

    /** Taps the type label of a row of one of the editor's lists and picks an item of the list of labels it opens. */
    private static void pickType(View list, int row, int item) {
        ((ViewGroup) list).getChildAt(2 * row).findViewById(R.id.tv_type).performClick();   // rows and dividers alternate
        // Clicks the item at the given index in the label dialog that the tap opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** The types of the address book's rows of a kind (its content URI) that the named contact has, in order. */
    private List<Integer> types(Uri kind, String name) {
        // DATA2 holds the type for every kind, and sorting by _ID gives insertion order.
        Cursor c = central.getContentResolver().query(kind, new String[]{Data.DATA2}, Data.DISPLAY_NAME + " = ?", new String[]{name}, Data._ID);
        List<Integer> types = new ArrayList<Integer>();
        while (c.moveToNext()) types.add(c.getInt(0));
        c.close();
        return types;
    }

    // a swiped row's delete button asks in a full-screen dialog; cancel keeps the contact, confirm deletes it
    @Test
    public void swipedRowDeletesTheContact() throws Exception {
        ListView contacts = signedUpWithFriends();
        // Child 3 on screen is adapter position 3, the non-user contact, only while the list is
        // scrolled to the top.
        View row = contacts.getChildAt(3);   // Zoe Park's row on screen
        SwipeLayout swipe = (SwipeLayout) row.findViewById(R.id.swipe);
        // Opens the swipe without animation, so its status is Open at once.
        swipe.open(false);
        assertEquals(SwipeLayout.Status.Open, swipe.getOpenStatus());
        row.findViewById(R.id.imageview_delete_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.imageview_delete_contact_dialog_cancel).performClick();
        assertFalse(confirm.isShowing());
        // Cancel leaves the contact in the address book.
        assertEquals(1, onDevice("Zoe Park"));
        row.findViewById(R.id.imageview_delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageview_delete_contact_dialog_confirm).performClick();
        // Confirm deletes it from the provider.
        assertEquals(0, onDevice("Zoe Park"));
        // The delete makes the hub start a new one, where only the user contact remains.
        assertEquals(Arrays.asList("B", "Bob Stone", "Feeling happy"), rows(openContacts(AppHost.startNext(central))));
    }

    // a name the user added shows once, however often the list was built; a row bound again for a contact who is not a
    // user shows no feeling of the contact it showed before; the fast scroller puts a row under the letter above it
    @Test
    public void rowsShowEachContactOnceWithItsOwnFeelingAndLetter() throws Exception {
        // Seeds the app's list of contacts added by the user with one name before sign-up, so the
        // sync merges it into the list.
        RuntimeEnvironment.getApplication().getSharedPreferences("contactsAddedByUser", Context.MODE_PRIVATE).edit().putString("CONTACTS", "Ann;").commit();
        ListView contacts = signedUpWithFriends();
        ContactListOptimisedAdapter adapter = (ContactListOptimisedAdapter) contacts.getAdapter();
        // The added name appears once, under its own "A" header.
        assertEquals(Arrays.asList("A", "Ann", "B", "Bob Stone", "Feeling happy", "Z", "Zoe Park"), rows(contacts));
        // Binds position 1, the added name, into the recycled view of position 3, the app user's
        // row. Only the name may show, with no status left over from that row.
        assertEquals(Arrays.asList("Ann"), AppHost.texts(adapter.getView(1, adapter.getView(3, null, contacts), contacts)));
        // One section per letter that occurs in the list.
        assertEquals(Arrays.asList("A", "B", "Z"), Arrays.asList(adapter.getSections()));
        // Positions 0 to 5 are A, the added name, B, the user, Z and the non-user contact, so
        // position 5 belongs to section 2, "Z".
        assertEquals(2, adapter.getSectionForPosition(5));   // Zoe Park, under Z
    }

    private int onDevice(String name) {
        // Counts aggregated contacts with exactly this display name.
        Cursor c = central.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{name}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    // the profile's e-mail chat control mails the contact a zip of the messages exchanged
    @Test
    public void emailChatMailsTheArchive() throws Exception {
        ListView contacts = signedUpWithFriends();
        // As the other user, sends the hub user a message, so there is chat history to archive.
        post(bob, "/user/pushnotification", "receiver_xmpp_id", SharePreferencesFunctions.getXmppUserNameToSharePreferences(central).getXmppUserName(), "message", "Hello there");
        final Activity profile = openRow(contacts, 1);
        profile.findViewById(R.id.textview_email_chat).performClick();
        // Peeks without taking the intent, so the assertions below can still take it.
        AppHost.waitFor("the e-mail chooser", 15000, new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(profile).peekNextStartedActivity();
                return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
            }
        });
        // Unwraps the chooser to reach the mail intent.
        Intent mail = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("bob@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String zip = ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        // The archive is named after the contact's display name.
        assertTrue(zip.endsWith("/messagesFromBob Stone.zip"));
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        in.getNextEntry();
        // Reads the first zip entry to its end, using the "\\A" delimiter, and looks for the
        // message text.
        assertTrue(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Hello there"));
    }

    /** A template happy from the backend's gallery. */
    private static int templateId() throws Exception {
        // Reads the happies list from the backend's saved state.
        JSONArray all = new JSONObject(new String(Files.readAllBytes(Paths.get("/var/lib/myhappy-stubs/backend/state.json")), "UTF-8")).getJSONArray("happies");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getInt("user_id") == 0) return all.getJSONObject(i).getInt("id");
        throw new AssertionError("no template");
    }

    /** A request to the backend as another user's device makes it. */
    private static void post(String[] user, String path, String... params) throws Exception {
        // The token comes from slot 2 of the user array. Only values are URL-encoded below; names
        // are written as given.
        StringBuilder form = new StringBuilder("token=" + user[2] + "&version=test");
        // Parameters come in name and value pairs.
        for (int i = 0; i < params.length; i += 2)
            form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(ApiConfig.BASE + "/api/v1" + path).openConnection();
        // Enabling output makes the connection send a POST with the form body.
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        // Checks the status field in the JSON body. An HTTP error code already fails earlier, when
        // the input stream is opened.
        assertEquals(200, new JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getInt("status"));
    }
}
