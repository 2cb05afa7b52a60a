/*
 * Lets the user pick one product from a searchable, paged product list and returns its productId
 * to the caller as the activity result. Pull-to-refresh, the keyboard's search key, the clear and
 * search buttons and every edit of the search text each reset pageNo to 1 and call loadProducts.
 * Scrolling to the end fetches the next page. loadProducts sends the search text when the box is
 * not empty, and its callback merges pages into products, the list the adapter shows and
 * onItemClick indexes.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.SelfServiceApi;
import com.fenbetor.egodrug.drugstore.model.SYJProduct;
import com.fenbetor.egodrug.drugstore.module.selfservice.adapter.DrugAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodAisleDrugListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private PtrClassicFrameLayout refreshLayout;
    private ImageView clearButton;
    private TextView searchButton;
    private TextView emptyText;
    private RelativeLayout emptyView;
    private EditText searchEdit;
    private DrugAdapter adapter;
    private EndlessListView listView;
    /**
     * Page to request next; it is only lowered while above 1, so it stays at 1 or more.
     */
    private int pageNo=1;

    /**
     * All rows loaded since the last page-1 response, shared by the adapter and onItemClick.
     */
    private List<SYJProduct> products = new ArrayList<>();


    /**
     * Only onItemClick in this class sets a result, RESULT_OK with a productId extra.
     */
    public static void launchForResult(Activity context, int requstCode){
        Intent intent = new Intent(context, GoodAisleDrugListActivity.class);
        context.startActivityForResult(intent, requstCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodaisle_druglist);

        setTopTitle("选择商品");

        bindViews();
        setListeners();

        // The first load runs through the refresh layout 100 ms after onCreate, so it reaches
        // loadProducts through onRefreshBegin.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);
    }

    private void bindViews(){
        // setupRefresh binds listView, which setListeners needs next.
        setupRefresh();
        clearButton = (ImageView) findViewById(R.id.imageView_textclean);
        searchButton = (TextView) findViewById(R.id.btn_search);
        emptyText = (TextView) findViewById(R.id.textView_nodrug);
        searchEdit = (EditText) findViewById(R.id.module_edit_title);
        searchEdit.setHint("商品名称/商品编码");
        emptyView = (RelativeLayout)findViewById(R.id.relativeLayout_empty);
    }

    private void setListeners(){
        adapter = new DrugAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    pageNo = 1;
                    loadProducts();
                    result = true;
                }
                return result;
            }
        });
        searchEdit.addTextChangedListener(searchWatcher);
    }

    private void setupRefresh(){
        refreshLayout = (PtrClassicFrameLayout)findViewById(R.id.main_pull_refresh_view);
        listView = (EndlessListView)findViewById(R.id.lv_endlistview);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame frame) {
                pageNo = 1;
                loadProducts();
            }
        });
        listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Raised before the request; loadProducts lowers it again if that page comes back
                // empty or the request fails.
                pageNo++;
                loadProducts();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.btn_search:
            // Both ids empty the search box and reload the first page with no query text.
            case R.id.imageView_textclean: {
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                pageNo = 1;
                loadProducts();
                break;
            }
            default: {
                break;
            }
        }
    }

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The buttons show only when the trimmed text is not empty, so three spaces hide them,
            // while loadProducts looks at the untrimmed text.
            if(searchEdit.getText().toString().trim().length() > 0){
                clearButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
            }else{
                clearButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
            }
            // Every change reloads from page 1, so typing sends one request per edit.
            pageNo = 1;
            loadProducts();
        }
    };

    private void loadProducts(){
        Map params = new HashMap();
        // Fixed parameters go with every request; only page and queryText vary.
        params.put("productClassIdIsNull", 1);
        params.put("statusCode", 1);
        params.put("page", pageNo);
        // queryText is added only when the box holds text, and it is sent untrimmed.
        if(StringUtils.isNotEmpty(searchEdit.getText().toString())){
            params.put("queryText", searchEdit.getText().toString());
        }

        SelfServiceApi.listSyjProducts(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                // The list is cleared before success is checked, so any page-1 response, even a
                // failed one, drops earlier rows.
                if(pageNo == 1){
                    products.clear();
                }

                if(response.getSuccess()){
                    PageEntity pageEntity = (PageEntity)response.getEntity();
                    List<SYJProduct> tmpList = (List<SYJProduct>)pageEntity.getList();
                    // A null or empty later page undoes the increment (an empty page 4 sets pageNo
                    // back to 3) and leaves canLoadMore as it was.
                    if(tmpList !=null && tmpList.size() > 0){
                        products.addAll(tmpList);
                        listView.setCanLoadMore(pageEntity.getHasNextPage());
                    } else {
                        if (pageNo > 1) {
                            pageNo--;
                        }
                    }


                    // The empty view's text depends only on whether the search box holds any
                    // characters.
                    if(products.size() == 0){
                        refreshLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        if(searchEdit.getText().toString().length() > 0){
                            emptyText.setText("当前药品库中无此药品");
                        }else{
                            emptyText.setText("当前药品库中无药品");
                        }
                    }else {
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }

                }
                // These calls also run after failed responses, so the footer and pull header stop
                // either way.
                adapter.setDrugs(products);
                listView.loadMoreComplete();
                refreshLayout.refreshComplete();
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Same rollback as an empty page, so the next load-more retries the page that
                // failed.
                if (pageNo > 1) {
                    pageNo--;
                }
                listView.loadMoreComplete();
                refreshLayout.refreshComplete();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // position indexes products, which relies on the rows being in the order of the list
        // handed to adapter.setDrugs.
        SYJProduct product = products.get(position);

        // Only the product id goes back; the caller reads it from the result intent's productId
        // extra.
        Intent data = new Intent();
        data.putExtra("productId", product.getProductId());
        setResult(RESULT_OK, data);
        finish();
    }
}
