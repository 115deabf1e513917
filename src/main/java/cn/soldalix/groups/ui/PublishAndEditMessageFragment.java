/*
 * Base for fragments that compose a message and, when a message id is supplied, edit an existing
 * one. onCreate reads the id, and onActivityCreated loads that message from the group message
 * table, then from the approval table, and otherwise from the server, after which the group table
 * is read again. bindMessage rebuilds a Message from the stored record, its sorted attachments,
 * recipients and time records, and hands it to the subclass through submitMessage. Files picked
 * later are matched against the loaded attachments and collected in selectedMedia. When an edit is
 * sent they are merged into the message; without a message id, sending falls through to the base
 * class.
 */
package cn.soldalix.groups.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.ContactData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishAndEditMessageFragment")
public abstract class PublishAndEditMessageFragment extends PublishMessageFragment {
    /** 消息Id（编辑）*/
    protected String messageId;

    /**
     * Every attachment of the edited message, set by attachMedia; onFileSelected searches it for
     * picked files.
     */
    protected List<Media> allMedia;

    /**
     * Attachments picked again during the edit; the list is created on the first pick and merged
     * into pendingMessage in sendPendingMessage.
     */
    public ArrayList<Media> selectedMedia;

    /**
     * Returns false here, so loadRecommendation does nothing unless a subclass returns true.
     */
    public boolean saveDraft() {
        return false;
    }

    /**
     * Receives the rebuilt message at the end of bindMessage.
     */
    protected abstract void submitMessage(@NonNull Message msg);

