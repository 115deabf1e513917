package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DeliveryOrderResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.WorkOrder;
import cn.soldalix.groups.utils.ColorClickableSpan;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This holds the views of one message card and builds its summary text. Built summaries are stored
 * on the GroupMessage for reuse.
 */
public class MessageViewHolder extends RecyclerView.z {

    private ColorClickableSpan.OnSpanClickListener clickListener;

    private ImageView avatarView;

    private View actionItem;

    private boolean highlighted;

    public View headerView;

    public ExpandTextLayout contentLayout2;

    public ImagesView imagesView2;

    public MessageAudiosView audiosView2;

    public SingleImageView singleImageView2;

    public View contentLayout;

    public ImageView redLeftTopMark;

    public ViewStub actionStub3;

    private TextView titleView;

    public ViewStub attachmentsStub2;

    /**
     * 格式化消息摘要。
     *
     */
    public interface TextFormatter {

        /**
         * 格式化给定的消息摘要
         *
         * @param msg 消息对象
         * @param s 消息摘要文本
         * @return 格式化后的消息摘要文本
         */
        CharSequence format(GroupMessage msg, CharSequence s);
    }

    /**
     * Builds the client, channel and contract links shown above the summary. An empty message JSON
     * returns s unchanged. Types 1104, 1287 and 1291 get the contract line; every other type goes
     * through buildClientText.
     */
    public CharSequence buildSummary(Context context, CharSequence s, String type, GroupMessage msg) {
        String json = msg.getMsgJson();
        if (StringUtils.isEmpty(json)) {
            return s;
        }
        // A body that is not a JSON object throws here, before any type check. This applies even
        // to type 1104, which parses the text again separately.
        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
        Long clientId = null;
        Long agentId = null;
        Long contractId = null;
        String clientName = null;
        String agentName = null;
        String contractName = null;
        String name = null;
        if ("1104".equals(type)) {
            DeliveryOrderResp d = DeliveryOrderResp.parseJson(json);
            if (d != null) {
                DeliveryOrderResp.DeliveryDetail detail = d.getDelivery();
                if (detail != null) {
                    clientId = detail.getClientId();
                    clientName = detail.getClientName();
                    // The delivery detail holds agentId as a string. A non-numeric value leaves
                    // agentId null, and the channel line is still shown when agentName is set.
                    try {
                        if (StringUtils.isNotEmpty(detail.getAgentId())) {
                            agentId = Long.valueOf(detail.getAgentId());
                        }
                    } catch (NumberFormatException e) {
                    }
                    agentName = detail.getAgentName();
                    contractId = detail.getContractId();
                    contractName = detail.getContractName();
                }
            }
        } else {
            clientId = Utility.hasJsonKey(jsonObject, "clientId") ? jsonObject.get("clientId").getAsLong() : null;
            clientName = Utility.hasJsonKey(jsonObject, "clientName") ? jsonObject.get("clientName").getAsString() : null;
            agentId = Utility.hasJsonKey(jsonObject, "agentId") ? jsonObject.get("agentId").getAsLong() : null;
            agentName = Utility.hasJsonKey(jsonObject, "agentName") ? jsonObject.get("agentName").getAsString() : null;
            contractId = Utility.hasJsonKey(jsonObject, "contractMsgId") ? jsonObject.get("contractMsgId").getAsLong() : null;
            contractName = Utility.hasJsonKey(jsonObject, "contractName") ? jsonObject.get("contractName").getAsString() : null;
            name = Utility.hasJsonKey(jsonObject, "name") ? jsonObject.get("name").getAsString() : null;
        }
        // Missing names become "" so the isEmpty checks in the builders drop those lines instead
        // of failing on null.
        if (name == null) {
            name = "";
        }
        if (clientName == null) {
            clientName = "";
        }
        if (agentName == null) {
            agentName = "";
        }
        if (contractName == null) {
            contractName = "";
        }
        // Only these types show a contract link. The others may show the contract name as plain
        // text.
        if ("1104".equals(type)
                || "1287".equals(type)
                || "1291".equals(type)) {
            return buildClientTextWithContract(context, contentLayout2, s, clientName, agentName, clientId,
                    agentId, contractName, contractId);
        }
        // The generic "name" field is passed in the contract-name slot and contractMsgId in the
        // contract-id slot. buildClientText shows that name only for type 106501.
        return buildClientText(context, contentLayout2, s, clientName, agentName, clientId,
                agentId, name, contractId,msg);
    }

