/*
 * Turns batches of incoming Message objects into Android status-bar notifications through one
 * process-wide instance obtained from getInstance. handleMessages keeps two in-memory lists, one
 * for regular messages and one for notices, adding, de-duplicating and removing NotificationItem
 * entries, then sorts them by time, picks the newest and posts either a per-item notification, a
 * count notification or a summary under the shared id 4097. buildNotificationContent and
 * createNotification assemble title, text, ticker and intents, while lastTicker, nameMap and
 * pendingList carry state from one call to the next. A DELETE_NOTIFICATION broadcast, sent by
 * clearAllNotifications and by dismissing a posted notification, empties the lists through
 * DeleteReceiver once registerDeleteReceiver has run.
 */
package cn.soldalix.groups.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import cn.soldalix.architecture.clock.ClockDetailFragment;
import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.comm.ViewOnlineMessageFragment;
import cn.soldalix.architecture.reports.CommRankFragment;
import cn.soldalix.architecture.reports.CommonTableFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.services.CoreService;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ReportQueryReq;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.fragment.ClassAndGroupApplyDetailFragment;
import cn.soldalix.groups.ui.fragment.GroupAndClassApplyAuditResultFragment;
import cn.soldalix.groups.ui.view.MentionUtil;
import cn.soldalix.groups.utils.AutowireTarget;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 通知助手类
 *
 */
public class NotificationHelper {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built helper; after
     * creation the context passed to later getInstance calls is ignored.
     */
    private static volatile NotificationHelper instance;

    // 消息通知列表
    private ArrayList<NotificationItem> messageList;
    // 公告通知列表
    private ArrayList<NotificationItem> noticeList;
    // 已单独显示的通知列表
    private ArrayList<NotificationItem> pendingList;

    /**
     * Context from the first getInstance call, used for every system service, string lookup and
     * intent built later.
     */
    private Context context;

    /**
     * Captured once in the constructor; showKickOutNotification returns early while it is null.
     */
    private CoreService.ServiceCallbackInvoker coreService;

    private NotificationManagerCompat notificationManager;

    /**
     * Null while unregistered, which lets registerDeleteReceiver and unregisterDeleteReceiver run
     * more than once without double registration.
     */
    private DeleteReceiver deleteReceiver;

    /**
     * android.resource URI into this package; used as the channel sound on Oreo and newer, and as
     * notification.sound on the pre-Oreo paths.
     */
    private Uri soundUri = null;
    /**
     * Created lazily by sortItems and reused for every later sort.
     */
    private TimeComparator comparator = null;
    /**
     * Null until the first type "1008" message arrives; keyed by group id and read when titling
     * "1008" notices and summary notifications.
     */
    private HashMap<String, String> nameMap; // 群名称
    /**
     * Ticker of the last posted notification; adjustTicker compares new tickers with it, and
     * alertOnly refreshes reuse it unchanged.
     */
    private String lastTicker;