    @Override
    protected void sendPendingMessage() {
        if (restoreDraft()) {
            // Media picked during the edit is appended to the message's media unless it is already
            // there. If the message has
            // none, the picked list itself becomes its media list, not a copy.
            if (Utility.isCollectionNotEmpty(selectedMedia)) {
                List<Media> medias = pendingMessage.getMedias();
                if (Utility.isCollectionNotEmpty(medias)) {
                    for (Media media : selectedMedia) {
                        if (!medias.contains(media)) {
                            medias.add(media);
                        }
                    }
                } else {
                    pendingMessage.setMedias(selectedMedia);
                }
            }
            MessageManager.getInstance(getAppContext()).updateGroupMessageWithUri(pendingMessage, getCurrentUserId(),
                    4, PublishAndEditMessageFragment.this, MessageManager.buildGroupUri(groupNumber));
        } else {
            super.sendPendingMessage();
        }
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Does nothing without a message id. A local hit is bound at once; a miss shows loading and
     * asks the server, whose reply is handled under request id 1034 in handleResponse.
     */
    protected void loadEditedMessage() {
        if (StringUtils.isNotEmpty(messageId)) {
            // 先从群消息表中查询
            ContentQueries.Message2 record = ContentQueries.Message2.queryMessage(getActivity(), MessageManager.buildGroupUri(groupNumber),
                    messageId, getCurrentUserId());
            if (record == null) {
                // Falls back to the approval table only when the group table has no such record.
                record = ContentQueries.Message2.queryMessage(getActivity(), ContentUris2.ApprovalUri.CONTENT_URI,
                        messageId, getCurrentUserId());
            }
            if (record == null) {
                showLoadingRes(R.string.loading_data, true);
                MessageManager.getInstance(getAppContext()).loadGroupMessageById(messageId, groupNumber, getCurrentUserId(), this);
            } else {
                bindMessage(record);
            }
        }
    }

    /**
     * Edit mode depends only on a non-empty message id; sendPendingMessage and hasChapterInfo both
     * branch on it.
     */
    public boolean restoreDraft() {
        return StringUtils.isNotEmpty(messageId);
    }

    @Override
    public String getAttachmentName(File file, Media media) {
        if (StringUtils.isBlank(media.getFileId())) {
            return super.getAttachmentName(file, media);
        }
        return media.getFileName();
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive while the fragment is not added are ignored.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        // Loading is dismissed whatever the outcome. On code 1 only the group table is read again,
        // not the approval table, and if the record is still missing nothing is bound.
        if (requestId == 1034) {
            dismissLoading();
            MessageListResp resp = (MessageListResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                ContentQueries.Message2 record = ContentQueries.Message2.queryMessage(getActivity(), MessageManager.buildGroupUri(groupNumber), messageId, getCurrentUserId());

                if (record != null) {
                    bindMessage(record);
                }
            }
        } else {
            super.handleResponse(response);
        }
    }

    /**
     * Null or empty input gives null rather than an empty list, so the message's times become
     * null; otherwise the records' order is kept.
     */
    protected List<MsgTime> toMsgTimes(List<ContentQueries.TimeRecord> timeRecords) {
        if (Utility.isCollectionEmpty(timeRecords)) {
            return null;
        }
        List<MsgTime> msgTimes = new ArrayList<MsgTime>(timeRecords.size());
        for (ContentQueries.TimeRecord timeRecord : timeRecords) {
            msgTimes.add(new MsgTime(timeRecord.getType(), timeRecord.getTime()));
        }
        return msgTimes;
    }

    @Override
    protected void loadRecommendation(View view) {
        if (saveDraft()) {
            super.loadRecommendation(view);
        }
    }

    @Override
    protected boolean isFileExisting(String fileId) {
        return super.isFileExisting(fileId) || StringUtils.isNotEmpty(fileId);
    }

    @Override
    protected boolean shouldAdjustResize() {
        return false;
    }

    @Override
    protected void onFileSelected(String filePath) {
        super.onFileSelected(filePath);
        if (Utility.isCollectionEmpty(selectedMedia)) {
            selectedMedia = new ArrayList<Media>();
        }
        if (Utility.isCollectionNotEmpty(allMedia)) {
            for (Media media : allMedia) {
                if (media.getFileId().equals(filePath)) {
                    media.setStatus("d");
                    selectedMedia.add(media);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadEditedMessage();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        messageId = bundle.getString("message_id");
    }

    @Override
    protected boolean hasChapterInfo() {
        return restoreDraft() || super.hasChapterInfo();
    }

    /**
     * A null record does nothing. Each call replaces pendingMessage with a fresh Message, and the
     * attachments, recipients and times are queried by the fragment's messageId rather than taken
     * from the record.
     */
    public void bindMessage(ContentQueries.Message2 record) {
        if (record != null) {
            pendingMessage = new Message();

            Utility.fillMessageFromRecord(pendingMessage, record);

            ArrayList<ContentQueries.Attachment> attachments = ContentQueries.Attachment.queryByMsgIdSorted(
                    getActivity(), ContentUris2.MediaTable.CONTENT_URI, messageId, getCurrentUserId());
            if (Utility.isCollectionNotEmpty(attachments)) {
                List<Media> medias = new ArrayList<Media>();
                for (ContentQueries.Attachment attachment : attachments) {
                    Media media = new Media();
                    fillMedia(attachment, media);
                    medias.add(media);
                }
                attachMedia(medias,pendingMessage);
            }

            // Recipients become null when no member rows are stored.
            List<ContactData> toMessageMembers = toMessageMedia(ContentQueries.MessageMember.queryMessagesByMsgId(ContentUris2
                    .MessageMemberUri.CONTENT_URI,getActivity(),messageId,getCurrentUserId()));
            pendingMessage.setToUsers(toMessageMembers);
            List<MsgTime> msgTimes = toMsgTimes(ContentQueries.TimeRecord.queryByMsgId(getActivity(), getCurrentUserId(), messageId));
            pendingMessage.setTimes(msgTimes);

            submitMessage(pendingMessage);
        }
    }

    /**
     * Each member row becomes a ContactData, with user id and member id passed through
     * Long.valueOf; null or empty input gives null.
     */
    protected List<ContactData> toMessageMedia(List<ContentQueries.MessageMember> toMembers){
        if (toMembers == null || toMembers.isEmpty()) {
            return null;
        }

        List<ContactData> praiseInfos = new ArrayList<>();
        for (ContentQueries.MessageMember member : toMembers) {
            ContactData practiceInfo = new ContactData();
            practiceInfo.setUserId(Long.valueOf(member.getMuId()));
            practiceInfo.setName(member.getName());
            practiceInfo.setAvatar(member.getAvatar());
            practiceInfo.setId(Long.valueOf(member.getMId()));
            practiceInfo.setType(member.getType());
            practiceInfo.setUserType(member.getUType());
            praiseInfos.add(practiceInfo);
        }
        return praiseInfos;
    }

    /**
     * allMedia keeps the given list itself, while the message gets its own ArrayList of the same
     * items, so adding to the message's list later leaves allMedia unchanged.
     */
    public void attachMedia(List<Media> medias, Message msg) {
        allMedia = medias;
        loadMedia(allMedia, true);
        ArrayList<Media> selected = new ArrayList<Media>();
        selected.addAll(allMedia);
        msg.setMedias(selected);
    }

    /**
     * The file id is ApiUrls.resolveFileUrl applied to the stored URI; duration and watch time are
     * copied only when non-null, otherwise the target's values stay as they were.
     */
    public void fillMedia(ContentQueries.Attachment source, Media target) {
        target.setId(Long.valueOf(source.getAId()));
        target.setType(source.getType());
        target.setFileId(ApiUrls.resolveFileUrl(source.getRUri()));
        target.setFileName(source.getName());
        target.setSize(source.getSize());
        target.setStatus(source.getStatus());
        target.setRemark(source.getRm());
        target.setExtension(source.getEx());
        target.setDescription(source.getDesc());
        Long originalSize = source.getDr();
        if (originalSize != null) {
            target.setDuration(originalSize);
        }
        Long watchTime = source.getWTime();
        if (watchTime != null) {
            target.setWatchTime(watchTime);
        }
    }
}
