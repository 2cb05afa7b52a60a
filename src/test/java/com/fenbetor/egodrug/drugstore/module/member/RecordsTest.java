package com.fenbetor.egodrug.drugstore.module.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.clj.fastble.BleManager;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.egodrug.drugstore.R;
import com.google.gson.JsonObject;

import backend.Store;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

public class RecordsTest extends MemberCase {

    private static final String GLUCOSE = "00001808-0000-1000-8000-00805f9b34fb";
    private static final String GLUCOSE_MEASUREMENT = "00002a18-0000-1000-8000-00805f9b34fb";
    private static final String PRESSURE = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String PRESSURE_NOTIFY = "0000fff4-0000-1000-8000-00805f9b34fb";

    @After
    public void forgetMeters() {
        BleManager.clearSimulatedDevices();
        BleManager.getInstance().destroy(); // the meter screens are left open at the end of a test
    }

    private static void awaitText(final Activity screen, final String text) {
        try {
            waitUntil(new Condition() {
                public boolean holds() {
                    return findText(screen.getWindow().getDecorView(), text) != null;
                }
            });
        } catch (AssertionError e) {
            StringBuilder shown = new StringBuilder();
            texts(screen.getWindow().getDecorView(), shown);
            throw new AssertionError("no " + text + " in" + shown);
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof android.widget.TextView && view.isShown()) {
            out.append(" |").append(((android.widget.TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A record history screen's list rows (one record each), once it shows n of them. */
    private static List<View> rows(final Activity screen, final int n) {
        final ListView list = (ListView) screen.findViewById(R.id.lv_data);
        waitUntil(new Condition() {
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getCount() - 1 == n; // and the footer
            }
        });
        View[] rows = new View[n];
        for (int i = 0; i < n; i++) {
            rows[i] = list.getAdapter().getView(i, null, list);
        }
        return Arrays.asList(rows);
    }

    private static List<String> column(List<View> rows, int id) {
        String[] texts = new String[rows.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = text(rows.get(i), id);
        }
        return Arrays.asList(texts);
    }

    /** Taps the record line inside a history row (the line, not the day header). */
    private static void tapRecord(View row, int containerId) {
        click(((ViewGroup) row.findViewById(containerId)).getChildAt(0));
    }

    private List<JsonObject> records(String table) {
        return server.store().where(table, "shopMemberId", 3001);
    }

    @Test
    public void glucometerReadingIsGradedAndSaved() {
        MemberInfoSimpleActivity profile = openLi();
        BleManager.addSimulatedDevice("BGM", "C0:00:00:00:00:01", GLUCOSE);
        BleManager.addSimulatedFrame("C0:00:00:00:00:01", GLUCOSE_MEASUREMENT, new byte[]{0x02, 0x00, (byte) 0xc4, 0x00, 0x00});
        click(profile.findViewById(R.id.lay_sugar));
        Activity meter = next();
        awaitText(meter, "请插入试纸");
        // strip in, blood dropped: measuring; then the result, 6.5 mmol/L (mantissa 65, exponent -1) fasting
        BleManager.addSimulatedFrame("C0:00:00:00:00:01", GLUCOSE_MEASUREMENT, new byte[]{0x02, 0x00, (byte) 0xc6, 0x00, 0x00});
        BleManager.addSimulatedFrame("C0:00:00:00:00:01", GLUCOSE_MEASUREMENT, new byte[]{0x01, 0x02}); // no result: ignored
        byte[] result = new byte[15];
        result[0] = 0x01;
        result[12] = (byte) 0xf0;
        result[13] = 65;
        BleManager.addSimulatedFrame("C0:00:00:00:00:01", GLUCOSE_MEASUREMENT, result);
        awaitText(meter, "血糖偏高");
        assertEquals("6.5", text(meter, R.id.tv_value));
        assertEquals("空腹血糖", text(meter, R.id.bt_type));
        click(meter.findViewById(R.id.bt_save));
        awaitToast("保存成功");
        JsonObject saved = records("memberSugars").get(3);
        assertEquals(6.5, Store.money(saved, "measureValue"), 0.001);
        assertEquals(2, Store.num(saved, "measureTimeCode"));
        assertTrue(meter.isFinishing());
    }

    @Test
    public void bloodSugarByHandNeedsAPeriodAndAValue() throws Exception {
        MemberInfoSimpleActivity profile = openLi();
        click(profile.findViewById(R.id.lay_sugar));
        Activity meter = next();
        click(meter.findViewById(R.id.ll_add_record));
        MemberAddBloodSugarActivity add = (MemberAddBloodSugarActivity) next();
        click(add.findViewById(R.id.lay_value));
        assertEquals("请先选择测量时段", lastToast());
        click(add.findViewById(R.id.lay_measure_type));
        turnWheel(0, 1);
        clickInDialog("确定");
        assertEquals("空腹血糖", text(add, R.id.tv_measure_type));
        click(add.findViewById(R.id.lay_value));
        turnWheel(0, 0);
        clickInDialog("确定");
        click(add.findViewById(R.id.tv_save));
        assertEquals("请填写血糖值", lastToast());
        click(add.findViewById(R.id.lay_value));
        turnWheel(0, 7);
        turnWheel(1, 2);
        clickInDialog("确定");
        assertEquals("7.2mmol/L", text(add, R.id.tv_blood_sugar));
        click(add.findViewById(R.id.tv_save));
        awaitToast("保存成功");
        JsonObject saved = records("memberSugars").get(3);
        assertEquals(7.2, Store.money(saved, "measureValue"), 0.001);
        assertEquals(2, Store.num(saved, "measureTimeCode"));
    }

    @Test
    public void sugarHistoryIsGradedByPeriodAndEditedOrDeleted() throws Exception {
        MemberInfoSimpleActivity profile = openLi();
        click(profile.findViewById(R.id.tv_sugar_more));
        Activity history = next();
        List<View> rows = rows(history, 3);
        assertEquals(Arrays.asList("8.2mmol/L", "6.5mmol/L", "5.6mmol/L"), column(rows, R.id.tv_value));
        assertEquals(Arrays.asList("餐后血糖", "空腹血糖", "空腹血糖"), column(rows, R.id.tv_measure_type));
        assertEquals(Arrays.asList("偏高", "偏高", "正常"), column(rows, R.id.tv_result)); // fasting above 6.1 is high

        tapRecord(rows.get(2), R.id.lay_blood_sugar);
        MemberAddBloodSugarActivity edit = (MemberAddBloodSugarActivity) next();
        assertEquals("空腹血糖", text(edit, R.id.tv_measure_type));
        click(edit.findViewById(R.id.lay_value));
        turnWheel(0, 4);
        clickInDialog("确定");
        click(edit.findViewById(R.id.tv_save));
        awaitToast("保存成功");
        JsonObject edited = server.store().find("memberSugars", "shopMemberBloodSugarId", 5003);
        assertEquals(4.6, Store.money(edited, "measureValue"), 0.001);
        assertEquals(2, Store.num(edited, "measureTimeCode"));

        click(rows(history, 3).get(0).findViewById(R.id.tv_delete));
        rows(history, 2);
        assertNull(server.store().find("memberSugars", "shopMemberBloodSugarId", 5002));
    }

    @Test
    public void aLongSugarHistoryLoadsItsNextPageAtTheEnd() {
        for (int i = 0; i < 20; i++) {
            JsonObject old = server.store().find("memberSugars", "shopMemberBloodSugarId", 5003).deepCopy();
            old.addProperty("shopMemberBloodSugarId", 5100 + i);
            old.addProperty("measureDate", "2020-01-01 07:00:00");
            server.store().table("memberSugars").add(old);
        }
        MemberInfoSimpleActivity profile = openLi();
        click(profile.findViewById(R.id.tv_sugar_more));
        Activity history = next();
        rows(history, 20);
        final ListView list = (ListView) history.findViewById(R.id.lv_data);
        waitUntil(() -> {
            list.scrollListBy(list.getHeight() / 2); // the user scrolls on to the end
            return list.getAdapter().getCount() - 1 == 23;
        });
    }

    @Test
    public void changingOnlyTheMeasuringPeriodOfASugarRecordSavesIt() throws Exception {
        MemberInfoSimpleActivity profile = openLi();
        click(profile.findViewById(R.id.tv_sugar_more));
        tapRecord(rows(next(), 3).get(2), R.id.lay_blood_sugar);
        MemberAddBloodSugarActivity edit = (MemberAddBloodSugarActivity) next();
        click(edit.findViewById(R.id.lay_measure_type));
        turnWheel(0, 2);
        clickInDialog("确定");
        assertEquals("餐前血糖", text(edit, R.id.tv_measure_type));
        click(edit.findViewById(R.id.tv_save));
        awaitToast("保存成功");
        assertEquals(3, Store.num(server.store().find("memberSugars", "shopMemberBloodSugarId", 5003), "measureTimeCode"));
    }

    @Test
    public void bloodPressureMeterReadingIsGradedAndSaved() {
        MemberInfoSimpleActivity profile = openLi();
        BleManager.addSimulatedDevice("BPM", "C0:00:00:00:00:02", PRESSURE);
        BleManager.addSimulatedFrame("C0:00:00:00:00:02", PRESSURE_NOTIFY, new byte[]{0x00, 0x00, 0x04, 0x00, 0x00, 0x01});
        click(profile.findViewById(R.id.lay_bp));
        Activity meter = next();
        awaitText(meter, "7S内打气不上30mmHg(气袋没绑好)");
        // cuff pressure while pumping, then the result: 145/92 mmHg, 78 bpm
        BleManager.addSimulatedFrame("C0:00:00:00:00:02", PRESSURE_NOTIFY, new byte[]{0x00, 0x00, 0x05, 0x00, 0x00, 0x00, 0x50});
        BleManager.addSimulatedFrame("C0:00:00:00:00:02", PRESSURE_NOTIFY,
                new byte[]{0x00, 0x00, 0x08, 0x00, 0x00, 0x00, (byte) 145, 0x00, 92, 78});
        awaitText(meter, "高血压");
        assertEquals("145", text(meter, R.id.tv_high_value));
        assertEquals("92", text(meter, R.id.tv_low_value));
        click(meter.findViewById(R.id.bt_save));
        awaitToast("保存成功");
        JsonObject saved = records("memberPressures").get(2);
        assertEquals(145, Store.num(saved, "sbp"));
        assertEquals(92, Store.num(saved, "dbp"));
        assertEquals(78, Store.num(saved, "heartRate"));
    }

    @Test
    public void bloodPressureByHandIsAddedEditedAndDeleted() throws Exception {
        MemberInfoSimpleActivity profile = openLi();
        click(profile.findViewById(R.id.lay_bp));
        Activity meter = next();
        click(meter.findViewById(R.id.ll_add_record));
        MemberAddBloodPressureActivity add = (MemberAddBloodPressureActivity) next();
        assertTrue(!add.findViewById(R.id.tv_save).isEnabled());
        for (int id : new int[]{R.id.lay_high_pressure, R.id.lay_low_pressure, R.id.lay_heart_rate}) {
            click(add.findViewById(id));
            clickInDialog("确定");
        }
        click(add.findViewById(R.id.tv_save));
        awaitToast("保存成功");
        JsonObject added = records("memberPressures").get(2);
        assertEquals(Arrays.asList(110L, 80L, 80L),
                Arrays.asList(Store.num(added, "sbp"), Store.num(added, "dbp"), Store.num(added, "heartRate")));

        click(profile.findViewById(R.id.tv_bp_more));
        Activity history = next();
        List<View> rows = rows(history, 3);
        assertEquals(Arrays.asList("110/80mmHg", "135/88mmHg", "118/76mmHg"), column(rows, R.id.tv_value));
        assertEquals(Arrays.asList("正常", "偏高", "正常"), column(rows, R.id.tv_result));
        tapRecord(rows.get(1), R.id.lay_blood_pressure);
        MemberAddBloodPressureActivity edit = (MemberAddBloodPressureActivity) next();
        click(edit.findViewById(R.id.lay_heart_rate));
        turnWheel(0, 70);
        clickInDialog("确定");
        click(edit.findViewById(R.id.tv_save));
        awaitEquals(90L, new Value() {
            public Object get() {
                return Store.num(server.store().find("memberPressures", "shopMemberBloodPressureId", 6001), "heartRate");
            }
        });
        click(edit.findViewById(R.id.tv_delete));
        awaitToast("删除成功");
        assertNull(server.store().find("memberPressures", "shopMemberBloodPressureId", 6001));
    }

    @Test
    public void medicinePurchaseFromAScanIsAddedEditedAndDeleted() {
        MemberInfoSimpleActivity profile = openLi();
        click(profile.findViewById(R.id.iv_member_record));
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lay_medicine_purchase));
        MemberAddMedicinePurchaseActivity add = (MemberAddMedicinePurchaseActivity) next();
        click(add.findViewById(R.id.iv_scan));
        Activity scanner = next();
        QRCodeView.scan("6901234567915");
        waitUntil(new Condition() {
            public boolean holds() {
                return scanner.isFinishing();
            }
        });
        assertEquals("二甲双胍片", text(add, R.id.et_medicine));
        ((EditText) add.findViewById(R.id.et_num)).setText("3");
        ((EditText) add.findViewById(R.id.et_price)).setText("41.5");
        ((EditText) add.findViewById(R.id.et_usage)).setText("每日两次");
        click(add.findViewById(R.id.tv_save));
        awaitToast("保存成功");
        JsonObject added = records("memberPurchases").get(2);
        assertEquals("3", Store.text(added, "number"));
        assertEquals(41.5, Store.money(added, "totalFee"), 0.001);

        click(profile.findViewById(R.id.lay_useddrug_record));
        Activity history = next();
        List<View> rows = rows(history, 3);
        assertEquals(Arrays.asList("二甲双胍片", "二甲双胍片", "阿司匹林肠溶片"), column(rows, R.id.tv_medicine_name));
        assertEquals(Arrays.asList("x3", "x2", "x1"), column(rows, R.id.tv_medicine_num));
        tapRecord(rows.get(2), R.id.lay_medicine_purchase);
        MemberAddMedicinePurchaseActivity edit = (MemberAddMedicinePurchaseActivity) next();
        ((EditText) edit.findViewById(R.id.et_num)).setText("2");
        click(edit.findViewById(R.id.tv_save));
        awaitEquals("2", new Value() {
            public Object get() {
                return Store.text(server.store().find("memberPurchases", "shopMemberPurchaseRecordId", 7002), "number");
            }
        });
        click(edit.findViewById(R.id.tv_delete));
        awaitToast("删除成功");
        assertNull(server.store().find("memberPurchases", "shopMemberPurchaseRecordId", 7002));
    }

    @Test
    public void dayRecordScreenShowsEveryKindByDayAndDeletesADay() {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberDayRecordActivity.class)
                .putExtra("shopMemberId", 3001L).putExtra("drugstoreInfoId", 1001L);
        MemberDayRecordActivity days = Robolectric.buildActivity(MemberDayRecordActivity.class, intent).setup().get();
        List<View> rows = rows(days, 4);
        View yesterday = rows.get(0);
        assertEquals(2, ((ViewGroup) yesterday.findViewById(R.id.lay_blood_sugar)).getChildCount());
        assertEquals(1, ((ViewGroup) yesterday.findViewById(R.id.lay_blood_pressure)).getChildCount());
        assertEquals(1, ((ViewGroup) yesterday.findViewById(R.id.lay_medicine_purchase)).getChildCount());
        click(yesterday.findViewById(R.id.tv_delete));
        rows(days, 3);
        assertEquals(1, records("memberSugars").size());
        assertEquals(1, records("memberPressures").size());
        assertEquals(1, records("memberPurchases").size());
    }

    @Test
    public void prescriptionsAndVendingPurchasesOfAMember() {
        MemberListSortActivity list = openMembers();
        MemberInfoSimpleActivity chen = openProfile(list, "陈伟");
        click(chen.findViewById(R.id.lay_rx_record));
        final Activity rx = next();
        awaitEquals(2, new Value() {
            public Object get() {
                return column(rx, R.id.lv_endlistview, R.id.tv_title).size();
            }
        });
        assertTrue(column(rx, R.id.lv_endlistview, R.id.tv_detail).get(0).contains("杭州市第一人民医院"));

        MemberInfoSimpleActivity li = openProfile(list, "李建国");
        click(li.findViewById(R.id.lay_selfservice_record));
        final Activity vending = next();
        awaitEquals(2, new Value() {
            public Object get() {
                return ((ListView) vending.findViewById(R.id.lv_endlistview)).getAdapter().getCount() - 1;
            }
        });

        server.route("/sm/shop/member/prescription/list", call -> {
            throw new IllegalStateException("down");
        });
        PtrFrame refresh = (PtrFrame) rx.findViewById(R.id.main_pull_refresh_view);
        refresh.autoRefresh();
        assertTrue(refresh.isRefreshing());
        waitUntil(() -> !refresh.isRefreshing()); // a failed refresh ends
    }

    /** How many of 李建国's online orders are in this status. */
    private int ordersIn(long status) {
        int n = 0;
        for (JsonObject order : server.store().where("orders", "userid", 20001)) {
            n += Store.num(order, "status") == status ? 1 : 0;
        }
        return n;
    }

    /** Presses a button of the first order row that shows it, then 确定 in the alert it opens. */
    private static void pressOnFirstRow(final Activity orders, int buttonId) {
        ListView list = (ListView) orders.findViewById(R.id.lv_endlistview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View button = list.getAdapter().getView(i, null, list).findViewById(buttonId);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                click(button);
                click(findText(orders.findViewById(R.id.outmost_container), "确定"));
                return;
            }
        }
        throw new AssertionError("no row shows the button");
    }

    @Test
    public void onlineOrdersAreSummedAndConfirmed() {
        MemberInfoSimpleActivity profile = openLi();
        final int count = server.store().where("orders", "userid", 20001).size();
        assertEquals(count + "条", text(profile, R.id.tv_online_num));
        click(profile.findViewById(R.id.lay_online_record));
        final Activity orders = next();
        awaitEquals(count, new Value() {
            public Object get() {
                return ((ListView) orders.findViewById(R.id.lv_endlistview)).getAdapter().getCount() - 1;
            }
        });
        assertEquals(String.valueOf(count), text(orders, R.id.tv_totalNumber));
        final int waiting = ordersIn(1);
        pressOnFirstRow(orders, R.id.order_confirm);
        awaitEquals(waiting - 1, new Value() {
            public Object get() {
                return ordersIn(1);
            }
        });
        assertEquals("配送中", Store.text(server.store().find("orders", "orderId", 9007), "statusName"));
    }
}
