/*
 * Declares the Retrofit endpoints for group messages and the features built on them, such as
 * publishing, sharing, forwarding, replies, praise, homework scoring, questionnaires, appeals,
 * templates and SMS send reports. Retrofit builds the implementation from the annotations. Each
 * method only returns an unsent Call, which the caller must execute or enqueue; the reply is
 * decoded into the declared type by the configured converter. Several routes are declared more
 * than once with another body or reply type, so one server path can be sent or read as different
 * shapes. Paths beginning with '/' resolve against the base URL's host and drop any path the base
 * URL carries.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AppealList;
import cn.soldalix.groups.logic.transport.data.AppealReq;
import cn.soldalix.groups.logic.transport.data.ApprovalResp2;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ComplainWrapper;
import cn.soldalix.groups.logic.transport.data.CountResp;
import cn.soldalix.groups.logic.transport.data.CountResp2;
import cn.soldalix.groups.logic.transport.data.CourseListResp;
import cn.soldalix.groups.logic.transport.data.ExamResp;
import cn.soldalix.groups.logic.transport.data.FileListResp;
import cn.soldalix.groups.logic.transport.data.FileSurfaceResp;
import cn.soldalix.groups.logic.transport.data.ForwardMessageWrapper;
import cn.soldalix.groups.logic.transport.data.GoodsQuestion;
import cn.soldalix.groups.logic.transport.data.GreetingCardResp;
import cn.soldalix.groups.logic.transport.data.GroupMessageList;
import cn.soldalix.groups.logic.transport.data.GroupQueryReq;
import cn.soldalix.groups.logic.transport.data.GroupReceiverResp;
import cn.soldalix.groups.logic.transport.data.GroupTreeResp;
import cn.soldalix.groups.logic.transport.data.HomeworkRecord;
import cn.soldalix.groups.logic.transport.data.ItemListResp;
import cn.soldalix.groups.logic.transport.data.LeaveMessageReq;
import cn.soldalix.groups.logic.transport.data.MapResp;
import cn.soldalix.groups.logic.transport.data.MediaPage;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageInfo2;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp2;
import cn.soldalix.groups.logic.transport.data.MessageMidResp;
import cn.soldalix.groups.logic.transport.data.MessagePair;
import cn.soldalix.groups.logic.transport.data.MessageResp;
import cn.soldalix.groups.logic.transport.data.ReviewNameResp;
import cn.soldalix.groups.logic.transport.data.ViewRecord;
import cn.soldalix.groups.logic.transport.data.TemplateInfo;
import cn.soldalix.groups.logic.transport.data.MessageTemplate;
import cn.soldalix.groups.logic.transport.data.MetaDataList;
import cn.soldalix.groups.logic.transport.data.MsgReadInfo;
import cn.soldalix.groups.logic.transport.data.PraiseContainer;
import cn.soldalix.groups.logic.transport.data.PraiseListResp2;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.RecordResp;
import cn.soldalix.groups.logic.transport.data.RecordWrap;
import cn.soldalix.groups.logic.transport.data.ReplyPage;
import cn.soldalix.groups.logic.transport.data.ReplyResp;
import cn.soldalix.groups.logic.transport.data.ReplyReq;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.ResourceInfo;
import cn.soldalix.groups.logic.transport.data.ResourceRequest;
import cn.soldalix.groups.logic.transport.data.SearchResultResp;
import cn.soldalix.groups.logic.transport.data.SignDataResp;
import cn.soldalix.groups.logic.transport.data.SmsOutResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 消息相关业务
 * <p>
 */
public interface MessageServer {

    /**
     * 获取未登录时的访客数据
     * @return
     */
    @GET("/business/course/find/unlogin/datas")
    Call<GroupMessageList> queryVisitorDatas();

    /**
     * 发布消息
     *
     * @param leaveMessage 消息
     * @return 操作返回结构
     */
    @POST("/business/message/add")
    Call<MessageListResp> publishGroupMessage(@Body LeaveMessageReq leaveMessage);

    /**
     * 发布消息
     *
     * @param messageBody 消息
     * @return 操作返回结构
     */
    @POST("/business/message/add")
    Call<MessageListResp> publishGroupMessage(@Body MessagePair messageBody);

