/*
 * Loads the members still outstanding on one message, shows them all as selected, and lets the
 * sender remind a chosen subset. onCreate reads the message id, group number and optional type
 * from the arguments. onActivityCreated first shows any cached result, then starts a request
 * chosen by type; replies arrive in handleResponse and go through fillFromResult. Selection is
 * kept in two parallel lists, and the id list is handed to MemberAdapter by reference;
 * refreshSelectAll keeps the select-all header in step. The title-bar button opens an options
 * dialog whose item id picks the channel: an in-app request, shared text, or SMS.
 */
package app.homework;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.HomeworkApi;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.ShareLoginHelper;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.ScoreDetailResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.fragment.BaseListFragment;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.ApkInstallUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Lists the members who have not submitted or read a message and lets the sender remind them.
 */
@FragmentName("HomeworkUnCommitFragment")
public class UnCommitFragment extends BaseListFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OptionsDialog.OnItemSelectedListener {

    /**
     * Compared only against the literals "1006" and "1002"; any other value, including null when
     * the argument is absent, takes the default branches.
     */
    private String messageType;
    private String groupNumber;
    private String messageId;

    private HomeworkApi messageRequest;
    /**
     * The members shown in the list, filled as a copy of selectedList at load time, so both hold
     * the same ScoreUser instances.
     */
    private List<ScoreDetailResp.ScoreUser> unsubmittedList;
    /**
     * Kept parallel to selectedIds: every add or remove must touch both lists, or the checkboxes
     * (driven by ids) and the reminder targets (driven by users) drift apart.
     */
    private List<ScoreDetailResp.ScoreUser> selectedList;
    /**
     * The same list object is passed to the adapter, so changes here appear after
     * notifyDataSetChanged without passing it again.
     */
    private List<Long> selectedIds;
    private MemberAdapter adapter;
    private View selectAllLayout;
    private CheckBox selectAllCheckBox;
    private TextView selectAllText;
    /**
     * Written only by refreshSelectAll; the header click reads it to decide between clearing and
     * filling the selection.
     */
    private boolean allSelected = false;
    /**
     * Holds the SMS confirmation dialog, built on first use and reused afterwards.
     */
    private AlertDialogExt loadingDialog;
    private OptionsDialog remindMenu;
    /**
     * Rebuilt from the selection each time the remind menu opens; the SMS dialog reads it when
     * confirmed.
     */
    private ArrayList<String> phoneNumbers;
    private ContentQueries.Message2 messageRecord;
    /**
     * Filled with the group's name as returned by queryNameByNumber.
     */
    private String workTime;
    private String publishTime;
    private ShareLoginHelper shareHelper;
    private String publisherName;

