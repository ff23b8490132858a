/*
 * Login screen that fills in saved credentials and logs in automatically when both are present.
 * Manual or automatic login goes through validateAndLogin, then LoginApi.login, and the answer
 * comes back as a LoginResponseBean through an EventBus subscriber. On result code "0" it sets
 * result 1001 and finishes. initViews also checks that the payment entry activity class exists and
 * blocks the screen with a dialog when it does not.
 */
package com.elnorex.phonelocation.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.activity.api.LoginApi;
import com.elnorex.phonelocation.net.LoginResponseBean;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.InputValidator;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class LoginActivity extends BaseActivity {
    private EditText accountEdit, passwordEdit;
    private TextView registerView, protocolView;
    private AppCompatCheckBox protocolCheck;

    private String userName, password;
    /**
     * Reads the saved user name and password into both the fields and the edit texts. Automatic
     * login happens only when both are non-empty, and it passes through validateAndLogin, so every
     * manual check, including the agreement checkbox, still applies.
     */
    private void fillSavedAccount() {
        userName = CacheUtils.getUserPassword().getUserName();
        password = CacheUtils.getUserPassword().getPassword();

        accountEdit.setText(userName);
        passwordEdit.setText(password);
        if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)){
            validateAndLogin();
        }
    }

    private void bindViews() {
        accountEdit = findViewById(R.id.account_edt);
        passwordEdit = findViewById(R.id.pwd_edt);
        protocolView = findViewById(R.id.tvProtocol);
        registerView = findViewById(R.id.tvNowLogin);
        protocolCheck = findViewById(R.id.cbProtocol);

        findViewById(R.id.tvPrivacy).setOnClickListener(this);
        findViewById(R.id.ivLogin).setOnClickListener(this);
        registerView.setOnClickListener(this);
        protocolView.setOnClickListener(this);
    }

    private void doLogin() {
        showLoading();
        LoginApi.login(userName, password);
    }

    /**
     * Checks run in order: network, non-empty, minimum length 6 for both, password at most 16,
     * phone format, allowed password characters, then the agreement checkbox. Input is trimmed
     * first, so "12345 " becomes "12345" and fails the length-6 check.
     */
    private void validateAndLogin() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, "请链接网络");
            return;
        }

        userName = accountEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();

        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showToast(this, getString(R.string.username_not_null));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(this, getString(R.string.password_not_null));
            return;
        }

        if (userName.length() < 6) {
            ToastUtils.showToast(this, getString(R.string.username_length_not_short_six));
            return;
        }

        if (password.length() < 6) {
            ToastUtils.showToast(this, getString(R.string.password_length_not_short_six));
            return;
        }

        if (password.length() > 16) {
            ToastUtils.showToast(this, getString(R.string.confirm_password_length_not_long_32));
            return;
        }

        if (!InputValidator.isPhoneNumber(userName)) {
            ToastUtils.showToast(this, getString(R.string.username_only_input_phone_number));
            return;
        }

        if (InputValidator.containsInvalidChars(password)) {
            ToastUtils.showToast(this, getString(R.string.password_only_input_char_and_number));
            return;
        }

        if (!protocolCheck.isChecked()) {
            ToastUtils.showToast(this, getString(R.string.read_privacy_tips));
            return;
        }

        doLogin();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Registering comes before fillSavedAccount, whose automatic login posts its answer to this
     * activity's subscriber.
     */
    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
        setTitle("登录");
        bindViews();
        fillSavedAccount();


        // Looks up the class wxapi.WXPayEntryActivity under the app package by name. If it is
        // missing, the dialog cannot be dismissed by touching outside it.
        try {
            Class.forName(getPackageName() + ".wxapi.WXPayEntryActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

            Dialog dialog = new AlertDialog.Builder(this)
                    .setMessage("还未添加微信支付 WXPayEntryActivity")
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * A null head does nothing but hide the loading view. A non-"0" code shows the server message,
     * and the wrong-credentials message also clears the password field.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(LoginResponseBean event) {

        if (event.getHead() != null && "0".equals(event.getHead().getResultCode())) {

            setResult(1001, new Intent());
            finish();

        } else if (event.getHead() != null) {
            ToastUtils.showToast(this, event.getHead().getResultMsg());
            if ("用户名或密码错误".equals(event.getHead().getResultMsg())) {
                passwordEdit.setText(null);
            }
        }

        hideLoading();

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvNowLogin:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.ivLogin:
                validateAndLogin();
                break;
            case R.id.tvProtocol:
                // The protocol link passes 0 and the privacy link below passes 1 to the same
                // ProtocolActivity.
                ProtocolActivity.start(this, 0);
                break;
            case R.id.tvPrivacy:
                ProtocolActivity.start(this, 1);

                break;
            default:
                break;
        }
    }
}
