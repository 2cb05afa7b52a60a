/*
 * Shows a ranking of top-selling products, for one device or for all devices, sorted either by
 * sales amount or by sales count. The two buttons switch the mode in sortByMoney and call
 * refreshData, which either loads at once or triggers pull-to-refresh, whose handler calls the
 * loader for the current mode. Each loader fills the adapter, switches between the list and the
 * empty view, and ends the refresh. A chain admin with shops can pick a device through
 * DeviceChooseActivity; on RESULT_OK the default device from UserInfo becomes the filter and the
 * data reloads.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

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
import com.fenbetor.egodrug.drugstore.model.HotSaleEntity;
import com.fenbetor.egodrug.drugstore.module.selfservice.adapter.HotSaleAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 热销排行榜
 */
public class HotSaleActivity extends BaseActivity {
    private PtrClassicFrameLayout pullRefresh;
    private EndlessListView listView;
    private Button moneyButton;
    private Button countButton;
    private RelativeLayout emptyLayout;
    private HotSaleAdapter adapter;

    private Boolean sortByMoney = true;//默认按金额排序
    private long deviceInfoId = 0;//软件所有设备
    /**
     * Makes onResume load only once. refreshData sets it, and choosing a new device clears it.
     */
    private Boolean dataLoaded = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, HotSaleActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_hotsale);

        initViews();
        setListeners();
    }

    private void initViews() {
        initRefresh();
        moneyButton = (Button) findViewById(R.id.btsalemoney);
        countButton = (Button) findViewById(R.id.btsalecount);

        // Only a chain admin account with shops gets the device dropdown; deviceInfoId then stays
        // 0 until a device is chosen.
        if (UserInfo.getInstance().getAccountType() == UserInfo.AccountType.TYPEChainAdmin
                && UserInfo.getInstance().getHasShop()) {
            findViewById(R.id.linearLayout_dropdown).setOnClickListener(this);
            setTitleText("全部自助机");
        } else {
            setTitleText("热销商品排行");
            hideTitleArrow();
            // Other accounts are fixed to the store's default device, and the title dropdown gets
            // no listener.
            deviceInfoId = UserInfo.getInstance().getDrugstoreInfo().getDefaultDeviceInfoId();
        }
        emptyLayout = (RelativeLayout) findViewById(R.id.relativeLayout_empty);
    }

    private void setListeners() {
        moneyButton.setOnClickListener(this);
        countButton.setOnClickListener(this);

        adapter = new HotSaleAdapter(context);
        listView.setAdapter(adapter);
    }

    private void initRefresh() {
        pullRefresh = (PtrClassicFrameLayout) findViewById(R.id.main_pull_refresh_view);
        listView = (EndlessListView) findViewById(R.id.lv_endlistview);
        pullRefresh.setPullToRefresh(true);
        // The ranking is a single page, so the load-more footer is hidden and each loader also
        // turns load-more off.
        listView.setFooterVisible(false);

        pullRefresh.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame frame) {
                // Pull-to-refresh reloads whichever ranking is selected.
                if (sortByMoney) {
                    loadSalesByMoney();
                } else {
                    loadSalesByCount();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!dataLoaded) {
            refreshData();
        }
    }

    private void loadSalesByMoney() {
        Map<String, Object> params = new HashMap<>();
        // The parameter is sent only for a chosen device, that is an id above 0.
        if (deviceInfoId > 0) {
            params.put("deviceInfoId", deviceInfoId);
        }
        params.put("countDateType", 5);

        SelfServiceApi.getTopMedicineMoney(params, new ResponseCallback(context) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getSuccess()) {
                    List<HotSaleEntity> dataSource = (List<HotSaleEntity>) response.getEntity();
                    // The flag tells the adapter which ranking it shows: true for amount, false
                    // for count.
                    adapter.setEntities(dataSource, true);

                    // An empty ranking hides the list and shows the empty layout; a non-empty one
                    // reverses that.
                    if (dataSource.size() == 0) {
                        pullRefresh.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        pullRefresh.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (StringUtils.isNotEmpty(response.getMessage())) {
                        showToast(response.getMessage());
                    }
                }
                //刷新完成时操作 按钮控制
                if (sortByMoney) {
                    // selectButton sizes its underline from getWidth(), so applying it again once
                    // the response arrives gives the default amount tab its underline at the
                    // laid-out width. The count loader has no such step because onClick already
                    // selects its button.
                    selectButton(moneyButton);
                }
                // These run after success and failure alike, so the refresh indicator always
                // stops.
                listView.setCanLoadMore(false);
                listView.loadMoreComplete();
                pullRefresh.refreshComplete();
            }
        });
    }

    private void loadSalesByCount() {
        Map<String, Object> params = new HashMap<>();
        if (deviceInfoId > 0) {
            params.put("deviceInfoId", deviceInfoId);
        }
        params.put("countDateType", 5);

        SelfServiceApi.getTopMedicineNum(params, new ResponseCallback(context) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getSuccess()) {
                    List<HotSaleEntity> dataSource = (List<HotSaleEntity>) response.getEntity();
                    adapter.setEntities(dataSource, false);

                    if (dataSource.size() == 0) {
                        pullRefresh.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        pullRefresh.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (StringUtils.isNotEmpty(response.getMessage())) {
                        showToast(response.getMessage());
                    }
                }
                listView.setCanLoadMore(false);
                listView.loadMoreComplete();
                pullRefresh.refreshComplete();
            }
        });
    }

    private void refreshData() {
        // When a refresh is already running, the loader is called directly. Otherwise autoRefresh
        // is posted after 100 ms, and the refresh handler then runs the loader for the current
        // mode.
        if (pullRefresh.isRefreshing()) {
            if (sortByMoney) {
                loadSalesByMoney();
            } else {
                loadSalesByCount();
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullRefresh.autoRefresh();
                }
            }, 100);
        }
        // The data counts as loaded as soon as the request starts, not when it finishes.
        dataLoaded = true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btsalecount:
                // Only a change of mode reloads; tapping the active tab does nothing.
                if (sortByMoney) {
                    selectButton(countButton);
                    unselectButton(moneyButton);
                    sortByMoney = false;
                    refreshData();
                }
                break;
            case R.id.btsalemoney:
                if (!sortByMoney) {
                    selectButton(moneyButton);
                    unselectButton(countButton);
                    sortByMoney = true;
                    refreshData();
                }
                break;
            case R.id.linearLayout_dropdown:
                // The result comes back in onActivityResult under the same request code, 1003.
                DeviceChooseActivity.startForResult(this, 1003);
                break;
        }
    }

    private void selectButton(Button button) {
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.jadegreen_bg_style, null);
        // The selected tab shows a 10-pixel underline as wide as the button.
        drawable.setBounds(0, 0, button.getWidth(), 10);
        button.setCompoundDrawables(null, null, null, drawable);
        button.setTextColor(getResources().getColor(R.color.greyishBrown));
    }

    private void unselectButton(Button button) {
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.transparent_bg_style, null);
        // The unselected underline uses the transparent drawable's own minimum height.
        drawable.setBounds(0, 0, button.getWidth(), drawable.getMinimumHeight());
        button.setCompoundDrawables(null, null, null, drawable);
        button.setTextColor(getResources().getColor(R.color.warmGrey));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1003) {
                // The chosen device is read back from UserInfo's default device, not from the
                // result intent.
                deviceInfoId = UserInfo.getInstance().getDrugstoreInfo().getDefaultDeviceInfoId();
                String deviceName = UserInfo.getInstance().getDrugstoreInfo().getDefaultDeviceName();
                setTitleText(deviceName);
                // Cleared before refreshData, which sets it again, so the onResume that follows
                // does not load a second time.
                dataLoaded = false;
                refreshData();
            }
        }
    }
}
