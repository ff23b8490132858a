/*
 * Feature grant; in CacheUtils.canUse, expireTime 0 means no expiry, and other values are times in
 * ms.
 */
package com.elnorex.phonelocation.net.net.common.vo;

public class UserFeatureVO {
    private String feature;
    private long expireTime;

    public String getFeature() { return feature; }

    public long getExpireTime() { return expireTime; }
}
