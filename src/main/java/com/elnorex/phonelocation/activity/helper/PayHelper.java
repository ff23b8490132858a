/*
 * startPay remembers the paying activity in a static field and, off the main thread, creates the
 * order. It then either runs Alipay's PayTask and posts its outcome, or hands the order to
 * payWithWechat. post() compares the remembered activity with the one the flow started with, so a
 * newer startPay or a release() silences an older flow. The WeChat path posts here only when
 * WeChat is missing.
 */
package com.elnorex.phonelocation.activity.helper;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.elnorex.phonelocation.bean.eventbus.PayEvent;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.CreateOrderDto;
import com.elnorex.phonelocation.net.net.common.vo.OrderVO;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.net.net.constants.PayTypeEnum;
import com.elnorex.phonelocation.util.ConfigKeys;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Creates the order on the server and hands it to Alipay or WeChat. The outcome is a PayEvent
 * (WeChat's own answer arrives through WXPayEntryActivity).
 */
public class PayHelper {

    // The activity of the pending payment; release() forgets it, and its late results are dropped.
    private static Activity activity;

    public static void startPay(Activity payActivity, ProductVO product, PayTypeEnum payType, String phone) {
        // Assigned before the background work starts, so post() can tell whether this flow is
        // still the current one.
        activity = payActivity;
        AppExecutors.runNetworkIO(() -> {
            DataResponse<OrderVO> response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .createOrder(new CreateOrderDto(product.getId(), payType.name(), phone));
            if (response == null || !response.success()) {
                post(payActivity, new PayEvent(false, null, response == null ? "网络请求失败，请重试" : response.getMessage()));
                return;
            }
            OrderVO order = response.getData();
            if (payType == PayTypeEnum.ALIPAY_APP) {
                // payV2 returns only once Alipay finishes, which keeps this work on the background
                // thread.
                Map<String, String> result = new PayTask(payActivity).payV2(order.getPayData(), true);
                // Only a resultStatus of "9000" counts as paid; any other or missing status gives
                // "支付未完成".
                boolean paid = "9000".equals(result.get("resultStatus"));
                post(payActivity, new PayEvent(paid, order.getOrderNo(), paid ? "支付成功" : "支付未完成"));
            } else {
                payWithWechat(payActivity, order);
            }
        });
    }

    private static void payWithWechat(Activity payActivity, OrderVO order) {
        // Needs cached login data; the app id defaults to an empty string when the config key is
        // absent.
        String appId = CacheUtils.getLoginData().getConfig(ConfigKeys.CONFIG_STRING_KEY, "");
        IWXAPI api = WXAPIFactory.createWXAPI(payActivity, appId);
        // Without WeChat installed, a failure event carrying the order number is posted and no
        // request is sent.
        if (!api.isWXAppInstalled()) {
            post(payActivity, new PayEvent(false, order.getOrderNo(), "未安装微信，请选择其他支付方式"));
            return;
        }
        // The app id is registered before sendReq so the request goes out under it.
        api.registerApp(appId);
        // payData keys are PayReq's field names (appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign).
        PayReq req = new Gson().fromJson(order.getPayData(), PayReq.class);
        // extData carries the order number to WeChat's callback, so the answer can be tied to this
        // order.
        req.extData = order.getOrderNo();
        api.sendReq(req);
    }

    private static void post(Activity payActivity, PayEvent event) {
        // Reference comparison: the event is posted only if the activity that started this flow is
        // still the one remembered.
        if (activity == payActivity) {
            EventBus.getDefault().post(event);
        }
    }

    public static void release() {
        // Work already running is not stopped; its events are dropped by post().
        activity = null;
    }
}
