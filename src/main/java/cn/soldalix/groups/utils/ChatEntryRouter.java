/*
 * Routes taps on a group's app entries to the matching screen, and builds the entry lists those
 * taps come from. The list builders read the group's locally stored app records and add header
 * rows, recently used records and fixed tool entries. openItem saves the group, role, school and
 * item values in fields, then picks a branch by app code: most branches start an activity at once,
 * but some send a request with this router as listener. onResponse later reads those same fields
 * to build the intent, so the reply's screen uses the values of the latest openItem call. The
 * router is a lazily created singleton that keeps the first caller's context and lazily built
 * request helpers; clear() drops the helpers and the singleton and empties the recently used
 * cache.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AndroidRuntimeException;

import cn.soldalix.architecture.comm.BaseViewInfoFragment;
import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.comm.ContentHistoryCache;
import cn.soldalix.architecture.comm.ViewClassInfoFragment;
import cn.soldalix.architecture.comm.ViewGroupInfoListFragment;
import cn.soldalix.architecture.comm.ViewSchoolInfoFragment;
import cn.soldalix.architecture.course.ClassCourseTableFragment;
import cn.soldalix.architecture.course.CourseTableContainerFragment;
import cn.soldalix.architecture.crm.CrmMessageListFragment;
import cn.soldalix.architecture.crm.GroupListFragment;
import cn.soldalix.architecture.dormitory.DormitoryClassListFragment;
import cn.soldalix.architecture.dormitory.DormitorySchoolListFragment;
import cn.soldalix.architecture.reports.CommonReportsContainerFragment;
import cn.soldalix.architecture.setting.AppOperateDetailFragment;
import cn.soldalix.architecture.viot.VIotGroupListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.H5PageUrls;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.AppEntry;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.data.TableResp2;
import cn.soldalix.groups.logic.transport.data.UrlResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.NotifyList;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.EventMessageListFragment;
import cn.soldalix.groups.ui.fragment.GroupSettingFragment;
import cn.soldalix.groups.ui.fragment.LaunchParams;
import cn.soldalix.groups.ui.userselect.fragment.UserListFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.hardware.terminal.TerminalGroupListFragment;
import duty.students.DutyStudentsModifyFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 聊天入口管理类
 * 功能：
 * 1. 管理聊天界面相关条目的加载、筛选。
 * 2. 处理条目点击跳转逻辑。
 */
public class ChatEntryRouter implements Response.ResponseListener {

    /** 应用上下文 */
    private Context context;

    /** 群组管理助手（延迟初始化） */
    private GroupManager helper;

    /** CRM请求发送助手（延迟初始化） */
    private CRMRequestSender cacheHelper;

    /** 发起跳转的界面 */
    private BaseFragment2 listener;

    /** 概要任务助手 */
    private SummaryLogic taskHelper;

    // 以下为当前请求参数，便于响应时使用
    private String groupId;
    /**
     * Together with groupId just above, these fields are overwritten by openItem. onResponse,
     * createTargetIntent, createSearchIntent and createGroupListIntent read them later. If a
     * second openItem runs before a reply comes back, the reply opens its screen with the second
     * call's values.
     */
    private String groupType;
    private String itemCode;
    private String itemName;
    private String ownerId;
    private String userRole;
    private String schoolId;

    /**
     * Set by openItem's final step just before requestAppPermission is sent. resumePendingOpen
     * reads it when onResponse handles request 309. It is a field because that reply arrives after
     * openItem has returned.
     */
    private ContentQueries.GroupAppRecord pendingItem;

    /** 按消息查找条目时使用的应用列表 */
    private List<ContentQueries.GroupAppRecord> menuItems;

    /**
     * Saved by openItem and passed on to the class, group and school info screens and to the
     * report container in onResponse. createTargetIntent also passes it as the userId argument of
     * isSpecialCase.
     */
    private String recentKey;


    /** 单例模式 */
    private static volatile ChatEntryRouter instance;

    /**
     * 私有构造函数，初始化上下文
     */
    private ChatEntryRouter(Context context) {
        // The context is kept as given, not turned into the application context. The router
        // therefore holds whatever the first getInstance caller passed until clear() resets the
        // singleton.
        this.context = context;
    }

    /**
     * 获取单例实例
     */
    public static ChatEntryRouter getInstance(Context context) {
        // Double-checked locking. The volatile field makes an instance built by one thread visible
        // to the others, and the lock keeps two threads from both constructing one. After the
        // first call, the context argument is ignored; a new context is only taken after clear()
        // has set instance to null.
        if (instance == null) {
            synchronized (ChatEntryRouter.class) {
                if (instance == null) {
                    instance = new ChatEntryRouter(context);
                }
            }
        }
        return instance;
    }


    @NonNull
    private GroupManager getHelper(Context context) {
        // Built on first use from the application context of the first context passed in, then
        // reused until clear() sets it back to null.
        if (helper == null) {
            helper = new GroupManager(context.getApplicationContext());
        }
        return helper;
    }

    /**
     * 获取字符串资源
     * @param context 上下文
     * @param id 字符串资源ID
     * @return 字符串内容
     */
    public String getStringRes(Context context, int id) {
        return context.getString(id);
    }

    /**
     * 构建主菜单条目
     * @return 条目列表
     */
    public ArrayList<ContentQueries.GroupAppRecord> buildMenuItems(Context context, String groupType, boolean isManager, String userId, String groupId) {

        // Rows are added in a fixed order: the tools header, the manager-only entries, topic and
        // notification, then album and file, and last "my". The list is never null and holds at
        // least the header.
        ArrayList<ContentQueries.GroupAppRecord> mMenuItems = new ArrayList<>();

        // Item type 0 from newItem marks a header row; its category text is the label shown.
        mMenuItems.add(newItem(0, getStringRes(context, R.string.tools)));

        // Only managers get the app center entry (10011), which openItem opens as a class or
        // general app center. Group type "22" does not get the vitality entry (10000); openItem
        // turns that entry into a report request.
        if (isManager) {
            mMenuItems.add(AppEntry.create(getStringRes(context, R.string.group_info_members), "10011", context.getString(R.string.app_center_title), context.getString(R.string.app_center_info), R.drawable.app_center));

            if (!"22".equals(groupType)) {
                mMenuItems.add(AppEntry.create(context.getString(R.string.group_info_members), "10000", context.getString(R.string.vitality_indices), context.getString(R.string.usesage_info), R.drawable.active_app));
            }
        }

        mMenuItems.add(AppEntry.create(getStringRes(context, R.string.group_info_members), "10014", context.getString(R.string.main_right_menu_filter_topic), context.getString(R.string.topic_info), R.drawable.ic_topic_in_panel_normal));
        mMenuItems.add(AppEntry.create(getStringRes(context, R.string.group_info_members), "10012", context.getString(R.string.main_right_menu_filter_notification), context.getString(R.string.hint_info), R.drawable.ico_search_prompt_normal));

        // Group types 12, 13 and 14 get neither album nor file. Type 22 gets the album but not the
        // file entry. For example, type "22" with a manager yields: header, 10011, 10014, 10012,
        // 10015, then maybe 10013.
        if (!"12".equals(groupType) && !"13".equals(groupType) && !"14".equals(groupType)) {
            mMenuItems.add(AppEntry.create(getStringRes(context, R.string.group_info_members), "10015", context.getString(R.string.main_right_menu_filter_image), context.getString(R.string.ablum_info), R.drawable.ic_images_in_panel_normal));
            if (!"22".equals(groupType)) {
                mMenuItems.add(AppEntry.create(getStringRes(context, R.string.group_info_members), "10016", context.getString(R.string.main_right_menu_filter_file), context.getString(R.string.file_info), R.drawable.ic_files_in_panel_normal));
            }
        }

        // The "my" entry needs a stored member row for the current user in this group. For group
        // type "5" it also needs hasAnyApp to report one of the three listed app codes for that
        // user.
        if (ContentQueries.Member.query(context, groupId, userId, userId) != null) {
            if (!"5".equals(groupType)) {
                mMenuItems.add(AppEntry.create(getStringRes(context, R.string.group_info_members), "10013", context.getString(R.string.main_right_menu_filter_my), context.getString(R.string.me_info), R.drawable.ic_my_in_panel_normal));
            } else {
                if (ContentQueries.GroupAppRecord.hasAnyApp(context, groupId, new String[]{"1016", "1011", "104901"}, userId, "1")) {
                    mMenuItems.add(AppEntry.create(getStringRes(context, R.string.group_info_members), "10013", context.getString(R.string.main_right_menu_filter_my), context.getString(R.string.me_info), R.drawable.ic_my_in_panel_normal));
                }
            }
        }

        return mMenuItems;
    }


