// Stand-in for the app's API server: user info.
package com.chat.server;

import com.chat.server.ApiServer.User;

import static com.chat.server.ApiServer.fail;
import static com.chat.server.ApiServer.json;

class UserApi {
    UserApi(ApiServer s) {
        // group_no (optional) names the group the lookup comes from; names are global here.
        s.route("GET", "users/([^/]+)", r -> {
            r.user();
            User u = s.user(r.path(1));
            if (u == null) throw fail(404, "用户不存在");
            return json("uid", u.uid, "name", u.name, "remark", "");
        });
    }
}
