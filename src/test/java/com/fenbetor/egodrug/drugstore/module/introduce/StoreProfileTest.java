/*
 * Tests the store profile. The profile opens from the home tab's store header and shows store
 * 1001's record. Edits made in its sub-screens (signboard, text editor, delivery, address, logo)
 * are saved into that drugstores record on the server. Each sub-screen is started and driven, and
 * its result is passed back with returnResult. waitForShop then polls the record until a field
 * holds the expected string. Picture picks are answered with PNG files written into the app's
 * external cache, and the QR screen's bitmap is decoded with ZXing to read the encoded text.
 */
package com.fenbetor.egodrug.drugstore.module.introduce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.ShopCase;
import com.fenbetor.egodrug.drugstore.module.main.MainActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Native graphics make bitmaps hold real pixels, which writing the test pictures and decoding the
 * drawn QR code both need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreProfileTest extends ShopCase {

    /**
     * Set by openProfile so a test can pause and resume the home screen afterwards.
     */
    private MainActivity main;

    /**
     * Read anew on each call, so waits see the latest saved values.
     */
    private JsonObject shop() {
        return server.store().find("drugstores", "drugstoreInfoId", 1001);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signs in and opens the store profile from the home tab's store header, once it has loaded. */
    private StoreIntroduceActivity openProfile() {
        main = signIn();
        click(main.findViewById(R.id.rl_storesetting));
        final StoreIntroduceActivity profile = (StoreIntroduceActivity) next();
        // The profile loads its data after it shows; a non-empty name marks it as loaded.
        waitUntil(new Condition() {
            public boolean holds() {
                return text(profile, R.id.tv_name).length() > 0;
            }
        });
        return profile;
    }

    /** Hands the finished screen's result back to the screen that started it, as the system does. */
    private static void returnResult(Activity caller, Activity finished) {
        // The result is handed over only for a screen that has finished; the finished screen's own
        // intent serves as the request.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextIntent() {
        // Takes the next intent started on the application, and fails if none was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    private static File picture(String name) throws IOException {
        // A 300x200 solid green bitmap saved as PNG. The quality value has no effect on PNG, and
        // an existing file of that name is overwritten.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 160, 90));
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private void waitForShop(final String field, final String value) {
        waitUntil(new Condition() {
            public boolean holds() {
                // Compares the field's string form, so numbers are matched as text, e.g.
                // isDelivery as 0.
                return shop().has(field) && value.equals(shop().get(field).getAsString());
            }
        });
    }

    // ---- profile and service switches ----

    @Test
    public void profileShowsTheStoreAndSavesChangedSwitchesOnLeaving() {
        final StoreIntroduceActivity profile = openProfile();
        assertEquals("康宁大药房（人民路店）", text(profile, R.id.tv_name));
        assertEquals("浙江省杭州市西湖区人民路88号", text(profile, R.id.tv_address));
        assertEquals("0571-88000000", text(profile, R.id.tv_phone));
        assertEquals("08:00~22:00", text(profile, R.id.tv_time));
        assertEquals("营业中", text(profile, R.id.tv_openstatus));
        // The delivery summary joins the range, minimum order, fee and free-delivery threshold,
        // each price with two decimals.
        assertEquals("3公里以内配送,起送价¥20.00,配送费¥5.00(满¥100.00免配送费)", text(profile, R.id.tv_delivered));
        assertTrue(profile.findViewById(R.id.iv_yibaoka).isSelected());

        // Turning 24-hour opening on and the medicare card off, then leaving, saves both changes,
        // while isBankcard keeps 1.
        click(profile.findViewById(R.id.layout_24hour));
        click(profile.findViewById(R.id.iv_yibaoka));
        click(profile.findViewById(R.id.top_left_value));
        waitUntil(new Condition() {
            public boolean holds() {
                return shop().get("isAlldayopen").getAsInt() == 1;
            }
        });
        assertEquals(0, shop().get("isMedicareCard").getAsInt());
        assertEquals(1, shop().get("isBankcard").getAsInt());
        waitUntil(new Condition() {
            public boolean holds() {
                return profile.isFinishing();
            }
        });

        // Pausing and resuming the home screen makes its store header show the new switches.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_all_day_open).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_medicine_card).getVisibility());
    }

    @Test
    public void leavingUnchangedSavesNothing() {
        StoreIntroduceActivity profile = openProfile();
        // Tapping the decoction icon and then its row toggles it twice. Nothing has changed, so
        // leaving finishes at once with isDecoction still 1.
        click(profile.findViewById(R.id.iv_cooking));
        click(profile.findViewById(R.id.layout_cooking));
        click(profile.findViewById(R.id.top_left_value));
        assertTrue(profile.isFinishing());
        assertEquals(1, shop().get("isDecoction").getAsInt());
    }

    // ---- signboard ----

    @Test
    public void signboardIsPickedUploadedAndSavedInTheProfile() throws IOException {
        StoreIntroduceActivity profile = openProfile();
        assertEquals("请设置", text(profile, R.id.tv_cover));
        click(profile.findViewById(R.id.layout_cover));
        final SignBoardActivity signboard = (SignBoardActivity) next();
        // Confirming without a new picture is refused with a no-change toast.
        click(signboard.findViewById(R.id.relativeLayout_check));
        assertEquals("未改变", lastToast());

        click(signboard.findViewById(R.id.imageView_signboard));
        clickText(signboard, "相册");
        Intent pick = nextIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The album pick is answered with a file URI to a generated picture. Confirming uploads it
        // and finishes the signboard screen.
        shadowOf(signboard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("front.png"))));
        click(signboard.findViewById(R.id.relativeLayout_check));
        waitUntil(new Condition() {
            public boolean holds() {
                return signboard.isFinishing();
            }
        });
        returnResult(profile, signboard);

        // The newest row of the files table is the upload, and its url must become signboardImg.
        final String url = server.store().table("files").get(server.store().table("files").size() - 1).get("url").getAsString();
        waitForShop("signboardImg", url);
        assertEquals("已设置", text(profile, R.id.tv_cover));
    }

    // ---- name, phone and notice ----

    private SetTextActivity edit(StoreIntroduceActivity profile, int row, String typed) {
        // Opens the editor from a profile row, types, saves, and returns the editor so the caller
        // can check whether it finished.
        click(profile.findViewById(row));
        SetTextActivity editor = (SetTextActivity) next();
        ((EditText) editor.findViewById(R.id.et_content)).setText(typed);
        click(editor.findViewById(R.id.tv_save));
        return editor;
    }

    @Test
    public void nameServicePhoneAndNoticeAreSaved() {
        StoreIntroduceActivity profile = openProfile();
        edit(profile, R.id.layout_name, "康宁大药房（新华路店）");
        waitForShop("shopName", "康宁大药房（新华路店）");
        assertEquals("康宁大药房（新华路店）", text(profile, R.id.tv_name));

        // A landline with an area code and an 11-digit mobile number are both accepted into
        // fixNumber.
        edit(profile, R.id.layout_phone, "0571-86001234");
        waitForShop("fixNumber", "0571-86001234");
        assertEquals("0571-86001234", text(profile, R.id.tv_phone));
        SetTextActivity mobile = edit(profile, R.id.layout_phone, "17712345678");
        assertTrue(lastToast(), mobile.isFinishing());
        waitForShop("fixNumber", "17712345678");

        edit(profile, R.id.layout_notice, "国庆期间营业时间调整为9:00~20:00。");
        waitForShop("notice", "国庆期间营业时间调整为9:00~20:00。");
        assertEquals("国庆期间营业时间调整为9:00~20:00。", text(profile, R.id.tvNotice));
        // The later edits leave the earlier saved name in place.
        assertEquals("康宁大药房（新华路店）", shop().get("shopName").getAsString());
    }

    @Test
    public void textRulesRefuseEmptyBadPhoneAndCutLongNames() {
        StoreIntroduceActivity profile = openProfile();
        // A five-digit number is refused and the editor stays open. An empty one is refused with
        // its own toast, and the stored phone keeps its old value.
        SetTextActivity phone = edit(profile, R.id.layout_phone, "12345");
        assertEquals("请输入正确的号码", lastToast());
        assertTrue(!phone.isFinishing());
        ((EditText) phone.findViewById(R.id.et_content)).setText("");
        click(phone.findViewById(R.id.tv_save));
        assertEquals("请先输入客服电话", lastToast());
        assertEquals("0571-88000000", shop().get("fixNumber").getAsString());

        // The typed name has 21 characters; the field keeps the first 20, shows 20/20 and saves
        // those 20. Tapping the name text itself also opens the editor.
        String typed = "康宁大药房人民路店二十四小时营业药品旗舰店";
        SetTextActivity name = edit(profile, R.id.tv_name, typed);
        assertEquals(typed.substring(0, 20), ((EditText) name.findViewById(R.id.et_content)).getText().toString());
        assertEquals("20/20", text(name, R.id.tv_max_length));
        waitForShop("shopName", typed.substring(0, 20));
    }

    // ---- delivery ----

    @Test
    public void deliverySettingsAreSavedIntoTheProfile() {
        StoreIntroduceActivity profile = openProfile();
        click(profile.findViewById(R.id.layout_send));
        DeliverActivity deliver = (DeliverActivity) next();
        EditText fee = (EditText) deliver.findViewById(R.id.editText_normal);
        EditText minimum = (EditText) deliver.findViewById(R.id.editText_startdelivery);
        Spinner range = (Spinner) deliver.findViewById(R.id.spinner_delivery);
        // The screen starts from the saved values: fee 5.00, minimum 20.00 and the 3 km range.
        assertEquals("5.00", fee.getText().toString());
        assertEquals("20.00", minimum.getText().toString());
        assertEquals("3公里以内", range.getSelectedItem());

        fee.setText("");
        click(deliver.findViewById(R.id.bt_delivery_save));
        assertEquals("请输入配送费用与范围", lastToast());
        fee.setText("8");
        minimum.setText("30");
        // Range index 3 is saved with scope code 9. The looper is idled so the spinner's selection
        // is handled before saving.
        range.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        click(deliver.findViewById(R.id.bt_delivery_save));
        returnResult(profile, deliver);
        waitForShop("deliveryScopeName", "全城配送");
        // The fee typed in editText_normal is stored as deliveryFree, and the minimum as
        // deliveryPrice. After a change, the profile row only reads as set.
        assertEquals(8.0, shop().get("deliveryFree").getAsDouble(), 0.001);
        assertEquals(30.0, shop().get("deliveryPrice").getAsDouble(), 0.001);
        assertEquals(9, shop().get("deliveryScopeCode").getAsInt());
        assertEquals("已设置", text(profile, R.id.tv_delivered));

        // Reopening shows 8.00 and 30.00. Tapping the delivery switch and saving turns delivery
        // off, stored as isDelivery 0, and the row asks for delivery to be set again.
        click(profile.findViewById(R.id.tv_delivered));
        deliver = (DeliverActivity) next();
        assertEquals("8.00", ((EditText) deliver.findViewById(R.id.editText_normal)).getText().toString());
        assertEquals("30.00", ((EditText) deliver.findViewById(R.id.editText_startdelivery)).getText().toString());
        click(deliver.findViewById(R.id.iv_delivery));
        click(deliver.findViewById(R.id.bt_delivery_save));
        returnResult(profile, deliver);
        waitForShop("isDelivery", "0");
        assertEquals("请设置配送方式及费用", text(profile, R.id.tv_delivered));
    }

    @Test
    public void addressIsPickedAndSavedIntoTheProfile() {
        StoreIntroduceActivity profile = openProfile();
        click(profile.findViewById(R.id.layout_address));
        PickAddressActivity pick = (PickAddressActivity) next();
        ((EditText) pick.findViewById(R.id.et_pick_province)).setText("浙江省");
        ((EditText) pick.findViewById(R.id.et_pick_city)).setText("杭州市");
        ((EditText) pick.findViewById(R.id.et_pick_district)).setText("西湖区");
        ((EditText) pick.findViewById(R.id.et_pick_street)).setText("文三路100号");
        ((EditText) pick.findViewById(R.id.et_pick_name)).setText("康宁大药房");
        ((EditText) pick.findViewById(R.id.et_pick_lat)).setText("30.28");
        ((EditText) pick.findViewById(R.id.et_pick_lng)).setText("120.13");
        click(pick.findViewById(R.id.top_right_btn));
        // The profile's address is the province, city, district and street joined together,
        // without the place name; the same string is saved as componentAddr.
        returnResult(profile, pick);
        assertEquals("浙江省杭州市西湖区文三路100号", text(profile, R.id.tv_address));
        waitForShop("componentAddr", "浙江省杭州市西湖区文三路100号");
    }

    // ---- QR code ----

    @Test
    public void qrCodeScreenDrawsTheStoresCode() throws Exception {
        StoreIntroduceActivity profile = openProfile();
        click(profile.findViewById(R.id.relativeLayout_qr));
        QRActivity qr = (QRActivity) next();
        assertEquals("康宁大药房（人民路店）", text(qr, R.id.tv_qr_shop_name));
        ImageView code = (ImageView) qr.findViewById(R.id.iv_qr_code);
        assertEquals(View.VISIBLE, code.getVisibility());
        // The ImageView's bitmap pixels are read as ARGB ints and binarized for QRCodeReader. The
        // decoded text must be the store's link, ending in its id 1001.
        Bitmap drawn = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(drawn.getWidth(), drawn.getHeight(), pixels)));
        assertEquals("http://shop.drugstore.example/drug/store/1001", new QRCodeReader().decode(scanned).getText());
    }

    // ---- logo ----

    @Test
    public void logoIsPickedCroppedAndUploaded() throws IOException {
        StoreIntroduceActivity profile = openProfile();
        click(profile.findViewById(R.id.layout_logo));
        clickText(profile, "相册");
        // The album pick leads to a crop request that asks for its output at an EXTRA_OUTPUT file.
        Intent pick = nextIntent();
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("logo.png"))));
        Intent crop = nextIntent();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An image is put at that output path, and the crop is answered with no data, so the
        // screen must read the cropped image from the path.
        assertTrue(picture("logo.png").renameTo(new File(cropped.getPath())));
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);

        // The uploaded file's name ends in -logo.jpg. The newest files row has the same url and a
        // non-zero size.
        waitUntil(new Condition() {
            public boolean holds() {
                return shop().get("logoImg").getAsString().endsWith("-logo.jpg");
            }
        });
        JsonObject file = server.store().table("files").get(server.store().table("files").size() - 1);
        assertEquals(shop().get("logoImg").getAsString(), file.get("url").getAsString());
        assertTrue(file.get("size").getAsLong() > 0);
    }
}
