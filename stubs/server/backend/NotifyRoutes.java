package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The store's notifications (MiscApi): the list, newest first. */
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
    }
}
