/*
 * Reads the rows that belong to already built messages out of content-provider tables and writes
 * them onto those GroupMessage objects in place. Each filler first indexes the messages by msgId.
 * It then reads the rows whose id column is one of the given ids, filtered to userId unless that
 * is null, and groups them per message. Finally it sets a list or count on each matching message,
 * empty or zero when no row matched. fillAttachments queries once per id; fillReplies and
 * fillMembers use a single query over all ids. The many public load* and refresh* names are thin
 * entry points onto the three fillers, optionally followed by a callback that receives the same
 * list only after the fill has returned.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fills the rows that hang off a message (attachments, replies, praises, reads) from the local
 * store into already built {@link GroupMessage} items, and tells an optional listener when done.
 * Each loader takes the ids to read, the table URI and the current user; rows are matched to the
 * messages by msgId.
 */
public final class LoaderListeners {

    /**
     * Positions matter, since rows are read by index: 0 rId, 1 mId, 2 fuId, 3 fun, 4 fua, 5
     * content, 6 cTime, 7 tuId, 8 tuName.
     */
    private static final String[] REPLY_COLUMNS = {"rId", "mId", "fuId", "fun", "fua", "content", "cTime", "tuId", "tuName"};
    /**
     * Read by index as well: 0 msgId, 1 muId, 2 name, 4 pr, which marks a praise.
     */
    private static final String[] MEMBER_COLUMNS = {"msgId", "muId", "name", "avatar", "pr", "status"};

    /**
     * Static helpers only; the private constructor prevents instances.
     */
    private LoaderListeners() {
    }

    /** Told when a message list's attachments are filled. */
    public interface ItemListener {
        /**
         * No-op default, so an implementer overrides it only when it needs to react; the same
         * holds for each callback interface below.
         */
        default void onItemsLoaded(ArrayList<GroupMessage> messages) {
        }
    }

    /** Told when the group rows of a message list are filled. */
    public interface OnLoadErrorListener {
        default void onItemsLoaded(ArrayList<GroupMessage> messages) {
        }
    }

    /** Told when the topic rows (replies) of a message list are filled. */
    public interface OnLoadCompleteListener {
        default void onItemsLoaded(ArrayList<GroupMessage> messages) {
        }
    }

    /**
     * The callback interfaces have identical shapes but are distinct types, and that alone picks
     * the load overload: ReplyCallback fills replies, PraiseCallback fills member rows and
     * MediaCallback fills attachments. A bare null argument would therefore be ambiguous between
     * overloads at compile time.
     */
    public interface ReplyCallback {
        default void onItemsLoaded(ArrayList<GroupMessage> messages) {
        }
    }

    public interface PraiseCallback {
        default void onItemsLoaded(ArrayList<GroupMessage> messages) {
        }
    }

    public interface MediaCallback {
        default void onItemsLoaded(ArrayList<GroupMessage> messages) {
        }
    }

    public interface StatListener {
        default void onItemsLoaded(ArrayList<GroupMessage> messages) {
        }
    }

    public interface UpdateCallback {
        default void onItemsLoaded(ArrayList<GroupMessage> messages) {
        }
    }

    // ---- the fillers ----

    private static HashMap<String, GroupMessage> index(ArrayList<GroupMessage> messages) {
        // Messages that are null or have a null msgId are left out. When two messages share an id,
        // the later one wins and only it gets filled.
        HashMap<String, GroupMessage> map = new HashMap<String, GroupMessage>();
        if (messages != null) {
            for (GroupMessage m : messages) {
                if (m != null && m.getMsgId() != null) {
                    map.put(m.getMsgId(), m);
                }
            }
        }
        return map;
    }

    private static Cursor queryByIds(Context context, Uri uri, String[] columns, String idColumn, String[] ids,
                                     String userId, String order) {
        // The selection starts with the id column and gets an IN clause with one placeholder per
        // id.
        StringBuilder sb = new StringBuilder(idColumn);
        ContentQueries.appendInClause(ids.length, sb);
        // Without a user the arguments are the ids themselves. With one, the user id is added
        // after the ids to match the trailing "AND userId=?"; for example ids {"a","b"} with user
        // "u" give args {"a","b","u"}.
        String[] args = ids;
        if (userId != null) {
            sb.append(" AND userId=?");
            args = new String[ids.length + 1];
            System.arraycopy(ids, 0, args, 0, ids.length);
            args[ids.length] = userId;
        }
        return ContentQueries.queryContentSorted(context, uri, columns, sb.toString(), args, order);
    }

