/*
 * A volatile round counter works as a generation number. login() captures it before starting, and
 * release() increments it, so a login already in flight sees a different value and posts nothing.
 */
package com.elnorex.phonelocation.activity.presenter;

import com.elnorex.phonelocation.activity.api.LoginApi;
import com.elnorex.phonelocation.bean.eventbus.AutoLoginEvent;
import com.elnorex.phonelocation.net.net.AppExecutors;

import de.greenrobot.event.EventBus;

// Auto login: posts AutoLoginEvent unless release() came first.
public class LoginPresenter {
    private static volatile int round;

    public static void login(String userName, String password) {
        final int myRound = round;
        AppExecutors.runNetworkIO(() -> {
            // loginSync returns a head in every case, so getHead() is not null here.
            boolean ok = "0".equals(LoginApi.loginSync(userName, password).getHead().getResultCode());
            if (myRound == round) {
                EventBus.getDefault().post(new AutoLoginEvent(ok));
            }
        });
    }

    public static void release() {
        round++;
    }
}
