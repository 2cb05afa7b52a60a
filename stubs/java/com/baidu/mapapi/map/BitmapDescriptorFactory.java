// Stand-in for the Baidu map SDK (com.baidu.mapapi): makes marker icons.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return image == null ? null : new BitmapDescriptor(image);
    }
}
