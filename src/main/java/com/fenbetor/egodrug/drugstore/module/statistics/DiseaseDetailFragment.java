/*
 * Shows one period of health-measurement statistics for a drugstore: a list of per-period rows, a
 * two-line chart comparing measurement counts with measure-and-purchase counts, and an overall
 * rate. The owner must call setDrugstoreInfoId and setDays before the view is created, because
 * onCreateView immediately labels the period and starts the first load. loadStatistics requests
 * the data and copies the result rows into summaryList, which the list adapter shares, then
 * schedules refreshChart to rebuild the chart from that same list. Loading is also started by the
 * error screen's retry, by pull-to-refresh, and by loadIfEmpty when the page is selected with no
 * rows.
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

public class DiseaseDetailFragment extends BaseFragment {

    private ProgressLayout progressLayout;
    private EndlessListView listView;
    private PtrClassicFrameLayout ptrLayout;
    private StatisticsLineChart lineChart;
    private TextView dayNumText;
    private TextView totalNumText;
    private Handler handler = new Handler();
    /**
     * Period length in days. Only 7, 30 and 365 map to distinct labels, request types and date
     * formats; any other value falls into the 7-day case in those branches.
     */
    private int dayCount = 7;
    private MoneyOrderSummaryAdapter adapter;
    /**
     * The same list instance the adapter reads, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<MoneyOrderSummaryModel> summaryList = new ArrayList<>();
    private long drugstoreInfoId;
    /**
     * Last successful response, kept so refreshChart can show its overall rate.
     */
    private SummyDetailTurnOver turnOver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_statistics_disease_detail, null);
            initViews();
            bindListeners();
            initDayLabel();

        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    public void setDrugstoreInfoId(long drugstoreInfoId) {
        this.drugstoreInfoId = drugstoreInfoId;
    }

    private void initViews() {
        progressLayout = (ProgressLayout) rootView.findViewById(R.id.lay_progress);
        listView = (EndlessListView) rootView.findViewById(R.id.list_view);
        this.adapter = new MoneyOrderSummaryAdapter(context, summaryList);
        listView.setAdapter(adapter);

        dayNumText = (TextView) rootView.findViewById(R.id.tv_day_num);
        totalNumText = (TextView) rootView.findViewById(R.id.tv_total_num);
        lineChart = (StatisticsLineChart) rootView.findViewById(R.id.line_chart);

        ptrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.lay_ptr);
    }

    private void bindListeners() {
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // A retry shows the full progress screen again because isRefresh is false.
                loadStatistics(true, false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame frame) {
                loadStatistics(false, true);
            }
        });

        // While a finger is down on the list, pulling is disabled; it is enabled again when the
        // touch is released or cancelled. Returning false lets the list still handle the event and
        // scroll normally.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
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

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pulling is also re-enabled once the list is scrolled fully to its top, meaning
                // the first row is visible and its top edge sits at zero.
                if (firstVisibleItem == 0) {
                    View topChildView = listView.getChildAt(0);
                    if (topChildView != null && topChildView.getTop() == 0) {
                        ptrLayout.setPullDisabled(false);
                    }
                }
            }
        });
    }

    private void initDayLabel() {
        String dayDesc = "7天";
        if (dayCount == 30) {
            dayDesc = "30天";
        } else if (dayCount == 365) {
            dayDesc = "近1年";
        }
        dayNumText.setText(dayDesc);
        // Loading here, at the end of view creation, gives each page its first data, shown with
        // the full progress screen since isRefresh is false.
        loadStatistics(false, false);
    }

    /**
     * Formats the chart's range end labels as month and day, or as year and month for the 365-day
     * period; a null date gives an empty string.
     */
    private String formatDate(Date date) {
        String s;
        if (date == null) {
            s = "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
            if (dayCount == 365) {
                sdf = new SimpleDateFormat("yyyy年MM月");
            }
            s = sdf.format(date);
        }

        return s;
    }

    public void setDays(int count) {
        this.dayCount = count;
    }

    private void loadStatistics(final boolean isFromError, final boolean isRefresh) {
        Map<String, Object> inMap = new HashMap<>();
        int type = 1;
        // Maps the period to the request's searchType: 7 → 1, 30 → 2, 365 → 3; any other dayCount
        // keeps 1.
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
        inMap.put("drugstoreInfoId", drugstoreInfoId);

        // A pull-to-refresh already shows its own indicator, so the progress screen is used only
        // for first loads and retries. For the same reason, failures during a refresh keep the
        // existing content instead of switching to the error screen.
        if (!isRefresh) {
            progressLayout.showProgress();
        }
        ReportApi.getSlowDiseaseCountDetail(inMap, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    progressLayout.showContent();

                    SummyDetailTurnOver turnOver = (SummyDetailTurnOver) response.getEntity();
                    DiseaseDetailFragment.this.turnOver = turnOver;
                    List<MoneyOrderSummaryModel> tempList = turnOver.getResultList();

                    summaryList.clear();
                    // A null result list is treated as empty, so the old rows are still cleared.
                    if (tempList == null) {
                        tempList = new ArrayList<>();
                    }
                    summaryList.addAll(tempList);
                    adapter.notifyDataSetChanged();

                    // The chart is rebuilt in a later message on the main thread, after this
                    // callback has returned and the adapter has been notified.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshChart(isFromError);
                        }
                    });
                } else {
                    // Uses the server's message when there is one, otherwise a generic failure
                    // text.
                    if (StringUtils.isEmpty(response.getMessage())) {
                        showToast("获取统计数据失败");
                    } else {
                        showToast(response.getMessage());
                    }

                    if (!isRefresh) {
                        progressLayout.showError();
                    }
                }
                // Ends the pull indicator on success and failure alike, including loads that were
                // not started by a pull.
                ptrLayout.refreshComplete();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Base callback handling runs first, then the same progress-screen rule as above
                // applies.
                super.onErrorResponse(error);
                if (!isRefresh) {
                    progressLayout.showError();
                }
                ptrLayout.refreshComplete();
            }
        });
    }

    /**
     * Builds the chart only when the row count equals the period length, for example exactly 30
     * rows for dayCount 30; the yearly period accepts any non-empty list. Otherwise a toast
     * reports wrong data (数据有误) or no data (没有数据).
     */
    private void refreshChart(boolean isFromError) {
        if (summaryList != null && summaryList.size() > 0) {
            if (summaryList.size() == dayCount || dayCount == 365) {
                int size = summaryList.size();

                ArrayList<Entry> totalList = new ArrayList<>();
                //Y坐标最小值
                float minTotal = 0;
                //按照时间顺序
                for (int i = 0; i < summaryList.size(); i++) {
                    // Rows are read from the end of the list, so entry x = i uses row size-1-i.
                    // With 7 rows, x = 0 comes from row 6 and x = 6 from row 0. The marker
                    // callbacks below undo this with the same formula.
                    float val = summaryList.get((size - 1) - i).getMeasureCount();
                    if (minTotal == 0 || val < minTotal) {
                        minTotal = val;
                    }
                    totalList.add(new Entry(i, val));
                }

                ArrayList<Entry> onlineList = new ArrayList<>();
                //Y坐标最小值
                float minOnline = 0;
                //按照时间顺序
                for (int i = 0; i < summaryList.size(); i++) {
                    float val = summaryList.get((size - 1) - i).getMeasurePurchaseCount();
                    if (minOnline == 0 || val < minOnline) {
                        minOnline = val;
                    }
                    onlineList.add(new Entry(i, val));
                }

                // The overall rate is rounded to a whole percent, e.g. 42.6 is shown as 43%.
                totalNumText.setText(String.format("%.0f%%", turnOver.getRate()));
                //加载数据
                lineChart.addLineDataSet(totalList, R.color.app_bg_green, R.drawable.shape_fill_green);
                lineChart.addLineDataSet(onlineList, R.color.chart_blue, R.drawable.shape_fill_blue);
                //设置日期范围
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                Date endDate = calendar.getTime();
                // Stepping back dayCount-1 days makes the range include today: for 7 days the
                // start is 6 days before today, and for 365 days it is 364 days back.
                calendar.add(Calendar.DAY_OF_YEAR, -dayCount + 1);
                Date startDate = calendar.getTime();
                lineChart.setDateRange(formatDate(startDate), formatDate(endDate));

                lineChart.setSelectedListener(new StatisticsMarkerView.RefreshListener() {
                    @Override
                    public String formatTitle(Entry entry) {
                        // Reverses the x mapping used when building entries to find the row under
                        // the marker.
                        MoneyOrderSummaryModel model = summaryList.get((summaryList.size() - 1) - (int) entry.getX());
                        String time;
                        if (model == null) {
                            time = "";
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                            SimpleDateFormat showSdf = new SimpleDateFormat("yyyy年MM月dd日");
                            if (dayCount == 365) {
                                sdf = new SimpleDateFormat("yyyyMM");
                                showSdf = new SimpleDateFormat("yyyy年MM月");
                            }
                            try {
                                // The row date is parsed as yyyyMMdd, or yyyyMM for the yearly
                                // period, and reformatted for display; a parse failure gives an
                                // empty title.
                                Date date = sdf.parse(model.getDate());
                                time = showSdf.format(date);
                            } catch (Exception e) {
                                e.printStackTrace();
                                time = "";
                            }
                        }

                        return time;
                    }

                    @Override
                    public void bindRow(int rowIndex, Entry entry, View container, View colorView, TextView contentView) {
                        // Row 0 shows the green measurement count and row 1 the blue
                        // measure-and-purchase count. Row 2 is hidden because only two lines are
                        // plotted.
                        switch (rowIndex) {
                            case 0:
                                container.setVisibility(View.VISIBLE);
                                colorView.setBackgroundResource(R.color.app_bg_green);
                                String bindText = "健康测量数：" + summaryList.get((summaryList.size() - 1) - (int) entry.getX()).getMeasureCount();
                                contentView.setText(bindText);
                                break;

                            case 1:
                                container.setVisibility(View.VISIBLE);
                                colorView.setBackgroundResource(R.color.chart_blue);
                                bindText = "测量并购买数：" + summaryList.get((summaryList.size() - 1) - (int) entry.getX()).getMeasurePurchaseCount();
                                contentView.setText(bindText);
                                break;

                            case 2:
                                container.setVisibility(View.GONE);
                                break;
                        }
                    }
                });
                lineChart.applyData();
                lineChart.refresh();

            } else {
                showToast("数据有误");
            }
        } else {
            showToast("没有数据");
        }
    }

    /**
     * Loads only when no rows are held, so returning to a page that already has data does not
     * fetch again. The load shows the progress screen like a first load.
     */
    public void loadIfEmpty() {
        if (summaryList == null || summaryList.size() <= 0) {
            loadStatistics(true, false);
        }
    }
}
