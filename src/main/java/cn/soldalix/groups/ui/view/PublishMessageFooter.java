/*
 * A bottom publish panel that lists a group's apps, slides in and out over a dimming layer, and
 * turns a tapped app into a launched screen, an option dialog or a network request. attach(),
 * reached through the bind variants, stores the group and user context, loads the app records and
 * their flags, registers content observers and fills the panel. When content changes, the observer
 * posts message what=1 to handler, and handleMessage reloads the list. A tap goes from
 * onGridItemClick to handleAppClick, which branches on the message type; dialog choices come back
 * in onItemSelected, and request results are reposted by onResponse onto responseHandler and
 * processed in handleResponse. initViews runs from onFinishInflate and must come before attach,
 * because updateAppEntries uses the panel; release() marks the footer destroyed and unregisters
 * the observers.
 */
package cn.soldalix.groups.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.comm.ContentHistoryCache;
import cn.soldalix.architecture.comm.UnableToPublishFragment;
import cn.soldalix.architecture.course.PublishMediationCourseMessageFragment;
import cn.soldalix.architecture.crm.purchase.PurchaseFragment;
import cn.soldalix.architecture.patrol_class.PatrolClassMainFragment;
import cn.soldalix.architecture.publishentry.PublishEnterNewFragment;
import cn.soldalix.architecture.relay.PublishRelayFragment;
import cn.soldalix.architecture.sport_measure.PublishSportMeasureFragment;
import cn.soldalix.architecture.streaming_console.SteamingConsoleFragment;
import cn.soldalix.architecture.user_base_info.HardwareSummaryFragment;
import cn.soldalix.architecture.viot.VlotBindGroupListFragment;
import cn.soldalix.architecture.viot.VlotsStatusListFragment;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CampusManager;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.DepositLogic;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.H5PageUrls;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries.AppInfo2;
import cn.soldalix.groups.logic.content.ContentQueries.GroupAppRecord;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ContentQueries.Member;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.AppEntry;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.OpenAllotData;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.AppPayNewTipFragment;
import cn.soldalix.groups.ui.CreateGroup;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.PublishSujectMesurementActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.BookAccessFragment;
import cn.soldalix.groups.ui.fragment.CardMessageListFragment;
import cn.soldalix.groups.ui.fragment.DepositApplyRoomFragment;
import cn.soldalix.groups.ui.fragment.GalleryShareFragment;
import cn.soldalix.groups.ui.fragment.SelectOnLinePlaceListFragment;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.AnimationEndListener;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.ConfigUtils;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.SchoolIntents;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.hardware.pen.VcVPenDataRecordFragment;
import cn.soldalix.hardware.pen.device.PenConnector;
import cn.soldalix.oem.PublishStaffAttendanceFragment;

import app.authorization.AuthorizationFragment;
import app.broadcast.PublishIpBroadcastFragment;
import app.evaluate.student.SelectEvaluateTeacherFragment;
import app.message.recitation.PublishReciteFragment;
import app.notice.PublishNoticeFragment;
import app.publish.payment.PublishPaymentFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 底部的发布菜单
 */
