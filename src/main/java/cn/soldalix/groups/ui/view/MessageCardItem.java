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

/**
 * 消息布局
 */
public class MessageCardItem extends RecyclerView.z {

    public View headerView;
    private View contentContainerView;
    private View contentLayout;
    private ImageView avatarView;
    private TextView titleView;
    public View footerView;
    public ImageButton encourageButton;
    public PraiseShowView praiseShowView;
    private View dividerTop;
    public View actionLayout, bottomView2;
    public SingleImageView singleImageView2;
    public ImageView avatarImage;

    private int displayMode;
    private boolean highlighted;
    private Type dataType;
    private ColorClickableSpan.OnSpanClickListener spanClickListener;
    public ViewStub singleImageStub;
    public interface TextFormatter {
        CharSequence format2(GroupMessage msg, CharSequence source);
    }
    public ViewStub revisionImagesStub;
    public ViewStub revisionVideoStub;

    public ViewStub approvalStub2;

    private String currentType;

    public ViewStub actionItemsStub;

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
                            MentionSpan.MentionLink.OnMentionClickListener mentionListener,
                            ReplyListView.ReplyAudioListener listeners,
                            ArrayList<String> uris,
                            d.d.a.b.m.a_2 option,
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
            ReturnView returnView= isHaveReturn(true);
            if (returnView!=null){
                returnView.bind(msg,myGroupMemberId,click);
            }
        }else {
            View v = isHaveReturn(false);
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
                actionItemsView.clearItems();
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
        if (praises != null && !praises.isEmpty() && !MessageManager.isSpecialCode(msg.getType()) &&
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
                               int textLength, LinkTextHelper.LinkSpan.OnLinkClickListener approvalInfoGroup, MentionSpan.MentionLink.OnMentionClickListener clickListener, ExpandTextLayout.ExpandListener expand,
                               ArrayList<String> collapseCount, String front, boolean expandable, View.OnClickListener listener, int maxRows,
                               TextFormatter format, String typeIcon) {
        // Integer.MAX_VALUE means that no text color is applied.
        bindExpandTextWithMax(fragment, message, context, textLength, approvalInfoGroup, clickListener, expand, collapseCount, front, expandable, listener,
                maxRows, format,  Integer.MAX_VALUE, typeIcon);
    }



    public void bindExpandTextWithMax(android.support.v4.app.Fragment fragment, GroupMessage message, Context context,
                               int textLength, LinkTextHelper.LinkSpan.OnLinkClickListener approvalInfoGroup, MentionSpan.MentionLink.OnMentionClickListener clickListener, ExpandTextLayout.ExpandListener expand,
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
                        if (MessageManager.isSpecialCode(message.getType())) {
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
     * 构造消息内容
     * @param format 内容格式化回调接口
     */
    private CharSequence buildContent(Context context, GroupMessage msg, int textLength, String s, TextFormatter format, boolean isRevision) {
        String type = msg.getType();
        // Revision content and normal content are cached separately on the message, so building
        // one does not overwrite the other.
        CharSequence content = isRevision ? msg.getRevisionParsedContent() : msg.getParsedContent();
        if (content == null) {
            if (format != null) {
                content = format.format2(msg, s);
            } else {
                if (MessageManager.isSpecialCode(msg.getType())) {
                    content = Utility.removeFaceTags(s).replaceAll("\n+", "\n").trim();
                } else {
                    content = Utility.removeFaceTags(s).trim();
                }
            }
            // Unlike bindExpandTextWithMax, these three types are returned with their highlighted
            // first line rather than hidden.
            if ("1005".equals(type) || "126401".equals(type) || "114401".equals(type)) {
                CharSequence s1 = trimToFirstLine(content);
                boolean isTitleRed = hasNegativeCategoryValue(msg);
                s1 = Utility.buildHighlightText(context, s1, msg.getMsgId(), textLength, isTitleRed);
                content = s1;
            } else {
                    content = Utility.buildTruncatedText(context, content, textLength);
            }
            // Links are added before caching, so the cached text already contains them.
            // bindExpandTextWithMax does not add links.
            content = LinkifyHelper.linkify(context, content);
            if (isRevision) {
                msg.setRevisionParsedContent(content);
            } else {
                msg.setParsedContent(content);
            }
        }

        if ("1181".equals(type)
                && !StringUtils.isEmpty(content.toString())
                && content.toString().contains("\r")) {
            content = content.toString().replaceAll("\\r", "\n");
        } else if (!"108501".equals(type) && !"106501".equals(type) && !"1104".equals(type)
                && !"1287".equals(type) && !"1291".equals(type)) {
            if ("120903".equals(type) && StringUtils.isNotEmpty(msg.getTitle())) {
                content = context.getString(R.string.panorama_moment_content_fmt, msg.getTitle(), content);
            } else if ("120901".equals(type) && StringUtils.isNotEmpty(msg.getTitle())) {
                content = context.getString(R.string.panorama_moment_content_fmt, msg.getTitle(), content);
            } else if ("1265".equals(type) && StringUtils.isNotEmpty(msg.getTitle())) {
                content = msg.getTitle()+"\n"+content;
            } else if ("1266".equals(type)) {
                Contract m3Contract = Contract.fromJson36(msg.getMsgJson());
                m3Contract.messageGroupNumber = msg.getGroupNumber();
                SpannableStringBuilder c =new SpannableStringBuilder();
                // The builder is assigned before anything is appended, so every line appended
                // below ends up in the returned content.
                content = c;
                if(StringUtils.isNotEmpty(m3Contract.getAgentName())) {
                    c.append(context.getString(R.string.agent_name_fmt, m3Contract.getAgentName()));
                    c.append("\n");
                }
                if(StringUtils.isNotEmpty(m3Contract.getClientName())) {
                    c.append(context.getString(R.string.client_name_fmt, m3Contract.getClientName()));
                    c.append("\n");
                }
                if(StringUtils.isNotEmpty(m3Contract.getProjectName())){
                    c.append(context.getString(R.string.project_name_fmt, m3Contract.getProjectName()));
                    c.append("\n");
                }
                SpannableString span = new SpannableString( context.getString(R.string.yuan_and_discount_fmt, m3Contract.requestPrice, m3Contract.discount) );
                span.setSpan( new ColorClickableSpan(m3Contract, spanClickListener), 0,span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                c.append(span);
                c.append("\n");
                c.append(context.getString(R.string.special_clause_name_fmt, msg.getContent()));
            } else if ("1006".equals(type)) {
                SpannableString spannableString = new SpannableString(content);
                String value = msg.getCategoryName();
                if (!TextUtils.isEmpty(value)) {
                    int index = content.toString().indexOf(value);
                    spannableString.setSpan(new ColorClickableSpan(Integer.valueOf(R.string.notice_type), spanClickListener), index, index + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    content = spannableString;
                }
            }
        } else {
            content = buildSummary(context, content, type, msg);
        }
        return content;
    }

    /**
     * Only a plain String is cut at its first newline. A Spanned returned by a TextFormatter is
     * kept whole. For example, "a\nb" becomes "a", and a string without a newline is returned
     * unchanged.
     */
    private CharSequence trimToFirstLine(CharSequence content) {
        if (content instanceof String) {
            String temp = (String) content;
            int index = temp.indexOf("\n");
            if (index != -1) {
                content = temp.substring(0, index);
            }
        }
        return content;
    }

}
