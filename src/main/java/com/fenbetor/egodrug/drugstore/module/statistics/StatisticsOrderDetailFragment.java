/*
 * Shows order statistics for one drugstore over a 7, 30 or 365 day window, as a list plus a
 * three-line chart. The store id and window are set before the view is built. onCreateView wires
 * the views and listeners, and initDayText triggers the first loadData. loadData maps days to a
 * searchType and calls ReportApi. On success, orderList (the list handed to the adapter) is
 * cleared and refilled, and refreshChart is posted to the handler to rebuild the chart from it.
 * The root view is built once and reused when the view is recreated.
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
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.ReportApi;
import com.fenbetor.egodrug.drugstore.model.MoneyOrderSummaryModel;
import com.fenbetor.egodrug.drugstore.model.SummyDetailTurnOver;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计订单详情 Fragment
 *
 */
public class StatisticsOrderDetailFragment extends BaseFragment {

    private ProgressLayout progressLayout;
    private EndlessListView listView;
    private OrderSummaryAdapter adapter;
    private PtrClassicFrameLayout ptrLayout;
    private TextView dayText, totalText;
    private StatisticsLineChart lineChart;
    /**
     * Last successful response; refreshChart reads the window's total completed count from it.
     */
    private SummyDetailTurnOver turnOver;
    private long drugStoreInfoId;
    /**
     * Bound to the looper of the thread that constructs the fragment; used to defer the chart
     * rebuild.
     */
    private Handler handler = new Handler();
    // 7 30 365
    private int days = 7;
    /**
     * Cleared and refilled in place rather than replaced, because this instance was passed to the
     * adapter; the chart marker callbacks also index into it.
     */
    private List<MoneyOrderSummaryModel> orderList = new ArrayList<MoneyOrderSummaryModel>();

    public StatisticsOrderDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives across onCreateView calls, so the views, listeners and first load are
        // set up only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_statistics_order_detail, null);

            initViews();
            initListeners();

