/*
 * Wraps ViewPager's touch handling so that an IllegalArgumentException thrown while intercepting
 * or handling a touch becomes a plain false result.
 */
package com.fenbetor.android.widget.imagepreview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 装可缩放图片的 ViewPager：多指缩放时 ViewPager 会因手指下标错乱抛出 IllegalArgumentException，这里吞掉它
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // false means the pager neither intercepts nor consumes this event, so the gesture
            // goes on instead of crashing.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
