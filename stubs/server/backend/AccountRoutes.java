package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-in and the signed-in account: UserShopApi.login, UserShopApi.getUserInfo, MiscApi.updatePushSetting.
 * Accounts live in the "accounts" table (password kept as the upper-case MD5 hex that the app sends),
 * their stores in "drugstores".
 */
final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(final ShopServer server) {
        final Store store = server.store();

        // UserShopApi.login: username, password (upper-case MD5 hex), pushid -> entity UserTokenInfo {token},
        // and the token in the Authorization header.
        server.openRoute("/login", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                String username = call.str("username");
                String password = call.str("password");
                if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) {
                    return Reply.fail(0, "请输入手机号和密码");
                }
                List<JsonObject> found = store.where("accounts", "username", username.trim());
                JsonObject account = found.isEmpty() ? null : found.get(0);
                if (account == null || !password.equals(Store.text(account, "password"))) {
                    return Reply.fail(0, "用户名或密码错误");
                }
                account.addProperty("logonNo", Store.num(account, "logonNo") + 1);
                if (call.has("pushid")) {
                    account.addProperty("pushid", call.str("pushid"));
                }
                String token = server.openSession(account);
                call.responseHeader("Authorization", token);
                JsonObject tokenInfo = new JsonObject();
                tokenInfo.addProperty("token", token);
                return Reply.ok(tokenInfo);
            }
        });

        // UserShopApi.getUserInfo: oauAppType -> entity UserInfo (the account and its drugstoreInfo).
        server.route("/user/info", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                return Reply.ok(userInfo(store, call.account()));
            }
        });

        // MiscApi.updatePushSetting: pushid (LoginActivity's form call sends pushId) -> no entity.
        server.route("/user/push/update", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                String pushid = call.first("pushid", "pushId");
                if (pushid == null) {
                    return Reply.fail(0, "推送ID为空");
                }
                call.account().addProperty("pushid", pushid);
                return Reply.ok();
            }
        });
    }

    /** The account as UserInfo reads it: its fields but the password, and its store as drugstoreInfo. */
    static JsonObject userInfo(Store store, JsonObject account) {
        JsonObject info = Store.copy(account);
        info.remove("password");
        info.remove("demandLogDate");
        JsonObject shop = store.find("drugstores", "drugstoreInfoId", Store.num(account, "drugstoreInfoId"));
        if (shop != null) {
            info.add("drugstoreInfo", drugstoreInfo(store, shop));
        }
        return info;
    }

    /** A store as DrugStoreInfoDTO reads it, its counts taken from what the store holds. */
    static JsonObject drugstoreInfo(Store store, JsonObject shop) {
        JsonObject dto = Store.copy(shop);
        long id = Store.num(shop, "drugstoreInfoId");
        List<JsonObject> devices = store.where("devices", "drugstoreInfoId", id);
        dto.addProperty("syjDeviceNum", devices.size());
        dto.addProperty("medicineCount", store.where("drugs", "drugstoreInfoId", id).size());
        dto.addProperty("drugstoreNum", store.where("drugstores", "shopInfoId", Store.num(shop, "shopInfoId")).size());
        dto.addProperty("defaultDrugstoreInfoId", id);
        String shortName = Store.text(shop, "shortShopName");
        dto.addProperty("defaultShopName", shortName != null ? shortName : Store.text(shop, "shopName"));
        if (!devices.isEmpty()) {
            JsonObject device = devices.get(0);
            dto.addProperty("defaultDeviceInfoId", Store.num(device, "deviceInfoId"));
            dto.addProperty("defaultDeviceCode", Store.text(device, "deviceCode"));
            dto.addProperty("defaultDeviceName", Store.text(device, "deviceName"));
        }
        return dto;
    }

    /**
     * The stores whose data the account sees: every store of its chain for a chain admin
     * (accountType TYPEChainAdmin), else its own store.
     */
    static List<Long> drugstoreIds(Store store, JsonObject account) {
        List<Long> ids = new ArrayList<Long>();
        JsonObject own = store.find("drugstores", "drugstoreInfoId", Store.num(account, "drugstoreInfoId"));
        if ("TYPEChainAdmin".equals(Store.text(account, "accountType")) && own != null) {
            for (JsonObject shop : store.where("drugstores", "shopInfoId", Store.num(own, "shopInfoId"))) {
                ids.add(Store.num(shop, "drugstoreInfoId"));
            }
        } else {
            ids.add(Store.num(account, "drugstoreInfoId"));
        }
        return ids;
    }
}
