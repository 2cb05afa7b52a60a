// Stand-in for MPAndroidChart (com.github.mikephil.charting): the horizontal axis, drawn along the
// bottom of the plot.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
