/*
 * Lets the user browse the platform drugs of one category, pick some and add them to the shop's
 * own drug library. The category comes in as the "drugtype" intent extra. Rows reach the list from
 * a paged endpoint in two modes: category browsing with pageIndex, or name search with
 * searchPageIndex. The searching flag decides which mode pull-to-refresh and load-more use.
 * Selection changes come back through the adapter callbacks into selectedDrugs, and the add bar
 * then posts the chosen medicine ids to the save endpoint.
 */
package com.fenbetor.egodrug.drugstore.module.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.base.BaseBean;
import com.fenbetor.android.http.RequestCallback;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MedicineApi;
import com.fenbetor.egodrug.drugstore.model.DrugBean;
import com.fenbetor.egodrug.drugstore.model.DrugData;
import com.fenbetor.egodrug.drugstore.model.DrugType;
import com.fenbetor.egodrug.drugstore.model.ScanResultModel;
import com.fenbetor.egodrug.drugstore.module.barCode.ScanActivity;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.DrugQuote;
import com.fenbetor.egodrug.drugstore.module.manager.ReportMissing.MedicineReportMissingDetailActivity;
import com.fenbetor.egodrug.drugstore.module.manager.adapter.DrugListAdapter;
import com.fenbetor.egodrug.drugstore.module.manager.adapter.QuoteAdapter;
import com.fenbetor.egodrug.drugstore.module.user.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加商品 用于添加平台商品到自己的药品库中
 *
 */