            initDayText();
        } else {
            // A reused root view may still be attached to its previous container, and Android
            // refuses to add a view that already has a parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Must be called before the view is created, because the first loadData in onCreateView sends
     * this id.
     */
    public void setDrugStoreInfoId(long mDrugStoreInfoId) {
        this.drugStoreInfoId = mDrugStoreInfoId;
    }

    private void initViews() {
        progressLayout = (ProgressLayout) rootView.findViewById(R.id.lay_progress);

        // 初始化订单列表
        listView = (EndlessListView) rootView.findViewById(R.id.list_view);
        adapter = new OrderSummaryAdapter(context, orderList);
        listView.setAdapter(adapter);

        dayText = (TextView) rootView.findViewById(R.id.tv_day_num);
        totalText = (TextView) rootView.findViewById(R.id.tv_total_num);

        lineChart = (StatisticsLineChart) rootView.findViewById(R.id.line_chart);

        // 初始化下拉刷新
        ptrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.lay_ptr);
    }

    private void initListeners() {
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry starts from the error state, so it reloads with the full progress overlay
                // (isRefresh false).
                loadData(true, false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // 设置下拉刷新监听器
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame frame) {
                // isRefresh is true, so the progress overlay is not shown, and a failure leaves
                // the current content visible.
                loadData(false, true);
            }
        });

        // 设置listview的touch监听器
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pulling is blocked while a finger is on the list, so a drag scrolls the list; it
                // is re-enabled on release or cancel. Returning false lets the list still handle
                // the event.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ptrLayout.setPullDisabled(true);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ptrLayout.setPullDisabled(false);
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        // 设置listview的scroll监听器
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Re-enables pulling once the list rests fully at the top, i.e. the first row's
                // top edge is at 0.
                if (firstVisibleItem == 0) {
                    View topChildView = listView.getChildAt(0);
                    int top = topChildView.getTop();
                    if (top == 0) {
                        ptrLayout.setPullDisabled(false);
                    }
                }
            }
        });
    }

    /**
     * Any days value other than 30 or 365 gets the 7-day label; the first load starts here.
     */
    private void initDayText() {
        String dayDesc = "7天";
        if (days == 30) {
            dayDesc = "30天";
        } else if (days == 365) {
            dayDesc = "近1年";
        }

        dayText.setText(dayDesc);

        loadData(false, false);
    }

    /**
     * 格式化日期
     */
    private String formatDate(Date date) {
        if (date == null) {
            return "";
        }

        // Daily windows show month and day; the one-year window shows year and month.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        if (days == 365) {
            sdf = new SimpleDateFormat("yyyy年MM月");
        }
        return sdf.format(date);
    }

    public void setDays(int days) {
        this.days = days;
    }

    /**
     * 刷新数据
     */
    private void loadData(final boolean isFromError, final boolean isRefresh) {
        Map<String, Object> inMap = new HashMap<String, Object>();

        // 1 近7天 2 近30天 3近1年
        int type = 1;
        // Maps the window to the server's searchType; an unexpected days value falls back to 1.
        switch (days) {
            case 7:
                type = 1;
                break;

            case 30:
                type = 2;
                break;

            case 365:
                type = 3;
                break;

            default:
                break;
        }

        inMap.put("searchType", type);
        inMap.put("drugstoreInfoId", drugStoreInfoId);

        // A pull refresh already shows its own indicator, so the full-screen progress is skipped.
        if (!isRefresh) {
            progressLayout.showProgress();
        }
        ReportApi.getOrderBusinessCountDetail(inMap, new ResponseCallback(context) {

            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getSuccess()) {
                    progressLayout.showContent();

                    SummyDetailTurnOver turnOver = (SummyDetailTurnOver) response.getEntity();
                    StatisticsOrderDetailFragment.this.turnOver = turnOver;

                    List<MoneyOrderSummaryModel> tempList = turnOver.getResultList();

                    // The list is emptied before the null check, so a null result list leaves the
                    // adapter empty.
                    orderList.clear();
                    if (tempList == null) {
                        tempList = new ArrayList<MoneyOrderSummaryModel>();
                    }

                    orderList.addAll(tempList);
                    adapter.notifyDataSetChanged();

                    // Posting runs the chart rebuild as a later message on the handler's queue,
                    // after this callback has updated the list.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshChart(isFromError);
                        }
                    });
                } else {
                    if (StringUtils.isEmpty(response.getMessage())) {
                        showToast("获取统计数据失败");
                    } else {
                        showToast(response.getMessage());
                    }
                    if (!isRefresh) {
                        progressLayout.showError();
                    }
                }

                // Reached on both success and failure, so a running pull refresh always ends.
                ptrLayout.refreshComplete();
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);

                if (!isRefresh) {
                    progressLayout.showError();
                }
                ptrLayout.refreshComplete();
            }
        });
    }

    /**
     * 刷新图表
     */
    private void refreshChart(boolean isFromError) {
        if (orderList == null || orderList.size() <= 0) {
            showToast("没有数据");
            return;
        }

        // For 7 and 30 days the list must hold exactly one row per day; the one-year window skips
        // this check. E.g. 29 rows for a 30-day window show the error toast and leave the chart
        // unchanged.
        if (orderList.size() != days && days != 365) {
            showToast("数据有误");
            return;
        }

        int size = orderList.size();

        // 当日订单数
        ArrayList<Entry> todayList = new ArrayList<Entry>();
        float todayMin = 0f;
        // Rows are read in reverse: x = i takes element size-1-i. With 7 rows, x=0 is the last row
        // and x=6 the first. The marker callbacks below invert this mapping.
        for (int i = 0; i < orderList.size(); i++) {
            float val = orderList.get(size - 1 - i).getSameDayOrderCount();
            if (todayMin == 0 || val < todayMin) {
                todayMin = val;
            }
            todayList.add(new Entry(i, val));
        }

        // 完成订单数
        ArrayList<Entry> doneList = new ArrayList<Entry>();
        float doneMin = 0f;
        for (int i = 0; i < orderList.size(); i++) {
            float val = orderList.get(size - 1 - i).getCompleteOrderCount();
            if (doneMin == 0 || val < doneMin) {
                doneMin = val;
            }
            doneList.add(new Entry(i, val));
        }

        DecimalFormat df = new DecimalFormat("0");
        // The window total comes from the response, not from summing the rows; the pattern "0"
        // prints it with no decimals.
        totalText.setText(df.format(turnOver.getAllComCount()));

        // 关闭订单数
        ArrayList<Entry> closeList = new ArrayList<Entry>();
        float closeMin = 0f;
        for (int i = 0; i < orderList.size(); i++) {
            float val = orderList.get(size - 1 - i).getCloseOrderCount();
            if (closeMin == 0 || val < closeMin) {
                closeMin = val;
            }
            closeList.add(new Entry(i, val));
        }

        // 当日订单
        lineChart.addLineDataSet(todayList, R.color.jadegreen, R.drawable.shape_fill_green);
        // 完成订单
        lineChart.addLineDataSet(doneList, R.color.mango, R.drawable.shape_fill_orange);
        // 关闭订单
        lineChart.addLineDataSet(closeList, R.color.pinkishGreyTwo, R.drawable.shape_fill_gray);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        Date endDate = calendar.getTime();
        // The start is days-1 days before today, so the range covers days calendar days including
        // today; e.g. days 7 on the 10th gives the 4th to the 10th.
        calendar.add(Calendar.DAY_OF_YEAR, -days + 1);
        Date startDate = calendar.getTime();
        lineChart.setDateRange(formatDate(startDate), formatDate(endDate));

        // set marker view to display current value
        lineChart.setSelectedListener(new StatisticsMarkerView.RefreshListener() {

            @Override
            public String formatTitle(Entry entry) {
                // Inverts the x mapping used to build the entries. Dates are parsed as yyyyMMdd,
                // or yyyyMM for the year window, and an unparseable date yields an empty title.
                MoneyOrderSummaryModel model = orderList.get(orderList.size() - 1 - (int) entry.getX());
                if (model == null) {
                    return "";
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                SimpleDateFormat showSdf = new SimpleDateFormat("yyyy年MM月dd日");
                if (days == 365) {
                    sdf = new SimpleDateFormat("yyyyMM");
                    showSdf = new SimpleDateFormat("yyyy年MM月");
                }

                try {
                    Date date = sdf.parse(model.getDate());
                    return showSdf.format(date);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return "";
            }

            @Override
            public void bindRow(int index, Entry entry, View rowView, View colorView, TextView descView) {
                String text;
                MoneyOrderSummaryModel model = null;
                // index follows the order the data sets were added: 0 today, 1 completed, 2
                // closed. Any other index leaves the row untouched.
                switch (index) {
                    // 当日订单数
                    case 0:
                        rowView.setVisibility(View.VISIBLE);
                        colorView.setBackgroundResource(R.color.jadegreen);
                        model = orderList.get(orderList.size() - 1 - (int) entry.getX());
                        text = "当日订单：" + model.getSameDayOrderCount();
                        descView.setText(text);
                        break;

                    // 完成订单数
                    case 1:
                        rowView.setVisibility(View.VISIBLE);
                        colorView.setBackgroundResource(R.color.mango);
                        model = orderList.get(orderList.size() - 1 - (int) entry.getX());
                        text = "完成订单：" + model.getCompleteOrderCount();
                        descView.setText(text);
                        break;

                    // 关闭订单数
                    case 2:
                        rowView.setVisibility(View.VISIBLE);
                        colorView.setBackgroundResource(R.color.pinkishGreyTwo);
                        model = orderList.get(orderList.size() - 1 - (int) entry.getX());
                        text = "关闭订单：" + model.getCloseOrderCount();
                        descView.setText(text);
                        break;
                }
            }
        });

        lineChart.applyData();
        lineChart.refresh();
    }

    /**
     * 当选择到此 Fragment 判断数据是否为空，若为空就加载数据
     */
    public void loadIfEmpty() {
        // Only loads when no rows are present, so returning to a page that already has data sends
        // no request; it uses the progress overlay like a retry.
        if (orderList == null || orderList.size() <= 0) {
            loadData(true, false);
        }
    }

}
