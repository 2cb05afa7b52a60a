/*
 * Drives the app from its launcher activity, with no assertions. launch starts the ShopServer and
 * builds WelcomeActivity. For the configured number of seconds it then advances the main looper in
 * 100 ms steps and builds each activity the app has started. show pauses and stops earlier
 * screens, lets the new one run for a while, and then draws its root view into a PNG numbered in
 * order of appearance. The running list and the shot counter are shared across these calls.
 */
package com.fenbetor.egodrug.drugstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import backend.ShopServer;

import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.module.main.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the backend stand-in and launches the launcher activity under Robolectric as a phone would,
 * starting each activity the app asks for, and writes a PNG of each screen it shows to target/screens/.
 * Run with: mvn test -Dtest=Start  (-Dstart.seconds=N to let it run longer than 20 s).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = EgoDrugApplication.class)
public class Start {

    /**
     * Every controller shown so far, kept so that each new screen can pause and stop the earlier
     * ones that are not finishing.
     */
    private final List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();
    /**
     * Counts screenshots. The %02d prefix keeps file names sorted in showing order up to 99.
     */
    private int shots;

    @Test
    public void launch() throws Exception {
        ShopServer server = new ShopServer().start().proxyThisJvm();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, WelcomeActivity.class);
            show(Robolectric.buildActivity(WelcomeActivity.class, launcher).setup());
            // start.seconds is read as an integer system property with 20 as the default. For
            // example, -Dstart.seconds=60 gives a 60000 ms window.
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 20);
            while (System.currentTimeMillis() < end) {
                run(Duration.ofMillis(100));
                // Takes at most one started intent off Robolectric's queue per loop. Each activity
                // is built with its own intent, so its extras reach the new screen.
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    show(Robolectric.buildActivity(type, next).setup());
                }
            }
        } finally {
            // The server is stopped even when building or drawing a screen throws.
            server.stop();
        }
    }

    /**
     * Advances looper time by the given duration, then sleeps 50 ms of wall-clock time so that
     * work on other threads, such as network replies, can post its results.
     */
    private static void run(Duration time) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        Thread.sleep(50);
    }

    /** Lets a new screen settle (its first answers arrive), then draws it to a PNG. */
    private void show(ActivityController<? extends Activity> controller) throws Exception {
        for (ActivityController<? extends Activity> previous : running) {
            // Activities already finishing are skipped. Pause comes before stop, as when a new
            // screen covers an old one.
            if (!previous.get().isFinishing()) {
                previous.pause().stop();
            }
        }
        running.add(controller);
        // 15 steps of 100 ms looper time, each followed by a 50 ms sleep, give the screen 1.5 s of
        // looper time and at least 0.75 s of wall-clock time.
        for (int i = 0; i < 15; i++) {
            run(Duration.ofMillis(100));
        }
        Activity activity = controller.get();
        View root = activity.getWindow().getDecorView().getRootView();
        // A root that has not been laid out reports zero size, so 480 x 800 is used instead to
        // give createBitmap a positive size.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the third screen shown, if it is a LoginActivity, is written as
        // 03-LoginActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + file);
    }
}
