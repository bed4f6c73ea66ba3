/*
 * Loads an image into an ImageView through Glide. An http(s) URL that WKMediaUrlHelper says needs
 * auth is wrapped in a GlideUrl carrying the current token header. Other models are passed to
 * Glide unchanged.
 */
package com.chat.base.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.chat.base.config.WKConfig;
import com.chat.base.utils.WKMediaUrlHelper;

/**
 * Glide 图片加载；API 域名下的地址带 `token` 头。
 */
public class GlideUtils {
    private GlideUtils() {
    }

    private static class Holder {
        static final GlideUtils INSTANCE = new GlideUtils();
    }

    public static GlideUtils getInstance() {
        return Holder.INSTANCE;
    }

    public void showImg(Context context, String url, int w, int h, ImageView imageView) {
        // Glide 不能为已销毁的 Activity 发起加载（下载完成后的回调可能晚于页面关闭）
        if (context instanceof Activity && ((Activity) context).isDestroyed()) return;
        Object model = url;
        if (!TextUtils.isEmpty(url) && url.regionMatches(true, 0, "http", 0, 4)
                && WKMediaUrlHelper.needsAuthToken(url)) {
            String token = WKConfig.getInstance().getToken();
            // With no saved token, the plain string is loaded without the header.
            if (!TextUtils.isEmpty(token)) {
                model = new GlideUrl(url, new LazyHeaders.Builder().addHeader("token", token).build());
            }
        }
        RequestBuilder<Drawable> builder = Glide.with(context).load(model);
        // If either size is zero or negative, no override is set and Glide sizes the image from
        // the target view.
        if (w > 0 && h > 0) {
            builder = builder.override(w, h);
        }
        builder.into(imageView);
    }
}
