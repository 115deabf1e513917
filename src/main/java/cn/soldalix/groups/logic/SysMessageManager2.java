/*
 * Removes locally stored copies of messages for one user by turning each message into
 * content-provider deletes and applying them as one batch. getInstance offers a shared instance
 * through double-checked locking, and deleteMessages synchronizes on the instance it runs on. Each
 * message takes one of two paths, chosen by whether its parent id equals its original id. Many
 * delete targets are per-group tables whose URIs and names come from MessageManager. The boolean
 * result only reports whether the batch call threw.
 */
package cn.soldalix.groups.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.content.DbHelper;
import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.utils.DbUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SysMessageManager2 extends BaseManager {

    /**
     * Volatile, so a thread that sees a non-null value in the unlocked check also sees the fully
     * built manager; the context of the first caller is the one kept.
     */
    private static volatile SysMessageManager2 instance;

    public SysMessageManager2(Context context) {
        super(context);
    }

    public static SysMessageManager2 getInstance(Context context) {
        if (null == instance) {
            synchronized (SysMessageManager.class) {
                if (null == instance) {
                    instance = new SysMessageManager2(context);
                }
            }
        }
        return instance;
    }

    public boolean deleteMessages(List<Message> list, String userId) {
        // Locks this instance only, so managers built directly with the public constructor do not
        // share the lock.
        synchronized (this) {

            // Null or empty input counts as success with no database work.
            if (list == null || list.isEmpty()) {
               return true;
            }

            long ts = SystemClock.uptimeMillis();
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            ArrayList<String> saveMsgIds = new ArrayList<String>();
            ArrayList<String> saveSenderMsgIds = new ArrayList<String>();
            for (Message s : list) {
                Long messageId = s.getParentId();
                Long senderMsgId = s.getOriginalId();
                String groupId = s.getGroupIdValue();
                String type = s.getType();

                // Messages lacking a group id, parent id or original id are skipped silently; they
                // add no operations and do not change the return value.
                if (StringUtils.isEmpty(groupId) || messageId == null || senderMsgId == null) {
                    continue;
                }

                // Equal ids, for example parent 42 and original 42, take this path and match rows
                // by pMsgId. Ids 42 and 57 take the else path and match by smId and rId instead.
                if (messageId.equals(senderMsgId)) {
                    SQLiteDatabase database = DbHelper.getInstance(getContext()).getWritableDatabase();
                    // The subquery below puts the group's notify table name straight into the SQL,
                    // because SQL cannot bind a table name as a parameter. If that table were
                    // missing the statement would fail, so the message-table delete is added only
                    // when the table exists.
                    boolean tableExits = database != null && DbUtil.tableExists(database, MessageManager.getNotifyKey(groupId));
                    if (tableExits) {
                        //从消息记录中删除
                        final String deleteMsgInMsgTable =
                                new StringBuilder("userId=? AND gno=? AND msgId IN (SELECT msgId FROM ")
                                        .append(MessageManager.getNotifyKey(groupId))
                                        .append(" WHERE userId=? AND pMsgId=?)")
                                        .toString();
                        operations.add(ContentProviderOperation.newDelete(ContentUris2.MessageTable.uri).withSelection(deleteMsgInMsgTable, new String[]{userId, groupId, userId, String.valueOf(senderMsgId)}).build());
                    }
                    //从话题中删除
                    operations.add(ContentProviderOperation.newDelete(MessageManager.buildTopicUri(groupId)).withSelection("userId=? AND pMsgId=?", new String[]{userId, String.valueOf(senderMsgId)}).build());
                    // Only type "3" messages also clear reply, media, member, read, sign and group
                    // rows; other types stop at the message and topic deletes.
                    if ("3".equals(type)) {
                        //从回执中删除
                        operations.add(ContentProviderOperation.newDelete(MessageManager.getReplyUri(groupId)).withSelection("userId=? AND mId=?", new String[]{userId, String.valueOf(messageId)}).build());
                        //从多媒体中删除
                        operations.add(ContentProviderOperation.newDelete(ContentUris2.MediaTable.uri).withSelection("userId=? AND msgId=?", new String[]{userId, String.valueOf(senderMsgId)}).build());
                        operations.add(ContentProviderOperation.newDelete(MessageManager.getMemberTopicUri(groupId)).withSelection("userId=? AND msgId=?", new String[]{userId, String.valueOf(senderMsgId)}).build());
                        operations.add(ContentProviderOperation.newDelete(MessageManager.getMemberUri(groupId)).withSelection("userId=? AND msgId=?", new String[]{userId, String.valueOf(senderMsgId)}).build());
                        //从阅读信息中删除
                        operations.add(ContentProviderOperation.newDelete(ContentUris2.MessageReadTable.uri).withSelection("userId=? AND msgId=?", new String[]{userId, String.valueOf(senderMsgId)}).build());
                        operations.add(ContentProviderOperation.newDelete(ContentUris2.MessageSignTable.uri).withSelection("userId=? AND msgId=?", new String[]{userId, String.valueOf(senderMsgId)}).build());
                        //按父消息id和消息id两个条件删除
                        operations.add(ContentProviderOperation.newDelete(MessageManager.buildGroupUri(groupId)).withSelection("userId =? AND gNo=? AND pMsgId=?", new String[]{userId, groupId, String.valueOf(messageId)}).build());
                        operations.add(ContentProviderOperation.newDelete(MessageManager.buildGroupUri(groupId)).withSelection("userId =? AND gNo=? AND msgId=?", new String[]{userId, groupId, String.valueOf(messageId)}).build());
                    }
                    saveMsgIds.add(String.valueOf(messageId));
                } else {
                    final String deleteMsgInMsgTable =
                            new StringBuilder("userId=? AND gno=? AND msgId IN (SELECT msgId FROM ")
                                    .append(MessageManager.getNotifyKey(groupId))
                                    .append(" WHERE userId=? AND smId=?)")
                                    .toString();
                    //从消息中删除
                    SQLiteDatabase database = DbHelper.getInstance(getContext()).getWritableDatabase();
                    // Same table-existence check as above, guarding the smId subquery.
                    if (database != null && DbUtil.tableExists(database, MessageManager.getNotifyKey(groupId))) {
                        operations.add(ContentProviderOperation.newDelete(ContentUris2.MessageTable.uri).withSelection(deleteMsgInMsgTable, new String[]{userId, groupId, userId, String.valueOf(senderMsgId)}).build());
                    }
                    //从话题中删除
                    operations.add(ContentProviderOperation.newDelete(MessageManager.buildTopicUri(groupId)).withSelection("userId=? AND smId=?", new String[]{userId, String.valueOf(senderMsgId)}).build());
                    //从回执中删除
                    operations.add(ContentProviderOperation.newDelete(MessageManager.getReplyUri(groupId)).withSelection("userId=? AND rId=?",
                            new String[]{userId, String.valueOf(senderMsgId)}).build());
                    saveSenderMsgIds.add(String.valueOf(senderMsgId));
                }
            }
            if (!operations.isEmpty()) {
                saveMsgIds.isEmpty();
                saveSenderMsgIds.isEmpty();
                saveMsgIds.clear();
                saveSenderMsgIds.clear();
                try {
                    ts = SystemClock.uptimeMillis();
                    // All collected deletes go to the provider authority in a single applyBatch
                    // call rather than one call per table.
                    ContentProviderResult[] results = getContext().getContentResolver().applyBatch("cn.soldalix.school", operations);
                    // A short or unsuccessful result is only logged and the method still returns
                    // true, so callers cannot tell a partial delete from a full one.
                    if (results == null || results.length != operations.size() ||
                            !MGProvider.isBatchSuccessful(results)) {
                        FileLogger.warn("SysMessageManager", "saveNotifyMessage failed.");
                    }
                } catch (Exception e) {
                    FileLogger.errorWithThrowable("SysMessageManager", "saveNotifyMessage error", e);
                    // False is returned only when applyBatch throws.
                    return false;
                } finally {
                    // The operation list is cleared whether the batch succeeded or threw.
                    operations.clear();
                }
            }
            return true;
        }
    }


}
