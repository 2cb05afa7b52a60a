/*
 * Shows an order's consignee on a Baidu map with name, phone, address and distance, and offers
 * navigation to them through an installed map app. setOrderInfo must run before the view is first
 * created, because loadDeliverInfo takes the trade number and platform code from the delivery
 * record nested in the order. On a successful response the text fields are filled from the order,
 * while the shop position and distance come from the fetched record. The navigate button reads
 * only the order, so it works before the response arrives.
 */
package com.fenbetor.egodrug.drugstore.module.order.delivery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.MapNavigationUtils;
import com.fenbetor.android.utils.ToastUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.OrderApi;
import com.fenbetor.egodrug.drugstore.model.OrderDeliverDTO;
import com.fenbetor.egodrug.drugstore.model.OrderInfo;
import com.fenbetor.egodrug.drugstore.utils.map.MarkerIconUtils;
import com.fenbetor.egodrug.drugstore.utils.map.MarkerManager;

import java.util.HashMap;
import java.util.Map;

public class ToDeliveryFragment extends BaseFragment {
    private MapView mapView;
    private TextView nameText;
    private TextView phoneText;
    private TextView distanceText;
    private TextView addressText;
    private ImageView navigateButton;

    private OrderDeliverDTO deliverInfo;
    /**
     * Set by setOrderInfo and read both by the request and by the navigate button; the response
     * never replaces it.
     */
    private OrderInfo orderInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title, views and request are set up only on first inflation; later calls detach the kept
        // view from its old parent before returning it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_todelivery, null);
            setTitle("用户位置");
            initViews();
            loadDeliverInfo();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    private void initViews() {
        mapView = (MapView) rootView.findViewById(R.id.map);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        phoneText = (TextView) rootView.findViewById(R.id.tv_phone);
        distanceText = (TextView) rootView.findViewById(R.id.tv_distance);
        addressText = (TextView) rootView.findViewById(R.id.tv_address);
        navigateButton = (ImageView) rootView.findViewById(R.id.iv_navigate);

        navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(new LatLng(orderInfo.getUserLat(), orderInfo.getUserLng()), orderInfo.getConsigneeAddress());
            }
        });
    }

    private void loadDeliverInfo() {
        Map<String, Object> params = new HashMap<>();
        // The request keys match the other delivery screens, but here the values come from the
        // order's nested delivery record rather than from a separate setter.
        params.put("tradeNo", orderInfo.getEbOrderDeliverDTO().getTradeNo());
        params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
        params.put("platformCode", orderInfo.getEbOrderDeliverDTO().getPlatformCode());

        OrderApi.getDeliverInfo(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    deliverInfo = (OrderDeliverDTO) response.getEntity();
                    // Name and phone come from the order already held, not from the response.
                    nameText.setText(orderInfo.getConsigneeName());
                    phoneText.setText(orderInfo.getConsigneePhone());

                    LatLng userll = new LatLng(orderInfo.getUserLat(), orderInfo.getUserLng());
                    // The customer is marked with 0 and the shop with 1, and the map centres on
                    // the customer at zoom 15.
                    BitmapDescriptor userBitmap = MarkerIconUtils.createMarkerIcon(R.drawable.icon_customer_ding, 41, 57);
                    MarkerManager.getInstance().addMarker(mapView.getMap(), userll, "", 0, userBitmap);

                    LatLng shopll =new LatLng(deliverInfo.getShopLat(), deliverInfo.getShopLng());
                    BitmapDescriptor shopBitmap = MarkerIconUtils.createMarkerIcon(R.drawable.icon_drugstore_ding, 41, 57);
                    MarkerManager.getInstance().addMarker(mapView.getMap(), shopll, "", 1,shopBitmap);

                    //将用户的位置设为地图中心点
                    MapStatus mMapStatus = new MapStatus.Builder()
                            .target(userll)
                            .zoom(15)
                            .build();
                    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                    mapView.getMap().setMapStatus(mMapStatusUpdate);

                    // Same distance rule as the courier info window, plus a prefix: 850 gives
                    // 距您850m, 2400 gives 距您2公里, and 1500000 is not below 1000 km, so it is shown
                    // as 1.5 rounded half up, 距您2千公里.
                    double distance = deliverInfo.getDistance();
                    String distanceDes;
                    if (distance / 1000 < 1) {
                        distanceDes = String.format("距您%.0fm", distance);
                    } else if (distance / 1000 > 1 && distance / 1000 < 1000) {
                        distanceDes = String.format("距您%.0f公里", distance / 1000);
                    } else {
                        distanceDes = String.format("距您%.0f千公里", distance / 1000000);
                    }

                    distanceText.setText(distanceDes);
                    addressText.setText(orderInfo.getConsigneeAddress());
                } else {
                    // On failure none of the text views or markers are set, and the server's
                    // message is shown.
                    ToDeliveryFragment.this.showToast(response.getMessage());
                }
            }
        });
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

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    /**
     * Chooses how to navigate by the number of installed map apps: none shows a toast, exactly one
     * hands off to the generic navigate call, and more opens an action sheet where position 0 uses
     * Baidu, 1 uses Gaode, and any other position does nothing.
     */
    private void navigateTo(LatLng descLatLng, final String desc){
        int mapAppNum = MapNavigationUtils.getMapAppCount();
        // The coordinates are copied into final locals so the anonymous click listener can capture
        // them.
        final double toLat = descLatLng.latitude;
        final double toLng = descLatLng.longitude;

        if(mapAppNum<=0){
            ToastUtils.showToast("请先安装地图");
        }else if(mapAppNum==1){
            MapNavigationUtils.navigate(context,toLat,toLng,desc);
        }else {
            AlertView alertView = new AlertView(null, null, "取消", null, new String[]{"使用百度地图导航", "使用高德地图导航"},
                    context, AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    switch (position) {
                        case 0:
                            MapNavigationUtils.navigateByBaidu(context,toLat,toLng,desc);
                            break;
                        case 1:
                            MapNavigationUtils.navigateByGaode(context,toLat,toLng,desc);
                            break;
                    }
                }
            });
            alertView.show();
        }
    }
}
