package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The store's profile (StoreIntroduceActivity and its editors) and the choice of a store (ShopChooseActivity):
 * UserShopApi.getShopInfo, updateShopInfo, updateShopNotice, listDrugStores, and the logo upload.
 * Stores live in the "drugstores" table; an account sees and edits only the stores of AccountRoutes.drugstoreIds.
 */
final class ProfileRoutes {

    /** The fields of a store that the profile's save may change (as DrugStoreInfoDTO names them). */
    private static final String[] EDITABLE = {
            "shopName", "fixNumber", "signboardImg", "isMedicareCard", "isBankcard", "isDecoction", "isAlldayopen",
            "isDelivery", "deliveryFree", "deliveryPrice", "deliveryScopeCode", "deliveryScopeName",
            "componentAddr"};

    private ProfileRoutes() {
    }

    static void register(final ShopServer server) {
        final Store store = server.store();

        // UserShopApi.getShopInfo: drugstoreInfoId -> entity ShopInfo {drugstoreInfoId, shopName, logoImg,
        // provinceName, cityName, districtName, streetAddr, shopInfoDTO}.
        server.route("/drug/store/get", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject shop = ownShop(store, call);
                if (shop == null) {
                    return Reply.fail(0, "门店不存在");
                }
                JsonObject info = new JsonObject();
                info.addProperty("drugstoreInfoId", Store.num(shop, "drugstoreInfoId"));
                for (String field : new String[]{"shopName", "logoImg", "provinceName", "cityName", "districtName", "streetAddr"}) {
                    info.addProperty(field, Store.text(shop, field));
                }
                info.add("shopInfoDTO", AccountRoutes.drugstoreInfo(store, shop));
                return Reply.ok(info);
            }
        });

        // UserShopApi.updateShopInfo: drugstoreInfoId and the fields to change (service flags, signboard, name,
        // phone, delivery) -> no entity.
        server.route("/shop/info/update", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject shop = ownShop(store, call);
                if (shop == null) {
                    return Reply.fail(0, "门店不存在");
                }
                String name = call.str("shopName");
                if (name != null && (name.trim().isEmpty() || name.length() > 20)) {
                    return Reply.fail(0, "药店名称应为1到20个字");
                }
                for (String field : EDITABLE) {
                    if (!call.params().has(field) || call.get(field).isJsonNull()) {
                        continue;
                    }
                    if (field.startsWith("is") || field.equals("deliveryFree") || field.equals("deliveryPrice")
                            || field.equals("deliveryScopeCode")) {
                        // numbers; the minimum order comes as the text typed, empty meaning none
                        String value = call.str(field).trim();
                        shop.add(field, new JsonPrimitive(new BigDecimal(value.isEmpty() ? "0" : value)));
                    } else {
                        shop.add(field, call.get(field));
                    }
                }
                return Reply.ok();
            }
        });

        // UserShopApi.updateShopNotice: drugstoreInfoId, notice (up to 200 characters) -> no entity.
        server.route("/shop/info/notice/update", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject shop = ownShop(store, call);
                if (shop == null) {
                    return Reply.fail(0, "门店不存在");
                }
                String notice = call.str("notice");
                if (notice == null || notice.trim().isEmpty() || notice.length() > 200) {
                    return Reply.fail(0, "公告应为1到200个字");
                }
                shop.addProperty("notice", notice);
                return Reply.ok();
            }
        });

        // BaseActivity.upload("shop/auth/saveImg"): the multipart "file" becomes the signed-in store's logo
        // -> HeadLogoBean {returnCode, data: the logo's address}.
        server.route("/shop/auth/saveImg", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject shop = store.find("drugstores", "drugstoreInfoId", Store.num(call.account(), "drugstoreInfoId"));
                Call.Part image = null;
                for (Call.Part part : call.files()) {
                    if (part.data.length > 0) {
                        image = part;
                    }
                }
                if (image == null || shop == null) {
                    return Reply.fail(0, "请选择要上传的图片");
                }
                // The record keeps only the file's name and size. This stub stores none of the
                // uploaded bytes, so the logo's address does not lead to the picture that was
                // sent.
                JsonObject file = new JsonObject();
                file.addProperty("name", image.filename);
                file.addProperty("size", image.data.length);
                file = store.insert("files", "fileId", file);
                String url = "http://" + call.host + "/upload/" + Store.num(file, "fileId") + "-logo.jpg";
                file.addProperty("url", url);
                shop.addProperty("logoImg", url);
                return Reply.okData(new JsonPrimitive(url));
            }
        });

        // UserShopApi.listDrugStores: page, shopName (part of the name or short name) -> page of DrugStoreInfoDTO,
        // the stores the account sees.
        server.route("/drug/store/select/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                String name = call.has("shopName") ? call.str("shopName").trim() : null;
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (Long id : AccountRoutes.drugstoreIds(store, call.account())) {
                    JsonObject shop = store.find("drugstores", "drugstoreInfoId", id);
                    if (shop != null && (name == null || contains(shop, "shopName", name) || contains(shop, "shortShopName", name))) {
                        rows.add(AccountRoutes.drugstoreInfo(store, shop));
                    }
                }
                return Reply.page(rows, call);
            }
        });
    }

    /** The store the call names (drugstoreInfoId) if the account may see it, else null. */
    private static JsonObject ownShop(Store store, Call call) {
        long id = call.longVal("drugstoreInfoId", 0);
        if (!AccountRoutes.drugstoreIds(store, call.account()).contains(id)) {
            return null;
        }
        return store.find("drugstores", "drugstoreInfoId", id);
    }

    private static boolean contains(JsonObject row, String field, String part) {
        String value = Store.text(row, field);
        return value != null && value.contains(part);
    }
}
