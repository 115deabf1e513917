/*
 * Shows one group's basic details (name, number, avatar), an optional member contact list and a
 * paged panel of app entries, and routes each tap to another screen chosen by group type, entry
 * key or app type. onCreate reads the identifying arguments, and onViewCreated binds the views and
 * registers broadcast receivers. onActivityCreated loads the stored group row, which sets
 * groupInfo and hasPermission. For online groups it then builds the panel from a cached app list
 * and requests a fresh one, and finally registers content observers. Network answers arrive in
 * handleResponse and content changes arrive in handleUiMessage, while pendingItem carries an app
 * tap across the manager query. onDestroyView undoes the receivers and observers.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.course.ClassCourseTableFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.SubscriberManager;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.AppEntry;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.PraiseListResp;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.NotifyList;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.AppsEntryPanel;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.ContactListView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.VShowChildView;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索群(班级)基本信息
 */
@FragmentName("SearchInGroupBaseInfoFragment")
public class GroupBaseInfoFragment extends BaseFragment2 implements View.OnClickListener, AppsEntryViewPager.AppClickListener, AdapterView.OnItemClickListener {

    /**
     * The four fields from here through groupType are filled from the fragment arguments in
     * onCreate and passed unchanged into many intents and search parameters. groupType is always
     * compared as a string against fixed codes such as "2", "5" or "22" to pick titles, avatars,
     * panel entries and tap routes.
     */
    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    protected String groupType;
    /**
     * Set from the "group_online" argument and false when it is absent. It selects the online
     * table in getGroupUri and triggers the app-list fetch in onActivityCreated. It also hides the
     * chat entry and counts like manager rights for the vitality entry in buildPanelItems.
     */
    private boolean groupOnline;

    /**
     * Hidden when the view is created and released in onDestroyView.
     */
    private VShowChildView childShowView;
    private ImageView avatarView;
    /**
     * Value text of the single item row; set from getHasSubscribe of a successful response with
     * request id 9223, shown as an empty string when null.
     */
    private TextView valueView;

    private TextView classNameView;
    private TextView classNumberView;
    /**
     * Last row found by loadGroupInfo. It stays null until a row for groupNumber exists. While
     * null, addChatEntry adds no chat entry, showContactList relies on hasPermission alone, and a
     * non-manager tap on an app record in onGridItemClick returns without doing anything.
     */
    private ContentQueries.GroupInfo2 groupInfo;

    /**
     * Hidden in onViewCreated and made visible only by showApps, so groups that are not online
     * never show the panel.
     */
    private AppsEntryPanel appsPanel;

    /**
     * Created and registered in registerReceivers, unregistered in onDestroyView.
     */
    private ExitReceiver exitReceiver;

    /**
     * Row with the key/value pair; showContactList hides it in both of its branches, and clicks on
     * it are handled in onClick.
     */
    private View itemLayout;

    /**
     * True when the current user is a manager of this group, recomputed on each successful
     * loadGroupInfo. It gates the contact list and the app-center and vitality panel entries.
     * onGridItemClick does not read it and asks ContentQueries.Member.isManager again at tap time.
     */
    private boolean hasPermission;

    /**
     * Avatar row; its click opens the group profile screen, and showContactList swaps its
     * background when no contact list is shown.
     */
    private View userAvatarView;

    /**
     * Registered for clicks and hidden when the view is created.
     */
    private View managerLayout;

    /**
     * Cached in onActivityCreated and used there only to build the online app-list cache key;
     * every other call site asks getCurrentUserId() again.
     */
    private String userId;

    /**
     * Created lazily with the UI handler and the value 3, and registered on the whole member table
     * including descendants.
     */
    private ContentChangeObserver memberObserver;
    /**
     * Created lazily with the UI handler and the value 2. It is registered on this group's row and
     * on the client info table. handleUiMessage answers what 2 by calling loadGroupInfo.
     */
    private ContentChangeObserver infoObserver;

    /**
     * Passed only to contactListView.reconfigure for types accepted by CommUtils.isTypeFive.
     */
    private String parentId;
    private ContactListView contactListView;
    /**
     * Inflated on demand by showContactList or loadGroupInfo. The contactListView null check keeps
     * it from being inflated a second time.
     */
    private ViewStub contactListStub;
    /**
     * Only created, and therefore only non-null, for groupType "22".
     */
    private SubscriberReceiver subscriberReceiver;
    /**
     * Set by ExitReceiver when the broadcast names this group. onResume then finishes the screen,
     * so closing waits until the fragment next resumes.
     */
    private boolean pendingRefresh = false;
    /**
     * Created on the first relations request and reused afterwards.
     */
    private SummaryLogic groupRequest;
    /**
     * App record tapped by a non-manager while its manager query is running. openTarget reads it
     * when the reply arrives.
     */
    private ContentQueries.GroupAppRecord pendingItem;
    /**
     * Hidden in onViewCreated and handed to contactListView.setupContacts, which receives it as a
     * header.
     */
    private View headerView;
    /**
     * From the "check_permission" argument. When true, loadGroupInfo shows the no-permission
     * layout to non-managers whose group status is "0".
     */
    private boolean checkPermission;

    /**
     * Built on the first tap of the sort button and reused for later taps.
     */
    private OptionsDialog optionsDialog;

    /**
     * Chooses the initial title from groupType. Three codes map to their own string resources,
     * "22" and "23" use the group name (an empty string when null), and any other code, null
     * included, gets the subscriber title. loadGroupInfo overwrites this with the stored name once
     * a row is found.
     */
    private String getTitle() {
        if ("2".equals(groupType)) {
            return getString(R.string.search_in_group_base_info_class_title);
        }
        if ("1".equals(groupType)) {
            return getString(R.string.search_in_group_base_info_group_title);
        }
        if ("5".equals(groupType)) {
            return getString(R.string.search_in_group_base_info_school_title);
        }
        if ("22".equals(groupType) || "23".equals(groupType)) {
            return StringUtils.emptyIfNull(groupName);
        }
        return getString(R.string.search_in_group_base_info_subscriber_title);
    }

    /**
     * Runs only from SubscriberReceiver. initHandler is called before the request, as before every
     * network request in this class. The action name "subscriber_tip" and the true flag are passed
     * straight to SubscriberManager.
     */
    private void requestSubscriberTip() {
        initHandler();
        new SubscriberManager(getActivity().getApplicationContext()).requestSubscriberInfo(getCurrentUserId(), "subscriber_tip", true, new WeakRefResponseListener(this));
    }

    private class SubscriberReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive after the fragment is detached; getActivity would then return
            // null, so the receiver does nothing.
            if (!isAdded()) {
                return;
            }

