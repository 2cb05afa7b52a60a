// Stand-in for MPAndroidChart (com.github.mikephil.charting): only the kinds of gesture that the chart
// reports to its OnChartGestureListener are needed here.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }
}
