package cn.soldalix.groups.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import cn.soldalix.architecture.maintenance_worksheet.DeleteMaintenanceOrderFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ChannelMain;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

/**
 * Base of the screens that show one message of a group (ViewMessageFragment,
 * ShowMessageDetailFragment): the group and member state that the subclass fills from its
 * arguments, the reply target that the reply panel fills, and the actions that both screens share
 * (the message's share menu, a reply's menu, the live channel, the detail pages, a reply with a
 * photo or a recording).
 */
public abstract class BaseMessageFragment2 extends BaseFragment2 implements OptionsDialog.OnItemSelectedListener {

    /** Share menu items (actionMenu). */
    private static final int ACTION_FORWARD = 1;
    private static final int ACTION_COPY = 2;
    private static final int ACTION_DELETE = 3;
    /** Card menu items (cardMenu): the share items and publishing a message of the same type. */
    private static final int CARD_PUBLISH_SAME = 4;
    /** Reply menu items (popupMenu). */
    private static final int REPLY_COPY = 11;
    private static final int REPLY_DELETE = 12;

    /** Filled by the subclass from its arguments. */
    protected String groupId;
    protected String groupNumber;
    protected String classNumber;
    protected String schoolId;
    protected String userType;
    protected boolean isManager;
    protected boolean isOnlineGroup;
    protected boolean online;

    /** popupMenu: a reply's menu; actionMenu: the message's share menu; cardMenu: the subclass's. */
    protected OptionsDialog popupMenu;
    protected OptionsDialog actionMenu;
    protected OptionsDialog cardMenu;

    /**
     * The reply being written: the message it answers (replyTargetId, else the panel key
     * replyFallbackId), the user and name it answers, and the message it belongs to.
     */
    protected String replyTargetId;
    protected String replyFallbackId;
    protected String replyParentId;
    protected String replyRemark;
    protected GroupMessage replyMessage;

    /** The sign-out message that waits for the location. */
    protected GroupMessage signOutMessage;

    /** The request id of a like (MessageManager.toggleLike). */
    protected static final int REQUEST_LIKE = 1028;

    private GroupMessage actionMessage;
    private GroupMessage.Reply2 actionReply;

    protected abstract MessageManager getMessageService();

    /** The content uri of the shown message; removals are made there. */
    protected abstract Uri getNotifyUri();

    /** The send type that the screen's messages go out with. */
    protected int getSendType() {
        return 1;
    }

    /** True where the share menu is opened from an approval. */
    protected boolean isApprovalClick() {
        return false;
    }

    protected boolean handleMessage(Message message) {
        return false;
    }

    /** The UI handler's messages (the observers' and refresh receiver's changes) go to handleMessage. */
    @Override
    protected boolean handleUiMessage(Message message) {
        return handleMessage(message);
    }

    /**
     * A message was removed from the local store: msgId, the group number and the user.
     * Subclasses close or refresh.
     */
    protected void onMessageRemoved(String msgId, String groupNumber, String userId) {
    }

    /** The message's menu: forward, copy its text and, for its sender or a manager, delete. */
    protected void showShareDialog(View v, boolean approvalClick) {
        Object tag = v.getTag();
        if (!(tag instanceof GroupMessage)) {
            return;
        }
        GroupMessage message = (GroupMessage) tag;
        actionMessage = message;
        if (actionMenu == null) {
            actionMenu = OptionsDialog.create(getActivity());
            actionMenu.setOnItemSelectedListener(this);
        } else {
            actionMenu.clear();
        }
        if (!approvalClick && !StringUtils.isBlank(message.getMsgId())) {
            actionMenu.addItem(ACTION_FORWARD, R.string.forward);
        }
        if (!StringUtils.isEmpty(message.getContent())) {
            actionMenu.addItem(ACTION_COPY, R.string.copy);
        }
        if (isManager || StringUtils.isSame(getCurrentUserId(), message.getFromUserId())) {
            actionMenu.addItem(ACTION_DELETE, R.string.delete);
        }
        if (actionMenu.getItemCount() > 0) {
            actionMenu.show();
        }
    }

