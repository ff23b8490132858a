/*
 * Robolectric tests for screens and dialogs. Every declared activity must open with content, and
 * listed ones with their toolbar title and a working back arrow. finishAllActivities must close
 * open screens. Click, back-press and input handling is checked for the alert, password, map
 * chooser, not-installed and protocol dialogs.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.*;
import android.widget.*;
import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.activity.*;
import com.elnorex.phonelocation.dialog.*;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.wsw.shoujidingwei.R;
import java.util.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FrameTest extends TestBase {
    @Test
    @SuppressWarnings("unchecked")
    public void everyScreenOpensWithTitleAndBackArrow() throws Exception {
        user("13800000001", "abc123", true);
        // Pairs of simple class name and title; a trailing < marks screens whose back arrow must
        // finish them, and classes missing from the list get only the content check.
        String[] t = ("AboutActivity 关于我们< AddFriendActivity 添加好友< FeedbackActivity 意见反馈< FriendActivity 好友列表< "
                + "PanoramaActivity 街道< ProtocolActivity 用户协议< RegisterActivity 注册< SettingActivity 我的< PayActivity 开通会员< "
                + "LoginActivity 登录 LoationFriendActivity 定位好友 LocationActivity 定位").split(" ");
        Activity app = start(AboutActivity.class);
        ActivityInfo[] infos = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The manifest must declare exactly 16 activities, and each is built with every extra any
        // of them reads.
        assertEquals(16, infos.length);
        for (ActivityInfo info : infos) {
            Intent i = new Intent().putExtra("extra_bean", "13800000002").putExtra("phone", "13800000002")
                    .putExtra("latLng", new LatLng(39.9, 116.4));
            Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(info.name), i).setup().get();
            // Only BaseActivity subclasses must have a child under android.R.id.content.
            if (a instanceof BaseActivity) assertNotNull(info.name, ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
            // k is the class name's position, so t[k + 1] is its title; LoginActivity's title has
            // no <, so its arrow is not clicked.
            int k = Arrays.asList(t).indexOf(info.name.substring(info.name.lastIndexOf('.') + 1));
            if (k < 0) continue;
            assertEquals(t[k + 1].replace("<", ""), text(a, R.id.toolbar_title));
            if (!t[k + 1].endsWith("<")) continue;
            a.findViewById(R.id.ivReturn).performClick();
            assertTrue(info.name, a.isFinishing());
        }
    }

    @Test
    public void finishAllActivitiesClosesEveryScreen() {
        user("13800000001", "abc123", true);
        Activity[] as = {start(MainActivity.class), start(LoationFriendActivity.class), start(SettingActivity.class)};
        MyApplication.finishAllActivities();
        for (Activity a : as) assertTrue(a.isFinishing());
    }

    @Test
    public void customAlertDialog() {
        Activity a = start(AboutActivity.class);
        List<String> log = new ArrayList<>();
        // The one-element array lets the callbacks reach the dialog they belong to and log whether
        // it was still showing when they ran.
        CustomAlertDialog[] d = new CustomAlertDialog[1];
        d[0] = new CustomAlertDialog.Builder(a, "标题", "内容", "确定").setSecondaryText("取消").setCallback(new CustomAlertDialog.ButtonCallback() {
            public void onSecondary() { log.add("s" + d[0].getDialog().isShowing()); }
            public void onPrimary() { log.add("p"); }
        }).show(false);
        Dialog g = d[0].getDialog();
        assertEquals("标题内容确定取消", text(g, R.id.tv_title) + text(g, R.id.tv_content) + text(g, R.id.tv_primary) + text(g, R.id.tv_secondary));
        click(g, R.id.tv_secondary);
        // strue means onSecondary ran while the dialog was still showing; the dialog closes
        // afterwards.
        assertEquals("[strue]", log.toString());
        assertFalse(g.isShowing());
        // The compact, non-cancelable variant has only a primary button: a back press leaves it
        // open, and the primary click logs ptrue before dismissing.
        d[0] = new CustomAlertDialog.Builder(a, "标题", "内容", "好").applyCompactStyle().setNotCancelable()
                .setCallback(new CustomAlertDialog.EmptyCallback() {
                    public void onPrimary() { log.add("p" + d[0].getDialog().isShowing()); }
                }).show(true);
        g = d[0].getDialog();
        assertEquals("好", text(g, R.id.tv_primary));
        assertEquals(View.GONE, g.findViewById(R.id.tv_secondary).getVisibility());
        g.onBackPressed();
        assertTrue(g.isShowing());
        click(g, R.id.tv_primary);
        assertEquals("[strue, ptrue]", log.toString());
        assertFalse(g.isShowing());
    }

    @Test
    public void passwordDialogChecksPassword() {
        List<String> got = new ArrayList<>();
        PasswordDialog p = new PasswordDialog(start(AboutActivity.class)).setCallback(got::add);
        p.show();
        // Input and expected toast pairs; every refusal must keep the dialog open.
        String[] cases = {"", "密码不能为空", "abc12", "密码长度不能少于6位", "abcdefgh123456789", "密码长度不能超过16位", "abc12!", "密码只能输入字母和数字"};
        for (int k = 0; k < cases.length; k += 2) {
            type(p, R.id.etPassword, cases[k]);
            click(p, R.id.tvLogout);
            assertEquals(cases[k + 1], toast());
            assertTrue(p.isShowing());
        }
        // Surrounding spaces are trimmed before the callback gets the password, and success
        // dismisses the dialog.
        type(p, R.id.etPassword, " abc123 ");
        click(p, R.id.tvLogout);
        assertEquals("[abc123]", got.toString());
        assertFalse(p.isShowing());
    }

    @Test
    public void mapChooserStartsInstalledApp() {
        Activity a = start(AboutActivity.class);
        // Triples per map app: the name used in the not-installed toast, its package, and a
        // fragment the launch URI must contain for 39.9, 116.4.
        String[] apps = {"高德地图", "com.autonavi.minimap", "dlat=39.9&dlon=116.4", "腾讯地图", "com.tencent.map", "tocoord=39.9,116.4",
                "百度地图", "com.baidu.BaiduMap", "destination=39.9,116.4"};
        int[] ids = {R.id.tvAmap, R.id.tvTencent, R.id.tvBaidu};
        for (int k = 0; k < 3; k++) {
            for (int installed = 0; installed < 2; installed++) {
                MapChooserDialog m = new MapChooserDialog(a).setPosition(new LatLng(39.9, 116.4));
                m.show();
                click(m, ids[k]);
                assertFalse(m.isShowing());
                Intent i = next(a);
                // First pass with the package missing: no intent and a toast, then the package is
                // installed so the second pass expects an intent aimed at it.
                if (installed == 0) {
                    assertNull(i);
                    assertEquals("未安装" + apps[3 * k], toast());
                    PackageInfo pi = new PackageInfo();
                    pi.packageName = apps[3 * k + 1];
                    shadowOf(a.getPackageManager()).installPackage(pi);
                } else {
                    assertEquals(apps[3 * k + 1], i.getPackage());
                    assertTrue(i.getDataString(), i.getDataString().contains(apps[3 * k + 2]));
                }
            }
        }
    }

    @Test
    public void notInstalledDialogShowsQrAndShares() throws Exception {
        Activity a = start(AboutActivity.class);
        // Runs signed out, then signed in: both QR codes must decode to the app name, and the
        // shared text contains the server's download URL only when signed in.
        for (int signedIn = 0; signedIn < 2; signedIn++) {
            if (signedIn == 1) user("13800000001", "abc123", true);
            NotInstalledDialog n = new NotInstalledDialog(a);
            n.show();
            Bitmap b = ((BitmapDrawable) ((ImageView) n.findViewById(R.id.imageView)).getDrawable()).getBitmap();
            int w = b.getWidth(), h = b.getHeight();
            int[] px = new int[w * h];
            b.getPixels(px, 0, w, 0, 0, w, h);
            // getPixels yields ARGB ints, the form RGBLuminanceSource reads, so ZXing decodes the
            // bitmap as shown.
            assertEquals("手机定位", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());
            click(n, R.id.btShare);
            assertFalse(n.isShowing());
            Intent c = next(a);
            assertEquals(Intent.ACTION_CHOOSER, c.getAction());
            String s = ((Intent) c.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            assertEquals(signedIn == 1, s.contains(server.config.get("app_download_url")));
        }
    }

    @Test
    public void protocolDialogs() {
        Activity a = start(AboutActivity.class);
        FirstProtocolDialog f = new FirstProtocolDialog(a);
        f.show();
        TextView tv = f.findViewById(R.id.tvContent);
        Spanned s = (Spanned) tv.getText();
        ClickableSpan[] spans = s.getSpans(0, s.length(), ClickableSpan.class);
        // The consent text must have exactly two clickable spans, the agreement first and the
        // policy second, opening ProtocolActivity with type 0 and 1.
        assertEquals(2, spans.length);
        for (int k = 0; k < 2; k++) {
            assertEquals(k == 0 ? "《用户协议》" : "《隐私政策》", s.subSequence(s.getSpanStart(spans[k]), s.getSpanEnd(spans[k])).toString());
            spans[k].onClick(tv);
            Intent i = next(a);
            opens(ProtocolActivity.class, i);
            assertEquals(k, i.getIntExtra("type", -1));
        }
        PrivacyProtocolDialog p = new PrivacyProtocolDialog(a);
        p.show();
        View ok = p.findViewById(R.id.bt_ok), box = p.findViewById(R.id.cbProtocol);
        // OK is enabled only while the checkbox is checked, and each click toggles the box.
        assertFalse(ok.isEnabled());
        box.performClick();
        assertTrue(ok.isEnabled());
        box.performClick();
        assertFalse(ok.isEnabled());
    }
}
