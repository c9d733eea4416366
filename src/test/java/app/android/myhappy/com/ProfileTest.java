/*
 * Robolectric tests that drive the sign-up tutorial, the own profile, the profile picture, name
 * and status, privacy and account screens through real view clicks. Each check is made twice: once
 * against the views and shared preferences, and once against the backend stub's state file, which
 * backendUser reads. openProfile and openSettings navigate from the central activity. postHappy
 * and jpeg upload a happy outside the UI. finishInto hands a child activity's result back to the
 * central one. Each test except the tutorial test signs up with a new phone number from AppHost
 * before navigating.
 */
package app.android.myhappy.com;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.myhappy.R;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import app.android.myhappy.com.myhappy.MyHappyDetailsActivity;
import utils.SharePreferencesFunctions;
import utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intro tutorial, the own profile, its picture, name and status, privacy, account. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** The backend's stored record of the signed-in user. */
    static JSONObject backendUser(Activity activity) throws Exception {
        // Finds the signed-in user's XMPP name in shared preferences, then scans the state file's
        // users array for the record whose xmpp_username matches it.
        String me = SharePreferencesFunctions.getXmppUserNameToSharePreferences(activity).getXmppUserName();
        // The file is read and decoded as UTF-8 again on every call, so each assertion sees the
        // backend state as it is at that moment, including changes made after earlier calls.
        JSONArray users = new JSONObject(new String(Files.readAllBytes(
                Paths.get("/var/lib/myhappy-stubs/backend/state.json")), "UTF-8")).getJSONArray("users");
        // A linear scan in which the first match wins. If no record matches, the result is null,
        // and the caller's later getString fails.
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getString("xmpp_username").equals(me)) return users.getJSONObject(i);
        return null;
    }

    /**
     * The profile is a tab inside the central activity, not a new activity, so the same activity
     * is returned once the profile content is showing.
     */
    static Activity openProfile(final Activity central) throws Exception {
        central.findViewById(R.id.linearlayout_bottom_tab_profile).performClick();
        AppHost.waitFor("the profile", 10000, new Callable<Boolean>() {
            // The null check comes first because txtEmptyDetails may not be inflated until the
            // profile tab has been shown. The wait ends only when that view exists and is GONE.
            public Boolean call() { return central.findViewById(R.id.txtEmptyDetails) != null
                    && central.findViewById(R.id.txtEmptyDetails).getVisibility() == View.GONE; }
        });
        return central;
    }

    /** The settings, as the profile's settings icon opens them. */
    static Activity openSettings(Activity central) throws Exception {
        openProfile(central).findViewById(R.id.iv_profile_settings).performClick();
        // The settings icon starts a separate activity, and AppHost.startNext returns the activity
        // started from central.
        return AppHost.startNext(central);
    }

    @Test
    public void tutorialPagesLeadToThePhoneNumberScreen() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ViewPager pager = (ViewPager) signUp.findViewById(R.id.splashscreen_pager);
        TextView next = (TextView) signUp.findViewById(R.id.btn_next);
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.layout_sign_up).getVisibility());
        // Moving to page 1 and then idling the main looper runs the posted page-change work before
        // the layout_next and label checks.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.layout_next).getVisibility());
        assertEquals(signUp.getString(R.string.next), next.getText().toString());
        // Four clicks from page 1 reach page 5 (1 + 4 = 5). On that last page the button label
        // switches from next to get_started.
        for (int i = 0; i < 4; i++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5, pager.getCurrentItem());
        assertEquals(signUp.getString(R.string.get_started), next.getText().toString());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signUp.findViewById(R.id.etxt_phone_number).isShown());
        assertFalse(SignUpActivity.isLogin);

        // Back from the phone number screen removes etxt_phone_number from the hierarchy, so
        // findViewById returns null. It also returns the pager to page 0, where the sign-up button
        // shows again.
        signUp.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(signUp.findViewById(R.id.etxt_phone_number));
        assertEquals(0, pager.getCurrentItem());
        assertTrue(signUp.findViewById(R.id.splash_sign_up_button).isShown());
    }

    @Test
    public void profileShowsCountersAndTheCreatedHappies() throws Exception {
        final Activity central = AppHost.signUp(AppHost.newPhoneNumber(), false);
        // The happy is posted before the profile opens, so the profile's first load should already
        // show it: one grid child and a created counter of "1".
        postHappy(central);

        openProfile(central);
        final RecyclerView grid = (RecyclerView) central.findViewById(R.id.rv_grid_my_happy);
        AppHost.waitFor("the created happy", 10000, new Callable<Boolean>() {
            public Boolean call() { return grid.getChildCount() == 1; }
        });
        assertEquals("1", ((TextView) central.findViewById(R.id.textview_profile_central_fragment_created_counter)).getText().toString());
        assertEquals("Feeling Happy", ((TextView) central.findViewById(R.id.tv_profile_status)).getText().toString());
        grid.getChildAt(0).performClick();
        // In Robolectric the click only records the intent, so it is read back rather than a
        // details activity being inspected. The isMine extra must be true for the user's own
        // happy.
        Intent details = shadowOf(central).getNextStartedActivity();
        assertEquals(MyHappyDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getBooleanExtra("isMine", false));
    }

    // the profile, left and shown again, asks again: what came meanwhile (here a happy created elsewhere) shows
    @Test
    public void profileShownAgainAfterLeavingAsksAgain() throws Exception {
        final Activity central = openProfile(AppHost.signUp(AppHost.newPhoneNumber(), false));
        // The happy is posted while the activity is stopped. Only a new request made on restart
        // and resume can make the grid reach one child.
        AppHost.controller(central).pause().stop();
        postHappy(central);
        AppHost.controller(central).restart().resume();
        final RecyclerView grid = (RecyclerView) central.findViewById(R.id.rv_grid_my_happy);
        AppHost.waitFor("the created happy", 10000, new Callable<Boolean>() {
            public Boolean call() { return grid.getChildCount() == 1; }
        });
    }

    /** A happy created by the signed-up user, as the create screens upload it. */
    static void postHappy(Activity central) throws Exception {
        // The auth token from shared preferences goes in the query string. The body is multipart,
        // with a title text part and a JPEG picture part.
        HttpPost post = new HttpPost("http://api.service.example/api/v1/my-happy?token="
                + SharePreferencesFunctions.getAuthTokenFromSharedPreferences(central));
        post.setEntity(MultipartEntityBuilder.create().addTextBody("title", "Sunny")
                .addBinaryBody("picture", jpeg(), ContentType.create("image/jpeg"), "sunny.jpg").build());
        // The whole response body is read as a string and must contain "status":200, otherwise the
        // test fails here.
        assertTrue(EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity()).contains("\"status\":200"));
    }

    static byte[] jpeg() throws Exception {
        // A 64x48 RGB image with a filled 32x24 rectangle at (8,8) is encoded as JPEG bytes in
        // memory. No file is written.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(8, 8, 32, 24);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Hands the result of the activity the profile started for a result back to the profile. */
    static void finishInto(Activity central, final Activity child) throws Exception {
        // The wait ends once the child has called finish. Then the child's starting intent, result
        // code and result intent are delivered to central, as onActivityResult would receive them.
        // The result is handed over explicitly here.
        AppHost.waitFor(child.getClass().getSimpleName() + " to finish", 10000, new Callable<Boolean>() {
            public Boolean call() { return child.isFinishing(); }
        });
        shadowOf(central).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Idling the main looper runs the work that handling the result posts before callers make
        // their assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedPictureIsUploadedShownAndRemoved() throws Exception {
        final Activity central = openProfile(AppHost.signUp(AppHost.newPhoneNumber(), false));
        central.findViewById(R.id.profile_circle_image_view).performClick();
        final AddPhotoActivity addPhoto = (AddPhotoActivity) AppHost.startNext(central);
        // With no picture set yet, the remove option is hidden.
        assertFalse(addPhoto.findViewById(R.id.btn_remove_photo).isShown());
        addPhoto.findViewById(R.id.btn_camera_roll).performClick();
        // The camera roll asks for permissions first. The GET_CONTENT intent is only recorded
        // after AppHost grants them.
        AppHost.grantRequestedPermissions(addPhoto);
        Intent gallery = shadowOf(addPhoto).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A JPEG written to external storage stands in for the gallery pick, and its file Uri is
        // returned as the RESULT_OK data.
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        Files.write(picked.toPath(), jpeg());
        shadowOf(addPhoto).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        final View crop = addPhoto.findViewById(R.id.imageEnhance);
        // Done is pressed only after the crop view is shown and laid out with a non-zero width, so
        // the image is loaded into it.
        AppHost.waitFor("the crop area", 5000, new Callable<Boolean>() {
            public Boolean call() { return crop.isShown() && crop.getWidth() > 0; }
        });
        addPhoto.findViewById(R.id.img_done).performClick();
        finishInto(central, addPhoto);
        // The upload counts as finished once the picture URL in preferences is non-empty. That URL
        // must then equal the backend's stored picture.
        AppHost.waitFor("the upload", 10000, new Callable<Boolean>() {
            public Boolean call() { return SharePreferencesFunctions.getProfilePictureUrlFromSharedPreferences(central).length() > 0; }
        });
        assertEquals(backendUser(central).getString("picture"), SharePreferencesFunctions.getProfilePictureUrlFromSharedPreferences(central));

        central.findViewById(R.id.profile_circle_image_view).performClick();
        final AddPhotoActivity again = (AddPhotoActivity) AppHost.startNext(central);
        // With a picture set, view photo opens a dialog, which is dismissed before remove is
        // pressed.
        again.findViewById(R.id.btn_view_photo).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        again.findViewById(R.id.btn_remove_photo).performClick();
        finishInto(central, again);
        // Removal must clear the picture to an empty string in both the backend and the
        // preferences.
        assertEquals("", backendUser(central).getString("picture"));
        assertEquals("", SharePreferencesFunctions.getProfilePictureUrlFromSharedPreferences(central));
    }

    @Test
    public void nameAndStatusAreChangedFromTheProfile() throws Exception {
        Activity central = openProfile(AppHost.signUp(AppHost.newPhoneNumber(), false));
        central.findViewById(R.id.textview_profile_central_fragment_user_name).performClick();
        Activity name = AppHost.startNext(central);
        ((TextView) name.findViewById(R.id.edittext_change_user_name_activity_first_name)).setText("Ann");
        ((TextView) name.findViewById(R.id.edittext_change_user_name_activity_last_name)).setText("Lee");
        // Saving finishes the name activity, and finishInto delivers its result, after which the
        // profile shows "Ann Lee".
        name.findViewById(R.id.button_change_user_name_activity_save).performClick();
        finishInto(central, name);
        assertEquals("Ann Lee", ((TextView) central.findViewById(R.id.textview_profile_central_fragment_user_name)).getText().toString());

        central.findViewById(R.id.tv_profile_status).performClick();
        Activity status = AppHost.startNext(central);
        // A new user's status starts as "Feeling Happy", and the edit field is prefilled with it.
        assertEquals("Feeling Happy", ((TextView) status.findViewById(R.id.edittext_change_status_activity)).getText().toString());
        ((TextView) status.findViewById(R.id.edittext_change_status_activity)).setText("At the beach with all my friends");
        status.findViewById(R.id.button_change_status_activity_save).performClick();
        finishInto(central, status);
        // The 32-character input is kept to its first 30 characters ("...my frien"), both on
        // screen and in the backend.
        assertEquals("At the beach with all my frien", ((TextView) central.findViewById(R.id.tv_profile_status)).getText().toString());
        JSONObject me = backendUser(central);
        // The first name, last name and status are joined with spaces, so a single comparison
        // checks all three backend fields.
        assertEquals("Ann Lee At the beach with all my frien", me.getString("firstname") + " " + me.getString("lastname") + " " + me.getString("status"));
    }

    @Test
    public void privacyIsSavedAndTheAccountDeleted() throws Exception {
        final Activity central = AppHost.signUp(AppHost.newPhoneNumber(), false);
        Activity settings = openSettings(central);
        settings.findViewById(R.id.textview_settings_activity_account).performClick();
        Activity account = AppHost.startNext(settings);
        account.findViewById(R.id.textview_account_activity_privacy).performClick();
        Activity privacy = AppHost.startNext(account);
        final ToggleButton receipts = (ToggleButton) privacy.findViewById(R.id.toggle_privacy_activity_read_receipts);
        // Read receipts start switched on. One click turns them off, and the test waits until
        // preferences hold "0".
        assertTrue(receipts.isChecked());
        receipts.performClick();
        AppHost.waitFor("the privacy reply", 10000, new Callable<Boolean>() {
            public Boolean call() { return SharePreferencesFunctions.getReadReceiptsFromSharedPreferences(central).equals("0"); }
        });
        assertEquals("0", backendUser(central).getString("read_receipts"));
        // Changing read receipts must leave picture_visibility at "1" in the backend.
        assertEquals("1", backendUser(central).getString("picture_visibility"));

        // The account activity is still available after privacy, so delete is opened from it.
        account.findViewById(R.id.textview_account_activity_delete_my_account).performClick();
        final Activity delete = AppHost.startNext(account);
        delete.findViewById(R.id.button_delete_my_account_activity_delete).performClick();
        AppHost.waitFor("the account to be deleted", 10000, new Callable<Boolean>() {
            public Boolean call() { return delete.isFinishing(); }
        });
        // Deletion marks the backend record deleted rather than removing it, which is why
        // backendUser can still find it.
        assertTrue(backendUser(central).getBoolean("deleted"));
        assertEquals(SignUpActivity.class.getName(), shadowOf(delete).getNextStartedActivity().getComponent().getClassName());
        // After deletion the app sends the user to SignUpActivity, and the signed-up flag in
        // preferences is false.
        assertFalse(Utils.getSignUpUserFromSharedPreferences(central));
    }

    @Test
    public void accountScreenShowsDataAndStorageUsage() throws Exception {
        Activity settings = openSettings(AppHost.signUp(AppHost.newPhoneNumber(), false));
        settings.findViewById(R.id.textview_settings_activity_account).performClick();
        Activity account = AppHost.startNext(settings);
        String mb = account.getString(R.string.mb);
        // The (?s) flag lets .* cross the newline. The text must read "Sent: ... mb" then
        // "Received: ... mb", with the mb unit taken from resources.
        assertTrue(((TextView) account.findViewById(R.id.textview_account_activity_network_usage_data)).getText().toString().matches("(?s)Sent: .* " + mb + "\nReceived: .* " + mb));
        assertTrue(((TextView) account.findViewById(R.id.textview_account_activity_storage_usage_data)).getText().toString().endsWith(" " + mb));
        account.findViewById(R.id.textview_account_activity_delete_my_account).performClick();
        // The click only records the intent for DeleteMyAccountActivity, and nothing is deleted in
        // this test.
        assertEquals(DeleteMyAccountActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }
}
