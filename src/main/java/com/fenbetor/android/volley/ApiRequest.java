/*
 * Adds setter names used by callers on top of GsonRequest; each setter passes its argument
 * unchanged to one GsonRequest method, so the request behaviour lives in GsonRequest.
 */
package com.fenbetor.android.volley;

import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 接口请求：GsonRequest加上按数据类型、列表项类型、参数命名的设置方法
 */
public class ApiRequest<T> extends GsonRequest<T> {

    public ApiRequest(String url, Object listener) {
        super(url, listener);
    }

    public ApiRequest(int method, String url, Object listener, boolean isAbsoluteUrl) {
        super(method, url, listener, isAbsoluteUrl);
    }

    /**
     * 返回结果中data/entity的类型
     */
    public void setDataType(Type type) {
        setResponseType(type);
    }

    /**
     * 分页结果中列表项的列表类型
     */
    public void setItemType(Type type) {
        setListType(type);
    }

    /**
     * Takes a raw Map and hands it as is to addParams.
     */
    public void setParams(Map params) {
        addParams(params);
    }

    /**
     * 以JSON对象作为请求体
     */
    public void setJsonParams(JsonObject params) {
        setJsonBody(params);
    }
}
