package cn.soldalix.groups.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupApi;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.AppEntry;
import cn.soldalix.groups.logic.model.MessageItem;
import cn.soldalix.groups.ui.adapter.MessageAdapter;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.InputPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The state of one group's message list: the group shown, the pull-to-refresh list with its
 * message adapter, the loaded messages and the root container that footers are added to.
 * CardMessageListFragment fills and drives it.
 */
public abstract class BaseMessageListFragment extends BaseCardListFragment {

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

    private MessageManager messageManager;

    protected abstract int getLayoutId();

    /** The page's layout; getLayoutId unless a page names another. */
    protected int getLayoutResId() {
        return getLayoutId();
    }

    @Override
    protected int popThisFragment() {
        return getLayoutResId();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = getUiHandler();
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
        mRefreshListView = (MGSwipeRefreshListView) view.findViewById(R.id.refresh_list_view);
        View titleBar = view.findViewById(R.id.title_bar);
        if (titleBar != null && !showTitleBar()) {
            titleBar.setVisibility(View.GONE);
        }
        mMessageAdapter = new MessageAdapter(getActivity());
        if (mRefreshListView != null) {
            mRefreshListView.setCanRefresh(canPullRefresh());
            addListHeaders();
            getListView().setAdapter(mMessageAdapter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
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
        return super.handleUiMessage(msg);
    }

    protected boolean isPullToRefreshEnabled() {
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
}
