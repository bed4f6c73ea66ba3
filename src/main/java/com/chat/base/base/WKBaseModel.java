/*
 * Wraps Retrofit calls for subclasses. createService builds an interface from the shared Retrofit
 * instance. request subscribes on the IO scheduler and hands each emitted item, or the terminating
 * error, to the listener on the main thread. HTTP errors are reported with their status code and,
 * when possible, a message taken from the error body; all other errors use code -1.
 */
package com.chat.base.base;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.net.RetrofitUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import retrofit2.HttpException;

/**
 * 模型基类：创建 Retrofit 服务，并在主线程回调请求结果（listener 可为 null）。
 */
public class WKBaseModel {

    /**
     * A service is bound to the Retrofit instance that is current at call time. One created before
     * RetrofitUtils.resetRetrofit keeps the old base URL.
     */
    protected <T> T createService(Class<T> service) {
        return RetrofitUtils.getInstance().getRetrofit().create(service);
    }

    protected <T> void request(Observable<T> observable, IRequestResultListener<T> listener) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (listener != null) listener.onSuccess(result);
                }, e -> {
                    if (listener == null) return;
                    if (e instanceof HttpException) {
                        listener.onFail(((HttpException) e).code(), httpErrorMsg((HttpException) e));
                    } else {
                        // Failures that are not HttpException, such as I/O errors, get code -1.
                        // toString is used when the throwable has no message.
                        listener.onFail(-1, e.getMessage() != null ? e.getMessage() : e.toString());
                    }
                });
    }

    /** 错误体 {"msg": "..."} 的 msg，否则 HTTP 状态描述 */
    private static String httpErrorMsg(HttpException e) {
        // Any failure while reading or parsing the error body, including a missing body, falls
        // through to the status text below. For example, the body {"msg":"bad request"} yields
        // "bad request".
        try {
            String msg = JSON.parseObject(e.response().errorBody().string()).getString("msg");
            if (!TextUtils.isEmpty(msg)) return msg;
        } catch (Exception ignore) {
        }
        // e.message() is the HTTP reason phrase. When it is empty, the exception's own message is
        // used instead.
        return TextUtils.isEmpty(e.message()) ? e.getMessage() : e.message();
    }
}
