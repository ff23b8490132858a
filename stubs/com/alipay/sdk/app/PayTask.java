// Stand-in for Alipay's PayTask: cancels unless a test marks it paid; when paid it sends the notify itself.
package com.alipay.sdk.app;

import android.app.Activity;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class PayTask {
    private static volatile boolean testPaid;

    public PayTask(Activity activity) {}

    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Alipay's PayTask opens Alipay and waits for the user; here no UI appears and the result
        // comes only from the test flag and the notify reply.
        if (!testPaid) return result("6001", "用户取消");
        try {
            Map<String, String> kv = new HashMap<>();
            for (String pair : orderInfo.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) kv.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
            Map<String, String> notify = new HashMap<>();
            notify.put("out_trade_no", kv.get("out_trade_no"));
            notify.put("trade_status", "TRADE_SUCCESS");
            HttpURLConnection con = (HttpURLConnection) new URL(kv.get("notify_url")).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                out.write(new Gson().toJson(notify).getBytes("UTF-8"));
            }
            // the server answers "success" once it took the notify
            if (!"success".equals(new Scanner(con.getInputStream(), "UTF-8").next())) return result("8000", "正在处理中");
        } catch (IOException | RuntimeException e) {
            return result("6002", "网络连接出错");
        }
        return result("9000", "支付成功");
    }

    private static Map<String, String> result(String status, String memo) {
        Map<String, String> m = new HashMap<>();
        m.put("resultStatus", status);
        m.put("memo", memo);
        return m;
    }
}
