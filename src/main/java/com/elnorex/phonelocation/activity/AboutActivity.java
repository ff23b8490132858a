/*
 * Shows the app's name and its version name prefixed with "V", under a toolbar with a back arrow.
 */
package com.elnorex.phonelocation.activity;

import android.widget.TextView;

import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.util.AppInfoUtils;

public class AboutActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews() {
        initToolbar();
        // Activity.setTitle calls onTitleChanged, which BaseActivity uses to copy this text into
        // the toolbar title view.
        setTitle("关于我们");
        ((TextView) findViewById(R.id.tvName)).setText(AppInfoUtils.getAppName());
        ((TextView) findViewById(R.id.tvVersion)).setText("V" + AppInfoUtils.getVersionName());
    }
}
