/*
 * Shows a friend's current location and track history by swapping LocationFragment and
 * HistoryFragment in one container. The friend's user name arrives through the "extra_bean" extra
 * set by start, and initViews opens the location tab first. switchTab builds each fragment once
 * and shows or hides the title bar, panorama button and switch view to match the tab. The panorama
 * screen is opened for a result, and a RESULT_OK return closes this screen as well. An EventBus
 * subscriber shows an exit dialog when the viewed friend stops sharing.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.bean.SetSharingLocationMsg;
import com.elnorex.phonelocation.dialog.CustomAlertDialog;
import com.elnorex.phonelocation.fragment.HistoryFragment;
import com.elnorex.phonelocation.fragment.LocationFragment;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class LocationActivity extends BaseActivity implements HistoryFragment.HistoryListener, LocationFragment.LocationListener {

    /**
     * Request code for PanoramaActivity, which onActivityResult compares against.
     */
    public static int requestCode = 1002;

    private String userName;//请求的用户名
    private FragmentManager fragmentManager;
    private LocationFragment locationFragment;
    private HistoryFragment historyFragment;
    /**
     * Replaced with a new transaction on each switchTab call.
     */
    private FragmentTransaction transaction;

    private View titleLayout;
    private View switchView;
    private Button panoramaButton;

    private CustomAlertDialog dialog;

    public static void start(Context context, String userName) {
        Intent intent = new Intent(context, LocationActivity.class);
        intent.putExtra("extra_bean", userName);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location;
    }

    @Override
    public void initViews() {
        if (getIntent() != null) {
            userName = getIntent().getStringExtra("extra_bean");
        }

        fragmentManager = getSupportFragmentManager();

        titleLayout = findViewById(R.id.rlTitleLayout);
        panoramaButton = findViewById(R.id.btPanorama);
        switchView = findViewById(R.id.switchover);
        panoramaButton.setOnClickListener(this);
        switchView.setOnClickListener(this);

        switchTab("定位");

        EventBus.getDefault().register(this);
    }


    /**
     * Handles only the labels "定位" and "轨迹"; any other label commits an empty transaction.
     * commitAllowingStateLoss lets a switch after the state has been saved go through without
     * throwing.
     */
    public void switchTab(String tabLabel) {
        transaction = fragmentManager.beginTransaction();
        switch (tabLabel) {
            case "定位":
                if (locationFragment == null) {
                    locationFragment = LocationFragment.newInstance(userName);
                }
                transaction.replace(R.id.fragment_container, locationFragment);
                panoramaButton.setVisibility(View.VISIBLE);
                switchView.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                setTitle("定位");
                break;
            case "轨迹":
                // HistoryFragment gets the friend location as it is at the first switch; later
                // switches reuse that instance. locationFragment is always set by then, because
                // initViews opens "定位" first.
                if (historyFragment == null) {
                    historyFragment = HistoryFragment.newInstance(userName, locationFragment.getFriendLocation());
                }
                transaction.replace(R.id.fragment_container, historyFragment);
                panoramaButton.setVisibility(View.GONE);
                switchView.setVisibility(View.GONE);
                titleLayout.setVisibility(View.GONE);
                setTitle("轨迹");

                break;
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onPanoramaClick() {
        // A null location means the friend has no position yet, so a toast is shown instead of the
        // panorama.
        if (locationFragment.getFriendLocation() == null) {
            ToastUtils.showToast(this, "该好友暂未使用定位");
        } else {
            startPanorama();
        }

    }

    private void startPanorama() {
        Intent intent = new Intent(this, PanoramaActivity.class);
        // Passes the friend's location and user name so the panorama screen can show that
        // position.
        intent.putExtra("latLng", locationFragment.getFriendLocation());
        intent.putExtra("phone", userName);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onShowHistory() {
        switchTab("轨迹");

    }

    @Override
    public void onShowLocation() {
        switchTab("定位");

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.switchover:
                // The switch view only leads to the track tab; the way back is onShowLocation or a
                // key press.
                switchTab("轨迹");
                break;
            case R.id.btPanorama:
                onPanoramaClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK return from the panorama closes this screen too.
        if (requestCode == LocationActivity.requestCode && resultCode == RESULT_OK) {
            finish();
        }
    }


    /**
     * Ignores events for other users. A new dialog is built only when none exists or the last one
     * is no longer showing, so repeated events do not stack dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sharingLocationEvent(SetSharingLocationMsg event) {
        if (event.getUserName().equals(userName)) {
            if (dialog == null || !dialog.getDialog().isShowing()) {
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context, "开放位置提示",
                        event.getUserName() + " 关闭了开放位置，您不能再查看该好友的位置信息。",
                        "立即退出");
                builder.applyCompactStyle();
                builder.setCallback(new CustomAlertDialog.EmptyCallback() {
                    @Override
                    public void onPrimary() {
                        finish();
                    }
                });
                // Keeps the shown dialog so later events can check whether it is still open.
                dialog = builder.show(false);
            }
        }
    }


    /**
     * While the track tab is shown (title bar GONE), any key press, not only back, returns to the
     * location tab and is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (titleLayout.getVisibility() == View.GONE) {
            switchTab("定位");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
