/*
 * Shows the money detail for one drugstore over a span of 7, 30 or 365 days: a summary list, a
 * total and a line chart of each period's business money. The creator must call setDrugStoreInfoId
 * and setDays before the view is built, because building the view loads data straight away.
 * loadData sends the request; on success it fills the shared orderList, updates the adapter, then
 * posts renderChart to the handler to draw the chart from that list. The retry button,
 * pull-to-refresh and refresh() all go back through loadData. A touch listener and a scroll
 * listener switch pull-to-refresh on and off together.
 */
package com.fenbetor.egodrug.drugstore.module.statistics;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.data.Entry;
import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.ReportApi;
import com.fenbetor.egodrug.drugstore.model.MoneyOrderSummaryModel;
import com.fenbetor.egodrug.drugstore.model.SummyDetailTurnOver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资金明细
 */
public class StatisticsMoneyDetailFragment extends BaseFragment {

    private ProgressLayout progressLayout;
    private TextView dayNumView;
    private TextView totalNumView;
    private StatisticsLineChart lineChart;
    private EndlessListView listView;
    private PtrClassicFrameLayout ptrLayout;
    private MoneySummaryAdapter adapter;

    /**
     * Sent with every request as drugstoreInfoId; it must be set before onCreateView triggers the
     * first load.
     */
    private long drugStoreInfoId;

    /**
     * A Handler made with no arguments posts to the looper of the thread that builds the fragment;
     * it is used to run chart drawing after the list update.
     */
    private Handler handler = new Handler();

    /**
     * Owned by this fragment and shared with the adapter and the chart callbacks; each successful
     * load clears and refills it in place, so the adapter keeps the same list.
     */
    private List<MoneyOrderSummaryModel> orderList = new ArrayList<>();
    private SummyDetailTurnOver turnOver;

    /**
     * Only 7, 30 and 365 are given a label, a request type and a date format; any other value
     * falls back to the 7-day label and request type.
     */
    private int dayCount = 7; // 几日的统计数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and the first load starts only once per instance; later calls reuse
        // the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_statistics_money_detail, null);
            initViews();
            setListeners();
            initDayText();
        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before being returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    public void setDrugStoreInfoId(long mDrugStoreInfoId) {
        this.drugStoreInfoId = mDrugStoreInfoId;
    }

