/*
 * Shows the goods aisles of one device's cabinet as rows in a pull-to-refresh list, fed by one
 * request that fetches every aisle at once. The host sets the device id, cabinet choice and two
 * filters; onResume and refresh start the refresh layout, whose handler runs loadData. loadData
 * builds the request from those fields, splits the returned aisles into eight rows by position
 * code, sorts each row and hands the rows to the adapter. It shows the empty layout instead when
 * no aisle is left.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice.moneysummary;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.SelfServiceApi;
import com.fenbetor.egodrug.drugstore.model.GoodsAisle;
import com.fenbetor.egodrug.drugstore.model.StockInfo;
import com.fenbetor.egodrug.drugstore.module.selfservice.adapter.FloorAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AisleGridFragment extends BaseFragment {

    private FloorAdapter adapter;
    private PtrClassicFrameLayout refreshLayout;
    private EndlessListView listView;
    private RelativeLayout emptyLayout;

    private StockInfo stockInfo;
    private long deviceInfoId;
    private Boolean mainBox;
    /**
     * Rows last given to the adapter; a failed request leaves them in place, so the old rows and
     * their count survive it.
     */
    private List<List<GoodsAisle>> aisleRows = new ArrayList<>();
    /**
     * Filter values of zero or less are left out of the request.
     */
    private int outStockFilter = 0;
    private int effectiveFilter = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and reused; on later calls it is first detached from its old
        // parent, since a view that still has a parent cannot be added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_goodsailse_grid, null);
            initViews();
            setupAdapter();

        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews() {
        initListView();
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_empty);
    }

    public void setupAdapter() {
        // deviceInfoId is read here only once, so setDeviceInfoId must run before the view is
        // created for the adapter to get it.
        adapter = new FloorAdapter(context);
        adapter.setDeviceInfoId(deviceInfoId);
        listView.setAdapter(adapter);
    }

    private void initListView() {
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.main_pull_refresh_view);
        listView = (EndlessListView) rootView.findViewById(R.id.lv_endlistview);

        refreshLayout.setPullToRefresh(true);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame frame) {
                loadData();
            }
        });
        listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        // Load-more is switched off because loadData asks for the whole aisle list in one page.
        listView.setCanLoadMore(false);
        listView.setFooterVisible(false);

    }

    public void setStockInfo(StockInfo mStockInfo) {
        this.stockInfo = mStockInfo;
    }

    public void setDeviceInfoId(long mDeviceInfoId) {
        this.deviceInfoId = mDeviceInfoId;
    }

    public void setMainBox(Boolean mainBox) {
        this.mainBox = mainBox;
    }

    public void setOutStockFilter(int outStockStatus) {
        this.outStockFilter = outStockStatus;
    }

    public void setEffectiveFilter(int effectiveStatus) {
        this.effectiveFilter = effectiveStatus;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume posts a refresh 100 ms later; the refresh handler set in initListView then
        // runs loadData.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);
    }

    public void refresh() {
        // While a refresh is already showing, data is requested at once; otherwise a refresh is
        // started after the same 100 ms delay.
        if (refreshLayout.isRefreshing()) {
            loadData();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 100);
        }
    }

    private void loadData() {
        Map params = new HashMap();
        params.put("deviceInfoId", deviceInfoId);
        // The main box is sent as cabinet number 1 and the other box as 2.
        params.put("cabinetNumber", this.mainBox ? "1" : "2");
        if (outStockFilter > 0) {
            params.put("outStockStatus", outStockFilter);
        }
        if (effectiveFilter > 0) {
            params.put("effectiveStatus", effectiveFilter);
        }
        // The limit is set just below the largest int, so every aisle comes back in a single page.
        params.put("limit", Integer.MAX_VALUE - 1);

        SelfServiceApi.listGoodsAisles(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    final PageEntity pageEntity = (PageEntity)response.getEntity();
                    List<GoodsAisle> goodsAisles = pageEntity.getList();
                    if (goodsAisles != null && goodsAisles.size() > 0) {
                        // 分成8行，每行按positionCode排序
                        List<List<GoodsAisle>> targetArray = new ArrayList<>();
                        // Each pass takes the remaining aisles whose position code is above 64 -
                        // 8*line: pass 1 gets codes 57 and up, pass 2 gets 49 to 56, and so on
                        // down to pass 8 with 1 to 8. For example, code 50 fails pass 1 (8+50=58)
                        // and joins pass 2 (16+50=66).
                        for (int line = 1; line < 9; line++) {
                            List<GoodsAisle> rowArray = new ArrayList<>();
                            for (GoodsAisle good : goodsAisles) {
                                int aisleStart = line * 8 + good.getPositionCode();
                                if (aisleStart > 64) {
                                    rowArray.add(good);
                                }
                            }
                            // Within a row, aisles are sorted by ascending position code, compared
                            // as a plain difference.
                            Collections.sort(rowArray, new Comparator() {
                                @Override
                                public int compare(Object o, Object o1) {
                                    return compareByPosition((GoodsAisle) o, (GoodsAisle) o1);
                                }

                                public int compareByPosition(GoodsAisle o1, GoodsAisle o2) {
                                    int order = o1.getPositionCode() - o2.getPositionCode();
                                    return order;
                                }
                            });
                            targetArray.add(rowArray);
                            // Removing the row's aisles from the source list keeps later passes,
                            // which use lower thresholds, from taking them again. Aisles with
                            // codes of zero or less land in no row.
                            goodsAisles.removeAll(rowArray);

                        }
                        aisleRows = targetArray;
                    } else {
                        aisleRows.clear();
                    }
                } else if (StringUtils.isNotEmpty(response.getMessage())) {
                    showMessage(response.getMessage());
                }
                // The empty layout is chosen from the total aisle count over all rows, which also
                // covers a failed request that left the old rows in place.
                int count = 0;
                for (List<GoodsAisle> goods : aisleRows) {
                    count += goods.size();
                }
                if (count == 0) {
                    refreshLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
                adapter.setFloors(aisleRows);
                // Both indicators are finished whether the request succeeded or not.
                listView.loadMoreComplete();
                refreshLayout.refreshComplete();
            }
        });
    }

}
