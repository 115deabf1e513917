package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.soldalix.architecture.comm.CommonConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.BookPage;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.TimeRange;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.oem.view.HorizontalOptionView;
import java.util.ArrayList;
import java.util.List;

/**
 * Row holder for a group message. Each bind method either shows its section or hides it, because a
 * reused holder still carries the previous row's views and state.
 */
public class MessageViewHolder extends RecyclerView.z {

    public TextView labelView;

    private String currentType;

    public TextView nameView;

    public TextView timeView;

    private View extraContentView;

    public SingleImageView singleImageView;

    public View headerView;

    public ImageView avatarImage;

    public View actionLayout;

    public ImageView joinIconView;

    public TextView countText;

    public ImageButton encourageButton;

    public TextView actionTextView;

    public TextView countView;

    public TextView likeCountView;

    public TextView businessNameView;

    private ViewStub giveGreetingCardStub;

    private TextView reviewCountView;

    private TextView almsView;

    private ImageView avatarView;

    private TextView bookNameView;

    private TextView bookContentView;

    private int displayMode;

    public ImageButton actionButton;

    public View bottomView2;

    private boolean highlighted;

    public ViewStub attachmentsStub;
    public LinearLayout attachmentsContainer;

    public ViewStub approvalStub2;

    private View greetingCardView;

    private View footerView;

    /**
     * The click finds its listener in the widget's tag_on_group_name_listener tag. If no listener
     * is set there, the click does nothing.
     */
    public static class GroupNameSpan extends ClickableSpan {
        private String groupId;
        private String groupName;

        public GroupNameSpan(String groupId, String groupName) {
            this.groupId = groupId;
            this.groupName = groupName;
        }

        @Override
        public void onClick(View widget) {
            OnGroupNameClickListener l = (OnGroupNameClickListener) widget.getTag(R.id.tag_on_group_name_listener);
            if (l != null) {
                l.onGroupClick(groupId, groupName);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the plain text style, no link underline or color
        }

        public interface OnGroupNameClickListener {
            void onGroupClick(String id, String name);
        }
    }

    private ImageView cardMarkImageView;

    private final HorizontalOptionView horizontalOptionView;
    private View extraActionView;

    public interface ArrayFormatter {
        String[] formatArray(GroupMessage m, String v);
    }

    public void bindAttachments2(GroupMessage m,
                                 AttachmentsView.AttachmentDataSource dataSource,
                                 ArrayList<View> viewHolders,
                                 AttachmentsView.AttachmentClickListener clickListener,
                                 boolean splitVideos,
                                 VideoView.VideoListener videoListener,
                                 String title) {

        // Without a simple revision both lists stay null, and both sections are hidden.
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
                        // A video is any attachment of type "video", with extension "mp4", or of
                        // type "url" with extension "video" or "audio". Everything else stays in
                        // the attachments grid.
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
                    // If every attachment was a video, attachments becomes null here, and the grid
                    // below is hidden.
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
                // The third argument is true only for send status -13 or -12.
                attachmentsContainer.bind(m, attachments, sendStatus == -13 || sendStatus == -12);
                attachmentsContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // The false form is only used for hiding. A null result means there is nothing to
            // hide.
            LinearLayout attachmentsContainer = getAttachmentsView2(false, null);
            if (attachmentsContainer != null) {
                attachmentsContainer.setVisibility(View.GONE);
            }
        }

        if (videos != null && !videos.isEmpty()) {
            VideoView video = getRevisionVideoView(true);
            if (video != null) {
                video.bindVideos(videos, videoListener, m.getType());
                video.setVisibility(View.VISIBLE);
            }
        } else {
            LinearLayout video = getRevisionVideoView(false);
            if (video != null) {
                video.setVisibility(View.GONE);
            }
        }
    }

