/*
 * Builds category and related queries against a CategoryServer, sends them through the retrofit
 * engine proxy, and writes chosen responses to a per-user cache. Most methods tag a Request with a
 * numeric id and attach a CategoryParams that records their inputs. onResponse switches on that
 * id. For cached ids whose response code is 1, it rebuilds a key from those params with
 * buildCacheKey and saves the data under the user id. For several ids the includeChildren flag
 * decides whether anything is written. Other methods use the inherited enqueueRequest with a
 * BaseManager key or none, and the trailing methods only forward to the queries above.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.CategoryServer;
import cn.soldalix.groups.logic.transport.data.AccompanimentMusicResp;
import cn.soldalix.groups.logic.transport.data.AppraisalResp2;
import cn.soldalix.groups.logic.transport.data.CategoryDataResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseListResp;
import cn.soldalix.groups.logic.transport.data.CrmCategoryResp;
import cn.soldalix.groups.logic.transport.data.DefaultExecuterReq;
import cn.soldalix.groups.logic.transport.data.EvaluateMedalResp;
import cn.soldalix.groups.logic.transport.data.ExamResp;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.GradeSettingsResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.MetaDataHolder;
import cn.soldalix.groups.logic.transport.data.ParticipantQuery;
import cn.soldalix.groups.logic.transport.data.QuestionnaireData;
import cn.soldalix.groups.logic.transport.data.TimeListResp;
import cn.soldalix.groups.logic.transport.data.VersionDataResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import cn.soldalix.groups.http.IRetrofitEngineProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 分类，目录
 */
public class CategoryRequest extends BaseManager implements Response.ResponseListener {

    /**
     * Created once in the constructor from the CategoryServer interface. Every query method gets
     * its call object from it, so no query may run before construction finishes.
     */
    private CategoryServer server;
    /**
     * Instance initializers run after super(context) returns, so this captures the proxy the base
     * constructor left in place. The direct enqueue calls go through this field, except
     * addExamGradeSetting, which reads proxy itself.
     */
    private final IRetrofitEngineProxy requestManager = proxy;

    /**
     * Hands the context to BaseManager; the direct enqueue calls below read it back through
     * getContext() and pass it to the engine.
     */
    public CategoryRequest(Context context) {
        super(context);
        server = createServer(CategoryServer.class);
    }

    /**
     * Joins the non-empty arguments onto a fixed prefix, each behind its own tag, in a fixed
     * order: u_, g_, p_, t_, r_, v_, s_, mt_. No separator follows a value, so userId "7", groupId
     * "9", type "3" and the rest empty give "category_file_u_7g_9t_3". Screens that read through
     * getCacheKey or getCacheFileName must pass the same arguments, in the same slots, that
     * onResponse used when writing.
     */
    public static String buildCacheKey(
            String userId, String groupId, String parentId, String type,
            String range, String versionId, String extra, String categoryType ) {
        StringBuilder builder = new StringBuilder();

        // With every argument empty the key is just "category_file_". Case 1295 produces that when
        // its userId is empty.
        builder.append("category_file_");
        // Empty segments are skipped, so the "" arguments that cases 1317 and 1302 pass add
        // nothing to the key.
        if(!StringUtils.isEmpty(userId)){
            builder.append("u_").append(userId);
        }

        if(!StringUtils.isEmpty(groupId)){
            builder.append("g_").append(groupId);
        }

        if(!StringUtils.isEmpty(parentId)){
            builder.append("p_").append(parentId);
        }

        if(!StringUtils.isEmpty(type)){
            builder.append("t_").append(type);
        }

        if(!StringUtils.isEmpty(range)){
            builder.append("r_").append(range);
        }

        if(!StringUtils.isEmpty(versionId)){
            builder.append("v_").append(versionId);
        }

        if(!StringUtils.isEmpty(extra)){
            builder.append("s_").append(extra);
        }

        // This is the only two-letter tag. Because it comes last, in "category_file_u_7g_9mt_1144"
        // it follows the group segment directly.
        if(!StringUtils.isEmpty(categoryType)){
            builder.append("mt_").append(categoryType);
        }
        return builder.toString();
    }

    /**
     * 封装category请求的参数类，用于在返回时生成缓存key
     */
    public class CategoryParams{
        /**
         * Each instance is attached to a Request with setData and cast back in onResponse, where
         * its fields become the cache key segments. Being an inner class, each instance also
         * refers to the CategoryRequest that created it.
         */
        private String userId;
        private String type;
        private String parentId;
        private String range;
        private String groupId;
        private String versionId;
        private String extra;
        /**
         * Usually becomes the mt_ segment, but case 1314 places it in the type slot, which gives a
         * t_ segment instead.
         */
        private String categoryType;
        /**
         * Starts true, so a request whose method never calls the setter is treated as cacheable.
         * Cases 1307, 1317, 1309, 1319, 1302 and the 1280 group skip the write when it is false;
         * the other cached cases ignore it.
         */
        private boolean includeChildren = true;

        public void setIncludeChildren(
                boolean includeChildren) {
            this.includeChildren = includeChildren;
        }

        public String getCategoryType() {
            return categoryType;
        }

        public String getParentId() {
            return parentId;
        }

        public String getRange() {
            return range;
        }

        public String getExtra() {
            return extra;
        }

        public String getType() {
            return type;
        }

        public String getUserId() {
            return userId;
        }

        public String getVersionId() {
            return versionId;
        }

