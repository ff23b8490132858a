package com.elnorex.phonelocation.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, String text) {
        showWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text) {
        showWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    public static void showTip(Context context, String text) {
        showWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    public static void showWithDuration(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
