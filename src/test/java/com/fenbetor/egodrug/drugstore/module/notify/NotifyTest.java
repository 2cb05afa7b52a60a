/*
 * Checks the notification list reached from the home bell: row order, the screens rows open, read
 * flags set on the server, the home badge, the empty state, and swipe-to-delete, including a row
 * already removed on the server. openList signs in, keeps the home screen in main for badge
 * checks, and waits for the rows plus the load-more footer. rows and shown read the list's
 * attached child views.
 */
package com.fenbetor.egodrug.drugstore.module.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.daimajia.swipe.SwipeLayout;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.ShopCase;
import com.fenbetor.egodrug.drugstore.module.main.MainActivity;
import com.fenbetor.egodrug.drugstore.module.selfservice.DeviceManagerActivity;
import com.fenbetor.egodrug.drugstore.module.selfservice.SelfServiceOrdersActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

public class NotifyTest extends ShopCase {

    private MainActivity main;

    private List<JsonObject> notifications() {
        return server.store().table("notifications");
    }

    /** Signs in and opens the notifications from the home tab's bell, once the list has loaded. */
    private NotifyListActivity openList(final int rows) {
        main = signIn();
        click(main.findViewById(R.id.iv_notify));
        final NotifyListActivity list = (NotifyListActivity) next();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // it refreshes a moment after showing
        waitUntil(new Condition() {
            public boolean holds() {
                return rows(list).getAdapter().getCount() == rows + 1; // and the "load more" footer
            }
        });
        return list;
    }

    private static ListView rows(NotifyListActivity list) {
        return (ListView) list.findViewById(R.id.lv_endlistview);
    }

    /**
     * Uses getChildAt, so row counts among the attached children, which matches the adapter
     * position only while the list sits at its top.
     */
    private static String shown(NotifyListActivity list, int row, int id) {
        return ((TextView) rows(list).getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Takes the next recorded startActivity intent off Robolectric's queue, so each call sees a
     * different one; with none started it fails with a NullPointerException.
     */
    private static String startedScreen() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void listShowsNewestFirstOpensTheTypesScreenAndMarksItRead() {
        NotifyListActivity list = openList(3);
        // The badge shows while unread notifications remain.
        assertEquals(View.VISIBLE, main.findViewById(R.id.is_new_notify).getVisibility());
        assertEquals("订单异常", shown(list, 0, R.id.tv_typename));
        assertEquals("缺货提醒", shown(list, 1, R.id.tv_typename));
        assertEquals("近效期提醒", shown(list, 2, R.id.tv_typename));
        assertEquals("自助售药机 SYJ-1001-01 货道 A01 库存不足，请及时补货。", shown(list, 1, R.id.tv_content));

        // Row 0 (订单异常) opens the vending orders screen and row 1 (缺货提醒) opens the device screen;
        // each click also marks its notification read.
        clickItem(rows(list), 0);
        assertEquals(SelfServiceOrdersActivity.class.getName(), startedScreen());
        clickItem(rows(list), 1);
        assertEquals(DeviceManagerActivity.class.getName(), startedScreen());
        // Marking read is asynchronous, so the flag of 4002, clicked last, is polled; by then 4001
        // must be read too.
        waitUntil(new Condition() {
            public boolean holds() {
                return server.store().find("notifications", "shopMessageId", 4002).get("isRead").getAsInt() == 1;
            }
        });
        assertEquals(1, server.store().find("notifications", "shopMessageId", 4001).get("isRead").getAsInt());

        // Pausing and resuming the home screen makes it check again, and the badge must go.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitUntil(new Condition() {
            public boolean holds() {
                return main.findViewById(R.id.is_new_notify).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void noNotificationsShowTheEmptyState() {
        // The table is cleared before signing in, so the first load finds nothing.
        notifications().clear();
        main = signIn();
        click(main.findViewById(R.id.iv_notify));
        final NotifyListActivity list = (NotifyListActivity) next();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // it refreshes a moment after showing
        waitUntil(new Condition() {
            public boolean holds() {
                return list.findViewById(R.id.relativeLayout_noconsolut).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, list.findViewById(R.id.main_pull_refresh_view).getVisibility());
    }

    /**
     * Opens the swipe layout without animation so the delete button is reachable, then clicks it.
     */
    private static void swipeAndDelete(NotifyListActivity list, int row) {
        View item = rows(list).getChildAt(row);
        ((SwipeLayout) item.findViewById(R.id.swipe)).open(false);
        click(item.findViewById(R.id.btnDelete));
    }

    @Test
    public void swipedRowIsDeletedAndOneAlreadyGoneIsRefused() {
        final NotifyListActivity list = openList(3);
        // Deleting row 1, record 4002, leaves two rows plus the footer, and the former third row
        // moves up.
        swipeAndDelete(list, 1);
        waitUntil(new Condition() {
            public boolean holds() {
                return rows(list).getAdapter().getCount() == 2 + 1;
            }
        });
        assertEquals(null, server.store().find("notifications", "shopMessageId", 4002));
        assertEquals("近效期提醒", shown(list, 1, R.id.tv_typename));

        // Removing 4001 behind the list's back makes the next delete fail: a 通知不存在 toast appears,
        // the row count stays, and the table is not emptied.
        server.store().delete("notifications", "shopMessageId", 4001);
        swipeAndDelete(list, 0);
        waitUntil(new Condition() {
            public boolean holds() {
                return "通知不存在".equals(lastToast());
            }
        });
        assertEquals(2 + 1, rows(list).getAdapter().getCount());
        assertFalse(notifications().isEmpty());
    }
}
