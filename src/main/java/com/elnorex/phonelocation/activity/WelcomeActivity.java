/*
 * Splash screen that gates startup on the first-run agreement stored under is_read_protocol: until
 * it is accepted a dialog is shown, and declining closes the screen. After acceptance,
 * initSdkAndLogin may start the push and analytics SDKs, starts the map SDK, and then either
 * auto-logs in with cached credentials or schedules a jump to SelectActivity. Both paths go
 * through the main-thread handler with a delay that keeps the splash visible about 1500 ms from
 * startTime. Message 0 opens SelectActivity, and message 1 opens MainActivity or SelectActivity
 * depending on the AutoLoginEvent.
 */
package com.elnorex.phonelocation.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushCollectControl;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.activity.presenter.LoginPresenter;
import com.elnorex.phonelocation.bean.eventbus.AutoLoginEvent;
import com.elnorex.phonelocation.dialog.FirstProtocolDialog;
import com.elnorex.phonelocation.help.FeatureHelper;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.AppInfoUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class WelcomeActivity extends BaseActivity {
	/**
	 * Set when initSdkAndLogin runs; both delay calculations measure from it.
	 */
	private long startTime = 0L;

	private boolean isProtocolRead;


	@Override
	protected int getLayoutId() {
		return R.layout.activity_welcome;
	}

	@Override
	protected void initViews() {
		EventBus.getDefault().register(this);
		((TextView)findViewById(R.id.tvName)).setText(AppInfoUtils.getAppName());
		((TextView)findViewById(R.id.tvVersionName)).setText("V"+AppInfoUtils.getVersionName());

		// 读取“用户协议已读”状态（默认 false）
		isProtocolRead = (boolean) SharePreferenceUtils.get("is_read_protocol", false);

		// 未读取协议 → 弹协议弹窗；已读取 → 初始化SDK + 执行登录逻辑
		if (!isProtocolRead) {
			checkProtocol();
		} else {
			initSdkAndLogin(); // 初始化SDK + 登录逻辑
		}


	}
 /**
  * The only path that queues message 1. A reply 400 ms after startTime waits 1100 ms more, while a
  * reply after 2000 ms gives -500, which is clamped to 0 so the jump is immediate.
  */
 @Subscribe(threadMode = ThreadMode.MainThread)
 public void loginEventBus(AutoLoginEvent accountEvent){
	 long currentTime = System.currentTimeMillis();
	 // 自动登录数据返回，跳转页面
	 // 计算延迟时间（保证总等待≥1500ms）
	 long delayTime = 1500L - (currentTime - startTime);
	 // 延迟后跳转页面
	 Message msg = new Message();
	 msg.what = 1;
	 msg.obj=accountEvent;
	 handler.removeMessages(1); // 清除可能的重复回调

	 handler.sendMessageDelayed(msg,delayTime < 0 ? 0 : delayTime);
 }



	/**
	 * Bound to the main looper so the jumps run on the UI thread; onDestroy clears its queue.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			 switch (msg.what){
				 case 0:
					 // LoginPresenter is released before every jump out of this screen.
					 LoginPresenter.release();
					 startActivity(new Intent(WelcomeActivity.this, SelectActivity.class));
					 finish();
					 break;
				 case 1:
					 LoginPresenter.release();
					 AutoLoginEvent accountEvent= (AutoLoginEvent) msg.obj;

					 // A null or failed login falls back to SelectActivity, where the user can log
					 // in manually.
					 if (null!=accountEvent&&accountEvent.isSuccess()){
						 startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
						 finish();
					 }else{
						 startActivity(new Intent(WelcomeActivity.this, SelectActivity.class));
						 finish();
					 }
					 break;
			 }
		}
	};


	/**
	 * 初始化SDK（极光+友盟）+ 执行登录逻辑
	 */
	private void initSdkAndLogin() {
		// 不需要定位权限时初始化SDK
		if (!CacheUtils.isNeedLocPermission()) {
			// 极光：授权并初始化
			JCollectionAuth.setAuth(context, true);
			// Each collection switch below is turned off and applied through setCollectControl
			// before JPushInterface.init is called.
			JPushCollectControl.Builder builder = new  JPushCollectControl.Builder();
			// 关闭网络信息非必要收集
			builder.wifi( false);
			builder.mac( false);
			builder.bssid( false);
			builder.ssid( false);
			builder.imei( false);
			JPushInterface.setCollectControl(context,  builder.build());

			JPushInterface.init(context);

			// 友盟：按开关初始化
			if (FeatureHelper.isAnalyticsEnabled(  )) {

				// Analytics starts only when the location-permission flag is off and the analytics
				// feature flag is on; the key and channel are read through
				// AppInfoUtils.getMetaData.
				UMConfigure.init(getApplicationContext(), AppInfoUtils.getMetaData( "UMENG_APPKEY"),
						AppInfoUtils.getMetaData( "UMENG_CHANNEL"), UMConfigure.DEVICE_TYPE_PHONE ,  null);
				MobclickAgent.setPageCollectionMode (  MobclickAgent.PageMode.AUTO );
			}

		}


		// 执行登录逻辑
		MyApplication.getInstance().initMapSdk();
		// Taken after SDK setup, so the 1500 ms minimum is measured from here and the setup time
		// is added on top.
		startTime = System.currentTimeMillis();

		String userName = CacheUtils.getUserPassword().getUserName();
		String password = CacheUtils.getUserPassword().getPassword();

		// Auto-login needs both a cached name and password; if either is empty, the user goes to
		// SelectActivity.
		if (!TextUtils.isEmpty(userName)&&!TextUtils.isEmpty(password)){
			LoginPresenter.login(userName,password); // 有缓存 → 自动登录
		}else{
			// 计算延迟时间（保证总等待≥1500ms）
			long delayTime = 1500L - (System.currentTimeMillis() - startTime);
			// 延迟后跳转选择页
			handler.removeMessages(0);
			// The delay here is nearly the full 1500 ms, since only the credential reads have run
			// since startTime.
			handler.sendEmptyMessageDelayed(0,delayTime < 0 ? 0 : delayTime);
		}

	}




	/**
	 * 检查协议状态（未读取则弹窗，已读取则初始化SDK + 执行登录逻辑）
	 */
	private void checkProtocol() {
		// 读取“用户是否已读取协议”状态（false=未读取，true=已读取）
		boolean isReadProtocol = (boolean) SharePreferenceUtils.get("is_read_protocol", false);

		// Accepting stores the flag before starting, so later launches skip the dialog and go
		// straight to initSdkAndLogin.
		if (!isReadProtocol) { // 用户未读取 → 弹用户协议弹窗
			FirstProtocolDialog firstProtocolDialog = new FirstProtocolDialog(this);
			firstProtocolDialog.setListener(new FirstProtocolDialog.ProtocolChoiceListener() {
				@Override
				public void onPrimaryClick() { // 用户同意协议
					// 更新“已读取协议”状态
					SharePreferenceUtils.put("is_read_protocol", true);
					// 初始化SDK + 执行登录逻辑
					initSdkAndLogin();
				}

				@Override
				public void onSecondaryClick() { // 用户选择“不同意”
					// Declining closes the splash without starting any SDK or login; the flag
					// stays false, so the dialog appears again next launch.
					finish();
				}
			});
			firstProtocolDialog.show();
		} else { // 用户已读取 → 直接初始化SDK + 执行登录逻辑
			initSdkAndLogin();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initViews, so no AutoLoginEvent reaches a finished
		// screen.
		EventBus.getDefault().unregister(this);
		// A jump still queued would open the next screen from this destroyed instance.
		handler.removeCallbacksAndMessages(null);
	}


	@Override
	public void onBackPressed() {
		// 屏蔽返回键
	}

}
