/*
 * Retrofit interface. @Url accepts a full or base-relative address, and the reply is parsed into
 * UploadFileUrl.
 */
package com.chat.base.net;

import com.chat.base.net.entity.UploadFileUrl;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ApiService {
    /** 获取上传文件地址（上传计划） */
    @GET
    Observable<UploadFileUrl> getUploadFileUrl(@Url String url);
}
