/*
 * Shows one friend's position from the server on a map. The friend's userName travels through the
 * fragment arguments, from newInstance to onCreateView. While the fragment is resumed, the refresh
 * runnable fetches the position on the network pool, hands the reply to showLocation on the UI
 * thread and reposts itself. The last good position stays in friendLocation for navigation and for
 * getFriendLocation.
 */
package com.elnorex.phonelocation.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;
import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.dialog.MapChooserDialog;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.vo.UserLocationVO;
import com.elnorex.phonelocation.util.ToastUtils;

/**
 * A friend's latest position on the map, fetched again every 10 s while resumed.
 */
public class LocationFragment extends BaseMapFragment {

    private String userName;
    private LatLng friendLocation;
    /**
     * Main-looper handler, so refresh and its repost both run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadLocation();
            // The interval is counted from when the request was started, not answered, because
            // loadLocation returns at once.
            handler.postDelayed(this, 10 * 1000);
        }
    };

    /**
     * The host activity must implement this, because onClick casts to it unchecked. It is distinct
     * from android.location.LocationListener.
     */
    public interface LocationListener {
        void onPanoramaClick();

        void onShowHistory();
    }

    /**
     * Use this rather than the constructor, because onCreateView reads "userName" from the
     * arguments.
     */
    public static LocationFragment newInstance(String userName) {
        LocationFragment fragment = new LocationFragment();
        Bundle args = new Bundle();
        args.putString("userName", userName);
        fragment.setArguments(args);
        return fragment;
    }

    /** Null until the server has given a position. */
    public LatLng getFriendLocation() {
        return friendLocation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        userName = getArguments().getString("userName");
        mapView = view.findViewById(R.id.mapView);
        view.findViewById(R.id.tvNavigation).setOnClickListener(this);
        view.findViewById(R.id.tvStreet).setOnClickListener(this);
        view.findViewById(R.id.tvHistory).setOnClickListener(this);
        return view;
    }

    private void loadLocation() {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<UserLocationVO> response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .friendLocation(new IsUserLocationSharedDto(userName));
            // The response may be null, because HttpUtils returns null on any network or parse
            // failure.
            activity.runOnUiThread(() -> showLocation(response));
        });
    }

    private void showLocation(DataResponse<UserLocationVO> response) {
        // A failed request is left to the next refresh.
        if (!isAdded() || response == null) {
            return;
        }
        if (!response.success()) {
            ToastUtils.showToast(activity, response.getMessage());
            return;
        }
        UserLocationVO location = response.getData();
        // A successful reply without data keeps the previous friendLocation.
        if (location == null) {
            return;
        }
        friendLocation = new LatLng(location.getLatitude(), location.getLongitude());
        mark(friendLocation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvNavigation:
                // This is null until the first successful fetch, so an early tap shows a toast
                // instead of the chooser.
                if (friendLocation == null) {
                    ToastUtils.showToast(activity, "该好友暂未使用定位");
                } else {
                    new MapChooserDialog(activity).setPosition(friendLocation).show();
                }
                break;
            case R.id.tvStreet:
                ((LocationListener) activity).onPanoramaClick();
                break;
            case R.id.tvHistory:
                ((LocationListener) activity).onShowHistory();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches immediately; the runnable's own repost keeps the polling going.
        handler.post(refresh);
    }

    @Override
    public void onPause() {
        // Removes the pending repost; without this, polling would go on in the background.
        handler.removeCallbacks(refresh);
        super.onPause();
    }
}
