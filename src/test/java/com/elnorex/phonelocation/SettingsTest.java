/*
 * Tests the settings, about and feedback screens and the links they share with the main screen.
 * Each test is signed in as PayTest's ME by the @Before method and uses PayTest's tap and open
 * helpers. The QQ link is checked before and after a QQ chat activity is registered, and
 * agreements through the WebView's loaded URL and JavaScript interface. Membership, logout and
 * deletion are checked through the member card, dialogs and server replies.
 */
package com.elnorex.phonelocation;

import static com.elnorex.phonelocation.PayTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;
import android.widget.*;
import com.elnorex.phonelocation.activity.*;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.dto.LoginDto;
import com.elnorex.phonelocation.net.net.common.vo.*;
import com.google.gson.Gson;
import com.wsw.shoujidingwei.R;
import java.util.*;
import org.junit.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

public class SettingsTest extends TestBase {
    @Before
    public void signIn() {
        user(ME, PWD, true);
    }

    @Test
    public void settingsAndQq() {
        MainActivity m = start(MainActivity.class);
        SettingActivity s = open(SettingActivity.class, tap(m, R.id.tvSetting));
        assertEquals(ME + " 1.0.0", text(s, R.id.tvName) + " " + text(s, R.id.tvVersion));
        // With activity checking on, starting an intent that nothing resolves throws, and both
        // screens answer with the QQ-missing toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (Activity a : new Activity[]{s, m}) {
            TextView qq = a.findViewById(R.id.tvQQ);
            assertEquals("800012345", qq.getText().toString());
            assertTrue((qq.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
            ShadowToast.reset();
            qq.performClick();
            assertEquals("未安装QQ", toast());
        }
        // Registering an activity for mqqwpa VIEW intents lets the link resolve, and the started
        // intent carries the QQ number as uin.
        ComponentName chat = new ComponentName("com.tencent.mobileqq", "Chat");
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("mqqwpa");
        shadowOf(m.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(m.getPackageManager()).addIntentFilterForActivity(chat, f);
        for (Activity a : new Activity[]{s, m})
            assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", tap(a, R.id.tvQQ).getDataString());
    }

    @Test
    public void agreements() {
        for (Activity a : new Activity[]{start(SettingActivity.class), start(MainActivity.class)}) {
            ProtocolActivity p = open(ProtocolActivity.class, tap(a, R.id.protocolRelative));
            assertEquals("用户协议", text(p, R.id.toolbar_title));
            ShadowWebView web = shadowOf((WebView) p.findViewById(R.id.webView));
            assertEquals("file:///android_asset/protocol.html", web.getLastLoadedUrl());
            p = open(ProtocolActivity.class, tap(a, R.id.privacyRelative));
            assertEquals("隐私政策", text(p, R.id.toolbar_title));
            web = shadowOf((WebView) p.findViewById(R.id.webView));
            assertEquals("https://docs.example/phonelocation.html?n=手机定位&gs=示例科技有限公司&qq=800012345", web.getLastLoadedUrl());
            // The page's JavaScript reads the app name, company and QQ number from this interface.
            ProtocolActivity.JsInterface js = (ProtocolActivity.JsInterface) web.getJavascriptInterface("DuanZiObject");
            assertEquals("手机定位 示例科技有限公司 800012345", js.getAppName() + " " + js.getCompanyName() + " " + js.getKeFuQQ());
        }
    }

    @Test
    public void history() { // the upload that follows it: HomeTest.ownPosition
        // The box stays checked in a new SettingActivity and after its fragment is detached and
        // attached again.
        CheckBox box = start(SettingActivity.class).findViewById(R.id.radioButton);
        assertFalse(box.isChecked());
        box.performClick();
        SettingActivity s = start(SettingActivity.class);
        assertTrue(((CheckBox) s.findViewById(R.id.radioButton)).isChecked());
        // the same fragment gets a new view
        FragmentManager fm = s.getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fragment_container);
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
        assertTrue(((CheckBox) s.findViewById(R.id.radioButton)).isChecked());
    }

    static Intent member(long expireTime) { // -1: no feature
        LoginVO vo = CacheUtils.getLoginData();
        // -1 keeps the features from login; other values replace them with one LOCATION feature,
        // parsed by Gson, which accepts the unquoted names. Returns the member card's intent, or
        // null.
        if (expireTime >= 0) vo.setUserFeatures(List.of(new Gson().fromJson("{feature:LOCATION,expireTime:" + expireTime + "}", UserFeatureVO.class)));
        CacheUtils.setLoginData(vo);
        return tap(start(SettingActivity.class), R.id.cvMember);
    }

    @Test
    public void memberEntry() {
        // A fresh sign-in holds no feature, so the card opens PayActivity; with charge off it
        // starts nothing even then.
        open(PayActivity.class, member(-1));
        assertNotNull(member(1)); // expired
        assertNull(member(0)); // no end
        server.config.put("charge", "false");
        user(ME, PWD, true);
        assertNull(member(-1));
    }

    @Test
    public void exitAndDelete() {
        SettingActivity s = start(SettingActivity.class);
        // Logging out finishes settings, opens SelectActivity and clears the stored user name.
        s.findViewById(R.id.tvLogout).performClick();
        dialog().findViewById(R.id.tv_primary).performClick();
        assertTrue(s.isFinishing());
        open(SelectActivity.class, next(s));
        assertEquals("", CacheUtils.getUserPassword().getUserName());
        user(ME, PWD, true);
        s = start(SettingActivity.class);
        // Deletion needs a confirmation and then the password; afterwards login for ME answers
        // with result code "1".
        s.findViewById(R.id.llLogout).performClick();
        dialog().findViewById(R.id.tv_primary).performClick();
        Dialog d = dialog();
        type(d, R.id.etPassword, PWD);
        click(d, R.id.tvLogout);
        waitForToast("注销成功");
        assertTrue(s.isFinishing());
        open(SelectActivity.class, next(s));
        assertEquals("1", api().login(new LoginDto(ME, PWD)).getHead().getResultCode());
    }

    @Test
    public void about() {
        AboutActivity a = open(AboutActivity.class, tap(start(MainActivity.class), R.id.aboutRelative));
        assertEquals("手机定位 V1.0.0", text(a, R.id.tvName) + " " + text(a, R.id.tvVersion));
    }

    @Test
    public void feedback() {
        FeedbackActivity f = open(FeedbackActivity.class, tap(start(MainActivity.class), R.id.feedback));
        // Empty feedback is refused; submitted text reaches the server and the screen finishes.
        f.findViewById(R.id.tvSubmit).performClick();
        assertEquals("请输入反馈内容", toast());
        ((EditText) f.findViewById(R.id.etContent)).setText("定位很准");
        f.findViewById(R.id.tvSubmit).performClick();
        waitForToast("提交成功，感谢您的反馈");
        assertEquals(List.of("定位很准"), server.feedbacks);
        assertTrue(f.isFinishing());
    }
}
