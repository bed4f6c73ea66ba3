/*
 * Process-wide singleton that holds the application Context and the logged-in user. The user is
 * stored as one fastjson string in SharedPreferences through WKSharedPreferencesUtil. setContext
 * must run before any user read or write, because preference access goes through getContext.
 */
package com.chat.base.config;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.chat.base.entity.UserInfoEntity;

/**
 * 应用上下文与登录用户信息。
 */
public class WKConfig {
    private static final String SP_USER_INFO = "wk_user_info";

    private Context context;

    private WKConfig() {
    }

    private static class Holder {
        static final WKConfig INSTANCE = new WKConfig();
    }

    public static WKConfig getInstance() {
        return Holder.INSTANCE;
    }

    public void setContext(Context ctx) {
        // Keeping only the application context avoids holding an Activity for the life of the
        // process.
        context = ctx.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /** 当前用户；未登录时返回空实体，从不为 null */
    public UserInfoEntity getUserInfo() {
        // The string is read and parsed again on each call, so getUid and getToken reflect a
        // saveUserInfo at once. An empty string means no user has been saved.
        String json = WKSharedPreferencesUtil.getInstance().getSP(SP_USER_INFO);
        UserInfoEntity user = TextUtils.isEmpty(json) ? null : JSON.parseObject(json, UserInfoEntity.class);
        return user != null ? user : new UserInfoEntity();
    }

    public void saveUserInfo(UserInfoEntity userInfo) {
        WKSharedPreferencesUtil.getInstance().putSP(SP_USER_INFO, JSON.toJSONString(userInfo));
    }

    public String getUid() {
        String uid = getUserInfo().uid;
        return uid == null ? "" : uid;
    }

    public String getToken() {
        String token = getUserInfo().token;
        return token == null ? "" : token;
    }
}
