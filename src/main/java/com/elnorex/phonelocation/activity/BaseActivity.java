/*
 * Base for the app's screens. onCreate records the activity with MyApplication, inflates the
 * layout id the subclass returns, then calls initViews, so subclasses build their views there
 * rather than in onCreate. initToolbar shows the back arrow when the layout has one and pushes the
 * current title into the toolbar_title view. Later setTitle calls reach that view through
 * onTitleChanged. One lazily created ProgressDialog serves showLoading and hideLoading.
 */
package com.elnorex.phonelocation.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.elnorex.phonelocation.MyApplication;
import com.wsw.shoujidingwei.R;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected Context context;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initViews, so subclasses can already use context there.
        context = this;
        MyApplication.addActivity(this);
        setContentView(getLayoutId());
        initViews();
    }

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected void initToolbar() {
        // Layouts without ivReturn get no back arrow, and the call still updates the title.
        View back = findViewById(R.id.ivReturn);
        if (back != null) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(v -> finish());
        }
        onTitleChanged(getTitle(), getTitleColor());
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        TextView titleView = findViewById(R.id.toolbar_title);
        // Null when the layout has no toolbar_title view, in which case only the framework title
        // changes.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void showLoading() {
        showLoading(null, "加载中...", true);
    }

    /**
     * Reuses one dialog. A call while it is already visible only replaces its title, message and
     * cancelable flag.
     */
    public void showLoading(String title, String message, boolean cancelable) {
        if (loading == null) {
            loading = new ProgressDialog(this);
            loading.setCanceledOnTouchOutside(false);
        }
        loading.setTitle(title);
        loading.setMessage(message);
        loading.setCancelable(cancelable);
        // Never calls show() on a visible dialog, and never once finish() has been called.
        if (!loading.isShowing() && !isFinishing()) {
            loading.show();
        }
    }

    public void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        MyApplication.removeActivity(this);
        // Dismissing before super.onDestroy keeps the dialog from outliving the activity's window.
        hideLoading();
        super.onDestroy();
    }
}
