package com.chat.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Button;

/**
 * 通用确认对话框。
 */
public class WKDialogUtils {
    private WKDialogUtils() {
    }

    private static class Holder {
        static final WKDialogUtils INSTANCE = new WKDialogUtils();
    }

    public static WKDialogUtils getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * index 0 = 取消（含返回键/点外部关闭），1 = 确定。cancelText 为空时显示“取消”；颜色 0 为默认。
     */
    public void showDialog(Context context, String title, String content, boolean showCancel,
                           String cancelText, String sureText, int cancelColor, int sureColor, IClick click) {
        if (context == null) return;
        if (context instanceof Activity) {
            Activity a = (Activity) context;
            if (a.isFinishing() || a.isDestroyed()) return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        if (!TextUtils.isEmpty(content)) builder.setMessage(content);
        builder.setPositiveButton(TextUtils.isEmpty(sureText) ? "确定" : sureText, (d, which) -> {
            if (click != null) click.onClick(1);
        });
        if (showCancel) {
            builder.setNegativeButton(TextUtils.isEmpty(cancelText) ? "取消" : cancelText, (d, which) -> {
                if (click != null) click.onClick(0);
            });
        }
        builder.setOnCancelListener(d -> {
            if (click != null) click.onClick(0);
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        if (sureColor != 0) {
            Button sure = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (sure != null) sure.setTextColor(sureColor);
        }
        if (showCancel && cancelColor != 0) {
            Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (cancel != null) cancel.setTextColor(cancelColor);
        }
    }

    public interface IClick {
        void onClick(int index);
    }
}
