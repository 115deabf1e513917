/*
 * Builds an entry screen for joining or creating groups: a list whose header rows are actions
 * (search, scan, create entries) and whose body shows recommended groups read from a local cache.
 * Header clicks start sub-activities with startActivityForResult, using request codes 0 and 3, or
 * ask for the camera permission before scanning; a tap on a group item uses request code 2.
 * onActivityResult reads scanned text from results with request code 1 and starts a group search,
 * a message query or a file query. Replies arrive through WeakRefResponseListener in
 * handleResponse, which opens the matching screen. Results for codes 0, 2 and 3 are passed up
 * through finishWithResult. The progressDialog field is shared by the search start, its reply and
 * onDestroyView.
 */
package cn.soldalix.groups.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.scan.SmartScanTabFragment;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.logic.CategoryRequestSender;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.FileSurfaceResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ScanInfoData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.ConfigUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Every action row is added as a non-selectable list header, so the adapter's group items always
 * come after them in list positions.
 */
@FragmentName("AddGroupEntryNewFragment")
public class AddGroupEntryNewFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener, MGSwipeRefreshListView.OnRefreshListener {

    /**
     * Created when a group search starts; cancelling it cancels that search's Call, and it is
     * dismissed either by the single-group reply in handleResponse or in onDestroyView.
     */
    private ProgressDialog progressDialog;

    /**
     * The inner list of pullListView; header rows and the group adapter are both attached here.
     */
    protected ListView listView;
    private MGSwipeRefreshListView pullListView;
    /**
     * Read from the "school_id" argument in onCreate (null without arguments) and handed to the
     * smart scanner.
     */
    private String schoolId;
    private GroupInfoAdapter adapter;
    /**
     * The list bound to the adapter; it holds cached items first and is then updated with fresh
     * ones.
     */
    private List<GroupInfo> groupList;
    /**
     * Remembers which items came from the cache, so that a fresh response can remove exactly those
     * objects before adding its own.
     */
    private List<GroupInfo> cachedGroupList;
    /**
     * Last hasNextPage value; null or the disabled state turns load-more off.
     */
    private Integer nextPage;
    /**
     * Makes sure the recommendation section header is added to the list only once.
     */
    private boolean headerAdded;
    /**
     * Set to true when the user has created no groups; forwarded to the course group screen and
     * read by addSearchEntry when it picks a divider.
     */
    private boolean createCourseByApply;
    /**
     * Tag that marks the search row, so onClick can tell it apart from the creation and scan rows.
     */
    private String searchTypeTag = "msearchtype";

