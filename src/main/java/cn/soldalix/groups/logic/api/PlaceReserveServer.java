/*
 * Declares Retrofit calls for place reservation: place lists by type, date and group; a group's
 * reservation setting; places and time slots filtered by query maps; place categories; broadcast
 * places; and inspection results. Each method returns an unsent Call decoded into its own response
 * type.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AppointmentResp;
import cn.soldalix.groups.logic.transport.data.CategoryListData;
import cn.soldalix.groups.logic.transport.data.ItemAnalysisResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.PlaceListResp;
import cn.soldalix.groups.logic.transport.data.PlaceResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 场地预约相关业务
 * <p>
 */
public interface PlaceReserveServer {

    /**
     * 查询场地信息
     *
     * @return 场地列表信息
     */
    @GET("/business/placesubscribe/placeList.json")
    Call<PlaceListResp> getPlaceList(@Query("type") String type, @Query("date") String date, @Query("groupId") String groupId);


    /**
     * 获取场地预约设置
     */
    @GET("/business/placesubscribe/setting/{groupId}")
    Call<MetaData> queryPlacesubscribeSetting(@Path("groupId") String msgId);

    /**
     * Takes every filter from the map and decodes an AppointmentResp. getTimeList shares that
     * form, but this method uses the times/placeList route.
     */
    @GET("/business/placesubscribe/times/placeList")
    Call<AppointmentResp> getPlaceListInTimeRange(@QueryMap Map<String, String> params);

    /**
     * Shares the placeList route with getPlaceList, minus the .json suffix. It decodes an
     * AppointmentResp and takes free-form map filters instead of fixed type, date and groupId
     * queries.
     */
    @GET("/business/placesubscribe/placeList")
    Call<AppointmentResp> getTimeList(@QueryMap Map<String, String> params);

    /**
     * 获取场地类型
     */
    @GET("/base/category/queryByType.json?type=153")
    Call<CategoryListData> getPlaceType();

    /**
     * 获取广播场地列表
     */
    @GET("/business/broadcast/list/places/{schoolId}")
    Call<PlaceResp> getVBoxPlaces(@Path("schoolId") String userId);

    /**
     * 获取巡检详情
     */
    @GET("/business/inspection/list/result/{userId}/{placeId}")
    Call<ItemAnalysisResp> getPatrolItems(@Path("userId") String userId, @Path("placeId") String placeId, @Query("msgId") String msgId);

}
