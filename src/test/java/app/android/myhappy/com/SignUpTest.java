/*
 * Robolectric tests of phone-number sign-up and the PIN screen. The first test signs up with a new
 * number and checks the stored flag, token, xmpp name and phone number. It then signs in again
 * with the same digits and expects the same xmpp user. The second test checks that the PIN
 * fragment stays registered on the bus only until its activity is destroyed.
 */
package app.android.myhappy.com;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.myhappy.R;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.SharePreferencesFunctions;
import utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sign up, then sign in again, with a phone number and the PIN sent by SMS. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Test
    public void signUpThenSignInWithThePinFromTheSms() throws Exception {
        String digits = AppHost.newPhoneNumber();
        Activity central = AppHost.signUp(digits, false);
        assertTrue(central instanceof CentralActivity);
        // Passing false to AppHost.signUp makes a new user, and passing true later with the same
        // digits signs that user in again.
        assertTrue(Utils.getSignUpUserFromSharedPreferences(central));
        String token = SharePreferencesFunctions.getAuthTokenFromSharedPreferences(central);
        assertTrue(token.length() > 0);
        String xmppUser = SharePreferencesFunctions.getXmppUserNameToSharePreferences(central).getXmppUserName();
        assertTrue(SharePreferencesFunctions.getPhoneNumberFromSharedPreferences(central).endsWith(digits));

        Activity again = AppHost.signUp(digits, true);
        assertTrue(again instanceof CentralActivity);
        // Signing in again must restore the same xmpp account rather than create a new one.
        assertEquals(xmppUser, SharePreferencesFunctions.getXmppUserNameToSharePreferences(RuntimeEnvironment.getApplication()).getXmppUserName());
    }

    // the PIN screen, closed with its activity, no longer takes the replies on the bus
    @Test
    public void closedPinScreenLeavesTheBus() throws Exception {
        Activity signUp = AppHost.pinScreen(AppHost.newPhoneNumber(), false);
        Fragment pin = ((FragmentActivity) signUp).getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(EventBus.getDefault().isRegistered(pin));
        // Drives the activity through pause, stop and destroy, after which the fragment must no
        // longer be a bus subscriber.
        AppHost.controller(signUp).pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(pin));
    }
}
