/*
 * Covers handing an order to a third-party courier from the order screens: the fee quote, topping
 * up the courier account, publishing and what it charges, refusal on a low balance, cancelling
 * with a reason and the refund or penalty, and following the courier on a map. Tests start from
 * openOrders, switch to a status tab that must show four orders, and act on a row found by order
 * number. Outcomes are read from the store through dada, the store's courier account, and courier,
 * the delivery record nested in an order.
 */
package com.fenbetor.egodrug.drugstore.module.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.fenbetor.egodrug.drugstore.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Relies on OrderCase: await runs the main looper in 50 ms steps for up to 15 seconds, and row
 * finds an order by its 订单号： text.
 */
public class CourierTest extends OrderCase {

    /**
     * This is the courier account of store 1001. Tests read its deliverBalance and set it before
     * opening the request screen.
     */
    private JsonObject dada() {
        return server.store().find("deliverAccounts", "drugstoreInfoId", 1001);
    }

    /**
     * From the to-accept tab, 配送 on order E20240007 and then the courier option open the request
     * screen. The fee and the balance arrive after the screen opens, so both must be non-empty
     * before returning.
     */
    private Activity requestDada(OrderActivity orders) {
        tab(orders, R.id.order_toaccept, 4);
        clickIn(row(orders, "E20240007"), "配送");
        click(orders.findViewById(R.id.rl_dd_layout));
        final Activity request = next();
        await(new Condition() {
            public boolean holds() {
                return text(request, R.id.tv_delivery_fee).length() > 0 && text(request, R.id.tv_balance).length() > 0;
            }
        });
        return request;
    }

    @Test
    public void dadaQuoteTopUpAndPublish() {
        final Activity request = requestDada(openOrders());
        assertEquals("订单编号：E20240007", text(request, R.id.tv_order_no));
        assertEquals("¥6.00", text(request, R.id.tv_delivery_fee));
        assertTrue(text(request, R.id.tv_delivery_distance).matches("配送距离：\\d+m"));
        assertEquals("¥30.00", text(request, R.id.tv_balance));

        // A top-up of 20 opens the agreement screen and raises the balance from 30 to 50.
        click(request.findViewById(R.id.rv_recharge));
        ((EditText) alert(request).findViewById(R.id.et_money)).setText("20");
        clickIn(alert(request), "充值");
        assertTrue(started().getComponent().getClassName().endsWith("UserAgreementActivity"));
        assertEquals(50.0, dada().get("deliverBalance").getAsDouble(), 0.001);

        // Publishing closes the screen and creates a delivery record with platform 2 and status 1.
        // It also moves the order to status 6 and charges the 6.00 quote, so 50 - 6 = 44.
        click(request.findViewById(R.id.rv_publish));
        await(new Condition() {
            public boolean holds() {
                return request.isFinishing();
            }
        });
        JsonObject courier = courier(9007);
        assertEquals(2, courier.get("platformCode").getAsInt());
        assertEquals(1, courier.get("statusCode").getAsInt());
        assertEquals(6, order(9007).get("status").getAsInt());
        assertEquals(44.0, dada().get("deliverBalance").getAsDouble(), 0.001);
    }

    @Test
    public void publishingNeedsEnoughDadaBalance() {
        OrderActivity orders = openOrders();
        // A balance of 3 is below the 6.00 quote, so publishing is disabled outright.
        dada().addProperty("deliverBalance", 3);
        Activity request = requestDada(orders);
        assertFalse(request.findViewById(R.id.rv_publish).isEnabled());
        // The screen is closed so the next requestDada opens a fresh one showing the new balance.
        request.finish();

        // more than the customer's delivery fee, less than the courier's: the backend refuses
        dada().addProperty("deliverBalance", 5.5);
        request = requestDada(orders);
        // At 5.5, publishing is allowed but refused with a toast, and no delivery record is
        // created.
        click(request.findViewById(R.id.rv_publish));
        await(new Condition() {
            public boolean holds() {
                return "达达账户余额不足，请先充值".equals(lastToast());
            }
        });
        assertEquals(null, courier(9007));
    }

    @Test
    public void courierIsCancelledWithAReason() {
        final OrderActivity orders = openOrders();
        tab(orders, R.id.order_accepted, 4);
        // The cancel button opens an alert, and 立即取消 then leads to the reason picker.
        clickIn(row(orders, "E20240011"), "取消达达订单");
        clickIn(alert(orders), "立即取消");
        pickFirstReason();
        await(new Condition() {
            public boolean holds() {
                return courier(9011).get("statusCode").getAsInt() == 5;
            }
        });
        // The first reason is saved. Starting from 30, a balance of 36 means the whole fee of 6
        // came back.
        assertEquals("没有配送员接单", courier(9011).get("cancelReason").getAsString());
        assertEquals("fee back", 36.0, dada().get("deliverBalance").getAsDouble(), 0.001);
        await(new Condition() {
            public boolean holds() {
                return text(row(orders, "E20240011"), R.id.order_confirm).equals("重新发布");
            }
        });
    }

