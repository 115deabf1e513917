/*
 * Shows one homework message as a list header and, for messages of type "1002", a second header
 * card holding the reference answer parsed from the search options' extra JSON. initHeader reads
 * the message id and type from options and adds the message header to the list. onActivityCreated
 * then binds that header and calls addAnswerCard, which builds a Message from the answer's text
 * and media, stores the media through fillPraise and adds the card below the first header. Both
 * steps run only when options exist and searchGroupNumber is non-empty, and both headers share one
 * audio controller.
 */
package app.homework;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.MessageHeaderView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Uses the SearchMessageFragment list as a detail view: the message and its answer are list
 * headers, search stays enabled, refresh is disabled and the title is fixed.
 */
@FragmentName("HomeWorkReferenceAnswerFragment")
public class ReferenceAnswerFragment extends SearchMessageFragment {


    /**
     * Read from options in initHeader; addAnswerCard builds a card only when this equals "1002".
     */
    private String msgType;
    private String messageId;
    /**
     * Set only by initHeader; onActivityCreated binds it without a null check, and getSenderId
     * returns null while it is unset.
     */
    private MessageHeaderView messageHeaderView;
    private View headerRoot;
    private View answerCardRoot;


    /**
     * For type "1002", the extra JSON is parsed as AppraiseInfo and its answer content as
     * RichContent. Any other type, empty JSON or empty answer content leaves richContent null, and
     * nothing is added. Example: answer content with text "x" and no media gives a card whose
     * content is "x".
     */
    private void addAnswerCard() {
        Message.RichContent richContent = null;
        if ("1002".equals(msgType)) {//1002消息
            String content = options.getExtraJson();
            if (!StringUtils.isEmpty(content)) {
                Message.AppraiseInfo info = Message.AppraiseInfo.fromJson(content);
                String appraiseInfo = info.getAnswerContent();
                if (!StringUtils.isEmpty(appraiseInfo)) {
                    richContent = Message.RichContent.fromJson(appraiseInfo);
                }
            }
        }
        if (richContent == null) {
            return;
        }
        // An answer with neither text nor media gets no card, so a shown card always carries at
        // least one of them.
        if (StringUtils.isEmpty(richContent.getText()) && (richContent.getMedias() == null || richContent.getMedias().isEmpty())) {
            return;
        }

        String text = richContent.getText();
        List<Media> medias = richContent.getMedias();
        if (!StringUtils.isEmpty(text) || (medias != null && !medias.isEmpty())) {
            Message item = new Message();
            if (!StringUtils.isEmpty(messageId)) {
                // The id is left unset when messageId is empty. A non-numeric id makes
                // Long.valueOf throw NumberFormatException, which is not caught here.
                item.setId(Long.valueOf(messageId));
            }
            item.setContent(StringUtils.nullToEmpty(text));
            item.setMedias(medias);
            item.setType(msgType);
            // searchGroupNumber is the value used as the group id here. It is the same field that
            // initHeader and onActivityCreated require to be non-empty.
            item.setGroupId(searchGroupNumber);
            GroupMessage model = fillCardMessage(item);
            if (model == null) {
                return;
            }

            // Writes the answer's attachments into the media table for the current user before the
            // card is inflated and bound.
            fillPraise(item);

            // The list view is passed only for layout parameters (attachToRoot is false). The
            // wrapper LinearLayout below is what the list actually receives.
            answerCardRoot = LayoutInflater.from(getActivity()).inflate(R.layout.answer_card_view, getListView(), false);
            MessageHeaderView answerCardView = (MessageHeaderView) answerCardRoot.findViewById(R.id.answer_card__view);
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.addView(answerCardRoot);
            // Added as a non-selectable header after the one from initHeader, so the answer card
            // sits below the message header.
            getListView().addHeaderView(linearLayout, getListView(), false);
            answerCardView.setFromEvaluate(true);
            answerCardView.setRememberExpandImagesMsgIds(expandedImageMsgIds);
            // Reuses the controller that initHeader normally creates, so both headers share one
            // audio player.
            if (audioPlayController == null) {
                audioPlayController = new AudioBubbleView.AudioPlayController(getActivity(), this);
            }
            answerCardView.setAudioPlayCtrl(audioPlayController);
            answerCardView.bindMessage(ReferenceAnswerFragment.this, model, getCurrentUserId(), messageId, "", searchGroupNumber, groupName, "");
        }
    }


