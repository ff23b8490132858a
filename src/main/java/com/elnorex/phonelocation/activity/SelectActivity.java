/*
 * Entry screen for users without a cached login: it shows the app name and version and offers
 * login or registration. Login is started for a result, and only a result code of 1001 moves on to
 * MainActivity and closes this screen. Registration is started without a result, so returning from
 * it leaves the user here to log in.
 */
package com.elnorex.phonelocation.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.util.AppInfoUtils;

public class SelectActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView loginText;
    private TextView registerText;
    private TextView nameText;
    private TextView versionText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select;
    }

    @Override
    protected void initViews() {

        loginText = findViewById(R.id.tvLogin);
        registerText = findViewById(R.id.tvRegister);
        nameText = findViewById(R.id.tvName);
        versionText = findViewById(R.id.tvVersionName);

        AppInfoUtils.applyButtonStyle(loginText);
        AppInfoUtils.applyButtonStyle(registerText);
        nameText.setText(AppInfoUtils.getAppName());
        versionText.setText("V" + AppInfoUtils.getVersionName());


        loginText.setOnClickListener(this);
        registerText.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Checks the result code, not the request code; any other result keeps this screen open.
        if (resultCode == 1001) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tvLogin:
                startActivityForResult(new Intent(context, LoginActivity.class), 1001);
                break;
            case R.id.tvRegister:
                startActivity(new Intent(context, RegisterActivity.class));
                break;


        }


    }
}
