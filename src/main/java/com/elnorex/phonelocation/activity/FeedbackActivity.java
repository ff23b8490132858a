/*
 * The submit button leads to submit(), which rejects blank input with a toast. Otherwise it shows
 * the loading dialog while CommonApiService.feedback runs on the network executor. The result is
 * handled on the UI thread: the dialog is hidden first, then a success toast closes the screen, or
 * the server message is toasted. A generic failure text is toasted instead when the call returned
 * null.
 */
package com.elnorex.phonelocation.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.FeedbackDto;
import com.elnorex.phonelocation.util.ToastUtils;

/**
 * Sends the typed text to the server and closes on success.
 */
public class FeedbackActivity extends BaseActivity {

    private EditText contentInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        initToolbar();
        setTitle("意见反馈");
        contentInput = findViewById(R.id.etContent);
        findViewById(R.id.tvSubmit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvSubmit) {
            submit();
        }
    }

    private void submit() {
        // Trimming makes input of only spaces count as empty.
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, "请输入反馈内容");
            return;
        }
        showLoading();
        // The blocking service call runs off the main thread; content is captured as an
        // effectively final local.
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .feedback(new FeedbackDto(content));
            // Views and toasts are touched only on the UI thread.
            runOnUiThread(() -> {
                hideLoading();
                // A null response means no reply at all, and it gets the generic text because it
                // has no message.
                if (response != null && response.success()) {
                    ToastUtils.showToast(this, "提交成功，感谢您的反馈");
                    finish();
                } else {
                    ToastUtils.showToast(this, response == null ? "网络请求失败，请重试！" : response.getMessage());
                }
            });
        });
    }
}
