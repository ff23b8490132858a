// Stand-in for the ad library's AdConfig: plain settings the app fills in.
package com.elnorex.ad.config;

public class AdConfig {
    public static String channel;
    public static String umengAppKey;
    public static String umengChannel;
    public static String defaultConfig;
}
