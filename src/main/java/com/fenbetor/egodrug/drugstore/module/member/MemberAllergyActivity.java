/*
 * Lets a pharmacy user view and edit one member's allergy history. On creation it reads the member
 * and drugstore ids, fetches the saved entries, and merges them into one editable list: five
 * preset entries, free-text custom entries, and a trailing "add" row. allergyList holds that
 * merged list and is the state shared by rendering, click handlers and saving, and every edit sets
 * modified. Saving sends only the checked entries, posts the chosen count on EventBus and closes
 * the page. Leaving with unsaved changes, by the back arrow or the back key, first asks whether to
 * save.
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
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MemberApi;
import com.fenbetor.egodrug.drugstore.event.EventMessage;
import com.fenbetor.egodrug.drugstore.model.MemberAllergyModel;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员过敏史
 */
public class MemberAllergyActivity extends BaseActivity {

    private ImageView backView;
    private RoundTextView saveView;
    private LinearLayout allergyContainer;
    private ProgressLayout progressLayout;
    private AlertView alertView;
    private LayoutInflater inflater;
    // 是否有修改
    private boolean modified;
    /**
     * Bound to the looper of the thread that constructs the activity; used only to delay the save
     * chosen in the unsaved-changes dialog.
     */
    private Handler handler = new Handler();

    private long shopMemberId;
    private long drugstoreInfoId;
    /**
     * Holds the server entries after loading, then buildItemList replaces them with the display
     * list. Delete, add and save all work on this same list, whose last element is the add row
     * once it is built.
     */
    private List<MemberAllergyModel> allergyList = new ArrayList<>();
    // 初始化默认点项
    private String[] allergyTypeNames = { "青霉素类", "头孢类", "阿司匹林", "磺胺类", "别嘌呤" };
    /**
     * Parallel to allergyTypeNames: index i pairs name i with code i, so both arrays must keep the
     * same length and order.
     */
    private Integer[] allergyTypeCodes = { 1, 2, 3, 4, 5 };

    /**
     * Both ids travel as long extras under these keys, which readIntentExtras reads back.
     */
    public static void start(Context context, long shopMemberId, long drugstoreInfoId) {
        Intent intent = new Intent(context, MemberAllergyActivity.class);
        intent.putExtra("shopMemberId", shopMemberId);
        intent.putExtra("drugstoreInfoId", drugstoreInfoId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_allergy);

        readIntentExtras();
        bindViews();
        setListeners();

        // Views and listeners must be set before this call because its callback fills
        // allergyContainer and switches progressLayout.
        loadAllergies();
    }

    /**
     * 读取Intent参数
     */
    private void readIntentExtras() {
        shopMemberId = getIntent().getLongExtra("shopMemberId", 0);
        drugstoreInfoId = getIntent().getLongExtra("drugstoreInfoId", 0);
        // A missing extra reads as 0, so a zero or negative member id is treated as invalid and
        // the activity is asked to finish.
        if (shopMemberId <= 0) {
            showToast("数据错误");
            finish();
        }
    }

    private void bindViews() {
        backView = (ImageView) findViewById(R.id.iv_back);
        saveView = (RoundTextView) findViewById(R.id.tv_save);
        allergyContainer = (LinearLayout) findViewById(R.id.lv_member_illness);
        progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
    }

