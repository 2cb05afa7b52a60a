/*
 * Shows the details of one prescription, identified by the id that start puts into the launching
 * intent. onCreate reads the id and attaches an empty PrescriptionAdapter. Each onResume then
 * fetches the prescription from PrescriptionApi behind a spinner and hands the result to the
 * adapter.
 */
package com.fenbetor.egodrug.drugstore.module.consultQuote.quote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.PrescriptionApi;
import com.fenbetor.egodrug.drugstore.model.PrescriptionDetailInfo;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.adapter.PrescriptionAdapter;

import java.util.HashMap;
import java.util.Map;

public class PrescribeDetailActivity extends BaseActivity {

    private long prescriptionInfoId;

    private ListView prescribeListView;

    public static void start(Context context, long prescriptionInfoId) {
        Intent intent = new Intent(context, PrescribeDetailActivity.class);
        // The key must match the one read in onCreate.
        intent.putExtra("prescriptionInfoId", prescriptionInfoId);
        context.startActivity(intent);
    }

    private PrescriptionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prescribe_detail);
        // If no id was passed, it falls back to 0, which is still sent to the server.
        prescriptionInfoId = getIntent().getLongExtra("prescriptionInfoId", 0);
        prescribeListView = (ListView) findViewById(R.id.listView_presribe_detail);

        setTitle("处方详情");
        adapter = new PrescriptionAdapter(this);
        prescribeListView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate re-fetches the details every time the screen
        // returns to the foreground.
        loadDetail();
    }

    private void loadDetail() {

        progressHud = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("请稍候...").show();
        Map<String, Object> params = new HashMap<>();
        params.put("prescriptionInfoId", prescriptionInfoId);
        PrescriptionApi.getPrescriptionInfo(params,new ResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                // A reply that is not successful shows the server's message on the spinner and
                // dismisses it after 2000 ms. A successful reply fills the adapter and dismisses
                // at once.
                if (response.getSuccess()) {
                    PrescriptionDetailInfo detailInfo = (PrescriptionDetailInfo) response.getEntity();
                    adapter.setPrescription(detailInfo);
                    progressHud.dismiss();
                } else {
                    progressHud.setLabel(response.getMessage());
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            progressHud.dismiss();
                        }
                    }, 2000);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // A network or HTTP error shows a fixed failure label for 2000 ms. The list keeps
                // whatever data it already had.
                progressHud.setLabel("请求失败");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        progressHud.dismiss();
                    }
                }, 2000);
            }
        });
    }
}
