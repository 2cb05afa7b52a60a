/*
 * Lists the shop's notifications in a pull-to-refresh list. A row's swipe button deletes the
 * message. Tapping a row opens the screen matching its type and reports the message read.
 * loadMessages is the single fetch path, called by pull-to-refresh, by load-more and, through
 * refreshIfNeeded, on every resume. A successful fetch replaces messages, and that same list is
 * handed to the adapter, so adapter positions index messages directly. A deletion changes the
 * local list only after the server confirms it.
 */
package com.fenbetor.egodrug.drugstore.module.notify;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MiscApi;
import com.fenbetor.egodrug.drugstore.model.NotifyMessage;
import com.fenbetor.egodrug.drugstore.module.selfservice.DeviceManagerActivity;
import com.fenbetor.egodrug.drugstore.module.selfservice.SelfServiceOrdersActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知
 */
public class NotifyListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private PtrClassicFrameLayout refreshLayout;
    private EndlessListView listView;
    private RelativeLayout emptyView;

    private NotifyAdapter adapter;
    /**
     * Shared by reference with the adapter. It is replaced as a whole on each successful load and
     * shrinks on each confirmed delete.
     */
    private List<NotifyMessage> messages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);

        // initViews must run first: initRefresh inside it finds listView, which initList then
        // configures.
        initViews();
        initList();
    }

    private void initViews() {
        initRefresh();
        setTitleText("通知");
        emptyView = (RelativeLayout) findViewById(R.id.relativeLayout_noconsolut);
    }

    private void initList() {
        adapter = new NotifyAdapter(context, new NotifyAdapter.OnMenuClickListener() {
            @Override
            public void onMenuClick(int position) {
                // The position comes from the adapter, which holds this same list, so it indexes
                // messages directly.
                NotifyMessage message = messages.get(position);
                deleteMessage(message);
            }
        });
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        listView.setOnItemClickListener(this);
    }

    private void initRefresh() {
        refreshLayout = (PtrClassicFrameLayout)findViewById( R.id.main_pull_refresh_view);
        listView = (EndlessListView) findViewById(R.id.lv_endlistview);
        refreshLayout.setPullToRefresh(true);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame frame) {
                loadMessages();
            }
        });
        // Load-more runs the same full reload. After a successful load, setCanLoadMore(false)
        // stops it from firing again.
        listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMessages();
            }
        });
    }

    /** 修改消息未读状态 */
    private void markAsRead(final NotifyMessage msg, boolean isOnlyOne) {
        Map<String, Object> params = new HashMap<>();
        params.put("shopMessageId", msg.getShopMessageId());
        params.put("drugstoreInfoId", msg.getDrugstoreInfoId());
        if (isOnlyOne) params.put("isOnlyOne", 1);
        MiscApi.updateNotificationReadStatus(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (!response.getSuccess() && StringUtils.isNotEmpty(response.getMessage())) {
                    NotifyListActivity.this.showMessage(response.getMessage());
                }
            }
        });
    }

    /** 删除消息 */
    private void deleteMessage(final NotifyMessage msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("shopMessageId", msg.getShopMessageId());
        MiscApi.deleteNotification(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    messages.remove(msg);
                    adapter.setDatas(messages);
                } else if (StringUtils.isNotEmpty(response.getMessage())) {
                    NotifyListActivity.this.showMessage(response.getMessage());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so read states changed by a screen opened from a row are shown
        // on return.
        refreshIfNeeded();

    }

    /** 加载数据 */
    private void refreshIfNeeded() {
        // If a refresh is already running, the list is fetched directly. Otherwise autoRefresh is
        // posted 100 ms later; it shows the header and calls onRefreshBegin, which runs
        // loadMessages.
        if (refreshLayout.isRefreshing()) {
            loadMessages();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 100);
        }
    }

    /** 接口加载数据 */
    private void loadMessages() {
        Map<String, Object> params = new HashMap<>();
        // The limit is near Integer.MAX_VALUE so the whole list comes back in one page. This is
        // why load-more is switched off after a success.
        params.put("limit", Integer.MAX_VALUE - 1);

        MiscApi.listNotifications(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    PageEntity pageEntity = (PageEntity) response.getEntity();
                    List<NotifyMessage> notifyMessages = (List<NotifyMessage>) pageEntity.getList();
                    messages = notifyMessages;
                    listView.setCanLoadMore(false);
                } else if (StringUtils.isNotEmpty(response.getMessage())) {
                    NotifyListActivity.this.showMessage(response.getMessage());
                }
                // On failure messages keeps its earlier contents, so the empty view reflects the
                // last successful list. When it is empty, the whole refresh layout is hidden in
                // favour of emptyView.
                if (messages.size() == 0) {
                    refreshLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                else {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }

                // Runs on success and on failure, so both the load-more footer and the pull header
                // always stop.
                adapter.setDatas(messages);
                listView.loadMoreComplete();
                refreshLayout.refreshComplete();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Type codes map to screens: 1 opens self-service orders with the error flag; 2 opens the
        // device manager filtered to stock-outs; 3 and 4 open it with effective type 1 and 2.
        // Other codes open nothing but are still marked read.
        NotifyMessage message = messages.get(i);
        if (message.getMessageTypeCode() == 1) {
            SelfServiceOrdersActivity.startWithError(context, true);
        } else if (message.getMessageTypeCode() == 2) {
            DeviceManagerActivity.launchLackFilter(context);
        } else if (message.getMessageTypeCode() == 3) {
            DeviceManagerActivity.launchWithEffectiveType(context, 1);
        } else if (message.getMessageTypeCode() == 4) {
            DeviceManagerActivity.launchWithEffectiveType(context, 2);
        }
        markAsRead(message, false);
    }


}
