package cn.soldalix.groups.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries.GroupMember;
import cn.soldalix.groups.logic.content.ContentQueries.Message2;
import cn.soldalix.groups.logic.content.ContentQueries.MessageRecord3;
import cn.soldalix.groups.logic.content.ContentQueries.MessageStatusRecord;
import cn.soldalix.groups.logic.content.ContentQueries.MessageStatusUpdater;
import cn.soldalix.groups.logic.content.ContentUris2.DefaultUris;
import cn.soldalix.groups.logic.content.ContentUris2.SysMessageUris;
import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.logic.transport.data.NotificationInfo;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores server system notifications for one user. Each notification gets a row in the system
 * message table. When it has a group, it also gets a message row in that group's topic table and
 * unread bookkeeping. All writes of one call go through a single applyBatch.
 */
public class SysMessageManager extends BaseManager {

    private static volatile SysMessageManager instance;

    public SysMessageManager(Context context) {
        super(context);
    }

    /**
     * Lazily creates one shared instance; the context of the first caller is the one kept.
     */
    public static SysMessageManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SysMessageManager.class) {
                if (instance == null) {
                    instance = new SysMessageManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * 保存系统消息.
     *
     * @param infos 消息数据.
     */
    public synchronized boolean saveSysMessages(ArrayList<NotificationInfo> infos, String userId) {
        // Returns true when every operation in the batch reports success. Returns false on a short
        // or failed result or on any exception. Null or empty input has nothing to write and
        // counts as success. The method is synchronized so the existence lookups and the batch of
        // one call do not interleave with another call on this instance.
        if (infos == null || infos.isEmpty()) {
            return true;
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        long start = SystemClock.uptimeMillis();
        Context context = getContext();

        // 1. 准备查询数据和参数
        ArrayList<String> msgIds = new ArrayList<String>();
        HashMap<String, ArrayList<String>> taskMsgIds = null;
        HashMap<String, Uri> topicUris = null;
        // The first pass only gathers ids to look up. Null entries, ids below 1 and entries with
        // status "d" are skipped, since deletions need no lookup. A null group id is keyed as "".
        for (NotificationInfo info : infos) {
            // 检查可用性
            if (info == null) {
                continue;
            }
            Long id = info.getId();
            if (id == null || id < 1) {
                continue;
            }
            String groupId = info.getGroupId();
            if (null == groupId) {
                groupId = "";
            }
            if ("d".equals(info.getStatus())) {
                // 如果是删除消息, 不处理
                continue;
            }
            String msgId = String.valueOf(id);
            // Keeps the lookup list free of duplicates when the same id arrives twice.
            if (!msgIds.contains(msgId)) {
                msgIds.add(msgId);
            }
            if (topicUris == null) {
                topicUris = new HashMap<String, Uri>();
            }
            if (!topicUris.containsKey(groupId)) {
                topicUris.put(groupId, MessageManager.buildTopicUri(groupId));
            }
            if (taskMsgIds == null) {
                taskMsgIds = new HashMap<String, ArrayList<String>>();
            }
            if (!taskMsgIds.containsKey(groupId)) {
                taskMsgIds.put(groupId, new ArrayList<String>());
            }
            taskMsgIds.get(groupId).add(msgId);
        }
        ArrayList<String> existsMsgIds = null;
        if (!msgIds.isEmpty()) {
            // 已经存在的消息Id
            existsMsgIds = MessageRecord3.queryMsgIds(context, msgIds.toArray(new String[msgIds.size()]), userId);
            msgIds.clear();
        }
        ArrayList<String> topicExistsMsgIds = null;
        if (taskMsgIds != null && !taskMsgIds.isEmpty()) {
            for (Map.Entry<String, ArrayList<String>> taskMsgId : taskMsgIds.entrySet()) {
                String cacheKey = taskMsgId.getKey();
                ArrayList<String> cacheMsgIds = taskMsgId.getValue();

                // Messages without a group are looked up in the default message table, others in
                // their group's topic table. Ids found in any group are merged into one list.
                ArrayList<String> cacheExistsMsgIds = Message2.queryMsgIds(context,
                        StringUtils.isEmpty(cacheKey) ? DefaultUris.CONTENT_URI :
                                topicUris.get(cacheKey), cacheMsgIds.toArray(new String[cacheMsgIds.size()]), userId);
                if (cacheExistsMsgIds != null && !cacheExistsMsgIds.isEmpty()) {
                    if (topicExistsMsgIds == null) {
                        topicExistsMsgIds = new ArrayList<String>();
                    }
                    topicExistsMsgIds.addAll(cacheExistsMsgIds);
                    cacheExistsMsgIds.clear();
                }
                cacheMsgIds.clear();
            }
            taskMsgIds.clear();
        }

        // 2. 回写数据
        MessageRecord3 record = new MessageRecord3();
        record.setUserId(userId);
        ContentValues values = null;
        // The second pass builds the operations. record and values are reused for every entry;
        // values is cleared before each fill so columns from the previous entry are not carried
        // over.
        for (NotificationInfo info : infos) {
            if (info == null) {
                continue;
            }

            Long id = info.getId();
            if (id == null || id < 1) {
                continue;
            }

            String groupId = info.getGroupId();
            String msgId = String.valueOf(id);
            // A deletion removes the system row and drops the unread entry of type "9000". It also
            // removes the topic row when the id was found in a topic table and a group id is
            // given.
            if ("d".equals(info.getStatus())) {
                // 如果是删除消息, 则删除对应组的消息
                operations.add(ContentProviderOperation.newDelete(SysMessageUris.CONTENT_URI)
                        .withSelection("gNO=? AND userId=?",
                                new String[]{msgId, userId})
                        .build());

                if (existsMsgIds != null) {
                    // Dropping the id means a later non-deleted entry with the same id in this
                    // list takes the insert path.
                    existsMsgIds.remove(msgId);
                }

                if (topicExistsMsgIds != null && topicExistsMsgIds.contains(msgId)) {
                    if (!StringUtils.isEmpty(groupId)) {
                        operations.add(ContentProviderOperation.newDelete(MessageManager.buildTopicUri(groupId))
                                .withSelection("userId=? AND msgId=? AND gNo=?",
                                        new String[]{userId, msgId, groupId})
                                .build());
                    }
                }
                UnreadStatistics.removeUnread(getContext(), "9000", msgId, operations, userId);// 删除未读
                if (topicExistsMsgIds != null) {
                    topicExistsMsgIds.remove(msgId);
                }
                continue;
            }

            boolean isExists = existsMsgIds != null && existsMsgIds.contains(msgId);

            // 更新sys_message;
            fillMessageValues(context, info, record);
            if (values == null) {
                values = new ContentValues();
            } else {
                values.clear();
            }

            // Existing rows are updated in place. New ones are inserted, with status "1" when the
            // server sent none.
            if (isExists) {
                // 更新数据
                record.putValues(values);

                operations.add(ContentProviderOperation.newUpdate(SysMessageUris.CONTENT_URI)
                        .withValues(values)
                        .withSelection("gNO=? AND userId=?", new String[]{msgId, userId})
                        .build());

            } else {
                // 插入数据
                if (info.getStatus() == null) {
                    record.setStatus("1");
                }
                record.putValues(values);
                operations.add(ContentProviderOperation.newInsert(SysMessageUris.CONTENT_URI)
                        .withValues(values)
                        .build());

                if (existsMsgIds == null) {
                    existsMsgIds = new ArrayList<String>();
                }
                // Recorded as existing so a repeat of the id later in the same list becomes an
                // update instead of a second insert.
                existsMsgIds.add(msgId);
            }

            // 更新对应组的消息
            boolean hasTopicExist = topicExistsMsgIds != null && topicExistsMsgIds.contains(msgId);
            MessageStatusUpdater mSu = new MessageStatusUpdater();
            if (hasTopicExist) {
                // 更新数据
                if (!StringUtils.isEmpty(groupId)) {
                    fillMessageRecord(getContext(), info, mSu, userId, true);
                    if (values == null) {
                        values = new ContentValues();
                    } else {
                        values.clear();
                    }
                    mSu.putValues(values);

                    operations.add(ContentProviderOperation.newUpdate(MessageManager.buildTopicUri(groupId))
                            .withValues(values)
                            .withSelection("userId=? AND msgId=? AND gNo=?",
                                    new String[]{userId, msgId, groupId})
                            .build());
                }
            } else {
                // 插入数据
                fillMessageRecord(getContext(), info, mSu, userId, true);
                if (!StringUtils.isEmpty(groupId)) {
                    fillMessageRecord(getContext(), info, mSu, userId, true);
                    mSu.setUserId(userId);
                    if (values == null) {
                        values = new ContentValues();
                    } else {
                        values.clear();
                    }
                    mSu.putValues(values);
                    operations.add(ContentProviderOperation.newInsert(MessageManager.buildTopicUri(groupId))
                            .withValues(values)
                            .build());
                    // Unread counts are raised only when a topic row is inserted, never on update,
                    // using the values just written.
                    UnreadStatistics.addUnread(getContext(), info, new MessageStatusRecord(), operations,
                            userId, values);
                }
            }

            // After this, a later entry with the same id in this list no longer counts as present
            // in the topic table.
            if (topicExistsMsgIds != null) {
                topicExistsMsgIds.remove(msgId);
            }
        }

        if (existsMsgIds != null) {
            existsMsgIds.clear();
        }
        if (topicExistsMsgIds != null) {
            topicExistsMsgIds.clear();
        }
        try {
            start = SystemClock.uptimeMillis();
            // All operations go to the "cn.soldalix.school" authority in one batch; operations is
            // cleared in finally whatever the outcome.
            ContentProviderResult[] result = context.getContentResolver().
                    applyBatch("cn.soldalix.school", operations);

            // 检查结果
            if (result != null && result.length == operations.size() && MGProvider.isBatchSuccessful(result)) {
                return true;
            }
            FileLogger.warn("SysMessageManager", "saveSysMessage failed.");
        } catch (Exception e) {
            FileLogger.errorWithThrowable("SysMessageManager", "saveSysMessage error.", e);
        } finally {
            operations.clear();
        }
        return false;
    }

    /**
     * Maps a notification to the topic message row. msgId and pMsgId both take the notification
     * id, and the sender name is the system message title resource. The avatar comes from the
     * member queried with userId and "0", when it has one. A missing title falls back to the same
     * resource string.
     */
    private void fillMessageRecord(Context context, NotificationInfo src,
                                   MessageStatusUpdater desc, String userId, boolean sysMsg) {
        desc.setMsgId(String.valueOf(src.getId()));
        desc.setPMsgId(String.valueOf(src.getId()));
        desc.setGNo(src.getGroupId());
        desc.setMsgType(src.msgType);
        desc.setMType("9000");
        desc.setStatus("1");
        String title = context.getResources().getString(R.string.sys_message_title);
        GroupMember member = GroupMember.queryMember(context, userId, "0");
        if (member != null) {
            if (!StringUtils.isEmpty(member.getAvatar())) {
                desc.setFua(member.getAvatar());
            }
        }
        desc.setFun(title);
        desc.setContent(src.getContent());
        if (!StringUtils.isEmpty(src.getTitle())) {
            desc.setTitle(src.getTitle());
        } else {
            desc.setTitle(title);
        }

        // Unlike fillMessageValues, a missing create time becomes the current time here. Only a
        // string that fails to parse gets -888.
        String createTime = src.getCreateTime();
        if (createTime != null) {
            Date cDate = DateUtils.parseDate(context, createTime);
            if (cDate != null) {
                desc.setCTime(cDate.getTime());
            } else {
                desc.setCTime(-888L);
            }
        } else {
            desc.setCTime(new Date().getTime());
        }
        desc.setEx(src.toJson());
        desc.setLs(-10);

    }

    /**
     * 根据消息ID删除一条系统消息
     *
     * @param context 上下文
     * @param msgId   消息id
     */
    public static boolean deleteByMsgId(Context context,
                                        String msgId, String groupNumber, String userId) {

        // Deletes by msgId, userId and gNO together. Returns false only when applyBatch throws; a
        // batch that reports failure is logged and still returns true.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(1);
        ContentProviderOperation operation = ContentProviderOperation.newDelete(SysMessageUris.CONTENT_URI)
                .withSelection("msgId =? AND userId=? AND gNO=?", new String[]{msgId, userId, groupNumber})
                .build();

        operations.add(operation);
        try {
            ContentProviderResult[] result = context.getContentResolver().
                    applyBatch("cn.soldalix.school", operations);
            if (result == null || result.length != operations.size() || !MGProvider.isBatchSuccessful(result)) {
                FileLogger.warn("SysMessageManager", "deleteSysMessageByMsgId failed.");
            }
        } catch (Exception e) {
            FileLogger.errorWithThrowable("SysMessageManager", "deleteSysMessageByMsgId error", e);
            return false;
        } finally {
            operations.clear();
        }
        return true;
    }

    /**
     * 系统消息转换成统一消息record
     *
     * @param src 系统消息
     * @param ms  消息对象
     */
    private void fillMessageValues(Context context, NotificationInfo src, MessageRecord3 ms) {
        // Copies the notification into the system message record. Every time field follows one
        // rule: an empty string, or one DateUtils cannot parse, becomes -888; otherwise it holds
        // the parsed epoch milliseconds.
        ms.setMsgId(String.valueOf(src.getId()));
        ms.setContent(src.getContent());
        ms.setTitle(src.getTitle());
        ms.setEx(src.getExtension());
        ms.setGNO(src.getGroupId());
        ms.setIAction(src.getInternalAction());
        ms.setStatus(src.getStatus());

        // 消息类型, 类型, 发送者
        ms.mt = src.msgType;
        ms.type = src.type;
        ms.fu = src.fromUserId;

        // 开始时间
        String startTime = src.getStartTime();
        if (!StringUtils.isEmpty(startTime)) {
            Date start = DateUtils.parseDate(context, startTime);
            if (start != null) {
                ms.setSTime(start.getTime());
            } else {
                ms.setSTime(-888L);
            }
        } else {
            ms.setSTime(-888L);
        }

        // 结束时间
        String expireTime = src.getExpireTime();
        if (!StringUtils.isEmpty(expireTime)) {
            Date end = DateUtils.parseDate(context, expireTime);
            if (end != null) {
                ms.setETime(end.getTime());
            } else {
                ms.setETime(-888L);
            }
        } else {
            ms.setETime(-888L);
        }

        //消息创建时间
        String createTime = src.getCreateTime();
        if (!StringUtils.isEmpty(createTime)) {
            Date creat = DateUtils.parseDate(context, createTime);
            if (creat != null) {
                ms.setCTime(creat.getTime());
            } else {
                ms.setCTime(-888L);
            }
        } else {
            ms.setCTime(-888L);
        }


        String modifyTime = src.getModifyTime();
        if (!StringUtils.isEmpty(modifyTime)) {
            Date create = DateUtils.parseDate(context, modifyTime);
            if (create != null) {
                ms.setModifyTime(create.getTime());
            } else {
                ms.setModifyTime(-888L);
            }
        } else {
            ms.setModifyTime(-888L);
        }
    }
}
