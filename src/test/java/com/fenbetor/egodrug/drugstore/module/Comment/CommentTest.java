/*
 * Tests the store's review list, opened from a home tile. It checks the score summary, the filter
 * buttons by class, paging as the list scrolls, the links to images and to the order, switching
 * stores on a chain account and replying to a review. The public static helpers (await, signInAs,
 * openTile, returnTo) are shared, and ConsultationTest imports await. Tests change the "reviews"
 * table in server.store() to set up each case and read it back to check what the screens sent.
 */
package com.fenbetor.egodrug.drugstore.module.Comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetor.android.widget.imagepreview.ImgPreviewActivity;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.ShopCase;
import com.fenbetor.egodrug.drugstore.module.address.ShopChooseActivity;
import com.fenbetor.egodrug.drugstore.module.main.MainActivity;
import com.fenbetor.egodrug.drugstore.module.order.OrderDetailActivity;
import com.fenbetor.egodrug.drugstore.module.user.LoginActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class CommentTest extends ShopCase {

    /** Waits as waitUntil does, the main looper's clock running on so that delayed posts run too. */
    public static void await(final Condition condition) {
        // Each time waitUntil checks the condition, the main looper's clock first moves 20 ms, so
        // a post delayed by 300 ms has run after about 15 checks.
        waitUntil(new Condition() {
            public boolean holds() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return condition.holds();
            }
        });
    }

    /** Signs in with this phone number (password 123456) through the sign-in screen. */
    public static MainActivity signInAs(String phone) {
        // Signs in through the real LoginActivity. The screen it starts is cast to MainActivity,
        // so a failed sign-in ends in a ClassCastException.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_value)).setText(phone);
        ((EditText) login.findViewById(R.id.password_value)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        return (MainActivity) next();
    }

    /** Taps the home tab's tile of that title (the 门店 segment) and runs the screen it starts. */
    public static <T extends Activity> ActivityController<T> openTile(MainActivity main, final String title, Class<T> type) {
        // The tiles belong to the 门店 segment, which must be selected before the grid is searched.
        clickText(main, "门店");
        final GridView tiles = (GridView) main.findViewById(R.id.gv_main);
        // The tiles load asynchronously; the click loop runs only after the title shows somewhere
        // in the grid.
        await(new Condition() {
            public boolean holds() {
                return findText(tiles, title) != null;
            }
        });
        // Every grid child that shows the title is clicked. The next started intent is then read,
        // and it is the first one queued.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (findText(tiles.getChildAt(i), title) != null) {
                clickItem(tiles, i);
            }
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The screen is built from the started intent, so the extras the tile put in reach it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the finished screen's result back to the screen that started it, which then comes back to the front. */
    public static void returnTo(ActivityController<?> caller, Activity finished) {
        // The finished screen must have called finish, or its result code and intent are not
        // final.
        assertTrue(finished.isFinishing());
        // Pausing before receiveResult and resuming after keeps the usual order, where
        // onActivityResult comes before the caller's onResume.
        caller.pause();
        shadowOf(caller.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        caller.resume();
    }

    private ActivityController<CommentListActivity> openReviews(MainActivity main, final int count) {
        final ActivityController<CommentListActivity> list = openTile(main, "评价管理", CommentListActivity.class);
        await(new Condition() {
            public boolean holds() {
                // The score text is checked as well because with count 0 the row count alone would
                // hold before anything has loaded.
                return rows(list.get()) == count && text(list.get(), R.id.tv_level).length() > 0;
            }
        });
        return list;
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.lv_endlistview);
    }

    private static int rows(Activity activity) {
        // The list adapter is a HeaderViewListAdapter; the wrapped adapter's count leaves out the
        // header and footer views.
        return ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter().getCount();
    }

    /** The row of the list that shows this text, laid out as on a tall screen. */
    private static View rowOf(Activity activity, String text) {
        ListView list = list(activity);
        // Measured 1080 wide and up to 20000 high, so the list builds child views for all its
        // rows, not only those that fit a phone screen, and findText can reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View view = findText(list, text);
        // Climbs from the text view to the list's direct child, which is the row. The text must be
        // shown; if findText returns null, this line throws a NullPointerException.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void showClass(final Activity list, String button, final int count) {
        // Clicks a filter button and waits until the list holds that many rows.
        clickText(list, button);
        await(new Condition() {
            public boolean holds() {
                return rows(list) == count;
            }
        });
    }

    private JsonObject review(long id) {
        return server.store().find("reviews", "orderCommentId", id);
    }

    @Test
    public void reviewsShowTheScoresAndFilterByClassInPages() {
        final CommentListActivity list = openReviews(signIn(), 4).get();
        assertEquals("3.5", text(list, R.id.tv_level));
        assertEquals("4.3", text(list, R.id.tv_descript_level));
        assertEquals("3.0", text(list, R.id.tv_service_level));
        assertEquals("全部(4)", text(list, R.id.bt_comment_all));
        assertEquals("好评(2)", text(list, R.id.bt_comment_good));
        assertEquals("中评(1)", text(list, R.id.bt_comment_normal));
        assertEquals("差评(1)", text(list, R.id.bt_comment_bad));
        // The newest review comes first, so the first row found for 老李 must hold this text.
        assertEquals("newest first", "送药很快，药师讲解很细致。",
                ((TextView) rowOf(list, "老李").findViewById(R.id.tv_comment_content)).getText().toString());

        showClass(list, "差评(1)", 1);
        assertNotNull(rowOf(list, "等了很久才接单，最后取消了。"));
        showClass(list, "中评(1)", 1);
        showClass(list, "好评(2)", 2);

        // Adds 12 copies of review 5002 (ids 6000 to 6011) with an old date, so they sort after
        // the four seed reviews: 4 + 12 = 16 in all.
        for (int i = 0; i < 12; i++) {
            JsonObject old = review(5002).deepCopy();
            old.addProperty("orderCommentId", 6000 + i);
            old.addProperty("createDate", "2020-01-01 10:00:00");
            server.store().table("reviews").add(old);
        }
        // Selecting 全部 again loads only the first page, which is 10 of the 16 rows. The button
        // text is read from the label, still 全部(4).
        showClass(list, "全部(4)", 10);
        await(new Condition() {
            public boolean holds() {
                return "全部(16)".equals(text(list, R.id.bt_comment_all)); // the counts come by a request of their own
            }
        });
        await(new Condition() {
            public boolean holds() {
                // Scrolls half the list height on each check until the next page loads and the
                // rows reach 10 + 6 = 16.
                list(list).scrollListBy(list(list).getHeight() / 2); // the user scrolls on to the end
                return rows(list) == 16;
            }
        });
    }

    @Test
    public void aReviewOpensItsImagesAndItsOrder() {
        CommentListActivity list = openReviews(signIn(), 4).get();
        // This review has exactly one image and three items in its order.
        View row = rowOf(list, "药是对的，但外包装有破损。");
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_comment1).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_comment2).getVisibility());
        assertEquals("共3件药品", ((TextView) row.findViewById(R.id.tv_comment_count)).getText().toString());

        click(row.findViewById(R.id.iv_comment1));
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImgPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview intent's extras must carry the image file named 5003-2.jpg.
        assertTrue(preview.getExtras().toString().contains("5003-2.jpg"));

        click(row.findViewById(R.id.rl_order));
        Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(9004L, order.getLongExtra("orderId", 0));
    }

    @Test
    public void aChainAccountSwitchesTheStore() {
        // A copy of review 5001 that belongs to store 2002, the chain's other store.
        JsonObject other = review(5001).deepCopy();
        other.addProperty("orderCommentId", 7001);
        other.addProperty("drugstoreInfoId", 2002);
        server.store().table("reviews").add(other);

        // The chain account's first store, 解放路店, has no reviews, so the list is awaited with a
        // count of 0 and its score text.
        ActivityController<CommentListActivity> list = openReviews(signInAs("13800000009"), 0);
        assertEquals("解放路店", text(list.get(), R.id.module_title));
        click(list.get().findViewById(R.id.linearLayout_dropdown));
        final ShopChooseActivity choose = (ShopChooseActivity) next();
        await(new Condition() {
            public boolean holds() {
                return findText(choose.getWindow().getDecorView(), "文三路店") != null;
            }
        });
        View shop = rowOf(choose, "文三路店");
        // Clicks the shop's position in the choose screen's list, which finishes that screen with
        // the choice as its result.
        clickItem(list(choose), list(choose).getPositionForView(shop));
        // Hands the choice back to the review list, which then reloads for 文三路店 and shows the
        // single copied review.
        returnTo(list, choose);
        final CommentListActivity shown = list.get();
        await(new Condition() {
            public boolean holds() {
                return rows(shown) == 1;
            }
        });
        assertEquals("文三路店", text(shown, R.id.module_title));
        assertEquals("全部(1)", text(shown, R.id.bt_comment_all));
    }

    @Test
    public void aReplyShowsUnderTheReviewAndTheReplyButtonGoes() {
        final ActivityController<CommentListActivity> list = openReviews(signIn(), 4);
        View row = rowOf(list.get(), "送药很快，药师讲解很细致。");
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_commentreply).getVisibility());
        click(row.findViewById(R.id.tv_commentreply));
        final CommentReplyActivity reply = (CommentReplyActivity) next();
        assertEquals("老李", text(reply, R.id.tv_comment_sender));
        ((EditText) reply.findViewById(R.id.et_comment_reply)).setText("谢谢您的好评！");
        // top_right_btn sends the reply; the screen finishes only after the server accepts it.
        click(reply.findViewById(R.id.top_right_btn));
        await(new Condition() {
            public boolean holds() {
                return reply.isFinishing();
            }
        });
        assertEquals("回复成功", lastToast());
        // The server row must now hold the reply text.
        assertEquals("谢谢您的好评！", review(5001).get("shopReplyContent").getAsString());

        // Pause and resume make the list reload, so the row shows the reply and hides its reply
        // button.
        list.pause().resume();
        await(new Condition() {
            public boolean holds() {
                View row = rowOf(list.get(), "送药很快，药师讲解很细致。");
                return row.findViewById(R.id.ll_shopreply).getVisibility() == View.VISIBLE;
            }
        });
        row = rowOf(list.get(), "送药很快，药师讲解很细致。");
        assertEquals("谢谢您的好评！", ((TextView) row.findViewById(R.id.tv_reply_content)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.tv_commentreply).getVisibility());
    }

    @Test
    public void aReplyIsRefusedWhenEmptyOrAlreadyGiven() {
        CommentListActivity list = openReviews(signIn(), 4).get();
        click(rowOf(list, "送药很快，药师讲解很细致。").findViewById(R.id.tv_commentreply));
        final CommentReplyActivity reply = (CommentReplyActivity) next();
        // With no text the reply is refused locally with a toast, and the review stays unanswered
        // (shopIsComment 0).
        click(reply.findViewById(R.id.top_right_btn));
        assertEquals("请输入回复内容", lastToast());
        assertEquals(0, review(5001).get("shopIsComment").getAsInt());

        // With the review marked answered on the server, the next submit must meet the server's
        // refusal and not the local check.
        review(5001).addProperty("shopIsComment", 1); // answered meanwhile, from another phone
        ((EditText) reply.findViewById(R.id.et_comment_reply)).setText("谢谢！");
        click(reply.findViewById(R.id.top_right_btn));
        await(new Condition() {
            public boolean holds() {
                return "该评价已回复".equals(lastToast());
            }
        });
        // After a refused reply the screen stays open.
        assertFalse(reply.isFinishing());
    }
}
