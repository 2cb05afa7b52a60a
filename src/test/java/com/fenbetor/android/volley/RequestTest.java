/*
 * Exercises the Volley request layer against the ShopServer that ShopCase starts for each test. A
 * login stores the returned token in AppConfig, and a later listing request then succeeds or is
 * refused depending on that token. A request to an unknown path reaches the callback's error hook.
 * Each callback writes into a one-slot array field, and await runs the main looper through
 * waitUntil until that slot is filled, so a test builds the callback before sending and calls
 * await after.
 */
package com.fenbetor.android.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.AppConfig;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserTokenInfo;
import com.fenbetor.egodrug.drugstore.ShopCase;
import com.fenbetor.egodrug.drugstore.api.MiscApi;
import com.fenbetor.egodrug.drugstore.api.UserShopApi;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.model.NotifyMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestTest extends ShopCase {

    /**
     * One-slot holders that the anonymous callbacks can write into. callback clears answer, so
     * await never returns the previous request's response.
     */
    private final ResponseEntity[] answer = new ResponseEntity[1];
    private final VolleyError[] error = new VolleyError[1];

    /**
     * Resets the shared slot before the request goes out. Without this reset, the second await in
     * a test would return at once with the first response.
     */
    private ResponseCallback callback(Activity activity) {
        answer[0] = null;
        return new ResponseCallback(activity) {
            @Override
            public void onResponse(ResponseEntity response) {
                answer[0] = response;
            }
        };
    }

    /**
     * Waits through ShopCase.waitUntil, which idles the main looper in 10 ms steps and fails the
     * test if no response arrives within 15 s.
     */
    private ResponseEntity await() {
        waitUntil(new Condition() {
            public boolean holds() {
                return answer[0] != null;
            }
        });
        return answer[0];
    }

    /**
     * Sends a fixed phone number with the given password. The success test and the refusal test
     * differ only in this value.
     */
    private void login(Activity activity, String password) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", "13800000000");
        params.put("password", password);
        UserShopApi.login(params, callback(activity));
    }

    @Test
    public void entityPageAndTokenGoThroughTheApiClasses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts with no token, so the token checked afterwards can only have come from this
        // login.
        AppConfig.token = null;
        login(activity, "E10ADC3949BA59ABBE56E057F20F883E");
        ResponseEntity login = await();
        assertTrue(login.getSuccess());
        String token = ((UserTokenInfo) login.getEntity()).getToken();
        assertNotNull(token);
        assertEquals("the Authorization header carries the token", token, AppConfig.token);

        // the next request sends it: the list is the store's, not a refusal
        MiscApi.listNotifications(new HashMap(), callback(activity));
        // The listing request carries the token set by the login above. Three items and no next
        // page are what the store returns for this account.
        ResponseEntity page = await();
        assertTrue(page.getMessage(), page.getSuccess());
        List<NotifyMessage> list = ((PageEntity) page.getEntity()).getList();
        assertEquals(3, list.size());
        assertEquals("newest first, parsed into the item type", 4001, list.get(0).getShopMessageId());
        assertFalse(((PageEntity) page.getEntity()).getHasNextPage());
    }

    @Test
    public void wrongPasswordAndMissingSessionAreRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared so that the listing request below goes out with no session token.
        AppConfig.token = null;
        login(activity, "0000");
        ResponseEntity login = await();
        assertFalse(login.getSuccess());
        assertEquals("用户名或密码错误", login.getMessage());

        MiscApi.listNotifications(new HashMap(), callback(activity));
        // Without a token, the listing request comes back with return code 1002 instead of a page.
        assertEquals(1002, await().getReturnCode());
    }

    @Test
    public void aFailedRequestReachesTheErrorHook() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built directly rather than through an Api class, so the path can be one the server does
        // not serve. Only onError is overridden, so error[0] is the only signal.
        GsonRequest request = new GsonRequest("/no/such/path", new ResponseCallback(activity) {
            @Override
            public void onError(VolleyError e) {
                error[0] = e;
            }
        });
        // Queued through the application singleton with the hide flag set to true.
        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, true);
        waitUntil(new Condition() {
            public boolean holds() {
                return error[0] != null;
            }
        });
        // networkResponse is present because the server did answer, and its 404 status is what
        // Volley handed to onError.
        assertEquals(404, error[0].networkResponse.statusCode);
    }
}
