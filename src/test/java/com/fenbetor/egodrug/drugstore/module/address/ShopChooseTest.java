/*
 * Drives the store chooser as a chain admin: it signs in on the login screen, opens a home-grid
 * tile whose screen starts the chooser from its dropdown, then checks paging, search and the
 * chosen store. loaded waits until the chooser's adapter reaches an exact count. list and row read
 * rows by building each one through the adapter. The result is handed back by hand with
 * receiveResult so the calling screen can react to it. The default store id held by UserInfo is
 * read after each choice, so choosing a store changes shared sign-in state.
 */
package com.fenbetor.egodrug.drugstore.module.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetor.android.model.UserInfo;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.ShopCase;
import com.fenbetor.egodrug.drugstore.module.Comment.CommentListActivity;
import com.fenbetor.egodrug.drugstore.module.main.MainActivity;
import com.fenbetor.egodrug.drugstore.module.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class ShopChooseTest extends ShopCase {

    /** Signs the chain's admin in (a chain of eleven stores) and opens a tile of the home tab's store grid. */
    private static Activity openFromChainHome(String tile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_value)).setText("13800000009");
        ((EditText) login.findViewById(R.id.password_value)).setText("123456");
        click(login.findViewById(R.id.login_btn));
        MainActivity main = (MainActivity) next();
        clickText(main, "门店");
        // Only the grid's attached children are checked for the tile's label; the screen the click
        // starts is then taken with next().
        GridView tiles = (GridView) main.findViewById(R.id.gv_main);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (tile.equals(((TextView) tiles.getChildAt(i).findViewById(R.id.tv_item)).getText().toString())) {
                clickItem(tiles, i);
            }
        }
        return next();
    }

    /**
     * Takes the chooser that was just started and waits until its adapter reports exactly rows
     * entries. Callers pass the store count plus one more entry that the adapter also counts, e.g.
     * 10 + 1 for the first page.
     */
    private static ShopChooseActivity loaded(final int rows) {
        final ShopChooseActivity chooser = (ShopChooseActivity) next();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // it refreshes a moment after showing
        waitUntil(new Condition() {
            public boolean holds() {
                return list(chooser).getAdapter().getCount() == rows;
            }
        });
        return chooser;
    }

    private static ListView list(Activity chooser) {
        return (ListView) chooser.findViewById(R.id.lv_endlistview);
    }

    /**
     * Builds a fresh view for the position with no recycled view, so positions that are not on
     * screen, such as the eleventh store, can be read without scrolling.
     */
    private static String row(Activity chooser, int position) {
        ListView list = list(chooser);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void chainAdminPagesSearchesAndChoosesTheDefaultStore() {
        CommentListActivity reviews = (CommentListActivity) openFromChainHome("评价管理");
        click(reviews.findViewById(R.id.linearLayout_dropdown));
        // The first page lists ten stores, and the adapter counts one entry on top of them.
        final ShopChooseActivity chooser = loaded(10 + 1);
        assertEquals("解放路店", row(chooser, 0));

        // Each check scrolls by one list height and lets the looper run, until the second page
        // brings the total to eleven stores plus the extra entry.
        waitUntil(new Condition() {
            public boolean holds() {
                list(chooser).scrollListBy(list(chooser).getHeight()); // the user scrolls down to the end
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return list(chooser).getAdapter().getCount() == 11 + 1;
            }
        });
        // Position 10 is the eleventh store, which exists only after the second page has loaded.
        assertEquals("下沙店", row(chooser, 10));

        EditText search = (EditText) chooser.findViewById(R.id.editText_search);
        search.requestFocus();
        shadowOf(chooser).setCurrentFocus(search); // the test host does not follow the focus by itself
        search.setText("西溪");
        // The search action runs the query; one store matches, so the adapter holds 1 + 1.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(new Condition() {
            public boolean holds() {
                return list(chooser).getAdapter().getCount() == 1 + 1;
            }
        });
        clickItem(list(chooser), 0);
        assertTrue(chooser.isFinishing());
        // Choosing a store finishes the chooser and makes that store the signed-in user's default.
        assertEquals(2008, UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());

        // The chooser's result goes to the reviews screen with the chooser's own intent as the
        // request. The looper is then idled so the title update runs.
        shadowOf(reviews).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("西溪店", ((TextView) reviews.findViewById(R.id.module_title)).getText().toString());
    }

    @Test
    public void allStoresComesFirstWhenAskedAndKeepsTheDefault() {
        // This screen's chooser lists an all-stores row first, so its count is 1 + 10 + 1.
        Activity statistics = openFromChainHome("数据统计");
        click(statistics.findViewById(R.id.linearLayout_dropdown));
        ShopChooseActivity chooser = loaded(1 + 10 + 1);
        assertEquals("全部门店", row(chooser, 0));
        clickItem(list(chooser), 0);
        assertTrue(shadowOf(chooser).getResultIntent().getBooleanExtra("isAll", false));
        // Picking all stores sets isAll in the result but leaves the default store id at 2001.
        assertEquals(2001, UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
    }
}
