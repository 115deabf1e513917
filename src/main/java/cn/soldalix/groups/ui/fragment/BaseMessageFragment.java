/*
 * Shared base for screens that list messages. It decides which long-press actions a message offers
 * from its type code, its send status, its group record and the viewer's role. It then turns each
 * chosen action, approval button, attachment tap, reply long-press or praise into a MessageManager
 * or helper request, a confirm dialog or a new screen. Subclasses supply getMessageCategory,
 * getMessageManager and getMessageUri, which almost every request carries, and may override the
 * boolean and empty hooks at the end. Requests pass a WeakRefResponseListener wrapping this
 * fragment, and handleResponse matches each server reply by its request id. Many fields hold the
 * message that a later menu choice or reply acts on, so the method that stores it has to run
 * first, and a failed group lookup through findMessageInfo makes most handlers return quietly.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.FileViewLauncher;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.FileUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.DateUtils;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import app.module.ui.approval.ApprovalExecuteFragment;
import app.module.ui.homework.HomeworkSubmitFragment;
import app.module.ui.homework.ReciteFragment;
import app.module.ui.meeting.InvitationEditFragment;
import app.module.ui.question.ParentQuestionFragment;
import app.module.ui.question.QuestionFragment;
import app.module.ui.target.TargetDetailFragment;
import app.module.ui.target.deadline.DeadlineChecker;
import cn.soldalix.architecture.approval.ApprovalCommendFragment;
import cn.soldalix.architecture.approval.ApprovalExamCommendFragment;
import cn.soldalix.architecture.approval.ReviewAppealFragment;
import cn.soldalix.architecture.assets_app.ExecuteAssestsBorrowFragment;
import cn.soldalix.architecture.clock.ChooseChildFragment;
import cn.soldalix.architecture.clock.ClockIntents;
import cn.soldalix.architecture.cloud_classroom.CloudLiveFragment;
import cn.soldalix.architecture.comm.MessageEditFragment;
import cn.soldalix.architecture.comm.MessageOptionHelper;
import cn.soldalix.architecture.comm.Roles;
import cn.soldalix.architecture.crm.finance.FinanceEditFragment;
import cn.soldalix.architecture.crm.meeting.MeetingEditFragment;
import cn.soldalix.architecture.crm.open_an_account.OpenAccountFragment;
import cn.soldalix.architecture.crm.price.AuthorizePriceFragment;
import cn.soldalix.architecture.crm.promotion.PromotionEditFragment;
import cn.soldalix.architecture.crm.purchase.PurchaseEditFragment;
import cn.soldalix.architecture.live.LiveRestartFragment;
import cn.soldalix.architecture.maintenance_worksheet.DeleteMaintenanceOrderFragment;
import cn.soldalix.architecture.reports.SchoolNoticeReportsFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.logic.BindManager;
import cn.soldalix.groups.logic.CategoryManager;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.EvaluationManager;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.ReplySender;
import cn.soldalix.groups.logic.ShareManager;
import cn.soldalix.groups.logic.UrlBuilder;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.MessageItem;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.Address;
import cn.soldalix.groups.logic.transport.data.AssignUser;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.BindRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageData;
import cn.soldalix.groups.logic.transport.data.MessageResp;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.logic.transport.data.PriceAuthorization;
import cn.soldalix.groups.logic.transport.data.PromotionData;
import cn.soldalix.groups.logic.transport.data.PushInfo;
import cn.soldalix.groups.logic.transport.data.QuestionConfig;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.ReadResp;
import cn.soldalix.groups.logic.transport.data.ReciteInfo;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.ReportQuery;
import cn.soldalix.groups.logic.transport.data.ReviewAppeal;
import cn.soldalix.groups.logic.transport.data.ReviewNameResp;
import cn.soldalix.groups.logic.transport.data.TemplateInfo;
import cn.soldalix.groups.logic.transport.data.ViewRecord;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ChannelMain;
import cn.soldalix.groups.ui.Example;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ReadMember;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionMenu;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.NotifyDialog;
import cn.soldalix.groups.ui.view.PraisePopup;
import cn.soldalix.groups.ui.view.QuestionView;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.ui.view.ReturnView;
import cn.soldalix.groups.ui.view.TaskTimeView;
import cn.soldalix.groups.ui.view.VideoView;
import cn.soldalix.groups.utils.ClickUtils;
import cn.soldalix.groups.utils.FileHelper;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ItemClickDispatcher;
import cn.soldalix.groups.utils.LocationUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.baidu.location.BDLocation;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 基本消息界面
 */
