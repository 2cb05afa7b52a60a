/*
 * Feeds codes to the scan screen through QRCodeView.scan and checks where the results land. The
 * shop drug list, or the add-drug page, narrows to the found drug and shows its name in the search
 * field. Each test opens the shop drug list with openShopDrugs and starts the scan screen from a
 * page's QR icon. It then waits for that screen to finish and for the page's rows to settle.
 */
package com.fenbetor.egodrug.drugstore.module.barCode;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.module.manager.CatalogueCase;
import com.fenbetor.egodrug.drugstore.module.manager.ShopDrugListActivity;

import org.junit.Test;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/** Scanning a drug's code: a 69 barcode is looked up by the shop's server, a 20-digit 8 code on the barcode page. */
public class ScanTest extends CatalogueCase {

    @Test
    public void barcodeFindsTheShopDrug() {
        ShopDrugListActivity list = openShopDrugs();
        ListView rows = (ListView) list.findViewById(R.id.lv_endlistview);
        click(list.findViewById(R.id.imageView_qr));
        Activity scan = next();
        QRCodeView.scan("6901234567908");
        waitForFinish(scan);
        // The list narrows to the single drug that the barcode matched.
        waitForRows(rows, 1);
        assertEquals("布洛芬缓释胶囊", text(list, R.id.module_edit_title));
        assertEquals("布洛芬缓释胶囊", rowText(rows, 0, R.id.tv_drug_name));
    }

    @Test
    public void supervisionCodeIsReadFromTheBarcodePage() {
        ShopDrugListActivity list = openShopDrugs();
        click(list.findViewById(R.id.linearLayout_menu_adddrug));
        Activity add = next();
        ListView rows = (ListView) add.findViewById(R.id.lv_endlistview);
        // The add-drug page first loads ten rows, and the scan then narrows them to one.
        waitForRows(rows, 10);
        click(add.findViewById(R.id.imageView_qr));
        Activity scan = next();
        QRCodeView.scan("81005050000012345678");
        waitForFinish(scan);
        waitForRows(rows, 1);
        assertEquals("板蓝根颗粒", ((EditText) add.findViewById(R.id.module_edit_title)).getText().toString());
        assertEquals("10g*20袋", rowText(rows, 0, R.id.textView_spec));
    }

    @Test
    public void unknownCodesFindNoDrug() {
        ShopDrugListActivity list = openShopDrugs();
        click(list.findViewById(R.id.imageView_qr));
        // The scan screen is not kept; both codes below are fed to it in turn, and neither is
        // found.
        next();
        QRCodeView.scan("6909999999999");
        waitForToast("未扫描到药品信息");

        QRCodeView.scan("89999990000012345678");
        waitForToast("未扫描到药品信息");
        // Failed scans leave the shop drug list at its four rows.
        assertEquals(4, rows((ListView) list.findViewById(R.id.lv_endlistview)));
    }
}