    private static boolean isEmpty(String[] ids, ArrayList<GroupMessage> messages) {
        // Any filler given no ids or no messages returns without touching the store or the
        // messages.
        return ids == null || ids.length == 0 || messages == null || messages.isEmpty();
    }

    /** Sets each message's attachments from the attachment table at uri. */
    public static void fillAttachments(Context context, Uri uri, String[] ids, String userId, ArrayList<GroupMessage> messages) {
        if (isEmpty(ids, messages)) {
            return;
        }
        HashMap<String, GroupMessage> map = index(messages);
        // Runs one attachment query per id. Ids with no matching message are skipped, and a
        // message with no stored attachments gets an empty list instead of null.
        for (String id : ids) {
            GroupMessage m = map.get(id);
            if (m != null) {
                ArrayList<ContentQueries.Attachment> list = ContentQueries.Attachment.queryByMsgIdSorted(context, uri, id, userId);
                m.setAttachments(list != null ? list : new ArrayList<ContentQueries.Attachment>());
            }
        }
    }

    /** Sets each message's replies, oldest first, from the reply table at uri. */
    public static void fillReplies(Context context, Uri uri, String[] ids, String userId, ArrayList<GroupMessage> messages) {
        if (isEmpty(ids, messages)) {
            return;
        }
        HashMap<String, GroupMessage> map = index(messages);
        HashMap<String, ArrayList<GroupMessage.Reply2>> replies = new HashMap<String, ArrayList<GroupMessage.Reply2>>();
        // One query covers every id, and rows come oldest first, so appending them in cursor order
        // keeps each message's replies in time order.
        Cursor c = queryByIds(context, uri, REPLY_COLUMNS, "mId", ids, userId, "cTime ASC");
        try {
            while (c != null && c.moveToNext()) {
                GroupMessage.Reply2 r = new GroupMessage.Reply2();
                r.setId(c.getString(0));
                r.setMessageId(c.getString(1));
                // The sender id and name (columns 2 and 3) and the content (column 5) are each set
                // through two setters on Reply2. Avatar and time (columns 4 and 6) are not copied
                // here.
                r.setFromUserId(c.getString(2));
                r.setUserId(c.getString(2));
                r.setFromUserName(c.getString(3));
                r.setUserName(c.getString(3));
                r.setContent(c.getString(5));
                r.setText(c.getString(5));
                r.setToUserId(c.getString(7));
                r.setToUserName(c.getString(8));
                // Replies are grouped by the mId of the row, which is one of the queried ids, so
                // the later lookup by id finds them.
                ArrayList<GroupMessage.Reply2> list = replies.get(r.getMessageId());
                if (list == null) {
                    list = new ArrayList<GroupMessage.Reply2>();
                    replies.put(r.getMessageId(), list);
                }
                list.add(r);
            }
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            ContentQueries.closeCursor(c);
        }
        // Every message named in ids gets its replies set, and one with no rows gets an empty
        // list, which replaces any replies it held before.
        for (String id : ids) {
            GroupMessage m = map.get(id);
            if (m != null) {
                ArrayList<GroupMessage.Reply2> list = replies.get(id);
                m.setReplies(list != null ? list : new ArrayList<GroupMessage.Reply2>());
            }
        }
    }

