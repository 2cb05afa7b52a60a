/*
 * Batch-edit screen for the shop's drug list. Pages are fetched by posting a JSON request with the
 * page number, a listed/unlisted flag and a category id, and a pull-to-refresh starts again from
 * page 1 while scrolling to the end fetches the next page. pageIndex is shared by all load paths:
 * it is incremented before a load-more and rolled back when a request fails or returns an empty
 * page. Selection callbacks from DrugListAdapter2 recolour the delete and on/off buttons and set
 * hasItems, which gates those buttons. firstLoad controls the bottom bar and is switched off when
 * a load finds no drugs.
 */
package com.fenbetor.egodrug.drugstore.module.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.http.RequestCallback;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.DrugBean;
import com.fenbetor.egodrug.drugstore.model.DrugData;
import com.fenbetor.egodrug.drugstore.module.manager.adapter.DrugListAdapter2;
import com.fenbetor.egodrug.drugstore.module.user.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchingActivity extends BaseActivity implements
		DrugListAdapter2.DrugListListener {
	// 药品列表
	private EndlessListView listView;
	private PtrClassicFrameLayout refreshLayout;
	private RelativeLayout footView;
	private ImageView selectAllImage;
	private RelativeLayout emptyLayout;

	private RelativeLayout onOffLayout;
	private RelativeLayout deleteLayout;

	private ImageView onOffImage;
	private TextView onOffText;
	private TextView noDrugText;

	// 行情
	private RelativeLayout quoteLayout;

	/**
	 * 1-based page number sent as "currentIndex"; reload resets it to 1.
	 */
	private int pageIndex = 1;

	/**
	 * Rows from every page loaded so far; it is cleared only when a page-1 response arrives.
	 */
	private List<DrugBean> drugs = new ArrayList<>();
	// 药品适配器
	private DrugListAdapter2 drugAdapter;

	/**
	 * Sent as 1 or 0 in "isAdded". It also decides the on/off button's icon and text, and setOnOff
	 * receives its opposite.
	 */
	private Boolean isAdded = true;
	/**
	 * Sent as "medicineClassId"; it stays 0 here because no code in this class changes it.
	 */
	private Integer medicineClassId = 0;
	protected boolean firstLoad = true;

	/**
	 * Makes sure onResume starts the automatic first load only once per instance.
	 */
	private boolean loaded = false;

	/**
	 * True only while at least one row is selected. Delete and on/off clicks return early while it
	 * is false.
	 */
	private Boolean hasItems = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_batching);
		setTitleRes(R.string.drugedit);

		firstLoad = true;

		// initListeners binds refreshLayout and listView, and initViews uses listView, so this
		// order must stay.
		initListeners();
		initViews();
	}

	/**
	 * 初始化监听
	 */
	protected void initListeners() {
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.main_pull_refresh_view);
		listView = (EndlessListView) findViewById(R.id.lv_endlistview);

		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrame frame) {
				reload();
			}
		});
		listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				pageIndex++;
				loadDrugs();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Once the first row is back at the very top, the refresh layout may intercept
				// touches again, so pulling down starts a refresh instead of scrolling the list.
				if (firstVisibleItem == 0) {
					View firstChildView = listView.getChildAt(0);
					if (firstChildView != null && firstChildView.getTop() == 0) {
						refreshLayout.requestDisallowInterceptTouchEvent(false);
					}
				}
			}
		});
	}

	/**
	 * 初始化界面
	 */
	protected void initViews() {
		selectAllImage = (ImageView) findViewById(R.id.imageView_selectall);
		findViewById(R.id.textView_selectedall).setOnClickListener(this);

		drugAdapter = new DrugListAdapter2(firstLoad, this);
		listView.setAdapter(drugAdapter);
		listView.setOnItemClickListener(drugAdapter);

		footView = (RelativeLayout) findViewById(R.id.foot_view);
		footView.setOnClickListener(this);

		onOffLayout = (RelativeLayout) findViewById(R.id.relativeLayout_onoff);
		onOffLayout.setOnClickListener(this);

		deleteLayout = (RelativeLayout) findViewById(R.id.relativeLayout_delete);
		deleteLayout.setOnClickListener(this);

		onOffImage = (ImageView) findViewById(R.id.imageView_onoff);
		onOffText = (TextView) findViewById(R.id.textView_onoff);

		quoteLayout = (RelativeLayout) findViewById(R.id.relativeLayout_quote);
		emptyLayout = (RelativeLayout) findViewById(R.id.relativeLayout_empty);
		noDrugText = (TextView) findViewById(R.id.textView_nodrug);

		updateBottomBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!loaded) {
			loaded = true;
			// If a refresh is already running, the data is reloaded directly; otherwise
			// autoRefresh is posted after a 100 ms delay.
			if (refreshLayout.isRefreshing()) {
				reload();
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.autoRefresh();
					}
				}, 100);
			}
		}
	}

	/**
	 * 重新加载
	 */
	protected void reload() {
		pageIndex = 1;
		loadDrugs();
	}

	/**
	 * 加载药品数据
	 */
	protected void loadDrugs() {
		JSONObject param = new JSONObject();
		try {
			param.put("currentIndex", pageIndex);
			param.put("isAdded", isAdded ? 1 : 0);// 是否已上架
			// 药品分类Id，默认为0
			param.put("medicineClassId", medicineClassId);
			RequestCallback callback = new RequestCallback() {

				@Override
				public void onTimeout() {
					// 取消加载框
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					showToast("网络超时");
					// A failed load-more undoes the increment made in onLoadMore, so the next
					// scroll asks for the same page again. Page 1 is never rolled back below 1.
					if (pageIndex > 1) {
						pageIndex = pageIndex - 1;
					}
					refreshLayout.refreshComplete();
					listView.loadMoreComplete();
				}

				@Override
				public void onSuccess(String response) {
					// 关掉加载框
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}

					// 如果是第一页 清空列表 (刷新)
					if (pageIndex == 1) {
						drugs.clear();
					}

					if (!StringUtils.isEmpty(response)) {
						// 解析JSON
						Gson gson = new Gson();
						DrugData drugData = gson.fromJson(response,
								DrugData.class);
						// Return code 1002 sends the user to LoginActivity, 1003 shows the timeout
						// string, and 1 carries the data. Other codes fall through to the
						// empty-list check only.
						if (drugData.getReturnCode() == 1002) {
							showToast(drugData.getReturnMsg());
							LoginActivity.start((Context) context);
						} else if (drugData.getReturnCode() == 1003) {
							showToast(context
									.getString(R.string.requestTimeout));
						} else if (drugData.getReturnCode() == 1) {
							List<DrugBean> drList = drugData.getData();
							if (drList != null && drList.size() > 0) {
								drugs.addAll(drList);
								// A page with fewer than 20 rows is taken as the last one. For
								// example, 45 drugs load as 20, 20 and 5, and the third page stops
								// load-more and shows the footer.
								if (drList.size() < 20) {
									listView.setCanLoadMore(false);
									listView.setFooterVisible(true);
								} else {
									listView.setCanLoadMore(true);
								}

								// 设置药品列表
								drugAdapter.setDrugs(drugs);
								// 全选的情况下 重设是否选中
								if (selectAllImage.isSelected()) {
									drugAdapter.setAllSelected(true);
								}
							} else {
								// pageindx 还原
								if (pageIndex > 1) {
									pageIndex = pageIndex - 1;
								}
							}
						}
						if (drugs.size() > 0) {
							refreshLayout.setPullToRefresh(true);
							refreshLayout.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
						} else {
							refreshLayout.setPullToRefresh(false);
							refreshLayout.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
							noDrugText.setText("暂无相关药品");
							findViewById(R.id.tv_search_hint).setVisibility(View.INVISIBLE);
							
							// Runs only once: an empty result on the first pass clears firstLoad
							// and hides the bottom bar via updateBottomBar.
							if (firstLoad) {
								firstLoad = !firstLoad;
								updateBottomBar();
							}
						}
					}
					refreshLayout.refreshComplete();
					listView.loadMoreComplete();
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onNetworkError() {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					showToast("网络出错");
					if (pageIndex > 1) {
						pageIndex = pageIndex - 1;
					}
					refreshLayout.refreshComplete();
					listView.loadMoreComplete();
				}

				@Override
				public void onFinish() {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					showToast("请求失败");
					if (pageIndex > 1) {
						pageIndex = pageIndex - 1;
					}
					refreshLayout.refreshComplete();
					listView.loadMoreComplete();
				}

			};
			postJson("shop/auth/medicine/list", callback, param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void updateBottomBar() {
		// While firstLoad is true, the footer is shown, and with nothing selected both action
		// buttons are greyed out and disabled through hasItems. Otherwise the footer is hidden.
		// Either way the adapter is told whether to show its footer and is put into editable mode.
		if (firstLoad) {
			footView.setVisibility(View.VISIBLE);
			if (drugAdapter.getSelectedCount() == 0) {
				hasItems = false;
				onOffLayout.setBackgroundResource(R.color.pinkishGreyTwo);
				deleteLayout.setBackgroundResource(R.color.pinkishGreyTwo);
			} else {
				updateOnOffButton();
			}
		} else {
			footView.setVisibility(View.GONE);
		}
		drugAdapter.setShowFooter(firstLoad);
		drugAdapter.setEditable(true);
	}

	protected void updateOnOffButton() {
		// Marks the actions as available and labels the toggle by the current list: listed drugs
		// get the offline icon and text, unlisted drugs get the online ones.
		hasItems = true;
		
		if (isAdded) {
			onOffImage.setImageResource(R.drawable.icon_drugoffline);
			onOffText.setText(R.string.offline);
		} else {
			onOffImage.setImageResource(R.drawable.icon_drugonline);
			onOffText.setText(R.string.online);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.foot_view:
			// The select-all image's selected state is the single source of truth for select-all;
			// clicking flips both it and the adapter, then the rows are redrawn.
			if (!selectAllImage.isSelected()) {
				drugAdapter.setAllSelected(true);
				selectAllImage.setSelected(true);
			} else {
				drugAdapter.setAllSelected(false);
				selectAllImage.setSelected(false);
			}
			drugAdapter.notifyDataSetChanged();
			break;

		case R.id.relativeLayout_delete:
			if (!hasItems) {
				return;
			}
			if (drugAdapter.getSelectedCount() == 0) {
				showToast("请选择药品");
			} else {
				if (drugAdapter != null) {
					drugAdapter.deleteSelected();
				}
			}
			break;

		case R.id.relativeLayout_onoff:
			if (!hasItems) {
				return;
			}
			if (drugAdapter.getSelectedCount() == 0) {
				showToast("请选择药品");
			} else {
				if (drugAdapter != null) {
					// Asks the adapter to move the selected rows to the opposite of the listed
					// state being viewed.
					drugAdapter.setOnOff(!isAdded);
				}
			}
			break;
		}
	}

	@Override
	public void onSelectionChanged(List<DrugBean> selection) {
		if (selection.size() > 0) {
			hasItems = true;
			onOffLayout.setBackgroundResource(R.color.brickOrange);
			deleteLayout.setBackgroundResource(R.color.brickOrange);
		} else {
			hasItems = false;
			onOffLayout.setBackgroundResource(R.color.pinkishGreyTwo);
			deleteLayout.setBackgroundResource(R.color.pinkishGreyTwo);
		}
		// The select-all icon follows whether every loaded row is selected; for example, 20 rows
		// loaded with 20 selected marks it checked, and 19 unchecks it.
		if (drugAdapter.getSelectedCount() == drugs.size()) {
			selectAllImage.setSelected(true);
		} else {
			selectAllImage.setSelected(false);
		}
	}

	@Override
	public void onDrugClicked(DrugBean item) {
	}

	@Override
	public void onEditPrice(DrugBean item) {
	
	}

	/**
	 * Called by the adapter after a bulk action. It clears select-all, greys out both buttons, and
	 * reloads page 1 the same way onResume does.
	 */
	@Override
	public void onSelectionReset() {
		if (selectAllImage.isSelected()) {
			selectAllImage.setSelected(false);
		}

		onOffLayout.setBackgroundResource(R.color.pinkishGreyTwo);
		deleteLayout.setBackgroundResource(R.color.pinkishGreyTwo);

		// 加载药品数据
		if (refreshLayout.isRefreshing()) {
			reload();
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshLayout.autoRefresh();
				}
			}, 100);
		}
	}

	@Override
	public void onSelectionEmpty() {
		if (selectAllImage.isSelected()) {
			selectAllImage.setSelected(false);
		}
		hasItems = false;
		onOffLayout.setBackgroundResource(R.color.pinkishGreyTwo);
		deleteLayout.setBackgroundResource(R.color.pinkishGreyTwo);
		// Reloads from page 1 only when the adapter shows no rows at all, so the list refills or
		// shows the empty layout.
		if (drugAdapter.getCount() == 0) {
			reload();
		}
	}
}
