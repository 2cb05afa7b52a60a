/*
 * Shows a paged, pull-to-refresh list of drug-finding requests and lets the user reply to one,
 * ignore one, or preview its images. Pull-to-refresh sets page to 1 and load-more raises it; both
 * then call loadConsultations. Its callback merges the page into consultInfos, switches the empty
 * view and passes the list to ConsultationAdapter, which reports taps back here through
 * ConsultationActionListener. onResume reloads unless an image tap cleared shouldRefresh.
 */
package com.fenbetor.egodrug.drugstore.module.Consultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.imagepreview.ImgPreviewActivity;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.DemandApi;
import com.fenbetor.egodrug.drugstore.model.ConsultInfo;
import com.fenbetor.egodrug.drugstore.module.Consultation.adapter.ConsultationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 找药-消息界面
 */
public class ConsultationsActivity extends BaseActivity implements ConsultationAdapter.ConsultationActionListener {

	protected PtrClassicFrameLayout refreshLayout;
	protected EndlessListView listView;
	protected ConsultationAdapter adapter;
	protected RelativeLayout emptyView;

	/**
	 * One-based page to request next; a failed page above 1 is lowered again so the same page is
	 * retried.
	 */
	protected int page = 1;
	/**
	 * Rows of all loaded pages; setData gives the adapter this same list object, not a copy.
	 */
	protected List<ConsultInfo> consultInfos = new ArrayList<>();
	protected int canOffer = 1;//是否可应答

	/**
	 * An image tap clears it so coming back from the preview keeps the list; a reply tap sets it
	 * so coming back reloads.
	 */
	protected Boolean shouldRefresh = true;

	public static void open(Context context) {
		Intent intent = new Intent(context, ConsultationsActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consultation);
		initViews();
		initAdapter();
	}

	protected void initViews() {
		setRightText(R.string.history);
		rightText.setTextColor(getResources().getColor(R.color.jadegreen));
		setTitle("找药需求");
		// Looks up refreshLayout and listView, so it must run before initAdapter uses listView.
		setupListeners();
		emptyView = (RelativeLayout) findViewById(R.id.ll_empty);
	}

	protected void initAdapter() {
		adapter = new ConsultationAdapter(context);
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(shouldRefresh){
			refresh();
		}
	}

	/**
	 * If the layout is already refreshing, page 1 is loaded here directly; otherwise the layout is
	 * asked to start its own refresh after 100 ms.
	 */
	protected void refresh(){
		if (refreshLayout.isRefreshing()) {
			page = 1;
			loadConsultations();
		}else{
			// 延迟100毫秒后自动刷新
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshLayout.autoRefresh();
				}
			}, 100);
		}
	}

	protected void loadConsultations(){
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("isCanOffer", canOffer);
		parameterMap.put("isClickReplyHistory", 1);
		parameterMap.put("page", page);
		DemandApi.getDemandList(parameterMap, new ResponseCallback(context) {
			@Override
			public void onResponse(ResponseEntity entity) {
				// Page 1 clears the list before success is checked, so a failed first page leaves
				// the list empty and shows the empty view.
				if(page==1) {
					consultInfos.clear();
				}
				if (entity.getSuccess()) {
					PageEntity pageEntity = (PageEntity) entity.getEntity();
					// The server's hasNextPage decides whether reaching the end of the list starts
					// another load-more.
					listView.setCanLoadMore(pageEntity.getHasNextPage());
					List<ConsultInfo> results = pageEntity.getList();
					if (results.size() > 0) {
						consultInfos.addAll(results);
					}
				} else {
					//失败时提示
					if(StringUtils.isNotEmpty(entity.getMessage())) {
						showToast(entity.getMessage());
					}
					// For example, if page 3 fails, page drops back to 2 and the next load-more
					// asks for 3 again.
					if(page>1) {
						page--;
					}
				}

				// The list area and the empty view are swapped; with canOffer 0 the empty hint is
				// also reworded.
				if (consultInfos.size() == 0) {
					refreshLayout.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					if(canOffer==0) {
						((TextView)findViewById(R.id.empty_hint)).setText("目前没有找药需求历史");
					}
				} else {
					refreshLayout.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}

				adapter.setData(consultInfos);
				// Runs after success and failure alike so both loading indicators stop.
				listView.loadMoreComplete();
				refreshLayout.refreshComplete();
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				// A network error rolls page back the same way as a failed response.
				if (page > 1) {
					page--;
				}
				listView.loadMoreComplete();
				refreshLayout.refreshComplete();
			}
		});
	}

	/**
	 * 忽略找药需求
	 * @param userMedicineDemandId
	 */
	private void ignoreDemand(long userMedicineDemandId) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("userMedicineDemandId", userMedicineDemandId);
		// On success the list is reloaded from page 1 instead of removing the row locally.
		DemandApi.ignoreDemand(parameterMap, new ResponseCallback(context) {
			@Override
			public void onResponse(ResponseEntity entity) {
				if (entity.getSuccess()) {
					refresh();
				} else {
					showToast(entity.getMessage());
				}
			}
		});
	}

	@Override
	public void topRightClick(View view) {
		ConsultationHistoryActivity.start(context);
	}

	protected void setupListeners() {
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.main_pull_refresh_view);
		listView = (EndlessListView) findViewById(R.id.lv_endlistview);

		refreshLayout.setPullToRefresh(true);
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrame frame) {
				page = 1;
				loadConsultations();
			}
		});

		listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				page++;
				loadConsultations();
			}
		});
	}

	@Override
	public void onReplyClick(int position) {
		shouldRefresh = true;
		ConsultInfo consultInfo = consultInfos.get(position);
		ConsultationReplyActivity.start(context, consultInfo);
	}

	@Override
	public void onIgnoreClick(final int dataPosition) {
		AlertView alertView = new AlertView("提示", "忽略后将无法再看到此信息，确定忽略？", "取消", null, new String[]{"确定"}, context, AlertView.Style.Alert, new OnItemClickListener() {
			@Override
			public void onItemClick(Object o, int position) {
				// Position 0 is the single entry of the others array, the confirm button; the row
				// is the one captured when the dialog opened.
				if (position == 0) {
					ConsultInfo consultInfo = consultInfos.get(dataPosition);
					ignoreDemand(consultInfo.getUserMedicineDemandId());
				}
			}
		});
		alertView.show();
	}

	@Override
	public void onImageClick(String urlPath){
		shouldRefresh = false;
		ImgPreviewActivity.start(context, urlPath);
	}

}
