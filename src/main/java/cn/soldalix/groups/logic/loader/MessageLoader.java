/*
 * Builds a selection from the group number, user, type filter, status and anchor time, and reads
 * at most PAGE_SIZE rows, newest first, into MessageItem cards. It then drops the cards the filter
 * callback rejects and fills in attachments and replies for the cards that remain. The count and
 * load callbacks get that final list inside loadInBackground, before it is delivered. The result
 * is cached and handed out again on each start, and an observer on the group's message URI and the
 * media table forces reloads; it is registered on the first start and removed on reset. The static
 * fill helpers work on any card list, indexed by message id.
 */
package cn.soldalix.groups.logic.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.MessageQuery;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.MessageItem;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Loads one page of a group's message cards from the group's message table, newest first: the
 * messages at or before the anchor time, of the chosen types, not deleted or hidden. It reloads
 * when the group's messages, attachments or replies change, and reports to the screen through the
 * {@link MessageQuery} callbacks.
 */
public class MessageLoader extends BaseMessageLoader<ArrayList<MessageItem>> {

    /**
     * Used as the LIMIT of the page query.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Read by position: the indexes 0 to 14 in loadInBackground follow this order, so a column can
     * be added or moved only together with those reads.
     */
    private static final String[] PROJECTION = {"msgId", "fuId", "fun", "fua", "content", "cTime", "type", "title", "ex", "gNo", "et", "cId", "status", "tName", "cName"};
    /**
     * Read by position in fillRelations: column 0 groups rows by message, and columns 2 to 4 fill
     * the reply.
     */
    private static final String[] REPLY_PROJECTION = {"mId", "rId", "fuId", "fun", "content"};

    private final String groupId;
    private final String groupNumber;
    private final String userId;
    private final boolean notCourseType;
    private final boolean loadEnabled;
    private final boolean notGroupFive;
    private final boolean notCourseOrDraft;
    private final boolean countEnabled;
    /**
     * When MessageManager.buildGroupUri gives null, loading returns an empty list and no message
     * observer is registered.
     */
    private final Uri messageUri;

    /**
     * When true, a start whose cached page is empty queries again rather than keeping the empty
     * result.
     */
    private boolean refreshEnabled = true;
    private String[] types;
    private String[] extraTypes;
    private String anchorId;
    /**
     * -1 means no anchor: the query has no time bound and returns the newest page.
     */
    private long anchorTime = -1L;
    private MessageQuery.CountCallback countCallback;
    private MessageQuery.FilterCallback filterCallback;
    private MessageQuery.LoadCallback loadCallback;
    private ArrayList<MessageItem> data;
    private Loader.ForceLoadContentObserver observer;

    public MessageLoader(Context context, String groupId, String groupNumber, String userId, boolean notCourseType,
                         boolean loadEnabled, boolean notGroupFive, boolean notCourseOrDraft, boolean countEnabled) {
        super(context);
        this.groupId = groupId;
        this.groupNumber = groupNumber;
        this.userId = userId;
        this.notCourseType = notCourseType;
        this.loadEnabled = loadEnabled;
        this.notGroupFive = notGroupFive;
        this.notCourseOrDraft = notCourseOrDraft;
        this.countEnabled = countEnabled;
        this.messageUri = MessageManager.buildGroupUri(groupNumber);
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }

    /** Only these types are loaded (none: every type but the excluded ones). */
    public void setTypes(String[] types) {
        this.types = types;
    }

    /** These types are left out. */
    public void setExtraTypes(String[] extraTypes) {
        this.extraTypes = extraTypes;
    }

    /** The page ends at this message and time; a time below 0 loads the newest page. */
    public void setAnchor(String messageId, long time) {
        this.anchorId = messageId;
        this.anchorTime = time;
    }

    public void setListener(MessageQuery.CountCallback callback) {
        this.countCallback = callback;
    }

    public void setListener(MessageQuery.FilterCallback callback) {
        this.filterCallback = callback;
    }

