/*
 * Queues shop report requests: an overall summary, plus member, slow disease and order business
 * counts, each with a matching detail call. Every method builds a GsonRequest for a fixed path,
 * captures its model type with a TypeToken, adds a parameter map and submits it through
 * EgoDrugApplication with the hide flag set to true, and the result reaches the ResponseCallback
 * asynchronously. Count calls declare StatisticPrewModel and detail calls declare
 * SummyDetailTurnOver, so a new report endpoint should follow that pairing.
 */
package com.fenbetor.egodrug.drugstore.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.volley.GsonRequest;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.model.ShopHomeSummaryModel;
import com.fenbetor.egodrug.drugstore.model.StatisticPrewModel;
import com.fenbetor.egodrug.drugstore.model.SummyDetailTurnOver;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 经营
 */
public class ReportApi {

    /**
     * @param listener
     */
    public static void getOperationSummary(ResponseCallback listener){
        // The summary is the only call here without caller parameters; its result is declared as
        // ShopHomeSummaryModel.
        GsonRequest request = new GsonRequest<ShopHomeSummaryModel>("/shop/report/operation/summary", listener);
        Type responseType = new TypeToken<ShopHomeSummaryModel>(){}.getType();
        request.setResponseType(responseType);

        // An empty map is still added, so this request is built the same way as the parameterized
        // ones.
        Map params = new HashMap();
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, true);
    }

    /**
     * @param inParam
     * @param listener
     */
    public static void getOrderBusinessCountDetail(Map inParam, ResponseCallback listener){
        // getMemberCountDetail and getSlowDiseaseCountDetail declare the same SummyDetailTurnOver
        // model, so a change to that model affects all three detail calls.
        GsonRequest request = new GsonRequest<SummyDetailTurnOver>("/shop/report/order/business/count/detail", listener);
        Type responseType = new TypeToken<SummyDetailTurnOver>(){}.getType();
        request.setResponseType(responseType);
        // inParam is passed straight through, so the filter keys are whatever the caller puts in
        // the map.
        request.addParams(inParam);
        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, true);
    }

    /**
     * @param inParam
     * @param listener
     */
    public static void getMemberCountDetail(Map inParam, ResponseCallback listener){
        GsonRequest request = new GsonRequest<SummyDetailTurnOver>("/shop/report/member/count/detail", listener);
        Type responseType = new TypeToken<SummyDetailTurnOver>(){}.getType();
        request.setResponseType(responseType);
        request.addParams(inParam);
        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, true);
    }

    /**
     * getMemberCount
     * @param inParam
     * @param listener
     */
    public static void getMemberCount(Map inParam, ResponseCallback listener){
        // getSlowDiseaseCount and getOrderBusinessCount share this StatisticPrewModel result type.
        GsonRequest request = new GsonRequest<StatisticPrewModel>("/shop/report/member/count", listener);
        Type responseType = new TypeToken<StatisticPrewModel>(){}.getType();
        request.setResponseType(responseType);
        request.addParams(inParam);
        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, true);
    }

    /**
     * getSlowDiseaseCount
     * @param inParam
     * @param listener
     */
    public static void getSlowDiseaseCount(Map inParam, ResponseCallback listener){
        GsonRequest request = new GsonRequest<StatisticPrewModel>("/shop/report/slow/disease/count", listener);
        Type responseType = new TypeToken<StatisticPrewModel>(){}.getType();
        request.setResponseType(responseType);
        request.addParams(inParam);
        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, true);
    }

    /**
     * getSlowDiseaseCountDetail
     * @param inParam
     * @param listener
     */
    public static void getSlowDiseaseCountDetail(Map inParam, ResponseCallback listener){
        GsonRequest request = new GsonRequest<SummyDetailTurnOver>("/shop/report/slow/disease/count/detail", listener);
        Type responseType = new TypeToken<SummyDetailTurnOver>(){}.getType();
        request.setResponseType(responseType);
        request.addParams(inParam);
        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, true);
    }

    /**
     * getOrderBusinessCount
     * @param inParam
     * @param listener
     */
    public static void getOrderBusinessCount(Map inParam, ResponseCallback listener){
        GsonRequest request = new GsonRequest<StatisticPrewModel>("/shop/report/order/business/count", listener);
        Type responseType = new TypeToken<StatisticPrewModel>(){}.getType();
        request.setResponseType(responseType);
        request.addParams(inParam);
        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, true);
    }



}
