/*
 * Tests the store's order list with Robolectric: the status tabs with their counts, paging, row
 * actions that move an order to another tab, and which buttons show for orders waiting on an audit
 * or a refund. tab(...) selects a tab and checks its row count, and row(...) finds a row by order
 * number. After each action the test checks both the new tab counts and the order's fields on the
 * test server. The last test logs in with a chain account and switches store, handing the
 * chooser's result back through shadows with the order screen paused around it.
 */
package com.fenbetor.egodrug.drugstore.module.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.module.address.ShopChooseActivity;
import com.fenbetor.egodrug.drugstore.module.main.MainActivity;
import com.fenbetor.egodrug.drugstore.module.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OrderListTest extends OrderCase {

    @Test
    public void listsOrdersByStatusInPages() {
        final OrderActivity orders = openOrders();
        // 全部: 11 orders without a refund to review, newest first, 10 a page; the 11th comes when the end shows
        await(new Condition() {
            public boolean holds() {
                return rows(orders).size() == 11;
            }
        });
        // Rows are newest first: E20240008 heads the list and E20240002 is the 11th.
        assertEquals("订单号：E20240008", text(rows(orders).get(0), R.id.tv_order_no));
        assertEquals("订单号：E20240002", text(rows(orders).get(10), R.id.tv_order_no));
        View row = row(orders, "E20240007");
        // The row summary shows the item count and the order total, 68.50, which matches the
        // detail screen's last pay.
        assertEquals("共3件药品，合计:¥68.50", text(row, R.id.order_count));
        assertEquals("门店配送", text(row, R.id.textView_selffetch));
        assertTrue("prescription tag", shown(row(orders, "E20240008"), R.id.textView_prescribe));

        // Each tab call switches the filter and checks its row count. The 待接单 label also carries
        // its count, here (4).
        tab(orders, R.id.order_toaccept, 4);
        assertEquals("待接单(4)", text(orders, R.id.order_toaccept));
        assertEquals("待备货", text(row(orders, "E20240006"), R.id.order_state));
        tab(orders, R.id.order_accepted, 4);
        tab(orders, R.id.order_refund, 2);
        // Orders in the refund tab show the handle-refund button.
        assertTrue(shown(row(orders, "E20240009"), R.id.order_deal_refund));
    }

    @Test
    public void acceptedOrdersMoveOnFromTheList() {
        OrderActivity orders = openOrders();
        tab(orders, R.id.order_toaccept, 4);
        // Confirming stock for E20240006 leaves three orders to accept and sets the server status
        // to 6.
        clickIn(row(orders, "E20240006"), "确认备货");
        clickText(orders, "确定");
        tab(orders, R.id.order_toaccept, 3);
        assertEquals(6, order(9006).get("status").getAsInt());

        // The confirmed order joins the accepted tab, raising its count from 4 to 5. Confirming
        // pickup then removes it again and marks it 已完成.
        tab(orders, R.id.order_accepted, 5);
        View row = row(orders, "E20240006");
        assertEquals("已备货", text(row, R.id.order_state));
        clickIn(row, "确认取货");
        clickText(orders, "确定");
        tab(orders, R.id.order_accepted, 4);
        assertEquals("已完成", order(9006).get("statusName").getAsString());

        tab(orders, R.id.order_toaccept, 3);
        // Cancelling E20240003 from the list takes to-accept down from 3 to 2 and sets status 4.
        clickIn(row(orders, "E20240003"), "取消");
        clickText(orders, "确定");
        tab(orders, R.id.order_toaccept, 2);
        assertEquals(4, order(9003).get("status").getAsInt());
    }

    @Test
    public void ordersWaitingForAnAuditOrARefundCannotBeAccepted() {
        OrderActivity orders = openOrders();
        tab(orders, R.id.order_toaccept, 4);
        View row = row(orders, "E20240008");
        // E20240008 needs a prescription check, so it offers that button instead of the accept
        // button.
        assertTrue(shown(row, R.id.order_check_prescribe));
        assertFalse(shown(row, R.id.order_confirm));
        tab(orders, R.id.order_refund, 2);
        // E20240010 has a refund pending, so neither accept nor cancel is offered.
        row = row(orders, "E20240010");
        assertFalse(shown(row, R.id.order_confirm));
        assertFalse(shown(row, R.id.order_cancel));
    }

    @Test
    public void chainAccountSwitchesTheStore() {
        // A full login is run here, instead of OrderCase's openOrders, so that the chain account's
        // store list is used.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_value)).setText("13800000009");
        ((EditText) login.findViewById(R.id.password_value)).setText("123456");
        click(login.findViewById(R.id.login_btn));
        final MainActivity main = (MainActivity) next();
        clickText(main, "门店");
        final GridView tiles = (GridView) main.findViewById(R.id.gv_main);
        await(new Condition() {
            public boolean holds() {
                // Both the adapter count and the laid-out child count are checked, so clickItem
                // finds a real view at position 0.
                return tiles.getAdapter().getCount() == 4 && tiles.getChildCount() == 4;
            }
        });
        clickItem(tiles, 0);
        // The order screen is built from the intent the tile started, since Robolectric does not
        // launch it by itself.
        ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class, started()).setup();
        final OrderActivity orders = screen.get();
        await(new Condition() {
            public boolean holds() {
                return rows(orders).size() == 1;
            }
        });
        assertEquals("解放路店", text(orders, R.id.module_title));
        row(orders, "E20240101");

        click(orders.findViewById(R.id.linearLayout_dropdown));
        Intent choose = started();
        final Activity shops = Robolectric.buildActivity(ShopChooseActivity.class, choose).setup().get();
        final ListView list = (ListView) shops.findViewById(R.id.lv_endlistview);
        await(new Condition() {
            public boolean holds() {
                return findText(list, "文三路店") != null;
            }
        });
        View shop = findText(list, "文三路店");
        // performItemClick needs the list's direct child, so the loop climbs from the matched text
        // view up to it.
        while (shop.getParent() != list) {
            shop = (View) shop.getParent();
        }
        int position = list.getPositionForView(shop);
        list.performItemClick(shop, position, list.getItemIdAtPosition(position));
        // The order screen is paused, given the chooser's result, then resumed, so the result
        // arrives while it is paused, as it would on a device.
        screen.pause();
        shadowOf(orders).receiveResult(choose, Activity.RESULT_OK, shadowOf(shops).getResultIntent());
        screen.resume();
        await(new Condition() {
            public boolean holds() {
                // The test waits until the first row belongs to the chosen store, E20240102,
                // rather than the first store's E20240101.
                return text(rows(orders).get(0), R.id.tv_order_no).equals("订单号：E20240102");
            }
        });
        assertEquals(1, rows(orders).size());
        assertEquals("文三路店", text(orders, R.id.module_title));
    }
}
