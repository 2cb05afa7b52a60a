// Stand-in for MPAndroidChart (com.github.mikephil.charting): the chart's description text; LineChart
// draws it in the lower right corner while it is enabled.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "Description Label";

    public String getText() {
        return text;
    }
}
