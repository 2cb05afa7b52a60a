/*
 * Drives the app's start from WelcomeActivity through the guide, sign-in and the home screen. It
 * checks which screen each launch opens and what the server store records. The database, the saved
 * account and whether the guide was shown all carry over between launch() calls within one test,
 * and the assertions depend on that. The tests read the first account's logonNo as a count of
 * sign-in requests: it is 12 before any is sent.
 */
package com.fenbetor.egodrug.drugstore.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.ShopCase;
import com.fenbetor.egodrug.drugstore.module.introduce.StoreIntroduceActivity;
import com.fenbetor.egodrug.drugstore.module.order.OrderActivity;
import com.fenbetor.egodrug.drugstore.module.user.LoginActivity;
import com.fenbetor.egodrug.drugstore.module.user.UpdatePasswordActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends ShopCase {

    /**
     * setup() runs the welcome screen through create, start and resume, and next() returns the
     * activity it started. That is the guide on first start, sign-in when no account is saved, and
     * MainActivity when one is saved.
     */
    private static Activity launch() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        return next();
    }

    private JsonObject account() {
        return server.store().table("accounts").get(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launchCreatesTheDatabaseThenSignsInOrSignsInByItself() {
        Activity guide = launch();
        // The first launch creates the EgoDrugDB database file.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("EgoDrugDB").exists());
        assertTrue("first start: the guide", guide instanceof GuideActivity);
        clickText(guide, "跳过");
        assertTrue(next() instanceof LoginActivity);

        // The second launch skips the guide, and with no account saved it opens sign-in.
        assertTrue("no account saved: sign-in", launch() instanceof LoginActivity);
        signIn();
        assertTrue("account saved: signed in by itself", launch() instanceof MainActivity);
        // signIn() sends one request and the automatic sign-in a second, so logonNo goes from 12
        // to 14.
        assertEquals(14, number(account(), "logonNo"));
    }

    /**
     * JsonObject.get returns null for a missing field, so a missing field here ends in a
     * NullPointerException.
     */
    private static long number(JsonObject row, String field) {
        return row.get(field).getAsLong();
    }

    @Test
    public void guidePagesLeadToSignInOnce() {
        GuideActivity guide = (GuideActivity) launch();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        assertEquals(3, pager.getAdapter().getCount());
        // Moves to the last of the three pages before tapping its button.
        pager.setCurrentItem(2);
        clickText(guide, "立即体验");
        assertTrue(next() instanceof LoginActivity);
        // The guide is shown only once; the next launch goes straight to sign-in.
        assertTrue("not shown again", launch() instanceof LoginActivity);
    }

    @Test
    public void signInOpensTheStoreAndRefusesWrongInput() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = (EditText) login.findViewById(R.id.phone_value);
        EditText password = (EditText) login.findViewById(R.id.password_value);
        // An empty phone field, then an empty password, each stop at a toast. logonNo staying at
        // 12 shows that no request went out.
        click(login.findViewById(R.id.login_btn));
        assertEquals("请输入手机号", lastToast());
        phone.setText("13800000000");
        click(login.findViewById(R.id.login_btn));
        assertEquals("请输入密码", lastToast());
        assertEquals("no request sent", 12, number(account(), "logonNo"));

        password.setText("654321");
        click(login.findViewById(R.id.login_btn));
        // The wrong-password reply comes back later, so the test polls for its toast.
        waitUntil(new Condition() {
            public boolean holds() {
                return "用户名或密码错误".equals(lastToast());
            }
        });

        password.setText("123456");
        click(login.findViewById(R.id.login_btn));
        final MainActivity main = (MainActivity) next();
        // The shop name is filled in only after the sign-in reply, so the test waits for a
        // non-empty name.
        waitUntil(new Condition() {
            public boolean holds() {
                return text(main, R.id.tv_shop_name).length() > 0;
            }
        });
        assertEquals("康宁大药房（人民路店）", text(main, R.id.tv_shop_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_shop_status).getVisibility());
    }

    @Test
    public void homeShowsTheFiguresAndOpensTheTiles() {
        final MainActivity main = signIn();
        waitUntil(new Condition() {
            public boolean holds() {
                // The income field waits until it leaves its initial 0.00.
                return !text(main, R.id.tv_income).equals("0.00");
            }
        });
        assertEquals("净收入总额", text(main, R.id.tv_income_label));
        waitUntil(new Condition() {
            public boolean holds() {
                return main.findViewById(R.id.is_new_notify).getVisibility() == View.VISIBLE;
            }
        });

        // The expected member count is taken from the store's member rows for drugstore 1001
        // before switching tabs.
        final String members = String.valueOf(server.store().where("members", "drugstoreInfoId", 1001).size());
        clickText(main, "门店");
        waitUntil(new Condition() {
            public boolean holds() {
                return text(main, R.id.tv_member_num).equals(members);
            }
        });
        // On the store tab the income label changes to the monthly figure.
        assertEquals("本月营业额", text(main, R.id.tv_income_label));
        GridView tiles = (GridView) main.findViewById(R.id.gv_main);
        // The store tab shows four tiles, and the first one opens the orders screen.
        assertEquals(4, tiles.getAdapter().getCount());
        clickItem(tiles, 0);
        assertTrue(next() instanceof OrderActivity);

        click(main.findViewById(R.id.rl_storesetting));
        assertTrue(next() instanceof StoreIntroduceActivity);
    }

    @Test
    public void defaultPasswordLeadsToChangingIt() {
        // addProperty replaces the stored logonNo before sign-in. With 0, the home screen offers
        // the change-password button.
        account().addProperty("logonNo", 0);
        MainActivity main = signIn();
        clickText(main, "立即修改");
        assertTrue(next() instanceof UpdatePasswordActivity);
    }
}