public abstract class BaseMessageFragment extends BaseFragment implements ActionMenu.OnItemClickListener,
        ApprovalView.OnApprovalListener, QuestionView.OnAnswerListener, ReplyListView.OnReplyLongClickListener,
        VideoView.OnPlayListener, AttachmentsView.OnAttachmentClickListener, ReturnView.OnReturnListener,
        ItemClickDispatcher.Callback, TaskTimeView.OnTaskTimeListener, MessageOptionHelper.Dispatcher.Callback,
        ApprovalView.OnAppealListener, ApprovalView.OnPriceListener {

    /**
     * When true, openOfficialAccount passes it to the account screen and the option dispatcher
     * receives it. openMessage then skips the submit branch for unread messages and goes straight
     * to the task list or target views.
     */
    protected boolean mIsPreview = false;

    /**
     * Together with mGroupNumber, mClassId and mStudentId, these are the fragment's own context
     * ids. startClockActivity and the single-assignee branch of openMessage use them instead of
     * the ids looked up from the message's group.
     */
    protected String mSchoolId;

    /**
     * Several actions use this fragment-level group number rather than the message's own group:
     * the notice read report, both question screens, live restart, the appeal reply input, the
     * assigned target intent and menu item 28.
     */
    protected String mGroupNumber;

    protected String mClassId;

    protected String mStudentId;

    /** 用户类型 */
    protected String mUserType;

    protected String mExtraValue;
    protected String mExtraLabel;

    /** 是否是管理员 */
    protected boolean mIsManager;

    /**
     * showItemMenu builds it on first use and clears and refills it for each message, so its items
     * describe only the last message shown. Its item ids are the case labels of onMessageMenuItem.
     */
    protected ActionMenu mMessageMenu;

    /**
     * A new dialog is built for each delete, redo or template-delete confirmation. onDestroyView
     * dismisses it if it is still showing but keeps the reference.
     */
    protected AlertDialogExt mConfirmDialog;

    /**
     * Shared by showTwoChoiceDialog and showYesNoDialog and created only once. Its button
     * listeners read mDialogMessageId, mDialogMsgType and mDialogGroupNumber at click time, so
     * each click acts on the message stored by the latest call.
     */
    private AlertDialogExt mActionDialog;
    /**
     * Reply long-press menu. Id 1 copies mCopyText; id 2 deletes the reply and carries the owning
     * message as item data for deleteReply.
     */
    protected ActionMenu mReplyMenu;
    /**
     * Id and author of the long-pressed reply, captured in onReplyLongClick. onReplyMenuClick
     * deletes only when both are non-null.
     */
    protected String mReplyId;
    protected String mReplyUserId;
    /**
     * Text of the long-pressed reply, copied by reply menu item 1. The copy item is offered only
     * for replies without attachments.
     */
    private String mCopyText;
    /**
     * Sent with a reply attachment only when mReplyParentId parsed into a parent id, that is, only
     * for a reply to another reply.
     */
    protected String mReplyExtra;
    /**
     * Praise popup, built on the first praise that leaves the message praised and reused after
     * that; onDestroyView dismisses it.
     */
    protected PraisePopup mPopupWindow;
    /**
     * Message id a reply attachment is sent to. When it is empty, saveReplyAttachment falls back
     * to mReplyFallbackId, and it drops the reply if that is also empty or contains a colon.
     */
    protected String mReplyToMsgId;
    protected String mReplyFallbackId;
    // 回复主键id
    protected String mReplyParentId;
    /**
     * Message being replied to. It supplies the group number, and saveReplyAttachment does nothing
     * while it is null.
     */
    protected MessageItem mReplyMessage;

    /**
     * 打开图片、音频、视频的信息
     */
    protected ContentQueries.Attachment mCurrentAttachment;

    /**
     * Message whose QR code is wanted. Menu item 20 stores it just before the storage permission
     * request.
     */
    protected MessageItem mMediaMessage;

    /**
     * These three fields are the target of mActionDialog's buttons. They are rewritten on every
     * showTwoChoiceDialog or showYesNoDialog call, even when the dialog is already open.
     */
    private String mDialogMessageId;

    private String mDialogMsgType;

    private String mDialogGroupNumber;

    /**
     * A type "1033" message tapped in showMessageOptions. handleSignLocation and checkSignDistance
     * read its category, group and data JSON, so it must be set before a sign-out position is
     * chosen.
     */
    private MessageItem mSignMessage;

    /**
     * Target of the join-meeting choice and of submitCheckIn. showJoinMeetingMenu sets it, and so
     * does showMessageOptions for type "1040".
     */
    protected MessageItem mCheckInMessage;

    /**
     * Message to pin or unpin. showTopMenu and menu item 14 set it, and submitMeetingStatus
     * returns quietly while it is null.
     */
    protected MessageItem mSelectedMessage;

    /**
     * Pin-duration menu whose items carry their own id as Integer data. onMenuItemClick sends that
     * number as the status string with state YES.
     */
    protected ActionMenu mTopMenu;

    /**
     * Rebuilt on each show from the message's receivers and the manager flag. In onMenuItemClick,
     * ids 0, 1 and 2 map to status "8", status "6" and the edit screen.
     */
    protected ActionMenu mResearchMenu;

    /**
     * A new menu is made on each showGroupChooser call. Each item carries a GroupRelationInfo
     * whose link id becomes a web page URL.
     */
    private ActionMenu mGroupRelationMenu;

    /**
     * Group id taken from a "1127" message. UrlBuilder later combines it with a relation's link
     * id, either when the relation list reply arrives or when the user picks a relation.
     */
    private String mWebGroupNumber;

    /**
     * Confirm dialog for closing a notice; it is replaced each time menu item 19 is chosen.
     */
    private AlertDialogExt mCloseDialog;

    /**
     * Join-meeting menu with ids 0, 1 and 2 (cancel). onCheckInMenu maps id 1 to status "5" and id
     * 0 to status "4".
     */
    protected ActionMenu mJoinMeetingMenu;

    /**
     * Assessment child chooser, reused across calls and released in onDestroyView.
     */
    private ActionMenu mGroupChooserMenu;

    /**
     * Dismiss-forever confirmation. Any earlier instance is dismissed and dropped before a new one
     * is built.
     */
    private AlertDialogExt mDialog;

    /**
     * Created on the first share and released with the activity in onDestroyView.
     */
    protected ShareManager mShareHelper;

    /**
     * Set by a server-side reply deletion and cleared by its reply (request 1033) or by a
     * cancelled loading. The 1033 reply hides the progress only while this is still set.
     */
    private boolean mWaitingDelete;

    /**
     * URLs already reported through recordView. Each attachment URL is therefore reported at most
     * once per fragment instance, however often it is opened.
     */
    private List<String> mRecordedUrls;

    /**
     * Message id and message that a category picked from mCategoryMenu is applied to.
     * submitCategory does nothing when the id is empty or the message is null.
     */
    private String mPendingCategoryId;
    private MessageItem mPendingCategoryMessage;

    /**
     * Categories of type "69" from the last list shown. Once the list is non-empty, loadCategories
     * reuses it without a new request.
     */
    private List<CategoryResp.Category> mCategories;
    /**
     * Category menu. Each category is added with id 0 and itself as data; id 1000 is the cancel
     * entry, which onMenuItemClick ignores.
     */
    private ActionMenu mCategoryMenu;

    /**
     * Position chosen for signing out. checkSignDistance parses its latitude and longitude as
     * doubles.
     */
    private Position mSignPosition;

    /**
     * Type "1255" message whose child lookup is pending. The reply to request 372 reads its
     * sender, id and type.
     */
    private MessageItem mChildMessage;

    /**
     * Type "1326" message whose question detail is pending. The reply to request 1077 opens a
     * question screen for its id.
     */
    private MessageItem mQuestionMessage;

    /**
     * Both helpers are created on first use and kept for later requests.
     */
    private GroupManager mRequestHelper;

    private EvaluationManager mMessageHelper;

    /**
     * Message the research menu acts on. It is stored only when the menu is not already showing.
     */
    private MessageItem mResearchMessage;

    /**
     * Built once and reused by showNotifyDialog.
     */
    private NotifyDialog mNotifyDialog;

    /**
     * Shows a one-button notice that the QR code image was saved. It runs after a finished
     * download and also when the file already exists at its download path.
     */
    private void showNotifyDialog() {
        if (mNotifyDialog == null) {
            mNotifyDialog = new NotifyDialog(getActivity());
            mNotifyDialog.setTitle(R.string.notify_list_title);
            mNotifyDialog.setMessageText(R.string.qrcode_save_success);
            mNotifyDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mNotifyDialog.dismiss();
                }
            });
            mNotifyDialog.getButtonView(DialogInterface.BUTTON_NEGATIVE).setGravity(Gravity.CENTER);
        }
        mNotifyDialog.show();
    }

    /**
     * Opens the clock screen for a message with the fragment's own school, group, class and
     * student ids, and adds the sender id and the serialized relation as extras. The reply to
     * request 372 calls it when exactly one relation comes back.
     */
    private void startClockActivity(String fromUserId, String json, String msgId) {
        Intent intent = ClockIntents.newClockIntent(getActivity(), msgId, mSchoolId, mGroupNumber,
                mClassId, mStudentId);
        intent.putExtra("messaeg_from_user_id", fromUserId);
        intent.putExtra("json", json);
        startActivity(intent);
    }

    /**
     * Sends the completion action for a message in one of three shapes: type "1203" gets a close
     * sub-type, type "1340" gets a status "4" action, and any other type gets an approval with
     * status "4" plus a local status update. Long.valueOf throws NumberFormatException for a
     * non-numeric id in the first two branches.
     */
    private void submitMessageAction(String msgId, String msgType, String msgGroup) {
        showLoading();
        showProgress(R.string.submitting_data, true);
        if ("1203".equals(msgType)) {
            Message msg = new Message();
            msg.setSubType("close");
            msg.setType(msgType);
            msg.setId(Long.valueOf(msgId));
            msg.setGroupNumber(msgGroup);
            MessageManager.getInstance(getAppContext()).sendAction(msg, getUserId(), new WeakRefResponseListener(this));
        } else if ("1340".equals(msgType)) {
            Message msg = new Message();
            msg.setStatus("4");
            msg.setType(msgType);
            msg.setId(Long.valueOf(msgId));
            msg.setGroupNumber(msgGroup);
            MessageManager.getInstance(getAppContext()).sendAction(msg, getUserId(), new WeakRefResponseListener(this));
        } else {
            // Other types go through the approval call and also mark the message in the local
            // topic table right after the request is sent.
            getMessageManager().submitApproval(msgGroup, msgId, getUserId(), "4", msgType, getMessageCategory(),
                    new WeakRefResponseListener(this), getMessageUri());
            ContentQueries.MessageStatusUpdater.updateMessageStatus(getActivity(), MessageManager.buildTopicUri(msgGroup), msgGroup,
                    msgId, getUserId());
        }
    }

    /**
     * 尝试打开作业提交消息
     *
     * @return 是否已打开
     */
    private boolean tryStartHomeworkSubmit(String type, MessageItem item) {
        // Opens the homework submit screen and returns true when the viewer has user type "3" and
        // the message's assign JSON lists an assignee whose public flag is "0". A missing group,
        // empty assign JSON, another user type or no such assignee returns false, so
        // openRecitation carries on.
        ContentQueries.GroupInfo2 info = findMessageInfo(item.getGroupNumber(), item);
        if (info == null) {
            return false;
        }
        String groupId = info.getNumber();
        String msgGroupId = info.getGroupId();
        String groupType = info.getGroupType();
        String classType = info.getClassId();

        String template = item.getAssignJson();
        if (!StringUtils.isEmpty(template) && "3".equals(mUserType)) {
            Message.AssignInfo data = Message.AssignInfo.fromJson(template);
            if (data != null) {
                List<AssignUser> it = data.getUsers();
                if (Utility.isNotEmpty(it)) {
                    for (AssignUser user : it) {
                        // The first assignee with public flag "0" only triggers the launch. For
                        // example, with flags "1", "0", "0" the screen opens once, and the Message
                        // built below carries the whole assign JSON rather than that one user.
                        if (StringUtils.isSame(user.getPublicFlag(), "0")) {
                            Message message = new Message();
                            message.setAssignJson(item.getAssignJson());
                            if (!StringUtils.isEmpty(item.getFromUserId())) {
                                message.setFromUserId(Long.valueOf(item.getFromUserId()));
                            }
                            if (!StringUtils.isEmpty(item.getMsgId())) {
                                message.setId(Long.valueOf(item.getMsgId()));
                            }
                            message.setSubType(type);
                            message.setSourceType(item.getSourceType());

                            Intent intent = HomeworkSubmitFragment.newIntent(getActivity(), message, msgGroupId, groupId, classType, groupType, "");
                            intent.putExtra("message_type", type);
                            intent.putExtra("user_type", mUserType);
                            startActivity(intent);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Asks before hiding a message for good. The message menu and any earlier dialog are closed
     * first, and OK runs MessageManager.dismissForever. Only when that returns true is a change on
     * the group URI broadcast, so lists watching that URI reload. A null group number makes OK do
     * nothing.
     */
    protected void showDismissForeverDialog(final String messageId, final String number) {
        if (mMessageMenu.isShowing()) {
            mMessageMenu.dismiss();
        }
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }

        mDialog = UIAction.createDialog(getActivity());
        mDialog.setMessageGravity(Gravity.CENTER);
        mDialog.setMessage(getString(R.string.dismiss_forever_confirm));
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (number != null &&
                        MessageManager.dismissForever(getActivity(), number, messageId, getUserId())) {
                    getActivity().getContentResolver().notifyChange(MessageManager.buildGroupUri(number), null);
                }
            }
        });
        mDialog.show();
    }

    /**
     * True only for types "128002" and "128001" whose data JSON parses with allowShare "1". Any
     * other type, empty JSON or failed parse gives false.
     */
    private boolean isShareable(MessageItem item) {
        String category = item.getType();
        if ("128002".equals(category) || "128001".equals(category)) {
            String w = item.getDataJson();
            if (StringUtils.isNotEmpty(w)) {
                MessageData config = MessageData.parse(w);
                if (config != null) {
                    return "1".equals(config.allowShare);
                }
            }
        }
        return false;
    }

    private void requestRemoveBind(MessageItem item) {
        // The message's data JSON is used directly as the bind id. One unbind item with that id
        // and the message id is sent, and nothing happens when it is empty.
        String bindId = item.getDataJson();
        if (StringUtils.isEmpty(bindId)) {
            return;
        }
        BindRequest create = new BindRequest();
        BindRequest.Item content = new BindRequest.Item();
        content.setBindId(bindId);
        content.setMsgId(item.getMsgId());
        create.addItem(content);
        showLoading();
        showProgress(R.string.submitting_data, false);
        BindManager helper = new BindManager(getActivity().getApplicationContext());
        helper.unbind(create, new WeakRefResponseListener(this));
    }

    // 解绑
    private void showRemoveBindDialog(final MessageItem item) {
        // The negative button only closes the dialog; the positive one starts the unbind request.
        AlertDialogExt dialog = UIAction.createDialog(getActivity());
        dialog.setTitle(getActivity().getString(R.string.lock_remove_bind));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.lock_remove),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestRemoveBind(item);
                    }
                });
        dialog.show();
    }

    /**
     * Clearing the flag means a late reply to the cancelled deletion no longer hides a progress
     * indicator that may belong to another request.
     */
    @Override
    protected void onLoadingCancelled() {
        super.onLoadingCancelled();
        if (mWaitingDelete) {
            mWaitingDelete = false;
        }
    }

    /**
     * Returns true for a visitor, after opening the login screen. Callers return at once on true,
     * so the action is skipped for visitors.
     */
    protected boolean checkLogin() {
        boolean isVisitor = UserInfo.getInstance().visitor;
        if (isVisitor) {
            startActivity(Login.newIntent(getActivity()));
        }
        return isVisitor;
    }

    /**
     * 是否有转发分享选项
     *
     * @param item 消息对象
     * @return 是否有转发分享选项
     */
    protected boolean canShare(MessageItem item) {
        // The base only checks the app-wide switch, and subclasses can narrow it per message.
        // showItemMenu also applies ownership and type rules before adding share item 1.
        return AppConfig.isShareEnabled();
    }

    /**
     * Reached from delete item 3 on a "1130" message after confirmation. It sends an update with
     * status "d", extra "redo" and a new local id. parseLong throws on a non-numeric id.
     */
    protected void sendRedoMessage(String messageId, String groupId) {
        Message msg = new Message();
        msg.setType("1130");
        msg.setId(Long.valueOf(Long.parseLong(messageId)));
        msg.setStatus("d");
        msg.setLocalId(MessageManager.getMessage());
        msg.setGroupNumber(groupId);
        msg.setExtra("redo");
        showLoading();
        showProgress(R.string.submitting_data, false);
        getMessageManager().updateMessage(msg, getUserId(), getMessageCategory(), new WeakRefResponseListener(this), getMessageUri());
    }

    /**
     * Image attachments launch through this method, so a subclass can change how the intent is
     * started.
     */
    protected void launchIntent(Intent intent) {
        startActivity(intent);
    }

    protected void showJoinMeetingMenu(MessageItem item) {
        // The message is stored before the early return, so a choice on an already open menu
        // applies to the latest message.
        mCheckInMessage = item;
        if (null != mJoinMeetingMenu && mJoinMeetingMenu.isShowing()) {
            return;
        }

        if (mJoinMeetingMenu == null) {
            mJoinMeetingMenu = new ActionMenu(getActivity());
            mJoinMeetingMenu.setOnItemClickListener(this);
            mJoinMeetingMenu.addItem(0, R.string.confirm_meeting_join);
            mJoinMeetingMenu.addItem(1, R.string.cancel_meeting_join);
            mJoinMeetingMenu.addItem(2, R.string.cancel);
        }

        mJoinMeetingMenu.show();
    }

    protected void showTopMenu(MessageItem item) {
        // Stored before the early return, as in showJoinMeetingMenu. Items appear in the order 4,
        // 5, 1, 2, 3, 6, and each carries its own id as data.
        mSelectedMessage = item;
        if (null != mTopMenu && mTopMenu.isShowing()) {
            return;
        }

        if (mTopMenu == null) {
            mTopMenu = new ActionMenu(getActivity());
            mTopMenu.setOnItemClickListener(this);
            mTopMenu.addItem(4, R.string.message_top_3h, Integer.valueOf(4));
            mTopMenu.addItem(5, R.string.message_top_6h, Integer.valueOf(5));
            mTopMenu.addItem(1, R.string.message_top_1d, Integer.valueOf(1));
            mTopMenu.addItem(2, R.string.message_top_3d, Integer.valueOf(2));
            mTopMenu.addItem(3, R.string.message_top_1w, Integer.valueOf(3));

            mTopMenu.addItem(6, R.string.message_top_un_limit, Integer.valueOf(6));
        }
        mTopMenu.show();
    }

    /**
     * Lists "complete" (id 0) when the viewer is an executor or "to" receiver not in status "8".
     * Managers also get edit (2) and close (1), using the bug_option labels for type "1306".
     */
    protected void showResearchMenu(MessageItem item) {
        if (null != mResearchMenu && mResearchMenu.isShowing()) {
            return;
        }
        mResearchMessage = item;
        if (mResearchMenu == null) {
            mResearchMenu = new ActionMenu(getActivity());
            mResearchMenu.setOnItemClickListener(this);
        }
        mResearchMenu.clear();

        List<MessageItem.Receiver> optionItems = item.getReceivers();
        if (Utility.isNotEmpty(optionItems)) {
            for (MessageItem.Receiver optionItem : optionItems) {
                // The break keeps the complete item to a single entry even if the viewer appears
                // in several receiver rows.
                if (("executor".equals(optionItem.getRole()) || "to".equals(optionItem.getRole())) &&
                        optionItem.getUserId().equals(getUserId()) &&
                        !"8".equals(optionItem.getStatus())) {
                    mResearchMenu.addItem(0, R.string.research_option_item_complete);
                    break;
                }
            }
        }
        if (mIsManager) {
            if ("1306".equals(item.getType())) {
                mResearchMenu.addItem(2, R.string.bug_option_item_edit);
                mResearchMenu.addItem(1, R.string.bug_option_item_close);
            } else {
                mResearchMenu.addItem(2, R.string.research_option_item_edit);
                mResearchMenu.addItem(1, R.string.research_option_item_close);
            }

        }
        mResearchMenu.show();
    }

    public void submitStatus(MessageItem item) {
        // Shows a blocking progress dialog, then submits the message's status with its title
        // through the subclass manager.
        showProgressDialog(R.string.submitting_data);
        getMessageManager().submitMessageStatus(item.getGroupNumber(), item.getMsgId(), getUserId(), item.getType(),
                item.getTitle(), getMessageCategory(), new WeakRefResponseListener(this), getMessageUri());
    }

    @Override
    public void onDestroyView() {
        // Releases menus, dialogs and the share helper tied to the old view and nulls most of
        // them, so the next show rebuilds them for the new view.
        super.onDestroyView();
        if (mMessageMenu != null) {
            mMessageMenu.release();
            mMessageMenu = null;
        }
        if (mJoinMeetingMenu != null) {
            mJoinMeetingMenu.release();
            mJoinMeetingMenu = null;
        }
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }

        if (mShareHelper != null) {
            mShareHelper.release(getActivity());
            mShareHelper = null;
        }

        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if (mActionDialog != null) {
            if (mActionDialog.isShowing()) {
                mActionDialog.dismiss();
            }
            mActionDialog = null;
        }
        if (mGroupChooserMenu != null) {
            if (mGroupChooserMenu.isShowing()) {
                mGroupChooserMenu.dismiss();
            }
            mGroupChooserMenu.release();
            mGroupChooserMenu = null;
        }
        if (mReplyMenu != null) {
            mReplyMenu.release();
            mReplyMenu = null;
        }
    }

    private void showCategoryMenu(List<CategoryResp.Category> categories) {
        // Null or empty lists are ignored. The list is stored even when the menu is already open,
        // so onMenuItemClick reads the newest categories.
        if (categories == null || categories.isEmpty()) {
            return;
        }
        mCategories = categories;
        if (null != mCategoryMenu && mCategoryMenu.isShowing()) {
            return;
        }

        if (mCategoryMenu == null) {
            mCategoryMenu = new ActionMenu(getActivity());
            mCategoryMenu.setOnItemClickListener(this);
        }
        mCategoryMenu.clear();
        for (CategoryResp.Category category : mCategories) {
            mCategoryMenu.addItem(0, category.getName(), category);
        }
        mCategoryMenu.addItem(1000, R.string.cancel);
        mCategoryMenu.show();
    }

    /**
     * Handles menu item 21 (hide). A message whose local send status is not -10, -11 or -15 (the
     * three statuses showItemMenu counts as isOwner) is only removed from the local table; the
     * rest are hidden through the server. A null id or number does nothing.
     */
    protected void updateCollection(String id, String category, String number) {
        if (id == null) {
            return;
        }
        if (number == null) {
            return;
        }

        String userId = getUserId();
        Uri table = getMessageUri();
        int msgType = ContentQueries.Message2.queryLs(getActivity(), table, id, userId);
        if (msgType != -10 && msgType != -11 && msgType != -15) {
            ContentQueries.Message2.deleteByMsgId(getActivity(), table, id, userId);
        } else {
            getMessageManager().hideMessage(table, number, category, id, userId, getMessageCategory(), new WeakRefResponseListener(this));
        }
    }

    protected void onChannelClick(View view) {
        // The tapped view's tag is the message. The group lookup supplies the group id and number
        // that ChannelMain receives along with the message id.
        MessageItem item = (MessageItem) view.getTag();
        if (item == null) {
            return;
        }
        ContentQueries.GroupInfo2 info = findMessageInfo(item.getGroupNumber(), item);
        if (info == null) {
            return;
        }
        String msgGroupId = info.getNumber();
        String itemId = info.getGroupId();
        String jsonStr = info.getGroupType();
        String jsonBody = info.getClassId();

        int type = item.getSendStatus();
        // 如果是发送失败的消息, 点击以后不作处理
        if (-14 != type && -12 != type && -13 != type) {
            startActivity(ChannelMain.newIntent(getActivity(),
                    item.getMsgId(), itemId, msgGroupId));
        }
    }

    /**
     * 显示消息界面选择项
     *
     * @param item 消息
     * @return 如果显示成功, 返回true
     */
    protected boolean showItemMenu(MessageItem item, List<String> canShareArray) {
        if (null == item) {
            return false;
        }
        String messageItemId = item.getMsgId();
        String type = item.getType();
        ContentQueries.GroupInfo2 info = findMessageInfo(item.getGroupNumber(), item);
        if (info == null) {
            return false;
        }
        String number = info.getNumber();
        String groupId = info.getGroupId();
        String groupType = info.getGroupType();
        String classId = info.getClassId();
        String groupRole = info.getRole();
        // A message without an id gets a menu only when it is type "10029", which receives just
        // delete and cancel further down.
        if (StringUtils.isEmpty(messageItemId)) {
            if (!"10029".equals(type)) {
                return false;
            }
        }

        // A send status of 0 is treated as -15 so that it counts as isOwner below; statuses -12
        // and -13 get no menu at all.
        int type2 = item.getSendStatus();
        if (0 == type2) {
            type2 = -15;
        }
        if (-13 == type2 || -12 == type2) {
            return false;
        }
        boolean isManager = mIsManager;
        String userId = getUserId();
        String pushType = null;
        // In the push list the source type is parsed as PushInfo. An unparseable value or push
        // type "3" means no menu, and push type "1" later yields only pass, deny and cancel.
        if (this instanceof PushMessageListFragment) {
            String json = item.getSourceType();
            if (!StringUtils.isEmpty(json)) {
                PushInfo pushInfo = PushInfo.parse(json);
                if (pushInfo == null) {
                    return false;
                }
                pushType = pushInfo.getType();
                if ("3".equals(pushType)) {
                    return false;
                }
            }
        }
        // The menu is reused and cleared, so the ids added below apply only to this message.
        if (this.mMessageMenu == null) {
            mMessageMenu = new ActionMenu(getActivity());
            mMessageMenu.setOnItemClickListener(this);
        } else {
            mMessageMenu.clear();
        }

        if ("10029".equals(type)) {
            mMessageMenu.addItem(22, R.string.delete);
            mMessageMenu.addItem(0, R.string.cancel);
            mMessageMenu.show();
            return true;
        }

        // Types "1007" and "1042" can be saved as a template (27), and type "106501" in state 4
        // can be edited as a meeting (25).
        if ("1007".equals(type) || "1042".equals(type)) {
            mMessageMenu.addItem(27, R.string.card_save_template);
        }
        if ("106501".equals(type) && "4".equals(String.valueOf(item.getState()))) {
            mMessageMenu.addItem(25, R.string.meeting_edit);
        }

        // Types "125501" and "125701" skip all of this and get only hide (for user type "2"),
        // delete for the sender, and cancel.
        if (!"125501".equals(type) && !"125701".equals(type)) {
            if ("1".equals(pushType)) {
                mMessageMenu.addItem(8, R.string.card_message_list_recommend_pass);
                mMessageMenu.addItem(9, R.string.card_message_list_recommend_deny);
                mMessageMenu.addItem(0, R.string.cancel);
                mMessageMenu.show();
            } else {
                // isOwner holds for send status -15, -10 or -11 after the 0-to--15 mapping. sameTo
                // means the viewer sent the message, and sysMsg means its source starts with
                // "sys".
                boolean isOwner = (-15 == type2 || -10 == type2 || -11 == type2);
                String fromId = item.getFromUserId();
                String config = item.getSource();
                boolean sameTo = StringUtils.isSame(fromId, userId);
                boolean sysMsg = (config != null && config.startsWith("sys"));
                boolean restricted = UserInfo.isRestricted();
                // Offers vscreen recommendation (6) on a "1005" message not yet marked with
                // extension "1", when the viewer's member type in this group is a manager role.
                // sendStatusUpdate sets that extension once the item is used.
                if (isOwner && "1005".equals(type) && !"1".equals(item.getExtension())
                        && Roles.isManagerRole(ContentQueries.Member.queryUserType(getActivity(), number, getUserId(), getUserId()))) {
                    mMessageMenu.addItem(6, R.string.card_message_list_recommend_to_vscreen);
                }
                // Pinning is offered only to managers in message categories 1 and 3, and never for
                // "1107" or "1067". The label follows the current top status.
                if (isManager && !"1107".equals(type) && !"1067".equals(type)
                        && (getMessageCategory() == 1 || getMessageCategory() == 3)) {
                    if (String.valueOf(Constants.State.YES).equals(item.getTopStatus())) {
                        mMessageMenu.addItem(14, R.string.message_un_top);
                    } else {
                        mMessageMenu.addItem(13, R.string.message_top);
                    }
                }
                if (isManager && ("1042".equals(type) || "1007".equals(type))) {
                    mMessageMenu.addItem(18, R.string.question_modify_deadline);
                }
                // For "1163" an auto-send toggle appears when the group's m_auto_sendmsg_vscreen
                // record is non-empty and not "1". Id 23 appears when auto-send is "1" now and 24
                // otherwise; both ids flip the flag.
                if ("1163".equals(type) && (Roles.isManagerRole(UserInfo.getInstance().getUserType()) || isManager)) {
                    String whether = ContentQueries.MessageRecord2.queryObjByMtEx(getActivity(), getUserId(),
                            "m_auto_sendmsg_vscreen", number);
                    if (StringUtils.isNotEmpty(whether) && !"1".equals(whether)) {
                        boolean auto = "1".equals(item.getAutoSend());
                        mMessageMenu.addItem(auto ? 23 : 24,
                                auto ? R.string.auto_cancel_send_vsreen : R.string.auto_send_vsreen);
                    }
                }
                // Re-answer (12) is shown only to the sender of a "1002" message whose sub-type is
                // not also "1002".
                if ("1002".equals(type) && !"1002".equals(item.getSubType()) && isOwner
                        && StringUtils.isEqual(fromId, getUserId())) {
                    mMessageMenu.addItem(12, R.string.again_answer);
                }
                // Forward (4) needs all of these: the subclass allows it, owner status, no
                // restriction, not a system message unless type "1447", group type not "9" or "5",
                // a type outside the listed exclusions, a shareable type (listed in canShareArray,
                // allowed by isShareable, or untyped with no scope), and either someone else's
                // message or send status -15. For example, a sender viewing their own message with
                // status 0 passes, because 0 became -15.
                if (canForwardMessage(item) && isOwner && !restricted && (!sysMsg || "1447".equals(type))
                        && !"9".equals(groupType) && !"5".equals(groupType)
                        && !"1033".equals(type) && !"1039".equals(type) && !"1001".equals(type) && !"1019".equals(type)
                        && !"1060".equals(type) && !"1076".equals(type)
                        && (canShareArray != null && canShareArray.contains(type) || isShareable(item)
                        || StringUtils.isEmpty(type) && StringUtils.isEmpty(item.getPublishScope()))
                        && (!sameTo || -15 == type2) && !"1067".equals(type)) {
                    mMessageMenu.addItem(4, R.string.card_message_list_forward);
                }
                if ("1055".equals(type)) {
                    mMessageMenu.addItem(20, R.string.create_qrcode);
                }
                // Share (1) follows nearly the same rules. A restricted user is let through by the
                // last alternative, and a "1345" message gets the item only while its open status
                // is not "1".
                if (canShare(item) && isOwner && (!sysMsg || "1447".equals(type)) && !"1019".equals(type)
                        && !"1033".equals(type) && !"1039".equals(type) && !"1001".equals(type)
                        && !"1060".equals(type) && !"1076".equals(type) && !"1067".equals(type)
                        && (canShareArray != null && canShareArray.contains(type) || isShareable(item)
                        || StringUtils.isEmpty(type) && StringUtils.isEmpty(item.getPublishScope()) || restricted)) {
                    if ("1345".equals(type)) {
                        if (!"1".equals(item.getOpenStatus())) {
                            mMessageMenu.addItem(1, R.string.card_message_list_share);
                        }
                    } else {
                        mMessageMenu.addItem(1, R.string.card_message_list_share);
                    }
                }
                // Item 33 forwards through ForwardSchoolGroupFragment and is separate from forward item 4.
                // The group role must allow forwarding, and the user must be a manager or the
                // sender.
                if ((isManager || getUserId().equals(item.getFromUserId()))
                        && ("1042".equals(type) || "1007".equals(type) || "1016".equals(type))
                        && Roles.canForward(groupRole)) {
                    mMessageMenu.addItem(33, R.string.forward);
                }
                // Only the sender sees restart live. Types "1304" and "1341" use id 31
                // (LiveRestartFragment) and type "1345" uses id 32 (CloudLiveFragment).
                if ("1304".equals(type) && StringUtils.isEqual(fromId, userId)) {
                    mMessageMenu.addItem(31, R.string.restart_live);
                }
                if ("1341".equals(type) && StringUtils.isEqual(fromId, userId)) {
                    mMessageMenu.addItem(31, R.string.restart_live);
                }
                if ("1345".equals(type) && StringUtils.isEqual(fromId, userId)) {
                    mMessageMenu.addItem(32, R.string.restart_live);
                }
                // Move course card (16) is offered only in group type "23", for a typed,
                // categorised, non-system, owner-status message, to a manager or its sender.
                if (!StringUtils.isEmpty(groupType) && "23".equals(groupType)
                        && !StringUtils.isEmpty(item.getCategoryId()) && !StringUtils.isEqual(item.getCategoryId(), "0")
                        && isOwner && !restricted && !sysMsg && !StringUtils.isEmpty(type)
                        && (isManager || StringUtils.isEqual(fromId, getUserId()))) {
                    mMessageMenu.addItem(16, R.string.course_card_move);
                }
                String status = String.valueOf(item.getState());
                // Publish resource (10) is offered to the sender when the state is 3 and the
                // publish scope is set and not "0".
                if ("3".equals(status) && !StringUtils.isEmpty(item.getPublishScope())
                        && !"0".equals(item.getPublishScope()) && StringUtils.isEqual(fromId, getUserId())) {
                    mMessageMenu.addItem(10, R.string.publish_resource_menu);
                }

                // Recommendation targets come from the group app record "rcm" for this type
                // ("1068" when untyped) as a comma list. "1" allows vscreen (6) if the message has
                // attachments, and "2" allows school (7). For example, "1,2" on a message with one
                // attachment adds both items; a set publish scope skips the lookup.
                if (!sysMsg && isOwner) {
                    String ids = null;
                    String scope = item.getPublishScope();
                    if (StringUtils.isEmpty(scope) || "0".equals(scope)) {
                        ids = ContentQueries.GroupAppRecord.queryColumnValue(getActivity(), "rcm", number,
                                StringUtils.isEmpty(type) ? "1068" : type, userId);
                    }
                    if (!StringUtils.isEmpty(ids)) {
                        String[] recommends = ids.split(",");
                        boolean canSend = false;
                        boolean isHomeCardRole = false;
                        for (String s : recommends) {
                            if ("1".equals(s)) {
                                canSend = true;
                            } else if ("2".equals(s)) {
                                isHomeCardRole = true;
                            }
                        }
                        if (canSend) {
                            ArrayList<ContentQueries.Attachment> attachments = item.getAttachments();
                            if (attachments != null && !attachments.isEmpty()) {
                                mMessageMenu.addItem(6, R.string.card_message_list_recommend_to_vscreen);
                            }
                        }
                        if (isHomeCardRole) {
                            mMessageMenu.addItem(7, R.string.card_message_list_recommend_to_school);
                        }
                    }
                }
                // Dismiss forever (5) is offered on owner-status messages outside the listed
                // types, when the user is not restricted.
                if (isOwner && !restricted && !"1060".equals(type) && !"1130".equals(type) && !"1076".equals(type)
                        && !"1177".equals(type) && !"1107".equals(type)) {
                    mMessageMenu.addItem(5, R.string.dismiss_forever);
                }

                // Banner items apply to a "1011" message with a usage "2" attachment. Empty data
                // JSON offers push (29); otherwise messageMetas[0].status decides, with "d"
                // offering push and any other value offering cancel (30). Only the first matching
                // attachment counts.
                if ((Roles.isHomeEdition() || Roles.isSchoolEdition()) && isOwner
                        && "1011".equals(type) && (isManager || item.getFromUserId().equals(getUserId()))) {
                    List<ContentQueries.Attachment> attachmentList = item.getAttachments();
                    if (Utility.isNotEmpty(attachmentList)) {
                        for (ContentQueries.Attachment attachment : attachmentList) {
                            if ("2".equals(attachment.getUsage())) {
                                String dataJson = item.getDataJson();
                                if (StringUtils.isEmpty(dataJson)) {
                                    mMessageMenu.addItem(29, getResources().getString(R.string.push_to_banner), null);
                                } else {
                                    String bannerStatus = JsonUtils.parse(dataJson)
                                            .getAsJsonObject()
                                            .get("messageMetas")
                                            .getAsJsonArray()
                                            .get(0)
                                            .getAsJsonObject()
                                            .get("status")
                                            .getAsString();
                                    mMessageMenu.addItem("d".equals(bannerStatus) ? 29 : 30,
                                            ("d".equals(bannerStatus) ? getResources().getString(R.string.push_to_banner)
                                                    : getResources().getString(R.string.cancel_push_to_banner)), null);
                                }
                                break;
                            }
                        }
                    }
                }

                // Every case except a manager viewing an owner-status "1177" message takes this
                // branch; that case skips to the open-status toggle further down.
                if (!isOwner || !"1177".equals(type) || !isManager) {
                    // Managers of an owner-status "1011" message get open-to-school (28, when open
                    // status is "1"), disclosure (17, for sub-type "0") and cancel here, before
                    // the items that follow.
                    if (isOwner && "1011".equals(type) && isManager) {
                        if ("1".equals(item.getOpenStatus())) {
                            mMessageMenu.addItem(28, R.string.course_group_menu_item_school);
                        }
                        if ("0".equals(item.getSubType())) {
                            mMessageMenu.addItem(17, R.string.principal_mail_box_external_disclosure);
                        }
                        mMessageMenu.addItem(0, R.string.cancel);
                    }

                    // Because && binds tighter than ||, report (2) is also offered to anyone who
                    // did not send a "1177" or "1016" message, whatever the long first condition
                    // says.
                    if (canReport(item) && !restricted && !sysMsg && !sameTo && !"1067".equals(type)
                            && !"1060".equals(type) && !"1076".equals(type) && !"1130".equals(type)
                            && !"1019".equals(type) && !"1107".equals(type)
                            && !"5".equals(groupType) && !"10".equals(groupType) && !"9".equals(groupType)
                            && !"8".equals(groupType) && !"10029".equals(type)
                            || !sameTo && ("1177".equals(type) || "1016".equals(type))) {
                        mMessageMenu.addItem(2, R.string.report);
                    }

                    // The recommendation toggle (11) for "1060" and "1130" appears only when
                    // getUserId matches getBaseUserId. The data JSON holds the current value, and
                    // YES shows the undo label. "1067" uses the excellent-work labels with the
                    // same id.
                    if (("1060".equals(type) || "1130".equals(type)) && StringUtils.isSame(userId, getBaseUserId())) {
                        String recommendStatus = item.getDataJson();
                        if (StringUtils.isSame(String.valueOf(Constants.State.YES), recommendStatus)) {
                            mMessageMenu.addItem(11, R.string.un_home_work_recommend);
                        } else {
                            mMessageMenu.addItem(11, R.string.home_work_recommend);
                        }
                    }

                    if ("1067".equals(type) && StringUtils.isSame(userId, getBaseUserId())) {
                        String recommendStatus = item.getDataJson();
                        if (StringUtils.isSame(String.valueOf(Constants.State.YES), recommendStatus)) {
                            mMessageMenu.addItem(11, R.string.un_home_work_excellent_recommend);
                        } else {
                            mMessageMenu.addItem(11, R.string.home_work_excellent_recommend);
                        }
                    }

                    // For "1130" the publish scope holds a related message id. If the viewer is in
                    // that message's to-user list, id 3 is added as again-answer. Menu case 3 on a
                    // "1130" message always opens the redo confirmation, whether its label says
                    // again-answer or delete.
                    if ("1130".equals(type)) {
                        String targetId = item.getPublishScope();
                        if (!StringUtils.isEmpty(targetId)) {
                            ContentQueries.Message2 re = ContentQueries.Message2.queryMessage(getActivity(),
                                    MessageManager.buildGroupUri(number), targetId, getUserId());
                            if (re != null && re.getToUserIds() != null && Utility.containsItem(Utility.toList(re.getToUserIds().split(",")), userId)) {
                                mMessageMenu.addItem(3, R.string.again_answer);
                            }
                        }
                    }

                    // Edit choices for owner-status messages seen by the sender or a manager.
                    // "1039" and "1185" in status 1 or 3 get edit (15). The final else gets
                    // edit-update (15); it is reached by "120901", "1192", "1203"/"1306" not in
                    // status 8, and "1236"/"1238" in state 3. Other types reach the middle branch.
                    if (isOwner && (sameTo || isManager)) {
                        if (("1039".equals(type) || "1185".equals(type)) && ("1".equals(status) || "3".equals(status))) {
                            mMessageMenu.addItem(15, R.string.edit);
                        } else if (!"120901".equals(type) && !"1192".equals(type)
                                && (!"1203".equals(type) && !"1306".equals(type) || "8".equals(status))
                                && (!"1236".equals(type) && !"1238".equals(type) || !"3".equals(String.valueOf(item.getState())))) {
                            // The sender may edit a "121601" message for 24 hours. For example,
                            // one created 2 hours ago gives 7,200,000 ms, which is below
                            // 86,400,000, so item 15 is added.
                            if ("121601".equals(type) && sameTo) {
                                long createTime = item.getCreateTime();
                                if (System.currentTimeMillis() - createTime < 86400000L) {
                                    mMessageMenu.addItem(15, R.string.edit_update);
                                }
                            } else if ((item.getFromUserId().equals(getUserId()) || isManager)
                                    && ("1006".equals(type) || "1016".equals(type)
                                    || "1051".equals(type) && !"3".equals(item.getSubType()) || "1159".equals(type)
                                    || "1002".equals(type) || "1040".equals(type) || "1157".equals(type)
                                    || "1169".equals(type))) {
                                mMessageMenu.addItem(26, R.string.edit_update);
                            }
                        } else {
                            mMessageMenu.addItem(15, R.string.edit_update);
                        }
                    }

                    // Close notice (19) is offered on a "1185" message with no start time that is
                    // not yet status "6". Choosing it sets status "6", so the item disappears the
                    // next time the menu is built.
                    String homeworkCardStartTime = item.getExtension();
                    if (isOwner && (sameTo || isManager) && "1185".equals(type)
                            && StringUtils.isEmpty(homeworkCardStartTime) && !"6".equals(status)) {
                        mMessageMenu.addItem(19, R.string.publish_homework_send_time_disabled);
                    }
                    // Delete (3) normally requires the sender, but a non-null owner flag in the
                    // assign JSON replaces that test. It also needs an unrestricted user who
                    // passes that test or is a manager, and either a draft (status not 4 or 8) or
                    // type "1236", "1339" or "1067". For example, a manager sees delete on a
                    // status "8" "1339" message but not on a status "8" "1007" one.
                    if (!"1203".equals(type) && !"1306".equals(type)) {
                        boolean canDelete = StringUtils.isSame(fromId, userId);
                        String jsonAssignType = item.getAssignJson();
                        if (!StringUtils.isEmpty(jsonAssignType)) {
                            Message.AssignInfo data = Message.AssignInfo.fromJson(jsonAssignType);
                            if (data != null) {
                                Integer ownerFlag = data.getOwnerFlag();
                                if (ownerFlag != null) {
                                    canDelete = ownerFlag.intValue() == Constants.State.YES.intValue();
                                }
                            }
                        }
                        boolean draft = !"4".equals(status) && !"8".equals(status);
                        if (!restricted && (canDelete || isManager)
                                && ("1236".equals(type) || draft || "1339".equals(type) || "1067".equals(type))) {
                            mMessageMenu.addItem(3, R.string.delete);
                        }
                    } else if ((sameTo || isManager) && !"8".equals(status)) {
                        mMessageMenu.addItem(3, R.string.delete);
                    }

                    // An empty menu is not shown, and the caller gets false.
                    if (mMessageMenu.getItemCount() < 1) {
                        if (mMessageMenu.isShowing()) {
                            mMessageMenu.dismiss();
                        }
                        return false;
                    }
                    mMessageMenu.show();
                    return true;
                }
                // A manager viewing an owner-status "1177" message gets one open-status toggle
                // (17). Status "0" is labelled as cancelling disclosure and any other value as
                // making it public; case 17 flips the value.
                if ("0".equals(item.getOpenStatus())) {
                    mMessageMenu.addItem(17, R.string.principal_mail_box_external_disclosure_cancel);
                } else {
                    mMessageMenu.addItem(17, R.string.publish_cloud_class_room_method_public);
                }
                mMessageMenu.addItem(0, R.string.cancel);
                mMessageMenu.show();
            }
        } else {
            // User type "2" may hide (21), and the sender may delete (3).
            if ("2".equals(mUserType)) {
                mMessageMenu.addItem(21, R.string.hide);
            }
            if (item.getFromUserId().equals(getUserId())) {
                mMessageMenu.addItem(3, R.string.delete);
            }
            mMessageMenu.addItem(0, R.string.cancel);
            mMessageMenu.show();
        }
        return true;
    }

    @Override
    public void onMessageDetailClick(MessageItem item) {
        if (item == null) {
            return;
        }
        startActivity(NormalActivity.newMessageDetailIntent(getActivity(), item.getMsgId(), item.getGroupNumber()));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached; in that case they are dropped.
        if (!isAdded()) {
            return;
        }
        Request requestInfo = response.getRequestInfo();
        int requestId = requestInfo.getRequestId();
        String currentImg = null;
        switch (requestId) {
            // Relation list reply. A single entry with a link id opens its web page for
            // mWebGroupNumber directly; two or more entries go to showGroupChooser. A null single
            // entry or empty link id returns without anything else.
            case 283: {
                hideProgress();
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {
                    List<GroupRelationInfo> list = groupResp.getRelationInfos();
                    if (list != null && !list.isEmpty()) {
                        if (list.size() == 1) {
                            GroupRelationInfo relationInfo = list.get(0);
                            if (relationInfo == null) {
                                return;
                            }
                            String id = relationInfo.getLinkId();
                            if (StringUtils.isEmpty(id)) {
                                return;
                            }
                            String url = UrlBuilder.getInstance().buildAppUrl("1127", id, mWebGroupNumber);
                            Intent intent = ViewWebPage.newIntent(getActivity(), relationInfo.getName(), url);
                            ViewWebPage.setShowTitle(intent);
                            startActivity(intent);
                            break;
                        }
                        showGroupChooser(list);
                    }
                }
                break;
            }
            // Person info reply for a "1269" action; the request carried the message as its data.
            // On success with a person it opens growth detail with the person's preview and group
            // id, and resets the badge in category 3. Failures go to the shared error handler.
            case 346: {
                hideProgress();
                GroupResp data = (GroupResp) response.getData();
                MessageItem item = (MessageItem) requestInfo.getData();
                if (data != null && data.getCode() == 1) {
                    ContentQueries.GroupInfo2 info = findMessageInfo(item.getGroupNumber(), item);
                    if (info == null) {
                        return;
                    }
                    String number = info.getNumber();
                    String groupId = info.getGroupId();
                    String groupType = info.getGroupType();
                    String classId = info.getClassId();
                    GroupRelationInfo person = data.person;
                    if (person != null) {
                        String preview = person.getPreview();
                        if (getMessageCategory() == 3) {
                            Utility.resetBadge(getAppContext());
                        }
                        Intent intent = NormalActivity.newGrowthDetailIntent(getActivity(), number, item.getMsgId(),
                                false, item.getFromUserName(), item.getFromUserAvatar(), item.getCategoryName(),
                                getMessageCategory(), classId, groupId, groupType, preview, "1269");
                        intent.putExtra("user_group_number", person.groupId);
                        startActivity(intent);
                    }
                    break;
                }
                UIAction.handleError(this, getActivity(), response, 0);
                return;
            }
            // Child list reply for mChildMessage. Exactly one relation opens the clock screen at
            // once with that relation serialized; any other count opens ChooseChildFragment to
            // pick one.
            case 372: {
                GroupResp data = (GroupResp) response.getData();
                if (data == null) {
                    UIAction.handleError(this, getActivity(), response, 0);
                    return;
                }
                List<GroupRelationInfo> list = data.getRelationInfos();
                if (Utility.isNotEmpty(list) && list.size() == 1) {
                    GroupRelationInfo r = list.get(0);
                    startClockActivity(mChildMessage.getFromUserId(), Utility.toJson(r), mChildMessage.getMsgId());
                    return;
                }
                startActivity(ChooseChildFragment.newIntent(getActivity(), mChildMessage.getMsgId(),
                        mChildMessage.getFromUserId(), mChildMessage.getType()));
                break;
            }
            case 769: {
                // Here the response itself is the download result. Result code 2 scans the file
                // into the media store and shows the saved notice; any other code shows the
                // failure toast.
                FileManager.DownloadResult downloadResponse = (FileManager.DownloadResult) response;
                FileManager.DownloadParams task = (FileManager.DownloadParams) response.getRequestInfo().getData();
                if (downloadResponse.getResultCode() == 2) {
                    FileHelper.notifyMediaScanner(getActivity(), task.getFilePath());
                    showNotifyDialog();
                    break;
                }
                ToastUtil.showShort(getAppContext(), getString(R.string.version_update_download_failed));
                break;
            }
            case 1026:
            case 1037:
                hideProgress();
                break;
            // Share info reply. If the query was sent with type 10 (menu item 20), the QR code
            // file is requested instead of sharing. Otherwise the message extension is the link,
            // its title is the description, and its summary (or content, and always content for
            // "1255") is the share title. The image is the last photo media, or the group logo for
            // "1072" and "1068".
            case 1032: {
                MessageResp r1 = (MessageResp) response.getData();
                if (r1 != null && r1.getCode() == 1) {
                    List<Message> messages = r1.getMessageList();
                    if (messages != null && !messages.isEmpty()) {
                        Message message = messages.get(0);
                        if (message == null) {
                            break;
                        }
                        MessageManager.QueryRequest query = (MessageManager.QueryRequest) requestInfo.getData();
                        if (query != null && query.getType() == 10) {
                            ToastUtil.showShort(getAppContext(), getString(R.string.qr_code_downing));
                            getMessageManager().requestQrCodeFile(String.valueOf(message.getId()),
                                    new WeakRefResponseListener(this));
                            break;
                        }
                        String msgType = message.getExtension();
                        if (StringUtils.isEmpty(msgType)) {
                            break;
                        }
                        String msgGroup = message.getTitle();
                        String officeType = message.getType();
                        String content = message.getSummary();
                        if (StringUtils.isEmpty(content)) {
                            content = message.getContent();
                        }
                        if ("1255".equals(officeType)) {
                            content = message.getContent();
                        }
                        List<Media> medias = message.getMedias();
                        if (medias != null && !medias.isEmpty()) {
                            for (Media media : medias) {
                                if ("photo".equals(media.getType())) {
                                    currentImg = media.getUrl();
                                }
                            }
                        }
                        if ("1072".equals(officeType) || "1068".equals(officeType)) {
                            ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.query(getActivity(),
                                    ContentUris2.Groups.CONTENT_URI, message.getGroupNumber(), getUserId());
                            currentImg = info == null ? message.getImageUrl() : info.getLogo();
                        }
                        shareMessage(officeType, content, msgGroup, msgType, currentImg, null);
                    }
                    break;
                }
                UIAction.handleError(this, getActivity(), response, 0);
                break;
            }
            case 1033:
                // Reply deletion was acknowledged; the progress is hidden only while that deletion
                // is still awaited.
                if (mWaitingDelete) {
                    mWaitingDelete = false;
                    hideProgress();
                }
                break;
            // Link info reply. The first group listed in the message data JSON opens as a group
            // screen, with the looked-up number as the source group.
            case 1034: {
                hideProgress();
                MessageResp data = (MessageResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    Message message = data.getMessageItem();
                    if (message == null) {
                        return;
                    }
                    ContentQueries.GroupInfo2 info = findInfoByNumber(message.getGroupNumber(), message);
                    if (info == null) {
                        return;
                    }
                    String groupNumber = info.getNumber();
                    MessageData config = MessageData.parse(message.getDataJson());
                    if (config == null) {
                        return;
                    }
                    List<GroupInfo> groupInfos = config.getGroups();
                    if (Utility.isEmpty(groupInfos)) {
                        return;
                    }
                    GroupBaseInfo baseInfo = (GroupInfo) groupInfos.get(0);
                    startActivity(NormalActivity.newGroupIntent(getActivity(), String.valueOf(baseInfo.getId()),
                            baseInfo.getNumber(), baseInfo.getName(), groupNumber));
                    break;
                }
                UIAction.handleError(this, getActivity(), response, 0);
                return;
            }
            case 1041: {
                hideProgress();
                // Shows the server's message, or a default success text when it sent none.
                BaseResponse data = (MessageResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    String message = data.getMessage();
                    showMessage(StringUtils.isEmpty(message) ? getString(R.string.action_successful) : message);
                    break;
                }
                UIAction.handleError(this, getActivity(), response, 0);
                break;
            }
            case 1056: {
                hideProgress();
                BaseResponse data = (BaseResponse) response.getData();
                if (data != null && data.getCode() == 1) {
                    showToast(R.string.action_successful);
                    break;
                }
                UIAction.handleError(this, getActivity(), response, 0);
                break;
            }
            case 1057: {
                // On success the screen finishes with no result data. The progress is hidden only
                // on failure, before the error handler runs.
                BaseResponse data = (BaseResponse) response.getData();
                if (data != null && data.getCode() == 1) {
                    showToast(R.string.action_successful);
                    finishWithResult((Intent) null);
                    break;
                }
                hideProgress();
                UIAction.handleError(this, getActivity(), response, 0);
                break;
            }
            // Question detail reply for mQuestionMessage. Parent questions open
            // ParentQuestionFragment and others open QuestionFragment, both with the fragment's
            // group number. A null question type does nothing.
            case 1077: {
                QuestionInfo data = (QuestionInfo) response.getData();
                if (data == null) {
                    UIAction.handleError(this, getActivity(), response, 0);
                    return;
                }
                QuestionInfo.Type questionType = data.getType();
                if (questionType == null) {
                    return;
                }
                if (questionType.isParentQuestion()) {
                    startActivity(ParentQuestionFragment.newIntent(getActivity(), mQuestionMessage.getMsgId(),
                            mGroupNumber, QuestionConfig.getDefaultType()));
                    break;
                }
                startActivity(QuestionFragment.newIntent(getActivity(), mQuestionMessage.getMsgId(), mGroupNumber,
                        QuestionConfig.getDefaultType()));
                break;
            }
            case 1078: {
                // QR code file reply. The file id gives the local download path; a missing file id
                // does nothing.
                MessageResp data = (MessageResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    MessageResp.FileInfo file = data.file;
                    if (file != null && StringUtils.isNotEmpty(file.id)) {
                        String localFile = FileHelper.getDownloadPath(file.id, null);
                        // If the file is already at its download path, the saved dialog is shown
                        // without downloading again. Otherwise the download result comes back
                        // through the FileManager case.
                        if (new File(localFile).exists()) {
                            showNotifyDialog();
                            return;
                        }
                        FileManager.DownloadParams download = new FileManager.DownloadParams();
                        download.setUrl(ApiUrls.getFileUrl(file.id));
                        download.setFilePath(localFile);
                        FileManager.getInstance(getActivity())
                                .download(download, null, null, new WeakRefResponseListener(this));
                    }
                }
                break;
            }
            case 1080: {
                // Success reloads the list through refreshData, which is empty in the base.
                hideProgress();
                BaseResponse data = (MessageResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    showToast(R.string.action_successful);
                    refreshData();
                    break;
                }
                UIAction.handleError(this, getActivity(), response, 0);
                break;
            }
            case 1113: {
                // Reviewer lookup reply for the appeal sent as request data. Several reviewers go
                // to SelectAppealListFragment. A single reviewer is copied into the appeal
                // (message id, id, name, reply id) before ReviewAppealFragment opens, and none
                // does nothing.
                ReviewNameResp data = (ReviewNameResp) response.getData();
                if (data == null) {
                    UIAction.handleError(this, getActivity(), response, 0);
                    return;
                }
                ReviewAppeal appeal = (ReviewAppeal) requestInfo.getData();
                ArrayList<ReviewAppeal> reviews = data.getReviews();
                if (reviews != null && reviews.size() > 0) {
                    if (reviews.size() > 1) {
                        SelectAppealListFragment.newIntent(this, reviews, appeal);
                        break;
                    }
                    ReviewAppeal reviewAppeal = reviews.get(0);
                    appeal.setMsgId(reviewAppeal.getMsgId());
                    appeal.setId(reviewAppeal.getId());
                    appeal.setName(reviewAppeal.getName());
                    appeal.setReplyId(reviewAppeal.getReplyId());
                    startActivity(ReviewAppealFragment.newIntent(getActivity(), appeal, appeal.getMsgType()));
                }
                break;
            }
            case 1280: {
                // Only the category lookups sent here carry a CategoryManager request; a screen's
                // own category lists are its own to handle.
                if (!(requestInfo.getData() instanceof CategoryManager.CategoryRequest)) {
                    break;
                }
                CategoryManager.CategoryRequest categoryRequest = (CategoryManager.CategoryRequest) requestInfo.getData();
                // Type "14" lookups come from selectSignPosition and go to the sign-out location
                // check; type "69" lookups come from loadCategories and fill the category menu.
                if ("14".equals(categoryRequest.getCategoryType())) {
                    handleSignLocation((CategoryResp) response.getData());
                    break;
                }
                if ("69".equals(categoryRequest.getCategoryType())) {
                    CategoryResp cr = (CategoryResp) response.getData();
                    if (cr != null && cr.getCode() == 1) {
                        showCategoryMenu(cr.getCategories());
                        break;
                    }
                    UIAction.handleError(this, getActivity(), response, 0);
                    return;
                }
                break;
            }
            case 7426: {
                // Same as the other success-message case, but it also reloads through refreshData.
                hideProgress();
                BaseResponse data = (MessageResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    String message = data.getMessage();
                    showMessage(StringUtils.isEmpty(message) ? getString(R.string.action_successful) : message);
                    refreshData();
                    break;
                }
                UIAction.handleError(this, getActivity(), response, 0);
                break;
            }
            case 9996: {
                // Assessment reply for a "1196" action. The assess intent is built from the
                // request's message id, group, title and numeric type. With no relations it starts
                // directly for request code 4108; otherwise the user picks a relation first.
                hideProgress();
                GroupResp groups = (GroupResp) response.getData();
                if (groups != null && groups.getCode() == 1) {
                    EvaluationManager.ChildRequest childRequest = (EvaluationManager.ChildRequest) requestInfo.getData();
                    List<GroupRelationInfo> groupRelationInfoList = groups.getRelationInfos();
                    Intent intent = NormalActivity.newAssessIntent(getActivity(), childRequest.getMsgId(),
                            childRequest.getGroupId(), childRequest.getTitle(),
                            Integer.valueOf(Integer.parseInt(childRequest.getType())));
                    if (Utility.isEmpty(groupRelationInfoList)) {
                        startActivityForResult(intent, 4108);
                        break;
                    }
                    showAssessChooser(groupRelationInfoList, intent);
                    break;
                }
                UIAction.handleError(this, getActivity(), response, 0);
                return;
            }
            case 12290: {
                // Unbind reply: success needs nothing more, and failures are reported.
                hideProgress();
                BaseResponse data = (BindRequest) response.getData();
                if (data != null && data.getCode() == 1) {
                    break;
                }
                UIAction.handleError(this, getActivity(), response, 0);
                return;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * 所属群是否为特殊群组
     *
     * @param msgId 群组号
     * @return 群组为特殊的返回true
     */
    protected boolean isSpecialGroup(String msgId) {
        // True only when the group is known locally, has a parent id, that parent is found, and
        // the parent's role string equals "500000000". Any missing link in that chain gives false.
        if (StringUtils.isEmpty(msgId)) {
            return false;
        }

        ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.query(getActivity(), ContentUris2.Groups.CONTENT_URI, msgId, getUserId());
        if (info == null) {
            return false;
        }
        String ownerId = info.getParentId();
        if (StringUtils.isEmpty(ownerId)) {
            return false;
        }
        ContentQueries.GroupInfo2 ownerInfo = ContentQueries.GroupInfo2.findGroupById(getActivity(), ContentUris2.Groups.CONTENT_URI,
                ownerId, getUserId());
        if (ownerInfo == null) {
            return false;
        }
        return String.valueOf(500000000).equals(ownerInfo.getRole());
    }

    /**
     * 分享消息
     *
     * @param item   消息
     * @param id     消息id
     * @param number 消息所属群号
     */
    protected void forwardMessage(MessageItem item, String id, String number) {
        // Shares a message. The link comes from the extension, then from the stored value in the
        // message table. When both are empty, share info is requested from the server and sharing
        // resumes in the share info reply. Title, description and image follow the same mapping as
        // that reply, with the first attachment's URL as the image.
        String messageType = item.getExtension();
        String messageCategory = item.getType();
        if (StringUtils.isEmpty(messageType)) {
            messageType = ContentQueries.Message2.queryEt(getActivity(), getMessageUri(), id, getUserId());
            if (StringUtils.isEmpty(messageType)) {
                Message msg = new Message();
                msg.setId(Long.valueOf(Long.parseLong(id)));
                msg.setGroupNumber(number);
                msg.setType(messageCategory);
                Utility.initLocalMessage(msg);
                getMessageManager().requestShareInfo(msg, getUserId(), getMessageCategory(), getMessageUri(),
                        new WeakRefResponseListener(this));
                return;
            }
        }
        String summary = item.getSummary();
        String mediaText = StringUtils.isEmpty(summary) ? item.getContent() : summary;
        if ("1255".equals(messageCategory)) {
            mediaText = item.getContent();
        }
        String title = item.getTitle();
        List<ContentQueries.Attachment> attachments = item.getAttachments();
        String mediaUrl = null;
        String mediaTitle;
        if (attachments != null && !attachments.isEmpty()) {
            mediaUrl = attachments.get(0).getUrl();
            mediaTitle = attachments.get(0).getLocalPath();
        } else {
            mediaTitle = null;
        }

        if ("1072".equals(messageCategory) || "1068".equals(messageCategory)) {
            ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.query(getActivity(), ContentUris2.Groups.CONTENT_URI,
                    item.getGroupNumber(), getUserId());
            mediaUrl = info == null ? item.getImageUrl() : info.getLogo();
        }

        shareMessage(messageCategory, mediaText, title, messageType, mediaUrl, mediaTitle);
    }

    protected void onReadMemberClick(View view) {
        // Opens the who-read details for the tapped message. Special groups and group types "9",
        // "10" and "8" show nothing.
        MessageItem item = (MessageItem) view.getTag();
        if (item == null) {
            return;
        }

        if (isSpecialGroup(item.getGroupNumber())) {
            return;
        }

        ContentQueries.GroupInfo2 info = findMessageInfo(item.getGroupNumber(), item);
        if (info == null) {
            return;
        }
        String groupId = info.getNumber();
        String msgGroupId = info.getGroupId();
        String groupType = info.getGroupType();
        String groupClassId = info.getClassId();

        if ("9".equals(groupType) || "10".equals(groupType) || "8".equals(groupType)) {
            return;
        }

        String msgId = item.getMsgId();
        String messageCategory = item.getType();
        // Routing by type: "1047" opens read status with the viewer's own read state, "1076" opens
        // the publish readers when a scope is set, "1016" opens the notice report, "1007" opens
        // plain ReadMember, "1013" opens the questionnaire result page, and any other type opens
        // ReadMember with extras.
        if ("1047".equals(messageCategory)) {
            String senderId = item.getFromUserId();
            Intent intent = NormalActivity.newReadStatusIntent(getActivity(), groupId, msgId, senderId);
            intent.putExtra("is_readed", item.getReadStatus());
            startActivity(intent);
        } else if ("1076".equals(messageCategory)) {
            if (StringUtils.isEmpty(item.getPublishScope())) {
                return;
            }
            Uri table = getMessageUri();
            Intent intent = NormalActivity.newPublishReadIntent(getActivity(), msgGroupId, groupId, groupType,
                    groupClassId, item.getMsgId(), item.getPublishScope(), table);
            startActivity(intent);
        } else if ("1016".equals(messageCategory)) {
            showNoticeReadReport(item);
        } else if ("1007".equals(messageCategory)) {
            startActivity(ReadMember.newIntent(getActivity(), msgId, groupId, messageCategory));
        } else if (!"1013".equals(messageCategory)) {
            String type = item.getSubType();
            Intent intent = ReadMember.newIntent(getActivity(), msgId, groupId, messageCategory);
            if ("1002".equals(messageCategory)) {
                ReadMember.setShowParent(intent, !StringUtils.isEmpty(type));
            }
            // For sub-type "url", a fresh intent keyed by the sub-type replaces the one built
            // above, and the data JSON's URL is attached when it has one.
            String subType = "url";
            if (subType.equals(type)) {
                intent = ReadMember.newIntent(getActivity(), msgId, groupId, type);
                MessageData messageData = item.getDataInfo();
                if (messageData != null && !StringUtils.isEmpty(messageData.getUrl())) {
                    ReadMember.setUrl(intent, messageData.getUrl());
                }
            }

            // Type "1185" with an extension opens the reader list in notice mode.
            if (!StringUtils.isEmpty(item.getExtension()) && "1185".equals(messageCategory)) {
                ReadMember.setFromNotice(intent, true);
            }
            startActivity(intent);
        } else {
            Intent intent = ViewWebPage.newIntent(getActivity(), null,
                    ApiUrls.format("/rest/questionnaire/query/result/%1$s", new Object[]{msgId}));
            ViewWebPage.setShowTitle(intent);
            startActivity(intent);
        }
    }

    /**
     * 根据需要启动所属公众账号的消息
     *
     * @param item 消息
     * @return 如果启动了所属公众账号的消息, 返回true
     */
    protected boolean openOfficialAccount(MessageItem item) {
        // The group number is looked up, and only public-account groups open
        // ViewOfficalAccountMessage (with the preview flag) and return true.
        String msgId = item.getGroupNumber();
        ContentQueries.GroupInfo2 info = findMessageInfo(msgId, item);
        if (info == null) {
            return false;
        }

        String jsonStr = info.getGroupType();
        String msgGroupId = info.getGroupId();
        String groupClassId = info.getClassId();
        if (Roles.isPublicAccount(jsonStr)) {
            startActivity(ViewOfficalAccountMessage.newIntent(getActivity(), msgGroupId, msgId, jsonStr, groupClassId,
                    item.getMsgId(), getMessageUri(), mIsPreview));
            return true;
        }
        return false;
    }

    /**
     * 已阅/未阅列表被点击
     *
     * @param view 列表项
     */
    protected void onReadDetailClick(View view) {
        // The view carries two tags: the message under R.id.tag_message_id and the reader under
        // the default tag. Both must be present. Category 3 also resets the badge.
        Object o = view.getTag(R.id.tag_message_id);
        if (null != o && o instanceof MessageItem) {
            MessageItem item = (MessageItem) o;
            String msgId = item.getGroupNumber();
            ContentQueries.GroupInfo2 info = findMessageInfo(msgId, item);
            if (info == null) {
                return;
            }
            ReadResp.Member readInfo = (ReadResp.Member) view.getTag();
            if (readInfo == null) {
                return;
            }
            if (getMessageCategory() == 3) {
                Utility.resetBadge(getAppContext());
            }
            startActivity(NormalActivity.newReadDetailIntent(getActivity(), info.getGroupId(), msgId, info.getClassId(),
                    info.getGroupType(), readInfo.getUserId(), ""));
        }
    }

    /**
     * 示例列表被点击
     *
     * @param view 列表项
     */
    protected void onExampleClick(View view) {
        MessageItem item = (MessageItem) view.getTag();
        if (item == null) {
            return;
        }
        ContentQueries.GroupInfo2 info = findMessageInfo(item.getGroupNumber(), item);
        if (info == null) {
            return;
        }
        String number = info.getNumber();
        String groupId = info.getGroupId();
        String groupType = info.getGroupType();
        String groupClassId = info.getClassId();

        // Failed sends do nothing. Types "1018" and "1013" open the example detail. Other types
        // open the message URL, or its extension when the URL is empty, and "1003", "1004" and
        // "1128" pass true to openUrl.
        int type = item.getSendStatus();
        // 如果是发送失败的消息, 点击以后不作处理
        if (-12 == type || -13 == type || -14 == type) {
            return;
        }

        String messageCategory = item.getType();
        if ("1018".equals(messageCategory) || "1013".equals(messageCategory)) {
            Intent intent = Example.newIntent(getActivity(), item.getMsgId(),
                    number, getString(R.string.example_detail_title));
            Example.setDetailMode(intent);
            Example.setGroupType(intent, groupType);
            startActivity(intent);
        } else {
            String url = item.getUrl();
            if (StringUtils.isEmpty(url)) {
                url = item.getExtension();
            }
            if (StringUtils.isEmpty(url)) {
                return;
            }
            if (!"1003".equals(messageCategory) && !"1004".equals(messageCategory) && !"1128".equals(messageCategory)) {
                UIAction.openUrl(this, getActivity(), url, null, false);
            } else {
                UIAction.openUrl(this, getActivity(), url, null, true);
            }
        }
    }

    /**
     * 查找消息所属群信息
     *
     * @param msgId 群组号
     * @param item  消息
     * @return 群信息
     */
    protected ContentQueries.GroupInfo2 findMessageInfo(String msgId, MessageItem item) {
        // Returns null for an empty group number, and callers treat null as a reason to stop.
        // Otherwise the groups table is queried by number for the current user.
        if (StringUtils.isEmpty(msgId)) {
            return null;
        }
        return ContentQueries.GroupInfo2.query(getActivity(), ContentUris2.Groups.CONTENT_URI, msgId, getUserId());
    }

    /**
     * 删除消息
     *
     * @param id       消息id
     * @param category 消息分类
     * @param number   消息所属群号
     */
    protected void saveCollection(String id, String category, String number) {
        // Delete for menu item 3. It uses the same local-versus-server split as updateCollection,
        // but the server call deletes instead of hiding.
        if (id == null) {
            return;
        }
        if (number == null) {
            return;
        }

        String userId = getUserId();
        Uri table = getMessageUri();
        int msgType = ContentQueries.Message2.queryLs(getActivity(), table, id, userId);
        if (msgType != -10 && msgType != -11 && msgType != -15) {
            ContentQueries.Message2.deleteByMsgId(getActivity(), table, id, userId);
        } else {
            getMessageManager().deleteMessage(table, number, category, id, userId, getMessageCategory(), new WeakRefResponseListener(this));
        }
    }

    /**
     * Two-button approval prompt for type "1051". "No" submits approval status "5" and marks the
     * message locally; "yes" goes through submitMessageAction. The target fields are stored even
     * when the dialog is already open.
     */
    private void showTwoChoiceDialog(final String msgId, String msgType, final String number, int confirmResId) {
        mDialogMessageId = msgId;
        mDialogMsgType = msgType;
        mDialogGroupNumber = number;
        if (mActionDialog != null && mActionDialog.isShowing()) {
            return;
        }
        if (mActionDialog == null) {
            mActionDialog = UIAction.createDialog(getActivity());
            mActionDialog.setMessageGravity(Gravity.CENTER);
            mActionDialog.setMessageText(confirmResId);
            mActionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showLoading();
                    showProgress(R.string.submitting_data, true);
                    getMessageManager().submitApproval(mDialogGroupNumber, mDialogMessageId, getUserId(), "5", mDialogMsgType,
                            getMessageCategory(), new WeakRefResponseListener(BaseMessageFragment.this), getMessageUri());
                    ContentQueries.MessageStatusUpdater.updateMessageStatus(getActivity(), MessageManager.buildTopicUri(mDialogGroupNumber),
                            mDialogGroupNumber, mDialogMessageId, getUserId());
                }
            });
            mActionDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitMessageAction(mDialogMessageId, mDialogMsgType, mDialogGroupNumber);
                }
            });
        }
        mActionDialog.show();
    }

    @Override
    public void onApproveClick(String msgId, String msgType, MessageItem item) {
        if (item == null) {
            return;
        }
        String groupNumber = item.getGroupNumber();
        // Routing: "1104" and "1105" open the approval screen; "1287", "128901" and "130501" open
        // their own screens; "1203" and "1306" show the research menu; any other type submits
        // approval status "8" at once.
        if (!"1104".equals(msgType) && !"1105".equals(msgType)) {
            if ("1287".equals(msgType)) {
                startActivity(OpenAccountFragment.newIntent(getActivity(), msgId, groupNumber));
            } else if ("128901".equals(msgType)) {
                startActivity(ApprovalExecuteFragment.newIntent(getActivity(), msgId, groupNumber));
            } else if (!"1203".equals(msgType) && !"1306".equals(msgType)) {
                if ("130501".equals(msgType)) {
                    startActivity(ExecuteAssestsBorrowFragment.newIntent(getActivity(), msgId, groupNumber));
                } else {
                    showLoading();
                    showProgress(R.string.submitting_data, true);
                    getMessageManager().submitApproval(groupNumber, msgId, getUserId(), "8", msgType,
                            getMessageCategory(), new WeakRefResponseListener(this), getMessageUri());
                }
            } else {
                showResearchMenu(item);
            }
        } else {
            startActivity(NormalActivity.newApprovalIntent(getActivity(), groupNumber, msgId, msgType));
        }
    }

    public void sendNoticeStatus(String status) {
        // Sends the research status for mResearchMessage as a version "2" update. Only the menu is
        // checked for null, so showResearchMenu must have stored the message first.
        if (null == mResearchMenu) {
            return;
        }
        Message msg = new Message();
        msg.setId(Long.valueOf(mResearchMessage.getMsgId()));
        msg.version = "2";
        msg.setStatus(status);
        MessageManager.getInstance(getAppContext()).updateMessage(msg, getUserId(), getMessageCategory(),
                new WeakRefResponseListener(this), MessageManager.buildGroupUri(mResearchMessage.getGroupNumber()));
    }

    @Override
    public boolean onReplyLongClick(ReplyListView v, View callbackData, Object communication, Object data) {
        // Returns false when the reply menu is open or the data is null. Copy is offered for
        // replies without attachments and delete for managers and the reply's author. The delete
        // item carries communication, which deleteReply reads as the owning MessageItem.
        if (null != mReplyMenu && mReplyMenu.isShowing()) {
            return false;
        }

        if (v != null) {
            ViewUtil.hideKeyboard(v);
        }

        MessageItem.ReplyItem reply = (MessageItem.ReplyItem) data;
        if (reply == null) {
            return false;
        }
        mReplyId = reply.getId();
        mReplyUserId = reply.getUserId();

        if (mReplyMenu == null) {
            mReplyMenu = new ActionMenu(getActivity());
            mReplyMenu.setOnItemClickListener(this);
        } else {
            mReplyMenu.clear();
        }
        // 如果有附件
        ArrayList<ContentQueries.Attachment> attachments = reply.getAttachments();
        if (null == attachments || attachments.isEmpty()) {
            // 添加"复制"菜单
            mReplyMenu.addItem(1, R.string.copy);
        }
        mCopyText = reply.getText();

        if (mIsManager || getUserId().equals(reply.getFromUserId())) {
            mReplyMenu.addItem(2, R.string.delete, communication);
        }
        mReplyMenu.show();
        return true;
    }

    protected void showNoticeReadReport(MessageItem item) {
        // Builds the read report query from the message and the fragment's group number, and opens
        // the school notice report for type "1016".
        ReportQuery q = new ReportQuery();
        q.fromUserId = item.getFromUserId();
        q.groupId = mGroupNumber;
        q.msgId = item.getMsgId();
        q.templetId = item.getTempletId();
        startActivity(SchoolNoticeReportsFragment.newIntent(getActivity(),
                getString(R.string.read_member_title), "1016", mGroupNumber, q.toJson()));
    }

    protected void onReplyMenuClick(ActionMenu.Item item) {
        int id = item.getId();
        // Copy needs captured text; delete needs both the reply id and its author, and passes the
        // item's data on as the owning message.
        switch (id) {
            // 复制
            case 1:
                if (null != mCopyText) {
                    Utility.copyText(getActivity(), mCopyText);
                }
                break;
            // 删除
            case 2:
                if (null != mReplyId && null != mReplyUserId) {
                    deleteReply(mReplyId, mReplyUserId, item.getData());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 删除回复
     *
     * @param commentId 回复id
     * @param userId    回复的用户id
     * @param messageId 主消息
     */
    protected void deleteReply(String commentId, String userId, Object messageId) {
        // Replies whose local state is not -10, -11 or -15 are deleted locally only. Others are
        // deleted on the server, and mWaitingDelete is set so that the 1033 reply hides the
        // progress.
        MessageItem item = (MessageItem) messageId;
        if (item == null) {
            return;
        }
        String senderId = getUserId();
        Uri table = MessageManager.getReplyUri(item.getGroupNumber());
        int msgType = ContentQueries.ReceiptRecord.queryState(getActivity(), table, senderId, commentId, userId);
        if (msgType != -10 && msgType != -11 && msgType != -15) {
            ContentQueries.ReceiptRecord.deleteLocal(getActivity(), table, senderId, commentId, userId);
        } else {
            getMessageManager().deleteReply(table, commentId, item.getGroupNumber(), userId, senderId, new WeakRefResponseListener(this));
            mWaitingDelete = true;
            showProgress(R.string.card_message_list_deleting_reply, true);
        }
    }

    protected void requestSignOut(Position item, MessageItem message) {
        // Sign-out is a type "1033" update carrying the single chosen position. checkSignDistance
        // reaches it once that position is close enough.
        if (null == message) {
            return;
        }
        String number = message.getGroupNumber();

        showProgress(R.string.sign_out_loading, false);

        Message msg = new Message();
        msg.setType("1033");
        msg.setId(Long.valueOf(Long.parseLong(message.getMsgId())));
        msg.setGroupNumber(number);
        ArrayList<Position> ps = new ArrayList<Position>(1);
        ps.add(item);
        msg.setPositions(ps);

        MessageManager.getInstance(getAppContext()).updateMessage(msg, getUserId(), getMessageCategory(),
                new WeakRefResponseListener(this), MessageManager.buildGroupUri(number));
    }

    // 拒绝
    @Override
    public void onReject(MessageItem item, String text) {
        startActivity(NormalActivity.newRejectIntent(getActivity(), item.getGroupNumber(), item.getMsgId(), text));
    }

    protected void submitCategory(CategoryResp.Category category) {
        // Applies a picked category to the pending message: a type "1102" update with status "4",
        // a new local id, sender info, and PromotionData JSON holding just the category id.
        if (!StringUtils.isEmpty(mPendingCategoryId)) {
            MessageItem pendingMessage = mPendingCategoryMessage;
            if (pendingMessage != null) {
                String groupNumber = pendingMessage.getGroupNumber();
                Message msg = new Message();
                msg.setId(Long.valueOf(Long.parseLong(mPendingCategoryId)));
                msg.setType("1102");
                Utility.initLocalMessage(msg);
                msg.setLocalId(MessageManager.getMessage());
                msg.setGroupNumber(groupNumber);
                msg.setStatus("4");

                Utility.setSenderInfo(getActivity(), msg, groupNumber, getUserId());

                PromotionData.Item payload = new PromotionData.Item();
                payload.setCategoryId(category.getId());
                PromotionData promotion = new PromotionData();
                promotion.addItem(payload);
                msg.setData(promotion.toJson());
                showProgress(R.string.submitting_data, false);
                showLoading();
                MessageManager.getInstance(getAppContext()).updateMessage(msg, getUserId(), getMessageCategory(),
                        new WeakRefResponseListener(this), MessageManager.buildGroupUri(groupNumber));
            }
        }
    }

    @Override
    public void onAppealClick(ApprovalView view, MessageItem item) {
        // Only "1005" and "1190" messages with open status "1" can be appealed. Managers build a
        // ReviewAppeal with the view's reviewer ids: "1190" opens the review screen directly, and
        // "1005" first asks for reviewers (reply 1113). Other users get a reply input with the
        // appeal hint.
        if (item == null) {
            return;
        }

        if (("1005".equals(item.getType()) || "1190".equals(item.getType())) && "1".equals(item.getOpenStatus())) {
            if (Roles.isManagerRole(mUserType)) {
                ContentQueries.GroupInfo2 info = findMessageInfo(item.getGroupNumber(), item);
                if (info == null) {
                    return;
                }

                String groupId = info.getNumber();
                String msgGroupId = info.getGroupId();
                String classType = info.getClassId();
                ArrayList idArray = view != null ? (ArrayList) view.getTag(R.id.custom_id) : null;
                ReviewAppeal apeal = new ReviewAppeal();
                apeal.setMsgId(item.getMsgId());
                apeal.setGroupNumber(groupId);
                apeal.setMsgType(item.getType());
                apeal.setGroupId(msgGroupId);
                apeal.setGroupName(classType);
                apeal.setApprovalPersonIds(idArray);
                if ("1190".equals(item.getType())) {
                    startActivity(ReviewAppealFragment.newIntent(getActivity(), apeal, item.getType()));
                } else {
                    getMessageManager().queryReviewPersons(apeal, new WeakRefResponseListener(this));
                }
            } else {
                startActivity(ReplyInputFragment.newIntent(getActivity(), item.getType(), getString(R.string.appeal_hint),
                        getString(R.string.evalution_reply_hint), null, R.string.evalution_reply_hint, false,
                        item.getMsgId(), mGroupNumber));
            }
        }
    }

    protected void loadCategories(String msgId, String groupNumber, MessageItem item) {
        // Records the pending message. If no categories are loaded, it shows any cached type "69"
        // list and also requests a fresh one, whose reply refills the menu.
        mPendingCategoryId = msgId;
        mPendingCategoryMessage = item;
        if (mCategories == null || mCategories.isEmpty()) {
            String userId = getUserId();
            String requestUrl = CategoryManager.buildCacheKey(userId, groupNumber, null, "69", null, null, null, null);
            CategoryResp cr = Utility.readCache(getActivity(), userId, requestUrl, CategoryResp.class);
            if (null != cr && cr.getCode() == 1) {
                showCategoryMenu(cr.getCategories());
            }
            showLoading();
            CategoryManager categoryListHelper = new CategoryManager(getActivity().getApplicationContext());
            categoryListHelper.queryCategories(userId, 0L, "69", groupNumber, true, new WeakRefResponseListener(this));
        }
        showCategoryMenu(mCategories);
    }

    /**
     * 显示消息的选项
     */
    protected void showMessageOptions(View v, boolean isApprovalClick) {
        // Visitors are sent to login. For a message tag, the message is kept for sign-out ("1033")
        // or check-in ("1040"), and its group ids are looked up; any other tag passes null ids.
        // The shared dispatcher then shows the options and calls back into this fragment.
        if (checkLogin()) {
            return;
        }
        Object tag = v.getTag();
        String classId;
        String schoolId;
        String groupNumber;
        String type;
        if (tag instanceof MessageItem) {
            MessageItem item = (MessageItem) tag;
            String messageType = item.getType();
            if ("1033".equals(messageType)) {
                mSignMessage = item;
            } else if ("1040".equals(messageType)) {
                mCheckInMessage = item;
            }
            ContentQueries.GroupInfo2 info = findMessageInfo(item.getGroupNumber(), item);
            if (info == null) {
                return;
            }

            schoolId = info.getNumber();
            groupNumber = info.getGroupId();
            type = info.getGroupType();
            classId = info.getClassId();
        } else {
            groupNumber = null;
            schoolId = null;
            classId = null;
            type = null;
        }

        MessageOptionHelper.Dispatcher dispatcher = MessageOptionHelper.Dispatcher.getInstance();
        dispatcher.setCallback(this);
        dispatcher.show(this, getActivity(), v, getUserId(), groupNumber, schoolId, classId, type, mUserType,
                mIsPreview, mIsManager, isApprovalClick, getMessageUri(), getMessageCategory());
    }

    @Override
    public void onActionClick(MessageItem item) {
        // Primary action button, routed by type. "1187" and "1067" go to onMessageClick, and types
        // not listed just mark the message read.
        String type = item.getType();
        ContentQueries.GroupInfo2 info = findMessageInfo(item.getGroupNumber(), item);
        if (info == null) {
            return;
        }
        String number = info.getNumber();
        String classId = info.getGroupId();
        String groupType = info.getGroupType();
        String categroyClassId = info.getClassId();

        // "1002" opens the assignment flow through openMessage, passing shouldViewTaskTime so
        // subclasses decide whether this page closes afterwards.
        if ("1002".equals(type)) {
            if (!StringUtils.isEmpty(type) && ("1067".equals(type) || "1346".equals(item.getSubType()) || "1002".equals(type))
                    || !StringUtils.isEmpty(item.getSourceType())
                    && ("1067".equals(item.getSourceType()) || "1346".equals(item.getSourceType())
                    || "1002".equals(item.getSourceType()))) {
                openMessage(type, item, shouldViewTaskTime());
            }
        } else if ("1196".equals(type)) {
            // "1196" asks for the child list, and its reply builds the assessment intent; "122104"
            // asks before unbinding.
            if (mMessageHelper == null) {
                mMessageHelper = new EvaluationManager(getActivity());
            }
            showProgress(R.string.submitting_data, false);
            mMessageHelper.queryChildInfo(item.getMsgId(), item, new WeakRefResponseListener(this));
        } else if ("122104".equals(type)) {
            showRemoveBindDialog(item);
        } else if (!"1187".equals(type) && !"1067".equals(type)) {
            if ("1186".equals(type)) {
                openRecitation(type, item, shouldViewTaskTime(), mIsManager);
            } else if ("1269".equals(type)) {
                // "1269" queries person info under the group's parent, and the reply opens growth
                // detail with the message carried as request data.
                new GroupManager(getActivity().getApplicationContext())
                        .queryPersonInfo(ContentQueries.GroupInfo2.getParentId(getActivity(), number), item.getMsgId(), item,
                                new WeakRefResponseListener(this));
                showProgressDialog(R.string.loading_data);
            } else if ("120601".equals(type)) {
                showProgress(R.string.submitting_data, true);
                // "120601" keeps its link target in the extension. "1020" toggles the read status:
                // YES becomes NO and anything else becomes YES.
                String messageId = item.getExtension();
                getMessageManager().requestLinkInfo(messageId, number, getUserId(), new WeakRefResponseListener(this));
            } else if ("1020".equals(type)) {
                showProgress(R.string.submitting_data, true);
                int status = String.valueOf(Constants.State.YES).equals(item.getReadStatus()) ? Constants.State.NO : Constants.State.YES;
                getMessageManager().updateReadStatus(number, item.getMsgId(), getUserId(), status, getMessageCategory(),
                        getMessageUri(), new WeakRefResponseListener(this));
            } else if ("1040".equals(type)) {
                showJoinMeetingMenu(item);
            } else if ("1185".equals(type)) {
                String msgId1 = item.getMsgId();
                showLoading();
                showProgress(R.string.submitting_data, false);
                MessageManager.getInstance(getAppContext()).confirmNotice(msgId1, new WeakRefResponseListener(this));
            } else if ("1127".equals(type)) {
                // For user type "3", the group id for "1127" comes from the data JSON's groupId,
                // or else from everything after the last '=' in the URL; for example, "...?gid=42"
                // gives "42". It is kept in mWebGroupNumber for building the page URL once
                // relations arrive.
                if ("3".equals(mUserType)) {
                    String previewUrl = item.getDataJson();
                    String rurl = item.getUrl();
                    MessageData relationInfos = null;
                    if (!StringUtils.isEmpty(previewUrl)) {
                        relationInfos = MessageData.parse(previewUrl);
                    }
                    String groupUrlId;
                    if (relationInfos != null && relationInfos.getGroupId() != null) {
                        groupUrlId = String.valueOf(relationInfos.getGroupId());
                    } else {
                        if (StringUtils.isEmpty(rurl)) {
                            return;
                        }
                        groupUrlId = rurl.substring(rurl.lastIndexOf("=") + 1, rurl.length());
                    }

                    if (StringUtils.isEmpty(groupUrlId)) {
                        return;
                    }
                    showProgressDialog(R.string.loading_data);
                    mWebGroupNumber = groupUrlId;
                    showLoading();
                    new GroupManager(getActivity())
                            .loadGroupsByType(getUserId(), mGroupNumber, "", false, 0L, new WeakRefResponseListener(this));
                }
            } else if ("1308".equals(type)) {
                showProgress(R.string.submitting_data, false);
                // "1308" only resets the open status to "0".
                Message msg = new Message();
                msg.setId(Long.valueOf(Long.parseLong(item.getMsgId())));
                msg.setOpenStatus("0");
                MessageManager.getInstance(getAppContext()).updateMessage(msg, getUserId(), getMessageCategory(),
                        getResponseListener(), getMessageUri());
            } else if ("1326".equals(type)) {
                // "1326" and "1255" store the message first, because their replies read it.
                mQuestionMessage = item;
                MessageManager.getInstance(getAppContext()).queryQuestionDetail(getUserId(), item.getMsgId(), getResponseListener());
            } else if ("1255".equals(type)) {
                mChildMessage = item;
                if (mRequestHelper == null) {
                    mRequestHelper = new GroupManager(getAppContext());
                }
                // The clock-children query is dated today.
                String ts = DateUtils.formatDate(new Date());
                mRequestHelper.queryClockChildren(item.getMsgId(), ts, item.getFromUserId(), getResponseListener());
            } else {
                showProgress(R.string.submitting_data, true);
                getMessageManager().updateReadStatus(number, item.getMsgId(), getUserId(), Constants.State.YES, getMessageCategory(),
                        getMessageUri(), new WeakRefResponseListener(this));
            }
        } else {
            onMessageClick(item);
        }
    }

    /**
     * 消息界面选择项被点击
     *
     * @param item 选择项
     * @param data 消息数据
     */
    protected void onMessageMenuItem(ActionMenu.Item item, final MessageItem data) {
        // Dispatches a message menu choice by item id. The group must be known locally, and the
        // message must have an id unless it is type "10029".
        if (data == null) {
            return;
        }
        ContentQueries.GroupInfo2 info = findMessageInfo(data.getGroupNumber(), data);
        if (info == null) {
            return;
        }
        final String number = info.getNumber();
        String groupId = info.getGroupId();
        String groupType = info.getGroupType();
        String classId = info.getClassId();
        final String messageItemId = data.getMsgId();
        final String messageType = data.getType();
        if (StringUtils.isEmpty(messageItemId) && !"10029".equals(messageType)) {
            return;
        }

        int id = item.getId();
        switch (id) {
            case 1:
                forwardMessage(data, messageItemId, number);
                break;
            // 举报
            case 2:
                startActivity(NormalActivity.newReportIntent(getActivity(), messageItemId, "1"));
                break;
            // 删除
            case 3: {
                // Delete. "1130" asks and then sends the redo update, and "130201" opens the
                // maintenance deletion screen. Anything else asks with a file-aware text when the
                // viewer sent it with audio, file or video media, then deletes through
                // saveCollection.
                String type = data.getType();
                if ("1130".equals(type)) {
                    mConfirmDialog = UIAction.createDialog(getActivity());
                    mConfirmDialog.setMessageText(R.string.again_user_confirm_title);
                    mConfirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                    mConfirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendRedoMessage(messageItemId, number);
                                }
                            });
                    mConfirmDialog.show();
                    break;
                }
                if ("130201".equals(type)) {
                    startActivity(DeleteMaintenanceOrderFragment.newIntent(getActivity(), number, messageItemId));
                    break;
                }
                mConfirmDialog = UIAction.createDialog(getActivity());
                if (data.getFromUserId().equals(getUserId()) && data.getMediaList() != null && !data.getMediaList().isEmpty()) {
                    boolean hasFileAttachment = false;
                    for (Object media : data.getMediaList()) {
                        ContentQueries.Attachment attachment = (ContentQueries.Attachment) media;
                        String mediaType = attachment.getType();
                        if ("audio".equals(mediaType) ||
                                "file".equals(mediaType) ||
                                "video".equals(mediaType)) {
                            hasFileAttachment = true;
                            break;
                        }
                    }
                    if (hasFileAttachment) {
                        mConfirmDialog.setMessageText(R.string.card_message_list_delete_file_confirm_msg);
                    } else {
                        mConfirmDialog.setMessageText(R.string.card_message_list_delete_confirm_msg);
                    }
                } else {
                    mConfirmDialog.setMessageText(R.string.card_message_list_delete_confirm_msg);
                }
                mConfirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                mConfirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveCollection(messageItemId, messageType, number);
                    }
                });
                mConfirmDialog.show();
                break;
            }
            // 转发
            case 4: {
                // The forward screen gets the message type, when set, and the group type as
                // extras.
                Intent intent = NormalActivity.newForwardIntent(getActivity(), messageItemId, number, getMessageUri());
                String type = data.getType();
                if (!StringUtils.isEmpty(type)) {
                    intent.putExtra("msg_type", type);
                }
                intent.putExtra("group_type", groupType);
                startActivity(intent);
                break;
            }
            case 5:
                showDismissForeverDialog(messageItemId, number);
                break;
            case 6:
                sendStatusUpdate(data, messageItemId, messageType, number);
                break;
            case 7: {
                // Recommend to school needs the viewer's role in the group; with no role, no
                // screen opens.
                String groupRole = GroupManager.getUserRole(getActivity(), number, getUserId());
                if (!StringUtils.isEmpty(groupRole)) {
                    startActivity(NormalActivity.newRecommendIntent(getActivity(), messageItemId, groupRole));
                }
                break;
            }
            case 8:
            case 9: {
                // Pass (8) sends review status "2" and deny (9) sends "3", using the push info id
                // parsed from the message's "rcm" property. A missing or unparseable property does
                // nothing.
                String userId = getUserId();
                String property = ContentQueries.Message2.queryProperty(getActivity(), getMessageUri(), "rcm",
                        messageItemId, userId);
                if (!StringUtils.isEmpty(property)) {
                    PushInfo msgJson = PushInfo.parse(property);
                    if (msgJson != null) {
                        String pushStatus = id == 9 ? "3" : "2";
                        showProgress(R.string.submitting_data, false);
                        getMessageManager().reviewRecommend(messageItemId, number, msgJson.getId(), pushStatus,
                                getMessageCategory(), userId, getMessageUri(), new WeakRefResponseListener(this));
                    }
                }
                break;
            }
            case 10: {
                // Publishes into the message's own group; a missing scope or number returns
                // without a request.
                String publishIds = data.getPublishScope();
                if (!StringUtils.isEmpty(publishIds) && !StringUtils.isEmpty(number)) {
                    List<String> ids = new ArrayList<>();
                    ids.add(number);
                    showLoading();
                    getMessageManager().publishResource(getUserId(), Long.valueOf(Long.parseLong(data.getMsgId())),
                            data.getType(), publishIds, "1", number, ids, new WeakRefResponseListener(this));
                    break;
                }
                return;
            }
            case 11: {
                // Flips the recommendation flag held in the data JSON: YES sends NO, and anything
                // else sends YES.
                Message msg = new Message();
                msg.setType(data.getType());
                msg.setId(Long.valueOf(Long.parseLong(data.getMsgId())));
                msg.setGroupNumber(number);
                Utility.initLocalMessage(msg);
                msg.setLocalId(MessageManager.getMessage());
                if (StringUtils.isEqual(String.valueOf(Constants.State.YES), data.getDataJson())) {
                    msg.setData(String.valueOf(Constants.State.NO));
                } else {
                    msg.setData(String.valueOf(Constants.State.YES));
                }
                showProgress(R.string.submitting_data, false);
                getMessageManager().updateMessage(msg, getUserId(), getMessageCategory(), new WeakRefResponseListener(this), getMessageUri());
                break;
            }
            case 12:
                startActivity(NormalActivity.newAgainAnswerIntent(getActivity(), groupId, classId, number, groupType,
                        data.getMsgId(), data.getType()));
                break;
            case 13:
                showTopMenu(data);
                break;
            case 14:
                // Unpin passes no status and state NO.
                mSelectedMessage = data;
                submitMeetingStatus(null, Constants.State.NO.intValue());
                break;
            case 15: {
                // Edit routing by type; any type not listed opens PromotionEditFragment. For
                // "1185" the category is rebuilt from the message (category id, title, category
                // name, extension) and passed as JSON.
                String mt = data.getType();
                if ("1185".equals(mt)) {
                    CategoryResp.Category category = new CategoryResp.Category();
                    category.setId(Long.valueOf(data.getCategoryId()));
                    category.setName(data.getTitle());
                    category.setCategoryName(data.getCategoryName());
                    category.setExtension(data.getExtension());
                    startActivity(NormalActivity.newNoticeEditIntent(getActivity(), category.toJson(), data.getMsgId(), number, classId));
                } else if ("1203".equals(mt)) {
                    startActivity(NormalActivity.newResearchEditIntent(getActivity(), messageItemId, "1203", groupId, number, classId));
                } else if ("1192".equals(mt)) {
                    startActivity(NormalActivity.newRelayEditIntent(getActivity(), groupId, number, classId, groupType, mt,
                            data.getRelationId(), data.getMsgId()));
                } else if ("121601".equals(mt)) {
                    startActivity(EditMessageFragment.newIntent(getActivity(), data.getCategoryId(), data.getMsgId(), number,
                            groupId, classId, true));
                } else if ("1236".equals(mt)) {
                    startActivity(FinanceEditFragment.newIntent(getActivity(), number, groupId, classId, groupType, messageItemId));
                } else if ("1238".equals(mt)) {
                    startActivity(PurchaseEditFragment.newIntent(getActivity(), number, groupId, classId, groupType, messageItemId));
                } else if ("1040".equals(mt)) {
                    startActivity(InvitationEditFragment.newIntent(getActivity(), number, groupId, classId, groupType, messageItemId));
                } else {
                    startActivity(PromotionEditFragment.newIntent(getActivity(), number, groupId, classId, messageItemId));
                }
                break;
            }
            case 16: {
                Intent courseCard = NormalActivity.newCourseCardMoveIntent(getActivity(), number, classId, "",
                        data.getType(), "", "");
                courseCard.putExtra("group_type", groupType);
                courseCard.putExtra("extra_course_card_move", true);
                courseCard.putExtra("msg_id", data.getMsgId());
                startActivity(courseCard);
                break;
            }
            case 17: {
                // "1011" sends sub-type "1" with the current open status, the sender and the
                // category. "1177" flips open status between "0" and "1". Other types send only
                // the id.
                Message msg1 = new Message();
                String officeType = data.getType();
                msg1.setId(Long.valueOf(Long.parseLong(data.getMsgId())));
                if ("1011".equals(officeType)) {
                    msg1.setSubType("1");
                    msg1.setGroupNumber(number);
                    msg1.setFromUserId(Long.valueOf(Long.parseLong(getUserId())));
                    msg1.setOpenStatus(data.getOpenStatus());
                    msg1.setCategoryId(Long.valueOf(Long.parseLong(data.getCategoryId())));
                } else if ("1177".equals(officeType)) {
                    msg1.setOpenStatus(data.getOpenStatus().equals("0") ? "1" : "0");
                }
                getMessageManager().updateMessage(msg1, getUserId(), getMessageCategory(), new WeakRefResponseListener(this), getMessageUri());
                break;
            }
            case 18: {
                // The current deadline comes from the data JSON for "1042" and from the URL for
                // "1007".
                String msgType = data.getType();
                String deadline;
                if ("1042".equals(msgType)) {
                    deadline = data.getDataJson();
                } else if ("1007".equals(msgType)) {
                    deadline = data.getUrl();
                } else {
                    deadline = null;
                }
                startActivity(DeadlineEditFragment.newIntent(getActivity(), data.getMsgId(), data.getType(), number, deadline));
                break;
            }
            case 19: {
                // Confirming sets status "6", the value that stops showItemMenu from offering
                // close again.
                if (mCloseDialog != null) {
                    if (mCloseDialog.isShowing()) {
                        mCloseDialog.dismiss();
                    }
                    mCloseDialog = null;
                }
                mCloseDialog = UIAction.createDialog(getActivity());
                mCloseDialog.setMessageGravity(Gravity.CENTER);
                mCloseDialog.setMessageText(R.string.notice_board_close_comfirm);
                mCloseDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                mCloseDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Message message = new Message();
                        message.setId(Long.valueOf(data.getMsgId()));
                        message.setStatus("6");
                        showLoading();
                        showProgress(R.string.submitting_data, false);
                        getMessageManager().updateMessage(message, getUserId(), getMessageCategory(),
                                new WeakRefResponseListener(BaseMessageFragment.this), getMessageUri());
                    }
                });
                mCloseDialog.show();
                break;
            }
            case 20: {
                // Without an extension, share info is requested with category 10, which the share
                // info reply treats as a QR code download. With an extension, storage permission
                // is requested under code 124.
                String url = data.getExtension();
                String type = data.getType();
                if (StringUtils.isEmpty(url)) {
                    Message message = new Message();
                    message.setId(Long.valueOf(Long.parseLong(messageItemId)));
                    message.setGroupNumber(number);
                    message.setType(type);
                    Utility.initLocalMessage(message);
                    getMessageManager().requestShareInfo(message, getUserId(), 10, getMessageUri(), new WeakRefResponseListener(this));
                    break;
                }
                mMediaMessage = data;
                PermissionManager permissionHelper = PermissionManager.getInstance();
                permissionHelper.setShowRationale(false);
                permissionHelper.setRequestCode(Short.valueOf((short) 124));
                permissionHelper.request(this, "android.permission.WRITE_EXTERNAL_STORAGE");
                break;
            }
            case 21:
                updateCollection(messageItemId, messageType, number);
                break;
            case 22: {
                // The template is captured now and marked "d" by deleteTemplate once confirmed.
                final TemplateInfo delete = data.getTemplate();
                mConfirmDialog = UIAction.createDialog(getActivity());
                mConfirmDialog.setMessageText(R.string.del_template_hint);
                mConfirmDialog.setMessageGravity(Gravity.CENTER);
                mConfirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                mConfirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTemplate(delete);
                    }
                });
                mConfirmDialog.show();
                break;
            }
            case 23:
            case 24: {
                // Both ids flip auto-send: "1" becomes "0", and anything else becomes "1".
                boolean auto = "1".equals(data.getAutoSend());
                Message message = new Message();
                message.setGroupNumber(number);
                message.setId(Long.valueOf(Long.parseLong(data.getMsgId())));
                message.setAutoSend(auto ? "0" : "1");
                showLoading();
                showProgress(R.string.submitting_data, false);
                getMessageManager().updateMessage(message, getUserId(), getMessageCategory(), new WeakRefResponseListener(this), getMessageUri());
                break;
            }
            case 25:
                startActivity(MeetingEditFragment.newIntent(getActivity(), number, groupId, classId, groupType, data.getMsgId()));
                break;
            case 26:
                // The whole message, serialized by Gson, goes to the edit screen.
                startActivity(MessageEditFragment.newIntent(getActivity(), groupId, number,
                        classId, JsonUtils.getGson().toJson(data)));
                break;
            // 保存为模板
            case 27: {
                showProgressDialog(R.string.submitting_data);
                // Saved as template type "1" with this message as the original and the message
                // type as the app type.
                TemplateInfo template = new TemplateInfo();
                template.type = String.valueOf(1);
                template.appType = messageType;
                template.groupId = number;
                template.userId = getUserId();
                template.originalId = data.getMsgId();
                MessageManager.getInstance(getAppContext()).saveTemplate(template, new WeakRefResponseListener(this));
                break;
            }
            case 28: {
                // Opens to school with sub-type "1", open status "0" and the fragment's group
                // number.
                Message msg1 = new Message();
                msg1.setId(Long.valueOf(Long.parseLong(data.getMsgId())));
                msg1.setSubType("1");
                msg1.setGroupNumber(mGroupNumber);
                msg1.setFromUserId(Long.valueOf(Long.parseLong(getUserId())));
                msg1.setOpenStatus("0");
                msg1.setCategoryId(Long.valueOf(Long.parseLong(data.getCategoryId())));
                getMessageManager().updateMessage(msg1, getUserId(), getMessageCategory(), new WeakRefResponseListener(this), getMessageUri());
                break;
            }
            case 29:
            case 30: {
                // Sends {"messageMetas":[{"type":"banner","msgId":id,"status":s}]}, where s is "d"
                // for 30 (cancel) and "1" for 29. showItemMenu reads the same status back and
                // offers push again after "d".
                Message msg = new Message();
                msg.setId(Long.valueOf(Long.parseLong(data.getMsgId())));
                JsonArray array = new JsonArray();
                JsonObject object = new JsonObject();
                array.add(object);
                object.addProperty("type", "banner");
                object.addProperty("msgId", Long.valueOf(Long.parseLong(data.getMsgId())));
                object.addProperty("status", id == 30 ? "d" : "1");
                JsonObject metas = new JsonObject();
                metas.add("messageMetas", array);
                msg.setData(metas.toString());
                MessageManager.getInstance(getAppContext()).updateMessage(msg, getUserId(), getMessageCategory(),
                        getResponseListener(), getMessageUri());
                break;
            }
            case 31:
                startActivity(LiveRestartFragment.newIntent(getActivity(), data.getRelationId(), mGroupNumber));
                break;
            case 32:
                startActivity(CloudLiveFragment.newIntent(getActivity(), data.getRelationId(), mGroupNumber));
                break;
            case 33:
                startActivity(ForwardSchoolGroupFragment.newIntent(getActivity(), messageItemId, data.getType(),
                        number, getMessageUri()));
                break;
            default:
                break;
        }
    }

    protected void submitMeetingStatus(String status, int type) {
        // Pin request for mSelectedMessage: state YES with a duration code from the top menu, or
        // NO to unpin.
        if (null == mSelectedMessage) {
            return;
        }
        showLoading();
        showProgress(R.string.submitting_data, false);
        getMessageManager().setMessageTop(mSelectedMessage.getGroupNumber(), mSelectedMessage.getMsgId(), getUserId(), type,
                mSelectedMessage.getType(), String.valueOf(status), getMessageCategory(), new WeakRefResponseListener(this),
                getMessageUri());
    }

    protected void deleteTemplate(TemplateInfo delete) {
        showProgressDialog(R.string.submitting_data);
        // Deletion is a save with status "d".
        if (delete != null) {
            delete.status = "d";
            MessageManager.getInstance(getAppContext()).saveTemplate(delete, getResponseListener());
        }
    }

    private void sendStatusUpdate(MessageItem item, String messageItemId, String type, String groupId) {
        // For "1005", the update sets extra "1" and also marks the local item's extension "1", so
        // showItemMenu stops offering vscreen for it. Other types use recommendToVscreen with "1".
        if ("1005".equals(type)) {
            Message msg = new Message();
            msg.setType(type);
            msg.setId(Long.valueOf(Long.parseLong(messageItemId)));
            msg.setExtra("1");
            item.setExtension("1");
            getMessageManager().updateMessage(msg, getUserId(), getMessageCategory(), new WeakRefResponseListener(this), getMessageUri());
        } else {
            getMessageManager().recommendToVscreen(groupId, messageItemId, "1", null, getUserId(), new WeakRefResponseListener(this));
        }
        showProgress(R.string.submitting_data, false);
    }

    /**
     * 分享
     *
     * @param category 消息分类
     * @param title    分享标题
     * @param schoolId 分享描述
     * @param extra    分享链接
     * @param fileUrl  分享图片
     */
    protected void shareMessage(String category, String title, String schoolId, String extra, String fileUrl, String name) {
        // schoolId is the share description and the fallback title, extra is the link (with the
        // user appended for "1003"), and fileUrl is the image.
        final ShareManager.ShareData data = new ShareManager.ShareData();
        if (!StringUtils.isEmpty(schoolId)) {
            data.setDescription(schoolId);
        }

        if (!StringUtils.isEmpty(extra)) {
            if ("1003".equals(category)) {
                extra = MessageManager.appendUserParam(extra, getUserId());
            }
            data.setUrl(extra);
            data.setTargetUrl(extra);
            // A link without an image uses the default URL icon.
            if (StringUtils.isEmpty(fileUrl)) {
                data.setImagePath(Utility.getDefaultShareIcon(getActivity(), "url"));
            }
        }

        if (!StringUtils.isEmpty(title)) {
            data.setTitle(title);
        }

        if (StringUtils.isEmpty(title)) {
            data.setTitle(schoolId);
        }

        if (mShareHelper == null) {
            mShareHelper = new ShareManager(getActivity());
        }

        // Observable.just evaluates its argument at once, so ImageLoader.download starts on the
        // calling thread. The blocking get runs on the IO scheduler and the callbacks run on the
        // main thread. On failure the default icon is used, so sharing still happens while the
        // fragment is added.
        if (StringUtils.isNotEmpty(fileUrl)) {
            showProgressDialog(R.string.please_wait);
            addDisposable(Observable.just(ImageLoader.download(getActivity(), fileUrl))
                    .flatMap(new Function<FutureTarget<File>, ObservableSource<File>>() {
                        @Override
                        public ObservableSource<File> apply(FutureTarget<File> value) throws Exception {
                            return Observable.just(value.get());
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File file) throws Exception {
                            hideProgress();
                            if (!isAdded()) {
                                return;
                            }
                            data.setImagePath(file.getPath());
                            mShareHelper.share(getActivity(), data, null);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            hideProgress();
                            if (!isAdded()) {
                                return;
                            }
                            data.setImagePath(Utility.getDefaultShareIcon(getActivity(), "url"));
                            mShareHelper.share(getActivity(), data, null);
                        }
                    }));
            return;
        }
        mShareHelper.share(getActivity(), data, null);
    }

    private void showGroupChooser(List<GroupRelationInfo> relationInfos) {
        // Items get ids 0, 1, 2 and so on in list order, each carrying its relation; null or empty
        // lists show nothing.
        if (relationInfos == null || relationInfos.isEmpty()) {
            return;
        }
        mGroupRelationMenu = new ActionMenu(getActivity());
        mGroupRelationMenu.setOnItemClickListener(this);
        int id = 0;
        for (GroupRelationInfo relationInfo : relationInfos) {
            mGroupRelationMenu.addItem(id, StringUtils.nonNull(relationInfo.getName()), relationInfo);
            id++;
        }
        mGroupRelationMenu.show();
    }

    private void showAssessChooser(List<GroupRelationInfo> relationInfos, final Intent requestIntent) {
        // Labels each relation: relation type "3" shows the parent label instead of the name, and
        // appraise status "1" marks it as done. The chosen item's link id goes in as grade_id
        // before the activity starts for result 4108. An open chooser is left as it is.
        if (mGroupChooserMenu == null) {
            mGroupChooserMenu = new ActionMenu(getActivity());
        }
        if (mGroupChooserMenu.isShowing()) {
            return;
        }
        mGroupChooserMenu.clear();
        for (GroupRelationInfo relationInfo : relationInfos) {
            String groupType = relationInfo.getRelationType();
            String groupText = relationInfo.getName();
            if (groupType.equals("3")) {
                groupText = getString(R.string.group_members_parent);
            }
            String labelFmt = getString(R.string.assess_student_child_fmt, groupText,
                    getString(relationInfo.getAppraiseStatus().equals("1") ? R.string.teacher_appraisal_appraisaled
                            : R.string.grow_evaluate_state_wait));
            mGroupChooserMenu.addItem(0, labelFmt, relationInfo.getLinkId());
            mGroupChooserMenu.setOnItemClickListener(new ActionMenu.OnItemClickListener() {
                @Override
                public void onMenuItemClick(ActionMenu menu, ActionMenu.Item item) {
                    requestIntent.putExtra("grade_id", (String) item.getData());
                    startActivityForResult(requestIntent, 4108);
                }
            });
        }
        mGroupChooserMenu.show();
    }

    protected void onPraiseClick(View view, MessageItem item) {
        // Visitors, missing ids and failed sends do nothing, and a second click within 300 ms is
        // dropped. The praise result sets the view's selected state and shows the popup only when
        // the message is now praised.
        if (checkLogin()) {
            return;
        }
        if (item == null) {
            return;
        }
        String msgId = item.getMsgId();
        if (StringUtils.isEmpty(msgId)) {
            return;
        }
        int type = item.getSendStatus();
        if (-13 != type && -12 != type && -14 != type) {
            if (ClickUtils.isFastClick(view, 300)) {
                return;
            }
            MessageManager.PraiseResult result = getMessageManager().praise(msgId, item.getGroupNumber(), getUserId(),
                    getMessageCategory(), getMessageUri(), new WeakRefResponseListener(this));
            if (result != null) {
                if (result.isPraised()) {
                    view.setSelected(true);
                    if (mPopupWindow == null) {
                        mPopupWindow = new PraisePopup(getActivity());
                    }
                    mPopupWindow.show(getView(), view);
                } else {
                    view.setSelected(false);
                }
            }
        }
    }

    @Override
    public void onCommendClick(ApprovalView view, MessageItem item) {
        if (item == null) {
            return;
        }
        // Opens the commend screen, choosing the exam fragment class for "1248". Reviewer ids come
        // from the view's custom id tag.
        ContentQueries.GroupInfo2 info = findMessageInfo(item.getGroupNumber(), item);
        if (info == null) {
            return;
        }

        String number = info.getNumber();
        String id = info.getGroupId();
        String category = info.getGroupType();
        String classType = info.getClassId();

        ArrayList reviewIds = view != null ? (ArrayList) view.getTag(R.id.custom_id) : null;
        Class fragmentClass = "1248".equals(item.getType()) ? ApprovalExamCommendFragment.class : ApprovalCommendFragment.class;
        startActivity(ApprovalCommendFragment.newIntent(getActivity(), number, item.getMsgId(), item.getType(),
                id, classType, reviewIds, fragmentClass));
    }

    @Override
    public void onCompleteClick(MessageItem item) {
        if (item == null) {
            return;
        }

        // Routing for the complete button: "1081" opens feedback, "1102" opens the category pick,
        // "1051" shows the approve/deny prompt, "1339", "1039" and "1203" show a yes/no confirm,
        // and anything else is submitted at once.
        String messageGroup = item.getGroupNumber();
        String messageType = item.getType();
        String messageId = item.getMsgId();
        if ("1081".equals(messageType)) {
            startActivity(NormalActivity.newFeedbackIntent(getActivity(), messageId, messageGroup, messageType));
            return;
        }
        if ("1102".equals(messageType)) {
            loadCategories(messageId, messageGroup, item);
            return;
        }
        if (!"1039".equals(messageType) && !"1203".equals(messageType)) {
            if ("1051".equals(messageType)) {
                showTwoChoiceDialog(messageId, messageType, messageGroup, R.string.confirm_approve);
                return;
            }
            if ("1339".equals(messageType)) {
                showYesNoDialog(messageId, messageType, messageGroup, R.string.dialog_txt_action_now);
                return;
            }
            submitMessageAction(messageId, messageType, messageGroup);
            return;
        }
        showYesNoDialog(messageId, messageType, messageGroup, R.string.work_completed_tip);
    }

    @Override
    public void onOptionApprove(MessageItem item, MessageItem.Receiver option) {
        if (item == null) {
            return;
        }
        // Only "1234" option approvals are sent, with status "4".
        String category = item.getType();
        String messageId = item.getGroupNumber();
        String id = item.getMsgId();
        if ("1234".equals(category)) {
            showProgress(R.string.submitting_data, true);
            showLoading();
            getMessageManager().submitOptionApproval(messageId, id, getUserId(), option, "4", category,
                    getMessageCategory(), new WeakRefResponseListener(this), getMessageUri());
        }
    }

    private void showYesNoDialog(String msgId, String msgType, final String number, int confirmResId) {
        // Uses the same shared dialog and stored fields as showTwoChoiceDialog, but cancel just
        // closes the dialog and OK submits.
        mDialogMessageId = msgId;
        mDialogMsgType = msgType;
        mDialogGroupNumber = number;
        if (mActionDialog != null && mActionDialog.isShowing()) {
            return;
        }
        if (mActionDialog == null) {
            mActionDialog = UIAction.createDialog(getActivity());
            mActionDialog.setMessageGravity(Gravity.CENTER);
            mActionDialog.setMessageText(confirmResId);
            mActionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
            mActionDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitMessageAction(mDialogMessageId, mDialogMsgType, mDialogGroupNumber);
                }
            });
        }
        mActionDialog.show();
    }

    @Override
    public void onDenyClick(String msgId, String operation, MessageItem item) {
        if (item == null) {
            return;
        }
        // Deny: "1340" sends a status "5" action, and other types send an approval with "5".
        showLoading();
        showProgress(R.string.submitting_data, true);
        if ("1340".equals(operation)) {
            Message msg = new Message();
            msg.setStatus("5");
            msg.setType(operation);
            msg.setId(Long.valueOf(msgId));
            msg.setGroupNumber(item.getGroupNumber());
            MessageManager.getInstance(getAppContext()).sendAction(msg, getUserId(), new WeakRefResponseListener(this));
        } else {
            getMessageManager().submitApproval(item.getGroupNumber(), msgId, getUserId(), "5", operation,
                    getMessageCategory(), new WeakRefResponseListener(this), getMessageUri());
        }
    }

    @Override
    public void onOptionDeny(String msgId, String approvalType, MessageItem.Receiver optionItem, MessageItem item) {
        if (item == null) {
            return;
        }
        // Only "1234" option denials are sent, with status "5".
        if ("1234".equals(approvalType)) {
            showProgress(R.string.submitting_data, true);
            showLoading();
            getMessageManager().submitOptionApproval(item.getGroupNumber(), msgId, getUserId(), optionItem, "5",
                    approvalType, getMessageCategory(), new WeakRefResponseListener(this), getMessageUri());
        }
    }

    @Override
    public void onFeedbackClick(String messageId, String feedbackType, String promotionId, String type, MessageItem item) {
        if (item == null) {
            return;
        }
        showLoading();
        showProgress(R.string.submitting_data, true);
        getMessageManager().submitFeedback(item.getGroupNumber(), messageId, getUserId(), promotionId, type, feedbackType,
                getMessageCategory(), new WeakRefResponseListener(this), getMessageUri());
    }

    @Override
    public void onQuestionAnswer(String questionId, QuestionInfo.Type type, MessageItem item) {
        // Needs a question id, a type and the message; the answer is sent tagged as type "1007".
        if (!StringUtils.isEmpty(questionId) && type != null && item != null) {
            showLoading();
            showProgress(R.string.submitting_data, true);
            getMessageManager().submitQuestionAnswer(item.getGroupNumber(), questionId, getUserId(), type,
                    getMessageCategory(), new WeakRefResponseListener(this), getMessageUri(), "1007");
        }
    }

    protected void onCheckInMenu(ActionMenu.Item item) {
        // Both ids send no location. submitCheckIn turns id 1 into status "5" and any other id
        // into "4".
        int id = item.getId();
        switch (id) {
            case 0:
                submitCheckIn(item, (BDLocation) null);
                break;
            case 1:
                submitCheckIn(item, (BDLocation) null);
                break;
            default:
                break;
        }
    }

    private void submitCheckIn(ActionMenu.Item item, BDLocation location) {
        // Type "1040" update for mCheckInMessage; a missing message or id does nothing.
        if (null == mCheckInMessage) {
            return;
        }

        if (StringUtils.isEmpty(mCheckInMessage.getMsgId())) {
            return;
        }
        String status = 1 == item.getId() ? "5" : "4";
        showLoading();
        Message msg = new Message();
        msg.setStatus(status);
        msg.setGroupNumber(mCheckInMessage.getGroupNumber());
        msg.setId(Long.valueOf(Long.parseLong(mCheckInMessage.getMsgId())));
        msg.setType("1040");
        showProgressDialog(R.string.loading_data);
        MessageManager.getInstance(getAppContext()).updateMessage(msg, getUserId(), getMessageCategory(),
                getResponseListener(), getMessageUri());
    }

    public void openMessage(String type, MessageItem item, boolean viewTaskTime) {
        // Opens an assignment. For a viewer of user type "3" with assignees, the assign JSON
        // decides between the list, submit, target and task screens. Otherwise an unread message
        // from someone else, outside preview and user type "2", goes to submit or target, and
        // everyone else gets the task list or target detail. When viewTaskTime is set the page
        // then finishes.
        if (item == null) {
            return;
        }
        ContentQueries.GroupInfo2 info = findMessageInfo(item.getGroupNumber(), item);
        if (info == null) {
            return;
        }
        String groupId = info.getNumber();
        String itemId = info.getGroupId();
        String groupType = info.getGroupType();
        String classId = info.getClassId();
        String subType = item.getSubType();
        String extraType = item.getSourceType();
        String jsonAssignType = item.getAssignJson();
        boolean emptyAssign = StringUtils.isEmpty(jsonAssignType);
        String userId = null;
        if (!emptyAssign) {
            Message.AssignInfo data = Message.AssignInfo.fromJson(jsonAssignType);
            if (data != null) {
                // 根据发布范围来决定显示多个列表还是单个列表
                List<AssignUser> it = data.getUsers();
                if (it != null && it.size() > 0 && "3".equals(mUserType)) {
                    // Several assignees open the assignment list, with the message rebuilt from
                    // its assign JSON, sender, id, sub-type and source type.
                    if (it.size() > 1) {
                        Message message = new Message();
                        message.setAssignJson(item.getAssignJson());
                        if (!StringUtils.isEmpty(item.getFromUserId())) {
                            message.setFromUserId(Long.valueOf(item.getFromUserId()));
                        }
                        if (!StringUtils.isEmpty(item.getMsgId())) {
                            message.setId(Long.valueOf(item.getMsgId()));
                        }
                        message.setSubType(item.getSubType());
                        message.setSourceType(item.getSourceType());
                        Intent intent = NormalActivity.newAssignListIntent(getActivity(), message, itemId,
                                groupId, classId, groupType, item.getDeadline());
                        intent.putExtra("message_type", type);
                        intent.putExtra("user_type", mUserType);
                        startActivity(intent);
                    } else {
                        AssignUser value = it.get(0);
                        String isPublic = value.getPublicFlag();
                        String studentId;
                        if (value.getStudentId() != null) {
                            studentId = String.valueOf(value.getStudentId());
                        } else {
                            studentId = null;
                        }
                        String currentUserId = item.getFromUserId();
                        String messageId = item.getMsgId();
                        // A single non-public assignee (assign type not "7"): overdue work shows a
                        // toast. "1002" or "1067" in the sub-type or source type opens homework
                        // submit for the assignee's student id, "1346" opens the target screen,
                        // and other types open nothing.
                        if (!StringUtils.isSame(isPublic, "1") && !"7".equals(item.getAssignType())) {
                            if (DeadlineChecker.isOverdue(getActivity(), item.getAssignJson())) {
                                ToastUtil.showShort(getAppContext(), getString(R.string.homework_overdue_no_submitted));
                                return;
                            }
                            if (!"1002".equals(subType) && !"1067".equals(subType)
                                    && !"1002".equals(extraType) && !"1067".equals(extraType)) {
                                if ("1346".equals(subType) || "1346".equals(extraType)) {
                                    startActivity(NormalActivity.newTargetIntent(getActivity(), mGroupNumber, messageId,
                                            subType, studentId, item.getDeadline(), jsonAssignType));
                                }
                            } else {
                                Intent intent = NormalActivity.newHomeworkSubmitIntent(getActivity(), mSchoolId,
                                        mGroupNumber, mStudentId, mClassId, messageId);
                                intent.putExtra("message_type", type);
                                intent.putExtra("messaeg_from_user_id", studentId);
                                if (!StringUtils.isEmpty(jsonAssignType)) {
                                    intent.putExtra("remark", jsonAssignType);
                                }
                                startActivity(intent);
                            }
                        } else if (!"1346".equals(subType) && !"1346".equals(extraType)) {
                            TaskListFragment.Builder builder = new TaskListFragment.Builder(
                                    mSchoolId, mGroupNumber,
                                    mStudentId, mClassId, currentUserId);
                            builder.setStudentId(studentId);
                            builder.setViewType(7);
                            builder.setMsgId(messageId);
                            builder.setMessageType(type);
                            if (!StringUtils.isEmpty(jsonAssignType)) {
                                builder.setAssignJson(jsonAssignType);
                            }
                            startActivity(NormalActivity.newTaskListIntent(getActivity(), builder));
                        } else {
                            startActivity(NormalActivity.newTargetViewIntent(getActivity(), messageId,
                                    studentId, value.getName()));
                        }
                    }
                    // This branch returns before viewTaskTime is checked, so the page stays open.
                    return;
                }
            }
        }

        // Submit path, unless assign type is "7". Overdue work shows a toast; types other than
        // "1002", "1067" and "1346" return here without opening anything.
        if (!mIsPreview && !"2".equals(mUserType)
                && !StringUtils.isSame(getUserId(), item.getFromUserId())
                && !String.valueOf(Constants.State.YES).equals(item.getReadStatus()) && !"7".equals(item.getAssignType())) {
            if (DeadlineChecker.isOverdue(getActivity(), item.getAssignJson())) {
                ToastUtil.showShort(getAppContext(), getString(R.string.homework_overdue_no_submitted));
                return;
            }
            if (!"1002".equals(subType) && !"1067".equals(subType)
                    && !"1002".equals(extraType) && !"1067".equals(extraType)) {
                if (!"1346".equals(subType) && !"1346".equals(extraType)) {
                    return;
                }
                startActivity(NormalActivity.newTargetIntent(getActivity(), groupId,
                        item.getMsgId(), item.getSubType(), null, item.getDeadline(), null));
            } else {
                Intent intent = NormalActivity.newHomeworkSubmitIntent(getActivity(), itemId, groupId, groupType,
                        classId, item.getMsgId());
                intent.putExtra("message_type", type);
                if (!StringUtils.isEmpty(jsonAssignType)) {
                    intent.putExtra("remark", jsonAssignType);
                }
                startActivity(intent);
            }
        } else {
            // Otherwise the sender's task list opens, except for "1346": user type "2" and open
            // flag "1" get the target detail, and anyone else gets their own target view.
            if (!StringUtils.isEmpty(item.getFromUserId())) {
                userId = item.getFromUserId();
            }
            if (!"1346".equals(subType) && !"1346".equals(extraType)) {
                TaskListFragment.Builder builder = new TaskListFragment.Builder(
                        itemId, groupId, groupType, classId, userId);
                builder.setViewType(7);
                builder.setMsgId(item.getMsgId());
                builder.setMessageType(type);
                if (!StringUtils.isEmpty(jsonAssignType)) {
                    builder.setAssignJson(jsonAssignType);
                }
                startActivity(NormalActivity.newTaskListIntent(getActivity(), builder));
            } else if ("2".equals(mUserType)) {
                startActivity(TargetDetailFragment.newIntent(getActivity(), groupId,
                        item.getMsgId(), item.getFromUserId(), mUserType));
            } else {
                Message.AssignInfo data = Message.AssignInfo.fromJson(item.getAssignJson());
                if (data != null && "1".equals(data.getOpenFlag())) {
                    startActivity(TargetDetailFragment.newIntent(getActivity(),
                            groupId, item.getMsgId(), item.getFromUserId(), mUserType));
                } else {
                    startActivity(NormalActivity.newTargetViewIntent(getActivity(), item.getMsgId(),
                            getUserId(), ""));
                }
            }
        }
        if (viewTaskTime) {
            finishPage();
        }
    }

    // 温习作业, 包括录音和拍照
    private void openRecitation(String type, MessageItem item, boolean viewTaskTime, boolean isManager) {
        // The recite type comes from the first entry of reciteTypes, or else from the single
        // recite type. For type "1", tryStartHomeworkSubmit is tried first. If it opens nothing,
        // an unread non-manager who did not send the message and is not user type "2" records, and
        // others get the recitation list. Any other recite type opens ReciteFragment for senders,
        // managers and user type "2" when no URL is set, and the URL page otherwise.
        ContentQueries.GroupInfo2 info = findMessageInfo(item.getGroupNumber(), item);
        if (info == null) {
            return;
        }
        String groupId = info.getNumber();
        String itemId = info.getGroupId();
        String groupType = info.getGroupType();
        String classId = info.getClassId();

        ReciteInfo reciteInfo = ReciteInfo.parse(item.getDataJson());
        boolean hasReciteTypes = Utility.isNotEmpty(reciteInfo.reciteTypes);
        String reciteType;
        if (hasReciteTypes) {
            CategoryResp.Category category = reciteInfo.reciteTypes.get(0);
            reciteType = category != null ? category.getValue() : null;
        } else {
            reciteType = reciteInfo.getReciteType();
        }

        Intent taskIntent;
        if ("1".equals(reciteType)) {
            if (tryStartHomeworkSubmit(type, item)) {
                return;
            }

            boolean isRead = String.valueOf(Constants.State.YES).equals(item.getReadStatus());
            Media media = !StringUtils.isEmpty(item.getDataJson()) ? reciteInfo.getMedia() : null;
            if (!isRead && !isManager && !item.getFromUserId().equals(getUserId()) && !"2".equals(mUserType)) {
                taskIntent = NormalActivity.newReciteIntent(getActivity(), itemId, groupId,
                        groupType, classId, item.getMsgId(), item.getType(), item.getFromUserId(),
                        media != null ? media.getText() : null, getUserId());
            } else {
                TaskListFragment.Builder builder = new TaskListFragment.Builder(itemId, groupId, groupType, classId);
                builder.setViewType(7);
                builder.setMessageType(type);
                builder.setMsgId(item.getMsgId());
                builder.setTitle(getString(R.string.recitation_detial_title));
                taskIntent = NormalActivity.newRecitationListIntent(getActivity(), builder);
                if (!StringUtils.isEmpty(item.getFromUserId())) {
                    taskIntent.putExtra("messaeg_from_user_id", item.getFromUserId());
                }
                if (media != null && !StringUtils.isEmpty(media.getText())) {
                    taskIntent.putExtra("text", media.getText());
                }
                taskIntent.putExtra("remark", String.valueOf(Constants.State.YES).equals(item.getReadStatus()));
            }
        } else {
            String url = item.getUrl();
            if (StringUtils.isEmpty(url) && (isManager || item.getFromUserId().equals(getUserId()) || "2".equals(mUserType))) {
                taskIntent = ReciteFragment.newIntent(getActivity(), item.getMsgId(), groupId, item.getAssignJson());
            } else {
                taskIntent = ViewWebPage.newIntent(getActivity(), null, url);
                ViewWebPage.setShowTitle(taskIntent);
            }
        }
        startActivity(taskIntent);
    }

    @Override
    public void onVideoClick(ContentQueries.Attachment attachment, String messageId) {
        // Plays the local file when it exists, and otherwise the server file URL; "url"
        // attachments play their raw URL. The attachment is then recorded, once per URL.
        if (attachment == null) {
            return;
        }
        String localPath = attachment.getLocalPath();
        String path = StringUtils.isEmpty(localPath) || !new File(localPath).exists()
                ? ApiUrls.getFileUrl(attachment.getUrl()) : localPath;
        String playUrl = "url".equals(attachment.getType()) ? attachment.getUrl() : path;
        Intent intent = VideoPlayer.newIntent(getActivity(), ContentUris2.Downloads.CONTENT_URI, messageId, playUrl,
                attachment.getName(), attachment.getAId(), true);
        VideoPlayer.setWatchTimeUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
        startActivity(intent);
        recordAttachment(attachment);
    }

    @Override
    public void onAttachmentClick(AttachmentsView v, View callbackData, Object communication, Object data) {
        // Recording first also stores the attachment in mCurrentAttachment for the steps below.
        // Links open as web pages, videos may play directly, images open in the file view page,
        // complete local audio or video plays, and anything else goes to FileViewLauncher.
        if (data == null) {
            return;
        }
        recordAttachment((ContentQueries.Attachment) data);
        String type = mCurrentAttachment.getType();
        if ("url".equals(type)) {
            String url = mCurrentAttachment.getUrl();
            if (!StringUtils.isEmpty(url)) {
                startActivity(ViewWebPage.newIntent(getActivity(), StringUtils.nonNull(mCurrentAttachment.getName()), url));
            }
            return;
        }
        if ("video".equals(type)) {
            int ps = (int) mCurrentAttachment.getProgress();
            String localVideo = mCurrentAttachment.getLocalPath();
            String url = mCurrentAttachment.getUrl();

            // A local video is replaced by the server URL when the file is gone or a download
            // stopped part way. For example, progress 40 with a URL streams remotely, while 0 or
            // 100 keeps the local path.
            if (!StringUtils.isEmpty(localVideo)) {
                if (!new File(localVideo).exists() || ps != 0 && ps != 100 && !StringUtils.isEmpty(url)) {
                    localVideo = ApiUrls.getFileUrl(url);
                }
            } else {
                localVideo = ApiUrls.getFileUrl(url);
            }

            if (StringUtils.isEmpty(localVideo)) {
                return;
            }
            // Plays here when the stream player is off or the path is local (starts with "/"); a
            // remote path with the stream player on falls through to the handling below. Type
            // "1074" forces landscape, and group types "12", "13" and "14" get the watch-time URL.
            if (!MGApp.getInstance().useStreamPlayer() || localVideo.startsWith("/")) {
                Intent intent = VideoPlayer.newIntent(getActivity(),
                        ContentUris2.Downloads.CONTENT_URI, null, localVideo,
                        mCurrentAttachment.getName(), mCurrentAttachment.getAId(), true);
                // communication is read as the owning message, and its group type comes from the
                // local lookup.
                MessageItem item = (MessageItem) communication;
                String groupType = findMessageInfo(item.getGroupNumber(), item).getGroupType();
                if ("1074".equals(item.getType())) {
                    VideoPlayer.setRotatable(intent, false);
                    VideoPlayer.setLandscape(intent, true);
                } else if ("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType)) {
                    VideoPlayer.setWatchTimeUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
                }
                prepareVideoIntent(intent);
                startActivity(intent);
                return;
            }
        }
        String path = mCurrentAttachment.getName();
        String url = mCurrentAttachment.getUrl();
        if (Utility.isImage(path)) {
            String viewUrl = ApiUrls.format("/commons/file/view/%1$s", new Object[]{url});
            Intent intent = ViewWebPage.newIntent(getActivity(), path, viewUrl);
            ViewWebPage.setFileId(intent, mCurrentAttachment.getAId());
            ViewWebPage.setDownloadUri(intent, ContentUris2.Downloads.CONTENT_URI);
            launchIntent(intent);
            return;
        }
        String urlTemp = !StringUtils.isEmpty(url) ? ApiUrls.getFileUrl(url) : url;
        String sizeText = mCurrentAttachment.getSize();
        long size;
        // A missing or unparseable size counts as 0, which rules out the local playback shortcut
        // below.
        if (!StringUtils.isEmpty(sizeText)) {
            try {
                size = Long.parseLong(sizeText);
            } catch (Exception e) {
                size = 0L;
            }
        } else {
            size = 0L;
        }

        if (!StringUtils.isEmpty(path)) {
            String mt = FileUtils.getMimeType(path);
            if (mt != null && (mt.startsWith("audio/") || mt.startsWith("video/"))
                    && !StringUtils.isEmpty(mCurrentAttachment.getLocalPath())) {
                // The local file is used only when it exists, is a file, and its length equals the
                // recorded size, for example 1,048,576 bytes on both sides. A partial download
                // falls through to FileViewLauncher with request code 99.
                File f = new File(mCurrentAttachment.getLocalPath());
                // 检查附件是否存在
                if (f.exists() && f.isFile() && size > 0L && size == f.length()) {
                    String localUrl = mCurrentAttachment.getLocalPath();
                    startActivity(VideoPlayer.newIntent(getActivity(), ContentUris2.Downloads.CONTENT_URI, null, localUrl,
                            mCurrentAttachment.getName(), mCurrentAttachment.getAId(), true));
                    return;
                }
            }
        }

        // 下载文件
        FileViewLauncher.open(this, ContentUris2.Downloads.CONTENT_URI, mCurrentAttachment.getAId(),
                urlTemp, mCurrentAttachment.getLocalPath(), mCurrentAttachment.getName(), size, true, 99);
    }

    protected void saveReplyAttachment(File attachment, Long duration, String type) {
        // Sends a recorded or picked file as a reply. Audio stores its duration in the size field,
        // and other types store the file length. A reply or parent id that fails to parse is
        // logged and the reply is dropped.
        if (mReplyMessage == null) {
            return;
        }
        String groupNumber = mReplyMessage.getGroupNumber();
        String messageId = mReplyToMsgId;
        if (StringUtils.isEmpty(messageId)) {
            messageId = mReplyFallbackId;
            if (StringUtils.isEmpty(messageId) || messageId.contains(":")) {
                return;
            }
        }
        Media data = new Media();
        data.setPath(attachment.getPath());
        data.setName(attachment.getName());
        if ("audio".equals(type)) {
            data.setSize(String.valueOf(duration));
        } else {
            data.setSize(String.valueOf(attachment.length()));
        }
        data.setType(type);
        ArrayList<Media> attachments = new ArrayList<Media>();
        attachments.add(data);
        String userId = getUserId();
        Reply reply = new Reply();
        try {
            reply.setMsgId(Long.valueOf(Long.parseLong(messageId)));
            if (!StringUtils.isEmpty(mReplyParentId)) {
                reply.setParentId(Long.valueOf(Long.parseLong(mReplyParentId)));
            }
        } catch (NumberFormatException e) {
            FileLogger.errorWithThrowable("BaseMessageFragment", "onReplyAction error", e);
            return;
        }
        if (reply.getParentId() != null) {
            reply.setExtra(mReplyExtra);
        }

        reply.setGroupNumber(groupNumber);
        reply.setMedias(attachments);
        Utility.initLocalMessage(reply);

        // The reply takes the viewer's latest name and avatar in this group. It is saved locally
        // first and then sent by its local id.
        ContentQueries.Member userInfo = ContentQueries.Member.queryLatest(getActivity(), groupNumber, getUserId(), getUserId());
        if (userInfo != null) {
            reply.setUserName(userInfo.getName());
            reply.setAvatar(userInfo.getAvatar());
        }

        ContentQueries.ReceiptRecord item = MessageManager.saveLocalReply(getActivity(), reply, userId, null);
        if (null != item) {
            ReplySender.getInstance(getActivity()).send(item.getLocalId(), groupNumber, userId);
        }
    }

    protected void selectSignPosition(Position item, MessageItem message) {
        // Stores the chosen position, then checks the sign-out rules against cached type "14"
        // categories, or requests them; the reply returns through the category case.
        if (null == message) {
            return;
        }

        String number = message.getGroupNumber();
        mSignPosition = item;
        String userId = getUserId();
        String requestUrl = CategoryManager.buildCacheKey(userId, number, null, "14", null, null, null, null);
        CategoryResp value = Utility.readCache(getActivity(), userId, requestUrl, CategoryResp.class);
        if (null != value && value.getCode() == 1) {
            handleSignLocation(value);
            return;
        }
        showLoading();
        CategoryManager userCategoryListHelper = new CategoryManager(getActivity().getApplicationContext());
        userCategoryListHelper.queryCategories(userId, 0L, "14", number, true, new WeakRefResponseListener(this));
    }

    private void handleSignLocation(CategoryResp cr) {
        // Finds the category matching the sign message's category id. Extension "1" checks against
        // school addresses of the type "5" group under the message group's parent, and "2" checks
        // against client addresses of the first group in the message data JSON. Any other value,
        // no match or missing data shows the failure toast.
        if (cr != null && cr.getCode() == 1) {
            List<CategoryResp.Category> categories = cr.getCategories();
            if (categories == null || categories.isEmpty()) {
                showToast(R.string.sign_out_fail_toast);
                return;
            }
            String categoryId = mSignMessage.getCategoryId();
            for (CategoryResp.Category category : categories) {
                if (category.getId() == null || !String.valueOf(category.getId()).equals(categoryId)) {
                    continue;
                }
                String extension = category.getExtension();
                if ("1".equals(extension)) {
                    ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.query(getActivity(), ContentUris2.Groups.CONTENT_URI,
                            mSignMessage.getGroupNumber(), getUserId());
                    if (info == null || StringUtils.isEmpty(info.getParentId())) {
                        showToast(R.string.sign_out_fail_toast);
                        return;
                    }
                    ContentQueries.GroupInfo2 ownerInfo = ContentQueries.GroupInfo2.findGroupByPIdAndType(getActivity(), ContentUris2.Groups.CONTENT_URI,
                            info.getParentId(), getUserId(), "5");
                    if (ownerInfo == null || StringUtils.isEmpty(ownerInfo.getNumber())) {
                        showToast(R.string.sign_out_fail_toast);
                        return;
                    }
                    ArrayList<ContentQueries.MessageRecord2> signArray = ContentQueries.MessageRecord2.listByExUsers(getActivity(),
                            ownerInfo.getNumber(), new String[]{"m_school_address"}, getUserId());
                    if (signArray == null) {
                        showToast(R.string.sign_out_fail_toast);
                        return;
                    }
                    checkSignDistance(signArray, mSignMessage);
                    return;
                }
                if ("2".equals(extension)) {
                    String groupRelation = mSignMessage.getDataJson();
                    if (StringUtils.isEmpty(groupRelation)) {
                        showToast(R.string.sign_out_fail_toast);
                        return;
                    }
                    MessageData messageData = MessageData.parse(groupRelation);
                    if (messageData == null) {
                        showToast(R.string.sign_out_fail_toast);
                        return;
                    }
                    List<GroupInfo> relationInfos = messageData.getGroups();
                    if (relationInfos == null || relationInfos.isEmpty()) {
                        showToast(R.string.sign_out_fail_toast);
                        return;
                    }
                    GroupBaseInfo info = (GroupInfo) relationInfos.get(0);
                    if (info == null || StringUtils.isEmpty(info.getNumber())) {
                        showToast(R.string.sign_out_fail_toast);
                        return;
                    }
                    List<ContentQueries.MessageRecord2> signArray = ContentQueries.MessageRecord2.listByExUsers(getActivity(),
                            info.getNumber(), new String[]{"m_client_address"}, getUserId());
                    if (signArray == null || signArray.isEmpty()) {
                        showToast(R.string.sign_out_fail_toast);
                        return;
                    }
                    checkSignDistance(signArray, mSignMessage);
                    return;
                }
                showToast(R.string.sign_out_fail_toast);
                return;
            }
            showToast(R.string.sign_out_fail_toast);
            return;
        }
        showToast(R.string.sign_out_fail_toast);
    }

    private void checkSignDistance(List<ContentQueries.MessageRecord2> signArray, MessageItem messageItem) {
        // 签到范围
        int signDistance = UserManager.getSignDistance(getActivity(), getUserId());
        double peopleLat = Double.parseDouble(mSignPosition.getLatitude());
        double peopleLng = Double.parseDouble(mSignPosition.getLongitude());
        for (ContentQueries.MessageRecord2 address : signArray) {
            String value = address.getValue();
            if (StringUtils.isEmpty(value)) {
                continue;
            }
            Address ai = Address.parse(value);
            if (ai == null
                    || !(LocationUtil.getDistance(ai.latitude, ai.longtitude, peopleLat, peopleLng) < signDistance)) {
                continue;
            }
            requestSignOut(mSignPosition, mSignMessage);
            return;
        }
        showToast(R.string.sign_out_fail_toast);
    }

    @Override
    public void onStatusChange(MessageItem item, String status, String type) {
        // Submits approval with the status and type given by the view.
        showLoading();
        showProgress(R.string.submitting_data, true);
        getMessageManager().submitApproval(item.getGroupNumber(), item.getMsgId(), getUserId(), status, type,
                getMessageCategory(), new WeakRefResponseListener(this), getMessageUri());
    }

    @Override
    public void onMenuItemClick(ActionMenu menu, ActionMenu.Item item) {
        // Routes the shared listener by menu identity: the category menu (cancel 1000 ignored),
        // top menu ids 1 to 6 with their data, research menu ids 0 to 2, and the relation chooser,
        // which opens its web page. Choices from menus not compared here do nothing in the base.
        if (mCategoryMenu == menu) {
            if (item.getId() != 1000) {
                CategoryResp.Category category = (CategoryResp.Category) item.getData();
                if (category == null) {
                    return;
                }
                submitCategory(category);
            }
        } else if (mTopMenu == menu) {
            switch (item.getId()) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    submitMeetingStatus(String.valueOf((Integer) item.getData()), Constants.State.YES.intValue());
                    break;
                default:
                    break;
            }
        } else if (mResearchMenu == menu) {
            int id = item.getId();
            if (id == 0) {
                sendNoticeStatus("8");
            } else if (id == 1) {
                sendNoticeStatus("6");
            } else if (id == 2) {
                // 编辑
                ContentQueries.GroupInfo2 info = findMessageInfo(mResearchMessage.getGroupNumber(), mResearchMessage);
                startActivity(NormalActivity.newResearchEditIntent(getActivity(), mResearchMessage.getMsgId(),
                        mResearchMessage.getType(), info.getGroupId(), info.getNumber(), info.getClassId()));
            }
        } else if (mGroupRelationMenu == menu) {
            GroupRelationInfo relationInfo = (GroupRelationInfo) item.getData();
            if (relationInfo != null && !StringUtils.isEmpty(relationInfo.getLinkId())) {
                String id = relationInfo.getLinkId();
                if (StringUtils.isEmpty(id)) {
                    return;
                }
                String url = UrlBuilder.getInstance().buildAppUrl("1127", id, mWebGroupNumber);
                Intent intent = ViewWebPage.newIntent(getActivity(), relationInfo.getName(), url);
                ViewWebPage.setShowTitle(intent);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onItemClick(Object data, View view, ItemClickDispatcher dispatcher) {
        // Price authorizations open AuthorizePriceFragment with editing turned off; anything else
        // is treated as a MessageItem and handed to ItemClickHandler.
        if (data instanceof PriceAuthorization) {
            PriceAuthorization serverData = (PriceAuthorization) data;
            serverData.setChildren(serverData.children);
            Intent intent = AuthorizePriceFragment.newIntent(getActivity(), serverData.messageGroupNumber,
                    serverData.getPriceId(), getString(R.string.authorize_price));
            intent.putExtra("can_edit", false);
            startActivity(intent);
        } else {
            MessageItem messageData = (MessageItem) data;
            ItemClickHandler.handle(this, getActivity(), messageData);
        }
    }

    /**
     * Same group lookup as findMessageInfo, but for a transport Message.
     */
    protected ContentQueries.GroupInfo2 findInfoByNumber(String number, Message message) {
        if (StringUtils.isEmpty(number)) {
            return null;
        }
        return ContentQueries.GroupInfo2.query(getActivity(), ContentUris2.Groups.CONTENT_URI, number, getUserId());
    }

    /**
     * 记录附件
     *
     * @param attachment 附件信息
     */
    private void recordAttachment(ContentQueries.Attachment attachment) {
        // The list is created on first use. mCurrentAttachment is set before the URL check, so
        // onAttachmentClick can read it right after.
        if (mRecordedUrls == null) {
            mRecordedUrls = new ArrayList<String>();
        }

        mCurrentAttachment = attachment;
        String url = mCurrentAttachment.getUrl();
        if (!mRecordedUrls.contains(url)) {
            // 记录
            ViewRecord record = new ViewRecord();
            record.setUrl(mCurrentAttachment.getUrl());
            MessageManager.getInstance(getAppContext()).recordView(record, getResponseListener());
            mRecordedUrls.add(url);
        }
    }

    @Override
    public void onPriceClick(View v, ApprovalView view) {
        // The view's tag must be the message; the price comes from its data JSON, and a failed
        // parse does nothing.
        MessageItem item = (MessageItem) view.getTag();
        if (null == item) {
            return;
        }
        MessageData data = MessageData.parse(item.getDataJson());
        if (data == null) {
            return;
        }
        String businessId = item.getMsgId();
        Double price = data.getPrice();
        startActivity(NormalActivity.newPriceIntent(getActivity(), businessId, price));
    }

    /**
     * 打开消息后是否结束当前页面
     */
    protected boolean shouldViewTaskTime() {
        // The base keeps the page open; openMessage finishes it after launching only when this
        // returns true.
        return false;
    }

    /**
     * 获取消息分类
     *
     * @return 消息分类
     */
    protected abstract int getMessageCategory();

    /**
     * 获取消息本地持久化操作类
     *
     * @return 消息持久化操作类
     */
    protected abstract MessageManager getMessageManager();

    /**
     * 获取消息Uri信息
     *
     * @return 消息Uri信息
     */
    protected abstract Uri getMessageUri();

    protected String getBaseUserId() {
        // showItemMenu compares this with getUserId before offering the recommendation toggles.
        return "";
    }

    @Override
    public void onCommentAction(String messageId, String type, Object data) {
    }

    /**
     * Called after the success replies that change the list; empty in the base.
     */
    protected void refreshData() {
    }

    /**
     * 是否可转发
     *
     * @param item 消息对象
     * @return 默认显示转发
     */
    protected boolean canForwardMessage(MessageItem item) {
        // Extra gate on forward item 4; the base allows every message.
        return true;
    }

    /**
     * 是否可举报
     *
     * @param item 消息对象
     * @return 默认可举报
     */
    protected boolean canReport(MessageItem item) {
        // Extra gate on report item 2; the second alternative of the report condition in
        // showItemMenu does not consult it.
        return true;
    }

    /**
     * Receives "1187" and "1067" actions from onActionClick; empty in the base.
     */
    protected void onMessageClick(MessageItem item) {
    }

    /**
     * Lets a subclass adjust the video intent just before onAttachmentClick starts playback.
     */
    protected void prepareVideoIntent(Intent intent) {
    }
}