    /**
     * Reads the message-member rows at uri: each row is a member who read the message, and those
     * with pr=1 also praised it. Sets the read count and the praises.
     */
    public static void fillMembers(Context context, Uri uri, String[] ids, String userId, ArrayList<GroupMessage> messages) {
        if (isEmpty(ids, messages)) {
            return;
        }
        HashMap<String, GroupMessage> map = index(messages);
        HashMap<String, Integer> reads = new HashMap<String, Integer>();
        HashMap<String, ArrayList<GroupMessage.Praise>> praises = new HashMap<String, ArrayList<GroupMessage.Praise>>();
        // No ordering is requested, so praises follow the order in which the provider returns
        // rows.
        Cursor c = queryByIds(context, uri, MEMBER_COLUMNS, "msgId", ids, userId, null);
        try {
            while (c != null && c.moveToNext()) {
                String msgId = c.getString(0);
                Integer n = reads.get(msgId);
                // Every row counts as one read, whether or not it is a praise.
                reads.put(msgId, n == null ? 1 : n + 1);
                // Only pr equal to 1 counts as a praise. For example, three rows for "m1" with one
                // pr=1 give read count 3 and one praise.
                if (c.getInt(4) == 1) {
                    GroupMessage.Praise p = new GroupMessage.Praise();
                    p.setUserId(c.getString(1));
                    p.setUserName(c.getString(2));
                    ArrayList<GroupMessage.Praise> list = praises.get(msgId);
                    if (list == null) {
                        list = new ArrayList<GroupMessage.Praise>();
                        praises.put(msgId, list);
                    }
                    list.add(p);
                }
            }
        } finally {
            ContentQueries.closeCursor(c);
        }
        for (String id : ids) {
            GroupMessage m = map.get(id);
            if (m != null) {
                Integer n = reads.get(id);
                // A message with no rows gets read count 0 and an empty praise list, so earlier
                // values are always overwritten.
                m.setReadCount(n != null ? n : 0);
                ArrayList<GroupMessage.Praise> list = praises.get(id);
                m.setPraises(list != null ? list : new ArrayList<GroupMessage.Praise>());
            }
        }
    }

    /**
     * Read by index: 0 msgId, 1 fuId, 2 fun, 3 fua, 4 content, 5 cTime as a long, 6 type, 7
     * status.
     */
    private static final String[] MESSAGE_COLUMNS = {"msgId", "fuId", "fun", "fua", "content", "cTime", "type", "status"};

    /**
     * The stored message of a site (its group's message table, or uri when given), with its
     * attachments, or null when it is not stored.
     */
    public static GroupMessage querySiteMessage(Context context, Uri uri, String siteId, String msgId, String userId) {
        // A null uri falls back to the group's table built from siteId. Null is returned when no
        // table results or msgId is empty.
        Uri table = uri != null ? uri : MessageManager.buildGroupUri(siteId);
        if (table == null || StringUtils.isEmpty(msgId)) {
            return null;
        }
        Cursor c = ContentQueries.queryContent(context, table, MESSAGE_COLUMNS, "msgId=? AND userId=?",
                new String[]{msgId, userId});
        GroupMessage m = null;
        try {
            // Only the first matching row is used; when there is none, m stays null and no
            // attachments are read.
            if (ContentQueries.moveToFirst(c)) {
                m = new GroupMessage();
                m.setMsgId(c.getString(0));
                m.setFromUserId(c.getString(1));
                m.setFromUserName(c.getString(2));
                m.setFromUserAvatar(c.getString(3));
                m.setContent(c.getString(4));
                m.setCreateTime(c.getLong(5));
                m.setType(c.getString(6));
                m.setStatus(c.getString(7));
            }
        } finally {
            ContentQueries.closeCursor(c);
        }
        if (m != null) {
            ArrayList<GroupMessage> list = new ArrayList<GroupMessage>();
            list.add(m);
            // Attachments always come from the media table, whatever uri was passed, and go
            // through fillAttachments on a one-item list.
            fillAttachments(context, cn.soldalix.groups.logic.content.ContentUris2.MediaTable.CONTENT_URI,
                    new String[]{msgId}, userId, list);
        }
        return m;
    }

    // ---- the names the screens and loaders call ----

    /** Sorts a message's attachments into its pictures, its voices and its other files. */
    public static void splitMedia(GroupMessage m, java.util.List<ContentQueries.Attachment> attachments) {
        ArrayList<ContentQueries.Attachment> images = new ArrayList<>(), audios = new ArrayList<>(), files = new ArrayList<>();
        // With null attachments the loop walks the new, empty files list, so all three lists are
        // set empty. A type other than "photo" or "audio", including null, lands in files.
        for (ContentQueries.Attachment a : attachments != null ? attachments : files) {
            ("photo".equals(a.getType()) ? images : "audio".equals(a.getType()) ? audios : files).add(a);
        }
        m.setImages(images);
        m.setAudios(audios);
        // This overwrites the message's attachments with the non-picture, non-voice files only.
        m.setAttachments(files);
    }

