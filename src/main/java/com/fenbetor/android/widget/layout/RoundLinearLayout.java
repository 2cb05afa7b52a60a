/*
 * A LinearLayout that shares background drawing, touch handling and click listeners with a
 * RoundViewDelegate built from its XML attributes. Each override passes the call to the delegate
 * before running the LinearLayout behaviour. When the delegate asks for equal width and height,
 * the view can also force a square size.
 */
package com.fenbetor.android.widget.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 自定义圆角LinearLayout
 */
public class RoundLinearLayout extends LinearLayout {

    private RoundViewDelegate delegate;

    public RoundLinearLayout(Context context) {
        // Chains with null attrs, so the delegate falls back to whatever it uses without XML
        // attributes.
        this(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The delegate draws first, so the layout's own drawing paints over it.
        delegate.onDraw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Applies only after the view has a positive laid-out size; the first pass uses the
        // parent's specs. A view laid out at 120x80 then measures 120x120, taking the larger side.
        if (delegate.isWidthHeightEqual() && getWidth() > 0 && getHeight() > 0) {
            int miniSize = Math.max(getWidth(), getHeight());
            int measureSpec = MeasureSpec.makeMeasureSpec(miniSize, MeasureSpec.EXACTLY);
            super.onMeasure(measureSpec, measureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The delegate sees every event, but the return value comes from LinearLayout alone.
        delegate.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        delegate.setOnClickListener(l);
        super.setOnClickListener(l);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        delegate.setOnLongClickListener(l);
        super.setOnLongClickListener(l);
    }

}
