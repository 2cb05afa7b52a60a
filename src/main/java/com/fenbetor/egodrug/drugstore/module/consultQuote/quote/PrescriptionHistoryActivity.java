/*
 * Shows a previously sent prescription quote and its status for one consultation, loaded from the
 * server by userConsultationId. Loading happens through the pull-to-refresh frame: onCreate
 * triggers autoRefresh shortly after start when the id is positive, and the refresh handler calls
 * loadQuoteDetail. That method sets the status badge, fills the adapter and ends the refresh. When
 * a history is passed in, a top-right icon opens a chat with the user. A completed consultation
 * reveals an order button, handled in onClick.
 */
package com.fenbetor.egodrug.drugstore.module.consultQuote.quote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.PrescriptionApi;
import com.fenbetor.egodrug.drugstore.ease.ChatActivity;
import com.fenbetor.egodrug.drugstore.model.ExtChatCustomInfo;
import com.fenbetor.egodrug.drugstore.model.PrescriptionQuoteHistory;
import com.fenbetor.egodrug.drugstore.model.QuoteHistory;
import com.fenbetor.egodrug.drugstore.model.UserConsultation;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.adapter.MedicineListAdapter;
import com.fenbetor.egodrug.drugstore.module.order.OrderDetailActivity;

import java.util.HashMap;
import java.util.Map;

public class PrescriptionHistoryActivity extends BaseActivity {

	private PtrClassicFrameLayout ptrFrame;
	private EndlessListView listView;
	private MedicineListAdapter adapter;
	private QuoteHistory history;
	private Integer userConsultationId;
	private UserConsultation userConsultation;
	private TextView statusView;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_prescription_history);

		// A missing id defaults to 0, and then nothing loads automatically.
		userConsultationId = getIntent().getIntExtra("userConsultationId", 0);
		history = (QuoteHistory) getIntent().getSerializableExtra("history");
		initViews();

		if (userConsultationId > 0) {
			// The refresh is posted with a 100 ms delay instead of being started directly inside
			// onCreate.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ptrFrame.autoRefresh();
				}
			}, 100);
		}
	}

	private void initViews() {
		setTitleText("我的处方报价");

		// The chat icon appears only with a history, since topRightClick reads the user from it.
		if (history != null)
			setRightIcon(R.drawable.icon_order_chat);

		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.main_pull_refresh_view);
		ptrFrame.setKeepHeaderWhenRefresh(true);
		listView = (EndlessListView) findViewById(R.id.lv_endlistview);
		listView.setCanLoadMore(false);
		listView.setFooterVisible(false);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrame frame) {
				loadQuoteDetail();
			}
		});
		// An empty listener, because load-more is switched off and the whole quote comes in one
		// request.
		listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {

			}
		});

		adapter = new MedicineListAdapter(context,true);
		listView.setAdapter(adapter);
		statusView = (TextView) findViewById(R.id.textView_quote_status);
	}

	@Override
	public void topRightClick(View view) {
		// Falls back to the account phone when there is no contact phone.
		String phone = history.getUser().getContactPhoneNumber();
		if (phone == null) {
			phone = history.getUser().getPhonenumber();
		}
		String userid = String.format("%d", history.getUserid());
		String nickName = history.getUser().getNickname();
		// Without a nickname, the phone is masked as its first three and its eighth to eleventh
		// characters, so an 11-digit number abcdefghijk shows as abc****hijk. This needs at least
		// 11 characters.
		if (StringUtils.isEmpty(nickName)) {
			String start = phone.substring(0, 3);
			String end = phone.substring(7, 11);
			nickName = start + "****" + end;
		}
		String headImage = history.getUser().getHeadimg();
		ExtChatCustomInfo custom = new ExtChatCustomInfo();
		custom.setIMGURL(headImage);
		custom.setNICKNAME(nickName);
		custom.setPHONE(phone);
		custom.setUserid(userid);
		ChatActivity.startChatFromQuote(context, custom, history, true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void loadQuoteDetail() {

		Map params = new HashMap<>();
		params.put("userConsultationId", userConsultationId);
		PrescriptionApi.getPrescriptionQuoteDetail(params,
				new ResponseCallback(this) {
					@Override
					public void onSuccess(ResponseEntity response) {
						if (response.getReturnCode() == 1) {
							PrescriptionQuoteHistory quoteDetail = (PrescriptionQuoteHistory) response.getData();
							int statusCode = quoteDetail.getUserConsultation()
									.getStatusCode();
							// Only status 3 reveals the order section and routes its button to
							// this activity's onClick. For codes other than 1 to 3, the badge
							// background is left unchanged, but the status name is still set.
							if (statusCode == 1) {// 等待药店报价
								statusView.setBackgroundResource(R.drawable.quote_status_wating);
							} else if (statusCode == 2) {// 取消
								statusView.setBackgroundResource(R.drawable.quote_status_cancel);
							} else if (statusCode == 3) {// 完成
								statusView
										.setBackgroundResource(R.drawable.quote_status_complet);
								findViewById(R.id.relativeLayout_watch_order)
										.setVisibility(View.VISIBLE);
								findViewById(R.id.button_order_watch)
										.setOnClickListener(PrescriptionHistoryActivity.this);
							}
							statusView.setText(quoteDetail.getUserConsultation()
									.getStatusName());
							// Kept so onClick can find the order id when no history was passed in.
							userConsultation = quoteDetail.getUserConsultation();
							adapter.setMedicines(quoteDetail
									.getOutpatientMedicineList());
						} else {
							showMessage(response.getReturnMsg());
						}
						// Called on every outcome, so the refresh header always closes.
						ptrFrame.refreshComplete();
					}

					@Override
					public void onFailure(VolleyError error) {
						showMessage("请求失败");
						ptrFrame.refreshComplete();
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.button_order_watch:
			if (history != null) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("orderId", (long) history.getOrderId());
				startActivity(intent);
			} else {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("orderId", (long) userConsultation.getOrderId());
				startActivity(intent);
			}
			break;

		}
	}
}
