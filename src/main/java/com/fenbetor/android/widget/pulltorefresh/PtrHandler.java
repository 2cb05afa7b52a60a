package com.fenbetor.android.widget.pulltorefresh;

import android.view.View;
import android.view.ViewGroup;

/**
 * 下拉刷新的回调
 */
public interface PtrHandler {

    /**
     * 开始刷新（下拉松手越过刷新线，或调用 autoRefresh）
     */
    void onRefreshBegin(PtrFrame frame);

    /**
     * 是否可以开始下拉：默认在内容已经滚到顶部时才可以
     */
    default boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
        return !canScrollUp(content);
    }

    /**
     * 内容（或其中可见的可滚动子视图）是否还能向上滚动
     */
    static boolean canScrollUp(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
