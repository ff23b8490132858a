/*
 * Shows a full-height consent dialog that loads the privacy page in a WebView and lets the user
 * agree only while a checkbox is ticked. The outcome goes through PrivacyProtocolListener.
 * initView runs in the constructor. It sizes the window to 90% of the screen width and ties the
 * confirm button's enabled state to the checkbox. It then exposes a ProtocolActivity.JsInterface
 * to the page and loads a URL built from the app name and two AppInfoUtils.getMetaData values.
 * Both buttons call the optional listener and then dismiss.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.util.AppInfoUtils;
import com.elnorex.phonelocation.util.ScreenUtils;

public class PrivacyProtocolDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private PrivacyProtocolListener listener;
    private AppCompatCheckBox protocolCheckBox;

    public PrivacyProtocolDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_protocol);
        // Touches outside are ignored, but the dialog stays cancelable, so the back key can still
        // close it without calling either listener method.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            layoutParams = window.getAttributes();
        }
        if (layoutParams != null) {
            // For example, (int)(1080 * 0.9) = 972 px on a 1080 px screen, and the height fills
            // the parent.
            layoutParams.width = (int) (ScreenUtils.getScreenWidth(context) * 0.9);
            layoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;
            window.setAttributes(layoutParams);
        }
        final Button confirmBtn = findViewById(R.id.bt_ok);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
        TextView tvName = findViewById(R.id.toolbar_title);
        // Hidden so that the title bar shows only the app name.
        findViewById(R.id.ivReturn).setVisibility(View.GONE);
        tvName.setText(AppInfoUtils.getAppName());

        confirmBtn.setOnClickListener(this);
        protocolCheckBox = findViewById(R.id.cbProtocol);
        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The confirm button is enabled exactly while the box is checked; its state before
                // the first change comes from the layout.
                confirmBtn.setEnabled(isChecked);
            }
        });


        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        ProtocolActivity.JsInterface jsInterface = new ProtocolActivity.JsInterface(context, AppInfoUtils.getAppName(), AppInfoUtils.getMetaData("COMPANY_NAME"),
                AppInfoUtils.getMetaData("KEFU_QQ"));
        // Registered before loadUrl so that scripts on the loaded page can reach the object under
        // the name DuanZiObject.
        webView.addJavascriptInterface(jsInterface, "DuanZiObject");


        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setDatabaseEnabled(true);//开启数据库缓存
        webSettings.setGeolocationEnabled(true);

        // JavaScript must be on for the page to use the injected interface, and DOM storage lets
        // its scripts keep local data.
        webSettings.setJavaScriptEnabled(true);  //支持js
        webSettings.setDomStorageEnabled(true);  //打开本地缓存提供JS调用
        // The query values come from the same sources, in the same order, as the three JsInterface
        // arguments above.
        String url = String.format("https://privacy.example/phonelocation.html?n=%s&gs=%s&qq=%s", AppInfoUtils.getAppName(), AppInfoUtils.getMetaData("COMPANY_NAME"),
                AppInfoUtils.getMetaData("KEFU_QQ"));
        webView.loadUrl(url);
    }

    public PrivacyProtocolDialog setListener(PrivacyProtocolListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch calls the listener before dismiss, so the callback runs while the dialog is
        // still showing.
        if (id == R.id.bt_ok) {
            if (listener != null) {
                listener.onAgree();
            }
            dismiss();
        } else if (id == R.id.bt_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        }
    }

    public interface PrivacyProtocolListener {
        void onCancel();

        void onAgree();
    }
}
