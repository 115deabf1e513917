/*
 * Renders the approval part of a group message card as a vertical stack of rows: a status or
 * remark line, reply lines, and tappable action rows. renderApproval builds the rows from the
 * message's own items and its message type. bindApproval instead picks one of many bind* helpers
 * by approval code. Each action row's view id is an action code that onClick reads. onClick either
 * calls the ApprovalCallback at once or opens an OptionsDialog, and the dialog's choice returns
 * through onItemSelected. Both render paths store the message, approval id, approval code and
 * callback in fields that the click and dialog handlers read later, so a render must come before
 * any tap.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.WorkOrder;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.span.ColorTextSpan;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener of every row added by addActionItem and as the listener of all its
 * OptionsDialogs, so each instance handles only the card it last rendered. Row ids used as action
 * codes include 0 approve, 4 complete, 5 visitor, 6 revise, 7 operate, 8 confirm, 9 and 10
 * exchange redirects, and 11 and 12 custom actions.
 */
public class ApprovalView extends LinearLayout implements OnClickListener, OptionsDialog.OnItemSelectedListener {
    /**
     * The current user's item from the last renderApproval: a "to" item, or an executor item for
     * code 106501. When it is set, renderApproval offers action rows and the first shown reply row
     * gets an extra top margin. Only renderApproval resets it, so after bindApproval it holds
     * whatever the last renderApproval left.
     */
    private GroupMessage.ApprovalItem targetItem;
    private ApprovalCallback callback;
    /**
     * Stored by both render paths, passed back to every callback, and set as the tag of each
     * action row.
     */
    private String approvalId;
    /**
     * Decides which dialog or callback a tap leads to, and which items and title a dialog gets. It
     * is compared only through equals on literals, so a null code matches none of the listed
     * values.
     */
    private String approvalCode;
    /**
     * The message last rendered, handed back unchanged to the callbacks.
     */
    private GroupMessage approval;
    private Context context;
    /**
     * Built lazily and kept until its OK item is chosen; onItemSelected then drops it.
     */
    private OptionsDialog confirmDialog;
    private OptionsDialog agreeDialog;
    /**
     * The approval code the cached agreeDialog was built for. A different code forces a rebuild,
     * so the next-step item matches the current code.
     */
    private String agreeDialogCode;
    /**
     * Reply rows that renderApproval reuses from the front of the list when it is non-empty;
     * clearReplyViews removes them from the layout.
     */
    private ArrayList<View> replyViews;
    /**
     * Person ids gathered while rendering: "to" ids without duplicates in renderApproval, or every
     * item's id in bindGeneralApproval. Sent with onEnroll, and put on this view's tag for actions
     * 11 and 12.
     */
    private ArrayList<String> notifiedUserIds;
    private String currentUserId;
    private ReviseCallback reviseListener;
    private boolean showRevise;
    /**
     * Color of the name part of reply rows. Defaults to link_text and is replaced by the user's
     * resolved color whenever UserInfo has an instance.
     */
    private int textColor;
    /**
     * Spare summary and action rows. Each use removes the first entry; a null or empty list means
     * a fresh inflate.
     */
    private ArrayList<View> recycledViews;
    /**
     * Gets taps on both halves of a multi-action row, with the message as the tapped view's tag.
     * These taps never reach onClick.
     */
    private View.OnClickListener multiActionListener;
    /**
     * Checked through CommUtils in bindGeneralApproval to decide on appeal rows and custom approve
     * rows.
     */
    private String userType;
    private OptionsDialog reportDialog;
    private OptionsDialog mediationDialog;
    private OptionsDialog visitorDialog;
    private OptionsDialog completeDialog;
    /**
     * JSON key read from the message json in bindContractApproval for the waiting text shown as
     * the status row.
     */
    private String waitApproveKey = "waitApprove";
    /**
     * The user's pending item found by bindMediationHandle. The mediation dialog's items pass it
     * to onApproveItem or onApproveWithItem.
     */
    private GroupMessage.ApprovalItem executorItem;

    /**
     * Rows are stacked, so both constructors set vertical orientation.
     */
    public ApprovalView(final Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
    }

    /**
     * Receives the revise row (id 6) of code 1111. renderApproval adopts its callback as this
     * listener when the callback implements this interface.
     */
    public interface ReviseCallback extends ApprovalCallback {

        void onReviseClick(View itemView, ApprovalView approvalView);
    }

    /**
     * Receives the results of the card's actions, either straight from onClick or through a
     * dialog's onItemSelected. Most calls are skipped while no callback is stored.
     */
    public interface ApprovalCallback {
        void onApprove(GroupMessage msg);

        /**
         * Chosen from the mediation dialog's first item, together with executorItem.
         */
        void onApproveItem(GroupMessage msg, GroupMessage.ApprovalItem item);

        /**
         * Chosen from the mediation dialog's second item, with the same executorItem.
         */
        void onApproveWithItem(String approvalId, String approvalCode, GroupMessage.ApprovalItem item, GroupMessage msg);

        /**
         * Called for row id 1, and for item 1 of the agree, report and visitor dialogs.
         */
        void onProcess(String approvalId, String approvalCode, GroupMessage msg);

        /**
         * Called for row id 7. The approval id arrives as msgId and the message as object.
         */
        void onOperate(String msgId, String approvalCode, Object object);

        /**
         * Called for rows 9 and 10 with fixed target type and status pairs, and from the confirm
         * dialog's OK item.
         */
        void onRedirect(String approvalId, String approvalCode, String targetType, String status, GroupMessage msg);

        /**
         * Called for row id 2 and for the agree dialog's next-step item, with the ids collected in
         * notifiedUserIds.
         */
        void onEnroll(String approvalId, String approvalCode, ArrayList<String> notifyUserIds, GroupMessage msg);

        /**
         * Called for row id 4: at once for a fixed set of codes, otherwise after the complete
         * dialog's OK item.
         */
        void onComplete(String approvalId, String approvalCode, GroupMessage msg);
    }

    /**
     * The approval callback of a message list's cards, action ids 11 and 12 included.
     */
    public interface ApprovalListener extends ApprovalExtendedCallback {
    }

    /**
     * What a message page does with an approval, an appeal or a price on it.
     */
    public interface Callback {
    }

    /** What a message page does with the actions of a message card's approval part. */
    public interface OnApprovalListener {
        void onMessageDetailClick(cn.soldalix.groups.logic.model.MessageItem item);

        void onApproveClick(String msgId, String msgType, cn.soldalix.groups.logic.model.MessageItem item);

        void onReject(cn.soldalix.groups.logic.model.MessageItem item, String text);

        void onActionClick(cn.soldalix.groups.logic.model.MessageItem item);

        void onCommendClick(ApprovalView view, cn.soldalix.groups.logic.model.MessageItem item);

        void onCompleteClick(cn.soldalix.groups.logic.model.MessageItem item);

        void onDenyClick(String msgId, String operation, cn.soldalix.groups.logic.model.MessageItem item);

        void onFeedbackClick(String messageId, String feedbackType, String promotionId, String type, cn.soldalix.groups.logic.model.MessageItem item);
    }

    public interface OnAppealListener {
        void onAppealClick(ApprovalView view, cn.soldalix.groups.logic.model.MessageItem item);
    }

    public interface OnPriceListener {
        void onPriceClick(View v, ApprovalView view);
    }

    /**
     * onCustomAction is reached from row id 11 only when the stored callback implements this
     * interface; otherwise the tap does nothing.
     */
    public interface ApprovalCustomCallback extends ApprovalCallback {
        void onCustomAction(ApprovalView view, GroupMessage msg);
    }

    /**
     * Adds the row id 12 action. A plain ApprovalCustomCallback ignores those taps.
     */
    public interface ApprovalExtendedCallback extends ApprovalCustomCallback {
        void onCustomBAction(ApprovalView view, GroupMessage msg);
    }

    /**
     * Cached between taps and rebuilt only when the approval code changes. In onItemSelected, item
     * 0 approves, 1 calls onProcess and 2 calls onEnroll. Cancel (3) matches no case there, so it
     * calls nothing.
     */
    private void showAgreeDialog() {
        if (agreeDialog == null || !StringUtils.isEqual(agreeDialogCode, approvalCode)) {
            agreeDialog = new OptionsDialog(getContext());
            agreeDialog.setOnItemSelectedListener(this);
            agreeDialogCode = approvalCode;
            // The item set follows the code the dialog was built for: 1310 and 1340 get no
            // next-step option. The dialog is built again when the code changes.
            agreeDialog.addItem(0, R.string.approval_agree);
            if (!(("1310").equals(approvalCode) || ("1340").equals(approvalCode))){
                agreeDialog.addItem(2, R.string.approval_next_step_person);
            }
            agreeDialog.addItem(1, R.string.approval_disagree);
            agreeDialog.addItem(3, R.string.cancel);

        }
        agreeDialog.show();
    }

