package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The drug catalogue: the platform's drugs ("platformDrugs", in classes "medicineClasses"), the shop's own drugs
 * ("drugs": a platform drug by medicineId, or one the shop created from a scan, with its price and shelf state
 * isAdded), recommended groups for quick on-shelf ("recommendGroups"), the shop's reports of drugs missing from
 * the platform ("medicineUploads", auditStatusCode "0" waiting / "1" passed / "2" refused), the barcode
 * look-ups, and the outside barcode page (https://barcodeprod.alipay.com/paipai/drug.htm?code=...), served
 * here as an HTML page built from the platform drugs' 20-digit supervision codes (prefix "drugCode").
 */
final class DrugRoutes {

    /** The lists of the drug screens load 20 rows a page. */
    static final int PAGE = 20;
    static final BigDecimal MAX_PRICE = new BigDecimal("99999.99");

    private DrugRoutes() {
    }

    static void register(final ShopServer server) {
        final Store store = server.store();

        // The shop's drugs: currentIndex, isAdded (absent: all), medicineClassId (0: all, else the class and
        // its sub-classes), medicineName (part of the name or common name) -> data List<DrugBean>.
        server.route("/shop/auth/medicine/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                long classId = call.longVal("medicineClassId", 0);
                String name = call.str("medicineName");
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject drug : shopDrugs(store, call)) {
                    if (call.has("isAdded") && Store.num(drug, "isAdded") != call.longVal("isAdded", 0)) {
                        continue;
                    }
                    if (classId != 0 && !inClass(store, classOf(store, drug), classId)) {
                        continue;
                    }
                    if (!matches(drug, name)) {
                        continue;
                    }
                    rows.add(shopView(store, drug));
                }
                return pageData(rows, call);
            }
        });

        // The number of drugs on the shop's shelf -> data Integer.
        server.route("/shop/auth/medicine/count", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                int count = 0;
                for (JsonObject drug : shopDrugs(store, call)) {
                    if (Store.num(drug, "isAdded") == 1) {
                        count++;
                    }
                }
                return Reply.okData(new JsonPrimitive(count));
            }
        });

        // The number of the platform's drugs -> data Integer.
        server.route("/shop/auth/medicine/platform/count", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                return Reply.okData(new JsonPrimitive(store.table("platformDrugs").size()));
            }
        });

        // The platform's drugs as the shop sees them (its shopMedicineId, price and isAdded when it has them,
        // else shopMedicineId 0): currentIndex, medicineClassId, medicineName, isFilterShopMedicine (1: leave out
        // the shop's drugs) -> data List<DrugBean>.
        server.route("/shop/auth/medicine/platform/find", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                long classId = call.longVal("medicineClassId", 0);
                String name = call.str("medicineName");
                boolean leaveOutShop = call.longVal("isFilterShopMedicine", 0) == 1;
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject drug : store.table("platformDrugs")) {
                    JsonObject own = shopDrugOf(store, call, Store.num(drug, "medicineId"));
                    if ((leaveOutShop && own != null)
                            || (classId != 0 && !inClass(store, Store.num(drug, "medicineClassId"), classId))
                            || !matches(drug, name)) {
                        continue;
                    }
                    rows.add(own != null ? shopView(store, own) : platformView(drug));
                }
                return pageData(rows, call);
            }
        });

        // One platform drug with its details (EditPriceActivity): medicineId, limit -> entity page of DrugBean,
        // as the shop sees it. A drug the shop created itself is found among the shop's drugs.
        server.route("/bm/medicine/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject drug : store.table("platformDrugs")) {
                    if (!call.has("medicineId") || Store.same(drug.get("medicineId"), call.str("medicineId"))) {
                        JsonObject own = shopDrugOf(store, call, Store.num(drug, "medicineId"));
                        rows.add(own != null ? shopView(store, own) : platformView(drug));
                    }
                }
                if (rows.isEmpty() && call.has("medicineId")) {
                    JsonObject own = shopDrugOf(store, call, call.longVal("medicineId", 0));
                    if (own != null) {
                        rows.add(shopView(store, own));
                    }
                }
                return Reply.page(rows, call);
            }
        });

        // The class tree with the number of platform drugs (medicineNums) and of drugs on the shop's shelf
        // (shopMedicineNums) in each class and its sub-classes -> data List<DrugType>.
        server.route("/shop/auth/medicine/class/all/new", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonArray list = new JsonArray();
                for (JsonObject type : store.table("medicineClasses")) {
                    long id = Store.num(type, "medicineClassId");
                    int platform = 0;
                    for (JsonObject drug : store.table("platformDrugs")) {
                        if (inClass(store, Store.num(drug, "medicineClassId"), id)) {
                            platform++;
                        }
                    }
                    int shop = 0;
                    for (JsonObject drug : shopDrugs(store, call)) {
                        if (Store.num(drug, "isAdded") == 1 && inClass(store, classOf(store, drug), id)) {
                            shop++;
                        }
                    }
                    JsonObject row = Store.copy(type);
                    row.addProperty("medicineNums", platform);
                    row.addProperty("shopMedicineNums", shop);
                    list.add(row);
                }
                return Reply.okData(list);
            }
        });

        // Sets the price and/or the shelf state of one of the shop's drugs: shopMedicineId, price, isAdded.
        // Taking a drug off the shelf keeps its price.
        server.route("/shop/auth/medicine/update", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject drug = ownDrug(store, call, call.longVal("shopMedicineId", 0));
                if (drug == null) {
                    return Reply.fail(0, "药品不存在");
                }
                boolean takingOff = call.has("isAdded") && call.longVal("isAdded", 0) == 0;
                BigDecimal price = null;
                if (call.has("price") && !takingOff) {
                    price = price(call.str("price"));
                    if (price == null) {
                        return Reply.fail(0, "药品价格有误");
                    }
                }
                if (call.has("isAdded")) {
                    drug.addProperty("isAdded", takingOff ? 0 : 1);
                }
                if (price != null) {
                    drug.addProperty("price", price);
                }
                return Reply.ok();
            }
        });

        // Deletes drugs from the shop's catalogue: shopMedicineIds.
        server.route("/shop/auth/medicine/delete", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<JsonObject> drugs = new ArrayList<JsonObject>();
                JsonElement ids = call.get("shopMedicineIds");
                if (ids != null && ids.isJsonArray()) {
                    for (JsonElement id : ids.getAsJsonArray()) {
                        JsonObject drug = ownDrug(store, call, id.getAsLong());
                        if (drug == null) {
                            return Reply.fail(0, "药品不存在");
                        }
                        drugs.add(drug);
                    }
                }
                if (drugs.isEmpty()) {
                    return Reply.fail(0, "请选择药品");
                }
                store.table("drugs").removeAll(drugs);
                return Reply.ok();
            }
        });

        // Adds drugs to the shop's catalogue. Platform drugs: medicineIds, isAdded (1: also on the shelf; a drug
        // the shop has already only goes on the shelf). A drug made from a scan (multipart): name, price,
        // medicinetype, desc, existimages and photo files "file" -> a new drug of the shop, on the shelf.
        server.route("/shop/auth/medicine/save", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                if (!call.has("medicineIds")) {
                    return saveScanned(store, call);
                }
                List<JsonObject> picked = new ArrayList<JsonObject>();
                for (JsonElement id : call.get("medicineIds").getAsJsonArray()) {
                    JsonObject drug = store.find("platformDrugs", "medicineId", id.getAsLong());
                    if (drug == null) {
                        return Reply.fail(0, "平台药品不存在");
                    }
                    picked.add(drug);
                }
                if (picked.isEmpty()) {
                    return Reply.fail(0, "请选择药品");
                }
                int isAdded = call.longVal("isAdded", 0) == 1 ? 1 : 0;
                for (JsonObject drug : picked) {
                    addToShop(store, call, drug, isAdded);
                }
                return Reply.ok();
            }
        });

        // The recommended groups -> data List<SuggestType>.
        server.route("/shop/auth/medicine/recommend/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject group : store.table("recommendGroups")) {
                    JsonObject row = Store.copy(group);
                    row.remove("medicineIds");
                    rows.add(row);
                }
                return pageData(rows, call);
            }
        });

        // Puts a recommended group's drugs on the shop's shelf: recommendedMedicineClassId.
        server.route("/shop/auth/medicine/recommend/save", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject group = store.find("recommendGroups", "recommendedMedicineClassId",
                        call.longVal("recommendedMedicineClassId", 0));
                if (group == null) {
                    return Reply.fail(0, "推荐分类不存在");
                }
                for (JsonElement id : group.getAsJsonArray("medicineIds")) {
                    JsonObject drug = store.find("platformDrugs", "medicineId", id.getAsLong());
                    if (drug != null) {
                        addToShop(store, call, drug, 1);
                    }
                }
                return Reply.ok();
            }
        });

        // The platform drug with this 13-digit barcode: barCode -> entity DrugBean, as the shop sees it.
        server.route("/shop/medicine/bar/code", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                for (JsonObject drug : store.where("platformDrugs", "barCode", call.str("barCode"))) {
                    JsonObject own = shopDrugOf(store, call, Store.num(drug, "medicineId"));
                    return Reply.ok(own != null ? shopView(store, own) : platformView(drug));
                }
                return Reply.fail(0, "未扫描到药品信息");
            }
        });

        // The scanned code's drug to start a new shop drug from: code (form) -> data ScanDrugBean
        // {medicineName, price, imgurl}: the shop's price when it has the drug, else the platform's.
        server.route("/shop/auth/medicine/scan", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject drug = byCode(store, call.str("code"));
                if (drug == null) {
                    return Reply.fail(0, "未找到该条码的药品，请填写药品信息");
                }
                JsonObject own = shopDrugOf(store, call, Store.num(drug, "medicineId"));
                JsonObject scanned = new JsonObject();
                scanned.addProperty("medicineName", Store.text(drug, "medicineName"));
                scanned.addProperty("price", Store.cents(Store.money(own != null ? own : drug, "price")).getAsString());
                scanned.addProperty("imgurl", Store.text(drug, "imgUrl"));
                return Reply.okData(scanned);
            }
        });

        // The shop's reports of missing drugs, newest first -> data List<MedicineReportMissing>.
        server.route("/shop/auth/medicine/upload/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject report : store.table("medicineUploads")) {
                    if (Store.num(report, "drugstoreInfoId") == shopId(call)) {
                        rows.add(report);
                    }
                }
                Collections.sort(rows, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Store.text(b, "createDate").compareTo(Store.text(a, "createDate"));
                    }
                });
                return pageData(rows, call);
            }
        });

        // A new report (multipart): commonName, specification, manufacturerName, barCode and the photos
        // imageFront, imageSide, ... -> waiting for review.
        server.route("/shop/auth/medicine/upload/save", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                String missing = missingReportField(call);
                if (missing != null) {
                    return Reply.fail(0, missing);
                }
                if (call.files().isEmpty()) {
                    return Reply.fail(0, "请添加药品图片");
                }
                JsonObject report = new JsonObject();
                report.addProperty("drugstoreInfoId", shopId(call));
                long id = store.nextId("medicineUploads", "medicineUploadId");
                report.addProperty("medicineUploadId", id);
                StringBuilder urls = new StringBuilder();
                for (Call.Part part : call.files()) {
                    urls.append(urls.length() > 0 ? ";" : "")
                            .append("http://").append(call.host).append("/upload/report-").append(id).append('-')
                            .append(part.name).append(".jpg");
                }
                report.addProperty("imgUrls", urls.toString());
                report.addProperty("barCode", call.has("barCode") ? call.str("barCode") : "");
                copyReportFields(call, report);
                store.insert("medicineUploads", "medicineUploadId", report);
                return Reply.ok();
            }
        });

        // Corrects a refused report: medicineUploadId, commonName, specification, manufacturerName
        // -> waiting for review again. Reports waiting or passed can't be changed.
        server.route("/shop/auth/medicine/upload/edit", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject report = store.find("medicineUploads", "medicineUploadId", call.longVal("medicineUploadId", 0));
                if (report == null || Store.num(report, "drugstoreInfoId") != shopId(call)) {
                    return Reply.fail(0, "报缺药品不存在");
                }
                if (!"2".equals(Store.text(report, "auditStatusCode"))) {
                    return Reply.fail(0, "只有审核未通过的报缺药品可以修改");
                }
                String missing = missingReportField(call);
                if (missing != null) {
                    return Reply.fail(0, missing);
                }
                copyReportFields(call, report);
                return Reply.ok();
            }
        });

        // The outside barcode page (an HTML page, not an envelope) for a 20-digit supervision code: code.
        // A drug's label/value pairs are in the header ("header-info-li") and the content ("<li>" lines);
        // an unknown code gets the page without them.
        server.openRoute("/paipai/drug.htm", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject drug = byCode(store, call.str("code"));
                StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\">"
                        + "<title>药品信息</title></head>\n<body>\n<div class=\"header\">\n<ul>\n");
                if (drug != null) {
                    headerItem(html, "药品名称：", Store.text(drug, "commonName"));
                    headerItem(html, "生产企业：", Store.text(drug, "manufacturerName"));
                }
                html.append("</ul>\n</div>\n<div class=\"content\">\n<ul>\n");
                if (drug != null) {
                    contentItem(html, "制剂规格：", Store.text(drug, "specification"));
                    contentItem(html, "批准文号：", Store.text(drug, "approvalNumber"));
                    contentItem(html, "剂型：", Store.text(drug, "dosageForm"));
                } else {
                    html.append("<p>未查询到该药品信息</p>\n");
                }
                html.append("</ul>\n</div>\n</body>\n</html>\n");
                return Reply.text("text/html;charset=UTF-8", html.toString());
            }
        });
    }

    // ---- the shop's drugs ----

    static long shopId(Call call) {
        return Store.num(call.account(), "drugstoreInfoId");
    }

    static List<JsonObject> shopDrugs(Store store, Call call) {
        return store.where("drugs", "drugstoreInfoId", shopId(call));
    }

    /** The shop's drug with this shopMedicineId, or null. */
    static JsonObject ownDrug(Store store, Call call, long shopMedicineId) {
        JsonObject drug = store.find("drugs", "shopMedicineId", shopMedicineId);
        return drug != null && Store.num(drug, "drugstoreInfoId") == shopId(call) ? drug : null;
    }

    /** The shop's drug made from this platform drug (or created with this medicineId), or null. */
    static JsonObject shopDrugOf(Store store, Call call, long medicineId) {
        for (JsonObject drug : shopDrugs(store, call)) {
            if (Store.num(drug, "medicineId") == medicineId) {
                return drug;
            }
        }
        return null;
    }

    private static void addToShop(Store store, Call call, JsonObject platformDrug, int isAdded) {
        JsonObject own = shopDrugOf(store, call, Store.num(platformDrug, "medicineId"));
        if (own != null) {
            if (isAdded == 1) {
                own.addProperty("isAdded", 1);
            }
            return;
        }
        JsonObject drug = platformView(platformDrug);
        drug.remove("shopMedicineId");
        drug.remove("medicineClassId");
        drug.addProperty("drugstoreInfoId", shopId(call));
        drug.addProperty("isAdded", isAdded);
        store.insert("drugs", "shopMedicineId", drug);
    }

    private static JsonObject saveScanned(Store store, Call call) {
        String name = call.str("name");
        if (name == null || name.trim().isEmpty()) {
            return Reply.fail(0, "请填写药品名称");
        }
        BigDecimal price = price(call.str("price"));
        if (price == null) {
            return Reply.fail(0, "药品价格有误");
        }
        List<String> images = new ArrayList<String>();
        if (call.has("existimages")) {
            images.add(call.str("existimages"));
        }
        long shopMedicineId = store.nextId("drugs", "shopMedicineId");
        for (int i = 0; i < call.files().size(); i++) {
            images.add("http://" + call.host + "/upload/drug-" + shopMedicineId + "-" + (i + 1) + ".jpg");
        }
        long medicineId = Math.max(store.nextId("platformDrugs", "medicineId"), store.nextId("drugs", "medicineId"));
        JsonObject drug = new JsonObject();
        drug.addProperty("shopMedicineId", shopMedicineId);
        drug.addProperty("medicineId", medicineId);
        drug.addProperty("drugstoreInfoId", shopId(call));
        drug.addProperty("medicineName", name.trim());
        drug.addProperty("commonName", name.trim());
        drug.addProperty("price", price);
        drug.addProperty("isPrescription", "处方药".equals(call.str("medicinetype")) ? 1 : 0);
        drug.addProperty("medicineTypeName", call.str("medicinetype"));
        drug.addProperty("indications", call.str("desc"));
        drug.addProperty("imgUrl", images.isEmpty() ? "" : images.get(0));
        drug.addProperty("imgUrls", join(images));
        drug.addProperty("isAdded", 1);
        store.insert("drugs", "shopMedicineId", drug);
        return Reply.ok();
    }

    /** A row of the shop's drug with its platform drug's details under it. */
    static JsonObject shopView(Store store, JsonObject drug) {
        JsonObject platform = store.find("platformDrugs", "medicineId", Store.num(drug, "medicineId"));
        JsonObject row = platform != null ? platformView(platform) : new JsonObject();
        for (String key : drug.keySet()) {
            row.add(key, drug.get(key));
        }
        return row;
    }

    static JsonObject platformView(JsonObject platformDrug) {
        JsonObject row = Store.copy(platformDrug);
        row.remove("drugCode");
        row.addProperty("shopMedicineId", 0);
        row.addProperty("isAdded", 0);
        return row;
    }

    // ---- classes and codes ----

    static long classOf(Store store, JsonObject shopDrug) {
        JsonObject platform = store.find("platformDrugs", "medicineId", Store.num(shopDrug, "medicineId"));
        return platform == null ? 0 : Store.num(platform, "medicineClassId");
    }

    /** Whether the class is the given class or one of its sub-classes. */
    static boolean inClass(Store store, long classId, long ancestorId) {
        for (int depth = 0; classId != 0 && depth < 10; depth++) {
            if (classId == ancestorId) {
                return true;
            }
            JsonObject type = store.find("medicineClasses", "medicineClassId", classId);
            classId = type == null ? 0 : Store.num(type, "parentId");
        }
        return false;
    }

    /** The platform drug of a 13-digit barcode or of a 20-digit supervision code (its 7-digit prefix). */
    static JsonObject byCode(Store store, String code) {
        if (code == null) {
            return null;
        }
        for (JsonObject drug : store.table("platformDrugs")) {
            String prefix = Store.text(drug, "drugCode");
            if (code.equals(Store.text(drug, "barCode"))
                    || (code.length() == 20 && prefix != null && code.startsWith(prefix))) {
                return drug;
            }
        }
        return null;
    }

    private static boolean matches(JsonObject drug, String name) {
        if (name == null || name.trim().isEmpty()) {
            return true;
        }
        String key = name.trim();
        String medicineName = Store.text(drug, "medicineName");
        String commonName = Store.text(drug, "commonName");
        return (medicineName != null && medicineName.contains(key)) || (commonName != null && commonName.contains(key));
    }

    // ---- values ----

    /** A price rounded half up to the cent (the app sends floats), from 0 to 99999.99; null otherwise. */
    static BigDecimal price(String text) {
        try {
            BigDecimal price = new BigDecimal(text.trim()).setScale(2, RoundingMode.HALF_UP);
            if (price.signum() < 0 || price.compareTo(MAX_PRICE) > 0) {
                return null;
            }
            return price;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String missingReportField(Call call) {
        if (!call.has("commonName")) {
            return "请填写药品名称";
        }
        if (!call.has("specification")) {
            return "请填写药品规格";
        }
        if (!call.has("manufacturerName")) {
            return "请填写生产厂家";
        }
        return null;
    }

    private static void copyReportFields(Call call, JsonObject report) {
        report.addProperty("commonName", call.str("commonName"));
        report.addProperty("specification", call.str("specification"));
        report.addProperty("manufacturerName", call.str("manufacturerName"));
        report.addProperty("auditStatusCode", "0");
        report.addProperty("auditRemark", "");
        report.addProperty("createDate", Store.now());
    }

    private static void headerItem(StringBuilder html, String label, String value) {
        html.append("<li class=\"header-info-li\"><div>").append(label).append("</div>")
                .append("<div class=\"header-info-val\">").append(value == null ? "" : value).append("</div></li>\n");
    }

    private static void contentItem(StringBuilder html, String label, String value) {
        html.append("<li>\n    ").append(label).append("<span>").append(value == null ? "" : value).append("</span></li>\n");
    }

    /** One page of rows in "data", PAGE rows a page from currentIndex. */
    private static JsonObject pageData(List<JsonObject> rows, Call call) {
        int from = (call.page() - 1) * PAGE;
        JsonArray list = new JsonArray();
        for (int i = from; i < rows.size() && i < from + PAGE; i++) {
            list.add(rows.get(i));
        }
        return Reply.okData(list);
    }

    private static String join(List<String> parts) {
        StringBuilder s = new StringBuilder();
        for (String part : parts) {
            s.append(s.length() > 0 ? ";" : "").append(part);
        }
        return s.toString();
    }
}
