/*
 * Robolectric tests that drive each row of the signed-in main screen's settings tab: alert
 * switches, feedback, about, hotline, cache clearing, update checks and choosing the consultation
 * receiver. Each test signs in through the base case and taps a row with tapSetting. It then picks
 * up the started screen with opened, or the started intent with started; both consume the
 * application's queue of started intents in order. Assertions check both the screens and the rows
 * in the server's store tables. Condition polling through waitUntil lets asynchronous replies such
 * as toasts, dialogs and store writes arrive, and the update tests seed appVersions rows and
 * preference keys before signing in.
 */
package com.fenbetor.egodrug.drugstore.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbetor.android.base.UserManager;
import com.fenbetor.android.utils.PreferenceHelper;
import com.fenbetor.android.widget.dialog.UpdateDialog;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.ShopCase;
import com.fenbetor.egodrug.drugstore.module.main.MainActivity;
import com.google.gson.JsonObject;
import com.hyphenate.easeui.controller.EaseUI;

import backend.Reply;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

/**
 * Extends ShopCase, whose signIn, click, clickText, findText, lastToast, waitUntil and server are
 * used unqualified throughout.
 */
public class SettingTest extends ShopCase {

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if
     * findViewById finds no such view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls rather than checking once, so a toast shown only after an asynchronous server reply is
     * still caught; text is final so the anonymous Condition can capture it.
     */
    private static void waitForToast(final String text) {
        waitUntil(new Condition() {
            public boolean holds() {
                return text.equals(lastToast());
            }
        });
    }

    /** Opens the settings tab and taps one of its rows. */
    private static void tapSetting(MainActivity main, int row) {
        // Tab index 2 is taken as the settings tab; the row is then looked up in main itself, so
        // it must be in main's view tree after the switch.
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        click(tabs.getTabWidget().getChildTabViewAt(2));
        click(main.findViewById(row));
    }

