/*
 * Screen shown once a device is connected, with a status line the host can update through
 * setStatus. onCreateView inflates it once, and initViews takes an initial status from the note
 * argument and shows the blood pressure start picture when isbptype is true.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.egodrug.drugstore.R;

/**
 * 血糖仪已连接
 */
public class GlucometerConnectedFragment extends BaseFragment {

    private TextView statusText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_glucometer_connected, null);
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
        this.statusText = (TextView) rootView.findViewById(R.id.tv_status);

        // Arguments are read without a null check, so the fragment must be created with an
        // arguments bundle.
        String note = getArguments().getString("note");
        if (note != null) {
            setStatus(note);
        }

        Boolean isbptype = getArguments().getBoolean("isbptype", false);
        if (isbptype) {
            ((ImageView) rootView.findViewById(R.id.iv_image)).setImageResource(R.drawable.bpstart);
        }
    }

    public void setStatus(String status) {
        // Guards calls made before the view exists; such a status is dropped, not stored for
        // later.
        if (statusText != null) {
            statusText.setText(status);
        }
    }
}