    public void bindJoinCount(GroupMessage message, Context context, View.OnClickListener l) {
        String type = message.getType();
        boolean isShowCount = "1007".equals(type) || "1018".equals(type) || "1013".equals(type);
        if (!isShowCount) {
            // The action layout is hidden only when encourageButton is already gone, so a visible
            // encourage button keeps that layout shown.
            if (encourageButton.getVisibility() == View.GONE) {
                actionLayout.setVisibility(View.GONE);
            }
            joinIconView.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
            return;
        }
        // 获取参加数、答题数
        int count = getQuestionType(message);
        // A count of zero or less hides the count. Code 1007 uses the answer format, and 1018 and
        // 1013 use the join format.
        if (count > 0) {
            actionLayout.setVisibility(View.VISIBLE);
            joinIconView.setVisibility(View.GONE);
            countText.setVisibility(View.VISIBLE);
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
            // The holder is reused between rows, so clickability set by an earlier bind is turned
            // off here.
            countText.setClickable(false);
        }
    }

    public void bindCardView(GroupMessage message, View.OnClickListener listener) {
        String type = message.getType();
        View slider = getBookItemView();
        if (slider == null) {
            return;
        }
        // Each early exit hides the slider, so a reused row does not keep a previous card.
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
        // The click listener gets the book from the default tag and the message from
        // tag_message_id.
        slider.setTag(bookInfo);
        slider.setTag(R.id.tag_message_id, message);
        slider.setOnClickListener(listener);
        ImageLoaderUtils.displayRead(avatarView, bookInfo.getLogo());
        bookNameView.setText(StringUtils.nullToEmpty(bookInfo.getBookName()));
        bookContentView.setText(StringUtils.nullToEmpty(bookInfo.getAuthor()));

    }

    public void setHeaderImage(int resource, boolean visible) {
        if (cardMarkImageView != null) {
            cardMarkImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
            // A resource of zero or less leaves the earlier image in place and changes only the
            // visibility.
            if (resource > 0) {
                cardMarkImageView.setImageResource(resource);
            }
        }
    }

    public View getGreetingCardView(boolean create, View.OnClickListener listener) {
        // A ViewStub can be inflated only once, so the null check keeps the first inflated view.
        // The listener is attached only at inflation, and listeners from later calls are ignored.
        if (create && greetingCardView == null && giveGreetingCardStub != null) {
            greetingCardView = giveGreetingCardStub.inflate();
            greetingCardView.findViewById(R.id.give_greeting_card_as_present).setOnClickListener(listener);
        }
        return greetingCardView;
    }

    public void bindSubtitle(Context context, String type,
                             GroupMessage message,MentionUtil.MentionSpan.OnMentionClickListener listener) {
        String messageCode = message.getType();
        boolean isStar = "1269".equals(messageCode);
        // By operator precedence, type "5" suppresses only the group inside the inner parentheses
        // (1020 through 1062 and msgType "url"). Code 1269 and the codes after that group show a
        // description for any type.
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
            // For 1021 the description is the TimeRange name parsed from the extension. A missing
            // extension or a failed parse gives "", which hides the view.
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
                // The category is prefixed with a full-width colon. For example, category "Math"
                // with a null title gives "Math：".
                if (!StringUtils.isEmpty(category)) {
                    descStr = String.format("%1$s：%2$s", category, StringUtils.nullToEmpty(descStr));
                }
            }

