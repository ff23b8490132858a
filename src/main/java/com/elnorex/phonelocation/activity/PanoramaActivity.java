/*
 * Shows a street-level panorama for a location passed in by intent, or for the cached location
 * when none usable was passed. initViews reads the extras, configures the panorama view and calls
 * showPanorama, which converts the coordinate and requests the image only when a network is
 * available. The view's load callbacks toggle its visibility on the UI thread. While the screen is
 * open it listens on EventBus for location-sharing changes about the viewed phone number and
 * closes itself once the user confirms the notice.
 */
package com.elnorex.phonelocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.bean.SetSharingLocationMsg;
import com.elnorex.phonelocation.dialog.CustomAlertDialog;
import com.elnorex.phonelocation.location.LocationCache;
import com.elnorex.phonelocation.util.NetworkUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class PanoramaActivity extends BaseActivity implements PanoramaViewListener {

    /**
     * Taken from the "latLng" extra; showPanorama replaces it with the cached location when it is
     * missing or has a zero coordinate.
     */
    private LatLng panoramaLocation;
    private PanoramaView panoramaView;
    /**
     * Taken from the "phone" extra; only sharing events whose user name equals it open the dialog.
     */
    private String phoneNumber;
    /**
     * Holds the last dialog built by sharingLocationEvent, so a further event does not stack a
     * second dialog while this one is visible.
     */
    private CustomAlertDialog locationDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_panorama;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The map manager is created and initialised before super.onCreate runs, and the result
        // given to the init callback is ignored.
        BMapManager mapManager = new BMapManager(getApplicationContext());
        mapManager.init(succ -> {

        });
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        initToolbar();
        setTitle("街道");
        if (getIntent() != null) {
            panoramaLocation = getIntent().getParcelableExtra("latLng");
            phoneNumber = getIntent().getStringExtra("phone");
        }
        panoramaView = findViewById(R.id.panorama);
        panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
        panoramaView.setPanoramaViewListener(this);
        showPanorama();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void showPanorama() {
        // Fall back to the cached location when no usable location was passed in
        if (panoramaLocation == null || panoramaLocation.latitude == 0 || panoramaLocation.longitude == 0) {
            LocationCache locationCache = new LocationCache(context);
            panoramaLocation = new LatLng(locationCache.getLatitude(), locationCache.getLongitude());
        }
        // The location is read as a COMMON coordinate and converted to the converter's target
        // type; setPanorama then takes longitude first and latitude second.
        CoordinateConverter coordinateConverter = new CoordinateConverter();
        coordinateConverter.from(CoordinateConverter.CoordType.COMMON);
        coordinateConverter.coord(panoramaLocation);
        LatLng pt = coordinateConverter.convert();
        if (NetworkUtils.isNetworkAvailable(this)) {
            panoramaView.setPanorama(pt.longitude, pt.latitude);
            panoramaView.setVisibility(View.VISIBLE);
        } else {
            // Offline, the view is removed from the layout and no panorama request is made.
            panoramaView.setVisibility(View.GONE);
            Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMessage(String s, int i) {

    }

    @Override
    public void onCustomMarkerClick(String s) {

    }

    @Override
    public void onDescriptionLoadEnd(String s) {

    }

    @Override
    public void onMoveStart() {

    }

    @Override
    public void onMoveEnd() {

    }

    @Override
    public void onLoadPanoramaBegin() {

    }

    @Override
    public void onLoadPanoramaEnd(String s) {
        // The listener callbacks switch to the UI thread before they touch the view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                panoramaView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onLoadPanoramaError(String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the view's space in the layout, unlike the GONE used when there
                // is no network.
                panoramaView.setVisibility(View.INVISIBLE);
                Toast.makeText(context, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (panoramaView != null) {
            panoramaView.destroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sharingLocationEvent(SetSharingLocationMsg event) {
        // If phoneNumber is null, equals returns false and the event is ignored.
        if (event.getUserName().equals(phoneNumber)) {
            if (null == locationDialog || !locationDialog.getDialog().isShowing()) {
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context
                        , "开放位置提示"
                        , event.getUserName() + "关闭了开放位置，您不能再查看该好友的位置信息。"
                        , "我知道了");
                builder.setNotCancelable();
                builder.setCallback(new CustomAlertDialog.EmptyCallback() {
                    @Override
                    public void onPrimary() {
                        // The dialog cannot be cancelled, so confirming it is the only way out; it
                        // returns RESULT_OK with an empty Intent and closes the screen.
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                });
                locationDialog = builder.show(false);
            }
        }
    }
}
