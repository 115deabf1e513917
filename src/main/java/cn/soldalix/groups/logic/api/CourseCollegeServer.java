package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseListResp;
import cn.soldalix.groups.logic.transport.data.NameValueList;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.ResourcePage;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths start with "/", so Retrofit resolves them from the host root of the base URL.
 * getCourseCollegeUnitList parses the unit reply as CategoryResp; getMergeCourseCollegeScoreList
 * reads the subject-merge score path as NameValueList. Each ts argument is sent as a query parameter.
 */
public interface CourseCollegeServer {

    // 获取类目
    @GET("/rest/subjectmerge/query/unit/{courseId}.json")
    Call<CategoryResp> getsubjectmergeList(@Path("courseId") String courseId,
                                                 @Query("ts") long ts);

    // 校园课程列表
    @POST("/rest/universitysubject/query.json")
    Call<ResourcePage> getCollegeCourseList(@Body ResourcePage.ResourceQuery entry);

    // 子课程列表
    @GET("/rest/universitysubject/query/{groupId}.json")
    Call<ResourcePage> getCourseCollegeList(@Path("groupId") String groupId,
                                      @Query("ts") long ts);

    // 课程提交问卷
    @POST("/rest/universitysubject/submit/questionnaire.json")
    Call<ResourcePage> submitQuestion(@Body QuestionInfo questionInfo);

    // 类目
    @GET("/rest/universitysubject/query/unit/{courseId}.json")
    Call<CategoryResp> getCourseCollegeUnitList(@Path("courseId") String courseId,
                                     @Query("ts") long ts);

    // 课程成绩
    @GET("/rest/subjectmerge/query/user/score/{courseId}.json")
    Call<NameValueList> getCourseCollegeScoreList(@Path("courseId") String courseId,
                                        @Query("ts") long ts);

    // 课程成绩
    @GET("/rest/subjectmerge/query/user/score/{courseId}.json")
    Call<NameValueList> getMergeCourseCollegeScoreList(@Path("courseId") String courseId,
                                                  @Query("ts") long ts);

    //修改媒体播放时长
    @POST("/rest/subjectmerge/modify/watchtime.json")
    Call<BaseResp2> updateMediaWatcher(@Body ArrayList<CourseListResp.WatchRecord> WatchRecord);
}
