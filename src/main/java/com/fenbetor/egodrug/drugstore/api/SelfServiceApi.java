/*
 * Wraps the self-service device back end: devices, goods aisles and their stock records, orders
 * and refunds, sales and profit statistics, activities and their QR codes, handlers, operation
 * logs and the product list. Every path is BASE_URL plus a suffix, so changing that constant moves
 * all calls at once. Paged lists type the reply as a raw PageEntity and pass the element list type
 * through setListType, while single objects and plain lists use only setResponseType.
 * listSelfServiceDevices is the only method that lets the caller choose the addRequest flag; all
 * the others hard-code it.
 */
package com.fenbetor.egodrug.drugstore.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.volley.GsonRequest;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.model.Coupon;
import com.fenbetor.egodrug.drugstore.model.GoodsAisle;
import com.fenbetor.egodrug.drugstore.model.GoodstSockDetail;
import com.fenbetor.egodrug.drugstore.model.HotSaleEntity;
import com.fenbetor.egodrug.drugstore.model.MoneyOrderSummaryModel;
import com.fenbetor.egodrug.drugstore.model.SYJProduct;
import com.fenbetor.egodrug.drugstore.model.SelfServiceCycle;
import com.fenbetor.egodrug.drugstore.model.SelfServiceDeviceInfo;
import com.fenbetor.egodrug.drugstore.model.SelfServiceHomeSummary;
import com.fenbetor.egodrug.drugstore.model.SelfServiceOrderInfo;
import com.fenbetor.egodrug.drugstore.model.SelfServiceOrderRefund;
import com.fenbetor.egodrug.drugstore.model.SelfServiceStatisticsPreView;
import com.fenbetor.egodrug.drugstore.model.StockOptionUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自助设备相关接口
 */
public class SelfServiceApi {

    /**
     * This prefix is shared by every path in the class. Because it begins with '/', these paths
     * start with a slash, unlike the shop/auth paths in the other API classes.
     */
    private static final String BASE_URL = "/syj";

    /**
     * 设备列表
     */
    public static void listSelfServiceDevices(Map params, ResponseCallback listener, Boolean isHide) {
        // The concatenation gives "/syj/device/list", and the same pattern builds every path
        // below.
        GsonRequest request = new GsonRequest<>(BASE_URL + "/device/list", listener);
        // The raw PageEntity types the page wrapper, and setListType types the items separately as
        // List<SelfServiceDeviceInfo>.
        request.setResponseType((new TypeToken<PageEntity>() {
        }).getType());
        request.setListType((new TypeToken<List<SelfServiceDeviceInfo>>() {
        }).getType());

        request.addParams(params);
        // The flag is forwarded from the caller instead of being fixed, so the same query can run
        // with either value.
        EgoDrugApplication.getInstance().addRequest(request, isHide);
    }

