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

    public View actionLayout, bottomView2;

    private int displayMode;
    private boolean highlighted;
    private Type dataType;

    public interface TextFormatter extends MessageViewHolder.TextFormatter {
        CharSequence format2(GroupMessage msg, CharSequence source);
    }

    private String currentType;

    public TextView subjectText;
    public View attendanceLayout;
    public ViewGroup attendanceGroup;
    private int pageType;
    private String orgName;
    private String sourceType;

    public MessageCardItem(View itemView) {
        super(itemView);
        actionLayout = itemView.findViewById(R.id.action_layout);
        bottomView2 = itemView.findViewById(R.id.card_bottom);
        mainText = (TextView) itemView.findViewById(R.id.main_text);
        subjectText = (TextView) itemView.findViewById(R.id.subject);
        attendanceLayout = itemView.findViewById(R.id.attendance_layout);
        attendanceGroup = (ViewGroup) itemView.findViewById(R.id.attendance_group);
    }

    /**
     * Shows the text in the card's text view of that id, or hides the view when the text is empty.
     * Cards whose layout lacks the view skip it.
     */
    private TextView showText(int id, CharSequence text) {
        TextView view = (TextView) convertView.findViewById(id);
        if (view != null) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        return view;
    }

    /**
     * The view carries the message as its tag and sends its clicks to the listener.
     */
    private static void setClick(View view, GroupMessage msg, View.OnClickListener listener) {
        if (view != null) {
            view.setTag(msg);
            view.setOnClickListener(listener);
            view.setClickable(listener != null);
        }
    }

    private static String format(Context context, int res, Object... args) {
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
            text = StringUtils.isEmpty(location.getName()) ? location.getAddress() : location.getName();
        }
        showText(R.id.card_location, text);
    }

    /**
     * Only the sender of a message sees that it failed to send, and can send it again.
     */
    public void bindOwner(GroupMessage msg, String ownerId) {
        boolean failed = ownerId != null && ownerId.equals(msg.getFromUserId()) && msg.getSendState() < 0;
        if (failedView != null) {
            failedView.setVisibility(failed ? View.VISIBLE : View.GONE);
        }
        if (resendView != null) {
            resendView.setVisibility(failed ? View.VISIBLE : View.GONE);
        }
    }

    public void bindSignInfo(Context context, GroupMessage msg, View.OnClickListener listener) {
        boolean signIn = msg.getIsSignIn() == 1;
        TextView view = showText(R.id.card_sign_info, signIn ? format(context, R.string.card_sign_count, msg.getSignCount()) : null);
        setClick(view, msg, listener);
    }

    public void bindScore(Context context, GroupMessage msg) {
        showText(R.id.score_text, StringUtils.isEmpty(msg.getScore()) ? null : format(context, R.string.card_score, msg.getScore()));
    }

    /**
     * A vote shows its title beside the vote icon.
     */
    public void bindVote(Context context, GroupMessage msg) {
        boolean vote = "vote".equals(msg.getMsgType());
        if (voteTitleView != null) {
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
        if (count <= 0 && !showAll) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(format(view.getContext(), R.string.card_read_count, count));
        view.setVisibility(View.VISIBLE);
        setClick(view, msg, listener);
    }

    /**
     * The first time range of the message, as "start - end".
     */
    public void bindTimeRange(GroupMessage msg) {
        List<GroupMessage.AddressDate> dates = msg.getAddressDates();
        String text = null;
        if (dates != null && !dates.isEmpty() && dates.get(0) != null) {
            GroupMessage.AddressDate date = dates.get(0);
            text = StringUtils.emptyIfNull(date.getStartTime()) + " - " + StringUtils.emptyIfNull(date.getEndTime());
        }
        showText(R.id.card_time_range, text);
    }

    /**
     * A link message shows its address; a click opens it.
     */
    public void bindLink(GroupMessage msg, View.OnClickListener listener) {
        boolean link = "url".equals(msg.getMsgType());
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
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(StringUtils.emptyIfNull(time.getTime())).append(' ').append(StringUtils.emptyIfNull(time.getTitle()));
            }
        }
        showText(R.id.card_schedule, sb.toString().trim());
    }

    /**
     * The people the message names, after "@".
     */
    public void bindMention(GroupMessage msg, MentionUtil.MentionSpan.OnMentionClickListener listener) {
        String name = msg.getTargetName();
        TextView view = showText(R.id.card_mention, StringUtils.isEmpty(name) ? null : "@" + name);
        if (view != null) {
            view.setTag(R.id.tag_on_at_click_listener, listener);
        }
    }

    public void bindNotice(Context context, GroupMessage msg, View.OnClickListener listener) {
        setClick(showText(R.id.notify_text, msg.getSubTitle()), msg, listener);
    }

    public void bindHomework(Context context, GroupMessage msg) {
        String type = msg.getHomeWorkType();
        showText(R.id.card_homework, StringUtils.isEmpty(type) ? null : format(context, R.string.card_homework_type, type));
    }

    /**
     * Where the message stands in its work flow; a click opens the flow.
     */
    public void bindWorkFlow(GroupMessage msg, Context context, View.OnClickListener listener) {
        String status = msg.getActionStatus();
        setClick(showText(R.id.card_work_flow, StringUtils.isEmpty(status) ? null : format(context, R.string.card_work_flow, status)), msg, listener);
    }

    /**
     * The app's name as a label on the card, when the label may show.
     */
    public void bindLabel(Context context, GroupMessage msg, boolean show, String appName, View.OnClickListener listener) {
        setClick(showText(R.id.card_label, show ? appName : null), msg, listener);
    }

    /**
     * The course (subject) of the message; a collapsed card hides it.
     */
    public void bindCourse(Context context, GroupMessage msg, View.OnClickListener listener, String ownerId,
                           String orgName, boolean showAll, boolean collapsed) {
        setClick(showText(R.id.card_course, collapsed ? null : msg.getSubject()), msg, listener);
    }

    /**
     * The lesson's teacher; a collapsed card hides it.
     */
    public void bindLesson(Context context, GroupMessage msg, View.OnClickListener listener, String ownerId,
                           String orgName, boolean showAll, boolean collapsed, boolean editable) {
        String teacher = msg.getTName();
        setClick(showText(R.id.card_lesson, collapsed || StringUtils.isEmpty(teacher) ? null
                : format(context, R.string.card_lesson_teacher, teacher)), msg, listener);
    }

    public void bindFooter(GroupMessage msg) {
        showText(R.id.card_footer, msg.getSourceName());
    }

    /**
     * The app the message came from, as an entry to it, when the app list allows it.
     */
    public void bindApps(Context context, GroupMessage msg, String ownerId, View.OnClickListener listener, boolean show) {
        setClick(showText(R.id.card_apps, show && !StringUtils.isEmpty(msg.getAppId()) ? msg.getBusinessName() : null), msg, listener);
    }

    /**
     * The school and the group the teaching message belongs to.
     */
    public void bindTeachingInfo(String orgName, GroupMessage msg, boolean special, Context context,
                                 View.OnClickListener listener, boolean showAll) {
        String text = null;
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
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            container.removeViewAt(i);
            if (cache != null) {
                cache.add(child);
            }
        }
        ArrayList<ContentQueries.Attachment> files = msg.getFiles();
        if (files == null || files.isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        for (ContentQueries.Attachment file : files) {
            View row = cache != null && !cache.isEmpty() ? cache.remove(cache.size() - 1) : null;
            TextView text = row instanceof TextView ? (TextView) row : new TextView(container.getContext());
            text.setText(StringUtils.emptyIfNull(file.getName()));
            text.setTag(R.id.tag_message_id, msg);
            text.setTag(file);
            text.setOnClickListener(listener);
            container.addView(text);
        }
    }

    public void bindReceipt(Context context, GroupMessage msg) {
        int count = msg.getReceiptCount();
        showText(R.id.card_receipt, count <= 0 ? null
                : format(context, R.string.card_receipt_count, count, StringUtils.emptyIfNull(msg.getReceiveCount())));
    }

    public void bindSign(Context context, GroupMessage msg, View.OnClickListener listener) {
        setClick(showText(R.id.card_sign, msg.getSign()), msg, listener);
    }

    public void bindForward(GroupMessage msg, View.OnClickListener listener) {
        String name = msg.getForwardUserName();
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
            share.setVisibility("url".equals(msg.getMsgType()) ? View.VISIBLE : View.GONE);
            setClick(share, msg, listener);
        }
    }

    /**
     * The rich (HTML) body of the message; a full card shows it whole, else in three lines.
     */
    public void bindRichText(Context context, GroupMessage msg, ColorClickableSpan.OnSpanClickListener listener, boolean full) {
        String html = msg.getHtmlContent();
        TextView view = showText(R.id.card_rich_text, StringUtils.isEmpty(html) ? null : android.text.Html.fromHtml(html));
        if (view != null) {
            view.setMaxLines(full ? Integer.MAX_VALUE : 3);
            view.setTag(R.id.tag_message_id, msg);
            spanClickListener = listener;
        }
    }

    public void bindVisit(Context context, GroupMessage msg, View.OnClickListener listener) {
        String count = msg.getUseCount();
        setClick(showText(R.id.card_visit, StringUtils.isEmpty(count) || "0".equals(count) ? null
                : format(context, R.string.card_visit_count, count)), msg, listener);
    }

    /**
     * Reads, likes and replies in one line.
     */
    public void bindStatistics(Context context, GroupMessage msg) {
        boolean none = msg.getReadCount() == 0 && msg.getLikeCount() == 0 && msg.getReviewCount() == 0;
        showText(R.id.card_statistics, none ? null
                : format(context, R.string.card_statistics, msg.getReadCount(), msg.getLikeCount(), msg.getReviewCount()));
    }

    public void bindProgress(GroupMessage msg) {
        int state = msg.getFinishState();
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
            view.setEnabled(showAction);
        }
    }

    public void bindTask(GroupMessage msg, View.OnClickListener listener) {
        String executor = msg.getExecutorId();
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
            likeCountView.setText(msg.getLikeCount() > 0 ? String.valueOf(msg.getLikeCount()) : "");
        }
        if (replyCountView != null) {
            replyCountView.setText(msg.getReviewCount() > 0 ? String.valueOf(msg.getReviewCount()) : "");
        }
    }

    public void bindResult(GroupMessage msg) {
        String score = msg.getNScore();
        showText(R.id.result_text, StringUtils.isEmpty(score) ? null : format(convertView.getContext(), R.string.card_result, score));
    }

    public void bindRank(GroupMessage msg, String ownerId, View.OnClickListener listener) {
        String rank = msg.getExtValue();
        setClick(showText(R.id.card_rank, StringUtils.isEmpty(rank) ? null : format(convertView.getContext(), R.string.card_rank, rank)), msg, listener);
    }

    /**
     * A card of an app that is switched off says so.
     */
    public void bindAppState(boolean enabled, String appStatus, String type) {
        showText(R.id.card_app_state, enabled ? null : convertView.getContext().getString(R.string.card_app_disabled));
    }

    public void bindOrg(GroupMessage msg, String orgName, View.OnClickListener listener) {
        setClick(showText(R.id.card_org, orgName), msg, listener);
    }

    public void bindBottom(GroupMessage msg) {
        showText(R.id.card_bottom_text, msg.getDescription());
    }

    public void bindRemark(GroupMessage msg) {
        String remark = msg.getRemark();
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
        attendanceGroup.setVisibility(StringUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        showText(R.id.attendance_text, content);
        setClick(attendanceGroup, msg, listener);
    }

    public TextView getReadCountText() {
        return (TextView) convertView.findViewById(R.id.read_count);
    }

    public void bindReadCount(Context context, GroupMessage msg) {
        TextView view = getReadCountText();
        if (view != null) {
            view.setText(format(context, R.string.card_read_count, msg.getReadCount()));
        }
    }

    public void bindAttachments(GroupMessage msg,
                                AttachmentsView.AttachmentDataSource dataSource,
                                ArrayList<View> subViews,
                                AttachmentsView.AttachmentClickListener clickListener,
                                boolean isSplit,
                                VideoView.OnVideoClickListener click,
                                String currentType) {

        ArrayList<ContentQueries.Attachment> attachments = msg.getAttachments();
        // For type 1011, attachments are rendered only in display mode 4. Otherwise the method
        // returns before any attachment or video view is touched.
        if ("1011".equals(msg.getType()) && displayMode != 4) {
            return;
        }
        ArrayList<ContentQueries.Attachment> attachmentsSource = null;
        ArrayList<ContentQueries.Attachment> attachmentsVideo = null;
        if (!isSplit) {
            if ("1278".equals(msg.getType())) {
                if (attachments != null && !attachments.isEmpty()) {
                    // Each photo replaces the list, so only the last photo survives. Non-photo
                    // attachments are dropped. With no photo the list stays null and the
                    // attachments view is hidden.
                    for (ContentQueries.Attachment attachment : attachments) {
                        // 只保留最后一张图片
                        if ("photo".equals(attachment.getType())) {
                            attachmentsSource = new ArrayList<>();
                            attachmentsSource.add(attachment);
                        }
                    }
                }
            } else {
                // The full list goes to the attachments view, videos included. The video list
                // stays null, so the video view is hidden.
                attachmentsSource = attachments;
            }
        } else {
            if (attachments != null && !attachments.isEmpty()) {
                for (ContentQueries.Attachment attachment : attachments) {
                    // An attachment counts as playable media when its type is video, its extension
                    // is mp4, or it is a url with extension video or audio. Everything else goes
                    // to the attachments view. Both lists are created lazily and stay null when
                    // nothing matches.
                    if ("video".equals(attachment.getType())
                            || "mp4".equals(attachment.getEx())
                            || ("url".equals(attachment.getType())
                            && ("video".equals(attachment.getEx())
                            || "audio".equals(attachment.getEx())))) {
                        if (attachmentsVideo == null) {
                            attachmentsVideo = new ArrayList<ContentQueries.Attachment>();
                        }
                        attachmentsVideo.add(attachment);
                    } else {
                        if (attachmentsSource == null) {
                            attachmentsSource = new ArrayList<ContentQueries.Attachment>();
                        }
                        attachmentsSource.add(attachment);
                    }
                }
            }
        }
        if (attachmentsSource != null && !attachmentsSource.isEmpty()) {
            AttachmentsView attachmentsView = getAttachmentsView(true, subViews);
            if (attachmentsView != null) {
                attachmentsView.setValueGetter(dataSource);
                attachmentsView.setOnClickListener(clickListener);
                int status = msg.getSendState();
                // Send states -12 and -13 are passed to the attachments view as a failed send.
                boolean isFailure = status == -13 || status == -12;
                attachmentsView.bind(msg, attachmentsSource, isFailure);
                attachmentsView.setVisibility(View.VISIBLE);
            }
        } else {
            // The lookup may return null, so only an existing view is hidden.
            View v = getAttachmentsView(false, (ArrayList<View>) null);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
        if (attachmentsVideo != null && !attachmentsVideo.isEmpty()) {
            VideoView videoView = getVideoView(true);
            if (videoView != null) {
                videoView.bind(attachmentsVideo, click, msg.getType());
                videoView.setVisibility(View.VISIBLE);
            }
        } else {
            View v = getVideoView(false);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 回复
     *
     * @param requiredReply 是否需要回复
     */
    public void bindReplies(GroupMessage msg,
                            boolean requiredReply,
                            ReplyListView.ReplyTextBinder myGroupMemberId,
                            ReplyListView.ReplyNameBinder replyNameBinders,
                            HashMap<String, ArrayList<View>> views,
                            ReplyListView.ReplyClickListener click,
                            ReplyListView.ReplyActionListener listener,
                            ReplyListView.ReplyMoreListener repeatListener,
                            int subViewsDefaultMargin,
                            MentionUtil.MentionSpan.OnMentionClickListener mentionListener,
                            ReplyListView.ReplyAudioListener listeners,
                            ArrayList<String> uris,
                            com.nostra13.universalimageloader.core.listener.ImageLoadingListener option,
                            ReplyListView.ReplyImageListener imageListener) {

        ArrayList<GroupMessage.Reply2> replies = msg.getReplies();
        // Replies are hidden when they are not required or when none exist. setReplies(null, null)
        // clears the rows left over from the previous message bound to this holder.
        if (!requiredReply || replies == null || replies.isEmpty()) {
            ReplyListView replyListView = getReplyListView(false, (HashMap<String, ArrayList<View>>) null);
            if (replyListView != null) {
                replyListView.setReplies(null, null);
                replyListView.setVisibility(View.GONE);
            }
            if (dividerTop != null) {
                // The praise row shares this divider. Whether it stays visible depends on the
                // praise row's visibility at this moment, so bindPraise has to run before
                // bindReplies for the divider to be right.
                if (praiseShowView != null && praiseShowView.getVisibility() == View.VISIBLE) {
                    // 此段分割线被用来分割"赞"
                } else {
                    dividerTop.setVisibility(View.GONE);
                }
            }
        } else {

            final ReplyListView replyListView = getReplyListView(true, views);
            // The header view is stored on the reply list so that reply handlers can reach the
            // card header.
            replyListView.setTag(R.id.tag_convert_view, headerView);

            replyListView.setValueGetter(myGroupMemberId);
            replyListView.setValueBinder(imageListener);
            replyListView.setClickAudioListener(listeners);
            replyListView.setAttachmentValueGetter(replyNameBinders);
            replyListView.setExpandVisible(true);
            replyListView.setOnClickListener(click);
            replyListView.setAtClickListener(mentionListener);
            //长按回复
            replyListView.setOnItemLongClickListener(repeatListener);
            replyListView.setOnExpandClickListener(listener);
            replyListView.setDontLoadImageUris(uris);
            replyListView.setImageLoadingListener(option);

            boolean flag = false;
            if (listener != null) {
                // Bit 1 of the replies flag enables the expand control, and bit 2 selects the
                // expanded state. For example, a flag of 3 shows "collapse" and up to 200 rows,
                // and a flag of 1 shows "expand" and 7 rows. With 0 or 2 there is no control, and
                // the row limit is left as it was.
                int repliesFlag = msg.getRepliesFlag();
                if ((repliesFlag & 1) != 0) {
                    flag = true;
                    if ((repliesFlag & 2) != 0) {
                        replyListView.setExpandText(R.string.reply_list_collapse);
                        replyListView.setMaxRows(200);
                    } else {
                        replyListView.setExpandText(R.string.reply_list_expand);
                        replyListView.setMaxRows(7);
                    }
                }
            }
            replyListView.setReplies(msg, replies);

            // Without an expand listener, the expand control keeps the visibility set to true
            // above.
            if (listener != null) {
                replyListView.setExpandVisible(flag);
            }
            replyListView.setVisibility(View.VISIBLE);
            if (dividerTop != null) {
                dividerTop.setVisibility(View.VISIBLE);
            }

            // 调整评论的与赞的间距
            int margin = 0;
            if (praiseShowView != null && praiseShowView.getVisibility() == View.VISIBLE) {
                margin = subViewsDefaultMargin;
            }
            // The layout params are reassigned only when the margin changes, so an unchanged
            // margin does not trigger another layout pass.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) replyListView.getLayoutParams();
            if (params.topMargin != margin) {
                params.topMargin = margin;
                replyListView.setLayoutParams(params);
            }
        }

    }
    public void bindReturn(GroupMessage msg,String myGroupMemberId,ReturnView.ReturnListener click){
        int status= msg.getSendState();
        // The && is evaluated before "== false", so the flag is true only for type 1105 with a
        // send state other than -14, -12 or -13.
        boolean flag="1105".equals(msg.getType())&&
                (status==-14
                        ||status==-12
                        ||status==-13)==false;
        if (flag){
            ReturnView returnView= getReturnView(true);
            if (returnView!=null){
                returnView.bindReturn(msg,myGroupMemberId,click);
            }
        }else {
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
        // These types use the approval view. 1039 is also handled by bindTaskTime.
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

        // The approval is hidden for send states -14, -12 and -13, even when the type is in the
        // list.
        boolean flag = isNewVersion
                && (status == -14
                || status == -12
                || status == -13) == false;
        if (flag) {
            ApprovalView approvalView = getApprovalView(true);
            if (approvalView != null) {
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
        // Unlike bindApproval, no type is checked here. Only the send state decides between
        // binding and hiding.
        boolean isNotNormal=
                status==-14
                        ||status==-12||status==
                        -13;
        if (isNotNormal==false) {
            ApprovalView  approvalView = getApprovalView(true);
            if (approvalView != null) {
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

        // For type 1111 the revise flag and the message tag are set before either branch runs.
        // bindApproval may still hide the view afterwards when the send state is -14, -12 or -13.
        if ("1111".equals(msg.getType())) {
                ApprovalView approvalView = getApprovalView(true);
            if (approvalView != null) {
                approvalView.setIsShowRevise(isHaveReturn);
                approvalView.setTag(msg);
            }
        }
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
        // Task time is shown only for type 1039 with a send state other than -14, -12 or -13.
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

    /**
     * Returns false when the card has no encourage button, even if the member has praised.
     * Otherwise it returns whether any praise has a person id equal to memberId.
     */
    public boolean updateFavoriteState(GroupMessage msg, String memberId) {
        if (encourageButton == null) {
            return false;
        }

        boolean selected = false;
        ArrayList<GroupMessage.Praise> praises = msg.getPraises();
        if (praises != null && !praises.isEmpty()) {
            for (GroupMessage.Praise p : praises) {
                if (StringUtils.isEquals(p.getPersonId(), memberId)) {
                    selected = true;
                    break;
                }
            }

        }
        encourageButton.setSelected(selected);
        return selected;
    }

    public void bindActionItems(GroupMessage msg, ArrayList<View> subViews, View.OnClickListener clickListener) {
        List<Behavior> list = msg.getBehaviorList();
        // The behavior JSON is parsed only when no list is cached on the message, and the result
        // is stored back so later binds skip parsing. A parse failure is swallowed, which leaves
        // the list null and hides the action items.
        if (list == null) {
            String behavior = msg.getBehavior();
            if (behavior != null && behavior.length() > 0) {
                try {
                    // The TypeToken is built once per holder and reused for every later parse.
                    if (dataType == null) {
                        dataType = new TypeToken<List<Behavior>>() {
                        }.getType();
                    }
                    list = JsonUtils.getInstance().fromJson(behavior, dataType);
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
                // Items are cleared first because the holder is reused for other messages.
                actionItemsView.moveChildrenToCache();
                for (Behavior b : list) {
                    // Null entries are skipped. If every entry is null, no child is added and the
                    // view is hidden below.
                    if (b == null) {
                        continue;
                    }
                    View itemView = actionItemsView.addItem(b.getName(), clickListener);
                    // The click listener reads the Behavior back from this tag.
                    itemView.setTag(R.id.tag_obj, b);
                }

                if (actionItemsView.getChildCount() > 0) {
                    actionItemsView.setVisibility(View.VISIBLE);
                } else {
                    actionItemsView.setVisibility(View.GONE);
                }
            }
        } else {
            View v = getActionItemsView(false, (ArrayList<View>) null);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    public void bindPraise(GroupMessage msg, PraiseShowView.PraiseItemProvider provider, PraiseShowView.PraiseLinkSpan.PraiseLinkListener listener) {
        ArrayList<GroupMessage.Praise> praises = msg.getPraises();
        // Praises are never shown for special-code types or for 124401.
        if (praises != null && !praises.isEmpty() && !cn.soldalix.groups.utils.CodeUtils.isSpecialCode(msg.getType()) &&
                !"124401".equals(msg.getType())) {
            PraiseShowView praiseShowView = getPraiseShowView(true);
            if (praiseShowView != null) {
                praiseShowView.bindPraises(praises, provider, listener);
                praiseShowView.setVisibility(View.VISIBLE);

                // The divider is set here without regard to replies. bindReplies later turns it
                // back on when replies are shown.
                if (dividerTop != null) {
                    dividerTop.setVisibility(View.VISIBLE);
                }
            }
        } else {
            View v = getPraiseShowView(false);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            if (dividerTop != null) {
                dividerTop.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 展开文本
     */
    public void bindExpandText(android.support.v4.app.Fragment fragment, GroupMessage message, Context context,
                               int textLength, cn.soldalix.groups.ui.view.TextFormatter.ApprovalInfo.ApprovalInfoGroup approvalInfoGroup, MentionUtil.MentionSpan.OnMentionClickListener clickListener, ExpandTextLayout.ExpandListener expand,
                               ArrayList<String> collapseCount, String front, boolean expandable, View.OnClickListener listener, int maxRows,
                               TextFormatter format, String typeIcon) {
        // Integer.MAX_VALUE means that no text color is applied.
        bindExpandTextWithMax(fragment, message, context, textLength, approvalInfoGroup, clickListener, expand, collapseCount, front, expandable, listener,
                maxRows, format,  Integer.MAX_VALUE, typeIcon);
    }

    public void bindExpandTextWithMax(android.support.v4.app.Fragment fragment, GroupMessage message, Context context,
                               int textLength, cn.soldalix.groups.ui.view.TextFormatter.ApprovalInfo.ApprovalInfoGroup approvalInfoGroup, MentionUtil.MentionSpan.OnMentionClickListener clickListener, ExpandTextLayout.ExpandListener expand,
                               ArrayList<String> collapseCount, String front, boolean expandable, View.OnClickListener listener, int maxRows,
                               TextFormatter format,int textColorId,  String typeIcon) {
        String type = message.getType();
        // Types 1048, 1011 and 132501 never show expandable text. An empty summary also hides it.
        boolean flag = !"1048".equals(type)
                && !"1011".equals(type)
                && !"132501".equals(type);
        if (flag) {
            String s = formatSummary(context, message, front, format);
            flag = s != null && s.length() > 0;
            if (flag) {
                ExpandTextLayout layout = getExpandTextLayout(true, approvalInfoGroup, clickListener, expand,
                        expandable, maxRows, context, typeIcon);
                if (layout == null) {
                    return;
                }
                layout.setShowExpand(!"1011".equals(type));
                layout.setCopyContent(message.getContent());
                layout.setOnClickListener(listener);
                layout.getTextView().setOnClickListener(listener);
                // A WeakReference keeps the view tag from holding the fragment in memory.
                layout.getTextView().setTag(R.id.tag_fragment, fragment != null ? new WeakReference<>(fragment) : null);
                layout.setRememberExpandMsgIds(collapseCount);
                layout.getTextView().setTag(R.id.tag_message_id, message);
                // The parsed content is cached on the message, so the formatting, truncation and
                // highlighting below run once per message. A later bind with another textLength
                // reuses the cached text. The per-type decorations further down run on every bind,
                // because they are applied after the cache is read.
                CharSequence content = message.getParsedContent();
                if (content == null) {
                    if (format != null) {
                        content = format.format2(message, s);
                    } else {
                        if (cn.soldalix.groups.utils.CodeUtils.isSpecialCode(message.getType())) {
                            content = Utility.removeFaceTags(s).replaceAll("\n+", "\n").trim();
                        } else {
                            content = Utility.removeFaceTags(s).trim();
                        }
                    }
                    // For these types only the first line is kept, and it is highlighted. The
                    // title turns red when the message has a negative category value.
                    if ("1005".equals(type) || "126401".equals(type)
                            || "114401".equals(type)) {
                        CharSequence s1 = trimToFirstLine(content);
                        boolean isTitleRed = hasNegativeCategoryValue(message);
                        s1 = Utility.buildHighlightText(context, s1, message.getMsgId(), textLength, isTitleRed);
                        content = s1;
                    } else {
                        content = Utility.buildTruncatedText(context, content, textLength);
                    }

                    message.setParsedContent(content);
                }
                if ("1181".equals(type)
                        && !StringUtils.isEmpty(content.toString())
                        && content.toString().contains("\r")) {
                    // Every carriage return becomes a newline, so "a\r\nb" becomes "a\n\nb". The
                    // result is a plain String, so any spans in the cached content are dropped.
                    content = content.toString().replaceAll("\\r", "\n");
                } else if (!"108501".equals(type) && !"106501".equals(type) && !"1104".equals(type)
                        && !"1287".equals(type) && !"1291".equals(type)) {
                    if ("120903".equals(type) && StringUtils.isNotEmpty(message.getTitle())) {
                        content = context.getString(R.string.panorama_moment_content_fmt, message.getTitle(), content);
                    } else if ("120901".equals(type) && StringUtils.isNotEmpty(message.getTitle())) {
                        content = context.getString(R.string.panorama_moment_content_fmt, message.getTitle(), content);
                    } else if ("1265".equals(type) && StringUtils.isNotEmpty(message.getTitle())) {
                        content = message.getTitle() + "\n" + content;
                    } else if ("1266".equals(type)) {
                        // The contract is parsed from the message JSON on every bind. Agent,
                        // client and project lines are added only when they are non-empty. The
                        // price and discount line is one clickable span that passes the contract
                        // to the span listener.
                        Contract m3Contract = Contract.fromJson36(message.getMsgJson());
                        m3Contract.messageGroupNumber = message.getGroupNumber();
                        SpannableStringBuilder c = new SpannableStringBuilder();
                        if (StringUtils.isNotEmpty(m3Contract.getAgentName())) {
                            c.append(context.getString(R.string.agent_name_fmt, m3Contract.getAgentName()));
                            c.append("\n");
                        }
                        if (StringUtils.isNotEmpty(m3Contract.getClientName())) {
                            c.append(context.getString(R.string.client_name_fmt, m3Contract.getClientName()));
                            c.append("\n");
                        }
                        if (StringUtils.isNotEmpty(m3Contract.getProjectName())) {
                            c.append(context.getString(R.string.project_name_fmt, m3Contract.getProjectName()));
                            c.append("\n");
                        }
                        SpannableString span = new SpannableString(context.getString(R.string.yuan_and_discount_fmt, m3Contract.requestPrice, m3Contract.discount));
                        span.setSpan(new ColorClickableSpan(m3Contract, spanClickListener), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        c.append(span);
                        c.append("\n");
                        c.append(context.getString(R.string.special_clause_name_fmt, message.getContent()));
                        content = c;
                    } else if ("1006".equals(type)) {
                        SpannableString spannableString = new SpannableString(content);
                        String value = message.getCategoryName();
                        if (!TextUtils.isEmpty(value)) {
                            // The notice-type span covers the first occurrence of the category
                            // name in the content.
                            int index = content.toString().indexOf(value);
                            spannableString.setSpan(new ColorClickableSpan(Integer.valueOf(R.string.notice_type), spanClickListener), index, index + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            content = spannableString;
                        }
                    } else if ("1005".equals(type)
                            || "126401".equals(type)
                            || "114401".equals(type)) {
                        layout.setVisibility(View.GONE);
                        return;
                    }
                } else {
                    // Types 108501, 106501, 1104, 1287 and 1291 get their summary from
                    // buildSummary instead of the per-type decorations.
                    content = buildSummary(context, content, type, message);
                }
                layout.setContent(message.getMsgId(), content);
                if(textColorId != Integer.MAX_VALUE) {
                    layout.setTextColor(context.getResources().getColor(textColorId));
                }
                // For 1016 an empty result hides the layout. Every other type is shown even when
                // its content is empty.
                if ("1016".equals(type)) {
                    boolean visible = content != null && content.length() != 0;
                    layout.setVisibility(visible ? View.VISIBLE : View.GONE);
                } else {
                    layout.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
        // This is the hide path. Its arguments only matter if the layout lookup creates a view.
        LinearLayout layout = getExpandTextLayout(false, null, null, null, false, 7, context, typeIcon);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }


    /**
     * currentKey is compared against fixed keys ("2", "5", "23") and handed to the CommUtils and
     * AppIntentHelper type checks. The comparisons put the literal first, so null matches none of
     * them.
     */
    private String currentKey;
    /**
     * This is consulted only when no type rule makes the action visible.
     */
    private boolean showRelatedAction;

    public View actionItem;
    private EncourageViewbNewStyle encourageView;

    public View actionAnchor;

    public TextView markerView;

    public ViewStub extensionLayoutStub2;

    /**
     * Shows the card's action item and sets its text according to the message type.
     */
    public void bindCardAction(Context context, GroupMessage gm, View.OnClickListener actionItemClick,
                               String currentUserId, String groupType, boolean isParent, boolean responsibility) {
        int praiseNO = gm.getStateCode();
        // These three state codes hide the action before any type rule is checked. Nothing else on
        // the holder is touched.
        if (praiseNO == -14 || praiseNO == -12 || praiseNO == -13) {
            // A null result means there is no view to hide, so it is skipped here and in the final
            // else.
            View actionItem = getTertiaryActionView(false);
            if (actionItem != null) {
                actionItem.setVisibility(View.GONE);
            }
            return;
        }
        String type = gm.getType();
        boolean visible = false;
        String from = gm.getFromUserId();
        // This is the same value as isParent, used by the label rules.
        boolean isRelation = isParent;
        if ("1107".equals(type)) {
            String content = gm.getContent();
            String mRelation = context.getString(R.string.action_message_relative);
            // content is dereferenced without a check, so a 1107 message needs non-null content.
            // The action shows only when the content lacks the relative-action text.
            if (!content.contains(mRelation)) {
                visible = true;
            }
        } else if ("1020".equals(type)) {
            // Inside this branch the second operand is always true, so visibility depends only on
            // the sender differing from the current user.
            if (gm.getReaded() == 0 || "1020".equals(type)) {
                if (!StringUtils.areEqual(currentUserId, from)) {
                    visible = true;
                }
            }
        } else if ("1127".equals(type)) {
            // The action is visible only in group types "3" and "4", and readed then picks the
            // label.
            if ("3".equals(groupType) || "4".equals(groupType)) {
                visible = true;
            }
        } else if ("1032".equals(type)
                || "1047".equals(type)
                || "1004".equals(type)
                || "1003".equals(type)
                || "1013".equals(type)
                || "1059".equals(type)
                || "1018".equals(type)
                || "1064".equals(type)
                || "1073".equals(type)
                || "1269".equals(type)
                || "1069".equals(type)
                || "1075".equals(type)
                || "1062".equals(type)
                || "1080".equals(type)
                || "1079".equals(type)
                || "106501".equals(type)
                || "1087".equals(type)
                || "108501".equals(type)
                || "1089".equals(type)
                || "1093".equals(type)
                || "1094".equals(type)
                || "1095".equals(type)
                || "1106".equals(type)
                || "1126".equals(type)
                || "1119".equals(type)
                || "1128".equals(type)
                || "1109".equals(type)
                || "1129".equals(type)
                || "1136".equals(type)
                || "114301".equals(type)
                || "1122".equals(type)
                || "1152".equals(type)
                || "1153".equals(type)
                || "1155".equals(type)
                || "116401".equals(type)
                || "1123".equals(type)
                || "1181".equals(type)
                || "1186".equals(type)
                || "1208".equals(type)
                || "1170".equals(type)
                || "1178".equals(type)
                || "1185".equals(type)
                || "1196".equals(type)
                || "104901".equals(type)
                || "120601".equals(type)
                || "1187".equals(type)
                || "120602".equals(type)
                || "1265".equals(type)
                || "1058".equals(type)
                || "1055".equals(type)
                || "1290".equals(type)
                || "122001".equals(type)
                || "1040".equals(type)
                || "121901".equals(type)
                || "121301".equals(type)
                || "124401".equals(type)
                || "124201".equals(type)
                || "url".equals(gm.getMsgType()) //外链
                || "121601".equals(type)
                || "1248".equals(type)
                || "1255".equals(type)
                || "1260".equals(type)
                || "1257".equals(type)
                || "1169".equals(type)
                || "1096".equals(type)
                || "1138".equals(type)
                || "1233".equals(type)
                || "1232".equals(type)
                || "128401".equals(type)
                || "1286".equals(type)
                || "128302".equals(type)
                || "128801".equals(type)
                || "1245".equals(type)
                || "1193".equals(type)
                || "123703".equals(type)
                || "1051".equals(type)
                || "1011".equals(type)
                || "1292".equals(type)
                || CommUtils.isRestrictedAction(type, gm)
                || "1198".equals(type) && !"1".equals(gm.getMsgType())
                || ("1228".equals(type) && AppIntentHelper.isType5(currentKey))
                || "125201".equals(type)
                || "130701".equals(type)
                || "1163".equals(type)
                || "1161".equals(type)
                || "131501".equals(type)
                || "131601".equals(type)
                || "132501".equals(type)
                || "1313".equals(type)
                || "1312".equals(type)
                || "1326".equals(type)
                || "1324".equals(type)
                || "132901".equals(type)
                || "133501".equals(type)
                || "128101".equals(type)
                || "1347".equals(type)
                || "1348".equals(type)
                || "1327".equals(type)
                || "1352".equals(type)
                || "135303".equals(type)
                || "135302".equals(type)
                || "135301".equals(type)
                || "115006".equals(type)
                || "115007".equals(type)
                || "115002".equals(type)
                || "1157".equals(type)
                || "128502".equals(type)
                || StringUtils.isNotEmpty(type) && type.startsWith("1400")
                || type.startsWith("1400")
                || "1359".equals(type)
                || "1360".equals(type)
                || "1361".equals(type)
        ) {
            // Each && pair binds tighter than the surrounding ||. So 1198 passes only when msgType
            // is not "1", and 1228 only when isType5(currentKey) holds. A msgType of url passes
            // for any type.
            visible = true;
        } else if ("1033".equals(type)) {
            if (StringUtils.areEqual(currentUserId, from)) {
                String endTime = gm.getExtension();
                // Only the sender can see this action. It shows while no extension is stored, or
                // once the creation time counts as expired. The extension is only tested for
                // emptiness and never parsed.
                visible = StringUtils.isEmpty(endTime) || DateUtils.isExpired(context, gm.getCreateTime());
            }
        } else if ("1002".equals(type)) {
            String appraiseText = gm.getRemark();
            Message.AppraiseInfo info;
            if (StringUtils.isNotEmpty(appraiseText)) {
                info = Message.AppraiseInfo.parse(appraiseText);
            } else {
                info = null;
            }

            // The isSame(...) && "3" pair binds tighter than the ||, so the enabled-state match on
            // msgJson counts only in group type "3". info is null here when the remark is empty.
            boolean needEvaluate = responsibility || StringUtils.areEqual(currentUserId, from)
                    || !StringUtils.isEmpty(gm.getExtensionType()) || isPendingCheck(info, groupType)
                    || StringUtils.isSame(String.valueOf(Constants.EnableState.enabled), gm.getMsgJson()) && "3".equals(groupType)
                    || !StringUtils.isEmpty(gm.getMsgType());
            // A sent praise with no extension type shows the action even when needEvaluate is
            // false. Otherwise needEvaluate decides.
            if (CommUtils.isSendPraise(info) && StringUtils.isEmpty(gm.getExtensionType())) {
                visible = true;
            } else visible = needEvaluate;
            // Key "23" overrides every rule above. Keep this after those assignments so it wins.
            if ("23".equals(currentKey)) {
                visible = false;
            }
        } else if ("1077".equals(type)) {
            // A null object, or a home type other than "1" or "2", leaves the action hidden. The
            // label branch for 1077 relies on this.
            ActivityInfo activityInfo = gm.getMsgJsonObject();
            if (activityInfo != null) {
                String homeType = activityInfo.getHomeType();
                if ("1".equals(homeType) || "2".equals(homeType))
                    visible = true;
            }
        } else if (("1083".equals(type) || "1098".equals(type) || "1119".equals(type)
                || "1082".equals(type)) && (StringUtils.isSame(currentUserId, gm.getFromUserId()) || responsibility)) {
            visible = true;
        } else if ("1120".equals(type)) {
            // This requires responsibility or authorship, an unexpired creation time and a
            // non-empty msgJson.
            if ((responsibility || StringUtils.matches(gm.getFromUserId(), currentUserId)) && !DateUtils.isExpired(context, gm.getCreateTime())) {
                visible = !StringUtils.isEmpty(gm.getMsgJson());
            }
        } else if ("135304".equals(type)) {
            // from is dereferenced, so it must be non-null here and in the label branch.
            // Non-senders see the action only with an extension of "subscribed" or "unsubscribe".
            if (gm.getFromUserId().equals(currentUserId)) {
                visible = true;
            }
            if (!visible) {
                String commentType = gm.getExtension();
                if ("subscribed".equals(commentType) || "unsubscribe".equals(commentType)) {
                    visible = true;
                }
            }
        } else if ("1005".equals(type) || "126401".equals(type) || "114401".equals(type)) {
            if (StringUtils.areEqual(currentUserId, gm.getFromUserId())) {
                String text = gm.getContent();
                List<ContentQueries.Attachment> attachments = gm.getAttachments();
                List<ContentQueries.Attachment> images = gm.getImages();
                // The action shows only when all three are absent: no newline at index 1 or later,
                // no attachments and no images. A newline at index 0 does not count, so "\nabc"
                // still shows the action while "a\nb" hides it.
                if (!(((text != null && text.indexOf('\n') >= 1) || (attachments != null && !attachments.isEmpty())) ||
                        images != null && !images.isEmpty())) {
                    visible = true;
                }
            }
        } else if ("122104".equals(type)) {
            // The action shows to parents only, and only while status is "1".
            visible = isParent && "1".equals(gm.getStatus());
        } else if ("123701".equals(type) && !"1".equals(gm.getMsgType())) {
            // This uses the session-wide GroupSession.getGroupType(), not the groupType argument
            // passed in.
            visible = !CommUtils.isTypeOne(GroupSession.getGroupType());
        }

        if (visible) {
            View actionItem = getTertiaryActionView(true);
            if (actionItem == null) {
                return;
            }
            actionItem.setVisibility(View.VISIBLE);
            actionItem.setTag(gm);
            // The listener is reattached on every bind because the 1033 and 1324 branches set it
            // to null. A reused holder would otherwise stay unclickable.
            actionItem.setOnClickListener(actionItemClick);
            TextView key = getKeyView(true);
            if (key == null) {
                return;
            }
            // The background is reset on every visible bind because the 1033 branch swaps in the
            // plain background. Without this reset, a reused holder would keep that greyed look
            // for the next message.
            UIAction.setBackground(actionItem, R.drawable.bg_card_action_item);
            if ("1006".equals(type)) {
                key.setText(R.string.mark_read_msg);
            } else if ("1107".equals(type)) {
                key.setText(R.string.action_message_relative);
            } else if ("1032".equals(type)) {
                String extensionType = gm.getExtensionType();
                if (StringUtils.isEmpty(extensionType)) {
                    // Hiding here does not return. Parsing still runs on the empty value, and
                    // nothing later in this branch makes the item visible again.
                    actionItem.setVisibility(View.GONE);
                }

                QuestionInfo.Questionnaire questionnaire = QuestionInfo.Questionnaire.fromJson(extensionType);
                if (questionnaire == null) {
                    actionItem.setVisibility(View.GONE);
                } else {
                    if (questionnaire.isJoinFlagSet()) {
                        actionItem.setVisibility(View.GONE);
                    } else {
                        String deadline = questionnaire.getExpirationDate();
                        if (StringUtils.isEmpty(deadline)) {
                            actionItem.setVisibility(View.GONE);
                            return;
                        }

                        Date now = new Date();
                        Date deadlineDate = DateUtils.parseDate(context, deadline);
                        if (deadlineDate == null) {
                            actionItem.setVisibility(View.GONE);
                            return;
                        }

                        // Date.before is strict, so a deadline equal to now still counts as open.
                        if (deadlineDate.before(now)) {
                            actionItem.setVisibility(View.GONE);
                            return;
                        }
                        
                        List<GroupMessage.ApprovalItem> approval = gm.getApproval();
                        if (approval == null || approval.isEmpty()) {
                            actionItem.setVisibility(View.GONE);
                            return;
                        }

                        // Only the first approval entry is checked. If it belongs to the current
                        // user, the action hides.
                        GroupMessage.ApprovalItem item = approval.get(0);
                        if (item != null && StringUtils.matches(item.getPersonId(), currentUserId)) {
                            actionItem.setVisibility(View.GONE);
                            return;
                        }
                        
                        key.setText(R.string.instant_encourage);
                    }
                }
            } else if ("1069".equals(type)) {
                if (responsibility || "2".equals(groupType) ||
                        StringUtils.areEqual(from, currentUserId) || Constants.EnableState.enabled.intValue() == gm.getReaded()) {
                    key.setText(R.string.praxis_action_detail);
                } else {
                    key.setText(R.string.praxis_start_question);
                }
            } else if ("1047".equals(type)) {
                boolean completed = responsibility ||
                        StringUtils.areEqual(from, currentUserId) ||
                        Constants.EnableState.enabled.intValue() == gm.getReaded();
                // Outside key "2" a parent counts as done. Under key "2", group type "2" counts
                // instead.
                if (!"2".equals(currentKey)) {
                    completed = completed || isRelation;
                } else {
                    completed = completed || "2".equals(groupType);
                }
                if (completed) {
                    key.setText(R.string.praxis_action_detail);
                } else {
                    key.setText(R.string.praxis_start_question);
                }
            } else if ("1018".equals(type) || "1013".equals(type)) {
                boolean hasQuestion = hasQuestionAnswer(gm);
                if (responsibility || hasQuestion) {
                    key.setText(R.string.praxis_action_detail);
                } else {
                    key.setText(R.string.praxis_start_question);
                }
            } else if ("1290".equals(type)) {
                // Parents always see the detail label.
                if (isRelation) {
                    key.setText(R.string.action_message_detail);
                } else {
                    List<GroupMessage.ApprovalItem> items = gm.getApproval();
                    boolean has = false;
                    // An empty approval list hides the item. A non-empty list sets the feedback
                    // label only when the current user is one of the approvers.
                    if (Utility.isNotEmpty((Collection) items)) {
                        for (GroupMessage.ApprovalItem item : items) {
                            // getPersonId() is dereferenced, so every approval entry must carry a
                            // person id.
                            if (item.getPersonId().equals(currentUserId)) {
                                has = true;
                                break;
                            }
                        }
                    } else {
                        actionItem.setVisibility(View.GONE);
                    }
                    if (has)
                        key.setText(R.string.immediately_fellback);
                }
            } else if ("1044".equals(type)) {
                int readed = gm.getReaded();
                // The encourage label is for a viewer who is not responsible, not the sender and
                // has not read it. Everyone else sees already_encourage.
                if (!responsibility && !StringUtils.areEqual(from, currentUserId) && Constants.EnableState.enabled.intValue() != readed) {
                    ActivityInfo info = gm.getMsgJsonObject();
                    // With no msg object the deadline check is skipped and the encourage label
                    // shows. An empty, unparseable or past deadline hides the item.
                    if (null != info) {
                        String dateStr = info.getDeadline();
                        if (StringUtils.isEmpty(dateStr)) {
                            actionItem.setVisibility(View.GONE);
                            return;
                        }
                        Date now = new Date();
                        Date date = DateUtils.parseDate(context, dateStr);
                        if (date == null || date.before(now)) {
                            actionItem.setVisibility(View.GONE);
                            return;
                        }
                    }
                    key.setText(R.string.instant_encourage);
                } else {
                    key.setText(R.string.already_encourage);
                }
            } else if ("1004".equals(type)
                    || "1003".equals(type)
                    || "1064".equals(type)
                    || "1062".equals(type)
                    || "1080".equals(type)
                    || "1079".equals(type)
                    || "106501".equals(type)
                    || "1087".equals(type)
                    || "1095".equals(type)
                    || "1106".equals(type)
                    || "1126".equals(type)
                    || "1128".equals(type)
                    || "1109".equals(type)
                    || "116401".equals(type)
                    || "104901".equals(type)
                    || "1123".equals(type)
                    || "1058".equals(type)
                    || "url".equals(gm.getMsgType()) //外链
                    || "1198".equals(type)
                    || "123701".equals(type)
                    || "121601".equals(type)
                    || "1228".equals(type)
                    || "1248".equals(type)
                    || "124401".equals(type)
                    || "1169".equals(type)
                    || CommUtils.isSpecialType(type)
                    || CommUtils.isRestrictedAction(type, gm)
                    || "124201".equals(type)
                    || "1096".equals(type)
                    || "1138".equals(type)
                    || "128302".equals(type)
                    || "1233".equals(type)
                    || "1232".equals(type)
                    || "128401".equals(type)
                    || "125201".equals(type)
                    || "128801".equals(type)
                    || "1245".equals(type)
                    || "1193".equals(type)
                    || "1286".equals(type)
                    || "130701".equals(type)
                    || "1163".equals(type)
                    || "131601".equals(type)
                    || "131501".equals(type)
                    || "132501".equals(type)
                    || "1313".equals(type)
                    || "1312".equals(type)
                    || "1326".equals(type)
                    || "132901".equals(type)
                    || "133501".equals(type)
                    || "1348".equals(type)
                    || "135303".equals(type)
                    || "135302".equals(type)
                    || "135301".equals(type)
                    || "1157".equals(type)
                    || "115006".equals(type)
                    || "115007".equals(type)
                    || "115002".equals(type)
                    || "1040".equals(type)
                    || "128502".equals(type)
                    || (StringUtils.isNotEmpty(type) && type.startsWith("1400"))
                    || type.startsWith("1400")
                    || "1356".equals(type)
                    || "1354".equals(type)
                    || "1358".equals(type)
                    || "1357".equals(type)
                    || "1359".equals(type)
                    || "1360".equals(type)
                    || "1361".equals(type)
                    || "1355".equals(type)
            ) {
                // Order matters here. Any message whose msgType is url, or whose type
                // CommUtils.isSpecialType or isRestrictedAction accepts, gets the detail label in
                // this branch, even if a later branch names its type.
                key.setText(R.string.action_message_detail);
            } else if ("1181".equals(type)) {
                key.setText(R.string.read_model_essay_now);
            } else if ("1186".equals(type)) {
                String json = gm.getMsgJson();
                String appraiseText = gm.getRemark();
                if (StringUtils.isNotEmpty(json)) {
                    ActivityInfo info = JsonUtils.getGson().fromJson(json, ActivityInfo.class);
                    Message.AppraiseInfo appraiseInfo;
                    if (StringUtils.isNotEmpty(appraiseText)) {
                        appraiseInfo = Message.AppraiseInfo.parse(appraiseText);
                    } else {
                        appraiseInfo = null;
                    }
                    // Check mode means mode "1". info must be non-null, since getMode() is called
                    // without a check.
                    boolean checkMode = "1".equals(info.getMode());
                    boolean readed = Constants.EnableState.enabled.intValue() == gm.getReaded();
                    int textRes = R.string.recitation_action_check_answer;
                    if (checkMode) {
                        // In check mode, only a viewer who is not in group type "2", not a parent
                        // and not the sender can get the submit label. Everyone else keeps
                        // check_answer.
                        if (!"2".equals(groupType) && !isParent && !StringUtils.areEqual(from, currentUserId)) {
                            if ("3".equals(groupType) && appraiseInfo != null) {
                                List<PraiseInfo> praiseItems = appraiseInfo.getItems();
                                // With a parsed remark in group "3", submit shows while the viewer
                                // has not submitted and there are praise items or the message is
                                // unread.
                                if ((!Utility.isEmpty((Collection) praiseItems) || !readed) && !hasSubmitted(praiseItems, currentUserId)) {
                                    textRes = R.string.recitation_submit_title;
                                }
                            } else if (!readed) {
                                textRes = R.string.recitation_submit_title;
                            }
                        }
                    } else {
                        String extensionType = gm.getExtensionType();
                        // The three viewer checks form one && group, which is OR-ed with a
                        // non-empty extension type.
                        if (!"2".equals(groupType) && !isParent && !StringUtils.areEqual(from, currentUserId)
                                || !StringUtils.isEmpty(extensionType)) {
                            if (!StringUtils.isNotEmpty(extensionType)) {
                                // Only a qualifying viewer without an extension type gets here. It
                                // hides actionAnchor, not actionItem, and returns before any label
                                // is set.
                                actionAnchor.setVisibility(View.GONE);
                                return;
                            }
                            textRes = R.string.recitation_check_recite_score;
                        } else {
                            textRes = R.string.recitation_publish_recite_score;
                        }
                    }
                    key.setText(textRes);
                }
            } else if ("1127".equals(type)) {
                int readed = gm.getReaded();
                // Disabled readed shows encourage, enabled shows detail, and any other value
                // clears the label.
                key.setText(Constants.EnableState.disabled.equals(Integer.valueOf(readed))
                        ? context.getString(R.string.instant_encourage)
                        : Constants.EnableState.enabled.equals(Integer.valueOf(readed))
                        ? context.getString(R.string.action_message_detail) : "");
            } else if ("1257".equals(type)) {
                int readed = gm.getReaded();
                // This works like 1127, but any other readed value shows the remark instead.
                key.setText(Constants.EnableState.disabled.equals(Integer.valueOf(readed))
                        ? context.getString(R.string.immediately_relay)
                        : Constants.EnableState.enabled.equals(Integer.valueOf(readed))
                        ? context.getString(R.string.action_message_detail)
                        : StringUtils.nullToEmpty(gm.getRemark()));
            } else if ("1255".equals(type)) {
                // Under a type-five key, the action is hidden for viewers who are neither sender
                // nor parent. currentUserId must be non-null here.
                if (CommUtils.isTypeFive(currentKey) && !currentUserId.equals(gm.getFromUserId()) && !isParent) {
                    ViewUtil.hide(actionItem);
                    return;
                }
                int readed = gm.getReaded();
                key.setText(Constants.EnableState.disabled.equals(Integer.valueOf(readed))
                        ? context.getString(R.string.immediately_clock)
                        : Constants.EnableState.enabled.equals(Integer.valueOf(readed))
                        ? context.getString(R.string.action_message_detail)
                        : StringUtils.nullToEmpty(gm.getRemark()));
            } else if ("1260".equals(type)) {
                int readed = gm.getReaded();
                // Disabled shows feedback, and enabled shows detail. In group "3", readed 2 also
                // shows detail. Any other value shows the count format with the remark. Example:
                // group "2" with readed 2 gives the count format, while group "3" with readed 2
                // gives detail.
                key.setText(Constants.EnableState.disabled.equals(Integer.valueOf(readed))
                        ? context.getString(R.string.immediately_fellback)
                        : !Constants.EnableState.enabled.equals(Integer.valueOf(readed)) && (!"3".equals(groupType) || readed != 2)
                        ? context.getString(R.string.feedback_count_fmt, StringUtils.nullToEmpty(gm.getRemark()))
                        : context.getString(R.string.action_message_detail));
            } else if ("1187".equals(type)) {
                // MessageActionHelper gets this holder and sets the label itself; nothing else in
                // this method touches it.
                MessageActionHelper.bindAction(context, this, gm, groupType, isParent);
            } else if ("1208".equals(type)) {
                boolean readed = Constants.EnableState.enabled.intValue() == gm.getReaded();
                // The dictate label is for a viewer outside group "2" who is not responsible, not
                // the sender and has not read it.
                if (!responsibility && !readed && !"2".equals(groupType) && !StringUtils.areEqual(from, currentUserId)) {
                    key.setText(R.string.dictate_immediately);
                } else {
                    key.setText(R.string.action_message_detail);
                }
            } else if ("1192".equals(type)) {
                key.setText(R.string.summary_evaluation_action);
            } else if ("1094".equals(type)) {
                String json = gm.getMsgJson();
                if (StringUtils.isEmpty(json)) {
                    // This hides actionAnchor rather than actionItem. An empty msgJson, a failed
                    // parse or a missing scheme count all end here.
                    actionAnchor.setVisibility(View.GONE);
                    return;
                }
                Contract contract = Contract.parse(json);
                if (contract == null || contract.getSchemeCount() == null) {
                    actionAnchor.setVisibility(View.GONE);
                    return;
                }
                key.setText(context.getString(R.string.quoted_price_scheme_fmt,
                        String.valueOf(contract.getSchemeCount())));
            } else if ("1033".equals(type)) {
                // Visibility required the sender, so the else below is the sender after expiry.
                // With no extension it shows a greyed, unclickable label; with one, the item
                // hides.
                if (StringUtils.areEqual(gm.getFromUserId(), currentUserId) && !DateUtils.isExpired(context, gm.getCreateTime())) {
                    if ("1".equals(gm.getMsgType())) {
                        key.setText(R.string.come_off_work);
                    } else {
                        key.setText(R.string.sign_out);
                    }
                } else {
                    String sign_out = gm.getExtension();
                    if (StringUtils.isEmpty(sign_out)) {
                        if ("1".equals(gm.getMsgType())) {
                            key.setText(R.string.un_come_off_work);
                        } else {
                            key.setText(R.string.un_sign_out);
                        }
                        key.setTextColor(context.getResources().getColor(R.color.second_text_color));
                        UIAction.setBackground(actionItem, R.drawable.bg_card_action_item_normal);
                        actionItem.setOnClickListener(null);
                    } else {
                        actionItem.setVisibility(View.GONE);
                    }
                }
            } else if ("1002".equals(type)) {
                if (HomeworkActionHelper.isSpecialSubject(gm)) {
                    int readed = gm.getReaded();
                    if (responsibility || "2".equals(groupType) ||
                            StringUtils.areEqual(from, currentUserId) || Constants.EnableState.enabled.intValue() == readed) {
                        key.setText(R.string.recite_action);
                        // Binding writes actionStatus onto the message itself: "7" for the recite
                        // label, "6" for online recite, and null when hidden. Whatever reads
                        // actionStatus sees the value from the latest bind.
                        gm.setActionStatus("7");
                    } else {
                        // Outside the completed case, an overdue and flagged message still gets
                        // the recite label. Overdue and unflagged hides the item with empty text,
                        // and not overdue offers online recite.
                        if (HomeworkActionHelper.isOverdue(context, gm.getRemark())) {
                            if (HomeworkActionHelper.isFlagged(gm.getRemark())) {
                                key.setText(R.string.recite_action);
                                gm.setActionStatus("7");
                            } else {
                                key.setText("");
                                actionItem.setVisibility(View.GONE);
                                gm.setActionStatus(null);
                            }
                        } else {
                            key.setText(R.string.home_work_online_recite);
                            gm.setActionStatus("6");
                        }
                    }
                } else {
                    if (StringUtils.isEmpty(gm.getExtensionType())) {
                        key.setText(R.string.publish_home_work_grade);
                    } else
                        key.setText(R.string.home_work_grade);
                }
            } else if ("1059".equals(type)) {
                int readed = gm.getReaded();
                if (responsibility || StringUtils.areEqual(from, currentUserId) ||
                        Constants.EnableState.enabled.intValue() == readed || "2".equals(groupType)) {
                    key.setText(R.string.recite_detail);
                } else {
                    key.setText(R.string.action_start_recite);
                }
            } else if ("1075".equals(type)) {
                int readed = gm.getReaded();
                if (responsibility || StringUtils.areEqual(from, currentUserId) ||
                        Constants.EnableState.enabled.intValue() == readed || "2".equals(groupType)) {
                    key.setText(R.string.action_message_detail);
                } else {
                    key.setText(R.string.action_start_voice);
                }
            } else if ("1073".equals(type) || "1269".equals(type)) {
                key.setText(R.string.vc_lib_message_action_join_title);
            } else if ("1077".equals(type)) {
                // This is dereferenced without a check. The branch is reached only when the
                // visibility step saw a non-null object from getMsgJsonObject() with home type "1"
                // or "2". Any home type other than "2" gets the video label.
                ActivityInfo info = gm.getMsgJsonObject();
                String homeType = info.getHomeType();
                if ("2".equals(homeType)) {
                    String status = gm.getStatus();
                    if ("6".equals(status)) {
                        key.setText(R.string.vr_class_ended);
                    } else if ("3".equals(status)) {
                        key.setText(R.string.vr_class_living);
                    } else {
                        key.setText(R.string.vr_class_not_start);
                    }
                } else {
                    key.setText(R.string.vr_class_view_video);
                }
            } else if ("1089".equals(type) || "1093".equals(type)) {
                key.setText(R.string.view_book_read_task_detail);
            } else if ("1083".equals(type) || "1082".equals(type) || "1098".equals(type)) {
                key.setText(R.string.edit_visit_content);
            } else if ("1119".equals(type)) {
                key.setText(R.string.edit_server_content);
            } else if ("1120".equals(type)) {
                ActivityInfo.parse(gm.getMsgJson());
                key.setText(R.string.publish_add_commuter);
            } else if ("1129".equals(type)) {
                if (responsibility || isRelation || StringUtils.areEqual(gm.getFromUserId(), currentUserId) ||
                        gm.getReaded() == Constants.EnableState.enabled.intValue()) {
                    key.setText(R.string.action_message_detail);
                } else {
                    key.setText(R.string.submit_task_child_title);
                }
            } else if ("1005".equals(type) || "126401".equals(type) || "114401".equals(type)) {
                key.setText(R.string.publish_evaluate_content_title);
            } else if ("1136".equals(type)) {
                key.setText(R.string.action_message_detail);
            } else if ("114301".equals(type)) {
                key.setText(R.string.action_message_detail);
            } else if ("1122".equals(type)) {
                key.setText(R.string.action_message_detail);
            } else if ("1196".equals(type)) {
                int readed = gm.getReaded();
                // Integer.valueOf("1") is simply 1. Unless readed is 1 or currentKey is "5",
                // readed 0 shows the assess label and any other value hides the item.
                if (readed != Integer.valueOf("1").intValue() && (StringUtils.isEmpty(currentKey) || !"5".equals(currentKey))) {
                    if (readed == 0) {
                        key.setText(R.string.student_assess_action);
                    } else {
                        actionItem.setVisibility(View.GONE);
                    }
                } else {
                    key.setText(R.string.action_message_detail);
                }
            } else if ("108501".equals(type)) {
                key.setText(R.string.action_message_detail);
            } else if ("128101".equals(type)) {
                ActivityInfo activityInfo = gm.getMsgJsonObject();
                if (activityInfo != null) {
                    String startTime = activityInfo.getStartTime();
                    String stopTime = activityInfo.getStopTime();
                    if (StringUtils.isEmpty(startTime) || StringUtils.isEmpty(stopTime)) {
                        actionItem.setVisibility(View.GONE);
                        return;
                    }
                    Date startDate = DateUtils.parseDate(context, startTime);
                    Date stopDate = DateUtils.parseDate(context, stopTime);
                    Date now = new Date();
                    // The window is open strictly between start and stop, so now equal to either
                    // bound hides the action. A null info skips the window check and shows the
                    // detail label.
                    if (!now.after(startDate) || !now.before(stopDate)) {
                        actionItem.setVisibility(View.GONE);
                        return;
                    }
                }
                key.setText(R.string.action_message_detail);
            } else if ("1152".equals(type)) {
                key.setText(R.string.action_message_detail);
            } else if ("1153".equals(type) || "1155".equals(type)) {
                key.setText(R.string.action_message_detail);
            } else if ("1170".equals(type) || "121301".equals(type)) {
                key.setText(R.string.action_message_detail);
            } else if ("1178".equals(type)) {
                String notReadNum = gm.getRemark();
                if (notReadNum != null && notReadNum.equals("1")) {
                    key.setText(R.string.action_message_detail);
                    // Remark "2" hides only the label view, not the action item. The other two
                    // cases set the label visible again, since a reused holder may still have it
                    // hidden.
                    key.setVisibility(View.VISIBLE);
                } else if (notReadNum != null && notReadNum.equals("2")) {
                    key.setVisibility(View.GONE);
                } else {
                    key.setText(R.string.teacher_appraisal_start_appraisal);
                    key.setVisibility(View.VISIBLE);
                }
            } else if ("1185".equals(type)) {
                String extension = gm.getExtension();
                if (!StringUtils.isEmpty(extension)) {
                    Date endDate = DateUtils.parseDateTime(context, extension);
                    if (endDate == null) {
                        actionItem.setVisibility(View.GONE);
                        return;
                    }
                    Date now = new Date();
                    if (endDate.before(now)) {
                        actionItem.setVisibility(View.GONE);
                        return;
                    }
                    // This is reached only when the stored end time is not yet past. Readed 1
                    // shows cancel, and anything else shows sign.
                    key.setText(gm.getReaded() == Integer.valueOf("1").intValue() ? R.string.notice_board_cancel : R.string.notice_board_sign);
                } else {
                    actionItem.setVisibility(View.GONE);
                }
            } else if ("120601".equals(type)) {
                String kappkey = gm.getExtension();
                // An empty extension offers the new-client label, and any value switches to
                // detail.
                key.setText(StringUtils.isEmpty(kappkey) ? R.string.bid_new_client : R.string.bid_client_detail);
            } else if ("120602".equals(type)) {
                String kappkey = gm.getExtension();
                key.setText(StringUtils.isEmpty(kappkey) ? R.string.bid_new_agent : R.string.bid_agent_detail);
            } else if ("122104".equals(type)) {
                key.setText(R.string.back_room_action_text);
            } else if ("1327".equals(type) || "1352".equals(type)) {
                key.setText(R.string.sms_send_report);
            } else if ("122001".equals(type) || "121901".equals(type)) {
                List<GroupMessage.ApprovalItem> items = gm.getApproval();
                if (Utility.isNotEmpty((Collection) items)) {
                    // This compares against the UserInfo singleton's id, not the currentUserId
                    // argument.
                    String name = UserInfo.getInstance().getUserId();
                    for (GroupMessage.ApprovalItem item : items) {
                        String name1 = item.getPersonId();
                        boolean canDelete = false;
                        if (!StringUtils.isEmpty(name) && name.equals(name1)) {
                            canDelete = true;
                            key.setText(R.string.back_room_action_text);
                        }

                        if (!canDelete) {
                            actionItem.setVisibility(View.GONE);
                        }
                    }
                }

            } else if ("1265".equals(type)) {
                key.setText(R.string.action_message_detail);
            } else if ("123703".equals(type)) {
                String status = gm.getStatus();
                // Non-parents see the appeal label until status is "2".
                key.setText(!"2".equals(status) && !isParent ? R.string.appeal_hint : R.string.action_message_detail);
            } else if ("1324".equals(type)) {
                actionItem.setOnClickListener(null);
                String msgType = gm.getMsgType();
                // This is a status-only display, so the listener is cleared. A msgType other than
                // "-1", "0" or "1" leaves the label text as it was.
                if ("-1".equals(msgType)) {
                    key.setText(R.string.cloud_print_stauts_pared);
                } else if ("0".equals(msgType)) {
                    key.setText(R.string.cloud_print_stauts_pring);
                } else if ("1".equals(msgType)) {
                    key.setText(R.string.cloud_print_stauts_completed);
                }
            } else if ("1347".equals(type)) {
                String businessType = currentKey;
                // currentKey serves as the business type here. Keys that are neither type five nor
                // type two hide the action.
                if (CommUtils.isTypeFive(businessType)) {
                    key.setText(R.string.action_message_detail);
                } else if (CommUtils.isTypeTwo(businessType)) {
                    if (CommUtils.isSubTypeTwo(groupType)) {
                        key.setText(R.string.action_message_detail);
                    } else {
                        key.setText(gm.getReaded() == 0 ? R.string.immediately_clock : R.string.action_message_detail);
                    }
                } else {
                    actionItem.setVisibility(View.GONE);
                }
            } else if ("135304".equals(type)) {
                if (gm.getFromUserId().equals(currentUserId)) {
                    key.setText(R.string.action_message_detail);
                } else {
                    //是否订阅
                    String commentType = gm.getExtension();
                    if ("subscribed".equals(commentType)) {
                        key.setText(R.string.action_message_detail);
                    } else if ("unsubscribe".equals(commentType)) {
                        key.setText(R.string.subscribe_imm);
                    }
                }
            } else if ("1055".equals(type)) {
                String json = gm.getMsgJson();
                // The state stays 0 when msgJson is empty, fails to parse or has no state. Unless
                // the viewer sent the message, this falls to the enroll labels.
                int state = 0;
                if (StringUtils.isNotEmpty(json)) {
                    ActivityInfo info = ActivityInfo.parse(json);
                    if (info != null && null != info.getState()) {
                        state = info.getState();
                    }
                }

                // The sender, or anyone once state is 1, gets the result label. Others see
                // enrolled or not enrolled by readed.
                if (StringUtils.isSame(currentUserId, from) || StringUtils.areEqual(String.valueOf(state), "1")) {
                    key.setText(R.string.publish_enter_action_check_result);
                } else {
                    int readed = gm.getReaded();
                    if (Constants.EnableState.enabled.intValue() == readed) {
                        key.setText(R.string.publish_enter_action_has_enroll);
                    } else {
                        key.setText(R.string.publish_enter_action_un_enroll);
                    }
                }
            } else {
                // This is the fallback for visible types with no branch above. Disabled or enabled
                // readed picks the label; any other value leaves the text unchanged.
                int readed = gm.getReaded();
                if (Constants.EnableState.disabled.intValue() == readed) {
                    key.setText(R.string.my_enroll_title);
                } else if (Constants.EnableState.enabled.intValue() == readed) {
                    key.setText(R.string.cancel_enroll_title);
                }
            }
        } else if (showRelatedAction) {
            View actionItem = getTertiaryActionView(true);
            if (actionItem != null) {
                // This path runs only when the type rules left the action hidden. An empty related
                // JSON, or one that fails to parse, hides the item.
                String relatedJson = gm.getRelatedJson();
                if (!StringUtils.isEmpty(relatedJson)) {
                    GroupMessage.RelatedInfo relatedInfo = GroupMessage.RelatedInfo.parse(relatedJson);
                    if (relatedInfo == null) {
                        actionItem.setVisibility(View.GONE);
                        return;
                    }
                    actionItem.setVisibility(View.VISIBLE);
                    actionItem.setTag(gm);
                    actionItem.setOnClickListener(actionItemClick);
                    ((TextView) actionItem.findViewById(R.id.key)).setText(StringUtils.nullToEmpty(relatedInfo.name));
                } else {
                    actionItem.setVisibility(View.GONE);
                }
            }
        } else {
            View actionItem = getTertiaryActionView(false);
            if (actionItem != null) {
                actionItem.setVisibility(View.GONE);
            }
        }
    }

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

    private ColorClickableSpan.OnSpanClickListener clickListener;

    /**
     * 按可显示的行数截断正文，超出的部分显示在 multiTextView 中
     */
    public void bindTextLines(final Context context, final String userId, GroupMessage message, final int lineLimit, final boolean delay) {
        // Types 1163 and 1161 show line-limited body text, 115002 shows book details, and every
        // other type hides the body.
        String sendMsgType = message.getType();
        if("1163".equals(sendMsgType)||"1161".equals(sendMsgType)){
            // 已记录的单行字数，用来直接按字数截断
            float styleCount = UserPreferences.getStyleCharSingleLineFloatCount(context,userId);
            // The cut point is the cached characters-per-line for this user times the line budget.
            // For example, 12.5 characters per line and 7 lines give ceil(87.5) = 88 characters. A
            // cached value of 0 gives 0, which falls through to measuring the laid-out text
            // instead.
            int charCount = (int) Math.ceil(styleCount*lineLimit);
            if(charCount>0){
                String content = message.getContent();
                content = StringUtils.toSafeString(content);
                if(StringUtils.isEmpty(content)){
                    mainText.setText("");
                    multiTextView.setVisibility(View.GONE);
                }else
                if(Utility.getTextLength(content)<charCount){
                    mainText.setText(content);
                    multiTextView.setVisibility(View.GONE);
                }else{
                    mainText.setVisibility(View.VISIBLE);
                    mainText.setText(Utility.subText(content,0,charCount));
                    mainText.setMaxLines(lineLimit);
                    if(charCount<Utility.getTextLength(content)){
                        String remainText = Utility.subText(content,charCount+1,Utility.getTextLength(content));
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
                // A budget of zero or less, as when actionText takes 7 or more lines, skips
                // truncation and shows the full content.
                if (lineLimit > 0) {
                    if (delay) {
                        // Line count and layout exist only after measuring, so the read is delayed
                        // to give the TextView time to lay out the full content.
                        mainText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final int lineCount2 = mainText.getLineCount();
                                if (lineCount2 > lineLimit) {
                                    // This is the offset of the first character of the 0-based
                                    // line lineLimit, where the allowed lines end. Text before it
                                    // stays in mainText and the rest moves to multiTextView.
                                    int index = mainText.getLayout().getLineStart(lineLimit);
                                    String str = mainText.getText().toString();
                                    String sub = str.substring(0,index);
                                    mainText.setText(sub);
                                    // 记录单行字数，供下次直接截断
                                    float thisCount = (float)Utility.getTextLength(mainText.getText())/lineLimit;
                                    float styleCount = UserPreferences.getStyleCharSingleLineFloatCount(context, userId);
                                    // The cache only grows. It is written when unset (0) or when
                                    // this message fit more characters per line than any earlier
                                    // one, so later direct cuts use the widest line seen so far.
                                    if(styleCount == 0 || styleCount < thisCount) {
                                        UserPreferences.setStyleCharSingleLineFloatCount(context, userId, thisCount);
                                    }
                                    if(index<str.length()){
                                        String remainText = str.substring(index,str.length()-1);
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
                        // Without the delay, the check waits for the next layout pass instead.
                        mainText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                final int lineCount2 = mainText.getLineCount();
                                if (lineCount2 > lineLimit) {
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
                                        String remainText = str.substring(index,str.length()-1);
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
                                // This runs on every path so the truncated text's own relayout
                                // does not trigger another cut.
                                mainText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });
                    }
                }
            }

        } else if("115002".equals(sendMsgType)){
            String json = message.getMsgJson();
            if (StringUtils.isEmpty(json)) {
                mainText.setVisibility(View.GONE);

            } else {
                BookPage.BookInfo bookInfo = BookPage.BookInfo.parseBookInfo(json);
                // A failed parse hides the body the same way an empty JSON string does.
                if(bookInfo == null){
                    mainText.setVisibility(View.GONE);
                }else{
                    mainText.setVisibility(View.VISIBLE);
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
        // There is nothing to bind into without the main text view.
        if (mainText == null) {
            return;
        }
        if (actionText != null) {
            // actionText's line count is valid only after it has been laid out, so the body's
            // budget is computed in a posted runnable.
            actionText.post(new Runnable() {
                @Override
                public void run() {
                    // 正文与 actionText 共用 7 行
                    int lineCount1 = actionText.getLineCount();
                    // For example, a 2-line actionText leaves 5 lines for the body.
                    int lineLimit = 7 - lineCount1;
                    bindTextLines(context, userId, message, lineLimit, delay);
                }
            });
        } else {
            // Without actionText the body gets all 7 lines.
            bindTextLines(context, userId, message, 7, delay);
        }
    }

    /** True when one of the praise items is the viewer's own entry. */
    private static boolean hasSubmitted(List<PraiseInfo> items, String userId) {
        if (items == null || userId == null) {
            return false;
        }
        for (PraiseInfo item : items) {
            if (item != null && item.getUserId() != null && userId.equals(String.valueOf(item.getUserId()))) {
                return true;
            }
        }
        return false;
    }

    public void setListener(ColorClickableSpan.OnSpanClickListener l) {
        clickListener = l;
    }

    public void setLineLimit(int i){
        displayMode = i;
    }

    /**
     * Forwards clicks to the CategoryClickListener stored as a tag on the clicked view. Nothing
     * happens if the tag or the message is missing.
     */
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

    /**
     * Forwards clicks with the group id and name to the OnGroupNameClickListener stored as a tag
     * on the clicked view. Nothing happens if the tag is missing.
     */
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

        String[] formatArray(GroupMessage m, String text);
    }

}