            TextView descTv = getTopicView(true,listener);
            if (ViewUtil.isNotNull(descTv)) {
                // Empty text hides the view without clearing it, so the old text stays in the
                // hidden view.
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

    public void bindVShowTitle(GroupMessage message, String value) {
        if (Utility.isCode111x(message.getType())) {
            VShowTitleView titleView = getVShowTitleView(true);
            if (titleView == null) {
                return;
            }
            titleView.setVisibility(View.VISIBLE);
            titleView.bindTitle(message, value);
        } else {
            LinearLayout titleView = getVShowTitleView(false);
            if (titleView == null) {
                return;
            }
            titleView.setVisibility(View.GONE);
        }
    }

    public void bindTitle(Context context,
                          GroupMessage message,
                          boolean showTitle,
                          String convertedTitle,
                          View.OnClickListener listener) {

        if (businessNameView == null) {
            return;
        }

        String code = message.getType();
        // Special codes never show the business name, whatever showTitle says.
        boolean isTitleBind = showTitle && !MessageManager.isSpecialCode(code);
        if (isTitleBind) {
            // The converted title is cached on the message and reused on later binds, even if
            // showTitle stays true and convertedTitle changes. An empty result is cached as "",
            // which is non-null, so it is not worked out again.
            String businessName = message.getConvertBusinessName();
            if (businessName == null) {
                if (convertedTitle == null) {
                    convertedTitle = message.getBusinessName();
                }
                // For 1002 the title and convertedTitle are concatenated, e.g. "Trip" + "Notice"
                // gives "TripNotice". The result is never null, so the fallback below is skipped.
                if ("1002".equals(code)) {
                    String name = message.getTitle();
                    businessName = String.format("%s%s", StringUtils.nullToEmpty(name),
                            convertedTitle != null ? convertedTitle : "");
                } else if ("1039".equals(code) || "1033".equals(code)) {
                    String name = message.getTitle();
                    // For 1039 and 1033 a blank or whitespace-only title falls through to
                    // convertedTitle.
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
                    businessName = StringUtils.joinNonEmpty(message.getCategoryName(), StringUtils.nullToEmpty(message.getBusinessName()));
                } else if ("1234".equals(code) || "1142".equals(code)
                        || "1016".equals(code) || "130501".equals(code)
                        || "1170".equals(code)) {
                    businessName = message.getBusinessName();
                }

                if (businessName == null) {
                    businessName = convertedTitle;
                }

                // The name is trimmed and wrapped in title_fmt_str only when the sender name is
                // non-empty and the trimmed name has text.
                if (businessName != null && shouldShowSendStatus(message)) {
                    businessName = businessName.trim();
                    if (!StringUtils.isEmpty(message.getFromUserName()) && businessName.length() > 0) {
                        businessName = context.getString(R.string.title_fmt_str, businessName);
                    }
                }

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

    public void bindOptionView(GroupMessage message,String currentUserId,
                               View.OnClickListener listener){

        // The option row shows only when the view exists and the message flag is off. In that case
        // the other action controls are hidden first so they do not show alongside it.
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

    public void bindBookAlms(Context context, GroupMessage message) {

        if (almsView == null) {
            return;
        }
        // For 115002 the text depends on extension type: "1" shows the wait string, anything else
        // the ok string. Empty or unparsable JSON hides the view.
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

    public void setExtraText(String type) {
        // Only stores the type; nothing here reads it.
        currentType = type;
    }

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
                    // The text goes into timeView, not the title view. An empty content shows the
                    // write_something placeholder.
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

    public void bindPlanLog(GroupMessage message,
                            TextFormatter.ApprovalInfo.ApprovalInfoGroup group,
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

    public void bindTeacherDesign(GroupMessage message,
                                  TextFormatter.ApprovalInfo.ApprovalInfoGroup group,
                                  MentionUtil.MentionSpan.OnMentionClickListener mentionListener,
                                  PlanLogView.ActionListener actionListener,
                                  int roleType, boolean isOps) {

        // The design view is bound only for ops users with code 1031. Every other case hides it.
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

    public void bindQuestion(GroupMessage message, QuestionView.QuestionListener listener) {
        LinearLayout v = getQuestionView(true);
        if (v != null)
            v.setVisibility(View.GONE);
    }

    public void bindCounts(GroupMessage message, boolean isGroup) {

        if (likeCountView == null || countView == null)
            return;

        // The like count uses INVISIBLE and keeps its space, while the review count uses GONE and
        // frees it. Zero counts are hidden the same way.
        likeCountView.setVisibility(isGroup ? View.VISIBLE : View.INVISIBLE);
        countView.setVisibility(isGroup ? View.VISIBLE : View.GONE);

        if (isGroup) {
            likeCountView.setVisibility(message.getLikeCount() == 0 ? View.INVISIBLE : View.VISIBLE);
            countView.setVisibility(message.getReviewCount() == 0 ? View.GONE : View.VISIBLE);

            likeCountView.setText(String.valueOf(message.getLikeCount()));
            countView.setText(String.valueOf(message.getReviewCount()));
        }
    }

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
                // Highlighted rows use bindNewAudios with defMode. Other rows use bindAudios.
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


    public void bindCardGrid(GroupMessage message,ShowCardGridTwo.OnItemClickListener listener,
                             d.d.a.b.m.a_2 options,
                             ArrayList<String> imageHolders
                             ) {

        ArrayList<ContentQueries.Attachment> showCardPojos = message.getImages();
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

    public void bindImages(GroupMessage message,
                           ImagesView.ImageActionListener imageActionListener,
                           d.d.a.b.m.a_2 options, ArrayList<String> imageHolders,
                           boolean isBigImage, ArrayList<String> expandMessageIds) {

        String code = message.getType();
        boolean bind = (!("1011".equals(code) || "1354".equals(code)));
        ViewUtil.setVisibleOrGone(getImagesView(true), bind);
        if (bind) {
            bindImageGroup(message, imageActionListener, options, imageHolders, isBigImage, expandMessageIds, null, false, null);
        }
    }

    public void bindImageGroup(GroupMessage message,
                               ImagesView.ImageActionListener imageActionListener,
                               d.d.a.b.m.a_2 options, ArrayList<String> imageHolders,
                               boolean isRemark, ArrayList<String> expandMessageIds,
                               String actionText, boolean showMask, String bottomText) {

        String code = message.getType();
        // displayMode 4 overrides the exclusion of codes 1011 and 1354. bindImages has no such
        // override, so it hides those codes in every mode.
        boolean bind = (!("1011".equals(code) || "1354".equals(code)) || displayMode == 4);
        ViewUtil.setVisibleOrGone(getImagesView(true), bind);
        if (!bind) {
            return;
        }

        ArrayList<ContentQueries.Attachment> cards = message.getImages();
        message.getMsgType();

        // With isRemark false, the images grid is used and the single image view is hidden. With
        // isRemark true it is the other way round.
        if (!isRemark) {
            CategoryResp.Category category = resolveCategory(message);
            if (("114401".equals(message.getType()) || "126401".equals(message.getType()))
                    && cards != null && !cards.isEmpty() && category != null) {
                List<CategoryResp.Category> categories = category.getDatas();
                // A category with no sub-datas is shown as a single entry of itself.
                if (categories == null || categories.isEmpty()) {
                    categories = new ArrayList<>();
                    categories.add(category);
                }
                if (!categories.isEmpty()) {
                    if (cards == null) {
                        cards = new ArrayList<>();
                    }
                    // Old "category" entries are dropped and new ones appended. The message's
                    // image list is replaced, so repeated binds do not pile up category entries.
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
                    // A leading "position" entry means an earlier bind already inserted it into
                    // the message's images. Skipping it keeps rebinds from stacking duplicate map
                    // entries.
                    if (image != null) {
                        if ("position".equals(image.getType())) {
                            ok = false;
                        }
                    }
                    if (ok) {
                        // At most two locations are used, so five locations still give two
                        // coordinate pairs. The loop index and i always move together.
                        double[][] imagePosition = new double[Math.min(2, ls.size())][];
                        int i = 0;
                        for (int index = 0; index < imagePosition.length; index++) {
                            GroupMessage.LocationInfo l = ls.get(index);
                            // If a location has both coordinates empty, the method returns at
                            // once. Nothing below runs, so the images are not bound for this pass.
                            if (StringUtils.isEmpty(l.getLongitude()) && StringUtils.isEmpty(l.getLatitude())) {
                                return;
                            }

                            imagePosition[i] = new double[2];
                            // A coordinate that fails to parse stays 0.0. The other coordinate of
                            // the same pair is still parsed on its own.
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
                        // The position entry goes first, and the list is stored back on the
                        // message, so the change outlasts this bind.
                        cards.add(0, position);
                        message.setImages(cards);
                    }
                }
            }


            if (cards != null && !cards.isEmpty()) {
                ImagesView images = getImagesView(true);
                if (images == null)
                    return;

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


}