    /**
     * Built once with OK (8) and cancel (3). Its title is set on every show because the cached
     * dialog outlives code changes. For example, code 1224 gets confirm_enter_goods, and any code
     * other than 1211, 1224 or 1225 gets the deliver title.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new OptionsDialog(getContext());
            confirmDialog.setOnItemSelectedListener(this);
            confirmDialog.setTitleVisible(true);
            // Only item 8 has a handler in onItemSelected; it leads to onRedirect.
            confirmDialog.addItem(8, R.string.ok);
            confirmDialog.addItem(3, R.string.cancel);

        }
        if(("1211").equals(approvalCode)) {
            confirmDialog.setTitle(R.string.confirm_receive_goods);
        } else if(("1224").equals(approvalCode)) {
            confirmDialog.setTitle(R.string.confirm_enter_goods);
        } else if(("1225").equals(approvalCode)) {
            confirmDialog.setTitle(R.string.confirm_scarp_goods);
        } else {
            confirmDialog.setTitle(R.string.confirm_deliver_title);
        }
        confirmDialog.show();
    }

    /**
     * The title is chosen only when the dialog is built. Choosing OK (4) drops the dialog in
     * onItemSelected, so the next show builds it again for the code current at that time.
     */
    private void showCompleteDialog() {
        if (completeDialog == null) {
            completeDialog = new OptionsDialog(getContext());
            completeDialog.setOnItemSelectedListener(this);
            completeDialog.setTitleVisible(true);
            if (("123501").equals(approvalCode) || ("1235").equals(approvalCode)) {
                // For codes 123501 and 1235, the group type from GroupSession chooses between the
                // receive title and the put-on-record title.
                completeDialog.setTitle(CommUtils.isTypeTwo(GroupSession.getGroupType()) ? R.string.receive_confirm : R.string.put_on_record_tittle);
            } else {
                completeDialog.setTitle(R.string.approval_executor_completed);
            }
            completeDialog.addItem(4, R.string.ok);
            completeDialog.addItem(3, R.string.cancel);
        }
        completeDialog.show();
    }

    /**
     * Opened by row id 0 under code 1234. Its items send executorItem to onApproveItem (0) or
     * onApproveWithItem (1).
     */
    private void showMediationDialog() {
        if (mediationDialog == null) {
            mediationDialog = new OptionsDialog(getContext());
            mediationDialog.setOnItemSelectedListener(this);
            mediationDialog.addItem(0, R.string.mediation_course_agree);
            mediationDialog.addItem(1, R.string.mediation_course_un_agree);
            mediationDialog.addItem(3, R.string.cancel);
        }
        mediationDialog.show();
    }

    /**
     * Opened by row id 0 under code 10046. It shares the agree dialog's branch in onItemSelected,
     * so item 0 approves and item 1 calls onProcess.
     */
    private void showReportDialog() {
        if (reportDialog == null) {
            reportDialog = new OptionsDialog(getContext());
            reportDialog.setOnItemSelectedListener(this);
            reportDialog.addItem(0, R.string.report_item_del);
            reportDialog.addItem(1, R.string.report_item_normal);
            reportDialog.addItem(3, R.string.cancel);
        }
        reportDialog.show();
    }

    /**
     * Opened by row id 5 (code 1142). A second tap while it is showing returns at once instead of
     * showing it again.
     */
    private void showVisitorDialog() {
        if (visitorDialog != null && visitorDialog.isShowing()) {
            return;
        }

        if (visitorDialog == null) {
            visitorDialog = new OptionsDialog(getContext());
            visitorDialog.setOnItemSelectedListener(this);
            visitorDialog.addItem(0, R.string.visitor_agreement);
            visitorDialog.addItem(1, R.string.visitor_refuse);
            visitorDialog.addItem(3, R.string.cancel);
        }
        visitorDialog.show();

    }

