/*
 * Shows one group's notifications from the local content provider and opens the matching screen
 * when a row is tapped. A LoadMessagesTask queries unread rows and a page of read rows off the
 * main thread. The results are laid out in one list as a to-do section, an unread section and a
 * read section, each led by a String header. loadData starts the first query, asks the server for
 * the to-do list, then refreshList waits briefly for that query; later loads from reloadList and
 * loadMore go through onLoadFinished, gated by isLoading. Server answers reach handleResponse,
 * where to-do rows are written back to the provider on a thread pool and parent-message lookups
 * pick the screen to open. items, unreadMessageIds, lastMessageTime and hasReadedSection are
 * shared by all these paths.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.architecture.clock.ClockDetailFragment;
import cn.soldalix.architecture.reports.CommRankFragment;
import cn.soldalix.architecture.reports.CommonTableFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageInfo2;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.NotificationInfo;
import cn.soldalix.groups.logic.transport.data.ReportQueryReq;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewMessage;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.adapter.SectionListAdapter;
import cn.soldalix.groups.ui.view.EmojiParser;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.ui.view.MentionUtil;
import cn.soldalix.groups.ui.view.PublishMessageFooter;
import cn.soldalix.groups.utils.AsyncRunner;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.async.BackgroundExecutor;
import cn.soldalix.groups.utils.async.BackgroundTask;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.NullDefaults;
import cn.soldalix.groups.utils.ProgressUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UriChangeObserver;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import retrofit2.Call;

/**
 * 通知列表实现代码
 *
 */
@FragmentName("NotifyListFragment")
public class NotifyListFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener, BackPressListener {

    /**
     * Read from the "group_id" argument in onCreate or replaced by updateGroup, and forwarded
     * unchanged to every detail screen this list opens.
     */
    @Nullable
    protected String groupId;

    /**
     * Key for everything group-specific: the gNo selection argument, the topic URI, the to-do
     * preference key and the group_number filter on the refresh broadcast.
     */
    @Nullable
    protected String groupNumber;

    @Nullable
    protected String groupName;

    @Nullable
    protected String groupType;

    /**
     * 是否显示有标题栏
     */
    protected boolean showTitle = true;

    /**
     * Topic URI for groupNumber, rebuilt by loadData. LoadMessagesTask uses it for its hasMore
     * probes and saveMessages writes converted messages into it.
     */
    private Uri queryUri;

    /**
     * Created lazily the first time a tap needs the parent message fetched from the server.
     */
    private MessageManager messageService;

    /**
     * The single in-flight parent-message request; openMessage cancels it before starting another,
     * and onDestroyView cancels and drops it.
     */
    private Call<MessageListResp> listCall;

    /**
     * The most recent query task. refreshList blocks on this one, so loadData must assign it
     * before calling refreshList, and onDestroyView cancels it.
     */
    private LoadMessagesTask loadTask;

    /**
     * Built lazily in openMessage's fallback branch; handleResponse's 1034 branch reads it, and
     * that response is only requested after the field has been set.
     */
    private Uri groupUri;

    /**
     * Taken from the group's getIsOver() in loadData and kept unchanged when the group is not
     * found. Any value other than noneMode sends parent-message taps to NormalActivity with its
     * boolean flag set to true.
     */
    private int pendingMode;

    /**
     * Chooses between the two group URIs in getGroupUri and is passed on to every screen opened
     * from here.
     */
    private boolean showOnlyNew;

    private ListView listView;

    private View loadMoreView;

    private ProgressBar progressBar;

    /**
     * Created once in refreshList and reused afterwards; onLoadFinished calls it without a null
     * check, so refreshList has to run before any reload or loadMore result arrives.
     */
    private NotifyListAdapter adapter;

    private TextView footerText;

    /**
     * Mixed list in display order: String entries are section headers and MessageInfo2 entries are
     * rows. The adapter, onItemClick and openIfSingle all tell them apart by their runtime type.
     */
    protected ArrayList items;

    /**
     * True once the read header is in items. addReadedSection checks it so that pages appended by
     * loadMore do not repeat the header.
     */
    private boolean hasReadedSection;

    /**
     * True only while a reloadList or loadMore result is awaited. onLoadFinished drops results
     * that arrive while it is false, so the first load started from loadData is shown through
     * refreshList, or through onLoadFinished when refreshList stops waiting for it.
     */
    private boolean isLoading;

    /**
     * cTime of the oldest read row now shown, because read rows are sorted by cTime DESC. loadMore
     * passes it so the next page holds only rows older than this time; it is reset to 0 when a
     * full reload returns no read rows.
     */
    private long lastMessageTime;

    private Button markAllButton;

    /**
     * Listens for the local refresh broadcast. It is registered in onActivityCreated and
     * unregistered in onDestroyView.
     */
    private MGReceiver refreshReceiver;

    /**
     * Watches the topic URI of the current group; every reported change reloads the list.
     */
    protected UriChangeObserver actionSheet;

    /**
     * Distinct parent ids of the unread rows, in order of first appearance. startIfUnread and the
     * 1034 response branch read it to decide whether to open directly or to close this list.
     */
    private ArrayList<String> unreadMessageIds;

    private PublishMessageFooter publishFooter;

    /**
     * Since-time sent with the to-do request: 1 when getWaitTodoTimestamp starts a new window,
     * otherwise the ts saved from the previous to-do response.
     */
    private long waitTodoTimestamp;

    /**
     * The message list from the latest to-do response. The background filter loop edits it in
     * place.
     */
    private List<MessageInfo2> messages;


    /**
     * One core thread, at most four, and a 100-slot queue. Extra threads start only when 100 tasks
     * are already waiting; past four busy threads, CallerRunsPolicy runs the task on the thread
     * that submitted it.
     */
    private ThreadPoolExecutor executor;

    /**
     * Value of pendingMode that lets taps route by the parent message's type.
     */
    private int noneMode = 0;

    /**
     * handleResponse reads a response with this request id as the to-do block.
     */
    private static final int REQUEST_QUERY_CODE = 1082;
    /**
     * Picks the since-time for the to-do request. A per-group preference holds when the current
     * window began. When it is missing or more than 86,400,000 ms (24 h) old, now is stored and 1
     * is returned instead of the saved server timestamp. Example: stored 1,000 and now 86,401,001
     * gives a gap of 86,400,001, which exceeds the limit, so the window resets.
     */
    private Long getWaitTodoTimestamp() {
        long cur = System.currentTimeMillis();
        String currentTimeKey = String.format("query_wait_todo_list_%s",groupNumber);
        String str = UserPreferences.getPrefString(currentTimeKey);
        if(StringUtils.isEmpty(str) || (cur - storedTimeMillis(str)) > 24*60*60*1000L){
            UserPreferences.setStringPref(currentTimeKey,String.valueOf(cur));
            return 1L;
        }
        return UserPreferences.getWaitToDoTime(groupNumber);
    }

