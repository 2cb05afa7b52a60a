/*
 * Sends order-comment requests. Each static method builds an ApiRequest for one endpoint path and
 * attaches the caller's parameter map. Where a typed result is expected, it also sets the Gson
 * type used to parse it, then hands the request to the application-wide queue through
 * addRequestWithHide with true. Results and failures reach the caller only through the supplied
 * RequestCallback.
 */
package com.fenbetor.egodrug.drugstore.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.volley.ApiRequest;
import com.fenbetor.android.volley.RequestCallback;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.model.Comment;
import com.fenbetor.egodrug.drugstore.model.StarScore;

import java.util.List;
import java.util.Map;

public class CommentApi {
    public static void getCommentScore(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/eb/ord/comment/score", listener);
        req.setDataType(new TypeToken<StarScore>() {}.getType());
        req.setParams(params);
        EgoDrugApplication.getInstance().addRequestWithHide(req, Boolean.valueOf(true));
    }

    public static void getCommentList(Map params, RequestCallback listener) {
        ApiRequest req = new ApiRequest<>("/eb/ord/comment/list", listener);
        // Paged response: the data parses as a PageEntity, and setItemType names the element type
        // of its items, a list of Comment.
        req.setDataType(new TypeToken<PageEntity>() {}.getType());
        req.setItemType(new TypeToken<List<Comment>>() {}.getType());
        req.setParams(params);
        EgoDrugApplication.getInstance().addRequestWithHide(req, Boolean.valueOf(true));
    }

    public static void replyComment(Map params, RequestCallback listener) {
        // No data type is set here, unlike the two queries above.
        ApiRequest req = new ApiRequest<>("/eb/ord/comment/reply", listener);
        req.setParams(params);
        EgoDrugApplication.getInstance().addRequestWithHide(req, Boolean.valueOf(true));
    }
}
