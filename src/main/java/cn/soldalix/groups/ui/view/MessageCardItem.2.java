package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import app.homework.action.HomeworkActionHelper;
import app.message.action.MessageActionHelper;
import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.EncourageViewbNewStyle;
import cn.soldalix.groups.utils.AppIntentHelper;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * This is the card's view holder; bindCardAction decides per message type whether the action item
 * shows and what it says. Holders are reused, so state from a previous message stays unless the
 * current bind resets it.
 */
public class MessageCardItem extends RecyclerView.z {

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
    private View actionItem;
    private EncourageViewbNewStyle encourageView;

    public View actionAnchor;

    public ImagesView imagesView2;
    public SingleImageView singleImageView2;

    public View headerView;
    public View anchorView;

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
                                if ((!Utility.isEmpty((Collection) praiseItems) || !readed) && !hasSubmitted(praiseItems)) {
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

}
