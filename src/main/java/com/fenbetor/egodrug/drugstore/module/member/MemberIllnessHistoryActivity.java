/*
 * Lets a user view and edit a shop member's illness history and send it back to the server.
 * loadHistory fetches the saved entries. buildHistoryList merges them into one list: the six fixed
 * diseases first, then the user-defined entries (typeCode 999), then a final row that acts as the
 * add button. renderHistoryList inflates one row per entry, and each row's listeners write edits
 * straight into its model and set the shared modified flag. saveHistory sends only the checked
 * disease and custom rows. Back and close actions ask for confirmation while unsaved changes
 * exist.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.android.widget.pickerview.TimePickerView;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MemberApi;
import com.fenbetor.egodrug.drugstore.event.EventMessage;
import com.fenbetor.egodrug.drugstore.model.MemberIllnessModel;

import org.greenrobot.eventbus.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员疾病史列表页面
 */
public class MemberIllnessHistoryActivity extends BaseActivity {

    /**
     * Read from the intent and sent with both the load and the save requests.
     */
    private long shopMemberId;
    private long drugstoreInfoId;

    /**
     * Used only to delay the save that follows the exit dialog's save choice.
     */
    private Handler handler = new Handler();

    private ImageView backButton;
    private RoundTextView saveButton;
    private LinearLayout historyContainer;
    private ProgressLayout progressLayout;

    /** 是否有进行修改 **/
    private boolean modified;

    /**
     * Kept so the back key can dismiss the exit dialog or the date picker before doing anything
     * else.
     */
    private AlertView alertView;
    private TimePickerView timePicker;
    /**
     * After buildHistoryList this list is the displayed rows, in display order, and always ends
     * with the add-button entry (type 2).
     */
    private List<MemberIllnessModel> historyList = new ArrayList<>();
    private String[] diseaseNames = {"糖尿病", "高血压", "高胆固醇血症", "冠心病", "脑血管疾病", "慢性肾病"};
    /**
     * Parallel to diseaseNames: index i gives the name and its code, so code 2 names the second
     * disease. Both arrays must keep the same length and order.
     */
    private Integer[] diseaseCodes = {1, 2, 3, 4, 5, 6};

