/*
 * Shows turnover statistics for one self-service device over 7 days, 30 days or 12 months, as a
 * list plus a three-line chart. The host should call setDeviceInfo and setDayCount before the view
 * is built, because the first creation of the view sends the initial request. loadData fetches the
 * rows, copies them in reverse order into summaryList, which the list adapter shares, and then
 * posts renderChart. renderChart reads that same list back to front, so the chart points follow
 * the server's order. Pull-to-refresh, the error view's retry and loadIfEmpty all reload through
 * loadData.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice.moneysummary;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.data.Entry;
import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.SelfServiceApi;
import com.fenbetor.egodrug.drugstore.model.MoneyOrderSummaryModel;
import com.fenbetor.egodrug.drugstore.module.selfservice.SelfServiceOrdersActivity;
import com.fenbetor.egodrug.drugstore.module.selfservice.adapter.MoneyOrderSummaryAdapter;
import com.fenbetor.egodrug.drugstore.module.statistics.StatisticsLineChart;
import com.fenbetor.egodrug.drugstore.module.statistics.StatisticsMarkerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 营业额统计详情
 * 
 *
 */
public class MoneyDetailFragment extends BaseFragment{
	
	
	private ProgressLayout progressLayout;
	private EndlessListView listView;
	private MoneyOrderSummaryAdapter adapter;
	private Handler handler = new Handler();
	private TextView dayText;
	private TextView totalText;
	private StatisticsLineChart lineChart;
	private PtrClassicFrameLayout refreshLayout;
	/**
	 * Sent as deviceInfoId in every request and passed on when a row is opened; it is read when
	 * the request is made, so a change only affects the next load.
	 */
	private long deviceInfoId;
	private String deviceName;

	/**
	 *
	 * 	7-最近7天，30-最近30天，365-最近12个月
	 */
	private int dayCount = 7;
	
