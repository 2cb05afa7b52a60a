/*
 * Exposes store order operations: status counts, paged listing, detail, confirmation,
 * cancellation, price change, refund, pickup and delivery confirmation, plus a third-party
 * delivery workflow with account balance and top-up. Every method builds a GsonRequest on a path
 * starting with '/', sets the model type where one is read back, attaches the caller's map and
 * submits it through addRequest. Only loadOrderStatusCount, listOrders and getOrderInfo pass true
 * as the flag; all the others pass false. No state is shared, and results arrive through the
 * callback.
 */
package com.fenbetor.egodrug.drugstore.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.volley.GsonRequest;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.model.DeliverAccount;
import com.fenbetor.egodrug.drugstore.model.OrderDeliverDTO;
import com.fenbetor.egodrug.drugstore.model.OrderInfo;
import com.fenbetor.egodrug.drugstore.model.OrderRefundInfo;
import com.fenbetor.egodrug.drugstore.model.OrderSummary;
import com.fenbetor.egodrug.drugstore.model.ThirdDeliveryCancelReason;

import java.util.List;
import java.util.Map;

/**
 * 订单相关接口
 *
 */
public class OrderApi {

    /**
     * 获取订单各状态数量
     */
    public static void loadOrderStatusCount(ResponseCallback listener) {
        // Takes no parameters, so addParams is never called. The reply is read as a list of
        // OrderSummary entries.
        GsonRequest request = new GsonRequest<>("/shop/report/order/status/count", listener);
        request.setResponseType((new TypeToken<List<OrderSummary>>() {
        }).getType());
        EgoDrugApplication.getInstance().addRequest(request, true);
    }