    public static void load(Context context, Uri uri, String[] ids, String userId, ArrayList<GroupMessage> messages,
                            ReplyCallback callback) {
        // Replaces the replies outright; use the overload with replace to keep earlier ones.
        fillReplies(context, uri, ids, userId, messages);
        if (callback != null) {
            callback.onItemsLoaded(messages);
        }
    }

    /** Replies still waiting to be sent (the send table), added to the stored ones unless replace. */
    public static void load(Context context, Uri uri, String[] ids, String userId, boolean replace,
                            ArrayList<GroupMessage> messages, ReplyCallback callback) {
        if (isEmpty(ids, messages)) {
            return;
        }
        // Unless replace is set, this snapshots the current replies of the messages named in ids
        // before fillReplies overwrites them.
        HashMap<String, ArrayList<GroupMessage.Reply2>> before = new HashMap<String, ArrayList<GroupMessage.Reply2>>();
        if (!replace) {
            for (GroupMessage m : messages) {
                if (m != null && m.getReplies() != null && java.util.Arrays.asList(ids).contains(m.getMsgId())) {
                    before.put(m.getMsgId(), new ArrayList<GroupMessage.Reply2>(m.getReplies()));
                }
            }
        }
        fillReplies(context, uri, ids, userId, messages);
        // Each snapshotted message ends up with its earlier replies first, then the rows read now.
        // Two earlier replies plus three stored rows give five, with no check for rows present in
        // both.
        for (GroupMessage m : messages) {
            ArrayList<GroupMessage.Reply2> old = m != null ? before.get(m.getMsgId()) : null;
            if (old != null) {
                old.addAll(m.getReplies());
                m.setReplies(old);
            }
        }
        if (callback != null) {
            callback.onItemsLoaded(messages);
        }
    }

    /** Replies (when withReplies) and attachments (when withMedia) of the messages. */
    public static void load(Context context, Uri uri, String[] ids, String userId, ArrayList<GroupMessage> messages,
                            boolean withReplies, ReplyCallback replyCallback, boolean withMedia, MediaCallback mediaCallback) {
        if (withReplies) {
            // Replies come from uri.
            load(context, uri, ids, userId, messages, replyCallback);
        }
        if (withMedia) {
            // Media always come from the media table, whatever uri is. This goes to the
            // MediaCallback overload, so the attachments are also split into pictures, voices and
            // files.
            load(context, cn.soldalix.groups.logic.content.ContentUris2.MediaTable.CONTENT_URI, ids, userId, messages, mediaCallback);
        }
    }

    public static void load(Context context, Uri uri, String[] ids, String userId, ArrayList<GroupMessage> messages,
                            PraiseCallback callback) {
        // Fills read counts and praises, then calls back.
        fillMembers(context, uri, ids, userId, messages);
        if (callback != null) {
            callback.onItemsLoaded(messages);
        }
    }

    public static void load(Context context, Uri uri, String[] ids, String userId, ArrayList<GroupMessage> messages) {
        // Same fill as the PraiseCallback overload, without a callback.
        fillMembers(context, uri, ids, userId, messages);
    }

    public static void load(Context context, Uri uri, String[] ids, String userId, ArrayList<GroupMessage> messages,
                            MediaCallback callback) {
        fillAttachments(context, uri, ids, userId, messages);
        // A message's page shows its pictures and voices apart from its files, as its card does.
        for (GroupMessage m : messages != null ? messages : new ArrayList<GroupMessage>()) {
            // fillAttachments has just set each message's list, so the split starts from fresh
            // rows. A null element in messages would reach splitMedia here.
            splitMedia(m, m.getAttachments());
        }
        if (callback != null) {
            callback.onItemsLoaded(messages);
        }
    }

    public static void refresh(Context context, Uri uri, String[] ids, String userId, ArrayList<GroupMessage> messages) {
        // Alias of fillMembers for refreshing read counts and praises.
        fillMembers(context, uri, ids, userId, messages);
    }

