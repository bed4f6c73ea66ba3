// Stand-in for the app's API server: groups with members and roles (mute, settings, managers,
// transfer, disband). Groups are seeded by runs through ApiServer.addGroup.
package com.chat.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.*;

import static com.chat.server.ApiServer.fail;

public class GroupApi {
    public static final int MEMBER = 0, OWNER = 1, MANAGER = 2;

    public static class Group {
        public final String no, name;
        public final Map<String, Integer> roles = new LinkedHashMap<>(); // uid -> role, join order
        public final Map<String, Integer> settings = new HashMap<>();
        public int forbidden;
        public boolean disbanded;
        Group(String no, String name) { this.no = no; this.name = name; }
    }

    private final Map<String, Group> groups = new HashMap<>();

    GroupApi(ApiServer s) {
        s.route("PUT", "groups/([^/]+)/forbidden", r -> {
            Group g = allowed(r, false);
            g.forbidden = r.body.getIntValue("forbidden") == 1 ? 1 : 0;
            return new JSONObject();
        });
        s.route("PUT", "groups/([^/]+)/setting", r -> {
            Group g = allowed(r, false);
            if (r.body.isEmpty()) throw fail(400, "没有要修改的设置");
            for (String key : r.body.keySet()) g.settings.put(key, r.body.getIntValue(key));
            return new JSONObject();
        });
        s.route("DELETE", "groups/([^/]+)", r -> {
            allowed(r, true).disbanded = true;
            return new JSONObject();
        });
        s.route("POST", "groups/([^/]+)/managers", r -> setManagers(r, MANAGER));
        s.route("DELETE", "groups/([^/]+)/managers", r -> setManagers(r, MEMBER));
        s.route("PUT", "groups/([^/]+)/transfer/([^/]+)", r -> {
            Group g = allowed(r, true);
            String to = r.path(2);
            if (!g.roles.containsKey(to)) throw fail(400, "对方不是群成员");
            if (g.roles.get(to) == OWNER) throw fail(400, "不能转让给自己");
            g.roles.put(r.user().uid, MEMBER);
            g.roles.put(to, OWNER);
            return new JSONObject();
        });
    }

    void add(String no, String name, String ownerUid, List<String> memberUids) {
        Group g = new Group(no, name);
        g.roles.put(ownerUid, OWNER);
        for (String uid : memberUids) g.roles.putIfAbsent(uid, MEMBER);
        groups.put(no, g);
    }

    Group get(String no) { return groups.get(no); }

    /** body {"uids": [...]}: members (not the owner) get the given role. Owner only. */
    private JSONObject setManagers(ApiServer.Req r, int role) {
        Group g = allowed(r, true);
        JSONArray uids = r.body.getJSONArray("uids");
        if (uids == null || uids.isEmpty()) throw fail(400, "请选择成员");
        for (Object uid : uids) {
            Integer cur = g.roles.get(String.valueOf(uid));
            if (cur == null) throw fail(400, uid + " 不是群成员");
            if (cur == OWNER) throw fail(400, "群主不能设为或取消管理员");
        }
        for (Object uid : uids) g.roles.put(String.valueOf(uid), role);
        return new JSONObject();
    }

    /** The live group of path group 1 if the caller may act: owner only, or owner and managers. */
    private Group allowed(ApiServer.Req r, boolean ownerOnly) {
        String uid = r.user().uid;
        Group g = groups.get(r.path(1));
        if (g == null || g.disbanded) throw fail(404, "群不存在");
        Integer role = g.roles.get(uid);
        if (role == null) throw fail(403, "你不是群成员");
        if (role != OWNER && (ownerOnly || role != MANAGER))
            throw fail(403, ownerOnly ? "只有群主可以操作" : "只有群主或管理员可以操作");
        return g;
    }
}
