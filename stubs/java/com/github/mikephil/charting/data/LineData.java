// Stand-in for MPAndroidChart (com.github.mikephil.charting): the data sets a LineChart shows, with
// their joint value ranges.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;
    private float xMin, xMax;
    private final float[] yMin = new float[2];
    private final float[] yMax = new float[2];

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<ILineDataSet>() : dataSets;
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        for (int i = 0; i < 2; i++) {
            yMin[i] = Float.MAX_VALUE;
            yMax[i] = -Float.MAX_VALUE;
        }
        for (ILineDataSet set : dataSets) {
            set.calcMinMax();
            if (set.getEntryCount() == 0) {
                continue;
            }
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
            int axis = set.getAxisDependency().ordinal();
            yMin[axis] = Math.min(yMin[axis], set.getYMin());
            yMax[axis] = Math.max(yMax[axis], set.getYMax());
        }
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    /** Lowest y value of the data sets scaled against the given axis (Float.MAX_VALUE if none). */
    public float getYMin(YAxis.AxisDependency axis) {
        // MPAndroidChart instead returns the other axis's value when no data set scales against
        // this one; getYMax likewise.
        return yMin[axis.ordinal()];
    }

    /** Highest y value of the data sets scaled against the given axis (-Float.MAX_VALUE if none). */
    public float getYMax(YAxis.AxisDependency axis) {
        return yMax[axis.ordinal()];
    }
}
