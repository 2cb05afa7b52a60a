/*
 * Shows a paged list of prescription records for the phone number passed in the launch intent,
 * loading pages through MemberApi when the user pulls to refresh or reaches the end of the list.
 * onCreate finds the views and posts an automatic refresh. The refresh handler resets pageNumber
 * to 1, the load-more handler increments it, and both then call loadData. The response callback
 * merges each page into the shared records list and steps pageNumber back when a page fails or
 * comes back empty. It then hands the list to the adapter and the empty-state logic, and tapping a
 * row opens that record's prescription detail.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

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
import com.fenbetor.egodrug.drugstore.api.MemberApi;
import com.fenbetor.egodrug.drugstore.model.PrescriptionRecord;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.PrescribeDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberRxRecordActivity extends BaseActivity
        implements AdapterView.OnItemClickListener {

    /**
     * Read from the "phone" extra and sent as the phoneNumber request parameter. It is null if the
     * activity was started without that extra.
     */
    private String phoneNumber;

    private PrescriptionListAdapter adapter;

    private PtrClassicFrameLayout refreshLayout;
    private EndlessListView listView;
    private RelativeLayout emptyView;

    /**
     * One-based page to request. It is raised before a load-more and lowered again on failure, so
     * a retry asks for the same page: if loading page 3 fails, it returns to 2 and the next
     * load-more requests 3 again.
     */
    private int pageNumber = 1;
    /**
     * Rows accumulated across pages. The same list is passed to the adapter and indexed by
     * onItemClick.
     */
    private List<PrescriptionRecord> records = new ArrayList<>();

    /**
     * Stores the phone under the "phone" key that onCreate reads back.
     */
    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, MemberRxRecordActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_rx_record);

        phoneNumber = getIntent().getStringExtra("phone");

        initView();

        // Triggers the first refresh 200 ms after creation, so loading starts without the user
        // pulling.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 200);
    }

    private void initView() {
        setActionBarTitle("\u5904\u65b9\u8bb0\u5f55");
        setupListeners();

        emptyView = (RelativeLayout) findViewById(R.id.relativeLayout_order_empty);

        adapter = new PrescriptionListAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void setupListeners() {
        // Both views are looked up here, so this method must run before initView sets the adapter
        // on listView.
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.main_pull_refresh_view);
        listView = (EndlessListView) findViewById(R.id.lv_endlistview);
        refreshLayout.setPullToRefresh(true);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame frame) {
                pageNumber = 1;
                loadData();
            }
        });
        listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                pageNumber++;
                loadData();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only when the first row is visible and its top sits at 0 is the refresh layout
                // allowed to intercept touches again, so a downward pull refreshes instead of
                // scrolling.
                if (firstVisibleItem == 0) {
                    View topChildView = listView.getChildAt(0);
                    if (topChildView != null && topChildView.getTop() == 0) {
                        refreshLayout.requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
        });
    }

    private void loadData() {
        Map params = new HashMap<>();
        params.put("page", pageNumber);
        params.put("phoneNumber", phoneNumber);

        MemberApi.getPrescriptionList(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    PageEntity pageEntity = (PageEntity) response.getEntity();
                    listView.setCanLoadMore(pageEntity.getHasNextPage());
                    // The first page replaces the current rows and later pages append to them.
                    if (pageEntity.getFirstPage()) {
                        records.clear();
                    }

                    List<PrescriptionRecord> datas = (List<PrescriptionRecord>) pageEntity.getList();
                    // An empty page gives the page number back. If page 2 is loaded, a load-more
                    // moves to 3, and page 3 is empty, pageNumber returns to 2.
                    if (datas.size() > 0) {
                        records.addAll(datas);
                    } else {
                        // 没有数据时回退页码
                        if (pageNumber > 1)
                            pageNumber--;
                    }
                } else {
                    showToast(response.getMessage());
                    if (pageNumber > 1)
                        pageNumber--;
                }

                // Runs after both success and failure, so the list, the empty state and both
                // loading indicators are updated either way.
                adapter.setPrescriptions(records);
                updateEmptyState();
                refreshLayout.refreshComplete();
                listView.loadMoreComplete();
            }

            @Override
            public void onError(VolleyError error) {
                // A network error leaves records and the empty state untouched. It only rolls back
                // the page number and ends both indicators.
                super.onError(error);
                if (pageNumber > 1)
                    pageNumber--;
                refreshLayout.refreshComplete();
                listView.loadMoreComplete();
            }
        });
    }

    private void updateEmptyState() {
        // With no records, the empty view takes the place of the whole refresh layout and the list
        // footer is hidden.
        emptyView.setVisibility(records.size() > 0 ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(records.size() > 0 ? View.VISIBLE : View.GONE);
        listView.setFooterVisible(records.size() > 0);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row position is used directly as the index into records.
        PrescriptionRecord record = records.get(i);

        PrescribeDetailActivity.start(context, record.getPrescriptionInfoId());
    }
}
