/*
 * Shows up to maxRows replies of one message as styled text rows, each built from what a
 * ReplyTextBinder returns, followed by an expand line whose visibility and text the host sets.
 * Each setReplies call hands the current rows to a shared cache map under one fixed key and then
 * builds new rows, taking cached rows back first, so lists that share one map reuse each other's
 * rows. The message kept by setReplies is what the click, long-click and expand callbacks receive.
 * Most methods of the nested interfaces have empty or null defaults, so a host overrides only what
 * it needs.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The replies under a message card, one line each: "name: text", or "name to name: text" for a
 * reply to someone. The names are mentions that open the person. At most maxRows replies show;
 * an expand line under them lets the page show more or fewer. A tap on a line goes to the click
 * listener, a long press to the long-press listener.
 */
public class ReplyListView extends LinearLayout {

    /**
     * Key of the single list, within the shared cache map, that holds recycled rows.
     */
    private static final String VIEW_CACHE_KEY = "reply_row";

    /**
     * Raw type. buildRow casts it to ReplyTextBinder<Object> and reads each row's name, target
     * name, text and ids through it. Without it every row shows only ": ".
     */
    private ReplyTextBinder valueGetter;
    private ReplyImageListener valueBinder;
    private ReplyAudioListener audioListener;
    private ReplyNameBinder attachmentValueGetter;
    private ReplyClickListener clickListener;
    private ReplyMoreListener longClickListener;
    private ReplyActionListener expandListener;
    /**
     * Put on each row as a tag when the row is built, so a row keeps the listener that was set at
     * that time.
     */
    private MentionUtil.MentionSpan.OnMentionClickListener atClickListener;
    private ArrayList<String> dontLoadImageUris;
    private ImageLoadingListener imageLoadingListener;
    /**
     * Shared between lists; see setViewCaches. Null means rows are neither kept nor reused.
     */
    private HashMap<String, ArrayList<View>> viewCaches;
    /**
     * Stored so that an expand line made by a later setReplies takes the same visibility and text.
     */
    private boolean expandVisible;
    private int expandTextRes = R.string.reply_list_expand;
    /**
     * Read only when setReplies builds rows, so a change shows at the next setReplies.
     */
    private int maxRows = 7;
    /**
     * The message from the latest setReplies; the click handlers read it when a tap happens.
     */
    private Object message;
    /**
     * The expand line of the current rows, or null when the list is empty. recycleRows skips it,
     * so it never enters the cache.
     */
    private TextView expandView;
    private int nameColor;

    public ReplyListView(Context context) {
        this(context, null);
    }

