package com.elnorex.phonelocation.fragment;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * A page with a map: its MapView follows the fragment's lifecycle.
 */
public abstract class BaseMapFragment extends BaseFragment {

    protected MapView mapView;

    /** Clears the map and marks the position, centred on it. */
    protected void mark(LatLng position) {
        BaiduMap map = mapView.getMap();
        map.clear();
        map.addOverlay(new MarkerOptions().position(position));
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(position));
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }
}
