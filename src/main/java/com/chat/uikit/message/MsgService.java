package com.chat.uikit.message;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.PUT;

/**
 * Paths are relative to the base URL the service is created with.
 */
public interface MsgService {
    /** body {"channel_id", "channel_type"}: the caller's history of the channel is cleared up to now. */
    @PUT("messages/offset")
    Observable<JSONObject> offsetMsg(@Body JSONObject req);
}
