package app.android.myhappy.com;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The program's start: runs the launcher named in the manifest under Robolectric, grants the permissions it asks for,
 * lets it route, prints the texts of the screen it reaches and saves a PNG of it (target/launcher.png).
 * Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        AppHost.installDevice();
        Application app = RuntimeEnvironment.getApplication();
        // Limiting the launcher intent to the app's own package makes the lookup find this app's
        // launcher; if the manifest has none, the lookup returns null and the next lines throw.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // Passing the MAIN intent gives the activity the same intent a home-screen launch would.
        Activity splash = Robolectric.buildActivity(type, main).setup().get();
        AppHost.grantRequestedPermissions(splash);
        final Activity[] screen = new Activity[1];
        final Activity from = splash;
        AppHost.waitFor("the launcher to route", 5000, new Callable<Boolean>() {
            public Boolean call() { return from.isFinishing(); }
        });
        screen[0] = AppHost.startNext(splash);
        // The condition turns true only after 2000 ms, so this is a fixed two-second settle; the
        // 3000 ms timeout must stay above 2000 or the wait always fails.
        AppHost.waitFor("the screen to settle", 3000, new Callable<Boolean>() {
            // Set when this callable is created, so the two seconds run from here.
            long start = System.currentTimeMillis();
            public Boolean call() { return System.currentTimeMillis() - start > 2000; }
        });
        View root = screen[0].getWindow().getDecorView();
        System.out.println("SCREEN " + screen[0].getClass().getName());
        for (String text : AppHost.texts(root)) System.out.println("  " + text);
        // Needs a laid-out decor view; a width or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The system property launcher.png overrides the output path, and its directory must
        // already exist.
        FileOutputStream out = new FileOutputStream(System.getProperty("launcher.png", "target/launcher.png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("saved " + System.getProperty("launcher.png", "target/launcher.png"));
    }
}
