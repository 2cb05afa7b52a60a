/*
 * Blocking HTTP helpers built on HttpURLConnection, so they must run off the main thread. Every
 * request first goes through open, which sets the timeouts and, when tokens are enabled and
 * AppConfig.token is set, the auth headers. If there is a body, write sends it next; readResponse
 * then collects the text and disconnects. readResponse also copies any Authorization response
 * header into AppConfig.token, which the next open call sends, so the token state is shared across
 * all requests. An IOException is logged and becomes "", so "" covers network failures, non-2xx
 * codes and empty bodies alike.
 */
package com.fenbetor.android.http;

import android.content.Context;

import com.fenbetor.android.base.AppConfig;
import com.fenbetor.android.utils.MessageUtils;
import com.fenbetor.android.utils.MimeTypes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HttpURLConnection的请求方法，失败时返回""
 */
public class HttpUtils {
    /**
     * Connect and read timeouts in milliseconds: 10 s to connect, 20 s of waiting on each read.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;
    /**
     * Used to encode every body and URL parameter and to decode every response, whatever charset
     * the server declares.
     */
    private static final String CHARSET = "UTF-8";
    /**
     * Separates the multipart parts; it must not appear inside any part's content.
     */
    private static final String BOUNDARY = "----HttpUtilsFormBoundary7da2137580612";

    public static String get(Context context, String url) {
        try {
            // A GET writes no body, so it goes straight from open to readResponse.
            HttpURLConnection conn = open(url, "GET");
            return readResponse(conn);
        } catch (IOException e) {
            MessageUtils.log("GET " + url + " failed: " + e);
            return "";
        }
    }

    /**
     * 以表单方式POST，params为"k=v"形式的参数
     */
    public static String postForm(Context context, String url, String[] params) {
        return sendForm(url, "POST", params);
    }

    /**
     * 以表单方式PUT，params为"k=v"形式的参数
     */
    public static String putForm(Context context, String url, String[] params) {
        return sendForm(url, "PUT", params);
    }

    /**
     * 以JSON为请求体POST
     */
    public static String postJson(Context context, String url, String json) {
        try {
            HttpURLConnection conn = open(url, "POST");
            // Headers must be set before write opens the output stream.
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // A null json is sent as an empty body with Content-Length 0.
            write(conn, json != null ? json.getBytes(CHARSET) : new byte[0]);
            return readResponse(conn);
        } catch (IOException e) {
            MessageUtils.log("POST " + url + " failed: " + e);
            return "";
        }
    }