public class PublishMessageFooter extends RelativeLayout implements View.OnClickListener,
        AppsEntryViewPager.AppClickListener, OptionsDialog.OnItemSelectedListener, Handler.Callback, Response.ResponseListener {

    /**
     * Dimming layer behind the panel. animateShow and animateHide fade its alpha, a click on it
     * hides the footer through onClick, and a tap on the already selected app only hides this
     * layer.
     */
    private View opacityView;

    /**
     * Panel that receives the app records in updateAppEntries. It is null until initViews runs,
     * and both animate methods return early while it is null.
     */
    private AppsEntryPanel appsEntryPanel;

    /**
     * Non-null exactly while it is registered. registerObservers uses it as a guard so that
     * repeated attach calls register only once, and unregisterObservers nulls it so that a later
     * attach can register again.
     */
    private ContentChangeObserver contentObserver;

    /**
     * Told GONE when the group has no apps and VISIBLE otherwise, both after attach and after each
     * refresh in handleMessage.
     */
    protected DisplayListener displayListener;

    /**
     * The host fragment's activity, set in attach. Until then it is null, and handleAppClick
     * returns at once.
     */
    private Context context;

    /**
     * Set only by release. Once it is true, handleResponse ignores late responses and
     * handleMessage stops refreshing.
     */
    private boolean destroyed;

    /**
     * Message type treated as the current selection. attach sets it from defaultGroupItem, and it
     * picks the initial panel page. A tap on the same type does not launch anything.
     */
    private String lastSelectedId;

    /**
     * Record of the last tap that reached handleAppClick, and cleared on each attach.
     * showCreateMenu, openNormalPage, openAppPage and the classDialog and adjustDialog callbacks
     * read it, so those paths depend on handleAppClick having set it first.
     */
    private GroupAppRecord selectedApp;

    /**
     * Used as the group number in every query and intent built here, including the URL helpers.
     */
    private String groupId;

    private String groupName;

    private String groupType;

    private String schoolId;

    private String userId;

    private String campusId;

    // 是否有班级值日权限
    private boolean dutyPermission = false;

    /**
     * Set through setCatagoryInfo and copied into the "chapter_info_text" extra of several publish
     * intents. It may be null if the setter was never called.
     */
    private String chapterInfo;

    /** 补课类型选择(补课和调课)*/
    private OptionsDialog adjustDialog;

    /** 班级类型选择(班级圈或从课程选择)*/
    private OptionsDialog classDialog;

    /** 教室借用和归还 */
    private OptionsDialog listDialog;

    /** 应用选择 */
    private OptionsDialog actionDialog;

    /** 课程替换*/
    private OptionsDialog replaceDialog;

    /**
     * Set through setParentId and sent as the schoolId query parameter only for type 10041 in
     * appendUserParams.
     */
    private String parentId;

    /**
     * Host fragment. startTargetActivity launches through it, and handleMessage checks isAdded on
     * it before refreshing.
     */
    private BaseFragment2 fragment;

    /**
     * Map from message type to an Integer flag, loaded from GroupAppRecord.queryNewFlags. A tapped
     * type whose flag equals Constants.EnableState.enabled opens the AppPayNewTipFragment screen
     * instead of the app.
     */
    private HashMap<String, Integer> unreadCounts;

    /**
     * Created lazily by submitRequest and reused. The response case that reads OpenAllotData
     * dismisses it, and release dismisses it too.
     */
    private ProgressDialog progressDialog;

    /**
     * Target of the content observer. Its callback is this class's handleMessage, which acts only
     * on what=1.
     */
    private Handler handler = new Handler(this);
    
    /**
     * Created on first use by ensureResponseHandler. onResponse drops any response that arrives
     * while it is still null, so every request path calls ensureResponseHandler before sending.
     */
    private Handler responseHandler;

    /**
     * Constructors only call super. Child views are wired later in onFinishInflate.
     */
    public PublishMessageFooter(Context context) {
        super(context);
    }

    public PublishMessageFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishMessageFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PublishMessageFooter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** 注册观察者 */
    private void registerObservers() {
        // attach can run several times through the bind variants; this check keeps a second call
        // from registering another observer.
        if (contentObserver == null) {
            ContentResolver contentResolver = getContext().getContentResolver();
            // The observer posts what=1 to handler, the one value handleMessage accepts.
            contentObserver = new ContentChangeObserver(handler, 1, 200);
            // The true flag means changes under child URIs of both content URIs also trigger a
            // refresh.
            contentResolver.registerContentObserver(ContentUris2.AppRecords.CG_APP_RECORD, true, contentObserver);
            contentResolver.registerContentObserver(ContentUris2.ClientContract.CONTENT_URI, true, contentObserver);
        }
    }

    /** 取消注册的观察者 */
    private void unregisterObservers() {
        if (contentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
            // Clearing the field lets registerObservers register a new observer on the next
            // attach.
            contentObserver = null;
        }
    }

    /**
     * Must be called after inflation and while the fragment is attached, because the context comes
     * from fragment.getActivity() and the panel must already exist. It resets the selection state,
     * queries the group's apps with the "1" filter and their flags, then registers observers,
     * fills the panel and reports visibility.
     */
    public void attach(BaseFragment2 fragment, String defaultGroupItem, String schoolId, String groupId, String groupName, String groupType, boolean dutyPermission, String userId) {
        selectedApp = null;
        this.fragment = fragment;
        lastSelectedId = defaultGroupItem;
        this.schoolId = schoolId;
        this.groupId = groupId;
        this.groupType = groupType;
        this.groupName = groupName;
        this.dutyPermission = dutyPermission;
        this.userId = userId;
        this.context = fragment.getActivity();
        ArrayList<GroupAppRecord> apps = GroupManager.queryGroupApps(this.context, this.groupId, "1", userId);
        unreadCounts = GroupAppRecord.queryNewFlags(getContext(), groupId, userId);
        // A null query result is replaced by an empty list, so the filter loop, isEmpty and the
        // panel all get a list.
        if (apps == null) {
            apps = new ArrayList<>();
        }
        // 班级类型且没有值日权限时去掉值日
        if ("5".equals(this.groupType)) {
            if (!this.dutyPermission) {
                for (GroupAppRecord app : apps) {
                    if ("".equals(app.getMessageType())) {
                        apps.remove(app);
                        break;
                    }
                }
            }
        }

        registerObservers();
        // Uses lastSelectedId, just set from defaultGroupItem, to pick the initial page.
        updateAppEntries(defaultGroupItem, apps);

        if (displayListener != null) {
            displayListener.onDisplayChanged(apps.isEmpty() ? GONE : VISIBLE);
        }

        // The result of Member.queryUserType is stored in campusId and later passed to
        // Utility.isPublishRestricted.
        campusId = Member.queryUserType(getContext(), this.groupId, userId, userId);
    }

    /**
     * Attaches the footer to a group's message list; the group's apps are kept under its number,
     * as the other binds hand it on.
     */
    public void bind(BaseFragment2 fragment, String defaultGroupItem, String groupId, String groupNumber,
                     String groupName, String groupType, String source, String userId) {
        // Forwards to attach with groupId in its schoolId slot and groupNumber in its groupId
        // slot. Duty permission is whatever value the field already holds, so setDutyPerssion must
        // be called before this variant. source is not forwarded.
        attach(fragment, defaultGroupItem, groupId, groupNumber, groupName, groupType, dutyPermission, userId);
    }

    /**
     * Forwards its arguments to attach in the same order.
     */
    public void bind(BaseFragment2 fragment, String defaultGroupItem, String schoolId, String groupId,
                     String groupName, String groupType, boolean dutyPermission, String userId) {
        attach(fragment, defaultGroupItem, schoolId, groupId, groupName, groupType, dutyPermission, userId);
    }

    /**
     * Same forwarding as the bind variant above.
     */
    public void bindFragment(BaseFragment2 fragment, String defaultGroupItem, String schoolId, String groupId,
                             String groupName, String groupType, boolean dutyPermission, String userId) {
        attach(fragment, defaultGroupItem, schoolId, groupId, groupName, groupType, dutyPermission, userId);
    }

    public boolean isShowing() {
        return isFooterShowing();
    }

    public void show() {
        animateShow();
    }

    public void hide() {
        animateHide();
    }

    /**
     * Should be called when the host is torn down. After it runs, pending responses and content
     * changes are ignored. Each released dialog is cleared and nulled, so the show methods build a
     * new one if they are called again.
     */
    public void release() {
        destroyed = true;
        unregisterObservers();
        if (classDialog != null) {
            classDialog.clearItems();
            classDialog = null;
        }

        if (adjustDialog != null) {
            adjustDialog.clearItems();
            adjustDialog = null;
        }

        if (listDialog != null) {
            listDialog.clearItems();
            listDialog = null;
        }

        // The progress dialog is dismissed and dropped only while it is showing. A hidden one
        // stays and is reused by submitRequest.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (replaceDialog != null) {
            replaceDialog.clearItems();
            replaceDialog = null;
        }
    }

    /**
     * item 点击事件
     */
    @Override
    public void onGridItemClick(AppsEntryViewPager pager, GridView grid, View v, int position, Object o) {
        // Empty grid cells pass null and are ignored.
        if (o == null) {
            return;
        }
        // The cast runs for every item, so each item must be a GroupAppRecord. An AppEntry item
        // contributes its entry type, and its url stays null, so it never takes the web-page
        // branch in handleAppClick.
        GroupAppRecord record = (GroupAppRecord) o;
        String url = null;
        String messageType;
        if (o instanceof AppEntry) {
            messageType = ((AppEntry) o).getEntryType();
        } else {
            messageType = record.getMessageType();
            url = record.getUrl();
        }

        // 需要付费开通的应用先进入提示页
        if (unreadCounts == null || unreadCounts.isEmpty()) {
            unreadCounts = GroupAppRecord.queryNewFlags(getContext(), groupId, userId);
        }
        // For a flagged app the tip screen opens instead, and the footer hides. Selection, history
        // and launch are all skipped.
        if (unreadCounts != null && unreadCounts.containsKey(messageType) && Constants.EnableState.enabled.equals(unreadCounts.get(messageType))) {
            startTargetActivity(AppPayNewTipFragment.newIntent(getContext(), messageType, groupId, groupName));
            setVisibility(GONE);
            return;
        }

        // 没有改变
        if (!StringUtils.isEmpty(lastSelectedId) && lastSelectedId.equals(messageType)) {
            if (opacityView != null) {
                opacityView.setVisibility(GONE);
            }
            return;
        }
        // The record goes into the history cache and the footer hides even when handleAppClick
        // returns early, for example on a restriction or a missing group.
        handleAppClick(record, url, messageType);
        ContentHistoryCache.getInstance().addItem(groupId, record);
        setVisibility(GONE);
    }

    /**
     * item 点击事件处理
     */
    public void handleAppClick(GroupAppRecord record, String url, String messageType) {
        // m starts as the caller's type and is replaced by the record's own type in the built-in
        // branch. putMessageType at the end uses m, so the URL and custom branches tag the intent
        // with the caller's type.
        String m = messageType;
        if (record == null || context == null) {
            return;
        }
        selectedApp = record;
        Intent intent = null;
        // Three paths follow. Non-custom apps with a URL, except type 1042, open a web page. Other
        // non-custom apps go through the long type switch. Custom apps are handled in the last
        // branch.
        if (!StringUtils.isEmpty(url) && !"1042".equals(messageType) && !record.isCustomApp()) {
            // The group number is added first; then appendUserParams adds user parameters, but
            // only for type 10041.
            String turl = appendUserParams(Utility.appendGroupNumber(url, groupId), messageType);
            intent = ViewWebPage.createIntent(context, "", turl);
            ViewWebPage.enableAppMode(intent);
            ViewWebPage.enableCookies(intent);
            ViewWebPage.setGroupNumber(intent, groupId);
            ViewWebPage.putGroupExtras(intent, schoolId, groupId, groupName, groupType, messageType);
            UserPreferences.saveRecentApp(context, userId, groupId, record.getMessageType());
        } else if (!record.isCustomApp()) {
            // Restricted publishing shows the UnableToPublishFragment screen for the app and stops
            // before any type-specific handling.
            if (Utility.isPublishRestricted(getContext(), campusId, userId, record.getMessageType(), groupId)) {
                startTargetActivity(UnableToPublishFragment.createIntent(getContext(), record.getAppId()));
                return;
            }

            m = record.getMessageType();
            // This chain and the inner one are if/else chains, so the first condition that matches
            // a type decides its handling. Branches in this outer chain do not save the recent
            // app, and several start their screen directly and return or leave intent null.
            if ("1062".equals(m)
                || "1079".equals(m)
                || "".equals(m)
                || "1046".equals(m)) {
                intent = NormalActivity.createTypedEntryIntent(context, m, record.getAppId(), schoolId, groupId, groupName, groupType);
            } else if ("1234".equals(m)) {
                // Type 1234 only opens the two-choice dialog. The selection is answered in the
                // adjustDialog branch of onItemSelected.
                showAdjustMenu();
                return;
            } else if ("1252".equals(m)) {
                // Type 1252 launches only when the group is found locally and has a parent id.
                // Otherwise the tap silently does nothing.
                GroupInfo2 groupInfo = GroupInfo2.findGroupByNumber(context, ContentUris2.GroupUris.GROUP_INFO_URI, groupId, userId);
                if (groupInfo != null && !StringUtils.isEmpty(groupInfo.getPId())) {
                    PublishSportMeasureFragment.launch(context, null, groupId);
                }
                return;
            } else if ("1207".equals(m)) {
                // Type 1207 needs the local group and a parent id. The unit-type check chooses
                // between the device status list for this group and the bind list for the parent;
                // the footer hides only when one of them opens.
                GroupInfo2 groupInfo = GroupInfo2.findGroupByNumber(context, ContentUris2.GroupUris.GROUP_INFO_URI, groupId, userId);
                if (groupInfo != null && !StringUtils.isEmpty(groupInfo.getPId())) {
                    String unitType = groupInfo.getType();
                    if (!ConfigUtils.ConfigChecker.matches(unitType, "") && !ConfigUtils.ConfigChecker.matches(unitType, "")) {
                        VlotsStatusListFragment.start(context, groupId, groupName);
                    } else {
                        VlotBindGroupListFragment.start(context, groupInfo.getPId(), record.getAppId());
                    }
                    setVisibility(View.GONE);
                }
                return;
            } else if ("__manager".equals(m)) {
                intent = NormalActivity.createManagerIntent(context, schoolId, groupId, groupName, groupType);
            } else if ("1260".equals(m)) {
                intent = AuthorizationFragment.newIntent(context, schoolId, groupId, groupName, groupType, m);
            } else if ("1122".equals(m)) {
                intent = NormalActivity.createRecordListIntent(context, schoolId, groupId, groupType, groupName, m);
            } else if ("1175".equals(m)) {
                // message_type is set on this intent here, so putMessageType at the end leaves it
                // alone.
                intent = NormalActivity.createScanIntent(getContext());
                intent.putExtra("message_type", m);
                intent.putExtra("group_number", groupId);
                intent.putExtra("group_name", groupName);
                intent.putExtra("scan_result", true);
            } else if ("1181".equals(m)) {
                // In groups of type "2", this type and the other types that test "2" below open
                // the create menu instead of a direct publish screen.
                if (!"2".equals(groupType)) {
                    intent = NormalActivity.createLessonPrepareIntent(context, schoolId, groupId, groupName, groupType, m);
                    intent.putExtra("chapter_info_text", chapterInfo);
                } else {
                    showCreateMenu();
                    return;
                }
            } else if ("1238".equals(m)) {
                intent = PurchaseFragment.newIntent(context, groupId, schoolId, groupName, groupType);
            } else if ("1264".equals(m)) {
                intent = SelectEvaluateTeacherFragment.newIntent(context, schoolId, groupId, groupType, false, lastSelectedId);
            } else if ("1186".equals(m)) {
                if (!"2".equals(groupType)) {
                    intent = PublishReciteFragment.newIntent(context, schoolId, groupId, groupName, groupType, m);
                    intent.putExtra("chapter_info_text", chapterInfo);
                } else {
                    showCreateMenu();
                    return;
                }
            } else if ("1208".equals(m)) {
                if (!"2".equals(groupType)) {
                    intent = NormalActivity.createLearningReportIntent(context, schoolId, groupId, groupName, groupType, m);
                    intent.putExtra("chapter_info_text", chapterInfo);
                } else {
                    showCreateMenu();
                    return;
                }
            } else if ("1192".equals(m)) {
                intent = NormalActivity.createClassCardIntent(context, schoolId, groupId, groupName, groupType, m);
            } else if ("1150".equals(m)
                    || "".equals(m)
                    || "1353".equals(m)) {
                // Started directly, so intent stays null and the final launch block is skipped.
                startTargetActivity(BookAccessFragment.newIntent(context, m));
            } else if ("1228".equals(m)) {
                // Type 1228 needs the user to be a group manager or the record's publish
                // permission to equal the enabled state. It also needs a local group with both a
                // parent id and a type, or the tap ends.
                if (!Member.isManager(context, groupId, userId, userId) && Constants.EnableState.enabled.intValue() != record.getPublishPermission()) {
                    ToastUtil.showLong(context, AppResources.getString(R.string.permission_denied_not_manager));
                    return;
                }
                GroupInfo2 groupInfo = GroupInfo2.findGroupByNumber(context, ContentUris2.GroupUris.GROUP_INFO_URI, groupId, userId);
                if (groupInfo == null || StringUtils.isEmpty(groupInfo.getPId()) || StringUtils.isEmpty(groupInfo.getType())){
                    return;
                }
                String groupUnitType = groupInfo.getType();
                intent = PublishIpBroadcastFragment.createPublishIntent(context, schoolId, groupUnitType, groupId, groupInfo.getPId());
            } else if ("1286".equals(m)) {
                intent = PatrolClassMainFragment.newIntent(context, groupId);
            } else if ("1055".equals(m)) {
                intent = PublishEnterNewFragment.createIntent(context, schoolId, groupId, groupName, groupType);
            } else if ("1292".equals(m)) {
                intent = PublishMessage.createIntentWithType(context, schoolId, groupId, groupName, groupType, "1292");
            } else if ("1265".equals(m)) {
                intent = PublishPaymentFragment.createIntent(context, schoolId, groupId, groupName, groupType);
            } else if ("1289".equals(m)) {
                intent = PublishMessage.createIntentWithType(getContext(), schoolId, groupId, groupName, groupType, m);
            } else if ("1301".equals(m)) {
               intent = PublishMessage.createIntentWithType(getContext(), schoolId, groupId, groupName, groupType, m);
            } else if ("1257".equals(m)) {
                intent = PublishRelayFragment.newIntent(context, schoolId, groupId, groupName, groupType);
            } else if ("1142".equals(m)) {
                intent = PublishNoticeFragment.newIntent(context, schoolId, groupId, groupName, groupType, false);
            } else if ("1304".equals(m) || "1341".equals(m)) {
                intent = PublishMessage.createIntentWithType(getContext(), schoolId, groupId, groupName, groupType, m);
            } else if ("1280".equals(m)) {
                // In groups of type "5" the console gets the parent group number as well, looked
                // up from the local group data.
                if ("5".equals(groupType)) {
                    String parentNumber = GroupInfo2.queryPIdByNumberForUser(context, groupId);
                    startTargetActivity(SteamingConsoleFragment.newIntent(context, parentNumber, groupId, m));
                } else {
                    startTargetActivity(SteamingConsoleFragment.createIntent(context, groupId, m));
                }
            } else if ("1342".equals(m)) {
                startTargetActivity(SchoolIntents.createSchoolIndexIntent(context));
                return;
            } else if ("1400".equals(m)) {
                // For example, with m "1400" and groupId "g1" the path is
                // "/1400/create?groupId=g1&appType=140001", and H5PageUrls turns it into a full
                // URL.
                String path = String.format("/%1$s/create?groupId=%2$s&appType=140001", m, groupId);
                String pageUrl = H5PageUrls.getInstance().toUrl(path);
                startTargetActivity(ViewWebPage.createIntent(getContext(), "", pageUrl));
                return;
            } else {
                // Every type in the inner chain must pass Utility.checkAppAvailable first. A
                // failure returns with nothing launched and no recent app saved.
                if (!Utility.checkAppAvailable(context, m, true, fragment)) {
                    return;
                }

                if ("1047".equals(m)) {
                    openNormalPage("");
                    return;
                } else if ("1072".equals(m)) {
                    // Type 1072 shows the create menu in groups of type "2" and otherwise opens
                    // the app page with entry type "2".
                    if ("2".equals(groupType)) {
                        showCreateMenu();
                        return;
                    } else {
                        openAppPage("2");
                        return;
                    }
                } else if ("1073".equals(m)) {
                    if (!"2".equals(groupType)) {
                        intent = createChapterIntent(m);
                    } else {
                        showCreateMenu();
                        return;
                    }
                } else if ("1269".equals(m)) {
                    intent = NormalActivity.createTypeDetailIntent(getContext(), schoolId, groupId, groupName, groupType, m);
                } else if ("1080".equals(m) || "1087".equals(m)) {
                    intent = NormalActivity.createGroupAppIntent(context, groupId, groupName, m);
                } else if ("1079".equals(m)) {
                    intent = NormalActivity.createMicroSiteIntent(context, schoolId, groupId, groupName, groupType);
                } else if ("1069".equals(m)) {
                    intent = createAppIntent(record);
                } else if ("".equals(m)) {
                    intent = NormalActivity.createDefaultIntent(context, schoolId, groupId, groupType, groupName);
                } else if ("1093".equals(m)) {
                    intent = NormalActivity.createTypeListIntent(context, schoolId, groupId, groupName, groupType, m);
                } else if ("1109".equals(m)) {
                    // Type 1109 opens a month view. Before the 15th it shows the previous month:
                    // on 10 March the date becomes 10 February, on 20 March it stays March, and
                    // Calendar.add turns 5 January into 5 December of the previous year.
                    Date date = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    if (day < 15) {
                        calendar.add(Calendar.MONTH, -1);
                    }

                    String dateText = DateUtils.formatDate(context, calendar.getTime());
                    setVisibility(View.GONE);
                    Intent monthIntent = NormalActivity.createMonthIntent(context, dateText, groupId);
                    monthIntent.putExtra("message_type", "1109");
                    startTargetActivity(monthIntent);
                    return;
                } else if ("1074".equals(m)) {
                    // Type 1074 needs API level 18 or higher. On older devices a toast is shown
                    // and the footer hides.
                    if (Build.VERSION.SDK_INT < 18) {
                        setVisibility(View.GONE);
                        fragment.showToast(R.string.class_recorder_min_os_version_18);
                        return;
                    }

                    // Groups of type "2" and "25" get the create menu, which for this type also
                    // offers the pen item.
                    if (!"2".equals(groupType) && !"25".equals(groupType)) {
                        intent = createBaseIntent(context, m);
                    } else {
                        showCreateMenu();
                        return;
                    }
                } else if ("1125".equals(m)) {
                    intent = NormalActivity.createQrCodeIntent(context, schoolId, groupId, groupName, groupType, m);
                } else if ("1120".equals(m)) {
                    intent = NormalActivity.createAttendanceIntent(context, schoolId, groupId, groupName, groupType, m);
                } else if ("1135".equals(m)) {
                    intent = NormalActivity.createMessageViewIntent(context, groupId, null, "78", "");
                } else if ("1197".equals(m)) {
                    // 按群组类型进入不同的页面
                    String groupUserType = groupType;
                    // Group type "1" gets the manager screen and all others the member screen,
                    // both built with type "1198".
                    if ("1".equals(groupUserType)) {
                        intent = NormalActivity.createManagerAttendanceIntent(context, schoolId, groupId, groupName, groupType, "1198");
                    } else {
                        intent = NormalActivity.createMemberAttendanceIntent(context, schoolId, groupId, groupName, groupType, "1198");
                    }
                } else if ("1237".equals(m)) {
                    String groupUserType = groupType;
                    if ("1".equals(groupUserType)) {
                        // For group type "1", the CommUtils flag chooses between the staff
                        // attendance publisher and the manager attendance screen.
                        if(CommUtils.isMessageFlagOff()) {
                            intent = PublishStaffAttendanceFragment.newIntent(context, schoolId, groupId, groupName, groupType, m);
                        }else {
                            intent = NormalActivity.createManagerAttendanceIntent(context, schoolId, groupId, groupName, groupType, "");
                        }
                    } else {
                        intent = NormalActivity.createMemberAttendanceIntent(context, schoolId, groupId, groupName, groupType, "");
                    }
                } else if ("1221".equals(m)) {
                    // Type 1221 lists the user's apps of this type in a dialog. An empty list ends
                    // the tap. intent stays null, but the recent app is still saved below.
                    List<AppInfo2> apps = AppInfo2.queryListByType(getContext(), userId, m);
                    if (apps == null || apps.isEmpty()) {
                        return;
                    }
                    showCourseMenu(apps);
                } else if ("10039".equals(m) || "10040".equals(m)){
                    // The title resource depends on which of the two types was tapped.
                    String title = AppResources.getString("10039".equals(m) ? R.string.new_finance_info
                            : R.string.new_achievement_info);
                    String schoolUnitType = GroupInfo2.querySchoolType(getContext(), ContentUris2.GroupUris.GROUP_INFO_URI, userId, GroupInfo2.queryPIdByNumberForUser(getContext(), groupId));
                    // The third URL argument is "true" or "false": whether the school unit type
                    // equals 100000. Integer.valueOf parses that type, so the group's school type
                    // must be a numeric string.
                    intent = ViewWebPage.createIntent(getContext(), title, H5PageUrls.getAppCreateUrl(new String[] {m, String.valueOf(GroupInfo2.queryPIdByNumberForUser(getContext(), groupId)), String.valueOf(100000 == Integer.valueOf(schoolUnitType).intValue())}));
                    intent.putExtra("message_type", m);
                    intent.putExtra("group_number", groupId);
                    ViewWebPage.enableAppMode(intent);
                } else if ("1002".equals(m)) {
                    intent = PublishMessage.createIntentWithType(context, schoolId, groupId, groupName, groupType, record.getMessageType());
                    intent.putExtra("chapter_info_text", chapterInfo);
                } else if ("1151".equals(m) ||
                        "1156".equals(m) ||
                        "1043".equals(m)) {
                    // Type 1043 always opens the create menu. Types 1151 and 1156 do so only in
                    // groups of type "2", and otherwise go through createPublishIntent.
                    if ("2".equals(groupType) || "1043".equals(m)) {
                        showCreateMenu();
                        return;
                    } else {
                        intent = createPublishIntent(m);
                    }
                } else if ("1230".equals(m)) {
                    intent = PublishSujectMesurementActivity.createIntent(context, groupName, 2, groupId);
                }  else if ("1316".equals(m)||
                        "1315".equals(m)) {
                    intent = SelectOnLinePlaceListFragment.newIntent(getContext(), groupId, groupType, groupName, m, record.getAppId());
                } else if ("1347".equals(m)){
                    // For example, groupId "g1" gives "/create/g1/1347" before
                    // H5PageUrls.toCreateUrl expands it.
                    String createUrl = String.format("/create/%s/1347", groupId);
                    createUrl = H5PageUrls.getInstance().toCreateUrl(createUrl);
                    startTargetActivity(ViewWebPage.createIntent(context, "", createUrl));
                    return;
                } else if ("1348".equals(m)){
                    String createUrl = String.format("/create/%s/1348", groupId);
                    createUrl = H5PageUrls.getInstance().toCreateUrl(createUrl);
                    startTargetActivity(ViewWebPage.createIntent(context, "", createUrl));
                    return;
                } else if ("1447".equals(m)) {
                    intent = GalleryShareFragment.newIntent(context, schoolId, groupId, groupName, groupType, m);
                }  else if ("1307".equals(m)){
                    String createUrl = String.format("/create/%s/%s", groupId, "1307");
                    createUrl = H5PageUrls.getInstance().toCreateUrl(createUrl);
                    startTargetActivity(ViewWebPage.createIntent(context, "", createUrl));
                    return;
                }else {
                    // Fallback for all other types: a generic publish screen with the chapter
                    // info.
                    intent = PublishMessage.createIntentWithType(context, schoolId, groupId, groupName, groupType, m);
                    intent.putExtra("chapter_info_text", chapterInfo);
                    // Type 1005 depends on the user's type in the group. Types "3" and "1" get the
                    // evaluation screen instead. Type "4" sends a group-relations request and
                    // returns, and the result is handled in handleResponse by the case that reads
                    // getRelations. Any other user type keeps the publish intent.
                    if ("1005".equals(m)) {
                        String userType = Member.queryUserType(context, groupId, userId, userId);
                        if ("3".equals(userType) || "1".equals(userType)) {
                            intent = NormalActivity.createEvaluationIntent(context, schoolId, groupName, groupId, m);
                        } else if ("4".equals(userType)) {
                            ensureResponseHandler();
                            new GroupManager(getContext().getApplicationContext()).queryGroupRelations(groupId, new WeakRefResponseListener(this));
                            return;
                        }
                    }
                }
                // Only inner-chain paths that do not return early reach this save.
                UserPreferences.saveRecentApp(context, userId, groupId, m);
            }
        } else {
            // Custom apps need a non-empty type. After that, the open state must be enabled, or
            // the unsupported dialog is shown and the footer hides.
            String appType = record.getMessageType();
            if (StringUtils.isEmpty(appType)) {
                return;
            }

            int configType = record.getConfigType();
            int openState = record.getOpenState();

            if (Constants.EnableState.enabled.intValue() != openState) {
                UIAction.createPublishUnsupportedDialog(context, (Fragment) fragment).show();
                setVisibility(GONE);
                return;
            }
            String turl = record.getUrl();
            // A custom URL gets only the group number and the group extras. Unlike the non-custom
            // URL path, app mode and cookies are not enabled.
            if (!StringUtils.isEmpty(turl)) {
                turl = Utility.appendGroupNumber(turl, groupId);
                intent = ViewWebPage.createIntent(context, "", turl);
                ViewWebPage.putGroupExtras(intent, schoolId, groupId, groupName, groupType, messageType);
            } else if ("5000".equals(appType)) {
                intent = NormalActivity.createSchoolIntent(context, schoolId, groupName);
            } else if ("5033".equals(appType)) {
                // Type 5033 sends an asynchronous campus-groups query and leaves intent null. The
                // result opens the first returned group in handleResponse.
                getCampus();
            } else if (configType == Constants.EnableState.enabled.intValue()) {
                intent = PublishMessage.createIntentWithType(context, schoolId, groupId, groupName, groupType, appType);
            } else if ("5001".equals(appType)) {
                GroupInfo2 groupInfo = GroupInfo2.findGroupByNumber(context, ContentUris2.GroupUris.GROUP_INFO_URI, groupId, userId);
                if (groupInfo == null || StringUtils.isEmpty(groupInfo.getPId())) {
                    return;
                }
            } else if (!StringUtils.isEmpty(record.getAppId())) {
                // Last option for a custom app: open it by app id if it has one. Otherwise nothing
                // launches.
                intent = NormalActivity.createAppIntent(context, record.getAppId());
            }
        }

        // Only branches that left an intent reach the launch here. Branches that started their own
        // screen or showed a dialog either returned or left intent null.
        if (intent != null) {
            putMessageType(intent, m);

            startTargetActivity(intent);
        }
    }

    /**
     * Looks up the local group and needs its parent id. It returns false without a request if
     * either is missing, and true once the query is sent.
     */
    private boolean getCampus() {
        GroupInfo2 groupInfo = GroupInfo2.findGroupByNumber(context, ContentUris2.GroupUris.GROUP_INFO_URI, groupId, userId);
        if (groupInfo == null) {
            return false;
        }
        String pId = groupInfo.getPId();
        if (StringUtils.isEmpty(pId)) {
            return false;
        }

        ensureResponseHandler();
        CampusManager manager = new CampusManager(context.getApplicationContext());
        manager.queryCampusGroups(userId, pId, false, new WeakRefResponseListener(this));
        return true;
    }

    /**
     * new Handler(Callback) binds to the calling thread's looper. Because requests start from UI
     * callbacks, responses are then handled on the main thread.
     */
    private void ensureResponseHandler() {
        if (responseHandler == null) {
            responseHandler = new Handler(new ResponseCallback());
        }
    }

    /**
     * Unwraps the Response posted by onResponse and hands it to handleResponse.
     */
    private class ResponseCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            Response response = (Response) msg.obj;
            handleResponse(response);
            return true;
        }
    }

    /**
     * Branches on the request id. Each case checks for result code 1 and shows the server message
     * otherwise. Responses that arrive after release are dropped.
     */
    private void handleResponse(Response response) {
        if (destroyed) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 324: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(fragment, context, response, 0);
                    return;
                }
                Intent intent;
                // Without relations the evaluation screen opens directly with the grade_id extra.
                // With relations a multi-select member list opens, limited to user type "4" and
                // tagged with type 1005.
                if (resp.getRelations() == null) {
                    intent = NormalActivity.createEvaluationIntent(context, schoolId, groupName, groupId, "1005");
                    intent.putExtra("grade_id", "evaluation_student");
                } else {
                    intent = GroupMembers.createMultiSelectIntent(getContext(), schoolId, groupId, groupName, true, null, null);
                    intent.putExtra("select_type", 13);
                    intent.putExtra("show_select_all", true);
                    intent.putExtra("show_group_info", true);
                    intent.putExtra("multi_select", true);
                    intent.putExtra("message_type", "1005");
                    ArrayList<String> userTypes = new ArrayList<>();
                    userTypes.add("4");
                    intent.putExtra("show_user_types", userTypes);
                }
                startTargetActivity(intent);
                setVisibility(GONE);
                break;
            }
            case 5122: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(fragment, context, response, 0);
                    return;
                }
                // Only the first returned group is used, and its id goes to the campus group
                // screen as a string. An empty list ends quietly.
                List<GroupInfo> groups = resp.getGroups();
                if (groups == null || groups.isEmpty()) {
                    return;
                }
                GroupInfo info = groups.get(0);
                startTargetActivity(NormalActivity.createCampusGroupIntent(context, groupId, groupName, String.valueOf(info.getId())));
                break;
            }
            // Answers the user-info query sent from create-menu item 2. It scans the user's cards
            // for one with card type "11" and non-empty MAC and type; the loop does not break, so
            // the last such card wins.
            case 11: {
                UserBaseInfoResp resp = (UserBaseInfoResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    UserBaseInfoResp.UserBaseData data = resp.getUser();
                    if (data == null) {
                        return;
                    }
                    // 绑定的vpen设备信息
                    BleDevice vpenDevice = null;
                    if (Utility.isNotEmpty((Collection) data.cards)) {
                        for (BandRequest.BindResult result : data.cards) {
                            if (null != result
                                    && StringUtils.allNotEmpty(new String[]{result.macAddress, result.cardType})
                                    && "11".equals(result.cardType)) {
                                vpenDevice = new BleDevice();
                                vpenDevice.userId = String.valueOf(result.userId);
                                vpenDevice.mac = result.macAddress;
                                vpenDevice.deviceName = "";
                            }
                        }
                    }
                    // With no matching card a toast is shown, and if the user has schools, the
                    // hardware summary screen for the first school opens with "1249".
                    if (vpenDevice == null) {
                        // 未找到绑定vpen 提示绑定
                        ToastUtil.showLong(context, R.string.vpen_un_bind_toast);
                        if (Utility.isNotEmpty((Collection) data.schools)) {
                            Long id = data.schools.get(0).id;
                            Intent intent = HardwareSummaryFragment.newIntent(context, "1249", id);
                            startTargetActivity(intent);
                        }
                        return;
                    }
                    if (Utility.isNotEmpty((Collection) data.cards)) {
                        // A connection already bound to that MAC is closed before the record
                        // screen opens. The record id passed is that of the first card in the
                        // list, and the user id and MAC come from the matched card.
                        boolean isBound = PenConnector.getInstance().isBound(vpenDevice.mac);
                        if (isBound) {
                            PenConnector.getInstance().disconnectDevice(vpenDevice.mac);
                        }
                        Intent intent = VcVPenDataRecordFragment.newIntent(context, String.valueOf(data.cards.get(0).id),
                                vpenDevice.userId, vpenDevice.mac, Boolean.valueOf(false));
                        startTargetActivity(intent);
                    }
                }
                break;
            }
            // Answers the deposit submit from submitRequest. The progress dialog is dismissed
            // before the result is checked; a success needs no further step here.
            case 12289: {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                OpenAllotData data = (OpenAllotData) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseMessage(this.fragment, getContext(), response, 0);
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    /** 内容变化时刷新应用列表 */
    @Override
    public boolean handleMessage(Message msg) {
        // A refresh runs only while the footer is not released and the fragment is attached.
        // Messages other than what=1 are left unhandled.
        if (!destroyed && this.fragment.isAdded()) {
            if (msg.what != 1) {
                return false;
            }
            ArrayList<GroupAppRecord> apps = GroupManager.queryGroupApps(context, groupId, "1", userId);
            if (apps == null) {
                apps = new ArrayList<>();
            }
            // The current selection is kept, so the refreshed panel opens on the page of the
            // selected app.
            String selectedId = this.lastSelectedId;
            unreadCounts = GroupAppRecord.queryNewFlags(getContext(), groupId, userId);
            // For class groups ("5") with FIXED_CLASS_APPS set, the flags are refreshed but the
            // panel list is left as it was.
            if ("5".equals(groupType) && AppConfig.FIXED_CLASS_APPS) {
                return true;
            }
            updateAppEntries(selectedId, apps);
            if (displayListener != null) {
                displayListener.onDisplayChanged(apps.isEmpty() ? GONE : VISIBLE);
            }
            return true;
        }
        return false;
    }

    /**
     * 显示补课还是调整选择菜单
     */
    private void showAdjustMenu() {

        // The footer hides before the dialog shows. The dialog is built once and reused; item 0
        // leads to mode "1" and item 1 to mode "2" in onItemSelected.
        setVisibility(GONE);

        if (adjustDialog != null && adjustDialog.isShowing()) {
            return;
        }

        if (adjustDialog == null) {
            adjustDialog = new OptionsDialog(context);
            adjustDialog.setOnItemSelectedListener(this);
            adjustDialog.addItem(0, R.string.create_adjust_class);
            adjustDialog.addItem(1, R.string.create_replace_class);
        }

        adjustDialog.show();
    }

    /**
     * 显示在班级中创建或从课程选择的菜单
     */
    private void showCreateMenu() {
        setVisibility(GONE);

        if (classDialog != null && classDialog.isShowing()) {
            return;
        }

        // Rebuilt on every call because the pen item depends on the current selectedApp. Ids 0, 1
        // and 2 match the cases of the classDialog branch in onItemSelected.
        if (classDialog != null) {
            classDialog.clearItems();
            // 初始化菜单
            classDialog = null;
        }

        if (classDialog == null) {
            classDialog = new OptionsDialog(context);
            classDialog.setOnItemSelectedListener(this);
            // Item 2 is added first and only for type 1074; choosing it starts the user-info
            // request for pen devices.
            if (selectedApp != null && "1074".equals(selectedApp.getMessageType())) {
                classDialog.addItem(2, R.string.create_in_vpen);
            }
            classDialog.addItem(0, R.string.create_in_class);
            classDialog.addItem(1, R.string.select_from_course);
        }

        classDialog.show();
    }

    private void showCourseMenu(List<AppInfo2> apps) {
        if (apps == null || apps.isEmpty()) {
            return;
        }

        if (listDialog != null && listDialog.isShowing()) {
            return;
        }

        if (listDialog == null) {
            listDialog = new OptionsDialog(getContext());
            listDialog.setOnItemSelectedListener(this);
        }

        // Old items are recycled so that each call lists only the apps passed in. Ids run 0, 1, 2
        // over the accepted apps, and each item carries its AppInfo2, which the listDialog branch
        // reads back.
        listDialog.recycleItems();

        int index = 0;
        String messageType = "";
        for (AppInfo2 app : apps) {
            messageType = app.getAppType();
            if (!"".equals(messageType) && !"".equals(messageType)) {
                listDialog.addItem(index, app.getName(), app);
                index++;
            }
        }
        listDialog.show();
    }

    /**
     * 显示返还教室的对话框
     */
    private void showBackRoomDialog() {

        // Cancel only closes the dialog. OK submits the deposit request through submitRequest.
        AlertDialogExt dialog = UIAction.createCustomDialog(getContext());
        dialog.setMessage(getContext().getString(R.string.back_room_tip));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitRequest();
            }
        });
        dialog.show();
    }

    /**
     * 更新应用
     */
    protected void updateAppEntries(String selectedId, ArrayList<GroupAppRecord> appRecords) {
        // The page index is computed from the same list, so the panel opens on the page that holds
        // the selected type.
        appsEntryPanel.setAppRecords(appRecords, selectedId, getPageIndex(appRecords, selectedId));
    }

    /**
     * 查询当前选中项的页数
     */
    private int getPageIndex(ArrayList<GroupAppRecord> recordList, String lastSelected) {

        // Page 0 is used for an empty list or no selection.
        if (recordList == null || recordList.isEmpty() || StringUtils.isEmpty(lastSelected)) {
            return 0;
        }
        // count ends as the 1-based position of the selected type, or size+1 if it is absent.
        int count = 1;
        for (GroupAppRecord record : recordList) {
            if (StringUtils.isEqual(record.getMessageType(), lastSelected)) {
                break;
            }
            count++;
        }
        int pageSize = AppsEntryViewPager.pageSize;
        int per = count / pageSize;
        // Converts the position to a 0-based page. With a page size of 8, positions 1 to 8 give
        // page 0 (8/8=1 with remainder 0, so 1-1), position 9 gives page 1, and position 16 gives
        // page 1.
        return count % pageSize == 0 ? (per > 0 ? per - 1 : 0) : per;
    }

    /**
     * 初始化console上的所有View
     */
    protected void initViews() {
        // The dimming layer starts visible and clickable, so a tap outside the panel hides the
        // footer.
        opacityView = findViewById(R.id.opacity_view);
        opacityView.setVisibility(VISIBLE);
        opacityView.setOnClickListener(this);
        appsEntryPanel = (AppsEntryPanel) findViewById(R.id.apps_entry_panel);
        appsEntryPanel.setBackgroundColor(getResources().getColor(R.color.white));

        AppsEntryViewPager viewPager = appsEntryPanel.getViewPager();
        // The pager reads item data through AppEntry's data source and reports taps to
        // onGridItemClick.
        viewPager.setValueGetter(new AppEntry.AppEntryDataSource());
        viewPager.setOnAppClickListener(this);
    }

    /**
     * 判断底部pop是否显示
     */
    public boolean isFooterShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * 动画显示底部pop
     */
    public void animateShow() {
        if (ViewUtil.isNull(appsEntryPanel) || ViewUtil.isNull(opacityView)) {
            return;
        }

        // Made visible before the animation starts so the slide can be seen. The panel slides up
        // from its own height while the dimming layer fades in over 200 ms.
        setVisibility(VISIBLE);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(opacityView, "alpha", 0.0f, 1.0f);
        alpha.setInterpolator(new DecelerateInterpolator(3.0f));
        int height = appsEntryPanel.getMeasuredHeight();
        // Before the first layout the measured height is 0, so the dimension resource is used as
        // the slide distance.
        height = height < 1 ? getResources().getDimensionPixelSize(R.dimen.apps_entry_panel_height) : height;
        ObjectAnimator translationY = ObjectAnimator.ofFloat(appsEntryPanel, "translationY",
                height, 0.0f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alpha, translationY);
        set.setDuration(200L);
        set.start();
    }

    /**
     * 动画隐藏底部pop
     */
    public void animateHide() {
        if (ViewUtil.isNull(appsEntryPanel) || ViewUtil.isNull(opacityView)) {
            return;
        }

        ObjectAnimator alpha = ObjectAnimator.ofFloat(opacityView, "alpha", 1.0f, 0.0f);
        alpha.setInterpolator(new AccelerateInterpolator(3.0f));
        int height = appsEntryPanel.getMeasuredHeight();
        height = height < 1 ? getResources().getDimensionPixelSize(R.dimen.apps_entry_panel_height) : height;
        // Reverse of animateShow: the panel slides down by its height while the dimming layer
        // fades out with an accelerating curve.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(appsEntryPanel, "translationY", 0.0f, height);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alpha, translationY);
        set.setDuration(200L);
        // The footer becomes GONE only when the animation ends, so it stays on screen for the
        // whole fade.
        set.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                PublishMessageFooter.this.clearAnimation();
                PublishMessageFooter.this.setVisibility(GONE);
            }
        });
        set.start();
    }

    public void setCatagoryInfo(String catagoryInfo) {
        chapterInfo = catagoryInfo;
    }

    public void setDisplayListener(DisplayListener listener) {
        displayListener = listener;
    }

    /**
     * 设置班级值日权限
     */
    public void setDutyPerssion(boolean dutyPermission) {
        // Read by attach. The bind variant that takes a group number uses the value held here, so
        // it must be set before that call.
        this.dutyPermission = dutyPermission;
    }

    /**
     * 设置父节点id
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the dimming layer is wired to this listener; a click on it hides the footer.
        if (id == R.id.opacity_view) {
            animateHide();

        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only when the footer is inflated from a layout. A footer built through a
        // constructor alone never gets its child views.
        initViews();
    }

    /**
     * 打开所选应用的普通页面
     */
    private void openNormalPage(String messageType) {
        // Needs selectedApp, set by handleAppClick just before this call. Group type "23" opens
        // the app by id; other groups open course selection. The recent app is saved under the
        // messageType argument, not the record's type.
        Intent intent;
        if ("23".equals(groupType)) {
            intent = NormalActivity.createAppIntent(context, selectedApp.getAppId());
        } else {
            intent = NormalActivity.createSelectCourseIntent(getContext(), schoolId, groupId, groupName, groupType, selectedApp.getMessageType());

        }

        UserPreferences.saveRecentApp(context, userId, groupId, messageType);
        setVisibility(GONE);
        startTargetActivity(intent);
    }

    /**
     * 按群组类型打开所选应用的页面
     */
    private void openAppPage(final String entryType) {
        // Only group types "23", "5" and "2" get a page. For any other type nothing opens and
        // nothing is saved.
        if (selectedApp == null) {
            return;
        }

        Intent intent = null;

        if ("23".equals(groupType) || "5".equals(groupType)) {
            intent = NormalActivity.createClassCircleIntent(getContext(), schoolId, groupId, groupName, groupType, selectedApp.getMessageType(), true);
            intent.putExtra("chapter_info_text", chapterInfo);
        } else if ("2".equals(groupType)) {
            intent = NormalActivity.createCloudClassIntent(getContext(), schoolId, groupId, groupName, groupType, entryType, selectedApp.getMessageType());
        }

        if (intent == null) {
            return;
        }

        UserPreferences.saveRecentApp(context, userId, groupId, selectedApp.getMessageType());

        startTargetActivity(intent);

        setVisibility(GONE);
    }

    private String appendUserParams(String url, String messageType) {
        // Only type 10041 gets schoolId (from parentId), userId and the current token appended.
        // Each one is joined with "&", so the URL must already carry a query string.
        StringBuilder sb = new StringBuilder(url);
        if ("10041".equals(messageType)) {
            sb.append("&").append("schoolId").append("=").append(parentId);
            sb.append("&").append("userId").append("=").append(userId);
            sb.append("&").append("tokenId").append("=").append(UserInfo.getInstance().getTokenId());
        }
        return sb.toString();
    }

    /**
     * 选择事件
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // The dialog that fired is found by identity, since all the OptionsDialogs share this
        // listener.
        if (actionDialog == dialog) {
            // Item id 4096 is ignored. Other items carry an AppInfo2 whose type picks the screen,
            // and only the fallback type is checked with Utility.checkAppAvailable.
            if (item.getId() != 4096) {
                AppInfo2 app = (AppInfo2) item.getData();
                if (app == null) {
                    return;
                }

                Intent intent = null;
                Context context = this.context;
                String messageType = app.getAppType();
                if ("1062".equals(messageType)) {
                    intent = CreateGroup.newIntent(context);
                    // Long.parseLong needs schoolId to be a numeric string here.
                    CreateGroup.putParentExtras(intent, Long.parseLong(schoolId), groupName);
                    CreateGroup.putParentGroupNumber(intent, groupId);
                } else if ("1080".equals(messageType) || "1087".equals(messageType)) {
                    intent = NormalActivity.createGroupAppIntent(context, groupId, groupName, messageType);
                } else if ("1079".equals(messageType)) {
                    intent = NormalActivity.createMicroSiteIntent(context, schoolId, groupId, groupName, groupType);
                } else if ("1080".equals(messageType)) {
                    intent = NormalActivity.createGroupAppIntent(context, groupId, groupName, lastSelectedId);
                } else if ("".equals(messageType)) {
                    intent = NormalActivity.createDefaultIntent(context, schoolId, groupId, groupType, groupName);
                } else {
                    if (!Utility.checkAppAvailable(context, messageType, true, fragment)) {
                        return;
                    }
                    intent = PublishMessage.createIntentWithType(context, schoolId, groupId, groupName, groupType, app.getAppType());
                }

                if (intent == null) {
                    return;
                }
                setVisibility(GONE);
                startTargetActivity(intent);
            }
        } else if (classDialog == dialog) {
            // Needs selectedApp from the tap that opened the menu. Item 0 creates in the class,
            // item 1 picks from a course, and item 2 queries the user's pen devices.
            String messageType = selectedApp.getMessageType();
            if (StringUtils.isEmpty(messageType)) {
                return;
            }

            Intent intent = null;
            switch (item.getId()) {
                case 0:
                    if ("1072".equals(messageType)) {
                        intent = NormalActivity.createClassCircleIntent(getContext(), schoolId, groupId, groupName, groupType, selectedApp.getMessageType(), true);
                    } else if ("1074".equals(messageType)) {
                        intent = NormalActivity.createClassRecorderIntent(context, schoolId, groupId, groupName, groupType, messageType);
                    } else if ("1151".equals(messageType) || "1043".equals(messageType) || "1156".equals(messageType)) {
                        intent = PublishMessage.createIntentWithType(context, schoolId, groupId, groupName, groupType, messageType);
                    } else if ("1073".equals(messageType)) {
                        intent = NormalActivity.createExcellentWorkIntent(context, schoolId, groupId, groupName, groupType, messageType);
                    } else if ("1181".equals(messageType)) {
                        intent = NormalActivity.createLessonPrepareIntent(context, schoolId, groupId, groupName, groupType, messageType);
                    } else if ("1208".equals(messageType)) {
                        intent = NormalActivity.createLearningReportIntent(context, schoolId, groupId, groupName, groupType, messageType);
                    } else if ("1186".equals(messageType)) {
                        // Type 1186 is started directly, so intent stays null and the chapter info
                        // below is not attached.
                        startTargetActivity(PublishReciteFragment.newIntent(context, schoolId, groupId, groupName, groupType, messageType));
                    }
                    // Chapter info is attached only when it is non-empty, unlike the direct
                    // publish paths in handleAppClick.
                    if (intent != null && !StringUtils.isEmpty(chapterInfo)) {
                        intent.putExtra("chapter_info_text", chapterInfo);
                    }
                    break;
                case 1:
                    if ("1072".equals(messageType)) {
                        intent = NormalActivity.createCloudClassIntent(getContext(), schoolId, groupId, groupName, groupType, "2", messageType);
                    } else if ("1074".equals(messageType)
                            || "1151".equals(messageType) || "1043".equals(messageType) || "1156".equals(messageType)
                            || "1073".equals(messageType)
                            || "1181".equals(messageType)
                            ||"1186".equals(messageType)
                            || "1208".equals(messageType))
                    {
                        intent = NormalActivity.createSelectCourseIntent(getContext(), schoolId, groupId, groupName, groupType, messageType);
                    }
                    break;
                case 2:
                    // The reply arrives in the handleResponse case that reads UserBaseInfoResp.
                    ensureResponseHandler();
                    new UserManager(this.context).queryUserBaseInfo(userId, new WeakRefResponseListener(PublishMessageFooter.this));
                    break;
                default:
                    break;
            }

            if (intent != null) {
                startTargetActivity(intent);
            }

        } else if (listDialog == dialog) {
            // Each item carries the AppInfo2 set in showCourseMenu. An item without a type is
            // ignored.
            AppInfo2 app = (AppInfo2) item.getData();
            if (app == null || StringUtils.isEmpty(app.getAppType())) {
                return;
            }
            String messageType = app.getAppType();
            if ("".equals(messageType)) {
                // 租借教室
                Intent intent = DepositApplyRoomFragment.newIntent(getContext(), schoolId, groupId, groupType, groupName, messageType);
                startTargetActivity(intent);
            } else if ("".equals(messageType)) {
                // 归还教室
                showBackRoomDialog();
            }
        } else if (adjustDialog == dialog) {
            if (StringUtils.isEmpty(selectedApp.getMessageType())) {
                return;
            }

            // Both items open the same publish screen; item 0 passes mode "1" and item 1 passes
            // "2".
            switch (item.getId()) {
                case 0:
                    startTargetActivity(PublishMediationCourseMessageFragment.newIntent(getContext(), schoolId, groupId, groupName, "1"));
                    break;
                case 1:
                    startTargetActivity(PublishMediationCourseMessageFragment.newIntent(getContext(), schoolId, groupId, groupName, "2"));
                    break;
                default:
                    break;
            }

        } else if (replaceDialog == dialog) {
            Intent intent = null;
            switch (item.getId()) {
                // Ids 1111 and 1112 both open the course replace screen with the same arguments.
                case 1111:
                    intent = NormalActivity.createCourseReplaceIntent(context, schoolId, groupId, groupName, "");
                    break;
                case 1112:
                    intent = NormalActivity.createCourseReplaceIntent(context, schoolId, groupId, groupName, "");
                    break;
                default:
                    break;
            }

            startTargetActivity(intent);
        }
    }

    /**
     * 生成发布界面的Intent
     */
    private Intent createPublishIntent(String messageType) {
        Intent intent;
        // Group type "23" publishes directly with the chapter info; other groups first go through
        // course selection with the same type.
        if ("23".equals(groupType)) {
            intent = PublishMessage.createIntentWithType(context, schoolId, groupId, groupName, groupType, messageType);
            intent.putExtra("chapter_info_text", chapterInfo);
        } else {
            intent = NormalActivity.createSelectCourseIntent(getContext(), schoolId, groupId, groupName, groupType, messageType);
        }
        return intent;
    }

    private Intent createChapterIntent(String messageType) {
        Intent intent;
        // The same group-type split as createPublishIntent, with the excellent-work screen for
        // type "23".
        if ("23".equals(groupType)) {
            intent = NormalActivity.createExcellentWorkIntent(context, schoolId, groupId, groupName, groupType, messageType);
            intent.putExtra("chapter_info_text", chapterInfo);
        } else {
            intent = NormalActivity.createSelectCourseIntent(getContext(), schoolId, groupId, groupName, groupType, messageType);
        }
        return intent;
    }

    private Intent createAppIntent(GroupAppRecord app) {
        Intent intent = null;

        // Returns null unless the group is of type "23" or the record's type is 1069. A null is
        // skipped by the launch check in handleAppClick.
        if ("23".equals(groupType)) {
            intent = NormalActivity.createAppIntent(context, app.getAppId());
        } else if ("1069".equals(app.getMessageType())) {
            intent = NormalActivity.createSelectCourseIntent(context, schoolId, groupId, groupName, groupType, app.getMessageType());
        }
        return intent;
    }

    private Intent createBaseIntent(Context context, String messageType) {
        Intent intent;
        // Group type "23" opens the class recorder with the chapter info; other groups go through
        // course selection.
        if ("23".equals(groupType)) {
            intent = NormalActivity.createClassRecorderIntent(context, schoolId, groupId, groupName, groupType, messageType);
            intent.putExtra("chapter_info_text", chapterInfo);
        } else {
            intent = NormalActivity.createSelectCourseIntent(getContext(), schoolId, groupId, groupName, groupType, messageType);
        }

        return intent;
    }

    private void putMessageType(Intent intent, String messageType) {
        // An extra set by the intent factory takes precedence, so branches that put their own
        // message_type keep it.
        if (!intent.hasExtra("message_type")) {
            intent.putExtra("message_type", messageType);
        }
    }

    private void startTargetActivity(Intent intent) {
        Fragment fragment = this.fragment;
        if (fragment != null) {
            // Only CardMessageListFragment launches for a result, with request code 0, so that it
            // gets onActivityResult. Without a fragment the stored context launches.
            if (fragment instanceof CardMessageListFragment) {
                fragment.startActivityForResult(intent, 0);
            } else {
                fragment.startActivity(intent);
            }
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onResponse(Response response) {
        // Hands the response to responseHandler so handleResponse runs on that handler's thread. A
        // response that arrives before any ensureResponseHandler call is dropped.
        if (responseHandler != null) {
            responseHandler.obtainMessage(0, response).sendToTarget();
        }
    }

    /**
     * 显示菜单
     */
    public interface DisplayListener {
        /**
         * Gets View.GONE or View.VISIBLE depending on whether the group has any apps.
         */
        void onDisplayChanged(int visibility);
    }

    private void submitRequest(){

        // The request carries the user id and the group number. Its result is handled in the
        // handleResponse case that reads OpenAllotData.
        OpenAllotData request = new OpenAllotData();
        OpenAllotData.UserAllotInfo info = new OpenAllotData.UserAllotInfo();
        info.setUserId(userId);
        info.setGroupNumber(groupId);
        request.setAllotInfo(info);

        ensureResponseHandler();
        // The progress dialog is created once and shown only if it is not already showing, so
        // repeated confirmations do not stack dialogs.
        if (progressDialog == null) {
            progressDialog = UIAction.createProgressDialog(getContext());
            progressDialog.setTitle(R.string.submitting_data);
        }
        if (!progressDialog.isShowing()){
            progressDialog.show();
        }

        DepositLogic depositLogic = new DepositLogic(getContext().getApplicationContext());
        depositLogic.submitAllot(request, new WeakRefResponseListener(this));

    }
}