    /**
     * 货道列表
     */
    public static void listGoodsAisles(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>(BASE_URL + "/device/goods/aisle/list", listener);
        request.setResponseType((new TypeToken<PageEntity>() {
        }).getType());
        request.setListType((new TypeToken<List<GoodsAisle>>() {
        }).getType());

        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, true);
    }

    /**
     * 货道详情
     */
    public static void getGoodsAisle(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>(BASE_URL + "/device/goods/aisle/get", listener);
        // A single aisle comes back as one GoodsAisle, while listGoodsAisles returns GoodsAisle
        // items inside a PageEntity.
        request.setResponseType((new TypeToken<GoodsAisle>(){}).getType());
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 订单列表
     */
    public static void listSelfServiceOrders(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>(BASE_URL + "/order/list", listener);
        request.setResponseType((new TypeToken<PageEntity>(){}).getType());
        request.setListType((new TypeToken<List<SelfServiceOrderInfo>>() {
        }).getType());

        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request, true);
    }

    /**
     * 订单详情
     */
    public static void getSelfServiceOrder(Map params, ResponseCallback listener) {
        // Reads one SelfServiceOrderInfo, the same model that listSelfServiceOrders uses as its
        // element type.
        GsonRequest request = new GsonRequest<>(BASE_URL + "/order/get", listener);
        request.setResponseType((new TypeToken<SelfServiceOrderInfo>() {
        }).getType());

        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 订单退款
     */
    public static void refundSelfServiceOrder(Map params, ResponseCallback listener) {
        // The refund reply uses its own SelfServiceOrderRefund model, not SelfServiceOrderInfo.
        GsonRequest request = new GsonRequest<>(BASE_URL + "/order/refund", listener);
        request.setResponseType((new TypeToken<SelfServiceOrderRefund>() {
        }).getType());

        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, false);
    }


    /**
     * 对异常订单处理
     */
    public static void handleOrderException(Map params, ResponseCallback listener) {
        // No response type is set, so success carries no typed model. Callers can re-read the
        // order with getSelfServiceOrder.
        GsonRequest request = new GsonRequest<>(BASE_URL + "/order/exception/handle", listener);
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 获取当月销售及利润统计
     */
    public static void getMonthMoneySummary(ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>(BASE_URL + "/order/month/money/summary", listener);
        request.setResponseType((new TypeToken<SelfServiceHomeSummary>() {
        }).getType());
        // An empty HashMap is attached in place of a caller map, because this method takes no
        // parameters.
        request.addParams(new HashMap());
        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 分成金额及利润统计
     */
    public static void listChainMoney(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>(BASE_URL + "/order/chain/money/list", listener);
        // Returns a plain list of SelfServiceStatisticsPreView rather than a page, so setListType
        // is not called.
        request.setResponseType((new TypeToken<List<SelfServiceStatisticsPreView>>() {
        }).getType());

        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, true);
    }

    /**
     * 周期分成金额及利润统计
     */
    public static void getCycleChainMoney(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>(BASE_URL + "/order/count/chain/money/get", listener);
        // Cycle totals come back as one SelfServiceCycle object, unlike the list that
        // listChainMoney returns.
        request.setResponseType((new TypeToken<SelfServiceCycle>() {
        }).getType());
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, true);
    }

    /**
     * 统计营业额
     */
    public static void getTurnover(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>(BASE_URL + "/order/turnover", listener);
        // Turnover is a plain List<MoneyOrderSummaryModel>, and only the TypeToken subclass keeps
        // that element type for Gson.
        request.setResponseType((new TypeToken<List<MoneyOrderSummaryModel>>() {
        }).getType());

        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, true);
    }

    /**
     * 销售前十统计(按销售额)
     */
    public static void getTopMedicineMoney(Map params, ResponseCallback listener) {
        // Has the same HotSaleEntity list shape as getTopMedicineNum; only the path picks ranking
        // by sales amount instead of quantity.
        GsonRequest request = new GsonRequest<>(BASE_URL + "/order/top/medicine/money/get", listener);
        request.setResponseType((new TypeToken<List<HotSaleEntity>>() {
        }).getType());
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request, true);
    }

    /**
     * 销售前十统计(按销售量)
     */
    public static void getTopMedicineNum(Map params, ResponseCallback listener) {
        // Differs from getTopMedicineMoney only in the path suffix, so both replies have the same
        // type.
        GsonRequest request = new GsonRequest<>(BASE_URL + "/order/top/medicine/num/get", listener);
        request.setResponseType((new TypeToken<List<HotSaleEntity>>() {
        }).getType());
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request, true);
    }

    /**
     * 活动记录列表。
     *
     * currentPage    int    当前页，默认第1页
     * pageSize    int    页面大小，默认10条
     */
    public static void listDeviceActivities(Map params, ResponseCallback listener) {
        // Activity records are paged, with a PageEntity wrapper and Coupon elements set through
        // setListType.
        GsonRequest request = new GsonRequest<>(BASE_URL + "/device/activity/list", listener);
        request.setResponseType((new TypeToken<PageEntity>(){}).getType());
        request.setListType((new TypeToken<List<Coupon>>() {
        }).getType());
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request, true);
    }

    /**
     * 获取活动二维码。
     */
    public static void getActivityQrCode(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>(BASE_URL + "/device/activity/qr/get", listener);
        // The reply is typed as a bare String rather than a model object.
        request.setResponseType((new TypeToken<String>(){}).getType());
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 删除入库记录
     */
    public static void deleteStockDetail(Map params, ResponseCallback listener) {
        // This call and the three aisle calls below set no response type and only forward the map,
        // so success carries no typed data.
        GsonRequest request = new GsonRequest<>(BASE_URL + "/device/goods/aisle/stock/detail/delete", listener);
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 修改货道状态
     */
    public static void updateAisleStatus(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>(BASE_URL + "/device/goods/aisle/status/update", listener);
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 清空货道商品
     */
    public static void resetAisleProduct(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>(BASE_URL + "/device/goods/aisle/product/reset", listener);
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 切换货道商品
     */
    public static void modifyAisleProduct(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>(BASE_URL + "/device/goods/aisle/product/modify", listener);
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 保存货道入库记录
     */
    public static void addStockDetail(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>(BASE_URL + "/device/goods/aisle/stock/detail/add", listener);
        // Unlike deleteStockDetail, saving reads back a list of GoodstSockDetail.
        request.setResponseType((new TypeToken<List<GoodstSockDetail>>() {
        }).getType());
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 经办人查询
     */
    public static void listAcceptanceUsers(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>(BASE_URL + "/acceptance/user/list", listener);
        // Handlers are paged, with a PageEntity wrapper and StockOptionUser elements.
        request.setResponseType((new TypeToken<PageEntity>(){}).getType());
        request.setListType((new TypeToken<List<StockOptionUser>>() {
        }).getType());
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 日志记录,用于点击表单按钮保存操作日志。
     *
     * deviceId	String	设备ID
     * operatorId		String
     * operatorName		String
     * module		String	模块名称
     * primaryFunction		String	主要操作
     * actionName		String	操作名称
     * operatorDetail		String	操作详情
     * direction		String
     * params		String	具体参数（JSON文本）
     * reservedField	String	保留字段
     */
    public static void addOperateLog(Map params, ResponseCallback listener) {
        // The params field is JSON text carried as one string entry in the map, alongside the
        // other log fields. No response type is set.
        GsonRequest request = new GsonRequest<>(BASE_URL + "/operate/log/add", listener);
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     商品列表

     productStatus	        否	商品状态
     drugName	          否	商品名称
     manfacturer	      否	生产厂家
     providers		      否	供货商
     ifImportPrescription	否	是否处方药
     ifSpecialFoodStuffs  否	是否特殊食品
     ifmedicarePay      	否	医保是否可支付
     longitude	          否	商品原产地经度
     latitude	          否	商品原产地纬度
     province         	  否	商品原产地省份
     city	              否	商品原产地城市
     classification	      否	商品分类
     goodsLabel         	否	商品标签
     keyword	          否	关键字
     unitType	          否	单位	10:100元以下		20:100-200元		30:200-300元

     productStatus	  否	整数型	默认 	上架状态:
     p_goodsName	  否	商品名称
     p_goodsClassification  否	商品分类
     p_goodsLabel	  否	商品标签
     p_barCode	      否	条形码
     */
    public static void listSyjProducts(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>(BASE_URL + "/product/list", listener);
        // The product list is paged, with a PageEntity wrapper and SYJProduct elements. The filter
        // keys listed above go straight into the map.
        request.setResponseType((new TypeToken<PageEntity>(){}).getType());
        request.setListType((new TypeToken<List<SYJProduct>>() {
        }).getType());
        request.addParams(params);
        // The flag is true here, as for the other paged lists except listAcceptanceUsers, which
        // passes false.
        EgoDrugApplication.getInstance().addRequest(request, true);
    }

}
