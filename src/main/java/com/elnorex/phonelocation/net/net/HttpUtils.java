/*
 * Turns a service interface into network calls. getService returns a dynamic proxy, and each call
 * becomes a blocking JSON POST that post parses into the method's declared return type. Calls must
 * run off the main thread; on it, the platform's network exception is caught and the call gives
 * null.
 */
package com.elnorex.phonelocation.net.net;

import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.util.AppInfoUtils;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

import de.greenrobot.event.EventBus;

// Service interface -> POST {SERVER_URL}api/{method} with the argument as JSON.
public class HttpUtils {
    private static final HttpUtils INSTANCE = new HttpUtils();
    private final Gson gson = new Gson();

    public static HttpUtils getInstance() { return INSTANCE; }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> service) {
        // Object methods such as toString run on this HttpUtils. Other methods use only the first
        // argument, so every service method must take exactly one parameter.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) ->
                method.getDeclaringClass() == Object.class ? method.invoke(this, args)
                        : post(method.getName(), args[0], method.getGenericReturnType()));
    }

    // Returns the parsed reply, or null on any failure; a 401 reply also posts TokenEvent.
    private Object post(String name, Object arg, Type type) {
        try {
            // SERVER_URL is joined directly to "api/", so it must end with a slash; for example,
            // friendLocation posts to the path api/friendLocation.
            HttpURLConnection c = (HttpURLConnection) new URL(AppInfoUtils.getMetaData("SERVER_URL") + "api/" + name).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            String token = CacheUtils.getLoginData().getToken();
            // The header is empty when logged out, because the empty LoginVO has a null token.
            c.setRequestProperty("token", token == null ? "" : token);
            c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(gson.toJson(arg).getBytes("UTF-8"));
            }
            Object reply;
            // Bodies with status 400 and above are read from the error stream, so their JSON code
            // and message still parse.
            try (Reader in = new InputStreamReader(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8")) {
                reply = gson.fromJson(in, type);
            }
            // Checks the code inside the body, not the HTTP status.
            if (reply instanceof ApiResponse && ((ApiResponse) reply).getCode() == 401) {
                EventBus.getDefault().post(new TokenEvent());
            }
            return reply;
        } catch (Exception e) {
            return null;
        }
    }
}
