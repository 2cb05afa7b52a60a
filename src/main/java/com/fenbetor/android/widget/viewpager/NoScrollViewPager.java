/*
 * A ViewPager that can refuse swipe gestures and can choose whether the one-argument
 * setCurrentItem animates. Swiping is allowed by default (noScroll false) and page changes animate
 * by default (smoothEnable true).
 */
package com.fenbetor.android.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止左右滑动翻页的 ViewPager；setCurrentItem 是否带动画可设
 */
public class NoScrollViewPager extends ViewPager {

    private boolean noScroll;
    private boolean smoothEnable = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true：不能滑动翻页，只能用 setCurrentItem 切换
     */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    /**
     * setCurrentItem(int) 切换时是否带滑动动画
     */
    public void setSmoothEnable(boolean smoothEnable) {
        this.smoothEnable = smoothEnable;
    }

    @Override
    public void setCurrentItem(int item) {
        // Sends the call to the two-argument form so that the smoothEnable flag decides whether
        // the page change animates.
        super.setCurrentItem(item, smoothEnable);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When noScroll is set, this returns false without calling super, so the pager never takes
        // a drag away from its children.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With noScroll set, the pager's own touch handling is skipped and false is returned, so
        // swipes do not move pages.
        return !noScroll && super.onTouchEvent(ev);
    }
}
