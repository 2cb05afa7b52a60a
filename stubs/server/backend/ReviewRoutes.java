/*
 * Serves the review score summary, the paged review list and the shop's reply from the "reviews"
 * table, limited to the store ids that visibleStores allows for the call's account. A review's
 * class comes from its scoreVal alone through classOf. reviewsOf filters by that class and sorts
 * by createDate text, newest first. A reply is accepted only once per review and marks the review
 * with shopIsComment 1.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Customers' reviews of the store's orders (CommentApi): the scores, the list by class, and the shop's reply.
 * A review row holds scoreVal (overall), describeScore and serviceScore (1-5 stars).
 */
final class ReviewRoutes {

    /** commentClass as the app sends it: 1 good (4-5 stars), 2 middling (3), 3 bad (below 3). */
    static final int GOOD = 1;
    static final int MIDDLE = 2;
    static final int BAD = 3;

    private ReviewRoutes() {
    }

    static void register(final ShopServer server) {
        final Store store = server.store();

        // CommentApi.getCommentScore: drugstoreInfoId -> entity StarScore, the averages and the counts per class.
        server.route("/eb/ord/comment/score", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<Long> ids = visibleStores(store, call);
                if (ids == null) {
                    return Reply.fail(0, "无权查看该门店的评价");
                }
                List<JsonObject> reviews = reviewsOf(store, ids, 0);
                double overall = 0;
                double describe = 0;
                double service = 0;
                int[] counts = new int[4];
                for (JsonObject r : reviews) {
                    overall += Store.money(r, "scoreVal");
                    describe += Store.money(r, "describeScore");
                    service += Store.money(r, "serviceScore");
                    counts[classOf(r)]++;
                }
                int n = reviews.size();
                JsonObject score = new JsonObject();
                score.addProperty("overallScore", n == 0 ? 0 : round1(overall / n));
                score.addProperty("describeScore", n == 0 ? 0 : round1(describe / n));
                score.addProperty("serviceScore", n == 0 ? 0 : round1(service / n));
                score.addProperty("allOrderCommentNum", n);
                score.addProperty("countGood", counts[GOOD]);
                score.addProperty("countMiddle", counts[MIDDLE]);
                score.addProperty("countBad", counts[BAD]);
                return Reply.ok(score);
            }
        });

        // CommentApi.getCommentList: drugstoreInfoId, page, commentClass (absent: all) -> page of Comment, newest first.
        server.route("/eb/ord/comment/list", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                List<Long> ids = visibleStores(store, call);
                if (ids == null) {
                    return Reply.fail(0, "无权查看该门店的评价");
                }
                return Reply.page(reviewsOf(store, ids, call.intVal("commentClass", 0)), call);
            }
        });

        // CommentApi.replyComment: drugstoreInfoId, orderCommentId, shopReplyContent -> the review now holds the reply.
        server.route("/eb/ord/comment/reply", new ShopServer.Route() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject review = store.find("reviews", "orderCommentId", call.longVal("orderCommentId", 0));
                if (review == null || !AccountRoutes.drugstoreIds(store, call.account())
                        .contains(Store.num(review, "drugstoreInfoId"))) {
                    return Reply.fail(0, "评价不存在");
                }
                String content = call.str("shopReplyContent");
                if (content == null || content.trim().isEmpty()) {
                    return Reply.fail(0, "请输入回复内容");
                }
                if (Store.num(review, "shopIsComment") == 1) {
                    return Reply.fail(0, "该评价已回复");
                }
                review.addProperty("shopIsComment", 1);
                review.addProperty("shopReplyContent", content.trim());
                review.addProperty("shopReplyDate", Store.now());
                return Reply.ok();
            }
        });
    }

    /**
     * The stores a call asks about: the one in drugstoreInfoId when the account may see it (null when it may not),
     * else all the account's stores.
     */
    static List<Long> visibleStores(Store store, Call call) {
        List<Long> ids = AccountRoutes.drugstoreIds(store, call.account());
        long asked = call.longVal("drugstoreInfoId", 0);
        if (asked <= 0) {
            return ids;
        }
        if (!ids.contains(asked)) {
            return null;
        }
        List<Long> one = new ArrayList<Long>();
        one.add(asked);
        return one;
    }

    private static List<JsonObject> reviewsOf(Store store, List<Long> ids, int commentClass) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject r : store.table("reviews")) {
            if (ids.contains(Store.num(r, "drugstoreInfoId")) && (commentClass <= 0 || classOf(r) == commentClass)) {
                rows.add(r);
            }
        }
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Store.text(b, "createDate").compareTo(Store.text(a, "createDate"));
            }
        });
        return rows;
    }

    static int classOf(JsonObject review) {
        double score = Store.money(review, "scoreVal");
        return score >= 4 ? GOOD : score >= 3 ? MIDDLE : BAD;
    }

    private static double round1(double value) {
        return Math.round(value * 10) / 10.0;
    }
}
