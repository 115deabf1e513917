/*
 * Builds and sends an approval-style group message: the user picks a category, primary recipients
 * (relation "to"), an optional second list (sent as "executor") and, for type "1039", a task end
 * time. Member choices are cached in UserPreferences per user, group, message type and category,
 * and refreshMembers restores them. Server defaults can fill empty choices through loadApprovals,
 * then handleResponse, then handleApprovalResp. With a "msg_id" argument the fragment edits a
 * stored message: onActivityCreated loads it from the content provider, and submitMessage and
 * sendPendingMessage send an update instead of the parent's publish path. buildMessage turns all
 * fields into PraiseInfo entries and an optional MsgTime.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalService;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries.Message2;
import cn.soldalix.groups.logic.content.ContentQueries.MessageMember;
import cn.soldalix.groups.logic.content.ContentQueries.TimeRecord;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaData;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelection;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.MessageTemplateFragment;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("PublishApprovalFragment")
public class PublishApprovalFragment extends MessageTemplateFragment implements PickerBase.PickerEventListener {

    /**
     * String form of the chosen category id. While it is null or empty, the member rows refuse to
     * open, loadApprovals does nothing and buildMessage stops with a toast. It is also part of
     * every cache key for member choices.
     */
    protected String categoryId;
    protected String categoryName;

    protected TextView typeKeyView;
    protected TextView typeValueView;
    /**
     * Primary recipients; null and empty both mean nothing is chosen. buildMessage sends each one
     * with relation "to", and isPersonEmpty checks only this list.
     */
    protected List<GroupRelationInfo> personMembers;
    /**
     * Single member returned for request 16384. buildMessage adds it as a "to" entry ahead of
     * personMembers. It is shown in the person row but never merged into personMembers.
     */
    private GroupRelationInfo ccRelation;
    /**
     * Stored members of the message being edited, including those with status "d". buildMessage
     * uses them only to reuse a member record id when user ids match.
     */
    private List<MessageMember> draftMembers;

    /**
     * Second member list. It is sent with relation "executor", and only while selectAllCc is
     * false. For type "1001" it is cached under the "executor" person key; other types use the cc
     * cache.
     */
    protected List<GroupRelationInfo> ccMembers;

    /**
     * When true the whole group counts as chosen for the second list, and buildMessage then sends
     * none of ccMembers. refreshMembers overwrites the initial true from the cache, or sets false
     * when nothing is cached.
     */
    private boolean selectAllCc = true;
    protected TextView personValueView;
    private TextView ccKeyView;
    protected TextView ccValueView;
    /**
     * Hidden by default in onViewCreated and shown only for types "1001", "1235" and "1050".
     */
    protected View ccItemView;

    // 任务作业时间
    private DateHourPicker datePicker;
    private TextView timeValueView;
    /**
     * Task end time, already normalized. onConfirm accepts only times not before the current
     * moment; onActivityCreated can also load one from stored records. It stays null unless the
     * type is "1039".
     */
    private Date taskDate;
    protected View personItemView;
    /**
     * Id of the message being edited. Non-empty means edit mode. It must parse as a long, because
     * buildMessage calls Long.parseLong on it.
     */
    private String msgId;
    /**
     * Id of the stored "end" time record, so the rebuilt MsgTime keeps the same id on update.
     */
    private String taskDateId;
    /**
     * Message loaded for editing; buildMessage copies its status into the rebuilt message.
     */
    private Message2 draft;
    /**
     * Read from arguments with a default of 1. A value of 3 makes onActivityCreated read the draft
     * from the approval content URI; the value is also passed to the update call.
     */
    private int fromWhere;

    /**
     * Restores both member rows from the cache for the current categoryId. With no cached "to"
     * selection it requests type "1" defaults for types "1001" and "1039". With a cached but empty
     * selection it requests them only for "1001". The second list reads the "executor" person key
     * for "1001" and the cc cache otherwise, and only "1001" requests type "2" defaults. Defaults
     * that arrive later overwrite the rows through handleApprovalResp.
     */
    private void refreshMembers() {
        GroupSelection selection = UserPreferences.getCachePersonInfo(getActivity(), getCurrentUserId(), getGroupId(),
                getMessageType(), "to", categoryId);
        if (selection == null) {
            if ("1001".equals(getMessageType())
                    || "1039".equals(getMessageType())) {
                loadApprovals("1");
            }
            personValueView.setText("");
            personMembers = null;
        } else {
            // A cached selection may still hold an empty list, for example after the user cleared
            // the picker in onActivityResult; that case falls into the empty branch below.
            personMembers = selection.getInfos();
            if (personMembers == null || personMembers.isEmpty()) {
                if ("1001".equals(getMessageType())) {
                    loadApprovals("1");
                }
                personValueView.setText("");
            } else {
                int size = personMembers.size();
                if (size == 1) {
                    personValueView.setText(personMembers.get(0).getName());
                } else {
                    personValueView.setText(getString(R.string.publish_notice_members_fmt, size));
                }
            }
        }

        // Type "1001" keeps its second list as "executor" entries in the person cache, so it reads
        // that key instead of the cc cache.
        GroupSelection s;
        if ("1001".equals(getMessageType())) {
            s = UserPreferences.getCachePersonInfo(getActivity(), getCurrentUserId(), getGroupId(),
                    getMessageType(), "executor", categoryId);
        } else {
            s = UserPreferences.getCacheCcPerson(getActivity(), getCurrentUserId(), getGroupId(),
                    getMessageType(), categoryId);
        }
        // Nothing cached: clear the list, turn off select-all and show a type-specific hint
        // instead of text.
        if (s == null) {
            ccMembers = null;
            selectAllCc = false;
            if ("1039".equals(getMessageType())) {
                ccValueView.setHint(R.string.publish_work_members_to_title);
            } else if ("1001".equals(getMessageType())
                    || "1050".equals(getMessageType())
                    || "1235".equals(getMessageType())) {
                ccValueView.setHint(getString(R.string.hint_optional));
            } else {
                ccValueView.setHint(R.string.publish_approval_members_to_title);
            }
            if ("1001".equals(getMessageType())) {
                loadApprovals("2");
            }
        } else {
            // In select-all mode only the hint changes; ccMembers keeps whatever it held before.
            selectAllCc = s.isSelectAll();
            if (selectAllCc) {
                ccValueView.setHint(R.string.publish_notice_members_all);
            } else {
                ccMembers = s.getInfos();
                if (ccMembers == null || ccMembers.isEmpty()) {
                    if ("1039".equals(getMessageType())) {
                        ccValueView.setText(R.string.publish_work_members_to_title);
                    } else if ("1001".equals(getMessageType())
                            || "1050".equals(getMessageType())
                            || "1235".equals(getMessageType())) {
                        ccValueView.setText(getString(R.string.hint_optional));
                    } else {
                        ccValueView.setText(R.string.publish_approval_members_to_title);
                    }

                    if ("1001".equals(getMessageType())) {
                        loadApprovals("2");
                    }

                } else {
                    if (ccMembers.size() == 1) {
                        ccValueView.setText(ccMembers.get(0).getName());
                    } else {
                        ccValueView.setText(getString(R.string.publish_notice_members_fmt, ccMembers.size()));
                    }
                }
            }
        }
    }

    /**
     * Reads only the cc cache, never the "executor" key, and returns without touching the view
     * when nothing is cached or the list is empty. A non-empty list always uses the count format:
     * one member shows as a count of 1, not as a name.
     */
    private void refreshCcMembers() {
        GroupSelection s = UserPreferences.getCacheCcPerson(getActivity(), getCurrentUserId(), getGroupId(),
                getMessageType(), categoryId);
        if (s == null) {
            return;
        }
        selectAllCc = s.isSelectAll();
        if (selectAllCc) {
            ccValueView.setText(R.string.publish_notice_members_all);
        } else {
            ccMembers = s.getInfos();
            if (ccMembers == null || ccMembers.isEmpty()) {
                return;
            } else {
                ccValueView.setText(getString(R.string.publish_notice_members_fmt, ccMembers.size()));
            }
        }
    }

    /**
     * The "to" half of refreshMembers without the side effects. It never clears the row and never
     * requests defaults, so an empty or missing cache leaves the previous text in place.
     */
    private void refreshPersonText() {
        GroupSelection s = UserPreferences.getCachePersonInfo(getActivity(), getCurrentUserId(), getGroupId(),
                getMessageType(), "to", categoryId);
        if (s != null) {
            personMembers = s.getInfos();
            if (personMembers == null || personMembers.isEmpty()) {
                return;
            } else {
                int size = personMembers.size();
                if (size == 1) {
                    personValueView.setText(personMembers.get(0).getName());
                } else {
                    personValueView.setText(getString(R.string.publish_notice_members_fmt, size));
                }
            }
        }
    }

    /**
     * Applies server defaults from the first treat-default entry only. Type "1" takes its toUsers
     * into personMembers and caches them under "to" with select-all off. Type "2" takes its
     * executorUsers into ccMembers and caches them with the current selectAllCc, under "executor"
     * for "1001" or in the cc cache otherwise. Example: three toUsers for type "1" show the count
     * format with 3 in the person row. Any other type string changes nothing.
     */
    private void handleApprovalResp(ApprovalResp resp, String type) {
        List<ApprovalResp.ApprovalPerson> apps = resp.getTreatDefaults();
        if (apps == null || apps.isEmpty()) {
            return;
        }
        ApprovalResp.ApprovalPerson ap = apps.get(0);
        if (ap == null) {
            return;
        }
        List<ApprovalMetaData> toUsers;
        if ("1".equals(type)) {
            toUsers = ap.getToUsers();
        } else {
            toUsers = ap.getExecutorUsers();
        }
        if (toUsers == null || toUsers.isEmpty()) {
            return;
        }
        // Each ApprovalMetaData becomes a GroupRelationInfo; the numeric user id is stored as a
        // string so that onClick and buildMessage can compare it with picker results.
        List<GroupRelationInfo> infos = new ArrayList<>();
        for (ApprovalMetaData data : toUsers) {
            GroupRelationInfo info = new GroupRelationInfo();
            info.setId(data.getId());
            info.setUserId(String.valueOf(data.getUserId()));
            info.setName(data.getName());
            infos.add(info);
        }
        if (infos.isEmpty()) {
            return;
        }
        if ("1".equals(type)) {
            personMembers = infos;
            int size = personMembers.size();
            if (size == 1) {
                personValueView.setText(personMembers.get(0).getName());
            } else {
                personValueView.setText(getString(R.string.publish_notice_members_fmt, size));
            }
            GroupSelection s = new GroupSelection();
            s.setSelectAll(false);
            s.setInfos(personMembers);
            UserPreferences.setCachePersonInfo(getActivity(), getCurrentUserId(), getGroupId(),
                    getMessageType(), "to", categoryId, s);
        }

        if ("2".equals(type)) {
            ccMembers = infos;
            if (ccMembers.size() == 1) {
                ccValueView.setText(ccMembers.get(0).getName());
            } else {
                ccValueView.setText(getString(R.string.publish_notice_members_fmt, ccMembers.size()));
            }
            GroupSelection s = new GroupSelection();
            s.setSelectAll(selectAllCc);
            s.setInfos(ccMembers);
            if ("1001".equals(getMessageType())) {
                UserPreferences.setCachePersonInfo(getActivity(), getCurrentUserId(), getGroupId(),
                        getMessageType(), "executor", categoryId, s);
            } else {
                UserPreferences.setCacheCcPerson(getActivity(), getCurrentUserId(), getGroupId(),
                        getMessageType(), categoryId, s);
            }
        }
    }

    /**
     * Shows any cached defaults at once, then always requests fresh ones. The reply reaches
     * handleResponse, which routes it by the type stored in the request data. Without a category
     * nothing is loaded.
     */
    private void loadApprovals(String type) {
        if (StringUtils.isEmpty(categoryId)) {
            return;
        }
        // The cache key is built from the same user, group, category and type as the request, so
        // the cached reply belongs to this exact query.
        String url = ApprovalService.getCacheKey(getCurrentUserId(), groupId, categoryId, type);
        ApprovalResp resp = Utility.readCachedResponse(getActivity(), getCurrentUserId(), url, ApprovalResp.class);
        // A cached reply counts only when its code is 1, the same check handleResponse applies to
        // network replies.
        if (resp != null && resp.getCode() == 1) {
            handleApprovalResp(resp, type);
        }
        dismissLoading();
        // Only "1001" uses loadApprovalDefaults; every other type asks for category defaults. Both
        // calls carry the type, which handleResponse later reads back from the request data.
        if ("1001".equals(getMessageType())) {
            new ApprovalService(getActivity().getApplicationContext())
                    .loadApprovalDefaults(getCurrentUserId(), categoryId, groupId, type, true,
                            new WeakRefResponseListener(this));
        } else {
            new ApprovalService(getActivity().getApplicationContext())
                    .loadCategoryDefaults(getCurrentUserId(), categoryId, groupId, type, true,
                            new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void submitMessage() {
        if (StringUtils.isEmpty(msgId)) {
            super.submitMessage();
        } else {
            Message message = buildMessage(true);
            if (message == null) {
                return;
            }

            hideInputMethod();

            message.setGroupId(groupId);

            Utility.prepareMessage(message);

            fillExtraInfo(message);

            List<Media> medias = message.getMedias();
            boolean needUpload = hasChapterInfo();
            if (needUpload) {
                showLoadingRes(R.string.submitting_data, false);
                if (medias == null || medias.isEmpty()) {
                    pendingMessage = message;
                    sendPendingMessage();
                } else {
                    pendingMessage = message;
                    sendAfterCheck();
                }
            }
        }
    }

    @Override
    protected void sendPendingMessage() {
        if (StringUtils.isEmpty(msgId)) {
            super.sendPendingMessage();
        } else {
            MessageManager.getInstance(getAppContext()).updateGroupMessageWithUri(pendingMessage,
                    getCurrentUserId(), fromWhere, new WeakRefResponseListener(this),
                    MessageManager.buildGroupUri(groupId));
        }
    }

    /**
     * Label for the category row and the "please select" toast; unknown types fall back to the
     * approval title.
     */
    protected String getTypeTitle() {
        if ("1001".equals(getMessageType())) {
            return getString(R.string.approval_type_title);
        } else if ("1039".equals(getMessageType())) {
            return getString(R.string.work_type_title);
        } else if ("1235".equals(getMessageType())) {
            return getString(R.string.leave_type);
        } else if("1050".equals(getMessageType())){
            return getString(R.string.teacher_leave_type_title);
        }

        return getString(R.string.approval_type_title);
    }

    /**
     * Only personMembers counts here; a ccRelation chosen through request 16384 does not satisfy
     * buildMessage's recipient check.
     */
    protected boolean isPersonEmpty() {
        return personMembers == null || personMembers.isEmpty();
    }

    @Override
    public void showFooterPanel(int id) {
        super.showFooterPanel(id);
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onConfirm() {
        Date result = datePicker.getDate();
        if (result == null) {
            return;
        }
        result = DateUtils.normalizeDate(result);
        // A normalized time earlier than the current moment shows a toast and keeps the picker
        // open. Example: picking a time that normalizes to before now leaves taskDate as it was.
        if (result.before(new Date())) {
            showToastText(R.string.publish_task_start_before_now_toast);
            return;
        }
        datePicker.hide();
        taskDate = result;
        timeValueView.setText(DateUtils.formatDisplayDate(getActivity(), taskDate));
    }

    @Override
    protected int getEmptyContentError() {
        if ("1039".equals(getMessageType())) {
            return R.string.work_content_empty_toast;
        } else if ("1001".equals(getMessageType())) {
            return R.string.approval_content_empty_toast;
        }
        return super.getEmptyContentError();
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        if (requestId != 9730) {
            super.handleResponse(response);
        } else {
            // Only replies with code 1 are applied, and the type comes from the request's
            // ApprovalRequestData. Without a type the reply cannot be routed to either list.
            ApprovalResp resp = (ApprovalResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                ApprovalService.ApprovalRequestData data = (ApprovalService.ApprovalRequestData) r.getData();
                String type = data.getType();
                if (StringUtils.isEmpty(type)) {
                    return;
                }
                handleApprovalResp(resp, type);
            }
        }
    }

    @Override
    protected int getInputHintResId() {
        if ("1039".equals(getMessageType())) {
            return R.string.work_content_hint;
        } else if ("1001".equals(getMessageType())) {
            return R.string.approval_content_hint;
        }
        return super.getInputHintResId();
    }

    @Override
    protected void submitMessage(@NonNull Message message) {
    }

    @Override
    protected Message buildMessage(boolean save) {
        if (StringUtils.isEmpty(categoryId)) {
            showMessage(getString(R.string.please_select_fmt_toast, getTypeTitle()));
            return null;
        }

        if (isPersonEmpty()) {
            if ("1039".equals(getMessageType())) {
                showToastText(R.string.please_select_work_to);
            } else {
                showToastText(R.string.please_selected_approval_person);
            }
            return null;
        }

        if ("1039".equals(getMessageType()) && taskDate == null) {
            showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_task_time));
            return null;
        }

        Message message = super.buildMessage(save);
        if (message == null) {
            return null;
        }
        if (!StringUtils.isEmpty(msgId)) {
            // Edit mode keeps the stored message id and the draft's status, so the server updates
            // the existing message instead of creating a new one.
            long id = Long.parseLong(msgId);
            message.setId(id);
            if (draft != null) {
                message.setStatus(draft.getStatus());
            }
        }
        message.setCategoryId(categoryId == null ? null : Long.valueOf(categoryId));
        message.setCategoryName(categoryName);
        // categoryId is non-empty after the first check, but it must also be numeric or parseLong
        // throws.
        message.setCategoryIdValue(Long.parseLong(categoryId));
        List<PraiseInfo> praiseInfos = message.getPraiseInfos();
        if (praiseInfos == null) {
            praiseInfos = new ArrayList<>();
        }
        PraiseInfo pi;
        if (ccRelation != null) {
            pi = new PraiseInfo();
            pi.setId(ccRelation.getId());
            pi.setName(ccRelation.getName());
            pi.setStatus(String.valueOf(1));
            pi.setUserType(ccRelation.getUserType());
            pi.setRelationType("to");
            pi.setExtra(ccRelation.getExtra());
            praiseInfos.add(pi);
            message.setPraiseInfos(praiseInfos);
        }
        if (personMembers != null && !personMembers.isEmpty()) {
            for (GroupRelationInfo item : personMembers) {
                pi = new PraiseInfo();
                praiseInfos.add(pi);
                pi.setStatus(String.valueOf(1));
                pi.setUserType(item.getUserType());
                pi.setName(item.getName());
                pi.setId(item.getId());
                pi.setRelationType("to");
                pi.setExtra(item.getExtra());

                // Replaces the relation id with the id of the stored member record whose user id
                // matches. With several matches, the last one in draftMembers wins.
                if (draftMembers != null && !draftMembers.isEmpty()) {
                    for (MessageMember mm : draftMembers) {
                        if (StringUtils.isEqual(mm.getUserId(), item.getUserId())) {
                            pi.setId(mm.getId());
                        }
                    }
                }
            }
        }
        if (!selectAllCc && ccMembers != null && !ccMembers.isEmpty()) {
            for (GroupRelationInfo item : ccMembers) {
                pi = new PraiseInfo();
                praiseInfos.add(pi);
                pi.setStatus(String.valueOf(1));
                pi.setUserType(item.getUserType());
                pi.setName(item.getName());
                pi.setId(item.getId());
                pi.setRelationType("executor");
                // Executor entries take their extra data from getExecutorExtra, while "to" entries
                // use getExtra.
                pi.setExtra(item.getExecutorExtra());
            }
        }

        // 任务时间
        if (taskDate != null) {
            // Replaces any time list from the parent with one "end" entry. When editing, that
            // entry carries the stored record id and the message id.
            List<MsgTime> timeList = new ArrayList<>();
            message.setMsgTimes(timeList);
            MsgTime time = new MsgTime();
            if (!StringUtils.isEmpty(taskDateId)) {
                long id = Long.parseLong(taskDateId);
                time.setId(id);
            }
            if (!StringUtils.isEmpty(msgId)) {
                long id = Long.parseLong(msgId);
                time.setMsgId(id);
            }
            time.setType("end");
            // taskDate is normalized again before formatting, so a loaded time that was not
            // normalized is sent the same way as a picked one.
            time.setTime(DateUtils.formatServerTime(getActivity(), DateUtils.normalizeDate(taskDate)));
            timeList.add(time);
        }

        // Set again here because, when ccRelation is null, praiseInfos may be a new list that is
        // not yet attached to the message.
        message.setPraiseInfos(praiseInfos);
        return message;
    }

    @Override
    protected String getTitle() {
        if (!StringUtils.isEmpty(msgId)
                && "1039".equals(getMessageType())) {
            return getString(R.string.edit_work_title);
        }
        if ("1001".equals(getMessageType())) {
            return getString(R.string.publish_approval_title);
        } else if ("1039".equals(getMessageType())) {
            return getString(R.string.publish_work_title);
        } else if ("1235".equals(getMessageType())) {
            return getString(R.string.publish_teacher_leave_title);
        } else if ("1050".equals(getMessageType())) {
            return getString(R.string.publish_teacher_leave_title);
        }
        return categoryName;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!StringUtils.isEmpty(msgId)) {
            Uri uri = MessageManager.buildGroupUri(getGroupId());
            if (fromWhere == 3) {
                uri = ContentUris2.ApprovalUri.CONTENT_URI;
            }
            Message2 c = Message2.queryMessage(getActivity(), uri, msgId, getCurrentUserId());
            if (c != null) {
                draft = c;
                categoryId = c.getCategoryId();
                categoryName = c.getCategoryName();
                typeValueView.setText(StringUtils.nullToEmpty(categoryName));
                List<MessageMember> list = MessageMember.queryMembersByType(MessageManager.getMemberUri(getGroupId()),
                        getActivity(), msgId, getCurrentUserId(), "to");
                // Members with status "d" stay in draftMembers for id matching but are left out of
                // personMembers. If the query returns null, personMembers stays null and the row
                // is cleared.
                if (list != null) {
                    personMembers = new ArrayList<>();
                    draftMembers = list;
                    for (MessageMember item : list) {
                        if ("d".equals(item.getStatus())) {
                            continue;
                        }
                        GroupRelationInfo relationInfo = new GroupRelationInfo();
                        personMembers.add(relationInfo);
                        relationInfo.setUserId(item.getUserId());
                        relationInfo.setName(item.getName());
                        relationInfo.setId(item.getRelationId());
                    }
                }
                if (personMembers == null || personMembers.isEmpty()) {
                    personValueView.setText("");
                } else {
                    int size = personMembers.size();
                    if (size == 1) {
                        personValueView.setText(personMembers.get(0) == null ? "" : StringUtils.nullToEmpty(
                                personMembers.get(0).getName()));
                    } else {
                        personValueView.setText(getString(R.string.publish_notice_members_fmt, size));
                    }
                }
                getEditText().setText(c.getContent());
                getEditText().setSelection(getEditText().getText().length());
                if ("1039".equals(getMessageType())) {
                    // Every "end" record that is not deleted and has a parseable time overwrites
                    // the previous one, so the last one in query order sets taskDate, taskDateId
                    // and the picker.
                    List<TimeRecord> timeList = TimeRecord.queryByMsgId(getActivity(), getCurrentUserId(), msgId);
                    if (timeList != null) {
                        for (TimeRecord item : timeList) {
                            if (!"end".equals(item.getType())) {
                                continue;
                            }
                            if ("d".equals(item.getStatus())) {
                                continue;
                            }
                            String time = item.getTime();
                            if (StringUtils.isEmpty(time)) {
                                continue;
                            }
                            Date date = DateUtils.parseServerTime(getActivity(), time);
                            if (date == null) {
                                continue;
                            }
                            taskDateId = String.valueOf(item.getId());
                            taskDate = date;
                            datePicker.setDate(date);
                            timeValueView.setText(DateUtils.formatDisplayDate(getActivity(), taskDate));
                        }
                    }
                }
                return;
            }
        }

        // New message: the last category chosen for this message type wins over any category
        // passed in the arguments. Without a cached category the method returns before
        // refreshMembers runs.
        CategoryResp.Category category = UserPreferences.getCategory(getActivity(), getCurrentUserId(), getGroupId(),
                getMessageType());
        if (category == null) {
            return;
        }
        categoryId = String.valueOf(category.getId());
        categoryName = StringUtils.nullToEmpty(category.getName());
        typeValueView.setText(StringUtils.nullToEmpty(categoryName));
        refreshMembers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 16387: {
                        if (data == null) {
                            typeValueView.setText("");
                            return;
                        }
                        String text = data.getStringExtra("text");
                        if (StringUtils.isEmpty(text)) {
                            typeValueView.setText("");
                            return;
                        }
                        CategoryResp.Category category = CategoryResp.Category.fromJson(text);
                        if (category == null) {
                            typeValueView.setText("");
                            return;
                        }
                        // A missing id, or picking the current category again, keeps the current
                        // member choices untouched.
                        if (category.getId() == null
                                || StringUtils.isEqual(String.valueOf(category.getId()), categoryId)) {
                            return;
                        }
                        categoryId = String.valueOf(category.getId());
                        categoryName = category.getName();
                        typeValueView.setText(StringUtils.nullToEmpty(categoryName));
                        UserPreferences.setCategory(getActivity(), getCurrentUserId(), getGroupId(),
                                getMessageType(), category);
                        // The first two calls show the new category's cached members without
                        // clearing anything. refreshMembers then resets both rows for the new
                        // cache keys and may request defaults.
                        refreshPersonText();
                        refreshCcMembers();
                        refreshMembers();
                        break;
                    }
                    case 16386: {
                        // Clearing stores an empty selection with select-all off rather than
                        // deleting the cache entry. refreshMembers later sees a non-null but empty
                        // selection, and for it only "1001" requests defaults again.
                        if (data == null) {
                            // 没有选择
                            personValueView.setText("");
                            personMembers = null;
                            GroupSelection s = new GroupSelection();
                            s.setSelectAll(false);
                            UserPreferences.setCachePersonInfo(getActivity(), getCurrentUserId(), getGroupId(),
                                    getMessageType(), "to", categoryId, s);
                            return;
                        }
                        String text = data.getStringExtra("text");
                        if (StringUtils.isEmpty(text)) {
                            personValueView.setText("");
                            personMembers = null;

                            GroupSelection s = new GroupSelection();
                            s.setSelectAll(false);
                            UserPreferences.setCachePersonInfo(getActivity(), getCurrentUserId(), getGroupId(),
                                    getMessageType(), "to", categoryId, s);
                            return;
                        }
                        // Gson needs a TypeToken to rebuild a generic list; a plain class literal
                        // would give untyped elements.
                        Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
                        }.getType();

                        List<GroupRelationInfo> items;
                        // Unparseable JSON is logged and treated as an empty choice, which is
                        // still cached and clears the row.
                        try {
                            items = (List<GroupRelationInfo>) JsonUtils.getGson().fromJson(text, type);
                        } catch (Exception e) {
                            FileLogger.error("PublishApprovalFragment", " fromJson error", e);
                            items = null;
                        }
                        personMembers = items;

                        GroupSelection s = new GroupSelection();
                        s.setSelectAll(false);
                        s.setInfos(personMembers);
                        UserPreferences.setCachePersonInfo(getActivity(), getCurrentUserId(), getGroupId(),
                                getMessageType(), "to", categoryId, s);

                        if (personMembers == null || personMembers.isEmpty()) {
                            personValueView.setText("");
                        } else {
                            int size = personMembers.size();
                            if (size == 1) {
                                personValueView.setText(personMembers.get(0).getName());
                            } else {
                                personValueView.setText(getString(R.string.publish_notice_members_fmt, size));
                            }
                        }
                        return;
                    }
                    case 16385: {
                        // A cleared second list resets the hint for the type, turns off select-all
                        // and caches an empty selection under the same key choice that
                        // refreshMembers reads.
                        if (data == null) {
                            // 没有选择
                            ccMembers = null;
                            if ("1039".equals(getMessageType())) {
                                ccValueView.setHint(R.string.publish_work_members_to_title);
                                ccValueView.setText("");
                            } else if ("1001".equals(getMessageType())
                                    || "1050".equals(getMessageType())
                                    || "1235".equals(getMessageType())) {
                                ccValueView.setHint(getString(R.string.hint_optional));
                                ccValueView.setText("");
                            } else {
                                ccValueView.setHint(R.string.publish_approval_members_to_title);
                                ccValueView.setText("");
                            }

                            selectAllCc = false;
                            GroupSelection s = new GroupSelection();
                            s.setSelectAll(false);
                            if ("1001".equals(getMessageType())) {
                                UserPreferences.setCachePersonInfo(getActivity(), getCurrentUserId(), getGroupId(),
                                        getMessageType(), "executor", categoryId, s);
                            } else {
                                UserPreferences.setCacheCcPerson(getActivity(), getCurrentUserId(), getGroupId(),
                                        getMessageType(), categoryId, s);
                            }
                            return;
                        }
                        final String toText = data.getStringExtra("text");
                        if (StringUtils.isEmpty(toText)) {
                            ccMembers = null;
                            if ("1039".equals(getMessageType())) {
                                ccValueView.setHint(R.string.publish_work_members_to_title);
                                ccValueView.setText("");
                            } else if ("1001".equals(getMessageType())
                                    || "1050".equals(getMessageType())
                                    || "1235".equals(getMessageType())) {
                                ccValueView.setHint(getString(R.string.hint_optional));
                                ccValueView.setText("");
                            }else {
                                ccValueView.setHint(R.string.publish_approval_members_to_title);
                                ccValueView.setText("");
                            }
                            selectAllCc = false;
                            GroupSelection s = new GroupSelection();
                            s.setSelectAll(false);
                            if ("1001".equals(getMessageType())) {
                                UserPreferences.setCachePersonInfo(getActivity(), getCurrentUserId(), getGroupId(),
                                        getMessageType(), "executor", categoryId, s);
                            } else {
                                UserPreferences.setCacheCcPerson(getActivity(), getCurrentUserId(), getGroupId(),
                                        getMessageType(), categoryId, s);
                            }
                            return;
                        }
                        // Examples: select_all true with a non-empty list shows "all", keeps
                        // select-all on and caches no infos. An empty list forces select-all off
                        // whatever the extra said. A non-empty list without select-all shows the
                        // count format and caches the list.
                        selectAllCc = data.getBooleanExtra("select_all", false);
                        Type typeTo = new TypeToken<ArrayList<GroupRelationInfo>>() {
                        }.getType();
                        List<GroupRelationInfo> to;
                        try {
                            to = (List<GroupRelationInfo>) JsonUtils.getGson().fromJson(toText, typeTo);
                        } catch (Exception e) {
                            FileLogger.error("PublishApprovalFragment", "at fromJson error", e);
                            to = null;
                        }
                        ccMembers = to;
                        boolean ccEmpty = ccMembers == null || ccMembers.isEmpty();
                        if (selectAllCc || ccEmpty) {
                            if (ccEmpty) {
                                if ("1039".equals(getMessageType())) {
                                    ccValueView.setHint(R.string.publish_work_members_to_title);
                                    ccValueView.setText("");
                                } else if ("1001".equals(getMessageType())
                                        || "1050".equals(getMessageType())
                                        || "1235".equals(getMessageType())) {
                                    ccValueView.setHint(R.string.hint_optional);
                                    ccValueView.setText("");
                                } else {
                                    ccValueView.setHint(R.string.publish_approval_members_to_title);
                                    ccValueView.setText("");
                                }
                                selectAllCc = false;
                            } else {
                                ccValueView.setText(R.string.publish_notice_members_all);
                                selectAllCc = true;
                            }
                        } else {
                            ccValueView.setText(getString(R.string.publish_notice_members_fmt, ccMembers.size()));
                            GroupSelection s = new GroupSelection();
                            s.setSelectAll(false);
                            s.setInfos(ccMembers);
                            if ("1001".equals(getMessageType())) {
                                UserPreferences.setCachePersonInfo(getActivity(), getCurrentUserId(), getGroupId(),
                                        getMessageType(), "executor", categoryId, s);
                            } else {
                                UserPreferences.setCacheCcPerson(getActivity(), getCurrentUserId(), getGroupId(),
                                        getMessageType(), categoryId, s);
                                UserPreferences.setCacheCcPerson(getActivity(), getCurrentUserId(), getGroupId(),
                                        getMessageType(), categoryId, s);
                            }
                            return;
                        }

                        // Reached only for the select-all or empty cases; the selection is cached
                        // without infos, so ccMembers are not restored from it later.
                        GroupSelection s = new GroupSelection();
                        s.setSelectAll(selectAllCc);
                        if ("1001".equals(getMessageType())) {
                            UserPreferences.setCachePersonInfo(getActivity(), getCurrentUserId(), getGroupId(),
                                    getMessageType(), "executor", categoryId, s);
                        } else {
                            UserPreferences.setCacheCcPerson(getActivity(), getCurrentUserId(), getGroupId(),
                                    getMessageType(), categoryId, s);
                        }
                        return;
                    }
                    case 16384: {
                        if (data == null) {
                            return;
                        }
                        final String toText = data.getStringExtra("text");
                        if (StringUtils.isEmpty(toText)) {
                            return;
                        }
                        // The relation is shown in the person row and cached on its own key;
                        // personMembers is not changed, so isPersonEmpty still looks only at the
                        // picker list.
                        ccRelation = GroupRelationInfo.fromJson(toText);
                        if (ccRelation == null) {
                            return;
                        }
                        String name = ccRelation.getName();
                        personValueView.setText(StringUtils.nullToEmpty(name));
                        UserPreferences.setCacheToPersonInfo(getActivity(), getCurrentUserId(), getGroupId(),
                                getMessageType(), categoryId, ccRelation);
                        return;
                    }
                    default:
                        break;
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.approval_person_view) {
            if (StringUtils.isEmpty(categoryId)) {
                showMessage(getString(R.string.please_select_fmt_toast, getTypeTitle()));
                return;
            }
            ArrayList<String> ids = null;
            if (personMembers != null && !personMembers.isEmpty()) {
                ids = new ArrayList<>();
                for (GroupRelationInfo item : personMembers) {
                    String id = item.getUserId();
                    if (!ids.contains(id)) {
                        ids.add(id);
                    }
                }
            }
            Intent intent = GroupMembers.buildIntent(getActivity(), getGroupNumber(), getGroupId(),
                    getGroupName(), true, ids, null);
            GroupMembers.setSelectMode(intent, 1);
            if (!"1039".equals(getMessageType())) {
                // Every type except "1039" limits the primary recipients to five members.
                GroupMembers.setMaxCount(intent, 5, R.string.publish_approval_person_limit_tip);
            }
            GroupMembers.setShowSelf(intent, false);
            startActivityForResult(intent, 16386);
        } else if (viewId == R.id.approval_relation_item) {
            if (StringUtils.isEmpty(categoryId)) {
                showMessage(getString(R.string.please_select_fmt_toast, getTypeTitle()));
                return;
            }
            ArrayList<String> ids = null;
            if (ccMembers != null && !ccMembers.isEmpty()) {
                ids = new ArrayList<>();
                for (GroupRelationInfo item : ccMembers) {
                    String id = item.getUserId();
                    if (!ids.contains(id)) {
                        ids.add(id);
                    }
                }
            }
            Intent intent = GroupMembers.buildIntent(getActivity(), getGroupNumber(), getGroupId(),
                    getGroupName(), true, ids, null);

            if (!"1001".equals(getMessageType())) {
                GroupMembers.setSelectAll(intent, selectAllCc);
            }
            GroupMembers.setAllowEmpty(intent, true);
            if ("1001".equals(getMessageType())) {
                GroupMembers.setSelectMode(intent, 1);
                GroupMembers.setMaxCount(intent, 5, R.string.publish_approval_executor_limit_tip);
            } else {
                GroupMembers.setSelectMode(intent, 2);
            }
            startActivityForResult(intent, 16385);
        } else if (viewId == R.id.approval_type_view) {
            // The current category is passed to the picker; its result comes back as request
            // 16387.
            startActivityForResult(NormalActivity.buildCategoryIntent(getActivity(), categoryId, categoryName,
                    getMessageType(), getGroupNumber(), getGroupId(), getGroupName()), 16387);
        } else if (viewId == R.id.approval_time_view) {
            // The picker exists only for type "1039", the only type for which onViewCreated sets
            // it up.
            if (datePicker != null) {
                datePicker.setTitleText(getString(R.string.publish_task_time));
                datePicker.show();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_approval;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            categoryId = args.getString("category_id");
            categoryName = args.getString("category_name");
            if (args.containsKey("msg_id")) {
                msgId = args.getString("msg_id");
            }
            fromWhere = args.getInt("from_where", 1);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 类型
        View v = view.findViewById(R.id.approval_type_view);
        v.setOnClickListener(this);
        typeKeyView = (TextView) v.findViewById(R.id.key);
        typeValueView = (TextView) v.findViewById(R.id.value);
        typeValueView.setHint(R.string.hint_should);
        typeKeyView.setText(getTypeTitle());

        // 审批人
        v = view.findViewById(R.id.approval_person_view);
        personItemView = v;
        v.setOnClickListener(this);
        TextView keyView = (TextView) v.findViewById(R.id.key);
        if ("1039".equals(getMessageType())) {
            keyView.setText(getString(R.string.work_to_title));
        } else {
            keyView.setText(R.string.publish_approval_person);
        }
        personValueView = (TextView) v.findViewById(R.id.value);
        personValueView.setHint(R.string.hint_should);

        // 知会人
        ccItemView = view.findViewById(R.id.approval_relation_item);
        ccItemView.setOnClickListener(this);
        ccKeyView = (TextView) ccItemView.findViewById(R.id.key);
        ccKeyView.setText(R.string.approval_cc_title);
        ccValueView = (TextView) ccItemView.findViewById(R.id.value);
        ccItemView.setVisibility(View.GONE);
        // The second row is marked as required for most types and as optional for "1001", "1050"
        // and "1235".
        if (!"1001".equals(getMessageType())
                && !"1050".equals(getMessageType())
                && !"1235".equals(getMessageType())) {
                    ccKeyView.setHint(R.string.hint_should);
        } else {
            ccKeyView.setHint(R.string.hint_optional);
        }


        if ("1039".equals(getMessageType())) {
            ccValueView.setHint(R.string.publish_work_members_to_title);
        } else if ("1001".equals(getMessageType())) {
            ccItemView.setVisibility(View.VISIBLE);
            ccKeyView.setText(R.string.approval_executor_title);
        } else if("1235".equals(getMessageType()) || "1050".equals(getMessageType())){
            ccItemView.setVisibility(View.VISIBLE);
            ccKeyView.setText(R.string.put_on_record_person_tittle);
        }else {
            ccValueView.setHint(R.string.publish_approval_members_to_title);
        }
        ccItemView.setOnClickListener(this);

        // 时间设置
        v = view.findViewById(R.id.approval_time_view);
        // Without a time row the method stops here, leaving datePicker and timeValueView null;
        // onClick and showFooterPanel check datePicker for null.
        if (v == null) {
            return;
        }
        if ("1039".equals(getMessageType())) {
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(this);
            keyView = (TextView) v.findViewById(R.id.key);
            keyView.setText(R.string.publish_task_time);
            // The picker starts at the current time, and this fragment handles its confirm and
            // cancel events.
            datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
            datePicker.setPickerEventListener(this);
            datePicker.setSelectFutureEnabled(false);
            datePicker.setHourEnabled(false);
            datePicker.setDate(new Date());

            timeValueView = (TextView) v.findViewById(R.id.value);
            timeValueView.setHint(R.string.hint_should);
        } else if (view.findViewById(R.id.approval_time_view) != null) {
            view.findViewById(R.id.approval_time_view).setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean hasContent() {
        // A picked task time also counts as content.
        return (personMembers != null && !personMembers.isEmpty())
                || (ccMembers != null && !ccMembers.isEmpty())
                || taskDate != null
                || ccRelation != null
                || super.hasContent();
    }

    @Override
    protected boolean hasChapterInfo() {
        return !StringUtils.isEmpty(msgId);
    }
}
