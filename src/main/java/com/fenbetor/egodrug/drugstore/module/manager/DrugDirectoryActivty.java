/*
 * Loads every medicine class from "shop/auth/medicine/class/all/new" and shows it as a category
 * list on the left and that category's subgroups on the right. splitEntities turns the flat list
 * into up to three levels of DirectoryEntity. Top-level entries feed leftAdapter and are also kept
 * in entities, so a selected position indexes both. After a successful load, a posted click
 * selects the first category. Tapping a subtype or parent type opens FilterDrugListActivity for
 * that DrugType.
 */
package com.fenbetor.egodrug.drugstore.module.manager;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.http.RequestCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.DirectoryEntity;
import com.fenbetor.egodrug.drugstore.model.DrugType;
import com.fenbetor.egodrug.drugstore.model.DrugTypeBean;
import com.fenbetor.egodrug.drugstore.module.manager.adapter.DrugCategoryAdapter;
import com.fenbetor.egodrug.drugstore.module.manager.adapter.DrugTypeListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DrugDirectoryActivty extends BaseActivity implements DrugCategoryAdapter.OnCategorySelectedListener, DrugTypeListAdapter.OnDrugTypeClickListener{

	private ListView leftList;
	private ListView rightList;
	
	private DrugCategoryAdapter leftAdapter;
	private DrugTypeListAdapter rightAdapter;

	private RelativeLayout emptyView;
	/**
	 * Set by splitEntities with the same list given to leftAdapter, so a position in
	 * onCategorySelected matches the left row.
	 */
	private List<DirectoryEntity> entities;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_drugdirectory_layout);
		initView();
		// The spinner is shown before the request starts, and each callback dismisses it.
		progressHud = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("请稍候...").show();
		loadData();
	}

	private void initView() {
		setTitle(R.string.drugtype);
		leftList = (ListView) findViewById(R.id.listview_left);
		leftAdapter = new DrugCategoryAdapter(this);
		leftList.setAdapter(leftAdapter);
		leftList.setOnItemClickListener(leftAdapter);
		
		rightList = (ListView) findViewById(R.id.listview_right);
		rightAdapter = new DrugTypeListAdapter(this);
		rightList.setAdapter(rightAdapter);
		
		emptyView = (RelativeLayout) findViewById(R.id.rt_no_drug_type);
	}

	private void loadData() {
		JSONObject param = new JSONObject();
		postRequest("shop/auth/medicine/class/all/new", new RequestCallback() {

			public void onSuccess(String data) {
				if (progressHud != null) {
					progressHud.dismiss();
				}
				Gson gson = new Gson();
				DrugTypeBean bean = gson.fromJson(data, DrugTypeBean.class);
				if (bean.getReturnCode() == 1) {
					List<DrugType> types = bean.getData();
					splitEntities(types);
					// The click is posted to the main-thread queue, so it runs after this callback
					// returns and the new categories have been set. It fires the left list's
					// item-click listener, which is leftAdapter, for row 0.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							leftList.performItemClick(leftList.getChildAt(0), 0, leftList.getItemIdAtPosition(0));
						}
					});
				}else {
					showToast(bean.getReturnMsg());
				}
			}

			public void onStart() {

			}

			public void onFinish() {
				if (progressHud != null) {
					progressHud.dismiss();
				}
				showToast("请求失败");
			}

			public void onNetworkError() {
				if (progressHud != null) {
					progressHud.dismiss();
				}
				showToast("网络出错");
			}

			public void onTimeout() {
				if (progressHud != null) {
					progressHud.dismiss();
				}
				showToast("请求超时");
			}
		}, param);
	}

	/**
	 * Each pass removes what it claimed from source, so a type lands in at most one group. Types
	 * that are never claimed, such as classes with no medicines under a level, are dropped.
	 */
	private void splitEntities(List<DrugType> source) {
		List<DrugType> headerArray = new ArrayList<DrugType>();
		for (DrugType type : source) {
			// A top-level entry is any type with levelDeep 1, and also the class whose id is 1 at
			// any depth.
			if (type.getLevelDeep() == 1) {
				headerArray.add(type);
			}else if(type.getMedicineClassId() == 1){
				headerArray.add(type);
			}
		}

		source.removeAll(headerArray);
		List<DirectoryEntity> parentEntitys = new ArrayList<DirectoryEntity>();

		for (DrugType parentType : headerArray) {
			DirectoryEntity parentEntity = new DirectoryEntity();
			List<DrugType> subArray = new ArrayList<DrugType>();
			// Second-level types are collected only for a header whose id is nonzero and whose
			// shop medicine count is nonzero. Any other header keeps an empty list.
			for (DrugType type : source) {
				//判断下parentType药品数量不等于0就放进去
				if (type.getParentId().intValue() == parentType.getMedicineClassId().intValue() && parentType.getMedicineClassId() != 0 && parentType.getShopMedicineNums() != 0) {
					subArray.add(type);
				}
			}
			source.removeAll(subArray);
			parentEntity.setTitle(parentType);
			parentEntity.setArray(subArray);
			parentEntitys.add(parentEntity);
		}

		//对剩下的按二级分类再分组
		for(DirectoryEntity parentEntity : parentEntitys){
			// At this point the array still holds DrugType children. This loop replaces it with a
			// list of DirectoryEntity, so getArray holds a different element type before and after
			// this loop.
			List<DrugType> seconds = (List) parentEntity.getArray();
			List<DirectoryEntity> secondArray = new ArrayList<DirectoryEntity>();

			for(DrugType secondType : seconds){
				List<DrugType> thirdArray = new ArrayList<DrugType>();
				// Example: header A (id 10), second-level B (id 20, parent 10, count 3),
				// third-level C (id 30, parent 20, count 2) and D (id 31, parent 20, count 0) give
				// A → [B → [C]]. D is skipped because its count is 0.
				for(DrugType type : source){
					//判断下药品数量不等于0就放进去
					if(type.getParentId().intValue() == secondType.getMedicineClassId().intValue() && type.getShopMedicineNums() != 0){
						thirdArray.add(type);
					}
				}
				source.removeAll(thirdArray);
				//可能二级分类数量等于0 所以判断下
				if(secondType.getShopMedicineNums() != 0) {
					// Third-level types were already removed from source above, even when the
					// second-level type is dropped here for having a count of 0.
					DirectoryEntity secondEntity = new DirectoryEntity();
					secondEntity.setTitle(secondType);
					secondEntity.setArray(thirdArray);
					secondArray.add(secondEntity);
				}
			}
			parentEntity.setArray(secondArray);
		}

		entities = parentEntitys;
		leftAdapter.setCategories(parentEntitys);
	}


	@Override
	public void onCategorySelected(int position) {
		// The array passed to the right adapter is the list of second-level DirectoryEntity, each
		// with its third-level DrugTypes.
		DirectoryEntity sub = entities.get(position);
		rightAdapter.setTypes((List) sub.getArray());

		if(((List) sub.getArray()).size() == 0){
			emptyView.setVisibility(View.VISIBLE);
			DrugType titleType = sub.getTitle();
			// An empty category with class id 1 opens its drug list right away, because there is
			// no subgroup to tap.
			if(titleType.getMedicineClassId() == 1){
				FilterDrugListActivity.start(context,titleType);
			}
		}else{
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSubTypeClick(DrugType type) {
		FilterDrugListActivity.start(context,type);
	}

	@Override
	public void onParentTypeClick(DrugType type) {
		FilterDrugListActivity.start(context,type);
	}
}
