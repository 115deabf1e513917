package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.uc.traffic.TrafficPublishRequest;
import cn.soldalix.groups.logic.transport.data.uc.traffic.TrafficPublishRequest.TrafficPublishSetting;
import cn.soldalix.groups.logic.transport.data.uc.traffic.TrafficPublishRequest.TrafficPublishSetting.TrafficVerifier;
import cn.soldalix.groups.logic.transport.data.uc.traffic.TrafficRecord;
import cn.soldalix.groups.ui.adapter.ListAdapterHelper;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.JsonUtils2;
import cn.soldalix.groups.utils.StringUtils;
import app.homework.action.HomeworkActionHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Date;
import java.util.List;

public class MessageViewHolder extends RecyclerView.ViewHolder {

    private String currentType;

    private TextView headerView2;

    public ExpandTextLayout contentLayout2;

    public TextView actionText2;

    public SingleImageView singleImageView2;

    public View headerView;

    public View bottomView2;

    public ViewStub attachmentsStub2;

    private View dividerTop;

    /**
     * 绑定操作
     *
     * @param context 应用程序上下文
     * @param message 当前的消息对象
     * @param listener 动作点击监听器
     * @param userId 用户的ID
     * @param userType 用户在机构的角色
     */
    public void bindActions(Context context, GroupMessage message, View.OnClickListener listener, String userId, String userType, boolean messageFromTeacher, boolean isAdmin, boolean isViewed) {
        int type = message.getActionType();
        // Action types -14, -12 and -13 skip the whole action row and instead hide the tertiary
        // action view below. Every other type returns before that, so the tertiary view is never
        // touched for them.
        if (type != -14 && type != -12 && type != -13) {
            String command = message.getType();
            String fromUserId = message.getFromUserId();

            if (isHiddenType(command)) {
                ListAdapterHelper helper = getActionItemView(true);
                if (helper == null) {
                    return;
                }
                // A recycled holder keeps the visibility and text of the message it showed before.
                // Every button and divider is hidden here first, so each type branch only has to
                // switch on what it needs.
                helper.setVisible(R.id.action_item, true);
                helper.setVisible(R.id.key_action_one, false);
                helper.setVisible(R.id.key_action_two, false);
                helper.setVisible(R.id.holderView1, false);
                helper.setVisible(R.id.holderView2, false);
                // Both buttons carry the message as their tag, so the shared listener can tell
                // which message was clicked.
                helper.setTag(R.id.key_action_one, message);
                helper.setTag(R.id.key_action_two, message);
                helper.setOnClickListener(R.id.key_action_one, listener);
                helper.setOnClickListener(R.id.key_action_two, listener);

                if ("1007".equals(command)) {// 调查
                    String localExtra = message.getLocalExtra();
                    boolean showResult = false;
                    if (StringUtils.isNotEmpty(localExtra)) {
                        JsonElement jsonElement = JsonUtils2.parseJson(localExtra);
                        if (jsonElement != null) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            // includeSelf counts only when present and equal to the enabled value;
                            // any other value leaves showResult false.
                            if (JsonUtils2.hasKey(jsonObject, "includeSelf") && (jsonObject.get("includeSelf").getAsInt() == Constants.EnableState.enabled.intValue())) {
                                showResult = true;
                            }
                        }
                    }

                    String content = message.getContent();
                    // Without content there is nothing to parse, so the whole action row is
                    // hidden.
                    if (StringUtils.isEmpty(content)) {
                        helper.setVisible(R.id.action_item, false);
                        return;
                    }
                    QuestionInfo.Questionnaire questionnaire = QuestionInfo.Questionnaire.fromJson17(content);
                    // Unparseable content also hides the row.
                    if (questionnaire == null) {
                        helper.setVisible(R.id.action_item, false);
                        return;
                    }
                    String expirationDate = questionnaire.getExpirationDate();
                    Date date = null;
                    // A questionnaire without an expiration date leaves date null, so join stays
                    // false and the join button never appears.
                    if (!StringUtils.isEmpty(expirationDate)) {
                        date = DateUtils.parseDate(context, expirationDate);
                    }

                    boolean needResult = false;
                    int finishState = message.getFinishState();
                    // fromUserId must not be null here, or equals throws.
                    if (message.getFromUserId().equals(userId) || messageFromTeacher || finishState == Constants.EnableState.enabled.intValue()) {
                        needResult = true;
                    }
                    // The result button is for the sender, for messages from a teacher, and for
                    // results already finished.
                    helper.setVisible(R.id.key_action_one, needResult);
                    helper.setText(R.id.key_action_one, R.string.view_answer_question_result_title);

                    boolean join = false;
                    boolean isSender = message.getFromUserId().equals(userId);
                    // The sender may join only when localExtra sets includeSelf to the enabled
                    // value. The result must also still be unfinished and the expiration date
                    // still ahead of now.
                    if (isSender) {
                        if (showResult && finishState != Constants.EnableState.enabled.intValue() && date != null && date.after(new Date())) {
                            join = true;
                        }
                    } else if (finishState != Constants.EnableState.enabled.intValue() && date != null && date.after(new Date())) {
                        join = true;
                    }
                    helper.setVisible(R.id.key_action_two, join);
                    // holderView1 sits between the two buttons and is shown only when both are
                    // visible.
                    helper.setVisible(R.id.holderView1, join && needResult);
                    helper.setText(R.id.key_action_two, R.string.jon_answer_question_title);
                } else if ("1042".equals(command)) {// 测验
                    String localExtra = message.getLocalExtra();
                    if (StringUtils.isEmpty(localExtra)) {
                        helper.setVisible(R.id.action_item, false);
                        return;
                    }
                    QuestionInfo.Questionnaire questionnaire = QuestionInfo.Questionnaire.fromJson17(localExtra);
                    if (questionnaire == null) {
                        helper.setVisible(R.id.action_item, false);
                        return;
                    }
                    String expirationDate = questionnaire.getExpirationDate();
                    Date date = null;
                    if (!StringUtils.isEmpty(expirationDate)) {
                        date = DateUtils.parseDate(context, expirationDate);
                    }
                    boolean needResult = false;
                    boolean isSender = message.getFromUserId().equals(userId);
                    // Same result rule as the questionnaire: sender, teacher message or finished
                    // state.
                    if (isSender || messageFromTeacher || message.getFinishState() == Constants.EnableState.enabled.intValue()) {
                        needResult = true;
                    }
                    helper.setVisible(R.id.key_action_one, needResult);
                    helper.setText(R.id.key_action_one, R.string.praxis_action_detail);

                    // Unlike 1007, joining here does not depend on whether the user is the sender.
                    boolean join = message.getFinishState() != Constants.EnableState.enabled.intValue() && date != null && date.after(new Date());
                    helper.setVisible(R.id.key_action_two, join);
                    helper.setText(R.id.key_action_two, R.string.praxis_start_question);
                    helper.setVisible(R.id.holderView1, join && needResult);
                } else if ("1192".equals(command)) {
                    // A non-empty summary status means the item has already been evaluated.
                    boolean orNotToEvaluate = StringUtils.isNotEmpty(message.getSummaryStatus());
                    if (messageFromTeacher || fromUserId.equals(userId)) {
                        // Here the divider stays visible even when the first button is hidden. Its
                        // background is then made transparent instead, so it does not show as a
                        // line.
                        helper.setVisible(R.id.holderView1, true);
                        View v = helper.getView(R.id.holderView1);
                        if (!orNotToEvaluate) {
                            if (v != null) {
                                v.setBackgroundColor(context.getResources().getColor(R.color.link_text));
                            }
                            helper.setVisible(R.id.key_action_one, true);
                            helper.setText(R.id.key_action_one, R.string.immediately_evaluate_class);
                        } else if (v != null) {
                            v.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                        }
                        helper.setVisible(R.id.key_action_two, true);
                        helper.setText(R.id.key_action_two, R.string.view_answer_question_result_title);
                    } else {
                        helper.setVisible(R.id.key_action_one, true);
                        helper.setText(R.id.key_action_one, orNotToEvaluate ? R.string.view_answer_question_result_title : R.string.immediately_evaluate_class);

                        helper.setVisible(R.id.key_action_two, false);
                        helper.setVisible(R.id.holderView1, false);
                    }
                } else if ("1308".equals(command)) {
                    helper.setVisible(R.id.key_action_one, true);
                    String summaryStatus = message.getSummaryStatus();
                    if (CommUtils.isTypeThree(userType)) {
                        // A summary status of "1" switches the first button from evaluate to
                        // detail.
                        helper.setText(R.id.key_action_one, "1".equals(summaryStatus) ? R.string.action_message_detail : R.string.evaluate_imm);
                    } else if (CommUtils.isSubTypeTwo(userType)) {
                        helper.setText(R.id.key_action_one, R.string.action_message_detail);
                        // The confirm-publish button and its divider appear only when publish
                        // state is "1".
                        boolean sp = "1".equals(message.getPublishState());
                        helper.setVisible(R.id.holderView1, sp);
                        helper.setVisible(R.id.key_action_two, sp);
                        helper.setText(R.id.key_action_two, R.string.make_sure_to_pub);
                    } else {
                        helper.setVisible(R.id.action_item, false);
                    }
                } else if ("1016".equals(command)) {
                    // Once viewed, the detail button stays hidden. If content is also not
                    // "unsign", the row is left visible with no button shown.
                    if (!isViewed) {
                        helper.setText(R.id.key_action_one, R.string.action_message_detail);
                        helper.setVisible(R.id.key_action_one, true);
                    }

                    if ("unsign".equals(message.getContent())) {
                        helper.setVisible(R.id.key_action_two, true);
                        helper.setText(R.id.key_action_two, R.string.signature_feedback);
                        helper.setVisible(R.id.holderView1, !isViewed);
                    }
                } else if ("1344".equals(command)) {
                    String crmStatus = message.getSummaryStatus();
                    // Only teacher messages, or those with summary status "1", get the scheme
                    // detail and update buttons.
                    if (messageFromTeacher || "1".equals(crmStatus)) {
                        helper.setVisible(R.id.key_action_one, true);
                        helper.setText(R.id.key_action_one, R.string.crm_scheme_detail);

                        helper.setVisible(R.id.holderView1, true);
                        helper.setVisible(R.id.key_action_two, true);
                        helper.setText(R.id.key_action_two, R.string.crm_scheme_update);
                    } else {
                        helper.setVisible(R.id.action_item, false);
                    }
                } else if ("1067".equals(command)) {
                    String status = HomeworkActionHelper.getActionText(context, message, userId, userType);
                    if (StringUtils.isNotEmpty(status)) {
                        helper.setVisible(R.id.key_action_one, true);
                        helper.setText(R.id.key_action_one, status);
                    }
                    String scoreText = null;
                    String homeworkState = HomeworkActionHelper.computeStatus(message, userId, userType);
                    // Homework in state "3" gets no score button. Any other state shows one only
                    // if the score text is non-empty.
                    if (!"3".equals(homeworkState)) {
                        scoreText = HomeworkActionHelper.getScoreActionText(context, message);
                        if (StringUtils.isNotEmpty(scoreText)) {
                            View v = helper.getView(R.id.holderView1);
                            helper.setVisible(R.id.holderView1, true);
                            if (v != null) {
                                // The divider is coloured only when a status button sits beside
                                // the score button; otherwise it is transparent.
                                if (StringUtils.isNotEmpty(status)) {
                                    v.setBackgroundColor(context.getResources().getColor(R.color.link_text));
                                } else {
                                    v.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                                }
                            }

                            helper.setVisible(R.id.key_action_two, true);
                            helper.setText(R.id.key_action_two, scoreText);
                        }
                    }

                    // The row is hidden when neither a status nor a score label was produced.
                    if (StringUtils.isEmpty(status) && StringUtils.isEmpty(scoreText)) {
                        helper.setVisible(R.id.action_item, false);
                    }
                } else if ("1355".equals(command)) {
                    // User types "1" and "2" see the scan flow, type "4" sees the record flow, and
                    // all others get no row.
                    if ("2".equals(userType) || "1".equals(userType)) {
                        helper.setVisible(R.id.key_action_one, true);
                        helper.setText(R.id.key_action_one, R.string.action_message_detail);

                        String content = message.getLocalExtra();
                        // For users of type "1" and "2", the detail button stays visible on every
                        // early return. Only the scan button and its divider are withdrawn when
                        // localExtra, the setting or the verifier list is missing.
                        if (StringUtils.isEmpty(content)) {
                            helper.setVisible(R.id.holderView1, false);
                            helper.setVisible(R.id.key_action_two, false);
                            return;
                        }
                        TrafficPublishRequest trafficPublishRequest = Utility.fromJsonString(content, TrafficPublishRequest.class);
                        if (trafficPublishRequest == null) {
                            helper.setVisible(R.id.holderView1, false);
                            helper.setVisible(R.id.key_action_two, false);
                            return;
                        }
                        TrafficPublishSetting trafficPublishSetting = trafficPublishRequest.getSetting();
                        if (trafficPublishSetting == null) {
                            helper.setVisible(R.id.holderView1, false);
                            helper.setVisible(R.id.key_action_two, false);
                            return;
                        }

                        List<TrafficVerifier> trafficVerifiers = trafficPublishSetting.getVerifiers();
                        // An empty or null verifier list means nobody can scan, so only the detail
                        // button remains.
                        if (Utility.isCollectionEmpty(trafficVerifiers)) {
                            helper.setVisible(R.id.holderView1, false);
                            helper.setVisible(R.id.key_action_two, false);
                            return;
                        }
                        boolean join = false;
                        // Verifiers get the scan button only while the setting's finish state is
                        // not enabled.
                        if (!Constants.EnableState.enabled.equals(trafficPublishSetting.getFinishState())) {
                            for (TrafficVerifier tv : trafficVerifiers) {
                                // The verifier id is compared as text, so a null id becomes "null"
                                // and never matches a real user id.
                                if (String.valueOf(tv.getUserId()).equals(userId)) {
                                    join = true;
                                }
                            }
                        }
                        helper.setVisible(R.id.holderView1, join);
                        helper.setVisible(R.id.key_action_two, join);
                        helper.setText(R.id.key_action_two, context.getString(R.string.view_scan_code));
                    } else if ("4".equals(userType)) {
                        String localExtra = message.getLocalExtra();
                        if (StringUtils.isEmpty(localExtra)) {
                            helper.setVisible(R.id.action_item, false);
                            return;
                        }
                        TrafficRecord trafficRecord = Utility.fromJsonString(localExtra, TrafficRecord.class);
                        if (trafficRecord == null) {
                            helper.setVisible(R.id.action_item, false);
                            return;
                        }
                        int publishType = trafficRecord.getPublishType();
                        // An enabled publish type or an enabled receive state shows the detail
                        // label. Otherwise the first button offers the clothing action.
                        if (Constants.EnableState.enabled.equals(publishType) ||
                                Constants.EnableState.enabled.equals(trafficRecord.getReceiveState())) {
                            helper.setVisible(R.id.key_action_one, true);
                            helper.setText(R.id.key_action_one, R.string.action_message_detail);
                        } else {
                            helper.setVisible(R.id.key_action_one, true);
                            helper.setText(R.id.key_action_one, R.string.clothing_action);
                        }
                    } else {
                        helper.setVisible(R.id.action_item, false);
                    }
                } else if ("1358".equals(command) || "1357".equals(command) || "1356".equals(command)) {
                    if ("2".equals(userType) || "1".equals(userType)) {
                        helper.setVisible(R.id.key_action_one, true);
                        helper.setText(R.id.key_action_one, R.string.action_message_detail);
                        List<GroupMessage.ApprovalItem> approvers = message.getApproval();
                        String content = message.getLocalExtra();
                        // localExtra is only checked for presence here, not parsed. An empty value
                        // still withdraws the scan button.
                        if (StringUtils.isEmpty(content)) {
                            helper.setVisible(R.id.holderView1, false);
                            helper.setVisible(R.id.key_action_two, false);
                            return;
                        }
                        boolean join = false;
                        // Status "6" closes joining. Only approvers whose send type is "to" and
                        // whose id equals userId get the scan button.
                        if (!"6".equals(message.getStatus()) && approvers != null && !approvers.isEmpty()) {
                            for (GroupMessage.ApprovalItem item : approvers) {
                                if ("to".equals(item.getSendType())) {
                                    if (StringUtils.equals(userId, item.getUserId())) {
                                        join = true;
                                    }
                                }
                            }
                        }
                        helper.setVisible(R.id.holderView1, join);
                        helper.setVisible(R.id.key_action_two, join);
                        helper.setText(R.id.key_action_two, context.getString(R.string.view_scan_code));
                    } else if ("4".equals(userType)) {
                        String localExtra = message.getLocalExtra();
                        if (StringUtils.isEmpty(localExtra)) {
                            helper.setVisible(R.id.action_item, false);
                            return;
                        }

                        // Status "1" shows the clothing action; any other status shows the detail
                        // label.
                        if (!"1".equals(message.getStatus())) {
                            helper.setVisible(R.id.key_action_one, true);
                            helper.setText(R.id.key_action_one, R.string.action_message_detail);
                        } else {
                            helper.setVisible(R.id.key_action_one, true);
                            helper.setText(R.id.key_action_one, R.string.clothing_action);
                        }
                    } else {
                        helper.setVisible(R.id.action_item, false);
                    }
                } else if ("1354".equals(command)) {
                    // This branch checks the currentType field, not the userType argument that the
                    // other branches use.
                    if ("2".equals(currentType) || "1".equals(currentType)) {
                        helper.setVisible(R.id.key_action_one, true);
                        helper.setText(R.id.key_action_one, R.string.action_message_detail);

                        helper.setVisible(R.id.holderView1, true);
                        helper.setVisible(R.id.key_action_two, true);
                        helper.setText(R.id.key_action_two, context.getString(R.string.view_scan_code));
                    } else {
                        helper.setVisible(R.id.key_action_one, true);
                        helper.setText(R.id.key_action_one, R.string.action_message_detail);
                    }
                }
            } else {
                // Types outside the hidden set hide the action row if the stub has been inflated.
                ListAdapterHelper helper = getActionItemView(false);
                if (helper != null) {
                    helper.setVisible(R.id.action_item, false);
                }
            }
            return;
        }
        View view = getTertiaryActionView(false);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the appraisal state is exactly 1 and the group role is "3". A null info or
     * null state gives false instead of throwing on unboxing.
     */
    private boolean isPendingCheck(Message.AppraiseInfo appraiseInfo, String groupRole) {
        return appraiseInfo != null && appraiseInfo.getState() != null && appraiseInfo.getState() == 1 && "3".equals(groupRole);
    }

}
