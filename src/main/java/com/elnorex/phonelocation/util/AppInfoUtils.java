/*
 * Static helpers that read app metadata through the MyApplication instance, plus button styling
 * and overlay permission checks. getConfigValue puts the server config from CacheUtils over the
 * manifest meta-data, and HttpUtils builds its URL from getMetaData.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.TextView;

import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.net.net.CacheUtils;

public class AppInfoUtils {

    /** Manifest meta-data as a String (numbers too); null when absent. */
    public static String getMetaData(String key) {
        Context context = MyApplication.getInstance();
        try {
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Bundle.get accepts any stored type, and toString turns an integer 8 into "8".
            Object value = data == null ? null : data.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The server's config value when set, else the manifest's. */
    public static String getConfigValue(String key) {
        String value = CacheUtils.getLoginData().getConfig(key, "");
        // An empty server value falls back as well, not only a missing one.
        return TextUtils.isEmpty(value) ? getMetaData(key) : value;
    }

    public static String getAppName() {
        Context context = MyApplication.getInstance();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName() {
        Context context = MyApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty string if the app's own package cannot be found.
            return "";
        }
    }

    public static void applyButtonStyle(TextView view) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#2D8CF0"));
        // Converts 22 dp to pixels for the current density; this replaces any existing background.
        background.setCornerRadius(DensityUtils.dp2px(22));
        view.setBackground(background);
        view.setTextColor(Color.WHITE);
    }

    public static boolean hasOverlayPermission(Context context) {
        // Before API 23, overlay permission is granted at install time, so this is true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void openOverlaySettings(Context context) {
        // The package URI opens this app's entry directly; the action exists only from API 23.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        // Needed when context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