    /**
     * The options travel to the hosting NormalActivity as the toJson70 string under the "options"
     * key.
     */
    public static Intent newIntent(Context context, SearchMessageFragment.SearchOptions options) {
        Intent intent = NormalActivity.createIntent(context, ReferenceAnswerFragment.class);
        intent.putExtra("options", options.toJson70());
        return intent;
    }

    /**
     * Copies the Message fields into a new GroupMessage through Utility.fillModelFromMessage; a
     * null message gives null.
     */
    private GroupMessage fillCardMessage(Message message) {
        if (message == null) {
            return null;
        }

        GroupMessage groupMessage = new GroupMessage();
        Utility.fillModelFromMessage(getActivity(), groupMessage, message);
        return groupMessage;
    }


    /**
     * Synchronises the message's attachments with the media table for the current user in one
     * batch. A first pass collects the distinct ids of non-null media that are not flagged "d", to
     * look up which rows already exist. A second pass turns each item into a delete, update or
     * insert, and applyBatch runs them. A null or empty list touches nothing.
     */
    private void fillPraise(Message message) {
        List<Media> mediaList = message.getMedias();
        if (mediaList == null) {
            return;
        }
        if (mediaList.isEmpty()) {
            return;
        }

        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        ContentValues values = new ContentValues();

        ArrayList<String> deleteIds = new ArrayList<>();

        ArrayList<String> mIds = new ArrayList<>();
        for (Media m : mediaList) {
            if (m == null) {
                continue;
            }
            Long mId = m.getId();
            if (mId == null) {
                continue;
            }
            if ("d".equals(m.getFlag())) {
                continue;
            }

            String sId = String.valueOf(mId);
            if (mIds.contains(sId)) {
                continue;
            }
            mIds.add(sId);
        }

        ArrayList<String> aids = null;
        if (!mIds.isEmpty()) {
            // aIds already stored for this user. mIds is cleared once the lookup is done.
            aids = ContentQueries.Attachment.queryAIds(getActivity(), ContentUris2.MediaTable.CONTENT_URI, mIds.toArray(new String[mIds.size()]), getCurrentUserId());
            mIds.clear();
        }

        // One cache object is refilled from each media item and reused for every operation; its
        // payload is the current user id.
        ContentQueries.Attachment cache = new ContentQueries.Attachment();
        cache.setPayload(getCurrentUserId());
        // 删除、更新或插入附件记录
        Iterator<Media> iterator = mediaList.iterator();
        while (iterator.hasNext()) {
            Media m = iterator.next();

            if (m == null) {
                continue;
            }
            Long mId = m.getId();
            if (mId == null) {
                continue;
            }

            String sId = String.valueOf(mId);
            // 删除附件
            if ("d".equals(m.getFlag())) {
                // A "d" flag gives a delete matched by aId and userId. The id is remembered so
                // that a later entry with the same id is inserted, not updated.
                operationList.add(ContentProviderOperation.newDelete(ContentUris2.MediaTable.CONTENT_URI)
                        .withSelection("aId=? AND userId=?",
                                new String[]{sId, getCurrentUserId()})
                        .build());
                if (!deleteIds.contains(sId)) {
                    deleteIds.add(sId);
                }
                continue;
            }

            // Updates only rows that existed before this batch and that no earlier entry in it
            // deleted. Example: for [5 flagged "d", 5] with 5 stored, the first entry deletes and
            // the second finds 5 in deleteIds, so it inserts.
            boolean update = ((aids != null) && aids.contains(sId) && (!deleteIds.contains(sId)));
            Utility.fillCacheFromMedia(getActivity(), m, cache);
            values.clear();
            if (update) {
                // The row is matched by the aId selection, so aId is cleared in the cache before
                // its values are copied.
                cache.setAId(null);
                cache.putValues(values);
                operationList.add(ContentProviderOperation.newUpdate(ContentUris2.MediaTable.CONTENT_URI)
                        .withValues(values)
                        .withSelection("aId=? AND userId=?",
                                new String[]{sId, getCurrentUserId()})
                        .build());
            } else {
                // New rows default to status "1" when the media left the status unset.
                if (cache.getStatus() == null) {
                    cache.setStatus("1");
                }
                cache.putValues(values);

                operationList.add(ContentProviderOperation.newInsert(ContentUris2.MediaTable.CONTENT_URI)
                        .withValues(values)
                        .build());
                if (aids == null) {
                    aids = new ArrayList<>();
                }
                // Records the inserted id so a duplicate later in the list becomes an update.
                // Example: two entries with id 7 and no stored row: the first inserts, the second
                // updates that row.
                if (!aids.contains(sId)) {
                    aids.add(sId);
                }

            }
            // After any non-delete write, the id is no longer marked deleted, so further entries
            // with it update the row just written.
            deleteIds.remove(sId);
        }
        if (aids != null) {
            aids.clear();
        }

        try {
            ContentResolver cResolver = getActivity().getContentResolver();
            // Any exception from the batch is printed and swallowed, so the caller can't tell
            // whether the rows were written.
            cResolver.applyBatch("cn.soldalix.school", operationList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void updateTitle(String searchGroupNumber) {
        UIAction.setTitleText(ReferenceAnswerFragment.this,R.string.publish_homework_reference_answer);
    }

    @Override
    protected void hideView(ArrayList<GroupMessage> mMessages, View subTitleTextView) {
        if (subTitleTextView != null) {
            subTitleTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void getGroupLogic() {

    }

    /**
     * Pull-to-refresh is off for this screen, while isSearchEnabled keeps search on.
     */
    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isSearchEnabled() {
        return true;
    }


    @Override
    protected void hideFooterView() {
        if (ViewUtil.isNotNull(subTitleTextView)) {
            subTitleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The sender is taken from the bound message header, and is null before initHeader has created
     * it.
     */
    @Override
    protected String getSenderId() {
        return messageHeaderView != null ? messageHeaderView.getFromUserId() : null;
    }

    @Override
    protected void handleMessage(Message message) {

    }

    /**
     * Adds the message header to the list only when options exist and searchGroupNumber is non-empty.
     */
    @Override
    protected void initHeader() {
        // messageId and msgType are set here so that addAnswerCard, called later from
        // onActivityCreated, sees the message type.
        if (options != null) {
            if (StringUtils.isEmpty(searchGroupNumber)) {
                return;
            }

            messageId = options.getMessageId();
            msgType = options.getMessageType();

            // Inflated without attaching; only the wrapping LinearLayout is added to the list, as
            // a non-selectable header.
            headerRoot = LayoutInflater.from(getActivity()).inflate(R.layout.message_header_view, getListView(), false);
            messageHeaderView = (MessageHeaderView) headerRoot.findViewById(R.id.message_header_view);
            if (audioPlayController == null) {
                audioPlayController = new AudioBubbleView.AudioPlayController(getActivity(), this);
            }

            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.addView(headerRoot);
            getListView().addHeaderView(linearLayout, getListView(), false);
        }

    }


    /**
     * Binds the header from initHeader and then adds the answer card, under the same options and
     * searchGroupNumber guard. messageHeaderView is used without a null check, so initHeader must
     * already have run under those conditions.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (options != null) {
            if (StringUtils.isEmpty(searchGroupNumber)) {
                return;
            }

            messageId = options.getMessageId();
            messageHeaderView.bindMessage(this, getCurrentUserId(), messageId, groupNumber, searchGroupNumber, groupName, groupType);
            addAnswerCard();
        }

    }

    /**
     * The message header is released once the fragment's view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (messageHeaderView != null) {
            messageHeaderView.release();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_recite_detail_message;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (options != null) {
            if (StringUtils.isEmpty(searchGroupNumber)) {
            }
        }
    }
}
