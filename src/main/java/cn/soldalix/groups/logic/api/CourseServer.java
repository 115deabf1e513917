package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CoursePushData;
import cn.soldalix.groups.logic.transport.data.CourseCategoryParam;
import cn.soldalix.groups.logic.transport.data.CourseInfo;
import cn.soldalix.groups.logic.transport.data.CourseListResp;
import cn.soldalix.groups.logic.transport.data.CourseOutlineResp;
import cn.soldalix.groups.logic.transport.data.CourseResp;
import cn.soldalix.groups.logic.transport.data.CourseResp2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MediaListResp;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.ReplyPage;
import cn.soldalix.groups.logic.transport.data.TemplateListResp;
import cn.soldalix.groups.logic.transport.data.TemplateMessage;
import cn.soldalix.groups.logic.transport.data.VideoMessageResp;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 课程模块的描述接口
 */
public interface CourseServer {
    // --------------
    // 课程
    // --------------

    /**
     * 查询课程列表(根据课程获取课程模板列表)
     *
     * @return 返回的参数待定
     */
    @GET("/rest/subject/query/course.json")
    Call<CourseListResp> getSubjectCourseList();

    /**
     * 获取课程(一般是查看当前用户所在群的所有课程)
     *
     * @param group_number 群ID
     */
    @GET("/rest/course/query/catelog/{group_number}.json")
    Call<CategoryResp> getCourseCataLog(@Path("group_number") String group_number);

    /**
     * 获取群课程树(即查看所有课程，不仅仅是当前用户拥有的课程)
     *
     * @param group_number 群ID
     */
    @GET("/business/course/query/chapter/{group_number}.json")
    Call<CategoryResp> getCourseGroupCataLog(@Path("group_number") String group_number, @QueryMap Map<String, String> option);

    /**
     * 获取课程列表
     *
     * @param courseExtension
     * @return
     */
    @POST("/rest/subject/query.json")
    Call<CourseListResp> getCourseList(@Body ArrayList<CourseListResp.CourseExtension> courseExtension);

    /**
     * 获取媒体资源接口
     *
     * @param courseId
     * @return
     */
    @GET("/business/course/mediaList/{groupId}")
    Call<MediaListResp> getCourseAboutInfo(@Path("groupId") String courseId);

    /**
     * 获取课程媒体资源列表接口
     *
     * @param groupId
     * @return
     */
    @GET("/business/course/query/template/list/{groupId}.json")
    Call<TemplateListResp> queryTemplateLists(@Path("groupId") String groupId, @QueryMap Map<String, String> options);

    /**
     * 获取微课模板提交接口
     */
    @POST("/business/course/add/push.json")
    Call<CourseListResp> schoolBindCourse(@Body CourseListResp schoolBindCourse);

    /**
     * 递增已经播放的视频、音频、课程数量
     *
     * @param courseCategoryParam
     * @return
     */
    @POST("/business/views/browse")
    Call<BaseResp2> increaseTheNumberOfPlays(@Body CourseCategoryParam courseCategoryParam);

    /**
     * 获取视频老师列表分栏
     *
     * @return
     */
    @GET("/business/course/find/tags")
    Call<CategoryResp> getCourseTags(@Query("schoolId") String schoolId);

    /**
     * 发现模块视频列表
     */
    @GET("/business/course/find/index")
    Call<CourseResp> queryAlbumByIndex();

    /**
     * 发现模块分类视频列表更多
     *
     * @param options
     * @return
     */
    @GET("/business/course/find/courseMore")
    Call<CourseResp> searchAlbumMore(@QueryMap Map<String, String> options);


    /**
     * 模板详情获取
     *
     * @param templateId
     * @return
     */
    @GET("/business/course/query/template/{templateId}.json")
    Call<TemplateMessage> queryTemplateDetial(@Path("templateId") String templateId);

    /**
     * 模板详情获取
     *
     * @param msgId
     * @return
     */
    @GET("/business/course/details/{msgId}")
    Call<VideoMessageResp> getVideoDetail(@Path("msgId") String msgId);

    /**
     * 已学习的总时间(每次离开详情页面时传递, 具体的看视频详情界面里的)
     *
     * @param fileId 视频资源ID
     * @return
     */
    @POST("/base/media/readed/{fileId}")
    Call<BaseResp2> postReadHistory(@Path("fileId") String fileId,
                                    @QueryMap Map<String, String> options);

