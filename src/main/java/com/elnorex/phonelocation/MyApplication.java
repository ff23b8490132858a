/*
 * Application entry point that sets up preferences, caches, image loading, Umeng
 * pre-initialisation and ad configuration when the process starts. It also keeps a static list of
 * activities so that logout can finish them all. instance is assigned in onCreate, so getInstance
 * returns null before that. attachBaseContext runs before onCreate; it installs multidex and, on
 * one manufacturer's devices, stops the finalizer watchdog by reflection.
 */
package com.elnorex.phonelocation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.commonsdk.UMConfigure;
import com.elnorex.ad.config.AdConfig;
import com.elnorex.ad.constant.AdConstants;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.AppInfoUtils;
import com.elnorex.phonelocation.util.ChannelUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {


    public static MyApplication instance;
    /**
     * Filled by addActivity and removeActivity. finishAllActivities walks it from the end, so the
     * newest activity finishes first.
     */
    private static List<Activity> activities = new ArrayList<Activity>();

    public static MyApplication getInstance() {
        return instance;
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    //结束所有的Activity
    public static void finishAllActivities() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
    }

    /**
     * 支持多个dex
     *
     * @param base
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        // fixed: FinalizerWatchdogDaemon @OPPO
        fixOppoFinalizer();
    }

    public void fixOppoFinalizer() {
        // The manufacturer check ignores case by comparing the upper-cased value.
        boolean isOppo = "OPPO".equals(Build.MANUFACTURER.toUpperCase());
        if (isOppo) {
            try {
                // Looks up the runtime's finalizer watchdog class by name, takes the stop method
                // declared on its superclass and invokes it on the static INSTANCE. Any failure,
                // including a missing class, is only printed.
                Class clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
                Method method = clazz.getSuperclass().getDeclaredMethod("stop");
                method.setAccessible(true);

                Field field = clazz.getDeclaredField("INSTANCE");
                field.setAccessible(true);

                method.invoke(field.get(null));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void initMapSdk() {
        // 初始化百度地图sdk
        try {
            // If initialising with the application context throws, it retries with this
            // Application; the coordinate type is set after a successful init.
            SDKInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            SDKInitializer.initialize(this);
        }
        //设置百度坐标类型
        SDKInitializer.setCoordType(CoordType.GCJ02);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Preferences and CacheUtils come first because the protocol check below, and later reads
        // such as MainActivity's cached user name, depend on them.
        SharePreferenceUtils.initSharePreference(this);
        CacheUtils.init(this);
        Fresco.initialize(this);//初始化图片加载工具
        // Pre-initialisation happens only while is_read_protocol is false, the flag that logout
        // resets.
        if (!(boolean) SharePreferenceUtils.get("is_read_protocol", false)) {
            UMConfigure.preInit(this, AppInfoUtils.getMetaData("UMENG_APPKEY"), AppInfoUtils.getMetaData("UMENG_CHANNEL"));

        }
        initUmengConfig();

    }

    private void initUmengConfig() {
        try {
            // Reads the Umeng key and channel from manifest meta-data. A missing package only
            // prints the error, and defaultConfig is set regardless.
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            //获取自定义渠道名称
            AdConfig.channel = ChannelUtils.getChannel(getApplicationContext());
            // 获取友盟appKey
            AdConfig.umengAppKey = appInfo.metaData.getString("UMENG_APPKEY");
            //获取友盟渠道名称
            AdConfig.umengChannel = appInfo.metaData.getString("UMENG_CHANNEL");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        AdConfig.defaultConfig = AdConstants.DEFAULT_CONFIG;
    }
}
