/*
 * Robolectric tests drive the shop app's self-service vending screens and check both what they
 * show and what the server store behind them holds. Each test signs in through home(), opens one
 * of the four home tiles and walks from screen to screen with next(). It waits through await(),
 * which advances the main looper, so loads, filters and results land before the assertions run.
 * Some tests change the store with server.store() before acting, so the screen must show the
 * server's current answer. row() and text() turn views into plain strings for the assertions.
 * returnResult(), clickInDialog() and confirmPicker() stand in for the platform's result delivery
 * and the app's in-window dialogs.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.ShopCase;
import com.fenbetor.egodrug.drugstore.module.main.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The self-service vending devices, run from the home tab's 自助售药机 tiles as a signed-in shop admin. */
public class SelfServiceTest extends ShopCase {

    // ---- the jobs ----

    @Test
    public void devicesShowTheirStatusAndFilterByWarning() {
        // Tile positions used throughout: 0 devices, 1 promotions, 2 hot sales, 3 orders.
        final Activity devices = tile(0);
        final ListView list = list(devices, R.id.lv_endlistview);
        waitRows(list, 3);
        assertEquals("设备数量：3", text(devices, R.id.tv_devicecount));
        String first = row(list, 0);
        // row() joins every visible non-empty text in the row with single spaces, so one
        // contains() check can span several TextViews; the first device carries all four aisle
        // warnings joined by semicolons.
        assertTrue(first, first.contains("在线") && first.contains("人民路店门口自助售药机")
                && first.contains("1个货道缺货;1个货道过期商品;1个货道即将过期;1个货道余量不足"));
        assertTrue(row(list, 1), row(list, 1).contains("离线") && row(list, 1).contains("打印机缺纸"));
        assertTrue(row(list, 2).contains("正常"));

        // Each filter button reloads the list, and filter() blocks until exactly that many rows
        // show. Printer trouble leaves the single 社区卫生站 device.
        filter(devices, R.id.tv_device_printer_trouble, list, 1);
        assertEquals("打印机异常", text(devices, R.id.tv_selected_type));
        assertTrue(row(list, 0).contains("社区卫生站"));
        filter(devices, R.id.tv_device_stockout, list, 2);
        filter(devices, R.id.tv_device_nearoutdate, list, 1);
        // Going back to 全部 brings back all 3 rows, which shows the filters replace each other
        // rather than stack.
        filter(devices, R.id.tv_device_all, list, 3);

        // The batch is removed from the store before the 过期 filter is clicked. The filter
        // therefore reflects current server data: no device matches, the empty view shows and the
        // count reads 0.
        server.store().delete("syjStockDetails", "stockDetailId", 4); // the only expired batch is taken out
        click(devices.findViewById(R.id.tv_device_outdate));
        await(() -> devices.findViewById(R.id.device_empty).getVisibility() == View.VISIBLE);
        assertEquals("设备数量：0", text(devices, R.id.tv_devicecount));
    }

    @Test
    public void chosenDeviceNarrowsTheOrders() {
        Activity orders = tile(3);
        ListView list = list(orders, R.id.lv_endlistview);
        waitRows(list, 10);
        // The dropdown opens a separate chooser screen. Its 4 rows are the 全部自助机 entry plus the 3
        // devices, so position 2 is the second real device.
        click(orders.findViewById(R.id.linearLayout_dropdown));
        Activity chooser = next();
        ListView devices = list(chooser, R.id.lv_endlistview);
        waitRows(devices, 4);
        assertEquals("全部自助机", row(devices, 0));
        clickItem(devices, 2);
        assertTrue(chooser.isFinishing());
        // Picking a device finishes the chooser. Its result is handed back by hand, and the orders
        // list then reloads to that device's single order and takes its name as the title.
        returnResult(orders, chooser);
        waitRows(list, 1);
        assertTrue(row(list, 0).contains("S20240005"));
        assertEquals("社区卫生站自助售药机", text(orders, R.id.module_title));
    }

