/*
 * Robolectric tests that drive the account flows end to end: the launcher's consent dialog,
 * automatic login, the select, login and register screens, logout and account deletion. The tests
 * type into fields, click views and read toasts through inherited helpers. The static helpers at
 * the bottom compose these into login, registration and deletion steps. Several assertions rest on
 * the is_read_protocol preference, which records whether consent was given.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.*;
import static com.wsw.shoujidingwei.R.id.*;
import static com.wsw.shoujidingwei.R.string.*;
import static com.elnorex.phonelocation.net.net.CacheUtils.*;
import static com.elnorex.phonelocation.util.SharePreferenceUtils.*;
import static com.umeng.commonsdk.UMConfigure.AUTO_ACTIVITY_PAGE_COLLECTION;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.view.View;
import android.widget.*;

import com.baidu.mapapi.*;
import com.elnorex.phonelocation.activity.*;
import com.elnorex.phonelocation.dialog.*;
import com.elnorex.phonelocation.location.LocationCache;
import com.elnorex.phonelocation.net.net.common.dto.LoginDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent.PageMode;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;


import cn.jpush.android.api.JPushInterface;

public class AccountFlowTest extends TestBase {
    /**
     * LONG has 17 characters, past every upper length limit; BAD is 11 digits but does not start
     * with 1.
     */
    static final String PHONE = "13800000001", PWD = "abc123", LONG = "abcdefgh123456789", BAD = "23800000001";

    @Test
    public void firstStartAsksConsentThenOpensSelect() throws Exception {
        // Push, the map coordinate type and analytics page mode are first set to other values, so
        // the assertions after accepting prove the consent click changed them.
        push(false);
        field(SDKInitializer.class, "coordType", CoordType.BD09LL);
        AUTO_ACTIVITY_PAGE_COLLECTION = PageMode.MANUAL;
        Activity w = launch();
        nameAndVersion(w);
        assertTrue(dialog() instanceof FirstProtocolDialog && dialog().isShowing());
        // Accepting stores the consent flag as true.
        click(dialog(), tvPrimary);
        assertTrue(flag());
        assertEquals(true, push(null));
        assertEquals(CoordType.GCJ02, field(SDKInitializer.class, "coordType"));
        assertEquals(PageMode.AUTO, AUTO_ACTIVITY_PAGE_COLLECTION);
        // The launcher waits about 1500 ms before moving on: nothing has started at 1400, and
        // SelectActivity is started by 1500.
        advance(1400);
        assertNull(shadowOf(w).peekNextStartedActivity());
        advance(100);
        opens(SelectActivity.class, next(w));
        assertTrue(w.isFinishing());

        // Clearing the flag brings the dialog back; declining finishes the launcher and leaves the
        // flag false, so the next launch asks again.
        put("is_read_protocol", false);
        Activity w2 = launch();
        click(dialog(), tvSecondary);
        assertTrue(w2.isFinishing() && !flag());
        launch();
        assertTrue(dialog() instanceof FirstProtocolDialog && dialog().isShowing());
        AUTO_ACTIVITY_PAGE_COLLECTION = PageMode.MANUAL;
        // With the config's analytics value set to 'false', accepting leaves page collection in
        // manual mode.
        setLoginData(new Gson().fromJson("{config:{analytics:'false'}}", LoginVO.class));
        click(dialog(), tvPrimary);
        assertEquals(PageMode.MANUAL, AUTO_ACTIVITY_PAGE_COLLECTION);
        // The whole flow must show no toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void savedAccountLogsInAutomatically() throws Exception {
        user(PHONE, PWD, false);
        put("is_read_protocol", true);
        setUserNamePassword(PHONE, PWD);
        // The saved credentials match the server account, so the launcher goes straight to
        // MainActivity; once the saved password no longer matches, it falls back to
        // SelectActivity.
        opens(MainActivity.class, awaitStart(launch()));
        setUserNamePassword(PHONE, "changed1");
        opens(SelectActivity.class, awaitStart(launch()));
    }

    @Test
    public void selectOpensLoginAndRegister() {
        SelectActivity s = start(SelectActivity.class);
        nameAndVersion(s);
        click(s, tvRegister);
        opens(RegisterActivity.class, next(s));
        click(s, tvLogin);
        // Login is started for a result: a cancelled result keeps this screen open, while result
        // code 1001 opens MainActivity and finishes it.
        ShadowActivity.IntentForResult r = shadowOf(s).getNextStartedActivityForResult();
        opens(LoginActivity.class, r.intent);
        shadowOf(s).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        assertFalse(s.isFinishing());
        shadowOf(s).receiveResult(r.intent, 1001, new Intent());
        opens(MainActivity.class, next(s));
        assertTrue(s.isFinishing());
    }

    @Test
    public void loginRefusesBadInput() {
        LoginActivity l = start(LoginActivity.class);
        // With no active network, tapping login only shows the no-network toast.
        offline(l, () -> login(l, PHONE, PWD));
        assertEquals("请链接网络", toast());
        // Each row gives account, password and the expected message resource; the last row is
        // valid input refused only because the protocol box is still unchecked.
        refusals(l, new Object[][]{{"", PWD, username_not_null}, {PHONE, "", password_not_null},
                {"12345", PWD, username_length_not_short_six}, {PHONE, "abc12", password_length_not_short_six},
                {PHONE, LONG, confirm_password_length_not_long_32}, {BAD, PWD, username_only_input_phone_number},
                {PHONE, "abc12#", password_only_input_char_and_number}, {PHONE, PWD, read_privacy_tips}});
    }

    @Test
    public void loginAgainstServer() {
        user(PHONE, PWD, false);
        LoginActivity l = start(LoginActivity.class);
        // The two links open the text screen with type 0 for the user agreement and 1 for the
        // privacy policy.
        click(l, tvProtocol);
        assertEquals(0, next(l).getIntExtra("type", -1));
        click(l, tvPrivacy);
        assertEquals(1, next(l).getIntExtra("type", -1));
        ((CheckBox) l.findViewById(cbProtocol)).setChecked(true);
        // A wrong password shows the server's error and clears the password field.
        login(l, PHONE, "wrong12");
        waitForToast("用户名或密码错误");
        assertEquals("", text(l, pwd_edt));
        login(l, PHONE, PWD);
        // Success finishes with result 1001, saves the credentials, caches the login data and sets
        // the push alias to the phone number.
        waitFor(l::isFinishing);
        assertEquals(1001, shadowOf(l).getResultCode());
        assertEquals(PWD, getUserPassword().getPassword());
        assertEquals(PHONE, getLoginData().getUserName());
        assertEquals(PHONE, field(JPushInterface.class, "alias"));
        LoginActivity again = start(LoginActivity.class);
        // A new login screen is prefilled from the saved credentials.
        assertEquals(PHONE, text(again, account_edt));
        assertEquals(PWD, text(again, pwd_edt));
        assertEquals(l.getString(read_privacy_tips), toast());
    }

    @Test
    public void registerRefusesThenRegistersWithoutCode() {
        RegisterActivity r = start(RegisterActivity.class);
        // Register's offline toast text differs from login's.
        offline(r, () -> fill(r, PHONE, null, PWD, PWD));
        assertEquals("请连接网络", toast());
        // Four-element rows go to the register form without a code, so the checks cover the
        // confirmation field and the mismatch between the two passwords.
        refusals(r, new Object[][]{{"", PWD, PWD, username_not_null}, {PHONE, "", PWD, password_not_null},
                {PHONE, PWD, "", confirm_password_not_null}, {PHONE, "abc12", PWD, password_length_not_short_six},
                {PHONE, LONG, PWD, confirm_password_length_not_long_32},
                {PHONE, PWD, "abc12", confirm_password_length_not_short_six},
                {PHONE, PWD, LONG, confirm_password_length_not_long_32}, {BAD, PWD, PWD, username_only_input_phone_number},
                {PHONE, "abc12#", PWD, password_only_input_char_and_number},
                {PHONE, PWD, "abc12#", confirm_password_only_input_char_and_number},
                {PHONE, PWD, "abc124", password_compare_fail}});
        // Without needVerificationCode in the server config, the code row stays hidden and
        // registration needs no code.
        assertEquals(View.GONE, r.findViewById(llVerificationCode).getVisibility());
        register(r, PHONE, null);
        waitForToast("注册成功!");
        assertTrue(r.isFinishing());
    }

    @Test
    public void registerWithSmsCode() {
        server.config.put("needVerificationCode", "true");
        RegisterActivity r = codeForm();
        TextView send = r.findViewById(tvSend);
        // Send refuses an empty number, then a malformed one, before requesting a code.
        send.performClick();
        assertEquals("请输入手机号码", toast());
        type(r, account_edt, BAD);
        send.performClick();
        assertEquals(r.getString(username_only_input_phone_number), toast());
        type(r, account_edt, PHONE);
        send.performClick();
        // After a send the button is disabled and counts down: one second later it reads 89, so
        // the countdown began at 90 and the button re-enables after 89 more seconds.
        assertFalse(send.isEnabled());
        waitFor(() -> text(r, tvSend).endsWith("秒后重发"));
        advance(1000);
        assertEquals("89秒后重发", text(r, tvSend));
        advance(89000);
        assertTrue(send.isEnabled());
        Bundle meta = shadowOf(r.getPackageManager()).getInternalMutablePackageInfo(r.getPackageName()).applicationInfo.metaData;
        String url = meta.getString("SERVER_URL");
        // Pointing the manifest's SERVER_URL at a closed local port makes the code request fail,
        // which must re-enable the button; the original URL is put back afterwards.
        meta.putString("SERVER_URL", "http://127.0.0.1:1/");
        send.performClick();
        waitForToast("网络请求失败，请重试");
        assertTrue(send.isEnabled());
        meta.putString("SERVER_URL", url);
        // An empty and a wrong code are refused with toasts read at once, without waiting.
        fill(r, PHONE, "", PWD, PWD);
        assertEquals("请输入验证码", toast());
        fill(r, PHONE, "123", PWD, PWD);
        assertEquals("验证码错误", toast());
        // server.smsCode supplies the code issued for the phone; afterwards a direct server login
        // returns result code 0.
        register(r, PHONE, server.smsCode(PHONE));
        waitForToast("注册成功!");
        assertTrue(r.isFinishing());
        assertEquals("0", serverLogin());

        RegisterActivity r2 = codeForm();
        // A new number with an unissued code is refused for the code, and the already registered
        // phone is refused as a duplicate.
        register(r2, "13800000002", "0000");
        waitForToast("验证码错误");
        fill(r2, PHONE, "0000", PWD, PWD);
        waitForToast("该手机号已注册");
    }

    @Test
    public void exitSignsOutAndClosesAll() throws Exception {
        user(PHONE, PWD, true);
        put("is_read_protocol", true);
        // save_time, the location cache and push are seeded so the later assertions can show that
        // logout cleared each of them.
        put("save_time", 5L);
        LocationCache lc = new LocationCache(null);
        lc.setLatitude(30);
        lc.setLongitude(120);
        PushHelper.initPush(RuntimeEnvironment.getApplication());
        Activity other = start(AboutActivity.class);
        MainActivity m = start(MainActivity.class);
        click(m, tvLogout);
        // Confirming logout finishes every open activity, opens SelectActivity, and clears the
        // saved user name, consent flag and location. It also removes save_time and disables push.
        click(dialog(), tv_primary);
        assertTrue(m.isFinishing() && other.isFinishing());
        opens(SelectActivity.class, next(m));
        assertEquals("", getUserPassword().getUserName());
        assertFalse(flag());
        assertEquals(0, lc.getLatitude() + lc.getLongitude(), 0);
        assertEquals(-1L, get("save_time", -1L));
        assertEquals(false, push(null));
        // With consent cleared, the next launch shows the consent dialog again.
        launch();
        assertTrue(dialog() instanceof FirstProtocolDialog);
    }

    @Test
    public void deleteAccountFromDrawer() {
        user(PHONE, PWD, true);
        MainActivity m = start(MainActivity.class);
        // A wrong password leaves the user signed in and the screen open; the right one finishes
        // it and clears the saved account. After that, a server login returns result code 1.
        delete(m, "abc999");
        waitForToast("密码错误");
        assertFalse(m.isFinishing());
        assertEquals(PHONE, getUserPassword().getUserName());
        delete(m, PWD);
        waitForToast("注销成功");
        assertTrue(m.isFinishing());
        opens(SelectActivity.class, next(m));
        assertEquals("", getUserPassword().getUserName());
        assertEquals("1", serverLogin());
    }

    @Test
    public void unknownTokenAsksToSignInAgain() {
        user(PHONE, PWD, true);
        // After server.reset, the main screen is expected to toast that the login has expired.
        server.reset();
        start(MainActivity.class);
        waitFor(() -> ShadowToast.showedToast("登录失效，请退出重新登录！"));
    }

    // the activity that the manifest names as launcher
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup moves the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    static Object push(Boolean on) {
        // A null argument reads JPushInterface's enabled field; a Boolean writes it.
        return on == null ? field(JPushInterface.class, "enabled") : field(JPushInterface.class, "enabled", on);
    }

    static Intent awaitStart(Activity a) {
        // Advances time 100 ms per poll until the activity has started another one, then returns
        // that intent through next.
        waitFor(() -> {
            advance(100);
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        return next(a);
    }

    static void offline(Activity a, Runnable r) {
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // The previous network info is put back after r runs, so only the code inside r sees the
        // device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        r.run();
        shadowOf(cm).setActiveNetworkInfo(ni);
    }

    // each case: inputs, then the message shown
    static void refusals(Activity a, Object[][] cases) {
        for (Object[] c : cases) {
            // Three-element rows fill the login form, longer ones fill the register form with no
            // code; the last element is a string resource id compared with the latest toast.
            if (c.length == 3) login(a, (String) c[0], (String) c[1]);
            else fill(a, (String) c[0], null, (String) c[1], (String) c[2]);
            assertEquals(a.getString((Integer) c[c.length - 1]), toast());
        }
    }

    static void login(Activity l, String name, String pwd) {
        type(l, account_edt, name);
        type(l, pwd_edt, pwd);
        click(l, ivLogin);
    }

    static RegisterActivity codeForm() {
        RegisterActivity r = start(RegisterActivity.class);
        // Waits for the code row to become visible before the test uses the form.
        waitFor(() -> r.findViewById(llVerificationCode).getVisibility() == View.VISIBLE);
        return r;
    }

    static void fill(Activity r, String name, String code, String pwd, String confirm) {
        type(r, account_edt, name);
        // A null code leaves the code field untouched, for forms where that row is hidden; an
        // empty string types an empty code.
        if (code != null) type(r, etVerification, code);
        type(r, pwd_edt, pwd);
        type(r, con_edt, confirm);
        click(r, ivRegister);
    }

    static void register(Activity r, String name, String code) {
        fill(r, name, code, PWD, PWD);
        // The first tap, with the protocol unchecked, is expected to raise PrivacyProtocolDialog.
        // Checking its box and pressing OK, then checking the form's own box, lets the second tap
        // submit.
        assertTrue(dialog() instanceof PrivacyProtocolDialog);
        ((CheckBox) dialog().findViewById(cbProtocol)).setChecked(true);
        click(dialog(), bt_ok);
        ((CheckBox) r.findViewById(cbProtocol)).setChecked(true);
        click(r, ivRegister);
    }

    static void delete(Activity m, String pwd) {
        // Opens account deletion, confirms the warning dialog, then types the password into the
        // next dialog and submits it.
        click(m, llLogout);
        click(dialog(), tv_primary);
        type(dialog(), etPassword, pwd);
        click(dialog(), tvLogout);
    }

    static String serverLogin() {
        // Bypasses the UI and logs in through the API with the fixed account, returning the
        // response head's result code as a string.
        return api().login(new LoginDto(PHONE, PWD)).getHead().getResultCode();
    }

    static void nameAndVersion(Activity a) {
        assertEquals("手机定位", text(a, tvName));
        assertEquals("V1.0.0", text(a, tvVersionName));
    }

    static boolean flag() {
        // The consent flag read with false as the default, so an unset flag counts as not
        // consented.
        return (boolean) get("is_read_protocol", false);
    }
}
