/*
 * Shows a form for adding or editing one blood sugar reading: its measurement date and time, its
 * measurement period and its value in mmol/L. It then sends the reading to the MemberApi save,
 * update or delete calls. Intent extras choose the mode and supply the record. The three pickers
 * write their choices into the text views and into the fields bloodSugarValue and measureTimeCode,
 * and they set the edited flag. save() reads those views and fields back to build the request. In
 * edit mode, the edited flag decides whether leaving the page first asks to save.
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
import com.fenbetor.egodrug.drugstore.model.MemberBloodSugarModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 成员血糖详情页面
 */
public class MemberAddBloodSugarActivity extends BaseActivity {

    /**
     * Mode codes passed through the "type" extra. Edit mode needs a record in "data". Add mode
     * needs a positive shopMemberId.
     */
    private static final int RECORD_TYPE_EDIT = 100;
    private static final int RECORD_TYPE_ADD = 101;

    /**
     * One of RECORD_TYPE_EDIT or RECORD_TYPE_ADD. When the extra is missing, it falls back to add
     * mode.
     */
    private int recordType;
    private MemberBloodSugarModel bloodSugarData;
    private long shopMemberId;
    private long drugstoreInfoId;

    /**
     * Set by every picker confirmation. It is only read for edit records: it decides whether
     * save() has anything to send and whether back asks for confirmation.
     */
    private boolean edited;
    private ImageView backButton;
    private RoundTextView saveButton;
    private TextView titleView;
    private View timeLayout;
    private TextView dateView;
    private TextView timeView;
    private TextView measureTypeView;
    private View measureTypeLayout;
    private TimePickerView timePicker;
    private OptionsPickerView valuePicker;
    private OptionsPickerView measureTypePicker;
    private TextView bloodSugarView;
    private View valueLayout;
    private RoundTextView deleteButton;
    private AlertView alertView;

    /**
     * Null until a value is loaded or picked. updateSaveButton enables saving once this is
     * non-null.
     */
    private Float bloodSugarValue;
    /**
     * One-based index into the measurement-period list built in showMeasureTypePicker. In edit
     * mode it starts from the record's code.
     */
    private int measureTimeCode;
    private Handler handler = new Handler();
    /**
     * Display formats for the date and time views. save() later strips their separators to rebuild
     * the server's yyyyMMddHHmmss form.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * The extra keys written here must match those read in readIntentExtras. The data object
     * travels as a Serializable extra, because it is read back with getSerializableExtra.
     */
    public static void launch(Context context, int recordType, MemberBloodSugarModel bloodSugarData,
                              long shopMemberId, long drugstoreInfoId) {
        Intent intent = new Intent(context, MemberAddBloodSugarActivity.class);
        intent.putExtra("type", recordType);
        intent.putExtra("data", bloodSugarData);
        intent.putExtra("shopMemberId", shopMemberId);
        intent.putExtra("drugstoreInfoId", drugstoreInfoId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_add_blood_sugar);

        // The order matters. The extras must be read before populateViews chooses its mode, and
        // the views must be bound before the listeners and texts are set on them.
        readIntentExtras();
        bindViews();
        bindListeners();
        populateViews();
    }

    private void readIntentExtras() {
        // Missing ids default to 0. The add-mode check below treats 0 as invalid.
        recordType = getIntent().getIntExtra("type", RECORD_TYPE_ADD);
        bloodSugarData = (MemberBloodSugarModel) getIntent().getSerializableExtra("data");
        shopMemberId = getIntent().getLongExtra("shopMemberId", 0);
        drugstoreInfoId = getIntent().getLongExtra("drugstoreInfoId", 0);

        // Either required input being absent shows an error and closes the page.
        if (recordType == RECORD_TYPE_EDIT && bloodSugarData == null) {
            showToast("数据错误");
            finish();
        } else if (recordType == RECORD_TYPE_ADD
                && shopMemberId <= 0) {
            showToast("数据错误");
            finish();
        }
    }

