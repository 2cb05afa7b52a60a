/*
 * Answers the store-statistics routes by scanning the in-memory orders, members and measurement
 * tables on every call, with no caching and no writes back to the store. Each route first asks
 * ReviewRoutes.visibleStores for the store ids and refuses when it gives null; the detail routes
 * also refuse a searchType outside 1 to 3. Figures are built by comparing date keys from key()
 * with the period keys from buckets(), and each measurement is paired with its member so that
 * boughtOn and activeDays can look up that member's orders and purchases. Rates come from rate(),
 * a percentage to one decimal that is 0 for an empty whole; for example, 1 of 3 gives 1000/3 =
 * 333.3, rounded to 333 and then divided by 10 to give 33.3.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The store's statistics (ReportApi), computed from its orders, members and members' health measurements:
 * the overview cards and the per-day (per-month for a year) details of turnover and orders, members and chronic
 * disease. drugstoreInfoId picks one of the account's stores; absent or 0, all of them.
 * A detail's searchType is 1 (the last 7 days), 2 (30 days) or 3 (the last 12 months); its resultList runs newest
 * first, dated yyyyMMdd (yyyyMM for months).
 */
final class ReportRoutes {

    /** Tables of measurements (rows with shopMemberId and measureDate) and of purchases (shopMemberId, purchaseDate). */
    static final String[] MEASUREMENTS = {"memberPressures", "memberSugars"};
    static final String PURCHASES = "memberPurchases";

    /** Online order status: 3 completed; 4 cancelled and 5 closed. */
    static final int COMPLETED = 3;

    private ReportRoutes() {
    }

