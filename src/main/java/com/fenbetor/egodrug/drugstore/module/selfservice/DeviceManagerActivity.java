/*
 * Lists the self-service devices page by page with pull-to-refresh and endless scrolling. One
 * filter at a time narrows the list, chosen from a drop-down menu or passed in as intent extras by
 * the launch helpers. onCreate binds views before setting listeners and reading extras, because
 * both use the views bound there. It then starts a refresh whose handler resets pageNo to 1 and
 * calls loadDevices. loadDevices builds request parameters from the filter fields, and its
 * callback merges each page into devices, hands that list to the adapter and switches between the
 * list and the empty view.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.SelfServiceApi;
import com.fenbetor.egodrug.drugstore.model.SelfServiceDeviceInfo;
import com.fenbetor.egodrug.drugstore.module.selfservice.adapter.DeviceManagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener{

        /**
       * 导航下拉选项卡
       */
      private LinearLayout dropDownMenu;
      /**
       * Drop-down panel holding the filter buttons; clicks on it or on dropDownMenu toggle it, and
       * picking any filter hides it.
       */
      private RelativeLayout menuView;
      private RoundTextView allButton;        //全部设备
      private RoundTextView stockOutButton;   //货道缺货
      private RoundTextView printerTroubleButton; //打印机异常
      private RoundTextView nearOutdateButton;    //近效期商品
      private RoundTextView outdateButton;        //过期商品
      private TextView selectedTypeText;
      private TextView deviceCountText;
      private EndlessListView listView;
      private DeviceManagerAdapter adapter;
      private PtrClassicFrameLayout refreshLayout;
      /**
       * Page to request next; load-more raises it before the request and a failed request lowers
       * it again, and it is only lowered while above 1, so it stays at 1 or more.
       */
      private int pageNo=1;
      private RelativeLayout listContainer;
      private RelativeLayout emptyView;

      /**
       * Indexed by filter: 0 all devices, 1 near expiry, 2 expired, 3 aisle stock-out, 4 printer
       * fault; readIntentExtras and onClick pick header labels by these fixed indexes, so
       * reordering the array changes which label each filter shows.
       */
      private static final String[] typeLabels = new String[]{"全部设备","商品近过期","商品过期","货道缺货", "打印机异常",};
      /**
       * Holds every row loaded since the last page-1 response; it is also the list given to the
       * adapter and indexed by onItemClick.
       */
      private List<SelfServiceDeviceInfo> devices = new ArrayList<>();
      /**
       * Flags read by loadDevices to add request parameters; each onClick filter choice sets at
       * most one of the last three to true and clears the rest.
       */
      private Boolean filterAll=false;
      private Boolean filterPrinterTrouble=false;
      private Boolean filterLack = false;
      private Boolean filterEffective = false;
      //0.全部 1.近效期 2.已过期
      private int effectiveType = 0;
      private int printerStatusCode = 4;

    public static void launch(Context context){
        Intent intent = new Intent(context, DeviceManagerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the screen already filtered to aisle stock-out through the findlack extra that
     * readIntentExtras reads.
     */
    public static void launchLackFilter(Context context){
        Intent intent = new Intent(context, DeviceManagerActivity.class);
        intent.putExtra("findlack", true);
        context.startActivity(intent);
    }

    /**
     * An effectiveType of 1 or 2 preselects near expiry or expired; any positive value turns the
     * expiry filter on, but only 1 and 2 change the header label.
     */
    public static void launchWithEffectiveType(Context context, int effectiveType){
        Intent intent = new Intent(context, DeviceManagerActivity.class);
        intent.putExtra("effectivetype", effectiveType);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selfservice_devicemanager);

        bindViews();
        setListeners();

        readIntentExtras();

        // The first load goes through the refresh layout 100 ms later, so it reaches loadDevices
        // through onRefreshBegin like a manual pull, with the filters from readIntentExtras
        // already set.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);

    }

    /**
     * Must run after bindViews because it writes to selectedTypeText; the two extras are read
     * independently, so an intent carrying both would turn on the stock-out and expiry filters
     * together.
     */
    private void readIntentExtras(){
        //是否显示货道缺货
        filterLack = this.getIntent().getBooleanExtra("findlack", false);
        if(filterLack){
            selectedTypeText.setText(typeLabels[3]);
        }

        effectiveType = this.getIntent().getIntExtra("effectivetype", 0);
        if(effectiveType > 0){
            filterEffective = true;
            if(effectiveType == 1){
                selectedTypeText.setText(typeLabels[1]);
            } else if(effectiveType == 2){
                selectedTypeText.setText(typeLabels[2]);
            }
        }

    }

    private void bindViews(){
        setTopTitle("设备管理");

        // setupRefresh also binds listView, which setListeners needs next for the adapter and item
        // clicks.
        setupRefresh();

        dropDownMenu = (LinearLayout)findViewById(R.id.dropDownMenu);
        menuView = (RelativeLayout)findViewById(R.id.menuview);
        deviceCountText = (TextView)findViewById(R.id.tv_devicecount);
        selectedTypeText = (TextView)findViewById(R.id.tv_selected_type);
        allButton = (RoundTextView) findViewById(R.id.tv_device_all);
        stockOutButton = (RoundTextView)findViewById(R.id.tv_device_stockout);
        printerTroubleButton = (RoundTextView)findViewById(R.id.tv_device_printer_trouble);
        nearOutdateButton = (RoundTextView)findViewById(R.id.tv_device_nearoutdate);
        outdateButton = (RoundTextView)findViewById(R.id.tv_device_outdate);
        //列表容器
        listContainer = (RelativeLayout)findViewById(R.id.ll_list);
        //空视图
        emptyView = (RelativeLayout)findViewById(R.id.device_empty);
    }

    private void setListeners(){
        menuView.setOnClickListener(this);
        dropDownMenu.setOnClickListener(this);
        allButton.setOnClickListener(this);
        stockOutButton.setOnClickListener(this);
        printerTroubleButton.setOnClickListener(this);
        nearOutdateButton.setOnClickListener(this);
        outdateButton.setOnClickListener(this);
        adapter = new DeviceManagerAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void setupRefresh(){
        refreshLayout = (PtrClassicFrameLayout)findViewById(R.id.main_pull_refresh_view);
        listView = (EndlessListView)findViewById(R.id.lv_endlistview);
        refreshLayout.setPullToRefresh(true);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame frame) {
                // Every refresh starts over at page 1; the response callback clears devices when
                // it sees page 1.
                pageNo = 1;
                loadDevices();
            }
        });
        listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Raised before the request so loadDevices asks for the next page; both callbacks
                // lower it again if the request fails.
                pageNo++;
                loadDevices();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.menuview:
            case R.id.dropDownMenu:{
                // The panel and its trigger share this toggle, so tapping the open panel itself
                // closes it.
                if (menuView.getVisibility() == View.VISIBLE) {
                    menuView.setVisibility(View.GONE);
                }else{
                    menuView.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.tv_device_all:{
                // Choosing all devices clears every filter flag, so loadDevices sends only its
                // fixed parameters.
                this.filterAll=false;
                this.filterPrinterTrouble=false;
                this.filterLack = false;
                this.filterEffective = false;
                selectedTypeText.setText(typeLabels[0]);
                menuView.setVisibility(View.GONE);
                refreshList();
                break;
            }
            case R.id.tv_device_nearoutdate:{
                this.filterAll=false;
                this.filterPrinterTrouble=false;
                this.filterLack = false;
                this.filterEffective = true;
                // Sent as effectiveStatus by loadDevices; 1 selects near expiry and 2 selects
                // expired.
                this.effectiveType = 1;
                selectedTypeText.setText(typeLabels[1]);
                menuView.setVisibility(View.GONE);
                refreshList();
                break;
            }
            case R.id.tv_device_outdate:{
                this.filterAll=false;
                this.filterPrinterTrouble=false;
                this.filterLack = false;
                this.filterEffective = true;
                this.effectiveType = 2;
                selectedTypeText.setText(typeLabels[2]);
                menuView.setVisibility(View.GONE);
                refreshList();
                break;
            }
            case R.id.tv_device_printer_trouble:{
                this.filterAll=false;
                this.filterPrinterTrouble=true;
                this.filterLack = false;
                this.filterEffective = false;
                printerStatusCode = 4;
                selectedTypeText.setText(typeLabels[4]);
                menuView.setVisibility(View.GONE);
                refreshList();
                break;
            }
            case R.id.tv_device_stockout:{
                this.filterAll=false;
                this.filterPrinterTrouble=false;
                this.filterLack = true;
                this.filterEffective = false;
                selectedTypeText.setText(typeLabels[3]);
                menuView.setVisibility(View.GONE);
                refreshList();
                break;
            }
            default:{
                break;
            }
        }
    }

    /**
     * If a refresh is already running, the new filter is loaded at once from page 1; otherwise
     * autoRefresh is posted after 100 ms, as in onCreate, and onRefreshBegin resets pageNo itself.
     */
    private void refreshList(){
        if (refreshLayout.isRefreshing()) {
            pageNo = 1;
            loadDevices();
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 100);
        }
    }

    private void loadDevices(){
        // A raw map holding Integer, String and List values is passed to SelfServiceApi; page,
        // statusCode and isFindAisleStock go with every request.
        Map params = new HashMap();
        params.put("page", pageNo);
        params.put("statusCode", "01");
        params.put("isFindAisleStock", 1);
        if(filterAll){
            //全部设备
        }
        // The printer-fault filter sends its three status codes together as one list under
        // printerStatusCodes.
        if(filterPrinterTrouble){
            List<String> errorType = new ArrayList<>();
            errorType.add("2");
            errorType.add("3");
            errorType.add("4");
            params.put("printerStatusCodes", errorType);
        }
        if(filterLack){
            params.put("isFindLack", 1);
        }
        // effectiveType is 1 or 2 here, from a menu choice, or any positive value from the launch
        // extra.
        if(filterEffective){
            params.put("effectiveStatus", effectiveType);
        }

        SelfServiceApi.listSelfServiceDevices(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                // The list is cleared before success is checked, so a failed page-1 response
                // leaves it empty and the empty view is shown.
                if(pageNo == 1){
                    devices.clear();
                }

                if(response.getSuccess()){
                    PageEntity pageEntity = (PageEntity)response.getEntity();
                    List<SelfServiceDeviceInfo> tmpList= (List<SelfServiceDeviceInfo>)pageEntity.getList();
                    // An empty page leaves canLoadMore as it was, while the footer below still
                    // follows hasNextPage.
                    if(tmpList.size() > 0){
                        devices.addAll(tmpList);
                        listView.setCanLoadMore(pageEntity.getHasNextPage());
                    }
                    listView.setFooterVisible(pageEntity.getHasNextPage());
                    // The count is the number of rows loaded so far: after pages of 10 and 7 rows
                    // it shows 17.
                    deviceCountText.setText("设备数量：" + devices.size());
                } else {
                    if(StringUtils.isNotEmpty(response.getMessage())){
                        showToast(response.getMessage());
                    }
                    // This undoes the increment from onLoadMore so the next scroll retries the
                    // same page; for example, a failed page 3 sets pageNo back to 2 and the next
                    // load-more asks for 3 again.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                }

                // The whole refresh layout is swapped for the empty view whenever no rows are
                // loaded.
                if(devices.size() == 0){
                    refreshLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }else {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }

                adapter.setDevices(devices);
                // Both completion calls run on every response, success or not, so the load-more
                // footer and the pull header both stop.
                listView.loadMoreComplete();
                refreshLayout.refreshComplete();
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Same rollback as a failed response; devices and the adapter are left as they
                // were.
                if (pageNo > 1) {
                    pageNo--;
                }
                listView.loadMoreComplete();
                refreshLayout.refreshComplete();
            }
        }, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes devices directly, which relies on the rows being in the order of the
        // list handed to adapter.setDevices.
        SelfServiceDeviceInfo device = devices.get(position);
        GoodAisleDetailActivity.launch(context, device.getDeviceName(), device.getDeviceInfoId(), device.getStockCountMsg());
    }
}
