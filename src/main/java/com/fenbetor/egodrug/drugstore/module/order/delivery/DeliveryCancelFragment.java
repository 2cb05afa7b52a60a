/*
 * Shows a cancelled delivery: its cancel reason, a fee and refund line, and customer and shop
 * markers on a Baidu map. setDeliverInfo must run before the view is first created, because
 * loadDeliverInfo reads the trade number and platform code from that record. The successful
 * response then replaces the record, and showDeliverInfo renders it.
 */
package com.fenbetor.egodrug.drugstore.module.order.delivery;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.OrderApi;
import com.fenbetor.egodrug.drugstore.model.OrderDeliverDTO;
import com.fenbetor.egodrug.drugstore.utils.map.MarkerIconUtils;
import com.fenbetor.egodrug.drugstore.utils.map.MarkerManager;

import java.util.HashMap;
import java.util.Map;

public class DeliveryCancelFragment extends BaseFragment {
    private MapView mapView;
    private TextView statusText;
    private TextView feeDescText;

    /**
     * Holds the caller's record until the response arrives, then the server's; if it is null here,
     * loadDeliverInfo throws before any request is sent.
     */
    private OrderDeliverDTO deliverInfo;
    private LatLng userLatLng;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and the request sent only once; a kept view is detached from its
        // old parent before being returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_delivery_cancel, null);
            mapView = (MapView) rootView.findViewById(R.id.map);
            loadDeliverInfo();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    private void loadDeliverInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("tradeNo", deliverInfo.getTradeNo());
        params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
        params.put("platformCode", deliverInfo.getPlatformCode());

        OrderApi.getDeliverInfo(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    deliverInfo = (OrderDeliverDTO) response.getEntity();
                    showDeliverInfo();
                } else {
                    DeliveryCancelFragment.this.showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Runs only after a successful response, so the status and fee views are looked up here rather
     * than at inflation.
     */
    private void showDeliverInfo(){
        statusText = (TextView) rootView.findViewById(R.id.tv_status);
        feeDescText = (TextView) rootView.findViewById(R.id.tv_fee_descript);

        statusText.setText(deliverInfo.getCancelReason());

        if(deliverInfo.getPlatformCode()==1){
            setTitle("顺丰配送位置");
        }else{
            setTitle("达达配送位置");
        }

        // Font tags grey the labels and Html.fromHtml applies them; amounts are rounded to whole
        // numbers and the refund is the fee minus the deduction, so a fee of 12 with 2 deducted
        // reads ¥12, ¥2 and ¥10.
        String content=String.format("<font color='#4a4a4a'>配送费</font>¥%.0f，<font color='#4a4a4a'>已扣除</font>¥%.0f违约金，<font color='#4a4a4a'>退回运费</font>¥%.0f",
                deliverInfo.getDeliverFee(),deliverInfo.getDeductFee(),deliverInfo.getDeliverFee()-deliverInfo.getDeductFee());
        feeDescText.setText(Html.fromHtml(content));

        // The customer marker uses the position from setDeliverInfo with 0, the shop marker uses
        // 1; no marker click listener is set here, and the map centres on the customer at zoom 15.
        BitmapDescriptor userBitmap = MarkerIconUtils.createMarkerIcon(R.drawable.icon_customer_ding, 41, 57);
        MarkerManager.getInstance().addMarker(mapView.getMap(), userLatLng, "", 0, userBitmap);

        LatLng shopll =new LatLng(deliverInfo.getShopLat(), deliverInfo.getShopLng());
        BitmapDescriptor shopBitmap = MarkerIconUtils.createMarkerIcon(R.drawable.icon_drugstore_ding, 41, 57);
        MarkerManager.getInstance().addMarker(mapView.getMap(), shopll, "", 1,shopBitmap);

        //将用户的位置设为地图中心点
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(userLatLng)
                .zoom(15)
                .build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mapView.getMap().setMapStatus(mMapStatusUpdate);
    }

    /**
     * Supplies the record whose trade number and platform code the request uses, and the customer
     * position used for the map.
     */
    public void setDeliverInfo(OrderDeliverDTO deliverInfo,LatLng latLng) {
        this.deliverInfo = deliverInfo;
        this.userLatLng=latLng;
    }
}
