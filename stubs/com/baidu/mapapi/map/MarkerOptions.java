// Stand-in for the Baidu map SDK's MarkerOptions: one point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    private LatLng position;

    public MarkerOptions position(LatLng p) {
        position = p;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
