/*
 * Wraps prescription endpoints: reading a prescription's details, auditing it, reading the items
 * of a prescription to be quoted, and saving a quote. Each method builds a GsonRequest, attaches
 * the caller's map and submits it through addRequest. getPrescriptionInfo passes false as the
 * flag, and the other three pass true.
 */
package com.fenbetor.egodrug.drugstore.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.volley.GsonRequest;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.model.PrescriptionDetailInfo;
import com.fenbetor.egodrug.drugstore.model.PrescriptionQuoteHistory;

import java.util.Map;

/**
* 处方单相关接口
 *
*/
public class PrescriptionApi {

    /**
     * 查询处方单详情
     * @param params
     * orderNo	String	否	交易订单号
     * id	String	否	处方单号
     */
    public static void getPrescriptionInfo(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>("/prescription/info/json/get", listener);
        request.setResponseType((new TypeToken<PrescriptionDetailInfo>() {
        }).getType());
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, false);
    }

    /**
     * 处方单审核
     * @param params
     * orderNo	String	交易订单号
     * audit	Integer	1通过，2不通过
     * refuseCause	String	不通过时，需要填此参数
     */
    public static void auditPrescription(Map params, ResponseCallback listener) {
        // When audit is 2, the map must also hold refuseCause, and nothing here enforces that. The
        // reply is read as PrescriptionDetailInfo, the same type getPrescriptionInfo returns.
        GsonRequest request = new GsonRequest<>("/eb/ord/prescription/audit", listener);
        request.setResponseType((new TypeToken<PrescriptionDetailInfo>() {
        }).getType());
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, true);
    }

    /**
     * 获取报价处方单商品详情
     * @param params
     * prescriptionId	String	处方单id
     */
    public static void getPrescriptionQuoteDetail(Map params, ResponseCallback listener) {
        // The path sits under the shop/auth consultation routes, while the audit path sits under
        // /eb/ord.
        GsonRequest request = new GsonRequest<>("shop/auth/im/consultation/prescription/medicine/detail", listener);
        request.setResponseType((new TypeToken<PrescriptionQuoteHistory>() {
        }).getType());
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, true);
    }

    /**
     * 保存处方单报价
     * @param params
     * prescriptionId	String	处方单id
     * items	List<ShopPrescriptionOfferItem>	报价商品List
     */
    public static void savePrescriptionOffer(Map params, ResponseCallback listener) {
        // items is a list of offer entries inside the map. No response type is set, so success
        // carries no typed model.
        GsonRequest request = new GsonRequest<>("shop/auth/im/prescription/offer/save", listener);
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, true);
    }

}
