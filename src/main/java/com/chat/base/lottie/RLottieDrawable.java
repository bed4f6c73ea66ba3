/*
 * Builds a Lottie drawable from a raw resource loaded synchronously and adds frame accessors,
 * layer recoloring and Drawable start and running calls mapped to Lottie playback. A failed load
 * leaves it without a composition.
 */
package com.chat.base.lottie;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.LottieResult;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

/**
 * 基于Lottie的动画Drawable，提供与RLottieDrawable兼容的API
 */
public class RLottieDrawable extends LottieDrawable {

    public RLottieDrawable(Context context, int rawRes, String cacheKey, 
                          int w, int h, boolean dividedColors, int[] colorReplacement) {
        // Loading runs on the calling thread; a failed result or any thrown error skips
        // composition, bounds and repeat setup.
        try {
            LottieResult<LottieComposition> result = 
                LottieCompositionFactory.fromRawResSync(context, rawRes);
            
            Throwable exception = result.getException();
            LottieComposition composition = result.getValue();
            if (exception != null || composition == null) {
                return;
            }
            
            setComposition(composition);
            // Bounds are clamped to at least 1 by 1, and a repeat count of 0 plays once.
            setBounds(0, 0, Math.max(w, 1), Math.max(h, 1));
            setRepeatCount(0);
        } catch (Throwable ignored) {
        }
    }

    public RLottieDrawable(Context context, int rawRes, String cacheKey, int w, int h) {
        this(context, rawRes, cacheKey, w, h, true, null);
    }

    public int getFramesCount() {
        try {
            // The float maximum frame is truncated and increased by one, so 59.0 gives 60 frames,
            // never fewer than 1.
            return Math.max(1, (int) getMaxFrame() + 1);
        } catch (Throwable e) {
            return 1;
        }
    }

    public int getCurrentFrame() {
        try {
            return getFrame();
        } catch (Throwable e) {
            return 0;
        }
    }

    public void setCurrentFrame(int frame) {
        try {
            int maxFrame = Math.max(0, (int) getMaxFrame());
            // Clamps into 0 through the truncated maximum: with maximum 59.5, frame 75 becomes 59
            // and frame -3 becomes 0.
            int targetFrame = Math.max(0, Math.min(frame, maxFrame));
            setFrame(targetFrame);
        } catch (Throwable ignored) {
        }
    }

    public void setCurrentFrame(int frame, boolean async, boolean restartFinished) {
        setCurrentFrame(frame);
        // With restartFinished the frame is set first, then playback is paused there.
        if (restartFinished) {
            pauseAnimation();
        }
    }

    public void setLayerColor(String layerName, int color) {
        // The globstar segments match the named layer at any depth, replacing its color with a
        // fixed value.
        KeyPath keyPath = new KeyPath("**", layerName, "**");
        addValueCallback(keyPath, LottieProperty.COLOR, 
                        new LottieValueCallback<Integer>(color));
    }

    @Override
    public void start() {
        playAnimation();
    }

    @Override
    public boolean isRunning() {
        return isAnimating();
    }

    @Override
    public Drawable getCurrent() {
        return this;
    }
}
