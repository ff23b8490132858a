/*
 * Declares the server API for HttpUtils.getService: each method name is the endpoint path and the
 * single argument is the JSON body. Renaming a method changes the URL it posts to, and a second
 * parameter would be ignored. Every call blocks and returns null on any failure.
 */
package com.elnorex.phonelocation.net.net.common;

import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.net.LoginResponseBean;
import com.elnorex.phonelocation.net.RegisterResponseBean;
import com.elnorex.phonelocation.net.net.ApiIsFriendResponse;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.common.dto.*;
import com.elnorex.phonelocation.net.net.common.vo.*;

import java.util.List;
import java.util.Map;

public interface CommonApiService {
    /**
     * Login and register answer with Head-style beans rather than ApiResponse, so their success is
     * read from resultCode.
     */
    LoginResponseBean login(LoginDto dto);

    RegisterResponseBean register(RegisterDto dto);

    DataResponse<Map<String, String>> configs(BaseDto dto);

    ApiResponse sendSmsCode(SendSmsCodeDto dto);

    ApiResponse deleteUserBySelf(DeleteUserBySelfDto dto);

    DataResponse<PageVO<JPushBean>> getRequestAddFriendList(FriendListDto dto);

    DataResponse<PageVO<UserVO>> friendList(FriendListDto dto);

    ApiResponse processRequestFriend(ProcessRequestFriendDto dto);

    ApiIsFriendResponse checkIsFriend(RequestFriendDto dto);

    ApiResponse addFriend(RequestFriendDto dto);

    ApiResponse setShareMyLocation(SetSharingLocationDto dto);

    DataResponse<Boolean> isUserLocationShared(IsUserLocationSharedDto dto);

    ApiResponse uploadLocation(UploadLocationDto dto);

    /**
     * friendLocation, friendTrack and isUserLocationShared all take the target user's name in
     * IsUserLocationSharedDto.
     */
    DataResponse<UserLocationVO> friendLocation(IsUserLocationSharedDto dto);

    DataResponse<List<UserLocationVO>> friendTrack(IsUserLocationSharedDto dto);

    ApiResponse requestLocation(RequestLocationDto dto);

    DataResponse<List<ProductVO>> products(BaseDto dto);

    DataResponse<OrderVO> createOrder(CreateOrderDto dto);

    DataResponse<OrderVO> orderStatus(OrderStatusDto dto);

    DataResponse<List<UserFeatureVO>> userFeatures(BaseDto dto);

    ApiResponse feedback(FeedbackDto dto);
}
