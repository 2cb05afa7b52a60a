/*
 * Static helpers for the medicine-demand endpoints. Each one builds an ApiRequest for a single
 * path with the caller's RequestCallback and sets the params. Some also set the type the response
 * should be parsed into. The request is then handed to the application singleton's addRequest.
 * Results reach the caller only through the callback.
 */
package com.fenbetor.egodrug.drugstore.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.volley.ApiRequest;
import com.fenbetor.android.volley.RequestCallback;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.model.ConsultInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DemandApi {
    public static void getDemandList(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/user/medicine/demand/list", listener);
        // The response is parsed as a PageEntity, and setItemType gives the element type of its
        // list as ConsultInfo.
        req.setDataType(new TypeToken<PageEntity>() {}.getType());
        req.setItemType(new TypeToken<List<ConsultInfo>>() {}.getType());
        req.setParams(params);
        EgoDrugApplication.getInstance().addRequest(req);
    }

    public static void ignoreDemand(Map params, RequestCallback listener) {
        // No data type is set, so only the callback reports the outcome of this request.
        ApiRequest req = new ApiRequest<>("/user/medicine/demand/ignore/demand", listener);
        req.setParams(params);
        EgoDrugApplication.getInstance().addRequest(req);
    }

    public static void saveOffer(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/user/medicine/demand/offer/save", listener);
        req.setParams(params);
        EgoDrugApplication.getInstance().addRequest(req);
    }

    public static void getNewDemandCount(RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/user/medicine/demand/count/new", listener);
        // This endpoint takes no caller parameters, so an empty map is set rather than leaving
        // params unset.
        req.setParams(new HashMap());
        // The count of new demands is parsed as a Long.
        req.setDataType(new TypeToken<Long>() {}.getType());
        EgoDrugApplication.getInstance().addRequest(req);
    }

    public static void saveDemandLog(RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/user/medicine/demand/log/save", listener);
        // Like the count request, this sends an empty map and parses no data type.
        req.setParams(new HashMap());
        EgoDrugApplication.getInstance().addRequest(req);
    }
}
