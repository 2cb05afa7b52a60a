/*
 * Lists four summary rows of store statistics, and a tapped row opens StatisticsActivity on the
 * page with the same index. Every onResume clears the rows and runs three requests in sequence,
 * each starting the next only on success. The sequence is getOrderBusinessCount, whose result is
 * added twice, then getMemberCount, then getSlowDiseaseCount, after which the adapter receives all
 * four rows. A TYPEChainAdmin account with shops can choose one store or all stores through the
 * title dropdown, and the chosen id, 0 for all stores, is sent with every request.
 */
package com.fenbetor.egodrug.drugstore.module.statistics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.AppConfig;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.ReportApi;
import com.fenbetor.egodrug.drugstore.model.StatisticPrewModel;
import com.fenbetor.egodrug.drugstore.module.address.ShopChooseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private StatisticPrewAdapter adapter;


    /**
     * Rows in display order. A row's position doubles as the tab index passed to
     * StatisticsActivity.
     */
    private List<StatisticPrewModel> prewModels = new ArrayList<>();
    /**
     * 0 means all stores; otherwise this holds the account's default store id.
     */
    private long drugstoreInfoId;
    private String shopName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistices_list);
        setTitleText("数据统计");
        initView();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.typelistview);
        adapter = new StatisticPrewAdapter(activityContext);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        // Any other account keeps its default store, and its title dropdown is disabled.
        drugstoreInfoId = UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId();
        if(UserInfo.getInstance().getAccountType() == UserInfo.AccountType.TYPEChainAdmin && UserInfo.getInstance().getHasShop()){
            findViewById(R.id.linearLayout_dropdown).setOnClickListener(this);
            shopName = "全部门店";
            setTitleText(shopName);
            drugstoreInfoId = 0;
        }else {
            disableTitleDropdown();
        }
    }

    /**
     * The dropdown opens the store picker with request code 1001, which onActivityResult handles.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.linearLayout_dropdown: {
                ShopChooseActivity.startWithAll(this, 1001);
                break;
            }
        }
    }

    /**
     * On return from the picker, onActivityResult runs before onResume, so this reload already
     * uses the newly chosen store. The loading indicator shown here is dismissed by whichever
     * request ends the chain.
     */
    @Override
    public void onResume() {
        super.onResume();
        prewModels.clear();
        AppConfig.showLoading((String) null);
        loadPreviewStats();
    }

    /**
     * Second step: appends the member count and continues to loadDetailStats. A failed response or
     * a network error stops the chain and hides the indicator, and the adapter keeps its previous
     * rows.
     */
    private void loadOverviewStats() {
        Map<String, String> params = new HashMap<>();
        params.put("drugstoreInfoId", String.valueOf(drugstoreInfoId));

        ReportApi.getMemberCount(params, new ResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getSuccess()) {
                    StatisticPrewModel model = (StatisticPrewModel) response.getEntity();

                    prewModels.add(model);

                    loadDetailStats();
                } else {
                    AppConfig.dismissLoading();
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);

                AppConfig.dismissLoading();
            }
        });
    }

    /**
     * Final step: appends the last row and only then gives the adapter the full list. The
     * indicator is hidden whether or not the response succeeded.
     */
    private void loadDetailStats() {
        Map<String, String> params = new HashMap<>();
        params.put("drugstoreInfoId", String.valueOf(drugstoreInfoId));

        ReportApi.getSlowDiseaseCount(params, new ResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getSuccess()) {
                    StatisticPrewModel model = (StatisticPrewModel) response.getEntity();

                    prewModels.add(model);

                    adapter.setData(prewModels);
                }
                AppConfig.dismissLoading();
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);

                AppConfig.dismissLoading();
            }
        });
    }

    /**
     * First step of the chain that onResume starts.
     */
    private void loadPreviewStats() {
        Map<String, String> params = new HashMap<>();
        params.put("drugstoreInfoId", String.valueOf(drugstoreInfoId));

        ReportApi.getOrderBusinessCount(params, new ResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getSuccess()) {
                    StatisticPrewModel model = (StatisticPrewModel) response.getEntity();

                    // The same entity fills rows 0 and 1, which open the business page and the
                    // order page of StatisticsActivity.
                    prewModels.add(model);
                    prewModels.add(model);
                    loadOverviewStats();
                } else {
                    AppConfig.dismissLoading();
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);

                AppConfig.dismissLoading();
            }
        });
    }

    /**
     * Handles only an OK result with request code 1001. isAll selects all stores with id 0;
     * otherwise the selection resets to the account's default store id and shop name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001: {
                    if(data.getBooleanExtra("isAll", false)){
                        shopName = "全部门店";
                        setTitleText(shopName);
                        drugstoreInfoId = 0;
                    }else{
                        shopName = UserInfo.getInstance().getDrugstoreInfo().getDefaultShopName();
                        setTitleText(shopName);
                        drugstoreInfoId = UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId();
                    }
                    break;
                }
                default:break;
            }
        }
    }

    /**
     * The row position becomes the tab index, so rows 0–3 open pages 0–3.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StatisticsActivity.start(activityContext, position, drugstoreInfoId, shopName);
    }
}
