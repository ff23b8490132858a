/*
 * Builds a recommendation message from the app name and opens the system share chooser with it.
 * The first variant adds the download URL from the cached login config, passing an empty string as
 * the getConfig fallback; the second tells the reader to search the app market instead.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.content.Intent;

import com.elnorex.phonelocation.net.net.CacheUtils;

/** Shares the app as plain text through the system chooser. */
public class AppLinkUtils {
    public static void shareWithDownloadUrl(Context context) {
        share(context, "推荐您使用" + AppInfoUtils.getAppName() + "，下载地址："
                + CacheUtils.getLoginData().getConfig("app_download_url", ""));
    }

    public static void shareWithoutDownloadUrl(Context context) {
        share(context, "推荐您使用" + AppInfoUtils.getAppName() + "，可在应用市场搜索下载");
    }

    private static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // The chooser wraps the ACTION_SEND intent, so the user picks the target app each time.
        context.startActivity(Intent.createChooser(intent, "分享"));
    }
}
