package com.fenbetor.egodrug.drugstore.utils.map;

import com.baidu.mapapi.map.BitmapDescriptor;

/**
 * Marker icons for the delivery maps.
 */
public class MarkerIconUtils {

    /**
     * The drawable scaled to width x height dp, as a map marker icon.
     */
    public static BitmapDescriptor createMarkerIcon(int drawableId, int width, int height) {
        return MarkerBitmapUtil.createMarkerIcon(drawableId, width, height);
    }
}
