/*
 * Retrofit interface whose single call posts one prebuilt part to the given URL. The part supplies
 * its own name and body, so no name is set here.
 */
package com.chat.base.net.ud;

import com.chat.base.net.entity.UploadResultEntity;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * 旧版整文件 multipart 上传，文件 part 名为 "file"。
 */
public interface UploadService {
    @Multipart
    @POST
    Observable<UploadResultEntity> upload(@Url String url, @Part MultipartBody.Part file);
}
