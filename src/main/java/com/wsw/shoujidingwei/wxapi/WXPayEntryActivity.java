/*
 * Forwards each WeChat SDK callback intent, whether it arrives at creation or reuse, to an API
 * object built with the app id from the cached login config. A pay response becomes a PayEvent on
 * the default EventBus carrying success, extData and a status message, and the activity always
 * finishes after a response.
 */
package com.wsw.shoujidingwei.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnorex.phonelocation.bean.eventbus.PayEvent;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.ConfigKeys;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * WeChat calls this after a payment; its answer becomes a PayEvent (extData = order number).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the latest callback.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        String appId = CacheUtils.getLoginData().getConfig(ConfigKeys.CONFIG_STRING_KEY, "");
        // When handleIntent returns false no response is delivered, so the activity closes here
        // instead of waiting in onResp.
        if (!WXAPIFactory.createWXAPI(this, appId).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new PayEvent(resp.errCode == 0, ((PayResp) resp).extData,
                    resp.errCode == 0 ? "支付成功" : resp.errCode == -2 ? "支付已取消" : "支付失败"));
        }
        finish();
    }
}
