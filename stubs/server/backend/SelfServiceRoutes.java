/*
 * Serves the vending-device routes from in-memory tables; routes on devices, aisles, orders and
 * promotions keep to the call account's stores, so another store's id is answered as missing.
 * aisleView joins an aisle with its product, sums its batches into the remainder and tags each
 * batch with remainDayNum, and stockCount and the aisle list reuse those views. sum() counts paid
 * orders by orderDate and refunded ones by refundsDate within a yyyy-MM-dd range from range(),
 * compared as text. refund() rewrites the order in place and inserts a refund row, and it is
 * called only after refundable() passes.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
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
 * The self-service vending devices (SelfServiceApi, "/syj"): devices and their stock warnings, aisles and their
 * stock batches, the products an aisle can hold, the devices' orders with refunds and abnormal-order handling,
 * the sales figures, the hot-sale ranking and the promotions.
 *
 * Tables: "devices", "syjAisles" (an aisle of a device: cabinet, position, product, capacity, status "01" or
 * "03" frozen), "syjStockDetails" (a batch put into an aisle), "syjProducts", "syjAcceptanceUsers",
 * "syjOrders" (one order sells one unit), "syjRefunds", "syjActivities" (promotions) and "syjOperateLogs".
 * An aisle's remainder is the sum of its batches; a batch is near expiry within {@link #NEAR_EXPIRY_DAYS}
 * days of its effective date and expired on it.
 */
final class SelfServiceRoutes {

    static final int NEAR_EXPIRY_DAYS = 90;
    static final String FROZEN = "03";

    private SelfServiceRoutes() {
    }

