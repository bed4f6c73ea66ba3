/*
 * Sends group management requests through one shared instance and turns each answer into a (code,
 * message) callback. Forbidding, settings and disbanding leave local data alone, while manager
 * changes and ownership transfer also run a role update against the local IM member store when the
 * server succeeds. The shared result() adapter orders that update before the listener is told, and
 * setRoles writes only to members already stored locally.
 */
package com.chat.uikit.group.service;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.config.WKConfig;
import com.chat.base.net.ICommonListener;
import com.chat.base.net.IRequestResultListener;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannelMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群管理。设置/取消管理员与转让群主成功后，先更新本地成员角色再回调，页面重新加载即可看到变化。
 */
public class GroupModel extends WKBaseModel {
    /**
     * Channel type passed to the member lookup in setRoles when reading group members.
     */
    private static final byte GROUP = 2;
    /**
     * Values written to WKChannelMember.role: adding managers writes 2, removing them writes 0,
     * and a transfer writes 0 and 1.
     */
    private static final int ROLE_OWNER = 1, ROLE_MANAGER = 2, ROLE_MEMBER = 0;

    private GroupModel() {}
    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches Holder, and class
     * initialization makes that creation happen once.
     */
    private static class Holder { static final GroupModel instance = new GroupModel(); }
    public static GroupModel getInstance() { return Holder.instance; }

    public void groupForbidden(String groupNo, boolean forbidden, ICommonListener listener) {
        JSONObject req = new JSONObject();
        // The boolean goes out as a number, so true sends {"forbidden":1}.
        req.put("forbidden", forbidden ? 1 : 0);
        request(service().groupForbidden(groupNo, req), result(listener, null));
    }

    public void updateGroupSetting(String groupNo, String key, int value, ICommonListener listener) {
        JSONObject req = new JSONObject();
        // key is used as the JSON field name as given, so key "x" with value 1 sends {"x":1}, one
        // setting per call.
        req.put(key, value);
        request(service().updateGroupSetting(groupNo, req), result(listener, null));
    }

    public void disbandGroup(String groupNo, ICommonListener listener) {
        // Disbanding passes no local update, so only the listener runs on success.
        request(service().disbandGroup(groupNo), result(listener, null));
    }

    public void addManagers(String groupNo, List<String> uids, ICommonListener listener) {
        // The same uid list feeds both the request body and the local role update after success.
        request(service().addManagers(groupNo, uidsBody(uids)),
                result(listener, () -> setRoles(groupNo, uids, ROLE_MANAGER)));
    }

    public void removeManagers(String groupNo, List<String> uids, ICommonListener listener) {
        request(service().removeManagers(groupNo, uidsBody(uids)),
                result(listener, () -> setRoles(groupNo, uids, ROLE_MEMBER)));
    }

    public void transferGroup(String groupNo, String toUid, ICommonListener listener) {
        request(service().transferGroup(groupNo, toUid), result(listener, () -> {
            // Order matters: the current user is demoted first and toUid promoted second, so if
            // toUid equals the current uid the second write wins and leaves it as owner. Each
            // setRoles call saves on its own.
            setRoles(groupNo, Collections.singletonList(WKConfig.getInstance().getUid()), ROLE_MEMBER);
            setRoles(groupNo, Collections.singletonList(toUid), ROLE_OWNER);
        }));
    }

    private GroupService service() { return createService(GroupService.class); }

    private static JSONObject uidsBody(List<String> uids) {
        JSONObject req = new JSONObject();
        req.put("uids", uids);
        return req;
    }

    /** Members known locally get the role; unknown ones are skipped. */
    private static void setRoles(String groupNo, List<String> uids, int role) {
        List<WKChannelMember> changed = new ArrayList<>();
        for (String uid : uids) {
            WKChannelMember m = WKIM.getInstance().getChannelMembersManager().getMember(groupNo, GROUP, uid);
            // Members missing from the local store are skipped rather than failing, so only the
            // known ones are updated.
            if (m == null) continue;
            m.role = role;
            changed.add(m);
        }
        // save is called even when no member matched and the list is empty.
        WKIM.getInstance().getChannelMembersManager().save(changed);
    }

    /** (code, msg) result; onOk runs before the 200 callback. */
    private static IRequestResultListener<JSONObject> result(ICommonListener listener, Runnable onOk) {
        // listener must be non-null, since both branches call it without a check.
        return new IRequestResultListener<JSONObject>() {
            @Override public void onSuccess(JSONObject result) {
                // Runs before the listener so a page that reloads members sees the new roles; if
                // onOk throws, the listener is never called. The answer body is ignored.
                if (onOk != null) onOk.run();
                listener.onResult(200, "");
            }
            @Override public void onFail(int code, String msg) { listener.onResult(code, msg); }
        };
    }
}
