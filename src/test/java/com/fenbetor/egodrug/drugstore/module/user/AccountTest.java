/*
 * Robolectric tests that drive the store app's account screens end to end against the test
 * server's stored tables: registration, sign-in, forgotten and changed passwords, phone binding
 * and sign-out. Each test builds or follows screens through their real intents and views, then
 * checks both the toast or label the user sees and the rows in the `accounts`, `drugstores` and
 * `captchas` tables. Helpers wait for asynchronous replies through `waitUntil`, read SMS codes
 * from the `captchas` table, and hand screen results back by hand because the test runtime does
 * not deliver them on its own. Several helpers consume the application's queue of started intents,
 * so the order of clicks and `next`/`nextController` calls must match the screen flow.
 */
package com.fenbetor.egodrug.drugstore.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbetor.android.base.AppConfig;
import com.fenbetor.android.base.UserManager;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.ShopCase;
import com.fenbetor.egodrug.drugstore.module.Comment.CommentTest;
import com.fenbetor.egodrug.drugstore.module.introduce.PickAddressActivity;
import com.fenbetor.egodrug.drugstore.module.main.MainActivity;
import com.fenbetor.egodrug.drugstore.module.setting.AccountActivity;
import com.fenbetor.egodrug.drugstore.utils.Md5Util;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class AccountTest extends ShopCase {

    /**
     * Phone of the account that already exists before each test; registering it again is expected
     * to be refused as taken, and the password and binding tests look it up as a username.
     */
    private static final String PHONE = "13800000000";

    /**
     * Returns the first `accounts` row whose username matches; `get(0)` throws when no row
     * matches.
     */
    private JsonObject account(String username) {
        return server.store().where("accounts", "username", username).get(0);
    }

    /**
     * Casts the view to `EditText`, so a wrong id or a view of another type fails the test with a
     * `ClassCastException`.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForToast(final String text) {
        // Blocks until the most recent toast equals `text` exactly; an earlier toast with the same
        // text also satisfies it.
        waitUntil(new Condition() {
            public boolean holds() {
                return text.equals(lastToast());
            }
        });
    }

    private static void waitForFinish(final Activity activity) {
        waitUntil(new Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        });
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void returnResult(Activity caller, Activity finished) {
        // The caller's shadow matches `finished.getIntent()` against the intents it started for a
        // result to find the request code, then delivers the finished screen's result code and
        // result intent to the caller's `onActivityResult`.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The code that the server sent to the phone, as the user reads it in the SMS. */
    private String smsCode(final String phone) {
        // The code is sent asynchronously, so this waits for the first `captchas` row stored for
        // this phone.
        waitUntil(new Condition() {
            public boolean holds() {
                return !server.store().where("captchas", "telMobile", phone).isEmpty();
            }
        });
        List<JsonObject> sent = server.store().where("captchas", "telMobile", phone);
        // More than one code may be stored for a phone; the newest one, last in the list, is the
        // one the screen will accept.
        return sent.get(sent.size() - 1).get("captcha").getAsString();
    }

    /** Signs in through the sign-in screen; true when the main screen opens. */
    private static boolean signInAs(String phone, String password) {
        // Clears the recorded toasts so a message left over from an earlier attempt cannot end the
        // wait below.
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_value, phone);
        type(login, R.id.password_value, password);
        click(login.findViewById(R.id.login_btn));
        // One-element arrays let the anonymous `Condition` hand back what it saw, since it can
        // only capture final locals.
        final Intent[] started = new Intent[1];
        final String[] toast = new String[1];
        waitUntil(new Condition() {
            public boolean holds() {
                // `getNextStartedActivity` removes the intent it returns, so it is kept here;
                // reading it again after the wait would give the next one instead.
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                toast[0] = lastToast();
                // The wait ends either when a screen is started or when the wrong-credentials
                // toast appears, so a refused sign-in returns false rather than waiting on.
                return started[0] != null || "用户名或密码错误".equals(toast[0]);
            }
        });
        return started[0] != null && MainActivity.class.getName().equals(started[0].getComponent().getClassName());
    }

    /** Opens the settings tab of the main screen and taps one of its rows; returns the screen it opens. */
    private static <T extends Activity> ActivityController<T> fromSettings(MainActivity main, int row, Class<T> type) {
        // Tab index 2 is taken as the settings tab for a store admin; the chain-admin test uses a
        // different index because its tab set differs.
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        click(tabs.getTabWidget().getChildTabViewAt(2));
        click(main.findViewById(row));
        return nextController(type);
    }

    private static <T extends Activity> ActivityController<T> nextController(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Checks that the started intent targets the expected class, then builds the screen from
        // that same intent so it receives the extras the caller put in it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Fills in the registration screens from the sign-in screen up to the agreement; returns the store screen. */
    private static RegisterSetNameActivity fillRegistration(String phone, String invite) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each `next()` below must follow the click that starts the screen, or it would pick up
        // the wrong started intent.
        clickText(login, "免费加入");
        RegisterActivity register = (RegisterActivity) next();
        type(register, R.id.reg_et_phone, phone);
        // A fixed four-digit code is typed without asking for one to be sent.
        type(register, R.id.reg_et_smsvaildcode, "5678");
        type(register, R.id.reg_et_pwd, "abc12345");
        type(register, R.id.reg_et_retpeat_pwd, "abc12345");
        type(register, R.id.reg_et_invite_code, invite);
        click(register.findViewById(R.id.register_btn));
        RegisterSetNameActivity setName = (RegisterSetNameActivity) next();

        // The shop name is edited on its own screen; saving there must copy the text back into
        // `setName`, which the assertion confirms.
        click(setName.findViewById(R.id.et_shop_name));
        Activity nameScreen = next();
        type(nameScreen, R.id.et_content, "惠民大药房");
        click(nameScreen.findViewById(R.id.tv_save));
        assertEquals("惠民大药房", text(setName, R.id.et_shop_name));

        click(setName.findViewById(R.id.lay_location));
        PickAddressActivity pick = (PickAddressActivity) next();
        type(pick, R.id.et_pick_province, "浙江省");
        type(pick, R.id.et_pick_city, "杭州市");
        type(pick, R.id.et_pick_district, "拱墅区");
        type(pick, R.id.et_pick_name, "运河广场");
        type(pick, R.id.et_pick_lat, "30.32");
        type(pick, R.id.et_pick_lng, "120.14");
        // The pick screen only sets its result; `returnResult` passes it to `setName` so the
        // chosen place fills `tv_location`.
        click(pick.findViewById(R.id.top_right_btn));
        returnResult(setName, pick);
        assertEquals("运河广场", text(setName, R.id.tv_location));
        type(setName, R.id.et_shop_address, "湖墅南路1号");
        return setName;
    }

    @Test
    public void registerANewStoreThatCanSignIn() {
        // `EGO2018` is used as the accepted invite code; the refusal test pairs a fresh phone with
        // `NOPE` to get the wrong-code message.
        RegisterSetNameActivity setName = fillRegistration("13900000001", "EGO2018");
        click(setName.findViewById(R.id.tv_save));
        // Saving before the agreement box is ticked is refused with a toast, and no screen is
        // finished.
        assertEquals("请先同意好药品用户协议", lastToast());
        click(setName.findViewById(R.id.agree_checkbox));
        click(setName.findViewById(R.id.tv_save));
        waitForToast("注册成功");
        assertTrue(setName.isFinishing());

        JsonObject created = account("13900000001");
        // The new account points at its drugstore through `drugstoreInfoId`.
        JsonObject shop = server.store().find("drugstores", "drugstoreInfoId", created.get("drugstoreInfoId").getAsLong());
        assertEquals("惠民大药房", shop.get("shopName").getAsString());
        // The stored address joins province, city, district and the street line with no
        // separators; the picked place name is not part of it.
        assertEquals("浙江省杭州市拱墅区湖墅南路1号", shop.get("address").getAsString());
        assertTrue(signInAs("13900000001", "abc12345"));
    }

    @Test
    public void registrationChecksItsInputAndIsRefusedForATakenPhoneOrAWrongInviteCode() {
        // The checks run in order, each click fixing one field so the next message can appear: a
        // two-character code, then a five-character password, then mismatched passwords, then the
        // missing invite code.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.reg_et_phone, "13900000001");
        type(register, R.id.reg_et_smsvaildcode, "56");
        click(register.findViewById(R.id.register_btn));
        assertEquals("短信验证码不正确", lastToast());
        type(register, R.id.reg_et_smsvaildcode, "5678");
        type(register, R.id.reg_et_pwd, "abc12");
        click(register.findViewById(R.id.register_btn));
        assertEquals("请输入6-20位的密码", lastToast());
        type(register, R.id.reg_et_pwd, "abc123");
        type(register, R.id.reg_et_retpeat_pwd, "abc124");
        click(register.findViewById(R.id.register_btn));
        assertEquals("两次密码不一致", lastToast());
        type(register, R.id.reg_et_retpeat_pwd, "abc123");
        click(register.findViewById(R.id.register_btn));
        assertEquals("请输入邀请码", lastToast());
        // None of the refused clicks may have opened the next registration screen.
        assertNull(shadowOf(register).getNextStartedActivity());

        int accounts = server.store().table("accounts").size();
        // Each case is phone, invite code and expected refusal toast: a taken phone with a valid
        // invite, and a fresh phone with a wrong invite.
        String[][] cases = {{PHONE, "EGO2018", "该手机号已注册"}, {"13900000001", "NOPE", "邀请码不正确"}};
        for (String[] c : cases) {
            RegisterSetNameActivity setName = fillRegistration(c[0], c[1]);
            click(setName.findViewById(R.id.agree_checkbox));
            click(setName.findViewById(R.id.tv_save));
            waitForToast(c[2]);
        }
        // An unchanged row count shows that neither refused registration left an account behind.
        assertEquals(accounts, server.store().table("accounts").size());
    }

    @Test
    public void forgottenPasswordIsSetWithTheSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_value, PHONE);
        clickText(login, "忘记密码");
        ForgetPWActivity forget = (ForgetPWActivity) next();
        // The phone typed on the sign-in screen is carried over into the forgotten-password
        // screen.
        assertEquals(PHONE, text(forget, R.id.et_phone));
        click(forget.findViewById(R.id.get_code_btn));
        String code = smsCode(PHONE);
        // Picks a code that cannot equal the real one: if the sent code is `000000` it types
        // `111111`, otherwise `000000`.
        type(forget, R.id.code_value, "000000".equals(code) ? "111111" : "000000");
        type(forget, R.id.password, "newpass1");
        type(forget, R.id.password_confirm, "newpass1");
        click(forget.findViewById(R.id.bt_confirm));
        waitForToast("验证码不正确");

        type(forget, R.id.code_value, code);
        click(forget.findViewById(R.id.bt_confirm));
        waitForToast("设置成功");
        waitForFinish(forget);
        // Passwords are stored as the MD5 of the plain text, so the stored value is compared with
        // `Md5Util.md5` of the new password.
        assertEquals(Md5Util.md5("newpass1"), account(PHONE).get("password").getAsString());
        assertFalse("the old password no longer signs in", signInAs(PHONE, "123456"));
        assertTrue(signInAs(PHONE, "newpass1"));
    }

    @Test
    public void smsCodeIsOnlySentToARegisteredPhone() {
        // A seven-digit number is refused on the screen, and a well-formed but unregistered number
        // is refused by the server.
        ForgetPWActivity forget = Robolectric.buildActivity(ForgetPWActivity.class).setup().get();
        type(forget, R.id.et_phone, "1390000");
        click(forget.findViewById(R.id.get_code_btn));
        assertEquals("请正确输入手机号码", lastToast());
        type(forget, R.id.et_phone, "13900000009");
        click(forget.findViewById(R.id.get_code_btn));
        waitForToast("该手机号未注册");
        // An empty `captchas` table shows that no code was stored for either number.
        assertTrue(server.store().table("captchas").isEmpty());
    }

    @Test
    public void changePasswordFromTheAccountScreen() {
        MainActivity main = signIn();
        AccountActivity accountScreen = fromSettings(main, R.id.relativeLayout_setting_account, AccountActivity.class).get();
        click(accountScreen.findViewById(R.id.relativeLayout_updatepassword));
        UpdatePasswordActivity update = nextController(UpdatePasswordActivity.class).get();

        // Each click below checks one rule in turn: missing old password, missing confirmation,
        // mismatched confirmation, then a four-character new password.
        click(update.findViewById(R.id.bt_update_password));
        assertEquals("请输入原密码", lastToast());
        type(update, R.id.et_old_password, "123456");
        type(update, R.id.et_new_password, "654321");
        click(update.findViewById(R.id.bt_update_password));
        assertEquals("请再次输入密码", lastToast());
        type(update, R.id.et_confirmpassword, "654320");
        click(update.findViewById(R.id.bt_update_password));
        assertEquals("两次密码不一致", lastToast());
        type(update, R.id.et_new_password, "6543");
        type(update, R.id.et_confirmpassword, "6543");
        click(update.findViewById(R.id.bt_update_password));
        assertEquals("请输入6-20位的密码", lastToast());

        // A wrong old password passes the local checks and is only refused by the server, hence
        // the wait for its toast.
        type(update, R.id.et_old_password, "111111");
        type(update, R.id.et_new_password, "654321");
        type(update, R.id.et_confirmpassword, "654321");
        click(update.findViewById(R.id.bt_update_password));
        waitForToast("原密码不正确");
        type(update, R.id.et_old_password, "123456");
        click(update.findViewById(R.id.bt_update_password));
        waitForFinish(update);
        assertEquals(Md5Util.md5("654321"), account(PHONE).get("password").getAsString());
        // Besides the hashed value on the server, the local user settings keep the new password as
        // plain text.
        assertEquals("654321", UserManager.getInstance(update).getPassword());
    }

    @Test
    public void accountScreenShowsTheAccountAndItsNewBoundPhone() {
        MainActivity main = signIn();
        ActivityController<AccountActivity> screen = fromSettings(main, R.id.relativeLayout_setting_account, AccountActivity.class);
        AccountActivity accountScreen = screen.get();
        assertEquals("王店长", text(accountScreen, R.id.tv_truename));
        assertEquals(PHONE, text(accountScreen, R.id.tv_logined_account));
        assertEquals(" 门店管理员 ", text(accountScreen, R.id.tv_menbertype));
        assertEquals(PHONE, text(accountScreen, R.id.tv_bind_phone));

        click(accountScreen.findViewById(R.id.rl_bind));
        PhoneNumberActivity phoneScreen = nextController(PhoneNumberActivity.class).get();
        // The bound phone is masked, keeping the first three and the last four digits.
        assertEquals("已绑定手机号：138****0000", text(phoneScreen, R.id.tv_bound_phone));
        click(phoneScreen.findViewById(R.id.btn_change_phone));
        BindPhoneNumberAcitivity bind = (BindPhoneNumberAcitivity) next();
        assertEquals(PHONE, text(bind, R.id.et_old_phone));
        type(bind, R.id.et_phone, "13900000002");
        click(bind.findViewById(R.id.tv_vaild_code));
        // The code is read from the `captchas` table for the new phone only after the send button
        // is clicked.
        type(bind, R.id.et_vaild_code, smsCode("13900000002"));
        click(bind.findViewById(R.id.bt_confirm));
        waitForFinish(bind);
        returnResult(phoneScreen, bind);
        assertEquals("已绑定手机号：139****0002", text(phoneScreen, R.id.tv_bound_phone));

        // Pausing and resuming makes the account screen show the newly bound phone; the assertion
        // below depends on that refresh.
        screen.pause().resume();
        assertEquals("13900000002", text(accountScreen, R.id.tv_bind_phone));
        // The row is still found by its username, so only `telMobile` changes when the bound phone
        // changes.
        assertEquals("13900000002", account(PHONE).get("telMobile").getAsString());
    }

    @Test
    public void bindingAPhoneNeedsItsOwnCodeAndAFreePhone() {
        // Blanks the stored phone before sign-in so the account shows as unbound and the bind
        // screen hides the old-phone row.
        account(PHONE).addProperty("telMobile", "");
        MainActivity main = signIn();
        AccountActivity accountScreen = fromSettings(main, R.id.relativeLayout_setting_account, AccountActivity.class).get();
        assertEquals("未绑定", text(accountScreen, R.id.tv_bind_phone));
        click(accountScreen.findViewById(R.id.rl_bind));
        BindPhoneNumberAcitivity bind = (BindPhoneNumberAcitivity) next();
        assertEquals(View.GONE, bind.findViewById(R.id.rl_old).getVisibility());

        // A phone already used by another account is refused when a code is requested.
        type(bind, R.id.et_phone, "13800000002");
        click(bind.findViewById(R.id.tv_vaild_code));
        waitForToast("该手机号已被其他账号使用");
        type(bind, R.id.et_phone, "13900000003");
        click(bind.findViewById(R.id.tv_vaild_code));
        String code = smsCode("13900000003");
        // A two-character code is refused on the screen with its own message, while a full-length
        // wrong code is refused by the server.
        type(bind, R.id.et_vaild_code, "12");
        click(bind.findViewById(R.id.bt_confirm));
        assertEquals("请输入正确的验证码", lastToast());
        type(bind, R.id.et_vaild_code, "000000".equals(code) ? "111111" : "000000");
        click(bind.findViewById(R.id.bt_confirm));
        waitForToast("验证码不正确");
        type(bind, R.id.et_vaild_code, code);
        click(bind.findViewById(R.id.bt_confirm));
        waitForFinish(bind);
        // When no phone was bound, the bind screen returns its result straight to the account
        // screen.
        returnResult(accountScreen, bind);
        assertEquals("13900000003", text(accountScreen, R.id.tv_bind_phone));
    }

    @Test
    public void signOutEndsTheSession() {
        final MainActivity main = signIn();
        // Waits for the chat client to finish signing in, so the later check that it is signed out
        // cannot pass just because sign-in had not completed.
        waitUntil(new Condition() {
            public boolean holds() {
                return EMClient.getInstance().isLoggedInBefore();
            }
        });
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        click(tabs.getTabWidget().getChildTabViewAt(2));
        assertEquals(PHONE, text(main, R.id.tv_setting_account));
        click(main.findViewById(R.id.exit_btn));
        // Confirms the sign-out dialog; only after this does the sign-in screen start.
        clickText(main, "退出");
        Activity next = next();

        assertTrue(next instanceof LoginActivity);
        // Sign-out clears the in-memory token and the stored token and password, stops push, signs
        // out of chat, resets the settings labels and sets the drugstore's open status to 0.
        assertNull(AppConfig.token);
        assertEquals("", UserManager.getInstance(main).getToken());
        assertEquals("", UserManager.getInstance(main).getPassword());
        assertTrue(JPushInterface.isPushStopped(main));
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        assertEquals("未登录", text(main, R.id.tv_setting_account));
        assertEquals("登录", text(main, R.id.exit_btn));
        assertEquals(0, UserInfo.getInstance().getDrugstoreInfo().getOpenStatus());
    }

    @Test
    public void chainAdminSignOutForgetsThePassword() {
        MainActivity main = CommentTest.signInAs("13800000009");
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        click(tabs.getTabWidget().getChildTabViewAt(1)); // a chain's admin has no messages tab
        click(main.findViewById(R.id.exit_btn));
        clickText(main, "退出");
        assertTrue(next() instanceof LoginActivity);
        // The chain admin's stored password is cleared on sign-out as well.
        assertEquals("", UserManager.getInstance(main).getPassword());
    }

    @Test
    public void weChatSignInSaysWeChatIsNotInstalled() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        clickText(login, "微信登录");
        assertEquals("未安装微信", lastToast());
        // Without the WeChat app on the device, only a toast is shown and no screen is started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void resetScreensFromTheirManifestEntries() {
        // The reset flag switches `RegisterActivity` into its reset mode, with a reset title and
        // the invite row hidden, so no invite code is typed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra(RegisterSetPwdActivity.resetPwdKey, true);
        RegisterActivity reset = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        assertEquals("重置密码", text(reset, R.id.module_title));
        assertEquals(View.GONE, reset.findViewById(R.id.relateLayout_invite).getVisibility());
        type(reset, R.id.reg_et_phone, PHONE);
        type(reset, R.id.reg_et_smsvaildcode, "5678");
        type(reset, R.id.reg_et_pwd, "reset11");
        type(reset, R.id.reg_et_retpeat_pwd, "reset11");
        click(reset.findViewById(R.id.register_btn));
        waitForFinish(reset);
        assertEquals(Md5Util.md5("reset11"), account(PHONE).get("password").getAsString());

        // The expected code is passed in as an extra, and the screen compares the typed code
        // against it: `1357` is refused, `2468` opens the set-password screen.
        intent = new Intent(RuntimeEnvironment.getApplication(), RegisterGetCodeActivity.class)
                .putExtra(RegisterGetCodeActivity.resetPwdKey, true).putExtra("phone_value_key", PHONE)
                .putExtra(RegisterGetCodeActivity.validCodeKey, "2468");
        RegisterGetCodeActivity getCode = Robolectric.buildActivity(RegisterGetCodeActivity.class, intent).setup().get();
        assertEquals("验证码已发送至" + PHONE, text(getCode, R.id.description_phone_value));
        type(getCode, R.id.code_value, "1357");
        click(getCode.findViewById(R.id.next_btn));
        assertEquals("验证码错误", lastToast());
        type(getCode, R.id.code_value, "2468");
        click(getCode.findViewById(R.id.next_btn));
        RegisterSetPwdActivity setPwd = (RegisterSetPwdActivity) next();
        // In reset mode the completion button carries the reset-success label.
        assertEquals("密码重置成功", text(setPwd, R.id.complete_setpwd_btn));
        type(setPwd, R.id.password1, "reset22");
        // Mismatched passwords are refused on the screen before anything is sent.
        type(setPwd, R.id.password2, "reset23");
        click(setPwd.findViewById(R.id.complete_setpwd_btn));
        assertEquals("两次输入的密码不一致", lastToast());
        type(setPwd, R.id.password2, "reset22");
        click(setPwd.findViewById(R.id.complete_setpwd_btn));
        waitForToast("修改成功");
        assertTrue(setPwd.isFinishing());
        assertEquals(Md5Util.md5("reset22"), account(PHONE).get("password").getAsString());
        // The second reset replaces the first, so only `reset22` is expected to sign in.
        assertTrue("signs in after the reset", signInAs(PHONE, "reset22"));
    }
}
