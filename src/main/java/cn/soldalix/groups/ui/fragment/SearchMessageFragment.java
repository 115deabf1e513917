package cn.soldalix.groups.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.loader.MessageListLoader;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.model.MessageItem;
import cn.soldalix.groups.logic.LoaderListeners;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.MessageListAdapter2;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import retrofit2.Call;

/**
 * Messages of one group that match a search. SearchMessage opens it with {@link SearchOptions}
 * as JSON under "options" (see {@link SearchOptions#toJson70()}). The first page is asked from
 * the server (MessageManager.loadMessageList, request 1024) with the options' group, message
 * type, keyword, sender, message id and dates; pulling down reloads, reaching the end loads the
 * next page. Tapping a message opens its detail page. Many screens extend it: the protected
 * hooks below let them change the request, the list and the views around it.
 */
@FragmentName("SearchMessageFragment")
public class SearchMessageFragment extends BaseMessageFragment implements LoaderManager.LoaderCallbacks<Object>,
        MGSwipeRefreshListView.OnRefreshListener, MGSwipeRefreshListView.OnLastItemVisibleListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, BackPressListener,
        LoaderListeners.ItemListener, LoaderListeners.OnLoadErrorListener, LoaderListeners.OnLoadCompleteListener,
        LoaderListeners.UpdateCallback, OptionsDialog.OnItemSelectedListener,
        AudioBubbleView.AudioPlayController.PlaybackListener, SearchBar.OnSearchListener,
        ApprovalView.ApprovalListener {

    protected static final int REQUEST_MESSAGES = 1024;

    /**
     * A message loader has filled the attachments, groups or replies of its rows; the filled
     * rows reach the list with the loader's result, so by default nothing more is done here.
     */
    @Override
    public void onItemsLoaded(ArrayList<GroupMessage> messages) {
    }

    /** The search, read from the "options" argument; null when none was given. */
    protected SearchOptions options;
    protected String groupId;
    protected String groupNumber;
    protected String groupType;
    protected String groupName;
    protected String messageType;
    protected String msgId;
    /** Number of the group whose messages are searched (the options' group number). */
    protected String searchGroupNumber;
    protected String vcParentId;
    protected String fromWhere;
    protected String[] includeTypes;
    /** Member type of the current user in the group (the subclasses' name for the base's mUserType). */
    protected String userType;

    protected View rootView;
    protected View cardLayout;
    protected TextView titleTextView;
    protected ProgressBar progressBar;
    protected MGSwipeRefreshListView listView;
    /** The same list as listView. */
    protected MGSwipeRefreshListView pullListView;
    protected ArrayList<GroupMessage> messageList = new ArrayList<>();
    /** The same messages as messageList. */
    protected ArrayList<GroupMessage> itemList = messageList;
    protected MessageListAdapter2 messageAdapter;
    /** The same adapter as messageAdapter. */
    protected MessageListAdapter2 cardAdapter;
    protected MessageManager messageService;
    protected Call<MessageListResp> requestCall;
    protected Call<?> pendingCall;
    protected int pageIndex;
    /** The next page's cursor from the last reply; null before the first, -1 after the last. */
    protected Integer cursor;
    /** Whether a subclass shows its header rows for the current search name. */
    protected boolean showHeader = true;
    /**
     * The server query of this search, built from the options by initSearchMessage. Its query
     * json (status, type...) goes out with every page request.
     */
    protected Message message;
    protected String schoolId;
    protected String classNumber;
    /** The user whose message the screen was opened for (a model essay's author). */
    protected String vcGroupName;
    /** A local loader lists the group's rows (by its number) rather than all of the user's. */
    protected boolean groupMode = true;
    /** How the adapter shows its cards (MessageListAdapter2's view mode; 0 is the normal one). */
    protected int displayMode;
    /** The newest create time seen per group and message type, for lists that drop older rows. */
    protected java.util.HashMap<String, String> lastMessageTimes = new java.util.HashMap<>();
    /** Set when the list must be reloaded the next time the screen shows. */
    protected boolean resumeRefresh;
    /** Sequence number of the list requests a subclass sends itself. */
    protected int requestSeq;
    /** The first row seen at the last scroll, for screens that hide a button while scrolling down. */
    protected int lastFirstVisibleItem;
    /** The "new message" button of the layout, when it has one; its clicks come to onClick. */
    protected View newMsgButton;
    /** The title bar's right image button. */
    protected View rightImageButton;
    /** The title bar's subtitle. */
    protected TextView subTitleTextView;
    /** The player that the voice messages of the list and of its headers share. */
    protected AudioBubbleView.AudioPlayController audioPlayController;
    /** Messages whose images the user expanded; they stay expanded when bound again. */
    protected ArrayList<String> expandedImageMsgIds = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            options = SearchOptions.fromJson(args.getString("options"));
        }
        if (options == null) {
            options = addNotifyEntryHeader();
        }
        if (options != null) {
            // An app's list (ChatEntryRouter, GroupBaseInfoFragment) names the type searched as the
            // app type; an app's messages are those of its type, as the Apps tab matches them
            // (CardMessageListFragment.attachMessageInfo).
            if (StringUtils.isEmpty(options.getMessageType())) {
                options.setMessageType(options.getAppType());
            }
            groupId = options.getGroupId();
            groupNumber = options.getGroupNumber();
            groupType = options.getGroupType();
            groupName = options.getGroupName();
            messageType = options.getMessageType();
            msgId = options.getMsgId();
            schoolId = options.getSchoolId();
            classNumber = options.getClassNumber();
            searchGroupNumber = groupNumber;
        }
        messageService = MessageManager.getInstance(getAppContext());
        message = new Message();
        initSearchMessage(message);
        showHeader = shouldShowHeader(getSearchKeyword());
    }

    /** Whether the header rows show while searching for this name; they do by default. */
    protected boolean shouldShowHeader(String searchName) {
        return true;
    }

    @Override
    protected int getRootLayoutId() {
        return getLayoutId();
    }

    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return R.layout.search_message;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        cardLayout = view.findViewById(R.id.card_layout);
        titleTextView = (TextView) view.findViewById(R.id.title_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        listView = (MGSwipeRefreshListView) view.findViewById(R.id.refresh_list_view);
        pullListView = listView;
        rightImageButton = view.findViewById(R.id.title_right_img_btn);
        subTitleTextView = (TextView) view.findViewById(R.id.sub_title_text);
        newMsgButton = view.findViewById(R.id.new_msg);
        if (newMsgButton != null) {
            newMsgButton.setOnClickListener(this);
        }
        messageAdapter = new MessageListAdapter2(this, getActivity(), this, null, getKeywords(),
                new HashMap<String, ArrayList<View>>(), new ArrayList<View>(), new ArrayList<View>(),
                getCurrentUserId(), false, 0, null);
        cardAdapter = messageAdapter;
        messageAdapter.setApprovalListener(this);
        setAdapterOwner(messageAdapter);
        if (listView != null) {
            listView.setCanRefresh(isRefreshEnabled());
            listView.setOnRefreshListener(this);
            listView.setOnLastItemVisibleListener(this);
            listView.setOnScrollListener(this);
            ListView list = getListView();
            if (supportsHeader()) {
                initHeaderView();
            }
            list.setAdapter(messageAdapter);
            list.setOnItemClickListener(this);
            // A list with headers (a model essay's text and its note input) stays shown when empty.
            if (list.getHeaderViewsCount() == 0) {
                list.setEmptyView(view.findViewById(android.R.id.empty));
            }
        }
        View searchBar = view.findViewById(R.id.search_bar);
        if (searchBar != null && !needSearchBar()) {
            searchBar.setVisibility(View.GONE);
        } else if (searchBar instanceof TextView) {
            ((TextView) searchBar).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                    return runBackgroundQuery(v.getText().toString().trim());
                }
            });
        }
        initArguments();
        setupEmptyView(view);
        initInputArea();
        setupNotchOffset();
        initTitleBar();
        initHeader();
        initHeaderViews();
        addListHeader();
        onSetupList();
    }

    /** Sets up an input area below the list; the search list has none. */
    public void initInputArea() {
    }

    /** A share bar that a subclass's layout holds; the base layout has none. */
    protected void shareView(View shareWrap) {
    }

    /** Lets a subclass add its own views once the list is set up (BaseFragment.onActivityCreated calls it). */
    protected void initViews() {
    }

    protected void initHeaderView() {
    }

    protected void initHeaderViews() {
    }

    protected void setupNotchOffset() {
    }

    protected boolean needSearchBar() {
        return isSearchEnabled();
    }

    protected boolean supportsHeader() {
        return true;
    }

    protected boolean supportsFooter() {
        return true;
    }

    protected void setupEmptyView(View view) {
        UIAction.setEmptyText(view, R.string.search_message_empty);
        initEmptyView(view.findViewById(android.R.id.empty));
    }

    public ListView getListView() {
        return listView != null ? listView.getRefreshableView() : null;
    }

    /** The keyword is highlighted in the messages shown. */
    protected ArrayList<String> getKeywords() {
        ArrayList<String> keywords = new ArrayList<>();
        if (options != null && !StringUtils.isEmpty(options.getKeyword())) {
            keywords.add(options.getKeyword());
        }
        return keywords;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateTitle(searchGroupNumber);
        if (!StringUtils.isEmpty(searchGroupNumber)) {
            userType = cn.soldalix.groups.logic.content.ContentQueries.Member.queryUserType(getActivity(),
                    searchGroupNumber, getCurrentUserId(), getCurrentUserId());
            mUserType = userType;
            messageAdapter.setMemberType(mUserType);
        }
        if (options != null) {
            onParamsReady(getCurrentUserId(), options.getSchoolId(), options.getClassId(), groupId,
                    options.getUserName(), groupType, options.getSchoolName());
        }
        onPrepare();
        // The list's local rows (loader 1): the pages of the server are kept there too.
        getLoaderManager().initLoader(1, null, this);
        refreshGroupState();
        if (!StringUtils.isEmpty(getGroupNumber())) {
            getGroupLogic();
        }
        refreshData();
        enableRefresh();
    }

    /** Shows the options' title, else the page's own (such as the clock-in detail's), else the default one, and the subtitle. */
    protected void updateTitle(String groupNumber) {
        String title = options != null ? options.getTitle() : null;
        if (StringUtils.isEmpty(title) && titleTextView != null && titleTextView.getText().length() > 0) {
            title = titleTextView.getText().toString();
        }
        UIAction.setTitle(this, StringUtils.isEmpty(title) ? getString(R.string.search_message_title) : title);
        if (options != null && !StringUtils.isEmpty(options.getSubtitle())) {
            UIAction.setSubtitle(this, options.getSubtitle());
        }
    }

    /** Reloads the first page. */
    protected void refreshData() {
        loadDataFromServer();
    }

    /** Clears the list and reloads it from the server. */
    protected void reloadList() {
        showMessageList((List<GroupMessage>) null);
        refreshData();
    }

    /** The searched group: the options' group, else the group a subclass read from its arguments. */
    protected String getGroupNumber() {
        return searchGroupNumber != null ? searchGroupNumber : groupNumber;
    }

    /** Where the searched group's messages are kept on the phone. */
    protected Uri getNotifyUri() {
        return getMessageUri();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumeRefresh) {
            resumeRefresh = false;
            refreshData();
        }
    }

    /** A search sent from a search bar of the screen: searched like the bar of the layout. */
    @Override
    public void onSearch(SearchBar searchBar, String text) {
        runBackgroundQuery(text == null ? "" : text.trim());
    }

    /** Runs before the first request. */
    protected void onPrepare() {
    }

    protected void refreshGroupState() {
    }

    protected void getGroupLogic() {
    }

    protected void hideComposeArea() {
    }

    /** Copies the search into a message (the query of a server search). */
    protected void initSearchMessage(Message message) {
        if (options == null) {
            return;
        }
        message.setGroupNumber(searchGroupNumber);
        message.setType(options.getMessageType());
        message.setStartDate(options.getStartDate() != null ? options.getStartDate() : options.getStartTime());
        message.setEndDate(options.getEndDate() != null ? options.getEndDate() : options.getEndTime());
    }

    protected void onPrepareMessage(Message message) {
    }

    protected int getSearchType() {
        return options != null ? options.getSearchType() : 0;
    }

    protected String getSearchKeyword() {
        return options != null ? options.getKeyword() : null;
    }

    protected String getSearchCategoryId() {
        return options != null ? options.getCategoryId() : null;
    }

    protected String getSearchSubType() {
        return options != null ? options.getFilterKey() : null;
    }

    protected String getSearchExtra() {
        return options != null ? options.getExtension() : null;
    }

    protected boolean isSyncEnabled() {
        return false;
    }

    /** A local loader fills the replies of its rows. */
    protected boolean getSyncFrom() {
        return isSyncEnabled();
    }

    /** A local loader fills the group rows of its rows. */
    protected boolean getSyncToGroup() {
        return false;
    }

    /** A local loader fills the direct messages of its rows. */
    protected boolean getSyncDm() {
        return false;
    }

    /** A local loader fills the read states and details of its rows. */
    protected boolean getSyncSelf() {
        return false;
    }

    /** Extra parameters the listed messages' extension must hold; the options' by default. */
    protected com.google.gson.JsonObject getExtraParams() {
        return options != null ? options.getExtraParams() : null;
    }

    /** Most rows a local loader lists (0: no limit). */
    protected int getLoadLimit() {
        return 0;
    }

    /** Rows of one page of a local loader (0: no paging). */
    protected int getPageSize() {
        return 0;
    }

    /** A local loader lists its rows in the opposite order. */
    protected boolean isReverseOrder() {
        return false;
    }

    /** Order of a local loader's rows: "asc" for the oldest first; null keeps its order. */
    protected String getSortOrder() {
        return null;
    }

    /** Where the screen's local rows are kept: the searched group's table. */
    protected Uri getContentUri() {
        return getNotifyUri();
    }

    /** Drops the shown results and the paging, so the next search starts from its first page. */
    protected void resetSearch() {
        releaseResources();
        cursor = null;
        pageIndex = 0;
        showMessageList((List<GroupMessage>) null);
    }

    protected ArrayList<String> getFilterIds() {
        return null;
    }

    protected String[] getExcludeTypes() {
        return null;
    }

    protected int getMessageListType() {
        return 0;
    }

    protected boolean allowLoadMore() {
        return isLoadMoreEnabled();
    }

    protected boolean isLoadMoreEnabled() {
        return canLoadMore();
    }

    protected boolean canLoadMore() {
        return true;
    }

    protected boolean isRefreshEnabled() {
        return true;
    }

    protected boolean isSearchEnabled() {
        return true;
    }

    protected boolean isRevisionEnabled() {
        return false;
    }

    /** The sender whose messages are searched, if any. */
    protected String getSenderId() {
        return options != null ? options.getFromUserId() : null;
    }

    protected String getFromUserId() {
        return getSenderId();
    }

    /** The first page: the options as a list request. */
    protected void prepareOptions(GetMessageListOptions o) {
        prepareListOptions(o);
        o.setDirection("down");
        o.setGroupNumber(searchGroupNumber);
        if (options != null) {
            o.setMessageType(options.getMessageType());
            o.setFilterGroupIds(options.getFilterGroupIds());
            // A client info's rows (search type 8, ClientInfoFragment) name the client group beside its sales group.
            if (options.getSearchType() == 8) o.setGroupId(groupId);
            if (!StringUtils.isEmpty(options.getFilterKey())) {
                o.setFilterType(options.getFilterKey());
            }
            // A topic search (TopicListFragment) asks for the messages tagged with the topic.
            if (!StringUtils.isEmpty(options.getTopic())) {
                o.setTagging(java.util.Collections.singletonList(options.getTopic()));
            }
        }
        if (message != null && message.getParams() != null) {
            o.setParams(message.getParams());
        }
        applyQueryOptions(o);
    }

    protected void prepareListOptions(GetMessageListOptions o) {
    }

    protected void applyQueryOptions(GetMessageListOptions o) {
    }

    /** The next page: the same request, older messages. */
    protected void prepareLoadMoreOptions(GetMessageListOptions o) {
        prepareOptions(o);
        o.setDirection("up");
    }

    /** Asks the server for the first page; the answer replaces the list. */
    protected void loadDataFromServer() {
        if (StringUtils.isEmpty(searchGroupNumber)) {
            return;
        }
        GetMessageListOptions o = new GetMessageListOptions();
        prepareOptions(o);
        pageIndex = 0;
        cursor = null;
        sendRequest(o);
    }

    protected void loadMoreMessages() {
        if (StringUtils.isEmpty(searchGroupNumber)) {
            return;
        }
        GetMessageListOptions o = new GetMessageListOptions();
        prepareLoadMoreOptions(o);
        sendRequest(o);
    }

    private void sendRequest(GetMessageListOptions o) {
        if (requestCall != null) {
            requestCall.cancel();
        }
        initHandler();
        requestCall = messageService.loadMessageList(o, getCurrentUserId(), ++pageIndex, getMessageListType(),
                getMessageUri(), cursor, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        onRequestResponse(response);
    }

    /**
     * Every reply of this screen: a page of the list (request 1024) is shown; others go to the
     * message screen's handling, then to onRequestResult.
     */
    protected void onRequestResponse(Response response) {
        Request request = response.getRequestInfo();
        if (request.getRequestId() == MessageManager.REQUEST_GROUP_MESSAGE) {
            onMessageResponse(response);
            return;
        }
        if (request.getRequestId() != REQUEST_MESSAGES) {
            super.handleResponse(response);
            onRequestResult(response);
            return;
        }
        // The loading box a page shows while its list is asked for (DormRatingRemarkListFragment) closes with the reply.
        dismissLoading();
        if (listView != null) {
            listView.completeRefresh();
        }
        // A page comes as a MessageResp (the list query) or a MessageListResp (lists such as a
        // book's comments).
        Object data = response.getData();
        List<Message> messages;
        Integer moreFlag;
        Integer nextPage;
        if (data instanceof MessageResp && ((MessageResp) data).getCode() == 1) {
            messages = ((MessageResp) data).getMessages();
            moreFlag = ((MessageResp) data).getMoreFlag();
            nextPage = ((MessageResp) data).getNextPage();
        } else if (data instanceof MessageListResp && ((MessageListResp) data).getCode() == 1) {
            messages = ((MessageListResp) data).getMessages();
            moreFlag = ((MessageListResp) data).getMoreFlag();
            nextPage = ((MessageListResp) data).getCursor();
        } else {
            super.handleResponse(response);
            onRequestResult(response);
            return;
        }
        cursor = nextPage == null ? -1 : nextPage.intValue();
        ArrayList<GroupMessage> page = new ArrayList<>();
        if (messages != null) {
            for (Message m : messages) {
                handleMessage(m);
                GroupMessage gm = GroupMessage.fromJson(m.toJson());
                // The list model keeps the server's id as msgId.
                if (gm != null && m.getId() != null) {
                    gm.setMsgId(String.valueOf(m.getId()));
                }
                if (gm != null && filterMessage(gm)) {
                    page.add(gm);
                }
            }
        }
        if (pageIndex > 1) {
            page.addAll(0, messageList);
        }
        boolean more = messages != null && !messages.isEmpty()
                && Constants.EnableState.enabled.equals(moreFlag);
        if (listView != null) {
            listView.setCanLoadMore(more && allowLoadMore());
        }
        showMessageList(page);
        onRequestResult(response);
    }

    /** A message of the group looked up again (MessageManager.REQUEST_GROUP_MESSAGE). */
    protected void onMessageResponse(Response response) {
        onRequestResult(response);
    }

    /** Each message of a page, before it is shown. */
    protected void handleMessage(Message message) {
    }

    protected void onRequestResult(Response response) {
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayController ctrl, String path) {
        refreshAudioState();
    }

    @Override
    public void onDownloadFailed(AudioBubbleView.AudioPlayController ctrl, String businessId, String id) {
        refreshAudioState();
    }

    @Override
    public void onDownloadComplete(AudioBubbleView.AudioPlayController ctrl, String businessId, String id, String path) {
        refreshAudioState();
    }

    /** A voice message finished: told to onAudioPlayChanged with the id that was playing. */
    @Override
    public void onPlayComplete(AudioBubbleView.AudioPlayController ctrl, String path) {
        onAudioPlayChanged(ctrl, ctrl != null ? ctrl.getPlayingId() : null);
    }

    /** A voice message stopped; the bubbles are redrawn by default. */
    public void onAudioPlayChanged(AudioBubbleView.AudioPlayController controller, String id) {
        refreshAudioState();
    }

    /** Redraws the list's voice bubbles so they show the player's state. */
    protected void refreshAudioState() {
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    /** The list's options menus: this screen has none of its own. */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
    }

    /** Told with the rows a local loader has filled (see {@link #onItemsLoaded}). */
    protected LoaderListeners.UpdateCallback getSyncCallback() {
        return this;
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView refreshListView) {
        refreshData();
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView refreshListView) {
        if (allowLoadMore()) {
            loadMoreMessages();
        }
    }

    /** Back is not consumed here; a subclass cleans up before the page closes. */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onLastItemVisible(MGSwipeRefreshListView refreshListView) {
        if (allowLoadMore()) {
            loadMoreMessages();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /** The loader built here, whose rows of the whole group are filtered by the search. */
    private Loader searchLoader;

    /** Local messages of the group, for screens that show them before or instead of a search. */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        MessageListLoader loader = new MessageListLoader(getActivity(), groupId, searchGroupNumber, getCurrentUserId(),
                isSyncEnabled(), false, false, false, false);
        loader.setIncludeTypes(includeTypes);
        loader.setExcludeTypes(getExcludeTypes());
        loader.setFilterIds(getFilterIds());
        bindLoader(loader, isSyncEnabled(), null, 0);
        searchLoader = loader;
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        @SuppressWarnings("unchecked")
        List<GroupMessage> list = (List<GroupMessage>) data;
        ArrayList<GroupMessage> shown = new ArrayList<>();
        if (list != null) {
            for (GroupMessage m : list) {
                if (loader != searchLoader || filterMessage(m)) {
                    shown.add(m);
                }
            }
        }
        showMessageList(shown);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        showMessageList((List<GroupMessage>) null);
    }

    /** Shows these messages; null shows an empty list. */
    protected void showMessageList(List<GroupMessage> list) {
        if (messageList != list) {
            messageList.clear();
            if (list != null) {
                messageList.addAll(list);
            }
        }
        itemList = messageList;
        if (messageAdapter != null) {
            messageAdapter.setItems(messageList);
            messageAdapter.notifyDataSetChanged();
        }
        View emptyView = rootView != null ? rootView.findViewById(android.R.id.empty) : null;
        hideEmptyView(messageList, emptyView);
        hideSection(messageList, rootView != null ? rootView.findViewById(R.id.section_title) : null);
        View footer = rootView != null ? rootView.findViewById(R.id.create_btn) : null;
        hideFooter(messageList, footer);
        updateFooter(messageList, footer);
        updateEmptyView(messageList, emptyView);
        hideView(messageList, rootView != null ? rootView.findViewById(R.id.section_title) : null);
        hideListHeader(messageList, rootView != null ? rootView.findViewById(R.id.title_text) : null);
        if (!supportsFooter()) {
            hideFooterView();
        }
        if (messageList.isEmpty()) {
            onEmptyState();
        }
    }

    /** Puts the adapter on the list when the list shows another one. */
    protected void bindAdapter(MessageListAdapter2 adapter) {
        ListView list = getListView();
        if (list != null && adapter != null && list.getAdapter() != adapter
                && !(list.getAdapter() instanceof android.widget.HeaderViewListAdapter
                && ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() == adapter)) {
            list.setAdapter(adapter);
        }
    }

    /** A list replaced by a newer one: its rows are dropped. */
    protected void recycleMessages(ArrayList<GroupMessage> old) {
        if (old != null && old != messageList) {
            old.clear();
        }
    }

    /** New messages are shown; nothing more by default. */
    protected void onMessagesLoaded(ArrayList<GroupMessage> messages) {
    }

    /** The unread summary of the group's messages; this list shows none by default. */
    protected void applySummary(cn.soldalix.groups.logic.UnreadStatistics.MessageSummaryResult result) {
    }

    protected void hideEmptyView(ArrayList<GroupMessage> list, View emptyView) {
    }

    protected void hideSection(ArrayList<GroupMessage> list, View sectionView) {
    }

    protected void onEmptyState() {
    }

    protected void hideFooter(ArrayList<GroupMessage> list, View footerView) {
    }

    protected void updateFooter(ArrayList<GroupMessage> list, View footerView) {
    }

    protected void updateEmptyView(ArrayList<GroupMessage> list, View emptyView) {
    }

    protected void hideView(ArrayList<GroupMessage> list, View view) {
    }

    protected void hideListHeader(ArrayList<GroupMessage> list, View headerView) {
    }

    protected void hideFooterView() {
    }

    /** Reads what a subclass needs from the options once the list exists (it may add headers). */
    protected void initArguments() {
    }

    protected void initEmptyView(View emptyView) {
    }

    protected void initHeader() {
    }

    protected void initTitleBar() {
    }

    protected void addListHeader() {
    }

    protected void onSetupList() {
    }

    protected void enableRefresh() {
    }

    /** Search options built by the screen itself when none were passed; null by default. */
    protected SearchOptions addNotifyEntryHeader() {
        return null;
    }

    protected void onParamsReady(String userId, String schoolId, String classId, String groupId,
                                 String userName, String classType, String schoolName) {
    }

    protected void setAdapterOwner(MessageListAdapter2 adapter) {
    }

    protected void bindLoader(MessageListLoader loader, boolean syncOldData, Long timestamp, long msgId) {
    }

    /** A query typed in the search bar: searches again with it as the keyword. */
    protected boolean runBackgroundQuery(String query) {
        if (options == null) {
            return false;
        }
        options.setKeyword(query);
        showHeader = shouldShowHeader(query);
        // A page's own loader (SearchCrmProjectFragment's) takes the keyword when built.
        getLoaderManager().restartLoader(1, null, this);
        refreshData();
        return true;
    }

    /**
     * True hides the message from this user whatever the options say; none is hidden by default.
     */
    protected boolean filterMessage(String userId, String msgId) {
        return false;
    }

    /**
     * True when the message matches the options: its message type (a reply to the message searched passes under its
     * own type), its id (or its parent's) and its sender (for a reply), its topic, the client (search type 8) and the
     * keyword in its title or text. An empty option matches every message.
     */
    protected boolean filterMessage(GroupMessage m) {
        if (filterMessage(getCurrentUserId(), m.getMsgId())) {
            return false;
        }
        if (options == null) {
            return true;
        }
        if (!StringUtils.isEmpty(options.getMessageType()) && !options.getMessageType().equals(m.getType())
                && !(!StringUtils.isEmpty(options.getMsgId()) && options.getMsgId().equals(m.getParentId()))) {
            return false;
        }
        if (!StringUtils.isEmpty(options.getMsgId()) && !options.getMsgId().equals(m.getMsgId())
                && !options.getMsgId().equals(m.getParentId())) {
            return false;
        }
        // A client info's rows (search type 8) keep, as the server's reply, the client group's own messages and those naming it as clientId.
        if (options.getSearchType() == 8 && !StringUtils.isEmpty(groupId) && !groupId.equals(m.getGroupId()) && (m.getMsgJson() == null
                || !m.getMsgJson().matches("(?s).*\"clientId\"\\s*:\\s*\"?" + java.util.regex.Pattern.quote(groupId) + "\"?\\s*[,}].*"))) {
            return false;
        }
        // The sender narrows the replies under the message searched, not the message itself.
        if (!StringUtils.isEmpty(options.getFromUserId())
                && !options.getFromUserId().equals(String.valueOf(m.getFromUserId()))
                && !(!StringUtils.isEmpty(options.getMsgId()) && options.getMsgId().equals(m.getMsgId()))) {
            return false;
        }
        // A topic matches the messages whose text carries it as a tag (#topic#).
        String topic = options.getTopic();
        if (!StringUtils.isEmpty(topic) && (m.getContent() == null || !m.getContent().contains("#" + topic + "#"))) {
            return false;
        }
        String key = options.getKeyword();
        if (!StringUtils.isEmpty(key)) {
            String title = m.getTitle();
            String text = m.getContent();
            return (title != null && title.contains(key)) || (text != null && text.contains(key));
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof GroupMessage) {
            onItemAction((GroupMessage) item);
        }
    }

    /** Opens the tapped message's detail page. */
    protected void onItemAction(GroupMessage m) {
        startActivity(NormalActivity.createMessageDetailIntent(getActivity(), m.getMsgId(), groupId));
    }

    /** Cancels the request in flight. */
    protected void releaseResources() {
        if (requestCall != null) {
            requestCall.cancel();
            requestCall = null;
        }
    }

    @Override
    public void onDestroyView() {
        releaseResources();
        super.onDestroyView();
    }

    @Override
    protected int getMessageCategory() {
        return 0;
    }

    @Override
    protected MessageManager getMessageManager() {
        return messageService;
    }

    @Override
    protected Uri getMessageUri() {
        return MessageManager.buildGroupUri(getGroupNumber());
    }

    /**
     * What to search: the group, and optional filters. Travels as JSON (toJson70/fromJson).
     */
    public static class SearchOptions {
        private String groupId;
        private String groupNumber;
        private String groupType;
        private String groupName;
        private String ownerId;
        private String schoolId;
        private String classNumber;
        private String categoryName;
        private String categoryId;
        private int searchType;
        private int type;
        private int source;
        private int mode;
        private int page;
        private int size;
        private String messageType;
        private String msgType;
        private String title;
        private String subtitle;
        private String msgId;
        private String extension;
        private String keyword;
        private String filterGroupIds;
        private String filterKey;
        private String userId;
        private String userName;
        private String fromUserId;
        private String targetId;
        private String sourceId;
        private String evaluationId;
        private String startTime;
        private String endTime;
        private String startDate;
        private String endDate;
        private String date;
        private String remark;
        private String from;
        private String searchId;
        private String schoolName;
        private String moduleCode;
        private String className;
        private String classId;
        private int loadType;
        private String extraJson;
        private String parentMessageId;
        private String scopeId;
        private String scopeType;
        private String sectionId;
        private String senderId;
        private String siteId;
        private String status;
        private String subjectName;
        private String appName;
        private String appType;
        private String category;
        private String chatType;
        private String contactName;
        private String desc;
        private String extJson;
        private String filterType;
        private String gradeName;
        private String groupLabel;
        private String groupTitle;
        private String identifier;
        private String moduleId;
        private String msgJson;
        private String name;
        private String queryType;
        private String queryUserId;
        private String relatedMsgId;
        private String relationId;
        private String relationName;
        private String sourceGroupType;
        private String statType;
        private String summaryType;
        private String tName;
        private String timeType;
        private String topic;
        private String userRole;
        private String subType;
        private int fromType;
        private int style;
        private int itemType;
        private int pattern;
        private int searchScope;
        private com.google.gson.JsonObject params;
        private com.google.gson.JsonObject extraParams;

        public SearchOptions() {
        }

        public SearchOptions(String groupId, String groupNumber, String groupType, String groupName) {
            this.groupId = groupId;
            this.groupNumber = groupNumber;
            this.groupType = groupType;
            this.groupName = groupName;
        }

        public SearchOptions(String groupId, String groupNumber, String groupType, String groupName, String ownerId) {
            this(groupId, groupNumber, groupType, groupName);
            this.ownerId = ownerId;
            this.fromUserId = ownerId;
        }

        /** A search inside a category of a class: the group, its school and class, the category. */
        public SearchOptions(String groupNumber, String groupId, String schoolId, String classNumber,
                             String categoryName, String categoryId) {
            this.groupNumber = groupNumber;
            this.groupId = groupId;
            this.schoolId = schoolId;
            this.classNumber = classNumber;
            this.categoryName = categoryName;
            this.categoryId = categoryId;
        }

        public static SearchOptions fromJson(String json) {
            if (StringUtils.isEmpty(json)) {
                return null;
            }
            try {
                return new Gson().fromJson(json, SearchOptions.class);
            } catch (RuntimeException e) {
                return null;
            }
        }

        public String toJson70() {
            return new Gson().toJson(this);
        }

        public String toJson() {
            return toJson70();
        }

        public String getGroupId() { return groupId; }
        public void setGroupId(String groupId) { this.groupId = groupId; }
        public String getGroupNumber() { return groupNumber; }
        public void setGroupNumber(String groupNumber) { this.groupNumber = groupNumber; }
        public String getGroupType() { return groupType; }
        public void setGroupType(String groupType) { this.groupType = groupType; }
        public String getGroupName() { return groupName; }
        public void setGroupName(String groupName) { this.groupName = groupName; }
        public String getOwnerId() { return ownerId; }
        public String getSchoolId() { return schoolId; }
        public void setSchoolId(String schoolId) { this.schoolId = schoolId; }
        public String getClassNumber() { return classNumber; }
        public String getCategoryName() { return categoryName; }
        public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
        public String getCategoryId() { return categoryId; }
        public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
        public int getSearchType() { return searchType; }
        public void setSearchType(int searchType) { this.searchType = searchType; }
        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
        /** A message type given as text is the type of message searched for. */
        public void setType(String messageType) { this.messageType = messageType; }
        public int getSource() { return source; }
        public void setSource(int source) { this.source = source; }
        public int getMode() { return mode; }
        public void setMode(int mode) { this.mode = mode; }
        public int getPage() { return page; }
        public void setPage(int page) { this.page = page; }
        public int getSize() { return size; }
        public void setSize(int size) { this.size = size; }
        public String getMessageType() { return messageType; }
        public void setMessageType(String messageType) { this.messageType = messageType; }
        public String getMsgType() { return msgType; }
        public void setMsgType(String msgType) { this.msgType = msgType; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getSubtitle() { return subtitle; }
        public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
        public String getMsgId() { return msgId; }
        public void setMsgId(String msgId) { this.msgId = msgId; }
        public String getMessageId() { return msgId; }
        public String getExtension() { return extension; }
        public void setExtension(String extension) { this.extension = extension; }
        public String getKeyword() { return keyword; }
        public void setKeyword(String keyword) { this.keyword = keyword; }
        public String getSearchKeyword() { return keyword; }
        public String getFilterGroupIds() { return filterGroupIds; }
        public void setFilterGroupIds(String filterGroupIds) { this.filterGroupIds = filterGroupIds; }
        public String getFilterKey() { return filterKey; }
        public void setFilterKey(String filterKey) { this.filterKey = filterKey; }
        public String getUserId() { return userId; }
        public void setUserId(String userId) { this.userId = userId; }
        public String getUserName() { return userName; }
        public void setUserName(String userName) { this.userName = userName; }
        public String getFromUserId() { return fromUserId; }
        public void setFromUserId(String fromUserId) { this.fromUserId = fromUserId; }
        public String getTargetId() { return targetId; }
        public void setTargetId(String targetId) { this.targetId = targetId; }
        public String getSourceId() { return sourceId; }
        public void setSourceId(String sourceId) { this.sourceId = sourceId; }
        public String getEvaluationId() { return evaluationId; }
        public void setEvaluationId(String evaluationId) { this.evaluationId = evaluationId; }
        public String getStartTime() { return startTime; }
        public void setStartTime(String startTime) { this.startTime = startTime; this.date = startTime; }
        public String getEndTime() { return endTime; }
        public void setEndTime(String endTime) { this.endTime = endTime; }
        public String getStartDate() { return startDate; }
        public void setStartDate(String startDate) { this.startDate = startDate; }
        public String getEndDate() { return endDate; }
        public void setEndDate(String endDate) { this.endDate = endDate; }
        /** The day searched: the start time, when one was set. */
        public String getDate() { return date; }
        public String getRemark() { return remark; }
        public void setRemark(String remark) { this.remark = remark; }
        public String getFrom() { return from; }
        public void setFrom(String from) { this.from = from; }
        public String getSearchId() { return searchId; }
        public void setSearchId(String searchId) { this.searchId = searchId; }
        public String getSchoolName() { return schoolName; }
        public void setSchoolName(String schoolName) { this.schoolName = schoolName; }
        public String getModuleCode() { return moduleCode; }
        public void setModuleCode(String moduleCode) { this.moduleCode = moduleCode; }
        public String getClassName() { return className; }
        public void setClassName(String className) { this.className = className; }
        public String getClassId() { return classId; }
        public int getLoadType() { return loadType; }
        public void setLoadType(int loadType) { this.loadType = loadType; }
        public String getExtraJson() { return extraJson; }
        public void setExtraJson(String extraJson) { this.extraJson = extraJson; }
        /** The message the page is about (its msgId), as the homework statistics page reads it. */
        public String getKey() { return msgId; }
        public void setKey(String key) { this.msgId = key; }
        public String getParentMessageId() { return parentMessageId; }
        public void setParentMessageId(String parentMessageId) { this.parentMessageId = parentMessageId; }
        public String getScopeId() { return scopeId; }
        public void setScopeId(String scopeId) { this.scopeId = scopeId; }
        public String getScopeType() { return scopeType; }
        public void setScopeType(String scopeType) { this.scopeType = scopeType; }
        public String getSectionId() { return sectionId; }
        public void setSectionId(String sectionId) { this.sectionId = sectionId; }
        public String getSenderId() { return senderId; }
        public void setSenderId(String senderId) { this.senderId = senderId; }
        public String getSiteId() { return siteId; }
        public void setSiteId(String siteId) { this.siteId = siteId; }
        public String getStatus() { return status; }
        public void setStatus(String status) { this.status = status; }
        public String getSubjectName() { return subjectName; }
        public void setSubjectName(String subjectName) { this.subjectName = subjectName; }
        public String getAppName() { return appName; }
        public void setAppName(String appName) { this.appName = appName; }
        public String getAppType() { return appType; }
        public void setAppType(String appType) { this.appType = appType; }
        public String getCategory() { return category; }
        public void setCategory(String category) { this.category = category; }
        public String getChatType() { return chatType; }
        public void setChatType(String chatType) { this.chatType = chatType; }
        public String getContactName() { return contactName; }
        public void setContactName(String contactName) { this.contactName = contactName; }
        public String getDesc() { return desc; }
        public void setDesc(String desc) { this.desc = desc; }
        public String getExtJson() { return extJson; }
        public void setExtJson(String extJson) { this.extJson = extJson; }
        public String getFilterType() { return filterType; }
        public void setFilterType(String filterType) { this.filterType = filterType; }
        public String getGradeName() { return gradeName; }
        public void setGradeName(String gradeName) { this.gradeName = gradeName; }
        public String getGroupLabel() { return groupLabel; }
        public void setGroupLabel(String groupLabel) { this.groupLabel = groupLabel; }
        public String getGroupTitle() { return groupTitle; }
        public void setGroupTitle(String groupTitle) { this.groupTitle = groupTitle; }
        public String getIdentifier() { return identifier; }
        public void setIdentifier(String identifier) { this.identifier = identifier; }
        public String getModuleId() { return moduleId; }
        public void setModuleId(String moduleId) { this.moduleId = moduleId; }
        public String getMsgJson() { return msgJson; }
        public void setMsgJson(String msgJson) { this.msgJson = msgJson; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getQueryType() { return queryType; }
        public void setQueryType(String queryType) { this.queryType = queryType; }
        public String getQueryUserId() { return queryUserId; }
        public void setQueryUserId(String queryUserId) { this.queryUserId = queryUserId; }
        public String getRelatedMsgId() { return relatedMsgId; }
        public void setRelatedMsgId(String relatedMsgId) { this.relatedMsgId = relatedMsgId; }
        public String getRelationId() { return relationId; }
        public void setRelationId(String relationId) { this.relationId = relationId; }
        public String getRelationName() { return relationName; }
        public void setRelationName(String relationName) { this.relationName = relationName; }
        public String getSourceGroupType() { return sourceGroupType; }
        public void setSourceGroupType(String sourceGroupType) { this.sourceGroupType = sourceGroupType; }
        public String getStatType() { return statType; }
        public void setStatType(String statType) { this.statType = statType; }
        public String getSummaryType() { return summaryType; }
        public void setSummaryType(String summaryType) { this.summaryType = summaryType; }
        public String getTName() { return tName; }
        public void setTName(String tName) { this.tName = tName; }
        public String getTimeType() { return timeType; }
        public void setTimeType(String timeType) { this.timeType = timeType; }
        public String getTopic() { return topic; }
        public void setTopic(String topic) { this.topic = topic; }
        public String getUserRole() { return userRole; }
        public void setUserRole(String userRole) { this.userRole = userRole; }
        public String getSubType() { return subType; }
        public void setSubType(String subType) { this.subType = subType; }
        public int getFromType() { return fromType; }
        public void setFromType(int fromType) { this.fromType = fromType; }
        public int getStyle() { return style; }
        public void setStyle(int style) { this.style = style; }
        public int getItemType() { return itemType; }
        public void setItemType(int itemType) { this.itemType = itemType; }
        public int getPattern() { return pattern; }
        public void setPattern(int pattern) { this.pattern = pattern; }
        public int getSearchScope() { return searchScope; }
        public void setSearchScope(int searchScope) { this.searchScope = searchScope; }
        public void setFilterType(int filterType) { this.filterType = String.valueOf(filterType); }
        public com.google.gson.JsonObject getParams() { return params; }
        public void setParams(com.google.gson.JsonObject params) { this.params = params; }
        public com.google.gson.JsonObject getExtraParams() { return extraParams; }
        public void setExtraParams(com.google.gson.JsonObject extraParams) { this.extraParams = extraParams; }
        public void setOwnerId(String ownerId) { this.ownerId = ownerId; }
        public void setMessageId(String messageId) { this.msgId = messageId; }
        public void setClassId(String classId) { this.classId = classId; }
    }

    /** Search options built from a message: the group and, optionally, a title and category. */
    public static class SearchParams extends SearchOptions {

        public SearchParams(String groupId, String groupNumber, String groupType, String groupName) {
            super(groupId, groupNumber, groupType, groupName);
        }

        public SearchParams(String groupId, String groupNumber, String groupType, String groupName,
                            String title, String categoryId) {
            super(groupId, groupNumber, groupType, groupName);
            setTitle(title);
            setCategoryId(categoryId);
        }
    }

    /**
     * A card's approval actions go to the base's message handlers: agreeing to onApproveClick,
     * completing to onCompleteClick, operating to onActionClick, action 11 to onCommendClick and
     * action 12 (the appeal) to onAppealClick. Redirecting and enrolling open the message's page.
     */
    @Override
    public void onApprove(GroupMessage msg) {
        onApproveClick(msg.getMsgId(), msg.getType(), toItem(msg));
    }

    /** A lesson change's agree and refuse (the mediation dialog) open the approval page, as the message's own page does. */
    @Override
    public void onApproveItem(GroupMessage msg, GroupMessage.ApprovalItem item) {
        startActivity(NormalActivity.newApprovalIntent(getActivity(), msg.getGroupNumber(), msg.getMsgId(), msg.getType()));
    }

    @Override
    public void onApproveWithItem(String approvalId, String approvalCode, GroupMessage.ApprovalItem item, GroupMessage msg) {
        onApproveItem(msg, item);
    }

    @Override
    public void onProcess(String approvalId, String approvalCode, GroupMessage msg) {
        onApprove(msg);
    }

    @Override
    public void onOperate(String msgId, String approvalCode, Object object) {
        onActionClick(toItem((GroupMessage) object));
    }

    @Override
    public void onRedirect(String approvalId, String approvalCode, String targetType, String status, GroupMessage msg) {
        onMessageDetailClick(toItem(msg));
    }

    @Override
    public void onEnroll(String approvalId, String approvalCode, ArrayList<String> notifyUserIds, GroupMessage msg) {
        onMessageDetailClick(toItem(msg));
    }

    /** An account opening's executor executes it on its own page ("Immediately execute", BaseMessageFragment.onApproveClick). */
    @Override
    public void onComplete(String approvalId, String approvalCode, GroupMessage msg) {
        if ("1287".equals(approvalCode)) {
            onApproveClick(msg.getMsgId(), msg.getType(), toItem(msg));
            return;
        }
        onCompleteClick(toItem(msg));
    }

    @Override
    public void onCustomAction(ApprovalView view, GroupMessage msg) {
        onCommendClick(view, toItem(msg));
    }

    @Override
    public void onCustomBAction(ApprovalView view, GroupMessage msg) {
        onAppealClick(view, toItem(msg));
    }

    /** The base's handlers take the message as a MessageItem. */
    private static MessageItem toItem(GroupMessage msg) {
        MessageItem item = new MessageItem();
        item.setMsgId(msg.getMsgId());
        item.setType(msg.getType());
        item.setGroupNumber(msg.getGroupNumber());
        item.setOpenStatus(msg.getOpenStatus());
        return item;
    }
}
