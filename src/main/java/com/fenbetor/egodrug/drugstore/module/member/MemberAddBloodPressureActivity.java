/*
 * Lets a store operator add a blood-pressure record for a member, or edit or delete an existing
 * one, and sends it to the server through MemberApi. onCreate reads the intent, binds the views,
 * wires one shared click listener and fills the form. The mode from the intent (101 add, 100 edit)
 * decides the title, the initial values, whether delete is shown and which API call save makes.
 * Date, time and the three readings are chosen in picker dialogs. Their callbacks write into the
 * text views and the systolic, diastolic and heartRate fields, set the modified flag and refresh
 * the save button. Back presses close open dialogs first, and in edit mode unsaved changes lead to
 * a save-or-discard prompt.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.fenbetor.android.widget.pickerview.OptionsPickerView;
import com.fenbetor.android.widget.pickerview.TimePickerView;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MemberApi;
import com.fenbetor.egodrug.drugstore.model.MemberBloodPressureModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新增／修改血压
 */
public class MemberAddBloodPressureActivity extends BaseActivity {
    /**
     * Used only to post the delayed save from the exit confirmation dialog.
     */
    private Handler handler = new Handler();

    private int mode; // 添加（101） ／ 修改（100）
    private MemberBloodPressureModel model; // 血压数据（修改时填充）
    /**
     * Member the new record belongs to in add mode; edit mode takes the member id from the record
     * instead.
     */
    private long shopMemberId;
    /**
     * Sent with every save, update and delete request; it is 0 when the extra is missing.
     */
    private long drugstoreInfoId;
    /**
     * Set by both picker callbacks and never reset; in edit mode it gates saving, the back-icon
     * prompt and the back-key prompt.
     */
    private boolean modified; // 是否有字段修改过

    private ImageView backIcon;
    private RoundTextView saveButton;
    private TextView titleView;

    private View timeLayout;
    private TextView dateView, timeView;
    /**
     * Shared by the two display views; save concatenates their text, so changing a pattern also
     * changes the measureDate sent to the server.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private TimePickerView timePicker;

    private View highPressureLayout, lowPressureLayout, heartRateLayout;
    private TextView highPressureView, lowPressureView, heartRateView;
    /**
     * Null until a value is loaded from the record or picked; save treats null or non-positive as
     * not filled.
     */
    private Integer systolic; // 收缩压
    private Integer diastolic; // 舒张压
    private Integer heartRate; // 心率
    private OptionsPickerView optionsPicker; // 收缩压、舒张压、心率
    /**
     * Value of option index 0 in the current list, so the chosen value is offset plus index, e.g.
     * heart rate offset 20 with index 52 gives 72.
     */
    private int optionsOffset = 0; // 选项对应值的偏差
    /**
     * Set by the click listener just before showValuePicker and read again when the picker reports
     * a choice, so it decides which field receives the picked value.
     */
    private int pickerType = -1; // 收缩压（0）／舒张压（1）／心率（2）

    private RoundTextView deleteButton;

    /**
     * Kept as a field so onKeyDown and confirmExit can check whether it is showing and close it.
     */
    private AlertView alertView; // 修改时的退出／保存确认弹窗

