/*
 * Wraps the LoginService endpoints and reports each result to a callback as a code and message.
 * 200 means success; other codes are passed through from the request layer. Both successful login
 * paths, password login and an authorised third-party code, go through saveLogin. saveLogin writes
 * uid, token, name and wallet balance to WKConfig before the listener hears 200, so a caller can
 * already read the new identity inside its callback. The instance is a lazily created singleton.
 */
package com.chat.login.service;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.config.WKConfig;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.net.ICommonListener;
import com.chat.base.net.IRequestResultListener;

/**
 * 登录：第三方登录的认证码与账号密码登录。登录成功先保存用户信息再回调 200。
 */
public class LoginModel extends WKBaseModel {
    private LoginModel() {}
    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates the instance once even with concurrent callers.
     */
    private static class Holder { static final LoginModel instance = new LoginModel(); }
    public static LoginModel getInstance() { return Holder.instance; }

    public void getAuthCode(IAuthCode listener) {
        request(createService(LoginService.class).getAuthCode(), new IRequestResultListener<JSONObject>() {
            @Override public void onSuccess(JSONObject result) {
                // The code is read by key; a response without an authcode field still reports 200,
                // with a null code.
                listener.onResult(200, "", result.getString("authcode"));
            }
            @Override public void onFail(int code, String msg) { listener.onResult(code, msg, null); }
        });
    }

    /**
     * 200 only once the server reports the code authorised (the login is saved first); while the
     * code is still pending the listener gets code 0 with an empty msg.
     */
    public void getAuthCodeStatus(String authCode, ICommonListener listener) {
        request(createService(LoginService.class).getAuthCodeStatus(authCode), new IRequestResultListener<JSONObject>() {
            @Override public void onSuccess(JSONObject result) {
                // getIntValue yields 0 for a missing status, so such a response counts as still
                // pending.
                if (result.getIntValue("status") == 1) {
                    saveLogin(result);
                    listener.onResult(200, "");
                } else {
                    listener.onResult(0, "");
                }
            }
            @Override public void onFail(int code, String msg) { listener.onResult(code, msg); }
        });
    }

    public void login(String account, String password, ICommonListener listener) {
        JSONObject req = new JSONObject();
        // The account string goes under the server's username key exactly as the caller passed it.
        req.put("username", account);
        req.put("password", password);
        request(createService(LoginService.class).login(req), new IRequestResultListener<JSONObject>() {
            @Override public void onSuccess(JSONObject result) {
                saveLogin(result);
                listener.onResult(200, "");
            }
            @Override public void onFail(int code, String msg) { listener.onResult(code, msg); }
        });
    }

    /**
     * Each field is read from the response by key; missing strings become null and a missing
     * wallet_balance becomes 0.
     */
    private void saveLogin(JSONObject result) {
        UserInfoEntity entity = new UserInfoEntity();
        entity.uid = result.getString("uid");
        entity.token = result.getString("token");
        entity.name = result.getString("name");
        entity.wallet_balance = result.getDoubleValue("wallet_balance");
        WKConfig.getInstance().saveUserInfo(entity);
    }

    public interface IAuthCode { void onResult(int code, String msg, String authcode); }
}
