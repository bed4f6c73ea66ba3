/*
 * Adds nothing to AppCompatEditText beyond the XML constructor, so layouts can declare it by this
 * name.
 */
package com.chat.base.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** 聊天输入框 */
public class ContactEditText extends AppCompatEditText {

    public ContactEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
