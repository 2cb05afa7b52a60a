/*
 * Edit screen for one member's basic profile, seeded from a MemberModel passed in the starting
 * Intent. onCreate binds views and listeners, and the first onResume copies the model into the
 * form once. Every text change, sex tap, picker choice or toggle goes through setSaveEnabled,
 * which sets the shared edited flag and the save button state. save sends the two identifiers plus
 * only the set or changed values through MemberApi.updateMember, and closes the screen on success.
 * The back key and back arrow ask for confirmation while edits are pending, and EventBus messages
 * from the illness and allergy screens refresh their status labels.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.utils.ToastUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.android.widget.pickerview.OptionsPicker;
import com.fenbetor.android.widget.pickerview.TimePickerView;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MemberApi;
import com.fenbetor.egodrug.drugstore.event.EventMessage;
import com.fenbetor.egodrug.drugstore.model.MemberModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MemberBasicInfoActivity extends BaseActivity {

    private ImageView backView;
    private RoundTextView saveButton;
    private EditText phoneEdit;
    private EditText nameEdit;
    private EditText nickEdit;
    private ImageView manImage;
    private ImageView womanImage;
    private TextView birthText;
    private TextView heightText;
    private TextView weightText;
    private EditText vipEdit;
    private EditText addressEdit;
    private EditText jobEdit;
    private EditText remarkEdit;
    private TimePickerView timePicker;
    private OptionsPicker optionsPicker;
    private AlertView alertView;

    private View slowIllnessLayout, keyPointLayout;
    private ImageView slowIllnessImage, keyPointImage;
    private TextView illnessStatusText, allergyStatusText;
    private View illnessLayout, allergyLayout;

    /**
     * Holds the original values; save compares the form against it to decide which keys to send,
     * and fillData reads it to fill the form.
     */
    private MemberModel member;
    /**
     * True while the form holds unsaved changes; written only by setSaveEnabled, and read by save,
     * handleBack and onKeyDown.
     */
    private boolean edited;

    /**
     * Used only to delay the save started from the exit dialog.
     */
    private Handler handler = new Handler();

    // 0:未选 1:先生 2：女士
    private int sexCode = 0;
    // 身高
    private int height;
    // 体重
    private int weight;
    // 慢性病
    private boolean slowIllness;
    // 重点追踪
    private boolean keyPoint;
    // 数据待显示
    private boolean dataPending;

    /**
     * Display format for birthText; save strips the dashes to get back the yyyyMMdd form the model
     * uses, e.g. 1990-05-01 becomes 19900501.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Passes the member as a Serializable extra under "member", the key loadMember reads back.
     */
    public static void start(Context context, MemberModel member) {
        Intent intent = new Intent(context, MemberBasicInfoActivity.class);
        intent.putExtra("member", member);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_basic_info);

        // Registered here and unregistered in onDestroy, so status events from the illness and
        // allergy screens reach onEventMainThread for as long as this screen exists.
        EventBus.getDefault().register(this);

        loadMember();
        bindViews();
        bindListeners();

        // The form is filled on the first onResume rather than here; the flag makes that happen
        // once, so returning from the illness or allergy screens does not overwrite edits in
        // progress.
        dataPending = true;
    }

    private void loadMember() {
        member = (MemberModel) getIntent().getSerializableExtra("member");
        // Without a member the screen cannot be filled or saved, so it shows an error toast and
        // finishes; fillData also checks for null.
        if (member == null) {
            showToast("数据错误");
            finish();
        }
    }

    private void bindViews() {
        backView = (ImageView) findViewById(R.id.iv_back);
        saveButton = (RoundTextView) findViewById(R.id.tv_save);

        phoneEdit = (EditText) findViewById(R.id.et_member_phone);
        nameEdit = (EditText) findViewById(R.id.et_member_name);
        nickEdit = (EditText) findViewById(R.id.et_member_nick);
        manImage = (ImageView) findViewById(R.id.iv_man);
        womanImage = (ImageView) findViewById(R.id.iv_woman);
        birthText = (TextView) findViewById(R.id.et_member_birth);
        heightText = (TextView) findViewById(R.id.et_member_height);
        weightText = (TextView) findViewById(R.id.et_member_weight);
        vipEdit = (EditText) findViewById(R.id.et_member_vip);
        addressEdit = (EditText) findViewById(R.id.et_member_address);
        jobEdit = (EditText) findViewById(R.id.et_member_job);
        remarkEdit = (EditText) findViewById(R.id.et_member_remark);

        slowIllnessLayout = findViewById(R.id.lay_slow_illness);
        slowIllnessImage = (ImageView) findViewById(R.id.iv_slow_illness);
        keyPointLayout = findViewById(R.id.lay_key_point);
        keyPointImage = (ImageView) findViewById(R.id.iv_key_point);
        illnessLayout = findViewById(R.id.lay_illness);
        allergyLayout = findViewById(R.id.lay_allergy);
        allergyStatusText = (TextView) findViewById(R.id.tv_have_allergy);
        illnessStatusText = (TextView) findViewById(R.id.tv_have_illness);
    }

    private void bindListeners() {
        backView.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        findViewById(R.id.lay_man).setOnClickListener(clickListener);
        findViewById(R.id.lay_woman).setOnClickListener(clickListener);

        birthText.setOnClickListener(clickListener);
        heightText.setOnClickListener(clickListener);
        weightText.setOnClickListener(clickListener);

        // 对用户名，住址特殊符号过滤
        nameEdit.setFilters(new InputFilter[]{emojiFilter});
        vipEdit.setFilters(new InputFilter[]{emojiFilter});
        addressEdit.setFilters(new InputFilter[]{emojiFilter});
        jobEdit.setFilters(new InputFilter[]{emojiFilter});
        remarkEdit.setFilters(new InputFilter[]{emojiFilter});

        // 监听EditText是否有改动
        phoneEdit.addTextChangedListener(textWatcher);
        // The phone field is watched but not emoji-filtered, and the nickname field has neither,
        // so nickname edits never enable saving.
        nameEdit.addTextChangedListener(textWatcher);
        vipEdit.addTextChangedListener(textWatcher);
        addressEdit.addTextChangedListener(textWatcher);
        jobEdit.addTextChangedListener(textWatcher);
        remarkEdit.addTextChangedListener(textWatcher);

        // The two history rows open other screens and do not mark the form as edited.
        slowIllnessLayout.setOnClickListener(clickListener);
        keyPointLayout.setOnClickListener(clickListener);
        illnessLayout.setOnClickListener(clickListener);
        allergyLayout.setOnClickListener(clickListener);
    }

    /**
     * Shared by every tappable view and dispatched on view id. Sex taps and the two toggles change
     * state directly and mark the form edited, the three read-only text fields open pickers, and
     * the history rows open their own screens with the member's shop member and drugstore ids.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    handleBack();
                    break;
                case R.id.tv_save:
                    save();
                    break;
                case R.id.lay_man:
                    sexCode = 1;
                    setSaveEnabled(true);
                    manImage.setImageResource(R.drawable.icon_man_selected);
                    womanImage.setImageResource(R.drawable.icon_women_unselect);
                    break;
                case R.id.lay_woman:
                    sexCode = 2;
                    setSaveEnabled(true);
                    manImage.setImageResource(R.drawable.icon_man_unselect);
                    womanImage.setImageResource(R.drawable.icon_women_selected);
                    break;
                case R.id.et_member_birth:
                    showBirthPicker();
                    break;
                case R.id.et_member_height:
                    showHeightPicker();
                    break;
                case R.id.et_member_weight:
                    showWeightPicker();
                    break;
                case R.id.lay_slow_illness:
                    // Flipping the boolean also swaps the switch icon; save always sends this
                    // value as 1 or 0.
                    slowIllness = !slowIllness;
                    setSaveEnabled(true);
                    slowIllnessImage.setImageResource(slowIllness ? R.drawable.icon_switch_true : R.drawable.icon_switch_false);
                    break;
                case R.id.lay_key_point:
                    keyPoint = !keyPoint;
                    setSaveEnabled(true);
                    keyPointImage.setImageResource(keyPoint ? R.drawable.icon_switch_true : R.drawable.icon_switch_false);
                    break;
                case R.id.lay_illness:
                    MemberIllnessHistoryActivity.start(context,member.getShopMemberId(),member.getDrugstoreInfoId());
                    break;
                case R.id.lay_allergy:
                    MemberAllergyActivity.start(context,member.getShopMemberId(),member.getDrugstoreInfoId());
                    break;
            }
        }
    };

    /**
     * Any change to a watched field marks the form edited, including setText calls from fillData,
     * which clears the flag again at its end.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            setSaveEnabled(true);
        }
    };

    /**
     * The back arrow closes directly only when nothing is pending; otherwise confirmExit asks
     * first.
     */
    private void handleBack() {
        if (edited) {
            confirmExit();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes whatever overlay is open first, in this order: date picker, options picker,
        // exit dialog. Only when none is showing and edits are pending does it ask for
        // confirmation; otherwise the default back behaviour runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (timePicker != null && timePicker.isShowing()) {
                timePicker.dismiss();
                return true;
            }

            if (optionsPicker != null && optionsPicker.isShowing()) {
                optionsPicker.dismiss();
                return true;
            }

            if (alertView != null && alertView.isShowing()) {
                alertView.dismiss();
                return true;
            }

            if (edited) {
                confirmExit();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Copies the model into the form; called once, from onResume.
     */
    private void fillData() {
        if (member != null) {

            String phone = member.getPhoneNumber();
            // A positive user id disables and greys the phone field and shows it with the 已激活
            // suffix, which save strips again before comparing.
            if (member.getUserid() > 0) {
                phoneEdit.setEnabled(false);
                phone = phone + "(已激活)";
                phoneEdit.setTextColor(getResources().getColor(R.color.app_text_hint_gray));
            } else {
                phoneEdit.setTextColor(getResources().getColor(R.color.app_text_black_4a));
                phoneEdit.setEnabled(true);
            }
            phoneEdit.setText(phone);
            nameEdit.setText(member.getName());

            if (StringUtils.isEmpty(member.getNickname())) {
                nickEdit.setText("用户未设置");
            } else {
                nickEdit.setText(member.getNickname());
            }

            // Only codes 1 and 2 set sexCode and the icons; any other value leaves sexCode at 0,
            // so save does not send it.
            if (StringUtils.isNotEmpty(member.getSexCode())) {
                if (Integer.parseInt(member.getSexCode()) == 1) {
                    sexCode = 1;
                    manImage.setImageResource(R.drawable.icon_man_selected);
                    womanImage.setImageResource(R.drawable.icon_women_unselect);
                } else if (Integer.parseInt(member.getSexCode()) == 2) {
                    sexCode = 2;
                    manImage.setImageResource(R.drawable.icon_man_unselect);
                    womanImage.setImageResource(R.drawable.icon_women_selected);
                }
            }

            // The model stores birthdays as yyyyMMdd, shown here as yyyy-MM-dd, e.g. 19900501
            // becomes 1990-05-01; a null or unparsable value is shown as it is.
            try {
                Date birth = new SimpleDateFormat("yyyyMMdd").parse(member.getBirthday());
                birthText.setText(dateFormat.format(birth));
            } catch (ParseException | NullPointerException e) { // 通过手机号添加的会员没有生日
                e.printStackTrace();
                birthText.setText(member.getBirthday());
            }
            // Zero or less leaves the field blank. The height and weight fields are not copied
            // from the model, so save sends them only after a picker choice.
            heightText.setText(member.getHeight() > 0 ? member.getHeight() + "cm" : "");
            weightText.setText(member.getWeight() > 0 ? member.getWeight() + "kg" : "");

            vipEdit.setText(member.getLocalCardNumber());
            addressEdit.setText(member.getAddress());
            jobEdit.setText(member.getJobType());
            remarkEdit.setText(member.getRemark());

            // 慢性病
            slowIllness = member.getIsSlowDisease() == 1;
            // The switch flags mirror the model's 1/0 values so that an untouched toggle is sent
            // back unchanged.
            if (member.getIsSlowDisease() == 1) {
                slowIllnessImage.setImageResource(R.drawable.icon_switch_true);
            } else {
                slowIllnessImage.setImageResource(R.drawable.icon_switch_false);
            }

            // 重点追踪
            keyPoint = member.getIsFocusTrack() == 1;
            if (member.getIsFocusTrack() == 1) {
                keyPointImage.setImageResource(R.drawable.icon_switch_true);
            } else {
                keyPointImage.setImageResource(R.drawable.icon_switch_false);
            }

            // The label reflects only whether the list has entries; onEventMainThread updates it
            // after the history screens report back.
            if (member.getSmShopMemberPastHistoryList() != null && member.getSmShopMemberPastHistoryList().size() > 0) {
                illnessStatusText.setText("已填写");
            } else {
                illnessStatusText.setText("未填写");
            }

            if (member.getSmShopMemberAllergyHistoryList() != null && member.getSmShopMemberAllergyHistoryList().size() > 0) {
                allergyStatusText.setText("已填写");
            } else {
                allergyStatusText.setText("未填写");
            }

            // Resets edited last, because the setText calls above fire the text watcher and would
            // otherwise leave the form marked as changed.
            setSaveEnabled(false);

        }
    }

    private void showBirthPicker() {
        // A new picker is built on each call unless one is already on screen.
        if (timePicker == null || !timePicker.isShowing()) {
            //时间选择器
            TimePickerView.Builder builder = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    String birth = dateFormat.format(date);
                    birthText.setText(birth);
                    setSaveEnabled(true);
                }
            });
            builder.setType(TimePickerView.Type.YEAR_MONTH_DAY);
            Date dateNow = new Date();
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(dateNow);
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(dateNow);
            // The selectable range runs from 150 years before today up to today.
            calendarStart.add(Calendar.YEAR, -150);
            builder.setRangeDate(calendarStart, calendarEnd);
            builder.setTitleText("出生日期");
            builder.setCyclic(false);
            builder.setOutSideCancelable(true);
            timePicker = builder.build();

            // The starting selection comes from the stored birthday, not from birthText, so a date
            // picked earlier on this screen is not preselected; with no stored birthday it starts
            // at today.
            String dateStr = "";
            if (member != null) {
                dateStr = member.getBirthday();
            }

            if (!StringUtils.isEmpty(dateStr)) {
                try {
                    Date date = new SimpleDateFormat("yyyyMMdd").parse(dateStr);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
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
     * Offers 100 to 249 cm; a list index maps to height as index + 100, so choosing index 75
     * stores 175.
     */
    private void showHeightPicker() {
        // The same optionsPicker field serves both height and weight, so only one of the two can
        // be open at a time.
        if (optionsPicker == null || !optionsPicker.isShowing()) {
            ArrayList<Integer> mHeightList = new ArrayList<>(); //身高
            for (int i = 100; i < 250; i++) {
                mHeightList.add(i);
            }
            OptionsPicker.Builder builder = new OptionsPicker.Builder(this, new OptionsPicker.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    height = options1 + 100;
                    heightText.setText(height + "cm");
                    setSaveEnabled(true);
                }
            });
            builder.setTitleText("身高");
            builder.setLabels("cm  ", "", "");//单位，　空
            builder.setCyclic(false, false, false);
            builder.setOutSideCancelable(true);
            optionsPicker = builder.build();
            optionsPicker.setPicker(mHeightList);

            // This local is separate from the height field and only sets the starting position: a
            // stored 175 selects index 75, and with no stored height the picker starts at 160,
            // index 60.
            int height = 0;
            if (member != null) {
                height = member.getHeight();
            }
            if (height <= 0) {
                height = 160;
            }
            optionsPicker.setSelectOptions(height - 100);

            optionsPicker.show();
        }
    }

    /**
     * Offers 25 to 200 kg, with index + 25 as the weight, e.g. index 45 stores 70.
     */
    private void showWeightPicker() {
        if (optionsPicker == null || !optionsPicker.isShowing()) {
            ArrayList<Integer> mWeightList = new ArrayList<>();  //体重
            for (int i = 25; i < 201; i++) {
                mWeightList.add(i);
            }

            OptionsPicker.Builder builder = new OptionsPicker.Builder(this, new OptionsPicker.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    weight = options1 + 25;
                    weightText.setText(weight + "kg");
                    setSaveEnabled(true);
                }
            });

            builder.setTitleText("体重");
            builder.setLabels("kg  ", "", "");//单位，　空
            builder.setCyclic(false, false, false);
            builder.setOutSideCancelable(true);
            optionsPicker = builder.build();
            optionsPicker.setPicker(mWeightList, null, null);

            // Index 25 is the default starting position, i.e. 50 kg; a stored weight of 70 starts
            // at index 45.
            int bigSelect = 25;

            if (member != null && member.getWeight() > 0) {
                bigSelect = (int) member.getWeight() - 25;
            }
            optionsPicker.setSelectOptions(bigSelect);

            optionsPicker.show();
        }
    }

    /**
     * Builds the request map from the form: the two ids and both toggles always, other fields only
     * when set and different from the model.
     */
    private void save() {
        if (!edited) {
            showToast("没有修改，不需保存");
            return;
        }

        Map<String, Object> inMap = new HashMap<>();
        inMap.put("shopMemberId", member.getShopMemberId());
        inMap.put("drugstoreInfoId", member.getDrugstoreInfoId());

        String phone = phoneEdit.getText().toString().trim().replace("(已激活)", "");
        // Empty values are skipped, so clearing the phone, card number, address, job or remark
        // sends nothing for that field.
        if (phone.length() > 0 && !phone.equals(member.getPhoneNumber())) {
            inMap.put("phoneNumber", phone);
        }
        String name = nameEdit.getText().toString().trim();
        // Name is the exception: it is sent whenever it differs, even when empty.
        if (!name.equals(member.getName())) {
            inMap.put("name", name);
        }
        // Only 1 or 2 is sent; 0 means no choice has been made.
        if (sexCode > 0 && sexCode < 3) {
            inMap.put("sexCode", sexCode);
        }
        String birth = birthText.getText().toString().trim();
        if (birth.length() > 0) {
            birth = birth.replace("-", "");
            if (!birth.equals(member.getBirthday())) {
                inMap.put("birthday", birth);
            }
        }

        // Height and weight hold 0 until a picker choice, so untouched values are left out.
        if (height > 0) {
            inMap.put("height", height);
        }
        if (weight > 0) {
            inMap.put("weight", weight);
        }

        String cardNo = vipEdit.getText().toString().trim();
        if (cardNo.length() > 0 && !cardNo.equals(member.getLocalCardNumber())) {
            inMap.put("localCardNumber", cardNo);
        }
        String address = addressEdit.getText().toString().trim();
        if (address.length() > 0 && !address.equals(member.getAddress())) {
            inMap.put("address", address);
        }
        String work = jobEdit.getText().toString().trim();
        if (work.length() > 0 && !work.equals(member.getJobType())) {
            inMap.put("jobType", work);
        }
        String remark = remarkEdit.getText().toString().trim();
        if (remark.length() > 0 && !remark.equals(member.getRemark())) {
            inMap.put("remark", remark);
        }
        inMap.put("isSlowDisease", slowIllness ? 1 : 0);
        inMap.put("isFocusTrack", keyPoint ? 1 : 0);

        // On success the flag is cleared before finish, so no exit prompt can follow. A failure
        // whose message mentions the occupied phone number restores the stored number and puts the
        // cursor at its end; other failures show the server message or a generic retry text.
        MemberApi.updateMember(inMap, new ResponseCallback(this) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    setSaveEnabled(false);
                    showToast("保存成功");
                    finish();
                } else {
                    if (StringUtils.isEmpty(response.getMessage())) {
                        showToast("保存失败，请重试");
                    } else if (response.getMessage().contains("该手机号码已被占用")) {
                        showToast("该手机号码已被占用，请重新输入");
                        phoneEdit.requestFocus();
                        phoneEdit.setText(member.getPhoneNumber());
                        phoneEdit.setSelection(phoneEdit.getText().toString().length());
                    } else {
                        showToast(response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Closes any open picker or earlier dialog so that only the new confirmation is on screen.
     */
    private void confirmExit() {
        // 取消数据选择框
        if (timePicker != null && timePicker.isShowing()) {
            timePicker.dismiss();
        }
        if (optionsPicker != null && optionsPicker.isShowing()) {
            optionsPicker.dismiss();
        }
        if (alertView != null && alertView.isShowing()) {
            alertView.dismiss();
        }

        alertView = new AlertView(null, null, "不保存", new String[]{"保存"}, null, this,
                AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                alertView.dismiss();
                // A negative position is the 不保存 cancel entry and closes without saving; the 保存
                // entry runs save 500 ms later, after the dialog has been dismissed.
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

        // The prompt text goes in a custom multi-line title view added to the dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_title_much_line, null);
        TextView text = (TextView) view.findViewById(R.id.alert_title);
        text.setText("当前页面有改动信息未保存，是否立即保存？");
        alertView.addExtView(view);

        if (alertView != null && !alertView.isShowing()) {
            alertView.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills the form only on the first resume after onCreate.
        if (dataPending) {
            dataPending = false;
            fillData();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        switch (event.getEventType()) {
            case "MEMBER_ILLNESS":
                int illSize = (Integer) event.getMessage();
                illnessStatusText.setText(illSize > 0 ? "已填写" : "未填写");
                break;
            case "MEMBER_ALLERGY":
                int allSize = (Integer) event.getMessage();
                allergyStatusText.setText(allSize > 0 ? "已填写" : "未填写");
                break;
        }
    }

    /**
     * Applied to name, card number, address, job and remark. If the inserted text contains any
     * character matching the pattern, the whole insertion is replaced with an empty string and a
     * toast is shown; returning null keeps the input unchanged.
     */
    private InputFilter emojiFilter = new InputFilter() {
        Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = pattern.matcher(source);
            if (emojiMatcher.find()) {
                ToastUtils.showShortToast("不支持输入表情");
                return "";
            }
            return null;
        }
    };

    /**
     * Sole writer of edited; also enables or disables the save button and switches its background
     * between full and light green.
     */
    private void setSaveEnabled(boolean haveEdit) {
        edited = haveEdit;
        if (haveEdit) {
            saveButton.setEnabled(true);
            saveButton.getDelegate().setBackgroundColor(getResources().getColor(R.color.app_bg_green));
        } else {
            saveButton.setEnabled(false);
            saveButton.getDelegate().setBackgroundColor(getResources().getColor(R.color.app_bg_green_light));
        }
    }
}
