package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.EncourageViewbNewStyle;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// View holder of a message card: lazily inflated view stubs and the binding of
// message fields to the card views.
public class MessageViewHolder extends RecyclerView.z {

    public View contentLayout;
    public ExpandTextLayout contentLayout2;
    public TextView nameView;
    public ImageView avatarImage;
    private boolean highlighted;
    private final TextView subFromWhereTextView;
    private final TextView badgeText;
    private ImageView arrowImageView;
    public ExpandTextLayout contentExpand;
    private ScaleFixedImageView scaleImageView;
    private View extraView;
    private DynamicDisplayView dynamicDisplayView;
    private View contentContainerView;
    private TextView descTextView;

    public AttachmentsView attachmentsView;

    private final ViewStub signatureStub;
    private SignatureView signatureView;

    private final ViewStub audioStub;

    public ViewStub linearStub;
    public LinearLayout attachmentsContainer;

    private TextView subtitleText;

    private View actionItem;
    public TextView timeView;
    private TextView keyText;
    private View bottomView;

    public static class CategoryNameSpan extends ClickableSpan {
        private GroupMessage item;

        public CategoryNameSpan(GroupMessage msg) {
            super();
            this.item = msg;
        }

        /**
         * Overriding without calling super skips ClickableSpan's default underline and link
         * colour, so the text keeps its normal look.
         */
        @Override
        public void updateDrawState(TextPaint ds) {

        }

        public void onClick(View widget) {
            // The listener is read from a tag on the clicked widget. Without that tag, or without
            // a message, the click does nothing.
            CategoryClickListener categoryClickListener = (CategoryClickListener) widget.getTag(R.id.tag_on_category_name_listener);
            if (categoryClickListener != null && this.item != null) {
                categoryClickListener.onCategoryClick(this.item);
            }
        }

        public static interface CategoryClickListener {
            public void onCategoryClick(GroupMessage msg);
        }
    }
    public TextView gradeText;
    public View dividerTop;

    public TextView keyView;

    public interface TextFormatter {
        CharSequence format(GroupMessage msg, CharSequence text);
    }

    public interface ArrayFormatter {
        String[] formatArray(GroupMessage msg, String text);
    }

    public static class GroupNameSpan extends ClickableSpan {
        private String groupId;
        private String groupName;

        public GroupNameSpan(String groupId, String groupName) {
            super();
            this.groupId = groupId;
            this.groupName = groupName;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }

        @Override
        public void onClick(View widget) {
            // Same tag lookup as CategoryNameSpan; a click does nothing until the host view
            // carries the listener.
            OnGroupNameClickListener onGroupNameClickListener = (OnGroupNameClickListener) widget.getTag(R.id.tag_on_group_name_listener);
            if (onGroupNameClickListener != null) {
                onGroupNameClickListener.onGroupClick(groupId, groupName);
            }
        }

        public interface OnGroupNameClickListener {
            void onGroupClick(String groupId, String groupName);
        }
    }

    public View contentView;

    public SingleImageView singleImageView;
    public ViewStub singleImageStub;
    public View actionLayout;
    public TextView actionText;
    public TextView actionTextView;

    public ImagesView imagesView;
    public ViewStub imagesStub;
    public SingleImageView singleImageView2;

    public ViewStub actionStub;
    public View anchorView;

    public MessageAudiosView audiosView2;
    public ViewStub actionStub3;

    public ViewStub essayStub;

    public QuestionView questionView;
    public ViewStub questionStub;

    public ApprovalView approvalView;
    public ViewStub approvalStub;

    private CompactInfoView compactInfoView;
    private ViewStub compactInfoStub;

    public TextView resendView;
    public TextView detailView;
    private ViewStub actionSignStub;

    public ImagesView imagesView2;

    private ViewStub cardLiveStub;

    public TextView originText;
    private ViewStub extraStub2;
    public View bottomView3;
    public View headerView;
    public TextView businessNameView;

    public ViewStub attachmentsStub;
    private TextView screenRangeText;
    private ViewStub screenRangeStub;
    private TextView reviewCountView;
    public ViewStub gradeStub;
    private ViewStub auditResultStub;
    private View extraLayout;

    /**
     * Passing false never inflates, so callers can hide the view without creating it. The result
     * is null until a call with true has inflated it.
     */
    public TextView getScreenRangeText(boolean needInflate) {
        if (needInflate && screenRangeText == null && screenRangeStub != null) {
            View v = screenRangeStub.inflate();
            screenRangeText = (TextView) v.findViewById(R.id.v_screen_rang_text);
        }
        return screenRangeText;
    }