    /**
     * 更新消息
     * @param messageBody 消息
     * @return 操作返回结构
     */
    @POST("/business/message/update")
    Call<MessageListResp> updateGroupMessage(@Body MessagePair messageBody);

    /**
     * Sends a Message as the body and decodes only a BaseResponse, so no online-user data comes
     * back from this route. The list itself is read through queryVRClassOnlineUsers.
     */
    @POST("/business/vrclassroom/update/online.json")
    Call<BaseResponse> updateVRClassOnlineUsers(@Body Message messageBody);

    /**
     * The reply type is Object, so no response class shapes the online-user data: the caller
     * receives whatever untyped structure the configured converter produces and must inspect it.
     * msgId fills {msgId} and is URL-encoded by Retrofit. A null msgId makes request building
     * fail, so the call errors without reaching the server.
     */
    @GET("/business/vrclassroom/query/online/{msgId}.json")
    Call<Object> queryVRClassOnlineUsers(@retrofit2.http.Path("msgId") String msgId);

    /**
     * 分享消息的链接
     * @param message 消息
     * @return 分享链接
     */
    @POST("/business/message/share")
    Call<MessageListResp> getShareUri(@Body MessageResp message);

    /**
     * 分享消息的链接
     * @param message 消息
     * @return 分享链接
     */
    @POST("/business/message/share")
    Call<MessageListResp> getShareUrlFromType(@Body MessageListResp message);

    /**
     * 推荐到家校圈
     *
     * @param message 需转发的消息
     * @return 操作返回结构
     */
    @POST("/business/message/forward.json")
    Call<MessageListResp> forward(@Body Message message);

    /**
     * 推荐到家校圈
     *
     * @param forwardMessage 需转发的消息
     * @return 操作返回结构
     */
    @POST("/business/message/forward.json")
    Call<MessageListResp> forward(@Body ForwardMessageWrapper forwardMessage);

    /**
     * 获取某些群组的消息
     *
     * @param body 请求体
     * @return 消息列表结果
     */
    @POST("/rest/message/query.json?version=1")
    Call<MessageListResp> getGroupMessages(@Body RequestBody body);

    /**
     * 获取用户的群组消息
     *
     * @param message 查询条件
     * @return 消息列表结果
     */
    @POST("/rest/message/query/user.json")
    Call<MessageListResp> getUserGroupMessages(@Body Message message);

    /**
     * 获取资源列表
     *
     * @param params 查询参数
     * @return 资源列表
     */
    @GET("/business/resource/query.json")
    Call<MessageListResp> queryResources(@QueryMap Map<String, String> params);

    /**
     * Adds a resource with a ResourceInfo body under /rest and reads only a BaseResponse.
     * publishResource below differs on three points: it uses a /business route, a ResourceRequest
     * body and a MessageListResp reply.
     */
    @POST("/rest/resource/add.json")
    Call<BaseResponse> addResource(@Body ResourceInfo resourceInfo);

    /**
     * Publishing decodes a MessageListResp rather than the BaseResponse of addResource, so the
     * reply carries the message-list fields. The body is a ResourceRequest, not a ResourceInfo,
     * and the two are not interchangeable at compile time.
     */
    @POST("/business/resource/publish.json")
    Call<MessageListResp> publishResource(@Body ResourceRequest resourceRequest);

    /**
     * 提交问卷答案
     *
     * @param body 问卷信息
     */
    @POST("/business/commercialquestionnaire/submit/answer")
    Call<GoodsQuestion> submitPublicQuestionnaire(@Body QuestionInfo body);

    /**
     * 获取问卷详情
     *
     * @param msgId 消息id
     */
    @GET("/business/commercialquestionnaire/query/detail/{msgId}")
    Call<GoodsQuestion> getPulicQuestionaireDetail(@retrofit2.http.Path("msgId") String msgId);


    /**
     * Sends no path, query or body values, so every call of this method builds the identical
     * request. The tag modification time is read from the decoded MapResp.
     */
    @GET("/business/course/find/tagModifyTime")
    Call<MapResp> findTagModifyTime();

    /**
     * Posts a PraiseContainer to the praise add route and decodes PraiseListResp2 instead of the
     * MessageListResp most methods here return. Praise results must therefore be read through that
     * type.
     */
    @POST("/base/praise/add")
    Call<PraiseListResp2> like(@Body PraiseContainer body);

