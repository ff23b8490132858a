/*
 * Shows one of three agreement pages chosen by the "type" extra: 1 for the privacy policy, 2 for
 * the membership agreement, and any other value for the user agreement. The page loads in a
 * WebView whose script can read the app name, company name and support QQ through a registered
 * JsInterface. An optional bottom bar enables OK only while its checkbox is ticked. The first time
 * OK is pressed it opens SelectActivity and stores a flag so that this happens only once.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.util.AppInfoUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

public class ProtocolActivity extends BaseActivity {

    /**
     * A missing extra leaves 0, which selects the user agreement.
     */
    private int protocolType = 0;
    /**
     * Controls the bottom confirm bar; start always passes false for it.
     */
    private boolean showBottom = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_protocol;
    }

    /**
     * Starts the screen without the bottom bar; the type value chooses the page as described for
     * protocolType.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("isShowBottom", false);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        initToolbar();
        if (getIntent() != null) {
            protocolType = getIntent().getIntExtra("type", 0);
            showBottom = getIntent().getBooleanExtra("isShowBottom", false);
        }
        TextView tvProtocol = findViewById(R.id.tvProtocol);
        if (protocolType == 1) {
            setTitle("隐私政策");
            tvProtocol.setText("《隐私政策协议》已阅读");
        }else if (protocolType==2)
        {
            setTitle("会员服务协议");
            tvProtocol.setText("《会员服务协议》已阅读");
        }
        else {
            setTitle("用户协议");
            tvProtocol.setText("《用户使用协议》已阅读");
        }

        LinearLayout llBottomContainer = findViewById(R.id.llBottomContainer);
        llBottomContainer.setVisibility(showBottom ? View.VISIBLE : View.GONE);
        AppCompatCheckBox cbProtocol = findViewById(R.id.cbProtocol);
        Button okButton = findViewById(R.id.bt_ok);
        cbProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // OK is enabled exactly while the agreement checkbox is ticked.
                okButton.setEnabled(isChecked);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first OK opens SelectActivity and stores "is_read_protocol"; every OK,
                // first or later, closes this screen.
                if (!(Boolean) SharePreferenceUtils.get("is_read_protocol", false)) {
                    startActivity(new Intent(ProtocolActivity.this, SelectActivity.class));
                    SharePreferenceUtils.put("is_read_protocol", true);
                }
                finish();
            }
        });
        findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // The bridge is registered before any page loads, under the name the page script uses.
        // JavaScript is enabled just below, so the script can call the three getters.
        webView.addJavascriptInterface(new JsInterface(this, AppInfoUtils.getAppName(), AppInfoUtils.getMetaData("COMPANY_NAME"), AppInfoUtils.getMetaData("KEFU_QQ")), "DuanZiObject");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (protocolType == 1) {
            setTitle("隐私政策");
            tvProtocol.setText("《隐私政策协议》已阅读");
            // The remote pages receive the same app name, company name and support QQ as query
            // parameters n, gs and qq; the default page loads from the app's local assets instead.
            webView.loadUrl("https://docs.example/phonelocation.html?n=" + AppInfoUtils.getAppName() + "&gs=" + AppInfoUtils.getMetaData("COMPANY_NAME") + "&qq=" + AppInfoUtils.getMetaData("KEFU_QQ"));
        }else if (protocolType==2)
        {
            setTitle("会员服务协议");
            tvProtocol.setText("《会员服务协议》已阅读");
            webView.loadUrl("https://docs.example/vip_agreement.html?n=" + AppInfoUtils.getAppName() + "&gs=" + AppInfoUtils.getMetaData("COMPANY_NAME") + "&qq=" + AppInfoUtils.getMetaData("KEFU_QQ"));
        }
        else {
            setTitle("用户协议");
            tvProtocol.setText("《用户使用协议》已阅读");
            webView.loadUrl("file:///android_asset/protocol.html");
        }

    }


    public static class JsInterface {
        private String appName;
        private String companyName;
        private String keFuQq;

        public JsInterface(Context context, String appName, String companyName, String keFuQq) {
            this.appName = appName;
            this.companyName = companyName;
            this.keFuQq = keFuQq;
        }

        @JavascriptInterface
        public String getAppName() {
            return appName;
        }

        @JavascriptInterface
        public String getCompanyName() {
            return companyName;
        }


        @JavascriptInterface
        public String getKeFuQQ() {
            return keFuQq;
        }

    }
}
