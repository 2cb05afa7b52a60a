/*
 * Shows the current store's members as a paged list that can be filtered by member type, sorted,
 * pulled to refresh and extended by load-more. Both dropdown tabs, pull-to-refresh, load-more and
 * the shop picker result each set page and the filter fields, then call applyFilter, which
 * rebuilds queryParams and calls loadMembers. The first onResume instead uses loadFirstPage.
 * EventBus member create and modify events are not acted on at once: they set resumeAction, and
 * the next onResume applies it, either by reloading with the default filters or by redrawing the
 * rows that were edited in place.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MemberApi;
import com.fenbetor.egodrug.drugstore.event.EventMessage;
import com.fenbetor.egodrug.drugstore.model.MemberModel;
import com.fenbetor.egodrug.drugstore.module.address.ShopChooseActivity;
import com.fenbetor.egodrug.drugstore.widget.DropDownMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MemberListSortActivity extends BaseActivity {
	private DropDownMenu dropDownMenu;
	private ImageView addButton;
	private EditText searchEdit;
	private PtrClassicFrameLayout refreshLayout;
	private EndlessListView memberListView;
	private View emptyView;
	
	private MemberSortAdapter memberAdapter;
	private List<MemberModel> members;
	
	private DropDownAdapter typeAdapter;
	private DropDownAdapter orderAdapter;
	private List<View> dropDownViews = new ArrayList<View>();
	/**
	 * Initial texts of the two dropdown tabs; they equal the first entries of memberTypes and
	 * orderTypes, and a selection replaces the tab text.
	 */
	private String[] tabTitles = new String[] {"所有会员", "按添加日期"};
	private String[] memberTypes = new String[] {"所有会员", "慢病会员", "活跃会员", "流失会员", "重点跟踪"};
	private String[] orderTypes = new String[]{"按添加日期", "按在线消费金额", "按测量次数"};
	
	/**
	 * Rebuilt for every request by loadFirstPage or applyFilter and read by loadMembers, so it
	 * always reflects the fields at the moment of the call.
	 */
	private Map queryParams;
	/**
	 * One-based page number: reset to 1 for a fresh query, incremented before load-more, and
	 * stepped back when a later page fails.
	 */
	private int page;
	private final int pageSize = 20;
	/**
	 * Set from the order dropdown to 1, 2 or 3 and never lower, so applyFilter always sends it.
	 */
	private int orderByType = 1;
	/**
	 * 0 means no member-type filter, and applyFilter then leaves the key out of the request.
	 */
	private int queryTag;
	
	/**
	 * Starts as the user's own store and is replaced by the default store after a shop is picked
	 * (request 1005).
	 */
	private long drugstoreInfoId;
	
	//是否是第一次加载
	private boolean firstLoad;
	
	//从当前界面回源是需要做的事情 1-调整过filter， 2-当前列表中数据变化
	private int resumeAction;
	
	/**
	 * Plain launch with no extras; the store comes from UserInfo.
	 */
	public static void start(Context context){
		Intent intent=new Intent(context, MemberListSortActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_member_list_sort);
		EventBus.getDefault().register(this);
		
		initViews();
		bindListeners();

		firstLoad = true;
	}
	
	private void initViews(){
		setTitleText("会员管理");
		initTitleBar();
		
		members = new ArrayList<MemberModel>();
		
		drugstoreInfoId = UserInfo.getInstance().getDrugstoreInfo().getDrugstoreInfoId();
		dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
		initDropDownMenu();
		
		addButton = (ImageView) findViewById(R.id.iv_add);
		searchEdit = (EditText) findViewById(R.id.module_edit_title);
		searchEdit.setHint("输入会员手机号、姓名或昵称");
		// Not focusable, so a tap does not open the keyboard; the click listener opens
		// MemberSearchActivity instead.
		searchEdit.setFocusable(false);
		
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.lay_ptr);
		memberListView = (EndlessListView) findViewById(R.id.lv_member);
		memberAdapter = new MemberSortAdapter(this, members);
		memberListView.setAdapter(memberAdapter);
		
		emptyView = findViewById(R.id.lay_empty);
	}
	
	private void initDropDownMenu() {
		//初始化view
		final View viewFirst = LayoutInflater.from(this).inflate(R.layout.view_drop_down_menu, null);
		final ListView lvType = (ListView) viewFirst.findViewById(R.id.list_view);
		// A zero width with weight 1 makes lay_right take the row's leftover width; the second
		// view does the same for lay_left.
		viewFirst.findViewById(R.id.lay_right).setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		
		typeAdapter = new DropDownAdapter(context, Arrays.asList(memberTypes));
		lvType.setAdapter(typeAdapter);
		
		final View viewSecond = LayoutInflater.from(this).inflate(R.layout.view_drop_down_menu, null);
		viewSecond.findViewById(R.id.lay_left).setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		final ListView lvOrder = (ListView) viewSecond.findViewById(R.id.list_view);
		orderAdapter = new DropDownAdapter(context, Arrays.asList(orderTypes));
		lvOrder.setAdapter(orderAdapter);
		
		dropDownViews.clear();
		dropDownViews.add(viewFirst);
		dropDownViews.add(viewSecond);
		
		lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position does not equal the tag sent: 1→1, 2→3, 3→4, 4→2, and 0 or
				// anything else →0. Reordering memberTypes requires editing this switch too.
				switch (position) {
				case 1:
					queryTag = 1;
					break;
				case 2:
					queryTag = 3;
					break;
				case 3:
					queryTag = 4;
					break;
				case 4:
					queryTag = 2;
					break;
				default:
					queryTag = 0;
					break;
				}
				
				typeAdapter.setSelectedPosition(position);
				dropDownMenu.setTabText(memberTypes[position]);
				dropDownMenu.closeMenu();
				
				// Page 1 makes loadMembers clear the old rows before adding results; false is the
				// flag forwarded to the request callback, where refresh and load-more pass true.
				page = 1;
				applyFilter(false);
			}
		});
		
		lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 1 sends orderByType 2, position 2 sends 3, and every other position
				// sends 1.
				switch (position) {
				case 1:
					orderByType = 2;
					break;
				case 2:
					orderByType = 3;
					break;
				default:
					orderByType = 1;
					break;
				}
				
				orderAdapter.setSelectedPosition(position);
				dropDownMenu.setTabText(orderTypes[position]);
				dropDownMenu.closeMenu();
				
				page = 1;
				applyFilter(false);
			}
		});
		
		//init dropDownMenu
        dropDownMenu.setDropDownMenu(Arrays.asList(tabTitles), dropDownViews);
	}
	
	private void bindListeners(){
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.linearLayout_dropdown:
					ShopChooseActivity.start(context, 1005);
					break;
				case R.id.iv_add:
					MemberAddActivity.start(context);
					break;
				case R.id.module_edit_title:
					MemberSearchActivity.start(context);
					break;
				case R.id.note_close:
					findViewById(R.id.rl_note).setVisibility(View.GONE);
					break;
				}				
			}
		};
		addButton.setOnClickListener(clickListener);
		searchEdit.setOnClickListener(clickListener);
		// Only chain-admin accounts get the shop picker; its request code 1005 is handled in
		// onActivityResult.
		if (UserInfo.getInstance().getAccountType() == UserInfo.AccountType.TYPEChainAdmin) {
			findViewById(R.id.linearLayout_dropdown).setOnClickListener(clickListener);
		}
		
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrame frame) {
				page = 1;
				applyFilter(true);	
			}
		});
		
		memberListView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Advanced before the request; onErrorResponse steps it back so the next load-more
				// asks for the same page.
				page++;
				applyFilter(true);
			}
		});
		
		memberListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is enabled only when the first row sits flush at the top or no
				// row exists yet; otherwise it is disabled so upward scrolling moves the list.
				if(firstVisibleItem == 0){
					View firstVisibleItemView = memberListView.getChildAt(0);
					// 列表为空时视为已在顶部
					if (firstVisibleItemView == null || firstVisibleItemView.getTop() == 0) {
						refreshLayout.setPullDisabled(false);
					} else {
						refreshLayout.setPullDisabled(true);
					}
				} else {
					refreshLayout.setPullDisabled(true);
				}
			}
		});
		
		memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes members directly; a member whose shopMemberId is 0 or below
				// is not opened.
				MemberModel model = members.get(position);
				if(null != model && model.getShopMemberId() > 0){
					MemberInfoSimpleActivity.start(MemberListSortActivity.this, model.getShopMemberId(), model.getDrugstoreInfoId());
				}
			}
		});
		
		findViewById(R.id.note_close).setOnClickListener(clickListener);
	}
	
	/**
	 * Used only on the first resume, and the only builder that also sends limit (pageSize 20); it
	 * carries no queryTag or orderByType.
	 */
	private void loadFirstPage(){
		page = 1;
		queryParams = new HashMap();
		queryParams.put("page", page);
		queryParams.put("limit", pageSize);
		queryParams.put("drugstoreInfoId", drugstoreInfoId);
		loadMembers(false);
	}
	
	/**
	 * For example, queryTag 3, orderByType 2 and page 1 give {page:1, drugstoreInfoId, queryTag:3,
	 * orderByType:2}.
	 */
	private void applyFilter(boolean isHide){
		queryParams = new HashMap();
		queryParams.put("page", page);
		queryParams.put("drugstoreInfoId", drugstoreInfoId);
		
		if(queryTag > 0){
			queryParams.put("queryTag", queryTag);
		}
		
		if(orderByType > 0){
			queryParams.put("orderByType", orderByType);
		}
		loadMembers(isHide);
	}
	
	private void loadMembers(boolean isHide){
		MemberApi.getMemberList(queryParams, new ResponseCallback(this) {
			@Override
			public void onResponse(ResponseEntity response) {
				// Cleared before the success check, so a failed first page leaves an empty list
				// and shows the empty view.
				if(page == 1){
					members.clear();
				}
				
				if(response.getSuccess()){
					PageEntity pageEntity = (PageEntity) response.getEntity();
					List<MemberModel> tempList = (List<MemberModel>) pageEntity.getList();
					if(null == tempList){
						tempList = new ArrayList<MemberModel>();
					}
					
					// The server's hasNextPage decides whether the list keeps offering load-more.
					memberListView.setCanLoadMore(pageEntity.getHasNextPage());
					
					if(tempList.size() > 0){
						members.addAll(tempList);
					}
				} else {
					if(StringUtils.isEmpty(response.getMessage())){
						MemberListSortActivity.this.showToast("获取会员列表失败，请重试");
					} else {
						MemberListSortActivity.this.showToast(response.getMessage());
					}
				}
				
				// The list scrolls back to the top only after a first-page load that returned
				// rows.
				if(members.size() <= 0){
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
					if (page <= 1) {
						memberListView.smoothScrollToPosition(0);
					}
				}
				
				memberAdapter.notifyDataSetChanged();
				
				// Both completions run whichever gesture started the load, so the refresh header
				// and the load-more footer never stay spinning.
				refreshLayout.refreshComplete();
				memberListView.loadMoreComplete();
			}
			
			@Override
			public void onErrorResponse(VolleyError error){
				super.onErrorResponse(error);
				// Undoes the page++ from load-more; page 1 stays as it is.
				if (page > 1) {
					page--;
				}
				refreshLayout.refreshComplete();
				memberListView.loadMoreComplete();
			}
		}, isHide);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// The first resume loads; later resumes act only on what events recorded in resumeAction
		// while another screen was open.
		if(firstLoad){
			firstLoad = false;
			
			loadFirstPage();
		} else {
			switch(resumeAction){
			// The event handler has already reset queryTag and orderByType, so this case only
			// brings the dropdown selections back to their first entries before reloading page 1.
			case 1:
				typeAdapter.setSelectedPosition(0);
				dropDownMenu.setTabText(memberTypes[0]);
				orderAdapter.setSelectedPosition(0);
				dropDownMenu.setTabText(orderTypes[0]);
				page = 1;
				applyFilter(true);
				break;
			case 2:
				memberAdapter.notifyDataSetChanged();
				break;
			}
			// Cleared so the next resume does nothing unless a new event arrives.
			resumeAction = 0;
		}
	}
	
	@Override
	public void onDestroy(){
		EventBus.getDefault().unregister(this);
		
		super.onDestroy();
	}
	
	//会员新增或修改后的事件处理
	@Subscribe
	public void onEventMainThread(EventMessage eventMessage){
		if(null != eventMessage){
			switch(eventMessage.getEventType()){
			case "MEMBER_CREATE":
				//添加会员成功
				queryTag = 0;
				orderByType = 1;
				resumeAction = 1;
				break;
			case "MEMBER_MODIFY":
				//更新会员成功
				if(resumeAction != 1){
					MemberModel memberModel = (MemberModel) eventMessage.getMessage();
					if(null != memberModel && memberModel.getShopMemberId() > 0){
						for(int i=0; i<members.size(); i++){
							MemberModel data = members.get(i);
							
							if(data.getShopMemberId() == memberModel.getShopMemberId()){
								members.remove(i);
								members.add(i, memberModel);
								break;
							}
						}
					
						resumeAction = 2;
					}
				}
				break;
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After shop selection the title and drugstoreInfoId come from the default shop, then page
		// 1 reloads with the current filters.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1005: {
				String title = UserInfo.getInstance().getDrugstoreInfo().getDefaultShopName();
				setTitleText(title);
				drugstoreInfoId = UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId();
				
				page = 1;
				applyFilter(true);
				break;
			}
			}
		}
	}
}
