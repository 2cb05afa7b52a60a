/*
 * Shows the reported-missing medicines as a paged list with pull-to-refresh and load-more, and
 * opens the detail screen for a tapped entry or for a new report. pageIndex is the shared cursor:
 * refresh and the MEDICINE_CHANGE event reset it to 1, load-more bumps it, and loadData sends it
 * as currentIndex, stepping it back after errors. The adapter reads the same medicines list that
 * loadData fills, so results appear by changing that list and calling notifyDataSetChanged. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.fenbetor.egodrug.drugstore.module.manager.ReportMissing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MedicineReportApi;
import com.fenbetor.egodrug.drugstore.event.EventMessage;
import com.fenbetor.egodrug.drugstore.model.MedicineReportMissing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MedicineReportMissingListActivity extends BaseActivity {
    /**
     * Shared with the adapter by reference; it is cleared only when page 1 arrives, and later
     * pages append to it.
     */
    private List<MedicineReportMissing> medicines = new ArrayList<>();
    private MedicineReportMissingAdapter adapter;
    private EndlessListView listView;
    private View emptyView;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * 1-based page number sent to the server.
     */
    private int pageIndex = 1;

    public static void start(Context context) {
        Intent intent = new Intent(context, MedicineReportMissingListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_missing_list);
        EventBus.getDefault().register(this);
        initViews();
        initListeners();

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first load runs 100 ms after onCreate as a non-refresh call, so it never
                // calls refreshComplete on the pull layout.
                loadData(false);
            }
        }, 100);
    }

    private void initViews() {
        setTopTitle("报缺药品");
        setTopRightText(R.string.bt_drugreport);
        listView = (EndlessListView) findViewById(R.id.lv_drug);
        adapter = new MedicineReportMissingAdapter(this, medicines);
        listView.setAdapter(adapter);
        emptyView = findViewById(R.id.lay_empty);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.lay_ptr);
    }

    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MedicineReportMissing data = medicines.get(position);
                MedicineReportMissingDetailActivity.start(MedicineReportMissingListActivity.this, data);
            }
        });
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame frame) {
                // Restarting at page 1 makes onSuccess clear the list before adding the results.
                pageIndex = 1;
                loadData(true);
            }
        }); // 设置Handler

        listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Moves to the next page; onError steps it back so the next load-more asks for the
                // same page again.
                pageIndex++;
                loadData(true);
            }
        });
    }

    /**
     * isRefresh decides whether the pull indicator is completed, and it is also passed to the API
     * helper.
     */
    private void loadData(final boolean isRefresh) {
        Map param = new HashMap<>();
        param.put("currentIndex", pageIndex);
        MedicineReportApi.listMedicineUploads(param, new ResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (isRefresh) {
                    // Only refresh-triggered loads started the pull indicator, so only they
                    // complete it.
                    refreshLayout.refreshComplete();
                }
                listView.loadMoreComplete();
                // A return code of 1 is treated as success; any other code goes to the message
                // branch.
                if (response.getReturnCode() == 1) {
                    List<MedicineReportMissing> tempList = (List<MedicineReportMissing>) response.getData();
                    if (tempList == null) {
                        tempList = new ArrayList<MedicineReportMissing>();
                    }

                    // Page 1 replaces the list and later pages append. For example, page 1 with 20
                    // items gives 20 rows with load-more on, and page 2 with 7 items gives 27 rows
                    // with load-more off and the footer shown.
                    if (pageIndex == 1) {
                        medicines.clear();
                    }
                    medicines.addAll(tempList);
                    if (medicines.size() > 0) {
                        showEmpty(false);
                        adapter.notifyDataSetChanged();
                        // A full page of 20 or more suggests there may be another page.
                        if (tempList.size() >= 20) {
                            listView.setCanLoadMore(true);
                        } else {
                            listView.setCanLoadMore(false);
                            listView.setFooterVisible(true);
                        }
                    } else {
                        // With no rows at all, pull-to-refresh is turned off and the empty view
                        // replaces the list.
                        refreshLayout.setPullToRefresh(false);
                        showEmpty(true);
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                } else {
                    // A failed return code shows the server message, if any, and the empty view,
                    // even when rows were already loaded.
                    if (!StringUtils.isEmpty(response.getReturnMsg()))
                        MedicineReportMissingListActivity.this.showToast(response.getReturnMsg());
                    showEmpty(true);
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Undo the load-more increment so the failed page is requested again next time.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                // Rows already loaded stay visible after an error; the empty view appears only
                // when there are none.
                if (medicines.isEmpty()) {
                    showEmpty(true);
                }
                if (isRefresh) {
                    refreshLayout.refreshComplete();
                }
                listView.loadMoreComplete();
            }
        }, isRefresh);
    }

    /**
     * Swaps between the pull-to-refresh list container and the empty placeholder.
     */
    private void showEmpty(boolean show) {
        if (show) {
            // show empty view
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void topRightClick(View v) {
        super.topRightClick(v);
        // Passing null opens the detail screen to create a new report.
        MedicineReportMissingDetailActivity.start(context, null);
    }

    /**
     * MEDICINE_CHANGE reloads from page 1; other event types are ignored.
     */
    @Subscribe
    public void onEventMainThread(EventMessage event) {
        switch (event.getEventType()) {
            case "MEDICINE_CHANGE": {
                pageIndex = 1;
                loadData(false);
                break;
            }
        }
    }
}
