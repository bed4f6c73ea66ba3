/*
 * Darkens the image while the view is pressed, by reacting to drawable state changes.
 */
package com.chat.base.ui.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** 按下时变暗的 ImageView */
public class FilterImageView extends AppCompatImageView {

    public FilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            // SRC_ATOP lays a translucent black over the image's drawn pixels only. Releasing
            // calls clearColorFilter, which also drops a filter set by other code.
            setColorFilter(0x33000000, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
