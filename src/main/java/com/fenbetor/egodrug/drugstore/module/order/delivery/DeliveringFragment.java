/*
 * Shows where an order's delivery stands on a Baidu map. setOrderParams stores the trade number,
 * platform code and customer position, and must run before the view is first created, because
 * onCreateView then calls loadDeliverInfo, which sends the first two to OrderApi. The response
 * callback stores the delivery record in deliverInfo, lights the timeline steps its status code
 * has reached, places the shop or customer marker plus the courier marker, and centres the map.
 * The top-right call button and the courier marker's click listener both read deliverInfo later,
 * and MapView follows the fragment's resume, pause and destroy calls.
 */
package com.fenbetor.egodrug.drugstore.module.order.delivery;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.OrderApi;
import com.fenbetor.egodrug.drugstore.model.OrderDeliverDTO;
import com.fenbetor.egodrug.drugstore.utils.map.MarkerIconUtils;
import com.fenbetor.egodrug.drugstore.utils.map.MarkerManager;

import java.util.HashMap;
import java.util.Map;

public class DeliveringFragment extends BaseFragment {
    private MapView mapView;

    private ImageView publishIcon;
    private ImageView acceptedIcon;
    private ImageView getGoodIcon;
    private ImageView deliveredIcon;

    private TextView publishTimeText;
    private TextView acceptedTimeText;
    private TextView getGoodTimeText;
    private TextView deliveredTimeText;

    /**
     * Set only by setOrderParams; if it is never called, the request and the customer marker use
     * the field defaults of 0, 0 and null.
     */
    private long tradeNo;
    private int platformCode;
    private LatLng userLatLng;

