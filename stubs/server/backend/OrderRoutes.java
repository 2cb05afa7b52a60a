package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The store's online orders (OrderApi, PrescriptionApi): lists by status, details, accepting, pickup and
 * arrival, cancelling, courier delivery (quote, Dada balance and top-up, publishing, following, cancelling),
 * refunds, prescription audits and price changes. Orders live in "orders" (their refund in "orderRefund",
 * their courier job in "ebOrderDeliverDTO"), prescriptions in "prescriptions", the courier accounts in
 * "deliverAccounts" and the courier's cancel reasons in "deliverCancelReasons".
 *
 * Order status: 0 unpaid, 1 to accept, 2 accepted, 6 stocked / on its way, 3 completed, 4 cancelled.
 * Payment method 1 is online payment, 2 cash on delivery (as the order screens read it: the store completes those).
 * Delivery method 1 self-pickup, 2 the store delivers, 3 a courier.
 * Courier status: 1 waiting for a courier, 2 accepted, 3 picked up, 4 delivered, 5 cancelled.
 * Refund status: 1 to review, 3 rejected, 5 refunded, 7 refunded as the store cancelled the order.
 */
final class OrderRoutes {

    static final int TO_ACCEPT = 1;
    static final int ACCEPTED = 2;
    static final int COMPLETED = 3;
    static final int CANCELLED = 4;
    static final int ON_ITS_WAY = 6;
    static final int ONLINE_PAYMENT = 1;
    static final int SELF_PICKUP = 1;
    static final int COURIER = 3;
    static final int PLATFORM_SF = 1;
    static final int COURIER_CANCELLED = 5;

    private OrderRoutes() {
    }

