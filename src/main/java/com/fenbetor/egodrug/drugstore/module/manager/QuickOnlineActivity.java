/*
 * Lists recommended drug classes page by page and lets a tap put a class on the shop's shelf.
 * Every onResume posts autoRefresh; pull-down resets pageIndex to 1 and load-more increments it,
 * and both call loadSuggestTypes. Pages build up in suggestTypes, which is handed to
 * SuggestAdapter after each non-empty page. onSuggestClick, the SuggestAdapter callback, goes to
 * addToShop, which shows a progress HUD while saveRecommend runs and dismisses it in both
 * outcomes.
 */
package com.fenbetor.egodrug.drugstore.module.manager;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.ToastUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.volley.VolleyErrorHelper;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MedicineApi;
import com.fenbetor.egodrug.drugstore.model.SuggestType;
import com.fenbetor.egodrug.drugstore.module.manager.adapter.SuggestAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快捷上架
 */
public class QuickOnlineActivity extends BaseActivity implements SuggestAdapter.OnSuggestClickListener {

    private PtrClassicFrameLayout refreshLayout;
    private EndlessListView listView;
    private RelativeLayout emptyLayout;

    private SuggestAdapter adapter;

    /**
     * Accumulated suggestions across pages. Cleared only by a successful page-1 response.
     */
    private List<SuggestType> suggestTypes = new ArrayList<>();

    private int pageIndex = 1;

    /**
     * initViews must run before initAdapter, since initAdapter sets the adapter on listView.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_quickonline_layout);

        initTitleBar();
        initViews();
        initAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, with autoRefresh posted 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);
    }

    protected void initAdapter() {
        emptyLayout = (RelativeLayout) findViewById(R.id.relativeLayout_empty);
        adapter = new SuggestAdapter(context);
        listView.setAdapter(adapter);
    }

    protected void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.module_title);
        Button mBtnEdit = (Button) findViewById(R.id.top_right_btn);
        title.setText("快捷上架");
        mBtnEdit.setVisibility(View.GONE);
    }

    private void initViews() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.main_pull_refresh_view);
        listView = (EndlessListView) findViewById(R.id.lv_endlistview);

        refreshLayout.setPtrHandler(new com.fenbetor.android.widget.pulltorefresh.PtrHandler() {
            @Override
            public void onRefreshBegin(com.fenbetor.android.widget.pulltorefresh.PtrFrame frame) {
                pageIndex = 1;
                loadSuggestTypes();
            }
        });

        listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                pageIndex++;
                loadSuggestTypes();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the list is at its very top, the refresh frame may intercept touches again
                // for pull-down.
                if (firstVisibleItem == 0) {
                    View topChildView = listView.getChildAt(0);
                    if (topChildView.getTop() == 0) {
                        refreshLayout.requestDisallowInterceptTouchEvent(false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
    }

    /**
     * Sends only the page number and merges the result into suggestTypes.
     */
    private void loadSuggestTypes() {
        Map<String, Object> params = new HashMap<>();

        params.put("currentIndex", pageIndex);

        MedicineApi.getRecommendList(params, new ResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getReturnCode() == 1) {
                    // A failed or erroring refresh never reaches this clear, so the previous list
                    // stays visible.
                    if (pageIndex == 1) {
                        suggestTypes.clear();
                    }

                    List<SuggestType> array = (List<SuggestType>) response.getData();

                    if (array.size() > 0) {
                        // Load-more stays enabled only when a page has more than 20 items.
                        if (array.size() > 20) {
                            listView.setCanLoadMore(true);
                        } else {
                            listView.setCanLoadMore(false);
                        }
                        suggestTypes.addAll(array);
                        adapter.updateData(suggestTypes);
                    } else {
                        // An empty page, or a failed response below, steps pageIndex back so the
                        // next load-more retries that page.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                } else {
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    showToast(response.getReturnMsg());
                }

                // The list or the empty layout is chosen from the accumulated list, not from this
                // page alone.
                if (suggestTypes.size() > 0) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setPullToRefresh(true);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    refreshLayout.setPullToRefresh(false);
                    refreshLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }

                refreshLayout.refreshComplete();
                listView.loadMoreComplete();
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.showShortToast(VolleyErrorHelper.getMessage(error));
                refreshLayout.refreshComplete();
                listView.loadMoreComplete();
            }
        });
    }

    /**
     * Shows a blocking HUD, then asks the server to shelve the tapped class. The suggestion list
     * is not reloaded afterwards.
     */
    private void addToShop(SuggestType type) {
        progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("请稍候...")
                .show();

        Map<String, Object> params = new HashMap<>();

        params.put("recommendedMedicineClassId", type.getRecommendedMedicineClassId());

        MedicineApi.saveRecommend(params, new ResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (progressHud != null) {
                    progressHud.dismiss();
                    progressHud = null;
                }

                if (response.getReturnCode() == 1) {
                    showToast("上架成功");
                } else {
                    showToast(response.getReturnMsg());
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (progressHud != null) {
                    progressHud.dismiss();
                    progressHud = null;
                }
                ToastUtils.showShortToast(VolleyErrorHelper.getMessage(error));
            }
        });
    }

    @Override
    public void onSuggestClick(SuggestType type) {
        addToShop(type);
    }
}
