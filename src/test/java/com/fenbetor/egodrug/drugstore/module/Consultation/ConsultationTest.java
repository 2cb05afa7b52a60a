/*
 * Tests the store's list of customers' medicine requests. The list is opened from the home
 * screen's 门店 segment, and the tests check that requests can be ignored after a confirm dialog.
 * They also cover the history of answered requests and a reply built from a quick reply plus three
 * photos, one from the camera and two from the gallery. Checks read the "demands" and "files"
 * tables in server.store(). CommentTest.await drives the looper clock, and native graphics make
 * the test photos real PNG files.
 */
package com.fenbetor.egodrug.drugstore.module.Consultation;

import static com.fenbetor.egodrug.drugstore.module.Comment.CommentTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.ShopCase;
import com.fenbetor.egodrug.drugstore.module.main.MainActivity;
import com.fenbetor.egodrug.drugstore.photo.GalleryGridActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * NATIVE graphics mode makes Bitmap drawing and compress produce real image data, so the photo
 * files are decodable images.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsultationTest extends ShopCase {

    /** Home, the 门店 segment, the customers' requests row: the open requests, once they show. */
    private ActivityController<ConsultationsActivity> openRequests() {
        MainActivity main = signIn();
        clickText(main, "门店");
        // layout_userfinddrug is the row on the 门店 segment that starts the requests screen.
        click(main.findViewById(R.id.layout_userfinddrug));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final ActivityController<ConsultationsActivity> list = Robolectric.buildActivity(ConsultationsActivity.class, intent).setup();
        await(new Condition() {
            public boolean holds() {
                // Returns only once the list has at least one row, so callers find the rows
                // already loaded.
                return rows(list.get()) > 0;
            }
        });
        return list;
    }

    private static int rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lv_endlistview);
        // Counts every adapter entry except footer views, and gives 0 before any adapter is set.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The row of the list that shows this text (null if none), laid out as on a tall screen. */
    private static View rowOf(Activity activity, String text) {
        ListView list = (ListView) activity.findViewById(R.id.lv_endlistview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View view = findText(list, text);
        // Unlike CommentTest.rowOf, this version returns null when no row shows the text; the
        // ignore test relies on that.
        while (view != null && view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private JsonObject demand(long id) {
        return server.store().find("demands", "userMedicineDemandId", id);
    }

    private static File picture(String name) throws IOException {
        // Written to the app's external cache directory, which the gallery result then points to.
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        writePicture(file);
        return file;
    }

    private static void writePicture(File file) throws IOException {
        // A 300 by 200 bitmap in one solid colour; PNG is lossless, so the quality value 100 is
        // ignored.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 160, 90));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void openRequestsShowPhotosAndDistanceAndOneIsIgnoredAfterConfirming() {
        final ConsultationsActivity list = openRequests().get();
        // Two open requests show; the answered ones appear only in the history.
        assertEquals("answered ones are in the history", 2, rows(list));
        View first = rowOf(list, "陈先生");
        // trim drops padding around the distance text before comparing.
        assertEquals("847m", text(first, R.id.tv_distance).trim());
        assertEquals("硝苯地平控释片 30mg*7片", text(first, R.id.tv_medicine_name));
        assertEquals("拜耳医药保健有限公司；备注：需要两盒，今天能送到吗？", text(first, R.id.tv_remark));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_medicine1).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.iv_medicine2).getVisibility());
        assertEquals("402m", text(rowOf(list, "李先生"), R.id.tv_distance).trim());

        // The first ignore is cancelled and the row stays; the second is confirmed, after which
        // the row goes and the server lists store 1001 in ignoredBy.
        click(rowOf(list, "李先生").findViewById(R.id.btn_ignore));
        clickText(list, "取消");
        click(rowOf(list, "李先生").findViewById(R.id.btn_ignore));
        clickText(list, "确定");
        await(new Condition() {
            public boolean holds() {
                return rows(list) == 1;
            }
        });
        assertNull(rowOf(list, "李先生"));
        assertEquals("[1001]", demand(6003).get("ignoredBy").toString());
    }

    @Test
    public void theHistoryShowsTheAnsweredRequests() {
        ConsultationsActivity list = openRequests().get();
        // top_right_btn opens the history of answered requests.
        click(list.findViewById(R.id.top_right_btn));
        final ConsultationHistoryActivity history = (ConsultationHistoryActivity) next();
        await(new Condition() {
            public boolean holds() {
                return rows(history) == 1;
            }
        });
        View row = rowOf(history, "赵女士");
        assertEquals("回复：有货，12元一盒，可配送。", text(row, R.id.tv_shopreply));
        // An answered request has no reply button.
        assertEquals(View.GONE, row.findViewById(R.id.btn_reply).getVisibility());
    }

    @Test
    public void aReplyWithAQuickReplyAndThreePhotosReachesTheCustomer() throws Exception {
        ActivityController<ConsultationsActivity> list = openRequests();
        click(rowOf(list.get(), "陈先生").findViewById(R.id.btn_reply));
        final ConsultationReplyActivity reply = (ConsultationReplyActivity) next();
        assertEquals("硝苯地平控释片", ((TextView) reply.findViewById(R.id.tv_medicine_name)).getText().toString());

        click(reply.findViewById(R.id.ll_quick_reply));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // setValueInternal is a private NumberPicker method; with notify true it fires the value
        // listener just as turning the wheel by hand would.
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        // Values count from 0, so 3 picks the fourth quick reply.
        turn.invoke(findClass(picker, NumberPicker.class), 3, true); // the wheel turned to the 4th reply
        click(findText(picker, "确定"));
        assertEquals("无现货，如有需要可预订。", ((EditText) reply.findViewById(R.id.et_comment_reply)).getText().toString());

        click(reply.findViewById(R.id.iv_add));
        clickText(reply, "拍照");
        // No camera runs in the test, so the test writes an image to the EXTRA_OUTPUT file the
        // reply screen asked for and then returns RESULT_OK.
        Intent camera = shadowOf(reply).getNextStartedActivityForResult().intent;
        writePicture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(reply).receiveResult(camera, Activity.RESULT_OK, new Intent());

        click(reply.findViewById(R.id.iv_add));
        clickText(reply, "相册");
        Intent gallery = shadowOf(reply).getNextStartedActivityForResult().intent;
        assertEquals(GalleryGridActivity.class.getName(), gallery.getComponent().getClassName());
        // One photo is taken and three are allowed, so the gallery is asked for 3 - 1 = 2.
        assertEquals("two more may be picked", 2, gallery.getIntExtra("count", 0));
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(picture("box.png").getPath());
        picked.add(picture("label.png").getPath());
        // The gallery result holds the picked file paths as a string list under "data".
        shadowOf(reply).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        assertEquals(View.VISIBLE, reply.findViewById(R.id.iv_image1).getVisibility());
        assertEquals("the third photo shows in the add button's place", View.VISIBLE,
                reply.findViewById(R.id.ib_add).getVisibility());

        // Sends the reply; the screen finishes once the offer is stored.
        click(reply.findViewById(R.id.bt_reply));
        await(new Condition() {
            public boolean holds() {
                return reply.isFinishing();
            }
        });
        JsonArray offers = demand(6001).getAsJsonArray("userMedicineDemandOffers");
        assertEquals(1, offers.size());
        JsonObject offer = offers.get(0).getAsJsonObject();
        assertEquals("无现货，如有需要可预订。", offer.get("content").getAsString());
        // imgUrls joins the uploaded images with semicolons: 3 entries, one for each of the 3 rows
        // added to the "files" table.
        assertEquals(3, offer.get("imgUrls").getAsString().split(";").length);
        assertEquals(3, server.store().table("files").size());

        // After the reload one open request is left, and the history now holds two.
        list.pause().resume();
        final ConsultationsActivity open = list.get();
        await(new Condition() {
            public boolean holds() {
                return rows(open) == 1;
            }
        });
        click(open.findViewById(R.id.top_right_btn));
        final ConsultationHistoryActivity history = (ConsultationHistoryActivity) next();
        await(new Condition() {
            public boolean holds() {
                return rows(history) == 2;
            }
        });
        View row = rowOf(history, "陈先生");
        assertEquals("回复：无现货，如有需要可预订。", text(row, R.id.tv_shopreply));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_reply_medicine2).getVisibility());
    }

    @Test
    public void aReplyIsRefusedWhenEmptyOrAlreadyGiven() {
        ConsultationsActivity list = openRequests().get();
        click(rowOf(list, "陈先生").findViewById(R.id.btn_reply));
        final ConsultationReplyActivity reply = (ConsultationReplyActivity) next();
        // Empty content is refused with a toast before anything is sent.
        click(reply.findViewById(R.id.bt_reply));
        assertEquals("请回复内容", lastToast());

        JsonObject other = new JsonObject(); // answered meanwhile, from another phone
        other.addProperty("drugstoreInfoId", 1001);
        other.addProperty("content", "有货");
        // Adds an offer from store 1001, so the server sees this store as having answered already.
        demand(6001).getAsJsonArray("userMedicineDemandOffers").add(other);
        ((EditText) reply.findViewById(R.id.et_comment_reply)).setText("有货，欢迎到店");
        click(reply.findViewById(R.id.bt_reply));
        await(new Condition() {
            public boolean holds() {
                return "您已回复过该需求".equals(lastToast());
            }
        });
        assertFalse(reply.isFinishing());
        // The refused reply added no second offer.
        assertEquals(1, demand(6001).getAsJsonArray("userMedicineDemandOffers").size());
    }

    /**
     * Depth-first search in child order; returns the first view of that type (the view itself
     * first), or null if there is none.
     */
    private static View findClass(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findClass(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
