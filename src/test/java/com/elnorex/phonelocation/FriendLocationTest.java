/*
 * Drives LocationActivity, the screen that follows a friend's position, under Robolectric against
 * the server reached through api(). The helpers build accounts and the friendship with direct API
 * calls. as() swaps the cached login so uploads and sharing changes are made as the friend, then
 * puts the old login back so open screens keep acting as A. Each test opens the screen for a phone
 * number and polls map overlays or shown dialogs with waitFor, moving the clock with advance or
 * idle where the screen works on timers.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.ConnectivityManager;
import android.view.*;
import com.baidu.mapapi.map.*;
import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.activity.*;
import com.elnorex.phonelocation.activity.api.LoginApi;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.dialog.MapChooserDialog;
import com.elnorex.phonelocation.fragment.LocationFragment;
import com.elnorex.phonelocation.location.LocationCache;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.dto.*;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.wsw.shoujidingwei.R;
import java.util.*;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

public class FriendLocationTest extends TestBase {
    /**
     * A is the user watching the map; F and G are the friends whose positions and sharing change.
     */
    static final String A = "13800000001", F = "13800000002", G = "13800000003", PW = "abc123";

    // A befriends each of others, then signs in the app's way (LoginApi sets the push alias)
    private static void friends(String... others) {
        // Each other user is made with true, so the addFriend right after it goes out as that user
        // and asks A. A only signs in once every request exists, then accepts each request on the
        // first page, which holds the one or two requests these tests create.
        user(A, PW, false);
        for (String o : others) {
            user(o, PW, true);
            api().addFriend(new RequestFriendDto().setOtherUserName(A));
        }
        LoginApi.loginSync(A, PW);
        for (JPushBean r : api().getRequestAddFriendList(new FriendListDto().setPageIndex(0)).getData().getList())
            api().processRequestFriend(new ProcessRequestFriendDto().setRequestId(r.getId()).setAccept(true));
    }

    /**
     * Saves the current login, replaces it with a fresh login for u so api() calls inside r are
     * made as u, and restores the saved login afterwards.
     */
    private static void as(String u, Runnable r) {
        LoginVO me = CacheUtils.getLoginData();
        CacheUtils.setLoginData(api().login(new LoginDto(u, PW)).getData());
        r.run();
        CacheUtils.setLoginData(me);
    }

    private static void up(String u, double lat, double lon) {
        as(u, () -> api().uploadLocation(new UploadLocationDto(lat, lon, true)));
    }

    private static void share(String u, boolean on) {
        as(u, () -> api().setShareMyLocation(new SetSharingLocationDto(on)));
    }

    private static LocationActivity open(String who) {
        // The friend's phone goes in the "extra_bean" extra; setup() runs create, start and
        // resume, so the views and map exist on return.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class).putExtra("extra_bean", who);
        return Robolectric.buildActivity(LocationActivity.class, i).setup().get();
    }

    private static <T> T overlay(Activity a, Class<T> c) {
        // Returns the first overlay of type c in map order, or null when there is none, so callers
        // can poll until one appears.
        for (OverlayOptions o : ((MapView) a.findViewById(R.id.mapView)).getMap().getOverlays())
            if (c.isInstance(o)) return c.cast(o);
        return null;
    }

    // A and F are friends and F's position shows on A's LocationActivity
    private static LocationActivity friendAt(double lat, double lon) {
        friends(F);
        up(F, lat, lon);
        LocationActivity loc = open(F);
        waitAt(loc, lat, lon);
        return loc;
    }

    private static void waitAt(Activity a, double lat, double lon) {
        waitFor(() -> {
            MarkerOptions m = overlay(a, MarkerOptions.class);
            // Uses exact equality because the expected values are the same doubles that were
            // uploaded; any other position keeps the wait going.
            return m != null && m.getPosition().latitude == lat && m.getPosition().longitude == lon;
        });
    }

    private static Activity owner(Dialog d) {
        Context c = d.getContext();
        while (!(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }

    @Test
    public void position() {
        friends(F);
        LocationActivity loc = open(F);
        click(loc, R.id.btPanorama);
        // F has uploaded nothing yet, so the panorama button only shows a toast and starts no
        // activity.
        assertEquals("该好友暂未使用定位", toast());
        assertNull(shadowOf(loc).getNextStartedActivityForResult());
        up(F, 30.5, 114.3);
        // Ten seconds pass on the test clock after each upload before the marker must reach the
        // new point, first 30.5,114.3 and then 31.2,121.4.
        advance(10000);
        waitAt(loc, 30.5, 114.3);
        up(F, 31.2, 121.4);
        advance(10000);
        waitAt(loc, 31.2, 121.4);
    }

    @Test
    public void navigation() {
        LocationActivity loc = friendAt(39.9, 116.4);
        click(loc, R.id.tvNavigation);
        Dialog d = dialog();
        // With no map app installed the first tap only shows the chooser. Once a package named
        // com.baidu.BaiduMap is installed, the chooser's Baidu option starts an intent for that
        // package with "destination=39.9,116.4".
        assertTrue(d instanceof MapChooserDialog && d.isShowing());
        PackageInfo p = new PackageInfo();
        p.packageName = "com.baidu.BaiduMap";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        shadowOf(loc.getPackageManager()).installPackage(p);
        click(loc, R.id.tvNavigation);
        click(dialog(), R.id.tvBaidu);
        Intent i = next(loc);
        assertEquals("com.baidu.BaiduMap", i.getPackage());
        assertTrue(i.getDataString().contains("destination=39.9,116.4"));
    }

    @Test
    public void streetView() {
        LocationActivity loc = friendAt(30.0, 135.996);
        click(loc, R.id.tvStreet);
        // The street button also starts an activity for result; reading it here clears it, so the
        // next read returns the one btPanorama started.
        assertNotNull(shadowOf(loc).getNextStartedActivityForResult());
        click(loc, R.id.btPanorama);
        ShadowActivity.IntentForResult r = shadowOf(loc).getNextStartedActivityForResult();
        opens(PanoramaActivity.class, r.intent);
        // The intent carries the request code, F's phone and the position exactly as uploaded,
        // still 135.996.
        assertEquals(LocationActivity.requestCode, r.requestCode);
        assertEquals(F, r.intent.getStringExtra("phone"));
        assertEquals(135.996, ((LatLng) r.intent.getParcelableExtra("latLng")).longitude, 0);
        // converted to the map's coordinates the longitude passes 136, where the view has no street view
        View v = Robolectric.buildActivity(PanoramaActivity.class, r.intent).setup().get().findViewById(R.id.panorama);
        idle();
        assertEquals(View.INVISIBLE, v.getVisibility());
        assertEquals("加载错误，该位置没有街景图", toast());
        // The own position is put in LocationCache and the intent's position set to (0,0); with
        // this pair the panorama loads, stays visible and shows no toast.
        LocationCache cache = new LocationCache(loc);
        cache.setLatitude(39.9);
        cache.setLongitude(116.4);
        ShadowToast.reset();
        Intent own = new Intent(r.intent).putExtra("latLng", new LatLng(0, 0));
        v = Robolectric.buildActivity(PanoramaActivity.class, own).setup().get().findViewById(R.id.panorama);
        idle();
        assertEquals(View.VISIBLE, v.getVisibility());
        assertNull(toast());
        // Without an active network the view is GONE straight after setup, with no idle, and a
        // toast appears.
        shadowOf((ConnectivityManager) loc.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        v = Robolectric.buildActivity(PanoramaActivity.class, own).setup().get().findViewById(R.id.panorama);
        assertEquals(View.GONE, v.getVisibility());
        assertEquals("网络未连接", toast());
    }

    @Test
    public void track() {
        friends(F);
        up(F, 30.5, 114.3);
        up(F, 31.2, 121.4);
        LocationActivity loc = open(F);
        waitAt(loc, 31.2, 121.4);
        click(loc, R.id.switchover);
        waitFor(() -> overlay(loc, PolylineOptions.class) != null);
        // The polyline has one point per upload, and the marker stays on the later one.
        assertEquals(2, overlay(loc, PolylineOptions.class).getPoints().size());
        waitAt(loc, 31.2, 121.4);
        View title = loc.findViewById(R.id.rlTitleLayout);
        assertEquals(View.GONE, title.getVisibility());
        assertEquals("轨迹", loc.getTitle());
        // One ACTION_DOWN back key leaves track mode instead of finishing: the title bar and
        // buttons return and LocationFragment is back in the container.
        loc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(loc.isFinishing());
        assertEquals(View.VISIBLE, title.getVisibility());
        for (int id : new int[]{R.id.btPanorama, R.id.switchover}) assertEquals(View.VISIBLE, loc.findViewById(id).getVisibility());
        assertTrue(loc.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LocationFragment);
        // tvHistory enters track mode from the location view as well, and tvBack leaves it and
        // restores the title.
        click(loc, R.id.tvHistory);
        assertEquals(View.GONE, title.getVisibility());
        click(loc, R.id.tvBack);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("定位", loc.getTitle());
        assertTrue(loc.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LocationFragment);
    }

    @Test
    public void sharingEnds() {
        // G is a friend as well, so turning off G's sharing checks that only F's change reaches
        // the screens following F.
        friends(F, G);
        up(F, 39.9, 116.4);
        // Two location screens and the panorama below all follow F, so three dialogs are expected
        // once F stops sharing.
        LocationActivity loc = open(F), loc2 = open(F);
        waitAt(loc, 39.9, 116.4);
        click(loc, R.id.btPanorama);
        Intent pi = shadowOf(loc).getNextStartedActivityForResult().intent;
        PanoramaActivity pano = Robolectric.buildActivity(PanoramaActivity.class, pi).setup().get();
        share(G, false);
        share(F, false);
        // Every dialog must name F, so G's change added none; each is keyed by its owning
        // Activity.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 3);
        Map<Activity, Dialog> by = new HashMap<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertEquals("开放位置提示", text(d, R.id.tv_title));
            assertTrue(text(d, R.id.tv_content).startsWith(F));
            by.put(owner(d), d);
        }
        // On a location screen the button finishes that screen at once.
        assertEquals("立即退出", text(by.get(loc2), R.id.tv_primary));
        by.get(loc2).findViewById(R.id.tv_primary).performClick();
        assertTrue(loc2.isFinishing());
        // The panorama's dialog cannot be cancelled; its button finishes the panorama with
        // RESULT_OK, while loc stays open until that result arrives.
        Dialog d = by.get(pano);
        assertFalse(shadowOf(d).isCancelable());
        assertEquals("我知道了", text(d, R.id.tv_primary));
        d.findViewById(R.id.tv_primary).performClick();
        assertTrue(pano.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pano).getResultCode());
        assertFalse(loc.isFinishing());
        // Handing the panorama's result to loc makes loc finish too.
        shadowOf(loc).receiveResult(pi, Activity.RESULT_OK, shadowOf(pano).getResultIntent());
        assertTrue(loc.isFinishing());
        // After F stops sharing, the server answers a location request for F with code 103.
        assertEquals(103, api().friendLocation(new IsUserLocationSharedDto(F)).getCode());
    }
}
