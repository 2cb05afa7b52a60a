/*
 * Screen for adding or editing one member's medicine purchase record. Type 100 edits the record
 * passed in the intent, and any other type (101 by default) creates a new record for the given
 * shop member id. onCreate reads the extras, binds views and listeners, then fills the form. The
 * shared modified flag is set by the text watchers and the date picker. In edit mode it drives the
 * back-key confirmation and the no-change check in save. Saving sends a map to the update or save
 * API, and deleting sends the record id in a JSON array; both close the screen only on a
 * successful response.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.android.widget.pickerview.TimePickerView;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MemberApi;
import com.fenbetor.egodrug.drugstore.model.DrugBean;
import com.fenbetor.egodrug.drugstore.model.MemberMedicinePurchaseModel;
import com.fenbetor.egodrug.drugstore.model.ScanResultModel;
import com.fenbetor.egodrug.drugstore.module.barCode.ScanActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加/编辑购药信息
 */
public class MemberAddMedicinePurchaseActivity extends BaseActivity {
    private ImageView backButton;
    private RoundTextView saveButton;
    private TextView titleView;
    private View timeLayout;
    private TextView dateView;
    private TextView timeView;
    private EditText medicineNameInput;
    private ImageView scanButton;
    private EditText quantityInput;
    private EditText priceInput;
    private EditText usageInput;
    private RoundTextView deleteButton;

    /**
     * Main-thread handler, used only to run save() 500 ms after the leave-confirmation dialog is
     * dismissed.
     */
    private Handler handler = new Handler();
    private AlertView alertView;
    private TimePickerView timePicker;
    /**
     * Shared formats for the date and time text fields. Their joined text, with '-' and ':'
     * removed, becomes the yyyyMMddHHmmss string sent as purchaseDate.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * True after any text change in the four inputs or any picker selection. fillForm resets it
     * because its own setText calls also fire the watchers.
     */
    private boolean modified;
    private int type;   // 100 - 编辑购药记录，101 - 添加新的购药记录
    /**
     * Record being edited. It is null in add mode and is read only by edit-mode code and by
     * delete.
     */
    private MemberMedicinePurchaseModel purchaseRecord;
    /**
     * Member id used only when creating. Edit and delete take the member id from purchaseRecord
     * instead.
     */
    private long shopMemberId;
    /**
     * Sent with save, update and delete requests. It defaults to 0 when the extra is absent.
     */
    private long drugstoreInfoId;

    /**
     * The record is put into the intent as a Serializable extra, since readIntent casts
     * getSerializableExtra. Callers in add mode may pass null for it.
     */
    public static void start(Context context, int type, MemberMedicinePurchaseModel data, long shopMemberId, long drugstoreInfoId) {
        Intent starter = new Intent(context, MemberAddMedicinePurchaseActivity.class);
        starter.putExtra("type", type);
        starter.putExtra("data", data);
        starter.putExtra("shopMemberId", shopMemberId);
        starter.putExtra("drugstoreInfoId", drugstoreInfoId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_member_add_medicine_purchase);

        // readIntent must come first because fillForm branches on type and reads purchaseRecord.
        // Listeners are bound before fillForm, so the filled text marks the form modified until
        // fillForm clears the flag.
        readIntent();
        bindViews();
        bindListeners();
        fillForm();
    }

    /**
     * 读取传递参数
     */
    private void readIntent() {
        type = getIntent().getIntExtra("type", 101);    // 默认为添加
        purchaseRecord = (MemberMedicinePurchaseModel) getIntent().getSerializableExtra("data");
        shopMemberId = getIntent().getLongExtra("shopMemberId", 0);
        drugstoreInfoId = getIntent().getLongExtra("drugstoreInfoId", 0);
        // Edit mode needs a record and add mode needs a positive member id. Either failure shows
        // an error message and calls finish().
        if (type == 100 && purchaseRecord == null) {
            showMessage("数据错误");
            finish();
        } else if (type == 101 && shopMemberId <= 0) {
            showMessage("数据错误");
            finish();
        }
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        saveButton = (RoundTextView) findViewById(R.id.tv_save);
        titleView = (TextView) findViewById(R.id.tv_title);
        timeLayout = findViewById(R.id.lay_time);
        dateView = (TextView) findViewById(R.id.tv_date);
        timeView = (TextView) findViewById(R.id.tv_time);
        medicineNameInput = (EditText) findViewById(R.id.et_medicine);
        scanButton = (ImageView) findViewById(R.id.iv_scan);
        quantityInput = (EditText) findViewById(R.id.et_num);
        priceInput = (EditText) findViewById(R.id.et_price);
        usageInput = (EditText) findViewById(R.id.et_usage);
        deleteButton = (RoundTextView) findViewById(R.id.tv_delete);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        timeLayout.setOnClickListener(clickListener);
        scanButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);

