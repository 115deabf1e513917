package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.model.MessageItem;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageCardItem;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The messages of a group's message list, one card each. It also keeps what the cards show
 * beside a message: the group's apps, the unread counts per app, and the member type and manager
 * flag of the user, which decide the actions a card offers.
 */
public class MessageAdapter extends BaseAdapter implements MessageAudiosView.ValueGetter<ContentQueries.Attachment>,
        AttachmentsView.AttachmentDataSource<ContentQueries.Attachment> {

    private final Context context;
    private List<?> messages = new ArrayList<>();
    private HashMap<String, ?> appMap;
    private HashMap<String, Integer> unreadMap;
    private String memberType;
    private boolean manager;
    private View.OnClickListener replyClickListener;
    private View.OnClickListener actionClickListener;
    private View.OnClickListener userClickListener;
    private ApprovalView.ApprovalCallback approvalCallback;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Puts a view in a list row with a gap under it.
     */
    public static View wrapWithSpacing(Context context, View view, boolean duplicateState, int spacing) {
        View wrapper = MessageListAdapter2.wrapWithPadding(context, view, duplicateState, spacing);
        wrapper.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return wrapper;
    }

    public void setMessages(List<?> messages) {
        this.messages = messages == null ? new ArrayList<>() : messages;
    }

    public void setAppMap(HashMap<String, ?> appMap) {
        this.appMap = appMap;
    }

    /** Told when a card's reply count is tapped; the view's tag is the card's message. */
    public void setReplyClickListener(View.OnClickListener listener) {
        this.replyClickListener = listener;
    }

    /** Told when a card's action button is tapped; the view's tag is the card's message. */
    public void setActionClickListener(View.OnClickListener listener) {
        this.actionClickListener = listener;
    }

    /** Told when a card's author (its avatar or name) is tapped; the view's tag is the card's message. */
    public void setUserClickListener(View.OnClickListener listener) {
        this.userClickListener = listener;
    }

    /** Told when a card's approval action (agree, complete, ...) is tapped. */
    public void setApprovalCallback(ApprovalView.ApprovalCallback callback) {
        this.approvalCallback = callback;
    }

    public void setUnreadMap(HashMap<String, Integer> unreadMap) {
        this.unreadMap = unreadMap;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public boolean isManager() {
        return manager;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object message = getItem(position);
        if (!(message instanceof MessageItem)) {
            if (convertView == null || convertView.getTag(R.id.tag_item_view_type) != null) {
                convertView = android.view.LayoutInflater.from(context).inflate(R.layout.message_adapter_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.content)).setText(String.valueOf(message));
            convertView.setTag(message);
            return convertView;
        }
        if (convertView == null || convertView.getTag(R.id.tag_item_view_type) == null) {
            convertView = android.view.LayoutInflater.from(context).inflate(R.layout.card_message_list_item, parent, false);
            convertView.setTag(R.id.tag_item_view_type, new MessageCardItem(convertView));
        }
        bindCard(convertView, (MessageItem) message);
        MessageCardItem holder = (MessageCardItem) convertView.getTag(R.id.tag_item_view_type);
        GroupMessage bound = bindMedia(holder, (MessageItem) message);
        // An evaluation's medals (its category, kept as its extension type) and its members (its text).
        holder.bindCategoryStyle(bound, null);
        // A contract's name, money and dates (its extension type, 1037).
        holder.updateCompactInfo(bound);
        // A live's part (its state and start, kept in its extension, 1021), whose tap the action listener gets.
        holder.bindLive(context, bound, actionClickListener);
        holder.bindActions(context, bound, actionClickListener,
                UserInfo.getInstance().getUserId(), memberType, manager, manager, false);
        // An approval's part (its result, and its approver's action), as the list adapter binds it.
        holder.setExtraText(memberType);
        holder.bindApprovalEntry(bound, true, UserInfo.getInstance().getUserId(), approvalCallback, manager, actionClickListener);
        convertView.setTag(message);
        return convertView;
    }

    private static void showText(View card, int id, CharSequence text) {
        TextView view = (TextView) card.findViewById(id);
        if (view != null) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The card of one message: the sender, the time, the app it came from with its unread count,
     * the title and the text.
     */
    private void bindCard(View card, MessageItem item) {
        ImageView avatar = (ImageView) card.findViewById(R.id.avatar);
        if (avatar != null) {
            ImageLoaderUtils.displayAvatar(avatar, item.getFromUserAvatar());
        }
        showText(card, R.id.name, item.getFromUserName());
        for (int id : new int[] {R.id.avatar, R.id.name}) {
            View author = card.findViewById(id);
            if (author != null) {
                author.setTag(item);
                author.setOnClickListener(userClickListener);
            }
        }
        showText(card, R.id.time, item.getCreateTime() > 0 ? DateUtils.formatDisplayTime(context, item.getCreateTime()) : null);
        Object app = appMap == null ? null : appMap.get(item.getType());
        showText(card, R.id.business_name, app instanceof ContentQueries.GroupAppRecord
                ? ((ContentQueries.GroupAppRecord) app).getAppName() : item.getTypeName());
        Integer unread = unreadMap == null ? null : unreadMap.get(item.getType());
        showText(card, R.id.badge, unread == null || unread <= 0 ? null : String.valueOf(unread));
        showText(card, R.id.title, StringUtils.isEmpty(item.getTitleText()) ? item.getTitle() : item.getTitleText());
        CharSequence text = item.getDisplayContent();
        if (TextUtils.isEmpty(text)) {
            text = StringUtils.isEmpty(item.getContent()) ? item.getSummary() : item.getContent();
        }
        // A member named in the text ({\@\NAME\ID\}, a crux event's) shows as @NAME.
        if (!TextUtils.isEmpty(text)) {
            text = cn.soldalix.groups.ui.view.MentionUtil.addMentionSpans(context, text);
        }
        // An evaluation's text shows in its medals' view (bindCategoryStyle), as the card text binder hides it.
        String type = item.getType();
        showText(card, R.id.main_text, "1005".equals(type) || "126401".equals(type) || "114401".equals(type) ? null : text);
        showText(card, R.id.column_name, item.getCategoryName());
        showText(card, R.id.like_count, item.getLikeCount() > 0 ? String.valueOf(item.getLikeCount()) : null);
        int replies = item.getReplyItems() != null ? item.getReplyItems().size() : 0;
        showText(card, R.id.msg_reply_count, replies > 0 ? String.valueOf(replies) : null);
        View reply = card.findViewById(R.id.msg_reply_count);
        if (reply != null) {
            reply.setTag(item);
            reply.setOnClickListener(replyClickListener);
        }
    }
    /**
     * The pictures (as thumbnails), voices (with their length) and files (by name) of a card, as
     * the card item binds them from the message's attachments.
     */
    private GroupMessage bindMedia(MessageCardItem holder, MessageItem item) {
        GroupMessage message = new GroupMessage();
        message.setMsgId(item.getMsgId());
        message.setType(item.getType());
        message.setFromUserId(item.getFromUserId());
        message.setExtensionType(item.getExtensionType());
        message.setContent(item.getContent());
        message.setExtension(item.getExtension());
        // A card's action reads the message's publication and state too (a freshman's bed choice, 1356).
        message.setCategoryId(item.getCategoryId());
        message.setStatus(item.getStatus());
        // A card's actions read the message's json, as the group's stored copy keeps it, as its local extra
        // (a questionnaire's questions and end).
        ContentQueries.Message2 stored = StringUtils.isEmpty(item.getGroupNumber()) ? null : ContentQueries.Message2.queryMessage(
                context, cn.soldalix.groups.logic.MessageManager.buildGroupUri(item.getGroupNumber()), item.getMsgId(), item.getUserId());
        message.setLocalExtra(stored != null ? stored.getMJson() : null);
        // An approval's kind, result and people (mType, re, nuIds), which its approval part shows.
        if (stored != null) {
            message.setMsgType(stored.getMType());
            message.setRemark(stored.getRe());
            if (stored.getNuIds() != null) {
                message.setApproval(cn.soldalix.groups.utils.JsonUtils.getGson().<List<GroupMessage.ApprovalItem>>fromJson(
                        stored.getNuIds(), new com.google.gson.reflect.TypeToken<List<GroupMessage.ApprovalItem>>() {}.getType()));
            }
        }
        // A questionnaire the user has answered: their copy's json says so (joinFlag), the card's finish state.
        cn.soldalix.groups.logic.transport.data.QuestionInfo.Questionnaire questionnaire = "1042".equals(item.getType()) && stored != null
                ? cn.soldalix.groups.logic.transport.data.QuestionInfo.Questionnaire.fromJson17(stored.getMJson()) : null;
        message.setFinishState(questionnaire != null && questionnaire.isJoinFlagSet() ? 1 : 0);
        cn.soldalix.groups.logic.LoaderListeners.splitMedia(message, item.getAttachments());
        holder.bindImages(message, null, null, null, false, null);
        holder.bindAudios(message, true, null, null, this, null, -1);
        holder.bindAttachments(message, this, null, null, false, null, null);
        return message;
    }

    /** A voice's length; the app sends it in milliseconds as the voice's size. */
    @Override
    public long getDuration(ContentQueries.Attachment item) {
        long duration = item.getDuration();
        if (duration < 1 && !StringUtils.isEmpty(item.getSizeText())) {
            try {
                duration = Long.parseLong(item.getSizeText());
            } catch (NumberFormatException e) {
                // no length known
            }
        }
        return duration;
    }

    @Override
    public String getPath(ContentQueries.Attachment item) {
        return item.getLocalPath();
    }

    @Override
    public String getType(ContentQueries.Attachment item) {
        return item.getType();
    }

    @Override
    public String getName(ContentQueries.Attachment item) {
        return item.getFileName();
    }

    @Override
    public String getExtension(ContentQueries.Attachment item) {
        return item.getExtension();
    }

    @Override
    public long getProgress(ContentQueries.Attachment item) {
        return item.getProgress();
    }

    @Override
    public long getSize(ContentQueries.Attachment item) {
        try {
            return Long.parseLong(item.getSizeText());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int getStatus(ContentQueries.Attachment item) {
        return item.getDownloadState();
    }

    /** Finished once the file has been downloaded to its local path. */
    @Override
    public boolean isFinished(ContentQueries.Attachment item) {
        String path = item.getLocalPath();
        return !StringUtils.isEmpty(path) && new java.io.File(path).exists();
    }

    @Override
    public int getDownloadCount(ContentQueries.Attachment item) {
        return item.getDownloadCount();
    }
}
