/*
 * Retrofit declaration of the group management endpoints, each returning an RxJava Observable of a
 * fastjson object with the group number filled into the path. Removing managers uses the generic
 * HTTP annotation with hasBody set, because Retrofit's DELETE annotation cannot carry the uid list
 * body.
 */
package com.chat.uikit.group.service;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Paths are relative to the base URL the service is created with.
 */
public interface GroupService {
    /** body {"forbidden": 0|1} */
    @PUT("groups/{group_no}/forbidden")
    Observable<JSONObject> groupForbidden(@Path("group_no") String groupNo, @Body JSONObject req);

    /** body {key: value} */
    @PUT("groups/{group_no}/setting")
    Observable<JSONObject> updateGroupSetting(@Path("group_no") String groupNo, @Body JSONObject req);

    /**
     * Disbanding sends no body; the group is named only by the path.
     */
    @DELETE("groups/{group_no}")
    Observable<JSONObject> disbandGroup(@Path("group_no") String groupNo);

    /** body {"uids": [...]} */
    @POST("groups/{group_no}/managers")
    Observable<JSONObject> addManagers(@Path("group_no") String groupNo, @Body JSONObject req);

    /** body {"uids": [...]} */
    @HTTP(method = "DELETE", path = "groups/{group_no}/managers", hasBody = true)
    Observable<JSONObject> removeManagers(@Path("group_no") String groupNo, @Body JSONObject req);

    /**
     * The new owner's uid travels in the path, not in a body as with the manager endpoints.
     */
    @PUT("groups/{group_no}/transfer/{uid}")
    Observable<JSONObject> transferGroup(@Path("group_no") String groupNo, @Path("uid") String toUid);
}
