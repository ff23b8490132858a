/*
 * Base for Robolectric tests of the app. Before each test it starts the loopback StubServer on the
 * port in the manifest's SERVER_URL; this happens only once per JVM because the field is static.
 * It then wipes the server's data, drops the default EventBus, empties MyApplication's activity
 * list and clears the PayTask paid flag. Tests seed accounts through the app's own API service and
 * drive views by id. They pump the main looper with idle, advance or waitFor; waitFor polls
 * because server calls finish on other threads.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elnorex.phonelocation.net.LoginResponseBean;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.LoginDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterDto;
import com.elnorex.phonelocation.util.AppInfoUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/** Shared set-up: the backend's stand-in on the manifest's port, a fresh EventBus, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
    /**
     * Shared by every test in the JVM and only reset after the first start, since binding the same
     * port a second time would fail.
     */
    protected static StubServer server;

    @Before
    public void resetWorld() throws Exception {
        if (server == null) server = StubServer.start(Uri.parse(AppInfoUtils.getMetaData("SERVER_URL")).getPort());
        server.reset();
        // The cast keeps null as the one value to set; without it null would be taken as the
        // varargs array and set.length would throw. Clearing the static instance makes the next
        // EventBus.getDefault() build a fresh bus, so subscribers from an earlier test get
        // nothing.
        field(EventBus.class, "defaultInstance", (Object) null);
        ((List<?>) field(MyApplication.class, "activities")).clear();
        // Each test starts unpaid; a test wanting a successful Alipay result must call
        // setTestPaid(true) itself.
        PayTask.setTestPaid(false);
    }

    protected static CommonApiService api() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    /** Registers an account on the server and, when asked, signs in as it the way LoginApi keeps a login. */
    protected static void user(String name, String password, boolean signIn) {
        api().register(new RegisterDto(name, password, null));
        if (signIn) {
            LoginResponseBean r = api().login(new LoginDto(name, password));
            CacheUtils.setUserNamePassword(name, password);
            CacheUtils.setLoginData(r.getData());
        }
    }

    /** Reads (and with a value, first sets) a private field: static when owner is a Class. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name, Object... set) {
        try {
            // A Class owner means a static field on that class; any other owner means an instance
            // field declared on its exact runtime class, so fields inherited from a superclass are
            // not found.
            Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            Object target = owner instanceof Class ? null : owner;
            // Only the first extra argument is used; with none the field is just read.
            if (set.length > 0) f.set(target, set[0]);
            return (T) f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs tasks due within the next ms of the paused looper clock, e.g. advance(2000) fires
     * delayed posts of up to 2 s.
     */
    protected static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (background calls reach a real local server). */
    protected static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds with a 20 ms sleep, about 10 seconds plus looper work, before the test
        // fails.
        for (int i = 0; i < 500; i++) {
            // Draining first lets callbacks posted by finished background calls run before the
            // check.
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not reached", false);
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The view id in an Activity, a Dialog or a View. */
    protected static View view(Object in, int id) {
        // Anything that is neither an Activity nor a Dialog is cast to View, so other objects
        // throw ClassCastException.
        return in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
    }

    protected static String text(Object in, int id) {
        return ((TextView) view(in, id)).getText().toString();
    }

    protected static void type(Object in, int id, String s) {
        ((TextView) view(in, id)).setText(s);
    }

    protected static void click(Object in, int id) {
        view(in, id).performClick();
        // Drains the main looper so work posted by the click has run when this returns.
        idle();
    }

    protected static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    protected static void opens(Class<?> c, Intent i) {
        // An Intent without a component, or a null from next() when nothing was started, throws
        // NullPointerException here.
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    protected static <T extends Activity> T start(Class<T> c) {
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // already on screen.
        return Robolectric.buildActivity(c).setup().get();
    }
}
