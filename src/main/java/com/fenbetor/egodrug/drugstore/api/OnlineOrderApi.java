/*
 * Queries online orders. One call fetches a page of OrderInfo items and the other a summary parsed
 * into OnlineBuyDrugSummy. Both are built as ApiRequests from the caller's parameter map and
 * queued on the application singleton.
 */
package com.fenbetor.egodrug.drugstore.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.volley.ApiRequest;
import com.fenbetor.android.volley.RequestCallback;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.model.OnlineBuyDrugSummy;
import com.fenbetor.egodrug.drugstore.model.OrderInfo;

import java.util.List;
import java.util.Map;

public class OnlineOrderApi {
    public static void getOnlineOrderList(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/online/order/list", listener);
        // Paged response whose items parse as OrderInfo; queued with addRequestWithHide and true.
        req.setDataType(new TypeToken<PageEntity>() {}.getType());
        req.setItemType(new TypeToken<List<OrderInfo>>() {}.getType());
        req.setParams(params);
        EgoDrugApplication.getInstance().addRequestWithHide(req, Boolean.valueOf(true));
    }

    public static void getOnlineOrderCount(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/online/order/count/get", listener);
        req.setDataType(new TypeToken<OnlineBuyDrugSummy>() {}.getType());
        req.setParams(params);
        // Unlike the list call, this one is queued with plain addRequest.
        EgoDrugApplication.getInstance().addRequest(req);
    }
}
