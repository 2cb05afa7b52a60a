/*
 * Shows member statistics for one drugstore over 7, 30 or 365 days, as a list of rows plus a
 * two-line chart of added and active members. The owner must call setDrugStoreInfoId and
 * setDayCount before the view is created, because onCreateView runs initDayLabel, which starts the
 * first loadData at once. loadData refills the models list in place, and the adapter and the chart
 * both read that same list. It then posts renderChart to the main-thread handler, which rebuilds
 * the chart and the loss figures. Retry, pull-to-refresh and ensureDataLoaded all re-enter
 * loadData, while touch and scroll listeners on the list switch the pull gesture off and on.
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
import android.widget.LinearLayout;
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

public class MemberDetailFragment extends BaseFragment {

    private long drugStoreInfoId;
    private PtrClassicFrameLayout ptrLayout;
    private ProgressLayout progressLayout;
    private EndlessListView listView;
    private MemberSummaryAdapter memberAdapter;

    private LinearLayout lostCountLayout;
    private LinearLayout lostRateLayout;
    private TextView dayNumView;
    private TextView totalNumView;
    private TextView totalRateView;
    private StatisticsLineChart lineChart;

    /**
     * Created with the fragment on the main thread, so renderChart runs on the UI thread through
     * it.
     */
    private Handler handler = new Handler();
    /**
     * Filled only when dayCount is 365, and read only in renderChart's 365 branch for the loss
     * count and rate, so the year view needs a successful load before it draws.
     */
    private SummyDetailTurnOver summaryDetail;

    // 默认显示7天的数据
    private int dayCount = 7;
    /**
     * The same instance is handed to MemberSummaryAdapter, so it must be refilled with clear and
     * addAll and never replaced, or the list would keep showing the old rows.
     */
    private List<MoneyOrderSummaryModel> models = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView survives view recreation: on reuse it is detached from its old parent, because
        // a view can have only one parent, and setup and the first load are not repeated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_statistics_menber_detail, null);
            initViews();
            initListeners();
            initDayLabel();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Read by loadData as drugstoreInfoId, so it has to be set before onCreateView triggers the
     * first request.
     */
    public void setDrugStoreInfoId(long mDrugStoreInfoId) {
        this.drugStoreInfoId = mDrugStoreInfoId;
    }

    // 初始化视图，并拿到各个控件的引用
    private void initViews() {

        progressLayout = (ProgressLayout) rootView.findViewById(R.id.lay_progress);
        listView = (EndlessListView) rootView.findViewById(R.id.list_view);
        // The adapter keeps a reference to models rather than a copy of it, which is why loadData
        // only needs notifyDataSetChanged.
        memberAdapter = new MemberSummaryAdapter(this.context, models);
        listView.setAdapter(memberAdapter);
        dayNumView = (TextView) rootView.findViewById(R.id.tv_day_num);
        totalNumView = (TextView) rootView.findViewById(R.id.tv_total_num);
        lineChart = (StatisticsLineChart) rootView.findViewById(R.id.line_chart);
        ptrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.lay_ptr);
        lostCountLayout = (LinearLayout)rootView.findViewById(R.id.ll_lostcount);
        lostRateLayout = (LinearLayout)rootView.findViewById(R.id.ll_lostrate);
        totalRateView = (TextView)rootView.findViewById(R.id.tv_total_rate);
    }
    // 初始化事件监听
    private void initListeners() {
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // isFromError true and isRefresh false, so the progress overlay replaces the error
                // view while the request runs.
                loadData(true, false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame frame) {
                // isRefresh true skips the progress overlay; the pull header shows progress until
                // refreshComplete is called in either callback.
                loadData(false, true);
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down on the list, pulling is disabled so that scrolling the
                // list cannot start a refresh; up or cancel turns it back on. Returning false
                // leaves normal list scrolling untouched.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        MemberDetailFragment.this.ptrLayout.setPullDisabled(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        MemberDetailFragment.this.ptrLayout.setPullDisabled(false);
                        break;
                }
                return false;
            }
        });

        // 列表滚动到顶部时重新允许下拉刷新
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pulling is re-enabled only when the first row is visible and its top is exactly
                // 0; a first row scrolled partly off screen has a negative top and keeps pulling
                // off.
                if (firstVisibleItem == 0) {
                    View topChildView = listView.getChildAt(0);
                    if (topChildView != null && topChildView.getTop() == 0) {
                        ptrLayout.setPullDisabled(false);
                    }
                }
            }
        });
    }
    /**
     * Any dayCount other than 30 or 365 gets the "7天" label; it then starts the first load with
     * the progress overlay showing.
     */
    private void initDayLabel() {
        String dayDesc = "7天";
        if (dayCount == 30) {
            dayDesc = "30天";
        } else if (dayCount == 365) {
            dayDesc = "近1年";
        }
        dayNumView.setText(dayDesc);
        loadData(false, false);
    }
    // 格式化日期
    private String formatDate(Date date) {
        // A null date gives an empty label; the year view uses year and month, other views month
        // and day.
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        if (dayCount == 365) {
            sdf = new SimpleDateFormat("yyyy年MM月");
        }
        return sdf.format(date);
    }
    // 设定显示天数，可设7天，30天，365天
    public void setDayCount(int days) {
        // Must be called before the view exists: the label, searchType, the size check in
        // renderChart and all date formats read it.
        dayCount = days;
    }
    /**
     * 请求 加载数据.
     *
     * @param isFromError 是否从错误状态中恢复
     * @param isRefresh   是否是下拉刷新
     */
    private void loadData(final boolean isFromError, final boolean isRefresh) {
        Map<String, Object> inMap = new HashMap<>();
        // Maps 7 to 1, 30 to 2 and 365 to 3; any other dayCount keeps the default 1.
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

        if (!isRefresh) {
            progressLayout.showProgress();
        }

        ReportApi.getMemberCountDetail(inMap, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    progressLayout.showContent();

                    SummyDetailTurnOver summary = (SummyDetailTurnOver)response.getEntity();
                    // Only the year view stores the summary, because only that view shows the loss
                    // figures.
                    if(dayCount == 365){
                        summaryDetail = summary;
                    }

                    // 列表数据的填充
                    List<MoneyOrderSummaryModel> tempList = summary.getResultList();
                    // A null result list turns into an empty one, so the rows are still cleared;
                    // renderChart then shows "没有数据" and draws nothing.
                    models.clear();
                    if (tempList == null) {
                        tempList = new ArrayList<>();
                    }
                    models.addAll(tempList);
                    memberAdapter.notifyDataSetChanged();

                    // Posting defers the chart work until this callback has returned, so it runs
                    // after the list refill and the adapter notification.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            renderChart(isFromError);
                        }
                    });
                } else {
                    // Falls back to a fixed message when the server sends none; the error view is
                    // shown only when this was not a pull refresh.
                    if(StringUtils.isEmpty(response.getMessage())){
                        showToast("获取统计数据失败");
                    }else{
                        showToast(response.getMessage());
                    }
                    if (!isRefresh) {
                        progressLayout.showError();
                    }
                }
                // Reached on success and on failure, so the pull header always stops, whether or
                // not this load came from a pull.
                ptrLayout.refreshComplete();
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // A failed pull refresh keeps the content on screen; only the other loads switch
                // to the error view.
                if (!isRefresh) {
                    progressLayout.showError();
                }
                ptrLayout.refreshComplete();
            }
        });
    }

    /**
     * 图表数据加载.
     *
     * @param isFromError 是否从错误状态中恢复
     */
    private void renderChart(boolean isFromError) {

        // 如果数据为空，直接显示错误
        if (models == null || models.size() <= 0) {
            showToast("没有数据");
            return;
        }

        // 排除天数不对的错误数据
        if (models.size() != dayCount && dayCount != 365) {
            // Example: a 30-day view that receives 29 rows stops here, and the chart keeps
            // whatever it showed before; the year view accepts any non-zero row count.
            showToast("数据有误");
            return;
        }

        // 绘制所有点，共2条折线
        int size = models.size();

        // 新增会员
        ArrayList<Entry> totalList = new ArrayList<>();
        float minTotal = 0f;
        for (int i = 0; i < models.size(); i++) {
            // Reads models back to front, so x = 0 is the last row and x = size-1 the first; with
            // 7 rows, x = 0 is models[6]. formatTitle and bindRow undo this with size-1-x.
            float val = models.get(size - 1 - i).getAddMemberCount();
            if (minTotal == 0.0 || val < minTotal) minTotal = val;
            totalList.add(new Entry(i, val));
        }

        // 活跃会员
        ArrayList<Entry> onlineList = new ArrayList<>();
        float minOnline = 0f;
        for (int i = 0; i < models.size(); i++) {
            float val = models.get(size - 1 - i).getLineMemberCount();
            if (minOnline == 0.0 || val < minOnline) minOnline = val;
            onlineList.add(new Entry(i, val));
        }

        // 流失（近一年才有这些概念）
        if(this.dayCount == 365){
            this.lostCountLayout.setVisibility(View.VISIBLE);
            this.lostRateLayout.setVisibility(View.VISIBLE);
            // Relies on summaryDetail having been set by the same successful year-view load.
            this.totalNumView.setText(String.format("%d",this.summaryDetail.getLossCount()));
            // %.0f rounds to a whole number before the percent sign, so 12.6 shows as "13%".
            this.totalRateView.setText(String.format("%.0f%%",this.summaryDetail.getLossRate()));
        }else{
            // INVISIBLE rather than GONE keeps the space reserved, so the layout does not shift
            // between the year view and the others.
            this.lostCountLayout.setVisibility(View.INVISIBLE);
            this.lostRateLayout.setVisibility(View.INVISIBLE);
        }

        // 数据载入
        lineChart.addLineDataSet(totalList, R.color.app_bg_green, R.drawable.shape_fill_green);
        lineChart.addLineDataSet(onlineList, R.color.chart_blue, R.drawable.shape_fill_blue);

        // 日期范围
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        Date endDate = calendar.getTime(); // 今天
        // Moves back dayCount-1 days so today is included: for 7 days the range is today and the
        // six days before it, and for 365 the end labels show only year and month.
        calendar.add(Calendar.DAY_OF_YEAR, -dayCount + 1);
        Date startDate = calendar.getTime();

        lineChart.setDateRange(formatDate(startDate), formatDate(endDate));
        lineChart.setSelectedListener(new StatisticsMarkerView.RefreshListener() {
            @Override
            public String formatTitle(Entry entry) {

                // Undoes the reversal used when the entries were built, so entry x maps back to
                // its row in models.
                MoneyOrderSummaryModel model = models.get(models.size() - 1 - (int) entry.getX());
                if (model == null) return "";
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                SimpleDateFormat showSdf = new SimpleDateFormat("yyyy年MM月dd日");
                // A 4-character date is parsed as MMdd, a year-view date as yyyyMM, and anything
                // else as yyyyMMdd; if parsing fails the stack trace is printed and the title is
                // empty.
                if (model.getDate().length() == 4) {
                    sdf = new SimpleDateFormat("MMdd");
                    showSdf = new SimpleDateFormat("MM月dd日");
                } else if (dayCount == 365) {
                    sdf = new SimpleDateFormat("yyyyMM");
                    showSdf = new SimpleDateFormat("yyyy年MM月");
                }

                try {
                    Date date = sdf.parse(model.getDate());
                    return showSdf.format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            public void bindRow(int position, Entry entry, View container, View vColor, TextView tvContent) {
                // Marker row 0 shows added members and row 1 active members; row 2 is hidden
                // because the chart only has two lines.
                switch (position) {
                    case 0:
                        container.setVisibility(View.VISIBLE);
                        vColor.setBackgroundResource(R.color.app_bg_green);
                        String text = "新增会员：" + models.get(models.size() - 1 - (int) entry.getX()).getAddMemberCount();
                        tvContent.setText(text);
                        break;
                    case 1:
                        container.setVisibility(View.VISIBLE);
                        vColor.setBackgroundResource(R.color.chart_blue);
                        String text1 = "活跃会员：" + models.get(models.size() - 1 - (int) entry.getX()).getLineMemberCount();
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

    /**
     * 数据为空时重新加载
     */
    public void ensureDataLoaded() {
        // Loads only when no rows are held, with isFromError true; a page that already has rows is
        // not fetched again when it is reselected.
        if (models == null || models.size() <= 0) {
            loadData(true, false);
        }
    }
}
