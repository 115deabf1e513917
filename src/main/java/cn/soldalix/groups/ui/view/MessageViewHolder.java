package cn.soldalix.groups.ui.view;

import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.ui.EncourageViewbNewStyle;
import cn.soldalix.groups.ui.adapter.ListAdapterHelper;
import cn.soldalix.groups.ui.view.keywordview.FlowLayout;
import cn.soldalix.groups.utils.DisplayHelper;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.oem.view.HorizontalOptionView;
import java.lang.reflect.Type;

/**
 * Holds the views of one message card. Views that many cards do not use sit behind ViewStubs and
 * are inflated on first request through the get…(boolean) methods. Any field may be null when the
 * item layout lacks that id.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder {

    /**
     * A clickable span over a message's category name. It forwards the stored message to a
     * listener found on the clicked view.
     */
    public static class CategoryNameSpan extends ClickableSpan {
        private GroupMessage item;

        public CategoryNameSpan(GroupMessage item) {
            super();
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // The listener is read from a tag on the view that was clicked, not held by the span.
            // It only fires if whoever renders the text set that tag on the TextView. With no tag
            // or no message the click is ignored.
            CategoryClickListener listener = (CategoryClickListener) view.getTag(R.id.tag_on_category_name_listener);
            if (listener != null && item != null) {
                listener.onCategoryClick(item);
            }
        }

        /**
         * Left empty so the default ClickableSpan styling (link color and underline) is not
         * applied. The category name is drawn like the surrounding text.
         */
        @Override
        public void updateDrawState(TextPaint ds) {

        }

        public interface CategoryClickListener {
            void onCategoryClick(GroupMessage item);
        }
    }

    /**
     * A clickable span over a group name. It forwards the group id and name captured when the span
     * was built.
     */
    public static class GroupNameSpan extends ClickableSpan {
        private String groupId;
        private String groupName;

        public GroupNameSpan(String groupId, String groupName) {
            super();
            this.groupId = groupId;
            this.groupName = groupName;
        }

        @Override
        public void onClick(View view) {
            // Same tag lookup as the category span, under its own key. groupId and groupName are
            // passed through as given, including null.
            OnGroupNameClickListener listener = (OnGroupNameClickListener) view.getTag(R.id.tag_on_group_name_listener);
            if (listener != null) {
                listener.onGroupClick(groupId, groupName);
            }
        }

        /**
         * Empty for the same reason as in CategoryNameSpan: the group name keeps the plain text
         * style.
         */
        @Override
        public void updateDrawState(TextPaint ds) {

        }

        public interface OnGroupNameClickListener {
            void onGroupClick(String groupId, String groupName);
        }
    }

    /**
     * Formats one keyed part of a message for display.
     */
    public interface TextFormatter {
        CharSequence format2(GroupMessage m, CharSequence key);
    }

    /**
     * Returns a message's values for a key as an array.
     */
    public interface ArrayFormatter {
        String[] formatArray(GroupMessage m, String key);
    }

    public TextView modelTitleTextView;
    public ImagesView revisionImagesView;
    public FlowLayout keyWordView;
    public AttachmentsView revisionAttachmentsView;
    private Type dataType;
    private String currentKey;
    public VideoView revisionVideoView;
    private PlanLogView planLogView;
    private TextView screenRangeView;
    private DisplayHelper.Callback displayCallback;
    public View gradeTextLayout;
    private TeacherDesignView teacherDesignView;
    public TextView gradeTextView;
    private View auditResultView;
    private CompactInfoView compactInfoView;
    private boolean collapsed;
    private MeetingTimeView meetingTimeView;
    private MessageAudiosView audiosView;
    private View liveView;
    private ScaleFixedImageView liveCoverView;
    private ImageView liveIconView;
    private TextView liveTitleView;
    private SignatureView signatureView;
    public PraiseShowView praiseShowView;
    private PositionsLayout positionsLayout;
    private MessageDataBoardView messageDataBoardView;
    public ReplyListView replyListView;
    private View greetingCardView;
    private String currentType;
    private TextView prevContentView;
    public ApprovalView approvalView;
    private View bookView;
    private View appPayLayout;
    public ReturnView returnView;
    private ImageView bookCoverView;
    private AppPayView appPayView;
    private TextView bookNameView;
    public QuestionView questionView;
    private TextView bookContentView;
    private DynamicDisplayView dynamicDisplayView;
    private View actionSignView;
    private int cardStyle;
    private TextView actionSignTextView;
    public TextView titleTextView;
    public AttachmentsView attachmentsView;
    private EncourageViewbNewStyle encourageView;
    private boolean highlighted;
    public View modifyTitleLayout;
    private VShowTitleView vShowTitleView;
    public EvroVexCardVideoView evroVexCardVideoView;
    /**
     * 标题
     */
    public TextView titleView;
    private View vShowPositionView;
    public ExpandTextLayout contentExpand;
    public View actionView;
    public TextView actionTextView;
    public SingleImageView singleImageView;
    public View actionItemView;
    private ShowCardGridLayout gridLayout;
    public TextView categoryView;
    public ImagesView imagesView;
    public VideoView videoView;
    private View commendTemplateView;
    public LinearLayout revisionLineLayout;
    public CardActionItemsView actionItemsView;
    private ScaleFixedImageView commendImageView;
    private TextView commendTitleView;
    public ExpandTextLayout revisionContentExpand;
    private TextView commendContentView;
    private TextView commendStatusView;
    public MessageAudiosView revisionAudiosView;
    private TaskTimeView taskTimeView;
    public SingleImageView revisionSingleImageView;
    public View convertView;
    public View cardItemView;
    public LinearLayout cardRootView;
    public View headerView;
    public ImageView avatarImage;
    public TextView nameView;
    /**
     * 时间
     */
    public TextView timeView;
    public TextView failedView;
    public TextView resendView;
    public ViewStub textStub;
    public ViewStub singleImageStub;
    public ViewStub imagesStub;
    public View optionsView;
    public RatingBar ratingBar;
    private final ViewGroup ratingLayout;
    public TextView ratingCountView;
    public ImageView voteIconView;
    public TextView voteTitleView;
    public ImageButton likeButton;
    public TextView likeCountView;
    public ImageButton replyButton;
    public TextView replyCountView;
    public TextView msgLikeCountView;
    public ImageButton moreButton;
    public ViewStub praiseStub;
    public ViewStub repliesStub;
    public ViewStub titleStub;
    public ViewStub titleWithModifyStub;
    public ViewStub approvalStub;
    public ViewStub returnStub;
    public ViewStub questionStub;
    public ViewStub linkStub;
    public ViewStub attachmentsStub;
    public TextView businessNameView;
    public ViewStub actionStub;
    public ViewStub actionStub2;
    public ViewStub actionsStub;
    public ViewStub categoryStub;
    public ViewStub videoStub;
    public TextView originText;
    public TextView columnNameView;
    private ViewStub planLogStub;
    private ViewStub teacherDesignStub;
    private ViewStub compactInfoStub;
    private ViewStub meetingTimeStub;
    private ViewStub audiosStub;
    private ViewStub cardLiveStub;
    private ViewStub positionsStub;
    private ViewStub giveGreetingCardStub;
    private ViewStub prevContentStub;
    private ViewStub bookStub;
    private ViewStub actionSignStub;
    private TextView showClassNameView;
    private ViewStub vShowTitleStub;
    private ViewStub vShowPositionStub;
    private TextView viewCountView;
    private TextView reviewCountView;
    private ViewStub gridLayoutStub;
    private View praisesAndRepliesView;
    private ViewStub commendTemplateStub;
    private ViewStub taskTimeStub;
    private ImageView styleIconView;
    private TextView styleContentView;
    private TextView multiTextView;
    private TextView styleStatusView;
    public View headerTopView;
    public View modelTitleView;
    public ViewStub modelTitleStub;
    public ViewStub keyWordStub;
    private ViewStub screenRangeStub;
    private ViewStub auditResultStub;
    private View moreFoldLayout;
    private final ViewStub evroVexVideoStub;
    private View exampleView;
    private ImageView cardMarkImageView;
    private final TextView privateTextView;
    private final TextView showToClassView;
    private final TextView subFromWhereTextView;
    private final ViewStub signatureStub;
    private final ViewStub messageDataBoardStub;
    private final HorizontalOptionView horizontalOptionView;
    private View voteOptionParent;
    private ViewStub appPayStub;
    private View cardContentItem;
    private final ViewStub dynamicDisplayStub;
    private final ViewStub encourageViewStub;
    public ViewStub revisionLineStub;
    public ViewStub revisionTextStub;
    public ViewStub revisionAudiosStub;
    public ViewStub revisionSingleImageStub;
    public ViewStub revisionImagesStub;
    public ViewStub revisionAttachmentsStub;
    public ViewStub revisionVideoStub;
    public ViewStub gradeTextStub;

    private PositionsLayout getPositionsLayout(boolean inflate) {
        // Pattern used by every lazy getter: a ViewStub can be inflated only once, because it
        // removes itself from its parent. The null check on the cached field keeps a second call
        // from inflating again. Passing false never inflates and returns null if no earlier call
        // did. A null stub means the layout has no such slot, and the getter then always returns
        // null.
        if (inflate && positionsLayout == null && positionsStub != null) {
            positionsLayout = (PositionsLayout) positionsStub.inflate();
        }
        return positionsLayout;
    }

    private VShowTitleView getVShowTitleView(boolean inflate) {
        if (inflate && vShowTitleView == null && vShowTitleStub != null) {
            vShowTitleView = (VShowTitleView) vShowTitleStub.inflate();
        }
        return vShowTitleView;
    }


    public TaskTimeView getTaskTimeView(boolean inflate) {
        if (inflate && taskTimeView == null && taskTimeStub != null) {
            taskTimeView = (TaskTimeView) taskTimeStub.inflate();
        }
        return taskTimeView;
    }

    public MeetingTimeView getMeetingTimeView(boolean inflate) {
        if (inflate && meetingTimeView == null && meetingTimeStub != null) {
            meetingTimeView = (MeetingTimeView) meetingTimeStub.inflate();
        }
        return meetingTimeView;
    }

    public View getModifyTitleView(boolean inflate) {
        if (inflate && modifyTitleLayout == null && titleWithModifyStub != null) {
            modifyTitleLayout = titleWithModifyStub.inflate();
            // titleView is assigned only here. It stays null until the title-with-modify layout
            // has been inflated.
            titleView = (TextView) modifyTitleLayout.findViewById(R.id.title);
        }
        return modifyTitleLayout;
    }

    public EvroVexCardVideoView getEvroVexCardVideoView(boolean inflate) {
        if (inflate && evroVexCardVideoView == null && evroVexVideoStub != null) {
            // The stub's inflated root is a container, and only the view with this id inside it is
            // kept. Later show and hide calls act on that inner view, so the container itself
            // always stays as inflated.
            evroVexCardVideoView = (EvroVexCardVideoView) evroVexVideoStub.inflate().findViewById(R.id.evrovex_video_view);
        }
        return evroVexCardVideoView;
    }

    public VideoView getVideoView(boolean inflate) {
        if (inflate && videoView == null && videoStub != null) {
            videoView = (VideoView) videoStub.inflate();
        }
        return videoView;
    }

    /**
     * Only stored here; this holder does not read it back in its own code.
     */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /**
     * Every lookup may return null for layouts that omit an id. The lazy getters check their stub
     * for null, so a missing stub gives a null view rather than an error.
     */
    public MessageViewHolder(View itemView) {
        super(itemView);
        convertView = itemView;
        cardItemView = itemView.findViewById(R.id.card_item);
        cardRootView = (LinearLayout) itemView.findViewById(R.id.card_root_view);
        headerView = itemView.findViewById(R.id.header_view);
        avatarImage = (ImageView) itemView.findViewById(R.id.avatar);
        nameView = (TextView) itemView.findViewById(R.id.name);
        timeView = (TextView) itemView.findViewById(R.id.time);
        failedView = (TextView) itemView.findViewById(R.id.failed);
        resendView = (TextView) itemView.findViewById(R.id.resend);
        textStub = (ViewStub) itemView.findViewById(R.id.text_stub);
        singleImageStub = (ViewStub) itemView.findViewById(R.id.single_image_stub);
        imagesStub = (ViewStub) itemView.findViewById(R.id.images_stub);
        optionsView = itemView.findViewById(R.id.options_view);
        ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
        ratingLayout = (ViewGroup) itemView.findViewById(R.id.ratting_container);
        ratingCountView = (TextView) itemView.findViewById(R.id.rating_count);

        /* 投票子项 */
        voteIconView = (ImageView) itemView.findViewById(R.id.vote_icon);
        voteTitleView = (TextView) itemView.findViewById(R.id.vote_title);

        likeButton = (ImageButton) itemView.findViewById(R.id.like);
        likeCountView = (TextView) itemView.findViewById(R.id.like_count);
        replyButton = (ImageButton) itemView.findViewById(R.id.reply);
        replyCountView = (TextView) itemView.findViewById(R.id.msg_reply_count);
        msgLikeCountView = (TextView) itemView.findViewById(R.id.msg_like_count);
        moreButton = (ImageButton) itemView.findViewById(R.id.more);
        praiseStub = (ViewStub) itemView.findViewById(R.id.praise_stub);
        repliesStub = (ViewStub) itemView.findViewById(R.id.replies_stub);
        titleStub = (ViewStub) itemView.findViewById(R.id.title_stub);
        titleWithModifyStub = (ViewStub) itemView.findViewById(R.id.title_with_modify_stub);
        ViewStub encourageStub = (ViewStub) itemView.findViewById(R.id.encourage_stub);
        approvalStub = (ViewStub) itemView.findViewById(R.id.approval_stub);
        returnStub = (ViewStub) itemView.findViewById(R.id.return_stub);
        questionStub = (ViewStub) itemView.findViewById(R.id.question_stub);
        ViewStub viewMessageDetailStub = (ViewStub) itemView.findViewById(R.id.view_message_detail_stub);
        linkStub = (ViewStub) itemView.findViewById(R.id.link_stub);
        attachmentsStub = (ViewStub) itemView.findViewById(R.id.attachments_stub);
        ViewStub columnStub = (ViewStub) itemView.findViewById(R.id.column_stub);
        businessNameView = (TextView) itemView.findViewById(R.id.business_name);
        actionStub = (ViewStub) itemView.findViewById(R.id.action_stub);
        actionStub2 = (ViewStub) itemView.findViewById(R.id.action_stub2);
        actionsStub = (ViewStub) itemView.findViewById(R.id.actions_stub);
        categoryStub = (ViewStub) itemView.findViewById(R.id.category_stub);
        videoStub = (ViewStub) itemView.findViewById(R.id.video_stub);
        originText = (TextView) itemView.findViewById(R.id.source);
        if (businessNameView != null) {
            // Stores the card's root view on the business name view. Code that receives only that
            // view can still reach the whole item.
            businessNameView.setTag(R.id.tag_convert_view, itemView);
        }
        columnNameView = (TextView) itemView.findViewById(R.id.column_name);
        ViewStub positionStub = (ViewStub) itemView.findViewById(R.id.position_stub);
        planLogStub = (ViewStub) itemView.findViewById(R.id.plan_view_stub);
        teacherDesignStub = (ViewStub) itemView.findViewById(R.id.teacher_design_view_stub);
        compactInfoStub = (ViewStub) itemView.findViewById(R.id.compact_view_stub);
        meetingTimeStub = (ViewStub) itemView.findViewById(R.id.meeting_time_stub);
        ViewStub meetingNoteStub = (ViewStub) itemView.findViewById(R.id.meeting_note_stub);
        audiosStub = (ViewStub) itemView.findViewById(R.id.audios_stub);
        cardLiveStub = (ViewStub) itemView.findViewById(R.id.card_live_stub);
        ViewStub clientStub = (ViewStub) itemView.findViewById(R.id.client_stub);
        positionsStub = (ViewStub) itemView.findViewById(R.id.positions_stub);
        //送节日贺卡
        giveGreetingCardStub = (ViewStub) itemView.findViewById(R.id.give_greeting_card_as_present_stub);
        prevContentStub = (ViewStub) itemView.findViewById(R.id.prev_content_stub);
        bookStub = (ViewStub) itemView.findViewById(R.id.book_stub);
        actionSignStub = (ViewStub) itemView.findViewById(R.id.action_sign_stub);
        showClassNameView = (TextView) itemView.findViewById(R.id.show_class_name);
        vShowTitleStub = (ViewStub) itemView.findViewById(R.id.v_show_title_stub);
        vShowPositionStub = (ViewStub) itemView.findViewById(R.id.v_show_position_stub);
        viewCountView = (TextView) itemView.findViewById(R.id.view_count);
        reviewCountView = (TextView) itemView.findViewById(R.id.review_count);
        gridLayoutStub = (ViewStub) itemView.findViewById(R.id.grid_layout_stub);
        praisesAndRepliesView = itemView.findViewById(R.id.praises_and_replies);
        commendTemplateStub = (ViewStub) itemView.findViewById(R.id.commend_template_stub);
        taskTimeStub = (ViewStub) itemView.findViewById(R.id.task_time_stub);
        styleIconView = (ImageView) itemView.findViewById(R.id.style_icon);
        styleContentView = (TextView) itemView.findViewById(R.id.style_content);
        multiTextView = (TextView) itemView.findViewById(R.id.multi_text);
        styleStatusView = (TextView) itemView.findViewById(R.id.style_status);
        headerTopView = itemView.findViewById(R.id.header_top_view);
        modelTitleView = itemView.findViewById(R.id.model_titile_view);
        modelTitleStub = (ViewStub) itemView.findViewById(R.id.model_titile_stub);
        keyWordStub = (ViewStub) itemView.findViewById(R.id.key_word_stub);
        screenRangeStub = (ViewStub) itemView.findViewById(R.id.v_screen_rang_stub);
        auditResultStub = (ViewStub) itemView.findViewById(R.id.audit_result);
        moreFoldLayout = itemView.findViewById(R.id.more_fold_layout);
        evroVexVideoStub = (ViewStub) itemView.findViewById(R.id.evrovex_video_stub);
        exampleView = itemView.findViewById(R.id.example_view);
        cardMarkImageView = (ImageView) itemView.findViewById(R.id.card_mark_img);
        privateTextView = (TextView) itemView.findViewById(R.id.tv_private);
        showToClassView = (TextView) itemView.findViewById(R.id.tv_show_to_class);
        subFromWhereTextView = (TextView) itemView.findViewById(R.id.sub_from_where_tv);
        //封装签名视图
        signatureStub = (ViewStub) itemView.findViewById(R.id.signature_view);
        messageDataBoardStub = (ViewStub) itemView.findViewById(R.id.message_data_board_view_stub);
        horizontalOptionView = (HorizontalOptionView) itemView.findViewById(R.id.horizontal_option_view);
        voteOptionParent = itemView.findViewById(R.id.vote_option_parent);
        appPayStub = (ViewStub) itemView.findViewById(R.id.app_pay_stub);
        cardContentItem = itemView.findViewById(R.id.card_content_item);
        dynamicDisplayStub = (ViewStub) itemView.findViewById(R.id.dynamic_display_view);
        encourageViewStub = (ViewStub) itemView.findViewById(R.id.encourage_view_new_style);
        revisionLineStub = (ViewStub) itemView.findViewById(R.id.revision_line_stub);
        revisionTextStub = (ViewStub) itemView.findViewById(R.id.revision_text_stub);
        revisionAudiosStub = (ViewStub) itemView.findViewById(R.id.revision_audios_stub);
        revisionSingleImageStub = (ViewStub) itemView.findViewById(R.id.revision_single_image_stub);
        revisionImagesStub = (ViewStub) itemView.findViewById(R.id.revision_images_stub);
        revisionAttachmentsStub = (ViewStub) itemView.findViewById(R.id.revision_attachments_stub);
        revisionVideoStub = (ViewStub) itemView.findViewById(R.id.revision_video_stub);
        gradeTextStub = (ViewStub) itemView.findViewById(R.id.grade_text_stub);
    }

    public void bindMoreButton(GroupMessage m, View.OnClickListener listener) {
        // isInterface decides whether the card is folded. The more button and the fold layout are
        // shown as exact opposites.
        boolean isCollapse = m.isInterface();
        ViewUtil.setShown(moreButton, !isCollapse);
        ViewUtil.setShown(moreFoldLayout, isCollapse);
        if (ViewUtil.isNotNull(moreFoldLayout)) {
            // The listener is cleared when the card is not folded, so a recycled holder never
            // fires the listener from an earlier bind.
            moreFoldLayout.setOnClickListener(isCollapse ? listener : null);
            if (isCollapse) {
                // The tag is written only when folded, so an unfolded card can still hold the
                // message from an earlier bind. Because its listener is null then, that stale tag
                // is never delivered.
                moreFoldLayout.setTag(m);
            }
        }
    }

    public TextView getColumnNameView() {
        return columnNameView;
    }

    /**
     * Only stored here, like collapsed.
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public EncourageViewbNewStyle getEncourageView(boolean inflate) {
        if (inflate && encourageViewStub != null && encourageView == null) {
            encourageView = (EncourageViewbNewStyle) encourageViewStub.inflate();
        }
        return encourageView;
    }

    public TextView getExampleView() {
        // The example view is cast on each call. This throws if the layout puts a non-TextView
        // under that id, and returns null if the id is absent.
        return (TextView) exampleView;
    }

    public ShowCardGridLayout getGridLayout(boolean inflate) {
        if (inflate && gridLayoutStub != null && gridLayout == null) {
            // The grid layout is looked up inside the inflated stub root by id. If that id is
            // absent, the result stays null, and each later call with true returns null without
            // inflating again.
            gridLayout = (ShowCardGridLayout) gridLayoutStub.inflate().findViewById(R.id.grid_layout);
        }
        return gridLayout;
    }

    public ImagesView getImagesView(boolean inflate) {
        if (inflate && imagesView == null && imagesStub != null) {
            imagesView = (ImagesView) imagesStub.inflate();
        }
        return imagesView;
    }

    public FlowLayout getKeyWordView(boolean inflate) {
        if (inflate && keyWordView == null && keyWordStub != null) {
            // As with the grid layout, the flow layout sits inside the inflated root. The stub is
            // consumed on the first call even if the lookup finds nothing.
            keyWordView = (FlowLayout) keyWordStub.inflate().findViewById(R.id.key_word_view);
        }
        return keyWordView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public MessageDataBoardView getMessageDataBoardView(boolean inflate) {
        if (inflate && messageDataBoardView == null && messageDataBoardStub != null) {
            messageDataBoardView = (MessageDataBoardView) messageDataBoardStub.inflate();
        }
        return messageDataBoardView;
    }

    public ListAdapterHelper getActionItemView(boolean createIfNecessary) {
        // Only actionStub2 is inflated here, never actionStub. The ListAdapterHelper is created
        // once, when the stub is first inflated, and the same helper is reused on every later call
        // and bind.
        if (createIfNecessary && actionItemView == null && actionStub2 != null) {
            actionItemView = actionStub2.inflate().findViewById(R.id.action_item);
            if (actionItemView != null) {
                // The helper is kept as a tag on the action item view
                final ListAdapterHelper hl = new ListAdapterHelper(actionItemView);
                // The tag key is the same id as the action item view itself. Any code that reads
                // the helper back must use R.id.action_item.
                actionItemView.setTag(R.id.action_item, hl);
            }
        }
        // Returns the helper stored on the action item view, not the view itself. If the action
        // item view was set without this tag, the result is null even though the view exists.
        return ViewUtil.isNotNull(actionItemView) ? (ListAdapterHelper) actionItemView.getTag(R.id.action_item) : null;
    }

    public PraiseShowView getPraiseShowView(boolean createIfNecessary) {
        if (createIfNecessary && praiseShowView == null && praiseStub != null) {
            praiseShowView = (PraiseShowView) praiseStub.inflate();
        }
        return praiseShowView;
    }

    public void bindEvroVexVideo(GroupMessage m) {
        int status = m.getStatus();
        // These three statuses hide the video card before the type is checked, so any message type
        // with one of them shows no video. Passing false means a card that was never inflated is
        // not inflated just to be hidden.
        if (status == -14 || status == -12 || status == -13) {
            View view = getEvroVexCardVideoView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            return;
        }
        String type = m.getType();
        // Only these message types show the EvroVex video card
        boolean isNeedBindVideo = "128002".equals(type) || "128001".equals(type) || "1293".equals(type)
                || "1304".equals(type) || "1341".equals(type) || "2500".equals(type)
                || "1345".equals(type) || "131301".equals(type)
                || "131201".equals(type);
        if (isNeedBindVideo) {
            EvroVexCardVideoView visionVideoView = getEvroVexCardVideoView(true);
            if (visionVideoView != null) {
                visionVideoView.setVisibility(View.VISIBLE);
                visionVideoView.bindMessage(m, m.getGroupNumber());
            }
        } else {
            // Non-video messages never inflate the stub. A card shown for an earlier message in
            // this recycled holder is hidden here, so it does not carry over.
            View view = getEvroVexCardVideoView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public QuestionView getQuestionView(boolean createIfNecessary) {
        if (createIfNecessary && questionView == null && questionStub != null) {
            questionView = (QuestionView) questionStub.inflate();
        }
        return questionView;
    }

    public ReturnView getReturnView(boolean createIfNecessary) {
        if (createIfNecessary && returnView == null && returnStub != null) {
            returnView = (ReturnView) returnStub.inflate();
        }
        return returnView;
    }

    public ImagesView getRevisionImagesView(boolean inflate) {
        if (inflate && revisionImagesView == null && revisionImagesStub != null) {
            revisionImagesView = (ImagesView) revisionImagesStub.inflate();
        }
        return revisionImagesView;
    }

    public SingleImageView getRevisionSingleImageView(boolean inflate) {
        if (inflate && revisionSingleImageView == null && revisionSingleImageStub != null) {
            revisionSingleImageView = (SingleImageView) revisionSingleImageStub.inflate();
        }
        return revisionSingleImageView;
    }

    public VideoView getRevisionVideoView(boolean inflate) {
        if (inflate && revisionVideoView == null && revisionVideoStub != null) {
            revisionVideoView = (VideoView) revisionVideoStub.inflate();
        }
        return revisionVideoView;
    }
}
