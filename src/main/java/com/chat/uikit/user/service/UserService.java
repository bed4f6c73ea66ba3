package com.chat.uikit.user.service;

import com.chat.base.entity.UserInfoEntity;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths are relative to the base URL the service is created with.
 */
public interface UserService {
    /** Answers uid, name, remark; groupNo may be empty. */
    @GET("users/{uid}")
    Observable<UserInfoEntity> getUserInfo(@Path("uid") String uid, @Query("group_no") String groupNo);
}
