/*
 * Declares the summary and report endpoints as Retrofit calls. Some reports go out as GET with
 * fixed query parameters plus a map of extra ones, while others are POSTs whose whole request is a
 * Gson JsonObject body. Several paths are reached through two methods with different parameter
 * sets or body types, and Java overloading picks one by the argument types.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.ReportPraiseResp;
import cn.soldalix.groups.logic.transport.data.ReportTemplate;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.data.TableResp2;
import cn.soldalix.groups.logic.transport.data.TabsResp;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The summary requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface SummaryServer {

    /**
     * approveTable and approveReport post to the same path and both parse
     * ReportData.ApproveRecord, but this one sends a ReportTemplate.ApproveRecord body; id travels
     * in the query either way.
     */
    @POST("/business/summary/approveTable.json")
    Call<ReportData.ApproveRecord> approveTable(@Query("id") String id, @Body ReportTemplate.ApproveRecord record);

    /**
     * Map entries follow recordReportType and rankType. A null value inside the map makes Retrofit
     * throw, unlike a null fixed query argument, which is simply omitted.
     */
    @GET("/business/summary/getAllTabs.json")
    Call<TabsResp> getAllTabs(@Query("recordReportType") String recordReportType, @Query("rankType") String rankType, @QueryMap Map<String,String> queryParams);

    @GET("/business/summary/getApproveList.json")
    Call<ReportData.ApproveRecord> getApproveList(@Query("recordType") String recordType);

    @GET("/business/summary/getBookTableDetails.json")
    Call<ReportTemplate> getBookTableDetails(@Query("groupNumber") String groupNumber, @QueryMap Map<String,String> queryParams);

    @GET("/business/summary/getBooksTab.json")
    Call<ReportTemplate> getBooksTab(@Query("groupNumber") String groupNumber);

    @GET("/business/summary/getChidList.json")
    Call<SubscriberResp> getChidList(@Query("groupNumber") String groupNumber);

    /**
     * Overloaded with the next method on the same path: this form appends arbitrary map entries
     * after groupNumber and reportType, while the other sends fixed reportTab and timeType
     * parameters.
     */
    @GET("/business/summary/getDetailTable.json")
    Call<ReportData> getDetailTable(@Query("groupNumber") String groupNumber, @Query("reportType") String reportType, @QueryMap HashMap<String,String> paramList);

    @GET("/business/summary/getDetailTable.json")
    Call<ReportData> getDetailTable(@Query("groupNumber") String groupNumber, @Query("reportType") String reportType, @Query("reportTab") String reportTab, @Query("timeType") String timeType);

    @GET("/business/summary/getEvaluationChartURL.json")
    Call<ReportTemplate.ReportNotice> getEvaluationChartURL(@Query("reportType") String reportType, @Query("groupNumber") String groupNumber, @QueryMap HashMap<String,String> queryParams);

    @GET("/business/summary/getNewSummaryHistory.json")
    Call<TableResp2> getNewSummaryHistory(@Query("reportType") String reportType, @Query("groupNumber") String groupNumber, @QueryMap HashMap<String,String> paramList);

    @GET("/business/summary/getNewSummaryReport.json")
    Call<ReportTemplate> getNewSummaryReport(@Query("reportType") String reportType, @Query("groupNumber") String groupNumber, @QueryMap HashMap<String,String> paramList);

    /**
     * Shares its path with the overload above but names its fixed parameters recordType and type
     * instead of reportType and groupNumber. Both take two Strings and a map, so the call resolves
     * only by the map's static type: a HashMap picks the overload above, and a Map picks this one.
     */
    @GET("/business/summary/getNewSummaryReport.json")
    Call<ReportTemplate> getNewSummaryReport(@Query("recordType") String recordType, @Query("type") String type, @QueryMap Map<String,String> queryParams);

    @GET("/business/summary/getRankTab.json")
    Call<ReportTemplate> getRankTab(@Query("groupNumber") String groupNumber, @QueryMap Map<String,String> params);

    @GET("/business/summary/getSelectTimes.json")
    Call<TableResp2> getSelectTimes(@Query("groupNumber") String groupNumber, @Query("startTime") String startTime, @QueryMap Map<String,String> params);

    /**
     * The JsonObject is sent whole as the body, and which fields it holds is up to the caller.
     */
    @POST("/business/summary/getSummaryHistory.json")
    Call<TableResp2> getSummaryHistory(@Body JsonObject object);

    @POST("/business/summary/getSummaryReport.json")
    Call<ReportTemplate> getSummaryReport(@Body JsonObject object);

    @GET("/business/summary/getTabInfo.json")
    Call<ReportTemplate> getTabInfo(@Query("reportTabType") String reportTabType, @Query("groupNumber") String groupNumber, @QueryMap Map<String,String> queryParams);

    @POST("/business/summary/getUsageSummaryHistory.json")
    Call<TableResp2> getUsageSummaryHistory(@Body JsonObject object);

    @POST("/business/summary/getUsageSummaryReport.json")
    Call<ReportTemplate> getUsageSummaryReport(@Body JsonObject object);

    @POST("/business/summary/rankPraise.json")
    Call<BaseResponse> rankPraise(@Body ReportPraiseResp review);

    /**
     * Posts a ReportData.ApproveRecord to the same path that approveTable uses.
     */
    @POST("/business/summary/approveTable.json")
    Call<ReportData.ApproveRecord> approveReport(@Query("id") String id, @Body ReportData.ApproveRecord record);
}
