/*
 * Wraps JPush: initPush turns push on and binds the cached user name as the alias, or clears the
 * alias and stops push when no name is cached.
 */
package com.elnorex.phonelocation;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.elnorex.phonelocation.net.net.CacheUtils;

public class PushHelper {


    /**
     * Sequence number passed with each setAlias call and incremented per call, so each request
     * gets its own value, starting at 1.
     */
    private static int aliasCounter = 1;



    public static void initPush(Context context) {
        setPushEnabled(context, true);
        String userName = CacheUtils.getUserPassword().getUserName();
        if (!TextUtils.isEmpty(userName)) {
            setPushAlias(context, userName);
        }else{
            // 直接清理掉别名
            setPushAlias(context, null);
            // 并且关闭推送
            PushHelper.setPushEnabled(context, false);
        }

    }

    public static void setPushAlias(Context context, String alias) {
        JPushInterface.setAlias(context, aliasCounter++, alias);
    }



    public static void setPushEnabled(Context context, boolean enable) {
        if (enable)
            JPushInterface.resumePush(context);
        else
            JPushInterface.stopPush(context);
    }




}
