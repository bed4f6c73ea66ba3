/*
 * Shows a platform AlertDialog with a confirm button and an optional cancel button. It reports the
 * choice to one callback as 0 or 1.
 */
package com.chat.base.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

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
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(sureText, (d, which) -> click.onClick(1))
                .setOnCancelListener(d -> click.onClick(0));
        if (showCancel) {
            // Without showCancel there is no negative button, and only a dismissal reports 0.
            builder.setNegativeButton(TextUtils.isEmpty(cancelText) ? "取消" : cancelText, (d, which) -> click.onClick(0));
        }
        // The buttons exist only once the dialog is shown, so their colours are set after show.
        AlertDialog dialog = builder.show();
        // A colour of 0 keeps the theme's colour for that button.
        if (sureColor != 0) dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(sureColor);
        if (cancelColor != 0) dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelColor);
    }

    public interface IClick {
        void onClick(int index);
    }
}
