/*
 * Hosts SettingFragment under a toolbar titled for this screen.
 */
package com.elnorex.phonelocation.activity;

import android.view.View;

import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.fragment.SettingFragment;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews() {
        initToolbar();
        setTitle("我的");


        // replace puts a new SettingFragment into fragment_container on each initViews, and the
        // commit is allowed even after state is saved.
        getSupportFragmentManager().beginTransaction().replace(
                R.id.fragment_container,
                new SettingFragment()
        ).commitAllowingStateLoss();
    }


}
