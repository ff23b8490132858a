/*
 * Tests PayActivity: loading and retrying the product list, which payment rows the server config
 * enables, the order of input refusals, and how Alipay and WeChat results are handled. pay()
 * reaches the screen from the settings member card. loaded() waits for the two server products and
 * fills in the phone. answer() hands a WeChat payment result to WXPayEntryActivity the way WeChat
 * starts it.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;
import com.alipay.sdk.app.PayTask;
import com.elnorex.phonelocation.activity.*;
import com.elnorex.phonelocation.adapter.ProductAdapter;
import com.elnorex.phonelocation.net.net.*;
import com.elnorex.phonelocation.net.net.common.dto.CreateOrderDto;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.wsw.shoujidingwei.R;
import com.wsw.shoujidingwei.wxapi.WXPayEntryActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

public class PayTest extends TestBase {
    static final String ME = "13800000001", PWD = "abc123";

    /**
     * Returns the next started intent, or null when the click started none, which some tests
     * assert.
     */
    static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return next(a);
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        // Fails unless the intent targets c, then builds and sets up c from it.
        opens(c, i);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static PayActivity pay() {
        return open(PayActivity.class, tap(start(SettingActivity.class), R.id.cvMember));
    }

    static ProductAdapter loaded(PayActivity p) {
        RecyclerView r = p.findViewById(R.id.recycler);
        waitFor(() -> r.getAdapter().getItemCount() == 2);
        ((EditText) p.findViewById(R.id.etPhone)).setText(ME);
        return (ProductAdapter) r.getAdapter();
    }

    static String msg(Dialog d) {
        // Custom dialogs keep their text in tv_content and AlertDialogs in android.R.id.message;
        // any other dialog reads as "".
        TextView t = d.findViewById(R.id.tv_content);
        if (t == null) t = d.findViewById(android.R.id.message);
        return t == null ? "" : t.getText().toString();
    }

    static Dialog dialog(String start) {
        waitFor(() -> dialog() != null && dialog().isShowing()
                && msg(dialog()).startsWith(start));
        return dialog();
    }

    static String rows(Activity p) { // pay rows: shown/hidden, +checked
        String s = "";
        // Containers add "shown" or "hidden" and checkboxes add "+checked " or " ", so
        // "shown+checked shown " means both rows are shown and only the Alipay box is checked.
        for (int id : new int[]{R.id.aliyPayContainer, R.id.cbAliy, R.id.wechatPayContainer, R.id.cbWechat}) {
            View v = p.findViewById(id);
            s += v instanceof CheckBox ? (((CheckBox) v).isChecked() ? "+checked " : " ") : v.isShown() ? "shown" : "hidden";
        }
        return s;
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void products() {
        user(ME, PWD, true);
        server.reset(); // token gone: the list fails
        PayActivity p = pay();
        AlertDialog d = (AlertDialog) dialog("初始化数据失败，请重试！");
        // Signing in again before the retry button is pressed lets the reload succeed.
        user(ME, PWD, true);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ProductAdapter a = loaded(p);
        // Product id 1 is selected when the list loads.
        assertTrue(a.getSelectedProduct().getId() == 1 && a.getSelectedProduct().isChecked());
        RecyclerView r = p.findViewById(R.id.recycler);
        // Fifty milliseconds pass before and after the click, so the rows are laid out again
        // before their activated state is read.
        Runnable frame = () -> advance(50);
        frame.run();
        r.getChildAt(1).performClick();
        frame.run();
        assertEquals(2, a.getSelectedProduct().getId());
        assertTrue(!r.getChildAt(0).isActivated() && r.getChildAt(1).isActivated());
        assertEquals(ME, text(p, R.id.tvPhone));
        assertEquals("shown+checked shown ", rows(p));
        // Each config change is followed by a new sign-in before PayActivity reopens: wx_pay_only
        // hides the Alipay row and checks WeChat, and an empty wx_app_id hides the WeChat row.
        server.config.put("wx_pay_only", "true");
        user(ME, PWD, true);
        assertEquals("hidden shown+checked ", rows(pay()));
        server.config.put("wx_pay_only", "false");
        server.config.put("wx_app_id", "");
        user(ME, PWD, true);
        assertEquals("shown+checked hidden ", rows(pay()));
    }

    @Test
    public void refusals() {
        user(ME, PWD, true);
        server.reset(); // no product list
        PayActivity p = pay();
        dialog("初始化").dismiss();
        EditText phone = p.findViewById(R.id.etPhone);
        View btn = p.findViewById(R.id.pay_btn);
        // Refusals come in this order: no network, then a seven-digit phone, which also turns the
        // field red, then no payment method, then no product, since the list never loaded.
        ConnectivityManager cm = p.getSystemService(ConnectivityManager.class);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        btn.performClick();
        assertEquals("请连接网络", toast());
        shadowOf(cm).setActiveNetworkInfo(net);
        phone.setText("1380000");
        btn.performClick();
        assertEquals("请输入联系手机", toast());
        // Comparing constant states shows which drawable backs the field.
        assertSame(p.getDrawable(R.drawable.red_bg).getConstantState(), phone.getBackground().getConstantState());
        phone.setText(ME);
        ((CheckBox) p.findViewById(R.id.cbAliy)).setChecked(false);
        btn.performClick();
        assertEquals("请选择支付方式", toast());
        assertSame(p.getDrawable(R.drawable.edittext_bg).getConstantState(), phone.getBackground().getConstantState());
        p.findViewById(R.id.cbWechat).performClick();
        btn.performClick();
        assertEquals("请选择商品", toast());
    }

    static WXPayEntryActivity answer(String orderNo, int errCode) { // as WeChat starts it
        PayResp r = new PayResp();
        r.errCode = errCode;
        r.extData = orderNo;
        Bundle b = new Bundle();
        // The PayResp goes into the extras with its errCode and the order number in extData,
        // beside the message extras the WeChat SDK reads.
        r.toBundle(b);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        Intent i = new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, pkg));
        return Robolectric.buildActivity(WXPayEntryActivity.class, i).setup().get();
    }

    static String order(String status) {
        // Creates a WeChat order for product 1, sets its status on the server, and returns the
        // order number for use as extData.
        String no = api().createOrder(new CreateOrderDto(1, "WXPAY_APP", ME)).getData().getOrderNo();
        server.setOrderStatus(no, status);
        return no;
    }

    @Test
    public void paying() {
        user(ME, PWD, true);
        PayActivity p = pay();
        loaded(p);
        // Alipay is checked by default; without PayTask's test switch the payment does not
        // complete, and no feature appears in the cache or on the server.
        p.findViewById(R.id.pay_btn).performClick();
        waitForToast("支付未完成");
        assertFalse(CacheUtils.canUse(FeatureEnum.LOCATION));
        assertTrue(api().userFeatures(new BaseDto()).getData().isEmpty());
        p.findViewById(R.id.cbWechat).performClick();
        p.findViewById(R.id.pay_btn).performClick();
        waitForToast("未安装微信，请选择其他支付方式");
        // Error code -2 finishes the entry activity with a cancelled toast; with code 0 the
        // server's order status picks the dialog.
        assertTrue(answer("SO1", -2).isFinishing());
        waitForToast("支付已取消");
        answer(order("CLOSED"), 0);
        dialog("交易已关闭");
        answer(order("REFUNDED"), 0);
        dialog("已退款");
        start(MainActivity.class);
        start(LoginActivity.class);
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(msg(d).contains("WXPayEntryActivity"));
    }

    @Test
    public void paid() {
        // With firstFree off, locating a registered user leads to PayActivity.
        server.config.put("firstFree", "false");
        user("13800000002", PWD, false);
        user(ME, PWD, true);
        LoationFriendActivity l = start(LoationFriendActivity.class);
        ((EditText) l.findViewById(R.id.etPhone)).setText("13800000002");
        Intent i = tap(l, R.id.tvLocation);
        PayActivity p = open(PayActivity.class, i);
        loaded(p);
        // The switch makes the Alipay payment succeed; finally turns it off again for the other
        // tests.
        PayTask.setTestPaid(true);
        try {
            p.findViewById(R.id.pay_btn).performClick();
            dialog("开通成功!");
        } finally {
            PayTask.setTestPaid(false);
        }
        assertTrue(CacheUtils.canUse(FeatureEnum.LOCATION));
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // Passing the result back resumes the locate: the number is not a friend, so a dialog
        // appears and no screen starts.
        shadowOf(l).receiveResult(i, Activity.RESULT_OK, null);
        dialog("请先添加为好友");
        assertNull(next(l));
        // Now that the feature is held, the member card starts nothing.
        assertNull(tap(start(SettingActivity.class), R.id.cvMember));
    }

    @Test
    public void vipAgreement() {
        user(ME, PWD, true);
        assertEquals("会员服务协议", text(open(ProtocolActivity.class, tap(pay(), R.id.tvVipAgreement)), R.id.toolbar_title));
    }
}