    /** The stored replies of one message as transport replies, oldest first (newest first if desc). */
    public static ArrayList<Reply> loadReplies(Context context, Uri uri, String msgId, String userId, boolean desc) {
        // Never returns null: an empty msgId gives an empty list without a query.
        ArrayList<Reply> list = new ArrayList<Reply>();
        if (StringUtils.isEmpty(msgId)) {
            return list;
        }
        // Only the sort direction changes with desc; the selection and the user filter match
        // fillReplies.
        Cursor c = queryByIds(context, uri, REPLY_COLUMNS, "mId", new String[]{msgId}, userId, desc ? "cTime DESC" : "cTime ASC");
        try {
            while (c != null && c.moveToNext()) {
                Reply r = new Reply();
                r.setLocalId(c.getString(0));
                // Sender and reply-to ids are stored as text and converted through toLong, so a
                // value that is not numeric becomes null. Column 6 is kept as the raw string for
                // the create time.
                r.setFromUserId(toLong(c.getString(2)));
                r.setUserName(c.getString(3));
                r.setFromUserAvatar(c.getString(4));
                r.setContent(c.getString(5));
                r.setCreateTime(c.getString(6));
                r.setReplyToId(toLong(c.getString(7)));
                list.add(r);
            }
        } finally {
            ContentQueries.closeCursor(c);
        }
        return list;
    }