    static void register(final ShopServer server) {
        final Store store = server.store();

        // ReportApi.getOrderBusinessCount -> StatisticPrewModel {allMoney, todayMoney, newCount, comCount}.
        server.route("/shop/report/order/business/count", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<Long> ids = ReviewRoutes.visibleStores(store, call);
                if (ids == null) {
                    return refused();
                }
                String today = key(Store.today(), false);
                double all = 0;
                double todayMoney = 0;
                long created = 0;
                long completed = 0;
                for (JsonObject order : orders(store, ids)) {
                    if (today.equals(key(Store.text(order, "createDate"), false))) {
                        created++;
                    }
                    if (Store.num(order, "status") == COMPLETED) {
                        all += Store.money(order, "totalFee");
                        if (today.equals(key(Store.text(order, "completeTime"), false))) {
                            todayMoney += Store.money(order, "totalFee");
                            completed++;
                        }
                    }
                }
                JsonObject model = new JsonObject();
                model.add("allMoney", Store.cents(all));
                model.add("todayMoney", Store.cents(todayMoney));
                model.addProperty("newCount", created);
                model.addProperty("comCount", completed);
                return Reply.ok(model);
            }
        });

        // ReportApi.getMemberCount -> StatisticPrewModel {allCount, slowCount, todayCount (new today),
        // lineCount (active today: ordered or measured)}.
        server.route("/shop/report/member/count", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<Long> ids = ReviewRoutes.visibleStores(store, call);
                if (ids == null) {
                    return refused();
                }
                String today = key(Store.today(), false);
                List<JsonObject> members = members(store, ids);
                long slow = 0;
                long added = 0;
                long active = 0;
                for (JsonObject member : members) {
                    slow += Store.num(member, "isSlowDisease") == 1 ? 1 : 0;
                    added += today.equals(key(Store.text(member, "createDate"), false)) ? 1 : 0;
                    active += activeOn(store, ids, member, today) ? 1 : 0;
                }
                JsonObject model = new JsonObject();
                model.addProperty("allCount", members.size());
                model.addProperty("slowCount", slow);
                model.addProperty("todayCount", added);
                model.addProperty("lineCount", active);
                return Reply.ok(model);
            }
        });

        // ReportApi.getSlowDiseaseCount -> StatisticPrewModel over the last 7 days {measureCount,
        // measurePurchaseCount (measured and bought that day), rate (%), memberCount (members measured)}.
        server.route("/shop/report/slow/disease/count", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<Long> ids = ReviewRoutes.visibleStores(store, call);
                if (ids == null) {
                    return refused();
                }
                Set<String> week = new HashSet<String>(buckets(1));
                long measured = 0;
                long bought = 0;
                Set<Long> memberIds = new HashSet<Long>();
                for (JsonObject[] m : measurements(store, ids)) {
                    String day = key(Store.text(m[1], "measureDate"), false);
                    if (week.contains(day)) {
                        measured++;
                        bought += boughtOn(store, ids, m[0], day) ? 1 : 0;
                        memberIds.add(Store.num(m[0], "shopMemberId"));
                    }
                }
                JsonObject model = new JsonObject();
                model.addProperty("measureCount", measured);
                model.addProperty("measurePurchaseCount", bought);
                model.addProperty("rate", rate(bought, measured));
                model.addProperty("memberCount", memberIds.size());
                return Reply.ok(model);
            }
        });

        // ReportApi.getOrderBusinessCountDetail -> SummyDetailTurnOver {allMoney, allComCount, resultList of
        // {date, sameDayBusinessMoney, sameDayOrderCount, completeOrderCount, closeOrderCount}}.
        server.route("/shop/report/order/business/count/detail", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<Long> ids = ReviewRoutes.visibleStores(store, call);
                int type = call.intVal("searchType", 0);
                JsonObject refusal = refusal(ids, type);
                if (refusal != null) {
                    return refusal;
                }
                boolean months = type == 3;
                double allMoney = 0;
                long allCompleted = 0;
                JsonArray list = new JsonArray();
                for (String bucket : buckets(type)) {
                    double money = 0;
                    long created = 0;
                    long completed = 0;
                    long closed = 0;
                    for (JsonObject order : orders(store, ids)) {
                        long status = Store.num(order, "status");
                        if (bucket.equals(key(Store.text(order, "createDate"), months))) {
                            created++;
                        }
                        if (status == COMPLETED && bucket.equals(key(Store.text(order, "completeTime"), months))) {
                            completed++;
                            money += Store.money(order, "totalFee");
                        }
                        if ((status == 4 || status == 5) && bucket.equals(key(Store.text(order, "updateDate"), months))) {
                            closed++;
                        }
                    }
                    JsonObject row = new JsonObject();
                    row.addProperty("date", bucket);
                    row.add("sameDayBusinessMoney", Store.cents(money));
                    row.addProperty("sameDayOrderCount", created);
                    row.addProperty("completeOrderCount", completed);
                    row.addProperty("closeOrderCount", closed);
                    list.add(row);
                    allMoney += money;
                    allCompleted += completed;
                }
                JsonObject detail = new JsonObject();
                detail.add("allMoney", Store.cents(allMoney));
                detail.addProperty("allComCount", allCompleted);
                detail.add("resultList", list);
                return Reply.ok(detail);
            }
        });

        // ReportApi.getMemberCountDetail -> SummyDetailTurnOver {lossCount, lossRate (members neither ordering nor
        // measured in the last year), resultList of {date, addMemberCount, lineMemberCount (members by then)}}.
        server.route("/shop/report/member/count/detail", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<Long> ids = ReviewRoutes.visibleStores(store, call);
                int type = call.intVal("searchType", 0);
                JsonObject refusal = refusal(ids, type);
                if (refusal != null) {
                    return refusal;
                }
                boolean months = type == 3;
                List<JsonObject> members = members(store, ids);
                JsonArray list = new JsonArray();
                for (String bucket : buckets(type)) {
                    long added = 0;
                    long total = 0;
                    for (JsonObject member : members) {
                        String joined = key(Store.text(member, "createDate"), months);
                        added += bucket.equals(joined) ? 1 : 0;
                        total += joined.isEmpty() || joined.compareTo(bucket) <= 0 ? 1 : 0;
                    }
                    JsonObject row = new JsonObject();
                    row.addProperty("date", bucket);
                    row.addProperty("addMemberCount", added);
                    row.addProperty("lineMemberCount", total);
                    list.add(row);
                }
                Set<String> year = new HashSet<String>(buckets(3));
                long lost = 0;
                for (JsonObject member : members) {
                    boolean seen = false;
                    for (String day : activeDays(store, ids, member)) {
                        seen |= year.contains(day.substring(0, 6));
                    }
                    lost += seen ? 0 : 1;
                }
                JsonObject detail = new JsonObject();
                detail.addProperty("lossCount", lost);
                detail.addProperty("lossRate", rate(lost, members.size()));
                detail.add("resultList", list);
                return Reply.ok(detail);
            }
        });

        // ReportApi.getSlowDiseaseCountDetail -> SummyDetailTurnOver {rate (measured and bought, % of measurements),
        // resultList of {date, measureCount, measurePurchaseCount, rate}}.
        server.route("/shop/report/slow/disease/count/detail", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<Long> ids = ReviewRoutes.visibleStores(store, call);
                int type = call.intVal("searchType", 0);
                JsonObject refusal = refusal(ids, type);
                if (refusal != null) {
                    return refusal;
                }
                boolean months = type == 3;
                List<JsonObject[]> measurements = measurements(store, ids);
                long allMeasured = 0;
                long allBought = 0;
                JsonArray list = new JsonArray();
                for (String bucket : buckets(type)) {
                    long measured = 0;
                    long bought = 0;
                    for (JsonObject[] m : measurements) {
                        String day = key(Store.text(m[1], "measureDate"), false);
                        if (!day.isEmpty() && bucket.equals(months ? day.substring(0, 6) : day)) {
                            measured++;
                            bought += boughtOn(store, ids, m[0], day) ? 1 : 0;
                        }
                    }
                    JsonObject row = new JsonObject();
                    row.addProperty("date", bucket);
                    row.addProperty("measureCount", measured);
                    row.addProperty("measurePurchaseCount", bought);
                    row.addProperty("rate", rate(bought, measured));
                    list.add(row);
                    allMeasured += measured;
                    allBought += bought;
                }
                JsonObject detail = new JsonObject();
                detail.addProperty("rate", rate(allBought, allMeasured));
                detail.add("resultList", list);
                return Reply.ok(detail);
            }
        });
    }

    private static JsonObject refused() {
        return Reply.fail(0, "无权查看该门店的数据");
    }

    /** Why a detail call is refused (a store the account can't see, a searchType other than 1-3), or null. */
    private static JsonObject refusal(List<Long> ids, int type) {
        if (ids == null) {
            return refused();
        }
        return type < 1 || type > 3 ? Reply.fail(0, "统计类型有误") : null;
    }

    /** The periods of a searchType, newest first: 7 or 30 days (yyyyMMdd), or 12 months (yyyyMM). */
    static List<String> buckets(int searchType) {
        List<String> keys = new ArrayList<String>();
        Calendar c = Calendar.getInstance();
        if (searchType == 3) {
            for (int i = 0; i < 12; i++) {
                keys.add(new SimpleDateFormat("yyyyMM").format(c.getTime()));
                c.add(Calendar.MONTH, -1);
            }
        } else {
            int days = searchType == 2 ? 30 : 7;
            for (int i = 0; i < days; i++) {
                keys.add(new SimpleDateFormat("yyyyMMdd").format(c.getTime()));
                c.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        return keys;
    }

    /** The day (yyyyMMdd) or month (yyyyMM) of a date text such as "2024-05-01 10:00:00"; "" for none. */
    static String key(String date, boolean month) {
        String digits = date == null ? "" : date.replaceAll("[^0-9]", "");
        if (digits.length() < 8) {
            return "";
        }
        return digits.substring(0, month ? 6 : 8);
    }

    private static float rate(long part, long whole) {
        return whole == 0 ? 0 : Math.round(part * 1000f / whole) / 10f;
    }

    private static List<JsonObject> orders(Store store, List<Long> ids) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject order : store.table("orders")) {
            if (ids.contains(Store.num(order, "drugstoreInfoId"))) {
                rows.add(order);
            }
        }
        return rows;
    }

    private static List<JsonObject> members(Store store, List<Long> ids) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject member : store.table("members")) {
            if (ids.contains(Store.num(member, "drugstoreInfoId"))) {
                rows.add(member);
            }
        }
        return rows;
    }

    /** Each measurement of the stores' members, paired with its member: {member, measurement}. */
    private static List<JsonObject[]> measurements(Store store, List<Long> ids) {
        List<JsonObject[]> rows = new ArrayList<JsonObject[]>();
        for (JsonObject member : members(store, ids)) {
            for (String table : MEASUREMENTS) {
                for (JsonObject m : store.where(table, "shopMemberId", Store.num(member, "shopMemberId"))) {
                    rows.add(new JsonObject[]{member, m});
                }
            }
        }
        return rows;
    }

    /** Whether the member bought on that day (yyyyMMdd): an order of the stores, or a recorded purchase. */
    private static boolean boughtOn(Store store, List<Long> ids, JsonObject member, String day) {
        long userid = Store.num(member, "userid");
        if (userid > 0) {
            for (JsonObject order : orders(store, ids)) {
                if (Store.num(order, "userid") == userid && Store.num(order, "status") == COMPLETED
                        && day.equals(key(Store.text(order, "completeTime"), false))) {
                    return true;
                }
            }
        }
        for (JsonObject p : store.where(PURCHASES, "shopMemberId", Store.num(member, "shopMemberId"))) {
            if (day.equals(key(Store.text(p, "purchaseDate"), false))) {
                return true;
            }
        }
        return false;
    }

    /** The days (yyyyMMdd) on which the member ordered from the stores or was measured. */
    private static List<String> activeDays(Store store, List<Long> ids, JsonObject member) {
        List<String> days = new ArrayList<String>();
        long userid = Store.num(member, "userid");
        if (userid > 0) {
            for (JsonObject order : orders(store, ids)) {
                if (Store.num(order, "userid") == userid) {
                    days.add(key(Store.text(order, "createDate"), false));
                }
            }
        }
        for (String table : MEASUREMENTS) {
            for (JsonObject m : store.where(table, "shopMemberId", Store.num(member, "shopMemberId"))) {
                days.add(key(Store.text(m, "measureDate"), false));
            }
        }
        days.removeAll(Collections.singleton(""));
        return days;
    }

    private static boolean activeOn(Store store, List<Long> ids, JsonObject member, String day) {
        return activeDays(store, ids, member).contains(day);
    }
}
