/*
 * The login data that CacheUtils stores whole. getConfig falls back to def when the map is null or
 * the key is missing. getConfigBoolean applies Boolean.parseBoolean, so only "true" in any case
 * gives true, and a value such as "1" gives false rather than def.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import java.util.List;
import java.util.Map;

// token, server config (string values), user features
public class LoginVO {
    private String userName;
    private String token;
    private Map<String, String> config;
    private List<UserFeatureVO> userFeatures;

    public String getUserName() { return userName; }

    public String getToken() { return token; }

    public String getConfig(String key, String def) {
        String value = config == null ? null : config.get(key);
        return value == null ? def : value;
    }

    public boolean getConfigBoolean(String key, boolean def) {
        String value = getConfig(key, null);
        return value == null ? def : Boolean.parseBoolean(value);
    }

    public List<UserFeatureVO> getUserFeatures() { return userFeatures; }

    public void setUserFeatures(List<UserFeatureVO> userFeatures) { this.userFeatures = userFeatures; }
}
