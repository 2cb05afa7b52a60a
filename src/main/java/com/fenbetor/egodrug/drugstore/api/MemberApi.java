/*
 * Wraps the shop member endpoints. Each static method builds an ApiRequest for one path, sets the
 * body and, for queries, the Gson type the response parses into, then queues it on the application
 * singleton. Most calls pass a Map through setParams, while history edits and every delete send a
 * JsonObject through setJsonParams. Paged lists parse into PageEntity with a List item type, while
 * the illness, allergy and day-record queries parse straight into a List. Every write call goes
 * through addRequest, and most queries use addRequestWithHide.
 */
package com.fenbetor.egodrug.drugstore.api;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.volley.ApiRequest;
import com.fenbetor.android.volley.RequestCallback;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.model.MemberAllergyModel;
import com.fenbetor.egodrug.drugstore.model.MemberBloodPressureModel;
import com.fenbetor.egodrug.drugstore.model.MemberBloodSugarModel;
import com.fenbetor.egodrug.drugstore.model.MemberDayRecordModel;
import com.fenbetor.egodrug.drugstore.model.MemberIllnessModel;
import com.fenbetor.egodrug.drugstore.model.MemberMedicinePurchaseModel;
import com.fenbetor.egodrug.drugstore.model.MemberModel;
import com.fenbetor.egodrug.drugstore.model.PrescriptionRecord;
import com.fenbetor.egodrug.drugstore.model.SelfServiceOrderInfo;

import java.util.List;
import java.util.Map;

public class MemberApi {
    /**
     * Unlike the other write calls, parses the saved record back as a MemberModel.
     */
    public static void saveMember(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/save", listener);
        req.setParams(params);
        req.setDataType(new TypeToken<MemberModel>() {}.getType());
        EgoDrugApplication.getInstance().addRequest(req);
    }

