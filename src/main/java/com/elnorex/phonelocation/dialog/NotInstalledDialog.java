/*
 * Shows a centred notice with a replaceable message, a QR code and confirm, cancel and share
 * buttons. Touching outside does not close it. initView runs in the constructor, reads the
 * configured download URL from CacheUtils and draws the QR code, so setMessage and setListener can
 * be chained before show(). The stored downloadUrl decides which AppLinkUtils share variant
 * shareApp uses. Every button dismisses the dialog after its action.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.AppInfoUtils;
import com.elnorex.phonelocation.util.AppLinkUtils;
import com.elnorex.phonelocation.util.DensityUtils;
import com.elnorex.phonelocation.util.QrCodeUtils;

public class NotInstalledDialog extends Dialog implements View.OnClickListener {
    private Context context;
    TextView messageText;
    private String downloadUrl;
    private NotInstalledListener listener;

    public NotInstalledDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_not_install_tips);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            layoutParams = window.getAttributes();
        }
        if (layoutParams != null) {
            layoutParams.width = DensityUtils.dp2px(280);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }

        messageText = findViewById(R.id.text1);

        findViewById(R.id.bt_ok).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
        findViewById(R.id.btShare).setOnClickListener(this);
        ImageView imageView = findViewById(R.id.imageView);
        // Falls back to the empty string when the key is absent, and shareApp treats that as no
        // URL.
        downloadUrl = CacheUtils.getLoginData().getConfig("app_download_url", "");


        // The QR code encodes the app name, not downloadUrl.
        setQrCode(imageView, AppInfoUtils.getAppName());
    }

    private void shareApp() {
        // TextUtils.isEmpty is true for both null and "", so either one selects the variant
        // without a download URL.
        if (TextUtils.isEmpty(downloadUrl)) {
            AppLinkUtils.shareWithoutDownloadUrl(context);
        } else {
            AppLinkUtils.shareWithDownloadUrl(context);
        }
    }

    private void setQrCode(ImageView imageView, String content) {
        // A square of 120 dp on each side, converted to pixels for both width and height.
        Bitmap qrBitmap = QrCodeUtils.createQrCodeBitmap(content, DensityUtils.dp2px(120), DensityUtils.dp2px(120),
                null);
        imageView.setImageBitmap(qrBitmap);
    }

    public NotInstalledDialog setMessage(String message) {
        // A null or empty message leaves the text from the layout in place.
        if (!TextUtils.isEmpty(message))
            messageText.setText(message);
        return this;
    }

    public NotInstalledDialog setListener(NotInstalledListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // bt_ok reports onCancel and bt_cancel reports onNegativeClick. The listener is optional,
        // and sharing needs none.
        if (id == R.id.bt_ok) {
            if (listener != null) {
                listener.onCancel();
            }
        } else if (id == R.id.bt_cancel) {
            if (listener != null) {
                listener.onNegativeClick();
            }
        } else if (id == R.id.btShare) {
            shareApp();
        }
        // Dismissal follows every branch, including share, so the share action is started as the
        // dialog closes.
        dismiss();
    }

    public interface NotInstalledListener {
        void onNegativeClick();

        void onCancel();
    }
}
