/*
 * Shows group messages as cards in a RecyclerView, after the rows the parent message adapter
 * already shows: an optional header, the plain messages and an optional footer. onCreateViewHolder
 * inflates the card layout for view type 5, and onBindViewHolder maps a position to an entry of
 * items and passes that message and this adapter to the view holder's bind methods. The adapter
 * also answers those views' questions about attachments, replies, praises and audio through the
 * getter interfaces it implements. Listeners come in through setters and are read at bind time, so
 * a listener set later only reaches rows bound after that. Image failures caused by a missing file
 * are added to the caller's failed-URL list, which also switches on the shared image gallery.
 */
package cn.soldalix.architecture.publishentry.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.adapter.MessageListAdapter;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.MentionUtil;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.PraiseShowView;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.ImageGallery;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class CardMessageAdapter extends MessageListAdapter implements ImageLoadingListener,
        ReplyListView.ReplyNameBinder<ContentQueries.Attachment>,
        ReplyListView.ReplyTextBinder<GroupMessage.Reply2>,
        AttachmentsView.AttachmentDataSource<ContentQueries.Attachment>,
        PraiseShowView.PraiseItemProvider<GroupMessage.Praise>,
        MessageAudiosView.ValueGetter<ContentQueries.Attachment> {

    private MentionUtil.MentionSpan.OnMentionClickListener actionListener;
    private final ImagesView.ImageActionListener imageListener;
    private String userId;
    /**
     * Owned by the caller and shared with it; while null, onLoadingFailed records nothing and no
     * image gallery is created.
     */
    private ArrayList<String> failedImageUrls;
    /**
     * Stays null until setFailedImageUrls first receives a non-null list, then is created once and
     * reused for image and reply binding.
     */
    private ImageGallery imageBrowser;
    private ExpandTextLayout.ExpandListener expandListener;
    private PraiseShowView.PraiseLinkSpan.PraiseLinkListener praiseListener;
    /**
     * Never null after construction, because the constructor swaps a null argument for an empty
     * list.
     */
    private ArrayList<View> replyViews;
    private boolean showDetail;
    private ReplyListView.ReplyMoreListener replyMoreListener;
    private ReplyListView.ReplyActionListener replyActionListener;
    private ReplyListView.ReplyClickListener replyClickListener;
    private ReplyListView.ReplyImageListener replyImageListener;
    private ReplyListView.ReplyAudioListener replyAudioListener;
    /**
     * Card messages shown after the parent adapter's rows; setItems stores the caller's list
     * itself, so later changes to that list show up on the next bind.
     */
    public List<GroupMessage> items;
    /**
     * Read once from resources and passed to every reply list binding.
     */
    private final int replyMarginTop;
    private final Fragment fragment;
    private String groupType;
    private AttachmentsView.AttachmentClickListener attachmentListener;
    /**
     * While true, onLoadingFailed ignores every failure.
     */
    private boolean stopped;
    private MessageAudiosView.ClickListener audioPlayListener;
    private MessageAudiosView.ValueBinder audioStopListener;
    private ArrayList<View> footerViews;

    public CardMessageAdapter(Context context, String groupId, boolean showTitle, Fragment fragment, View.OnClickListener itemClickListener, ImagesView.ImageActionListener imageListener, ArrayList<View> replyViews) {
        super(context, groupId, showTitle);
        this.fragment = fragment;
        this.itemClickListener = itemClickListener;
        this.imageListener = imageListener;
        this.replyViews = replyViews;
        this.groupId = groupId;
        replyMarginTop = context.getResources()
                .getDimensionPixelOffset(R.dimen.card_message_list_item_replies_view_margin_top);
        if (this.replyViews == null) {
            this.replyViews = new ArrayList<View>();
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty items list adds nothing, so the count equals the parent's until cards
        // are supplied.
        return super.getItemCount() + (Utility.isCollectionEmpty(items) ? 0 : items.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Header is type 1 at position 0, footer is type 2 right after the parent's messages, type
        // 0 covers the messages between them, and anything else is 5, a card row. Example: with a
        // header, a footer and 3 messages, positions 0, 1 to 3 and 4 give 1, 0 and 2, and position
        // 5 onward gives 5.
        if (position == 0 && headerView != null) {
            return 1;
        } else if (position == (getMessageCount() + 1) && footerView != null) {
            return 2;
        } else if (position > 0 && hasMessages() && position <= getMessageCount()) {
            return 0;
        }
        return 5;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        // Header, footer and plain message rows are bound by the parent adapter.
        if (itemType != 5) {
            super.onBindViewHolder(holder, position);
            return;
        }


        // A holder built from another layout has no card views, so it is left as it is.
        if (!(holder instanceof cn.soldalix.groups.ui.view.MessageViewHolder)) {
            return;
        }
        // card items follow the header, the footer and the plain messages
        int offset = 0;
        if (headerView != null) {
            offset += 1;
        }
        if (footerView != null) {
            offset += 1;
        }
        // With a header, a footer and 3 messages, position 5 gives 5 - 2 - 3 = 0, the first card.
        int index = position - offset - getMessageCount();
        GroupMessage message = items.get(index);
        final String msgType = message.getType();
        cn.soldalix.groups.ui.view.MessageViewHolder viewHolder = (cn.soldalix.groups.ui.view.MessageViewHolder) holder;
        // Sets the favorite state, button tags and listeners, praise and replies; several of these
        // are bound again further down.
        bindCardListeners(message, viewHolder);
        View top = viewHolder.getContainerView();
        bindTopIcon(top,message,viewHolder);
        String avatar = message.getFromUserAvatar();
        // Without an avatar URL the icon view is not reloaded.
        if (avatar != null) {
            ImageLoader.loadAvatar(context, avatar, viewHolder.getIconView());
        }
        viewHolder.bindNameView(context, message, "", userId, null);
        viewHolder.nameView.setTag(message);
        viewHolder.bindClassName(context, message, userId, itemClickListener);
        viewHolder.bindPosition(message, itemClickListener);
        viewHolder.bindVShowTitle(message, userId);
        viewHolder.bindTitleText(context, message);
        viewHolder.bindTimeText(context, message);
        viewHolder.bindStatusText(context, message);
        viewHolder.bindGroupAndCategory(message, userId, null, null);
        bindContent(message,viewHolder,msgType);
        // These tags let the shared itemClickListener find the message behind the tapped view; the
        // action button also gets the adapter position.
        viewHolder.resendView.setTag(message);
        viewHolder.moreButton.setTag(message);
        viewHolder.encourageButton.setTag(message);
        viewHolder.actionButton.setTag(message);
        viewHolder.actionButton.setTag(R.id.tag_position, position);

        viewHolder.updateResendVisibility(message);
        viewHolder.updateFavoriteState(message, groupId);
        viewHolder.bindTitle(message, userId, itemClickListener, showDetail);
        bindCardView(message,viewHolder);
        viewHolder.bindClickListener(message, itemClickListener);
        viewHolder.bindCategoryStyle(message, actionListener);
        viewHolder.bindLayout(context, message, itemClickListener);
        // This adapter fills the value getter slot of the audio binding.
        viewHolder.bindAudios(message, false, audioPlayListener, footerViews, CardMessageAdapter.this, audioStopListener, -1);
        bindImages(message, viewHolder);
        // This adapter is passed as the attachment data source.
        viewHolder.bindAttachments(message, this, CardMessageAdapter.this.replyViews, attachmentListener, false, null, groupId);
        viewHolder.bindPraise(message, this, praiseListener);

        // This adapter is passed twice, as both the reply name binder and the reply text binder.
        viewHolder.bindReplies(message, true, this, this, null, replyClickListener,
                replyActionListener, replyMoreListener, replyMarginTop,
                actionListener, replyAudioListener, failedImageUrls, imageBrowser, replyImageListener);

        viewHolder.bindCardAction(context, message, itemClickListener, groupId,groupType, showDetail,false);
        viewHolder.bindCountInfo(message,true,context,itemClickListener,userId);
        viewHolder.bindSourceText(context,message);
        viewHolder.bindLive(context,message,itemClickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only type 5 gets the card layout; the parent builds every other type.
        if (viewType == 5) {
            View message = LayoutInflater.from(context).inflate(R.layout.card_message_list_item,
                    parent, false);
            return new cn.soldalix.groups.ui.view.MessageViewHolder(message);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }

    }

    /**
     * Binds the interactive parts of a card: favorite state, the encourage and action buttons,
     * which carry the message as tag and use itemClickListener, the praise row and the reply list
     * with all reply listeners.
     */
    private void bindCardListeners(GroupMessage item, cn.soldalix.groups.ui.view.MessageViewHolder holder) {
        holder.updateFavoriteState(item, groupId);
        holder.encourageButton.setTag(item);
        holder.encourageButton.setOnClickListener(itemClickListener);
        holder.bindPraise(item, this, praiseListener);
        holder.actionButton.setTag(item);
        holder.actionButton.setOnClickListener(itemClickListener);
        holder.bindReplies(item, true, this, this, null, replyClickListener,
                replyActionListener, replyMoreListener, replyMarginTop,
                actionListener, replyAudioListener, failedImageUrls, imageBrowser,
                replyImageListener);
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFooterViews(ArrayList<View> footerViews) {
        this.footerViews = footerViews;
    }

    @Override
    public String getExtension(ContentQueries.Attachment object) {
        // The extension is taken from the attachment's file name, not from a stored field.
        return Utility.getFileExtension(object.getName());
    }

    @Override
    public long getSize(ContentQueries.Attachment object) {
        // Sizes arrive as strings; an empty or unparsable value gives 0, so "2048" gives 2048 and
        // "2 KB" gives 0.
        String size = object.getSize();
        if (!StringUtils.isEmpty(size)) {
            try {
                return Long.parseLong(size);
            } catch (Exception e) {
                // 忽略解析错误
            }
        }
        return 0;
    }

    @Override
    public int getDownloadCount(ContentQueries.Attachment object) {
        return object.getDlc();
    }

    @Override
    public long getDuration(ContentQueries.Attachment object) {
        // The stored duration is preferred; below 1 it falls back to the size string, so duration
        // 0 with size "45" gives 45, while a size that does not parse keeps the stored value.
        long count = object.getDr();
        if (count < 1 && !StringUtils.isEmpty(object.getSize())) {
            try {
                count = Long.parseLong(object.getSize());
            } catch (Exception e) {
            }
        }
        return count;
    }

    @Override
    public long getProgress(ContentQueries.Attachment object) {
        // Reports the attachment id as the progress value.
        return object.getId();
    }

    @Override
    public boolean isFinished(ContentQueries.Attachment object) {
        return false;
    }

    @Override
    public String getName(ContentQueries.Attachment object) {
        return object.getName();
    }

    @Override
    public String getPath(ContentQueries.Attachment object) {
        return object.getRm();
    }

    @Override
    public int getStatus(ContentQueries.Attachment object) {
        return object.getLs();
    }

    @Override
    public String getType(ContentQueries.Attachment object) {
        return object.getType();
    }

    @Override
    public String getReplyText(GroupMessage.Reply2 object) {
        return object.getContent();
    }

    @Override
    public List getReplyAttachments(GroupMessage.Reply2 object) {
        return object.getAttachments();
    }

    @Override
    public String getReplyUserName(GroupMessage.Reply2 object) {
        return object.getFromUserName();
    }

    @Override
    public String getReplyToName(GroupMessage.Reply2 object) {

        // A target name is returned only when the target id is non-empty, not "0" and not the
        // sender's own id; a reply from user 12 to user 12 gives null.
        String toUserId = object.getToUserId();
        if (!StringUtils.isEmpty(toUserId)
                && !"0".equals(toUserId)
                && !toUserId.equals(object.getFromUserId())) {
            return object.getToUserName();
        }
        return null;
    }




    /**
     * Replaces the card list and redraws every row, so header and parent rows are rebound as well.
     */
    public void setItems(List<GroupMessage> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    public void setReplyActionListener(ReplyListView.ReplyActionListener replyActionListener) {
        this.replyActionListener = replyActionListener;
    }

    public void setReplyMoreListener(ReplyListView.ReplyMoreListener replyMoreListener) {
        this.replyMoreListener = replyMoreListener;
    }

    public void setActionListener(MentionUtil.MentionSpan.OnMentionClickListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setReplyImageListener(ReplyListView.ReplyImageListener replyImageListener) {
        this.replyImageListener = replyImageListener;
    }

    public void setReplyAudioListener(ReplyListView.ReplyAudioListener replyAudioListener) {
        this.replyAudioListener = replyAudioListener;
    }

    public void setPraiseListener(PraiseShowView.PraiseLinkSpan.PraiseLinkListener praiseListener) {
        this.praiseListener = praiseListener;
    }

    @Override
    public String getLabel(GroupMessage.Praise object) {
        return object.getPersonName();
    }


    public void setReplyClickListener(ReplyListView.ReplyClickListener replyClickListener) {
        this.replyClickListener = replyClickListener;
    }

    public void setAttachmentListener(AttachmentsView.AttachmentClickListener attachmentListener) {
        this.attachmentListener = attachmentListener;
    }

    @Override
    public String getMediaType(ContentQueries.Attachment object) {
        return object.getType();
    }

    public void setAudioPlayListener(MessageAudiosView.ClickListener audioPlayListener) {
        this.audioPlayListener = audioPlayListener;
    }

    public void setAudioStopListener(MessageAudiosView.ValueBinder audioStopListener) {
        this.audioStopListener = audioStopListener;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }


    public void setExpandListener(ExpandTextLayout.ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    /**
     * The gallery is created only on the first non-null list and kept afterwards, even if a later
     * call passes null.
     */
    public void setFailedImageUrls(ArrayList<String> failedImageUrls) {
        this.failedImageUrls = failedImageUrls;
        if (this.failedImageUrls != null && this.imageBrowser == null) {
            this.imageBrowser = new ImageGallery(this);
        }
    }

    @Override
    public String getTarget(GroupMessage.Praise object) {
        return object.getPersonId();
    }

    @Override
    public void setMessages(List<Message> messages) {
        super.setMessages(messages);
    }

    private void bindImages(GroupMessage item, cn.soldalix.groups.ui.view.MessageViewHolder holder) {
        holder.bindImages(item, imageListener, imageBrowser,
                failedImageUrls, false, null);
    }

    /**
     * Stores the message on the card container and chooses the icon of the more button.
     */
    private void bindTopIcon(View layout, final GroupMessage item, cn.soldalix.groups.ui.view.MessageViewHolder holder){
        holder.moreButton.setVisibility(View.VISIBLE);
        layout.setTag(R.id.tag_obj, item);
        if (holder.moreButton != null) {
            // A message whose isTop equals the enabled state shows the top badge; the else branch
            // puts back the normal icon because holders are recycled between messages.
            if (Constants.EnableState.enabled.intValue() == item.getIsTop()) {
                holder.moreButton.setImageResource(R.drawable.bg_top);
            } else {
                holder.moreButton.setImageResource(R.drawable.ic_card_message_list_item_more);
            }
        }
    }

    /**
     * Fills actionText with a send-state label, a wait-publish label, a category line or the
     * creation time, tested in that order so the send state wins over the message type.
     */
    private void bindContent(final GroupMessage item, cn.soldalix.groups.ui.view.MessageViewHolder holder,final String msgType) {
        int mSendStatus = item.getSendStatus();
        // still sending
        if (-13 == mSendStatus || -12 == mSendStatus) {
            holder.actionText.setText(R.string.send_loading);
        } else if (("1047".equals(item.getType()) || "1072".equals(item.getType()))
                && "3".equals(item.getStatus())) {
            holder.actionText.setText(R.string.vc_message_wait_publish);
        } else if ("1161".equals(msgType) || "1163".equals(msgType)) {
            String json = item.getMsgJson();
            if (StringUtils.isEmpty(json)) {
                holder.actionText.setText(StringUtils.nullToEmpty(item.getTitle()));
            } else {
                CategoryResp resp = CategoryResp.fromJson(json);
                if (resp == null) {
                    holder.actionText.setText(StringUtils.nullToEmpty(item.getTitle()));
                } else {
                    // Example: categories "A", "" and "B" with title "T" build "A、B、", lose the
                    // last separator to give "A、B", get two spaces, then a newline and "T".
                    StringBuilder builder = new StringBuilder();
                    List<CategoryResp.Category> categories = resp.getCategorys();
                    if (categories != null && !categories.isEmpty()) {
                        for (CategoryResp.Category category : categories) {
                            if (StringUtils.isEmpty(category.getName())) {
                                continue;
                            }
                            builder.append(category.getName());
                            builder.append("、");
                        }

                        // With one category "A" the builder goes from "A、" to "A"; an empty
                        // builder is left as it is.
                        if (builder.length() > 1) {
                            builder.deleteCharAt(builder.length() - 1);
                        }

                        builder.append("  ");
                    }

                    // The title is put on its own line only when it is non-empty.
                    if (!StringUtils.isEmpty(StringUtils.nullToEmpty(item.getTitle()))) {
                        builder.append("\n");
                        builder.append(StringUtils.nullToEmpty(item.getTitle()));
                    }

                    holder.actionText.setText(builder.toString());
                    // Multi-line mode lets the title appear below the category line.
                    holder.actionText.setSingleLine(false);
                }
            }
        } else {
            // Other messages show their creation time, formatted by DateUtils, on a single line.
            holder.actionText.setText(DateUtils.formatTime(context, item.getCreateTime()));
            holder.actionText.setSingleLine(true);
        }

    }

    private void bindCardView(GroupMessage item, cn.soldalix.groups.ui.view.MessageViewHolder holder){
        // The body text is bound only here; the fragment and the listener from setExpandListener
        // reach the view through this call.
        holder.bindExpandText(fragment, item, context, 0, null, actionListener, expandListener, null, null, false, null, 7,
                null, groupId);



    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (stopped) {
            return;
        }

        // No reason or no list to record into means nothing to do.
        if (failReason == null || failedImageUrls == null) {
            return;
        }
        // Only an IO error caused by FileNotFoundException is recorded, at most once per URL;
        // other failure types leave the list unchanged.
        if (failReason.getType() == FailReason.FailType.IO_ERROR) {
            Throwable t = failReason.getCause();
            if (t instanceof FileNotFoundException) {
                if (!failedImageUrls.contains(imageUri)) {
                    failedImageUrls.add(imageUri);
                }
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