    /**
     * 获取学校群组结构
     * @param schoolId 学校ID
     */
    @GET("/base/school/group/structure/{schoolId}")
    Call<GroupTreeResp> getSchoolGroup(@retrofit2.http.Path("schoolId") String schoolId);

    /**
     * 公告栏报名
     */
    @GET("/business/noticeboard/entered/{msgId}")
    Call<MessageListResp> noticeboardSignUp(@retrofit2.http.Path("msgId") String userId);

    /**
     * 获取所属学校
     * @return 学校列表
     */
    @GET("/base/school/belong/list/{schoolId}")
    Call<GroupTreeResp> getBelongSchoolGroup(@retrofit2.http.Path("schoolId") String userId);

    /**
     * The whole ArrayList of HomeworkData is serialized as one body, and an empty list still sends
     * a request. oneKeyScore posts to this same route with a single CourseListResp.
     * encourageMessageMerge sends the same list type to a /rest merge route instead.
     */
    @POST("/business/homework/score.json")
    Call<MessageListResp> encourageMessage(@Body ArrayList<CourseListResp.HomeworkData> homeworkDatas);

    //作业表扬合并
    @POST("/rest/subjectmerge/score.json")
    Call<MessageListResp> encourageMessageMerge(@Body ArrayList<CourseListResp.HomeworkData> homeworkDatas);

    /**
     * Shares /business/homework/score.json with encourageMessage, but the body is one
     * CourseListResp object instead of a list of HomeworkData. The converter serializes whichever
     * type the chosen method declares, so the server receives a different shape depending on the
     * method.
     */
    @POST("/business/homework/score.json")
    Call<MessageListResp> oneKeyScore(@Body CourseListResp homeworkId);

    /**
     * 获取应用群列表
     */
    @GET("/business/common/appgroup/list")
    Call<GroupTreeResp> getGroupList(@Query("schoolId") String schoolId, @Query("appType") String appType);

    /**
     * 获取用户指定类型的应用群
     * @param appType
     * @return
     */
    @GET("/base/group/query/app/permission/groups")
    Call<GroupTreeResp> getGroupsForAppType(@Query("appType") String appType);

    /**
     * schoolId and metaType each fill a path segment, schoolId first. Swapped String arguments
     * therefore still build a valid URL, but for the wrong metadata. A null value for either one
     * makes request building fail.
     */
    @GET("/base/metadata/query/{schoolId}/{metaType}")
    Call<MetaDataList> getMetaDataForType(@retrofit2.http.Path("schoolId") String schoolId, @retrofit2.http.Path("metaType") String metaType);

    /**
     * 消息置为已读
     * @param msgId 已读信息
     * @return
     */
    @POST("/rest/readed/add.json")
    Call<MessageListResp> markMessageReaded(@Body MsgReadInfo msgId);

    /**
     * 标识消息为已报名(入学通知)
     * @param messages 消息列表
     * @return
     */
    @POST("/rest/person/addEnroll.json")
    Call<MessageListResp> markMessageEnroll(@Body ArrayList<Message> messages);

    /**
     * 获取消息列表（单个群组）
     * @param groupId 群组id
     * @param map 查询参数
     * @return 消息列表数据
     */
    @GET("/business/message/query/{groupId}.json")
    Call<MessageListResp> getGroupMessages(@retrofit2.http.Path("groupId") String groupId, @QueryMap Map<String, String> map);


    /**
     * userId and categoryId are both Strings filling path segments in that order, so passing them
     * swapped builds a valid but different URL. For example, ids u1 and c2 give
     * /business/scienceArticle/list/article/message/u1/c2. Neither value may be null.
     */
    @GET("/business/scienceArticle/list/article/message/{userId}/{categoryId}")
    Call<MessageListResp> getarticleMessageList(@retrofit2.http.Path("userId") String userId, @retrofit2.http.Path("categoryId") String categoryId);


    /**
     * 获取二维码消息详情
     * @param msgId 消息id
     * @return 消息列表数据
     */
    @GET("/rest/praxis/query/qrcode/detail/{msgId}.json")
    Call<MessageListResp> getGroupQCodeMessageById(@retrofit2.http.Path("msgId") String msgId);

