// Stand-in for the Baidu map SDK (com.baidu.mapapi): its start-up call. The stand-in map draws
// its markers on a plain view and has no tile server or key to check, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
