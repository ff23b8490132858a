/*
 * Takes a phone number typed by the user and decides how that person can be located. A tap on the
 * location button runs validatePhone, then queryFriendLocation, which either goes through the paid
 * or free-trial path or asks the server whether the number is a friend. Answers arrive on the main
 * thread through the EventBus subscribers friendEventBus and requestFriend, which then open
 * dialogs, payment, friend screens or LocationActivity. The phoneNumber field carries the checked
 * number through all of these later steps. Registration in onCreate and unregistration in
 * onDestroy bound when those subscribers can fire.
 */
package com.elnorex.phonelocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.activity.api.FriendApi;
import com.elnorex.phonelocation.activity.api.LocationApi;
import com.elnorex.phonelocation.bean.eventbus.LocationFriendListEvent;
import com.elnorex.phonelocation.dialog.AddTipsDialog;
import com.elnorex.phonelocation.dialog.CustomAlertDialog;
import com.elnorex.phonelocation.help.FeatureHelper;
import com.elnorex.phonelocation.net.net.ApiIsFriendResponse;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.elnorex.phonelocation.util.AppInfoUtils;
import com.elnorex.phonelocation.util.InputValidator;
import com.elnorex.phonelocation.util.ToastUtils;
import com.elnorex.phonelocation.wiget.XEditText;

