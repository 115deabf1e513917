/*
 * Composes and publishes an admission notice as a group message. Three rows open selection screens
 * under request codes 1 to 3, and each screen's JSON "text" extra is parsed into avatarUrl,
 * personInfo or contentInfo. The time row uses the inline date-hour picker instead, and its
 * confirmed value is kept in noticeTime. When the activity is created, the fragment queries groups
 * for the current school, and any ids returned are handed to the recipient picker. The title-bar
 * image button runs buildMessage and sends the result; a successful send response finishes the
 * screen with an empty result Intent.
 */
package cn.soldalix.architecture.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AdmissionManager;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.uc.admission.AdmissionGroupResult;
import cn.soldalix.groups.logic.transport.data.uc.admission.AdmissionNotice;
import cn.soldalix.groups.logic.transport.data.uc.admission.AdmissionStringResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the date picker's event listener, so onConfirm and onCancel below are driven by
 * datePicker.
 */
@FragmentName("PublishAdmissionNotice")
public class PublishAdmissionNoticeFragment extends PublishMessageFragment implements PickerBase.PickerEventListener {
    private DateHourPicker datePicker;

    private View avatarItem;

    private TextView timeText;
    private TextView personText;
    private TextView contentText;

    private View timeItem;
    private View personItem;
    private View contentItem;

    private ScaleFixedImageView avatarView;

    /**
     * Stays empty until the avatar screen returns a non-empty URL; buildMessage refuses to publish
     * while it is empty.
     */
    private String avatarUrl;
    private Date noticeTime;
    private AdmissionGroupResult personInfo;
    /**
     * Null until the group query succeeds. While it is null or empty, the recipient picker is
     * opened without a group list.
     */
    private ArrayList<String> personIds;
    /**
     * Parsed from the content screen's result. buildMessage also writes school id, cover, time and
     * group ids into this same object.
     */
    private AdmissionNotice contentInfo;

    @Override
    protected void handleResponse(Response response) {
        int id = response.getRequestInfo().getRequestId();
        // This response is the one that fills personIds.
        if (id == 139270) {
            // group ids offered to the person picker
            AdmissionStringResp data = (AdmissionStringResp) response.getData();
            // A code of 1 counts as success here and in the send branch below.
            if (data != null && data.getCode() == 1) {
                personIds = data.getObj();
            } else {
                showResponseError(response);
            }
        } else if (id == 1026) {
            dismissLoading();
            // Only the BaseResp2 code is read; a code of 1 means the message was accepted.
            BaseResp2 data = (MessageListResp) response.getData();
            if (data != null && data.getCode() == 1) {
                finishWithResult(new Intent());
            } else {
                showResponseError(response);
            }
        } else {
            // Any other request id is left to the base publish fragment.
            super.handleResponse(response);
        }
    }

