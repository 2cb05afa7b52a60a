package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The answer envelope that GsonRequest parses into ResponseEntity:
 * {success, returnCode, returnMsg, message, data | entity}; returnCode 1 is OK, 1002 an expired session.
 * A page is {list, hasNextPage, firstPage} in entity.
 */
public final class Reply {

    private Reply() {
    }

    /** Success with the value in "entity" (what most callers read through getEntity()). */
    public static JsonObject ok(JsonElement entity) {
        JsonObject r = envelope(true, 1, "操作成功");
        if (entity != null) {
            r.add("entity", entity);
        }
        return r;
    }

    /** Success with no value. */
    public static JsonObject ok() {
        return ok(null);
    }

    /** Success with the value in "data" (the callers that read getData()). */
    public static JsonObject okData(JsonElement data) {
        JsonObject r = envelope(true, 1, "操作成功");
        r.add("data", data);
        return r;
    }

    /** A refusal: success=false, the code and the message the screen shows. */
    public static JsonObject fail(int code, String message) {
        return envelope(false, code, message);
    }

    /** Success with one page of rows (page and limit from the call) in "entity". */
    public static JsonObject page(List<JsonObject> rows, Call call) {
        int page = call.page();
        int limit = call.limit();
        long from = (long) (page - 1) * limit;
        JsonArray list = new JsonArray();
        for (long i = from; i < rows.size() && i < from + limit; i++) {
            list.add(rows.get((int) i));
        }
        JsonObject entity = new JsonObject();
        entity.add("list", list);
        entity.addProperty("hasNextPage", from + limit < rows.size());
        entity.addProperty("firstPage", page == 1);
        return ok(entity);
    }

    /** The members of an answer that is a plain page, sent as it is (see {@link #text}). */
    static final String PAGE_TYPE = "(page content type)";
    static final String PAGE_TEXT = "(page text)";

    /** A plain page, not an envelope (an outside web page that the app reads): its content type and text. */
    public static JsonObject text(String contentType, String text) {
        JsonObject r = new JsonObject();
        r.addProperty(PAGE_TYPE, contentType);
        r.addProperty(PAGE_TEXT, text);
        return r;
    }

    private static JsonObject envelope(boolean success, int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        r.addProperty("returnCode", code);
        r.addProperty("returnMsg", message);
        r.addProperty("message", message);
        return r;
    }
}
