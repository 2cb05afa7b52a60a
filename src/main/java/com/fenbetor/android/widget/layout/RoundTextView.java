/*
 * A TextView that passes background drawing, touch events and listener registration to a
 * RoundViewDelegate built from its XML attributes. Each override calls the delegate first and then
 * the TextView behaviour. After the first layout, the view can force an equal width and height
 * when the delegate requests it.
 */
package com.fenbetor.android.widget.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 自定义圆角TextView
 */
public class RoundTextView extends TextView {

    private RoundViewDelegate delegate;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        // Passes 0 as defStyleAttr, so no theme default style attribute is applied beyond the
        // given attrs.
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Created after super returns, so the delegate receives a constructed view together with
        // the same attrs.
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Has no effect until the view has a positive size from an earlier layout. A text laid out
        // at 64x40 then measures 64x64, using the larger side for both axes.
        if (delegate.isWidthHeightEqual() && getWidth() > 0 && getHeight() > 0) {
            int miniSize = Math.max(getWidth(), getHeight());
            int measureSpec = MeasureSpec.makeMeasureSpec(miniSize, MeasureSpec.EXACTLY);
            super.onMeasure(measureSpec, measureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The delegate paints first, so the text is drawn on top of it.
        delegate.onDraw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The delegate sees every event, but the return value comes from TextView alone.
        delegate.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The delegate receives the listener before TextView stores it, so both hold the same
        // listener.
        delegate.setOnClickListener(l);
        super.setOnClickListener(l);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        delegate.setOnLongClickListener(l);
        super.setOnLongClickListener(l);
    }
}