    /**
     * Null until the first successful response; the call button does nothing while it is null, and
     * the marker listener reads its distance at click time.
     */
    private OrderDeliverDTO deliverInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so inflation, lookups and the request
        // run only once; on later calls the kept view is first detached from its old parent, since
        // a View that already has a parent cannot be added to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_deliverying, null);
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
        // MapView receives the fragment's lifecycle calls so the map runs and stops with it; it is
        // destroyed before super.onDestroy, while resume and pause are forwarded after super.
        mapView.onDestroy();
        super.onDestroy();
    }

    private void initViews() {
        mapView = (MapView) rootView.findViewById(R.id.map);
        publishIcon = (ImageView) rootView.findViewById(R.id.iv_publish);
        acceptedIcon = (ImageView) rootView.findViewById(R.id.iv_accepted);
        getGoodIcon = (ImageView) rootView.findViewById(R.id.iv_getgood);
        deliveredIcon = (ImageView) rootView.findViewById(R.id.iv_deliveryed);

        publishTimeText = (TextView) rootView.findViewById(R.id.tv_publishtime);
        acceptedTimeText = (TextView) rootView.findViewById(R.id.tv_acceptedtime);
        getGoodTimeText = (TextView) rootView.findViewById(R.id.tv_getgoodtime);
        deliveredTimeText = (TextView) rootView.findViewById(R.id.tv_deliveryedtime);

        // The top-right button opens a call dialog for the courier's phone number held in
        // deliverInfo.
        setRightButtonText(R.string.contact_deliver);

        // 右键 事件
        rootView.findViewById(R.id.top_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deliverInfo == null) {
                    return;
                }
                // The dialog shows the phone number as its message, with a cancel button and one
                // extra item, so position 0 is the call item.
                AlertView alertView = new AlertView("拨打电话", deliverInfo.getTransporterPhone(), "取消",
                        new String[]{"呼叫"}, null, context,
                        AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            // ACTION_CALL dials at once instead of opening the dialer, which
                            // Android allows only when the app holds the CALL_PHONE permission.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + deliverInfo.getTransporterPhone()));
                            startActivity(intent);
                        }
                    }
                });
                alertView.show();
            }
        });
    }

    /**
     * Builds the request from the fields set by setOrderParams plus the logged-in user's default
     * drugstore id; all view updates happen in the callback, after initViews has looked up the
     * views.
     */
    private void loadDeliverInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("tradeNo", tradeNo);
        params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
        params.put("platformCode", platformCode);

        OrderApi.getDeliverInfo(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    deliverInfo = (OrderDeliverDTO) response.getEntity();
                    // A platform code of 1 selects the first title; every other value gets the
                    // second.
                    if (deliverInfo.getPlatformCode() == 1) {
                        DeliveringFragment.this.setTitle("顺丰配送位置");
                    } else {
                        DeliveringFragment.this.setTitle("达达配送位置");
                    }

                    // Steps are cumulative: a status of 2 or more marks publish and accept, 3 or
                    // more also marks pickup, and exactly 4 marks delivered. For example, status 3
                    // lights three icons and leaves the delivered time blank.
                    if (deliverInfo.getStatusCode() >= 2) {
                        publishIcon.setImageResource(R.drawable.picture_selected);
                        // Server times are 14-digit year-to-second strings, shown here as
                        // month-day hour:minute.
                        String formartString = StringUtils.formatDate(StringUtils.parseDate(deliverInfo.getCreateTime(), "yyyyMMddHHmmss"), "MM-dd HH:mm");
                        publishTimeText.setText(formartString);

                        acceptedIcon.setImageResource(R.drawable.picture_selected);
                        String formartString1 = StringUtils.formatDate(StringUtils.parseDate(deliverInfo.getAcceptTime(), "yyyyMMddHHmmss"), "MM-dd HH:mm");
                        acceptedTimeText.setText(formartString1);
                    }

                    if (deliverInfo.getStatusCode() >= 3) {
                        getGoodIcon.setImageResource(R.drawable.picture_selected);
                        String formartString = StringUtils.formatDate(StringUtils.parseDate(deliverInfo.getFetchTime(), "yyyyMMddHHmmss"), "MM-dd HH:mm");
                        getGoodTimeText.setText(formartString);
                    }

                    if (deliverInfo.getStatusCode() == 4) {
                        deliveredIcon.setImageResource(R.drawable.picture_selected);
                        String formartString = StringUtils.formatDate(StringUtils.parseDate(deliverInfo.getFinishTime(), "yyyyMMddHHmmss"), "MM-dd HH:mm");
                        deliveredTimeText.setText(formartString);
                    }

                    // Before pickup (status below 3) the shop is marked and centred; from pickup
                    // on, the customer position passed to setOrderParams is marked and centred
                    // instead, at zoom 15 in both cases.
                    if (deliverInfo.getStatusCode() < 3) {
                        LatLng shopll = new LatLng(deliverInfo.getShopLat(), deliverInfo.getShopLng());
                        BitmapDescriptor bitmap = MarkerIconUtils.createMarkerIcon(R.drawable.icon_drugstore_ding, 41, 57);
                        // The fourth argument is 0 for this marker and 1 only for the courier
                        // marker; the click listener below reacts only to markers whose z-index is
                        // 1.
                        MarkerManager.getInstance().addMarker(mapView.getMap(), shopll, "", 0, bitmap);

                        //将药店的位置设为地图中心点
                        MapStatus mMapStatus = new MapStatus.Builder()
                                .target(shopll)
                                .zoom(15)
                                .build();
                        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                        mapView.getMap().setMapStatus(mMapStatusUpdate);
                    } else {
                        BitmapDescriptor bitmap = MarkerIconUtils.createMarkerIcon(R.drawable.icon_customer_ding, 41, 57);
                        MarkerManager.getInstance().addMarker(mapView.getMap(), userLatLng, "", 0, bitmap);

                        //将用户的位置设为地图中心点
                        MapStatus mMapStatus = new MapStatus.Builder()
                                .target(userLatLng)
                                .zoom(15)
                                .build();
                        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                        mapView.getMap().setMapStatus(mMapStatusUpdate);
                    }

                    // Courier coordinates arrive as strings and are parsed here; a null or
                    // non-numeric value throws inside this callback, so neither the courier marker
                    // nor the click listener gets set.
                    LatLng deliverLl = new LatLng(Double.parseDouble(deliverInfo.getTransporterLat()), Double.parseDouble(deliverInfo.getTransporterLng()));
                    BitmapDescriptor bitmap = MarkerIconUtils.createMarkerIcon(R.drawable.icon_deliverier_ding, 41, 57);
                    MarkerManager.getInstance().addMarker(mapView.getMap(), deliverLl, deliverInfo.getTransporterName(), 1, bitmap);

                    // Returning true consumes the click on the courier marker; false leaves other
                    // markers to the map's default handling. The window text is a fixed prefix
                    // plus the record's distance, formatted when the marker is clicked.
                    mapView.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // 只响应配送员标记
                            if (marker.getZIndex() == 1) {
                                TextView textView = new TextView(context);
                                textView.setTextColor(context.getResources().getColor(R.color.purplishGrey));
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);//sp
                                textView.setGravity(Gravity.CENTER);
                                textView.setIncludeFontPadding(false);
                                textView.setPadding(0, 0, 0, 20);
                                textView.setBackgroundResource(R.drawable.popwindow_bg);

                                // Distance is in metres: below 1000 it is shown in metres, above
                                // 1000 and below 1000000 in kilometres, and otherwise in thousands
                                // of kilometres, each rounded to a whole number; 850 gives 850m
                                // and 2400 gives 2公里.
                                double distance = deliverInfo.getDistance();
                                String distanceDes;
                                if (distance / 1000 < 1) {
                                    distanceDes = String.format("%.0fm", distance);
                                } else if (distance / 1000 > 1 && distance / 1000 < 1000) {
                                    distanceDes = String.format("%.0f公里", distance / 1000);
                                } else {
                                    distanceDes = String.format("%.0f千公里", distance / 1000000);
                                }

                                textView.setText("取货中 " + distanceDes);
                                LatLng ll = marker.getPosition();
                                // The marker's position is turned into screen pixels, moved 140
                                // pixels up because screen y grows downward, and turned back into
                                // a map position, so the window is then anchored there with a y
                                // offset of 0.
                                Point p = mapView.getMap().getProjection().toScreenLocation(ll);
                                // 信息窗显示在标记上方
                                p.y -= 140;
                                LatLng llInfo = mapView.getMap().getProjection().fromScreenLocation(p);
                                InfoWindow infoWindow = new InfoWindow(textView, llInfo, 0);
                                mapView.getMap().showInfoWindow(infoWindow);
                                return true;
                            }
                            return false;
                        }
                    });
                } else {
                    // On failure only the server's message is shown; deliverInfo keeps its
                    // previous value and no markers are added.
                    DeliveringFragment.this.showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Stores the values loadDeliverInfo sends; calling it after the view exists does not reload,
     * because the request runs only on first inflation.
     */
    public void setOrderParams(long mTradeNo,int platformCode,LatLng userLatlng){
        this.tradeNo=mTradeNo;
        this.platformCode=platformCode;
        this.userLatLng=userLatlng;
    }
}
