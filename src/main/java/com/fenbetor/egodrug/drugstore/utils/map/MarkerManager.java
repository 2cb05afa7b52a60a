package com.fenbetor.egodrug.drugstore.utils.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * Puts markers on the delivery maps. The zIndex tells the markers apart when one is tapped
 * (the courier's marker is on layer 1).
 */
public class MarkerManager {
    private static MarkerManager instance;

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
        return (Marker) map.addOverlay(options);
    }
}
