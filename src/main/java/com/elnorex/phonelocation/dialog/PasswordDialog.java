/*
 * Shows a full-width sheet anchored at the bottom that asks for a password and passes it to a
 * callback after checks. A click on the submit view first requires a network connection. The
 * trimmed input is then checked for emptiness, length and allowed characters. The first failed
 * check shows a toast and keeps the dialog open. Only input that passes every check reaches the
 * callback, and then the dialog closes.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.util.InputValidator;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.ToastUtils;

public class PasswordDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private AppCompatEditText passwordInput;
    private PasswordCallback callback;

    public PasswordDialog(@NonNull Context context) {
        super(context, R.style.BottomDialog);
        this.context = context;
        initView();
    }

    private void initView() {
        // Touching outside closes the dialog without submitting.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_delete_user_password);
        Window window = getWindow();
        WindowManager.LayoutParams lp = null;
        if (window != null) { // 获取对话框当前的参数值
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialog_Animation);
            lp = window.getAttributes();
        }
        if (lp != null) {
            // The width is the full screen width in pixels, taken from the display metrics.
            lp.width = context.getResources()
                    .getDisplayMetrics().widthPixels;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        passwordInput = findViewById(R.id.etPassword);
        findViewById(R.id.tvLogout).setOnClickListener(this);
    }

    private void submitPassword() {
        // The network is checked before the input is read. With no network the input is never
        // validated and the dialog stays open.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "请链接网络");
            return;
        }
        // Trimming means outer spaces don't count toward the length. For example, "  abc123  "
        // becomes 6 characters and passes the length checks.
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(context, context.getString(R.string.password_not_null));
        } else if (password.length() < 6) {
            ToastUtils.showToast(context, context.getString(R.string.password_length_not_short_six));
        } else if (password.length() > 16) {
            ToastUtils.showToast(context, context.getString(R.string.confirm_password_length_not_long_32));
        } else if (InputValidator.containsInvalidChars(password)) {
            ToastUtils.showToast(context, context.getString(R.string.password_only_input_char_and_number));
        } else {
            // A null callback still dismisses the dialog after valid input.
            if (callback != null) {
                callback.onSubmit(password);
            }
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLogout:
                submitPassword();
                break;
        }
    }

    public interface PasswordCallback {
        void onSubmit(String password);
    }

    public PasswordDialog setCallback(PasswordCallback callback) {
        this.callback = callback;
        return this;
    }

}
