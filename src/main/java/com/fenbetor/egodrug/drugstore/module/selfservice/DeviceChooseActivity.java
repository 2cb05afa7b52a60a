/*
 * Lets the user pick a self-service device, optionally filtered by name, and stores the choice as
 * the drugstore's default before finishing with RESULT_OK. Each onResume auto-refreshes after 100
 * ms. The refresh handler and the search action both reset page to 1 and call loadDevices, while
 * scrolling to the end increments page. loadDevices sends the page and search text, replaces
 * devices on page 1 and appends afterwards, and puts an extra entry with id 0 at the top of an
 * unfiltered first page. Item clicks index into devices, the same list the adapter displays.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice;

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
import com.fenbetor.egodrug.drugstore.api.SelfServiceApi;
import com.fenbetor.egodrug.drugstore.model.SelfServiceDeviceInfo;
import com.fenbetor.egodrug.drugstore.module.selfservice.adapter.DeviceChooseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    private PtrClassicFrameLayout pullRefreshLayout;
    private EndlessListView listView;
    private EditText searchEditText;
    private DeviceChooseAdapter adapter;
    private int page = 1;
    /**
     * Rows shown by the adapter, including the extra id-0 entry on unfiltered first pages;
     * onItemClick reads from it by position.
     */
    private List<SelfServiceDeviceInfo> devices = new ArrayList<>();

    /**
     * Opens the chooser expecting a result under the caller's request code.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, DeviceChooseActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_shop);
        initViews();
        bindAdapter();
    }

    private void initViews() {
        setTitleText("选择自助机");
        initRefreshViews();
        searchEditText = ((EditText) findViewById(R.id.editText_search));
        searchEditText.clearFocus();
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == 3 || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        ((TextView)findViewById(R.id.tv_type)).setText("我的设备");
    }

    private void initRefreshViews() {
        pullRefreshLayout = ((PtrClassicFrameLayout) findViewById(R.id.main_pull_refresh_view));
        listView = ((EndlessListView) findViewById(R.id.lv_endlistview));
        pullRefreshLayout.setPullToRefresh(true);
        pullRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame ptrFrame) {
                page = 1;
                loadDevices();
            }
        });
        listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page += 1;
                loadDevices();
            }
        });
    }

    private void bindAdapter() {
        adapter = new DeviceChooseAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        searchEditText.setOnEditorActionListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1 through the refresh frame, so the indicator shows while
        // loading.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshLayout.autoRefresh();
            }
        }, 100);
    }

    private void loadDevices() {
        Map param = new HashMap<>();
        param.put("page", page);
        // The name filter is sent only when the search box is not empty.
        if (StringUtils.isNotEmpty(searchEditText.getText().toString())) {
            param.put("deviceName", searchEditText.getText().toString());
        }
        SelfServiceApi.listSelfServiceDevices(param, new ResponseCallback(activity) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    PageEntity pageEntity = (PageEntity) response.getEntity();
                    List<SelfServiceDeviceInfo> tempdevices = (List<SelfServiceDeviceInfo>) pageEntity.getList();
                    // Any successful page-1 response replaces the list.
                    if (page == 1) {
                        devices.clear();
                    }
                    // the "all devices" entry belongs only at the top of the first page
                    if (page == 1 && tempdevices.size() > 0 && StringUtils.isEmpty(searchEditText.getText().toString())) {
                        // Example: an unfiltered page 1 with 10 devices yields 11 rows, the first
                        // with id 0; an empty page or a search text adds no extra row.
                        SelfServiceDeviceInfo d = new SelfServiceDeviceInfo();
                        d.setDeviceName("全部自助机");
                        d.setDeviceInfoId(0L);
                        tempdevices.add(0,d);
                    }
                    devices.addAll(tempdevices);
                    adapter.setDevices(devices);
                    // hasNextPage decides whether scrolling to the end asks for another page.
                    listView.setCanLoadMore(pageEntity.getHasNextPage());
                } else {
                    // A failed load-more rolls back page so the next scroll retries the same page.
                    if (page > 1) {
                        page -= 1;
                    }
                    if (!StringUtils.isEmpty(response.getMessage())) {
                        showMessage(response.getMessage());
                    }
                }
                // Both indicators are stopped on success and on failure.
                listView.loadMoreComplete();
                pullRefreshLayout.refreshComplete();
            }
        }, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes devices directly; the chosen name and id (0 for the extra entry)
        // are written to the shared UserInfo drugstore info, and the result intent carries no
        // data.
        SelfServiceDeviceInfo d = devices.get(position);
        UserInfo.getInstance().getDrugstoreInfo().setDefaultDeviceName(d.getDeviceName());
        UserInfo.getInstance().getDrugstoreInfo().setDefaultDeviceInfoId(d.getDeviceInfoId());

        Intent it = new Intent();
        this.setResult(RESULT_OK, it);
        DeviceChooseActivity.this.finish();
    }

    /**
     * 响应EditText软键盘的回车事件
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        boolean handled = false;

        // Only the search action is handled: the keyboard is hidden using the currently focused
        // view's window token, then page 1 is reloaded with the current search text.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            ((InputMethodManager) searchEditText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(
                            this.activity.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

            page = 1;
            loadDevices();
            handled = true;
        }

        return handled;
    }
}