    /**
     * 课程教师评价(评价明细)，查看教师评价列表的明细
     *
     * @param msgId 消息ID
     * @return Call
     */
    @GET("/business/course/query/rating/{msgId}.json")
    Call<TemplateMessage> queryEvaluateDetail(@Path("msgId") String msgId);

    /**
     * 创建者视频列表
     *
     * @param options GroupId,Roles(老师,管理员), Keyword,Page, PageSize
     * @return
     */
    @GET("/business/course/query/myself")
    Call<GroupResp> getMyCourseList(@QueryMap Map<String, String> options);

    /**
     * 创建者创建课程
     *
     * @param params {"GroupNumber":"001", "Name":name, "Briefintro":briefIntro, "HeadImage":imageUrl， "Type":1,"Secret:1,"CanSee:1,"NeedApply":1,"ChapterType":1,"reqType":"0"}
     * @return Call
     */
    @POST("/rest/course/build/myself.json")
    Call<GroupResp> addMyCourse(@Body CourseResp2 params);

    /**
     * 查询推荐的课程
     *
     * @param options
     * @return
     */
    @GET("/business/course/query/discovery.json")
    Call<GroupResp> getRecommendCourses(@QueryMap Map<String, String> options);

    /**
     * 查询所有课程
     *
     * @param options
     * @return
     */
    @GET("/business/course/query/pushlist/{groupId}.json")
    Call<GroupResp> getAllCourseLists(@Path("groupId") String groupId, @QueryMap Map<String, String> options);

    /**
     * 查询所有未推送课程
     *
     * @param groupId
     * @param options
     * @return
     */
    @GET("/business/course/query/unpush/{groupId}.json")
    Call<GroupResp> getClassUnpushCoursesLists(@Path("groupId") String groupId, @QueryMap Map<String, String> options);

    /**
     * 学校查询绑定课程列表的当前用户创建的课程
     * 如需增加关键字搜索，在参数中添加Keyword(搜索关键字)
     *
     * @param groupId
     * @param options
     * @return
     */
    @GET("/business/course/query/push/{groupId}.json")
    Call<GroupResp> getSchoolBindCourses(@Path("groupId") String groupId, @QueryMap Map<String, String> options);

    /**
     * 查询课程标签接口
     *
     * @return
     */
    @GET("/business/course/query/tag/{group_number}.json")
    Call<CategoryResp> getCourseTagInfos(@Path("group_number") String group_number);

    /**
     * 课程目录接口
     *
     * @return
     */
    @GET("/business/course/catalogue/{groupId}")
    Call<CourseOutlineResp> getCourseDirectory(@Path("groupId") String group_number);

    /**
     * 查询当前课程订阅范围列表
     *
     * @return
     */
    @GET("/business/course/query/subscribe/range.json")
    Call<CategoryResp> getCourseSubscriberRang(@QueryMap Map<String, String> options);

    /**
     * 检查奥课程详情的查看权限
     *
     * @param groupId
     * @return
     */
    @GET("/business/course/intro/{groupId}")
    Call<CourseInfo> checkCourseDetail(@Path("groupId") String groupId);

    /**
     * 搜索课程结果的接口
     *
     * @param options
     * @return
     */
    @GET("/base/group/query/keyword.json")
    Call<GroupResp> getSearchCourseResults(@QueryMap Map<String, String> options);

    /**
     * 学校搜索课程接口
     *
     * @param options
     * @return
     */
    @GET("/business/course/query/keyword")
    Call<GroupResp> getSchoolSearchCourseResults(@QueryMap Map<String, String> options);

    /**
     * 获取首页视频列表接口
     *
     * @return
     */
    @GET("/business/course/find/mediaIndex")
    Call<CourseResp> queryAllVideoData();

    /**
     * 查看视频文件列表接口
     *
     * @param options
     * @return
     */
    @GET("/business/course/find/mediaMore")
    Call<CourseResp> searchMoreMedia(@QueryMap Map<String, String> options);

    /**
     * 查询微课所属栏目接口
     *
     * @return
     */
    @GET("/business/course/find/message/tags")
    Call<CategoryResp> getDisCoverTags();

    /**
     * 学校查询整个课程大纲
     *
     * @return
     */
    @GET("/rest/course/query/selfschool/outline.json")
    Call<CourseResp2> getSchoolOutline();

