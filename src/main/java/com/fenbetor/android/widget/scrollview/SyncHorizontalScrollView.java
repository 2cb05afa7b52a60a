package com.fenbetor.android.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 与另一个视图同步横向滚动的 HorizontalScrollView（表头和表体一起左右滚）
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

    private View syncView;

    public SyncHorizontalScrollView(Context context) {
        super(context);
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 本视图滚动时让 view 滚到同样的位置
     */
    public void setScrollView(View view) {
        this.syncView = view;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (syncView != null && syncView.getScrollX() != l) {
            syncView.scrollTo(l, syncView.getScrollY());
        }
    }
}
