/*
 * Binds one group message to the views of a message card, with one bind method for each part of
 * the card. Most parts go through showText, which finds a TextView by id under convertView, sets
 * its text and hides it when the text is null or empty, so a layout without that id just skips the
 * part. setClick then tags the view with the message and attaches the listener, so one shared
 * listener can tell which message was clicked. Optional sections (return, approval, task time,
 * action items) are fetched with true when they should show; otherwise they are fetched with false
 * and hidden. bindTextLines cuts the body to a line budget, either by a per-user character count
 * kept in UserPreferences or by measuring the laid-out text, and sends the overflow to
 * multiTextView.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Behavior;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.utils.ColorClickableSpan;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import com.google.gson.reflect.TypeToken;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import app.homework.action.HomeworkActionHelper;
import app.message.action.MessageActionHelper;
import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.EncourageViewbNewStyle;
import cn.soldalix.groups.utils.AppIntentHelper;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;
import java.util.Collection;
import java.util.Date;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.ViewTreeObserver;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.BookPage;

/**
 * 消息布局
 */
public class MessageCardItem extends MessageViewHolder {

    private View contentContainerView;

    /**
     * Looked up once in the constructor. Each is null when the inflated card layout has no view
     * with that id.
     */
    public View actionLayout, bottomView2;

    private boolean highlighted;
    /**
     * Gson type for List<Behavior>. bindActionItems builds it on its first JSON parse and reuses
     * it for later binds on this holder.
     */
    private Type dataType;

    public interface TextFormatter extends MessageViewHolder.TextFormatter {
        /**
         * Gets the message and the source text, and returns the text to display in its place.
         */
        CharSequence format2(GroupMessage msg, CharSequence source);
    }

    public TextView subjectText;
    public View attendanceLayout;
    public ViewGroup attendanceGroup;
    private int pageType;
    private String orgName;
    private String sourceType;

    public MessageCardItem(View itemView) {
        // The fixed views are found once for each holder, so binds do not search the tree again.
        // Any of them is null if this card layout lacks its id.
        super(itemView);
        actionLayout = itemView.findViewById(R.id.action_layout);
        bottomView2 = itemView.findViewById(R.id.card_bottom);
        mainText = (TextView) itemView.findViewById(R.id.main_text);
        multiTextView = (TextView) itemView.findViewById(R.id.multi_text);
        subjectText = (TextView) itemView.findViewById(R.id.subject);
        attendanceLayout = itemView.findViewById(R.id.attendance_layout);
        attendanceGroup = (ViewGroup) itemView.findViewById(R.id.attendance_group);
    }

