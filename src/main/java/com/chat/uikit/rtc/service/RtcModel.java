/*
 * Shared instance that sends the call requests: create, join (callee), refuse and end. Create and
 * join report through IRtcCall, passing the answer JSON as data on success and null on failure,
 * while refuse and end give request no listener and ignore the answer.
 */
package com.chat.uikit.rtc.service;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.net.IRequestResultListener;

import io.reactivex.rxjava3.core.Observable;

/**
 * 音视频通话：创建、加入（被叫）、拒绝、结束。
 */
public class RtcModel extends WKBaseModel {
    private RtcModel() {}
    private static class Holder { static final RtcModel instance = new RtcModel(); }
    public static RtcModel getInstance() { return Holder.instance; }

    /** callType 1 = video, otherwise voice. */
    public void createCall(String peerUid, int callType, IRtcCall listener) {
        JSONObject req = new JSONObject();
        req.put("peer_uid", peerUid);
        req.put("call_type", callType);
        // callType 1 sends {"call_type":1}, a video call; any other value is voice.
        call(service().createCall(req), listener);
    }

    /** Only the callee joins. */
    public void joinCall(String callId, IRtcCall listener) {
        // The call id goes only in the path; there is no body.
        call(service().joinCall(callId), listener);
    }

    /** The answer is not waited for: the signals tell the peer. */
    public void refuseCall(String callId) {
        // A null listener is passed to request, so nothing reacts to this answer.
        request(service().refuseCall(callId), null);
    }

    public void endCall(String callId) {
        request(service().endCall(callId), null);
    }

    private RtcService service() { return createService(RtcService.class); }

    private void call(Observable<JSONObject> obs, IRtcCall listener) {
        request(obs, new IRequestResultListener<JSONObject>() {
            // Success always reports 200 with an empty message and the whole answer as data; the
            // listener must be non-null.
            @Override public void onSuccess(JSONObject result) { listener.onResult(200, "", result); }
            @Override public void onFail(int code, String msg) { listener.onResult(code, msg, null); }
        });
    }

    /** data: call_id, room_id, initiator_uid, sdk_app_id, user_sig, call_type; null on failure. */
    public interface IRtcCall { void onResult(int code, String msg, JSONObject data); }
}
