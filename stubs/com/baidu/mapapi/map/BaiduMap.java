// Stand-in for the Baidu map SDK's map controller: keeps the overlays and centre, redraws its view.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView view;
    private final List<OverlayOptions> overlays = new ArrayList<>();
    LatLng center;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        view.postInvalidate();
    }

    public void clear() {
        overlays.clear();
        view.postInvalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        center = update.target;
        view.postInvalidate();
    }

    public List<OverlayOptions> getOverlays() {
        return overlays;
    }
}
