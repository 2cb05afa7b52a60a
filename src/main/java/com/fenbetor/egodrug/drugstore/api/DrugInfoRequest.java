/*
 * Fetches an HTML drug detail page and delivers its contents as a DrugBean, as if it were a normal
 * API response. parseNetworkResponse cuts the page body into a header section and a content
 * section and stores them in fields. It then runs parseHeader followed by parseContent. Each
 * parser consumes its string one entry at a time and adds label/value pairs to the shared info
 * JsonObject. buildDrugBean then copies a fixed set of labels from info into the bean, which is
 * wrapped in a ResponseEntity.
 */
package com.fenbetor.egodrug.drugstore.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil;
import com.fenbetor.android.volley.ApiRequest;
import com.fenbetor.egodrug.drugstore.model.DrugBean;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads a drug detail web page and turns its label/value pairs into a {@link DrugBean}.
 */
public class DrugInfoRequest<T> extends ApiRequest<T> {
    private Map<String, String> headers;
    /**
     * Working copies consumed by the parsers: each pass cuts off the entry just read, so
     * afterwards these hold only the unparsed tail.
     */
    private String headerHtml;
    private String contentHtml;
    /**
     * Label-to-value map shared by both parsers; created lazily by whichever runs first and read
     * by buildDrugBean.
     */
    private JsonObject info;
    private final String userAgent;
    private final String[] fieldLabels;

    public DrugInfoRequest(String url, Object listener) {
        // Method 0 is Volley's GET.
        super(0, url, listener, true);
        userAgent = "Mozilla/5.0 (Linux; U; Android 5.1.1; zh-cn; Mi-4c Build/LMY47V) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.100 U3/0.8.0 Mobile Safari/534.30 Nebula AlipayDefined(nt:4G,ws:360|640|3.0) AliApp(AP/10.0.1.123166) AlipayClient/10.0.1.123166 Language/zh-Hans useStatusBar/true";
        fieldLabels = new String[]{"\u836f\u54c1\u540d\u79f0\uff1a", "\u751f\u4ea7\u4f01\u4e1a\uff1a"};
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headers == null) {
            headers = super.getHeaders();
        }
        // A null or empty map is replaced by a new HashMap, since Collections.emptyMap() is
        // immutable and the put below would throw UnsupportedOperationException on it.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }
        // Written on every call, so it replaces any User-Agent the base headers carried.
        headers.put("User-Agent",
                "Mozilla/5.0 (Linux; U; Android 5.1.1; zh-cn; Mi-4c Build/LMY47V) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.100 U3/0.8.0 Mobile Safari/534.30 Nebula AlipayDefined(nt:4G,ws:360|640|3.0) AliApp(AP/10.0.1.123166) AlipayClient/10.0.1.123166 Language/zh-Hans useStatusBar/true");
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response response1;
        try {
            // Decodes with the charset named in the response headers; an unsupported charset is
            // the only case turned into a ParseError.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Without a body tag nothing is parsed, info stays null, and the success response
            // still carries an empty DrugBean.
            if (jsonString.contains("<body>")) {
                String body = jsonString.substring(jsonString.indexOf("<body>") + 6, jsonString.indexOf("</body>"));
                // The header section runs from the header div up to the content div, and the
                // content section from the content div to the end of the body.
                String header = body.substring(body.indexOf("<div class=\"header\">"),
                        body.indexOf("<div class=\"content\">"));
                String content = body.substring(body.indexOf("<div class=\"content\">"));
                headerHtml = header;
                contentHtml = content;
                parseHeader();
                parseContent();
            }
            ResponseEntity entity = new ResponseEntity<>();
            // Return code 1 is set unconditionally, so callers see success even when no label
            // matched.
            entity.setReturnCode(1);
            entity.setData(buildDrugBean());
            response1 = Response.success(entity, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            response1 = Response.error(new ParseError(e));
        }
        return response1;
    }

