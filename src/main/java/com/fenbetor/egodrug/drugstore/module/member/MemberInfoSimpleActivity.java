/*
 * Shows one shop member's profile screen. The member and drugstore ids come from the launching
 * intent, and each onResume fetches the member through MemberApi.getMemberInfo. The result fills
 * the header, illness and allergy history, and the latest blood sugar and blood pressure readings.
 * The first resume drives the ProgressLayout through its progress, content and error states; later
 * resumes refresh quietly and post a MEMBER_MODIFY event on EventBus. One shared click listener
 * routes taps to chat, a call dialog and the record screens using the loaded member, while a
 * scroll listener fades the title bar in.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.utils.GlideCircleTransform;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.android.widget.scrollview.AdvanceScrollView;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MemberApi;
import com.fenbetor.egodrug.drugstore.ease.ChatActivity;
import com.fenbetor.egodrug.drugstore.event.EventMessage;
import com.fenbetor.egodrug.drugstore.model.EGMemberBP;
import com.fenbetor.egodrug.drugstore.model.EGMemberSugar;
import com.fenbetor.egodrug.drugstore.model.ExtChatCustomInfo;
import com.fenbetor.egodrug.drugstore.model.MemberAllergyModel;
import com.fenbetor.egodrug.drugstore.model.MemberIllnessModel;
import com.fenbetor.egodrug.drugstore.model.MemberModel;

import org.greenrobot.eventbus.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 会员信息
 */
public class MemberInfoSimpleActivity extends BaseActivity {
    /**
     * View references filled by bindViews, which onCreate calls only after setContentView, because
     * findViewById needs the inflated layout.
     */
    private ImageView backButton;
    private ImageView chatButton;
    private ImageView phoneButton;
    private AdvanceScrollView scrollView;
    private ImageView memberPic;
    private TextView memberNick;
    private TextView memberSex;
    private TextView memberAge;
    private TextView memberHeight;
    private TextView memberWeight;
    /**
     * Shown by fillViews only when the member has at least one history entry, otherwise set to
     * GONE.
     */
    private View illnessLayout;//病史
    private TextView illnessText;
    private View allergyLayout;//过敏
    private TextView allergyText;

    private TextView sugarValueView;//血糖
    private TextView sugarResultView;
    private TextView bpValueView;//血压
    private TextView bpResultView;

    private View basicInfoLayout;//基本信息
    private View rxRecordLayout;//处方药记录
    /**
     * Count badges on the record rows; fillViews hides all of them except onlineNumView, which
     * shows only for a positive order count.
     */
    private RoundTextView rxNumView;
    private View selfServiceLayout;//自助服务
    private RoundTextView selfServiceNumView;
    private View onlineRecordLayout;//线上购药记录
    private RoundTextView onlineNumView;
    private View useddrugRecordLayout;//服药记录
    private RoundTextView useddrugNumView;
    private View memberRecordButton;//添加会员记录


