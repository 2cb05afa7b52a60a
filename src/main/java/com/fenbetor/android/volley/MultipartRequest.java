/*
 * Volley POST request that uploads files, compressed images and text as a multipart body and
 * parses the reply into a ResponseEntity. Parts wait in lists of single-entry maps until
 * getBodyContentType or getBody first builds the entity; that entity is then kept, so parts added
 * later are not sent. Parameters are appended to the URL rather than the body. Reply handling
 * mirrors GsonRequest, updating the shared AppConfig.token from any Authorization header, but
 * converts only Data.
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
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.ImageCompressor;
import com.fenbetor.android.utils.MimeTypes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 封装Multipart请求类，继承自Request，实现了Multipart请求的创建和解析
 */

public class MultipartRequest<T> extends Request<T> {
    /**
     * Each map holds one part as name to value; only its first entry is read when the body is
     * built.
     */
    private List<HashMap<String, Object>> textParts = new ArrayList<HashMap<String, Object>>();
    /**
     * File parts sent unchanged, given as File objects; filePathParts holds the same as path
     * strings.
     */
    private List<HashMap<String, File>> filePartsFiles = new ArrayList<HashMap<String, File>>();
    private List<HashMap<String, String>> filePathParts = new ArrayList<HashMap<String, String>>();
    /**
     * Image parts given as paths, with imageFileParts taking File objects; both are compressed
     * before sending.
     */
    private List<HashMap<String, String>> imagePathParts = new ArrayList<HashMap<String, String>>();
    private List<HashMap<String, File>> imageFileParts = new ArrayList<HashMap<String, File>>();
    /**
     * Built once by buildMultipartEntity and reused so the boundary in the content type matches
     * the body bytes.
     */
    private HttpEntity entity;
    /**
     * Size limits and quality handed to ImageCompressor for every image part.
     */
    private float maxWidth = 480;
    private float maxHeight = 800;
    private int quality = 60;

    private final Response.Listener<T> listener;
    private final Response.ErrorListener errorListener;
    private final Gson gson;
    private Map<String, String> headers;
    private Map<String, String> params;
    /**
     * Resolved URL that addParams extends with query pairs.
     */
    private String url;

    // Data里的类对象
    private Type responseType = null;
    // 是否使用服务端返回的缓存头，否则使用固定的缓存时间
    private Boolean cacheable = true;

    /**
     * Always POST; the listener argument must implement both listener interfaces or the casts
     * throw ClassCastException.
     */
    public MultipartRequest(String url, Object listener) {
        super(Request.Method.POST, AppConfig.resolveUrl(url), (Response.ErrorListener) listener);
        this.listener = (Response.Listener<T>) listener;
        this.errorListener = (Response.ErrorListener) listener;
        this.url = AppConfig.resolveUrl(url);
        gson = new GsonBuilder().create();
    }


    /**
     * Adds parts in a fixed order: files, file paths, image files, image paths, then text. Files
     * that do not exist are skipped without error, and an empty map throws
     * ArrayIndexOutOfBoundsException.
     */
    private HttpEntity buildMultipartEntity() {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (HashMap<String, File> fileMaps : filePartsFiles) {
            File file = fileMaps.values().toArray(new File[] {})[0];
            if (file.exists()) {
                String name = file.getName();
                // The MIME type is looked up from the file name.
                builder.addPart(fileMaps.keySet().toArray()[0].toString(),
                        new FileBody(file, ContentType.create(MimeTypes.getMimeType(name)), name));
            }
        }
        for (HashMap<String, String> fileMaps : filePathParts) {
            File file = new File(fileMaps.values().toArray(new String[] {})[0]);
            if (file.exists()) {
                String name = file.getName();
                builder.addPart(fileMaps.keySet().toArray()[0].toString(),
                        new FileBody(file, ContentType.create(MimeTypes.getMimeType(name)), name));
            }
        }

        for (HashMap<String, File> fileMaps : imageFileParts) {
            File file = fileMaps.values().toArray(new File[] {})[0];
            if (file.exists()) {
                // Images are compressed into memory and sent as a byte array under the original
                // file name.
                byte[] data = ImageCompressor.compress(file.getPath(), maxWidth, maxHeight, quality);
                ByteArrayBody body = new ByteArrayBody(data, file.getName().toString());
                builder.addPart(fileMaps.keySet().toArray()[0].toString(), body);
            }
        }

        for (HashMap<String, String> fileMaps : imagePathParts) {
            String filePath = fileMaps.values().toArray(new String[] {})[0];
            File file = new File(filePath);
            if (file.exists()) {
                byte[] data = ImageCompressor.compress(filePath, maxWidth, maxHeight, quality);
                ByteArrayBody body = new ByteArrayBody(data, file.getName().toString());
                builder.addPart(fileMaps.keySet().toArray()[0].toString(), body);
            }
        }

        // All text parts share a UTF-8 text/plain content type.
        ContentType contentType = ContentType.create("text/plain", "UTF-8");

        for (HashMap<String, Object> textMap : textParts) {
            // Values are JSON-encoded, so the String abc is sent as "abc" with quotes and the
            // number 5 as 5.
            StringBody stringBody = new StringBody(gson.toJson(textMap.values().toArray()[0]),
                    contentType);
            builder.addPart(textMap.keySet().toArray()[0].toString(), stringBody);
        }
        // Sets UTF-8 for the multipart headers, such as non-ASCII file names.
        builder.setCharset(Charset.forName("UTF-8"));
        entity = builder.build();
        return entity;
    }

