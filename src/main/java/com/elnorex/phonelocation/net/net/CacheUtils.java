/*
 * Reads and writes account and login state through SharePreferenceUtils, keeping LoginVO as one
 * JSON string under "login_data". Every getter parses that JSON again, so a change made by
 * setLoginData shows on the next call without a cache to reset. canUse and isNeedLocPermission
 * both go through getLoginData.
 */
package com.elnorex.phonelocation.net.net;

import android.content.Context;

import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.google.gson.Gson;

import java.util.List;

// Account and login data, kept across restarts in SharePreferenceUtils.
public class CacheUtils {
    private static final Gson GSON = new Gson();

    public static void init(Context context) {
        // SharePreferenceUtils is set up by MyApplication
    }

    public static UserPassword getUserPassword() {
        // Each value is an empty string when nothing was saved.
        return new UserPassword((String) SharePreferenceUtils.get("user_name", ""), (String) SharePreferenceUtils.get("password", ""));
    }

    public static void setUserNamePassword(String userName, String password) {
        SharePreferenceUtils.put("user_name", userName);
        SharePreferenceUtils.put("password", password);
    }

    public static LoginVO getLoginData() {
        // Gson parses an empty string to null, so before login this returns an empty LoginVO,
        // never null, whose token, config and features are null.
        LoginVO data = GSON.fromJson((String) SharePreferenceUtils.get("login_data", ""), LoginVO.class);
        return data == null ? new LoginVO() : data;
    }

    public static void setLoginData(LoginVO data) {
        SharePreferenceUtils.put("login_data", GSON.toJson(data));
    }

    // True when the user holds that feature without expiry (0) or until a time (ms) still ahead.
    public static boolean canUse(FeatureEnum feature) {
        List<UserFeatureVO> features = getLoginData().getUserFeatures();
        // A missing feature list, as before login, means nothing can be used.
        if (features == null) return false;
        for (UserFeatureVO f : features) {
            // Any one matching, unexpired entry is enough. Example: at now 5000, an entry expiring
            // at 4000 fails, but one with 0 passes.
            if (feature.name().equals(f.getFeature()) && (f.getExpireTime() == 0 || f.getExpireTime() > System.currentTimeMillis())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNeedLocPermission() {
        // False when the config or the key is absent.
        return getLoginData().getConfigBoolean("needLocPermission", false);
    }

    public static class UserPassword {
        private final String userName;
        private final String password;

        UserPassword(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        public String getUserName() { return userName; }

        public String getPassword() { return password; }
    }
}
