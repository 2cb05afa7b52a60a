package com.fenbetor.egodrug.drugstore.utils.map;

import com.baidu.mapapi.map.BitmapDescriptor;

/**
 * 配送地图的标记图标。
 */
public class MarkerIconUtils {

    /**
     * 缩放为 width x height dp 的 drawable，用作地图标记图标。
     */
    public static BitmapDescriptor createMarkerIcon(int drawableId, int width, int height) {
        // All scaling is done by MarkerBitmapUtil.
        return MarkerBitmapUtil.createMarkerIcon(drawableId, width, height);
    }
}
