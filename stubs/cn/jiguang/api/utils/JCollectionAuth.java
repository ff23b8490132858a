// Stand-in for the JPush client's JCollectionAuth: nothing is collected, so nothing to authorise.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    public static void setAuth(Context context, boolean auth) {}
}
