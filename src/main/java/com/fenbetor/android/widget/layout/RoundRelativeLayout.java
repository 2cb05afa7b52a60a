/*
 * A RelativeLayout that hands drawing, touch events and listener registration to a
 * RoundViewDelegate created from its XML attributes. When the delegate asks for equal width and
 * height, the view can force itself into a square based on its current size.
 */
package com.fenbetor.android.widget.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 自定义圆角RelativeLayout
 */
public class RoundRelativeLayout extends RelativeLayout {
	private RoundViewDelegate delegate;
	
	public RoundRelativeLayout(Context context) {
		this(context, null);
	}
	
	public RoundRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		delegate = new RoundViewDelegate(this, context, attrs);
	}

	public RoundViewDelegate getDelegate() {
		return delegate;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures with the given specs first. The branch below then measures again, and that
		// second result is the one kept.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
        if (delegate.isWidthHeightEqual() && getWidth() > 0 && getHeight() > 0) {
        	// The larger current side becomes an exact size on both axes, so a view laid out at
        	// 200x90 measures 200x200.
        	int miniSize = Math.max(getWidth(), getHeight());
        	int measureSpec = View.MeasureSpec.makeMeasureSpec(miniSize, View.MeasureSpec.EXACTLY);
        	super.onMeasure(measureSpec, measureSpec);
        } else {
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The delegate paints before RelativeLayout, so the view's own drawing lies on top.
		delegate.onDraw(canvas);
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The delegate sees every event, but the return value comes from RelativeLayout alone.
		delegate.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		delegate.setOnClickListener(l);
		// The delegate receives the listener too, so it and the view both hold it.
		super.setOnClickListener(l);
	}
	
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		delegate.setOnLongClickListener(l);
		super.setOnLongClickListener(l);
	}
}
