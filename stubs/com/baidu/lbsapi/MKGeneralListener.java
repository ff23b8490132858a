// Stand-in for the Baidu map SDK's MKGeneralListener: the init permission callback.
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int state);
}