    /**
     * Shows the text in the card's text view of that id, or hides the view when the text is empty.
     * Cards whose layout lacks the view skip it.
     */
    private TextView showText(int id, CharSequence text) {
        // The lookup runs on every call because not every card layout has every optional view.
        // findViewById returns null for a missing id.
        TextView view = (TextView) convertView.findViewById(id);
        if (view != null) {
            view.setText(text);
            // TextUtils.isEmpty is true for both null and "", so a null text also hides the view.
            // GONE also releases the view's space in the layout.
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        // Returns the view, or null, so callers can pass it straight to setClick, which ignores
        // null.
        return view;
    }

    /**
     * The view carries the message as its tag and sends its clicks to the listener.
     */
    private static void setClick(View view, GroupMessage msg, View.OnClickListener listener) {
        if (view != null) {
            // The message is stored as the tag so that one listener shared by many cards can get
            // the clicked message back with getTag().
            view.setTag(msg);
            view.setOnClickListener(listener);
            // A null listener also makes the view non-clickable, so it shows no press feedback.
            view.setClickable(listener != null);
        }
    }

    private static String format(Context context, int res, Object... args) {
        // Calls Context.getString(int, Object...), which fills the resource's format placeholders
        // from args in the same way as String.format.
        return context.getString(res, args);
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setShowDivider(boolean show) {
        // The lookup runs on every call because some card layouts have no divider. In that case
        // the call does nothing.
        View divider = convertView.findViewById(R.id.divider);
        if (divider != null) {
            divider.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The place of the message: its name, else its address.
     */
    public void bindLocation(Context context, GroupMessage msg) {
        GroupMessage.Location location = msg.getLocation();
        String text = null;
        if (location != null) {
            // The name is used first. An empty name falls back to the address, and if that is also
            // null or empty, showText hides the line.
            text = StringUtils.isEmpty(location.getName()) ? location.getAddress() : location.getName();
        }
        showText(R.id.card_location, text);
    }

    /**
     * Only the sender of a message sees that it failed to send, and can send it again.
     */
    public void bindOwner(GroupMessage msg, String ownerId) {
        // All three conditions must hold: a known owner, the owner is the sender, and a negative
        // send state. Example: ownerId "u1", sender "u1", state -1 shows both views; state 0, or a
        // null ownerId, hides them.
        boolean failed = ownerId != null && ownerId.equals(msg.getFromUserId()) && msg.getSendState() < 0;
        if (failedView != null) {
            failedView.setVisibility(failed ? View.VISIBLE : View.GONE);
        }
        if (resendView != null) {
            resendView.setVisibility(failed ? View.VISIBLE : View.GONE);
        }
    }

    public void bindSignInfo(Context context, GroupMessage msg, View.OnClickListener listener) {
        // Only a value of exactly 1 counts as sign-in. Any other value passes null to showText,
        // which hides the count.
        boolean signIn = msg.getIsSignIn() == 1;
        TextView view = showText(R.id.card_sign_info, signIn ? format(context, R.string.card_sign_count, msg.getSignCount()) : null);
        setClick(view, msg, listener);
    }

    public void bindScore(Context context, GroupMessage msg) {
        // An empty score becomes null, so the line is hidden instead of showing a format with a
        // blank score.
        showText(R.id.score_text, StringUtils.isEmpty(msg.getScore()) ? null : format(context, R.string.card_score, msg.getScore()));
    }

    /**
     * A vote shows its title beside the vote icon.
     */
    public void bindVote(Context context, GroupMessage msg) {
        // The comparison is exact and case-sensitive. Calling equals on the constant makes a null
        // msgType count as "not a vote".
        boolean vote = "vote".equals(msg.getMsgType());
        if (voteTitleView != null) {
            // A non-vote card clears the title, so a recycled view does not keep the previous
            // message's title.
            voteTitleView.setText(vote ? StringUtils.emptyIfNull(msg.getTitle()) : "");
            voteTitleView.setVisibility(vote ? View.VISIBLE : View.GONE);
        }
        if (voteIconView != null) {
            voteIconView.setVisibility(vote ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * How many have read the message; with showAll a count of nought shows too.
     */
    public void bindReadInfo(GroupMessage msg, String sourceType, View.OnClickListener listener, boolean showAll) {
        int count = msg.getReadCount();
        TextView view = (TextView) convertView.findViewById(R.id.card_read_info);
        if (view == null) {
            return;
        }
        // Example: count 0 with showAll false hides the line. Count 0 with showAll true shows the
        // formatted 0. Negative counts follow the same rule as 0.
        if (count <= 0 && !showAll) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(format(view.getContext(), R.string.card_read_count, count));
        view.setVisibility(View.VISIBLE);
        // The listener is attached only when the line shows. On the hidden paths the view keeps
        // its old tag, but a GONE view takes no clicks.
        setClick(view, msg, listener);
    }

    /**
     * The first time range of the message, as "start - end".
     */
    public void bindTimeRange(GroupMessage msg) {
        List<GroupMessage.AddressDate> dates = msg.getAddressDates();
        String text = null;
        // Only the first entry is used. A null list, an empty list or a null first entry hides the
        // line.
        if (dates != null && !dates.isEmpty() && dates.get(0) != null) {
            GroupMessage.AddressDate date = dates.get(0);
            // Example: start "08:00" and end "10:00" give "08:00 - 10:00". A null end gives "08:00
            // - ".
            text = StringUtils.emptyIfNull(date.getStartTime()) + " - " + StringUtils.emptyIfNull(date.getEndTime());
        }
        showText(R.id.card_time_range, text);
    }

    /**
     * A link message shows its address; a click opens it.
     */
    public void bindLink(GroupMessage msg, View.OnClickListener listener) {
        boolean link = "url".equals(msg.getMsgType());
        // For a message that is not "url", the text is null and the line is hidden. The tag and
        // listener are still set on the view if it exists.
        setClick(showText(R.id.link_text, link ? msg.getContent() : null), msg, listener);
    }

    /**
     * The times of the message, one a line.
     */
    public void bindSchedule(Context context, GroupMessage msg) {
        ArrayList<ContentQueries.TimeRecord> times = msg.getTimes();
        StringBuilder sb = new StringBuilder();
        if (times != null) {
            for (ContentQueries.TimeRecord time : times) {
                // A newline goes before every entry except the first, so the entries are separated
                // with no trailing newline.
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                // Null time and title become empty strings. A record with both null adds just a
                // space.
                sb.append(StringUtils.emptyIfNull(time.getTime())).append(' ').append(StringUtils.emptyIfNull(time.getTitle()));
            }
        }
        // trim strips outer blanks, so records that are all empty give "" and hide the view.
        // Example: ("9:00","Math") and (null,null) give "9:00 Math\n ", which trims to "9:00
        // Math".
        showText(R.id.card_schedule, sb.toString().trim());
    }

    /**
     * The people the message names, after "@".
     */
    public void bindMention(GroupMessage msg, MentionUtil.MentionSpan.OnMentionClickListener listener) {
        String name = msg.getTargetName();
        TextView view = showText(R.id.card_mention, StringUtils.isEmpty(name) ? null : "@" + name);
        if (view != null) {
            // The mention listener is kept on the view under tag_on_at_click_listener, not set as
            // its click listener. It is stored even when the line is hidden.
            view.setTag(R.id.tag_on_at_click_listener, listener);
        }
    }

    public void bindNotice(Context context, GroupMessage msg, View.OnClickListener listener) {
        // An empty subtitle hides the notice line. The tag and listener are set either way.
        setClick(showText(R.id.notify_text, msg.getSubTitle()), msg, listener);
    }

    public void bindHomework(Context context, GroupMessage msg) {
        String type = msg.getHomeWorkType();
        // Empty homework types are turned into null, so the format string is never shown with a
        // blank type.
        showText(R.id.card_homework, StringUtils.isEmpty(type) ? null : format(context, R.string.card_homework_type, type));
    }

    /**
     * Where the message stands in its work flow; a click opens the flow.
     */
    public void bindWorkFlow(GroupMessage msg, Context context, View.OnClickListener listener) {
        String status = msg.getActionStatus();
        // A status of null or empty hides the line. Otherwise the status is filled into the
        // card_work_flow format.
        setClick(showText(R.id.card_work_flow, StringUtils.isEmpty(status) ? null : format(context, R.string.card_work_flow, status)), msg, listener);
    }

    /**
     * The app's name as a label on the card, when the label may show.
     */
    public void bindLabel(Context context, GroupMessage msg, boolean show, String appName, View.OnClickListener listener) {
        // When show is false the line is hidden whatever appName holds. An empty appName also
        // hides it.
        setClick(showText(R.id.card_label, show ? appName : null), msg, listener);
    }

    /**
     * The course (subject) of the message; a collapsed card hides it.
     */
    public void bindCourse(Context context, GroupMessage msg, View.OnClickListener listener, String ownerId,
                           String orgName, boolean showAll, boolean collapsed) {
        // Only collapsed and the message subject decide the text. The owner, orgName and showAll
        // parameters are not read here.
        setClick(showText(R.id.card_course, collapsed ? null : msg.getSubject()), msg, listener);
    }

    /**
     * The lesson's teacher; a collapsed card hides it.
     */
    public void bindLesson(Context context, GroupMessage msg, View.OnClickListener listener, String ownerId,
                           String orgName, boolean showAll, boolean collapsed, boolean editable) {
        String teacher = msg.getTName();
        // The line is hidden when the card is collapsed or the message has no teacher name.
        // Otherwise the name is filled into the card_lesson_teacher format.
        setClick(showText(R.id.card_lesson, collapsed || StringUtils.isEmpty(teacher) ? null
                : format(context, R.string.card_lesson_teacher, teacher)), msg, listener);
    }

    public void bindFooter(GroupMessage msg) {
        // A null or empty source name hides the footer.
        showText(R.id.card_footer, msg.getSourceName());
    }

    /**
     * The app the message came from, as an entry to it, when the app list allows it.
     */
    public void bindApps(Context context, GroupMessage msg, String ownerId, View.OnClickListener listener, boolean show) {
        // Both show and a non-empty app id are needed. The text is the business name, so a null
        // business name also hides the entry.
        setClick(showText(R.id.card_apps, show && !StringUtils.isEmpty(msg.getAppId()) ? msg.getBusinessName() : null), msg, listener);
    }

    /**
     * The school and the group the teaching message belongs to.
     */
    public void bindTeachingInfo(String orgName, GroupMessage msg, boolean special, Context context,
                                 View.OnClickListener listener, boolean showAll) {
        String text = null;
        // Example: orgName "A" and group "B" give "A · B". Only "A" gives "A", and only "B" gives
        // "B". A special message, or both names empty, leaves null and hides the line.
        if (!special && (!StringUtils.isEmpty(orgName) || !StringUtils.isEmpty(msg.getGroupName()))) {
            text = StringUtils.isEmpty(orgName) ? msg.getGroupName()
                    : StringUtils.isEmpty(msg.getGroupName()) ? orgName : orgName + " · " + msg.getGroupName();
        }
        setClick(showText(R.id.card_teaching_info, text), msg, listener);
    }

    /**
     * One row per file of the message. The rows come from, and go back to, the shared cache.
     */
    public void bindExtraViews(GroupMessage msg, ArrayList<View> cache, View.OnClickListener listener) {
        ViewGroup container = (ViewGroup) convertView.findViewById(R.id.card_extra_container);
        if (container == null) {
            return;
        }
        // Children are removed from last to first so the indices still to be visited stay valid.
        // Each removed row goes into the shared cache for reuse by any card.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            container.removeViewAt(i);
            if (cache != null) {
                cache.add(child);
            }
        }
        ArrayList<ContentQueries.Attachment> files = msg.getFiles();
        // The old rows have already been cleared, so a message without files leaves an empty,
        // hidden container.
        if (files == null || files.isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        for (ContentQueries.Attachment file : files) {
            // Rows are taken from the end of the cache, where ArrayList removal is cheapest. With
            // no cache, or an empty one, a new row is built.
            View row = cache != null && !cache.isEmpty() ? cache.remove(cache.size() - 1) : null;
            // A cached view that is not a TextView has already been removed from the cache. It is
            // not returned to it, and a new TextView replaces it.
            TextView text = row instanceof TextView ? (TextView) row : new TextView(container.getContext());
            text.setText(StringUtils.emptyIfNull(file.getName()));
            // The row carries both the message (under tag_message_id) and the attachment (as its
            // plain tag), so the listener can reach both.
            text.setTag(R.id.tag_message_id, msg);
            text.setTag(file);
            text.setOnClickListener(listener);
            container.addView(text);
        }
    }

    public void bindReceipt(Context context, GroupMessage msg) {
        int count = msg.getReceiptCount();
        // The count must be positive. A null receive count is formatted as an empty string next to
        // the receipt count.
        showText(R.id.card_receipt, count <= 0 ? null
                : format(context, R.string.card_receipt_count, count, StringUtils.emptyIfNull(msg.getReceiveCount())));
    }

    public void bindSign(Context context, GroupMessage msg, View.OnClickListener listener) {
        // The sign text is used as it is. Empty text hides the line.
        setClick(showText(R.id.card_sign, msg.getSign()), msg, listener);
    }

    public void bindForward(GroupMessage msg, View.OnClickListener listener) {
        String name = msg.getForwardUserName();
        // The format is taken from convertView's context because this method has no Context
        // parameter.
        TextView view = showText(R.id.card_forward, StringUtils.isEmpty(name) ? null
                : format(convertView.getContext(), R.string.card_forwarded_by, name));
        setClick(view, msg, listener);
    }

    /**
     * Only a link message can be shared from its card.
     */
    public void bindShare(GroupMessage msg, View.OnClickListener listener) {
        View share = convertView.findViewById(R.id.share);
        if (share != null) {
            // Only msgType "url" shows the share view. The listener is attached in every case, but
            // a GONE view takes no clicks.
            share.setVisibility("url".equals(msg.getMsgType()) ? View.VISIBLE : View.GONE);
            setClick(share, msg, listener);
        }
    }

    /**
     * The rich (HTML) body of the message; a full card shows it whole, else in three lines.
     */
    public void bindRichText(Context context, GroupMessage msg, ColorClickableSpan.OnSpanClickListener listener, boolean full) {
        String html = msg.getHtmlContent();
        // Html.fromHtml turns the markup into styled text. Empty HTML passes null, which hides the
        // view.
        TextView view = showText(R.id.card_rich_text, StringUtils.isEmpty(html) ? null : android.text.Html.fromHtml(html));
        if (view != null) {
            // Integer.MAX_VALUE removes the line limit in practice, so a full card shows every
            // line.
            view.setMaxLines(full ? Integer.MAX_VALUE : 3);
            view.setTag(R.id.tag_message_id, msg);
            // The span listener is stored in the base holder's spanClickListener, and only when
            // the view exists.
            spanClickListener = listener;
        }
    }

    public void bindVisit(Context context, GroupMessage msg, View.OnClickListener listener) {
        String count = msg.getUseCount();
        // The string "0" hides the line as well as an empty count. Example: "0" hides it, and "12"
        // shows it through card_visit_count.
        setClick(showText(R.id.card_visit, StringUtils.isEmpty(count) || "0".equals(count) ? null
                : format(context, R.string.card_visit_count, count)), msg, listener);
    }

    /**
     * Reads, likes and replies in one line.
     */
    public void bindStatistics(Context context, GroupMessage msg) {
        // The line is hidden only when all three counts are 0. Example: reads 5, likes 0, replies
        // 0 still shows all three numbers.
        boolean none = msg.getReadCount() == 0 && msg.getLikeCount() == 0 && msg.getReviewCount() == 0;
        showText(R.id.card_statistics, none ? null
                : format(context, R.string.card_statistics, msg.getReadCount(), msg.getLikeCount(), msg.getReviewCount()));
    }

    public void bindProgress(GroupMessage msg) {
        int state = msg.getFinishState();
        // Only a positive finish state shows. The state is passed as the format argument.
        showText(R.id.progress_text, state <= 0 ? null : format(convertView.getContext(), R.string.card_progress, state));
    }

    /**
     * The evaluation score; it takes clicks only where the card allows actions.
     */
    public void bindEvaluation(GroupMessage msg, boolean showAction) {
        String score = msg.getEvaluateScore();
        TextView view = showText(R.id.evaluate_text, StringUtils.isEmpty(score) ? null
                : format(convertView.getContext(), R.string.card_evaluation, score));
        if (view != null) {
            // Disabling the view stops its clicks and gives it the disabled look when actions are
            // not allowed.
            view.setEnabled(showAction);
        }
    }

    public void bindTask(GroupMessage msg, View.OnClickListener listener) {
        String executor = msg.getExecutorId();
        // The line shows when an executor id is set, but the text uses the message's user name. A
        // null user name becomes "".
        setClick(showText(R.id.card_task, StringUtils.isEmpty(executor) ? null
                : format(convertView.getContext(), R.string.card_task_executor, StringUtils.emptyIfNull(msg.getUserName()))), msg, listener);
    }

    public void bindDeadline(GroupMessage msg) {
        String time = msg.getExpireTime();
        showText(R.id.card_deadline, StringUtils.isEmpty(time) ? null : format(convertView.getContext(), R.string.card_deadline, time));
    }

    /**
     * The like and reply counts under the like and reply buttons; nought shows no number.
     */
    public void bindCount(GroupMessage msg) {
        if (likeCountView != null) {
            // Negative counts are left blank, the same as 0.
            likeCountView.setText(msg.getLikeCount() > 0 ? String.valueOf(msg.getLikeCount()) : "");
        }
        if (replyCountView != null) {
            replyCountView.setText(msg.getReviewCount() > 0 ? String.valueOf(msg.getReviewCount()) : "");
        }
    }

    public void bindResult(GroupMessage msg) {
        String score = msg.getNScore();
        // The line is hidden when the score is empty. Otherwise the score fills card_result.
        showText(R.id.result_text, StringUtils.isEmpty(score) ? null : format(convertView.getContext(), R.string.card_result, score));
    }

    public void bindRank(GroupMessage msg, String ownerId, View.OnClickListener listener) {
        String rank = msg.getExtValue();
        // The rank text comes from the message's extValue. An empty value hides the line.
        setClick(showText(R.id.card_rank, StringUtils.isEmpty(rank) ? null : format(convertView.getContext(), R.string.card_rank, rank)), msg, listener);
    }

    /**
     * A card of an app that is switched off (its status says disabled) says so.
     */
    public void bindAppState(boolean enabled, String appStatus, String type) {
        // The app must be not enabled and its status must equal the text form of
        // Constants.EnableState.disabled. Example: enabled false with a matching status shows the
        // notice; enabled true never shows it. The type parameter is not read.
        boolean off = !enabled && String.valueOf(Constants.EnableState.disabled).equals(appStatus);
        showText(R.id.card_app_state, off ? convertView.getContext().getString(R.string.card_app_disabled) : null);
    }

    public void bindOrg(GroupMessage msg, String orgName, View.OnClickListener listener) {
        // orgName comes from the caller. Empty text hides the line.
        setClick(showText(R.id.card_org, orgName), msg, listener);
    }

    public void bindBottom(GroupMessage msg) {
        // The message description is shown as it is. An empty description hides it.
        showText(R.id.card_bottom_text, msg.getDescription());
    }

    public void bindRemark(GroupMessage msg) {
        String remark = msg.getRemark();
        // A remark is shown only when it is not empty, filled into card_remark.
        showText(R.id.card_remark, StringUtils.isEmpty(remark) ? null : format(convertView.getContext(), R.string.card_remark, remark));
    }

    /**
     * The attendance body: its text, with a click to the record.
     */
    public void bindAttendanceInfo(Context context, GroupMessage msg, String sourceType, View.OnClickListener listener) {
        if (attendanceGroup == null) {
            return;
        }
        String content = msg.getContent();
        // The group's visibility follows the content, so an empty body hides the whole block along
        // with its text.
        attendanceGroup.setVisibility(StringUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        showText(R.id.attendance_text, content);
        setClick(attendanceGroup, msg, listener);
    }

    public TextView getReadCountText() {
        // The view is looked up on every call. The result is null when the layout has no
        // read_count view.
        return (TextView) convertView.findViewById(R.id.read_count);
    }

    public void bindReadCount(Context context, GroupMessage msg) {
        TextView view = getReadCountText();
        if (view != null) {
            // Unlike bindReadInfo, this always writes the count, 0 included, and never hides the
            // view.
            view.setText(format(context, R.string.card_read_count, msg.getReadCount()));
        }
    }


    public void bindReturn(GroupMessage msg,String myGroupMemberId,ReturnView.ReturnListener click){
        int status= msg.getSendState();
        // == binds tighter than &&, so flag is type "1105" AND the send state is none of -12, -13,
        // -14. Example: type "1105" with state -13 gives false, and the return view is hidden.
        boolean flag="1105".equals(msg.getType())&&
                (status==-14
                        ||status==-12
                        ||status==-13)==false;
        if (flag){
            // Fetched with true because the view should show. The result is still checked for null
            // before binding.
            ReturnView returnView= getReturnView(true);
            if (returnView!=null){
                returnView.bindReturn(msg,myGroupMemberId,click);
            }
        }else {
            // Fetched with false only to hide the view when it exists.
            View v = getReturnView(false);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }

    }
    /**
     * 审批
     */
    private void bindApproval(GroupMessage msg,
                              String member,
                              ApprovalView.ApprovalCallback callback) {
        int status = msg.getSendState();
        String type = msg.getType();
        String alredytag = msg.getStatus();
        // The type must equal one of these exact codes for the approval view to be rendered.
        boolean isNewVersion =
                "1039".equals(type)
                        || "1235".equals(type)
                        || "1081".equals(type)
                        || "1104".equals(type)
                        || "1105".equals(type)
                        || "1102".equals(type)
                        || "1142".equals(type)
                        || "1109".equals(type)
                        || "1111".equals(type)
                        || "1050".equals(type)
                        || "1185".equals(type)
                        || "1203".equals(type)
                        || "1306".equals(type)
                        || "1310".equals(type)
                        || "1340".equals(type);

        // The same precedence applies: a listed type and a send state outside -12, -13 and -14.
        boolean flag = isNewVersion
                && (status == -14
                || status == -12
                || status == -13) == false;
        if (flag) {
            ApprovalView approvalView = getApprovalView(true);
            if (approvalView != null) {
                // The status string is passed as alredytag next to the type and the member id.
                approvalView.renderApproval(msg, type, member, callback, alredytag);
            }
        } else {
            View v = getApprovalView(false);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    private void bindApprovalAction(GroupMessage msg,
                                    String member,
                                    ApprovalView.ApprovalCallback callback,
                                    boolean isMe,
                                    View.OnClickListener mOnClickListener) {
        int status = msg.getSendState();
        String type = msg.getType();
        String alredytag = msg.getStatus();
        // Only the send state is checked here. The type check is left to isSpecialType in
        // bindApprovalEntry.
        boolean isNotNormal=
                status==-14
                        ||status==-12||status==
                        -13;
        if (isNotNormal==false) {
            ApprovalView  approvalView = getApprovalView(true);
            if (approvalView != null) {
                // The holder's currentType and the multi-action listener are set before
                // bindApproval, so the view has them while it binds.
                approvalView.setUserType(currentType);
                approvalView.setMutiActinoListener(mOnClickListener);
                approvalView.bindApproval( msg.getApproval(),type, msg.getMsgId(), member,
                        msg.getSysReplys(),callback, alredytag,msg, isMe);
            }
        } else {
            View v = getApprovalView(false);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /***
     * 审批样式
     */
    public void bindApprovalEntry(GroupMessage msg, boolean isHaveReturn, String member, ApprovalView.ApprovalCallback callback, boolean isMe, View.OnClickListener mOnClickListener) {

        // Type "1111" gets the revise flag and the message tag before the branch below binds the
        // approval view.
        if ("1111".equals(msg.getType())) {
                ApprovalView approvalView = getApprovalView(true);
            if (approvalView != null) {
                approvalView.setIsShowRevise(isHaveReturn);
                approvalView.setTag(msg);
            }
        }
        // isSpecialType chooses between the action form (bindApprovalAction) and the render form
        // (bindApproval).
        if (isSpecialType(msg, msg.getType())) {
            bindApprovalAction(msg, member, callback, isMe, mOnClickListener);
        } else {
            bindApproval(msg, member, callback);

        }
    }

    /**
     * 作业
     */
    public void bindTaskTime(GroupMessage msg, String memberId, boolean isMe, TaskTimeView.TaskTimeCallback callback) {
        int status = msg.getSendState();
        String type = msg.getType();
        String alredytag = msg.getStatus();
        // The task-time view shows only for type "1039" with a send state outside -12, -13 and
        // -14.
        boolean isTask = "1039".equals(type) &&
                (status == -14 ||
                        status == -12 ||
                        status == -13) == false;
        if (isTask) {
            TaskTimeView taskTimeView = getTaskTimeView(true);
            if (taskTimeView != null) {
                taskTimeView.bind(msg.getApproval(),type, msg.getMsgId(), memberId,
                        alredytag, isMe, callback, msg);
            }
        } else {
            View v = getTaskTimeView(false);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }


    public void bindActionItems(GroupMessage msg, ArrayList<View> subViews, View.OnClickListener clickListener) {
        List<Behavior> list = msg.getBehaviorList();
        // A list parsed earlier is cached on the message, so JSON is parsed only while
        // getBehaviorList() is null.
        if (list == null) {
            String behavior = msg.getBehavior();
            if (behavior != null && behavior.length() > 0) {
                try {
                    if (dataType == null) {
                        dataType = new TypeToken<List<Behavior>>() {
                        }.getType();
                    }
                    // A parse failure is swallowed and leaves list null, so the section is hidden
                    // below.
                    list = JsonUtils.getInstance().fromJson(behavior, dataType);
                    // A failure to cache the list is ignored on its own, so the parsed list is
                    // still used for this bind.
                    try {
                        msg.setBehaviorList(list);
                    } catch (Exception ignored) {
                    }
                } catch (Exception ignored) {
                }
            }
        }
        if (list != null && !list.isEmpty()) {
            CardActionItemsView actionItemsView = getActionItemsView(true, subViews);
            if (actionItemsView != null) {
                // The old item views go to the view's cache first, so addItem can reuse them
                // instead of inflating new ones.
                actionItemsView.moveChildrenToCache();
                for (Behavior b : list) {
                    // Null behaviors are skipped. A list of only nulls adds no children and hides
                    // the view below.
                    if (b == null) {
                        continue;
                    }
                    View itemView = actionItemsView.addItem(b.getName(), clickListener);
                    // Each item view carries its Behavior under tag_obj, so the shared click
                    // listener can tell which action was chosen.
                    itemView.setTag(R.id.tag_obj, b);
                }

                if (actionItemsView.getChildCount() > 0) {
                    actionItemsView.setVisibility(View.VISIBLE);
                } else {
                    actionItemsView.setVisibility(View.GONE);
                }
            }
        } else {
            // The cast picks the overload that takes an ArrayList. With false, an existing view is
            // only hidden.
            View v = getActionItemsView(false, (ArrayList<View>) null);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }





    public View actionItem;
    private EncourageViewbNewStyle encourageView;


    public TextView markerView;

    public ViewStub extensionLayoutStub2;


    public View contentView2;

    public TextView sourceView;

    /**
     * 多行
     */
    private TextView multiTextView;

    /**
     * 文字内容
     */
    private TextView mainText;

    public ViewStub attachmentStub;

    /**
     * Set through setListener. It is separate from the base spanClickListener, which bindRichText
     * sets.
     */
    private ColorClickableSpan.OnSpanClickListener clickListener;

    /**
     * 按可显示的行数截断正文，超出的部分显示在 multiTextView 中
     */
    public void bindTextLines(final Context context, final String userId, GroupMessage message, final int lineLimit, final boolean delay) {
        String sendMsgType = message.getType();
        // Only types "1163" and "1161" show plain body text with overflow. "115002" shows book
        // info, and every other type hides both text views.
        if("1163".equals(sendMsgType)||"1161".equals(sendMsgType)){
            // 已记录的单行字数，用来直接按字数截断
            float styleCount = UserPreferences.getStyleCharSingleLineFloatCount(context,userId);
            // Example: a stored 14.5 characters per line and a limit of 7 give ceil(101.5) = 102.
            // A stored 0 gives 0, which falls through to the measuring branch.
            int charCount = (int) Math.ceil(styleCount*lineLimit);
            if(charCount>0){
                String content = message.getContent();
                content = StringUtils.toSafeString(content);
                if(StringUtils.isEmpty(content)){
                    mainText.setText("");
                    multiTextView.setVisibility(View.GONE);
                }else
                if(Utility.getTextLength(content)<charCount){
                    mainText.setVisibility(View.VISIBLE);
                    mainText.setText(content);
                    multiTextView.setVisibility(View.GONE);
                }else{
                    mainText.setVisibility(View.VISIBLE);
                    // The head is cut in Utility's length units. The rest is taken from
                    // head.length(), so head and rest join back into the full content.
                    String head = Utility.subText(content,0,charCount);
                    mainText.setText(head);
                    mainText.setMaxLines(lineLimit);
                    // When the length equals the budget exactly (e.g. 102 and 102), there is
                    // nothing left and multiTextView is hidden.
                    if(charCount<Utility.getTextLength(content)){
                        String remainText = content.substring(head.length());
                        if(!StringUtils.isEmpty(remainText)){
                            multiTextView.setText(remainText);
                            multiTextView.setVisibility(View.VISIBLE);
                        }else{
                            multiTextView.setVisibility(View.GONE);
                            return;
                        }
                    }else{
                        multiTextView.setVisibility(View.GONE);
                        return;
                    }
                }
            }else{
                mainText.setVisibility(View.VISIBLE);
                String content = message.getContent();
                content = StringUtils.toSafeString(content);
                mainText.setText(content);
                // A limit of 0 or less skips the split, and the full content stays in mainText.
                if (lineLimit > 0) {
                    if (delay) {
                        // Waits 200 ms so the text has been laid out, then measures it once.
                        mainText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final int lineCount = mainText.getLineCount();
                                if (lineCount > lineLimit) {
                                    int index = mainText.getLayout().getLineStart(lineLimit);
                                    String str = mainText.getText().toString();
                                    String sub = str.substring(0,index);
                                    mainText.setText(sub);
                                    // 记录单行字数，供下次直接截断
                                    float thisCount = (float)Utility.getTextLength(mainText.getText())/lineLimit;
                                    float styleCount = UserPreferences.getStyleCharSingleLineFloatCount(context, userId);
                                    // The stored figure is written only when none exists or the
                                    // new one is larger, so it never decreases.
                                    if(styleCount == 0 || styleCount < thisCount) {
                                        UserPreferences.setStyleCharSingleLineFloatCount(context, userId, thisCount);
                                    }
                                    // A line count above the limit means the offset is inside the
                                    // text, so the remainder goes to multiTextView.
                                    if(index<str.length()){
                                        String remainText = str.substring(index);
                                        if(!StringUtils.isEmpty(remainText)){
                                            multiTextView.setText(remainText);
                                            multiTextView.setVisibility(View.VISIBLE);
                                        }else{
                                            multiTextView.setVisibility(View.GONE);
                                            return;
                                        }
                                    }else{
                                        multiTextView.setVisibility(View.GONE);
                                        return;
                                    }
                                } else {
                                    if(multiTextView !=null){
                                        multiTextView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }, 200l);
                    } else {
                        // Measures after the next layout pass instead of after a fixed delay.
                        mainText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                final int lineCount = mainText.getLineCount();
                                if (lineCount > lineLimit) {
                                    int index = mainText.getLayout().getLineStart(lineLimit);
                                    String str = mainText.getText().toString();
                                    String sub = str.substring(0,index);
                                    mainText.setText(sub);
                                    // 记录单行字数，供下次直接截断
                                    float thisCount = (float)Utility.getTextLength(mainText.getText())/lineLimit;
                                    float styleCount = UserPreferences.getStyleCharSingleLineFloatCount(context, userId);
                                    if(styleCount == 0 || styleCount < thisCount) {
                                        UserPreferences.setStyleCharSingleLineFloatCount(context, userId, thisCount);
                                    }
                                    if(index<str.length()){
                                        String remainText = str.substring(index);
                                        if(!StringUtils.isEmpty(remainText)){
                                            multiTextView.setText(remainText);
                                            multiTextView.setVisibility(View.VISIBLE);
                                        }else{
                                            multiTextView.setVisibility(View.GONE);
                                        }
                                    }else{
                                        multiTextView.setVisibility(View.GONE);
                                    }

                                }else {
                                    if(multiTextView !=null){
                                        multiTextView.setVisibility(View.GONE);
                                    }
                                }
                                // The listener removes itself after its first run. The setText
                                // calls above would otherwise lay out again and cut the already
                                // shortened text.
                                mainText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });
                    }
                }
            }

        } else if("115002".equals(sendMsgType)){
            // Book info comes from the message JSON. Missing JSON, or JSON that parses to null,
            // hides mainText.
            String json = message.getMsgJson();
            if (StringUtils.isEmpty(json)) {
                mainText.setVisibility(View.GONE);

            } else {
                BookPage.BookInfo bookInfo = BookPage.BookInfo.parseBookInfo(json);
                if(bookInfo == null){
                    mainText.setVisibility(View.GONE);
                }else{
                    mainText.setVisibility(View.VISIBLE);
                    // Name, author and publisher fill the v_book_alms_fmt string resource.
                    mainText.setText(context.getString(R.string.v_book_alms_fmt, bookInfo.getName(), bookInfo.getAuthor(), bookInfo.getBookConcern()));
                }
            }
        }else {
            mainText.setVisibility(View.GONE);
            if(multiTextView != null){
                multiTextView.setVisibility(View.GONE);
            }
        }
    }

    public void bindTextAfterLayout(final Context context, final String userId, final GroupMessage message, final boolean delay) {
        if (mainText == null) {
            return;
        }
        if (actionText != null) {
            // Posting waits until actionText has been laid out, so getLineCount reflects its real
            // wrapping.
            actionText.post(new Runnable() {
                @Override
                public void run() {
                    // 正文与 actionText 共用 7 行
                    int actionLineCount = actionText.getLineCount();
                    // Example: an action text of 2 lines leaves 5 for the body. At 7 or more lines
                    // the limit is 0 or negative, so the body is shown whole without a split.
                    int lineLimit = 7 - actionLineCount;
                    bindTextLines(context, userId, message, lineLimit, delay);
                }
            });
        } else {
            // Without an action text, the body gets all 7 lines.
            bindTextLines(context, userId, message, 7, delay);
        }
    }


    public void setListener(ColorClickableSpan.OnSpanClickListener l) {
        clickListener = l;
    }

    public void setLineLimit(int i){
        // Stores the value in the base holder's displayMode.
        displayMode = i;
    }

    public static class CategoryNameSpan extends ClickableSpan {

        public interface CategoryClickListener {
            void onCategoryClick(GroupMessage item);
        }

        private GroupMessage item;

        public CategoryNameSpan(GroupMessage item) {
            this.item = item;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // 保持原有文字样式
        }

        @Override
        public void onClick(View widget) {
            CategoryClickListener tag = (CategoryClickListener) widget.getTag(R.id.tag_on_category_name_listener);
            if (tag != null) {
                if (item != null) {
                    tag.onCategoryClick(item);
                }
            }
        }
    }

    public static class GroupNameSpan extends ClickableSpan {

        private String groupId;
        private String groupName;

        public interface OnGroupNameClickListener {
            void onGroupClick(String groupId, String groupName);
        }

        public GroupNameSpan(String groupId, String groupName) {
            this.groupId = groupId;
            this.groupName = groupName;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // 保持原有文字样式
        }

        @Override
        public void onClick(View widget) {
            OnGroupNameClickListener tag = (OnGroupNameClickListener) widget.getTag(R.id.tag_on_group_name_listener);
            if (tag != null) {
                tag.onGroupClick(groupId, groupName);
            }
        }
    }

    public interface ArrayFormatter {

        /**
         * Gets a message and a text, and returns an array of strings built from them.
         */
        String[] formatArray(GroupMessage m, String text);
    }

}
