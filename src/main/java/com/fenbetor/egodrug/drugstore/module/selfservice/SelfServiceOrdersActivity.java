/*
 * Shows a paged list of self-service drug sale orders, filtered by device, an error flag, a date
 * range, a product-name search, order status and shipment status. Filter changes go through
 * reloadOrders, which either calls loadOrders for page 1 at once when a refresh is running, or
 * triggers the pull-to-refresh; the refresh handler resets pageNo to 1 and calls loadOrders.
 * loadOrders builds request parameters from the current field state. Its callback clears or
 * appends to the shared orders list, keeps pageNo consistent, and updates the adapter and the
 * empty view. Tapping a row opens that order's detail, and the device chooser's result switches
 * deviceId and reloads.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pickerview.TimePickerView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.SelfServiceApi;
import com.fenbetor.egodrug.drugstore.model.SelfServiceOrderInfo;
import com.fenbetor.egodrug.drugstore.module.member.DropDownAdapter;
import com.fenbetor.egodrug.drugstore.module.selfservice.adapter.OrderAdapter;
import com.fenbetor.egodrug.drugstore.widget.DropDownMenu;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自助售药订单
 */
public class SelfServiceOrdersActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Positions double as filter values: position 0 means no status filter (-1), and positions 1
	 * to 4 are sent as the same status code. The entries are also used as the tab text after a
	 * choice.
	 */
	private static final String[] orderStatusOptions = { "订单状态(全部)", "已付款", "已退款", "已完成", "已取消" };
	/**
	 * The selected position is stored directly as the shipment code, so position 0 ("all") sends
	 * no parameter, because loadOrders only sends codes above 0.
	 */
	private static final String[] shipmentStatusOptions = { "出货状态(全部)", "出货成功", "出货失败" };

	private PtrClassicFrameLayout refreshLayout; 
	private EndlessListView orderListView;
	
	/**
	 * 0 means no device filter, since loadOrders sends deviceInfoId only when it is above 0.
	 */
	private long deviceId;
	private String deviceName;
	/**
	 * The date extra is read by length: 4 digits as month and day in the current year, 6 as year
	 * and month (the whole month), and 8 as a full year, month and day. Any other length leaves
	 * both date fields empty.
	 */
	private String dateParam;
	private OrderAdapter orderAdapter;
	private EditText searchEdit;
	private ImageView clearButton;
	private TextView cancelButton;
	private EditText startDateEdit;
	private EditText endDateEdit;
	private TimePickerView timePicker;
	
	private DropDownMenu dropDownMenu;
	private DropDownAdapter typeAdapter;
	private DropDownAdapter shipmentAdapter;
	private RelativeLayout emptyLayout;

	/**
	 * One-based page index. Load-more increments it before requesting, and the callbacks step it
	 * back when a later page comes back empty or fails.
	 */
	private int pageNo=1;
	/**
	 * Pages accumulate here, and the list is cleared when a page-1 response arrives. The adapter
	 * and onItemClick both index into this same list.
	 */
	private List<SelfServiceOrderInfo> orders = new ArrayList<>();
	
	/**
	 * Taken from the launching intent; when true, every request carries isError=1.
	 */
	private Boolean isError = false;
	/**
	 * Mirrors whether the search box has text. Only then is the product name sent.
	 */
	private Boolean hasSearchText = false;

	private List<View> dropDownViews = new ArrayList<>();
	private String[] dropDownTabTitles = {"订单状态(全部)", "出货状态(全部)"};
	private int selectedStatusCode = -1;
	/**
	 * Starts at -1 and becomes 0 when "all" is picked; loadOrders treats both as no filter.
	 */
	private int selectedShipmentCode = -1;

	/**
	 * Opens the list with the error flag and no device or date, so the title falls back to the
	 * default name.
	 */
	public static void startWithError(Context context, Boolean error){
		Intent intent = new Intent(context, SelfServiceOrdersActivity.class);
		intent.putExtra("error", error);
		context.startActivity(intent);
	}

	/**
	 * The date must be in one of the 4-, 6- or 8-digit forms handled in initViews. An empty name
	 * falls back to the default title.
	 */
	public static void startWithDevice(Context context, String date, long deviceId, String name){
		Intent intent = new Intent(context, SelfServiceOrdersActivity.class);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("name", name);
		intent.putExtra("date", date);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.activity_selfservice_orders);
		
		// Extras are read before initViews because it uses deviceName and dateParam for the title
		// and the date fields.
		isError = getIntent().getBooleanExtra("error", false);
		deviceId = getIntent().getLongExtra("deviceId", 0);
		deviceName = getIntent().getStringExtra("name");
		if(StringUtils.isEmpty(deviceName)){
			deviceName = "全部自助机";
		}
		dateParam = getIntent().getStringExtra("date");
		
		// initViews runs before initListeners, so the date text it sets from dateParam fires no
		// watcher yet. The delayed autoRefresh below then performs the first load with those dates
		// already in place.
		initViews();
		initListeners();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.autoRefresh();
			}
		}, 100);
	}
	
	/**
	 * 初始化视图
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		initRefresh();

		setTitleText(deviceName);

		searchEdit = (EditText) findViewById(R.id.module_edit_title);
		clearButton = (ImageView) findViewById(R.id.imageView_textclean);
		cancelButton = (TextView) findViewById(R.id.btn_cancel);

		startDateEdit = (EditText) findViewById(R.id.et_start);
		// With no input type, the soft keyboard does not edit these fields; they are filled only
		// by the pickers opened on click.
		startDateEdit.setInputType(InputType.TYPE_NULL);
		endDateEdit = (EditText) findViewById(R.id.et_end);
		endDateEdit.setInputType(InputType.TYPE_NULL);
		
		if(StringUtils.isNotEmpty(dateParam)){
			// The current year is prepended and parsed as yyyyMMdd, so start and end are set to
			// the same single day in dotted form.
			if(dateParam.length()==4){
				String dateString = StringUtils.formatDate(StringUtils.parseDate(Calendar.getInstance().get(Calendar.YEAR) + dateParam, "yyyyMMdd"), "yyyy.MM.dd");
				startDateEdit.setText(dateString);
				endDateEdit.setText(dateString);
			}else if(dateParam.length()==6){
				Date date = StringUtils.parseDate(dateParam, "yyyyMM");
				startDateEdit.setText(StringUtils.formatDate(date, "yyyy.MM.dd"));
				Calendar next = Calendar.getInstance(); 
				next.setTime(date);
				next.add(Calendar.MONTH, 1);
				next.add(Calendar.DATE, -1);
				String endText = StringUtils.formatDate(next.getTime(), "yyyy.MM.dd");
				endDateEdit.setText(endText);
			}else if(dateParam.length()==8){
				String dateString = StringUtils.formatDate(StringUtils.parseDate(dateParam, "yyyyMMdd"), "yyyy.MM.dd");
				startDateEdit.setText(dateString);
				endDateEdit.setText(dateString);
			}
		}

		dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
		initDropDownMenu();
		
		emptyLayout = (RelativeLayout) findViewById(R.id.relativeLayout_order_empty);

	}
	
	/**
	 * 初始化筛选菜单
	 */
	private void initDropDownMenu() {
		// The first panel lists order statuses. Its lay_right view gets zero width and weight 1 so
		// it takes the row's leftover space.
		View viewFirst = LayoutInflater.from(context).inflate(R.layout.view_drop_down_menu, null);
		ListView lvType = (ListView) viewFirst.findViewById(R.id.list_view);
		View layMenuRight = viewFirst.findViewById(R.id.lay_right);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		layMenuRight.setLayoutParams(params);
		typeAdapter = new DropDownAdapter(context, Arrays.asList(orderStatusOptions));
		lvType.setAdapter(typeAdapter);
		
		View viewSecond = LayoutInflater.from(context).inflate(R.layout.view_drop_down_menu, null);
		View layMenuLeft = viewSecond.findViewById(R.id.lay_left);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		layMenuLeft.setLayoutParams(params2);

		ListView lvOrder = (ListView) viewSecond.findViewById(R.id.list_view);
		shipmentAdapter = new DropDownAdapter(context, Arrays.asList(shipmentStatusOptions));
		lvOrder.setAdapter(shipmentAdapter);
		
		// Cleared so the list holds exactly these two panels, in the same index order as
		// dropDownTabTitles.
		dropDownViews.clear();
		dropDownViews.add(viewFirst);
		dropDownViews.add(viewSecond);
		
		lvType.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            	// Position 0 maps to -1 (no filter). Positions 1 to 4 map to the same number as
            	// the status code.
            	switch(i){
            	case 0:
            		selectedStatusCode = - 1;
            		break;
            	case 1:	//已付款
            		selectedStatusCode = 1;
            		break;
            	case 2:	//已退款
            		selectedStatusCode = 2;
            		break;
            	case 3: //已完成
            		selectedStatusCode = 3;
            		break;
            	case 4: //已取消
            		selectedStatusCode = 4;
            		break;
            	}
                // The highlight, tab caption and menu state are updated before reloading, so the
                // next request reads the new selectedStatusCode.
                typeAdapter.setSelectedPosition(i);
                dropDownMenu.setTabText(orderStatusOptions[i]);
                dropDownMenu.closeMenu();
                reloadOrders();
            }
        });

		lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            	// The raw position becomes the shipment code: 1 or 2 filters, and 0 is skipped by
            	// loadOrders.
            	selectedShipmentCode = i;
                shipmentAdapter.setSelectedPosition(i);
                dropDownMenu.setTabText(shipmentStatusOptions[i]);
                dropDownMenu.closeMenu();
                reloadOrders();
            }
        });

		// Titles and panels are paired by index, so the order of dropDownViews must match
		// dropDownTabTitles.
		dropDownMenu.setDropDownMenu(Arrays.asList(dropDownTabTitles), dropDownViews);

	}
	/**
	 * 初始化事件监听器
	 */
	private void initListeners() {
		orderAdapter = new OrderAdapter(this);
		orderListView.setAdapter(orderAdapter);
		// Row clicks go to onItemClick, which reads the order at the same position from the orders
		// field.
		orderListView.setOnItemClickListener((AdapterView.OnItemClickListener)this);

		// Handled in onClick, which opens the device chooser with request code 1004.
		findViewById(R.id.linearLayout_dropdown).setOnClickListener(this);

		searchEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// This runs on every character typed or deleted, so each edit toggles the two
				// buttons and restarts the load from page 1.
				if(searchEdit.getText().toString().length()>0){
					hasSearchText = true;
					clearButton.setVisibility(View.VISIBLE);
					cancelButton.setVisibility(View.VISIBLE);
				}else{
					hasSearchText = false;
					clearButton.setVisibility(View.GONE);
					cancelButton.setVisibility(View.GONE);
				}

				reloadOrders();
			}
		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Search only hides the keyboard; the text watcher has already reloaded for the
				// current text.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// toggleSoftInput flips the keyboard's visibility rather than only hiding it.
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);

					handled = true;
				}

				return handled;
			}

		});
		
		cancelButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);

		startDateEdit.setOnClickListener(this);
		endDateEdit.setOnClickListener(this);
		// One watcher serves both fields, so a reload happens only once both hold text.
		startDateEdit.addTextChangedListener(dateTextWatcher);
		endDateEdit.addTextChangedListener(dateTextWatcher);
	}

	private void initRefresh(){
		refreshLayout = findViewById(R.id.main_pull_refresh_view);
		orderListView = findViewById(R.id.lv_endlistview);

		refreshLayout.setPullToRefresh(true);
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrame frame) {
				// A pull, or autoRefresh from reloadOrders, always restarts from the first page,
				// which makes the callback clear the old list.
				pageNo=1;
				loadOrders();
			}
		});

		orderListView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page is advanced before the request; an empty or failed response steps it
				// back so the same page is asked for again.
				pageNo++;
				loadOrders();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private TextWatcher dateTextWatcher = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Picking only one side of the range does not reload. This matches loadOrders, which
			// sends dates only when both fields have text.
			if(startDateEdit.getText().toString().trim().length()>0 && endDateEdit.getText().toString().trim().length()>0){
				reloadOrders();
			}
		}
	};
	
    private void showStartDatePicker(EditText tv){

        // A single timePicker field is shared by both pickers. It is rebuilt on every open but
        // never while one is showing, so a second picker cannot stack.
        if (timePicker == null || !timePicker.isShowing()) {
            final SimpleDateFormat mSdf = new SimpleDateFormat("yyyy.MM.dd");
            TimePickerView.Builder builder = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {

                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调

                    String birth = mSdf.format(date);
                    // Setting the text fires dateTextWatcher, which reloads once the end field
                    // also has a value.
                    tv.setText(birth);
                }
            });
            builder.setType(TimePickerView.Type.YEAR_MONTH_DAY);
            Date dateNow = new Date();
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(dateNow);
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(dateNow);
            // The range runs from January of the previous year, on the current day of the month,
            // up to now.
            calendarStart.add(Calendar.YEAR, -1);
            calendarStart.set(Calendar.MONTH, Calendar.JANUARY);
            builder.setRangeDate(calendarStart,calendarEnd);
            builder.setTitleText("开始时间");
            builder.setCyclic(false);
            builder.setOutSideCancelable(true);

            timePicker = builder.build();

            // The picker opens on the field's current date. If the text cannot be parsed, the
            // trace is printed and the builder's default date stays; an empty field opens on
            // today.
            String dateStr = startDateEdit.getText().toString().trim();
            if(!StringUtils.isEmpty(dateStr)) {
                try {
                    Date date = mSdf.parse(dateStr);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);

                    timePicker.setDate(calendar);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                timePicker.setDate(calendarEnd);
            }
            timePicker.show();
        }
    }

    private void showEndDatePicker(EditText tv){

        // Built the same way as the start picker, but it reads and presets from endDateEdit and
        // uses the end title.
        if (timePicker == null || !timePicker.isShowing()) {
            final SimpleDateFormat mSdf = new SimpleDateFormat("yyyy.MM.dd");
            TimePickerView.Builder builder = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {

                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调

                    String birth = mSdf.format(date);
                    tv.setText(birth);
                }
            });
            builder.setType(TimePickerView.Type.YEAR_MONTH_DAY);
            Date dateNow = new Date();
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(dateNow);
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(dateNow);
            calendarStart.add(Calendar.YEAR, -1);
            calendarStart.set(Calendar.MONTH, Calendar.JANUARY);
            builder.setRangeDate(calendarStart,calendarEnd);
            builder.setTitleText("结束时间");
            builder.setCyclic(false);
            builder.setOutSideCancelable(true);

            timePicker = builder.build();

            String dateStr = endDateEdit.getText().toString().trim();
            if(!StringUtils.isEmpty(dateStr)) {
                try {
                    Date date = mSdf.parse(dateStr);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    timePicker.setDate(calendar);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                timePicker.setDate(calendarEnd);
            }
            timePicker.show();
        }
    }
    
    private void reloadOrders(){
    	// While a refresh is showing, page 1 is requested directly. Otherwise autoRefresh is
    	// posted after 100 ms, and the refresh handler resets pageNo and loads.
    	if(refreshLayout.isRefreshing()){
    		pageNo = 1;
        	loadOrders();
    	}else{
    		new Handler().postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				refreshLayout.autoRefresh();
    			}
    		}, 100);
    	}
    }
    
    /**
     * 加载订单列表
     */
	private void loadOrders() {
		// The map is rebuilt from the current field state on every call, so a cleared filter
		// simply drops out of the request.
		Map<String, Object> params = new HashMap<>();
		if(deviceId>0){
			params.put("deviceInfoId", deviceId);
		}
		if(isError){
			params.put("isError", 1);
		}
		if(startDateEdit.getText().toString().trim().length()>0 && endDateEdit.getText().toString().trim().length()>0){
	    	// Dots are removed and a time is appended: a 10-character yyyy.MM.dd value becomes 8
	    	// digits, then 14 with 000000. The end gets 235959 so the whole end day is included.
	    	params.put("startDate", startDateEdit.getText().toString().replace(".", "")+"000000");
			params.put("endDate", endDateEdit.getText().toString().replace(".", "")+"235959");
		}
		if(hasSearchText){
			// The product name is sent nested under syjProduct, not as a top-level parameter.
			Map<String, Object> product = new HashMap<>();
			product.put("productName", searchEdit.getText().toString().trim());
			params.put("syjProduct", product);
		}
		if(selectedStatusCode>=0){
			params.put("statusCode", selectedStatusCode);
		}
		if(selectedShipmentCode>0){
			params.put("shipmentsStatusCode", selectedShipmentCode);
		}
		params.put("page", pageNo);
	
		SelfServiceApi.listSelfServiceOrders(params, new ResponseCallback(context) {
			
			@Override
			public void onResponse(ResponseEntity response) {
				// The list is cleared before success is checked, so a failed page-1 response also
				// leaves the list empty and shows the empty view.
				if(pageNo==1){
					orders.clear();
				}
				if(response.getSuccess()){
					PageEntity pageEntity = (PageEntity)response.getEntity();
					// This local shadows the orders field, which is why the field is reached
					// through SelfServiceOrdersActivity.this.
					List<SelfServiceOrderInfo> orders = pageEntity.getList();
					if(orders!=null && orders.size()>0){
						SelfServiceOrdersActivity.this.orders.addAll(orders);
						// Load-more is enabled or disabled only when the page has rows; an empty
						// page leaves the earlier setting in place.
						orderListView.setCanLoadMore(pageEntity.getHasNextPage());
					}else{
						// An empty later page rolls pageNo back so it matches the last page
						// actually shown.
						if(pageNo>1){
							pageNo--;
						}
					}
				}else{
					if(StringUtils.isNotEmpty(response.getMessage())){
						showMessage(response.getMessage());
					}
				}
				
				// The list and the empty placeholder swap visibility based on the accumulated
				// list, not just this page.
				if(SelfServiceOrdersActivity.this.orders.size()==0){
					refreshLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}else{
					refreshLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
				}
				
				orderAdapter.setOrders(SelfServiceOrdersActivity.this.orders);
				
				// Both indicators are finished whichever one started the request, so neither
				// spinner stays stuck.
				orderListView.loadMoreComplete();
				refreshLayout.refreshComplete();
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				// A failed later page rolls pageNo back. Rows already loaded are kept, and the
				// super call handles error reporting.
				if (pageNo > 1) {
					pageNo--;
				}
				orderListView.loadMoreComplete();
				refreshLayout.refreshComplete();
			}
		});

	}
    
    @Override
	public void onClick(View view) {
    	super.onClick(view);
		switch(view.getId()){
			case R.id.btn_cancel:
			case R.id.imageView_textclean:
				// setText("") fires the search watcher, which already resets the flag, hides both
				// buttons and reloads; the lines after this do the same again.
				searchEdit.setText("");
				hasSearchText = false;
				clearButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);

				reloadOrders();
				break;
			case R.id.et_start:
				showStartDatePicker(startDateEdit);
				break;
			case R.id.et_end:
				showEndDatePicker(endDateEdit);
				break;
			case R.id.linearLayout_dropdown:
				// Request code 1004 is matched in onActivityResult to apply the chosen device.
				DeviceChooseActivity.startForResult(this, 1004);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled chooser leaves the current device and list unchanged.
		if (resultCode != Activity.RESULT_OK)
			return;

		switch (requestCode) {
			case 1004: //更新设备
				// The new device is read from the shared UserInfo default device, not from the
				// result intent.
				String title = UserInfo.getInstance().getDrugstoreInfo().getDefaultDeviceName();
				setTitleText(title);
				deviceId = UserInfo.getInstance().getDrugstoreInfo().getDefaultDeviceInfoId();
				reloadOrders();
				break;
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // The position indexes the same list last passed to orderAdapter, so rows and orders stay
        // aligned.
        SelfServiceOrderInfo orderInfo = orders.get(position);
        SelfServiceOrderDetailActivity.start(context, orderInfo.getOrderId());
    }
}