    /**
     * Header order is search, scan, then, only for users who have created groups, a spacer
     * followed by the creation rows. For example, the default version yields search, scan, space,
     * group, while other versions yield search, scan, space, class, group, course_group.
     */
    private void addEntries() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        boolean hasCreatedGroups = ContentQueries.Member.hasCreatedGroups(getActivity(), getCurrentUserId());
        // Must be set before setupHeaders runs, because addSearchEntry reads this field to choose
        // the search row's background.
        if (!hasCreatedGroups) {
            createCourseByApply = true;
        }
        setupHeaders(true, hasCreatedGroups);
        addScanEntry(inflater);
        if (hasCreatedGroups) {
            addTopSpace();
            View v = null;
            // 默认版本不显示加入班级
            if (Versions.DEFAULT == AppConfig.version) {
                v = addGroupEntry(inflater, R.drawable.ic_add_group_entry_2b_group, R.string.add_group_entry_2b_group, R.string.add_group_entry_2b_group_desc, "group");
            } else {
                // The returned view is dropped here; v must end up holding the last row added,
                // because only that row loses its divider.
                addGroupEntry(inflater, R.drawable.ic_add_group_entry_2b_class, R.string.add_group_entry_2b_class, R.string.add_group_entry_2b_class_desc, "class");
                v = addGroupEntry(inflater, R.drawable.ic_add_group_entry_2b_group, R.string.add_group_entry_2b_group, R.string.add_group_entry_2b_group_desc, "group");
            }
            if (Versions.DEFAULT != AppConfig.version) {
                v = addGroupEntry(inflater, R.drawable.ic_add_group_entry_course_group, R.string.course_group_create_title, R.string.add_group_entry_course_group_desc, "course_group");
            }
            // 最后一个特殊处理，不显示分割线
            UIAction.setBackgroundResourceKeepPadding(v, R.drawable.bg_pref_item_divider_none);
        }
    }

    /**
     * Adds a blank, non-selectable header whose height is pref_item_margin_v, separating the
     * creation rows from the rows above; AbsListView params are used because the view is placed
     * inside a ListView.
     */
    protected void addTopSpace() {
        View v = new Space(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(0, getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v));
        v.setLayoutParams(lp);
        listView.addHeaderView(v, null, false);
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain R.id.pull_list, which onViewCreated looks up.
        return inflater.inflate(R.layout.pref_pull_list_view, container, false);
    }

    /**
     * Runs after the camera permission requested by the scan row is granted; depending on the user
     * type it opens either the tabbed smart scanner for schoolId or the plain scan screen with the
     * extra "scan_result" set to true.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        String type = UserInfo.getInstance().getType();
        if (ConfigUtils.ConfigChecker.matches(type, "") || ConfigUtils.ConfigChecker.matches(type, "")) {
            SmartScanTabFragment.start(getActivity(), schoolId);
        } else {
            Intent intent = NormalActivity.createScanIntent(getActivity());
            intent.putExtra("scan_result", true);
            startActivity(intent);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, and getActivity() would then be
        // unusable, so they are dropped.
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            // Single-group reply: the progress dialog is closed first. For group types "2", "20"
            // and "23", the current user counts as a member only if some relation has userId2
            // equal to the current user and status "1"; a user who is not a member goes to the
            // join screen. Any other successful reply goes to the group detail screen. When the
            // code is not 1 or the group is null, the reply falls through to showResponseMessage.
            case 258:
                // 关闭进度框
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {
                    GroupInfo info = groupResp.getGroup();
                    List<GroupRelationInfo> relationInfos = groupResp.getRelations();
                    String relationJson = null;
                    if (relationInfos != null && !relationInfos.isEmpty()) {
                        // An empty relation list leaves relationJson null, so the detail intent
                        // gets null rather than "[]".
                        relationJson = JsonUtils.getGson().toJson(relationInfos);
                    }
                    if (info != null) {
                        if ("2".equals(info.getType())
                                || "20".equals(info.getType())
                                || "23".equals(info.getType())) {
                            boolean inGroup = false;
                            // With no relations at all, membership cannot be shown, so the join
                            // screen is opened directly.
                            if (relationInfos == null || relationInfos.isEmpty()) {
                                Intent intent = NormalActivity.createJoinGroupIntent(getActivity(), info);
                                startActivityForResult(intent, 0);
                                return;
                            } else {
                                for (GroupRelationInfo relation : relationInfos) {
                                    // Example: relations [{userId2 = current user, status "0"}]
                                    // leave inGroup false, so the join screen is opened.
                                    if (StringUtils.isSame(getCurrentUserId(), String.valueOf(relation.getUserId2()))
                                            && "1".equals(relation.getStatus())) {
                                        inGroup = true;
                                    }
                                }
                                // 不在群内
                                if (!inGroup) {
                                    Intent intent = NormalActivity.createJoinGroupIntent(getActivity(), info);
                                    startActivityForResult(intent, 0);
                                    return;
                                }
                            }
                        }

                        Intent intent = NormalActivity.createGroupDetailIntent(getActivity(), GroupManager.toGroupData(info), info.toJsonString(), relationJson);
                        startActivityForResult(intent, 0);
                        return;
                    }
                }
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                break;

            case 1063: {
                // Only the first message is used; a missing message, id or group id ends handling
                // silently, after the response code has been checked.
                MessageListResp data = (MessageListResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }

                String userType = data.getUserType();
                List<Message> messages = data.getMessages();
                if (messages == null || messages.isEmpty()) {
                    return;
                }

                Message msg = messages.get(0);
                if (msg == null) {
                    return;
                }

                if (msg.getId() == null) {
                    return;
                }

                String groupId = msg.getGroupIdValue();

                if (StringUtils.isEmpty(groupId)) {
                    return;
                }

                // A null read flag is treated as disabled, which sends the message down the unread
                // branch.
                int readed = msg.getReaded() == null ? Constants.EnableState.disabled : msg.getReaded();

                String fromUserId = msg.getFromUserId() == null ? "" : String.valueOf(msg.getFromUserId());

                // Routing: for user type "2" or a message sent by the current user, the group
                // message or extension screen opens; otherwise an unread message opens the message
                // detail screen. A message that is read, was sent by someone else and is not from
                // user type "2" opens the confirm screen.
                if ("2".equals(userType) || StringUtils.isEqual(fromUserId, getCurrentUserId())
                        || Constants.EnableState.enabled.intValue() != readed) {

                    if ("2".equals(userType) || StringUtils.isEqual(fromUserId, getCurrentUserId())) {
                        // Category "3" messages open the extension screen chosen by extension type
                        // instead of the message thread.
                        if ("3".equals(msg.getCategory())) {
                            startActivity(NormalActivity.createExtensionIntent(getActivity(), msg.getExtensionType()));
                        } else {
                            Intent intent = NormalActivity.createGroupMessageIntent(getActivity(), String.valueOf(msg.getId()), groupId);
                            // The parent message is shown only for the user's own reply that has a
                            // non-zero parentId.
                            if (msg.getParentId() != null && msg.getParentId() != 0 && StringUtils.isEqual(fromUserId, getCurrentUserId())) {
                                NormalActivity.putShowParent(intent, true);
                                NormalActivity.putParentId(intent, String.valueOf(msg.getParentId()));
                            }
                            // For type "1069" the extension type is also passed under "text".
                            if ("1069".equals(msg.getType())) {
                                intent.putExtra("text", msg.getExtensionType());
                            }
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = NormalActivity.createMessageDetailIntent(getActivity(), groupId, String.valueOf(msg.getId()), StringUtils.nullToEmpty(msg.getType()));
                        intent.putExtra("text", msg.getExtensionType());
                        startActivity(intent);
                    }
                } else {
                    Intent intent = NormalActivity.createMessageConfirmIntent(getActivity(), String.valueOf(msg.getId()), groupId);
                    if ("1069".equals(msg.getType())) {
                        intent.putExtra("message_type", msg.getType());
                    }
                    startActivity(intent);
                }
                break;
            }

            // Group list reply: it replaces any cached recommendations through showGroups with
            // isCache set to false.
            case 2835: {
                GroupResp groupListResp = (GroupResp) response.getData();
                if (groupListResp != null && groupListResp.getCode() == 1) {
                    showGroups(groupListResp, false);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }

            // File reply: a failed response or a missing surface closes this fragment. The path
            // comes from the request's CategoryRequestData, not from the response, and an empty
            // path stops without opening the file and without finishing.
            case 10753: {
                FileSurfaceResp surfaceResp = (FileSurfaceResp) response.getData();
                if (surfaceResp == null || surfaceResp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    finishSelf();
                    return;
                }
                if (surfaceResp.getSurface() == null) {
                    finishSelf();
                    return;
                }
                CategoryRequestSender.CategoryRequestData data = (CategoryRequestSender.CategoryRequestData) request.getData();
                String path = data.getPath();
                if (StringUtils.isEmpty(path)) {
                    return;
                }
                startActivity(NormalActivity.createFileIntent(getActivity(), path));
                break;
            }

            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Non-OK results and unknown request codes go to the base class; checking isAdded first avoids
     * acting on a detached fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Codes 0, 2 and 3 belong to screens started here; their result data becomes this
            // fragment's result and the fragment finishes, while a null intent is ignored.
            case 0:
            case 2:
            case 3:
                if (data != null) {
                    finishWithResult(data);
                }
                break;

            // Code 1 carries scanned text under "text". Text without the substring "type" is
            // treated as a raw group code, so "abc123" becomes searchGroup("abc123"); any other
            // text is parsed as ScanInfoData JSON.
            case 1:
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }

                if (!text.contains("type")) {
                    String code = text;
                    if (StringUtils.isEmpty(code)) {
                        return;
                    }
                    initHandler();
                    // The Call is kept final so the dialog's cancel listener can cancel this exact
                    // request.
                    final Call request = new GroupManager(getActivity().getApplicationContext())
                            .searchGroup(code, new WeakRefResponseListener(this));
                    progressDialog = UIAction.createProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.add_group_entry_searching));
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            request.cancel();
                        }
                    });
                    progressDialog.show();
                    return;
                }

                ScanInfoData scanInfoData = ScanInfoData.fromJson(text);
                if (scanInfoData == null) {
                    return;
                }
                String type = scanInfoData.getType();
                if (StringUtils.isEmpty(type)) {
                    return;
                }
                // Scan type "1" queries the message by msgId and type "2" queries the file by
                // fileId; any other type is ignored.
                if ("1".equals(type)) {
                    // 消息二维码
                    if (scanInfoData.getMsgId() == null) {
                        return;
                    }
                    String msgId = String.valueOf(scanInfoData.getMsgId());
                    if (StringUtils.isEmpty(msgId)) {
                        return;
                    }
                    initHandler();
                    MessageManager.getInstance(getAppContext()).queryGroupQCode(msgId, getCurrentUserId(), new WeakRefResponseListener(this));
                } else if ("2".equals(type)) {
                    // 文件二维码
                    String fileId = scanInfoData.getFileId();
                    if (StringUtils.isEmpty(fileId)) {
                        return;
                    }
                    initHandler();
                    CategoryRequestSender categoryRequestSender = new CategoryRequestSender(getAppContext());
                    categoryRequestSender.queryFile(fileId, getCurrentUserId(),
                            true, new WeakRefResponseListener(this));
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    /**
     * The back button defers to the activity. Action rows share the id R.id.item and are told
     * apart by tag: search starts with code 3; class, group and course_group start with code 0;
     * scan first asks for the CAMERA permission, and the flow continues in onPermissionsGranted.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.item) {
            String tag = (String) v.getTag();
            if (searchTypeTag.equals(tag)) {
                startActivityForResult(NormalActivity.createSearchIntent(getActivity()), 3);
                return;
            }

            if ("class".equals(tag)) {
                startActivityForResult(NormalActivity.createAddGroupIntent(getActivity(), ""), 0);
            } else if ("group".equals(tag)) {
                startActivityForResult(NormalActivity.createAddGroupIntent(getActivity(), ""), 0);
            } else if ("course_group".equals(tag)) {
                Intent intent = NormalActivity.createCourseGroupIntent(getActivity());
                intent.putExtra("create_course_by_apply ", createCourseByApply);
                startActivityForResult(intent, 0);
            } else if ("scan".equals(tag)) {
                PermissionManager manager = PermissionManager.getInstance();
                // Set before the request on the shared PermissionManager singleton, so the setting
                // applies to this camera request.
                manager.setFinishOnCancel(false);
                manager.requestPermissionsFromFragment(this, Manifest.permission.CAMERA);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            schoolId = bundle.getString("school_id");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing the dialog with the view means no dialog outlives it; clearing the field lets
        // a later search build a new one.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Click positions include header rows, so the header count is subtracted; a negative result
     * means a header was hit, and those rows handle their own clicks. For example, with 5 headers,
     * position 5 is the first group.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            int header = position - ((ListView) parent).getHeaderViewsCount();
            if (header < 0) {
                return;
            }
        }
        GroupInfo groupInfo = (GroupInfo) parent.getItemAtPosition(position);
        // Groups without an id cannot be opened, so the click is ignored.
        if (groupInfo == null || groupInfo.getId() == null) {
            return;
        }

        Intent intent = NormalActivity.createGroupInfoIntent(getActivity(), String.valueOf(groupInfo.getId()), groupInfo.getGroupId(), groupInfo.getName(), groupInfo.getLogo());
        intent.putExtra("is_from_search", true);
        String type = groupInfo.getType();
        if (StringUtils.isEmpty(type)) {
            // A group with no type is opened as type "23"; the result returns with code 2 and is
            // forwarded by onActivityResult.
            type = "23";
        }
        intent.putExtra("group_type", type);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.add_group_entry_title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);

        pullListView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        // Pull-to-refresh and load-more both start disabled; showGroups turns load-more on when a
        // response reports a next page.
        pullListView.setCanRefresh(false);
        pullListView.setCanLoadMore(false);
        pullListView.setCallPullUpWhileScrollTo(10);
        pullListView.setOnRefreshListener(this);
        pullListView.setOnItemClickListener(this);

        listView = pullListView.getRefreshableView();
        // Entry rows are added before any adapter is set, so they sit above every group item.
        addEntries();
        final String userId = getCurrentUserId();
        // The cache file is keyed by the user ID and "course_recommend". A cached response with
        // code 1 fills the list at once, marked as cache; otherwise an empty adapter is attached
        // so the list still has one.
        String fileName = CourseManager.buildCourseFileName(userId, "course_recommend", null, null);
        GroupResp r = Utility.getContentFromCache(getActivity(), userId, fileName, GroupResp.class);
        if (r != null && r.getCode() == 1) {
            showGroups(r, true);
        } else {
            if (adapter == null) {
                adapter = new GroupInfoAdapter(getActivity());
                listView.setAdapter(adapter);
            }
        }
        // Clears the no-more text and hides the load-more footer until data decides otherwise.
        pullListView.setNoMore("");
        pullListView.setLoadMoreVisible(false);

        onDataReady();
    }

    /**
     * The scan row always gets the background without a divider.
     */
    protected void addScanEntry(LayoutInflater inflater) {
        View view = addEntry(inflater, R.drawable.ic_scan, R.string.scan, "scan");
        UIAction.setBackgroundResourceKeepPadding(view, R.drawable.bg_pref_item_divider_none);
    }

    /**
     * With isTimer true, it adds the search row. With false, it adds the non-selectable
     * "course_recommends" section title, which showGroups does once before the first non-empty
     * group list.
     */
    private void setupHeaders(boolean isTimer, boolean hasCreatedGroup) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (isTimer) {
            addSearchEntry(hasCreatedGroup, inflater);
        } else {
            // 推荐
            View v = inflater.inflate(R.layout.list_section_item, listView, false);
            TextView title = (TextView) v.findViewById(R.id.section_title);
            title.setText(R.string.course_recommends);
            listView.addHeaderView(v, null, false);
        }

    }

    /**
     * The row gets no divider only when the user has created no groups and createCourseByApply is
     * still false; otherwise it keeps the divider.
     */
    protected void addSearchEntry(boolean hasCreatedGroup, LayoutInflater inflater) {
        View view = addEntry(inflater, R.drawable.ic_search_group, R.string.search_id, searchTypeTag);
        UIAction.setBackgroundResourceKeepPadding(view, !hasCreatedGroup && !createCourseByApply ? R.drawable.bg_pref_item_divider_none : R.drawable.bg_pref_item_divider);
    }
    /**
     * A contentResId of -1 hides the description line. The view is returned so the caller can
     * change the background of the last row.
     */
    protected View addGroupEntry(LayoutInflater inflater, int resId, int titleResId, int contentResId, String tag) {
        View v = inflater.inflate(R.layout.add_group_entry_2b_entry_item, listView, false);
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        icon.setImageResource(resId);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(titleResId);
        if (contentResId == -1) {
            TextView content = (TextView) v.findViewById(R.id.content);
            content.setVisibility(View.GONE);
        } else {
            TextView content = (TextView) v.findViewById(R.id.content);
            content.setText(contentResId);
        }
        v.setTag(tag);
        v.setOnClickListener(this);
        listView.addHeaderView(v, null, false);
        return v;
    }

    /**
     * Same as addGroupEntry but uses the simpler layout with no description line; the tag drives
     * onClick.
     */
    protected View addEntry(LayoutInflater inflater, int resId, int titleResId, String tag) {
        View v = inflater.inflate(R.layout.add_group_entry_entry_item, listView, false);
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        icon.setImageResource(resId);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(titleResId);
        v.setTag(tag);
        v.setOnClickListener(this);
        listView.addHeaderView(v, null, false);
        return v;
    }

    /**
     * An empty response only makes sure an adapter exists and marks that there is nothing more. A
     * non-empty one adds the section header once and merges items: cached items are appended and
     * remembered, while fresh items first remove the remembered cached objects. For example, cache
     * [A, B] followed by fresh [A2, C] leaves [A2, C].
     */
    private void showGroups(GroupResp response, boolean isCache) {
        List<GroupInfo> resp = response.getGroups();
        if (resp == null || resp.isEmpty()) {
            pullListView.setNoMore("");
            pullListView.setLoadMoreVisible(false);
            if (adapter == null) {
                adapter = new GroupInfoAdapter(getActivity());
                listView.setAdapter(adapter);
            }
        } else {
            // The list is created lazily on the first non-empty response and kept for later
            // merges.
            if (groupList == null) {
                groupList = new ArrayList<>();
            }
            if (!headerAdded) {
                setupHeaders(false, false);
                headerAdded = true;
            }
            if (groupList != null) {
                if (isCache) {
                    cachedGroupList = resp;
                    groupList.addAll(cachedGroupList);
                } else {
                    // removeAll takes out the very objects added from the cache, so fresh data
                    // never appears next to its cached copy.
                    if (cachedGroupList != null) {
                        groupList.removeAll(cachedGroupList);
                        cachedGroupList.clear();
                        cachedGroupList = null;
                    }
                    groupList.addAll(resp);
                }
            }

            pullListView.completeRefresh();

            int currentPage = response.getCurrentPage() == null ? 0 : response.getCurrentPage();

            nextPage = response.getHasNextPage();
            // A null or disabled hasNextPage turns load-more off and passes null as the no-more
            // text; any other value turns load-more on.
            if ((nextPage != null && nextPage.equals(Constants.EnableState.disabled)) || nextPage == null) {
                pullListView.setCanLoadMore(false);
                pullListView.setNoMore(null);
            } else {
                pullListView.setCanLoadMore(true);
            }
            // The adapter is created the first time items exist; later responses only reset its
            // items to the same groupList.
            if (adapter == null) {
                adapter = new GroupInfoAdapter(getActivity());
                adapter.setItems(groupList);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(groupList);
            }
        }
    }
    private void onDataReady() {

    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView pullToRefreshBase) {

    }

    @Override
    public void onRefresh(MGSwipeRefreshListView pullToRefreshBase) {

    }

    /**
     * Renders each GroupInfo in the college_course_item layout: the logo through ImageLoaderUtils,
     * the name, and the extension text in the manager field, with null strings shown as "".
     */
    public class GroupInfoAdapter extends ContextListAdapter<GroupInfo> {

        public GroupInfoAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {

            // Recycled rows reuse the holder stored in the view's tag, which avoids repeated
            // findViewById calls.
            GroupItemViewHolder holder = null;
            if (convertView == null) {
                holder = new GroupItemViewHolder();
                convertView = getInflater().inflate(R.layout.college_course_item, parent, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon_wrapper);
                holder.name = (TextView) convertView.findViewById(R.id.course_name);
                holder.manager = (TextView) convertView.findViewById(R.id.course_manager);
                // 保存 ViewHolder
                convertView.setTag(holder);
            } else {
                holder = (GroupItemViewHolder) convertView.getTag();
            }

            // 取得数据
            GroupInfo t = (GroupInfo) getItem(position);

            // 设置控件
            String iconUrl = t.getLogo();
            ImageLoaderUtils.displayCourseCover(holder.icon, iconUrl);
            holder.name.setText(StringUtils.nullToEmpty(t.getName()));
            holder.manager.setText(StringUtils.nullToEmpty(t.getExtension()));
            return convertView;

        }

        /**
         * Caches the three child views of one row; it is created only when a row is first
         * inflated.
         */
        class GroupItemViewHolder {
            ImageView icon;
            TextView name;
            TextView manager;
        }
    }


}