    // Reads one "header-info-li" entry per call and recurses on the rest of the header HTML.
    private void parseHeader() {
        // Example: for <li class="header-info-li"><div>A</div><div
        // class="header-info-val">B</div></li>, the name is the text in the first div (A). The
        // value is the text after the value div's opening tag up to the next closing div (B), and
        // info gains A = B. The string is then cut to </div></li>, which holds no further li, so
        // recursion ends; depth equals the number of entries.
        if (!StringUtil.isEmpty(headerHtml)) {
            if (this.info == null) {
                this.info = new JsonObject();
            }
            if (headerHtml.contains("<li class=\"header-info-li\">")) {
                String name = "";
                String value = "";
                int start = headerHtml.indexOf("<li class=\"header-info-li\">");
                int end = headerHtml.indexOf("<div class=\"header-info-val\">");
                if (start >= 0 && end >= 0 && end > start) {
                    name = headerHtml.substring(start + 27, end);
                    name = name.substring(name.indexOf("<div>") + 5, name.indexOf("</div>"));
                }
                headerHtml = headerHtml.substring(end);
                start = "<div class=\"header-info-val\">".length();
                end = headerHtml.indexOf("</div>");
                if (end > start) {
                    value = headerHtml.substring(start, end);
                }
                // Entries whose name or value came out empty are dropped; a repeated label
                // overwrites the earlier value in info.
                if (!StringUtil.isEmpty(name) && !StringUtil.isEmpty(value)) {
                    this.info.addProperty(name, value);
                }
                headerHtml = headerHtml.substring(end);
                parseHeader();
            } else {
                Log.e("heheda", this.info.toString());
            }
        }
    }

    // Reads one "<li>label<span>value</span>" entry per call and recurses on the rest of the content HTML.
    private void parseContent() {
        // Same one-entry-per-call recursion as parseHeader; it runs afterwards, so a content label
        // that repeats a header label replaces its value.
        if (!StringUtil.isEmpty(contentHtml)) {
            if (this.info == null) {
                this.info = new JsonObject();
            }
            if (contentHtml.contains("<li>")) {
                String name = "";
                String value = "";
                int start = contentHtml.indexOf("<li>");
                int end = contentHtml.indexOf("<span>");
                if (start >= 0 && end >= 0 && end > start) {
                    // The name is the text from five characters past the li tag start up to the
                    // span, trimmed. For <li> Size<span>10g</span> the name is Size and the value
                    // is 10g.
                    name = contentHtml.substring(start + 5, end).trim();
                }
                contentHtml = contentHtml.substring(end);
                start = "<span>".length();
                end = contentHtml.indexOf("</span>");
                if (end > start) {
                    value = contentHtml.substring(start, end);
                }
                if (!StringUtil.isEmpty(name) && !StringUtil.isEmpty(value)) {
                    this.info.addProperty(name, value);
                }
                contentHtml = contentHtml.substring(end);
                parseContent();
            } else {
                Log.e("heheda", this.info.toString());
            }
        }
    }

    private DrugBean buildDrugBean() {
        // Only four labels are read and any other pairs in info are ignored. The first fills both
        // the medicine name and the common name. A missing label leaves its fields unset.
        DrugBean medicine = new DrugBean();
        if (info != null && !info.isJsonNull()) {
            if (info.has("\u836f\u54c1\u540d\u79f0\uff1a")) {
                medicine.setMedicineName(info.get("\u836f\u54c1\u540d\u79f0\uff1a").getAsString());
                medicine.setCommonName(medicine.getMedicineName());
            }
            if (info.has("\u751f\u4ea7\u4f01\u4e1a\uff1a")) {
                medicine.setManufacturerName(info.get("\u751f\u4ea7\u4f01\u4e1a\uff1a").getAsString());
            }
            if (info.has("\u5236\u5242\u89c4\u683c\uff1a")) {
                medicine.setSpecification(info.get("\u5236\u5242\u89c4\u683c\uff1a").getAsString());
            }
            if (info.has("\u6279\u51c6\u6587\u53f7\uff1a")) {
                medicine.setApprovalNumber(info.get("\u6279\u51c6\u6587\u53f7\uff1a").getAsString());
            }
        }
        return medicine;
    }
}