    /**
     * 获取专属消息
     */
    @POST("/rest/message/query/exclusive.json")
    Call<MessageListResp> getExlusiveMessage(@Body RequestBody message);

    /**
     * 获取标签消息数量
     */
    @POST("/rest/message/tagget/count.json")
    Call<CountResp> getGroupTaggentCount(@Body CountResp.Tagging tagging);

    /**
     * The request body is the nested MessageMidResp.Request and the reply is the outer
     * MessageMidResp, so request and reply shapes are defined in one class.
     */
    @POST("/rest/message/mid.json")
    Call<MessageMidResp> getMessageMid(@Body MessageMidResp.Request request);

    /**
     * Posts a whole ExamResp, the same type that queryExamDetail and getReexamDetail decode, and
     * reads back only a BaseResponse that carries no exam data.
     */
    @POST("/business/reexam/modifyReexam")
    Call<BaseResponse> modifyReexam(@Body ExamResp msg);

    /**
     * 优化版查询消息列表
     * @param body 查询条件
     * @return 消息列表
     */
    @POST("/rest/message/query/optimize.json?version=2")
    Call<MessageListResp> getOptimizeMessage(@Body RequestBody body);

    /**
     * 根据消息id获取消息列表
     * @param msgId
     * @return 消息列表数据
     */
    @GET("/business/message/query/detail/{msgId}.json")
    Call<MessageListResp> getMessageById(@retrofit2.http.Path("msgId") String msgId);


    /**
     * Uses the same detail route as getMessageById, without the .json suffix, and adds every entry
     * of params as a query value. For example, msgId m1 with {type=1} gives
     * /business/message/query/detail/m1?type=1. Retrofit fails the request if the map is null or
     * holds a null key or value.
     */
    @GET("/business/message/query/detail/{msgId}")
    Call<MessageListResp> getMessageByIdWithParam(@retrofit2.http.Path("msgId") String msgId, @QueryMap Map<String, String> params);

    /**
     * 添加打卡签到人员的关联文件id
     * @param body 签到信息
     * @return 消息列表
     */
    @POST("/base/signed/add")
    Call<MessageListResp> addSignFileId(@Body SignDataResp body);

    /**
     * 通过消息id查询添加的关联文件id
     * @param signedId 签到信息id
     * @return 消息列表
     */
    @GET("/base/signed/query")
    Call<SignDataResp> getSignFileId( @Query("signedId") String signedId);

    /**
     * 作业评分
     * @param body 评分信息
     * @return 消息列表
     */
    @POST("/business/homework/score/create.json")
    Call<MessageListResp> publishHomeworkGrade(@Body HomeworkRecord body);

    /**
     * 家长对作业评分
     * @param body 评分信息
     * @return 消息列表
     */
    @POST("/business/homework/parent/rating.json")
    Call<MessageListResp> publishHomeworkChildGrade(@Body HomeworkRecord body);

    /**
     * 鲜花贺卡 赠送人员列表
     * @param requestBody 赠送人员信息
     * @return 赠送人员列表
     */
    @POST("/business/greetingcard/present")
    Call<GreetingCardResp> giveGreetingCardAsPresent(@Body RecordWrap requestBody);

    /**
     * 考勤记录
     * @param requestBody 群组号
     * @return 考勤记录列表
     */
    @GET("/rest/punchclock/hisPunchClock/{group_number}.json")
    Call<RecordResp> getCommuterRecord(@retrofit2.http.Path("group_number") String requestBody);


    /**
     * All query values come from params, so the product id must be put into the map under the key
     * the server reads. The method adds no fixed parameter of its own, and an empty map sends the
     * bare route.
     */
    @GET("/rest/crm/query/product/contract.json")
    Call<MessageListResp> getConvertMessagesByProductId(@QueryMap Map<String, String> params);

    /**
     * 获取分享二维码
     * @param requestBody 需要分享的消息id
     */
    @GET("/business/activity/qrcode/{msgId}")
    Call<MessageListResp> getShareQrCode(@retrofit2.http.Path("msgId") String requestBody);

