/*
 * Adds a drug from a scanned barcode: onCreate reads the "code" extra, leaves if it is empty, and
 * otherwise wires up the form and asks the server for what it knows about that code. A successful
 * lookup fills the name and price and may place one server image in the photo grid. Camera and
 * picker results add or replace photos in the same PhotoGridAdapter. The finish button runs
 * validateInput, which copies the form into fields, then uploads those fields and the photos as a
 * multipart save, showing progress in a dialog. On success it closes the screen and posts a
 * MEDICINE_CHANGE event on EventBus.
 */
package com.fenbetor.egodrug.drugstore.module.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.base.BaseBean;
import com.fenbetor.android.http.RequestCallback;
import com.fenbetor.android.http.uploadFile.FileUploader;
import com.fenbetor.android.http.uploadFile.FormFile;
import com.fenbetor.android.utils.BitmapUtils;
import com.fenbetor.android.utils.DialogHelper;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.event.EventMessage;
import com.fenbetor.egodrug.drugstore.model.PhotoInfo;
import com.fenbetor.egodrug.drugstore.model.ScanDrugData;
import com.fenbetor.egodrug.drugstore.module.manager.adapter.PhotoGridAdapter;
import com.fenbetor.egodrug.drugstore.util.CameraHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddScanActivity extends BaseActivity {
    private EditText nameEdit;
    private EditText priceEdit;

    private EditText descEdit;

    /**
     * Barcode passed in through the "code" extra; it is sent as the lookup parameter and must be
     * non-empty or the screen closes at once.
     */
    private String code;

    private String medicineName;
    private String price;
    private String description;
    /**
     * Set by the spinner's selection listener and checked by validateInput; it stays null until
     * the spinner reports a selection.
     */
    private String medicineType;
    /**
     * Static, so it is shared by every instance; launch sets it before starting the screen, and
     * onCreate reads the intent extra only when it is still null.
     */
    private static ArrayList<String> medicineTypes;

    private GridView photoGrid;

    private List<PhotoInfo> photos;
    private List<PhotoInfo> pickedPhotos;
    /**
     * Holds at most one entry, built from the scan response's image URL.
     */
    private List<PhotoInfo> remotePhotos;

    private PhotoGridAdapter photoAdapter;

    private Spinner typeSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_scan);
        this.setTitleText("扫一扫");

        code = getIntent().getStringExtra("code");
        if (StringUtils.isEmpty(code)) {
            showToast("对不起，条形码扫描有误");
            Log.e("条形码扫描异常", "条形码获取值为空：mCode=" + code);
            // finish() does not stop onCreate, but the else branch is skipped, so no views are
            // bound and no request is sent.
            finish();
        } else {
            nameEdit = (EditText) findViewById(R.id.editText1);
            priceEdit = (EditText) findViewById(R.id.editText2);
            descEdit = (EditText) findViewById(R.id.extText3);
            typeSpinner = (Spinner) findViewById(R.id.spinner1);

            bindEnterKey(nameEdit);
            bindEnterKey(priceEdit);
            bindEnterKey(descEdit);

            photoGrid = (GridView) findViewById(R.id.gridView1);

            findViewById(R.id.btn_finish).setOnClickListener(this);

            photoAdapter = new PhotoGridAdapter(this, null);
            photoGrid.setAdapter(photoAdapter);

            // The lookup is asynchronous, so the spinner is set up while the response is still on
            // its way.
            loadScanData();
            if (medicineTypes == null) {
                medicineTypes = getIntent().getStringArrayListExtra("types");
            }
            // The spinner needs a non-null medicineTypes, because setupTypeSpinner calls size() on
            // it.
            setupTypeSpinner();
        }
    }

    private void bindEnterKey(EditText edit) {
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes an Enter key event, so pressing Enter does no default
                // editor action. Returning false lets every other action through unchanged.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }

    private void setupTypeSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, medicineTypes);
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                medicineType = medicineTypes.get(position);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        typeSpinner.setOnItemSelectedListener(listener);
        // The listener is attached before the adapter, so the spinner's first selection report,
        // which comes after layout, already fills medicineType.
        typeSpinner.setAdapter(adapter);
        // Re-selects the current medicineType if it matches a list entry. On a fresh screen
        // medicineType is null, the loop selects nothing and the spinner stays at position 0.
        for (int i = 0; i < medicineTypes.size(); i++) {
            if (!StringUtils.isEmpty(medicineType)
                    && medicineType.equals(medicineTypes.get(i))) {
                typeSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * 加载药品数据
     */
    private void loadScanData() {
        RequestCallback callback = new RequestCallback() {

            @Override
            public void onTimeout() {
                DialogHelper.dismissDialog();
            }

            @Override
            public void onSuccess(String response) {
                DialogHelper.dismissDialog();
                if (!StringUtils.isEmpty(response)) {
                    // 解析JSON
                    Gson gson = new Gson();
                    ScanDrugData scanDrugData = gson.fromJson(response, ScanDrugData.class);
                    if (scanDrugData == null) {
                        Log.e("JSON转换异常", "不能将JSON转换为" + ScanDrugData.class.getName() +
                                "对象:json=" + response);
                    } else {
                        // A return code of 1 means the drug is known. Any other code shows the
                        // server's message and leaves the form empty.
                        if (scanDrugData.getReturnCode() == 1) {
                            // 展示药品信息
                            nameEdit.setText(scanDrugData.getData().getMedicineName());
                            priceEdit.setText(scanDrugData.getData().getPrice());

                            if (!StringUtils.isEmpty(scanDrugData.getData().getImgurl())) {
                                remotePhotos = new ArrayList<>();
                                PhotoInfo photoInfo = new PhotoInfo();
                                // An ID of -1 together with a non-empty imgsrc is how btnFinish
                                // later tells this server image apart from local photos.
                                photoInfo.setID(-1L);
                                photoInfo.setImgsrc(scanDrugData.getData().getImgurl());
                                remotePhotos.add(photoInfo);
                                // Replaces whatever the grid showed with just the server image.
                                photoAdapter.setPhotos(remotePhotos);
                            }
                        } else {
                            showToast(scanDrugData.getReturnMsg());
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                DialogHelper.dismissDialog();
            }

            @Override
            public void onNetworkError() {
                DialogHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                DialogHelper.dismissDialog();
            }
        };

        // The barcode is sent as a single form-style parameter.
        String param = "code=" + code;
        request("shop/auth/medicine/scan", 2, callback, param);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_finish:
                btnFinish(v);
                break;
        }
    }

    /**
     * 点击完成按钮
     */
    public void btnFinish(View v) {
        // 输入验证
        if (validateInput()) {
            // 参数
            Map<String, String> params = new HashMap<>();
            // These values were filled in just before by validateInput, so they reflect the form
            // as it is at the moment of the click.
            params.put("name", medicineName);
            params.put("price", price);
            params.put("medicinetype", medicineType);
            params.put("desc", description);

            // 图片
            ArrayList<FormFile> files = new ArrayList<>();
            for (int i = 0; i < photos.size(); i++) {
                PhotoInfo pi = photos.get(i);
                // 要修改的图片
                if (!StringUtils.isEmpty(pi.getImgsrc()) && pi.getID() == -1) {
                    params.put("existimages", pi.getImgsrc());
                } else {
                    // 新选择的图片
                    PhotoInfo po = photos.get(i);
                    File file = new File(po.getPath_absolute());
                    FormFile imageFile = new FormFile(po.getPath_file(), file, "file", null, null);
                    files.add(imageFile);
                }
            }

            // Created before the upload starts, so onProgress can update it from the first
            // callback.
            final UploadProgressDialog autoDialog = new UploadProgressDialog(this);
            autoDialog.show();

            FileUploader.UploadListener listener = new FileUploader.UploadListener() {
                @Override
                public void onProgress(int sumSize, int allSize) {
                    Log.e("AddDrugsActivity", "已上传:" + sumSize + "/总量:" + allSize);
                    autoDialog.updateProgress(sumSize, allSize);
                }

                @Override
                public void onComplete(String json) {
                    autoDialog.dismiss();
                    if (!StringUtils.isEmpty(json)) {
                        // 解析JSON
                        Gson gson = new Gson();
                        BaseBean baseBean = gson.fromJson(json, BaseBean.class);
                        if(baseBean == null) {
                            Log.e("SON解析异常", "不能将json转换成BaseBean对象");
                        } else {
                            // On return code 1, the screen is finished before the MEDICINE_CHANGE
                            // event is posted, and subscribers are expected to refresh their drug
                            // lists from it. Any other code shows the server message and keeps the
                            // form open for another try.
                            if(baseBean.getReturnCode() == 1) {
                                showToast("上传成功");
                                Log.e("AddDrugsActivity", "JSON:" + json);
                                finish();
                                EventMessage event = new EventMessage();
                                event.setEventType("MEDICINE_CHANGE");
                                EventBus.getDefault().post(event);
                            } else {
                                showToast(baseBean.getReturnMsg());
                            }
                        }
                    }
                }
            };
            if(files != null) {
                // Converts the list to an array for uploadFiles. An empty list gives a zero-length
                // array, so a save with no new photos still sends the text fields.
                FormFile[] fs = new FormFile[files.size()];
                fs = files.toArray(fs);
                uploadFiles("shop/auth/medicine/save", params, fs, listener);
            } else {
                uploadFiles("shop/auth/medicine/save", params, null, listener);
            }
        }
    }

    /**
     * 输入验证
     */
    private boolean validateInput() {
        // Re-reads every input on each call, so the fields used by btnFinish are always refreshed
        // here first.
        boolean result = false;
        // 取出输入的药品简介、药品价格、药品名称
        description = descEdit.getText().toString().trim();
        price = priceEdit.getText().toString().trim();
        medicineName = nameEdit.getText().toString().trim();

        // 图片
        photos = photoAdapter.getPhotos();

        // 输入验证
        if (StringUtils.isEmpty(medicineName)) {
            showToast("请填写药品名称");
        } else if (medicineName.length() > 15) {
            showToast("药品名称在15个字符之内");
        } else if (StringUtils.isEmpty(medicineType)) {
            showToast("请选择药品类别");
        } else if (StringUtils.isEmpty(price)) {
            showToast("请填写药品价格");
        } else if (StringUtils.isEmpty(description)) {
            showToast("请填写药品简介");
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is a camera capture. The shot is read from CameraHelper's stored
            // path, compressed with BitmapUtils.compressImage(path, 480) and appended to the grid
            // as a local photo.
            case 1:
                Log.e("AddScanActivity", "------拍照的反馈------");
                String pathName = CameraHelper.getCameraPath();

                Log.e("AddScanActivity", "拍照的图片路径：pathName : " + pathName);
                try {
                    // 生成压缩后的图片
                    pathName = BitmapUtils.compressImage(pathName, 480);
                    PhotoInfo po = new PhotoInfo();
                    po.setPath_absolute(pathName);
                    po.setChoose(1);
                    photoAdapter.addPhoto(po);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Request code 3 gets a serializable "images" list and replaces the grid's whole photo
            // list with it rather than appending. A null Intent, such as after a cancel, leaves
            // the grid unchanged.
            case 3:
                if (data != null) {
                    pickedPhotos = (List<PhotoInfo>) data
                            .getSerializableExtra("images");
                    photoAdapter.setPhotos(pickedPhotos);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores types in the static field and also in the intent, so onCreate can recover the list if
     * the static field is null.
     */
    public static void launch(Context context, String code, ArrayList<String> types) {
        medicineTypes = types;

        Intent starter = new Intent(context, AddScanActivity.class);
        starter.putExtra("code", code);
        starter.putStringArrayListExtra("types", types);
        context.startActivity(starter);
    }
}
