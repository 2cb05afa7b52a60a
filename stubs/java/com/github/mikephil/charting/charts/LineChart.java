// Stand-in for MPAndroidChart (com.github.mikephil.charting): a line chart drawn on a plain View
// canvas. It draws each data set's entries as a line (with circles, values and fill as the data set
// asks), the axes' grid lines and labels, and lets the user select the entry nearest to a tap or a
// horizontal drag, reporting it to the OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Keeps one LineData and, whenever it changes, works out the x range and a padded y range per
 * axis. onDraw maps these onto a content rectangle inset for labels and legend. It draws grids and
 * labels first, then each set's fill, line, circles and values up to the animation phase, then a
 * crosshair on the selection, the legend and the description. Touch events pick the entry nearest
 * in x to a tap or drag and pass it to the selection listener. Unlike MPAndroidChart there is no
 * zooming or scrolling, so the whole range always shows.
 */
public class LineChart extends View implements LineDataProvider {
    private static final int LABEL_COUNT = 6;

    private LineData mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);

    private boolean mDragEnabled = true;
    private OnChartGestureListener mGestureListener;
    private OnChartValueSelectedListener mSelectionListener;
    private Highlight mHighlight;
    private float mPhaseX = 1f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private final float[] mYMin = new float[2];
    private final float[] mYMax = new float[2];
    private float mXMin, mXMax;

    private float mDownX, mDownY;
    private boolean mMoved;
    private ChartTouchListener.ChartGesture mLastGesture = ChartTouchListener.ChartGesture.NONE;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        // this chart always shows the whole range: there is no zoom to switch on or off
    }

    public void setPinchZoom(boolean enabled) {
        // no zoom here either (see setScaleEnabled)
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        mGestureListener = l;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return mData;
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    /** Recomputes the ranges after the data changed; the next draw shows them. */
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        mData.notifyDataChanged();
        mXMin = mData.getXMin();
        mXMax = mData.getXMax();
        if (mXMax <= mXMin) {
            mXMax = mXMin + 1f;
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            int i = axis.getAxisDependency().ordinal();
            float min = mData.getYMin(axis.getAxisDependency());
            float max = mData.getYMax(axis.getAxisDependency());
            if (min > max) {
                // no data set on this axis: share the other one's range
                YAxis.AxisDependency other = axis == mAxisLeft ? YAxis.AxisDependency.RIGHT : YAxis.AxisDependency.LEFT;
                min = mData.getYMin(other);
                max = mData.getYMax(other);
            }
            float range = Math.abs(max - min);
            if (range == 0f) {
                range = Math.abs(max) == 0f ? 1f : Math.abs(max);
            }
            // Only a custom minimum is honoured here. A maximum set on the axis is never applied,
            // whereas MPAndroidChart honours both.
            mYMin[i] = axis.isAxisMinCustom() ? axis.getAxisMinimum() : min - range * 0.1f;
            mYMax[i] = max + range * 0.1f;
            if (mYMax[i] <= mYMin[i]) {
                mYMax[i] = mYMin[i] + 1f;
            }
        }
        invalidate();
    }

    /** Draws the lines from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            mTextPaint.setColor(0xFFF7BD33);
            mTextPaint.setTextSize(sp(12));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        computeContentRect();
        drawGridAndLabels(canvas, mAxisLeft);
        drawGridAndLabels(canvas, mAxisRight);
        drawXAxis(canvas);
        for (ILineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set);
        }
        drawHighlight(canvas);
        drawLegendAndDescription(canvas);
    }

    private void computeContentRect() {
        mTextPaint.setTextSize(sp(10));
        float left = dp(10), right = dp(10), top = dp(10), bottom = dp(10);
        if (mAxisLeft.isEnabled()) {
            left += mTextPaint.measureText(format(mYMax[0])) + dp(mAxisLeft.getXOffset());
        }
        if (mAxisRight.isEnabled()) {
            right += mTextPaint.measureText(format(mYMax[1])) + dp(mAxisRight.getXOffset());
        }
        if (mXAxis.isEnabled()) {
            bottom += sp(10) + dp(4);
        }
        if (mLegend.isEnabled()) {
            bottom += sp(10) + dp(6);
        }
        mContent.set(getPaddingLeft() + left, getPaddingTop() + top,
                getWidth() - getPaddingRight() - right, getHeight() - getPaddingBottom() - bottom);
    }

    private float px(float x) {
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    private float py(float y, YAxis.AxisDependency axis) {
        int i = axis.ordinal();
        return mContent.bottom - (y - mYMin[i]) / (mYMax[i] - mYMin[i]) * mContent.height();
    }

    private void drawGridAndLabels(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled()) {
            return;
        }
        int i = axis.getAxisDependency().ordinal();
        boolean isLeft = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        mTextPaint.setTypeface(axis.getTypeface());
        mTextPaint.setTextSize(sp(10));
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int n = 0; n < LABEL_COUNT; n++) {
            // Labels are six evenly spaced steps across the padded range, so a y range of -5 to 55
            // reads -5, 7, 19, 31, 43, 55; MPAndroidChart picks rounded intervals instead.
            float value = mYMin[i] + (mYMax[i] - mYMin[i]) * n / (LABEL_COUNT - 1);
            float y = py(value, axis.getAxisDependency());
            if (axis.isDrawGridLinesEnabled()) {
                // Grid lines are always this fixed light grey, whereas MPAndroidChart draws them
                // in the axis's grid colour.
                mPaint.setColor(0xFFDDDDDD);
                mPaint.setPathEffect(axis.getGridDashPathEffect());
                Path line = new Path();
                line.moveTo(mContent.left, y);
                line.lineTo(mContent.right, y);
                canvas.drawPath(line, mPaint);
                mPaint.setPathEffect(null);
            }
            float x = isLeft ? mContent.left - dp(axis.getXOffset()) : mContent.right + dp(axis.getXOffset());
            canvas.drawText(format(value), x, y + sp(10) / 3f, mTextPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(0xFF999999);
            float x = isLeft ? mContent.left : mContent.right;
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        mTextPaint.setTypeface(mXAxis.getTypeface());
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextSize(sp(10));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int n = 0; n < LABEL_COUNT; n++) {
            float value = mXMin + (mXMax - mXMin) * n / (LABEL_COUNT - 1);
            float x = px(value);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(0xFFDDDDDD);
                mPaint.setPathEffect(mXAxis.getGridDashPathEffect());
                Path line = new Path();
                line.moveTo(x, mContent.top);
                line.lineTo(x, mContent.bottom);
                canvas.drawPath(line, mPaint);
                mPaint.setPathEffect(null);
            }
            canvas.drawText(format(value), x, mContent.bottom + dp(4) + sp(10), mTextPaint);
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(0xFF999999);
            canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        // the entries shown so far by the animation
        int shown = Math.max(1, Math.min(count, (int) Math.ceil(count * mPhaseX)));
        YAxis.AxisDependency axis = set.getAxisDependency();

        Path line = new Path();
        for (int n = 0; n < shown; n++) {
            Entry e = set.getEntryForIndex(n);
            if (n == 0) {
                line.moveTo(px(e.getX()), py(e.getY(), axis));
            } else {
                line.lineTo(px(e.getX()), py(e.getY(), axis));
            }
        }

        if (set.isDrawFilledEnabled() && shown > 1) {
            float fillY = py(set.getFillFormatter().getFillLinePosition(set, this), axis);
            Path fill = new Path(line);
            fill.lineTo(px(set.getEntryForIndex(shown - 1).getX()), fillY);
            fill.lineTo(px(set.getEntryForIndex(0).getX()), fillY);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int save = canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) mContent.left, (int) mContent.top, (int) mContent.right, (int) mContent.bottom);
                drawable.draw(canvas);
                canvas.restoreToCount(save);
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
                mPaint.setAlpha(255);
            }
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        mPaint.setColor(set.getColor());
        canvas.drawPath(line, mPaint);

        mTextPaint.setTypeface(null);
        mTextPaint.setTextSize(sp(9));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(set.getColor());
        float radius = dp(set.getCircleRadius());
        for (int n = 0; n < shown; n++) {
            Entry e = set.getEntryForIndex(n);
            float x = px(e.getX());
            float y = py(e.getY(), axis);
            if (set.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getCircleColor(n));
                canvas.drawCircle(x, y, radius, mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(0xFFFFFFFF);
                    canvas.drawCircle(x, y, radius / 2f, mPaint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                canvas.drawText(format(e.getY()), x, y - radius - dp(3), mTextPaint);
            }
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (mHighlight == null || mHighlight.getDataSetIndex() >= mData.getDataSets().size()) {
            return;
        }
        ILineDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        float x = px(mHighlight.getX());
        float y = py(mHighlight.getY(), set.getAxisDependency());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(0.5f));
        mPaint.setColor(set.getHighLightColor());
        canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
    }

    private void drawLegendAndDescription(Canvas canvas) {
        mTextPaint.setTextSize(sp(10));
        // The legend is always laid out left to right along the bottom edge, one entry per data
        // set, whereas MPAndroidChart places it by its legend position and alignment settings.
        if (mLegend.isEnabled() && mLegend.getForm() != Legend.LegendForm.NONE) {
            mTextPaint.setTypeface(mLegend.getTypeface());
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            float x = mContent.left;
            float y = getHeight() - getPaddingBottom() - dp(6);
            for (ILineDataSet set : mData.getDataSets()) {
                mPaint.setColor(set.getColor());
                float size = sp(8);
                if (mLegend.getForm() == Legend.LegendForm.LINE) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(dp(2));
                    canvas.drawLine(x, y - size / 2f, x + size, y - size / 2f, mPaint);
                } else if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(x + size / 2f, y - size / 2f, size / 2f, mPaint);
                } else if (mLegend.getForm() != Legend.LegendForm.EMPTY) {
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(x, y - size, x + size, y, mPaint);
                }
                x += size + dp(4);
                String label = set.getLabel() == null ? "" : set.getLabel();
                mTextPaint.setColor(mLegend.getTextColor());
                canvas.drawText(label, x, y, mTextPaint);
                x += mTextPaint.measureText(label) + dp(10);
            }
        }
        if (mDescription.isEnabled()) {
            mTextPaint.setTypeface(mDescription.getTypeface());
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - getPaddingRight() - dp(5),
                    getHeight() - getPaddingBottom() - dp(5), mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mMoved = false;
                mLastGesture = ChartTouchListener.ChartGesture.NONE;
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureStart(event, mLastGesture);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dX = event.getX() - mDownX;
                float dY = event.getY() - mDownY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!mMoved && Math.abs(dX) < slop && Math.abs(dY) < slop) {
                    return true;
                }
                mMoved = true;
                if (mDragEnabled) {
                    // nothing to scroll while the whole range is shown: dragging moves the selection
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mLastGesture = ChartTouchListener.ChartGesture.DRAG;
                    if (mGestureListener != null) {
                        mGestureListener.onChartTranslate(event, dX, dY);
                    }
                    Highlight h = nearest(event.getX());
                    if (h != null && (mHighlight == null || h.getX() != mHighlight.getX()
                            || h.getDataSetIndex() != mHighlight.getDataSetIndex())) {
                        select(h);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    mLastGesture = ChartTouchListener.ChartGesture.SINGLE_TAP;
                    if (mGestureListener != null) {
                        mGestureListener.onChartSingleTapped(event);
                    }
                    Highlight h = nearest(event.getX());
                    if (h == null || (mHighlight != null && h.getX() == mHighlight.getX()
                            && h.getDataSetIndex() == mHighlight.getDataSetIndex())) {
                        select(null);
                    } else {
                        select(h);
                    }
                    performClick();
                }
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureEnd(event, mLastGesture);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureEnd(event, mLastGesture);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void select(Highlight h) {
        mHighlight = h;
        invalidate();
        if (mSelectionListener == null) {
            return;
        }
        if (h == null) {
            mSelectionListener.onNothingSelected();
        } else {
            ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            for (int n = 0; n < set.getEntryCount(); n++) {
                Entry e = set.getEntryForIndex(n);
                if (e.getX() == h.getX() && e.getY() == h.getY()) {
                    mSelectionListener.onValueSelected(e, h);
                    return;
                }
            }
        }
    }

    /** The entry closest in x to the touch, taken from the first data set that has one there. */
    private Highlight nearest(float touchX) {
        if (mContent.width() <= 0) {
            computeContentRect();
        }
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            for (int n = 0; n < set.getEntryCount(); n++) {
                Entry e = set.getEntryForIndex(n);
                float distance = Math.abs(px(e.getX()) - touchX);
                // Strict less-than keeps the first data set when entries tie in x, and any touch,
                // however far away, selects something. MPAndroidChart would break ties by distance
                // in y and ignore touches beyond its maximum highlight distance.
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return best;
    }

    private static String format(float value) {
        // Whole numbers print without decimals and everything else with one, so 2.0 gives "2" and
        // 2.46 gives "2.5". MPAndroidChart's formatters instead choose the digits from the data.
        if (value == Math.rint(value) && Math.abs(value) < 1e9) {
            return String.valueOf((long) value);
        }
        return String.format(java.util.Locale.US, "%.1f", value);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
