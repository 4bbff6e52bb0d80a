package com.minonia.mct.sdk.transfer.dv;

import com.minonia.mct.sdk.transfer.dv.model.Files;
import com.minonia.mct.sdk.transfer.dv.model.Folder;
import com.minonia.mct.sdk.transfer.dv.model.Repositories;
import com.minonia.mct.sdk.transfer.dv.model.Usage;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;

/**
 * The cloud store's REST API (retrofit 1). {userUid} is filled in by the RestAdapter's
 * RequestInterceptor (DvRemoteStorageManager).
 */
public interface DvApi {
    @GET("/user/{userUid}/repository")
    Repositories getRepositories();

    @FormUrlEncoded
    @POST("/user/{userUid}/repository")
    Response createRepository(@Field("name") String repository);

    @DELETE("/user/{userUid}/repository/{repository}")
    Response deleteRepository(@Path("repository") String repository);

    @GET("/user/{userUid}/repository/{repository}/folder")
    Folder getFolder(@Path("repository") String repository, @Query("path") String path,
                     @Query("start") int start, @Query("count") int count);

    @POST("/user/{userUid}/repository/{repository}/file")
    Files createFile(@Path("repository") String repository, @Body MultipartTypedOutput body);

    @DELETE("/user/{userUid}/repository/{repository}/file")
    Response deleteFile(@Path("repository") String repository, @Query("path") String path);

    @DELETE("/user/{userUid}/repository/{repository}/folder")
    Response deleteFolder(@Path("repository") String repository, @Query("path") String path);

    @GET("/user/{userUid}/usage")
    Usage getUsage();
}
