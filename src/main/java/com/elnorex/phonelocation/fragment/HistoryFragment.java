/*
 * newInstance stores the user name and a fallback position in the arguments. onCreateView inflates
 * the map, and loadTrack fetches the track on the network executor, passing it to showTrack on the
 * UI thread. showTrack toasts a failure, or marks the last point (the fallback if the track is
 * empty). It also joins the points with a polyline when there are at least two. The back button
 * calls the host through HistoryListener.
 */
package com.elnorex.phonelocation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.vo.UserLocationVO;
import com.elnorex.phonelocation.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend's track from the server, loaded each time the view is made.
 */
public class HistoryFragment extends BaseMapFragment {


    /**
     * onClick casts the host activity to this interface, so any host must implement it.
     */
    public interface HistoryListener {
        void onShowLocation();
    }

    /** position (may be null) is marked when the track is empty. */
    public static HistoryFragment newInstance(String userName, LatLng position) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString("userName", userName);
        // A null position is stored as null, and showTrack then draws no marker for an empty
        // track.
        args.putParcelable("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        // Assigned here because BaseMapFragment's onResume, onPause and onDestroyView all call
        // into mapView.
        mapView = view.findViewById(R.id.mapView);
        view.findViewById(R.id.tvBack).setOnClickListener(this);
        // Runs on every view creation, so returning to this fragment fetches the track again.
        loadTrack(getArguments().getString("userName"));
        return view;
    }

    private void loadTrack(String userName) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<List<UserLocationVO>> response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .friendTrack(new IsUserLocationSharedDto(userName));
            // Uses the activity saved in onAttach, because drawing has to happen on the UI thread.
            activity.runOnUiThread(() -> showTrack(response));
        });
    }

    private void showTrack(DataResponse<List<UserLocationVO>> response) {
        // The fragment may have been removed while the request ran; in that case nothing is drawn.
        if (!isAdded()) {
            return;
        }
        if (response == null || !response.success()) {
            ToastUtils.showToast(activity, response == null ? "网络请求失败，请重试！" : response.getMessage());
            return;
        }
        List<LatLng> points = new ArrayList<>();
        if (response.getData() != null) {
            for (UserLocationVO vo : response.getData()) {
                points.add(new LatLng(vo.getLatitude(), vo.getLongitude()));
            }
        }
        LatLng last;
        if (points.isEmpty()) {
            ToastUtils.showToast(activity, "暂无轨迹");
            last = getArguments().getParcelable("position");
        } else {
            // The last point in the server's order is the one marked.
            last = points.get(points.size() - 1);
        }
        BaiduMap map = mapView.getMap();
        // Clears old overlays even when there is nothing to mark, since mark() clears only when it
        // runs.
        map.clear();
        if (last != null) {
            mark(last);
        }
        // For example, one point gives only a marker, while three points give a marker on the
        // third plus a line through all three.
        if (points.size() > 1) {
            // Added after mark(), which clears the map, so reversing the two steps would erase the
            // line.
            map.addOverlay(new PolylineOptions().points(points));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvBack) {
            ((HistoryListener) activity).onShowLocation();
        }
    }
}
