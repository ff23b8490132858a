// Stand-in for the ad library's AdConstants.
package com.elnorex.ad.constant;

public class AdConstants {
    public static final String DEFAULT_CONFIG = "{}";
}