    /**
     * 创建客户Client信息文本。
     *
     * @param context 当前的上下文
     * @param contentLayout2 文本内容控件
     * @param s 文本内容
     * @param clientName 客户名称
     * @param agentName 渠道商名称
     * @param clientId 客户id
     * @param agentId 渠道商id
     * @param receiptName 合同名称
     * @param receiptId 合同id
     * @param msg 消息对象
     * @return 格式化的文本内容
     */
    private CharSequence buildClientText(Context context, ExpandTextLayout contentLayout2,
                                         CharSequence s, String clientName, String agentName,
                                         Long clientId, Long agentId, String receiptName,
                                         Long receiptId, GroupMessage msg) {
        // A null message gives null, not s.
        if (msg == null) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // For type 108501 the first line of s, newline included, is moved out of s and into the
        // front of the result. s is edited in place, so the caller's builder loses that line. With
        // "Title\nBody" the result starts "Title\n" and s keeps "Body". With no newline, indexOf
        // gives -1, index becomes 0, and nothing moves.
        if ("108501".equals(msg.getType())){
            if (s instanceof SpannableStringBuilder) {
                SpannableStringBuilder sbuilder = (SpannableStringBuilder) s;
                String str1 = sbuilder.toString();
                int index = str1.indexOf("\n");
                index = index + 1;//加1是为了将换行符也一并移除
                String subStr1 = str1.substring(0, index);
                builder.append(subStr1);
                sbuilder.replace(0, index, "");
            }
        }else if ("106501".equals(msg.getType())){
            // Type 106501 always adds the contract-name line, even when the name is "". The line
            // then has a label with no value.
            builder.append(context.getString(R.string.compact_name_hint));
            builder.append("：");
            builder.append(receiptName);
            builder.append("\n");
        }

        if (!StringUtils.isEmpty(clientName)) {
            builder.append(context.getString(R.string.publish_sign_client));
            builder.append("：");
            appendLinkSpan(context, clientName, builder, clickListener, contentLayout2.getTextView(), R.string.publish_sign_client);
            // The span from appendLinkSpan carries the same resource id used as the tag key here.
            // That pairs each link with the id stored under that key. The id may be null when the
            // name is present.
            contentLayout2.getTextView().setTag(R.string.publish_sign_client, clientId);
        }

        if (!StringUtils.isEmpty(agentName)) {
            builder.append(context.getString(R.string.crm_client_info_v1p1_channel));
            builder.append("：");
            appendLinkSpan(context, agentName, builder, clickListener, contentLayout2.getTextView(), R.string.crm_client_info_v1p1_channel);
            contentLayout2.getTextView().setTag(R.string.crm_client_info_v1p1_channel, agentId);
        }
        // For 108501 the extension line comes after the client and channel links, and the rest of
        // s follows it.
        if ("108501".equals(msg.getType())){
            builder.append(StringUtils.nullToEmpty(msg.getExtension()));
            builder.append("\n");
        }
        builder.append(s);
        return builder;
    }

    /**
     * 创建构件Project信息文本。
     * @param context 当前的上下文
     * @param contentLayout2 文本内容控件
     * @param s 文本内容
     * @param clientName 客户名称
     * @param agentName 渠道商名称
     * @param clientId 客户id
     * @param agentId 渠道商id
     * @param receiptName 合同名称
     * @param receiptId 合同id
     * @return 格式化的文本内容
     */
    private CharSequence buildClientTextWithContract(Context context, ExpandTextLayout contentLayout2,
                                         CharSequence s, String clientName, String agentName,
                                         Long clientId, Long agentId, String receiptName,
                                         Long receiptId) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        if (!StringUtils.isEmpty(clientName)) {
            builder.append(context.getString(R.string.publish_sign_client));
            builder.append("：");
            appendLinkSpan(context,clientName,builder,clickListener,contentLayout2.getTextView(),R.string.publish_sign_client);
            contentLayout2.getTextView().setTag(R.string.publish_sign_client,clientId);
        }