    @Override
    protected Message buildMessage(boolean withNotify) {
        // Checks run in a fixed order: avatar, recipients, time, then content. The first one
        // missing shows its prompt and returns null, and onClick treats null as "do not send".
        if (StringUtils.isEmpty(avatarUrl)) {
            showMessage(getString(R.string.please_upload_logo_fmt, getString(R.string.admission_notice_avatar)));
            return null;
        }
        if (personInfo == null) {
            showMessage(getString(R.string.please_select_fmt, getString(R.string.admission_notice_person)));
            return null;
        }
        if (noticeTime == null) {
            showMessage(getString(R.string.please_select_fmt, getString(R.string.admission_notice_time)));
            return null;
        }

        if (contentInfo == null) {
            showMessage(getString(R.string.please_select_fmt, getString(R.string.admission_notice_content)));
            return null;
        }

        // Builds the message envelope first; the notice payload is attached as msgJson once the
        // school id is known.
        Message message = createMessage();
        message.setType(getMessageType());
        message.setMsgType(String.valueOf(Constants.EnableState.enabled));
        Utility.fillMessageSender(message);
        message.setGroupId(groupNumber);
        message.setRefId(MessageManager.getMessage());
        fillExtraInfo(message);
        prepareMessage(message);
        // The school id is derived from the current user and group. If it is empty, the method
        // returns null without showing any message.
        String schoolId = Utility.getRemoteId(getActivity(), getCurrentUserId(), groupNumber);
        if (StringUtils.isEmpty(schoolId)) {
            return null;
        }
        // parseLong throws NumberFormatException if the id is not numeric.
        contentInfo.setSchoolId(Long.parseLong(schoolId));
        contentInfo.setCover(avatarUrl);
        contentInfo.setPublishTime(DateUtils.formatDate(noticeTime));
        contentInfo.setGroupIds(personInfo.getGroupIds());
        message.setMsgJson(Utility.toJsonString(contentInfo));
        return message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The group comes from GroupSession here, while buildMessage uses the inherited
        // groupNumber.
        String schoolId = Utility.getRemoteId(getActivity(), getCurrentUserId(), GroupSession.getGroupNumber());
        // With no school id the query is skipped, leaving personIds null.
        if (StringUtils.isEmpty(schoolId)) {
            return;
        }

        new AdmissionManager(getAppContext()).queryFilterGroups(schoolId, createWeakResponseListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or missing data goes to the base class. An OK result with an unknown
        // request code falls through the switch and does nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1: {
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    // Choosing the same URL again returns before the image is reloaded.
                    if (StringUtils.isEqual(text, avatarUrl)) {
                        return;
                    }

                    avatarUrl = text;
                    ImageLoader.loadSmallRounded(getActivity(), avatarUrl,
                            avatarView, R.drawable.bg_default_class_cover_image);
                    break;
                }
                case 2: {
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    // If parsing fails, tmp is null and the earlier recipient selection and label
                    // are kept.
                    AdmissionGroupResult tmp = Utility.fromJsonString(text, AdmissionGroupResult.class);
                    if (tmp != null) {
                        personInfo = tmp;
                        personText.setText(getString(R.string.admission_notice_person_count_fmt, personInfo.getTotalCount()));
                    }
                    break;
                }

                case 3: {
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    // An unparsable result returns early, so the previous content selection stays.
                    AdmissionNotice tmp = Utility.fromJsonString(text, AdmissionNotice.class);
                    if (tmp == null) {
                        return;
                    }
                    contentInfo = tmp;
                    contentText.setText(R.string.content_config);
                    break;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any click closes the picker first, so it is not left open behind another screen or a
        // send.
        if (datePicker != null) {
            datePicker.hide();
        }
        if (id == R.id.avatar_item) {
            startActivityForResult(SelectAdmissionNoticeAvatarFragment.newIntent(getActivity(), StringUtils.nullToEmpty(avatarUrl), getString(R.string.admission_notice_avatar), "1"), 1);
        } else if (id == R.id.time_item) {
            if (datePicker != null) {
                datePicker.show();
            }
        } else if (id == R.id.person_item) {
            if (personIds != null && !personIds.isEmpty()) {
                // The current selection is passed as JSON, or as an empty string when nothing has
                // been chosen, so the picker can preselect it.
                startActivityForResult(SelectAdmissionNoticePersonFragment.newIntentWithGroups(getActivity(), personInfo != null ? Utility.toJsonString(personInfo) : "", personIds), 2);
            } else {
                startActivityForResult(SelectAdmissionNoticePersonFragment.newIntent(getActivity(), personInfo != null ? Utility.toJsonString(personInfo) : ""), 2);
            }
        } else if (id == R.id.content_item) {
            startActivityForResult(AdmissionNoticeContentFragment.newIntent(getActivity(), contentInfo != null ? Utility.toJsonString(contentInfo) : ""), 3);
        } else if (id == R.id.title_right_img_btn) {
            // The withNotify flag is passed as true.
            Message message = buildMessage(true);
            if (message == null) {
                return;
            }
            // The progress dialog is dismissed in handleResponse when the send response arrives.
            showProgress(R.string.submitting_data);
            MessageManager.getInstance(getAppContext()).sendMessage(message, getCurrentUserId(), createWeakResponseListener());
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarItem = view.findViewById(R.id.avatar_item);
        avatarItem.setOnClickListener(this);
        personItem = view.findViewById(R.id.person_item);
        personItem.setOnClickListener(this);
        timeItem = view.findViewById(R.id.time_item);
        timeItem.setOnClickListener(this);
        contentItem = view.findViewById(R.id.content_item);
        contentItem.setOnClickListener(this);

        // The picker starts at the current date with hour selection on, but noticeTime stays null
        // until onConfirm accepts a value.
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setDate(new Date());
        datePicker.setHourEnabled(true);

        UIAction.setItemTitle(avatarItem, R.string.admission_notice_avatar);

        personText = UIAction.setupTextItem(view, R.id.person_item, R.string.admission_notice_person, false);
        avatarView = (ScaleFixedImageView) avatarItem.findViewById(com.huawei.hms.R.id.icon);

        timeText = UIAction.setupTextItem(view, R.id.time_item, R.string.admission_notice_time, false);
        contentText = UIAction.setupTextItem(view, R.id.content_item, R.string.admission_notice_content, false);
    }

    @Override
    protected boolean hasContent() {
        // Content counts as present if any one field is set. Example: only noticeTime set makes
        // the conjunction false, its negation true, so the result is true without consulting
        // super.
        return !(StringUtils.isEmpty(avatarUrl) && personInfo == null && noticeTime == null && contentInfo == null) || super.hasContent();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_admission_notice;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_admission_notice_title;
    }

    @Override
    public void onConfirm() {
        if (datePicker == null) {
            return;
        }
        // A null date just closes the picker and leaves noticeTime unchanged.
        Date date = datePicker.getDate();
        if (date == null) {
            datePicker.hide();
            return;
        }
        // Example: picking 09:00 when it is now 10:00 shows the toast, and the picker stays open
        // for another choice. A time equal to now to the millisecond is not "after" it, so it
        // passes.
        if (new Date().after(date)) {
            showToastText(R.string.admission_notice_time_after_toast);
            return;
        }

        noticeTime = date;
        timeText.setText(DateUtils.formatDateTime(date.getTime()));
        datePicker.hide();
    }
}