    public void startTargetActivity(
            Class launchCls, Class childCls, String title, String userRole, String ownerId,
            String itemCode, String groupId, String groupType, boolean checkMember) {
        // Codes 1046 and 1165 swap the launch class before the intent is built. For 1046,
        // createTargetIntent itself also picks the CRM screen from the item code.
        if ("1046".equals(itemCode)) {
            launchCls = CrmMessageListFragment.class;
        } else if ("1165".equals(itemCode)) {
            launchCls = EventMessageListFragment.class;
        }

        Intent target = createTargetIntent(launchCls, childCls, title, userRole, ownerId, itemCode, groupId, groupType, checkMember);
        // A null intent means createTargetIntent sent an app-groups request instead. The screen is
        // then chosen and started in onResponse case 3870, so nothing is started here.
        if (target != null) {
            // This uses the context the singleton keeps, not a caller's context. That works from a
            // non-activity context because createTargetIntent sets FLAG_ACTIVITY_NEW_TASK on every
            // intent it returns.
            context.startActivity(target);
        }
    }


    public List<ContentQueries.GroupAppRecord> filterGroupItems(Context context, String groupId, List<ContentQueries.GroupAppRecord> records) {
        // A null or empty input gives null rather than an empty list, so callers must check for
        // null.
        if (Utility.isEmpty(records)) {
            return null;
        }

        List<ContentQueries.GroupAppRecord> filtered = new ArrayList<>();
        // This holds the category of the last header emitted. A header is added only when a
        // record's non-empty category differs from it. Categories that come back after another one
        // get a second header: categories A, B, A give three headers. Records with an empty
        // category never start a header and fall under the previous one.
        String lastCategory = null;

        for (ContentQueries.GroupAppRecord record : records) {
            String category = record.getCategory();

            // A record whose isShowInAbout is "1" never starts a header and is dropped further
            // down, so a category made only of such records gets no header row.
            if (!StringUtils.isEmpty(category) && !category.equals(lastCategory) && !"1".equals(record.isShowInAbout)) {
                // 添加类别标题
                filtered.add(newItem(0, category));

                // CRM 分类下插入 CRM 子应用
                if (category.equals("CRM")) {
                    // For the CRM category, the CRM sub-apps take the place of the record that
                    // opened the category: continue skips adding that record. Later records of the
                    // same category are added as usual. For example, records CRM x and CRM y give:
                    // header CRM, the CRM sub-apps, y.
                    List<ContentQueries.GroupAppRecord> crmItems = GroupManager.queryCrmApps(context, groupId);
                    if (Utility.isNotEmpty(crmItems)) {
                        filtered.addAll(crmItems);
                    }
                    lastCategory = category;
                    continue;
                }
                lastCategory = category;
            }

            // 根据 isShowInAbout 过滤
            if (!"1".equals(record.isShowInAbout)) {
                filtered.add(record);
            }
        }

        return filtered;
    }


    /** openItem under the name the group's app list uses; the arguments come in the same order. */
    public void openApp(Context context, Object data, String groupId, String groupType, String ownerId,
                        String userRole, String userId, boolean isOnline, String schoolId,
                        String recentKey, final BaseFragment2 listener) {
        openItem(context, data, groupId, groupType, ownerId, userRole, userId, isOnline, schoolId, recentKey, listener);
    }

