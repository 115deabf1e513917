package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.ScoreInfo;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import app.homework.action.HomeworkActionHelper;
import common.app.arch.recitation.helper.RecitationHelper;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/*
 * View holder of a group message card; binds its count, keyword, visual tip, rating,
 * essay title, revision text, audio and image areas.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder {
    /**
     * When set, a message with an empty type still gets the generic read count.
     */
    private boolean allowEmpty;
    public ReplyListView replyListView;
    private View extraView;
    private ImageView extraImageView;
    private View extraLayout;
    private boolean highlighted;
    public View contentLayout;
    public ExpandTextLayout summaryLayout;
    public TextView titleText;
    public ImagesView imagesView;
    public SingleImageView singleImageView;
    public View contentView;
    public View bottomView;
    public ImageView avatarImage;
    public View actionLayout;
    public RatingBar ratingBar;
    private final ViewGroup ratingLayout;
    public TextView evaluateText;
    public ImageView joinIconView;
    public TextView countText;
    public ImageButton encourageButton;
    public ViewStub approvalStub;
    private View actionItem;
    private final TextView privateTextView;
    private final ViewStub summaryStub;
    public ViewStub essayStub;

    /**
     * When a formatter is passed to bindExpandText2, face tags are kept in the revision text for
     * it; without one they are stripped.
     */
    public interface TextFormatter {
        CharSequence format2(GroupMessage msg, CharSequence input);
    }

    public void bindCountInfo(GroupMessage message, boolean showInfo, Context context, View.OnClickListener listener, String groupType) {
        if (showInfo) {
            String type = message.getType();
            // Only the 1032 path keeps this visibility. Every other path later forces actionLayout
            // visible.
            if (encourageButton.getVisibility() == View.VISIBLE) {
                actionLayout.setVisibility(View.VISIBLE);
            } else {
                actionLayout.setVisibility(View.GONE);
            }
            // Questionnaires return before the generic count logic. If the join flag is set, they
            // show a fixed non-clickable label. An empty or unparsable extension hides the count.
            if ("1032".equals(type)) {
                String extensionStr = message.getExtensionType();
                joinIconView.setVisibility(View.GONE);
                if (StringUtils.isEmpty(extensionStr)) {
                    countText.setVisibility(View.GONE);
                    return;
                }
                QuestionInfo.Questionnaire questionnaire = QuestionInfo.Questionnaire.fromJson17(extensionStr);
                if (questionnaire == null) {
                    countText.setVisibility(View.GONE);
                    return;
                }
                boolean isCanJoin = questionnaire.isJoinFlagSet();
                if (isCanJoin) {
                    actionLayout.setVisibility(View.VISIBLE);
                    countText.setVisibility(View.VISIBLE);
                    countText.setText(R.string.already_encourage);
                    countText.setClickable(false);
                    return;
                } else {
                    countText.setVisibility(View.GONE);
                    return;
                }
            }
            // Only for type 1185 in group type 5 with an extension. There shareListener is null
            // because 1185 is not in the list below, so this gives the count its click target.
            View.OnClickListener commonListener = "5".equals(groupType) && ("1185".equals(type)) && !StringUtils.isEmpty(message.getExtension()) ? listener : null;
            View.OnClickListener shareListener = null;
            // The count is clickable outside groups of type 5 and 9, and for these message types
            if (!"5".equals(groupType) && !"9".equals(groupType) || "1161".equals(type)
                    || "1157".equals(type) || "1163".equals(type) || "1058".equals(type)
                    || "121201".equals(type) || "1016".equals(type) || "1159".equals(type)) {
                shareListener = listener;
            } else {
                // setClickable(false) keeps any listener from an earlier bind but stops it firing.
                // The recycled view depends on this flag.
                countText.setClickable(false);
            }
            int msgCount = getMessageStatusCode(message);
            if ("1".equals(message.getIsPrivate()) && !"5".equals(groupType)) {
                joinIconView.setImageResource(R.drawable.bg_small_private);
                joinIconView.setVisibility(View.GONE);
            } else {
                joinIconView.setVisibility(View.GONE);
            }
            actionLayout.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);

            // When CommUtils.isTypeTwentyThree holds, no listener is attached here. The 1080 and
            // 121201 branches below still attach shareListener without that check.
            if (shareListener != null && !CommUtils.isTypeTwentyThree(groupType)) {
                countText.setTag(message);
                countText.setClickable(true);
                countText.setOnClickListener(shareListener);
            }
            // A "url" message type is decided before any type branch. Only 1042 is handled inside
            // it; the 1042 branch further down serves non-url messages.
            if ("url".equals(message.getMsgType())) {
                if ("1042".equals(type)) {
                    countText.setText(context.getString(R.string.join_title_fmt, msgCount));
                    return;
                }
                ActivityInfo activityInfo = message.getMsgJsonObject();
                // Without activity info the count is hidden, and the return skips the final
                // visibility step.
                if (activityInfo == null) {
                    countText.setVisibility(View.GONE);
                    return;
                }
                joinIconView.setVisibility(View.GONE);
                if (!StringUtils.isEmpty(activityInfo.getUrl())) {
                    countText.setText(context.getString(R.string.url_count_fmt, msgCount, activityInfo.getUrl()));
                } else {
                    countText.setText(String.valueOf(msgCount));
                }

            } else if ("1076".equals(type)) {
                String msgJson = message.getMsgJson();
                if (StringUtils.isEmpty(msgJson)) {
                    countText.setVisibility(View.GONE);
                    joinIconView.setVisibility(View.GONE);
                    return;
                }
                ScoreInfo scoreInfo = ScoreInfo.parse(msgJson);
                if (scoreInfo == null) {
                    countText.setVisibility(View.GONE);
                    joinIconView.setVisibility(View.GONE);
                    return;
                }
                float score = scoreInfo.getScore();
                // At most two decimals and no trailing zeros, so 87.5 shows "87.5", 90.0 shows
                // "90", and 88.456 shows "88.46".
                DecimalFormat df = new DecimalFormat("#.##");
                String result = df.format(score);
                countText.setVisibility(View.VISIBLE);
                countText.setText(context.getString(R.string.voice_score_fmt, String.valueOf(result)));
                joinIconView.setVisibility(View.GONE);
            } else if ("130201".equals(type)) {
                joinIconView.setImageResource(R.drawable.bg_small_private);
                joinIconView.setVisibility(View.GONE);
                countText.setText(context.getString(R.string.read_msg_count_fmt, msgCount));
            } else if ("1020".equals(type)) {
                countText.setText(context.getString(R.string.enroll_count_fmt, msgCount));
            } else if ("1040".equals(type)) {
                countText.setText(context.getString(R.string.meeting_join_fmt, msgCount));
            } else if ("1059".equals(type) || "1129".equals(type)) {
                countText.setText(context.getString(R.string.submit_home_work_fmt, msgCount));
            } else if ("1002".equals(type)) {
                if (!StringUtils.isEmpty(message.getMsgType())) {
                    countText.setText(context.getString(R.string.submit_home_work_fmt, msgCount));
                } else {
                    countText.setText(context.getString(R.string.read_msg_count_fmt, msgCount));
                }
            } else if ("1047".equals(type) || "1069".equals(type) || "1075".equals(type)) {
                countText.setText(context.getString(R.string.join_title_fmt, msgCount));
            } else if ("1042".equals(type) || "1208".equals(type)) {
                countText.setText(context.getString(R.string.join_title_fmt, msgCount));
            } else if ("1186".equals(type)) {
                // A zero count gives empty text, but the count view stays visible through the
                // steps before and after.
                countText.setText(msgCount != 0 ? context.getString(R.string.recitation_submit_count, String.valueOf(msgCount)) : "");
            } else if ("124401".equals(type)) {
                countText.setText(msgCount != 0 ? context.getString(R.string.sport_submit_count, String.valueOf(msgCount)) : "");
            } else if ("1185".equals(type)) {
                // Returns early with the enrollment text. The count is already visible from the
                // step above, so nothing more is needed.
                if (!StringUtils.isEmpty(message.getExtension())) {
                    countText.setText(context.getString(R.string.enroll_count_fmt, msgCount));
                    if (commonListener != null) {
                        countText.setTag(message);
                        countText.setClickable(true);
                        countText.setOnClickListener(commonListener);
                    }
                    return;
                }
                countText.setText(context.getString(R.string.read_msg_count_fmt, msgCount));
            } else if ("1080".equals(type) || "1102".equals(type) || CommUtils.isSpecialType(type) || "1228".equals(type)
                    || "1081".equals(type) || "1195".equals(type) || "108501".equals(type)) {
                countText.setText(context.getString(R.string.read_msg_count_fmt, msgCount));
                if (shareListener != null) {
                    countText.setTag(message);
                    countText.setClickable(true);
                    countText.setOnClickListener(shareListener);
                }
            } else if ("121201".equals(type)) {
                countText.setText(context.getString(R.string.read_msg_count_fmt, msgCount));
                if (shareListener != null) {
                    countText.setTag(message);
                    countText.setClickable(true);
                    countText.setOnClickListener(shareListener);
                }
            } else if (StringUtils.isNotEmpty(type) || allowEmpty) {
                countText.setText(context.getString(R.string.read_msg_count_fmt, msgCount));
            } else {
                countText.setVisibility(View.GONE);
                return;
            }
            countText.setVisibility(View.VISIBLE);
        } else {
            // With showInfo off, the count and icon are hidden, but actionLayout keeps its current
            // visibility.
            joinIconView.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
        }
    }

    public void bindKeywords(Context context, GroupMessage msg, String type, View.OnClickListener keyWordClickListener) {
        String messageType = msg.getType();
        // Keywords show only for type 1181 outside group type 5. The same rule decides the essay
        // title.
        boolean findResult = !"5".equals(type) && "1181".equals(messageType);
        if (findResult) {
            ViewGroup flowLayout = getKeyWordView(true);
            // A null container means there is nothing to bind, and the method ends here.
            if (flowLayout == null) return;
            String msgJson = msg.getMsgJson();
            if (StringUtils.isEmpty(msgJson)) {
                flowLayout.setVisibility(View.GONE);
                return;
            }
            ActivityInfo activityInfo = ActivityInfo.parse(msgJson);
            if (activityInfo == null) {
                flowLayout.setVisibility(View.GONE);
                return;
            }
            List<String> contents = activityInfo.getKeyWords();
            if (contents == null || contents.isEmpty()) {
                flowLayout.setVisibility(View.GONE);
                return;
            }
            flowLayout.setVisibility(View.VISIBLE);
            // The holder is recycled, so the previous message's keywords are removed first.
            // Otherwise they would pile up.
            flowLayout.removeAllViews();
            for (String item : contents) {
                // Empty keywords are skipped rather than drawn as blank chips.
                if (!StringUtils.isEmpty(item)) {
                    TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.card_key_word_item_view, flowLayout, false);
                    tv.setText(item);
                    tv.setOnClickListener(keyWordClickListener);
                    // Both tags let one shared listener tell which keyword of which message was
                    // tapped.
                    tv.setTag(R.id.key_word_id, item);
                    tv.setTag(R.id.tag_message_id, msg);
                    flowLayout.addView(tv);
                }
            }
        } else {
            ViewGroup flowLayout = getKeyWordView(false);
            if (flowLayout != null) {
                flowLayout.setVisibility(View.GONE);
            }
        }

    }

    public void bindVisualTip(GroupMessage msg, boolean isSearch, Context context, View.OnClickListener listener, String from) {
        // Cards without this view skip the visibility tip entirely.
        if (privateTextView == null) {
            return;
        }
        if ("1".equals(msg.getIsPrivate())) {
            privateTextView.setVisibility(View.VISIBLE);
            Integer visibleRange = msg.getVisibleRange();
            // Only an enabled visible range gives the partial-publish text. A null range or any
            // other value gives the private tip.
            if (visibleRange != null && Constants.EnableState.enabled.equals(visibleRange)) {
                privateTextView.setText(R.string.message_visual_part_publish);
            } else {
                privateTextView.setText(R.string.message_visual_private_tip);
            }
        } else {
            privateTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Rating controls show only for search results whose message has a type. Outside that,
     * ratingLayout and evaluateText are hidden only when ratingLayout exists.
     */
    public void bindRating(String from, GroupMessage message, boolean isSearch, Context context, View.OnClickListener listener, boolean msgDateTag) {
        if (!isSearch || StringUtils.isEmpty(message.getType())) {
            if (ViewUtil.isNotNull(ratingLayout)) {
                ratingLayout.setVisibility(View.GONE);
                evaluateText.setVisibility(View.GONE);
            }
            return;
        }
        int errorCode = message.getErrorCode();
        // These error codes hide the rating bar itself, not ratingLayout. Any visibility the
        // layout had from an earlier bind stays.
        if (-13 == errorCode || -12 == errorCode || -14 == errorCode) {
            ratingBar.setVisibility(View.GONE);
            evaluateText.setVisibility(View.GONE);
            return;
        }
        String messageType = message.getType();
        UserInfo userInfo = UserInfo.getInstance();
        // Stays 0 when the score is empty or does not parse. So a score of "abc" draws an empty
        // bar rather than failing the bind.
        float rating = 0;

        if (!StringUtils.isEmpty(message.getScore())) {
            try {
                rating = Float.parseFloat(message.getScore());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Whether the message can be evaluated, whether the evaluate button shows
        // and whether an existing score shows otherwise
        boolean isEvaluate;
        boolean isBtnShow;
        boolean isScoreShow;
        if ("1060".equals(messageType) || "1067".equals(messageType) || "120801".equals(messageType) || "1187".equals(messageType)) {
            if ("120801".equals(messageType)) {
                if (StringUtils.isEmpty(message.getMsgJson())) {
                    // With no JSON, only the message's own author may evaluate it.
                    isEvaluate = StringUtils.isSameValue(message.getFromUserId(), UserInfo.getInstance().getUserId());
                    isBtnShow = true;
                    isScoreShow = true;
                } else if (StringUtils.isEmpty(message.getMsgJson())) {
                    isEvaluate = false;
                    isBtnShow = true;
                    isScoreShow = true;
                } else {
                    ActivityInfo activityInfo = ActivityInfo.parse(message.getMsgJson());
                    // Evaluation is open only when the enabled flag is exactly 1. A null flag or
                    // any other value shows the button and score without allowing evaluation.
                    if (activityInfo != null && activityInfo.getEnabledFlag() != null && activityInfo.getEnabledFlag() == 1) {
                        isEvaluate = true;
                        isBtnShow = true;
                        isScoreShow = true;
                    } else {
                        isEvaluate = false;
                        isBtnShow = true;
                        isScoreShow = true;
                    }
                }
            } else if ("1187".equals(messageType)) {
                // With last score type "2" and extension text, the integer in the extension
                // replaces the parsed score. For example, extension "4" gives rating 4.0. If it
                // does not parse, the getScore value is kept.
                String lastScoreType = AppPreferences.getKeyReciteLastScoreType(context);
                String extension = message.getExtensionType();
                boolean textExist = HomeworkActionHelper.hasText(extension);
                if ("2".equals(lastScoreType) && textExist) {
                    isEvaluate = true;
                    try {
                        rating = Integer.valueOf(extension);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // The evaluate button appears only when RecitationHelper says the extra JSON
                    // is recitable. The score still shows either way.
                    boolean isCanJoin = RecitationHelper.isRecitable(message.getExtraJson());
                    isBtnShow = isCanJoin;
                    isScoreShow = true;
                } else {
                    isEvaluate = false;
                    isBtnShow = true;
                    isScoreShow = false;
                }
            } else if ("1067".equals(messageType)) {
                String lastScoreType = AppPreferences.getHomeWorkLastScoreType(context);
                String extension = message.getExtensionType();
                boolean textExist = HomeworkActionHelper.hasText(extension);
                if ("2".equals(lastScoreType) && textExist) {
                    isEvaluate = true;
                    // For this type an evaluable message never shows the evaluate button, only the
                    // stars.
                    isBtnShow = false;
                    isScoreShow = true;
                    try {
                        rating = Integer.valueOf(extension);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    isEvaluate = false;
                    isBtnShow = true;
                    isScoreShow = false;
                }

            } else {
                if (StringUtils.isEmpty(message.getExtraJson())) {
                    isEvaluate = StringUtils.isSameValue(message.getFromUserId(), UserInfo.getInstance().getUserId());
                    isBtnShow = true;
                    isScoreShow = true;
                } else {
                    if (StringUtils.isEmpty(message.getExtraJson())) {
                        isEvaluate = false;
                        isBtnShow = true;
                        isScoreShow = true;
                    } else {
                        Message.AppraiseInfo appraiseInfo = Message.AppraiseInfo.fromJson(message.getExtraJson());
                        // An appraise value of exactly 1 opens evaluation. A missing value or
                        // parse result keeps it closed.
                        if (appraiseInfo != null && appraiseInfo.getValue() != null && appraiseInfo.getValue() == 1) {
                            isEvaluate = true;
                            isBtnShow = true;
                            isScoreShow = true;
                        } else {
                            isEvaluate = false;
                            isBtnShow = true;
                            isScoreShow = true;
                        }
                    }
                }
            }
            if (isEvaluate) {
                ratingBar.setRating(rating);
                ratingLayout.setVisibility(View.VISIBLE);
                evaluateText.setVisibility(isBtnShow ? View.VISIBLE : View.GONE);
                if (actionLayout != null && actionLayout.getVisibility() == View.GONE) {
                    actionLayout.setVisibility(View.VISIBLE);
                }
                if ("120801".equals(messageType)) {
                    // Once this message is scored, the button stays visible but has no text. Other
                    // types in this group always read "evaluate".
                    if (message.getIsScore() != Constants.EnableState.enabled.intValue()) {
                        evaluateText.setText(R.string.evaluate);
                    } else {
                        evaluateText.setText("");
                    }
                } else {
                    evaluateText.setText(R.string.evaluate);
                }
                int colorId = context.getResources().getColor(R.color.link_text);
                // The user's color2, when set, overrides the default link color for the evaluate
                // text.
                int bindColor2 = userInfo != null && !StringUtils.isEmpty(userInfo.getColor2()) ? userInfo.resolveColor(context) : colorId;
                evaluateText.setTextColor(bindColor2);

                if (listener != null) {
                    evaluateText.setOnClickListener(listener);
                }
                evaluateText.setTag(message);
            } else {
                evaluateText.setVisibility(View.GONE);
                // Without evaluation rights, a score shows only when it is non-empty, not the
                // literal "0", and allowed by isScoreShow. "0.0" is not treated as empty.
                if (StringUtils.isEmpty(message.getScore()) || "0".equals(message.getScore()) || !isScoreShow) {
                    ratingLayout.setVisibility(View.GONE);
                } else {
                    ratingBar.setRating(rating);
                    ratingLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if ("1039".equals(messageType)) {
            ratingBar.setRating(rating);
            ratingBar.setVisibility(View.VISIBLE);
            ratingLayout.setVisibility(View.VISIBLE);
            String status = message.getStatus();
            String fromId = message.getFromUserId();
            String myOwn = UserInfo.getInstance().getUserId();
            // For other users' messages the evaluate text is hidden. Status "3" also hides the
            // rating, and nothing further is bound.
            if ("1039".equals(messageType) && !StringUtils.isSameValue(fromId, myOwn)) {
                if ("3".equals(status)) {
                    ratingLayout.setVisibility(View.GONE);
                }
                evaluateText.setVisibility(View.GONE);
                return;
            }
            // Only the author sees the evaluate action, and only at status "4" before scoring. For
            // statuses other than "3" and "4", evaluateText keeps whatever visibility it had.
            if ("4".equals(status)) {
                if (message.getIsScore() == Constants.EnableState.enabled.intValue()) {
                    evaluateText.setVisibility(View.GONE);
                } else {
                    evaluateText.setVisibility(View.VISIBLE);
                    evaluateText.setText(R.string.evaluate);
                    int colorId = context.getResources().getColor(R.color.link_text);
                    int bindColor2 = userInfo != null && !StringUtils.isEmpty(userInfo.getColor2()) ? userInfo.resolveColor(context) : colorId;
                    evaluateText.setTextColor(bindColor2);
                    if (listener != null) {
                        evaluateText.setOnClickListener(listener);
                    }
                    evaluateText.setTag(message);
                }
            } else if ("3".equals(status)) {
                ratingLayout.setVisibility(View.GONE);
                evaluateText.setVisibility(View.GONE);
            }
        } else {
            // Every other type always shows the rating. Once scored, the review count replaces the
            // evaluate action, in secondary color and not clickable.
            ratingBar.setRating(rating);
            ratingLayout.setVisibility(View.VISIBLE);
            evaluateText.setVisibility(View.VISIBLE);
            if (actionLayout != null && actionLayout.getVisibility() == View.GONE) {
                actionLayout.setVisibility(View.VISIBLE);
            }
            if (message.getIsScore() != Constants.EnableState.enabled.intValue()) {
                evaluateText.setText(R.string.evaluate);
                int colorId = context.getResources().getColor(R.color.link_text);
                int bindColor2 = userInfo != null && !StringUtils.isEmpty(userInfo.getColor2()) ? userInfo.resolveColor(context) : colorId;
                evaluateText.setTextColor(bindColor2);
                if (listener != null) {
                    evaluateText.setOnClickListener(listener);
                }
                evaluateText.setTag(message);
            } else {
                evaluateText.setText(context.getString(R.string.review_count_fmt, String.valueOf(message.getReviewCount())));
                evaluateText.setTextColor(context.getResources().getColor(R.color.second_text_color));
                evaluateText.setClickable(false);
            }

        }

    }

    public void bindEssayTitle(Context context, String from, GroupMessage msg, MentionUtil.MentionSpan.OnMentionClickListener clickListener) {
        String messageType = msg.getType();
        boolean findResult = !"5".equals(from) && "1181".equals(messageType);
        if (findResult) {
            String title = msg.getTitle();
            if (StringUtils.isEmpty(title)) {
                TextView tv = getAtView(false, clickListener);
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            } else {
                TextView tv = getAtView(true, clickListener);
                if (tv != null) {
                    tv.setVisibility(View.VISIBLE);
                    // A missing business name is normalized before formatting, so an empty title
                    // fails the check above and never reaches this text.
                    tv.setText(context.getString(R.string.message_type_model_essay_tittle, StringUtils.normalize(msg.getBusinessName()), title));
                }
            }
        } else {
            TextView tv = getAtView(false, clickListener);
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }
    }

    public void bindExpandText2(Fragment nameFragment, GroupMessage param, Context context, int resId, ApprovalInfo.ApprovalInfoGroup issue,
                                MentionUtil.MentionSpan.OnMentionClickListener clickListener, ExpandTextLayout.ExpandListener iListener, ArrayList<String> expendKeys, String type, boolean afterPublish, View.OnClickListener clickListener2,
                                int expandLevel, TextFormatter formatter, String from) {
        String pickerType = param.getType();
        // Types 1048, 1011 and 132501 never show revision text, whatever its content.
        boolean hasContent = !"1048".equals(pickerType);
        if ("1011".equals(pickerType)
                || "132501".equals(pickerType)) {
            hasContent = false;
        }
        GroupMessage.SimpleRevision simpleRevision = param.getSimpleRevision();
        String revText = null;
        if (simpleRevision != null) {
            revText = param.getSimpleRevision().getContent();
        }
        if (revText != null) {
            if (formatter == null) {
                // Face tags are stripped only when no formatter is given. A formatter receives the
                // trimmed text with its tags.
                revText = Utility.removeFaceTags(revText).trim();
            } else {
                revText = revText.trim();
            }
        }


        if (hasContent && StringUtils.isNotEmpty(revText)) {
            ExpandTextLayout layout = getSummaryLayout(true, issue, clickListener, iListener, afterPublish, expandLevel, context, from);
            if (layout == null) return;
            layout.setExpandable(!"1011".equals(pickerType));
            layout.setCopyContent(revText);
            layout.setOnClickListener(clickListener2);

            TextView subMsgTextView = layout.getTextView();
            subMsgTextView.setOnClickListener(clickListener2);
            // A weak reference keeps this view tag from holding the fragment alive after it is
            // gone.
            subMsgTextView.setTag(R.id.tag_fragment, nameFragment == null ? null : new WeakReference<>(nameFragment));

            layout.setRememberExpandMsgIds(expendKeys);
            subMsgTextView.setTag(R.id.tag_message_id, param);

            final CharSequence s = buildContent(context, param, resId, revText, formatter, true);
            // Content is still built for these types, but the layout stays hidden.
            if ("1005".equals(pickerType) || "126401".equals(pickerType)
                    || "114401".equals(pickerType)) {
                layout.setVisibility(View.GONE);
            } else {
                layout.bindText(param.getMsgId(), s);
                if ("1016".equals(pickerType)) {
                    // Type 1016 hides the layout when the built content is empty, for example when
                    // only whitespace and tags remained.
                    layout.setVisibility(s == null || s.length() == 0 ? View.GONE : View.VISIBLE);
                } else {
                    layout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // When hiding, the summary view is requested with placeholder arguments. Only a
            // non-null result is touched.
            LinearLayout expandLayout = getSummaryLayout(false, null, null, null, false, 7, context, from);
            if (expandLayout != null) {
                expandLayout.setVisibility(View.GONE);
            }
        }
    }

    public void bindAudios2(GroupMessage param, boolean hasSpecialType, MessageAudiosView.ClickListener listener,
                            ArrayList<View> actionButtonList, MessageAudiosView.ValueGetter valueGetter,
                            MessageAudiosView.ValueBinder valueBinder, int containerPadding) {
        ArrayList<ContentQueries.Attachment> audios = null;
        GroupMessage.SimpleRevision simpleRevision = param.getSimpleRevision();
        if (simpleRevision != null) {
            audios = param.getSimpleRevision().getAudios();
        }
        "1187".equals(StringUtils.normalize(param.getType()));
        // Audios show only when the caller sets hasSpecialType and the revision has at least one
        // audio. Otherwise the view is hidden.
        if (hasSpecialType && audios != null && !audios.isEmpty()) {
            MessageAudiosView audiosView = getAudiosView2(true, listener, actionButtonList, valueGetter);
            if (audiosView != null) {
                audiosView.setValueBinder(valueBinder);
                // The message id is tagged so the shared click listener can tell which message's
                // audio was tapped.
                audiosView.setTag(R.id.tag_obj, param.getMsgId());
                audiosView.bindNewAudios(audios, true, containerPadding, true);
                audiosView.setVisibility(View.VISIBLE);
            }
        } else {
            LinearLayout audiosView = getAudiosView2(false, listener, actionButtonList, valueGetter);
            if (audiosView != null) {
                audiosView.setVisibility(View.GONE);
            }
        }
    }

    public void bindImages(GroupMessage msg, ImagesView.ImageActionListener listener, d.d.a.b.m.a_2 displayOptions,
                           ArrayList<String> expendKeys, boolean singleImage, ArrayList<String> keyWordsDisableStatus, String from, boolean msgDateTag, String messageType) {
        ArrayList<ContentQueries.Attachment> images = null;
        GroupMessage.SimpleRevision simpleRevision = msg.getSimpleRevision();
        if (simpleRevision != null) {
            images = msg.getSimpleRevision().getImages();
        }
        // The grid and the single image view are mutually exclusive. Each mode always hides the
        // other view, so no stale images from a recycled holder remain.
        if (!singleImage) {
            if (images != null && !images.isEmpty()) {
                ImagesView imagesView = getRevisionImagesView(true);
                if (imagesView == null) return;
                // Expand keys are set only when a list is given; otherwise the view's current keys
                // are left unchanged.
                if (keyWordsDisableStatus != null)
                    imagesView.setExpandKeys(keyWordsDisableStatus);
                imagesView.setOnClickListener(listener);
                imagesView.bindImages(images, displayOptions, expendKeys,
                        msg.getMsgId(), msg, from, messageType);
                imagesView.setTag(msg);
                // Marks these images as coming from the revision, not the message body.
                imagesView.setFromRevision(true);
                imagesView.setVisibility(View.VISIBLE);
            } else {
                LinearLayout images2 = getRevisionImagesView(false);
                if (images2 != null) {
                    images2.setVisibility(View.GONE);
                }
            }
            ImageView singleImage2 = getRevisionSingleImageView(false);
            if (singleImage2 != null) {
                singleImage2.setVisibility(View.GONE);
            }
        } else {
            LinearLayout images2 = getRevisionImagesView(false);
            if (images2 != null) {
                images2.setVisibility(View.GONE);
            }
            if (images != null && !images.isEmpty()) {
                SingleImageView singleImage2 = getRevisionSingleImageView(true);
                if (singleImage2 != null) {
                    singleImage2.setVisibility(View.VISIBLE);
                    singleImage2.bindImages(images, displayOptions, expendKeys);
                }
            } else {
                ImageView singleImage2 = getRevisionSingleImageView(false);
                if (singleImage2 != null) {
                    singleImage2.setVisibility(View.GONE);
                }
            }
        }
    }

}