    @Test
    public void cancellingSoonAfterTheCourierAcceptedCostsThePenalty() {
        // Acceptance is set five minutes back, in the yyyyMMddHHmmss form, so cancelling now falls
        // under the penalty the alert announces.
        courier(9012).addProperty("acceptTime",
                new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - 5 * 60000)));
        OrderActivity orders = openOrders();
        tab(orders, R.id.order_accepted, 4);
        clickIn(row(orders, "E20240012"), "取消达达订单");
        assertTrue(findText(alert(orders), "骑手已接单，当前取消订单需扣除2元运费作为骑手的违约金，立即取消该订单") != null);
        clickIn(alert(orders), "立即取消");
        pickFirstReason();
        await(new Condition() {
            public boolean holds() {
                return courier(9012).get("statusCode").getAsInt() == 5;
            }
        });
        // 30 plus the fee of 6, less the penalty of 2, gives 34.
        assertEquals("6 less the penalty", 34.0, dada().get("deliverBalance").getAsDouble(), 0.001);
    }

    /**
     * Waits for the picker titled 取消原因 and confirms it without turning, which selects the first
     * reason.
     */
    private static void pickFirstReason() {
        await(new Condition() {
            public boolean holds() {
                Dialog picker = ShadowDialog.getLatestDialog();
                return picker != null && picker.isShowing() && findText(picker.getWindow().getDecorView(), "取消原因") != null;
            }
        });
        clickInDialog("确定");
    }

    /**
     * Opens the order's details, then its third-party delivery row, and returns the tracking
     * screen that opens.
     */
    private Activity follow(OrderActivity orders, String orderNo) {
        OrderDetailActivity detail = openDetail(orders, orderNo);
        click(detail.findViewById(R.id.rl_third_delivery));
        return next();
    }

    @Test
    public void followTheCourierOnTheMap() {
        OrderActivity orders = openOrders();
        OrderDetailActivity detail = openDetail(orders, "E20240011");
        assertEquals("达达配送", text(detail, R.id.tv_deliver_name));
        assertEquals("待接单", text(detail, R.id.tv_third_delivery_status));

        // waiting for a courier: the customer's place, and navigation there
        final Activity waiting = follow(orders, "E20240011");
        // Order E20240011 has no courier yet, so the screen shows the customer's name and address,
        // and a distance in m or 公里.
        await(new Condition() {
            public boolean holds() {
                return text(waiting, R.id.tv_name).equals("陈先生");
            }
        });
        assertEquals("人民路66号", text(waiting, R.id.tv_address));
        assertTrue(text(waiting, R.id.tv_distance).matches("距您\\d+(m|公里)"));
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baidu);
        click(waiting.findViewById(R.id.iv_navigate));
        assertTrue(started().getDataString().startsWith("baidumap://map/direction?destination=latlng:30.2733,120.1532"));

        // on the way: the timeline and the courier's marker
        final Activity onTheWay = follow(orders, "E20240012");
        await(new Condition() {
            public boolean holds() {
                return text(onTheWay, R.id.tv_acceptedtime).length() > 0;
            }
        });
        assertEquals("06-10 10:05", text(onTheWay, R.id.tv_acceptedtime));
        MapView map = (MapView) onTheWay.findViewById(R.id.map);
        // The courier's coordinates are projected to screen pixels and tapped 10 pixels higher;
        // the map then shows the courier's state and distance.
        Point p = map.getMap().getProjection().toScreenLocation(new LatLng(30.2752, 120.1563));
        tap(map, p.x, p.y - 10);
        assertTrue(findText(map, "取货中 431m") != null);

        // cancelled: the fees
        final Activity cancelled = follow(orders, "E20240013");
        await(new Condition() {
            public boolean holds() {
                return text(cancelled, R.id.tv_status).length() > 0;
            }
        });
        // For a cancelled delivery the fee line shows the arithmetic: 8 less the penalty of 2
        // leaves 6 refunded.
        assertEquals("配送员取消：车辆故障", text(cancelled, R.id.tv_status));
        assertEquals("配送费¥8，已扣除¥2违约金，退回运费¥6", text(cancelled, R.id.tv_fee_descript));
    }

    /**
     * Sends a down and an up at the same point 50 ms apart with no move in between, so the gesture
     * counts as a tap, not a drag.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