        if (!StringUtils.isEmpty(agentName)) {
            builder.append(context.getString(R.string.crm_client_info_v1p1_channel));
            builder.append("：");
            appendLinkSpan(context,agentName,builder,clickListener,contentLayout2.getTextView(),R.string.crm_client_info_v1p1_channel);
            contentLayout2.getTextView().setTag(R.string.crm_client_info_v1p1_channel,agentId);
        }
        if (!StringUtils.isEmpty(receiptName)) {
            builder.append(context.getString(R.string.crm_contract_title));
            builder.append("：");
            // The contract link uses crm_project_state as both its span id and its tag key, while
            // its label is crm_contract_title. The span id and the tag key must stay the same
            // value.
            appendLinkSpan(context,receiptName,builder,clickListener,contentLayout2.getTextView(),R.string.crm_project_state);
            contentLayout2.getTextView().setTag(R.string.crm_project_state,receiptId);
        }

        builder.append(s);
        return builder;
    }

    /**
     * 给指定的TextView创建可点击的SpannableStringBuilder
     * @param context 当前的上下文
     * @param content 文本内容
     * @param builder spannableStringBuilder
     * @param clickListener 点击事件
     * @param tv 文本控件
     * @param id collect_client的type类型
     */
    private void appendLinkSpan(Context context,String content,SpannableStringBuilder builder,ColorClickableSpan.OnSpanClickListener clickListener,ExpandTextView tv,int id){
        // Callers pass only non-empty names. The span covers the whole name, and each link is
        // followed by a newline. The listener is stored on the TextView on every call, so the last
        // one set wins.
        SpannableString ss = new SpannableString(content);
        ColorClickableSpan span = new ColorClickableSpan(id);
        tv.setTag(R.id.tag_on_span_click_listener,clickListener);
        span.setTextColor(context.getResources().getColor(R.color.link_text));
        ss.setSpan(span, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(ss);
        builder.append("\n");
    }

    /**
     * 返回与给定的群消息关联的分类。
     * @param msg 消息对象
     * @return 关联的分类
     */
    public CategoryResp.Category resolveCategory(GroupMessage msg) {
        CategoryResp.Category category = msg.getCategory();
        if (category != null) {
            return category;
        }

        String extensionType = msg.getExtensionType();
        if (StringUtils.isEmpty(extensionType)) {
            return null;
        }

        // The parsed category is stored on the message, so later calls return it at once. A null
        // parse result is stored too and is parsed again on the next call.
        category = CategoryResp.Category.fromJson(extensionType);
        msg.setCategory(category);
        return category;
    }

    /**
     * 返回给定的消息的摘要。
     *
     * @param context  当前的上下文
     * @param msg      消息对象
     * @param typeHint 未使用，消息类型取自消息本身
     * @return 消息的摘要
     */
    protected String formatSummary(Context context, GroupMessage msg, String typeHint, TextFormatter formatter) {
        // Every branch that caches its result makes later calls return here at once. Branches that
        // return without caching are recomputed on each call.
        String s = msg.getSynthetizedContent();
        if (s != null) {
            return s;
        }
        String type = msg.getType();
        if ("1032".equals(type)) {
            String date = "";
            String extension = msg.getExtensionType();
            if (!StringUtils.isEmpty(extension)) {
                QuestionInfo.Questionnaire info = QuestionInfo.Questionnaire.fromJson17(extension);
                if (info != null) {
                    Date d = DateUtils.parseDate(context, info.getExpirationDate());
                    if (d != null) {
                        date = DateUtils.formatDate(context, d);
                    }
                }
            }
            String content = msg.getContent();
            // The date form is used only when the questionnaire's expiration date parses. The
            // result is trimmed before caching.
            s = StringUtils.isEmpty(date) ? context.getString(R.string.encourage_person_fmt, content) : context.getString(R.string.encourage_person_date_fmt, content, date);
            s = s.trim();
            msg.setSynthetizedContent(s);
            return s;
        } else if ("1037".equals(type)) {
            s = msg.getContent();
            if (!StringUtils.isEmpty(s)) {
                s = context.getString(R.string.compact_content_fmt, s);
            }
            msg.setSynthetizedContent(s);
            return s;
        } else if ("1126".equals(type)) {
            s = msg.getContent();
            if (!StringUtils.isEmpty(s)) {
                s = context.getString(R.string.demand_history_fmt, s);
            }
            msg.setSynthetizedContent(s);
            return s;
        } else if ("1018".equals(type) || "1013".equals(type)) {
            s = msg.getTitle();
            msg.setSynthetizedContent(s);
            return s;
        } else if ("1051".equals(type) || "1292".equals(type)) {
            String notificationType = msg.getMsgType();
            s = msg.getContent();
            ActivityInfo info = msg.getMsgJsonObject();
            StrBuilder.Builder b = StrBuilder.newBuilder();
            if (info != null) {
                String title = info.getTitle();
                b.appendIfValid(title, title, "\n");
                title = info.getDescription();
                b.appendIfValid(title, title, "\n");
            }
            // Notification type "4" shows "name：content" instead of the bare content. If the info
            // or its name is missing, the content is dropped entirely.
            if ("4".equals(notificationType)) {
                if (info != null) {
                    String n = info.getName();
                    if (!StringUtils.isEmpty(n)) {
                        b.append(String.format("%s：%s", n, StringUtils.nullToEmpty(s)));
                    }
                }
            } else {
                b.appendIfValid(s, s);
            }
            s = b.build();
            msg.setSynthetizedContent(s);
            return s;
        } else if ("1185".equals(type)) {
            String extension = msg.getExtension();
            if (!StringUtils.isEmpty(extension)) {
                // substring(0,10) needs an extension of at least 10 characters, or it throws
                // StringIndexOutOfBoundsException. A 16-character value keeps only its first 10.
                s = context.getString(R.string.publish_task_time_fmt, extension.substring(0,10)) + "\n" +msg.getContent();
                msg.setSynthetizedContent(s);
                return s;
            }
            // With no extension the plain content is returned and nothing is cached.
            return msg.getContent();
        } else if ("1203".equals(type) || "1306".equals(type)) {
            String msgJson = msg.getMsgJson();
            if (!StringUtils.isEmpty(msgJson)) {
                WorkOrder workOrder = WorkOrder.parse(msgJson);
                if (workOrder != null) {
                    s = workOrder.getContent();
                    if (!StringUtils.isEmpty(s)) {
                        s = s + "\n" + msg.getContent();
                        msg.setSynthetizedContent(s);
                        return s;
                    }
                }
            }
            // Without a work-order content line, the plain content is returned uncached.
            return msg.getContent();
        } else if ("1248".equals(type)) {
            String extensionType = msg.getExtensionType();
            if (StringUtils.isEmpty(extensionType)) {
                s = context.getString(R.string.document_fmt, StringUtils.nullToEmpty(msg.getTitle()),
                        StringUtils.nullToEmpty(msg.getCategoryName()), StringUtils.nullToEmpty(msg.getContent()));
            } else {
                s = context.getString(R.string.document_num_fmt, StringUtils.nullToEmpty(msg.getTitle()),
                        StringUtils.nullToEmpty(extensionType),
                        StringUtils.nullToEmpty(msg.getCategoryName()), StringUtils.nullToEmpty(msg.getContent()));
            }
            msg.setSynthetizedContent(s);
            return s;
        } else if ("1006".equals(type)) {
            String categoryName = msg.getCategoryName();
            if (StringUtils.isEmpty(categoryName)) {
                s = context.getString(R.string.notice_fmt, StringUtils.nullToEmpty(msg.getTitle()), StringUtils.nullToEmpty(msg.getContent()));
            } else {
                s = context.getString(R.string.notice_type_fmt, StringUtils.nullToEmpty(msg.getTitle()),
                        StringUtils.nullToEmpty(categoryName), StringUtils.nullToEmpty(msg.getContent()));
            }
            msg.setSynthetizedContent(s);
            return s;
        } else if ("1016".equals(type)) {
            s = msg.getContent();
            String title = msg.getTitle();
            // Only an exactly empty title skips the heading. A null title still goes into the
            // join, and only the joined text is cached.
            if (!"".equals(title)) {
                s = StringUtils.join(context.getString(R.string.school_notice_title_fmt),
                        title, "\n", s);
                msg.setSynthetizedContent(s);
            }
            return s;
        } else if ("1011".equals(type)) {
            String s2 = msg.getCategoryName();
            s = msg.getRemark();
            StringBuilder b = new StringBuilder();

            // The category name read above is replaced by the title. The summary order is title,
            // remark, then content, each present part ending in a newline except the last.
            s2 = msg.getTitle();
            if (StringUtils.isNotEmpty(s2)) {
                b.append(s2);
                b.append("\n");
            }

            if (StringUtils.isNotEmpty(s)) {
                b.append(s);
                b.append("\n");
            }

            s = msg.getContent();
            if (StringUtils.isNotEmpty(s)) {
                b.append(s);
            }

            s = b.toString();
            msg.setSynthetizedContent(s);
            return s;
        } else if ("1169".equals(type)) {
            StrBuilder.Builder b = StrBuilder.newBuilder();
            String title = msg.getTitle();
            b.appendIfValid(title, context.getString(R.string.act_theme_fmt), title, "\n");
            ArrayList<ContentQueries.TimeRecord> times = msg.getTimes();
            if (Utility.isCollectionNotEmpty(times)) {
                // Only the first time record is used. A timestamp of 0 adds no deadline line.
                long time = times.get(0).getTimestamp();
                if (time != 0) {
                    String timeStr = DateUtils.formatDate(time);
                    b.append(context.getString(R.string.deadline_fmt));
                    b.append(timeStr);
                }
            }
            s = msg.getContent();
            if (StringUtils.isNotEmpty(s)) {
                b.append("\n");
                b.append(s);
            }
            s = b.build();
            msg.setSynthetizedContent(s);
            return s;
        } else if ("1161".equals(type) || "1163".equals(type)) {
            int titleId = "1161".equals(type) ? R.string.group_members_teacher : R.string.user_base_info_student;
            StrBuilder.Builder b = StrBuilder.newBuilder();
            s = msg.getExtensionType();
            b.appendIfValid(s, context.getString(titleId), "：", s, "\n");
            ActivityInfo info = msg.getMsgJsonObject();
            // With no activity info, this falls out of the chain to the default content path
            // below.
            if (info != null) {
                List<CategoryResp.Category> categories = info.categorys;
                if (Utility.isCollectionNotEmpty(categories)) {
                    b.append(context.getString(R.string.teacher_style_role_title), "：");
                    for (CategoryResp.Category c : categories) {
                        b.append(c.getName());
                        b.append("、");
                    }
                    // This removes the "、" after the last category, so A and B become "A、B".
                    b.deleteLast();
                    b.append("\n");
                }
                b.append(context.getString(R.string.honor_fmt));
                b.append(msg.getTitle());
                s = b.build();
                msg.setSynthetizedContent(s);
                return s;
            }
        } else if ("1326".equals(type)) {
            msg.getContent();
            String title = msg.getTitle();
            StrBuilder.Builder b = StrBuilder.newBuilder();
            if (StringUtils.isNotEmpty(title)) {
                b.append(msg.getTitle());
                b.append("\n");
            }
            b.append(msg.getContent());
            s = b.build();
            msg.setSynthetizedContent(s);
            return s;
        }
        // Default path. Without a formatter, face tags are stripped. With one, the text is only
        // trimmed. Null content returns null and is not cached.
        s = msg.getContent();
        if (s != null) {
            if (formatter == null) {
                s = Utility.removeFaceTags(s).trim();
            } else {
                s = s.trim();
            }
            //作业消息前加上作业类型
            if (msg.getHomeWorkType() != null && !StringUtils.isEmpty(msg.getHomeWorkType()) && "1002".equals(type)) {
                s = context.getString(R.string.home_work_type_name, msg.getHomeWorkType()) + s;
            }
            msg.setSynthetizedContent(s);
        }
        return s;
    }

    public void hideAction(Context context, GroupMessage msg) {
        int status = msg.getSendStatus();
        // These three send statuses and the normal path both end with the secondary action hidden.
        if (status == -14 || status == -12
                || status == -13) {
            View actionItem = getSecondaryActionView(false);
            if (actionItem != null) {
                actionItem.setVisibility(View.GONE);
            }
            return;
        }
        String type = msg.getType();
        View item = getSecondaryActionView(false);
        if (item != null) {
            item.setVisibility(View.GONE);
        }
    }

    /**
     * 显示“查看回访”按钮。
     *
     * @param context               当前的上下文
     * @param msg                   消息
     * @param userId                用户Id
     * @param visitContentActionClickListener  点击事件监听器
     * @param showAction            是否允许显示按钮
     */
    public void bindVisitAction(Context context, GroupMessage msg, String userId, View.OnClickListener visitContentActionClickListener, boolean showAction) {
        int status = msg.getSendStatus();
        // These send statuses, or a caller that disallows the action, always hide the button.
        if (status == -14 || status == -12
                || status == -13 || !showAction) {
            View actionItem = getActionItemView2(false);
            if (actionItem != null) {
                actionItem.setVisibility(View.GONE);
            }
            return;
        }
        String type = msg.getType();
        String msgType = msg.getMsgType();
        String fromUserId = msg.getFromUserId();
        int readed = msg.getReaded();
        boolean showAction2 = false;
        // Only type 1033 with msgType "2" shows the button. It is shown to the sender, or to
        // others once readed equals the enabled state.
        if ("1033".equals(type)) {
            showAction2 = ("2".equals(msgType)) &&
                    (StringUtils.isSameValue(fromUserId, userId) || readed == Constants.EnableState.enabled.intValue());
        }

        if (showAction2) {
            View actionItem = getActionItemView2(true);
            if (actionItem == null) {
                return;
            }
            TextView tv = getKeyText(true);
            if (tv == null) {
                return;
            }
            actionItem.setVisibility(View.VISIBLE);
            // The message goes in the default tag and the type under tag_type. This is where the
            // click listener can read them.
            actionItem.setTag(msg);
            actionItem.setTag(R.id.tag_type, type);
            actionItem.setOnClickListener(visitContentActionClickListener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The sender sees "view" once the visit is read, and "visit" before that. Other users
            // always see "view".
            if (StringUtils.isSameValue(fromUserId, userId)) {
                if (Constants.EnableState.enabled.intValue() == readed) {
                    tv.setText(R.string.view_visit_content);
                } else {
                    tv.setText(R.string.visit_content);
                }

                //无附件时，按钮在底部
                if (StringUtils.isEmpty(msg.getExtension())) {
                    params.setMargins(0, 0, 0, 0);
                    UIAction.setBackgroundResource(this.actionItem, R.drawable.bg_sign_action_item);
                } else {//有附件时，按钮在附件底部
                    params.setMargins(0, context.getResources().getDimensionPixelOffset(R.dimen.card_multi_full_width_images_item_margin_top), 0, 0);
                    UIAction.setBackgroundResource(this.actionItem, R.drawable.bg_card_action_item);
                }
            } else {
                params.setMargins(0, context.getResources().getDimensionPixelOffset(R.dimen.card_multi_full_width_images_item_margin_top), 0, 0);
                UIAction.setBackgroundResource(this.actionItem, R.drawable.bg_card_action_item);
                tv.setText(R.string.view_visit_content);
            }
            this.actionItem.setLayoutParams(params);
        } else {
            View actionItem = getActionItemView2(false);
            if (actionItem == null) {
                return;
            }
            actionItem.setVisibility(View.GONE);
        }
    }

}
