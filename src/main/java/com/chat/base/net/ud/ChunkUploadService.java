/*
 * Retrofit declarations for the three-step chunked upload that WKUploader drives. init returns an
 * upload id and a chunk size. Each chunk call posts one multipart part tagged with that id, and
 * complete returns the path of the assembled file.
 */
package com.chat.base.net.ud;

import com.chat.base.net.entity.ChunkUploadInitResult;
import com.chat.base.net.entity.ChunkUploadProgressResult;
import com.chat.base.net.entity.UploadResultEntity;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface ChunkUploadService {
    @POST
    Observable<ChunkUploadInitResult> init(@Url String url, @Body RequestBody body);

    @Multipart
    @POST
    Observable<ChunkUploadProgressResult> chunk(
            @Url String url,
            @Part("upload_id") RequestBody uploadId,
            @Part MultipartBody.Part file
    );

    @POST
    Observable<UploadResultEntity> complete(@Url String url, @Body RequestBody body);
}