    static void register(final ShopServer server) {
        final Store store = server.store();

        // OrderApi.loadOrderStatusCount -> List<OrderSummary {status, orderCount}>: the account's orders by
        // status, those with a refund to review left out (they show under the refund tab).
        server.route("/shop/report/order/status/count", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<Long> ids = AccountRoutes.drugstoreIds(store, call.account());
                java.util.Map<Long, Integer> counts = new java.util.TreeMap<Long, Integer>();
                for (JsonObject order : store.table("orders")) {
                    if (ids.contains(Store.num(order, "drugstoreInfoId")) && refundStatus(order) != 1) {
                        Long status = Store.num(order, "status");
                        counts.put(status, counts.containsKey(status) ? counts.get(status) + 1 : 1);
                    }
                }
                JsonArray list = new JsonArray();
                for (java.util.Map.Entry<Long, Integer> e : counts.entrySet()) {
                    JsonObject summary = new JsonObject();
                    summary.addProperty("status", e.getKey());
                    summary.addProperty("orderCount", e.getValue());
                    list.add(summary);
                }
                return Reply.ok(list);
            }
        });

        // OrderApi.listOrders: page, drugstoreInfoId, statusArr, refundStatusCodes, neRefundStatusCodes
        // -> page of OrderInfo, newest first.
        server.route("/eb/ord/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<Long> shops = shopsOf(store, call);
                if (shops == null) {
                    return Reply.fail(0, "无权查看该门店的订单");
                }
                List<Long> statuses = numbers(call.get("statusArr"));
                List<Long> refunds = numbers(call.get("refundStatusCodes"));
                List<Long> notRefunds = numbers(call.get("neRefundStatusCodes"));
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject order : store.table("orders")) {
                    long refund = refundStatus(order);
                    if (!shops.contains(Store.num(order, "drugstoreInfoId"))
                            || (statuses != null && !statuses.contains(Store.num(order, "status")))
                            || (refunds != null && !refunds.contains(refund))
                            || (notRefunds != null && notRefunds.contains(refund))) {
                        continue;
                    }
                    rows.add(view(store, order, false));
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

        // OrderApi.getOrderInfo: orderId, drugstoreInfoId, isFindUser (1: with the customer) -> OrderInfo.
        server.route("/eb/ord/info/get", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject order = orderOf(store, call);
                if (order == null) {
                    return Reply.fail(0, "订单不存在");
                }
                return Reply.ok(view(store, order, call.intVal("isFindUser", 0) == 1));
            }
        });

        // OrderApi.confirmOrder: orderId, deliveryMethodCode (1 pickup, 2 the store delivers, 3 courier),
        // platformCode (courier: 1 SF, 2 Dada) -> OrderInfo. Accepts an order, or publishes it again to a
        // courier after the last courier job was cancelled. A Dada job is paid from the store's Dada balance.
        server.route("/eb/ord/confirm", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject order = orderOf(store, call);
                if (order == null) {
                    return Reply.fail(0, "订单不存在");
                }
                int method = call.intVal("deliveryMethodCode", (int) Store.num(order, "deliveryMethodCode"));
                long status = Store.num(order, "status");
                JsonObject courier = courierOf(order);
                boolean republish = status == ON_ITS_WAY && method == COURIER && courier != null
                        && Store.num(courier, "statusCode") >= COURIER_CANCELLED;
                if (status != TO_ACCEPT && !republish) {
                    return Reply.fail(0, "订单当前状态不能接单");
                }
                if (refundStatus(order) == 1) {
                    return Reply.fail(0, "顾客申请了退款，请先处理退款");
                }
                String audit = Store.text(order, "prescriptionAuditStatus");
                if ("0".equals(audit) || "00".equals(audit)) {
                    return Reply.fail(0, "处方尚未审核，请先审核处方");
                }
                if (method == COURIER) {
                    int platform = call.intVal("platformCode", 2);
                    JsonObject quote = quote(store, order, platform);
                    if (quote == null) {
                        return Reply.fail(0, "缺少顾客位置，无法发布配送");
                    }
                    double fee = Store.money(quote, "fee");
                    if (platform != PLATFORM_SF) {
                        JsonObject account = deliverAccount(store, Store.num(order, "drugstoreInfoId"));
                        double balance = Store.money(account, "deliverBalance");
                        if (balance < fee) {
                            return Reply.fail(0, "达达账户余额不足，请先充值");
                        }
                        account.add("deliverBalance", Store.cents(balance - fee));
                    }
                    quote.addProperty("tradeNo", nextTradeNo(store));
                    quote.addProperty("statusCode", 1);
                    quote.addProperty("statusName", "待接单");
                    quote.addProperty("createTime", stamp(new Date()));
                    order.add("ebOrderDeliverDTO", quote);
                    order.addProperty("deliveryMethodCode", COURIER);
                    order.addProperty("deliveryMethodName", platform == PLATFORM_SF ? "顺丰配送" : "达达配送");
                } else {
                    order.addProperty("deliveryMethodCode", method);
                }
                if (!republish) {
                    setStatus(order, ON_ITS_WAY, method == SELF_PICKUP ? "待取货" : "配送中", ACCEPTED);
                }
                return Reply.ok(view(store, order, false));
            }
        });

        // OrderApi.cancelOrder: orderId -> OrderInfo. An order paid online is refunded in full.
        server.route("/eb/ord/cancel", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject order = orderOf(store, call);
                if (order == null) {
                    return Reply.fail(0, "订单不存在");
                }
                long status = Store.num(order, "status");
                if (status == COMPLETED || status == CANCELLED) {
                    return Reply.fail(0, "订单已完成或已取消");
                }
                JsonObject courier = courierOf(order);
                if (courier != null && Store.num(courier, "statusCode") < COURIER_CANCELLED) {
                    return Reply.fail(0, "请先取消配送");
                }
                if (Store.num(order, "paymentMethodCode") == ONLINE_PAYMENT && status != 0) {
                    JsonObject refund = new JsonObject();
                    refund.addProperty("orderRefundId", nextRefundId(store));
                    refund.addProperty("orderId", Store.num(order, "orderId"));
                    refund.addProperty("refundNo", "R" + Store.text(order, "orderNo"));
                    refund.add("refundMoney", Store.cents(Store.money(order, "totalFee")));
                    refund.addProperty("refundStatusCode", 7);
                    refund.addProperty("refundStatusName", "药店取消订单，已退款");
                    refund.addProperty("createDate", Store.now());
                    refund.addProperty("shopOpDate", stamp(new Date()));
                    order.add("orderRefund", refund);
                }
                setStatus(order, CANCELLED, "已取消", CANCELLED);
                return Reply.ok(view(store, order, false));
            }
        });

        // OrderApi.confirmUserPickup: orderId -> OrderInfo; the customer fetched a stocked pickup order.
        server.route("/eb/ord/user/pick/confirm", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject order = orderOf(store, call);
                if (order == null) {
                    return Reply.fail(0, "订单不存在");
                }
                if (Store.num(order, "status") != ON_ITS_WAY || Store.num(order, "deliveryMethodCode") != SELF_PICKUP) {
                    return Reply.fail(0, "订单当前状态不能确认取货");
                }
                complete(order);
                return Reply.ok(view(store, order, false));
            }
        });

        // OrderApi.confirmShopDeliver: orderId -> OrderInfo; a delivered order (by a courier: once delivered).
        server.route("/eb/ord/shop/deliver/confirm", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject order = orderOf(store, call);
                if (order == null) {
                    return Reply.fail(0, "订单不存在");
                }
                JsonObject courier = courierOf(order);
                if (Store.num(order, "status") != ON_ITS_WAY || Store.num(order, "deliveryMethodCode") == SELF_PICKUP
                        || (Store.num(order, "deliveryMethodCode") == COURIER
                        && (courier == null || Store.num(courier, "statusCode") != 4))) {
                    return Reply.fail(0, "订单当前状态不能确认送达");
                }
                complete(order);
                return Reply.ok(view(store, order, false));
            }
        });

        // OrderApi.prepareDadaDeliver: orderId, platformCode -> OrderDeliverDTO: the courier's quote
        // (distance from the store to the customer, and fee).
        server.route("/eb/ord/dada/deliver/prepare", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject order = orderOf(store, call);
                if (order == null) {
                    return Reply.fail(0, "订单不存在");
                }
                JsonObject quote = quote(store, order, call.intVal("platformCode", 2));
                if (quote == null) {
                    return Reply.fail(0, "缺少顾客位置，无法计算配送费");
                }
                return Reply.ok(quote);
            }
        });

        // OrderApi.getDeliverBalance: drugstoreInfoId -> DeliverAccount {deliverBalance, redPacketBalance}.
        server.route("/eb/ord/dada/deliver/balance/get", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject account = deliverAccount(store, shopOf(call));
                JsonObject answer = new JsonObject();
                answer.add("deliverBalance", Store.cents(Store.money(account, "deliverBalance")));
                answer.add("redPacketBalance", Store.cents(Store.money(account, "redPacketBalance")));
                return Reply.ok(answer);
            }
        });

        // OrderApi.rechargeDeliverAccount: rechargeMoney, category -> DeliverAccount {notifyUrl}: the page that
        // takes the payment. There is no payment service here: the top-up is recorded and credited at once.
        server.route("/eb/ord/dada/deliver/recharge", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                double money;
                try {
                    money = Double.parseDouble(call.str("rechargeMoney"));
                } catch (NumberFormatException | NullPointerException e) {
                    return Reply.fail(0, "请输入充值金额");
                }
                if (money <= 0) {
                    return Reply.fail(0, "充值金额须大于0");
                }
                long shop = shopOf(call);
                JsonObject account = deliverAccount(store, shop);
                account.add("deliverBalance", Store.cents(Store.money(account, "deliverBalance") + money));
                JsonObject recharge = new JsonObject();
                recharge.addProperty("drugstoreInfoId", shop);
                recharge.add("money", Store.cents(money));
                recharge.addProperty("createDate", Store.now());
                store.insert("deliverRecharges", "rechargeId", recharge);
                JsonObject answer = new JsonObject();
                answer.add("deliverBalance", account.get("deliverBalance"));
                answer.addProperty("notifyUrl", "http://" + call.host + "/dada/recharge/pay?rechargeId="
                        + Store.num(recharge, "rechargeId"));
                return Reply.ok(answer);
            }
        });

        // OrderApi.getDeliverInfo: tradeNo -> OrderDeliverDTO of that courier job.
        server.route("/eb/ord/dada/deliver/info/get", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject order = orderByTradeNo(store, call);
                if (order == null) {
                    return Reply.fail(0, "配送单不存在");
                }
                return Reply.ok(Store.copy(courierOf(order)));
            }
        });

        // OrderApi.getDadaCancelReasons -> List<ThirdDeliveryCancelReason {id, reason}>.
        server.route("/eb/ord/dada/deliver/cancel/reasons/get", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonArray list = new JsonArray();
                for (JsonObject reason : store.table("deliverCancelReasons")) {
                    list.add(Store.copy(reason));
                }
                return Reply.ok(list);
            }
        });

        // OrderApi.cancelDadaDelivery: tradeNo, platformCode, cancelReasonId (Dada), cancelReason -> no entity.
        // Possible until the courier has picked the goods up. A Dada courier who accepted 1 to 15 minutes ago
        // keeps the penalty (deductFee); the rest of the fee goes back to the Dada balance.
        server.route("/eb/ord/dada/deliver/cancel", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject order = orderByTradeNo(store, call);
                if (order == null) {
                    return Reply.fail(0, "配送单不存在");
                }
                JsonObject courier = courierOf(order);
                if (Store.num(courier, "statusCode") >= 3) {
                    return Reply.fail(0, "配送员已取货，不能取消");
                }
                String reason = call.str("cancelReason");
                if (Store.num(courier, "platformCode") != PLATFORM_SF) {
                    JsonObject known = store.find("deliverCancelReasons", "id", call.longVal("cancelReasonId", -1));
                    if (known == null) {
                        return Reply.fail(0, "请选择取消原因");
                    }
                    reason = Store.text(known, "reason");
                }
                double penalty = 0;
                if (Store.num(courier, "statusCode") == 2) {
                    long since = System.currentTimeMillis() - time(Store.text(courier, "acceptTime"));
                    if (since >= 60 * 1000L && since <= 15 * 60 * 1000L) {
                        penalty = Store.money(courier, "deductFee");
                    }
                }
                courier.add("deductFee", Store.cents(penalty));
                courier.addProperty("statusCode", COURIER_CANCELLED);
                courier.addProperty("statusName", "已取消");
                courier.addProperty("cancelReason", reason);
                if (Store.num(courier, "platformCode") != PLATFORM_SF) {
                    JsonObject account = deliverAccount(store, Store.num(order, "drugstoreInfoId"));
                    account.add("deliverBalance", Store.cents(Store.money(account, "deliverBalance")
                            + Store.money(courier, "deliverFee") - penalty));
                }
                return Reply.ok();
            }
        });

        // OrderApi.refundOrder: orderRefundId, orderId, isPass (1 agree with refundMoney and shopRemark,
        // 0 reject with shopRefuseReason) -> OrderRefundInfo.
        server.route("/eb/ord/refund", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject order = orderOf(store, call);
                JsonObject refund = order == null ? null : order.getAsJsonObject("orderRefund");
                if (refund == null || Store.num(refund, "orderRefundId") != call.longVal("orderRefundId", -1)) {
                    return Reply.fail(0, "退款申请不存在");
                }
                if (Store.num(refund, "refundStatusCode") != 1) {
                    return Reply.fail(0, "该退款已处理");
                }
                if (call.intVal("isPass", 0) == 1) {
                    double money;
                    try {
                        money = Double.parseDouble(call.str("refundMoney"));
                    } catch (NumberFormatException | NullPointerException e) {
                        return Reply.fail(0, "请输入退款金额");
                    }
                    if (money <= 0 || money > Store.money(order, "totalFee") + 0.001) {
                        return Reply.fail(0, "退款金额须大于0且不超过订单总额");
                    }
                    refund.add("refundMoney", Store.cents(money));
                    refund.addProperty("refundStatusCode", 5);
                    refund.addProperty("refundStatusName", "退款成功");
                    if (call.has("shopRemark")) {
                        refund.addProperty("shopRemark", call.str("shopRemark"));
                    }
                    setStatus(order, CANCELLED, "已取消", CANCELLED);
                } else {
                    String reason = call.str("shopRefuseReason");
                    if (reason == null || reason.trim().isEmpty()) {
                        return Reply.fail(0, "请输入拒绝理由");
                    }
                    refund.addProperty("refundStatusCode", 3);
                    refund.addProperty("refundStatusName", "拒绝退款");
                    refund.addProperty("shopRefuseReason", reason.trim());
                }
                refund.addProperty("shopOpDate", stamp(new Date()));
                return Reply.ok(refundView(order));
            }
        });

        // OrderApi.modifyOrderPrice: orderId, price (the medicines), discountFee ("-x.xx"), deliveryFee, totalFee,
        // medicines [{orderMedicineId, price}] -> OrderInfo. Only before the order is accepted and not paid online;
        // the totals must agree with the unit prices. The discount is kept as a positive amount.
        server.route("/eb/ord/modify/price", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject order = orderOf(store, call);
                if (order == null) {
                    return Reply.fail(0, "订单不存在");
                }
                long status = Store.num(order, "status");
                if (status > TO_ACCEPT || Store.num(order, "paymentMethodCode") == ONLINE_PAYMENT) {
                    return Reply.fail(0, "该订单不能改价");
                }
                JsonElement sent = call.get("medicines");
                if (sent == null || !sent.isJsonArray()) {
                    return Reply.fail(0, "缺少药品价格");
                }
                JsonArray medicines = order.getAsJsonArray("medicines");
                double[] prices = new double[medicines.size()];
                double drugFee = 0;
                for (int i = 0; i < medicines.size(); i++) {
                    JsonObject medicine = medicines.get(i).getAsJsonObject();
                    prices[i] = Store.money(medicine, "price");
                    for (JsonElement e : sent.getAsJsonArray()) {
                        JsonObject m = e.getAsJsonObject();
                        if (Store.num(m, "orderMedicineId") == Store.num(medicine, "orderMedicineId")) {
                            prices[i] = Store.money(m, "price");
                        }
                    }
                    if (prices[i] <= 0 || prices[i] > 99999.99) {
                        return Reply.fail(0, "药品价格须大于0且最高5位数");
                    }
                    drugFee += prices[i] * Store.num(medicine, "number");
                }
                double discount = Math.abs(parse(call.str("discountFee")));
                double delivery = parse(call.str("deliveryFee"));
                if (delivery < 0) {
                    return Reply.fail(0, "配送费不能为负");
                }
                if (discount > drugFee) {
                    return Reply.fail(0, "折扣金额不可大于药品价格");
                }
                double total = drugFee - discount + delivery;
                if (Math.abs(drugFee - parse(call.str("price"))) > 0.01 || Math.abs(total - parse(call.str("totalFee"))) > 0.01) {
                    return Reply.fail(0, "订单金额与药品价格不一致");
                }
                for (int i = 0; i < medicines.size(); i++) {
                    medicines.get(i).getAsJsonObject().add("price", Store.cents(prices[i]));
                }
                order.add("price", Store.cents(drugFee));
                order.add("discountFee", Store.cents(discount));
                order.add("deliveryFee", Store.cents(delivery));
                order.add("totalFee", Store.cents(total));
                order.addProperty("updateDate", Store.now());
                return Reply.ok(view(store, order, false));
            }
        });

        // PrescriptionApi.getPrescriptionInfo: prescriptionInfoId -> PrescriptionDetailInfo.
        server.route("/prescription/info/json/get", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject prescription = store.find("prescriptions", "prescriptionInfoId",
                        call.longVal("prescriptionInfoId", call.longVal("id", -1)));
                if (prescription == null) {
                    return Reply.fail(0, "处方不存在");
                }
                return Reply.ok(Store.copy(prescription));
            }
        });

        // PrescriptionApi.auditPrescription: orderId, prescriptionInfoDTO {auditStatusCode (01 pass, 02 refuse),
        // auditName, allocateName, reviewName, auditOpinion (required to refuse)} -> PrescriptionDetailInfo.
        server.route("/eb/ord/prescription/audit", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject order = orderOf(store, call);
                JsonObject prescription = order == null ? null
                        : store.find("prescriptions", "prescriptionInfoId", Store.num(order, "prescriptionInfoId"));
                if (prescription == null) {
                    return Reply.fail(0, "该订单没有处方");
                }
                String audit = Store.text(order, "prescriptionAuditStatus");
                if (!"0".equals(audit) && !"00".equals(audit)) {
                    return Reply.fail(0, "处方已审核");
                }
                JsonElement sent = call.get("prescriptionInfoDTO");
                JsonObject dto = sent != null && sent.isJsonObject() ? sent.getAsJsonObject() : new JsonObject();
                String code = Store.text(dto, "auditStatusCode");
                if (!"01".equals(code) && !"02".equals(code)) {
                    return Reply.fail(0, "请选择审方结论");
                }
                for (String name : new String[]{"auditName", "allocateName", "reviewName"}) {
                    if (blank(Store.text(dto, name))) {
                        return Reply.fail(0, "请填写审核、调配、核对人");
                    }
                }
                if ("02".equals(code) && blank(Store.text(dto, "auditOpinion"))) {
                    return Reply.fail(0, "请填写不通过原因");
                }
                for (String field : new String[]{"auditStatusCode", "auditName", "allocateName", "reviewName", "auditOpinion"}) {
                    if (dto.has(field)) {
                        prescription.addProperty(field, Store.text(dto, field).trim());
                    }
                }
                order.addProperty("prescriptionAuditStatus", code);
                order.addProperty("prescriptionAuditStatusName", "01".equals(code) ? "审核通过" : "审核不通过");
                return Reply.ok(Store.copy(prescription));
            }
        });
    }

    // ---- orders ----

    /** The order named by the call's orderId, when it belongs to one of the account's stores. */
    static JsonObject orderOf(Store store, Call call) {
        JsonObject order = store.find("orders", "orderId", call.longVal("orderId", -1));
        if (order == null || !AccountRoutes.drugstoreIds(store, call.account()).contains(Store.num(order, "drugstoreInfoId"))) {
            return null;
        }
        return order;
    }

    private static JsonObject orderByTradeNo(Store store, Call call) {
        List<Long> ids = AccountRoutes.drugstoreIds(store, call.account());
        long tradeNo = call.longVal("tradeNo", -1);
        for (JsonObject order : store.table("orders")) {
            JsonObject courier = courierOf(order);
            if (courier != null && Store.num(courier, "tradeNo") == tradeNo
                    && ids.contains(Store.num(order, "drugstoreInfoId"))) {
                return order;
            }
        }
        return null;
    }

    /** The stores a list asks for: the one in drugstoreInfoId, or all the account's; null if not the account's. */
    private static List<Long> shopsOf(Store store, Call call) {
        List<Long> ids = AccountRoutes.drugstoreIds(store, call.account());
        if (!call.has("drugstoreInfoId")) {
            return ids;
        }
        long id = call.longVal("drugstoreInfoId", 0);
        return ids.contains(id) ? Collections.singletonList(id) : null;
    }

    private static long shopOf(Call call) {
        return call.longVal("drugstoreInfoId", Store.num(call.account(), "drugstoreInfoId"));
    }

    static JsonObject courierOf(JsonObject order) {
        JsonElement e = order.get("ebOrderDeliverDTO");
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static long refundStatus(JsonObject order) {
        JsonElement e = order.get("orderRefund");
        return e != null && e.isJsonObject() ? Store.num(e.getAsJsonObject(), "refundStatusCode") : 0;
    }

    /** An order as OrderInfo reads it; with the customer (webUser) when asked. */
    static JsonObject view(Store store, JsonObject order, boolean withUser) {
        JsonObject out = Store.copy(order);
        if (order.has("orderRefund") && order.get("orderRefund").isJsonObject()) {
            out.add("orderRefund", refundView(order));
        }
        if (withUser) {
            out.add("webUser", webUser(store, order));
        }
        return out;
    }

    /** The refund with the order's figures that the refund screen shows, and its deadline (2 days after asking). */
    static JsonObject refundView(JsonObject order) {
        JsonObject refund = Store.copy(order.getAsJsonObject("orderRefund"));
        refund.addProperty("orderId", Store.num(order, "orderId"));
        refund.add("orderPrice", order.get("price"));
        refund.add("orderTotalFee", order.get("totalFee"));
        refund.add("deliveryFee", order.get("deliveryFee"));
        refund.add("orderStatus", order.get("status"));
        refund.add("orderStatusName", order.get("statusName"));
        refund.add("userPhoneNumber", order.get("consigneePhone"));
        String asked = Store.text(refund, "userRefundApplyDate");
        if (asked != null) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(asked);
                refund.addProperty("expectRefundDate", stamp(new Date(date.getTime() + 2 * 24 * 3600 * 1000L)));
            } catch (ParseException e) {
                // no deadline shown
            }
        }
        return refund;
    }

    /** The customer of an order as WebUser reads it, from the store's member record of that user. */
    private static JsonObject webUser(Store store, JsonObject order) {
        long userid = Store.num(order, "userid");
        JsonObject user = new JsonObject();
        user.addProperty("userid", userid);
        user.addProperty("username", Store.text(order, "consigneePhone"));
        user.addProperty("phoneNumber", Store.text(order, "consigneePhone"));
        for (JsonObject member : store.where("members", "userid", userid)) {
            if (userid != 0 && Store.num(member, "drugstoreInfoId") == Store.num(order, "drugstoreInfoId")) {
                user.addProperty("nickname", Store.text(member, "nickname"));
                user.addProperty("phoneNumber", Store.text(member, "phoneNumber"));
                user.addProperty("logo", Store.text(member, "headimg"));
                user.addProperty("huanxinid", Store.text(member, "huanxinid"));
            }
        }
        if (!user.has("huanxinid")) {
            user.addProperty("huanxinid", "user" + userid);
        }
        return user;
    }

    private static void setStatus(JsonObject order, int status, String name, int step) {
        order.addProperty("status", status);
        order.addProperty("statusName", name);
        order.addProperty("updateDate", Store.now());
        JsonObject entry = new JsonObject();
        entry.addProperty("status", step);
        entry.addProperty("createDate", Store.now());
        if (!order.has("orderStatuses") || !order.get("orderStatuses").isJsonArray()) {
            order.add("orderStatuses", new JsonArray());
        }
        order.getAsJsonArray("orderStatuses").add(entry);
    }

    private static void complete(JsonObject order) {
        setStatus(order, COMPLETED, "已完成", COMPLETED);
        order.addProperty("completeTime", Store.now());
    }

    // ---- courier ----

    /** A courier quote for the order: distance from the store to the customer; Dada 6 yuan, SF 8, up to 3 km, then 2 a km. */
    private static JsonObject quote(Store store, JsonObject order, int platform) {
        JsonObject shop = store.find("drugstores", "drugstoreInfoId", Store.num(order, "drugstoreInfoId"));
        double userLat = Store.money(order, "userLat");
        double userLng = Store.money(order, "userLng");
        if (shop == null || (userLat == 0 && userLng == 0)) {
            return null;
        }
        double shopLat = Store.money(shop, "lat");
        double shopLng = Store.money(shop, "lng");
        double distance = Math.round(distance(shopLat, shopLng, userLat, userLng));
        double fee = (platform == PLATFORM_SF ? 8 : 6) + 2 * Math.max(0, Math.ceil((distance - 3000) / 1000));
        JsonObject quote = new JsonObject();
        quote.addProperty("platformCode", platform);
        quote.addProperty("distance", distance);
        quote.add("fee", Store.cents(fee));
        quote.add("deliverFee", Store.cents(fee));
        quote.add("deductFee", Store.cents(0));
        quote.addProperty("shopLat", shopLat);
        quote.addProperty("shopLng", shopLng);
        return quote;
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The store's Dada account (made empty on first use). */
    private static JsonObject deliverAccount(Store store, long drugstoreInfoId) {
        JsonObject account = store.find("deliverAccounts", "drugstoreInfoId", drugstoreInfoId);
        if (account == null) {
            account = new JsonObject();
            account.addProperty("drugstoreInfoId", drugstoreInfoId);
            account.add("deliverBalance", Store.cents(0));
            account.add("redPacketBalance", Store.cents(0));
            store.table("deliverAccounts").add(account);
        }
        return account;
    }

    private static long nextTradeNo(Store store) {
        long max = 77000000;
        for (JsonObject order : store.table("orders")) {
            JsonObject courier = courierOf(order);
            if (courier != null) {
                max = Math.max(max, Store.num(courier, "tradeNo"));
            }
        }
        return max + 1;
    }

    private static long nextRefundId(Store store) {
        long max = 0;
        for (JsonObject order : store.table("orders")) {
            if (order.has("orderRefund") && order.get("orderRefund").isJsonObject()) {
                max = Math.max(max, Store.num(order.getAsJsonObject("orderRefund"), "orderRefundId"));
            }
        }
        return max + 1;
    }

    // ---- values ----

    /** The courier and refund screens' time format. */
    static String stamp(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
    }

    private static long time(String stamp) {
        try {
            return stamp == null ? 0 : new SimpleDateFormat("yyyyMMddHHmmss").parse(stamp).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static List<Long> numbers(JsonElement e) {
        if (e == null || !e.isJsonArray()) {
            return null;
        }
        List<Long> list = new ArrayList<Long>();
        for (JsonElement item : e.getAsJsonArray()) {
            list.add(item.getAsBigDecimal().longValue());
        }
        return list;
    }

    private static double parse(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
