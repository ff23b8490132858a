/*
 * Friend-related calls to CommonApiService, each run on the network executor. Every method except
 * processRequestFriend posts its outcome on the default EventBus. When a call returns null or
 * fails, it posts a failure value of the same event type instead, so subscribers keyed on that
 * type still hear back.
 */
package com.elnorex.phonelocation.activity.api;

import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.eventbus.GetRequestAddFriendListEvent;
import com.elnorex.phonelocation.bean.eventbus.LocationFriendListEvent;
import com.elnorex.phonelocation.net.net.ApiIsFriendResponse;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.PageVO;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import de.greenrobot.event.EventBus;

public class FriendApi {
    private static final String FAIL = "网络请求失败，请重试";
    private static final CommonApiService API = HttpUtils.getInstance().getService(CommonApiService.class);

    public static void processRequestFriend(ProcessRequestFriendDto dto) {
        // The response is discarded and no event is posted.
        AppExecutors.runNetworkIO(() -> API.processRequestFriend(dto));
    }

    public static void getRequestAddFriendList(FriendListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PageVO<JPushBean>> r = API.getRequestAddFriendList(dto);
            // Success also requires data. On failure, the event has a null list and zero pages.
            boolean ok = r != null && r.success() && r.getData() != null;
            EventBus.getDefault().post(ok ? new GetRequestAddFriendListEvent(r.getData().getList(), r.getData().getTotalPage())
                    : new GetRequestAddFriendListEvent(null, 0));
        });
    }

    public static void requestFriendList(FriendListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PageVO<UserVO>> r = API.friendList(dto);
            boolean ok = r != null && r.success();
            // success reflects the server flag alone. The list can be null even when success is
            // true, if data is missing.
            EventBus.getDefault().post(new LocationFriendListEvent(ok, ok && r.getData() != null ? r.getData().getList() : null));
        });
    }

    public static void checkIsFriend(RequestFriendDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiIsFriendResponse r = API.checkIsFriend(dto);
            // Code -1 with the FAIL text replaces a null reply.
            EventBus.getDefault().post(r != null ? r : new ApiIsFriendResponse(-1, FAIL));
        });
    }

    public static void addFriend(RequestFriendDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse r = API.addFriend(dto);
            // The fallback uses code -1, so AddFriendActivity, which checks for 101, toasts FAIL.
            EventBus.getDefault().post(r != null ? r : new ApiResponse(-1, FAIL));
        });
    }
}