	/**
	 * Shared by reference with the adapter, so it is cleared and refilled in place rather than
	 * replaced; it holds the rows in the reverse of the server's order.
	 */
	private List<MoneyOrderSummaryModel> summaryList = new ArrayList<MoneyOrderSummaryModel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept when the fragment's view is recreated; on reuse it is only
		// detached from its previous parent, since Android refuses to add a view that already has
		// a parent, and no new request is sent.
		if( rootView==null ){
			rootView = inflater.inflate(
					R.layout.frag_selfservice_statistics_money_detail, null);
			bindViews();
			bindListeners();			
			initDayLabel();
		}else{
			ViewGroup parent = (ViewGroup)rootView.getParent();
			if( parent != null ){
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	private void bindViews() {
		progressLayout = (ProgressLayout)rootView.findViewById(R.id.lay_progress);

		listView = (EndlessListView)rootView.findViewById(R.id.list_view);
		adapter = new MoneyOrderSummaryAdapter(context, summaryList);
		listView.setAdapter(adapter);

		dayText = (TextView)rootView.findViewById(R.id.tv_day_num);
		totalText = (TextView)rootView.findViewById(R.id.tv_total_num);

		lineChart = (StatisticsLineChart)rootView.findViewById(R.id.line_chart);

		refreshLayout = (PtrClassicFrameLayout)rootView.findViewById(R.id.lay_ptr);
	}

	private void bindListeners() {
		progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
			@Override
			public void onRetry() {

				loadData(true,false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes summaryList directly, so the tapped row's date picks the
				// day or month whose orders are opened for this device.
				MoneyOrderSummaryModel model = summaryList.get(position);
				String date = model.getDate();
				SelfServiceOrdersActivity.startWithDevice(context,date, deviceInfoId, deviceName);
			}
		});

		refreshLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrame frame) {

				loadData(false,true);
			}
		});

		// While a finger is on the list, pull-to-refresh is switched off so that list scrolling is
		// not read as a pull; it is switched back on at release or cancel. Returning false leaves
		// the touch to the list.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						refreshLayout.setPullDisabled(true);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						refreshLayout.setPullDisabled(false);
						break;
				}

				return false;
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

				// Pulling is enabled again once the list is scrolled fully to the top, meaning the
				// first item is visible and its top edge sits at zero.
				if (firstVisibleItem == 0) {
					View topChildView = listView.getChildAt(0);
					if (topChildView != null && topChildView.getTop() == 0) {
						refreshLayout.setPullDisabled(false);
					}
				}
			}
		});
	}

	/**
	 * 设置自助机信息
	 * @param deviceInfoId
	 */
	public void setDeviceInfo(long deviceInfoId,String deviceName){

		this.deviceInfoId = deviceInfoId;
		this.deviceName = deviceName;
	}

	/**
	 * 初始化日期标签，发起网络请求
	 */
	private void initDayLabel()
	{
		// Any dayCount other than 30 or 365 keeps the 7-day label; this method also sends the
		// first data request.
		String dayDesc = "7天";
		if( dayCount == 30){
			dayDesc = "30天";
		}else if( dayCount == 365 ){
			dayDesc = "近1年";
		}
		dayText.setText(dayDesc);
		loadData(false,false);
	}
	
	private String formatDate(Date date){
		
		if( date==null ){
			return "";
		}
		if( dayCount==365 ){
			return StringUtils.format(date, "yyyy年MM月");
		}else{
			return StringUtils.format(date, "MM月dd日");
		}
	}
	
	/**
	 * Only stores the period; the label and data change only at the next onCreateView or loadData,
	 * so call it before the fragment's view is created.
	 */
	public void setDayCount(int dayCount) {
		this.dayCount = dayCount;
	}
	
	/**
	 * 加载数据
	 * @param isFromError  标识是否从错误重试界面触发的刷新
	 * @param isRefresh 标识是否从滑动刷新界面触发的刷新
	 */
	private void  loadData(final boolean isFromError,final boolean isRefresh){

		Map<String,Object> inMap = new HashMap<String,Object>();
		inMap.put("deviceInfoId",deviceInfoId);
		// Maps the period to countDateType: 7 gives 1, 30 gives 5, 365 gives 6, and any other
		// value falls back to 1.
		int type = 1;
		switch (dayCount){
			case 7:
				type = 1;
				break;
			case 30:
				type = 5;
				break;
			case 365:
				type = 6;
				break;
			default:
				break;
		}
		inMap.put("countDateType",type);
		// On pull-to-refresh the pull header already shows progress, so the full-screen progress
		// and error states are skipped.
		if(!isRefresh) {
			progressLayout.showProgress();
		}
		SelfServiceApi.getTurnover(inMap,new ResponseCallback(context){
			@Override
			public void onResult(ResponseEntity response) {
				if( response.getSuccess() ){
					progressLayout.showContent();
					List<MoneyOrderSummaryModel> tempList = (List<MoneyOrderSummaryModel>)response.getEntity();
					summaryList.clear();
					if( tempList==null ){
						tempList = new ArrayList<MoneyOrderSummaryModel>();
					}
					// The server list is reversed while it is copied: server [A,B,C] becomes
					// summaryList [C,B,A]. A null entity is treated as an empty list.
					int size = tempList.size();
					for( int i=0;i<tempList.size();i++ ){
						summaryList.add(tempList.get(size-1-i));
					}
					
					//更新数据
					adapter.notifyDataSetChanged();
					
					//动态加载折线图，需要等待listview数据更新之后才添加
					handler.post( new Runnable() {
						
						@Override
						public void run() {
							
							renderChart(isFromError);
						}
					});
					
				}else{
					if( StringUtils.isEmpty(response.getReturnMsg())){
						showToast("获取统计数据失败");
					}else{
						showToast(response.getReturnMsg());
					}
					if(!isRefresh) {
						progressLayout.showError();
					}
				}
				// Ends the pull animation on every outcome, including loads that did not start
				// from a pull.
				refreshLayout.refreshComplete();
			}
			
			@Override
			public void onRequestError(VolleyError error) {
				super.onRequestError(error);
				if(!isRefresh) {
					progressLayout.showError();
				}
				refreshLayout.refreshComplete();
			}			
		});
	}
	
	
	/**
	 * 使用网络数据更新折线图表
	 * 
	 */
	private void renderChart(boolean isFromError){
		
		// For the 7-day and 30-day periods the row count must equal dayCount exactly; for example,
		// 29 rows in the 30-day view stops the chart. The 12-month view accepts any non-empty
		// count.
		if( summaryList==null || summaryList.size()<=0 ){
			showToast("没有数据");
			return;
		}else if( summaryList.size()!=dayCount && dayCount!=365 ){
			
			showToast("数据有误");
			return;
		}

		int size = summaryList.size();
		ArrayList<Entry> fee1Value = new ArrayList<Entry>();
		float minFee1 = 0;  float allFee1 = 0; long allFee2 = 0; long num = 0;
		// Reading back to front puts summaryList's last row, which is the server's first, at x=0.
		// Net income (getBussinessMoney) is summed in allFee1, order counts in allFee2 and refund
		// counts in num.
		for (int i = 0; i < summaryList.size(); i++) {

			float val = (float) summaryList.get(size-1-i).getBussinessMoney();
			if( minFee1==0 || val<minFee1 ){
				minFee1 = val;
			}
			fee1Value.add(new Entry(i, val));
			allFee1 += val;
			allFee2 += summaryList.get(size-1-i).getSumCount();
			num += summaryList.get(size-1-i).getRefundNum();
		}
		// The per-order value is net income divided by orders minus refunds; for example, 300 over
		// 12 orders with 2 refunds gives ¥30.00. It shows 0.0 when the total or the order count
		// after refunds is not positive, which avoids dividing by zero.
		totalText.setText(String.format("¥%.02f    客单价:¥%.02f", allFee1,allFee1>0&&allFee2-num>0?allFee1/(allFee2-num):0.0));
		
		ArrayList<Entry> fee2Value = new ArrayList<Entry>();
		float minFee2 = 0;
		for (int i = 0; i < summaryList.size(); i++) {
			float val = (float) summaryList.get(size-1-i).getSumTotalFee();
			if( minFee2==0 || val<minFee2 ){
				minFee2 = val;
			}
			fee2Value.add(new Entry(i, val));
		}

		ArrayList<Entry> refundMoneyValue = new ArrayList<Entry>();
		float refundMoneyValueMin = 0;
		for (int i = 0; i < summaryList.size(); i++) {
			float val = (float) summaryList.get(size-1-i).getRefundMoney();
			if( refundMoneyValueMin==0 || val<refundMoneyValueMin ){
				refundMoneyValueMin = val;
			}
			refundMoneyValue.add(new Entry(i, val));
		}
		
		
		// Data sets are added in the order sales, refund, net income; rows 0, 1 and 2 in bindRow
		// depend on this same order.
		lineChart.addLineDataSet(fee2Value, R.color.whiteThree, R.color.transparent);
		lineChart.addLineDataSet(refundMoneyValue, R.color.reddishOrange, R.color.transparent);
		lineChart.addLineDataSet(fee1Value, R.color.jadegreen, R.color.transparent);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		Date endDate = calendar.getTime();
		
		// The start date is dayCount-1 days before today, so the 7-day view runs from six days ago
		// to today; for 365 both dates are formatted as year and month.
		calendar.add(Calendar.DAY_OF_YEAR, -dayCount+1);
		Date startDate = calendar.getTime();
		lineChart.setDateRange(formatDate(startDate), formatDate(endDate));
		

		lineChart.setSelectedListener( new StatisticsMarkerView.RefreshListener() {
			
			@Override
			public String formatTitle(Entry e) {
				// Maps the chart x value back to the list with the same reversal used when the
				// entries were built.
				MoneyOrderSummaryModel model = summaryList.get(summaryList.size()-1-(int)e.getX());
				if( model == null ){
					return "";
				}else if( dayCount==365 ){
					// The inner call takes the row's compact date (yyyyMM for months, yyyyMMdd for
					// days) and the outer call renders it in the year/month/day pattern shown.
					return StringUtils.format(StringUtils.format(model.getDate(),"yyyyMM"), "yyyy年MM月");
				}else{
					return StringUtils.format(StringUtils.format(model.getDate(),"yyyyMMdd"), "yyyy年MM月dd日");
				}
			}

			@Override
			public void bindRow(int row, Entry e, View container,
					View vColor, TextView tvContent) {
				
				// Sets the colour dot to a 6dp square before each marker row is styled.
				ViewGroup.LayoutParams linearParams = vColor.getLayoutParams();
				linearParams.height = dpToPx(context,6);
				linearParams.width = dpToPx(context,6);
				vColor.setLayoutParams(linearParams);
				
				switch( row ){
				case 0:{
					container.setVisibility(View.VISIBLE);
					vColor.setBackgroundResource(R.drawable.whitethreepoint);
					String text = String.format("销售额：¥%.02f", summaryList.get(summaryList.size()-1-(int)e.getX()).getSumTotalFee());
					tvContent.setText(text);
				}break;
				case 1:{
					container.setVisibility(View.VISIBLE);
					vColor.setBackgroundResource(R.drawable.reddishorangepoint);
					String text = String.format("退款金额：¥%.02f", summaryList.get(summaryList.size()-1-(int)e.getX()).getRefundMoney());
					tvContent.setText(text);
				}break;
				case 2:{
					container.setVisibility(View.VISIBLE);
					vColor.setBackgroundResource(R.drawable.jadegreenpoint);
					String text = String.format("净收入：¥%.02f", summaryList.get(summaryList.size()-1-(int)e.getX()).getBussinessMoney());
					tvContent.setText(text);
				}break;
				}
			}});
		
		lineChart.applyData();
		lineChart.refresh();
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 6dp at density
		// 1.5 is 9 + 0.5 = 9.5, which gives 9, and at density 2 it is 12.5, which gives 12.
		return (int) (dp * scale + 0.5f);
	}


	/**
	 * Reloads through the error-retry path, with the full-screen progress, only when no rows are
	 * held, for example when the fragment is shown again after a failed or empty load.
	 */
	public void loadIfEmpty(){

		if(summaryList == null || summaryList.size() <= 0){
			loadData(true,false);
		}
	}
}
