// Stand-in for the Baidu map SDK (com.baidu.mapapi): converts between points on the earth and
// pixels of the map view (Web Mercator around the map's centre, at its zoom).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private static final double TILE_SIZE = 256;
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng location) {
        MapStatus status = map.getMapStatus();
        double scale = scale(status);
        double x = map.getWidth() / 2.0 + (mercatorX(location.longitude) - mercatorX(status.target.longitude)) * scale;
        double y = map.getHeight() / 2.0 + (mercatorY(location.latitude) - mercatorY(status.target.latitude)) * scale;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        MapStatus status = map.getMapStatus();
        double scale = scale(status);
        double mx = mercatorX(status.target.longitude) + (point.x - map.getWidth() / 2.0) / scale;
        double my = mercatorY(status.target.latitude) + (point.y - map.getHeight() / 2.0) / scale;
        double longitude = mx * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(latitude, longitude);
    }

    /** Pixels per unit of the [0, 1] Mercator square. */
    private double scale(MapStatus status) {
        return TILE_SIZE * Math.pow(2, status.zoom) * map.getDensity();
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