    public View getExtraView(boolean needInflate) {
        if (needInflate && contentContainerView == null && extraStub2 != null) {
            contentContainerView = this.extraStub2.inflate();
        }
        return contentContainerView;
    }

    public TextView getKeyText(boolean needInflate) {
        // This is guarded by actionItem, which only getActionItemView2 sets. keyText comes from
        // the same actionSignStub inflation.
        if (needInflate && actionItem == null) {
            if (actionSignStub != null) {
                View view = actionSignStub.inflate();
                keyText = (TextView) view.findViewById(R.id.key);
            }
        }
        return keyText;
    }

    /**
     * One inflation of actionSignStub fills both actionItem and keyText. ViewStub.inflate throws
     * once the stub has left its parent, so the stub must not be inflated a second time.
     */
    public View getActionItemView2(boolean needInflate) {
        if (needInflate && actionItem == null) {
            if (actionSignStub != null) {
                View view = actionSignStub.inflate();
                actionItem = view.findViewById(R.id.action_item);
                keyText = (TextView) view.findViewById(R.id.key);
            }
        }
        return actionItem;
    }

    public SignatureView getSignatureView(boolean force) {
        if (force && signatureView == null) {
            if (signatureStub != null) {
                signatureView = (SignatureView) signatureStub.inflate();
            }
        }

        return signatureView;
    }

    public SingleImageView getSingleImageView(boolean needInflate) {
        if (needInflate) {
            if (singleImageView == null) {
                if (singleImageStub != null) {
                    singleImageView = (SingleImageView) singleImageStub.inflate();
                }
            }
        }
        return singleImageView;
    }

    /**
     * Shows the evaluation category view only for the listed message types, hides it for all others.
     */
    public void bindCategoryStyle(GroupMessage message, MentionUtil.MentionSpan.OnMentionClickListener listener) {
        String type = message.getType();
        boolean showIf = "1005".equals(type) || "126401".equals(type)
                || "114401".equals(type) || "1107".equals(type)
                || "1097".equals(type);
        if (showIf) {
            // The stub is inflated before the category is known, so matching types always have the
            // view inflated.
            EncourageViewbNewStyle encourageView = getEncourageView(true);
            CategoryResp.Category category = resolveCategory(message);
            // With no category this returns before any visibility change. The inflated view then
            // keeps whatever visibility an earlier bind of this recycled holder gave it.
            if (category == null) {
                return;
            }
            List<CategoryResp.Category> datas = category.getDatas();
            // A category with no children is wrapped as a one-element list, so the non-empty check
            // below always passes on this path.
            if (datas == null || datas.isEmpty()) {
                datas = new ArrayList<CategoryResp.Category>();
                datas.add(category);
            }

            if (Utility.isCollectionNotEmpty(datas)) {
                ViewUtil.setVisible(encourageView);
                if (encourageView != null) {
                    encourageView.bindData(message, category, listener);
                }
            }
        } else {
            ViewUtil.setGoneQuiet(getEncourageView(false));
        }
    }

    public boolean hasNegativeCategoryValue(GroupMessage message) {
        CategoryResp.Category category = resolveCategory(message);
        if (category == null) {
            return false;
        }
        final List<CategoryResp.Category> datas = category.getDatas();
        if (Utility.isCollectionNotEmpty(datas)) {
            for (int i = 0, size = datas.size(); i < size; i++) {
                CategoryResp.Category c = datas.get(i);
                if (c == null){
                    continue;
                }
               final  String value = c.getValue();
                // Values are strings, so a leading minus sign counts as negative. "-0.5" counts,
                // and an empty value is skipped.
                if (!StringUtils.isEmpty(value) && value.startsWith("-")) {
                    return true;
                }
                // Only indices 0 through 3 are examined: after checking index 3 the loop stops.
                // For example, the values "2", "1", "0", "5", "-1" return false, because "-1" sits
                // at index 4.
                if (i > 2){
                    break;
                }
            }
        }
        return false;
    }

    public AttachmentsView getAttachmentsView2(boolean needInflate, ArrayList<View> mCaches) {
        // The view caches are attached only when the stub is first inflated; later arguments are
        // ignored.
        if (needInflate && attachmentsView == null) {
            if (attachmentsStub != null) {
                View v = attachmentsStub.inflate();
                attachmentsView = (AttachmentsView) v;
                attachmentsView.setViewCaches(mCaches);
            }
        }
        return attachmentsView;
    }

