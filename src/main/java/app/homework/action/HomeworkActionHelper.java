/*
 * Computes a status code for a homework group message and turns it into a localized action label,
 * and fills score text into message view holders. getActionText runs computeStatus and stores the
 * code on the message with setActionStatus. getScoreActionText later reads that stored code back,
 * so getActionText must run first for the second action to match the message's current state.
 * computeStatus takes one of two paths: with no extension-type text it can yield "2", "3" or "4";
 * with text it can yield only "5". The other helpers parse appraise-info strings with
 * Message.AppraiseInfo.parse to decide flags, pending scores and overdue state.
 */
package app.homework.action;

import android.content.Context;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.view.MessageViewHolder;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.Date;

/**
 * 作业动作文本的计算
 */
public class HomeworkActionHelper {

    /**
     * 动作文本的显示
     *
     * @param context 上下文
     * @param msg     消息实体
     * @param userId  当前的用户ID
     * @param msgType 消息类型
     * @return 动作文本
     */
    public static String getActionText(Context context, GroupMessage msg, String userId, String msgType) {
        // computeStatus can return null, "" or a code; null and "" match none of the comparisons
        // below, so both give an empty label.
        String statusText = computeStatus(msg, userId, msgType);
        // The code is stored even when null or empty, so getScoreActionText never sees the value
        // left by an earlier call.
        msg.setActionStatus(statusText);
        // Each code picks one string resource: for example "3" gives action_revision_homework and
        // "5" gives publish_homework_reference_answer.
        return "1".equals(statusText) ? context.getResources().getString(R.string.action_redo_homework) :
                "2".equals(statusText) ? context.getResources().getString(R.string.action_record_score) :
                        "3".equals(statusText) ? context.getResources().getString(R.string.action_revision_homework) :
                                "4".equals(statusText) ? context.getResources().getString(R.string.action_update_homework) :
                                        "5".equals(statusText) ? context.getResources().getString(R.string.publish_homework_reference_answer) : "";
    }

    /**
     * True only when the sender is the current user or the message's child user, and msgType is
     * "3" or "4"; both parts must hold.
     */
    public static boolean isRevisable(GroupMessage msg, String userId, String msgType) {
        return (StringUtils.isEqual(msg.getFromUserId(), userId) || StringUtils.isEqual(msg.getFromUserId(), msg.getChildUserId()))
                && ("4".equals(msgType) || "3".equals(msgType));
    }
    /**
     * Adds a non-null keys answer to the isRevisable test.
     */
    public static boolean isRevisableWithAnswer(GroupMessage msg, String userId, String msgType) {
        return msg.getKeysAnswer() != null&&isRevisable(msg,userId,msgType);
    }
    /**
     * Adds a message status of "5" to the isRevisable test.
     */
    public static boolean isRefAnswerPending(GroupMessage msg, String userId, String msgType) {
        return "5".equals(msg.getStatus())&&isRevisable(msg, userId, msgType);
    }

    /**
     * Gives the same result as isRevisable for the same arguments.
     */
    public static boolean isRevisableByType(GroupMessage msg, String userId, String msgType) {
        return isRevisable(msg, userId, msgType);
    }

    /**
     * A null or empty flag returns false without parsing; otherwise it is true only when the
     * parsed flag equals "1", and a null parse result also gives false.
     */
    public static boolean isFlagged(String flag) {
        Message.AppraiseInfo appraiseInfo = StringUtils.isNotEmpty(flag) ? Message.AppraiseInfo.parse(flag) : null;
        if (appraiseInfo != null) {
            return "1".equals(appraiseInfo.getFlag());
        }
        return false;
    }

    public static boolean hasText(String type) {
        return StringUtils.isNotEmpty(type);
    }

    /**
     * Both appraise values default to 0 when the remark is empty or a field is null; a non-numeric
     * field makes Integer.valueOf throw NumberFormatException, and the exception reaches the
     * caller.
     */
    public static boolean hasPendingScore(String remark, String msgType) {
        Integer hasAppraised = 0;
        Integer isAppraise = 0;
        if (!StringUtils.isEmpty(remark)) {
            Message.AppraiseInfo appraiseInfo = Message.AppraiseInfo.parse(remark);
            hasAppraised = appraiseInfo.getHasAppraised() == null ? 0 : Integer.valueOf(appraiseInfo.getHasAppraised());
            isAppraise = appraiseInfo.getIsAppraise() == null ? 0 : Integer.valueOf(appraiseInfo.getIsAppraise());
        }
        // The type check comes after parsing, so for type "4" the remark is still parsed and can
        // still throw.
        if ("4".equals(msgType)) {
            return false;
        }

        // For example, isAppraise "0" and hasAppraised "1" give true for msgType "3" but false for
        // msgType "1"; isAppraise "1" gives true for any type except "4".
        return (isAppraise != null && isAppraise == 1)
                || (hasAppraised != null && hasAppraised == 1
                && "3".equals(msgType));
    }

