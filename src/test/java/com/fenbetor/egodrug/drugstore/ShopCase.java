package com.fenbetor.egodrug.drugstore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import backend.ShopServer;

import com.fenbetor.egodrug.drugstore.module.main.MainActivity;
import com.fenbetor.egodrug.drugstore.module.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a test against the backend stand-in: a fresh store per test, reached through the JVM's proxy setting,
 * and waits for the app's answers on the main looper as a phone would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopCase {

    public interface Condition {
        boolean holds();
    }

    protected ShopServer server;

    private static final java.util.TimeZone DEVICE_ZONE;

    static {
        // The demo data is of today's morning: the device's clock reads this evening (its time zone chosen so),
        // whatever hour the run starts at, so that what the tests add is the newest and today is still today.
        int hour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        DEVICE_ZONE = java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours((20 - hour + 36) % 24 - 12));
        java.util.TimeZone.setDefault(DEVICE_ZONE);
    }

    @Before
    public void startServer() throws java.io.IOException {
        java.util.TimeZone.setDefault(DEVICE_ZONE); // the sandbox may set back the zone it first saw after each test
        server = new ShopServer().start().proxyThisJvm();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets time run on the main looper until the condition holds (background work such as Volley's answers included). */
    public static void waitUntil(Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Signs the demo account in through the sign-in screen, as a user does, and opens the main screen it leads to. */
    public MainActivity signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_value)).setText("13800000000");
        ((EditText) login.findViewById(R.id.password_value)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        return (MainActivity) next();
    }

    /** Waits until the app starts an activity, then runs it as the system would and returns it. */
    public static Activity next() {
        final Intent[] started = new Intent[1];
        waitUntil(new Condition() {
            public boolean holds() {
                started[0] = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        try {
            Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, started[0]).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static long lastClick;

    /** A user's pace: the app ignores a click that comes within half a second (of wall-clock time) of the last. */
    private static void pace() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        long wait = lastClick + 600 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        lastClick = System.currentTimeMillis();
    }

    /** Clicks a view at a user's pace (the app ignores clicks closer than half a second) and lets the main looper run. */
    public static void click(View view) {
        pace();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of a list or grid as a user does. */
    public static void clickItem(android.widget.AdapterView<?> list, int position) {
        pace();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view of the screen (dialogs added to it included) that shows this text. */
    public static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        click(view);
    }

    public static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the latest toast, the app's custom ones included. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            TextView text = (TextView) toast.getView().findViewById(com.fenbetor.android.R.id.toastText);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
