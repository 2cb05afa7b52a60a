/*
 * Pushes a quote or service message to the user as a single GsonRequest on a relative path with no
 * response type, submitted through addRequest with the flag set to true.
 */
package com.fenbetor.egodrug.drugstore.api;

import com.fenbetor.android.volley.GsonRequest;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;

import java.util.Map;

/**
 * 报价消息接口类
 */
public class ShopOfferApi {
    /**
     * 把报价或服务的消息推送给用户
     *
     * @param params offerId   String  报价id
     */
    public static void pushShopOfferMsg(Map params, ResponseCallback listener) {
        GsonRequest request = new GsonRequest<>("shop/auth/im/shopOffer/pushMsg", listener);
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, true);
    }


}