    /**
     * Takes image paths; must run before the body is first built or these images are left out.
     */
    public void addImageFiles(List<HashMap<String, String>> filesMap) {
        this.imagePathParts.addAll(filesMap);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            if (AppSettings.isDebug()) {
                AppConfig.logHeaders(response.headers);
            }
            // Shares the token update with GsonRequest through the static AppConfig.token.
            if (response.headers.containsKey("Authorization")
                    && response.headers.get("Authorization") != null) {
                AppConfig.token = response.headers.get("Authorization");
            }
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            ResponseEntity<T> result = null;
            // 如果不包含内部实体数据类型值，则说明是直接解析，
            if (responseType == null) {
                try {
                    // Without responseType the reply is mapped by Gson's defaults.
                    result = gson.fromJson(json, new TypeToken<ResponseEntity>(){}.getType());
                }catch (Exception e){
                    e.printStackTrace();
                    // On failure a ResponseEntity with returnCode 0 and a fixed message is
                    // delivered as a success and the cached copy is removed.
                    result=new ResponseEntity<>();
                    result.setReturnCode(0);
                    result.setReturnMsg("网络请求异常,请稍后再试!");
                    evictCache();
                }
            } else {
                try {
                    // Only Data is re-parsed into responseType; Entity stays a raw JsonElement.
                    result = (ResponseEntity<T>) gson.fromJson(json, new TypeToken<ResponseEntity<JsonElement>>() {}.getType());
                    if (result.getData() != null) {// 解析Data
                        JsonElement item = (JsonElement) result.getData();
                        T returnData = gson.fromJson(item.toString(), responseType);
                        result.setData(returnData);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    result=new ResponseEntity<>();
                    result.setReturnCode(0);
                    result.setReturnMsg("网络请求异常,请稍后再试!");
                    evictCache();
                }
            }
            // The raw cast hands the listener the whole ResponseEntity as T; caching uses server
            // headers when cacheable is true, else the fixed times below.
            return (Response) Response.success(result, cacheable ? HttpHeaderParser.parseCacheHeaders(response)
                    : parseCacheEntry(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Checks errorListener before calling listener; both come from the same constructor
        // argument, so they are null together.
        if (errorListener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // The cache entry is left in place on errors.
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    @Override
    public String getUrl() {
        // Returned as stored, without the percent-encoding GsonRequest applies.
        return url != null ? url : super.getUrl();
    }

    @Override
    public String getOriginUrl() {
        return url;
    }

    /**
     * Relies on getHeaders having created this.headers first; called directly with a token set, it
     * throws NullPointerException.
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
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headers == null) {
            headers = super.getHeaders();
        }
        // Replaces an empty base map, which Volley returns immutable, with a writable HashMap.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        // No Content-Type is set here; Volley takes it from getBodyContentType, which carries the
        // multipart boundary.
        headers.remove("User-Agent");
        headers.put("User-Agent", System.getProperty("http.agent"));
        headers.put(AppSettings.getAppHeaderKey(), AppSettings.getAppHeaderValue());
        headers.put("DeviceId", AppSettings.getDeviceId());
        if (AppSettings.isDebug()) {
            AppConfig.putHeaders(headers);
        }
        if (AppSettings.isTokenEnabled()) {// 需要授权
            addAuthHeader();
        }
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params != null ? params : super.getParams();
    }

    /**
     * 将参数直接拼接到url上
     * 
     * @param params
     */
    public void addParams(Map<String, String> params) {
        // Also replaces an empty map so putAll has a writable target.
        if (this.params == null || this.params.equals(Collections.emptyMap())) {
            this.params = new HashMap<String, String>();
        }
        this.params.putAll(params);
        StringBuffer query = new StringBuffer();
        int index =0;
        for(String key : this.params.keySet()){
            // Every pair starts with '&', so the URL is expected to carry '?' already: base?t=1
            // plus {a=b c} becomes base?t=1&a=b+c.
            query.append("&");
            try {
                // Only the value is encoded; a null value throws NullPointerException.
                query.append(key).append("=").append(URLEncoder.encode(this.params.get(key).toString(),"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            index++;
        }
        this.url += query;
    }

    @Override
    public String getBodyContentType() {
        // Builds the entity on first use; getBody reuses the same one.
        if (entity == null) {
            buildMultipartEntity();
        }
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (entity == null) {
                buildMultipartEntity();
            }
            // BufferedHttpEntity reads the whole body, file parts included, into memory before
            // copying it out.
            BufferedHttpEntity bhttpentity = new BufferedHttpEntity(entity);
            bhttpentity.writeTo(bos);
        } catch (IOException e) {
            // On IOException whatever was written so far is returned.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    /**
     * Same reflection as GsonRequest: looks up Volley's queue field on the direct superclass and
     * removes this request's cache key if present.
     */
    public void evictCache() {
        try {
            Field field = this.getClass().getSuperclass().getDeclaredField("mRequestQueue");
            field.setAccessible(true);
            RequestQueue mRequestQueue = (RequestQueue) field.get(this);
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

    /**
     * Fixed cache times as in GsonRequest: soft expiry three minutes and hard expiry 24 hours
     * after now.
     */
    private Cache.Entry parseCacheEntry(NetworkResponse response) {
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        long serverDate = 0;
        String serverEtag = null;
        String headerValue;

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

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // Ignores the argument and sets a 30-second timeout with no retries, so a failed upload is
        // not resent.
        super.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
        return this;
    }

}