    /**
     * 清除所有回复列表.
     */
    public void clearReplyViews() {
        // Removes the listed views from this layout but keeps them in replyViews, so
        // renderApproval can add them back.
        if (replyViews != null && !replyViews.isEmpty()) {
            for (View view : replyViews) {
                removeView(view);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The tapped row's id is the action code set by addActionItem, or 6 for the revise row.
        switch (view.getId()) {
            case 0:
                if (callback == null) {
                    return;
                }
                // These codes let the user choose agree, disagree and, except for 1310 and 1340,
                // next step through the agree dialog. Codes 1234 and 10046 get their own dialogs;
                // every other code approves at once.
                if (("1001").equals(approvalCode) || ("123501").equals(approvalCode) || ("1235").equals(approvalCode)
                        || ("1104").equals(approvalCode) || ("1050").equals(approvalCode)
                        || ("106501").equals(approvalCode) || ("121201").equals(approvalCode)
                        || ("1105").equals(approvalCode) || ("1236").equals(approvalCode)
                        || ("1266").equals(approvalCode) || ("1310").equals(approvalCode)
                        || ("1340").equals(approvalCode)) {
                    showAgreeDialog();
                } else if(("1234").equals(approvalCode)) {
                    showMediationDialog();
                }else if(("10046").equals(approvalCode)) {
                    showReportDialog();
                }else {
                    callback.onApprove(approval);
                }
                break;
            case 1:
                if (callback != null) {
                    callback.onProcess(approvalId, approvalCode, approval);
                }
                break;
            case 2:
                if (callback != null) {
                    callback.onEnroll(approvalId, approvalCode, notifiedUserIds, approval);
                }
                break;

            // These codes complete at once without confirmation. Any other code asks first through
            // the complete dialog, whose OK item then calls onComplete.
            case 4:
                if (("1104").equals(approvalCode) || ("1105").equals(approvalCode)
                        || ("1287").equals(approvalCode) ||("128901").equals(approvalCode)
                        || ("130501").equals(approvalCode) || ("1203").equals(approvalCode)
                        || ("1306").equals(approvalCode)) {
                    callback.onComplete(approvalId, approvalCode, approval);
                    break;
                }
                showCompleteDialog();
                break;
            case 5:
                // Reached from the visitor-handler row that renderApproval adds for code 1142.
                showVisitorDialog();
                break;
            case 6:
                if (reviseListener != null) {
                    reviseListener.onReviseClick(view, this);
                }
                break;
            case 7:
                if (callback != null) {
                    callback.onOperate(approvalId, approvalCode, approval);
                }
                break;
            case 8:
                // The confirm dialog's title and the redirect it sends on OK both depend on
                // approvalCode.
                showConfirmDialog();
                break;
            case 9:
                /* 确认新产品(换货) */
                if (callback != null) {
                    callback.onRedirect(approvalId, approvalCode, "enroll", "12", approval);
                }
                break;
            case 10:
                /* 确认旧产品(换货) */
                if (callback != null) {
                    callback.onRedirect(approvalId, approvalCode, "redirect", "8", approval);
                }
                break;
            case 11:
                if (callback instanceof ApprovalCustomCallback) {
                    // The ids go on this view's tag under R.id.custom_id before the call, so the
                    // callback can read them back from the view it receives.
                    setTag(R.id.custom_id, notifiedUserIds);
                    ((ApprovalCustomCallback) callback).onCustomAction(this, approval);
                }
                break;
            case 12:
                if (callback instanceof ApprovalExtendedCallback) {
                    setTag(R.id.custom_id, notifiedUserIds);
                    ((ApprovalExtendedCallback) callback).onCustomBAction(this, approval);
                }
                break;
            default:
        }
    }

    /**
     * Read only by renderApproval's code 1111 path, so set it before rendering.
     */
    public void setIsShowRevise(boolean show) {
        showRevise = show;
    }

    /**
     * Read when addMultiActionItem builds a row, so set it before rendering; rows built earlier
     * keep the old listener.
     */
    public void setMutiActinoListener(View.OnClickListener l) {
        multiActionListener = l;
    }

    public void setReviseListener(ReviseCallback reviseListener) {
        this.reviseListener = reviseListener;
    }

    /**
     * Read by bindGeneralApproval, so set it before bindApproval.
     */
    public void setUserType(String userType) {
        this.userType = userType;
    }
    /**
     * Uses the message's own items. Message types "1" and "3" get a summary of "to" and executor
     * people. Type "8" with codes 1104 or 1105 gets a delivery confirmation. Type "4", or codes
     * 123501, 106501 and 1050, get an executor summary. Replies follow in every case. The view
     * must already carry LinearLayout params, because they are cast and changed at the start. The
     * callback, id and code fields are stored only after the early returns.
     */
    @SuppressLint("StringFormatMatches")
    public void renderApproval(GroupMessage message, String approvalCode, String currentUserId, ApprovalCallback callback, String msgType) {
        final List<GroupMessage.ApprovalItem> data = message.getApprovalItems();
        final ArrayList<GroupMessage.Reply2> replies = message.getReplies();
        approval = message;
        String approvalId = message.getMsgId();
        this.currentUserId = currentUserId;

        // Clears the previous render. Removed rows are not put back into recycledViews.
        removeAllViews();
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.topMargin = 0;
        setLayoutParams(params);
        // Code 1111 reads the activity type from the GroupMessage kept as this view's tag, not
        // from the message argument. A tag of any other type fails the cast.
        if (("1111").equals(approvalCode)) {
            final GroupMessage tag = (GroupMessage) getTag();
            String type = null;
            if (tag != null) {
                String msgJson = tag.getMsgJson();
                ActivityInfo ai = JsonUtils.getGson().fromJson(msgJson, ActivityInfo.class);
                if (ai != null) {
                    type = ai.getActivityType();
                }
            }

            setVisibility(View.VISIBLE);
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.approval_item_list, this, false);
            TextView text = (TextView) view.findViewById(R.id.key);
            // type can be "3" only when the tag was non-null, so tag.getStatus() is reached only
            // with a tag.
            if (showRevise && "3".equals(type) && tag.getStatus().equals("3")) {
                // If the callback is not a ReviseCallback, a listener set earlier through
                // setReviseListener stays in use.
                if (callback instanceof ReviseCallback) {
                    reviseListener = (ReviseCallback) callback;
                }
                text.setText(getContext().getString(R.string.publish_expenditure_revise));
                int color = getResources().getColor(R.color.link_text);
                final UserInfo userInfo = UserInfo.getInstance();
                if (userInfo != null) {
                    color = userInfo.resolveColor(getContext());
                }
                text.setTextColor(color);
                // Id 6 sends the tap to the revise case of onClick.
                view.setId(6);
                view.setOnClickListener(this);
                addView(view);
                // Returns before callback, approvalId and approvalCode are stored, so those fields
                // keep the previous render's values.
                return;
            }
            // Replies of a 1111 message are listed as plain rows and end the render. With no
            // replies, the general paths below still run.
            if (replies != null && !replies.isEmpty()) {
                for (GroupMessage.Reply2 reply : replies) {
                    View element = LayoutInflater.from(getContext()).inflate(R.layout.approval_item_list, this, false);
                    TextView textView = (TextView) element.findViewById(R.id.key);
                    textView.setText(StringUtils.nullToEmpty(reply.getContent()));
                    textView.setTextColor(context.getResources().getColor(R.color.first_text_color));
                    addView(element);
                }
                return;
            }
        }
        // With no items and no replies the whole view is hidden, and the fields keep their
        // previous values.
        if ((data == null || data.isEmpty()) && (replies == null || replies.isEmpty())) {
            setVisibility(View.GONE);
            return;
        }

        // Reset before each scan, so a target or ids from the previous message cannot carry over
        // into this one.
        targetItem = null;
        notifiedUserIds = new ArrayList<String>();

        this.callback = callback;
        this.approvalId = approvalId;
        this.approvalCode = approvalCode;
        setVisibility(View.VISIBLE);
        final LayoutInflater inflater = LayoutInflater.from(context);
        if (("1".equals(msgType) || "3".equals(msgType))) {
            if (data != null && !data.isEmpty()) {
                StringBuilder toText = new StringBuilder();
                StringBuilder executorText = new StringBuilder();
                for (GroupMessage.ApprovalItem item : data) {
                    final String itemPersonId = item.getPersonId();
                    final String itemPersonName = item.getPersonName();
                    // Items with status "4" are skipped entirely: they are not listed, not
                    // collected and never become the target.
                    if("4".equals(item.getStatus())){
                        continue;
                    }
                    String itemType = item.getType();
                    if("to".equals(itemType)) {

                        // A person listed twice as "to" is shown and collected once. Only the
                        // first occurrence can become targetItem.
                        if (!notifiedUserIds.contains(itemPersonId)) {
                            notifiedUserIds.add(itemPersonId);
                            if (!StringUtils.isEmpty(itemPersonName)) {
                                // Names are joined with a full-width comma, and the trailing one
                                // is cut below. Example: A and B give "A，B，", then "A，B".
                                toText.append(itemPersonName).append("，");
                            }

                            if(StringUtils.isEqual(itemPersonId, currentUserId)){
                                targetItem = item;

                            }
                        }
                    }else if("executor".equals(itemType)){
                        if(!StringUtils.isEmpty(itemPersonName)){
                            executorText.append(itemPersonName).append("，");
                        }
                        // An executor becomes the target only under code 106501. A later matching
                        // item replaces an earlier target.
                        if(StringUtils.isEqual(itemPersonId, currentUserId) && ("106501").equals(approvalCode)){
                            targetItem = item;
                        }


                    }
                }

                if(toText.length() > 0) {
                    toText.deleteCharAt(toText.length() - 1);
                }
                if(executorText.length() > 0) {
                    executorText.deleteCharAt(executorText.length() - 1);
                }
                View element;
                // A reused row keeps its old layout params. Only a freshly inflated row gets the
                // top margin and wrap-content height.
                if (recycledViews != null && !recycledViews.isEmpty()) {
                    element = recycledViews.remove(0);
                } else {
                    element = inflater.inflate(R.layout.approval_item_list, this, false);
                    LayoutParams layoutParams = (LayoutParams) element.getLayoutParams();
                    layoutParams.topMargin = getResources().getDimensionPixelSize(
                            R.dimen.praise_drawable_left);
                    layoutParams.height = LayoutParams.WRAP_CONTENT;
                    element.setMinimumHeight(0);
                }
                TextView textView = (TextView)element.findViewById(R.id.key);
                // Picks the summary format from the code and from which name lists are non-empty.
                // The formats receive the joined names, and codes 1104 and 1105 also receive the
                // sender's name.
                if(("1001").equals(approvalCode) || ("123501").equals(approvalCode)
                        || ("1104").equals(approvalCode) || ("1105").equals(approvalCode)
                        || ("1109").equals(approvalCode) || ("1050").equals(approvalCode)
                        || ("106501").equals(approvalCode)) {

                    if(executorText.length() > 0) {
                        if(toText.length() > 0) {
                            if(("1104").equals(approvalCode) || ("1105").equals(approvalCode)){
                                textView.setText(
                                        context.getString(R.string.consigner_content_executor_fmt,toText.toString(),executorText.toString(),message.getFromUserName()));
                            }else if (("123501").equals(approvalCode)){
                                textView.setText(
                                        context.getString(R.string.put_on_record_content_executor_fmt, toText.toString(),
                                                executorText.toString()));
                            }else if (("106501").equals(approvalCode)){
                                textView.setText(
                                        context.getString(R.string.contract_content_executor_fmt, toText.toString(),
                                                executorText.toString()));
                            } else if (("1109").equals(approvalCode)) {
                                textView.setText(
                                        context.getString(R.string.crm_contract_confirm_wait_audit, executorText.toString()));
                            } else {
                                textView.setText(
                                        context.getString(R.string.approval_content_executor_fmt, toText.toString(),
                                                executorText.toString()));
                            }
                        }else {
                            if(("1104").equals(approvalCode) || ("1105").equals(approvalCode)) {
                                textView.setText(
                                        context.getString(R.string.consigner_executor_fmt,executorText.toString(),message.getFromUserName()));
                            } else if (("106501").equals(approvalCode)) {
                                textView.setText(
                                        context.getString(R.string.crm_contract_confirm_wait_audit, executorText.toString()));
                            } else {
                                if (("123501").equals(approvalCode)) {
                                    textView.setText(context.getString(R.string.put_on_record_executor_fmt, executorText.toString()));
                                } else {
                                    textView.setText(context.getString(R.string.approval_executor_fmt, executorText.toString()));
                                }
                            }
                        }

                    } else {
                        // With no executors, only the "to" names are shown, and they may be an
                        // empty string.
                        textView.setText(context.getString(R.string.approval_content_fmt, toText.toString()));
                    }
                } else {
                    if(("1102").equals(approvalCode)) {
                        textView.setText(context.getString(R.string.invoice_process_result_fmt, toText.toString()));
                    }else {
                        if (("1142").equals(approvalCode)){
                            // Code 1142 shows a visitor-handler row with id 5 instead of a
                            // summary, and leaves the summary row out below.
                            addActionItem(inflater, 5, context.getString(R.string.visitor_handler));
                        }else{
                            textView.setText(context.getString(R.string.work_content_fmt, toText.toString()));
                        }
                    }
                }
                textView.setTextColor(context.getResources().getColor(R.color.first_text_color));
                // The summary row is added only when at least one "to" name was collected, and
                // never for code 1142.
                if(toText.length() > 0 && !("1142").equals(approvalCode)){
                    addView(element);
                }
                // Action rows appear only when the current user owns the target item.
                if(targetItem != null){
                    if (("1001").equals(approvalCode) || ("123501").equals(approvalCode) || ("1104").equals(approvalCode) || ("1050").equals(approvalCode) || ("1105").equals(approvalCode)||("1310").equals(approvalCode)) {
                        addActionItem(inflater, 0, context.getString(R.string.approval_start_agree));
                    }else if(("1081").equals(approvalCode)){
                        addActionItem(inflater, 0, context.getString(R.string.crm_back_pay_confirm));
                    }else if(("1102").equals(approvalCode)){
                        addActionItem(inflater, 0, context.getString(R.string.invoice_process_result));
                    }else if (("106501").equals(approvalCode)) {
                        addActionItem(inflater, 0, context.getString(R.string.crm_contract_confirm_audit));
                    }  else if (("1142").equals(approvalCode)) {
                        // For codes 1142 and 1109 the row is added but hidden, so it takes no
                        // space and cannot be tapped.
                        addActionItem(inflater, 0, "").setVisibility(View.GONE);
                    }else if(("1109").equals(approvalCode)) {
                        addActionItem(inflater, 0, context.getString(R.string.work_completed)).setVisibility(View.GONE);
                    } else if (("1203").equals(approvalCode)) {
                        // Codes 1203 and 1306 use id 7, which calls onOperate.
                        addActionItem(inflater, 7, context.getString(R.string.work_evaluation));
                    } else if (("1306").equals(approvalCode)) {
                        addActionItem(inflater, 7, context.getString(R.string.bug_evaluation));
                    }else{
                        // Any other code gets a completed row with id 0. In onClick it approves at
                        // once unless the code is one of the dialog codes.
                        addActionItem(inflater, 0, context.getString(R.string.work_completed));
                    }
                }

            }
        } else if ("8".equals(msgType) && (("1105").equals(approvalCode) || ("1104").equals(approvalCode))) {
            View element;
            if (recycledViews != null && !recycledViews.isEmpty()) {
                element = recycledViews.remove(0);
            } else {
                element = inflater.inflate(R.layout.approval_item_list, this, false);
                ((LayoutParams) element.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(
                        R.dimen.praise_drawable_left);
                element.setMinimumHeight(0);
                UIAction.setBackgroundResourceKeepPadding(element, R.drawable.bg_pref_item_divider_none_compat_vs);
            }
            String creatorName = "";
            String creatorId = "";
            // The last creator item wins. A null list is iterated as empty, which leaves both
            // strings empty.
            for (GroupMessage.ApprovalItem item : data != null ? data : new ArrayList<GroupMessage.ApprovalItem>()) {
                if ("creator".equals(item.getType())) {
                    creatorName = item.getPersonName();
                    creatorId = item.getPersonId();
                }
            }
            ((TextView) element.findViewById(R.id.key)).setText(context.getString(R.string.delivery_confirm_fmt, creatorName));
            // currentUserId must be non-null here. Row id 8 opens the confirm dialog, whose OK
            // sends onRedirect with "creator" and "12" for these codes.
            if (currentUserId.equals(creatorId)) {
                addActionItem(inflater, 8, context.getString(R.string.confirm_deliver_title));
            }
        } else if ("4".equals(msgType) || ("123501").equals(approvalCode)
                || ("106501").equals(approvalCode) || ("1050").equals(approvalCode)) {
            if (data != null && !data.isEmpty()) {
                StringBuilder text = new StringBuilder();
                GroupMessage.ApprovalItem approvalItem = null;
                for (GroupMessage.ApprovalItem item : data) {
                    final String itemPersonId = item.getPersonId();
                    final String itemPersonName = item.getPersonName();
                    final String itemState = item.getStatus();
                    final String itemType = item.getType();
                    if("4".equals(itemState)){
                        continue;
                    }
                    // Only executors are listed here. The last executor that matches the current
                    // user becomes approvalItem.
                    if ("executor".equals(itemType)) {
                        text.append(itemPersonName).append("，");

                        if(StringUtils.isSame(itemPersonId, currentUserId)){
                            approvalItem = item;
                        }
                    }
                }
                // The trailing comma is removed and the row is added only when at least one
                // executor was listed.
                if(text.length() > 0) {
                    text.deleteCharAt(text.length() - 1);
                    View element;
                    if (recycledViews != null && !recycledViews.isEmpty()) {
                        element = recycledViews.remove(0);
                    } else {
                        element = inflater.inflate(R.layout.approval_item_list, this, false);
                        element.setMinimumHeight(0);
                        UIAction.setBackgroundResourceKeepPadding(element, R.drawable.bg_pref_item_divider_none_compat_vs);
                    }
                    // Codes 1104 and 1105 also name the sender; 123501 uses the record format.
                    TextView textView = (TextView)element.findViewById(R.id.key);
                    if(("1104").equals(approvalCode) || ("1105").equals(approvalCode)){
                        textView.setText(
                                context.getString(R.string.consigner_executor_fmt,text.toString(),message.getFromUserName()));
                    }else {
                        if(("123501").equals(approvalCode)){
                            textView.setText(context.getString(R.string.record_executor_fmt, text.toString()));
                        }else if(text.length() > 0){
                            textView.setText(context.getString(R.string.approval_executor_fmt, text.toString()));
                        }
                    }
                    if(text.length() > 0){
                        textView.setTextColor(context.getResources().getColor(R.color.first_text_color));
                        addView(element);
                    }

                }

                // Actions need the user to be an executor, and codes 1065 and 1081 never get one
                // here. Id 4 rows complete, either at once or through the complete dialog; id 0
                // rows approve.
                if(approvalItem != null && !("1065").equals(approvalCode) && !("1081").equals(approvalCode)){
                    if (("1001").equals(approvalCode)) {
                        addActionItem(inflater, 4, context.getString(R.string.approval_executor_completed));
                    }else if (("123501").equals(approvalCode)) {
                        addActionItem(inflater, 4, context.getString(R.string.record_complete));
                    }else if (("1104").equals(approvalCode) || ("1105").equals(approvalCode)) {
                        addActionItem(inflater, 4, context.getString(R.string.consigner_completed));
                    }else if(("1142").equals(approvalCode) || ("1050").equals(approvalCode)){
                        addActionItem(inflater, 0, "").setVisibility(View.GONE);
                    }else {
                        addActionItem(inflater, 0, context.getString(R.string.work_completed));
                    }
                }
            }
        }
        if (replies != null && !replies.isEmpty()) {
            // Rows from replyViews are removed first so the loop below can add them again.
            clearReplyViews();
            // Reply names use the user's resolved color, with link_text as the fallback.
            textColor = context.getResources().getColor(R.color.link_text);
            UserInfo userInfo = UserInfo.getInstance();
            if (userInfo != null) {
                textColor = userInfo.resolveColor(getContext());
            }
            /* 只显示最后一条记录 */
            if (("1109").equals(approvalCode)) {
                // Code 1109 shows only the newest reply, as plain text with no colored name.
                int size = replies.size();
                GroupMessage.Reply2 record = replies.get(size - 1);
                View itemView = inflater.inflate(R.layout.reply_list_text_item, this, false);
                TextView text = (TextView) itemView;
                text.setText(StringUtils.nullToEmpty(record.getContent()));
                addView(itemView);
            } else {
                // index counts only replies actually shown, so the top margin goes to the first
                // non-empty reply when the user has a target item.
                int index = 0;
                for (GroupMessage.Reply2 reply : replies) {
                    if (StringUtils.isEmpty(reply.getContent())) {
                        continue;
                    }
                    View itemView;
                    if (replyViews != null && !replyViews.isEmpty()) {
                        itemView = replyViews.remove(0);
                    } else {
                        itemView = inflater.inflate(R.layout.reply_list_text_item, this, false);
                    }

                    // A reused reply row keeps any margin it was given before.
                    if (index == 0 && targetItem != null) {
                        MarginLayoutParams layoutParams = (MarginLayoutParams) itemView.getLayoutParams();
                        layoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.card_margin_top);
                        itemView.setLayoutParams(layoutParams);
                    }
                    addView(itemView);
                    TextView text = (TextView) itemView;
                    final String content = reply.getContent();
                    // Text before the first full-width colon is colored as the name. Example:
                    // "Ann：ok" colors characters 0 to 3, that is "Ann".
                    if (StringUtils.isEmpty(content) || !content.contains("：")) {
                        text.setText(StringUtils.nullToEmpty(reply.getContent()));
                    } else {
                        SpannableStringBuilder builder = new SpannableStringBuilder(content);
                        int end = content.indexOf("：");
                        builder.setSpan(new ForegroundColorSpan(textColor), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        text.setText(builder);
                    }
                    index++;
                }
            }
        }
    }

    /**
     * Constructor used when the view is inflated from a layout.
     */
    public ApprovalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
    }

    /**
     * Second entry point. It stores the callback, ids, code and message first, so the click
     * handlers can see them, then clears the view. It prepares one status row (element) that each
     * helper adds only when it has text for it. The approval code picks the helper; a code with no
     * helper gets the remark, the replies and the default actions.
     */
    public void bindApproval(List<GroupMessage.ApprovalItem> items, String approvalCode,
                             String approvalId, String userId, ArrayList<GroupMessage.Reply2> replies,
                             ApprovalCallback callback, String status, GroupMessage msg, boolean isMember) {

        currentUserId = userId;
        this.callback = callback;
        this.approvalId = approvalId;
        this.approvalCode = approvalCode;
        approval = msg;

        removeAllViews();
        setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(context);

        View element = inflater.inflate(R.layout.approval_item_list, this, false);
        TextView text = (TextView) element.findViewById(R.id.key);
        text.setTextColor(context.getResources().getColor(R.color.first_text_color));
        final String msgType = msg.getMsgType();
        // Code 130501 goes to the general helper only for message types "4" and "5". For other
        // types it is handled further down, by message type.
        if (("1001").equals(approvalCode) || ("123501").equals(approvalCode)
                || ("1235").equals(approvalCode) || ("1248").equals(approvalCode)
                || ("1224").equals(approvalCode) || ("1225").equals(approvalCode)
                || ("1063").equals(approvalCode) || ("1287").equals(approvalCode)
                || ("4".equals(msg.getMsgType()) && ("130501").equals(approvalCode))
                || ("5".equals(msg.getMsgType()) && ("130501").equals(approvalCode))
                || ("1291").equals(approvalCode) || ("1005").equals(approvalCode)
                || ("1190").equals(approvalCode) || ("1310").equals(approvalCode)
                || ("10046").equals(approvalCode) || ("10011").equals(approvalCode)) {
            bindGeneralApproval(items, userId, replies, msg, inflater, element, text, status);
        } else if (("106501").equals(approvalCode)) {
            bindContractApproval(items, userId, replies, msg, inflater, element, text, status);
        } else if (("121201").equals(approvalCode)) {
            bindSimpleToApproval(items, userId, replies, msg, inflater, element, text, status);
        } else if (("1236").equals(approvalCode)) {
            bindExchangeApproval(items, userId, replies, msg, inflater, element, text, status);
        } else if (("1238").equals(approvalCode)) {
            bindCustomApproval(items, userId, replies, msg, inflater, element, text, status);
        } else if (("1234").equals(approvalCode)) {
            bindMediationHandle(items, userId, replies, msg, inflater, element, text, status);
        } else if (("1266").equals(approvalCode)) {
            bindToContent(items, userId, replies, msg, inflater, element, text, status);
        } else if (("128901").equals(approvalCode)) {
            bindProgressFallBack(items, userId, replies, msg, inflater, element, text, status);
        } else if (("1203").equals(approvalCode) || ("1306").equals(approvalCode)) {
            bindPlanStatus(items, userId, replies, msg, inflater, element, text, status, isMember);
        } else if (("130201").equals(approvalCode)) {
            bindQuoteActions(items, userId, replies, msg, inflater, element, text, status, isMember);
        } else if (("1051").equals(approvalCode)) {
            bindToApproval(items, userId, replies, msg, inflater, element, text, status, isMember);
        } else if (("130501").equals(approvalCode)) {
            if ("1".equals(msg.getMsgType())) {
                bindDetailAction(items, userId, replies, msg, inflater, element, text, status, isMember);
            } else if ("2".equals(msgType)) {
                bindConfirmAction(items, userId, replies, msg, inflater, element, text, status, isMember);
            } else if ("3".equals(msgType)) {
                bindExecuteAction(items, userId, replies, msg, inflater, element, text, status, isMember);
            }
        } else if (("1339").equals(approvalCode)) {
            bindFallBack(items, userId, replies, msg, inflater, element, text, status);
        } else if (("1211").equals(approvalCode)) {
            bindGoodsConfirm(items, userId, replies, msg, inflater, element, text, status);
        } else {
            // The remark is hidden at status "8", or at status "5" when the message type is
            // "1211".
            setStatusText(msg, element, text, !"1211".equals(msgType) ? "8" : "5", status);
            if (Utility.isCollectionNotEmpty(replies)) {
                addReplyList(replies, inflater);
            }
            bindDefaultActions(items, userId, replies, msg, inflater, element, text, status, isMember);
        }
    }

    /**
     * Shows the remark unless the status is "5", then the replies. Adds one confirm row (id 0)
     * when the user is a "to" person and the status is "3". userId must be non-null.
     */
    private void bindConfirmAction(List<GroupMessage.ApprovalItem> items, String userId,
                   ArrayList<GroupMessage.Reply2> replies, GroupMessage msg,
                   LayoutInflater inflater, View element, TextView text,
                   String status, boolean isMember) {
        setStatusText(msg, element, text, "5", status);
        if (Utility.isCollectionNotEmpty(replies)) {
            addReplyList(replies, inflater);
        }
        if (Utility.isCollectionEmpty(items)) {
            return;
        }

        for (GroupMessage.ApprovalItem item : items) {
            final String itemType = item.getType();
            final String personId = item.getPersonId();
            if ("to".equals(itemType) && userId.equals(personId) && "3".equals(status)) {
                addActionItem(inflater, 0, context.getString(R.string.confirm_imm));
                break;
            }
        }
    }

    /**
     * Status "3" or "1" gives an agree row for each executor item of the user whose own status is
     * "3" or "1", then the replies, then the JSON's waiting text as the status row. Status "4" or
     * "5" gives only the replies.
     */
    private void bindContractApproval(List<GroupMessage.ApprovalItem> items, String userId,
                   ArrayList<GroupMessage.Reply2> replies, GroupMessage msg,
                   LayoutInflater inflater, View element, TextView text,
                   String status) {
        String content = msg.getMsgJson();
        final JsonParser parser = new JsonParser();
        if (StringUtils.isEmpty(content)) {
            return;
        }
        // Gson throws on malformed JSON or a root that is not an object, so msgJson must hold a
        // JSON object.
        JsonObject json = parser.parse(content).getAsJsonObject();
        if (json == null) {
            return;
        }

        if (Utility.isCollectionEmpty(items)) {
            return;
        }

        if ("3".equals(status) || "1".equals(status)) {
            for (GroupMessage.ApprovalItem item : items) {
                final String itemType = item.getType();
                final String personId = item.getPersonId();
                String itemState = item.getStatus();
                // The item status must be non-null. There is no break, so duplicate matching items
                // each add a row.
                if ("executor".equals(itemType) && (itemState.equals("3") || itemState.equals("1")) && userId.equals(personId)) {
                    addActionItem(inflater, 0, context.getString(R.string.approval_start_agree));
                }
            }

            if (Utility.isCollectionNotEmpty(replies)) {
                addReplyList(replies, inflater);
            }

            // Here the status row comes last, after the action rows and the replies.
            if (json.has(waitApproveKey)) {
                String string = json.get(waitApproveKey).getAsString();
                text.setText(StringUtils.nullToEmpty(string));
                addView(element);
            }
        } else if ("4".equals(status) || "5".equals(status)) {
            if (Utility.isCollectionNotEmpty(replies)) {
                addReplyList(replies, inflater);
            }
        }
    }

    /**
     * -1表示监控
     * -2表示立即受理
     * -3表示立即评价
     */
    private void bindQuoteActions(List<GroupMessage.ApprovalItem> items, String userId,
                   ArrayList<GroupMessage.Reply2> replies, GroupMessage msg,
                   LayoutInflater inflater, View element, TextView text,
                   String status, boolean isMember) {
        // Only the newest reply is shown, with link_text as the name color. extension picks the
        // case; a null extension is matched as "-1" but leaves isMonitor false.
        String remark = msg.getRemark();
        if (StringUtils.isNotEmpty(remark) && !"8".equals(status)) {
            text.setText(remark);
            addView(element);
        }
        if (Utility.isCollectionNotEmpty(replies)) {
            textColor = context.getResources().getColor(R.color.link_text);
            addReplyItem(inflater, 0, replies.get(replies.size() - 1));
        }
        if (Utility.isCollectionEmpty(items)) {
            return;
        }
        boolean isMonitor = "-1".equals(msg.getExtension()) || "-2".equals(msg.getExtension());
        // Example: a null extension plus a pending "to" item for the user at status "3" gives a
        // row whose detail half is hidden and whose agree half is shown.
        String extension = msg.getExtension() == null ? "-1" : msg.getExtension();
        boolean isGone = true;
        for (GroupMessage.ApprovalItem item : items) {
            final String itemType = item.getType();
            final String personId = item.getPersonId();
            // The first matching item decides the row and stops the loop.
            if ("-1".equals(extension) && "3".equals(status) && "to".equals(itemType)
                    && userId.equals(personId) && !"4".equals(item.getStatus())) {
                addMultiActionItem(msg, inflater, 0, context.getString(R.string.quote_detail), context.getString(R.string.approval_start_agree), isMonitor, true);
                isGone = false;
                break;
            }
            // For "-2" and "-3" the creator item decides. The right half appears only when the
            // user is the creator, and the detail half follows isMonitor, which is false for "-3".
            // A "-3" viewer who is not the creator therefore gets no row.
            if ("-2".equals(extension) && "creator".equals(itemType) && status.equals("3")) {
                addMultiActionItem(msg, inflater, 0, context.getString(R.string.quote_detail), context.getString(R.string.check_before_acceep_imm), isMonitor, userId.equals(personId));
                isGone = false;
                break;
            }
            if ("-3".equals(extension) && "creator".equals(itemType) && status.equals("3")) {
                addMultiActionItem(msg, inflater, 0, context.getString(R.string.quote_detail), context.getString(R.string.evaluate_imm), isMonitor, userId.equals(personId));
                isGone = false;
                break;
            }
        }

        // With no matching item, monitors get a detail-only row. extension is non-empty here,
        // because isMonitor needs "-1" or "-2".
        if (isGone && isMonitor) {
            addMultiActionItem(msg, inflater, 0, context.getString(R.string.quote_detail), null, StringUtils.isNotEmpty(extension), false);
        }
    }

    /**
     * 状态不等于 stat 时显示备注
     */
    private void setStatusText(GroupMessage msg, View element, TextView text,
                               String stat, String status) {
        // Callers pass the status at which the remark hides. Example: stat "5" with status "5"
        // adds nothing, while status "3" adds the remark row.
        String remark = msg.getRemark();
        if (StringUtils.isNotEmpty(remark) && !stat.equals(status)) {
            text.setText(remark);
            addView(element);
        }

    }

    private void bindDetailAction(List<GroupMessage.ApprovalItem> items, String userId,
                   ArrayList<GroupMessage.Reply2> replies, GroupMessage msg,
                   LayoutInflater inflater, View element, TextView text,
                   String status, boolean isMember) {
        setStatusText(msg, element, text, "5", status);
        if (Utility.isCollectionNotEmpty(replies)) {
            addReplyList(replies, inflater);
        }
        if (Utility.isCollectionEmpty(items)) {
            return;
        }

        // The sender and members see the detail button. Each "to" item of the user at status "3"
        // adds a detail-plus-agree row. With no such item, a detail-only row is added when
        // isShowDetail holds, and nothing otherwise.
        boolean isShowDetail = userId.equals(msg.getFromUserId()) || isMember;
        boolean isGone = true;
        for (GroupMessage.ApprovalItem approvalItem : items) {
            final String itemType = approvalItem.getType();
            final String itemPersonId = approvalItem.getPersonId();
            boolean selfOperable = ("to".equals(itemType) && userId.equals(itemPersonId)
                    && "3".equals(status));
            if (selfOperable) {
                addMultiActionItem(msg, inflater, 0,
                        context.getString(R.string.action_message_detail),
                        context.getString(R.string.approval_start_agree), true, selfOperable);
                isGone = false;
            }
        }

        if (isGone) {
                addMultiActionItem(msg, inflater, 0, context.getString(R.string.action_message_detail), null, isShowDetail, false);
        }
    }

    private void bindGeneralApproval(List<GroupMessage.ApprovalItem> items, String userId,
                   ArrayList<GroupMessage.Reply2> replies, GroupMessage msg,
                   LayoutInflater inflater, View element, TextView text,
                   String status) {
        // notifiedUserIds is filled again at the end with every item's person id, duplicates and
        // all item types included. An empty item list leaves it empty.
        if (notifiedUserIds == null) {
            notifiedUserIds = new ArrayList<>();
        }
        notifiedUserIds.clear();
        String remark = msg.getRemark();
        // The code-like values compared below come from msg.getType(), not from the message type.
        String msgType = msg.getType();
        // The remark is never shown for types 1005 and 1190. Type 1235 shows it at every status;
        // other types hide it at status "8".
        if (StringUtils.isNotEmpty(remark) && !"1005".equals(msgType) && !"1190".equals(msgType)) {
            if ("1235".equals(msgType)) {
                text.setText(remark);
                addView(element);
            } else if (!"8".equals(status)) {
                text.setText(remark);
                addView(element);
            }
        }
        if (Utility.isCollectionNotEmpty(replies)) {
            addReplyList(replies, inflater);
        }
        // && binds tighter than ||, so the user-type check applies to both alternatives: code 1005
        // with no remark and a private message, or code 1190 with remark "2".
        if ((CommUtils.isTypeFour(userType) || CommUtils.isTypeThree(userType))
                && ("1005".equals(approvalCode) && StringUtils.isEmpty(remark) && "1".equals(msg.getIsPrivate())
                || ("1190").equals(approvalCode) && "2".equals(remark))) {
            addActionItem(inflater, 12, context.getString(R.string.appeal_hint));
        }
        // The report row appears only while msgJson equals the string form of the WAITING status.
        if ("10046".equals(msgType) && String.valueOf(Constants.ReportStatus.WAITING).equals(msg.getMsgJson())) {
            addActionItem(inflater, 0, context.getString(R.string.visitor_handler));
        }
        if ("10011".equals(msgType) && "1".equals(msg.getStatus())) {
            addActionItem(inflater, 0, context.getString(R.string.app_center_now_pay));
        }
        // Label of the executor's completion row: immediately-execute for types 130501 and 1287,
        // and confirm for 1235 in a type-two group.
        int stringResourceId = R.string.approval_executor_completed;
        if(("130501").equals(msgType) || ("1287").equals(msg.getType())) {
            stringResourceId = R.string.immediately_execute;
        }
        if(("1235").equals(msgType) && CommUtils.isTypeTwo(GroupSession.getGroupType())){
            stringResourceId = R.string.confirm_imm;
        }

        // 11 sends the approve row to onCustomAction; 0 sends it to onClick's approve handling.
        int code = getActionCode(msgType);
        if (Utility.isCollectionEmpty(items)) {
            // With no items, only a 1190 custom approve row can appear.
            if ("1190".equals(approvalCode) && "3".equals(remark) && CommUtils.isSubTypeTwo(userType)) {
                addActionItem(inflater, 12, context.getString(R.string.approval_start_agree));
            }
            return;
        }
        for (GroupMessage.ApprovalItem item : items) {
            final String itemType = item.getType();
            final String personId = item.getPersonId();

            // The first pending "to" item of the user ends the scan, so later custom rows and the
            // executor row are skipped.
            if ("to".equals(itemType) && (("3".equals(item.getStatus())) || ("1".equals(item.getStatus())) ) && userId.equals(personId)) {
                addActionItem(inflater, code, context.getString(R.string.approval_start_agree));
                break;
            }
            // The custom rows continue the scan, so several matching items add several rows.
            if (("1005").equals(approvalCode) && "2".equals(remark)
                    && !"4".equals(item.getStatus()) && userId.equals(personId)
                    && CommUtils.isSubTypeTwo(userType)) {
                addActionItem(inflater, 12, context.getString(R.string.approval_start_agree));
                continue;
            }
            if (("1190").equals(approvalCode) && "3".equals(remark) && userId.equals(personId)
                    && CommUtils.isSubTypeTwo(userType)) {
                addActionItem(inflater, 12, context.getString(R.string.approval_start_agree));
                continue;
            }
            // The executor row needs message status "4" and an item not yet at "8". It ends the
            // scan.
            if ("executor".equals(itemType) && "4".equals(status) && !"8".equals(item.getStatus())
                    && userId.equals(personId)) {
                addActionItem(inflater, 4, context.getString(stringResourceId));
                break;
            }
        }

        for (GroupMessage.ApprovalItem item : items) {
            notifiedUserIds.add(item.getPersonId());
        }
    }

    /**
     * The first match decides. A "to" item of the user while the status is not "4" gives the
     * approve row with getActionCode's id. An executor item at status "4" that is not yet "8"
     * gives the execute row (id 4).
     */
    private void bindDefaultActions(List<GroupMessage.ApprovalItem> items, String userId,
                   ArrayList<GroupMessage.Reply2> replies, GroupMessage msg,
                   LayoutInflater inflater, View element, TextView text,
                   String status, boolean isMember) {
        if (Utility.isCollectionEmpty(items)) {
            return;
        }
        int code = getActionCode(msg.getType());
        for (GroupMessage.ApprovalItem item : items) {
            final String itemType = item.getType();
            final String personId = item.getPersonId();
            if ("to".equals(itemType) && !"4".equals(status) && userId.equals(personId)) {
                addActionItem(inflater, code, context.getString(R.string.approval_start_agree));
                break;
            }
            if ("executor".equals(itemType) && "4".equals(status) && !"8".equals(item.getStatus()) && userId.equals(personId)) {
                addActionItem(inflater, 4, context.getString(R.string.immediately_execute));
                break;
            }
        }
    }

    /**
     * Colors a status label by msg.getStatus() and puts it in front of the content.
     * msg.getStatus() must be non-null, because switching on a null String throws.
     */
    private void bindPlanStatus(List<GroupMessage.ApprovalItem> items, String userId,
                   ArrayList<GroupMessage.Reply2> replies, GroupMessage msg,
                   LayoutInflater inflater, View element, TextView text,
                   String status, boolean isMember) {
        if (Utility.isCollectionNotEmpty(replies)) {
            addReplyList(replies, inflater);
        }
        String planStatus = msg.getStatus();
        int colorResourceId = R.color.plan_have_not_estimate;
        int stringResourceId = R.string.wait_process;
        switch (planStatus) {
            // Status "3" uses the not-started color with the wait-process label.
            case "3":
                colorResourceId = R.color.plan_not_started;
                break;
            // Status "4" compares now with the work order's start and commit times. After start
            // and before commit gives the in-hand color and the current-week label. At or after
            // commit gives the delay color and label. Before start, or with either time missing,
            // gives not started.
            case "4": {
                WorkOrder workOrder = WorkOrder.fromJson(msg.getMsgJson());
                if (workOrder != null) {
                    String commitTime = workOrder.commitTime;
                    String startTime = workOrder.startTime;
                    if (!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(commitTime)) {
                        Date now = new Date();
                        Date startDate = DateUtils.parseDate(getContext(), startTime);
                        Date commitDate = DateUtils.parseDate(getContext(), commitTime);
                        if (!now.before(startDate)) {
                            if (now.before(commitDate)) {
                                colorResourceId = R.color.plan_have_in_hand;
                                stringResourceId = R.string.current_week;
                            } else {
                                colorResourceId = R.color.plan_plan_delay;
                                stringResourceId = R.string.plan_delay;
                            }
                        } else {
                            colorResourceId = R.color.plan_not_started;
                        }
                    } else {
                        colorResourceId = R.color.plan_not_started;
                    }
                } else {
                    colorResourceId = R.color.plan_not_started;
                }
                break;
            }
            case "8":
                stringResourceId = R.string.already_finished;
                colorResourceId = R.color.plan_already_finished;
                break;
            // Status "6" keeps the default color with the closed label, and returns below before
            // any action row.
            case "6":
                stringResourceId = R.string.already_close;
                break;
            default:
                stringResourceId = R.string.have_not_estimate;
                break;
        }
        // The span covers only the label; the content appended after it keeps the default color.
        SpannableStringBuilder builder = new SpannableStringBuilder(AppResources.getString(stringResourceId));
        builder.setSpan(new ColorTextSpan(getContext(), colorResourceId, AppResources.getString(stringResourceId)),
                0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(StringUtils.nullToEmpty(msg.getContent()));
        text.setText(builder);
        addView(element);
        if ("6".equals(msg.getStatus())) {
            return;
        }
        // Members always get the update row (id 4). Others get it once, and only when an executor
        // or "to" item is theirs.
        if (isMember) {
            addActionItem(inflater, 4, context.getString(R.string.update_read_task));
        } else if (Utility.isCollectionNotEmpty(items)) {
            for (GroupMessage.ApprovalItem item : items) {
                String itemType = item.getType();
                if (("executor".equals(itemType) || "to".equals(itemType))
                        && item.getPersonId().equals(currentUserId)) {
                    addActionItem(inflater, 4, context.getString(R.string.update_read_task));
                    return;
                }
            }
        }
    }

    /**
     * Replies come first. Unless the status is "4" or "5", the first "to" item of the current user
     * adds an agree row (id 0).
     */
    private void bindToApproval(List<GroupMessage.ApprovalItem> items, String userId,
                   ArrayList<GroupMessage.Reply2> replies, GroupMessage msg,
                   LayoutInflater inflater, View element, TextView text,
                   String status, boolean isMember) {
        if (Utility.isCollectionNotEmpty(replies)) {
            addReplyList(replies, inflater);
        }
        if (!Utility.isCollectionEmpty(items) && !"4".equals(status) && !"5".equals(status)) {
            for (GroupMessage.ApprovalItem item : items) {
                if ("to".equals(item.getType()) && item.getPersonId().equals(currentUserId)) {
                    addActionItem(inflater, 0, context.getString(R.string.approval_start_agree));
                    break;
                }
            }
        }
    }

    /**
     * Shows the remark unless the status is "8", then the replies. Adds one execute row when the
     * user is an executor and the status is "4"; its id 0 approves at once under code 130501.
     */
    private void bindExecuteAction(List<GroupMessage.ApprovalItem> items, String userId,
                   ArrayList<GroupMessage.Reply2> replies, GroupMessage msg,
                   LayoutInflater inflater, View element, TextView text,
                   String status, boolean isMember) {
        setStatusText(msg, element, text, "8", status);
        if (Utility.isCollectionNotEmpty(replies)) {
            addReplyList(replies, inflater);
        }
        if (Utility.isCollectionEmpty(items)) {
            return;
        }
        for (GroupMessage.ApprovalItem item : items) {
            if ("executor".equals(item.getType()) && userId.equals(item.getPersonId()) && "4".equals(status)) {
                addActionItem(inflater, 0, context.getString(R.string.immediately_execute));
                break;
            }
        }
    }

    /**
     * The status row is hidden and never added. With no items the method returns before the
     * replies, so replies show only when there are items. Each "to" item of the user at status "3"
     * or "1" adds an agree row.
     */
    private void bindSimpleToApproval(List<GroupMessage.ApprovalItem> items, String userId,
                   ArrayList<GroupMessage.Reply2> replies, GroupMessage msg,
                   LayoutInflater inflater, View element, TextView text,
                   String status) {
        element.setVisibility(View.GONE);
        if (Utility.isCollectionEmpty(items)) {
            return;
        }
        if (Utility.isCollectionNotEmpty(replies)) {
            addReplyList(replies, inflater);
        }
        if ("3".equals(status) || "1".equals(status)) {
            for (GroupMessage.ApprovalItem item : items) {
                final String itemType = item.getType();
                final String personId = item.getPersonId();

                if ("to".equals(itemType) && userId.equals(personId)) {
                    addActionItem(inflater, 0, context.getString(R.string.approval_start_agree));
                }
            }
        }
    }

    /**
     * The first executor item equal to currentUserId ends the scan. The fall-back row (id 4) also
     * needs that id to equal userId, which bindApproval set to the same value. Under code 128901,
     * id 4 calls onComplete at once.
     */
    private void bindProgressFallBack(List<GroupMessage.ApprovalItem> items, String userId,
                   ArrayList<GroupMessage.Reply2> replies, GroupMessage msg,
                   LayoutInflater inflater, View element, TextView text,
                   String status) {
        if (Utility.isCollectionNotEmpty(replies)) {
            addReplyList(replies, inflater);
        }
        if (Utility.isCollectionEmpty(items)) {
            return;
        }

        for (GroupMessage.ApprovalItem item : items) {
            final String itemType = item.getType();
            if ("executor".equals(itemType) && item.getPersonId().equals(currentUserId) ) {

                if(item.getPersonId().equals(userId)){
                    addActionItem(inflater, 4, context.getString(R.string.progress_fell_back));
                }
                break;
            }
        }
    }

    /**
     * Shows the remark unless the status is "4", then the replies. Adds a fall-back row for the
     * first uncancelled "to" item of the user, using getActionCode's id.
     */
    private void bindFallBack(List<GroupMessage.ApprovalItem> items, String userId,
                   ArrayList<GroupMessage.Reply2> replies, GroupMessage msg,
                   LayoutInflater inflater, View element, TextView text,
                   String status) {
        if (!"4".equals(status)) {
            final String remark = msg.getRemark();
            if (StringUtils.isNotEmpty(remark)) {
                text.setText(remark);
                addView(element);
            }
        }

        if (Utility.isCollectionNotEmpty(replies)) {
            addReplyList(replies, inflater);
        }
        if (Utility.isCollectionEmpty(items)) {
            return;
        }
        int code = getActionCode(msg.getType());
        for (GroupMessage.ApprovalItem item : items) {
            final String itemType = item.getType();
            if ("to".equals(itemType) && userId.equals(item.getPersonId()) && !"4".equals(item.getStatus())){
                addActionItem(inflater, code, context.getString(R.string.immediately_fellback));
                break;
            }

        }
    }

    /**
     * Needs "to", "enroll" and "redirect" items; the last enroll and redirect items win. At status
     * "3" each uncancelled "to" person is named in turn, so the text ends with the last one, and
     * the user's own item adds an agree row. Status "4" offers the redirect person the old-product
     * row (10). Status "8" offers the enroll person the new-product row (9).
     */
    private void bindExchangeApproval(List<GroupMessage.ApprovalItem> items, String userId,
                   ArrayList<GroupMessage.Reply2> replies, GroupMessage msg,
                   LayoutInflater inflater, View element, TextView text,
                   String status) {
        if (Utility.isCollectionEmpty(items)) {
            return;
        }
        List<GroupMessage.ApprovalItem> toItems = new ArrayList<>();
        GroupMessage.ApprovalItem enrollItem = null;
        GroupMessage.ApprovalItem redirectItem = null;
        for (GroupMessage.ApprovalItem item : items) {
            switch (StringUtils.nullToEmpty(item.getType())) {
                case "enroll":
                    enrollItem = item;
                    break;
                case "redirect":
                    redirectItem = item;
                    break;
                case "to":
                    toItems.add(item);
                    break;
                default:
                    break;
            }
        }
        // Without all three kinds of item, only the replies below are shown.
        if (Utility.isCollectionNotEmpty(toItems) && enrollItem != null && redirectItem != null) {
            if ("3".equals(status)) {
                for (GroupMessage.ApprovalItem item : toItems) {
                    if (!item.getStatus().equals("4")) {
                        text.setText(context.getString(R.string.exchange_approval_audit_fmt, item.getPersonName(),
                                redirectItem.getPersonName(), enrollItem.getPersonName()));
                        // The shared row is added once, however many items set its text.
                        if (element.getParent() == null) {
                            addView(element);
                        }
                        if (item.getPersonId().equals(userId)) {
                            addActionItem(inflater, 0, context.getString(R.string.approval_start_agree));
                        }
                    }
                }
            } else if ("4".equals(status)) {
                text.setText(context.getString(R.string.exchange_approval_old_product_fmt,
                        redirectItem.getPersonName(), enrollItem.getPersonName()));
                addView(element);
                if (redirectItem.getPersonId().equals(userId)) {
                    addActionItem(inflater, 10, context.getString(R.string.exchange_approval_option_old_product_fmt));
                }
            } else if ("8".equals(status)) {
                text.setText(context.getString(R.string.exchange_approval_new_product_fmt, enrollItem.getPersonName()));
                addView(element);
                if (enrollItem.getPersonId().equals(userId)) {
                    addActionItem(inflater, 9, context.getString(R.string.exchange_approval_option_new_product_fmt));
                }
            }
        }
        if (Utility.isCollectionNotEmpty(replies)) {
            addReplyList(replies, inflater);
        }
    }

    /**
     * Shows the remark, then the replies. Adds a handle row (id 0) when the user has an item whose
     * own status is "3": a "to" item while the status is "3", or an executor item while it is "4".
     * The row opens the mediation dialog, whose items pass executorItem on.
     */
    private void bindMediationHandle(List<GroupMessage.ApprovalItem> items, final String userId,
                   ArrayList<GroupMessage.Reply2> replies, GroupMessage msg,
                   LayoutInflater inflater, View element, TextView text,
                   String status) {
        String remark = msg.getRemark();
        if (StringUtils.isNotEmpty(remark)) {
            if (element.getParent() == null) {
                addView(element);
            }
            text.setText(StringUtils.nullToEmpty(remark));
        }
        if (Utility.isCollectionNotEmpty(replies)) {
            addReplyList(replies, inflater);
        }
        final boolean isExecuting = "4".equals(status);
        if (Utility.isCollectionNotEmpty(items) && ("3".equals(status) || isExecuting)) {
            // RxJava's blockingFirst(null) yields the first match, or null when none matches.
            // executorItem is set only in this branch, so other statuses keep the previous value.
            executorItem = io.reactivex.Observable.fromIterable(items)
                    .filter(new io.reactivex.functions.Predicate<GroupMessage.ApprovalItem>() {
                @Override
                public boolean test(GroupMessage.ApprovalItem item) throws Exception {
                    return item.getPersonId().equals(userId) && "3".equals(item.getStatus())
                            && (isExecuting ? "executor".equals(item.getType()) : "to".equals(item.getType()));
                }
            }).blockingFirst(null);
            if (executorItem != null) {
                addActionItem(inflater, 0, context.getString(R.string.handle));
            }
        }
    }

    /**
     * Unless the status is "4", items must be non-null. The text names the last "to" person, and
     * each "to" item of the user adds an agree row. Replies follow.
     */
    private void bindToContent(List<GroupMessage.ApprovalItem> items, String userId,
                   ArrayList<GroupMessage.Reply2> replies, GroupMessage msg,
                   LayoutInflater inflater, View element, TextView text,
                   String status) {
        if (!"4".equals(status)) {
            for (GroupMessage.ApprovalItem item : items) {
                if ("to".equals(item.getType())) {
                    if (element.getParent() == null) {
                        addView(element);
                    }
                    text.setText(StringUtils.nullToEmpty(getContext().getString(R.string.approval_content_fmt, item.getPersonName())));
                    if (item.getPersonId().equals(userId)) {
                        addActionItem(inflater, 0, context.getString(R.string.approval_start_agree));
                    }
                }
            }
        }
        if (Utility.isCollectionNotEmpty(replies)) {
            addReplyList(replies, inflater);
        }
    }

    private void bindGoodsConfirm(List<GroupMessage.ApprovalItem> items, String userId,
                   ArrayList<GroupMessage.Reply2> replies, GroupMessage msg,
                   LayoutInflater inflater, View element, TextView text,
                   String status) {
        if (Utility.isCollectionEmpty(items)) {
            return;
        }
        // The last "to" item names the person who may confirm.
        String toPersonId = null;
        String toPersonName = null;
        for (GroupMessage.ApprovalItem item : items) {
            if ("to".equals(item.getType())) {
                toPersonId = item.getPersonId();
                toPersonName = item.getPersonName();
            }
        }
        // The remark applies only to code 1224, and is hidden at status "8".
        if ("1224".equals(approvalCode)) {
            String remark = msg.getRemark();
            if (StringUtils.isNotEmpty(remark) && !"8".equals(status)) {
                text.setText(remark);
                addView(element);
            }
        }
        if (Utility.isCollectionNotEmpty(replies)) {
            addReplyList(replies, inflater);
        }
        // Only the "to" person gets these rows. Code 1225 offers the scrap confirmation (id 11)
        // before status "4". Otherwise, before status "8", code 1211 offers the receive row (id 8,
        // confirm dialog). Other codes get an enter row (id 11) at status "3", and 1224 also at
        // status "4".
        if ("1225".equals(approvalCode) && !"4".equals(status) && StringUtils.isNotEmpty(userId)
                && userId.equals(toPersonId)) {
            text.setText(context.getString(R.string.confirm_scarp_goods_fmt, toPersonName));
            addView(element);
            addActionItem(inflater, 11, context.getString(R.string.approval_start_agree));
        } else if (!"8".equals(status) && StringUtils.isNotEmpty(userId) && userId.equals(toPersonId)) {
            if ("1211".equals(approvalCode)) {
                text.setText(context.getString(R.string.confirm_receive_goods_fmt, toPersonName));
                addView(element);
                addActionItem(inflater, 8, context.getString(R.string.confirm_receive_goods));
            } else if ("3".equals(status) || "4".equals(status) && "1224".equals(approvalCode)) {
                addActionItem(inflater, 11, context.getString(R.string.confirm_enter_goods));
            }
        }
    }

    /**
     * At status "3", each uncancelled "to" item of the user sets the text and adds a custom row
     * (id 11); the status row is added once. Replies follow.
     */
    private void bindCustomApproval(List<GroupMessage.ApprovalItem> items, String userId,
                   ArrayList<GroupMessage.Reply2> replies, GroupMessage msg,
                   LayoutInflater inflater, View element, TextView text,
                   String status) {
        if ("3".equals(status) && Utility.isCollectionNotEmpty(items)) {
            for (GroupMessage.ApprovalItem item : items) {
                if (!item.getStatus().equals("4") && item.getPersonId().equals(userId) && "to".equals(item.getType())) {
                    text.setText(context.getString(R.string.approval_content_fmt, item.getPersonName()));
                    if (element.getParent() == null) {
                        addView(element);
                    }
                    if (item.getPersonId().equals(userId)) {
                        addActionItem(inflater, 11, context.getString(R.string.approval_start_agree));
                    }
                }
            }
        }
        if (Utility.isCollectionNotEmpty(replies)) {
            addReplyList(replies, inflater);
        }
    }

    /**
     * Returns 11 for the listed values, which sends the row to
     * ApprovalCustomCallback.onCustomAction, and 0 otherwise, the approve path of onClick.
     * Example: "1287" gives 11 and "1339" gives 0.
     */
    private int getActionCode(String msgType) {
        int code = 0;
        if ("1248".equals(msgType) || ("1001").equals(msgType) || ("123501").equals(msgType)
                || ("1235").equals(msgType)
                || ("1225").equals(msgType)|| ("1224").equals(msgType)
                ||("1211").equals(msgType)|| ("1238").equals(msgType)
                ||("1287").equals(msgType)|| ("1005").equals(msgType)
                ||("1291").equals(msgType)) {
            code = 11;
        }
        return code;
    }

    /**
     * Without a UserInfo instance, textColor keeps its previous value. index advances only for
     * shown replies, so the top margin lands on the first non-empty one.
     */
    private void addReplyList(List<GroupMessage.Reply2> replies, LayoutInflater inflater) {
        UserInfo userInfo = UserInfo.getInstance();
        if (userInfo != null) {
            textColor = userInfo.resolveColor(getContext());
        }
        int index = 0;
        for (GroupMessage.Reply2 reply : replies) {
            if (addReplyItem(inflater, index, reply)) continue;
            index++;
        }
    }

    /**
     * Returns true when the reply is empty and skipped. Content without a full-width colon gets
     * the sender's name and a colon in front, and that name must be non-null. Example: "Ann" and
     * "ok" give "Ann：ok" with "Ann" colored.
     */
    private boolean addReplyItem(LayoutInflater inflater, int index, GroupMessage.Reply2 reply) {
        if (StringUtils.isEmpty(reply.getContent())) return true;
        View itemView = inflater.inflate(R.layout.reply_list_text_item, this, false);
        // Only the first shown reply of a card with a target item gets the margin.
        if (index == 0 && targetItem != null) {
            MarginLayoutParams layoutParams = (MarginLayoutParams) itemView.getLayoutParams();
            layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.praise_drawable_left);
            itemView.setLayoutParams(layoutParams);
        }
        addView(itemView);
        TextView text = (TextView) itemView;
        final String content = reply.getContent();
        if (StringUtils.isEmpty(content) || !content.contains("：")) {
            String userName = reply.getFromUserName();
            SpannableStringBuilder builder = new SpannableStringBuilder(reply.getFromUserName());
            builder.append("：");
            builder.append(content);
            builder.setSpan(new ForegroundColorSpan(textColor), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setText(builder);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            int end = content.indexOf("：");
            builder.setSpan(new ForegroundColorSpan(textColor), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setText(builder);
        }
        return false;
    }


    /**
     * The id is the action code that onClick switches on, and the tag is the approval id. The row
     * is returned so callers can hide it. A reused row keeps its old layout params.
     */
    protected View addActionItem(LayoutInflater inflater, int resourceId, String text) {
        View element;
        if (recycledViews != null && !recycledViews.isEmpty()) {
            element = recycledViews.remove(0);
        } else {
            element = inflater.inflate(R.layout.approval_item_list, this, false);
            LayoutParams angle = (LayoutParams) element.getLayoutParams();
            angle.topMargin = getResources().getDimensionPixelOffset(R.dimen.praise_drawable_left);
        }

        ((TextView) element.findViewById(R.id.key)).setText(text);
        element.setId(resourceId);
        element.setTag(approvalId);
        element.setOnClickListener(this);
        addView(element);
        return element;
    }

    /**
     * 乱七八糟的多操作
     */
    protected View addMultiActionItem(GroupMessage msg, LayoutInflater inflater, int resourceId,
                                      String textLeft, String textRight, boolean isShowCleft, boolean isShowCright) {

        // Adds one two-half row only when at least one half is shown, and returns null otherwise.
        // Each shown half gets the message as its tag and multiActionListener as its listener, so
        // its taps never reach onClick.
        View element = null;
        if (isShowCleft || isShowCright) {
            element = inflater.inflate(R.layout.card_multi_action_item, this, false);
            LayoutParams angle = (LayoutParams) element.getLayoutParams();
            angle.topMargin = getResources().getDimensionPixelOffset(R.dimen.praise_drawable_left);
            addView(element);
        }

        if (isShowCleft) {
            //左边布局
            TextView textRightView = (TextView) element.findViewById(R.id.key_action_one);
            textRightView.setText(textLeft);
            textRightView.setPadding(0, 0, 0, 0);  //没有分割线的边距撑开
            textRightView.setOnClickListener(multiActionListener);
            textRightView.setTag(msg);
            textRightView.setVisibility(View.VISIBLE);
        }

        // The divider holder is hidden unless both halves show. The null check covers the case
        // where neither half is shown.
        if (!(isShowCleft && isShowCright)) {
            if (ViewUtil.isNotNull(element)) {
                element.findViewById(R.id.holderView1).setVisibility(View.GONE); //没有分割线
            }
        }

        if (isShowCright) {
            //右边布局
            TextView textRightView = (TextView) element.findViewById(R.id.key_action_two);
            textRightView.setText(textRight);
            textRightView.setOnClickListener(multiActionListener);
            textRightView.setTag(msg);
            // The row id and the approval tag are set only when the right half is shown.
            element.setId(resourceId);
            element.setTag(approvalId);
            if (!isShowCleft) {
                textRightView.setPadding(0, 0, 0, 0);  //没有分割线的边距撑开
            }
        }

        return element;
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // The dialog is matched by reference. The agree and report dialogs share one item mapping.
        if (dialog == agreeDialog || dialog == reportDialog) {
            if (callback == null) {
                return;
            }
            switch (item.getId()) {
                case 0:
                    callback.onApprove(approval);
                    break;

                case 1:
                    callback.onProcess(approvalId, approvalCode, approval);
                    break;

                case 2:
                    callback.onEnroll(approvalId, approvalCode, notifiedUserIds, approval);
                    break;
                default:
            }
        } else if(dialog ==mediationDialog) {

            switch (item.getId()) {
                case 0:
                    callback.onApproveItem(approval, executorItem);
                    break;

                case 1:
                    callback.onApproveWithItem(approvalId, approvalCode, executorItem, approval);
                    break;
                default:
            }
        } else if (dialog == completeDialog) {
            if (callback == null) {
                return;
            }
            int id = item.getId();
            switch (id) {
                // OK dismisses and drops the dialog before onComplete, so the next show builds the
                // title for the code current at that time.
                case 4:
                    if (completeDialog != null) {
                        if (completeDialog.isShowing()) {
                            completeDialog.dismissDialog();
                        }
                        completeDialog = null;
                    }
                    callback.onComplete(approvalId, approvalCode, approval);
                    break;
                default:
            }

        } else if (dialog == visitorDialog) {
            // Any item, cancel included, closes the visitor dialog; only items 0 and 1 call back.
            if (visitorDialog != null) {
                if (visitorDialog.isShowing()) {
                    visitorDialog.dismissDialog();
                }
            }

            switch (item.getId()) {
                case 0:
                    if (callback != null) {
                        callback.onApprove(approval);
                    }
                    break;
                case 1:
                    if (callback != null) {
                        callback.onProcess(approvalId, approvalCode, approval);
                    }
                    break;

                default:
            }
        }else if (dialog == confirmDialog){

            if (callback == null) {
                return;
            }
            int id = item.getId();
            switch (id) {
                // OK drops the confirm dialog, then reports a redirect: "creator" with "12" for
                // codes 1104 and 1105, or "to" with "8" for codes 1211 and 1224. Other codes call
                // nothing.
                case 8:
                    if (confirmDialog != null) {
                        if (confirmDialog.isShowing()) {
                            confirmDialog.dismissDialog();
                        }
                        confirmDialog = null;
                    }
                    if ("1104".equals(approvalCode) || "1105".equals(approvalCode)){
                        callback.onRedirect(approvalId, approvalCode,  "creator", "12", approval);

                    }else if ("1211".equals(approvalCode) || "1224".equals(approvalCode)){
                        callback.onRedirect(approvalId, approvalCode,  "to", "8", approval);
                    }

                    break;
                default:
            }

        }
    }
}
