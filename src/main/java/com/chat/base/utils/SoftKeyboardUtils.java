/*
 * Focuses an EditText, then asks the input method to show the keyboard for it.
 */
package com.chat.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具。
 */
public class SoftKeyboardUtils {
    private SoftKeyboardUtils() {
    }

    private static class Holder {
        static final SoftKeyboardUtils INSTANCE = new SoftKeyboardUtils();
    }

    public static SoftKeyboardUtils getInstance() {
        return Holder.INSTANCE;
    }

    /** 让输入框获得焦点并弹出软键盘 */
    public void showSoftKeyBoard(Activity activity, EditText editText) {
        // Focus is requested first because the input method shows the keyboard for the focused
        // view. SHOW_IMPLICIT marks the request as not made explicitly by the user.
        editText.requestFocus();
        // 视图可能尚未挂到窗口，投递到下一帧再弹出
        editText.post(() -> ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT));
    }
}
