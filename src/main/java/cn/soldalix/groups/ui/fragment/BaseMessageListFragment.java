package cn.soldalix.groups.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.soldalix.architecture.approval.ApprovalCommendFragment;
import cn.soldalix.architecture.approval.DocumentApprovalFragment;
import cn.soldalix.architecture.assets_app.ExecuteAssestsBorrowFragment;
import cn.soldalix.architecture.comm.messageaction.MessageClickHandler;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupApi;
import cn.soldalix.groups.logic.LoaderListeners;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.content.entity.BannerRecord;
import cn.soldalix.groups.logic.content.entity.GroupRecord;
import cn.soldalix.groups.logic.loader.MessageLoader;
import cn.soldalix.groups.logic.model.AppEntry;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.model.MessageItem;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ChannelMain;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.MessageAdapter;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.LayoutCallback;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.InputPanel;
import cn.soldalix.groups.utils.InputPanelController;
import cn.soldalix.groups.utils.MessageActionListener;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of one group's message list: the group shown, the pull-to-refresh list with its
 * message adapter, the loaded messages and the root container that footers are added to.
 * CardMessageListFragment fills and drives it. The list pulls to refresh and loads more, the
 * group's messages come from loader 1, which a change under the messages' URI reloads, and a
 * tapped message opens.
 */
