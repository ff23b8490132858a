package com.elnorex.phonelocation.util;

import android.content.Context;

public class ChannelUtils {
    /** The market channel from the manifest's APP_MARKET. */
    public static String getChannel(Context context) {
        return AppInfoUtils.getMetaData("APP_MARKET");
    }
}
