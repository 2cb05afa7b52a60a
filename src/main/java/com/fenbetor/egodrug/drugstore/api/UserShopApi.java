/*
 * Sends account and shop-profile requests: login and logout, password changes and recovery, SMS
 * captchas, shop info and notice updates, registration, the shop's collection QR code, drug store
 * lookup and file upload. Each static method builds a GsonRequest, or a MultipartRequest for
 * uploads, sets parameters or a JSON body and a Gson response type when one is needed. It then
 * submits the request through one of three EgoDrugApplication entry points: addRequestWithMessage
 * with a progress text, addRequestWithHideFlag with a boolean, or plain addRequest. Most paths are
 * relative; forgetPassword and getShopQrCode build an absolute URL with AppConfig and pass POST
 * explicitly.
 */
package com.fenbetor.egodrug.drugstore.api;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.base.AppConfig;
import com.fenbetor.android.model.DrugStoreInfoDTO;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.model.UserTokenInfo;
import com.fenbetor.android.volley.GsonRequest;
import com.fenbetor.android.volley.MultipartRequest;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.model.ShopInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户商户API
 */
public class UserShopApi {

    /**
     * 用户登录
     * @param params
     * @param listener
     */
    public static void login(Map params, ResponseCallback listener){
        GsonRequest request = new GsonRequest<UserTokenInfo>("/login", listener);
        Type responseType = new TypeToken<UserTokenInfo>(){}.getType();
        request.setResponseType(responseType);
        request.addParams(params);

        // Login passes a progress text instead of a hide flag, and its result is parsed as
        // UserTokenInfo.
        EgoDrugApplication.getInstance().addRequestWithMessage(request, "登录中...");
    }

    /**
     * 用户登出
     */
    public static void logout(ResponseCallback listener){
        // Logout adds no parameters and no response type; only the path and the progress text are
        // set.
        GsonRequest request = new GsonRequest("/logout", listener);
        EgoDrugApplication.getInstance().addRequestWithMessage(request, "退出中...");
    }
    /**
     * 修改密码
     * @param params
     * @param listener
     */
    public static void updatePassword(Map params, ResponseCallback listener){
        GsonRequest request = new GsonRequest("/user/password/update", listener);
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request);
    }


    /**
     * 获取用户个人信息
     * @param params
     */
    public static void getUserInfo(Map params, ResponseCallback listener){
        GsonRequest request = new GsonRequest("/user/info", listener);
        request.addParams(params);

        Type responseType = new TypeToken<UserInfo>(){}.getType();
        request.setResponseType(responseType);

        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, true);
    }

    /**
     * 获取店铺信息
     * @param params
     */
    public static void getShopInfo(Map params, ResponseCallback listener){
        GsonRequest request = new GsonRequest("/drug/store/get", listener);
        request.addParams(params);

        Type responseType = new TypeToken<ShopInfo>(){}.getType();
        request.setResponseType(responseType);

        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, true);
    }

    /**
     * 更新店铺信息
     * @param inParams
     * @param listener
     */
    public static void updateShopInfo(Map inParams, ResponseCallback listener, Boolean isHide){
        // The hide flag comes from the caller here rather than being fixed, so the same endpoint
        // can be queued either way.
        GsonRequest request = new GsonRequest("/shop/info/update", listener);
        request.addParams(inParams);

        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, isHide);
    }

    /**
     * 更新店铺公告信息
     * @param inParams
     * @param listener
     */
    public static void updateShopNotice(Map inParams, ResponseCallback listener){
        GsonRequest request = new GsonRequest("/shop/info/notice/update", listener);
        request.addParams(inParams);

        EgoDrugApplication.getInstance().addRequest(request);
    }


    /**
     * 获取密码找回短信验证码
     */
    public static void sendPasswordCaptcha(Map params, ResponseCallback listener){
        GsonRequest request = new GsonRequest("/user/password/captcha/send", listener);
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request);
    }

    /**
     * 获取重置店铺密码短信验证码
     */
    public static void getShopCaptcha(Map params, ResponseCallback listener){
        GsonRequest request = new GsonRequest("/user/shop/captcha", listener);
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request);
    }

    /**
     * 验证密码修改验证码
     */
    public static void sendPasswordCode(Map params, ResponseCallback listener){
        GsonRequest request = new GsonRequest("/user/password/send", listener);
        request.addParams(params);

        EgoDrugApplication.getInstance().addRequest(request);
    }

    /**
     * 注册新的店铺
     * @param params
     * @param listener
     */
    public static void registerShop(JsonObject params, ResponseCallback listener){
        // Registration data is sent as a JSON body through setJsonBody rather than as a parameter
        // map, so callers must build a JsonObject.
        GsonRequest request = new GsonRequest("shop/register", listener);
        request.setJsonBody(params);

        EgoDrugApplication.getInstance().addRequest(request);
    }

    /**
     * 修改店铺手机
     */
    public static void updateShopMobile(Map param, ResponseCallback listener){
        GsonRequest request = new GsonRequest("/user/shop/mobile/update", listener);
        request.addParams(param);

        EgoDrugApplication.getInstance().addRequest(request);
    }

    /**
     * 根据用户名重置密码
     */
    public static void forgetPassword(String urlParam, ResponseCallback listener){
        // urlParam is appended with no separator, so it must already begin with the delimiter the
        // endpoint expects; for example, urlParam "?x=1" yields getAbsoluteUrl's result with
        // "?x=1" added directly after forgetPassword.
        String url = AppConfig.getAbsoluteUrl("shop/open/forgetPassword");   //公共部份
        url += urlParam;                                                                  //加上带参数部份

        // This constructor takes an explicit method and the full URL instead of a relative path;
        // no params map is added, so all input travels in the URL.
        GsonRequest request = new GsonRequest(Request.Method.POST, url, listener, true);

        EgoDrugApplication.getInstance().addRequest(request);
    }

    /**
     * 获取药店收钱账号二维码
     */
    public static void getShopQrCode(ResponseCallback listener){
        String url = AppConfig.getAbsoluteUrl("drug/store/qrcode/get");   //公共部份

        GsonRequest request = new GsonRequest(Request.Method.POST, url, listener, true);
        // The QR code result is declared as a String, not a model object.
        Type responseType = new TypeToken<String>(){}.getType();
        request.setResponseType(responseType);

        EgoDrugApplication.getInstance().addRequest(request);
    }

    /**
     * 药店范围List
     */
    public static void listDrugStores(Map param, ResponseCallback listener){
        GsonRequest request = new GsonRequest("/drug/store/select/list", listener);
        // This is a paged lookup: PageEntity is the response type and List<DrugStoreInfoDTO> is
        // the separate list type, the same pairing used for notification lists.
        Type type = new TypeToken<PageEntity>(){}.getType();
        request.setResponseType(type);
        Type listType = new TypeToken<List<DrugStoreInfoDTO>>(){}.getType();
        request.setListType(listType);
        request.addParams(param);

        EgoDrugApplication.getInstance().addRequest(request);
    }

    /**
     * 上传文件
     */
    public static void uploadFiles(List<HashMap<String,String>> files, Map stringParam, ResponseCallback listener){
        // files goes to addImageFiles and stringParam to addParams, so file entries and text
        // fields are sent in one multipart request.
        MultipartRequest request = new MultipartRequest("/file/upload", listener);
        request.addImageFiles(files);
        request.addParams(stringParam);

        EgoDrugApplication.getInstance().addRequestWithHideFlag(request, true);
    }
}