    @Test
    public void aislesShowFloorByFloorAndFilter() {
        Activity cabinet = device0Aisles();
        ListView floors = list(cabinet, R.id.lv_endlistview);
        // getView with a null convertView builds a fresh row, so the nested grid can be inspected
        // without a layout pass.
        View floor1 = floors.getAdapter().getView(0, null, floors);
        assertEquals("1层", ((TextView) floor1.findViewById(R.id.tv_floor)).getText().toString());
        AdapterView<?> grid = (AdapterView<?>) floor1.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("1A01 布洛芬缓释胶囊 8  / 10 近效期", row(grid, 0));
        assertTrue(row(grid, 2).contains("未添加商品"));
        View floor2 = floors.getAdapter().getView(1, null, floors);
        AdapterView<?> grid2 = (AdapterView<?>) floor2.findViewById(R.id.gridview);
        View frozen = grid2.getAdapter().getView(0, null, grid2);
        // The second floor's first aisle is frozen in the store, so its freeze icon shows.
        assertEquals(View.VISIBLE, frozen.findViewById(R.id.iv_freeze).getVisibility());

        cabinet.findViewById(R.id.top_right_btn).performClick(); // the title's 筛选
        // Choosing 缺货 in the filter dialog hides the grid of a floor with no match (floor 1 goes
        // GONE). Floor 2 keeps only 1A09.
        clickInDialog(cabinet, "缺货");
        await(() -> floors.getAdapter().getView(0, null, floors).findViewById(R.id.gridview).getVisibility() == View.GONE);
        AdapterView<?> only = (AdapterView<?>) floors.getAdapter().getView(1, null, floors).findViewById(R.id.gridview);
        assertEquals(1, only.getAdapter().getCount());
        assertTrue(row(only, 0).contains("1A09"));
    }

    @Test
    public void aisleShowsItsProductAndBatches() {
        // openAisle(0, 0) opens aisle 70011, which holds 8 of 10 units and two batches.
        Activity info = openAisle(0, 0);
        assertEquals("1层1A01", text(info, R.id.tv_ailsecode));
        assertEquals("中美天津史克制药有限公司", text(info, R.id.tvfactory));
        assertEquals("8", text(info, R.id.tv_remains));
        assertEquals("¥25.00", text(info, R.id.tv_sale));
        ListView batches = list(info, R.id.lv_left);
        ListView details = list(info, R.id.lv_data);
        assertEquals(2, batches.getAdapter().getCount());
        assertEquals("B20221101", row(batches, 0));
        // The batch numbers on the left and the detail rows on the right share positions, so
        // details row 0 belongs to B20221101.
        assertTrue(row(details, 0), row(details, 0).contains("剩余30天") && row(details, 0).contains("李药师"));
        assertTrue(row(details, 1).contains("剩余400天"));
    }

    @Test
    public void aisleIsFrozenAndUnfrozenAfterConfirming() {
        Activity info = openAisle(0, 0);
        click(info.findViewById(R.id.rt_freeze));
        // Cancelling the confirmation must leave the store untouched: statusCode stays 01.
        clickInDialog(info, "取消");
        assertEquals("01", aisle(70011).get("statusCode").getAsString());

        click(info.findViewById(R.id.rt_freeze));
        clickInDialog(info, "冻结");
        await(() -> info.findViewById(R.id.rt_unfreeze).getVisibility() == View.VISIBLE);
        // After confirming, the store holds 03 and the screen swaps the freeze button for the
        // unfreeze one.
        assertEquals("03", aisle(70011).get("statusCode").getAsString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.iv_freeze).getVisibility());

