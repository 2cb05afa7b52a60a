package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The settings tab's calls (MiscApi): feedback, the latest app version, and the store's consultation
 * receiver (the staff account with isAdvisory 1). Releases live in "appVersions" {clientTypeCode, appVersion,
 * isForce ("1" forced), appUpgradeUrl}, feedback in "feedbacks".
 */
final class SettingRoutes {

    private SettingRoutes() {
    }

    static void register(final ShopServer server) {
        final Store store = server.store();

        // MiscApi.saveFeedback: feedbackContent, [phoneNumber] -> a new feedback row.
        server.route("/feedback/save", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                String content = call.str("feedbackContent");
                if (content == null || content.trim().isEmpty()) {
                    return Reply.fail(0, "请填写反馈内容");
                }
                JsonObject row = new JsonObject();
                row.addProperty("userid", Store.num(call.account(), "userid"));
                row.addProperty("drugstoreInfoId", Store.num(call.account(), "drugstoreInfoId"));
                row.addProperty("feedbackContent", content);
                row.addProperty("phoneNumber", call.str("phoneNumber"));
                row.addProperty("createDate", Store.now());
                store.insert("feedbacks", "feedbackId", row);
                return Reply.ok();
            }
        });

        // MiscApi.checkVersion: clientTypeCode, appVersion, isAutoUpgrade -> entity UpdateResultModel.DataModel
        // {appVersion, isForce, appUpgradeUrl} of the newest release above appVersion (forced when any release
        // above it is), or no entity when the client is up to date.
        server.openRoute("/app/version/latest", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                String current = call.str("appVersion");
                if (current == null || current.trim().isEmpty()) {
                    return Reply.fail(0, "缺少版本号");
                }
                JsonObject newest = null;
                boolean forced = false;
                for (JsonObject release : store.where("appVersions", "clientTypeCode", call.longVal("clientTypeCode", 1))) {
                    String version = Store.text(release, "appVersion");
                    if (compare(version, current) <= 0) {
                        continue;
                    }
                    forced |= "1".equals(Store.text(release, "isForce"));
                    if (newest == null || compare(version, Store.text(newest, "appVersion")) > 0) {
                        newest = release;
                    }
                }
                if (newest == null) {
                    return Reply.ok();
                }
                JsonObject data = new JsonObject();
                data.addProperty("appVersion", Store.text(newest, "appVersion"));
                data.addProperty("isForce", forced ? "1" : "0");
                data.addProperty("appUpgradeUrl", Store.text(newest, "appUpgradeUrl"));
                return Reply.ok(data);
            }
        });

        // MiscApi.listAdvisories -> entity List<ChatRevicer> {userid, nickname, username, userTypeName}: the staff
        // accounts of the caller's store.
        server.route("/user/shop/advisory/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonArray list = new JsonArray();
                for (JsonObject staff : store.where("accounts", "drugstoreInfoId", Store.num(call.account(), "drugstoreInfoId"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("userid", Store.num(staff, "userid"));
                    row.addProperty("nickname", Store.text(staff, "nickname"));
                    row.addProperty("username", Store.text(staff, "username"));
                    row.addProperty("userTypeName", Store.text(staff, "userTypeName"));
                    list.add(row);
                }
                return Reply.ok(list);
            }
        });

        // MiscApi.saveAdvisory: userid -> that staff member receives the store's consultations, and no one else.
        server.route("/user/shop/advisory/save", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                long storeId = Store.num(call.account(), "drugstoreInfoId");
                JsonObject chosen = store.find("accounts", "userid", call.longVal("userid", 0));
                if (chosen == null || Store.num(chosen, "drugstoreInfoId") != storeId) {
                    return Reply.fail(0, "该人员不属于本店");
                }
                for (JsonObject staff : store.where("accounts", "drugstoreInfoId", storeId)) {
                    staff.addProperty("isAdvisory", staff == chosen ? 1 : 0);
                }
                return Reply.ok();
            }
        });
    }

    /** Compares dotted version numbers ("2.10.0" > "2.9.1"). */
    static int compare(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