        public boolean isIncludeChildren() {
            return includeChildren;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setCategoryType(String categoryType) {
            this.categoryType = categoryType;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public void setRange(String range) {
            this.range = range;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setVersionId(String versionId) {
            this.versionId = versionId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }

    /**
     * 查询首层分类
     *
     * @param type       分类类型
     * @param userId     用户id
     * @param categoryId 分类id，为空时不请求
     */
    public void queryFromInitial(String type, String userId, String categoryId, Response.ResponseListener l) {
        // With no categoryId the method returns before building a request, so nothing is enqueued
        // and l is never handed to the engine.
        if(StringUtils.isEmpty(categoryId)){
            return;
        }
        Request request = new Request();
        // 73735 shares its case in onResponse with the 1280 group, so a non-empty category list
        // for this id is cached the same way.
        request.setRequestId(73735);

        // categoryId goes only into the server call and is not stored here. The cache key
        // therefore comes from userId and type alone: userId "7" and type "3" give
        // "category_file_u_7t_3" whichever category was asked for.
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setType(type);
        data.setIncludeChildren(true);
        request.setData(data);

        // this is passed as a ResponseListener next to l; its onResponse runs the caching switch,
        // keyed by the id set above.
        requestManager.enqueue(server.queryFromInital(type, categoryId), getContext(), request, this, l);
    }

    /**
     * 查询学科评价学生列表
     *
     * @param groupId 所属群id
     * @param userId  用户id
     */
    public void querySubjectEvaluationStudentList(String groupId, String userId, String categoryType,Response.ResponseListener l) {
        // Case 1297 in onResponse writes whenever the response code is 1, whatever includeChildren
        // holds. With userId "7", groupId "9" and categoryType "2" the key is
        // "category_file_u_7g_9mt_2".
        Request request = new Request();
        CategoryParams data = new CategoryParams();
        data.setGroupId(groupId);
        data.setUserId(userId);
        data.setCategoryType(categoryType);
        request.setData(data);
        request.setRequestId(1297);
        requestManager.enqueue(server.getSubjectEvaluationStudentList(groupId), getContext(), request, this, l);
    }


    /**
     * 查询评分元数据
     */
    public void queryRattingMetaData(String ownerId, String schoolId, Response.ResponseListener l) {
        // No CategoryParams is attached and onResponse has no case for 1312, so the switch writes
        // nothing for this call.
        Request request = new Request();
        request.setRequestId(1312);
        requestManager.enqueue(server.getRattingMetaData(ownerId), getContext(), request, this, l);
    }

    @Override
    public void onResponse(Response response) {
        // The base handler runs first for every id, before any cache write, whether or not a case
        // below matches.
        super.onResponse(response);
        // The Request returned here carries the id and data set when the call was enqueued. Each
        // case casts getData() to the type its callers attached.
        final Request request = response.getRequestInfo();
        final int requestId = request.getRequestId();

        // 请求成功后将返回数据写入缓存
        switch (requestId) {
            // Two callers use 1307. queryExamGradeSetting stores groupId, type and categoryType,
            // so userId "7", groupId "9", type "3" and categoryType "2" give
            // "category_file_u_7g_9t_3mt_2". queryExamGradeSettingDetail stores only userId,
            // giving "category_file_u_7". The flag check comes before the data check, so a false
            // includeChildren skips the write even for a code-1 response.
            case 1307: {
                GradeSettingsResp data = (GradeSettingsResp) response.getData();
                CategoryParams params = (CategoryParams) request.getData();
                if (!params.isIncludeChildren()) {
                    break;
                }
                // A case writes only when the response is non-null and getCode() returns 1. Any
                // other code leads to no write at all.
                if (data != null && data.getCode() == 1) {
                    String userId = params.getUserId();
                    String key = buildCacheKey(
                            userId, params.getGroupId(), null, params.getType(), null, null,
                            null, params.getCategoryType());
                    Utility.saveObjectToCache(getContext(), userId, key, data);
                }
                break;
            }
            // Here the data check comes first, and includeChildren is read only for a code-1
            // response. The "" arguments drop out, so the key holds just userId, groupId and type.
            case 1317: {
                EvaluateMedalResp data = (EvaluateMedalResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    CategoryParams params = (CategoryParams) request.getData();
                    if (!params.isIncludeChildren()) {
                        break;
                    }
                    String userId = params.getUserId();
                    String key = buildCacheKey(
                            userId, params.getGroupId(), "", params.getType(), "", "", "", "");
                    Utility.saveObjectToCache(getContext(), userId, key, data);
                }
                break;
            }
            // Every id listed here returns a CategoryResp and builds the full eight-segment key
            // from whatever the caller stored. Two requests that differ only in a value not kept
            // in CategoryParams, such as ts, are written under one key.
            case 73735:
            case 1280:
            case 1281:
            case 1282:
            case 1285:
            case 1286:
            case 1287:
            case 1288:
            case 1289:
            case 1290:
            case 1291:
            case 1292:
            case 1293:
            case 1294:
            case 1299: {
                CategoryResp data = (CategoryResp) response.getData();
                CategoryParams params = (CategoryParams) request.getData();
                if (!params.isIncludeChildren()) {
                    break;
                }
                if (data != null
                        && data.getCode() == 1) {
                    // Either list may carry the result. The write is skipped only when
                    // getCategorys() and getCategories() are both null or empty. For example, an
                    // empty getCategorys() with two entries in getCategories() is still cached.
                    final ArrayList<CategoryResp.Category> categories = data.getCategorys();
                    if(categories == null || categories.isEmpty()){
                        ArrayList<CategoryResp.Category> cates = data.getCategories();
                        if(cates == null || cates.isEmpty()){
                            break;
                        }
                    }
                    final String userId = params.getUserId();
                    final String groupId = params.getGroupId();
                    final String type = params.getType();
                    final String range = params.getRange();
                    final String versionId = params.getVersionId();
                    // All eight params feed the key, so callers of the same id that store
                    // different fields write different entries. For example, queryChapterList and
                    // queryVersionCategoryList both use 1286, but only the first stores groupId
                    // and categoryType.
                    String key = buildCacheKey(
                            userId, groupId, params.getParentId(),
                            type, range, versionId, params.getExtra(), params.getCategoryType());
                    Utility.saveObjectToCache(getContext(), userId, key, data);
                }
                break;
            }
            // Accompaniment music is keyed by userId, groupId and type only. The page number sent
            // to the server is not in the key, so every page is written under the same key.
            case 1309: {
                AccompanimentMusicResp data = (AccompanimentMusicResp) response.getData();
                CategoryParams params = (CategoryParams) request.getData();
                if (!params.isIncludeChildren()) {
                    break;
                }
                if (data != null && data.getCode() == 1) {
                    String userId = params.getUserId();
                    String key = buildCacheKey(
                            userId, params.getGroupId(), null, params.getType(), null, null, null, null);
                    Utility.saveObjectToCache(getContext(), userId, key, data);
                }
                break;
            }
            // 1310 reads the public approveFroms list rather than getCategorys() and ignores
            // includeChildren. The key is only userId and groupId, for example
            // "category_file_u_7g_9".
            case 1310: {
                CategoryResp data = (CategoryResp) response.getData();
                CategoryParams params = (CategoryParams) request.getData();
                if (data != null && data.getCode() == 1) {
                    List<CategoryResp.Category> approveFroms = data.approveFroms;
                    if (approveFroms != null && !approveFroms.isEmpty()) {
                        String userId = params.getUserId();
                        String key = buildCacheKey(
                                userId, params.getGroupId(), null, null, null, null, null, null);
                        Utility.saveObjectToCache(getContext(), userId, key, data);
                    }
                }
                break;
            }
            // A VersionDataResp is keyed by userId, groupId and versionId, giving
            // "category_file_u_7g_9v_4" for version "4".
            case 1313: {
                VersionDataResp data = (VersionDataResp) response.getData();
                CategoryParams params = (CategoryParams) request.getData();
                if (data != null && data.getCode() == 1) {
                    String userId = params.getUserId();
                    String key = buildCacheKey(
                            userId, params.getGroupId(), null, null, null, params.getVersionId(), null, null);
                    Utility.saveObjectToCache(getContext(), userId, key, data);
                }
                break;
            }
            // categoryType is passed in the type position, so it appears under t_.
            // queryCategoryByType stores categoryType "5" and yields "category_file_u_7g_9t_5";
            // queryAppCategoryList stores none and yields "category_file_u_7g_9". includeChildren
            // is not consulted, so a false value from queryAppCategoryList still allows the write.
            case 1314: {
                CategoryResp data = (CategoryResp) response.getData();
                CategoryParams params = (CategoryParams) request.getData();
                if (data != null && data.getCode() == 1) {
                    if (Utility.isCollectionEmpty(data.getCategorys())) {
                        break;
                    }
                    String userId = params.getUserId();
                    String key = buildCacheKey(
                            userId, params.getGroupId(), null, params.getCategoryType(), null, null, null, null);
                    Utility.saveObjectToCache(getContext(), userId, key, data);
                }
                break;
            }
            // Uses the same full key as the 1280 group, but the data is a CrmCategoryResp and the
            // write needs a non-empty getCategoryList().
            case 1319: {
                CrmCategoryResp data = (CrmCategoryResp) response.getData();
                CategoryParams params = (CategoryParams) request.getData();
                if (!params.isIncludeChildren()) {
                    break;
                }
                if (data != null && data.getCode() == 1 && !Utility.isCollectionEmpty(data.getCategoryList())) {
                    final String userId = params.getUserId();
                    final String groupId = params.getGroupId();
                    final String type = params.getType();
                    final String range = params.getRange();
                    final String versionId = params.getVersionId();
                    String key = buildCacheKey(
                            userId, groupId, params.getParentId(),
                            type, range, versionId, params.getExtra(), params.getCategoryType());
                    Utility.saveObjectToCache(getContext(), userId, key, data);
                }
                break;
            }
            // 1320 skips an empty getCategorys() and ignores includeChildren. queryClassMedals
            // fixes categoryType to "1144", so userId "7" and groupId "9" give
            // "category_file_u_7g_9mt_1144".
            case 1320: {
                CategoryResp data = (CategoryResp) response.getData();
                CategoryParams params = (CategoryParams) request.getData();
                if (data != null
                        && data.getCode() == 1) {
                    if(Utility.isCollectionEmpty(data.getCategorys())){
                        break;
                    }
                    final String userId = params.getUserId();
                    String key = buildCacheKey(
                            userId, params.getGroupId(), null, null, null, null,
                            null, params.getCategoryType());
                    Utility.saveObjectToCache(getContext(), userId, key, data);
                }
                break;
            }
            // Only userId enters the key, so each user has a single entry for 1295: userId "7"
            // gives "category_file_u_7".
            case 1295: {
                CategoryResp data = (CategoryResp) response.getData();
                CategoryParams params = (CategoryParams) request.getData();
                if (data != null && data.getCode() == 1) {
                    ArrayList<CategoryResp.Category> categories = data.getCategorys();
                    if (categories != null && !categories.isEmpty()) {
                        String userId = params.getUserId();
                        final String cacheKey = buildCacheKey(
                                userId, null, null, null, null, null, null, null);
                        Utility.saveObjectToCache(getContext(), userId, cacheKey, data);
                    }
                }
                break;
            }
            // The write depends on the campus list from getCampus(), not on the category lists.
            // The key uses userId, groupId and parentId as queryHandOverPostType stored them.
            case 1296: {
                final CategoryResp data = (CategoryResp) response.getData();
                final CategoryParams params = (CategoryParams) request.getData();
                if (data != null && data.getCode() == 1) {
                    final List<CategoryResp.CampusInfo> array = data.getCampus();
                    if (array != null && !array.isEmpty()) {
                        final String key = buildCacheKey(
                                params.getUserId(), params.getGroupId(), params.getParentId(), null, null,
                                null, null, null);
                        Utility.saveObjectToCache(getContext(), params.getUserId(), key, data);
                    }
                }
                break;
            }
            // There is no emptiness check on the payload: any code-1 AppraisalResp2 is written.
            case 1297: {
                final AppraisalResp2 data = (AppraisalResp2) response.getData();
                final CategoryParams params = (CategoryParams) request.getData();
                if(data != null && data.getCode() == 1) {
                    final String groupId = params.getGroupId();
                    final String userId = params.getUserId();
                    final String key = buildCacheKey(
                            userId, groupId, null, null, null,
                            null, null, params.getCategoryType());
                    Utility.saveObjectToCache(getContext(), userId, key, data);
                }
                break;
            }
            // Keyed by userId, groupId and versionId, the three values queryTestingArrangeDetail
            // stores. The numeric id it sends to the server is not part of the key.
            case 1300: {
                final CategoryResp data = (CategoryResp) response.getData();
                final CategoryParams params = (CategoryParams) request.getData();
                if(data != null && data.getCode() == 1) {
                    String userId = params.getUserId();
                    final String key = buildCacheKey(
                            userId, params.getGroupId(), null, null, null,
                            params.getVersionId(), null, null);
                    Utility.saveObjectToCache(getContext(), userId, key, data);
                }
                break;
            }
            // userId is left out of the key but still passed as the cache owner, so groupId "9"
            // and versionId "4" give "category_file_g_9v_4" stored under that user. The id sent by
            // queryExamRoomDetail is not in the key.
            case 1301: {
                final ReportData data = (ReportData) response.getData();
                final CategoryParams params = (CategoryParams) request.getData();
                if(data != null && data.getCode() == 1) {
                    String groupId = params.getGroupId();
                    String versionId = params.getVersionId();
                    String userId = params.getUserId();
                    final String key = buildCacheKey(
                            null, groupId, null, null, null,
                            versionId, null, null);
                    Utility.saveObjectToCache(getContext(), userId, key, data);
                }
                break;
            }
            // The CategoryParams cast happens only after the code check. A false includeChildren
            // returns from onResponse, which has the same effect as break because nothing follows
            // the switch.
            case 1302: {
                final TimeListResp data = (TimeListResp) response.getData();
                if(data != null && data.getCode() == 1) {
                    final CategoryParams params = (CategoryParams) request.getData();
                    if (!params.isIncludeChildren()) {
                        return;
                    }
                    final String userId = params.getUserId();
                    final String key = buildCacheKey(
                            userId, params.getGroupId(), "",
                            params.getType(), "", "", "", "");
                    Utility.saveObjectToCache(getContext(), userId, key, data);
                }
                break;
            }
            // Ids without a case get no cache write from this method. These include 1284, 1303,
            // 1308, 1311 and every id passed to enqueueRequest in this class.
            default:
                break;
        }
    }


    /**
     * 查询伴奏音乐
     *
     * @param userId  用户id
     * @param groupId 群id
     * @param page    分页
     * @param type    类型
     * @param l       返回监听器 {@see ResponseListener}
     */
    public void queryAccompanimentMusic(String userId, String groupId,
                                        Integer page, boolean includeChildren, String type,
                                        Response.ResponseListener l) {
        // Request 1309: includeChildren decides whether onResponse caches the result. type is not
        // sent to the server and only shapes the cache key.
        Request request = new Request();
        request.setRequestId(1309);
        CategoryParams data = new CategoryParams();
        data.setGroupId(groupId);
        data.setUserId(userId);
        data.setIncludeChildren(includeChildren);
        data.setType(type);
        request.setData(data);
        // Query entries are added only for a non-empty groupId and a non-null page, so page 2 with
        // no group sends just currentPage=2.
        Map<String, String> params = new HashMap<String, String>();
        if (!StringUtils.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        if (page != null) {
            params.put("currentPage", String.valueOf(page));
        }
        requestManager.enqueue(server.queryAccompanimentMusic(params), getContext(), request, this, l);
    }


    /**
     * 老师点评列表
     *
     * @param publishId 发布id
     * @param l         返回监听器 {@see ResponseListener}
     */
    public void queryTeacherReviewList(String publishId, WeakRefResponseListener l) {
        // No CategoryParams is attached and 1322 has no case in onResponse, so nothing is cached.
        // The fixed "1" is the call's second argument.
        Request request = new Request();
        request.setRequestId(1322);
        requestManager.enqueue(server.getTeacherReviewList(publishId, "1"), getContext(), request, this, l);
    }

    /**
     * 查询考试等级设置详情
     *
     * @param userId          用户ID
     * @param includeChildren 是否写入缓存
     * @param groupId         群ID
     * @param l               返回监听器 {@see ResponseListener}
     */
    public void queryExamGradeSettingDetail(String userId, boolean includeChildren,
                                            String groupId, String grade, Response.ResponseListener l) {
        // Only userId and includeChildren are stored, so the 1307 key is "category_file_u_" plus
        // the user id even though groupId and grade are sent. Results for different groups or
        // grades are written under that one key.
        Request request = new Request();
        request.setRequestId(1307);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setIncludeChildren(includeChildren);
        request.setData(data);
        // groupId and grade are sent only when non-empty; with both empty the server receives an
        // empty map.
        Map<String, String> params = new HashMap<String, String>();
        if (!StringUtils.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        if (!StringUtils.isEmpty(grade)) {
            params.put("grade", grade);
        }
        requestManager.enqueue(server.queryExamGradeSettingDetial(params), getContext(), request, this, l);
    }

    /**
     * 查询交接岗位类型
     */
    public void queryHandOverPostType(String parentId, String userId, String groupId, Response.ResponseListener l) {
        // parentId, userId and groupId go to the server and are also stored, so case 1296 can key
        // the result by all three.
        Request request = new Request();
        request.setRequestId(1296);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setParentId(parentId);
        request.setData(data);
        requestManager.enqueue(server.getHandOverPostType(parentId, userId, groupId), getContext(), request, this, l);
    }

    /**
     * 考试设置列表
     *
     * @param includeChildren 是否写入缓存
     * @param userId          用户ID
     * @param l               返回监听器 {@see ResponseListener}
     */
    public void queryExamGradeSetting(String userId, String groupId, String categoryType,
                                      String type, boolean includeChildren, Response.ResponseListener l) {
        // Shares 1307 with queryExamGradeSettingDetail. This variant stores groupId, type and
        // categoryType, so its key differs from the detail query's for the same user.
        Request request = new Request();
        request.setRequestId(1307);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setCategoryType(categoryType);
        data.setIncludeChildren(includeChildren);
        data.setType(type);
        request.setData(data);
        Map<String, String> params = new HashMap<String, String>();
        if (!StringUtils.isEmpty(groupId) && !StringUtils.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        requestManager.enqueue(server.queryExamGradeSetting(params), getContext(), request, this, l);
    }


    /**
     * 查询默认执行者
     *
     * @param userId        用户ID
     * @param groupId       群ID
     * @param appCategoryId 应用分类id
     * @param l             返回监听器 {@see ResponseListener}
     */
    public void queryDefaultExecuters(String userId, String groupId,
                                      String appCategoryId,
                                      Response.ResponseListener l) {
        // includeChildren is set false and 1315 has no case in onResponse, so the switch never
        // writes default executers.
        Request request = new Request();
        request.setRequestId(1315);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setIncludeChildren(false);
        request.setData(data);
        Map<String, String> params = new HashMap<String, String>();
        if (!StringUtils.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        if (!StringUtils.isEmpty(appCategoryId)) {
            params.put("appCategoryId", appCategoryId);
        }
        requestManager.enqueue(server.getDefaultExecuters(params), getContext(), request, this, l);
    }

    /**
     * 查询学科评价列表
     *
     * @param publishId  发布id
     * @param childrenId 子id
     * @param l          返回监听器 {@see ResponseListener}
     */
    public void querySubjectEvaluationList(String publishId, String childrenId,
                                           Response.ResponseListener l) {
        // Goes through the inherited enqueueRequest with id 1324 and a null key argument.
        enqueueRequest(server.getSubjectevaluationList(publishId, childrenId), 1324, null, l);
    }

    /**
     * 查询报修类型
     *
     * @param type   报修类型
     * @param userId 用户id
     * @param l      返回监听器 {@see ResponseListener}
     */
    public void queryRepairType(String type, String userId,
                                Response.ResponseListener l) {
        // Three listed type values use the raw type string as the key object. Every other type
        // gets a key built from userId and type by BaseManager.buildCacheKey. Either key goes to
        // enqueueRequest with id 1331.
        Object key = null;
        if (!"239".equals(type) && !"243".equals(type) && !"238".equals(type)) {
            key = BaseManager.buildCacheKey(userId, type);
        } else {
            key = type;
        }
        enqueueRequest(server.getRepairType(type), 1331, key, l);
    }

    /**
     * 查询岗位分类
     *
     * @param userId  用户id
     * @param type    类别
     * @param groupId 群id
     * @param l       返回监听器 {@see ResponseListener}
     */
    public void queryPositionCategory(String userId, String type,
                                      String groupId, Response.ResponseListener l) {
        // The key folds in userId, type, groupId and the request id itself, so each of those
        // values is an input to it.
        enqueueRequest(server.getPositionCategory(type, groupId),
                1321, BaseManager.buildCacheKey(
                        userId, type, groupId, String.valueOf(1321)), l);
    }

    /**
     * 查询可报废的资产列表
     *
     * @param id     缓存id
     * @param params 查询参数
     * @param l      返回监听器 {@see ResponseListener}
     */
    public void queryAllowScrapAsseList(String id, Map<String, String> params,
                                        Response.ResponseListener l) {
        // Copying params into a TreeMap sorts the entries by key before String.valueOf renders
        // them, so the key text does not depend on the caller map's iteration order. {b=2, a=1}
        // and {a=1, b=2} both render as "{a=1, b=2}".
        enqueueRequest(server.queryAllowScrapAsseList(params), 1335,
                BaseManager.buildCacheKey(id, String.valueOf(1335),
                        String.valueOf(new TreeMap<String, String>(params))), l);
    }

    /**
     * 查询可管理的资产类型列表
     *
     * @param id     缓存id
     * @param params 查询参数
     * @param l      返回监听器 {@see ResponseListener}
     */
    public void queryAllowAssemanageTypes(String id, Map<String, String> params, Response.ResponseListener l) {
        // Uses the same sorted-map key scheme as queryAllowScrapAsseList, under id 1334.
        // queryAssemanageTypeList also uses 1334, with a type string in place of the rendered map.
        enqueueRequest(server.queryAllowAssemanageTypeList(params), 1334,
                BaseManager.buildCacheKey(id, String.valueOf(1334),
                        String.valueOf(new TreeMap<String, String>(params))), l);
    }


    /**
     * 提交调查问卷答案
     *
     * @param projectAnswersReqDate 提交的问卷答案 {@see QuestionnaireData}
     * @param listener              返回监听器 {@see ResponseListener}
     */
    public void modifyProjectItems(QuestionnaireData projectAnswersReqDate,
                                   Response.ResponseListener listener) {
        // Id 1330 with no cache key; the questionnaire object is handed straight to the server
        // call.
        enqueueRequest(server.modifyProjectItems(projectAnswersReqDate),
                1330, null, listener);
    }

    /**
     * 机构信息调查获取栏目列表
     *
     * @param params   查询参数
     * @param parentId 缓存id
     * @param listener 返回监听器 {@see ResponseListener}
     */
    public void querySchoolColumnList(Map<String, String> params, String parentId, Response.ResponseListener listener) {
        // The key combines parentId, the map's "schoolId" value and the request id. Map.get
        // returns null when params has no "schoolId".
        enqueueRequest(server.getSchoolColumnList(params),
                1326, BaseManager.buildCacheKey(parentId,
                        params.get("schoolId"), String.valueOf(1326)), listener);
    }

    /**
     * 机构信息调查获取问题详情
     *
     * @param params   查询参数
     * @param type     缓存id
     * @param listener 返回监听器 {@see ResponseListener}
     */
    public void querySchoolColumnItemsList(Map<String, String> params, String type,
                                           Response.ResponseListener listener) {
        // Only the projectId value and the number of entries in params enter the key; other values
        // in params do not.
        enqueueRequest(server.getSchoolColumnItemsList(params),
                1327, BaseManager.buildCacheKey(
                        type, params.get("projectId"), String.valueOf(params.size())), listener);
    }

    /**
     * 发布机构调查
     *
     * @param resDate  调查数据
     * @param listener 返回监听器 {@see ResponseListener}
     */
    public void submitInsitutionInfo(QuestionnaireData resDate, Response.ResponseListener listener) {
        // Creating and editing an institution survey both send a QuestionnaireData, with ids 1328
        // and 1329 respectively and no cache key.
        enqueueRequest(server.submitSchoolInsitutionInfo(resDate),
                1328, null, listener);
    }

    /**
     * 修改机构调查
     *
     * @param resDate  调查数据
     * @param listener 返回监听器 {@see ResponseListener}
     */
    public void editInsitu(QuestionnaireData resDate, Response.ResponseListener listener) {
        enqueueRequest(server.editInsitu(resDate),
                1329, null, listener);
    }

    /**
     * 固定资产盘点
     *
     * @param listener 返回监听器 {@see ResponseListener}
     */
    public void queryFixedAsseInventory(String type, String groupId, Response.ResponseListener listener) {
        // type and groupId go to the server in that order; 1337 carries no key.
        enqueueRequest(server.fixedAsseInventory(type, groupId),
                1337, null, listener);
    }

    /**
     * 请求借出申请列表
     *
     * @param listener 返回监听器 {@see ResponseListener}
     */
    public void queryBorrowApplyList(String groupId, String type, Response.ResponseListener listener) {
        // The server call takes type before groupId, the reverse of this method's parameter order.
        // Keep the swap when editing either signature.
        enqueueRequest(server.queryBorrowApplyList(type, groupId),
                1336, null, listener);
    }

    /**
     * 查询工作类型
     *
     * @param listener 返回监听器 {@see ResponseListener}
     */
    public void queryWorkType(String type, Response.ResponseListener listener) {
        // Id 1347 with no key; type is the only value sent.
        enqueueRequest(server.getWorkType(type), 1347,
                null, listener);
    }

    /**
     * 查询本周的评分次数
     *
     * @param listener 返回监听器 {@see ResponseListener}
     */
    public void queryWeeklyRattingTimes(Response.ResponseListener listener) {
        // Id 1338 with no arguments and no key.
        enqueueRequest(server.queryWeeklyRattingTimes(),
                1338, null, listener);
    }

    /**
     * 查询一周评分细则
     *
     * @param listener  返回监听器 {@see ResponseListener}
     */
    public void queryWeeklyRattingItems(Long userId, String msgId, String groupId,
                                        String startDate, String endDate, Response.ResponseListener listener) {
        // Only non-empty values become query entries. userId travels as a separate argument, so a
        // call with every string empty sends userId and an empty map.
        Map<String, String> params = new HashMap<>();
        if (StringUtils.isNotEmpty(msgId)) {
            params.put("msgId", msgId);
        }
        if(StringUtils.isNotEmpty(startDate)){
            params.put("startDate", startDate);
        }
        if(StringUtils.isNotEmpty(endDate)){
            params.put("endDate", endDate);
        }
        if(StringUtils.isNotEmpty(groupId)){
            params.put("groupId", groupId);
        }
        enqueueRequest(server.queryWeeklyRattingItems(userId, params),
                1339, null, listener);
    }

    /**
     * 查询评价信息
     *
     * @param listener  返回监听器 {@see ResponseListener}
     */
    public void queryProfiles(String msgId, String groupId, String startDate, String endDate,
                              Response.ResponseListener listener) {
        // Uses the same filtering as queryWeeklyRattingItems, but without a user id, under id
        // 1340.
        Map<String, String> params = new HashMap<>();

        if (StringUtils.isNotEmpty(msgId)) {
            params.put("msgId", msgId);
        }
        if(StringUtils.isNotEmpty(startDate)){
            params.put("startDate", startDate);
        }
        if(StringUtils.isNotEmpty(endDate)){
            params.put("endDate", endDate);
        }
        if(StringUtils.isNotEmpty(groupId)){
            params.put("groupId", groupId);
        }

        enqueueRequest(server.queryProfiles(params),
                1340, null, listener);
    }

    /**
     * 获取章节列表
     *
     * @param listener 返回监听器 {@see ResponseListener}
     */
    public void queryChapterList(String userId, String parentId, long ts, String groupId,
                                 boolean isCount, String range, boolean includeChildren, String categoryType,
                                 boolean useQueryType, Response.ResponseListener listener) {
        // Uses 1286, so when includeChildren is true the 1280-group case caches the result, keyed
        // by userId, groupId, parentId, range and categoryType. range is stored only when
        // non-empty, matching the query map below.
        Request request = new Request();
        request.setRequestId(1286);
        CategoryParams categoryParams = new CategoryParams();
        categoryParams.setUserId(userId);
        categoryParams.setParentId(parentId);
        categoryParams.setGroupId(groupId);
        categoryParams.setCategoryType(categoryType);
        if (!StringUtils.isEmpty(range)) {
            categoryParams.setRange(range);
        }
        categoryParams.setIncludeChildren(includeChildren);
        request.setData(categoryParams);

        // ts and isSerial=1 are sent on every call; isCount=1 is sent only when isCount is true.
        Map<String, String> tag = new HashMap<String, String>();
        tag.put("ts", String.valueOf(ts));
        if (!StringUtils.isEmpty(range)) {
            tag.put("range", range);
        }
        tag.put("isSerial", "1");
        if (isCount) {
            tag.put("isCount", "1");
        }
        // queryType=1073 is sent only when useQueryType is true and categoryType equals "1047". In
        // every other case isGlobal=1 is sent instead, so the two never appear together.
        if (useQueryType && !StringUtils.isEmpty(categoryType) && "1047".equals(categoryType)) {
            tag.put("queryType", "1073");
        } else {
            tag.put("isGlobal", "1");
        }
        requestManager.enqueue(server.getChapterList(parentId, tag), getContext(), request, this, listener);
    }

    /***
     * 删除课程分类
     *
     * @param userId     用户id
     * @param categoryId 分类id
     * @param action     操作
     * @param listener   返回监听器{@see ResponseListener}
     */
    public void deleteCourseCategory(String userId, String categoryId, String action,
                                     Response.ResponseListener listener) {
        // Request 1303 has no case in onResponse, so a delete writes nothing to the cache here.
        // The categoryId and action travel inside a CourseListResp wrapper.
        Request request = new Request();
        request.setRequestId(1303);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        request.setData(data);

        CourseListResp.CourseInfo courseInfo = new CourseListResp.CourseInfo();
        courseInfo.setCategoryId(categoryId);
        courseInfo.setAction(action);
        CourseListResp courseListResp = new CourseListResp();
        courseListResp.setCourse(courseInfo);

        requestManager.enqueue(server.deleteCourseCatagpry(courseListResp), getContext(), request, this, listener);
    }

    /**
     * 添加考试等级设置
     *
     * @param userId   用户id
     * @param info     考试等级设置
     * @param listener 返回监听器{@see ResponseListener}
     */
    public void addExamGradeSetting(String userId, GradeSettingsResp info,
                                    Response.ResponseListener listener) {
        // 1308 stores only userId and has no case in onResponse.
        Request request = new Request();
        request.setRequestId(1308);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        request.setData(data);

        // Enqueues through the inherited proxy field rather than requestManager, which was set
        // from proxy at construction.
        proxy.enqueue(server.addExamGradeSetting(info), getContext(), request, this, listener);
    }

    /**
     * 更新审批表单
     *
     * @param groupId  群id
     * @param resp     分类
     * @param listener 返回监听器{@see ResponseListener}
     */
    public void addApprovalForm(String groupId, String userId, CategoryResp resp,
                                Response.ResponseListener listener) {
        // The params are marked for caching, but the call hands the inherited responseListener to
        // the engine instead of this.
        Request request = new Request();
        request.setRequestId(1311);
        CategoryParams data = new CategoryParams();
        data.setGroupId(groupId);
        data.setUserId(userId);
        data.setIncludeChildren(true);
        request.setData(data);

        requestManager.enqueue(server.addApprovalForm(groupId, resp), getContext(), request, responseListener, listener);
    }


    /**
     * 添加审批人
     *
     * @param groupId  群id
     * @param resp     分类
     * @param listener 返回监听器{@see ResponseListener}
     */
    public void addApprovalPerson(String groupId, CategoryResp resp, Response.ResponseListener listener) {
        // Uses the same id and listener arrangement as addApprovalForm, with no CategoryParams
        // attached.
        Request request = new Request();
        request.setRequestId(1311);

        requestManager.enqueue(server.addApprovalPerson(groupId, resp), getContext(), request, responseListener, listener);
    }

    /**
     * 查询我的校内栏目分类
     *
     * @param userId   用户id
     * @param groupId  群id
     * @param listener 返回监听器 {@see ResponseListener}
     */
    public void querySchoolMyColumnCategory(String userId, String groupId, boolean includeChildren,
                                            Response.ResponseListener listener) {
        // 1292 falls in the 1280 group: with includeChildren true, a non-empty result is cached
        // under userId and groupId.
        Request request = new Request();
        request.setRequestId(1292);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setIncludeChildren(includeChildren);
        request.setData(data);

        requestManager.enqueue(server.getSchoolMyColumnCategory(groupId), getContext(), request, this,
                listener);
    }

    /**
     * 查询校内栏目分类
     *
     * @param userId   用户id
     * @param ts       时间戳
     * @param groupId  群id
     * @param listener 返回监听器 {@see ResponseListener}
     */
    public void querySchoolColumnCategory(String userId, long ts, String groupId,
                                          boolean includeChildren, Response.ResponseListener listener) {
        // ts is sent to the server but not stored in CategoryParams, so results for different
        // timestamps share one 1285 key.
        Request request = new Request();
        request.setRequestId(1285);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setIncludeChildren(includeChildren);
        request.setData(data);

        requestManager.enqueue(server.getSchoolColumnCategory(groupId, ts), getContext(), request, this,
                listener);
    }

    /**
     * 查询学校岗位
     *
     * @param schoolId 学校id
     * @param listener 返回监听器 {@see ResponseListener}
     */
    public void querySchoolPostions(String schoolId, String userId, Response.ResponseListener listener) {
        // Id 1325 with no key; schoolId is the only value sent.
        enqueueRequest(server.getSchoolPostions(schoolId), 1325, null, listener);
    }

    /**
     * 查询课表信息
     *
     * @param userId   用户id
     * @param type     类型
     * @param groupId  群id
     * @param listener 返回监听器 {@see ResponseListener}
     */
    public void queryScheduleInfos(String userId, String type, String groupId,
                                   boolean includeChildren, Response.ResponseListener listener) {
        // 1302 caches a code-1 TimeListResp under userId, groupId and type when includeChildren is
        // true. Only groupId is sent to the server.
        Request request = new Request();
        request.setRequestId(1302);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setIncludeChildren(includeChildren);
        data.setType(type);
        data.setGroupId(groupId);
        request.setData(data);

        requestManager.enqueue(server.getScheduleInfos(groupId), getContext(), request, this, listener);
    }


    /**
     * 查询教室场地列表
     *
     * @param userId   用户id
     * @param groupId  群id
     * @param schoolId 学校id
     * @param listener 返回监听器 {@see ResponseListener}
     */
    public void queryClassroomPlaceList(String userId, String groupId, String schoolId,
                                        Response.ResponseListener listener) {
        // includeChildren false means the 1280 case never caches classroom places, even though
        // 1280 results from other callers are cached.
        Request request = new Request();
        request.setRequestId(1280);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setIncludeChildren(false);
        request.setData(data);

        // schoolId is sent only when non-empty; otherwise the map is empty.
        Map<String, String> tag = new HashMap<String, String>();
        if (!StringUtils.isEmpty(schoolId)) {
            tag.put("schoolId", schoolId);
        }
        requestManager.enqueue(server.getClassroomPlaceList(tag), getContext(), request, this, listener);
    }

    /**
     * 设置教室场地
     *
     * @param userId   用户id
     * @param groupId  群id
     * @param category 场地分类
     * @param listener 返回监听器 {@see ResponseListener}
     */
    public void setClassroomPlace(String userId, String groupId, CategoryResp.Category category,
                                  Response.ResponseListener listener) {
        // 305 has no case in onResponse. The category is wrapped in a CategoryDataResp for the
        // call.
        Request request = new Request();
        request.setRequestId(305);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setIncludeChildren(false);
        request.setData(data);

        CategoryDataResp categoryDataResp = new CategoryDataResp();
        categoryDataResp.setData(category);

        requestManager.enqueue(server.setClassroomPlace(categoryDataResp), getContext(), request, this, listener);
    }


    /**
     * 查询考场详情
     *
     * @param versionId 版本id
     * @param groupId   群id
     * @param userId    用户id
     * @param listener  返回监听器 {@see ResponseListener}
     */
    public void queryExamRoomDetail(String versionId, String groupId, String userId,
                                    long id, Response.ResponseListener listener) {
        // Stores versionId and groupId for case 1301, which leaves userId out of the key. id is
        // sent with versionId but not stored.
        Request request = new Request();
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setVersionId(versionId);
        data.setGroupId(groupId);
        request.setData(data);
        request.setRequestId(1301);

        requestManager.enqueue(server.getExamRoomDetail(versionId, id), getContext(), request, this, listener);
    }

    /**
     * 查询考试安排详情
     *
     * @param userId    用户id
     * @param groupId   群id
     * @param versionId 版本id
     * @param listener  返回监听器 {@see ResponseListener}
     */
    public void queryTestingArrangeDetail(String userId, String groupId, String versionId,
                                          long id, Response.ResponseListener listener) {
        // Stores the three values case 1300 keys on; id goes only to the server.
        Request request = new Request();
        CategoryParams data = new CategoryParams();
        data.setGroupId(groupId);
        data.setUserId(userId);
        data.setVersionId(versionId);
        request.setData(data);
        request.setRequestId(1300);

        requestManager.enqueue(server.getTestingArrageDetail(versionId, id), getContext(), request, this, listener);
    }


    /**
     * 查询应用分类列表
     *
     * @param userId  用户id
     * @param groupId 群id
     * @param l       返回监听器 {@see ResponseListener }
     */
    public void queryAppCategoryList(String userId, String groupId, String withUser, String hasChildren,
                                     boolean includeChildren, Response.ResponseListener l) {
        // 1314 is cached whatever includeChildren holds. Since no categoryType is stored, the key
        // is just userId and groupId.
        Request request = new Request();
        request.setRequestId(1314);
        CategoryParams params = new CategoryParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setIncludeChildren(includeChildren);
        request.setData(params);

        // Each of groupId, withUser and hasChildren is sent only when non-empty.
        Map<String, String> tag = new HashMap<String, String>();
        if (!StringUtils.isEmpty(groupId)) {
            tag.put("groupId", groupId);
        }
        if (!StringUtils.isEmpty(withUser)) {
            tag.put("withUser", withUser);
        }
        if (!StringUtils.isEmpty(hasChildren)) {
            tag.put("hasChildren", hasChildren);
        }
        requestManager.enqueue(server.getAppcategoryList(tag), getContext(), request, this, l);
    }

    /**
     * 按版本id查询分类列表
     *
     * @param listener 返回监听器 {@see ResponseListener}
     */
    public void queryCategoryListByVersionId(String userId, long ts, String type,
                                              String versionId, boolean includeChildren, Response.ResponseListener listener) {

        // 1282 belongs to the 1280 group, so the key uses userId, type and versionId. ts is sent
        // but not keyed.
        Request request = new Request();
        request.setRequestId(1282);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setType(type);
        data.setVersionId(versionId);
        data.setIncludeChildren(includeChildren);
        request.setData(data);

        requestManager.enqueue(server.getCategoryListByVersionId(versionId, ts), getContext(), request, this, listener);
    }

    /**
     * 查询版本分类列表
     *
     * @param displayCount 是否显示数量
     * @param range        范围
     * @param listener     返回监听器 {@see ResponseListener}
     */
    public void queryVersionCategoryList(String userId, String parentId, long ts, boolean displayCount, String range,
                                          boolean includeChildren, Response.ResponseListener listener) {
        // Shares 1286 with queryChapterList but stores no groupId or categoryType, so the two
        // write different keys for the same user, parentId and range.
        Request request = new Request();
        request.setRequestId(1286);
        CategoryParams categoryParams = new CategoryParams();
        categoryParams.setUserId(userId);
        categoryParams.setParentId(parentId);
        if (!StringUtils.isEmpty(range)) {
            categoryParams.setRange(range);
        }
        categoryParams.setIncludeChildren(includeChildren);
        request.setData(categoryParams);

        // isDisplayCount=1 is added only when displayCount is true, and range only when non-empty.
        Map<String, String> tag = new HashMap<String, String>();
        tag.put("ts", String.valueOf(ts));
        if (displayCount) {
            tag.put("isDisplayCount", "1");
        }
        if (!StringUtils.isEmpty(range)) {
            tag.put("range", range);
        }

        requestManager.enqueue(server.getVersionCategoryList(parentId, tag), getContext(), request, this, listener);
    }

    /**
     * 查询分类列表，写入缓存
     */
    public void queryCategoryListDefault(String userId, long ts, String type, Response.ResponseListener listener) {
        // Fixes includeChildren to true, so a non-empty 1280 response is cached under userId and
        // type.
        queryCategoryListByFlag(userId, ts, type, true, listener);
    }

    /**
     * 查询分类列表
     */
    public void queryCategoryListByFlag(String userId, long ts, String type, boolean includeChildren, Response.ResponseListener listener) {
        // Keyed by userId and type in the 1280 case; ts goes only to the server.
        Request request = new Request();
        request.setRequestId(1280);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setType(type);
        data.setIncludeChildren(includeChildren);
        request.setData(data);

        requestManager.enqueue(server.getCategoryList(type, ts), getContext(), request, this, listener);
    }

    /**
     * 查询练习类型，写入缓存
     *
     * @param useQueryType true时附带queryType参数
     */
    public void queryPraxisCategoryLists(boolean useQueryType,
                                          String userId, long ts, String type, Response.ResponseListener l) {
        // Fixes includeChildren to true before delegating, so the result is eligible for caching.
        queryPraxisCategoryListsFull(useQueryType, userId,
                ts, type, true, l);
    }

    /**
     * 查询练习类型
     *
     * @param useQueryType true时附带queryType参数
     * @param type         类型，多个以"_"分隔
     * @param l            返回监听器 {@see ResponseListener }
     */
    public void queryPraxisCategoryListsFull(boolean useQueryType, String userId,
                                              long ts, String type, boolean includeChildren,
                                              Response.ResponseListener l) {
        // Also uses 1280, so the cache key uses the whole type string, underscores included: type
        // "2_5" for user "7" gives "category_file_u_7t_2_5".
        Request request = new Request();
        request.setRequestId(1280);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setType(type);
        data.setIncludeChildren(includeChildren);
        request.setData(data);

        // IdentityHashMap 允许重复的 "type" 参数
        Map<String, String> tag = new IdentityHashMap<String, String>();

        // ts is put once; queryType=1073 is added only when useQueryType is true.
        tag.put("ts", String.valueOf(ts));
        if (useQueryType) {
            tag.put("queryType", "1073");
        }
        // Types are split on "_" into separate query entries. A single type with no "_" gives one
        // entry. Empty pieces, as in "2__5", are skipped.
        if(!StringUtils.isEmpty(type)){
            final String[] types = type.split("_");
            for (String item : types) {
                if(!StringUtils.isEmpty(item)){
                    // A fresh String object is needed each time. The literal "type" is interned,
                    // so reusing it would give the same reference and IdentityHashMap would keep
                    // only the last value. With "2_5" this adds two separate type entries, 2 and
                    // 5.
                    tag.put(new String("type"), item);
                }
            }
        }

        requestManager.enqueue(server.getPraxisCategoryLists(tag), getContext(), request, this, l);
    }


    /**
     * 编辑单个分类
     *
     * @param listener 返回监听器 {@see ResponseListener}
     */
    public void editCategory(String userId, String type, String parentId,
                             CategoryResp.Category category, Response.ResponseListener listener){
        // 1284 has no case in onResponse, so an edit writes nothing to the cache here. The single
        // category is wrapped in a one-element list inside a CategoryResp.
        Request request = new Request();
        request.setRequestId(1284);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setType(type);
        data.setParentId(parentId);

        request.setData(data);

        ArrayList<CategoryResp.Category> categories = new ArrayList<CategoryResp.Category>();
        categories.add(category);

        CategoryResp categoryResp = new CategoryResp();
        categoryResp.setCategorys(categories);

        requestManager.enqueue(server.editCategory(categoryResp), getContext(),
                request, this, listener);
    }

    /**
     * 编辑分类集合
     *
     * @param categories 分类集合
     * @param listener   返回监听器 {@see ResponseListener}
     */
    public void editCategoryList(String userId, String type, String parentId,
                                  ArrayList<CategoryResp.Category> categories, Response.ResponseListener listener){
        // Uses the same id and wrapping as editCategory, but sets the caller's list on the
        // CategoryResp as given.
        Request request = new Request();
        request.setRequestId(1284);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setType(type);
        data.setParentId(parentId);

        request.setData(data);
        CategoryResp categoryResp = new CategoryResp();
        categoryResp.setCategorys(categories);

        requestManager.enqueue(server.editCategory(categoryResp), getContext(),
                request, this, listener);
    }

    /**
     * 查询单元分类
     */
    public void queryCategoryQueryUnit(String userId, String groupId, String extra, String type,
                                        boolean includeChildren, Response.ResponseListener listener){
        // 1290 is in the 1280 group; extra becomes the s_ segment and type the t_ segment of the
        // key.
        Request request = new Request();
        request.setRequestId(1290);
        CategoryParams categoryParams = new CategoryParams();
        categoryParams.setUserId(userId);
        categoryParams.setGroupId(groupId);
        categoryParams.setType(type);
        categoryParams.setExtra(extra);
        categoryParams.setIncludeChildren(includeChildren);
        request.setData(categoryParams);

        requestManager.enqueue(server.getCategoryQueryUnit(groupId, extra, type), getContext(),
                request,this, listener);
    }

    /**
     * 查询学科评价详情
     */
    public void querySubjectEvaluationDetail(final Context context, final String id,
                                              Response.ResponseListener listener){
        // Attaches no CategoryParams, and 1298 has no case in onResponse. The engine gets
        // getContext(), the manager's own context.
        Request request = new Request();
        request.setRequestId(1298);

        requestManager.enqueue(server.getSubjectEvaluationDetail(id), getContext(),
                request,this, listener);
    }

    /**
     * 查询大纲分类
     */
    public void queryCategoryQueryOutline(String userId, String groupId, String categoryType,
                                          String extra, boolean includeChildren, Response.ResponseListener listener){
        // 1289 is in the 1280 group. categoryType and extra are stored, so the key gets mt_ and s_
        // segments from them.
        Request request = new Request();
        request.setRequestId(1289);
        CategoryParams categoryParams = new CategoryParams();
        categoryParams.setUserId(userId);
        categoryParams.setGroupId(groupId);
        categoryParams.setCategoryType(categoryType);
        categoryParams.setExtra(extra);
        categoryParams.setIncludeChildren(includeChildren);
        request.setData(categoryParams);

        // On the wire, categoryType is sent as "type" and extra as "range", each only when
        // non-empty.
        Map<String, String> data = new HashMap<String, String>();
        if (!StringUtils.isEmpty(categoryType)) {
            data.put("type", categoryType);
        }
        if (!StringUtils.isEmpty(extra)) {
            data.put("range", extra);
        }
        requestManager.enqueue(server.getCategoryQueryOutline(groupId, data), getContext(),
                request, this, listener);
    }

    /**
     * 查询新分类列表
     *
     * @param isDefault 为false时附带isDefault=0
     */
    public void queryCategoryNewList(String userId, long ts, boolean isDefault,
                                      String type, String groupId, Response.ResponseListener listener) {
        // includeChildren is fixed true. groupId is stored and sent only when non-empty, and ts is
        // sent on every call.
        Request request = new Request();
        request.setRequestId(1280);
        CategoryParams categoryParams = new CategoryParams();
        categoryParams.setUserId(userId);
        categoryParams.setType(type);
        categoryParams.setIncludeChildren(true);
        if(!StringUtils.isEmpty(groupId)) {
            categoryParams.setGroupId(groupId);
        }
        request.setData(categoryParams);

        Map<String, String> params = new HashMap<String, String>();
        if (!StringUtils.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        params.put("ts", String.valueOf(ts));
        if (!StringUtils.isEmpty(type)) {
            params.put("type", type);
        }
        if (!isDefault) {
            params.put("isDefault", "0");
        }
        requestManager.enqueue(server.getCategoryNewList(params), getContext(), request, this,
                listener);
    }

    /**
     * 以自定义参数查询新分类列表
     */
    public void queryCategoryNewListByParams(Map<String, String> params, String userId, long ts,
                                      String type, boolean includeChildren,
                                      Response.ResponseListener listener){
        // params is sent exactly as given. Only userId, type and includeChildren are stored, so
        // the 1280 key ignores whatever the map holds.
        Request request = new Request();
        request.setRequestId(1280);
        CategoryParams categoryParams = new CategoryParams();
        categoryParams.setUserId(userId);
        categoryParams.setType(type);
        categoryParams.setIncludeChildren(includeChildren);
        request.setData(categoryParams);

        requestManager.enqueue(server.getCategoryNewList(params), getContext(), request, this, listener);
    }

    /**
     * 按类型查询新分类列表
     */
    public void queryCategoryNewListByType(String userId, long ts, String type, boolean includeChildren,
                                            Response.ResponseListener listener){
        // Sends type and ts through a different getCategoryNewList overload than the map-based
        // variants, with the same 1280 handling.
        Request request = new Request();
        request.setRequestId(1280);
        CategoryParams categoryParams = new CategoryParams();
        categoryParams.setUserId(userId);
        categoryParams.setType(type);
        categoryParams.setIncludeChildren(includeChildren);
        request.setData(categoryParams);

        requestManager.enqueue(server.getCategoryNewList(type, ts), getContext(), request, this, listener);
    }

    /**
     * 按父id查询分类列表
     */
    public void queryCategoryListByParentId(String userId, long ts, String type,
                                             String parentId, boolean includeChildren,
                                             Response.ResponseListener listener){

        // 1281 is in the 1280 group. parentId travels in the call and is stored, so it forms the
        // p_ segment.
        Request request = new Request();
        request.setRequestId(1281);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setType(type);
        data.setParentId(parentId);
        data.setIncludeChildren(includeChildren);
        request.setData(data);

        Map<String, String> tag = new HashMap<String, String>();
        // ts is sent on every call, type only when non-empty.
        tag.put("ts", String.valueOf(ts));
        if (!StringUtils.isEmpty(type)) {
            tag.put("type", type);
        }
        requestManager.enqueue(server.getCategoryListByParentId(parentId, tag), getContext(), request, this,
                listener);
    }

    /**
     * 按父id和范围查询分类列表
     */
    public void queryCategoryListByParentWithRange(String userId, long ts, String type,
                                                    String parentId, String range,
                                                    boolean displayCount, boolean includeChildren, Response.ResponseListener listener){
        // Stores range as given, even when empty, unlike queryChapterList; an empty range simply
        // drops out of the key.
        Request request = new Request();
        request.setRequestId(1281);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setType(type);
        data.setParentId(parentId);
        data.setRange(range);
        data.setIncludeChildren(includeChildren);
        request.setData(data);

        Map<String, String> tag = new HashMap<String, String>();
        tag.put("ts", String.valueOf(ts));
        // type is sent only when it equals "28" or "48". For any other value the server gets no
        // type, though type is still stored for the key.
        if ("28".equals(type) || "48".equals(type)) {
            tag.put("type", type);
        }
        if (displayCount) {
            tag.put("isDisplayCount", "1");
        } else {
            tag.put("isDisplayCount", "1");
        }
        if (!StringUtils.isEmpty(range)) {
            tag.put("range", range);
        }
        requestManager.enqueue(server.getCategoryListByParentId(parentId, tag), getContext(), request, this,
                listener);
    }



    /**
     * 查询症状模板
     *
     * @param id       查询id
     * @param listener 返回监听器 {@see ResponseListener}
     */
    public void querySymptomTemp(String id, Response.ResponseListener listener){
        // 1318 has no case in onResponse, so the switch writes nothing for symptom templates.
        Request request = new Request();
        request.setRequestId(1318);

        requestManager.enqueue(server.getSymptomTemp(id), getContext(), request, this, listener);
    }

    /**
     * 查询版本概要
     */
    public void queryVersionSummary(String userId, String groupId, boolean includeChildren,
                                    Response.ResponseListener listener) {
        // 1287 is in the 1280 group, keyed by userId and groupId.
        Request request = new Request();
        request.setRequestId(1287);
        CategoryParams data = new CategoryParams();
        data.setGroupId(groupId);
        data.setUserId(userId);
        data.setIncludeChildren(includeChildren);
        request.setData(data);
        requestManager.enqueue(server.getVersionSummary(groupId), getContext(), request, this, listener);
    }

    /**
     * 查询班级勋章
     */
    public void queryClassMedals(String groupId, String userId, Response.ResponseListener listener) {
        // Fixed categoryType "1144" and includeChildren true; case 1320 writes the medals under
        // that mt_ segment.
        Request request = new Request();
        request.setRequestId(1320);
        CategoryParams data = new CategoryParams();
        data.setGroupId(groupId);
        data.setCategoryType("1144");
        data.setUserId(userId);
        data.setIncludeChildren(true);
        request.setData(data);
        requestManager.enqueue(server.getClassMedals(groupId), getContext(), request, this, listener);
    }

    /**
     * 查询评价分类
     */
    public void queryEvaluationCategory(String userId, String type, String groupId,
                                        Response.ResponseListener listener) {
        // includeChildren is not set, so it keeps its default true. A non-empty 1280 response is
        // then cached under userId, groupId and type.
        Request request = new Request();
        request.setRequestId(1280);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setType(type);
        data.setGroupId(groupId);
        request.setData(data);
        requestManager.enqueue(server.getEvaluationCategroy(groupId), getContext(), request, this, listener);
    }

    /**
     * 查询新版班级评比勋章
     */
    public void queryNewClassEvaluateMedal(String userId, String type, String groupId,
                                           Response.ResponseListener listener) {
        // 1317 is cached under userId, groupId and type once the response code is 1.
        Request request = new Request();
        request.setRequestId(1317);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setType(type);
        data.setIncludeChildren(true);
        data.setGroupId(groupId);
        request.setData(data);
        requestManager.enqueue(server.getNewClassEvaluateMedal(groupId), getContext(), request, this, listener);
    }

    /**
     * 按类型查询分类
     */
    public void queryCategoryByType(String userId, String groupId, String categoryType,
                                    Response.ResponseListener listener) {
        // Case 1314 puts categoryType in the type position, so the key gets t_ followed by the
        // category type.
        Request request = new Request();
        request.setRequestId(1314);
        CategoryParams data = new CategoryParams();
        data.setGroupId(groupId);
        data.setCategoryType(categoryType);
        data.setUserId(userId);
        data.setIncludeChildren(true);
        request.setData(data);
        requestManager.enqueue(server.getCategroyByType(categoryType), getContext(), request, this, listener);
    }

    /**
     * 按类型查询学校岗位
     */
    public void querySchoolPositionByType(String schoolId, String type, Response.ResponseListener listener) {
        // Id 1352 with no key.
        enqueueRequest(server.getSchoolPositionByType(schoolId, type), 1352, null, listener);
    }

    /**
     * 查询资产管理类型列表
     */
    public void queryAssemanageTypeList(String userId, String type, Response.ResponseListener listener) {
        // Shares 1334 with queryAllowAssemanageTypes. Here the key inputs are userId, the id and
        // the raw type string.
        enqueueRequest(server.queryAssemanageTypeList(type), 1334,
                BaseManager.buildCacheKey(userId, String.valueOf(1334), type), listener);
    }

    /**
     * 查询审批表单
     */
    public void queryApprovalForm(String groupId, String userId, Response.ResponseListener listener) {
        // Uses the same listener arrangement as addApprovalForm: responseListener, not this, is
        // handed to the engine. onResponse still has a case for 1310.
        Request request = new Request();
        request.setRequestId(1310);
        CategoryParams data = new CategoryParams();
        data.setGroupId(groupId);
        data.setUserId(userId);
        data.setIncludeChildren(true);
        request.setData(data);
        requestManager.enqueue(server.getApprovalForm(groupId), getContext(), request, responseListener, listener);
    }

    /**
     * 查询分类概要
     */
    public void queryCategorySummary(String userId, String groupId, String type, boolean includeChildren,
                                     Response.ResponseListener listener) {
        // 1288 is in the 1280 group, keyed by userId, groupId and type.
        Request request = new Request();
        request.setRequestId(1288);
        CategoryParams data = new CategoryParams();
        data.setGroupId(groupId);
        data.setUserId(userId);
        data.setType(type);
        data.setIncludeChildren(includeChildren);
        request.setData(data);
        requestManager.enqueue(server.getCategorySummary(groupId, type), getContext(), request, this, listener);
    }

    /**
     * 查询知识点分类
     */
    public void queryCategoryQueryKnowledge(String userId, String groupId, String extra, String type,
                                            boolean includeChildren, Response.ResponseListener listener) {
        // 1291 is in the 1280 group; extra and type are sent and form the s_ and t_ segments.
        Request request = new Request();
        request.setRequestId(1291);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setType(type);
        data.setExtra(extra);
        data.setIncludeChildren(includeChildren);
        request.setData(data);
        requestManager.enqueue(server.getCategoryQueryKnowledge(groupId, extra, type), getContext(), request, this, listener);
    }

    /**
     * 设置默认执行者
     */
    public void setDefaultExecuter(String id, String userId, String groupId, String extension,
                                   Response.ResponseListener listener) {
        // 1316 has no case in onResponse and includeChildren is false, so nothing is cached.
        Request request = new Request();
        request.setRequestId(1316);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setIncludeChildren(false);
        request.setData(data);
        DefaultExecuterReq executerReq = new DefaultExecuterReq();
        CategoryResp.Category category = new CategoryResp.Category();
        if (!StringUtils.isEmpty(groupId)) {
            category.setGroupId(groupId);
        }
        if (!StringUtils.isEmpty(id)) {
            // Long.valueOf throws NumberFormatException for a non-empty id that is not a whole
            // number. Nothing here catches it, so the exception reaches the caller before any
            // request is enqueued.
            category.setId(Long.valueOf(id));
        }
        if (!StringUtils.isEmpty(userId)) {
            category.setUserId(userId);
        }
        if (!StringUtils.isEmpty(extension)) {
            category.setExtension(extension);
        }
        executerReq.setCategory(category);
        requestManager.enqueue(server.setDefaultExecuter(executerReq), getContext(), request, this, listener);
    }

    /**
     * 以自定义参数查询新分类列表，带分类类型
     */
    public void queryCategoryNewListWithCategoryType(Map<String, String> params, String userId, long ts,
                                                     String type, String categoryType, boolean includeChildren,
                                                     Response.ResponseListener listener) {
        // Works like queryCategoryNewListByParams but also stores categoryType, which adds an mt_
        // segment to the 1280 key.
        Request request = new Request();
        request.setRequestId(1280);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setType(type);
        data.setCategoryType(categoryType);
        data.setIncludeChildren(includeChildren);
        request.setData(data);
        requestManager.enqueue(server.getCategoryNewList(params), getContext(), request, this, listener);
    }

    /**
     * 查询分类列表
     */
    public void queryCategoryList(String userId, long ts, String type, boolean includeChildren,
                                  Response.ResponseListener listener) {
        // Builds the same request as queryCategoryListByFlag: 1280, keyed by userId and type, with
        // ts sent only to the server.
        Request request = new Request();
        request.setRequestId(1280);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setType(type);
        data.setIncludeChildren(includeChildren);
        request.setData(data);
        requestManager.enqueue(server.getCategoryList(type, ts), getContext(), request, this, listener);
    }

    /**
     * 339 and 340 share submitBaseInfo and have no case in onResponse.
     */
    public void saveBaseInfo(MetaData data, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(339);
        submitBaseInfo(data, request, listener);
    }

    /**
     * 查询表扬模板
     */
    public void queryCommendTemplate(String id, String type, String userId, Long ts,
                                     Response.ResponseListener listener) {
        // 1304 stores userId and type but has no case in onResponse, so the switch writes nothing.
        Request request = new Request();
        request.setRequestId(1304);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setType(type);
        data.setIncludeChildren(true);
        request.setData(data);
        requestManager.enqueue(server.getCommendTemplate(id), getContext(), request, this, listener);
    }

    /**
     * 查询参与者概要
     */
    public void queryParticipantSummary(String id, Response.ResponseListener listener) {
        // Id 328 with no params, so the switch writes nothing.
        Request request = new Request();
        request.setRequestId(328);
        requestManager.enqueue(server.getParticipantSummary(id), getContext(), request, this, listener);
    }

    /**
     * 按群查询分类列表，写入缓存
     */
    public void queryCategoryListByGroupDefault(String userId, long ts, String type, String groupId,
                                                Response.ResponseListener listener) {
        // Fixes includeChildren to true, so a non-empty result is cached with a g_ segment.
        queryCategoryListByGroup(userId, ts, type, groupId, true, listener);
    }

    /**
     * 按群查询分类列表
     */
    public void queryCategoryListByGroup(String userId, long ts, String type, String groupId,
                                         boolean includeChildren, Response.ResponseListener listener) {
        // Passes groupId to the getCategoryList overload in place of ts. groupId is also stored,
        // so the 1280 key gains a g_ segment.
        Request request = new Request();
        request.setRequestId(1280);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setType(type);
        data.setGroupId(groupId);
        data.setIncludeChildren(includeChildren);
        request.setData(data);
        requestManager.enqueue(server.getCategoryList(type, groupId), getContext(), request, this, listener);
    }

    /**
     * 查询CRM分类列表
     */
    public void queryCRMCategoryList(String userId, String type, String groupId, boolean includeChildren,
                                     Response.ResponseListener listener) {
        // 1319 is cached only when includeChildren is true and getCategoryList() is non-empty.
        Request request = new Request();
        request.setRequestId(1319);
        CategoryParams data = new CategoryParams();
        data.setUserId(userId);
        data.setType(type);
        data.setGroupId(groupId);
        data.setIncludeChildren(includeChildren);
        request.setData(data);
        requestManager.enqueue(server.getCRMCategoryList(groupId), getContext(), request, this, listener);
    }

    public void modifyBaseInfo(MetaData data, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(340);
        submitBaseInfo(data, request, listener);
    }

    /**
     * The MetaData itself becomes the request's data, while the server receives a MetaDataHolder
     * wrapping a one-element list of it.
     */
    private void submitBaseInfo(MetaData data, Request request, Response.ResponseListener listener) {
        ArrayList<MetaData> list = new ArrayList<>();
        request.setData(data);
        list.add(data);
        MetaDataHolder holder = new MetaDataHolder();
        holder.setMetaDatas(list);
        requestManager.enqueue(server.setBaseInfo(holder), getContext(), request, this, listener);
    }

    /**
     * 查询参与者列表
     */
    public void queryParticipants(String id, String type, int page, Response.ResponseListener listener) {
        queryParticipantList(id, type, null, page, listener);
    }

    /**
     * 查询参与者列表
     */
    public void queryParticipantList(String id, String type, String keyword, int page,
                                     Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(329);
        ParticipantQuery query = new ParticipantQuery();
        query.setId(id);
        if (StringUtils.isNotEmpty(type)) {
            query.setType(type);
        }
        if (StringUtils.isNotEmpty(keyword)) {
            query.setKeyword(keyword);
        }
        query.setPage(page);
        // The server call receives id, type, page and keyword as separate arguments, with the
        // keyword first passed through StringUtils.nullToEmpty.
        requestManager.enqueue(server.getParticipantList(id, type, page, StringUtils.nullToEmpty(keyword)),
                getContext(), request, this, listener);
    }

    /**
     * 查询基础信息
     */
    public void queryBaseInfo(String id, Response.ResponseListener listener) {
        // Id 338 with no params, so the switch writes nothing.
        Request request = new Request();
        request.setRequestId(338);
        requestManager.enqueue(server.getBaseInfo(id), getContext(), request, this, listener);
    }

    // ---- Names the screens call; each runs one of the queries above.

    public static String getCacheKey(String userId, String groupId, String parentId, String type, String range,
                                     String versionId, String extra, String categoryType) {
        // Returns the same key buildCacheKey makes. A reader can rebuild the key a response was
        // saved under by passing the same eight values, in the same order, that onResponse used.
        return buildCacheKey(userId, groupId, parentId, type, range, versionId, extra, categoryType);
    }

    public static String getCacheFileName(String userId, String groupId, String parentId, String type, String range,
                                          String versionId, String extra, String categoryType) {
        // Gives the identical result to getCacheKey for the same arguments.
        return buildCacheKey(userId, groupId, parentId, type, range, versionId, extra, categoryType);
    }

    /**
     * Sends groupId with a null type to queryBorrowApplyList.
     */
    public void loadBorrowApplys(String userId, String groupId, Response.ResponseListener listener) {
        queryBorrowApplyList(groupId, null, listener);
    }

    /**
     * Runs querySymptomTemp with the given id, request 1318.
     */
    public void loadCategoryList(String id, Response.ResponseListener listener) {
        querySymptomTemp(id, listener);
    }

    /**
     * Several names below forward to queryCategoryNewListByParams with identical arguments. Java
     * picks among same-named overloads by parameter types, so the variants with a String
     * categoryType reach queryCategoryNewListWithCategoryType instead.
     */
    public void loadCategories(Map<String, String> params, String userId, long ts, String type, boolean includeChildren,
                               Response.ResponseListener listener) {
        queryCategoryNewListByParams(params, userId, ts, type, includeChildren, listener);
    }

    public void queryCategoryWithParams(Map<String, String> params, String userId, long ts, String type,
                                        boolean includeChildren, Response.ResponseListener listener) {
        queryCategoryNewListByParams(params, userId, ts, type, includeChildren, listener);
    }

    public void queryNoticeCategories(Map<String, String> params, String userId, long ts, String type,
                                      boolean includeChildren, Response.ResponseListener listener) {
        queryCategoryNewListByParams(params, userId, ts, type, includeChildren, listener);
    }

    public void requestCategories(Map<String, String> params, String userId, long ts, String type,
                                  boolean includeChildren, Response.ResponseListener listener) {
        queryCategoryNewListByParams(params, userId, ts, type, includeChildren, listener);
    }

    public void queryCategories(Map<String, String> params, String userId, long ts, String type, String categoryType,
                                boolean includeChildren, Response.ResponseListener listener) {
        queryCategoryNewListWithCategoryType(params, userId, ts, type, categoryType, includeChildren, listener);
    }

    public void queryCategoryWithParams(Map<String, String> params, String userId, long ts, String type,
                                        String categoryType, boolean includeChildren, Response.ResponseListener listener) {
        queryCategoryNewListWithCategoryType(params, userId, ts, type, categoryType, includeChildren, listener);
    }

    public void requestCategories(Map<String, String> params, String userId, long ts, String type, String categoryType,
                                  boolean includeChildren, Response.ResponseListener listener) {
        queryCategoryNewListWithCategoryType(params, userId, ts, type, categoryType, includeChildren, listener);
    }

    /**
     * These forward to queryCategoryListDefault, so each caches a non-empty 1280 result under
     * userId and type.
     */
    public void loadCategories(String userId, long ts, String type, Response.ResponseListener listener) {
        queryCategoryListDefault(userId, ts, type, listener);
    }

    public void queryCategories(String userId, long ts, String type, Response.ResponseListener listener) {
        queryCategoryListDefault(userId, ts, type, listener);
    }

    public void queryCategory(String userId, long ts, String type, Response.ResponseListener listener) {
        queryCategoryListDefault(userId, ts, type, listener);
    }

    public void queryCategoryByTs(String userId, long ts, String type, Response.ResponseListener listener) {
        queryCategoryListDefault(userId, ts, type, listener);
    }

    public void queryCategoryVersions(String userId, long ts, String type, Response.ResponseListener listener) {
        queryCategoryListDefault(userId, ts, type, listener);
    }

    public void queryRemindList(String userId, long ts, String type, Response.ResponseListener listener) {
        queryCategoryListDefault(userId, ts, type, listener);
    }

    public void queryUserCategoryList(String userId, long ts, String type, Response.ResponseListener listener) {
        queryCategoryListDefault(userId, ts, type, listener);
    }

    public void requestCategories(String userId, long ts, String type, Response.ResponseListener listener) {
        queryCategoryListDefault(userId, ts, type, listener);
    }

    public void requestCategories(String userId, long ts, String type, boolean includeChildren,
                                  Response.ResponseListener listener) {
        // Unlike the default forwarders, the caller chooses includeChildren and so decides whether
        // the 1280 result is cached.
        queryCategoryList(userId, ts, type, includeChildren, listener);
    }

    /** A type's list changed since {@code lastUpdateTime} (milliseconds as text, empty for all). */
    public void requestCategories(String type, String userId, String lastUpdateTime, Response.ResponseListener listener) {
        // Empty text and text that Long.parseLong rejects both fall back to ts 0: "42" gives 42,
        // "abc" gives 0. type comes first here, unlike the other requestCategories overloads.
        long ts = 0L;
        try {
            ts = StringUtils.isEmpty(lastUpdateTime) ? 0L : Long.parseLong(lastUpdateTime);
        } catch (NumberFormatException e) {
            ts = 0L;
        }
        queryCategoryListDefault(userId, ts, type, listener);
    }

    /** A group's CRM categories and products (request 1319, as ProjectMoneyPredictFragment reads them). */
    public void requestCategories(String userId, String type, String groupId, boolean includeChildren,
                                  Response.ResponseListener listener) {
        // includeChildren is passed through, so false keeps case 1319 from writing.
        queryCRMCategoryList(userId, type, groupId, includeChildren, listener);
    }

    public void querySubCategories(String userId, long ts, String type, String parentId, boolean includeChildren,
                                   Response.ResponseListener listener) {
        // Forwards unchanged to the 1281 parent-id query.
        queryCategoryListByParentId(userId, ts, type, parentId, includeChildren, listener);
    }

    public void requestCategories(String userId, long ts, String type, String parentId, String range,
                                  boolean displayCount, boolean includeChildren, Response.ResponseListener listener) {
        // Forwards unchanged to the 1281 query that also carries range and display count.
        queryCategoryListByParentWithRange(userId, ts, type, parentId, range, displayCount, includeChildren, listener);
    }

    public void requestChapterCategories(String userId, String parentId, long ts, String groupId, boolean isCount,
                                         String range, boolean includeChildren, String categoryType,
                                         boolean useQueryType, Response.ResponseListener listener) {
        // Forwards every argument unchanged to queryChapterList, request 1286.
        queryChapterList(userId, parentId, ts, groupId, isCount, range, includeChildren, categoryType, useQueryType,
                listener);
    }

    public void queryParticipantListByPage(String id, String type, String keyword, int page,
                                           Response.ResponseListener listener) {
        queryParticipantList(id, type, keyword, page, listener);
    }

    public void updateCategory(String userId, String schoolId, String groupId, CategoryResp.Category category,
                               Response.ResponseListener listener) {
        // Passes groupId as editCategory's parentId argument and null as its type.
        editCategory(userId, null, groupId, category, listener);
    }

    public void loadScheduleInfos(String userId, String type, String groupId, boolean includeChildren,
                                  Response.ResponseListener listener) {
        // Forwards unchanged to queryScheduleInfos, request 1302.
        queryScheduleInfos(userId, type, groupId, includeChildren, listener);
    }
}
