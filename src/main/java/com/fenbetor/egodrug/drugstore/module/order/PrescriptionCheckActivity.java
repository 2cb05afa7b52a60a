/*
 * Lets a user audit or view a prescription. start passes an order id, a prescription id and an
 * audit status string. onCreate reads these extras, binds the views, routes clicks to onClick and
 * then loads the prescription detail. The status that was passed in decides the mode: empty or
 * "00" leaves the form editable, and any other value fills and locks the fields read-only. In
 * editable mode the result field opens a two-option picker that sets auditResultCode and shows or
 * hides the reason row. submitAudit validates the fields and posts them nested under
 * prescriptionInfoDTO, finishing on success.
 */
package com.fenbetor.egodrug.drugstore.module.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.android.widget.listview.ListViewForScrollView;
import com.fenbetor.android.widget.pickerview.OptionsPickerView;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.PrescriptionApi;
import com.fenbetor.egodrug.drugstore.model.PrescriptionDetailInfo;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.adapter.PrescriptionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PrescriptionCheckActivity extends BaseActivity {
    /**
     * The extra keys here must match the ones onCreate reads, including the lowercase
     * "auditstatus".
     */
    public static void start(Context context, long orderId, long prescriptionInfoId,String auditStatus) {
        Intent intent = new Intent(context, PrescriptionCheckActivity.class);
        intent.putExtra("prescriptionInfoId", prescriptionInfoId);
        intent.putExtra("orderId", orderId);
        intent.putExtra("auditstatus",auditStatus);
        context.startActivity(intent);
    }

    private long prescriptionInfoId;
    private long orderId;
    private String auditStatus;
    private EditText resultEdit;
    private EditText auditorEdit;
    private EditText deployerEdit;
    private EditText reviewerEdit;
    private EditText reasonEdit;
    private RoundTextView confirmButton;
    private ImageView deleteButton;
    /**
     * Assigned only in the picker callback: "01" for the first option and "02" for the second.
     * Clearing the result field leaves it at the last choice.
     */
    private String auditResultCode;
    private ListViewForScrollView detailList;
    private OptionsPickerView optionsPicker;
    private PrescriptionAdapter medicineAdapter;
    private RelativeLayout reasonLayout;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.prescription_check);
        setTitleText("审核处方");

        // Missing id extras fall back to 0, which is then sent to the server unchanged.
        prescriptionInfoId = getIntent().getLongExtra("prescriptionInfoId", 0);
        orderId = getIntent().getLongExtra("orderId", 0);
        auditStatus = getIntent().getStringExtra("auditstatus");
        bindViews();
        setListeners();
        loadDetail();
    }

    private void bindViews() {
        detailList = (ListViewForScrollView) findViewById(R.id.listView_presribe_detail);
        medicineAdapter = new PrescriptionAdapter(this);
        detailList.setAdapter(medicineAdapter);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        resultEdit = (EditText) findViewById(R.id.et_result);
        reasonEdit = (EditText) findViewById(R.id.et_reason);
        auditorEdit = (EditText) findViewById(R.id.et_auditor);
        deployerEdit = (EditText) findViewById(R.id.et_deployer);
        reviewerEdit = (EditText) findViewById(R.id.et_reviewer);
        reasonLayout = (RelativeLayout) findViewById(R.id.rl_reason);
        confirmButton = (RoundTextView) findViewById(R.id.rt_confirm);
    }

    private void setListeners() {
        // All three listeners are the activity itself, and onClick tells them apart by view id.
        confirmButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        resultEdit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_result:
                showAuditPicker();
                break;
            case R.id.iv_delete:
                // Only the text and the delete icon are reset. submitAudit then rejects the empty
                // result until the picker is used again.
                resultEdit.setText("");
                deleteButton.setVisibility(View.GONE);
                break;
            case R.id.rt_confirm:
                submitAudit();
                break;
        }
    }

    private void loadDetail() {
        Map<String, Object> params = new HashMap<>();
        params.put("prescriptionInfoId", prescriptionInfoId);
        PrescriptionApi.getPrescriptionInfo(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    PrescriptionDetailInfo detailInfo = (PrescriptionDetailInfo) response.getEntity();
                    // The status from the intent replaces the one in the loaded entity, so the
                    // caller's value alone decides whether the form is locked.
                    detailInfo.setAuditStatusCode(auditStatus);
                    medicineAdapter.setPrescription(detailInfo);
                    // An already audited prescription is shown read-only
                    if (StringUtils.isNotEmpty(detailInfo.getAuditStatusCode()) && !detailInfo.getAuditStatusCode().equals("00")) {
                        deleteButton.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        // "01" shows the pass text and hides the reason row, and "02" shows the
                        // fail text with the stored opinion. Other non-"00" codes lock the fields
                        // without setting a result. A null key listener stops keyboard input on
                        // each locked EditText.
                        if (detailInfo.getAuditStatusCode().equals("01")) {
                            resultEdit.setText("通过");
                            reasonLayout.setVisibility(View.GONE);
                        } else if (detailInfo.getAuditStatusCode().equals("02")) {
                            resultEdit.setText("不通过");
                            reasonEdit.setText(detailInfo.getAuditOpinion());
                        }
                        resultEdit.setOnClickListener(null);
                        reasonEdit.setKeyListener(null);
                        auditorEdit.setText(detailInfo.getAuditName());
                        auditorEdit.setKeyListener(null);
                        deployerEdit.setText(detailInfo.getAllocateName());
                        deployerEdit.setKeyListener(null);
                        reviewerEdit.setText(detailInfo.getReviewName());
                        reviewerEdit.setKeyListener(null);
                    }
                } else {
                    // On failure the message is shown and the form stays in its editable state.
                    showMessage(response.getMessage());
                }
            }
        });
    }

    private void showAuditPicker() {
        // A new picker is built on each tap unless one is already showing, so repeated taps while
        // it is open do not stack dialogs.
        if (optionsPicker == null || !optionsPicker.isShowing()) {
            ArrayList<String> mHeightList = new ArrayList<>();
            mHeightList.add("通过");
            mHeightList.add("不能过");
            OptionsPickerView.Builder builder = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // options1 is the index in the list above: 0 maps to code "01" and hides the
                    // reason row, and 1 maps to "02" and shows it so a reason can be entered.
                    if (options1 == 0) {
                        auditResultCode = "01";
                        resultEdit.setText("通过");
                        deleteButton.setVisibility(View.VISIBLE);
                        reasonLayout.setVisibility(View.GONE);
                    } else if (options1 == 1) {
                        auditResultCode = "02";
                        resultEdit.setText("不通过");
                        deleteButton.setVisibility(View.VISIBLE);
                        reasonLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            builder.setTitleText("审方结论");
            builder.setCyclic(false, false, false);
            builder.setCancelable(true);
            optionsPicker = builder.build();
            optionsPicker.setPicker(mHeightList);
            optionsPicker.show();
        }
    }

    private void submitAudit() {
        // Result, auditor, deployer and reviewer are always required. A reason is required only
        // when the result code is "02", though auditOpinion is sent in every case, even when
        // empty.
        if (StringUtils.isEmpty(resultEdit.getText().toString())
                || StringUtils.isEmpty(auditorEdit.getText().toString())
                || StringUtils.isEmpty(deployerEdit.getText().toString())
                || StringUtils.isEmpty(reviewerEdit.getText().toString())) {
            showMessage("请填写完整信息");
        } else {
            if (auditResultCode.equals("02") && StringUtils.isEmpty(reasonEdit.getText().toString())) {
                showMessage("请填写原因");
            } else {
                // orderId and drugstoreInfoId go at the top level, and the audit fields go in the
                // nested map under prescriptionInfoDTO.
                Map<String, Object> params = new HashMap<>();
                params.put("orderId", orderId);
                params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
                Map<String, Object> dto = new HashMap<>();
                dto.put("auditStatusCode", auditResultCode);
                dto.put("auditName", auditorEdit.getText().toString());
                dto.put("allocateName", deployerEdit.getText().toString());
                dto.put("reviewName", reviewerEdit.getText().toString());
                dto.put("auditOpinion", reasonEdit.getText().toString());
                params.put("prescriptionInfoDTO", dto);
                PrescriptionApi.auditPrescription(params, new ResponseCallback(context) {
                    @Override
                    public void onResponse(ResponseEntity response) {
                        if (response.getSuccess()) {
                            // The screen finishes without setting a result, which matches start
                            // launching it with startActivity rather than for a result.
                            finish();
                        } else {
                            showMessage(response.getMessage());
                        }
                    }
                });
            }
        }
    }
}
