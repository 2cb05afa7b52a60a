/*
 * Shows a store's drug inventory as a paged, letter-indexed list that can be refreshed, loaded
 * page by page, searched by name or barcode scan, and edited in batches. A `searching` flag picks
 * the active mode: `pageIndex` drives the filtered full list and `searchPageIndex` drives name
 * search. Both modes fill the shared `drugs` list and hand it to the adapter. In edit mode a
 * footer offers select-all, shelf on/off and delete, and the adapter reports selection changes
 * back through the listener callbacks. When opened in choosing mode from a chat,
 * `pushQuoteMessage` sends a notification and finishes with the message id.
 */
package com.fenbetor.egodrug.drugstore.module.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.http.RequestCallback;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pinyinBar.SideBar;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.DrugBean;
import com.fenbetor.egodrug.drugstore.model.DrugData;
import com.fenbetor.egodrug.drugstore.model.DrugType;
import com.fenbetor.egodrug.drugstore.model.ScanResultModel;
import com.fenbetor.egodrug.drugstore.module.barCode.ScanActivity;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.PriceAlertDialog;
import com.fenbetor.egodrug.drugstore.module.manager.ReportMissing.MedicineReportMissingListActivity;
import com.fenbetor.egodrug.drugstore.module.manager.adapter.DrugListAdapter2;
import com.fenbetor.egodrug.drugstore.module.manager.adapter.DrugListAdapter2.DrugListListener;
import com.fenbetor.egodrug.drugstore.module.user.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDrugListActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener, AbsListView.OnScrollListener, DrugListListener {
	/**
	 * Batch-edit flag read by updateEditMode; the cancel button and an empty result turn it off
	 * again.
	 */
	protected boolean editing = false;
	/**
	 * Read from the "isChoosing" extra; puts the adapter in edit mode without manage mode and
	 * shows the quote layout instead of the footer.
	 */
	protected boolean choosing = false;

	/**
	 * Gates the on/off and delete clicks in onClick; set by updateEditMode, refreshOnOffStatus and
	 * the adapter selection callbacks.
	 */
	protected Boolean hasSelection = false;
	protected boolean fromChat;
	protected boolean adding, fromScan;

	protected String messageId;
	protected String receiver;

	/**
	 * Rows accumulated across pages; cleared when page 1 of either mode succeeds, then passed
	 * whole to adapter.setData.
	 */
	protected List<DrugBean> drugs = new ArrayList<DrugBean>();
	protected List<DrugBean> drugCache = new ArrayList<DrugBean>();
	/**
	 * Shelf filter sent as 1 or 0 by loadDrugList; it also decides which label the on/off button
	 * shows, and the button moves selected drugs to the opposite status.
	 */
	protected Boolean isAdded = true;
	/**
	 * One-based page of the full list; load-more raises it and it is stepped back after an empty
	 * later page or a failure, so the next load-more asks for the same page again.
	 */
	protected int pageIndex = 1;
	protected int searchPageIndex = 1;
	protected Integer medicineClassId = 0;
	protected int drugCount = 0;

	RelativeLayout filterContentView;
	protected SideBar sideBar;
	protected PtrClassicFrameLayout pullRefreshLayout;
	protected EndlessListView listView;
	protected ImageView selectAllImage;
	protected ImageView qrImage;
	protected EditText searchEdit;
	protected Button cancelEditButton;
	protected ImageView cleanImage;
	protected RelativeLayout footView;
	protected RelativeLayout emptyLayout;

	protected TextView noDrugText;
	protected TextView positionView;

	protected RelativeLayout onOffLayout, deleteLayout;
	protected ImageView onOffImage;
	protected TextView onOffText;
	protected DrugListAdapter2 adapter;

	protected boolean searching;
	protected PriceAlertDialog quoteDialog;
	protected RelativeLayout quoteLayout;
	protected String keyword;
	/**
	 * Trimmed text of the last search request, quoted in the empty-result message.
	 */
	protected String lastKeyword = "";
	/**
	 * Stops onResume from reloading on every resume; cleared before opening the add and batch
	 * pages, and after a successful price edit, so the list reloads on return.
	 */
	protected boolean refreshPending = false;

	/**
	 * Message code 9 triggers pushQuoteMessage; every other code is ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 9:
					pushQuoteMessage();
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The scanner is started before the layout is set, but its result callback uses searchEdit
		// and the adapter, which are assigned further down in this method.
		fromScan = getIntent().getBooleanExtra("ifScan", false);
		if(fromScan){
			startScan();
		}

		setContentView(R.layout.activity_inventory);
		// The order matters: initViews sets the adapter on listView and binds the side bar to it,
		// and readIntentExtras changes footView, quoteLayout and the adapter, so each needs the
		// step before it.
		initListView();
		initViews();
		readIntentExtras();
	}

	/**
	 * The label offers the opposite of the list being shown: while on-shelf drugs are listed it
	 * offers taking them offline, and otherwise offers putting them online.
	 */
	protected void refreshOnOffStatus() {
		hasSelection = true;
		if (isAdded) {
			onOffImage.setImageResource(R.drawable.icon_drugoffline);
			onOffText.setText(R.string.offline);
		} else {
			onOffImage.setImageResource(R.drawable.icon_drugonline);
			onOffText.setText(R.string.online);
		}
	}

	protected void readIntentExtras() {
		fromChat = getIntent().getBooleanExtra("fromChat",false);
		adding = getIntent().getBooleanExtra("ifAdding",false);
		choosing = getIntent().getBooleanExtra("isChoosing",false);
		if (fromChat) {
		}
		if(!adding){
			String msgId=getIntent().getStringExtra("msgId");
			if(StringUtils.isNotEmpty(msgId)){
			}
		}
		// Runs after initViews has already called updateEditMode, so these adapter modes override
		// the defaults set there.
		if (choosing) {
			receiver = getIntent().getStringExtra("reciver");
			messageId = getIntent().getStringExtra("messageId");
			footView.setVisibility(View.GONE);
			quoteLayout.setVisibility(View.VISIBLE);
			adapter.setEditMode(true);
			adapter.setManageMode(false);
		}
	}

	/**
	 * Shows or hides the cancel button and footer to match `editing`, and greys both footer
	 * buttons while nothing is selected; manage mode is always switched on here, which
	 * readIntentExtras undoes for choosing mode.
	 */
	protected void updateEditMode() {
		if (editing) {
			cancelEditButton.setVisibility(View.VISIBLE);
			footView.setVisibility(View.VISIBLE);

			if (adapter.getSelectedCount() == 0) {// 默认不可编辑
				hasSelection = false;
				onOffLayout.setBackgroundResource(R.color.pinkishGreyTwo);
				deleteLayout.setBackgroundResource(R.color.pinkishGreyTwo);
			} else {// 已经选择;编辑中
				refreshOnOffStatus();
			}
		} else {// 正常模式
			cancelEditButton.setVisibility(View.GONE);
			footView.setVisibility(View.GONE);
		}
		adapter.setEditMode(editing);
		adapter.setManageMode(true);
	}

	protected void initViews() {
		filterContentView = (RelativeLayout) findViewById(R.id.mFilterContentView);
		sideBar = (SideBar) findViewById(R.id.sideBar1);
		addPositionIndicator();
		selectAllImage = (ImageView) findViewById(R.id.imageView_selectall);

		findViewById(R.id.textView_selectedall).setOnClickListener(this);

		qrImage = (ImageView) findViewById(R.id.imageView_qr);
		qrImage.setVisibility(View.VISIBLE);
		qrImage.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.module_edit_title);
		searchEdit.setHint("搜索店内药品");
		searchEdit.setOnFocusChangeListener(this);
		searchEdit.setOnKeyListener(this);
		searchEdit.addTextChangedListener(searchWatcher);
		cancelEditButton = (Button) findViewById(R.id.button_canceledit);
		cancelEditButton.setOnClickListener(this);
		cleanImage = (ImageView) findViewById(R.id.imageView_textclean);
		cleanImage.setOnClickListener(this);

		// The adapter starts with the current `editing` value (false at creation) and reports
		// selection and click events to this activity.
		adapter = new DrugListAdapter2(editing, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);

		sideBar.bindListView(listView, adapter);
		footView = (RelativeLayout) findViewById(R.id.foot_view); //foot_view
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
		// Called only after every footer view has been found, since it changes their visibility
		// and colours.
		updateEditMode();

		findViewById(R.id.linearLayout_menu_adddrug).setOnClickListener(this);
		findViewById(R.id.linearLayout_menu_drugtype).setOnClickListener(this);
		findViewById(R.id.linearLayout_menu_edit).setOnClickListener(this);
		findViewById(R.id.linearLayout_menu_report).setOnClickListener(this);
	}

	protected void initListView() {
		pullRefreshLayout = (PtrClassicFrameLayout) findViewById(R.id.main_pull_refresh_view);
		listView = (EndlessListView) findViewById(R.id.lv_endlistview);
		// A pull gesture restarts whichever mode is active from page 1 through refreshList.
		pullRefreshLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrame frame) {
				refreshList();
			}
		});
		listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {

			// Advances only the page counter of the active mode; the request callbacks step it
			// back on an empty page or a failure.
			@Override
			public void onLoadMore() {
				if (searching) {
					searchPageIndex++;
					searchDrugs();
				} else {
					pageIndex++;
					loadDrugList();
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {

				// When the list sits exactly at its top (first item visible with a top offset of
				// 0), the pull layout may intercept touches again so a pull-down starts a refresh.
				if (firstVisiableItem == 0) {
					View topChildView = listView.getChildAt(0);
					if (topChildView != null && topChildView.getTop() == 0) {
						pullRefreshLayout.requestDisallowInterceptTouchEvent(false);
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Setting the flag first means later resumes, for example after a dialog, do not reload.
		// If a refresh is already showing, the list is reloaded at once; otherwise autoRefresh is
		// posted with a 100 ms delay.
		if (!refreshPending) {
			refreshPending = true;

			if (pullRefreshLayout.isRefreshing()) {
				refreshList();
			} else {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						pullRefreshLayout.autoRefresh();
					}
				}, 100);
			}
		}
	}

	/**
	 * 显示首字母
	 */
	protected void addPositionIndicator() {
		// Inflates the floating letter that the side bar shows while dragging; it is added
		// straight to the window manager, cannot be touched or focused so touches pass through,
		// starts invisible and is removed in onStop.
		positionView = (TextView) getLayoutInflater().inflate(R.layout.list_position, null);
		WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		mWindowManager.addView(positionView, lp);
		positionView.setVisibility(View.INVISIBLE);
		sideBar.setTextView(positionView);
	}

	/**
	 * Asks the server for one page of the full list using the page number, shelf flag and class
	 * id. When a page holds fewer than 20 drugs, load-more stops: for example, page 3 returning 7
	 * drugs adds them and disables paging. When page 4 returns nothing, pageIndex goes back to 3.
	 */
	protected void loadDrugList() {
		JSONObject param = new JSONObject();
		try {
			param.put("currentIndex", pageIndex);
			param.put("isAdded", isAdded ? 1 : 0);
			param.put("medicineClassId", medicineClassId);

			requestData("shop/auth/medicine/list", new RequestCallback() {

				@Override
				public void onSuccess(String data) {
					if (progressHud != null) {
						progressHud.dismiss();
						progressHud = null;
					}
					// The old rows are cleared only once the new first page arrives, so the list
					// stays filled while the request runs.
					if (pageIndex == 1) {
						drugs.clear();

					}
					if (!StringUtils.isEmpty(data)) {
						Gson gson = new Gson();
						DrugData info = gson.fromJson(data, DrugData.class);
						// A return code of 1002 shows the server message and opens the login page,
						// 1003 shows the timeout text, and only code 1 is read as data. The
						// empty-state check below runs for every code, so a 1002 answer on page 1
						// leaves the empty layout showing.
						if (info.getReturnCode() == 1002) {
							showToast(info.getReturnMsg());
							LoginActivity.start((Context) context);
						} else if (info.getReturnCode() == 1003) {
							showToast(context.getString(R.string.requestTimeout));
						} else if (info.getReturnCode() == 1) {
							// This local list hides the field, which is why the field is reached
							// through ShopDrugListActivity.this.
							List<DrugBean> drugs = info.getData();
							if (drugs != null && drugs.size() > 0) {
								ShopDrugListActivity.this.drugs.addAll(drugs);
								if (drugs.size() < 20) {
									listView.setCanLoadMore(false);
									listView.setFooterVisible(true);
								} else {
									listView.setCanLoadMore(true);
								}
								adapter.setData(ShopDrugListActivity.this.drugs);
								// Keeps select-all in effect for rows that arrive with a new page.
								if (selectAllImage.isSelected()) {
									adapter.selectAll(true);
								}
							} else {
								if (pageIndex > 1) {
									pageIndex--;
								}
							}

						}
						// With nothing listed, the list is swapped for the empty layout and edit
						// mode is left, since there is nothing to select.
						if (drugs.size() > 0) {
							pullRefreshLayout.setPullToRefresh(true);
							pullRefreshLayout.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
						} else {
							pullRefreshLayout.setPullToRefresh(false);
							pullRefreshLayout.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
							noDrugText.setText("暂无相关药品");
							findViewById(R.id.tv_search_hint).setVisibility(View.INVISIBLE);
							if (editing) {
								editing = !editing;
								updateEditMode();
							}
						}
					}
					// Both completion calls run whichever gesture started the request; a null or
					// empty body skips parsing but still ends both spinners.
					pullRefreshLayout.refreshComplete();
					listView.loadMoreComplete();

				}

				@Override
				public void onStart() {
				}

				@Override
				public void onTimeout() {
					if (progressHud != null) {
						progressHud.dismiss();
						progressHud = null;
					}
					showToast("网络超时");
					pullRefreshLayout.refreshComplete();
					listView.loadMoreComplete();
				}

				@Override
				public void onNetworkError() {
					if (progressHud != null) {
						progressHud.dismiss();
						progressHud = null;
					}
					showToast("网络错误");
					// Network errors and onFinish step the page back; a timeout leaves it raised.
					if (pageIndex > 1) {
						pageIndex = pageIndex - 1;
					}
					pullRefreshLayout.refreshComplete();
					listView.loadMoreComplete();
				}

				@Override
				public void onFinish() {
					if (progressHud != null) {
						progressHud.dismiss();
						progressHud = null;
					}
					showToast("请求失败");
					if (pageIndex > 1) {
						pageIndex = pageIndex - 1;
					}
					pullRefreshLayout.refreshComplete();
					listView.loadMoreComplete();
				}
			}, param);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Searches by the trimmed text of the search box, using the same endpoint but sending only the
	 * page and medicineName, without the shelf or class filter. Unlike loadDrugList, any return
	 * code other than 1002 or 1003 is read as data.
	 */
	void searchDrugs() {
		lastKeyword = searchEdit.getText().toString().trim();
		keyword = lastKeyword;
		JSONObject param = new JSONObject();
		try {
			param.put("currentIndex", searchPageIndex);
			param.put("medicineName", keyword);
			requestData("shop/auth/medicine/list", new RequestCallback() {

				@Override
				public void onSuccess(String data) {
					if (progressHud != null) {
						progressHud.dismiss();
						progressHud = null;
					}
					if (searchPageIndex == 1) {
						drugs.clear();
					}
					if (!StringUtils.isEmpty(data)) {
						Gson gson = new Gson();
						DrugData info = gson.fromJson(data, DrugData.class);
						if (info.getReturnCode() == 1002) {
							showToast(info.getReturnMsg());
							LoginActivity.start((Context) context);
						} else if (info.getReturnCode() == 1003) {
							showToast(context.getString(R.string.requestTimeout));
						} else {
							List<DrugBean> drugs = info.getData();
							if (drugs != null && drugs.size() > 0) {
								ShopDrugListActivity.this.drugs.addAll(drugs);
								if (drugs.size() < 20) {
									listView.setCanLoadMore(false);
									listView.setFooterVisible(true);
								} else {
									listView.setCanLoadMore(true);
								}
								adapter.setData(ShopDrugListActivity.this.drugs);
								if (selectAllImage.isSelected()) {
									adapter.selectAll(true);
								}
							} else {
								if (searchPageIndex > 1) {
									searchPageIndex--;
								}
							}
						}
					}
					// This check runs even when the body was empty, so a failed first page still
					// shows the no-result message with the keyword.
					if (drugs.size() == 0) {
						pullRefreshLayout.setPullToRefresh(false);
						pullRefreshLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						noDrugText.setText(String.format("对不起，暂无\"%s\"相关的药品", lastKeyword));
						findViewById(R.id.tv_search_hint).setVisibility(View.VISIBLE);
					} else {
						pullRefreshLayout.setPullToRefresh(true);
						pullRefreshLayout.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
					}
					pullRefreshLayout.refreshComplete();
					listView.loadMoreComplete();

				}

				@Override
				public void onStart() {

				}

				@Override
				public void onTimeout() {
					if (progressHud != null) {
						progressHud.dismiss();
						progressHud = null;
					}
					showToast("网络超时");
					pullRefreshLayout.refreshComplete();
					listView.loadMoreComplete();
				}

				@Override
				public void onNetworkError() {
					if (progressHud != null) {
						progressHud.dismiss();
						progressHud = null;
					}
					showToast("网络错误");
					if (searchPageIndex > 1) {
						searchPageIndex = searchPageIndex - 1;
					}
					pullRefreshLayout.refreshComplete();
					listView.loadMoreComplete();
				}

				@Override
				public void onFinish() {
					if (progressHud != null) {
						progressHud.dismiss();
						progressHud = null;
					}
					showToast("请求失败");
					if (searchPageIndex > 1) {
						searchPageIndex = searchPageIndex - 1;
					}
					pullRefreshLayout.refreshComplete();
					listView.loadMoreComplete();
				}
			}, param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only scan results with type 0 are handled: the medicine's name is put in the search box with
	 * the cursor at its end, and a new search starts from page 1 with the list cleared.
	 */
	private void startScan() {
		ScanActivity.startScan(context, new ScanActivity.ScanResultListener() {
			@Override
			public void onResult(ScanResultModel result) {
				if (result.getScanType() == 0) {
					DrugBean data = result.getMedicine();
					searchEdit.setText(data.getMedicineName());
					searchEdit.setSelection(searchEdit.getText().toString().length());
					searching = true;
					drugs.clear();
					adapter.clearData();
					searchPageIndex = 1;
					searchDrugs();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.button_canceledit:
				// The cancel button serves two purposes. In edit mode it leaves edit mode and
				// clears every selection; otherwise it ends the search by hiding the keyboard,
				// clearing the text, restoring the QR icon and reloading the full list from page 1
				// behind a progress spinner.
				if (editing) {
					editing = !editing;
					updateEditMode();
					adapter.selectAll(false);
					selectAllImage.setSelected(false);
				} else {
					emptyLayout.setVisibility(View.GONE);
					pullRefreshLayout.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					cancelEditButton.setVisibility(View.GONE);
					searchEdit.clearFocus();
					searchEdit.setText("");
					qrImage.setVisibility(View.VISIBLE);
					listView.setFooterVisible(true);
					searching = false;
					drugs.clear();
					adapter.clearData();
					pageIndex = 1;
					progressHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("请稍候...").show();
					loadDrugList();
				}
				break;
			case R.id.imageView_textclean:
				searchEdit.setText("");
				cleanImage.setVisibility(View.INVISIBLE);
				cancelEditButton.setVisibility(View.VISIBLE);
				break;
			case R.id.imageView_qr:
				startScan();
				break;

			// Tapping the footer toggles select-all, using the select-all icon's selected state as
			// the current value.
			case R.id.foot_view://底部空白处 全选。
				if (!selectAllImage.isSelected()) {
					adapter.selectAll(true);
					selectAllImage.setSelected(true);
				} else {
					adapter.selectAll(false);
					selectAllImage.setSelected(false);
				}
				adapter.notifyDataSetChanged();

				break;
			case R.id.relativeLayout_onoff:
				// Does nothing until hasSelection is set; a selection count of zero then shows a
				// toast instead of acting.
				if (hasSelection) {
					if (adapter.getSelectedCount() == 0) {
						showToast("请选择药品");
					} else {
						if (adapter != null)
							adapter.changeAddedStatus(!isAdded);
					}
				}
				break;
			case R.id.relativeLayout_delete:
				if (hasSelection) {
					if (adapter.getSelectedCount() == 0) {
						showToast("请选择药品");
					} else {
						if (adapter != null)
							adapter.deleteSelected();
					}
				}
				break;
			// Opens the add page with class 0 labelled as all drugs, and clears refreshPending so
			// the list reloads on return.
			case R.id.linearLayout_menu_adddrug:
				Intent intent = new Intent(context, DrugAddActivity.class);
				DrugType type = new DrugType();
				type.setMedicineClassId(0);
				type.setMedicineClassName("所有药品");
				intent.putExtra("drugtype", type);
				startActivity(intent);
				refreshPending = false;
				break;
			case R.id.linearLayout_menu_drugtype:
				startActivity(new Intent(context, DrugDirectoryActivty.class));
				break;
			case R.id.linearLayout_menu_edit:
				refreshPending = false;
				startActivity(new Intent(context, BatchingActivity.class));
				break;
			case R.id.linearLayout_menu_report:
				MedicineReportMissingListActivity.start(context);
				break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		// The letter overlay is removed only when the activity is finishing, because
		// addPositionIndicator adds it once per onCreate and it must outlive ordinary stops.
		if (isFinishing()) {
			WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			mWindowManager.removeViewImmediate(positionView);
		}

		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 11:
				break;
			case 22:
				break;
			// Code 33 is the request used by onEditPrice; a successful edit clears refreshPending
			// so the next onResume reloads the list.
			case 33:
				if (resultCode == RESULT_OK) {
					refreshPending = false;
				}
				break;
			case 44:
				break;
		}
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		// Acts only on the key-up of Enter, so one press gives one search; returning false still
		// lets the text field handle the key.
		if ((keyCode == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
			if (searchEdit.getText().toString().trim().length() < 1) {
				showToast("请输入搜索关键字");
			} else {
				performSearch();
			}
		}
		return false;
	}

	/**
	 * Hides the keyboard, then starts a new search from page 1 after emptying both the row list
	 * and the adapter; blank text only shows a toast.
	 */
	protected void performSearch() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		if (searchEdit.getText().toString().trim().length() < 1) {
			showToast("请输入搜索关键字");
		} else {
			searching = true;
			drugs.clear();
			adapter.clearData();
			searchPageIndex = 1;
			searchDrugs();
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Gaining focus switches to search mode: the cancel button appears, the QR icon hides and
		// the adapter rows are cleared, though `drugs` keeps its rows. Losing focus changes
		// nothing.
		if (hasFocus) {
			cancelEditButton.setVisibility(View.VISIBLE);
			qrImage.setVisibility(View.GONE);
			adapter.clearData();
			listView.setFooterVisible(false);
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	protected TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear icon appears only for non-blank text; text that is only spaces counts as
			// empty.
			if (searchEdit.getText().toString().trim().length() > 0) {
				cleanImage.setVisibility(View.VISIBLE);
			} else {
				cleanImage.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Restarts the active mode from page 1; page 1 success then replaces `drugs` instead of
	 * appending.
	 */
	protected void refreshList() {
		if (searching) {
			searchPageIndex = 1;
			searchDrugs();
		} else {
			pageIndex = 1;
			loadDrugList();
		}
	}

	/**
	 * Looks up the chat message by messageId, reads its userid attribute and posts a notification
	 * with msg, msgType and a one-item userids array. The page then returns messageId with
	 * RESULT_OK and finishes without waiting for the reply. A JSONException still sends a partial
	 * body, while a HyphenateException skips both the request and the finish.
	 */
	protected void pushQuoteMessage() {
		EMMessage frommsg = EMClient.getInstance().chatManager().getMessage(messageId);
		try {
			JSONObject pushDic = new JSONObject();
			try {
				pushDic.put("msg", "您有一条新的咨询报价信息。");
				pushDic.put("msgType", "xunyao");

				String userId = frommsg.getStringAttribute("userid");
				JSONObject object = new JSONObject();
				object.put("userid", userId);
				JSONArray ids = new JSONArray();
				ids.put(object);
				pushDic.put("userids", ids);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendRequest("shop/auth/im/shopOffer/pushMsg", new RequestCallback() {
				@Override
				public void onSuccess(String data) {
					if (progressHud != null) {
						progressHud.dismiss();
					}
				}

				@Override
				public void onStart() {

				}

				@Override
				public void onFinish() {
					if (progressHud != null) {
						progressHud.dismiss();
					}
				}

				@Override
				public void onNetworkError() {
					if (progressHud != null) {
						progressHud.dismiss();
					}

				}

				@Override
				public void onTimeout() {
					if (progressHud != null) {
						progressHud.dismiss();
					}

				}
			}, pushDic);
			Intent intent = getIntent();
			intent.putExtra("messageId", messageId);
			setResult(RESULT_OK, intent);
			finish();
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The footer buttons are coloured while anything is selected. The select-all icon is checked
	 * only when the selection count equals the number of loaded rows: with 20 loaded and 20
	 * selected it is checked, and after deselecting one, 19 ≠ 20 unchecks it.
	 */
	@Override
	public void onSelectionChanged(List<DrugBean> list) {
		if (list.size() > 0) {
			hasSelection = true;
			onOffLayout.setBackgroundResource(R.color.jadegreen);
			deleteLayout.setBackgroundResource(R.color.brickOrange);
		}
		else {
			hasSelection = false;
			onOffLayout.setBackgroundResource(R.color.pinkishGreyTwo);
			deleteLayout.setBackgroundResource(R.color.pinkishGreyTwo);
		}
		if (adapter.getSelectedCount() == drugs.size())
			selectAllImage.setSelected(true);
		else
			selectAllImage.setSelected(false);
	}

	/**
	 * Opens the price dialog for the tapped drug and keeps it in quoteDialog.
	 */
	@Override
	public void onDrugClicked(DrugBean drug) {
		PriceAlertDialog.Builder builder = new PriceAlertDialog.Builder(ShopDrugListActivity.this, drug, true);
		quoteDialog = builder.create();
		quoteDialog.show();
	}

	/**
	 * Request code 33 is handled in onActivityResult to reload after a successful edit.
	 */
	@Override
	public void onEditPrice(DrugBean bean) {
		Intent intent = new Intent(context, EditPriceActivity.class);
		intent.putExtra("drugbean", bean);
		startActivityForResult(intent, 33);
	}

	/**
	 * Clears select-all, greys the footer buttons and reloads the active mode from page 1.
	 */
	@Override
	public void onSelectionReset() {
		if (selectAllImage.isSelected()) {
			selectAllImage.setSelected(false);
		}
		hasSelection = false;
		onOffLayout.setBackgroundResource(R.color.pinkishGreyTwo);
		deleteLayout.setBackgroundResource(R.color.pinkishGreyTwo);
		refreshList();
	}

	/**
	 * Resets the selection UI, but reloads only when the adapter has no rows left.
	 */
	@Override
	public void onSelectionEmpty() {
		if (selectAllImage.isSelected()) {
			selectAllImage.setSelected(false);
		}
		hasSelection = false;
		onOffLayout.setBackgroundResource(R.color.pinkishGreyTwo);
		deleteLayout.setBackgroundResource(R.color.pinkishGreyTwo);
		if (adapter.getCount() == 0) {
			refreshList();
		}
	}
}
