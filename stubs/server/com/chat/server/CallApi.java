// Stand-in for the app's API server: voice/video calls (ids, rooms, TRTC credentials).
package com.chat.server;

import com.alibaba.fastjson.JSONObject;
import com.chat.server.ApiServer.User;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import static com.chat.server.ApiServer.fail;
import static com.chat.server.ApiServer.json;

public class CallApi {
    /** Test app id handed to the TRTC stand-in. */
    private static final int SDK_APP_ID = 1400000001;

    public static class Call {
        public String callId, initiatorUid, peerUid;
        public int roomId, callType;
        public boolean joined, ended;
    }

    private final Map<String, Call> calls = new HashMap<>();
    private int nextRoom = 100001;

    CallApi(ApiServer s) {
        s.route("POST", "calls", r -> {
            User u = r.user();
            String peer = r.body.getString("peer_uid");
            if (s.user(peer) == null) throw fail(404, "用户不存在");
            if (peer.equals(u.uid)) throw fail(400, "不能呼叫自己");
            Call c = new Call();
            c.roomId = nextRoom++;
            c.callId = "call_" + c.roomId;
            c.initiatorUid = u.uid;
            c.peerUid = peer;
            c.callType = r.body.getIntValue("call_type");
            calls.put(c.callId, c);
            return answer(c, u.uid);
        });
        s.route("POST", "calls/([^/]+)/join", r -> {
            User u = r.user();
            Call c = call(r.path(1));
            if (!u.uid.equals(c.peerUid)) throw fail(403, "只有被叫方可以加入");
            if (c.ended) throw fail(400, "通话已结束");
            c.joined = true;
            return answer(c, u.uid);
        });
        s.route("POST", "calls/([^/]+)/(refuse|end)", r -> {
            User u = r.user();
            Call c = call(r.path(1));
            if (!u.uid.equals(c.peerUid) && !u.uid.equals(c.initiatorUid)) throw fail(403, "不是通话成员");
            c.ended = true;
            return new JSONObject();
        });
    }

    Call get(String callId) { return calls.get(callId); }

    private Call call(String callId) {
        Call c = calls.get(callId);
        if (c == null) throw fail(404, "通话不存在");
        return c;
    }

    private static JSONObject answer(Call c, String uid) {
        return json("call_id", c.callId, "room_id", c.roomId, "initiator_uid", c.initiatorUid,
                "sdk_app_id", SDK_APP_ID, "user_sig", userSig(uid, c.callId), "call_type", c.callType);
    }

    /** The credential for uid in that call: hex SHA-256 of app id, uid and call id. */
    public static String userSig(String uid, String callId) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest((SDK_APP_ID + ":" + uid + ":" + callId).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