public abstract class BaseMessageListFragment extends BaseCardListFragment implements LoaderManager.LoaderCallbacks,
        MGSwipeRefreshListView.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, InputPanel.Listener, MessageActionListener, LayoutCallback,
        LoaderListeners.ItemListener, LoaderListeners.OnLoadErrorListener, LoaderListeners.OnLoadCompleteListener,
        ApprovalView.ApprovalCustomCallback {

    /** What a change under the messages' URI posts to the handler. */
    private static final int MESSAGES_CHANGED = 4096;

    protected String mGroupId;
    protected String mGroupNumber;
    protected String mGroupName;
    protected String mGroupType;
    protected String mGroupMark;
    protected boolean mGroupOnline;
    protected String mInfoUrl;

    /** Member type of the current user in the group; "1" when there is no group. */
    protected String mMemberType;
    protected boolean mIsManager;

    /** Posts to handleUiMessage while the fragment is added. */
    protected Handler mHandler;

    /**
     * The group as a course or group page reads it from its arguments in onCreate; it becomes
     * the list's group (mGroupId...) when the activity is created. handler is mHandler.
     */
    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    protected String groupType;
    protected String groupAvatar;
    protected String parentId;
    /** Where the page was opened from (from_view_id) and the class's grade (grade_name). */
    protected String fromViewId;
    protected String gradeName;
    protected boolean groupOnline;
    protected boolean isOnline;
    protected Handler handler;

    protected MGSwipeRefreshListView mRefreshListView;
    protected ViewGroup mRootContainer;
    protected InputPanel mInputPanel;
    protected boolean mPanelShown;
    protected PopupWindow mMoreMenuView;
    /** Bottom margin of header entries when the list has top spacing. */
    protected int mHeaderSpacing;

    protected MessageAdapter mMessageAdapter;
    protected final Object mMessagesLock = new Object();
    protected ArrayList<MessageItem> mMessages;
    /** Position of each message id in mMessages, rebuilt by updateIndex. */
    protected final Map<String, Integer> mMessageExtras = new HashMap<String, Integer>();
    protected MessageItem mCurrentMessage;
    protected MessageItem mQrCodeMessage;
    protected HashMap<String, AppEntry> mAppMap = new HashMap<String, AppEntry>();
    protected HashMap<String, Integer> mUnreadMap;
    /** Extra message types the loader keeps besides getExtraTypes. */
    protected String[] mLoaderFilter;

    /** Message ids that a person's or a filtered list leaves out. */
    protected ArrayList<String> filterIds;
    /** Message types a person's or a filtered list keeps; null keeps all but getPermissionArray's. */
    protected String[] includeTypes;
    /** Whether the person a person's list shows is a member of type "1". */
    protected boolean typeMatched;
    /** Set when the list is to read the newest messages once the page shows again. */
    protected boolean autoRefresh;

    /** Message types that may be shared to this list; the share entry shows only for them. */
    protected List<String> mShareTypes;

    private MessageManager messageManager;
    private ContentChangeObserver mMessagesObserver;

    protected abstract int getLayoutId();

    /** The page's layout; getLayoutId unless a page names another. */
    protected int getLayoutResId() {
        return getLayoutId();
    }

    @Override
    protected int getRootLayoutId() {
        return getLayoutResId();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = getUiHandler();
        handler = mHandler;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHeaderSpacing = getResources().getDimensionPixelSize(R.dimen.card_header_spacing);
        mRootContainer = (ViewGroup) view.findViewById(R.id.root_container);
        if (mRootContainer == null) {
            mRootContainer = (ViewGroup) view;
        }
        mInputPanel = (InputPanel) view.findViewById(R.id.input_panel);
        if (mInputPanel != null) {
            mInputPanel.setListener(this);
        }
        mRefreshListView = (MGSwipeRefreshListView) view.findViewById(R.id.refresh_list_view);
        View titleBar = view.findViewById(R.id.title_bar);
        if (titleBar != null && !showTitleBar()) {
            titleBar.setVisibility(View.GONE);
        }
        mMessageAdapter = new MessageAdapter(getActivity());
        if (mRefreshListView != null) {
            mRefreshListView.setCanRefresh(canPullRefresh());
            mRefreshListView.setCanLoadMore(isLoadingEnabled());
            initSearchHeader();
            addListHeaders();
            setupListAdapter();
            mRefreshListView.setOnRefreshListener(this);
            mRefreshListView.setOnScrollListener(this);
            mRefreshListView.setOnPullEventListener(new MGSwipeRefreshListView.OnPullEventListener() {
                @Override
                public void onPullEvent(MGSwipeRefreshListView refreshView, boolean fromStart,
                                        MGSwipeRefreshListView.State state) {
                    onRefreshStateChanged(refreshView, fromStart, state);
                }
            });
            getListView().setOnItemClickListener(this);
            getListView().setOnItemLongClickListener(this);
        }
        mMessageAdapter.setReplyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReplyClick(v);
            }
        });
        mMessageAdapter.setUserClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageItem item = (MessageItem) v.getTag();
                onUserClick(item.getFromUserId(), item.getFromUserName());
            }
        });
        mMessageAdapter.setApprovalCallback(this);
        mMessageAdapter.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A live card's live part opens its channel, as the detail's does.
                if (v.getId() == R.id.live_icon || v.getId() == R.id.live_small_icon) {
                    startActivity(ChannelMain.newIntent(getActivity(), ((GroupMessage) v.getTag()).getMsgId(), mGroupId, mGroupNumber));
                    return;
                }
                onMessageClick(v, (GroupMessage) v.getTag());
            }
        });
    }

    /** Puts the message adapter on the list once; a later call keeps the list as it is. */
    protected void setupListAdapter() {
        ListView listView = getListView();
        if (listView != null && listView.getAdapter() == null) {
            listView.setAdapter(mMessageAdapter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mGroupNumber == null && groupNumber != null) {
            mGroupId = groupId;
            mGroupNumber = groupNumber;
            mGroupName = groupName;
            mGroupType = groupType;
            mGroupOnline = groupOnline || isOnline;
            mInfoUrl = groupAvatar;
        }
        loadData();
        registerObservers();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRefreshListView != null) {
            onListShown();
        }
    }

    @Override
    public void onDestroyView() {
        unregisterObservers();
        super.onDestroyView();
    }

    public ListView getListView() {
        return mRefreshListView != null ? mRefreshListView.getRefreshableView() : null;
    }

    public MGSwipeRefreshListView getRefreshView() {
        return mRefreshListView;
    }

    @Override
    public void scrollToTop() {
        ListView listView = getListView();
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    /** Whether the page's views still stand; UI messages that come later are dropped. */
    protected boolean isViewAttached() {
        return getView() != null;
    }

    /** The user's membership of the page's group, or null when the user has not joined it. */
    protected ContentQueries.Member getCurrentMember() {
        String number = mGroupNumber != null ? mGroupNumber : groupNumber;
        return number == null ? null : ContentQueries.Member.queryLatest(getActivity(), number, getUserId(), getUserId());
    }

    protected String getCurrentUserName() {
        return UserInfo.getInstance().getName();
    }

    /** The page's reply footer (footer_panel_stub), or null when its layout has none. */
    protected InputPanelController getFooterPanel() {
        View panel = getView() != null ? getView().findViewById(R.id.footer_panel_stub) : null;
        return panel instanceof InputPanelController ? (InputPanelController) panel : null;
    }

    /** True while the reply bar or the reply footer is up. */
    @Override
    public boolean isInteractive() {
        return mInputPanel != null && mInputPanel.getVisibility() == View.VISIBLE
                || mPanelShown && getFooterPanel() != null;
    }

    protected MessageManager getMessageManager() {
        if (messageManager == null) {
            messageManager = MessageManager.getInstance(getAppContext());
        }
        return messageManager;
    }


    protected Uri getGroupsUri() {
        return ContentUris2.GroupUris.CONTENT_URI;
    }

    /** Rebuilds the id to position index of the shown messages. */
    protected void updateIndex(ArrayList<MessageItem> messages, Map<String, Integer> index) {
        index.clear();
        if (messages == null) {
            return;
        }
        for (int i = 0; i < messages.size(); i++) {
            MessageItem item = messages.get(i);
            if (item != null && item.getMessageId() != null) {
                index.put(item.getMessageId(), i);
            }
        }
    }

    // ---- hooks ----

    /** The messages of a fixed group or list; null shows the messages of the group opened. */
    protected Uri getContentUri() {
        return null;
    }

    /** Adds what the page shows besides the messages, once its activity exists. */
    protected void loadData() {
    }

    /** UI messages that the card list does not handle itself. */
    protected boolean onHandleMessage(android.os.Message msg) {
        if (!isViewAttached()) {
            return false;
        }
        if (msg.what == MESSAGES_CHANGED) {
            Loader loader = getLoaderManager().getLoader(1);
            if (loader != null) {
                loader.onContentChanged();
            }
            return false;
        }
        return super.handleUiMessage(msg);
    }

    protected boolean isPullToRefreshEnabled() {
        return true;
    }

    /** Whether the list loads more at its end. */
    protected boolean isLoadingEnabled() {
        return true;
    }

    protected boolean showTitleBar() {
        return true;
    }

    protected boolean hasTopSpacing() {
        return false;
    }

    protected boolean canPullRefresh() {
        return isPullToRefreshEnabled();
    }

    /** Where messages published from this list come from, for the publish footer. */
    protected String getPublishSource() {
        return "1";
    }

    /** Adds header views to the list before its adapter is set. */
    protected void addListHeaders() {
    }

    protected void onGroupTypeChanged() {
    }

    /** Loads the apps of the current group; they arrive in onAppsLoaded. */
    protected void loadGroupApps() {
        if (mGroupNumber == null) {
            return;
        }
        onAppsLoaded(GroupApi.queryApps(getActivity(), mGroupNumber, "1", getUserId()));
    }

    /** Name of the group app of a type, for the cards of that type; null if none. */
    protected String getAppName(String appType) {
        return null;
    }

    protected void onAppsLoaded(ArrayList<AppEntry> list) {
        mAppMap.clear();
        if (list != null) {
            for (AppEntry entry : list) {
                mAppMap.put(entry.getType(), entry);
            }
        }
    }

    /** Shows or hides the floating publish button with the list's refresh state. */
    protected void updateFloatButton(MGSwipeRefreshListView refreshView) {
    }

    /** Collapses expanded card parts, such as long texts, before a refresh. */
    protected void closeExpandedViews() {
    }

    // ---- the list's flow ----

    /** The messages shown: a fixed list's getContentUri, else the group's. */
    protected Uri getMessagesUri() {
        Uri uri = getContentUri();
        return uri != null || mGroupNumber == null ? uri : MessageManager.buildGroupUri(mGroupNumber);
    }

    /** 1 pages by the server's next page key; other modes page by the last message's time. */
    protected int getListMode() {
        return 0;
    }

    /** A change under the messages' URI reloads loader 1. */
    protected void registerObservers() {
        if (mMessagesObserver != null || getActivity() == null) {
            return;
        }
        Uri uri = getMessagesUri();
        mMessagesObserver = new ContentChangeObserver(mHandler, MESSAGES_CHANGED);
        getActivity().getContentResolver().registerContentObserver(
                uri != null ? uri : Uri.withAppendedPath(ContentUris2.baseUri, "m"), true, mMessagesObserver);
    }

    protected void unregisterObservers() {
        if (mMessagesObserver != null && getActivity() != null) {
            getActivity().getContentResolver().unregisterContentObserver(mMessagesObserver);
        }
        mMessagesObserver = null;
    }

    /** The page shows its list again: a list asked to refresh reads the newest messages. */
    protected void onListShown() {
        if (autoRefresh || isAutoRefresh()) {
            autoRefresh = false;
            loadLatestMessages();
        }
    }

    /** Whether the list reads the newest messages every time the page shows. */
    protected boolean isAutoRefresh() {
        return false;
    }

    /** Runs the refresh that autoRefresh asks for once the page is showing. */
    protected void sendRefreshMessage() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isResumed()) {
                    onListShown();
                }
            }
        });
    }

    /** A list with a search bar adds it here, above the other headers. */
    protected void initSearchHeader() {
    }

    /** A list with a search bar clears its keyword here when the page opens; the card list has none. */
    protected void restoreSearchState() {
    }

    /** Whether a person's list filters its stored messages by the search keyword too. */
    protected boolean isLocalSearchEnabled() {
        return false;
    }

    protected boolean isSyncToGroup() {
        return false;
    }

    protected boolean isSyncDm() {
        return false;
    }

    protected boolean isSyncSelf() {
        return false;
    }

    protected boolean isSyncEnabled() {
        return false;
    }

    /** A person's list reads the messages of all groups when false. */
    protected boolean isGroupMode() {
        return true;
    }

    /** Shows the page's empty view when a person's or a filtered list loads no message. */
    protected void showEmptyState(ArrayList<GroupMessage> data, View emptyView) {
        if (emptyView != null) {
            emptyView.setVisibility(data == null || data.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The loaded messages as the cards show them: a person's or a filtered list loads
     * GroupMessages, which become MessageItems, and the empty view follows them.
     */
    protected ArrayList<MessageItem> toMessageItems(Object result) {
        ArrayList<?> list = (ArrayList<?>) result;
        if (list != null && !list.isEmpty() && list.get(0) instanceof MessageItem) {
            return (ArrayList<MessageItem>) list;
        }
        ArrayList<GroupMessage> messages = (ArrayList<GroupMessage>) list;
        if (messages == null) {
            return null;
        }
        showEmptyState(messages, getView() != null ? getView().findViewById(R.id.empty_view) : null);
        ArrayList<MessageItem> items = new ArrayList<MessageItem>();
        for (GroupMessage message : messages) {
            MessageItem item = new MessageItem();
            item.setMsgId(message.getMsgId());
            item.setType(message.getType());
            item.setTitle(message.getTitle());
            item.setContent(message.getContent());
            item.setFromUserId(message.getFromUserId());
            item.setFromUserName(message.getFromUserName());
            item.setFromUserAvatar(message.getFromUserAvatar());
            item.setCreateTime(message.getCreateTime());
            item.setGroupNumber(message.getGroupNumber());
            item.setUserId(getUserId());
            items.add(item);
        }
        return items;
    }

    /** The kind of messages a list of the user's own messages asks the server for. */
    protected int getMessageType() {
        return 0;
    }

    /** Told when a person's or a filtered loader fills the messages' group rows. */
    protected LoaderListeners.OnLoadErrorListener getGroupCallback() {
        return this;
    }

    protected ArrayList<String> getFilterIds() {
        return filterIds;
    }

    /** Message types the user may not see in a person's or a filtered list; null hides none. */
    protected String[] getPermissionArray() {
        return null;
    }

    /** The person loader's attachment, group and reply rows are in the messages it hands over. */
    @Override
    public void onItemsLoaded(ArrayList<GroupMessage> messages) {
    }

    /** A mention in a card opens the person it names. */
    public void onMentionClick(String name, String userString) {
        onUserClick(name, userString);
    }

    public void onMentionClickInList(String name, String userString, ReplyListView replyListView) {
        onMentionClick(name, userString);
    }

    /** A card's link opens its page; an OK result comes back under request 1. */
    protected void startNormalActivityForResult(String title, String fullText, String text, String value, String url,
                                                String value1, String disableReply) {
        startActivityForResult(ViewWebPage.createIntent(getActivity(), title, url), 1);
    }

    /** Pulled down: the newest messages are read again. */
    protected void loadLatestMessages() {
        Loader loader = getLoaderManager().getLoader(1);
        if (loader != null) {
            loader.onContentChanged();
        }
        if (mRefreshListView != null) {
            mRefreshListView.finishRefresh();
        }
    }

    /** Loading more is over, with or without more messages. */
    protected void onLoadMoreReset() {
        if (mRefreshListView != null) {
            mRefreshListView.onLoadComplete();
        }
    }

    /** A list that the adapter no longer shows. */
    protected void releaseOldMessages(ArrayList<MessageItem> oldMessages) {
        if (oldMessages != null && oldMessages != mMessages) {
            oldMessages.clear();
        }
    }

    /** A pull down asks for the newest messages. */
    protected void onRefreshData() {
        loadLatestMessages();
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView refreshListView) {
        onRefreshData();
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView refreshListView) {
        onLoadMoreReset();
    }

    /** A pull moved to state; fromStart when it is a pull down to refresh. */
    public void onRefreshStateChanged(MGSwipeRefreshListView refreshView, boolean fromStart,
                                      MGSwipeRefreshListView.State state) {
        updateFloatButton(refreshView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return id != 1 ? null : new MessageLoader(getActivity(), args.getString("group_id"),
                args.getString("group_number"), getUserId(), true, true, true, true, true);
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        if (loader.getId() != 1 || result == null) {
            return;
        }
        ArrayList<MessageItem> oldMessages = mMessages;
        mMessages = (ArrayList<MessageItem>) result;
        mMessageAdapter.setMessages(mMessages);
        mMessageAdapter.notifyDataSetChanged();
        releaseOldMessages(oldMessages);
        updateIndex(mMessages, mMessageExtras);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * A tapped card opens the screen that MessageClickHandler picks for its message's type, with
     * the message as the group's messages keep it; the types it hands back open the message in
     * the group it belongs to.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof MessageItem) {
            onMessageClick(view, toGroupMessage((MessageItem) item));
        }
    }

    /** A held card: the page may offer its actions; the list itself offers none. */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof MessageItem)) {
            return false;
        }
        onItemLongClick(view, toGroupMessage((MessageItem) item));
        return true;
    }

    protected void onItemLongClick(View view, GroupMessage item) {
    }

    /** A card's reply count was tapped: the reply bar opens under the list. */
    protected void onReplyClick(View v) {
        if (mInputPanel != null) {
            mInputPanel.setTag(v.getTag());
            mInputPanel.setVisibility(View.VISIBLE);
        }
    }

    /** The types that MessageClickHandler hands back open in the message's group. */
    protected void onMessageClick(View view, final GroupMessage message) {
        String groupNumber = !StringUtils.isEmpty(message.getGroupNumber()) ? message.getGroupNumber() : mGroupNumber;
        GroupRecord group = findGroupInfo(groupNumber, (MessageItem) null);
        String groupId = group != null ? group.getGroupId() : mGroupId;
        MessageClickHandler handler = MessageClickHandler.create();
        handler.setListener(new MessageClickHandler.OnMessageClickListener() {
            @Override
            public void onMessageClick(GroupMessage groupMessage) {
                // An online homework opens its answer page for a member who hands it in, as the
                // message pages do (BaseMessageFragment.openMessage); others open the message.
                if ("1002".equals(groupMessage.getType()) && !"2".equals(mMemberType)
                        && !StringUtils.isSameUser(getUserId(), groupMessage.getFromUserId())) {
                    startActivity(NormalActivity.newHomeworkSubmitIntent(getActivity(), groupId, groupNumber, mGroupType,
                            null, groupMessage.getMsgId()).putExtra("message_type", groupMessage.getType()));
                    return;
                }
                // Its sender opens its online detail: the answers to score and the statistics, as a
                // member's sent answer opens it (ImgTextHomeworkMessageDetailFragment).
                if ("1002".equals(groupMessage.getType()) && StringUtils.isSameUser(getUserId(), groupMessage.getFromUserId())) {
                    SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId,
                            groupNumber, mGroupType, mGroupName);
                    options.setOwnerId(groupMessage.getFromUserId());
                    options.setType(7);
                    options.setMsgId(groupMessage.getMsgId());
                    options.setMessageType(groupMessage.getType());
                    if (!StringUtils.isEmpty(groupMessage.getRemark())) {
                        options.setRemark(groupMessage.getRemark());
                    }
                    startActivity(NormalActivity.createHomeworkSubmitIntent(getActivity(), options));
                    return;
                }
                openMessage(message);
            }
        });
        // The handler reads the card's message from the card's tag while it handles the click, and
        // its stored copy from the group's messages (an evaluation's edit page reads its content there).
        Object tag = view.getTag();
        view.setTag(withStoredCopy(message, groupNumber));
        handler.handleMessageClick(this, getActivity(), view, getUserId(), groupId, groupNumber, mGroupName,
                mGroupType, mMemberType, mIsManager, mIsManager, false, MessageManager.buildGroupUri(groupNumber), 0);
        view.setTag(tag);
    }

    /**
     * A card's approval actions, as the message's page takes them (ViewMessageFragment): agreeing,
     * the approver's review and the mediation answers open the approval page (an asset borrow its
     * hand-out page), completing, confirming and redirecting submit the message's new status at
     * once, and enrolling opens the message, whose page picks the members.
     */
    @Override
    public void onApprove(GroupMessage msg) {
        if ("130501".equals(msg.getType())) {
            startActivity(ExecuteAssestsBorrowFragment.newIntent(getActivity(), msg.getMsgId(), mGroupNumber));
            return;
        }
        onCustomAction(null, msg);
    }

    /** The approver's review (the approval part's action 11); the view holds the notified ids. */
    @Override
    public void onCustomAction(ApprovalView view, GroupMessage msg) {
        ArrayList<String> notified = view != null ? (ArrayList<String>) view.getTag(R.id.custom_id) : null;
        startActivity(ApprovalCommendFragment.newIntent(getActivity(), mGroupNumber, msg.getMsgId(), msg.getType(), mGroupId,
                mGroupName, notified, "1248".equals(msg.getType()) ? DocumentApprovalFragment.class : ApprovalCommendFragment.class));
    }

    @Override
    public void onApproveItem(GroupMessage msg, GroupMessage.ApprovalItem item) {
        onApprove(msg);
    }

    @Override
    public void onApproveWithItem(String approvalId, String approvalCode, GroupMessage.ApprovalItem item, GroupMessage msg) {
        onApprove(msg);
    }

    @Override
    public void onProcess(String approvalId, String approvalCode, GroupMessage msg) {
        onApprove(msg);
    }

    @Override
    public void onOperate(String msgId, String approvalCode, Object object) {
        onRedirect(msgId, approvalCode, null, "8", null);
    }

    @Override
    public void onRedirect(String approvalId, String approvalCode, String targetType, String status, GroupMessage msg) {
        getMessageManager().submitApproval(mGroupNumber, approvalId, getUserId(), status, approvalCode, 1,
                new WeakRefResponseListener(this), getMessagesUri());
    }

    @Override
    public void onComplete(String approvalId, String approvalCode, GroupMessage msg) {
        onRedirect(approvalId, approvalCode, null, "8", msg);
    }

    @Override
    public void onEnroll(String approvalId, String approvalCode, ArrayList<String> notifyUserIds, GroupMessage msg) {
        openMessage(msg);
    }

    /** Opens a tapped message in its group: the page's own group record, else the stored one. */
    protected void openMessage(GroupMessage message) {
        String groupId = null;
        String groupNumber = null;
        ContentQueries.GroupInfo2 info = createModelGroupInfo(message.getGroupNumber(), message);
        if (info != null) {
            groupId = info.getGroupId();
            groupNumber = info.getNumber();
        } else {
            GroupRecord group = findGroupInfo(message.getGroupNumber(), (MessageItem) null);
            if (group != null) {
                groupId = group.getGroupId();
                groupNumber = group.getNumber();
            }
        }
        String title = message.getTitle();
        openMessage(message.getType(), StringUtils.isEmpty(title) ? message.getContent() : title, null,
                message.getMsgId(), groupId, groupNumber);
    }

    /** The group a list page opens its server messages in; null reads the stored group. */
    protected ContentQueries.GroupInfo2 createGroupInfo(String groupNumber, Message msg) {
        return null;
    }

    /** The group a tapped card opens in; null reads the stored group. */
    protected ContentQueries.GroupInfo2 createModelGroupInfo(String groupNumber, GroupMessage msg) {
        return null;
    }

    /** What a card click or hold needs of a listed message. */
    protected static GroupMessage toGroupMessage(MessageItem item) {
        GroupMessage message = new GroupMessage();
        message.setMsgId(item.getMsgId());
        message.setType(item.getType());
        message.setTitle(item.getTitle());
        message.setContent(item.getContent());
        message.setFromUserId(item.getFromUserId());
        message.setFromUserName(item.getFromUserName());
        message.setGroupNumber(item.getGroupNumber());
        return message;
    }

    /** Adds to a card's message what the group's stored copy holds: its category, json and state. */
    private GroupMessage withStoredCopy(GroupMessage card, String groupNumber) {
        ContentQueries.Message2 stored = StringUtils.isEmpty(groupNumber) ? null : ContentQueries.Message2.queryMessage(
                getActivity(), MessageManager.buildGroupUri(groupNumber), card.getMsgId(), getUserId());
        if (stored != null) {
            card.setCategoryId(stored.getCId());
            card.setMsgJson(stored.getMJson());
            card.setStatus(stored.getStatus());
            card.setReaded(stored.getReaded());
            card.setMsgType(stored.getMType());
            card.setExtension(stored.getEx());
            card.setExtensionType(stored.getEt());
            card.setRemark(stored.getRe());
            card.setParentId(stored.getPMsgId());
        }
        return card;
    }

    /**
     * Opens a message by its source id; a null group id or number is this list's group.
     */
    protected void openMessage(String type, String title, String summary, String sourceId, String groupId,
                               String groupNumber) {
        if (StringUtils.isEmpty(sourceId)) {
            return;
        }
        // The detail page reads its group's id under "group_id" and its number under "group_number".
        startActivity(NormalActivity.createMessageDetailIntent(getActivity(), sourceId,
                groupId != null ? groupId : mGroupId).putExtra("group_number",
                groupNumber != null ? groupNumber : mGroupNumber));
    }

    /** The stored group of a message, or null. */
    protected GroupRecord findGroupInfo(String groupNumber, Message msg) {
        return GroupRecord.findByNumber(getActivity(), getGroupsUri(), groupNumber, getUserId());
    }

    protected GroupRecord findGroupInfo(String groupNumber, MessageItem item) {
        return GroupRecord.findByNumber(getActivity(), getGroupsUri(), groupNumber, getUserId());
    }

    // ---- input panel, keyboard and card actions ----

    /** The reply bar closes on back when the page lets it. */
    @Override
    public boolean onBackPressed() {
        if (isInteractive() && consumeBackPress()) {
            InputPanelController footer = getFooterPanel();
            if (mInputPanel != null) {
                mInputPanel.hide();
            } else if (footer != null) {
                footer.hidePanel();
            }
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onKeyboardShown(int state) {
        onPanelChanged(mInputPanel, null, state, true);
    }

    @Override
    public boolean onKeyboardHidden(int state) {
        onPanelChanged(mInputPanel, null, 0, true);
        return false;
    }

    /** The reply bar's footer grew or shrank: the list keeps its last card in sight. */
    @Override
    public void onFooterHeightChanged(int heightFlag) {
        ListView listView = getListView();
        if (listView != null && heightFlag > 0) {
            listView.setSelection(listView.getCount() - 1);
        }
    }

    /** A panel (state above 0) or nothing (0) shows under the list. */
    protected void onPanelChanged(View view, View panel, int state, boolean animate) {
        mPanelShown = state != 0;
    }

    @Override
    public void onItemAction(Object item, Object action, boolean checked) {
    }

    /** A card's author opens the user's page. */
    @Override
    public void onUserClick(String userId, String userName) {
        if (!StringUtils.isEmpty(userId)) {
            startActivity(NormalActivity.createUserInfoIntent(getActivity(), userId, mGroupNumber, mGroupName, false));
        }
    }

    /** The publish footer's menu shows (VISIBLE) or hides: it counts as a panel over the list. */
    public void onDisplayChanged(int visibility) {
        mPanelShown = visibility == View.VISIBLE;
    }

    public void onBannerClick(BannerRecord banner) {
    }

    public void onBannerShown(BannerRecord banner) {
    }
}
