/*
 * Stops the StubServer before any screen calls it, then checks that AddFriendActivity,
 * FriendActivity and LoginActivity each show a request-failed toast. The finally block restarts
 * the server on the port from the SERVER_URL meta-data, so later tests reach it even when an
 * assertion fails.
 */
package com.elnorex.phonelocation;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import com.elnorex.phonelocation.activity.*;
import com.elnorex.phonelocation.util.AppInfoUtils;
import com.wsw.shoujidingwei.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

// Login against the stand-in and the stale token are covered in AccountFlowTest.
public class NetTest extends TestBase {
    @Test
    public void failedCallReachesScreen() {
        user("13800000001", "abc123", true);
        server.stop();
        try {
            Robolectric.buildActivity(AddFriendActivity.class, new Intent().putExtra("phone", "13800000002"))
                    .setup().get().findViewById(R.id.tvAdd).performClick();
            waitForToast("网络请求失败，请重试");
            ShadowToast.reset();
            start(FriendActivity.class);
            // FriendActivity's toast ends with a full-width exclamation mark, unlike the other
            // two.
            waitForToast("网络请求失败，请重试！");
            ShadowToast.reset();
            LoginActivity l = start(LoginActivity.class);
            ((CheckBox) l.findViewById(R.id.cbProtocol)).setChecked(true);
            AccountFlowTest.login(l, "13800000001", "abc123");
            waitForToast("网络请求失败，请重试");
        } finally {
            server = StubServer.start(Uri.parse(AppInfoUtils.getMetaData("SERVER_URL")).getPort());
        }
    }
}
