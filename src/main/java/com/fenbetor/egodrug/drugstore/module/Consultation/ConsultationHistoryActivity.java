/*
 * Reuses the ConsultationsActivity screen for the demand history: initViews sets the title, wires
 * listeners, takes ll_empty as the empty view and sets canOffer to 0.
 */
package com.fenbetor.egodrug.drugstore.module.Consultation;

import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.fenbetor.egodrug.drugstore.R;

/**
 * 找药需求历史
 */
public class ConsultationHistoryActivity extends ConsultationsActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, ConsultationHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        setTitleText("找药需求历史");
        setupListeners();
        emptyView=(RelativeLayout)findViewById(R.id.ll_empty);
        canOffer=0;
    }
}
