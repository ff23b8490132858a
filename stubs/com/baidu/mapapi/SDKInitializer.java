// Stand-in for the Baidu map SDK's SDKInitializer: only keeps the coordinate type.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context context) {}

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
