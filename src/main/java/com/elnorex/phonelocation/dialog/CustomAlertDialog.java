/*
 * Builds an AlertDialog around an inflated view that holds a title, a content text, a primary
 * button and an optional secondary button. The Builder inflates the view and creates an
 * AlertDialog.Builder in its constructor. Its setters then adjust the labels, the callback and
 * cancelability. show binds the labels, creates and shows the dialog, and wraps it. The Builder is
 * also the click listener for both buttons: it routes clicks to a ButtonCallback and by default
 * dismisses. When requireOverlay is true, show switches the window to an overlay type or sends the
 * user to the overlay permission settings.
 */
package com.elnorex.phonelocation.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.util.AppInfoUtils;

/**
 * Wrapper returned by Builder.show. It keeps only the built AlertDialog and its content view.
 */
public class CustomAlertDialog {
    private AlertDialog dialog;
    private View contentView;

    /**
     * Only the built dialog and its content view are kept.
     */
    public CustomAlertDialog(Builder builder) {
        dialog = builder.dialog;
        contentView = builder.view;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public interface ButtonCallback {
        void onSecondary();

        void onPrimary();
    }

    /**
     * Lets a caller implement only onPrimary, so a secondary click does nothing. The class is
     * still abstract because onPrimary has no body.
     */
    public static abstract class EmptyCallback implements ButtonCallback {
        @Override
        public void onSecondary() {
        }
    }

    public static class Builder implements View.OnClickListener {
        private final Context context;
        private final String title;
        private final String content;
        private int titleColor;
        private int contentColor;
        private int primaryColor;
        private final String primaryText;
        private String secondaryText;
        private TextView primaryButton;
        private TextView secondaryButton;
        /**
         * When false, a click calls the callback but leaves the dialog open.
         */
        private boolean autoDismiss = true;
        private ButtonCallback callback;
        /**
         * Stays null until show creates it. onClick uses it to dismiss, and
         * requestOverlayPermission sets its window type.
         */
        private AlertDialog dialog;
        /**
         * Recreated on every initView, so any option applied to an earlier instance is lost.
         */
        private AlertDialog.Builder builder;
        private View view;
        private TextView titleText;
        private TextView contentText;
        // true:以悬浮窗类型显示对话框
        private boolean requireOverlay = false;

        /**
         * The view is inflated here, so title and content are fixed at construction. Button labels
         * are applied only in show.
         */
        public Builder(Context context, String title, String content, String primaryText) {
            this.context = context;
            this.title = title;
            this.content = content;
            this.primaryText = primaryText;
            initView(-100);
        }

        /**
         * This runs inside show, so setSecondaryText still takes effect after construction. A null
         * secondary text hides that button with GONE; otherwise the button is made visible with
         * the text.
         */
        private void bindText() {
            primaryButton.setText(primaryText);
            if (secondaryText != null) {
                secondaryButton.setText(secondaryText);
            }
            secondaryButton.setVisibility(secondaryText == null ? View.GONE : View.VISIBLE);
        }

        public Builder setSecondaryText(String secondaryText) {
            this.secondaryText = secondaryText;
            return this;
        }

        /**
         * Re-inflates with the compact layout (same ids); call before setNotCancelable.
         */
        public Builder applyCompactStyle() {
            // Replaces both view and builder. Title and content are set again from the stored
            // fields.
            initView(R.layout.dialog_compact);
            return this;
        }

        private void requestOverlayPermission() {
            // Picks the window type by API level: TYPE_APPLICATION_OVERLAY from Android O, and
            // TYPE_SYSTEM_ALERT below that. From KitKat up to O, a missing overlay permission
            // opens the settings screen and shows a toast, but the type is still set. Call this
            // only after dialog has been created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (!AppInfoUtils.hasOverlayPermission(context)) {
                    AppInfoUtils.openOverlaySettings(context);
                    Toast.makeText(context, "请打开" + AppInfoUtils.getAppName() + "悬浮窗权限", Toast.LENGTH_LONG).show();
                }
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }

        @SuppressLint("InflateParams")
        private void initView(int layoutId) {
            // The constructor passes -100 to mean the default layout. Any other value is used as a
            // layout resource id.
            if (layoutId == -100) {
                view = LayoutInflater.from(context).inflate(R.layout.dialog_base_textview,
                        null);
            } else {
                view = LayoutInflater.from(context).inflate(layoutId, null);
            }

            titleText = view.findViewById(R.id.tv_title);
            titleText.setText(title);
            contentText = view.findViewById(R.id.tv_content);
            contentText.setText(content);

            primaryButton = view.findViewById(R.id.tv_primary);
            secondaryButton = view.findViewById(R.id.tv_secondary);
            primaryButton.setOnClickListener(this);
            secondaryButton.setOnClickListener(this);
            // A fresh AlertDialog.Builder is created for each inflation and holds only the view.
            builder = new AlertDialog.Builder(context).setView(view);
        }

        @SuppressLint("NewApi")
        public CustomAlertDialog show(boolean isNeedCanceledOnTouchOutside) {
            bindText();
            dialog = builder.create();
            // Only false is applied. Passing true leaves the dialog's own default untouched.
            if (!isNeedCanceledOnTouchOutside) {
                dialog.setCanceledOnTouchOutside(isNeedCanceledOnTouchOutside);
            }

            if (requireOverlay) {
                // From Android M, missing permission leads to the toast and the settings screen
                // instead of a type change. The dialog is still shown afterwards with its normal
                // window type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(context)) {
                        Toast.makeText(context, "请打开" + AppInfoUtils.getAppName() + "悬浮窗权限",
                                Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                    } else {
                        requestOverlayPermission();
                    }
                } else {
                    requestOverlayPermission();
                }
            }

            dialog.show();
            // The wrapper is built after show, so it carries the created dialog.
            return new CustomAlertDialog(this);
        }

        /**
         * 设置不能通过back取消
         */
        public Builder setNotCancelable() {
            // Applies only to the current AlertDialog.Builder. A later applyCompactStyle replaces
            // that builder and drops this setting.
            builder.setCancelable(false);
            return this;
        }

        @Override
        public void onClick(View v) {
            // With no callback, a click only dismisses. With a callback, the callback runs first,
            // and then the dialog is dismissed unless autoDismiss is false. Clicks can only arrive
            // after show, so dialog is set by then.
            switch (v.getId()) {
                case R.id.tv_primary:
                    if (callback == null) {
                        dialog.dismiss();
                    } else if (!autoDismiss) {
                        callback.onPrimary();
                    } else {
                        callback.onPrimary();
                        dialog.dismiss();
                    }
                    break;
                case R.id.tv_secondary:
                    if (callback == null) {
                        dialog.dismiss();
                    } else if (!autoDismiss) {
                        callback.onSecondary();
                    } else {
                        callback.onSecondary();
                        dialog.dismiss();
                    }
                    break;
                default:
            }
        }

        public Builder setCallback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
