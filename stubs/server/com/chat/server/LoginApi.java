// Stand-in for the app's API server: third-party login (auth codes) and password login.
package com.chat.server;

import com.chat.server.ApiServer.User;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static com.chat.server.ApiServer.fail;
import static com.chat.server.ApiServer.json;

class LoginApi {
    /** auth code -> authorised uid ("" while pending) */
    private final Map<String, String> codes = new HashMap<>();

    LoginApi(ApiServer s) {
        s.route("GET", "user/thirdlogin/authcode", r -> {
            String code = UUID.randomUUID().toString().replace("-", "");
            codes.put(code, "");
            return json("authcode", code);
        });
        s.route("GET", "user/thirdlogin/authstatus", r -> {
            String uid = codes.get(r.query("authcode"));
            if (uid == null) throw fail(400, "认证码无效");
            if (uid.isEmpty()) return json("status", 0);
            return json("status", 1).fluentPutAll(s.loginAnswer(s.user(uid)));
        });
        // The provider's sign-in page the WebView opens: signing in authorises the code.
        s.route("GET", "user/(gitee|github)", r -> {
            String type = r.path(1), code = r.query("authcode");
            if (!codes.containsKey(code)) throw fail(400, "认证码无效");
            String uid = type + "_user";
            User u = s.user(uid);
            if (u == null) {
                String name = Character.toUpperCase(type.charAt(0)) + type.substring(1) + " 用户";
                u = s.addUser(uid, name, "", 100);
            }
            codes.put(code, uid);
            return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + u.name
                    + " 已授权登录</h3><p>请返回应用。</p></body></html>";
        });
        s.route("POST", "user/login", r -> {
            User u = s.user(r.body.getString("username"));
            String pwd = r.body.getString("password");
            if (u == null || u.password.isEmpty() || !u.password.equals(pwd)) throw fail(400, "账号或密码错误");
            return s.loginAnswer(u);
        });
    }
}
