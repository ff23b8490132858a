package com.elnorex.phonelocation;

import static org.junit.Assert.*;

import android.net.Uri;
import android.widget.*;
import cn.jpush.android.api.JPushInterface;
import com.elnorex.phonelocation.activity.*;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.AppInfoUtils;
import com.wsw.shoujidingwei.R;
import java.lang.reflect.Field;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

public class NetTest extends TestBase {
    static LoginActivity login(String name, String pwd) {
        LoginActivity a = start(LoginActivity.class);
        ((EditText) a.findViewById(R.id.account_edt)).setText(name);
        ((EditText) a.findViewById(R.id.pwd_edt)).setText(pwd);
        ((CheckBox) a.findViewById(R.id.cbProtocol)).setChecked(true);
        a.findViewById(R.id.ivLogin).performClick();
        return a;
    }

    @Test
    public void loginAgainstServer() throws Exception {
        user("13800000001", "abc123", false);
        LoginActivity a = login("13800000001", "abc999");
        waitForToast("用户名或密码错误");
        assertEquals("", ((EditText) a.findViewById(R.id.pwd_edt)).getText().toString());
        assertNull(CacheUtils.getLoginData().getToken());
        LoginActivity b = login("13800000001", "abc123");
        waitFor(b::isFinishing);
        assertEquals("13800000001abc123", CacheUtils.getUserPassword().getUserName() + CacheUtils.getUserPassword().getPassword());
        assertEquals("13800000001", CacheUtils.getLoginData().getUserName());
        assertFalse(CacheUtils.getLoginData().getToken().isEmpty());
        assertEquals(server.config.get("app_download_url"), CacheUtils.getLoginData().getConfig("app_download_url", ""));
        Field alias = JPushInterface.class.getDeclaredField("alias");
        alias.setAccessible(true);
        assertEquals("13800000001", alias.get(null));
    }

    @Test
    public void staleTokenPostsTokenEvent() {
        user("13800000001", "abc123", true);
        server.reset();
        start(MainActivity.class);
        waitFor(() -> ShadowToast.showedToast("登录失效，请退出重新登录！"));
    }

    @Test
    public void failedCallReachesScreen() {
        user("13800000001", "abc123", true);
        server.stop();
        try {
            Robolectric.buildActivity(AddFriendActivity.class, new android.content.Intent().putExtra("phone", "13800000002"))
                    .setup().get().findViewById(R.id.tvAdd).performClick();
            waitForToast("网络请求失败，请重试");
            ShadowToast.reset();
            start(FriendActivity.class);
            waitForToast("网络请求失败，请重试！");
            login("13800000001", "abc123");
            waitForToast("网络请求失败，请重试");
        } finally {
            server = StubServer.start(Uri.parse(AppInfoUtils.getMetaData("SERVER_URL")).getPort());
        }
    }
}
