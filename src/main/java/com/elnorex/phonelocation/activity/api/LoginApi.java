/*
 * Login against CommonApiService in two forms. login() runs on the network executor and posts the
 * resulting bean as an event. loginSync blocks and returns it, for callers already off the main
 * thread such as LoginPresenter.
 */
package com.elnorex.phonelocation.activity.api;

import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.PushHelper;
import com.elnorex.phonelocation.net.LoginResponseBean;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.LoginDto;

import de.greenrobot.event.EventBus;

public class LoginApi {
    private static final CommonApiService API = HttpUtils.getInstance().getService(CommonApiService.class);

    public static void login(String userName, String password) {
        // The posted bean is exactly what loginSync returned, including its failure form.
        AppExecutors.runNetworkIO(() -> EventBus.getDefault().post(loginSync(userName, password)));
    }

    // Blocking login; on success keeps account and LoginVO and sets the push alias. Never null, head never null.
    public static LoginResponseBean loginSync(String userName, String password) {
        LoginResponseBean r = API.login(new LoginDto(userName, password));
        // Covers both no reply and a reply without a head. Result code "-1" marks this case for
        // callers.
        if (r == null || r.getHead() == null) {
            return new LoginResponseBean(new LoginResponseBean.Head("-1", "网络请求失败，请重试"));
        }
        // Only result code "0" counts as success. Any other code is returned unchanged, and
        // nothing is cached.
        if ("0".equals(r.getHead().getResultCode())) {
            CacheUtils.setUserNamePassword(userName, password);
            CacheUtils.setLoginData(r.getData());
            // Push setup runs only after the credentials and login data are stored.
            PushHelper.initPush(MyApplication.getInstance());
        }
        return r;
    }
}