    /**
     * Offsets between a picker row index and the digit it shows. At 0, row i simply means digit i;
     * the same offset is subtracted back when preselecting a row.
     */
    private static final int integerBase = 0;
    private static final int decimalBase = 0;

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        saveButton = (RoundTextView) findViewById(R.id.tv_save);
        titleView = (TextView) findViewById(R.id.tv_title);
        timeLayout = findViewById(R.id.lay_time);
        dateView = (TextView) findViewById(R.id.tv_date);
        timeView = (TextView) findViewById(R.id.tv_time);
        measureTypeView = (TextView) findViewById(R.id.tv_measure_type);
        measureTypeLayout = findViewById(R.id.lay_measure_type);
        bloodSugarView = (TextView) findViewById(R.id.tv_blood_sugar);
        valueLayout = findViewById(R.id.lay_value);
        deleteButton = (RoundTextView) findViewById(R.id.tv_delete);
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        timeLayout.setOnClickListener(clickListener);
        measureTypeLayout.setOnClickListener(clickListener);
        valueLayout.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
    }

    /**
     * In edit mode, it copies the record into the views and fields. In add mode, it fills the
     * current date and time and hides delete. Both paths end by syncing the save button's enabled
     * state.
     */
    private void populateViews() {
        if (recordType == RECORD_TYPE_EDIT) {
            titleView.setText("血糖信息");
            measureTimeCode = bloodSugarData.getMeasureTimeCode();
            measureTypeView.setText(bloodSugarData.getMeasureTimeName());
            String time = bloodSugarData.getMeasureDate();
            if (!StringUtils.isEmpty(time)) {
                try {
                    // The server date is compact, with no separators. It is split into the two
                    // display formats; a parse failure just leaves both views unchanged.
                    Date date = new SimpleDateFormat("yyyyMMddHHmmss").parse(time);
                    dateView.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
                    timeView.setText(new SimpleDateFormat("HH:mm:ss").format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (bloodSugarData.getMeasureValue() != null) {
                bloodSugarView.setText(bloodSugarData.getMeasureValue() + "mmol/L");

                this.bloodSugarValue = bloodSugarData.getMeasureValue();

                // This first colouring uses fixed bounds whatever the period. Above 7.8 is red,
                // below 3.9 is green, and anything else is black. Later picks recolour through
                // updateValueColor, which uses bounds that depend on the period.
                if (bloodSugarData.getMeasureValue() > 7.8) {
                    bloodSugarView.setTextColor(context.getResources().getColor(R.color.app_text_red));
                } else if (bloodSugarData.getMeasureValue() < 3.9) {
                    bloodSugarView.setTextColor(context.getResources().getColor(R.color.app_bg_green));
                } else {
                    bloodSugarView.setTextColor(context.getResources().getColor(R.color.app_text_black_4a));
                }
            }
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            titleView.setText("创建新记录");
            Date now = new Date();
            dateView.setText(dateFormat.format(now));
            timeView.setText(timeFormat.format(now));

            deleteButton.setVisibility(View.GONE);
        }
        updateSaveButton();
    }

    /**
     * A new picker is built on every open unless one is already showing, so tapping twice does not
     * stack dialogs.
     */
    private void showTimePicker() {
        if (timePicker == null || !timePicker.isShowing()) {
            TimePickerView.Builder builder = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    edited = true;
                    dateView.setText(dateFormat.format(date));
                    timeView.setText(timeFormat.format(date));
                }
            });
            builder.setType(TimePickerView.Type.ALL);
            Date dateNow = new Date();
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(dateNow);

            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(dateNow);
            // Selectable range: from 150 years before now up to the present moment, so future
            // times cannot be picked.
            calendarStart.add(Calendar.YEAR,-150);

            builder.setRangeDate(calendarStart,calendarEnd);
            builder.setTitleText("测量时间");
            builder.setOutSideCancelable(false);
            builder.setCancelable(true);
            timePicker = builder.build();

            String dateStr = "";
            // Starts the picker at the time already shown. It falls back to now only when either
            // view is empty.
            if (dateView.getText().toString().length() > 0 && timeView.getText().toString().length() > 0) {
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
            }else{
                timePicker.setDate(calendarEnd);
            }
            timePicker.show();
        }
    }

    /**
     * It rebuilds the two-column picker each time. Confirming combines the integer column and the
     * tenths column into bloodSugarValue and then recolours the text. For example, rows 5 and 6
     * give 5 + 0.1f*6, about 5.6.
     */
    private void showValuePicker() {
        if (valuePicker == null || !valuePicker.isShowing()) {
            OptionsPickerView.Builder builder = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    edited = true;
                    int a = integerBase + options1;
                    int b = decimalBase + options2;
                    bloodSugarValue = a + 0.1f * b;
                    bloodSugarView.setText(String.valueOf(bloodSugarValue) + "mmol/L");

                    updateValueColor();

                    // Called here because the first pick in add mode turns bloodSugarValue from
                    // null into a number, which enables saving.
                    updateSaveButton();
                }
            });
            builder.setTitleText("血糖");
            builder.setLabels(".","mmol/L","");
            builder.setCyclic(false, false, false);
            builder.setOutSideCancelable(true);
            valuePicker = builder.build();

            // Preselects the current value, or 6.0 when there is none; initValuePicker(0) takes
            // its no-history branch.
            if (bloodSugarValue != null) {
                initValuePicker(bloodSugarValue);
            } else {
                initValuePicker(0);
            }

            valuePicker.show();
        }
    }

    /**
     * Colours the value using bounds that depend on the period shown. Random and post-meal
     * readings turn red above 7.8. Fasting and pre-meal readings turn red above 6.1. Below 3.9 is
     * green for all four. Any other text, such as the placeholder, leaves the colour as it is.
     */
    private void updateValueColor() {
        String measureType = measureTypeView.getText().toString();
        if (measureType.equals("随机血糖") || measureType.equals("餐后血糖")) {
            if (bloodSugarValue > 7.8) {
                bloodSugarView.setTextColor(context.getResources().getColor(R.color.app_text_red));
            } else if (bloodSugarValue < 3.9) {
                bloodSugarView.setTextColor(context.getResources().getColor(R.color.app_bg_green));
            } else {
                bloodSugarView.setTextColor(context.getResources().getColor(R.color.app_text_black_4a));
            }

        } else if (measureType.equals("空腹血糖") || measureType.equals("餐前血糖")) {
            if (bloodSugarValue > 6.1) {
                bloodSugarView.setTextColor(context.getResources().getColor(R.color.app_text_red));
            } else if (bloodSugarValue < 3.9) {
                bloodSugarView.setTextColor(context.getResources().getColor(R.color.app_bg_green));
            } else {
                bloodSugarView.setTextColor(context.getResources().getColor(R.color.app_text_black_4a));
            }
        }
    }

    /**
     * It fills 30 integer rows (0 to 29) and gives each one the same list of ten tenths digits, so
     * the picker covers 0.0 to 29.9. It then selects the rows for the given value.
     */
    private void initValuePicker(float value) {
        List<Integer> mFirstList = new ArrayList<>();
        List<String> mSecondList = new ArrayList<>();

        int a = 0;
        int b = 0;
        if (value > 0) {// 有历史数据
            // It splits the value into its whole part and its tenths digit. For example, 7.5 gives
            // a = 7 and b = (int)(75 - 70) = 5, which selects rows (7, 5).
            a = (int) value;
            b = (int) (value * 10 - a * 10);
        }

        List<List<String>> secondListList = new ArrayList<>();

        // 循环遍历，生成30mmol/L*10的所有数据
        for (int i = decimalBase; i < 10; i++) {
            mSecondList.add("" + i);
        }
        for (int i = integerBase; i < 30; i++) {
            mFirstList.add(i);
            secondListList.add(mSecondList);
        }

        valuePicker.setPicker(mFirstList, secondListList);
        if(value>0){
            valuePicker.setSelectOptions(a-integerBase, b-decimalBase);
        }else{
            valuePicker.setSelectOptions(6-integerBase, 0-decimalBase);
        }
    }

    /**
     * The list order fixes the codes: the chosen index plus one is stored in measureTimeCode, so
     * the first entry is 1 and the fourth is 4.
     */
    private void showMeasureTypePicker() {
        if (measureTypePicker == null || !measureTypePicker.isShowing()) {
            final List<String> array = new ArrayList<String>();
            array.add("随机血糖");
            array.add("空腹血糖");
            array.add("餐前血糖");
            array.add("餐后血糖");

            OptionsPickerView.Builder builder = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    edited = true;
                    String type = array.get(options1);
                    measureTypeView.setText(type);
                    measureTimeCode = options1 + 1;

                    // It recolours only when a positive value already exists, because
                    // updateValueColor unboxes bloodSugarValue.
                    if (bloodSugarValue != null && bloodSugarValue > 0) {
                        updateValueColor();
                    }
                }
            });

            builder.setTitleText("测量时段");
            builder.setCyclic(false, false, false);
            builder.setOutSideCancelable(true);
            measureTypePicker = builder.build();

            measureTypePicker.setPicker(array);

            // "请选择" is the unselected placeholder. Any other text is looked up in the list so the
            // picker opens on the current period.
            if (!measureTypeView.getText().toString().equals("请选择")) {
                measureTypePicker.setSelectOptions(array.indexOf(measureTypeView.getText().toString()));
            }

            measureTypePicker.show();
        }
    }

    /**
     * It runs three checks in order. An unchanged edit is refused, a missing or near-zero value is
     * refused, and otherwise a request is built and sent. A picked 0.0 therefore enables the
     * button but is still rejected here by the < 0.01 test.
     */
    private void save() {
        if (recordType == RECORD_TYPE_EDIT && !edited) {
            showToast("没有修改，不需保存");
        } else if (bloodSugarValue == null || bloodSugarValue < 0.01) {
            showToast("请填写血糖值");
        } else {
            Map inMap = new HashMap<>();
            // Joining yyyy-MM-dd and HH:mm:ss and removing '-' and ':' gives yyyyMMddHHmmss, the
            // same form that populateViews parses.
            String time = (dateView.getText().toString() + timeView.getText().toString()).replace("-", "").replace(":", "");
            inMap.put("measureDate", time);

            inMap.put("measureValue", bloodSugarValue);
            inMap.put("measureTimeCode", measureTimeCode);
            inMap.put("unit", "mmol/L");

            inMap.put("drugstoreInfoId", drugstoreInfoId);

            // One callback serves both update and save. On success it closes the page. On failure
            // it shows the server message, or a generic retry text when the message is empty.
            ResponseCallback callback = new ResponseCallback(this) {
                @Override
                public void onResponse(ResponseEntity response) {
                    if (response.getSuccess()) {
                        showToast("保存成功");
                        finish();
                    } else {
                        if (StringUtils.isEmpty(response.getMessage())) {
                            showToast("保存失败，请重试");
                        } else {
                            showToast(response.getMessage());
                        }
                    }
                }
            };

            // Updates take the member id from the loaded record and also send its record id. New
            // records use the member id from the intent.
            if (recordType == RECORD_TYPE_EDIT) {// 更新
                inMap.put("shopMemberId", bloodSugarData.getShopMemberId());
                inMap.put("shopMemberBloodSugarId", bloodSugarData.getShopMemberBloodSugarId());

                MemberApi.updateBloodSugar(inMap, callback);
            } else {
                inMap.put("shopMemberId", shopMemberId);

                MemberApi.saveBloodSugar(inMap, callback);//保存到后台
            }
        }
    }

    /**
     * Deletion sends the single record id as a one-element bloodSugarIds array. It reads
     * bloodSugarData, so it relies on the delete button being visible only in edit mode.
     */
    private void delete() {
        JsonObject inObj = new JsonObject();
        inObj.addProperty("shopMemberId", bloodSugarData.getShopMemberId());
        inObj.addProperty("drugstoreInfoId", drugstoreInfoId);

        JsonArray array = new JsonArray();
        array.add(bloodSugarData.getShopMemberBloodSugarId());

        inObj.add("bloodSugarIds", array);

        MemberApi.deleteBloodSugar(inObj, new ResponseCallback(this) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    showToast("删除成功");
                    finish();
                } else {
                    if (StringUtils.isEmpty(response.getMessage())) {
                        showToast("删除失败，请重试");
                    } else {
                        showToast(response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * The back key closes the time picker, the value picker or the alert first, in that order, one
     * per press. Only after that does an edited edit record ask before leaving. Each handled
     * branch consumes the key by returning true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && (timePicker != null && timePicker.isShowing())) {
            timePicker.dismiss();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && (valuePicker != null && valuePicker.isShowing())) {
            valuePicker.dismiss();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && (alertView != null && alertView.isShowing())) {
            alertView.dismiss();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && recordType == RECORD_TYPE_EDIT && edited) {
            confirmLeave();
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    /**
     * Any open picker or previous alert is dismissed first, so the new dialog is the only one
     * showing.
     */
    private void confirmLeave() {
        if (timePicker != null && timePicker.isShowing()) {
            timePicker.dismiss();
        }

        if (valuePicker != null && valuePicker.isShowing()) {
            valuePicker.dismiss();
        }
        if (alertView != null && alertView.isShowing()) {
            alertView.dismiss();
        }

        alertView = new AlertView(null, null, "\u4e0d\u4fdd\u5b58", new String[]{"\u4fdd\u5b58"}, null, this,
                AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                alertView.dismiss();
                // A negative position finishes without saving. The other button closes the dialog
                // and calls save() on the handler 500 ms later.
                if (position < 0) {
                    finish();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            save();
                        }
                    }, 500l);
                }
            }
        });

        // The question is shown in a separate multi-line title view added to the alert, not
        // through the AlertView title argument, which is null.
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_title_much_line, null);
        TextView tv = (TextView) view.findViewById(R.id.alert_title);
        tv.setText("当前页面有改动信息未保存，是否立即保存？");

        alertView.addExtView(view);

        if (alertView != null && !alertView.isShowing()) {
            alertView.show();
        }
    }

    /**
     * The light green background marks the disabled state. Enabled or not depends only on whether
     * bloodSugarValue is null.
     */
    private void updateSaveButton() {
        if (bloodSugarValue == null) {
            saveButton.setEnabled(false);
            saveButton.getDelegate().setBackgroundColor(getResources().getColor(R.color.app_bg_green_light));
        } else {
            saveButton.setEnabled(true);
            saveButton.getDelegate().setBackgroundColor(getResources().getColor(R.color.app_bg_green));
        }
    }

    /**
     * A single listener dispatches on the view id for all six clickable views bound in
     * bindListeners.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:// 返回
                    // Leaving with back or the arrow asks first only for an edited edit record.
                    // Add mode closes without a prompt.
                    if (recordType == RECORD_TYPE_EDIT && edited) {
                        confirmLeave();
                    } else {
                        finish();
                    }
                    break;
                case R.id.tv_save:// 保存
                    save();
                    break;
                case R.id.tv_delete:// 删除
                    delete();
                    break;
                case R.id.lay_time:// 时间
                    showTimePicker();
                    break;
                case R.id.lay_measure_type:// 测量时段
                    showMeasureTypePicker();
                    break;
                case R.id.lay_value:// 血糖
                    // The value picker stays blocked until a period is chosen, because the colour
                    // of the value depends on the period text.
                    if (measureTypeView.getText().toString().equals("请选择")) {
                        showToast("请先选择测量时段");
                        break;
                    }
                    showValuePicker();
                    break;
            }
        }
    };
}
