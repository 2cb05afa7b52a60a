/*
 * Shows a blood glucose reading and saves it for a store member. onCreateView inflates the view
 * once and passes the type, stage and value from the arguments to showResult, which sets the type
 * label, the result styling, the one-decimal value and the current time. The type button opens a
 * picker that can override the measure time code. The save button sends the displayed value and
 * time with that code through MemberApi.saveBloodSugar and finishes the activity on success.
 * showResult, the picker and saveRecord all share measureTimeCode, and the last of the first two
 * to set it decides what is saved.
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
import com.fenbetor.android.widget.pickerview.PickerView;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MemberApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 血糖仪 测量结果
 */
public class GlucometerResultFragment extends BaseFragment {
    private TextView valueText;

    private TextView resultText;

    private TextView timeText;

    private Button typeButton;
    private Button saveButton;

    private PickerView typePicker;
    /**
     * Codes 1 to 4 follow the picker list order plus one: random 1, fasting 2, before a meal 3,
     * after a meal 4.
     */
    private int measureTimeCode;

    private long shopMemberId;
    private long drugstoreInfoId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_glucometer_result, null);
            initViews();

            String desc = (String) getArguments().get("desc");
            // getFloat returns 0 for a missing key, and showResult maps that to fasting, code 2.
            float type = getArguments().getFloat("type");
            int stage = getArguments().getInt("stage");
            float result = getArguments().getFloat("value");

            showResult(type, stage, result, desc);
            // Read after showResult, since these ids are only needed when saving.
            shopMemberId = getArguments().getLong("shopMemberId");
            drugstoreInfoId = getArguments().getLong("drugStoreInfoId");
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews() {
        this.valueText = (TextView) rootView.findViewById(R.id.tv_value);

        this.resultText = (TextView) rootView.findViewById(R.id.tv_result);

        this.typeButton = (Button) rootView.findViewById(R.id.bt_type);
        this.saveButton = (Button) rootView.findViewById(R.id.bt_save);

        this.typeButton.setOnClickListener(clickListener);
        this.saveButton.setOnClickListener(clickListener);

        this.timeText = (TextView) rootView.findViewById(R.id.tv_time);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.bt_type) {
                showTypePicker();

            } else if (v.getId() == R.id.bt_save) {
                saveRecord();

            }
        }

    };

    /**
     * 保存记录
     */
    private void saveRecord() {
        Map inMap = new HashMap();

        // The pattern yyyy-MM-dd HH:mm:ss becomes the 14-digit form yyyyMMddHHmmss before it is
        // sent.
        String time = timeText.getText().toString().replace("-", "").replace(":", "").replace(" ", "");
        inMap.put("measureDate", time);

        // The value is sent as displayed, already rounded to one decimal by showResult.
        inMap.put("measureValue", valueText.getText().toString());
        // Holds the code set by showResult unless the picker has changed it since.
        inMap.put("measureTimeCode", measureTimeCode);
        inMap.put("unit", "mmol/L");
        inMap.put("drugstoreInfoId", drugstoreInfoId);

        ResponseCallback callback = new ResponseCallback(activity) {

            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    showToast("保存成功");
                    activity.finish();
                } else {
                    if (StringUtils.isEmpty(response.getMessage())) {
                        showToast("保存失败，请重试");
                    } else {
                        showToast(response.getMessage());
                    }

                }

            }
        };
        inMap.put("shopMemberId", shopMemberId);
        MemberApi.saveBloodSugar(inMap, callback);
    }

    /**
     * 显示类型选择器
     */
    private void showTypePicker() {
        // A new picker is built only when none exists or the last one is no longer showing, so a
        // second tap does not open another picker on top.
        if (typePicker == null || !typePicker.isShowing()) {
            final ArrayList<String> mHeightList = new ArrayList<>();
            mHeightList.add("随机血糖");
            mHeightList.add("空腹血糖");
            mHeightList.add("餐前血糖");
            mHeightList.add("餐后血糖");

            PickerView.Builder builder = new PickerView.Builder(activity, new PickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    String type = mHeightList.get(options1);
                    typeButton.setText(type);

                    // The list index starts at 0 and codes start at 1, so choosing the before-meal
                    // entry at index 2 gives code 3, the same code showResult gives for type 2.
                    measureTimeCode = options1 + 1;
                }
            });

            builder.setTitleText("");// 标题
            builder.setCyclic(false, false, false);//循环与否
            builder.setOutSideCancelable(true);
            typePicker = builder.build();

            typePicker.setPicker(mHeightList);//添加数据源
            typePicker.show();
        }
    }

    /**
     * 展示测量结果
     */
    public void showResult(float type, int stage, float result, String desc) {
        // type is a float compared with whole numbers, so only exactly 1, 2 or 3 take these
        // branches and any other value, 0 included, falls to fasting. Type and code orders differ:
        // type 2 gives code 3 and type 3 gives code 4, because codes follow the picker list.
        if (type == 1) {
            typeButton.setText("随机血糖");
            measureTimeCode = 1;
        } else if (type == 2) {
            typeButton.setText("餐前血糖");
            measureTimeCode = 3;
        } else if (type == 3) {
            typeButton.setText("餐后血糖");
            measureTimeCode = 4;
        } else {
            typeButton.setText("空腹血糖");
            measureTimeCode = 2;
        }

        // Stage 1 is low, 2 is normal, and 3 and 4 are high; any other stage leaves the result
        // text as the layout set it.
        if (stage == 1) {
            resultText.setText("血糖偏低");
            resultText.setBackgroundResource(R.drawable.red_button_style);
            resultText.setTextColor(getResources().getColor(R.color.squashTwo));

        } else if (stage == 2) {
            resultText.setText("血糖正常");
            resultText.setBackgroundResource(R.drawable.jadegreen_button_style);
            resultText.setTextColor(getResources().getColor(R.color.jadegreen));

        } else if (stage == 3 || stage == 4) {
            resultText.setText("血糖偏高");
            resultText.setBackgroundResource(R.drawable.yellow_button_style);
            resultText.setTextColor(getResources().getColor(R.color.squashTwo));
        }

        // Rounds to one decimal place, so a reading of 5.66 is shown, and later saved, as 5.7.
        valueText.setText(String.format("%.1f", result));

        // The shown time is the moment the result was displayed, and saveRecord sends it as the
        // measure date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        //设置当前时间
        timeText.setText(sdf.format(date));
    }
}
