/*
 * Lazily created singleton that adds one marker per call to the given Baidu map, using the
 * position, icon, stacking order and title the caller supplies. It returns the Marker so the
 * caller can keep or remove it, and holds no state besides the instance.
 */
package com.fenbetor.egodrug.drugstore.utils.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * 在配送地图上放置标记。点击标记时靠 zIndex 区分
 * （骑手的标记在第 1 层）。
 */
public class MarkerManager {
    private static MarkerManager instance;

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized MarkerManager getInstance() {
        if (instance == null) {
            instance = new MarkerManager();
        }
        return instance;
    }

    public Marker addMarker(BaiduMap map, LatLng position, String title, int zIndex, BitmapDescriptor icon) {
        MarkerOptions options = new MarkerOptions()
                .position(position)
                .icon(icon)
                .zIndex(zIndex)
                .title(title);
        // addOverlay is declared to return an Overlay; the cast holds because the options passed
        // are MarkerOptions.
        return (Marker) map.addOverlay(options);
    }
}