    public void setListener(MessageQuery.LoadCallback callback) {
        this.loadCallback = callback;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    @Override
    public ArrayList<MessageItem> loadInBackground() {
        ArrayList<MessageItem> items = new ArrayList<MessageItem>();
        // Without loading enabled, a group number or a table URI, an empty list is returned
        // without a query and without calling any callback.
        if (!loadEnabled || StringUtils.isEmpty(groupNumber) || messageUri == null) {
            return items;
        }
        // Example: group g1, user u1, no types and anchor 1000 give gNo=? AND userId=? AND (status
        // IS NULL OR status NOT IN ('d','h')) AND cTime<=? with the arguments g1, u1, 1000.
        // Arguments are added in the order of their placeholders, so the type clause has to go
        // between the user and the time.
        StringBuilder sb = new StringBuilder("gNo=? AND userId=?");
        ArrayList<String> args = new ArrayList<String>();
        args.add(groupNumber);
        args.add(userId);
        appendTypes(sb, args);
        // Rows with a null status are kept explicitly, because NOT IN alone would drop them.
        sb.append(" AND (status IS NULL OR status NOT IN ('d','h'))");
        // Only the time bounds the page; <= means a page anchored at a message's time includes
        // that message and any others with the same time.
        if (anchorTime >= 0) {
            sb.append(" AND cTime<=?");
            args.add(String.valueOf(anchorTime));
        }
        // The LIMIT is carried in the sort order string, so this depends on the provider putting
        // the sort order as-is at the end of its SQL.
        Cursor c = ContentQueries.queryContentSorted(getContext(), messageUri, PROJECTION, sb.toString(),
                args.toArray(new String[args.size()]), "cTime DESC LIMIT " + PAGE_SIZE);
        try {
            while (c != null && c.moveToNext()) {
                MessageItem item = new MessageItem();
                item.setMsgId(c.getString(0));
                item.setFromUserId(c.getString(1));
                item.setFromUserName(c.getString(2));
                item.setFromUserAvatar(c.getString(3));
                item.setContent(c.getString(4));
                item.setCreateTime(c.getLong(5));
                item.setType(c.getString(6));
                item.setTitle(c.getString(7));
                item.setExtension(c.getString(8));
                item.setGroupNumber(c.getString(9));
                item.setExtensionType(c.getString(10));
                item.setCategoryId(c.getString(11));
                item.setStatus(c.getString(12));
                item.setTypeName(c.getString(13));
                item.setCategoryName(c.getString(14));
                // userId is not read from a column; the loader's user is set on every card,
                // matching the userId=? condition.
                item.setUserId(userId);
                items.add(item);
            }
        } finally {
            ContentQueries.closeCursor(c);
        }
        // Filtering runs after the LIMIT, so a page can hold fewer than PAGE_SIZE cards even when
        // older messages remain.
        if (filterCallback != null) {
            Iterator<MessageItem> it = items.iterator();
            while (it.hasNext()) {
                if (!filterCallback.acceptMessage(it.next())) {
                    it.remove();
                }
            }
        }
        if (!items.isEmpty()) {
            String[] ids = new String[items.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = items.get(i).getMsgId();
            }
            fillAttachments(getContext(), ContentUris2.MediaTable.CONTENT_URI, ids, userId, items, null);
            fillReplies(getContext(), MessageManager.getReplyUri(groupNumber), ids, userId, items, null);
        }
        // The count is that of the filtered page, at most PAGE_SIZE.
        if (countEnabled && countCallback != null) {
            countCallback.onMessageCount(items.size());
        }
        // The listener gets the same list object that is returned and later delivered.
        if (loadCallback != null) {
            loadCallback.onMessagesRead(items);
        }
        return items;
    }

    /**
     * types takes precedence over extraTypes when both are set. Exclusions are written as NOT IN
     * (...) OR type IS NULL, because NULL NOT IN (...) is not true in SQL and would drop untyped
     * rows. Each type adds one bound argument.
     */
    private void appendTypes(StringBuilder sb, ArrayList<String> args) {
        if (types != null && types.length > 0) {
            sb.append(" AND type");
            ContentQueries.appendInClause(types.length, sb);
            for (String t : types) {
                args.add(t);
            }
        } else if (extraTypes != null && extraTypes.length > 0) {
            sb.append(" AND (type NOT");
            ContentQueries.appendInClause(extraTypes.length, sb);
            sb.append(" OR type IS NULL)");
            for (String t : extraTypes) {
                args.add(t);
            }
        }
    }

    @Override
    protected void onStartLoading() {
        // Created and registered once, on the first start, and kept through stops until onReset; a
        // change while stopped is recorded and seen by takeContentChanged on the next start.
        if (observer == null) {
            observer = new Loader.ForceLoadContentObserver();
            ContentResolver resolver = getContext().getContentResolver();
            if (messageUri != null) {
                resolver.registerContentObserver(messageUri, true, observer);
            }
            resolver.registerContentObserver(ContentUris2.MediaTable.CONTENT_URI, true, observer);
        }
        if (data != null) {
            deliverResult(data);
        }
        // && binds tighter than ||, and data is non-null by the third test, so data.isEmpty()
        // cannot throw.
        if (data == null || takeContentChanged() || refreshEnabled && data.isEmpty()) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(ArrayList<MessageItem> result) {
        if (isReset()) {
            return;
        }
        // A result after reset is dropped; otherwise it becomes the cache for the next start and
        // reaches the client only while started.
        data = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Stops any load, drops the cache and unregisters the observer, so the next start
        // registers a new one and queries anew.
        super.onReset();
        onStopLoading();
        data = null;
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    // ---- filling the cards of a message list ----

    /** Told when attachments were filled. */
    public interface AttachmentCallback {
        /**
         * The callbacks have empty defaults, so a listener implements only the step it needs.
         */
        default void onAttachmentsLoaded(ArrayList<MessageItem> items) {
        }
    }

    /** Told when extensions were filled. */
    public interface ExtensionCallback {
        default void onExtensionsLoaded(ArrayList<MessageItem> items) {
        }
    }

    /** Told when replies were filled. */
    public interface ReplyCallback {
        default void onRepliesLoaded(ArrayList<MessageItem> items) {
        }
    }

    /**
     * Null cards and cards without an id are left out; when two cards share an id the later one
     * wins, and only that one gets filled.
     */
    private static HashMap<String, MessageItem> index(ArrayList<MessageItem> items) {
        HashMap<String, MessageItem> map = new HashMap<String, MessageItem>();
        if (items != null) {
            for (MessageItem item : items) {
                if (item != null && item.getMsgId() != null) {
                    map.put(item.getMsgId(), item);
                }
            }
        }
        return map;
    }

    /** Sets each card's attachments from the attachment table at uri. */
    public static void fillAttachments(Context context, Uri uri, String[] ids, String userId, ArrayList<MessageItem> items,
                                       AttachmentCallback callback) {
        if (ids == null || items == null) {
            return;
        }
        HashMap<String, MessageItem> map = index(items);
        // One query per id. Ids without a card are skipped, and each matched card gets a list,
        // empty when the query yields null, so its attachments are not null afterwards.
        for (String id : ids) {
            MessageItem item = map.get(id);
            if (item != null) {
                ArrayList<ContentQueries.Attachment> list = ContentQueries.Attachment.queryByMsgIdSorted(context, uri, id, userId);
                item.setAttachments(list != null ? list : new ArrayList<ContentQueries.Attachment>());
            }
        }
        if (callback != null) {
            callback.onAttachmentsLoaded(items);
        }
    }

    /** Sets each card's replies from the reply table at uri. */
    public static void fillReplies(Context context, Uri uri, String[] ids, String userId, ArrayList<MessageItem> items,
                                   ReplyCallback callback) {
        fillRelations(context, uri, ids, userId, false, items, callback);
    }

    /**
     * The extension rows of the cards live in the group's extension table, which the message
     * manager writes and the card reads itself; here the listener is told the cards are ready.
     */
    public static void fillExtensions(Context context, Uri uri, String[] ids, String userId, ArrayList<MessageItem> items,
                                      ExtensionCallback callback) {
        // The cards are left unchanged; only the callback, when given, is called.
        if (callback != null) {
            callback.onExtensionsLoaded(items);
        }
    }

    /**
     * The related rows (the group's relation table) are read by the card when it binds; nothing
     * is copied into the items.
     */
    public static void fillRelatedItems(Context context, Uri uri, String[] ids, String userId, ArrayList<MessageItem> items) {
    }

    /**
     * Sets each card's replies from the reply table at uri.
     */
    public static void fillRelations(Context context, Uri uri, String[] ids, String userId, boolean details,
                                     ArrayList<MessageItem> items, ReplyCallback callback) {
        // A null or empty id array, null items or a null uri return at once, without a query and
        // without calling the callback.
        if (ids == null || ids.length == 0 || items == null || uri == null) {
            return;
        }
        HashMap<String, MessageItem> map = index(items);
        HashMap<String, ArrayList<MessageItem.ReplyItem>> replies = new HashMap<String, ArrayList<MessageItem.ReplyItem>>();
        // One query covers all ids: the arguments are the ids in order, then the user id, matching
        // mId IN (...) AND userId=?; three ids give id1, id2, id3, userId.
        StringBuilder sb = new StringBuilder("mId");
        ContentQueries.appendInClause(ids.length, sb);
        sb.append(" AND userId=?");
        String[] args = new String[ids.length + 1];
        System.arraycopy(ids, 0, args, 0, ids.length);
        args[ids.length] = userId;
        // Rows are appended to their message's list in cursor order, so ascending cTime puts each
        // card's replies oldest first.
        Cursor c = ContentQueries.queryContentSorted(context, uri, REPLY_PROJECTION, sb.toString(), args, "cTime ASC");
        try {
            while (c != null && c.moveToNext()) {
                MessageItem.ReplyItem r = new MessageItem.ReplyItem();
                r.setFromUserId(c.getString(2));
                r.setUserId(c.getString(2));
                r.setUserName(c.getString(3));
                r.setContent(c.getString(4));
                ArrayList<MessageItem.ReplyItem> list = replies.get(c.getString(0));
                if (list == null) {
                    list = new ArrayList<MessageItem.ReplyItem>();
                    replies.put(c.getString(0), list);
                }
                list.add(r);
            }
        } finally {
            ContentQueries.closeCursor(c);
        }
        // Each card whose id was asked for gets a list, empty when it has no replies.
        for (String id : ids) {
            MessageItem item = map.get(id);
            if (item != null) {
                ArrayList<MessageItem.ReplyItem> list = replies.get(id);
                // Its replies; its replyCount holds the read count (rc) that the message's page reads.
                item.setReplyItems(list != null ? list : new ArrayList<MessageItem.ReplyItem>());
            }
        }
        if (callback != null) {
            callback.onRepliesLoaded(items);
        }
    }

    /** Replies (when withReplies) and attachments (when withMedia) of the cards. */
    public static void fillReplyDetails(Context context, Uri uri, String[] ids, String userId, ArrayList<MessageItem> items,
                                        boolean withReplies, ReplyCallback replyCallback,
                                        boolean withMedia, AttachmentCallback attachmentCallback) {
        // Replies come from uri while attachments always come from the media table, whatever uri
        // is; each callback runs after its own step, replies first.
        if (withReplies) {
            fillRelations(context, uri, ids, userId, true, items, replyCallback);
        }
        if (withMedia) {
            fillAttachments(context, ContentUris2.MediaTable.CONTENT_URI, ids, userId, items, attachmentCallback);
        }
    }
}
