/*
 * Builds and sends a work-order message for a group, either creating one (workAction 1, the
 * default) or editing the one named by the "msg_id" argument (workAction 2). On activity creation
 * it loads the message to edit, first from local content queries and then from the server, and
 * requests two category lists whose responses fill the priority and category pickers. Choices from
 * pickers and child screens (app, customer, executors, plan date) are written into the shared
 * workInfo and shown in the row views. submitMessage validates through buildMessage, which
 * serializes workInfo into the message JSON, and sendPendingMessage then publishes or updates it.
 * hasExecutorAccess, computed in initViews, controls row visibility, publish mode and whether
 * executors are attached.
 */
package cn.soldalix.groups.ui.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.data.WorkOrder;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 调研(创建调研-CRM)
 */
@FragmentName("PublishResearchWorkFragment")
public class PublishResearchWorkFragment extends PublishMessageFragment implements PickerBase.PickerEventListener {

    private TextView priorityView;
    private TextView appView;
    private TextView customerView;
    private DatePicker datePicker;
    private TextView executorView;
    private TextView planTimeView;
    private TextView categoryView;
    /**
     * Chosen executors, filled from the stored message members, the executor selection screen or
     * the app-persons response; may be null.
     */
    private List<GroupRelationInfo> members;
    /**
     * True when ContentQueries reports the current user as a group manager; it must be set in
     * initViews before buildMessage reads it.
     */
    private boolean hasExecutorAccess;
    private OptionsDialog priorityPicker;
    private Date selectedDate;
    private OptionsDialog categoryPicker;
    /**
     * Holds every selection as ids and names; when editing it is replaced wholesale by
     * WorkOrder.parse of the stored JSON.
     */
    private WorkOrder workInfo = new WorkOrder();
    /**
     * 1 creates a new message; any other value goes through updateMessage, and 2 also switches
     * titles, required fields and visible rows to edit mode.
     */
    private int workAction = 1;
    /**
     * Id of the message to edit; when non-empty onActivityCreated loads it, and buildMessage
     * copies it into the message id in edit mode.
     */
    private String msgId;
    /**
     * Stored text of the edited message, copied into editText by fillWorkFields.
     */
    private String contentText;

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_research_work;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults stay, so the screen opens in create mode with no message
        // to load.
        Bundle bd = getArguments();
        if (bd != null) {
            workAction = bd.getInt("workAction", 1);
            msgId = bd.getString("msg_id");
        }
    }

    @Override
    protected int getTitleResId() {
        // Four titles come from messageType and workAction; for example type "1306" with
        // workAction 2 gives the alter-bug title, and any other type with workAction 1 gives the
        // plain research title.
        if ("1306".equals(messageType))
            return workAction == 2 ? R.string.publish_alter_bug_title : R.string.publish_bug_title;
        return workAction == 2 ? R.string.publish_alter_research_title : R.string.publish_research_title;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

    }

    /**
     * Each row is bound through findAndBindItem, which makes this fragment the click listener and
     * returns the row's value TextView for later updates.
     */
    private void initViews(View view) {
        priorityView = findAndBindItem(view, R.id.work_priority_item, R.string.research_priority, false);
        categoryView = findAndBindItem(view, R.id.category_item, R.string.category, false);
        appView = findAndBindItem(view, R.id.app_item, R.string.crm_contract_product_section, false);
        customerView = findAndBindItem(view, R.id.customer_item, R.string.research_source, true);
        executorView = findAndBindItem(view, R.id.execute_person_item, R.string.approval_executor_title, false);
        planTimeView = findAndBindItem(view, R.id.plan_time_end, R.string.publish_read_task_date, false);
        // 申批人
        hasExecutorAccess = ContentQueries.Member.isManager(getActivity(), groupNumber, getUserId(), getUserId());
        // In edit mode the executor and plan-time rows are forced visible; in create mode they are
        // hidden only for non-managers and otherwise keep their layout visibility.
        if (workAction == 2) {
            view.findViewById(R.id.execute_person_item).setVisibility(View.VISIBLE);
            view.findViewById(R.id.plan_time_end).setVisibility(View.VISIBLE);
        } else {
            if (!hasExecutorAccess) {
                view.findViewById(R.id.execute_person_item).setVisibility(View.GONE);
                view.findViewById(R.id.plan_time_end).setVisibility(View.GONE);
            }
        }
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // The date picker starts at the current date until the user confirms another one.
        datePicker.setDate(new Date());

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    protected void submitMessage() {
        // buildMessage shows its own toast and returns null when a required field is missing, so
        // nothing more is needed here.
        Message message = buildMessage(true);
        if (message == null) {
            return;
        }
        hideInputMethod();
        message.setGroupId(getGroupNumber());
        Utility.fillMessageSender(message);
        fillExtraInfo(message);
        // Marks the message type as an update so the edited message is sent as a change, not a new
        // message.
        if (workAction == 2) {
            message.setMsgType("update");
        }
        List<Media> medias = message.getMedias();
        // hasChapterInfo returns true in this class, so this branch always runs.
        if (hasChapterInfo()) {
            showProgressDialog(R.string.submitting_data, false);
            initHandler();
            // Both paths store the message in pendingMessage, which sendPendingMessage reads;
            // messages with media go through the inherited sendAfterCheck first.
            if (medias == null || medias.isEmpty()) {
                pendingMessage = message;
                sendPendingMessage();
            } else {
                pendingMessage = message;
                sendAfterCheck();
            }
        }
    }

    @Override
    protected void sendPendingMessage() {
        // workAction 1 publishes a new message and any other value updates the existing one; the
        // reply returns to handleResponse through a weak listener.
        if (workAction == 1)
            MessageManager.getInstance(getAppContext()).publishMessage(pendingMessage, getUserId(), new WeakRefResponseListener(this));
        else
            MessageManager.getInstance(getAppContext()).updateMessage(pendingMessage, getUserId(), new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // Lookup order is the group message table, then the approval table, then a server request
        // whose reply (id 1034) re-reads the group table in handleResponse.
        if (StringUtils.isNotEmpty(msgId)) {
            ContentQueries.Message2 msg = ContentQueries.Message2.queryMessage(getActivity(), MessageManager.buildGroupUri(groupNumber), msgId, getUserId());
            if (msg == null) {
                msg = ContentQueries.Message2.queryMessage(getActivity(), ContentUris2.ApprovalUri.CONTENT_URI, msgId, getUserId());
            }
            if (msg == null) {
                showProgressDialog(R.string.loading_data, true);
                MessageManager.getInstance(getAppContext()).loadGroupMessageById(msgId, groupNumber, getUserId(), this);
            } else {
                applyMsgDetail(msg);
            }
        }
        initHandler();
        CategoryRequest categoryRequest = new CategoryRequest(getAppContext());
        // Both category queries share request id 1280 in handleResponse and are told apart by the
        // type in their params: "164" builds the priority picker and "241" the category picker.
        categoryRequest.queryCategoryListByGroup(getUserId(), 0L, "164", groupNumber, true, new WeakRefResponseListener(this));
        categoryRequest.queryCategoryListByGroup(getUserId(), 0L, "241", groupNumber, true, new WeakRefResponseListener(this));
    }

    /**
     * Does nothing until an app is chosen; the reply (id 3876) replaces members through
     * setMembers. Called after picking an app and when an edited message has no stored executors.
     */
    public void loadAppPersons() {
        if (workInfo.getAppCategoryId() != null) {
            initHandler();
            showLoading(R.string.loading_data);
            new CRMRequestSender(getAppContext()).queryAppPersons(groupNumber, String.valueOf(workInfo.getAppCategoryId()), new WeakRefResponseListener(this));
        }
    }

    /**
     * Members are set before fillWorkFields runs, because fillWorkFields checks them to decide
     * whether to load app persons.
     */
    private void applyMsgDetail(ContentQueries.Message2 msg2) {
        contentText = msg2.getContent();

        List<ContentQueries.MessageMember> memberInfo2s = (List) ContentQueries.MessageMember.queryMessagesByMsgId(
                ContentUris2.MessageMemberUri.CONTENT_URI, getActivity(), msgId, getUserId());
        members = convertMembers(memberInfo2s);
        setMembers(members);
        String str = msg2.getMJson();
        // workInfo is kept as it was when the stored JSON is empty.
        if (!StringUtils.isEmpty(str)) {
            workInfo = WorkOrder.parse(str);
        }

        fillWorkFields();
    }

    private void fillWorkFields() {
        // Only edit mode fills the rows; in create mode they are filled by user selections and by
        // the first picker items.
        if (workAction == 2) {
            priorityView.setText(StringUtils.emptyIfNull(workInfo.getPriorityName()));
            categoryView.setText(StringUtils.emptyIfNull(workInfo.getTypeName()));
            // commitTime is kept in storage format in workInfo and reformatted for display here.
            if (StringUtils.isNotEmpty(workInfo.commitTime)) {
                Date d = DateUtils.parseDate(getActivity(), workInfo.commitTime);
                planTimeView.setText(DateUtils.formatDisplayDate(getActivity(), d));
            }
            appView.setText(StringUtils.emptyIfNull(workInfo.getAppCategoryName()));
            customerView.setText(StringUtils.emptyIfNull(workInfo.getClientName()));
            workInfo.getStatus();
            editText.setText(StringUtils.emptyIfNull(contentText));
            // With no stored executors, the app's persons are fetched as the executor list.
            if (Utility.isEmpty((Collection) members)) {
                loadAppPersons();
            }
        }
    }

    /**
     * Returns null for null or empty input and skips "creator" entries, so a list with only
     * creators gives an empty list, not null.
     */
    protected List<GroupRelationInfo> convertMembers(List<ContentQueries.MessageMember> memberInfo2s) {
        if (memberInfo2s == null || memberInfo2s.isEmpty()) {
            return null;
        }
        List<GroupRelationInfo> list = new ArrayList<>();
        for (ContentQueries.MessageMember m : memberInfo2s) {
            if ("creator".equals(m.getType())) {
                continue;
            }
            GroupRelationInfo info = new GroupRelationInfo();
            info.setUserId(m.getMuId());
            info.setName(m.getName());
            info.setAvatar(m.getAvatar());
            info.setId(Long.valueOf(m.getMId()));
            info.setType(m.getType());
            info.setUserType(m.getUType());
            info.job = m.job;
            info.value = m.getValue();
            list.add(info);
        }
        return list;

    }


    private void setMembers(List<GroupRelationInfo> list) {
        this.members = list;
        // The label changes only for a non-empty list, so setting null or an empty list clears
        // members but leaves the old count text.
        if (members != null && !members.isEmpty()) {
            executorView.setText(getString(R.string.publish_notice_members_fmt,
                    members.size()));
        }
    }

    @Override
    protected int getInputHintResId() {
        if ("1306".equals(messageType))
            return R.string.bug_content_hint;
        return R.string.work_content_hint;
    }

    @Override
    protected int getEmptyContentError() {
        if ("1306".equals(messageType))
            return R.string.bug_content_empty_toast;
        return R.string.work_content_empty_toast;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected Message buildMessage(boolean post) {
        // Checks run in order (priority, type, app), and only the first missing field is reported.
        if (workInfo.getPriorityId() == null) {
            showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.research_priority));
            return null;
        }
        if (workInfo.typeId == null) {
            showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.category));
            return null;
        }
        if (workInfo.getAppCategoryId() == null) {
            showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_product_section));
            return null;
        }
        if (workAction == 2) {
            // validateInputRes returning true aborts the build; edit mode also needs a plan time
            // and at least one executor.
            if (validateInputRes(workInfo.commitTime, 1, R.string.plan_time)
                    || validateInputRes(members, 1, R.string.crm_project_principle)) {
                return null;
            }
        }

        // The inherited builder also validates the content text and may return null.
        Message message = super.buildMessage(post);
        if (message == null) {
            return null;
        }
        message.setType(getMessageType());
        message.setGroupId(getGroupNumber());
        Utility.fillMessageSender(message);
        Utility.fillMessageFromCache(getActivity(), message, getGroupNumber(), getUserId());

        // Edits and managers use publish mode "4"; other users use "3".
        if (workAction == 2 || hasExecutorAccess) {
            message.setPublishMode("4");
        } else {
            message.setPublishMode("3");
        }

        message.setRefId(MessageManager.getMessage());

        message.version = "2";

        // In edit mode the id comes from msgId, and display fields are nulled so they are left out
        // of the serialized JSON; these nulls stay in workInfo after this call.
        if (workAction == 2) {
            if (!StringUtils.isEmpty(msgId)) {
                message.setId(Long.parseLong(msgId));
            }
            workInfo.setAppCategoryName(null);
            workInfo.setStatus(null);
            workInfo.setFromUserId(null);
            workInfo.setClientTypeName(null);
            workInfo.setContent(null);
            workInfo.setGroupId(null);
            workInfo.setPriorityName(null);
            workInfo.setClientName(null);
            message.setFromUserName(null);
        }

        // Executors are attached only for managers with a non-empty list, so non-managers never
        // send toUsers.
        if (hasExecutorAccess && Utility.isNotEmpty((Collection<?>) members)) {
            ArrayList<PraiseInfo> executors = buildExecutors(members);
            if (executors == null) {
                return null;
            }
            message.setToUsers(executors);
        }
        // 添加扩展字段
        message.setMsgJson(workInfo.toJson());
        return message;
    }

    /**
     * Members with an empty userId are skipped; each other member becomes a PraiseInfo whose type
     * is finally set to "executor", overriding the copied type.
     */
    public ArrayList<PraiseInfo> buildExecutors(List<GroupRelationInfo> members) {
        ArrayList<PraiseInfo> ids = new ArrayList<>();
        for (GroupRelationInfo info : members) {
            if (StringUtils.isEmpty(info.getUserId())) {
                continue;
            }
            PraiseInfo pi = new PraiseInfo();
            pi.setUserId(Long.valueOf(info.getUserId2()));
            pi.setName(info.getName());
            pi.setAvatar(info.getAvatar());
            pi.setId(info.getId());
            pi.setType(info.getType2());
            pi.setUserType(info.getUserType());
            pi.job = info.job;
            // value is optional and parsed as a float only when present.
            if (StringUtils.isNotEmpty(info.value)) {
                pi.setValue(Float.valueOf(info.value));
            }
            pi.setType("executor");
            ids.add(pi);
        }
        return ids;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.work_priority_item) {
            // Both pickers stay null until their category response arrives, so an early tap only
            // shows a loading toast.
            if (priorityPicker == null) {
                showToast(R.string.loading_data);
                return;
            }
            priorityPicker.show();
        } else if (id == R.id.end_time_item) {
            if (datePicker != null) {
                datePicker.show();
            }
        } else if (id == R.id.app_item) {
            startActivityForResult(SelectAppsFragment.newIntent(getActivity(), groupNumber), 16387);
        } else if (id == R.id.customer_item) {
            openCustomerPicker(getString(R.string.research_source));
        } else if (id == R.id.execute_person_item) {
            // Executors depend on the chosen app, so the selection screen opens only after an app
            // is set.
            if (workInfo.getAppCategoryId() == null) {
                showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_product_section));
                return;
            }
            // Request codes 16387, 16389 and 16391 launched here are matched in onActivityResult.
            startActivityForResult(SelectExecutorFragment.newIntent(getActivity(), groupId, groupName, groupNumber, members),
                    16391);
        } else if (id == R.id.plan_time_end) {
            if (datePicker != null) {
                datePicker.show();
            }
        } else if (id == R.id.category_item) {
            if (categoryPicker == null) {
                showToast(R.string.loading_data);
                return;
            }
            categoryPicker.show();
        } else {
            super.onClick(v);
        }
    }

    /**
     * optional chooses between the optional and required hint on the row; the returned view is the
     * row child with id value.
     */
    private TextView findAndBindItem(View view, int view_id, int titleResId, boolean optional) {
        View item = view.findViewById(view_id);
        UIAction.setItemTitle(item, titleResId);
        if (optional) {
            UIAction.setItemHint(item, R.string.hint_optional);
        } else {
            UIAction.setItemHint(item, R.string.hint_should);
        }
        item.setOnClickListener(this);
        return (TextView) item.findViewById(R.id.value);
    }


    private void openCustomerPicker(String category) {
        Intent intent = NormalActivity.createSelectClientIntent(getActivity(),
                getGroupId(), getGroupNumber(), getGroupName());
        intent.putExtra("title", category);
        // The customer result comes back under 16389 and shares handling with 16388.
        startActivityForResult(intent, 16389);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped before any view is
        // touched.
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            switch (requestCode) {
                case 16386:
                    String text = data.getStringExtra("category_name");
                    String categoryId = data.getStringExtra("category_id");
                    if (!StringUtils.isEmpty(categoryId)) {
                        workInfo.setPriorityId(Long.valueOf(categoryId));
                    }
                    priorityView.setText(StringUtils.emptyIfNull(text));
                    break;

                // The app arrives as JSON text from SelectAppsFragment; storing its id also starts
                // loadAppPersons, whose reply replaces the executor list.
                case 16387:
                    String txt = data.getStringExtra("text");

                    if (StringUtils.isEmpty(txt)) {
                        return;
                    }
                    CategoryResp.Category bean = CategoryResp.Category.fromJson(txt);
                    if (bean == null) {
                        return;
                    }
                    String id = String.valueOf(bean.getId());
                    String value = bean.getValue();
                    if (!StringUtils.isEmpty(id)) {
                        workInfo.setAppCategoryId(Long.valueOf(id));
                        workInfo.setAppType(value);
                    }
                    appView.setText(bean.getName());
                    loadAppPersons();
                    break;
                case 16388:
                // Only the client id is kept in workInfo; the name is shown but not stored.
                case 16389:
                    String txt3 = data.getStringExtra("text");

                    if (StringUtils.isEmpty(txt3)) {
                        return;
                    }
                    GroupBaseInfo resp = CrmClientInfoResp.ClientInfo.parseJson(txt3);
                    if (resp == null) {
                        return;
                    }
                    workInfo.setClientId(resp.getId());
                    customerView.setText(StringUtils.emptyIfNull(resp.getName()));
                    break;
                case 16391:
                    // A JSON parse failure is printed and members stay unchanged.
                    String text2 = data.getStringExtra("text");
                    try {
                        List<GroupRelationInfo> re = Utility.parseJsonList(text2, GroupRelationInfo.class);
                        setMembers(re);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 16390:  //工时
                    // The unit text is stripped before parsing; for example the number 3 followed
                    // by the unit string is stored as 3.0.
                    String workTime = data.getStringExtra("workload");
                    workTime = workTime.replace(getString(R.string.workload_date_unit), "");
                    double wt = Double.valueOf(workTime);
                    workInfo.setWorkload(wt);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            // Cancelled and other non-OK results go to the parent class unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are ignored.
        if (!isAdded())
            return;
        Request requet = response.getRequestInfo();
        int requestId = requet.getRequestId();
        switch (requestId) {
            case 1280:
                CategoryResp mCategoryResp = (CategoryResp) response.getData();
                CategoryRequest.CategoryParams params = (CategoryRequest.CategoryParams) requet.getData();
                // A failed code or an empty list leaves the matching picker null, so its row keeps
                // showing the loading toast.
                if (mCategoryResp != null && mCategoryResp.getCode() == 1) {
                    ArrayList<CategoryResp.Category> list = mCategoryResp.getCategorys();
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    String categoryId = params.getType();
                    if ("164".equals(categoryId))
                        setupPriorityPicker(list);
                    else if ("241".equals(categoryId))
                        setImages(list);
                }
                break;
            case 3876:
                hideLoading();

                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    setMembers(resp.persons);
                }
                break;
            case 1034:
                hideLoading();
                // After the server load the message is re-read from the local group table only,
                // then applied as if it had been found locally.
                BaseResp2 resp2 = (MessageListResp) response.getData();
                if (resp2 != null && resp2.getCode() == 1) {
                    ContentQueries.Message2 msgInfo =
                            ContentQueries.Message2.queryMessage(getActivity(), MessageManager.buildGroupUri(groupNumber), msgId, getUserId());
                    if (msgInfo != null) {
                        applyMsgDetail(msgInfo);
                    }
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Builds the category picker; each option uses the category id as its int key and carries the
     * category as its tag.
     */
    private void setImages(ArrayList<CategoryResp.Category> list) {
        categoryPicker = OptionsDialog.create(getActivity());
        if (Utility.isNotEmpty((Collection<?>) list)) {
            for (CategoryResp.Category category : list) {
                categoryPicker.addItem(category.getId().intValue(), category.getName(), category);
            }
            categoryPicker.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                    CategoryResp.Category category = (CategoryResp.Category) item.getTag();
                    setCategory(category);
                }
            });
            // In create mode the first category is preselected so the type check in buildMessage
            // passes by default.
            if (workAction == 1) {
                setCategory(list.get(0));
            }
        }
    }

    private void setCategory(CategoryResp.Category category) {
        String categoryId = String.valueOf(category.getId());
        // String.valueOf of a null id gives "null", which is not empty, so the id is expected to
        // be non-null here.
        if (!StringUtils.isEmpty(categoryId)) {
            workInfo.setTypeId(Long.valueOf(categoryId));
        }
        categoryView.setText(StringUtils.emptyIfNull(category.getName()));
    }

    /**
     * Built like the category picker; in create mode the first priority is preselected.
     */
    private void setupPriorityPicker(ArrayList<CategoryResp.Category> list) {
        priorityPicker = OptionsDialog.create(getActivity());
        if (Utility.isNotEmpty((Collection<?>) list)) {
            for (CategoryResp.Category category : list) {
                priorityPicker.addItem(category.getId().intValue(), category.getName(), category);
            }
            priorityPicker.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                    CategoryResp.Category category = (CategoryResp.Category) item.getTag();
                    setPriorityCategory(category);
                }
            });
            if (workAction == 1)
                setPriorityCategory(list.get(0));
        }
    }

    private void setPriorityCategory(CategoryResp.Category category) {
        String categoryId = String.valueOf(category.getId());
        if (!StringUtils.isEmpty(categoryId)) {
            workInfo.setPriorityId(Long.valueOf(categoryId));

        }
        priorityView.setText(StringUtils.emptyIfNull(category.getName()));
    }

    @Override
    public void onConfirm() {
        // A null date is ignored and the picker stays open; otherwise the date is stored both as
        // display text and as commitTime in storage format.
        Date time = datePicker.getDate();
        if (time == null) {
            return;
        }
        selectedDate = time;
        planTimeView.setText(DateUtils.formatDisplayDate(getActivity(), selectedDate));
        workInfo.commitTime = DateUtils.formatDateTime(getActivity(), selectedDate);
        datePicker.hide();
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onPanelStateChanged(int i) {
        // The date picker is dismissed whenever the input panel changes state, so it does not
        // overlap the panel.
        super.onPanelStateChanged(i);
        if (datePicker != null)
            datePicker.dismiss();
    }
}
