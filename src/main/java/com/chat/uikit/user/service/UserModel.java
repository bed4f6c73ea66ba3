/*
 * Shared instance that fetches a user's info, optionally in the context of a group, and reports it
 * as (code, message, user).
 */
package com.chat.uikit.user.service;

import com.chat.base.base.WKBaseModel;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.net.IRequestResultListener;

/**
 * 用户信息。
 */
public class UserModel extends WKBaseModel {
    private UserModel() {}
    private static class Holder { static final UserModel instance = new UserModel(); }
    public static UserModel getInstance() { return Holder.instance; }

    /** groupNo may be empty; user is null on failure. */
    public void getUserInfo(String uid, String groupNo, IGetUserInfo listener) {
        // groupNo is sent as the group_no query parameter.
        request(createService(UserService.class).getUserInfo(uid, groupNo),
                new IRequestResultListener<UserInfoEntity>() {
                    // Success reports 200 with an empty message; failure passes the code and
                    // message with a null user. The listener must be non-null.
                    @Override public void onSuccess(UserInfoEntity result) { listener.onResult(200, "", result); }
                    @Override public void onFail(int code, String msg) { listener.onResult(code, msg, null); }
                });
    }

    public interface IGetUserInfo { void onResult(int code, String msg, UserInfoEntity user); }
}