    /**
     * 获取我的课程列表
     *
     * @return
     */
    @GET("/rest/course/query/user/role.json")
    Call<CourseResp2> getMyCourseRole();

    /**
     * 申请加入课程(包含 admin 和 user)
     *
     * @param courseVersionStatus groupNumber userId
     * @return
     */
    @POST("/rest/subject/manager/user.json")
    Call<GroupResp> joinCourse(@Body ArrayList<CourseListResp.CourseVersionStatus> courseVersionStatus);

    /**
     * 查看课程进度接口
     *
     * @param homeworkData
     * @return
     */
    @POST("/rest/subject/look.json")
    Call<CourseListResp> lookCourse(@Body ArrayList<CourseListResp.HomeworkData> homeworkData);

    /**
     * 学习收藏课程(开始)接口
     *
     * @param homeworkData
     * @return
     */
    @POST("/rest/subject/collect.json")
    Call<CourseListResp> collectCourse(@Body ArrayList<CourseListResp.HomeworkData> homeworkData);

    /**
     * 课程评分接口
     *
     * @param homeworkData
     * @return
     */
    @POST("/rest/subject/score.json")
    Call<CourseListResp> scoreCourse(@Body ArrayList<CourseListResp.HomeworkData> homeworkData);

    /**
     * 查看课程回复列表
     * ts(可选)
     */
    @GET("/rest/reply/list/subject/{courseId}.json")
    Call<ReplyPage> queryReply(@Path("courseId") String courseId,
                               @Query("ts") long ts);


    /**
     * 课程回复列表
     *
     * @param replies List<CourseId>
     * @return Call
     */
    @POST("/rest/reply/add/course.json")
    Call<ReplyPage> reply(@Body ArrayList<Reply> replies);

    /**
     * 学校新增课程
     *
     * @param params GroupNumber Name Briefintro Type Order NeedApply(是否需要报名) FreeTemples(免费群课程所绑定模版消息)
     * @return Call
     */
    @POST("/business/course/approve.json")
    Call<CourseListResp> approveCourseCreate(@Body CourseListResp params);

    /**
     * 管理员查看课程推送申请详情
     *
     * @param courseId
     * @return
     */
    @GET("/business/course/query/application/{courseId}.json")
    Call<CourseListResp> getCourseCreateApplyDetail(@Path("courseId") String courseId);

    /**
     * 学校删除未申请成功的课程申请
     *
     * @return
     */
    @POST("/business/course/delete/application/{courseId}.json")
    Call<GroupResp> deleteCourseNotApply(@Path("courseId") String courseId);

    /**
     * 教育圈课程详情列表页面
     * 搜索机构和课程列表
     *
     * @return
     */
    @GET("/business/course/find/courses")
    Call<CourseListResp> findCourse(@QueryMap Map<String, String> option);

    /**
     * 学校接受班级学习推送通知接口
     *
     * @param pushData 学校ID
     * @return
     */
    @POST("/business/course/setting/schoolPush/isAccept")
    Call<CoursePushData> setClassIsAcceptSchoolReadPush(@Body CoursePushData pushData);

    /**
     * 设置学校推送课程的星期几
     *
     * @param pushData 课程ID, 星期几
     * @return
     */
    @POST("/business/course/setting/push")
    Call<CoursePushData> setSchoolReadCoursePushWeek(@Body CoursePushData pushData);

    /**
     * 检查学校授课配置信息的查询
     *
     * @param options 课程ID, 学校ID
     * @return 课程信息
     */
    @GET("/business/reading/query/{courseId}.json")
    Call<CoursePushData> getCourseReadingData(@Path("courseId") String courseId,
                                              @QueryMap Map<String, String> options);

    /**
     * 查询学校推送课程信息
     *
     * @param options
     * @return 推送课程的详细信息
     */
    @GET("/business/course/query/push/setting.json")
    Call<CoursePushData> getSchoolCourseReadingPushData(@QueryMap Map<String, String> options);

    /**
     * 课程目录中一项的播放地址
     */
    @GET("/business/course/play/url/{id}")
    Call<cn.soldalix.groups.logic.transport.data.UrlResp> getPlayUrl(@Path("id") String id, @QueryMap Map<String, String> params);

    /**
     * 阅读课程详情（练习题与说明）
     */
    @GET("/business/reading/course/{categoryId}.json")
    Call<cn.soldalix.groups.logic.transport.data.CourseInfoResp> getReadCourseDetail(@Path("categoryId") String categoryId);
}