            String action = intent.getAction();
            if ("cn.soldalix.school.action.V_SHOW_SUBSCRIBER".equals(action)) {
                requestSubscriberTip();
            }
        }
    }

    /**
     * Called from onViewCreated and undone by unregisterReceivers in onDestroyView, so both
     * receivers live as long as the view. The exit receiver goes through GroupManager with the
     * filter from getExitIntentFilter, which subclasses may override. The subscriber receiver uses
     * the application-wide LocalBroadcastManager and only for groupType "22".
     */
    private void registerReceivers() {
        exitReceiver = new ExitReceiver();
        GroupManager.registerReceiver(getActivity(), exitReceiver,
                getExitIntentFilter());
        if ("22".equals(groupType)) {
            subscriberReceiver = new SubscriberReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.school.action.V_SHOW_SUBSCRIBER");
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(subscriberReceiver, filter);
        }
    }

    /**
     * 返回这个界面关闭的act.
     * @return  这个界面关闭的act
     */
    protected IntentFilter getExitIntentFilter() {
        // Both actions reach ExitReceiver, which still compares the group_number extra, so exiting
        // another group leaves this screen open.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.soldalix.school.action.EXIT_GROUP");
        filter.addAction("cn.soldalix.school.action.EXIT_CLIENT");
        return filter;
    }

    /**
     * Returns the group table URI used for every group query here: the
     * online table when "group_online" was passed, otherwise the regular one.
     */
    protected Uri getGroupUri() {
        return groupOnline ? ContentUris2.GroupUris.ONLINE_URI : ContentUris2.GroupUris.CONTENT_URI;
    }

    /**
     * Called at the end of onActivityCreated. An existing observer object is reused if present;
     * otherwise a new one is made. unregisterContentObservers nulls both, so a recreated view gets
     * new instances. The group row and the client info table both feed infoObserver, so a change
     * in either one leads to the same reload.
     */
    private void registerContentObservers() {
        if (!isAdded()) {
            return;
        }

        ContentResolver cr = getActivity().getContentResolver();

        if (memberObserver == null) {
            memberObserver = new ContentChangeObserver(this.getUiHandler(), 3);
        }
        cr.registerContentObserver(ContentUris2.MemberUris.CONTENT_URI,
                true, memberObserver);

        if (infoObserver == null) {
            infoObserver = new ContentChangeObserver(this.getUiHandler(), 2);
        }
        // The watched row is getGroupUri plus groupId, so online and regular groups are watched in
        // different tables.
        cr.registerContentObserver(Uri.withAppendedPath(getGroupUri(), groupId), true, infoObserver);
        cr.registerContentObserver(ContentUris2.ClientInfoUri.CONTENT_URI, true, infoObserver);
    }


    /**
     * 显示群成员通讯录
     */
    private void showContactList() {
        // Managers, or anyone whose stored group status is "1", get the contact list. Everyone
        // else only has the avatar row's background changed to the divider-less drawable. The item
        // row is hidden in both cases.
        if (hasPermission || (groupInfo != null && "1".equals(groupInfo.getStatus()))) {
            itemLayout.setVisibility(View.GONE);

            // A ViewStub can be inflated only once. This check keeps repeated loadGroupInfo calls,
            // such as those caused by content changes, from inflating again. Any null along the
            // way ends the method quietly.
            if (contactListStub != null && contactListView == null) {
                View view = contactListStub.inflate();
                if (view == null) {
                    return;
                }
                contactListView = (ContactListView) view.findViewById(R.id.contact_list_view);
                if (contactListView == null) {
                    return;
                }
                // Setup is posted 200 ms later on the list view. The runnable reads groupName,
                // groupType and the rest when it runs, not when it is posted.
                contactListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contactListView.setupContacts(GroupBaseInfoFragment.this, groupId, groupType, groupName, groupNumber, getCurrentUserId(), headerView, getGroupUri());
                    }
                }, 200);
            }
        } else {
            itemLayout.setVisibility(View.GONE);
            UIAction.setBackgroundRes(userAvatarView, R.drawable.bg_pref_item_divider_none);
        }
    }

    /**
     * Reads the group row by groupNumber for the current user. It then updates the title, name,
     * number and avatar, recomputes hasPermission and sets up the contact list. It runs from
     * onActivityCreated and again whenever handleUiMessage gets what 2. When no row exists it
     * returns at once, leaving groupInfo, hasPermission and every view as they were.
     */
    private void loadGroupInfo() {
        String currentUserId = getCurrentUserId();
        ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                getGroupUri(), groupNumber, currentUserId);
        if (groupInfo == null) {
            return;
        }

        this.groupInfo = groupInfo;
        UIAction.setTitle(this, StringUtils.emptyIfNull(groupInfo.getName()));
        classNameView.setText(StringUtils.emptyIfNull(groupInfo.getName()));
        classNumberView.setText(StringUtils.emptyIfNull(groupInfo.getNumber()));
        loadAvatar(groupInfo.getAvatar());

        // Must be set before showContactList below and before showApps in onActivityCreated, both
        // of which read hasPermission.
        hasPermission = ContentQueries.Member.isManager(getActivity(), groupNumber, currentUserId, currentUserId);
        //没有权限
        if (checkPermission && !hasPermission) {
            String status = groupInfo.getStatus();
            View noPermissionLayout = getView().findViewById(R.id.no_permission_layout);
            if ("0".equals(status) && noPermissionLayout != null) {
                noPermissionLayout.setVisibility(View.VISIBLE);
            }
        }

        // These four types get the permission-gated list through showContactList.
        // CommUtils.isTypeFive types always get a list, set up through reconfigure with parentId
        // and without headerView. Every other type gets no contact list.
        if ("2".equals(groupType) ||
                "1".equals(groupType) ||
                "20".equals(groupType) ||
                "23".equals(groupType)) {
            showContactList();
        } else {
            if (CommUtils.isTypeFive(groupType)) {
                if (contactListStub != null && contactListView == null) {
                    View view = contactListStub.inflate();
                    if (view == null) {
                        return;
                    }
                    contactListView = (ContactListView) view.findViewById(R.id.contact_list_view);
                    if (contactListView == null) {
                        return;
                    }
                    contactListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            contactListView.reconfigure(GroupBaseInfoFragment.this, groupId, groupType, groupName, groupNumber, getCurrentUserId(), getGroupUri(), parentId);
                        }
                    }, 200);
                }
            }
        }
    }

    /**
     * 注销可能早先注册的 receiver.
     *
     * @see #registerReceivers()
     */
    private void unregisterReceivers() {
        // Each field is non-null only if registerReceivers created it, so the checks skip
        // receivers that were never registered.
        if (exitReceiver != null) {
            GroupManager.unregisterReceiver(getActivity(), exitReceiver);
        }

        if (subscriberReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(subscriberReceiver);
        }
    }

    /**
     * 注销 Content Observer
     *
     * @see #registerContentObservers()
     */
    private void unregisterContentObservers() {
        // The ContentResolver comes from the activity, so nothing can be unregistered once the
        // fragment is detached.
        if (!isAdded()) {
            return;
        }

        ContentResolver cr = getActivity().getContentResolver();
        if (infoObserver != null) {
            cr.unregisterContentObserver(infoObserver);
            // Nulling makes registerContentObservers build fresh observers if the view is created
            // again.
            infoObserver = null;
        }

        if (memberObserver != null) {
            cr.unregisterContentObserver(memberObserver);
            memberObserver = null;
        }
    }

    /**
     * Marks the screen for closing rather than closing it during the broadcast. The extra is
     * compared with groupNumber through StringUtils.isEqual, and other groups' exits are ignored.
     */
    private class ExitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            // 用户已退出这个群(班级)
            if (StringUtils.isEqual(intent.getStringExtra("group_number"), groupNumber)) {
                pendingRefresh = true;
            }
        }
    }

    /**
     * Picks a fallback drawable by groupType, with unknown types sharing the drawable of "5". It
     * loads the remote image only when avatarUrl is non-empty and IoUtils.canLoadImages allows it.
     * In every other case the fallback resource is set directly. ImageLoader is not given the
     * fallback.
     */
    private void loadAvatar(String avatarUrl) {
        int defaultAvatarId;
        if ("2".equals(groupType) || "22".equals(groupType)) {
            defaultAvatarId = R.drawable.ic_class_cover_small;
        } else if ("1".equals(groupType)) {
            defaultAvatarId = R.drawable.ic_group_cover_small;
        } else if ("5".equals(groupType)) {
            defaultAvatarId = R.drawable.ic_school_cover_small;
        } else if ("9".equals(groupType) || "10".equals(groupType) || "8".equals(groupType) || "20".equals(groupType)) {
            defaultAvatarId = R.drawable.ico_subscriber;
        } else if ("23".equals(groupType)) {
            defaultAvatarId = R.drawable.ic_course_cover_small;
        } else {
            defaultAvatarId = R.drawable.ic_school_cover_small;
        }

        if (!StringUtils.isEmpty(avatarUrl)) {
            if (IoUtils.canLoadImages()) {
                String photo = ApiUrls.getImageUrl(avatarUrl);
                ImageLoader.displayImage(getActivity(), photo, avatarView);
                return;
            }
        }
        avatarView.setImageResource(defaultAvatarId);
    }

    /**
     * 打开目标
     *
     * @param hasPermission 是否有权打开
     */
    private void openTarget(boolean hasPermission) {
        // Called from handleResponse for request id 309. The argument is true when the reply lists
        // at least one app manager. Without a stored pendingItem there is nothing to open, so the
        // reply is ignored.
        ContentQueries.GroupAppRecord item = this.pendingItem;
        if (item == null) {
            return;
        }

        // With permission the app opens directly: the record-app screen for types "1203" and
        // "1306", and the generic app screen for every other type. This matches the manager path
        // at the end of onGridItemClick.
        if (hasPermission) {

            String type = item.getType();
            if ("1203".equals(type) || "1306".equals(type)) {
                startActivity(NormalActivity.newRecordAppIntent(getActivity(), item.getTitle(), groupName, groupId, item.getType(),
                        groupNumber, groupType));
            } else {
                startActivity(NormalActivity.newAppIntent(getActivity(), item.getTitle(), groupName, groupId,
                        item.getType(), groupNumber, groupType));
            }

        } else {
            // Without permission the app's messages are searched instead. Search type 12 is used
            // with the entry title for apps Utility.isTitleSearchApp accepts, and search type 2
            // for the rest; in both cases the app type is set.
            LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(groupId, groupNumber, groupType, groupName);

            if (Utility.isTitleSearchApp(item.getType())) {
                searchParams.setSearchType(12);
                searchParams.setTitle(item.getTitle());
            } else {
                searchParams.setSearchType(2);
            }
            searchParams.setAppType(item.getType());
            Intent searchIntent = SearchMessage.createIntent(getActivity(), searchParams);
            startActivity(searchIntent);
        }
    }

    /**
     * Binds views and click listeners. The header, panel, manager layout and child view all start
     * hidden. Receivers are registered here so that onDestroyView can pair them; loading the data
     * waits for onActivityCreated.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, getTitle());
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        // Every view looked up here is used without a null check, so the layout from
        // createContentView must contain each of these ids.
        headerView = view.findViewById(R.id.header_view);
        headerView.setVisibility(View.GONE);

        appsPanel = (AppsEntryPanel) view.findViewById(R.id.apps_panel);
        // The fragment is the pager's app click listener, so taps on panel cells arrive in
        // onGridItemClick. AppEntry.AppEntryDataSource is set as the pager's value getter.
        AppsEntryViewPager pager = appsPanel.getViewPager();
        pager.setOnAppClickListener(this);
        pager.setValueGetter(new AppEntry.AppEntryDataSource());
        appsPanel.setVisibility(View.GONE);


        avatarView = (ImageView) view.findViewById(R.id.avatar);
        classNameView = (TextView) view.findViewById(R.id.class_name);
        classNumberView = (TextView) view.findViewById(R.id.class_number);

        userAvatarView = view.findViewById(R.id.user_avatar);
        userAvatarView.setOnClickListener(this);

        managerLayout = view.findViewById(R.id.manager_layout);
        managerLayout.setOnClickListener(this);
        managerLayout.setVisibility(View.GONE);

        registerReceivers();

        itemLayout = view.findViewById(R.id.item);
        itemLayout.setOnClickListener(this);
        valueView = (TextView) view.findViewById(R.id.value);
        TextView keyView = (TextView) itemLayout.findViewById(R.id.key);

        childShowView = (VShowChildView) view.findViewById(R.id.v_show_child);
        childShowView.setVisibility(View.GONE);

        // Kept for later inflation; showContactList and loadGroupInfo decide whether to use it.
        contactListStub = (ViewStub) view.findViewById(R.id.contact_list_stub);

        ViewStub stub = (ViewStub) view.findViewById(R.id.list_view_stub);
        ViewStub group_list_stub = (ViewStub) view.findViewById(R.id.group_list_stub);



    }

    /**
     * loadGroupInfo must run first so that hasPermission and groupInfo are set before showApps
     * builds the panel, because buildPanelItems reads both. Only online groups fetch an app list.
     * They show a cached list at once if present, then request a fresh one. handleResponse shows
     * the panel again for request id 308 with code 1.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userId = getCurrentUserId();
        loadGroupInfo();
        if(groupOnline){
            // The key is built from the user id, the same action name the request below uses, and
            // groupNumber, so the cached list is kept apart per user and group.
            String key = GroupManager.buildCacheKey(userId, "onLine_app_list", null, groupNumber).key;
            GroupResp resp = Utility.readCache(getActivity(), getCurrentUserId(), key, GroupResp.class);
            // A missing cache or a cached code other than 1 leaves the panel hidden until the
            // network reply arrives.
            if(resp != null && resp.getCode()==1){
                List<AppInfo> apps = resp.getApps();
                showApps(apps);
            }
            initHandler();
            GroupManager manager = new GroupManager(getActivity().getApplicationContext());
            // 取群应用列表
            String action = "onLine_app_list";
            manager.requestGroupApps(getCurrentUserId(), groupNumber, action, true, new WeakRefResponseListener(this));
        }
        registerContentObservers();
    }

    /**
     * Successful results for request codes 4097 and 4098 are handed to contactListView. Every
     * other code, and every result that is not RESULT_OK, goes to the base class. Nothing is done
     * once the fragment is detached.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4097:
                case 4098: {
                    contactListView.onActivityResult(requestCode, resultCode, data);
                    break;
                }

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * getArguments must be non-null here. A missing string argument leaves its field null, and
     * groupOnline and checkPermission default to false.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        groupId = data.getString("group_id");
        groupNumber = data.getString("group_number");
        groupName = data.getString("group_name");
        groupType = data.getString("group_type");
        groupOnline = data.getBoolean("group_online", false);
        checkPermission = data.getBoolean("check_permission", false);
        parentId = data.getString("parent_id");
    }

    /**
     * Removes observers and receivers first, then releases the views that hold resources.
     * contactListView is nulled so that a new view inflates a fresh list from its stub.
     * childShowView is released but keeps its reference.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterContentObservers();
        unregisterReceivers();
        if (childShowView != null) {
            childShowView.release();
        }

        if (contactListView != null) {
            contactListView.release();
            contactListView = null;
        }
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_in_group_base, container, false);
    }

    /**
     * One listener for the back button, search text, avatar row, chat item, item row, subscription
     * checkbox and sort button, dispatched on the view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.text) {// 搜索
            LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(groupId, groupNumber, groupType, groupName);
            searchParams.setSearchType(0);
            searchParams.setKeyword(groupName);
            Intent searchIntent = SearchMessage.createIntent(getActivity(), searchParams);
            startActivity(searchIntent);
        } else if (id == R.id.user_avatar) {// 群(班级)资料

            // The profile screen depends on groupType. Every remaining type opens the general
            // group profile with group_online passed along. onGridItemClick has the same mapping
            // under "__group_info", but there "20" goes to the general profile instead.
            if("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType) || "20".equals(groupType)){
                startActivity(NormalActivity.newSubjectGroupInfoIntent(getActivity(), groupId, groupNumber, groupType));
            }else if("16".equals(groupType)){
                startActivity(NormalActivity.newArchiveGroupInfoIntent(getActivity(), groupId, groupNumber));
            }else if("5".equals(groupType)){//学校
                startActivity(NormalActivity.newSchoolInfoIntent(getActivity(), groupId, groupName));
            }else if("10".equals(groupType)||"9".equals(groupType)||"8".equals(groupType)){//订阅号
                startActivity(NormalActivity.newSubscriberInfoIntent(getActivity(), groupId, groupNumber));
            }else{
                Intent intent = NormalActivity.newGroupInfoIntent(getActivity(), groupId, groupNumber);
                intent.putExtra("group_online", groupOnline);
                startActivity(intent);
            }


        } else if (id == R.id.chat_item) {//群聊
            // With a null groupNumber no chat can be opened. When the arguments say the screen
            // came from group chat, it finishes and returns there instead of starting another chat
            // screen.
            if (groupNumber == null) {
                return;
            }

            Bundle data = getArguments();
            if (data != null && data.getBoolean("from_group_chat", false)) {
                finishSelf();
            } else {
                Intent intent = Chat.newIntent(getActivity(), groupNumber, "2", groupName);
                startActivity(intent);

            }
        } else if (id == R.id.manager_layout) {//群管家

        }else if (id == R.id.item) {
            // Only types "22" and "5" respond. Type "5" reads the group row again to put its
            // school id and category into the web page URL. It does nothing when no row exists.
            if ("22".equals(groupType)) {
                startActivity(NormalActivity.newVShowIntent(getActivity(), groupId, groupNumber, groupName, groupType));
            } else if ("5".equals(groupType)) {// 学校基本信息

                ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                        getGroupUri(), groupNumber, getCurrentUserId());
                if (groupInfo == null) {
                    return;
                }
                String url = ApiUrls.formatUrl("/rest/webpage/index?path=sms-info&name=index&schoolId=%1$s&groupId=%2$s&type=%3$s",
                        groupInfo.getSchoolId(), groupNumber, groupInfo.getCategory());

                Intent intent = ViewWebPage.createIntent(getActivity(), getString(R.string.base_info_title), url);
                ViewWebPage.putGroupExtras(intent, groupId, groupNumber, groupName, groupType, null);
                startActivity(intent);
            }
        } else if (id == R.id.checkbox) {
            // The clicked view carries its SubscribeGroup as its tag. Only a group whose state is
            // null or not the enabled value, and whose id is non-null, sends a subscribe request.
            // A loading message is shown before the request is sent.
            PraiseListResp.SubscribeGroup subscribeGroup = (PraiseListResp.SubscribeGroup) v.getTag();
            if (subscribeGroup == null) {
                return;
            }
            if (subscribeGroup.getState() == null || !Constants.EnableState.enabled.equals(subscribeGroup.getState())) {
                if (subscribeGroup.getId() == null) {
                    return;
                }
                showLoadingRes(R.string.submitting_data, false);
                initHandler();
                new SubscriberManager(getActivity().getApplicationContext()).subscribe(String.valueOf(subscribeGroup.getId()),
                        getCurrentUserId(), new WeakRefResponseListener(this));
            }
        } else if (id == R.id.title_right_btn) {// 排序
            // Options 1 and 2 are saved per groupNumber through AppPreferences and then applied to
            // contactListView at once.
            if (optionsDialog == null) {
                optionsDialog = new OptionsDialog(getActivity());
                optionsDialog.addItem(1, R.string.sort_by_name);
                optionsDialog.addItem(2, R.string.sort_by_student_num);

                optionsDialog.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                        AppPreferences.saveSortMode(GroupBaseInfoFragment.this.getActivity(), groupNumber, item.getId());
                        contactListView.setViewMode(item.getId());
                    }
                });
            }

            optionsDialog.show();
        }
    }

    /**
     * Finishes the screen if an exit broadcast for this group arrived earlier. Otherwise the
     * contact list, once inflated, is asked to refresh if it needs to.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            finishSelf();
        }

        if (contactListView != null) {
            contactListView.refreshIfNeeded();
        }
    }

    /**
     * For a ListView, taps on header rows are ignored. With one header, position 0 gives p = -1
     * and returns, while position 1 goes on. The item is still read with the raw position, because
     * getItemAtPosition counts headers itself.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            int headerCount = listView.getHeaderViewsCount();
            int p = position - headerCount;
            if (p < 0) {
                return;
            }
        }
        PraiseListResp.SubscribeGroup subscribeGroup = (PraiseListResp.SubscribeGroup) parent.getItemAtPosition(position);
        if (subscribeGroup == null) {
            return;
        }

        // Enabled subscriptions open the subscriber screen with the subscriber id and name. Any
        // other state opens a message search with type 12, scoped to the subscription's number and
        // name.
        if (Constants.EnableState.enabled.equals(subscribeGroup.getState())) {
            Intent intent = NormalActivity.newSubscriberIntent(getActivity(), groupId, groupNumber, groupName, groupType,
                    String.valueOf(subscribeGroup.getSubscriberId()),
                    subscribeGroup.getName());
            startActivity(intent);
        } else {
            LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(groupId, groupNumber, groupType, groupName);
            searchParams.setSearchType(12);
            searchParams.setTitle(groupName);
            searchParams.setMessageId(subscribeGroup.getNumber());
            searchParams.setName(subscribeGroup.getName());
            Intent searchIntent = SearchMessage.createIntent(getActivity(), searchParams);
            startActivity(searchIntent);
        }
    }

    /**
     * Dispatches on the request id of each Response; unknown ids go to the base class. Ids 309 and
     * 10506 dismiss the loading message first. A code other than 1 shows a response error for 309,
     * 10506 and 9223, while 308 fails silently.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        Object data = response.getData();
        int weiId = response.getRequestInfo().getRequestId();

        if (weiId == 309 /* 应用管理员 */) {
            dismissLoading();
            GroupResp resp = (GroupResp) data;
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseError(this, getActivity(), response, 0);
                return;
            }

            // Any non-empty app-manager list counts as permission. A null or empty list sends
            // openTarget to the search path.
            List<AppInfo> apps = resp.getAppManagers();
            openTarget((apps != null && !apps.isEmpty()));

        }else if(weiId == 308 /**取群应用(在线)信息*/){
            GroupResp resp = (GroupResp) data;
            if(resp == null || resp.getCode() != 1){
                return;
            }
            List<AppInfo> apps = resp.getApps();
            showApps(apps);
        }else if(weiId == 10506){
            dismissLoading();

            SubscriberResp resp = (SubscriberResp) data;
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseError(this, getActivity(), response, 0);
                return;
            }

            // Only the first relation is used. Its user id and name select whose history is
            // searched, with app type "1005" and chat type "history".
            List<GroupRelationInfo> relations = resp.getRelations();
            if (relations == null || relations.isEmpty()) {
                return;
            }
            GroupRelationInfo relation = relations.get(0);
            if (relation == null) {
                return;
            }
            LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(groupId, groupNumber, groupType, groupName);
            searchParams.setSearchType(2);
            searchParams.setChatType("history");
            searchParams.setAppType("1005");
            searchParams.setUserId(relation.getUserId());
            searchParams.setUserName(relation.getName());
            Intent msgIntent = NormalActivity.newMessageListIntent(getActivity(), searchParams);
            startActivity(msgIntent);
        } else if (weiId == 9223) {

            PraiseListResp resp = (PraiseListResp) data;
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseError(this, getActivity(), response, 0);
                return;
            }
            // The value row shows the subscription text, or an empty string when the response has
            // none.
            valueView.setText(StringUtils.emptyIfNull(resp.getHasSubscribe()));
        } else {
            super.handleResponse(response);
        }

    }

    /**
     * Copies the name, icon, label, type and link of each AppInfo into a record; a null or empty
     * list yields no records. buildPanelItems then adds the fixed entries, and a copy of the
     * result fills both the pager and the panel. buildPanelItems reads hasPermission, groupOnline
     * and groupInfo, so calling this before loadGroupInfo has run gives a panel without
     * manager-only or chat entries.
     */
    private void showApps(List<AppInfo> apps) {
        ArrayList<ContentQueries.GroupAppRecord> items = null;
        List<AppInfo> list = apps;

        items = new ArrayList<ContentQueries.GroupAppRecord>();
        if (list != null && !list.isEmpty()) {
            for (AppInfo item : list) {
                ContentQueries.GroupAppRecord record = new ContentQueries.GroupAppRecord();
                record.setName(item.getName());
                record.setIcon(item.getIcon());
                record.setLabel(item.getLabel());
                record.setType(item.getType());
                record.setLink(item.getLink());
                items.add(record);
            }
        }

        final ArrayList<ContentQueries.GroupAppRecord> finalItems = buildPanelItems(items);
        final ArrayList<ContentQueries.GroupAppRecord> tempItems = new ArrayList<ContentQueries.GroupAppRecord>();
        tempItems.addAll(0, finalItems);

        appsPanel.setVisibility(View.VISIBLE);
        // 显示 App 面板
        if (Build.VERSION.SDK_INT >= 9) {
            appsPanel.getViewPager().setCurrentItem(0);
        }
        appsPanel.getViewPager().populate(tempItems, R.layout.group_compound_info_apps_grid_view, false, 2);
        appsPanel.setItems(tempItems, 8);
    }

    /**
     * Routes a tap on a panel cell; a null item or a null groupNumber ends it at once. Built-in
     * AppEntry items are matched by key, and every key branch ends at the shared return. Any other
     * item is treated as a GroupAppRecord from the app list and routed by its type. A web link is
     * tried first, then a chain of type checks, and finally a fallback based on manager rights.
     */
    @Override
    public void onGridItemClick(AppsEntryViewPager appsPager, GridView gridView,
                                View view, int position, Object item) {
        if (item == null || groupNumber == null) {
            return;
        }
        if (item instanceof AppEntry) {
            String key = ((AppEntry) item).getKey();
            if ("__vitality_indices".equals(key)) {// 活跃量指数

                // Types "12", "13" and "14" always go on. Other types need a stored group row with
                // a school id, otherwise the tap does nothing. For types other than "5" the
                // groupId query is added to the URL.
                if (StringUtils.isEmpty(groupNumber)) {
                    return;
                }

                String reportUrl;
                if ("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType)) {
                    reportUrl = ApiUrls.formatUrl("/rest/subjectmerge/query/data/summary/%1$s", groupNumber);
                } else {
                    ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                            getGroupUri(), groupNumber, getCurrentUserId());
                    if (groupInfo == null || StringUtils.isEmpty(groupInfo.getSchoolId())) {
                        return;
                    }
                    String reportId = groupInfo.getSchoolId();
                    reportUrl = ApiUrls.formatUrl("/rest/statistics/report/%1$s", reportId);
                    if (!"5".equals(groupType)) {
                        reportUrl = reportUrl + "?groupId=" + groupNumber;
                    }
                }
                if (StringUtils.isEmpty(reportUrl)) {
                    return;
                }

                ContentQueries.GroupAppRecord apps = (ContentQueries.GroupAppRecord) item;
                startActivity(NormalActivity.newVitalityIndexIntent(getActivity(), apps.getTitle(), groupName, groupId,
                        apps.getType(), groupNumber, groupType));
            } else if ("__class_schedule".equals(key)) {
                startActivity(ClassCourseTableFragment.newIntent(getActivity(), groupId, groupNumber, groupName));
            } else if ("__my".equals(key)) {
                // Opens only when the current user has a member row in this group; its user id,
                // name and role go to the screen.
                ContentQueries.Member info = ContentQueries.Member.query(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
                if (info == null) {
                    return;
                }
                String userId = info.getUserId();

                startActivity(NormalActivity.newMyInfoIntent(getActivity(), userId, groupNumber, groupId,
                        groupName, info.getName(), info.getRole(), groupType));
            } else if ("__topic".equals(key)) {  // 话题
                startActivity(NormalActivity.newTopicIntent(getActivity(), groupId, groupNumber, groupName, groupType));
            } else if ("__notification".equals(key)) { // 通知
                startActivity(NotifyList.createIntent(getActivity(), groupId, groupNumber, groupName, groupType));
            } else if ("__images".equals(key)) { // 图片
                startActivity(NormalActivity.newImagesIntent(getActivity(), groupId, groupNumber, groupName, groupType));
            } else if ("__files".equals(key)) { // 文件
                // File entries open a message search with type 6.
                LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(groupId, groupNumber, groupType, groupName);
                searchParams.setSearchType(6);
                Intent searchIntent = SearchMessage.createIntent(getActivity(), searchParams);
                startActivity(searchIntent);
            } else if ("__group_info".equals(key)) { // 群(班级)资料

                // The same profile routing as the avatar row in onClick, except that "20" is not
                // in the first list here.
                if ("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType)) {
                    startActivity(NormalActivity.newSubjectGroupInfoIntent(getActivity(), groupId, groupNumber, groupType));
                } else if ("16".equals(groupType)) {
                    startActivity(NormalActivity.newArchiveGroupInfoIntent(getActivity(), groupId, groupNumber));
                } else if ("5".equals(groupType)) {//学校
                    startActivity(NormalActivity.newSchoolInfoIntent(getActivity(), groupId, groupName));
                } else if ("10".equals(groupType) || "9".equals(groupType) || "8".equals(groupType)) {//订阅号
                    startActivity(NormalActivity.newSubscriberInfoIntent(getActivity(), groupId, groupNumber));
                } else {
                    Intent intent = NormalActivity.newGroupInfoIntent(getActivity(), groupId, groupNumber);
                    intent.putExtra("group_online", groupOnline);
                    startActivity(intent);
                }


            } else if ("__client_contact".equals(key)) {
                // 通讯录
                startActivity(NormalActivity.newClientContactsIntent(getActivity(), groupId, groupNumber, groupName));
            } else if ("__class_group".equals(key)) {

                // 班级群
                startActivity(NormalActivity.newClassGroupIntent(getActivity(), groupNumber, groupId, groupName));
            } else if ("__EVALUATE".equals(key)) {
                // 评价
                ContentQueries.Member info = ContentQueries.Member.query(getActivity(), groupNumber,
                        getCurrentUserId(), getCurrentUserId());
                // User types "4", "3" and "2" open the evaluation screen with the same arguments;
                // any other user type does nothing.
                if (info == null) {
                    return;
                }
                String userType = info.getUserType();
                if("4".equals(userType) || "3".equals(userType)){
                    startActivity(NormalActivity.newEvaluateIntent(getActivity(), getCurrentUserId(),
                            info.getName(), groupId, groupNumber, groupName));
                }else if("2".equals(userType)){
                    startActivity(NormalActivity.newEvaluateIntent(getActivity(), getCurrentUserId(),
                            info.getName(), groupId, groupNumber, groupName));
                }
            } else if ("__class_rating".equals(key)) {
                startActivity(NormalActivity.newClassRatingIntent(getActivity(), groupId, groupNumber));
            } else if ("__manager".equals(key)) {
            } else if ("__course".equals(key)) {
                // 课程
                startActivity(NormalActivity.newCourseIntent(getActivity(), groupId, groupNumber, groupName, groupType));
            } else if ("__members".equals(key)) {
                // 成员管理
                startActivity(GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, groupType));
            } else if ("__add_members".equals(key)) {
                // 邀请成员
                if (StringUtils.isEmpty(groupId)) {
                    // Invitations need a groupId.
                    return;
                }
                // Collects the user ids of current members for the invite screen. The list stays
                // null when the group has no stored members.
                ArrayList<String> existedMembers = null;
                List<ContentQueries.Member> members = ContentQueries.Member.queryAll(getActivity(), groupNumber, getCurrentUserId());
                if (members != null && !members.isEmpty()) {
                    existedMembers = new ArrayList<String>();
                    for (ContentQueries.Member member : members) {
                        String id = member.getUserId();
                        existedMembers.add(id);
                    }
                }
                startActivity(NormalActivity.newAddMembersIntent(getActivity(),
                        groupId, groupNumber, groupName, groupType, existedMembers));
            } else if ("__app_center".equals(key)) {// 应用中心
                if (StringUtils.isEmpty(groupId)) {
                    return;
                }
                // School type "5" gets its own app center screen. Both variants carry
                // group_online.
                if ("5".equals(groupType)) {
                    Intent intent = NormalActivity.newSchoolAppCenterIntent(getActivity(), groupId, groupNumber, groupType, groupName);
                    intent.putExtra("group_online", groupOnline);
                    startActivity(intent);
                } else {
                    Intent intent = NormalActivity.newAppCenterIntent(getActivity(),
                            groupId, groupNumber, groupName, groupType);
                    intent.putExtra("group_online", groupOnline);
                    startActivity(intent);
                }

            } else if ("__chat".equals(key)) {//群聊

                // Same behaviour as the chat item in onClick: it returns to a chat that opened
                // this screen, otherwise it starts a new chat screen.
                if (groupNumber == null) {
                    return;
                }

                Bundle data = getArguments();
                if (data != null && data.getBoolean("from_group_chat", false)) {
                    finishSelf();
                } else {
                    Intent intent = Chat.newIntent(getActivity(), groupNumber, "2", groupName);
                    startActivity(intent);

                }
            }
            return;
        }
        // 终端应用
        ContentQueries.GroupAppRecord entry = (ContentQueries.GroupAppRecord) item;
        final String type = entry.getType();
        String link = entry.getUrl();
        if ("1005".equals(type)) {
            link = null;
        }
        boolean hasApp = StringUtils.isEmpty(link);
        if (!hasApp) {
            String webPageUrl = ApiUrls.buildApiUrl(link);
            Intent intent = ViewWebPage.createIntent(getActivity(), "", webPageUrl);
            ViewWebPage.putGroupExtras(intent, groupId, groupNumber, groupName, groupType, type);
            startActivity(intent);
            return;
        }
        if ("1011".equals(type)) {
            startActivity(NormalActivity.newGroupAppIntent(getActivity(), groupId, groupNumber, groupType, groupName));
            return;
        }
        if ("1046".equals(type)) {
            startActivity(NormalActivity.newAppIntent(getActivity(), entry.getTitle(), groupName, groupId,
                    entry.getType(), groupNumber, groupType));
            return;
        }
        if ("1122".equals(type)) {
            // 成长评价汇总
            String summaryUrl = ApiUrls.buildApiUrl("/rest/webpage/index?path=rcd-assess&name=index#index");
            Intent intent = ViewWebPage.createIntent(getActivity(),
                    getString(R.string.grow_evaluate_summary_title), summaryUrl);
            ViewWebPage.putGroupExtras(intent, groupId, groupNumber, groupName, groupType, type);
            startActivity(intent);
            return;
        }
        if ("1124".equals(type)) {
            // v秀汇总
            String summaryUrl = ApiUrls.buildApiUrl("/rest/webpage/index?path=rcd-kidShow&name=index");
            Intent intent = ViewWebPage.createIntent(getActivity(), getString(R.string.v_show_summary_title), summaryUrl);
            ViewWebPage.putGroupExtras(intent, groupId, groupNumber, groupName, groupType, type);
            startActivity(intent);
            return;
        }
        // Type "1056" needs manager rights, checked first, and then a network connection, each
        // failure showing its own toast.
        if ("1056".equals(type)) {
            String currentUserId = getCurrentUserId();
            boolean hasPermission = ContentQueries.Member.isManager(getActivity(), groupNumber, currentUserId, currentUserId);

            if (!hasPermission) {
                showToastRes(R.string.permission_denied_not_manager);
                return;
            }

            if (!Utility.isNetworkAvailable(getActivity())) {
                showToastRes(R.string.network_broken);
                return;
            }
            startActivity(NormalActivity.newManagerAppIntent(getActivity(), entry.getTitle(), groupNumber, groupName));
            return;
        }
        // For "1212" the network is checked first. Non-managers get an app search for app type
        // "121201". Managers skip the else block below, fall through the later checks and reach
        // the manager branch at the bottom, which opens the generic app screen.
        if ("1212".equals(type)) {

            if (!Utility.isNetworkAvailable(getActivity())) {
                showToastRes(R.string.network_broken);
                return;
            }
            String currentUserId = getCurrentUserId();
            boolean hasPermission = ContentQueries.Member.isManager(getActivity(), groupNumber, currentUserId, currentUserId);

            if (!hasPermission) {
                LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(groupId, groupNumber, groupType, groupName);
                searchParams.setSearchType(2);
                searchParams.setAppType("121201");
                searchParams.setChatType("type");
                startActivity(NormalActivity.newSearchAppIntent(getActivity(), searchParams));
                return;
            }
        } else {
            // Reached for every type except "1212". Each of these types opens its own screen;
            // "1165" and "1173" pass the fixed companion types "1157" and "1132".
            if ("1062".equals(type)) {
                startActivity(NormalActivity.newPersonalListIntent(getActivity(), groupId, groupNumber, groupName, entry.getTitle()));
                return;
            }
            if ("1165".equals(type)) {
                startActivity(NormalActivity.newDocumentsIntent(getActivity(), groupId, groupNumber, groupName, groupType,
                        "1157"));
                return;
            }
            if ("1173".equals(type)) {
                startActivity(NormalActivity.newNoticeIntent(getActivity(), groupId, groupNumber, groupName, groupType,
                        "1132"));
                return;
            }
            // Both types search with type 18 and the entry title, and the app type is mapped
            // one-to-one: "1160" to "1161", "1162" to "1163".
            if ("1160".equals(type) || "1162".equals(type)) {
                LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(groupId, groupNumber, groupType, groupName);
                searchParams.setSearchType(18);
                searchParams.setTitle(entry.getTitle());
                if ("1160".equals(type)) {
                    searchParams.setAppType("1161");
                } else if ("1162".equals(type)) {
                    searchParams.setAppType("1163");
                }
                startActivity(SearchMessage.createIntent(getActivity(), searchParams));
                return;
            }
        }
        if ("1189".equals(type)) {
            LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(groupId, groupNumber, groupType, groupName);
            searchParams.setSearchType(2);
            searchParams.setAppType(type);
            searchParams.setTitle(StringUtils.emptyIfNull(entry.getTitle()));
            Intent i = SearchMessage.createIntent(getActivity(), searchParams);
            startActivity(i);
            return;
        }
        // Searches with type 2 and app type "1159" instead of the entry's own type.
        if ("1158".equals(type)) {
            LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(groupId, groupNumber, groupType, groupName);
            searchParams.setSearchType(2);
            if ("1158".equals(type)) {
                searchParams.setAppType("1159");
            }
            startActivity(SearchMessage.createIntent(getActivity(), searchParams));
            return;
        }
        if ("1169".equals(type)) {
            LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(groupId, groupNumber, groupType, groupName);
            searchParams.setSearchType(2);
            searchParams.setAppType(type);
            startActivity(SearchMessage.createIntent(getActivity(), searchParams));
            return;
        }
        // Opens the growth portfolio page for this group, titled with the group name, and flagged
        // as a year book through ViewWebPage.setYearBook.
        if ("1172".equals(type)) {
            String portfolioUrl = ApiUrls.buildApiUrl(ApiUrls.growthPortfolioPath);

            Intent intent = ViewWebPage.createIntent(getActivity(),
                    groupName, portfolioUrl + "?groupId=" + groupNumber);
            ViewWebPage.putGroupExtras(intent, groupId, groupNumber, groupName, groupType, type);
            ViewWebPage.setYearBook(intent, true);
            startActivity(intent);
            return;
        }
        // Types "1047", "1072" and "1001" are gated by UserPreferences.hasAppAccess. With access,
        // "1001" opens the editor and the other two open the publish screen; without access they
        // drop to the manager check below. Every other type first tries the specific cases inside
        // this block.
        if (!"1047".equals(type) && !"1072".equals(type) && !"1001".equals(type)) {
            if ("1078".equals(type)) {
                startActivity(NormalActivity.newAttendanceIntent(getActivity(), groupId, groupNumber, groupName, groupType));
                return;
            }
            if ("1005".equals(type)) {
                // A missing member row is replaced by an empty Member, so its user type is treated
                // like an unknown one and the last branch runs.
                ContentQueries.Member info = ContentQueries.Member.query(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
                ContentQueries.GroupInfo2 pInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), getGroupUri(), groupNumber, getCurrentUserId());
                if (info == null) {
                    info = new ContentQueries.Member();
                }
                String category = null;
                if (pInfo != null) {
                    category = pInfo.getCategory();
                }
                String userType = info.getUserType();
                // Only for group type "2": user types "4" and "3" request relations and wait for a
                // reply, and user type "2" opens the app with its user type in the "type" extra.
                // Everyone else opens the app, with grade_id "1" added when the category is
                // exactly "100000".
                if (("4".equals(userType) || "3".equals(userType)) && "2".equals(groupType)) {
                    showLoadingRes(R.string.loading_data, false);
                    initHandler();
                    if (groupRequest == null) {
                        groupRequest = new SummaryLogic(getActivity().getApplicationContext());
                    }
                    groupRequest.requestRelations(groupNumber, getCurrentUserId(), new WeakRefResponseListener(this));
                } else if ("2".equals(userType) && "2".equals(groupType)) {
                    Intent intent = NormalActivity.newAppIntent(getActivity(), entry.getTitle(), groupName, groupId,
                            entry.getType(), groupNumber, groupType);
                    intent.putExtra("type", userType);
                    startActivity(intent);
                } else {
                    Intent intent = NormalActivity.newAppIntent(getActivity(), entry.getTitle(), groupName, groupId,
                            entry.getType(), groupNumber, groupType);
                    if (!StringUtils.isEmpty(category) && String.valueOf(100000).equals(category)) {
                        intent.putExtra("grade_id", "1");
                    }
                    startActivity(intent);
                }
                return;
            }
            // Type "1106" opens the generic app screen for school groups ("5") and the app
            // messages screen for all others.
            if ("1106".equals(type)) {
                if ("5".equals(groupType)) {
                    startActivity(NormalActivity.newAppIntent(getActivity(), entry.getTitle(), groupName, groupId,
                            entry.getType(), groupNumber, groupType));
                } else {
                    startActivity(NormalActivity.newAppMessagesIntent(getActivity(), groupId, groupNumber, groupName, groupType, type, entry.getTitle()));
                }
                return;
            }
            // "1181" opens directly only in groups of type "2"; elsewhere it falls through to the
            // manager check.
            if ("1181".equals(type) && "2".equals(groupType)) {
                startActivity(NormalActivity.newAppIntent(getActivity(), entry.getTitle(), groupName, groupId,
                        entry.getType(), groupNumber, groupType));
                return;
            }
        } else if (UserPreferences.hasAppAccess(getActivity(), getCurrentUserId(), groupNumber, type)) {
            if ("1001".equals(type)) {
                startActivity(NormalActivity.newAppEditIntent(getActivity(), groupId, groupNumber, groupName, groupType, type));
                return;
            }
            startActivity(NormalActivity.newAppPublishIntent(getActivity(),
                    groupId, groupNumber, groupName, groupType, type));
            return;
        }
        // Final fallback for every type not handled above. Managers get the manage screen for
        // "1123", the record screen for "1203" and "1306", and the generic app screen for anything
        // else.
        String currentUserId = getCurrentUserId();
        boolean hasPermission = ContentQueries.Member.isManager(getActivity(), groupNumber, currentUserId, currentUserId);
        if (hasPermission) {
            if ("1123".equals(type)) {
                startActivity(NormalActivity.newAppManageIntent(getActivity(), entry.getTitle(), groupName, groupId,
                        entry.getType(), groupNumber, groupType));
                return;
            }
            if ("1203".equals(type) || "1306".equals(type)) {
                startActivity(NormalActivity.newRecordAppIntent(getActivity(), entry.getTitle(), groupName, groupId,
                        entry.getType(), groupNumber, groupType));
                return;
            }
            startActivity(NormalActivity.newAppIntent(getActivity(), entry.getTitle(), groupName, groupId,
                    entry.getType(), groupNumber, groupType));
        } else {
            // Non-managers need the loaded groupInfo, since the manager query below reads its
            // school id, number and group type.
            if (groupInfo == null) {
                return;
            }
            // An entry whose state equals the enabled value opens at once. Otherwise the entry is
            // kept in pendingItem and the app managers are queried. The reply, request id 309,
            // then calls openTarget.
            if (Constants.EnableState.enabled.intValue() == entry.getState()) {
                startActivity(NormalActivity.newAppIntent(getActivity(), entry.getTitle(), groupName, groupId,
                        entry.getType(), groupNumber, groupType));
                return;
            }
            pendingItem = entry;
            showLoadingRes(R.string.loading_data, false);
            initHandler();
            // The group number is sent only when the stored group type is not "5"; for "5" an
            // empty string is sent instead.
            new GroupManager(getActivity().getApplicationContext()).queryAppManagers(currentUserId,
                    groupInfo.getSchoolId(), !"5".equals(groupInfo.getGroupType()) ? groupInfo.getNumber() : "", entry.getType(), currentUserId, new WeakRefResponseListener(this));
        }
    }

    /**
     * Adds fixed entries around the app records; a null list becomes an empty one. Entries
     * inserted at index 0 end up in reverse order of insertion. For a manager of an offline group
     * with chat enabled the result is: app center, vitality indices, chat, the app records,
     * notification, my, topic, images, files. Protected, so subclasses can change the set.
     */
    protected ArrayList<ContentQueries.GroupAppRecord> buildPanelItems(ArrayList<ContentQueries.GroupAppRecord> items) {
        if (items == null) {
            items = new ArrayList<ContentQueries.GroupAppRecord>();
        }
        addChatEntry(items);
        // 管理员或在线群
        boolean isGroupMember = hasPermission || groupOnline;

        // 跳转统计指数
        if (isGroupMember && !"22".equals(groupType)) {
            items.add(0, AppEntry.create("__vitality_indices", getString(R.string.vitality_indices), R.drawable.ico_summarize));
        }
        // 应用中心
        if (hasPermission) {
            items.add(0, AppEntry.create("__app_center", getString(R.string.app_center_title), R.drawable.ic_application_in_panel));
        }
        items.add(AppEntry.create("__notification", getString(R.string.main_right_menu_filter_notification), R.drawable.ico_search_remind));
        // "__my" needs a member row for the current user. For type "5" at least one of three
        // listed app types must also be present according to hasAnyApp.
        ContentQueries.Member info = ContentQueries.Member.query(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
        if (info != null) {
            if(!"5".equals(groupType)){
                items.add(AppEntry.create("__my", getString(R.string.main_right_menu_filter_my), R.drawable.ic_my_in_panel));
            }else{
                if(ContentQueries.GroupAppRecord.hasAnyApp(getActivity(), groupNumber, new String[]{"1016",
                        "1011", "104901"},
                        getCurrentUserId(), "1")) {
                    items.add(AppEntry.create("__my", getString(R.string.main_right_menu_filter_my), R.drawable.ic_my_in_panel));
                }
            }

        }
        items.add(AppEntry.create("__topic", getString(R.string.main_right_menu_filter_topic), R.drawable.ic_topic_in_panel));
        // Types "12", "13" and "14" get neither images nor files, and type "22" gets images but no
        // files.
        if (!"12".equals(groupType) && !"13".equals(groupType) && !"14".equals(groupType)) {

            items.add(AppEntry.create("__images", getString(R.string.main_right_menu_filter_image), R.drawable.ic_images_in_panel));

            if (!"22".equals(groupType)){
                items.add(AppEntry.create("__files", getString(R.string.main_right_menu_filter_file), R.drawable.ic_files_in_panel));
            }

        }

        return items;
    }

    protected void addChatEntry(ArrayList<ContentQueries.GroupAppRecord> items) { // 添加群聊入口

        // The chat entry goes to the front only when groupInfo is loaded, its chat status equals
        // the enabled value and the group is not online. Before loadGroupInfo finds a row, no chat
        // entry appears.
        if (groupInfo != null && groupInfo.getChatStatus() == Constants.EnableState.enabled.intValue()) {
            if (!groupOnline) {
                items.add(0, AppEntry.create("__chat", getString(R.string.member_permission_chat), R.drawable.ico_group_chat));
            }
        }
    }

    @Override
    protected boolean handleUiMessage(Message msg) {
        // Returns false without acting once the fragment is detached. Otherwise any message is
        // reported as handled, and only what 2 (the number given to infoObserver) reloads the
        // group info.
        if (!isAdded()) {
            return false;
        }

        if (msg.what == 2) {
            loadGroupInfo();
        }
        return true;
    }
}
