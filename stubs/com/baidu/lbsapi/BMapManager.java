// Stand-in for the Baidu map SDK's BMapManager: init always grants (state 0).
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
    public BMapManager(Context context) {}

    public boolean init(MKGeneralListener listener) {
        listener.onGetPermissionState(0);
        return true;
    }
}
