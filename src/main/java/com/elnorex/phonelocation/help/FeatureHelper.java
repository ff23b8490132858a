package com.elnorex.phonelocation.help;

import com.elnorex.phonelocation.net.net.CacheUtils;

/** Switches from the server config kept with the login data. */
public class FeatureHelper {
    public static boolean isChargeEnabled() {
        return CacheUtils.getLoginData().getConfigBoolean("charge", false);
    }

    public static boolean isAnalyticsEnabled() {
        return CacheUtils.getLoginData().getConfigBoolean("analytics", true);
    }
}
