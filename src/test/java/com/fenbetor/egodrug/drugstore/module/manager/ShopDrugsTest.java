/*
 * Exercises the shop's drug catalogue screens against the fake server's store: the paged shop list
 * with its search, the on-shelf list with its count and details, the class tree, and the detail
 * screen that edits a price or takes a drug off the shelf. Most tests start from openShopDrugs and
 * take each newly started screen with next(). Changes made on the detail screen are checked twice:
 * in the store through shopDrug, and on the list once returnResult and backToShopDrugs hand the
 * detail screen's result back to it.
 */
package com.fenbetor.egodrug.drugstore.module.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fenbetor.egodrug.drugstore.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The shop's drugs: the lists, the class tree, a drug's details, price and shelf. */
public class ShopDrugsTest extends CatalogueCase {

    @Test
    public void shopListPagesAndSearches() {
        // Eighteen extra on-shelf drugs of store 1001 join the four seeded ones, which needs more
        // than one page. The first load shows 20 rows, and scrolling to the end loads the other 2,
        // giving 22.
        for (int i = 1; i <= 18; i++) {
            JsonObject drug = new JsonObject();
            drug.addProperty("drugstoreInfoId", 1001);
            drug.addProperty("medicineName", "维生素E软胶囊" + i);
            drug.addProperty("price", 20);
            drug.addProperty("isAdded", 1);
            server.store().insert("drugs", "shopMedicineId", drug);
        }
        // Signing in and building the activity only after the inserts makes its first load include
        // them.
        signIn();
        final ShopDrugListActivity list = Robolectric.buildActivity(ShopDrugListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopDrugListActivity.class)).setup().get();
        waitForRows(list.listView, 20);
        scrollToEnd(list.listView);
        waitForRows(list.listView, 22);

        search(list.searchEdit, "布洛芬");
        waitForRows(list.listView, 1);
        assertEquals("布洛芬缓释胶囊", rowText(list.listView, 0, R.id.tv_drug_name));
        // Prices show a yuan sign and two decimals, so 23.8 appears as ¥23.80.
        assertEquals("¥23.80", rowText(list.listView, 0, R.id.tv_drug_price));

        search(list.searchEdit, "青霉素");
        // A search with no match shows the empty layout instead of rows, and its text quotes the
        // search term.
        waitFor(new Condition() {
            public boolean holds() {
                return list.emptyLayout.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("对不起，暂无\"青霉素\"相关的药品", text(list, R.id.textView_nodrug));
    }

    @Test
    public void onShelfListCountsAndOpensDetails() {
        signIn();
        ShopOnLineListActivity list = Robolectric.buildActivity(ShopOnLineListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopOnLineListActivity.class)).setup().get();
        waitForRows(list.listView, 4);
        // The header counts the drugs on the shelf, so four rows give 4种.
        waitFor(() -> "4种".equals(text(list, R.id.tv_shop_drug_count)));
        tapRow(list.listView, 3);
        Activity details = next();
        waitFor(() -> "维生素C片".equals(text(details, R.id.tv_goodsname)));
        assertEquals("维生素类", text(details, R.id.tv_goodtype));
        assertEquals("国药准字H21021883", text(details, R.id.tv_approval));
    }

    @Test
    public void classTreeHidesEmptyClassesAndListsAClass() {
        ShopDrugListActivity list = openShopDrugs();
        click(list.findViewById(R.id.linearLayout_menu_drugtype));
        Activity tree = next();
        ListView left = (ListView) tree.findViewById(R.id.listview_left);
        final ListView right = (ListView) tree.findViewById(R.id.listview_right);
        // The left list holds the top classes. The right list shows only those subclasses of the
        // selected class that have drugs on the shelf, each with its count in brackets.
        waitForRows(left, 3);
        waitForRows(right, 3); // 西药: 抗感染药, 解热镇痛药, 降糖药 with drugs on the shelf
        assertEquals("解热镇痛药(1)", rowText(right, 1, R.id.tv_drugtyle_parent_name));
        // Each right row carries a grid of its own subclasses: 解热镇痛药 has one and 抗感染药 has none.
        assertEquals(1, ((GridView) row(right, 1).findViewById(R.id.subtype_gridview)).getAdapter().getCount());
        assertEquals(0, ((GridView) row(right, 0).findViewById(R.id.subtype_gridview)).getAdapter().getCount());

        tapRow(left, 1); // 中成药: nothing of it on the shelf
        assertEquals(0, rows(right));
        // When no class is left to show, the right list is empty and the no-class layout becomes
        // visible.
        assertEquals(View.VISIBLE, tree.findViewById(R.id.rt_no_drug_type).getVisibility());

        tapRow(left, 0);
        // Tapping the header of a class row, not its grid, opens the filtered list for that class.
        click(row(right, 1).findViewById(R.id.relativeLayout_drugtype_parent));
        FilterDrugListActivity drugs = (FilterDrugListActivity) next();
        waitForRows(drugs.listView, 1);
        assertEquals("布洛芬缓释胶囊", rowText(drugs.listView, 0, R.id.tv_drug_name));
    }

    @Test
    public void editPriceThenTakeOffShelf() {
        ShopDrugListActivity list = openShopDrugs();
        tapRow(list.listView, 0);
        Activity details = next();
        waitFor(() -> "阿莫西林胶囊".equals(text(details, R.id.tv_goodsname)));
        assertEquals("15.80", text(details, R.id.ed_drugprice));
        // The input is clipped to two decimals as it is typed, so 12.345 becomes 12.34, and that
        // is the value saved.
        type(details, R.id.ed_drugprice, "12.345");
        assertEquals("12.34", text(details, R.id.ed_drugprice));
        click(details.findViewById(R.id.rl_edit_save));
        waitForFinish(details);
        assertEquals(12.34, shopDrug(1).get("price").getAsDouble(), 0.001);
        // The list shows the new price only after the detail screen's result is handed back to it.
        returnResult(list, details);
        backToShopDrugs();
        waitFor(() -> "¥12.34".equals(rowText(list.listView, 0, R.id.tv_drug_price)));

        tapRow(list.listView, 0);
        Activity again = next();
        waitFor(() -> "12.34".equals(text(again, R.id.ed_drugprice)));
        // Taking the drug off the shelf sets isAdded to 0 but keeps its stored price, and the list
        // drops from four rows to three.
        click(again.findViewById(R.id.rl_edit_delete));
        waitForFinish(again);
        assertEquals(0, shopDrug(1).get("isAdded").getAsInt());
        assertEquals(12.34, shopDrug(1).get("price").getAsDouble(), 0.001);
        returnResult(list, again);
        backToShopDrugs();
        waitForRows(list.listView, 3);
    }

    @Test
    public void priceAboveTheLimitIsRefused() {
        ShopDrugListActivity list = openShopDrugs();
        tapRow(list.listView, 1);
        Activity details = next();
        waitFor(() -> "23.80".equals(text(details, R.id.ed_drugprice)));
        // 100000 has six integer digits, one more than the five-digit limit. Saving is refused
        // with a toast, the screen stays open, and the store keeps 23.8.
        type(details, R.id.ed_drugprice, "100000");
        click(details.findViewById(R.id.rl_edit_save));
        waitForToast("药品价格最高5位数");
        assertTrue(!details.isFinishing());
        assertEquals(23.8, shopDrug(2).get("price").getAsDouble(), 0.001);
    }
}
