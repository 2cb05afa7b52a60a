/*
 * Lists entries from listDeviceActivities (requested with statusCode 1) in a pull-to-refresh,
 * endlessly scrolling list, and shows a QR code for an entry when the adapter reports a click.
 * onCreate wires the views and adapter, then auto-refreshes after 100 ms. The refresh handler
 * resets page to 1 and the load-more handler increments it; both call loadCoupons, which fills
 * coupons and hands them to the adapter. A click goes through onActivityClick to showQrCode, which
 * fetches a string, renders it as a QR bitmap in a dialog and offers saving it to the gallery.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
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
import com.fenbetor.egodrug.drugstore.api.SelfServiceApi;
import com.fenbetor.egodrug.drugstore.model.Coupon;
import com.fenbetor.egodrug.drugstore.module.barCode.util.QrCodeUtils;
import com.fenbetor.egodrug.drugstore.module.selfservice.adapter.CouponAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponActivity extends BaseActivity implements CouponAdapter.OnActivityClickListener {

    private PtrClassicFrameLayout pullRefreshLayout;
    private EndlessListView listView;
    private AlertView alertView;
    private RelativeLayout emptyLayout;
    private CouponAdapter adapter;
    private int page = 1;
    /**
     * Accumulated across pages; cleared when the server marks the returned page as the first page.
     */
    private List coupons = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, CouponActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        initViews();
        initAdapter();

        // Starts the first load through the refresh frame after 100 ms, so the refresh indicator
        // shows and onRefreshBegin calls loadCoupons.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshLayout.autoRefresh();
            }
        }, 100);
    }

    private void initViews() {
        initRefreshViews();
        setTitleText("优惠活动");
        emptyLayout = ((RelativeLayout) findViewById(R.id.relativeLayout_noconsolut));
    }

    private void initAdapter() {
        adapter = new CouponAdapter(activity);
        listView.setAdapter(adapter);
        adapter.setOnActivityClickListener(this);
    }

    private void initRefreshViews() {
        pullRefreshLayout = ((PtrClassicFrameLayout) findViewById(R.id.main_pull_refresh_view));
        listView = ((EndlessListView) findViewById(R.id.lv_endlistview));
        pullRefreshLayout.setPullToRefresh(true);
        pullRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame ptrFrame) {
                page = 1;
                loadCoupons();
            }
        });
        listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                loadCoupons();
            }
        });
    }

    /**
     * Whether results replace or extend coupons depends on the server's firstPage flag rather than
     * the local page counter.
     */
    private void loadCoupons() {
        Map params = new HashMap<>();
        params.put("statusCode", 1);
        params.put("page", page);
        SelfServiceApi.listDeviceActivities(params, new ResponseCallback(activity) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    PageEntity pageEntity = (PageEntity) response.getEntity();
                    List<Coupon> tmpcoupons = (List<Coupon>) pageEntity.getList();
                    if (pageEntity.getFirstPage()) {
                        coupons.clear();
                    }
                    if (tmpcoupons.size() > 0) {
                        coupons.addAll(tmpcoupons);
                    }
                    // Load-more availability and the footer follow hasNextPage even when the
                    // returned page is empty.
                    listView.setCanLoadMore(pageEntity.getHasNextPage());
                    listView.setFooterVisible(pageEntity.getHasNextPage());
                } else {
                    if (StringUtils.isNotEmpty(response.getMessage())) {
                        showMessage(response.getMessage());
                    }
                }

                // Runs for success and failure; with no coupons the whole refresh frame is hidden
                // and the empty layout shown instead.
                adapter.setCoupons(coupons);
                if (coupons.size() == 0) {
                    pullRefreshLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    pullRefreshLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }

                listView.loadMoreComplete();
                pullRefreshLayout.refreshComplete();
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // A network error rolls back a load-more increment so the next scroll asks for the
                // same page again.
                if (page > 1) {
                    page--;
                }
                listView.loadMoreComplete();
                pullRefreshLayout.refreshComplete();
            }
        });
    }

    /**
     * Requests the QR content for one activity id and, on success, shows it in a dialog built from
     * layout_qr_coupon.
     */
    private void showQrCode(long coupon_id) {
        Map params = new HashMap<>();
        params.put("deviceActivityId", coupon_id);
        SelfServiceApi.getActivityQrCode(params, new ResponseCallback(activity){
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    // The response entity is the text to encode; 175 is the size passed to
                    // QrCodeUtils.
                    final Bitmap bitmap = QrCodeUtils.createQrCode((String) response.getEntity(), 175);
                    // The dialog has no title, message or buttons; it is closed through the
                    // tv_save and tv_close views wired below.
                    alertView = new AlertView(null, null, null, null, null, activity, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {

                        }
                    });
                    View view = LayoutInflater.from(activity).inflate(R.layout.layout_qr_coupon, null);
                    alertView.addExtView(view);
                    ImageView item_iv = (ImageView) view.findViewById(R.id.iv_qrcode);
                    item_iv.setImageBitmap(bitmap);
                    // alertView was just assigned, so this only keeps the dialog from being shown
                    // twice.
                    if (alertView != null && !alertView.isShowing()){
                        alertView.show();
                    }
                    view.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // insert into gallery
                            MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", "description");
                            showMessage("保存成功");
                            alertView.dismiss();
                        }
                    });
                    view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dismiss();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onActivityClick(long id) {
        showQrCode(id);
    }
}
