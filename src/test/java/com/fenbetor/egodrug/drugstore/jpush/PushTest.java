/*
 * Tests the store app's handling of push messages in a Robolectric host. Each test signs in,
 * records the main screen as the system's top task, hands push intents with JSON extras to
 * JPushInterface.deliver and then checks the account row, the home sales figure, the screen
 * started or the tab shown. Effects are read after the main looper has been idled. Started screens
 * are taken one by one from Robolectric's queue, so each check consumes the intent it reads.
 * Server data lives in server.store() and is changed directly to set up each case.
 */
package com.fenbetor.egodrug.drugstore.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.ShopCase;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.QuoteActivity;
import com.fenbetor.egodrug.drugstore.module.main.MainActivity;
import com.fenbetor.egodrug.drugstore.module.message.NewMessageActivity;
import com.fenbetor.egodrug.drugstore.module.notify.NotifyListActivity;
import com.fenbetor.egodrug.drugstore.module.order.OrderDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

public class PushTest extends ShopCase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The system's record of the screen on top (the test host keeps none of its own). */
    private static void onTop(Activity activity) {
        // Code that asks the ActivityManager for running tasks sees this screen as the top
        // activity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // setTasks replaces the task list with this one entry, so a later call with another screen
        // moves the top to that screen.
        shadowOf(manager).setTasks(Collections.singletonList(task));
    }

    /** Signs in and waits until the chat server has taken the store's account (pushes are read only then). */
    private MainActivity signedIn() {
        final MainActivity main = signIn();
        waitUntil(new Condition() {
            public boolean holds() {
                // Polled until the chat client reports an earlier login.
                return com.hyphenate.chat.EMClient.getInstance().isLoggedInBefore();
            }
        });
        // Marked only after the chat login, so the main screen is on top when the pushes arrive.
        onTop(main);
        return main;
    }

    /** Pushes as the push service would, with the server's extras {"extraData": {msgType, ...}}. */
    private static void push(String action, String extraData) {
        Bundle extras = new Bundle();
        if (extraData != null) {
            // extraData is inserted as raw JSON text: "{\"msgType\":\"chat\"}" becomes
            // {"extraData":{"msgType":"chat"}}. With null no EXTRA_EXTRA key is set at all, which
            // is the case the ignore test sends.
            extras.putString(JPushInterface.EXTRA_EXTRA, "{\"extraData\":" + extraData + "}");
        }
        // deliver must accept the push here; the stopped-push test expects false instead.
        assertTrue(JPushInterface.deliver(app(), action, extras));
        // Runs the main thread's pending work, so handlers posted by the receiver have run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started() {
        // Each call removes one intent from the queue and returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private JsonObject account() {
        return server.store().find("accounts", "userid", 10001);
    }

    @Test
    public void newRegistrationIdReachesTheServer() {
        signedIn();
        // At sign-in the account's pushid already holds the device's current registration id.
        assertEquals(JPushInterface.getRegistrationID(app()), account().get("pushid").getAsString());
        Bundle extras = new Bundle();
        extras.putString(JPushInterface.EXTRA_REGISTRATION_ID, "1a0018970aa4b5c6d7e");
        JPushInterface.deliver(app(), JPushInterface.ACTION_REGISTRATION_ID, extras);
        // The new id reaches the server asynchronously, so the test polls the account row instead
        // of asserting at once.
        waitUntil(new Condition() {
            public boolean holds() {
                return "1a0018970aa4b5c6d7e".equals(account().get("pushid").getAsString());
            }
        });
    }

    @Test
    public void receivedOrderPushRefreshesTheHomeFigures() {
        final MainActivity main = signedIn();
        // The view with id tv_member_num is read here as the home screen's sales total for today.
        final TextView todaySales = (TextView) main.findViewById(R.id.tv_member_num);
        waitUntil(new Condition() {
            public boolean holds() {
                return "43.50".equals(todaySales.getText().toString());
            }
        });
        // One more paid sale of today goes into the store before the push, so only a reload caused
        // by the push can change the figure: 43.50 + 10.0 = 53.50.
        JsonObject sale = todaysSale();
        sale.addProperty("fee", 10.0);
        server.store().insert("syjOrders", "orderId", sale);

        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"msgType\":\"order_new\",\"orderId\":9001}");
        waitUntil(new Condition() {
            public boolean holds() {
                return "53.50".equals(todaySales.getText().toString());
            }
        });
    }

    /** Another paid self-service sale of today, like the seed's first one. */
    private JsonObject todaysSale() {
        for (JsonObject order : server.store().table("syjOrders")) {
            // A seed order matches when its orderDate begins with today's date string and its
            // statusCode is 1; the first match is copied.
            if (order.get("orderDate").getAsString().startsWith(backend.Store.today()) && order.get("statusCode").getAsInt() == 1) {
                // deepCopy keeps the seed row unchanged; the copy has no orderId, so it is a
                // separate order and not the seed row again.
                JsonObject copy = order.deepCopy();
                copy.remove("orderId");
                return copy;
            }
        }
        throw new AssertionError("no sale today in the seed");
    }

    @Test
    public void openedPushOpensTheScreenOfItsType() {
        MainActivity main = signedIn();
        // An opened notification picks its screen from msgType: xunyao and chufang open
        // QuoteActivity with isPrescribe false or true, order_paid opens OrderDetailActivity with
        // the orderId, syj_stockout opens NotifyListActivity and chat switches the main screen to
        // tab 1.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msgType\":\"xunyao\"}");
        Intent quotes = started();
        assertEquals(QuoteActivity.class.getName(), quotes.getComponent().getClassName());
        // The default passed is true, so a missing extra would fail this check.
        assertFalse(quotes.getBooleanExtra("isPrescribe", true));

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msgType\":\"chufang\"}");
        assertTrue(started().getBooleanExtra("isPrescribe", false));

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msgType\":\"order_paid\",\"orderId\":9001}");
        Intent order = started();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // orderId 9001 arrives in the JSON as a number and must be put into the intent as a long.
        assertEquals(9001L, order.getLongExtra("orderId", 0));

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msgType\":\"syj_stockout\"}");
        assertEquals(NotifyListActivity.class.getName(), started().getComponent().getClassName());

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msgType\":\"chat\"}");
        assertEquals(1, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
        // The chat push only changes the tab; the queue must hold no started screen.
        assertNull("nothing else opened", started());
    }

    @Test
    public void pushesWithoutExtrasOrAfterStoppingAreIgnored() {
        MainActivity main = signedIn();
        // Without extras nothing is started and the tab stays at 0.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
        assertNull(started());
        assertEquals(0, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());

        JPushInterface.stopPush(app());
        // After stopPush, deliver refuses the push and returns false.
        assertFalse(JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_OPENED, new Bundle()));
    }

    @Test
    public void newOrderPopupShowsAndCloses() {
        // setup runs the screen through create, start and resume; the screen must then be the one
        // held in its static instance field.
        NewMessageActivity popup = Robolectric.buildActivity(NewMessageActivity.class).setup().get();
        assertEquals(popup, NewMessageActivity.instance);
        // The 忽略 button must leave the popup open; only 关闭 finishes it.
        clickText(popup, "忽略");
        assertFalse(popup.isFinishing());
        clickText(popup, "关闭");
        assertTrue(popup.isFinishing());
    }
}
