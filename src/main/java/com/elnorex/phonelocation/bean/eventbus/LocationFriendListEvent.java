/*
 * Friend list result for the location screens. The list is null on failure and can also be null
 * when the server reports success without data.
 */
package com.elnorex.phonelocation.bean.eventbus;

import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.List;

public class LocationFriendListEvent {
    private final boolean success;
    private final List<UserVO> userlist;

    public LocationFriendListEvent(boolean success, List<UserVO> userlist) {
        this.success = success;
        this.userlist = userlist;
    }

    public boolean isSuccess() { return success; }

    public List<UserVO> getUserlist() { return userlist; }
}
