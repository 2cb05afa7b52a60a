/*
 * Registers three routes that list, mark read, or delete notifications, each limited to rows whose
 * drugstoreInfoId is among the calling account's drugstore ids; the list sorts by createDate
 * compared as text in descending order, and a missing or unowned notification fails.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The store's notifications (MiscApi): the list, newest first; marking one read; deleting one. */
final class NotifyRoutes {

    private NotifyRoutes() {
    }

    static void register(final ShopServer server) {
        final Store store = server.store();

        // MiscApi.listNotifications: page of NotifyMessage, newest first.
        server.route("/shop/notification/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<Long> ids = AccountRoutes.drugstoreIds(store, call.account());
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject n : store.table("notifications")) {
                    if (ids.contains(Store.num(n, "drugstoreInfoId"))) {
                        rows.add(n);
                    }
                }
                Collections.sort(rows, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Store.text(b, "createDate").compareTo(Store.text(a, "createDate"));
                    }
                });
                return Reply.page(rows, call);
            }
        });

        // MiscApi.updateNotificationReadStatus: shopMessageId, drugstoreInfoId -> no entity; marks it read.
        server.route("/shop/notification/read/status/update", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject n = own(store, call);
                if (n == null) {
                    return Reply.fail(0, "通知不存在");
                }
                n.addProperty("isRead", 1);
                return Reply.ok();
            }
        });

        // MiscApi.deleteNotification: shopMessageId -> no entity; removes it.
        server.route("/shop/notification/delete", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject n = own(store, call);
                if (n == null) {
                    return Reply.fail(0, "通知不存在");
                }
                store.table("notifications").remove(n);
                return Reply.ok();
            }
        });
    }

    /** The notification the call names (shopMessageId) if it belongs to a store the account sees, else null. */
    private static JsonObject own(Store store, Call call) {
        JsonObject n = store.find("notifications", "shopMessageId", call.longVal("shopMessageId", 0));
        if (n == null || !AccountRoutes.drugstoreIds(store, call.account()).contains(Store.num(n, "drugstoreInfoId"))) {
            return null;
        }
        return n;
    }
}
