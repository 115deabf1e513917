package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import app.homework.action.HomeworkActionHelper;
import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.BookPage;
import cn.soldalix.groups.logic.transport.data.ClientDelivery;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.TimeRange;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the views of one message card. Most optional sections sit behind ViewStubs and are
 * inflated on demand by the get...(create) methods. With create false, those methods return the
 * existing view or null, so a binder can hide a section without inflating it first.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder {

    public TextView atView;
    private String currentKey;
    private PlanLogView planLogView;
    public View footerView;
    private TeacherDesignView teacherDesignView;
    /**
     * When true, bindLayout binds positions for every message type, not just the listed ones.
     */
    private boolean allowEmpty;
    private MessageAudiosView audiosView;
    private ScaleFixedImageView scaleImageView;
    private ImageView arrowImageView;
    private TextView descTextView;
    public ReplyListView replyListView;
    private TextView dateTextView;
    public ApprovalView approvalView;
    private View bookItemView;
    private ImageView bookIconView;
    private TextView bookNameView;
    private TextView bookContentView;
    /**
     * Only modes 1 and 3 let bindDisplay show the dynamic display view.
     */
    private int displayMode;
    private TextView subTitleView;
    public TextView detailTextView;
    public AttachmentsView attachmentsView;
    public TextView nameView;
    public ExpandTextLayout contentLayout;
    public View anchorView;
    public TextView keyView;
    public SingleImageView singleImageView;
    public TextView categoryNameView;
    public ImagesView imagesView;
    private View bottomView;
    public CardActionItemsView actionItemsView;
    public ExpandTextLayout contentExpand;
    public SingleImageView singleImageView2;
    public View headerView;
    public View contentView;
    public ImageView avatarImage;
    public TextView timeView;
    public TextView titleView;
    public ViewStub contentStub;
    public ViewStub repliesStub;
    public ViewStub atStub;
    public ViewStub approvalStub;
    public ViewStub attachmentsStub;
    public ViewStub keyStub;
    public ViewStub actionItemsStub;
    public ViewStub categoryStub;
    private ViewStub planLogStub;
    private ViewStub teacherDesignStub;
    private ViewStub audiosStub;
    private ViewStub extraStub;
    private ViewStub bookStub;
    private TextView classNameView;
    private ImageView coverView;
    public ViewStub mentionStub;
    private View exampleView;
    public ViewStub essayStub;

    public static class CategoryNameSpan extends ClickableSpan {

        private GroupMessage item;

        public CategoryNameSpan(GroupMessage item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // The listener is read from the clicked view's tag at click time. A span on a view
            // without that tag, or one built with a null item, does nothing.
            CategoryClickListener l = (CategoryClickListener) view.getTag(R.id.tag_on_category_name_listener);
            if (l != null && item != null) {
                l.onCategoryClick(item);
            }
        }

        /**
         * Left empty so the span does not repaint the text with the link colour and underline that
         * ClickableSpan applies by default.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        public interface CategoryClickListener {
            void onCategoryClick(GroupMessage msg);
        }
    }

    public static class GroupNameSpan extends ClickableSpan {

        private String groupId;
        private String groupName;

        public GroupNameSpan(String groupId, String groupName) {
            this.groupId = groupId;
            this.groupName = groupName;
        }

        @Override
        public void onClick(View view) {
            // Looked up from the view tag when clicked; with no listener tagged, the click is
            // ignored.
            OnGroupNameClickListener l = (OnGroupNameClickListener) view.getTag(R.id.tag_on_group_name_listener);
            if (l != null) {
                l.onGroupClick(groupId, groupName);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }

        public interface OnGroupNameClickListener {
            void onGroupClick(String groupId, String groupName);
        }
    }

    public interface ArrayFormatter {
        String[] formatArray(GroupMessage message, String raw);
    }

    /**
     * Shows a cover only for types 1163/1161 (an attachment image) and 115002 (a book logo); every
     * other type hides it. Does nothing when the holder has no cover view.
     */
    public void bindCover(Context context, GroupMessage message, View.OnClickListener listener) {
        if (coverView == null) {
            return;
        }

        if (message == null) {
            coverView.setVisibility(View.GONE);
            return;
        }
        String type = message.getType();
        if ("1163".equals(type) || "1161".equals(type)) {
            List<ContentQueries.Attachment> attachmentList = message.getImages();
            if (attachmentList == null || attachmentList.isEmpty()) {
                coverView.setVisibility(View.GONE);
                return;
            }

            // The last attachment is the one used as the cover, not the first.
            ContentQueries.Attachment m = attachmentList.get(attachmentList.size() - 1);
            if (m == null) {
                coverView.setVisibility(View.GONE);
                return;
            }
            String rUri = m.getRUri();
            String url = null;
            // An empty URI is passed to the loader as it is; only a non-empty one goes through
            // resolveFileUrl.
            if (StringUtils.isEmpty(rUri)) {
                url = rUri;
            } else {
                url = ApiUrls.resolveFileUrl(rUri);
            }
            coverView.setVisibility(View.VISIBLE);
            // The message rides on the tag so the shared listener can tell which card was tapped.
            // With a null listener, the tag and listener from an earlier bind stay in place.
            if (listener != null) {
                coverView.setTag(message);
                coverView.setOnClickListener(listener);
            }
            ImageLoaderUtils.displayWithoutDefault(coverView, url);

        } else if ("115002".equals(type)) {
            coverView.setVisibility(View.VISIBLE);
            String msgJson = message.getMsgJson();
            // The default background is set here, but parsing still runs and the check below
            // decides the final image.
            if (StringUtils.isEmpty(msgJson)) {
                coverView.setBackgroundResource(R.drawable.bg_book_default);
            }
            BookPage.BookInfo bookInfo = BookPage.BookInfo.parseBookInfo(msgJson);
            if (bookInfo == null || StringUtils.isEmpty(bookInfo.getLogo())) {
                coverView.setBackgroundResource(R.drawable.bg_book_default);
                coverView.setVisibility(View.VISIBLE);
                return;
            }
            coverView.setVisibility(View.VISIBLE);
            // The default drawable also covers a logo URL that fails to load.
            ImageLoaderUtils.displayWithDefaultResource(coverView, bookInfo.getLogo(), null, R.drawable.bg_book_default);
        } else {
            coverView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the dynamic display only for type 1011, or for 1354 when the group number passes
     * isTypeFour, and only in display mode 1 or 3. Every other case hides it. message must not be
     * null.
     */
    public void bindDisplay(GroupMessage message, String groupNumber, View.OnClickListener listener) {
        DynamicDisplayView displayView = getDynamicDisplayView();
        String type = message.getType();
        if (("1011".equals(type)
                || ("1354".equals(type) && CommUtils.isTypeFour(groupNumber)))
                && ViewUtil.isNotNull(displayView)) {
            int mode = displayMode;
            if (mode == 1 || mode == 3) {
                displayView.bind(message, listener);
                return;
            }
        }
        ViewUtil.setGoneQuiet(displayView);
    }

    public void bindStatus(GroupMessage message) {
        if (exampleView == null) {
            return;
        }
        // Either flag being enabled shows the marker. A null isExample does not match enabled.
        Integer is = message.getIsExample();
        exampleView.setVisibility(Constants.EnableState.enabled.equals(is)
                || Constants.EnableState.enabled.intValue() == message.getIsTop() ? View.VISIBLE : View.GONE);
    }

    /**
     * The inflated extra stub is kept in dateTextView; later calls return it without inflating
     * again.
     */
    public TextView getExtraTextView(boolean create) {
        if (create) {
            if (dateTextView == null && extraStub != null) {
                dateTextView = (TextView) extraStub.inflate();
            }
        }
        return dateTextView;
    }

    public TextView getTopicView(boolean create, MentionUtil.MentionSpan.OnMentionClickListener listener) {
        if (create) {
            if (detailTextView == null && atStub != null) {
                // A ViewStub can be inflated only once, because it removes itself from its parent.
                // Caching the result and checking for null keeps a second bind from inflating
                // again.
                detailTextView = (TextView) atStub.inflate();
                // The mention listener is attached only on the first inflate. Later calls with
                // another listener leave the first one in place.
                detailTextView.setTag(R.id.tag_on_at_click_listener, listener);
            }
        }
        return detailTextView;
    }

    public ApprovalView getApprovalView() {
        return approvalView;
    }

    public TextView getKeyView(boolean create) {
        if (create) {
            if (anchorView == null && keyStub != null) {
                // keyView is the R.id.key child of the inflated layout, not its root.
                keyView = (TextView) keyStub.inflate().findViewById(R.id.key);
            }
        }
        return keyView;
    }

    /**
     * Builds the content layout once from contentStub. callback, tagClick, listener and closeKey
     * take effect only on that first inflate. num is applied on every call: flag true forces the
     * expanded state, flag false sets the collapsed line count.
     */
    public ExpandTextLayout getExpandTextLayout(boolean create,
                                                TextFormatter.ApprovalInfo.ApprovalInfoGroup tagClick,
                                                MentionUtil.MentionSpan.OnMentionClickListener listener,
                                                ExpandTextLayout.ExpandListener callback, boolean flag, int num, Context context, String closeKey) {
        if (create) {
            if (contentLayout == null && contentStub != null) {
                contentLayout = (ExpandTextLayout) contentStub.inflate();
                contentLayout.setCallback(callback);
                // The movement method is built from the application context, not the context
                // passed in, so it does not hold on to a short-lived context.
                contentLayout.getTextView().setMovementMethod(LinkMovementMethod.initWithContext(MGApp.getInstance().getApplicationContext(), closeKey));
                contentLayout.getTextView().setTag(R.id.tag_on_topic_click_listener, tagClick);
                contentLayout.getTextView().setTag(R.id.tag_on_at_click_listener, listener);
                // The header view rides on the tag so handlers given this layout can reach the
                // card's header.
                contentLayout.setTag(headerView);
            }
        }
        if (contentLayout != null) {
            if (!flag) {
                contentLayout.setCollapseLines(num);
            } else {
                contentLayout.updateExpandState(true, num);
            }
        }
        return contentLayout;
    }

    /**
     * Only isCode111x types show a position, and only the first entry of the list. Other types
     * hide the view without inflating it.
     */
    public void bindPosition(GroupMessage message, View.OnClickListener listener) {
        if (Utility.isCode111x(message.getType())) {
            View view = getPositionView(true);
            if (view == null) {
                return;
            }
            List<GroupMessage.LocationInfo> positions = message.getPositions();
            if (positions == null || positions.isEmpty()) {
                view.setVisibility(View.GONE);
                return;
            }
            GroupMessage.LocationInfo position = positions.get(0);
            if (position == null) {
                view.setVisibility(View.GONE);
                return;
            }
            View itemView = view.findViewById(R.id.show_position_item);
            // The click listener receives the LocationInfo through the item's tag.
            itemView.setTag(position);
            itemView.setOnClickListener(listener);
            TextView positionTitleView = (TextView) view.findViewById(R.id.title);
            view.setVisibility(View.VISIBLE);
            positionTitleView.setText(StringUtils.nullToEmpty(position.getName()));
        } else {
            View view = getPositionView(false);
            if (view == null) {
                return;
            }
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Same contract as getExpandTextLayout, but built from essayStub into contentExpand.
     */
    public ExpandTextLayout getSummaryLayout(boolean create, TextFormatter.ApprovalInfo.ApprovalInfoGroup tagClick, MentionUtil.MentionSpan.OnMentionClickListener listener, ExpandTextLayout.ExpandListener callback, boolean flag, int num, Context context, String closeKey) {
        if (create) {
            if (contentExpand == null && essayStub != null) {
                contentExpand = (ExpandTextLayout) essayStub.inflate();
                contentExpand.setCallback(callback);
                contentExpand.getTextView().setMovementMethod(LinkMovementMethod.initWithContext(MGApp.getInstance().getApplicationContext(), closeKey));
                contentExpand.getTextView().setTag(R.id.tag_on_topic_click_listener, tagClick);
                contentExpand.getTextView().setTag(R.id.tag_on_at_click_listener, listener);
                contentExpand.setTag(headerView);
            }
        }
        if (contentExpand != null) {
            if (!flag) {
                contentExpand.setCollapseLines(num);
            } else {
                contentExpand.updateExpandState(true, num);
            }
        }
        return contentExpand;
    }

    public TeacherDesignView getTeacherDesignView(boolean create,
                                                  TextFormatter.ApprovalInfo.ApprovalInfoGroup tagClick,
                                                  MentionUtil.MentionSpan.OnMentionClickListener listener,
                                                  PlanLogView.ActionListener actionListener) {
        if (create) {
            if (teacherDesignView == null && teacherDesignStub != null) {
                teacherDesignView = (TeacherDesignView) teacherDesignStub.inflate();
                teacherDesignView.setListeners(tagClick, listener, actionListener);
            }
        }
        return teacherDesignView;
    }

    public boolean isFlaggedType(GroupMessage message) {
        String type = message.getType();
        return "132501".equals(type) || "132901".equals(type) || "133501".equals(type);
    }

    public void setCurrentKey(String key) {
        currentKey = key;
    }

    public AttachmentsView getAttachmentsView(boolean create, ArrayList<View> viewCaches) {
        if (create) {
            if (attachmentsView == null && attachmentsStub != null) {
                attachmentsView = (AttachmentsView) attachmentsStub.inflate();
                attachmentsView.setViewCaches(viewCaches);
            }
        }
        return attachmentsView;
    }

    public CardActionItemsView getActionItemsView(boolean create, ArrayList<View> viewCaches) {
        if (create) {
            if (actionItemsView == null && actionItemsStub != null) {
                actionItemsView = (CardActionItemsView) actionItemsStub.inflate();
                actionItemsView.setViewCaches(viewCaches);
            }
        }
        return actionItemsView;
    }

    /**
     * Types 1033, 1083, 1098, 1119 and 1082 always bind positions. Other types do so only when
     * allowEmpty is set; otherwise an already inflated layout is hidden and none is created.
     */
    public void bindLayout(Context context, GroupMessage message, View.OnClickListener clickListener){
        String msgType = message.getType();
        if ("1033".equals(msgType)
                || "1083".equals(msgType)
                || "1098".equals(msgType)
                || "1119".equals(msgType)
                || "1082".equals(msgType)) {
            bindPositions(message);
        }else {
            if(allowEmpty){
                bindPositions(message);
            }else {
                PositionsLayout layout = getPositionsLayout(false);
                if(layout!=null){
                    layout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Type 1021 carries a TimeRange JSON in its extension. A missing extension, a failed parse, or
     * an unparsable begin or end time hides the live view.
     */
    public void bindLive(Context context, GroupMessage message, View.OnClickListener listener) {
        String type = message.getType();
        if ("1021".equals(type)) {
            View view = getLiveView(true);
            if (view == null) {
                return;
            }
            String extension = message.getExtension();
            if (StringUtils.isEmpty(extension)) {
                view.setVisibility(View.GONE);
                return;
            }
            TimeRange timeRange = TimeRange.parseJson(extension);
            if (timeRange == null) {
                view.setVisibility(View.GONE);
                return;
            }
            Date begin = DateUtils.parseDate(context, timeRange.getBeginTime());
            Date end = DateUtils.parseDate(context, timeRange.getEndTime());
            if (begin == null || end == null) {
                view.setVisibility(View.GONE);
                return;
            }
            Date current = new Date();
            String beginStr = DateUtils.formatDate(context, begin);
            // Three states: before begin shows the wait icon and the begin time; after end shows
            // the play icon and the ended text with the begin time; otherwise the card is live. At
            // exactly the begin or end instant, neither before() check is true, so the card counts
            // as live.
            if (current.before(begin)) {
                arrowImageView.setImageResource(R.drawable.ico_wait);
                descTextView.setText( StringUtils.nullToEmpty(beginStr));
            } else if (end.before(current)) {
                arrowImageView.setImageResource(R.drawable.ico_play);
                descTextView.setText(context.getString(R.string.live_end_fmt, beginStr));
            } else {
                arrowImageView.setImageResource(R.drawable.ico_play);
                descTextView.setText(R.string.liveing_title);
            }
            scaleImageView.setOnClickListener(listener);
            arrowImageView.setOnClickListener(listener);
            // Both tappable views carry the message so the shared listener can find it.
            scaleImageView.setTag(message);
            arrowImageView.setTag(message);
            view.setVisibility(View.VISIBLE);
            scaleImageView.setHeightScale(0.4f);
            scaleImageView.setBackgroundResource(R.drawable.bg_video_item);
        } else {
            View view = getLiveView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public View getContainerView() {
        return headerView;
    }

    public TextView getAtView(boolean create, MentionUtil.MentionSpan.OnMentionClickListener listener) {
        if (create) {
            if (atView == null && mentionStub != null) {
                atView = (TextView) mentionStub.inflate();
                atView.setTag(R.id.tag_on_at_click_listener, listener);
            }
        }
        return atView;
    }

    public PlanLogView getPlanLogView(boolean create,
                                      TextFormatter.ApprovalInfo.ApprovalInfoGroup tagClick,
                                      MentionUtil.MentionSpan.OnMentionClickListener listener,
                                      PlanLogView.ActionListener actionListener) {
        if (create) {
            if (planLogView == null && planLogStub != null) {
                planLogView = (PlanLogView) planLogStub.inflate();
                planLogView.setListeners(tagClick, listener, actionListener);
            }
        }
        return planLogView;
    }

    /**
     * Built once from repliesStub. viewCaches and the header-view tag are set only on that first
     * inflate.
     */
    public ReplyListView getReplyListView(boolean create, HashMap<String, ArrayList<View>> viewCaches) {
        if (create) {
            if (replyListView == null && repliesStub != null) {
                replyListView = (ReplyListView) repliesStub.inflate();
                replyListView.setViewCaches(viewCaches);
                replyListView.setTag(headerView);
            }
        }
        return replyListView;
    }

    /**
     * Returns the questionnaire's join count, not a type. For type 1013 the JSON is in the
     * content; for other types it comes from getExtensionType. Returns 0 when that string is empty
     * or does not parse.
     */
    public int getQuestionType(GroupMessage message) {
        String msgJson = message.getExtensionType();
        if ("1013".equals(message.getType())) {
            msgJson = message.getContent();
        }
        if (StringUtils.isEmpty(msgJson)) {
            return 0;
        }
        QuestionInfo.Questionnaire info = QuestionInfo.Questionnaire.fromJson17(msgJson);
        if (info == null) {
            return 0;
        }
        return info.getJoinCount();
    }

    /**
     * The click listener is attached only when the stub is first inflated.
     */
    public TextView getCategoryNameView(boolean create, View.OnClickListener listener) {
        if (create) {
            if (categoryNameView == null && categoryStub != null) {
                View view = categoryStub.inflate();
                categoryNameView = (TextView) view.findViewById(R.id.category_name);
                categoryNameView.setOnClickListener(listener);
            }
        }
        return categoryNameView;
    }

    private boolean isHiddenType(String msgType) {
        return "1007".equals(msgType)
                || "1042".equals(msgType)
                || "1308".equals(msgType)
                || "1016".equals(msgType)
                || "1192".equals(msgType)
                || "1067".equals(msgType)
                || "1344".equals(msgType)
                || "1355".equals(msgType)
                || "1358".equals(msgType)
                || "1354".equals(msgType)
                || "1357".equals(msgType)
                || "1356".equals(msgType);
    }

    public MessageAudiosView getAudiosView(boolean create, MessageAudiosView.ClickListener clickListener, ArrayList<View> viewCaches, MessageAudiosView.ValueGetter valueGetter) {
        if (create) {
            if (audiosView == null && audiosStub != null) {
                audiosView = (MessageAudiosView) audiosStub.inflate();
                audiosView.setViewCaches(viewCaches);
                audiosView.setValueGetter(valueGetter);
                audiosView.setClickListener(clickListener);
            }
        }
        return audiosView;
    }

    public void bindTitle(GroupMessage message, String groupNumber, View.OnClickListener listener, boolean isChat) {
        String type = message.getType();
        // Group "5" and these message types never show a category name
        boolean managerType = "5".equals(groupNumber)
                || "1001".equals(type)
                || "1039".equals(type)
                || "1235".equals(type)
                || CommUtils.isSpecialType(type)
                || "1075".equals(type)
                || "1077".equals(type)
                || "1079".equals(type)
                || "1094".equals(type)
                || "1111".equals(type)
                || "1109".equals(type)
                || "1117".equals(type)
                || "1112".equals(type)
                || "1113".equals(type)
                || "1114".equals(type)
                || "1115".equals(type)
                || "1116".equals(type)
                || "1121".equals(type)
                || "1107".equals(type)
                || "1149".equals(type)
                || "1170".equals(type)
                || "1185".equals(type)
                || "1048".equals(type)
                || "121201".equals(type)
                || "1142".equals(type)
                || "1198".equals(type)
                || "1248".equals(type)
                || "123701".equals(type)
                || "129001".equals(type)
                || "1006".equals(type)
                || "1339".equals(type);

        if (managerType) {
            TextView textView1 = getCategoryNameView(false, listener);
            if (textView1 != null) {
                textView1.setVisibility(View.GONE);
            }
            return;
        }
        // Inflated only once it is known the title may be shown.
        TextView textView = getCategoryNameView(true, listener);
        if (textView == null) {
            return;
        }

        // Without a category id, only the listed types still get a name, taken from another field.
        // So 1033 and 1002 below are reached only when a category id is present.
        if (StringUtils.isEmpty(message.getCategoryId())
                && !"1065".equals(type)
                && !"1081".equals(type)
                && !"1084".equals(type)
                && !"1083".equals(type)
                && !"1098".equals(type)
                && !"1095".equals(type)
                && !"1102".equals(type)
                && !"1119".equals(type)
                && !"1126".equals(type)) {
            textView.setVisibility(View.GONE);
            return;
        }

        String categoryName = message.getCategoryName();

        // For 1033 the name is the first group in the activity JSON. An empty JSON, a failed
        // parse, an empty group list or a null first group hides the view.
        if ("1033".equals(type)) {
            String msgJson = message.getMsgJson();
            if (StringUtils.isEmpty(msgJson)) {
                textView.setVisibility(View.GONE);
                return;
            }
            ActivityInfo info = ActivityInfo.parse(msgJson);
            if (info == null) {
                textView.setVisibility(View.GONE);
                return;
            }

            List<GroupInfo> groups = info.getGroups();
            if (groups == null || groups.isEmpty()) {
                textView.setVisibility(View.GONE);
                return;
            }
            GroupBaseInfo group = groups.get(0);
            if (group == null) {
                textView.setVisibility(View.GONE);
                return;
            }
            categoryName = group.getName();
        } else if ("1065".equals(type)
                || "1081".equals(type)
                || "1084".equals(type)
                || "1083".equals(type)
                || "1098".equals(type)
                || "1095".equals(type)
                || "1102".equals(type)
                || "1119".equals(type)) {
            categoryName = message.getTitle();
        } else if ("1126".equals(type)) {
            String msgJson = message.getMsgJson();
            if (!StringUtils.isEmpty(msgJson)) {
                ClientDelivery delivery = ClientDelivery.parseJson(msgJson);
                if (delivery != null) {
                    categoryName = delivery.getClientName();
                }
            }
        } else if ("1002".equals(type)) {
            String msgJson = message.getRemark();
            if (!StringUtils.isEmpty(msgJson)) {
                Message.ExtendInfo extendInfo = Message.ExtendInfo.fromJson(msgJson);
                if (extendInfo != null) {
                    categoryName = extendInfo.getName();
                } else {
                    categoryName = null;
                }
            } else {
                categoryName = null;
            }
        }

        if (StringUtils.isEmpty(categoryName)) {
            textView.setVisibility(View.GONE);
            return;
        }

        textView.setVisibility(View.VISIBLE);
        textView.setText(StringUtils.nullToEmpty(categoryName));
        // The message rides on the tag for the category click listener.
        textView.setTag(message);
    }

    public void bindHeader(Context context, GroupMessage message) {
        // Statuses -14, -12 and -13 hide an inflated grade item. Any other status leaves the
        // header alone, except type 1067, which refreshes its score view.
        int status = message.getStatus();
        if (status != -14 && status != -12 && status != -13) {
            if ("1067".equals(message.getType())) {
                HomeworkActionHelper.updateScoreView(context, this, message);
            }
            return;
        }
        View view = getGradeTextItem(false);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void bindClassName(Context context, GroupMessage message, String type, View.OnClickListener listener) {
        if (classNameView == null) {
            return;
        }
        // The listener and tag are set even when getMsgJsonObject returns null, in which case the
        // view is hidden.
        if (Utility.isCode111x(message.getType()) && !StringUtils.isEmpty(message.getMsgJson())) {
            ActivityInfo extra = message.getMsgJsonObject();
            classNameView.setOnClickListener(listener);
            classNameView.setTag(message);
            if (extra == null) {
                classNameView.setVisibility(View.GONE);
            } else {
                classNameView.setVisibility(View.VISIBLE);
                classNameView.setText(context.getString(R.string.v_show_class_name_fmt, StringUtils.nullToEmpty(extra.getGradeName()),StringUtils.nullToEmpty(extra.getClassName())));
            }
        } else {
            classNameView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other getters, this one has no create flag: the first call always inflates
     * bookStub. The icon, name and content child views are cached in the same step. Returns null
     * when there is no stub or inflation gives no view.
     */
    public View getBookItemView() {
        if (bookStub == null) {
            return null;
        }
        if (bookItemView == null) {
            View view = bookStub.inflate();
            if (view == null) {
                return null;
            }
            bookItemView = view.findViewById(R.id.book_item);
            bookIconView = (ImageView) bookItemView.findViewById(R.id.icon);
            bookNameView = (TextView) bookItemView.findViewById(R.id.book_name);
            bookContentView = (TextView) bookItemView.findViewById(R.id.book_content);
        }
        return bookItemView;
    }
}
