/*
 * Runs phone-number registration. On start it checks the network and asks AccountApi for
 * configuration, and the ConfigEvent that comes back decides whether the SMS verification-code row
 * is shown and required. Tapping the send link validates the number, disables the link and
 * requests a code; the SendSMSEvent then either starts the 90-second countdown or re-enables the
 * link. The register button runs a chain of input checks, the privacy dialog and the consent
 * checkbox before calling the code or plain register API, and a successful RegisterResponseBean
 * closes the screen. EventBus registration in initViews is paired with unregistration in
 * onDestroy.
 */
package com.elnorex.phonelocation.activity;

import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.activity.api.AccountApi;
import com.elnorex.phonelocation.bean.eventbus.ConfigEvent;
import com.elnorex.phonelocation.bean.eventbus.SendSMSEvent;
import com.elnorex.phonelocation.dialog.PrivacyProtocolDialog;
import com.elnorex.phonelocation.net.RegisterResponseBean;
import com.elnorex.phonelocation.net.net.common.dto.SendSmsCodeDto;
import com.elnorex.phonelocation.util.InputValidator;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class RegisterActivity extends BaseActivity {
    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText confirmEdit;
    private String username;
    private String password;
    private String confirmPassword;
    private TextView protocolText;
    private TextView loginText;
    private TextView sendCodeText;
    /**
     * False until a ConfigEvent sets it, so before the configuration arrives the code row stays
     * hidden and registration skips the code checks.
     */
    private boolean needVerificationCode;
    /**
     * Kept in step with the code field by the TextWatcher in bindViews, already trimmed; null
     * until the user types.
     */
    private String verificationCode;
    private AppCompatCheckBox protocolCheckBox;
    /**
     * 90 000 ms with a 1 000 ms tick: each tick shows whole seconds left (for example 45 300 ms
     * left shows 45), and finishing re-enables the send link that was disabled when the code was
     * requested.
     */
    CountDownTimer countDownTimer = new CountDownTimer(90000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeText.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            sendCodeText.setEnabled(true);
            sendCodeText.setText("发送验证码");
        }
    };
    /**
     * Set only by the privacy dialog's callbacks; it starts false, so the first register tap that
     * passes all input checks shows the dialog instead of submitting.
     */
    private boolean privacyAgreed = false; // 是否同意协议

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        // Registered before loadConfigs is called, so a ConfigEvent posted in reply can reach
        // loadConfigsEvent.
        EventBus.getDefault().register(this);
        setTitle("注册");
        initToolbar();

        bindViews();
        checkNetworkAndLoadConfig();
    }

    // 检查网络并加载配置
    private void checkNetworkAndLoadConfig() {
        // Without a network no config request is made and no loading indicator is shown, so the
        // code row stays hidden and no code is required.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, "无法连接网络，请退出重新进入。");
            return;
        }
        // The loading indicator is hidden again in loadConfigsEvent.
        showLoading();
        AccountApi.loadConfigs();
    }

    // 初始化视图和点击事件
    private void bindViews() {
        accountEdit = findViewById(R.id.account_edt);
        passwordEdit = findViewById(R.id.pwd_edt);
        confirmEdit = findViewById(R.id.con_edt);
        loginText = findViewById(R.id.tvNowLogin);
        protocolText = findViewById(R.id.tvProtocol);
        protocolCheckBox = findViewById(R.id.cbProtocol);
        findViewById(R.id.tvPrivacy).setOnClickListener(this);

        // Hidden until loadConfigsEvent learns whether a code is required.
        findViewById(R.id.llVerificationCode).setVisibility(View.GONE);
        sendCodeText = findViewById(R.id.tvSend);

        AppCompatEditText etVerification = findViewById(R.id.etVerification);
        sendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(accountEdit.getText().toString().trim())) {
                    Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Same phone-number check that registration uses, run before any request so an
                // invalid number sends nothing.
                if (!InputValidator.isPhoneNumber(accountEdit.getText().toString().trim())) {
                    ToastUtils.showToast(context, getString(R.string.username_only_input_phone_number));
                    return;
                }

                // Disabled to stop repeat requests; sendSMSEvent re-enables it on failure, and the
                // countdown does so when it finishes.
                sendCodeText.setEnabled(false);
                AccountApi.sendSmsCode(new SendSmsCodeDto(accountEdit.getText().toString().trim()));
            }
        });
        etVerification.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Stored on every edit so validateAndRegister can read the current code without
                // keeping a reference to this field.
                verificationCode = charSequence.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        findViewById(R.id.ivRegister).setOnClickListener(this);
        protocolText.setOnClickListener(this);
        loginText.setOnClickListener(this);
    }

    // 验证输入并提交注册
    private void validateAndRegister() {
        // The checks run in a fixed order, and each failure shows one toast and stops: network,
        // username, code, empty passwords, password lengths, phone format, allowed characters,
        // matching passwords, privacy consent, then the checkbox.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, "请连接网络");
            return;
        }


        // Trimmed values are cached in fields because submitRegister reads username and password
        // from them.
        username = accountEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        confirmPassword = confirmEdit.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showToast(this, getString(R.string.username_not_null));
            return;
        }

        if (needVerificationCode) {
            if (TextUtils.isEmpty(verificationCode)) {
                ToastUtils.showToast(this, "请输入验证码");
                return;
            }

            // The code must be exactly 4 characters, so 123 or 12345 is rejected here before any
            // request.
            if (!TextUtils.isEmpty(verificationCode) && verificationCode.length() != 4) {
                ToastUtils.showToast(this, "验证码错误");
                return;
            }

        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(this, getString(R.string.password_not_null));
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.showToast(this, getString(R.string.confirm_password_not_null));
            return;
        }

        // Length bounds are inclusive: 6 and 16 characters pass, while 5 or 17 fail.
        if (password.length() < 6) {
            ToastUtils.showToast(this, getString(R.string.password_length_not_short_six));
            return;
        }
        if (password.length() > 16) {
            ToastUtils.showToast(this, getString(R.string.confirm_password_length_not_long_32));
            return;
        }

        if (confirmPassword.length() < 6) {
            ToastUtils.showToast(this, getString(R.string.confirm_password_length_not_short_six));
            return;
        }
        if (confirmPassword.length() > 16) {
            ToastUtils.showToast(this, getString(R.string.confirm_password_length_not_long_32));
            return;
        }
        if (!InputValidator.isPhoneNumber(username)) {
            ToastUtils.showToast(this, getString(R.string.username_only_input_phone_number));
            return;
        }
        if (InputValidator.containsInvalidChars(password)) {
            ToastUtils.showToast(this, getString(R.string.password_only_input_char_and_number));
            return;
        }
        if (InputValidator.containsInvalidChars(confirmPassword)) {
            ToastUtils.showToast(this, getString(R.string.confirm_password_only_input_char_and_number));
            return;
        }


        // Compared only after both passwords passed the same checks, so a mismatch is the last
        // input error reported.
        if (!confirmPassword.equals(password)) {
            ToastUtils.showToast(this, getString(R.string.password_compare_fail));
            return;
        }

        // The dialog only records the choice and the user must tap register again; after agreeing,
        // the next tap skips the dialog and reaches the checkbox check.
        if (!privacyAgreed) {
            PrivacyProtocolDialog dialog = new PrivacyProtocolDialog(this);
            dialog.setListener(new PrivacyProtocolDialog.PrivacyProtocolListener() {
                @Override
                public void onAgree() {
                    privacyAgreed = true;
                }

                @Override
                public void onCancel() {
                    privacyAgreed = false;
                }
            });
            dialog.show();
            return;
        }


        // Consent needs both the dialog agreement and this checkbox.
        if (protocolCheckBox.isChecked()) {
            submitRegister();
        } else {
            ToastUtils.showToast(this, getString(R.string.read_privacy_tips));
        }
    }

    // 提交注册请求
    private void submitRegister() {
        // The loading indicator is hidden in registerEventBus when the RegisterResponseBean
        // arrives.
        showLoading();
        // The code variant is used only when the configuration demanded a code, matching the
        // checks done in validateAndRegister.
        if (needVerificationCode) {
            AccountApi.registerWithCode(username, password, verificationCode);
        } else {
            AccountApi.register(username, password);
        }
    }

    // EventBus - 注册成功或失败回调
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void registerEventBus(RegisterResponseBean responseBean) {
        hideLoading();
        // A result code equal to the string 0 counts as success; any other code shows the server's
        // message and leaves the form open for another try.
        if ("0".equals(responseBean.getHead().getResultCode())) {
            ToastUtils.showToast(this, "注册成功!");

            // Closing returns to the screen that started registration; no login is performed here.
            finish();
        } else {
            ToastUtils.showToast(this, responseBean.getHead().getResultMsg());
        }
    }


    @Override
    public void onClick(View v) {
        // Each view that bindViews gave this listener lands here; the send-code link has its own
        // listener.
        switch (v.getId()) {
            case R.id.ivRegister:
                validateAndRegister();
                break;
            case R.id.tvNowLogin:
                finish();
                break;
            case R.id.tvProtocol:
                // Both links open ProtocolActivity and differ only in the second argument, 0 here
                // and 1 for the privacy link.
                ProtocolActivity.start(this, 0);
                break;

            case R.id.tvPrivacy:
                ProtocolActivity.start(this, 1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise keep updating the send link after the screen
        // is gone.
        countDownTimer.cancel();
        EventBus.getDefault().unregister(this);

    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loadConfigsEvent(ConfigEvent configEvent) {
        hideLoading();


        // A null event leaves the previous value, false by default, so the code row stays hidden.
        if (null != configEvent) {
            needVerificationCode = configEvent.isNeedVerificationCode();
        }

        findViewById(R.id.llVerificationCode).setVisibility(needVerificationCode ? View.VISIBLE : View.GONE);

    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sendSMSEvent(SendSMSEvent sendSMSEvent) {
        if (null != sendSMSEvent) {
            if (sendSMSEvent.isSuccess()) {
                // On success the link stays disabled for the countdown, and no toast is shown.
                countDownTimer.start();
                return;
            } else {
                sendCodeText.setEnabled(true);
            }
        } else {
            sendCodeText.setEnabled(true);
        }

        // Failures fall through to here to show the event's message.
        Toast.makeText(context, "" + sendSMSEvent.getMsg(), Toast.LENGTH_SHORT).show();
    }


}
