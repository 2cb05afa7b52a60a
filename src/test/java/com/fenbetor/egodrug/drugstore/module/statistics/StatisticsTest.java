/*
 * Robolectric tests of the statistics overview and its per-kind detail screens, with figures taken
 * from the fake server's orders and accounts. openOverview signs in, opens the 数据统计 tile and waits
 * for four cards, and figures() reads a card once laidOut() has forced every list row into a child
 * view. openDetails taps a card and builds the detail screen from the started intent. kind() then
 * finds the kind's fragment and page() switches its period tab and waits for the rows. Native
 * graphics mode is set so that views and charts measure and lay out.
 */
package com.fenbetor.egodrug.drugstore.module.statistics;

import static com.fenbetor.egodrug.drugstore.module.Comment.CommentTest.await;
import static com.fenbetor.egodrug.drugstore.module.Comment.CommentTest.openTile;
import static com.fenbetor.egodrug.drugstore.module.Comment.CommentTest.returnTo;
import static com.fenbetor.egodrug.drugstore.module.Comment.CommentTest.signInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.ShopCase;
import com.fenbetor.egodrug.drugstore.module.address.ShopChooseActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsTest extends ShopCase {

    /**
     * Formatted once when the class loads, in the same form as the first row's date label.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy年MM月dd日").format(Calendar.getInstance().getTime());

    /** The overview from the home tab's 数据统计 tile, once its four cards show. */
    private static ActivityController<StatisticsListActivity> openOverview(String phone) {
        final ActivityController<StatisticsListActivity> overview =
                openTile(signInAs(phone), "数据统计", StatisticsListActivity.class);
        await(new Condition() {
            public boolean holds() {
                // getChildCount counts only laid-out rows, which is why cards() lays the list out
                // before every read.
                return cards(overview.get()).getChildCount() == 4;
            }
        });
        return overview;
    }

    private static ListView cards(Activity overview) {
        return laidOut((ListView) overview.findViewById(R.id.typelistview));
    }

    /** The list laid out as on a tall screen, all its rows shown. */
    private static ListView laidOut(ListView list) {
        // ListView creates child views only during layout, so it is measured 1080 wide with up to
        // 20000 in height and then laid out at that height, which puts every row on screen as a
        // child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /** The four figures of a card of the overview. */
    private static String figures(Activity overview, int card) {
        // Because all rows are laid out from position 0, child index and card position are the
        // same.
        View row = cards(overview).getChildAt(card);
        int[] ids = {R.id.item_count0, R.id.item_count1, R.id.item_count2, R.id.item_count3};
        StringBuilder text = new StringBuilder();
        boolean twoRows = row.findViewById(R.id.linearLayout_row1).getVisibility() == View.VISIBLE;
        // When the second row of a card is hidden, only item_count0 and item_count1 are read.
        // Values are joined with spaces and then trimmed, e.g. "¥184.50 ¥56.50".
        for (int id : twoRows ? ids : new int[]{ids[0], ids[1]}) {
            text.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.item_count3 ? "" : " ");
        }
        return text.toString().trim();
    }

    /** Taps a card of the overview: the details of that kind, on the 7-day tab. */
    private static StatisticsActivity openDetails(Activity overview, int card) {
        clickItem(cards(overview), card);
        // The details screen is built from the intent the card tap started, so it gets that
        // intent's extras.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
    }

    /** The kind's fragment (the tabs 7天/30天/近1年 and the store's name). */
    private static BaseStatisticsFragment kind(StatisticsActivity details, Class<?> type) {
        // Returns the first fragment that is an instance of type and casts it to
        // BaseStatisticsFragment; if there is none, it throws AssertionError.
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (BaseStatisticsFragment) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A period's page once it shows its days: 0 = 7 days, 1 = 30 days, 2 = a year (12 months). */
    private static View page(StatisticsActivity details, Class<?> type, final int tab, final int rows) {
        final BaseStatisticsFragment kind = kind(details, type);
        if (tab > 0) {
            // Tab 0 is already shown. The tab label is looked up only inside this kind's view,
            // because every kind has the same labels; e.g. tab 1 clicks "30天".
            clickText(details, new String[]{"7天", "30天", "近1年"}[tab], kind.getView());
        }
        await(new Condition() {
            public boolean holds() {
                View page = kind.fragments.get(tab).getView();
                // The page view stays null until its fragment is created, and the adapter holds
                // one item beyond the periods, so a 7-day page is ready at 8.
                return page != null && ((ListView) page.findViewById(R.id.list_view)).getAdapter().getCount() == rows + 1;
            }
        });
        return kind.fragments.get(tab).getView();
    }

    private static void clickText(Activity activity, String text, View within) {
        click(findText(within, text));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The figures of a day (or month) of a page's list, the date first. */
    private static String day(View page, int row) {
        ListView list = (ListView) page.findViewById(R.id.list_view);
        // Builds a fresh row view and reads only the ids that exist in that kind's layout, so the
        // number of fields differs by kind. The date always comes first.
        View item = list.getAdapter().getView(row, null, list);
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.tv_date, R.id.tv_order_fee, R.id.tv_online_fee, R.id.tv_order_num,
                R.id.tv_finish_order_num, R.id.tv_close_order_num}) {
            if (item.findViewById(id) != null) {
                text.append(text.length() > 0 ? " " : "").append(text(item, id));
            }
        }
        return text.toString().trim();
    }

    private static LineChart chart(View page) {
        return (LineChart) page.findViewById(R.id.chart_line);
    }

    private JsonObject order(long id) {
        return server.store().find("orders", "orderId", id);
    }

    @Test
    public void theOverviewShowsTheStoresFigures() {
        StatisticsListActivity overview = openOverview("13800000000").get();
        assertEquals("turnover: all, today", "¥184.50 ¥56.50", figures(overview, 0));
        assertEquals("orders: new and completed today", "11 1", figures(overview, 1));
        assertEquals("members: all, chronic, new, active today", "3 2 1 2", figures(overview, 2));
        assertEquals("chronic disease over 7 days: measured, and bought, rate, members", "5 3 60% 1", figures(overview, 3));
    }

    @Test
    public void turnoverOverSevenThirtyAndThreeHundredSixtyFiveDays() throws IOException {
        StatisticsActivity details = openDetails(openOverview("13800000000").get(), 0);
        View week = page(details, MoneyDetailPagerAdapter.class, 0, 7);
        assertEquals("184.50", text(week, R.id.tv_total_num));
        assertEquals(TODAY + " ¥56.50", day(week, 0));
        assertEquals(1, chart(week).getData().getDataSets().size());
        // The list puts today in row 0, but the chart runs oldest first, so today's 56.5 is entry
        // 6 of 7.
        assertEquals(56.5f, chart(week).getData().getDataSetByIndex(0).getEntryForIndex(6).getY(), 0.001);

        // Lowering order 9002 to 100.00 takes the total from 184.50 to 156.50, so that order was
        // 128.00 before.
        order(9002).addProperty("totalFee", 100.0);
        ((PtrClassicFrameLayout) week.findViewById(R.id.lay_ptr)).autoRefresh(); // the user pulls the list down
        // A final copy lets the anonymous Condition read the page.
        final View pulled = week;
        await(new Condition() {
            public boolean holds() {
                return text(pulled, R.id.tv_total_num).equals("156.50");
            }
        });
        // A refresh must replace the chart's data set, not add a second one.
        assertEquals("the chart redrawn, not added to", 1, chart(week).getData().getDataSets().size());

        // The one item beyond the days is left out, which leaves 30 daily rows.
        assertEquals(30, ((ListView) page(details, MoneyDetailPagerAdapter.class, 1, 30).findViewById(R.id.list_view)).getCount() - 1);
        View year = page(details, MoneyDetailPagerAdapter.class, 2, 12);
        // The year page charts 12 monthly points.
        assertEquals(12, chart(year).getData().getDataSetByIndex(0).getEntryCount());

        click(details.findViewById(R.id.linearLayout_dropdown)); // the title's menu switches the kind
        click(details.findViewById(R.id.tv_menber));
        // Picking 会员统计 from the title menu moves the pager to item 2, retitles the screen and
        // hides markview.
        assertEquals(2, ((android.support.v4.view.ViewPager) details.findViewById(R.id.vp_container)).getCurrentItem());
        assertEquals("会员统计", ((TextView) details.findViewById(R.id.module_title)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.markview).getVisibility());
    }

    @Test
    public void ordersOverThePeriods() {
        StatisticsActivity details = openDetails(openOverview("13800000000").get(), 1);
        View week = page(details, StatisticsPagerAdapter.class, 0, 7);
        assertEquals("completed orders", "2", text(week, R.id.tv_total_num));
        assertEquals("new, completed, closed", TODAY + " 11 1 0", day(week, 0));
        // Cuts off the date up to the first space, leaving new, completed and closed.
        assertEquals("1 0 1", day(week, 1).substring(day(week, 1).indexOf(' ') + 1));
        // Three lines: new, completed and closed orders.
        assertEquals(3, chart(week).getData().getDataSets().size());
        page(details, StatisticsPagerAdapter.class, 2, 12);
    }

    @Test
    public void membersOverThePeriods() {
        StatisticsActivity details = openDetails(openOverview("13800000000").get(), 2);
        View week = page(details, MemberPagerAdapter.class, 0, 7);
        assertEquals("new, all", TODAY + " 1 3", day(week, 0));
        // Third field of row 3, i.e. the member total three days back.
        assertEquals("2", day(week, 3).split(" ")[2]);
        assertEquals(2, chart(week).getData().getDataSets().size());

        View year = page(details, MemberPagerAdapter.class, 2, 12);
        assertEquals(View.VISIBLE, year.findViewById(R.id.ll_lostcount).getVisibility());
        // Only the year page shows the lost-member count, and it is 0 here.
        assertEquals("members seen in no order nor measurement for a year", "0", text(year, R.id.tv_total_num));
    }

    @Test
    public void chronicDiseaseOverThePeriods() {
        StatisticsActivity details = openDetails(openOverview("13800000000").get(), 3);
        View week = page(details, MoneyStatisticsFragment.class, 0, 7);
        // 3 of 5 measured members bought, giving 60%, the same as the overview card.
        assertEquals("measured and bought, % of measurements", "60%", text(week, R.id.tv_total_num));
        assertEquals("measured, and bought, rate", TODAY + " 0 0 0%", day(week, 0));
        assertEquals("3 3 100%", day(week, 1).substring(day(week, 1).indexOf(' ') + 1));
        View year = page(details, MoneyStatisticsFragment.class, 2, 12);
        assertEquals("a measurement four months ago counts", "50%", text(year, R.id.tv_total_num));
    }

    @Test
    public void aChainAccountPicksAStoreOrAllAndTheFiguresFollow() {
        // Copies order 9001 into orders for stores 2002 (30.00) and 2003 (20.00). Only the chain
        // account sees them, and both count today, which gives 50.00.
        JsonObject sold = order(9001).deepCopy();
        sold.addProperty("orderId", 9901);
        sold.addProperty("drugstoreInfoId", 2002);
        sold.addProperty("totalFee", 30.0);
        server.store().table("orders").add(sold);
        JsonObject other = sold.deepCopy();
        other.addProperty("orderId", 9902);
        other.addProperty("drugstoreInfoId", 2003);
        other.addProperty("totalFee", 20.0);
        server.store().table("orders").add(other);

        ActivityController<StatisticsListActivity> overview = openOverview("13800000009");
        assertEquals("all stores", "¥50.00 ¥50.00", figures(overview.get(), 0));

        click(overview.get().findViewById(R.id.linearLayout_dropdown));
        // next() returns the store picker that the dropdown started.
        final ShopChooseActivity choose = (ShopChooseActivity) next();
        final ListView shops = (ListView) choose.findViewById(R.id.lv_endlistview);
        await(new Condition() {
            public boolean holds() {
                return shops.getAdapter().getCount() > 3;
            }
        });
        View row = findText(laidOut(shops), "文三路店");
        // findText returns the label view, so the loop climbs to its direct row child of the list,
        // whose position is then clicked.
        while (row.getParent() != shops) {
            row = (View) row.getParent();
        }
        clickItem(shops, shops.getPositionForView(row));
        // Returns the pick to the overview, which then reloads for that store alone.
        returnTo(overview, choose);
        final StatisticsListActivity shown = overview.get();
        await(new Condition() {
            public boolean holds() {
                // The figures change only after the reload, so the wait is on both the card count
                // and the 30.00 totals.
                return cards(shown).getChildCount() == 4 && figures(shown, 0).equals("¥30.00 ¥30.00");
            }
        });

        StatisticsActivity details = openDetails(shown, 0);
        View week = page(details, MoneyDetailPagerAdapter.class, 0, 7);
        assertEquals("30.00", text(week, R.id.tv_total_num));
        // The detail screen carries the picked store's name and shows only its 30.00.
        assertEquals("文三路店", text(kind(details, MoneyDetailPagerAdapter.class).getView(), R.id.tv_shopname));
    }

    @Test
    public void anotherChainsStoreIsRefused() {
        signInAs("13800000000");
        // The extras name store 2002, which the single-store account does not own.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatisticsActivity.class)
                .putExtra("tabIndex", 0).putExtra("drugstoreInfoId", 2002L).putExtra("shopName", "文三路店");
        StatisticsActivity details = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
        final View page = kind(details, MoneyDetailPagerAdapter.class).fragments.get(0).getView();
        await(new Condition() {
            public boolean holds() {
                return "无权查看该门店的数据".equals(lastToast());
            }
        });
        // The server refuses with a toast, and the page shows the error view from the base
        // library's resources with no daily rows.
        assertNotNull(page.findViewById(com.fenbetor.android.R.id.tv_error));
        assertEquals(0, ((ListView) page.findViewById(R.id.list_view)).getAdapter().getCount() - 1);
    }
}
