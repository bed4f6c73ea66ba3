/*
 * Builds a circular avatar in code: a center-cropped ImageView clipped to an oval background, plus
 * a small status dot pinned to the bottom-end corner. showAvatar picks the given avatar path, or a
 * default path derived from the channel. It turns that path into a URL with WKApiConfig.getShowUrl
 * and loads it with GlideUtils at the view's pixel size. setSize should therefore run first for
 * any size other than the 40 dp fallback.
 */
package com.chat.base.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chat.base.config.WKApiConfig;
import com.chat.base.glide.GlideUtils;

/**
 * 圆形头像：按频道加载头像图片，带在线小圆点（spotView）和在线文字（onlineTv），默认都隐藏。
 */
public class AvatarView extends FrameLayout {

    private final ImageView imageView;
    public View spotView;
    public View onlineTv;
    private int sizePx;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GradientDrawable placeholder = new GradientDrawable();
        placeholder.setShape(GradientDrawable.OVAL);
        placeholder.setColor(Color.parseColor("#DDDDDD"));
        // 背景是圆形，裁剪轮廓取自背景
        imageView.setBackground(placeholder);
        // Clipping uses the background's oval outline, so the loaded bitmap is cut to a circle.
        imageView.setClipToOutline(true);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        spotView = new View(context);
        GradientDrawable spot = new GradientDrawable();
        spot.setShape(GradientDrawable.OVAL);
        spot.setColor(Color.parseColor("#4CD964"));
        // The 1.5 dp border rounds to whole pixels, for example 4 px at density 2.75.
        spot.setStroke(dp(1.5f), Color.WHITE);
        spotView.setBackground(spot);
        spotView.setVisibility(GONE);
        LayoutParams spotLp = new LayoutParams(dp(10), dp(10));
        spotLp.gravity = Gravity.BOTTOM | Gravity.END;
        addView(spotView, spotLp);

        // 在线文字：调用方只隐藏它
        onlineTv = new View(context);
        onlineTv.setVisibility(GONE);
    }

    /** 头像边长（dp） */
    public void setSize(float sizeDp) {
        sizePx = dp(sizeDp);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // A view that has not been added to a parent yet may have no layout params, so new generic
        // ones carrying the size are created.
        if (lp == null) {
            setLayoutParams(new ViewGroup.LayoutParams(sizePx, sizePx));
        } else {
            lp.width = sizePx;
            lp.height = sizePx;
            // Reassigning the same params object requests a new layout with the changed size.
            setLayoutParams(lp);
        }
    }

    public void showAvatar(String channelId, byte channelType) {
        showAvatar(channelId, channelType, null);
    }

    /** avatar 为空时按频道取默认头像地址：群 groups/{id}/avatar，个人 users/{id}/avatar */
    public void showAvatar(String channelId, byte channelType, String avatar) {
        // For example, channel "g1" of type 2 gives "groups/g1/avatar", and any other type gives
        // "users/g1/avatar".
        String path = !TextUtils.isEmpty(avatar) ? avatar
                : (channelType == 2 ? "groups/" : "users/") + channelId + "/avatar";
        // sizePx stays 0 until setSize runs, so the load requests 40 dp.
        int size = sizePx > 0 ? sizePx : dp(40);
        GlideUtils.getInstance().showImg(getContext(), WKApiConfig.getShowUrl(path), size, size, imageView);
    }

    private int dp(float value) {
        // Rounds rather than truncates, so 10 dp at density 2.75 (27.5) becomes 28 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