import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class LoationFriendActivity extends BaseActivity implements View.OnClickListener {
    private XEditText phoneInput;
    /**
     * Written by validatePhone on each tap and read later by dialogs and event handlers, so a new
     * tap changes the number that pending responses act on.
     */
    private String phoneNumber;

    /**
     * Invoked on the UI thread by handleSharedResult only when the server reports that location
     * sharing is on.
     */
    interface Callback {
        void onShared();
    }

    /**
     * The checks run in order (empty, phone format, own login name), and the first failure shows a
     * toast and stops. For example, typing the logged-in user's own number passes the first two
     * checks and stops at the third, so no request is sent.
     */
    private void validatePhone() {
        phoneNumber = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showToast(context, "请输入手机号码");
            return;
        }
        if (!InputValidator.isPhoneNumber(phoneNumber)) {
            ToastUtils.showToast(context, "请输入正确的手机号码");
            return;
        }
        // Calls a method on CacheUtils.getLoginData(), so login data must already be cached when
        // this runs.
        if (phoneNumber.equals(CacheUtils.getLoginData().getUserName())) {
            ToastUtils.showToast(context, "请勿定位本用户号码");
            return;
        }
        queryFriendLocation();
    }

    /**
     * When charging is on and the LOCATION feature is not usable, a true "firstFree" login config
     * fetches the friend list, and false opens payment. Otherwise the server is asked whether
     * phoneNumber is a friend, and requestFriend handles the answer.
     */
    private void queryFriendLocation() {
        if (FeatureHelper.isChargeEnabled() &&
                !CacheUtils.canUse(FeatureEnum.LOCATION)) {
            if(CacheUtils.getLoginData().getConfigBoolean("firstFree", false)){
                showLoading();
                // Fetches page 0; the result comes back as a LocationFriendListEvent, and
                // friendEventBus hides the loading view.
                FriendApi.requestFriendList(new FriendListDto().setPageIndex(0));
            }else{
                // Request code 2000 is matched in onActivityResult to retry after payment.
                startActivityForResult(new Intent(context, PayActivity.class), 2000);
            }
        } else {
            RequestFriendDto requestFriend = new RequestFriendDto().setOtherUserName(phoneNumber);
            FriendApi.checkIsFriend(requestFriend);
        }
    }

    /**
     * Shows loading, then runs queryLocationShared on a new thread because its service call
     * returns the result directly and blocks.
     */
    private void checkLocationShared(final String userName, final Callback requestLocation) {
        showLoading();
        new Thread() {
            public void run() {
                queryLocationShared(userName, requestLocation);
            }
        }.start();
    }

    /**
     * Runs on the UI thread. A null response gives a retry toast, a failed response shows the
     * server message, true runs the callback, and false opens a dialog saying the other side has
     * turned off sharing. Loading is hidden first in every case.
     */
    private void handleSharedResult(DataResponse<Boolean> shared, Callback requestLocation) {
        hideLoading();
        if (shared == null) {
            Toast.makeText(context, "请求失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!shared.success()) {
            Toast.makeText(context, shared.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (shared.getData()) {
            requestLocation.onShared();
        } else {
            new CustomAlertDialog.Builder(context,
                    "无法查询位置信息",
                    "对方已关闭定位和运动轨迹分享",
                    "知道了").show(false);
        }
    }

    /**
     * Runs on the worker thread and posts the result back with runOnUiThread, because toasts and
     * dialogs must be shown from the main thread.
     */
    private void queryLocationShared(String userName, Callback requestLocation) {
        DataResponse<Boolean> shared = HttpUtils.getInstance().getService(CommonApiService.class)
                .isUserLocationShared(new IsUserLocationSharedDto(userName));
        runOnUiThread(() -> {
            handleSharedResult(shared, requestLocation);
        });
    }

    /**
     * The primary button sends a location request for userName with 0 as the second argument, and
     * the secondary button only closes the dialog.
     */
    private void showRequestLocationDialog(final String userName) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context,
                "请求位置",
                "需要好友同意后方可查看好友位置信息，是否发送请求位置信息",
                "发送");
        builder.setSecondaryText("取消");
        builder.applyCompactStyle();

        builder.setCallback(new CustomAlertDialog.ButtonCallback() {
            @Override
            public void onPrimary() {
                LocationApi.requestLocation(userName, 0);
            }

            @Override
            public void onSecondary() {
            }
        });
        builder.show(false);

    }

    private void requestLocation() {
        showRequestLocationDialog(phoneNumber);
    }

    /**
     * The primary button opens AddFriendActivity for the current phoneNumber.
     */
    private void showAddFriendDialog() {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context,
                "提示",
                "请先添加为好友",
                "添加");
        builder.setSecondaryText("取消");
        builder.setCallback(new CustomAlertDialog.ButtonCallback() {
            @Override
            public void onPrimary() {
                AddFriendActivity.start(context, phoneNumber);
            }

            @Override
            public void onSecondary() {
                //do nothing...
            }
        });
        builder.show(false);

    }

    /**
     * With cost true, OK sends an addFriend request for phoneNumber. With cost false, OK opens
     * FriendActivity. Cancel does nothing in either case.
     */
    private void showConfirmDialog(String tip, String ok, String cancel, boolean cost){
        AddTipsDialog addTipsDialog = new AddTipsDialog(context);
        addTipsDialog.setMessage(tip);
        addTipsDialog.setOkText(ok);
        addTipsDialog.setCancelText(cancel);
        addTipsDialog.setListener(new AddTipsDialog.AddTipsListener() {
            @Override
            public void onOk() {
                if(cost){
                    RequestFriendDto requestFriend = new RequestFriendDto().setOtherUserName(phoneNumber);
                    FriendApi.addFriend(requestFriend);
                }else{
                    startActivity(new Intent(context, FriendActivity.class));
                }
            }

            @Override
            public void onCancel() {

            }
        });
        addTipsDialog.show();
    }

    /**
     * Answers the free-trial friend-list fetch. An empty or null list offers the trial of adding
     * one friend. If phoneNumber is in the list, the user is pointed to the friend list. Otherwise
     * a toast says the trial is used and payment opens. A null or failed event gives a
     * network-failure toast.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void friendEventBus(LocationFriendListEvent event) {
        hideLoading();
        if (event != null && event.isSuccess()) {
            if (event.getUserlist() == null || event.getUserlist().isEmpty()) {
                showConfirmDialog("本软件提供免费首次体验服务，您可添加一位好友进行实时守护", "去体验", "取消", true);
            } else {
                boolean isFriend = false;
                List<UserVO> userList = event.getUserlist();
                // Scans every entry without breaking. With users A and B and phoneNumber equal to
                // B's name, isFriend ends true.
                for (UserVO user : userList) {
                    if (phoneNumber.equals(user.getUserName())) {
                        isFriend = true;
                    }
                }

                if (isFriend) {
                    showConfirmDialog("对方已在好友列表，可在好友列表查看定位", "查看", "取消", false);
                } else {
                    Toast.makeText(context, "首次免费体验已使用，需要开通VIP才可继续使用", Toast.LENGTH_SHORT).show();
                    startActivityForResult(new Intent(context, PayActivity.class), 2000);
                }
            }


        } else {
            Toast.makeText(context, "网络请求失败，请重试！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loation_friend;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("定位好友");
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews() {
        phoneInput = findViewById(R.id.etPhone);
        findViewById(R.id.tvLocation).setOnClickListener(this);

    }

    /**
     * Only a return from PayActivity with RESULT_OK reruns queryFriendLocation, which checks the
     * charge state again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000 && resultCode == RESULT_OK) {
            queryFriendLocation();
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvLocation:
                validatePhone();
                break;
            default:
                break;
        }
    }

    /**
     * Answers FriendApi.checkIsFriend. Success shows the add-friend dialog, code 101 reports that
     * the other side has not installed the app, and code 102 leads to locating. Any other code
     * shows the server message.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiIsFriendResponse event) {
        if (event.success()) {
            showAddFriendDialog();
        } else if (event.getCode() == 101) {
            new CustomAlertDialog.Builder(context,
                    "提示",
                    "对方未安装软件",
                    "确定").show(false);
        } else if (event.getCode() == 102) {
            String market = AppInfoUtils.getMetaData("APP_MARKET");
            // Comparing from the constant handles missing metadata. For this market value, sharing
            // is checked before the request dialog opens. For any other value, LocationActivity
            // opens directly.
            if ("vivo".equals(market)) {
                checkLocationShared(phoneNumber, () -> {
                    requestLocation();
                });
            } else {
                LocationActivity.start(context, phoneNumber);
            }
        } else {
            Toast.makeText(context, event.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