    protected void onActionItemSelected(OptionsDialog.OptionItem item) {
        GroupMessage message = actionMessage;
        if (message == null) {
            return;
        }
        switch (item.getId()) {
            case ACTION_FORWARD: {
                Intent intent = NormalActivity.newForwardIntent(getActivity(), message.getMsgId(),
                        message.getGroupNumber(), getNotifyUri());
                if (!StringUtils.isEmpty(message.getType())) {
                    intent.putExtra("msg_type", message.getType());
                }
                startActivity(intent);
                break;
            }
            case ACTION_COPY:
                Utility.copyText(getActivity(), message.getContent());
                break;
            case ACTION_DELETE: {
                // A maintenance order is withdrawn on its own page, as BaseMessageFragment's menu does.
                if ("130201".equals(message.getType())) {
                    startActivity(DeleteMaintenanceOrderFragment.newIntent(getActivity(), message.getGroupNumber(), message.getMsgId()));
                    break;
                }
                String userId = getCurrentUserId();
                ContentQueries.Message2.deleteMessage(getActivity(), getNotifyUri(), message.getMsgId(), userId);
                onMessageRemoved(message.getMsgId(), message.getGroupNumber(), userId);
                break;
            }
            default:
                break;
        }
    }

    /** A reply's menu: copy its text and, for its author or a manager, delete it. */
    public boolean onReplyItemLongClick(ReplyListView list, View view, Object data, Object item) {
        if (!(item instanceof GroupMessage.Reply2)) {
            return false;
        }
        GroupMessage.Reply2 reply = (GroupMessage.Reply2) item;
        actionReply = reply;
        if (data instanceof GroupMessage) {
            actionMessage = (GroupMessage) data;
        }
        if (popupMenu == null) {
            popupMenu = OptionsDialog.create(getActivity());
            popupMenu.setOnItemSelectedListener(this);
        } else {
            popupMenu.clear();
        }
        if (!StringUtils.isEmpty(reply.getContent())) {
            popupMenu.addItem(REPLY_COPY, R.string.copy);
        }
        if (isManager || StringUtils.isSame(getCurrentUserId(), reply.getUserId())) {
            popupMenu.addItem(REPLY_DELETE, R.string.delete);
        }
        if (popupMenu.getItemCount() == 0) {
            return false;
        }
        popupMenu.show();
        return true;
    }

