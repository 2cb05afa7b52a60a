/*
 * Registers the home screen's five routes on the server; they read the shared Store's tables and
 * return Reply results. Notification counts and the two money summaries cover only the stores that
 * AccountRoutes.drugstoreIds gives for the calling account. The demand count instead uses the
 * account's own drugstoreInfoId, and counts requests created after its demandLogDate that no offer
 * from that store answers. The log-save route sets that date to now, which lowers later counts.
 * Money totals are summed as doubles and passed out through Store.cents.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

/**
 * The home screen's figures (HomeFragment): unread notifications, the store's operation summary,
 * the self-service month summary, and customers' new drug requests. All are computed from the tables.
 */
final class HomeRoutes {

    /** Online order status: 3 = completed (OrderDetailActivity). */
    static final int ORDER_COMPLETED = 3;

    private HomeRoutes() {
    }

    static void register(final ShopServer server) {
        final Store store = server.store();

        // MiscApi.getNotificationCount: isRead (optional) -> entity Long, the store's notifications with that flag.
        server.route("/shop/notification/count/get", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<Long> ids = AccountRoutes.drugstoreIds(store, call.account());
                long count = 0;
                for (JsonObject n : store.table("notifications")) {
                    if (ids.contains(Store.num(n, "drugstoreInfoId"))
                            && (!call.has("isRead") || Store.same(n.get("isRead"), call.str("isRead")))) {
                        count++;
                    }
                }
                return Reply.ok(new JsonPrimitive(count));
            }
        });

        // ReportApi.getOperationSummary -> entity ShopHomeSummaryModel
        // {accumulativeMoney, memberCount, completeOrderCount, sameDayBusinessMoney}.
        server.route("/shop/report/operation/summary", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<Long> ids = AccountRoutes.drugstoreIds(store, call.account());
                String today = Store.today();
                double total = 0;
                double todayTotal = 0;
                long completed = 0;
                for (JsonObject order : store.table("orders")) {
                    if (!ids.contains(Store.num(order, "drugstoreInfoId"))
                            || Store.num(order, "status") != ORDER_COMPLETED) {
                        continue;
                    }
                    completed++;
                    total += Store.money(order, "totalFee");
                    if (Store.on(order, "completeTime", today)) {
                        todayTotal += Store.money(order, "totalFee");
                    }
                }
                long members = 0;
                for (JsonObject member : store.table("members")) {
                    if (ids.contains(Store.num(member, "drugstoreInfoId"))) {
                        members++;
                    }
                }
                JsonObject summary = new JsonObject();
                summary.add("accumulativeMoney", Store.cents(total));
                summary.addProperty("memberCount", members);
                summary.addProperty("completeOrderCount", completed);
                summary.add("sameDayBusinessMoney", Store.cents(todayTotal));
                return Reply.ok(summary);
            }
        });

        // SelfServiceApi.getMonthMoneySummary -> entity SelfServiceHomeSummary
        // {sumTurnoverFee, todayTurnoverFee, todayTotalFee, todayRefundMoney}, from the self-service orders
        // of the store's devices: sales this month less refunds this month, and today's sales and refunds.
        server.route("/syj/order/month/money/summary", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<Long> ids = AccountRoutes.drugstoreIds(store, call.account());
                String today = Store.today();
                String month = Store.thisMonth();
                double monthSales = 0;
                double monthRefunds = 0;
                double todaySales = 0;
                double todayRefunds = 0;
                for (JsonObject order : store.table("syjOrders")) {
                    if (!ids.contains(Store.num(order, "drugstoreInfoId"))) {
                        continue;
                    }
                    double fee = Store.money(order, "fee");
                    if (paid(order)) {
                        if (Store.on(order, "orderDate", month)) {
                            monthSales += fee;
                        }
                        if (Store.on(order, "orderDate", today)) {
                            todaySales += fee;
                        }
                    }
                    if (Store.num(order, "refundsStatusCode") == 1) {
                        if (Store.on(order, "refundsDate", month)) {
                            monthRefunds += fee;
                        }
                        if (Store.on(order, "refundsDate", today)) {
                            todayRefunds += fee;
                        }
                    }
                }
                JsonObject summary = new JsonObject();
                summary.add("sumTurnoverFee", Store.cents(monthSales - monthRefunds));
                summary.add("todayTurnoverFee", Store.cents(todaySales - todayRefunds));
                summary.add("todayTotalFee", Store.cents(todaySales));
                summary.add("todayRefundMoney", Store.cents(todayRefunds));
                return Reply.ok(summary);
            }
        });

        // DemandApi.getNewDemandCount -> Long (in entity and data): customers' drug requests made since the
        // account last opened the request list, that the store has not yet answered.
        server.route("/user/medicine/demand/count/new", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                String since = Store.text(call.account(), "demandLogDate");
                long shopId = Store.num(call.account(), "drugstoreInfoId");
                long count = 0;
                for (JsonObject demand : store.table("demands")) {
                    String created = Store.text(demand, "createDate");
                    if (since != null && (created == null || created.compareTo(since) <= 0)) {
                        continue;
                    }
                    if (!offeredBy(demand, shopId)) {
                        count++;
                    }
                }
                JsonObject reply = Reply.ok(new JsonPrimitive(count));
                reply.add("data", new JsonPrimitive(count));
                return reply;
            }
        });

        // DemandApi.saveDemandLog -> no entity; marks the requests seen now.
        server.route("/user/medicine/demand/log/save", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                call.account().addProperty("demandLogDate", Store.now());
                return Reply.ok();
            }
        });
    }

    /** Self-service order status 1 paid, 2 refunded after payment, 3 done; 0 unpaid, 4/5 closed. */
    static boolean paid(JsonObject syjOrder) {
        long status = Store.num(syjOrder, "statusCode");
        return status >= 1 && status <= 3;
    }

    static boolean offeredBy(JsonObject demand, long drugstoreInfoId) {
        JsonElement offers = demand.get("userMedicineDemandOffers");
        if (offers == null || !offers.isJsonArray()) {
            return false;
        }
        for (JsonElement offer : (JsonArray) offers) {
            if (offer.isJsonObject() && Store.num(offer.getAsJsonObject(), "drugstoreInfoId") == drugstoreInfoId) {
                return true;
            }
        }
        return false;
    }
}
