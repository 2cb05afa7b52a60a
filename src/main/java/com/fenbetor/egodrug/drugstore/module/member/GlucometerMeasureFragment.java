/*
 * Screen shown while a measurement is in progress; it keeps no state and only swaps its picture to
 * the blood pressure meter when the isbptype argument is true. Its view is inflated once and
 * reused, after being detached from any old parent.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.egodrug.drugstore.R;

/**
 * 血糖仪测量
 */
public class GlucometerMeasureFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_glucometer_measure, null);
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
        // Without arguments the layout's default picture stays.
        if (getArguments() != null) {
            Boolean isbptype = getArguments().getBoolean("isbptype", false);
            if (isbptype) {
                ((ImageView) rootView.findViewById(R.id.iv_image)).setImageResource(R.drawable.bpmeter);
            }
        }
    }

}
