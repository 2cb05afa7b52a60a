/*
 * Runs in one of two modes, chosen by the optional report extra: a blank form for a new report, or
 * a view of a sent report with its audit status and remark. A new report sends the three required
 * text fields, an optional barcode and up to five photos from PhotoGridAdapter to
 * saveMedicineUpload. A refused report sends only the text fields and its medicineUploadId to
 * editMedicineUpload. Camera and album results return through onActivityResult into the photo
 * adapter, and a successful save posts a MEDICINE_CHANGE event before closing the screen.
 */
package com.fenbetor.egodrug.drugstore.module.manager.ReportMissing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MedicineReportApi;
import com.fenbetor.egodrug.drugstore.event.EventMessage;
import com.fenbetor.egodrug.drugstore.model.MedicineReportMissing;
import com.fenbetor.egodrug.drugstore.model.PhotoInfo;
import com.fenbetor.egodrug.drugstore.module.manager.adapter.PhotoGridAdapter;
import com.fenbetor.egodrug.drugstore.util.CameraHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上报平台药品目录中缺少的药品（名称及最多五张照片），或查看已发送的上报及其审核结果；
 * 被拒的上报可修改后重新发送。
 */
public class MedicineReportMissingDetailActivity extends BaseActivity {

    /** 上传的照片部分，按照片添加的顺序 */
    private static final String[] IMAGE_PARTS = {"imageFront", "imageSide", "imageBack", "imageTop", "imageBottom"};
    /**
     * Audit code, as parsed by statusOf, that marks a refused report; only this code re-enables
     * the fields and shows the resubmit button.
     */
    private static final int STATUS_REFUSED = 2;

    /**
     * Null for a new report; otherwise the sent report read from the intent in onCreate, and
     * whether it is null decides which request submit makes.
     */
    private MedicineReportMissing report;
    private EditText nameEdit, specEdit, manufacturerEdit, barCodeEdit;
    private PhotoGridAdapter photoAdapter;

    public static void start(Context context) {
        start(context, null);
    }

    /**
     * A null report leaves the extra out, so onCreate reads null and shows the new-report form.
     */
    public static void start(Context context, MedicineReportMissing report) {
        Intent intent = new Intent(context, MedicineReportMissingDetailActivity.class);
        if (report != null) {
            intent.putExtra("report", report);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_missing_detail);
        report = (MedicineReportMissing) getIntent().getSerializableExtra("report");

        nameEdit = (EditText) findViewById(R.id.et_report_name);
        specEdit = (EditText) findViewById(R.id.et_report_spec);
        manufacturerEdit = (EditText) findViewById(R.id.et_report_manufacturer);
        barCodeEdit = (EditText) findViewById(R.id.et_report_barcode);
        GridView photoGrid = (GridView) findViewById(R.id.gv_report_photos);
        // Starts empty and editable; because it gets this activity as its context, its add cell
        // can start the camera or album for a result that comes back to onActivityResult here.
        photoAdapter = new PhotoGridAdapter(this, null);
        photoGrid.setAdapter(photoAdapter);
        Button submitButton = (Button) findViewById(R.id.btn_report_submit);
        submitButton.setOnClickListener(this);

        // New report: the audit block is hidden and the form keeps its default editable state.
        if (report == null) {
            setTitleText("药品报缺");
            findViewById(R.id.lay_report_review).setVisibility(View.GONE);
            return;
        }

        setTitleText("报缺详情");
        nameEdit.setText(report.getCommonName());
        specEdit.setText(report.getSpecification());
        manufacturerEdit.setText(report.getManufacturerName());
        // The barcode is sent only with new reports, so its field and label are hidden when
        // viewing one.
        barCodeEdit.setVisibility(View.GONE);
        findViewById(R.id.tv_report_barcode_label).setVisibility(View.GONE);

        List<PhotoInfo> photos = new ArrayList<>();
        // Stored URLs are split on semicolons or commas and trimmed; e.g. "a.jpg; b.jpg" gives two
        // photos, and blank pieces are skipped.
        if (!StringUtils.isEmpty(report.getImgUrls())) {
            for (String url : report.getImgUrls().split("[;,]")) {
                if (url.trim().length() > 0) {
                    PhotoInfo photo = new PhotoInfo();
                    // ID -1 makes PhotoGridAdapter load the image from imgsrc rather than from a
                    // local path.
                    photo.setID(-1L);
                    photo.setImgsrc(url.trim());
                    photos.add(photo);
                }
            }
        }
        // 已发送上报的照片保持原样
        photoAdapter.setEditable(false);
        photoAdapter.setPhotos(photos);
        photoGrid.setVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);

