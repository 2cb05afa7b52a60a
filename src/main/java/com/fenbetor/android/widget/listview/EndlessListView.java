/*
 * Extends ListView so that scrolling to the last row asks an OnLoadMoreListener for the next page,
 * once per page. The internal scroll listener forwards every event to the caller's listener and
 * then runs checkLoadMore. That method sets loading and shows a spinner footer until
 * loadMoreComplete is called. The footer is one non-selectable row added in the constructor.
 * updateFooter works out its look from canLoadMore, loading and footerVisible, and runs after each
 * of them changes.
 */
package com.fenbetor.android.widget.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 分页列表：滚到最后一项时向监听器要下一页，加载时在底部显示“正在加载”，
 * 被告知没有更多（setCanLoadMore(false)）后不再要。
 */
public class EndlessListView extends ListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Caller's scroll listener. The setOnScrollListener override stores it here instead of
     * replacing the internal listener, which forwards each event to it.
     */
    private OnScrollListener userScrollListener;

    private boolean canLoadMore;
    /**
     * Set when a request goes out and cleared only by loadMoreComplete; while it is set, further
     * scrolls to the bottom request nothing.
     */
    private boolean loading;
    private boolean footerVisible = true;

    private LinearLayout footerContent;
    private ProgressBar footerProgress;
    private TextView footerText;

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (userScrollListener != null) {
                userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            checkLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    };

    public EndlessListView(Context context) {
        this(context, null);
    }

    public EndlessListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public EndlessListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The footer views must exist before updateFooter runs. The container row stays in the
        // list even when its content is GONE, so it is always counted among the footer views.
        addFooterView(createFooter(context), null, false);
        // Goes to super because the override below only records the caller's listener.
        super.setOnScrollListener(scrollListener);
        updateFooter();
    }

    private View createFooter(Context context) {
        float density = getResources().getDisplayMetrics().density;
        FrameLayout container = new FrameLayout(context);
        footerContent = new LinearLayout(context);
        footerContent.setOrientation(LinearLayout.HORIZONTAL);
        footerContent.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        footerContent.setPadding(0, padding, 0, padding);

        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerContent.addView(footerProgress);

        footerText = new TextView(context);
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        footerText.setTextColor(Color.GRAY);
        footerText.setPadding((int) (8 * density), 0, 0, 0);
        footerContent.addView(footerText);

        container.addView(footerContent, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return container;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // 构造时已挂上自身的监听：新监听从下一次滚动起生效，正合应用中各监听的预期
        // （它们读取第一行，而空列表此时还没有）
        this.userScrollListener = listener;
    }

    /**
     * 是否还有下一页
     */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        updateFooter();
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * 显示或隐藏底部的加载提示
     */
    public void setFooterVisible(boolean visible) {
        this.footerVisible = visible;
        updateFooter();
    }

    /**
     * 这一页加载结束（成功或失败），之后滚到底部可以再要下一页
     */
    public void loadMoreComplete() {
        loading = false;
        updateFooter();
    }

    private void checkLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onLoadMoreListener == null || !canLoadMore || loading) {
            return;
        }
        // Header and footer rows are included in totalItemCount. With 20 data rows, no header and
        // the footer, the total is 21, and a page is requested once first + visible reaches 21
        // (for example 12 + 9). A list holding only the footer gives dataCount 0 and never
        // triggers.
        int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (dataCount <= 0 || firstVisibleItem + visibleItemCount < totalItemCount) {
            return;
        }
        // The flag and footer are updated before the callback, so the spinner shows and a scroll
        // during the load sends no second request.
        loading = true;
        updateFooter();
        onLoadMoreListener.onLoadMore();
    }

    private void updateFooter() {
        // Guards against calls made before createFooter has assigned the footer views.
        if (footerContent == null) {
            return;
        }
        // Content shows while more pages exist or a request is still pending, so
        // setCanLoadMore(false) during a load keeps the spinner until loadMoreComplete.
        boolean show = footerVisible && (canLoadMore || loading);
        footerContent.setVisibility(show ? View.VISIBLE : View.GONE);
        footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        footerText.setText(loading ? "正在加载..." : "上拉加载更多");
    }
}
