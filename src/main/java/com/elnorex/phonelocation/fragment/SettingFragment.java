/*
 * Runs a settings screen that shows the account name, app version, a customer-service QQ number
 * and a save-history switch. Taps go to about, agreement, privacy, payment, logout and account
 * deletion. Logout and deletion both confirm through CustomAlertDialog. Deletion then asks for a
 * password in PasswordDialog and sends it through AccountApi, and the outcome returns as a
 * DeleteUserEvent on the main thread. A successful deletion or a confirmed logout runs
 * clearUserData, which resets stored login and location data and opens SelectActivity. The
 * fragment is an EventBus subscriber from onCreateView until onDestroy.
 */
package com.elnorex.phonelocation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.PushHelper;
import com.elnorex.phonelocation.activity.AboutActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.activity.SelectActivity;
import com.elnorex.phonelocation.activity.api.AccountApi;
import com.elnorex.phonelocation.bean.eventbus.DeleteUserEvent;
import com.elnorex.phonelocation.location.LocationCache;
import com.elnorex.phonelocation.dialog.CustomAlertDialog;
import com.elnorex.phonelocation.dialog.PasswordDialog;
import com.elnorex.phonelocation.help.FeatureHelper;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.dto.DeleteUserBySelfDto;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.elnorex.phonelocation.util.AppInfoUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class SettingFragment extends BaseFragment {

    private AppCompatCheckBox saveHistoryCheckBox;
    private RelativeLayout protocolLayout;
    private RelativeLayout privacyLayout;
    private RelativeLayout aboutLayout;
    private TextView logoutText;
    private View memberLayout;
    private TextView qqText;

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deleteUserEvent(DeleteUserEvent event) {
        if (event.isSuccess()) {
            ToastUtils.showToast(activity, "注销成功");
            clearUserData();
        } else {
            ToastUtils.showToast(activity, event.getMsg());
        }
    }

    public void initViews(final View view) {
        saveHistoryCheckBox = view.findViewById(R.id.radioButton);
        protocolLayout = view.findViewById(R.id.protocolRelative);
        privacyLayout = view.findViewById(R.id.privacyRelative);
        aboutLayout = view.findViewById(R.id.aboutRelative);
        logoutText = view.findViewById(R.id.tvLogout);
        memberLayout = view.findViewById(R.id.cvMember);
        qqText = view.findViewById(R.id.tvQQ);

        // Underlines the QQ number so it reads as a link. Its text and the chat link built in
        // onClick both come from the KEFU_QQ config value.
        qqText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        qqText.getPaint().setAntiAlias(true);//抗锯齿
        qqText.setText(AppInfoUtils.getConfigValue("KEFU_QQ"));

        view.findViewById(R.id.llLogout).setOnClickListener(this);
        qqText.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        protocolLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        ((TextView)view.findViewById(R.id.tvName)).setText(CacheUtils.getUserPassword().getUserName());

        ((TextView) view.findViewById(R.id.tvVersion)).setText(AppInfoUtils.getVersionName());
        // The stored flag is read with a false default and cast to boolean. Every toggle writes
        // the new value back at once.
        saveHistoryCheckBox.setChecked((boolean) SharePreferenceUtils.get("is_save_history", false));
        saveHistoryCheckBox
                .setOnCheckedChangeListener((buttonView, isChecked) -> SharePreferenceUtils.put("is_save_history", isChecked));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2002 is the request code used when PayActivity is opened. Only an OK result refreshes
        // membership.
        if (requestCode == 2002 && resultCode == Activity.RESULT_OK) {
            refreshMember();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.aboutRelative:
                startActivity(new Intent(activity, AboutActivity.class));
                break;
            case R.id.protocolRelative:
                startActivity(new Intent(activity, ProtocolActivity.class));
                break;
            case R.id.privacyRelative:
                // Opens the same ProtocolActivity as the agreement row, with the extra "type" set
                // to 1.
                Intent intent = new Intent(getActivity(), ProtocolActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.cvMember:
                // PayActivity opens only when charging is enabled and the LOCATION feature cannot
                // be used. Otherwise the tap does nothing.
                if (FeatureHelper.isChargeEnabled() && !CacheUtils.canUse(FeatureEnum.LOCATION)) {
                    startActivityForResult(new Intent(activity, PayActivity.class), 2002);
                }
                break;
            case R.id.tvLogout:
                showExitDialog();
                break;
            case R.id.llLogout:
                showDeleteAccountDialog();
                break;
            case R.id.tvQQ:
                // startActivity throws if no installed app handles the mqqwpa link. The catch
                // turns that failure into a toast.
                try {
                    String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin="+AppInfoUtils.getConfigValue("KEFU_QQ");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl)));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(activity, "未安装QQ");
                }
                break;
        }
    }

    private void showDeleteAccountDialog() {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity, "提示",
                "注销账号将会清空所有数据，并且无法找回，是否确定注销？", "注销");
        builder.setSecondaryText("取消");
        builder.setCallback(new CustomAlertDialog.ButtonCallback() {
            @Override
            public void onPrimary() {
                // Opens from the primary button. Because autoDismiss defaults to true, the
                // confirmation dialog dismisses itself right after this callback.
                PasswordDialog passwordDialog = new PasswordDialog(activity);
                passwordDialog.setCallback(new PasswordDialog.PasswordCallback() {
                    @Override
                    public void onSubmit(String password) {
                        // The result is not handled here; it arrives later in deleteUserEvent.
                        AccountApi.deleteUserBySelf(new DeleteUserBySelfDto(password));
                    }
                });
                passwordDialog.show();
            }

            @Override
            public void onSecondary() {
            }
        });
        // Passing true leaves the outside-touch behavior unchanged.
        builder.show(true);
    }

    private void clearUserData() {
        // Login is cleared by storing an empty user name and password. The protocol-read flag goes
        // back to false and the cached location is zeroed to 0,0.
        MapView.setMapCustomEnable(false);
        PushHelper.setPushEnabled(activity, false);
        MyApplication.finishAllActivities();
        CacheUtils.setUserNamePassword("", "");
        SharePreferenceUtils.put("is_read_protocol", false);
        LocationCache locationCache=new LocationCache(activity);
        locationCache.setLatitude(0d);
        locationCache.setLongitude(0d);
        // save_time is removed outright rather than reset to a value.
        SharePreferenceUtils.remove("save_time");

        // Runs last, after all stored state has been reset.
        startActivity(new Intent(activity, SelectActivity.class));
    }

    private void showExitDialog() {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity, "退出", "确定退出登录？", "退出");
        builder.setSecondaryText("取消");
        builder.setCallback(new CustomAlertDialog.ButtonCallback() {
            @Override
            public void onPrimary() {
                clearUserData();
            }

            @Override
            public void onSecondary() {
            }
        });
        builder.show(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        // Paired with unregister in onDestroy. EventBus throws if the same subscriber registers
        // twice, and this runs again when the same instance gets a new view, so only the first
        // view registers.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        initViews(view);
        // Also called after a successful payment result in onActivityResult.
        refreshMember();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy rather than when the view goes away, so the subscription lasts
        // as long as the fragment instance.
        EventBus.getDefault().unregister(this);
    }

    private void refreshMember() {
    }
}
