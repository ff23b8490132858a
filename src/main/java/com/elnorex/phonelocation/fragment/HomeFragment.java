/*
 * Shows the phone's own GPS position on the home map. onCreateView wires the three buttons, then
 * starts GPS updates at once, or asks for fine location permission and starts them from
 * onRequestPermissionsResult once it is granted. Each fix, whether new or the last known one, goes
 * through onLocationChanged, which stores it, marks it on the map and uploads it when the
 * "save_time" preference is old enough. onDestroyView unregisters the listener.
 */
package com.elnorex.phonelocation.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;
import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.activity.LoationFriendActivity;
import com.elnorex.phonelocation.activity.SettingActivity;
import com.elnorex.phonelocation.activity.api.LocationApi;
import com.elnorex.phonelocation.location.LocationCache;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

/**
 * Home page: the map with the phone's own position, kept in LocationCache and sent to the server
 * at most once a minute.
 */
public class HomeFragment extends BaseMapFragment implements LocationListener {

    private LocationManager locationManager;
    private LocationCache locationCache;

    /**
     * The host activity must implement this, because onClick casts the activity to it without a
     * check; any other host throws ClassCastException on the side-bar tap.
     */
    public interface OnSideBarListener {
        void onSideBarClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mapView = view.findViewById(R.id.mapView);
        view.findViewById(R.id.ivSideBar).setOnClickListener(this);
        view.findViewById(R.id.tvLocationFriend).setOnClickListener(this);
        view.findViewById(R.id.tvSetting).setOnClickListener(this);
        locationCache = new LocationCache(activity);
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        } else {
            // The answer arrives later in onRequestPermissionsResult, and no updates are requested
            // until then.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array (a cancelled request) or a denial leaves location off until the
        // view is created again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        }
    }

    private void startLocation() {
        // Asks for updates at most every 5000 ms with no minimum distance, and each one is
        // delivered to onLocationChanged.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, this);
        // Feeds a cached fix at once so the map is not blank while the first new fix is awaited;
        // it is null when no fix is cached.
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            onLocationChanged(last);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        locationCache.setLatitude(lat);
        locationCache.setLongitude(lon);
        mark(new LatLng(lat, lon));
        // "save_time" is removed on sign-out, so the first fix after it is sent at once.
        long now = System.currentTimeMillis();
        // Example: with save_time at 100000 ms, a fix at 159999 gives 59999 and is skipped, while
        // one at 160000 gives 60000 and is sent. A missing value defaults to 0, so the very first
        // fix is sent.
        if (now - (long) SharePreferenceUtils.get("save_time", 0L) >= 60 * 1000) {
            // Written before the upload call, so the next upload waits a minute whatever this
            // one's outcome.
            SharePreferenceUtils.put("save_time", now);
            LocationApi.uploadLocation(lat, lon, (boolean) SharePreferenceUtils.get("is_save_history", false));
        }
    }

    // Before API 30 these have no default body.
    @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
    @Override public void onProviderEnabled(String provider) {}
    @Override public void onProviderDisabled(String provider) {}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSideBar:
                ((OnSideBarListener) activity).onSideBarClick();
                break;
            case R.id.tvLocationFriend:
                startActivity(new Intent(activity, LoationFriendActivity.class));
                break;
            case R.id.tvSetting:
                startActivity(new Intent(activity, SettingActivity.class));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops updates so that mark is not called after the map view is torn down.
        locationManager.removeUpdates(this);
        super.onDestroyView();
    }
}