    /**
     * 关键事件申诉
     * @param reqInfo 申诉信息
     * @return 操作结构
     */
    @POST("/business/criticalEvents/appeal.json")
    Call<MessageListResp> eventAppeal(@Body AppealReq reqInfo);

    /**
     * 审批关键事件申诉
     * @param reqInfo 申诉信息
     * @return 操作结构
     */
    @POST("/business/criticalEvents/appeal/approve")
    Call<MessageListResp> approveAppealEvent(@Body AppealReq reqInfo);

    /**
     * 评价申诉
     * @param reqInfo 申诉信息
     * @return 操作结构
     */
    @POST("/business/evaluation/appeal.json")
    Call<MessageListResp> reviewAppeal(@Body AppealReq reqInfo);

    /**
     * 审批评价申诉
     * @param reqInfo 申诉信息
     * @return 操作结构
     */
    @POST("/business/evaluation/appeal/approve.json")
    Call<MessageListResp> approveAppeal(@Body AppealReq reqInfo);

    /**
     * 删除资源
     * @param msgId 资源id
     * @return 操作结构
     */
    @POST("/business/resource/delete/{id}.json")
    Call<MessageListResp> deleteResource(@retrofit2.http.Path("id") String msgId);

    /**
     * 获取申诉列表
     * @param msgId 消息id
     * @return 申诉列表
     */
    @GET("/business/evaluation/appeal/list/{msgId}")
    Call<AppealList> getAppealList(@retrofit2.http.Path("msgId") String msgId);

    /**
     * 加入会议
     * @param messageBody 消息
     */
    @POST("/business/meeting/join")
    Call<BaseResponse> meetingJoin(@Body MessagePair messageBody);

    /**
     * 获取书评列表
     */
    @GET("/business/readingtask/query/book/review/{id}.json")
    Call<MessageListResp> getBookComment(@retrofit2.http.Path("id") String bookId, @QueryMap Map<String, String> params);

    /**
     * 阅读任务 获取热门书评
     * @return 消息列表
     */
    @GET("/business/readingtask/query/book/review/hottest/{id}.json")
    Call<MessageListResp> getHotBookComment(@retrofit2.http.Path("id") String bookId);

    /**
     * 阅读任务 发表书评
     * @param messageBody 书评
     * @return 操作返回结构
     */
    @POST("/business/readingtask/add/book/review.json")
    Call<MessageListResp> publishAddBookComment(@Body MessagePair messageBody);

    /**
     * 查询课件
     * @return 消息列表
     */
    @GET("/business/resource/courseresource/query.json")
    Call<MessageListResp> queryCourseWares(@QueryMap Map<String, String> params);

    /**
     * 发布课件
     * @param messageBody 课件消息
     * @return 操作返回结构
     */
    @POST("/business/resource/courseresource/publish.json")
    Call<MessageListResp> publishCourseWare(@Body MessagePair messageBody);

    //提交问卷
    @POST("/rest/subscribe/submit/questionnaire.json")
    Call<MessageListResp> submitQuestion(@Body QuestionInfo.Questionnaire questionnaire);

    //圈子问卷
    @POST("/business/questionnaire/submit/answer")
    Call<BaseResponse> submitQuestionnaire(@Body QuestionInfo questionInfo);

    //圈子问卷
    @GET("/business/questionnaire/query/detail/{msgId}")
    Call<QuestionInfo> getQuestionnaireDetail(@retrofit2.http.Path("msgId") String msgId);

    //提交合并练习
    @POST("/rest/subjectmerge/submit/praxis.json")
    Call<MessageListResp> sumitMergePraxis(@Body QuestionInfo.Questionnaire questionnaire);

    //提交教师评价
    @POST("/business/teacherappraisal/appraise/add")
    Call<BaseResponse> submitTeacherAppaisal(@Body QuestionInfo questionInfo);

    //获取作业的下一个答案
    @GET("/business/homework/next/answer")
    Call<MessageListResp> getNextHomeWorkAnswer(@Query("msgId") String msdId,@Query("answerMsgId") String answerMsgId);

    //微课堂互动信息修改接口
    @POST("/rest/vke/publishVkeInteraction")
    Call<MessageListResp> publishVcMessage(@Body Message message);

    //发布微课堂消息(列表)
    @POST("/rest/vke/publish.json")
    Call<MessageListResp> publishVcMessageList(@Body GroupQueryReq message);

