/*
 * Shows a first-launch consent dialog that cannot be cancelled, with two tappable, blue agreement
 * links in its body, and reports the user's choice through ProtocolChoiceListener. The layout is
 * built in onCreate via initView, so the views exist only once the dialog is shown. Its width is
 * 88% of the screen width from getScreenWidth. Both buttons dismiss the dialog and then call the
 * listener, so setListener must be called before the user can tap, because onClick does not check
 * for null.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.util.AppInfoUtils;

public class FirstProtocolDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ProtocolChoiceListener listener;

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics outMetrics = context
                .getApplicationContext().getResources().getDisplayMetrics();

        return outMetrics.widthPixels;
    }

    public FirstProtocolDialog(Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
    }

    private void initView() {
        setContentView(R.layout.dialog_first_protocol);
        // Blocks dismissal by the back key and by touching outside, so the dialog closes only
        // through one of the two buttons, each of which calls the listener.
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The cast truncates: on a 1080 px wide screen this gives (int)(1080 * 0.88) =
            // (int)950.4 = 950 px.
            layoutParams.width = (int) (getScreenWidth(context) * 0.88);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }

        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvContent = findViewById(R.id.tvContent);
        tvTitle.getPaint().setFakeBoldText(true);
        //多色文字
        SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder();
        String appName = AppInfoUtils.getAppName();
        spanStrBuilder.append("欢迎您使用").append(appName).append("\n").append("我们非常重视您的隐私和个人信息保护，请您充分阅读并理解《用户协议》和《隐私政策》各条款，包括但不限于：为了更好的向你提供服务，我们需要收集你的设备标识、操作日志等信息。\n以下为需要申请的权限：\n").append("首页功能中需获取定位权限，用于显示实时位置经纬度；");
        ClickableSpan spnUser = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Index 0 opens the document behind the user-agreement link and index 1 the one
                // behind the privacy link.
                ProtocolActivity.start(context, 0);
            }
        };
        ClickableSpan spnPrivate = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ProtocolActivity.start(context, 1);
            }
        };
        // The offsets are counted by hand from the fixed text above. The 5 greeting characters,
        // the app name, 1 newline and 27 characters before the first bracket give 33 + name
        // length. Each bracketed title is 6 characters long, with one joining character between
        // the two, so any edit to the literal text must update these numbers.
        int agreementBeginIndex = 33 + appName.length();
        int userAgreementEndIndex = agreementBeginIndex + 6;
        int privacyBeginIndex = userAgreementEndIndex + 1;
        int privacyEndIndex = privacyBeginIndex + 6;
        spanStrBuilder.setSpan(spnUser, agreementBeginIndex, userAgreementEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStrBuilder.setSpan(spnPrivate, privacyBeginIndex, privacyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(spanStrBuilder);
        //设置文字颜色
        spanStrBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, 85 + 6 + appName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStrBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#005BDD")), agreementBeginIndex, userAgreementEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStrBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#005BDD")), privacyBeginIndex, privacyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps on the ClickableSpans to their onClick; without it the
        // links are drawn but do nothing.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // The text is set again so that the view shows the builder with the colour spans added
        // after the first setText.
        tvContent.setText(spanStrBuilder);

        findViewById(R.id.tvPrimary).setOnClickListener(this);
        findViewById(R.id.tvSecondary).setOnClickListener(this);
    }

    public FirstProtocolDialog setListener(ProtocolChoiceListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.tvPrimary:
                listener.onPrimaryClick();
                break;
            case R.id.tvSecondary:
                listener.onSecondaryClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public interface ProtocolChoiceListener {
        void onSecondaryClick();

        void onPrimaryClick();
    }
}