        click(info.findViewById(R.id.rt_unfreeze));
        clickInDialog(info, "解冻");
        await(() -> info.findViewById(R.id.rt_freeze).getVisibility() == View.VISIBLE);
        assertEquals("01", aisle(70011).get("statusCode").getAsString());
        // Freeze and unfreeze each write a log row with the same content, giving two rows.
        await(() -> server.store().table("syjOperateLogs").size() == 2);
        assertEquals("货道冻结解冻", server.store().table("syjOperateLogs").get(1).get("operateContent").getAsString());
    }

    @Test
    public void aisleProductIsSetChangedAndCleared() {
        // Position 2 is aisle 70013, which starts empty, so openAisle does not wait for a product
        // name.
        Activity info = openAisle(0, 2);
        assertEquals("1层1A03", text(info, R.id.tv_ailsecode));
        // Request code 300 starts the drug picker directly, and pickProduct() then drives it and
        // returns its result to the aisle screen.
        GoodAisleDrugListActivity.launchForResult(info, 300); // its button is hidden in this build
        pickProduct(info, "感冒灵");
        await(() -> text(info, R.id.tvname).equals("感冒灵颗粒10g*9袋"));
        assertEquals(604, aisle(70013).get("productId").getAsLong());

        click(info.findViewById(R.id.rt_change));
        pickProduct(info, "板蓝根");
        // Changing to 板蓝根 sets productId 603, and the log now holds two rows.
        await(() -> aisle(70013).get("productId").getAsLong() == 603 && server.store().table("syjOperateLogs").size() == 2);

        click(info.findViewById(R.id.rt_rest));
        clickInDialog(info, "重置");
        await(() -> text(info, R.id.tvname).equals("未添加商品"));
        // Resetting sets productId to 0 and adds a third log row; logs() lists all three in table
        // order.
        assertEquals(0, aisle(70013).get("productId").getAsLong());
        await(() -> server.store().table("syjOperateLogs").size() == 3);
        assertEquals("添加商品 更换商品 重置货道", logs());
    }

    @Test
    public void aisleIsRestockedAndABatchDeleted() {
        final Activity info = openAisle(0, 0);
        click(info.findViewById(R.id.rt_addstock)); // hidden in this build
        Activity restock = next();
        assertEquals("布洛芬缓释胶囊0.3g*20粒", text(restock, R.id.tvname));
        click(restock.findViewById(R.id.tv_commit));
        // An empty form is refused with a toast and the screen stays open.
        assertEquals("请填写完整", lastToast());
        ((EditText) restock.findViewById(R.id.et_batch)).setText("B20250101");
        click(restock.findViewById(R.id.tv_productdate));
        // Each date and user picker is confirmed with whatever it preselects; confirmPicker() acts
        // on the latest dialog.
        confirmPicker();
        click(restock.findViewById(R.id.tv_effectdate));
        confirmPicker();
        click(restock.findViewById(R.id.tv_user));
        confirmPicker();
        EditText number = (EditText) restock.findViewById(R.id.et_number);
        number.setText("5");
        // Capacity 10 minus the 8 units on hand leaves room for 2, so 5 is refused and the field
        // is set back to 2. After commit the remaining count reads 8 + 2 = 10.
        assertEquals("数量不能大于2", lastToast());
        assertEquals("2", number.getText().toString());
        click(restock.findViewById(R.id.tv_commit));
        returnResult(info, restock);
        ListView batches = list(info, R.id.lv_left);
        waitRows(batches, 3);
        // The new batch gets stockDetailId 6 and stores acceptance user 9001, the user picker's
        // preselected entry.
        JsonObject added = server.store().find("syjStockDetails", "stockDetailId", 6);
        assertEquals("B20250101 2 9001", added.get("batchNumber").getAsString() + " "
                + added.get("number").getAsInt() + " " + added.get("acceptanceUserId").getAsLong());
        assertEquals("10", text(info, R.id.tv_remains));

        batches.getAdapter().getView(0, null, batches).findViewById(R.id.iv_delete).performClick(); // hidden too
        // Deleting the first row removes stockDetailId 2 once the reason picker is confirmed, and
        // the reason becomes part of the log text.
        confirmPicker(); // 删除原因: 商品退回
        waitRows(batches, 2);
        assertEquals(null, server.store().find("syjStockDetails", "stockDetailId", 2));
        await(() -> server.store().table("syjOperateLogs").size() == 2);
        assertEquals("补货 删除库存-商品退回", logs());
    }

    @Test
    public void ordersListWithFiltersAndTheAbnormalOnes() {
        Activity orders = tile(3);
        ListView list = list(orders, R.id.lv_endlistview);
        waitRows(list, 10);
        // Orders list newest first, so the first page starts with S20240004.
        assertTrue(row(list, 0), row(list, 0).startsWith("订单号：S20240004"));
        ((EditText) orders.findViewById(R.id.module_edit_title)).setText("布洛芬");
        waitRows(list, 3);
        // popupList index 1 is the shipping-state menu, and position 2 is 出货失败. No order both
        // matches 布洛芬 and failed shipping, so the empty view shows.
        popupList(orders, 1).performItemClick(null, 2, 0); // 出货状态: 出货失败
        await(() -> orders.findViewById(R.id.relativeLayout_order_empty).getVisibility() == View.VISIBLE);
        // The empty view's button brings back a list of 2 rows, after which the order-state menu
        // narrows it to the one refunded order.
        click(orders.findViewById(R.id.btn_cancel));
        waitRows(list, 2);
        popupList(orders, 0).performItemClick(null, 2, 0); // 订单状态: 已退款
        waitRows(list, 1);
        assertTrue(row(list, 0).contains("S20240002"));

        MainActivity main = (MainActivity) home();
        click(main.findViewById(R.id.iv_notify));
        Activity notices = next();
        ListView noticeList = list(notices, R.id.lv_endlistview);
        waitRows(noticeList, 3);
        // The first notice is an order notice; it opens the abnormal orders, which hold exactly
        // S20240002 and S20240005.
        clickItem(noticeList, 0); // an order notice opens the abnormal orders
        Activity abnormal = next();
        ListView abnormalList = list(abnormal, R.id.lv_endlistview);
        waitRows(abnormalList, 2);
        assertTrue(row(abnormalList, 0).contains("S20240002") && row(abnormalList, 1).contains("S20240005"));
    }

    @Test
    public void orderDetailsShowAisleProductAndPayment() {
        // The first 布洛芬 result is S20240001, which is order 8001 in the store.
        Activity detail = orderDetail("布洛芬", 0);
        assertEquals("1层1A01", text(detail, R.id.tv_goodaisleNO));
        assertEquals("布洛芬缓释胶囊0.3g*20粒", text(detail, R.id.tv_medicine_name));
        assertEquals("商品编号：P601", text(detail, R.id.tv_goodnumber));
        assertEquals("微信支付", text(detail, R.id.tv_paymethod));
        assertEquals("S20240001", text(detail, R.id.tv_order_no));
        // An order not yet refunded offers 退款处理 and keeps the refund section hidden.
        assertEquals("退款处理", text(detail, R.id.bt_refund));
        assertEquals(View.GONE, detail.findViewById(R.id.rl_refundedlayout).getVisibility());
    }

    @Test
    public void orderIsRefundedWithAReason() {
        Activity detail = orderDetail("布洛芬", 0);
        click(detail.findViewById(R.id.bt_refund));
        Activity deal = next();
        click(deal.findViewById(R.id.bt_refund_submit));
        assertEquals("请输入退款原因", lastToast());
        // The empty-reason refusal happens before any request, so the store's statusCode is still
        // 1.
        assertEquals(1, order(8001).get("statusCode").getAsInt());
        ((EditText) deal.findViewById(R.id.et_refund_note)).setText("顾客买错了");
        click(deal.findViewById(R.id.bt_refund_submit));
        await(deal::isFinishing);
        assertEquals("已退款 顾客买错了", order(8001).get("statusName").getAsString() + " "
                + order(8001).get("refundApplyDesc").getAsString());

        // Opening the order again shows the saved method and reason and no longer offers the
        // refund button.
        Activity again = orderDetail("布洛芬", 0);
        assertEquals("退款", text(again, R.id.tv_order_dealmethod));
        assertEquals("顾客买错了", text(again, R.id.tv_refundreson));
        assertEquals(View.GONE, again.findViewById(R.id.bt_refund).getVisibility());
    }

    @Test
    public void abnormalOrderIsDealtWithANote() {
        // The third 维生素 result is S20240005, order 8005, whose shipping failed, so its button
        // reads 异常处理.
        Activity detail = orderDetail("维生素", 2); // S20240005, shipping failed
        assertEquals("异常处理", text(detail, R.id.bt_refund));
        click(detail.findViewById(R.id.bt_refund));
        Activity deal = next();
        click(deal.findViewById(R.id.ll_refund_type));
        // With the refund option chosen, the refund submit button needs a reason. The no-refund
        // option uses the separate bt_submit, which needs a handling note instead.
        click(deal.findViewById(R.id.bt_refund_submit));
        assertEquals("请输入退款原因", lastToast());
        click(deal.findViewById(R.id.ll_refund_noneed_type));
        click(deal.findViewById(R.id.bt_submit));
        assertEquals("请输入异常处理意见", lastToast());
        // Both refusals leave errorHandleType at 0 in the store.
        assertEquals(0, order(8005).get("errorHandleType").getAsInt());
        ((EditText) deal.findViewById(R.id.et_suggest_note)).setText("已补发商品");
        click(deal.findViewById(R.id.bt_submit));
        await(deal::isFinishing);

        Activity again = orderDetail("维生素", 2);
        assertEquals("无需退款", text(again, R.id.tv_order_dealmethod));
        assertEquals("已补发商品", text(again, R.id.tv_refundreson));
        assertEquals(View.GONE, again.findViewById(R.id.bt_refund).getVisibility());
        // Once handled, the order's statusCode becomes 1.
        assertEquals(1, order(8005).get("statusCode").getAsInt());
    }

    @Test
    public void statisticsShowTodayPerDeviceAndDevicePages() {
        MainActivity main = (MainActivity) home();
        await(() -> text(main, R.id.tv_member_num).equals("43.50"));
        click(main.findViewById(R.id.lay_all_sale));
        Activity stats = next();
        ListView devices = list(stats, R.id.lv_endlistview);
        waitRows(devices, 3);
        // Today's figures: sales 43.50 over 2 orders, refunds -18.50 over 1, net 43.50 - 18.50 =
        // 25.00.
        assertEquals("25.00 25.00 43.50/2 -18.50/1", text(stats, R.id.tv_totalFee) + " " + text(stats, R.id.tv_customer_Fee)
                + " " + text(stats, R.id.tv_sale_Fee) + " " + text(stats, R.id.tv_refund_Fee));
        assertEquals("人民路店门口自助售药机 25.00 43.50/2 -18.50/1", row(devices, 0));
        // The pull-to-refresh frame must have stopped refreshing once the data arrived.
        assertFalse("refreshes once, not over and over", ((PtrFrame) stats.findViewById(R.id.main_pull_refresh_view)).isRefreshing());
        click(stats.findViewById(R.id.item_yesterday));
        // The yesterday tab shows the second device's single 18.50 sale with no refunds.
        await(() -> row(devices, 1).equals("社区卫生站自助售药机 18.50 18.50/1 -0.00/0"));

        clickItem(devices, 0);
        Activity detail = next();
        ListView days = list(detail, R.id.list_view);
        waitRows(days, 7);
        // The device page lists 7 days, today first, as sales, refunds and net.
        assertEquals(today() + " 43.50 -18.50 25.00", row(days, 0));
        click(findText(detail.getWindow().getDecorView(), "订单"));
        // On the 订单 tab a day row opens that day's orders, 3 of them here.
        clickItem(days, 0);
        Activity dayOrders = next();
        waitRows(list(dayOrders, R.id.lv_endlistview), 3);

        detail.getIntent().putExtra("tabIndex", 1);
        // Rebuilding the page from an intent carrying tabIndex 1 must open with the 订单 tab
        // selected.
        Activity orders = Robolectric.buildActivity(SelfServiceStatisticsDetailActivity.class, detail.getIntent()).setup().get();
        assertTrue(findText(orders.getWindow().getDecorView(), "订单").isSelected());
    }

    @Test
    public void hotSalesRankByAmountOrCount() {
        Activity hot = tile(2);
        ListView list = list(hot, R.id.lv_endlistview);
        waitRows(list, 3);
        assertEquals("热销商品排行", text(hot, R.id.module_title));
        assertEquals("布洛芬缓释胶囊0.3g*20粒 50.00 元 中美天津史克制药有限公司", row(list, 0));
        // The default ranking is by amount. The count button re-sorts it so that 维生素C片 with 3
        // units leads and 板蓝根颗粒 with 1 comes third.
        click(hot.findViewById(R.id.btsalecount));
        await(() -> row(list, 0).contains("维生素C片"));
        assertTrue(row(list, 0).contains(" 3 件"));
        assertTrue(row(list, 2).contains("板蓝根颗粒") && row(list, 2).contains(" 1 件"));
    }

    @Test
    public void promotionsListAndShowTheirQrCode() {
        Activity coupons = tile(1);
        ListView list = list(coupons, R.id.lv_endlistview);
        waitRows(list, 2);
        String first = row(list, 0);
        // The first coupon has a relative validity, the second fixed dates and 2 participating
        // devices.
        assertTrue(first, first.contains("会员专享券 ¥10.00") && first.contains("券有效期：用户领取后7天内有效"));
        String second = row(list, 1);
        assertTrue(second, second.contains("券有效期：2025-01-01至2030-12-31") && second.contains("参与设备：共2台"));
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_qrcode).performClick();
        // The QR code opens inside an outmost_container overlay in the activity window; closing it
        // removes that container entirely.
        View qr = waitFor(coupons, R.id.iv_qrcode);
        assertNotNull(((ImageView) qr).getDrawable());
        click(((View) qr.getParent()).findViewById(R.id.tv_close));
        assertEquals(null, coupons.getWindow().getDecorView().findViewById(R.id.outmost_container));
    }

    // ---- rules and refusals ----

    @Test
    public void productSearchWithNoMatchSaysSoAndStockedAisleCannotChangeProduct() {
        Activity info = openAisle(0, 0);
        info.findViewById(R.id.rt_change).performClick();
        // An aisle that still holds stock refuses a product change and shows 请先清空库存.
        assertNotNull(findText(info.getWindow().getDecorView(), "请先清空库存"));

        GoodAisleDrugListActivity.launchForResult(info, 300);
        Activity drugs = next();
        ListView list = list(drugs, R.id.lv_endlistview);
        waitRows(list, 4);
        ((EditText) drugs.findViewById(R.id.module_edit_title)).setText("阿司匹林");
        // A search that matches nothing shows the no-drug text instead of rows.
        await(() -> text(drugs, R.id.textView_nodrug).equals("当前药品库中无此药品"));
    }

    @Test
    public void refusedChangesShowTheServersReason() {
        Activity info = openAisle(0, 0);
        // Freezing the aisle in the store behind the screen makes the server refuse, and its
        // reason appears as the toast.
        aisle(70011).addProperty("statusCode", "03"); // frozen meanwhile on the device
        click(info.findViewById(R.id.rt_freeze));
        clickInDialog(info, "冻结");
        await(() -> "货道已冻结".equals(lastToast()));

        Activity detail = orderDetail("布洛芬", 0);
        // Marking the order refunded in the store makes the refund request fail; the deal screen
        // must stay open.
        order(8001).addProperty("refundsStatusCode", 1); // refunded meanwhile
        click(detail.findViewById(R.id.bt_refund));
        Activity deal = next();
        ((EditText) deal.findViewById(R.id.et_refund_note)).setText("重复退款");
        click(deal.findViewById(R.id.bt_refund_submit));
        await(() -> "该订单不能退款".equals(lastToast()));
        assertFalse(deal.isFinishing());
    }

    // ---- helpers ----

    /** Today's date as the per-day rows show it. */
    private static String today() {
        // SimpleDateFormat uses the default locale and time zone, which is how the per-day rows
        // are formatted.
        return new java.text.SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date());
    }

    private Activity home() {
        final MainActivity main = signIn();
        // Home counts as ready only when the tile grid holds all 4 entries, so tile positions 0 to
        // 3 can be clicked.
        await(() -> ((AdapterView<?>) main.findViewById(R.id.gv_main)).getAdapter().getCount() == 4);
        return main;
    }

    /** Opens the home tab's self-service tile at this position. */
    private Activity tile(int position) {
        clickItem((AdapterView<?>) home().findViewById(R.id.gv_main), position);
        return next();
    }

    private Activity device0Aisles() {
        Activity devices = tile(0);
        ListView list = list(devices, R.id.lv_endlistview);
        waitRows(list, 3);
        clickItem(list, 0);
        Activity cabinet = next();
        ListView floors = list(cabinet, R.id.lv_endlistview);
        // The first device's cabinet shows 8 floor rows before any aisle is opened.
        waitRows(floors, 8);
        return cabinet;
    }

    /** Opens the aisle at this place of the first floor (or the second) of the first device's main cabinet. */
    private Activity openAisle(int floor, int position) {
        Activity cabinet = device0Aisles();
        ListView floors = list(cabinet, R.id.lv_endlistview);
        AdapterView<?> grid = (AdapterView<?>) floors.getAdapter().getView(floor, null, floors).findViewById(R.id.gridview);
        grid.performItemClick(null, position, 0);
        final Activity info = next();
        // The aisle id is 70011 plus the position alone, whatever the floor. It waits for the
        // product name only when that aisle has a product.
        if (server.store().find("syjAisles", "deviceGoodsAisleId", 70011 + position).get("productId").getAsLong() > 0) {
            await(() -> text(info, R.id.tvname).length() > 0);
        }
        return info;
    }

    private Activity orderDetail(String search, int position) {
        Activity orders = tile(3);
        ListView list = list(orders, R.id.lv_endlistview);
        waitRows(list, 10);
        ((EditText) orders.findViewById(R.id.module_edit_title)).setText(search);
        // Waiting until every row contains the search text ensures the filtered result has
        // replaced the first page. The position check ensures the target row exists.
        await(() -> rowCount(list) > position && allRowsShow(list, search)); // the searched list, not the first one
        clickItem(list, position);
        final Activity detail = next();
        await(() -> text(detail, R.id.tv_order_no).length() > 0);
        return detail;
    }

    /** In the drug list started for a result by the aisle screen: searches, picks the first match, returns. */
    private void pickProduct(Activity info, String search) {
        Activity drugs = next();
        ListView list = list(drugs, R.id.lv_endlistview);
        // The drug library lists 4 products, and each search used here matches exactly one.
        waitRows(list, 4);
        ((EditText) drugs.findViewById(R.id.module_edit_title)).setText(search);
        waitRows(list, 1);
        clickItem(list, 0);
        returnResult(info, drugs);
    }

    private void filter(Activity devices, int button, ListView list, int rows) {
        click(devices.findViewById(button));
        waitRows(list, rows);
    }

    /** Hands the result that a finished screen set back to the screen that started it. */
    private static void returnResult(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        // Robolectric does not deliver results on its own. The callee's result code and intent are
        // passed to the caller with receiveResult, and await(() -> true) runs one looper step so
        // the caller handles them.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        await(() -> true);
    }

    private static void clickInDialog(Activity activity, String text) {
        // The app's confirm dialogs live in the activity window under outmost_container rather
        // than as Dialog objects, so buttons are found there by their text.
        View dialog = activity.getWindow().getDecorView().findViewById(R.id.outmost_container);
        View button = findText(dialog, text);
        assertNotNull("no " + text, button);
        click(button);
    }

    private static void confirmPicker() {
        Dialog picker = ShadowDialog.getLatestDialog();
        // Pickers are real Dialogs, so the latest one is taken from ShadowDialog.
        click(findText(picker.getWindow().getDecorView(), "确定"));
    }

    private static View waitFor(final Activity activity, final int id) {
        final View[] found = new View[1];
        // A one-slot array lets the lambda hand back the container it found.
        await(() -> (found[0] = activity.getWindow().getDecorView().findViewById(R.id.outmost_container)) != null);
        return found[0].findViewById(id);
    }

    private static ListView popupList(Activity orders, int index) {
        List<ListView> lists = new ArrayList<>();
        // collect() walks depth first, so indexes follow view order: 0 is the order-state menu and
        // 1 the shipping-state menu.
        collect(orders.findViewById(R.id.dropDownMenu), lists);
        return lists.get(index);
    }

    private static void collect(View view, List<ListView> lists) {
        // A matching ListView is not descended into; only the dropdown's list_view lists are kept.
        if (view instanceof ListView && view.getId() == R.id.list_view) {
            lists.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    /** Waits as {@link #waitUntil} does, letting the screens' delayed work (auto-refresh, animations) run. */
    private static void await(final Condition condition) {
        waitUntil(() -> {
            // Each poll advances the main looper clock by 100 ms, so posted and delayed work such
            // as auto-refresh and animations gets to run before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.holds();
        });
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    private static void waitRows(final AdapterView<?> list, final int rows) {
        await(() -> list.getAdapter() != null && rowCount(list) == rows);
    }

    private static int rowCount(AdapterView<?> list) {
        // ListView counts footer views, such as a load-more row, in its adapter count, so they are
        // subtracted to get the data rows.
        int footers = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
        return list.getAdapter().getCount() - footers;
    }

    private static boolean allRowsShow(AdapterView<?> list, String text) {
        for (int i = 0; i < rowCount(list); i++) {
            if (!row(list, i).contains(text)) {
                return false;
            }
        }
        return true;
    }

    /** The texts a row shows, joined by spaces. */
    private static String row(AdapterView<?> list, int position) {
        StringBuilder out = new StringBuilder();
        // A null convertView makes the adapter build a fresh view, which reflects the adapter's
        // current data.
        texts(list.getAdapter().getView(position, null, list), out);
        return out.toString().trim();
    }

    private static void texts(View view, StringBuilder out) {
        // Views that are not visible, and everything under them, are skipped, so hidden labels
        // never reach the row text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each text gets a leading space, and row() trims the first one away.
            out.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private JsonObject aisle(long id) {
        return server.store().find("syjAisles", "deviceGoodsAisleId", id);
    }

    private JsonObject order(long id) {
        return server.store().find("syjOrders", "orderId", id);
    }

    private String logs() {
        StringBuilder out = new StringBuilder();
        for (JsonObject log : server.store().table("syjOperateLogs")) {
            // Log contents are joined in table order, so the expected string also checks the order
            // of operations.
            out.append(' ').append(log.get("operateContent").getAsString());
        }
        return out.toString().trim();
    }
}
