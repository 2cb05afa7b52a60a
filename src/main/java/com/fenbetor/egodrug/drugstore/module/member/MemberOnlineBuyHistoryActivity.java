/*
 * Shows one member's online order summary (count, total and average fee) above a paged list of
 * that member's orders. Every resume, and every reload request from the adapter, fetches the
 * summary at once and starts the list refresh 200 ms later through autoRefresh. The refresh
 * handler resets page to 1 and loadOrders fetches it; load-more increments page first. A failed or
 * empty later page steps page back, and updateEmptyState switches between the list and the empty
 * layout after each response.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.OnlineOrderApi;
import com.fenbetor.egodrug.drugstore.model.OnlineBuyDrugSummy;
import com.fenbetor.egodrug.drugstore.model.OrderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员在线消费记录
 */
public class MemberOnlineBuyHistoryActivity extends BaseActivity {

    private TextView totalNumberText;
    private TextView totalFeeText;
    private TextView avgFeeText;
    /**
     * Both ids come from the start extras with default 0; only shopMemberId is sent in requests,
     * and drugstoreInfoId goes to the adapter.
     */
    private long shopMemberId;
    private long drugstoreInfoId;

    private PtrClassicFrameLayout refreshLayout;
    private EndlessListView listView;
    private RelativeLayout emptyLayout;
    /**
     * One-based page, shared by the refresh and load-more handlers and read by loadOrders'
     * callback.
     */
    private int page = 1;
    private OrderListAdapter historyAdapter;
    private List<OrderInfo> orders = new ArrayList<>();

    public static void start(Context context, long shopMemberId, long drugstoreInfoId){
        Intent intent = new Intent(context, MemberOnlineBuyHistoryActivity.class);
        intent.putExtra("shopMemberId", shopMemberId);
        intent.putExtra("drugstoreInfoId", drugstoreInfoId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_buyhistory);

        setTitleText("线上购药记录");
        shopMemberId = getIntent().getLongExtra("shopMemberId", 0);
        drugstoreInfoId = getIntent().getLongExtra("drugstoreInfoId", 0);

        initViews();

        // Created after initViews because listView is assigned there.
        historyAdapter = new OrderListAdapter(context, adapterListener, drugstoreInfoId);
        listView.setAdapter(historyAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The refresh starts 200 ms later through autoRefresh, whose handler loads page 1, while
        // the summary request goes out immediately; both repeat on every return to this screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 200);

        loadSummary();
    }

    private void initViews() {
        initRefresh();

        totalNumberText = (TextView) findViewById(R.id.tv_totalNumber);
        totalFeeText = (TextView) findViewById(R.id.tv_totalFee);
        avgFeeText = (TextView) findViewById(R.id.tv_avgFee);
        emptyLayout = (RelativeLayout) findViewById(R.id.relativeLayout_order_empty);
    }

    private void initRefresh() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.main_pull_refresh_view);
        listView = (EndlessListView) findViewById(R.id.lv_endlistview);
        refreshLayout.setPullToRefresh(true);

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame frame) {
                page = 1;
                loadOrders();
            }
        });

        listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                loadOrders();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Lets the refresh layout intercept touches again only when the first row is flush
                // at the top; an empty list or a scrolled list changes nothing.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = listView.getChildAt(0);
                    if (null != firstVisibleItemView) {
                        if (firstVisibleItemView.getTop() == 0) {
                            refreshLayout.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
            }
        });

    }

    private void loadSummary() {
        Map params = new HashMap();
        params.put("shopMemberId", shopMemberId);

        OnlineOrderApi.getOnlineOrderCount(params, new ResponseCallback(this) {
            @Override
            public void onResponse(ResponseEntity responseEntity) {
                if(responseEntity.getSuccess()){
                    OnlineBuyDrugSummy summy = (OnlineBuyDrugSummy) responseEntity.getEntity();
                    // A null order count shows "0"; the fees use a yen sign and two decimals, so
                    // 12.5 becomes "¥12.50".
                    if(summy.getOrderCount() != null){
                        totalNumberText.setText(String.format("%d", summy.getOrderCount()));
                    }else {
                        totalNumberText.setText("0");
                    }
                    totalFeeText.setText(String.format("\u00a5%.02f", summy.getTotalFee()));
                    avgFeeText.setText(String.format("\u00a5%.02f", summy.getAverageFee()));
                }
            }
        });
    }

    //加载订单列表
    private void loadOrders() {
        // The page size is fixed at 20.
        Map params = new HashMap();
        params.put("page", page);
        params.put("shopMemberId", shopMemberId);
        params.put("limit", 20);

        OnlineOrderApi.getOnlineOrderList(params, new ResponseCallback(this) {
            @Override
            public void onResponse(ResponseEntity responseEntity) {
                // Cleared before the success check, so a failed first page ends with the empty
                // layout.
                if(page == 1){
                    orders.clear();
                }

                if(responseEntity.getSuccess()){
                    PageEntity pageEntity = (PageEntity) responseEntity.getEntity();
                    List<OrderInfo> datas = (List<OrderInfo>) pageEntity.getList();
                    // setCanLoadMore is updated only from a non-empty page. An empty later page
                    // steps page back, so the next load-more asks for the same page again.
                    if(datas.size() > 0){
                        listView.setCanLoadMore(pageEntity.getHasNextPage());
                        orders.addAll(datas);
                    }else if(page > 1){
                        page--;
                    }
                } else {
                    // The server message is shown as is, even when it is empty.
                    MemberOnlineBuyHistoryActivity.this.showToast(responseEntity.getMessage());
                    if(page > 1){
                        page--;
                    }
                }

                // The same orders list is handed back to the adapter after each response.
                historyAdapter.setOrders(orders);
                updateEmptyState();

                refreshLayout.refreshComplete();
                listView.loadMoreComplete();
            }

            @Override
            public void onError(VolleyError error) {
                // Network failure: undo the load-more increment and stop both loading indicators.
                super.onError(error);
                if (page > 1) {
                    page--;
                }
                refreshLayout.refreshComplete();
                listView.loadMoreComplete();
            }
        });
    }

    private void updateEmptyState() {
        // When no orders exist, the whole refresh layout, list included, is hidden and only
        // emptyLayout shows; the list footer is hidden as well.
        emptyLayout.setVisibility(orders.size() > 0 ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(orders.size() > 0 ? View.VISIBLE : View.GONE);
        listView.setFooterVisible(orders.size() > 0);
    }

    /**
     * Invoked by the adapter to repeat onResume's work: a delayed list refresh plus an immediate
     * summary reload.
     */
    private OrderListAdapter.OnReloadListener adapterListener = new OrderListAdapter.OnReloadListener() {
        @Override
        public void onReload() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 200);

            loadSummary();
        }
    };
}