    static void register(final ShopServer server) {
        final Store store = server.store();

        // listSelfServiceDevices: page of SelfServiceDeviceInfo with stockCountMsg; filters deviceName,
        // statusCode, printerStatusCodes, isFindLack (an aisle out of stock), effectiveStatus 1 near expiry / 2 expired.
        server.route("/syj/device/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject device : devices(store, call)) {
                    JsonObject stock = stockCount(store, Store.num(device, "deviceInfoId"));
                    if (call.has("deviceName") && !Store.text(device, "deviceName").contains(call.str("deviceName"))
                            || call.has("statusCode") && !Store.same(device.get("statusCode"), call.str("statusCode"))
                            || call.has("printerStatusCodes")
                                && !contains(call.get("printerStatusCodes"), Store.num(device, "printerStatusCode"))
                            || call.intVal("isFindLack", 0) == 1 && Store.num(stock, "outAisleCount") == 0
                            || call.intVal("effectiveStatus", 0) == 1 && Store.num(stock, "nextEffectiveCount") == 0
                            || call.intVal("effectiveStatus", 0) == 2 && Store.num(stock, "hasEffectiveCount") == 0) {
                        continue;
                    }
                    JsonObject row = Store.copy(device);
                    row.add("stockCountMsg", stock);
                    rows.add(row);
                }
                return Reply.page(rows, call);
            }
        });

        // listGoodsAisles: a cabinet's aisles (deviceInfoId, cabinetNumber), filters outStockStatus 1 out of
        // stock / 2 running low, effectiveStatus 1 near expiry / 2 expired. An aisle's syjStockDetailList here
        // holds only its batches that are near expiry or expired (the warnings the grid shows).
        server.route("/syj/device/goods/aisle/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject device = ownDevice(store, call, call.longVal("deviceInfoId", 0));
                if (device == null) {
                    return Reply.fail(0, "设备不存在");
                }
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject aisle : store.where("syjAisles", "deviceInfoId", Store.num(device, "deviceInfoId"))) {
                    if (call.has("cabinetNumber") && !Store.same(aisle.get("cabinetNumber"), call.str("cabinetNumber"))) {
                        continue;
                    }
                    JsonObject row = aisleView(store, aisle, true);
                    int effective = call.intVal("effectiveStatus", 0);
                    if (call.has("outStockStatus") && Store.num(row, "outStockStatus") != call.longVal("outStockStatus", 0)
                            || effective > 0 && !hasBatch(row, effective == 2)) {
                        continue;
                    }
                    rows.add(row);
                }
                return Reply.page(rows, call);
            }
        });

        // getGoodsAisle: one aisle with its product and all its batches.
        server.route("/syj/device/goods/aisle/get", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject aisle = ownAisle(store, call);
                return aisle == null ? Reply.fail(0, "货道不存在") : Reply.ok(aisleView(store, aisle, false));
            }
        });

        // updateAisleStatus: statusCode "03" freezes the aisle, "01" unfreezes it.
        server.route("/syj/device/goods/aisle/status/update", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject aisle = ownAisle(store, call);
                String status = call.str("statusCode");
                if (aisle == null) {
                    return Reply.fail(0, "货道不存在");
                }
                if (!"01".equals(status) && !FROZEN.equals(status)) {
                    return Reply.fail(0, "货道状态有误");
                }
                if (status.equals(Store.text(aisle, "statusCode"))) {
                    return Reply.fail(0, FROZEN.equals(status) ? "货道已冻结" : "货道未冻结");
                }
                aisle.addProperty("statusCode", status);
                return Reply.ok();
            }
        });

        // resetAisleProduct: empties the aisle: no product, no stock.
        server.route("/syj/device/goods/aisle/product/reset", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject aisle = ownAisle(store, call);
                if (aisle == null) {
                    return Reply.fail(0, "货道不存在");
                }
                if (FROZEN.equals(Store.text(aisle, "statusCode"))) {
                    return Reply.fail(0, "货道已冻结");
                }
                store.table("syjStockDetails").removeAll(batches(store, aisle));
                aisle.addProperty("productId", 0);
                return Reply.ok();
            }
        });

        // modifyAisleProduct: puts a product into an aisle; an aisle that still holds stock of another is refused.
        server.route("/syj/device/goods/aisle/product/modify", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject aisle = ownAisle(store, call);
                JsonObject product = store.find("syjProducts", "productId", call.longVal("productId", 0));
                if (aisle == null) {
                    return Reply.fail(0, "货道不存在");
                }
                if (product == null) {
                    return Reply.fail(0, "商品不存在");
                }
                if (FROZEN.equals(Store.text(aisle, "statusCode"))) {
                    return Reply.fail(0, "货道已冻结");
                }
                if (Store.num(aisle, "productId") != Store.num(product, "productId") && !batches(store, aisle).isEmpty()) {
                    return Reply.fail(0, "请先清空库存");
                }
                aisle.addProperty("productId", Store.num(product, "productId"));
                return Reply.ok();
            }
        });

        // addStockDetail: a batch (number, productionDate and effectiveDate yyyyMMdd, batchNumber, acceptanceUserId,
        // deliveryNumber) into an aisle that holds a product, within its free room. Answers the aisle's batches.
        server.route("/syj/device/goods/aisle/stock/detail/add", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject aisle = ownAisle(store, call);
                if (aisle == null) {
                    return Reply.fail(0, "货道不存在");
                }
                if (Store.num(aisle, "productId") <= 0) {
                    return Reply.fail(0, "请先添加商品");
                }
                int number = call.intVal("number", 0);
                long room = Store.num(aisle, "goodsAisleCapacity") - remainder(store, aisle);
                String produced = day(call.str("productionDate"));
                String effective = day(call.str("effectiveDate"));
                JsonObject user = store.find("syjAcceptanceUsers", "acceptanceUserId", call.longVal("acceptanceUserId", 0));
                if (!call.has("batchNumber") || produced == null || effective == null || user == null) {
                    return Reply.fail(0, "请填写完整");
                }
                if (number <= 0 || number > room) {
                    return Reply.fail(0, "数量不能大于" + room);
                }
                if (effective.compareTo(produced) <= 0) {
                    return Reply.fail(0, "有效日期须晚于生产日期");
                }
                JsonObject batch = new JsonObject();
                batch.addProperty("deviceGoodsAisleId", Store.num(aisle, "deviceGoodsAisleId"));
                batch.addProperty("batchNumber", call.str("batchNumber"));
                batch.addProperty("productionDate", produced);
                batch.addProperty("effectiveDate", effective);
                batch.addProperty("number", number);
                batch.addProperty("acceptanceUserId", Store.num(user, "acceptanceUserId"));
                batch.addProperty("deliveryNumber", call.str("deliveryNumber") == null ? "" : call.str("deliveryNumber"));
                store.insert("syjStockDetails", "stockDetailId", batch);
                return Reply.ok(batchViews(store, batches(store, aisle)));
            }
        });

        // deleteStockDetail: stockDetailIds (a list) of the device's aisles.
        server.route("/syj/device/goods/aisle/stock/detail/delete", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonElement ids = call.get("stockDetailIds");
                if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
                    return Reply.fail(0, "请选择库存");
                }
                List<JsonObject> doomed = new ArrayList<JsonObject>();
                for (JsonElement id : ids.getAsJsonArray()) {
                    JsonObject batch = store.find("syjStockDetails", "stockDetailId", id.getAsLong());
                    JsonObject aisle = batch == null ? null
                            : store.find("syjAisles", "deviceGoodsAisleId", Store.num(batch, "deviceGoodsAisleId"));
                    if (aisle == null || ownDevice(store, call, Store.num(aisle, "deviceInfoId")) == null) {
                        return Reply.fail(0, "库存不存在");
                    }
                    doomed.add(batch);
                }
                store.table("syjStockDetails").removeAll(doomed);
                return Reply.ok();
            }
        });

        // listAcceptanceUsers: page of StockOptionUser, the store's people who accept stock.
        server.route("/syj/acceptance/user/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<Long> ids = AccountRoutes.drugstoreIds(store, call.account());
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject user : store.table("syjAcceptanceUsers")) {
                    if (ids.contains(Store.num(user, "drugstoreInfoId"))) {
                        rows.add(user);
                    }
                }
                return Reply.page(rows, call);
            }
        });

        // addOperateLog: keeps what was done to which device, by whom and when.
        server.route("/syj/operate/log/add", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                if (ownDevice(store, call, call.longVal("deviceInfoId", 0)) == null || !call.has("operateTypeCode")) {
                    return Reply.fail(0, "参数有误");
                }
                JsonObject log = Store.copy(call.params());
                log.addProperty("operatorId", Store.num(call.account(), "userid"));
                log.addProperty("operatorName", Store.text(call.account(), "nickname"));
                log.addProperty("createDate", Store.now());
                store.insert("syjOperateLogs", "operateLogId", log);
                return Reply.ok();
            }
        });

        // listSyjProducts: page of SYJProduct on sale (statusCode), queryText in its name or code.
        server.route("/syj/product/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                String query = call.str("queryText");
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject product : store.table("syjProducts")) {
                    if (call.has("statusCode") && !Store.same(product.get("statusCode"), call.str("statusCode"))
                            || query != null && !Store.text(product, "productName").contains(query)
                                && !Store.text(product, "productCode").contains(query)) {
                        continue;
                    }
                    rows.add(product);
                }
                return Reply.page(rows, call);
            }
        });

        // listSelfServiceOrders: page of SelfServiceOrderInfo, newest first; filters deviceInfoId, isError
        // (shipping or refund failed), startDate/endDate yyyyMMddHHmmss, syjProduct.productName, statusCode,
        // shipmentsStatusCode.
        server.route("/syj/order/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                String from = call.has("startDate") ? digits(call.str("startDate")) : null;
                String to = call.has("endDate") ? digits(call.str("endDate")) : null;
                JsonElement product = call.get("syjProduct");
                String name = product != null && product.isJsonObject() && product.getAsJsonObject().has("productName")
                        ? product.getAsJsonObject().get("productName").getAsString() : "";
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject order : orders(store, call)) {
                    String when = digits(Store.text(order, "orderDate"));
                    if (call.has("deviceInfoId") && Store.num(order, "deviceInfoId") != call.longVal("deviceInfoId", 0)
                            || call.intVal("isError", 0) == 1 && !abnormal(order)
                            || from != null && when.compareTo(from) < 0
                            || to != null && when.compareTo(to) > 0
                            || !Store.text(order.getAsJsonObject("syjProduct"), "productName").contains(name)
                            || call.has("statusCode") && Store.num(order, "statusCode") != call.longVal("statusCode", 0)
                            || call.has("shipmentsStatusCode")
                                && Store.num(order, "shipmentsStatusCode") != call.longVal("shipmentsStatusCode", 0)) {
                        continue;
                    }
                    rows.add(order);
                }
                Collections.sort(rows, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Store.text(b, "orderDate").compareTo(Store.text(a, "orderDate"));
                    }
                });
                return Reply.page(rows, call);
            }
        });

        // getSelfServiceOrder: orderId.
        server.route("/syj/order/get", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject order = ownOrder(store, call);
                return order == null ? Reply.fail(0, "订单不存在") : Reply.ok(order);
            }
        });

        // refundSelfServiceOrder: orderId, refundApplyDesc; a paid order not yet refunded is refunded in full.
        server.route("/syj/order/refund", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject order = ownOrder(store, call);
                if (order == null) {
                    return Reply.fail(0, "订单不存在");
                }
                if (!call.has("refundApplyDesc")) {
                    return Reply.fail(0, "请输入退款原因");
                }
                if (!refundable(order)) {
                    return Reply.fail(0, "该订单不能退款");
                }
                return Reply.ok(refund(store, order, call.str("refundApplyDesc")));
            }
        });

        // handleOrderException: orderId, errorHandleType 1 refund (the remark is the refund's reason) or 2 no
        // refund, errorHandleRemark; an order is handled once.
        server.route("/syj/order/exception/handle", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject order = ownOrder(store, call);
                int type = call.intVal("errorHandleType", 0);
                if (order == null) {
                    return Reply.fail(0, "订单不存在");
                }
                if (type != 1 && type != 2) {
                    return Reply.fail(0, "请选择处理方式");
                }
                if (!call.has("errorHandleRemark")) {
                    return Reply.fail(0, type == 1 ? "请输入退款原因" : "请输入异常处理意见");
                }
                if (Store.num(order, "errorHandleType") > 0) {
                    return Reply.fail(0, "该订单已处理");
                }
                if (type == 1 && !refundable(order)) {
                    return Reply.fail(0, "该订单不能退款");
                }
                String remark = call.str("errorHandleRemark");
                if (type == 1) {
                    refund(store, order, remark);
                }
                order.addProperty("errorHandleType", type);
                order.addProperty("errorHandleRemark", remark);
                order.addProperty("errorHandleDate", Store.now());
                return Reply.ok();
            }
        });

        // getCycleChainMoney: SelfServiceCycle of a device (deviceInfoId) or of all the account's devices:
        // sales and refunds today, yesterday, in the last 7 and 30 days and in the last year.
        server.route("/syj/order/count/chain/money/get", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                long device = call.longVal("deviceInfoId", 0);
                JsonObject cycle = new JsonObject();
                cycle.addProperty("currentDate", Store.today().replace("-", ""));
                String[] names = {"today", "yesterday", "sevenDay", "thirtyDay", "year"};
                int[] types = {2, 3, 1, 5, 6};
                for (int i = 0; i < names.length; i++) {
                    String[] range = range(types[i]);
                    JsonObject sum = sum(store, call, device, range[0], range[1]);
                    cycle.add(names[i] + "OrderNum", sum.get("sumCount"));
                    cycle.add(names[i] + "Money", sum.get("sumTotalFee"));
                    cycle.add(names[i] + "RefundOrderNum", sum.get("refundNum"));
                    cycle.add(names[i] + "RefundMoney", sum.get("refundMoney"));
                }
                return Reply.ok(cycle);
            }
        });

        // listChainMoney: per device of the account, its sales and refunds in countDateType's range
        // (1 last 7 days, 2 today, 3 yesterday, 5 last 30 days, 6 last year).
        server.route("/syj/order/chain/money/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                String[] range = range(call.intVal("countDateType", 2));
                if (range == null) {
                    return Reply.fail(0, "统计周期有误");
                }
                JsonArray list = new JsonArray();
                for (JsonObject device : devices(store, call)) {
                    JsonObject row = sum(store, call, Store.num(device, "deviceInfoId"), range[0], range[1]);
                    row.addProperty("deviceInfoId", Store.num(device, "deviceInfoId"));
                    row.addProperty("deviceCode", Store.text(device, "deviceCode"));
                    row.addProperty("deviceName", Store.text(device, "deviceName"));
                    row.add("sumTurnoverFee", Store.cents(Store.money(row, "sumTotalFee") - Store.money(row, "refundMoney")));
                    list.add(row);
                }
                return Reply.ok(list);
            }
        });

        // getTurnover: a device's sales and refunds per day for the last 7 (countDateType 1) or 30 (5) days,
        // dates yyyyMMdd, or per month for the last 12 months (6), dates yyyyMM; oldest first.
        server.route("/syj/order/turnover", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                long device = call.longVal("deviceInfoId", 0);
                if (ownDevice(store, call, device) == null) {
                    return Reply.fail(0, "设备不存在");
                }
                int type = call.intVal("countDateType", 1);
                JsonArray list = new JsonArray();
                if (type == 6) {
                    Calendar month = Calendar.getInstance();
                    month.set(Calendar.DAY_OF_MONTH, 1);
                    month.add(Calendar.MONTH, -11);
                    for (int i = 0; i < 12; i++, month.add(Calendar.MONTH, 1)) {
                        String first = format(month.getTime(), "yyyy-MM-01");
                        Calendar last = (Calendar) month.clone();
                        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
                        JsonObject row = sum(store, call, device, first, format(last.getTime(), "yyyy-MM-dd"));
                        row.addProperty("date", format(month.getTime(), "yyyyMM"));
                        list.add(row);
                    }
                } else if (type == 1 || type == 5) {
                    int days = type == 1 ? 7 : 30;
                    for (int i = days - 1; i >= 0; i--) {
                        String day = Store.day(-i);
                        JsonObject row = sum(store, call, device, day, day);
                        row.addProperty("date", day.replace("-", ""));
                        list.add(row);
                    }
                } else {
                    return Reply.fail(0, "统计周期有误");
                }
                return Reply.ok(list);
            }
        });

        // getTopMedicineMoney / getTopMedicineNum: the ten products sold most by amount / by count, from the
        // kept (paid, not refunded) orders of a device or of all the account's devices in the range.
        server.route("/syj/order/top/medicine/money/get", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                return top(store, call, true);
            }
        });
        server.route("/syj/order/top/medicine/num/get", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                return top(store, call, false);
            }
        });

        // listDeviceActivities: page of Coupon of the account's stores (statusCode filter), newest first.
        server.route("/syj/device/activity/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<Long> ids = AccountRoutes.drugstoreIds(store, call.account());
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject activity : store.table("syjActivities")) {
                    if (ids.contains(Store.num(activity, "drugstoreInfoId"))
                            && (!call.has("statusCode") || Store.same(activity.get("statusCode"), call.str("statusCode")))) {
                        rows.add(activity);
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

        // getActivityQrCode: the text of the QR code that customers scan at a device to take a coupon of a
        // promotion handed out at the devices (typeCode 1).
        server.route("/syj/device/activity/qr/get", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject activity = store.find("syjActivities", "deviceActivityId", call.longVal("deviceActivityId", 0));
                if (activity == null
                        || !AccountRoutes.drugstoreIds(store, call.account()).contains(Store.num(activity, "drugstoreInfoId"))) {
                    return Reply.fail(0, "活动不存在");
                }
                if (Store.num(activity, "typeCode") != 1) {
                    return Reply.fail(0, "该活动没有二维码");
                }
                String text = "http://" + call.host + "/syj/device/activity/receive?deviceActivityId="
                        + Store.num(activity, "deviceActivityId") + "&code=" + Store.text(activity, "activityCode");
                return Reply.ok(new JsonPrimitive(text));
            }
        });
    }

    // ---- devices and aisles ----

    /** The account's devices. */
    static List<JsonObject> devices(Store store, Call call) {
        List<Long> ids = AccountRoutes.drugstoreIds(store, call.account());
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject device : store.table("devices")) {
            if (ids.contains(Store.num(device, "drugstoreInfoId"))) {
                rows.add(device);
            }
        }
        return rows;
    }

    static JsonObject ownDevice(Store store, Call call, long deviceInfoId) {
        for (JsonObject device : devices(store, call)) {
            if (Store.num(device, "deviceInfoId") == deviceInfoId) {
                return device;
            }
        }
        return null;
    }

    /** The aisle deviceGoodsAisleId of one of the account's devices, or null. */
    static JsonObject ownAisle(Store store, Call call) {
        JsonObject aisle = store.find("syjAisles", "deviceGoodsAisleId", call.longVal("deviceGoodsAisleId", 0));
        return aisle == null || ownDevice(store, call, Store.num(aisle, "deviceInfoId")) == null ? null : aisle;
    }

    static List<JsonObject> batches(Store store, JsonObject aisle) {
        List<JsonObject> rows = store.where("syjStockDetails", "deviceGoodsAisleId", Store.num(aisle, "deviceGoodsAisleId"));
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Store.text(a, "effectiveDate").compareTo(Store.text(b, "effectiveDate"));
            }
        });
        return rows;
    }

    static long remainder(Store store, JsonObject aisle) {
        long sum = 0;
        for (JsonObject batch : batches(store, aisle)) {
            sum += Store.num(batch, "number");
        }
        return sum;
    }

    /** Days from today to a yyyy-MM-dd date (0 or less: expired). */
    static int remainDays(String effectiveDate) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            long diff = f.parse(effectiveDate).getTime() - f.parse(Store.today()).getTime();
            return (int) Math.round(diff / 86400000.0);
        } catch (ParseException e) {
            return 0;
        }
    }

    static JsonArray batchViews(Store store, List<JsonObject> batches) {
        JsonArray list = new JsonArray();
        for (JsonObject batch : batches) {
            JsonObject view = Store.copy(batch);
            view.addProperty("remainDayNum", remainDays(Store.text(batch, "effectiveDate")));
            JsonObject user = store.find("syjAcceptanceUsers", "acceptanceUserId", Store.num(batch, "acceptanceUserId"));
            view.addProperty("acceptanceUserName", user == null ? "" : Store.text(user, "name"));
            list.add(view);
        }
        return list;
    }

    /**
     * An aisle as GoodsAisle reads it: its product's fields, its remainder, outStockStatus (1 out of stock,
     * 2 running low: under 30% of its capacity, 3 enough; 0 with no product) and its batches
     * (only those near expiry or expired when warningsOnly).
     */
    static JsonObject aisleView(Store store, JsonObject aisle, boolean warningsOnly) {
        JsonObject view = Store.copy(aisle);
        JsonObject product = store.find("syjProducts", "productId", Store.num(aisle, "productId"));
        long remainder = product == null ? 0 : remainder(store, aisle);
        view.addProperty("goodsAisleRemainder", remainder);
        int status = 0;
        if (product != null) {
            for (String field : new String[]{"productName", "specification", "manufacturerName", "productCode",
                    "imgUrl", "salePrice", "sellPrice"}) {
                if (product.has(field)) {
                    view.add(field, product.get(field));
                }
            }
            long capacity = Store.num(aisle, "goodsAisleCapacity");
            status = remainder == 0 ? 1 : remainder * 10 < capacity * 3 ? 2 : 3;
        } else {
            view.addProperty("productId", 0);
        }
        view.addProperty("outStockStatus", status);
        JsonArray list = new JsonArray();
        for (JsonElement batch : batchViews(store, batches(store, aisle))) {
            if (!warningsOnly || Store.num(batch.getAsJsonObject(), "remainDayNum") <= NEAR_EXPIRY_DAYS) {
                list.add(batch);
            }
        }
        view.add("syjStockDetailList", list);
        return view;
    }

    /** Whether an aisle view holds an expired batch (expired) or one near expiry but not expired. */
    static boolean hasBatch(JsonObject aisleView, boolean expired) {
        for (JsonElement batch : aisleView.getAsJsonArray("syjStockDetailList")) {
            long days = Store.num(batch.getAsJsonObject(), "remainDayNum");
            if (expired ? days <= 0 : days > 0 && days <= NEAR_EXPIRY_DAYS) {
                return true;
            }
        }
        return false;
    }

    /** A device's stock warnings as StockInfo reads them: numbers of aisles with each kind of warning. */
    static JsonObject stockCount(Store store, long deviceInfoId) {
        int out = 0;
        int low = 0;
        int expired = 0;
        int near = 0;
        for (JsonObject aisle : store.where("syjAisles", "deviceInfoId", deviceInfoId)) {
            JsonObject view = aisleView(store, aisle, true);
            long status = Store.num(view, "outStockStatus");
            out += status == 1 ? 1 : 0;
            low += status == 2 ? 1 : 0;
            expired += hasBatch(view, true) ? 1 : 0;
            near += hasBatch(view, false) ? 1 : 0;
        }
        JsonObject stock = new JsonObject();
        stock.addProperty("outAisleCount", out);
        stock.addProperty("marginCount", low);
        stock.addProperty("hasEffectiveCount", expired);
        stock.addProperty("nextEffectiveCount", near);
        return stock;
    }

    static boolean contains(JsonElement list, long value) {
        if (list == null || !list.isJsonArray()) {
            return false;
        }
        for (JsonElement e : list.getAsJsonArray()) {
            if (Store.same(e, value)) {
                return true;
            }
        }
        return false;
    }

    // ---- orders ----

    /** The orders of the account's devices. */
    static List<JsonObject> orders(Store store, Call call) {
        List<Long> ids = AccountRoutes.drugstoreIds(store, call.account());
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject order : store.table("syjOrders")) {
            if (ids.contains(Store.num(order, "drugstoreInfoId"))) {
                rows.add(order);
            }
        }
        return rows;
    }

    static JsonObject ownOrder(Store store, Call call) {
        long id = call.longVal("orderId", 0);
        for (JsonObject order : orders(store, call)) {
            if (Store.num(order, "orderId") == id) {
                return order;
            }
        }
        return null;
    }

    /** Shipping failed (shipmentsStatusCode 2) or the refund failed (refundsStatusCode 2). */
    static boolean abnormal(JsonObject order) {
        return Store.num(order, "shipmentsStatusCode") == 2 || Store.num(order, "refundsStatusCode") == 2;
    }

    /** Paid (1) or done (3) and not refunded. */
    static boolean refundable(JsonObject order) {
        long status = Store.num(order, "statusCode");
        return (status == 1 || status == 3) && Store.num(order, "refundsStatusCode") != 1;
    }

    /** Refunds the whole order and keeps the refund. */
    static JsonObject refund(Store store, JsonObject order, String reason) {
        String now = Store.now();
        order.addProperty("statusCode", 2);
        order.addProperty("statusName", "已退款");
        order.addProperty("refundsStatusCode", 1);
        order.addProperty("refundsStatusName", "退款成功");
        order.addProperty("refundsDate", now);
        order.addProperty("refundApplyDesc", reason);
        JsonObject refund = new JsonObject();
        refund.addProperty("orderId", Store.num(order, "orderId"));
        refund.addProperty("drugstoreInfoId", Store.num(order, "drugstoreInfoId"));
        refund.addProperty("deviceInfoId", Store.num(order, "deviceInfoId"));
        refund.addProperty("refundNo", "R" + Store.text(order, "orderNo"));
        refund.add("refundMoney", Store.cents(Store.money(order, "fee")));
        refund.addProperty("refundApplyDesc", reason);
        refund.addProperty("refundStatusCode", 1);
        refund.addProperty("refundStatusName", "退款成功");
        refund.addProperty("createDate", now);
        return store.insert("syjRefunds", "orderRefundId", refund);
    }

    /** The first and last day (yyyy-MM-dd) of a countDateType, or null. */
    static String[] range(int type) {
        switch (type) {
            case 1:
                return new String[]{Store.day(-6), Store.today()};
            case 2:
                return new String[]{Store.today(), Store.today()};
            case 3:
                return new String[]{Store.day(-1), Store.day(-1)};
            case 5:
                return new String[]{Store.day(-29), Store.today()};
            case 6:
                return new String[]{Store.day(-364), Store.today()};
            default:
                return null;
        }
    }

    /**
     * Sales and refunds of a device (or all the account's devices when 0) between two days: sumCount and
     * sumTotalFee of the orders paid then, refundNum and refundMoney of the refunds made then.
     */
    static JsonObject sum(Store store, Call call, long deviceInfoId, String from, String to) {
        long count = 0;
        long refunds = 0;
        double sales = 0;
        double refunded = 0;
        for (JsonObject order : orders(store, call)) {
            if (deviceInfoId > 0 && Store.num(order, "deviceInfoId") != deviceInfoId) {
                continue;
            }
            if (HomeRoutes.paid(order) && within(Store.text(order, "orderDate"), from, to)) {
                count++;
                sales += Store.money(order, "fee");
            }
            if (Store.num(order, "refundsStatusCode") == 1 && within(Store.text(order, "refundsDate"), from, to)) {
                refunds++;
                refunded += Store.money(order, "fee");
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("sumCount", count);
        row.add("sumTotalFee", Store.cents(sales));
        row.addProperty("refundNum", refunds);
        row.add("refundMoney", Store.cents(refunded));
        return row;
    }

    static boolean within(String date, String fromDay, String toDay) {
        if (date == null || date.length() < 10) {
            return false;
        }
        String day = date.substring(0, 10);
        return day.compareTo(fromDay) >= 0 && day.compareTo(toDay) <= 0;
    }

    static JsonObject top(Store store, Call call, boolean byMoney) {
        long device = call.longVal("deviceInfoId", 0);
        String[] range = range(call.intVal("countDateType", 5));
        if (range == null) {
            return Reply.fail(0, "统计周期有误");
        }
        Map<Long, JsonObject> byProduct = new LinkedHashMap<Long, JsonObject>();
        for (JsonObject order : orders(store, call)) {
            if (device > 0 && Store.num(order, "deviceInfoId") != device || !HomeRoutes.paid(order)
                    || Store.num(order, "refundsStatusCode") == 1 || !within(Store.text(order, "orderDate"), range[0], range[1])) {
                continue;
            }
            JsonObject product = order.getAsJsonObject("syjProduct");
            long id = Store.num(product, "productId");
            JsonObject row = byProduct.get(id);
            if (row == null) {
                row = new JsonObject();
                row.add("syjProduct", product);
                row.addProperty("sumCount", 0);
                row.addProperty("sumTotalFee", 0.0);
                byProduct.put(id, row);
            }
            row.addProperty("sumCount", Store.num(row, "sumCount") + 1);
            row.add("sumTotalFee", Store.cents(Store.money(row, "sumTotalFee") + Store.money(order, "fee")));
        }
        List<JsonObject> rows = new ArrayList<JsonObject>(byProduct.values());
        final String key = byMoney ? "sumTotalFee" : "sumCount";
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(Store.money(b, key), Store.money(a, key));
            }
        });
        JsonArray list = new JsonArray();
        for (int i = 0; i < rows.size() && i < 10; i++) {
            list.add(rows.get(i));
        }
        return Reply.ok(list);
    }

    // ---- dates ----

    static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    /** A yyyyMMdd (or yyyy-MM-dd) date as yyyy-MM-dd, or null when it is no date. */
    static String day(String text) {
        String d = digits(text);
        if (d.length() != 8) {
            return null;
        }
        SimpleDateFormat in = new SimpleDateFormat("yyyyMMdd");
        in.setLenient(false);
        try {
            return format(in.parse(d), "yyyy-MM-dd");
        } catch (ParseException e) {
            return null;
        }
    }

    static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