    /**
     * 启动新增／修改界面
     */
    public static void start(Context context, int type, MemberBloodPressureModel data, long shopMemberId, long drugstoreInfoId) {
        // The extra keys here must match those read in readIntent.
        Intent intent = new Intent(context, MemberAddBloodPressureActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("data", data);
        intent.putExtra("shopMemberId", shopMemberId);
        intent.putExtra("drugstoreInfoId", drugstoreInfoId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_add_blood_pressure);

        // readIntent runs first because populate and the listeners depend on mode and model.
        readIntent();
        bindViews();
        setListeners();
        populate();
    }

    private void readIntent() {
        // A missing type extra falls back to add mode.
        mode = getIntent().getIntExtra("type", 101);
        model = (MemberBloodPressureModel) getIntent().getSerializableExtra("data");
        shopMemberId = getIntent().getLongExtra("shopMemberId", 0);
        drugstoreInfoId = getIntent().getLongExtra("drugstoreInfoId", 0);

        // Edit mode needs a record and add mode needs a positive member id; failing either shows
        // an error toast and calls finish.
        if (mode == 100 && model == null) {
            showToast("数据错误");
            finish();
        } else if (mode == 101 && shopMemberId <= 0) {
            showToast("数据错误");
            finish();
        }
    }

    private void bindViews() {
        backIcon = (ImageView) findViewById(R.id.iv_back);
        saveButton = (RoundTextView) findViewById(R.id.tv_save);
        titleView = (TextView) findViewById(R.id.tv_title);

        timeLayout = findViewById(R.id.lay_time);
        dateView = (TextView) findViewById(R.id.tv_date);
        timeView = (TextView) findViewById(R.id.tv_time);

        highPressureLayout = findViewById(R.id.lay_high_pressure);
        lowPressureLayout = findViewById(R.id.lay_low_pressure);
        heartRateLayout = findViewById(R.id.lay_heart_rate);
        highPressureView = (TextView) findViewById(R.id.tv_high_pressure);
        lowPressureView = (TextView) findViewById(R.id.tv_low_pressure);
        heartRateView = (TextView) findViewById(R.id.tv_heart_rate);

        deleteButton = (RoundTextView) findViewById(R.id.tv_delete);
    }

    /**
     * All clickable views share one listener that dispatches on view id.
     */
    private void setListeners() {
        backIcon.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        timeLayout.setOnClickListener(clickListener);
        highPressureLayout.setOnClickListener(clickListener);
        lowPressureLayout.setOnClickListener(clickListener);
        heartRateLayout.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
    }

    /**
     * 填充界面数据
     */
    private void populate() {
        if (mode == 100) {
            titleView.setText("血压信息");

            // measureDate is held as yyyyMMddHHmmss and split into the date and time views; if it
            // cannot be parsed both views keep their layout text.
            String date = model.getMeasureDate();
            if (!StringUtils.isEmpty(date)) {
                try {
                    Date d = new SimpleDateFormat("yyyyMMddHHmmss").parse(date);
                    dateView.setText(new SimpleDateFormat("yyyy-MM-dd").format(d));
                    timeView.setText(new SimpleDateFormat("HH:mm:ss").format(d));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Systolic over 140 or diastolic over 90 is shown in red, the same thresholds
            // applyPickedValue uses.
            if (model.getSbp() != null) {
                highPressureView.setText(model.getSbp() + "");
                systolic = model.getSbp();
                if (model.getSbp() > 140) {
                    highPressureView.setTextColor(context.getResources().getColor(R.color.app_text_red));
                } else {
                    highPressureView.setTextColor(context.getResources().getColor(R.color.app_text_black_4a));
                }
            }
            if (model.getDbp() != null) {
                lowPressureView.setText(model.getDbp() + "");
                diastolic = model.getDbp();
                if (model.getDbp() > 90) {
                    lowPressureView.setTextColor(context.getResources().getColor(R.color.app_text_red));
                } else {
                    lowPressureView.setTextColor(context.getResources().getColor(R.color.app_text_black_4a));
                }
            }
            // Heart rate gets no warning colour.
            if (model.getHeartRate() != null) {
                heartRateView.setText(model.getHeartRate() + "");
                heartRate = model.getHeartRate();
            }

            // Delete is offered only in edit mode, which is what makes model non-null whenever
            // delete() runs.
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            titleView.setText("创建新记录");
            // New records default to the current moment, so the form always has a date and time to
            // send.
            Date now = new Date();
            dateView.setText(dateFormat.format(now));
            timeView.setText(timeFormat.format(now));
            deleteButton.setVisibility(View.GONE);
        }
        // In edit mode the save button is enabled here only if the record already holds all three
        // readings.
        updateSaveButton();
    }

    /**
     * 测量时间选择器
     */
    private void showTimePicker() {
        // 只显示如下时间（年／月／日，小时／分钟／秒）
        if (timePicker == null || !timePicker.isShowing()) {
            // A new picker is built on every call unless one is already showing, so it always
            // starts from the current text of the date and time views.
            TimePickerView.Builder builder = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // The picked moment is kept only as view text; save later reads it back from
                    // the views.
                    modified = true;
                    dateView.setText(dateFormat.format(date));
                    timeView.setText(timeFormat.format(date));
                }
            });

            builder.setType(TimePickerView.Type.ALL);

            Date dateNow = new Date();
            // The allowed range runs from 150 years before now up to now, so a future measurement
            // time cannot be picked.
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(dateNow);

            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(dateNow);
            calendarStart.add(Calendar.YEAR, -150);

            builder.setRangeDate(calendarStart, calendarEnd);

            builder.setTitleText("测量时间");
            builder.setCyclic(false);
            builder.setOutSideCancelable(true);

            timePicker = builder.build();

            // 初始化时间
            String sD = "";
            // The two views joined by a space match the combined pattern below; if either is empty
            // the picker starts at now, and if parsing fails no start date is set.
            if (dateView.getText().toString().length() > 0 && timeView.getText().toString().length() > 0) {
                sD = dateView.getText().toString() + " " + timeView.getText().toString();
            }
            if (!StringUtils.isEmpty(sD)) {
                try {
                    Date sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sD);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(sDate);
                    timePicker.setDate(calendar);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                timePicker.setDate(calendarEnd);
            }

            timePicker.show();
        }
    }

