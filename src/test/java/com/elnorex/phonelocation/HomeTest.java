/*
 * Exercises the main screen, the friend-locating screen, adding friends and the friend list under
 * Robolectric. st() returns a named field of the server object through TestBase's field helper.
 * Tests use it to seed requests, features, sharing flags and tokens, and to check the friends,
 * latest, tracks and requests collections after the screens act. as() switches the signed-in user,
 * and befriend() replays the full request-and-accept exchange between A and B through the API.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.location.*;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;
import com.baidu.mapapi.map.*;
import com.elnorex.phonelocation.activity.*;
import com.elnorex.phonelocation.dialog.*;
import com.elnorex.phonelocation.location.LocationCache;
import com.elnorex.phonelocation.net.net.common.dto.*;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.wsw.shoujidingwei.R;
import java.util.*;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

public class HomeTest extends TestBase {
    static final String A = "13800000001", B = "13800000002", C = "13800000003", P = "abc123";

    /**
     * Signs u in with user(u, P, true); befriend calls it several times for the same names.
     */
    static void as(String u) {
        user(u, P, true);
    }

    static <T> T st(String f) {
        return field(server, f);
    }

    static Set<String> friendsOf(String u) {
        // A user with no entry in the friends map counts as having no friends.
        return HomeTest.<Map<String, Set<String>>>st("friends").getOrDefault(u, Set.of());
    }

    static List<?> requests() {
        return st("requests");
    }

    static RequestFriendDto to(String u) {
        return new RequestFriendDto().setOtherUserName(u);
    }

    /** A and B become friends; A is signed in afterwards. */
    static void befriend() {
        // B exists before A sends the request, and B then accepts the first pending request on its
        // list.
        as(B);
        as(A);
        api().addFriend(to(B));
        as(B);
        long id = api().getRequestAddFriendList(new FriendListDto()).getData().getList().get(0).getId();
        api().processRequestFriend(new ProcessRequestFriendDto().setRequestId(id).setAccept(true));
        as(A);
    }

    /** Waits for the latest dialog to show msg in view id. */
    static Dialog shown(int id, String msg) {
        // The instanceof check lets the wait pass over dialogs without that view instead of
        // failing in text(); the newest dialog is returned once it shows msg.
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(id) instanceof TextView
                && text(dialog(), id).contains(msg));
        return dialog();
    }

    static void locate(Activity f, String n) {
        ((EditText) f.findViewById(R.id.etPhone)).setText(n);
        // idle runs the work the click posted before the caller checks toasts or started
        // activities.
        f.findViewById(R.id.tvLocation).performClick();
        idle();
    }

    static String paid(Activity f) {
        // Throws if the click started no activity for result.
        return shadowOf(f).getNextStartedActivityForResult().intent.getComponent().getClassName();
    }

    static void member(String u, long expire) {
        // Replaces u's server features with one LOCATION entry; below, 1 acts as an ended
        // membership and Long.MAX_VALUE as a current one.
        HomeTest.<Map<String, Object>>st("features").put(u, List.of(Map.of("feature", "LOCATION", "expireTime", expire)));
    }

    static void settle(DrawerLayout d) {
        // Sixty 16 ms frames, about a second, with computeScroll stepping the drawer animation
        // each frame so the open or close completes.
        for (int i = 0; i < 60; i++) {
            d.computeScroll();
            advance(16);
        }
    }

    @Test
    public void home() {
        as(A);
        MainActivity m = start(MainActivity.class);
        assertEquals(A, text(m, R.id.tvUserName));
        DrawerLayout d = m.findViewById(R.id.drawer_layout);
        m.findViewById(R.id.ivSideBar).performClick();
        settle(d);
        assertTrue(d.isDrawerOpen(Gravity.START));
        m.findViewById(R.id.ivSideBar).performClick();
        settle(d);
        assertFalse(d.isDrawerVisible(Gravity.START));
        m.findViewById(R.id.tvLocationFriend).performClick();
        opens(LoationFriendActivity.class, next(m));
        m.findViewById(R.id.tvSetting).performClick();
        opens(SettingActivity.class, next(m));
    }

    static void fix(ShadowLocationManager lm, double lat) {
        // Six seconds pass before each fix, which is stamped with the current wall and elapsed
        // time; the longitude is always 114.3.
        advance(6000);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(114.3);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        lm.simulateLocation(l);
        idle();
    }

    @Test
    public void ownPosition() {
        as(A);
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted before MainActivity starts, so it receives the simulated fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity m = start(MainActivity.class);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        Map<String, Map<String, Object>> latest = st("latest");
        Map<String, List<?>> tracks = st("tracks");
        fix(lm, 30.5);
        waitFor(() -> latest.containsKey(A));
        assertEquals(30.5, latest.get(A).get("latitude"));
        // The first fix only updates the latest position; no track is kept yet.
        assertNull(tracks.get(A));
        // Ticking the history box in settings turns track saving on, as SettingsTest.history
        // checks.
        start(SettingActivity.class).findViewById(R.id.radioButton).performClick();
        fix(lm, 31);
        assertEquals(31, new LocationCache(m).getLatitude(), 0);
        // save_time is set a minute back before the third fix. After that fix A has exactly one
        // track point, and the server, the cache and the map marker all show 32.
        SharePreferenceUtils.put("save_time", System.currentTimeMillis() - 60000);
        fix(lm, 32);
        waitFor(() -> tracks.containsKey(A));
        assertEquals(1, tracks.get(A).size());
        assertEquals(32.0, latest.get(A).get("latitude"));
        MarkerOptions mark = (MarkerOptions) ((MapView) m.findViewById(R.id.mapView)).getMap().getOverlays().get(0);
        assertEquals(32, mark.getPosition().latitude, 0);
    }

    @Test
    public void shareSwitch() {
        as(A);
        // Sharing is off before the screen opens, so the label starts at the off text.
        api().setShareMyLocation(new SetSharingLocationDto(false));
        MainActivity m = start(MainActivity.class);
        Map<String, Boolean> share = st("share");
        View sw = m.findViewById(R.id.ivTrackSwitch);
        int label = R.id.tvTrackSwitchDescribe;
        waitFor(() -> "关闭位置".equals(text(m, label)));
        // Turning sharing on needs no confirmation. Turning it off shows a dialog, and the server
        // flag stays true until its primary button is pressed.
        sw.performClick();
        waitFor(() -> "开放位置".equals(text(m, label)) && share.get(A));
        sw.performClick();
        Dialog d = shown(R.id.tv_title, "关闭开放位置");
        assertTrue(share.get(A));
        click(d, R.id.tv_primary);
        waitFor(() -> "关闭位置".equals(text(m, label)) && !share.get(A));
        // With the server's tokens cleared, the next toggle fails with a login-expired toast and
        // the label keeps its text.
        HomeTest.<Map<?, ?>>st("tokens").clear();
        sw.performClick();
        waitForToast("登录失效");
        assertEquals("关闭位置", text(m, label));
    }

    @Test
    public void friendRequests() {
        as(B);
        // A and C both ask B; B's main screen shows the requests one dialog at a time, A's first.
        for (String u : List.of(A, C)) {
            as(u);
            api().addFriend(to(B));
        }
        as(B);
        start(MainActivity.class);
        // Refusing A's request removes it, and accepting C's makes B and C each other's only
        // friend; the server list ends empty.
        click(shown(R.id.tvDes, A + "\t请求添加您为好友"), R.id.bt_cancel);
        click(shown(R.id.tvDes, C), R.id.bt_ok);
        waitFor(() -> requests().isEmpty() && friendsOf(B).contains(C));
        assertEquals(Set.of(B), friendsOf(C));
        assertEquals(Set.of(C), friendsOf(B));
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof TipsDialog).count());
    }

    @Test
    public void requestPages() {
        as(B);
        List<Object> req = st("requests");
        // 201 requests go straight into the server, ids 0 to 200, from 13910000000 to 13910000200.
        // Each must appear in its own dialog in that order, and refusing all of them empties the
        // list.
        for (long i = 0; i < 201; i++) req.add(Map.of("id", i, "from", "139" + (10000000 + i), "to", B));
        start(MainActivity.class);
        for (int i = 0; i < 201; i++) click(shown(R.id.tvDes, "139" + (10000000 + i)), R.id.bt_cancel);
        waitFor(() -> requests().isEmpty());
    }

    @Test
    public void chargeCheck() {
        as(B);
        // With firstFree off and A's membership ended, the checks run in turn: empty input, an
        // invalid number, A's own number, and then B, which leads to PayActivity.
        server.config.put("firstFree", "false");
        member(A, 1);
        as(A);
        LoationFriendActivity f = start(LoationFriendActivity.class);
        locate(f, "");
        assertEquals("请输入手机号码", toast());
        locate(f, "2380000000");
        assertEquals("请输入正确的手机号码", toast());
        locate(f, A);
        assertEquals("请勿定位本用户号码", toast());
        locate(f, B);
        assertEquals(PayActivity.class.getName(), paid(f));
    }

    @Test
    public void firstFriendTrial() {
        // A still has the free first try; locating B offers it, and accepting sends one friend
        // request.
        as(B);
        as(A);
        LoationFriendActivity f = start(LoationFriendActivity.class);
        locate(f, B);
        click(shown(R.id.text1, "免费首次体验"), R.id.bt_ok);
        waitFor(() -> requests().size() == 1);
        befriend();
        // Once they are friends the dialog leads to FriendActivity; locating C afterwards is
        // refused with the trial-used toast and PayActivity.
        locate(f, B);
        click(shown(R.id.text1, "对方已在好友列表"), R.id.bt_ok);
        opens(FriendActivity.class, next(f));
        locate(f, C);
        waitForToast("首次免费体验已使用，需要开通VIP才可继续使用");
        assertEquals(PayActivity.class.getName(), paid(f));
    }

    @Test
    public void checkPassed() {
        // A's membership never ends, so the outcome depends on the other user: B, not yet a
        // friend, is offered AddFriendActivity with B's phone, and C, who has no account, gets the
        // not-installed message.
        member(A, Long.MAX_VALUE);
        as(B);
        as(A);
        LoationFriendActivity f = start(LoationFriendActivity.class);
        locate(f, B);
        click(shown(R.id.tv_content, "请先添加为好友"), R.id.tv_primary);
        Intent add = next(f);
        assertEquals(B, add.getStringExtra("phone"));
        assertEquals(AddFriendActivity.class.getName(), add.getComponent().getClassName());
        locate(f, C);
        shown(R.id.tv_content, "对方未安装软件");
        befriend();
        // As friends, locating B opens LocationActivity for B directly.
        locate(f, B);
        waitFor(() -> shadowOf(f).peekNextStartedActivity() != null);
        Intent loc = next(f);
        assertEquals(LocationActivity.class.getName(), loc.getComponent().getClassName());
        assertEquals(B, loc.getStringExtra("extra_bean"));
        Application app = RuntimeEnvironment.getApplication();
        // With APP_MARKET set to "vivo" in the package meta-data, locating B asks through a dialog
        // instead, which records a location request on the server and starts no activity.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("APP_MARKET", "vivo");
        locate(f, B);
        click(shown(R.id.tv_title, "请求位置"), R.id.tv_primary);
        waitFor(() -> !HomeTest.<List<?>>st("locationRequests").isEmpty());
        assertNull(next(f));
        // With B's share flag off, locating B reports that B's sharing is closed.
        HomeTest.<Map<String, Boolean>>st("share").put(B, false);
        locate(f, B);
        shown(R.id.tv_content, "对方已关闭定位和运动轨迹分享");
    }

    static AddFriendActivity adder(String phone) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AddFriendActivity.class).putExtra("phone", phone);
        return Robolectric.buildActivity(AddFriendActivity.class, i).setup().get();
    }

    @Test
    public void addFriend() {
        as(B);
        as(A);
        AddFriendActivity a = adder(C);
        // C has no account, so the add button shows NotInstalledDialog; for B the phone is shown,
        // the request is sent, and the server holds one request.
        a.findViewById(R.id.tvAdd).performClick();
        waitFor(() -> dialog() instanceof NotInstalledDialog);
        a = adder(B);
        assertEquals(B, text(a, R.id.tvPhone));
        a.findViewById(R.id.tvAdd).performClick();
        waitForToast("好友请求已发送，等待对方同意");
        assertEquals(1, requests().size());
    }

    @Test
    public void friendList() {
        befriend();
        FriendActivity f = start(FriendActivity.class);
        RecyclerView rv = f.findViewById(R.id.recycler);
        waitFor(() -> {
            // Each poll advances a 16 ms frame so the RecyclerView can lay out its rows.
            advance(16);
            return rv.getChildCount() == 1;
        });
        assertEquals(B, text(rv.getChildAt(0), R.id.tvUserName));
        rv.getChildAt(0).performClick();
        Intent i = next(f);
        assertEquals(LocationActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(B, i.getStringExtra("extra_bean"));
    }
}
