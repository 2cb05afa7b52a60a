/*
 * Drives the batch edit screen, the screen for adding platform drugs and its quick on-shelf
 * screen, each reached from the shop's drug list. It checks both the rows shown and the drugstore
 * 1001 drug rows in the server store. Each test starts with four shop drugs on the shelf,
 * shopMedicineId 1 to 4, and a platform list of ten drugs.
 */
package com.fenbetor.egodrug.drugstore.module.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.fenbetor.egodrug.drugstore.R;

import org.junit.Test;

/** Batch edits of the shop's drugs, adding the platform's drugs, quick on-shelf of a recommended group. */
public class AddDrugsTest extends CatalogueCase {

    @Test
    public void batchTakeOffShelfThenDeleteAll() {
        ShopDrugListActivity list = openShopDrugs();
        click(list.findViewById(R.id.linearLayout_menu_edit));
        Activity batch = next();
        ListView rows = (ListView) batch.findViewById(R.id.lv_endlistview);
        waitForRows(rows, 4);
        click(batch.findViewById(R.id.relativeLayout_onoff)); // nothing ticked: nothing happens
        assertEquals(4, shopDrugs(true).size());

        // Rows 0 and 1 are drugs 1 and 2. After they are taken off the shelf they leave the batch
        // list, so it lists only on-shelf drugs.
        tapRow(rows, 0);
        tapRow(rows, 1);
        click(batch.findViewById(R.id.relativeLayout_onoff));
        waitForRows(rows, 2);
        assertEquals(0, shopDrug(1).get("isAdded").getAsInt());
        assertEquals(0, shopDrug(2).get("isAdded").getAsInt());

        // Select all then delete removes drugs 3 and 4. Only the two off-shelf drugs stay in the
        // store.
        click(batch.findViewById(R.id.foot_view)); // select all
        click(batch.findViewById(R.id.relativeLayout_delete));
        waitFor(() -> batch.findViewById(R.id.relativeLayout_empty).getVisibility() == View.VISIBLE);
        assertNull(shopDrug(3));
        assertNull(shopDrug(4));
        assertEquals(2, shopDrugs(false).size());

        // Pausing and resuming the shop list makes it reload. With no drug left on the shelf, it
        // shows its empty layout.
        backToShopDrugs();
        waitFor(() -> list.emptyLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void addPlatformDrugsToTheShelf() {
        ShopDrugListActivity list = openShopDrugs();
        click(list.findViewById(R.id.linearLayout_menu_adddrug));
        Activity add = next();
        ListView rows = (ListView) add.findViewById(R.id.lv_endlistview);
        waitForRows(rows, 10);
        waitFor(() -> "10种".equals(text(add, R.id.tv_allcount)));
        // Row 0 is already on the shop's shelf; row 4 is not.
        assertEquals("已上架", rowText(rows, 0, R.id.update_status));
        assertEquals("未上架", rowText(rows, 4, R.id.update_status));

        click(add.findViewById(R.id.relativeLayout_add));
        // Adding with nothing ticked only shows a toast.
        waitForToast("请选择药品");

        search((android.widget.EditText) add.findViewById(R.id.module_edit_title), "感冒");
        waitForRows(rows, 1);
        assertEquals("感冒灵颗粒", rowText(rows, 0, R.id.tv_drug_name));
        click(row(rows, 0).findViewById(R.id.iv_isEditing));
        // Ticks made in the filtered list are kept when the whole list comes back, so the count
        // reaches 2.
        click(add.findViewById(R.id.btn_search)); // back to the whole list
        waitForRows(rows, 10);
        click(row(rows, 4).findViewById(R.id.iv_isEditing)); // 板蓝根颗粒
        assertEquals("共2件药品", text(add, R.id.textView_quote_count));

        click(add.findViewById(R.id.relativeLayout_add));
        assertEquals("添加2件商品到本店药品库中", text(dialogOnTop(), R.id.textView_addtitle));
        // This dialog button adds the drugs and puts them on the shelf, taking the on-shelf count
        // from 4 to 6.
        clickInDialog(R.id.button_addandon);
        waitForToast("成功添加2件药品");
        assertEquals(6, shopDrugs(true).size());
        waitFor(() -> rows(rows) == 10 && "已上架".equals(rowText(rows, 4, R.id.update_status)));

        backToShopDrugs();
        // Back on the shop list, the six on-shelf drugs show.
        waitForRows(list.listView, 6);
    }

    @Test
    public void quickOnShelfOfARecommendedGroup() {
        ShopDrugListActivity list = openShopDrugs();
        click(list.findViewById(R.id.linearLayout_menu_adddrug));
        Activity add = next();
        click(add.findViewById(R.id.relativeLayout_quickonline));
        Activity quick = next();
        ListView groups = (ListView) quick.findViewById(R.id.lv_endlistview);
        waitForRows(groups, 2);
        assertEquals("感冒发热常备", rowText(groups, 0, R.id.typename));
        // Putting the first group on the shelf adds only the drugs the shop lacks.
        click(row(groups, 0).findViewById(R.id.online));
        waitForToast("上架成功");
        assertEquals(7, shopDrugs(true).size()); // 布洛芬 was there; 板蓝根, 感冒灵, 对乙酰氨基酚 came
    }
}