    /**
     * 值选择器（收缩压、舒张压、心率）
     */
    private void showValuePicker() {
        // A tap while a value picker is already open is ignored.
        if ((optionsPicker != null && optionsPicker.isShowing()) || (pickerType < 0 && pickerType > 2)) {
            return;
        }

        // Only the first column is used; its index is turned back into a value by adding
        // optionsOffset before it is applied.
        OptionsPickerView.Builder builder = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                modified = true;

                int firstValue = optionsOffset + options1;
                applyPickedValue(firstValue);
            }
        });

        String title = "";
        String unit = "";
        int value = 0;
        // The current reading seeds the picker; an unset reading becomes 0, which
        // setupPickerValues treats as "use the default".
        switch (pickerType) {
            case 0:
                title = "收缩压";
                unit = "mmHg";
                if (systolic == null) {
                    value = 0;
                } else {
                    value = systolic;
                }
                break;
            case 1:
                title = "舒张压";
                unit = "mmHg";
                if (diastolic == null) {
                    value = 0;
                } else {
                    value = diastolic;
                }
                break;
            case 2:
                title = "心率";
                unit = "bpm";
                if (heartRate == null) {
                    value = 0;
                } else {
                    value = heartRate;
                }
                break;
        }
        builder.setTitleText(title);
        builder.setLabels(unit, "", "");
        builder.setCyclic(false, false, false);
        builder.setOutSideCancelable(true);

        // The picker must be built before setupPickerValues fills its options and selection.
        optionsPicker = builder.build();
        setupPickerValues(value);
        optionsPicker.show();
    }

    /**
     * 根据是收缩压／舒张压／心率，初始化可用值的范围
     *
     * @param value 已选值
     */
    private void setupPickerValues(int value) {
        // Builds a single column of whole numbers from optionsOffset to 200 inclusive: 0..200 (201
        // entries) for both pressures, 20..200 (181 entries) for heart rate.
        List<Integer> mFirstList = new ArrayList<>();
        int firstValue = 0;
        if (value > 0) {
            firstValue = value;
        }

        switch (pickerType) {
            case 0:
                optionsOffset = 0;
                break;
            case 1:
                optionsOffset = 0;
                break;
            case 2:
                optionsOffset = 20;
                break;
        }
        for (int i = optionsOffset; i < 201; i++) {
            mFirstList.add(i);
        }
        optionsPicker.setPicker(mFirstList);

        // Selection is by index, so an existing value becomes value minus offset, e.g. heart rate
        // 72 becomes index 52.
        if (value > 0) {
            optionsPicker.setSelectOptions(firstValue - optionsOffset);
        } else {
            // Defaults are indexes too: 110 and 80 select 110 and 80 mmHg because the pressure
            // offset is 0, while heart rate subtracts its offset, 80 - 20 = 60, which again
            // selects 80 bpm.
            int defaultValue = 0;
            switch (pickerType) {
                case 0:
                    defaultValue = 110;
                    break;
                case 1:
                    defaultValue = 80;
                    break;
                case 2:
                    defaultValue = 80 - optionsOffset;
                    break;
            }
            optionsPicker.setSelectOptions(defaultValue);
        }
    }

    /**
     * 应用选择器选中的值
     */
    private void applyPickedValue(int value) {
        // Stores the value in the field that save sends and shows it with its unit in the matching
        // view.
        switch (pickerType) {
            case 0:
                systolic = value;
                highPressureView.setText(value + "mmHg");
                // Re-picking a value at or below the threshold restores the normal colour.
                if (value > 140) {
                    highPressureView.setTextColor(context.getResources().getColor(R.color.app_text_red));
                } else {
                    highPressureView.setTextColor(context.getResources().getColor(R.color.app_text_black_4a));
                }
                break;
            case 1:
                diastolic = value;
                lowPressureView.setText(value + "mmHg");
                if (value > 90) {
                    lowPressureView.setTextColor(context.getResources().getColor(R.color.app_text_red));
                } else {
                    lowPressureView.setTextColor(context.getResources().getColor(R.color.app_text_black_4a));
                }
                break;
            case 2:
                heartRate = value;
                heartRateView.setText(value + "bpm");
                break;
        }
        // Each pick may complete the set of readings that enables saving.
        updateSaveButton();
    }

    /**
     * 保存数据（新增／修改）
     */
    private void save() {
        // Checks run in order and stop at the first failure: an unchanged edit, then missing
        // systolic, then missing diastolic. Heart rate is not checked here and is sent as it
        // stands.
        if (mode == 100 && !modified) {
            showToast("没有修改，不需保存");
        } else if (systolic == null || systolic <= 0) {
            showToast("请填写收缩压");
        } else if (diastolic == null || diastolic <= 0) {
            showToast("请填写舒张压");
        } else {
            Map inMap = new HashMap();

            // Joins the two views and strips separators, so a yyyy-MM-dd date and an HH:mm:ss time
            // become the 14-digit yyyyMMddHHmmss form that populate parses.
            String time = dateView.getText().toString() + timeView.getText().toString();
            time = time.replace("-", "").replace(":", "");
            inMap.put("measureDate", time);

            inMap.put("sbp", systolic);
            inMap.put("dbp", diastolic);
            inMap.put("heartRate", heartRate);
            // The unit key is always "bpm", whatever the pressure units.
            inMap.put("unit", "bpm");
            inMap.put("drugstoreInfoId", drugstoreInfoId);

            // Shared by both request types: success shows a toast and closes the page; failure
            // shows the server message, or a generic retry text when it is empty, and the page
            // stays open.
            ResponseCallback callback = new ResponseCallback(MemberAddBloodPressureActivity.this) {
                @Override
                public void onResponse(ResponseEntity response) {
                    if (response.getSuccess()) {
                        MemberAddBloodPressureActivity.this.showToast("保存成功");
                        MemberAddBloodPressureActivity.this.finish();
                    } else {
                        if (StringUtils.isEmpty(response.getMessage())) {
                            MemberAddBloodPressureActivity.this.showToast("保存失败，请重试");
                        } else {
                            MemberAddBloodPressureActivity.this.showToast(response.getMessage());
                        }
                    }
                }
            };

            // Edits address the record by its own member id and record id and go to the update
            // call; additions use the member id from the intent and go to the save call.
            if (mode == 100) {
                inMap.put("shopMemberId", model.getShopMemberId());
                inMap.put("shopMemberBloodPressureId", model.getShopMemberBloodPressureId());
                MemberApi.updateBloodPressure(inMap, callback);
            } else {
                inMap.put("shopMemberId", shopMemberId);
                MemberApi.saveBloodPressure(inMap, callback);
            }
        }
    }

    /**
     * 删除血压记录（仅修改时）
     */
    private void delete() {
        // The record id is sent inside an array under bloodPressureIds, here always with one
        // element; the member id comes from the record, as in an update.
        JsonObject inObj = new JsonObject();
        inObj.addProperty("shopMemberId", model.getShopMemberId());
        inObj.addProperty("drugstoreInfoId", drugstoreInfoId);
        JsonArray array = new JsonArray();
        array.add(model.getShopMemberBloodPressureId());
        inObj.add("bloodPressureIds", array);
        // Responses are handled as in save: close on success, otherwise show the server message or
        // a fallback text.
        MemberApi.deleteBloodPressure(inObj, new ResponseCallback(MemberAddBloodPressureActivity.this) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    MemberAddBloodPressureActivity.this.showToast("删除成功");
                    MemberAddBloodPressureActivity.this.finish();
                } else {
                    if (StringUtils.isEmpty(response.getMessage())) {
                        MemberAddBloodPressureActivity.this.showToast("删除失败，请重试");
                    } else {
                        MemberAddBloodPressureActivity.this.showToast(response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 单击监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The three value rows set pickerType before opening the shared picker, which reads it
            // to choose title, unit, range and target field.
            switch (v.getId()) {
                case R.id.iv_back:
                    // The back icon prompts only when an edit has unsaved changes; add mode closes
                    // without asking, even after values were picked.
                    if (mode == 100 && modified) {
                        confirmExit();
                    } else {
                        finish();
                    }
                    break;
                case R.id.tv_save:
                    save();
                    break;
                case R.id.lay_time:
                    showTimePicker();
                    break;
                case R.id.lay_high_pressure:
                    pickerType = 0;
                    showValuePicker();
                    break;
                case R.id.lay_low_pressure:
                    pickerType = 1;
                    showValuePicker();
                    break;
                case R.id.lay_heart_rate:
                    pickerType = 2;
                    showValuePicker();
                    break;
                case R.id.tv_delete:
                    delete();
                    break;
            }
        }
    };

    /**
     * 返回逻辑
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes whichever dialog is open, checking time picker, value picker and
        // alert in that order, and consumes the event. Failing those, unsaved edits trigger the
        // prompt; only otherwise does default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (timePicker != null && timePicker.isShowing()) {
                timePicker.dismiss();
                return true;
            } else if (optionsPicker != null && optionsPicker.isShowing()) {
                optionsPicker.dismiss();
                return true;
            } else if (alertView != null && alertView.isShowing()) {
                alertView.dismiss();
                return true;
            } else if (mode == 100 && modified) {
                confirmExit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 确认退出（仅修改时）
     */
    private void confirmExit() {
        // Any open dialog is closed first so the prompt never stacks on a picker or an older
        // prompt.
        if (timePicker != null && timePicker.isShowing()) {
            timePicker.dismiss();
        }
        if (optionsPicker != null && optionsPicker.isShowing()) {
            optionsPicker.dismiss();
        }
        if (alertView != null && alertView.isShowing()) {
            alertView.dismiss();
        }

        // A position below zero is treated as the "不保存" choice and closes the page. Any other
        // position runs save 500 ms later through the handler. If that save fails validation or
        // the server rejects it, the page stays open.
        alertView = new AlertView(null, null,
                "不保存", new String[]{"保存"},
                null, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                alertView.dismiss();
                if (position < 0) {
                    finish();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            save();
                        }
                    }, 500);
                }
            }
        });
        // The question text goes into an extra inflated view, while the dialog's own title
        // argument is passed as null.
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_title_much_line, null);
        ((TextView) view.findViewById(R.id.alert_title)).setText("当前页面有改动信息未保存，是否立即保存？");
        alertView.addExtView(view);

        if (alertView != null && !alertView.isShowing()) {
            alertView.show();
        }
    }

    /**
     * 更新是否可保存状态
     */
    private void updateSaveButton() {
        // This also requires heart rate, although save's own checks ignore it; the delegate
        // background switches between solid and light green to show the state.
        if (systolic != null && diastolic != null && heartRate != null) {
            // 收缩压、舒张压、心率都已填写
            saveButton.setEnabled(true);
            saveButton.getDelegate().setBackgroundColor(getResources().getColor(R.color.app_bg_green));
        } else {
            saveButton.setEnabled(false);
            saveButton.getDelegate().setBackgroundColor(getResources().getColor(R.color.app_bg_green_light));
        }
    }
}
