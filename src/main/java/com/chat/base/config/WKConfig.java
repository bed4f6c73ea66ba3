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

    private volatile Context context;
    // 解析缓存：仅当保存的 JSON 变化时重新解析
    private String cachedJson;
    private UserInfoEntity cachedUser;

    private WKConfig() {
    }

    private static class Holder {
        static final WKConfig INSTANCE = new WKConfig();
    }

    public static WKConfig getInstance() {
        return Holder.INSTANCE;
    }

    public void setContext(Context ctx) {
        if (ctx == null) {
            context = null;
            return;
        }
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public Context getContext() {
        return context;
    }

    /** 当前用户；未登录时返回空实体，从不为 null */
    public synchronized UserInfoEntity getUserInfo() {
        // 没有上下文时无法读写 SP，只用内存中的值
        if (context == null) {
            if (cachedUser == null) cachedUser = new UserInfoEntity();
            return cachedUser;
        }
        String json = WKSharedPreferencesUtil.getInstance().getSP(SP_USER_INFO);
        if (cachedUser == null || !TextUtils.equals(json, cachedJson)) {
            UserInfoEntity user = null;
            if (!TextUtils.isEmpty(json)) {
                try {
                    user = JSON.parseObject(json, UserInfoEntity.class);
                } catch (Exception ignore) {
                }
            }
            cachedUser = user != null ? user : new UserInfoEntity();
            cachedJson = json;
        }
        return cachedUser;
    }

    public synchronized void saveUserInfo(UserInfoEntity userInfo) {
        UserInfoEntity user = userInfo != null ? userInfo : new UserInfoEntity();
        String json = userInfo != null ? JSON.toJSONString(user) : "";
        WKSharedPreferencesUtil.getInstance().putSP(SP_USER_INFO, json);
        cachedUser = user;
        cachedJson = json;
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
