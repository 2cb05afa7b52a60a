/*
 * Builds and queues miscellaneous server calls: version check, feedback, advisory configuration,
 * notifications and push settings. Each static method creates a GsonRequest for a fixed relative
 * path with the caller's ResponseCallback, attaches a Gson response type when one is needed, adds
 * a parameter map and hands the request to the shared EgoDrugApplication instance. Results arrive
 * asynchronously through the callback, not as return values. The methods keep no state and differ
 * only in path, declared type and the boolean given to addRequestWithHideFlag, so they can be
 * called in any order.
 */
package com.fenbetor.egodrug.drugstore.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.model.UpdateResultModel;
import com.fenbetor.android.volley.GsonRequest;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.model.ChatRevicer;
import com.fenbetor.egodrug.drugstore.model.NotifyMessage;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 其他API
 */
public class MiscApi {
    /**
     * 版本更新信息
     * @param params
     * @param listener
     */
    public static void checkVersion(Map params, ResponseCallback listener){
        GsonRequest request = new GsonRequest<UpdateResultModel.DataModel>("/app/version/latest", listener);
        // Generic type arguments are erased at run time, so an anonymous TypeToken subclass
        // captures UpdateResultModel.DataModel as a Type the request can read; the generic
        // argument on the constructor carries no such information.
        Type responseType = new TypeToken<UpdateResultModel.DataModel>(){}.getType();
        request.setResponseType(responseType);
        request.addParams(params);

        // Passes true for the hide flag, while listAdvisories, saveAdvisory, the notification
        // update, delete and count calls and updatePushSetting pass false, so keep the flag per
        // endpoint when copying a method.
        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, true);
    }

    /**
     * 保存反馈信息
     * @param params
     * @param listener
     */
    public static void saveFeedback(Map params, ResponseCallback listener){
        // Unlike checkVersion, no response type is attached, so no model type is declared for this
        // endpoint's result.
        GsonRequest request = new GsonRequest("/feedback/save", listener);
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, true);
    }

    /**
     * 获取当前配置
     * @param listener
     */
    public static void getCurrentAdvisory(ResponseCallback listener){
        GsonRequest request = new GsonRequest<ChatRevicer>("/user/shop/current/advisory/get", listener);
        Type responseType = new TypeToken<ChatRevicer>(){}.getType();
        request.setResponseType(responseType);

        // The endpoint takes no caller input, so an empty map is built here and added in place of
        // a params argument.
        Map params = new HashMap();
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, true);
    }

    /**
     * 配置List
     * @param listener
     */
    public static void listAdvisories(ResponseCallback listener){
        GsonRequest request = new GsonRequest<List<ChatRevicer>>("/user/shop/advisory/list", listener);
        // The TypeToken captures the full List<ChatRevicer> type, element type included, which a
        // plain List.class could not express.
        Type responseType = new TypeToken<List<ChatRevicer>>(){}.getType();
        request.setResponseType(responseType);

        Map params = new HashMap();
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, false);
    }

    /**
     * 保存配置信息
     * @param params
     * @param listener
     */
    public static void saveAdvisory(Map params, ResponseCallback listener){
        GsonRequest request = new GsonRequest("/user/shop/advisory/save", listener);
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, false);
    }

    /**
     * 站内信
     * @param listener
     */
    public static void listNotifications(Map inParams, ResponseCallback listener){
        GsonRequest request = new GsonRequest("/shop/notification/list", listener);
        // Two types are attached: PageEntity as the response type and List<NotifyMessage> as a
        // separate list type, so the request knows both the wrapper and the element type.
        Type type = new TypeToken<PageEntity>(){}.getType();
        request.setResponseType(type);
        Type listType = new TypeToken<List<NotifyMessage>>(){}.getType();
        request.setListType(listType);
        request.addParams(inParams);
        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, true);
    }

    /**
     * 更新查看标识
     * @param inParams
     * @param listener
     */
    public static void updateNotificationReadStatus(Map inParams, ResponseCallback listener){
        GsonRequest request = new GsonRequest("/shop/notification/read/status/update", listener);
        request.addParams(inParams);
        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, false);
    }

    /**
     * 删除消息
     * @param inParams
     * @param listener
     */
    public static void deleteNotification(Map inParams, ResponseCallback listener){
        GsonRequest request = new GsonRequest("/shop/notification/delete", listener);
        request.addParams(inParams);
        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, false);
    }

    /**
     * 获取未阅读消息数
     * @param inParams
     * @param listener
     */
    public static void getNotificationCount(Map inParams, ResponseCallback listener){
        GsonRequest request = new GsonRequest("/shop/notification/count/get", listener);
        // The unread message count is declared as a Long rather than a model object.
        Type type = new TypeToken<Long>(){}.getType();
        request.setResponseType(type);
        request.addParams(inParams);
        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, false);
    }

    /**
     * 修改用户推送配置
     * @param inParams
     * @param listener
     */
    public static void updatePushSetting(Map inParams, ResponseCallback listener){
        GsonRequest request = new GsonRequest("/user/push/update", listener);
        request.addParams(inParams);
        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, false);
    }
}