    private void initViews() {
        progressLayout = (ProgressLayout) rootView.findViewById(R.id.lay_progress);

        listView = (EndlessListView) rootView.findViewById(R.id.list_view);
        adapter = new MoneySummaryAdapter(context, orderList);
        listView.setAdapter(adapter);

        dayNumView = (TextView) rootView.findViewById(R.id.tv_day_num);
        totalNumView = (TextView) rootView.findViewById(R.id.tv_total_num);
        lineChart = (StatisticsLineChart) rootView.findViewById(R.id.line_chart);

        ptrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.lay_ptr);
    }

    private void setListeners() {
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry shows the full progress screen again, as on the first load.
                loadData(true, false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // ptr下拉刷新事件处理
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame frame) {
                // Pull-to-refresh passes isRefresh true, so the progress and error screens stay
                // hidden while the pull header shows progress.
                loadData(false, true);
            }
        });

        // 触摸列表时通知下拉刷新布局
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pulling is turned off while a finger is down on the list, so dragging the list
                // does not also start a refresh; it is turned back on when the touch ends or is
                // cancelled.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ptrLayout.setPullDisabled(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        ptrLayout.setPullDisabled(false);
                        break;
                }
                // Returning false leaves the event to the list, so it still scrolls and gets
                // clicks.
                return false;
            }
        });
        // 监听是否需要刷新
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pulling is turned back on only when the first row is visible with its top at
                // zero, meaning the list is scrolled fully to the top.
                if (firstVisibleItem == 0) {
                    View topChildView = listView.getChildAt(0);
                    if (topChildView != null && topChildView.getTop() == 0) {
                        ptrLayout.setPullDisabled(false);
                    }
                }
            }
        });
    }

    private void initDayText() {
        String dayDesc = "7天";
        // The label has to match the span set through setDays; this method also starts the first
        // load, so it runs only from the first onCreateView.
        if (dayCount == 30) {
            dayDesc = "30天";
        } else if (dayCount == 365) {
            dayDesc = "近1年";
        }

        dayNumView.setText(dayDesc);

        // 请求数据
        loadData(false, false);
    }

    /**
     * A null date gives an empty label; with 365 days, year and month are shown, otherwise month
     * and day.
     */
    private String formatDate(Date date) {
        if (date == null) {
            return "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
            if (dayCount == 365) {
                sdf = new SimpleDateFormat("yyyy年MM月");
            }
            return sdf.format(date);
        }
    }

    public void setDays(int days) {
        this.dayCount = days;
    }

    private void loadData(final boolean isFromError, final boolean isRefresh) {
        // 准备请求的参数
        Map<String, Object> inMap = new HashMap<>();
        // The span is sent as a request type: 7 gives 1, 30 gives 2, 365 gives 3, and any other
        // span keeps 1.
        int type = 1;
        switch (dayCount) {
            case 7:
                type = 1;
                break;
            case 30:
                type = 2;
                break;
            case 365:
                type = 3;
                break;
        }
        inMap.put("searchType", type);
        inMap.put("drugstoreInfoId", drugStoreInfoId);

        // A pull refresh already shows its own header, so only the other loads switch to the full
        // progress view.
        if (!isRefresh) {
            progressLayout.showProgress();
        }
        // 发送请求
        ReportApi.getOrderBusinessCountDetail(inMap, new ResponseCallback(context) {
            @Override
            public void onSuccess(ResponseEntity rsp) {
                if (rsp.getSuccess()) {
                    progressLayout.showContent();

                    SummyDetailTurnOver turnOver = (SummyDetailTurnOver) rsp.getEntity();
                    // Kept in a field so renderChart can read the overall total after the post.
                    StatisticsMoneyDetailFragment.this.turnOver = turnOver;
                    List<MoneyOrderSummaryModel> tempList = turnOver.getResultList();

                    // The list is cleared and refilled in place rather than replaced, because the
                    // adapter and the chart callbacks hold this same list; a null result list
                    // leaves it empty.
                    orderList.clear();
                    if (tempList == null)
                        tempList = new ArrayList<>();
                    orderList.addAll(tempList);
                    adapter.notifyDataSetChanged();

                    //处理图表
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posting runs the chart after the current callback returns, once the
                            // list and adapter are updated.
                            renderChart(isFromError);
                        }
                    });
                } else {
                    // When the server sends no message, a fixed fallback text is shown instead.
                    if (StringUtils.isEmpty(rsp.getMessage())) {
                        StatisticsMoneyDetailFragment.this.showToast("获取统计数据失败");
                    } else {
                        StatisticsMoneyDetailFragment.this.showToast(rsp.getMessage());
                    }
                    if (!isRefresh) {
                        progressLayout.showError();
                    }
                }
                // The pull header is closed after every response, whether or not it succeeded, so
                // a refresh never stays open.
                ptrLayout.refreshComplete();
            }

            @Override
            public void onError(VolleyError e) {
                // The error screen is shown only for non-refresh loads, matching the progress view
                // shown in loadData.
                super.onError(e);
                if (!isRefresh)
                    progressLayout.showError();
                ptrLayout.refreshComplete();
            }
        });
    }

    private void renderChart(boolean isFromError) {
        // With no rows, only a toast is shown and the chart is left as it was.
        if (orderList == null || orderList.size() <= 0){ // 无数据
            showToast("没有数据");
        } else { // 有数据
            // For 7 and 30 days the row count must equal the span, for example exactly 7 rows; the
            // 365-day span accepts any number of rows.
            if (orderList.size() != dayCount && dayCount != 365) { // 数据存在且数量有误的情况
                showToast("数据有误");
            } else {
                int size = orderList.size();
                ArrayList<Entry> totalList = new ArrayList<>();
                float minTotal = 0;
                for (int i = 0; i < orderList.size(); i++) {
                    // The list is read from its end, so chart x 0 is the last row; with 7 rows, x
                    // 0 reads index 6 and x 6 reads index 0.
                    float val = (float) orderList.get(size - 1 - i).getSameDayBusinessMoney();
                    if (minTotal == 0 || val < minTotal) {
                        minTotal = val;
                    }

                    totalList.add(new Entry(i, val));
                }

                // 累计营收额
                totalNumView.setText(StringUtils.formatMoney(turnOver.getAllMoney()));
                // 日交易额
                ArrayList<Entry> onlineList = new ArrayList<>();
                float minOnline = 0;
                for (int i = 0; i < orderList.size(); i++) {
                    float val = (float) orderList.get(size - 1 - i).getSameDayBusinessMoney();
                    if (minOnline == 0 || val < minOnline) {
                        minOnline = val;
                    }
                    onlineList.add(new Entry(i, val));
                }

                // Only totalList is added to the chart as a line.
                lineChart.addLineDataSet(totalList, R.color.app_bg_green, R.drawable.shape_fill_green);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                Date endDate = calendar.getTime();

                // Moving back dayCount minus one days makes the range include today; with 7 days
                // the start is 6 days before today.
                calendar.add(Calendar.DAY_OF_YEAR, -dayCount + 1);
                Date startDate = calendar.getTime();
                //设置日期
                lineChart.setDateRange(formatDate(startDate), formatDate(endDate));
                //选中点的提示内容
                lineChart.setSelectedListener(new StatisticsMarkerView.RefreshListener() {
                    @Override
                    public String formatTitle(Entry e) {
                        // This undoes the reversal from the chart loops: x maps back to index size
                        // minus 1 minus x.
                        MoneyOrderSummaryModel model = orderList.get(orderList.size() - 1 - (int)e.getX());
                        if (model == null) {
                            return "";
                        } else {
                            String time = model.getDate();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                            SimpleDateFormat showSdf = new SimpleDateFormat("yyyy年MM月dd日");
                            // Rows for the 365-day span carry year and month only, so they are
                            // parsed as yyyyMM; a parse failure gives an empty title.
                            if (dayCount == 365) {
                                sdf = new SimpleDateFormat("yyyyMM");
                                showSdf = new SimpleDateFormat("yyyy年MM月");
                            }
                            try {
                                Date date = sdf.parse(time);
                                time = showSdf.format(date);
                            } catch (Exception ee) {
                                ee.printStackTrace();
                                time = "";
                            }
                            return time;
                        }
                    }

                    @Override
                    public void bindRow(int position, Entry e, View container, View vColor, TextView tvContent) {
                        // Only marker row 0 is used, for that day's business money; rows 1 and 2
                        // are hidden.
                        switch (position) {
                            case 0: { // 当日营业额
                                container.setVisibility(View.VISIBLE);
                                vColor.setBackgroundResource(R.color.app_bg_green);
                                String text = "当日营业额：¥" +
                                        StringUtils.formatMoney(orderList.get(orderList.size() - 1 - (int)e.getX()).getSameDayBusinessMoney());
                                tvContent.setText(text);
                            }
                            break;
                            case 1: {
                                container.setVisibility(View.GONE);
                            }
                            break;
                            case 2: {
                                container.setVisibility(View.GONE);
                            }
                            break;
                        }
                    }
                });
                // The date range, line data and marker listener are set before applying and
                // refreshing, so the chart draws with all of them.
                lineChart.applyData();
                lineChart.refresh();
            }
        }
    }

    /**
     * 无数据时加载
     */
    public void refresh() {
        // Data is reloaded only when the list is empty, so switching back to a page that already
        // loaded does not send a new request.
        if (orderList == null || orderList.size() <= 0) {
            loadData(true, false);
        }
    }
}