    private LayoutInflater inflater;
    /**
     * One format serves both the dates picked in the picker and the parsing of stored dates, so
     * stored dates are expected as yyyy-MM-dd.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static void start(Context context, long shopMemberId, long drugstoreInfoId) {
        Intent intent = new Intent(context, MemberIllnessHistoryActivity.class);
        intent.putExtra("shopMemberId", shopMemberId);
        intent.putExtra("drugstoreInfoId", drugstoreInfoId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_member_illness_history);
        readIntentExtras();
        initViews();
        bindListeners();
        loadHistory();
    }

    private void readIntentExtras() {
        shopMemberId = getIntent().getLongExtra("shopMemberId", 0);
        drugstoreInfoId = getIntent().getLongExtra("drugstoreInfoId", 0);
        // A missing member id arrives as 0 and is treated the same as an invalid one.
        if (shopMemberId <= 0) {
            showToast("数据错误");
            finish();
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);//返回
        saveButton = (RoundTextView) findViewById(R.id.tv_save);

        historyContainer = (LinearLayout) findViewById(R.id.lv_member_illness);

        progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);

        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                loadHistory();
            }
        });
    }

    /**
     * Called on start and again from the progress layout's retry. Each success replaces
     * historyList completely, so repeated loads do not stack rows.
     */
    private void loadHistory() {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("shopMemberId", shopMemberId);
        inMap.put("drugstoreInfoId", drugstoreInfoId);
        progressLayout.showProgress();
        MemberApi.getIllnessHistory(inMap, new ResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getSuccess()) {
                    // A null entity is treated as an empty history, which still yields the six
                    // unchecked diseases plus the add row.
                    List<MemberIllnessModel> tempList = (List<MemberIllnessModel>) response.getEntity();
                    if (tempList == null) {
                        tempList = new ArrayList<MemberIllnessModel>();
                    }

                    historyList.clear();
                    historyList.addAll(tempList);
                    buildHistoryList();
                    progressLayout.showContent();
                } else {
                    // The server's message is shown when present, otherwise a generic load-failure
                    // toast. Either way the error view with its retry is shown.
                    if (StringUtils.isEmpty(response.getMessage())) {
                        MemberIllnessHistoryActivity.this.showToast("获取会员疾病史失败，请重试");
                    } else {
                        MemberIllnessHistoryActivity.this.showToast(response.getMessage());
                    }
                    progressLayout.showError();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                progressLayout.showError();
            }
        });
    }

    /**
     * Builds the display list from the server entries. For example, entries {code 2, date
     * 2018-04-04} and {code 999, name X} give eight rows: six fixed diseases with only the code-2
     * row checked and dated, then X, then the add row. Entries whose code is neither 1–6 nor 999
     * are left out.
     */
    private void buildHistoryList() {
        List<MemberIllnessModel> tempList = new ArrayList<>();

        for (int i = 0; i < diseaseNames.length; i++) {
            MemberIllnessModel model = new MemberIllnessModel();
            model.setTypeName(diseaseNames[i]);//疾病史类别名称
            model.setTypeCode(diseaseCodes[i]);//疾病史code
            boolean isCheck = false;
            for (MemberIllnessModel data : historyList) {
                // Only the first server entry with a matching code is copied, so a duplicate code
                // keeps the earlier entry's date and description.
                if (data.getTypeCode() == model.getTypeCode()) {
                    isCheck = true;//是否选择
                    model.setDiseaseDate(data.getDiseaseDate());
                    model.setConditionDesc(data.getConditionDesc());
                    break;
                }
            }
            model.setCheck(isCheck);
            model.setType(0);
            tempList.add(model);
        }

        //其余自定义疾病史
        for (MemberIllnessModel data : historyList) {
            // Custom entries are reused as the server sent them, so they keep their own name and
            // description.
            if (data.getTypeCode() == 999) {
                //typeCode = 999为自定义疾病史；type = 1为自定义更换；type = 0为默认
                data.setCheck(true);
                data.setType(1);

                tempList.add(data);
            }
        }

        //添加按钮
        MemberIllnessModel model = new MemberIllnessModel();
        //typeCode = 999为自定义疾病史；type = 1为自定义更换；type = 0为默认;type = 2为新增按钮
        model.setType(2);
        tempList.add(model);

        // The merged list replaces the server list, so later saves read the row models that the
        // views edit.
        historyList.clear();
        historyList.addAll(tempList);

        renderHistoryList();
    }

    /**
     * Rebuilds every row view from historyList. The row listeners store each edit in its model as
     * it happens, so a re-render, such as after adding a row, keeps unsaved input.
     */
    private void renderHistoryList() {
        historyContainer.removeAllViews();
        if (inflater == null) {
            inflater = LayoutInflater.from(this);
        }
        for (int i = 0; i < historyList.size(); i++) {

            View convertView;
            View mLayAdd;
            View mLayHead;
            View mLayContent;
            ImageView mIvDelete;
            ImageView mIvSelect;
            EditText mEtHead;
            TextView mTvHead;
            TextView mTvTime;
            EditText mEtDesc;

            convertView = inflater.inflate(R.layout.item_member_illness_history, historyContainer, false);
            mLayAdd = convertView.findViewById(R.id.lay_add);
            mLayHead = convertView.findViewById(R.id.lay_head);
            mLayContent = convertView.findViewById(R.id.lay_content);
            mIvDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            mIvSelect = (ImageView) convertView.findViewById(R.id.iv_check);
            mEtHead = (EditText) convertView.findViewById(R.id.et_head);
            mTvHead = (TextView) convertView.findViewById(R.id.tv_head);
            mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            mEtDesc = (EditText) convertView.findViewById(R.id.et_desc);

            //初始化隐藏
            final MemberIllnessModel data = historyList.get(i);
            // Only the last entry has type 2. It shows just the add area, handled by the shared
            // clickListener.
            if (data.getType() == 2) {
                //新增按钮
                mLayAdd.setVisibility(View.VISIBLE);
                mLayHead.setVisibility(View.GONE);
                mLayContent.setVisibility(View.GONE);

                mLayAdd.setOnClickListener(clickListener);
            } else {
                mLayAdd.setVisibility(View.GONE);
                mLayHead.setVisibility(View.VISIBLE);

                // The detail area (date and description) is shown only for checked rows.
                mLayContent.setVisibility(data.isCheck() ? View.VISIBLE : View.GONE);

                mIvSelect.setVisibility(data.isCheck()?View.VISIBLE:View.GONE);//勾选标记

                mTvTime.setText(data.getDiseaseDate());
                // The text is set before the watcher is attached, so filling in the saved
                // description does not mark the page as modified.
                mEtDesc.setText(data.getConditionDesc());
                mEtDesc.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        data.setConditionDesc(s.toString());
                        modified = true;
                    }
                });

                // Type 1 (custom) rows get an editable name and a delete icon. Type 0 (fixed) rows
                // get a fixed name and toggle their checked state when the header is tapped.
                if (data.getType() == 1) {
                    //自定义的编辑
                    mIvDelete.setVisibility(View.VISIBLE);
                    mEtHead.setVisibility(View.VISIBLE);
                    mTvHead.setVisibility(View.GONE);

                    // As with the description, the name is filled in before its watcher is
                    // attached, so rendering does not set modified.
                    mEtHead.setText(data.getTypeName());
                    mEtHead.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            modified = true;
                            data.setTypeName(s.toString());
                        }
                    });
                    mIvDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            modified = true;
                            // The entry is removed from both the list and the container without
                            // re-rendering. The other rows keep their views and their captured
                            // models.
                            historyList.remove(data);
                            historyContainer.removeView(convertView);
                        }
                    });
                } else {
                    mIvDelete.setVisibility(View.GONE);
                    mEtHead.setVisibility(View.GONE);
                    mTvHead.setVisibility(View.VISIBLE);
                    mTvHead.setText(data.getTypeName());
                    mLayHead.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            modified = true;
                            // Toggling only switches the check mark and detail area of this row;
                            // the entered date and description stay on the model even when it is
                            // unchecked.
                            data.setCheck(!data.isCheck());

                            mIvSelect.setVisibility(data.isCheck()?View.VISIBLE:View.GONE);
                            mLayContent.setVisibility(data.isCheck()?View.VISIBLE:View.GONE);
                        }
                    });
                }

                mTvTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTimePicker(data, mTvTime);
                    }
                });
            }
            historyContainer.addView(convertView);
        }

    }

    /**
     * Opens a date picker for one row unless a picker is already showing, so quick repeated taps
     * open only one. A new picker is built on every call, bound to the row's model and date view.
     */
    private void showTimePicker(final MemberIllnessModel data, final TextView tv) {
        if (timePicker == null || !timePicker.isShowing()) {
            //时间选择器
            TimePickerView.Builder builder = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // The picked date is written to both the row's label and its model, in
                    // yyyy-MM-dd form.
                    modified = true;
                    String birth = dateFormat.format(date);
                    tv.setText(birth);
                    data.setDiseaseDate(birth);
                }
            });
            builder.setType(TimePickerView.Type.YEAR_MONTH_DAY);
            Date dateNow = new Date();
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(dateNow);
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(dateNow);
            // Dates can be chosen from 150 years ago up to today; future dates are outside the
            // range.
            calendarStart.add(Calendar.YEAR, -150);
            builder.setRangeDate(calendarStart, calendarEnd);
            builder.setTitleText("发病时间");
            builder.setCyclic(false);

            builder.setOutSideCancelable(true);
            timePicker = builder.build();
            String dateStr = "";
            if (data != null) {
                dateStr = data.getDiseaseDate();
            }
            // The picker starts on the row's stored date when there is one, and on today
            // otherwise. An unparseable stored date only prints the error, and the picker keeps
            // the position it was built with.
            if (!StringUtils.isEmpty(dateStr)) {
                try {
                    Date date = dateFormat.parse(dateStr);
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
     * Sends the member's full checked history when something changed. Any checked row with an
     * empty name stops the whole save with a toast before any request is made. Fixed rows always
     * carry a name from diseaseNames, so in practice only custom rows can trigger this.
     */
    private void saveHistory() {
        if (modified) {
            //有修改之后
            JsonObject inObj = new JsonObject();
            inObj.addProperty("shopMemberId", shopMemberId);
            inObj.addProperty("drugstoreInfoId", drugstoreInfoId);

            JsonArray array = new JsonArray();
            for (MemberIllnessModel data : historyList) {
                // This skips the add-button row (type 2).
                if (data.getType() != 0 && data.getType() != 1) {
                    //非疾病和可编辑类
                    continue;
                }
                if (!data.isCheck()) {
                    //只对选中进行处理
                    continue;
                }
                if (StringUtils.isEmpty(data.getTypeName())) {
                    showToast("请填写自定义疾病史名称");
                    return;
                }
                JsonObject obj = new JsonObject();
                obj.addProperty("typeCode",data.getTypeCode());
                obj.addProperty("typeName",data.getTypeName() );
                obj.addProperty("conditionDesc", data.getConditionDesc());
                String date = data.getDiseaseDate();
                if (!StringUtils.isEmpty(date)) {
                    // The dashes are stripped for sending, so the stored yyyy-MM-dd becomes
                    // yyyyMMdd. An empty or null date is sent unchanged.
                    date = date.replace("-", "");//2018-04-04 -> 20180404
                }
                obj.addProperty("diseaseDate", date);

                array.add(obj);
            }
            inObj.add("historyList", array);

            MemberApi.editIllnessHistory(inObj, new ResponseCallback(this) {
                @Override
                public void onSuccess(ResponseEntity response) {
                    if (response.getSuccess()) {
                        EventMessage event = new EventMessage();
                        event.setEventType("MEMBER_ILLNESS");
                        // The event carries the number of entries saved, i.e. the checked rows. A
                        // save with nothing checked sends an empty list and reports 0.
                        event.setMessage(array.size());
                        EventBus.getDefault().post(event);

                        MemberIllnessHistoryActivity.this.showToast("保存成功");
                        MemberIllnessHistoryActivity.this.finish();
                    } else {
                        if (StringUtils.isEmpty(response.getMessage())) {
                            MemberIllnessHistoryActivity.this.showToast("保存失败，请重试");
                        } else {
                            MemberIllnessHistoryActivity.this.showToast(response.getMessage());
                        }
                    }
                }
            });
        } else {
            //未编辑
            showToast("没有修改，不需保存");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (timePicker != null && timePicker.isShowing()) {
                timePicker.dismiss();
                return true;
            }
            if (alertView != null && alertView.isShowing()) {
                alertView.dismiss();
                return true;
            }
            if (modified) {
                confirmExit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes any open picker or dialog first, so only the save prompt is showing. A new AlertView
     * is built on every call.
     */
    private void confirmExit() {
        if (timePicker != null && timePicker.isShowing()) {
            timePicker.dismiss();
        }
        if (alertView != null && alertView.isShowing()) {
            alertView.dismiss();
        }
        alertView = new AlertView(null, null, "不保存", new String[]{"保存"}, null,
                this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                alertView.dismiss();
                // A negative position takes the "不保存" branch and finishes without saving. Any
                // other position runs saveHistory 500 ms later, and the page stays open if that
                // save fails or finds an unnamed custom row.
                if (position < 0) {
                    finish();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveHistory();
                        }
                    }, 500);
                }
            }
        });
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_title_much_line, null);
        TextView tvMessage = (TextView) view.findViewById(R.id.alert_title);
        tvMessage.setText("当前页面有改动信息未保存，是否立即保存？");
        alertView.addExtView(view);
        if (alertView != null && !alertView.isShowing()) {
            alertView.show();
        }
    }

    /**
     * One listener serves the back icon, the save button and the add row of every rendered list.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back://返回
                    if (modified) {
                        confirmExit();
                    } else {
                        finish();
                    }
                    break;
                case R.id.lay_add:
                    modified = true;//新建的疾病史默认为可编辑
                    MemberIllnessModel model = new MemberIllnessModel();
                    model.setType(1);//1为可更改，0为默认不可更改
                    model.setTypeCode(999);
                    model.setCheck(true);
                    // The add row is always last, so inserting at size − 1 places the new custom
                    // entry just before it. For example, with 8 rows it goes to index 7 and the
                    // add row moves to index 8.
                    historyList.add(historyList.size() - 1, model);
                    renderHistoryList();
                    break;
                case R.id.tv_save:
                    saveHistory();
                    break;
            }
        }

    };
}