public class DrugAddActivity extends BaseActivity implements
		View.OnFocusChangeListener, View.OnKeyListener, AbsListView.OnScrollListener,
		QuoteAdapter.QuoteDeleteListener,DrugListAdapter.SelectionListener {
	
	/**
	 * Height in pixels of one row of the quote panel list, measured once by showQuotePanel; 0
	 * means it has not been measured yet.
	 */
	private int itemHeight = 0;
	/**
	 * Chooses the loader for refresh and load-more: true uses searchPlatformDrugs with
	 * searchPageIndex, false uses loadPlatformDrugs with pageIndex. performSearch and a scan set
	 * it to true; the search button case of onClick sets it to false.
	 */
	private boolean searching;

	// 下拉加载提示框
	private PtrClassicFrameLayout pullRefreshLayout;

	// 药品列表控件
	private EndlessListView drugListView;

	/**
	 * Adapter of the main list; it also holds the selection and the quote prices, and reports back
	 * through onSelectionChanged and onDrugClicked.
	 */
	private DrugListAdapter quoteAdapter;
	/**
	 * Rows gathered over all loaded pages; a success reply for page 1 clears it, and the whole
	 * list is passed to the adapter again after each page.
	 */
	private List<DrugBean> drugList = new ArrayList<DrugBean>();
	private List<DrugBean> cachedDrugs = new ArrayList<DrugBean>();


	private RelativeLayout emptyLayout;

	/**
	 * 1-based page number for category browsing. Load-more increments it before the request, and
	 * an empty page or a failure rolls it back by one, but never below 1.
	 */
	private int pageIndex = 1;
	/**
	 * 1-based page number for name search, kept in the same way as pageIndex but reset to 1
	 * whenever a new search starts.
	 */
	private int searchPageIndex = 1;

	// 搜索输入框
	private EditText searchEdit;

	// 搜索按钮
	private TextView searchButton;

	// 删除搜索内容按钮
	private ImageView cleanButton;


	// 扫码按钮
	private ImageView qrImage;

	// 无药品提示
	private TextView noDrugText;

	private RelativeLayout footView;

	//商品药品数字
	private TextView totalCountText; 

	/**
	 * Panel listing quote prices; the quote-list button toggles it, and a save, a clear or
	 * deleting the last quote hides it.
	 */
	private RelativeLayout quoteListLayout;

	/**
	 * Looked up by the same id as addButtonLayout, so both fields refer to one view;
	 * onSelectionChanged and updateSelectedCount both set its background.
	 */
	private RelativeLayout addBar;

	private RelativeLayout addButtonLayout;
	private TextView quoteCountText;
	private TextView quoteTotalText;

	/**
	 * Null until the adapter first calls onSelectionChanged, which is why the add case checks for
	 * null before reading its size.
	 */
	private List<DrugBean> selectedDrugs;

	/**
	 * Shows the list from quoteAdapter.getQuotePrices, copied in by showQuotePanel and onDelete.
	 */
	private ListView chooseListView;

	private QuoteAdapter chooseAdapter;

	/**
	 * Category passed in by the caller; both loaders read its medicineClassId on every request.
	 */
	DrugType drugType;
	
	/**
	 * The views must exist before loadTypeCount's reply writes totalCountText and before the
	 * delayed refresh starts loading.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_drug_add);
		
		drugType = (DrugType)this.getIntent().getSerializableExtra("drugtype");
		
		initTitleBar();
		initRefreshAndList();
		initViews();
		
		loadTypeCount();
		// The refresh starts 100 ms later, after layout. It reaches refreshList through the
		// PtrHandler, and because searching is still false this loads category page 1.
		new Handler().postDelayed(new Runnable() {
            public void run() {
               pullRefreshLayout.autoRefresh();
            }
        }, 100);
		
	}
	
	/**
	 * Sets the fixed title and hides the unused right-hand button of the shared title bar.
	 */
	protected void initTitleBar() {
		
		TextView title = (TextView) findViewById(R.id.module_title);
		Button mBtnEdit = (Button) findViewById(R.id.top_right_btn);

		title.setText("添加药品");
		mBtnEdit.setVisibility(View.GONE);

	}
	private void initRefreshAndList(){
		pullRefreshLayout = (PtrClassicFrameLayout) findViewById(R.id.main_pull_refresh_view);
		drugListView = (EndlessListView) findViewById(R.id.lv_endlistview);

		// Every pull-down goes through refreshList, which resets the active page counter to 1
		// before loading.
		pullRefreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrame frame) {
				refreshList();
			}
		});
		
		// Increments the counter of the active mode before the request. Example: pageIndex 3
		// becomes 4; on a network error or an empty page it drops back to 3, so the next load-more
		// asks for page 4 again.
		drugListView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (searching) {
					searchPageIndex++;
					searchPlatformDrugs();
				} else {
					pageIndex++;
					loadPlatformDrugs();
				}
			}
		});
		
		// 解决pullRefreshView与listView滑动的冲突问题
		drugListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// Gives touch interception back to the pull layout only when the first row sits
			// exactly at the top. Pull-down then starts a refresh instead of scrolling the list.
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0) {
					View topChildView = drugListView.getChildAt(0);
					if (topChildView != null && topChildView.getTop() == 0) {
						pullRefreshLayout
								.requestDisallowInterceptTouchEvent(false);
					}
				}

			}
		});
		
	}

	/**
	 * Binds the search box, the buttons and both adapters. The activity is the click listener for
	 * each button, and onClick dispatches them by view id.
	 */
	protected void initViews() {


		// 报价列表界面
		findViewById(R.id.imageButton_quote_list).setOnClickListener(this);
		quoteListLayout = (RelativeLayout) findViewById(R.id.relativeLayout_list);

		// 扫码按钮
		qrImage = (ImageView) findViewById(R.id.imageView_qr);
		qrImage.setVisibility(View.VISIBLE);
		qrImage.setOnClickListener(this);
		
		// 搜索框
		searchEdit = (EditText) findViewById(R.id.module_edit_title);
		searchEdit.setHint("搜索平台药品");
		searchEdit.setOnFocusChangeListener(this);
		searchEdit.setOnKeyListener(this);
		searchEdit.addTextChangedListener(searchTextWatcher);
		// 搜索按钮
		searchButton = (TextView) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);

		// 搜索内容删除按钮
		cleanButton = (ImageView) findViewById(R.id.imageView_textclean);
		cleanButton.setOnClickListener(this);

		findViewById(R.id.quote_clean).setOnClickListener(this);
		
		totalCountText = (TextView) findViewById(R.id.tv_allcount); 
		quoteCountText = (TextView) findViewById(R.id.View_quote_count);
		quoteTotalText = (TextView) findViewById(R.id.textView_quote_count);

		//列表
		quoteAdapter = new DrugListAdapter(this);
		drugListView.setAdapter(quoteAdapter);
		// The adapter also handles row taps itself, using its own OnItemClickListener
		// implementation.
		drugListView.setOnItemClickListener(quoteAdapter);
		

		addButtonLayout = (RelativeLayout) findViewById(R.id.relativeLayout_add);
		findViewById(R.id.relativeLayout_quickonline).setOnClickListener(this);
		
		
		footView = (RelativeLayout) findViewById(R.id.foot_view);
		footView.setOnClickListener(this);
		
		addBar = (RelativeLayout) findViewById(R.id.relativeLayout_add);
		addBar.setOnClickListener(this);
		
		emptyLayout = (RelativeLayout) findViewById(R.id.relativeLayout_empty);
		noDrugText = (TextView) findViewById(R.id.textView_nodrug);
		findViewById(R.id.textView_report).setOnClickListener(this);

		chooseListView = (ListView)findViewById(R.id.listView_choose);
		chooseAdapter = new QuoteAdapter(this);
		
		chooseListView.setAdapter(chooseAdapter);

		// Starts the add bar grey when the adapter reports no selection and green otherwise.
		if(quoteAdapter.getSelectedCount() == 0) {
			addBar.setBackgroundResource(R.color.pinkishGreyTwo);
		}else{
			highlightAddBar();
		}
	}

	/**
	 * Fetches the platform drug count and shows it as, for example, "125种". A return code of 1
	 * means success, and the data is cast to Integer.
	 */
	private void loadTypeCount() {

		MedicineApi.getPlatformDrugCount(new ResponseCallback(DrugAddActivity.this) {

			@Override
			public void onResponse(ResponseEntity response) {
				if(response.getReturnCode() == 1) {
					Integer count = (Integer)response.getData();
					totalCountText.setText(String.format("%d种",count));
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private void highlightAddBar(){
		addBar.setBackgroundResource(R.color.jadegreen);
	}

	// 从服务器加载数据
	private void loadPlatformDrugs() {

		JSONObject param = new JSONObject();

		try {
			param.put("currentIndex", pageIndex);
			param.put("medicineClassId", drugType.getMedicineClassId());

			// 从平台请求药品
			request("shop/auth/medicine/platform/find",
					new RequestCallback() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(String data) {

							if (progressHud != null) {
								progressHud.dismiss();
							}
							
							// Clearing happens only when the reply arrives, so the old rows stay
							// visible while page 1 reloads.
							if (pageIndex == 1) {
								// 清空数据
								drugList.clear();
							}
							
							if (!StringUtils.isEmpty(data)) {

								Gson gson = new Gson();
								DrugData info = gson.fromJson(data,
										DrugData.class);
								if (info.getReturnCode() == 1002) {
									showToast(info.getReturnMsg());
									// Code 1002 shows the server message and opens the login
									// screen.
									LoginActivity.start((Context) DrugAddActivity.this);
								} else if (info.getReturnCode() == 1003) {
									showToast(context.getString(R.string.requestTimeout));
								} else if (info.getReturnCode() == 1) {
									List<DrugBean> drugs = info.getData();
									if (drugs != null && drugs.size() > 0) {
										drugList.addAll(drugs);
										// A page shorter than 20 rows is treated as the last one
										// and stops load-more. Example: 20 rows keeps load-more
										// on, 13 rows turns it off.
										if(drugs.size() < 20){
											drugListView.setCanLoadMore(false);
										}else{
											drugListView.setCanLoadMore(true);
										}

										quoteAdapter.setDrugs(drugList);
									} else {
										// An empty page rolls the counter back, so a later
										// load-more asks for the same page again.
										if (pageIndex > 1) {
											pageIndex = pageIndex - 1;
										}
									}
								}

								// The empty state for category browsing shows a retry message and
								// hides the report-missing link, unlike the search empty state.
								if (drugList.size() > 0) {
									pullRefreshLayout.setVisibility(View.VISIBLE);
									pullRefreshLayout.setPullToRefresh(true);
									emptyLayout.setVisibility(View.GONE);
								} else {
									
									pullRefreshLayout.setPullToRefresh(false);
									pullRefreshLayout.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.VISIBLE);
									findViewById(R.id.textView_report).setVisibility(View.INVISIBLE);
									noDrugText.setText(String.format("对不起，暂无相关的药品，请重试。"));
								}
							}
							// Both indicators are ended because the same callback serves
							// pull-to-refresh and load-more requests.
							pullRefreshLayout.refreshComplete();
							drugListView.loadMoreComplete();
						}

						@Override
						public void onTimeout() {
							if (progressHud != null) {
								progressHud.dismiss();
							}
							showToast("网络超时");
							pullRefreshLayout.refreshComplete();
							drugListView.loadMoreComplete();

						}

						@Override
						public void onNetworkError() {
							if (progressHud != null) {
								progressHud.dismiss();
							}
							showToast("网络错误");
							// Rolls back the page that failed so the next load-more retries it.
							if (pageIndex > 1) {
								pageIndex = pageIndex - 1;
							}
							pullRefreshLayout.refreshComplete();
							drugListView.loadMoreComplete();

						}

						@Override
						public void onFinish() {
							if (progressHud != null) {
								progressHud.dismiss();
							}
							showToast("网络请求失败");
							if (pageIndex > 1) {
								pageIndex = pageIndex - 1;
							}
							pullRefreshLayout.refreshComplete();
							drugListView.loadMoreComplete();

						}

					}, param);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	// 搜索平台
	void searchPlatformDrugs() {

		JSONObject param = new JSONObject();

		try {
			param.put("currentIndex", searchPageIndex);
			param.put("medicineName", searchEdit.getText().toString().trim());
			param.put("medicineClassId", drugType.getMedicineClassId());

			request("shop/auth/medicine/platform/find",
					new RequestCallback() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(String data) {
							if (progressHud != null) {
								progressHud.dismiss();
							}
							
							// As in browsing, page 1 clears the gathered rows only once the reply
							// has arrived.
							if (searchPageIndex == 1) {
								// 清空数据
								drugList.clear();
							}
							if (!StringUtils.isEmpty(data)) {
								pullRefreshLayout.setVisibility(View.VISIBLE);
								emptyLayout.setVisibility(View.GONE);

								Gson gson = new Gson();
								DrugData info = gson.fromJson(
										data, DrugData.class);
								if (info.getReturnCode() == 1002) {
									showToast(info
											.getReturnMsg());
									LoginActivity.start((Context) DrugAddActivity.this);
								} else if (info.getReturnCode() == 1003) {
									showToast(context
											.getString(R.string.requestTimeout));
								} else {
									List<DrugBean> drugs = info
											.getData();
									if (drugs != null && drugs.size() > 0) {
										drugList.addAll(drugs);
										// Same 20-row rule as browsing: a short page ends
										// load-more for this search.
										if(drugs.size() < 20){
											drugListView.setCanLoadMore(false);
										}else{
											drugListView.setCanLoadMore(true);
										}
										quoteAdapter.setDrugs(drugList);
									} else {

										// An empty search page rolls searchPageIndex back by one,
										// but not below 1.
										if (searchPageIndex > 1) {
											searchPageIndex = searchPageIndex - 1;
										}
									}
								}
							}
							// The empty-state check runs even when the reply string was empty, so
							// a blank reply on page 1 shows the report link.
							if (drugList.size() == 0) {
								pullRefreshLayout.setPullToRefresh(false);
								pullRefreshLayout.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.VISIBLE);
								findViewById(R.id.textView_report).setVisibility(View.VISIBLE);
								noDrugText.setText("当前药品库中无此药品");
							} else {
								pullRefreshLayout.setPullToRefresh(true);
								pullRefreshLayout.setVisibility(View.VISIBLE);
								emptyLayout.setVisibility(View.GONE);
							}

							pullRefreshLayout.refreshComplete();
							drugListView.loadMoreComplete();
						}

						@Override
						public void onTimeout() {
							if (progressHud != null) {
								progressHud.dismiss();
							}
							showToast("网络超时");
							pullRefreshLayout.refreshComplete();
							drugListView.loadMoreComplete();

						}

						@Override
						public void onNetworkError() {
							if (progressHud != null) {
								progressHud.dismiss();
							}
							showToast("网络错误");
							if (searchPageIndex > 1) {
								searchPageIndex = searchPageIndex - 1;
							}
							pullRefreshLayout.refreshComplete();
							drugListView.loadMoreComplete();

						}

						@Override
						public void onFinish() {
							if (progressHud != null) {
								progressHud.dismiss();
							}
							showToast("请求失败");
							if (searchPageIndex > 1) {
								searchPageIndex = searchPageIndex - 1;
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
	 * Submits the prepared param to the save endpoint. On code 1 it clears the selection, the
	 * quote prices and the panel, then refreshes the list in the current mode from page 1. Other
	 * codes show the server message.
	 */
	private void saveDrugs(JSONObject param){


		submit("shop/auth/medicine/save",
			new RequestCallback() {
				@Override
				public void onStart() {
					
				}
	
				@Override
				public void onSuccess(String data) {
					if (progressHud != null) {
						progressHud.dismiss();
					}
					Gson gson = new Gson();
					BaseBean bean = gson.fromJson(data, BaseBean.class);
					
					if(bean.getReturnCode() == 1) {
						
						// The count must be read here, before selectedDrugs.clear below empties
						// the list.
						showToast(String.format("成功添加%d件药品",selectedDrugs.size()));
						quoteAdapter.selectAll(false);
						quoteAdapter.clearQuotePrices();
						quoteListLayout.setVisibility(View.GONE);
						
						selectedDrugs.clear();
						updateSelectedCount();
						// 刷新一次
						pullRefreshLayout.autoRefresh();
					
					}else{
						showToast(bean.getReturnMsg());
					}
					
				}
	
				@Override
				public void onFinish() {
					if (progressHud != null) {
						progressHud.dismiss();
					}
					showToast("请求失败");
				}
	
				@Override
				public void onNetworkError() {
					if (progressHud != null) {
						progressHud.dismiss();
					}
					showToast("网络出错");
				}
	
				@Override
				public void onTimeout() {
					if (progressHud != null) {
						progressHud.dismiss();
					}
					showToast("网络超时");
				}
			}, param);
		
	}
	
	

	@Override
	public void onClick(View v) {
		// The base class handles its own views first; the switch here covers only this screen's
		// ids.
		super.onClick(v);
		switch (v.getId()) {

			case R.id.imageButton_quote_list:
				// Opens the panel only when at least one quote price exists, since showQuotePanel
				// measures row 0.
				if (quoteListLayout.getVisibility() == View.GONE) {
					if(quoteAdapter.getQuotePrices().size() > 0) {
						showQuotePanel();
					}
				}else{
					quoteListLayout.setVisibility(View.GONE);
				}
				break;
			// Leaves search mode: it clears the text, sets searching to false, empties the list
			// and reloads category page 1. A spinner shows while loading, and the request
			// callbacks dismiss it.
			case R.id.btn_search: { // query button
				pullRefreshLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 隐藏输入法
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				searchButton.setVisibility(View.GONE);

				searchEdit.clearFocus();
				searchEdit.setText("");
				searching = false;
				drugList.clear();
				quoteAdapter.clearDrugs();
				
				this.pageIndex = 1;
				this.progressHud = KProgressHUD
						.create(this)
						.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
						.setLabel("请稍候...").show();
				loadPlatformDrugs();
			}
				break;
			// Only empties the text; the text watcher would also hide the button, and it is hidden
			// here explicitly as well.
			case R.id.imageView_textclean:
				searchEdit.setText("");
				cleanButton.setVisibility(View.INVISIBLE);
				break;
			case R.id.imageView_qr: // scan button

				// Scan type 0 carries a medicine. If its id is positive, that one row is shown
				// without a request; otherwise, for example with id null or 0, the scanned name is
				// searched from page 1.
				ScanActivity.startScan(this, new ScanActivity.ScanResultListener() {
					@Override
					public void onResult(ScanResultModel result) {
						if(result.getScanType() == 0) {
							DrugBean medicine = result.getMedicine();
							searchEdit.setText(medicine.getMedicineName());
							searchEdit.setSelection(searchEdit.getText().toString().length());

							searching = true;
							drugList.clear();
							quoteAdapter.clearDrugs();
							searchPageIndex = 1;

							if(medicine.getMedicineId() !=null && medicine.getMedicineId() > 0) {
								drugList.add(medicine);
								quoteAdapter.setDrugs(drugList);
								pullRefreshLayout.setVisibility(View.VISIBLE);
								emptyLayout.setVisibility(View.GONE);

							} else {
								searchPlatformDrugs();
							}

						}
					}
				});
				break;
			// Drops every selection and quote price and closes the panel; notifyDataSetChanged
			// redraws the rows without their selection marks.
			case R.id.quote_clean: // clear button
				quoteAdapter.selectAll(false);
				quoteAdapter.clearQuotePrices();
				quoteListLayout.setVisibility(View.GONE);
				quoteAdapter.notifyDataSetChanged();
				break;
			case R.id.textView_report:
				MedicineReportMissingDetailActivity.start(context);
				break;
			case R.id.relativeLayout_add:
				// Ignored while the empty state is showing; with no selection it only shows a
				// toast.
				if(emptyLayout.getVisibility() != View.VISIBLE) {
					if(selectedDrugs == null || selectedDrugs.size() == 0) {
						showToast("请选择药品");
					} else {

						final AlertDialog dialog = new AlertDialog.Builder(this).create();
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						View contentView = View.inflate(context, R.layout.layout_addtoshop, null);
						TextView title = (TextView) contentView.findViewById(R.id.textView_addtitle);
						title.setText(String.format("添加%d件商品到本店药品库中",selectedDrugs.size()));
						contentView.findViewById(R.id.alertbg).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						// "Only add" sends just the medicineIds array to saveDrugs.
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
									param.put("medicineIds",idArray);

									saveDrugs(param);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						// This button sends the same ids plus isAdded=1 in the request to
						// saveDrugs.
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
									param.put("medicineIds",idArray);
									param.put("isAdded",1);

									saveDrugs(param);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

						Window window = null;
						dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
						if (dialog != null) {
							window = dialog.getWindow();
						}
						if ((dialog != null) && (window != null)) {
							WindowManager.LayoutParams localLayoutParams = window.getAttributes();
							if (localLayoutParams != null) {
								// -1 is the value of MATCH_PARENT, so the dialog window fills the
								// screen and the layout's own backdrop catches taps to dismiss it.
								localLayoutParams.height = -1;
								localLayoutParams.width = -1;
								localLayoutParams.gravity = Gravity.CENTER;
								window.setAttributes(localLayoutParams);
							}
						}
					}
				}
				break;
			// Opens QuickOnlineActivity with no extras.
			case R.id.relativeLayout_quickonline:
				Intent intent = new Intent(context, QuickOnlineActivity.class);
				startActivity(intent);
				break;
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
		super.onStop();
	}



	@Override
	public void onDelete(final long shopMedicineId, String name) {
		// Asks for confirmation first. Position 0 is the single "确定" button, and the cancel button
		// does not reach this branch.
		AlertView alertView = new AlertView("提示", String.format("确定删除\"%s\"?",name), "取消",
				new String[] {"确定" }, null, context,
				AlertView.Style.Alert, new OnItemClickListener() {
			public void onItemClick(Object o, int position) {
				if (position == 0) {

					quoteAdapter.removeSelectedByShopId(shopMedicineId);
					List<DrugQuote> quotePriceList = quoteAdapter.getQuotePrices();

					// The panel is refilled from the adapter after removal and hidden once no
					// quotes remain.
					chooseAdapter.setDrugs(quotePriceList);

					if(quotePriceList.size() > 0) {
						showQuotePanel();
					}else{
						quoteListLayout.setVisibility(View.GONE);
					}
				
				}
			}

		});
		alertView.show();
	}



	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		// Reacts only to Enter on key-up, so one press searches once. Returning false lets the
		// EditText still handle the key.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			if (searchEdit.getText().toString().trim().length() < 1) {
				showToast("请输入搜索关键字");
			} else {
				performSearch();
			}
		}
		return false;
	}

	/**
	 * Hides the keyboard, then starts a fresh search from page 1. drugList and the adapter are
	 * emptied first so rows from the previous mode do not mix in.
	 */
	private void performSearch() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 隐藏输入法
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		if (searchEdit.getText().toString().trim().length() < 1) {
			showToast("请输入搜索关键字");
		} else {
			searching = true;
			drugList.clear();
			quoteAdapter.clearDrugs();
			searchPageIndex = 1;

			searchPlatformDrugs();
		}
	}

	@Override
	public void onFocusChange(View arg0, boolean hasFocus) {
		// Only shows the search button; the search button case of onClick is where it is hidden
		// again.
		if (hasFocus) {
			searchButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The list uses the anonymous scroll listener set in initRefreshAndList, so these
	 * activity-level methods do nothing.
	 */
	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}
	
	// 刷新列表
	private void refreshList() {
		// Empties the adapter right away and resets only the counter of the active mode before
		// reloading page 1.
		quoteAdapter.clearDrugs();
		if (searching) { 
			searchPageIndex = 1;
			searchPlatformDrugs();
		} else {
			pageIndex = 1;
			loadPlatformDrugs();
		}
	}


	/**
	 * Shows the clean button whenever the trimmed text is not empty, and hides it otherwise.
	 */
	TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}
		@Override
		public void afterTextChanged(Editable arg0) {
			if (searchEdit.getText().toString().trim().length() > 0) {
				cleanButton.setVisibility(View.VISIBLE);
			} else {
				cleanButton.setVisibility(View.INVISIBLE);
			}
		}
	};


	@Override
	public void onSelectionChanged(List<DrugBean> ds) {
		selectedDrugs = ds;
		if(selectedDrugs.size() > 0) {
			addBar.setBackgroundResource(R.color.jadegreen);
		} else {
			addBar.setBackgroundResource(R.color.pinkishGreyTwo);
		}

		updateSelectedCount();
	}

	@Override
	public void onDrugClicked(DrugBean bean) {
		// Opens the price editor for the tapped drug, passing the bean and type 101.
		Intent intent = new Intent(context, EditPriceActivity.class);
		intent.putExtra("drugbean", bean);
		intent.putExtra("type", 101);
		startActivity(intent);
	}

	/**
	 * Hides the quote panel; the View argument is not used.
	 */
	public void dismissMaskView(View maskView) {
		quoteListLayout.setVisibility(View.GONE);
	}

	/**
	 * Reads the selection from the adapter, not from selectedDrugs. Example: 2 selected shows the
	 * badge "2" and "共2件药品", colors the bar green and enables it.
	 */
	private void updateSelectedCount() {

		List<DrugBean> selecteds = quoteAdapter.getSelectedDrugs();

		int count = selecteds.size();

		if(count > 0) {
			quoteCountText.setVisibility(View.VISIBLE);
			addButtonLayout.setEnabled(true);
			quoteCountText.setText(String.format("%d",count));
			quoteTotalText.setText(String.format("共%d件药品",count));
			addButtonLayout.setBackgroundColor(getResources().getColor(R.color.jadegreen));
		}else {
			quoteCountText.setVisibility(View.GONE);
			quoteTotalText.setText(String.format("共%d件药品",count));
			addButtonLayout.setBackgroundColor(getResources().getColor(R.color.pinkishGreyTwo));
			addButtonLayout.setEnabled(false);
		}

	}

	// update the quote panel
	private void showQuotePanel(){


		// Copies the adapter's quote prices into the panel list and sizes that list to show at
		// most three rows.
		List<DrugQuote> quotePriceList = quoteAdapter.getQuotePrices();

		chooseAdapter.setDrugs(quotePriceList);

		// Row 0 is inflated and measured once to cache the row height; callers only get here when
		// at least one quote exists.
		if(itemHeight == 0){
			View listItem = chooseAdapter.getView(0,null,chooseListView);
			listItem.measure(0, 0);
			itemHeight = listItem.getMeasuredHeight();
		}
		int count = 0;
		if(quotePriceList != null){
			count = quotePriceList.size();
		}

		// Caps the list at three rows and scrolls to the newest row. Example: with itemHeight 60,
		// five quotes give a height of 180, and two quotes give 120.
		if(count>=3){
			int totalHeight = itemHeight * 3; //最多三个高度
			ViewGroup.LayoutParams params = chooseListView.getLayoutParams();
			params.height = totalHeight;
			chooseListView.setLayoutParams(params);
			chooseListView.setSelection(count - 1);
		}else{
			int totalHeight = count * itemHeight;
			ViewGroup.LayoutParams params = chooseListView.getLayoutParams();
			params.height = totalHeight;
			chooseListView.setLayoutParams(params);
		}

		quoteListLayout.setVisibility(View.VISIBLE);

	}
}
