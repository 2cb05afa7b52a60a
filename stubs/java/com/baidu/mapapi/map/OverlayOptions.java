// Stand-in for the Baidu map SDK (com.baidu.mapapi): what to add to the map (see MarkerOptions).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay(BaiduMap map);
}
