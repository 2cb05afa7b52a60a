/*
 * Launches driving directions to a point given in Baidu (bd09) coordinates, in an installed Baidu
 * or Gaode map app. navigate checks the installed packages and prefers Baidu, then Gaode, and
 * shows a toast when neither app is present. Each app-specific method builds that app's URI-scheme
 * string and passes it to start, which pins the intent to the app's package. Only the Gaode path
 * converts the coordinates first; the Baidu URI declares bd09 through coord_type.
 */
package com.fenbetor.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.fenbetor.android.base.BaseApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 调用手机上的百度地图或高德地图导航（坐标为百度坐标）
 */
public class MapNavigationUtils {
    /**
     * These package names are used both to test installation and to pin the launch intent, so a
     * wrong value makes the app look absent.
     */
    private static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";
    private static final String GAODE_PACKAGE = "com.autonavi.minimap";

    /**
     * 已安装的地图应用个数（百度、高德）
     */
    public static int getMapAppCount() {
        // Uses the application context, so no Activity is needed; a null context makes isInstalled
        // report false and the count 0.
        Context context = BaseApplication.getAppContext();
        int count = 0;
        if (isInstalled(context, BAIDU_PACKAGE)) {
            count++;
        }
        if (isInstalled(context, GAODE_PACKAGE)) {
            count++;
        }
        return count;
    }

    /**
     * 用已安装的地图应用导航
     */
    public static void navigate(Context context, double lat, double lng, String desc) {
        // Baidu wins when both apps are installed; Gaode is only tried when Baidu is absent.
        if (isInstalled(context, BAIDU_PACKAGE)) {
            navigateByBaidu(context, lat, lng, desc);
        } else if (isInstalled(context, GAODE_PACKAGE)) {
            navigateByGaode(context, lat, lng, desc);
        } else {
            Toast.makeText(context, "请先安装地图", Toast.LENGTH_SHORT).show();
        }
    }

    public static void navigateByBaidu(Context context, double lat, double lng, String desc) {
        // The name is URL-encoded because it sits in the query after the | separator;
        // coord_type=bd09ll tells the app the pair is already bd09.
        String uri = "baidumap://map/direction?destination=latlng:" + lat + "," + lng
                + "|name:" + encode(desc) + "&coord_type=bd09ll&mode=driving";
        start(context, uri, BAIDU_PACKAGE);
    }

    public static void navigateByGaode(Context context, double lat, double lng, String desc) {
        // 百度坐标(bd09)转为高德使用的国测局坐标(gcj02)
        double x = lng - 0.0065;
        double y = lat - 0.006;
        // The shifted point is put into polar form, radius z and angle theta, each nudged by a
        // small sine or cosine term before being turned back into gcjLng and gcjLat.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        double gcjLng = z * Math.cos(theta);
        double gcjLat = z * Math.sin(theta);
        // Gaode takes separate dlat and dlon; the caller's own package name is sent as
        // sourceApplication, encoded like the destination name.
        String uri = "amapuri://route/plan/?dlat=" + gcjLat + "&dlon=" + gcjLng
                + "&dname=" + encode(desc) + "&dev=0&t=0&sourceApplication=" + encode(context.getPackageName());
        start(context, uri, GAODE_PACKAGE);
    }

    private static void start(Context context, String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // setPackage restricts resolution to the chosen map app, so no other handler can open the
        // URI.
        intent.setPackage(packageName);
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so the flag is added for application or service contexts.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no activity in the package handles the URI, for example if the app was
            // removed after the install check.
            Toast.makeText(context, "请先安装地图", Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package instead of
            // returning null, so the catch is the "not installed" path.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String encode(String text) {
        try {
            // null becomes an empty string before encoding; URLEncoder uses form encoding, so
            // spaces become '+'.
            return URLEncoder.encode(text != null ? text : "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this branch only satisfies the checked
            // exception.
            return "";
        }
    }
}
