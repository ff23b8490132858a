/*
 * Hosts the main screen: a HomeFragment fills the container and a side drawer holds the
 * location-sharing switch and the account and info entries. On create it copies a map style out of
 * assets, pages through pending friend requests, shows one accept/reject dialog at a time, and
 * queries the sharing state on a worker thread. Sharing results return through runOnUiThread.
 * Friend-request pages, token expiry and account deletion arrive as EventBus events on the main
 * thread. The isSharing flag drives the switch image and label, and logout clears cached account
 * and location data before opening SelectActivity.
 */
package com.elnorex.phonelocation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.mapapi.map.MapView;
import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.activity.AboutActivity;
import com.elnorex.phonelocation.activity.BaseActivity;
import com.elnorex.phonelocation.activity.FeedbackActivity;
import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.activity.SelectActivity;
import com.elnorex.phonelocation.activity.api.FriendApi;
import com.elnorex.phonelocation.activity.api.AccountApi;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.eventbus.DeleteUserEvent;
import com.elnorex.phonelocation.bean.eventbus.GetRequestAddFriendListEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.fragment.HomeFragment;
import com.elnorex.phonelocation.dialog.TipsDialog;
import com.elnorex.phonelocation.dialog.PasswordDialog;
import com.elnorex.phonelocation.dialog.CustomAlertDialog;
import com.elnorex.phonelocation.location.LocationCache;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.DeleteUserBySelfDto;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.SetSharingLocationDto;
import com.elnorex.phonelocation.util.AppInfoUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, HomeFragment.OnSideBarListener {

    DrawerLayout drawerLayout;

    private ImageView trackSwitch;
    private TextView trackSwitchDescribe;
    /**
     * Mirrors the server's sharing flag: it is set from the query result, flipped only after a
     * successful update, and then rendered by refreshTrackSwitch.
     */
    private boolean isSharing;

    private TextView userNameView;

    private TextView qqView;

    private View aboutView;

    private View protocolView;

    private View logoutView;

    /**
     * Zero-based page of friend requests to fetch next; requestListEvent advances it until the
     * last page reported by totalPage has been requested.
     */
    private int pageIndex = 0;


    /**
     * Position in jPushBeans of the request whose dialog is showing or comes next; it moves
     * forward on each answer and past entries skipped as already answered.
     */
    private int requestIndex = 0;
    //待处理的请求列表
    private List<JPushBean> jPushBeans = new ArrayList<>();

    /**
     * User names already answered in this activity. A later request from the same name is passed
     * over without a dialog, so each user gets one decision here.
     */
    private List<String> handledUserNames = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        //设置背景透明度 0为完全透明
        drawerLayout.setScrimColor(Color.parseColor("#4c000000"));
        trackSwitch = findViewById(R.id.ivTrackSwitch);
        trackSwitchDescribe = findViewById(R.id.tvTrackSwitchDescribe);
        userNameView = findViewById(R.id.tvUserName);
        aboutView = findViewById(R.id.aboutRelative);
        protocolView = findViewById(R.id.protocolRelative);
        findViewById(R.id.privacyRelative).setOnClickListener(this);
        logoutView = findViewById(R.id.tvLogout);
        qqView = findViewById(R.id.tvQQ);
        // Underlined so the contact reads as a link; its text comes from the same manifest
        // meta-data key that onClick uses to build the chat URI.
        qqView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        qqView.getPaint().setAntiAlias(true);
        qqView.setText(AppInfoUtils.getMetaData("KEFU_QQ"));
        //监听
        trackSwitch.setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.llLogout).setOnClickListener(this);
        aboutView.setOnClickListener(this);

        protocolView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        // Reads the user name from the cached credentials, so CacheUtils must already be
        // initialised, which MyApplication.onCreate does.
        userNameView.setText(CacheUtils.getUserPassword().getUserName());
    }

    @Override
    public void onSideBarClick() {
        toggleDrawer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before loadFriendRequests below starts paging, so the
        // GetRequestAddFriendListEvent can reach requestListEvent; it is unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        loadCustomMapStyle(this,"custom_map_config.json");
        // commitAllowingStateLoss lets the transaction go through even if the state has already
        // been saved, at the cost of losing it on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new HomeFragment()).commitAllowingStateLoss();
        //获取待处理的好友请求
        loadFriendRequests();
        //获取位置共享状态
        refreshShareState();
        //初始化BMapManager
        initBaiduMap();
        // The lookup only checks that a payment callback activity exists under this package name;
        // if it does not, a dialog that tapping outside cannot dismiss reports it.
        try {
            //检测微信支付环境
            Class.forName(getPackageName() + ".wxapi.WXPayEntryActivity");
        } catch (Exception e) {
            AlertDialog dialog = new AlertDialog.Builder(this).setMessage("还未添加微信支付WXPayEntryActivity").create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
    /**
     * Copies assets/customConfigDir/<fileName> into the app's private files directory, replacing
     * any earlier copy, then points MapView at that file path. Any IO error is only printed.
     */
    private void loadCustomMapStyle(Context context,String fileName) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        String cusFolder = null;
        try{
            inputStream = context.getAssets().open("customConfigDir" + "/" + fileName);
            // The buffer is sized by available() and filled by one read before anything is written
            // out.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            cusFolder = context.getFilesDir().getAbsolutePath();

            File file = new File(cusFolder + "/" + fileName);
            if(file.exists()){
                file.delete();
            }
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            outputStream.write(buffer);
        }catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        MapView.setCustomMapStylePath(cusFolder + "/" + fileName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 显示好友请求信息
     */
    protected void showFriendRequestDialog(final JPushBean request) {
        // Both buttons send the decision for this request's id, record its user name, advance
        // requestIndex and chain to processNextRequest, so the dialogs appear strictly one after
        // another; setCancelable(false) keeps the user from leaving the chain without answering.
        final TipsDialog tipsDialog = new TipsDialog(this);
        tipsDialog.setOkText("同意");
        tipsDialog.setCancelText("拒绝");
        tipsDialog.setMessage(request.getUserName() + "\t请求添加您为好友，同意后将可获得您的实时共享位置信息。");
        tipsDialog.setListener(new TipsDialog.TipsListener() {
            @Override
            public void onOk() {
                //同意添加
                FriendApi.processRequestFriend(new ProcessRequestFriendDto()
                        .setRequestId(request.getId())
                        .setAccept(true));
                requestIndex++;
                handledUserNames.add(request.getUserName());
                processNextRequest();

            }

            @Override
            public void onCancel() {
                //拒绝添加
                FriendApi.processRequestFriend(new ProcessRequestFriendDto()
                        .setRequestId(request.getId())
                        .setAccept(false));
                requestIndex++;
                handledUserNames.add(request.getUserName());
                processNextRequest();
            }
        });
        tipsDialog.setCancelable(false);
        tipsDialog.show();
    }

    /**
     * 处理下一个请求，逐个显示对话框
     */
    private void processNextRequest() {
        // Stops once requestIndex passes the last index: with 3 queued requests, index 3 ends the
        // chain, and an empty list (size 0, so -1 < 0) ends it at once.
        if (jPushBeans.size() - 1 < requestIndex) {
            return;
        }

        JPushBean jPushBean = jPushBeans.get(requestIndex);
        // A request from an already answered name is skipped by recursing. For example, requests
        // from A, B, A show A and then B, and the third entry is passed over before the chain ends
        // at index 3.
        if (handledUserNames.contains(jPushBean.getUserName())) {
            requestIndex++;
            processNextRequest();
            return;
        }
        showFriendRequestDialog(jPushBean);
    }

    /**
     * Only informs the user; nothing here logs out or retries.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void tokenEvent(TokenEvent event){
        Toast.makeText(this, "登录失效，请退出重新登录！", Toast.LENGTH_SHORT).show();
    }
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestListEvent(GetRequestAddFriendListEvent event){
        // Each page is appended, so jPushBeans accumulates in arrival order; a null event or list
        // stops both paging and the dialogs.
        if (event != null) {
            List<JPushBean> list = event.getjPushBeanList();
            if (list != null) {
                jPushBeans.addAll(list);
                // Another page is requested while pages remain after this one (pageIndex counts
                // from 0). For example, a total of 3 fetches pages 1 and 2, then starts the
                // dialogs from requestIndex.
                if (pageIndex + 1 < event.getTotalPage()) {
                    pageIndex++;
                    loadFriendRequests();
                }else{
                    processNextRequest();
                }
            }
        }
    }
    /**
     * Receives the result of AccountApi.deleteUserBySelf sent from the password dialog. On success
     * it runs the same logout path as a normal sign-out; otherwise it shows the server's message.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deleteUserEvent(DeleteUserEvent event){
        if(event.isSuccess()){
            ToastUtils.showToast(context, "注销成功");
            logout();
        }else{
            ToastUtils.showToast(context, event.getMsg());
        }
    }

    /**
     * 请求好友请求列表
     */
    private void loadFriendRequests(){
        // Requests the page named by pageIndex; requestListEvent handles the page when it arrives
        // as a GetRequestAddFriendListEvent.
        FriendApi.getRequestAddFriendList(
                new FriendListDto().setPageIndex(pageIndex)
        );
    }

    //刷新共享状态
    private void refreshShareState(){
        // The loading indicator shown here is hidden in onUserLocationSharedResult on every
        // outcome, including a null response.
        showLoading();
        // The service call returns its response directly, so it runs on a plain thread and hands
        // the result back with runOnUiThread.
        new Thread(){
            @Override
            public void run() {
                requestUserLocationShared();
            }
        }.start();
    }

    //设置位置开放
    private void updateShareLocation(final boolean shareMyLocation){
        // Same pattern as refreshShareState; hideLoading happens in onShareMyLocationResult.
        showLoading();
        new Thread(){
            @Override
            public void run() {
                //请求开关位置
                setShareMyLocation(shareMyLocation);
            }
        }.start();
    }

    /**
     * 开关自己位置与朋友共享
     * @param shareMyLocation
     */
    private void setShareMyLocation(final boolean shareMyLocation){
        // The response is final so that the Runnable can carry it from the worker thread to the UI
        // thread.
        final ApiResponse response =
                HttpUtils.getInstance().getService(CommonApiService.class).setShareMyLocation(
                        new SetSharingLocationDto(shareMyLocation));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onShareMyLocationResult(response);
            }
        });
    }

    /**
     * 开放位置的回调
     * @param response
     */
    private void onShareMyLocationResult(ApiResponse response) {
        hideLoading();
        if (response == null) {
            ToastUtils.showToast(context, "请求失败，请重试");
            return;
        }
        if (!response.success()) {
            ToastUtils.showToast(context, response.getMessage());
            return;
        }
        // The flag is toggled rather than set from the requested value. This matches because
        // onClick only ever requests the opposite of the current isSharing.
        isSharing = !isSharing;
        refreshTrackSwitch();
    }

    /**
     * 判断自己的位置是否开放给好友
     */
    private void requestUserLocationShared(){
        // Takes the user name from the login data, not from the cached credentials that initViews
        // reads.
        String userName = CacheUtils.getLoginData().getUserName();
        IsUserLocationSharedDto dto = new IsUserLocationSharedDto(userName);
        final DataResponse dataResponse =
                HttpUtils.getInstance().getService(CommonApiService.class).isUserLocationShared(dto);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onUserLocationSharedResult(dataResponse);
            }
        });
    }

    private void onUserLocationSharedResult(DataResponse response) {
        hideLoading();
        if (response == null) {
            ToastUtils.showToast(context, "请求失败，请重试");
            return;
        }
        if (!response.success()) {
            ToastUtils.showToast(context, response.getMessage());
            return;
        }
        // data 返回true false 之一
        isSharing = (Boolean) response.getData();

        refreshTrackSwitch();
    }


    private void refreshTrackSwitch(){
        // Both the image and the label follow isSharing, so every change to the flag is followed
        // by this call.
        trackSwitch.setImageResource(isSharing ? R.drawable.ic_switch_check : R.drawable.ic_switch_default);
        trackSwitchDescribe.setText(isSharing ? "开放位置" : "关闭位置");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.feedback:
                //意见反馈
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.tvLogout:
                //退出登录
                showExitDialog();
                break;
            case R.id.aboutRelative:
                //关于
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.protocolRelative:
                //用户协议
                ProtocolActivity.start(this,0);
                break;
            case R.id.privacyRelative:
                //隐私政策
                ProtocolActivity.start(this,1);
                break;
            case R.id.tvQQ:
                try {
                    // The chat URI carries the contact number from the same meta-data key shown in
                    // tvQQ. If no app handles the scheme, startActivity throws and a toast says
                    // the app is not installed.
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin="+AppInfoUtils.getMetaData("KEFU_QQ");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }catch (Exception exception){
                    exception.printStackTrace();
                    ToastUtils.showToast(context, "未安装QQ");
                }

                break;
            case R.id.llLogout:
                showLogoutDialog();
                break;
            case R.id.ivTrackSwitch:
                // Turning sharing off needs confirmation, and the dialog's primary button sends
                // false; turning it on sends true at once.
                if (isSharing) {
                    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context, "关闭开放位置", "关闭开放位置后，你的好友将不能查看你的位置信息", "是");
                    builder.setSecondaryText("否");
                    builder.setCallback(new CustomAlertDialog.EmptyCallback() {
                        @Override
                        public void onPrimary() {
                            updateShareLocation(false);
                        }
                    });
                    builder.show(true);
                } else {
                    updateShareLocation(true);
                }
                break;
        }
    }

    /**
     * 切换侧边栏
     */
    private void toggleDrawer() {
        // A visible drawer closes unless it is locked open; otherwise it opens unless it is locked
        // closed, so the lock mode overrides the toggle.
        int drawerLockMode = drawerLayout.getDrawerLockMode(Gravity.START);
        if (drawerLayout.isDrawerVisible(Gravity.START) && (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this activity, so the
        // main screen stays alive.
        moveTaskToBack(true);
    }
    /**
     * 退出登录
     *
     */
    private void showExitDialog() {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context, "退出", "确定退出登录？", "退出");
        builder.setSecondaryText("取消");
        builder.setCallback(new CustomAlertDialog.ButtonCallback() {
            @Override
            public void onPrimary() {
                logout();
            }

            @Override
            public void onSecondary() {

            }
        });
        builder.show(true);
    }

    /**
     * Push is stopped and map styling disabled, all tracked activities are finished, and then the
     * stored credentials, the protocol flag, the last coordinates and the save time are cleared
     * before SelectActivity starts. With is_read_protocol false again, the next
     * MyApplication.onCreate pre-initialises Umeng again.
     */
    private void logout() {
        PushHelper.setPushEnabled(context,false);//关闭推送
        MapView.setMapCustomEnable(false);//退出百度地图注意点
        MyApplication.finishAllActivities();
        //清除账号
        CacheUtils.setUserNamePassword("", "");
        SharePreferenceUtils.put("is_read_protocol",false);
        //上传位置坐标重置
        LocationCache locationCache = new LocationCache(context);
        // Zero latitude and longitude are what the reset leaves in LocationCache.
        locationCache.setLatitude(0d);
        locationCache.setLongitude(0d);
        SharePreferenceUtils.remove("save_time");//重置保存时间
        startActivity(new Intent(context, SelectActivity.class));
    }

    /**
     * 注销账号
     */
    private void showLogoutDialog() {
        // Deleting the account takes two steps: a confirmation dialog, then a password dialog
        // whose submit sends the request. The result arrives later through deleteUserEvent.
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context, "提示", "注销账号将会清空所有数据，并且无法找回，是否确定注销？", "注销");
        builder.setSecondaryText("取消");
        builder.setCallback(new CustomAlertDialog.ButtonCallback() {
            @Override
            public void onPrimary() {
                // 再次弹窗输入密码
                PasswordDialog passwordDialog = new PasswordDialog(context);
                passwordDialog.setCallback(new PasswordDialog.PasswordCallback() {
                    @Override
                    public void onSubmit(String password) {
                        AccountApi.deleteUserBySelf(
                                new DeleteUserBySelfDto(password)
                        );
                    }
                });
                passwordDialog.show();
            }

            @Override
            public void onSecondary() {

            }
        });
        builder.show(true);
    }

    /**
     * The manager is created and initialised with a callback that ignores the reported state, and
     * no field keeps it.
     */
    private void initBaiduMap() {
        BMapManager bMapManager = new BMapManager(getApplicationContext());
        bMapManager.init(state -> {
        });
    }

}
