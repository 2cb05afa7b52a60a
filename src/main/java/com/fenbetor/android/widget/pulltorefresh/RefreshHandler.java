package com.fenbetor.android.widget.pulltorefresh;

/**
 * 只关心刷新动作的 PtrHandler：下拉刷新时调用 onRefresh
 */
public abstract class RefreshHandler implements PtrHandler {

    public abstract void onRefresh(PtrFrame frame);

    @Override
    public void onRefreshBegin(PtrFrame frame) {
        onRefresh(frame);
    }
}