    /**
     * 以二进制流POST数据，params("k=v")拼接在地址上
     */
    public static String uploadBytes(String url, byte[] data, String[] params) {
        try {
            HttpURLConnection conn = open(appendQuery(url, params), "POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            write(conn, data != null ? data : new byte[0]);
            return readResponse(conn);
        } catch (IOException e) {
            MessageUtils.log("POST " + url + " failed: " + e);
            return "";
        }
    }

    /**
     * multipart表单上传，params为"k=v"，v为已存在的文件路径时作为文件提交
     */
    public static String uploadFile(String url, String[] params) {
        try {
            // The whole multipart body is built in memory first, so its exact length is known for
            // fixed-length streaming; every uploaded file is fully buffered.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (params != null) {
                for (String param : params) {
                    int index = param.indexOf('=');
                    // Entries with no '=' or an empty name (index 0) are skipped. The split is at
                    // the first '=', so a value may itself contain '='.
                    if (index <= 0) {
                        continue;
                    }
                    String name = param.substring(0, index);
                    String value = param.substring(index + 1);
                    File file = new File(value);
                    body.write(("--" + BOUNDARY + "\r\n").getBytes(CHARSET));
                    // A value is sent as a file only if it names an existing regular file. For
                    // example, "avatar=/sdcard/a.png" uploads the file if it exists, and otherwise
                    // sends the text "/sdcard/a.png".
                    if (!value.isEmpty() && file.isFile()) {
                        body.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
                                + file.getName() + "\"\r\n").getBytes(CHARSET));
                        body.write(("Content-Type: " + MimeTypes.getMimeType(file.getName()) + "\r\n\r\n")
                                .getBytes(CHARSET));
                        InputStream in = new FileInputStream(file);
                        try {
                            copy(in, body);
                        } finally {
                            in.close();
                        }
                    } else {
                        body.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n")
                                .getBytes(CHARSET));
                        body.write(value.getBytes(CHARSET));
                    }
                    // Each part ends with CRLF before the next boundary line.
                    body.write("\r\n".getBytes(CHARSET));
                }
            }
            // The closing boundary carries a trailing "--". With no parameters, the body holds
            // only this line.
            body.write(("--" + BOUNDARY + "--\r\n").getBytes(CHARSET));
            HttpURLConnection conn = open(url, "POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            write(conn, body.toByteArray());
            return readResponse(conn);
        } catch (IOException e) {
            MessageUtils.log("upload " + url + " failed: " + e);
            return "";
        }
    }

    private static String sendForm(String url, String method, String[] params) {
        try {
            HttpURLConnection conn = open(url, method);
            // The URL-encoded key/value text from encodeParams is the body for both POST and PUT.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            write(conn, encodeParams(params).getBytes(CHARSET));
            return readResponse(conn);
        } catch (IOException e) {
            MessageUtils.log(method + " " + url + " failed: " + e);
            return "";
        }
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestMethod(method);
        conn.setUseCaches(false);
        conn.setRequestProperty("Charset", CHARSET);
        // Both headers are added only when tokens are switched on in AppConfig and a token is
        // held.
        if (AppConfig.AppSettings.isTokenEnabled() && AppConfig.token != null) {
            conn.setRequestProperty("Authorization", AppConfig.token);
            conn.setRequestProperty("ClientUser", "2");
        }
        return conn;
    }

    private static void write(HttpURLConnection conn, byte[] data) throws IOException {
        conn.setDoOutput(true);
        // Fixed-length mode sends Content-Length equal to data.length and streams without
        // buffering. Exactly that many bytes must then be written, and setDoOutput must come
        // before getOutputStream.
        conn.setFixedLengthStreamingMode(data.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(data);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * 读取成功响应的内容，非2xx时返回""
     */
    private static String readResponse(HttpURLConnection conn) throws IOException {
        try {
            // Reading the response code completes the request. For example, 204 passes this check,
            // while 304 or 404 is logged and gives "".
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                MessageUtils.log("HTTP " + code + " " + conn.getURL());
                return "";
            }
            // A successful response that carries an Authorization header replaces the stored
            // token, and later requests send the new value.
            String token = conn.getHeaderField("Authorization");
            if (token != null) {
                AppConfig.token = token;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            return out.toString(CHARSET);
        } finally {
            // Runs on every path, including the non-2xx return and thrown exceptions, so each
            // connection is released once.
            conn.disconnect();
        }
    }

    /**
     * Copies in 8 KB chunks until end of stream and leaves both streams open for the caller to
     * close.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Null and empty entries are dropped, and an entry without '=' gets an empty value. Names and
     * values are URL-encoded, e.g. {"q=a b", "x"} becomes "q=a+b&x=".
     */
    private static String encodeParams(String[] params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (String param : params) {
                if (param == null || param.isEmpty()) {
                    continue;
                }
                int index = param.indexOf('=');
                String name = index >= 0 ? param.substring(0, index) : param;
                String value = index >= 0 ? param.substring(index + 1) : "";
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(name, CHARSET)).append('=').append(URLEncoder.encode(value, CHARSET));
            }
        }
        return sb.toString();
    }

    private static String appendQuery(String url, String[] params) throws UnsupportedEncodingException {
        String query = encodeParams(params);
        // An empty query returns the url unchanged rather than adding a bare '?'.
        if (query.isEmpty()) {
            return url;
        }
        // Appends with '&' when the url already has a query, e.g. "u?a=1" plus "b=2" gives
        // "u?a=1&b=2".
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
