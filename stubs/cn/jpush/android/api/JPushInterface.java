// Stand-in for the JPush client: polls the stub server's push/fetch for the alias and broadcasts each message.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.data.JPushCollectControl;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static volatile Context context;
    private static volatile boolean enabled;
    private static volatile String alias;
    private static final Gson gson = new Gson();

    static { // the one polling thread, started when the class is first used
        // Unlike the JPush client's own connection to its servers, messages arrive here only
        // through this 500 ms poll of the app's server.
        Thread poller = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
                String a = alias;
                if (enabled && a != null && !a.isEmpty()) fetch(a);
            }
        }, "push-poll");
        poller.setDaemon(true);
        poller.start();
    }

    public static void init(Context c) {
        resumePush(c);
    }

    public static void resumePush(Context c) {
        context = c;
        enabled = true;
    }

    public static void stopPush(Context c) {
        context = c;
        enabled = false;
    }

    /**
     * The sequence is ignored and no alias result is reported back, unlike the JPush client, which
     * reports each operation's outcome to a receiver.
     */
    public static void setAlias(Context c, int sequence, String a) {
        context = c;
        alias = a;
    }

    public static void setCollectControl(Context c, JPushCollectControl control) {}

    private static void fetch(String a) {
        try {
            Context c = context;
            String base = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("SERVER_URL");
            HttpURLConnection con = (HttpURLConnection) new URL(base + "push/fetch").openConnection();
            con.setConnectTimeout(3000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                out.write(gson.toJson(Collections.singletonMap("alias", a)).getBytes("UTF-8"));
            }
            Reply reply;
            try (Reader in = new InputStreamReader(con.getInputStream(), "UTF-8")) {
                reply = gson.fromJson(in, Reply.class);
            }
            if (reply == null || reply.code != 0 || reply.data == null) return;
            for (String msg : reply.data) {
                Context now = context;
                now.sendBroadcast(new Intent(ACTION_MESSAGE_RECEIVED).setPackage(now.getPackageName()).putExtra(EXTRA_MESSAGE, msg));
            }
        } catch (Exception e) {
            // unreachable server or bad reply: try again next tick
        }
    }

    private static class Reply {
        int code;
        List<String> data;
    }
}
