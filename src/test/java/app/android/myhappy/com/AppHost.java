package app.android.myhappy.com;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import com.myhappy.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Random;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as the device would: starts activities, answers permission requests, lets the main looper run. */
public class AppHost {

    /** Runs the main looper until the condition holds, or fails after the timeout. */
    public static void waitFor(String what, long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /** Grants what the activity asked for last and hands it the answer a user who allows it gives. */
    public static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // as on a device (target 23): a granted storage permission grants its group, and the answer ends the request
        for (String p : request.requestedPermissions)
            if (p.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        org.robolectric.util.ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) results[i] = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Starts the activity that the given one started last, as the system would. Given the screens of the task, the
     * intent is to replace the task (NEW_TASK|CLEAR_TASK): they are first taken through onPause, onStop and onDestroy.
     */
    @SuppressWarnings("unchecked")
    public static Activity startNext(Activity from, Activity... task) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity was started from " + from);
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        if (task.length > 0 && (next.getFlags() & clearTask) != clearTask) throw new AssertionError(next + " does not replace the task");
        for (Activity screen : task) controller(screen).pause().stop().destroy();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Takes an activity that finished through onPause, onStop and onDestroy, as the system does, and waits for what they sent. */
    public static void closed(Activity finished) throws Exception {
        if (!finished.isFinishing()) throw new AssertionError(finished + " did not finish");
        controller(finished).pause().stop().destroy();
        waitFor("the requests of " + finished, 10000, new Callable<Boolean>() {
            public Boolean call() { return noRequests(); }
        });
    }

    static ActivityController<?> controller(Activity activity) {
        return (ActivityController<?>) ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /** Whether no request of the app's Volley queue is on its way. */
    public static boolean noRequests() {
        Set<?> inFlight = ReflectionHelpers.getField(ReflectionHelpers.getField(utils.ApplicationClass.getInstance(), "mRequestQueue"), "mCurrentRequests");
        synchronized (inFlight) { return inFlight.isEmpty(); }
    }

    /** Installs what the device holds and Robolectric lacks: its contacts provider (the address book). */
    public static void installDevice() {
        Robolectric.setupContentProvider(com.android.providers.contacts.ContactsProvider.class,
                android.provider.ContactsContract.AUTHORITY);
    }

    /** A phone number (national digits) that no user of the backend stand-in has yet. */
    public static String newPhoneNumber() throws Exception {
        String users = new String(Files.readAllBytes(Paths.get("/var/lib/myhappy-stubs/backend/state.json")), "UTF-8");
        while (true) {
            String digits = "20155" + String.format("%05d", new Random().nextInt(100000));
            if (!users.contains("\"+1" + digits + "\"")) return digits;
        }
    }

    /** The PIN that the backend stand-in "sent" by SMS to a number ending in the given digits. */
    public static String smsCode(String digits) throws Exception {
        String code = null;
        for (String line : Files.readAllLines(Paths.get("/var/lib/myhappy-stubs/backend.log")))
            if (line.matches(".*SMS to \\+\\d*" + digits + ": code \\d{6}")) code = line.substring(line.length() - 6);
        return code;
    }

    /**
     * Signs a user up (or in, with signIn) through the real screens: phone number, the PIN from the SMS, "Get started".
     * Returns the screen that "Get started" opened.
     */
    public static Activity signUp(final String digits, boolean signIn) throws Exception {
        final Activity signUp = pinScreen(digits, signIn);
        ((TextView) signUp.findViewById(R.id.txt_pin_code)).setText(smsCode(digits));
        signUp.findViewById(R.id.btn_activate_pin).performClick();
        waitFor("the PIN to be accepted", 10000, new Callable<Boolean>() {
            public Boolean call() { return signUp.findViewById(R.id.btn_get_started) != null; }
        });
        signUp.findViewById(R.id.btn_get_started).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return startNext(signUp);
    }

    /** The sign-up screens up to the one that asks for the PIN sent to that number. */
    static Activity pinScreen(String digits, boolean signIn) throws Exception {
        final Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(signIn ? R.id.splash_sign_in_button : R.id.splash_sign_up_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) signUp.findViewById(R.id.etxt_phone_number)).setText(digits);
        signUp.findViewById(R.id.btn_get_pin).performClick();
        waitFor("the PIN screen", 10000, new Callable<Boolean>() {
            public Boolean call() { return signUp.findViewById(R.id.txt_pin_code) != null; }
        });
        return signUp;
    }

    /** The texts of the visible text views, in screen order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
