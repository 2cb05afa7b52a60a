/*
 * Wraps an MPAndroidChart line chart together with start and end date labels and a marker panel
 * that appears when a point is selected. Callers queue series with addLineDataSet. applyData then
 * packs the queued series into the chart, starts an empty queue and restyles the axes, and
 * refresh() redraws the chart. The marker's content comes from the RefreshListener passed to
 * setSelectedListener. Only the attribute constructor inflates the layout and wires the listeners.
 */
package com.fenbetor.egodrug.drugstore.module.statistics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.fenbetor.egodrug.drugstore.R;

import java.util.ArrayList;
import java.util.List;

public class StatisticsLineChart extends RelativeLayout {
    private LineChart lineChart;
    private TextView startDateView;
    private TextView endDateView;
    private StatisticsMarkerView markerView;
    /**
     * Used for resource and asset lookups; both constructors set it.
     */
    private Context context;

    private Typeface typeface;

    /**
     * Holds the series queued by addLineDataSet until the next applyData call.
     */
    private List<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<>();

    /**
     * Inflates nothing and wires nothing, so lineChart, the labels and markerView stay null.
     * Calling the public methods on such an instance would fail.
     */
    public StatisticsLineChart(Context context) {
        super(context);
        this.context = context;
    }

    public StatisticsLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews();
        initListeners();
    }

    /**
     * Inflating with this as the root attaches the layout's views as children of this
     * RelativeLayout. That is why findViewById on this finds the chart, the labels and the marker.
     */
    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.chart_statistics_line, this);
        typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Light.ttf");

        lineChart = (LineChart) findViewById(R.id.chart_line);
        startDateView = (TextView) findViewById(R.id.tv_date_start);
        endDateView = (TextView) findViewById(R.id.tv_date_end);

        lineChart.getDescription().setEnabled(false);
        lineChart.setBackgroundColor(context.getResources().getColor(R.color.app_bg_gray));
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);
        // The duration is in milliseconds. The animation starts here, at construction, and not
        // when data is applied.
        lineChart.animateX(1000);


        markerView = (StatisticsMarkerView) findViewById(R.id.mv_statistics);
    }

    /**
     * All gesture callbacks are empty; only value selection affects the marker.
     */
    private void initListeners() {
        lineChart.setOnChartGestureListener(new com.github.mikephil.charting.listener.OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {

            }
        });

        // Selecting a point shows the marker and fills it for that entry. Clearing the selection,
        // or tapping the marker, hides it again.
        lineChart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, com.github.mikephil.charting.highlight.Highlight h) {
                markerView.setVisibility(View.VISIBLE);
                markerView.showEntry(e, h);
            }

            @Override
            public void onNothingSelected() {
                markerView.setVisibility(View.GONE);
            }
        });

        markerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                markerView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Null or empty lists are ignored. Otherwise this builds a styled series bound to the right
     * axis and queues it, without touching the chart until applyData runs. lineColorResource is a
     * color resource id and fillDrawable is a drawable resource id.
     */
    public void addLineDataSet(List<Entry> dataList, int lineColorResource, int fillDrawable) {
        if (dataList != null && dataList.size() > 0) {
            LineDataSet dataSet = new LineDataSet(dataList, "");
            // Scans for the lowest Y value. For example, values 5, 3 and 8 give 3, so the fill
            // area stops at 3 instead of reaching the axis.
            float minData = dataList.get(0).getY();
            for(Entry data : dataList){
                if(data.getY() < minData){
                    minData = data.getY();
                }
            }

            // Copied into a final local because the anonymous formatter below captures it.
            final float finalMinData = minData;
            dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
            dataSet.setColor(context.getResources().getColor(lineColorResource));
            dataSet.setLineWidth(2f);
            dataSet.setDrawCircles(true);
            dataSet.setDrawCircleHole(true);
            dataSet.setCircleColor(context.getResources().getColor(lineColorResource));
            dataSet.setCircleRadius(3f);
            dataSet.setHighLightColor(Color.rgb(244, 117, 117));
            dataSet.setDrawValues(false);
            dataSet.setDrawFilled(true);
            // fill down to the lowest value of the series
            dataSet.setFillFormatter(new com.github.mikephil.charting.formatter.IFillFormatter() {
                @Override
                public float getFillLinePosition(com.github.mikephil.charting.interfaces.datasets.ILineDataSet dataSet, com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider dataProvider) {
                    return finalMinData;
                }
            });

            // From API 18 the fill uses the drawable. On older versions the fill is a solid color
            // equal to the line color, and fillDrawable is unused.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                dataSet.setFillDrawable(ResourcesCompat.getDrawable(getResources(), fillDrawable, null));
            } else {
                dataSet.setFillColor(context.getResources().getColor(lineColorResource));
            }

            dataSets.add(dataSet);
        }
    }

    public void setDateRange(String startTxt, String endTxt) {
        startDateView.setText(startTxt);
        endDateView.setText(endTxt);
    }

    public void setSelectedListener(StatisticsMarkerView.RefreshListener listener) {
        markerView.setRefreshListener(listener);
    }

    /**
     * Wraps every queued series in one LineData, sets it on the chart and notifies both the data
     * and the chart of the change, then restyles the axes. Call refresh afterwards to redraw. An
     * empty queue still replaces the chart's data, with data that holds no series.
     */
    public void applyData() {
        com.github.mikephil.charting.data.LineData data = new com.github.mikephil.charting.data.LineData(dataSets);
        dataSets = new ArrayList<>(); // 下一次数据开始新的图表
        // set data
        lineChart.setData(data);
        ((com.github.mikephil.charting.data.LineData) lineChart.getData()).notifyDataChanged();
        lineChart.notifyDataSetChanged();

        styleAxes();
    }

    /**
     * Forces a redraw; this is needed after applyData.
     */
    public void refresh() {
        lineChart.invalidate();
    }

    /**
     * Hides the legend and the X axis, and paints both Y-axis labels in the transparent color. Of
     * the axes, only the right axis's dashed grid lines stay visible, with a 10-unit dash and a
     * 10-unit gap. Both axes start at 0.
     */
    private void styleAxes() {
        Legend legend = lineChart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
        legend.setTypeface(typeface);
        legend.setEnabled(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setEnabled(false);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        leftAxis.setTextColor(context.getResources().getColor(R.color.transparent));
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setTypeface(typeface);
        rightAxis.setTextColor(context.getResources().getColor(R.color.transparent));
        rightAxis.setAxisMinimum(0f);
        rightAxis.setDrawGridLines(true);
        rightAxis.setDrawAxisLine(false);
        rightAxis.enableGridDashedLine(10f, 10f, 0f);
        rightAxis.setXOffset(0f);
    }
}
