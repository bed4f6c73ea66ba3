package com.chat.base.ui.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * 圆形勾选框：可选圆环边框；选中时可填充底色并画出勾选图。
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
    private int sizePx;
    // 选中程度 0..1，用于动画
    private float progress;
    private ValueAnimator animator;

    public CheckBox(Context context) {
        this(context, null);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ACCENT);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(1.5f));
        borderPaint.setColor(BORDER);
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
        sizePx = Math.round(dp(sizeDp));
        requestLayout();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        float target = checked ? 1f : 0f;
        if (animate && isAttachedToWindow() && progress != target) {
            animator = ValueAnimator.ofFloat(progress, target);
            animator.setDuration(150);
            animator.addUpdateListener(a -> {
                progress = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            progress = target;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (sizePx > 0) {
            setMeasuredDimension(resolveSize(sizePx, widthMeasureSpec), resolveSize(sizePx, heightMeasureSpec));
        } else {
            int def = Math.round(dp(22));
            setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - borderPaint.getStrokeWidth();
        if (hasBorder) {
            borderPaint.setColor(checked ? ACCENT : BORDER);
            canvas.drawCircle(cx, cy, radius, borderPaint);
        }
        if (progress <= 0f) return;
        if (drawBackground) {
            canvas.drawCircle(cx, cy, radius * progress, fillPaint);
        }
        if (checkDrawable != null) {
            int half = Math.round(radius * progress);
            checkDrawable.setBounds(Math.round(cx) - half, Math.round(cy) - half,
                    Math.round(cx) + half, Math.round(cy) + half);
            checkDrawable.setAlpha(Math.round(255 * progress));
            checkDrawable.draw(canvas);
        }
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
