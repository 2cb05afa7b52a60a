/*
 * Static helpers for the medicine endpoints. They follow the same pattern as the demand helpers:
 * build an ApiRequest, set an optional parse type and params, and queue the request. Unlike those
 * helpers, these queue through addRequestWithHide with a Boolean flag. The five shop/auth requests
 * pass true and getMedicineList passes false. Their paths also have no leading slash, while the bm
 * path does.
 */
package com.fenbetor.egodrug.drugstore.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.volley.ApiRequest;
import com.fenbetor.android.volley.RequestCallback;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.model.DrugBean;
import com.fenbetor.egodrug.drugstore.model.SuggestType;

import java.util.List;
import java.util.Map;

public class MedicineApi {
    public static void getShopDrugList(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("shop/auth/medicine/list", listener);
        // The response is a plain List of DrugBean rather than a PageEntity page.
        req.setDataType(new TypeToken<List<DrugBean>>() {}.getType());
        req.setParams(params);
        EgoDrugApplication.getInstance().addRequestWithHide(req, Boolean.valueOf(true));
    }

    public static void getRecommendList(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("shop/auth/medicine/recommend/list", listener);
        // Each recommendation entry is parsed as a SuggestType.
        req.setDataType(new TypeToken<List<SuggestType>>() {}.getType());
        req.setParams(params);
        EgoDrugApplication.getInstance().addRequestWithHide(req, Boolean.valueOf(true));
    }

    public static void saveRecommend(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("shop/auth/medicine/recommend/save", listener);
        req.setParams(params);
        EgoDrugApplication.getInstance().addRequestWithHide(req, Boolean.valueOf(true));
    }

    public static void getPlatformDrugCount(RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("shop/auth/medicine/platform/count", listener);
        // The count requests set no params at all, unlike DemandApi, which sets an empty map. The
        // response is parsed as an Integer.
        req.setDataType(new TypeToken<Integer>() {}.getType());
        EgoDrugApplication.getInstance().addRequestWithHide(req, Boolean.valueOf(true));
    }

    public static void getShopDrugCount(RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("shop/auth/medicine/count", listener);
        req.setDataType(new TypeToken<Integer>() {}.getType());
        EgoDrugApplication.getInstance().addRequestWithHide(req, Boolean.valueOf(true));
    }

    public static void getMedicineList(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/bm/medicine/list", listener);
        // Paged response: PageEntity as the outer type, with DrugBean list items.
        req.setDataType(new TypeToken<PageEntity>() {}.getType());
        req.setItemType(new TypeToken<List<DrugBean>>() {}.getType());
        req.setParams(params);
        // This is the only request in this class queued with the flag false.
        EgoDrugApplication.getInstance().addRequestWithHide(req, Boolean.valueOf(false));
    }
}