    protected void onItemSelectedMain(OptionsDialog.OptionItem item) {
        GroupMessage.Reply2 reply = actionReply;
        if (reply == null) {
            return;
        }
        if (item.getId() == REPLY_COPY) {
            Utility.copyText(getActivity(), reply.getContent());
        } else if (item.getId() == REPLY_DELETE) {
            String number = actionMessage != null ? actionMessage.getGroupNumber() : null;
            if (StringUtils.isEmpty(number)) {
                return;
            }
            MessageManager.deleteLocalReply(getActivity(), MessageManager.getReplyUri(number), number,
                    reply.getId(), reply.getMessageId(), getCurrentUserId());
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (dialog == actionMenu) {
            onActionItemSelected(item);
        } else if (dialog == popupMenu) {
            onItemSelectedMain(item);
        } else if (dialog == cardMenu) {
            onCardMenuItemSelected(item, actionMessage);
        }
    }

    /** The live channel of the message in the view's tag; a message that failed to send opens none. */
    protected void openChannelMain(View v) {
        Object tag = v.getTag();
        if (!(tag instanceof GroupMessage)) {
            return;
        }
        GroupMessage message = (GroupMessage) tag;
        if (StringUtils.isBlank(message.getMsgId())) {
            return;
        }
        startActivity(ChannelMain.newIntent(getActivity(), message.getMsgId(), message.getGroupId(),
                message.getGroupNumber()));
    }

    /** The detail page of the message in the view's tag. */
    protected void openMessageDetail(View v) {
        Object tag = v.getTag();
        if (!(tag instanceof GroupMessage)) {
            return;
        }
        GroupMessage message = (GroupMessage) tag;
        if (StringUtils.isBlank(message.getMsgId())) {
            return;
        }
        startActivity(NormalActivity.openMessageDetail(getActivity(), message.getMsgId(), message.getGroupNumber()));
    }

    /** A card's item (a book, a link): opened the way the message list opens the message. */
    protected void openNormalDetail(View v) {
        Object tag = v.getTag();
        if (tag instanceof GroupMessage) {
            MessageActions.handleMessageClick(this, getActivity(), (GroupMessage) tag, null, v);
        }
    }

    /** A linked resource card: opened the way the message list opens the message. */
    protected void openResourceDetail(View v) {
        openNormalDetail(v);
    }

    /**
     * Sends a photo or a recording as a reply to the reply target: type "photo" or "audio"; for
     * audio the size holds the duration. Nothing is sent without a plain message id.
     */
    protected void sendReplyMedia(File file, Long duration, String type) {
        String messageId = replyTargetId;
        if (StringUtils.isBlank(messageId)) {
            messageId = replyFallbackId;
            if (StringUtils.isBlank(messageId) || messageId.contains(":")) {
                return;
            }
        }
        Media media = new Media();
        media.setFileId(file.getPath());
        media.setFileName(file.getName());
        media.setType(type);
        media.setSize("audio".equals(type) && duration != null ? String.valueOf(duration) : String.valueOf(file.length()));
        ArrayList<Media> medias = new ArrayList<>();
        medias.add(media);
        Reply reply = new Reply();
        try {
            reply.setMessageId(Long.valueOf(Long.parseLong(messageId)));
            if (!StringUtils.isBlank(replyParentId)) {
                reply.setToUserId(Long.valueOf(Long.parseLong(replyParentId)));
                reply.setToUserName(replyRemark);
            }
        } catch (NumberFormatException e) {
            FileLogger.errorWithThrowable("BaseMessageFragment2", "sendReplyMedia error", e);
            return;
        }
        String number = replyMessage != null ? replyMessage.getGroupNumber() : null;
        reply.setGroupNumber(StringUtils.isEmpty(number) ? groupId : number);
        reply.setMedias(medias);
        Utility.initLocalReply(reply);
        String userId = getCurrentUserId();
        if (MessageManager.saveLocalReply(getActivity(), reply, userId, null) != null) {
            getMessageService().sendReply(reply, userId, null);
        }
    }

    /** Likes the message, or takes the like back; a message that isn't on the server yet has none. */
    protected void onLikeClick(View v, GroupMessage message) {
        if (message == null || StringUtils.isBlank(message.getMsgId())) {
            return;
        }
        initHandler();
        getMessageService().toggleLike(message.getMsgId(), message.getGroupNumber(), getCurrentUserId(),
                getSendType(), getNotifyUri(), new WeakRefResponseListener(this), REQUEST_LIKE);
    }

    /**
     * The card's "more" menu: the share items and, where the user may publish the message's type
     * (one of types, the user's apps), a new message of that type.
     */
    protected void showMoreMenu(GroupMessage message, ArrayList<String> types) {
        if (message == null) {
            return;
        }
        actionMessage = message;
        if (cardMenu == null) {
            cardMenu = OptionsDialog.create(getActivity());
            cardMenu.setOnItemSelectedListener(this);
        } else {
            cardMenu.clear();
        }
        if (!StringUtils.isBlank(message.getMsgId())) {
            cardMenu.addItem(ACTION_FORWARD, R.string.forward);
        }
        if (!StringUtils.isEmpty(message.getContent())) {
            cardMenu.addItem(ACTION_COPY, R.string.copy);
        }
        if (types != null && !StringUtils.isEmpty(message.getType()) && types.contains(message.getType())) {
            cardMenu.addItem(CARD_PUBLISH_SAME, R.string.publish_same_type);
        }
        if (isManager || StringUtils.isSame(getCurrentUserId(), message.getFromUserId())) {
            cardMenu.addItem(ACTION_DELETE, R.string.delete);
        }
        if (cardMenu.getItemCount() > 0) {
            cardMenu.show();
        }
    }

    protected void onCardMenuItemSelected(OptionsDialog.OptionItem item, GroupMessage message) {
        if (message == null) {
            return;
        }
        actionMessage = message;
        if (item.getId() == CARD_PUBLISH_SAME) {
            startActivity(PublishMessage.createIntentWithType(getActivity(), message.getGroupId(),
                    message.getGroupNumber(), message.getGroupName(), message.getGroupType(), message.getType()));
        } else {
            onActionItemSelected(item);
        }
    }

    /** Signs out of the sign-in message at the position (a message of type 1033 in its group). */
    protected void submitSignOut(Position position, GroupMessage message) {
        if (message == null || StringUtils.isBlank(message.getMsgId())) {
            return;
        }
        cn.soldalix.groups.logic.transport.data.Message signOut = new cn.soldalix.groups.logic.transport.data.Message();
        signOut.setType("1033");
        signOut.setGroupId(message.getGroupNumber());
        signOut.setPosition(position);
        try {
            signOut.setRelatedMessageId(Long.valueOf(Long.parseLong(message.getMsgId())));
        } catch (NumberFormatException e) {
            return;
        }
        showLoadingRes(R.string.submitting_data, true);
        initHandler();
        getMessageService().sendMessage(signOut, getCurrentUserId(), getSendType(), new WeakRefResponseListener(this),
                MessageManager.buildGroupUri(message.getGroupNumber()));
    }

    /** The position is outside the sign-in range: the user confirms before signing out there. */
    protected void submitOutOfRangeSignOut(final Position position, final GroupMessage message) {
        dismissLoading();
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.sign_out_out_of_range_confirm)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitSignOut(position, message);
                    }
                })
                .show();
    }
}