    /**
     * 打开指定条目，根据条目类型执行不同的跳转逻辑
     */
    public void openItem(Context context, Object data, String groupId, String groupType, String ownerId,
                         String userRole, String userId, boolean isOnline, String schoolId,
                         String recentKey, final BaseFragment2 listener) {

        // The listener is replaced before the null checks below. A call that returns early still
        // changes which fragment later replies use for progress dialogs and activity starts.
        this.listener = listener;

        if (data == null) {
            return;
        }
        if (groupId == null) {
            return;
        }
        // These values are kept for the replies handled in onResponse and for the intent builders
        // that read fields instead of parameters.
        this.groupId = groupId;
        this.groupType = groupType;
        this.ownerId = ownerId;
        this.userRole = userRole;
        this.recentKey = recentKey;
        this.schoolId = schoolId;

        // 统一转换数据为 GroupAppRecord 类型
        ContentQueries.GroupAppRecord chatItem = null;

        // Only a record or a Message is accepted; any other type leaves chatItem null and the call
        // returns.
        if (data instanceof ContentQueries.GroupAppRecord) {
            chatItem = (ContentQueries.GroupAppRecord) data;
        } else if (data instanceof Message) {
            // A Message only carries an app code. The group's app list is reloaded into menuItems
            // so toChatItem can find the first record with the same code.
            menuItems = GroupManager.queryApps(context, groupId, null, userId);
            chatItem = toChatItem(data);
        }

        if (chatItem == null) {
            return;
        }
        // Kept in fields because createSearchIntent, createGroupListIntent and the report reply in
        // onResponse read the code and name after this call has returned.
        itemCode = chatItem.getAppCode();
        itemName = chatItem.getAppName();
        if (StringUtils.isEmpty(itemCode)) {
            return;
        }

        // 将当前条目加入历史缓存
        ContentHistoryCache.getInstance().addItem(groupId, chatItem);
        switch (itemCode) {
            case "10000":
                // 活跃度统计
                if (!StringUtils.isEmpty(groupId)) {
                    String url;

                    // Group types 12, 13 and 14 build the summary path from the group id. Other
                    // types need a stored group row with a non-empty parent id, or nothing
                    // happens. Types other than "5" then get "?groupId=" added, for example
                    // ".../report/p1?groupId=g1".
                    if ("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType)) {
                        url = ApiUrls.formatApiUrl("/rest/subjectmerge/query/data/summary/%1$s", new Object[]{groupId});
                    } else {
                        ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.findGroupByNumber(context, ContentUris2.GroupUris.CONTENT_URI, groupId, userId);
                        if (groupInfo2 == null || StringUtils.isEmpty(groupInfo2.getPId())) {
                            return;
                        }
                        url = ApiUrls.formatApiUrl("/rest/statistics/report/%1$s", new Object[]{groupInfo2.getPId()});
                        if (!"5".equals(groupType)) {
                            url += "?groupId=" + groupId;
                        }
                    }

                    if (StringUtils.isEmpty(url)) {
                        return;
                    }
                    // A new SummaryLogic is made for each request here instead of reusing
                    // taskHelper. The reply comes back through onResponse wrapped in a
                    // WeakRefResponseListener.
                    SummaryLogic channelService = new SummaryLogic(context.getApplicationContext());
                    channelService.requestReportList(itemCode, groupId, new WeakRefResponseListener(this));

                }
                break;

            case "10020":
                // 课表
                if (CommUtils.isSchoolType(groupType)) {
                    context.startActivity(CourseTableContainerFragment.newIntent(context, groupId, null, null, null, CourseTableContainerFragment.class));
                } else {
                    context.startActivity(ClassCourseTableFragment.newIntent(this.context, ownerId, groupId, userRole));
                }
                break;

            case "10013":
                // 我的
                ContentQueries.Member member = ContentQueries.Member.query(context, groupId, userId, userId);
                if (member == null) {
                    return;
                }
                context.startActivity(NormalActivity.newMemberInfoIntent(context, member.getUserId(), groupId, ownerId, userRole, member.getName(), member.getAvatar(), groupType));
                break;

            case "10014":
                // 话题
                context.startActivity(NormalActivity.newTopicListIntent(context, ownerId, groupId, userRole, groupType));
                break;

            case "10012":
                // 通知
                context.startActivity(NotifyList.newIntent(context, ownerId, groupId, userRole, groupType));
                break;

            case "10015":
                // 相册
                context.startActivity(NormalActivity.newAlbumListIntent(context, ownerId, groupId, userRole, groupType));
                break;

            case "10016":
                // 文件
                LaunchParams.SearchParams fileParams = new LaunchParams.SearchParams(ownerId, groupId, groupType, userRole);
                fileParams.setSearchType(6);
                context.startActivity(SearchMessage.newIntent(context, fileParams));
                break;

            case "__client_contact":
                context.startActivity(NormalActivity.newClientContactIntent(context, ownerId, groupId, userRole));
                break;

            case "__class_group":
                context.startActivity(NormalActivity.newClassGroupIntent(context, groupId, ownerId, userRole));
                break;

            case "__EVALUATE":

                // Member user types "4" and "3" open the same evaluate screen as type "2". Any
                // other type, null included, opens nothing.
                member = ContentQueries.Member.query(context, groupId, userId, userId);
                if (member == null) {
                    return;
                }
                String role = member.getUserType();
                if ("4".equals(role) || "3".equals(role)) {
                    context.startActivity(NormalActivity.newEvaluateIntent(context, userId, member.getName(), ownerId, groupId, userRole));
                } else if ("2".equals(role)) {
                    context.startActivity(NormalActivity.newEvaluateIntent(context, userId, member.getName(), ownerId, groupId, userRole));
                }
                break;


            case "__class_rating":
                context.startActivity(NormalActivity.newClassRatingIntent(context, ownerId, groupId));
                break;

            case "__manager":
                // 已从群聊进入时不再打开聊天
                if (context instanceof Main) {
                    Bundle bundle = (((Main) context).getIntent().getExtras());
                    if (bundle != null && bundle.getBoolean("from_group_chat", false)) {
                        return;
                    }
                }
                context.startActivity(Chat.newIntent(context, groupId, "2", userRole));
                break;

            case "__course":
                // 课程管理
                context.startActivity(NormalActivity.newCourseManageIntent(context, ownerId, groupId, userRole, groupType));
                break;

            case "10001":
                // 成员
                Intent intent = GroupMembers.newIntent(context, ownerId, groupId, userRole, groupType);
                // The header is shown only when GroupSession reports the current user as a
                // manager.
                intent.putExtra("show_header", GroupSession.isManager());
                context.startActivity(intent);
                break;

            case "10008":
                if (!StringUtils.isEmpty(ownerId)) {
                    // The id list stays null, not empty, when the group has no stored members, and
                    // the classmates screen gets that null. A missing owner id opens nothing.
                    ArrayList<ContentQueries.Member> members = ContentQueries.Member.queryList(context, groupId, userId);
                    ArrayList<String> ids = null;
                    if (members != null && !members.isEmpty()) {
                        ids = new ArrayList<>();
                        for (ContentQueries.Member m : members) {
                            ids.add(m.getUserId());
                        }
                    }
                    context.startActivity(NormalActivity.newClassmatesIntent(context, ownerId, groupId, userRole, groupType, ids));
                }
                break;

            case "10011":
                // 应用中心
                if (StringUtils.isEmpty(ownerId)) {
                    return;
                }
                // Group type "5" gets the class app center; other types get the general one. Both
                // carry group_online from isOnline.
                if ("5".equals(groupType)) {
                    Intent appCenterIntent = NormalActivity.newClassAppCenterIntent(context, ownerId, groupId, groupType, userRole);
                    appCenterIntent.putExtra("group_online", isOnline);
                    context.startActivity(appCenterIntent);
                } else {
                    Intent appCenterIntent = NormalActivity.newAppCenterIntent(context, ownerId, groupId, userRole, groupType);
                    appCenterIntent.putExtra("group_online", isOnline);
                    context.startActivity(appCenterIntent);
                }
                break;

            case "10010":
                context.startActivity(NormalActivity.newGroupRecordIntent(context, groupId, userRole, groupType));
                break;

            // These two codes open nothing and skip the default handling.
            case "10007":
            case "1008":
                break;

            case "10002":
                // 老师列表
                if (CommUtils.isSchoolType(groupType)) {
                    H5PageUrls teacherPageUrls = H5PageUrls.getInstance();
                    StrBuilder.Builder teacherBuilder = StrBuilder.newBuilder();
                    teacherBuilder.append("/teacherInfo");
                    teacherBuilder.append("?");
                    teacherBuilder.append("schoolId");
                    teacherBuilder.append("=");
                    teacherBuilder.append(this.schoolId);
                    teacherBuilder.append("&");
                    teacherBuilder.append("groupId");
                    teacherBuilder.append("=");
                    teacherBuilder.append(groupId);
                    String teacherUrl = teacherPageUrls.buildAltSkipPageUrl(teacherBuilder.build());
                    context.startActivity(ViewWebPage.withGroupId(ViewWebPage.newIntent(context, getStringRes(context, R.string.teacher_info_title), teacherUrl), groupId));
                } else {
                    Intent teachersIntent = GroupMembers.newIntent(context, ownerId, groupId, userRole, groupType);
                    teachersIntent.putExtra("title", getStringRes(context, R.string.teacher_info_title));
                    teachersIntent.putExtra("show_teacher", true);
                    teachersIntent.putExtra("show_header", false);
                    context.startActivity(teachersIntent);
                }
                break;

            case "10003":
                // 学生列表
                if (CommUtils.isSchoolType(groupType) || (!CommUtils.isClassType(groupType) && !CommUtils.isGradeType(groupType))) {
                    H5PageUrls studentPageUrls = H5PageUrls.getInstance();
                    StrBuilder.Builder studentBuilder = StrBuilder.newBuilder();
                    studentBuilder.append("/query/10003/10003");
                    studentBuilder.append("?");
                    studentBuilder.append("groupId");
                    studentBuilder.append("=");
                    studentBuilder.append(groupId);
                    String studentUrl = studentPageUrls.buildAltSkipPageUrl(studentBuilder.build());
                    context.startActivity(ViewWebPage.withGroupId(ViewWebPage.newIntent(context, getStringRes(context, R.string.student_info_title), studentUrl), groupId));
                    break;
                }

                UserSelectOption.Builder builder = UserSelectOption.Builder.create()
                        .setTarget(groupId, groupType, userRole, ownerId, context.getResources().getString(R.string.student_info_title), userRole);
                builder.onlyStudents().showAll().showParents().setManageable(true, ContentQueries.Member.isTeacher(this.context, groupId, userId, userId));
                context.startActivity(UserListFragment.newIntent(context, builder.build()));
                break;

            case "10017":
                // Built like the teacher page: "/query/10017?schoolId=s1&groupId=g1" for s1 and
                // g1, wrapped with the group id and titled with the publish-homework course
                // string.
                H5PageUrls coursePageUrls = H5PageUrls.getInstance();
                StrBuilder.Builder courseBuilder = StrBuilder.newBuilder();
                courseBuilder.append("/query/10017");
                courseBuilder.append("?");
                courseBuilder.append("schoolId");
                courseBuilder.append("=");
                courseBuilder.append(this.schoolId);
                courseBuilder.append("&");
                courseBuilder.append("groupId");
                courseBuilder.append("=");
                courseBuilder.append(groupId);
                String courseUrl = coursePageUrls.buildAltSkipPageUrl(courseBuilder.build());
                context.startActivity(ViewWebPage.withGroupId(ViewWebPage.newIntent(context, getStringRes(context, R.string.publish_homework_course), courseUrl), groupId));
                break;

            case "10018":
                // 预约场地
                StrBuilder.Builder placeBuilder = StrBuilder.newBuilder();
                placeBuilder.append("/placeInfo");
                placeBuilder.append("?");
                placeBuilder.append("schoolId");
                placeBuilder.append("=");
                placeBuilder.append(this.schoolId);
                placeBuilder.append("&");
                placeBuilder.append("groupId");
                placeBuilder.append("=");
                placeBuilder.append(groupId);
                String place = placeBuilder.build();
                context.startActivity(ViewWebPage.withGroupId(ViewWebPage.newIntent(context, getStringRes(context, R.string.reservation_place), H5PageUrls.getInstance().buildAltSkipPageUrl(place)), groupId));
                break;

            case "10019":
                // The "?" is part of the first append. Unlike the branches above, the resulting
                // intent is not passed through withGroupId.
                StrBuilder.Builder timeBuilder = StrBuilder.newBuilder();
                timeBuilder.append("/timeInfo?");
                timeBuilder.append("schoolId");
                timeBuilder.append("=");
                timeBuilder.append(this.schoolId);
                timeBuilder.append("&");
                timeBuilder.append("groupId");
                timeBuilder.append("=");
                timeBuilder.append(groupId);
                String time = timeBuilder.build();
                String onTiemUrl = H5PageUrls.getInstance().buildAltSkipPageUrl(time);
                context.startActivity(ViewWebPage.newIntent(context, getStringRes(context, R.string.group_teacher_time_info_title), onTiemUrl));
                break;

            case "10004":
                // These three info screens all get the school id, group id, recentKey and group
                // type; only the fragment class differs.
                context.startActivity(BaseViewInfoFragment.createIntent(context, schoolId, groupId, recentKey, groupType, ViewClassInfoFragment.class));
                break;

            case "10005":
                context.startActivity(BaseViewInfoFragment.createIntent(context, schoolId, groupId, recentKey, groupType, ViewGroupInfoListFragment.class));
                break;

            case "10009":
                context.startActivity(GroupSettingFragment.newIntent(context, schoolId));
                break;

            case "10021":
                context.startActivity(BaseViewInfoFragment.createIntent(context, schoolId, groupId, recentKey, groupType, ViewSchoolInfoFragment.class));
                break;

            case "10006":
                context.startActivity(NormalActivity.newClassGroupIntent(context, groupId, ownerId, userRole));
                break;

            case "10037":
                // 岗位信息
                String hrUrl = H5PageUrls.getInstance().buildAltSkipPageUrl("/business/10037/Job");
                context.startActivity(ViewWebPage.newIntent(context, getStringRes(context, R.string.position_info_title), hrUrl));
                break;

            case "10038":
                // 驻场信息
                String hrInsituUrl = H5PageUrls.getInstance().buildAltSkipPageUrl("/business/10038/Organization");
                context.startActivity(ViewWebPage.newIntent(context, getStringRes(context, R.string.insitu_title), hrInsituUrl));
                break;

            case "1447":
                context.startActivity(NormalActivity.newAppPageIntent(context, ownerId, groupId, userRole, groupType, itemCode, itemName));
                break;

            case "1342":
                context.startActivity(SchoolIntents.createSchoolIndexIntent(context));
                break;

            default:
                if (StringUtils.isEmpty(itemCode)) {
                    return;
                }
                // Codes 1005 and 1213 ignore any stored url so they reach their native handling
                // below.
                String url2 = chatItem.getUrl();
                if ("1005".equals(itemCode) || "1213".equals(itemCode)) {
                    url2 = null;
                }

                if (!StringUtils.isEmpty(url2)) {
                    // 直接跳转到url地址
                    String pageUrl = url2.contains("123groupType321") ? url2.replaceAll("123groupType321", groupType) : url2;
                    if (!url2.startsWith("http") && !url2.startsWith("https")) {
                        // 相对地址补全并追加 groupId
                        String apiUrl = ApiUrls.buildApiUrl(pageUrl);
                        StrBuilder.Builder urlBuilder = StrBuilder.newBuilder();
                        urlBuilder.append(apiUrl);
                        if (apiUrl.contains("?")) {
                            urlBuilder.append("&");
                        } else {
                            urlBuilder.append("?");
                        }
                        urlBuilder.append("groupId");
                        urlBuilder.append("=");
                        urlBuilder.append(groupId);
                        pageUrl = urlBuilder.build();
                    }

                    // Both calls go through H5PageUrls.appendParamIfAbsent: the group id from
                    // GroupSession's group number, and the user id parameter.
                    pageUrl = H5PageUrls.appendParamIfAbsent(pageUrl, "groupId", GroupSession.getGroupNumber());
                    pageUrl = H5PageUrls.appendParamIfAbsent(pageUrl, "userId", userId);
                    // Tokens are added only when isAppHost matches the url's host to the API or H5
                    // host. access_token carries the token with its "Bearer " prefix removed.
                    if (isAppHost(pageUrl)) {
                        pageUrl = H5PageUrls.appendParamIfAbsent(pageUrl, "tokenId", UserInfo.getInstance().getToken());
                        pageUrl = H5PageUrls.appendParamIfAbsent(pageUrl, "access_token", UserInfo.getInstance().getToken().replace("Bearer ", ""));
                    }

                    // The web page opens with an empty title and the app extras. setFromApp marks
                    // it as started from an app entry. The return skips the permission step at the
                    // end.
                    Intent webIntent = ViewWebPage.newIntent(context, "", pageUrl);
                    ViewWebPage.putAppExtras(webIntent, ownerId, groupId, userRole, groupType, itemCode);
                    ViewWebPage.setFromApp(webIntent, true);
                    context.startActivity(webIntent);
                    return;
                }

                if ("1400".equals(itemCode)) {
                    // The sub-app list page gets the code twice: for group g1,
                    // "/business/1400/subAppList?type=1400&groupId=g1".
                    String subAppPath = String.format("/business/%1$s/subAppList?type=%2$s&groupId=%3$s", itemCode, itemCode, groupId);
                    context.startActivity(ViewWebPage.newIntent(context, "", H5PageUrls.getInstance().buildAltSkipPageUrl(subAppPath)));
                    return;
                }

                if ("1124".equals(itemCode)) {
                    String webUrl = ApiUrls.buildApiUrl("/rest/webpage/index?path=rcd-kidShow&name=index");
                    Intent vShowIntent = ViewWebPage.newIntent(context, context.getString(R.string.v_show_summary_title), webUrl);
                    ViewWebPage.putAppExtras(vShowIntent, ownerId, groupId, userRole, groupType, itemCode);
                    context.startActivity(vShowIntent);
                    return;
                }

                if ("1056".equals(itemCode)) {
                    // The manager check runs first and then the network check; each failure shows
                    // its own toast and opens nothing.
                    boolean isManager = ContentQueries.Member.isManager(context, groupId, userId, userId);
                    if (!isManager) {
                        ToastUtil.show(context, context.getString(R.string.permission_denied_not_manager));
                        return;
                    }

                    if (!Utility.isNetworkAvailable(context)) {
                        ToastUtil.show(context, context.getString(R.string.network_broken));
                        return;
                    }
                    context.startActivity(NormalActivity.newGroupSmsIntent(context, chatItem.getAppName(), groupId, userRole));
                    return;
                }

                if ("1212".equals(itemCode)) {
                    // Non-managers open a type selection search. Managers leave this if without a
                    // return and reach the final step below, where being a manager leads straight
                    // to startTargetActivity.
                    if (!Utility.isNetworkAvailable(context)) {
                        ToastUtil.show(context, context.getString(R.string.network_broken));
                        return;
                    }

                    boolean isManager = ContentQueries.Member.isManager(context, groupId, userId, userId);
                    if (!isManager) {
                        LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(ownerId, groupId, groupType, userRole);
                        searchParams.setSearchType(2);
                        searchParams.setAppType("121201");
                        searchParams.setSubType("type");
                        context.startActivity(NormalActivity.newTypeSelectIntent(context, searchParams));
                        return;
                    }
                } else {
                    // Every code other than 1212 is checked here, from the statistics screen for
                    // 1173 onward.
                    if ("1173".equals(itemCode)) {
                        context.startActivity(NormalActivity.newStatisticsIntent(context, ownerId, groupId, userRole, groupType, "1132"));
                        return;
                    }

                    if ("1160".equals(itemCode) || "1162".equals(itemCode)) {
                        LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(ownerId, groupId, groupType, userRole);
                        searchParams.setSearchType(18);
                        searchParams.setTitle(chatItem.getAppName());
                        searchParams.setUserRole(userRole);
                        searchParams.setAppType(itemCode);
                        Intent searchIntent = SearchMessage.newIntent(context, searchParams);
                        searchIntent.putExtra(FROM_WHERE, "1160");
                        context.startActivity(searchIntent);
                        return;
                    }

                    // Codes 1047, 1072 and 1001 go to the access check in the else-if. Every other
                    // code runs through the special cases below, and if none returns, it reaches
                    // the final step.
                    if (!"1047".equals(itemCode) && !"1072".equals(itemCode) && !"1001".equals(itemCode)) {
                        if ("1078".equals(itemCode)) {
                            context.startActivity(NormalActivity.newCompositeIntent(context, ownerId, groupId, userRole, groupType));
                            return;
                        }

                        if ("1005".equals(itemCode)) {
                            // If no member row is found, an empty Member is used, so its user type
                            // is null and the last branch applies.
                            ContentQueries.Member currentMember = ContentQueries.Member.query(context, groupId, userId, userId);
                            ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.findGroupByNumber(context, ContentUris2.GroupUris.CONTENT_URI, groupId, userId);

                            if (currentMember == null) {
                                currentMember = new ContentQueries.Member();
                            }
                            String mGroupType = null;
                            if (groupInfo2 != null) {
                                mGroupType = groupInfo2.getOType();
                            }

                            String userType = currentMember.getUserType();
                            // User types "4" and "3" in group type "2" show a progress dialog on
                            // the listener and request the group's relations. The history screen
                            // opens from onResponse, where the dialog is hidden.
                            if (("4".equals(userType) || "3".equals(userType)) && "2".equals(groupType)) {
                                listener.showProgressDialog(R.string.loading_data, false);
                                if (taskHelper == null) {
                                    taskHelper = new SummaryLogic(context.getApplicationContext());
                                }
                                taskHelper.requestGroupRelations(groupId, userId, new WeakRefResponseListener(this));
                            } else if ("2".equals(userType) && "2".equals(groupType)) {
                                // Type "2" users in group type "2" get the detail intent with
                                // their user type as the "type" extra.
                                Intent target = createTargetIntent(LaunchParams.class, AppOperateDetailFragment.class, chatItem.getAppName(), userRole, ownerId, itemCode, groupId, groupType, true);
                                target.putExtra("type", userType);
                                context.startActivity(target);
                            } else {
                                Intent target = createTargetIntent(LaunchParams.class, AppOperateDetailFragment.class, chatItem.getAppName(), userRole, ownerId, itemCode, groupId, groupType, true);
                                // The target is null when createTargetIntent sent an app-groups
                                // request instead. A group whose OType is "100000" adds grade_id
                                // "1".
                                if (target != null && !StringUtils.isEmpty(mGroupType) && String.valueOf(100000).equals(mGroupType)) {
                                    target.putExtra("grade_id", "1");
                                }
                                if (target != null) {
                                    context.startActivity(target);
                                }
                            }
                            return;
                        }

                        if ("1106".equals(itemCode)) {
                            // 1106, and 1181 when the group type is "2", go straight to
                            // startTargetActivity with checkMember true and skip the permission
                            // request at the end.
                            startTargetActivity(LaunchParams.class, AppOperateDetailFragment.class, chatItem.getAppName(), userRole, ownerId, itemCode, groupId, groupType, true);
                            return;
                        }

                        if ("1181".equals(itemCode) && "2".equals(groupType)) {
                            startTargetActivity(LaunchParams.class, AppOperateDetailFragment.class, chatItem.getAppName(), userRole, ownerId, itemCode, groupId, groupType, true);
                            return;
                        }

                        if ("10030".equals(itemCode)) {
                            // 住宿
                            if (CommUtils.isSchoolType(groupType)) {
                                listener.startActivity(DormitorySchoolListFragment.newIntent(context, 0));
                            } else if (CommUtils.isClassType(groupType)) {
                                listener.startActivity(DormitoryClassListFragment.newIntent(context));
                            }
                            return;
                        }

                        if ("10036".equals(itemCode)) {
                            listener.startActivity(DutyStudentsModifyFragment.newIntent(this.context));
                            return;
                        }

                        if ("1284".equals(itemCode)) {
                            LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(ownerId, groupId, groupType, userRole);
                            // Search type 2 with app type 128401, titled with the app name, or an
                            // empty string if there is none.
                            searchParams.setSearchType(2);
                            searchParams.setAppType("128401");
                            searchParams.setTitle(StringUtils.emptyIfNull(chatItem.getAppName()));
                            context.startActivity(SearchMessage.newIntent(context, searchParams));
                            return;
                        }

                        if ("1303".equals(itemCode)) {
                            // This request passes this router directly, not wrapped in
                            // WeakRefResponseListener. The page opens from the reply in
                            // onResponse.
                            getHelper(context).requestAppUrl(groupId, this);
                            return;
                        }
                    } else if (UserPreferences.hasAppAccess(context, userId, groupId, itemCode)) {
                        if ("1001".equals(itemCode)) {
                            context.startActivity(NormalActivity.newPublishIntent(context, ownerId, groupId, userRole, groupType, itemCode));
                            return;
                        }
                        context.startActivity(NormalActivity.newAppMessageIntent(context, ownerId, groupId, userRole, groupType, itemCode));
                        return;
                    }
                }

                // The final step, for codes that no branch above has handled. A non-manager whose
                // record state is not enabled triggers a permission request, and the record waits
                // in pendingItem until the reply (309) calls resumePendingOpen. Everyone else goes
                // straight to startTargetActivity.
                if (!ContentQueries.Member.isManager(context, groupId, userId, userId)
                        && Constants.EnableState.enabled.intValue() != chatItem.getState()) {
                    // 权限申请，结果在 onResponse 中处理
                    pendingItem = chatItem;
                    String parentId = !"5".equals(Boolean.valueOf(StringUtils.isEmpty(groupType))) ? groupId : "";
                    getHelper(context).requestAppPermission(userId, schoolId, parentId, itemCode, userId, new WeakRefResponseListener(this));
                } else {
                    startTargetActivity(LaunchParams.class, AppOperateDetailFragment.class, chatItem.getAppName(), userRole, ownerId, itemCode, groupId, groupType, true);
                }
                break;
        }


    }