        int status = statusOf(report);
        TextView statusView = (TextView) findViewById(R.id.tv_report_status);
        // Codes 0, 1 and 2 get a label; any other code, including the -1 from statusOf, leaves the
        // status blank.
        statusView.setText(status == 0 ? "待审核" : status == 1 ? "审核通过" : status == STATUS_REFUSED ? "审核未通过" : "");
        TextView remarkView = (TextView) findViewById(R.id.tv_report_remark);
        remarkView.setText(StringUtils.isEmpty(report.getAuditRemark()) ? "" : report.getAuditRemark());

        // Only a refused report can be edited and resubmitted; for every other status the fields
        // stay disabled and the button is hidden.
        boolean editable = status == STATUS_REFUSED;
        nameEdit.setEnabled(editable);
        specEdit.setEnabled(editable);
        manufacturerEdit.setEnabled(editable);
        submitButton.setText("重新提交");
        submitButton.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    /**
     * A null or non-numeric code yields -1, since parseInt throws NumberFormatException for
     * either.
     */
    private static int statusOf(MedicineReportMissing report) {
        try {
            return Integer.parseInt(report.getAuditStatusCode());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_report_submit) {
            submit();
        }
    }

    /**
     * Checks name, spec and manufacturer in that order and stops at the first blank one with a
     * toast, sending nothing.
     */
    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String spec = specEdit.getText().toString().trim();
        String manufacturer = manufacturerEdit.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showToast("请填写药品名称");
            return;
        }
        if (StringUtils.isEmpty(spec)) {
            showToast("请填写药品规格");
            return;
        }
        if (StringUtils.isEmpty(manufacturer)) {
            showToast("请填写生产厂家");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("commonName", name);
        params.put("specification", spec);
        params.put("manufacturerName", manufacturer);

        // Resubmitting a refused report sends only the edited text; its photos and barcode are not
        // uploaded again.
        if (report != null) {
            params.put("medicineUploadId", report.getMedicineUploadId());
            MedicineReportApi.editMedicineUpload(params, new ResponseCallback(this) {
                @Override
                public void onResponse(ResponseEntity response) {
                    onSaved(response, "修改成功");
                }
            });
            return;
        }

        List<PhotoInfo> photos = photoAdapter.getPhotos();
        // Photos are required only for new reports.
        if (photos.isEmpty()) {
            showToast("请添加药品图片");
            return;
        }
        List<HashMap<String, String>> files = new ArrayList<>();
        // Photos map to part names by position: the first is sent as imageFront, the second as
        // imageSide, and so on; each entry is a one-key map from part name to local file path.
        for (int i = 0; i < photos.size() && i < IMAGE_PARTS.length; i++) {
            HashMap<String, String> file = new HashMap<>();
            file.put(IMAGE_PARTS[i], photos.get(i).getPath_absolute());
            files.add(file);
        }
        String barCode = barCodeEdit.getText().toString().trim();
        // The barcode is optional and is sent only when non-blank.
        if (barCode.length() > 0) {
            params.put("barCode", barCode);
        }
        MedicineReportApi.saveMedicineUpload(files, params, new ResponseCallback(this) {
            @Override
            public void onResponse(ResponseEntity response) {
                onSaved(response, "上报成功");
            }
        });
    }

    /**
     * Return code 1 means success; any other code shows the server's message and leaves the form
     * open so the user can retry.
     */
    private void onSaved(ResponseEntity response, String message) {
        if (response.getReturnCode() != 1) {
            showToast(response.getReturnMsg());
            return;
        }
        showToast(message);
        // Subscribers to MEDICINE_CHANGE on the default EventBus are notified before the screen
        // closes.
        EventMessage event = new EventMessage();
        event.setEventType("MEDICINE_CHANGE");
        EventBus.getDefault().post(event);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or album leaves the photos unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PhotoGridAdapter.REQUEST_CAMERA) {
            String path = CameraHelper.getCameraPath();
            // The camera writes to CameraHelper.getCameraPath(); no file at that path means
            // nothing was captured.
            if (new File(path).exists()) {
                // 每次拍照各用一个文件，否则相机会把下一张写到同一路径上覆盖
                File kept = new File(getCacheDir(), "report_" + System.currentTimeMillis() + ".jpg");
                // If the rename fails, the photo keeps the shared camera path.
                if (new File(path).renameTo(kept)) {
                    path = kept.getAbsolutePath();
                }
                PhotoInfo photo = new PhotoInfo();
                photo.setPath_absolute(path);
                photo.setChoose(1);
                photoAdapter.addPhoto(photo);
            }
        } else if (requestCode == PhotoGridAdapter.REQUEST_ALBUM && data != null) {
            // An album pick replaces the whole photo set rather than appending to it, and
            // setPhotos keeps at most MAX_PHOTOS of it.
            List<PhotoInfo> picked = (List<PhotoInfo>) data.getSerializableExtra("images");
            photoAdapter.setPhotos(picked);
        }
    }
}
