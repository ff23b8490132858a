/*
 * Shows a small centred chooser of three navigation apps for a stored LatLng. Tapping an entry
 * asks MapNavigationHelper whether that app is installed, then either starts navigation to the
 * position or shows a short toast. The view is built in the constructor, so setPosition can be
 * chained before show(). Every tap dismisses the dialog after its action, including a tap on an
 * app that is missing.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.help.MapNavigationHelper;
import com.elnorex.phonelocation.util.DensityUtils;

public class MapChooserDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Destination for navigation; it stays null unless setPosition is called and is passed to the
     * helper unchanged.
     */
    private LatLng position;

    TextView tvTencent;
    TextView tvAmap;
    TextView tvBaidu;

    public MapChooserDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_map_tips);
        // Unlike the consent dialogs, this one closes when the user touches outside it.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            layoutParams = window.getAttributes();
        }
        if (layoutParams != null) {
            // Fixed 280 dp width converted to pixels, while the height follows the content.
            layoutParams.width = DensityUtils.dp2px(280);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }

        tvTencent = findViewById(R.id.tvTencent);
        tvAmap = findViewById(R.id.tvAmap);
        tvBaidu = findViewById(R.id.tvBaidu);

        tvTencent.setOnClickListener(this);
        tvAmap.setOnClickListener(this);
        tvBaidu.setOnClickListener(this);
    }

    public MapChooserDialog setPosition(LatLng position) {
        this.position = position;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvAmap) {
            if (MapNavigationHelper.isAmapInstalled(context)) {
                MapNavigationHelper.navigateWithAmap(context, position);
            } else {
                Toast.makeText(context, "未安装高德地图", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.tvBaidu) {
            if (MapNavigationHelper.isBaiduMapInstalled(context)) {
                MapNavigationHelper.navigateWithBaiduMap(context, position);
            } else {
                Toast.makeText(context, "未安装百度地图", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.tvTencent) {
            if (MapNavigationHelper.isTencentMapInstalled(context)) {
                MapNavigationHelper.navigateWithTencentMap(context, position, "");
            } else {
                Toast.makeText(context, "未安装腾讯地图", Toast.LENGTH_SHORT).show();
            }
        }
        // Runs after whichever branch ran, and also for an unmatched view id.
        dismiss();
    }
}
