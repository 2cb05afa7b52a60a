/*
 * Base activity for a paged list of the shop's drugs that switches between plain browsing and
 * keyword search. Subclasses must call initSearchViews after setContentView: it binds the refresh
 * frame and list that onResume and every request callback use. isSearching selects both the page
 * counter (pageIndex or searchPageIndex) and the request builder (fetchDrugPage or
 * fetchSearchPage). Both builders go through requestDrugs, which merges each page into drugs,
 * switches between the list and the empty layout, and calls the onDataLoaded hook. Subclasses fill
 * in onDataLoaded, onSearchPrepare, loadData and the adapter listener callbacks.
 */
package com.fenbetor.egodrug.drugstore.module.manager;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MedicineApi;
import com.fenbetor.egodrug.drugstore.model.DrugBean;
import com.fenbetor.egodrug.drugstore.model.ScanResultModel;
import com.fenbetor.egodrug.drugstore.module.barCode.ScanActivity;
import com.fenbetor.egodrug.drugstore.module.manager.adapter.DrugListAdapter2;
import com.fenbetor.egodrug.drugstore.module.user.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 药品搜索列表界面基类
 */
public class DrugSearchActivity extends BaseActivity
        implements View.OnFocusChangeListener, View.OnKeyListener, DrugListAdapter2.DrugListListener {

    protected EditText searchEdit;

    protected TextView searchButton;

    protected RelativeLayout emptyLayout;
    protected TextView emptyText;

    protected PtrClassicFrameLayout refreshLayout;
    protected EndlessListView listView;

    protected ImageView clearButton;
    protected ImageView qrButton;

    /**
     * Results gathered across pages and shared with subclasses. It is cleared when a page-1
     * response arrives and when a new search starts.
     */
    protected List<DrugBean> drugs = new ArrayList<>();
    /**
     * Set by a keyboard search or a drug scan. Only the search button branch of onClick sets it
     * back to false.
     */
    protected boolean isSearching;

    /**
     * Keyword sent by the last search request, shown in the empty-result message.
     */
    protected String searchKey = "";

    /**
     * Page counters start at 1. Each mode has its own counter, so browsing and searching page
     * independently.
     */
    protected int pageIndex = 1;
    protected int searchPageIndex = 1;

    /**
     * Sent as the class filter with both kinds of request. 0 unless a subclass changes it.
     */
    protected Integer medicineClassId = 0;

    protected Boolean autoRefresh = true;

    /**
     * onResume reloads only while this is false and then sets it to true. Setting it back to false
     * asks for a reload on the next resume.
     */
    protected boolean needReload = false;

    /**
     * Each search widget is null-checked, so a layout may leave any of them out. initRefreshViews
     * has no such checks, so its two views must exist.
     */
    protected void initSearchViews() {
        initRefreshViews();

        searchEdit = (EditText) findViewById(R.id.module_edit_title);
        if (searchEdit != null) {
            searchEdit.setHint("搜索店内药品");
            searchEdit.setOnFocusChangeListener(this);
            searchEdit.setOnKeyListener(this);
            searchEdit.addTextChangedListener(searchTextWatcher);
        }

        qrButton = (ImageView) findViewById(R.id.imageView_qr);
        if (qrButton != null) {
            qrButton.setVisibility(View.VISIBLE);
            qrButton.setOnClickListener(this);
        }

        searchButton = (TextView) findViewById(R.id.btn_search);
        if (searchButton != null) {
            searchButton.setOnClickListener(this);
        }

        clearButton = (ImageView) findViewById(R.id.imageView_textclean);
        if (clearButton != null) {
            clearButton.setOnClickListener(this);
        }

        emptyLayout = (RelativeLayout) findViewById(R.id.relativeLayout_empty);
        emptyText = (TextView) findViewById(R.id.textView_nodrug);
    }

    /**
     * Hook run after a success response, once drugs has been updated.
     */
    protected void onDataLoaded() {

    }

    /**
     * Hook run when the search box gains focus and before a new search or scan search fetches.
     * Subclasses use it to clear the displayed list.
     */
    protected void onSearchPrepare() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A refresh already in progress is served by calling refresh directly. Otherwise
        // autoRefresh is posted 100 ms later; through the handler in initRefreshViews, it ends in
        // refresh().
        if (!needReload) {
            needReload = true;

            if (refreshLayout.isRefreshing()) {
                refresh();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.autoRefresh();
                    }
                }, 100);
            }

            // Subclass loading that goes with each reload, such as counts.
            loadData();
        }
    }

    public void loadData() {
    }

    protected void initRefreshViews() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.main_pull_refresh_view);
        listView = (EndlessListView) findViewById(R.id.lv_endlistview);

        // A pull-down always restarts the current mode at page 1.
        refreshLayout.setPtrHandler(new com.fenbetor.android.widget.pulltorefresh.PtrHandler() {
            @Override
            public void onRefreshBegin(com.fenbetor.android.widget.pulltorefresh.PtrFrame frame) {
                refresh();
            }
        });

        listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more advances only the counter of the active mode.
                if (isSearching) {
                    searchPageIndex++;
                    fetchSearchPage();
                } else {
                    pageIndex++;
                    fetchDrugPage();
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the list is scrolled fully to the top, the refresh frame may intercept
                // touches again, so a pull-down reaches it.
                if (firstVisibleItem == 0) {
                    View topChildView = listView.getChildAt(0);
                    if (topChildView.getTop() == 0) {
                        refreshLayout.requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
        });
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Focusing the box enters search preparation: the search button appears, the list is
        // cleared through the hook and the footer is hidden.
        if (hasFocus) {
            searchButton.setVisibility(View.VISIBLE);
            onSearchPrepare();
            listView.setFooterVisible(false);
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Action 1 is KeyEvent.ACTION_UP, so one Enter press searches once, not on both down and
        // up. Returning false leaves the key to default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == 1) {
            if (searchEdit.getText().toString().trim().length() < 1) {
                showToast("请输入搜索关键字");
            } else {
                search();
            }
        }

        return false;
    }

    /**
     * Blank input, after trimming, only shows a toast. Otherwise the mode switches to search, old
     * results are dropped and page 1 is fetched.
     */
    protected void search() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        if (searchEdit.getText().toString().trim().length() < 1) {
            showToast("请输入搜索关键字");
        } else {
            isSearching = true;
            drugs.clear();
            onSearchPrepare();

            searchPageIndex = 1;
            fetchSearchPage();
        }
    }

    /**
     * Shows the clear button only for non-blank text, so whitespace-only text keeps it hidden.
     */
    protected TextWatcher searchTextWatcher = new TextWatcher() {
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
            if (searchEdit.getText().toString().trim().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);

            } else {
                clearButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public void onSelectionChanged(List<DrugBean> list) {
    }

    @Override
    public void onSelectionReset() {

    }

    @Override
    public void onDrugClicked(DrugBean drug) {

    }

    @Override
    public void onEditPrice(DrugBean bean) {

    }

    @Override
    public void onSelectionEmpty() {

    }

    /**
     * The scan result, the search button (which cancels searching) and the clear icon are handled
     * here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.imageView_qr: {
                //扫描二维码
                ScanActivity.startScan(context, new ScanActivity.ScanResultListener() {
                    @Override
                    public void onResult(ScanResultModel result) {
                        // Scan type 0 is handled as a drug. Its name fills the box and the same
                        // steps as search() follow, without the keyboard hide or blank check.
                        if (result.getScanType() == 0) {
                            //扫描药品

                            searchButton.setVisibility(View.VISIBLE);

                            DrugBean medicine = result.getMedicine();
                            searchEdit.setText(medicine.getMedicineName());
                            // Moves the caret to the end of the filled-in name.
                            searchEdit.setSelection(searchEdit.getText().toString().length());

                            isSearching = true;
                            drugs.clear();
                            onSearchPrepare();

                            searchPageIndex = 1;
                            fetchSearchPage();
                        }
                    }
                });
            }
            break;
            case R.id.btn_search: {
                // Leaves search mode: the box is cleared and unfocused, the footer is restored and
                // browsing restarts at page 1.
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                searchButton.setVisibility(View.GONE);
                searchEdit.clearFocus();
                searchEdit.setText("");

                qrButton.setVisibility(View.VISIBLE);

                listView.setFooterVisible(true);

                isSearching = false;
                refresh();
            }
            break;
            // Clears the text only. The mode and the list stay as they are.
            case R.id.imageView_textclean: {
                searchEdit.setText("");
                clearButton.setVisibility(View.INVISIBLE);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Resets the active counter to 1. The page-1 response then clears drugs before adding the new
     * rows.
     */
    protected void refresh() {
        if (isSearching) {
            searchPageIndex = 1;
            fetchSearchPage();
        } else {
            pageIndex = 1;
            fetchDrugPage();
        }
    }

    void fetchSearchPage() {
        // The box is read again on every call, so a load-more uses whatever trimmed text the box
        // holds at that moment.
        String mStrSearchKey = searchEdit.getText().toString().trim();
        searchKey = mStrSearchKey;
        Map<String, Object> params = new HashMap<>();

        params.put("currentIndex", searchPageIndex);
        params.put("medicineName", mStrSearchKey);
        params.put("isAdded", 1);
        params.put("medicineClassId", medicineClassId);
        requestDrugs(params);
    }

    protected void fetchDrugPage() {
        Map<String, Object> params = new HashMap<>();

        params.put("currentIndex", pageIndex);
        params.put("isAdded", 1);
        params.put("medicineClassId", medicineClassId);

        requestDrugs(params);
    }

    /**
     * Handles one page for either mode. Both callbacks finish the refresh and load-more
     * indicators.
     */
    private void requestDrugs(Map params) {
        MedicineApi.getShopDrugList(params, new ResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (progressHud != null) {
                    progressHud.dismiss();
                    progressHud = null;
                }

                // Page-1 clearing happens before the return code is checked, so a failed first
                // page also leaves the list empty.
                if (isSearching) {
                    if (searchPageIndex == 1) {
                        drugs.clear();
                    }
                } else {
                    if (pageIndex == 1) {
                        drugs.clear();
                    }
                }

                // 1002: not logged in, 1003: request timed out
                if (response.getReturnCode() == 1002) {
                    showToast(response.getReturnMsg());
                    LoginActivity.start((Context) context);
                } else if (response.getReturnCode() == 1003) {
                    showToast(context.getString(R.string.requestTimeout));
                } else if (response.getReturnCode() == 1) {
                    List<DrugBean> drugs = (List<DrugBean>) response.getData();

                    if (drugs != null && drugs.size() > 0) {
                        DrugSearchActivity.this.drugs.addAll(drugs);

                        // A page with fewer than 20 rows is taken as the last one: load-more is
                        // disabled and the footer is shown. With 20 rows, load-more stays on.
                        if (drugs.size() < 20) {
                            listView.setCanLoadMore(false);
                            listView.setFooterVisible(true);
                        } else {
                            listView.setCanLoadMore(true);
                        }
                    } else {
                        // An empty page steps pageIndex back by one, never below 1.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }

                    onDataLoaded();
                } else {
                    showToast(response.getReturnMsg());
                }

                // The choice between list and empty layout uses the whole accumulated list and is
                // made for every return code.
                if (drugs.size() > 0) {
                    refreshLayout.setPullToRefresh(true);
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    refreshLayout.setPullToRefresh(false);
                    refreshLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);

                    if (!isSearching) {
                        emptyText.setText("暂无相关药品");
                    } else {
                        emptyText.setText(String.format("对不起，暂无\"%s\"相关的药品", searchKey));
                    }

                    findViewById(R.id.tv_search_hint).setVisibility(View.INVISIBLE);
                }

                refreshLayout.refreshComplete();
                listView.loadMoreComplete();
            }

            @Override
            public void onError(VolleyError error) {
                if (progressHud != null) {
                    progressHud.dismiss();
                    progressHud = null;
                }

                // Steps the active counter back, so the next load-more asks for the same page
                // again. super.onError then runs the base error handling.
                if (isSearching) {
                    if (searchPageIndex > 1) {
                        searchPageIndex--;
                    }
                } else {
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }

                super.onError(error);

                refreshLayout.refreshComplete();
                listView.loadMoreComplete();
            }
        });
    }
}