    public ReplyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Read once here and used for both the name mentions and the expand line.
        nameColor = getResources().getColor(R.color.reply_name_color);
    }

    public void setValueGetter(ReplyTextBinder getter) {
        this.valueGetter = getter;
    }

    public void setValueBinder(ReplyImageListener binder) {
        this.valueBinder = binder;
    }

    public void setClickAudioListener(ReplyAudioListener listener) {
        this.audioListener = listener;
    }

    public void setAttachmentValueGetter(ReplyNameBinder getter) {
        this.attachmentValueGetter = getter;
    }

    public void setOnClickListener(ReplyClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(ReplyMoreListener listener) {
        this.longClickListener = listener;
    }

    public void setOnExpandClickListener(ReplyActionListener listener) {
        this.expandListener = listener;
    }

    public void setAtClickListener(MentionUtil.MentionSpan.OnMentionClickListener listener) {
        this.atClickListener = listener;
    }

    public void setDontLoadImageUris(ArrayList<String> uris) {
        this.dontLoadImageUris = uris;
    }

    public void setImageLoadingListener(ImageLoadingListener listener) {
        this.imageLoadingListener = listener;
    }

    /**
     * Rows taken out of this list are kept here for other lists to reuse.
     */
    public void setViewCaches(HashMap<String, ArrayList<View>> caches) {
        this.viewCaches = caches;
    }

    public void setExpandVisible(boolean visible) {
        this.expandVisible = visible;
        // Applied at once when an expand line is shown; otherwise the stored value is used by the
        // next setReplies.
        if (expandView != null) {
            expandView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setExpandText(int resId) {
        this.expandTextRes = resId;
        if (expandView != null) {
            expandView.setText(resId);
        }
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public int getMaxRows() {
        return maxRows;
    }

    /**
     * Shows the replies of the message; null replies empty the list.
     */
    @SuppressWarnings("unchecked")
    public void setReplies(Object message, List<?> replies) {
        this.message = message;
        // Old rows go to the cache before the early return, so null or empty replies leave no rows
        // and no expand line.
        recycleRows();
        if (replies == null || replies.isEmpty()) {
            return;
        }
        // With the default of 7 and 10 replies, 7 rows are built and the other 3 are left out; the
        // expand line comes after them.
        int count = Math.min(replies.size(), maxRows);
        for (int i = 0; i < count; i++) {
            addView(buildRow(replies.get(i)));
        }
        // A new expand line is made for each non-empty list, taking the stored visibility and
        // text.
        expandView = new TextView(getContext());
        expandView.setText(expandTextRes);
        expandView.setTextColor(nameColor);
        expandView.setVisibility(expandVisible ? VISIBLE : GONE);
        expandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the message field at tap time, i.e. the one from the latest setReplies.
                if (expandListener != null) {
                    expandListener.onExpandClick(ReplyListView.this, ReplyListView.this.message);
                }
            }
        });
        addView(expandView);
    }

    private void recycleRows() {
        // Every child but the expand line goes into the cache before removeAllViews detaches them
        // all, so cached rows have no parent by the time another list takes them.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != expandView && viewCaches != null) {
                ArrayList<View> cache = viewCaches.get(VIEW_CACHE_KEY);
                if (cache == null) {
                    cache = new ArrayList<>();
                    viewCaches.put(VIEW_CACHE_KEY, cache);
                }
                cache.add(child);
            }
        }
        removeAllViews();
        expandView = null;
    }

    private TextView obtainRow() {
        if (viewCaches != null) {
            ArrayList<View> cache = viewCaches.get(VIEW_CACHE_KEY);
            if (cache != null && !cache.isEmpty()) {
                // Takes from the end of the list. A taken view that is not a TextView or is still
                // attached is dropped from the cache, and a new row is made instead.
                View v = cache.remove(cache.size() - 1);
                if (v instanceof TextView && v.getParent() == null) {
                    return (TextView) v;
                }
            }
        }
        // Only new rows get the text colour and link movement here; a reused row keeps what it was
        // given when first made. LinkMovementMethod passes taps on clickable spans in the text to
        // those spans.
        TextView tv = new TextView(getContext());
        tv.setTextColor(getResources().getColor(R.color.first_text_color));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        return tv;
    }

    @SuppressWarnings("unchecked")
    private View buildRow(final Object reply) {
        TextView row = obtainRow();
        // The field is raw, so this unchecked cast lets the getter take any reply object.
        ReplyTextBinder<Object> getter = (ReplyTextBinder<Object>) valueGetter;
        String name = null;
        String toName = null;
        String text = null;
        String userId = null;
        String toUserId = null;
        if (getter != null) {
            // Each value takes the first non-null of two getters: if getReplyUserName returns
            // null, getReplyName's value is used. The ids have one getter each.
            name = first(getter.getReplyUserName(reply), getter.getReplyName(reply));
            toName = getter.getReplyToName(reply);
            text = first(getter.getReplyText(reply), getter.getContent(reply));
            userId = getter.getReplyUserId(reply);
            toUserId = getter.getReplyToUserId(reply);
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        appendName(sb, userId, name);
        // The target part is added only for a non-empty target name. With name "X", target "Y" and
        // text "hi", the row reads X, then the reply_to_fmt string, then Y, then ": hi".
        if (toName != null && !toName.isEmpty()) {
            sb.append(getContext().getString(R.string.reply_to_fmt));
            appendName(sb, toUserId, toName);
        }
        // The separator is always added, so a row with no name starts with ": ".
        sb.append(": ");
        sb.append(text == null ? "" : text);
        row.setText(sb);
        // The mention listener and this list ride on the row as tags under their ids, for code
        // that has only the row to go on.
        row.setTag(R.id.tag_on_at_click_listener, atClickListener);
        row.setTag(R.id.tag_on_reply_list_view, this);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (clickListener != null) {
                    clickListener.onReplyItemClick(ReplyListView.this, v, message, reply);
                }
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener this returns false, so the long press is reported as not
                // handled.
                return longClickListener != null
                        && longClickListener.onReplyLongClick(ReplyListView.this, v, message, reply);
            }
        });
        return row;
    }

    private void appendName(SpannableStringBuilder sb, String userId, String name) {
        // A null name adds neither text nor span; an empty name adds an empty span.
        if (name == null) {
            return;
        }
        int start = sb.length();
        // The span covers exactly the name just appended and is exclusive at both ends, so the
        // text appended after it is not styled as part of the name.
        sb.append(name);
        sb.setSpan(new MentionUtil.MentionSpan(userId, name, nameColor), start, sb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Returns a unless it is null, then b, which may be null too.
     */
    private static String first(String a, String b) {
        return a != null ? a : b;
    }

    /**
     * The texts of a reply. Each value has a plain name; the others are the same value under the
     * name an adapter gives it.
     */
    public interface ReplyTextBinder<T> {
        /**
         * Every getter defaults to null, so an adapter overrides only those it has; buildRow falls
         * back to an empty text and leaves out a missing name.
         */
        default String getReplyText(T reply) {
            return null;
        }

        default String getContent(T reply) {
            return null;
        }

        default String getReplyUserName(T reply) {
            return null;
        }

        default String getReplyName(T reply) {
            return null;
        }

        default String getReplyUserId(T reply) {
            return null;
        }

        default String getReplyToName(T reply) {
            return null;
        }

        default String getReplyToUserId(T reply) {
            return null;
        }

        default String getReplyDate(T reply) {
            return null;
        }

        default List getReplyMedias(T reply) {
            return null;
        }

        default List getReplyAttachments(T reply) {
            return null;
        }
    }

    /**
     * The values of a reply's attachments.
     */
    public interface ReplyNameBinder<T> {
        /** 1 image, 2 video, 3 audio, 0 any other file. */
        default int getFileKind(T attachment) {
            // Zero is the catch-all kind, so an attachment with no override counts as any other
            // file.
            return 0;
        }

        default String getDisplayName(T attachment) {
            return null;
        }

        default String getMediaType(T attachment) {
            return null;
        }

        default boolean isUploading(T attachment) {
            return false;
        }
    }

    public interface ReplyClickListener {
        default void onReplyItemClick(ReplyListView list, View row, Object message, Object reply) {
        }

        default void onReplyAttachmentClick(ReplyListView list, View row, View target, Object message, Object reply) {
        }
    }

    public interface ReplyMoreListener {
        default boolean onReplyLongClick(ReplyListView list, View row, Object message, Object reply) {
            return false;
        }
    }

    public interface ReplyActionListener {
        default void onExpandClick(ReplyListView list, Object message) {
        }
    }

    public interface ReplyAudioListener {
        default void onReplyAudioClick(ReplyListView list, View view, Object attachment) {
        }
    }

    public interface ReplyImageListener {
        default void onReplyImageClick(ReplyListView list, View view, Object image) {
        }
    }

    /**
     * These extend the listener types above with nothing added, so a value of either type can be
     * passed to the same setter.
     */
    public interface OnReplyClickListener extends ReplyClickListener {
    }

    public interface OnReplyLongClickListener extends ReplyMoreListener {
    }

    public interface OnExpandListener extends ReplyActionListener {
    }

    public interface OnMoreListener extends ReplyActionListener {
    }

    public interface OnReplyAudioListener extends ReplyAudioListener {
    }

    public interface OnReplyListener {
    }

    public interface OnReplyUserClickListener {
        void onReplyUserClick(String userId, String name, ReplyListView view);
    }

    /**
     * Adds three methods with no default, so an implementation must supply them on top of the
     * binder's getters.
     */
    public interface ReplyDataProvider<T> extends ReplyTextBinder<T> {
        String getReplyContent(T reply);

        String getReplyToUserName(T reply);

        void onReplyNameClick(Object data, Object item, boolean toUser);
    }

    /**
     * The binder's getters plus one getter an implementation must supply.
     */
    public interface Adapter<T> extends ReplyTextBinder<T> {
        String getReplyContent(T reply);
    }

    public interface AttachmentDataProvider<T> extends ReplyNameBinder<T> {
        default void onReplyAttachmentBind(ReplyListView list, View view, String type, Object message, Object reply) {
        }
    }
}
