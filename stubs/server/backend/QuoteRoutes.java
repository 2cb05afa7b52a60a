package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Customers' requests to the stores ("consultations"): drug-quote requests (consultationTypeCode 2, as text,
 * a picture or a voice note) and prescriptions sent for a quote (3, with the prescription's medicines from
 * "prescriptions"). statusCode 1 waits for quotes, 2 was cancelled by the customer, 3 ended in an order.
 * A store's quote is kept in the request's "offers" (drugstoreInfoId, msgId, totalPrice, details). Also the
 * drug look-ups of the quote screens (platform search, saving one platform drug into the shop with a price),
 * the push that tells the customer of a quote ("offerPushes"), and the request files (pictures, voice notes).
 */
final class QuoteRoutes {

    static final int DRUG_QUOTE = 2;
    static final int PRESCRIPTION = 3;
    /** The quote screens load 20 rows a page. */
    static final int PAGE = 20;

    private QuoteRoutes() {
    }

    static void register(final ShopServer server) {
        final Store store = server.store();

        // MedicineApi2.findConsultations: isOffer (0: the requests the store has not quoted, 1: those it has),
        // currentIndex, statusCodeArr, consultationTypeCodeArr -> data List<QuoteHistory>, newest first.
        server.route("/shop/auth/im/consultation/find", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                long shopId = shopId(call);
                boolean offered = call.longVal("isOffer", 0) == 1;
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject c : store.table("consultations")) {
                    if (!listed(call.get("statusCodeArr"), Store.num(c, "statusCode"))
                            || !listed(call.get("consultationTypeCodeArr"), Store.num(c, "consultationTypeCode"))
                            || (offerOf(c, shopId) != null) != offered) {
                        continue;
                    }
                    rows.add(c);
                }
                Collections.sort(rows, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Store.text(b, "startDate").compareTo(Store.text(a, "startDate"));
                    }
                });
                JsonArray list = new JsonArray();
                int from = (call.page() - 1) * PAGE;
                for (int i = from; i < rows.size() && i < from + PAGE; i++) {
                    list.add(view(store, rows.get(i), shopId));
                }
                return Reply.okData(list);
            }
        });

        // MedicineApi2.getConsultationDetail: userConsultationId -> data QuoteHistory with the store's quote
        // (shopOfferVO).
        server.route("/shop/auth/im/consultation/detail", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject c = store.find("consultations", "userConsultationId", call.longVal("userConsultationId", 0));
                if (c == null) {
                    return Reply.fail(0, "询药信息不存在");
                }
                return Reply.okData(view(store, c, shopId(call)));
            }
        });

        // MedicineApi2.listQuoteDetails: msgId (the request's IM message) -> data QuoteDetail, the store's quote.
        server.route("/shop/auth/im/shopOffer/detail/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<JsonObject> found = store.where("consultations", "msgId", call.str("msgId"));
                JsonObject offer = found.isEmpty() ? null : offerOf(found.get(0), shopId(call));
                if (offer == null) {
                    return Reply.fail(0, "没有报价信息");
                }
                return Reply.okData(quoteDetail(found.get(0), offer));
            }
        });

        // PrescriptionApi.getPrescriptionQuoteDetail: userConsultationId -> data PrescriptionQuoteHistory
        // {userConsultation, outpatientMedicineList}, each medicine with the store's quoted drug and price.
        server.route("/shop/auth/im/consultation/prescription/medicine/detail", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject c = store.find("consultations", "userConsultationId", call.longVal("userConsultationId", 0));
                if (c == null || Store.num(c, "consultationTypeCode") != PRESCRIPTION) {
                    return Reply.fail(0, "处方询价不存在");
                }
                JsonObject offer = offerOf(c, shopId(call));
                JsonArray medicines = new JsonArray();
                for (JsonElement e : prescriptionMedicines(store, c)) {
                    JsonObject medicine = e.getAsJsonObject();
                    JsonObject line = offer == null ? null
                            : lineOf(offer, "outpatientMedicineId", Store.num(medicine, "outpatientMedicineId"));
                    if (line != null) {
                        JsonObject priced = new JsonObject();
                        priced.add("price", line.get("price"));
                        priced.add("quantity", line.get("quantity"));
                        priced.add("totalPrice", line.get("totalPrice"));
                        medicine.add("shopOfferDetailDTO", priced);
                        JsonObject drug = new JsonObject();
                        drug.add("shopMedicineId", line.get("shopMedicineId"));
                        drug.add("commonName", line.get("medicineName"));
                        drug.add("specification", line.get("specification"));
                        drug.add("manufacturer", line.get("manufacturer"));
                        drug.add("imgUrl", line.get("imgUrl"));
                        drug.add("isPrescription", line.get("isPrescription"));
                        medicine.add("shopMedicineDTO", drug);
                    }
                    medicines.add(medicine);
                }
                JsonObject consultation = view(store, c, shopId(call));
                consultation.remove("outpatientMedicineList");
                consultation.remove("shopOfferVO");
                JsonObject detail = new JsonObject();
                detail.add("userConsultation", consultation);
                detail.add("outpatientMedicineList", medicines);
                return Reply.okData(detail);
            }
        });

        // DrugQuoteActivity's quote: shopInfoId, msgId, shopOfferDetailList [{quantity, shopMedicineId, price,
        // totalPrice}], totalPrice. The request must still wait for quotes and not be quoted by the store yet.
        server.route("/shop/auth/im/medicine/offer/save", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                return saveOffer(store, call, DRUG_QUOTE);
            }
        });

        // PrescriptionApi.savePrescriptionOffer: shopInfoId, msgId, prescriptionInfoId, totalPrice,
        // shopOfferDetailList [{outpatientMedicineId, shopMedicineId, price, quantity, totalPrice}].
        server.route("/shop/auth/im/prescription/offer/save", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                return saveOffer(store, call, PRESCRIPTION);
            }
        });

        // ShopOfferApi.pushShopOfferMsg: msg, msgType, userids [{userid}] -> a push to each customer.
        server.route("/shop/auth/im/shopOffer/pushMsg", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonElement ids = call.get("userids");
                if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0 || !call.has("msg")) {
                    return Reply.fail(0, "推送对象或内容为空");
                }
                for (JsonElement id : ids.getAsJsonArray()) {
                    JsonObject push = new JsonObject();
                    push.addProperty("userid", id.isJsonObject() ? Store.text(id.getAsJsonObject(), "userid")
                            : id.getAsString());
                    push.addProperty("msg", call.str("msg"));
                    push.addProperty("msgType", call.str("msgType"));
                    push.addProperty("drugstoreInfoId", shopId(call));
                    push.addProperty("createDate", Store.now());
                    store.insert("offerPushes", "offerPushId", push);
                }
                return Reply.ok();
            }
        });

        // MedicineApi2.searchPlatformMedicine: currentIndex, queryText (part of the name) -> data List<DrugBean>,
        // the platform's drugs as the store sees them (its shopMedicineId, price and isAdded when it has them).
        server.route("/shop/auth/medicine/platform/search", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                String key = call.str("queryText");
                key = key == null ? "" : key.trim();
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject platform : store.table("platformDrugs")) {
                    if (key.isEmpty() || contains(platform, "medicineName", key) || contains(platform, "commonName", key)) {
                        JsonObject own = shopDrugOf(store, call, Store.num(platform, "medicineId"));
                        rows.add(drugView(store, own != null ? own : platform));
                    }
                }
                JsonArray list = new JsonArray();
                int from = (call.page() - 1) * PAGE;
                for (int i = from; i < rows.size() && i < from + PAGE; i++) {
                    list.add(rows.get(i));
                }
                return Reply.okData(list);
            }
        });

        // MedicineApi2.saveSingleMedicine: bmMedicineId (a platform drug), isAdded, price (optional) -> data
        // DrugBean, the store's drug: added to the store's drugs, or its price and shelf state set if it has it.
        server.route("/shop/auth/medicine/singleSave", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject platform = store.find("platformDrugs", "medicineId", call.longVal("bmMedicineId", 0));
                if (platform == null) {
                    return Reply.fail(0, "平台药品不存在");
                }
                BigDecimal price = null;
                if (call.has("price")) {
                    price = DrugRoutes.price(call.str("price"));
                    if (price == null) {
                        return Reply.fail(0, "药品价格有误");
                    }
                }
                JsonObject own = shopDrugOf(store, call, Store.num(platform, "medicineId"));
                if (own == null) {
                    own = new JsonObject();
                    for (String key : platform.keySet()) {
                        if (!key.equals("drugCode") && !key.equals("medicineClassId")) {
                            own.add(key, platform.get(key));
                        }
                    }
                    own.addProperty("drugstoreInfoId", shopId(call));
                    own.addProperty("isAdded", 0);
                    store.insert("drugs", "shopMedicineId", own);
                }
                if (call.has("isAdded")) {
                    own.addProperty("isAdded", call.longVal("isAdded", 0) == 1 ? 1 : 0);
                }
                if (price != null) {
                    own.addProperty("price", price);
                }
                return Reply.okData(drugView(store, own));
            }
        });

        // The files of the requests (resourcesLocal: pictures, voice notes), fetched without a session.
        for (final JsonObject c : store.table("consultations")) {
            final String url = Store.text(c, "resourcesLocal");
            if (url == null || !url.startsWith("http")) {
                continue;
            }
            final String path = url.replaceFirst("^https?://[^/]+", "");
            server.openRoute(path, new ShopServer.Route() {
                @Override
                public JsonObject answer(Call call) {
                    // This stub does not send the request's picture or voice note. It answers with
                    // a short text body that names the request. For a voice note (resourceTypeCode
                    // "3") the body starts with the AMR header line and is labelled audio/amr; any
                    // other file is labelled image/jpeg.
                    boolean voice = "3".equals(Store.text(c, "resourceTypeCode"));
                    return Reply.text(voice ? "audio/amr" : "image/jpeg",
                            (voice ? "#!AMR\n" : "") + "request " + Store.text(c, "userConsultationId"));
                }
            });
        }
    }

    // ---- quotes ----

    private static JsonObject saveOffer(Store store, Call call, int type) {
        List<JsonObject> found = store.where("consultations", "msgId", call.str("msgId"));
        JsonObject c = found.isEmpty() ? null : found.get(0);
        if (c == null || Store.num(c, "consultationTypeCode") != type
                || (type == PRESCRIPTION && !Store.same(c.get("prescriptionInfoId"), call.str("prescriptionInfoId")))) {
            return Reply.fail(0, "保存报价信息失败，询价不存在");
        }
        if (Store.num(c, "statusCode") != 1) {
            return Reply.fail(0, "保存报价信息失败，用户已取消询药");
        }
        long shopId = shopId(call);
        if (offerOf(c, shopId) != null) {
            return Reply.fail(0, "已报价，请勿重复报价");
        }
        JsonElement sent = call.get("shopOfferDetailList");
        if (sent == null || !sent.isJsonArray() || sent.getAsJsonArray().size() == 0) {
            return Reply.fail(0, "请选择报价药品");
        }
        JsonArray details = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : sent.getAsJsonArray()) {
            JsonObject line = e.getAsJsonObject();
            JsonObject drug = store.find("drugs", "shopMedicineId", Store.num(line, "shopMedicineId"));
            if (drug == null || Store.num(drug, "drugstoreInfoId") != shopId) {
                return Reply.fail(0, "报价药品不存在");
            }
            BigDecimal price = DrugRoutes.price(Store.text(line, "price"));
            long quantity = line.has("quantity") ? Store.num(line, "quantity") : 1;
            if (price == null || price.signum() <= 0 || quantity < 1) {
                return Reply.fail(0, "报价价格有误");
            }
            BigDecimal lineTotal = price.multiply(new BigDecimal(quantity));
            total = total.add(lineTotal);
            JsonObject detail = new JsonObject();
            detail.addProperty("shopMedicineId", Store.num(drug, "shopMedicineId"));
            if (line.has("outpatientMedicineId")) {
                detail.add("outpatientMedicineId", line.get("outpatientMedicineId"));
            }
            detail.addProperty("medicineName", Store.text(drug, "medicineName"));
            detail.addProperty("specification", Store.text(drug, "specification"));
            detail.addProperty("manufacturer", Store.text(drug, "manufacturerName"));
            detail.addProperty("imgUrl", Store.text(drug, "imgUrl"));
            detail.add("isPrescription", drug.get("isPrescription"));
            detail.addProperty("quantity", quantity);
            detail.add("price", Store.cents(price.doubleValue()));
            detail.add("totalPrice", Store.cents(lineTotal.doubleValue()));
            details.add(detail);
        }
        JsonObject offer = new JsonObject();
        offer.addProperty("shopOfferId", nextOfferId(store));
        offer.addProperty("drugstoreInfoId", shopId);
        offer.addProperty("shopInfoId", call.str("shopInfoId"));
        offer.addProperty("msgId", call.str("msgId"));
        offer.add("totalPrice", Store.cents(total.doubleValue()));
        offer.addProperty("createDate", Store.now());
        offer.add("details", details);
        if (!c.has("offers") || !c.get("offers").isJsonArray()) {
            c.add("offers", new JsonArray());
        }
        c.getAsJsonArray("offers").add(offer);
        return Reply.ok();
    }

    private static long nextOfferId(Store store) {
        long max = 0;
        for (JsonObject c : store.table("consultations")) {
            if (c.has("offers") && c.get("offers").isJsonArray()) {
                for (JsonElement o : c.getAsJsonArray("offers")) {
                    max = Math.max(max, Store.num(o.getAsJsonObject(), "shopOfferId"));
                }
            }
        }
        return max + 1;
    }

    /** The store's quote of a request, or null. */
    static JsonObject offerOf(JsonObject consultation, long drugstoreInfoId) {
        JsonElement offers = consultation.get("offers");
        if (offers == null || !offers.isJsonArray()) {
            return null;
        }
        for (JsonElement o : offers.getAsJsonArray()) {
            if (Store.num(o.getAsJsonObject(), "drugstoreInfoId") == drugstoreInfoId) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject lineOf(JsonObject offer, String field, long id) {
        for (JsonElement d : offer.getAsJsonArray("details")) {
            if (Store.num(d.getAsJsonObject(), field) == id) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    /** QuoteDetail: the request's status and the quoted drugs (sumPrice = price x quantity). */
    private static JsonObject quoteDetail(JsonObject consultation, JsonObject offer) {
        JsonArray rows = new JsonArray();
        for (JsonElement d : offer.getAsJsonArray("details")) {
            JsonObject line = d.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.add("medicineName", line.get("medicineName"));
            row.add("specification", line.get("specification"));
            row.add("manufacturer", line.get("manufacturer"));
            row.add("imgUrl", line.get("imgUrl"));
            row.add("quantity", line.get("quantity"));
            row.add("price", line.get("price"));
            row.add("sumPrice", line.get("totalPrice"));
            rows.add(row);
        }
        JsonObject detail = new JsonObject();
        detail.add("statusCode", consultation.get("statusCode"));
        detail.add("statusName", consultation.get("statusName"));
        detail.add("totalPrice", offer.get("totalPrice"));
        detail.add("shopOfferDetVOList", rows);
        return detail;
    }

    /** A request as QuoteHistory reads it: startDate as yyyyMMddHHmmss, whether the store quoted it, its quote,
     * and for a prescription its medicines. */
    private static JsonObject view(Store store, JsonObject consultation, long shopId) {
        JsonObject row = Store.copy(consultation);
        row.remove("offers");
        row.addProperty("startDate", compact(Store.text(consultation, "startDate")));
        JsonObject offer = offerOf(consultation, shopId);
        row.addProperty("isOffer", offer != null ? 1 : 0);
        if (offer != null) {
            row.add("shopOfferVO", quoteDetail(consultation, offer));
        }
        if (Store.num(consultation, "consultationTypeCode") == PRESCRIPTION) {
            row.add("outpatientMedicineList", prescriptionMedicines(store, consultation));
        }
        return row;
    }

    private static JsonArray prescriptionMedicines(Store store, JsonObject consultation) {
        JsonObject prescription = store.find("prescriptions", "prescriptionInfoId",
                Store.num(consultation, "prescriptionInfoId"));
        JsonElement medicines = prescription == null ? null : prescription.get("outpatientMedicines");
        return medicines != null && medicines.isJsonArray() ? medicines.getAsJsonArray().deepCopy() : new JsonArray();
    }

    // ---- drugs ----

    private static long shopId(Call call) {
        return Store.num(call.account(), "drugstoreInfoId");
    }

    private static JsonObject shopDrugOf(Store store, Call call, long medicineId) {
        for (JsonObject drug : store.where("drugs", "drugstoreInfoId", shopId(call))) {
            if (Store.num(drug, "medicineId") == medicineId) {
                return drug;
            }
        }
        return null;
    }

    /** A drug as DrugBean reads it: the platform drug's details under the store's own fields (if any). */
    private static JsonObject drugView(Store store, JsonObject drug) {
        JsonObject platform = store.find("platformDrugs", "medicineId", Store.num(drug, "medicineId"));
        JsonObject row = platform != null ? Store.copy(platform) : new JsonObject();
        row.remove("drugCode");
        row.addProperty("shopMedicineId", 0);
        row.addProperty("isAdded", 0);
        if (drug != platform) {
            for (String key : drug.keySet()) {
                row.add(key, drug.get(key));
            }
        }
        return row;
    }

    private static boolean listed(JsonElement values, long value) {
        if (values == null || !values.isJsonArray()) {
            return true;
        }
        for (JsonElement v : values.getAsJsonArray()) {
            if (v.getAsLong() == value) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JsonObject row, String field, String key) {
        String text = Store.text(row, field);
        return text != null && text.contains(key);
    }


    /** "yyyy-MM-dd HH:mm:ss" -> "yyyyMMddHHmmss". */
    private static String compact(String date) {
        return date == null ? null : date.replaceAll("[^0-9]", "");
    }
}
