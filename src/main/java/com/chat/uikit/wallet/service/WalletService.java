/*
 * Declares the Retrofit wallet endpoints used by WalletModel, each returning an RxJava Observable
 * of the raw JSON response.
 */
package com.chat.uikit.wallet.service;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface WalletService {
    @GET("wallet/balance")
    Observable<JSONObject> getBalance();

    @POST("wallet/redpacket/send")
    Observable<JSONObject> sendRedPacket(@Body JSONObject req);

    /**
     * Retrofit substitutes packetNo into the path segment, URL-encoding it by default.
     */
    @POST("wallet/redpacket/{packet_no}/open")
    Observable<JSONObject> openRedPacket(@Path("packet_no") String packetNo);

    @GET("wallet/redpacket/{packet_no}")
    Observable<JSONObject> getRedPacket(@Path("packet_no") String packetNo);
}