    private NotificationHelper(Context context) {
        this.context = context;
        messageList = new ArrayList<>();
        noticeList = new ArrayList<>();
        pendingList = new ArrayList<>();
        coreService = CoreService.getCurrentInvoker();
        notificationManager = NotificationManagerCompat.from(context);
        soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/2131623943");

        // On Oreo and newer, sound, vibration and lights come from the channel "channel_vxiao",
        // which createBuilder always uses; Android keeps these settings once a channel exists, so
        // changing them here does not affect installs where the channel was already created.
        if (CommUtils.isAtLeastOreo()) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("channel_vxiao",
                    "vxiao_push",
                    NotificationManager.IMPORTANCE_DEFAULT);
            //开启震动
            channel.enableVibration(true);
            //设置震动时长
            channel.setVibrationPattern(new long[]{0, 150, 350, 150});
            //开启闪光
            channel.enableLights(true);
            //设置角标
            channel.setShowBadge(true);

            // Ring stream, matching the audioStreamType the pre-Oreo paths put on each
            // notification.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_RING)
                    .build();
            channel.setSound(soundUri, audioAttributes);

            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * 取消提醒通知
     *
     * @param context 上下文
     */
    private static void cancelAlertNotification(Context context) {
        // Static so clearAllNotifications can call it without an instance at hand.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // 4100 is the id showLightNotification posts the LED notification under.
        notificationManager.cancel(4100);
        // Goes through getInstance(context), so this creates the helper if none exists yet.
        cancelItemNotifications(context, notificationManager);
    }

    /**
     * 振动
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat index of -1 plays the pattern once instead of looping.
        vibrator.vibrate(new long[]{0, 150, 350, 150}, -1);
    }

    /**
     * 注册一个Delete广播接收器
     */
    public void registerDeleteReceiver() {
        // Until this runs, DELETE_NOTIFICATION broadcasts do not reach clearNotifications and the
        // lists are not emptied when notifications are dismissed.
        if (deleteReceiver == null) {
            deleteReceiver = new DeleteReceiver(context);
            deleteReceiver.register();
        }
    }

    /**
     * 遍历处理消息列表
     *
     * @param list 消息列表
     */
    public synchronized void handleMessages(ArrayList<Message> list) {
        // An empty batch starts with addNew true, which is what refresh relies on when it passes
        // an empty list to redraw from the current lists.
        boolean addNew = list.isEmpty();
        boolean hasMessage = false;
        boolean hasNotice = false;

        // While MGApp reports activity state 1 the whole batch is dropped, deletions included, so
        // neither list changes.
        if (MGApp.getCurrentActivityState() == 1) {
            return;
        }

        // Used to skip notices sent by the current user and to look up the remind state of the
        // newest "1008" item.
        String userId = UserInfo.getInstance().getUserId();

        // 处理消息列表
        for (Message msg : list) {
            String mt = msg.getMessageType();
            String id = null;
            Long seqId = msg.getId();
            // Only type "1000" messages may lack an id, because they delete by ids carried in
            // their own fields; every other message without one is skipped, so every stored item
            // has a non-null id.
            if (seqId != null) {
                id = String.valueOf(seqId);
            } else {
                if (!"1000".equals(mt)) {
                    continue;
                }
            }

            String des = msg.getOperation();

            if ("1".equals(mt)) { // 消息
                if ("d".equals(des)) { // 删除
                    // A removal counts as a change so the shown notification is redrawn without
                    // the item.
                    if (removeItemById(messageList, id)) {
                        addNew = true;
                    }
                    continue;
                }

            } else if ("1008".equals(mt)) { // 群信息更改
                // A rename only updates nameMap and does not set addNew, so notifications already
                // shown keep the old name until the next change redraws them.
                String groupId = msg.getGroupId();
                String groupName = msg.getGroupName();
                if (groupId != null && groupName != null) {
                    if (nameMap == null) {
                        nameMap = new HashMap<String, String>();
                    }
                    nameMap.put(groupId, groupName); // 记录群名称
                }
                continue;
            } else if ("3003".equals(mt)) { // 通知
                Long senderId = msg.getUserId();
                // Notices the current user sent are never shown to that user.
                if (senderId != null && userId.equals(String.valueOf(senderId))) {
                    continue;
                }

                if ("d".equals(des)) { // 删除
                    if (removeItemById(noticeList, id)) {
                        addNew = true;
                    }
                    continue;
                }

                // Only notices whose payload is "1008" or "1009" are kept, and the payload becomes
                // the item type, so noticeList items always have one of those two types.
                String msgType = msg.getPayload();
                if (!"1008".equals(msgType) && !"1009".equals(msgType)) {
                    continue;
                }

                // A "1008" notice needs a group id, stored as sourceName for the nameMap lookup;
                // "1009" notices keep a null sourceName.
                String gid = null;
                if ("1008".equals(msgType)) {
                    gid = msg.getGroupId();
                    if (StringUtils.isEmpty(gid)) {
                        continue;
                    }
                }

                // The seq id is required because showSummaryNotification compares seq ids to
                // decide whether all notices share one source.
                Long pid = msg.getSeqId();
                if (pid == null) {
                    continue;
                }

                // Duplicate delivery of the same notice id is ignored.
                if (findItemById(noticeList, id) != null) {
                    continue;
                }

                // Notices whose create time cannot be parsed are dropped, since ordering and the
                // notification timestamp depend on it.
                Date dt = DateUtils.parse(context, msg.getCreateTime());
                if (dt == null) {
                    continue;
                }

                NotificationItem item = new NotificationItem();
                item.setId(id);
                item.setSeqId(pid);
                item.setType(msgType);
                item.setTitle(msg.getTitle());
                item.setSourceName(gid);

                if (msg.getAction() != null) {
                    item.setAction(msg.getAction());
                }

                item.setTime(dt.getTime());

                String content = msg.getContent();
                // Mention markup is flattened to plain text, and the URL of the first media entry,
                // if any, is kept as extra for buildContentText.
                item.setContent(MentionUtil.toPlainText(content));
                List<Media> mediaList = msg.getMediaList();
                if (mediaList != null && !mediaList.isEmpty()) {
                    Media media = mediaList.get(0);
                    if (media != null) {
                        item.setExtra(media.getUrl());
                    }
                }

                noticeList.add(item);
                addNew = true;
                hasNotice = true;
                continue;
            } else if ("1000".equals(mt)) { // 通知删除
                // Payload "1" targets messageList and "1008", "1009" or "3003" target noticeList;
                // any other payload removes nothing.
                String vt = msg.getPayload();
                if ("1".equals(vt) || "1008".equals(vt) || "1009".equals(vt) || "3003".equals(vt)) {
                    ArrayList<NotificationItem> l;
                    if ("1".equals(vt)) {
                        l = messageList;
                    } else {
                        l = noticeList;
                    }

                    String contentId = msg.getContentId();
                    String ids = msg.getContent();

                    // Ids come from both contentId and content as comma-separated lists, and each
                    // removal stops at the first match; for example contentId "12,15" with content
                    // "15" removes 12 and 15, and the second 15 finds nothing.
                    if (contentId != null && contentId.length() > 0) {
                        String[] split = contentId.split(",");
                        if (split.length > 0) {
                            for (String c : split) {
                                if (removeItemById(l, c)) {
                                    addNew = true;
                                }
                            }
                        }
                    }

                    if (ids != null && ids.length() > 0) {
                        String[] split = ids.split(",");
                        if (split.length > 0) {
                            for (String c : split) {
                                if (removeItemById(l, c)) {
                                    addNew = true;
                                }
                            }
                        }
                    }
                }

                continue;
            } else {
                // Every message type not handled above is ignored.
                continue;
            }

            // Only non-deleted type "1" messages reach this point; an id already in messageList is
            // not added twice.
            if (findItemById(messageList, id) != null) {
                continue;
            }


            Date dt = DateUtils.parse(context, msg.getCreateTime());
            if (dt == null) {
                continue;
            }

            NotificationItem item = new NotificationItem();
            item.setId(id);
            item.setType(mt);
            item.setTitle(msg.getTitle());
            // userId, payload and groupId are kept only for buildContentIntent, and contentId
            // becomes the sourceName shown after the title.
            if (msg.getUserId() != null) {
                item.userId = String.valueOf(msg.getUserId());
            }
            item.setSourceName(msg.getContentId());
            item.setAction(msg.getAction());
            item.payload = msg.getPayload();
            item.groupId = msg.getGroupId();
            // Media markers in the text are replaced with the R.string.media_image label.
            String content = MentionUtil.toPlainText(msg.getContent());
            if (content != null) {
                content = Utility.formatMediaText(content, context.getString(R.string.media_image));
            }
            item.setContent(content);
            item.setTime(dt.getTime());

            messageList.add(item);
            addNew = true;
            hasMessage = true;
        }

        // addNew is set by additions and by removals alike, so a batch that only deletes still
        // redraws the notification; an empty batch also redraws it, while a non-empty batch that
        // changes neither list leaves the posted notifications untouched.
        if (!addNew) { // 没有增加新的通知项
            return;
        }

        int msgCount = 0;
        int noticeCount = 0;

        // Lists are re-sorted only when items were added; removal keeps the remaining order, so
        // both lists stay oldest first.
        if (hasMessage && !messageList.isEmpty()) {
            // 排序
            sortItems(messageList);
        }

        if (hasNotice && !noticeList.isEmpty()) {
            // 排序
            sortItems(noticeList);
        }

        msgCount = messageList.size();
        noticeCount = noticeList.size();
        // Only the shared notification 4097 and the LED notification 4100 are cancelled; items
        // posted under their own ids stay until cancelItemNotifications runs.
        if (msgCount < 1 && noticeCount < 1) { // 当前无通知项, 取消显示
            notificationManager.cancel(4097);
            notificationManager.cancel(4100);
            return;
        }

        // Both lists are sorted oldest first, so the last element of each is its newest; with
        // equal times the message wins because the test is strictly less than, e.g. message and
        // notice both at 1000 keeps the message.
        NotificationItem latestItem = null;
        if (msgCount > 0) {
            latestItem = messageList.get(msgCount - 1);
        }

        if (noticeCount > 0) {
            NotificationItem item = noticeList.get(noticeCount - 1);
            if (latestItem == null || latestItem.getTime() < item.getTime()) {
                latestItem = item;
            }
        }

        int totalCount = msgCount + noticeCount;

        // Only a "1008" item whose remind state is on gets its own notification, and nothing else
        // is posted in that round.
        if ("1008".equals(latestItem.getType())) {
            if (Constants.ToggleState.on.equals(FaqManager.getRemindState(context, latestItem.getSourceName(), userId,
                    latestItem.getId()))) { // 消息与我相关
                // alertOnly is true when this batch added no items; the
                // notification is then refreshed silently, with no sound, no vibration and the
                // previous ticker kept.
                showSingleNotification(latestItem, !hasNotice && !hasMessage);
                return;
            }
        }

        // Single and summary notifications share id 4097, so each post replaces the previous one,
        // and the badge is cleared before the new total is set.
        if (totalCount == 1) {
            showCountNotification(latestItem, totalCount, !hasNotice && !hasMessage);
            AutowireTarget.clearBadge(context);
            AutowireTarget.setBadgeCount(context, totalCount);
        } else {
            showSummaryNotification(messageList, totalCount, noticeList, latestItem, !hasNotice && !hasMessage);
            AutowireTarget.clearBadge(context);
            AutowireTarget.setBadgeCount(context, totalCount);
        }
    }

    /**
     * Double-checked locking: the outer null test avoids locking once the helper exists, the inner
     * one stops two threads from both constructing it.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Brings the shown notifications up to date for a user after messages were marked read:
     * nothing is shown before the helper exists or for a user other than the current one.
     */
    public static void refresh(String userId) {
        // Reads the volatile field once and, unlike cancelItemNotifications, never creates the
        // helper.
        NotificationHelper helper = instance;
        if (helper == null || userId == null || !userId.equals(UserInfo.getInstance().getUserId())) {
            return;
        }
        helper.handleMessages(new ArrayList<Message>());
    }

    /**
     * 清除所有通知消息
     */
    private synchronized void clearNotifications() {
        // Synchronized on the same monitor as handleMessages, so a broadcast cannot clear the
        // lists in the middle of a batch; dismissing any one notification clears both lists and
        // cancels every individually posted item.
        cancelAlertNotification(context);
        messageList.clear();
        noticeList.clear();
        pendingList.clear();
    }

    /**
     * 处理Ticker显示, 要做区别
     */
    private String adjustTicker(String newString) {
        // Makes a ticker equal to the previous one differ by a trailing space: last "Hi" and new
        // "Hi" give "Hi ", and a following "Hi" already differs from "Hi " and passes unchanged;
        // when both end in a space, as last "Hi " and new "Hi ", the space is dropped.
        if (StringUtils.isEqual(lastTicker, newString)) {
            if (lastTicker != null && lastTicker.length() > 0) {
                if (lastTicker.charAt(lastTicker.length() - 1) == ' ') {
                    newString = newString.substring(0, newString.length() - 1);
                } else {
                    newString += " ";
                }
            }
        }

        return newString;
    }

    /**
     * 移除指定id的通知项
     *
     * @param list 移除项所在列表
     * @param id   通过Id移除项
     * @return 如果有移除项则返回true，反之false
     */
    private boolean removeItemById(ArrayList<NotificationItem> list, String id) {
        // Removes at most the first item with the id and reports whether one was found; getId is
        // never null here because stored items always carry an id.
        boolean result = false;
        Iterator<NotificationItem> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId().equals(id)) {
                iterator.remove();
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Ascending by time, so the newest item ends up last; Collections.sort is stable, so items
     * with equal times keep their arrival order.
     */
    private void sortItems(ArrayList<NotificationItem> list) {
        if (comparator == null) {
            comparator = new TimeComparator();
        }
        Collections.sort(list, comparator);
    }

    /**
     * 获取自定义构建的通知内容
     *
     * @param item          通知项
     * @param alertOnly     只提醒
     * @param title         通知标题
     * @param isResultTitle 是否是合并结果标题
     * @param count         合并结果数
     * @return 通知结果
     */
    private NotificationResult buildNotificationContent(
            NotificationItem item, boolean alertOnly, String title, boolean isResultTitle, int count) {
        String ticker = null;
        String mainText = null;
        PendingIntent contentIntent = null;
        PendingIntent deleteIntent;

        // With alertOnly the ticker starts as lastTicker and the type branches below leave it
        // alone, so a silent refresh keeps the old ticker.
        String vt = item.getType();
        if (alertOnly) {
            ticker = this.lastTicker;
        }
        // Type "1": the default title is item title followed by sourceName; summaries show that
        // same line as text, single views show the item content instead.
        if ("1".equals(vt)) {
            String content = StringUtils.nullToEmpty(item.getTitle());
            String suffix = StringUtils.nullToEmpty(item.getSourceName());
            if (title == null) {
                title = content + suffix;
            }

            if (isResultTitle) {
                mainText = content + suffix;
            } else {
                String s = item.getContent();
                if (!StringUtils.isEmpty(s)) {
                    mainText = s;
                }
            }

            if (!alertOnly) {
                ticker = content + suffix;
            }

            // Types "1008" and "1009" open the notice screen; only type "1" builds a type-specific
            // intent, which may be null, and any other type leaves ticker, text and intent null
            // for the caller to fill.
            contentIntent = buildContentIntent(item);
        } else if ("1008".equals(vt)) {
            String content = StringUtils.nullToEmpty(item.getTitle());
            String s = null;
            if (nameMap != null) {
                s = nameMap.get(item.getSourceName());
            }
            if (s == null) {
                s = "";
            }
            if (title == null) {
                title = s;
            }
            if (!alertOnly) {
                ticker = context.getString(R.string.notification_im_ticker_text_single, s);
            }

            // Items with remind state on show the "about me" text built from the title instead of
            // the content preview.
            if (FaqManager.getRemindState(context, item.getSourceName(), UserInfo.getInstance().getUserId(),
                    item.getId()) == Constants.ToggleState.on.intValue()) {
                mainText = String.format(context.getString(R.string.notification_im_about_me), content);
            } else {
                mainText = String.format("%s:%s", content,
                        Utility.buildContentText(context, item.getExtra(), item.getContent(), 0).toString().toString());
            }
            // All content intents here use request code 0 with FLAG_UPDATE_CURRENT, so a later
            // pending intent for an equal Intent replaces the extras of earlier ones, including
            // ones attached to notifications already shown.
            contentIntent = PendingIntent.getActivity(context, 0, NormalActivity.getNoticeIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
        } else if ("1009".equals(vt)) {
            String m = item.getTitle();
            if (m == null) {
                m = "";
            }
            if (title == null) {
                title = m;
            }
            contentIntent = PendingIntent.getActivity(context, 0, NormalActivity.getNoticeIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
            mainText = (String) Utility.buildContentText(context, item.getExtra(), item.getContent(), 0);

            if (!alertOnly) {
                ticker = context.getString(R.string.notification_im_ticker_text_single, m);
            }
        }

        // For summaries the newest item's text is wrapped in the notification_content_text_latest
        // string, with null treated as empty.
        if (isResultTitle) {
            if (mainText == null) {
                mainText = "";
            }
            mainText = context.getString(R.string.notification_content_text_latest, mainText);
        }

        // The delete intent fires this broadcast when the user dismisses the notification, which
        // DeleteReceiver turns into clearNotifications.
        Intent intent = new Intent("cn.soldalix.school.action.DELETE_NOTIFICATION");
        deleteIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // count becomes the notification number on Oreo and newer, and the item time becomes the
        // shown timestamp.
        Notification notification = createNotification(context, ticker,
                R.drawable.ic_launcher,
                count,
                title,
                mainText, contentIntent, deleteIntent,
                item.getTime());

        NotificationResult result = new NotificationResult();
        result.setNotification(notification);
        result.setTicker(ticker);
        result.setTitle(title);
        result.setContent(mainText);

        return result;
    }

    /**
     * 显示单一类型通知
     *
     * @param item      通知项
     * @param alertOnly 只提醒
     */
    private void showSingleNotification(NotificationItem item, boolean alertOnly) {
        // Added before posting so cancelItemNotifications can cancel it later; removed again below
        // when its id cannot serve as a notification id.
        pendingList.add(item);

        NotificationResult result = buildNotificationContent(item, alertOnly, null, false, 0);
        Notification notification = result.getNotification();
        // Falls back to opening the main activity when buildNotificationContent produced no
        // content intent.
        if (notification.contentIntent == null) {
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    MGApp.getInstance().getMainActivityIntent(context, false),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = contentIntent;
        }

        // Action "1004" overrides any other content intent with a chat intent built from the item
        // title and seq id.
        String type = item.getAction();
        if (item != null && !StringUtils.isEmpty(type) && "1004".equals(type)) {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    MGApp.getInstance().getChatIntent(context, item.title, null, String.valueOf(item.getSeqId())),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pendingIntent;
        }

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // lastTicker is updated even for silent refreshes, where the ticker is the previous one,
        // so adjustTicker keeps comparing against what was last shown.
        String ticker = result.getTicker();
        if (!alertOnly) {
            ticker = adjustTicker(ticker);
            notification.tickerText = ticker;
        }
        this.lastTicker = ticker;

        // Sound and vibration follow the user's preferences and only happen when the batch added
        // items; on Oreo and newer the channel settings govern the sound instead of
        // notification.sound.
        if (!alertOnly) {
            String userId = UserInfo.getInstance().getUserId();
            if (UserPreferences.isSoundOn(context, userId)) {
                notification.sound = soundUri;
                notification.audioStreamType = AudioManager.STREAM_RING;
            }
            if (UserPreferences.isVibrateOn(context, userId)) {
                vibrate();
            }
        }

        try {
            // 如果id不能转化为Int, 则抛异常
            notificationManager.notify(Integer.parseInt(item.id), notification);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            pendingList.remove(item);
        }

        if (!alertOnly) {
            // Cancelling 4100 first lets showLightNotification post it again so the LED restarts.
            notificationManager.cancel(4100);
            showLightNotification(notificationManager);
        }
    }

    /**
     * 显示计数类型通知
     *
     * @param item      通知项
     * @param count     通知项的个数
     * @param alertOnly 只提醒
     */
    private void showCountNotification(NotificationItem item, int count, boolean alertOnly) {
        // Same flow as showSingleNotification, but posted under the shared id 4097 with count as
        // its number and not tracked in pendingList.
        NotificationResult result = buildNotificationContent(item, alertOnly, null, false, count);
        Notification notification = result.getNotification();
        if (notification.contentIntent == null) {
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    MGApp.getInstance().getMainActivityIntent(context, false),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            notification.contentIntent = contentIntent;
        }

        String type = item.getAction();
        if (item != null && !StringUtils.isEmpty(type) && "1004".equals(type)) {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    MGApp.getInstance().getChatIntent(context, item.title, null, String.valueOf(item.getSeqId())),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pendingIntent;
        }

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        String ticker = result.getTicker();
        if (!alertOnly) {
            ticker = adjustTicker(ticker);
            notification.tickerText = ticker;
        }
        this.lastTicker = ticker;

        if (!alertOnly) {
            String userId = UserInfo.getInstance().getUserId();
            if (UserPreferences.isSoundOn(context, userId)) {
                notification.sound = soundUri;
                notification.audioStreamType = AudioManager.STREAM_RING;
            }
            if (UserPreferences.isVibrateOn(context, userId)) {
                vibrate();
            }
        }

        int id = 4097;
        notificationManager.notify(id, notification);

        if (!alertOnly) {
            notificationManager.cancel(4100);
            showLightNotification(notificationManager);
        }
    }

    /**
     * 显示组合(不同类型)汇总类型通知
     *
     * @param item           通知项
     * @param count          通知项的个数
     * @param noticeItemList 公告通知项列表
     */
    private void showSummaryNotification(ArrayList<NotificationItem> msgList, int count,
                                         ArrayList<NotificationItem> noticeItemList,
                                         NotificationItem item, boolean alertOnly) {
        // Title choice: only notices that all share one seq id get the single-source title with
        // name and count; notices from several sources get the generic count title; messages and
        // notices together get the generic title with both counts; only messages get the notify
        // title.
        String summaryTitle;
        int num = 0;
        if (noticeItemList != null && !noticeItemList.isEmpty()) {
            if (msgList == null || msgList.isEmpty()) { // 公告
                boolean allSize = true;
                Long lastId = null;
                // Stops at the first seq id that differs; seq ids are never null here because
                // notices without one are skipped in handleMessages.
                for (NotificationItem i : noticeItemList) {
                    Long curId = i.getSeqId();
                    if (lastId != null && !curId.equals(lastId)) {
                        allSize = false;
                        break;
                    }
                    lastId = curId;
                }

                // Example: three "1009" notices with seq ids 7, 7, 7 and newest title "T" give
                // notification_im_content_title_single with "T" and 3; seq ids 7 and 8 give
                // notification_content_title with 2 and leave num at 0.
                if (allSize) { // 同一群
                    String type = item.getType();
                    String name = null;
                    if ("1008".equals(type)) {
                        if (nameMap != null) {
                            name = nameMap.get(item.getSourceName());
                        }
                    } else if ("1009".equals(type)) {
                        name = item.getTitle();
                    }

                    if (name == null) {
                        name = "";
                    }

                    num = noticeItemList.size();
                    summaryTitle = context.getString(R.string.notification_im_content_title_single,
                            name,
                            noticeItemList.size());
                } else { // 不同群
                    summaryTitle = context.getString(R.string.notification_content_title, noticeItemList.size());
                }
            } else {
                num = msgList.size() + noticeItemList.size();
                summaryTitle = context.getString(R.string.notification_content_title, msgList.size() + noticeItemList.size());
            }
        } else {
            num = msgList.size();
            summaryTitle = context.getString(R.string.notification_notify_content_title, msgList.size());
        }

        // isResultTitle true makes the text the wrapped preview of the newest item and keeps the
        // summary title.
        NotificationResult result = buildNotificationContent(item, alertOnly, summaryTitle, true, count);
        Notification notification = result.getNotification();

        if (notification.contentIntent == null) {

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    MGApp.getInstance().getMainActivityIntent(context, false),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            notification.contentIntent = contentIntent;
        }

        String type = item.getAction();
        if (item != null && !StringUtils.isEmpty(type) && "1004".equals(type)) {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    MGApp.getInstance().getChatIntent(context, item.title, null, String.valueOf(item.getSeqId())),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pendingIntent;
        }

        int id = 4097;

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        String ticker = result.getTicker();
        if (!alertOnly) {
            ticker = adjustTicker(ticker);
            notification.tickerText = ticker;
        }
        this.lastTicker = ticker;

        if (!alertOnly) {
            String userId = UserInfo.getInstance().getUserId();
            if (UserPreferences.isSoundOn(context, userId)) {
                notification.sound = soundUri;
                notification.audioStreamType = AudioManager.STREAM_RING;
            }
            if (UserPreferences.isVibrateOn(context, userId)) {
                vibrate();
            }
        }

        // 小米机型设置消息数
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            try {
                Class miuiNotificationClass = Class.forName(
                        "android.app.MiuiNotification");
                Object miuiNotification = miuiNotificationClass.newInstance();
                Field field = miuiNotification.getClass().getDeclaredField("messageCount");
                field.setAccessible(true);
                field.set(miuiNotification, num);
                Field field2 = notification.getClass().getField("extraNotification");
                field2.setAccessible(true);
                field2.set(notification, miuiNotification);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        notificationManager.notify(id, notification);

        if (!alertOnly) {
            notificationManager.cancel(4100);
            showLightNotification(notificationManager);
        }
    }

    /**
     * 从列表中查找指定id的通知项
     *
     * @param list 通知项列表
     * @param id   通知项列表内的唯一标识
     * @return 通知项
     */
    private NotificationItem findItemById(ArrayList<NotificationItem> list, String id) {
        // Linear search returning the first item with the id, or null when none matches.
        NotificationItem item = null;
        for (NotificationItem i : list) {
            if (i.getId().equals(id)) {
                item = i;
                break;
            }
        }
        return item;
    }

    public synchronized void showKickOutNotification(String tips) {
        // Everything is cleared first, so lists and shown notifications are gone even when the
        // checks below return without posting.
        clearAllNotifications(context);

        if (coreService == null) {
            return;
        }

        coreService.getCallbackState();
        if (coreService.getCallbackState() == 1) {
            return;
        }

        if (StringUtils.isEmpty(tips)) {
            tips = context.getString(R.string.notification_login_at_other_place);
        }

        // FLAG_CANCEL_CURRENT replaces any existing pending intent for an equal login Intent
        // instead of reusing it.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                MGApp.getInstance().getLoginIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = createNotification(context, tips,
                R.drawable.ic_launcher,
                0,
                context.getString(R.string.notification_kick_out),
                tips, contentIntent, null, System.currentTimeMillis());
        // The sound is set regardless of the user's sound preference, unlike the message paths.
        notification.sound = soundUri;

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // 4101 keeps this notification apart from the message notifications 4097 and 4100.
        notificationManager.notify(4101, notification);
        showLightNotification(notificationManager);
    }

    /**
     * 闪光提示
     *
     * @param notificationManager 通知管理器
     */
    private void showLightNotification(NotificationManagerCompat notificationManager) {
        // Does nothing on Marshmallow and newer, which includes every Oreo device, so it only runs
        // where createBuilder returns the channel-less builder.
        if (CommUtils.isAtLeastMarshmallow()) {
            return;
        }
        Notification notification = NotificationHelper.createBuilder(context, "channel_vxiao").build();
        // Green LED, 200 ms on and 2000 ms off, on an otherwise empty notification under id 4100.
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 200;
        notification.ledOffMS = 2000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        notificationManager.notify(4100, notification);
    }

    /**
     * 清除所有通知提示的通知
     *
     * @param context 上下文环境
     */
    public static void clearAllNotifications(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Cancels the shared notification here, then 4100 and the individually posted items
        // through cancelAlertNotification.
        notificationManager.cancel(4097);
        cancelAlertNotification(context);
        // 清除后将会发送此消息(即会被订阅此消息则将会收到)
        Intent intent = new Intent("cn.soldalix.school.action.DELETE_NOTIFICATION");
        // The lists themselves are emptied only by DeleteReceiver, so without a registered
        // receiver they survive this call.
        context.sendBroadcast(intent);
    }

    /**
     * 取消普通项通知
     *
     * @param context             上下文
     * @param notificationManager 通知管理器
     */
    public static void cancelItemNotifications(Context context, NotificationManagerCompat notificationManager) {
        // getInstance creates the helper with this context if none exists yet.
        NotificationHelper holder = NotificationHelper.getInstance(context);
        ArrayList<NotificationItem> pendingList = holder.pendingList;
        int notifyId;
        for (NotificationItem item : pendingList) {
            try {
                // Items whose id is not a number were never posted under their own id, so the
                // parse failure is printed and skipped.
                notifyId = Integer.parseInt(item.id);
                notificationManager.cancel(notifyId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        pendingList.clear();
    }

    /**
     * 解注册广播接收器
     */
    public void unregisterDeleteReceiver() {
        if (deleteReceiver != null) {
            deleteReceiver.unregister();
            deleteReceiver = null;
        }
    }

    /**
     * Inner class so onReceive can call the enclosing helper's clearNotifications; its own context
     * is used only to register and unregister.
     */
    private class DeleteReceiver extends BroadcastReceiver {
        private Context context;

        public DeleteReceiver(Context context) {
            this.context = context;
        }

        public void register() {
            IntentFilter filter = new IntentFilter("cn.soldalix.school.action.DELETE_NOTIFICATION");
            context.registerReceiver(this, filter);
        }

        public void unregister() {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checks the action again although the filter admits only this one.
            if ("cn.soldalix.school.action.DELETE_NOTIFICATION".equals(action)) {
                clearNotifications();
            }
        }
    }

    /**
     * Builds the notification the show methods then change further: they set flags, sound, ticker
     * text and content intent on the returned object.
     */
    private Notification createNotification(Context context, CharSequence tickerText, int icon,
                                            int number, CharSequence contentTitle,
                                            CharSequence contentText,
                                            PendingIntent contentIntent,
                                            PendingIntent deleteIntent, long when) {
        NotificationCompat.Builder builder = NotificationHelper.createBuilder(context, "channel_vxiao");
        builder.setSmallIcon(R.drawable.ic_notify);
        builder.setTicker(tickerText);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);

        // Large icon and badge number are set only on Oreo and newer; a number of 0 or less leaves
        // the builder default.
        if (CommUtils.isAtLeastOreo()){
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notify));
            if (number > 0) {
                builder.setNumber(number);
            }
        }

        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        // deleteIntent may be null, as for the kick-out notification, which then sends no
        // broadcast when dismissed.
        builder.setDeleteIntent(deleteIntent);
        builder.setWhen(when);
        return builder.build();
    }

    /**
     * On Oreo and newer the builder is always bound to "channel_vxiao"; channelId only picks
     * ongoing with alert-once for "channel_vxiao_download" or auto-cancel for "channel_vxiao".
     */
    public static NotificationCompat.Builder createBuilder(Context context, String channelId) {
        NotificationCompat.Builder builder;

        if (CommUtils.isAtLeastOreo()) {
            builder = new NotificationCompat.Builder(context, "channel_vxiao");
            builder.setDefaults(Notification.DEFAULT_ALL);
            if ("channel_vxiao_download".equals(channelId)) {
                builder.setOngoing(true).setOnlyAlertOnce(true);
            } else if ("channel_vxiao".equals(channelId)) {
                builder.setAutoCancel(true);
            }
        } else {
            // Before Oreo the builder takes no channel, and any other channelId gets no extra
            // flags.
            builder = new NotificationCompat.Builder(context);
        }

        return builder;
    }

    private class TimeComparator implements Comparator<NotificationItem> {

        @Override
        public int compare(NotificationItem lhs, NotificationItem rhs) {
            long lt = lhs.getTime();
            long rt = rhs.getTime();
            if (lt > rt) {
                return 1;
            }

            if (lt < rt) {
                return -1;
            }

            return 0;
        }
    }

    /**
     * 待处理通知项
     */
    class NotificationItem {
        // 通知项唯一标识
        private String id;
        // 序列Id
        private Long seqId;
        // 通知项消息类型
        private String type;
        // 通知项内容动作指示
        private String action;
        // 通知项标题
        private String title;
        // 通知项内容正文
        private String content;
        // 时间
        private long time;
        // 来源信息
        private String sourceName;
        // 附带的媒体信息
        private String extra;


        /**
         * Set only for type "1" items in handleMessages and read by buildContentIntent to choose
         * and fill the target screen.
         */
        public String userId;
        public String payload;
        public String groupId;

        public Long getSeqId() {
            return seqId;
        }

        public String getSourceName() {
            return sourceName;
        }

        public String getContent() {
            return content;
        }

        public String getExtra() {
            return extra;
        }

        public String getTitle() {
            return title;
        }

        public String getId() {
            return id;
        }

        public long getTime() {
            return time;
        }

        public String getType() {
            return type;
        }

        public String getAction() {
            return action;
        }

        public void setSeqId(Long seqId) {
            this.seqId = seqId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setSourceName(String sourceName) {
            this.sourceName = sourceName;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }
    }

    /**
     * Carries the built notification and its ticker from buildNotificationContent back to the show
     * methods.
     */
    private class NotificationResult {
        private Notification notification;
        // 用于比较Ticker
        private String ticker;

        public Notification getNotification() {
            return notification;
        }

        public String getTicker() {
            return ticker;
        }

        public void setTicker(String ticker) {
            this.ticker = ticker;
        }

        public void setTitle(String title) {
        }

        public void setContent(String content) {
        }

        public void setNotification(Notification notification) {
            this.notification = notification;
        }
    }

    /**
     * 转换成PendingIntent
     *
     * @param intent 指定的Intent
     * @return 待定意图
     */
    public PendingIntent toPendingIntent(Intent intent) {
        // Returns null for a null intent; FLAG_CANCEL_CURRENT cancels an existing pending intent
        // for an equal Intent, so earlier holders of it stop working.
        if (intent != null) {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return null;
    }


    /**
     * 根据类型处理点击通知跳转的类型
     *
     * @param item 通知项
     * @return 待定意图, 无法跳转时为null
     */
    public PendingIntent buildContentIntent(NotificationItem item) {
        // The item action selects the target screen; returns null when required data such as
        // payload or the group record is missing, and the show methods then fall back to the main
        // activity.
        if (item == null) {
            return null;
        }
        Intent intent = null;
        String id = item.getId();
        String type = item.getAction();
        String userId = item.userId;
        String payload = item.payload;
        String groupId = item.groupId;
        if ("audit".equals(type)) {
            return toPendingIntent(NormalActivity.getAuditIntent(context, item.groupId, userId));
        } else if ("approveCourse".equals(type)) {
            if (StringUtils.isEmpty(payload)) {
                return null;
            }
            intent = NormalActivity.getCourseApplyIntent(context, payload, userId);
        } else if ("approveCourseResponse".equals(type)) {
            if (StringUtils.isEmpty(payload)) {
                return null;
            }
            intent = NormalActivity.getCourseApplyIntent(context, payload, userId);
            intent.putExtra("view_course_detial_info_before_apply_success", true);
        } else if ("approveGroup".equals(type)) {
            if (StringUtils.isEmpty(payload)) {
                return null;
            }
            String messageContent = StringUtils.nullToEmpty(item.getSourceName());
            // Keeps the text after the first full-width colon in sourceName, so "X：Y" becomes "Y";
            // without a colon the whole string is used.
            int i = messageContent.indexOf("：");
            if (i > -1) {
                messageContent = messageContent.substring(i + 1);
            }
            intent = ClassAndGroupApplyDetailFragment.newIntent(context, payload, messageContent, item.getContent());
        } else if ("approveGroupResponse".equals(type)) {
            // Returns null when the group is not found for the current user, since the result
            // screen needs its group type.
            ContentQueries.GroupInfo2 g = ContentQueries.GroupInfo2.findGroupByNumber(context, ContentUris2.GroupTable.CONTENT_URI, groupId,
                    UserInfo.getInstance().getUserId());
            if (g == null) {
                return null;
            }
            String title = item.getSourceName() + "\n\n" + StringUtils.nullToEmpty(item.getContent());
            intent = GroupAndClassApplyAuditResultFragment.newIntent(context, groupId, g.getGroupType(), title);
        } else if ("semiOpenApply".equals(type)) {
            return toPendingIntent(NormalActivity.getSemiOpenApplyIntent(context, groupId, userId, true));
        } else if ("report".equals(type)) {
            // The payload is parsed as JSON into a ReportQueryReq; a null result ends with no
            // intent.
            ReportQueryReq req = JsonUtils.getGson().fromJson(payload, ReportQueryReq.class);
            if (req == null) {
                return null;
            }

            ContentQueries.GroupInfo2 g = ContentQueries.GroupInfo2.findGroupByNumber(context, ContentUris2.GroupUris.CONTENT_URI, groupId,
                    UserInfo.getInstance().getUserId());
            if (g == null) {
                return null;
            }

            String reportType = req.reportType;
            String sendMsgTitle = item.getSourceName();
            // Report type "1" opens the ranking screen; every other value opens the table screen
            // with group type, school id and name.
            if ("1".equals(reportType)) {
                intent = CommRankFragment.newIntent(context, req.type, groupId, payload, Boolean.TRUE, req.templetId, sendMsgTitle);
                intent.putExtra("title", sendMsgTitle);
            } else {
                intent = CommonTableFragment.buildIntent(context, req.type, groupId, payload, Boolean.TRUE, req.templetId,
                        g.getGroupType(), g.getSchoolId(), sendMsgTitle, g.getName());
                intent.putExtra("school_has_bind_course", true);
            }
        } else {
            // Every other action opens a message screen for the group; the payload code selects
            // which one, and an unknown group yields null.
            ContentQueries.GroupInfo2 g = ContentQueries.GroupInfo2.findGroupByNumber(context, ContentUris2.GroupUris.CONTENT_URI, groupId,
                    UserInfo.getInstance().getUserId());

            if (g == null) {
                return null;
            }
            String name = g.getName();
            String schoolId = g.getSchoolId();
            String groupType = g.getGroupType();
            // Group URI handed to the official-account message screen.
            Uri uri = MessageManager.buildGroupUri(groupId);

            if (cn.soldalix.groups.utils.CodeUtils.isSpecialCode(payload)) {
                // 公众号消息
                intent = ViewOfficalAccountMessage.newIntent(context, name, groupId, schoolId, groupType, id, uri, false);

            } else if (Utility.isAppMessageType(payload) || "1157".equals(payload) || "1161".equals(payload)
                    || "1159".equals(payload) || "1163".equals(payload)) {
                // 应用消息
                intent = NormalActivity.getMessageDetailIntent(context, name, groupId, schoolId, groupType, id, false,
                        MessageManager.buildGroupUri(groupId), false);
            } else if ("1173".equals(payload)) {
                intent = NormalActivity.getHomeworkIntent(context, name, groupId, groupType, schoolId, "1132");
            } else if ("1255".equals(payload)) {
                intent = ClockDetailFragment.newIntentWithGroup(context, id, g.getGroupId(), groupId, name, groupType);
            } else {
                // 普通消息
                intent = ViewOnlineMessageFragment.createIntent(context, g.getGroupId(), groupId, groupType, name, id);
            }
        }
        // Branches that already returned skip this; a null intent here gives a null pending
        // intent.
        return toPendingIntent(intent);
    }
}
