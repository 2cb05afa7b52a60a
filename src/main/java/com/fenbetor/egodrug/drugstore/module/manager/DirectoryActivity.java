/*
 * Loads the medicine class list once from "shop/auth/medicine/class/all" and shows it as a
 * two-level expandable list of top-level classes and their direct children. On success, splitTypes
 * rebuilds headerTypes and contentTypes, and the same two lists are handed to the adapter, so a
 * click position maps straight to an element. A click on either a group or a child opens
 * PlatformDrugListActivity with the chosen DrugType under the extra "drugtype".
 */
package com.fenbetor.egodrug.drugstore.module.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.http.RequestCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.DrugType;
import com.fenbetor.egodrug.drugstore.model.DrugTypeBean;
import com.fenbetor.egodrug.drugstore.module.manager.adapter.DrugTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DirectoryActivity extends BaseActivity implements
		ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener, DrugTypeAdapter.FoldListener {

	private DrugTypeAdapter adapter;
	private ExpandableListView listView;

	/**
	 * Top-level classes in server order; index i is group i in the list view.
	 */
	private List<DrugType> headerTypes = new ArrayList<DrugType>();
	/**
	 * Children of headerTypes.get(i) sit at index i, so both lists always have the same length; an
	 * empty inner list means a group with no children.
	 */
	private List<List<DrugType>> contentTypes = new ArrayList<List<DrugType>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_directory);

		initView();

		loadData();
	}

	private void initView() {
		setTitle("添加药品");
		listView = (ExpandableListView) findViewById(R.id.listView_directory_parent);
		adapter = new DrugTypeAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnGroupClickListener(this);
		listView.setOnChildClickListener(this);
	}

	private void splitTypes(List<DrugType> source) {
		List<DrugType> headerArray = new ArrayList<DrugType>();
		for (DrugType type : source) {
			// A parent id of 0 marks a top-level class.
			if (type.getParentId() == 0) {
				headerArray.add(type);
			}
		}

		List<List<DrugType>> contentArray = new ArrayList<List<DrugType>>();

		for (DrugType parentType : headerArray) {
			List<DrugType> subArray = new ArrayList<DrugType>();
			for (DrugType type : source) {
				// Builds one child list per header, so a class may be listed under a header only
				// when its parent id matches that header's class id. Headers with class id 0 get
				// an empty list. Example: types (5, parent 0), (7, parent 5), (9, parent 5) and
				// (3, parent 0) give headers [5, 3] and children [[7, 9], []].
				if (type.getParentId().intValue() == parentType.getMedicineClassId().intValue() && parentType.getMedicineClassId() != 0) {
					subArray.add(type);
				}
			}
			contentArray.add(subArray);
		}

		// Replaces both fields only after both lists are complete, so the click handlers never see
		// a headers list without its matching children list.
		headerTypes = headerArray;
		contentTypes = contentArray;
	}

	private void loadData() {
		JSONObject param = new JSONObject();
		request("shop/auth/medicine/class/all", new RequestCallback() {

			public void onSuccess(String data) {
				if (progressHud != null) {
					progressHud.dismiss();
				}
				Gson gson = new Gson();
				DrugTypeBean bean = gson.fromJson(data, DrugTypeBean.class);
				// A return code of 1 is the success value; any other code only shows the server
				// message and leaves the current list unchanged.
				if (bean.getReturnCode() == 1) {
					List<DrugType> types = bean.getData();
					splitTypes(types);
					adapter.setData(headerTypes, contentTypes);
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
			}

			public void onNetworkError() {
				if (progressHud != null) {
					progressHud.dismiss();
				}
			}

			public void onTimeout() {
				if (progressHud != null) {
					progressHud.dismiss();
				}
			}
		}, param);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// groupPosition and childPosition index contentTypes directly, because it is the same
		// nested list that was passed to the adapter.
		Intent intent = new Intent(context,PlatformDrugListActivity.class);
		DrugType drugType = contentTypes.get(groupPosition).get(childPosition);
		intent.putExtra("drugtype", drugType);
		startActivity(intent);
		// Returning true tells ExpandableListView that the click is handled.
		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		Intent intent = new Intent(context,PlatformDrugListActivity.class);
		DrugType drugType = headerTypes.get(groupPosition);
		intent.putExtra("drugtype", drugType);
		startActivity(intent);
		// Returning true consumes the group click, so ExpandableListView does not expand or
		// collapse the group on its own; the group is only toggled through onFoldChanged.
		return true;
	}

	@Override
	public void onFoldChanged(Boolean isFold, Integer groupPosition) {
		// When isFold is true the group is expanded with animation; when it is false the group is
		// collapsed.
		if (isFold) {
			listView.expandGroup(groupPosition, true);
		} else {
			listView.collapseGroup(groupPosition);
		}
	}
}
