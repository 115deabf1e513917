/*
 * Binds one message card, in a RecyclerView list or on a message page, to a GroupMessage. The
 * constructor looks up the fixed views once. Optional sections sit behind ViewStubs and are
 * reached through get...(boolean) accessors: true inflates a stub at most once, and false only
 * returns what already exists, possibly null. Each bind method reads the message's type code and
 * fields, then shows and fills its section for the codes it handles and hides it otherwise, so a
 * recycled holder does not keep an earlier message's content. Built text is cached on the message
 * itself, and listeners reach spans and child views as view tags.
 */
package cn.soldalix.groups.ui.view;

import android.text.TextUtils;
import cn.soldalix.groups.logic.transport.data.Contract;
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
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import app.homework.action.HomeworkActionHelper;
import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.BookPage;
import cn.soldalix.groups.logic.transport.data.ClientDelivery;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.TimeRange;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.LinkMovementMethod;
import java.util.HashMap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.ScoreInfo;
import common.app.arch.recitation.helper.RecitationHelper;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import cn.soldalix.architecture.comm.CommonConfig;
import cn.soldalix.groups.logic.MessageManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import cn.soldalix.groups.logic.transport.data.DeliveryOrderResp;
import cn.soldalix.groups.logic.transport.data.WorkOrder;
import cn.soldalix.groups.utils.ColorClickableSpan;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.UIAction;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import cn.soldalix.groups.logic.transport.data.uc.traffic.TrafficPublishRequest;
import cn.soldalix.groups.logic.transport.data.uc.traffic.TrafficPublishRequest.TrafficPublishSetting;
import cn.soldalix.groups.logic.transport.data.uc.traffic.TrafficPublishRequest.TrafficPublishSetting.TrafficVerifier;
import cn.soldalix.groups.logic.transport.data.uc.traffic.TrafficRecord;
import cn.soldalix.groups.utils.JsonUtils2;
import com.google.gson.JsonElement;
import android.content.res.Resources;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import cn.soldalix.groups.logic.transport.data.StatusItem;
import cn.soldalix.groups.utils.ImageLoader;
import java.util.Calendar;
import app.message.action.MessageActionHelper;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.utils.AppIntentHelper;
import cn.soldalix.groups.utils.JsonUtils;
import java.util.Collection;

