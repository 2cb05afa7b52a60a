package com.fenbetor.egodrug.drugstore.module.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.event.EventMessage;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** A shop drug made from a scanned code, with photos (AddScanActivity, started by its own launch()). */
public class AddScanTest extends CatalogueCase {

    private final ArrayList<String> changes = new ArrayList<String>();

    @Subscribe
    public void onEvent(EventMessage event) {
        changes.add(event.getEventType());
    }

    private Activity openAddScan(String code) {
        ShopDrugListActivity list = openShopDrugs();
        AddScanActivity.launch(list, code, new ArrayList<String>(Arrays.asList("处方药", "OTC")));
        return next();
    }

    @Test
    public void createADrugFromAScannedCode() throws Exception {
        phonePhotos(1);
        EventBus.getDefault().register(this);
        Activity add = openAddScan("6901234567939");
        waitFor(() -> "板蓝根颗粒".equals(text(add, R.id.editText1)));
        assertEquals("12.00", text(add, R.id.editText2));
        ((Spinner) add.findViewById(R.id.spinner1)).setSelection(1);
        type(add, R.id.extText3, "清热解毒，凉血利咽");
        pickPhotos(add, (AdapterView<?>) add.findViewById(R.id.gridView1), 1);
        click(add.findViewById(R.id.btn_finish));
        waitForToast("上传成功");
        waitForFinish(add);
        JsonObject made = shopDrug(5);
        assertEquals("板蓝根颗粒", made.get("medicineName").getAsString());
        assertEquals(12.0, made.get("price").getAsDouble(), 0.001);
        assertEquals("OTC", made.get("medicineTypeName").getAsString());
        assertEquals(1, made.get("isAdded").getAsInt());
        assertEquals("[MEDICINE_CHANGE]", changes.toString());
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void inputRulesBeforeSending() {
        Activity add = openAddScan("6909999999999");
        waitForToast("未找到该条码的药品，请填写药品信息");
        click(add.findViewById(R.id.btn_finish));
        waitForToast("请填写药品名称");
        type(add, R.id.editText1, "一个名字超过十五个字的很长很长的药品");
        click(add.findViewById(R.id.btn_finish));
        waitForToast("药品名称在15个字符之内");
        type(add, R.id.editText1, "自制药品");
        click(add.findViewById(R.id.btn_finish));
        waitForToast("请填写药品价格");
        assertEquals(4, shopDrugs(false).size());

        type(add, R.id.editText2, "9.90");
        type(add, R.id.extText3, "自制");
        server.route("/shop/auth/medicine/save", call -> {
            throw new IllegalStateException("down");
        });
        click(add.findViewById(R.id.btn_finish));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // a failed upload closes its progress
        assertFalse(add.isFinishing());
    }
}
