/*
 * Shows a drugstore's customer comments in a pull-to-refresh list that loads further pages as it
 * scrolls, under a header with star scores and four filter buttons. The pull-refresh handler
 * reloads the scores, resets page to 1 and calls loadComments. Load-more raises page and calls the
 * same method, so both paths share the page, commentClass and comments fields. Each response
 * appends to or replaces comments and hands the whole list to the adapter. Resume, filter clicks
 * and a store switch from the shop chooser lead back into a refresh through autoRefresh.
 */
package com.fenbetor.egodrug.drugstore.module.Comment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.imagepreview.ImgPreviewActivity;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.CommentApi;
import com.fenbetor.egodrug.drugstore.model.Comment;
import com.fenbetor.egodrug.drugstore.model.StarScore;
import com.fenbetor.egodrug.drugstore.module.address.ShopChooseActivity;
import com.fenbetor.egodrug.drugstore.module.order.OrderDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the click listener for the four filter buttons and the store dropdown, and as the
 * adapter's listener for reply, image and row clicks.
 */
public class CommentListActivity extends BaseActivity
        implements CommentAdapter.OnCommentListener {
    private PtrClassicFrameLayout pullRefreshView;
    private EndlessListView listView;

    private RatingBar descriptRating;
    private RatingBar serviceRating;

    private TextView overallScoreText;
    private TextView descriptScoreText;
    private TextView serviceScoreText;

    private Button allButton;
    private Button goodButton;
    private Button normalButton;
    private Button badButton;

    private RelativeLayout emptyView;

    /**
     * Kept as a field because its measured height is needed later to size the empty-result footer.
     */
    LinearLayout headerView;
    private CommentAdapter adapter;

    // 是否打开了图片预览，为true时onResume不刷新数据
    private Boolean previewing = false;

    // 当前页码，从1开始
    private Integer page = 1;
    // 评价类型，0全部，1好评，2中评，3差评
    private Integer commentClass = 0;
    /**
     * Sent with every score and list request; read from the user's default store in onCreate and
     * read again after the shop chooser returns.
     */
    private long drugstoreInfoId;

    /**
     * Holds every page loaded so far; it is cleared only when the server marks a response as the
     * first page, so after three load-mores it holds pages one to four.
     */
    private List<Comment> comments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_list);

        initViews();

        // Set after initViews but before any request, since the first load is only posted from
        // onResume.
        drugstoreInfoId = UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId();
    }

    private void initViews() {
        initRefresh();

        headerView = (LinearLayout) context.getLayoutInflater().inflate(R.layout.layout_comment_header, null);
        // The ratings, score texts and filter buttons below are looked up inside this inflated
        // header, not in the activity layout.
        listView.addHeaderView(headerView, null, true);

        descriptRating = (RatingBar) headerView.findViewById(R.id.ratingBar_descript);
        serviceRating = (RatingBar) headerView.findViewById(R.id.ratingBar_service);

        overallScoreText = (TextView) headerView.findViewById(R.id.tv_level);
        descriptScoreText = (TextView) headerView.findViewById(R.id.tv_descript_level);
        serviceScoreText = (TextView) headerView.findViewById(R.id.tv_service_level);

        allButton = (Button) headerView.findViewById(R.id.bt_comment_all);
        goodButton = (Button) headerView.findViewById(R.id.bt_comment_good);
        normalButton = (Button) headerView.findViewById(R.id.bt_comment_normal);
        badButton = (Button) headerView.findViewById(R.id.bt_comment_bad);

        allButton.setOnClickListener(this);
        goodButton.setOnClickListener(this);
        normalButton.setOnClickListener(this);
        badButton.setOnClickListener(this);

        // Matches the starting commentClass of 0, the unfiltered list.
        allButton.setSelected(true);

        adapter = new CommentAdapter(context);
        listView.setAdapter(adapter);

        // Only chain-admin accounts that have a shop get a clickable store dropdown and the shop
        // name as title; all others get the dropdown hidden and a fixed title.
        if (UserInfo.getInstance().getAccountType() == UserInfo.AccountType.TYPEChainAdmin
                && UserInfo.getInstance().getHasShop()){
            findViewById(R.id.linearLayout_dropdown).setOnClickListener(this);
            setTitleText(UserInfo.getInstance().getDrugstoreInfo().getDefaultShopName());
        }else{
            hideDropdown();
            setTitleText("评价管理");
        }
    }

    private void initRefresh() {
        this.pullRefreshView = (PtrClassicFrameLayout) findViewById(R.id.main_pull_refresh_view);
        this.listView = (EndlessListView) findViewById(R.id.lv_endlistview);

        this.pullRefreshView.setPullToRefresh(true);
        // Page is reset before loadComments, so the request asks for page 1 and its first-page
        // response clears the old list.
        this.pullRefreshView.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame frame) {
                loadStarScore();
                page = 1;
                loadComments();
            }
        });

        this.listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Raised before the request; loadComments lowers it again on an empty, failed or
                // errored page. For example, page 3 failing drops back to 2, so the next load-more
                // asks for 3 again.
                page++;
                loadComments();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // previewing is set only by an image click and cleared only by a reply click or a store
        // switch, so every resume after an image preview skips the reload until one of those
        // happens.
        if (!previewing) { // 避免其它Activity覆盖时重新刷新数据
            ((new Handler())).postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadStarScore();
                    pullRefreshView.autoRefresh();
                }
            }, 100);
        }
    }

    /**
     * Fills the header scores and filter-button counts; on failure the header keeps its old values
     * and only a non-empty message is shown.
     */
    private void loadStarScore() {

        Map params = new HashMap();
        params.put("drugstoreInfoId", drugstoreInfoId);


        CommentApi.getCommentScore(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if(response.getSuccess()){
                    StarScore starScore = (StarScore)response.getEntity();

                    // The "%.01f" pattern keeps one decimal, e.g. 4.66 is shown as 4.7.
                    overallScoreText.setText(String.format("%.01f", starScore.getOverallScore()));
                    descriptRating.setRating(starScore.getDescribeScore());
                    serviceRating.setRating(starScore.getServiceScore());
                    descriptScoreText.setText(String.format("%.01f", starScore.getDescribeScore()));
                    serviceScoreText.setText(String.format("%.01f", starScore.getServiceScore()));
                    // A count is added in brackets only when positive, e.g. 12 gives 全部(12) and 0
                    // leaves the plain label.
                    allButton.setText(starScore.getAllOrderCommentNum() > 0 ? String.format("全部(%d)", starScore.getAllOrderCommentNum()) : "全部");
                    goodButton.setText(starScore.getCountGood() > 0 ? String.format("好评(%d)", starScore.getCountGood()) : "好评");
                    normalButton.setText(starScore.getCountMiddle() > 0 ? String.format("中评(%d)", starScore.getCountMiddle()) : "中评");
                    badButton.setText(starScore.getCountBad() > 0 ? String.format("差评(%d)", starScore.getCountBad()) : "差评");
                }else{
                    if (StringUtils.isNotEmpty(response.getMessage())) {
                        showToast(response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Requests the page in the page field for the current filter; commentClass is left out for 0,
     * so the unfiltered list sends no class parameter.
     */
    private void loadComments() {

        Map params = new HashMap();
        params.put("drugstoreInfoId", drugstoreInfoId);
        params.put("page", page);
        if (commentClass > 0) {
            params.put("commentClass", commentClass);
        }

        CommentApi.getCommentList(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if(response.getSuccess()){
                    PageEntity pageEntity = (PageEntity)response.getEntity();

                    // The server's first-page flag, not the local page number, decides whether
                    // earlier pages are discarded.
                    if (pageEntity.getFirstPage()) {
                        comments.clear();
                    }
                    List<Comment> array = (List<Comment>)pageEntity.getList();
                    // A non-empty page removes any empty-result footer and shows the load-more
                    // footer again.
                    if (array.size() > 0) {
                        comments.addAll(array);
                        if (emptyView != null) {
                            listView.removeFooterView(emptyView);
                            emptyView = null;
                        }

                        listView.setFooterVisible(true);
                    } else {
                        // An empty page undoes the load-more increment; page 1 is never lowered,
                        // so page stays at least 1.
                        if (page > 1) {
                            page--;
                        }
                        // no more data found
                        if (emptyView == null) {
                            // The null check keeps a single empty-result footer; it is added only
                            // once and removed when data arrives again.
                            emptyView = (RelativeLayout) context.getLayoutInflater().inflate(R.layout.layout_comment_empty, null);
                            // 最后的Footer，撑空高度
                            int height = listView.getHeight() - headerView.getHeight();
                            // The footer fills what is left below the header. For example, a 1200
                            // px list with a 500 px header gives a 700 px footer.
                            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                                    AbsListView.LayoutParams.MATCH_PARENT, height);
                            emptyView.setLayoutParams(params);
                            listView.addFooterView(emptyView);
                        }

                        listView.setFooterVisible(false);
                    }

                    // Load-more is enabled only while the server reports a next page.
                    listView.setCanLoadMore(pageEntity.getHasNextPage());
                }else{
                    // Failure shows getReturnMsg, not getMessage as in loadStarScore, and undoes
                    // the page increment like the empty case.
                    showToast(response.getReturnMsg());
                    if (page > 1) {
                        page--;
                    }
                }
                // Runs after both success and failure. Both the refresh spinner and the load-more
                // footer are completed, whichever one started the request.
                adapter.setComments(comments);

                pullRefreshView.refreshComplete();
                listView.loadMoreComplete();
            }

            @Override
            public void onError(VolleyError error) {
                // A network error gets the same page rollback and completion calls, but the
                // adapter is not updated.
                super.onError(error);
                if (page > 1) {
                    page--;
                }
                pullRefreshView.refreshComplete();
                listView.loadMoreComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Handle clicks for all the buttons
        switch (v.getId()) {
            case R.id.bt_comment_all:
                allButton.setSelected(true);
                goodButton.setSelected(false);
                normalButton.setSelected(false);
                badButton.setSelected(false);

                commentClass = 0;

                refreshOrLoad();
                break;

            case R.id.bt_comment_good:
                allButton.setSelected(false);
                goodButton.setSelected(true);
                normalButton.setSelected(false);
                badButton.setSelected(false);

                commentClass = 1;

                refreshOrLoad();
                break;

            case R.id.bt_comment_normal:
                allButton.setSelected(false);
                goodButton.setSelected(false);
                normalButton.setSelected(true);
                badButton.setSelected(false);

                commentClass = 2;

                refreshOrLoad();
                break;

            case R.id.bt_comment_bad:
                allButton.setSelected(false);
                goodButton.setSelected(false);
                normalButton.setSelected(false);
                badButton.setSelected(true);

                commentClass = 3;

                refreshOrLoad();
                break;

            case R.id.linearLayout_dropdown:
                // Request code 1002 is the one onActivityResult handles.
                ShopChooseActivity.start(this, 1002);
                break;

            default:
                break;
        }




    }

    /**
     * During a running refresh the page is already 1, so the new filter is loaded directly.
     * Otherwise, after a 100 ms delay, autoRefresh goes through the usual refresh path.
     */
    private void refreshOrLoad() {
        // 直接加载评价列表，或延时后由下拉控件重新加载
        if(pullRefreshView.isRefreshing()){
            loadComments();
        }else{
            ((new Handler())).postDelayed(new Runnable() {
                @Override
                public void run() {

                    pullRefreshView.autoRefresh();
                }
            }, 100);
        }
    }

    @Override
    public void onReplyClick(Comment comment) {
        // Cleared so that returning from the reply screen reloads the list and shows the new
        // reply.
        previewing = false;

        CommentReplyActivity.start(context, comment);
    }

    @Override
    public void onImageClick(String imgPath) {
        // Set so that returning from the preview keeps the current list and scroll position.
        previewing = true;

        ImgPreviewActivity.start(context, imgPath);
    }

    @Override
    public void onItemClick(Comment comment){

        Intent toDetail = new Intent(context, OrderDetailActivity.class);
        // Only the order id is passed on, under the key orderId.
        toDetail.putExtra("orderId", comment.getOrderId());
        startActivity(toDetail);
    }

    /**
     * 切换店铺后，刷新评价数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for request 1002 is handled. Title and store id are read back from
        // UserInfo, not from the result intent. Clearing previewing lets the next onResume reload
        // for the new store.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1002:
                    String title = UserInfo.getInstance().getDrugstoreInfo().getDefaultShopName();
                    setTitleText(title);

                    drugstoreInfoId = UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId();

                    previewing = false;
                    break;
            }
        }
    }
}
