package com.fenbetor.egodrug.drugstore.module.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.ShopCase;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The drug catalogue's screens against the backend stand-in: the signed-in demo shop (drugstore 1001), its
 * drug list opened from its manifest entry, and helpers to drive lists, dialogs and the photo picker as a user does.
 */
public abstract class CatalogueCase extends ShopCase {

    /** The phone's photos, as the media store lists them (paths of files written by the test). */
    public static class Photos extends ContentProvider {
        static final List<String> PATHS = new ArrayList<String>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            for (int i = PATHS.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[]{i + 1, PATHS.get(i)});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    protected ActivityController<ShopDrugListActivity> shopList;

    /** Signs in and opens the shop's drug list from its manifest entry (nothing in the app opens it). */
    protected ShopDrugListActivity openShopDrugs() {
        signIn();
        shopList = Robolectric.buildActivity(ShopDrugListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopDrugListActivity.class)).setup();
        waitForRows(shopList.get().listView, 4);
        return shopList.get();
    }

    /** The user comes back to the shop's drug list from the screen above it. */
    protected void backToShopDrugs() {
        shopList.pause().resume();
        idle();
    }

    /** The shop's drugs in the store (its on-shelf ones when onShelf). */
    protected List<JsonObject> shopDrugs(boolean onShelf) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject drug : server.store().where("drugs", "drugstoreInfoId", 1001)) {
            if (!onShelf || drug.get("isAdded").getAsInt() == 1) {
                rows.add(drug);
            }
        }
        return rows;
    }

    protected JsonObject shopDrug(long shopMedicineId) {
        return server.store().find("drugs", "shopMedicineId", shopMedicineId);
    }

    /** The rows a list shows (header and footer views left out). */
    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount();
    }

    /** Waits until the condition holds, letting the app's clock run (its delayed work, such as auto-refresh, included). */
    protected static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForRows(final ListView list, final int count) {
        waitFor(new Condition() {
            public boolean holds() {
                return rows(list) == count;
            }
        });
    }

    /** Taps the list (or grid) item at position as a user does. */
    protected static void tapRow(AdapterView<?> list, int position) {
        int at = position + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getItemIdAtPosition(at));
        idle();
    }

    /** The view of the item at position, its listeners as the adapter set them. */
    protected static View row(AdapterView<?> list, int position) {
        int at = position + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        return list.getAdapter().getView(at, null, list);
    }

    protected static String rowText(AdapterView<?> list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Types a keyword into a search box and presses Enter. */
    protected static void search(EditText box, String keyword) {
        box.requestFocus();
        shadowOf((Activity) box.getContext()).setCurrentFocus(box); // the window's focus, as a tap gives it
        box.setText(keyword);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static void waitForToast(final String text) {
        try {
            waitFor(new Condition() {
                public boolean holds() {
                    return text.equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("toast \"" + text + "\" not shown; the last one: " + ShadowToast.getTextOfLatestToast());
        }
    }

    protected static void waitForFinish(final Activity activity) {
        waitFor(new Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        });
    }

    /** Hands the finished screen's result back to the screen that started it. */
    protected static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /** Scrolls a list to its last row, as a user does to load the next page. */
    protected static void scrollToEnd(AbsListView list) {
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The dialog on top. */
    protected static Dialog dialogOnTop() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a view of the dialog on top. */
    protected static void clickInDialog(int id) {
        click(dialogOnTop().findViewById(id));
    }

    /** Puts photo files on the phone, listed by its media store. */
    protected static List<String> phonePhotos(int count) throws IOException {
        Photos.PATHS.clear();
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        for (int i = 1; i <= count; i++) {
            File file = new File(dir, "IMG_000" + i + ".jpg");
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            image.setRGB(i, i, 0x1DB98A);
            ImageIO.write(image, "jpg", file);
            Photos.PATHS.add(file.getAbsolutePath());
        }
        return Photos.PATHS;
    }

    /**
     * Taps a photo grid's add cell, chooses the album, ticks the first count photos in the picker and confirms:
     * the picked photos go back to the screen.
     */
    protected static void pickPhotos(Activity screen, AdapterView<?> photoGrid, int count) {
        row(photoGrid, photoGrid.getAdapter().getCount() - 1).findViewById(R.id.iv_photo).performClick();
        idle();
        android.app.AlertDialog choice = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1);
        idle();
        Activity picker = next();
        AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.gridview);
        for (int i = 0; i < count; i++) {
            tapRow(grid, i);
        }
        click(picker.findViewById(R.id.top_right_btn));
        returnResult(screen, picker);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
