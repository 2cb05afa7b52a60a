/*
 * Shows business statistics for self-service machines over one chosen period: summary figures plus
 * a per-device list whose rows open a detail screen. Each refresh runs two requests in turn. The
 * first loads totals for every period into cycle. The second loads the device rows for the current
 * dateType. The list and the summary views are only updated, and the pull indicator stopped, after
 * the second answer arrives; a failed first request stops the indicator early. dateType is the
 * shared state: the period tabs set it, the list request sends it, and bindStatistics uses it to
 * pick which totals to show.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.SelfServiceApi;
import com.fenbetor.egodrug.drugstore.model.SelfServiceCycle;
import com.fenbetor.egodrug.drugstore.model.SelfServiceStatisticsPreView;
import com.fenbetor.egodrug.drugstore.module.selfservice.adapter.StatisticsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 营业统计
 */

public class SelfServiceStatisticsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Summary views, filled by bindStatistics for the selected period.
     */
    private TextView dateView;
    private TextView totalFeeView;
    private TextView customerFeeView;
    private TextView saleFeeView;
    private TextView refundFeeView;

    /**
     * Totals for every period from the last successful requestStatistics. It stays null until the
     * first success, and until then the summary views keep their layout text.
     */
    private SelfServiceCycle cycle;
    private StatisticsAdapter adapter;

    private PtrClassicFrameLayout refreshLayout;
    private EndlessListView listView;

    /**
     * Period tabs; tabClickListener highlights the one matching the new dateType and clears the
     * other four.
     */
    private Button todayButton;
    private Button yesterdayButton;
    private Button sevenDayButton;
    private Button thirtyDayButton;
    private Button thisYearButton;

    /**
     * Device rows shown in the list. onItemClick indexes into this field, so it must be the same
     * list that was last passed to the adapter.
     */
    private List<SelfServiceStatisticsPreView> previews=new ArrayList<>();

    //时间类型 7天内 1、当天 2、昨天 3、30天内 5、本年 6
    private int dateType = 2 ;
    /**
     * Kept in a field so onKeyDown can close the help dialog; a new one replaces it each time help
     * is opened.
     */
    private AlertView alertView;

    public View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // An alert with no title, message or buttons; its only content is the help layout
            // added below, and item clicks are ignored.
            alertView = new AlertView(null, null, null, null,
                    null, activity, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                }
            });
            LayoutInflater layoutInflater=LayoutInflater.from(activity);
            View view=layoutInflater.inflate(R.layout.name_help,null);
            alertView.addExtView(view);
            if (alertView != null && !alertView.isShowing()) {
                alertView.show();
            }
            // The lookup comes after show() so the alert's outer container can be found in the
            // window content; tapping that container dismisses the dialog.
            View decorView5 = activity.getWindow().getDecorView();
            ViewGroup contentView5 = (ViewGroup) decorView5.findViewById(android.R.id.content);
            View outmostContainer5 = contentView5.findViewById(R.id.outmost_container);
            outmostContainer5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertView.dismiss();
                }
            });

        }
    };

    /**
     * Opens this screen, putting the given amount in the intent under "totalFee".
     */
    public static void start(Context context,float totalfee){

        Intent intent=new Intent(context,SelfServiceStatisticsActivity.class);
        intent.putExtra("totalFee",totalfee);
        context.startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfservice_statistics);

        initViews();
        initListeners();

        // Starts the first load 100 ms after creation by triggering the pull-to-refresh, whose
        // handler calls requestStatistics, so the indicator shows during loading.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);

    }

    private void initViews() {

        setTitleText("营业统计");
        initRefreshView();


        dateView=(TextView)findViewById(R.id.tv_date);

        totalFeeView=(TextView)findViewById(R.id.tv_totalFee);
        customerFeeView=(TextView)findViewById(R.id.tv_customer_Fee);
        saleFeeView=(TextView)findViewById(R.id.tv_sale_Fee);
        refundFeeView=(TextView)findViewById(R.id.tv_refund_Fee);

        todayButton=(Button)findViewById(R.id.item_today);
        yesterdayButton=(Button)findViewById(R.id.item_yesterday);
        sevenDayButton=(Button)findViewById(R.id.item_sevenday);
        thirtyDayButton=(Button)findViewById(R.id.item_thirtyday);
        thisYearButton=(Button)findViewById(R.id.item_this_year);

    }

    private void initRefreshView()
    {
        refreshLayout=(PtrClassicFrameLayout)findViewById(R.id.main_pull_refresh_view);
        listView=(EndlessListView)findViewById(R.id.lv_endlistview);

        refreshLayout.setPullToRefresh(true);
        // Every pull or autoRefresh leads to requestStatistics; the refresh is ended by whichever
        // callback finishes the request chain.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame frame) {
                requestStatistics();
            }
        });

        // Pulling is allowed only while the list sits at its very top, so a downward drag in a
        // scrolled list scrolls it instead of refreshing.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // 当listView.getChildAt(0).getTop()在顶部时，值为0
                if (firstVisibleItem==0){
                    // Both checks are needed, because position 0 can be visible yet partly
                    // scrolled off. If there is no child view, pulling stays disabled.
                    View topChildView = listView.getChildAt(0);
                    if (topChildView != null && topChildView.getTop()==0){

                        refreshLayout.setPullDisabled(false);
                        return;
                    }
                }
                refreshLayout.setPullDisabled(true);

            }
        });
    }

    private void initListeners() {

        // One adapter serves the whole life of the screen; requestPreviews only swaps its data.
        adapter=new StatisticsAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.iv_help).setOnClickListener(helpClickListener);

        // All five tabs share one listener, which branches on the view id.
        todayButton.setOnClickListener(tabClickListener);
        yesterdayButton.setOnClickListener(tabClickListener);
        sevenDayButton.setOnClickListener(tabClickListener);
        thirtyDayButton.setOnClickListener(tabClickListener);
        thisYearButton.setOnClickListener(tabClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Reloads after dateType changes. If a refresh is already running, the request is sent
     * directly rather than starting another refresh; otherwise autoRefresh is posted 100 ms later,
     * as on the first load.
     */
    private void refreshData(){

        if (refreshLayout.isRefreshing()) {
            requestStatistics();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 100);
        }

    }

    /**
     * First of two chained requests. Chain admins send no device id, while other accounts send
     * their drugstore's default device id. No period is sent, since bindStatistics reads every
     * period from the one result.
     */
    private void requestStatistics(){

        Map<String,Object> params= new HashMap<>();

        if(UserInfo.getInstance().getAccountType() != UserInfo.AccountType.TYPEChainAdmin)
            params.put("deviceInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDeviceInfoId());

        SelfServiceApi.getCycleChainMoney(params, new ResponseCallback(activity) {
            @Override
            public void onResponse(ResponseEntity response) {

                // On success the second request follows and will end the refresh. On failure the
                // server message, if any, is shown and the refresh ends here, leaving the older
                // cycle and list on screen.
                if(response.getSuccess()){

                    cycle = (SelfServiceCycle)response.getEntity();
                    requestPreviews();
                }else {
                    if(StringUtils.isNotEmpty(response.getMessage()))
                        showToast(response.getMessage());
                    refreshLayout.refreshComplete();
                }

            }
        });

    }

    /**
     * Each case reads the matching period's getters from cycle. A dateType outside the five cases,
     * or a null cycle, leaves the views as they were.
     */
    private void bindStatistics() {

        if(cycle != null) {
            switch (dateType) {
                case 1:
                    dateView.setText(cycle.getSevenDate());
                    totalFeeView.setText(StringUtils.formatMoney(cycle.getSevenDayTurnover()));///总营收
                    // Average per customer is turnover divided by paid orders minus refunded
                    // orders: turnover 300 with 5 orders and 2 refunds gives 300 / 3 = 100. It
                    // shows 0.00 when turnover is not positive or net orders are zero or fewer,
                    // which also avoids dividing by zero.
                    if(cycle.getSevenDayTurnover()>0 && (cycle.getSevenDayOrderNum() - cycle.getSevenDayRefundOrderNum())>0) {
                        customerFeeView.setText(StringUtils.formatMoney(cycle.getSevenDayTurnover() / (cycle.getSevenDayOrderNum() - cycle.getSevenDayRefundOrderNum())));///平均客单价
                    }
                    else
                        customerFeeView.setText("0.00");
                    // Amount and count are joined by a slash: money 120.5 over 4 orders shows
                    // 120.50/4. The refund line adds a leading minus, for example -20.00/1.
                    saleFeeView.setText(String.format("%.02f/%d",cycle.getSevenDayMoney(),cycle.getSevenDayOrderNum()));///  收款总额  收款订单总数
                    refundFeeView.setText(String.format("-%.02f/%d",cycle.getSevenDayRefundMoney(),cycle.getSevenDayRefundOrderNum()));///  退款总额  退款订单总数
                    break;
                case 2:
                    dateView.setText(cycle.getCurrentDate());
                    totalFeeView.setText(StringUtils.formatMoney(cycle.getTodayTurnover()));///总营收
                    if(cycle.getTodayTurnover()>0 && (cycle.getTodayOrderNum() - cycle.getTodayRefundOrderNum())>0) {
                        customerFeeView.setText(StringUtils.formatMoney(cycle.getTodayTurnover() / (cycle.getTodayOrderNum() - cycle.getTodayRefundOrderNum())));///平均客单价
                    }
                    else
                        customerFeeView.setText("0.00");
                    saleFeeView.setText(String.format("%.02f/%d",cycle.getTodayMoney(),cycle.getTodayOrderNum()));///  收款总额  收款订单总数
                    refundFeeView.setText(String.format("-%.02f/%d",cycle.getTodayRefundMoney(),cycle.getTodayRefundOrderNum()));///  退款总额  退款订单总数
                    break;
                case 3:
                    dateView.setText(cycle.getYesterdayDate());
                    totalFeeView.setText(StringUtils.formatMoney(cycle.getYesterdayTurnover()));///总营收
                    if(cycle.getYesterdayTurnover()>0 && (cycle.getYesterdayOrderNum() - cycle.getYesterdayRefundOrderNum())>0) {
                        customerFeeView.setText(StringUtils.formatMoney(cycle.getYesterdayTurnover() / (cycle.getYesterdayOrderNum() - cycle.getYesterdayRefundOrderNum())));///平均客单价
                    }
                    else
                        customerFeeView.setText("0.00");
                    saleFeeView.setText(String.format("%.02f/%d",cycle.getYesterdayMoney(),cycle.getYesterdayOrderNum()));///  收款总额  收款订单总数
                    refundFeeView.setText(String.format("-%.02f/%d",cycle.getYesterdayRefundMoney(),cycle.getYesterdayRefundOrderNum()));///  退款总额  退款订单总数
                    break;
                case 5:
                    dateView.setText(cycle.getThirtyDate());
                    totalFeeView.setText(StringUtils.formatMoney(cycle.getThirtyDayTurnover()));///总营收
                    if(cycle.getThirtyDayTurnover()>0 && (cycle.getThirtyDayOrderNum() - cycle.getThirtyDayRefundOrderNum())>0) {
                        customerFeeView.setText(StringUtils.formatMoney(cycle.getThirtyDayTurnover() / (cycle.getThirtyDayOrderNum() - cycle.getThirtyDayRefundOrderNum())));///平均客单价
                    }
                    else
                        customerFeeView.setText("0.00");
                    saleFeeView.setText(String.format("%.02f/%d",cycle.getThirtyDayMoney(),cycle.getThirtyDayOrderNum()));///  收款总额  收款订单总数
                    refundFeeView.setText(String.format("-%.02f/%d",cycle.getThirtyDayRefundMoney(),cycle.getThirtyDayRefundOrderNum()));///  退款总额  退款订单总数
                    break;
                case 6:
                    dateView.setText(cycle.getYearDate());
                    totalFeeView.setText(StringUtils.formatMoney(cycle.getYearTurnover()));///总营收
                    if(cycle.getYearTurnover()>0 && (cycle.getYearOrderNum() - cycle.getYearRefundOrderNum())>0) {
                        customerFeeView.setText(StringUtils.formatMoney(cycle.getYearTurnover() / (cycle.getYearOrderNum() - cycle.getYearRefundOrderNum())));///平均客单价
                    }
                    else
                        customerFeeView.setText("0.00");
                    saleFeeView.setText(String.format("%.02f/%d",cycle.getYearMoney(),cycle.getYearOrderNum()));///  收款总额  收款订单总数
                    refundFeeView.setText(String.format("-%.02f/%d",cycle.getYearRefundMoney(),cycle.getYearRefundOrderNum()));///  退款总额  退款订单总数
                    break;
            }

        }
    }

    /**
     * Second request: the device rows for the current dateType, sent as countDateType. Its
     * callback updates the list and the summary together and ends the refresh.
     */
    private void requestPreviews() {

        Map<String,Object> params= new HashMap<>();
        params.put("countDateType",dateType);

        SelfServiceApi.listChainMoney(params, new ResponseCallback(activity) {
            @Override
            public void onResponse(ResponseEntity response) {

                // Cleared first, so a failed answer or a null entity shows an empty list rather
                // than the previous rows.
                previews.clear();

                if(response.getSuccess()){
                    List<SelfServiceStatisticsPreView> datas = (List<SelfServiceStatisticsPreView>)response.getEntity();
                    if (datas != null) {
                        // The field is reassigned rather than filled, so the adapter and
                        // onItemClick both see this new list.
                        previews = datas;
                    }
                }else {

                    if(StringUtils.isNotEmpty(response.getMessage()))
                        showToast(response.getMessage());

                }

                adapter.setStatistics(previews);
                // The summary is bound here, after the list answer, so the list and the totals
                // switch to the new period together.
                bindStatistics();

                // Reached on every path of this callback; without it the pull indicator would keep
                // spinning.
                refreshLayout.refreshComplete();

            }
        });

    }

    /**
     * Clicking the period already selected does nothing. Otherwise the clicked tab is highlighted,
     * the others are cleared, dateType is set and the data is reloaded.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_today:
                    if (dateType != 2) {
                        selectButton(todayButton);
                        deselectButton(yesterdayButton);
                        deselectButton(sevenDayButton);
                        deselectButton(thirtyDayButton);
                        deselectButton(thisYearButton);
                        dateType = 2;
                        refreshData();
                    }
                    break;
                case R.id.item_yesterday:
                    if (dateType != 3) {
                        deselectButton(todayButton);
                        selectButton(yesterdayButton);
                        deselectButton(sevenDayButton);
                        deselectButton(thirtyDayButton);
                        deselectButton(thisYearButton);
                        dateType = 3;
                        refreshData();
                    }
                    break;
                case R.id.item_sevenday:
                    if (dateType != 1) {
                        deselectButton(todayButton);
                        deselectButton(yesterdayButton);
                        selectButton(sevenDayButton);
                        deselectButton(thirtyDayButton);
                        deselectButton(thisYearButton);
                        dateType = 1;
                        refreshData();
                    }
                    break;
                case R.id.item_thirtyday:
                    if (dateType != 5) {
                        deselectButton(todayButton);
                        deselectButton(yesterdayButton);
                        deselectButton(sevenDayButton);
                        selectButton(thirtyDayButton);
                        deselectButton(thisYearButton);
                        dateType = 5;
                        refreshData();
                    }
                    break;
                case R.id.item_this_year:
                    if (dateType != 6) {
                        deselectButton(todayButton);
                        deselectButton(yesterdayButton);
                        deselectButton(sevenDayButton);
                        deselectButton(thirtyDayButton);
                        selectButton(thisYearButton);
                        dateType = 6;
                        refreshData();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Selected look is a white background with jade green text; deselectButton restores a
     * transparent background with greyish brown text.
     */
    private void selectButton(Button button) {

        button.setBackgroundResource(R.color.white);
        button.setTextColor(getResources().getColor(R.color.jadegreen));

    }

    private void deselectButton(Button button) {

        button.setBackgroundResource(R.color.transparent);
        button.setTextColor(getResources().getColor(R.color.greyishBrown));

    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the help dialog is showing closes only the dialog; super is skipped, so the
        // screen stays open.
        if (keyCode==KeyEvent.KEYCODE_BACK )    {
            if (alertView != null && alertView.isShowing()) {
                alertView.dismiss();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The position indexes previews directly. The detail screen opens on its first page (tab
        // 0) for that device.
        SelfServiceStatisticsPreView preViewMode=previews.get(i);
        SelfServiceStatisticsDetailActivity.start(activity,preViewMode.getDeviceInfoId(),preViewMode.getDeviceName(),0);
    }
}
