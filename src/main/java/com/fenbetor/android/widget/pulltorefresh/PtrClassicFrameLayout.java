package com.fenbetor.android.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenbetor.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 带经典头部（箭头、提示文字、上次更新时间）的下拉刷新容器，XML 里只需放内容视图
 */
public class PtrClassicFrameLayout extends PtrFrame {

    private ImageView arrowView;
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView lastUpdateView;
    private long lastUpdateTime;
    private int shownStatus;
    private boolean shownOverLine;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View header = LayoutInflater.from(context).inflate(R.layout.ptr_classic_default_header, this, false);
        arrowView = (ImageView) header.findViewById(R.id.ptr_classic_header_rotate_view);
        progressBar = (ProgressBar) header.findViewById(R.id.ptr_classic_header_rotate_view_progressbar);
        titleView = (TextView) header.findViewById(R.id.ptr_classic_header_rotate_view_header_title);
        lastUpdateView = (TextView) header.findViewById(R.id.ptr_classic_header_rotate_view_header_last_update);
        titleView.setText("下拉刷新");
        setHeaderView(header);
    }

    @Override
    protected void onHeaderUpdate(int status, int offset, int refreshOffset) {
        boolean overLine = refreshOffset > 0 && offset >= refreshOffset;
        if (status == shownStatus && (status != STATUS_PREPARE || overLine == shownOverLine)) {
            return;
        }
        shownStatus = status;
        shownOverLine = overLine;
        switch (status) {
            case STATUS_PREPARE:
                showArrow(overLine);
                titleView.setText(overLine ? "释放立即刷新" : "下拉刷新");
                showLastUpdate();
                break;
            case STATUS_REFRESHING:
                arrowView.clearAnimation();
                arrowView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                titleView.setText("正在刷新...");
                break;
            case STATUS_COMPLETE:
                progressBar.setVisibility(View.INVISIBLE);
                arrowView.setVisibility(View.INVISIBLE);
                titleView.setText("刷新完成");
                lastUpdateTime = System.currentTimeMillis();
                break;
            default:
                progressBar.setVisibility(View.INVISIBLE);
                showArrow(false);
                titleView.setText("下拉刷新");
                break;
        }
    }

    private void showArrow(boolean up) {
        progressBar.setVisibility(View.INVISIBLE);
        arrowView.setVisibility(View.VISIBLE);
        arrowView.setRotation(up ? 180f : 0f);
    }

    private void showLastUpdate() {
        if (lastUpdateTime <= 0) {
            lastUpdateView.setVisibility(View.GONE);
            return;
        }
        String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(lastUpdateTime));
        lastUpdateView.setText("上次更新 " + time);
        lastUpdateView.setVisibility(View.VISIBLE);
    }
}
