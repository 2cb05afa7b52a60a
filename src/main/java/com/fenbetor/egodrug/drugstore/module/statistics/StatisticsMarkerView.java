/*
 * A panel with a title and three colored rows that describes the chart entry selected in
 * StatisticsLineChart. Only the attribute constructor inflates the layout. showEntry hands each
 * part of the panel to the RefreshListener, which formats the title and fills the rows.
 */
package com.fenbetor.egodrug.drugstore.module.statistics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.fenbetor.egodrug.drugstore.R;

public class StatisticsMarkerView extends RelativeLayout {
    private TextView titleView;
    private View row1;
    private View colorView1;
    private TextView contentView1;
    private View row2;
    private View colorView2;
    private TextView contentView2;
    private View row3;
    private View colorView3;
    private TextView contentView3;
    private RefreshListener refreshListener;

    private Context context;

    /**
     * Leaves every child view null, so calling showEntry with a listener set would fail on such an
     * instance.
     */
    public StatisticsMarkerView(Context context) {
        super(context);
        this.context = context;
    }

    public StatisticsMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_statistics_marker, this);

        titleView = (TextView) findViewById(R.id.tv_title);
        row1 = findViewById(R.id.lay_1);
        colorView1 = findViewById(R.id.lay_color_1);
        contentView1 = (TextView) findViewById(R.id.tv_content_1);
        row2 = findViewById(R.id.lay_2);
        colorView2 = findViewById(R.id.lay_color_2);
        contentView2 = (TextView) findViewById(R.id.tv_content_2);
        row3 = findViewById(R.id.lay_3);
        colorView3 = findViewById(R.id.lay_color_3);
        contentView3 = (TextView) findViewById(R.id.tv_content_3);
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Without a listener nothing is updated, and the panel keeps its previous text. With a
     * listener, the rows are bound in order with indexes 0, 1 and 2. The highlight argument is not
     * passed on.
     */
    public void showEntry(Entry entry, com.github.mikephil.charting.highlight.Highlight highlight) {
        if (refreshListener != null) {
            titleView.setText(refreshListener.formatTitle(entry));

            refreshListener.bindRow(0, entry, row1, colorView1, contentView1);
            refreshListener.bindRow(1, entry, row2, colorView2, contentView2);
            refreshListener.bindRow(2, entry, row3, colorView3, contentView3);
        }
    }

    /**
     * formatTitle returns the heading text for an entry. bindRow receives, for rowIndex 0–2, that
     * row's layout, its color swatch view and its text view to fill.
     */
    public interface RefreshListener {
        String formatTitle(Entry entry);

        void bindRow(int rowIndex, Entry entry, View rowLayout, View colorLayout, TextView content);
    }
}