    public  CompactInfoView getCompactInfoView(boolean needInflate) {
        if (needInflate && compactInfoView == null) {
            if (compactInfoStub != null) {
                View view = this.compactInfoStub.inflate();
                compactInfoView = (CompactInfoView) view;
            }
        }
        return compactInfoView;
    }

    public View getGradeTextItem(boolean needInflate) {
        if (needInflate && contentView == null) {
            if (gradeStub != null) {
                View stub = gradeStub.inflate();
                contentView = stub.findViewById(R.id.grade_text_item);
                gradeText = (TextView) stub.findViewById(R.id.key);
            }
        }

        return contentView;
    }

    public View getLiveView(boolean needInflate) {
        if (needInflate && extraView == null) {
            if (cardLiveStub != null) {
                extraView = cardLiveStub.inflate();
                scaleImageView = (ScaleFixedImageView) extraView.findViewById(R.id.live_icon);
                arrowImageView = (ImageView) extraView.findViewById(R.id.live_small_icon);
                descTextView = (TextView) extraView.findViewById(R.id.live_value);
            }
        }
        return extraView;
    }

    private void bindPositions(GroupMessage group) {
        ArrayList<GroupMessage.LocationInfo> infos = group.getPositions();
        // An empty or null list leaves the positions layout untouched, and it is not hidden here.
        if (infos != null && !infos.isEmpty()) {
            PositionsLayout layout = getPositionsLayout(true);
            if (layout != null) {
                layout.bindSignRecords(infos, group.getMsgType(), group);
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This inflates on first access with no flag, so even a read-only call creates the view.
     */
    public DynamicDisplayView getDynamicDisplayView() {
        if (dynamicDisplayView == null) {
            if (audioStub != null) {
                View v = audioStub.inflate();
                dynamicDisplayView = (DynamicDisplayView) v;
            }
        }

        return dynamicDisplayView;
    }

    public void updateResendVisibility(GroupMessage groupMessage) {
        // -14: sending to the server failed
        if(groupMessage.getSendState() == -14){
            detailView.setVisibility(View.VISIBLE);
            resendView.setVisibility(View.GONE);
            actionText.setVisibility(View.GONE);
        }else{
            detailView.setVisibility(View.GONE);
            // The resend view is GONE in both branches. Only detailView and actionText swap.
            resendView.setVisibility(View.GONE);
            actionText.setVisibility(View.VISIBLE);
        }
    }

    public void updateBadgeVisibility(GroupMessage groupMessage) {
        String type = groupMessage.getType();
        boolean isScoreType = "1016".equals(type) || "1006".equals(type);
        boolean showScoreBadge = isScoreType;
        if (showScoreBadge) {
            if ("1016".equals(type) || "1006".equals(type)) {
                // For these types the badge shows only when isComment is present and is not "1".
                showScoreBadge = StringUtils.isNotEmpty(groupMessage.getIsComment()) && !"1".equals(groupMessage.getIsComment());
            }
            ViewUtil.setVisibleOrGone(this.badgeText, showScoreBadge);
        } else if ("1068".equals(type)) {
            // "".equals(null) is false, so a null recommend hides the badge. Only the empty string
            // shows it.
            showScoreBadge = "".equals(groupMessage.getRecommend());
            ViewUtil.setVisibleOrGone(this.badgeText, showScoreBadge);
        } else {
            // All other types always hide the badge, including types that share the same view when
            // it is recycled.
            ViewUtil.setGone(this.badgeText);
        }
    }

    public void updateSubtitle(GroupMessage groupMessage) {
        String type = groupMessage.getType();
        boolean hasSubtitle = "130201".equals(type) || "125501".equals(type);
        if (!hasSubtitle || !ViewUtil.isNotNull(subFromWhereTextView)) {
            ViewUtil.setGone(subFromWhereTextView);
        } else {
            ViewUtil.setVisible(subFromWhereTextView);
            if ("130201".equals(type)) {
                subFromWhereTextView.setText(groupMessage.getTitle());
            } else if ("125501".equals(type)) {
                subFromWhereTextView.setText(groupMessage.getGroupName());
            }
        }
    }

    public void updateExtraLayout(GroupMessage groupMessage) {
        // The container is inflated on every bind, even when it ends up hidden, so it exists
        // before its visibility is set.
        if (attachmentsContainer == null && linearStub != null) {
            View stub = linearStub.inflate();
            attachmentsContainer = (LinearLayout) stub;
        }
        // Only the presence of a simple revision decides visibility; its content is not read here.
        if (groupMessage.getSimpleRevision() != null) {
            ViewUtil.setVisible(attachmentsContainer);
        } else {
            ViewUtil.setGone(attachmentsContainer);
        }
    }

    public boolean shouldShowSendStatus(GroupMessage groupMessage) {
        String type = groupMessage.getType();
        return !("1016".equals(type) || "10046".equals(type));
    }

    public boolean updateStatusVisibility(GroupMessage groupMessage) {
        String type = groupMessage.getType();
        // Types 1016 and 10046 hide the name.
        if (shouldShowSendStatus(groupMessage)) {
            nameView.setVisibility(View.VISIBLE);
            return false;
        } else {
            // INVISIBLE keeps the name's space in the layout, so the row does not shift. The
            // return value is true exactly when the name is hidden.
            nameView.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    public void showSendFailedHint(Context context, GroupMessage groupMessage) {
        int status = groupMessage.getSendState();
        StringBuilder sb = new StringBuilder();
        sb.append(context.getResources().getString(R.string.network_anomaly_send_failed)).append(" ").append(context.getResources().getString(R.string.resend));
        SpannableString spannableString = new SpannableString(sb);
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary));
        // Characters from index 9 to the end get the primary colour. The offset is fixed, so it
        // starts exactly at the resend label only when the first string plus its separating space
        // is nine characters long. Spannable.setSpan throws if the combined text is shorter than
        // nine characters.
        spannableString.setSpan(span, 9, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        detailView.setText(spannableString);
        if(status == -14){
            detailView.setVisibility(View.VISIBLE);
            resendView.setVisibility(View.GONE);
            actionText.setVisibility(View.GONE);
        }else{
            detailView.setVisibility(View.GONE);
            resendView.setVisibility(View.GONE);
            actionText.setVisibility(View.VISIBLE);
        }
    }

    public void updateCompactInfo(GroupMessage groupMessage) {
        // A null message counts as not compact, so an existing compact view is hidden.
        final boolean isCompactInfo = groupMessage != null && "1037".equals(groupMessage.getType());
        if (isCompactInfo) {
            CompactInfoView compactInfoView = getCompactInfoView(true);
            if (compactInfoView != null) {
                compactInfoView.setCompactInfo(groupMessage);
            }
        } else {
            LinearLayout compactInfoView =  getCompactInfoView(false);
            if (compactInfoView != null){
                compactInfoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the read count of the message.
     * @param context {@link Context}
     * @param message {@link GroupMessage}
     */
    public void bindTitleText(Context context, GroupMessage message) {
        // Before the subtitle view exists, binding is skipped rather than inflating it.
        if (subtitleText == null) {
            return;
        }
        subtitleText.setText(formatCount(context, message.getReadCount()));
    }

    public ApprovalView getApprovalView(boolean needInflate) {
        if (needInflate && approvalView == null) {
            if (approvalStub != null) {
                View stub = approvalStub.inflate();
                approvalView = (ApprovalView) stub;
            }
        }

        return approvalView;
    }

    public View getSecondaryActionView(boolean needInflate) {
        if (needInflate && bottomView == null) {
            if (auditResultStub != null) {
                View stub = auditResultStub.inflate();
                bottomView = stub.findViewById(R.id.action_item);
                TextView auditResultText = (TextView) stub.findViewById(R.id.key);
            }
        }
        return bottomView;
    }



    public void bindMeetingTime(Context context, GroupMessage message) {
        // A meeting needs type 1040 and at least one address date; only the first date is shown.
        boolean isMeeting = "1040".equals(message.getType()) && message.getAddressDates() != null && !message.getAddressDates().isEmpty();
        if (isMeeting) {
            MeetingTimeView view = getMeetingTimeView(true);
            if (view == null) {
                return;
            }
            GroupMessage.AddressDate addressDate = message.getAddressDates().get(0);
            view.setAddressDate(addressDate);
        } else {
            LinearLayout view = getMeetingTimeView(false);
            if (view == null) {
                return;
            }
            view.setVisibility(View.GONE);
        }
    }

    public void bindStartTime(Context context, GroupMessage message) {
        String type = message.getType();
        String startTimeStr = null;
        if ("1077".equals(type)) {
            ActivityInfo activityInfo = message.getMsgJsonObject();
            // Type 1077 shows a start time only when its activity status is "2".
            if (activityInfo != null && "2".equals(activityInfo.getStatus())) {
                ArrayList<ContentQueries.TimeRecord> times = message.getTimes();
                if (times != null && !times.isEmpty()) {
                    for (ContentQueries.TimeRecord time : times) {
                        // Only the first "start" record counts. The loop stops there even when its
                        // timestamp is not positive, so later records are never consulted.
                        if ("start".equals(time.getType())) {
                            long startTime = time.getTimestamp();
                            if (startTime > 0) {
                                startTimeStr = context.getString(R.string.vr_class_start_time, DateUtils.formatDateTime(context, new Date(startTime)));
                            }
                            break;
                        }
                    }
                }
            }
        } else if ("1039".equals(type)) {
            ArrayList<ContentQueries.TimeRecord> times = message.getTimes();
            if (times != null && !times.isEmpty()) {
                for (ContentQueries.TimeRecord time : times) {
                    // Same rule as above, for the first "end" record. The timestamp is passed to
                    // Date, so it is read as milliseconds since the epoch.
                    if ("end".equals(time.getType())) {
                        long startTime = time.getTimestamp();
                        if (startTime > 0) {
                            startTimeStr = context.getString(R.string.publish_task_time_fmt,
                                    DateUtils.formatTime(context, new Date(startTime)));
                        }
                        break;
                    }
                }
            }
        }
        if (startTimeStr != null) {
            TextView view = getExtraTextView(true);
            if (view == null) {
                return;
            }
            view.setText(startTimeStr);
            view.setVisibility(View.VISIBLE);
            // The message is stored as the tag so that a click handler on this view can recover
            // it.
            view.setTag(message);
        } else {
            TextView view = getExtraTextView(false);
            if (view == null) {
                return;
            }
            view.setVisibility(View.GONE);
        }
    }

    public TextView getTimeText(){
        return actionTextView;
    }

    public void bindDataBoard(GroupMessage message) {
        // The board is inflated on every bind, then hidden for messages that fail isFlaggedType.
        MessageDataBoardView messageDataBoardView = getMessageDataBoardView(true);
        if (ViewUtil.isNotNull(messageDataBoardView) && isFlaggedType(message)) {
            ViewUtil.setVisible(messageDataBoardView);
            messageDataBoardView.setDataSource(message);
        } else  {
            ViewUtil.setGone(messageDataBoardView);
        }
    }

    public void bindScreenRangeText(GroupMessage message) {
        String type = message.getType();
        boolean visible = "1051".equals(type) || "1292".equals(type);
        // Only types 1051 and 1292 inflate the stub; other types hide the text only if it already
        // exists.
        TextView text = getScreenRangeText(visible);
        if (text == null) {
            return;
        }
        if (visible) {
            text.setVisibility(View.VISIBLE);
            String msgJson = message.getMsgJson();
            // An empty JSON string or an empty screen range hides the text, even for matching
            // types.
            if (StringUtils.isEmpty(msgJson)) {
                text.setVisibility(View.GONE);
            } else {
                ActivityInfo activityInfo = ActivityInfo.parse(msgJson);
                if (activityInfo == null || StringUtils.isEmpty(activityInfo.getScreenRange())) {
                    text.setVisibility(View.GONE);
                } else {
                    text.setVisibility(View.VISIBLE);
                    text.setText(StringUtils.emptyIfNull(activityInfo.getScreenRange()));
                }
            }
        } else {
            text.setVisibility(View.GONE);
        }
    }

    public View getTertiaryActionView(boolean needInflate) {
        if (needInflate && anchorView == null) {
            if (actionStub != null) {
                View stub = actionStub.inflate();
                anchorView = stub.findViewById(R.id.action_item);
                keyView = (TextView) stub.findViewById(R.id.key);
            }
        }

        return anchorView;
    }

  public void bindClickListener(GroupMessage message, View.OnClickListener clickListener){
      String type = message.getType();
    }

    public TextView getStatusText() {
        return reviewCountView;
    }

    private boolean isSpecialType(GroupMessage message,String type) {
        return "106501".equals(type) ||"121201".equals(type)|| "123501".equals(type) || "1235".equals(type) ||"1211".equals(type)
                || "1224".equals(type) || "1225".equals(type) ||"1236".equals(type) || "1238".equals(type) ||"1266".equals(type)
                || "1287".equals(type) ||"1063".equals(type) ||"1248".equals(type)|| ( "1001".equals(type)&& message.getMsgType()!= null && message.getMsgType().equals("1")) ||"1234".equals(type)
                || "130201".equals(type)|| "128901".equals(type) ||"1203".equals(type)||"1306".equals(type)||"1291".equals(type)
                || "130501".equals(type) || "1051".equals(type) || "1310".equals(type) ||  "1340".equals(type) || "1339".equals(type)
                || "10046".equals(type) || "1005".equals(type) ||"1190".equals(type)||"1104".equals(type) ||"10011".equals(type);
    }

    public void bindStatusText(Context context, GroupMessage message) {
        if (reviewCountView == null) {
            return;
        }
        // A review count of zero removes the view from the layout with GONE.
        reviewCountView.setVisibility(message.getReviewCount() == 0 ? View.GONE : View.VISIBLE);
        reviewCountView.setText(formatCount(context, message.getReviewCount()));
    }

    public void bindSignature(GroupMessage message) {
        // This inflates for every message type; non-signature types get the inflated view set to
        // GONE.
        SignatureView view = getSignatureView(true);

        String type = message.getType();
        if ("1006".equals(type) || "1016".equals(type)) {
            ViewUtil.setVisible(view);
            if (ViewUtil.isNotNull(view)) {
                view.setSignature(message);
            }
        } else {
            ViewUtil.setGone(view);
        }
    }

    //表示源
    public void bindSourceText(Context context, GroupMessage message) {
        if (originText == null) {
            return;
        }
        String msgId = message.getSourceMsgId();
        // A missing source id, or the id "0", means there is no source.
        if (StringUtils.isEmpty(msgId) || "0".equals(msgId)) {
            originText.setVisibility(View.GONE);
            return;
        }
        String type=message.getType();
        // These types never show a source label, even when a source id is present.
        if (!StringUtils.isEmpty(type) && ("1123".equals(type) || "1073".equals(type) || "1269".equals(type)|| "1151".equals(type) || "1043".equals(type)
                || "1156".equals(type) || "1072".equals(type) || "1069".equals(type) || "1047".equals(type) || "1002".equals(type) || "1031".equals(type)
                 || "1016".equals(type) || "1007".equals(type) || "1042".equals(type) || "1074".equals(type)
                || "1327".equals(type) || "1354".equals(type) || "1355".equals(type) || "1356".equals(type) || "1357".equals(type) || "1358".equals(type)
                || "1359".equals(type) || "1360".equals(type) || "1361".equals(type)|| "10046".equals(type))) {
            originText.setVisibility(View.GONE);
            return;
        }

        originText.setText(context.getString(R.string.card_message_list_source_fmt));
        originText.setVisibility(View.VISIBLE);
    }

    public View getFooterView() {
        return actionLayout;
    }

    public TextView getSourceText() {
        return businessNameView;
    }

    public int getMessageStatusCode(GroupMessage message) {
        return message.getReadCount();
    }

    /**
     *调查问卷是否有回答
     */
    public boolean hasQuestionAnswer(GroupMessage message){
        final String content = message.getContent();
        // Empty content returns false without trying to parse the questionnaire.
        if (StringUtils.isEmpty(content)){
            return false;
        }
        QuestionInfo.Questionnaire questionnaire = QuestionInfo.Questionnaire.fromJson17(content);
        return questionnaire != null && questionnaire.isJoinFlagSet();
    }

    public View getBottomView() {
        return bottomView3;
    }

    public MessageAudiosView getAudiosView2(boolean force, MessageAudiosView.ClickListener clickListener,
                                               ArrayList<View> viewCaches, MessageAudiosView.ValueGetter getter) {
        // The listeners, caches and getter are applied only on the first inflation. Later calls
        // with different arguments return the existing view unchanged.
        if (force && audiosView2 == null) {
            if (actionStub3 != null) {
                View stub = actionStub3.inflate();
                audiosView2 = (MessageAudiosView) stub;
                audiosView2.setViewCaches(viewCaches);
                audiosView2.setValueGetter(getter);
                audiosView2.setClickListener(clickListener);
            }
        }

        return audiosView2;
    }

    public void bindTimeText(Context context, GroupMessage message) {
        if (actionTextView == null) {
            return;
        }
        // A like count of zero uses INVISIBLE rather than GONE, so the row keeps its width.
        actionTextView.setVisibility(message.getLikeCount() == 0 ? View.INVISIBLE : View.VISIBLE);
        actionTextView.setText(formatCount(context, message.getLikeCount()));
    }


}
