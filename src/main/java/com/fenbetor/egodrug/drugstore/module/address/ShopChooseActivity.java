/*
 * Lets the user pick one of their drug stores from a paged, searchable list and returns the choice
 * through the activity result. Pull-to-refresh and search reset page to 1, and reaching the list
 * end increments it. Both paths go through loadShops, whose callback rebuilds or extends the shops
 * list shared by reference with ShopListAdapter. When opened by startWithAll, a synthetic entry
 * with id 0 is put first on page 1, and picking it is reported as isAll instead of changing the
 * default store.
 */
package com.fenbetor.egodrug.drugstore.module.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.DrugStoreInfoDTO;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.android.widget.pulltorefresh.RefreshHandler;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.UserShopApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
	private PtrClassicFrameLayout pullRefreshLayout;// 刷新框架
	private EndlessListView listView;// 列表
	private EditText searchEditText;// 输入框
	private ShopListAdapter shopAdapter;

	/**
	 * 1-based page to request next; it is moved forward before a load-more request and moved back
	 * when that request fails.
	 */
	private int page = 1;
	/**
	 * Read once in onCreate with default false, so it is non-null when loadShops unboxes it.
	 */
	private Boolean hasAll;
	/**
	 * The adapter displays this same list instance, so onItemClick positions index exactly what is
	 * on screen.
	 */
	private List<DrugStoreInfoDTO> shops = new ArrayList<DrugStoreInfoDTO>();

	public static void startWithAll(Activity context, int requestCode) {
		Intent starter = new Intent(context, ShopChooseActivity.class);
		starter.putExtra("hasAll", true);
		context.startActivityForResult(starter, requestCode);
	}

	public static void start(Activity context, int requestCode) {
		Intent starter = new Intent(context, ShopChooseActivity.class);
		context.startActivityForResult(starter, requestCode);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_choose_shop);
		hasAll = getIntent().getBooleanExtra("hasAll", false);
		initHeader();
		// Must run after initHeader, which looks up listView and searchEditText; the editor
		// listener set here replaces the one set in initHeader.
		bindAdapter();
	}

	private void initHeader() {
		setHeaderTitle("选择门店");
		initRefreshViews();

		searchEditText = ((EditText) findViewById(R.id.editText_search));
		searchEditText.clearFocus();
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| ((null != event) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					InputMethodManager inputMethodManager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
					inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});
		((TextView) findViewById(R.id.tv_type)).setText("我的门店");
	}

	private void initRefreshViews() {
		pullRefreshLayout = (PtrClassicFrameLayout) findViewById(R.id.main_pull_refresh_view);
		listView = (EndlessListView) findViewById(R.id.lv_endlistview);
		pullRefreshLayout.setPullToRefresh(true);

		pullRefreshLayout.setPtrHandler(new RefreshHandler() {
			@Override
			public void onRefresh(PtrFrame frame) {
				// With page back at 1, the response handler clears the old list before adding
				// results.
				page = 1;
				loadShops();
			}
		});

		listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// If the request fails, the callbacks step page back, e.g. a failed page 3 leaves
				// page at 2, so the next scroll asks for 3 again.
				page++;
				loadShops();
			}
		});

	}

	private void bindAdapter() {
		shopAdapter = new ShopListAdapter(activity);
		listView.setAdapter(shopAdapter);
		listView.setOnItemClickListener(this);
		searchEditText.setOnEditorActionListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The delayed autoRefresh reloads the list each time the screen is resumed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pullRefreshLayout.autoRefresh();
			}
		}, 100);
	}

	// 加载数据
	private void loadShops() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		// The text is trimmed and shopName is sent only if something remains, so blank input lists
		// all stores.
		if (StringUtils.isNotEmpty(searchEditText.getText().toString().trim())) {
			params.put("shopName", searchEditText.getText().toString().trim());
		}

		UserShopApi.listDrugStores(params, new ResponseCallback(activity) {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ResponseEntity response) {
				if (response.getSuccess()) {
					PageEntity pageEntity = (PageEntity) response.getEntity();
					List<DrugStoreInfoDTO> shopList = (List) pageEntity.getList();

					if (page == 1)
						shops.clear();

					// 添加全部门店（仅第一页）
					if (hasAll && page == 1) {
						DrugStoreInfoDTO dto = new DrugStoreInfoDTO();
						dto.setShortShopName("全部门店");
						dto.setShopName("全部门店");
						dto.setDrugstoreInfoId(0L);
						// Added to this page's results before appending, so it lands at position 0
						// of shops; its id 0 is what onItemClick tests.
						shopList.add(0, dto);
					}

					shops.addAll(shopList);
					shopAdapter.setShops(shops);
					listView.setCanLoadMore(pageEntity.getHasNextPage());
				} else {
					// A failed response leaves shops untouched and undoes the increment, never
					// taking page below 1.
					if (page > 1)
						page--;
					if (!StringUtils.isEmpty(response.getMessage())) {
						showToast(response.getMessage());
					}
				}
				// Both indicators finish on every outcome, including failure.
				listView.loadMoreComplete();
				pullRefreshLayout.refreshComplete();
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				if (page > 1) {
					page--;
				}
				listView.loadMoreComplete();
				pullRefreshLayout.refreshComplete();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DrugStoreInfoDTO dto = shops.get(position);
		DrugStoreInfoDTO drugstoreInfosdto = UserInfo.getInstance().getDrugstoreInfo();
		// Only positive ids overwrite the default store on the shared UserInfo object; the id-0
		// entry leaves it unchanged.
		if (dto.getDrugstoreInfoId() > 0) {
			drugstoreInfosdto.setDefaultDrugstoreInfoId(dto.getDrugstoreInfoId());
			drugstoreInfosdto.setDefaultShopName(dto.getShortShopName());
		}

		Intent intent = new Intent();
		// The caller gets isAll only for the id-0 entry; otherwise the intent has no extras and
		// the choice is read from UserInfo.
		if (dto.getDrugstoreInfoId() == 0) {
			intent.putExtra("isAll", true);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean b = false;
		// Only the keyboard search action starts a new query from page 1.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			b = true;
			page = 1;
			loadShops();
		}
		return b;
	}
}