    //微课堂初始化信息
    @GET("/business/vke/query/initinfo/{msgId}.json")
    Call<MessageListResp> queryVcClassInitInfo(@retrofit2.http.Path("msgId") String msgId);

    /**
     * 获取课程横幅列表
     */
    @GET("/business/course/banners")
    Call<MessageListResp> getCourseBannerList(@Query("userId") String userId);

    /**
     * 修改公文审批人
     */
    @POST("/business/document/modify/approvers")
    Call<MessageListResp> modifyDocumentApprovers(@Body ApprovalResp2 request);

    /**
     * 推送消息阅读状态
     */
    @POST("/business/messagepush/read/msg")
    Call<MessageListResp> pushMessageRead(@Body MessageListResp message);

    /**
     * 打卡未提交提醒
     */
    @POST("/business/punchcard/uncommitted/tip")
    Call<MessageListResp> pushUncommittedTip(@Body MessageListResp message);

    /**
     *
     * 留言板 显示最新内容
     */
    @GET(" /business/message/query/latest/{groupId}")
    Call<MessageListResp> getLatestDes(@Path("groupId") String roleType);

    /** The latest messages read as a {@link MessageResp}, as the main page's Apps tab reads them (reply 1081). */
    @GET("/business/message/query/latest/{groupId}")
    Call<MessageResp> getLatestDescriptions(@Path("groupId") String groupNumber);

    /**
     * 删除评论
     * @return
     */
    @POST("/rest/reply/add.json")
    Call<ReplyPage> deleteReply(@Body Reply reply);

    /**
     * 范文关键词搜索
     */
    @GET("/business/modelessay/keyword/search.json")
    Call<SearchResultResp> getModelEssayTagLists(@QueryMap Map<String, String> params);

    /**
     * 范文已读数量
     */
    @GET("/business/modelessay/childMsgs/count.json")
    Call<SearchResultResp> getModelEssayReadedCounts(@QueryMap Map<String, String> params);


    /**
     *
     * 综合搜索
     */
    @GET("/base/group/complex/search")
    Call<MessageListResp> searchComplexMessageByKeyWords(@Query("keyword") String key, @Query("groupId") String groupId);

    /**
     *
     * 获取积分银行设置
     */
    @GET("/business/integralbank/setting/{groupId}")
    Call<ItemListResp> getAccumluateSetting(@Path("groupId") String groupId);

    /**
     *
     * 保存积分银行设置
     */
    @POST("/business/integralbank/setting")
    Call<ItemListResp> setAccumluateSetting(@Body ItemListResp itemListResp);

    /**
     * 获取积分银行学生列表
     */
    @GET("/business/integralbank/list/children/{groupId}")
    Call<ItemListResp> getPointBankChildren(@Path("groupId") String groupId);

    /**
     * 首页新闻
     */
    @GET("/business/portal/homepage/news")
    Call<MessageListResp> queryNews();

    /**
     *
     * 检查是否有机构课程计划
     */
    @GET("/rest/plan/check/isnew/{group_number}/{userId}/{ts}.json")
    Call<BaseResponse> queryCrmPlanExisted(@retrofit2.http.Path("group_number") String msgId, @retrofit2.http.Path("userId") String userId, @retrofit2.http.Path("ts") String schoolId);

    /**
     *
     * 检查是否有机构周计划
     */
    @GET("/business/weekplan/check/{group_number}/{userId}.json")
    Call<BaseResponse> queryWeekPlanExisted(@retrofit2.http.Path("group_number") String msgId, @retrofit2.http.Path("userId") String userId, @Query("ts") long schoolId);

    /**
     * 普通推荐
     */
    @POST("/rest/message/recommend.json")
    Call<BaseResponse> recommend(@Body Message map);

    /**
     * 推优
     */
    @POST("/rest/message/recommend.json")
    Call<MessageListResp> recommendApprove(@Body Message map);

    /**
     * 举报消息
     */
    @POST("/business/message/complain")
    Call<BaseResponse> report(@Body ComplainWrapper map);

    /**
     * 保存成通知模板
     */
    @POST("/business/message/modify/template")
    Call<MessageListResp> saveMessageTemplate(@Body MessageListResp map);

