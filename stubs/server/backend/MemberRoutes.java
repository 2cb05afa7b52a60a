/*
 * Registers the member routes on the server, working on the Store's member, reading, purchase and
 * history tables. Most routes find the member through memberOf, which gives null unless the
 * member's store is among the account's stores. The prescription and vending-order lists do not
 * use memberOf; they select rows by the phone number or shopMemberId sent in the call. Record
 * subclasses each add save, update, delete and list routes for one kind of reading, and stamp
 * turns their dates into digits only. Because of this, dates sort and group by day as plain text.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store's members and their health records (MemberApi, OnlineOrderApi): the member list and profile,
 * illness and allergy histories, blood sugar and pressure readings, medicine purchases, the day-by-day track,
 * and the member's prescriptions, vending-machine orders and online orders.
 * Members live in "members"; readings in "memberSugars" / "memberPressures", purchases in "memberPurchases",
 * histories in "memberIllnesses" / "memberAllergies". Record times are kept as yyyyMMddHHmmss, as the app sends them.
 */
final class MemberRoutes {

    static final String[] SUGAR_PERIODS = {"随机血糖", "空腹血糖", "餐前血糖", "餐后血糖"};

    private MemberRoutes() {
    }

    static void register(final ShopServer server) {
        final Store store = server.store();

        // getMemberList: page, limit, queryTag (1 slow disease, 2 focus track, 3 active, 4 lost), orderByType
        // (1 added, 2 online spending, 3 measurements), queryText (phone, name or nickname), drugstoreInfoId.
        server.route("/sm/shop/member/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<Long> shops = AccountRoutes.drugstoreIds(store, call.account());
                if (call.has("drugstoreInfoId") && shops.contains(call.longVal("drugstoreInfoId", 0))) {
                    shops = Collections.singletonList(call.longVal("drugstoreInfoId", 0));
                }
                String key = call.has("queryText") ? call.str("queryText").trim() : null;
                int tag = call.intVal("queryTag", 0);
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject m : store.table("members")) {
                    if (!shops.contains(Store.num(m, "drugstoreInfoId")) || (key != null && !matches(m, key))) {
                        continue;
                    }
                    String last = lastActivity(store, m);
                    if ((tag == 1 && Store.num(m, "isSlowDisease") != 1) || (tag == 2 && Store.num(m, "isFocusTrack") != 1)
                            || (tag == 3 && last.compareTo(daysAgo(30)) < 0) || (tag == 4 && (last.isEmpty() || last.compareTo(daysAgo(90)) >= 0))) {
                        continue;
                    }
                    rows.add(view(store, m));
                }
                final int order = call.intVal("orderByType", 1);
                Collections.sort(rows, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        int c = 0;
                        if (order == 2) {
                            c = Double.compare(Store.money(b, "onlineFee"), Store.money(a, "onlineFee"));
                        } else if (order == 3) {
                            c = Long.compare(Store.num(b, "measureCount"), Store.num(a, "measureCount"));
                        } else {
                            c = stamp(Store.text(b, "createDate")).compareTo(stamp(Store.text(a, "createDate")));
                        }
                        return c != 0 ? c : Long.compare(Store.num(b, "shopMemberId"), Store.num(a, "shopMemberId"));
                    }
                });
                return Reply.page(rows, call);
            }
        });

        // saveMember: sourceDrugstoreInfoId, phoneNumber, name -> entity MemberModel; an existing phone is refused
        // with the member in data.
        server.route("/sm/shop/member/save", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                String phone = call.str("phoneNumber");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return Reply.fail(0, "请填写11位手机号码");
                }
                long shop = call.longVal("sourceDrugstoreInfoId", Store.num(call.account(), "drugstoreInfoId"));
                if (!AccountRoutes.drugstoreIds(store, call.account()).contains(shop)) {
                    return Reply.fail(0, "无权操作该门店");
                }
                JsonObject existing = byPhone(store, shop, phone);
                if (existing != null) {
                    JsonObject reply = Reply.fail(0, "该会员已存在");
                    reply.add("data", view(store, existing));
                    return reply;
                }
                JsonObject m = new JsonObject();
                m.addProperty("drugstoreInfoId", shop);
                m.addProperty("userid", 0);
                m.addProperty("phoneNumber", phone);
                m.addProperty("name", call.has("name") ? call.str("name").trim() : "");
                m.addProperty("isSlowDisease", 0);
                m.addProperty("isFocusTrack", 0);
                m.addProperty("createDate", Store.now());
                store.insert("members", "shopMemberId", m);
                return Reply.ok(view(store, m));
            }
        });

        // getMemberInfo: shopMemberId -> entity MemberModel with histories and latest readings.
        server.route("/sm/shop/member/info/get", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject m = memberOf(store, call);
                return m == null ? Reply.fail(0, "会员不存在") : Reply.ok(view(store, m));
            }
        });

        // updateMember: shopMemberId and the changed fields; a phone held by another member is refused.
        server.route("/sm/shop/member/update", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject m = memberOf(store, call);
                if (m == null) {
                    return Reply.fail(0, "会员不存在");
                }
                if (call.has("phoneNumber")) {
                    String phone = call.str("phoneNumber");
                    if (!phone.matches("1\\d{10}")) {
                        return Reply.fail(0, "请填写11位手机号码");
                    }
                    JsonObject other = byPhone(store, Store.num(m, "drugstoreInfoId"), phone);
                    if (other != null && other != m) {
                        return Reply.fail(0, "该手机号码已被占用");
                    }
                    m.addProperty("phoneNumber", phone);
                }
                if (call.has("birthday") && !call.str("birthday").matches("\\d{8}")) {
                    return Reply.fail(0, "出生日期有误");
                }
                for (String f : new String[]{"name", "birthday", "localCardNumber", "address", "jobType", "remark"}) {
                    if (call.get(f) != null) {
                        m.addProperty(f, call.str(f));
                    }
                }
                for (String f : new String[]{"height", "weight", "isSlowDisease", "isFocusTrack"}) {
                    if (call.has(f)) {
                        m.addProperty(f, call.longVal(f, 0));
                    }
                }
                if (call.has("sexCode")) {
                    int sex = call.intVal("sexCode", 0);
                    m.addProperty("sexCode", String.valueOf(sex));
                    m.addProperty("sexName", sex == 1 ? "男" : sex == 2 ? "女" : "");
                }
                return Reply.ok();
            }
        });

        // Illness and allergy histories: the list, and the edit that replaces the member's whole list.
        server.route("/sm/shop/member/past/history/list", history(store, "memberIllnesses"));
        server.route("/sm/shop/member/allergy/history/list", history(store, "memberAllergies"));
        server.route("/sm/shop/member/past/history/edit", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                return editHistory(store, call, "memberIllnesses", "historyList", "typeName");
            }
        });
        server.route("/sm/shop/member/allergy/history/edit", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                return editHistory(store, call, "memberAllergies", "historyDTOList", "medicineName");
            }
        });

        // Blood sugar: measureDate, measureValue (mmol/L), measureTimeCode 1..4, unit; update adds
        // shopMemberBloodSugarId; delete takes bloodSugarIds.
        Record sugar = new Record("memberSugars", "shopMemberBloodSugarId", "bloodSugarIds", "measureDate") {
            @Override
            String fill(JsonObject row, Call call) {
                double value = Store.money(call.params(), "measureValue");
                int period = call.intVal("measureTimeCode", 0);
                if (value <= 0) {
                    return "请填写血糖值";
                }
                if (period < 1 || period > 4) {
                    return "请选择测量时段";
                }
                row.addProperty("measureValue", Math.round(value * 10) / 10.0);
                row.addProperty("measureTimeCode", period);
                row.addProperty("measureTimeName", SUGAR_PERIODS[period - 1]);
                row.addProperty("unite", call.has("unit") ? call.str("unit") : "mmol/L");
                return null;
            }
        };
        sugar.register(server, store, "/sm/shop/member/blood/sugar/");

        // Blood pressure: measureDate, sbp, dbp, heartRate; update adds shopMemberBloodPressureId; delete takes
        // bloodPressureIds.
        Record pressure = new Record("memberPressures", "shopMemberBloodPressureId", "bloodPressureIds", "measureDate") {
            @Override
            String fill(JsonObject row, Call call) {
                if (call.longVal("sbp", 0) <= 0) {
                    return "请填写收缩压";
                }
                if (call.longVal("dbp", 0) <= 0) {
                    return "请填写舒张压";
                }
                for (String f : new String[]{"sbp", "dbp", "heartRate"}) {
                    row.addProperty(f, call.longVal(f, 0));
                }
                return null;
            }
        };
        pressure.register(server, store, "/sm/shop/member/blood/pressure/");

        // Medicine purchases: purchaseDate, medicineName, number (text), totalFee, dosage; update adds
        // shopMemberPurchaseRecordId; delete takes purchaseRecordIds.
        Record purchase = new Record("memberPurchases", "shopMemberPurchaseRecordId", "purchaseRecordIds", "purchaseDate") {
            @Override
            String fill(JsonObject row, Call call) {
                if (!call.has("medicineName")) {
                    return "请填写药品名称";
                }
                row.addProperty("medicineName", call.str("medicineName").trim());
                row.addProperty("number", call.has("number") ? call.str("number") : "");
                row.addProperty("totalFee", Store.money(call.params(), "totalFee"));
                row.addProperty("dosage", call.has("dosage") ? call.str("dosage") : "");
                return null;
            }
        };
        purchase.register(server, store, "/sm/shop/member/purchase/record/");

        // getDayRecordTrack: shopMemberId, page, limit -> the member's days, newest first, each with that day's
        // sugars, pressures and purchases.
        server.route("/sm/shop/member/activity/record/tract", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject m = memberOf(store, call);
                if (m == null) {
                    return Reply.fail(0, "会员不存在");
                }
                Map<String, JsonObject> days = new LinkedHashMap<String, JsonObject>();
                addToDays(days, rows(store, "memberSugars", m, "measureDate"), "measureDate", "sugarDTOList");
                addToDays(days, rows(store, "memberPressures", m, "measureDate"), "measureDate", "pressureDTOList");
                addToDays(days, rows(store, "memberPurchases", m, "purchaseDate"), "purchaseDate", "purchaseRecordDTOList");
                List<String> dates = new ArrayList<String>(days.keySet());
                Collections.sort(dates, Collections.reverseOrder());
                int from = (call.page() - 1) * call.limit();
                JsonArray list = new JsonArray();
                for (int i = from; i < dates.size() && i < from + call.limit(); i++) {
                    list.add(days.get(dates.get(i)));
                }
                return Reply.ok(list);
            }
        });

        // deleteActivityRecord: shopMemberId, deleteDateArr [yyyyMMdd] -> removes every record of those days.
        server.route("/shop/auth/sm/activity/record/delete", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject m = memberOf(store, call);
                JsonElement dates = call.get("deleteDateArr");
                if (m == null || dates == null || !dates.isJsonArray() || dates.getAsJsonArray().size() == 0) {
                    return Reply.fail(0, "请选择要删除的记录");
                }
                for (JsonElement d : dates.getAsJsonArray()) {
                    String day = stamp(d.getAsString()).substring(0, 8);
                    removeDay(store, "memberSugars", m, "measureDate", day);
                    removeDay(store, "memberPressures", m, "measureDate", day);
                    removeDay(store, "memberPurchases", m, "purchaseDate", day);
                }
                return Reply.ok();
            }
        });

        // getPrescriptionList: page, phoneNumber -> the member's prescriptions as PrescriptionRecord, newest first.
        server.route("/sm/shop/member/prescription/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject p : store.where("prescriptions", "phoneNumber", call.str("phoneNumber"))) {
                    JsonObject out = Store.copy(p.getAsJsonObject("outpatient"));
                    out.addProperty("prescriptionInfoId", Store.num(p, "prescriptionInfoId"));
                    out.addProperty("prescriptionCode", Store.text(p, "prescriptionCode"));
                    out.addProperty("validStatus", Store.num(p, "statusCode"));
                    rows.add(out);
                }
                sortDesc(rows, "seeDate");
                return Reply.page(rows, call);
            }
        });

        // getSelfServiceOrderList: shopMemberId, page -> the member's vending-machine orders, newest first.
        server.route("/sm/shop/member/syj/order/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject o : store.where("syjOrders", "shopMemberId", call.longVal("shopMemberId", -1))) {
                    rows.add(Store.copy(o));
                }
                sortDesc(rows, "orderDate");
                return Reply.page(rows, call);
            }
        });

        // getOnlineOrderCount: shopMemberId -> {orderCount, totalFee, averageFee} over the member's online orders.
        server.route("/sm/shop/member/online/order/count/get", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject m = memberOf(store, call);
                if (m == null) {
                    return Reply.fail(0, "会员不存在");
                }
                List<JsonObject> orders = onlineOrders(store, m);
                double total = 0;
                for (JsonObject o : orders) {
                    total += Store.money(o, "totalFee");
                }
                JsonObject summary = new JsonObject();
                summary.addProperty("orderCount", orders.size());
                summary.add("totalFee", Store.cents(total));
                summary.add("averageFee", Store.cents(orders.isEmpty() ? 0 : total / orders.size()));
                return Reply.ok(summary);
            }
        });

        // getOnlineOrderList: page, shopMemberId, limit -> the member's online orders as OrderInfo, newest first.
        server.route("/sm/shop/member/online/order/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject m = memberOf(store, call);
                if (m == null) {
                    return Reply.fail(0, "会员不存在");
                }
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject o : onlineOrders(store, m)) {
                    rows.add(OrderRoutes.view(store, o, false));
                }
                sortDesc(rows, "createDate");
                return Reply.page(rows, call);
            }
        });
    }

    /** One kind of health record with its save, update, delete and list routes. */
    abstract static class Record {
        final String table;
        final String idField;
        final String idsField;
        final String dateField;

        Record(String table, String idField, String idsField, String dateField) {
            this.table = table;
            this.idField = idField;
            this.idsField = idsField;
            this.dateField = dateField;
        }

        /** Copies the call's values into the row; returns the refusal message, or null. */
        abstract String fill(JsonObject row, Call call);

        void register(ShopServer server, final Store store, String base) {
            server.route(base + "save", new ShopServer.Route() {
                @Override
                public JsonObject answer(Call call) {
                    JsonObject m = memberOf(store, call);
                    if (m == null) {
                        return Reply.fail(0, "会员不存在");
                    }
                    JsonObject row = new JsonObject();
                    String refusal = fillWithDate(row, call);
                    if (refusal != null) {
                        return Reply.fail(0, refusal);
                    }
                    row.addProperty("shopMemberId", Store.num(m, "shopMemberId"));
                    row.addProperty("drugstoreInfoId", Store.num(m, "drugstoreInfoId"));
                    row.addProperty("createDate", Store.now());
                    store.insert(table, idField, row);
                    return Reply.ok();
                }
            });
            server.route(base + "update", new ShopServer.Route() {
                @Override
                public JsonObject answer(Call call) {
                    JsonObject row = store.find(table, idField, call.longVal(idField, -1));
                    if (row == null || memberOf(store, call) == null) {
                        return Reply.fail(0, "记录不存在");
                    }
                    JsonObject changed = Store.copy(row);
                    String refusal = fillWithDate(changed, call);
                    if (refusal != null) {
                        return Reply.fail(0, refusal);
                    }
                    for (Map.Entry<String, JsonElement> e : changed.entrySet()) {
                        row.add(e.getKey(), e.getValue());
                    }
                    return Reply.ok();
                }
            });
            server.route(base + "delete", new ShopServer.Route() {
                @Override
                public JsonObject answer(Call call) {
                    JsonObject m = memberOf(store, call);
                    JsonElement ids = call.get(idsField);
                    if (m == null || ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
                        return Reply.fail(0, "请选择要删除的记录");
                    }
                    for (JsonElement id : ids.getAsJsonArray()) {
                        JsonObject row = store.find(table, idField, id.getAsLong());
                        if (row != null && Store.num(row, "shopMemberId") == Store.num(m, "shopMemberId")) {
                            store.table(table).remove(row);
                        }
                    }
                    return Reply.ok();
                }
            });
            server.route(base + "list", new ShopServer.Route() {
                @Override
                public JsonObject answer(Call call) {
                    JsonObject m = memberOf(store, call);
                    if (m == null) {
                        return Reply.fail(0, "会员不存在");
                    }
                    List<JsonObject> rows = rows(store, table, m, dateField);
                    sortDesc(rows, dateField);
                    return Reply.page(rows, call);
                }
            });
        }

        private String fillWithDate(JsonObject row, Call call) {
            String date = call.str(dateField);
            if (date == null || !stamp(date).matches("\\d{14}")) {
                return "请选择时间";
            }
            row.addProperty(dateField, stamp(date));
            return fill(row, call);
        }
    }

    // ---- members ----

    /** The member named by the call's shopMemberId, when it belongs to one of the account's stores. */
    static JsonObject memberOf(Store store, Call call) {
        JsonObject m = store.find("members", "shopMemberId", call.longVal("shopMemberId", -1));
        if (m == null || !AccountRoutes.drugstoreIds(store, call.account()).contains(Store.num(m, "drugstoreInfoId"))) {
            return null;
        }
        return m;
    }

    private static JsonObject byPhone(Store store, long shop, String phone) {
        for (JsonObject m : store.where("members", "phoneNumber", phone)) {
            if (Store.num(m, "drugstoreInfoId") == shop) {
                return m;
            }
        }
        return null;
    }

    private static boolean matches(JsonObject m, String key) {
        for (String f : new String[]{"phoneNumber", "name", "nickname"}) {
            String v = Store.text(m, f);
            if (v != null && v.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** A member as MemberModel reads it: age, online orders, histories, latest readings, and the list's sort keys. */
    static JsonObject view(Store store, JsonObject m) {
        JsonObject out = Store.copy(m);
        String birthday = Store.text(m, "birthday");
        if (birthday != null && birthday.matches("\\d{8}")) {
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            int age = Integer.parseInt(today.substring(0, 4)) - Integer.parseInt(birthday.substring(0, 4));
            out.addProperty("age", today.substring(4).compareTo(birthday.substring(4)) < 0 ? age - 1 : age);
        }
        List<JsonObject> orders = onlineOrders(store, m);
        double fee = 0;
        for (JsonObject o : orders) {
            fee += Store.money(o, "totalFee");
        }
        out.addProperty("orderCount", orders.size());
        out.addProperty("onlineFee", fee);
        JsonArray illnesses = new JsonArray();
        for (JsonObject h : store.where("memberIllnesses", "shopMemberId", Store.num(m, "shopMemberId"))) {
            illnesses.add(Store.copy(h));
        }
        out.add("smShopMemberPastHistoryList", illnesses);
        JsonArray allergies = new JsonArray();
        for (JsonObject h : store.where("memberAllergies", "shopMemberId", Store.num(m, "shopMemberId"))) {
            allergies.add(Store.copy(h));
        }
        out.add("smShopMemberAllergyHistoryList", allergies);
        List<JsonObject> sugars = rows(store, "memberSugars", m, "measureDate");
        List<JsonObject> pressures = rows(store, "memberPressures", m, "measureDate");
        out.addProperty("measureCount", sugars.size() + pressures.size());
        sortDesc(sugars, "measureDate");
        sortDesc(pressures, "measureDate");
        if (!sugars.isEmpty()) {
            JsonObject s = Store.copy(sugars.get(0));
            s.addProperty("unit", Store.text(s, "unite"));
            s.addProperty("sugarStatus", sugarStatus((int) Store.num(s, "measureTimeCode"), Store.money(s, "measureValue")));
            out.add("smShopMemberBloodSugarDTO", s);
        }
        if (!pressures.isEmpty()) {
            JsonObject p = Store.copy(pressures.get(0));
            long sbp = Store.num(p, "sbp");
            long dbp = Store.num(p, "dbp");
            p.addProperty("bloodPresureStatus", sbp < 90 || dbp < 60 ? 1 : sbp >= 140 || dbp >= 90 ? 3 : 2);
            out.add("smShopMemberBloodPressureDTO", p);
        }
        return out;
    }

    /** 1 low, 2 normal, 3 high: fasting and before-meal readings above 6.1, others above 7.8, any below 3.9. */
    static int sugarStatus(int period, double value) {
        double high = period == 2 || period == 3 ? 6.1 : 7.8;
        return value < 3.9 ? 1 : value > high ? 3 : 2;
    }

    /**
     * The member's latest day of activity (yyyyMMdd): readings, purchases, online orders; "" when none.
     * Active members have some in the last 30 days; lost ones had some, but none in the last 90.
     */
    private static String lastActivity(Store store, JsonObject m) {
        String last = "";
        for (JsonObject r : rows(store, "memberSugars", m, "measureDate")) {
            last = max(last, Store.text(r, "measureDate"));
        }
        for (JsonObject r : rows(store, "memberPressures", m, "measureDate")) {
            last = max(last, Store.text(r, "measureDate"));
        }
        for (JsonObject r : rows(store, "memberPurchases", m, "purchaseDate")) {
            last = max(last, Store.text(r, "purchaseDate"));
        }
        for (JsonObject o : onlineOrders(store, m)) {
            last = max(last, stamp(Store.text(o, "createDate")));
        }
        return last.length() >= 8 ? last.substring(0, 8) : last;
    }

    private static String max(String a, String b) {
        return b != null && b.compareTo(a) > 0 ? b : a;
    }

    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    /** The online orders of a member who has an app account (userid), at the member's store. */
    private static List<JsonObject> onlineOrders(Store store, JsonObject m) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        long userid = Store.num(m, "userid");
        if (userid <= 0) {
            return result;
        }
        for (JsonObject o : store.where("orders", "userid", userid)) {
            if (Store.num(o, "drugstoreInfoId") == Store.num(m, "drugstoreInfoId")) {
                result.add(o);
            }
        }
        return result;
    }

    // ---- records ----

    /** Copies of the member's rows of a table, their date field as yyyyMMddHHmmss. */
    static List<JsonObject> rows(Store store, String table, JsonObject m, String dateField) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject r : store.where(table, "shopMemberId", Store.num(m, "shopMemberId"))) {
            JsonObject copy = Store.copy(r);
            copy.addProperty(dateField, stamp(Store.text(r, dateField)));
            result.add(copy);
        }
        return result;
    }

    private static void addToDays(Map<String, JsonObject> days, List<JsonObject> rows, String dateField, String listField) {
        sortDesc(rows, dateField);
        for (JsonObject r : rows) {
            String day = Store.text(r, dateField).substring(0, 8);
            JsonObject d = days.get(day);
            if (d == null) {
                d = new JsonObject();
                d.addProperty("date", day);
                days.put(day, d);
            }
            if (!d.has(listField)) {
                d.add(listField, new JsonArray());
            }
            d.getAsJsonArray(listField).add(r);
        }
    }

    private static void removeDay(Store store, String table, JsonObject m, String dateField, String day) {
        for (JsonObject r : store.where(table, "shopMemberId", Store.num(m, "shopMemberId"))) {
            if (stamp(Store.text(r, dateField)).startsWith(day)) {
                store.table(table).remove(r);
            }
        }
    }

    private static ShopServer.Route history(final Store store, final String table) {
        return new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject m = memberOf(store, call);
                if (m == null) {
                    return Reply.fail(0, "会员不存在");
                }
                JsonArray list = new JsonArray();
                for (JsonObject h : store.where(table, "shopMemberId", Store.num(m, "shopMemberId"))) {
                    list.add(Store.copy(h));
                }
                return Reply.ok(list);
            }
        };
    }

    private static JsonObject editHistory(Store store, Call call, String table, String listField, String nameField) {
        JsonObject m = memberOf(store, call);
        JsonElement list = call.get(listField);
        if (m == null) {
            return Reply.fail(0, "会员不存在");
        }
        if (list == null || !list.isJsonArray()) {
            return Reply.fail(0, "参数错误");
        }
        for (JsonElement e : list.getAsJsonArray()) {
            String name = Store.text(e.getAsJsonObject(), nameField);
            if (name == null || name.trim().isEmpty()) {
                return Reply.fail(0, "名称不能为空");
            }
        }
        store.table(table).removeAll(store.where(table, "shopMemberId", Store.num(m, "shopMemberId")));
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject row = Store.copy(e.getAsJsonObject());
            row.addProperty("shopMemberId", Store.num(m, "shopMemberId"));
            store.table(table).add(row);
        }
        return Reply.ok();
    }

    /** A date text ("yyyy-MM-dd HH:mm:ss" or already yyyyMMddHHmmss) as digits only. */
    static String stamp(String date) {
        return date == null ? "" : date.replaceAll("[^0-9]", "");
    }

    private static void sortDesc(List<JsonObject> rows, final String field) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return stamp(Store.text(b, field)).compareTo(stamp(Store.text(a, field)));
            }
        });
    }
}