        // 监听值变化
        TextWatcher mWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Any change, programmatic or typed, sets the flag and re-checks whether the save
                // button may be enabled.
                modified = true;
                updateSaveButton();
            }
        };
        medicineNameInput.addTextChangedListener(mWatcher);
        quantityInput.addTextChangedListener(mWatcher);
        priceInput.addTextChangedListener(mWatcher);
        usageInput.addTextChangedListener(mWatcher);
    }

    /**
     * 填充表单（编辑购药信息模式）
     */
    private void fillForm() {
        if (type == 100) {
            titleView.setText("购药信息");

            String time = purchaseRecord.getPurchaseDate();
            if (!StringUtils.isEmpty(time)) {
                try {
                    // The stored purchase date is a 14-digit yyyyMMddHHmmss string, split here
                    // into yyyy-MM-dd and HH:mm:ss. If parsing fails, the exception is printed and
                    // neither view is set.
                    Date date = new SimpleDateFormat("yyyyMMddHHmmss").parse(time);
                    dateView.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
                    timeView.setText(new SimpleDateFormat("HH:mm:ss").format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            medicineNameInput.setText(purchaseRecord.getMedicineName());

            quantityInput.setText(purchaseRecord.getNumber());

            // Fees at or below 0.001, including the 0 that save sends for an empty price, show as
            // a blank field rather than "0.0".
            if (purchaseRecord.getTotalFee() > 0.001) {
                priceInput.setText(purchaseRecord.getTotalFee() + "");
            } else {
                priceInput.setText("");
            }

            usageInput.setText(purchaseRecord.getDosage());

            // The delete button is visible only in edit mode, so delete() runs only when
            // purchaseRecord is set.
            deleteButton.setVisibility(View.VISIBLE);

        } else {    // 添加新的记录
            titleView.setText("创建新记录");

            Date now = new Date();
            dateView.setText(dateFormat.format(now));
            timeView.setText(timeFormat.format(now));

            deleteButton.setVisibility(View.GONE);
        }

        // Programmatic filling must not count as a change, so only later user edits enable the
        // unsaved-changes prompt.
        modified = false;
        updateSaveButton();
    }

    /**
     * 视图单击事件监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:  // 返回
                    // Only edit mode asks before leaving. Add mode closes at once even with typed
                    // input.
                    if (type == 100 && modified) {
                        confirmLeave();
                    } else {
                        finish();
                    }
                    break;

                case R.id.tv_save:  // 保存
                    save();
                    break;

                case R.id.lay_time:  // 选择日期
                    showTimePicker();
                    break;

                case R.id.iv_scan:  // 扫描
                    ScanActivity.startScan(MemberAddMedicinePurchaseActivity.this, new ScanActivity.ScanResultListener() {
                        @Override
                        public void onResult(ScanResultModel result) {
                            // The code treats scan type 0 as a drug barcode. Any other type is
                            // rejected with a prompt to scan a drug barcode.
                            if (result.getScanType() == 0) {
                                DrugBean medicine = result.getMedicine();
                                if (medicine == null) {
                                    showMessage("扫描失败，请重试");
                                } else {
                                    // The name replaces the current input, which fires the watcher
                                    // and so sets modified and enables save.
                                    String name = result.getMedicine().getMedicineName();
                                    medicineNameInput.setText(name);
                                    // Moves the cursor to the end of the inserted name.
                                    medicineNameInput.setSelection(medicineNameInput.getText().toString().length());
                                }
                            } else {
                                showMessage("请扫描药品条形码");
                            }
                        }
                    });
                    break;

                case R.id.tv_delete:    // 删除
                    delete();
                    break;
            }
        }
    };

    /**
     * 选择日期
     */
    private void showTimePicker() {
        // A new picker is built on every call unless one is already showing, in which case the
        // click does nothing.
        if (timePicker == null || !timePicker.isShowing()) {
            TimePickerView.Builder builder = new TimePickerView.Builder(MemberAddMedicinePurchaseActivity.this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    modified = true;
                    dateView.setText(dateFormat.format(date));
                    timeView.setText(timeFormat.format(date));
                }
            });
            builder.setType(TimePickerView.Type.ALL);
            // 设置最大值与最小值
            Date dateNow = new Date();
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(dateNow);

            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(dateNow);
            // The selectable range runs from 150 years before now up to the current moment, so
            // future times cannot be picked.
            calendarStart.add(Calendar.YEAR, -150);// 从现在起往前推150年
            builder.setRangeDate(calendarStart, calendarEnd);

            builder.setTitleText("测量时间");
            builder.setCyclic(false);
            builder.setOutSideCancelable(true);
            timePicker = builder.build();

            // The picker starts from the form's current values. The pattern "yyyy-MM-dd HH:mm:ss"
            // matches the two field formats joined by a space.
            String dateStr = "";
            if (dateView.getText().toString().length() > 0
                    && timeView.getText().toString().length() > 0) {
                dateStr = dateView.getText().toString() + " " + timeView.getText().toString();
            }
            if (!StringUtils.isEmpty(dateStr)) {
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    timePicker.setDate(calendar);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // If either field is empty, the picker starts at the current time.
                timePicker.setDate(calendarEnd);
            }
            timePicker.show();
        }
    }

    /**
     * 保存
     */
    private void save() {
        // Edit mode with no change stops here. Add mode always goes on to validation.
        if (type == 100 && !modified) {
            showMessage("没有修改，不需保存");
            return;
        }

        String medicineName = medicineNameInput.getText().toString().trim();
        // The button is already disabled for an empty name, but the confirm-leave path calls
        // save() directly, so the check is repeated.
        if (StringUtils.isEmpty(medicineName)) {
            showMessage("请填写药品名称");
            return;
        }

        final Map inMap = new HashMap();
        inMap.put("drugstoreInfoId", drugstoreInfoId);
        // Joining yyyy-MM-dd and HH:mm:ss gives a 19-character string. Removing the two '-' and
        // two ':' leaves the 14-digit yyyyMMddHHmmss form that fillForm parses.
        String time = dateView.getText().toString() + timeView.getText().toString();
        time = time.replace("-", "");
        time = time.replace(":", "");
        inMap.put("purchaseDate", time);
        inMap.put("medicineName", medicineNameInput.getText().toString().trim());

        String number = quantityInput.getText().toString().trim();
        if (!StringUtils.isEmpty(number)) {
            // An empty quantity is sent as an empty string, so the key is always present.
            inMap.put("number", number);
        } else {
            inMap.put("number", "");
        }

        String fee = priceInput.getText().toString().trim();
        if (!StringUtils.isEmpty(fee)) {
            // A filled price is sent as its trimmed text, but an empty one is sent as the integer
            // 0.
            inMap.put("totalFee", fee);
        } else {
            inMap.put("totalFee", 0);
        }
        String usage = usageInput.getText().toString().trim();
        if (!StringUtils.isEmpty(usage)) {
            inMap.put("dosage", usage);
        } else {
            // An empty usage is sent as an empty string.
            inMap.put("dosage", "");
        }

        // Shared by the save and update calls. Success shows a message and closes the screen.
        // Failure shows the server message, or a generic retry prompt when it is empty, and keeps
        // the form open.
        ResponseCallback callback = new ResponseCallback(MemberAddMedicinePurchaseActivity.this) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    MemberAddMedicinePurchaseActivity.this.showMessage("保存成功");
                    MemberAddMedicinePurchaseActivity.this.finish();
                } else {
                    if (StringUtils.isEmpty(response.getMessage())) {
                        MemberAddMedicinePurchaseActivity.this.showMessage("保存失败，请重试");
                    } else {
                        MemberAddMedicinePurchaseActivity.this.showMessage(response.getMessage());
                    }
                }
            }
        };
        // Edit mode takes both ids from the loaded record and ignores the shopMemberId extra.
        if (type == 100) {  // 编辑
            inMap.put("shopMemberId", purchaseRecord.getShopMemberId());
            inMap.put("shopMemberPurchaseRecordId", purchaseRecord.getShopMemberPurchaseRecordId());
            MemberApi.updatePurchaseRecord(inMap, callback);
        } else {
            inMap.put("shopMemberId", shopMemberId);
            MemberApi.savePurchaseRecord(inMap, callback);
        }
    }

    /**
     * 删除购药记录
     */
    private void delete() {
        // Builds {shopMemberId, drugstoreInfoId, purchaseRecordIds: [recordId]}, deleting exactly
        // one record. The request is sent without a confirmation dialog.
        JsonObject inObj = new JsonObject();
        inObj.addProperty("shopMemberId", Long.valueOf(purchaseRecord.getShopMemberId()));
        inObj.addProperty("drugstoreInfoId", Long.valueOf(drugstoreInfoId));
        JsonArray array = new JsonArray();
        array.add(Long.valueOf(purchaseRecord.getShopMemberPurchaseRecordId()));
        inObj.add("purchaseRecordIds", array);
        // Success closes the screen. Failure shows the server message, or a retry prompt when it
        // is empty.
        MemberApi.deletePurchaseRecord(inObj, new ResponseCallback(MemberAddMedicinePurchaseActivity.this) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    MemberAddMedicinePurchaseActivity.this.showMessage("删除成功");
                    MemberAddMedicinePurchaseActivity.this.finish();
                } else {
                    if (StringUtils.isEmpty(response.getMessage())) {
                        MemberAddMedicinePurchaseActivity.this.showMessage("删除失败，请重试");
                    } else {
                        MemberAddMedicinePurchaseActivity.this.showMessage(response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 拦截返回事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled in this order: close an open picker, close an open dialog, ask
        // about unsaved edits in edit mode. Otherwise default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (timePicker != null && timePicker.isShowing()) {
                timePicker.dismiss();
                return true;
            }

            if (alertView != null && alertView.isShowing()) {
                alertView.dismiss();
                return true;
            }

            if (type == 100 && modified) {
                confirmLeave();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 对话框提醒有未保存信息，是否离开页面
     */
    private void confirmLeave() {
        // Any open picker or dialog is closed first, so only the new dialog stays on screen. The
        // alertView field is then replaced.
        if (timePicker != null && timePicker.isShowing()) {
            timePicker.dismiss();
        }
        if (alertView != null && alertView.isShowing()) {
            alertView.dismiss();
        }

        // "不保存" is passed as the cancel button and "保存" as the only other button. The listener
        // treats a negative position as the cancel button.
        alertView = new AlertView(null, null, "不保存", new String[]{"保存"}, null, MemberAddMedicinePurchaseActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // The dialog closes before either choice is acted on.
                alertView.dismiss();
                if (position < 0) { // 不保存
                    finish();
                } else {    // 保存
                    // Save runs 500 ms later through the handler. If validation fails there, its
                    // message shows and the screen stays open.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            save();
                        }
                    }, 500);
                }
            }
        });
        // Adds a multi-line title view that asks whether to save the unsaved changes now.
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_title_much_line, null);
        ((TextView)view.findViewById(R.id.alert_title)).setText("当前页面有改动信息未保存，是否立即保存？");
        alertView.addExtView(view);

        // The dialog was just created, so the null check always passes here.
        if (alertView != null && !alertView.isShowing()) {
            alertView.show();
        }
    }

    /**
     * 根据数据更新保存按钮的样式
     */
    private void updateSaveButton() {
        // Save is enabled only when the trimmed medicine name is non-empty. The lighter green
        // background marks the disabled state.
        if (StringUtils.isEmpty(medicineNameInput.getText().toString().trim())) {
            saveButton.setEnabled(false);
            saveButton.getDelegate().setBackgroundColor(getResources().getColor(R.color.app_bg_green_light));
        } else {
            saveButton.setEnabled(true);
            saveButton.getDelegate().setBackgroundColor(getResources().getColor(R.color.app_bg_green));
        }
    }
}