    /**
     * 判断地址是否属于本应用的接口或 H5 页面主机
     */
    private static boolean isAppHost(String url) {
        // Hosts are compared without regard to case against the host of the API base and of the H5
        // page base, both built from "/". A url without a host, such as a bare path, gives false.
        String host = Uri.parse(url).getHost();
        if (StringUtils.isEmpty(host)) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(ApiUrls.buildApiUrl("/")).getHost())
                || host.equalsIgnoreCase(Uri.parse(H5PageUrls.getInstance().buildAltSkipPageUrl("/")).getHost());
    }

    /**
     * 将 Message 类型对象转为 GroupAppRecord 类型
     */
    private ContentQueries.GroupAppRecord toChatItem(Object obj) {
        // The cast holds because openItem calls this only for Message objects. The first record in
        // menuItems with the same app code wins, and null is returned when none matches or the
        // list is empty.
        Message message = (Message) obj;

        ContentQueries.GroupAppRecord chatItem = null;
        if (Utility.isNotEmpty(menuItems)) {
            for (ContentQueries.GroupAppRecord q : menuItems) {
                if (null != q && q.getAppCode().equals(message.getAppCode())) {
                    chatItem = q;
                    break;
                }
            }
        }

        return chatItem;
    }

    /**
     * 班级群中需按终端分组展示的应用
     */
    private boolean isSpecialUserQuery(String itemCode, String groupType) {
        // For group type "5", these ten codes make createTargetIntent open the terminal group
        // list; other group types give false.
        return "5".equals(groupType) && (
                "1227".equals(itemCode)
                        || "1226".equals(itemCode)
                        || "1246".equals(itemCode)
                        || "1131".equals(itemCode)
                        || "1243".equals(itemCode)
                        || "1221".equals(itemCode)
                        || "1204".equals(itemCode)
                        || "1279".equals(itemCode)
                        || "1263".equals(itemCode)
                        || "1282".equals(itemCode)
        );
    }

    /**
     * 班级群中的 1207 应用
     */
    private boolean isSpecialApp(String itemCode, String groupType) {
        // For group type "5", only code 1207 makes createTargetIntent open the VIot group list.
        return "5".equals(groupType)
                && ("1207".equals(itemCode));
    }

    /**
     * 班级群中需先查询可用群组的应用
     */
    private boolean isSpecialCase(String itemCode, String groupType, String userId) {
        // In group type "5", this is true for every code except 104901. 104901 counts only when
        // the third argument is "100000". For example, code 1300 in type "5" gives true, so
        // createTargetIntent sends the app-groups request and returns null. createTargetIntent
        // checks this after the two tests above, so their eleven codes never get here.
        return "5".equals(groupType)
                && (!"104901".equals(itemCode) || (!StringUtils.isEmpty(userId) && String.valueOf(100000).equals(userId))
        );
    }

    public List<ContentQueries.GroupAppRecord> loadChatItems(Context context, String groupId, String userId, String groupType, boolean fromTask) {

        // The apps are queried before the type check, so they are loaded even when the group type
        // is rejected below.
        ArrayList<ContentQueries.GroupAppRecord> mOrgList = GroupManager.queryApps(context, groupId, null, userId);
        ArrayList<ContentQueries.GroupAppRecord> mChatItems = new ArrayList<>();

        // Group types outside these fourteen values give null rather than an empty list.
        if (!"1".equals(groupType) && !"2".equals(groupType) && !"12".equals(groupType) && !"13".equals(groupType)
                && !"14".equals(groupType) && !"5".equals(groupType) && !"10".equals(groupType) && !"8".equals(groupType)
                && !"9".equals(groupType) && !"19".equals(groupType) && !"16".equals(groupType) && !"23".equals(groupType)
                && !"20".equals(groupType) && !"25".equals(groupType)) {
            return null;
        }

        if (!"2".equals(groupType) && !"1".equals(groupType) && !"20".equals(groupType) && !"23".equals(groupType)) {
            "16".equals(groupType);
        }

        if (mOrgList != null && !mOrgList.isEmpty()) {
            mChatItems.addAll(mOrgList);
            // The queried list is emptied after its records are copied into the result.
            mOrgList.clear();
            // 移除第一个 1019 条目
            Iterator<ContentQueries.GroupAppRecord> it = mChatItems.iterator();
            while (it.hasNext()) {
                ContentQueries.GroupAppRecord record = it.next();
                if ("1019".equals(record.getAppCode())) {
                    // Removing through the list during iteration is safe only because break
                    // follows at once, so the iterator is never advanced afterwards. Only the
                    // first 1019 record is removed; any later ones stay.
                    mChatItems.remove(record);
                    break;
                }
            }
        }

        return mChatItems;

    }

    public List<ContentQueries.GroupAppRecord> loadAboutItems(Context context, String groupId, String userId, String groupType, boolean hasMembers) {

        // The list from queryApps is filtered in place and returned, so a null from the query
        // comes back as null.
        List<ContentQueries.GroupAppRecord> mAboutItems = GroupManager.queryApps(context, groupId, null, userId);

        // 删除只在“关于”中显示的条目
        if (Utility.isNotEmpty(mAboutItems)) {
            Iterator<ContentQueries.GroupAppRecord> it = mAboutItems.iterator();
            while (it.hasNext()) {
                ContentQueries.GroupAppRecord r = it.next();
                if ("1".equals(r.isShowInAbout)) {
                    // Records with isShowInAbout "1" are removed through the iterator, which is
                    // the allowed way to remove during iteration.
                    it.remove();
                }
            }
        }

        return mAboutItems;
    }


    /**
     * Handles the replies to requests this router sent, chosen by request id; ids not listed are
     * ignored. Each case drops replies that are null or whose code is not 1, then builds its
     * intent from the fields the latest openItem saved.
     */
    @Override
    public void onResponse(Response response) {

        switch (response.getRequestInfo().getRequestId()) {
            // The app permission reply: pendingItem is resumed, with hasPermission true only when
            // the reply lists at least one app. An AndroidRuntimeException from starting it is
            // printed and dropped.
            case 309: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    return;
                }
                List<AppInfo> appInfos = resp.getApps();

                try {
                    resumePendingOpen(userRole, ownerId, groupId, groupType, appInfos != null && !appInfos.isEmpty());
                } catch (AndroidRuntimeException e) {
                    e.printStackTrace();
                }
                break;
            }

            case 3870: {
                GroupResp response1 = (GroupResp) response.getData();
                if (response1 == null || response1.getCode() != 1) {
                    return;
                }

                // A null or empty group list opens the search screen. Several groups open the
                // group list. One group opens the group list when it has more than one subgroup,
                // or when its only subgroup's id is not the current group id, or when it has no
                // subgroups. Its only subgroup being the current group opens the search screen.
                List<GroupInfo> groupInfos = response1.getGroups();

                Intent target = null;
                if (Utility.isNotEmpty(groupInfos)) {
                    if (groupInfos.size() == 1) {

                        GroupInfo info = groupInfos.get(0);
                        List<GroupInfo> data = info.getSubGroups();
                        if (Utility.isNotEmpty(data) && data.size() > 1) {
                            target = createGroupListIntent();
                        } else {
                            if (StringUtils.isNotEmpty(groupId) && Utility.isNotEmpty(data) && groupId.equals(data.get(0).getId())) {
                                target = createSearchIntent();
                            } else {
                                target = createGroupListIntent();
                            }
                        }

                    } else {
                        target = createGroupListIntent();
                    }
                }

                if (target == null) {
                    target = createSearchIntent();
                }

                // The flag lets the stored context, which may not be an activity, start the
                // screen.
                target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(target);
                break;
            }

            case 10506: {
                // Hides the dialog openItem showed for item 1005 before requestGroupRelations. It
                // runs before the checks, so the dialog closes even when the reply is dropped.
                if (listener != null) {
                    listener.hideProgressDialog();
                }
                SubscriberResp resp = (SubscriberResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    return;
                }
                List<GroupRelationInfo> data = resp.getRelations();
                if (data == null || data.isEmpty()) {
                    return;
                }
                // Only the first relation is used: its group number and name fill the history
                // search, with app type 1005 and sub type "history".
                GroupRelationInfo info = data.get(0);
                if (info == null) {
                    return;
                }
                LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(ownerId, groupId, groupType, userRole);
                searchParams.setSearchType(2);
                searchParams.setSubType("history");
                searchParams.setAppType("1005");
                searchParams.setRelationId(info.getGroupNumber());
                searchParams.setRelationName(info.getName());
                Intent intent = NormalActivity.newRelationHistoryIntent(context, searchParams);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            }

            case 10497: {
                TableResp2 resp = (TableResp2) response.getData();

                if (resp == null || resp.getCode() != 1) {
                    return;
                }
                TableResp2.Table data = resp.getTable();
                if (data == null) {
                    return;
                }
                List<TableResp2.Table.TableItem> items = data.getItems();
                if (Utility.isEmpty(items)) {
                    return;
                }
                // The last table item gives the report id and full name. The container opens under
                // code "10000" with the saved item name, recentKey, role and owner.
                TableResp2.Table.TableItem value = items.get(items.size() - 1);

                if (value == null) {
                    return;
                }
                Intent mTarget = CommonReportsContainerFragment.newIntent(context, "10000", groupId, Utility.idToString(value.getId()),
                        itemName, recentKey, userRole, ownerId, value.fullName);
                mTarget.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mTarget);
                break;
            }

            case 1095: {
                UrlResp resp = (UrlResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    return;
                }
                // The url from the reply opens in a web page with no title.
                Intent intent = ViewWebPage.newIntent(context, null, resp.url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            }

        }

    }

    /**
     * 检查并处理待启动的条目
     */
    public void resumePendingOpen(String userRole, String ownerId, String groupId, String groupType, boolean hasPermission) {
        // Nothing happens when no record is waiting. The onResponse caller passes the saved
        // fields, and hasPermission becomes checkMember in createTargetIntent.
        ContentQueries.GroupAppRecord item = pendingItem;
        if (null == item) return;

        startTargetActivity(LaunchParams.class, AppOperateDetailFragment.class, item.getAppName(), userRole, ownerId,
                pendingItem.getAppCode(), groupId, groupType, hasPermission);
    }

    /**
     * Extra key that tells the search screen where it was opened from: "1160" for the 1160/1162
     * search, "1169" for app 1169.
     */
    private static final String FROM_WHERE = "from_where";



    public Intent createTargetIntent(Class childCls, Class targetCls,
                                     String title, String userRole, String ownerId,
                                     String itemCode, String groupId, String groupType, boolean checkMember) {

        // Search type starts at 2. Category search apps use 12, 1232 and 1233 use 7 with their own
        // app type, and 1160 and 1162 use 18. Utility.applyAppType then adjusts the params for the
        // code.
        LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(ownerId, groupId, groupType, userRole);
        searchParams.setSearchType(2);

        if (Utility.isCategorySearchApp(itemCode)) {
            searchParams.setSearchType(12);
        } else if ("1232".equals(itemCode)) {
            searchParams.setSearchType(7);
            searchParams.setAppType("1232");
        } else if ("1233".equals(itemCode)) {
            searchParams.setSearchType(7);
            searchParams.setAppType("1233");
        } else if ("1160".equals(itemCode) || "1162".equals(itemCode)) {
            searchParams.setSearchType(18);
        }

        Utility.applyAppType(searchParams, itemCode);


        Intent target;

        if ("1046".equals(itemCode)) {
            target = NormalActivity.newCrmIntent(context, ownerId, groupId, userRole, groupType);
        } else {

            // With checkMember false, all three group-type checks are skipped and the app search
            // intent is used. Of these branches, only the isSpecialCase one returns null.
            if (checkMember && isSpecialUserQuery(itemCode, groupType)) {
                ParameterEntity entity = new ParameterEntity.Builder().setGroupNumber(ownerId).setGroupId(groupId).setUserRole(userRole).setGroupType(groupType).setManager(Boolean.valueOf(true)).setTitle(title).setMessageType(itemCode).build();
                target = TerminalGroupListFragment.newIntent(context, entity);
            } else if (checkMember && isSpecialApp(itemCode, groupType)) {
                ParameterEntity entity = new ParameterEntity.Builder().setGroupNumber(ownerId).setGroupId(groupId).setUserRole(userRole).setGroupType(groupType).setManager(Boolean.valueOf(true)).setTitle(title).setMessageType(itemCode).build();
                target = VIotGroupListFragment.newIntent(context, entity);
            } else if (checkMember && isSpecialCase(itemCode, groupType, recentKey)) {
                // 先查询可用群组，结果在 onResponse 中处理
                getCacheHelper().requestAppGroups(schoolId, itemCode, this);
                return null;

            } else {
                searchParams.setTitle(title);
                target = SearchMessage.newAppIntent(context, searchParams);

                if ("1169".equals(itemCode)) {
                    target.putExtra(FROM_WHERE, "1169");
                }
            }
        }

        // Every non-null result carries FLAG_ACTIVITY_NEW_TASK, which startTargetActivity relies
        // on when starting from the stored context.
        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return target;
    }

    /**
     * 按类别分组条目，并把最近使用的记录追加到顶部
     */
    public List<ContentQueries.GroupAppRecord> buildAppItems(Context context, String currentKey, String uid,
                                                             String groupId, boolean isManager, String schoolId,
                                                             List<ContentQueries.GroupAppRecord> records,
                                                             ArrayList<ContentQueries.GroupAppRecord> itemList) {
        // Groups records the same way as filterGroupItems: null for empty input, headers on
        // category changes, CRM sub-apps, and isShowInAbout "1" dropped. The recently used block
        // is then put on top, using currentKey as the history key.
        if (Utility.isEmpty(records)) {
            return null;
        }

        List<ContentQueries.GroupAppRecord> filtered = new ArrayList<>();
        String lastCategory = null;

        for (ContentQueries.GroupAppRecord record : records) {
            String category = record.getCategory();

            if (!StringUtils.isEmpty(category) && !category.equals(lastCategory) && !"1".equals(record.isShowInAbout)) {
                // 添加类别标题
                filtered.add(newItem(0, category));

                // CRM 分类下插入 CRM 子应用
                if (category.equals("CRM")) {
                    List<ContentQueries.GroupAppRecord> crmItems = GroupManager.queryCrmApps(context, groupId);
                    if (Utility.isNotEmpty(crmItems)) {
                        filtered.addAll(crmItems);
                    }
                    lastCategory = category;
                    continue;
                }
                lastCategory = category;
            }

            // 根据 isShowInAbout 过滤
            if (!"1".equals(record.isShowInAbout)) {
                filtered.add(record);
            }
        }
        prependRecent(context, currentKey, filtered);

        return filtered;
    }

    /**
     * 追加最近使用的记录到菜单顶部
     */
    public void prependRecent(Context context, String groupId, List<ContentQueries.GroupAppRecord> records) {
        // The history is the list openItem fills through ContentHistoryCache.addItem, read by the
        // given key. The history records are inserted first and the header after, both at index 0,
        // so the result starts with the "recently used" header, then the history, then the
        // original rows. With no history, the list is left unchanged.
        List<ContentQueries.GroupAppRecord> history = ContentHistoryCache.getInstance().getHistory(groupId);
        if (Utility.isNotEmpty(history) && Utility.isNotEmpty(history)) {
            records.addAll(0, history);
            records.add(0, newItem(0, context.getString(R.string.recently_use_hint)));
        }
    }

    /**
     * 创建新的 GroupAppRecord 条目
     */
    public ContentQueries.GroupAppRecord newItem(int itemType, String category) {
        // Type 0 marks a category header row. The category text serves as its label. An AppEntry,
        // as the app grid's rows are (CardMessageListFragment casts each row to AppEntry).
        ContentQueries.GroupAppRecord item = new AppEntry();
        item.itemType = itemType;
        item.setCategory(category);
        return item;
    }


    /**
     * Keeps the group's app entries, in the order they now stand, in the current user's cache
     * under "app_order_" and the group number.
     */
    public void saveOrder(Context context, String groupNumber, List<?> entries) {
        Utility.saveObjectToCache(context, UserInfo.getInstance().getUserId(), "app_order_" + groupNumber, entries);
    }

    public void clear() {
        // The three helpers are rebuilt lazily on next use.
        if (cacheHelper != null) {
            cacheHelper = null;
        }

        if (helper != null) {
            helper = null;
        }

        if (taskHelper != null) {
            taskHelper = null;
        }

        // With the singleton reset, the next getInstance builds a new router around that call's
        // context. Callers still holding this object keep its old context and fields.
        if (instance != null) {
            instance = null;
        }
        // The apps the user used lately (kept in memory by group) go with the user.
        ContentHistoryCache.getInstance().clearAll();
    }

    private CRMRequestSender getCacheHelper() {
        // Created on first use from the application context and reused until clear().
        if (cacheHelper != null) return cacheHelper;
        this.cacheHelper = new CRMRequestSender(context.getApplicationContext());
        return cacheHelper;
    }

    private Intent createSearchIntent() {

        // Built only from fields that openItem saved: search type 2, the item code as app type,
        // the "crm_summary_v2" sub type for CRM summary apps, and the item name. No task flag is
        // set here; onResponse adds it before starting.
        LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(ownerId, groupId, groupType, userRole);
        searchParams.setSearchType(2);
        searchParams.setAppType(itemCode);
        if (Utility.isCrmSummaryApp(itemCode)) searchParams.setSubType("crm_summary_v2");
        searchParams.setAppName(itemName);
        Utility.applyAppType(searchParams, itemCode);
        return SearchMessage.newIntent(context, searchParams);
    }

    private Intent createGroupListIntent() {

        // Built from the saved fields. The school id is the parent id, manager status comes from
        // GroupSession, and the item name and code give the title and message type.
        ParameterEntity entity = new ParameterEntity.Builder().setGroupNumber(ownerId).setGroupId(groupId).setUserRole(userRole).setGroupType(groupType)
                .setParentId(schoolId).setManager(Boolean.valueOf(GroupSession.isManager())).setTitle(itemName).setMessageType(itemCode).build();
        return GroupListFragment.newIntent(context, entity);
    }
}
