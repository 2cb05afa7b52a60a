/*
 * Shows the shop's on-shelf drugs using DrugSearchActivity's paging and search, adding a count
 * header, a management menu and price editing. initViews runs after setContentView, calls
 * initSearchViews, then installs a DrugListAdapter2 that is also the item click listener.
 * loadData, called from the base onResume, fetches the total count. Opening the add, batch-edit
 * and successful price-edit screens sets needReload back to false, so returning reloads both list
 * and count.
 */
package com.fenbetor.egodrug.drugstore.module.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MedicineApi;
import com.fenbetor.egodrug.drugstore.model.DrugBean;
import com.fenbetor.egodrug.drugstore.model.DrugType;
import com.fenbetor.egodrug.drugstore.module.manager.ReportMissing.MedicineReportMissingListActivity;
import com.fenbetor.egodrug.drugstore.module.manager.adapter.DrugListAdapter2;

import java.util.List;

/**
 * 已上架药品列表
 */
public class ShopOnLineListActivity extends DrugSearchActivity {

    protected DrugListAdapter2 drugAdapter;

    private TextView drugCountView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_shoponlinelist);

        initViews();
    }

    private void initViews() {
        initSearchViews();

        drugCountView = (TextView) findViewById(R.id.tv_shop_drug_count);

        findViewById(R.id.quickonline).setOnClickListener(this);

        findViewById(R.id.linearLayout_menu_adddrug).setOnClickListener(this);
        findViewById(R.id.linearLayout_menu_drugtype).setOnClickListener(this);
        findViewById(R.id.linearLayout_menu_edit).setOnClickListener(this);
        findViewById(R.id.linearLayout_menu_report).setOnClickListener(this);
        drugAdapter = new DrugListAdapter2(false, this);
        drugAdapter.setOnlineList(true);

        listView.setAdapter(drugAdapter);
        listView.setOnItemClickListener(drugAdapter);

    }

    /**
     * The count label changes only on return code 1. For example, 35 is shown as "35种".
     */
    private void loadDrugCount() {
        MedicineApi.getShopDrugCount(new ResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getReturnCode() == 1) {
                    Integer count = (Integer) response.getData();
                    drugCountView.setText(String.format("%d种", count));
                }
            }
        });
    }

    @Override
    public void loadData() {
        loadDrugCount();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.linearLayout_menu_drugtype: {
                //药品目录
                startActivity(new Intent(context, DrugDirectoryActivty.class));
            }
            break;

            // The menu item and the quick-shelf button both open DrugAddActivity, preset to class
            // 0 named for all drugs.
            case R.id.linearLayout_menu_adddrug:
            case R.id.quickonline: {
                //新增药品
                Intent intent = new Intent(context, DrugAddActivity.class);
                DrugType type = new DrugType();
                type.setMedicineClassId(0);
                type.setMedicineClassName("所有药品");
                intent.putExtra("drugtype", type);
                startActivity(intent);

                needReload = false;
            }
            break;

            case R.id.linearLayout_menu_edit: {
                //批量编辑
                needReload = false;
                startActivity(new Intent(context, BatchingActivity.class));
            }
            break;

            case R.id.linearLayout_menu_report: {
                //补报商品
                MedicineReportMissingListActivity.start(context);
            }
            break;


            // Hides both the search and scan buttons.
            case R.id.button_canceledit: {
                searchButton.setVisibility(View.GONE);
                qrButton.setVisibility(View.GONE);

            }
            break;
            // Swaps the close bar for the search icon.
            case R.id.linearLayout_close: {
                findViewById(R.id.linearLayout_close).setVisibility(View.GONE);
                findViewById(R.id.iv_search).setVisibility(View.VISIBLE);

            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onSelectionChanged(List<DrugBean> list) {

    }

    /**
     * Pushes the shared list into the adapter. The no-online placeholder appears only for an empty
     * browse result; an empty search result uses the base class's empty layout instead.
     */
    @Override
    protected void onDataLoaded() {
        drugAdapter.setData(drugs);
        RelativeLayout noonlineLayout = (RelativeLayout) findViewById(R.id.rt_noonlinedrug_empty);
        if (drugs.size() == 0) {

            if (isSearching) {
                noonlineLayout.setVisibility(View.GONE);
            } else {
                noonlineLayout.setVisibility(View.VISIBLE);
            }
        } else {
            noonlineLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the visible rows before a search or when the search box is focused.
     */
    @Override
    protected void onSearchPrepare() {
        drugAdapter.clearData();
    }

    @Override
    public void onSelectionReset() {

    }

    @Override
    public void onDrugClicked(DrugBean drug) {

    }

    /**
     * Request code 10 is matched in onActivityResult.
     */
    @Override
    public void onEditPrice(DrugBean bean) {
        Intent intent = new Intent(context, EditPriceActivity.class);
        intent.putExtra("drugbean", bean);
        startActivityForResult(intent, 10);
    }

    @Override
    public void onSelectionEmpty() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful price edit marks the list for reload on the next resume.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            needReload = false;
        }
    }
}