    @Override
    protected int getTitleResId() {
        return "1006".equals(messageType) ? R.string.un_submit_notice : R.string.un_submit_home_work;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        selectedList = new ArrayList<>();
        selectedIds = new ArrayList<>();
        String userId = getCurrentUserId();
        // The tag string in the key matches the tag passed to the request for the same type below.
        String key = "1006".equals(messageType) ? HomeworkApi.buildCacheKey(userId, "read_members", messageId) :
                HomeworkApi.buildCacheKey(userId, "un_commit", messageId);
        ScoreDetailResp result = Utility.getContentFromCache(getActivity(), userId, key, ScoreDetailResp.class);
        // Shows cached data right away, before the network reply; only code 1 is used.
        if (result != null && result.getCode() == 1) {
            fillFromResult(result);
        }
        // Called before each request this class starts.
        initHandler();
        messageRequest = new HomeworkApi(getActivity().getApplicationContext());
        // Each branch issues a different request; handleResponse tells the replies apart by
        // request id.
        if ("1006".equals(messageType)) {
            messageRequest.loadReadMembers(messageId, userId, 0L, Constants.EnableState.disabled.intValue(), "read_members", true, new WeakRefResponseListener(this));
        } else if ("1002".equals(messageType)) {
            messageRequest.loadUnCommit(userId, messageId, "un_commit", true, new WeakRefResponseListener(this));
        } else {
            messageRequest.loadUnCommitDetail(messageId, getCurrentUserId(), createWeakResponseListener());
        }

        // Looks in the group's messages first and falls back to the approval URI; if both miss,
        // the remind button does nothing.
        messageRecord = ContentQueries.Message2.query(getActivity(), MessageManager.buildGroupUri(groupNumber), messageId, getCurrentUserId());
        if (messageRecord == null) {
            messageRecord = ContentQueries.Message2.query(getActivity(), ContentUris2.ApprovalUri.uri, messageId, getCurrentUserId());
        }
        workTime = ContentQueries.GroupInfo2.queryNameByNumber(getActivity(), ContentUris2.GroupUris.uri, groupNumber, getCurrentUserId());
        // Creation time is in milliseconds; the record's title is used as the publisher name in
        // the reminder text.
        if (messageRecord != null) {
            long t = messageRecord.getCTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(t);
            Date date = calendar.getTime();
            publishTime = DateUtils.formatDate(getActivity(), date);
            publisherName = messageRecord.getTitle();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group:
                // Toggle: when all are selected, both lists are cleared; otherwise every listed
                // member not yet selected is added. Example: 3 listed, 1 selected adds the other
                // 2, refreshSelectAll then sees 3 == 3 and sets allSelected.
                if (allSelected) {
                    if (selectedList != null) {
                        selectedList.clear();
                    }
                    if (selectedIds != null) {
                        selectedIds.clear();
                    }
                } else {
                    if (selectedList == null) {
                        selectedList = new ArrayList<>();
                    }
                    if (selectedIds == null) {
                        selectedIds = new ArrayList<>();
                    }
                    if (unsubmittedList != null && !unsubmittedList.isEmpty()) {
                        for (ScoreDetailResp.ScoreUser user : unsubmittedList) {
                            long id = user.getUserId();
                            // The id check stops a member who is already selected from being added
                            // twice to either list.
                            if (!selectedIds.contains(id)) {
                                selectedIds.add(id);
                                selectedList.add(user);
                            }

                        }
                    }
                }
                refreshSelectAll();
                break;
            case R.id.title_right_btn:
                // No reminder without a selection or without the message record, which supplies
                // time and publisher for the text.
                if (selectedList == null || selectedList.isEmpty()) {
                    return;
                }
                if (messageRecord == null) {
                    return;
                }
                showRemindMenu();
                break;
            default:
                // Other view ids are handled by the base class.
                super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments must be present; a null bundle would throw here.
        messageId = bundle.getString("msg_id");
        groupNumber = bundle.getString("group_number");
        // message_type is optional; when missing, messageType stays null and every type check
        // falls through to the default branch.
        if (bundle.containsKey("message_type")) {
            messageType = bundle.getString("message_type");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lists are cleared, not nulled, so the adapter's references stay valid if the view is
        // rebuilt.
        if (remindMenu != null) {
            remindMenu.clearItems();
            remindMenu = null;
        }
        if(unsubmittedList != null){
            unsubmittedList.clear();
        }
        if (selectedList != null) {
            selectedList.clear();
        }
        if (selectedIds != null) {
            selectedIds.clear();
        }
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores clicks on the select-all header row, which has its own click listener.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }

        ScoreDetailResp.ScoreUser user = (ScoreDetailResp.ScoreUser) parent.getItemAtPosition(position);
        if (user == null) {
            return;
        }
        // Kept as a boxed Long so remove(userId) below removes by value, not by index.
        Long userId = user.getUserId();
        if (userId == null) {
            return;
        }
        if (selectedIds.contains(userId)) {
            selectedIds.remove(userId);
            // Works because the item from the adapter is the same instance that fillFromResult or
            // select-all put into selectedList.
            selectedList.remove(user);
        } else {
            selectedIds.add(userId);
            selectedList.add(user);
        }
        MemberAdapter adapter = getAdapter();
        // Passes the list again and redraws so the row's checkbox reflects the change.
        adapter.setSelectedIds(selectedIds);
        adapter.notifyDataSetChanged();
        refreshSelectAll();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleRightText(view, R.string.remind_title, this);
        // The header is inflated as its own view; the method's view parameter is reused to hold
        // it.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.select_all_view, rootView, false);
        selectAllLayout = view.findViewById(R.id.group);
        selectAllLayout.setOnClickListener(this);
        selectAllCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
        selectAllText = (TextView) view.findViewById(com.huawei.hms.R.id.text);
        selectAllText.setText(R.string.select_all);
        // Stays hidden until refreshSelectAll finds at least one member.
        selectAllLayout.setVisibility(View.GONE);
        UIAction.setBackground(selectAllLayout, R.drawable.bg_notify_list_item);
        // The header is added before the adapter is set, which older ListView versions require.
        rootView.addHeaderView(view, null, false);
        rootView.setAdapter(getAdapter());
    }

    /**
     * Every member in the result starts out selected. Entries replace whatever earlier calls
     * added.
     */
    private void fillFromResult(ScoreDetailResp result) {

        // The read-members type carries users directly; every other type carries relation items,
        // which are copied field by field into new ScoreUser objects.
        if ("1006".equals(messageType)) {
            List<ScoreDetailResp.ScoreUser> users = result.getUsers();
            // A null list returns early, leaving the earlier list, header and title as they were.
            if (users == null) {
                return;
            }
            selectedList.clear();
            selectedIds.clear();

            for (ScoreDetailResp.ScoreUser user : users) {
                selectedList.add(user);
                selectedIds.add(user.getUserId());
            }
        } else {
            List<ScoreDetailResp.ScoreItem> stuReleations = result.getRelations();
            if (stuReleations == null) {
                return;
            }
            selectedList.clear();
            selectedIds.clear();
            for (ScoreDetailResp.ScoreItem item : stuReleations){
                ScoreDetailResp.ScoreUser user = new ScoreDetailResp.ScoreUser();
                user.setName(item.getName());
                user.setMobile(item.getMobile());
                user.setAvatar(item.getAvatar());
                user.setUserId(item.getUserId());

                selectedList.add(user);
                selectedIds.add(item.getUserId());
            }
        }

        MemberAdapter adapter = getAdapter();
        // Copies selectedList, so right after a fill both sizes match and the header reads as all
        // selected.
        if(unsubmittedList == null){
            unsubmittedList = new ArrayList<>();
        }
        unsubmittedList.clear();
        unsubmittedList.addAll(selectedList);
        adapter.setItems(unsubmittedList);
        adapter.setSelectedIds(selectedIds);
        adapter.notifyDataSetChanged();
        refreshSelectAll();
        showUnsubmitNotice();
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies arriving after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // 6656 and 6661 both deliver a member list and are handled the same way.
            case 6656:
                ScoreDetailResp result = (ScoreDetailResp) response.getData();
                if (result != null && result.getCode() == 1) {
                    fillFromResult(result);
                } else {
					UIAction.showResponseError(this,getActivity(), response, 0);
                }
                break;
            case 6658:
            // 6658 and 6662 are handled as submissions: the progress is removed, and on code 1 a
            // toast is shown and the screen closes.
            case 6662:
                dismissLoading();
                BaseResponse baseResponse = (BaseResponse) response.getData();
                if (baseResponse != null && baseResponse.getCode() == 1) {
                    showToast(R.string.action_successful);
                    finishSelf();
                } else {
					UIAction.showResponseError(this,getActivity(), response, 0);
                }
                break;
            case 6661:
                result = (ScoreDetailResp)response.getData();
                if(result != null && result.getCode() == 1){

                    fillFromResult(result);

                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    /**
     * Sends each selected member as an item carrying only a user id, tied to this message; used
     * for types other than "1002" and "1006".
     */
    private void submitRelations() {
        if (StringUtils.isEmpty(messageId)) {
            return;
        }
        if (Utility.isCollectionEmpty(selectedList)) {
            return;
        }
        List<ScoreDetailResp.ScoreItem> relations = new ArrayList<>();
        for (ScoreDetailResp.ScoreUser user : selectedList) {
            ScoreDetailResp.ScoreItem item = new ScoreDetailResp.ScoreItem();
            item.userId = user.getUserId();
            relations.add(item);
        }
        ScoreDetailResp request = new ScoreDetailResp();
        request.message = new ScoreDetailResp.MessageRef();
        request.message.id = messageId;
        request.relations = relations;
        initHandler();
        showProgress(R.string.please_wait);
        messageRequest.submitRelations(request, createWeakResponseListener());
    }

    /**
     * Collects the ids of selected members, skipping null users and null ids; ids is created
     * lazily, so it stays null when none qualify.
     */
    private void submitRemindIds() {
        if (StringUtils.isEmpty(messageId)) {
            return;
        }
        ArrayList<Long> ids = null;
        if (selectedList != null && !selectedList.isEmpty()) {
            for (ScoreDetailResp.ScoreUser user : selectedList) {
                if (user == null) {
                    continue;
                }
                Long userId = user.getUserId();
                if (userId == null) {
                    continue;
                }
                if (ids == null) {
                    ids = new ArrayList<>();
                }
                ids.add(userId);
            }
        }
        if (Utility.isCollectionEmpty(ids)) {
            return;
        }
        initHandler();
        // The second argument is false; the loading shown here is removed in handleResponse.
        showLoadingRes(R.string.submitting_data, false);
        messageRequest.remindUnsubmitted(messageId, ids, new WeakRefResponseListener(this));
    }

    /**
     * Created lazily because both onViewCreated and fillFromResult need it, and either may reach
     * it first.
     */
    private MemberAdapter getAdapter() {
        if (adapter == null) {
            adapter = new MemberAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Compares sizes only. Example: 5 listed and 2 selected gives the select_all_fmt text with 5,
     * an unchecked box and allSelected false. Needs selectAllLayout, so it can only run after
     * onViewCreated.
     */
    private void refreshSelectAll() {
        if (unsubmittedList == null || unsubmittedList.isEmpty()) {
            selectAllLayout.setVisibility(View.GONE);
            return;
        }

        int size = unsubmittedList.size();

        // The header stays visible for any non-empty list, whether or not anything is selected.
        selectAllLayout.setVisibility(View.VISIBLE);
        if (selectedList != null && !selectedList.isEmpty()) {
            if (selectedList.size() == unsubmittedList.size()) {
                selectAllText.setText(R.string.un_select_all);
                selectAllCheckBox.setChecked(true);
                allSelected = true;
            } else {
                selectAllText.setText(getString(R.string.select_all_fmt, size));
                selectAllCheckBox.setChecked(false);
                allSelected = false;
            }
        } else {
            selectAllText.setText(getString(R.string.select_all_fmt, size));
            selectAllCheckBox.setChecked(false);
            allSelected = false;
        }
        // Redraws the rows as well, since every caller has just changed the selection.
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Puts the member count in the title; an empty list shows the plain title. Types other than
     * "1002" use the notice strings.
     */
    private void showUnsubmitNotice() {
        if (unsubmittedList == null || unsubmittedList.isEmpty()) {
            if("1006".equals(messageType)){
                UIAction.setTitle(this, R.string.un_submit_notice);
            } else if("1002".equals(messageType)){
                UIAction.setTitle(this, R.string.un_submit_home_work);
            } else {
                UIAction.setTitle(this, R.string.un_submit_notice);
            }

        } else {
            if("1006".equals(messageType)){
                UIAction.setTitle(this,getString(R.string.un_submit_notice_fmt, unsubmittedList.size()));
            } else if("1002".equals(messageType)){
                UIAction.setTitle(this, getString(R.string.un_submit_home_work_fmt, unsubmittedList.size()));
            } else {
                UIAction.setTitle(this, getString(R.string.un_submit_notice_fmt, unsubmittedList.size()));
            }

        }
    }

    private ShareLoginHelper getShareHelper() {
        if (shareHelper == null) {
            shareHelper = new ShareLoginHelper(getActivity());
        }
        return shareHelper;
    }

    /**
     * The dialog is built once and its items are recycled on reuse. Item ids 0–4 are matched in
     * onItemSelected; id 4 has no case there.
     */
    private void showRemindMenu() {
        if (remindMenu == null) {
            remindMenu = new OptionsDialog(getActivity());
            remindMenu.setOnItemSelectedListener(this);
        } else {
            remindMenu.recycleItems();
        }
        // Members without a mobile number are skipped, so SMS can reach fewer people than are
        // selected.
        phoneNumbers = new ArrayList<>();
        for (ScoreDetailResp.ScoreUser item : selectedList) {
            if (StringUtils.isEmpty(item.getMobile())) {
                continue;
            }
            phoneNumbers.add(item.getMobile());
        }
        remindMenu.addItem(0, R.string.contact_stuff_remind);
        remindMenu.addItem(1, R.string.wei_xin_message_active_title);
        remindMenu.addItem(2, R.string.qq_message_active_title);
        // The SMS item is offered only when at least one selected member has a number.
        if (!phoneNumbers.isEmpty()) {
            remindMenu.addItem(3, R.string.sms_message_active_title);
        }
        remindMenu.addItem(4, R.string.cancel);
        remindMenu.show();

    }

    /**
     * Starts with ": " and joins the non-empty names with the punctuation string. Example: A, B, C
     * gives ": A<sep>B<sep>C"; a single A gives ": A". A null entry makes the whole result "".
     */
    private String buildSelectedNames() {
        if (selectedList == null || selectedList.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(": ");
        for (int i = 0; i < selectedList.size(); i++) {
            ScoreDetailResp.ScoreUser item = selectedList.get(i);
            if (item == null) {
                return "";
            }
            String name = item.getName();
            if (!StringUtils.isEmpty(name)) {
                sb.append(name);
                if (selectedList.size() == 1) {
                    continue;
                }

                if (i != (selectedList.size() - 1)) {
                    sb.append(getString(R.string.punctuation_format_string));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Selections from any other dialog are ignored.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (dialog == remindMenu) {
            switch (item.getId()) {
                case 0:
                    // Types "1002" and "1006" send the selected ids; every other type posts
                    // relation items instead.
                    if(!("1002".equals(messageType) || "1006".equals(messageType))){
                        submitRelations();
                    } else {
                        submitRemindIds();
                    }
                    break;
                case 2:
                // Items 1 and 2 build the same text; item 2 uses the other platform key and also
                // sets a title and a link.
                case 1: {
                    String name;
                    if ("1006".equals(messageType)) {
                        ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.uri, groupNumber, getCurrentUserId());
                        if (groupInfo == null) {
                            // If the group is not found locally, nothing is shared.
                            return;
                        }
                        name = getString(R.string.un_submit_notice_content_fmt,
                                StringUtils.nullToEmpty(publishTime),
                                groupInfo.getName(),
                                StringUtils.nullToEmpty(publisherName),
                                getString(R.string.app_name));
                    } else if ("1002".equals(messageType)) {
                        // For this type the joined names become the last format argument.
                        name = buildSelectedNames();
                        name = getString(R.string.home_work_remind_tip,
                                StringUtils.nullToEmpty(publishTime),
                                StringUtils.nullToEmpty(workTime),
                                StringUtils.nullToEmpty(publisherName),
                                name);
                    } else {
                        ContentQueries.AppInfo2 appInfo = ContentQueries.AppInfo2.query(getActivity(), getCurrentUserId(), messageType);
                        name = getString(R.string.unread_fmt,
                                StringUtils.nullToEmpty(UserInfo.getInstance().getName()),
                                StringUtils.nullToEmpty(appInfo == null ? null : appInfo.getName()),
                                buildSelectedNames());
                    }
                    ShareLoginHelper.ShareParams shareParams = new ShareLoginHelper.ShareParams();
                    String platkey = item.getId() == 2 ? "QQ" : "Wechat";
                    if ("QQ".equals(platkey)) {
                        shareParams.setTitle(getString(R.string.app_name));
                        shareParams.setUrl(ApiUrls.getDefaultUrl());
                        shareParams.setTitleUrl(ApiUrls.getDefaultUrl());
                    }
                    shareParams.setText(name);
                    getShareHelper().share(getActivity(), shareParams, platkey);
                    break;
                }
                // The confirm dialog is built once, but its listener reads messageType,
                // phoneNumbers and the other fields at click time, so it always uses the latest
                // selection.
                case 3: {
                    if (phoneNumbers == null || phoneNumbers.isEmpty()) {
                        return;
                    }
                    if (loadingDialog == null) {
                        loadingDialog = UIAction.createDialog(getActivity());
                        loadingDialog.setMessage(getString(R.string.send_sms_remind));
                        loadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                        loadingDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String name;
                                if ("1006".equals(messageType)) {
                                    ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.uri, groupNumber, getCurrentUserId());
                                    if (groupInfo == null) {
                                        return;
                                    }
                                    name = getString(R.string.un_submit_notice_content_fmt,
                                            StringUtils.nullToEmpty(publishTime),
                                            groupInfo.getName(),
                                            StringUtils.nullToEmpty(publisherName),
                                            getString(R.string.app_name));
                                }  else if ("1002".equals(messageType)) {
                                    // Unlike the share path, the SMS text for this type passes an
                                    // empty string instead of the member names.
                                    name = getString(R.string.home_work_remind_tip,
                                            StringUtils.nullToEmpty(publishTime),
                                            StringUtils.nullToEmpty(workTime),
                                            StringUtils.nullToEmpty(publisherName),
                                            "");
                                }  else {
                                    ContentQueries.AppInfo2 appInfo = ContentQueries.AppInfo2.query(getActivity(), getCurrentUserId(), messageType);
                                    name = getString(R.string.unread_fmt,
                                            StringUtils.nullToEmpty(UserInfo.getInstance().getName()),
                                            StringUtils.nullToEmpty(appInfo == null ? null : appInfo.getName()),
                                            buildSelectedNames());
                                }
                                // Every collected number receives the same text in one call.
                                ApkInstallUtils.sendSms(getActivity(), phoneNumbers.toArray(new String[phoneNumbers.size()]), name);

                            }
                        });
                        loadingDialog.setDialogType(DialogInterface.BUTTON_POSITIVE);
                    }
                    loadingDialog.show();
                    break;
                }
            }
        }
    }

    /**
     * Shows avatar, name and mobile for each member, with the checkbox checked when the member's
     * id is in the shared id list.
     */
    public class MemberAdapter extends ContextListAdapter<ScoreDetailResp.ScoreUser> {

        private List<Long> selectedIds;

        public MemberAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(int position, View view, ViewGroup parent) {
            GridItemViews.GroupMemberViewHolder holder;
            // Builds the row and view holder only when no recycled view is given; otherwise it
            // reuses the holder stored in the view's tag.
            if (view == null) {
                holder = new GridItemViews.GroupMemberViewHolder();
                view = getInflater().inflate(R.layout.group_member_list_item, parent, false);
                holder.initViews(view);
                view.setTag(holder);
            } else {
                holder = (GridItemViews.GroupMemberViewHolder) view.getTag();
            }
            ScoreDetailResp.ScoreUser user = (ScoreDetailResp.ScoreUser) getItem(position);
            ImageLoaderUtils.displayUserAvatar(holder.avatarView, user.getAvatar());
            holder.nameView.setText(StringUtils.nullToEmpty(user.getName()));
            holder.mobileView.setText(StringUtils.nullToEmpty(user.getMobile()));
            boolean selected = false;
            Long id = user.getUserId();
            // contains compares Long values with equals, so a different boxed instance with the
            // same id still matches.
            if (selectedIds != null && selectedIds.contains(id)) {
                selected = true;
            }
            holder.checkBox.setChecked(selected);
            return view;
        }

        /**
         * Keeps the given list itself, so later changes to it show on the next redraw.
         */
        public void setSelectedIds(List<Long> selectedIds) {
            this.selectedIds = selectedIds;
        }
    }
}
