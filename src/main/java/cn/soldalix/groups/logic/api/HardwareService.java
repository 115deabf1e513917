package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.data.TradeDetailResp;
import cn.soldalix.groups.logic.transport.data.RopeSkippingResp;
import cn.soldalix.groups.logic.transport.data.RopeSkippingUpload;
import cn.soldalix.groups.logic.transport.data.BaseResp2;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 硬件相关服务接口
 */

public interface HardwareService {

    /**
     * Positional indexes fix the String.format argument order as path segment, schoolId, point,
     * isArrow. For example, format(SPORT_DATA_URL, "x", "12", "3", "1") gives
     * "/html5/pages/1218/vbracelet/x?schoolId=12&point=3&isArrow=1". Values are inserted as given,
     * not URL-encoded, so a value holding "&" or "=" changes the query. Passing fewer than four
     * arguments throws MissingFormatArgumentException.
     */
    String SPORT_DATA_URL = "/html5/pages/1218/vbracelet/%1$s?schoolId=%2$s&point=%3$s&isArrow=%4$s"; //运动手环H5页面
    /**
     * Used when there is no schoolId, so the indexes shift: point is %2$s and isArrow is %3$s.
     * Passing the four-argument list meant for SPORT_DATA_URL here would put the schoolId into
     * point and the point into isArrow, and the fourth argument would be ignored.
     */
    String SPORT_DATA_URL_NO_SCHOOL_ID = "/html5/pages/1218/vbracelet/%1$s?&point=%2$s&isArrow=%3$s";


    /**
     * 查询运动手环版本接口
     * @param version 当前版本
     * @param macAddress mac地址
     * @return 返回对象 {@code BandRequest}
     */
    @GET("/base/version/check/vbracelet")
    Call<BandRequest> checkBandVersion(@Query("version") String version,@Query("macAddress") String macAddress);

    /**
     * 更新手环版本号
     * @param request 请求对象 {@code BandRequest}
     * @return 返回对象 {@code BandRequest}
     */
    @POST("/terminal/vdevice/update/version")
    Call<BandRequest> updateVersion(@Body BandRequest request);

    /**
     * 查询穿戴式校徽版本接口
     * @param version 当前版本
     * @param macAddress mac地址
     * @return 返回对象 {@code BandRequest}
     */
    @GET("/base/version/check/vschoolBadge")
    Call<BandRequest> checkSchoolBadgeVersion(@Query("version") String version,@Query("macAddress") String macAddress);

    /**
     * 绑定手环
     * @param request 请求对象 {@code BandRequest}
     * @return 返回对象 {@code BandRequest}
     */
    @POST("/terminal/vdevice/bind/device")
    Call<BandRequest> bindBand(@Body BandRequest request);

    /**
     * 绑定智能笔
     * @return 绑定对象
     */
    @POST("/terminal/vpen/bind/device")
    Call<BandRequest>bindVPEN(@Body BandRequest request);

    /**
     * 绑定穿戴式校徽
     * @param request 请求对象 {@code BandRequest}
     * @return 返回对象 {@code BandRequest}
     */
    @POST("/terminal/schoolbadge/bind/device")
    Call<BandRequest> bindVBadge(@Body BandRequest request);


    /**
     * 解绑手环
     * @param request 请求对象 {@code BandRequest}
     * @return 返回对象 {@code BandRequest}
     */
    @POST("/business/vcard/delCard")
    Call<BandRequest> unbindBand(@Body BandRequest request);

    /**
     * 根据appType查询该app类型下用户列表
     * @param appType app类型
     * @return 返回对象 {@code UserBaseInfoResp}
     */
    @GET("/base/user/app/users")
    Call<UserBaseInfoResp> getUsersByType(@Query("appType")String appType);


    /**
     * 上传运动数据
     *
     * @param request 请求 {@code BandRequest}
     * @return 返回对象 {@code BandRequest}
     */
    @POST("/business/sport/upload/data")
    Call<BandRequest> uploadsSportData(@Body BandRequest request);

    /**
     * 查询用户卡信息详情
     * @param userId 用户id
     * @return 返回对象 {@code UserBaseInfoResp}
     */
    @GET("/base/user/card/detail")
    Call<UserBaseInfoResp> getCardDetail(@Query("userId")Long userId,@Query("cardType")String cardType);

    /**
     * 查询用户卡信息详情
     * @return 返回对象 {@code UserBaseInfoResp}
     */
    @GET("/base/user/entrance/cards")
    Call<UserBaseInfoResp> getCards();

    /**
     * 通过user id查询 所有消费记录
     * @param schoolId 学校id
     */
    @GET("/business/vcard/detail/user/{userId}")
    Call<TradeDetailResp> getConsumeRecordsByUserId(@Path("userId") Long userId, @Query("pageNum") int pageNum, @Query("schoolId") String schoolId);

    /**
     * 跳绳上传成绩
     *
     * @param ropeSkipping 请求对象 {@code RopeSkippingUpload}
     * @return 返回对象 {@code BaseResp2}
     */
    @POST("/business/ropeskipping/add/history")
    Call<BaseResp2> uploadHistoryData(@Body RopeSkippingUpload ropeSkipping);

    /**
     * 跳绳查询个人历史成绩
     * @param reportType 查询方式
     * @param userId 用户id
     * @param endDate 结束时间
     */
    @GET("/business/ropeskipping/list/user/history/{reportType}/{userId}/{endDate}")
    Call<RopeSkippingResp> queryPersonalData(@Path("reportType") String reportType, @Path("userId") String userId, @Path("endDate") String endDate);

    /** 可绑定点阵笔的用户 */
    @GET("/terminal/vpen/bind/users")
    Call<UserBaseInfoResp> getPenBindUsers();
}