/**
 * Extends RecyclerView.ViewHolder, so one instance is rebound to many messages as the list
 * scrolls. Any section a bind method may show for one message must be hidden again for the next,
 * which is why almost every bind method has a hiding branch beside its showing branch.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder {

    /**
     * A ClickableSpan placed over the category part of columnNameView by bindGroupAndCategory. It
     * keeps only the message. The listener is looked up on the clicked view at click time, so the
     * span does not hold a reference to the listener.
     */
    public static class CategoryNameSpan extends ClickableSpan {
        /**
         * The message whose category was clicked; it is passed unchanged to
         * CategoryClickListener.onCategoryClick.
         */
        private GroupMessage item;

        public CategoryNameSpan(GroupMessage msg) {
            super();
            this.item = msg;
        }

        /**
         * The empty body replaces ClickableSpan's default drawing, which would color and underline
         * the span as a link, so the category name keeps the TextView's own text style.
         */
        @Override
        public void updateDrawState(TextPaint ds) {

        }

        /**
         * Reads the listener from the tag_on_category_name_listener tag of the clicked widget.
         * bindGroupAndCategory sets that tag on columnNameView only when a listener was passed, so
         * a missing tag or a null message makes the click do nothing.
         */
        public void onClick(View widget) {
            CategoryClickListener categoryClickListener = (CategoryClickListener) widget.getTag(R.id.tag_on_category_name_listener);
            if (categoryClickListener != null && this.item != null) {
                categoryClickListener.onCategoryClick(this.item);
            }
        }

        /**
         * Callback for category clicks. The implementation comes from whoever binds the holder and
         * travels as a view tag, not through the span.
         */
        public static interface CategoryClickListener {
            public void onCategoryClick(GroupMessage msg);
        }
    }

    /**
     * The group-name counterpart of CategoryNameSpan. It covers the first characters of
     * columnNameView's text and carries the group's id and name, so the listener knows which group
     * was tapped.
     */
    public static class GroupNameSpan extends ClickableSpan {
        private String groupId;
        private String groupName;

        public GroupNameSpan(String groupId, String groupName) {
            super();
            this.groupId = groupId;
            this.groupName = groupName;
        }

        /**
         * Empty so the group name is not recolored or underlined by the default ClickableSpan
         * drawing.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        @Override
        public void onClick(View widget) {
            // The listener comes from tag_on_group_name_listener on the clicked view, set by
            // bindGroupAndCategory; without that tag the click is ignored.
            OnGroupNameClickListener onGroupNameClickListener = (OnGroupNameClickListener) widget.getTag(R.id.tag_on_group_name_listener);
            if (onGroupNameClickListener != null) {
                onGroupNameClickListener.onGroupClick(groupId, groupName);
            }
        }

        /**
         * Receives the id and display name that were stored in the span when it was created.
         */
        public interface OnGroupNameClickListener {
            void onGroupClick(String groupId, String groupName);
        }
    }

    /**
     * Optional hook used by buildContent and bindExpandTextWithMax when no parsed text is cached
     * yet. It receives the message and its summary text and returns the text to show, replacing
     * the default face-tag stripping and trimming.
     */
    public interface TextFormatter {
        CharSequence format2(GroupMessage item, CharSequence content);
    }

    /**
     * 获取图片信息的接口
     */
    public interface ArrayFormatter {
        /**
         * bindAvatarImage uses the result only when the array has exactly two elements, taking
         * element 0 as the image URL. Any other length, or null, counts as no URL.
         */
        String[] formatArray(GroupMessage item, String appType);
    }

    public TextView modelTitleTextView;
    public ImagesView revisionImagesView;
    public FlowLayout keyWordView;
    public AttachmentsView revisionAttachmentsView;
    private Type dataType;
    /**
     * Key stored by setCurrentKey and read by bindCardAction. It decides type 1228 visibility
     * through AppIntentHelper.isType5, hides type 1002's action for "23", changes the completion
     * rule of type 1047 for "2", and selects label branches for types 1196, 1255 and 1347.
     */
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
    /**
     * Role value stored by setExtraText. It starts as null, as every Java object field does, so
     * type 1354 shows only its detail button until a role is stored.
     */
    protected String currentType;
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
    /**
     * Set by setHighlighted and read only by bindAudios, where true selects bindNewAudios with the
     * caller's mode instead of bindAudios.
     */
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
    /**
     * Container of the rating bar. bindRating toggles this container rather than the bar in most
     * branches, so everything inside it hides together.
     */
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
    private ViewStub positionStub;
    public View extraInfoView;
    public View toolbarView;
    private boolean showFullText;
    private View positionView;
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

    /**
     * Lazy accessor. With inflate true it inflates positionsStub once and keeps the result; with
     * false it returns only what an earlier call created, so hide paths never inflate a section
     * just to hide it. The field test matters because a ViewStub can be inflated only once: a
     * second inflate() throws IllegalStateException after the stub has left the view hierarchy.
     */
    private PositionsLayout getPositionsLayout(boolean inflate) {
        if (inflate && positionsLayout == null && positionsStub != null) {
            positionsLayout = (PositionsLayout) positionsStub.inflate();
        }
        return positionsLayout;
    }

    /**
     * Same lazy pattern for the title view used by bindVShowTitle; the stub's root view is itself
     * cast to VShowTitleView.
     */
    private VShowTitleView getVShowTitleView(boolean inflate) {
        if (inflate && vShowTitleView == null && vShowTitleStub != null) {
            vShowTitleView = (VShowTitleView) vShowTitleStub.inflate();
        }
        return vShowTitleView;
    }


    /**
     * Lazy accessor for the task time view. It returns null when the layout has no task_time_stub
     * and nothing was inflated before.
     */
    public TaskTimeView getTaskTimeView(boolean inflate) {
        if (inflate && taskTimeView == null && taskTimeStub != null) {
            taskTimeView = (TaskTimeView) taskTimeStub.inflate();
        }
        return taskTimeView;
    }

    /**
     * Lazy accessor used by bindMeetingTime, with true on the showing path and false on the hiding
     * path.
     */
    public MeetingTimeView getMeetingTimeView(boolean inflate) {
        if (inflate && meetingTimeView == null && meetingTimeStub != null) {
            meetingTimeView = (MeetingTimeView) meetingTimeStub.inflate();
        }
        return meetingTimeView;
    }

    /**
     * Inflates the title-with-modify layout once and, in the same step, points titleView at its
     * title child, so titleView stays null until the first call with true. bindWriteSomething
     * shows and hides the returned layout.
     */
    public View getModifyTitleView(boolean inflate) {
        if (inflate && modifyTitleLayout == null && titleWithModifyStub != null) {
            modifyTitleLayout = titleWithModifyStub.inflate();
            titleView = (TextView) modifyTitleLayout.findViewById(R.id.title);
        }
        return modifyTitleLayout;
    }

    /**
     * Unlike most accessors here, the cached view is not the stub's root. The video view is looked
     * up by id inside the inflated layout, and that child is what the field keeps.
     */
    public EvroVexCardVideoView getEvroVexCardVideoView(boolean inflate) {
        if (inflate && evroVexCardVideoView == null && evroVexVideoStub != null) {
            evroVexCardVideoView = (EvroVexCardVideoView) evroVexVideoStub.inflate().findViewById(R.id.evrovex_video_view);
        }
        return evroVexCardVideoView;
    }

    /**
     * Shows the whole text of the message, not folded, as on a detail page.
     */
    public void setShowFullText(boolean showFullText) {
        // The flag is stored, and expandability is switched off only if contentLayout already
        // exists. A layout inflated later through getExpandTextLayout is not changed by this call.
        this.showFullText = showFullText;
        if (showFullText && contentLayout != null) {
            contentLayout.setExpandable(false);
        }
    }

    /**
     * Lazy accessor for the single-position row; bindPosition fills its show_position_item and
     * title children.
     */
    public View getPositionView(boolean inflate) {
        if (inflate && positionView == null && positionStub != null) {
            positionView = positionStub.inflate();
        }
        return positionView;
    }

    /**
     * bindAttachments calls this with true only when split-out video attachments exist, and with
     * false to hide an earlier video view.
     */
    public VideoView getVideoView(boolean inflate) {
        if (inflate && videoView == null && videoStub != null) {
            videoView = (VideoView) videoStub.inflate();
        }
        return videoView;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /**
     * Looks up every fixed view and stub once, so the bind methods never search the whole card
     * again. An id that is absent from the inflated card layout leaves its field null, which is
     * why the bind methods test views for null before use.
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
        extraInfoView = itemView.findViewById(R.id.extra_info);
        toolbarView = itemView.findViewById(R.id.toolbar);
        originText = (TextView) itemView.findViewById(R.id.source);
        // Lets a click handler on the business name reach the whole card view through
        // tag_convert_view.
        if (businessNameView != null) {
            businessNameView.setTag(R.id.tag_convert_view, itemView);
        }
        columnNameView = (TextView) itemView.findViewById(R.id.column_name);
        positionStub = (ViewStub) itemView.findViewById(R.id.position_stub);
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
        // These fields are declared further down the class; Java lets a constructor assign fields
        // declared anywhere in the type.
        actionLayout = itemView.findViewById(R.id.action_layout);
        actionButton = (ImageButton) itemView.findViewById(R.id.action_button);
        encourageButton = (ImageButton) itemView.findViewById(R.id.encourage);
        joinIconView = (ImageView) itemView.findViewById(R.id.join_icon);
        countText = (TextView) itemView.findViewById(R.id.count_text);
        countView = (TextView) itemView.findViewById(R.id.count);
        badgeText = (TextView) itemView.findViewById(R.id.badge);
        actionText = (TextView) itemView.findViewById(R.id.action_text);
        detailView = (TextView) itemView.findViewById(R.id.detail);
        contentStub = (ViewStub) itemView.findViewById(R.id.content_stub);
        evaluateText = (TextView) itemView.findViewById(R.id.evaluate_text);
        almsView = (TextView) itemView.findViewById(R.id.alms);
        extraActionView = itemView.findViewById(R.id.extra_action);
    }

    /**
     * Chooses between the more button and the fold layout by m.isInterface(). When it is true, the
     * fold layout is shown, gets the listener and carries the message as its tag. When it is
     * false, the listener is cleared so a recycled fold layout cannot fire for an earlier message;
     * the tag is not cleared on that path.
     */
    public void bindMoreButton(GroupMessage m, View.OnClickListener listener) {
        boolean isCollapse = m.isInterface();
        ViewUtil.setShown(moreButton, !isCollapse);
        ViewUtil.setShown(moreFoldLayout, isCollapse);
        if (ViewUtil.isNotNull(moreFoldLayout)) {
            moreFoldLayout.setOnClickListener(isCollapse ? listener : null);
            if (isCollapse) {
                moreFoldLayout.setTag(m);
            }
        }
    }

    public TextView getColumnNameView() {
        return columnNameView;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Lazy accessor for the category style view; bindCategoryStyle passes true only for its listed
     * types.
     */
    public EncourageViewbNewStyle getEncourageView(boolean inflate) {
        if (inflate && encourageViewStub != null && encourageView == null) {
            encourageView = (EncourageViewbNewStyle) encourageViewStub.inflate();
        }
        return encourageView;
    }

    public TextView getExampleView() {
        return (TextView) exampleView;
    }

    /**
     * The grid is looked up by id inside the inflated stub, so the cached field is the inner
     * ShowCardGridLayout rather than the stub's root.
     */
    public ShowCardGridLayout getGridLayout(boolean inflate) {
        if (inflate && gridLayoutStub != null && gridLayout == null) {
            gridLayout = (ShowCardGridLayout) gridLayoutStub.inflate().findViewById(R.id.grid_layout);
        }
        return gridLayout;
    }

    /**
     * Lazy accessor for the multi-image view. bindImages and bindImageGroup call it with true
     * before they decide anything, so the view exists after any image bind.
     */
    public ImagesView getImagesView(boolean inflate) {
        if (inflate && imagesView == null && imagesStub != null) {
            imagesView = (ImagesView) imagesStub.inflate();
        }
        return imagesView;
    }

    /**
     * Caches the FlowLayout found inside the inflated keyword stub; bindKeywords fills it with one
     * chip per keyword.
     */
    public FlowLayout getKeyWordView(boolean inflate) {
        if (inflate && keyWordView == null && keyWordStub != null) {
            keyWordView = (FlowLayout) keyWordStub.inflate().findViewById(R.id.key_word_view);
        }
        return keyWordView;
    }

    public TextView getNameView() {
        return nameView;
    }

    /**
     * Lazy accessor. bindDataBoard calls it with true for every message, so the board is inflated
     * even for types that only hide it.
     */
    public MessageDataBoardView getMessageDataBoardView(boolean inflate) {
        if (inflate && messageDataBoardView == null && messageDataBoardStub != null) {
            messageDataBoardView = (MessageDataBoardView) messageDataBoardStub.inflate();
        }
        return messageDataBoardView;
    }

    /**
     * Inflates actionStub2 once, finds its action_item child and creates a ListAdapterHelper for
     * it, stored as that child's tag under R.id.action_item. The helper is read back from the tag
     * on every call, so all callers share one helper per holder. The result is null when the stub
     * is missing or the child was not found.
     */
    public ListAdapterHelper getActionItemView(boolean createIfNecessary) {
        if (createIfNecessary && actionItemView == null && actionStub2 != null) {
            actionItemView = actionStub2.inflate().findViewById(R.id.action_item);
            if (actionItemView != null) {
                // The helper is kept as a tag on the action item view
                final ListAdapterHelper hl = new ListAdapterHelper(actionItemView);
                actionItemView.setTag(R.id.action_item, hl);
            }
        }
        // Reading through the tag instead of a separate field keeps the helper tied to the view it
        // wraps.
        return ViewUtil.isNotNull(actionItemView) ? (ListAdapterHelper) actionItemView.getTag(R.id.action_item) : null;
    }

    public PraiseShowView getPraiseShowView(boolean createIfNecessary) {
        if (createIfNecessary && praiseShowView == null && praiseStub != null) {
            praiseShowView = (PraiseShowView) praiseStub.inflate();
        }
        return praiseShowView;
    }

    /**
     * Shows the card's video view for a fixed set of type codes and hides it for the rest. The
     * status string must be empty or an integer, because Integer.parseInt is not guarded here; an
     * empty status counts as 0.
     */
    public void bindEvroVexVideo(GroupMessage m) {
        int status = StringUtils.isEmpty(m.getStatus()) ? 0 : Integer.parseInt(m.getStatus());
        // Statuses -14, -12 and -13 hide the video and stop before the type test. They use the
        // false accessor, so nothing is inflated just to be hidden.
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
            // Only the showing path inflates. It passes the message and its group number on to the
            // view.
            EvroVexCardVideoView visionVideoView = getEvroVexCardVideoView(true);
            if (visionVideoView != null) {
                visionVideoView.setVisibility(View.VISIBLE);
                visionVideoView.bindMessage(m, m.getGroupNumber());
            }
        } else {
            View view = getEvroVexCardVideoView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lazy accessor for the question view; bindQuestion calls it with true.
     */
    public QuestionView getQuestionView(boolean createIfNecessary) {
        if (createIfNecessary && questionView == null && questionStub != null) {
            questionView = (QuestionView) questionStub.inflate();
        }
        return questionView;
    }

    /**
     * Lazy accessor for the return view, inflated from returnStub at most once.
     */
    public ReturnView getReturnView(boolean createIfNecessary) {
        if (createIfNecessary && returnView == null && returnStub != null) {
            returnView = (ReturnView) returnStub.inflate();
        }
        return returnView;
    }

    /**
     * Revision counterpart of getImagesView, backed by its own stub, so a card can show the
     * original images and the revision images at the same time.
     */
    public ImagesView getRevisionImagesView(boolean inflate) {
        if (inflate && revisionImagesView == null && revisionImagesStub != null) {
            revisionImagesView = (ImagesView) revisionImagesStub.inflate();
        }
        return revisionImagesView;
    }

    /**
     * Revision counterpart of getSingleImageView; bindImages for revisions uses it when a single
     * large image is requested.
     */
    public SingleImageView getRevisionSingleImageView(boolean inflate) {
        if (inflate && revisionSingleImageView == null && revisionSingleImageStub != null) {
            revisionSingleImageView = (SingleImageView) revisionSingleImageStub.inflate();
        }
        return revisionSingleImageView;
    }

    /**
     * Revision counterpart of getVideoView; bindAttachments2 uses it for videos split out of
     * revision attachments.
     */
    public VideoView getRevisionVideoView(boolean inflate) {
        if (inflate && revisionVideoView == null && revisionVideoStub != null) {
            revisionVideoView = (VideoView) revisionVideoStub.inflate();
        }
        return revisionVideoView;
    }
    /**
     * Text layout of the main message body, created by getExpandTextLayout. buildClientText also
     * stores client and agent ids as tags on its text view, so it must exist before buildSummary
     * formats a message that has client or agent names.
     */
    public ExpandTextLayout contentLayout;
    /**
     * Final and assigned in the constructor; updateBadgeVisibility is its only user.
     */
    private final TextView badgeText;
    private ImageView arrowImageView;
    private ScaleFixedImageView scaleImageView;
    private View extraView;
    private View contentContainerView;
    private TextView descTextView;

    private ViewStub audioStub;

    public ViewStub linearStub;
    public LinearLayout attachmentsContainer;

    private TextView subtitleText;

    /**
     * Action row from actionSignStub, shared by getActionItemView2 and getKeyText. It also serves
     * as the marker that the stub was already inflated.
     */
    private View actionItem;
    private TextView keyText;
    public View bottomView;
    public TextView gradeText;
    public View dividerTop;

    /**
     * Label of the tertiary action row. It is filled by getTertiaryActionView or getKeyView, and
     * bindCardAction writes every button text into it.
     */
    public TextView keyView;

    public View contentView;
    /**
     * Footer row that holds the count, encourage and action buttons. bindCountInfo, bindJoinCount
     * and bindRating switch it on when they have something to show.
     */
    public View actionLayout;
    public TextView actionText;
    public SingleImageView singleImageView2;
    /**
     * Tertiary action row inflated from actionStub. It is also the guard that getKeyView checks
     * before inflating keyStub.
     */
    public View anchorView;

    public MessageAudiosView audiosView2;
    public ViewStub actionStub3;

    public ViewStub essayStub;
    public TextView detailView;

    public ImagesView imagesView2;
    private ViewStub extraStub2;
    public View bottomView3;
    private TextView screenRangeText;
    public ViewStub gradeStub;
    private View extraLayout;

    /**
     * Inflates the screen-range stub once and keeps only the inner text view. bindScreenRangeText
     * passes its visibility decision as needInflate, so the stub is inflated only for types that
     * may show it.
     */
    public TextView getScreenRangeText(boolean needInflate) {
        if (needInflate && screenRangeText == null && screenRangeStub != null) {
            View v = screenRangeStub.inflate();
            screenRangeText = (TextView) v.findViewById(R.id.v_screen_rang_text);
        }
        return screenRangeText;
    }

    /**
     * Lazy accessor that caches the stub's root in contentContainerView.
     */
    public View getExtraView(boolean needInflate) {
        if (needInflate && contentContainerView == null && extraStub2 != null) {
            contentContainerView = this.extraStub2.inflate();
        }
        return contentContainerView;
    }

    /**
     * Uses actionItem, not keyText, as the already-inflated marker, so it shares state with
     * getActionItemView2, which fills both fields from the same stub. bindVisitAction calls
     * getActionItemView2 first, after which this call simply returns keyText.
     */
    public TextView getKeyText(boolean needInflate) {
        if (needInflate && actionItem == null) {
            if (actionSignStub != null) {
                View view = actionSignStub.inflate();
                keyText = (TextView) view.findViewById(R.id.key);
            }
        }
        return keyText;
    }

    /**
     * Inflates actionSignStub once and picks up both the action row and its key label, so a later
     * getKeyText call finds the label without inflating again.
     */
    public View getActionItemView2(boolean needInflate) {
        if (needInflate && actionItem == null) {
            if (actionSignStub != null) {
                View view = actionSignStub.inflate();
                actionItem = view.findViewById(R.id.action_item);
                keyText = (TextView) view.findViewById(R.id.key);
            }
        }
        return actionItem;
    }

    /**
     * Lazy accessor. bindSignature calls it with true for every message, so the signature view is
     * inflated even when it is then hidden.
     */
    public SignatureView getSignatureView(boolean force) {
        if (force && signatureView == null) {
            if (signatureStub != null) {
                signatureView = (SignatureView) signatureStub.inflate();
            }
        }

        return signatureView;
    }

    /**
     * Lazy accessor for the single image view, used when bindImageGroup is told to show one large
     * image.
     */
    public SingleImageView getSingleImageView(boolean needInflate) {
        if (needInflate) {
            if (singleImageView == null) {
                if (singleImageStub != null) {
                    singleImageView = (SingleImageView) singleImageStub.inflate();
                }
            }
        }
        return singleImageView;
    }

    /**
     * Shows the evaluation category view only for the listed message types, hides it for all others.
     */
    public void bindCategoryStyle(GroupMessage message, MentionUtil.MentionSpan.OnMentionClickListener listener) {
        // Resolves the message's category, which may be parsed from the extensionType JSON and
        // cached on the message. When no category resolves, the method returns before changing any
        // visibility.
        String type = message.getType();
        boolean showIf = "1005".equals(type) || "126401".equals(type)
                || "114401".equals(type) || "1107".equals(type)
                || "1097".equals(type);
        if (showIf) {
            EncourageViewbNewStyle encourageView = getEncourageView(true);
            CategoryResp.Category category = resolveCategory(message);
            if (category == null) {
                return;
            }
            List<CategoryResp.Category> datas = category.getDatas();
            // A category without sub-entries is shown as a one-item list of itself, so the
            // non-empty test below passes whenever a category exists.
            if (datas == null || datas.isEmpty()) {
                datas = new ArrayList<CategoryResp.Category>();
                datas.add(category);
            }

            if (Utility.isCollectionNotEmpty(datas)) {
                ViewUtil.setVisible(encourageView);
                if (encourageView != null) {
                    encourageView.bindData(message, category, listener);
                }
            }
        } else {
            // setGoneQuiet gets the false accessor's result, which is null when the view was never
            // inflated.
            ViewUtil.setGoneQuiet(getEncourageView(false));
        }
    }

    /** Set by MessageCardItem.bindRichText; clicks on the spans that buildContent adds. */
    protected ColorClickableSpan.OnSpanClickListener spanClickListener;

    /**
     * 构造消息内容
     * @param format 内容格式化回调接口
     */
    protected CharSequence buildContent(Context context, GroupMessage msg, int textLength, String s, TextFormatter format, boolean isRevision) {
        // Builds the text shown for the main or the revision body. When the message already holds
        // parsed text for that body, it is reused; otherwise the text s is cleaned, shortened,
        // linkified and cached on the message, so that work runs once per message. The
        // type-specific decorations after the cache step run on every call and are not stored, so
        // they never stack up; for example, the title of type 1265 is not prepended twice.
        String type = msg.getType();
        // isRevision picks which of the message's two caches is read here and written at the end.
        CharSequence content = isRevision ? msg.getRevisionParsedContent() : msg.getParsedContent();
        if (content == null) {
            // A caller's formatter takes over the whole cleanup step.
            if (format != null) {
                content = format.format2(msg, s);
            } else {
                // Special codes also collapse runs of line breaks: "a\n\n\nb" becomes "a\nb"
                // before trimming.
                if (cn.soldalix.groups.utils.CodeUtils.isSpecialCode(msg.getType())) {
                    content = Utility.removeFaceTags(s).replaceAll("\n+", "\n").trim();
                } else {
                    content = Utility.removeFaceTags(s).trim();
                }
            }
            // These three types show only a highlighted first line; hasNegativeCategoryValue
            // decides whether it is drawn red.
            if ("1005".equals(type) || "126401".equals(type) || "114401".equals(type)) {
                CharSequence firstLine = trimToFirstLine(content);
                boolean isTitleRed = hasNegativeCategoryValue(msg);
                firstLine = Utility.buildHighlightText(context, firstLine, msg.getMsgId(), textLength, isTitleRed);
                content = firstLine;
            } else {
                    // Every other type is cut to textLength by Utility.buildTruncatedText.
                    content = Utility.buildTruncatedText(context, content, textLength);
            }
            // Links are added before caching, so the cached text already contains them.
            content = LinkifyHelper.linkify(context, content);
            if (isRevision) {
                msg.setRevisionParsedContent(content);
            } else {
                msg.setParsedContent(content);
            }
        }

        // Type 1181 text that contains carriage returns becomes a plain String with each \r
        // replaced by \n. Any spans in the cached text are dropped by this step.
        if ("1181".equals(type)
                && !StringUtils.isEmpty(content.toString())
                && content.toString().contains("\r")) {
            content = content.toString().replaceAll("\\r", "\n");
        } else if (!"108501".equals(type) && !"106501".equals(type) && !"1104".equals(type)
                && !"1287".equals(type) && !"1291".equals(type)) {
            // The remaining types, outside the five summary types, get per-type decoration. Types
            // 120903 and 120901 wrap the title and text into the same format string when a title
            // exists.
            if ("120903".equals(type) && StringUtils.isNotEmpty(msg.getTitle())) {
                content = context.getString(R.string.panorama_moment_content_fmt, msg.getTitle(), content);
            } else if ("120901".equals(type) && StringUtils.isNotEmpty(msg.getTitle())) {
                content = context.getString(R.string.panorama_moment_content_fmt, msg.getTitle(), content);
            } else if ("1265".equals(type) && StringUtils.isNotEmpty(msg.getTitle())) {
                // Type 1265 puts the title on its own line above the text: title T and text X give
                // "T\nX".
                content = msg.getTitle()+"\n"+content;
            } else if ("1266".equals(type)) {
                // Type 1266 replaces the text entirely with lines built from the contract parsed
                // out of msgJson. The message's own content appears only inside the last,
                // special-clause line.
                Contract m3Contract = Contract.fromJson36(msg.getMsgJson());
                m3Contract.messageGroupNumber = msg.getGroupNumber();
                SpannableStringBuilder c =new SpannableStringBuilder();
                // content points at the builder before anything is appended. The builder is
                // mutable, so all later appends end up in the returned text.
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
                // The price and discount line is a single clickable span carrying the contract,
                // reported through spanClickListener.
                SpannableString span = new SpannableString( context.getString(R.string.yuan_and_discount_fmt, m3Contract.requestPrice, m3Contract.discount) );
                span.setSpan( new ColorClickableSpan(m3Contract, spanClickListener), 0,span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                c.append(span);
                c.append("\n");
                c.append(context.getString(R.string.special_clause_name_fmt, msg.getContent()));
            } else if ("1006".equals(type)) {
                // Type 1006 makes the first occurrence of the category name clickable; the span
                // carries the notice_type string id as its value. If the name does not occur in
                // the text, nothing is spanned, but content still becomes the SpannableString.
                SpannableString spannableString = new SpannableString(content);
                String value = msg.getCategoryName();
                if (!TextUtils.isEmpty(value)) {
                    int index = content.toString().indexOf(value);
                    if (index >= 0) {
                        spannableString.setSpan(new ColorClickableSpan(Integer.valueOf(R.string.notice_type), spanClickListener), index, index + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    content = spannableString;
                }
            }
        } else {
            // Types 108501, 106501, 1104, 1287 and 1291 go through buildSummary, which adds
            // client, agent and contract lines from msgJson.
            content = buildSummary(context, content, type, msg);
        }
        return content;
    }

    /**
     * Cuts a String at its first line break; any other CharSequence, such as a Spanned returned by
     * a formatter, is returned unchanged. Example: "Title\nBody" gives "Title", "\nBody" gives the
     * empty string, and text with no break is returned whole.
     */
    protected CharSequence trimToFirstLine(CharSequence content) {
        if (content instanceof String) {
            String temp = (String) content;
            int index = temp.indexOf("\n");
            if (index != -1) {
                content = temp.substring(0, index);
            }
        }
        return content;
    }

    /**
     * Reports whether the resolved category has a sub-entry whose value starts with a minus sign.
     * Null entries are skipped, and the loop stops after index 3, so at most the first four
     * entries are checked: values "2", "1", "0", "1", "-1" give false because the fifth is never
     * read. A category with no sub-entries gives false even if its own value is negative.
     */
    public boolean hasNegativeCategoryValue(GroupMessage message) {
        CategoryResp.Category category = resolveCategory(message);
        if (category == null) {
            return false;
        }
        final List<CategoryResp.Category> datas = category.getDatas();
        if (Utility.isCollectionNotEmpty(datas)) {
            for (int i = 0, size = datas.size(); i < size; i++) {
                CategoryResp.Category c = datas.get(i);
                if (c == null){
                    continue;
                }
               final  String value = c.getValue();
                if (!StringUtils.isEmpty(value) && value.startsWith("-")) {
                    return true;
                }
                // The break comes after the check, so index 3 is still examined before the loop
                // ends.
                if (i > 2){
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Shares the attachmentsView field and attachmentsStub with getAttachmentsView. Whichever
     * method is called first with true inflates the stub and installs its view caches; later calls
     * from either method reuse that view and ignore their cache argument.
     */
    public AttachmentsView getAttachmentsView2(boolean needInflate, ArrayList<View> mCaches) {
        if (needInflate && attachmentsView == null) {
            if (attachmentsStub != null) {
                View v = attachmentsStub.inflate();
                attachmentsView = (AttachmentsView) v;
                attachmentsView.setViewCaches(mCaches);
            }
        }
        return attachmentsView;
    }

    /**
     * Lazy accessor used by updateCompactInfo; only type 1037 asks it to inflate.
     */
    public  CompactInfoView getCompactInfoView(boolean needInflate) {
        if (needInflate && compactInfoView == null) {
            if (compactInfoStub != null) {
                View view = this.compactInfoStub.inflate();
                compactInfoView = (CompactInfoView) view;
            }
        }
        return compactInfoView;
    }

    /**
     * Inflates gradeStub once and keeps both the grade item and its key label. bindHeader only
     * hides the item, through the false form.
     */
    public View getGradeTextItem(boolean needInflate) {
        if (needInflate && contentView == null) {
            if (gradeStub != null) {
                View stub = gradeStub.inflate();
                contentView = stub.findViewById(R.id.grade_text_item);
                gradeText = (TextView) stub.findViewById(R.id.key);
            }
        }

        return contentView;
    }

    /**
     * Besides the live row itself, the first inflation picks up the cover, the small icon and the
     * value label that bindLive writes to. bindLive must therefore reach them through this call
     * with true.
     */
    public View getLiveView(boolean needInflate) {
        if (needInflate && extraView == null) {
            if (cardLiveStub != null) {
                extraView = cardLiveStub.inflate();
                scaleImageView = (ScaleFixedImageView) extraView.findViewById(R.id.live_icon);
                arrowImageView = (ImageView) extraView.findViewById(R.id.live_small_icon);
                descTextView = (TextView) extraView.findViewById(R.id.live_value);
            }
        }
        return extraView;
    }

    /**
     * Shows the sign-in positions when the message has any. With no positions the layout is left
     * as it was, so callers such as bindLayout do the hiding.
     */
    private void bindPositions(GroupMessage group) {
        ArrayList<GroupMessage.LocationInfo> infos = group.getPositions();
        if (infos != null && !infos.isEmpty()) {
            PositionsLayout layout = getPositionsLayout(true);
            if (layout != null) {
                layout.bindSignRecords(infos, group.getMsgType(), group);
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Has no inflate flag: the first call inflates the stub whenever it exists, so bindDisplay
     * creates the view even for messages that only hide it.
     */
    public DynamicDisplayView getDynamicDisplayView() {
        if (dynamicDisplayView == null) {
            if (dynamicDisplayStub != null) {
                View v = dynamicDisplayStub.inflate();
                dynamicDisplayView = (DynamicDisplayView) v;
            }
        }

        return dynamicDisplayView;
    }

    /**
     * Send state -14 shows the failure detail and hides the action text; every other state does
     * the reverse. The resend view is hidden in both cases.
     */
    public void updateResendVisibility(GroupMessage groupMessage) {
        // -14: sending to the server failed
        if(groupMessage.getSendState() == -14){
            detailView.setVisibility(View.VISIBLE);
            resendView.setVisibility(View.GONE);
            actionText.setVisibility(View.GONE);
        }else{
            detailView.setVisibility(View.GONE);
            resendView.setVisibility(View.GONE);
            actionText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For types 1016 and 1006 the badge shows when isComment is non-empty and not "1": "0" shows
     * it, while "1" or null hides it. Type 1068 shows it only when recommend is exactly the empty
     * string, so a null recommend hides it. Every other type hides the badge.
     */
    public void updateBadgeVisibility(GroupMessage groupMessage) {
        String type = groupMessage.getType();
        boolean isScoreType = "1016".equals(type) || "1006".equals(type);
        boolean showScoreBadge = isScoreType;
        if (showScoreBadge) {
            if ("1016".equals(type) || "1006".equals(type)) {
                showScoreBadge = StringUtils.isNotEmpty(groupMessage.getIsComment()) && !"1".equals(groupMessage.getIsComment());
            }
            ViewUtil.setVisibleOrGone(this.badgeText, showScoreBadge);
        } else if ("1068".equals(type)) {
            showScoreBadge = "".equals(groupMessage.getRecommend());
            ViewUtil.setVisibleOrGone(this.badgeText, showScoreBadge);
        } else {
            ViewUtil.setGone(this.badgeText);
        }
    }

    /**
     * Types 130201 and 125501 show a second line under the header: the title for 130201 and the
     * group name for 125501. The view is hidden for other types and when the layout has no such
     * view.
     */
    public void updateSubtitle(GroupMessage groupMessage) {
        String type = groupMessage.getType();
        boolean hasSubtitle = "130201".equals(type) || "125501".equals(type);
        if (!hasSubtitle || !ViewUtil.isNotNull(subFromWhereTextView)) {
            ViewUtil.setGone(subFromWhereTextView);
        } else {
            ViewUtil.setVisible(subFromWhereTextView);
            if ("130201".equals(type)) {
                subFromWhereTextView.setText(groupMessage.getTitle());
            } else if ("125501".equals(type)) {
                subFromWhereTextView.setText(groupMessage.getGroupName());
            }
        }
    }

    /**
     * Inflates linearStub on the first call whatever the message is, then shows the container only
     * when the message carries a simple revision.
     */
    public void updateExtraLayout(GroupMessage groupMessage) {
        if (attachmentsContainer == null && linearStub != null) {
            View stub = linearStub.inflate();
            attachmentsContainer = (LinearLayout) stub;
        }
        if (groupMessage.getSimpleRevision() != null) {
            ViewUtil.setVisible(attachmentsContainer);
        } else {
            ViewUtil.setGone(attachmentsContainer);
        }
    }

    /**
     * False only for types 1016 and 10046. bindTitle also uses it to decide whether the business
     * name gets the title format.
     */
    public boolean shouldShowSendStatus(GroupMessage groupMessage) {
        String type = groupMessage.getType();
        return !("1016".equals(type) || "10046".equals(type));
    }

    /**
     * The return value is the opposite of the name's visibility: true when the name was made
     * INVISIBLE, which keeps its space in the layout.
     */
    public boolean updateStatusVisibility(GroupMessage groupMessage) {
        String type = groupMessage.getType();
        if (shouldShowSendStatus(groupMessage)) {
            nameView.setVisibility(View.VISIBLE);
            return false;
        } else {
            nameView.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    /**
     * Builds one line from the failure text, a space and the resend text, then colors it with
     * colorPrimary from character offset 9 to the end. Visibility then follows the same rule as
     * updateResendVisibility: send state -14 shows this detail line.
     */
    public void showSendFailedHint(Context context, GroupMessage groupMessage) {
        int status = groupMessage.getSendState();
        StringBuilder sb = new StringBuilder();
        sb.append(context.getResources().getString(R.string.network_anomaly_send_failed)).append(" ").append(context.getResources().getString(R.string.resend));
        SpannableString spannableString = new SpannableString(sb);
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary));
        spannableString.setSpan(span, 9, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        detailView.setText(spannableString);
        if(status == -14){
            detailView.setVisibility(View.VISIBLE);
            resendView.setVisibility(View.GONE);
            actionText.setVisibility(View.GONE);
        }else{
            detailView.setVisibility(View.GONE);
            resendView.setVisibility(View.GONE);
            actionText.setVisibility(View.VISIBLE);
        }
    }

    public void updateCompactInfo(GroupMessage groupMessage) {
        // A null message takes the hiding path, since only a non-null message of type 1037 counts.
        final boolean isCompactInfo = groupMessage != null && "1037".equals(groupMessage.getType());
        if (isCompactInfo) {
            CompactInfoView compactInfoView = getCompactInfoView(true);
            if (compactInfoView != null) {
                compactInfoView.setCompactInfo(groupMessage);
            }
        } else {
            // The assignment to LinearLayout compiles because CompactInfoView is a LinearLayout
            // subclass; only the visibility call is needed here.
            LinearLayout compactInfoView =  getCompactInfoView(false);
            if (compactInfoView != null){
                compactInfoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the read count of the message.
     * @param context {@link Context}
     * @param message {@link GroupMessage}
     */
    public void bindTitleText(Context context, GroupMessage message) {
        // Writes the read count through formatCount; nothing happens when the layout has no
        // subtitle view.
        if (subtitleText == null) {
            return;
        }
        subtitleText.setText(formatCount(context, message.getReadCount()));
    }

    public ApprovalView getApprovalView(boolean needInflate) {
        if (needInflate && approvalView == null) {
            if (approvalStub != null) {
                View stub = approvalStub.inflate();
                approvalView = (ApprovalView) stub;
            }
        }

        return approvalView;
    }

    /**
     * Returns the action row of the audit-result stub, inflating it once on request; hideAction
     * uses it only with false.
     */
    public View getSecondaryActionView(boolean needInflate) {
        if (needInflate && bottomView == null) {
            if (auditResultStub != null) {
                View stub = auditResultStub.inflate();
                bottomView = stub.findViewById(R.id.action_item);
                TextView auditResultText = (TextView) stub.findViewById(R.id.key);
            }
        }
        return bottomView;
    }



    /**
     * Type 1040 with at least one address date shows the meeting time view bound to the first date
     * only; other messages hide an existing view.
     */
    public void bindMeetingTime(Context context, GroupMessage message) {
        boolean isMeeting = "1040".equals(message.getType()) && message.getAddressDates() != null && !message.getAddressDates().isEmpty();
        if (isMeeting) {
            MeetingTimeView view = getMeetingTimeView(true);
            if (view == null) {
                return;
            }
            GroupMessage.AddressDate addressDate = message.getAddressDates().get(0);
            view.setAddressDate(addressDate);
        } else {
            LinearLayout view = getMeetingTimeView(false);
            if (view == null) {
                return;
            }
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Computes an optional time line. Type 1077 whose activity status is "2" uses the first time
     * record of type "start", and type 1039 uses the first record of type "end". A line is shown
     * in the extra text view, with the message as its tag; without a line that view is hidden.
     */
    public void bindStartTime(Context context, GroupMessage message) {
        String type = message.getType();
        String startTimeStr = null;
        if ("1077".equals(type)) {
            ActivityInfo activityInfo = message.getMsgJsonObject();
            if (activityInfo != null && "2".equals(activityInfo.getStatus())) {
                ArrayList<ContentQueries.TimeRecord> times = message.getTimes();
                if (times != null && !times.isEmpty()) {
                    for (ContentQueries.TimeRecord time : times) {
                        if ("start".equals(time.getType())) {
                            long startTime = time.getTimestamp();
                            if (startTime > 0) {
                                // Example: a start record with a positive timestamp yields
                                // vr_class_start_time filled with that record's date and time.
                                startTimeStr = context.getString(R.string.vr_class_start_time, DateUtils.formatDateTime(context, new Date(startTime)));
                            }
                            // Breaking here means a later start record is never used, even when
                            // this one had no positive timestamp and produced no line.
                            break;
                        }
                    }
                }
            }
        } else if ("1039".equals(type)) {
            ArrayList<ContentQueries.TimeRecord> times = message.getTimes();
            if (times != null && !times.isEmpty()) {
                for (ContentQueries.TimeRecord time : times) {
                    if ("end".equals(time.getType())) {
                        long startTime = time.getTimestamp();
                        if (startTime > 0) {
                            // Type 1039 formats only the time of day of its end record, through
                            // the task time format.
                            startTimeStr = context.getString(R.string.publish_task_time_fmt,
                                    DateUtils.formatTime(context, new Date(startTime)));
                        }
                        break;
                    }
                }
            }
        }
        if (startTimeStr != null) {
            TextView view = getExtraTextView(true);
            if (view == null) {
                return;
            }
            view.setText(startTimeStr);
            view.setVisibility(View.VISIBLE);
            view.setTag(message);
        } else {
            TextView view = getExtraTextView(false);
            if (view == null) {
                return;
            }
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Returns actionTextView, the view that bindTimeText fills with the like count.
     */
    public TextView getTimeText(){
        return actionTextView;
    }

    /**
     * Inflates the data board for every message, then shows and fills it only for the three types
     * accepted by isFlaggedType.
     */
    public void bindDataBoard(GroupMessage message) {
        MessageDataBoardView messageDataBoardView = getMessageDataBoardView(true);
        if (ViewUtil.isNotNull(messageDataBoardView) && isFlaggedType(message)) {
            ViewUtil.setVisible(messageDataBoardView);
            messageDataBoardView.setDataSource(message);
        } else  {
            ViewUtil.setGone(messageDataBoardView);
        }
    }

    /**
     * Types 1051 and 1292 show the screen range parsed from msgJson; an empty msgJson, a failed
     * parse or an empty range hides it. For other types the stub is not inflated, and an existing
     * view is hidden.
     */
    public void bindScreenRangeText(GroupMessage message) {
        String type = message.getType();
        boolean visible = "1051".equals(type) || "1292".equals(type);
        TextView text = getScreenRangeText(visible);
        if (text == null) {
            return;
        }
        if (visible) {
            text.setVisibility(View.VISIBLE);
            String msgJson = message.getMsgJson();
            if (StringUtils.isEmpty(msgJson)) {
                text.setVisibility(View.GONE);
            } else {
                ActivityInfo activityInfo = ActivityInfo.parse(msgJson);
                if (activityInfo == null || StringUtils.isEmpty(activityInfo.getScreenRange())) {
                    text.setVisibility(View.GONE);
                } else {
                    text.setVisibility(View.VISIBLE);
                    text.setText(StringUtils.emptyIfNull(activityInfo.getScreenRange()));
                }
            }
        } else {
            text.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates actionStub once and keeps both the row and its key label. Afterwards getKeyView
     * returns this same keyView, because it checks anchorView first.
     */
    public View getTertiaryActionView(boolean needInflate) {
        if (needInflate && anchorView == null) {
            if (actionStub != null) {
                View stub = actionStub.inflate();
                anchorView = stub.findViewById(R.id.action_item);
                keyView = (TextView) stub.findViewById(R.id.key);
            }
        }

        return anchorView;
    }

  public void bindClickListener(GroupMessage message, View.OnClickListener clickListener){
      String type = message.getType();
    }

    public TextView getStatusText() {
        return reviewCountView;
    }

    /**
     * True for a fixed set of type codes, plus type 1001 only when its msgType is "1".
     */
    protected boolean isSpecialType(GroupMessage message,String type) {
        return "106501".equals(type) ||"121201".equals(type)|| "123501".equals(type) || "1235".equals(type) ||"1211".equals(type)
                || "1224".equals(type) || "1225".equals(type) ||"1236".equals(type) || "1238".equals(type) ||"1266".equals(type)
                || "1287".equals(type) ||"1063".equals(type) ||"1248".equals(type)|| ( "1001".equals(type)&& message.getMsgType()!= null && message.getMsgType().equals("1")) ||"1234".equals(type)
                || "130201".equals(type)|| "128901".equals(type) ||"1203".equals(type)||"1306".equals(type)||"1291".equals(type)
                || "130501".equals(type) || "1051".equals(type) || "1310".equals(type) ||  "1340".equals(type) || "1339".equals(type)
                || "10046".equals(type) || "1005".equals(type) ||"1190".equals(type)||"1104".equals(type) ||"10011".equals(type);
    }

    /**
     * Hides the review count at zero and otherwise shows it through formatCount, so 1500 becomes
     * the count_k format with 1.
     */
    public void bindStatusText(Context context, GroupMessage message) {
        if (reviewCountView == null) {
            return;
        }
        reviewCountView.setVisibility(message.getReviewCount() == 0 ? View.GONE : View.VISIBLE);
        reviewCountView.setText(formatCount(context, message.getReviewCount()));
    }

    /**
     * Inflates the signature view for every message; only types 1006 and 1016 show and fill it.
     */
    public void bindSignature(GroupMessage message) {
        SignatureView view = getSignatureView(true);

        String type = message.getType();
        if ("1006".equals(type) || "1016".equals(type)) {
            ViewUtil.setVisible(view);
            if (ViewUtil.isNotNull(view)) {
                view.setSignature(message);
            }
        } else {
            ViewUtil.setGone(view);
        }
    }

    //表示源
    public void bindSourceText(Context context, GroupMessage message) {
        // Shows a source label only for messages that point at a source message. An empty or "0"
        // sourceMsgId hides it, and so do the listed type codes.
        if (originText == null) {
            return;
        }
        String msgId = message.getSourceMsgId();
        if (StringUtils.isEmpty(msgId) || "0".equals(msgId)) {
            originText.setVisibility(View.GONE);
            return;
        }
        String type=message.getType();
        if (!StringUtils.isEmpty(type) && ("1123".equals(type) || "1073".equals(type) || "1269".equals(type)|| "1151".equals(type) || "1043".equals(type)
                || "1156".equals(type) || "1072".equals(type) || "1069".equals(type) || "1047".equals(type) || "1002".equals(type) || "1031".equals(type)
                 || "1016".equals(type) || "1007".equals(type) || "1042".equals(type) || "1074".equals(type)
                || "1327".equals(type) || "1354".equals(type) || "1355".equals(type) || "1356".equals(type) || "1357".equals(type) || "1358".equals(type)
                || "1359".equals(type) || "1360".equals(type) || "1361".equals(type)|| "10046".equals(type))) {
            originText.setVisibility(View.GONE);
            return;
        }

        // The format string is used without arguments, so the label text is the same for every
        // message.
        originText.setText(context.getString(R.string.card_message_list_source_fmt));
        originText.setVisibility(View.VISIBLE);
    }

    public View getFooterView() {
        return actionLayout;
    }

    public TextView getSourceText() {
        return businessNameView;
    }

    /**
     * Returns the read count; bindCountInfo uses it as the number shown in the count text.
     */
    public int getMessageStatusCode(GroupMessage message) {
        return message.getReadCount();
    }

    /**
     *调查问卷是否有回答
     */
    public boolean hasQuestionAnswer(GroupMessage message){
        // Parses the content as a questionnaire. Empty content or a failed parse gives false;
        // otherwise the questionnaire's join flag decides.
        final String content = message.getContent();
        if (StringUtils.isEmpty(content)){
            return false;
        }
        QuestionInfo.Questionnaire questionnaire = QuestionInfo.Questionnaire.fromJson17(content);
        return questionnaire != null && questionnaire.isJoinFlagSet();
    }

    public View getBottomView() {
        return bottomView3;
    }

    /**
     * Inflates actionStub3 once and installs caches, value getter and click listener only at that
     * moment. On later calls those arguments are ignored, and the first caller's objects stay in
     * place.
     */
    public MessageAudiosView getAudiosView2(boolean force, MessageAudiosView.ClickListener clickListener,
                                               ArrayList<View> viewCaches, MessageAudiosView.ValueGetter getter) {
        if (force && audiosView2 == null) {
            if (actionStub3 != null) {
                View stub = actionStub3.inflate();
                audiosView2 = (MessageAudiosView) stub;
                audiosView2.setViewCaches(viewCaches);
                audiosView2.setValueGetter(getter);
                audiosView2.setClickListener(clickListener);
            }
        }

        return audiosView2;
    }

    /**
     * Like count in actionTextView: INVISIBLE at zero, keeping its space, otherwise formatted by
     * formatCount.
     */
    public void bindTimeText(Context context, GroupMessage message) {
        if (actionTextView == null) {
            return;
        }
        actionTextView.setVisibility(message.getLikeCount() == 0 ? View.INVISIBLE : View.VISIBLE);
        actionTextView.setText(formatCount(context, message.getLikeCount()));
    }

    public TextView atView;
    public View footerView;
    /**
     * Read by bindLayout, bindCountInfo and bindAvatarImage. When true, positions are shown for
     * any type, an empty type still gets a read count, and special codes load an avatar instead of
     * hiding it.
     */
    private boolean allowEmpty;
    private TextView dateTextView;
    private View bookItemView;
    private ImageView bookIconView;
    /**
     * Read by bindDisplay, where modes 1 and 3 show the dynamic display, and by bindAttachments
     * and bindImageGroup, where mode 4 lets type 1011 through.
     */
    protected int displayMode;
    private TextView subTitleView;
    public TextView detailTextView;
    public TextView categoryNameView;
    public ViewStub contentStub;
    public ViewStub atStub;
    public ViewStub keyStub;
    public ViewStub actionItemsStub;
    private ViewStub extraStub;
    private TextView classNameView;
    private ImageView coverView;
    public ViewStub mentionStub;

    public ImageView getCoverView() {
        return coverView;
    }

    /**
     * For types 1163 and 1161 the cover is the last image attachment, whose relative URI is
     * resolved through ApiUrls unless it is empty. Type 115002 shows the book logo from msgJson
     * and falls back to the default book background. Every other type, and a null message, hides
     * the cover.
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

            ContentQueries.Attachment m = attachmentList.get(attachmentList.size() - 1);
            if (m == null) {
                coverView.setVisibility(View.GONE);
                return;
            }
            String rUri = m.getRUri();
            String url = null;
            if (StringUtils.isEmpty(rUri)) {
                url = rUri;
            } else {
                url = ApiUrls.resolveFileUrl(rUri);
            }
            coverView.setVisibility(View.VISIBLE);
            // With a null listener, the tag and click listener are left as they were.
            if (listener != null) {
                coverView.setTag(message);
                coverView.setOnClickListener(listener);
            }
            ImageLoaderUtils.displayWithoutDefault(coverView, url);

        } else if ("115002".equals(type)) {
            coverView.setVisibility(View.VISIBLE);
            String msgJson = message.getMsgJson();
            // An empty msgJson only sets the default background here; parsing still runs next and,
            // when it fails, sets the default again and returns.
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
            ImageLoaderUtils.displayWithDefaultResource(coverView, bookInfo.getLogo(), null, R.drawable.bg_book_default);
        } else {
            coverView.setVisibility(View.GONE);
        }
    }

    /**
     * Type 1011, and type 1354 in groups accepted by CommUtils.isTypeFour, are handed to the
     * dynamic display only in display modes 1 and 3; every other case hides it.
     * getDynamicDisplayView creates the view before this test.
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

    /**
     * Shows the example mark when isExample equals the enabled state or isTop equals its int
     * value. equals is called on the constant, so a null isExample counts as not enabled.
     */
    public void bindStatus(GroupMessage message) {
        if (exampleView == null) {
            return;
        }
        Integer is = message.getIsExample();
        exampleView.setVisibility(Constants.EnableState.enabled.equals(is)
                || Constants.EnableState.enabled.intValue() == message.getIsTop() ? View.VISIBLE : View.GONE);
    }

    /**
     * Inflates extraStub once, on request; bindStartTime uses it for its time line.
     */
    public TextView getExtraTextView(boolean create) {
        if (create) {
            if (dateTextView == null && extraStub != null) {
                dateTextView = (TextView) extraStub.inflate();
            }
        }
        return dateTextView;
    }

    /**
     * The mention listener is attached as a tag only on first inflation; later listeners are
     * ignored.
     */
    public TextView getTopicView(boolean create, MentionUtil.MentionSpan.OnMentionClickListener listener) {
        if (create) {
            if (detailTextView == null && atStub != null) {
                detailTextView = (TextView) atStub.inflate();
                detailTextView.setTag(R.id.tag_on_at_click_listener, listener);
            }
        }
        return detailTextView;
    }

    public ApprovalView getApprovalView() {
        return approvalView;
    }

    /**
     * Tests anchorView, not keyView. Once getTertiaryActionView has inflated actionStub, this
     * returns that row's label and never inflates keyStub.
     */
    public TextView getKeyView(boolean create) {
        if (create) {
            if (anchorView == null && keyStub != null) {
                keyView = (TextView) keyStub.inflate().findViewById(R.id.key);
            }
        }
        return keyView;
    }

    /**
     * First inflation wires the expand callback, a link movement method built with the application
     * context and closeKey, and the topic and mention listeners as tags on the inner text view,
     * with headerView as the layout's tag. Every call with an existing layout then applies the
     * line count: flag false sets the collapsed line count to num, and flag true expands the
     * layout with num. The hide path passes false and 7.
     */
    public ExpandTextLayout getExpandTextLayout(boolean create,
                                                cn.soldalix.groups.ui.view.TextFormatter.ApprovalInfo.ApprovalInfoGroup tagClick,
                                                MentionUtil.MentionSpan.OnMentionClickListener listener,
                                                ExpandTextLayout.ExpandListener callback, boolean flag, int num, Context context, String closeKey) {
        if (create) {
            if (contentLayout == null && contentStub != null) {
                contentLayout = (ExpandTextLayout) contentStub.inflate();
                contentLayout.setCallback(callback);
                contentLayout.getTextView().setMovementMethod(LinkMovementMethod.initWithContext(MGApp.getInstance().getApplicationContext(), closeKey));
                contentLayout.getTextView().setTag(R.id.tag_on_topic_click_listener, tagClick);
                contentLayout.getTextView().setTag(R.id.tag_on_at_click_listener, listener);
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
     * Types accepted by Utility.isCode111x show the first position's name in a clickable row
     * tagged with that position. No positions, or a null first entry, hides the row. Other types
     * hide it without inflating.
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
     * Same wiring as getExpandTextLayout, but for the revision summary layout kept in
     * contentExpand and inflated from essayStub.
     */
    public ExpandTextLayout getSummaryLayout(boolean create, cn.soldalix.groups.ui.view.TextFormatter.ApprovalInfo.ApprovalInfoGroup tagClick, MentionUtil.MentionSpan.OnMentionClickListener listener, ExpandTextLayout.ExpandListener callback, boolean flag, int num, Context context, String closeKey) {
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

    /**
     * Listeners are installed once, on first inflation, and later arguments are ignored.
     */
    public TeacherDesignView getTeacherDesignView(boolean create,
                                                  cn.soldalix.groups.ui.view.TextFormatter.ApprovalInfo.ApprovalInfoGroup tagClick,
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

    /**
     * True for types 132501, 132901 and 133501; bindDataBoard uses it to decide whether the data
     * board shows.
     */
    public boolean isFlaggedType(GroupMessage message) {
        String type = message.getType();
        return "132501".equals(type) || "132901".equals(type) || "133501".equals(type);
    }

    public void setCurrentKey(String key) {
        currentKey = key;
    }

    /**
     * See getAttachmentsView2: both methods fill the same field from the same stub.
     */
    public AttachmentsView getAttachmentsView(boolean create, ArrayList<View> viewCaches) {
        if (create) {
            if (attachmentsView == null && attachmentsStub != null) {
                attachmentsView = (AttachmentsView) attachmentsStub.inflate();
                attachmentsView.setViewCaches(viewCaches);
            }
        }
        return attachmentsView;
    }

    /**
     * Lazy accessor; view caches are installed only when the stub is first inflated.
     */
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
     * Types 1033, 1083, 1098, 1119 and 1082 always try to show positions. Other types do so only
     * when allowEmpty is set, and otherwise an existing layout is hidden. bindPositions leaves the
     * layout alone when a message has no positions.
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
     * Type 1021 shows a live row whose state comes from the begin and end times in the extension
     * JSON. Before begin it shows the wait icon and the begin date; after end, the play icon and
     * the live_end_fmt text; in between, the play icon and the live title. Missing or unparsable
     * data hides the row.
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
            // Extension JSON without a parsable time range hides the row.
            TimeRange timeRange = TimeRange.parseJson(extension);
            if (timeRange == null) {
                view.setVisibility(View.GONE);
                return;
            }
            // Both begin and end must parse; if either fails the row is hidden.
            Date begin = DateUtils.parseDate(context, timeRange.getBeginTime());
            Date end = DateUtils.parseDate(context, timeRange.getEndTime());
            if (begin == null || end == null) {
                view.setVisibility(View.GONE);
                return;
            }
            Date current = new Date();
            String beginStr = DateUtils.formatDate(context, begin);
            // Example: with now between begin and end, neither test holds, so the in-progress text
            // is used; with now after end, only the second test holds.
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
            // Both images get the listener and the message, so either one can open the live item.
            scaleImageView.setOnClickListener(listener);
            arrowImageView.setOnClickListener(listener);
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

    /**
     * Inflates mentionStub once; the listener is stored as a tag only then.
     */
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
                                      cn.soldalix.groups.ui.view.TextFormatter.ApprovalInfo.ApprovalInfoGroup tagClick,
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
     * On first inflation the reply list gets the shared view caches and headerView as its tag;
     * bindReplies also tags it under tag_convert_view on every bind.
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
     * Returns the questionnaire's join count, not a type. The JSON comes from extensionType, or
     * from content for type 1013. Empty JSON or a failed parse gives 0, which makes bindJoinCount
     * hide its count.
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
     * The click listener is attached once, when the stub is inflated.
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

    /**
     * Types that bindActions handles with its two-button action row; for every other type that row
     * is hidden.
     */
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

    /**
     * Listeners and caches are installed only on first inflation, as in getAudiosView2.
     */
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

    /**
     * Picks the category label shown for a message, hiding it for group "5" and the listed types.
     * Without a category id the label is hidden unless the type takes its label from somewhere
     * else; each such type then draws the name from its own source, and an empty result hides the
     * label.
     */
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
            TextView categoryNameView = getCategoryNameView(false, listener);
            if (categoryNameView != null) {
                categoryNameView.setVisibility(View.GONE);
            }
            return;
        }
        TextView textView = getCategoryNameView(true, listener);
        if (textView == null) {
            return;
        }

        // These types are exempt because their label does not come from the category: it comes
        // from the title, or from the client name for type 1126.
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

        // Type 1033 uses the name of the first group in the activity info from msgJson; any
        // missing step hides the label.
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
            // Type 1126 uses the delivery's client name. When msgJson is empty or does not parse,
            // the message's category name stays in place.
            String msgJson = message.getMsgJson();
            if (!StringUtils.isEmpty(msgJson)) {
                ClientDelivery delivery = ClientDelivery.parseJson(msgJson);
                if (delivery != null) {
                    categoryName = delivery.getClientName();
                }
            }
        } else if ("1002".equals(type)) {
            // Type 1002 reads the name from the remark's ExtendInfo JSON. An empty or unparsable
            // remark leaves no name, which hides the label.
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
        // The message tag lets the click listener know which message's category was tapped.
        textView.setTag(message);
    }

    /**
     * The message page's header (ViewMessageFragment): the sender's name as on the list's card
     * (bindNameView, with the group's type), then the grade row below.
     */
    public void bindHeader(Context context, GroupMessage message, String iconExtra, String groupType,
                           View.OnClickListener listener) {
        // The appName argument is null, and groupType fills bindNameView's groupName slot.
        bindNameView(context, message, null, groupType, listener);
        bindHeader(context, message);
    }

    /**
     * A status outside -14, -12 and -13 leaves the grade row to HomeworkActionHelper for type 1067
     * and returns; those three statuses hide an existing grade row. As in bindEvroVexVideo, the
     * status must be empty or an integer string.
     */
    public void bindHeader(Context context, GroupMessage message) {
        int status = StringUtils.isEmpty(message.getStatus()) ? 0 : Integer.parseInt(message.getStatus());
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

    /**
     * For types accepted by Utility.isCode111x that have msgJson, shows grade and class names from
     * the activity info and makes the view clickable with the message as tag; a null activity info
     * hides it. The listener and tag are set before that null test.
     */
    public void bindClassName(Context context, GroupMessage message, String type, View.OnClickListener listener) {
        if (classNameView == null) {
            return;
        }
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
     * Unlike the other accessors, this inflates on any call, so bindCardView creates the book item
     * for every message before deciding whether to show it. The icon, name and content views are
     * found once, at inflation.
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
    private ImageView extraImageView;
    public ExpandTextLayout summaryLayout;
    public TextView titleText;
    public TextView evaluateText;
    public ImageView joinIconView;
    public TextView countText;
    public ImageButton encourageButton;
    private ViewStub summaryStub;

    /**
     * Fills the footer count. With showInfo false the count and the join icon are hidden.
     * Otherwise the footer row first follows the encourage button's visibility and is then
     * switched on for most types. The number is the read count, written with a type-specific
     * format, and it is clickable only when a listener is chosen for it below.
     */
    public void bindCountInfo(GroupMessage message, boolean showInfo, Context context, View.OnClickListener listener, String groupType) {
        if (showInfo) {
            String type = message.getType();
            if (encourageButton.getVisibility() == View.VISIBLE) {
                actionLayout.setVisibility(View.VISIBLE);
            } else {
                actionLayout.setVisibility(View.GONE);
            }
            if ("1032".equals(type)) {
                // Type 1032 shows a fixed already-encouraged label when the questionnaire's join
                // flag is set and hides the count otherwise; it returns before the general count
                // logic.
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
            // commonListener applies only to type 1185 in group "5" with an extension, and it is
            // used only in the 1185 branch.
            View.OnClickListener commonListener = "5".equals(groupType) && ("1185".equals(type)) && !StringUtils.isEmpty(message.getExtension()) ? listener : null;
            View.OnClickListener shareListener = null;
            // The count is clickable outside groups of type 5 and 9, and for these message types
            if (!"5".equals(groupType) && !"9".equals(groupType) || "1161".equals(type)
                    || "1157".equals(type) || "1163".equals(type) || "1058".equals(type)
                    || "121201".equals(type) || "1016".equals(type) || "1159".equals(type)) {
                shareListener = listener;
            } else {
                // In groups "5" and "9", for types outside the list, the count is made
                // non-clickable.
                countText.setClickable(false);
            }
            int msgCount = getMessageStatusCode(message);
            // Both branches hide the join icon; the private branch also sets the private image
            // first.
            if ("1".equals(message.getIsPrivate()) && !"5".equals(groupType)) {
                joinIconView.setImageResource(R.drawable.bg_small_private);
                joinIconView.setVisibility(View.GONE);
            } else {
                joinIconView.setVisibility(View.GONE);
            }
            // The row and the count are shown before the per-type text; branches that find no data
            // hide them again.
            actionLayout.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);

            // Groups accepted by CommUtils.isTypeTwentyThree do not get the share listener at this
            // step; the later read-count branches attach it again without that test.
            if (shareListener != null && !CommUtils.isTypeTwentyThree(groupType)) {
                countText.setTag(message);
                countText.setClickable(true);
                countText.setOnClickListener(shareListener);
            }
            // Link messages: type 1042 shows the join format; the others need activity info and
            // show the url_count format with the URL, or just the number when the URL is empty.
            if ("url".equals(message.getMsgType())) {
                if ("1042".equals(type)) {
                    countText.setText(context.getString(R.string.join_title_fmt, msgCount));
                    return;
                }
                ActivityInfo activityInfo = message.getMsgJsonObject();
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
                // Scores are shown with at most two decimals and no trailing zeros: 3.0 gives "3"
                // and 4.5 gives "4.5".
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
                // Types 1020 and 1040 use the enroll and meeting formats, homework types 1059 and
                // 1129 use the submit format, and type 1002 uses the submit format only when
                // msgType is set.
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
                // Types 1186 and 124401 show empty text at zero instead of a zero count.
                countText.setText(msgCount != 0 ? context.getString(R.string.recitation_submit_count, String.valueOf(msgCount)) : "");
            } else if ("124401".equals(type)) {
                countText.setText(msgCount != 0 ? context.getString(R.string.sport_submit_count, String.valueOf(msgCount)) : "");
            } else if ("1185".equals(type)) {
                // With an extension, type 1185 shows the enroll format and, in group "5", uses
                // commonListener, returning there. Without one it falls back to the read format.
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
                // These read-count types attach the share listener again, without the group-type
                // test used above.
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
                // Any other non-empty type, or an empty type when allowEmpty is set, shows the
                // read format; an empty type otherwise hides the count.
                countText.setText(context.getString(R.string.read_msg_count_fmt, msgCount));
            } else {
                countText.setVisibility(View.GONE);
                return;
            }
            countText.setVisibility(View.VISIBLE);
        } else {
            joinIconView.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
        }
    }

    /**
     * Here type is the group type: type 1181 outside group "5" shows keyword chips from msgJson.
     * Existing chips are removed before refilling, so a recycled layout does not keep an earlier
     * message's keywords, and empty keywords are skipped. Each chip carries its keyword and the
     * message as separate tags for the click listener.
     */
    public void bindKeywords(Context context, GroupMessage msg, String type, View.OnClickListener keyWordClickListener) {
        String messageType = msg.getType();
        boolean findResult = !"5".equals(type) && "1181".equals(messageType);
        if (findResult) {
            ViewGroup flowLayout = getKeyWordView(true);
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
            flowLayout.removeAllViews();
            for (String item : contents) {
                if (!StringUtils.isEmpty(item)) {
                    TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.card_key_word_item_view, flowLayout, false);
                    tv.setText(item);
                    tv.setOnClickListener(keyWordClickListener);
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

    /**
     * Private messages show a tip: the partly-published text when visibleRange equals the enabled
     * state, otherwise the private text. Public messages hide it.
     */
    public void bindVisualTip(GroupMessage msg, boolean isSearch, Context context, View.OnClickListener listener, String from) {
        if (privateTextView == null) {
            return;
        }
        if ("1".equals(msg.getIsPrivate())) {
            privateTextView.setVisibility(View.VISIBLE);
            Integer visibleRange = msg.getVisibleRange();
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
     * Decides whether the rating bar and the evaluate button show. Outside search, or with an
     * empty type, both are hidden. The rating comes from the score string. Types 1060, 1067,
     * 120801 and 1187 compute three flags, type 1039 follows the task status, and all other types
     * show the bar with either an evaluate button or a review count.
     */
    public void bindRating(String from, GroupMessage message, boolean isSearch, Context context, View.OnClickListener listener, boolean msgDateTag) {
        if (!isSearch || StringUtils.isEmpty(message.getType())) {
            if (ViewUtil.isNotNull(ratingLayout)) {
                ratingLayout.setVisibility(View.GONE);
                evaluateText.setVisibility(View.GONE);
            }
            return;
        }
        // These error codes hide the bar itself rather than its container, along with the evaluate
        // button.
        int errorCode = message.getErrorCode();
        if (-13 == errorCode || -12 == errorCode || -14 == errorCode) {
            ratingBar.setVisibility(View.GONE);
            evaluateText.setVisibility(View.GONE);
            return;
        }
        String messageType = message.getType();
        UserInfo userInfo = UserInfo.getInstance();
        float rating = 0;

        // A score that is not a number is logged and leaves the rating at 0.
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
            // For type 120801 without msgJson, only the sender may evaluate; with msgJson,
            // evaluation follows the activity's enabledFlag being 1.
            if ("120801".equals(messageType)) {
                if (StringUtils.isEmpty(message.getMsgJson())) {
                    isEvaluate = StringUtils.isSameValue(message.getFromUserId(), UserInfo.getInstance().getUserId());
                    isBtnShow = true;
                    isScoreShow = true;
                } else if (StringUtils.isEmpty(message.getMsgJson())) {
                    isEvaluate = false;
                    isBtnShow = true;
                    isScoreShow = true;
                } else {
                    ActivityInfo activityInfo = ActivityInfo.parse(message.getMsgJson());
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
                // Type 1187 evaluates only when the last recite score type stored in preferences
                // is "2" and the extension has text. The rating is then the extension parsed as an
                // integer, so "4" gives 4.0, and the button shows only if the recitation can still
                // be joined.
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
                    boolean isCanJoin = RecitationHelper.isRecitable(message.getExtraJson());
                    isBtnShow = isCanJoin;
                    isScoreShow = true;
                } else {
                    isEvaluate = false;
                    isBtnShow = true;
                    isScoreShow = false;
                }
            } else if ("1067".equals(messageType)) {
                // Type 1067 uses the homework preference in the same way, but hides the button
                // while evaluating.
                String lastScoreType = AppPreferences.getHomeWorkLastScoreType(context);
                String extension = message.getExtensionType();
                boolean textExist = HomeworkActionHelper.hasText(extension);
                if ("2".equals(lastScoreType) && textExist) {
                    isEvaluate = true;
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
                // Type 1060: without extra JSON only the sender may evaluate; otherwise the
                // appraise info's value must be 1.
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
            // When evaluating, the footer row is shown if it was gone. Type 120801 blanks the
            // button label once the message has been scored.
            if (isEvaluate) {
                ratingBar.setRating(rating);
                ratingLayout.setVisibility(View.VISIBLE);
                evaluateText.setVisibility(isBtnShow ? View.VISIBLE : View.GONE);
                if (actionLayout != null && actionLayout.getVisibility() == View.GONE) {
                    actionLayout.setVisibility(View.VISIBLE);
                }
                if ("120801".equals(messageType)) {
                    if (message.getIsScore() != Constants.EnableState.enabled.intValue()) {
                        evaluateText.setText(R.string.evaluate);
                    } else {
                        evaluateText.setText("");
                    }
                } else {
                    evaluateText.setText(R.string.evaluate);
                }
                int colorId = context.getResources().getColor(R.color.link_text);
                // The button takes the user's own color when one is set, and the link color
                // otherwise.
                int evaluateColor = userInfo != null && !StringUtils.isEmpty(userInfo.getColor2()) ? userInfo.resolveColor(context) : colorId;
                evaluateText.setTextColor(evaluateColor);

                if (listener != null) {
                    evaluateText.setOnClickListener(listener);
                }
                evaluateText.setTag(message);
            } else {
                evaluateText.setVisibility(View.GONE);
                // When evaluation is not allowed, an empty or "0" score, or isScoreShow false,
                // hides the rating container.
                if (StringUtils.isEmpty(message.getScore()) || "0".equals(message.getScore()) || !isScoreShow) {
                    ratingLayout.setVisibility(View.GONE);
                } else {
                    ratingBar.setRating(rating);
                    ratingLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if ("1039".equals(messageType)) {
            // Type 1039 first shows the bar with the rating. Viewers who did not send the task
            // never get the button, and they lose the bar when the status is "3".
            ratingBar.setRating(rating);
            ratingBar.setVisibility(View.VISIBLE);
            ratingLayout.setVisibility(View.VISIBLE);
            String status = message.getStatus();
            String fromId = message.getFromUserId();
            String myOwn = UserInfo.getInstance().getUserId();
            if ("1039".equals(messageType) && !StringUtils.isSameValue(fromId, myOwn)) {
                if ("3".equals(status)) {
                    ratingLayout.setVisibility(View.GONE);
                }
                evaluateText.setVisibility(View.GONE);
                return;
            }
            // For the sender, status "4" offers the button until the message is scored, and status
            // "3" hides both bar and button.
            if ("4".equals(status)) {
                if (message.getIsScore() == Constants.EnableState.enabled.intValue()) {
                    evaluateText.setVisibility(View.GONE);
                } else {
                    evaluateText.setVisibility(View.VISIBLE);
                    evaluateText.setText(R.string.evaluate);
                    int colorId = context.getResources().getColor(R.color.link_text);
                    int evaluateColor = userInfo != null && !StringUtils.isEmpty(userInfo.getColor2()) ? userInfo.resolveColor(context) : colorId;
                    evaluateText.setTextColor(evaluateColor);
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
            // All other types show the bar and the button. An unscored message offers evaluation
            // in the user's color; a scored one shows its review count in the secondary color and
            // is made unclickable.
            ratingBar.setRating(rating);
            ratingLayout.setVisibility(View.VISIBLE);
            evaluateText.setVisibility(View.VISIBLE);
            if (actionLayout != null && actionLayout.getVisibility() == View.GONE) {
                actionLayout.setVisibility(View.VISIBLE);
            }
            if (message.getIsScore() != Constants.EnableState.enabled.intValue()) {
                evaluateText.setText(R.string.evaluate);
                int colorId = context.getResources().getColor(R.color.link_text);
                int evaluateColor = userInfo != null && !StringUtils.isEmpty(userInfo.getColor2()) ? userInfo.resolveColor(context) : colorId;
                evaluateText.setTextColor(evaluateColor);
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

    /**
     * Type 1181 outside group "5" shows a model-essay title, built from the business name and the
     * title, in the mention view. An empty title, or another type, hides an existing view without
     * inflating.
     */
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

    /**
     * Binds the revision text of a message into the summary layout. Types 1048, 1011 and 132501
     * never show it. The revision text is trimmed and, without a formatter, stripped of face tags;
     * buildContent then formats it using the revision cache. Types 1005, 126401 and 114401 hide
     * the layout, and type 1016 hides it when the formatted text is empty.
     */
    public void bindExpandText2(Fragment nameFragment, GroupMessage param, Context context, int resId, cn.soldalix.groups.ui.view.TextFormatter.ApprovalInfo.ApprovalInfoGroup issue,
                                MentionUtil.MentionSpan.OnMentionClickListener clickListener, ExpandTextLayout.ExpandListener iListener, ArrayList<String> expendKeys, String type, boolean afterPublish, View.OnClickListener clickListener2,
                                int expandLevel, TextFormatter formatter, String from) {
        String pickerType = param.getType();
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
                revText = Utility.removeFaceTags(revText).trim();
            } else {
                revText = revText.trim();
            }
        }


        if (hasContent && StringUtils.isNotEmpty(revText)) {
            // from is passed as the close key of the link movement method, and afterPublish and
            // expandLevel decide the expand state.
            ExpandTextLayout layout = getSummaryLayout(true, issue, clickListener, iListener, afterPublish, expandLevel, context, from);
            if (layout == null) return;
            layout.setExpandable(!"1011".equals(pickerType));
            layout.setCopyContent(revText);
            layout.setOnClickListener(clickListener2);

            TextView subMsgTextView = layout.getTextView();
            subMsgTextView.setOnClickListener(clickListener2);
            // The fragment is held through a WeakReference, so the tag does not keep it reachable
            // once nothing else refers to it.
            subMsgTextView.setTag(R.id.tag_fragment, nameFragment == null ? null : new WeakReference<>(nameFragment));

            layout.setRememberExpandMsgIds(expendKeys);
            subMsgTextView.setTag(R.id.tag_message_id, param);

            final CharSequence s = buildContent(context, param, resId, revText, formatter, true);
            if ("1005".equals(pickerType) || "126401".equals(pickerType)
                    || "114401".equals(pickerType)) {
                layout.setVisibility(View.GONE);
            } else {
                layout.bindText(param.getMsgId(), s);
                if ("1016".equals(pickerType)) {
                    layout.setVisibility(s == null || s.length() == 0 ? View.GONE : View.VISIBLE);
                } else {
                    layout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The hide path passes null listeners and the default 7 lines; with create false
            // nothing is inflated.
            LinearLayout expandLayout = getSummaryLayout(false, null, null, null, false, 7, context, from);
            if (expandLayout != null) {
                expandLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the revision's audios in the second audio view when hasSpecialType is set and the
     * revision has audios; otherwise an existing view is hidden. The message id is stored as a tag
     * so audio clicks can find their message.
     */
    public void bindAudios2(GroupMessage param, boolean hasSpecialType, MessageAudiosView.ClickListener listener,
                            ArrayList<View> actionButtonList, MessageAudiosView.ValueGetter valueGetter,
                            MessageAudiosView.ValueBinder valueBinder, int containerPadding) {
        ArrayList<ContentQueries.Attachment> audios = null;
        GroupMessage.SimpleRevision simpleRevision = param.getSimpleRevision();
        if (simpleRevision != null) {
            audios = param.getSimpleRevision().getAudios();
        }
        "1187".equals(StringUtils.normalize(param.getType()));
        if (hasSpecialType && audios != null && !audios.isEmpty()) {
            MessageAudiosView audiosView = getAudiosView2(true, listener, actionButtonList, valueGetter);
            if (audiosView != null) {
                audiosView.setValueBinder(valueBinder);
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

    /**
     * Shows revision images. With singleImage false they go into the multi-image view and the
     * single view is hidden; with true they go into the single view and the multi-image view is
     * hidden. A message without revision images hides the view in use. The multi-image view is
     * marked as coming from a revision.
     */
    public void bindImages(GroupMessage msg, ImagesView.ImageActionListener listener, com.nostra13.universalimageloader.core.listener.ImageLoadingListener displayOptions,
                           ArrayList<String> expendKeys, boolean singleImage, ArrayList<String> keyWordsDisableStatus, String from, boolean msgDateTag, String messageType) {
        ArrayList<ContentQueries.Attachment> images = null;
        GroupMessage.SimpleRevision simpleRevision = msg.getSimpleRevision();
        if (simpleRevision != null) {
            images = msg.getSimpleRevision().getImages();
        }
        if (!singleImage) {
            if (images != null && !images.isEmpty()) {
                ImagesView imagesView = getRevisionImagesView(true);
                if (imagesView == null) return;
                if (keyWordsDisableStatus != null)
                    imagesView.setExpandKeys(keyWordsDisableStatus);
                imagesView.setOnClickListener(listener);
                imagesView.bindImages(images, displayOptions, expendKeys,
                        msg.getMsgId(), msg, from, messageType);
                imagesView.setTag(msg);
                imagesView.setFromRevision(true);
                imagesView.setVisibility(View.VISIBLE);
            } else {
                LinearLayout revisionImages = getRevisionImagesView(false);
                if (revisionImages != null) {
                    revisionImages.setVisibility(View.GONE);
                }
            }
            ImageView revisionSingleImage = getRevisionSingleImageView(false);
            if (revisionSingleImage != null) {
                revisionSingleImage.setVisibility(View.GONE);
            }
        } else {
            LinearLayout revisionImages = getRevisionImagesView(false);
            if (revisionImages != null) {
                revisionImages.setVisibility(View.GONE);
            }
            if (images != null && !images.isEmpty()) {
                SingleImageView revisionSingleImage = getRevisionSingleImageView(true);
                if (revisionSingleImage != null) {
                    revisionSingleImage.setVisibility(View.VISIBLE);
                    revisionSingleImage.bindImages(images, displayOptions, expendKeys);
                }
            } else {
                ImageView revisionSingleImage = getRevisionSingleImageView(false);
                if (revisionSingleImage != null) {
                    revisionSingleImage.setVisibility(View.GONE);
                }
            }
        }
    }

    public TextView labelView;

    private View extraContentView;

    public TextView countView;

    private TextView almsView;

    public ImageView avatarView;

    public ImageButton actionButton;

    public View bottomView2;

    public ViewStub approvalStub2;
    private View extraActionView;

    /**
     * Binds revision attachments. With splitVideos, the attachments are split into videos and the
     * rest: a video is an attachment of type video, with extension mp4, or a url attachment whose
     * extension is video or audio. Example: a pdf and an mp4 give the attachment list [pdf] and
     * the video list [mp4]. Without splitting there is no video list, so the revision video view
     * is hidden.
     */
    public void bindAttachments2(GroupMessage m,
                                 AttachmentsView.AttachmentDataSource dataSource,
                                 ArrayList<View> viewHolders,
                                 AttachmentsView.AttachmentClickListener clickListener,
                                 boolean splitVideos,
                                 VideoView.VideoListener videoListener,
                                 String title) {

        ArrayList<ContentQueries.Attachment> attachments = null;
        ArrayList<ContentQueries.Attachment> videos = null;
        if (m.getSimpleRevision() != null) {
            attachments = m.getSimpleRevision().getAttachments();
            if (splitVideos) {
                if (attachments == null || attachments.isEmpty()) {
                    videos = null;
                    attachments = null;
                } else {
                    videos = null;
                    ArrayList<ContentQueries.Attachment> aa = null;
                    for (ContentQueries.Attachment a : attachments) {
                        if ("video".equals(a.getType()) || "mp4".equals(a.getEx()) ||
                                ("url".equals(a.getType()) && ("video".equals(a.getEx()) || "audio".equals(a.getEx())))) {
                            if (videos == null) {
                                videos = new ArrayList<ContentQueries.Attachment>();
                            }
                            videos.add(a);
                        } else {
                            if (aa == null) {
                                aa = new ArrayList<ContentQueries.Attachment>();
                            }
                            aa.add(a);
                        }
                    }
                    attachments = aa;
                }
            }
        }

        if (attachments != null && !attachments.isEmpty()) {
            AttachmentsView attachmentsContainer = getAttachmentsView2(true, viewHolders);
            if (attachmentsContainer != null) {
                attachmentsContainer.setValueGetter(dataSource);
                attachmentsContainer.setOnClickListener(clickListener);
                int sendStatus = m.getSendStatus();
                // Send status -13 or -12 tells the attachments view that the message failed.
                attachmentsContainer.bind(m, attachments, sendStatus == -13 || sendStatus == -12);
                attachmentsContainer.setVisibility(View.VISIBLE);
            }
        } else {
            LinearLayout attachmentsContainer = getAttachmentsView2(false, null);
            if (attachmentsContainer != null) {
                attachmentsContainer.setVisibility(View.GONE);
            }
        }

        if (videos != null && !videos.isEmpty()) {
            VideoView video = getRevisionVideoView(true);
            if (video != null) {
                video.bind(videos, videoListener, m.getType());
                video.setVisibility(View.VISIBLE);
            }
        } else {
            LinearLayout video = getRevisionVideoView(false);
            if (video != null) {
                video.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Main-body counterpart of bindAttachments2; it reads msg.getAttachments() and the send state.
     * Type 1011 returns before anything changes unless displayMode is 4.
     */
    public void bindAttachments(GroupMessage msg,
                                AttachmentsView.AttachmentDataSource dataSource,
                                ArrayList<View> subViews,
                                AttachmentsView.AttachmentClickListener clickListener,
                                boolean isSplit,
                                VideoView.OnVideoClickListener click,
                                String currentType) {

        ArrayList<ContentQueries.Attachment> attachments = msg.getAttachments();
        if ("1011".equals(msg.getType()) && displayMode != 4) {
            return;
        }
        ArrayList<ContentQueries.Attachment> attachmentsSource = null;
        ArrayList<ContentQueries.Attachment> attachmentsVideo = null;
        if (!isSplit) {
            if ("1278".equals(msg.getType())) {
                if (attachments != null && !attachments.isEmpty()) {
                    for (ContentQueries.Attachment attachment : attachments) {
                        // 只保留最后一张图片
                        if ("photo".equals(attachment.getType())) {
                            // A new list is made for each photo, so each later photo replaces the
                            // earlier one: [photo A, document, photo B] leaves only [B], and no
                            // photo leaves nothing to show.
                            attachmentsSource = new ArrayList<>();
                            attachmentsSource.add(attachment);
                        }
                    }
                }
            } else {
                attachmentsSource = attachments;
            }
        } else {
            if (attachments != null && !attachments.isEmpty()) {
                for (ContentQueries.Attachment attachment : attachments) {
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
                // States -13 and -12 mark the attachments as failed.
                boolean isFailure = status == -13 || status == -12;
                attachmentsView.bind(msg, attachmentsSource, isFailure);
                attachmentsView.setVisibility(View.VISIBLE);
            }
        } else {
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

        // Replies show only when requiredReply is set and the message has replies. On the hiding
        // path the list is cleared and hidden, and the top divider is hidden unless the praise
        // view is visible. bindPraise must run before this method, since both the divider and the
        // reply margin read the praise view's visibility.
        ArrayList<GroupMessage.Reply2> replies = msg.getReplies();
        if (!requiredReply || replies == null || replies.isEmpty()) {
            ReplyListView replyListView = getReplyListView(false, (HashMap<String, ArrayList<View>>) null);
            if (replyListView != null) {
                replyListView.setReplies(null, null);
                replyListView.setVisibility(View.GONE);
            }
            if (dividerTop != null) {
                if (praiseShowView != null && praiseShowView.getVisibility() == View.VISIBLE) {
                    // 此段分割线被用来分割"赞"
                } else {
                    dividerTop.setVisibility(View.GONE);
                }
            }
        } else {

            // The reply list is tagged with headerView under tag_convert_view, and all listeners
            // are installed again on every bind.
            final ReplyListView replyListView = getReplyListView(true, views);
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

            // repliesFlag bit 1 makes the list expandable, and bit 2 then means it is currently
            // expanded. Example: flag 3 shows the collapse text and up to 200 rows; flag 1 shows
            // the expand text and 7 rows; flag 2 or 0 leaves it not expandable.
            boolean flag = false;
            if (listener != null) {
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

            // With an expand listener, the expand control shows only when bit 1 was set; without
            // one, the earlier setExpandVisible(true) is not overridden here.
            if (listener != null) {
                replyListView.setExpandVisible(flag);
            }
            replyListView.setVisibility(View.VISIBLE);
            if (dividerTop != null) {
                dividerTop.setVisibility(View.VISIBLE);
            }

            // 调整评论的与赞的间距
            int margin = 0;
            // The top margin is the default margin when praises are shown above the replies, and 0
            // otherwise.
            if (praiseShowView != null && praiseShowView.getVisibility() == View.VISIBLE) {
                margin = subViewsDefaultMargin;
            }
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) replyListView.getLayoutParams();
            // Layout params are reset only when the margin changes, which avoids a layout request
            // on every bind.
            if (params.topMargin != margin) {
                params.topMargin = margin;
                replyListView.setLayoutParams(params);
            }
        }

    }

    /**
     * Marks the encourage button selected when any praise on the message has memberId as its
     * person, and returns that state; returns false when the layout has no encourage button.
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

    /**
     * Shows praises, and the top divider with them, unless the type is a special code or 124401;
     * otherwise hides both. See bindReplies for the order in which these two must run.
     */
    public void bindPraise(GroupMessage msg, PraiseShowView.PraiseItemProvider provider, PraiseShowView.PraiseLinkSpan.PraiseLinkListener listener) {
        ArrayList<GroupMessage.Praise> praises = msg.getPraises();
        if (praises != null && !praises.isEmpty() && !cn.soldalix.groups.utils.CodeUtils.isSpecialCode(msg.getType()) &&
                !"124401".equals(msg.getType())) {
            PraiseShowView praiseShowView = getPraiseShowView(true);
            if (praiseShowView != null) {
                praiseShowView.bindPraises(praises, provider, listener);
                praiseShowView.setVisibility(View.VISIBLE);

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
        // Integer.MAX_VALUE is the sentinel that means no text color override.
        bindExpandTextWithMax(fragment, message, context, textLength, approvalInfoGroup, clickListener, expand, collapseCount, front, expandable, listener,
                maxRows, format,  Integer.MAX_VALUE, typeIcon);
    }

    /**
     * Binds the main message text. Types 1048, 1011 and 132501 hide it. The text is built from
     * formatSummary, and an empty summary hides the layout. Parsed text is cached on the message
     * as in buildContent, and the type-specific steps that follow run each time without being
     * stored. Types 1005, 126401 and 114401 end by hiding the layout, and a textColorId other than
     * Integer.MAX_VALUE recolors the text.
     */
    public void bindExpandTextWithMax(android.support.v4.app.Fragment fragment, GroupMessage message, Context context,
                               int textLength, cn.soldalix.groups.ui.view.TextFormatter.ApprovalInfo.ApprovalInfoGroup approvalInfoGroup, MentionUtil.MentionSpan.OnMentionClickListener clickListener, ExpandTextLayout.ExpandListener expand,
                               ArrayList<String> collapseCount, String front, boolean expandable, View.OnClickListener listener, int maxRows,
                               TextFormatter format,int textColorId,  String typeIcon) {
        String type = message.getType();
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
                // The copy action gets the raw message content, not the formatted text built
                // below.
                layout.setCopyContent(message.getContent());
                layout.setOnClickListener(listener);
                layout.getTextView().setOnClickListener(listener);
                layout.getTextView().setTag(R.id.tag_fragment, fragment != null ? new WeakReference<>(fragment) : null);
                layout.setRememberExpandMsgIds(collapseCount);
                layout.getTextView().setTag(R.id.tag_message_id, message);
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
                    if ("1005".equals(type) || "126401".equals(type)
                            || "114401".equals(type)) {
                        CharSequence firstLine = trimToFirstLine(content);
                        boolean isTitleRed = hasNegativeCategoryValue(message);
                        firstLine = Utility.buildHighlightText(context, firstLine, message.getMsgId(), textLength, isTitleRed);
                        content = firstLine;
                    } else {
                        content = Utility.buildTruncatedText(context, content, textLength);
                    }
                    // Numbers and addresses in the text become links, as buildContent makes them.
                    content = LinkifyHelper.linkify(context, content);

                    message.setParsedContent(content);
                }
                if ("1181".equals(type)
                        && !StringUtils.isEmpty(content.toString())
                        && content.toString().contains("\r")) {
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
                        // content takes the builder only after all lines are appended.
                        content = c;
                    } else if ("1006".equals(type)) {
                        SpannableString spannableString = new SpannableString(content);
                        String value = message.getCategoryName();
                        if (!TextUtils.isEmpty(value)) {
                            int index = content.toString().indexOf(value);
                            if (index >= 0) {
                                spannableString.setSpan(new ColorClickableSpan(Integer.valueOf(R.string.notice_type), spanClickListener), index, index + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            content = spannableString;
                        }
                    } else if ("1005".equals(type)
                            || "126401".equals(type)
                            || "114401".equals(type)) {
                        // These three types reach this branch because they are not in the excluded
                        // list above; their layout is hidden and the method returns before
                        // setContent.
                        layout.setVisibility(View.GONE);
                        return;
                    }
                } else {
                    content = buildSummary(context, content, type, message);
                }
                layout.setContent(message.getMsgId(), content);
                if(textColorId != Integer.MAX_VALUE) {
                    layout.setTextColor(context.getResources().getColor(textColorId));
                }
                // Type 1016 hides an empty text; every other type shows the layout.
                if ("1016".equals(type)) {
                    boolean visible = content != null && content.length() != 0;
                    layout.setVisibility(visible ? View.VISIBLE : View.GONE);
                } else {
                    layout.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
        LinearLayout layout = getExpandTextLayout(false, null, null, null, false, 7, context, typeIcon);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Checked by bindCardAction only when the type itself shows no action; then a related item may
     * take over the action row.
     */
    private boolean showRelatedAction;

    /**
     * bindCardAction hides this view and returns in some type 1186 and 1094 cases.
     */
    public View actionAnchor;

    /** True when one of the praise items is the viewer's own entry. */
    private static boolean hasSubmitted(List<PraiseInfo> items, String userId) {
        if (items == null || userId == null) {
            return false;
        }
        for (PraiseInfo item : items) {
            // The item's id is turned into a String before the comparison, so a numeric id 42
            // matches userId "42"; null items and null ids are skipped.
            if (item != null && item.getUserId() != null && userId.equals(String.valueOf(item.getUserId()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the card's action item and sets its text according to the message type.
     */
    public void bindCardAction(Context context, GroupMessage gm, View.OnClickListener actionItemClick,
                               String currentUserId, String groupType, boolean isParent, boolean responsibility) {
        // States -14, -12 and -13 hide the action row without inflating it. Otherwise the method
        // first decides visibility from the type, the viewer and the group, and then, when
        // visible, sets the row's label per type. Some label branches hide the row again after
        // checking deadlines or participants.
        int praiseNO = gm.getStateCode();
        if (praiseNO == -14 || praiseNO == -12 || praiseNO == -13) {
            View actionItem = getTertiaryActionView(false);
            if (actionItem != null) {
                actionItem.setVisibility(View.GONE);
            }
            return;
        }
        String type = gm.getType();
        boolean visible = false;
        String from = gm.getFromUserId();
        // isRelation holds the same value as isParent; both names are read below.
        boolean isRelation = isParent;
        if ("1107".equals(type)) {
            String content = gm.getContent();
            String mRelation = context.getString(R.string.action_message_relative);
            // Type 1107 shows the action unless the content already contains the relative-action
            // text.
            if (!content.contains(mRelation)) {
                visible = true;
            }
        } else if ("1020".equals(type)) {
            // Inside this branch the type test makes the condition true, so only the sender check
            // decides: the viewer must not be the sender.
            if (gm.getReaded() == 0 || "1020".equals(type)) {
                if (!StringUtils.areEqual(currentUserId, from)) {
                    visible = true;
                }
            }
        } else if ("1127".equals(type)) {
            // Type 1127 shows only in groups "3" and "4".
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
                || "1359".equals(type)
                || "1360".equals(type)
                || "1361".equals(type)
        ) {
            visible = true;
        } else if ("1033".equals(type)) {
            // Type 1033 shows to its sender when no end time is stored in the extension, or when
            // the creation time counts as expired.
            if (StringUtils.areEqual(currentUserId, from)) {
                String endTime = gm.getExtension();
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

            // Type 1002 needs evaluation when the viewer is responsible or the sender, a grade
            // exists in extensionType, the appraisal is pending check in group "3", msgJson equals
            // the enabled value in group "3", or msgType is set. A praise-sending appraisal with
            // no grade shows the action either way.
            boolean needEvaluate = responsibility || StringUtils.areEqual(currentUserId, from)
                    || !StringUtils.isEmpty(gm.getExtensionType()) || isPendingCheck(info, groupType)
                    || StringUtils.isSame(String.valueOf(Constants.EnableState.enabled), gm.getMsgJson()) && "3".equals(groupType)
                    || !StringUtils.isEmpty(gm.getMsgType());
            if (CommUtils.isSendPraise(info) && StringUtils.isEmpty(gm.getExtensionType())) {
                visible = true;
            } else visible = needEvaluate;
            // currentKey "23" hides type 1002's action in every case.
            if ("23".equals(currentKey)) {
                visible = false;
            }
        } else if ("1077".equals(type)) {
            ActivityInfo activityInfo = gm.getMsgJsonObject();
            // Type 1077 shows for home types "1" and "2".
            if (activityInfo != null) {
                String homeType = activityInfo.getHomeType();
                if ("1".equals(homeType) || "2".equals(homeType))
                    visible = true;
            }
        } else if (("1083".equals(type) || "1098".equals(type) || "1119".equals(type)
                || "1082".equals(type)) && (StringUtils.isSame(currentUserId, gm.getFromUserId()) || responsibility)) {
            visible = true;
        } else if ("1120".equals(type)) {
            // Type 1120 needs the viewer to be responsible or the sender, a creation time that has
            // not expired, and non-empty msgJson.
            if ((responsibility || StringUtils.matches(gm.getFromUserId(), currentUserId)) && !DateUtils.isExpired(context, gm.getCreateTime())) {
                visible = !StringUtils.isEmpty(gm.getMsgJson());
            }
        } else if ("135304".equals(type)) {
            // Type 135304 shows to its sender, and to others when the extension is "subscribed" or
            // "unsubscribe".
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
            // Types 1005, 126401 and 114401 show to the sender only for short plain posts: no line
            // break at index 1 or later, no attachments and no images. Example: "Good\nwork" has a
            // break at index 4 and hides the action, while "Good work" with no files shows it.
            if (StringUtils.areEqual(currentUserId, gm.getFromUserId())) {
                String text = gm.getContent();
                List<ContentQueries.Attachment> attachments = gm.getAttachments();
                List<ContentQueries.Attachment> images = gm.getImages();
                if (!(((text != null && text.indexOf('\n') >= 1) || (attachments != null && !attachments.isEmpty())) ||
                        images != null && !images.isEmpty())) {
                    visible = true;
                }
            }
        } else if ("122104".equals(type)) {
            // Type 122104 shows for parents when the status is "1".
            visible = isParent && "1".equals(gm.getStatus());
        } else if ("123701".equals(type) && !"1".equals(gm.getMsgType())) {
            // Type 123701 with a msgType other than "1" shows unless the current session's group
            // type passes CommUtils.isTypeOne.
            visible = !CommUtils.isTypeOne(GroupSession.getGroupType());
        }

        // The row is tagged with the message and gets the click listener before its label is set.
        if (visible) {
            View actionItem = getTertiaryActionView(true);
            if (actionItem == null) {
                return;
            }
            actionItem.setVisibility(View.VISIBLE);
            actionItem.setTag(gm);
            actionItem.setOnClickListener(actionItemClick);
            TextView key = getKeyView(true);
            if (key == null) {
                return;
            }
            // The normal background is set on every bind because the type 1033 branch may switch
            // it to the inactive background and clear the listener.
            UIAction.setBackground(actionItem, R.drawable.bg_card_action_item);
            if ("1006".equals(type)) {
                key.setText(R.string.mark_read_msg);
            } else if ("1107".equals(type)) {
                key.setText(R.string.action_message_relative);
            } else if ("1032".equals(type)) {
                // Type 1032 hides the row when the questionnaire is missing or already joined,
                // when its deadline is missing, unparsable or past, when there are no approvers,
                // or when the first approver is the viewer; only then does it get the encourage
                // label. An empty extensionType hides the row, but parsing still continues.
                String extensionType = gm.getExtensionType();
                if (StringUtils.isEmpty(extensionType)) {
                    actionItem.setVisibility(View.GONE);
                }

                // Parsed with fromJson, while the other questionnaire readers in this class use
                // fromJson17.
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

                        if (deadlineDate.before(now)) {
                            actionItem.setVisibility(View.GONE);
                            return;
                        }
                        
                        List<GroupMessage.ApprovalItem> approval = gm.getApproval();
                        if (approval == null || approval.isEmpty()) {
                            actionItem.setVisibility(View.GONE);
                            return;
                        }

                        GroupMessage.ApprovalItem item = approval.get(0);
                        if (item != null && StringUtils.matches(item.getPersonId(), currentUserId)) {
                            actionItem.setVisibility(View.GONE);
                            return;
                        }
                        
                        key.setText(R.string.instant_encourage);
                    }
                }
            } else if ("1069".equals(type)) {
                // Type 1069 shows detail to responsible viewers, to group "2", to the sender, or
                // once the message is read; everyone else is offered to start.
                if (responsibility || "2".equals(groupType) ||
                        StringUtils.areEqual(from, currentUserId) || Constants.EnableState.enabled.intValue() == gm.getReaded()) {
                    key.setText(R.string.praxis_action_detail);
                } else {
                    key.setText(R.string.praxis_start_question);
                }
            } else if ("1047".equals(type)) {
                // Type 1047 counts as completed on the same grounds. currentKey "2" adds group "2"
                // to them, and any other key adds being a parent.
                boolean completed = responsibility ||
                        StringUtils.areEqual(from, currentUserId) ||
                        Constants.EnableState.enabled.intValue() == gm.getReaded();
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
                // Types 1018 and 1013 show detail when the viewer is responsible or the
                // questionnaire has been joined.
                boolean hasQuestion = hasQuestionAnswer(gm);
                if (responsibility || hasQuestion) {
                    key.setText(R.string.praxis_action_detail);
                } else {
                    key.setText(R.string.praxis_start_question);
                }
            } else if ("1290".equals(type)) {
                // Type 1290: parents see detail. Other viewers get the feedback label when they
                // are among the approvers, and the row hides when there are no approvers.
                if (isRelation) {
                    key.setText(R.string.action_message_detail);
                } else {
                    List<GroupMessage.ApprovalItem> items = gm.getApproval();
                    boolean has = false;
                    if (Utility.isNotEmpty((Collection) items)) {
                        for (GroupMessage.ApprovalItem item : items) {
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
                // Type 1044 offers encouragement to a viewer who is not responsible, not the
                // sender and has not read the message, unless the activity's deadline is empty,
                // unparsable or past. Everyone else sees the already-encouraged label. A null
                // activity info skips the deadline check.
                int readed = gm.getReaded();
                if (!responsibility && !StringUtils.areEqual(from, currentUserId) && Constants.EnableState.enabled.intValue() != readed) {
                    ActivityInfo info = gm.getMsgJsonObject();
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
                // The long list of types just above all show the plain detail label.
                key.setText(R.string.action_message_detail);
            } else if ("1181".equals(type)) {
                key.setText(R.string.read_model_essay_now);
            } else if ("1186".equals(type)) {
                // Type 1186 reads its mode from the activity info in msgJson, and mode "1" is the
                // check mode. In check mode, a viewer outside group "2" who is neither parent nor
                // sender is offered to submit: in group "3" with an appraisal, when praise items
                // exist or the message is unread, and the viewer has not submitted; elsewhere,
                // when unread. Everyone else keeps the check-answer label.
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
                    // checkMode is true only when the mode string is exactly "1".
                    boolean checkMode = "1".equals(info.getMode());
                    boolean readed = Constants.EnableState.enabled.intValue() == gm.getReaded();
                    int textRes = R.string.recitation_action_check_answer;
                    if (checkMode) {
                        if (!"2".equals(groupType) && !isParent && !StringUtils.areEqual(from, currentUserId)) {
                            if ("3".equals(groupType) && appraiseInfo != null) {
                                List<PraiseInfo> praiseItems = appraiseInfo.getItems();
                                if ((!Utility.isEmpty((Collection) praiseItems) || !readed) && !hasSubmitted(praiseItems, currentUserId)) {
                                    textRes = R.string.recitation_submit_title;
                                }
                            } else if (!readed) {
                                textRes = R.string.recitation_submit_title;
                            }
                        }
                    } else {
                        // Outside check mode, other viewers, or any viewer once a score exists in
                        // extensionType, see the check-score label, and the row hides when no
                        // score exists. Senders, parents and group "2" without a score see the
                        // publish-score label.
                        String extensionType = gm.getExtensionType();
                        if (!"2".equals(groupType) && !isParent && !StringUtils.areEqual(from, currentUserId)
                                || !StringUtils.isEmpty(extensionType)) {
                            if (!StringUtils.isNotEmpty(extensionType)) {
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
                // Type 1127: read state disabled offers encouragement, enabled shows detail, and
                // anything else leaves the label empty.
                key.setText(Constants.EnableState.disabled.equals(Integer.valueOf(readed))
                        ? context.getString(R.string.instant_encourage)
                        : Constants.EnableState.enabled.equals(Integer.valueOf(readed))
                        ? context.getString(R.string.action_message_detail) : "");
            } else if ("1257".equals(type)) {
                int readed = gm.getReaded();
                // Type 1257 follows the same states with the relay label, falling back to the
                // remark text.
                key.setText(Constants.EnableState.disabled.equals(Integer.valueOf(readed))
                        ? context.getString(R.string.immediately_relay)
                        : Constants.EnableState.enabled.equals(Integer.valueOf(readed))
                        ? context.getString(R.string.action_message_detail)
                        : StringUtils.nullToEmpty(gm.getRemark()));
            } else if ("1255".equals(type)) {
                // In groups accepted by CommUtils.isTypeFive, type 1255 is hidden from viewers who
                // are neither sender nor parent.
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
                // Type 1260: disabled offers feedback; other states show the feedback count from
                // the remark, except enabled, and read state 2 in group "3", which show detail.
                // Example: read state 2 in group "4" shows the count.
                key.setText(Constants.EnableState.disabled.equals(Integer.valueOf(readed))
                        ? context.getString(R.string.immediately_fellback)
                        : !Constants.EnableState.enabled.equals(Integer.valueOf(readed)) && (!"3".equals(groupType) || readed != 2)
                        ? context.getString(R.string.feedback_count_fmt, StringUtils.nullToEmpty(gm.getRemark()))
                        : context.getString(R.string.action_message_detail));
            } else if ("1187".equals(type)) {
                // Type 1187's label is decided by MessageActionHelper, which receives this holder.
                MessageActionHelper.bindAction(context, this, gm, groupType, isParent);
            } else if ("1208".equals(type)) {
                // Type 1208 offers dictation to an unread, non-responsible viewer outside group
                // "2" who is not the sender.
                boolean readed = Constants.EnableState.enabled.intValue() == gm.getReaded();
                if (!responsibility && !readed && !"2".equals(groupType) && !StringUtils.areEqual(from, currentUserId)) {
                    key.setText(R.string.dictate_immediately);
                } else {
                    key.setText(R.string.action_message_detail);
                }
            } else if ("1192".equals(type)) {
                key.setText(R.string.summary_evaluation_action);
            } else if ("1094".equals(type)) {
                // Type 1094 shows the number of quoted price schemes from the contract in msgJson.
                // Empty JSON, or a contract without a scheme count, hides actionAnchor and
                // returns.
                String json = gm.getMsgJson();
                if (StringUtils.isEmpty(json)) {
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
                // Type 1033: before expiry, the sender gets the clock-out or sign-out label,
                // chosen by msgType "1". Otherwise, with no sign-out stored, the unsigned label is
                // shown in grey on the normal background without a click listener; with a sign-out
                // stored, the row hides.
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
                // Type 1002 on a special subject picks between recite, online recite and hidden,
                // and stores action status "7", "6" or null on the message along with the label.
                // Other 1002 messages offer to publish a grade until extensionType holds one.
                if (HomeworkActionHelper.isSpecialSubject(gm)) {
                    int readed = gm.getReaded();
                    if (responsibility || "2".equals(groupType) ||
                            StringUtils.areEqual(from, currentUserId) || Constants.EnableState.enabled.intValue() == readed) {
                        key.setText(R.string.recite_action);
                        gm.setActionStatus("7");
                    } else {
                        // Past the deadline in the remark, only a flagged remark keeps the recite
                        // label.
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
                // Type 1059 shows recite detail to responsible viewers, the sender, readers and
                // group "2"; everyone else is offered to start reciting.
                int readed = gm.getReaded();
                if (responsibility || StringUtils.areEqual(from, currentUserId) ||
                        Constants.EnableState.enabled.intValue() == readed || "2".equals(groupType)) {
                    key.setText(R.string.recite_detail);
                } else {
                    key.setText(R.string.action_start_recite);
                }
            } else if ("1075".equals(type)) {
                // Type 1075 uses the same rule with the voice labels.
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
                // Type 1077 with home type "2" shows ended for status "6", live for "3" and not
                // started otherwise; other home types get the view-video label.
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
                // Type 1129 shows detail to responsible viewers, parents, the sender or readers;
                // everyone else is offered to submit.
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
                // Type 1196: with a read state other than 1 and a currentKey other than "5" (an
                // empty key counts as other), read state 0 shows the assess label and any other
                // value, such as 2, hides the row. Read state 1, or key "5", shows detail.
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
                // Type 128101 shows detail only strictly between the activity's start and stop
                // times, and an empty time hides the row. A null activity info skips the check.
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
                    // now must be after the start and before the stop; a time equal to either
                    // bound counts as outside.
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
                // Type 1178 uses the remark: "1" shows detail, "2" hides only the label while the
                // row stays visible, and anything else offers appraisal.
                String notReadNum = gm.getRemark();
                if (notReadNum != null && notReadNum.equals("1")) {
                    key.setText(R.string.action_message_detail);
                    key.setVisibility(View.VISIBLE);
                } else if (notReadNum != null && notReadNum.equals("2")) {
                    key.setVisibility(View.GONE);
                } else {
                    key.setText(R.string.teacher_appraisal_start_appraisal);
                    key.setVisibility(View.VISIBLE);
                }
            } else if ("1185".equals(type)) {
                // Type 1185 reads an end date-time from the extension; a missing, unparsable or
                // past end hides the row. Before the end, read state 1 offers cancelling and other
                // states offer signing.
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
                    key.setText(gm.getReaded() == Integer.valueOf("1").intValue() ? R.string.notice_board_cancel : R.string.notice_board_sign);
                } else {
                    actionItem.setVisibility(View.GONE);
                }
            } else if ("120601".equals(type)) {
                // Types 120601 and 120602 switch to their detail labels once the extension holds a
                // key.
                String kappkey = gm.getExtension();
                key.setText(StringUtils.isEmpty(kappkey) ? R.string.bid_new_client : R.string.bid_client_detail);
            } else if ("120602".equals(type)) {
                String kappkey = gm.getExtension();
                key.setText(StringUtils.isEmpty(kappkey) ? R.string.bid_new_agent : R.string.bid_agent_detail);
            } else if ("122104".equals(type)) {
                key.setText(R.string.back_room_action_text);
            } else if ("1327".equals(type) || "1352".equals(type)) {
                key.setText(R.string.sms_send_report);
            } else if ("122001".equals(type) || "121901".equals(type)) {
                // Types 122001 and 121901 show the back-room label only to a viewer listed among
                // the approvers; a non-empty list without the viewer hides the row.
                List<GroupMessage.ApprovalItem> items = gm.getApproval();
                if (Utility.isNotEmpty((Collection) items)) {
                    String myUserId = UserInfo.getInstance().getUserId();
                    boolean canDelete = false;
                    for (GroupMessage.ApprovalItem item : items) {
                        String personId = item.getPersonId();
                        if (!StringUtils.isEmpty(myUserId) && myUserId.equals(personId)) {
                            canDelete = true;
                            key.setText(R.string.back_room_action_text);
                            break;
                        }
                    }
                    if (!canDelete) {
                        actionItem.setVisibility(View.GONE);
                    }
                }

            } else if ("1265".equals(type)) {
                key.setText(R.string.action_message_detail);
            } else if ("123703".equals(type)) {
                // Type 123703 offers an appeal unless the status is "2" or the viewer is a parent.
                String status = gm.getStatus();
                key.setText(!"2".equals(status) && !isParent ? R.string.appeal_hint : R.string.action_message_detail);
            } else if ("1324".equals(type)) {
                // Type 1324 only displays a status: the click listener is removed, and msgType -1,
                // 0 or 1 selects the print-state label.
                actionItem.setOnClickListener(null);
                String msgType = gm.getMsgType();
                if ("-1".equals(msgType)) {
                    key.setText(R.string.cloud_print_stauts_pared);
                } else if ("0".equals(msgType)) {
                    key.setText(R.string.cloud_print_stauts_pring);
                } else if ("1".equals(msgType)) {
                    key.setText(R.string.cloud_print_stauts_completed);
                }
            } else if ("1347".equals(type)) {
                // Type 1347 uses currentKey. Type-five keys show detail; type-two keys show detail
                // in sub-type-two groups and otherwise offer clocking in while unread; other keys
                // hide the row.
                String businessType = currentKey;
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
                // Type 135304: the sender sees detail; other viewers see detail when subscribed
                // and a subscribe label when not subscribed.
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
                // Type 1055 reads a state from msgJson, 0 when absent. The sender, or state 1,
                // sees the result label; other viewers see enrolled or not enrolled according to
                // their read state.
                int state = 0;
                if (StringUtils.isNotEmpty(json)) {
                    ActivityInfo info = ActivityInfo.parse(json);
                    if (info != null && null != info.getState()) {
                        state = info.getState();
                    }
                }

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
                // The remaining visible types show the enroll label when unread, the cancel label
                // when read, and keep the previous label for any other read state.
                int readed = gm.getReaded();
                if (Constants.EnableState.disabled.intValue() == readed) {
                    key.setText(R.string.my_enroll_title);
                } else if (Constants.EnableState.enabled.intValue() == readed) {
                    key.setText(R.string.cancel_enroll_title);
                }
            }
        } else if (showRelatedAction) {
            // When the type shows no action, showRelatedAction lets a related item named in
            // relatedJson take the row; missing or unparsable JSON hides it.
            View actionItem = getTertiaryActionView(true);
            if (actionItem != null) {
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
            // No action at all: an existing row is hidden without inflating.
            View actionItem = getTertiaryActionView(false);
            if (actionItem != null) {
                actionItem.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Types 1007, 1018 and 1013 show a join or answer count read from the questionnaire, clickable
     * with the message as tag. At zero, or for other types, the count hides, and the footer row
     * hides too when the encourage button is gone.
     */
    public void bindJoinCount(GroupMessage message, Context context, View.OnClickListener l) {
        String type = message.getType();
        boolean isShowCount = "1007".equals(type) || "1018".equals(type) || "1013".equals(type);
        if (!isShowCount) {
            if (encourageButton.getVisibility() == View.GONE) {
                actionLayout.setVisibility(View.GONE);
            }
            joinIconView.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
            return;
        }
        // 获取参加数、答题数
        int count = getQuestionType(message);
        if (count > 0) {
            actionLayout.setVisibility(View.VISIBLE);
            joinIconView.setVisibility(View.GONE);
            countText.setVisibility(View.VISIBLE);
            // Type 1007 uses the answer format, the other two types use the join format.
            if ("1007".equals(type)) {
                countText.setText(context.getString(R.string.answer_join_title_fmt, count));
            } else {
                countText.setText(context.getString(R.string.join_title_fmt, count));
            }
            countText.setOnClickListener(l);
            countText.setTag(message);
        } else {
            if (encourageButton.getVisibility() == View.GONE) {
                actionLayout.setVisibility(View.GONE);
            }
            joinIconView.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
            countText.setClickable(false);
        }
    }

    /**
     * Only type 1089 with a parsable book page and book shows the book item. It is tagged with the
     * book info as its default tag and the message under tag_message_id, for the listener.
     * getBookItemView inflates the item first in every case.
     */
    public void bindCardView(GroupMessage message, View.OnClickListener listener) {
        String type = message.getType();
        View slider = getBookItemView();
        if (slider == null) {
            return;
        }
        if (!"1089".equals(type)) {
            slider.setVisibility(View.GONE);
            return;
        }
        String json = message.getMsgJson();
        if (StringUtils.isEmpty(json)) {
            slider.setVisibility(View.GONE);
            return;
        }
        BookPage bookPage = BookPage.parseBookPage(json);
        if (bookPage == null) {
            slider.setVisibility(View.GONE);
            return;
        }

        BookPage.BookInfo bookInfo = bookPage.getBook();
        if (bookInfo == null) {
            slider.setVisibility(View.GONE);
            return;
        }

        slider.setVisibility(View.VISIBLE);
        slider.setTag(bookInfo);
        slider.setTag(R.id.tag_message_id, message);
        slider.setOnClickListener(listener);
        ImageLoaderUtils.displayRead(bookIconView, bookInfo.getLogo());
        bookNameView.setText(StringUtils.nullToEmpty(bookInfo.getBookName()));
        bookContentView.setText(StringUtils.nullToEmpty(bookInfo.getAuthor()));

    }

    /**
     * A resource of 0 or less changes only the visibility and keeps the previous image.
     */
    public void setHeaderImage(int resource, boolean visible) {
        if (cardMarkImageView != null) {
            cardMarkImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (resource > 0) {
                cardMarkImageView.setImageResource(resource);
            }
        }
    }

    /**
     * The listener is set on the inner present button once, at inflation; later calls ignore their
     * listener.
     */
    public View getGreetingCardView(boolean create, View.OnClickListener listener) {
        if (create && greetingCardView == null && giveGreetingCardStub != null) {
            greetingCardView = giveGreetingCardStub.inflate();
            greetingCardView.findViewById(R.id.give_greeting_card_as_present).setOnClickListener(listener);
        }
        return greetingCardView;
    }

    /**
     * Decides whether a description line shows under the title. Because of how the operators
     * group, type 1269 always qualifies, the first list qualifies only outside group "5", and the
     * second list qualifies even in group "5". The text is the title, except for type 1021, which
     * uses the TimeRange name from its extension, and types 1077 and 1079, which prefix a
     * non-empty category: "Math" and "Quiz" become "Math：Quiz".
     */
    public void bindSubtitle(Context context, String type,
                             GroupMessage message,MentionUtil.MentionSpan.OnMentionClickListener listener) {
        String messageCode = message.getType();
        boolean isStar = "1269".equals(messageCode);
        boolean isDescShow = isStar || (!"5".equals(type) && ("1020".equals(messageCode) || "1040".equals(messageCode)
                || "url".equals(message.getMsgType()) || "1047".equals(messageCode)
                || "1021".equals(messageCode) || "1075".equals(messageCode)
                || "1077".equals(messageCode) || "1062".equals(messageCode)))
                || "1080".equals(messageCode) || "1087".equals(messageCode)
                || "1088".equals(messageCode) || "1082".equals(messageCode)
                || "1093".equals(messageCode) || "1094".equals(messageCode)
                || "1111".equals(messageCode) || "1126".equals(messageCode)
                || "1069".equals(messageCode)|| "1186".equals(messageCode)
                || "1157".equals(messageCode)
                || "10029".equals(messageCode)
                || "1158".equals(messageCode)
                || "1159".equals(messageCode)
                || "1055".equals(messageCode);

        if (isDescShow) {
            String descStr = message.getTitle();
            if ("1021".equals(messageCode)) {
                String ext = message.getExtension();
                if (!StringUtils.isEmpty(ext)) {
                    TimeRange tr = TimeRange.parseJson(ext);
                    descStr = tr != null ? tr.getName() : "";
                } else {
                    descStr = "";
                }
            } else if ("1077".equals(messageCode) || "1079".equals(messageCode)) {
                String category = message.getCategoryName();
                if (!StringUtils.isEmpty(category)) {
                    descStr = String.format("%1$s：%2$s", category, StringUtils.nullToEmpty(descStr));
                }
            }

            TextView descTv = getTopicView(true,listener);
            if (ViewUtil.isNotNull(descTv)) {
                // An empty description hides the view; mention spans are added to non-empty text.
                descTv.setVisibility(StringUtils.isNotEmpty(descStr) ? View.VISIBLE : View.GONE);
                if (StringUtils.isNotEmpty(descStr)) {
                    descTv.setText(MentionUtil.addMentionSpans(context, descStr));
                }
            }
        } else {
            TextView descTv = getTopicView(false,listener);
            if (descTv !=null)
                descTv.setVisibility(View.GONE);
        }

    }

    /**
     * Types accepted by Utility.isCode111x show the title view bound with value; other types hide
     * an existing one.
     */
    public void bindVShowTitle(GroupMessage message, String value) {
        if (Utility.isCode111x(message.getType())) {
            VShowTitleView titleView = getVShowTitleView(true);
            if (titleView == null) {
                return;
            }
            titleView.setVisibility(View.VISIBLE);
            titleView.bindData(message, value);
        } else {
            LinearLayout titleView = getVShowTitleView(false);
            if (titleView == null) {
                return;
            }
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Business-name header. The text is computed once per message and cached through
     * setConvertBusinessName; later calls reuse the cache even when convertedTitle differs.
     * Special codes, or showTitle false, hide the view.
     */
    public void bindTitle(Context context,
                          GroupMessage message,
                          boolean showTitle,
                          String convertedTitle,
                          View.OnClickListener listener) {

        if (businessNameView == null) {
            return;
        }

        String code = message.getType();
        boolean isTitleBind = showTitle && !cn.soldalix.groups.utils.CodeUtils.isSpecialCode(code);
        if (isTitleBind) {
            String businessName = message.getConvertBusinessName();
            if (businessName == null) {
                // convertedTitle defaults to the business name and is the fallback for every type
                // below.
                if (convertedTitle == null) {
                    convertedTitle = message.getBusinessName();
                }
                // Type 1002 joins the title and the converted title with nothing between them:
                // "Unit 3" and "Homework" give "Unit 3Homework".
                if ("1002".equals(code)) {
                    String name = message.getTitle();
                    businessName = String.format("%s%s", StringUtils.nullToEmpty(name),
                            convertedTitle != null ? convertedTitle : "");
                } else if ("1039".equals(code) || "1033".equals(code)) {
                    // Types 1039 and 1033 use the trimmed title when it is not blank.
                    String name = message.getTitle();
                    if ((name != null)) {
                        if ((name = name.trim()).length() > 0) {
                            businessName = name;
                        }
                    }
                } else if ("1079".equals(code) || "1094".equals(code)
                        || "1102".equals(code) || "1111".equals(code)
                        || "1117".equals(code) || "1185".equals(code)
                        || "121201".equals(code)
                        || Utility.isCode111x(code)) {
                    // These types join category and business name through
                    // StringUtils.joinNonEmpty.
                    businessName = StringUtils.joinNonEmpty(message.getCategoryName(), StringUtils.nullToEmpty(message.getBusinessName()));
                } else if ("1234".equals(code) || "1142".equals(code)
                        || "1016".equals(code) || "130501".equals(code)
                        || "1170".equals(code)) {
                    businessName = message.getBusinessName();
                }

                if (businessName == null) {
                    businessName = convertedTitle;
                }

                // When send status is shown for the type and the sender name exists, a non-blank
                // name is wrapped in the title format.
                if (businessName != null && shouldShowSendStatus(message)) {
                    businessName = businessName.trim();
                    if (!StringUtils.isEmpty(message.getFromUserName()) && businessName.length() > 0) {
                        businessName = context.getString(R.string.title_fmt_str, businessName);
                    }
                }

                // An empty string is cached when nothing applies, so the work is not repeated on
                // the next bind.
                if (businessName == null) {
                    businessName = "";
                }
                // 缓存转换后的标题
                message.setConvertBusinessName(businessName);
            }

            businessNameView.setVisibility(View.VISIBLE);
            businessNameView.setText(businessName);
            businessNameView.setOnClickListener(listener);
        } else {
            businessNameView.setVisibility(View.GONE);
        }
    }

    /**
     * The horizontal option row replaces the usual footer controls when it exists and
     * CommonConfig.isMessageFlagOff() is true. In that case the footer row is shown if hidden, the
     * other footer views are hidden, and the options are bound with headerView. Otherwise the
     * option row is hidden.
     */
    public void bindOptionView(GroupMessage message,String currentUserId,
                               View.OnClickListener listener){

        if (!ViewUtil.isNotNull(horizontalOptionView)
                || !CommonConfig.isMessageFlagOff())
            ViewUtil.setGone(horizontalOptionView);
        else {
            ViewUtil.showIfHidden(actionLayout);
            ViewUtil.setGone(extraActionView);
            ViewUtil.setGone(actionTextView);
            ViewUtil.setGone(encourageButton);
            ViewUtil.setGone(actionButton);
            ViewUtil.setGone(reviewCountView);
            ViewUtil.setVisible(horizontalOptionView);
            ViewUtil.setGone(countText);
            ViewUtil.setGone(joinIconView);
            horizontalOptionView.bindOptions(message, currentUserId,headerView, listener);
        }
    }

    /**
     * Type 115002 shows the book status from msgJson: extensionType "1" gives the waiting text,
     * anything else gives the done text. Missing or unparsable JSON, or another type, hides the
     * view.
     */
    public void bindBookAlms(Context context, GroupMessage message) {

        if (almsView == null) {
            return;
        }
        if ("115002".equals(message.getType())) {
            almsView.setVisibility(View.VISIBLE);
            String json = message.getMsgJson();
            if (StringUtils.isEmpty(json)) {
                almsView.setVisibility(View.GONE);
                return;
            }

            BookPage.BookInfo bookInfo = BookPage.BookInfo.parseBookInfo(json);
            if (bookInfo == null) {
                almsView.setVisibility(View.GONE);
                return;
            }

            almsView.setVisibility(View.VISIBLE);
            if ("1".equals(message.getExtensionType())) {
                almsView.setText(context.getString(R.string.v_book_alms_wait));
            } else {
                almsView.setText(context.getString(R.string.v_book_alms_ok));
            }
        } else {
            almsView.setVisibility(View.GONE);
        }

    }

    public ImageView getIconView() {
        return avatarImage;
    }

    /**
     * bindActions reads the stored value for type 1354, where "1" or "2" adds the scan-code button
     * next to the detail button.
     */
    public void setExtraText(String type) {
        // The user's member type; MessageCardItem hands it to the approval view.
        currentType = type;
    }

    /**
     * Type 1447 shows the modify-title layout with the message and listener, and writes the
     * content into timeView, or the write_something prompt when the content is empty. Other types
     * hide an existing layout.
     */
    public void bindWriteSomething(Context context, GroupMessage message,
                                   View.OnClickListener listener) {

        String code = message.getType();
        boolean isWriteSomething = "1447".equals(code);
        if (isWriteSomething) {
            String content = message.getContent();
            View title = getModifyTitleView(true);
            if (title != null) {
                title.setVisibility(View.VISIBLE);
                title.setTag(message);
                title.setOnClickListener(listener);
                if (StringUtils.isEmpty(content)) {
                    timeView.setText(context.getResources().getString(R.string.write_something));
                } else {
                    timeView.setText(content);
                }

            }
        } else {
            View title = getModifyTitleView(false);
            if (title != null) {
                title.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Type 1034 inflates and binds the plan log with the role, the ops flag and the viewer; a null
     * message or another type hides an existing one. The listeners reach the view only when it is
     * first inflated.
     */
    public void bindPlanLog(GroupMessage message,
                            cn.soldalix.groups.ui.view.TextFormatter.ApprovalInfo.ApprovalInfoGroup group,
                            MentionUtil.MentionSpan.OnMentionClickListener mentionListener,
                            PlanLogView.ActionListener actionListener,
                            int roleType, boolean isOps,
                            String currentUserId) {

        if (message != null && "1034".equals(message.getType()))
            getPlanLogView(true, group, mentionListener, actionListener).bindPlan(message,roleType,isOps,currentUserId);
        else {
            LinearLayout v = getPlanLogView(false, group, mentionListener, actionListener);
            if (v != null)
                v.setVisibility(View.GONE);
        }
    }

    /**
     * Only operators see type 1031's teacher design; in every other case an existing view is
     * hidden.
     */
    public void bindTeacherDesign(GroupMessage message,
                                  cn.soldalix.groups.ui.view.TextFormatter.ApprovalInfo.ApprovalInfoGroup group,
                                  MentionUtil.MentionSpan.OnMentionClickListener mentionListener,
                                  PlanLogView.ActionListener actionListener,
                                  int roleType, boolean isOps) {

        if (message != null && isOps && "1031".equals(message.getType())) {
            TeacherDesignView v = getTeacherDesignView(true, group, mentionListener, actionListener);
            if (v != null)
                v.bindDesign(message, roleType);
        } else {
            LinearLayout v = getTeacherDesignView(false, group, mentionListener, actionListener);
            if (v != null)
                v.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the question view and hides it for every message.
     */
    public void bindQuestion(GroupMessage message, QuestionView.QuestionListener listener) {
        LinearLayout v = getQuestionView(true);
        if (v != null)
            v.setVisibility(View.GONE);
    }

    /**
     * Group cards show raw like and review counts, with a zero like count INVISIBLE and a zero
     * review count GONE. Non-group cards hide both, and the like count keeps its space.
     */
    public void bindCounts(GroupMessage message, boolean isGroup) {

        if (likeCountView == null || countView == null)
            return;

        likeCountView.setVisibility(isGroup ? View.VISIBLE : View.INVISIBLE);
        countView.setVisibility(isGroup ? View.VISIBLE : View.GONE);

        if (isGroup) {
            likeCountView.setVisibility(message.getLikeCount() == 0 ? View.INVISIBLE : View.VISIBLE);
            countView.setVisibility(message.getReviewCount() == 0 ? View.GONE : View.VISIBLE);

            likeCountView.setText(String.valueOf(message.getLikeCount()));
            countView.setText(String.valueOf(message.getReviewCount()));
        }
    }

    /**
     * Shows the message's audios when isBind is set and there are any. The highlighted flag
     * chooses bindNewAudios with defMode, otherwise bindAudios; the message id is tagged so clicks
     * can find the message.
     */
    public void bindAudios(GroupMessage message, boolean isBind,
                           MessageAudiosView.ClickListener clickListener,
                           ArrayList<View> holders,
                           MessageAudiosView.ValueGetter getter,
                           MessageAudiosView.ValueBinder valueBinder, int defMode) {

        ArrayList<ContentQueries.Attachment> audios = message.getAudios();
        String type = StringUtils.nullToEmpty(message.getType());
        boolean isVote = "1187".equals(type);

        if (isBind && audios != null && !audios.isEmpty()) {
            MessageAudiosView audioView = getAudiosView(true, clickListener,
                    holders, getter);
            if (audioView != null) {
                audioView.setValueBinder(valueBinder);
                audioView.setTag(R.id.tag_obj, message.getMsgId());
                if (highlighted)
                    audioView.bindNewAudios(audios, true,defMode,false);
                else
                    audioView.bindAudios(audios, true, false);
                audioView.setVisibility(View.VISIBLE);
            }
        } else {
            LinearLayout audioView = getAudiosView(false, clickListener,
                    holders, getter);
            if (audioView != null) {
                audioView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The grid gets a copy of the image list, so it does not share the message's own list.
     */
    public void bindCardGrid(GroupMessage message,ShowCardGridTwo.OnItemClickListener listener,
                             com.nostra13.universalimageloader.core.listener.ImageLoadingListener options,
                             ArrayList<String> imageHolders
                             ) {

        ArrayList<ContentQueries.Attachment> showCardPojos = message.getImages() == null ? null : new ArrayList<>(message.getImages());
        if (showCardPojos != null&&!showCardPojos.isEmpty()) {
            ShowCardGridLayout layout = getGridLayout(true);
            if (layout == null)
                return;
            layout.setVisibility(View.VISIBLE);
            layout.showCards(message,showCardPojos, listener, imageHolders, options);
        } else {
            LinearLayout layout = getGridLayout(false);
            if (layout != null)
                layout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the multi-image view for types other than 1011 and 1354, then delegates to
     * bindImageGroup with isBigImage as its single-image switch. getImagesView(true) runs first,
     * so the view is inflated even for the hidden types.
     */
    public void bindImages(GroupMessage message,
                           ImagesView.ImageActionListener imageActionListener,
                           com.nostra13.universalimageloader.core.listener.ImageLoadingListener options, ArrayList<String> imageHolders,
                           boolean isBigImage, ArrayList<String> expandMessageIds) {

        String code = message.getType();
        boolean bind = (!("1011".equals(code) || "1354".equals(code)));
        ViewUtil.setVisibleOrGone(getImagesView(true), bind);
        if (bind) {
            bindImageGroup(message, imageActionListener, options, imageHolders, isBigImage, expandMessageIds, null, false, null);
        }
    }

    /**
     * Binds the message's image cards. Types 1011 and 1354 are hidden unless displayMode is 4. The
     * cards start as a copy of the images, and two kinds of synthetic card may be added and
     * written back to the message: category cards for types 114401 and 126401, and a position card
     * for location types. With isRemark false the multi-image view shows all cards; with true the
     * single image view does.
     */
    public void bindImageGroup(GroupMessage message,
                               ImagesView.ImageActionListener imageActionListener,
                               com.nostra13.universalimageloader.core.listener.ImageLoadingListener options, ArrayList<String> imageHolders,
                               boolean isRemark, ArrayList<String> expandMessageIds,
                               String actionText, boolean showMask, String bottomText) {

        String code = message.getType();
        boolean bind = (!("1011".equals(code) || "1354".equals(code)) || displayMode == 4);
        ViewUtil.setVisibleOrGone(getImagesView(true), bind);
        if (!bind) {
            return;
        }

        ArrayList<ContentQueries.Attachment> cards = message.getImages() == null ? null : new ArrayList<>(message.getImages());
        message.getMsgType();

        if (!isRemark) {
            CategoryResp.Category category = resolveCategory(message);
            // Existing category cards are dropped before one card per category is appended, and
            // the list is stored on the message, so repeated binds replace the category cards
            // instead of adding more.
            if (("114401".equals(message.getType()) || "126401".equals(message.getType()))
                    && cards != null && !cards.isEmpty() && category != null) {
                List<CategoryResp.Category> categories = category.getDatas();
                if (categories == null || categories.isEmpty()) {
                    categories = new ArrayList<>();
                    categories.add(category);
                }
                if (!categories.isEmpty()) {
                    if (cards == null) {
                        cards = new ArrayList<>();
                    }
                    ArrayList<ContentQueries.Attachment> tempImages = new ArrayList<>();
                    if (cards.size() > 0) {
                        for (ContentQueries.Attachment o : cards) {
                            if ("category".equals(o.getType())) {
                                continue;
                            }
                            tempImages.add(o);
                        }
                    }
                    message.setImages(tempImages);
                    cards = tempImages;
                    for (CategoryResp.Category c : categories) {
                        ContentQueries.Attachment a = new ContentQueries.Attachment();
                        a.setType("category");
                        a.setCategory(c);
                        tempImages.add(a);
                    }
                }
            }
            // Location types get a position card in front of the images, made from up to two
            // positions, unless the first card is already a position card from an earlier bind.
            if ("1033".equals(code)
                    || "1083".equals(message.getType())
                    || "1098".equals(message.getType())
                    || "1082".equals(message.getType())
                    || "1119".equals(message.getType())
                    || "1120".equals(message.getType())
                    || "1198".equals(message.getType())
                    || "123701".equals(message.getType())) {
                ArrayList<GroupMessage.LocationInfo> ls = message.getPositions();
                if (ls != null && !ls.isEmpty()) {
                    if (cards == null) {
                        cards = new ArrayList<>();
                    }
                    boolean ok = true;
                    ContentQueries.Attachment image = null;
                    if (cards.size() > 0) {
                        image = cards.get(0);
                    }
                    if (image != null) {
                        if ("position".equals(image.getType())) {
                            ok = false;
                        }
                    }
                    if (ok) {
                        // Example: three positions give an array of two longitude and latitude
                        // pairs; one position gives one pair.
                        double[][] imagePosition = new double[Math.min(2, ls.size())][];
                        int i = 0;
                        for (int index = 0; index < imagePosition.length; index++) {
                            GroupMessage.LocationInfo l = ls.get(index);
                            // A position with neither longitude nor latitude ends the whole method
                            // early, before any image is bound.
                            if (StringUtils.isEmpty(l.getLongitude()) && StringUtils.isEmpty(l.getLatitude())) {
                                return;
                            }

                            imagePosition[i] = new double[2];
                            // A value that does not parse stays 0.0.
                            try {
                                imagePosition[i][0] = Double.parseDouble(l.getLongitude());
                            } catch (Exception e) {
                            }

                            try {
                                imagePosition[i][1] = Double.parseDouble(l.getLatitude());
                            } catch (Exception e) {
                            }
                            i++;
                        }
                        ContentQueries.Attachment position = new ContentQueries.Attachment();
                        position.setType("position");
                        position.setPositions(imagePosition);
                        // The card goes to index 0 and is stored on the message, which is what the
                        // first-card test above finds on the next bind.
                        cards.add(0, position);
                        message.setImages(cards);
                    }
                }
            }


            if (cards != null && !cards.isEmpty()) {
                ImagesView images = getImagesView(true);
                if (images == null)
                    return;

                // The expand keys are applied only when given; the message is kept as the view's
                // tag.
                if (null != expandMessageIds) {
                    images.setExpandKeys(expandMessageIds);
                }
                images.setOnClickListener(imageActionListener);
                images.bindImages(cards, options, imageHolders, message.getMsgId(), message, actionText, bottomText);
                images.setTag(message);
                images.setVisibility(View.VISIBLE);
            } else {
                LinearLayout images = getImagesView(false);
                if (images != null)
                    images.setVisibility(View.GONE);
            }

            // The single image view is hidden whenever the multi-image view is used.
            ImageView image = getSingleImageView(false);
            if (image != null)
                image.setVisibility(View.GONE);

        } else {
            LinearLayout images = getImagesView(false);
            if (images != null)
                images.setVisibility(View.GONE);

            if (cards != null && !cards.isEmpty()) {
                SingleImageView image = getSingleImageView(true);
                if (image != null) {
                    image.setVisibility(View.VISIBLE);
                    image.bindImages(cards, options, imageHolders);
                }

            } else {
                ImageView image = getSingleImageView(false);
                if (image != null)
                    image.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Span listener that appendLinkSpan stores on the text view for client, agent and contract
     * links; it is separate from spanClickListener.
     */
    private ColorClickableSpan.OnSpanClickListener clickListener;

    public ImageView redLeftTopMark;

    public ViewStub attachmentsStub2;

    /**
     * Adds client, agent and contract links in front of the text for the summary types. A
     * non-empty msgJson must be a JSON object, since JsonParser.parse and getAsJsonObject are
     * called without a guard. Missing names become empty strings, which buildClientText and
     * buildClientTextWithContract skip.
     */
    public CharSequence buildSummary(Context context, CharSequence s, String type, GroupMessage msg) {
        String json = msg.getMsgJson();
        // Without msgJson the text is returned as given.
        if (StringUtils.isEmpty(json)) {
            return s;
        }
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
                    try {
                        // A non-numeric agent id is caught and leaves agentId null, so the channel
                        // tag stores null.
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
            // Other types read top-level keys; a key counts only when Utility.hasJsonKey finds it,
            // and getAsLong or getAsString then converts the JSON value.
            clientId = Utility.hasJsonKey(jsonObject, "clientId") ? jsonObject.get("clientId").getAsLong() : null;
            clientName = Utility.hasJsonKey(jsonObject, "clientName") ? jsonObject.get("clientName").getAsString() : null;
            agentId = Utility.hasJsonKey(jsonObject, "agentId") ? jsonObject.get("agentId").getAsLong() : null;
            agentName = Utility.hasJsonKey(jsonObject, "agentName") ? jsonObject.get("agentName").getAsString() : null;
            contractId = Utility.hasJsonKey(jsonObject, "contractMsgId") ? jsonObject.get("contractMsgId").getAsLong() : null;
            contractName = Utility.hasJsonKey(jsonObject, "contractName") ? jsonObject.get("contractName").getAsString() : null;
            name = Utility.hasJsonKey(jsonObject, "name") ? jsonObject.get("name").getAsString() : null;
        }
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
        // Types 1104, 1287 and 1291 list the contract link; the other types pass the name field in
        // the contract-name slot.
        if ("1104".equals(type)
                || "1287".equals(type)
                || "1291".equals(type)) {
            return buildClientTextWithContract(context, contentLayout, s, clientName, agentName, clientId,
                    agentId, contractName, contractId);
        }
        return buildClientText(context, contentLayout, s, clientName, agentName, clientId,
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
        // Builds the client text in a new builder. contentLayout2 must be non-null when a client
        // or agent name exists, since the ids are stored as tags on its text view. A null message
        // returns null.
        if (msg == null) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if ("108501".equals(msg.getType())){
            // For type 108501 the first line of the text, including its line break, is moved in
            // front of the client lines; this edits the passed builder in place. Example:
            // "Head\nBody" gives a builder starting with "Head\n" and leaves "Body" in s. With no
            // line break, index becomes 0 and nothing moves.
            if (s instanceof SpannableStringBuilder) {
                SpannableStringBuilder sbuilder = (SpannableStringBuilder) s;
                String text = sbuilder.toString();
                int index = text.indexOf("\n");
                index = index + 1;//加1是为了将换行符也一并移除
                String firstLine = text.substring(0, index);
                builder.append(firstLine);
                sbuilder.replace(0, index, "");
            }
        }else if ("106501".equals(msg.getType())){
            // Type 106501 starts with the contract name line.
            builder.append(context.getString(R.string.compact_name_hint));
            builder.append("：");
            builder.append(receiptName);
            builder.append("\n");
        }

        if (!StringUtils.isEmpty(clientName)) {
            builder.append(context.getString(R.string.publish_sign_client));
            builder.append("：");
            appendLinkSpan(context, clientName, builder, clickListener, contentLayout2.getTextView(), R.string.publish_sign_client);
            // Each id is kept on the text view under the same string id that the span carries, so
            // the click handler can find the id of the span that was clicked.
            contentLayout2.getTextView().setTag(R.string.publish_sign_client, clientId);
        }

        if (!StringUtils.isEmpty(agentName)) {
            builder.append(context.getString(R.string.crm_client_info_v1p1_channel));
            builder.append("：");
            appendLinkSpan(context, agentName, builder, clickListener, contentLayout2.getTextView(), R.string.crm_client_info_v1p1_channel);
            contentLayout2.getTextView().setTag(R.string.crm_client_info_v1p1_channel, agentId);
        }
        // Type 108501 adds the extension as its own line after client and agent.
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
        // Works like buildClientText but adds a contract line. The contract span and its id tag
        // use crm_project_state as their key, while the label reads crm_contract_title.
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
        // Appends content as one link span followed by a line break. The span holds only the id
        // passed in; the listener is stored on the text view under tag_on_span_click_listener, and
        // that tag is rewritten for each link.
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
        // The category stored on the message comes first; otherwise it is parsed from
        // extensionType and stored. A failed parse stores null, so the next call parses again.
        CategoryResp.Category category = msg.getCategory();
        if (category != null) {
            return category;
        }

        String extensionType = msg.getExtensionType();
        if (StringUtils.isEmpty(extensionType)) {
            return null;
        }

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
        // Returns the plain summary text of a message, caching it on the message as synthetized
        // content once built. Several types build it from title, JSON and content; the rest use
        // the trimmed content, without face tags when no formatter is given. Some branches return
        // without caching, so their text is rebuilt on every call.
        String s = msg.getSynthetizedContent();
        if (s != null) {
            return s;
        }
        String type = msg.getType();
        // Type 1032 shows the content with the questionnaire's expiration date when one parses,
        // and without a date otherwise.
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
            // Types 1018 and 1013 use only the title.
            s = msg.getTitle();
            msg.setSynthetizedContent(s);
            return s;
        } else if ("1051".equals(type) || "1292".equals(type)) {
            // Types 1051 and 1292 list the activity's title and description lines, then
            // "name：content" for msgType "4" when the activity has a name, or the content
            // otherwise.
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
                // Type 1185 puts the first ten characters of the extension into the task time line
                // above the content, so a non-empty extension must be at least ten characters
                // long. Without an extension the content is returned uncached.
                s = context.getString(R.string.publish_task_time_fmt, extension.substring(0,10)) + "\n" +msg.getContent();
                msg.setSynthetizedContent(s);
                return s;
            }
            return msg.getContent();
        } else if ("1203".equals(type) || "1306".equals(type)) {
            // Types 1203 and 1306 put the work order's content above the message content;
            // otherwise the content is returned uncached.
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
            return msg.getContent();
        } else if ("1248".equals(type)) {
            // Type 1248 uses the numbered document format when extensionType is set.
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
            // Type 1006 includes the category name when there is one.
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
            // Type 1016 adds a title line only when the title is not the empty string, and caches
            // the text only then.
            s = msg.getContent();
            String title = msg.getTitle();
            if (!"".equals(title)) {
                s = StringUtils.join(context.getString(R.string.school_notice_title_fmt),
                        title, "\n", s);
                msg.setSynthetizedContent(s);
            }
            return s;
        } else if ("1011".equals(type)) {
            // Type 1011 joins title, remark and content, each non-empty part on its own line.
            String s2 = msg.getCategoryName();
            s = msg.getRemark();
            StringBuilder b = new StringBuilder();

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
            // Type 1169 lists the theme, a deadline from the first time record when its timestamp
            // is non-zero, and the content.
            StrBuilder.Builder b = StrBuilder.newBuilder();
            String title = msg.getTitle();
            b.appendIfValid(title, context.getString(R.string.act_theme_fmt), title, "\n");
            ArrayList<ContentQueries.TimeRecord> times = msg.getTimes();
            if (Utility.isCollectionNotEmpty(times)) {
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
            // Types 1161 and 1163 list the role line, the categories joined by "、" with the
            // trailing separator removed by deleteLast, and the honor line with the title. Without
            // activity info the method falls through to the content fallback below.
            int titleId = "1161".equals(type) ? R.string.group_members_teacher : R.string.user_base_info_student;
            StrBuilder.Builder b = StrBuilder.newBuilder();
            s = msg.getExtensionType();
            b.appendIfValid(s, context.getString(titleId), "：", s, "\n");
            ActivityInfo info = msg.getMsgJsonObject();
            if (info != null) {
                List<CategoryResp.Category> categories = info.categorys;
                if (Utility.isCollectionNotEmpty(categories)) {
                    b.append(context.getString(R.string.teacher_style_role_title), "：");
                    for (CategoryResp.Category c : categories) {
                        b.append(c.getName());
                        b.append("、");
                    }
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
            // Type 1326 puts a non-empty title above the content.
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

    /**
     * Every path hides the secondary action row when it exists; the status test only returns
     * earlier.
     */
    public void hideAction(Context context, GroupMessage msg) {
        int status = msg.getSendStatus();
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
        // Failed states -14, -12 and -13, or showAction false, hide the row. Only type 1033 with
        // msgType "2" shows it, to the sender or once the message is read.
        int status = msg.getSendStatus();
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
            actionItem.setTag(msg);
            actionItem.setTag(R.id.tag_type, type);
            actionItem.setOnClickListener(visitContentActionClickListener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Senders see the view or visit label according to read state. With no extension the
            // row sits at the bottom with no top margin and the sign background; otherwise it sits
            // below the attachments. Other viewers get the top margin and the view label.
            if (StringUtils.isSameValue(fromUserId, userId)) {
                if (Constants.EnableState.enabled.intValue() == readed) {
                    tv.setText(R.string.view_visit_content);
                } else {
                    tv.setText(R.string.visit_content);
                }

                //无附件时，按钮在底部
                if (StringUtils.isEmpty(msg.getExtension())) {
                    params.setMargins(0, 0, 0, 0);
                    // this.actionItem is the same view returned above, since getActionItemView2
                    // returns the field.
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

    private TextView headerView2;

    public TextView actionText2;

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
        // Action types -14, -12 and -13 hide the tertiary action row. Otherwise, types from
        // isHiddenType get the two-button row: it is shown with both buttons and both dividers
        // hidden, both buttons are tagged with the message and given the listener, and each type
        // then turns on what applies. Other types hide the two-button row.
        int type = message.getActionType();
        if (type != -14 && type != -12 && type != -13) {
            String command = message.getType();
            String fromUserId = message.getFromUserId();

            if (isHiddenType(command)) {
                ListAdapterHelper helper = getActionItemView(true);
                if (helper == null) {
                    return;
                }
                helper.setVisible(R.id.action_item, true);
                helper.setVisible(R.id.key_action_one, false);
                helper.setVisible(R.id.key_action_two, false);
                helper.setVisible(R.id.holderView1, false);
                helper.setVisible(R.id.holderView2, false);
                helper.setTag(R.id.key_action_one, message);
                helper.setTag(R.id.key_action_two, message);
                helper.setOnClickListener(R.id.key_action_one, listener);
                helper.setOnClickListener(R.id.key_action_two, listener);

                if ("1007".equals(command)) {// 调查
                    // The survey's includeSelf flag comes from localExtra; the enabled value lets
                    // the sender take part too.
                    String localExtra = message.getLocalExtra();
                    boolean showResult = false;
                    if (StringUtils.isNotEmpty(localExtra)) {
                        JsonElement jsonElement = JsonUtils2.parseJson(localExtra);
                        if (jsonElement != null) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            if (JsonUtils2.hasKey(jsonObject, "includeSelf") && (jsonObject.get("includeSelf").getAsInt() == Constants.EnableState.enabled.intValue())) {
                                showResult = true;
                            }
                        }
                    }

                    // The vote page sends its questionnaire as the message's extensionType.
                    String content = message.getExtensionType();
                    // Without a questionnaire there is nothing to parse, so the whole action row
                    // is hidden.
                    if (StringUtils.isEmpty(content)) {
                        helper.setVisible(R.id.action_item, false);
                        return;
                    }
                    QuestionInfo.Questionnaire questionnaire = QuestionInfo.Questionnaire.fromJson17(content);
                    if (questionnaire == null) {
                        helper.setVisible(R.id.action_item, false);
                        return;
                    }
                    String expirationDate = questionnaire.getExpirationDate();
                    Date date = null;
                    if (!StringUtils.isEmpty(expirationDate)) {
                        date = DateUtils.parseDate(context, expirationDate);
                    }

                    // The result button shows to the sender, a teacher, or once the survey is
                    // finished.
                    boolean needResult = false;
                    int finishState = message.getFinishState();
                    if (message.getFromUserId().equals(userId) || messageFromTeacher || finishState == Constants.EnableState.enabled.intValue()) {
                        needResult = true;
                    }
                    helper.setVisible(R.id.key_action_one, needResult);
                    helper.setText(R.id.key_action_one, R.string.view_answer_question_result_title);

                    // Joining needs an unfinished survey whose deadline parses and lies in the
                    // future, and the sender also needs includeSelf. The divider shows only
                    // between two visible buttons.
                    boolean join = false;
                    boolean isSender = message.getFromUserId().equals(userId);
                    if (isSender) {
                        if (showResult && finishState != Constants.EnableState.enabled.intValue() && date != null && date.after(new Date())) {
                            join = true;
                        }
                    } else if (finishState != Constants.EnableState.enabled.intValue() && date != null && date.after(new Date())) {
                        join = true;
                    }
                    helper.setVisible(R.id.key_action_two, join);
                    helper.setVisible(R.id.holderView1, join && needResult);
                    helper.setText(R.id.key_action_two, R.string.jon_answer_question_title);
                } else if ("1042".equals(command)) {// 测验
                    // Quiz type 1042 reads its questionnaire from localExtra and uses the same
                    // rules, without includeSelf.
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
                    if (isSender || messageFromTeacher || message.getFinishState() == Constants.EnableState.enabled.intValue()) {
                        needResult = true;
                    }
                    helper.setVisible(R.id.key_action_one, needResult);
                    helper.setText(R.id.key_action_one, R.string.praxis_action_detail);

                    boolean join = message.getFinishState() != Constants.EnableState.enabled.intValue() && date != null && date.after(new Date());
                    helper.setVisible(R.id.key_action_two, join);
                    helper.setText(R.id.key_action_two, R.string.praxis_start_question);
                    helper.setVisible(R.id.holderView1, join && needResult);
                } else if ("1192".equals(command)) {
                    // Type 1192: teachers and the sender see the result button and, until a
                    // summary status exists, the evaluate button with a link-colored divider.
                    // Others see one button that evaluates until a summary status exists.
                    boolean orNotToEvaluate = StringUtils.isNotEmpty(message.getSummaryStatus());
                    if (messageFromTeacher || fromUserId.equals(userId)) {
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
                    // Type 1308 depends on the role: type-three users evaluate until summary
                    // status "1"; sub-type-two users see detail plus a publish button when
                    // publishState is "1"; other roles hide the row.
                    helper.setVisible(R.id.key_action_one, true);
                    String summaryStatus = message.getSummaryStatus();
                    if (CommUtils.isTypeThree(userType)) {
                        helper.setText(R.id.key_action_one, "1".equals(summaryStatus) ? R.string.action_message_detail : R.string.evaluate_imm);
                    } else if (CommUtils.isSubTypeTwo(userType)) {
                        helper.setText(R.id.key_action_one, R.string.action_message_detail);
                        boolean sp = "1".equals(message.getPublishState());
                        helper.setVisible(R.id.holderView1, sp);
                        helper.setVisible(R.id.key_action_two, sp);
                        helper.setText(R.id.key_action_two, R.string.make_sure_to_pub);
                    } else {
                        helper.setVisible(R.id.action_item, false);
                    }
                } else if ("1016".equals(command)) {
                    // Type 1016 shows detail until it is viewed, and a signature feedback button
                    // when the content is "unsign".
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
                    // Type 1344 shows detail and update buttons to teachers or when the CRM status
                    // is "1"; otherwise the row hides.
                    String crmStatus = message.getSummaryStatus();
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
                    // Type 1067 takes both labels from HomeworkActionHelper. The score button is
                    // skipped in homework state "3", and with neither label the row hides. The
                    // divider is link-colored only when both buttons show.
                    String status = HomeworkActionHelper.getActionText(context, message, userId, userType);
                    if (StringUtils.isNotEmpty(status)) {
                        helper.setVisible(R.id.key_action_one, true);
                        helper.setText(R.id.key_action_one, status);
                    }
                    String scoreText = null;
                    String homeworkState = HomeworkActionHelper.computeStatus(message, userId, userType);
                    if (!"3".equals(homeworkState)) {
                        scoreText = HomeworkActionHelper.getScoreActionText(context, message);
                        if (StringUtils.isNotEmpty(scoreText)) {
                            View v = helper.getView(R.id.holderView1);
                            helper.setVisible(R.id.holderView1, true);
                            if (v != null) {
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

                    if (StringUtils.isEmpty(status) && StringUtils.isEmpty(scoreText)) {
                        helper.setVisible(R.id.action_item, false);
                    }
                } else if ("1355".equals(command)) {
                    // Type 1355 for roles "1" and "2" shows detail, plus a scan-code button when
                    // the viewer is among the traffic verifiers and the publish is not finished;
                    // any missing piece of localExtra hides only the second button. Role "4" sees
                    // detail once published or received, and the clothing action before that.
                    if ("2".equals(userType) || "1".equals(userType)) {
                        helper.setVisible(R.id.key_action_one, true);
                        helper.setText(R.id.key_action_one, R.string.action_message_detail);

                        String content = message.getLocalExtra();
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
                        if (Utility.isCollectionEmpty(trafficVerifiers)) {
                            helper.setVisible(R.id.holderView1, false);
                            helper.setVisible(R.id.key_action_two, false);
                            return;
                        }
                        boolean join = false;
                        if (!Constants.EnableState.enabled.equals(trafficPublishSetting.getFinishState())) {
                            // The loop does not stop at a match; join simply stays true.
                            for (TrafficVerifier tv : trafficVerifiers) {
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
                    // Types 1358, 1357 and 1356 for roles "1" and "2" show detail, plus a
                    // scan-code button when the status is not "6" and the viewer is a "to"
                    // approver. Role "4" needs localExtra and sees the clothing action only at
                    // status "1".
                    if ("2".equals(userType) || "1".equals(userType)) {
                        helper.setVisible(R.id.key_action_one, true);
                        helper.setText(R.id.key_action_one, R.string.action_message_detail);
                        List<GroupMessage.ApprovalItem> approvers = message.getApproval();
                        String content = message.getLocalExtra();
                        if (StringUtils.isEmpty(content)) {
                            helper.setVisible(R.id.holderView1, false);
                            helper.setVisible(R.id.key_action_two, false);
                            return;
                        }
                        boolean join = false;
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
                    // Type 1354 reads currentType, the role stored by setExtraText, instead of
                    // userType.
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
     * True for an appraisal with state 1 in group role "3"; bindCardAction uses it for type 1002.
     */
    protected boolean isPendingCheck(Message.AppraiseInfo appraiseInfo, String groupRole) {
        return appraiseInfo != null && appraiseInfo.getState() != null && appraiseInfo.getState() == 1 && "3".equals(groupRole);
    }
    public TextView statusView;
    public TextView extraTextView;
    /**
     * 卡片
     */
    private ViewStub cardStub;
    private ScaleFixedImageView backgroundView;
    private TextView locationTextView;
    private TextView nicknameTextView;
    private TextView contentView3;

    private View payView;

    /**
     * 列表非空且没有状态为 "0" 的项时返回 true
     */
    private boolean isAllNonZero(List<StatusItem> list) {
        // Example: statuses "1" and "2" give true, "1" and "0" give false, and an empty or null
        // list gives false.
        if (Utility.isCollectionNotEmpty(list)) {
            for (StatusItem statusItem : list) {
                if ("0".equals(statusItem.getStatus())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Shows group and category names as separate clickable spans in columnNameView. Group type
     * "10" shows the group name; special codes show the category name, or the source name when the
     * category is empty or the type is 1051 or 1292.
     */
    public void bindGroupAndCategory(GroupMessage item, String type, GroupNameSpan.OnGroupNameClickListener onGroupNameClickListener, CategoryNameSpan.CategoryClickListener categoryClickListener) {
        if (columnNameView == null) {
            return;
        }

        boolean   specialType = "10".equals(type);
        final boolean special = cn.soldalix.groups.utils.CodeUtils.isSpecialCode(item.getType());
        if (specialType || special) {
            String groupName = item.getGroupName();
            final boolean showGroupName = specialType && !StringUtils.isEmpty(groupName);

            String categoryName = item.getCategoryName();
            if (StringUtils.isEmpty(categoryName) || "1051".equals(item.getType()) || "1292".equals(item.getType())) {
                categoryName = item.getSourceName();
            }
            final boolean showCategoryName = special && !StringUtils.isEmpty(categoryName);

            if (!showGroupName && !showCategoryName) {
                columnNameView.setVisibility(View.GONE);
            } else {
                StringBuilder sb = new StringBuilder();
                if (showGroupName) {
                    sb.append(groupName).append(" ");
                }
                if (showCategoryName) {
                    sb.append(categoryName).append(" ");
                }
                // Each part was followed by a space, so removing the last character leaves one
                // space between the parts. Example: group "ClassA" and category "Notice" give
                // "ClassA Notice", with the group span over 0 to 6 and the category span from 7 to
                // 13.
                sb.deleteCharAt(sb.length() - 1);
                SpannableStringBuilder spanText = new SpannableStringBuilder(sb.toString());
                if (showGroupName) {
                    spanText.setSpan(new GroupNameSpan(item.getGroupId(), groupName), 0, groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (showCategoryName) {
                    int categoryStart = showGroupName ? groupName.length() + 1 : 0;
                    spanText.setSpan(new CategoryNameSpan(item), categoryStart, categoryStart + categoryName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                columnNameView.setVisibility(View.VISIBLE);
                columnNameView.setText(spanText);
                // Listener tags are set only when a listener is given, so a null listener leaves
                // the previous tag in place.
                if (onGroupNameClickListener != null) {
                    columnNameView.setTag(R.id.tag_on_group_name_listener, onGroupNameClickListener);
                }
                if (categoryClickListener != null) {
                    columnNameView.setTag(R.id.tag_on_category_name_listener, categoryClickListener);
                }
                // The movement method, which spans need in order to receive clicks, is installed
                // once.
                if (columnNameView.getMovementMethod() == null) {
                    columnNameView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        } else {
            columnNameView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定名称
     *
     * @param context   上下文
     * @param item      消息对象
     * @param appName   应用名字
     * @param listener  监听器
     */
    public void bindNameView(Context context, GroupMessage item, String appName, String groupName,
                             View.OnClickListener listener) {

        // Sets the header name. The color and size depend on whether the type is a special code,
        // and the chosen style is remembered in tag_item_view_type, so they are applied again only
        // when a recycled view switches style.
        String mT = item.getType();//获取type消息类型
        nameView.setVisibility(View.VISIBLE);
        String type = (String) nameView.getTag(R.id.tag_item_view_type);

        String ty = cn.soldalix.groups.utils.CodeUtils.isSpecialCode(mT) ? "title" : "fromUserName";
        int nameColor;
        float size;
        Resources r = context.getResources();
        if (type == null || !type.equals(ty)) {
            if ("title".equals(ty) || "appName".equals(ty)) {
                nameColor = r.getColor(R.color.first_text_color);
                size = r.getDimension(R.dimen.ts_36);
            } else {
                nameColor = r.getColor(R.color.link_text);
                UserInfo userInfo = UserInfo.getInstance();
                if (userInfo != null) {
                    String userColor = userInfo.getColor2();
                    if (!StringUtils.isEmpty(userColor)) {
                        nameColor = userInfo.resolveColor(context);
                    }
                }
                size = r.getDimension(R.dimen.ts_30);
            }
            nameView.setTextColor(nameColor);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            nameView.setTag(R.id.tag_item_view_type, ty);
        }

        int maxLines;
        // Ordinary types, and types 1161 and 1163 for non-admins, show the sender name on one line
        // and make it clickable. Special codes and the other listed types show a type-specific
        // text (subtitle, source name, sender name or title) on up to two lines and are not
        // clickable.
        if (!cn.soldalix.groups.utils.CodeUtils.isSpecialCode(mT)
                && (!"1161".equals(mT) || item.isNotAdmin())
                && (!"1163".equals(mT) || item.isNotAdmin())
                && !"1170".equals(mT)
                && !"1048".equals(mT)) {
            if ("appName".equals(ty)) {
                nameView.setText(StringUtils.emptyIfNull(appName));
            } else {
                String workName = item.getFromUserName();

                // Type 1193 replaces the sender name with the evaluate label when the extension's
                // evaluate flag is "1".
                if ("1193".equals(mT)) {
                    String content = item.getExtension();
                    if (!StringUtils.isEmpty(content)) {
                        ActivityInfo info = ActivityInfo.parse(content);
                        if (info != null && StringUtils.isEqual(info.getEvaluateFlag(), "1")) {
                            workName = context.getString(R.string.evaluate);
                        }
                    }
                }

                CharSequence nameText;
                StringBuilder nameText2 = null;

                // Type 1171 appends the label and sub-label after the name, each after a space, in
                // the secondary color starting where the name ends. Example: "Name" with labels
                // "A" and "B" gives "Name A B" with " A B" greyed.
                if ("1171".equals(mT)) {
                    String content = item.getExtension();
                    if (!StringUtils.isEmpty(content)) {
                        ActivityInfo info = ActivityInfo.parse(content);
                        if (info != null) {
                            nameText2 = new StringBuilder();
                            if (!StringUtils.isEmpty(info.getLabel())) {
                                nameText2.append(" ").append(info.getLabel());
                            }
                            if (!StringUtils.isEmpty(info.getSubLabel())) {
                                nameText2.append(" ").append(info.getSubLabel());
                            }
                        }
                    }
                }

                if (nameText2 != null && nameText2.length() > 0) {
                    nameText = StringUtils.emptyIfNull(workName) + nameText2.toString();
                    SpannableStringBuilder spanText = new SpannableStringBuilder(nameText);
                    int d = StringUtils.isEmpty(workName) ? 0 : workName.length();
                    spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.second_text_color)),
                            d, nameText.length(), 256);
                    nameView.setText(spanText);
                } else {
                    nameText = StringUtils.emptyIfNull(workName);
                    nameView.setText(nameText);
                }
                nameView.setClickable(true);
                nameView.setOnClickListener(listener);
            }
            maxLines = 1;
        } else {
            if ("1161".equals(mT) || "1163".equals(mT)) {
                nameView.setText(StringUtils.emptyIfNull(item.getSubTitle()));
            } else if ("1170".equals(mT)) {
                nameView.setVisibility(View.INVISIBLE);
            } else if ("1177".equals(mT) || "1194".equals(mT)) {
                nameView.setText(StringUtils.emptyIfNull(item.getSourceName()));
            } else if ("1048".equals(mT)) {
                nameView.setText(StringUtils.emptyIfNull(item.getFromUserName()));
            } else {
                nameView.setText(StringUtils.emptyIfNull(item.getTitle()));
            }
            nameView.setClickable(false);
            maxLines = 2;
        }
        // Type 10046 clears the name, though a signature below can still set it.
        if ("10046".equals(mT)) {
            nameView.setText("");
        }
        // A signature in the activity info replaces the name with its group name for all types but
        // 1006.
        ActivityInfo info = item.getActivityInfo();
        if (info != null) {
            if (info.signature != null) {
                if (!"1006".equals(mT)) {
                    ActivityInfo.GroupIdentity signature = info.signature;
                    nameView.setText(signature.groupName);
                }
            }
        }
        if (maxLines > 1) {
            nameView.setSingleLine(false);
            nameView.setMaxLines(maxLines);
        } else {
            nameView.setSingleLine(true);
        }
    }

    /**
     * Loads the avatar or an app icon. Special codes show the avatar only when allowEmpty is set
     * and hide the view otherwise. Other types either load the sender's avatar for the listed
     * types, or load an app icon whose URL comes from the formatter's two-element array, falling
     * back to the avatar URL when that is empty; types 10029 and 1159 load the avatar directly.
     */
    public void bindAvatarImage(GroupMessage item, final String groupType, ArrayFormatter formatter) {
        if (avatarImage == null) {
            return;
        }

        final String mT = item.getType();

        if (cn.soldalix.groups.utils.CodeUtils.isSpecialCode(mT)) {
            // 特殊消息头像，根据需要确定是否显示
            if (allowEmpty) {
                String url = item.getAvatarUrl();
                ImageLoader.loadAvatar(avatarImage.getContext(), url, avatarImage);
            } else {
                avatarImage.setVisibility(View.GONE);
            }
        } else {
            if (!StringUtils.isEmpty(mT) && !"0".equals(mT)
                    && !"1068".equals(mT)
                    && !"1019".equals(mT)
                    && !"1060".equals(mT)
                    && !"1182".equals(mT)
                    && !"1187".equals(mT)
                    && !"120801".equals(mT)
                    && !"1193".equals(mT)
                    && !"1090".equals(mT)
                    && !"1076".equals(mT)
                    && !"1067".equals(mT)
                    && !"1071".equals(mT)
                    && !"1091".equals(mT)
                    && !"1107".equals(mT)
                    && !"1130".equals(mT)
                    && !"115001".equals(mT)
                    && !"122101".equals(mT)
                    && !"122104".equals(mT)
                    && !"121602".equals(mT)
                    && !"122102".equals(mT)
                    && !"122103".equals(mT)
                    && !"125501".equals(mT)
                    && !"125701".equals(mT)
                    && !Utility.isUserAvatarType(mT)) {
                if ("1072".equals(mT)) {
                    Context context = avatarImage.getContext();
                    String[] array = formatter.formatArray(item, mT);
                    String imgUrl = null;
                    if (array != null && array.length == 2) {
                        imgUrl = array[0];
                    }
                    ImageLoader.loadAppIcon(context, imgUrl, avatarImage);
                } else if ("10029".equals(mT)) {
                    String url = item.getAvatarUrl();
                    Context context = avatarImage.getContext();
                    ImageLoader.loadAvatar(context, url, avatarImage);
                } else if ("1159".equals(mT)) {
                    String url = item.getAvatarUrl();
                    Context context = avatarImage.getContext();
                    ImageLoader.loadAvatar(context, url, avatarImage);
                } else {
                    Context context = avatarImage.getContext();
                    String[] array = formatter.formatArray(item, mT);
                    String imgUrl = null;
                    if (array != null && array.length == 2) {
                        imgUrl = array[0];
                    }
                    if (StringUtils.isEmpty(imgUrl)) {
                        String url = item.getAvatarUrl();
                        ImageLoader.loadAppIcon(context, url, avatarImage);
                    } else {
                        Context avatarContext = avatarImage.getContext();
                        ImageLoader.loadAppIcon(avatarContext, imgUrl, avatarImage);
                    }
                }
            } else {
                String url = item.getAvatarUrl();
                if ("1193".equals(mT)) {
                    String content = item.getExtension();
                    if (!StringUtils.isEmpty(content)) {
                        ActivityInfo info = ActivityInfo.parse(content);
                        // For type 1193, an evaluate flag of "1" loads an empty URL instead of the
                        // avatar.
                        if (StringUtils.isEqual(info.getEvaluateFlag(), "1")) {
                            url = "";
                        }
                    }
                }
                ImageLoader.loadAvatar(avatarImage.getContext(), url, avatarImage);
            }
            // The message is tagged under R.id.avatar for the click handler.
            avatarImage.setTag(R.id.avatar, item);
            avatarImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Type 1071 shows the greeting card button with the message as tag; other types hide it.
     */
    public void bindGreetingCard(GroupMessage item, View.OnClickListener l) {
        final String mT = item.getType();
        if ("1071".equals(mT)) {
            View view = getGreetingCardView(true, l);
            if (view == null) return;
            view.setVisibility(View.VISIBLE);
            view.setTag(item);
        } else {
            View view = getGreetingCardView(false, null);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }



    /**
     * 获取卡片视图
     *
     * @param create 是否创建, true 不存在，创建，false, 不存在，返回 null
     */
    public View ensureCardView(boolean create, ColorClickableSpan.OnSpanClickListener listener) {
        // On first creation the background scale is set and the content view scrolls. A listener
        // switches the content view to link handling and is stored as a span listener tag. Later
        // calls ignore their listener.
        if (create && footerView == null) {
            if (cardStub != null) {
                footerView = cardStub.inflate();
                if (footerView != null) {
                    backgroundView = (ScaleFixedImageView) footerView.findViewById(R.id.background);
                    backgroundView.setHeightScale(0.6f);
                    locationTextView = (TextView) footerView.findViewById(R.id.time);
                    nicknameTextView = (TextView) footerView.findViewById(R.id.title);
                    contentView3 = (TextView) footerView.findViewById(R.id.content);
                    contentView3.setMovementMethod(ScrollingMovementMethod.getInstance());
                    if (listener != null) {
                        contentView3.setTag(R.id.tag_on_span_click_listener, listener);
                        contentView3.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            }
        }
        return footerView;
    }

    /**
     * 绑定卡片
     *
     * @param context 上下文
     * @param item    消息对象
     * @param show    是否显示
     */
    public void bindCard(Context context, GroupMessage item, ColorClickableSpan.OnSpanClickListener listener, boolean show) {
        // Hiding uses ensureCardView(false), so a card is never inflated just to be hidden.
        if (show) {
            fillCardView(context, item, listener);
        } else {
            View v = ensureCardView(false, null);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 填充卡片
     *
     * @param context 上下文
     * @param item    消息对象
     */
    public void fillCardView(final Context context, GroupMessage item,
                             ColorClickableSpan.OnSpanClickListener listener) {
        // Fills the card: the date from the creation time, the nickname from the activity info or
        // the group name, and the cover image with a default. A cached summary is shown directly;
        // otherwise a summary is built from the "to" recipients and the content, cached as a plain
        // string and shown.
        final View view = ensureCardView(true, listener);
        if (view == null) {
            return;
        }

        view.setVisibility(View.VISIBLE);

        Calendar calendar = Calendar.getInstance();
        // createTime is read as epoch milliseconds, which is what setTimeInMillis expects.
        calendar.setTimeInMillis(item.getCreateTime());
        locationTextView.setText(DateUtils.formatDateTime(context, calendar.getTime()));

        ActivityInfo info = item.getActivityInfo();
        String nickname = null;
        String cover = null;
        if (info != null) {
            nickname = info.getNickname();
            cover = info.getCover();
        }
        if (StringUtils.isEmpty(nickname)) {
            nickname = item.getGroupName();
        }

        nicknameTextView.setText(StringUtils.emptyIfNull(nickname));

        Resources r = context.getResources();

        ImageLoaderUtils.displayResolved(backgroundView, ApiUrls.resolveFileUrl(cover),
                ImageLoaderUtils.commendOptions, null, R.drawable.bg_card_message_list_item_commend);

        // getSummary returns what an earlier bind cached through setSummary.
        final CharSequence content2 = item.getSummary();
        if (content2 != null) {
            // The line count and height are known only after layout, so a one-shot global layout
            // listener sets the maximum lines to how many whole lines fit, centers a single line
            // and left-aligns several, then removes itself.
            contentView3.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Example: a view 100 pixels tall with 30-pixel lines gives 100 / 30 = 3 in
                    // integer division, so at most 3 lines.
                    int max = (int) Math.floor(contentView3.getMeasuredHeight() / contentView3.getLineHeight());
                    contentView3.setMaxLines(max);
                    int lineCount = contentView3.getLineCount();
                    if (lineCount == 1) {
                        contentView3.setText(content2);
                        contentView3.setGravity(Gravity.CENTER);
                    } else {
                        contentView3.setText(content2);
                        contentView3.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    }
                    contentView3.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
            return;
        }

        List<GroupMessage.ApprovalItem> ds = item.getApprovalItems();

        List<GroupMessage.ApprovalItem> dsTo = null;
        if (Utility.isCollectionNotEmpty(ds)) {
            dsTo = new ArrayList<GroupMessage.ApprovalItem>();
            for (GroupMessage.ApprovalItem d : ds) {
                if ("to".equals(d.getRole())) {
                    dsTo.add(d);
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        int contentStart = 0;
        CharSequence content = null;
        String etc = null;

        // Recipient names are joined by the stop symbol while the text stays within 20 characters;
        // later names set hasEtc instead. Example with a one-character symbol: "A1" needs 0 + 2 +
        // 1 = 3 and "B22" needs 3 + 3 + 1 = 7, giving "A1", the symbol and "B22" once the leading
        // symbol is removed.
        if (dsTo != null && !dsTo.isEmpty()) {
            final int size = dsTo.size();
            final String stop = context.getString(R.string.symbol_stop);
            int classCount = 0;
            boolean isClassGroupCommend = true;
            for (GroupMessage.ApprovalItem d : dsTo) {
                if ("class".equals(d.getType()) || "group".equals(d.getType())) {
                    classCount++;
                } else {
                    isClassGroupCommend = false;
                }
            }
            boolean hasEtc = false;

            int total = 0;
            for (GroupMessage.ApprovalItem d : dsTo) {
                // Each recipient whose type is "2" adds the parsed value of that type, 2, to
                // total.
                if ("2".equals(d.getType())) {
                    try {
                        total += Integer.parseInt(d.getType());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if (sb.length() + d.getName().length() + stop.length() <= 20) {
                    sb.append(stop).append(d.getName());
                } else {
                    hasEtc = true;
                }
            }
            sb.delete(0, stop.length());

            // Past the limit, an ellipsis and an etc text with the recipient count are added. The
            // count is stored as the subtitle when it is empty or "0", or when every recipient is
            // a class or group: size plus total, minus the class count unless all recipients are
            // classes.
            if (hasEtc) {
                sb.append("...");
                contentStart = sb.length();
                String msg = item.getSubTitle();
                if (StringUtils.isEmpty(msg) || msg.equals("0") || size == classCount) {
                    if (size == classCount) {
                        item.setSubTitle(String.valueOf(size + total));
                    } else {
                        item.setSubTitle(String.valueOf(size + total - classCount));
                    }
                }
                if (isClassGroupCommend) {
                    etc = context.getString(R.string.card_message_list_commend_etc_fmt_class, item.getSubTitle());
                } else {
                    etc = context.getString(R.string.card_message_list_commend_etc_fmt, item.getSubTitle());
                }
                sb.append(etc);
            }
        }

        String message = item.getContent();
        if (!StringUtils.isEmpty(message)) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(message);
        }
        content = sb.toString();

        // The etc part becomes a link span colored with the user's color or the link color. The
        // span start moves by 2 to follow the spacing prefix added in front.
        if (etc != null) {
            SpannableStringBuilder newContent = new SpannableStringBuilder();
            newContent.append(context.getString(R.string.two_chinese_space, "")).append(content);
            contentStart += 2;
            ColorClickableSpan span = new ColorClickableSpan(item);
            int color = r.getColor(R.color.link_text);
            UserInfo userInfo = UserInfo.getInstance();
            if (userInfo != null) {
                String color2 = userInfo.getColor2();
                if (!StringUtils.isEmpty(color2)) {
                    color = userInfo.resolveColor(context);
                }
            }
            span.setTextColor(color);
            newContent.setSpan(span, contentStart, contentStart + etc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content = newContent;
        }
        // The summary is truncated to the size from EmojiParser.AvatarSizeHelper and cached as a
        // plain string, so its spans are lost and the next bind takes the cached path above.
        final CharSequence summary = Utility.buildTruncatedText(context, content, EmojiParser.AvatarSizeHelper.getSize(context));
        item.setSummary(summary.toString());

        final CharSequence finalSummary = summary;
        final String finalContent = etc;

        contentView3.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int max = (int) Math.floor(contentView3.getMeasuredHeight() / contentView3.getLineHeight());
                contentView3.setMaxLines(max);
                int lineCount = contentView3.getLineCount();
                if (lineCount == 1) {
                    contentView3.setText(finalSummary);
                    contentView3.setGravity(Gravity.CENTER);
                } else {
                    if (StringUtils.isEmptyText(finalContent)) {
                        contentView3.setText(finalSummary);
                    } else {
                        // Multi-line text with an etc part is shown through the two-space format.
                        contentView3.setText(context.getString(R.string.two_chinese_space, finalSummary));
                    }
                    contentView3.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
                contentView3.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Compact count: 1000 to 9999 use the k format with count / 1000, values above 10000 use the w
     * format with count / 10000, and everything else is the plain number. Examples: 999 gives
     * "999", 1500 gives the k format with 1, 10000 gives "10000", and 25000 gives the w format
     * with 2.
     */
    protected String formatCount(Context context, int count) {
        if (count > 999 && count < 10000) {
            return context.getString(R.string.count_k_fmt, (int) (count / 1000));
        } else if (count > 10000) {
            return context.getString(R.string.count_w_fmt, (int) (count / 10000));
        }
        return String.valueOf(count);
    }

    /**
     * Shows the pay view in place of the card content. When show is false, or no pay view is
     * available, the content is shown and the pay view hidden. Otherwise the pay view is inflated
     * once, shown and bound with source and type, and the content is hidden.
     */
    public void bindPayView(boolean show, String msgType, String msgSource) {
        if (!show) {
            if (cardContentItem != null) {
                cardContentItem.setVisibility(View.VISIBLE);
            }
            if (payView != null) {
                payView.setVisibility(View.GONE);
            }
            return;
        }
        if (null != appPayStub && payView == null) {
            payView = appPayStub.inflate();
            appPayView = (AppPayView) payView.findViewById(R.id.app_pay_view);
        }
        if (payView == null) {
            if (cardContentItem != null) {
                cardContentItem.setVisibility(View.VISIBLE);
            }
            return;
        }
        payView.setVisibility(View.VISIBLE);
        if (cardContentItem != null) {
            cardContentItem.setVisibility(View.GONE);
        }
        if (null != appPayView) {
            appPayView.bind(msgSource, msgType);
        }
    }

    /** What the message page does when a card's parts are clicked. */
    public interface ActionCallback {
        void onKeywordClick(String keyword, View view);

        void onChooseMember(String key, String extra, ArrayList<String> list, GroupMessage message);

        void openPersonDetail(String userId, String name);

        void onExtraItemClick(GroupMessage.Extra extra, String value, GroupMessage message);

        void onMessageTagClick(String value, GroupMessage message);

        void onMessageLinkClick(String value, GroupMessage message);

        String[] getMenuItems(GroupMessage message, String type);

        void onApprovalClick(ApprovalView approvalView, GroupMessage message);
    }

    /** How the message page formats a card's text and what state its input is in. */
    public interface ContentCallback {
        CharSequence formatMessageText(GroupMessage msg, CharSequence text);

        void onExpandViewClick(ExpandTextLayout layout, ExpandTextView view, View targetView, boolean expanded);

        boolean isFooterPanelShown();

        void onPanelIndexChanged(int index);
    }
}
