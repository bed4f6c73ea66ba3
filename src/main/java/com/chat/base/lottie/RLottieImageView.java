/*
 * Extends the Lottie animation view so callers can attach a prepared RLottieDrawable or a raw
 * resource id, sharing one repeat flag between the view and that drawable. The held drawable
 * decides whether playAnimation drives it directly or the view's own animation, and
 * setImageResource clears it. Measurement falls back to an 18dp square, and most methods catch and
 * swallow any Throwable.
 */
package com.chat.base.lottie;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

/**
 * 基于Lottie的ImageView，提供与RLottieImageView兼容的API
 */
public class RLottieImageView extends LottieAnimationView {

    /**
     * Set by setAnimation and cleared by setImageResource; when non-null, playAnimation starts it
     * instead of the view's animation.
     */
    private RLottieDrawable animatedDrawable;
    /**
     * Kept so a drawable attached later gets the same repeat count as one attached earlier.
     */
    private boolean autoRepeat;

    public RLottieImageView(Context context) {
        super(context);
    }

    public RLottieImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RLottieImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 18dp，测量失败或尺寸为0时使用
    private int fallbackSize() {
        // At density 2.0 this gives 36 pixels.
        float density = getResources().getDisplayMetrics().density;
        return Math.round(18f * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Throwable e) {
            // If the superclass measurement throws, the fallback size is offered to both specs and
            // the method returns.
            int fallback = fallbackSize();
            setMeasuredDimension(resolveSize(fallback, widthMeasureSpec), resolveSize(fallback, heightMeasureSpec));
            return;
        }

        if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0) {
            int fallback = fallbackSize();
            // A side below the fallback is raised to it, then resolveSize still respects the spec:
            // at density 2.0 an AT_MOST 100 spec gives 36, an EXACTLY 50 spec gives 50.
            int width = resolveSize(Math.max(getMeasuredWidth(), fallback), widthMeasureSpec);
            int height = resolveSize(Math.max(getMeasuredHeight(), fallback), heightMeasureSpec);
            setMeasuredDimension(width, height);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        try {
            super.setImageDrawable(drawable);
        } catch (Throwable ignored) {
        }
    }

    public void setAutoRepeat(boolean autoRepeat) {
        this.autoRepeat = autoRepeat;
        // INFINITE repeats forever and 0 plays once. It is applied to both the view and the held
        // drawable so they agree.
        int repeatCount = autoRepeat ? LottieDrawable.INFINITE : 0;
        try {
            setRepeatCount(repeatCount);
            if (animatedDrawable != null) {
                animatedDrawable.setRepeatCount(repeatCount);
            }
        } catch (Throwable ignored) {
        }
    }

    public void setAnimation(RLottieDrawable drawable) {
        try {
            animatedDrawable = drawable;
            // The repeat count is set before the drawable is shown, so calling setAutoRepeat
            // before or after setAnimation gives the same result.
            drawable.setRepeatCount(autoRepeat ? LottieDrawable.INFINITE : 0);
            setImageDrawable(drawable);
        } catch (Throwable ignored) {
        }
    }

    public void setAnimation(int resId, int width, int height) {
        try {
            RLottieDrawable drawable = new RLottieDrawable(getContext(), resId, "", width, height);
            setAnimation(drawable);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void setImageResource(int resId) {
        try {
            // Stops any running animation, the held drawable's too, before a static resource
            // replaces it.
            cancelAnimation();
            if (animatedDrawable != null) animatedDrawable.cancelAnimation();
            // Clearing the field makes later playAnimation calls use the view's own animation.
            animatedDrawable = null;
            super.setImageResource(resId);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        try {
            super.setColorFilter(colorFilter);
        } catch (Throwable ignored) {
        }
    }

    public RLottieDrawable getAnimatedDrawable() {
        return animatedDrawable;
    }

    @Override
    public void playAnimation() {
        try {
            if (animatedDrawable != null) {
                // The repeat count is reapplied on every play, then invalidate asks the view to
                // redraw.
                animatedDrawable.setRepeatCount(autoRepeat ? LottieDrawable.INFINITE : 0);
                animatedDrawable.playAnimation();
                invalidate();
            } else {
                super.playAnimation();
            }
        } catch (Throwable ignored) {
        }
    }
}
