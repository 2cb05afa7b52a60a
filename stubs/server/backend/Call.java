package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request as the app's HTTP layer sends it, with its parameters gathered in one place:
 * the query string (GET, and MultipartRequest, which appends "&k=v" to the URL even without a "?"),
 * a JSON body (GsonRequest POSTs its params map as JSON, numbers and lists kept), a form body
 * (HttpRequestTask) or a multipart body (MultipartRequest, FileUploader: text fields and files).
 */
public class Call {

    /** A file part of a multipart body. */
    public static class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String method;
    public final String host;
    public final String path;
    private final Headers headers;
    private final JsonObject params = new JsonObject();
    private final List<Part> files = new ArrayList<Part>();
    private final Map<String, String> responseHeaders = new LinkedHashMap<String, String>();
    private JsonObject account;

    Call(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        headers = exchange.getRequestHeaders();
        URI uri = exchange.getRequestURI();
        String h = uri.getHost();
        if (h == null) {
            h = headers.getFirst("Host");
        }
        host = h;

        String rawPath = uri.getRawPath() == null ? "/" : uri.getRawPath();
        String rawQuery = uri.getRawQuery();
        int amp = rawPath.indexOf('&');
        if (amp >= 0) {
            String tail = rawPath.substring(amp + 1);
            rawQuery = rawQuery == null ? tail : tail + "&" + rawQuery;
            rawPath = rawPath.substring(0, amp);
        }
        path = decode(rawPath).replaceAll("/{2,}", "/");
        if (rawQuery != null) {
            readForm(rawQuery);
        }

        byte[] body = readAll(exchange.getRequestBody());
        String type = headers.getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (body.length == 0) {
            return;
        }
        if (type.startsWith("multipart/")) {
            readMultipart(body, boundaryOf(headers.getFirst("Content-Type")));
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (type.contains("json") || text.startsWith("{")) {
                JsonElement json = JsonParser.parseString(text);
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                        params.add(e.getKey(), e.getValue());
                    }
                } else {
                    params.add("body", json);
                }
            } else {
                readForm(text);
            }
        }
    }

    // ---- parameters ----

    public JsonObject params() {
        return params;
    }

    public boolean has(String name) {
        JsonElement e = params.get(name);
        return e != null && !e.isJsonNull() && !(e.isJsonPrimitive() && e.getAsString().isEmpty());
    }

    public JsonElement get(String name) {
        return params.get(name);
    }

    /** The parameter as text, or null when it is absent. */
    public String str(String name) {
        JsonElement e = params.get(name);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public long longVal(String name, long def) {
        String s = str(name);
        if (s == null || s.trim().isEmpty()) {
            return def;
        }
        try {
            return new java.math.BigDecimal(s.trim()).longValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int intVal(String name, int def) {
        return (int) longVal(name, def);
    }

    /** The first of the names that the request carries, or null. */
    public String first(String... names) {
        for (String n : names) {
            if (has(n)) {
                return str(n);
            }
        }
        return null;
    }

    /** Page number, 1-based: the app sends "page", "currentIndex" or "currentPage". */
    public int page() {
        String p = first("page", "currentIndex", "currentPage");
        int page = 1;
        try {
            page = p == null ? 1 : Integer.parseInt(p.trim());
        } catch (NumberFormatException e) {
            page = 1;
        }
        return Math.max(page, 1);
    }

    /** Page size: the app sends "limit" (or "pageSize"); 10 when neither is sent. */
    public int limit() {
        String l = first("limit", "pageSize");
        int limit = 10;
        try {
            limit = l == null ? 10 : Integer.parseInt(l.trim());
        } catch (NumberFormatException e) {
            limit = 10;
        }
        return limit < 1 ? 10 : limit;
    }

    public List<Part> files() {
        return files;
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    // ---- session and answer ----

    /** The signed-in account of this request (set by the server for routes that need the session). */
    public JsonObject account() {
        return account;
    }

    void setAccount(JsonObject account) {
        this.account = account;
    }

    public void responseHeader(String name, String value) {
        responseHeaders.put(name, value);
    }

    Map<String, String> responseHeaders() {
        return responseHeaders;
    }

    // ---- parsing ----

    private void readForm(String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.add(key, new JsonPrimitive(value));
        }
    }

    private static String boundaryOf(String contentType) {
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                String b = piece.substring("boundary=".length());
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return null;
    }

    private void readMultipart(byte[] body, String boundary) {
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            int next = indexOf(body, delimiter, start);
            int end = next < 0 ? body.length : next;
            readPart(body, start, end);
            pos = next;
        }
    }

    private void readPart(byte[] body, int start, int end) {
        // skip the line break after the delimiter
        if (start < end && body[start] == '\r') {
            start++;
        }
        if (start < end && body[start] == '\n') {
            start++;
        }
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (headerEnd < 0 || headerEnd > end) {
            return;
        }
        String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        int dataStart = headerEnd + 4;
        int dataEnd = end;
        // the line break before the next delimiter belongs to the delimiter
        if (dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
            dataEnd -= 2;
        }
        String name = null;
        String filename = null;
        String partType = null;
        for (String line : head.split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                filename = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                partType = line.substring("content-type:".length()).trim();
            }
        }
        if (name == null) {
            return;
        }
        byte[] data = new byte[Math.max(dataEnd - dataStart, 0)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (filename != null || (partType != null && !partType.toLowerCase().startsWith("text/"))) {
            files.add(new Part(name, filename, partType, data));
        } else {
            params.add(name, new JsonPrimitive(new String(data, StandardCharsets.UTF_8)));
        }
    }

    /** Reads name="value" out of a Content-Disposition line (FileUploader writes it without spaces). */
    private static String attribute(String line, String attr) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            int eq = piece.indexOf('=');
            if (eq > 0 && piece.substring(0, eq).trim().equalsIgnoreCase(attr)) {
                String v = piece.substring(eq + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
