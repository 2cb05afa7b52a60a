/*
 * Screen shown while the app searches for a measuring device. It starts a circular progress
 * animation on creation and, when the isbptype argument is true, swaps the picture for a blood
 * pressure meter. The view is inflated once and reused, and the host can call showBleHint to stop
 * the animation and show a hint asking whether the phone supports BLE.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.widget.progressbar.CircularLinesProgress;
import com.fenbetor.egodrug.drugstore.R;

/**
 * 血糖仪连接
 */
public class GlucometerConnectFragment extends BaseFragment {

    private CircularLinesProgress progressView;
    private TextView searchText;
    private TextView statusText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_glucometer_connect, null);
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;

    }

    private void initViews() {
        this.progressView = (CircularLinesProgress) rootView.findViewById(R.id.progress_view);
        progressView.start();

        this.searchText = (TextView) rootView.findViewById(R.id.tv_search);

        statusText = (TextView) rootView.findViewById(R.id.tv_status);
        // Arguments are optional here, and without them the default image stays.
        if (getArguments() != null) {
            Boolean isbpType = getArguments().getBoolean("isbptype", false);
            if (isbpType) {
                // 血压计
                ((ImageView) rootView.findViewById(R.id.iv_image)).setImageResource(R.drawable.bpmeter);
            }
        }
    }

    /**
     * Must be called after onCreateView, since the views it touches are assigned in initViews.
     */
    public void showBleHint() {
        progressView.stop();
        // INVISIBLE rather than GONE keeps the progress view's space, so the surrounding layout
        // does not shift.
        progressView.setVisibility(View.INVISIBLE);
        searchText.setText("");
        statusText.setText("请确认手机是否支持BLE");
    }
}