    /**
     * Fades the title bar's light grey background in from the scroll offset: transparent below one
     * bar height, a linear ramp over the next 1.5 heights, opaque from 2.5 heights on.
     */
    private AdvanceScrollView.OnScrollChangedListener scrollListener = new AdvanceScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(int y) {
            // The header is looked up again on every scroll event; if it has not been measured yet
            // its height is 0, so any y of 0 or more falls into the opaque branch.
            View header = findViewById(R.id.lay_title);
            int toolBarHeight = header.getMeasuredHeight();

            if (y >= toolBarHeight * 2.5) {
                header.setBackgroundColor(Color.argb(255, 248, 248, 248));
            } else if (y >= toolBarHeight) {
                // Worked example: with a bar height of 100 and y = 175, alpha = (int)(255 * 75 /
                // 150f) = 127; the float divisor keeps the division from truncating to 0.
                int alpha = (int) (255 * ((y - toolBarHeight) / (toolBarHeight * 1.5f)));
                header.setBackgroundColor(Color.argb(alpha, 248, 248, 248));
            } else {
                header.setBackgroundColor(Color.argb(0, 248, 248, 248));
            }
        }
    };


    /**
     * Entry point for this screen; the extra keys must match the ones read in loadExtras,
     * including the lowercase "drugstoreInfoId".
     */
    public static void start(Context context, long shopMemberId, long drugStoreInfoId) {
        Intent intent = new Intent(context, MemberInfoSimpleActivity.class);
        intent.putExtra("shopMemberId", shopMemberId);
        intent.putExtra("drugstoreInfoId", drugStoreInfoId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_member_info_simple);

        // Ids are read first, so the early finish on a bad id happens before any views or
        // listeners are set up.
        loadExtras();

        bindViews();

        bindListeners();

        // No load happens here; the flag makes the first onResume do the full load with the
        // progress display.
        firstLoad = true;
    }

    /**
     * Created lazily on the first tap and then reused, so it keeps the drugstore id of the member
     * loaded at that moment.
     */
    private AddDayRecordDialog recordDialog;//添加用药记录
    /**
     * Both ids come from the intent; they are sent with every member request and passed to the
     * sugar and blood pressure screens.
     */
    private long shopMemberId, drugstoreInfoId;
    /**
     * Null until the first successful response, then replaced by each successful reload.
     */
    private MemberModel member;
    /**
     * Kept so showCallDialog can skip opening a second dialog while one is still showing.
     */
    private AlertView alertView;
    private boolean firstLoad;//第一次打开后加载，标志位

    private void loadExtras() {
        // A missing extra reads as 0, so both a missing and a non-positive id show the error
        // message and close the screen.
        shopMemberId = getIntent().getLongExtra("shopMemberId", 0);
        if (shopMemberId <= 0) {
            showMessage("数据错误");
            finish();
        }
        // Not checked; it defaults to 0 when absent and is still sent with the request.
        drugstoreInfoId = getIntent().getLongExtra("drugstoreInfoId", 0);
    }

    private ProgressLayout progressLayout;

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        chatButton = (ImageView) findViewById(R.id.iv_chat);
        phoneButton = (ImageView) findViewById(R.id.iv_phone);
        scrollView = (AdvanceScrollView) findViewById(R.id.adscroolview);
        memberPic = (ImageView) findViewById(R.id.iv_member_pic);
        memberNick = (TextView) findViewById(R.id.tv_member_nick);
        memberSex = (TextView) findViewById(R.id.tv_member_sexy);
        memberAge = (TextView) findViewById(R.id.tv_member_age);
        memberHeight = (TextView) findViewById(R.id.tv_member_height);
        memberWeight = (TextView) findViewById(R.id.tv_member_weight);
        illnessLayout = findViewById(R.id.lay_illness_all);
        illnessText = (TextView) findViewById(R.id.tv_illness);
        allergyLayout = findViewById(R.id.lay_allergy_all);
        allergyText = (TextView) findViewById(R.id.tv_allergy);

        sugarValueView = (TextView) findViewById(R.id.tv_sugar_value);
        sugarResultView = (TextView) findViewById(R.id.tv_sugar_result);
        bpValueView = (TextView) findViewById(R.id.tv_bp_value);
        bpResultView = (TextView) findViewById(R.id.tv_bp_result);

        basicInfoLayout = findViewById(R.id.lay_basic_info);
        rxRecordLayout = findViewById(R.id.lay_rx_record);
        rxNumView = (RoundTextView) findViewById(R.id.tv_rx_num);
        selfServiceLayout = findViewById(R.id.lay_selfservice_record);
        selfServiceNumView = (RoundTextView) findViewById(R.id.tv_selfservice_buy_num);
        onlineRecordLayout = findViewById(R.id.lay_online_record);
        onlineNumView = (RoundTextView) findViewById(R.id.tv_online_num);
        useddrugRecordLayout = findViewById(R.id.lay_useddrug_record);
        useddrugNumView = (RoundTextView) findViewById(R.id.tv_useddrug_num);
        memberRecordButton = findViewById(R.id.iv_member_record);
        // Holds the progress, content and error states that are used only during the initial load.
        progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        chatButton.setOnClickListener(clickListener);
        phoneButton.setOnClickListener(clickListener);
        findViewById(R.id.tv_sugar_more).setOnClickListener(clickListener);
        findViewById(R.id.tv_bp_more).setOnClickListener(clickListener);
        rxRecordLayout.setOnClickListener(clickListener);
        selfServiceLayout.setOnClickListener(clickListener);
        onlineRecordLayout.setOnClickListener(clickListener);
        useddrugRecordLayout.setOnClickListener(clickListener);
        memberRecordButton.setOnClickListener(clickListener);
        findViewById(R.id.lay_sugar).setOnClickListener(clickListener);
        findViewById(R.id.lay_bp).setOnClickListener(clickListener);
        illnessLayout.setOnClickListener(clickListener);
        allergyLayout.setOnClickListener(clickListener);
        findViewById(R.id.tv_info_edit).setOnClickListener(clickListener);
        // Retry repeats the initial-style load, so the progress and error states are shown again.
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                loadMember(true);
            }
        });

        // init is called before the listener is attached.
        scrollView.init();
        scrollView.setOnScrollChangedListener(scrollListener);
    }

    /**
     * Shared by every clickable view and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.iv_chat:
                    // Chat opens only when a member is loaded and has a huanxin id; the display
                    // nick prefers the nickname and falls back to the name.
                    if (member != null && !StringUtils.isEmpty(member.getHuanxinid())) {
                        ExtChatCustomInfo custom = new ExtChatCustomInfo();
                        custom.setUserid(member.getUserid() + "");
                        custom.setIMGURL(member.getHeadimg());
                        custom.setPHONE(member.getPhoneNumber());
                        String nick = member.getName();
                        if (!StringUtils.isEmpty(member.getNickname()))
                            nick = member.getNickname();
                        custom.setNICKNAME(nick);
                        ChatActivity.startChatWithoutQuote(context, member.getHuanxinid(), custom, false);
                    } else {
                        showMessage("数据有误");
                    }
                    break;
                case R.id.iv_phone:
                    // The call dialog needs both a loaded member and a non-empty phone number.
                    if (member != null && !StringUtils.isEmpty(member.getPhoneNumber())) {
                        showCallDialog();
                    } else {
                        showMessage("数据有误");
                    }
                    break;
                case R.id.tv_sugar_more://血糖历史
                    // The sugar and blood pressure history screens use the intent ids, unlike the
                    // record rows below, which read ids from the loaded member.
                    MemberSugarRecordActivity.start(context, shopMemberId, drugstoreInfoId);
                    break;
                case R.id.tv_bp_more://血压历史
                    MemberBPRecordActivity.start(context, shopMemberId, drugstoreInfoId);
                    break;
                case R.id.lay_rx_record://处方药记录
                    // Prescription records are looked up by the member's phone number, not by an
                    // id.
                    MemberRxRecordActivity.start(context, member.getPhoneNumber());
                    break;
                case R.id.lay_selfservice_record://自助服务记录
                    MemberSelfServiceBuyRecordActivity.start(context, member.getShopMemberId());
                    break;
                case R.id.lay_useddrug_record://服药记录
                    MemberDayMedicineRecordActivity.start(context, member.getShopMemberId(), member.getDrugstoreInfoId());
                    break;
                case R.id.lay_online_record://线上购药记录
                    MemberOnlineBuyHistoryActivity.start(context, member.getShopMemberId(), member.getDrugstoreInfoId());
                    break;

                case R.id.iv_member_record://添加会员记录
                    // Built once with the current shop member id and the member's drugstore id,
                    // then shown again on later taps.
                    if (recordDialog == null) {
                        recordDialog = new AddDayRecordDialog(MemberInfoSimpleActivity.this, shopMemberId, member.getDrugstoreInfoId());
                    }
                    recordDialog.show();
                    break;
                case R.id.lay_sugar://血糖记录
                    GlucometerActivity.start(context, shopMemberId, drugstoreInfoId);
                    break;
                case R.id.lay_bp://血压记录
                    BloodPressureActivity.start2(context, shopMemberId, drugstoreInfoId);
                    break;
                case R.id.lay_illness_all://病史
                    MemberIllnessHistoryActivity.start(context, shopMemberId, member.getDrugstoreInfoId());
                    break;
                case R.id.lay_allergy_all: // 药物过敏
                    MemberAllergyActivity.start(context, shopMemberId, member.getDrugstoreInfoId());
                    break;
                // Both ids fall through to open the basic info screen with the whole member model.
                case R.id.tv_info_edit:
                case R.id.lay_basic_info://基本信息
                    MemberBasicInfoActivity.start(context, member);
                    break;
                default:

                    break;
            }
        }
    };


    /**
     * 获取会员详细信息
     */
    private void loadMember(final boolean isInit) {
        // Request parameters: the two intent ids plus an isFindActivity flag that is always set to
        // 1.
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("shopMemberId", shopMemberId);
        inMap.put("drugstoreInfoId", drugstoreInfoId);
        inMap.put("isFindActivity", 1);
        // Only the initial load shows the progress state; refreshes keep the current content on
        // screen.
        if (isInit)
            progressLayout.showProgress();
        MemberApi.getMemberInfo(inMap, new ResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                // A usable result needs both the success flag and a non-null entity; anything else
                // drops through to the failure message.
                if (response.getSuccess()) {
                    member = (MemberModel) response.getEntity();
                    if (member != null) {
                        if (isInit) {
                            progressLayout.showContent();
                        } else {
                            //发送会员信息修改事件
                            EventMessage message = new EventMessage();
                            message.setEventType("MEMBER_MODIFY");
                            message.setMessage(member);
                            EventBus.getDefault().post(message);
                        }
                        fillViews();
                        return;
                    }
                }
                // Uses the server's message when there is one, otherwise a generic retry prompt.
                if (StringUtils.isEmpty(response.getMessage()))
                    showMessage("获取会员信息失败，请重试");
                else showMessage(response.getMessage());
                // A failed refresh leaves the previously filled content visible; only the initial
                // load switches to the error state.
                if (isInit)
                    progressLayout.showError();
            }

            @Override
            public void onError(VolleyError error) {
                // Delegates to ResponseCallback's own error handling first, then updates the
                // layout state for initial loads.
                super.onError(error);
                if (isInit)
                    progressLayout.showError();
            }
        });
    }

    private void fillViews() {
        if (member != null) {
            // The chat button is made visible only for a positive user id when the logged-in
            // user's advisory flag is 1; this method never hides it again.
            if (member.getUserid() > 0 && UserInfo.getInstance().getIsAdvisory() == 1) {
                chatButton.setVisibility(View.VISIBLE);
            }
            rxNumView.setVisibility(View.GONE);
            selfServiceNumView.setVisibility(View.GONE);
            // For example, an order count of 3 shows the badge text "3条".
            if (member.getOrderCount() > 0) {
                onlineNumView.setVisibility(View.VISIBLE);
                onlineNumView.setText(member.getOrderCount() + "条");
            } else {
                onlineNumView.setVisibility(View.GONE);
            }
            useddrugNumView.setVisibility(View.GONE);

            //基本信息
            if (StringUtils.isNotEmpty(member.getHeadimg())) {
                // Loads the avatar with a circular transform, caching all sizes on disk and
                // showing the default icon until the image arrives.
                Glide.with(context).load(member.getHeadimg()).transform(new GlideCircleTransform(context)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_custom_icon).into(memberPic);
            } else {
                memberPic.setImageResource(R.drawable.default_custom_icon);
            }
            // Falls back to the phone number when the member has no name.
            String name = member.getName();
            if (StringUtils.isEmpty(name))
                name = member.getPhoneNumber();
            memberNick.setText(name);
            setTextOrHide(memberSex, member.getSexName());
            // Age text is shown only when a birthday is set, and the number itself comes from
            // getAge.
            if (StringUtils.isEmpty(member.getBirthday())) {
                memberAge.setText("");
            } else {
                memberAge.setText(member.getAge() + "岁");
            }
            // A height or weight of 0 or less leaves the field empty instead of showing "0cm" or
            // "0kg".
            memberHeight.setText(member.getHeight() > 0 ? member.getHeight() + "cm" : "");
            memberWeight.setText(member.getWeight() > 0 ? member.getWeight() + "kg" : "");

            //病史
            if (member.getSmShopMemberPastHistoryList() != null && member.getSmShopMemberPastHistoryList().size() > 0) {
                illnessLayout.setVisibility(View.VISIBLE);
                String illnessTxt = "";
                SimpleDateFormat sdfIllness = new SimpleDateFormat("yyyyMMdd");
                SimpleDateFormat sdfShow = new SimpleDateFormat("yyyy.MM");
                for (MemberIllnessModel data : member.getSmShopMemberPastHistoryList()) {
                    // Each entry adds a leading comma, so entries A (with a date) and B (without
                    // one) build ",A(yyyy.MM),B" before the trim below.
                    illnessTxt += "," + data.getTypeName();
                    if (!StringUtils.isEmpty(data.getDiseaseDate())) {
                        try {
                            Date date = sdfIllness.parse(data.getDiseaseDate());
                            illnessTxt += "(" + sdfShow.format(date) + ")";
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                }
                // Removes the single leading comma added by the first entry.
                if (illnessTxt.length() > 0) {
                    illnessTxt = illnessTxt.substring(1);
                }
                illnessText.setText(illnessTxt);
            } else {
                illnessLayout.setVisibility(View.GONE);
            }

            //过敏
            if (member.getSmShopMemberAllergyHistoryList() != null && member.getSmShopMemberAllergyHistoryList().size() > 0) {
                allergyLayout.setVisibility(View.VISIBLE);
                String txt = "";
                // Same comma-join as the illness list, using medicine names only.
                for (MemberAllergyModel data : member.getSmShopMemberAllergyHistoryList()) {
                    txt += "," + data.getMedicineName();
                }
                if (txt.length() > 0) {
                    txt = txt.substring(1);
                }
                allergyText.setText(txt);
            } else {
                allergyLayout.setVisibility(View.GONE);
            }

            //血糖
            if (member.getSmShopMemberBloodSugarDTO() != null) {
                EGMemberSugar sugar = member.getSmShopMemberBloodSugarDTO();
                // Shows the value with one decimal (5.63 becomes "5.6"), then the unit, three
                // spaces and the measure time name; formatting follows the default locale.
                sugarValueView.setText(String.format("%.1f%s   %s", sugar.getMeasureValue(), sugar.getUnit(), sugar.getMeasureTimeName()));
                // Status 1 and 3 show the low and high labels in the warning colour, and 2 shows
                // normal in green; any other status leaves the label from the previous fill
                // unchanged.
                if (sugar.getSugarStatus() == 1) {
                    sugarResultView.setText("偏低");
                    sugarResultView.setTextColor(getResources().getColor(R.color.squashFive));
                } else if (sugar.getSugarStatus() == 2) {
                    sugarResultView.setText("正常");
                    sugarResultView.setTextColor(getResources().getColor(R.color.app_bg_green));
                } else if (sugar.getSugarStatus() == 3) {
                    sugarResultView.setText("偏高");
                    sugarResultView.setTextColor(getResources().getColor(R.color.squashFive));
                }
            } else {
                sugarValueView.setText("暂无");
                sugarResultView.setText("");
            }

            //血压
            if (member.getSmShopMemberBloodPressureDTO() != null) {
                EGMemberBP bp = member.getSmShopMemberBloodPressureDTO();
                // For example, 120, 80 and 72 format as "120/80mmHg   72bpm".
                bpValueView.setText(String.format("%d/%dmmHg   %dbpm", bp.getSbp(), bp.getDbp(), bp.getHeartRate()));
                // Uses the same 1/2/3 status mapping and colours as blood sugar, with
                // blood-pressure-specific labels.
                if (bp.getBloodPresureStatus() == 1) {
                    bpResultView.setText("低压");
                    bpResultView.setTextColor(getResources().getColor(R.color.squashFive));
                } else if (bp.getBloodPresureStatus() == 2) {
                    bpResultView.setText("正常");
                    bpResultView.setTextColor(getResources().getColor(R.color.app_bg_green));
                } else if (bp.getBloodPresureStatus() == 3) {
                    bpResultView.setText("高压");
                    bpResultView.setTextColor(getResources().getColor(R.color.squashFive));
                }
            } else {
                bpValueView.setText("暂无");
                bpResultView.setText("");
            }
        }
    }


    /**
     * Hides the view for empty text, so the row collapses instead of showing a blank; otherwise it
     * is made visible, which undoes an earlier hide.
     */
    private void setTextOrHide(TextView tv, String text) {
        if (StringUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }

    //拨打电话
    private void showCallDialog() {
        // A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
        if (alertView == null || !alertView.isShowing()) {
            alertView = new AlertView(member.getPhoneNumber(), null, "取消", new String[]{"呼叫"}, null,
                    this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Dismisses the dialog first; position 0 is the single "呼叫" item, which places
                    // the call through ACTION_CALL. This Android action needs the CALL_PHONE
                    // permission.
                    alertView.dismiss();
                    if (position == 0) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + member.getPhoneNumber()));
                        startActivity(intent);
                    }
                }
            });
            alertView.show();
        }
    }


    /**
     * Only delegates to the base class.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after creation does the full load with progress; every later resume,
        // such as returning from an edit or record screen, reloads quietly and broadcasts the
        // refreshed member.
        if (firstLoad) {
            firstLoad = false;
            loadMember(true);
        } else {
            loadMember(false);
        }

    }


}
