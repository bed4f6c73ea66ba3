/*
 * Exposes the wallet's balance lookup and red packet send, open and fetch as asynchronous calls
 * over the WalletService endpoints. Each method creates the service through the inherited
 * createService helper and hands the call to request. The success or failure callback then becomes
 * one listener call that carries a code, a message and the payload.
 */
package com.chat.uikit.wallet.service;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.net.IRequestResultListener;

public class WalletModel extends WKBaseModel {
    private WalletModel() {}
    /**
     * The JVM initializes Holder once, on the first getInstance call, so every caller shares one
     * WalletModel without explicit locking.
     */
    private static class Holder { static final WalletModel instance = new WalletModel(); }
    public static WalletModel getInstance() { return Holder.instance; }

    public void getBalance(IBalance listener) {
        request(createService(WalletService.class).getBalance(), new IRequestResultListener<JSONObject>() {
            @Override public void onSuccess(JSONObject result) {
                // A null result yields 0, and fastjson's getDoubleValue also yields 0 when the key
                // is absent, so {"balance": 12.5} gives 12.5 while {} gives 0.
                double balance = result != null ? result.getDoubleValue("balance") : 0;
                // Success is always reported as code 200 with an empty message, so listeners can
                // branch on code alone.
                listener.onResult(200, "", balance);
            }
            @Override public void onFail(int code, String msg) {
                // The server's code and message pass through unchanged, and balance is 0, so a 0
                // balance by itself does not separate failure from an empty wallet.
                listener.onResult(code, msg, 0);
            }
        });
    }

    public void sendRedPacket(String channelID, int channelType, double amount, int count, String remark, ISendRedPacket listener) {
        // The red packet details go as snake_case keys in the JSON request body.
        JSONObject req = new JSONObject();
        req.put("channel_id", channelID);
        req.put("channel_type", channelType);
        req.put("amount", amount);
        req.put("count", count);
        req.put("remark", remark);
        request(createService(WalletService.class).sendRedPacket(req), new IRequestResultListener<JSONObject>() {
            @Override public void onSuccess(JSONObject result) { listener.onResult(200, "", result); }
            // Data is null on failure, so callers must check the code before reading it.
            @Override public void onFail(int code, String msg) { listener.onResult(code, msg, null); }
        });
    }

    public void openRedPacket(String packetNo, IOpenRedPacket listener) {
        request(createService(WalletService.class).openRedPacket(packetNo), new IRequestResultListener<JSONObject>() {
            @Override public void onSuccess(JSONObject result) { listener.onResult(200, "", result); }
            @Override public void onFail(int code, String msg) { listener.onResult(code, msg, null); }
        });
    }

    public void getRedPacket(String packetNo, IGetRedPacket listener) {
        request(createService(WalletService.class).getRedPacket(packetNo), new IRequestResultListener<JSONObject>() {
            @Override public void onSuccess(JSONObject result) { listener.onResult(200, "", result); }
            @Override public void onFail(int code, String msg) { listener.onResult(code, msg, null); }
        });
    }

    public interface ISendRedPacket { void onResult(int code, String msg, JSONObject data); }
    public interface IOpenRedPacket { void onResult(int code, String msg, JSONObject data); }
    public interface IGetRedPacket { void onResult(int code, String msg, JSONObject data); }
    public interface IBalance { void onResult(int code, String msg, double balance); }
}
