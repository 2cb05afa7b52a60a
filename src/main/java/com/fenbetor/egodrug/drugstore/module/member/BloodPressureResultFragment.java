/*
 * Shows a finished blood pressure reading and lets the user save it for a store member.
 * onCreateView inflates the view once and reads the systolic, diastolic and rate values, a stage
 * and the two ids from the fragment arguments. showResult fills the screen from these values and
 * stamps the current time. The save button builds a parameter map from the displayed texts rather
 * than the original numbers and sends it through MemberApi.saveBloodPressure. On success it
 * finishes the hosting activity; on failure it shows the server message or a default retry prompt.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MemberApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 血压仪 测量结果
 */
public class BloodPressureResultFragment extends BaseFragment {

    private TextView highValueText;
    private TextView lowValueText;
    private TextView rateValueText;
    private TextView resultText;
    private TextView timeText;
    private Button saveButton;

    /**
     * Filled from the arguments in onCreateView and sent with the save request.
     */
    private long shopMemberId;
    private long drugstoreInfoId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and filled only on the first call, so later calls reuse it and keep
        // the values and time first shown.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_bloodpressure_result, null);
            initViews();

            String desc = (String) getArguments().get("desc");
            // getInt returns 0 for a missing key, which showResult treats as stage 0 and shows as
            // low blood pressure.
            int stage = getArguments().getInt("stage");
            int high = getArguments().getInt("high");
            int low = getArguments().getInt("low");
            int rate = getArguments().getInt("rate");

            showResult(high, low, rate, stage, desc);
            shopMemberId = getArguments().getLong("shopMemberId");
            drugstoreInfoId = getArguments().getLong("drugStoreInfoId");
        } else {
            // A reused view may still be attached to its previous container, and Android refuses
            // to add a view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews() {
        this.highValueText = (TextView) rootView.findViewById(R.id.tv_high_value);
        this.lowValueText = (TextView) rootView.findViewById(R.id.tv_low_value);
        this.rateValueText = (TextView) rootView.findViewById(R.id.tv_rate_value);
        this.resultText = (TextView) rootView.findViewById(R.id.tv_result);

        this.saveButton = (Button) rootView.findViewById(R.id.bt_save);
        this.saveButton.setOnClickListener(clickListener);

        this.timeText = (TextView) rootView.findViewById(R.id.tv_time);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.bt_save) {
                saveRecord();
            }
        }

    };

    /**
     * 保存记录
     */
    private void saveRecord() {
        Map inMap = new HashMap();

        // The displayed time has the pattern yyyy-MM-dd HH:mm:ss, and stripping dashes, colons and
        // the space turns it into the 14-digit form yyyyMMddHHmmss that is sent as measureDate.
        String time = timeText.getText().toString().replace("-", "").replace(":", "").replace(" ", "");
        inMap.put("measureDate", time);

        // Values come from the text views, so they are the decimal strings that showResult wrote,
        // such as "120" for a systolic value of 120.
        inMap.put("sbp", highValueText.getText().toString());
        inMap.put("dbp", lowValueText.getText().toString());
        inMap.put("heartRate", rateValueText.getText().toString());
        inMap.put("unit", "bpm");
        inMap.put("drugstoreInfoId", drugstoreInfoId);

        ResponseCallback callback = new ResponseCallback(activity) {

            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    showToast("保存成功");

                    // Finishing the activity closes the whole measuring flow, not just this
                    // fragment, once the server accepts the record.
                    activity.finish();

                } else {
                    // An empty server message falls back to the generic retry text.
                    if (StringUtils.isEmpty(response.getMessage())) {
                        showToast("保存失败，请重试");
                    } else {
                        showToast(response.getMessage());
                    }

                }

            }
        };
        inMap.put("shopMemberId", shopMemberId);
        MemberApi.saveBloodPressure(inMap, callback);
    }

    /**
     * 展示测量结果
     */
    private void showResult(int high, int low, int rate, int stage, String desc) {
        //高压
        highValueText.setText(high + "");

        //低压
        lowValueText.setText(low + "");

        //心率
        rateValueText.setText(rate + "");

        // Stage 0 has its own if, outside the chain below, and matches none of the later branches,
        // so its styling stands; a negative stage matches nothing and leaves the result text as
        // the layout set it.
        if (stage == 0) {
            resultText.setText("低血压");
            resultText.setBackgroundResource(R.drawable.red_button_style);
            resultText.setTextColor(getResources().getColor(R.color.tomatoFour));
        }
        if (stage == 1 || stage == 2) {
            resultText.setText("血压正常");
            resultText.setBackgroundResource(R.drawable.jadegreen_button_style);
            resultText.setTextColor(getResources().getColor(R.color.jadegreen));
        } else if (stage == 3) {
            resultText.setText("血压偏高");
            resultText.setBackgroundResource(R.drawable.yellow_button_style);
            resultText.setTextColor(getResources().getColor(R.color.squashTwo));
        } else if (stage > 3) {
            resultText.setText("高血压");
            resultText.setBackgroundResource(R.drawable.red_button_style);
            resultText.setTextColor(getResources().getColor(R.color.tomatoFour));
        }

        // The shown time is the moment the result was displayed, not a time supplied with the
        // reading, and saveRecord sends it as the measure date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        //设置当前时间
        timeText.setText(sdf.format(date));
    }
}
