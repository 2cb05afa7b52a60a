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
    private Context context;

    private Typeface typeface;

    private List<com.github.mikephil.charting.d.b.f> dataSets = new ArrayList<>();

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

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.chart_statistics_line, this);
        typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Light.ttf");

        lineChart = (LineChart) findViewById(R.id.chart_line);
        startDateView = (TextView) findViewById(R.id.tv_date_start);
        endDateView = (TextView) findViewById(R.id.tv_date_end);

        lineChart.getDescription().c(false);
        lineChart.setBackgroundColor(context.getResources().getColor(R.color.app_bg_gray));
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.a(1000);


        markerView = (StatisticsMarkerView) findViewById(R.id.mv_statistics);
    }

    private void initListeners() {
        lineChart.setOnChartGestureListener(new com.github.mikephil.charting.listener.b() {
            @Override
            public void a(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void b(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void a(MotionEvent me) {

            }

            @Override
            public void b(MotionEvent me) {

            }

            @Override
            public void c(MotionEvent me) {

            }

            @Override
            public void a(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

            }

            @Override
            public void a(MotionEvent me, float scaleX, float scaleY) {

            }

            @Override
            public void b(MotionEvent me, float dX, float dY) {

            }
        });

        lineChart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.c() {
            @Override
            public void a(Entry e, com.github.mikephil.charting.c.d h) {
                markerView.setVisibility(View.VISIBLE);
                markerView.showEntry(e, h);
            }

            @Override
            public void a() {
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

    public void addLineDataSet(List<Entry> dataList, int lineColorResource, int fillDrawable) {
        if (dataList != null && dataList.size() > 0) {
            LineDataSet dataSet = new LineDataSet(dataList, "");
            float minData = dataList.get(0).b();
            for(Entry data : dataList){
                if(data.b() < minData){
                    minData = data.b();
                }
            }

            final float finalMinData = minData;
            dataSet.a(YAxis.AxisDependency.RIGHT);
            dataSet.c(context.getResources().getColor(lineColorResource));
            dataSet.c(2f);
            dataSet.c(true);
            dataSet.b(true);
            dataSet.g(context.getResources().getColor(lineColorResource));
            dataSet.b(3f);
            dataSet.a(Color.rgb(244, 117, 117));
            dataSet.a(false);
            dataSet.d(true);
            // fill down to the lowest value of the series
            dataSet.a(new com.github.mikephil.charting.b.e() {
                @Override
                public float a(com.github.mikephil.charting.d.b.f dataSet, com.github.mikephil.charting.d.a.g dataProvider) {
                    return finalMinData;
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                dataSet.a(ResourcesCompat.a(getResources(), fillDrawable, null));
            } else {
                dataSet.h(context.getResources().getColor(lineColorResource));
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

    public void applyData() {
        com.github.mikephil.charting.data.j data = new com.github.mikephil.charting.data.j(dataSets);
        // set data
        lineChart.setData(data);
        ((com.github.mikephil.charting.data.j) lineChart.getData()).b();
        lineChart.h();

        styleAxes();
    }

    public void refresh() {
        lineChart.invalidate();
    }

    private void styleAxes() {
        Legend legend = lineChart.getLegend();
        legend.a(Legend.LegendForm.LINE);
        legend.a(typeface);
        legend.c(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.c(false);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.a(typeface);
        leftAxis.b(context.getResources().getColor(R.color.transparent));
        leftAxis.d(0f);
        leftAxis.a(false);
        leftAxis.b(false);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.a(typeface);
        rightAxis.b(context.getResources().getColor(R.color.transparent));
        rightAxis.d(0f);
        rightAxis.a(true);
        rightAxis.b(false);
        rightAxis.a(10f, 10f, 0f);
        rightAxis.a(0f);
    }
}
