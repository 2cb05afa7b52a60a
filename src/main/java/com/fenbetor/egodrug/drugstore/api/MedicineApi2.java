/*
 * Wraps drug-catalogue and quotation endpoints as static calls with no shared state. Each method
 * creates a request for one server path, sets the Gson type for the response when it needs a typed
 * result, copies the caller's map into it and queues it. The outcome reaches the caller only
 * through the supplied ResponseCallback. Every method except queryDrugByBarcode builds a
 * GsonRequest on a server path and submits it through addRequest with a fixed flag.
 */
package com.fenbetor.egodrug.drugstore.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.volley.GsonRequest;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.model.DrugBean;
import com.fenbetor.egodrug.drugstore.model.QuoteDetail;
import com.fenbetor.egodrug.drugstore.model.QuoteHistory;

import java.util.List;
import java.util.Map;

public class MedicineApi2 {

    /**
     * 查询报价记录详情
     * @param params
     * offerId	String	报价消息id
     */
    public static void listQuoteDetails(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>("shop/auth/im/shopOffer/detail/list", listener);
        // The anonymous TypeToken subclass keeps the generic type at runtime. The detail endpoint
        // is read as one QuoteDetail object, not a list.
        request.setResponseType((new TypeToken<QuoteDetail>() {
        }).getType());
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, true);
    }

    /**
     * 修改药品零售价格或进货价格
     * @param params
     * id	String	主键id	否
     * purchasePrice	Double	进货价格	否
     * salePrice	Double	零售价格	否
     */
    public static void updateMedicine(Map params, ResponseCallback listener) {
        // Unlike the lookup methods, this sets no response type. Nothing here checks that id or
        // either price is present before the map is sent.
        GsonRequest request = new GsonRequest<>("shop/auth/medicine/update", listener);
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 保存单个药品信息
     * @param params
     * barCode		String	药品条形码	false
     * drugCode		String	药品编码	false
     */
    public static void saveSingleMedicine(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>("shop/auth/medicine/singleSave", listener);
        request.setResponseType((new TypeToken<DrugBean>() {}).getType());
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, true);
    }

    /**
     * 通过条形码从支付宝条码服务查询药品信息
     */
    public static void queryDrugByBarcode(String barcode, ResponseCallback listener) {
        // The barcode is appended to the full external URL as given, without URL encoding, so it
        // should hold only characters that are legal in a query string, such as digits.
        String url = "https://barcodeprod.alipay.com/paipai/drug.htm?code=" + barcode;

        // Uses DrugInfoRequest with addToRequestQueue instead of GsonRequest with addRequest, so
        // no flag is passed. The external reply is still mapped to DrugBean.
        DrugInfoRequest request = new DrugInfoRequest<>(url, listener);
        request.setResponseType((new TypeToken<DrugBean>() {}).getType());

        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 扫描获取药品信息
     *
     * @param inParam barcode String 条形码
     */
    public static void getDrugByBarcode(Map inParam, ResponseCallback listener) {
        // Unlike queryDrugByBarcode, the barcode travels in the map to the store's own server. The
        // reply has the same DrugBean type.
        GsonRequest request = new GsonRequest<>("/shop/medicine/bar/code", listener);
        request.setResponseType((new TypeToken<DrugBean>() {}).getType());
        request.addParams(inParam);

        EgoDrugApplication.getInstance().addRequest(request, true);
    }

    /**
     * 查询报价记录列表
     * @param params
     * which   int 0:已接，1：待接单
     * currentPage   String 当前页
     * pageSize  String 页面大小
     */
    public static void findConsultations(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>("shop/auth/im/consultation/find", listener);
        // List<QuoteHistory> has to be captured through a TypeToken subclass. A plain List.class
        // would lose the element type to erasure, and Gson would fill the list with generic maps.
        request.setResponseType((new TypeToken<List<QuoteHistory>>() {
        }).getType());
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, true);
    }

    /**
     * 查询报价记录单条信息
     *
     * @param params offerId String 报价消息id
     */
    public static void getConsultationDetail(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>("shop/auth/im/consultation/detail", listener);
        request.setResponseType((new TypeToken<QuoteHistory>() {
        }).getType());
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, true);
    }

    /**
     * 药品列表查询(matchType,isFilterStocking值必须传)
     *
     * @param params keyword String 输入搜索内容
     */
    public static void searchPlatformMedicine(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>("shop/auth/medicine/platform/search", listener);
        request.setResponseType((new TypeToken<List<DrugBean>>() {
        }).getType());
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, true);
    }

    /**
     * 删除药店药品
     * @param params
     * shopMedicineIds	List	药店药品id
     */
    public static void deleteMedicines(Map params, ResponseCallback listener) {
        // shopMedicineIds is a list, so this map value is a collection rather than a string, and
        // addParams has to carry it.
        GsonRequest request = new GsonRequest<>("shop/auth/medicine/delete", listener);
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, false);
    }

}
