// Stand-in for the app's API server: message offsets (a user clears a channel's history).
package com.chat.server;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import static com.chat.server.ApiServer.fail;

class MsgApi {
    /** "uid/channelType/channelId" -> time (ms) of the last offset */
    private final Map<String, Long> offsets = new HashMap<>();

    MsgApi(ApiServer s) {
        s.route("PUT", "messages/offset", r -> {
            String uid = r.user().uid, channelId = r.body.getString("channel_id");
            if (channelId == null || channelId.isEmpty()) throw fail(400, "缺少 channel_id");
            offsets.put(key(uid, channelId, r.body.getIntValue("channel_type")), System.currentTimeMillis());
            return new JSONObject();
        });
    }

    Long offset(String uid, String channelId, int channelType) {
        return offsets.get(key(uid, channelId, channelType));
    }

    private static String key(String uid, String channelId, int channelType) {
        return uid + "/" + channelType + "/" + channelId;
    }
}
