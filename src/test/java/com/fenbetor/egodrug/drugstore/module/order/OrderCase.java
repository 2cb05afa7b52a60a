package com.fenbetor.egodrug.drugstore.module.order;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.ShopCase;
import com.fenbetor.egodrug.drugstore.module.main.MainActivity;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Opens the order screens the way a user reaches them, and reads what they show. */
public abstract class OrderCase extends ShopCase {

    /** Lets the main looper run, the clock going on (the screens refresh after a short delay), until it holds. */
    public static void await(Condition condition) {
        // The limit is 15 seconds of real time. Each pass also moves the looper clock on by 50 ms,
        // so the screens see far more time pass than the wall clock does.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The main looper does not run by itself here. Without this idle, posted and delayed
            // work such as the screens' refresh would never run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.holds()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that comes true on the
            // last pass still passes. fail throws, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                // A short real sleep gives work on other threads time to finish before the next
                // pass.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Home, the 门店 segment, the 订单中心 tile: the order list, once it shows orders. */
    protected OrderActivity openOrders() {
        final MainActivity main = signIn();
        waitUntil(new Condition() {
            public boolean holds() {
                // The home figures start empty or at "0.00". Waiting for another value means the
                // signed-in data has loaded before 门店 is opened.
                return text(main, R.id.tv_income).length() > 0 && !text(main, R.id.tv_income).equals("0.00");
            }
        });
        clickText(main, "门店");
        waitUntil(new Condition() {
            public boolean holds() {
                // The 门店 segment has loaded once it shows the store's member count of 3.
                return text(main, R.id.tv_member_num).equals("3");
            }
        });
        clickItem((AdapterView<?>) main.findViewById(R.id.gv_main), 0); // 订单中心
        final OrderActivity orders = (OrderActivity) next();
        await(new Condition() {
            public boolean holds() {
                // The list starts empty and fills after its first load.
                return !rows(orders).isEmpty();
            }
        });
        return orders;
    }

    /** The alert or choice laid over the screen last (AlertView), to click its buttons. */
    protected static View alert(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The view added to the content last is the child with the highest index. The alert has to
        // be still attached and on top for this to be it.
        return content.getChildAt(content.getChildCount() - 1);
    }

    /** Waits until the app asks for an activity and returns what it asked for, without running it. */
    protected static Intent started() {
        // A one-slot array, because the anonymous Condition can only capture final locals and it
        // must hand the intent out.
        final Intent[] started = new Intent[1];
        await(new Condition() {
            public boolean holds() {
                // getNextStartedActivity takes the intent off the queue. Each call to started()
                // therefore returns a different start, in the order they were made.
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Clicks a status tab and waits for the list to show n orders. */
    protected static void tab(final Activity orders, int tabId, final int n) {
        click(orders.findViewById(tabId));
        await(new Condition() {
            public boolean holds() {
                // The count must be exactly n, so rows left over from the previous tab keep the
                // wait going.
                return rows(orders).size() == n;
            }
        });
    }

    /** The rows the order list shows, laid out as on a tall screen. */
    protected static List<View> rows(Activity orders) {
        List<View> rows = new ArrayList<View>();
        for (View row : children((ListView) orders.findViewById(R.id.lv_endlistview))) {
            // Only views with an order number count as orders. Other children, such as a load-more
            // footer, are left out.
            if (row.findViewById(R.id.tv_order_no) != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The rows of a list, laid out as on a tall screen. */
    protected static List<View> children(ListView list) {
        // The list is measured 1080 wide and up to 20000 high, then laid out, so that it creates a
        // child for every row that fits. Without this layout getChildCount stays 0. Rows past
        // 20000 px are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    protected static View row(Activity orders, String orderNo) {
        for (View row : rows(orders)) {
            // Rows show the number after the full-width label "订单号：".
            if (text(row, R.id.tv_order_no).equals("订单号：" + orderNo)) {
                return row;
            }
        }
        // A missing row fails the test here instead of returning null.
        throw new AssertionError("no row for " + orderNo);
    }

    /** Taps an order's medicines: its details, once loaded. */
    protected static OrderDetailActivity openDetail(Activity orders, final String orderNo) {
        ListView medicines = (ListView) row(orders, orderNo).findViewById(R.id.order_item_list);
        // The click carries a freshly built view for the first medicine, at position 0. Any
        // medicine in the row opens the same order.
        medicines.performItemClick(medicines.getAdapter().getView(0, null, medicines), 0, 0);
        final OrderDetailActivity detail = (OrderDetailActivity) next();
        await(new Condition() {
            public boolean holds() {
                // The detail screen counts as loaded once it shows this order's number.
                return text(detail, R.id.d_orderno).equals(orderNo);
            }
        });
        return detail;
    }

    /** Clicks the shown view with this text inside root (a row, a screen). */
    protected static void clickIn(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        click(view);
    }

    protected static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickIn(dialog.getWindow().getDecorView(), text);
    }

    /** Turns the latest picker's first wheel to the given item, as a user's swipe does. */
    protected static void turnWheel(int item) throws Exception {
        // The first NumberPicker found in the latest dialog, depth first.
        NumberPicker wheel = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class);
        // setValueInternal is private. The public setValue passes false and so does not tell the
        // picker's listener. Passing true makes the change look like a user's swipe.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(wheel, item, true);
    }

    /**
     * Depth-first search that returns the first view of the type, in child order, or null if there
     * is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View root, int id) {
        return root.findViewById(id).isShown();
    }

    protected JsonObject order(long id) {
        // Reads the order row that the test server keeps in its "orders" table.
        return server.store().find("orders", "orderId", id);
    }

    protected JsonObject courier(long id) {
        return order(id).getAsJsonObject("ebOrderDeliverDTO");
    }
}
