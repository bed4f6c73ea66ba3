/*
 * Lazily builds one Retrofit on the shared token OkHttp client, with fastjson conversion and
 * RxJava3 call adapters. Access is synchronized, so concurrent first calls still produce a single
 * instance.
 */
package com.chat.base.net;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.chat.base.config.WKApiConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

/**
 * Retrofit 单例，按 WKApiConfig.baseUrl 懒创建；baseUrl 变化后调用 resetRetrofit()。
 */
public class RetrofitUtils {
    private Retrofit retrofit;

    private RetrofitUtils() {
    }

    private static class Holder {
        static final RetrofitUtils INSTANCE = new RetrofitUtils();
    }

    public static RetrofitUtils getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized Retrofit getRetrofit() {
        // baseUrl is read only here, so WKApiConfig.initBaseURL must run before the first call.
        // Retrofit rejects an empty or malformed base URL.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(WKApiConfig.baseUrl)
                    .client(OkHttpUtils.getInstance().getOkHttpClient())
                    .addConverterFactory(Retrofit2ConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /** 丢弃旧实例，下次 getRetrofit() 按当前 baseUrl 重建 */
    public synchronized void resetRetrofit() {
        // Services already created from the old instance keep using it.
        retrofit = null;
    }
}