    /**
     * 获取通知模板列表
     */
    @GET("/business/message/query/template")
    Call<MessageListResp> getMessageTemplateList(@Query("schoolId") String schoolId, @Query("appType") String appType, @Query("groupId") String groupId);

    /**
     * 获取模板数量
     */
    @GET("/business/message/query/template/count")
    Call<CountResp2> getTemlapteMessageCount(@Query("schoolId") String schoolId, @Query("appType") String appType, @Query("userId") String userId, @Query("groupId") String groupId);


    /**
     * 获取群发消息的发送状态
     */
    @GET("/base/sms/query/sendreport")
    Call<GroupReceiverResp> getSMSSchoolSendReport(@Query("msgId") String msgId);

    /**
     * 获取群发消息的发送状态
     */
    @GET("/base/sms/query/sendreport")
    Call<GroupReceiverResp> getSMSSchoolClassSendReport(@Query("msgId") String msgId, @Query("groupId") String groupId);


    /**
     * groupId and msgId are both path segments, groupId first. This differs from
     * getSMSSchoolSendReport, which sends msgId as a query value to /base/sms/query/sendreport.
     * This route decodes an SmsOutResp, not a GroupReceiverResp.
     */
    @GET("/base/smsOut/{groupId}/{msgId}")
    Call<SmsOutResp> getSMSOutSendReport(@Path("groupId") String groupId, @Path("msgId") String msgId);

    /**
     * 获取待办列表
     */
    @GET("/business/message/query/todolist")
    Call<MessageInfo2> getAppTodoList(@Query("groupId") String groupId, @Query("ts") long startTime);


    /**
     * 获取评价项目
     */
    @GET("/business/rating/list/user/rating/items/{group_number}")
    Call<CategoryResp> getRatingCategoryItems(@retrofit2.http.Path("group_number") String msgId);

    /**
     * groupNumber fills the path and currentPage is a boxed Integer query. A null currentPage is
     * left out of the URL, while a number is appended. For example, groupNumber g1 and page 2 give
     * /base/media/query/picture/g1.json?currentPage=2.
     */
    @GET("/base/media/query/picture/{group_number}.json")
    Call<MediaPage> getGroupImages(@retrofit2.http.Path("group_number") String groupNumber,
                                   @Query("currentPage") Integer currentPage);

    /**
     * Removes timeline media by posting a MessagePair to /base/media/remove.
     * updateTimelineFileName posts the same body type to /base/media/update, so the two actions
     * differ in route, not in body type.
     */
    @POST("/base/media/remove")
    Call<MessageListResp> deleteTimelineFile(@Body MessagePair body);

    /**
     * Renames timeline media with the same MessagePair body as deleteTimelineFile. Both decode a
     * MessageListResp reply.
     */
    @POST("/base/media/update")
    Call<MessageListResp> updateTimelineFileName(@Body MessagePair body);

    /**
     * Declared with HashMap rather than Map, so callers must pass a HashMap. Each entry becomes a
     * query parameter in the map's iteration order, which HashMap does not fix.
     */
    @GET("/business/message/find/messages")
    Call<MessageListResp> getTagMessageList(@QueryMap HashMap<String,String> params);

    /**
     * Uses the same HashMap query form as getTagMessageList, on the search route. A null key or
     * value in the map makes the request fail before it is sent.
     */
    @GET("/business/message/find/search/message")
    Call<MessageListResp> searchTagMessageFromCourse(@QueryMap HashMap<String,String> params);

    /**
     * Posts and decodes the same FileSurfaceResp type, so one class carries both the download
     * history entry sent and the reply read back.
     */
    @POST("/business/file/addDownloadHistory")
    Call<FileSurfaceResp> addDownloadHistory(@Body FileSurfaceResp body);

    /**
     * currentPage is a boxed Integer query. A null value leaves the parameter out of the trash bin
     * request; a number is sent as its decimal string, e.g. 3 gives ?currentPage=3.
     */
    @GET("/business/message/trashbin")
    Call<FileListResp> getRecycleBoxData(@Query("currentPage") Integer currentPage);

    /**
     * 查询补考信息
     */
    @GET("/business/reexam/exam/detail/{id}")
    Call<ExamResp> queryExamDetail(@retrofit2.http.Path("id") String msgId);

