/*
 * Draws a round check view entirely in onDraw: an optional ring, and, only when checked, an
 * optional filled disc and a drawable sized to the circle. Each setter stores its flag, drawable
 * or state and calls invalidate, so the next draw shows the change.
 */
package com.chat.base.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

/**
 * 圆形勾选框：可选圆环边框；选中时可填充底色并画出勾选图（不做动画）。
 */
public class CheckBox extends View {

    private static final int ACCENT = Color.parseColor("#2F80ED");
    private static final int BORDER = Color.parseColor("#C7C7CC");

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable checkDrawable;
    private boolean drawBackground;
    private boolean hasBorder;
    private boolean checked;

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(ACCENT);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 1.5dp converted to pixels, and onDraw subtracts this width from the circle
        // radius.
        borderPaint.setStrokeWidth(1.5f * getResources().getDisplayMetrics().density);
    }

    public void setResId(Context context, int drawableRes) {
        checkDrawable = ContextCompat.getDrawable(context, drawableRes);
        invalidate();
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
        invalidate();
    }

    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
        invalidate();
    }

    /** 边长（dp） */
    public void setSize(int sizeDp) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Converts with the screen density and rounds, so 20dp at density 2.75 gives 55px. It
        // edits the view's existing layout params in place and reapplies them, so the view must
        // already have params.
        lp.width = lp.height = Math.round(sizeDp * getResources().getDisplayMetrics().density);
        setLayoutParams(lp);
    }

    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the shorter side minus the whole stroke width. For example, 48x40 px with a 3px
        // stroke gives 20 - 3 = 17. A stroke is centred on its path, so this keeps the ring inside
        // the view.
        float radius = Math.min(cx, cy) - borderPaint.getStrokeWidth();
        if (hasBorder) {
            // The ring uses the accent colour when checked and the grey border colour otherwise.
            borderPaint.setColor(checked ? ACCENT : BORDER);
            canvas.drawCircle(cx, cy, radius, borderPaint);
        }
        // When unchecked, drawing stops after the ring, so the fill and the drawable appear only
        // when checked.
        if (!checked) return;
        if (drawBackground) {
            canvas.drawCircle(cx, cy, radius, fillPaint);
        }
        if (checkDrawable != null) {
            int r = Math.round(radius);
            // The bounds are the square around the circle. They are recomputed on each draw, so
            // the drawable follows size changes.
            checkDrawable.setBounds(Math.round(cx) - r, Math.round(cy) - r, Math.round(cx) + r, Math.round(cy) + r);
            checkDrawable.draw(canvas);
        }
    }
}
