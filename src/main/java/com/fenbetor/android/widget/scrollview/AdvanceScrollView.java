package com.fenbetor.android.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 能把纵向滚动位置通知出去的 ScrollView（用来随滚动改变标题栏）
 */
public class AdvanceScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int y);
    }

    private OnScrollChangedListener onScrollChangedListener;

    public AdvanceScrollView(Context context) {
        super(context);
    }

    public AdvanceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvanceScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 回到顶部
     */
    public void init() {
        scrollTo(0, 0);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(t);
        }
    }
}