    /**
     * 补考报名
     */
    @GET("/business/reexam/message/detail/{msgId}")
    Call<ExamResp> getReexamDetail(@retrofit2.http.Path("msgId") String msgId);

    /**
     * 回复消息
     */
    @POST("/base/reply/add.json")
    Call<ReplyPage> reply(@Body ReplyReq body);

    /**
     * 获取消息回复列表
     */
    @GET("/base/reply/query/{msgId}.json")
    Call<ReplyPage> getReplyList(@retrofit2.http.Path("msgId") String id,
                                 @Query("currentPage") Integer currentPage,
                                 @Query("pageSize") Integer pageSize);

    /**
     * 获取消息回复列表
     */
    @GET("/base/reply/query/{msgId}.json")
    Call<ReplyPage> getReplyList(@retrofit2.http.Path("msgId") String id,
                                 @Query("currentPage") Integer currentPage,
                                 @Query("sort") String sort);

    /** The reply add path read as a {@link ReplyResp} (the sent reply and its message). */
    @POST("/base/reply/add.json")
    Call<ReplyResp> sendReply(@Body ReplyReq body);

    /** The reply list read as a {@link ReplyResp} (page number and more-flag). */
    @GET("/base/reply/query/{msgId}.json")
    Call<ReplyResp> queryReplies(@retrofit2.http.Path("msgId") String id,
                                 @Query("currentPage") Integer currentPage,
                                 @Query("sort") String sort);

    /**
     * currentPage is a primitive int, so a page number is always sent, e.g. 1 gives
     * ?currentPage=1. Unlike the Integer pages elsewhere in this interface, it cannot be left out.
     */
    @GET("/business/message/query/self")
    Call<MessageListResp> queryMySelfMessage(@Query("currentPage") int currentPage);

    /**
     * ts is a primitive long, always sent as its decimal string, and the map's entries are
     * appended after it. For example, ts 100 with {a=b} gives ?ts=100&a=b. A map key also named ts
     * adds a second ts parameter instead of replacing the first.
     */
    @GET("/business/message/query/redot")
    Call<MessageListResp2> queryNotifyGroups(@Query("ts") long ts, @QueryMap Map<String,String> params);

    /**
     * msgId is a Long that is turned into the path with toString, e.g. 42L gives
     * /business/message/query/detail/42. getMessageByIdWithParam uses this same route with a
     * String id. A null Long fails request building.
     */
    @GET("/business/message/query/detail/{msgId}")
    Call<MessageListResp> queryMessageById(@Path("msgId") Long msgId);

    /**
     * 分页查询群组消息列表（回复为 MessageResp，带翻页信息）
     */
    @POST("/rest/message/query.json?version=1")
    Call<MessageResp> queryMessageList(@Body RequestBody body);

    /** The same query read as a MessageListResp, as a clock-in task's day search reads it. */
    @POST("/rest/message/query.json?version=1")
    Call<MessageListResp> queryDayMessageList(@Body RequestBody body);

    /**
     * 删除消息
     */
    @POST("/business/message/delete")
    Call<MessageListResp> deleteMessage(@Body Message message);

    /**
     * 隐藏消息
     */
    @POST("/business/message/hide")
    Call<MessageListResp> hideMessage(@Body Message message);

    /**
     * 确认收到通知
     */
    @GET("/business/message/confirm/{msgId}")
    Call<BaseResponse> confirmNotice(@Path("msgId") String msgId);

    /**
     * 保存通知模板（新建模板页）
     */
    @POST("/business/message/modify/template")
    Call<MessageListResp> saveMessageTemplate(@Body MessageTemplate template);

    /**
     * 保存通知模板（消息页）
     */
    @POST("/business/message/modify/template")
    Call<MessageListResp> saveMessageTemplate(@Body TemplateInfo template);

    /**
     * 申诉的审批人
     */
    @GET("/business/evaluation/appeal/approvers/{msgId}")
    Call<ReviewNameResp> getAppealApprovers(@Path("msgId") String msgId);

    /**
     * 记录浏览
     */
    @POST("/business/message/view/record")
    Call<BaseResponse> recordView(@Body ViewRecord record);
}
