/*
 * A user's reported position; LocationFragment puts latitude and longitude straight into a map
 * LatLng.
 */
package com.elnorex.phonelocation.net.net.common.vo;

public class UserLocationVO {
    private double latitude;
    private double longitude;
    private long time;

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public long getTime() { return time; }
}