    private static <T extends Activity> ActivityController<T> opened(Class<T> type) {
        // getNextStartedActivity pops the oldest unread intent, so successive calls see starts in
        // order; if nothing was started the null intent fails at getComponent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the full create-to-visible lifecycle, so the screen is built from the app's
        // own intent and extras.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The intent the app started for this action (activities it started before are skipped). */
    private static Intent started(String action) {
        Intent intent;
        // Intents that do not match, such as an earlier activity start, are discarded here and can
        // no longer be read by opened.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("nothing started for " + action);
    }

    // ---- message alerts ----

    @Test
    public void alertSwitchesAreKeptAndReachTheChatSettings() {
        MainActivity main = signIn();
        tapSetting(main, R.id.relativeLayout_setting_notify);
        ActivityController<NotfiyActivity> screen = opened(NotfiyActivity.class);
        Button sound = (Button) screen.get().findViewById(R.id.iv_sound);
        assertTrue(sound.isSelected());
        click(sound);
        // One click must update both the user setting and the chat library's settings provider,
        // while vibration stays allowed.
        assertFalse(UserManager.getInstance(main).isSoundEnabled());
        assertFalse(EaseUI.getInstance().getSettingsProvider().isMsgSoundAllowed(null));
        assertTrue(EaseUI.getInstance().getSettingsProvider().isMsgVibrateAllowed(null));
        // Destroying and reopening the screen checks that the switch states are read back from
        // stored settings, not kept in the old instance.
        screen.pause().stop().destroy();

        // The settings tab is still showing, so the row is clicked directly without tapSetting.
        click(main.findViewById(R.id.relativeLayout_setting_notify));
        NotfiyActivity again = opened(NotfiyActivity.class).get();
        assertFalse(again.findViewById(R.id.iv_sound).isSelected());
        assertTrue(again.findViewById(R.id.iv_vibretive).isSelected());
        click(again.findViewById(R.id.iv_vibretive));
        assertFalse(EaseUI.getInstance().getSettingsProvider().isMsgVibrateAllowed(null));
    }

    // ---- feedback ----

    @Test
    public void feedbackReachesTheServerAndEmptyIsRefused() {
        MainActivity main = signIn();
        tapSetting(main, R.id.relativeLayout_setting_feedback);
        FeedBackActivity feedback = opened(FeedBackActivity.class).get();
        // An empty submit is refused at once: the toast is checked without waiting and no
        // feedbacks row may exist.
        clickText(feedback, "提交");
        assertEquals("请填写内容", lastToast());
        assertTrue(server.store().table("feedbacks").isEmpty());

        ((EditText) feedback.findViewById(R.id.feedback_value)).setText("希望订单列表能按配送方式筛选");
        ((EditText) feedback.findViewById(R.id.editText_phone)).setText("13800000000");
        // This submit goes to the server, so the success toast is awaited; the screen then
        // finishes itself.
        clickText(feedback, "提交");
        waitForToast("提交成功");
        assertTrue(feedback.isFinishing());
        JsonObject row = server.store().table("feedbacks").get(0);
        assertEquals("希望订单列表能按配送方式筛选", row.get("feedbackContent").getAsString());
        assertEquals("13800000000", row.get("phoneNumber").getAsString());
        // 10001 is the signed-in account, the same id the receiver test passes as userId and finds
        // marked as current.
        assertEquals(10001, row.get("userid").getAsLong());
    }

    // ---- about ----

    @Test
    public void aboutShowsTheVersionTheWebsiteAndTheAgreement() throws IOException {
        MainActivity main = signIn();
        tapSetting(main, R.id.relativeLayout_setting_about);
        AboutActivity about = opened(AboutActivity.class).get();
        // The title pairs the app name with version 2.2.0, the same version the forced-update test
        // stores as LAST_VERSION.
        assertEquals("易购药药店版 V2.2.0", text(about, R.id.appnameandversion));

        click(about.findViewById(R.id.relativeLayout_about_website));
        // The website row starts an ACTION_VIEW intent rather than an app screen, so started is
        // used instead of opened.
        assertEquals("http://www.vendor.example", started(Intent.ACTION_VIEW).getDataString());

        click(about.findViewById(R.id.relativeLayout_about_protocol));
        UserAgreementActivity agreement = opened(UserAgreementActivity.class).get();
        assertEquals("用户协议", text(agreement, R.id.module_title));
        WebView page = (WebView) agreement.findViewById(R.id.wv_content);
        assertEquals("file:///android_asset/user_agreement.htm", shadowOf(page).getLastLoadedUrl());
        InputStream asset = agreement.getAssets().open("user_agreement.htm");
        // The \A delimiter makes Scanner return the whole asset as one token, so the heading check
        // covers the full page.
        assertTrue(new Scanner(asset, "UTF-8").useDelimiter("\\A").next().contains("易购药药店版用户协议"));
    }

    // ---- hotline ----

    @Test
    public void hotlineIsDialledAfterConfirming() {
        MainActivity main = signIn();
        tapSetting(main, R.id.relativeLayout_setting_tel);
        // The row opens a confirm dialog; the text, including its \r\n break, must match the
        // dialog's text.
        assertNotNull(findText(main.getWindow().getDecorView(), "工作时间：周一至周五\r\n08:00~17:30"));
        clickText(main, "拨打");
        // Confirming starts ACTION_CALL, not ACTION_DIAL, so the number is called without a
        // further step.
        assertEquals("tel:01012345678", started(Intent.ACTION_CALL).getDataString());
    }

    // ---- cache ----

    @Test
    public void cacheSizeIsShownClearedAndShownAgain() throws IOException {
        MainActivity main = signIn();
        // Writes 2 * 1024 * 1024 = 2,097,152 zero bytes into the cache dir before the row is
        // opened, so the size shown includes this file.
        FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "pictures.tmp"));
        out.write(new byte[2 * 1024 * 1024]);
        out.close();
        tapSetting(main, R.id.relativeLayout_setting_clean);
        String size = text(main, R.id.tv_setting_clean);
        // Only prefix and unit are checked, so a space before MB or extra decimals still pass;
        // size doubles as the failure message.
        assertTrue(size, size.startsWith("2.0") && size.endsWith("MB"));
        assertNotNull(findText(main.getWindow().getDecorView(), "缓存大小为：" + size + ",确定要清除缓存吗？"));
        clickText(main, "确定");
        assertEquals("缓存已清除", lastToast());
        assertEquals("0B", text(main, R.id.tv_setting_clean));
        assertFalse(new File(main.getCacheDir(), "pictures.tmp").exists());
    }

    // ---- updates ----

    private void release(String version, String force) {
        // For version 2.3.0 the download URL ends in drugstore-2.3.0.apk; force is the string "0"
        // or "1", the latter making the update forced.
        JsonObject row = new JsonObject();
        row.addProperty("clientTypeCode", 1);
        row.addProperty("appVersion", version);
        row.addProperty("isForce", force);
        row.addProperty("appUpgradeUrl", "http://download.drugstore.example/drugstore-" + version + ".apk");
        server.store().table("appVersions").add(row);
    }

    /** The update dialogs the app has shown so far. */
    private static List<Dialog> updateDialogs() {
        List<Dialog> shown = new ArrayList<Dialog>();
        // Robolectric's list keeps every dialog shown in the test, so dialogs from earlier
        // sign-ins stay counted.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpdateDialog) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** Waits for the update dialog to show (count dialogs shown before included) and returns it. */
    private static Dialog updateDialog(final int count) {
        waitUntil(new Condition() {
            public boolean holds() {
                // Needs exactly count update dialogs with the newest still showing; an extra
                // dialog keeps this false, and count must be at least 1 or get(count - 1) throws.
                return updateDialogs().size() == count && updateDialogs().get(count - 1).isShowing();
            }
        });
        return updateDialogs().get(count - 1);
    }

    /** Lets the app run for a while (for checking that something does not happen). */
    private static void idleFor(long millis) {
        // Idles the main looper for real wall-clock time, e.g. 1500 ms in the ignore test, giving
        // a delayed check the chance to show a dialog.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        // Calendar.add rolls month and year as needed; yyyy-MM-dd is the form stored under
        // IGNORE_DATE.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    @Test
    public void checkingByHandSaysUpToDateOrShowsTheNewVersion() {
        MainActivity main = signIn();
        tapSetting(main, R.id.relativeLayout_setting_update);
        // With no appVersions rows the manual check reports the current version as newest and
        // shows no dialog.
        waitForToast("当前版本已是最新");
        assertTrue(updateDialogs().isEmpty());

        release("2.3.0", "0");
        click(main.findViewById(R.id.relativeLayout_setting_update));
        Dialog dialog = updateDialog(1);
        assertNotNull(findText(dialog.getWindow().getDecorView(), "新版本 2.3.0 已发布，是否现在更新？"));
        // The confirm button starts ACTION_VIEW on the release's download URL.
        click(findText(dialog.getWindow().getDecorView(), "立即更新"));
        assertEquals("http://download.drugstore.example/drugstore-2.3.0.apk", started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void ignoredVersionIsNotOfferedAgainForAWeek() {
        // The release exists before sign-in, so the dialog comes from the check run on sign-in,
        // not from the settings row.
        release("2.3.0", "0");
        signIn();
        Dialog dialog = updateDialog(1);
        click(findText(dialog.getWindow().getDecorView(), "以后再说"));
        assertFalse(dialog.isShowing());

        // Signing in again and idling checks that no second dialog appears while the skip is
        // recent.
        signIn();
        idleFor(1500);
        assertEquals("not offered again", 1, updateDialogs().size());

        // Backdating IGNORE_DATE by seven days ends the skip, so the third sign-in shows a second
        // update dialog.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putString("IGNORE_DATE", daysAgo(7));
        signIn();
        updateDialog(2);
    }

    @Test
    public void forcedVersionCannotBeSkipped() {
        // Preferences say 2.2.0 is installed and 2.4.0 was skipped today, yet the forced 2.4.0
        // must still be offered, ahead of the older 2.3.0.
        release("2.3.0", "0");
        release("2.4.0", "1");
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putString("LAST_VERSION", "2.2.0");
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putString("IGNORE_DATE", daysAgo(0));
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putString("IGNORE_VERSION", "2.4.0");
        signIn();
        Dialog dialog = updateDialog(1);
        assertNotNull(findText(dialog.getWindow().getDecorView(), "新版本 2.4.0 已发布，是否现在更新？"));
        assertNull("no way to skip it", findText(dialog.getWindow().getDecorView(), "以后再说"));
        // A forced dialog has neither a later button nor a cancel by back press or outside touch.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    // ---- consultation receiver ----

    private static boolean marked(ListView list, int position) {
        // Builds a fresh row view from the adapter and checks which drawable resource its check
        // mark came from, so it reads adapter state rather than an on-screen child.
        ImageView mark = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.iv_choose);
        return shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.selected;
    }

    @Test
    public void consultationReceiverIsChosenAmongTheStaff() {
        signIn();
        // Started directly with userId 10001, the signed-in account.
        Intent entry = new Intent(RuntimeEnvironment.getApplication(), SwitchIMReciverActivity.class).putExtra("userId", 10001L);
        final SwitchIMReciverActivity screen = Robolectric.buildActivity(SwitchIMReciverActivity.class, entry).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listView_staff);
        // The expected row count is the number of accounts stored for shop 1001; more than one is
        // needed so a different person can be chosen.
        final int staff = server.store().where("accounts", "drugstoreInfoId", 1001).size();
        assertTrue(staff > 1);
        waitUntil(new Condition() {
            public boolean holds() {
                return list.getAdapter().getCount() == staff;
            }
        });
        ListAdapter rows = list.getAdapter();
        TextView name = (TextView) rows.getView(1, null, list).findViewById(R.id.tv_name);
        assertEquals("李药师", name.getText().toString());
        // Row 0 starts marked as the current receiver; row 1 is another staff member.
        assertTrue("the current one", marked(list, 0));
        assertFalse(marked(list, 1));

        // Clicking row 1 moves the mark, leaving a single marked row.
        list.performItemClick(rows.getView(1, null, list), 1, 0);
        assertTrue(marked(list, 1));
        assertFalse(marked(list, 0));
        click(screen.findViewById(R.id.top_right_btn));
        // Saving sets isAdvisory 1 on account 10002 and 0 on 10001, so one receiver is kept; the
        // screen's finish is awaited as it follows the save.
        waitUntil(new Condition() {
            public boolean holds() {
                return server.store().find("accounts", "userid", 10002).get("isAdvisory").getAsInt() == 1;
            }
        });
        assertEquals(0, server.store().find("accounts", "userid", 10001).get("isAdvisory").getAsInt());
        waitUntil(new Condition() {
            public boolean holds() {
                return screen.isFinishing();
            }
        });
    }

    @Test
    public void aFailedReloadClearsTheStaffRows() {
        signIn();
        ActivityController<SwitchIMReciverActivity> screen = Robolectric.buildActivity(SwitchIMReciverActivity.class).setup();
        final ListView list = (ListView) screen.get().findViewById(R.id.listView_staff);
        // Waits for the first load to fill the list before routing the list endpoint to a failure
        // reply; pausing and resuming makes the screen load again.
        waitUntil(() -> list.getChildCount() > 0);
        server.route("/user/shop/advisory/list", call -> Reply.fail(0, "加载失败"));
        screen.pause().resume();
        waitForToast("加载失败");
        // The failed load must empty the list rather than leave the earlier rows.
        waitUntil(() -> list.getChildCount() == 0);
    }

    @Test
    public void receiverMustBeChosenBeforeSaving() {
        signIn();
        // Built without the userId extra used in the receiver test above.
        SwitchIMReciverActivity screen = Robolectric.buildActivity(SwitchIMReciverActivity.class).setup().get();
        click(screen.findViewById(R.id.top_right_btn));
        // Saving with no receiver chosen shows a prompt toast at once and keeps the screen open.
        assertEquals("请先选择客服人员", lastToast());
        assertFalse(screen.isFinishing());
    }
}
