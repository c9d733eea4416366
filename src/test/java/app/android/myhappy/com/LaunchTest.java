/*
 * Robolectric tests that start SplashActivity, grant the permissions it asks for through AppHost,
 * wait for it to finish, and then check where it routed. A new install must open SignUpActivity
 * and start no service. After AppHost installs a device and signs up a number, the splash must
 * start XmppService and open CentralActivity. That screen must then show CreateHappyFragment with
 * the Create tab selected, and later save settings that hold a contact-us email. Both tests share
 * launchAndGrant.
 */
package app.android.myhappy.com;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.myhappy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import fragments.CreateHappyFragment;
import quadenix.XmppService;
import utils.SharePreferencesFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher asks for the permissions and routes by the saved sign-up state. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Returns the splash once it is finishing, so callers can read the activity and service it
     * started while routing.
     */
    static Activity launchAndGrant() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs before the grant, so it checks the request made during setup(), which must use
        // request code 1234.
        assertEquals(1234, shadowOf(splash).getLastRequestedPermission().requestCode);
        AppHost.grantRequestedPermissions(splash);
        AppHost.waitFor("routing", 5000, new Callable<Boolean>() {
            public Boolean call() { return splash.isFinishing(); }
        });
        return splash;
    }

    @Test
    public void newUserGoesToTheTutorial() throws Exception {
        Activity splash = launchAndGrant();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void signedUpUserGoesToTheCreateTabAndChats() throws Exception {
        AppHost.installDevice();
        AppHost.signUp(AppHost.newPhoneNumber(), false);
        // Clears what signUp left behind: each getNextStartedService call removes one queued
        // service, so the loop ends with the queue empty. Later assertions then see only what the
        // splash starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
        final Activity splash = launchAndGrant();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(XmppService.class.getName(), service.getComponent().getClassName());
        // Opens the activity the splash started and keeps a typed reference, so its fragment
        // manager can be read.
        final FragmentActivity central = (FragmentActivity) AppHost.startNext(splash);
        assertTrue(central instanceof CentralActivity);
        // Polls for up to 10000 until CreateHappyFragment fills frame_layout_central_activity.
        AppHost.waitFor("the contacts sync and the Create tab", 10000, new Callable<Boolean>() {
            public Boolean call() {
                return central.getSupportFragmentManager().findFragmentById(R.id.frame_layout_central_activity) instanceof CreateHappyFragment;
            }
        });
        assertTrue(central.findViewById(R.id.linearlayout_bottom_tab_create).isSelected());
        // The settings count as loaded once the saved contact-us email is non-empty, read with the
        // splash as context.
        AppHost.waitFor("the settings", 10000, new Callable<Boolean>() {
            public Boolean call() {
                return SharePreferencesFunctions.getApplicationSettingFromSharedPreferences(splash).getContactUsEmail().length() > 0;
            }
        });
    }
}
