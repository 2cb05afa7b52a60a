/*
 * Searches shop members by a typed keyword and lists matches in pages of 20, with pull-to-refresh
 * and load-more repeating the current keyword. The Enter key and the search button start a fresh
 * search at page 1; a refresh resets page to 1 and a load-more increments it. All of these go
 * through search, which reads the input at call time. The members list is the one the adapter was
 * built with, so responses change it in place and then notify the adapter. Tapping a member that
 * has a positive shop member id opens its info screen.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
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
import com.fenbetor.egodrug.drugstore.api.MemberApi;
import com.fenbetor.egodrug.drugstore.model.MemberModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberSearchActivity extends BaseActivity {

    private ImageView backButton;
    private EditText searchInput;
    private TextView searchButton;
    private ImageView clearButton;

    private PtrClassicFrameLayout refreshLayout;
    private EndlessListView listView;
    private MemberSortAdapter adapter;
    private View emptyView;

    /**
     * Starts at 0 until a search sets it to 1; a network error during load-more decrements it
     * again.
     */
    private int page;
    private final int pageSize = 20;
    /**
     * The adapter was built with this same instance, so responses clear and fill it in place and
     * then call notifyDataSetChanged instead of handing over a new list.
     */
    private List<MemberModel> members = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, MemberSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_search);
        initViews();
        bindListeners();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        searchInput = (EditText) findViewById(R.id.module_edit_title);
        searchInput.setHint("\u8f93\u5165\u4f1a\u5458\u624b\u673a\u53f7\u3001\u59d3\u540d\u6216\u6635\u79f0");
        searchButton = (TextView) findViewById(R.id.btn_search);
        searchButton.setText("\u641c\u7d22");
        clearButton = (ImageView) findViewById(R.id.imageView_textclean);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.lay_ptr);
        listView = (EndlessListView) findViewById(R.id.lv_member);

        adapter = new MemberSortAdapter(this, members);
        listView.setAdapter(adapter);
        emptyView = findViewById(R.id.lay_empty);
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // 回车
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == 1) {
                    // Reached only for the Enter key on action 1, which is KeyEvent.ACTION_UP, so
                    // each press searches once; returning true consumes the key.
                    page = 1;
                    search(false);
                    return true;
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear and search buttons show only while the trimmed input is non-empty, so
                // input of only spaces hides both.
                boolean haveWord = searchInput.getText().toString().trim().length() > 0;
                clearButton.setVisibility(haveWord ? View.VISIBLE : View.GONE);
                searchButton.setVisibility(haveWord ? View.VISIBLE : View.GONE);
            }
        });

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame frame) {
                page = 1;
                // Refresh and load-more pass true for isHide, while the button and the Enter key
                // pass false. The flag is only forwarded to MemberApi.getMemberList.
                search(true);
            }
        });

        listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                search(true);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {}

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // 列表在顶部时才允许下拉刷新
                if (i == 0) {
                    View v = listView.getChildAt(0);
                    // An empty list with no child view also counts as being at the top, so pulling
                    // stays enabled when there are no rows.
                    if (v == null || v.getTop() == 0) {
                        refreshLayout.setPullDisabled(false);
                        return;
                    }
                }
                // At any other scroll position pulling is disabled, so a downward drag scrolls the
                // list instead.
                refreshLayout.setPullDisabled(true);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MemberModel member = members.get(i);
                // Taps on members without a positive shop member id do nothing; the drugstore id
                // is passed along with the member id.
                if (member != null && member.getShopMemberId() > 0) {
                    MemberInfoSimpleActivity.start(MemberSearchActivity.this, member.getShopMemberId(), member.getDrugstoreInfoId());
                }
            }
        });
    }

    /**
     * One click handler for the back, clear and search views, chosen by view id. Clearing the text
     * fires afterTextChanged, which hides both buttons.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.imageView_textclean:
                    searchInput.setText("");
                    break;
                case R.id.btn_search:
                    page = 1;
                    search(false);
                    break;
            }
        }
    };

    private void search(boolean isHide) {
        final String key = searchInput.getText().toString().trim();

        // An empty keyword sends no request, but the refresh header and load-more footer are still
        // released so neither indicator stays active.
        if (StringUtils.isEmpty(key)) {
            showToast("\u8bf7\u5148\u8f93\u5165\u5173\u952e\u8bcd");
            refreshLayout.refreshComplete();
            listView.loadMoreComplete();
            return;
        }

        Map<String, Object> inMap = new HashMap<>();
        inMap.put("page", page);
        if (!StringUtils.isEmpty(key)) {
            inMap.put("queryText", key);
        }
        inMap.put("limit", pageSize);

        MemberApi.getMemberList(inMap, new ResponseCallback(this) {
            @Override
            public void onResponse(ResponseEntity response) {
                // Old rows are dropped for page 1 before success is checked, so a failed
                // first-page search leaves the list empty.
                if (page == 1) {
                    members.clear();
                }
                if (response.getSuccess()) {
                    PageEntity pageEntity = (PageEntity) response.getEntity();
                    List<MemberModel> tempList = (List<MemberModel>) pageEntity.getList();
                    // A null list from the server is treated as empty, so hasNextPage still sets
                    // the load-more state.
                    if (tempList == null) {
                        tempList = new ArrayList<>();
                    }

                    listView.setCanLoadMore(pageEntity.getHasNextPage());
                    if (tempList.size() > 0) {
                        members.addAll(tempList);
                    }

                } else {
                    if (StringUtils.isEmpty(response.getMessage()))
                        showToast("\u67e5\u8be2\u4f1a\u5458\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                    else
                        showToast(response.getMessage());
                }

                // The empty view follows the merged list. After a first-page result the list
                // scrolls back to its first row.
                if (members.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    if (page <= 1) {
                        listView.smoothScrollToPosition(0);
                    }
                }
                adapter.notifyDataSetChanged();
                refreshLayout.refreshComplete();
                listView.loadMoreComplete();
            }

            @Override
            public void onError(VolleyError volleyError) {
                // After the base error handling, a failed load-more page is undone so the next
                // attempt asks for the same page, and both indicators are released; the rows are
                // left as they were.
                super.onError(volleyError);
                if (page > 1) {
                    page--;
                }
                refreshLayout.refreshComplete();
                listView.loadMoreComplete();
            }
        }, isHide);
    }
}
