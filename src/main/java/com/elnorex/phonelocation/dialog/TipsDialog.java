/*
 * Shows a centered confirmation dialog, 280 dp wide, with a message and OK/cancel buttons. Chained
 * setters can change the message and both labels. Touching outside does not close it; only a
 * button click does, after the optional listener is notified.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.util.DensityUtils;

public class TipsDialog extends Dialog implements View.OnClickListener {

    private TextView okButton;
    private TextView cancelButton;
    TextView messageText;
    private TipsListener listener;

    public TipsDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_add_tips2);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            lp = window.getAttributes();
        }
        if (lp != null) {
            lp.width = DensityUtils.dp2px(280);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        // All views are looked up in the constructor, so the setters can run before show.
        messageText = findViewById(R.id.tvDes);
        okButton = findViewById(R.id.bt_ok);
        okButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.bt_cancel);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Unlike setMessage, this applies null or empty text as given, which clears the label.
     * setOkText behaves the same way.
     */
    public TipsDialog setCancelText(String cancelText) {
        if (cancelButton != null){
            cancelButton.setText(cancelText);
        }
        return this;
    }

    public TipsDialog setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }
        return this;
    }

    public TipsDialog setOkText(String okText) {
        if (okButton != null){
            okButton.setText(okText);
        }
        return this;
    }

    public TipsDialog setListener(TipsListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                if (listener != null) listener.onCancel();
                break;
            case R.id.bt_ok:
                if (listener != null) listener.onOk();
                break;
            default:
        }
        // dismiss sits outside the switch, so every click routed here closes the dialog after the
        // matching listener method runs.
        dismiss();
    }

    public interface TipsListener {
        void onOk();

        void onCancel();
    }
}