    /**
     * The only method here that lets the caller choose the flag passed to addRequestWithHide.
     */
    public static void getMemberList(Map params, RequestCallback listener, boolean isHide) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/list", listener);
        req.setParams(params);
        // The page wrapper is the data type, and setItemType names the element type of its items,
        // here MemberModel.
        req.setDataType(new TypeToken<PageEntity>() {}.getType());
        req.setItemType(new TypeToken<List<MemberModel>>() {}.getType());
        EgoDrugApplication.getInstance().addRequestWithHide(req, Boolean.valueOf(isHide));
    }

    /**
     * Single record: the data parses directly as a MemberModel rather than a page.
     */
    public static void getMemberInfo(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/info/get", listener);
        req.setParams(params);
        req.setDataType(new TypeToken<MemberModel>() {}.getType());
        EgoDrugApplication.getInstance().addRequestWithHide(req, Boolean.valueOf(true));
    }

    /**
     * Paged prescription records whose items parse as PrescriptionRecord.
     */
    public static void getPrescriptionList(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/prescription/list", listener);
        req.setParams(params);
        req.setDataType(new TypeToken<PageEntity>() {}.getType());
        req.setItemType(new TypeToken<List<PrescriptionRecord>>() {}.getType());
        EgoDrugApplication.getInstance().addRequestWithHide(req, Boolean.valueOf(true));
    }

    /**
     * Paged self-service orders whose items parse as SelfServiceOrderInfo.
     */
    public static void getSelfServiceOrderList(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/syj/order/list", listener);
        req.setParams(params);
        req.setDataType(new TypeToken<PageEntity>() {}.getType());
        req.setItemType(new TypeToken<List<SelfServiceOrderInfo>>() {}.getType());
        EgoDrugApplication.getInstance().addRequestWithHide(req, Boolean.valueOf(true));
    }

    public static void updateMember(Map params, RequestCallback listener) {
        // Sends only the parameter map; no response type is set, so the callback gets no typed
        // data.
        ApiRequest req = new ApiRequest<>("/sm/shop/member/update", listener);
        req.setParams(params);
        EgoDrugApplication.getInstance().addRequest(req);
    }

    /**
     * Not paged: the whole data payload is one list of MemberIllnessModel, and the request goes
     * through addRequest rather than addRequestWithHide.
     */
    public static void getIllnessHistory(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/past/history/list", listener);
        req.setParams(params);
        req.setDataType(new TypeToken<List<MemberIllnessModel>>() {}.getType());
        EgoDrugApplication.getInstance().addRequest(req);
    }

    /**
     * Sends the edit as a JSON body via setJsonParams instead of a parameter map; no response type
     * is set.
     */
    public static void editIllnessHistory(JsonObject params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/past/history/edit", listener);
        req.setJsonParams(params);
        EgoDrugApplication.getInstance().addRequest(req);
    }

    /**
     * Mirrors getIllnessHistory: an unpaged list of MemberAllergyModel queued with addRequest.
     */
    public static void getAllergyHistory(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/allergy/history/list", listener);
        req.setParams(params);
        req.setDataType(new TypeToken<List<MemberAllergyModel>>() {}.getType());
        EgoDrugApplication.getInstance().addRequest(req);
    }

    public static void editAllergyHistory(JsonObject params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/allergy/history/edit", listener);
        req.setJsonParams(params);
        EgoDrugApplication.getInstance().addRequest(req);
    }

    /**
     * Blood pressure records use a save, update, delete, list set: save and update send parameter
     * maps, delete sends a JsonObject, and only the list call declares a response type.
     */
    public static void saveBloodPressure(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/blood/pressure/save", listener);
        req.setParams(params);
        EgoDrugApplication.getInstance().addRequest(req);
    }

    public static void updateBloodPressure(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/blood/pressure/update", listener);
        req.setParams(params);
        EgoDrugApplication.getInstance().addRequest(req);
    }

    /**
     * Takes a JsonObject body rather than the Map used by save and update.
     */
    public static void deleteBloodPressure(JsonObject params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/blood/pressure/delete", listener);
        req.setJsonParams(params);
        EgoDrugApplication.getInstance().addRequest(req);
    }

    /**
     * Paged: a PageEntity wrapping MemberBloodPressureModel items.
     */
    public static void getBloodPressureList(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/blood/pressure/list", listener);
        req.setParams(params);
        req.setDataType(new TypeToken<PageEntity>() {}.getType());
        req.setItemType(new TypeToken<List<MemberBloodPressureModel>>() {}.getType());
        EgoDrugApplication.getInstance().addRequestWithHide(req, Boolean.valueOf(true));
    }

    /**
     * Same save, update, delete, list pattern as blood pressure, with MemberBloodSugarModel items
     * in the list.
     */
    public static void saveBloodSugar(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/blood/sugar/save", listener);
        req.setParams(params);
        EgoDrugApplication.getInstance().addRequest(req);
    }

    public static void updateBloodSugar(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/blood/sugar/update", listener);
        req.setParams(params);
        EgoDrugApplication.getInstance().addRequest(req);
    }

    /**
     * JSON body delete, matching deleteBloodPressure.
     */
    public static void deleteBloodSugar(JsonObject params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/blood/sugar/delete", listener);
        req.setJsonParams(params);
        EgoDrugApplication.getInstance().addRequest(req);
    }

    public static void getBloodSugarList(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/blood/sugar/list", listener);
        req.setParams(params);
        req.setDataType(new TypeToken<PageEntity>() {}.getType());
        req.setItemType(new TypeToken<List<MemberBloodSugarModel>>() {}.getType());
        EgoDrugApplication.getInstance().addRequestWithHide(req, Boolean.valueOf(true));
    }

    /**
     * Purchase records repeat the same four-call pattern; the list call returns
     * MemberMedicinePurchaseModel items.
     */
    public static void savePurchaseRecord(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/purchase/record/save", listener);
        req.setParams(params);
        EgoDrugApplication.getInstance().addRequest(req);
    }

    public static void updatePurchaseRecord(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/purchase/record/update", listener);
        req.setParams(params);
        EgoDrugApplication.getInstance().addRequest(req);
    }

    /**
     * JSON body delete with no response type.
     */
    public static void deletePurchaseRecord(JsonObject params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/purchase/record/delete", listener);
        req.setJsonParams(params);
        EgoDrugApplication.getInstance().addRequest(req);
    }

    public static void getPurchaseRecordList(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/purchase/record/list", listener);
        req.setParams(params);
        req.setDataType(new TypeToken<PageEntity>() {}.getType());
        req.setItemType(new TypeToken<List<MemberMedicinePurchaseModel>>() {}.getType());
        EgoDrugApplication.getInstance().addRequestWithHide(req, Boolean.valueOf(true));
    }

    /**
     * Unpaged list of MemberDayRecordModel; unlike the other unpaged lists, it is queued through
     * addRequestWithHide with true.
     */
    public static void getDayRecordTrack(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/sm/shop/member/activity/record/tract", listener);
        req.setParams(params);
        req.setDataType(new TypeToken<List<MemberDayRecordModel>>() {}.getType());
        EgoDrugApplication.getInstance().addRequestWithHide(req, Boolean.valueOf(true));
    }

    /**
     * JSON body delete with no response type, queued with addRequest.
     */
    public static void deleteActivityRecord(JsonObject params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("shop/auth/sm/activity/record/delete", listener);
        req.setJsonParams(params);
        EgoDrugApplication.getInstance().addRequest(req);
    }
}
