/*
 * Shows a centered confirmation dialog, 280 dp wide, with a message and two buttons. Chained
 * setters can replace the message and both button labels before the dialog is shown. The
 * constructor inflates the layout and looks up every view, so the setters work right after
 * construction. Each button calls the optional listener first and then dismisses the dialog.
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

public class AddTipsDialog extends Dialog implements View.OnClickListener {

    TextView okButton;
    TextView cancelButton;
    TextView messageText;
    private AddTipsListener listener;

    public AddTipsDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);
        initView();
    }

    private void initView() {
        // The layout must be set first, because the findViewById calls below only find views that
        // belong to the content view.
        setContentView(R.layout.dialog_add_tips);
        Window window = getWindow();
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            lp = window.getAttributes();
        }
        if (lp != null) {
            // The width is fixed at 280 dp converted to pixels, and the height follows the
            // content.
            lp.width = DensityUtils.dp2px(280);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        // This registers the cancel listener through a direct lookup. cancelButton below is the
        // same bt_cancel view, so it needs no second listener.
        findViewById(R.id.bt_cancel).setOnClickListener(this);

        okButton = findViewById(R.id.bt_ok);
        cancelButton = findViewById(R.id.bt_cancel);
        messageText = findViewById(R.id.text1);
        okButton.setOnClickListener(this);
    }

    public AddTipsDialog setCancelText(String cancelText) {
        // Null or empty text keeps the layout's own label. The same rule holds for setMessage and
        // setOkText, and each setter returns this so calls can be chained.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        return this;
    }

    public AddTipsDialog setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }
        return this;
    }

    public AddTipsDialog setOkText(String okText) {
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        }
        return this;
    }

    public AddTipsDialog setListener(AddTipsListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // In both cases the listener is notified before dismiss. Without a listener, either button
        // only closes the dialog.
        switch (v.getId()) {
            case R.id.bt_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
            case R.id.bt_ok:
                if (listener != null) {
                    listener.onOk();
                }
                dismiss();
                break;
            default:
        }
    }

    public interface AddTipsListener {
        void onOk();

        void onCancel();
    }
}
