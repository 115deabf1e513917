/*
 * Fragment screen for grading one student against a staged list of appraisal items, either
 * creating a new evaluation (selectType 1) or opening an existing one (selectType 2). onCreate
 * reads the arguments, onActivityCreated starts the matching load, and handleResponse fills
 * scoreMap with values already chosen before bindData flattens grouped items into section titles
 * and entries for EvaluateAdapter. Tapping an entry opens either the category OptionsDialog
 * (methodType "1") or a text-entry activity (methodType "2"), and each result is stored in
 * scoreMap under the entry's id. The footer row edits teacherComment, and submit serializes
 * scoreMap plus teacherComment into a Message that MessageManager sends or updates.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.EvaluateService;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupAppraisalResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.adapter.SectionListAdapter;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@FragmentName("AddEvaluateStageFragment")
public class AddEvaluateStageFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener, OptionsDialog.OnItemSelectedListener, DialogInterface.OnClickListener {
    /*班级id*/
    private String groupNumber;
    /*学生id*/
    private String contactId;
    /*学生名字*/
    private String contactName;

    /**
     * Passed to loadAppraisalResult in edit mode and set as the submitted message's type.
     */
    private String messageType;
    /**
     * Parsed with Long.valueOf in buildSubmitMessage, so it must hold a numeric string by then; in
     * edit mode it is replaced by the loaded result's subjectId.
     */
    private String metaDataKey;

    /**
     * Exit confirmation; onClick(DialogInterface) compares the dialog by identity against this
     * field to decide whether to finish.
     */
    private AlertDialogExt confirmDialog;
    /**
     * Set by onItemClick; while true the back button asks for confirmation instead of leaving
     * directly.
     */
    private boolean edited;

    /**
     * Title line inside the list header; filled by bindData from resp.title.
     */
    private TextView headerText;
    /**
     * Header container, hidden until bindData receives a non-empty title.
     */
    private View headerView;

    // 评价方式 1:等级,2:分数
    private String methodType;
    // 评价等级列表
    private List<CategoryResp.Category> categories;
    // Submit提交的内容
    private Map<Long, GroupAppraisalResp.AppraisalItem> scoreMap = new HashMap<Long, GroupAppraisalResp.AppraisalItem>();

    /**
     * Clickable teacher-comment footer row; it carries id R.id.item, which is how onClick
     * recognizes taps on it.
     */
    private View footerView;
    /**
     * Arrow of the footer row, hidden in handleResponse when the user has no permission to edit.
     */
    private View footerItem;

    /**
     * Label of the footer row.
     */
    private TextView keyView;
    /**
     * Shows the teacher comment or the waiting text; it is null until addFooterViews runs, so
     * every writer of it depends on that call having happened.
     */
    private TextView valueView;

    /*评语*/
    private GroupAppraisalResp.AppraisalItem teacherComment;
    /**
     * Created lazily by getEvaluateService.
     */
    private EvaluateService evaluateService;

    /**
     * Identifies the evaluation loaded in edit mode; when non-empty it is also parsed to a Long
     * and set as the id of the submitted message.
     */
    private String messageId;
    /**
     * Filled from the edit-mode response; until then it is false, so in edit mode entries and the
     * footer stay inert.
     */
    private boolean hasAuth;
    //view选择的类型 1:添加,2:编辑
    private int selectType;

    /**
     * The tapped list and position are kept because the chosen value arrives later, through the
     * popup callback or onActivityResult, and the row item is read back from them there.
     */
    private AdapterView<?> selectedView;
    private int selectedPosition;
    /**
     * Receives one header, the adapter, then two footers, in that order.
     */
    private ListView listView;
    /**
     * Inflates the list layout whose ListView is looked up in onViewCreated.
     */
    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    /**
     * Created on first use by getAdapter and reused for every bindData call.
     */
    private EvaluateAdapter adapter;
    /**
     * Kept so the confirm button can be added to the title bar later, once the edit-mode response
     * grants permission.
     */
    private View rootView;

    /**
     * Holds the flattened list of section titles and entries after bindData.
     */
    private List<GroupAppraisalResp.AppraisalItem> items;

    /**
     * Built once on first use; its options are taken from categories at that moment.
     */
    private OptionsDialog categoryPopup;


    /**
     * Adds two non-selectable footers: a section spacer and the teacher-comment row whose tap
     * opens the comment editor with request code 101.
     */
    private void addFooterViews() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.list_section_item, listView, false);
        listView.addFooterView(view, listView, false);

        view = inflater.inflate(R.layout.evaluate_stage_footer_view, listView, false);

        footerView = view.findViewById(R.id.item);
        footerView.setOnClickListener(this);
        footerView.setVisibility(View.VISIBLE);

        keyView = (TextView) view.findViewById(R.id.key);
        keyView.setText(R.string.teacher_evaluate);
        valueView = (TextView) view.findViewById(R.id.value);
        valueView.setText(getString(R.string.grow_evaluate_state_wait));
        footerItem = view.findViewById(R.id.arrow);

        UIAction.setBackgroundRes(footerView, R.drawable.bg_pref_item_divider_none);

        listView.addFooterView(view, listView, false);
    }

    /**
     * The header is added before setAdapter in onViewCreated, and it is counted by
     * getHeaderViewsCount, which onItemClick subtracts.
     */
    private void addHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.evaluate_stage_header_view, listView, false);
        headerView = view.findViewById(R.id.item);
        headerView.setVisibility(View.GONE);

        headerText = (TextView) view.findViewById(R.id.text);

        listView.addHeaderView(view, listView, false);
    }

    /**
     * Rows are made non-selectable; taps are still delivered through onItemClick when that
     * listener is set.
     */
    private EvaluateAdapter getAdapter() {
        if (adapter == null) {
            adapter = new EvaluateAdapter(getActivity());
            adapter.setSelectable(false);
        }
        return adapter;
    }

    /**
     * Renders two row types from the flat list built in bindData: section titles and entries whose
     * shown value comes from scoreMap.
     */
    private class EvaluateAdapter extends SectionListAdapter {

        private LayoutInflater inflater;

        public EvaluateAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent, int type) {
            GroupAppraisalResp.AppraisalItem item = (GroupAppraisalResp.AppraisalItem) getItem(position);
            switch (type) {
                case 0: {
                    GridItemViews.SectionHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder = new GridItemViews.SectionHolder();
                        holder.bind(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (GridItemViews.SectionHolder) convertView.getTag();
                    }
                    holder.titleView.setText(StringUtils.nullToEmpty(item.name));
                    break;
                }

                case 1: {
                    GridItemViews.ItemViewHolder2 holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                        holder = new GridItemViews.ItemViewHolder2();
                        holder.bind(convertView);
                        // Set only when a row is first inflated, so recycled rows keep the same
                        // hint.
                        holder.valueView.setHint(R.string.grow_evaluate_state_wait);
                        ((LinearLayout.LayoutParams) holder.keyView.getLayoutParams()).weight = 1.0f;
                        ((LinearLayout.LayoutParams) holder.valueView.getLayoutParams()).weight = 0.0f;
                        UIAction.setBackgroundRes(holder.container, R.drawable.bg_pref_item_divider_none);
                        convertView.setTag(holder);
                    } else {
                        holder = (GridItemViews.ItemViewHolder2) convertView.getTag();
                    }
                    holder.keyView.setText(StringUtils.nullToEmpty(item.name));
                    // The entry's current value is looked up by id, so the row shows whatever the
                    // popup, the score editor or the loaded data last stored.
                    GroupAppraisalResp.AppraisalItem info = scoreMap.get(item.id);
                    // In edit mode without permission the arrow is hidden, signalling that the row
                    // cannot be changed.
                    if ((2 == selectType)&&(!hasAuth)) {
                        holder.arrowView.setVisibility(View.GONE);
                    }
                    // An entry without a stored value, or with an empty one, shows the waiting
                    // text instead.
                    if (info != null && StringUtils.isNotEmpty(info.value))
                        holder.valueView.setText(info.value);
                    else
                        holder.valueView.setText(R.string.grow_evaluate_state_wait);
                    break;
                }
            }
            return convertView;
        }

        // 分组标题没有 id,评价项有 id
        @Override
        public int getItemViewType(int position) {
            // Section titles built in bindData carry only a name, so a null id yields type 0;
            // children from the response carry ids and yield type 1.
            if (((GroupAppraisalResp.AppraisalItem) getItem(position)).id != null) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Built with the application context so the service does not hold on to the activity.
     */
    private EvaluateService getEvaluateService() {
        if (evaluateService == null) {
            evaluateService = new EvaluateService(getActivity().getApplicationContext());
        }
        return evaluateService;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        contactId = bundle.getString("contact_id");
        contactName = bundle.getString("contact_name");
        messageType = bundle.getString("message_type");
        metaDataKey = bundle.getString("metaDataKey");
        bundle.getString("subject_name");
        selectType = bundle.getInt("select_type");
        messageId = bundle.getString("msg_id");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (categoryPopup != null) {
            categoryPopup.release();
            categoryPopup = null;
        }

        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);
        listView = (ListView) view.findViewById(R.id.list);

        if (selectType == 1) {
            UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);
            listView.setOnItemClickListener(this);
            UIAction.setTitle(this, R.string.grow_add_evaluate_stage_title);
            UIAction.setSubtitle(this, StringUtils.nullToEmpty(contactName));
        } else {
            UIAction.setTitle(this, R.string.grow_edit_evaluate_stage_title);
        }

        addHeaderView();
        listView.setAdapter(getAdapter());
    }

    /**
     * Loads the appraisal items for the student and subject; used at start in add mode and again
     * after a successful response with id 9986.
     */
    private void loadData() {
        initHandler();
        getEvaluateService().loadAppraisalItems(getCurrentUserId(), groupNumber, true, contactId, metaDataKey, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        if (selectType == 1) {
            loadData();
        } else if (selectType == 2) {
            showLoadingRes(R.string.loading_data, true);
            getEvaluateService().loadAppraisalResult(getCurrentUserId(), groupNumber, messageType, messageId, new WeakRefResponseListener(this));
        }
        addFooterViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            if ((position - ((ListView) parent).getHeaderViewsCount()) < 0) return;
        }

        edited = true;

        GroupAppraisalResp.AppraisalItem item = (GroupAppraisalResp.AppraisalItem) parent.getItemAtPosition(position);
        if (item == null) return;

        selectedView = parent;
        selectedPosition = position;
        // Grade mode picks from the category popup; score mode collects a typed score through
        // EditSingleText with request code 0.
        if ("1".equals(methodType)) {
            showCategoryPopup(item);
        } else if ("2".equals(methodType)) {
            String s = item.name;
            // The editor title is the item name cut to its first 9 characters; a 12-character name
            // keeps only the first 9.
            String hint = s.length() > 9 ? s.substring(0, 9) : s;
            Intent intent = EditSingleText.newIntent(getActivity());
            EditSingleText.putEditExtras(intent,
                    hint,
                    "",
                    getString(R.string.publish_group_evaluate_remark_point),
                    R.string.add_evaluate_input_score, getString(R.string.add_evaluate_input_score),
                    1, true, 4
            );
            EditSingleText.setInputType(intent, 2);
            EditSingleText.setOption(intent, true);

            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded())
            return;

        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 0: {
                String text = data.getStringExtra("text");
                // The entry is re-read from the saved list and position, because the tap that
                // opened the editor happened before this callback.
                GroupAppraisalResp.AppraisalItem item = (GroupAppraisalResp.AppraisalItem) selectedView.getItemAtPosition(selectedPosition);
                if (item == null) return;
                GroupAppraisalResp.AppraisalItem appraisalItem = scoreMap.get(item.id);
                if (appraisalItem == null) {
                    appraisalItem = new GroupAppraisalResp.AppraisalItem();
                    scoreMap.put(item.id, appraisalItem);
                }
                appraisalItem.categoryId = item.id;
                appraisalItem.score = text;
                appraisalItem.userId = contactId;
                // The display text is built from the typed score with a format string, while the
                // raw text is kept in score for submission.
                appraisalItem.value = getString(R.string.publish_group_evaluate_remark_score_fmt, text);

                adapter.notifyDataSetChanged();
                break;
            }
            case 101: {
                String comments = data.getStringExtra("text");
                // Empty text clears teacherComment, so buildSubmitMessage then sends null comments
                // and the footer goes back to the waiting text.
                if (StringUtils.isNotEmpty(comments)) {
                    if (teacherComment == null) {
                        teacherComment = new GroupAppraisalResp.AppraisalItem();
                        teacherComment.userId = contactId;
                    }
                    teacherComment.teacherComments = comments;
                    valueView.setText(comments);
                } else {
                    teacherComment = null;
                    valueView.setText(R.string.grow_evaluate_state_wait);
                }
                break;
            }

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            // Confirmation is asked when an entry was tapped or the footer value is empty;
            // otherwise the activity's back handling runs directly.
            if (edited || StringUtils.isEmpty(valueView.getText().toString())) {
                confirmDialog = UIAction.createExitConfirmDialog(getActivity(), (DialogInterface.OnClickListener) this);
                confirmDialog.show();
            } else {
                getActivity().onBackPressed();
            }
        } else if (id == R.id.item) {
            // In edit mode the comment editor opens only when the loaded result granted
            // permission.
            if (2 == selectType) {
                if (!hasAuth)
                    return;
            }

            Intent intent = NormalActivity.newEditTextIntent(getActivity());
            intent.putExtra("update_course_info ", true);

            // The editor is prefilled with the current comment, or with an empty string when there
            // is none.
            String text = teacherComment != null ? teacherComment.teacherComments : null;
            EditSingleText.putEditExtras(intent,
                    getString(R.string.grow_evaluate_comment_title),
                    StringUtils.nullToEmpty(text),
                    getString(R.string.grow_evaluate_comment_hint),
                    R.string.grow_evaluate_comment_toast,
                    getString(R.string.grow_evaluate_comment_toast),
                    5, true, 1000
            );

            startActivityForResult(intent, 101);
        } else if (id == R.id.title_right_img_btn) {
            submit();
        }
    }

    /**
     * Edit mode updates the existing message with MessageManager.updateMessage; add mode sends a
     * new one; in both cases nothing happens when buildSubmitMessage returns null, and the reply
     * is handled in handleResponse.
     */
    private void submit() {
        initHandler();

        MessageManager mm;

        if (selectType == 2) {
            Message message = buildSubmitMessage();
            if (message == null) return;
            showLoadingRes(R.string.submitting_data, true);
            mm = MessageManager.getInstance(getAppContext());
            mm.updateMessage(message, getCurrentUserId(), 4, new WeakRefResponseListener(this), MessageManager.buildGroupUri(groupNumber));
        } else {
            Message message = buildSubmitMessage();
            if (message == null) return;
            showLoadingRes(R.string.submitting_data, true);
            mm = MessageManager.getInstance(getAppContext());
            mm.sendMessage(message, getCurrentUserId(), new WeakRefResponseListener(this));
        }
    }

    /**
     * Returns null when scoreMap is empty, so an evaluation without any graded entry is never
     * submitted.
     */
    private Message buildSubmitMessage() {
        if (scoreMap == null || scoreMap.isEmpty()) return null;

        Message message = new Message();
        // Only an existing evaluation has a message id; a new message is sent without one.
        if (StringUtils.isNotEmpty(messageId)) {
            message.setMsgId(Long.valueOf(messageId));
        }

        Utility.initMessage(message);
        Utility.fillMessage(getActivity(), message, groupNumber, getCurrentUserId());

        message.setType(messageType);
        message.setLocalId(MessageManager.getMessage());

        message.setGroupNumber(groupNumber);
        // metaDataKey, contactId and the current user id go through Long.valueOf, which throws
        // NumberFormatException if any of them is not a numeric string.
        message.setMetaDataKey(Long.valueOf(metaDataKey));
        ArrayList<PraiseInfo> list = new ArrayList<PraiseInfo>();
        message.setPraiseInfos(list);
        // Two PraiseInfo entries go with the message: type "cc" for the evaluated student and type
        // "creator" for the current user.
        PraiseInfo toContactInfo = new PraiseInfo();
        toContactInfo.setType("cc");
        toContactInfo.setName(contactName);
        toContactInfo.setUserId(Long.valueOf(contactId));
        toContactInfo.setUserType("4");
        list.add(toContactInfo);
        UserInfo userInfo = UserInfo.getInstance();
        PraiseInfo creator = new PraiseInfo();
        creator.setType("creator");
        creator.setName(userInfo.getName());
        creator.setUserId(Long.valueOf(userInfo.getUserId()));
        creator.setUserType(userInfo.getType());
        list.add(creator);

        GroupAppraisalResp.AppraisalComments content = new GroupAppraisalResp.AppraisalComments();

        content.comments = teacherComment;
        // Appraisals are copied from the HashMap's values, so their order in the JSON follows the
        // map's iteration order, not the list order on screen.
        Iterator<Map.Entry<Long, GroupAppraisalResp.AppraisalItem>> iterator = scoreMap.entrySet().iterator();
        content.appraisals = new ArrayList<GroupAppraisalResp.AppraisalItem>();
        while (iterator.hasNext()) {
            Map.Entry<Long, GroupAppraisalResp.AppraisalItem> next = iterator.next();
            content.appraisals.add(next.getValue());
        }
        message.setContent(JsonUtils.getGson().toJson(content));
        return message;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded())
            return;

        int rc = response.getRequestInfo().getRequestId();
        switch (rc) {
            case 9985: {
                GroupAppraisalResp resp = (GroupAppraisalResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }

                // The method key decides how existing values are rebuilt below and which editor
                // onItemClick opens.
                MetaData info = resp.methodMeta;
                if (info != null) {
                    methodType = info.getKey();
                }

                categories = resp.categorys;

                List<GroupAppraisalResp.AppraisalItem> list = resp.items;
                if (Utility.isNotEmpty(list)) {
                    // 考评等级id,展示的文字,分值
                    Long levelId = null;
                    String valueName = null;
                    String score = null;
                    // Rebuilds scoreMap from children that already hold a value, so previous
                    // choices show up on the rows.
                    for (GroupAppraisalResp.AppraisalItem item : list) {
                        List<GroupAppraisalResp.AppraisalItem> items = item.childs;
                        if (Utility.isNotEmpty(items)) {
                            for (GroupAppraisalResp.AppraisalItem child : items) {
                                GroupAppraisalResp.AppraisalItem appraisalItem = new GroupAppraisalResp.AppraisalItem();
                                // Grade mode keeps only children whose extension names a category;
                                // that category supplies the display name and score, e.g.
                                // extension 3 matching category 3 named "A" with value "90" gives
                                // value "A", score "90".
                                if ("1".equals(methodType)) {
                                    levelId = child.extension;
                                    if (levelId == null)
                                        continue;
                                    // Reset for each child so a child without a matching category
                                    // does not inherit the previous child's name and score.
                                    valueName = null;
                                    score = null;
                                    for (CategoryResp.Category category : categories) {
                                        if (category.getId().equals(levelId)) {
                                            valueName = category.getName();
                                            score = category.getValue();
                                        }
                                    }

                                    appraisalItem.levelCategoryId = levelId;
                                    appraisalItem.score = score;
                                    appraisalItem.value = valueName;
                                } else {
                                    // Score mode keeps only children with a non-empty score and
                                    // formats it for display the same way the score editor does.
                                    score = child.score;
                                    if (StringUtils.isEmpty(score))
                                        continue;

                                    appraisalItem.score = score;
                                    appraisalItem.value = getString(R.string.publish_group_evaluate_remark_score_fmt, score);
                                }
                                appraisalItem.userId = contactId;
                                appraisalItem.categoryId = child.id;
                                scoreMap.put(appraisalItem.categoryId, appraisalItem);
                            }
                        }
                    }
                    // Rows are bound only when the response carried at least one group.
                    bindData(resp);
                }
                break;
            }

            case 1027: {
                dismissLoading();
                BaseResp2 resp = (BaseResp2) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                // Success closes the screen without a result.
                finishSelf();
                break;
            }

            case 9986: {
                dismissLoading();
                BaseResp2 resp = (BaseResp2) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                // Success reloads the appraisal items through loadData.
                loadData();
                break;
            }

            case 9990: {
                dismissLoading();
                GroupAppraisalResp resp = (GroupAppraisalResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                GroupAppraisalResp.AppraisalResult result = resp.result;
                // Permission is applied first: it enables entry taps and the confirm button, or
                // hides the footer arrow.
                hasAuth = resp.hasAuth;
                if (hasAuth) {
                    listView.setOnItemClickListener(this);
                    UIAction.setTitleRightImageButton(rootView, R.drawable.ic_ok, this);
                } else {
                    footerItem.setVisibility(View.GONE);
                    
                }
                if (result != null && Utility.isNotEmpty(result.items)) {
                    // Subject and student are taken from the loaded result, so a later submit
                    // targets them rather than the launch arguments.
                    metaDataKey = result.subjectId;
                    String subjectName = result.subjectName;
                    contactName = result.userName;
                    contactId = result.userId;
                    UIAction.setSubtitle(this, contactName);

                    MetaData info = resp.methodMeta;
                    if (info != null) {
                        methodType = info.getKey();
                    }

                    categories = resp.categorys;
                    // Only children with a non-empty score enter scoreMap; their level category
                    // id, when present, is parsed from the categoryJson string.
                    for (GroupAppraisalResp.AppraisalItem ai : result.items) {
                        for (GroupAppraisalResp.AppraisalItem child : ai.childs) {
                            if (StringUtils.isNotEmpty(child.score)) {
                                GroupAppraisalResp.AppraisalItem item = new GroupAppraisalResp.AppraisalItem();
                                if (StringUtils.isNotEmpty(child.categoryJson)) {
                                    GroupAppraisalResp.LevelInfo levelInfo = JsonUtils.getGson().fromJson(child.categoryJson, GroupAppraisalResp.LevelInfo.class);
                                    if (levelInfo != null) {
                                        item.levelCategoryId = levelInfo.levelCategoryId;
                                    }
                                }
                                item.score = child.score;
                                item.userId = contactId;
                                item.categoryId = child.id;
                                item.value = child.value;
                                scoreMap.put(item.categoryId, item);
                            }
                        }
                    }

                    // A non-empty stored comment becomes teacherComment, so resubmitting keeps it
                    // unless it is edited.
                    if (StringUtils.isNotEmpty(result.teacherComments)) {
                        teacherComment = new GroupAppraisalResp.AppraisalItem();
                        teacherComment.teacherComments = result.teacherComments;
                        teacherComment.userId = contactId;
                    }

                    bindData(resp);
                }
                break;
            }

            case 1026: {
                dismissLoading();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                // Success returns result_ok true to the calling activity.
                Intent intent = new Intent();
                intent.putExtra("result_ok", true);
                finishWithResult(intent);
                break;
            }

            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * In edit mode the groups come from resp.result and the stored comment is shown in the footer;
     * without a result nothing is bound.
     */
    private void bindData(GroupAppraisalResp resp) {
        items = resp.items;
        if (selectType == 2) {
            GroupAppraisalResp.AppraisalResult result = resp.result;
            if (result == null) return;
            items = result.items;
            if (StringUtils.isNotEmpty(result.teacherComments)) {
                valueView.setText(result.teacherComments);
            }
        }

        String s = StringUtils.nullToEmpty(resp.title);
        if (StringUtils.isEmpty(s)) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            headerText.setText(s);
        }

        // Each group becomes a name-only title item followed by its children, so groups A[a1, a2]
        // and B[b1] become A, a1, a2, B, b1.
        if (Utility.isEmpty(items)) return;
        List<GroupAppraisalResp.AppraisalItem> list = new ArrayList<GroupAppraisalResp.AppraisalItem>();
        for (GroupAppraisalResp.AppraisalItem item : items) {
            GroupAppraisalResp.AppraisalItem temp = new GroupAppraisalResp.AppraisalItem();
            temp.name = item.name;
            list.add(temp);
            if (item.childs != null) {
                list.addAll(item.childs);
            }
        }

        items = list;

        // The adapter is left unchanged when the response has no categorys, even though the
        // flattened list was already stored in items.
        if (Utility.isEmpty(resp.categorys)) return;

        EvaluateAdapter evaluateAdapter = getAdapter();

        evaluateAdapter.setItems(items);
        evaluateAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing while the popup is showing or when no categories are loaded; options use id 0
     * with the category as tag, and cancel uses id 100.
     */
    private void showCategoryPopup(GroupAppraisalResp.AppraisalItem item) {
        if (categoryPopup != null && categoryPopup.isShowing())
            return;

        if (categories != null && !categories.isEmpty()) {
            if (categoryPopup == null) {
                categoryPopup = new OptionsDialog(getActivity());
                categoryPopup.setOnItemSelectedListener(this);
                for (CategoryResp.Category category : categories) {
                    categoryPopup.addItem(0, category.getName(), category);
                }
                categoryPopup.addItem(100, R.string.cancel);
            }

            categoryPopup.show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == confirmDialog) {
            finishSelf();
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (dialog == categoryPopup) {
            if (item.getId() != 100) {
                CategoryResp.Category category = (CategoryResp.Category) item.getTag();
                if (category == null || category.getId() == null) return;
                GroupAppraisalResp.AppraisalItem it = (GroupAppraisalResp.AppraisalItem) selectedView.getItemAtPosition(selectedPosition);
                GroupAppraisalResp.AppraisalItem appraisalItem = scoreMap.get(it.id);
                if (appraisalItem == null) {
                    appraisalItem = new GroupAppraisalResp.AppraisalItem();
                    scoreMap.put(it.id, appraisalItem);
                }

                appraisalItem.levelCategoryId = category.getId();
                appraisalItem.userId = contactId;
                appraisalItem.categoryId = it.id;
                appraisalItem.score = category.getValue();
                appraisalItem.value = category.getName();
                adapter.notifyDataSetChanged();
            } else {
                GroupAppraisalResp.AppraisalItem it = (GroupAppraisalResp.AppraisalItem) selectedView.getItemAtPosition(selectedPosition);
                scoreMap.remove(it.id);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
