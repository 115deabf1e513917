/*
 * Fills one message's detail header. The constructor finds the fixed child views once from the
 * root, and each bind method fills one part of the header from a MessageItem. Most of them go
 * through showText, which hides a view whose text is empty, and setClick, which tags the view with
 * the item so that one shared listener can tell which message was tapped. getContentLayout with
 * its listeners should run before bindHeader, because bindHeader gives the name view the click
 * listener that call stores. bindFeedback also depends on the flag set earlier through
 * setShowFeedback. The nested interfaces declare what the page implements for the header's text,
 * card and approval parts.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.MessageItem;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The views of a message's detail header, found once from the header view.
 */
public class MessageDetailViewHolder {

    /**
     * Every lookup searches under this view, including the ones made later by the getters.
     */
    public final View root;
    /**
     * These are found once in the constructor and are null when the layout lacks the id. Each bind
     * method that uses one of them checks for null first.
     */
    public ImageView iconView;
    public ImageView avatarView;
    public TextView timeView;
    public View voteView;
    public View actionView;
    public View favoriteView;
    public View followView;
    public LinearLayout imagesLayout;
    public ViewGroup praiseLayout;
    private String groupType;
    private int sourceType;
    /**
     * Read by bindFeedback: while this is false, the feedback view stays hidden whatever the
     * item's reply setting is.
     */
    private boolean showFeedback;
    /** The page's click listener (handed in with getContentLayout), which the header's name reports to. */
    private View.OnClickListener clickListener;

    /**
     * The casts assume each id has that view type in the layout. A wrong type throws
     * ClassCastException here, while a missing id only leaves the field null.
     */
    public MessageDetailViewHolder(View root) {
        this.root = root;
        iconView = (ImageView) root.findViewById(R.id.icon);
        avatarView = (ImageView) root.findViewById(R.id.avatar);
        timeView = (TextView) root.findViewById(R.id.time);
        voteView = root.findViewById(R.id.vote_title);
        actionView = root.findViewById(R.id.action);
        favoriteView = root.findViewById(R.id.favorite);
        followView = root.findViewById(R.id.follow);
        imagesLayout = (LinearLayout) root.findViewById(R.id.images_layout);
        praiseLayout = (ViewGroup) root.findViewById(R.id.praise_layout);
    }

    /**
     * The view is looked up on each call, not cached. getContentLayout(...) and bindSummary cast
     * the result to ExpandTextLayout, so content_layout must be of that type.
     */
    public View getContentLayout() {
        return root.findViewById(R.id.content_layout);
    }

    /**
     * The message text's layout, set up for the detail page: whether it folds, who hears of its
     * toggles and clicks, and how many lines it shows folded.
     */
    public ExpandTextLayout getContentLayout(boolean expandable, ExpandTextLayout.ExpandListener callback,
            View.OnClickListener clickListener, AtUserHelper.TagSpan.OnTagClickListener tagListener,
            boolean showExpand, int collapseLines, Context context, String userId) {
        ExpandTextLayout layout = (ExpandTextLayout) getContentLayout();
        // With no content layout this returns before clickListener is stored, so bindHeader keeps
        // whatever listener was stored before, or null.
        if (layout == null) {
            return null;
        }
        layout.setExpandable(expandable);
        layout.setShowExpand(showExpand);
        layout.setCollapseLines(collapseLines);
        layout.setCallback(callback);
        // Set even when null, which replaces any tag listener stored there before.
        layout.getTextView().setTag(R.id.tag_on_tag_click_listener, tagListener);
        this.clickListener = clickListener;
        // A null listener leaves any earlier listener on the text view in place. bindSummary later
        // replaces it through setClick with its own listener.
        if (clickListener != null) {
            layout.getTextView().setOnClickListener(clickListener);
        }
        return layout;
    }

    /**
     * Like getContentLayout, each of these getters looks the view up on every call and may return
     * null.
     */
    public ImageView getTopIconView() {
        return (ImageView) root.findViewById(R.id.top_icon);
    }

    public TextView getSubjectView() {
        return (TextView) root.findViewById(R.id.subject);
    }

    public LinearLayout getKeyLayout() {
        return (LinearLayout) root.findViewById(R.id.key_layout);
    }

    public TextView getCategoryView() {
        return (TextView) root.findViewById(R.id.category);
    }