    /**
     * 设置点击事件
     */
    private void setListeners() {
        backView.setOnClickListener(clickListener);
        saveView.setOnClickListener(clickListener);

        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // The retry button reruns the same request with the same ids.
                loadAllergies();
            }
        });
    }

    /**
     * 获取过敏史
     */
    private void loadAllergies() {
        Map<String, Object> inMap = new HashMap<String, Object>();
        inMap.put("shopMemberId", shopMemberId);
        inMap.put("drugstoreInfoId", drugstoreInfoId);
        MemberApi.getAllergyHistory(inMap, new ResponseCallback(this) {
            @Override
            public void onResult(ResponseEntity response) {
                if (response.getSuccess()) {
                    // A successful response with no entity is treated as an empty history, so only
                    // the five presets and the add row are shown.
                    List<MemberAllergyModel> tempList = (List<MemberAllergyModel>) response.getEntity();
                    if (tempList == null) {
                        tempList = new ArrayList<>();
                    }
                    // Clears the list before adding so that a retry or repeat load does not
                    // duplicate entries.
                    allergyList.clear();
                    allergyList.addAll(tempList);
                    buildItemList();
                    progressLayout.showContent();
                } else {
                    // Falls back to a fixed message when the server sends none.
                    if (StringUtils.isEmpty(response.getMessage())) {
                        showToast("获取会员过敏史失败，请重试");
                    } else {
                        showToast(response.getMessage());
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
     * 填充项
     */
    private void buildItemList() {
        List<MemberAllergyModel> tempList = new ArrayList<>();
        // 加入初始化默认项
        for (int i = 0; i < allergyTypeNames.length; i++) {
            MemberAllergyModel model = new MemberAllergyModel();
            model.setMedicineName(allergyTypeNames[i]);
            model.setTypeCode(allergyTypeCodes[i]);
            boolean isCheck = false;
            for (MemberAllergyModel data : allergyList) {
                if (data.getTypeCode() == model.getTypeCode()) {
                    isCheck = true;
                }
            }
            model.setCheck(isCheck);
            model.setType(0);
            tempList.add(model);
        }
        // 加入自定义项
        for (MemberAllergyModel data : allergyList) {
            // Only loaded entries with code 999 are kept as custom rows, marked type 1 and always
            // checked. A loaded entry with any other code shows up only as the check mark on its
            // matching preset.
            if (data.getTypeCode() == 999) {
                data.setType(1);
                data.setCheck(true);
                tempList.add(data);
            }
        }
        // 加入添加项
        MemberAllergyModel model = new MemberAllergyModel();
        // Type 2 marks the add row. It is appended last, and the add handler relies on that
        // position when it inserts before it.
        model.setType(2);
        tempList.add(model);
        // Replaces the server list with the display list, so from here allergyList holds presets,
        // then custom rows, then the add row.
        allergyList.clear();
        allergyList.addAll(tempList);
        renderItems();
    }

    private void renderItems() {
        // Rebuilds every row from scratch. Custom text survives a rebuild because each keystroke
        // has already been written back to its model by the watcher.
        allergyContainer.removeAllViews();
        if (inflater == null) {
            inflater = LayoutInflater.from(this);
        }

        for (int i = 0; i < allergyList.size(); i++) {
            final View convertView = inflater.inflate(R.layout.item_member_allergy, allergyContainer, false);
            View mLayAdd = convertView.findViewById(R.id.lay_add);
            View mLayHead = convertView.findViewById(R.id.lay_head);
            ImageView mIvDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            final ImageView mIvSelect = (ImageView) convertView.findViewById(R.id.iv_check);
            EditText mEtHead = (EditText) convertView.findViewById(R.id.et_head);
            TextView mTvHead = (TextView) convertView.findViewById(R.id.tv_head);

            // data is final so the listeners below act on this exact model object, not on an index
            // that can shift after adds or deletes.
            final MemberAllergyModel data = allergyList.get(i);

            // 如果是添加项
            if (data.getType() == 2) {
                mLayAdd.setVisibility(View.VISIBLE);
                mLayHead.setVisibility(View.GONE);
                mLayAdd.setOnClickListener(clickListener);
            } else {
                mLayAdd.setVisibility(View.GONE);
                mLayHead.setVisibility(View.VISIBLE);
                // 标记是否选择
                mIvSelect.setVisibility(data.isCheck() ? View.VISIBLE : View.GONE);

                // 如果是自定义项
                if (data.getType() == 1) {
                    mIvDelete.setVisibility(View.VISIBLE);
                    mEtHead.setVisibility(View.VISIBLE);
                    mTvHead.setVisibility(View.GONE);

                    // 设置值
                    mEtHead.setText(data.getMedicineName());
                    // The watcher is attached after setText, so filling in the initial value does
                    // not mark the page as modified.
                    mEtHead.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            modified = true;
                            data.setMedicineName(s.toString());
                        }
                    });

                    // 设置删除按钮监听器
                    mIvDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            modified = true;
                            // Removes the model by object identity and removes only this row's
                            // view, without a full re-render, which keeps the list and the
                            // container in step.
                            allergyList.remove(data);
                            allergyContainer.removeView(convertView);
                        }
                    });
                } else {
                    mIvDelete.setVisibility(View.GONE);
                    mEtHead.setVisibility(View.GONE);
                    mTvHead.setVisibility(View.VISIBLE);

                    // 设置值
                    mTvHead.setText(data.getMedicineName());
                    // 设置点击事件
                    mLayHead.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            modified = true;
                            // Toggling a preset changes only its check flag and mark. Unchecked
                            // presets stay in the list but are skipped on save.
                            data.setCheck(!data.isCheck());
                            mIvSelect.setVisibility(data.isCheck() ? View.VISIBLE : View.GONE);
                        }
                    });
                }
            }

            // 添加到容器
            allergyContainer.addView(convertView);
        }
    }

    /**
     * 保存过敏史
     */
    private void saveAllergies() {
        // 如果有修改，才保存
        if (modified) {
            // 初始化提交对象
            JsonObject inObj = new JsonObject();
            inObj.addProperty("shopMemberId", shopMemberId);
            inObj.addProperty("drugstoreInfoId", drugstoreInfoId);
            final JsonArray array = new JsonArray();
            // 选中，并且非添加项
            for (MemberAllergyModel data : allergyList) {
                // 如果不是默认项，或手动添加的自定义项，跳过
                if (data.getType() != 0 && data.getType() != 1) {
                    continue;
                }
                // 没有选择，跳过
                if (!data.isCheck()) {
                    continue;
                }
                // 如果自定义项的值为空，提示错误
                if (StringUtils.isEmpty(data.getMedicineName())) {
                    showToast("请填写自定义过敏史名称");
                    return;
                }
                // 加入提交数组
                JsonObject obj = new JsonObject();
                // Presets send their code from 1 to 5 with their name, and custom rows send 999
                // with the typed text.
                obj.addProperty("typeCode", data.getTypeCode());
                obj.addProperty("medicineName", data.getMedicineName());
                array.add(obj);
            }

            inObj.add("historyDTOList", array);

            // The request is sent even when the array is empty, for example after unchecking every
            // preset and deleting every custom row, which saves an empty history.
            MemberApi.editAllergyHistory(inObj, new ResponseCallback(MemberAllergyActivity.this) {
                @Override
                public void onResult(ResponseEntity response) {
                    if (response.getSuccess()) {
                        // 提交EvenBus更新事件，只更新个数
                        EventMessage event = new EventMessage<>();
                        event.setEventType("MEMBER_ALLERGY");
                        // The message is the number of saved entries; for example, two checked
                        // presets plus one custom row gives 3.
                        event.setMessage(Integer.valueOf(array.size()));
                        EventBus.getDefault().post(event);
                        showToast("保存成功");
                        finish();
                    } else {
                        // On failure the page stays open and modified stays true, so the user can
                        // save again.
                        if (StringUtils.isEmpty(response.getMessage())) {
                            showToast("保存失败，请重试");
                        } else {
                            showToast(response.getMessage());
                        }
                    }
                }
            });

        } else {
            // modified is never cleared, so any edit counts, even one that was later undone.
            showToast("没有修改，不需保存");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Order matters here. An open dialog is closed first, and only after that does the
        // unsaved-changes prompt replace the default back behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果弹出框未关闭
            if (alertView != null && alertView.isShowing()) {
                alertView.dismiss();
                return true;
            }
            // 如果已修改未保存
            if (modified) {
                showUnsavedDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by the back arrow, the save button and the add row, and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.iv_back:
                if (modified) {
                    showUnsavedDialog();
                } else {
                    finish();
                }
                break;

            case R.id.tv_save:
                saveAllergies();
                break;

            case R.id.lay_add:
                modified = true;
                MemberAllergyModel model = new MemberAllergyModel();
                model.setType(1);
                model.setTypeCode(999);
                model.setCheck(true);
                // Inserts just before the last element, which is the add row. With five presets
                // and the add row (size 6), the new custom row goes to index 5 and the add row
                // moves to 6.
                allergyList.add(allergyList.size() - 1, model);
                // A full re-render makes the new row appear with its edit field and delete button
                // wired.
                renderItems();
                break;
            }
        }
    };

    /**
     * 显示未保存过敏史提示对话框
     */
    private void showUnsavedDialog() {
        // Dismisses any earlier dialog before the reference is replaced, so only one dialog is
        // tracked.
        if (alertView != null && alertView.isShowing()) {
            alertView.dismiss();
        }
        alertView = new AlertView(null, null, "不保存", new String[] { "保存" }, null, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                alertView.dismiss();
                // A negative position, from the cancel-side button, finishes without saving; the
                // one other button saves.
                if (position < 0) {
                    finish();
                } else {
                    // 保存过敏史
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveAllergies();
                        }
                    }, 500);
                }
            }
        });

        // The prompt text goes into a custom title view added to the dialog, because the title
        // argument above is null.
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_title_much_line, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.alert_title);
        tvTitle.setText("当前页面有改动信息未保存，是否立即保存？");

        alertView.addExtView(view);
        if (alertView != null && !alertView.isShowing()) {
            alertView.show();
        }
    }
}
