package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Customers' drug-finding requests (DemandApi) as the signed-in account's store sees them: the open ones
 * (not yet answered nor ignored by the store), the history of the ones it answered, ignoring one, and the answer;
 * plus the file upload that the answer's photos go through first (UserShopApi.uploadFiles).
 * A request row keeps its answers in userMedicineDemandOffers and the stores that ignored it in ignoredBy;
 * its distance is measured from the store to the customer (userLat, userLng).
 */
final class DemandRoutes {

    private DemandRoutes() {
    }

    static void register(final ShopServer server) {
        final Store store = server.store();

        // DemandApi.getDemandList: isCanOffer (1 open, 0 answered), page -> page of ConsultInfo, newest first,
        // each with the store's own answers only and its distance from the store.
        server.route("/user/medicine/demand/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject shop = store.find("drugstores", "drugstoreInfoId", Store.num(call.account(), "drugstoreInfoId"));
                long shopId = Store.num(call.account(), "drugstoreInfoId");
                boolean open = call.intVal("isCanOffer", 1) == 1;
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject demand : store.table("demands")) {
                    boolean answered = HomeRoutes.offeredBy(demand, shopId);
                    if (open ? answered || ignoredBy(demand, shopId) : !answered) {
                        continue;
                    }
                    JsonObject row = Store.copy(demand);
                    row.remove("ignoredBy");
                    JsonArray own = new JsonArray();
                    for (JsonElement offer : demand.getAsJsonArray("userMedicineDemandOffers")) {
                        if (Store.num(offer.getAsJsonObject(), "drugstoreInfoId") == shopId) {
                            own.add(offer.deepCopy());
                        }
                    }
                    row.add("userMedicineDemandOffers", own);
                    if (shop != null) {
                        row.addProperty("distance", Math.round(metres(shop, demand)));
                    }
                    rows.add(row);
                }
                Collections.sort(rows, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Store.text(b, "createDate").compareTo(Store.text(a, "createDate"));
                    }
                });
                return Reply.page(rows, call);
            }
        });

        // DemandApi.ignoreDemand: userMedicineDemandId -> the store no longer sees it among the open ones.
        server.route("/user/medicine/demand/ignore/demand", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject demand = store.find("demands", "userMedicineDemandId", call.longVal("userMedicineDemandId", 0));
                if (demand == null) {
                    return Reply.fail(0, "找药需求不存在");
                }
                long shopId = Store.num(call.account(), "drugstoreInfoId");
                if (!ignoredBy(demand, shopId)) {
                    JsonArray ignored = demand.has("ignoredBy") ? demand.getAsJsonArray("ignoredBy") : new JsonArray();
                    ignored.add(shopId);
                    demand.add("ignoredBy", ignored);
                }
                return Reply.ok();
            }
        });

        // DemandApi.saveOffer: userMedicineDemandId, content and/or imgUrls (";"-joined) -> the store's answer is added.
        server.route("/user/medicine/demand/offer/save", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject demand = store.find("demands", "userMedicineDemandId", call.longVal("userMedicineDemandId", 0));
                if (demand == null) {
                    return Reply.fail(0, "找药需求不存在");
                }
                if (!call.has("content") && !call.has("imgUrls")) {
                    return Reply.fail(0, "请填写回复内容");
                }
                long shopId = Store.num(call.account(), "drugstoreInfoId");
                if (HomeRoutes.offeredBy(demand, shopId)) {
                    return Reply.fail(0, "您已回复过该需求");
                }
                long nextId = 1;
                for (JsonObject d : store.table("demands")) {
                    for (JsonElement o : d.getAsJsonArray("userMedicineDemandOffers")) {
                        nextId = Math.max(nextId, Store.num(o.getAsJsonObject(), "userMedicineDemandOfferId") + 1);
                    }
                }
                JsonObject offer = new JsonObject();
                offer.addProperty("userMedicineDemandOfferId", nextId);
                offer.addProperty("drugstoreInfoId", shopId);
                offer.addProperty("content", call.has("content") ? call.str("content") : "");
                offer.addProperty("imgUrls", call.has("imgUrls") ? call.str("imgUrls") : "");
                offer.addProperty("createDate", Store.now());
                demand.getAsJsonArray("userMedicineDemandOffers").add(offer);
                return Reply.ok();
            }
        });

        // UserShopApi.uploadFiles: multipart "files" -> entity String, the stored files' addresses joined with ";".
        server.route("/file/upload", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                StringBuilder urls = new StringBuilder();
                for (Call.Part part : call.files()) {
                    if (part.data.length == 0) {
                        continue;
                    }
                    JsonObject file = new JsonObject();
                    file.addProperty("name", part.filename);
                    file.addProperty("size", part.data.length);
                    file = store.insert("files", "fileId", file);
                    String url = "http://" + call.host + "/upload/" + Store.num(file, "fileId") + "-" + part.filename;
                    file.addProperty("url", url);
                    urls.append(urls.length() > 0 ? ";" : "").append(url);
                }
                if (urls.length() == 0) {
                    return Reply.fail(0, "请选择要上传的文件");
                }
                return Reply.ok(new JsonPrimitive(urls.toString()));
            }
        });
    }

    private static boolean ignoredBy(JsonObject demand, long drugstoreInfoId) {
        JsonElement ignored = demand.get("ignoredBy");
        if (ignored == null || !ignored.isJsonArray()) {
            return false;
        }
        for (JsonElement id : ignored.getAsJsonArray()) {
            if (id.getAsLong() == drugstoreInfoId) {
                return true;
            }
        }
        return false;
    }

    /** Great-circle distance in metres from the store (lat, lng) to the customer (userLat, userLng). */
    static double metres(JsonObject shop, JsonObject demand) {
        double lat1 = Math.toRadians(Store.money(shop, "lat"));
        double lat2 = Math.toRadians(Store.money(demand, "userLat"));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Store.money(demand, "userLng") - Store.money(shop, "lng"));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
