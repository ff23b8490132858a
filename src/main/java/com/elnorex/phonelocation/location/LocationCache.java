/*
 * Keeps latitude and longitude as two preference strings and parses them again on each read; the
 * constructor holds no state, so every instance shares the same keys.
 */
package com.elnorex.phonelocation.location;

import android.content.Context;

import com.elnorex.phonelocation.util.SharePreferenceUtils;

/** The phone's last known position, kept as strings in SharePreferenceUtils. */
public class LocationCache {

    public LocationCache(Context context) {
    }

    public double getLatitude() {
        // Returns 0.0 before any fix is stored, which cannot be told apart from a real 0.
        return Double.parseDouble((String) SharePreferenceUtils.get("latitude", "0"));
    }

    /**
     * The two coordinates are written separately, so a read between the setters sees a mixed pair.
     */
    public void setLatitude(double latitude) {
        SharePreferenceUtils.put("latitude", String.valueOf(latitude));
    }

    public double getLongitude() {
        return Double.parseDouble((String) SharePreferenceUtils.get("longitude", "0"));
    }

    public void setLongitude(double longitude) {
        SharePreferenceUtils.put("longitude", String.valueOf(longitude));
    }
}
