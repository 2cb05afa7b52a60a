/*
 * Sends drug-report requests: it lists reported items, edits one by building its query string by
 * hand, and saves a new report with images through a multipart request. The methods share no state
 * and return results only through the callback. listMedicineUploads is the one method that lets
 * the caller choose the flag handed to addRequest.
 */
package com.fenbetor.egodrug.drugstore.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.base.AppConfig;
import com.fenbetor.android.volley.GsonRequest;
import com.fenbetor.android.volley.MultipartRequest;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.model.MedicineReportMissing;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicineReportApi {

    /**
     * 查询药品上报列表
     * @param params
     * goodName   String 商品名
     * drugName   String 药品名
     * barCode   String 条形码
     * drugCode  String 药品编码
     */
    public static void listMedicineUploads(Map params, ResponseCallback listener, boolean isHide) {
        GsonRequest request = new GsonRequest<>("shop/auth/medicine/upload/list", listener);
        request.setResponseType((new TypeToken<List<MedicineReportMissing>>() {
        }).getType());
        request.addParams(params);
        EgoDrugApplication.getInstance().addRequest(request, isHide);
    }

    /**
     * 修改上报商品信息
     *
     * @param inParam drugName String	商品名称	否
     */
    public static void editMedicineUpload(Map inParam, ResponseCallback listener) {
        String realUrl = AppConfig.getAbsoluteUrl("shop/auth/medicine/upload/edit");
        // Each map entry becomes "&key=value" with both sides encoded, in the map's iteration
        // order. A null value throws NullPointerException from toString.
        for (Object key : inParam.keySet()) {
            realUrl += "&" + encodeParam(key.toString()) + "=" + encodeParam(inParam.get(key).toString());
        }

        // The hand-built URL already carries the parameters, so addParams is not called and the
        // request goes straight to addToRequestQueue with no response type.
        GsonRequest request = new GsonRequest<>(1, realUrl, listener, true);

        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    private static String encodeParam(String value) {
        try {
            // Form encoding turns spaces into '+' and reserved characters into %XX, so "a b&c"
            // becomes "a+b%26c". A value therefore cannot split into a second parameter.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * 添加上报信息
     * @param files   [drugCode、imageFront、imageSide、imageBack、imageTop、imageBottom]
     */
    public static void saveMedicineUpload(List<HashMap<String, String>> files, Map stringParam, ResponseCallback listener) {
        MultipartRequest request = new MultipartRequest<>("shop/auth/medicine/upload/save", listener);
        request.addImageFiles(files);
        request.addParams(stringParam);

        EgoDrugApplication.getInstance().addRequest(request, true);
    }
}
