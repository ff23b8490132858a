/*
 * Static helpers that run account calls from CommonApiService on the network executor. Each
 * reports its result as one EventBus event instead of a return value, so only registered
 * subscribers see it. A null response is treated as a failed request and becomes a failure event
 * carrying the shared FAIL text. A successful call carries the server's own flag or head.
 */
package com.elnorex.phonelocation.activity.api;

import com.elnorex.phonelocation.bean.eventbus.ConfigEvent;
import com.elnorex.phonelocation.bean.eventbus.DeleteUserEvent;
import com.elnorex.phonelocation.bean.eventbus.SendSMSEvent;
import com.elnorex.phonelocation.net.LoginResponseBean;
import com.elnorex.phonelocation.net.RegisterResponseBean;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.DeleteUserBySelfDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterDto;
import com.elnorex.phonelocation.net.net.common.dto.SendSmsCodeDto;

import java.util.Map;

import de.greenrobot.event.EventBus;

public class AccountApi {
    private static final String FAIL = "网络请求失败，请重试";
    /**
     * Built once when the class loads and shared by every method here.
     */
    private static final CommonApiService API = HttpUtils.getInstance().getService(CommonApiService.class);

    public static void deleteUserBySelf(DeleteUserBySelfDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse r = API.deleteUserBySelf(dto);
            // Carries the server's success flag and message when a response arrived.
            EventBus.getDefault().post(r == null ? new DeleteUserEvent(false, FAIL) : new DeleteUserEvent(r.success(), r.getMessage()));
        });
    }

    // Posts whether registering needs an SMS code (server config "needVerificationCode"); false on failure.
    public static void loadConfigs() {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<Map<String, String>> r = API.configs(new BaseDto());
            // Each check guards the next. For example, data {"needVerificationCode":"true"} gives
            // true, while "TRUE", a missing key, null data or a failed call all give false,
            // because equals is case-sensitive.
            boolean need = r != null && r.success() && r.getData() != null && "true".equals(r.getData().get("needVerificationCode"));
            EventBus.getDefault().post(new ConfigEvent(need));
        });
    }

    public static void sendSmsCode(SendSmsCodeDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse r = API.sendSmsCode(dto);
            EventBus.getDefault().post(r == null ? new SendSMSEvent(false, FAIL) : new SendSMSEvent(r.success(), r.getMessage()));
        });
    }

    public static void register(String userName, String password) {
        // Same request as registerWithCode, with a null code.
        registerWithCode(userName, password, null);
    }

    public static void registerWithCode(String userName, String password, String code) {
        AppExecutors.runNetworkIO(() -> {
            RegisterResponseBean r = API.register(new RegisterDto(userName, password, code));
            // A response without a head is also replaced, with result code "-1". Subscribers can
            // therefore read getHead() from every posted bean.
            EventBus.getDefault().post(r != null && r.getHead() != null ? r
                    : new RegisterResponseBean(new LoginResponseBean.Head("-1", FAIL)));
        });
    }
}
