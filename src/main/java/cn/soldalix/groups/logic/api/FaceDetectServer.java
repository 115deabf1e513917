/*
 * Retrofit declarations for face records: list users' faces, post a modified face, and search for
 * a user by face data.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.FaceDetectResp;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The listUserFaces and modifyFace paths lack a leading slash, so Retrofit resolves them against
 * the base URL's path, unlike the search path.
 */
public interface FaceDetectServer {
    /**
     * 获取人脸列表
     *
     * @return Call
     */
    @GET("business/facedetect/users")
    Call<FaceDetectResp> listUserFaces();

    /**
     * 修改用户的头像
     *
     * @param params userId groupId headImages
     * @return call
     */
    @POST("business/facedetect/modify")
    Call<FaceDetectResp> modifyFace(@Body FaceDetectResp params);

    /**
     * 搜索人脸
     *
     * @return Call
     */
    @POST("/business/facedetect/search/user")
    Call<UserBaseInfoResp> searchUserByFaceData(@Body FaceDetectResp params);

}
