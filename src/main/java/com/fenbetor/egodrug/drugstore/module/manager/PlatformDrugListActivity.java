/*
 * Shows a paged list of platform drugs for one drug category and lets the user search it, select
 * drugs and add them to the shop, or pick one drug to quote. onCreate reads the category and the
 * entry flags from the intent, builds the views, and then calls loadDrugs for page one.
 * Pull-to-refresh, load-more, the search controls and the scanner all lead to refreshList,
 * loadDrugs or searchDrugs, which share drugList, the page counters and the progress HUD. The
 * adapter reports selection changes through onSelectionChanged, and these drive the add button,
 * the select-all check and saveDrugs. In a quote or IM flow, a chosen drug is saved on its own and
 * handed back as an activity result or an EventBus SET_OFFER event, and then the activity
 * finishes.
 */
package com.fenbetor.egodrug.drugstore.module.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.base.BaseBean;
import com.fenbetor.android.http.RequestCallback;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pinyinBar.SideBar;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MedicineApi2;
import com.fenbetor.egodrug.drugstore.event.EventMessage;
import com.fenbetor.egodrug.drugstore.model.DrugBean;
import com.fenbetor.egodrug.drugstore.model.DrugData;
import com.fenbetor.egodrug.drugstore.model.DrugType;
import com.fenbetor.egodrug.drugstore.model.PlatformQuote;
import com.fenbetor.egodrug.drugstore.model.ScanResultModel;
import com.fenbetor.egodrug.drugstore.module.barCode.ScanActivity;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.PriceAlertDialog;
import com.fenbetor.egodrug.drugstore.module.manager.adapter.DrugListAdapter2;
import com.fenbetor.egodrug.drugstore.module.user.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformDrugListActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener,
		AbsListView.OnScrollListener, PriceAlertDialog.Builder.PriceAlertListener, DrugListAdapter2.DrugListListener {

	private PriceAlertDialog quoteDialog;
	/**
	 * Holds the last selection the adapter reported through onSelectionChanged. It stays null
	 * until the first report, so the add handler checks for null.
	 */
	private List<DrugBean> selectedDrugs;
	private PtrClassicFrameLayout pullRefreshLayout;

	private EndlessListView drugListView;
	
	private String keyword;
	/**
	 * When true, rows cannot be multi-selected and the select-all footer is hidden. It is set once
	 * from the intent.
	 */
	private Boolean fromQuote;

	private boolean fromIM;

	DrugType drugType;
	
	private RelativeLayout footView,emptyView;
	
	private TextView noDrugText;
	
	private ImageView selectAllImage;
	
	private ImageView qrImage;

	private SideBar sideBar;

	private DrugListAdapter2 drugAdapter;
	
	private TextView positionTip;
	
	private EditText searchEdit;
	
	private TextView searchButton;
	
	private ImageView clearImage;

	/**
	 * Picks the request and page counter that load-more and refresh use: searchDrugs with
	 * searchPageIndex when true, loadDrugs with pageIndex otherwise.
	 */
	private boolean searchMode;
	
	private RelativeLayout addLayout;
	
	/**
	 * Passed to the adapter. onCreate sets it to the inverse of fromQuote before initViews builds
	 * the adapter, so that order matters.
	 */
	protected boolean selectable = true;

	/**
	 * Collects every loaded page for the current mode. Page one of either request clears it; later
	 * pages append to it.
	 */
	private List<DrugBean> drugList = new ArrayList<DrugBean>();

	private List<DrugBean> pendingDrugs = new ArrayList<>();

	/**
	 * One-based page numbers sent as currentIndex. Load-more raises them before the request, and a
	 * failure or an empty page lowers them again, so the next attempt asks for the same page.
	 */
	private int pageIndex = 1;
	private int searchPageIndex = 1;
	
	private Boolean hasSelection = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sublist);
		
		// The "drugtype" extra is required, because initTitle, loadDrugs and searchDrugs all
		// dereference drugType.
		drugType = (DrugType) getIntent().getSerializableExtra("drugtype");
		keyword = getIntent().getStringExtra("externkeyworld");
		fromQuote = getIntent().getBooleanExtra("fromquote", false);
		fromIM = getIntent().getBooleanExtra("isFromIM",false);

		// This must run before initViews, which builds the adapter from selectable.
		selectable = !fromQuote;

		initTitle();

		initPullRefresh();

		initViews();
		
		// The HUD is created before the first load so the request callbacks have a HUD to dismiss.
		progressHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel("请稍候...")
				.show();
		loadDrugs();
		
		// An incoming keyword only fills the box and switches to search mode. The page already
		// requested above is the plain category list, while later refreshes and load-more go
		// through searchDrugs.
		if (keyword != null) {
			searchMode = true;
			searchEdit.setText(keyword);
			searchButton.setVisibility(View.VISIBLE);
		}
	}

	protected void initTitle() {
		TextView title = (TextView) findViewById(R.id.module_title);
		Button mBtnEdit = (Button) findViewById(R.id.top_right_btn);
		title.setText(drugType.getMedicineClassName());
		mBtnEdit.setVisibility(View.GONE);
	}

	private void initPullRefresh() {
		pullRefreshLayout = (PtrClassicFrameLayout)findViewById(R.id.main_pull_refresh_view);
		drugListView = (EndlessListView) findViewById(R.id.lv_endlistview);
		pullRefreshLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrame frame) {
				refreshList();
			}
		});
		// Load-more raises the counter of the active mode and fetches the next page. For example,
		// in list mode with pageIndex 2, the next request sends currentIndex 3.
		drugListView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (searchMode) {
					searchPageIndex++;
					searchDrugs();
				} else {
					pageIndex++;
					loadDrugs();
				}
			}
		});
		drugListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Once the list is scrolled to its very top, let the pull-to-refresh container handle touches again
				if (firstVisibleItem == 0) {
					View firstVisibleItemView = drugListView.getChildAt(0);
					if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
						pullRefreshLayout
								.requestDisallowInterceptTouchEvent(false);
					}
				}
			}
		});
	}

	protected void initViews() {
		sideBar = (SideBar) findViewById(R.id.sideBar1);
		initPositionTip();
		// The select-all text and the foot view are both wired to onClick; the image only shows
		// the current select-all state.
		selectAllImage = (ImageView) findViewById(R.id.imageView_selectall);
		findViewById(R.id.textView_selectedall).setOnClickListener(this);

		qrImage = (ImageView) findViewById(R.id.imageView_qr);
		qrImage.setVisibility(View.VISIBLE);
		qrImage.setOnClickListener(this);
		
		searchEdit = (EditText) findViewById(R.id.module_edit_title);
		searchEdit.setHint("搜索平台药品");
		searchEdit.setOnFocusChangeListener(this);
		searchEdit.setOnKeyListener(this);
		searchEdit.addTextChangedListener(searchTextWatcher);
		
		searchButton = (TextView) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);

		clearImage = (ImageView) findViewById(R.id.imageView_textclean);
		clearImage.setOnClickListener(this);

		// The adapter calls back into this activity for selection and clicks. The side bar is
		// bound to the same list and adapter.
		drugAdapter = new DrugListAdapter2(selectable,this);
		drugAdapter.setShowIndex(true);
		drugListView.setAdapter(drugAdapter);
		drugListView.setOnItemClickListener(drugAdapter);
		sideBar.bindListView(drugListView, drugAdapter);
		
		footView = (RelativeLayout) findViewById(R.id.foot_view);
		footView.setOnClickListener(this);
		footView.setVisibility(fromQuote? View.GONE:View.VISIBLE);
		
		addLayout = (RelativeLayout) findViewById(R.id.relativeLayout_add);
		addLayout.setOnClickListener(this);
		
		emptyView = (RelativeLayout) findViewById(R.id.relativeLayout_empty);
		noDrugText = (TextView) findViewById(R.id.textView_nodrug);
		
		if(drugAdapter.getSelectedCount() == 0){
			hasSelection = false;
			addLayout.setBackgroundResource(R.color.pinkishGreyTwo);
		}else{
			showAddButton();
		}

		drugAdapter.setShowAddedTag(Boolean.valueOf(true));
		// IM entry keeps rows clickable whatever selectable is; in other entries clickability
		// follows selectable.
		if(fromIM){
			drugAdapter.setItemClickable(true);
		}else{
			drugAdapter.setItemClickable(selectable);
		}
		drugAdapter.setPlatformMode(true);

	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Marks a non-empty selection and paints the add area in the active color. The reverse is done
	 * inline wherever the selection is cleared.
	 */
	private void showAddButton(){
		hasSelection = true;
		addLayout.setBackgroundResource(R.color.jadegreen);
	}

	private void initPositionTip() {
		// The tip is inflated without a parent and added directly to the window manager as its own
		// overlay. The overlay is non-focusable and non-touchable, so it floats over the list
		// without taking input. onStop removes it when the activity finishes.
		positionTip = (TextView) getLayoutInflater().inflate(R.layout.list_position, null);
		WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);

		mWindowManager.addView(positionTip, lp);
		// The tip starts hidden, and the side bar gets a reference to it.
		positionTip.setVisibility(View.INVISIBLE);
		sideBar.setTextView(positionTip);
	}

	private void loadDrugs() {

		// The request body holds currentIndex from pageIndex, the category id and
		// isFilterShopMedicine fixed at 0. searchDrugs sends the same fields plus medicineName.
		JSONObject param = new JSONObject();
		try {

			param.put("currentIndex", pageIndex);
			param.put("medicineClassId",drugType.getMedicineClassId());
			param.put("isFilterShopMedicine",0);

			queryRequest("shop/auth/medicine/platform/find", new RequestCallback() {
				

				@Override
				public void onTimeout() {
					if (progressHud != null)
						progressHud.dismiss();
					
				}
				
				@Override
				public void onStart() {
				}
				
				@Override
				public void onSuccess(String data) {
					if (progressHud != null)
						progressHud.dismiss();
					// Page one replaces the list, so a refresh does not duplicate rows.
					if(pageIndex == 1){
						drugList.clear();
					}
					
					if (!StringUtils.isEmpty(data)) {
						Gson gson = new Gson();
						DrugData info = gson.fromJson(data, DrugData.class);
						// Return code 1002 shows the server message and opens the login screen,
						// and 1003 shows the timeout string. Only code 1 is read as data here; any
						// other code leaves the list as it was.
						if (info.getReturnCode() == 1002) {
							showToast(info.getReturnMsg());
							LoginActivity.start(PlatformDrugListActivity.this);
						} else if (info.getReturnCode() == 1003) {
							showToast(context.getString(
									R.string.requestTimeout));
							
						} else if (info.getReturnCode() == 1) {
							List<DrugBean> drugs = info.getData();
							if (drugs != null && drugs.size() > 0) {
								drugList.addAll(drugs);
								// A page with fewer than 20 rows is treated as the last one. For
								// example, 20 rows keep load-more on and 7 rows turn it off.
								if(drugs.size() < 20){
									drugListView.setCanLoadMore(false);
								}else{
									drugListView.setCanLoadMore(true);
								}
								drugAdapter.setData(drugList);
								// Newly added rows may be unselected, so the select-all check is
								// cleared when the counts differ, for example 20 selected of 40
								// loaded.
								if(selectAllImage.isSelected() && drugAdapter.getSelectedCount() != drugList.size()){
									selectAllImage.setSelected(false);
								}
							}else if(pageIndex >1){
								pageIndex--;
							}
							
						}
						// Runs for any non-empty body, including error codes. The list shows if it
						// holds rows; otherwise the empty view names the category.
						if (drugList.size()>0) {
							pullRefreshLayout.setVisibility(View.VISIBLE);
							pullRefreshLayout.setPullToRefresh(true);
							emptyView.setVisibility(View.GONE);
						}else{
							pullRefreshLayout.setPullToRefresh(false);
							pullRefreshLayout.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
							
							noDrugText.setText(String.format("对不起，暂无\"%s\"相关的药品", drugType.getMedicineClassName()));
						}
					}

					// Both indicators are reset whether the load came from pull-to-refresh or from
					// load-more.
					pullRefreshLayout.refreshComplete();
					drugListView.loadMoreComplete();
				}
				
				@Override
				public void onNetworkError() {
					if (progressHud != null)
						progressHud.dismiss();
					showToast("网络错误");
					// Undoes the load-more increment so the same page is requested next time; page
					// one never drops below 1.
					if (pageIndex > 1) {
						pageIndex--;
					}
					pullRefreshLayout.refreshComplete();
					drugListView.loadMoreComplete();
				}
				
				@Override
				public void onFinish() {
					if (progressHud != null)
						progressHud.dismiss();
					// Does the same rollback and indicator reset as a network error, but with a
					// generic failure toast.
					showToast("请求失败");
					if (pageIndex > 1) {
						pageIndex--;
					}
					pullRefreshLayout.refreshComplete();
					drugListView.loadMoreComplete();
				}
			}, param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same paging scheme as loadDrugs, but keyed on searchPageIndex and filtered by the
	 * trimmed search text.
	 */
	void searchDrugs(){
		JSONObject param = new JSONObject();
		try {
			param.put("currentIndex", searchPageIndex);
			param.put("medicineName", searchEdit.getText().toString()
					.trim());
			param.put("medicineClassId",drugType.getMedicineClassId());
			param.put("isFilterShopMedicine",0);

			queryRequest("shop/auth/medicine/platform/find", new RequestCallback() {

				@Override
				public void onTimeout() {
					if (progressHud != null)
						progressHud.dismiss();
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(String data) {
					if (progressHud != null)
						progressHud.dismiss();
					if (searchPageIndex == 1) {
						drugList.clear();
					}

					if (!StringUtils.isEmpty(data)) {
						pullRefreshLayout.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);

						Gson gson = new Gson();
						DrugData info = gson.fromJson(data, DrugData.class);
						// Unlike loadDrugs, any code other than 1002 and 1003 is read as data, and
						// the list is shown before parsing.
						if (info.getReturnCode() == 1002) {
							showToast(info.getReturnMsg());
							LoginActivity.start(PlatformDrugListActivity.this);
						} else if (info.getReturnCode() == 1003) {
							showToast(context.getString(
									R.string.requestTimeout));
						} else {
							List<DrugBean> drugs = info.getData();
							if (drugs != null && drugs.size() > 0) {
								drugList.addAll(drugs);
								if (drugs.size() < 20) {
									drugListView.setCanLoadMore(false);
								} else {
									drugListView.setCanLoadMore(true);
								}

								drugAdapter.setData(drugList);
								if(selectAllImage.isSelected() && drugAdapter.getSelectedCount() != drugList.size()){
									selectAllImage.setSelected(false);
								}
							}else if(searchPageIndex >1){
								searchPageIndex--;
							}
						}
					}

					// When no rows are held, the empty view names the raw search text instead of
					// the category.
					if (drugList.size() == 0) {
						pullRefreshLayout.setPullToRefresh(false);
						pullRefreshLayout.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						noDrugText.setText(String.format("对不起，暂无\"%s\"相关的药品",
								searchEdit.getText()
										.toString()));
					} else {
						pullRefreshLayout.setPullToRefresh(true);
						pullRefreshLayout.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}

					pullRefreshLayout.refreshComplete();
					drugListView.loadMoreComplete();
				}

				@Override
				public void onNetworkError() {
					if (progressHud != null)
						progressHud.dismiss();
					showToast("网络错误");
					if (searchPageIndex > 1) {
						searchPageIndex--;
					}
					pullRefreshLayout.refreshComplete();
					drugListView.loadMoreComplete();
				}

				@Override
				public void onFinish() {
					if (progressHud != null)
						progressHud.dismiss();
					showToast("请求失败");
					if (searchPageIndex > 1) {
						searchPageIndex--;
					}
					pullRefreshLayout.refreshComplete();
					drugListView.loadMoreComplete();
				}
			}, param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Posts the ids through sendRequest. On return code 1 it clears the selection, greys the add
	 * button and calls autoRefresh, which runs the pull-to-refresh handler and reloads page one of
	 * the active mode.
	 */
	private void saveDrugs(JSONObject param){
		sendRequest("shop/auth/medicine/save",
				new RequestCallback() {
					
					@Override
					public void onTimeout() {
						if (progressHud != null)
							progressHud.dismiss();
						
					}
					
					@Override
					public void onSuccess(String data) {
						if (progressHud != null)
							progressHud.dismiss();
						Gson gson = new Gson();
						BaseBean bean = gson.fromJson(data,
								BaseBean.class);
						if (bean.getReturnCode() == 1) {
							// The count is read before clear(), so the toast shows how many drugs
							// were sent.
							showToast(String.format("成功添加%d件药品", selectedDrugs.size()));
							selectedDrugs.clear();
							if(selectAllImage.isSelected()){
								selectAllImage.setSelected(false);
							}
							hasSelection = false;
							addLayout.setBackgroundResource(R.color.pinkishGreyTwo);
							pullRefreshLayout.autoRefresh();
						} else {
							showToast(bean.getReturnMsg());
						}
					}
					
					@Override
					public void onStart() {
					}
					
					@Override
					public void onFinish() {
						if (progressHud != null)
							progressHud.dismiss();
					}
					
					@Override
					public void onNetworkError() {
						if (progressHud != null)
							progressHud.dismiss();
					}
				}, param);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.btn_search:

			// This button leaves search mode: it hides the keyboard and the button, empties the
			// box and reloads page one of the category list.
			pullRefreshLayout.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
		    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		    
			searchButton.setVisibility(View.GONE);
			searchEdit.clearFocus();
			searchEdit.setText("");
			searchMode = false;
			
			drugList.clear();
			drugAdapter.clearData();
			pageIndex = 1;
			progressHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
					.setLabel("请稍候...")
					.show();
			loadDrugs();
			break;
		case R.id.foot_view:
			// Toggles select-all on the adapter, mirrors the state in the check image, and then
			// redraws the list.
			if(!selectAllImage.isSelected()){
				drugAdapter.selectAll(true);
				selectAllImage.setSelected(true);
			}else{
				drugAdapter.selectAll(false);
				selectAllImage.setSelected(false);
			}
			drugAdapter.notifyDataSetChanged();
			break;
		case R.id.imageView_qr:
			ScanActivity.startScan(this, new ScanActivity.ScanResultListener() {
				@Override
				public void onResult(ScanResultModel result) {
					// Only scan type 0 is handled. The matched medicine's name becomes the search
					// text with the cursor at its end, and a new search starts from page one;
					// other results are ignored.
					if(result.getScanType() == 0){
						DrugBean medicine = result.getMedicine();
						searchEdit.setText(medicine.getMedicineName());
						searchEdit.setSelection(searchEdit.getText()
								.toString().length());
						searchMode = true;
						drugList.clear();
						drugAdapter.clearData();
						searchPageIndex = 1;
						searchDrugs();
					}
				}
			});
			break;
		case R.id.imageView_textclean:
            searchEdit.setText("");
            clearImage.setVisibility(View.INVISIBLE);
			break;
		case R.id.relativeLayout_add:
			// A non-empty selection is needed; otherwise only a toast is shown.
			if(selectedDrugs == null || selectedDrugs.size() == 0){
				showToast("请选择药品");
				return;
			}
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

			View contentView = View.inflate(context, R.layout.layout_addtoshop, null);
			TextView title = (TextView) contentView.findViewById(R.id.textView_addtitle);
			title.setText(String.format("添加%d件商品到本店药品库中", selectedDrugs.size()));
			contentView.findViewById(R.id.alertbg).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Sends only the selected ids.
			contentView.findViewById(R.id.button_onlyadd).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					JSONArray idArray = new JSONArray();
					for(DrugBean drugBean:selectedDrugs) {
						idArray.put(drugBean.getMedicineId());
					}
					JSONObject param = new JSONObject();
					try {
						param.put("medicineIds", idArray);
						saveDrugs(param);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// Sends the same ids plus isAdded set to 1.
			contentView.findViewById(R.id.button_addandon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					JSONArray idArray = new JSONArray();
					for(DrugBean drugBean:selectedDrugs) {
						idArray.put(drugBean.getMedicineId());
					}
					JSONObject param = new JSONObject();
					try {
						param.put("medicineIds", idArray);
						param.put("isAdded", 1);
						saveDrugs(param);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			// The window is stretched to fill the parent, so the full-screen layout covers the
			// screen and a tap on its alertbg background dismisses the dialog.
			Window window = dialog.getWindow();
			if (dialog != null) {
				if (window != null) {
					WindowManager.LayoutParams attr = window.getAttributes();
					if (attr != null) {
						attr.height = WindowManager.LayoutParams.MATCH_PARENT;
						attr.width = WindowManager.LayoutParams.MATCH_PARENT;
						attr.gravity = Gravity.CENTER;
						window.setAttributes(attr);
					}
				}
			}
		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		// The overlay added in initPositionTip is removed only when the activity is finishing.
		// initPositionTip runs only from onCreate, so removing it on a plain stop would leave it
		// missing when the activity comes back.
		if (isFinishing()) {
			WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			mWindowManager.removeViewImmediate(positionTip);
		}
		super.onStop();
	}

	@Override
	public boolean onKey(View arg0, int keyCode, KeyEvent event) {
		// Acts only on the key-up of Enter, so one press runs one search. Every path returns
		// false, which leaves the key event to the default handling.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			if (searchEdit.getText().toString().trim().length() < 1) {
				showToast("请输入搜索关键字");
				return false;
			} else {
				submitSearch();
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Hides the keyboard, then clears the list and starts a search from page one. Blank or
	 * whitespace-only text just shows a toast.
	 */
	private void submitSearch(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
	    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

	    if (searchEdit.getText().toString().trim().length() < 1) {
	        showToast("请输入搜索关键字");
	    } else {
	        searchMode = true;
	        drugList.clear();
			drugAdapter.clearData();
			searchPageIndex = 1;
			searchDrugs();
	    }
	}
	TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear icon shows only while the trimmed text is non-empty; for example, a box
			// holding only spaces keeps it hidden.
			if (searchEdit.getText().toString().trim().length() > 0) {
				clearImage.setVisibility(View.VISIBLE);
			} else {
				clearImage.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	public void onFocusChange(View arg0, boolean hasFocus) {
		// Gaining focus only ever shows the search button; the button's own click hides it again.
		if(hasFocus){
			searchButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

    /**
     * Called by pull-to-refresh, by autoRefresh after a save, and by onSelectionReset. It resets
     * only the active mode's counter, so the other mode keeps its page.
     */
    private void refreshList() {
        drugAdapter.clearData();
        if (searchMode) {
        	searchPageIndex = 1;
            searchDrugs();
        } else {
        	pageIndex = 1;
            loadDrugs();
        }
    }

	@Override
	public void onSelectionChanged(List<DrugBean> list) {
		// In IM mode the first drug in the list is taken as the pick, so the list must hold at
		// least one element.
		if(fromIM){
			progressHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
					.setLabel("请稍候...")
					.show();
			final DrugBean drug = list.get(0);
			
			// A drug not yet in the shop is first saved with isAdded 1, and the bean the server
			// returns is posted. An already added drug is posted as it is. Either way, SET_OFFER
			// goes out on the default EventBus and the activity finishes.
			if(!drug.isAdded()){
				Map params = new HashMap();
				params.put("bmMedicineId", drug.getMedicineId());
				params.put("isAdded", 1);
				MedicineApi2.saveSingleMedicine(params, new ResponseCallback(this) {
					@Override
					public void onResponse(ResponseEntity response) {
						if(response.getReturnCode() == 1){

							DrugBean newDrug = (DrugBean)response.getData();
							PlatformQuote quote = new PlatformQuote();
							quote.setDrugBean(newDrug);
							
							EventMessage<PlatformQuote> event = new EventMessage<PlatformQuote>();
							event.setEventType("SET_OFFER");
							event.setMessage(quote);
							EventBus.getDefault().post(event);
							
							finish();
						}else{
							showToast(response.getReturnMsg());
						}
					}
				});
			}else{
				PlatformQuote quote = new PlatformQuote();
				quote.setDrugBean(drug);
				EventMessage<PlatformQuote> event = new EventMessage<PlatformQuote>();
				event.setEventType("SET_OFFER");
				event.setMessage(quote);
				EventBus.getDefault().post(event);
				
				finish();
			}
			
		}else{
			selectedDrugs = list;
			if(list.size() > 0){
				showAddButton();
			}else{
				hasSelection = false;
				addLayout.setBackgroundResource(R.color.pinkishGreyTwo);
			}
			
			// The select-all check follows count equality. For example, 20 selected of 20 loaded
			// checks it, 19 of 20 clears it, and 0 of 0 also checks it.
			if(list.size() == drugList.size()){
				selectAllImage.setSelected(true);
			}else{
				selectAllImage.setSelected(false);
			}
		}
	}

	@Override
	public void onEditPrice(DrugBean drug) {
	}



	@Override
	public void onDrugClicked(DrugBean bean) {
		// Reuses the add-to-shop layout with relabeled buttons: the first only closes the dialog,
		// and the second opens the price dialog for this drug.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		View contentView = View.inflate(context, R.layout.layout_addtoshop, null);
		TextView title = (TextView) contentView.findViewById(R.id.textView_addtitle);
		title.setText("将该药品添加至药品库并报价");
		Button onlyAdd = (Button)contentView.findViewById(R.id.button_onlyadd);
		onlyAdd.setText("取消");
		Button addAndOn = (Button)contentView.findViewById(R.id.button_addandon);
		addAndOn.setText("添加并报价");

		contentView.findViewById(R.id.alertbg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		onlyAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		addAndOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PriceAlertDialog.Builder builder = new PriceAlertDialog.Builder(context, bean, true);
				// Stored so that onPriceConfirmed and onClose can dismiss it later.
				quoteDialog = builder.create();
				quoteDialog.show();
			}
		});
		dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		Window window = dialog.getWindow();
		if (dialog != null) {
			if (window != null) {
				WindowManager.LayoutParams attr = window.getAttributes();
				if (attr != null) {
					attr.height = WindowManager.LayoutParams.MATCH_PARENT;
					attr.width = WindowManager.LayoutParams.MATCH_PARENT;
					attr.gravity = Gravity.CENTER;
					window.setAttributes(attr);
				}
			}
		}
	}


	@Override
	public void onPriceConfirmed(final DrugBean drug, final float quotePrice, Boolean save, int count) {
		// Saves the drug into the shop with isAdded 1. The price is sent only when save is true,
		// but quotePrice is always put on the returned quote.
		Map params = new HashMap();
		params.put("bmMedicineId", drug.getMedicineId());
		params.put("isAdded",1);
		if(save) {
			params.put("price", quotePrice);
		}
		MedicineApi2.saveSingleMedicine(params, new ResponseCallback(this) {
			@Override
			public void onResponse(ResponseEntity response) {
				if (response.getReturnCode() == 1) {
					quoteDialog.dismiss();
					
					DrugBean newDrug = (DrugBean)response.getData();
					PlatformQuote quote = new PlatformQuote();
					quote.setDrugBean(newDrug);
					quote.setPrice(quotePrice);

					// IM callers get a SET_OFFER event, and other callers get the quote as the
					// "drug" extra of an OK result. quoteDialog is dismissed only on success, so
					// an error toast leaves it open for another try.
					if(fromIM) {
						EventMessage<PlatformQuote> event = new EventMessage<>();
						event.setEventType("SET_OFFER");
						event.setMessage(quote);
						EventBus.getDefault().post(event);
					} else {
						Intent intent = new Intent();
						intent.putExtra("drug", quote);
						setResult(RESULT_OK, intent);
					}
					finish();
				} else {
					showToast(response.getReturnMsg());
				}
			}
		});
	}

	@Override
	public void onClose() {
		// quoteDialog is set only in onDrugClicked, so this relies on that dialog having been
		// opened there.
		quoteDialog.dismiss();
	}
	
	@Override
	public void onSelectionReset() {
		// Clears the select-all check and reloads page one of the active mode.
		if(selectAllImage.isSelected()){
			selectAllImage.setSelected(false);
		}
		refreshList();
	}

	@Override
	public void onSelectionEmpty() {
		// Only the check is cleared; the list is not reloaded.
		if(selectAllImage.isSelected()){
			selectAllImage.setSelected(false);
		}
	}
}