    /**
     * Accepts either a date string parsed by DateUtils or a plain millisecond count. Any other
     * text yields 0, which makes the age exceed 24 h, so getWaitTodoTimestamp starts a new window.
     */
    private static long storedTimeMillis(String str) {
        if (StringUtils.isDateString(str)) {
            return DateUtils.parseDate(str).getTime();
        }
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notify_list_frag, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData(getActivity());
        // Reacts only to refresh broadcasts for this group by comparing against the current
        // groupNumber field, so it keeps matching after updateGroup switches groups. markReaded
        // sends this broadcast, which re-requests the to-do list.
        refreshReceiver = new MGReceiver(this, new MGReceiver.IndexedIntentListener() {
            @Override
            public void onIntentResult(Intent intent, int what) {
                String groupNumberTarget  = intent.getStringExtra("group_number");
                if(StringUtils.isSameValue(groupNumberTarget,groupNumber)){
                    syncNotifyList();
                }
            }
        },"cn.soldalix.school.action.REFRESH_NOTIFY_LIST");

        // Created only once, so a second onActivityCreated on the same instance reuses the pool;
        // onDestroy shuts it down.
        if(executor == null) {
            executor = new ThreadPoolExecutor(1, 4, 60,
                    TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(100),
                    new ThreadPoolExecutor.CallerRunsPolicy());
        }
        registerTopicObserver();
        // Passes an empty string as the second argument.
        publishFooter.bindFragment(this, "", groupId, groupNumber, groupName, groupType, false, getCurrentUserId());
    }

