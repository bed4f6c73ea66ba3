package com.chat.uikit.rtc.service;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Paths are relative to the base URL the service is created with.
 * create and join answer call_id, room_id, initiator_uid, sdk_app_id, user_sig, call_type.
 */
public interface RtcService {
    /** body {"peer_uid", "call_type"} */
    @POST("calls")
    Observable<JSONObject> createCall(@Body JSONObject req);

    @POST("calls/{call_id}/join")
    Observable<JSONObject> joinCall(@Path("call_id") String callId);

    @POST("calls/{call_id}/refuse")
    Observable<JSONObject> refuseCall(@Path("call_id") String callId);

    @POST("calls/{call_id}/end")
    Observable<JSONObject> endCall(@Path("call_id") String callId);
}
