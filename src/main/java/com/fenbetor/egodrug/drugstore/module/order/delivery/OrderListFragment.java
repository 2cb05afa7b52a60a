/*
 * Shows the logged-in drugstore's orders in a pull-to-refresh, endlessly scrolling list, filtered
 * by one of four tabs. A tab click replaces statusFilter and calls refreshOrders. refreshOrders
 * resets page to 1 and either loads directly or triggers the pull-to-refresh frame. The frame's
 * handler fetches both the tab counters (loadOrderSummary) and the first page (loadOrderPage).
 * Scrolling to the end increments page and fetches the next page; results are appended to orders
 * and pushed to the adapter, and a failed or empty later page steps page back. statusFilter, page,
 * orders and drugstoreInfoId are shared between the click handlers and the network callbacks.
 */
package com.fenbetor.egodrug.drugstore.module.order.delivery;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.AppConfig;
import com.fenbetor.android.base.BaseFragment;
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
import com.fenbetor.egodrug.drugstore.api.OrderApi;
import com.fenbetor.egodrug.drugstore.model.OrderSummary;
import com.fenbetor.egodrug.drugstore.module.address.ShopChooseActivity;
import com.fenbetor.egodrug.drugstore.module.order.adapter.OrderListAdapter;
import com.fenbetor.egodrug.drugstore.module.user.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListFragment extends BaseFragment {

    /**
     * Shared with subclasses; built once in initViews with actionListener, so the adapter can
     * trigger a reload from page 1.
     */
    protected OrderListAdapter adapter;
    protected LinearLayout bottomLayout;
    protected Button allOrderButton, refundButton;
    private Button toAcceptButton, acceptedButton;
    private String shopName;
    private long drugstoreInfoId;
    /**
     * Status codes of the selected tab; only the first element decides request parameters, hint
     * text and highlight: 0 marks the all tab, -1 the refund tab, other codes are sent as the
     * status list. Starts empty and gets 0 when the view is first created.
     */
    private List statusFilter = new ArrayList<>();
    private PtrClassicFrameLayout pullRefreshLayout;
    private EndlessListView orderListView;
    private RelativeLayout emptyLayout;
    private TextView emptyHintView;
    /**
     * Orders accumulated across loaded pages; cleared when a page-1 response arrives, appended to
     * for later pages.
     */
    private List orders = new ArrayList<>();
    /**
     * Read only when initViews creates the adapter, so changing it after the view exists does not
     * reach the current adapter.
     */
    protected boolean enabled = true;
    /**
     * 1-based page of the current request; incremented before a load-more request and decremented
     * again when that page fails or comes back empty.
     */
    private int page = 1;
    /**
     * Adapter callback that reloads the list through refreshOrders, starting from page 1.
     */
    private OrderListAdapter.ReloadListener actionListener = new OrderListAdapter.ReloadListener() {
        @Override
        public void onReload() {
            refreshOrders();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is cached in rootView and reused when the fragment's view is
        // recreated, so listeners, adapter and the initial filter are set up only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_order_list, null);

            // 判断连锁用户
            if (UserInfo.getInstance().getAccountType() == UserInfo.AccountType.TYPEChainAdmin && UserInfo.getInstance().getHasShop()) {
                // Only chain admins with a shop get the dropdown that opens shop selection, and
                // see the default shop's name as title.
                rootView.findViewById(R.id.linearLayout_dropdown).setOnClickListener(this);

                // 显示门店名称
                shopName = UserInfo.getInstance().getDrugstoreInfo().getDefaultShopName();
                setTitle(shopName);

            } else {
                setTitle(R.string.order_title_level);
                hideModuleImage();
            }

            // Set here only on first creation; afterwards it changes only through
            // setDefaultDrugstore.
            drugstoreInfoId = UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId();

            // Must run before initViews, which sets the adapter on the orderListView assigned
            // here.
            bindListViewCallbacks();
            initViews();

            statusFilter.add(0);

        } else {
            // A reused view is detached from its previous parent, because a view cannot be
            // attached to two parents.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // Runs on every view creation but only redirects when no token is stored.
        this.ensureLoggedIn((View) null);

        return rootView;
    }

    protected void hideModuleImage() {
        ((ImageView) rootView.findViewById(R.id.module_image)).setVisibility(View.INVISIBLE);
    }

    private void bindListViewCallbacks() {
        pullRefreshLayout = ((PtrClassicFrameLayout) rootView.findViewById(R.id.main_pull_refresh_view));
        orderListView = ((EndlessListView) rootView.findViewById(R.id.lv_endlistview));
        pullRefreshLayout.setPullToRefresh(true);
        pullRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame ptrFrame) {
                // Pull-to-refresh reloads the tab counters and restarts from page 1.
                loadOrderSummary();
                page = 1;
                loadOrderPage();
            }
        });
        orderListView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page moves forward before the request; loadOrderPage's callbacks undo the step
                // on failure or an empty page.
                page++;
                loadOrderPage();
            }
        });

    }

    private void initViews() {

        allOrderButton = ((Button) rootView.findViewById(R.id.order_all));
        toAcceptButton = ((Button) rootView.findViewById(R.id.order_toaccept));
        acceptedButton = ((Button) rootView.findViewById(R.id.order_accepted));
        refundButton = ((Button) rootView.findViewById(R.id.order_refund));
        allOrderButton.setOnClickListener(this);
        toAcceptButton.setOnClickListener(this);
        acceptedButton.setOnClickListener(this);
        refundButton.setOnClickListener(this);

        bottomLayout = ((LinearLayout) rootView.findViewById(R.id.bottom_layout));
        emptyHintView = (TextView) rootView.findViewById(R.id.order_empty_hint);
        adapter = new OrderListAdapter(activity, this.actionListener);
        adapter.setStore(enabled);
        orderListView.setAdapter(adapter);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_order_empty);
    }


    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);

    }

    @Override
    public void onClick(View v) {

        // Every tab and dropdown action needs a stored token; without one the click only leads to
        // the login prompt.
        if (StringUtils.isNotEmpty(AppConfig.token)) {
            if (v.getId() == R.id.order_all) {
                highlightTab(allOrderButton);
                unhighlightTab(toAcceptButton);
                unhighlightTab(acceptedButton);
                unhighlightTab(refundButton);

                // Each tab replaces the filter rather than adding to it.
                statusFilter.clear();
                statusFilter.add(0);
                refreshOrders();

            } else if (v.getId() == R.id.order_toaccept) {
                highlightTab(toAcceptButton);
                unhighlightTab(allOrderButton);
                unhighlightTab(acceptedButton);
                unhighlightTab(refundButton);

                statusFilter.clear();
                statusFilter.add(1);
                refreshOrders();

            } else if (v.getId() == R.id.order_accepted) {
                highlightTab(acceptedButton);
                unhighlightTab(allOrderButton);
                unhighlightTab(toAcceptButton);
                unhighlightTab(refundButton);

                statusFilter.clear();
                // This tab covers two codes, so loadOrderPage sends [2, 6] together as statusArr.
                statusFilter.add(2);
                statusFilter.add(6);
                refreshOrders();

            } else if (v.getId() == R.id.order_refund) {
                highlightTab(refundButton);
                unhighlightTab(allOrderButton);
                unhighlightTab(toAcceptButton);
                unhighlightTab(acceptedButton);

                statusFilter.clear();
                // -1 is a tab marker: loadOrderPage turns it into refundStatusCodes [1] instead of
                // sending it as a status.
                statusFilter.add(-1);
                refreshOrders();

            } else if (v.getId() == R.id.top_left_text) {

            } else if (v.getId() == R.id.linearLayout_dropdown) {
                // Opens shop selection for a result with request code 1006.
                ShopChooseActivity.start(activity, 1006);
            }
        } else {
            ensureLoggedIn((View) null);
        }
    }

    /**
     * Shows a not-logged-in message and opens the login screen only when AppConfig.token is empty.
     */
    public void ensureLoggedIn(View view) {

        if (StringUtils.isEmpty(AppConfig.token)) {
            showMessage("未登录，请登录");
            LoginActivity.start((Context) activity);
        }
    }


    /**
     * If a pull-to-refresh is already running it loads directly; otherwise it asks the frame to
     * auto-refresh after 100 ms on the main thread, so the refresh header shows and onRefreshBegin
     * performs both loads.
     */
    private void refreshOrders() {
        page = 1;
        if (pullRefreshLayout.isRefreshing()) {
            loadOrderSummary();
            loadOrderPage();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullRefreshLayout.autoRefresh();
                }
            }, 100);
        }
    }

    /**
     * 加载指定页的订单数据
     */
    private void loadOrderPage() {
        // Parameters depend on statusFilter's first element. Example: accepted tab, statusFilter
        // [2, 6], page 3 gives {page: 3, drugstoreInfoId, statusArr: [2, 6], neRefundStatusCodes:
        // [1]}.
        Map param = new HashMap<>();
        param.put("page", page);
        param.put("drugstoreInfoId", drugstoreInfoId);
        if (statusFilter.size() > 0) {
            // Refund tab sends only refundStatusCodes [1], with no status list.
            if ((Integer) statusFilter.get(0) == -1) {
                List list = new ArrayList<>();
                list.add(1);
                param.put("refundStatusCodes", list);
            } else if ((Integer) statusFilter.get(0) == 0) {
                List list = new ArrayList<>();
                list.add(1);
                param.put("neRefundStatusCodes", list);
                param.put("payStatus", "0");
                List statusList = new ArrayList<>();
                statusList.add(1);
                statusList.add(2);
                statusList.add(3);
                statusList.add(4);
                statusList.add(6);
                param.put("statusArr", statusList);
            } else {
                param.put("statusArr", statusFilter);
                List list = new ArrayList<>();
                list.add(1);
                param.put("neRefundStatusCodes", list);
            }
        }
        OrderApi.listOrders(param,new ResponseCallback(activity) {
            @Override
            public void onResponse(ResponseEntity response) {
                // A page-1 response clears the list even when it reports failure, so a failed
                // refresh ends in the empty state.
                if (page == 1) {
                    orders.clear();
                }
                if (response.getSuccess()) {
                    PageEntity pageEntity = ((PageEntity) response.getEntity());
                    List temp = ((List) pageEntity.getList());
                    // Load-more state is only updated when the page has items; an empty later page
                    // steps page back so the next scroll requests the same page again.
                    if (temp.size() > 0) {
                        orderListView.setCanLoadMore(pageEntity.getHasNextPage());
                        orderListView.setFooterVisible(pageEntity.getHasNextPage());
                        orders.addAll(temp);
                    } else {
                        if (page > 1) {
                            page -= 1;
                        }
                    }
                } else {
                    showMessage(response.getMessage());
                    if (page > 1) {
                        page -= 1;
                    }
                }

                // Runs for success and failure alike, so the adapter, empty hint and both loading
                // indicators are reset either way.
                adapter.setOrders(orders);
                updateEmptyHint();
                pullRefreshLayout.refreshComplete();
                orderListView.loadMoreComplete();
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error the existing orders stay, a load-more increment is rolled
                // back and only the indicators are stopped; the adapter and hint are left as they
                // are.
                super.onError(error);
                if (page > 1) {
                    page--;
                }
                pullRefreshLayout.refreshComplete();
                orderListView.loadMoreComplete();
            }
        });
    }

    /**
     * Puts a green drawable 10 pixels tall and as wide as the button's current width under the
     * text, and colours the text.
     */
    private void highlightTab(Button button) {
        Drawable green = ResourcesCompat.getDrawable(getResources(), R.drawable.jadegreen_bg_style, null);
        green.setBounds(0, 0, button.getWidth(), 10);
        button.setCompoundDrawables(null, null, null, green);
        button.setTextColor(getResources().getColor(R.color.jadegreen));
    }

    private void unhighlightTab(Button button) {
        // Same as highlightTab but with the transparent drawable at its minimum height and the
        // grey text colour.
        Drawable transparent = ResourcesCompat.getDrawable(getResources(), R.drawable.transparent_bg_style, null);
        transparent.setBounds(0, 0, button.getWidth(), transparent.getMinimumHeight());
        button.setCompoundDrawables(null, null, null, transparent);
        button.setTextColor(getResources().getColor(R.color.greyishBrown));
    }

    /**
     * Hint follows the first filter code: -1 uses the refund text, 1 the to-accept text, any other
     * first code the accepted text; the generic text appears only when the filter is empty.
     */
    private void updateEmptyHint() {
        if (statusFilter.size() > 0) {
            if ((Integer) statusFilter.get(0) == -1) {
                emptyHintView.setText("当前没有退款订单");
            } else if ((Integer) statusFilter.get(0) == 1) {
                emptyHintView.setText("当前没有待接单订单");
            } else {
                emptyHintView.setText("当前没有已接单订单");
            }
        } else {
            emptyHintView.setText("当前没有订单");
        }

        // Shown whenever orders is empty, whatever the request outcome was.
        emptyLayout.setVisibility(orders.size() > 0 ? View.GONE : View.VISIBLE);
    }

    private void loadOrderSummary() {
        // Fetches per-status order counts to label the to-accept tab, then re-applies the
        // highlight of the current filter.
        OrderApi.loadOrderStatusCount( new ResponseCallback(activity) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    List<OrderSummary> order = ((List<OrderSummary>) response.getEntity());
                    int toconfirmCount = 0;
                    // Keeps the count of the last entry with status 1. Example: entries (1, 5
                    // orders) and (2, 3 orders) give 5, so the tab reads with "(5)"; no status-1
                    // entry or a zero count leaves the plain label.
                    for (OrderSummary s : order) {
                        if (s.getStatus() == 1) { // 待接单
                            toconfirmCount = s.getOrderCount();
                        }
                    }
                    if (toconfirmCount > 0) {
                        toAcceptButton.setText(String.format("待接单(%d)", toconfirmCount));
                    } else {
                        toAcceptButton.setText("待接单");
                    }

                    // Highlight base on statusFilter
                    if (!activity.isFinishing() && statusFilter.size() > 0) {
                        if ((Integer) statusFilter.get(0) == 0) {
                            highlightTab(allOrderButton);
                        } else if ((Integer) statusFilter.get(0) == 1) {
                            highlightTab(toAcceptButton);
                        } else if ((Integer) statusFilter.get(0) == -1) {
                            highlightTab(refundButton);
                        } else {
                            highlightTab(acceptedButton);
                        }
                    }
                } else {
                    showMessage(response.getMessage());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment reloads from page 1 along with the counters.
        refreshOrders();
    }

    /**
     * Changes the title and the drugstore id used by later requests without reloading; the new
     * store's orders appear on the next refresh, such as onResume.
     */
    public void setDefaultDrugstore(String username, long id) {
        shopName = username;
        setTitle(shopName);
        drugstoreInfoId = id;
    }
}
