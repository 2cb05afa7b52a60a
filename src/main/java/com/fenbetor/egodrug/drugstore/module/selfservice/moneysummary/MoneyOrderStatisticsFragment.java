/*
 * Shows one device's payment and refund order counts over a fixed period as a line chart, a totals
 * line and a list of entries. dayCount, set before the view exists, picks the label, the request
 * type and the chart's date range. loadData fetches the summaries, stores them reversed in a list
 * shared with the adapter, then posts renderChart, which builds the two series and the totals.
 * Pull-to-refresh, the error retry and loadIfEmpty all go through loadData and differ only in
 * whether the progress and error screens are used.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice.moneysummary;

import android.content.Context;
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
import com.fenbetor.egodrug.drugstore.api.SelfServiceApi;
import com.fenbetor.egodrug.drugstore.model.MoneyOrderSummaryModel;
import com.fenbetor.egodrug.drugstore.module.selfservice.SelfServiceOrdersActivity;
import com.fenbetor.egodrug.drugstore.module.selfservice.adapter.MoneyOrderSummaryAdapter2;
import com.fenbetor.egodrug.drugstore.module.statistics.StatisticsLineChart;
import com.fenbetor.egodrug.drugstore.module.statistics.StatisticsMarkerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoneyOrderStatisticsFragment extends BaseFragment {

    private ProgressLayout progressLayout;
    private EndlessListView listView;
    private MoneyOrderSummaryAdapter2 adapter;
    private TextView dayNumView;
    private TextView totalNumView;
    private StatisticsLineChart lineChart;
    private PtrClassicFrameLayout refreshLayout;

    private long deviceInfoId;
    private String deviceName;
    /**
     * Used to post chart rendering so it runs after the list update.
     */
    private Handler handler = new Handler();

    /**
     * Period in days; the code handles 7, 30 and 365, and any other value falls back to the 7-day
     * label and request type.
     */
    private int dayCount = 7;

    /**
     * Shared by reference with the adapter, so loadData refills this same list and then only needs
     * notifyDataSetChanged.
     */
    private List<MoneyOrderSummaryModel> summaries = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_selfservice_statistics_order_detail, null);
            initViews();
            initListeners();
            // setupDayRange runs once when the view is built, so setDevice and setDayCount must be
            // called before that.
            setupDayRange();

        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews() {
        progressLayout = (ProgressLayout) rootView.findViewById(R.id.lay_progress);
        listView = (EndlessListView) rootView.findViewById(R.id.list_view);
        adapter = new MoneyOrderSummaryAdapter2(context, summaries);
        listView.setAdapter(adapter);

        dayNumView = (TextView) rootView.findViewById(R.id.tv_day_num);
        totalNumView = (TextView) rootView.findViewById(R.id.tv_total_num);

        lineChart = (StatisticsLineChart) rootView.findViewById(R.id.line_chart);

        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.lay_ptr);

    }

    private void initListeners() {
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // A retry from the error screen shows the progress screen again.
                loadData(true, false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes summaries directly because the adapter shows that list
                // in the same order; the raw date string is passed to the orders screen unchanged.
                MoneyOrderSummaryModel model = summaries.get(position);
                String date = model.getDate();
                SelfServiceOrdersActivity.startWithDevice(context, date, deviceInfoId, deviceName);
            }
        });
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame frame) {
                loadData( false, true);
            }
        });
        // Pull-to-refresh is disabled while a finger is down on the list, so a drag of the list is
        // not taken as a pull; lifting the finger or cancelling enables it again.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:  //按下
                        refreshLayout.setPullDisabled(true);
                        break;
                    case MotionEvent.ACTION_UP://弹起
                    case MotionEvent.ACTION_CANCEL:
                        refreshLayout.setPullDisabled(false);
                        break;
                }
                return false;
                //事件不拦截，往往后走
            }

        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull is enabled again once the first row's top is at 0, so a pull from the fully
                // scrolled-up list can still refresh.
                if (firstVisibleItem == 0) {
                    View topChildView = listView.getChildAt(0);
                    if (topChildView == null) {
                        return;
                    }
                    int top = topChildView.getTop();
                    if (top == 0) {
                        refreshLayout.setPullDisabled(false);
                    }
                }
            }
        });
    }


    public void setDevice(long deviceInfoId, String name) {
        this.deviceInfoId = deviceInfoId;
        this.deviceName = name;
    }

    private void setupDayRange() {
        // The 7-day label is the default; only 30 and 365 replace it.
        String dayDesc = "7天";
        if (this.dayCount == 30) {
            dayDesc = "30天";
        } else if (this.dayCount == 365) {
            dayDesc = "近1年";
        }
        this.dayNumView.setText(dayDesc);
        loadData(false, false);
    }

    private String formatDate(Date date) {
        // A null date gives an empty label.
        if (date == null) {
            return "";
        }

        // The yearly view labels by year and month, the others by month and day.
        if (dayCount == 365) {
            return StringUtils.formatDate(date, "yyyy年MM月");
        }
        return StringUtils.formatDate(date, "MM月dd日");
    }

    public void setDayCount(int days) {
        dayCount = days;
    }

    /**
     * isRefresh decides whether the progress and error screens are used, since a pull refresh
     * shows its own indicator; isFromError is only passed on to renderChart.
     */
    private void loadData(final boolean isFromError, final boolean isRefresh) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("deviceInfoId", deviceInfoId);
        int type = 1;
        // Day counts map to request types: 7 to 1, 30 to 5 and 365 to 6. Any other count keeps 1.
        switch (this.dayCount) {
            case 7:
                type = 1;
                break;
            case 30:
                type = 5;
                break;
            case 365:
                type = 6;
                break;
        }
        inMap.put("countDateType", type);
        if (!isRefresh) {
            progressLayout.showProgress();
        }
        SelfServiceApi.getTurnover(inMap, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    progressLayout.showContent();
                    List<MoneyOrderSummaryModel> tempList = (List<MoneyOrderSummaryModel>) response.getEntity();
                    // Old summaries are cleared before the new ones are added, and a null entity
                    // is treated as an empty list.
                    summaries.clear();
                    if (tempList == null) {
                        tempList = new ArrayList<>();
                    }
                    int size = tempList.size();
                    // The response is copied in reverse, so a response of A, B, C is stored as C,
                    // B, A.
                    for (int i = 0; i < size; i++) {
                        summaries.add(tempList.get(size - 1 - i));
                    }
                    adapter.notifyDataSetChanged();

                    // Rendering is posted so it runs after this callback returns, when the adapter
                    // has already been told about the new data.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            renderChart(isFromError);
                        }
                    });
                } else {
                    if (StringUtils.isEmpty(response.getMessage())) {
                        showMessage("获取统计数据失败");
                    } else {
                        showMessage(response.getMessage());
                    }
                    if (!isRefresh) {
                        progressLayout.showError();
                    }
                }
                // The pull indicator is finished on success and on failure alike.
                refreshLayout.refreshComplete();
            }

            @Override
            public void onError(VolleyError error) {
                // The base callback handles the error first; the error screen appears only for
                // loads that are not pull refreshes.
                super.onError(error);
                if (!isRefresh) {
                    progressLayout.showError();
                }
                refreshLayout.refreshComplete();
            }
        });
    }

    private void renderChart(boolean isFromError) {
        if (summaries != null && summaries.size() > 0) {
            // For 7 and 30 days the entry count must equal dayCount, or only a message is shown
            // and the chart is not redrawn. For 365 days any non-empty count is drawn. For
            // example, a 30-day page with 29 entries draws nothing.
            if (summaries.size() != dayCount && dayCount != 365) {
                showMessage("数据有误");
            } else {

            /**画总数*/
                int size = summaries.size();
                ArrayList<Entry> totalList = new ArrayList<>();
                float minTotal = 0;
                float totalInNum = 0;
                // Summaries are read from the end, which undoes loadData's reversal: stored C, B,
                // A become points A at x=0, B at 1 and C at 2.
                for (int i = 0; i < summaries.size(); i++) {
                    float val = summaries.get(size - 1 - i).getSumCount();
                    if (minTotal == 0 || val < minTotal) {
                        minTotal = val;
                    }
                    totalList.add(new Entry(i, val));
                    totalInNum += val;
                }
                /**画退款数*/
                float totalRefundNum = 0;
                ArrayList<Entry> onlineList = new ArrayList<>();
                float minOnline = 0;
                for (int i = 0; i < summaries.size(); i++) {
                    float val = summaries.get(size - 1 - i).getRefundNum();
                    if (minOnline == 0 || val < minOnline) {
                        minOnline = val;
                    }
                    onlineList.add(new Entry(i, val));
                    totalRefundNum += val;
                }
                // Both totals are sums over all points, printed with no decimals.
                this.totalNumView.setText(String.format("付款订单:%.0f笔    退款订单:%.0f笔",totalInNum, totalRefundNum));

                lineChart.addLineDataSet(totalList, R.color.jadegreen, R.color.transparent);
                lineChart.addLineDataSet(onlineList, R.color.reddishOrange, R.color.transparent);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                Date endDate = calendar.getTime();
                // The start is dayCount-1 days before today, so the range covers dayCount days
                // including today; for 7 days it starts 6 days back.
                calendar.add(Calendar.DAY_OF_YEAR, -dayCount + 1);
                Date startDate = calendar.getTime();
                lineChart.setDateRange(formatDate(startDate), formatDate(endDate));

                lineChart.setSelectedListener(new StatisticsMarkerView.RefreshListener() {
                    @Override
                    public String formatTitle(Entry e) {
                        // Turns the chart x back into a summaries index by reversing the walk used
                        // to build the points: with 7 entries, x=0 gives index 6.
                        int index = summaries.size() - 1 - (int) e.getX();
                        MoneyOrderSummaryModel model = summaries.get(index);
                        if (model == null) {
                            return "";
                        }
                        if (dayCount == 365) {
                            // In the yearly view the stored date is read as year and month; the
                            // other views read it as a full date.
                            return StringUtils.formatDate(StringUtils.parseDate(model.getDate(), "yyyyMM"), "yyyy年MM月");
                        }
                        return StringUtils.formatDate(StringUtils.parseDate(model.getDate(), "yyyyMMdd"), "yyyy年MM月dd日");
                    }

                    @Override
                    public void bindRow(int position, Entry e, View container, View vColor, TextView tvContent) {
                        ViewGroup.LayoutParams linearParams = vColor.getLayoutParams();
                        // The colour dot is forced to a 6 dp square.
                        linearParams.height = dpToPx(context, 6);
                        linearParams.width = dpToPx(context, 6);
                        vColor.setLayoutParams(linearParams);
                        // Marker row 0 shows the payment count, row 1 the refund count, and row 2
                        // is hidden.
                        switch (position) {
                            case 0:
                                container.setVisibility(View.VISIBLE);
                                vColor.setBackgroundResource(R.drawable.jadegreenpoint);
                                String text = "付款订单：" + summaries.get(summaries.size() - 1 - (int) e.getX()).getSumCount();
                                tvContent.setText(text);
                                break;
                            case 1:
                                container.setVisibility(View.VISIBLE);
                                vColor.setBackgroundResource(R.drawable.reddishorangepoint);
                                String text1 = "退款订单：" + summaries.get(summaries.size() - 1 - (int) e.getX()).getRefundNum();
                                tvContent.setText(text1);
                                break;
                            case 2:
                                container.setVisibility(View.GONE);
                                break;
                        }
                    }
                });
                lineChart.applyData();
                lineChart.refresh();
            }
        } else {
            showMessage("没有数据");
        }
    }

    public static int dpToPx(Context context, float dpValue) {
        // Scales dp by screen density and adds 0.5 before truncating, which rounds to the nearest
        // pixel: at density 2.75, 6 dp is 16.5, and 16.5 + 0.5 gives 17.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 列表为空时才加载
     */
    public void loadIfEmpty() {
        // The load runs with isRefresh false, so the progress screen shows while it is in flight.
        if (summaries == null || summaries.size() <= 0) {
            loadData(true, false);
        }
    }
}
