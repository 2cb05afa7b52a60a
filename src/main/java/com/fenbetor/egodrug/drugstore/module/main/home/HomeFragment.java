/*
 * Shows the home screen for a drug store account, with two modes picked by a segment control: one
 * uses the shop menu and shop operation summary, and the other uses the self-service machine menu
 * and month money summary. onCreateView inflates and wires the views once. onResume calls
 * refreshShopInfo, which either resets everything to a logged-out state or redraws the header and
 * calls updateModeViews. updateModeViews rebuilds the menu grid and sets visibility by mode and
 * account type, then calls loadData, whose async callbacks store a summary and call
 * bindSummaryValues to fill the four figures. The isSelfServiceMode flag and the two cached
 * summaries are shared by these steps, and a Handler registered with ChatMessageManager lets
 * outside messages trigger reloads until onDestroy clears it.
 */
package com.fenbetor.egodrug.drugstore.module.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.hyphenate.easeui.utils.GlideCircleTransform;
import com.fenbetor.android.base.AppConfig;
import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.model.DrugStoreInfoDTO;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.gridview.GridViewOnScrollView;
import com.fenbetor.android.widget.tabview.SegmentView;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.DemandApi;
import com.fenbetor.egodrug.drugstore.api.MiscApi;
import com.fenbetor.egodrug.drugstore.api.ReportApi;
import com.fenbetor.egodrug.drugstore.api.SelfServiceApi;
import com.fenbetor.egodrug.drugstore.model.SelfServiceHomeSummary;
import com.fenbetor.egodrug.drugstore.model.ShopHomeSummaryModel;
import com.fenbetor.egodrug.drugstore.module.Comment.CommentListActivity;
import com.fenbetor.egodrug.drugstore.module.Consultation.ConsultationsActivity;
import com.fenbetor.egodrug.drugstore.module.chat.ChatMessageManager;
import com.fenbetor.egodrug.drugstore.module.introduce.StoreIntroduceActivity;
import com.fenbetor.egodrug.drugstore.module.main.MainGridViewAdapter;
import com.fenbetor.egodrug.drugstore.module.member.MemberListSortActivity;
import com.fenbetor.egodrug.drugstore.module.notify.NotifyListActivity;
import com.fenbetor.egodrug.drugstore.module.order.OrderActivity;
import com.fenbetor.egodrug.drugstore.module.selfservice.CouponActivity;
import com.fenbetor.egodrug.drugstore.module.selfservice.DeviceManagerActivity;
import com.fenbetor.egodrug.drugstore.module.selfservice.HotSaleActivity;
import com.fenbetor.egodrug.drugstore.module.selfservice.SelfServiceOrdersActivity;
import com.fenbetor.egodrug.drugstore.module.selfservice.SelfServiceStatisticsActivity;
import com.fenbetor.egodrug.drugstore.module.statistics.StatisticsActivity;
import com.fenbetor.egodrug.drugstore.module.statistics.StatisticsListActivity;
import com.fenbetor.egodrug.drugstore.module.user.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements SegmentView.OnSegmentViewClickListener {

    private GridViewOnScrollView gridView;
    private TextView shopNameView;
    private ImageView shopIconView;
    private SegmentView segmentView;
    private ImageView shopStatusView;   //营业状态

    private TextView incomeLabel;
    private TextView incomeText;
    private TextView memberLabel;
    private TextView memberNumView;
    private TextView weekIncomeLabel;
    private TextView weekIncomeText;
    private TextView weekOrderNumLabel;
    private TextView weekOrderNumText;
    private RelativeLayout userFindDrugLayout;
    private ImageView detailRightIcon;
    private View noticeView;
    private LinearLayout shopFeatureLayout;
    private TextView accountDescriptView;
    private ImageView notifyIcon;
    private View newNotifyView;
    private ImageView saleIndicateIcon;
    private View storeSettingLayout;
    private RelativeLayout segmentLayout;

    /**
     * Countdown that flips the store's open status when it ends; kept in a field so a running one
     * is cancelled before a new one takes its place.
     */
    private OpenStatusTimer timer = null;

    /**
     * Handed to gridAdapter in initViews and afterwards only cleared and refilled in place, each
     * time followed by notifyDataSetChanged so the grid redraws.
     */
    private List<MainGridViewAdapter.MenuItem> gridItems = new ArrayList<MainGridViewAdapter.MenuItem>(); //菜单项
    /**
     * Starts false, so the first view matches segment index 0. Segment index 1 sets it true, which
     * selects the shop menu, shop summary and shop labels; false selects the self-service menu,
     * month money summary and its labels.
     */
    private Boolean isSelfServiceMode = false;

    private MainGridViewAdapter gridAdapter;
    //门店模式
    private ShopHomeSummaryModel shopSummary;
    //自助模式
    private SelfServiceHomeSummary selfServiceSummary;

    /**
     * Inflates the layout and wires views only on the first call. Later calls return the same
     * rootView after removing it from its old parent, because Android lets a view have only one
     * parent and adding it again would throw.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_main, null);
            initViews();
            bindListeners();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    private void initViews() {
        segmentLayout = (RelativeLayout) rootView.findViewById(R.id.layout_segment);
        segmentView = (SegmentView) rootView.findViewById(R.id.segmentView);
        // Index 0 is the first text and index 1 the second; onSegmentViewClick maps index 1 to
        // isSelfServiceMode true.
        segmentView.setSegmentTexts(new String[]{"自助售药机", "门店"});
        segmentView.initSegments();

        storeSettingLayout = rootView.findViewById(R.id.rl_storesetting);
        shopIconView = (ImageView) rootView.findViewById(R.id.iv_shop_icon);
        shopNameView = (TextView) rootView.findViewById(R.id.tv_shop_name);
        shopStatusView = (ImageView) rootView.findViewById(R.id.iv_shop_status);

        gridView = (GridViewOnScrollView) rootView.findViewById(R.id.gv_main);
        gridAdapter = new MainGridViewAdapter(this.activity, gridItems);
        gridView.setAdapter(gridAdapter);
        gridView.setFocusable(false);
        incomeLabel = (TextView) rootView.findViewById(R.id.tv_income_label);
        incomeText = (TextView) rootView.findViewById(R.id.tv_income);
        memberLabel = (TextView) rootView.findViewById(R.id.tv_menber_label);
        memberNumView = (TextView) rootView.findViewById(R.id.tv_member_num);
        weekIncomeLabel = (TextView) rootView.findViewById(R.id.tv_week_income_label);
        weekIncomeText = (TextView) rootView.findViewById(R.id.tv_week_income);
        weekOrderNumLabel = (TextView) rootView.findViewById(R.id.tv_week_order_num_label);
        weekOrderNumText = (TextView) rootView.findViewById(R.id.tv_week_order_num);
        userFindDrugLayout = (RelativeLayout) rootView.findViewById(R.id.layout_userfinddrug);
        noticeView = rootView.findViewById(R.id.v_notice);
        detailRightIcon = (ImageView) rootView.findViewById(R.id.iv_detail_right);
        saleIndicateIcon = (ImageView) rootView.findViewById(R.id.iv_sale_indicate);
        shopFeatureLayout = (LinearLayout) rootView.findViewById(R.id.lay_shop_feature);
        accountDescriptView = (TextView) rootView.findViewById(R.id.tv_account_descript);
        notifyIcon = (ImageView) rootView.findViewById(R.id.iv_notify);
        newNotifyView = rootView.findViewById(R.id.is_new_notify);

        // Starting background for the all-sales block; updateModeViews later switches it between
        // plain white and this selector by account type.
        rootView.findViewById(R.id.lay_all_sale).setBackgroundResource(R.drawable.bg_white_gray_selector);
    }

    /**
     * One shared clickListener serves every tappable block and dispatches on view id, while grid
     * taps go to itemClickListener.
     */
    private void bindListeners() {
        segmentView.setOnSegmentViewClickListener(this);
        rootView.findViewById(R.id.lay_all_sale).setOnClickListener(clickListener);
        rootView.findViewById(R.id.lay_mem_num).setOnClickListener(clickListener);
        rootView.findViewById(R.id.lay_today_money).setOnClickListener(clickListener);
        rootView.findViewById(R.id.lay_today_order).setOnClickListener(clickListener);
        storeSettingLayout.setOnClickListener(clickListener);
        gridView.setOnItemClickListener(itemClickListener);

        // Lets ChatMessageManager post messages to this fragment's handler; onDestroy sets it back
        // to null so no message reaches the views after the fragment is gone.
        ChatMessageManager.getInstance().setMainHandler(handler);
        userFindDrugLayout.setOnClickListener(clickListener);
        notifyIcon.setOnClickListener(clickListener);
    }

    /**
     * Sets the mode flag and the four labels, then lets updateModeViews rebuild the menu and
     * request fresh data. bindSummaryValues writes the same label strings again when data arrives,
     * so both places must be changed together.
     */
    @Override
    public void onSegmentViewClick(View view, int index) {
        if (index == 1) { //门店
            isSelfServiceMode = true;
            incomeLabel.setText("本月营业额");
            memberLabel.setText("会员数");
            weekIncomeLabel.setText("今日销售");
            weekOrderNumLabel.setText("今日订单");
        } else {
            isSelfServiceMode = false;
            incomeLabel.setText("净收入总额");
            memberLabel.setText("今日销售金额");
            weekIncomeLabel.setText("今日退款金额");
            weekOrderNumLabel.setText("今日净收入");
        }

        updateModeViews();
    }

    /**
     * Used when no token is present. Empties the grid, selects the first segment and writes zero
     * placeholders without making any network request.
     */
    private void resetSummaryViews() {
        gridItems.clear();
        gridAdapter.notifyDataSetChanged();

        segmentView.setSelectedIndex(0);

        incomeText.setText("0.00");

        memberNumView.setText("0");

        weekIncomeText.setText("0.00");

        weekOrderNumText.setText("0");
    }

    /**
     * Clears the menu, then sets visibility for the current mode and account type. Account types
     * outside staff, shop manager/admin and chain admin match no branch, so their views keep
     * whatever visibility they had. The menu is refilled, the adapter notified and loadData
     * called, so every mode switch and every resume triggers fresh requests.
     */
    private void updateModeViews() {
        gridItems.clear();

        // Shop branch: the self-service empty state is hidden here because it is only shown from
        // the other branch.
        if (isSelfServiceMode) {
            rootView.findViewById(R.id.rl_selfservice_empty).setVisibility(View.GONE);

            // Staff: the detail arrow and sale indicator are hidden, and clickListener checks
            // exactly those icons, so taps on the store header and the all-sales block do nothing
            // for staff. A white background replaces the press selector to match.
            if (UserInfo.getInstance().getAccountType() == UserInfo.AccountType.TYPEStaff) {
                userFindDrugLayout.setVisibility(View.VISIBLE);
                detailRightIcon.setVisibility(View.INVISIBLE);
                saleIndicateIcon.setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.lay_all_sale).setBackgroundResource(R.color.white);

                shopFeatureLayout.setVisibility(View.VISIBLE);
                accountDescriptView.setVisibility(View.GONE);
                shopStatusView.setVisibility(View.VISIBLE);

                notifyIcon.setVisibility(View.INVISIBLE);

                rootView.findViewById(R.id.ll_data).setVisibility(View.VISIBLE);
                newNotifyView.setVisibility(View.GONE);
            } else if (UserInfo.getInstance().getAccountType() == UserInfo.AccountType.TYPEShopManager || UserInfo.getInstance().getAccountType() == UserInfo.AccountType.TYPEShopAdmin) {
                userFindDrugLayout.setVisibility(View.VISIBLE);
                detailRightIcon.setVisibility(View.VISIBLE);
                saleIndicateIcon.setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.lay_all_sale).setBackgroundResource(R.color.white);

                shopStatusView.setVisibility(View.VISIBLE);
                shopFeatureLayout.setVisibility(View.VISIBLE);
                accountDescriptView.setVisibility(View.GONE);

                rootView.findViewById(R.id.ll_data).setVisibility(View.VISIBLE);
                notifyIcon.setVisibility(View.VISIBLE);
            } else if (UserInfo.getInstance().getAccountType() == UserInfo.AccountType.TYPEChainAdmin) {
                userFindDrugLayout.setVisibility(View.GONE);
                detailRightIcon.setVisibility(View.INVISIBLE);
                saleIndicateIcon.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.lay_all_sale).setBackgroundResource(R.drawable.bg_white_gray_selector);

                shopStatusView.setVisibility(View.INVISIBLE);
                shopFeatureLayout.setVisibility(View.INVISIBLE);
                accountDescriptView.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_data).setVisibility(View.VISIBLE);

                notifyIcon.setVisibility(View.VISIBLE);

                // For example, drugstoreNum 3 and syjDeviceNum 5 give "门店3家，自助机设备5台".
                accountDescriptView.setText(String.format("门店%d家，自助机设备%d台", UserInfo.getInstance().getDrugstoreInfo().getDrugstoreNum(), UserInfo.getInstance().getDrugstoreInfo().getSyjDeviceNum()));
            }

            gridItems.addAll(MainGridViewAdapter.createMenuItems(MainGridViewAdapter.ViewType.ViewTypeSHOP));
        } else {
            // Self-service branch: the account type only decides the header icons and badges here;
            // the grid and data area depend on the device count further down.
            if (UserInfo.getInstance().getAccountType() == UserInfo.AccountType.TYPEStaff) {
                detailRightIcon.setVisibility(View.INVISIBLE);
                shopStatusView.setVisibility(View.VISIBLE);

                shopFeatureLayout.setVisibility(View.VISIBLE);
                accountDescriptView.setVisibility(View.GONE);

                saleIndicateIcon.setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.lay_all_sale).setBackgroundResource(R.color.white);
            } else if (UserInfo.getInstance().getAccountType() == UserInfo.AccountType.TYPEShopManager || UserInfo.getInstance().getAccountType() == UserInfo.AccountType.TYPEShopAdmin) {
                detailRightIcon.setVisibility(View.VISIBLE);
                shopStatusView.setVisibility(View.VISIBLE);

                shopFeatureLayout.setVisibility(View.VISIBLE);
                accountDescriptView.setVisibility(View.GONE);

                saleIndicateIcon.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.lay_all_sale).setBackgroundResource(R.drawable.bg_white_gray_selector);
            } else if (UserInfo.getInstance().getAccountType() == UserInfo.AccountType.TYPEChainAdmin) {
                detailRightIcon.setVisibility(View.INVISIBLE);
                shopStatusView.setVisibility(View.INVISIBLE);
                shopFeatureLayout.setVisibility(View.INVISIBLE);
                accountDescriptView.setVisibility(View.VISIBLE);
                accountDescriptView.setText(String.format("门店%d家，自助机设备%d台", UserInfo.getInstance().getDrugstoreInfo().getDrugstoreNum(), UserInfo.getInstance().getDrugstoreInfo().getSyjDeviceNum()));

                saleIndicateIcon.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.lay_all_sale).setBackgroundResource(R.drawable.bg_white_gray_selector);
            }

            // In this mode the notify icon is shown and the find-drug entry hidden for every
            // account type, so loadUnreadCount can still show the red dot.
            notifyIcon.setVisibility(View.VISIBLE);

            userFindDrugLayout.setVisibility(View.GONE);
            // With no machines, for example syjDeviceNum 0, the grid stays empty, the data area is
            // hidden and the empty-state view is shown; loadData still runs below.
            if (UserInfo.getInstance().getDrugstoreInfo().getSyjDeviceNum() > 0) { //有自助机
                gridItems.addAll(MainGridViewAdapter.createMenuItems(MainGridViewAdapter.ViewType.ViewTypeSELFSERVICE));
                rootView.findViewById(R.id.ll_data).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.rl_selfservice_empty).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.ll_data).setVisibility(View.GONE);
                rootView.findViewById(R.id.rl_selfservice_empty).setVisibility(View.VISIBLE);
            }
        }

        gridAdapter.notifyDataSetChanged();
        loadData();
    }

    /**
     * Runs on every return to the screen, for example after LoginActivity, so a token gained or
     * lost elsewhere is picked up here.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshShopInfo();
    }

    @Override
    public void onDestroy() {
        ChatMessageManager.getInstance().setMainHandler(null);

        super.onDestroy();
    }

    /**
     * 菜单点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Needs a login first, so a logged-out tap opens the login screen instead, and then drops
        // rapid repeat taps.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!ensureLoggedIn())
                return;

            if (com.baiiu.filter.util.FastClickHelper.isFastClick())
                return;

            // Shop menu taps are matched by the text of the tapped cell's tv_item, so the item
            // order does not matter but titles must match exactly; unknown titles do nothing. The
            // cast expects each cell's root view to be a LinearLayout.
            if (isSelfServiceMode) {
                TextView menu = (TextView) ((LinearLayout) view).findViewById(R.id.tv_item);
                String menuTitle = menu.getText().toString();
                if (menuTitle.equals("订单中心")) {
                    Intent intent = new Intent(activity, OrderActivity.class);
                    startActivity(intent);
                } else if (menuTitle.equals("会员管理")) {
                    MemberListSortActivity.start(activity);
                } else if (menuTitle.equals("评价管理") || menuTitle.equals("顾客评价")) {
                    Intent intent = new Intent(activity, CommentListActivity.class);
                    startActivity(intent);
                } else if (menuTitle.equals("数据统计")) {
                    Intent intent = new Intent(activity, StatisticsListActivity.class);
                    startActivity(intent);
                }
            } else {
                // Self-service taps are matched by position, so cases 0 to 3 depend on the order
                // returned by createMenuItems for ViewTypeSELFSERVICE; later positions are
                // ignored.
                switch (position) {
                    case 0:
                        DeviceManagerActivity.launch(activity);
                        break;
                    case 1:
                        CouponActivity.start(activity);
                        break;
                    case 2:
                        HotSaleActivity.start(activity);
                        break;
                    case 3:
                        SelfServiceOrdersActivity.startWithError(activity, false);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeat-tap guard runs before the switch; notify is the only case without a login
            // check, and refreshShopInfo makes that icon invisible while logged out.
            if (com.baiiu.filter.util.FastClickHelper.isFastClick())
                return;

            switch (v.getId()) {
                case R.id.iv_notify:
                    Intent intent = new Intent(activity, NotifyListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.lay_mem_num:
                    if (!ensureLoggedIn())
                        return;

                    if (isSelfServiceMode) {
                        if (saleIndicateIcon.getVisibility() == View.VISIBLE) {
                        }
                    } else {

                    }
                    break;
                // Opens consultations and, when the new-demand dot is showing, also posts a read
                // log. The dot is not hidden here; it changes on the next loadNoticeVisibility.
                case R.id.layout_userfinddrug:
                    if (ensureLoggedIn()) {
                        ConsultationsActivity.open(activity);
                        if (noticeView.getVisibility() == View.VISIBLE) {
                            markNoticeRead();
                        }
                    }

                    break;
                case R.id.lay_today_money:
                    if (!ensureLoggedIn())
                        return;

                    if (isSelfServiceMode) {
                        if (saleIndicateIcon.getVisibility() == View.VISIBLE) {
                        }
                    } else {

                    }
                    break;
                case R.id.lay_today_order:
                    if (!ensureLoggedIn())
                        return;

                    if (isSelfServiceMode) {
                        if (saleIndicateIcon.getVisibility() == View.VISIBLE) {
                        }
                    } else {
                    }

                    break;
                case R.id.rl_storesetting:
                    if (!ensureLoggedIn())
                        return;

                    // The detail arrow is visible only for shop manager or admin accounts, so only
                    // they reach the store introduce screen.
                    if (detailRightIcon.getVisibility() == View.VISIBLE) {
                        StoreIntroduceActivity.start(activity);
                    }

                    break;
                case R.id.lay_all_sale:
                    if (!ensureLoggedIn())
                        return;

                    // Shop mode opens statistics for all stores, with fixed 0 and 0L arguments,
                    // when the indicator is visible (chain admin). Self-service mode opens machine
                    // statistics with the summed turnover fee, or 0 if the summary has not loaded
                    // yet.
                    if (isSelfServiceMode) {
                        if (saleIndicateIcon.getVisibility() == View.VISIBLE) {
                            StatisticsActivity.start(activity, 0, 0L, "全部门店");
                        }
                    } else {
                        if (saleIndicateIcon.getVisibility() == View.VISIBLE) {
                            SelfServiceStatisticsActivity.start(activity, selfServiceSummary == null ? 0 : selfServiceSummary.getSumTurnoverFee());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 更新店铺基本信息
     */
    private void refreshShopInfo() {
        // An empty token means logged out: the header shows a login prompt, all account-specific
        // controls are hidden and the figures are zeroed, with no requests sent.
        if (StringUtils.isEmpty(AppConfig.token)) {
            Glide.with(activity).load(Integer.valueOf(R.drawable.default_shopicon)).into(shopIconView);
            shopNameView.setText("登录/注册");
            shopStatusView.setVisibility(View.GONE);
            shopFeatureLayout.setVisibility(View.GONE);
            accountDescriptView.setVisibility(View.GONE);
            notifyIcon.setVisibility(View.INVISIBLE);
            saleIndicateIcon.setVisibility(View.INVISIBLE);
            userFindDrugLayout.setVisibility(View.GONE);
            detailRightIcon.setVisibility(View.INVISIBLE);
            newNotifyView.setVisibility(View.GONE);

            resetSummaryViews();
        } else {
            // Chain admins get the chain placeholder and skip updateOpenStatus; every other
            // account uses the shop placeholder and also refreshes the open-status icon.
            if (UserInfo.getInstance().getAccountType() == UserInfo.AccountType.TYPEChainAdmin) {
                if (StringUtils.isNotEmpty(UserInfo.getInstance().getDrugstoreInfo().getLogoImg())) {
                    // A non-empty logo URL is loaded with a circular crop and full disk caching,
                    // with the placeholder shown until it arrives.
                    Glide.with(activity).load(UserInfo.getInstance().getDrugstoreInfo().getLogoImg()).transform(new BitmapTransformation[]{new GlideCircleTransform(activity)}).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_shopicon_chain).into(shopIconView);
                } else {
                    Glide.with(activity).load(Integer.valueOf(R.drawable.default_shopicon_chain)).into(shopIconView);
                }
            } else {
                if (StringUtils.isNotEmpty(UserInfo.getInstance().getDrugstoreInfo().getLogoImg())) {
                    Glide.with(activity).load(UserInfo.getInstance().getDrugstoreInfo().getLogoImg()).transform(new BitmapTransformation[]{new GlideCircleTransform(activity)}).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_shopicon).into(shopIconView);
                } else {
                    Glide.with(activity).load(Integer.valueOf(R.drawable.default_shopicon)).into(shopIconView);
                }

                updateOpenStatus();
            }

            shopNameView.setText(UserInfo.getInstance().getDrugstoreInfo().getShopName());

            // updateModeViews also sends the data requests through loadData; the service badges
            // are set last from the same drug store info.
            updateModeViews();
            updateServiceBadges();
        }
    }

    /**
     * Open status 0 loads the resting icon and 1 the in-service icon; any other value leaves the
     * current icon unchanged.
     */
    private void updateOpenStatus() {
        DrugStoreInfoDTO dto = UserInfo.getInstance().getDrugstoreInfo();
        if (dto.getOpenStatus() == 0) { //休息中
            Glide.with(activity).load(Integer.valueOf(R.drawable.icon_in_rest)).into(shopStatusView);
        } else if (dto.getOpenStatus() == 1) { //服务中
            Glide.with(activity).load(Integer.valueOf(R.drawable.icon_in_service)).into(shopStatusView);
        } else if (dto.getOpenStatus() == 0) {
            Glide.with(activity).load(Integer.valueOf(R.drawable.icon_in_rest)).into(shopStatusView);
            String startTime = dto.getServiceStartTime();
            if (StringUtils.isNotEmpty(startTime)) {
                if (StringUtils.getRemainingMillis(startTime) > 0) {
                    if (timer == null) {
                        timer = new OpenStatusTimer(Math.abs(StringUtils.getRemainingMillis(startTime)), 1000);
                        timer.start();
                    } else {
                        timer.cancel();
                        timer = new OpenStatusTimer(Math.abs(StringUtils.getRemainingMillis(startTime)), 1000);
                        timer.start();
                    }
                }
            }
        }
    }

    /**
     * Each of the four store flags hides its badge when 0 and shows it for any other value, for
     * example isDelivery 1 shows the delivery badge.
     */
    private void updateServiceBadges() {
        if (UserInfo.getInstance().getDrugstoreInfo().getIsMedicareCard() == 0) {
            rootView.findViewById(R.id.iv_medicine_card).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.iv_medicine_card).setVisibility(View.VISIBLE);
        }

        if (UserInfo.getInstance().getDrugstoreInfo().getIsAlldayopen() == 0) {
            rootView.findViewById(R.id.iv_all_day_open).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.iv_all_day_open).setVisibility(View.VISIBLE);
        }

        if (UserInfo.getInstance().getDrugstoreInfo().getIsDelivery() == 0) {
            rootView.findViewById(R.id.iv_delivery_support).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.iv_delivery_support).setVisibility(View.VISIBLE);
        }

        if (UserInfo.getInstance().getDrugstoreInfo().getIsDecoction() == 0) {
            rootView.findViewById(R.id.iv_medicine_decoction).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.iv_medicine_decoction).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 必须处于登陆状态
     */
    private boolean ensureLoggedIn() {
        // A non-empty token counts as logged in; otherwise the login screen opens and false tells
        // the caller to stop.
        if (StringUtils.isEmpty(AppConfig.token)) {
            LoginActivity.start(activity);
            return false;
        }

        return true;
    }

    /**
     * Ticks are ignored; only the end matters. Being an inner class, each timer holds a reference
     * to this fragment while it runs.
     */
    class OpenStatusTimer extends CountDownTimer {
        public OpenStatusTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The status is set to 1 before updateOpenStatus runs, so that call takes the
            // in-service branch and swaps the icon.
            UserInfo.getInstance().getDrugstoreInfo().setOpenStatus(1);
            updateOpenStatus();
        }
    }

    private void loadUnreadCount() {
        // Counts only notifications with isRead 0, and the returned entity is cast to Long, so the
        // response must carry a Long.
        Map params = new HashMap();
        params.put("isRead", 0);
        MiscApi.getNotificationCount(params, new ResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getSuccess() && response.getEntity() != null) {
                    Long count = (Long) response.getEntity();
                    // A count above 0 shows the red dot only while the notify icon is visible; a
                    // count of 0 hides it, and a failed or empty response leaves it unchanged.
                    if (count > 0) {
                        if (notifyIcon.getVisibility() == View.VISIBLE)
                            newNotifyView.setVisibility(View.VISIBLE);
                    } else {
                        newNotifyView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Logged out, the cached summary is dropped and zeros are shown. Otherwise a success replaces
     * shopSummary and rebinds, and a failure shows any server message while keeping the previous
     * summary.
     */
    private void loadShopSummary() {
        if (StringUtils.isEmpty(AppConfig.token)) {
            shopSummary = null;
            bindSummaryValues();
        } else {
            ReportApi.getOperationSummary(new ResponseCallback(activity) {
                @Override
                public void onSuccess(ResponseEntity response) {
                    if (response.getSuccess()) {
                        shopSummary = (ShopHomeSummaryModel) response.getEntity();
                        bindSummaryValues();
                    } else if (!StringUtils.isEmpty(response.getMessage())) {
                        HomeFragment.this.showMessage(response.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Same flow as loadShopSummary, but for the self-service month money summary held in
     * selfServiceSummary.
     */
    private void loadSelfServiceSummary() {
        if (StringUtils.isEmpty(AppConfig.token)) {
            selfServiceSummary = null;
            bindSummaryValues();
        } else {
            SelfServiceApi.getMonthMoneySummary(new ResponseCallback(activity) {
                @Override
                public void onSuccess(ResponseEntity response) {
                    if (response.getSuccess()) {
                        selfServiceSummary = (SelfServiceHomeSummary) response.getEntity();
                        bindSummaryValues();
                    } else if (!StringUtils.isEmpty(response.getMessage())) {
                        HomeFragment.this.showMessage(response.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Reads isSelfServiceMode when called, not when the request was made. A shop summary that
     * arrives after a switch to self-service mode is stored but not shown, because only the
     * current mode's summary is bound.
     */
    private void bindSummaryValues() {
        if (isSelfServiceMode) {
            incomeLabel.setText("本月营业额");
            memberLabel.setText("会员数");
            weekIncomeLabel.setText("今日销售");
            weekOrderNumLabel.setText("今日订单");

            // A null summary, either logged out or not yet loaded, shows zeros. The member and
            // order counts are plain integers made by string concatenation, and the money values
            // go through formatMoney.
            if (shopSummary == null) {
                incomeText.setText(StringUtils.formatMoney(0.00));
                memberNumView.setText("0");
                weekIncomeText.setText(StringUtils.formatMoney(0.00));
                weekOrderNumText.setText("0");
            } else {
                incomeText.setText(StringUtils.formatMoney(shopSummary.getAccumulativeMoney()));
                memberNumView.setText("" + shopSummary.getMemberCount());
                weekIncomeText.setText(StringUtils.formatMoney(shopSummary.getSameDayBusinessMoney()));
                weekOrderNumText.setText("" + shopSummary.getCompleteOrderCount());
            }
        } else {
            incomeLabel.setText("净收入总额");
            memberLabel.setText("今日销售金额");
            weekIncomeLabel.setText("今日退款金额");
            weekOrderNumLabel.setText("今日净收入");

            // All four self-service figures are money, so even memberNumView and weekOrderNumText
            // show formatted amounts here.
            if (selfServiceSummary == null) {
                incomeText.setText(StringUtils.formatMoney(0.00));
                memberNumView.setText(StringUtils.formatMoney(0.00));
                weekIncomeText.setText(StringUtils.formatMoney(0.00));
                weekOrderNumText.setText(StringUtils.formatMoney(0.00));
            } else {
                incomeText.setText(StringUtils.formatMoney(selfServiceSummary.getSumTurnoverFee()));
                memberNumView.setText(StringUtils.formatMoney(selfServiceSummary.getTodayTotalFee()));
                weekIncomeText.setText(StringUtils.formatMoney(selfServiceSummary.getTodayRefundMoney()));
                weekOrderNumText.setText(StringUtils.formatMoney(selfServiceSummary.getTodayTurnoverFee()));
            }
        }
    }

    private void loadNoticeVisibility() {
        // The returned count is cast to Long; above 0 the new-demand dot on the find-drug entry is
        // shown, 0 hides it, and a failed response leaves it unchanged.
        DemandApi.getNewDemandCount(new ResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getSuccess()) {
                    Long count = (Long) response.getEntity();
                    if (count > 0) {
                        noticeView.setVisibility(View.VISIBLE);
                    } else {
                        noticeView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Posts a demand log entry through DemandApi; it is called only from the find-drug tap while
     * the notice dot is visible.
     */
    private void markNoticeRead() {
        DemandApi.saveDemandLog(new ResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getSuccess()) {

                }
            }
        });
    }

    /**
     * 处理消息
     */
    private Handler handler = new Handler() {
        // The Handler is built with no looper argument, so it runs on the looper of the thread
        // that created the fragment. what 6 reloads only the shop summary, which bindSummaryValues
        // then shows or not depending on the current mode. 1100 and 2200 both redo the full
        // refreshShopInfo, and other values are ignored.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 6) {
                loadShopSummary();
            } else if (msg.what == 1100) {
                refreshShopInfo();
            } else if (msg.what == 2200) {
                refreshShopInfo();
            } else if (msg.what == 7) {
            }
        }
    };

    /**
     * The unread count is requested in both modes. Shop mode also fetches the new-demand count,
     * but only when the find-drug entry is visible, which updateModeViews allows for staff and
     * shop manager/admin accounts.
     */
    public void loadData() {
        loadUnreadCount();
        if (isSelfServiceMode) {
            loadShopSummary();
            if (userFindDrugLayout.getVisibility() == View.VISIBLE)
                loadNoticeVisibility();
        } else {
            loadSelfServiceSummary();
        }
    }
}
