/*
 * Volley request that sends JSON and parses the reply into a ResponseEntity. Parameters go into
 * the query string for GET or become the JSON body for POST, and getHeaders adds app, device and
 * optional token headers on each call. parseNetworkResponse stores any Authorization reply header
 * in the shared AppConfig.token, then decodes the body as a plain ResponseEntity or, when
 * setResponseType was called, converts Data, Entity and optionally the Entity's list to the
 * requested types. The URL, body and types are read when the request is sent or parsed, so their
 * setters belong before queuing.
 */
package com.fenbetor.android.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.base.AppConfig;
import com.fenbetor.android.base.AppConfig.AppSettings;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.adapter.DateTypeAdapter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 封装GsonRequest请求类，实现Json格式（含对象，数组，单元素字符串）结果的解析<br>
 * 内部解决ResponseEntity中Data与Entity的泛型数据转换
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * The three-argument constructor builds a plain Gson; only the isAbsoluteUrl constructor
     * registers DateTypeAdapter for Date fields.
     */
    private final Gson gson;
    private final Response.Listener<T> listener;
    private final Response.ErrorListener errorListener;
    /**
     * Filled lazily by getHeaders and reused, so later calls update the same map.
     */
    private Map<String, String> headers;
    private Map<String, String> params;
    /**
     * Resolved request URL; addParams appends a query string to it and getUrl encodes it.
     */
    private String url;
    /**
     * JSON text sent as the body, set by addParams for POST or by setJsonBody; otherwise null.
     */
    private String body;

    // Data里的类对象
    private Type responseType = null;
    /**
     * Type for the list inside a PageEntity held in Entity; used only when responseType is also
     * set.
     */
    private Type listType=null;
    // 是否使用服务端返回的缓存头，否则使用固定的缓存时间
    private Boolean shouldCache = true;

    /**
     * Kept separately so addParams and setJsonBody can tell GET from POST.
     */
    private int method = Method.GET;

    /**
     * The listener object must implement both Response.Listener and Response.ErrorListener, or the
     * casts throw ClassCastException.
     */
    public GsonRequest(int method, String url, Object listener) {
        super(method, AppConfig.resolveUrl(url), (Response.ErrorListener) listener);
        this.listener = (Response.Listener<T>) listener;
        this.errorListener = (Response.ErrorListener) listener;
        gson = new GsonBuilder().create();
        this.method = method;
        this.url = AppConfig.resolveUrl(url);
    }
    /**
     * With isAbsoluteUrl true the URL is used unchanged, otherwise it is resolved through
     * AppConfig.
     */
    public GsonRequest(int method, String url, Object listener,boolean isAbsoluteUrl) {
        super(method, isAbsoluteUrl?url:AppConfig.resolveUrl(url), (Response.ErrorListener) listener);
        this.url = !isAbsoluteUrl? AppConfig.resolveUrl(url):url;
        this.listener = (Response.Listener<T>) listener;
        this.errorListener = (Response.ErrorListener) listener;
        gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
        this.method = method;
    }

    /**
     * Defaults to POST.
     */
    public GsonRequest(String url, Object listener) {
        this(Method.POST, url, listener);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            if (AppSettings.isDebug()) {
                AppConfig.logHeaders(response.headers);
            }
            // Any non-null Authorization reply header replaces the global token, which getHeaders
            // later sends when tokens are enabled.
            if (response.headers.containsKey("Authorization")
                    && response.headers.get("Authorization") != null) {
                AppConfig.token = response.headers.get("Authorization");
            }

            // The charset comes from the reply headers; an unsupported name throws
            // UnsupportedEncodingException, returned below as a ParseError.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            ResponseEntity<T> result = null;
            // 如果不包含内部实体数据类型值，则说明是直接解析，
            if (responseType == null) {
                try {
                    // Without responseType, Data and Entity are filled by Gson's default mapping
                    // into maps, lists, strings and numbers.
                    result = gson.fromJson(json, new TypeToken<ResponseEntity>(){}.getType());
                }catch (Exception e){
                    e.printStackTrace();
                    // On any parse failure a failed ResponseEntity with returnCode 0 and a fixed
                    // message is returned instead of an error, and the cached copy for this key is
                    // removed.
                    result=new ResponseEntity<>();
                    result.setReturnCode(0);
                    result.setReturnMsg("网络请求异常,请稍后再试!");
                    result.setSuccess(false);
                    result.setMessage("网络请求异常,请稍后再试!");
                    evictCache();
                }
            } else {
                try {
                    // Two passes: Data and Entity are first kept as raw JsonElement trees, then
                    // each is re-parsed into responseType.
                    result = (ResponseEntity<T>) gson.fromJson(json, new TypeToken<ResponseEntity<JsonElement>>() {}.getType());
                    if (result.getData() != null) {// 解析Data
                        JsonElement item = (JsonElement) result.getData();
                        T returnData = gson.fromJson(item.toString(), responseType);
                        result.setData(returnData);
                    }
                    if (result.getEntity() != null) {// 解析Entity
                        JsonElement item = (JsonElement) result.getEntity();
                        // Entity is parsed with the same responseType as Data.
                        T returnData = gson.fromJson(item.toString(), responseType);
                        result.setEntity(returnData);
                        if(this.listType!=null){// 解析Entity中的List
                            // Entity must be a PageEntity here or the cast drops into the catch
                            // block; its list, already parsed loosely into maps, is turned back
                            // into a JSON tree and re-parsed as listType.
                            JsonElement list = gson.toJsonTree(((PageEntity) returnData).getList());
                            T returnList = gson.fromJson(list.toString(), listType);
                            ((PageEntity) returnData).setList(returnList);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    result=new ResponseEntity<>();
                    result.setReturnCode(0);
                    result.setReturnMsg("网络请求异常,请稍后再试!");
                    result.setSuccess(false);
                    result.setMessage("网络请求异常,请稍后再试!");
                    evictCache();
                }
            }
            // The raw cast lets the ResponseEntity pass as T, so the listener receives the whole
            // wrapper; caching uses server headers when shouldCache is true, else the fixed times
            // from parseCacheEntry.
            return (Response) Response.success(result, shouldCache ? HttpHeaderParser.parseCacheHeaders(response)
                    : parseCacheEntry(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Skips delivery when built with a null listener.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
        // Drops the cached entry so a later identical request goes to the network.
        evictCache();
    }

    @Override
    public String getUrl() {
        // Encodes on every call, including any query appended by addParams.
        return encodeUnsafe(url != null ? url : super.getUrl());
    }

    /**
     * 把地址里不能原样发送的字符（非ASCII文字、空格）按UTF-8转成%XX，和手机的HTTP栈一样；
     * 有的接口把参数原样拼在地址后面
     */
    private static String encodeUnsafe(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Printable ASCII from '!' to '~' passes through, including '%', so existing escapes
            // are kept; space, control characters and non-ASCII are encoded.
            if (c > ' ' && c < 0x7f) {
                out.append(c);
                continue;
            }
            // A surrogate pair is encoded together, so one emoji spanning two chars yields four
            // %XX bytes, while 'é' yields %C3%A9 and a space %20.
            int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
            try {
                for (byte b : url.substring(i, end).getBytes("UTF-8")) {
                    out.append('%').append(String.format("%02X", b & 0xff));
                }
            } catch (UnsupportedEncodingException e) {
                out.append(c);
            }
            // Moves past the low surrogate consumed above; the loop's i++ then lands on end.
            i = end - 1;
        }
        return out.toString();
    }

    @Override
    public String getOriginUrl() {
        return url;
    }

    /**
     * Writes into this.headers, so it relies on getHeaders having created that map; called
     * directly first with a token set, it throws NullPointerException.
     */
    public void addAuthHeader() throws AuthFailureError {
        if (AppConfig.token != null) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", AppConfig.token);
            headers.put("ClientUser", "2");
            this.headers.putAll(headers);
        }
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // Ignores the argument and always installs a 10-second timeout with one retry and backoff
        // multiplier 1.0.
        super.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        return this;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    /**
     * 返回以UTF-8编码的JSON请求体
     */
    @Override
    public byte[] getBody() {
        try {
            // Because this override replaces Volley's form encoding, getParams never becomes the
            // body; a null body means none is sent.
            return body == null ? null : body.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body,
                    "utf-8");
            return null;
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley's base getHeaders returns an immutable empty map, so an empty result is swapped
        // for a HashMap before keys are put.
        if (headers == null) {
            headers = super.getHeaders();
        }
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        headers.put("Content-Type", getBodyContentType());
        // The value is null when the http.agent system property is unset.
        headers.put("User-Agent", System.getProperty("http.agent"));
        headers.put(AppSettings.getAppHeaderKey(), AppSettings.getAppHeaderValue());
        headers.put("DeviceId", AppSettings.getDeviceId());
        headers.put("Version", AppSettings.getAppVersion());
        if (AppSettings.isDebug()) {
            // Debug builds let AppConfig add or change headers.
            AppConfig.putHeaders(headers);
        }
        if (AppSettings.isTokenEnabled()) {// 需要授权
            addAuthHeader();
        }
        return headers;
    }

    /**
     * 返回通过addParams添加的参数
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Returns the map built by addParams, which this class does not send as the body.
        return params != null ? params : super.getParams();
    }

    /**
     * 如果是get方式就直接拼接url;<br>
     * 如果是POST方式则将参数转成JSON作为请求体
     * 
     * @param params
     */
    public void addParams(Map<String, String> params) {
        if (this.params == null) {
            this.params = new HashMap<String, String>();
        }
        // Params accumulate across calls; a repeated key keeps the latest value.
        this.params.putAll(params);
        // GET请求
        if (method == Method.GET) {
            StringBuffer query = new StringBuffer();
            int index = 0;
            for (String key : this.params.keySet()) {
                // The first pair starts with '?' unless the URL already has one, so base?x=1 plus
                // {a=b} becomes base?x=1&a=b; pair order follows HashMap iteration.
                if (index == 0 && (this.url == null || this.url.indexOf("?") == -1)) {
                    query.append("?");
                } else {
                    query.append("&");
                }
                try {
                    // Only the value is URL-encoded, spaces becoming '+'; keys go in raw and
                    // getUrl later percent-encodes unsafe characters. A null value throws
                    // NullPointerException.
                    query.append(key).append("=").append(URLEncoder.encode(this.params.get(key).toString(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                index++;
            }
            this.url += query;
        } else if (method == Method.POST) {
            // For POST all accumulated params become one flat JSON object such as {"a":"1"},
            // replacing any earlier body; other methods only store the params.
            String gsonParams = gson.toJson(this.params);
            this.body = gsonParams;
        }

    }

    /**
     * Only POST gets a body and any other method makes this a no-op; it and addParams overwrite
     * each other's body.
     */
    public void setJsonBody(Object body) {
        if (method == Method.POST) {
            String gsonParams = gson.toJson(body);
            this.body = gsonParams;
        }
    }

    public void evictCache() {
        try {
            // Reads Volley's private queue field from the direct superclass of the runtime class,
            // so in a subclass of this request the lookup fails and only prints
            // NoSuchFieldException.
            Field field = this.getClass().getSuperclass().getDeclaredField("mRequestQueue");
            field.setAccessible(true);
            RequestQueue mRequestQueue = (RequestQueue) field.get(this);
            // Nothing happens before the request is attached to a queue or when no entry exists
            // for the key.
            if (mRequestQueue != null && mRequestQueue.getCache() != null
                    && mRequestQueue.getCache().get(getCacheKey()) != null) {
                mRequestQueue.getCache().remove(getCacheKey());
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private Cache.Entry parseCacheEntry(NetworkResponse response) {
        // Fixed freshness instead of server cache headers: with now = 0, softTtl is 180000 and ttl
        // is 86400000, so the entry is refreshed after three minutes and discarded after a day.
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        long serverDate = 0;
        String serverEtag = null;
        String headerValue;

        // serverDate stays 0 without a Date header; the ETag is kept for conditional revalidation.
        headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        serverEtag = headers.get("ETag");

        final long cacheHitButRefreshed = 3 * 60 * 1000; // 3 minutes
        final long cacheExpired = 24 * 60 * 60 * 1000; // 24 hours
        final long softExpire = now + cacheHitButRefreshed;
        final long ttl = now + cacheExpired;

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = ttl;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;

        return entry;
    }

    /**
     * 设置返回结果的泛型类型
     * 
     * @param type
     */
    public void setResponseType(Type type) {
        // Read at parse time, so set it before the reply arrives.
        responseType = type;
    }
    /**
     * 设置返回结果中Entity的泛型类型中的List 泛型类型
     * @param type
     */
    public void setListType(Type type){
        // Only applies when responseType is set and Entity holds a PageEntity.
        listType=type;
    }
}