    /**
     * Protected so subclasses can replace the observer. It always builds the observer for the
     * groupNumber current at call time, which is why updateGroup calls it again after changing
     * groups.
     */
    protected void registerTopicObserver() {
        actionSheet =  new UriChangeObserver(getActivity(), MessageManager.buildTopicUri(groupNumber), new UriChangeObserver.OnChangeListener() {
            @Override
            public void onContentChanged(boolean selfChange) {
                reloadList();
            }
        });
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupType = args.getString("group_type");
            showTitle = args.getBoolean("title", true);
            showOnlyNew = args.getBoolean("show_only_new");
        }
    }

    /**
     * Runs one full refresh cycle in a fixed order. It sets pendingMode from the stored group,
     * rebuilds queryUri, starts the local query with lastTime 0 and readed-only false, computes
     * the since-time, requests the to-do list, and lastly calls refreshList, which waits for the
     * task started here. With an empty groupNumber the group lookup is skipped, so pendingMode
     * keeps its old value.
     */
    protected void loadData(Context context) {
        if (!StringUtils.isEmpty(groupNumber)) {
            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(context, getGroupUri(), groupNumber, getCurrentUserId());
            if (group != null)
                pendingMode = group.getIsOver();
        }
        queryUri = MessageManager.buildTopicUri(groupNumber);

        loadTask = new LoadMessagesTask();
        AsyncRunner.execute(loadTask, getActivity(), queryUri, groupNumber, getCurrentUserId(), 0L, false);

        waitTodoTimestamp = getWaitTodoTimestamp();
        syncNotifyList();
        refreshList();
    }

    protected Uri getGroupUri() {
        // Picks the group URI that loadData uses to look up pendingMode.
        return !showOnlyNew ? ContentUris2.GroupUris.GROUP_URI : ContentUris2.GroupUris.GROUP_URI_SHOW_ONLY_NEW;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.title_bar).setVisibility(showTitle ? View.VISIBLE : View.GONE);

        // Initialize view contents.
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.notify_list_title);
        UIAction.setSubtitle(this, StringUtils.orEmpty(groupName));

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        // The footer is added with no data and not selectable, so taps on it only reach its own
        // click listener, and getItemAtPosition returns null for its position.
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading_view, listView, false);
        loadMoreView = footerView.findViewById(R.id.footer_loading_view);
        loadMoreView.setOnClickListener(this);
        footerText = (TextView) footerView.findViewById(R.id.text);
        progressBar = (ProgressBar) footerView.findViewById(R.id.progress);
        listView.addFooterView(footerView, null, false);

        // Hidden until a load finds unread rows.
        markAllButton = UIAction.setRightTextButton(view, R.string.notify_list_act_mark_all_readed, this);
        markAllButton.setVisibility(View.GONE);

        publishFooter = (PublishMessageFooter) view.findViewById(R.id.publish_message_footer);
        publishFooter.setVisibility(View.GONE);
    }

    /**
     * The online flag is stored as "show_only_new", which selects the only-new group URI and is
     * forwarded to detail screens.
     */
    public static NotifyListFragment newInstance2(String id, String groupNumber, String groupName, String groupType, boolean online, boolean showTitle){
        Bundle args = new Bundle();
        args.putString("group_id", id);
        args.putString("group_number", groupNumber);
        args.putString("group_name", groupName);
        args.putString("group_type", groupType);
        args.putBoolean("show_only_new", online);
        args.putBoolean("title", showTitle);

        NotifyListFragment fragment = new NotifyListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                goBack();
                break;
            case R.id.footer_loading_view:
                loadMore();
                break;
            case R.id.title_right_btn:
                String userId = getCurrentUserId();
                MessageManager.markNotifyRead(getActivity(), groupNumber, userId);
                ProgressUtils.clearProgress(userId);
                finishSelf();
                break;
        }
    }

    protected void goBack() {
        getActivity().onBackPressed();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
        final Object item = parent.getItemAtPosition(position);
        if (item instanceof String)
            return;

        final MessageInfo2 message = (MessageInfo2) item;
        if (message == null) {
            return;
        }
        openMessage(message);
    }

    /**
     * Marks the row read in the background before routing, so the refresh broadcast also fires
     * when nothing ends up opening. Messages with msgType "9000" are deleted locally and handed to
     * the publish footer. All other rows route by event type, and unrecognised event types fall
     * through to opening the parent message.
     */
    private void openMessage(final MessageInfo2 message) {
        final String pMsgId = message.getParentMsgId();
        final String type = message.getEventType();

        // 标记为已读
        markReaded(message.getMsgId());
        // For msgType "9000" the row is removed from the topic table, the message table and the
        // system-message table before any app is opened, so it leaves the list even when the steps
        // below return early.
        if("9000".equals(message.msgType)){
            ContentQueries.Message2.deleteByMsgId(getActivity(), MessageManager.buildTopicUri(groupNumber), message.getMsgId(), getCurrentUserId());
            ContentQueries.deleteContent(getActivity(), ContentUris2.MessageTable.CONTENT_URI,
                    "msgId=? AND userId=?", new String[]{message.getMsgId(), getCurrentUserId()});
            ContentQueries.deleteContent(getActivity(), ContentUris2.SysMessageUris.CONTENT_URI,
                    "msgId=? AND userId=? AND gNO=?", new String[]{message.getMsgId(), getCurrentUserId(), groupNumber});
            if(StringUtils.isEmpty(type)){
                return;
            }
            // For these messages the event-type field holds JSON. A missing type, unparseable JSON
            // or no app record of that type in the group ends here without opening anything.
            NotificationInfo notificationInfo = NotificationInfo.fromJson(type);

            if(notificationInfo == null || StringUtils.isEmpty(notificationInfo.msgType)){
                return;
            }
            ContentQueries.GroupAppRecord appRecord = ContentQueries.GroupAppRecord.queryByType(getContext(), groupNumber, notificationInfo.msgType, getCurrentUserId());
            if(appRecord == null){
                return;
            }
            publishFooter.handleAppClick(appRecord, appRecord.getUrl(), appRecord.getType());
        }else {
            if ("audit".equals(type)) {
                // startIfUnread may already have started the intent; when it returns true the
                // plain startActivity below is skipped so the screen does not open twice.
                Intent intent = NormalActivity.newAuditIntent(getActivity(), groupNumber, message.getFromUserId());
                if (startIfUnread(pMsgId, intent))
                    return;
                startActivity(intent);
            } else if ("approveCourse".equals(type)) {
                // The apply id travels in the extra field; without it nothing opens.
                String applyId = message.getExtra();
                if (StringUtils.isEmpty(applyId))
                    return;

                Intent intent = NormalActivity.newCourseIntent(getActivity(), applyId, message.getFromUserId());
                if (startIfUnread(pMsgId, intent))
                    return;
                startActivity(intent);
            } else if ("approveCourseResponse".equals(type)) {
                String applyId = message.getExtra();
                if (StringUtils.isEmpty(applyId))
                    return;

                Intent intent = NormalActivity.newCourseIntent(getActivity(), applyId, message.getFromUserId());
                // Same screen as the approveCourse case, with an extra boolean flag for the
                // response view.
                intent.putExtra("view_course_detial_info_before_apply_success", true);
                if (startIfUnread(pMsgId, intent))
                    return;
                startActivity(intent);
            } else if ("approveGroup".equals(type)) {
                String applyId = message.getExtra();
                if (StringUtils.isEmpty(applyId))
                    return;

                // The applicant name is the part of the title after the first full-width colon.
                // Example: a title of "abc：xyz" gives "xyz"; a title with no such colon is used
                // whole.
                String content = message.getTitle();
                int index = content.indexOf("：");
                String name = null;
                if (index > -1) {
                    name = content.substring(index + 1);
                } else {
                    name = content;
                }
                startActivity(ClassAndGroupApplyDetailFragment.newIntent(getActivity(), applyId, name, message.getContent()));
            } else if ("approveGroupResponse".equals(type)) {
                // The result screen shows the title, a blank line, then the content, with a null
                // content shown as empty.
                String content = message.getTitle() + "\n\n" + StringUtils.orEmpty(message.getContent());
                startActivity(GroupAndClassApplyAuditResultFragment.newIntent(getActivity(), groupNumber, groupName, content));
            } else if ("semiOpenApply".equals(type)) {
                // Passes the sender's user id to the semi-open screen, with its final flag set to
                // true.
                String msgId = message.getFromUserId();
                startActivity(NormalActivity.newSemiOpenIntent(getActivity(), groupNumber, msgId, true));
            } else if ("approve_group_response_success".equals(type)
                    || "semiOpenApplyWaitApprove".equals(type)
                    || "semiOpenApplyUnapprove".equals(type)) {
                // these notices open nothing
            } else if ("report".equals(type)) {
                // The extra holds JSON for a ReportQueryReq; a null or empty extra makes Gson
                // return null, so nothing opens. A reportType of "1" opens the rank screen and any
                // other value opens the table screen.
                String att = message.getExtra();
                ReportQueryReq que = JsonUtils.getGson().fromJson(att, ReportQueryReq.class);
                if (que == null) {
                    return;
                }
                Intent intent;
                if ("1".equals(que.reportType)) {
                    intent = CommRankFragment.newIntent(getActivity(), que.type, groupNumber,
                            att, true, que.templetId, message.getTitle());
                    intent.putExtra("title", message.getTitle());
                } else {
                    intent = CommonTableFragment.buildIntent(getActivity(),
                            que.type, groupNumber, att, true, que.templetId, groupType, groupId, message.getTitle(), groupName);

                    intent.putExtra("school_has_bind_course", true);
                }
                if (startIfUnread(pMsgId, intent))
                    return;
                startActivity(intent);
            } else {
                // Fallback for rows that belong to a parent message; with an empty parent id
                // nothing opens.
                if (groupUri == null) {
                    groupUri = MessageManager.buildGroupUri(groupNumber);
                }
                if (!StringUtils.isEmpty(pMsgId)) {
                    final ContentQueries.Message2 parentMessage = ContentQueries.Message2.queryTimeAndType(getActivity(), groupUri, pMsgId, getCurrentUserId());
                    // A parent that is missing locally keeps -1, so any notice with a creation
                    // time triggers a server fetch.
                    long msgUpdateTime = -1L;
                    if (parentMessage != null) {
                        msgUpdateTime = parentMessage.getMTime();
                    }
                    // A stored parent older than the notice is fetched again from the server, and
                    // handleResponse (case 1034) then opens it. Example: parent mTime 1,000 and
                    // notice created 2,000 means a fetch; a parent mTime of 3,000 opens the local
                    // copy. A notice without a creation time skips the fetch.
                    if (message.getCreateTimeLong() != null && msgUpdateTime < message.getCreateTimeLong()) {
                        if (listCall != null) {
                            listCall.cancel();
                        }
                        if (messageService == null) {
                            messageService = MessageManager.getInstance(getAppContext());
                        }
                        // Prepares response handling before the request is sent, as syncNotifyList
                        // does.
                        initHandler();
                        listCall = messageService.loadGroupMessageById(pMsgId, groupNumber, getCurrentUserId(), new WeakRefResponseListener(this));
                        return;
                    }
                    String msgType = parentMessage != null ? parentMessage.getType() : null;

                    // When pendingMode is set, every parent opens in NormalActivity with its flag
                    // set to true, whatever the parent's type.
                    if (pendingMode != noneMode) {
                        startActivity(NormalActivity.newIntent(getActivity(), groupId, groupNumber, groupType,
                                groupName, pMsgId, true, MessageManager.buildGroupUri(groupNumber), showOnlyNew));
                        return;
                    }

                    Intent intent;
                    // The parent's stored type chooses the screen: special codes go to the
                    // official-account view, normal activity types and the four listed codes to
                    // NormalActivity, "1173" to a special NormalActivity intent with a fixed code,
                    // "1255" to the clock detail, and anything else to ViewMessage without a
                    // forced reload.
                    if (cn.soldalix.groups.utils.CodeUtils.isSpecialCode(msgType)) {
                        intent = ViewOfficalAccountMessage.createIntent(getActivity(), groupId, groupNumber, groupType,
                                groupName, pMsgId, groupUri, showOnlyNew);
                    } else if (Utility.isNormalActivityType(msgType)
                            || "1157".equals(msgType)
                            || "1161".equals(msgType)
                            || "1159".equals(msgType)
                            || "1163".equals(msgType)) {
                        intent = NormalActivity.newIntent(getActivity(), groupId, groupNumber, groupType,
                                groupName, pMsgId, false, MessageManager.buildGroupUri(groupNumber), showOnlyNew);
                    } else if ("1173".equals(msgType)) {
                        intent = NormalActivity.newSpecialIntent(getActivity(), groupId, groupNumber, groupName, groupType, "1132");
                    } else if ("1255".equals(msgType)) {
                        intent = ClockDetailFragment.newIntentWithGroup(getActivity(), pMsgId, groupId, groupNumber,
                                groupName, groupType);
                    } else {
                        intent = ViewMessage.createIntent(getActivity(), groupId, groupNumber, groupType, groupName, pMsgId);
                        ViewMessage.setForceReload(intent, false);
                        ViewMessage.setGroupOnline(intent, showOnlyNew);
                    }
                    if (startIfUnread(message.getParentMsgId(), intent)) {
                        return;
                    }
                    startActivity(intent);
                }
            }
        }

    }

    /**
     * Opens the only message directly when the list holds one row, either alone or after one
     * header, and no read section exists. Example: [header, row] opens the row, while [header,
     * row, row] or any list with a read section does not.
     */
    private boolean openIfSingle(boolean hasReadedSection) {
        if (Utility.isNotEmpty(items) && !hasReadedSection) {
            Object first = items.get(0);
            if (first instanceof MessageInfo2 && items.size() == 1) {
                openMessage((MessageInfo2) first);
                return true;
            } else if (items.size() == 2 && items.get(0) instanceof String) {
                openMessage((MessageInfo2) items.get(1));
                return true;
            }
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            executor.shutdown();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (refreshReceiver != null) {
            refreshReceiver.unregister();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
        }

        if (items != null) {
            items.clear();
            items = null;
        }

        if (unreadMessageIds != null) {
            unreadMessageIds.clear();
            unreadMessageIds = null;
        }

        if (listCall != null) {
            listCall.cancel();
            listCall = null;
        }

        if (actionSheet != null) {
            actionSheet.unregister();
            actionSheet = null;
        }

        if (publishFooter != null)
            publishFooter.release();
    }

    /**
     * The isLoading guard keeps repeated footer taps from starting parallel pages. The task runs
     * in readed-only mode from lastMessageTime, returning at most 20 read rows older than it, or
     * the first read page when lastMessageTime is 0.
     */
    private void loadMore() {
        if (isLoading)
            return;
        isLoading = true;

        progressBar.setVisibility(View.VISIBLE);
        footerText.setText(R.string.notify_list_loading);

        loadTask = new LoadMessagesTask();
        AsyncRunner.execute(loadTask, getAppContext(), queryUri, groupNumber, getCurrentUserId(), lastMessageTime, true);
    }

    /**
     * Sets isLoading without checking it, so an earlier unfinished task is not cancelled.
     * onLoadFinished accepts whichever result arrives first while the flag is set and ignores the
     * other.
     */
    private void reloadList() {
        isLoading = true;
        loadTask = new LoadMessagesTask();
        AsyncRunner.execute(loadTask, getAppContext(), queryUri, groupNumber, getCurrentUserId(), 0L, false);
    }

    /**
     * Called from loadData and from the refresh broadcast for this group. It sends the current
     * since-time, and the to-do block arrives later in handleResponse.
     */
    private void syncNotifyList(){
        initHandler();
        MessageManager.getInstance(getAppContext()).requestAppTodoList(getCurrentUserId(),groupNumber,waitTodoTimestamp,createWeakResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        if(!isAdded()){
            return;
        }
        Request request = response.getRequestInfo();

        switch (request.getRequestId()) {
            case 1034:
                MessageListResp messageList = (MessageListResp) response.getData();
                // Success needs code 1 plus a latest message that is not marked "d" and has an id;
                // only then is a screen opened. A success without such a message falls through to
                // the deleted-parent toast.
                if (messageList != null && messageList.getCode() == 1) {
                    Message parent = messageList.getLatestMessage();
                    if (parent != null) {
                        String sId = parent.getStatus();
                        Long id = parent.getId();
                        if (!"d".equals(sId) && id != null) {
                            String msgType = parent.getType();

                            // Same routing as openMessage, with the fetched id in place of the
                            // local parent id; unlike openMessage there is no "1255" branch here.
                            if (pendingMode != noneMode) {
                                startActivity(NormalActivity.newIntent(getActivity(), groupId, groupNumber, groupType, groupName, String.valueOf(id), true, MessageManager.buildGroupUri(groupNumber), showOnlyNew));
                                return;
                            }

                            Intent intent;
                            if (cn.soldalix.groups.utils.CodeUtils.isSpecialCode(msgType)) {
                                intent = ViewOfficalAccountMessage.createIntent(getActivity(), groupId, groupNumber, groupType, groupName, String.valueOf(id), groupUri, showOnlyNew);
                            } else if (Utility.isNormalActivityType(msgType)
                                    || "1157".equals(msgType)
                                    || "1161".equals(msgType)
                                    || "1159".equals(msgType)
                                    || "1163".equals(msgType)) {
                                intent = NormalActivity.newIntent(getActivity(), groupId, groupNumber, groupType, groupName, String.valueOf(id), false, MessageManager.buildGroupUri(groupNumber), showOnlyNew);
                            } else if ("1173".equals(msgType)) {
                                intent = NormalActivity.newSpecialIntent(getActivity(), groupId, groupNumber, groupName, groupType, "1132");
                            } else {
                                // For type "130201", a parent already stored locally is opened
                                // with a forced reload instead of the fetched id.
                                if ("130201".equals(msgType)) {
                                    MessageManager.MessageParams msgParams = (MessageManager.MessageParams) request.getData();
                                    String pMsgId = String.valueOf(msgParams.getMessage().getId());
                                    if (ContentQueries.Message2.existsByMsgId(getActivity(), groupUri, pMsgId, msgParams.getUserId())) {
                                        Intent viewIntent = ViewMessage.createIntent(getActivity(), groupId, groupNumber, groupType, groupName, pMsgId);
                                        ViewMessage.setForceReload(viewIntent, true);
                                        ViewMessage.setGroupOnline(viewIntent, showOnlyNew);
                                        startActivity(viewIntent);
                                        return;
                                    }
                                }
                                intent = ViewMessage.createIntent(getActivity(), groupId, groupNumber, groupType, groupName, String.valueOf(id));
                                ViewMessage.setForceReload(intent, false);
                                ViewMessage.setGroupOnline(intent, showOnlyNew);
                            }
                            startActivity(intent);

                            // After opening, the list closes itself when the opened parent was the
                            // only unread parent and the title bar is visible. Example:
                            // unreadMessageIds [A] with fetched id A closes it; [A, B] keeps it
                            // open.
                            if (unreadMessageIds != null && !unreadMessageIds.isEmpty() && unreadMessageIds.size() == 1
                                    && StringUtils.isSameValue(unreadMessageIds.get(0), String.valueOf(id))) {
                                if (showTitle) {
                                    finishSelf();
                                }
                            }
                            return;
                        }
                    }
                    // The parent is gone on the server, so its local notifications are deleted and
                    // the list reloads.
                    showToastRes(R.string.notify_list_parent_msg_deleted);
                    MessageManager.MessageParams msgParams = (MessageManager.MessageParams) request.getData();
                    String pMsgId = String.valueOf(msgParams.getMessage().getId());
                    MessageManager.deleteNotifyListByMsgId(getActivity(), groupNumber, pMsgId, msgParams.getUserId());
                    reloadList();
                } else {
                    // A failed lookup still opens the local copy of the parent, with a forced
                    // reload, when one exists; otherwise nothing happens.
                    MessageManager.MessageParams msgParams = (MessageManager.MessageParams) request.getData();
                    String pMsgId = String.valueOf(msgParams.getMessage().getId());
                    if (ContentQueries.Message2.existsByMsgId(getActivity(), groupUri, pMsgId, msgParams.getUserId())) {
                        Intent intent = ViewMessage.createIntent(getActivity(), groupId, groupNumber, groupType, groupName, pMsgId);
                        ViewMessage.setForceReload(intent, true);
                        ViewMessage.setGroupOnline(intent, showOnlyNew);
                        startActivity(intent);
                    }
                }
                break;
            case REQUEST_QUERY_CODE:
                // A null block only dismisses the loading indicator. Otherwise its ts is saved, so
                // the next request for this group uses it as since-time until the 24 h window
                // resets.
                MessageInfo2 block = (MessageInfo2)response.getData();
                dismissLoading();
                if(block == null){
                    return;
                }
                UserPreferences.setWaitToDoTime(groupNumber, block.ts);
                messages = block.messages;
                final List<MessageInfo2> blockMessages = messages;
                // With no to-do messages there is nothing to save, so the list reloads straight
                // from the provider.
                if(Utility.isEmpty(messages)){
                    reloadList();
                    return;
                }
                // Filtering and saving run on the executor. The loop edits this response's list
                // in place.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                         ArrayList<ContentProviderOperation> delOps= new ArrayList<ContentProviderOperation>();
                         List<MessageInfo2> msgs = new ArrayList<>();
                        final ListIterator<MessageInfo2> iterator = blockMessages.listIterator();
                        while (iterator.hasNext()) {
                            MessageInfo2 m = iterator.next();
                            // Rows with status "d" become two delete updates and leave the list.
                            // Rows without an id are dropped. Rows with status "4" add one update
                            // setting st to 1 in the message table but are still saved. Everything
                            // left is converted and written by saveMessages.
                            if ("d".equals(m.status)) {
                                // 移除删除数据
                                addDeleteOps(m, delOps);
                                iterator.remove();
                            } else {
                                if (m.id == null) {
                                    iterator.remove();
                                    continue;
                                }
                                if("4".equals(m.status)) {
                                    delOps.add(ContentProviderOperation.newUpdate(ContentUris2.MessageTable.CONTENT_URI)
                                            .withValue("st", Integer.valueOf(1))
                                            .withSelection("userId=? AND msgId=?", new String[]{getCurrentUserId(), String.valueOf(m.id)})
                                            .build());
                                }
                                msgs.add(m);
                            }
                        }

                        saveMessages(msgs);

                        // All status updates go to the provider in one batch under the
                        // "cn.soldalix.school" authority; a failure is only printed.
                        if(Utility.isNotEmpty(delOps)){
                            try {
                                getActivity().getContentResolver().applyBatch("cn.soldalix.school",delOps);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Converts each MessageInfo2 into a Message and writes them all in one buildMessageQuery call
     * on the computation scheduler. The sender id and parent id are parsed as longs, and
     * createTime is copied only when it is a date string. When the write reports changes,
     * reloadList is posted to the list view's thread, since it changes isLoading and starts an
     * AsyncTask.
     */
    private void saveMessages(final List<MessageInfo2> msgs) {
        addDisposable(io.reactivex.Observable.fromIterable(msgs).flatMap(new io.reactivex.functions.Function<MessageInfo2, io.reactivex.ObservableSource<Message>>() {
            @Override
            public io.reactivex.ObservableSource<Message> apply(MessageInfo2 message2) throws Exception {
                Message m = new Message();
                m.setTitle(message2.getTitle());
                m.setGroupId(message2.groupId);
                m.setContent(message2.getContent());
                m.setFromUserName(message2.getFromUserName());
                if(message2.getFromUserId() != null) {
                    m.setFromUserId(Long.parseLong(message2.getFromUserId()));
                }
                m.setFromUserAvatar(message2.getFromUserAvatar());
                if(StringUtils.isDateString(message2.createTime)) {
                    m.setCreateTime(message2.createTime);
                }
                if(message2.getParentMsgId() != null) {
                    m.setParentId(Long.parseLong(message2.getParentMsgId()));
                }
                m.setEventType(message2.getEventType());
                m.setExtra(message2.getExtra());
                m.setMsgType(message2.msgType);
                m.setStatus(message2.status);
                m.setType(message2.type);
                m.setId(message2.id);
                return io.reactivex.Observable.just(m);
            }
        }).collect(new Callable<List<Message>>() {
            @Override
            public List<Message> call() throws Exception {
                return new ArrayList<Message>();
            }
        }, new io.reactivex.functions.BiConsumer<List<Message>, Message>() {
            @Override
            public void accept(List<Message> messages, Message message) throws Exception {
                messages.add(message);
            }
        }).observeOn(io.reactivex.schedulers.Schedulers.computation()).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe(new io.reactivex.functions.Consumer<List<Message>>() {
            @Override
            public void accept(List<Message> messages) throws Exception {
                if (MessageManager.getInstance(getAppContext()).buildMessageQuery(messages, getCurrentUserId(), queryUri, null, null, null, null, false,
                        false,false,true,null).hasChanges()) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            reloadList();
                        }
                    });
                }
            }
        }));
    }

    /**
     * Runs only for rows with a sender id, an id and status "d". It adds one update setting st to
     * 1 in the message table and one setting status to "d" in the group's topic table, both scoped
     * to the current user.
     */
    private void addDeleteOps(MessageInfo2 m, List<ContentProviderOperation> delOps) {
        if (m.getFromUserId() != null && m.id != null && "d".equals(m.status)) {
            String mId = String.valueOf(m.id);
            delOps.add(ContentProviderOperation.newUpdate(ContentUris2.MessageTable.CONTENT_URI)
                    .withValue("st", Integer.valueOf(1))
                    .withSelection("userId=? AND msgId=?", new String[]{getCurrentUserId(), mId})
                    .build());
            delOps.add(ContentProviderOperation.newUpdate(MessageManager.buildTopicUri(groupNumber))
                    .withValue("status", "d")
                    .withSelection("userId=? AND msgId=?", new String[]{getCurrentUserId(), mId})
                    .build());
        }
    }


    /**
     * Fire-and-forget on RxJava's io scheduler, so going back is not held up by the write.
     */
    private void markAllReaded() {
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                MessageManager.markNotifyRead(getAppContext(), groupNumber, getCurrentUserId());
            }
        });
    }

    /**
     * Runs on the background executor. Progress for the user is cleared in every case, but the
     * refresh broadcast is sent only when markMessageRead changed something. Every list of this
     * group, this one included, then re-requests its to-do list.
     */
    private void markReaded(final String messageId) {
        BackgroundExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            protected void onRun() {
                boolean updated = MessageManager.markMessageRead(getAppContext(), groupNumber, messageId, getCurrentUserId());
                String userId = getCurrentUserId();
                ProgressUtils.clearProgress(userId);
                if (updated) {
                    Intent intent = new Intent("cn.soldalix.school.action.REFRESH_NOTIFY_LIST");
                    intent.putExtra("group_number", groupNumber);
                    LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Reuses the fragment for another group. Old rows are cleared only when the group number
     * actually changes. The fields are swapped before the topic observer is re-registered and
     * loadData runs, because both read groupNumber.
     */
    public void updateGroup(String id, String groupNumber, String name, String type, boolean online, boolean showTitle) {
        if (!StringUtils.isEqual(groupNumber, this.groupNumber) && this.items != null) {
            this.items.clear();
        }
        this.groupId = id;
        this.groupNumber = groupNumber;
        this.groupName = name;
        this.groupType = type;
        this.showOnlyNew = online;
        this.showTitle = showTitle;

        if (actionSheet != null)
            actionSheet.unregister();

        registerTopicObserver();
        loadData(getActivity());
    }

    @Override
    public boolean onBackPressed() {
        markAllReaded();
        return false;
    }

    /**
     * Runs the local query with positional params: context, uri, group number, user id, lastTime
     * (Long) and the readed-only flag (Boolean). A full load returns unread rows plus, depending
     * on lastTime and unread, either read rows or just a hasMore flag. A readed-only load returns
     * one page of read rows.
     */
    private class LoadMessagesTask extends AsyncTask<Object, Void, NotifyListData> {
        /**
         * fillMessage reads these columns by index, so their order must not change.
         */
        private final String[] columns = {"title", "content", "fun", "fua", "cTime", "msgId", "pMsgId", "ex", "fuId", "et",
                "mType", "status"};

        @Override
        protected NotifyListData doInBackground(Object... params) {
            Context context = (Context) params[0];
            Boolean pageHasMore = true;
            Uri uri = (Uri) params[1];
            String groupNumber = (String) params[2];
            String currentUserId = (String) params[3];
            Long lastTime = (Long) params[4];
            Boolean includeReadedOnly = (Boolean) params[5];
            ContentResolver resolve = context.getContentResolver();
            int index = -1;
            ArrayList<MessageInfo2> readedList = null;
            Boolean hasMore = null;
            ArrayList<MessageInfo2> unreadList;
            // Full load. Unread rows are those with ls = -10 and status other than "4", newest
            // first, capped at 200.
            if (includeReadedOnly == null || !includeReadedOnly) {
                String[] selectionArgs = {groupNumber, currentUserId, String.valueOf(-10), "4"};
                Cursor cursor = null;
                try {
                    cursor = resolve.query(uri, columns,
                            "gNo=? AND status NOT IN ('d') AND userId=? AND ls=? AND status!=? ", selectionArgs,
                            "cTime DESC LIMIT 200");
                    if (cursor != null && cursor.getCount() > 0) {
                        unreadList = new ArrayList<MessageInfo2>();
                        while (cursor.moveToNext()) {
                            MessageInfo2 message = new MessageInfo2();
                            fillMessage(context, cursor, message);
                            unreadList.add(message);
                        }
                    } else {
                        unreadList = null;
                    }
                } finally {
                    ContentQueries.closeCursor(cursor);
                }
                // With a lastTime, every read row (ls = -11) at or after it is reloaded, so rows
                // already shown are rebuilt. The probe below checks for any row older than the
                // oldest one.
                if (lastTime > 0L) {
                    String[] readedArgs = {groupNumber, currentUserId, String.valueOf(-11), String.valueOf(lastTime)};
                    try {
                        cursor = resolve.query(uri, columns,
                                "gNo=? AND status NOT IN ('d') AND userId=? AND ls=? AND cTime>=?", readedArgs, "cTime DESC");
                        if (cursor != null && cursor.getCount() > 0) {
                            readedList = new ArrayList<MessageInfo2>();
                            while (cursor.moveToNext()) {
                                MessageInfo2 message = new MessageInfo2();
                                fillMessage(context, cursor, message);
                                readedList.add(message);
                            }
                        } else {
                            readedList = null;
                        }
                    } finally {
                        ContentQueries.closeCursor(cursor);
                    }
                    if (readedList != null && !readedList.isEmpty()) {
                        try {
                            cursor = resolve.query(queryUri, new String[]{"_id"},
                                    "gNo=? AND status NOT IN ('d') AND userId=? AND cTime<?",
                                    new String[]{groupNumber, currentUserId,
                                            String.valueOf(readedList.get(readedList.size() - 1).getCreateTimeLong())},
                                    "_id ASC LIMIT 1");
                            hasMore = ContentQueries.moveToFirst(cursor);
                        } finally {
                            ContentQueries.closeCursor(cursor);
                        }
                    }
                } else if (Utility.isEmpty(unreadList)) {
                    String[] readedArgs = {groupNumber, currentUserId, String.valueOf(-11), "4"};
                    page:
                    {
                        try {
                            cursor = resolve.query(uri, columns,
                                    "gNo=? AND status NOT IN ('d') AND userId=? AND (ls =? OR status=?) ", readedArgs,
                                    "cTime DESC LIMIT 21");
                            if (cursor != null && cursor.getCount() > 0) {
                                readedList = new ArrayList<MessageInfo2>();
                                while (cursor.moveToNext()) {
                                    index++;
                                    // a 21st row means there is another page
                                    if (index == 20) {
                                        break page;
                                    }
                                    MessageInfo2 message = new MessageInfo2();
                                    fillMessage(context, cursor, message);
                                    readedList.add(message);
                                }
                                pageHasMore = null;
                            } else {
                                pageHasMore = null;
                            }
                        } finally {
                            ContentQueries.closeCursor(cursor);
                        }
                    }
                    hasMore = pageHasMore;
                } else {
                    try {
                        cursor = resolve.query(queryUri, new String[]{"_id"},
                                "gNo=? AND status NOT IN ('d') AND userId=? AND ls=?",
                                new String[]{groupNumber, currentUserId, String.valueOf(-11)}, "_id ASC LIMIT 1");
                        hasMore = ContentQueries.moveToFirst(cursor);
                    } finally {
                        ContentQueries.closeCursor(cursor);
                    }
                    readedList = null;
                }
            } else {
                String[] selectionArgs;
                String selection;
                if (lastTime > 0L) {
                    selectionArgs = new String[]{groupNumber, currentUserId, String.valueOf(lastTime)};
                    selection = "gNo=? AND status NOT IN ('d') AND userId=? AND cTime<?";
                } else {
                    selectionArgs = new String[]{groupNumber, currentUserId, String.valueOf(-11)};
                    selection = "gNo=? AND status NOT IN ('d') AND userId=? AND ls=?";
                }
                Cursor cursor = null;
                page:
                {
                    try {
                        cursor = resolve.query(uri, columns, selection, selectionArgs, "cTime DESC LIMIT 21");
                        if (cursor != null && cursor.getCount() > 0) {
                            readedList = new ArrayList<MessageInfo2>();
                            while (cursor.moveToNext()) {
                                index++;
                                // a 21st row means there is another page
                                if (index == 20) {
                                    break page;
                                }
                                MessageInfo2 message = new MessageInfo2();
                                fillMessage(context, cursor, message);
                                readedList.add(message);
                            }
                            pageHasMore = null;
                        } else {
                            readedList = null;
                            pageHasMore = null;
                        }
                    } finally {
                        ContentQueries.closeCursor(cursor);
                    }
                }
                unreadList = null;
                hasMore = pageHasMore;
            }

            // A hasMore left null counts as false.
            NotifyListData data = new NotifyListData();
            data.setHasMore(NullDefaults.booleanOrFalse(hasMore));
            data.setReadedOnly(NullDefaults.booleanOrFalse(includeReadedOnly));
            data.setUnreadList(unreadList);
            data.setReadedList(readedList);
            return data;
        }

        /**
         * Content is parsed and its media tags are replaced by the localized image label;
         * createTimeLong holds the raw cTime.
         */
        private void fillMessage(Context context, Cursor cursor, MessageInfo2 message) {
            message.setTitle(cursor.getString(0));
            String msg = Utility.parseContent(cursor.getString(1));
            if (msg != null) {
                msg = Utility.replaceMediaTags(msg, context.getString(R.string.media_image));
            }
            message.setContent(msg);
            message.setFromUserName(cursor.getString(2));
            message.setFromUserAvatar(cursor.getString(3));
            message.createTimeLong = cursor.getLong(4);
            message.setMsgId(cursor.getString(5));
            message.setParentMsgId(cursor.getString(6));
            message.setExtra(cursor.getString(7));
            message.setFromUserId(cursor.getString(8));
            message.setEventType(cursor.getString(9));
            message.msgType = cursor.getString(10);
            message.status = cursor.getString(11);
        }

        @Override
        protected void onPostExecute(NotifyListData notifyListData) {
            if (!isAdded()) {
                if (notifyListData != null)
                    notifyListData.clear();
                return;
            }

            onLoadFinished(notifyListData);
        }

        @Override
        protected void onCancelled(NotifyListData notifyListData) {
            if (notifyListData != null)
                notifyListData.clear();
        }
    }

    /**
     * Carries one query result to the main thread. waitTodoList is filled afterwards by
     * filterTodoMessages. clear empties the lists in place, so callers must copy rows into items
     * before calling it, as onLoadFinished does with addAll.
     */
    public class NotifyListData {
        private boolean hasMore;
        private boolean readedOnly;
        private List<MessageInfo2> unreadList;
        private List<MessageInfo2> readedList;
        public List<MessageInfo2> waitTodoList;

        public List<MessageInfo2> getUnreadList() {
            return unreadList;
        }

        public List<MessageInfo2> getReadedList() {
            return readedList;
        }

        public boolean hasMore() {
            return hasMore;
        }

        public boolean isReadedOnly() {
            return readedOnly;
        }

        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }

        public void setReadedOnly(boolean readedOnly) {
            this.readedOnly = readedOnly;
        }

        public void setUnreadList(List<MessageInfo2> list) {
            unreadList = list;
        }

        public void setReadedList(List<MessageInfo2> list) {
            readedList = list;
        }

        public void clear() {
            if (unreadList != null)
                unreadList.clear();
            if (readedList != null)
                readedList.clear();
        }
    }

    /**
     * Handles results of reloadList and loadMore on the main thread through onPostExecute. A
     * readed-only result extends items; any other result rebuilds it as to-do, unread, then read
     * sections. A null result only marks the footer as having no more pages.
     */
    private synchronized void onLoadFinished(NotifyListData data) {
        if (!isLoading) {
            return;
        }
        isLoading = false;
        final boolean hasMore;
        if (data != null) {
            final boolean readedOnly = data.isReadedOnly();
            final List<MessageInfo2> readedList = data.getReadedList();

            // A full result always starts a new list; a readed-only result also needs one after
            // onDestroyView dropped items.
            if (!readedOnly || items == null) {
                items = new ArrayList();
            }
            // Readed-only result: the page is appended to items, after the read header only if
            // none was shown yet. An empty page leaves the adapter as it was.
            if (readedOnly) {
                if (Utility.isNotEmpty(readedList)) {
                    addReadedSection(items);
                    items.addAll(readedList);
                    lastMessageTime = readedList.get(readedList.size() - 1).getCreateTimeLong();

                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            } else {
                final List<MessageInfo2> unreadList = data.getUnreadList();
                if(Utility.isNotEmpty(unreadList)){
                    // Moves to-do rows out of the unread list into data.waitTodoList before the
                    // sections are built.
                    filterTodoMessages(unreadList, data);
                }
                if (Utility.isNotEmpty(data.waitTodoList)) {
                    items.add(getString(R.string.wait_to_do));
                    items.addAll(data.waitTodoList);
                }
                if (Utility.isNotEmpty(unreadList)) {
                    items.add(getString(R.string.notify_list_section_unread));
                    items.addAll(unreadList);
                    markAllButton.setVisibility(View.VISIBLE);
                    // Collects distinct parent ids. Example: unread parents [A, A, B] give [A, B].
                    unreadMessageIds = new ArrayList<String>();
                    for (MessageInfo2 message : unreadList) {
                        String msgId = message.getParentMsgId();
                        if (!unreadMessageIds.contains(msgId)) {
                            unreadMessageIds.add(msgId);
                        }
                    }
                } else {
                    markAllButton.setVisibility(View.GONE);
                    if (unreadMessageIds != null)
                        unreadMessageIds.clear();
                }

                if (Utility.isNotEmpty(readedList)) {
                    if (items == null) {
                        items = new ArrayList();
                    }
                    hasReadedSection = true;
                    items.add(getString(R.string.notify_list_section_readed));
                    items.addAll(readedList);
                    // Rows are sorted cTime DESC, so the last one is the oldest and marks where
                    // loadMore continues.
                    lastMessageTime = readedList.get(readedList.size() - 1).getCreateTimeLong();
                } else {
                    hasReadedSection = false;
                    lastMessageTime = 0L;
                }

                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }

            hasMore = data.hasMore();
            data.clear();
        } else {
            hasMore = false;
        }

        // Without more pages the footer stops reacting to taps and shows the no-more text.
        if (!hasMore) {
            loadMoreView.setClickable(false);
            footerText.setText(R.string.notify_list_no_more);
        } else {
            loadMoreView.setClickable(true);
            footerText.setText(R.string.notify_list_load_more);
        }

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Adds the read header only once per list, however many pages loadMore appends.
     */
    private void addReadedSection(ArrayList items) {
        if (!hasReadedSection) {
            hasReadedSection = true;
            items.add(getString(R.string.notify_list_section_readed));
        }
    }

    /**
     * Runs on the main thread and blocks for up to 500 ms on loadTask. On timeout it sets
     * isLoading, so onLoadFinished shows the late result instead. Other failures leave items as
     * they were, null included, which shows the empty text. It builds the same sections as
     * onLoadFinished, attaches the adapter, and may auto-open a single message.
     */
    private void refreshList() {
        boolean hasReadedSection = false;
        boolean hasMore = false;
        NotifyListData data;
        try {
            data = loadTask.get(500, TimeUnit.MILLISECONDS);
        } catch (TimeoutException ex) {
            data = null;
            isLoading = true;
        } catch (Exception ex) {
            data = null;
        }
        if (data != null) {
            List<MessageInfo2> unreadList = data.getUnreadList();
            items = new ArrayList();
            if(Utility.isNotEmpty(unreadList)){
                filterTodoMessages(unreadList,data);
            }
            if(Utility.isNotEmpty(data.waitTodoList)){
                items.add(getString(R.string.wait_to_do));
                items.addAll(data.waitTodoList);
            }
            if (Utility.isNotEmpty(unreadList)) {
                items.add(getString(R.string.notify_list_section_unread));
                items.addAll(unreadList);
                markAllButton.setVisibility(View.VISIBLE);
                // unreadMessageIds is created only when unread rows exist, and the loop below only
                // runs in that same case.
                unreadMessageIds = new ArrayList<String>();
            }
            if(Utility.isNotEmpty(unreadList)) {
                for (MessageInfo2 message : unreadList) {
                    String msgId = message.getParentMsgId();
                    if (!unreadMessageIds.contains(msgId)) {
                        unreadMessageIds.add(msgId);
                    }
                }
            }else {
                if (unreadMessageIds != null) unreadMessageIds.clear();
            }

            List<MessageInfo2> readedList = data.getReadedList();

            if (Utility.isNotEmpty(readedList)) {
                items.add(getString(R.string.notify_list_section_readed));
                items.addAll(readedList);
                // The field guards later loadMore headers; the local copy is what openIfSingle is
                // given.
                this.hasReadedSection = true;
                hasReadedSection = true;
                lastMessageTime = readedList.get(readedList.size() - 1).getCreateTimeLong();
            }
            hasMore = data.hasMore();

            openIfSingle(hasReadedSection);
        }

        // Created on the first call and kept for later reloads; onLoadFinished relies on it
        // existing.
        if (adapter == null) {
            adapter = new NotifyListAdapter(getActivity());
        }
        adapter.setItems(items);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        if (!hasMore) {
            loadMoreView.setClickable(false);
            // With no rows at all the footer shows the empty-list text instead of the no-more
            // text.
            footerText.setText(Utility.isEmpty(items) ? R.string.notify_list_empty : R.string.notify_list_no_more);
        } else {
            loadMoreView.setClickable(true);
            footerText.setText(R.string.notify_list_load_more);
        }
    }

    /**
     * Removes every msgType "27" row from the unread list and keeps those whose status is not "4"
     * as to-do rows; any earlier waitTodoList on data is replaced. Example: unread [27/st 1, 5,
     * 27/st 4] leaves unread [5] and waitTodoList [27/st 1].
     */
    private void filterTodoMessages(List<MessageInfo2> unreadList, NotifyListData data) {
        final ListIterator<MessageInfo2> iterator = unreadList.listIterator();
        List<MessageInfo2> waitList = data.waitTodoList = new ArrayList<>();
        while (iterator.hasNext()){
            MessageInfo2 info2 = iterator.next();
            final String msgType = info2.msgType;
            if("27".equals(msgType)){
                if (!"4".equals(info2.status)) {
                    waitList.add(info2);
                }
                iterator.remove();
            }
        }
    }

    /**
     * Two view types: 1 for MessageInfo2 rows and 0 for String headers. Headers report disabled,
     * so only message rows take clicks.
     */
    public static class NotifyListAdapter extends SectionListAdapter {

        private LayoutInflater inflater;

        private int thumbSize;
        private Context context;

        public NotifyListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);

            this.thumbSize = EmojiParser.AvatarSizeHelper.getAvatarSize(context);
        }

        @Override
        protected int getItemBackground(int position, boolean selected) {
            if (!selected) {
                return R.drawable.bg_pref_item_divider_none;
            }

            return (position == getCount() - 1) ? R.drawable.bg_pref_item_divider_full : R.drawable.bg_notify_list_item;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) != 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (getItem(position) instanceof MessageInfo2)
                return 1;
            return 0;
        }

        @Override
        public View createView(int position, View convertView, ViewGroup container, int itemType) {
            if (itemType == 1) {
                GridItemViews.BaseItemHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.notify_list_item, container, false);
                    holder = new GridItemViews.BaseItemHolder();
                    convertView.setTag(holder);
                    holder.bindViews(convertView);
                } else {
                    holder = (GridItemViews.BaseItemHolder) convertView.getTag();
                }
                MessageInfo2 message = (MessageInfo2) getItem(position);
                // msgType "9000" rows use their own avatar when present, otherwise the avatar from
                // GroupMember.queryMember for the current user, and the launcher icon when neither
                // is available.
                if("9000".equals(message.msgType)){
                    if(!StringUtils.isEmpty(message.getFromUserAvatar())) {
                        ImageLoaderUtils.displayAvatarUrl(holder.avatar, message.getFromUserAvatar());
                    }else{
                        ContentQueries.GroupMember groupMember = ContentQueries.GroupMember.queryMember(context, UserInfo.getInstance().getUserId(), "0");

                        if(groupMember!=null && !StringUtils.isEmpty(groupMember.getAvatar())) {
                            ImageLoaderUtils.displayAvatarUrl(holder.avatar, groupMember.getAvatar());
                        }else{
                            holder.avatar.setImageResource(R.drawable.ic_launcher);
                        }
                    }
                }else{
                    ImageLoaderUtils.displayAvatarUrl(holder.avatar, message.getFromUserAvatar());
                }
                String content = message.getFromUserName();
                CharSequence text = message.getTitle();
                if (text == null)
                    text = "";

                // Except for msgType "9000", the sender name is placed before the title and
                // colored with the user's resolved color, or link_text when there is no UserInfo.
                // Emoji are applied only after the name. Example: name "abc" and title "xyz" give
                // "abcxyz" with the first three characters colored.
                if (content != null && content.length() > 0 && !"9000".equals(message.msgType)) {
                    text = MentionUtil.toPlainText(text.toString());

                    int linkColor = context.getResources().getColor(R.color.link_text);
                    UserInfo userInfo = UserInfo.getInstance();
                    if (userInfo != null) {
                        linkColor = userInfo.resolveColor(context);
                    }

                    SpannableString ss = new SpannableString(String.format("%1$s%2$s", content, text));
                    ForegroundColorSpan contentSpan = new ForegroundColorSpan(linkColor);
                    ss.setSpan(contentSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    EmojiParser.getInstance(context).applyEmoji(ss, content.length(), thumbSize);
                    MentionUtil.addMentionSpans(context, ss);
                    text = ss;
                }
                holder.content.setText(text);

                Long createTime = message.getCreateTimeLong();
                // A creation time of -1 hides the time view.
                if (createTime.longValue() == -1L) {
                    holder.timeView.setVisibility(View.GONE);
                } else {
                    holder.timeView.setVisibility(View.VISIBLE);
                    holder.timeView.setText(DateUtils.formatListTime(context, createTime.longValue()));
                }

                // 摘要
                boolean emptyContent;
                String summary = message.getContent();
                if (StringUtils.isEmpty(summary)) {
                    // An empty summary is shown blank when the event type is empty or
                    // approve_group_response_success; otherwise the text goes through mention and
                    // emoji processing.
                    emptyContent = StringUtils.isEmpty(message.getEventType()) || message.getEventType().equals("approve_group_response_success");
                } else {
                    emptyContent = false;
                }

                if (!emptyContent) {
                    summary = MentionUtil.toPlainText(summary);
                    android.text.SpannableString emojSummary = new android.text.SpannableString(summary);
                    EmojiParser.getInstance(context).applyEmoji(emojSummary, 0, thumbSize);
                    holder.summary.setText(emojSummary);
                } else {
                    holder.summary.setText("");
                }
            } else {
                GridItemViews.SectionViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_section_item, container, false);
                    holder = new GridItemViews.SectionViewHolder();
                    convertView.setTag(holder);
                    holder.bindViews(convertView);
                } else {
                    holder = (GridItemViews.SectionViewHolder) convertView.getTag();
                }
                holder.title.setText(String.valueOf(getItem(position)));
            }

            return convertView;
        }
    }

    // Opens the intent directly when exactly two unread entries exist and the first belongs to this parent message.
    private boolean startIfUnread(String pMsgId, Intent intent) {
        if (!(unreadMessageIds == null || unreadMessageIds.isEmpty())) {
            // Example: unreadMessageIds [A, B] with pMsgId A starts the intent and returns true;
            // [A], [B, A] or [A, B, C] return false and leave opening to the caller.
            if (unreadMessageIds.size() == 2 && StringUtils.isSameValue(pMsgId, unreadMessageIds.get(0))) {
                startActivity(intent);
                return true;
            }
        }
        return false;
    }
}