    private static Long toLong(String s) {
        try {
            // "12" gives 12L, while null or "x" gives null rather than throwing.
            return s != null ? Long.valueOf(s) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static void loadReplies(Context context, Uri uri, String[] ids, String userId, boolean replace,
                                   ArrayList<GroupMessage> messages, ReplyCallback callback) {
        // Alias of the replace-aware reply load.
        load(context, uri, ids, userId, replace, messages, callback);
    }

    public static void loadAttachments(Context context, Uri uri, String[] ids, String userId,
                                       ArrayList<GroupMessage> messages, ItemListener listener) {
        // Goes through loadMediaData: attachments only, with no split into pictures and voices,
        // then the listener.
        loadMediaData(context, uri, ids, userId, messages, listener);
    }

    public static void loadMediaData(Context context, Uri uri, String[] ids, String userId,
                                     ArrayList<GroupMessage> messages, ItemListener listener) {
        // Unlike the MediaCallback load, the attachments stay in a single list here.
        fillAttachments(context, uri, ids, userId, messages);
        if (listener != null) {
            listener.onItemsLoaded(messages);
        }
    }

    public static void loadItems(Context context, Uri uri, String[] ids, String userId,
                                 ArrayList<GroupMessage> messages, ItemListener listener) {
        // Same as loadMediaData.
        loadMediaData(context, uri, ids, userId, messages, listener);
    }

    public static void loadMessages(Context context, Uri uri, String[] ids, String userId,
                                    ArrayList<GroupMessage> messages, ItemListener listener) {
        // Same as loadMediaData.
        loadMediaData(context, uri, ids, userId, messages, listener);
    }

    public static void updateMessages(Context context, Uri uri, String[] ids, String userId,
                                      ArrayList<GroupMessage> messages, UpdateCallback callback) {
        // Attachments only, followed by the update callback.
        fillAttachments(context, uri, ids, userId, messages);
        if (callback != null) {
            callback.onItemsLoaded(messages);
        }
    }

    public static void refreshItems(Context context, Uri uri, String[] ids, String userId, ArrayList<GroupMessage> messages) {
        // This and the following read, stat, tag and sign loaders all run fillMembers, setting
        // read counts and praises.
        fillMembers(context, uri, ids, userId, messages);
    }

    public static void loadReadStates(Context context, Uri uri, String[] ids, String userId, ArrayList<GroupMessage> messages) {
        fillMembers(context, uri, ids, userId, messages);
    }

    public static void loadReadData(Context context, Uri uri, String[] ids, String userId, ArrayList<GroupMessage> messages) {
        fillMembers(context, uri, ids, userId, messages);
    }

    public static void loadStats(Context context, Uri uri, String[] ids, String userId,
                                 ArrayList<GroupMessage> messages, StatListener listener) {
        // Read counts and praises first, then the listener.
        fillMembers(context, uri, ids, userId, messages);
        if (listener != null) {
            listener.onItemsLoaded(messages);
        }
    }

    public static void loadMessageStats(Context context, Uri uri, String[] ids, String userId, ArrayList<GroupMessage> messages) {
        fillMembers(context, uri, ids, userId, messages);
    }

    public static void loadMessageItems(Context context, Uri uri, String[] ids, String userId, ArrayList<GroupMessage> messages) {
        // Attachments only, with no split and no callback.
        fillAttachments(context, uri, ids, userId, messages);
    }

    public static void loadTagData(Context context, Uri uri, String[] ids, String userId, ArrayList<GroupMessage> messages) {
        fillMembers(context, uri, ids, userId, messages);
    }

    public static void loadSignData(Context context, Uri uri, String[] ids, String userId, ArrayList<GroupMessage> messages) {
        fillMembers(context, uri, ids, userId, messages);
    }

    public static void loadMessageRecords(Context context, Uri uri, String[] ids, String userId, ArrayList<GroupMessage> messages) {
        // This and loadDmRecords replace replies outright, as fillReplies does.
        fillReplies(context, uri, ids, userId, messages);
    }

    public static void loadDmRecords(Context context, Uri uri, String[] ids, String userId, ArrayList<GroupMessage> messages) {
        fillReplies(context, uri, ids, userId, messages);
    }

    public static void loadDmData(Context context, Uri uri, String[] ids, String userId,
                                  ArrayList<GroupMessage> messages, ReplyCallback callback) {
        // Reply fill followed by the callback, through the ReplyCallback overload.
        load(context, uri, ids, userId, messages, callback);
    }

    /** The group rows (replies within the group) of the messages; keeps earlier rows unless replace. */
    public static void loadGroupData(Context context, Uri uri, String[] ids, String userId, boolean replace,
                                     ArrayList<GroupMessage> messages, OnLoadErrorListener listener) {
        // Passes a null callback to the reply load, then tells the listener itself.
        load(context, uri, ids, userId, replace, messages, null);
        if (listener != null) {
            listener.onItemsLoaded(messages);
        }
    }

    /**
     * The topic rows (replies) of the messages. With filter set, the messages whose ids are in
     * filterIds keep no replies.
     */
    public static void loadTopicData(Context context, Uri uri, String[] ids, String userId, ArrayList<GroupMessage> messages,
                                     boolean replace, OnLoadCompleteListener listener, boolean filter, ArrayList<String> filterIds) {
        load(context, uri, ids, userId, replace, messages, null);
        // The filter runs after loading, so replies just read for a filtered id are dropped.
        // Nothing happens when filter is false or filterIds is null.
        if (filter && filterIds != null && messages != null) {
            for (GroupMessage m : messages) {
                if (m != null && filterIds.contains(m.getMsgId())) {
                    m.setReplies(new ArrayList<GroupMessage.Reply2>());
                }
            }
        }
        if (listener != null) {
            listener.onItemsLoaded(messages);
        }
    }

    public static void loadTopicDetails(Context context, Uri uri, String[] ids, String userId,
                                        ArrayList<GroupMessage> messages, OnLoadCompleteListener listener) {
        // Unlike loadTopicData, this fills attachments rather than replies.
        fillAttachments(context, uri, ids, userId, messages);
        if (listener != null) {
            listener.onItemsLoaded(messages);
        }
    }

    public static void loadItemsWithFlag(Context context, Uri uri, String[] ids, Object avatarView, boolean replace,
                                         ArrayList<GroupMessage> messages, ReplyCallback callback) {
        // avatarView is not used. The null user drops the userId condition, so reply rows of every
        // user for these ids are read.
        load(context, uri, ids, null, replace, messages, callback);
    }

    public static void loadItemsWithCallback(Context context, Uri uri, String[] ids, Object avatarView,
                                             ArrayList<GroupMessage> messages, PraiseCallback callback) {
        // Also queries with no user filter, so member rows of every user count toward reads and
        // praises.
        load(context, uri, ids, null, messages, callback);
    }
}