    /**
     * 获取订单列表
     * orderNo 否 String 订单号
     * orderStatus 否 String 订单状态 00-待评估、01-待处理、02-已取消、03-拣货中、04-待配送、05-已配送、06-已取药
     * keyword 否 String 关键字（姓名，手机号，订单号，单号）
     * page 是 int 页码
     * rows 是 int 数量
     */
    public static void listOrders(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>("/eb/ord/list", listener);
        // This endpoint is paged. The outer reply is typed as PageEntity, and setListType supplies
        // List<OrderInfo> separately, because the raw PageEntity token names no element type.
        request.setResponseType((new TypeToken<PageEntity>() {
        }).getType());
        request.setListType(new TypeToken<List<OrderInfo>>() {
        }.getType());
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request, true);
    }

    /**
     * 获取订单详情
     *
     * @param params
     * orderNo	String	订单号
     */
    public static void getOrderInfo(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>("/eb/ord//info/get", listener);
        request.setResponseType((new TypeToken<OrderInfo>() {
        }).getType());
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request, true);
    }

    /**
     * 确认订单
     *
     * @param params
     * shopOrderNo	String	否	门店订单号，与交易订单号至少填写一个
     * orderNo	String	否	交易订单号，与门店订单号至少填写一个
     */
    public static void confirmOrder(Map params, ResponseCallback listener) {
        // Either shopOrderNo or orderNo must be in params. Nothing here checks this, so a map with
        // neither is sent unchanged.
        GsonRequest request = new GsonRequest<>("/eb/ord/confirm", listener);
        request.setResponseType((new TypeToken<OrderInfo>() {
        }).getType());
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 取消订单
     *
     * @param params
     * shopOrderNo	String	否	门店订单号，与交易订单号至少填写一个
     * orderNo	String	否	交易订单号，与门店订单号至少填写一个
     */
    public static void cancelOrder(Map params, ResponseCallback listener) {
        // Reads the reply as an OrderInfo, the same way confirmOrder does.
        GsonRequest request = new GsonRequest<>("/eb/ord/cancel", listener);
        request.setResponseType((new TypeToken<OrderInfo>() {
        }).getType());
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 取消达达配送订单
     *
     * @param params
     * orderNo	String	否	交易订单号，与门店订单号至少填写一个
     * cancelReasonId   int 原因标识
     */
    public static void cancelDadaDelivery(Map params, ResponseCallback listener) {
        // Unlike cancelOrder, this sets no response type, so no order model comes back from the
        // call.
        GsonRequest request = new GsonRequest<>("/eb/ord/dada/deliver/cancel", listener);
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 获取取消订单原因列表
     */
    public static void getDadaCancelReasons(Map params, ResponseCallback listener) {
        // The reasons come back as a list of ThirdDeliveryCancelReason, whose element type the
        // TypeToken preserves.
        GsonRequest request = new GsonRequest<>("/eb/ord/dada/deliver/cancel/reasons/get", listener);
        request.setResponseType((new TypeToken<List<ThirdDeliveryCancelReason>>() {
        }).getType());
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 价格调整
     * @param params
     * orderNo	String	交易订单号
     * newFee	int	新的订单价格
     */
    public static void modifyOrderPrice(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>("/eb/ord/modify/price", listener);
        request.setResponseType((new TypeToken<OrderInfo>() {
        }).getType());
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request, false);
    }


    /**
     * 订单退款
     * @param params
     * orderNo	String	交易订单号
     * refundFee	int	退款金额,单位元
     * refundReason	String	退款原因
     * pwd	String	退款密码
     */
    public static void refundOrder(Map params, ResponseCallback listener) {
        // refundFee is in yuan, while rechargeDeliverAccount's fee is in fen, so the same amount
        // differs by a factor of 100: 12.5 yuan here is 1250 fen there. pwd travels in the same
        // params map as the other fields.
        GsonRequest request = new GsonRequest<>("/eb/ord/refund", listener);
        request.setResponseType((new TypeToken<OrderRefundInfo>() {
        }).getType());
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 达达配送信息查询
     * @param params
     * orderNo	String	只能为交易单号，不能为门店订单号
     */
    public static void getDeliverInfo(Map params, ResponseCallback listener) {
        // Reads an OrderDeliverDTO, the same type prepareDadaDeliver returns, so a query and a
        // publish yield the same delivery model.
        GsonRequest request = new GsonRequest<>("/eb/ord/dada/deliver/info/get", listener);
        request.setResponseType((new TypeToken<OrderDeliverDTO>() {
        }).getType());
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request, false);
    }


    /**
     * 到店者确认收货
     * @param params
     * orderNo	String	订单编号
     */
    public static void confirmUserPickup(Map params, ResponseCallback listener) {
        // Both confirmation calls, this one and confirmShopDeliver, read back an OrderInfo, like
        // confirmOrder and cancelOrder.
        GsonRequest request = new GsonRequest<>("/eb/ord/user/pick/confirm", listener);
        request.setResponseType((new TypeToken<OrderInfo>() {
        }).getType());
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 确认配送
     * @param params
     * orderNo	String	订单编号
     */
    public static void confirmShopDeliver(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>("/eb/ord/shop/deliver/confirm", listener);
        request.setResponseType((new TypeToken<OrderInfo>() {
        }).getType());
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 调用达达发布订单
     * @param params
     * orderNo	String	只能为交易订单号，不能为门店订单号
     */
    public static void prepareDadaDeliver(Map params, ResponseCallback listener) {
        // orderNo must be the trade order number, not the store order number. The map is forwarded
        // unchecked.
        GsonRequest request = new GsonRequest<>("/eb/ord/dada/deliver/prepare", listener);
        request.setResponseType((new TypeToken<OrderDeliverDTO>() {
        }).getType());
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 获取达达账户
     */
    public static void getDeliverBalance(Map params, ResponseCallback listener) {
        // The balance is read as a DeliverAccount, the same type rechargeDeliverAccount reads
        // back.
        GsonRequest request = new GsonRequest<>("/eb/ord/dada/deliver/balance/get", listener);
        request.setResponseType((new TypeToken<DeliverAccount>() {
        }).getType());
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 达达后台充值
     * @param params
     * fee	int	充值金额，单位分
     */
    public static void rechargeDeliverAccount(Map params, ResponseCallback listener) {
        // fee is in fen, so 50 yuan is sent as 5000.
        GsonRequest request = new GsonRequest<>("/eb/ord/dada/deliver/recharge", listener);
        request.setResponseType((new TypeToken<DeliverAccount>() {
        }).getType());
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request, false);
    }

}