    /**
     * Branch order sets priority: a pending score outranks the status-"5" test, which outranks
     * plain revisability. The result is null when no branch applies.
     */
    public static String computeStatus(GroupMessage msg, String userId, String msgType) {
        String statusText = null;
        if (!hasText(msg.getExtensionType())) {
            if (hasPendingScore(msg.getRemark(), msgType)) {
                if ("5".equals(msg.getStatus())) {
                    // With a pending score and status "5", the result is "" instead of "2", so no
                    // action label is shown.
                    return "";
                }
                statusText = "2";
            } else if (isRefAnswerPending(msg, userId, msgType)) {
                statusText = "3";
            } else if (isRevisableByType(msg, userId, msgType)) {
                statusText = "4";
            } else {
                // The only case in the final branch that returns "" instead of falling through to
                // null.
                if (msg.isRepresent() && "5".equals(msg.getStatus())) {
                    return "";
                }
            }
        } else {
            // With extension-type text, "5" is the only possible code, and only when a keys answer
            // exists and the message is revisable.
            if (isRevisableWithAnswer(msg, userId, msgType)) {
                statusText = "5";
            }
        }
        return statusText;
    }

    /**
     * Reads the last-used score type from AppPreferences. If the holder gives no grade view, it
     * returns before any visibility or text is changed.
     */
    public static void updateScoreView(Context context, MessageViewHolder holder,
                                       GroupMessage msg) {
        String initScoreType = AppPreferences.getHomeWorkLastScoreType(context);
        View gradeText = holder.getGradeTextItem(true);
        if (gradeText == null) {
            return;
        }
        String score = "";
        String scoreText = msg.getExtensionType();
        if (hasText(scoreText)) {
            // Score type "2" hides the grade view. Any other type, including null, formats the
            // extension type into homework_evaluate_score.
            if (!"2".equals(initScoreType)) {
                if ("1".equals(initScoreType)) {
                    score = msg.getExtensionType();
                } else {
                    score = scoreText;
                }
                score = String.format(context.getResources().getString(R.string.homework_evaluate_score), score);
                gradeText.setVisibility(View.VISIBLE);
            } else {
                gradeText.setVisibility(View.GONE);
            }
        } else {
            gradeText.setVisibility(View.GONE);
        }
        // Writes to holder.gradeText; whenever the view was hidden above, this leaves the text
        // empty.
        holder.gradeText.setText(score);
    }

    /**
     * scoreType comes from the caller and must not be null, because equals is called on it. The
     * tertiary view and keyView are made visible first and are hidden only in the cases below.
     */
    public static void updateRecitationView(Context context, MessageViewHolder holder,
                                            GroupMessage msg, boolean isShowTextResId,String scoreType) {
        View gradeText = holder.getTertiaryActionView(true);
        gradeText.setVisibility(View.VISIBLE);
        holder.keyView.setVisibility(View.VISIBLE);
        String score = "";
        String scoreText = msg.getExtensionType();
        if (hasText(scoreText)) {
            // Type "2" hides only the tertiary view; keyView stays visible with empty text.
            if (!scoreType.equals("2")) {
                if ("1".equals(scoreType)) {
                    score = msg.getExtensionType();
                } else {
                    score = scoreText;
                }
                score = String.format(context.getResources().getString(R.string.recitation_recite_score), score);
            } else {
                gradeText.setVisibility(View.GONE);
            }
        } else if (isShowTextResId) {
            score = context.getResources().getString(R.string.action_record_score);
        } else {
            holder.keyView.setVisibility(View.GONE);
        }
        holder.keyView.setText(score);
    }

    /**
     * 该消息的类型或推荐类型是否为1067、1346、1002之一
     */
    public static boolean isSpecialSubject(GroupMessage msg){
        // Because && binds tighter than ||, either a non-empty matching type or a non-empty
        // matching recommend makes the result true.
        return  !StringUtils.isEmpty(msg.getMsgType()) && ("1067".equals(msg.getMsgType())
                || "1346".equals(msg.getMsgType()) || "1002".equals(msg.getMsgType())) ||
                !StringUtils.isEmpty(msg.getRecommend()) && ("1067".equals(msg.getRecommend())
                || "1346".equals(msg.getRecommend()) || "1002".equals(msg.getRecommend()));
    }

    /**
     * Clears the second status on every call, so a "2" from an earlier call never remains. Only
     * messages for which isRepresent is true can get a label.
     */
    public static String getScoreActionText(Context context, GroupMessage msg) {
        String statusText = msg.getActionStatus();
        msg.setActionTwoStatus(null);
        if (msg.isRepresent()) {
            if ("3".equals(statusText) || "4".equals(statusText)) {
                statusText = context.getResources().getString(R.string.action_record_score);
                msg.setActionTwoStatus("2");
                return statusText;
            } else if (!hasText(msg.getExtensionType()) && !("1".equals(statusText))) {
                statusText = context.getResources().getString(R.string.action_record_score);
                msg.setActionTwoStatus("2");
                return statusText;
            }
        }
        return "";
    }

    /**
     * Returns false when the string is empty, cannot be parsed, or has an end date neither parser
     * can read, or when the end date has not yet passed. Once the end date has passed, it is true
     * unless the evaluation equals "1".
     */
    public static boolean isOverdue(Context context, String overdueTime) {
        Message.AppraiseInfo appraiseInfo = StringUtils.isNotEmpty(overdueTime) ? Message.AppraiseInfo.parse(overdueTime) : null;

        if (appraiseInfo == null) {
            return false;
        }
        String strEndDate = appraiseInfo.getEndDate();
        Date date = DateUtils.parseDate(strEndDate);
        if (date == null) {
            date = DateUtils.parseDateByContext(context, strEndDate);
        }
        if (date == null || System.currentTimeMillis() <= date.getTime()) {
            return false;
        }
        String homWorkEvaluation = appraiseInfo.getEvaluation();
        return !"1".equals(homWorkEvaluation);
    }
}
