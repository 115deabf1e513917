/*
 * Declares the course-table calls: periods, a table for an id or for exchange and class views over
 * a start and end date, substitution users, a general query, and POSTs that submit or revert a
 * change. Date bounds are passed as plain strings, so their format is whatever caller and server
 * agree on; nothing here checks it.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.TableResp;
import cn.soldalix.groups.logic.transport.data.SubstitutionCourseUserResp;
import java.util.Map;

import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.ChangeApply;
import cn.soldalix.groups.logic.transport.data.CourseTable;
import cn.soldalix.groups.logic.transport.data.TimetableData;
import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 课程表：学期、课表与调课
 */
public interface CourseTableServer {

    @GET("/business/coursetable/periods")
    Call<CourseTablePeriodResp> getPeriods(@QueryMap Map<String, String> params);

    @GET("/business/coursetable/{id}")
    Call<CourseTable> getCourseTable(@Path("id") String id, @Query("startDate") String startDate,
                                     @Query("endDate") String endDate);

    @GET("/business/coursetable/exchange/{cellId}")
    Call<CourseTable> getExchangeCourseTable(@Path("cellId") String cellId, @Query("startDate") String startDate,
                                             @Query("endDate") String endDate);

    @POST("/business/coursetable/change/apply")
    Call<BaseResp2> submitApply(@Body ChangeApply apply);

    /**
     * The id goes in the path and classType in the query. It is sent as a POST with no body.
     */
    @POST("/business/coursetable/change/revert/{id}")
    Call<BaseResp2> revertChanges(@Path("id") String id, @Query("classType") String classType);

    /**
     * cellId goes in the path, and startDate, endDate and subjectId go in as queries, each one
     * omitted when null.
     */
    @GET("/business/coursetable/substitution/users/{cellId}")
    Call<SubstitutionCourseUserResp> getSubstitutionUsers(@Path("cellId") String cellId,
                                                          @Query("startDate") String startDate,
                                                          @Query("endDate") String endDate,
                                                          @Query("subjectId") String subjectId);

    /**
     * A free-form query map decoded as TableResp, unlike the other table lookups, which return
     * CourseTable or TimetableData.
     */
    @GET("/business/coursetable/query")
    Call<TableResp> getCommCourseTable(@QueryMap Map<String, String> params);

    @GET("/business/coursetable/class/{groupId}")
    Call<TimetableData> getClassCourseTable(@Path("groupId") String groupId, @Query("startDate") String startDate,
                                          @Query("endDate") String endDate);
}
