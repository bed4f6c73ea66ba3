package com.chat.login.service;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Paths are relative to the base URL the service is created with.
 */
public interface LoginService {
    @GET("user/thirdlogin/authcode")
    Observable<JSONObject> getAuthCode();

    /** {"status":0} while pending; {"status":1, uid, token, name, wallet_balance} once authorised. */
    @GET("user/thirdlogin/authstatus")
    Observable<JSONObject> getAuthCodeStatus(@Query("authcode") String authCode);

    /** body {"username","password"}; answers uid, token, name, wallet_balance. */
    @POST("user/login")
    Observable<JSONObject> login(@Body JSONObject req);
}
