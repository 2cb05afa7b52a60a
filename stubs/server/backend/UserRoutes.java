package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Random;

/**
 * The account's own calls (UserShopApi): registering a store, the password (forgotten, reset, changed),
 * the bound phone and signing out. SMS codes that the app asks for are kept in the "captchas" table
 * {telMobile, captcha, purpose, createDate} (a code is read there as the user reads the SMS), and a code is
 * used up by the call that takes it. Passwords arrive as the upper-case MD5 hex that the app sends.
 */
final class UserRoutes {

    private static final Random RANDOM = new Random();

    private UserRoutes() {
    }

    static void register(final ShopServer server) {
        final Store store = server.store();

        // UserShopApi.registerShop: JSON {username, password, inviteCode, validCode, shopInfoVO:{lat, lng, cityName,
        // provinceName, districtName, componentAddr, shopName}} -> a new store and its admin account.
        // The registration screens ask for no SMS (RegisterActivity sends no code request), so validCode is taken as typed.
        server.openRoute("/shop/register", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                String phone = call.str("username");
                String password = call.str("password");
                String invite = call.str("inviteCode");
                JsonElement vo = call.get("shopInfoVO");
                if (phone == null || phone.trim().length() != 11 || password == null || password.isEmpty()) {
                    return Reply.fail(0, "请输入手机号和密码");
                }
                if (!call.has("validCode")) {
                    return Reply.fail(0, "请输入短信验证码");
                }
                if (invite == null || store.where("inviteCodes", "inviteCode", invite.trim()).isEmpty()) {
                    return Reply.fail(0, "邀请码不正确");
                }
                if (accountOf(store, phone.trim()) != null) {
                    return Reply.fail(0, "该手机号已注册");
                }
                if (vo == null || !vo.isJsonObject() || Store.text(vo.getAsJsonObject(), "shopName") == null) {
                    return Reply.fail(0, "请填写店铺信息");
                }
                JsonObject info = vo.getAsJsonObject();
                JsonObject inviter = store.where("inviteCodes", "inviteCode", invite.trim()).get(0);

                JsonObject shop = new JsonObject();
                shop.addProperty("shopInfoId", store.nextId("drugstores", "shopInfoId"));
                shop.addProperty("drugstoreInfoId", 0);
                for (String field : new String[]{"shopName", "provinceName", "cityName", "districtName", "componentAddr"}) {
                    shop.addProperty(field, Store.text(info, field));
                }
                shop.addProperty("shortShopName", Store.text(info, "shopName"));
                shop.addProperty("streetAddr", Store.text(info, "componentAddr"));
                shop.addProperty("address", Store.text(info, "provinceName") + Store.text(info, "cityName")
                        + Store.text(info, "districtName") + Store.text(info, "componentAddr"));
                shop.addProperty("lat", Store.text(info, "lat"));
                shop.addProperty("lng", Store.text(info, "lng"));
                shop.addProperty("contactPhone", phone.trim());
                shop.addProperty("openStatus", 0);
                shop.addProperty("isChain", 0);
                shop.addProperty("inviteCode", Store.text(inviter, "inviteCode"));
                store.insert("drugstores", "drugstoreInfoId", shop);
                shop.addProperty("huanxinid", "shop" + Store.num(shop, "drugstoreInfoId"));
                shop.addProperty("huanxinpassword", "shop" + Store.num(shop, "drugstoreInfoId"));

                JsonObject account = new JsonObject();
                account.addProperty("username", phone.trim());
                account.addProperty("password", password);
                account.addProperty("nickname", Store.text(info, "shopName"));
                account.addProperty("telMobile", phone.trim());
                account.addProperty("accountType", "TYPEShopAdmin");
                account.addProperty("userTypeName", "门店管理员");
                account.addProperty("hasShop", true);
                account.addProperty("isAdvisory", 1);
                account.addProperty("logonNo", 0);
                account.addProperty("pushid", "");
                account.addProperty("shopInfoId", Store.num(shop, "shopInfoId"));
                account.addProperty("drugstoreInfoId", Store.num(shop, "drugstoreInfoId"));
                store.insert("accounts", "userid", account);
                return Reply.ok();
            }
        });

        // UserShopApi.sendPasswordCaptcha: telMobile -> an SMS code for resetting that account's password.
        server.openRoute("/user/password/captcha/send", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                String phone = call.str("telMobile");
                if (phone == null || accountOf(store, phone.trim()) == null) {
                    return Reply.fail(0, "该手机号未注册");
                }
                sendCaptcha(store, phone.trim(), "password");
                return Reply.ok();
            }
        });

        // UserShopApi.sendPasswordCode: telMobile, captcha, password -> the account's new password.
        server.openRoute("/user/password/send", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                String phone = call.str("telMobile");
                JsonObject account = phone == null ? null : accountOf(store, phone.trim());
                if (account == null) {
                    return Reply.fail(0, "该手机号未注册");
                }
                if (!useCaptcha(store, phone.trim(), "password", call.str("captcha"))) {
                    return Reply.fail(0, "验证码不正确");
                }
                if (!call.has("password")) {
                    return Reply.fail(0, "请输入新密码");
                }
                account.addProperty("password", call.str("password"));
                return Reply.ok();
            }
        });

        // UserShopApi.forgetPassword: phoneNumber, newPassword, validCode in the query -> the account's new password.
        // The screens on this path ask for no SMS, so validCode is taken as typed.
        server.openRoute("/shop/open/forgetPassword", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                String phone = call.str("phoneNumber");
                JsonObject account = phone == null ? null : accountOf(store, phone.trim());
                if (account == null) {
                    return Reply.fail(0, "该手机号未注册");
                }
                if (!call.has("validCode")) {
                    return Reply.fail(0, "请输入短信验证码");
                }
                if (!call.has("newPassword")) {
                    return Reply.fail(0, "请输入新密码");
                }
                account.addProperty("password", call.str("newPassword"));
                return Reply.ok();
            }
        });

        // UserShopApi.updatePassword: password (old), newPassword, confirmPassword -> the signed-in account's new password.
        server.route("/user/password/update", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject account = call.account();
                if (!Store.same(account.get("password"), call.str("password"))) {
                    return Reply.fail(0, "原密码不正确");
                }
                if (!call.has("newPassword") || !call.str("newPassword").equals(call.str("confirmPassword"))) {
                    return Reply.fail(0, "两次密码不一致");
                }
                account.addProperty("password", call.str("newPassword"));
                return Reply.ok();
            }
        });

        // UserShopApi.getShopCaptcha: newTelMobile -> an SMS code for binding that phone.
        server.route("/user/shop/captcha", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                String phone = call.str("newTelMobile");
                if (phone == null || phone.trim().length() != 11) {
                    return Reply.fail(0, "请输入正确的手机号");
                }
                JsonObject owner = accountOf(store, phone.trim());
                if (owner != null && Store.num(owner, "userid") != Store.num(call.account(), "userid")) {
                    return Reply.fail(0, "该手机号已被其他账号使用");
                }
                sendCaptcha(store, phone.trim(), "bind");
                return Reply.ok();
            }
        });

        // UserShopApi.updateShopMobile: userid, [telMobile (the old one)], newTelMobile, captcha -> the bound phone.
        server.route("/user/shop/mobile/update", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject account = call.account();
                if (call.longVal("userid", 0) != Store.num(account, "userid")) {
                    return Reply.fail(0, "只能修改自己的手机号");
                }
                String bound = Store.text(account, "telMobile");
                if (bound != null && !bound.isEmpty() && !bound.equals(call.str("telMobile"))) {
                    return Reply.fail(0, "原手机号不正确");
                }
                String phone = call.str("newTelMobile");
                if (phone == null || !useCaptcha(store, phone.trim(), "bind", call.str("captcha"))) {
                    return Reply.fail(0, "验证码不正确");
                }
                account.addProperty("telMobile", phone.trim());
                return Reply.ok();
            }
        });

        // UserShopApi.logout -> the session ends (its token is refused from now on).
        server.route("/logout", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                server.closeSession(call.header("Authorization"));
                return Reply.ok();
            }
        });
    }

    /** The account that signs in with this phone, or else has it bound; null when none. */
    static JsonObject accountOf(Store store, String phone) {
        List<JsonObject> found = store.where("accounts", "username", phone);
        if (found.isEmpty()) {
            found = store.where("accounts", "telMobile", phone);
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private static void sendCaptcha(Store store, String phone, String purpose) {
        JsonObject row = new JsonObject();
        row.addProperty("telMobile", phone);
        row.addProperty("captcha", String.format("%06d", RANDOM.nextInt(1000000)));
        row.addProperty("purpose", purpose);
        row.addProperty("createDate", Store.now());
        store.table("captchas").add(row);
    }

    /** Whether code is the latest one sent to the phone for this purpose; a right code is used up. */
    private static boolean useCaptcha(Store store, String phone, String purpose, String code) {
        JsonObject latest = null;
        for (JsonObject row : store.where("captchas", "telMobile", phone)) {
            if (purpose.equals(Store.text(row, "purpose"))) {
                latest = row;
            }
        }
        if (latest == null || code == null || !code.trim().equals(Store.text(latest, "captcha"))) {
            return false;
        }
        store.table("captchas").remove(latest);
        return true;
    }
}
