/*
 * Lists the drugs of one medicine class, chosen by the DrugType passed through start, using the
 * search screen behaviour inherited from DrugSearchActivity. initData copies the class id into the
 * inherited medicineClassId. onDataLoaded pushes the inherited drugs list into DrugListAdapter2,
 * and onSearchPrepare clears it before each search. Editing a price opens EditPriceActivity with
 * only "drugbean". That screen therefore uses its default type 100 and hidebottom false, and shows
 * the price row and footer.
 */
package com.fenbetor.egodrug.drugstore.module.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.DrugBean;
import com.fenbetor.egodrug.drugstore.model.DrugType;
import com.fenbetor.egodrug.drugstore.module.manager.adapter.DrugListAdapter2;

import java.util.List;

/**
 * @description:筛选出来的药品列表
 */
public class FilterDrugListActivity extends DrugSearchActivity{

    /**分类适配器*/
    private DrugListAdapter2 adapter;

    /**
     * @param context，上下文
     * @param drugType，操作对象
     */
    public static void start(Context context,DrugType drugType) {
        // The DrugType travels as a serializable extra under "type", which initData reads back.
        Intent intent = new Intent(context,FilterDrugListActivity.class);
        intent.putExtra("type",drugType);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The layout is set before initViews, because initSearchViews and the adapter setup look
        // up views in it.
        super.onCreate(bundle);
        setContentView(R.layout.activity_filter_drug_layout);
        initViews();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Assumes the activity was opened through start. Without the "type" extra, the
        // getMedicineClassName call fails.
        DrugType drugType = (DrugType) getIntent().getSerializableExtra("type");
        setTitle(drugType.getMedicineClassName());
        // The inherited class id that scopes the drugs this screen lists.
        medicineClassId = drugType.getMedicineClassId();
     }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Binds the inherited searchEdit, listView, searchButton and qrButton fields used below.
        initSearchViews();
        searchEdit.setHint("请输入药品名称");
        adapter = new DrugListAdapter2(false,this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    @Override
    protected void onDataLoaded() {
        // The adapter shows the inherited drugs list after each load.
        adapter.setDrugs(drugs);
    }

    @Override
    public void onDrugClicked(DrugBean drug) {
    }

    @Override
    public void onSelectionReset() {
    }

    @Override
    public void onEditPrice(DrugBean bean) {
        Intent intent = new Intent(context, EditPriceActivity.class);
        intent.putExtra("drugbean", bean);
        startActivity(intent);
        // needReload is cleared after EditPriceActivity is opened.
        needReload = false;
    }

    @Override
    public void onSelectionEmpty() {
    }

    @Override
    protected void onSearchPrepare() {
        // Clears the rows before a new search so results from the previous query are not mixed in.
        adapter.clearDrugs();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.button_canceledit:
                // Cancelling edit mode hides both the search and QR buttons.
                searchButton.setVisibility(View.GONE);
                qrButton.setVisibility(View.GONE);
                break;
            case R.id.linearLayout_close:
                // Closing swaps the close bar back for the search icon.
                findViewById(R.id.linearLayout_close).setVisibility(View.GONE);
                findViewById(R.id.iv_search).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelectionChanged(List<DrugBean> drugs) {
    }

}
