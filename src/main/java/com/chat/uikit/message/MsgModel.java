/*
 * Shared instance that sends one request, setting a channel's message offset, and reports the
 * answer as (code, message) to a listener that may be null.
 */
package com.chat.uikit.message;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.net.ICommonListener;
import com.chat.base.net.IRequestResultListener;

/**
 * 消息相关接口。
 */
public class MsgModel extends WKBaseModel {
    private MsgModel() {}
    private static class Holder { static final MsgModel instance = new MsgModel(); }
    public static MsgModel getInstance() { return Holder.instance; }

    /** Sets the channel's message offset on the server (clears its history for this user). listener may be null. */
    public void offsetMsg(String channelID, byte channelType, ICommonListener listener) {
        JSONObject req = new JSONObject();
        req.put("channel_id", channelID);
        // channelType is boxed as a Byte and goes into the body as a number.
        req.put("channel_type", channelType);
        request(createService(MsgService.class).offsetMsg(req), new IRequestResultListener<JSONObject>() {
            // The answer body is ignored and success always reports 200 with an empty message; a
            // null listener makes both branches no-ops, so the call becomes fire-and-forget.
            @Override public void onSuccess(JSONObject result) { if (listener != null) listener.onResult(200, ""); }
            @Override public void onFail(int code, String msg) { if (listener != null) listener.onResult(code, msg); }
        });
    }
}
