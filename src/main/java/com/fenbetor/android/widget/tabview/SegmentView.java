/*
 * Builds a horizontal row of equal-width TextView segments from an array of strings and keeps
 * exactly one index selected. setSegmentTexts stores the texts and calls initSegments, which
 * rebuilds every view and resets the selection to 0. A tap on a segment goes through
 * setSelectedIndex, which stores the index, repaints all segments through updateSegments, then
 * calls the listener. The three fields segmentTexts, segments and selectedIndex are shared by
 * these methods. They must agree, so segments is only replaced inside initSegments.
 */
package com.fenbetor.android.widget.tabview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分段选择控件：一排相连的按钮，同时只有一个被选中；点按钮或调用 setSelectedIndex 都会通知监听器
 */
public class SegmentView extends LinearLayout {

    public interface OnSegmentViewClickListener {
        void onSegmentViewClick(View view, int index);
    }

    /**
     * Used as the fill of the selected segment, the border of every segment and the text colour of
     * the unselected ones.
     */
    private static final int COLOR_MAIN = 0xFF2BB673;

    private String[] segmentTexts = new String[0];
    private TextView[] segments = new TextView[0];
    private int selectedIndex;
    private OnSegmentViewClickListener listener;
    /**
     * Read once in the constructor and used to turn dp sizes for padding, corner radius and stroke
     * into pixels.
     */
    private final float density;

    public SegmentView(Context context) {
        this(context, null);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
    }

    public void setOnSegmentViewClickListener(OnSegmentViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置各段的文字并重建各段
     */
    public void setSegmentTexts(String[] texts) {
        // A null array is turned into an empty one, so initSegments builds zero segments instead
        // of failing on length.
        this.segmentTexts = texts == null ? new String[0] : texts;
        initSegments();
    }

    /**
     * 按当前文字重建各段，选中第一段
     */
    public void initSegments() {
        removeAllViews();
        // The array is sized to the texts so the bounds check in setSelectedIndex matches the
        // views that exist.
        segments = new TextView[segmentTexts.length];
        for (int i = 0; i < segmentTexts.length; i++) {
            final int index = i;
            TextView segment = new TextView(getContext());
            segment.setText(segmentTexts[i]);
            segment.setGravity(Gravity.CENTER);
            segment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Gives 6dp of vertical and 12dp of horizontal padding; at density 2.0 that is 12px
            // and 24px.
            int padding = (int) (6 * density);
            segment.setPadding(padding * 2, padding, padding * 2, padding);
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(index);
                }
            });
            // Width 0 with weight 1 makes every segment take an equal share of the row's width.
            addView(segment, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            segments[i] = segment;
        }
        // Selection is reset to the first segment. updateSegments is called directly rather than
        // setSelectedIndex, so a rebuild never notifies the listener.
        selectedIndex = 0;
        updateSegments();
    }

    /**
     * 选中第 index 段并通知监听器
     */
    public void setSelectedIndex(int index) {
        // Out-of-range indexes are ignored without a callback; with no segments every index is out
        // of range. Selecting the index that is already selected still repaints and notifies.
        if (index < 0 || index >= segments.length) {
            return;
        }
        selectedIndex = index;
        updateSegments();
        if (listener != null) {
            listener.onSegmentViewClick(segments[index], index);
        }
    }

    private void updateSegments() {
        float radius = 4 * density;
        // Stroke is at least 1px. At density 0.75 the cast gives 0, so it becomes 1; at 1.5 the
        // cast truncates to 1.
        int stroke = Math.max(1, (int) density);
        for (int i = 0; i < segments.length; i++) {
            boolean selected = i == selectedIndex;
            // A new drawable is made for every segment on every update, so no two segments share
            // one mutable background.
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(selected ? COLOR_MAIN : Color.WHITE);
            bg.setStroke(stroke, COLOR_MAIN);
            float left = i == 0 ? radius : 0;
            float right = i == segments.length - 1 ? radius : 0;
            // Radii go in x,y pairs for top-left, top-right, bottom-right and bottom-left. Only
            // the first segment rounds its left corners and only the last its right ones, so a
            // single segment rounds all four. At density 3 the radius is 12px.
            bg.setCornerRadii(new float[]{left, left, right, right, right, right, left, left});
            segments[i].setBackground(bg);
            segments[i].setTextColor(selected ? Color.WHITE : COLOR_MAIN);
            segments[i].setSelected(selected);
        }
    }
}
