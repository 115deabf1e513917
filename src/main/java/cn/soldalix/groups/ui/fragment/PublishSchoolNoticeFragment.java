/*
 * Publishes a school notice on top of the shared message template. It adds a required title, a
 * display range whose chosen people are sent as "cc" receivers, and checkboxes for signature
 * feedback and comments. An SMS sync option is shown only when the group has app record "1327".
 * buildMessage validates title and range before delegating to the base class, then adds these
 * settings. After media uploads, onAllUploaded rewrites the content so the image tags follow the
 * text.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.GroupTarget;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.ui.MessageTemplateFragment;
import cn.soldalix.groups.ui.view.RichImageSpan;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishSchoolNoticeFragment")
public class PublishSchoolNoticeFragment extends MessageTemplateFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Defaults to on; onActivityCreated replaces it with the setting of the latest message of this
     * type in the group.
     */
    private boolean commentOn = true;

    private TextView titleView;
    private CheckBox signatureCheck;
    private CheckBox commentCheck;
    private TextView rangeView;

    /**
     * Created in onCreate and filled only from the display-range picker result; buildMessage
     * refuses to send while it is empty.
     */
    private List<PraiseInfo> members;

    /**
     * Ids returned by the range picker, sent back to it as "selected_ids_in" so the picker reopens
     * with the same choice.
     */
    private ArrayList<String> selectedIds;

    private View syncSmsItem;
    private CheckBox syncSmsCheck;

    @Override
    public void onAllUploaded(Message message, int what) {
        pendingMessage = message;
        List<Media> medias = pendingMessage.getMedias();
        String content = pendingMessage.getContent();
        if(Utility.isNotEmpty(medias) && StringUtils.isNotEmpty(content)) {
            // Keeps the text before the first "{" minus one more char, e.g. "Hello {x}" (index 6)
            // keeps "Hello". With no "{" or one at index 0 or 1, the prefix is empty and only
            // image tags remain.
            int index = content.indexOf("{");
            String tmp = "";
            if(index > 1) {
                tmp = content.substring(0, index - 1);
            }

            StrBuilder.Builder builder = StrBuilder.newBuilder();
            builder.append(tmp);
            String imageTag;
            // One image tag per uploaded media file id is appended after the kept text, in list
            // order.
            for(Media t : medias) {
                imageTag = RichImageSpan.toImageTag(t.getFileId());
                builder.append(imageTag);
            }
            pendingMessage.setContent(builder.toString());
        }
        sendStatus = what;
        sendPendingMessage();
    }

    @Override
    public void showFooterPanel(int status) {
        super.showFooterPanel(status);
    }

    @Override
    protected void submitMessage(@NonNull Message now) {
        // Only copies the message's title into the title field when both are present; nothing is
        // sent here.
        String title = now.getTitle();
        if(title != null) {
            if(titleView != null) {
                titleView.setText(title);
            }
        }
    }

    @Override
    protected Message buildMessage(boolean save) {
        // The title is checked first, then the range, so base-class validation runs only when both
        // are filled.
        final String title = titleView.getText().toString().trim();
        if(StringUtils.isEmpty(title)) {
            showToastText(R.string.publish_school_notice_err_empty_title);
            return null;
        }
        if(Utility.isEmpty(members)) {
            showMessage(getString(R.string.please_select_display_range));
            return null;
        }
        Message message = super.buildMessage(save);
        if(message == null) {
            return null;
        }
        // The signature checkbox is read directly; onCheckedChanged does not track it.
        message.setExtensionType(signatureCheck.isChecked() ? "sign_on" : "sign_off");
        message.setToUsers(members);
        message.setTitle(title);
        message.setIsComment(commentOn ? "1" : "0");

        // The SMS flag is sent only when the item was made visible in onActivityCreated and is
        // checked; otherwise the message JSON is left as the base class set it.
        if(ViewUtil.isVisible(syncSmsItem)) {
            boolean isChecked = syncSmsCheck.isChecked();
            if(isChecked) {
                ActivityInfo activityInfo = new ActivityInfo();
                activityInfo.syncSms = "1";
                message.setMsgJson(activityInfo.toJsonString());
            }
        }

        return message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String groupNumber = getGroupNumber();
        String userId = getCurrentUserId();
        ContentQueries.Message2 message2 = ContentQueries.Message2.queryLatestByType(getActivity(), MessageManager.buildGroupUri(groupNumber), getMessageType(), userId);
        if(message2 != null) {
            // Comments are turned off only if the latest message's value is exactly "0"; with no
            // earlier message the default stays on.
            commentOn = !"0".equals(message2.getIsc());
            commentCheck.setChecked(commentOn);
        }

        if(ContentQueries.GroupAppRecord.queryAppRecord(getActivity(), this.groupNumber, "1327", userId) != null) {
            ViewUtil.setVisible(syncSmsItem);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked; any result with data replaces the chosen range.
        if(10011 == requestCode) {
            if(data == null) {
                return;
            }
            final String iids = data.getStringExtra("text");
            selectedIds = data.getStringArrayListExtra("selected_ids_in");
            final List<GroupTarget> targets = GroupTarget.parseList(iids);
            // An empty or unparsable target list clears both the remembered ids and the members
            // and resets the hint.
            if(Utility.isEmpty(targets)) {
                if(Utility.isNotEmpty(selectedIds)) {
                    selectedIds.clear();
                }
                members.clear();
                rangeView.setText(R.string.hint_should);
                return;
            }
            rangeView.setText(getString(R.string.publish_school_notice_members_fmt, targets.size()));
            members.clear();
            PraiseInfo praiseInfo = null;
            // Each target becomes a "cc" receiver; its user id string must parse as a long. With 3
            // targets, the range text shows 3.
            for(GroupTarget t : targets) {
                praiseInfo = new PraiseInfo();
                praiseInfo.setName(t.getName());
                praiseInfo.setType("cc");
                praiseInfo.setUserId(Long.parseLong(t.getUserId()));
                praiseInfo.setUserType(t.getUserType());
                members.add(praiseInfo);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int id = compoundButton.getId();
        // Only the comment checkbox changes state here.
        if(id == R.id.chk_is_comment_on) {
            commentOn = isChecked;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.display_range) {
            // Whether the group's type is a special number decides the school mode passed to the
            // range picker.
            boolean schooled = CommUtils.isSpecialNumber(ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, getGroupNumber(), getCurrentUserId()).getOType());
            Intent intent = SelectDisplayRangeFragment.createIntentWithType(getActivity(), getMessageType(), getGroupName(), getGroupNumber(), schooled);
            if(Utility.isNotEmpty(selectedIds)) {
                intent.putStringArrayListExtra("selected_ids_in", selectedIds);
            }
            startActivityForResult(intent, 10011);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected int getInputHintResId() {
        return R.string.publish_school_dynamic_notice_hint;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_school_notice;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_school_notice_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before any picker result or buildMessage call can use it.
        members = new ArrayList<PraiseInfo>();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Face, mention and voice controls of the template layout are hidden for notices.
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);

        titleView = UIAction.setupTextItem(view, R.id.title_item, R.string.publish_school_notice_hint_title, Boolean.valueOf(false));
        rangeView = UIAction.setupSelectItem(view, R.id.display_range, R.string.publish_school_dynamic_notice_range, this, R.string.need_select);
        LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
        addSignatureItem(content, 2);
        signatureCheck = (CheckBox) view.findViewById(R.id.chk_is_signature_feedback);
        // Signature feedback is on by default for each new notice.
        signatureCheck.setChecked(true);
        signatureCheck.setOnCheckedChangeListener(this);

        commentCheck = (CheckBox) view.findViewById(R.id.chk_is_comment_on);
        commentCheck.setChecked(commentOn);
        commentCheck.setOnCheckedChangeListener(this);

        // Kept so onActivityCreated can show it when the group has the SMS app record.
        syncSmsItem = view.findViewById(R.id.sync_sms_item);
        syncSmsCheck = UIAction.setupCheckItem(view, R.id.sync_sms_item, R.string.sync_sms_mes, true);
    }

    @Override
    public void attachMedia(List<Media> medias, Message message) {
        allMedia = medias;
        // The message gets its own copy of the list, so later changes to allMedia don't alter it.
        message.setMedias(new ArrayList<Media>(allMedia));
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.publish_school_notice_empty;
    }
}
