/*
 * Checks whether each of three map apps is installed and starts route planning in one of them.
 * Each navigate method builds that app's URI from the position's latitude and longitude and passes
 * it to start. start sends an ACTION_VIEW intent pinned to that app's package. Callers should
 * check the matching isXInstalled first, because start does not catch a missing handler.
 */
package com.elnorex.phonelocation.help;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.util.AppInfoUtils;

/** Hands a destination (GCJ-02) to an installed map app through its URI scheme. */
public class MapNavigationHelper {
    /**
     * Package names, used both for the install check and to pin the intent to that app.
     */
    private static final String AMAP = "com.autonavi.minimap";
    private static final String BAIDU_MAP = "com.baidu.BaiduMap";
    private static final String TENCENT_MAP = "com.tencent.map";

    public static boolean isAmapInstalled(Context context) {
        return isInstalled(context, AMAP);
    }

    public static boolean isBaiduMapInstalled(Context context) {
        return isInstalled(context, BAIDU_MAP);
    }

    public static boolean isTencentMapInstalled(Context context) {
        return isInstalled(context, TENCENT_MAP);
    }

    public static void navigateWithAmap(Context context, LatLng position) {
        start(context, AMAP, "androidamap://route?sourceApplication=" + AppInfoUtils.getAppName()
                + "&dlat=" + position.latitude + "&dlon=" + position.longitude + "&dev=0&t=0");
    }

    public static void navigateWithBaiduMap(Context context, LatLng position) {
        // Example: position 30.5, 114.3 gives destination=30.5,114.3, latitude first, with
        // coord_type stating the datum.
        start(context, BAIDU_MAP, "baidumap://map/direction?destination=" + position.latitude + ","
                + position.longitude + "&coord_type=gcj02&mode=driving&src=" + context.getPackageName());
    }

    public static void navigateWithTencentMap(Context context, LatLng position, String name) {
        // Only this app also receives a destination name, placed in the to parameter.
        start(context, TENCENT_MAP, "qqmap://map/routeplan?type=drive&to=" + name + "&tocoord="
                + position.latitude + "," + position.longitude + "&referer=" + AppInfoUtils.getAppName());
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Throws NameNotFoundException when the package is absent, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void start(Context context, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Pins the intent to that app so no chooser appears; if the app is missing, startActivity
        // throws ActivityNotFoundException.
        intent.setPackage(packageName);
        // Needed because context may be a non-activity context, such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