    public TextView getSourceView() {
        return (TextView) root.findViewById(R.id.source);
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setShowFeedback(boolean showFeedback) {
        this.showFeedback = showFeedback;
    }

    private boolean manager;

    /**
     * Shows the text in the header's text view of that id, or hides it when the text is empty.
     */
    private TextView showText(int id, CharSequence text) {
        // Returns the view, or null when the id is absent, so callers can pass it straight to
        // setClick, which checks for null. For example, showText(R.id.title, "") or
        // showText(R.id.title, null) sets the text and hides the view, because TextUtils.isEmpty
        // treats null as empty.
        TextView view = (TextView) root.findViewById(id);
        if (view != null) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        return view;
    }

    /**
     * Tags the view with the item so a shared listener can read from v.getTag() which message was
     * tapped. A null listener clears any earlier one, which is how admin-only parts stop handling
     * taps for other users.
     */
    private static void setClick(View view, MessageItem item, View.OnClickListener listener) {
        if (view != null) {
            view.setTag(item);
            view.setOnClickListener(listener);
        }
    }

    /**
     * Formats a string resource with the arguments. For example, str(context,
     * R.string.detail_media_count, 3) puts 3 into that resource's format.
     */
    private static String str(Context context, int res, Object... args) {
        return context.getString(res, args);
    }

    /**
     * A null list counts as 0, and the count-based binders hide their view at 0.
     */
    private static int count(List<?> list) {
        return list == null ? 0 : list.size();
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    /**
     * The publisher's avatar and name: the publisher when given, else the sender. A tap on the
     * name reaches the page (its onNameClick reads the item from the tag).
     */
    public void bindHeader(Context context, MessageItem item) {
        // The name and the avatar fall back to the sender separately, so the name can come from
        // the publisher while the avatar comes from the sender.
        String name = StringUtils.isEmpty(item.getPublisherName()) ? item.getFromUserName() : item.getPublisherName();
        String avatar = StringUtils.isEmpty(item.getPublisherAvatar()) ? item.getFromUserAvatar() : item.getPublisherAvatar();
        // Uses the listener stored by getContentLayout. If that call has not happened yet, the
        // name gets a null listener.
        setClick(showText(R.id.name, name), item, clickListener);
        showText(R.id.description, item.getPublisherDescription());
        if (avatarView != null) {
            ImageLoaderUtils.displayAvatar(avatarView, avatar);
        }
    }

    /**
     * The item carries no like state of its own, so it reads as not liked until the page marks it.
     */
    public boolean isLiked(MessageItem item, String userId) {
        return false;
    }

    public void bindTitle(Context context, String groupType, MessageItem item, View.OnClickListener listener) {
        // getTitleText wins when it is not empty; otherwise getTitle is used. A tap reaches the
        // listener with the item as the view's tag.
        String title = StringUtils.isEmpty(item.getTitleText()) ? item.getTitle() : item.getTitleText();
        setClick(showText(R.id.title, title), item, listener);
    }

    /**
     * A linked page shows as a card with its picture and summary; a click opens the link.
     */
    public void bindCard(Context context, MessageItem item, View.OnClickListener listener) {
        // A link or a url is enough to make it a card. With neither, the card, its summary and the
        // cover are all hidden.
        boolean card = !StringUtils.isEmpty(item.getLink()) || !StringUtils.isEmpty(item.getUrl());
        View cardView = root.findViewById(R.id.card_item);
        if (cardView != null) {
            cardView.setVisibility(card ? View.VISIBLE : View.GONE);
            setClick(cardView, item, listener);
        }
        // When it is not a card, null is passed, which hides the summary even if the item has one.
        showText(R.id.card_summary, card ? item.getSummary() : null);
        ImageView image = (ImageView) root.findViewById(R.id.cover);
        if (image != null) {
            // The cover needs both the card and an image URL. The same test guards loading, so a
            // hidden cover starts no image request.
            image.setVisibility(card && !StringUtils.isEmpty(item.getImageUrl()) ? View.VISIBLE : View.GONE);
            if (card && !StringUtils.isEmpty(item.getImageUrl())) {
                ImageLoaderUtils.displayAvatar(image, item.getImageUrl());
            }
        }
    }

    public void bindMedias(Context context, MessageItem item) {
        int n = count(item.getMedias());
        // For example, 3 media fill detail_media_count with 3, and no media hide the view.
        showText(R.id.detail_medias, n == 0 ? null : str(context, R.string.detail_media_count, n));
    }

    public void bindVideos(Context context, MessageItem item) {
        // Counts only attachments whose type is exactly "video". The match is case-sensitive, and
        // a null type never matches because the literal is the receiver of equals.
        int n = 0;
        if (item.getAttachments() != null) {
            for (ContentQueries.Attachment a : item.getAttachments()) {
                if ("video".equals(a.getType())) {
                    n++;
                }
            }
        }
        showText(R.id.detail_videos, n == 0 ? null : str(context, R.string.detail_video_count, n));
    }

    /**
     * The read title: a tap opens who read the message (the page picks the list by its type).
     */
    public void bindVote(MessageItem item, String groupType, View.OnClickListener listener, boolean isAdmin) {
        // Made visible whenever the view exists, whatever the item holds.
        if (voteView != null) {
            voteView.setVisibility(View.VISIBLE);
            setClick(voteView, item, listener);
        }
    }

    public void bindTask(MessageItem item) {
        String deadline = item.getDeadline();
        // Uses root.getContext() because no context is passed in. An empty deadline hides the
        // view.
        showText(R.id.detail_task, StringUtils.isEmpty(deadline) ? null : str(root.getContext(), R.string.card_deadline, deadline));
    }

    /**
     * The approval state of the message; admins may act on it.
     */
    public void bindApproval(MessageItem item, String userId, boolean isAdmin, View.OnClickListener listener) {
        // A state of 0 hides the approval text, and any other state is formatted into
        // detail_approval_state. Non-admins get a null listener, so the text shows but taps are
        // not handled here.
        setClick(showText(R.id.detail_approval, item.getState() == 0 ? null : str(root.getContext(), R.string.detail_approval_state, item.getState())), item, isAdmin ? listener : null);
    }

    public void bindScore(MessageItem item, View.OnClickListener listener) {
        String score = item.getScore();
        // An empty score hides the view; otherwise the score fills card_score.
        setClick(showText(R.id.score_text, StringUtils.isEmpty(score) ? null : str(root.getContext(), R.string.card_score, score)), item, listener);
    }

    public void bindReadCount(MessageItem item) {
        // The page keeps the message's read count (its rc column) in replyCount; readed is the viewer's own flag.
        int read = item.getReplyCount();
        // Zero or negative counts hide the view. For example, 12 fills card_read_count with 12,
        // and 0 hides it.
        showText(R.id.read_count, read <= 0 ? null : str(root.getContext(), R.string.card_read_count, read));
    }

    /**
     * The app the message belongs to, as a tag that opens it.
     */
    public void bindRelatedApps(MessageItem item, AtUserHelper.TagSpan.OnTagClickListener listener) {
        // An empty type name hides the view. The item still goes on the tag whenever the view
        // exists.
        TextView view = showText(R.id.detail_related_app, item.getTypeName());
        if (view != null) {
            view.setTag(item);
        }
    }

    public void bindQuestions(MessageItem item, QuestionView.Callback callback) {
        // Only a "question" message shows anything, and what it shows is its summary. Every other
        // type hides the view.
        showText(R.id.detail_questions, "question".equals(item.getMsgType()) ? item.getSummary() : null);
    }

    /**
     * Feedback is offered only where the page allows it and replies are open.
     */
    public void bindFeedback(Context context, MessageItem item, View.OnClickListener listener) {
        View view = root.findViewById(R.id.detail_feedback);
        if (view != null) {
            // Replies count as open unless getReplyEnable is exactly "0", so null or any other
            // value leaves them open. showFeedback must also be true.
            boolean open = showFeedback && !"0".equals(item.getReplyEnable());
            view.setVisibility(open ? View.VISIBLE : View.GONE);
            setClick(view, item, listener);
        }
    }

    public void bindRecommend(MessageItem item, boolean show, View.OnClickListener listener, Object extra,
                              View.OnClickListener moreListener, View.OnClickListener itemListener, int limit) {
        View view = root.findViewById(R.id.detail_recommend);
        if (view != null) {
            // Only the show flag decides visibility; the item is tagged either way.
            view.setVisibility(show ? View.VISIBLE : View.GONE);
            setClick(view, item, listener);
        }
    }

    /**
     * One row per file, opened (downloaded) through the page, and the voices in one audio list that
     * the page plays; the rows come from, and go back to, the shared cache.
     */
    public void bindResources(final MessageItem item, MessageAudiosView.OnAudioClickListener audioListener, ArrayList<View> cache,
                              final AttachmentsView.OnAttachmentClickListener openListener, boolean showSize,
                              View.OnClickListener listener, String userId) {
        ViewGroup container = (ViewGroup) root.findViewById(R.id.detail_resources);
        if (container == null) {
            return;
        }
        // Walks the children from last to first, so removing by index never shifts a child that is
        // still to be visited. Only TextView children go back to the cache; other children are
        // simply removed.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            container.removeViewAt(i);
            if (cache != null && child instanceof TextView) {
                cache.add(child);
            }
        }
        ArrayList<ContentQueries.Attachment> files = item.getAttachments();
        // An empty list hides the container, and the loop below then adds nothing. A null list
        // returns right after being hidden.
        container.setVisibility(files == null || files.isEmpty() ? View.GONE : View.VISIBLE);
        if (files == null) {
            return;
        }
        ArrayList<ContentQueries.Attachment> audios = new ArrayList<ContentQueries.Attachment>();
        // Audio attachments are set aside for one combined view. Every other attachment becomes a
        // text row.
        for (final ContentQueries.Attachment file : files) {
            if ("audio".equals(file.getType())) {
                audios.add(file);
                continue;
            }
            // Reuses the last cached row when there is one, and taking from the end keeps the
            // removal cheap. Otherwise a new TextView is made. A reused row keeps any styling it
            // already had.
            View row = cache != null && !cache.isEmpty() ? cache.remove(cache.size() - 1) : null;
            TextView text = row instanceof TextView ? (TextView) row : new TextView(container.getContext());
            text.setText(StringUtils.emptyIfNull(file.getName()));
            text.setTag(file);
            // The lambda captures this item and this file, so a recycled row's old listener is
            // replaced and cannot open an earlier message's file.
            text.setOnClickListener(v -> openListener.onAttachmentClick(null, v, item, file));
            container.addView(text);
        }
        if (!audios.isEmpty()) {
            // A new audio list is built on every bind. It is never taken from the cache.
            MessageAudiosView<ContentQueries.Attachment> audiosView = new MessageAudiosView<ContentQueries.Attachment>(container.getContext());
            audiosView.setOrientation(LinearLayout.VERTICAL);
            // The list is tagged with the message id under tag_obj, not with the item.
            audiosView.setTag(R.id.tag_obj, item.getMsgId());
            // Clicks and value binding are passed straight to the page's audio listener through
            // method references.
            audiosView.setClickListener(audioListener::onAudioClick);
            audiosView.setValueBinder(audioListener::onAudioViewBind);
            // The app sends a voice's length (milliseconds) as its size.
            audiosView.setValueGetter(a -> a.getDuration() > 0 || StringUtils.isEmpty(a.getSizeText())
                    || !TextUtils.isDigitsOnly(a.getSizeText()) ? a.getDuration() : Long.parseLong(a.getSizeText()));
            audiosView.bindAudios(audios, false, false);
            // Inserted at index 0, so the voices sit above the file rows.
            container.addView(audiosView, 0);
        }
    }

    public void bindLocation(MessageItem item, Context context, View.OnClickListener listener) {
        MessageItem.Location location = item.getLocation();
        // The location's name is preferred, with the address as the fallback. No location hides
        // the view.
        String text = location == null ? null : StringUtils.isEmpty(location.getName()) ? location.getAddress() : location.getName();
        setClick(showText(R.id.card_location, text), item, listener);
    }

    /**
     * The actions on the message: the sender, managers and admins may change it; nobody may while
     * the group is offline.
     */
    public void bindOperations(Context context, MessageItem item, View.OnClickListener listener, String userId,
                               boolean isManager, boolean isAdmin, boolean online, boolean showMore) {
        // A null userId never counts as the sender.
        boolean mine = userId != null && userId.equals(item.getFromUserId());
        View view = root.findViewById(R.id.detail_operations);
        if (view != null) {
            // Every condition must hold: online, showMore, and the user being the sender, a
            // manager or an admin. For example, an admin with showMore false sees nothing.
            view.setVisibility(online && showMore && (mine || isManager || isAdmin) ? View.VISIBLE : View.GONE);
            setClick(view, item, listener);
        }
    }

    public void bindApps(Context context, MessageItem item, String userId, View.OnClickListener listener, boolean enabled) {
        // When enabled is false, the type name is not shown.
        setClick(showText(R.id.card_apps, enabled ? item.getTypeName() : null), item, listener);
    }

    public void bindReceivers(MessageItem item, ArrayList<View> cache, View.OnClickListener listener) {
        // For example, 5 receivers fill detail_receiver_count with 5, and none hide the view.
        int n = count(item.getReceivers());
        setClick(showText(R.id.detail_receivers, n == 0 ? null : str(root.getContext(), R.string.detail_receiver_count, n)), item, listener);
    }

    /**
     * A text extension (a line the card shows too, MessageViewHolder:5111); a JSON object there is
     * the message's settings (a notice's syncSms and signature, PublishNoticeFragment:116 and :554),
     * which the page reads parsed (getExtensionData), not text.
     */
    public void bindExtra(Context context, MessageItem item) {
        String extension = item.getExtension();
        // Text that starts with "{" after trimming is hidden. Any other text, including text with
        // leading spaces, is shown untrimmed.
        showText(R.id.detail_extra, extension != null && extension.trim().startsWith("{") ? null : extension);
    }

    public void bindBusiness(Context context, MessageItem item, View.OnClickListener listener) {
        setClick(showText(R.id.business_name, item.getTypeName()), item, listener);
    }

    public void bindTags(MessageItem item, boolean show) {
        // With show false the view is hidden even if the item has a tag.
        showText(R.id.detail_tags, show ? item.getTag() : null);
    }

    public void bindPraises(MessageItem item, View.OnClickListener listener, View.OnClickListener userListener,
                            Object extra, int width, boolean showAll) {
        int n = item.getLikeCount();
        // Zero or negative like counts hide the view. Otherwise the number is shown without
        // formatting, so 7 shows "7".
        showText(R.id.like_count, n <= 0 ? null : String.valueOf(n));
    }

    public void bindClient(MessageItem item, View.OnClickListener listener) {
        setClick(showText(R.id.detail_client, item.getUserName()), item, listener);
    }

    public void bindGreeting(MessageItem item, View.OnClickListener listener) {
        // Only a "greeting" message shows its content here.
        setClick(showText(R.id.detail_greeting, "greeting".equals(item.getMsgType()) ? item.getContent() : null), item, listener);
    }

    /**
     * Reply and like actions show while replies are open; a rich page hides them.
     */
    public void bindActions(Context context, MessageItem item, View.OnClickListener listener, boolean rich) {
        if (actionView != null) {
            // Hidden on a rich page, and also when getReplyEnable is exactly "0".
            actionView.setVisibility(!rich && !"0".equals(item.getReplyEnable()) ? View.VISIBLE : View.GONE);
            setClick(actionView, item, listener);
        }
    }

    public void bindVoteState(MessageItem item) {
        // This method and the two below each show text only for their own message type: "vote" and
        // "question" show the status, and "live" shows the title.
        showText(R.id.detail_vote_state, "vote".equals(item.getMsgType()) ? item.getStatus() : null);
    }

    public void bindQuestionState(MessageItem item) {
        showText(R.id.detail_question_state, "question".equals(item.getMsgType()) ? item.getStatus() : null);
    }

    public void bindLive(MessageItem item) {
        showText(R.id.detail_live, "live".equals(item.getMsgType()) ? item.getTitle() : null);
    }

    public void bindModify(MessageItem item) {
        int n = item.getRevisionCount();
        // For example, 2 revisions fill detail_revision_count with 2, and 0 or fewer hide the
        // view.
        showText(R.id.detail_modify, n <= 0 ? null : str(root.getContext(), R.string.detail_revision_count, n));
    }

    /**
     * Follow shows whether the app of this message is subscribed.
     */
    public void bindSubscribe(boolean subscribed, String groupNumber, String msgType) {
        if (followView != null) {
            // The selected state carries the subscription. Visibility depends only on msgType not
            // being empty, so an unsubscribed message still shows the button, unselected.
            followView.setSelected(subscribed);
            followView.setVisibility(StringUtils.isEmpty(msgType) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Top and example marks.
     */
    public void bindTopIcon(MessageItem item, String groupType, TopIconCallback callback) {
        View top = getTopIconView();
        if (top != null) {
            // Either a top status of exactly "1" or an example flag equal to 1 shows the mark.
            boolean shown = "1".equals(item.getTopStatus()) || Integer.valueOf(1).equals(item.getIsExample());
            top.setVisibility(shown ? View.VISIBLE : View.GONE);
            top.setTag(item);
        }
    }

    public void bindSubject(Context context, MessageItem item, String appTitle, String groupType, View.OnClickListener listener) {
        TextView subject = getSubjectView();
        if (subject != null) {
            // Falls back to appTitle when the item has no title. If both are empty, the subject is
            // hidden.
            String text = StringUtils.isEmpty(item.getTitle()) ? appTitle : item.getTitle();
            subject.setText(StringUtils.emptyIfNull(text));
            subject.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            setClick(subject, item, listener);
        }
    }

    /**
     * The score given; managers and admins may score.
     */
    public void bindRating(boolean isManager, MessageItem item, boolean show, Context context,
                           View.OnClickListener listener, boolean isAdmin) {
        String score = item.getScore();
        // Shows only when show is true and there is a score. For example, score "4" fills
        // card_evaluation with "4".
        TextView view = showText(R.id.evaluate_text, show && !StringUtils.isEmpty(score) ? str(context, R.string.card_evaluation, score) : null);
        // Only managers and admins get the listener; for others, taps on the rating are not
        // handled here.
        setClick(view, item, isManager || isAdmin ? listener : null);
    }

    public void bindSummary(MessageItem item, boolean show, Context context, View.OnClickListener listener, String groupType) {
        // The display content comes first. When it is empty, the content is used, then the
        // summary.
        CharSequence text = item.getDisplayContent();
        if (TextUtils.isEmpty(text)) {
            text = StringUtils.isEmpty(item.getContent()) ? item.getSummary() : item.getContent();
        }
        // The body goes in the header's text layout, which the page sets up (getContentLayout) and hides for an HTML body.
        ExpandTextLayout layout = (ExpandTextLayout) getContentLayout();
        if (layout != null) {
            // With show false the content is set to null.
            layout.setContent(item.getMsgId(), show ? text : null);
            // Replaces the click listener that getContentLayout put on the text view, and tags the
            // text view with the item.
            setClick(layout.getTextView(), item, listener);
        }
    }

    /**
     * Pictures that failed to load are counted apart.
     */
    public void bindAttachments(MessageItem item, View.OnClickListener listener, View.OnClickListener openListener,
                                ArrayList<String> failedImages, boolean editable, Object extra, String userId,
                                boolean isAdmin, Object cache) {
        // Both counts go into the format. For example, 4 attachments and 1 failed image pass 4 and
        // 1 to detail_attachment_count. No attachments hide the view even when there are failed
        // images.
        int n = count(item.getAttachments());
        int failed = failedImages == null ? 0 : failedImages.size();
        setClick(showText(R.id.detail_attachments, n == 0 ? null : str(root.getContext(), R.string.detail_attachment_count, n, failed)),
                item, openListener);
    }

    /**
     * One picture view per image, up to the limit, in the images layout.
     */
    public void bindImages(android.support.v4.app.Fragment fragment, MessageItem item, Context context, int width,
                           View.OnClickListener listener, View.OnClickListener longListener, View.OnClickListener saveListener,
                           Object extra, String appTitle, boolean showAll, View.OnClickListener moreListener, int limit,
                           View.OnClickListener userListener, String userId) {
        if (imagesLayout == null) {
            return;
        }
        // Cleared first, so a rebind never stacks pictures from an earlier message.
        imagesLayout.removeAllViews();
        ArrayList<ContentQueries.Attachment> images = item.getImages();
        imagesLayout.setVisibility(images == null || images.isEmpty() ? View.GONE : View.VISIBLE);
        if (images == null) {
            return;
        }
        // Adds as many views as the smaller of the image count and the limit. For example, 9
        // images with limit 3 add 3 views.
        for (int i = 0; i < images.size() && i < limit; i++) {
            ImageView image = new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setTag(images.get(i));
            image.setOnClickListener(listener);
            // A positive width fixes each picture's width, while 0 or less makes it fill the
            // parent. The height wraps the picture, and setAdjustViewBounds keeps its proportions.
            imagesLayout.addView(image, new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageLoaderUtils.displayAvatar(image, images.get(i).getUrl());
        }
    }

    /**
     * Who forwarded the message; the sender and admins may forward again.
     */
    public void bindForward(MessageItem item, boolean show, String userId, View.OnClickListener listener,
                            boolean isAdmin, View.OnClickListener userListener) {
        // An empty from hides the line. Only the sender, matched by userId, or an admin gets the
        // listener.
        String from = item.getFrom();
        setClick(showText(R.id.card_forward, StringUtils.isEmpty(from) ? null : str(root.getContext(), R.string.card_forwarded_by, from)),
                item, (userId != null && userId.equals(item.getFromUserId())) || isAdmin ? listener : null);
    }

    public void bindCategory(MessageItem item, String groupType, View.OnClickListener listener, View.OnClickListener longListener) {
        TextView view = getCategoryView();
        if (view != null) {
            view.setText(StringUtils.emptyIfNull(item.getCategoryName()));
            // An empty category name hides the view. The item is tagged either way.
            view.setVisibility(StringUtils.isEmpty(item.getCategoryName()) ? View.GONE : View.VISIBLE);
            setClick(view, item, listener);
        }
    }

    /**
     * Approve and reject show for a pending message to managers and admins of an online group.
     */
    public void bindApprovalActions(Context context, MessageItem item, View.OnClickListener listener, String userId,
                                    boolean isManager, boolean isAdmin, boolean online) {
        View view = root.findViewById(R.id.detail_approval_actions);
        if (view != null) {
            // State 0 means pending here. It is the same value that hides the text in
            // bindApproval.
            boolean pending = item.getState() == 0;
            view.setVisibility(pending && online && (isManager || isAdmin) ? View.VISIBLE : View.GONE);
            setClick(view, item, listener);
        }
    }

    public void bindSource(Context context, MessageItem item, boolean show, String appTitle, View.OnClickListener listener) {
        TextView view = getSourceView();
        if (view != null) {
            // The source falls back to appTitle. The view shows only when show is true and the
            // text is not empty.
            String text = StringUtils.isEmpty(item.getSource()) ? appTitle : item.getSource();
            view.setText(StringUtils.emptyIfNull(text));
            view.setVisibility(show && !StringUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
            setClick(view, item, listener);
        }
    }

    /** What the detail page does with the header's text and its action bar. */
    public interface Callback {
        void onExpand(ExpandTextLayout layout, ExpandTextView view, View item, boolean expanded);

        void onCollapse(ExpandTextLayout layout, ExpandTextView view, View item, boolean expanded);

        void onMessageAction(MessageItem item);

        boolean isDetailPage();

        String[] getOperationNames(MessageItem item, String msgType);
    }

    /**
     * Only a holder for its nested Callback; it declares nothing of its own.
     */
    public interface CardHolder {
        /** What the detail page does with a tap on the message's card parts. */
        interface Callback {
            void onDetailClick(MessageItem item);

            void onBusinessAction(String fromMsgId, String msgType, MessageItem item);

            void onReminderClick(String id, String type, Object data);

            void onLinkCardClick(String id, String type, String url);
        }
    }

    /**
     * Only a holder for its nested Callback; it declares nothing of its own.
     */
    public interface ApprovalHolder {
        /** What the detail page does with the approval buttons of the message. */
        interface Callback {
            void onAgree(MessageItem item);

            void onAgreeWithType(MessageItem item, MessageItem.PublishType publishType);

            void onRefuse(String refuseMsgId, String msgType, MessageItem item);

            void onRefuseWithType(String refuseMsgId, String msgType, MessageItem.PublishType publishType,
                    MessageItem item);

            void onTransmit(String transmitId, String msgType, ArrayList<String> receivers, MessageItem item);

            void onOperate(String operateMsgId, String msgType, String href, String summary, MessageItem item);
        }
    }

    /**
     * Declares no methods.
     */
    public interface TopIconCallback {
    }
}
