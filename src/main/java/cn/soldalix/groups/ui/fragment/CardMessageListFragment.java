/*
 * Shows one group's messages as cards in a pull-to-refresh list, with tabs that switch the content
 * area to the group's apps (a list or a five-column grid), columns, members or notifications.
 * openGroup switches groups: it stores the new identity, increments mRequestSeq, rebuilds the
 * tabs, restarts MessageLoader (loader id 1) and requests the group from the server. Requests pass
 * a WeakRefResponseListener(this), and handleResponse routes their replies by request id. For
 * message replies, handleMessageResponse moves the loader's anchor or starts a follow-up request.
 * Content observers and broadcast receivers post what-codes to mHandler, and handleUiMessage
 * dispatches them on the handler's thread. Scroll direction drives fade animations of the footer
 * and the new-message button, gated by mCanShowFooter and mNewMsgEnabled.
 */
package cn.soldalix.groups.ui.fragment;

import android.animation.Animator;
import cn.soldalix.groups.utils.LocationUtil;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.AsyncRunner;
import cn.soldalix.groups.utils.AnimationEndListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.GroupTypes;
import cn.soldalix.architecture.comm.RecentAppsManager;
import cn.soldalix.architecture.comm.SearchInGroupNewStyleFragment;
import cn.soldalix.architecture.comm.adapter.AppDesViewAdapter;
import cn.soldalix.architecture.comm.adapter.AppMatrixViewAdapter;
import cn.soldalix.architecture.comm.adapter.ColumnAdapter;
import cn.soldalix.architecture.comm.adapter.CourseAdapter;
import cn.soldalix.groups.AppCache;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BannerManager;
import cn.soldalix.groups.logic.CategoryManager;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.CourseCategoryManager;
import cn.soldalix.groups.logic.DeleteRecord;
import cn.soldalix.groups.logic.GroupApi;
import cn.soldalix.groups.logic.LocationHelper;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.MessageQuery;
import cn.soldalix.groups.logic.NotifyCountManager;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.SchoolManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentUris2.AppTable;
import cn.soldalix.groups.logic.content.ContentUris2.GroupTable;
import cn.soldalix.groups.logic.content.ContentUris2.MemberTable;
import cn.soldalix.groups.logic.model.AppEntry;
import cn.soldalix.groups.logic.content.entity.BannerRecord;
import cn.soldalix.groups.logic.content.entity.GroupRecord;
import cn.soldalix.groups.logic.content.ContentQueries.Member;
import cn.soldalix.groups.logic.content.ContentQueries.Message2;
import cn.soldalix.groups.logic.loader.MessageLoader;
import cn.soldalix.groups.logic.loader.NotifyCountLoader;
import cn.soldalix.groups.logic.UnreadStatistics;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.MessageItem;
import cn.soldalix.groups.logic.model.NavigationInfo;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.AppSummaryResp;
import cn.soldalix.groups.logic.transport.data.BaseGroupResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageResp;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.NotifyList;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.GroupNotifyAdapter;
import cn.soldalix.groups.ui.adapter.MessageAdapter;
import cn.soldalix.groups.ui.view.AppsEntryLayout;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.CardActionListener;
import cn.soldalix.groups.ui.view.ContactListView;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.LinkCardView;
import cn.soldalix.groups.ui.view.ListScrollDetector;
import cn.soldalix.groups.ui.view.LoadImage;
import cn.soldalix.groups.ui.view.MGRelativeLayout;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.MediaPanel;
import cn.soldalix.groups.ui.view.MeetingNoteView;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessagePopupView;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.ui.view.PlanLogView;
import cn.soldalix.groups.ui.view.PraiseShowView;
import cn.soldalix.groups.ui.view.PublishMessageFooter;
import cn.soldalix.groups.ui.view.RecyclerScrollDetector;
import cn.soldalix.groups.ui.view.RemindToPublishView;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.ui.view.ShowCardGridTwo;
import cn.soldalix.groups.ui.view.SysMessageView;
import cn.soldalix.groups.ui.view.TitleBar;
import cn.soldalix.groups.ui.view.card.VoteCardView;
import cn.soldalix.groups.ui.view.section.AttendanceSectionView;
import cn.soldalix.groups.ui.view.section.HomeworkSectionView;
import cn.soldalix.groups.utils.ChatEntryRouter;
import cn.soldalix.groups.utils.AudioPlayer;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.InputPanel;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.MessageActionListener;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.oem.AppCenter;
import cn.soldalix.oem.SearchAllRelationInfoFragment;
import cn.soldalix.oem.ViewColumnFragment;
import cn.soldalix.oem.ViewSchoolColumnFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import common.android.app.widget.AppBarStateListener;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

/**
 * The fragment is the listener for most of its views, loaders and requests, so most callbacks land
 * on this one instance and share its group fields (mGroupId, mGroupNumber, mGroupType,
 * mGroupName).
 */
@FragmentName("CardMessageListFragment")
public class CardMessageListFragment extends BaseMessageListFragment
        implements View.OnClickListener, AbsListView.OnScrollListener, MessageActionListener,
        CardActionListener, ImagesView.Listener, ReplyListView.OnReplyListener,
        VoteCardView.Listener,
        AppsEntryViewPager.OnItemClickListener, AppsEntryLayout.Listener, LinkCardView.Adapter.Listener,
        LoadImage.Listener, AdapterView.OnItemClickListener, PraiseShowView.Adapter.Listener,
        DialogInterface.OnClickListener, ExpandTextLayout.Listener, MessageQuery.CountCallback, MessageQuery.LoadCallback,
        MessageQuery.FilterCallback, ReplyListView.OnReplyClickListener, ListScrollDetector.OnDirectionListener,
        MessagePopupView.Listener, FaceEditText.Listener,
        HomeworkSectionView.Listener, AttendanceSectionView.Listener, SysMessageView.Listener, View.OnTouchListener,
        PlanLogView.Listener, MeetingNoteView.Listener, MessageAudiosView.OnPlayListener, AudioPlayer.Listener, InputPanel.Listener,
        MediaPanel.Listener, ReplyListView.OnMoreListener, MessageAudiosView.OnStopListener, ReplyListView.OnExpandListener,
        AudioBubbleView.Adapter.Listener,
        LocationHelper.Callback, ShowCardGridTwo.Listener, PublishMessageFooter.DisplayListener, RecentAppsManager.Listener {

    /**
     * Forwards connectivity and Wi-Fi state broadcasts to mHandler as what 8, so handleUiMessage
     * updates the network tip on the handler's thread.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            android.os.Message message = new android.os.Message();
            // The intent travels in obj; case 8 of handleUiMessage reads it back to check the
            // Wi-Fi network-state extra.
            message.obj = intent;
            message.what = 8;
            mHandler.sendMessageAtTime(message, 200L);
        }
    }

    /**
     * Runs NotifyCountManager.sync on a background thread. params must arrive in the order
     * Context, group number, user id, which is the order fetchGroupAsync hands to AsyncRunner. Any
     * other order fails at the casts.
     */
    private static class CacheClearTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // The casts depend on the argument order; a changed call site throws
            // ClassCastException here, on the background thread.
            NotifyCountManager.sync((Context) params[0], (String) params[1], (String) params[2]);
            return null;
        }
    }

    /**
     * Built from the group number in openGroup. getMessagesUri uses it only when getContentUri
     * returns null.
     */
    private Uri mMessagesUri;
    /**
     * Maps "groupNumber_type" to the newest create time seen for singleton messages, stored as
     * decimal text. onLoadFinished writes it on the computation scheduler, hence the concurrent
     * map. It lives across loads, so a singleton older than one seen earlier is dropped later too.
     */
    protected ConcurrentHashMap<String, String> mLastTimeMap;
    private TextView mHeaderNotifyCount;
    /**
     * Last state reported to onRefreshStateChanged. onScroll and onAppBarOffsetChanged skip their
     * app-bar work while it is PULL_TO_REFRESH or RELEASE_TO_REFRESH, so a pull gesture does not
     * fight the app bar.
     */
    private MGSwipeRefreshListView.State mRefreshState;
    private TextView mListNotifyCount;
    private View mShareEntry;
    private MessagePopupView mPopupView;
    private TitleBar mTitleBar;
    private ViewStub mListStub;
    private ListView mStubListView;
    private GroupNotifyAdapter mNotifyAdapter;
    private GroupRefreshReceiver mGroupRefreshReceiver;
    protected View mNewCountView;
    protected TextView mNewCountText;
    private ContentChangeObserver mCourseObserver;
    private ContentChangeObserver mGroupObserver;
    private ContentChangeObserver mMemberObserver;
    protected ImageView mFloatImage;
    protected View mFloatView;
    private CategoryManager mCategoryRequest;
    /**
     * Gate for tryShowNewMsg; handleGroupState sets it from the group's state. While false,
     * tryShowNewMsg hides the button.
     */
    boolean mNewMsgEnabled;
    /**
     * Cached preference value, null until tryShowNewMsg first reads it; onActionClick sets it to
     * false when the user taps the button.
     */
    private Boolean mNewMsgPrefFlag;
    /**
     * False after each group switch and true after a successful group reply (case 320). While
     * false, onActionClick requests the group again.
     */
    private boolean mCourseReady = false;
    private String mGroupCategory;
    /**
     * Next page key from the last successful message reply; a missing key is stored as 0.
     * onLoadMore pages in list mode 1 only while it is above 0.
     */
    protected Integer mNextPageKey;
    /**
     * More-flag from the last successful message reply. Constants.Flag.DISABLED turns load-more
     * off, and ENABLED lets onLoadMore fetch older messages.
     */
    protected Integer mLoadMoreFlag;
    private View mNetworkTipView;
    private NetworkChangeReceiver mNetworkReceiver;
    private View mNoticeTipView;
    private MGReceiver mNoticeReceiver;
    protected String mParentId;
    protected String mClassId;
    protected String mConfigType;
    protected String mLaunchSource;
    protected ViewStub mRecycleStub;
    /**
     * Incremented for every message request and on a group switch. Message replies carrying any
     * other sequence are ignored in handleResponse.
     */
    protected int mRequestSeq;
    protected RecyclerView mRecyclerView;
    /**
     * The message call in flight. loadMessages, loadMessagesDown, openGroup and onDestroyView
     * cancel it first, so at most one list request is outstanding.
     */
    protected Call<MessageResp> mCurrentCall;
    protected View mRecycleContainer;
    private NotifyNumberView mNewMsgNumberView;
    private TextView mSectionNotifyCount;
    protected ImageButton mFloatButton;
    private View mSectionEntry;
    protected SysMessageView mSysMessageView;
    private ColumnAdapter mColumnAdapter;
    protected View mFooterView;
    private CourseAdapter mCourseAdapter;
    protected PublishMessageFooter mPublishFooter;
    private GroupApi mGroupApi;
    private DrawerLayout mDrawerLayout;
    /**
     * Group numbers that have had a successful "down" reply. openGroup calls expandHeader only for
     * a group not yet in this list.
     */
    private ArrayList<String> mLoadedGroupIds;
    private CourseCategoryManager mGroupRequest;
    private AppsEntryLayout mAppsEntryLayout;
    private AppMatrixViewAdapter mAppMatrixAdapter;
    private ArrayList<AppEntry> mAppItems;
    private LinearLayoutManager mLinearLayoutManager;
    private ViewGroup mContainer;
    protected GridLayoutManager mGridLayoutManager;
    /**
     * Set when an app is launched from the apps entry panel; onStop collapses that panel once and
     * clears the flag.
     */
    private boolean mNeedCollapse;
    protected String mSortKey;
    protected View mNewMsgView;
    private ContentChangeObserver mNoticeObserver;
    /**
     * Count source handed in through setNotifyHolder. updateNotifyCounts reads per-group counts
     * from it for tab badges and notify entries.
     */
    private NotifyCountManager.NotifyCounts mNotifyCountHolder;
    /**
     * Lets a student member see the new-message button. applyGroupState sets it when the group
     * record has status 1 and new-message flag 1.
     */
    private boolean mForceShow;
    private View mNotifyEntry;
    protected LoadImage mLoadImage;
    private View mListNotifyEntry;
    private TitleBar mMainTitleBar;
    private ObjectAnimator mShowAnimator;
    protected TabLayout mTabLayout;
    private ObjectAnimator mHideAnimator;
    private ObjectAnimator mNewMsgShowAnimator;
    private ObjectAnimator mNewMsgHideAnimator;
    protected ViewStub mMembersStub;
    /**
     * Whether the footer may be animated by scrolling. openGroup clears it; handleGroupState,
     * onPanelStateChanged and the tab-visibility branch of openGroup set it.
     */
    protected boolean mCanShowFooter;
    protected ContactListView mContactListView;
    /**
     * Whether the new-message button was visible when the keyboard opened; onKeyboardHidden shows
     * the button again only in that case.
     */
    private boolean mWasNewMsgVisible;
    private AppBarLayout mAppBarLayout;
    private MessageLoader mMessageLoader;
    private ViewGroup mToolbarContent;
    private ArrayList<MessageItem> mTempMessages;
    private AppDesViewAdapter mAppDescAdapter;
    /**
     * Reset to 0 on a manual refresh and on a group switch. handleMessageResponse reloads the
     * loader for an empty reply only while this is above 0, then resets it.
     */
    private int mEmptyRetryCount;
    /**
     * Last AppBarLayout state from AppBarStateListener. handleAppBarScroll and
     * onAppBarOffsetChanged act on the values 1, 2 and 4.
     */
    private int mAppBarState;
    private MGReceiver mShareReceiver;
    private MGReceiver mRefreshReceiver;
    protected boolean mFlagReview;
    private NotifyNumberView mSearchNumberView;
    private UserManager mUserManager;
    private RemindToPublishView mRemindView;
    private View mTipsView;
    /**
     * Y of the last ACTION_DOWN in onTouch; ACTION_MOVE measures mScrollDeltaY from it.
     */
    private int mTouchDownY;
    /**
     * Vertical drag distance of the current touch. onScroll adjusts the app bar only once its
     * absolute value exceeds 40 px.
     */
    protected int mScrollDeltaY;
    private NotifyCountLoader mCardLoader;
    private View mHolderView;
    private NotifyListFragment mNotifyListFragment;
    protected View mNotifyListContainer;
    /**
     * Number of the group's apps that loadMessageCount found with flag "1". tryShowNewMsg requires
     * it to be non-zero, and null counts as 0.
     */
    private Integer mNotifyCount;
    private NotifyNumberView mTabNotifyView;
    /**
     * Local group record read when openGroup switches groups. Both findGroupInfo overrides return
     * it instead of querying again, until the next switch replaces it.
     */
    private GroupRecord mCachedGroupInfo;
    /**
     * Badge value setTabNotifyCount uses for the last tab when the count passed in is null.
     */
    private int mDefaultTabNotify;
    private Toolbar mToolbar;

    /**
     * Shared item listener for the column, course, app-description and app-grid adapters. It does
     * nothing but show a toast when the group has no local record. Category items open a message
     * search filtered to that category, and every other item goes to ChatEntryRouter.openApp.
     */
    private BaseQuickAdapter.OnItemClickListener mItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // prepareCardInfo also rebinds the header views to the current group; a null result
            // means there is no stored record for mGroupId.
            if (prepareCardInfo() == null) {
                showToast(R.string.please_join_course);
                return;
            }
            Object item = adapter.getItem(position);
            if (item instanceof CategoryResp.Category) {
                CategoryResp.Category category = (CategoryResp.Category) item;
                if (category == null) {
                    return;
                }
                Long id = category.getId();
                // Without an id the category cannot serve as a search filter, so the click is
                // dropped.
                if (id == null) {
                    return;
                }
                Intent intent = SearchMessage.createIntent(getActivity());
                SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(mGroupId, mGroupNumber,
                        mGroupType, mGroupName);
                options.setCategoryName(category.getName());
                options.setCategoryId(String.valueOf(id));
                // Mode 5 is the search mode used for category browsing. The message-type filter
                // below depends on the group type: "5" searches type "1011", "23" searches type
                // "1199", and any other type gets no type filter.
                options.setMode(5);
                if ("5".equals(mGroupType)) {
                    options.setMessageType("1011");
                } else if ("23".equals(mGroupType)) {
                    options.setMessageType("1199");
                }
                // The options travel as JSON and the category as its own JSON extra; the search
                // screen receives both along with this fragment's name as from_where.
                intent.putExtra("options", options.toJson());
                intent.putExtra("chapter_info_text", category.toJson());
                intent.putExtra("from_where", "CardMessageListFragment");
                startActivity(intent);
            } else {
                // Every other item is passed to ChatEntryRouter.openApp.
                ChatEntryRouter helper = ChatEntryRouter.getInstance(getAppContext());
                helper.openApp(getActivity(), item, mGroupNumber, mGroupType, mGroupId, mGroupName, getUserId(),
                        mGroupOnline, mParentId, mSortKey, CardMessageListFragment.this);
            }
        }
    };

    /**
     * Forwards every app-bar state and offset change to onAppBarOffsetChanged, which stores the
     * state and adjusts the title bar and pull-refresh.
     */
    private AppBarStateListener mOffsetChangedListener = new AppBarStateListener() {
        @Override
        public void onStateChanged(AppBarLayout layout, int state, int offset) {
            onAppBarOffsetChanged(layout, state, offset);
        }
    };

    /**
     * Tabs carry integer tags set by rebuildTabs and updateTabs: 1 newest, 2 apps, -1 column, 3
     * members, 4 notifications. Each selection hides the other content views and shows the one for
     * its tag.
     */
    private TabLayout.OnTabSelectedListener mTabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Only the Apps tab reacts to reselection. Tapping it again flips its mode between
            // list ("1") and grid ("2") and redraws.
            if (((Integer) tab.getTag()).intValue() != 2) {
                return;
            }
            ViewGroup customView = (ViewGroup) tab.getCustomView();
            // The custom view's second child mirrors the tab's selected state.
            customView.getChildAt(1).setSelected(tab.isSelected());
            int tag = (Integer) tab.getTag();
            // toggleAppTabMode flips the mode held in the custom view's tag, and the result is
            // written back so the next tap flips it again: null goes to "1", "1" goes to "2", and
            // "2" goes back to "1".
            String mode = toggleAppTabMode(customView, tag, null);
            customView.setTag(mode);
            showAppTab(mode);
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Selection events can arrive while the fragment is detached, and the branches below
            // need the activity and the child fragment manager.
            if (!isAdded()) {
                return;
            }
            ViewGroup customView = (ViewGroup) tab.getCustomView();
            customView.getChildAt(1).setSelected(tab.isSelected());
            int tag = (Integer) tab.getTag();
            String mode = toggleAppTabMode(customView, tag, null);
            customView.setTag(mode);
            // Only the newest and apps choices are stored per group. openGroup reads the value
            // back to preselect the tab for old-style groups.
            if (tag == 1 || tag == 2) {
                AppPreferences.saveCardShowType(mGroupNumber, tag);
            }
            // Column tab: the other content views are hidden, then showColumnList inflates the
            // recycler stub, loads categories and makes the container visible.
            if (tag == -1) {
                ViewUtil.setVisible(mContactListView, false);
                ViewUtil.setVisible(mRecycleContainer, false);
                ViewUtil.setVisible(mNotifyListContainer, false);
                showColumnList();
            } else if (tag == 1) {
                showListView();
            } else if (tag == 2) {
                showAppTab(mode);
            } else if (tag == 3) {
                // The member list is inflated on first use and reconfigured from GroupSession each
                // time, so it reflects the current group.
                inflateMembersStub();
                mContactListView.reconfigure(CardMessageListFragment.this, GroupSession.getGroupId(),
                        GroupSession.getGroupType(), GroupSession.getGroupName(), GroupSession.getGroupNumber(),
                        getUserId(), getGroupsUri(), mParentId);
                ViewUtil.setVisible(mRefreshListView, false);
                ViewUtil.setVisible(mRecycleContainer, false);
                ViewUtil.setVisible(mContactListView, true);
                ViewUtil.setVisible(mNotifyListContainer, false);
            } else if (tag == 4) {
                // An existing notify-list child fragment is reused, first from the field and then
                // from the container (for example after recreation). Only when both are missing is
                // a new one created.
                if (mGroupNumber != null) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    if (mNotifyListFragment == null) {
                        mNotifyListFragment = (NotifyListFragment) getChildFragmentManager().findFragmentById(R.id.notify_list_container);
                    }
                    if (mNotifyListFragment == null) {
                        mNotifyListFragment = NotifyListFragment.newInstance2(mGroupId, mGroupNumber, mGroupName,
                                mGroupType, true, false);
                        transaction.add(R.id.notify_list_container, mNotifyListFragment);
                    } else if (mNotifyListFragment != null) {
                        mNotifyListFragment.updateGroup(mGroupId, mGroupNumber, mGroupName, mGroupType, true, false);
                        transaction.show(mNotifyListFragment);
                    }
                    // commitNow applies the transaction synchronously, so the fragment is attached
                    // before its container is shown below.
                    transaction.commitNow();
                }
                ViewUtil.setVisible(mNotifyListContainer, true);
                ViewUtil.setVisible(mContactListView, false);
                ViewUtil.setVisible(mRecycleContainer, false);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Clearing the tag means the next time the Apps tab is selected, toggleAppTabMode
            // starts from null and shows list mode "1". Example: the grid is shown, the user taps
            // Newest, then taps Apps, and the list appears.
            ViewGroup customView = (ViewGroup) tab.getCustomView();
            if (customView == null) {
                return;
            }
            if (customView.getTag() != null) {
                customView.setTag(null);
            }
        }
    };

    /**
     * 隐藏 mShareEntry.
     */
    private Runnable mHideShareRunnable = new Runnable() {
        @Override
        public void run() {
            ViewUtil.setVisible(mShareEntry, false);
        }
    };

    public CardMessageListFragment() {
        new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter instanceof AppMatrixViewAdapter) {
                    int column = position % 5;
                    ContentQueries.GroupAppRecord item = ((AppMatrixViewAdapter) adapter).getItem(parent.getChildAdapterPosition(view));
                    if (item != null) {
                        Log.d("CardMessageListFragment",
                                "getItemOffsets: " + item.getAppName() + "-----" + parent.getChildAdapterPosition(view) + "----");
                    }
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        };
    }

    /**
     * Created once with no data and wired to the shared item listener. It backs list mode "1" of
     * the Apps tab and the 1081 reply.
     */
    protected AppDesViewAdapter getAppDescAdapter() {
        if (mAppDescAdapter == null) {
            mAppDescAdapter = new AppDesViewAdapter(getActivity(), R.layout.app_desc_item, null);
            mAppDescAdapter.setOnItemClickListener(mItemClickListener);
        }
        return mAppDescAdapter;
    }

    /**
     * Creates the grid adapter once. The recycler stub is inflated first because the scroll and
     * touch listeners below are set on mRecyclerView.
     */
    public AppMatrixViewAdapter getAppMatrixAdapter() {
        if (mAppMatrixAdapter == null) {
            inflateRecycleView();
            // New-style groups use the sectioned layout, which has a header row for each section.
            if (GroupTypes.isNewStyle()) {
                mAppMatrixAdapter = new AppMatrixViewAdapter(getActivity(), null,
                        R.layout.section_item, R.layout.app_matrix_view_item);
            } else {
                mAppMatrixAdapter = new AppMatrixViewAdapter(getAppContext(), null);
            }
            // The grid has 5 spans (mGridLayoutManager). Items of type 0 fill a whole row, named
            // apps take one cell, and anything else, or an empty list, fills a row. Example: data
            // [section, app A, app B] gives spans 5, 1, 1, so A and B share the second row.
            mAppMatrixAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
                @Override
                public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                    List data = mAppMatrixAdapter.getData();
                    boolean notEmpty = Utility.isNotEmpty((Collection) data);
                    int spanSize = 5;
                    if (notEmpty) {
                        AppEntry entry = (AppEntry) data.get(position);
                        if (entry.getItemType() == 0) {
                            return 5;
                        }
                        if (entry.getAppName() != null) {
                            spanSize = 1;
                        }
                    }
                    return spanSize;
                }
            });

            RecyclerScrollDetector scrollListener = new RecyclerScrollDetector();
            // Direction changes are reported once the scroll passes 44 dp. The footer animates
            // opposite to the detector's show flag, and only while mCanShowFooter holds.
            scrollListener.setup(UiUtils.dp2px(getActivity(), 44.0F), new RecyclerScrollDetector.OnDirectionListener() {
                @Override
                public void onDirectionChanged(RecyclerView recyclerView, int dx, int dy, boolean show) {
                    if (mCanShowFooter && mFooterView != null) {
                        animateFooter(!show);
                    }
                }
            });
            // The touch listener is an inner instance of the same detector, so touch and scroll
            // tracking share that detector's state.
            mRecyclerView.setOnTouchListener(scrollListener.new TouchListener());
            mRecyclerView.setOnScrollListener(scrollListener);
            UIAction.setupAdapter(getActivity(), mAppMatrixAdapter);
            // The "window" item opens an apps page chosen by group type. Types 12, 13 and 14 get
            // the typed page, 16 the class page, 5 the school page, and 8, 9 and 10 the team page.
            // Any other type gets the generic page with the online flag.
            mAppMatrixAdapter.setClickListener(new AppMatrixViewAdapter.ViewClickListener() {
                @Override
                public void onWindowClick(View view) {
                    if ("12".equals(mGroupType) || "13".equals(mGroupType) || "14".equals(mGroupType)) {
                        startActivity(NormalActivity.typedAppsIntent(getActivity(), mGroupId, mGroupNumber, mGroupType));
                    } else if ("16".equals(mGroupType)) {
                        startActivity(NormalActivity.classAppsIntent(getActivity(), mGroupId, mGroupNumber));
                    } else if ("5".equals(mGroupType)) {
                        startActivity(NormalActivity.schoolAppsIntent(getActivity(), mGroupId, mGroupName));
                    } else if ("10".equals(mGroupType) || "9".equals(mGroupType) || "8".equals(mGroupType)) {
                        startActivity(NormalActivity.teamAppsIntent(getActivity(), mGroupId, mGroupNumber));
                    } else {
                        Intent intent = NormalActivity.groupAppsIntent(getActivity(), mGroupId, mGroupNumber);
                        intent.putExtra("group_online", mGroupOnline);
                        startActivity(intent);
                    }
                }
            });
        }
        return mAppMatrixAdapter;
    }

    public ColumnAdapter getColumnAdapter() {
        if (mColumnAdapter == null) {
            // Created once; its item clicks go to the shared listener, where category items open a
            // filtered search.
            mColumnAdapter = new ColumnAdapter(R.layout.college_course_item);
            mColumnAdapter.setOnItemClickListener(mItemClickListener);
        }
        return mColumnAdapter;
    }

    public CourseAdapter getCourseAdapter() {
        if (mCourseAdapter == null) {
            mCourseAdapter = new CourseAdapter(R.layout.pref_item_a);
        }
        return mCourseAdapter;
    }

    /**
     * Built once with the application context; showColumnList uses it to request course
     * categories.
     */
    @NonNull
    protected CourseCategoryManager getGroupRequest() {
        if (mGroupRequest == null) {
            mGroupRequest = new CourseCategoryManager(getActivity().getApplicationContext());
        }
        return mGroupRequest;
    }

    /**
     * Message types shown for the current group type. MessageLoader filters on them, and
     * getLatestTime uses them when searching the local store.
     */
    protected String[] getTypeArray() {
        return GroupTypes.getMessageTypes(mGroupType);
    }

    /**
     * Looks the group up by id in the local store; returns null when it is not stored for this
     * user.
     */
    protected GroupRecord getCurrentCourseInfo() {
        Context context = getActivity();

        return GroupRecord.findById(context, getGroupsUri(), mGroupId, getUserId());
    }

    protected String getGroupIdValue() {
        return mGroupNumber;
    }

    protected ImageView getFloatImage() {
        return mFloatImage;
    }

    /**
     * Back handling order: the base class first, then an open publish footer, then an expanded
     * apps panel. A true result means the press was used.
     */
    @Override
    public boolean onBackPressed() {
        if (super.onBackPressed()) {
            return true;
        }

        if (mPublishFooter != null) {
            if (mPublishFooter.isShowing()) {
                mPublishFooter.hide();
                return true;
            }
        }

        return hideLeftPanel();
    }

    /**
     * Without a group number the user is not a manager. Otherwise the member table decides, and
     * the message adapter gets the same flag. Member-table changes (what 2) and updateTabs run
     * this again.
     */
    protected void updateManagerFlag() {
        String groupNumber = mGroupNumber;
        Context context = getActivity();
        if (StringUtils.isEmpty(groupNumber)) {
            mIsManager = false;
        } else {
            String userId = getUserId();
            mIsManager = Member.isManager(context, groupNumber, userId, userId);

            MessageAdapter adapter = this.mMessageAdapter;
            if (adapter != null) {
                adapter.setManager(mIsManager);
            }
        }
    }

    protected PublishMessageFooter getPublishFooter() {
        return mPublishFooter;
    }

    /**
     * Style 3 under the new style: onViewCreated hides the toolbar when this holds.
     */
    public boolean isSpecialStyle() {
        return GroupTypes.isNewStyle() && UserPreferences.getStyle() == 3;
    }

    /**
     * Makes sure the recycler shows the app grid: when another adapter is attached, the grid
     * adapter and the 5-span layout manager replace it. The view is returned either way.
     */
    protected RecyclerView getAppRecyclerView() {
        if (mRecyclerView != null) {
            if (!(mRecyclerView.getAdapter() instanceof AppMatrixViewAdapter)) {
                BaseQuickAdapter adapter = getAppMatrixAdapter();
                adapter.setOnItemClickListener(mItemClickListener);
                mRecyclerView.setLayoutManager(mGridLayoutManager);
                mRecyclerView.setAdapter(adapter);
            } else {
                return mRecyclerView;
            }
        }
        return mRecyclerView;
    }

    @Override
    protected Uri getMessagesUri() {
        Uri uri = getContentUri();
        return uri != null ? uri : mMessagesUri;
    }

    protected GroupNotifyAdapter getNotifyAdapter() {
        // Created once from the application; it backs the stub notification list in
        // getStubListView.
        if (mNotifyAdapter == null) {
            mNotifyAdapter = new GroupNotifyAdapter(getActivity().getApplication());
        }
        return mNotifyAdapter;
    }

    /** The share entry header of a share group; the list adds it once. */
    protected void addShareGroupHeader() {
        if (mShareEntry == null) {
            addShareEntryHeader();
        }
    }

    /** A share group takes shared messages of the types of its apps. */
    protected void loadShareGroupInfo(String userId, String groupNumber) {
        // Each call replaces the list. The share receiver accepts a shared message only when its
        // type is in this list.
        mShareTypes = new ArrayList<String>();
        for (AppEntry entry : GroupApi.queryApps(getActivity(), groupNumber, "1", userId)) {
            mShareTypes.add(entry.getType());
        }
    }

    /**
     * The entry stays hidden until a matching share broadcast arrives. The share receiver then
     * replaces its custom_id tag with the shared Message, which onNotifyEntryClick opens.
     */
    private void addShareEntryHeader() {
        ListView listView = getListView();
        Context context = getActivity();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.notify_entry_item, listView, false);
        mShareEntry = view.findViewById(R.id.notify_entry);

        ((ViewGroup) mShareEntry).getChildAt(0).setVisibility(View.GONE);
        mShareEntry.setBackgroundResource(R.drawable.bg_pref_item_divider_full);
        mShareEntry.setTag(R.id.custom_id, "1");
        mShareEntry.setVisibility(View.GONE);
        mShareEntry.setOnClickListener(this);
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(R.string.card_message_list_share);

        // Added as a non-selectable header, so list item clicks and positions skip it; onItemClick
        // also subtracts the header count.
        listView.addHeaderView(view, null, false);
    }

    /**
     * 处理异形屏
     */
    private void initNotchHandling() {
        // The notch result arrives in a callback, so the activity is checked on each rectangle in
        // case the fragment detached meanwhile. A cutout whose bottom edge lies inside the status
        // bar moves the toolbar content up by that bottom through a negative top margin. Example:
        // bottom 60 px with an 80 px status bar gives topMargin -60.
        NotchScreenManager.getInstance().getNotchInfo(getActivity(),
                new INotchScreen.NotchScreenCallback() {
                    @Override
                    public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                        if (notchScreenInfo.hasNotch) {
                            List<Rect> rects = notchScreenInfo.notchRects;
                            if (rects != null) {
                                for (Rect rect : rects) {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    int bottom = rect.bottom;
                                    if (bottom > 0 && bottom < UiUtils.getStatusBarHeight(getActivity())) {
                                        FrameLayout.LayoutParams frameLayoutParams =
                                                (FrameLayout.LayoutParams) mToolbarContent.getLayoutParams();
                                        frameLayoutParams.topMargin = -rect.bottom;
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Returns false when the group or its school number is not stored locally. Otherwise it shows
     * progress and requests the school's groups, and the reply goes through handleResponse.
     */
    private boolean tryOpenNotify() {
        GroupRecord info = GroupRecord.findByNumber(getActivity(), getGroupsUri(), mGroupNumber, getUserId());
        if (info == null) {
            return false;
        }
        String collegesNumber = info.getSchoolNumber();
        if (StringUtils.isEmpty(collegesNumber)) {
            return false;
        }
        // The progress dialog stays up until the school-groups reply is handled.
        this.showProgressDialog();
        new SchoolManager(getActivity().getApplicationContext())
                .requestSchoolGroups(getUserId(), collegesNumber, false, new WeakRefResponseListener(this));
        return true;
    }

    @NonNull
    private GroupApi getGroupApi() {
        if (mGroupApi == null) {
            mGroupApi = new GroupApi(getActivity().getApplicationContext());
        }
        return mGroupApi;
    }

    private UserManager getUserManager() {
        if (mUserManager == null) {
            mUserManager = new UserManager(getActivity().getApplicationContext());
        }

        return mUserManager;
    }

    /**
     * 在子线程统计条目数, 回到主线程后更新新消息提示
     */
    private void loadMessageCount() {
        // The query runs on the computation scheduler and the result is delivered on the main
        // thread. It counts the group's apps with flag "1", and a null or empty list counts as 0.
        // setNotifyCount then shows or hides the new-message button, so 0 hides it. The
        // subscription goes through addDisposable.
        addDisposable(Observable.just(mGroupNumber).flatMap(new Function<String, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(String s) throws Exception {
                ArrayList<AppEntry> list = GroupApi.queryApps(getActivity(), s, "1", getUserId());
                return Observable.just(Integer.valueOf(Utility.isEmpty((Collection) list) ? 0 : list.size()));
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.computation()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer cnt) throws Exception {
                setNotifyCount(cnt);
            }
        }));
    }

    /**
     * Applies only when hosted by Main. State 1, or GroupSession's new-enabled flag, enables the
     * new-message button and footer; any other state disables both and hides the button.
     */
    private void handleGroupState(int state) {
        if (getActivity() instanceof Main) {
            if (state != 1 && !GroupSession.isNewEnabled()) {
                mNewMsgEnabled = false;
                mCanShowFooter = false;

                hideNewMsgAnimation();
            } else {
                // tryShowNewMsg reads mNewMsgEnabled, which is still its previous value at this
                // call because the flag is set two lines below.
                tryShowNewMsg();
                mCanShowFooter = true;
                mNewMsgEnabled = true;
            }
        }
    }

    /**
     * The network tip and the new-count banner share one non-selectable header. The fields set
     * here are the ones updateNetworkView and showNewNotifyCount later toggle.
     */
    private void addCardNoticeHeader() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View notice = inflater.inflate(R.layout.card_notice_layout, getListView(), false);
        mNetworkTipView = notice.findViewById(R.id.network_un_enable_view);
        mNewCountView = notice.findViewById(R.id.new_count_notify_view);
        mNewCountText = (TextView) mNewCountView.findViewById(R.id.new_count_notify);

        getListView().addHeaderView(notice, null, false);
    }

    /**
     * 注册分享和群状态广播, 只在本类本身时注册
     */
    private void registerReceivers() {
        // Comparing class names exactly makes subclasses skip both receivers. Each receiver is
        // created once, and unregisterReceivers releases them.
        String className = getClass().getName();
        String expectedClassName = CardMessageListFragment.class.getName();
        if (!expectedClassName.equals(className)) {
            return;
        }

        if (mShareReceiver == null) {
            mShareReceiver = new MGReceiver(this, new MGReceiver.Callback() {
                @Override
                public void onReceive(Intent intent, int resultCode) {
                    String messageInfo = intent.getStringExtra("text");
                    Message message = Message.fromJson(messageInfo);
                    // A broadcast whose text does not parse into a Message is ignored.
                    if (message == null)
                        return;
                    String type = message.getType();
                    // 不接收不支持的类型，并且只显示当前支持的分享去的地方
                    if (Utility.isNotEmpty((Collection) mShareTypes) && ViewUtil.isNotNull(mShareEntry)
                            && mShareTypes.contains(type)) {
                        mShareEntry.setVisibility(View.VISIBLE);
                        mShareEntry.setTag(R.id.custom_id, message);
                        // Removing the pending hide before reposting keeps the entry up for 5 s
                        // after the latest share, not the first.
                        mShareEntry.removeCallbacks(mHideShareRunnable);
                        mShareEntry.postDelayed(mHideShareRunnable, 5000L);
                    }
                }
            }, "action_share_to_third_part");
        }

        if (mRefreshReceiver == null) {
            mRefreshReceiver = new MGReceiver(this, new MGReceiver.Callback() {
                @Override
                public void onReceive(Intent intent, int resultCode) {
                    String action = intent.getAction();
                    switch (action) {
                        case "action_able_new":
                            // The "text" extra carries the group state; a missing extra gives 0,
                            // which handleGroupState treats as disabled unless GroupSession
                            // enables it.
                            int groupsValue = intent.getIntExtra("text", 0);
                            handleGroupState(groupsValue);
                            break;
                        case "action_show_column":
                            if (!ViewUtil.isNull(mTabLayout)) {
                                // The column flag defaults to Constants.Flag.ENABLED. With init
                                // false, updateTabs may add the column tab as well as remove it.
                                int chapterValue = intent.getIntExtra("text", Constants.Flag.ENABLED);
                                updateTabs(chapterValue, false);
                            }
                            break;
                        case "m_group_is_review":
                            int reviewFlag = intent.getIntExtra("text", 0);
                            // The review flag is 1 for a reviewer; initGroupState also sets it
                            // from the group record.
                            mFlagReview = reviewFlag == 1;
                            break;
                        case "m_show_app":
                            if (!ViewUtil.isNull(mTabLayout)) {
                                intent.getIntExtra("text", 0);
                            }
                            break;

                        default:
                            break;

                    }
                }
            }, "action_able_new", "action_able_to_view_mem", "m_group_is_review", "m_show_app", "action_show_column");
        }
    }

    /**
     * Listens on the local broadcast manager for the person-added and refresh-list actions. It
     * reacts only for the group on screen and only when the list is not already refreshing. The
     * work is posted to the list view so it runs on the UI thread: the title progress is shown and
     * setRefreshing(false) is called on the list.
     */
    class GroupRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String groupNumber = intent.getStringExtra("group_number");

            if (groupNumber != null && groupNumber.equals(mGroupNumber)) {
                if (!mRefreshListView.isInRefresh()) {
                    mRefreshListView.post(new Runnable() {
                        @Override
                        public void run() {
                            expandHeader();
                            mRefreshListView.setRefreshing(false);
                        }
                    });
                }
            }
        }
    }

    /**
     * Registers once; the guard stops onResume and onViewCreated from registering twice. With no
     * permission and no scheduler, broadcasts arrive on the main thread. onDestroyView unregisters
     * the receiver.
     */
    private void registerNetworkReceiver() {
        if (mNetworkReceiver != null) {
            return;
        }

        mNetworkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        getActivity().registerReceiver(mNetworkReceiver, filter, null, null);
    }

    /**
     * A positive count fades the banner in over 400 ms; when the fade ends, what 3 is sent a
     * second later and hideNewCountNotify fades it out. A null or non-positive count hides it at
     * once.
     */
    private void showNewNotifyCount(Integer newCount) {
        if (mNewCountView == null) {
            return;
        }

        if (newCount != null && newCount.intValue() > 0) {
            mNewCountText.setText(this.getString(R.string.main_new_notify_count_fmt, newCount));
            mNewCountView.setVisibility(View.VISIBLE);
            ObjectAnimator a = ObjectAnimator.
                    ofFloat(mNewCountView, "alpha", 0f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(a);
            animatorSet.setDuration(400L);
            animatorSet.addListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mHandler.sendEmptyMessageDelayed(3, 1000L);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    mNewCountView.setVisibility(View.VISIBLE);
                }
            });
            animatorSet.start();
            return;
        }
        mNewCountView.setVisibility(View.GONE);
    }

    private void unregisterReceivers() {
        // All three receivers are released if present; the fields keep their objects, so
        // registerReceivers does not build new ones afterwards.
        if (mNoticeReceiver != null) {
            mNoticeReceiver.unregister();
        }

        if (mShareReceiver != null) {
            mShareReceiver.unregister();
        }

        if (mRefreshReceiver != null) {
            mRefreshReceiver.unregister();
        }
    }

    /**
     * For a student member the stored group record first sets the new-message state through
     * applyGroupState. A missing record stops here, before initGroupState. Other member types go
     * straight to initGroupState.
     */
    private void loadGroupInfo(String groupNumber) {
        if (!StringUtils.isNotEmpty(groupNumber)) {
            return;
        }

        if (GroupTypes.isStudentType(mMemberType)) {
            GroupRecord info = GroupRecord.findByNumber(getActivity(), getGroupsUri(), groupNumber, getUserId());
            if (info == null) {
                return;
            }

            applyGroupState(info);
        }

        initGroupState();
    }

    /**
     * 在子线程里同步群组的通知计数。
     *
     * @param groupNumber 群组号
     */
    private void fetchGroupAsync(String groupNumber) {
        // The argument order matches the casts in CacheClearTask: context, group number, user id.
        CacheClearTask task = new CacheClearTask();
        String userId = getUserId();
        AsyncRunner.execute(task, getAppContext(), groupNumber, userId);
    }

    @Override
    protected void unregisterObservers() {
        // Each observer field is nulled after unregistering so registerObservers can register
        // fresh ones later. Nothing is unregistered while detached from an activity.
        super.unregisterObservers();

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        ContentResolver resolver = activity.getContentResolver();
        if (resolver != null) {
            if (mCourseObserver != null) {
                resolver.unregisterContentObserver(mCourseObserver);
                mCourseObserver = null;
            }
            if (mGroupObserver != null) {
                resolver.unregisterContentObserver(mGroupObserver);
                mGroupObserver = null;
            }
            if (mMemberObserver != null) {
                resolver.unregisterContentObserver(mMemberObserver);
                mMemberObserver = null;
            }
            if (mNoticeObserver != null) {
                resolver.unregisterContentObserver(mNoticeObserver);
                mNoticeObserver = null;
            }
        }
    }

    public void openNormalActivity() {
        // School-type groups open the school apps page with the group name; every other type gets
        // the generic apps page with the group number.
        if (GroupTypes.isSchoolType(mGroupType)) {
            Intent intent = NormalActivity.schoolAppsIntent(getActivity(), mGroupId, mGroupName);
            startActivity(intent);
        } else {
            Intent intent = NormalActivity.groupAppsIntent(getAppContext(), mGroupId, mGroupNumber);
            startActivity(intent);
        }
    }

    /**
     * The entry starts hidden; updateNotifyCounts and updateNotifyEntries show it when the count
     * is above 0. With top spacing, the header is wrapped and the entry gets mHeaderSpacing as its
     * bottom margin.
     */
    protected void addNotifyEntry() {
        ListView listView = getListView();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View notice = inflater.inflate(R.layout.notify_entry_item, listView, false);
        mNotifyEntry = notice.findViewById(R.id.notify_entry);
        mNotifyEntry.setVisibility(View.GONE);
        mNotifyEntry.setOnClickListener(this);
        mHeaderNotifyCount = (TextView) mNotifyEntry.findViewById(R.id.text);

        if (hasTopSpacing()) {
            View paddingEntry = MessageAdapter.wrapWithSpacing(getActivity(), notice, true, 0);
            ((ViewGroup.MarginLayoutParams) mNotifyEntry.getLayoutParams()).bottomMargin = mHeaderSpacing;
            listView.addHeaderView(paddingEntry, null, false);
        } else {
            listView.addHeaderView(notice, null, false);
        }
    }

    protected void addSysMessageHeader() {
        ListView listView = getListView();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Both headers stay unbound until prepareCardInfo binds them to the current group.
        View header = inflater.inflate(R.layout.sys_msg_view, listView, false);
        mSysMessageView = (SysMessageView) header.findViewById(R.id.sys_msg_view);
        listView.addHeaderView(header, null, false);

        mRemindView = new RemindToPublishView(getActivity());
        listView.addHeaderView(mRemindView, null, false);
    }

    /**
     * 设置是否存在群公告
     * @param notifyCount 群公告个数， > 0表示存在群公告
     */
    public void updateNotifyEntries(int notifyCount) {
        // All three entries follow the same rule: hidden at 0 or below, shown with the formatted
        // count above 0. Each missing view is skipped.
        if (mNotifyEntry != null) {
            if (notifyCount <= 0) {
                mNotifyEntry.setVisibility(View.GONE);
            } else {
                mNotifyEntry.setVisibility(View.VISIBLE);
                if (mHeaderNotifyCount != null) {
                    String notifyCountText =
                            getString(R.string.card_message_list_notify_entry_count_text, Integer.valueOf(notifyCount));
                    mHeaderNotifyCount.setText(notifyCountText);
                }
            }
        }
        if (mListNotifyEntry != null) {
            if (notifyCount <= 0) {
                mListNotifyEntry.setVisibility(View.GONE);
            } else {
                mListNotifyEntry.setVisibility(View.VISIBLE);
                if (mListNotifyCount != null) {
                    String notifyCountText =
                            getString(R.string.card_message_list_notify_entry_count_text, Integer.valueOf(notifyCount));
                    mListNotifyCount.setText(notifyCountText);
                }
            }
        }

        if (mSectionEntry != null) {
            if (notifyCount <= 0) {
                mSectionEntry.setVisibility(View.GONE);
            } else {
                mSectionEntry.setVisibility(View.VISIBLE);
                if (mSectionNotifyCount != null) {
                    final String notifyCountText =
                            getString(R.string.card_message_list_notify_entry_count_text, Integer.valueOf(notifyCount));
                    mSectionNotifyCount.setText(notifyCountText);
                }
            }
        }
    }

    public void updateNetworkView() {
        // Runs on pause, on resume and for non-Wi-Fi network broadcasts; the tip is visible
        // exactly while Utility reports no network.
        if (Utility.isNetworkAvailable(getActivity())) {
            if (mNetworkTipView != null) {
                mNetworkTipView.setVisibility(View.GONE);
            }
        } else {
            if (mNetworkTipView != null) {
                mNetworkTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void showListView() {
        // The message list becomes the only visible content; the recycler, member list and notify
        // list are hidden.
        ViewUtil.setVisible(mRefreshListView, true);
        ViewUtil.setVisible(mRecycleContainer, false);
        ViewUtil.setVisible(mContactListView, false);
        ViewUtil.setVisible(mNotifyListContainer, false);
    }

    protected void showColumnList() {
        // For non-school groups, a cached category reply with code 1 is shown at once and a fresh
        // request follows; its reply comes back through handleResponse. School groups load nothing
        // here, but the container is still shown and the message list hidden.
        inflateRecycleView();
        if (!GroupTypes.isSchoolType(mGroupType)) {
            String userId = getUserId();
            String url = CourseCategoryManager.buildUrl(userId, "course_category", mGroupNumber, (String) null);
            CategoryResp cache = Utility.readCache(getActivity(), getUserId(), url, CategoryResp.class);
            // The progress dialog is shown before the request, even when a cached list is already
            // on screen.
            showProgressDialog();
            if (cache != null && cache.getCode() == 1) {
                showCourseList(cache);
            }
            getGroupRequest().requestCategories("1", userId, mGroupNumber, "course_category", true, true, true,
                    new WeakRefResponseListener(this));
        }
        mRecycleContainer.setVisibility(View.VISIBLE);
        mRefreshListView.setVisibility(View.GONE);
    }

    /**
     * 收起展开的应用入口
     * @return true - 已收起 false - 无需收起
     */
    public boolean hideLeftPanel() {
        // Collapses the entry layout only when it is visible and expanded; onBackPressed and
        // onStop rely on the boolean.
        if (mAppsEntryLayout != null && mAppsEntryLayout.getVisibility() == View.VISIBLE
                && !mAppsEntryLayout.isCollapsed()) {
            mAppsEntryLayout.collapse(null);
            return true;
        }
        return false;
    }

    public void hideNewCountNotify() {
        // Fades the banner out over 400 ms and sets it GONE when the fade ends; what 3 from
        // showNewNotifyCount triggers it.
        ObjectAnimator a = ObjectAnimator.
                ofFloat(mNewCountView, "alpha", 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(a);
        animatorSet.setDuration(400L);
        animatorSet.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mNewCountView.clearAnimation();
                mNewCountView.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
    }

    private void updateTabs(int chapterValue, boolean init) {
        // The manager flag is refreshed first, because the tab bar and adapter depend on it.
        updateManagerFlag();

        TabLayout tabs = mTabLayout;
        if (tabs == null || tabs.getTabCount() == 0) {
            return;
        }

        if (!GroupTypes.isSchoolType(mGroupType)) {
            // A column value of 1 removes the column tab (tag -1) when present; the loop stops at
            // the first match.
            if (chapterValue == 1) {
                for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                    TabLayout.Tab tabAt = mTabLayout.getTabAt(i);
                    Object tag = tabAt.getTag();
                    if (tabAt.getTag() != null && -1 == ((Integer) tag).intValue()) {
                        mTabLayout.removeTab(tabAt);
                        return;
                    }
                }
            } else {
                // Adding the column tab happens only on a later change, not during initial state
                // setup, which passes init true.
                if (init) {
                    return;
                }
                // Five tabs is the full set rebuildTabs builds when the column tab is included
                // (newest, apps, column, members, notifications), so the column tab is already
                // present.
                if (mTabLayout.getTabCount() == 5) {
                    return;
                }

                TabLayout.Tab courseTab =
                        mTabLayout.newTab().setCustomView(R.layout.tab_view);
                View courseTabView = courseTab.getCustomView();
                courseTab.setTag(-1);
                TextView courseText = (TextView) courseTabView.findViewById(R.id.text);
                courseText.setText(R.string.member_permission_view_column);
                // Inserted at index 2 without selecting it, after newest and apps, matching the
                // order rebuildTabs uses.
                mTabLayout.addTab(courseTab, 2, false);
            }
        }
    }

    protected void inflateMembersStub() {
        // Inflates the member list once and keeps it hidden until the Members tab shows it.
        if (mMembersStub != null && mContactListView == null) {
            mContactListView = (ContactListView) mMembersStub.inflate();
            ViewUtil.setVisible(mContactListView, false);
        }
    }

    protected void inflateRecycleView() {
        // Inflates once; either field being set means the stub was already used.
        if (mRecyclerView != null || mRecycleContainer != null) {
            return;
        }

        if (mRecycleStub != null) {
            mRecycleContainer = mRecycleStub.inflate();
            // A white background and hidden state until a tab or column view makes it visible.
            mRecycleContainer.setBackgroundColor(this.getResources().getColor(R.color.white));
            ViewUtil.setVisible(mRecycleContainer, false);
            mRecyclerView = (RecyclerView) mRecycleContainer.findViewById(R.id.recycle_view);
        }
    }

    @Override
    protected boolean applyNotchPadding(View layout, int statusBarHeight) {
        // Inside Main the root is an MGRelativeLayout that takes the status bar height itself; the
        // cast depends on that layout.
        if (getActivity() instanceof Main) {
            ((MGRelativeLayout) layout).setTranslucentStatus(statusBarHeight);
            return true;
        } else {
            return super.applyNotchPadding(layout, statusBarHeight);
        }
    }

    @Override
    protected void addListHeaders() {
        isSpecialStyle();
        // Order matters: the network/new-count header comes before the share entry header in the
        // list.
        addCardNoticeHeader();
        addShareEntryHeader();
    }

    protected boolean isAssistantGroup() {
        // Assistant groups are type "23" with category "3" or "5", where the category comes from
        // setGroupCategory. They hide the new-message button, ignore list item clicks and hide
        // course arrows.
        return StringUtils.isEqual(mGroupType, "23") &&
                !StringUtils.isEmpty(mGroupCategory) &&
                (StringUtils.isEqual(mGroupCategory, "3") || StringUtils.isEqual(mGroupCategory, "5"));
    }

    protected boolean shouldHideGroupEntries() {
        // For type "23", the group record is read by id when one is set, otherwise by number. Its
        // school number then leads to that school's type "5" record. The entries are hidden only
        // when that record's section number equals "200000000".
        if (!StringUtils.isEmpty(mGroupType) && "23".equals(mGroupType)) {
            GroupRecord info;
            if (!StringUtils.isEmpty(mGroupId)) {
                info = GroupRecord.findById(getActivity(), GroupTable.CONTENT_URI, mGroupId, getUserId());
            } else {
                info = GroupRecord.findByNumber(getActivity(), GroupTable.CONTENT_URI, mGroupNumber, getUserId());
            }
            if (info != null && !StringUtils.isEmpty(info.getSchoolNumber())) {
                GroupRecord collegeInfo = GroupRecord.findByNumberAndType(getActivity(), GroupTable.CONTENT_URI,
                        info.getSchoolNumber(), getUserId(), "5");
                if (collegeInfo == null) {
                    return false;
                }
                String sectionNumbers = collegeInfo.getSectionNumber();
                if (!StringUtils.isEmpty(sectionNumbers) && String.valueOf(200000000).equals(sectionNumbers)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean isCardListFragment() {
        // Exact class and a Main host are both required; onActivityCreated registers
        // GroupRefreshReceiver only then.
        return CardMessageListFragment.class.getName().equals(getClass().getName())
                && getActivity() instanceof Main;
    }

    public void sendGroupRequest(String userId, String groupNumber) {
        // The dialog shown here is closed by the 320 reply; openGroup and onActionClick both call
        // this.
        showProgressDialog();
        getGroupApi().requestGroup(userId, groupNumber, (Long) null, (Response.ResponseListener) this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    public void hideFooterAndTips() {
        dismissFloatingUI();
    }

    protected void fetchCategoryList(String userId, String groupNumber) {
        // The cached reply with code 1 is shown first, and its last id goes into the request.
        // Without a usable cache, 0 is sent.
        String currentUrl = CategoryManager.buildUrl(userId, groupNumber,
                null, null, null, null, null, null);
        Context context = getActivity();
        CategoryResp data = Utility.readCache(context, userId, currentUrl, CategoryResp.class);

        long lastId = 0L;
        if (data != null && data.getCode() == 1) {
            if (data.getLastId() != null) {
                lastId = data.getLastId();
            }
            showCategoryList(data);
        }

        showProgressDialog();

        // The category manager is built once with the application context.
        if (mCategoryRequest == null) {
            mCategoryRequest = new CategoryManager(getActivity().getApplicationContext());
        }
        mCategoryRequest.requestCategories(userId, lastId, groupNumber, true, new WeakRefResponseListener(this));
    }

    public void dismissFloatingUI() {
        // Hides the input panel when visible and the publish footer in every case; several public
        // methods delegate here.
        if (mInputPanel != null && mInputPanel.getVisibility() == View.VISIBLE) {
            mInputPanel.hide();
            mInputPanel.setVisibility(View.GONE);
        }

        if (mPublishFooter != null) {
            mPublishFooter.hide();
        }
    }

    protected void checkNoticeCoach(String studyType) {
        // The tip flow runs only for the exact class, study type "4", and a tip not yet marked
        // shown. Any other case just hides the tip view.
        Boolean noticeTip = AppPreferences.isNoticeTipShown(getActivity());
        String className = getClass().getName();
        String expectedClassName = CardMessageListFragment.class.getName();

        if ("4".equals(studyType) && !noticeTip && expectedClassName.equals(className)) {
            UserManager mgr = getUserManager();
            mgr.requestNoticeTip(getUserId(), new WeakRefResponseListener(this));
            if (mNoticeReceiver != null) {
                mNoticeReceiver.unregister();
            }
            // A previous receiver is released before a new one registers on actions "2" and "1".
            // The first broadcast marks the tip shown, hides it and unregisters the receiver.
            mNoticeReceiver = new MGReceiver(this, new MGReceiver.Callback() {
                @Override
                public void onReceive(Intent intent, int resultCode) {
                    if (mNoticeTipView != null) {
                        Context context = getActivity();
                        AppPreferences.setNoticeTipShown(context, true);
                        mNoticeTipView.setVisibility(View.GONE);
                    }

                    if (mNoticeReceiver != null) {
                        mNoticeReceiver.unregister();
                        mNoticeReceiver = null;
                    }
                }
            }, "2", "1");
        } else {
            ViewUtil.setVisible(mNoticeTipView, false);
        }
    }

    public void refreshList() {
        loadLatestMessages();
    }

    @Override
    public boolean consumeBackPress() {
        if (mInputPanel != null && mInputPanel.getVisibility() == View.VISIBLE &&
                getActivity() instanceof Main && !((Main) getActivity()).isDrawerOpened()) {
        }
        // The back press is reported as used whatever the panel state.
        return true;
    }

    @Override
    protected void onListShown() {
        super.onListShown();
        if (mCanShowFooter) {
            // Removing the pending message first keeps just one delayed what 10 queued; a second
            // later handleUiMessage fades the new-message button in.
            mHandler.removeMessages(10);
            mHandler.sendEmptyMessageDelayed(10, 1000L);
        }
    }

    protected void reloadLoader() {
        // Marks loader 1's content changed so it reloads from the store; nothing happens before
        // the loader exists.
        Loader loader = getLoaderManager().getLoader(1);
        if (loader != null) {
            loader.onContentChanged();
        }
    }

    protected void setTitleProgress(boolean visible) {
        // The title bar is found in onViewCreated; without it the call does nothing.
        // collapseHeader and expandHeader use this outside Main.
        if (mTitleBar != null) {
            mTitleBar.setProgressBarVisible(visible);
        }
    }

    protected void applyCourseFilter(GetMessageListOptions options) {
        // Type "23" lists only messages of type "1199". The same filter is applied to request
        // options and to the options of successful "down" replies.
        if ("23".equals(mGroupType)) {
            options.setMessageType("1199");
        }
    }

    protected void handleAppBarScroll(int offset, boolean appRefresh) {
        // onScroll passes the first visible position as offset. At the top with app-bar state 2,
        // the bar expands, unless a panel is shown.
        if (offset == 0 && ViewUtil.isNotNull(mAppBarLayout) && !mPanelShown) {
            if (mAppBarState == 2) {
                mAppBarLayout.setExpanded(true, true);
            } else if (mAppBarState == 4 && offset > 1) {
                mAppBarLayout.setExpanded(false, true);
            }
        }

        // Once the list has scrolled past its first row while the bar is in state 1, the bar
        // collapses.
        if (mAppBarState == 1 && offset > 0) {
            if (mAppBarLayout != null) {
                mAppBarLayout.setExpanded(false, true);
            }
        }
    }

    protected void loadMessagesDown(GetMessageListOptions options) {
        applyGroupOptions(options);

        // The previous call is cancelled and ++mRequestSeq tags the new request, so a late reply
        // to any earlier request fails the sequence check in handleResponse. A null page asks for
        // the newest messages.
        if (mCurrentCall != null) {
            mCurrentCall.cancel();
        }
        final Integer page = null;
        mCurrentCall = getMessageManager().
                requestMessages(options, getUserId(), ++mRequestSeq, getListMode(), getMessagesUri(), page,
                        new WeakRefResponseListener(this));
    }

    @Override
    public void onPanelStateChanged(int i) {
        if (mNewMsgView != null && !UserInfo.getInstance().visitor) {
            mCanShowFooter = i == 0;
        }
    }

    @Override
    public void onItemCountChanged(int i) {

    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment detached are dropped before any view is touched.
        if (!isAdded()) {
            return;
        }

        Request request = response.getRequestInfo();
        int requestCode = request.getRequestId();
        switch (requestCode) {
            case 15:
                // Only a missing body counts as an error here; any body is accepted without
                // checking its code.
                if ((BaseGroupResp) response.getData() == null) {
                    UIAction.showError(this, getActivity(), response, 0);
                }
                break;
            // A group reply closes the loading dialog of sendGroupRequest. A successful one
            // refreshes counts and apps and sets mCourseReady, so the new
            // message button stops requesting the group again. Types "5" and "9" without a "1011"
            // app fall back to the message list.
            case 320: {
                hideProgressDialog();
                BaseGroupResp data = (GroupResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    loadMessageCount();
                    loadGroupApps();
                    mCourseReady = true;
                    if ("5".equals(mGroupType) || "9".equals(mGroupType)) {
                        if (mFloatView != null && mFloatImage != null) {
                            if (!hasCourseEntry(mGroupNumber)) {
                                mFloatView.setVisibility(View.GONE);
                                if (mRecycleContainer != null) {
                                    mRecycleContainer.setVisibility(View.GONE);
                                }
                                mRefreshListView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mRefreshListView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            }
            case 344: {
                // Per-app totals go into the grid items; a failure shows the error and stops.
                AppSummaryResp data = (AppSummaryResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showError(this, getActivity(), response, 0);
                    return;
                }
                updateAppSummary(data);
                break;
            }
            case 1071:
                // Closes the dialog and reloads the newest messages.
                hideProgressDialog();
                loadLatestMessages();
                break;
            case 1081: {
                MessageResp data = (MessageResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    // When the recycler currently uses a grid layout manager, the description
                    // adapter only gets its data refreshed and is not attached, so the grid stays
                    // on screen. Otherwise showAppList switches to the list.
                    if (ViewUtil.isNotNull(mRecyclerView) && mRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
                        List<ContentQueries.GroupAppRecord> newData = ChatEntryRouter.getInstance(getAppContext())
                                .loadAboutItems(getActivity(), mGroupNumber, getUserId(), mGroupType, mIsManager);
                        AppDesViewAdapter appDescAdapter = getAppDescAdapter();
                        attachMessageInfo(newData, data.getMessages());
                        appDescAdapter.setNewData(newData);
                        return;
                    }
                    showAppList(data);
                    return;
                }
                UIAction.showError(this, getActivity(), response, 0);
                return;
            }
            case 1285: {
                CategoryResp data = (CategoryResp) response.getData();
                // Category failures are silent; the cached list stays on screen.
                if (data != null && data.getCode() == 1) {
                    showCategoryList(data);
                }
                return;
            }
            case 2828: {
                CategoryResp data = (CategoryResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    showCourseList(data);
                    return;
                }
                UIAction.showError(this, getActivity(), response, 0);
                return;
            }
            case 5122: {
                GroupResp data = (GroupResp) response.getData();
                // Opens the detail page for the first group of a successful reply; an empty list
                // does nothing.
                if (data != null && data.getCode() == 1) {
                    List<GroupInfo> groupInfoList = data.getGroups();
                    if (groupInfoList != null && !groupInfoList.isEmpty()) {
                        GroupBaseInfo groupInfo = groupInfoList.get(0);
                        startActivity(NormalActivity.groupDetailIntent(getActivity(), mGroupNumber, mGroupName,
                                String.valueOf(groupInfo.getId())));
                        return;
                    }
                    return;
                }
                UIAction.showError(this, getActivity(), response, 0);
                return;
            }
            case 1024:
            case 1084:
            case 1085: {
                MessageManager.RequestTag tag = (MessageManager.RequestTag) request.getData();
                if (tag.getSequence() != mRequestSeq) {
                    return;
                }
                MessageResp data = (MessageResp) response.getData();
                Message message = tag.getMessage();
                String action = message.getAction();

                if (data != null && data.getCode() == 1) {
                    // A missing next page becomes 0, which stops paging in onLoadMore for list
                    // mode 1.
                    mNextPageKey = data.getNextPage() == null ? 0 : data.getNextPage().intValue();
                    mLoadMoreFlag = data.getMoreFlag();

                    if ("down".equals(action)) {
                        applyCourseFilter(data.getOptions());

                        String collegesNumber = message.getGroupNumber();
                        if (mLoadedGroupIds == null) {
                            mLoadedGroupIds = new ArrayList<>();
                        }

                        // A group is recorded once; later switches back to it skip expandHeader in
                        // openGroup.
                        if (!mLoadedGroupIds.contains(collegesNumber)) {
                            mLoadedGroupIds.add(collegesNumber);
                        }
                    }

                    // When handleMessageResponse returns false, only the load-more state is set
                    // here and the refresh state is left as it is.
                    if (response.getBusinessCode() == 1 && !handleMessageResponse(tag, data)) {
                        if (mLoadMoreFlag != null && mLoadMoreFlag.equals(Constants.Flag.DISABLED)) {
                            mRefreshListView.setCanLoadMore(false);
                            // With more-flag DISABLED, load-more turns off. An empty "down" reply
                            // leaves the no-more footer unset; other replies show it.
                            if ("down".equals(action) && (data.getMessages() == null || data.getMessages().isEmpty())) {
                                return;
                            }
                            mRefreshListView.setNoMore(null);
                            return;
                        }
                        mRefreshListView.setCanLoadMore(true);
                        return;
                    }
                }

                // Failed replies, replies whose business code is not 1, and replies
                // handleMessageResponse finished with true all end the refresh here; "down" also
                // hides the title progress.
                refreshListState("down".equals(action));
                if (mLoadMoreFlag != null && mLoadMoreFlag.equals(Constants.Flag.DISABLED)) {
                    mRefreshListView.setCanLoadMore(false);
                    mRefreshListView.setNoMore(null);
                } else {
                    mRefreshListView.setCanLoadMore(true);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    protected void refreshListState(boolean down) {
        // Ends the pull or load-more indicator; for a "down" load the title progress is hidden as
        // well.
        mRefreshListView.finishRefresh();
        if (down) {
            collapseHeader();
        }
    }

    /**
     * 检查当前群是否有类型为 1011 的应用
     * @param groupNumber 群number
     */
    protected boolean hasCourseEntry(String groupNumber) {
        return AppEntry.exists(getActivity(), groupNumber, "1011", getUserId());
    }

    public void setContainer(ViewGroup container) {
        mContainer = container;
    }

    protected void loadMessages(GetMessageListOptions option) {
        // Fills in the group and type filter, cancels the current call, and sends the page key
        // kept from the last reply.
        applyGroupParams(option);

        if (mCurrentCall != null) {
            mCurrentCall.cancel();
        }

        final Integer nextPage = mNextPageKey;
        mCurrentCall = getMessageManager().
                requestMessages(option, getUserId(), ++mRequestSeq, getListMode(), getMessagesUri(), nextPage,
                        new WeakRefResponseListener(this));
    }

    public void openGroup(String groupId, String groupNumber, String groupName, String groupType,
                          String groupMark, boolean refresh, ArrayList<AppEntry> apps, String logo) {
        // For the group already shown, only a refresh request does anything: it builds the URI if
        // needed and reloads the newest messages.
        if (groupId != null && groupId.equals(this.mGroupId)) {
            if (refresh) {
                if (mMessagesUri == null) {
                    mMessagesUri = MessageManager.buildGroupUri(groupNumber);
                }

                loadLatestMessages();
            }
            return;
        }

        // The identity fields are set before prepareCardInfo, which reads them to find the record
        // and bind the headers.
        this.mGroupName = groupName;
        this.mGroupId = groupId;
        this.mGroupNumber = groupNumber;

        // 进入群组填充数据
        mCachedGroupInfo = prepareCardInfo();

        // Until the 320 reply arrives, the new-message button requests the group again.
        mCourseReady = false;
        sendGroupRequest(getUserId(), groupNumber);

        // The increment makes any reply to a request for the previous group fail the sequence
        // check; the cancel then stops that request.
        mRequestSeq++;

        if (mCurrentCall != null) {
            mCurrentCall.cancel();
        }

        mEmptyRetryCount = 0;
        UiUtils.resetScroll(mRefreshListView);
        UiUtils.resetScroll(mRefreshListView.getRefreshableView());

        if (mInputPanel != null && mInputPanel.getVisibility() == View.VISIBLE) {
            mInputPanel.hide();
        }

        // The footer stays off until the tab-visibility branch below or a group-state change
        // allows it.
        mCanShowFooter = false;

        ViewUtil.setVisible(mPublishFooter, false);
        if (mMoreMenuView != null && mMoreMenuView.isShowing()) {
            mMoreMenuView.dismiss();
        }

        if (mSearchNumberView != null
                && AppPreferences.getBooleanByKey(getActivity(), "show_floating_layer_search")) {
            mSearchNumberView.setNumber(-1);
        }

        mGroupMark = groupMark;
        // onGroupTypeChanged runs only for a non-null type that differs from the current one.
        if (groupType != null && !groupType.equals(this.mGroupType)) {
            this.mGroupType = groupType;
            onGroupTypeChanged();
        }

        if (ViewUtil.isNotNull(mTipsView)) {
            // The tips view shows only for groups that can show a column and are not of a school
            // type.
            mTipsView.setVisibility(GroupTypes.canShowColumn(this.mGroupType, mGroupMark)
                    && !GroupTypes.isSchoolType(groupType) ? View.VISIBLE : View.GONE);
        }

        if (ViewUtil.isNotNull(mLoadImage)) {
            mLoadImage.loadGroupCover(logo, this.mGroupType);
        }

        if (mPublishFooter != null && this.mGroupNumber != null) {
            mPublishFooter.setDutyPerssion(false);
            mPublishFooter.setParentId(mParentId);
            mPublishFooter.bind(this, "", this.mGroupId, this.mGroupNumber, this.mGroupName, this.mGroupType,
                    getPublishSource(), getUserId());
        }

        RecentAppsManager appManager = RecentAppsManager.getInstance();
        if (appManager != null) {
            // Recent apps are tracked per group, and onRecentAppsChanged redraws the grid when
            // they change.
            appManager.setGroupNumber(groupNumber);
            appManager.setListener(this);
        }

        String memberType;
        // Without a group number the member type defaults to "1".
        if (!StringUtils.isEmpty(this.mGroupNumber)) {
            memberType = Member.queryUserType(getActivity(), this.mGroupNumber, getUserId(), getUserId());
        } else {
            memberType = "1";
        }

        mMemberType = memberType;
        MessageAdapter adapter = this.mMessageAdapter;
        if (adapter != null) {
            adapter.setMemberType(mMemberType);
        }

        // Set again unconditionally, so mGroupType equals groupType after this line even when
        // groupType is null.
        this.mGroupType = groupType;
        rebuildTabs(groupType, groupMark, mCachedGroupInfo);
        updateNotifyCounts();

        // Load-more stays off until a message reply sets it.
        mRefreshListView.setCanLoadMore(false);
        mRefreshListView.resetState();
        mRefreshListView.setVisibility(View.VISIBLE);
        ViewUtil.setVisible(mStubListView, false);
        ViewUtil.setVisible(mRecycleContainer, false);
        // A null group id takes the branch at the end: footer, button and panel are hidden, the
        // list is hidden, and loader 1 is destroyed.
        if (groupId != null) {
            // Apps handed in are applied at once; otherwise loadGroupApps fetches them. Type "23"
            // hides the button for assistant or hidden groups. Other types show the footer when
            // isTabVisible holds, which is true in this class.
            if (apps != null && !apps.isEmpty()) {
                onAppsLoaded(apps);
                if ("23".equals(this.mGroupType)) {
                    if (isAssistantGroup() || shouldHideGroupEntries()) {
                        hideNewMsgAnimation();
                    }
                } else if (isTabVisible(groupNumber, groupType)) {
                    if (mFooterView != null) {
                        showFooterView();
                        mCanShowFooter = true;
                    }
                } else {
                    hideFooterView();
                    hideNewMsgAnimation();
                }
                loadGroupInfo(groupNumber);
            } else {
                loadGroupApps();
            }

            // mMessageLoader is cleared and rebuilt through onCreateLoader with the new group's
            // arguments. restartLoader then calls onCreateLoader, which returns this prepared
            // instance instead of building another.
            mMessagesUri = MessageManager.buildGroupUri(groupNumber);
            Bundle args = new Bundle(2);
            args.putString("group_id", groupId);
            args.putString("group_number", groupNumber);
            mMessageLoader = null;
            mMessageLoader = (MessageLoader) onCreateLoader(1, args);
            getLoaderManager().restartLoader(1, args, this);
            DeleteRecord lastDeletePos = AppCache.lastDelete;
            // 回到顶部
            mRefreshListView.getRefreshableView().setSelection(0);
            if (mLoadedGroupIds == null || !mLoadedGroupIds.contains(groupNumber)) {
                expandHeader();
            }

            if (ViewUtil.isNotNull(mAppBarLayout)) {
                mAppBarLayout.setExpanded(true, true);
            }

            // When pull refresh is allowed, the list is put into its refreshing state; otherwise
            // loadLatestMessages is called directly.
            mRefreshListView.setCanRefresh(canPullRefresh());

            if (canPullRefresh()) {
                mRefreshListView.setRefreshing(false);
            } else {
                loadLatestMessages();
            }

            if (!GroupTypes.isNewStyle()) {
                // Old style restores the saved tab: 1 selects the first tab, 2 selects the second
                // after presetting its tag to the saved app style. onTabSelected flips that
                // preset, so the mode that was shown last comes back. New style always opens the
                // first tab.
                int tabIndex = AppPreferences.getCardShowType(this.mGroupNumber);
                if (tabIndex == 1) {
                    if (ViewUtil.isNotNull(mTabLayout)) {
                        mTabLayout.getTabAt(0).select();
                    }
                } else if (tabIndex == 2 && ViewUtil.isNotNull(mTabLayout)) {
                    TabLayout.Tab card = mTabLayout.getTabAt(1);
                    card.getCustomView().setTag(AppPreferences.getAppShowStyle(this.mGroupNumber));
                    card.select();
                }
            } else {
                mTabLayout.getTabAt(0).select();
            }

            checkNoticeCoach(memberType);
            updateManagerFlag();
            loadMessageCount();
            Handler handler = mHandler;
            if (handler == null) {
                return;
            }
            // what 4 makes handleUiMessage run initGroupState once the loader and tabs are set.
            handler.sendEmptyMessage(4);
            return;
        }
        hideFooterView();
        hideNewMsgAnimation();
        hideLeftPanel();
        mRefreshListView.setVisibility(View.GONE);
        getLoaderManager().destroyLoader(1);
    }

    protected void applyGroupParams(GetMessageListOptions option) {
        // Fills in the group number, the key name "groupId" and the type "23" filter; loadMessages
        // uses it for older pages.
        String groupNumber = mGroupNumber;
        option.setGroupNumber(groupNumber);
        option.setKeyName("groupId");
        applyCourseFilter(option);
    }

    @Override
    protected void onAppsLoaded(ArrayList<AppEntry> list) {
        super.onAppsLoaded(list);

        // The float button shows only when the group has at least one app.
        if (mFloatButton != null) {
            if (list != null && !list.isEmpty()) {
                mFloatButton.setVisibility(View.VISIBLE);
            } else {
                mFloatButton.setVisibility(View.GONE);
            }
        }
        // A grid built before the group's apps were stored (a member's first sign-in on the Apps
        // tab's grid) is built again now that they are.
        if (mRecyclerView != null && mAppMatrixAdapter != null && mRecyclerView.getAdapter() == mAppMatrixAdapter
                && Utility.isEmpty((Collection) mAppMatrixAdapter.getData())) {
            loadAppMatrix();
        }
    }

    @Override
    public void onKeyboardShown(int state) {
        super.onKeyboardShown(state);

        // The button's visibility is remembered before hiding. A running hide fade is cancelled
        // and the button is hidden at once; onKeyboardHidden shows it again after 200 ms.
        mWasNewMsgVisible = mNewMsgView != null && mNewMsgView.getVisibility() == View.VISIBLE;
        if (mWasNewMsgVisible) {
            if (mNewMsgHideAnimator != null) {
                mNewMsgHideAnimator.cancel();
            }
            hideNewMsgAnimation();
        }
    }

    @Override
    public void onGroupClick(String groupNumber, String groupId) {
        // Only type "10" groups react: the stored record supplies the creator's details for the
        // info page. Nothing happens if the record is missing.
        if ("10".equals(mGroupType)) {
            GroupRecord info = GroupRecord.findByNumber(getActivity(), getGroupsUri(), groupNumber, getUserId());
            if (info == null) {
                return;
            }
            startActivity(NormalActivity.creatorInfoIntent(getActivity(), info.getCreatorId(), info.getCreatorName(),
                    info.getLogo(), info.getName()));
        }
    }

    @Override
    public void onBannerClick(BannerRecord banner) {
        if (banner == null) {
            return;
        }
        // The banner is marked read before navigating. A URL opens in the web page, and only a
        // banner without a URL falls back to its navigation string.
        BannerManager.markRead(getActivity(), banner.getId(), banner.getType(), getUserId());
        String url = banner.getUrl();
        if (!StringUtils.isEmpty(url)) {
            startActivity(ViewWebPage.createIntent(getActivity(), null, url));
            return;
        }
        String type = banner.getNavigation();
        if (StringUtils.isEmpty(type)) {
            return;
        }
        NavigationInfo nav = Utility.parseNavigation(getActivity(), type);
        if (nav == null) {
            return;
        }

        Utility.navigate(nav, this, mGroupId, mGroupNumber, mGroupName, mGroupType);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Grants for 111 or 112 go to the avatar helper. Code 124 downloads the QR code of
        // mQrCodeMessage even when the permission list is empty, because that branch only checks
        // the code.
        if (Utility.isNotEmpty((Collection) perms) && (111 == requestCode || 112 == requestCode)) {
            if (mLoadImage != null) {
                mLoadImage.getChangeAvatarUtil().onPermissionsGranted(requestCode, perms);
            }
        } else if (124 == requestCode) {
            if (mQrCodeMessage == null) {
                return;
            }
            ToastUtil.show(getAppContext(), getString(R.string.qr_code_downing));
            getMessageManager().downloadQrCode(mQrCodeMessage.getMessageId(), new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView refreshListView) {
        // A manual pull resets the empty-retry count before the base reload runs.
        mEmptyRetryCount = 0;
        onRefreshData();
    }

    @Override
    protected boolean handleUiMessage(android.os.Message message) {
        switch (message.what) {
            case 2:
                updateManagerFlag();
                break;

            case 3:
                hideNewCountNotify();
                break;

            // Returns initGroupState's result as the handler result, unlike the other cases, which
            // fall through to return false.
            case 4:
                return initGroupState();

            case 5: {
                // App-table changes reload the apps and the unread map, and the adapter is redrawn
                // with the new unread counts.
                loadGroupApps();

                mUnreadMap = AppEntry.loadUnreadMap(getActivity(), mGroupNumber, getUserId());
                MessageAdapter adapter = this.mMessageAdapter;
                if (adapter != null) {
                    adapter.setUnreadMap(mUnreadMap);
                    this.mMessageAdapter.notifyDataSetChanged();
                }
                break;
            }

            case 8: {
                Intent intent = (Intent) message.obj;
                if (intent == null) {
                    break;
                }

                // A Wi-Fi broadcast reporting CONNECTED hides the tip at once. Every other
                // broadcast re-checks the network through updateNetworkView.
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (parcelableExtra != null
                            && ((NetworkInfo) parcelableExtra).getState() == NetworkInfo.State.CONNECTED) {
                        if (mNetworkTipView != null) {
                            mNetworkTipView.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
                updateNetworkView();
                break;
            }

            case 9: {
                // For a student user in an offline group, the stored record re-applies the
                // new-message state; in every other case the message is not handled here.
                if (GroupTypes.isStudentType(UserInfo.getInstance().getUserType()) && !mGroupOnline
                        && !StringUtils.isEmpty(mGroupNumber)) {
                    GroupRecord info = GroupRecord.findByNumber(getActivity(), getGroupsUri(), mGroupNumber, getUserId());
                    if (info == null) {
                        return false;
                    }
                    applyGroupState(info);
                    break;
                }
                return false;
            }

            case 10: {
                if (mNewMsgView != null) {
                    // Fired a second after onListShown; the button fades in when tryShowNewMsg
                    // allows it.
                    animateNewMsg(true);
                }
                break;
            }
            default:
                // Codes not listed here go to onHandleMessage.
                return onHandleMessage(message);
        }
        return false;
    }

    protected boolean isNotGroupFive() {
        // Passed to MessageLoader; false for type "5".
        return !"5".equals(mGroupType);
    }

    @Override
    protected GroupRecord findGroupInfo(String groupNumber, Message msg) {
        // The record cached by openGroup is preferred, and the base query runs only when none was
        // found.
        GroupRecord info = mCachedGroupInfo;
        return info == null ? super.findGroupInfo(groupNumber, msg) : info;
    }

    @Override
    protected GroupRecord findGroupInfo(String groupNumber, MessageItem item) {
        GroupRecord info = mCachedGroupInfo;
        return info == null ? super.findGroupInfo(groupNumber, item) : info;
    }

    /**
     * Rebuilds every tab in this order: Newest (1), Apps (2, left out for visitors), Column (-1,
     * only with a parent id, a column-capable type and a non-school type), Members (3),
     * Notifications (4). The notification tab is last, which setTabNotifyCount relies on.
     */
    protected void rebuildTabs(String groupType, String groupMark, GroupRecord info) {
        if (ViewUtil.isNull(mTabLayout)) {
            return;
        }

        mTabLayout.removeAllTabs();
        addTab(1, R.string.newest);
        if (!UserInfo.getInstance().visitor) {
            addTab(2, R.string.apps);
        }
        if (!StringUtils.isEmpty(mParentId) && GroupTypes.canShowColumn(groupType, groupMark)
                && !GroupTypes.isSchoolType(groupType)) {
            addTab(-1, R.string.course_group_add_column);
        }

        addTab(3, R.string.members);
        addTab(4, R.string.main_right_menu_filter_notification);
        UIAction.setupTabLayout(mTabLayout);
    }

    protected void applyGroupOptions(GetMessageListOptions options) {
        // Identical to applyGroupParams; loadMessagesDown uses it for the newest page.
        String groupNumber = mGroupNumber;
        options.setGroupNumber(groupNumber);
        options.setKeyName("groupId");
        applyCourseFilter(options);
    }

    protected boolean isCountEnabled() {
        // Passed to MessageLoader as its count switch.
        return true;
    }

    protected String[] getExtraTypes() {
        return null;
    }

    protected boolean isLoadEnabled() {
        // Passed to MessageLoader as its load switch.
        return true;
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    /**
     * When false, handleMessageResponse ends an empty reply through handleScrollDirection instead
     * of moving the loader anchor.
     */
    protected boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public void onRefreshStateChanged(MGSwipeRefreshListView refreshView, boolean refreshing,
                                      MGSwipeRefreshListView.State state) {
        // The float button is updated and the state stored before the switch, because onScroll and
        // onAppBarOffsetChanged read mRefreshState.
        updateFloatButton(refreshView);
        mRefreshState = state;
        switch (state) {
            case PULL_TO_REFRESH:
                // Starting a pull closes expanded card views; while refreshing, the title progress
                // is hidden.
                closeExpandedViews();
                if (refreshing) {
                    collapseHeader();
                }
                break;
            case RELEASE_TO_REFRESH:
                if (refreshing) {
                    expandHeader();
                }
                break;
            case RESET:
                // RESET hides the title progress.
                collapseHeader();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollDirectionChanged(AbsListView view, int visibleChild, int from, int to, boolean up) {
        // While the footer may move, scrolling up hides it and scrolling down shows it; any
        // direction change also fades the new-message button out.
        if (mCanShowFooter) {
            if (mFooterView != null) {
                animateFooter(!up);
            }
            if (mNewMsgView != null) {
                animateNewMsg(false);
            }
        }
    }

    private void animateFooter(boolean show) {
        // The opposite animator is cancelled first, so a late hide-end callback cannot set the
        // footer GONE after it was shown.
        if (show) {
            if (mHideAnimator != null) {
                mHideAnimator.cancel();
            }
            // Returning early for a view already in the target state keeps each animator from
            // restarting mid-fade.
            if (mFooterView.getVisibility() == View.VISIBLE) {
                return;
            }
            // showFooterView sets alpha to 1 and makes the view visible; the show animator then
            // runs from 0 to 1 over 300 ms.
            showFooterView();
            if (mShowAnimator == null) {
                mShowAnimator = ObjectAnimator.ofFloat(mFooterView, "alpha", 0.0F, 1.0F).setDuration(300L);
            }
            mShowAnimator.start();
        } else {
            if (mFooterView.getVisibility() == View.GONE) {
                return;
            }

            if (mHideAnimator != null && mHideAnimator.isRunning()) {
                return;
            }

            // Each animator is built once and reused; the hide fade ends by setting the footer
            // GONE.
            if (mHideAnimator == null) {
                mHideAnimator = ObjectAnimator.ofFloat(mFooterView, "alpha", 1.0F, 0.0F).setDuration(300L);
                mHideAnimator.addListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideFooterView();
                    }
                });
            }
            mHideAnimator.start();
        }
    }

    private void animateNewMsg(boolean show) {
        if (show) {
            if (mNewMsgHideAnimator != null) {
                mNewMsgHideAnimator.cancel();
            }

            if (mNewMsgView.getVisibility() == View.VISIBLE) {
                return;
            }

            // The show path goes through tryShowNewMsg, so the button is made visible only when
            // its conditions hold.
            tryShowNewMsg();
            if (mNewMsgShowAnimator == null) {
                mNewMsgShowAnimator = ObjectAnimator.ofFloat(mNewMsgView, "alpha", 0.0F, 1.0F).setDuration(300L);
            }
            mNewMsgShowAnimator.start();
        } else {
            if (mNewMsgView.getVisibility() == View.GONE) {
                return;
            }

            if (mNewMsgHideAnimator != null && mNewMsgHideAnimator.isRunning()) {
                return;
            }

            // The hide fade ends in hideNewMsgAnimation, which also sets the button's number to 0.
            if (mNewMsgHideAnimator == null) {
                mNewMsgHideAnimator = ObjectAnimator.ofFloat(mNewMsgView, "alpha", 1.0F, 0.0F).setDuration(300L);
                mNewMsgHideAnimator.addListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideNewMsgAnimation();
                    }
                });
            }
            mNewMsgHideAnimator.start();
        }
    }

    /**
     * Returns true when the caller should finish the refresh state itself. Returns false when a
     * follow-up request was started here, or when the list state was already set by
     * shouldStopLoading or handleScrollDirection. handleResponse skips refreshListState when this
     * returns false.
     */
    protected boolean handleMessageResponse(MessageManager.RequestTag tag, MessageResp resp) {
        List<Message> messages = resp.getMessages();
        Message msg = tag.getMessage();
        String action = msg.getAction();
        boolean down = "down".equals(action);

        // A worked case: states ["n", "d", "x"] give deleted true and empty false. Items 1 and 3
        // are counted, so lastUpdate and messageId come from item 3. Items with a null id are
        // skipped entirely.
        if (messages != null && !messages.isEmpty()) {
            ArrayList<String> messageControl = null;
            String lastUpdate = null;
            Long messageId = null;
            boolean deleted = false;
            int count = 0;
            boolean empty = true;

            for (Message item : messages) {
                if (item == null)
                    continue;
                Long id = item.getId();
                if (id == null)
                    continue;

                String state = item.getState();
                if ("d".equals(state)) {
                    deleted = true;
                    empty = false;
                    continue;
                }
                if (!"n".equals(state)) {
                    empty = false;
                }

                count++;
                lastUpdate = item.getCreateTime();

                // Only "up" replies collect ids, which the completeness check below looks up
                // locally.
                if (!down) {
                    if (messageControl == null) {
                        messageControl = new ArrayList<>();
                    }
                    messageControl.add(String.valueOf(id));
                }
                messageId = id;
            }

            // No deleted item and nothing counted means the reply added nothing; the loader
            // reloads only while mEmptyRetryCount is above 0.
            if (!deleted && count < 1) {
                if (mEmptyRetryCount > 0) {
                    mEmptyRetryCount = 0;
                    reloadLoader();
                }
                return true;
            }

            // 本地缺少的消息不多时, 按时间重新拉取
            if (messageControl != null && !messageControl.isEmpty()) {
                ArrayList<String> keyList = ContentQueries.MsgIdQuery.queryDistinctMsgIds(getActivity(),
                        messageControl.toArray(new String[messageControl.size()]), getUserId());
                boolean sufficient;
                if (keyList != null) {
                    // More than two ids with at most two missing locally counts as sufficient.
                    // Example: 10 ids with 8 found locally leaves 2 missing, so the next older
                    // page is requested from lastUpdate. With 5 found, 5 are missing and the
                    // loader anchor path below runs instead.
                    sufficient = messageControl.size() > 2 && messageControl.size() - keyList.size() <= 2;
                    keyList.clear();
                } else {
                    sufficient = false;
                }
                messageControl.clear();

                if (sufficient) {
                    long timeVal;
                    String loadTime;
                    // An empty lastUpdate falls back to the stored create time of messageId,
                    // formatted as text.
                    if (StringUtils.isEmpty(lastUpdate) && (timeVal = Message2.findCreateTime(getActivity(),
                            getMessagesUri(), String.valueOf(messageId), getUserId())) > 0L) {
                        loadTime = DateUtils.formatTime(getActivity(), timeVal);
                    } else {
                        loadTime = lastUpdate;
                    }

                    if (!StringUtils.isEmpty(loadTime)) {
                        GetMessageListOptions options = new GetMessageListOptions();
                        options.setAction("up");
                        options.setTime(loadTime);
                        loadMessages(options);
                        return false;
                    }
                }
            }

            // A "down" reply whose items all have state "n" skips the anchor move, and
            // shouldStopLoading decides the list state.
            if (empty && down) {
                return !shouldStopLoading(action, count, messages);
            }

            long timeVal;
            if (StringUtils.isEmpty(lastUpdate)) {
                timeVal = Message2.findCreateTime(getActivity(), getMessagesUri(), String.valueOf(messageId),
                        getUserId());
                // A negative stored time means the message is not in the store yet, so the loader
                // simply reloads.
                if (timeVal < 0L) {
                    reloadLoader();
                    return true;
                }
            } else {
                Date date = DateUtils.parseTime(getActivity(), lastUpdate);
                // An unparseable time gives up on anchoring and lets the caller finish the
                // refresh.
                if (date == null) {
                    return true;
                }
                timeVal = date.getTime();
            }

            // Without loader 1 there is nothing to anchor, and the caller finishes the refresh.
            Loader loader = getLoaderManager().getLoader(1);
            if (loader == null) {
                return true;
            }

            MessageLoader messageLoader = (MessageLoader) loader;
            loadWithTime(messageLoader, down, messageId, timeVal);
            // The loader is told to reload after its anchor changes so the list moves to the new
            // position.
            messageLoader.onContentChanged();

            return !shouldStopLoading(action, count, messages);
        }

        // A reply with no messages and refresh disabled ends through handleScrollDirection.
        if (!isRefreshEnabled()) {
            return handleScrollDirection(action);
        }
        Loader loader = getLoaderManager().getLoader(1);
        if (loader == null) {
            return true;
        }

        MessageLoader messageLoader = (MessageLoader) loader;

        if (down) {
            // An empty "down" reply clears the anchor so the loader shows the newest messages.
            messageLoader.setAnchor(null, -1L);
        } else {
            Date date = DateUtils.parseTime(getActivity(), msg.getCreateTime());
            if (date == null) {
                return true;
            }

            // An empty "up" reply anchors at the newest stored time relative to the request's
            // time; a negative result means nothing is stored and handleScrollDirection ends the
            // load.
            long timeVal = getLatestTime(date, mGroupNumber);
            if (timeVal < 0L) {
                return handleScrollDirection(action);
            }
            messageLoader.setAnchor(null, timeVal);
        }

        messageLoader.onContentChanged();

        return true;
    }

    protected long getLatestTime(Date date, String groupNumber) {
        // Searches the store for the current group with both type filters; the groupNumber
        // argument is not used, and mGroupNumber is used instead.
        return MessageQuery.findLatestTime(getActivity(), getMessagesUri(), mGroupNumber, null,
                date.getTime(), getUserId(), getExtraTypes(), getTypeArray());
    }

    protected void loadWithTime(MessageLoader loader, boolean down, Long messageId, long timeVal) {
        if (down) {
            // The list head is read under mMessagesLock. A "down" reply moves the anchor only when
            // its time is at or after the head's time: head 1000 and reply 900 leaves the anchor,
            // reply 1200 moves it. An empty list always takes the anchor.
            synchronized (mMessagesLock) {
                if (mMessages != null && !mMessages.isEmpty()) {
                    if (timeVal >= mMessages.get(0).getCreateTime()) {
                        loader.setAnchor(String.valueOf(messageId), timeVal);
                    }
                } else {
                    loader.setAnchor(String.valueOf(messageId), timeVal);
                }
            }
        } else {
            loader.setAnchor(String.valueOf(messageId), timeVal);
        }
    }

    protected boolean shouldStopLoading(String action, int receivedCount, List<Message> data) {
        // Returns true only for a "down" reply with refresh disabled and more-flag DISABLED. It
        // then finishes the refresh and turns load-more off itself.
        if (!isRefreshEnabled() && "down".equals(action)) {
            if (mLoadMoreFlag != null && mLoadMoreFlag.equals(Constants.Flag.DISABLED)) {
                if (getListMode() != 3) {
                    if (mLoadMoreFlag == null || !mLoadMoreFlag.equals(Constants.Flag.DISABLED)) {
                        return false;
                    }
                }
                refreshListState("down".equals(action));
                mRefreshListView.setCanLoadMore(false);
                return true;
            }
        }
        return false;
    }

    protected boolean isTabVisible(String groupNumber, String groupType) {
        return true;
    }

    protected boolean shouldFooterShow() {
        return true;
    }

    protected void broadcastLatest(ArrayList<MessageItem> messageList) {
        // Only the exact class broadcasts. The first item in the list supplies the number, create
        // time and group number under the extras below.
        if (!getClass().equals(CardMessageListFragment.class)) {
            return;
        }

        // 广播最新一条消息
        if (Utility.isNotEmpty((Collection) messageList)) {
            final MessageItem message = messageList.get(0);
            final String number = message.getNumber();
            final long time = message.getCreateTime();
            final String groupNumber = message.getGroupNumber();
            MGReceiver.send("action_lastest_message", new MGReceiver.IntentBuilder() {
                @Override
                public void onBuild(Intent intent) {
                    intent.putExtra("text", number);
                    intent.putExtra("create_course_by_apply ", time);
                    intent.putExtra("group_number", groupNumber);
                }
            });
        }
    }

    private void hideFooterView() {
        if (mFooterView != null) {
            // The view-level animation is cleared before GONE; the alpha ObjectAnimators are
            // handled in animateFooter.
            mFooterView.clearAnimation();
            mFooterView.setVisibility(View.GONE);
        }
    }

    private void showFooterView() {
        if (mFooterView != null) {
            // Alpha is reset to 1, because a cancelled hide fade can leave the view partly
            // transparent.
            mFooterView.setAlpha(1.0F);
            mFooterView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideNewMsgAnimation() {
        if (mNewMsgView != null) {
            // Besides hiding the button, the number view is reset to 0.
            mNewMsgView.clearAnimation();
            mNewMsgView.setVisibility(View.GONE);
        }

        if (mNewMsgNumberView != null) {
            mNewMsgNumberView.setNumber(0);
        }
    }

    protected void onMessagesLoaded(ArrayList<MessageItem> messages) {
        // The adapter switches to the new list before releaseOldMessages frees the old one, so it
        // never draws released items.
        ArrayList<MessageItem> oldMessages = mMessages;
        mMessages = messages;
        mMessageAdapter.setMessages(messages);
        mMessageAdapter.setAppMap(mAppMap);
        mMessageAdapter.setUnreadMap(mUnreadMap);
        mMessageAdapter.notifyDataSetChanged();
        releaseOldMessages(oldMessages);
        broadcastLatest(messages);
        updateIndex(mMessages, mMessageExtras);
    }

    protected boolean handleScrollDirection(String direction) {
        // A "down" load turns load-more off, and an "up" load turns it on. Both finish the
        // refresh, and the false result tells the caller the state is already set.
        if ("down".equals(direction)) {
            refreshListState(true);
            mRefreshListView.setCanLoadMore(false);
        } else {
            refreshListState(false);
            mRefreshListView.setCanLoadMore(true);
        }
        return false;
    }

    public void setSortKey(String sortKey) {
        mSortKey = sortKey;
    }

    public void setInfoUrl(String infoUrl) {
        mInfoUrl = infoUrl;
    }

    protected void onEmptyHook() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The grid uses 5 spans, matching the span lookup in getAppMatrixAdapter.
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mGridLayoutManager = new GridLayoutManager(getActivity(), 5);
        updateManagerFlag();
        String memberType;
        String groupNumber = mGroupNumber;
        if (!StringUtils.isEmpty(groupNumber)) {
            Context context = getActivity();
            // The member type read here also decides the notice tip in checkNoticeCoach.
            memberType = Member.queryUserType(context, groupNumber, getUserId(), getUserId());
        } else {
            memberType = "1";
        }
        mMemberType = memberType;
        MessageAdapter adapter = this.mMessageAdapter;
        if (adapter != null) {
            adapter.setMemberType(mMemberType);
        }
        checkNoticeCoach(memberType);

        // Only the exact class hosted by Main listens for the local refresh broadcasts;
        // onDestroyView unregisters the receiver.
        if (isCardListFragment()) {
            mGroupRefreshReceiver = new GroupRefreshReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.soldalix.school.action.ADD_PERSON");
            intentFilter.addAction("cn.soldalix.school.action.REFRESH_MESSAGE_LIST");
            LocalBroadcastManager.getInstance(getAppContext()).
                    registerReceiver(mGroupRefreshReceiver, intentFilter);
        }

        if (getActivity() instanceof Main) {
            Main main = (Main) getActivity();
            mMainTitleBar = ViewUtil.isNull(mMainTitleBar) ?
                    main.getTitleBar() : mMainTitleBar;
        }

        // Created once so singleton filtering keeps its history across loads.
        if (mLastTimeMap == null) {
            mLastTimeMap = new ConcurrentHashMap<String, String>();
        }

        registerReceivers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the publish screen started from onAppItemClick. Codes 7001 to 7003
        // belong to the image loader, and other codes go to the base class.
        if (requestCode != 0) {
            switch (requestCode) {
                case 7001:
                case 7002:
                case 7003:
                    if (mLoadImage != null) {
                        mLoadImage.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            ListView lv1 = mRefreshListView.getRefreshableView();
            // After publishing, the list scrolls to the top; a returned "1142" message is opened
            // with its title, or its content when the title is empty.
            lv1.setSelection(0);
            if (data != null) {
                String json = data.getStringExtra("json_string");
                if (StringUtils.isNotEmpty(json)) {
                    Message msg = Message.fromJson(json);

                    String gt = msg.getType();
                    switch (gt) {
                        case "1142":
                            String id = msg.getSourceId();
                            String type = msg.getType();
                            String text = msg.getTitle();
                            openMessage(type, StringUtils.isEmpty(text) ? msg.getContent() : text, msg.getSummary(), id,
                                    null, null);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Hook called before each filtered load is applied; it does nothing in this class.
     */
    protected void onAdapterBound(MessageAdapter adapter) {
    }

    protected void loadMoreMessages() {
        String loadTime = null;
        ArrayList<MessageItem> data = mMessages;
        if (data != null && !data.isEmpty()) {
            int last = data.size() - 1;
            int end = last;
            // Walks back from the last item past view types -13, -12 and -14 to the last real
            // message and uses its create time if positive. Example: [..., message at time 500,
            // item of type -13] uses 500. If that walk yields nothing, the last item's time is
            // used.
            while (end >= 0) {
                MessageItem message = data.get(end);
                int msgType = message.getViewType();
                if (msgType == -13 || msgType == -12 || msgType == -14) {
                    --end;
                    continue;
                }
                long createTime = message.getCreateTime();
                if (createTime > 0L) {
                    loadTime = DateUtils.formatTime(getActivity(), createTime);
                }
                break;
            }

            if (loadTime == null) {
                loadTime = DateUtils.formatTime(getActivity(), data.get(last).getCreateTime());
            }
        }

        // Without a message to anchor on, no request is sent.
        if (loadTime == null) {
            return;
        }

        GetMessageListOptions options = new GetMessageListOptions();
        options.setAction("up");
        options.setTime(loadTime);
        loadMessages(options);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only ids 1 (messages) and 1112 (notify counts) are served. Id 1112 keeps one
        // NotifyCountLoader, and a repeat call marks it changed instead of building another.
        if (id != 1) {
            if (id != 1112) {
                return null;
            }
            if (mCardLoader == null) {
                mCardLoader = new NotifyCountLoader(getActivity(), getUserId(), mGroupNumber);
            } else {
                mCardLoader.onContentChanged();
            }
            return mCardLoader;
        }

        // openGroup prepares this loader before restartLoader, so that instance is returned with
        // the new group's arguments.
        if (mMessageLoader != null) {
            return mMessageLoader;
        }

        String groupId = args.getString("group_id");
        String groupNumber = args.getString("group_number");
        MessageLoader loader = new MessageLoader(getActivity(), groupId, groupNumber, getUserId(),
                isNotCourseType(), isLoadEnabled(), isNotGroupFive(), isNotCourseOrDraft(), isCountEnabled());
        loader.setRefreshEnabled(isRefreshEnabled());
        // The same fragment is registered under all three callback types.
        loader.setListener((MessageQuery.CountCallback) this);
        loader.setListener((MessageQuery.FilterCallback) this);
        loader.setListener((MessageQuery.LoadCallback) this);
        loader.setExtraTypes(getExtraTypes());
        loader.setTypes(getTypeArray());
        loader.setExtraTypes(mLoaderFilter);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        int id = loader.getId();
        if (id == 1) {
            synchronized (mMessagesLock) {
                ArrayList<MessageItem> value = toMessageItems(result);
                // An empty result leaves the current list on screen.
                if (Utility.isEmpty((Collection) value)) {
                    return;
                }

                onAdapterBound(mMessageAdapter);
                // Filtering runs on the computation scheduler, and the filtered list is handed to
                // onMessagesLoaded on the main thread.
                addDisposable(Observable.just(value).flatMap(new Function<ArrayList<MessageItem>, ObservableSource<ArrayList<MessageItem>>>() {
                    @Override
                    public ObservableSource<ArrayList<MessageItem>> apply(ArrayList<MessageItem> list) throws Exception {
                        Iterator<MessageItem> it = list.iterator();
                        while (it.hasNext()) {
                            MessageItem msg = it.next();
                            String type = msg.getType();
                            if (msg.isSingleton()) {
                                if (Utility.isBlankType(type)) {
                                    // A singleton with a blank type is grouped under type "1135".
                                    type = "1135";
                                }

                                // 同一群同一类型只保留最新的一条
                                String key = String.format("%s_%s", mGroupNumber, type);
                                String lastTime = mLastTimeMap.get(key);
                                long timeVal = msg.getCreateTime();
                                // Example: with key "g1_1135" holding 1000, a singleton at 900 is
                                // removed, while one at 1100 is kept and becomes the new value.
                                // The first singleton seen for a key is always kept.
                                if (StringUtils.isEmpty(lastTime)) {
                                    mLastTimeMap.put(key, String.valueOf(timeVal));
                                    continue;
                                }
                                if (timeVal >= Long.parseLong(lastTime)) {
                                    mLastTimeMap.put(key, String.valueOf(timeVal));
                                    continue;
                                }
                                it.remove();
                            }
                        }
                        return Observable.just(list);
                    }
                }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<MessageItem>>() {
                    @Override
                    public void accept(ArrayList<MessageItem> list) throws Exception {
                        onMessagesLoaded(list);
                    }
                }));
            }
        } else if (id == 1112) {
            // Notify counts go to the badges through setNotifyHolder, and to Main when that is the
            // host.
            NotifyCountManager.NotifyCounts info = (NotifyCountManager.NotifyCounts) result;
            if (info != null) {
                setNotifyHolder(info);

                if (getActivity() instanceof Main) {
                    ((Main) getActivity()).setNotifyCounts(info);
                }
            }
        }
    }

    protected void tryShowNewMsg() {
        // Conditions to show: enabled, not an assistant or hidden group, a non-student or forced
        // member, not a visitor, and a non-zero app count. Anything else hides the button.
        if (!mNewMsgEnabled) {
            hideNewMsgAnimation();
            return;
        }
        if (!isAssistantGroup() && !shouldHideGroupEntries()
                && (!GroupTypes.isStudentType(mMemberType) || mForceShow) && !UserInfo.getInstance().visitor
                && NumberUtils.orZero(mNotifyCount).intValue() != 0) {
            if (mNewMsgView != null) {
                mNewMsgView.clearAnimation();
                mNewMsgView.setAlpha(1.0F);
                mNewMsgView.setVisibility(View.VISIBLE);
            }

            if (mNewMsgNumberView != null) {
                if (mNewMsgPrefFlag == null) {
                    Context context = getActivity();
                    mNewMsgPrefFlag = AppPreferences.getBooleanByKey(context, "show_floating_layer_new_msg");
                }

                if (mNewMsgPrefFlag) {
                    mNewMsgNumberView.setNumber(0);
                } else {
                    mNewMsgNumberView.setNumber(0);
                }
            }
            return;
        }
        hideNewMsgAnimation();
    }

    protected GroupRecord prepareCardInfo() {
        // Also rebinds the cover, system-message and publish-reminder headers to the current group
        // before returning the stored record, which may be null.
        GroupRecord groupInfo = getCurrentCourseInfo();
        if (ViewUtil.isNotNull(mLoadImage)) {
            mLoadImage.setGroupInfo(ContentQueries.GroupInfo2.query(getActivity(), getGroupsUri(), mGroupNumber, getUserId()), getUserId(), this);
        }

        if (mSysMessageView != null) {
            mSysMessageView.bind(this, mGroupId, mGroupNumber, getUserId(), this);
        }

        if (mRemindView != null) {
            mRemindView.bind(this, mPublishFooter, mGroupId, mGroupName, mGroupType, mGroupNumber, getUserId());
        }

        return groupInfo;
    }

    private boolean initGroupState() {
        // Returns true without work for no group, type "9" or an online group, and false when the
        // record is missing. Otherwise it applies the review flag, group state, column tab and
        // manager flag. Types "1" and "2" then refresh counts if the notify flag is set and return
        // false; other types return true.
        String groupNumber = mGroupNumber;
        if (StringUtils.isEmpty(groupNumber)) {
            return true;
        }

        if ("9".equals(mGroupType)) {
            return true;
        }

        if (mGroupOnline) {
            return true;
        }

        GroupRecord info = GroupRecord.findByNumber(getActivity(), getGroupsUri(), mGroupNumber, getUserId());

        if (info == null) {
            return false;
        }

        int status = info.getStatus();
        mFlagReview = info.getReviewFlag() == 1;
        GroupSession.setReviewer(mFlagReview || mIsManager);
        handleGroupState(status);
        // A missing column flag counts as "1", which removes the column tab; init true keeps this
        // call from adding one.
        updateTabs(Integer.parseInt(StringUtils.defaultIfEmpty(info.getColumnFlag(), "1")), true);

        MessageAdapter adapter = this.mMessageAdapter;
        if (adapter != null) {
            adapter.setManager(mFlagReview || mIsManager);
            this.mMessageAdapter.notifyDataSetChanged();
        }

        if (!"1".equals(mGroupType) && !"2".equals(mGroupType)) {
            return true;
        }
        if (info != null && info.getNotifyFlag() != 0) {
            updateNotifyCounts();
        }
        return false;
    }

    private void applyGroupState(GroupRecord info) {
        // Only a status-1 group with new-message flag 1 forces the button on; every other
        // combination clears the force and hides it.
        if (mNewMsgView != null && info.getStatus() == 1) {
            if (info.getNewMsgFlag() == 1) {
                mForceShow = true;
                tryShowNewMsg();
            } else {
                mForceShow = false;
                hideNewMsgAnimation();
            }
        } else {
            mForceShow = false;
            hideNewMsgAnimation();
        }
    }

    private void updateAppSummary(AppSummaryResp summaryResp) {
        // Each summary's total is copied onto every grid item of the same type; nothing happens if
        // either list is empty.
        AppMatrixViewAdapter appMatrixAdapter = getAppMatrixAdapter();
        List<ContentQueries.GroupAppRecord> data = appMatrixAdapter.getData();
        List<AppSummaryResp.AppSummary> summarys = summaryResp.appSummarys;
        if (Utility.isEmpty((Collection) summarys) || Utility.isEmpty((Collection) data)) {
            return;
        }

        for (AppSummaryResp.AppSummary summary : summarys) {
            final String type = summary.type;
            for (ContentQueries.GroupAppRecord appItem : data) {
                if (StringUtils.isEqual(type, appItem.getType())) {
                    appItem.count = summary.total;
                }
            }
        }
        appMatrixAdapter.notifyDataSetChanged();
    }

    protected void attachMessageInfo(List<ContentQueries.GroupAppRecord> apps, List<Message> data) {
        // Each app takes the summary and time of the first message of its type; later messages of
        // that type are ignored.
        if (Utility.isNotEmpty((Collection) apps) && Utility.isNotEmpty((Collection) data)) {
            for (ContentQueries.GroupAppRecord item : apps) {
                String type = item.getType();
                for (Message msg : data) {
                    String msgType = msg.getType();
                    if (StringUtils.isNotEmpty(msgType) && type.equals(msgType)) {
                        item.des = msg.getSummary();
                        item.createTime = msg.getCreateTime();
                        break;
                    }
                }
            }
        }
    }

    protected boolean isFirstTab() {
        // True in this class because getListMode returns 1; it decides whether the network tip
        // receiver is registered.
        return getListMode() == 1;
    }

    private void showCourseList(CategoryResp data) {
        CourseAdapter adapter = getCourseAdapter();
        // Without the inflated recycler nothing is shown. The course adapter replaces the current
        // one with a linear layout and gets an empty view.
        if (mRecyclerView == null) {
            return;
        }
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        adapter.setEmptyView(R.layout.list_empty_view, mRecyclerView);
        adapter.setOnItemClickListener(mItemClickListener);
        ViewUtil.adjustEmptyView(adapter.getEmptyView().findViewById(R.id.empty_view));
        updateNotifyCounts();

        adapter.setNewData(data.getCategories());
        // Assistant groups hide the course arrow, and assistant or hidden groups also hide the
        // new-message button.
        adapter.setArrowGone(isAssistantGroup());
        adapter.notifyDataSetChanged();
        if (isAssistantGroup() || shouldHideGroupEntries()) {
            hideNewMsgAnimation();
        }
    }

    protected void showCategoryList(CategoryResp data) {
        if (data == null) {
            return;
        }

        ColumnAdapter adapter = getColumnAdapter();
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(mLinearLayoutManager);
            View emptyView = adapter.getEmptyView();
            // The empty view is created once and reused. Its text changes with the manager flag
            // each time the list is shown.
            if (emptyView == null) {
                emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, mRecyclerView, false);
                emptyView.setVisibility(View.VISIBLE);
                adapter.setEmptyView(emptyView);
                adapter.setHeaderAndEmpty(true);
            }
            int emptyMessageId = mIsManager ? R.string.column_is_null_manager_hint :
                    R.string.column_is_null_user_hint;
            TextView emptyMessage = (TextView) emptyView.findViewById(R.id.empty_text);
            emptyMessage.setText(emptyMessageId);
            mRecyclerView.setAdapter(adapter);
        }
        if (adapter == null) {
            return;
        }
        adapter.setNewData(data.getCategories());
        adapter.notifyDataSetChanged();
    }

    private View addTab(int tag, int labelResId) {
        // Tabs are appended without being selected, so building them triggers no selection events.
        TabLayout.Tab courseTab = mTabLayout.newTab().setCustomView(R.layout.tab_view);
        View courseTabView = courseTab.getCustomView();
        courseTab.setTag(tag);
        TextView courseText = (TextView) courseTabView.findViewById(R.id.text);
        courseText.setText(labelResId);

        mTabLayout.addTab(courseTab, false);
        return courseTabView;
    }

    @Override
    protected String getAppName(String appType) {
        // Returns the name of the app with this type, or null when apps are not loaded or the type
        // is unknown.
        HashMap<String, AppEntry> map = mAppMap;
        if (map != null) {
            AppEntry entry = map.get(appType);
            if (entry != null) {
                return entry.getAppName();
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions inside the header views are ignored, and assistant groups ignore item clicks
        // altogether.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }

        if (isAssistantGroup()) {
            return;
        }

        super.onItemClick(parent, view, position, id);
    }

    @Override
    protected void registerObservers() {
        // Content changes reach handleUiMessage as: MemberTable 2, GroupTable 4 and 9, AppTable 5.
        // Each observer is registered once.
        super.registerObservers();

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (mCourseObserver == null) {
            mCourseObserver = new ContentChangeObserver(mHandler, 2);
            activity.getContentResolver().
                    registerContentObserver(MemberTable.CONTENT_URI, true, mCourseObserver);
        }
        if (mGroupObserver == null) {
            mGroupObserver = new ContentChangeObserver(mHandler, 4);
            activity.getContentResolver().
                    registerContentObserver(GroupTable.CONTENT_URI, true, mGroupObserver);
        }
        if (mMemberObserver == null) {
            mMemberObserver = new ContentChangeObserver(mHandler, 5);
            activity.getContentResolver().
                    registerContentObserver(AppTable.CONTENT_URI, true, mMemberObserver);
        }

        // GroupTable is observed twice, so one group change runs both initGroupState (4) and the
        // student offline check (9).
        if (mNoticeObserver == null) {
            mNoticeObserver = new ContentChangeObserver(mHandler, 9);
            activity.getContentResolver().
                    registerContentObserver(GroupTable.CONTENT_URI, true, mNoticeObserver);
        }
    }

    protected void collapseHeader() {
        // In Main the activity's title progress is used, elsewhere the fragment's own title bar.
        if (getActivity() instanceof Main) {
            Main main = (Main) getActivity();
            main.setTitleProgressVisible(false);
        } else {
            setTitleProgress(false);
        }
    }

    protected void expandHeader() {
        if (getActivity() instanceof Main) {
            Main main = (Main) getActivity();
            main.setTitleProgressVisible(true);
        } else {
            setTitleProgress(true);
        }
    }

    @Override
    public void onFooterHeightChanged(int heightFlag) {
        // Types "9", "8" and "5" ignore footer height changes.
        if (!"9".equals(mGroupType) &&
                !"8".equals(mGroupType) &&
                !"5".equals(mGroupType)) {
            super.onFooterHeightChanged(heightFlag);
        }
    }

    @Override
    protected void onPanelChanged(View view, View panel, int state, boolean animate) {
        // Panel states 3 and 4 collapse the app bar before the base class handles the panel.
        if ((state == 3 || state == 4) && ViewUtil.isNotNull(mAppBarLayout)) {
            mAppBarLayout.setExpanded(false, true);
        }
        super.onPanelChanged(view, panel, state, animate);
    }

    @Override
    public boolean onKeyboardHidden(int state) {
        boolean result = super.onKeyboardHidden(state);
        if (this.mWasNewMsgVisible) {
            // After 200 ms, the button returns only if the fragment is still attached.
            this.mNewMsgView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!CardMessageListFragment.this.isAdded()) {
                        return;
                    }
                    CardMessageListFragment.this.tryShowNewMsg();
                }
            }, 200L);
        }

        return result;
    }

    @Override
    public void onItemAction(Object first, Object second, boolean checked) {
        // Type "9" groups ignore item actions; the same holds for user clicks below.
        if ("9".equals(this.mGroupType)) {
            return;
        }
        super.onItemAction(first, second, checked);
    }

    @Override
    public void onUserClick(String first, String second) {
        if ("9".equals(this.mGroupType)) {
            return;
        }
        super.onUserClick(first, second);
    }

    @Override
    public void onEntryLayoutClosed(AppsEntryLayout layout) {
        if (!isAdded()) {
            return;
        }
        // The closed entry layout is removed from the container handed in through setContainer.
        if (mContainer != null) {
            mContainer.removeView(mAppsEntryLayout);
        }
    }

    @Override
    public void onAppItemClick(AppsEntryViewPager pager, GridView gridView, View view, int position, Object item) {
        AppEntry entry = (AppEntry) item;
        if (entry != null) {
            // The app is remembered as the last one used, and mNeedCollapse makes onStop collapse
            // the panel.
            UserPreferences.setLastPublishApp(getActivity(), getUserId(), mGroupNumber, entry.getType());
            mNeedCollapse = true;
            if (!entry.isLink()) {
                // A non-link app opens the publish screen with request code 0, which
                // onActivityResult uses to scroll to the top.
                startActivityForResult(PublishMessage.createIntent(getActivity(), mGroupId, mGroupNumber, mGroupName,
                        mGroupType, entry.getType()), 0);
            } else {
                String type = entry.getType();
                if (StringUtils.isEmpty(type)) {
                    return;
                }
                int publishFlag = entry.getPublishFlag();
                int openFlag = entry.getOpenFlag();
                // A link app needs a type and an open flag equal to ENABLED. Its URL opens with
                // the group number appended. Type "5000" also opens the school apps page, and type
                // "5033" goes through tryOpenNotify and stops.
                if (Constants.Flag.ENABLED.intValue() != openFlag) {
                    return;
                }
                String link = entry.getLinkUrl();
                if (!StringUtils.isEmpty(link)) {
                    String url = Utility.appendGroupNumber(link, mGroupNumber);
                    startActivity(ViewWebPage.createIntent(getActivity(), "", url));
                }
                if ("5000".equals(type)) {
                    startActivity(NormalActivity.schoolAppsIntent(getActivity(), mGroupId, mGroupName));
                } else if ("5033".equals(type)) {
                    tryOpenNotify();
                    return;
                }
                // The publish flag decides the last step: ENABLED opens the publish screen,
                // otherwise the app's page opens by name. A link with a URL can therefore open
                // both the web page and one of these.
                if (publishFlag == Constants.Flag.ENABLED.intValue()) {
                    startActivity(PublishMessage.createIntent(getActivity(), mGroupId, mGroupNumber, mGroupName,
                            mGroupType, type));
                } else {
                    if (StringUtils.isEmpty(entry.getAppName())) {
                        return;
                    }
                    startActivity(NormalActivity.appPageIntent(getActivity(), entry.getAppName()));
                }
            }
        }
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        // In list mode 1, paging needs a next page above 0 and an ENABLED more-flag; otherwise a
        // running refresh is finished. Other modes load on every call.
        if (getListMode() == 1) {
            Integer nextPage = mNextPageKey;
            if (nextPage != null && nextPage.intValue() > 0) {
                Integer flag = mLoadMoreFlag;
                if (flag != null && flag.equals(Constants.Flag.ENABLED)) {
                    loadMoreMessages();
                    return;
                }
            }
            if (getRefreshView().isInRefresh()) {
                getRefreshView().finishRefresh();
            }
        } else {
            loadMoreMessages();
        }
    }

    @Override
    public void onBannerShown(BannerRecord banner) {
        if (banner == null) {
            return;
        }
        // Showing a banner marks it read just as a click does.
        BannerManager.markRead(getActivity(), banner.getId(), banner.getType(), getUserId());
    }

    @Override
    public void onLocationResult(int code, LocationHelper.Result result) {
        // Every early exit hides the progress dialog. The success path sends the message and
        // leaves the dialog open.
        if (!isAdded()) {
            hideProgressDialog();
            return;
        }
        if (result == null) {
            hideProgressDialog();
            showToast(R.string.sign_out_location_fail_toast);
            return;
        }
        MessageItem current = mCurrentMessage;
        if (current == null) {
            hideProgressDialog();
            return;
        }
        MessageItem.Location location = current.getLocation();
        if (location == null) {
            hideProgressDialog();
            return;
        }
        if (!StringUtils.isEmpty(location.getLatitude()) && !StringUtils.isEmpty(location.getLongitude())) {
            // Sign-out fails when the device is farther from the message's location than the
            // user's sign range. Otherwise a type "1033" message with the current message id goes
            // to the group.
            if (LocationUtil.getDistance(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude()),
                    result.getLatitude(), result.getLongitude()) > UserManager.getSignRange(getActivity(), getUserId())) {
                hideProgressDialog();
                showToast(R.string.sign_out_fail_toast);
                return;
            }
            Message message = new Message();
            message.setType("1033");
            message.setId(Long.valueOf(Long.parseLong(mCurrentMessage.getMessageId())));
            message.setGroupNumber(mGroupNumber);
            MessageManager.getInstance(getAppContext())
                    .sendMessage(message, getUserId(), getListMode(), new WeakRefResponseListener(this),
                            MessageManager.buildGroupUri(mGroupNumber));
        } else {
            hideProgressDialog();
        }
    }

    @Override
    public void onRecentAppsChanged(LinkedList<AppEntry> list) {
        if (!isAdded()) {
            return;
        }
        // Only an existing grid adapter with data is updated; the recent list is checked non-empty
        // before editing.
        if (mAppMatrixAdapter != null) {
            List data = mAppMatrixAdapter.getData();
            List<AppEntry> recentApps = RecentAppsManager.getInstance().getRecentApps(mGroupNumber);
            if (Utility.isEmpty((Collection) data)) {
                return;
            }
            AppEntry first = (AppEntry) data.get(0);
            // When the first grid row is the recent-apps section, that header is removed, then the
            // first entry equal to each changed app. Example: data [recent header, A, B, C] with
            // list [B] becomes [A, C].
            if (getString(R.string.recently_use_hint).equals(first.getSection())
                    && Utility.isNotEmpty((Collection) recentApps) && Utility.isNotEmpty((Collection) data)
                    && Utility.isNotEmpty((Collection) list)) {
                data.remove(0);
                for (AppEntry entry : list) {
                    Iterator iterator = data.iterator();
                    while (iterator.hasNext()) {
                        if (((AppEntry) iterator.next()).equals(entry)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
            // The resulting order is saved for the group and the grid is redrawn, whether or not
            // anything was removed.
            ChatEntryRouter.getInstance(getActivity().getApplicationContext()).saveOrder(getAppContext(), mGroupNumber, data);
            mAppMatrixAdapter.notifyDataSetChanged();
        }
    }

    protected void onAppBarOffsetChanged(AppBarLayout layout, int state, int offset) {
        this.mAppBarState = state;
        if (ViewUtil.isNotNull(mMainTitleBar)) {
            mMainTitleBar.setScrollOffset(layout.getTotalScrollRange(), offset);
        }
        // Alpha is the collapsed fraction: offset -120 with a scroll range of 240 gives 0.5 for
        // Main's title icons.
        float alpha = Math.abs(offset * 1.0F) / layout.getTotalScrollRange();
        if (getActivity() instanceof Main) {
            ((Main) getActivity()).updateTitleIcons(alpha);
        }
        MGSwipeRefreshListView.State refreshState = mRefreshState;
        // Outside a pull, pull-refresh is on only in state 1 and off in states 2 and 4.
        if (refreshState != MGSwipeRefreshListView.State.PULL_TO_REFRESH
                && refreshState != MGSwipeRefreshListView.State.RELEASE_TO_REFRESH) {
            if (state == 4) {
                mRefreshListView.setCanRefresh(false);
            } else if (state == 1) {
                mRefreshListView.setCanRefresh(true);
            } else if (state == 2) {
                mRefreshListView.setCanRefresh(false);
            }
        }
    }

    /**
     * 应用页签在列表和宫格两种模式间切换, 并保存另一种模式
     */
    protected String toggleAppTabMode(ViewGroup group, int tabType, String defaultMode) {
        String mode;
        if (tabType == 2) {
            mode = (String) group.getTag();
            boolean empty = StringUtils.isEmpty(mode);
            String gridMode = "2";
            if (!empty) {
                if ("1".equals(mode)) {
                    mode = "2";
                } else if ("2".equals(mode)) {
                    mode = "1";
                }
            } else {
                mode = "1";
            }
            // The other mode is stored, not the shown one: showing "2" stores "1". On the next
            // open, openGroup presets the tag to "1" and onTabSelected flips it to "2", so the
            // grid that was shown last comes back.
            AppPreferences.saveAppShowStyle(mGroupNumber, !"1".equals(mode) ? "1" : gridMode);
        } else {
            mode = defaultMode;
        }
        return mode;
    }

    protected void showAppList(MessageResp resp) {
        if (mRecyclerView != null) {
            List<Message> list = resp.getMessages();
            if (Utility.isNotEmpty((Collection) list)) {
                ListIterator<Message> iterator = list.listIterator();
                while (iterator.hasNext()) {
                    Message message = iterator.next();
                    // Messages without content or type are removed before summaries are attached
                    // to the apps.
                    if (!StringUtils.isEmpty(message.getContent()) && !StringUtils.isEmpty(message.getType())) {
                        continue;
                    }
                    iterator.remove();
                }
                mRecyclerView.setLayoutManager(mLinearLayoutManager);
                AppDesViewAdapter adapter = getAppDescAdapter();
                adapter.setGroupNumber(mGroupNumber);
                mRecyclerView.setAdapter(adapter);
                List<ContentQueries.GroupAppRecord> apps = ChatEntryRouter.getInstance(getActivity().getApplicationContext())
                        .loadAboutItems(getActivity(), mGroupNumber, getUserId(), mGroupType, mIsManager);
                attachMessageInfo(apps, list);
                adapter.setNewData(apps);
            } else {
                mRecyclerView.setLayoutManager(mLinearLayoutManager);
                AppDesViewAdapter adapter = getAppDescAdapter();
                adapter.setGroupNumber(mGroupNumber);
                mRecyclerView.setAdapter(adapter);
                List<ContentQueries.GroupAppRecord> apps = ChatEntryRouter.getInstance(getActivity().getApplicationContext())
                        .loadAboutItems(getActivity(), mGroupNumber, getUserId(), mGroupType, mIsManager);
                attachMessageInfo(apps, list);
                adapter.setNewData(apps);
            }
        }
    }

    protected void showAppTab(String mode) {
        // Every content view is hidden first, and the recycler container is shown again at the
        // end.
        ViewUtil.setVisible(mRefreshListView, false);
        ViewUtil.setVisible(mContactListView, false);
        ViewUtil.setVisible(mRecycleContainer, false);
        ViewUtil.setVisible(mNotifyListContainer, false);
        if ("1".equals(mode)) {
            AppDesViewAdapter adapter = getAppDescAdapter();
            // For another group's data, a cached 1081 reply is drawn at once and a fresh request
            // is sent; its reply arrives as 1081 in handleResponse. For the same group the adapter
            // is just reattached.
            if (!StringUtils.isSame(adapter.getGroupNumber(), mGroupNumber)) {
                MessageResp cache = Utility.readCache(getActivity(), getUserId(), MessageResp.class, mGroupNumber,
                        String.valueOf(1081));
                inflateRecycleView();
                if (cache != null) {
                    showAppList(cache);
                }
                if (ViewUtil.isNotNull(this.mRecyclerView)) {
                    this.mRecyclerView.setLayoutManager(mLinearLayoutManager);
                }
                MessageManager.getInstance(getAppContext()).requestAppDescriptions(getUserId(), mGroupNumber,
                        new WeakRefResponseListener(this));
            } else {
                if (mRecyclerView != null) {
                    mRecyclerView.setLayoutManager(mLinearLayoutManager);
                    mRecyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("2".equals(mode)) {
            // Mode "2" shows the grid; any other mode leaves the recycler's current adapter.
            loadAppMatrix();
        }
        ViewUtil.setVisible(mRecycleContainer, true);
    }

    protected void loadAppMatrix() {
        AppMatrixViewAdapter appAdapter = getAppMatrixAdapter();
        ChatEntryRouter helper = ChatEntryRouter.getInstance(getAppContext());
        getAppRecyclerView();
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            mRecyclerView.setAdapter(appAdapter);
            Context context = getActivity();
            String groupNumber = mGroupNumber;
            String userId = getUserId();
            String groupType = mGroupType;
            boolean manager = mIsManager;
            // The same group with data already loaded is only redrawn. Otherwise the group's chat
            // items, apps and tool items are rebuilt, and a null result empties the grid.
            if (StringUtils.isSame(appAdapter.getGroupNumber(), groupNumber) && !Utility.isEmpty((Collection) appAdapter.getData())) {
                appAdapter.notifyDataSetChanged();
            } else {
                appAdapter.setGroupNumber(groupNumber);
                ArrayList<ContentQueries.GroupAppRecord> tools = helper.buildMenuItems(context, groupType, manager, userId, groupNumber);
                List<ContentQueries.GroupAppRecord> items = helper.buildAppItems(context, groupNumber, groupType, userId, manager, mSortKey,
                        helper.loadChatItems(context, groupNumber, userId, groupType, manager), tools);
                // The group's tools (topics, reminders, pictures, files) follow its apps.
                if (items != null) {
                    items.addAll(tools);
                }
                appAdapter.setNewData(items);
            }
        }
    }

    @Override
    protected void loadLatestMessages() {
        GetMessageListOptions option = new GetMessageListOptions();
        option.setAction("down");
        loadMessagesDown(option);
        // List mode 3 skips the background notify-count sync; the local request runs in every
        // mode.
        if (mGroupNumber != null && getListMode() != 3) {
            fetchGroupAsync(mGroupNumber);
        }
    }

    public void setGroupCategory(String category) {
        // Read by isAssistantGroup together with group type "23".
        mGroupCategory = category;
    }

    public void setParentId(String mParentId) {
        this.mParentId = mParentId;
    }

    public void setGroupMark(String mark) {
        mGroupMark = mark;
    }

    /** The user's relation in a type "23" group stands for the member type there. */
    public void setMemberRole(String role) {
        mMemberType = role;
        if (mMessageAdapter != null) {
            mMessageAdapter.setMemberType(role);
        }
    }

    public void setConfigType(String configType) {
        mConfigType = configType;
    }

    /** Where the group was opened from; messages published here carry it as their source. */
    public void setLaunchSource(String launchSource) {
        mLaunchSource = launchSource;
    }

    @Override
    protected String getPublishSource() {
        return mLaunchSource != null ? mLaunchSource : super.getPublishSource();
    }

    /**
     * Shows the group chosen in the main page's menu. commend reloads the messages when the group
     * is already shown; its apps load with the group.
     */
    public void setGroupInfo(String groupId, String groupNumber, String groupName, String groupType,
                             String classId, boolean commend, ArrayList<ContentQueries.GroupAppRecord> apps,
                             String chatType) {
        // The class id is stored. The group mark already set and mInfoUrl as the cover are passed
        // on, and openGroup loads the apps itself.
        mClassId = classId;
        openGroup(groupId, groupNumber, groupName, groupType, mGroupMark, commend, null, mInfoUrl);
    }

    /** The title bar's group button opens the group's apps and details. */
    public void openGroupDetail() {
        openNormalActivity();
    }

    public void hidePopupAndFooter() {
        hideFooterAndTips();
    }

    public void closeAppsEntry() {
        dismissFloatingUI();
    }

    public void hideComposeArea() {
        dismissFloatingUI();
    }

    /** New unread counts arrived: the notify entries and tab counts follow them. */
    public void onRefreshEvent(UnreadStatistics.MessageSummaryResult event) {
        // The counts are read again from the holder.
        updateNotifyCounts();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the main list counts. At the very top, with the first child at 0 px, the footer is
        // shown.
        if (mRefreshListView != null && mRefreshListView.getRefreshableView() == view) {
            if (firstVisibleItem == 0 && view.getChildAt(0) != null && view.getChildAt(0).getTop() == 0
                    && mCanShowFooter && mFooterView != null) {
                animateFooter(true);
            }
            if (ViewUtil.isShown(mRefreshListView)) {
                MGSwipeRefreshListView.State state = mRefreshState;
                // The app bar is adjusted only outside a pull or manual refresh and after a drag
                // of more than 40 px.
                if (state != MGSwipeRefreshListView.State.PULL_TO_REFRESH
                        && state != MGSwipeRefreshListView.State.RELEASE_TO_REFRESH
                        && state != MGSwipeRefreshListView.State.MANUAL_REFRESHING && Math.abs(mScrollDeltaY) > 40) {
                    handleAppBarScroll(firstVisibleItem, !mPanelShown);
                }
            }
            updateFloatButton(mRefreshListView);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The listener never consumes the event. Touch-down closes expanded views and records the
        // y position; moves update the drag distance for onScroll.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            closeExpandedViews();

            int x = (int) event.getX();
            mTouchDownY = (int) event.getY();
            ListView lv = mRefreshListView.getRefreshableView();
            int position = lv.pointToPosition(x, mTouchDownY);
            if (position >= lv.getHeaderViewsCount() && position < lv.getCount() - lv.getFooterViewsCount()) {
                MessageItem message = (MessageItem) lv.getItemAtPosition(position);
                if (message == null || message.isLocal() || StringUtils.isEmpty(message.getMessageId())) {
                    return false;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mScrollDeltaY = Math.abs((int) event.getY()) - Math.abs(mTouchDownY);
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNewMsgView = view.findViewById(R.id.new_msg);
        // The publish footer is built only when the layout has a new-message button, and added
        // hidden to the root container.
        if (mNewMsgView != null) {
            mNewMsgView.setOnClickListener(this);
            mNewMsgView.setVisibility(View.GONE);
            View footer = LayoutInflater.from(getActivity())
                    .inflate(R.layout.publish_message_footer, mRootContainer, false);
            mPublishFooter = (PublishMessageFooter) footer.findViewById(R.id.publish_message_footer);
            mPublishFooter.setVisibility(View.GONE);
            mPublishFooter.setDisplayListener(this);
            mRootContainer.addView(footer);
        }
        mNewMsgNumberView = (NotifyNumberView) view.findViewById(R.id.new_msg_notify_number);
        if (mNewMsgNumberView != null) {
            mNewMsgNumberView.setNumber(0);
        }
        mFooterView = view.findViewById(R.id.footer);
        mTitleBar = (TitleBar) view.findViewById(R.id.title_bar);
        if (mTitleBar != null) {
            mTitleBar.getProgressBars();
        }
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (mToolbar != null && isSpecialStyle()) {
            mToolbar.setVisibility(View.GONE);
        }
        mTabNotifyView = (NotifyNumberView) view.findViewById(R.id.tab_notify_number_view);
        mListStub = (ViewStub) view.findViewById(R.id.list_stub);
        mRecycleStub = (ViewStub) view.findViewById(R.id.recycle_view_stub);
        mMembersStub = (ViewStub) view.findViewById(R.id.members_stub);
        if (useLinkColorNotice()) {
            if (mNewCountView != null) {
                mNewCountView.setBackgroundColor(getResources().getColor(R.color.link_text));
            }
        }
        // The network tip is hidden and the receiver registered only for the first tab with the
        // tip header present.
        if (isFirstTab()) {
            if (mNetworkTipView != null) {
                mNetworkTipView.setVisibility(View.GONE);
                mNetworkTipView.setOnClickListener(null);
                registerNetworkReceiver();
            }
        }
        mLoadImage = (LoadImage) view.findViewById(R.id.load_image);
        if (ViewUtil.isNotNull(mLoadImage)) {
            mLoadImage.loadGroupCover(mInfoUrl, mGroupType);
        }
        mToolbarContent = (ViewGroup) view.findViewById(R.id.toolbar_content);
        if (mToolbarContent != null) {
            initNotchHandling();
        }
        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.appbar_layout);
        if (mAppBarLayout != null) {
            mAppBarLayout.addOnOffsetChangedListener(mOffsetChangedListener);
        }
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        if (mTabLayout != null) {
            mTabLayout.addOnTabSelectedListener(mTabListener);
        }
        mHolderView = view.findViewById(R.id.holderView);
        if (ViewUtil.isNotNull(mHolderView)) {
            mHolderView.setOnClickListener(this);
        }
        CollapsingToolbarLayout collapsingLayout = (CollapsingToolbarLayout) view.findViewById(R.id.colla_toolBar);
        if (ViewUtil.isNotNull(collapsingLayout) && AppPreferences.isDarkStyle()) {
            collapsingLayout.setContentScrimColor(-16777216);
        }
        mNotifyListContainer = view.findViewById(R.id.notify_list_container);
        CoordinatorLayout root = (CoordinatorLayout) view.findViewById(R.id.root);
    }

    protected ListView getStubListView() {
        // Builds the stub list once, with its own notify entry header, a 44 dp scroll detector,
        // item clicks and the notify adapter, and keeps it hidden.
        if (mStubListView == null) {
            ViewStub stub = this.mListStub;
            if (stub != null) {
                mStubListView = (ListView) stub.inflate().findViewById(R.id.list);

                if (mStubListView != null) {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View notice = inflater.inflate(R.layout.notify_entry_item, mStubListView, false);
                    mListNotifyEntry = notice.findViewById(R.id.notify_entry);
                    mListNotifyEntry.setVisibility(View.GONE);
                    mListNotifyEntry.setOnClickListener(this);
                    mListNotifyCount = (TextView) mListNotifyEntry.findViewById(R.id.text);

                    if (hasTopSpacing()) {
                        View paddingEntry = MessageAdapter.wrapWithSpacing(getActivity(), notice, true, 0);
                        ((ViewGroup.MarginLayoutParams) mListNotifyEntry.getLayoutParams()).bottomMargin = mHeaderSpacing;
                        mStubListView.addHeaderView(paddingEntry, null, false);
                    } else {
                        mStubListView.addHeaderView(notice, null, false);
                    }

                    ListScrollDetector scrollListener = new ListScrollDetector();
                    scrollListener.setScrollListener(this);
                    scrollListener.setDirectionListener(this);
                    scrollListener.setThreshold(UiUtils.dp2px(getActivity(), 44.0F));
                    mStubListView.setOnScrollListener(scrollListener);
                    mStubListView.setOnTouchListener(scrollListener.new TouchListener());
                    mStubListView.setOnItemClickListener(this);
                    UIAction.setupListView(mStubListView);
                    mStubListView.setAdapter(getNotifyAdapter());
                    mStubListView.setVisibility(View.GONE);
                }
            }
        }
        return mStubListView;
    }

    public void setTabNotifyCount(Integer notifyCount) {
        if (ViewUtil.isNotNull(mTabLayout)) {
            // The notification badge sits in the last tab, which rebuildTabs adds last. A null
            // count uses mDefaultTabNotify there, and that replaced value also reaches
            // mTabNotifyView below.
            TabLayout.Tab tab = mTabLayout.getTabAt(mTabLayout.getTabCount() - 1);
            if (tab == null) {
                return;
            }
            NotifyNumberView tabNotify = (NotifyNumberView) tab.getCustomView().
                    findViewById(R.id.notify_num);
            if (ViewUtil.isNotNull(tabNotify)) {
                if (notifyCount == null) {
                    notifyCount = mDefaultTabNotify;
                }
                tabNotify.setNumber(notifyCount);
            }
        }

        if (ViewUtil.isNotNull(mTabNotifyView)) {
            if (notifyCount != null) {
                mTabNotifyView.setNumber(notifyCount);
            } else {
                mTabNotifyView.setNumber(0);
            }
        }
    }

    protected boolean isNotCourseType() {
        // Passed to MessageLoader; false for type "5".
        return !"5".equals(mGroupType);
    }

    protected boolean isNotCourseOrDraft() {
        // Passed to MessageLoader; false for types "5" and "22".
        return !"5".equals(mGroupType) && !"22".equals(mGroupType);
    }

    @Override
    public void onStart() {
        super.onStart();
        // shouldFooterShow is true here, so the publish footer is hidden each time the fragment
        // starts.
        if (shouldFooterShow()) {
            if (mPublishFooter != null) {
                mPublishFooter.hide();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The panel opened by an app launch is collapsed once, after the launched screen covers
        // this one.
        if (mNeedCollapse) {
            mNeedCollapse = false;
            hideLeftPanel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mGroupRefreshReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).
                    unregisterReceiver(mGroupRefreshReceiver);
            mGroupRefreshReceiver = null;
        }

        if (mNetworkReceiver != null) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }

        if (mCurrentCall != null) {
            mCurrentCall.cancel();
        }

        RecentAppsManager appManager = RecentAppsManager.getInstance();
        if (appManager != null) {
            appManager.clear();
        }

        if (mLoadImage != null) {
            mLoadImage.release();
        }

        if (mMessages != null) {
            mMessages.clear();
            if (mLoadedGroupIds != null) {
                mLoadedGroupIds.clear();
            }
        }

        if (mAppItems != null) {
            mAppItems.clear();
        }

        if (mAppMap != null) {
            mAppMap.clear();
        }

        if (mTempMessages != null) {
            mTempMessages.clear();
        }

        if (mPopupView != null) {
            mPopupView.dismiss();
            throw null;
        }

        if (mPublishFooter != null) {
            mPublishFooter.release();
        }

        // Clearing the id means the next openGroup with the same id does a full switch instead of
        // the same-group shortcut.
        mGroupId = null;

        unregisterReceivers();

        if (mTabListener != null && mTabLayout != null) {
            mTabLayout.removeOnTabSelectedListener(mTabListener);
        }

        if (mOffsetChangedListener != null && mAppBarLayout != null) {
            mAppBarLayout.removeOnOffsetChangedListener(mOffsetChangedListener);
        }
        if (mContactListView != null) {
            mContactListView.release();
            mContactListView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        updateNetworkView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration is repeated on resume, and the guard in registerNetworkReceiver prevents
        // duplicates.
        if (isFirstTab() && mNewCountView != null) {
            registerNetworkReceiver();
        }
        updateNetworkView();
        // When GroupSession tracks another group, it is reloaded from this group's stored record,
        // including the manager flag.
        if (GroupSession.getGroupNumber() != null && mGroupNumber != null &&
                !GroupSession.getGroupNumber().equals(mGroupNumber)) {
            GroupRecord info = GroupRecord.findByNumber(getActivity(), getGroupsUri(), mGroupNumber, getUserId());
            if (info == null) {
                return;
            }
            String userId = getUserId();

            GroupSession.update(String.valueOf(info.getSchoolNumber()),
                    mGroupNumber, info.getLogo(), info.getName(), String.valueOf(info.getSchoolId()),
                    info.getSectionNumber(), info.getColumnFlag(), info.getPrivilege(),
                    Member.isManager(getActivity(), mGroupNumber, userId, userId));
        }
    }

    /** The new message button: the publish footer opens over the list. */
    protected void onActionClick(View v) {
        // A visible badge is cleared and its preference turned off on the first tap.
        if (mNewMsgNumberView != null && mNewMsgNumberView.getVisibility() == View.VISIBLE) {
            mNewMsgPrefFlag = false;
            AppPreferences.saveBooleanByKey(getActivity(), "show_floating_layer_new_msg", false);

            if (mNewMsgNumberView != null) {
                mNewMsgNumberView.setNumber(0);
            }
        }

        if (mGroupNumber != null) {
            // Type "22" opens the message-creation page with "78" instead of the publish footer.
            if ("22".equals(mGroupType)) {
                startActivity(NormalActivity.createMessageIntent(getActivity(), mGroupNumber,
                        null, "78", ""));
                return;
            }

            if (mPublishFooter != null) {
                mPublishFooter.show();
            }
            // When the group reply has not arrived since the last switch, the group is requested
            // again.
            if (!mCourseReady) {
                showProgressDialog();
                sendGroupRequest(getUserId(), mGroupNumber);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.new_msg) {
            onActionClick(v);
        } else if (id == R.id.notify_entry) {
            onNotifyEntryClick(v);
        } else if (id == R.id.search_entry_wrapper) {
            AppPreferences.saveBooleanByKey(getActivity(), "show_floating_layer_search", false);
            if (mSearchNumberView != null) {
                mSearchNumberView.setNumber(0);
            }

            if (mGroupNumber != null) {
                startActivity(SearchInGroupNewStyleFragment.newIntent(getActivity(), new ParameterEntity.Builder().
                        groupNumber(mGroupNumber).
                        groupId(mGroupId).
                        groupName(mGroupName).
                        groupType(mGroupType).
                        manager(Boolean.valueOf(mIsManager)).build()));
            }
        } else if (id == R.id.img_btn_2_wrapper) {
            // The notification list opens only for types 2, 1, 12, 13, 14, 16, 8 and 9 with a
            // group number.
            if (("2".equals(mGroupType) || "1".equals(mGroupType) || "12".equals(mGroupType)
                    || "13".equals(mGroupType) || "14".equals(mGroupType) || "16".equals(mGroupType)
                    || "8".equals(mGroupType) || "9".equals(mGroupType)) && mGroupNumber != null) {
                Intent intent = NotifyList.createIntent(getActivity(), mGroupId, mGroupNumber, mGroupName, mGroupType);
                NotifyList.setFromGroup(intent, true);
                startActivity(intent);
            }
        } else if (id == R.id.img_btn_encourage_wrapper) {
            // Type "5" opens the school's statistics report full screen, built from the stored
            // school number. Type "2" picks by the member's type: "3" or "4" gets the encourage
            // list, "2" the detail, and any other type nothing.
            if ("5".equals(mGroupType)) {
                GroupRecord info = GroupRecord.findByNumber(getActivity(), getGroupsUri(), mGroupNumber, getUserId());
                if (info == null || StringUtils.isEmpty(info.getSchoolNumber())) {
                    return;
                }
                String url = UrlBuilder.build("/rest/statistics/report/%1$s", new Object[]{info.getSchoolNumber()});
                Intent intent = ViewWebPage.createIntent(getActivity(), null, url);
                ViewWebPage.enableFullScreen(intent);
                startActivity(intent);
            } else if ("2".equals(mGroupType)) {
                Member info = Member.queryLatest(getActivity(), mGroupNumber, getUserId(), getUserId());
                if (info == null) {
                    return;
                }

                String role = info.getUserType();
                if (!"4".equals(role) && !"3".equals(role)) {
                    if ("2".equals(role)) {
                        startActivity(NormalActivity.encourageDetailIntent(getActivity(), getUserId(),
                                info.getRecordId(), mGroupId, mGroupNumber, mGroupName));
                    }
                } else {
                    startActivity(NormalActivity.encourageListIntent(getActivity(), getUserId(),
                            info.getRecordId(), mGroupId, mGroupNumber, mGroupName));
                }
            }
        } else if (id == R.id.appbar_layout || id == R.id.holderView) {
            if (ViewUtil.isNotNull(mLoadImage)) {
                mLoadImage.onGroupIconClick();
            }
        } else if (id == R.id.item_app) {
            GroupRecord info = GroupRecord.findByNumber(getActivity(), getGroupsUri(), mGroupNumber, getUserId());
            if (info == null) {
                return;
            }
            // With app permission 1, only managers may open the app center; the member check below
            // works the same way.
            if (1 == info.getAppPermission() && !mIsManager) {
                showToast(R.string.not_permission_check);
                return;
            }
            startActivity(AppCenter.createIntent(getActivity()));
        } else if (id == R.id.item_mem) {
            GroupRecord info = GroupRecord.findByNumber(getActivity(), getGroupsUri(), mGroupNumber, getUserId());
            if (info == null) {
                return;
            }
            if (1 == info.getMemberPermission() && !mIsManager) {
                showToast(R.string.not_permission_check);
                return;
            }
            Intent intent = NormalActivity.membersIntent(getActivity(), mGroupId, mGroupNumber, mGroupName, mGroupType,
                    mGroupOnline);
            intent.putExtra("parent_id", mParentId);
            if (!GroupTypes.isSchoolType(mGroupType)) {
                intent.putExtra("check_permission", true);
            }
            startActivity(intent);
        } else if (id == R.id.item_column) {
            if (!GroupTypes.isSchoolType(mGroupType)) {
                startActivity(ViewColumnFragment.createIntent(getActivity(), mGroupNumber, mGroupId, mGroupName, mGroupType));
            } else {
                startActivity(ViewSchoolColumnFragment.createIntent(getActivity(), mGroupNumber, mGroupId, mGroupName,
                        mGroupType));
            }
        } else if (id == R.id.item_notify) {
            Intent intent = NotifyList.createIntent(getActivity(), mGroupId, mGroupNumber, mGroupName, mGroupType);
            NotifyList.setFromGroup(intent, true);
            startActivity(intent);
        } else if (id == R.id.item_search) {
            SearchMessageFragment.SearchOptions args = new SearchMessageFragment.SearchOptions(mGroupId, mGroupNumber, mGroupType,
                    mGroupName);
            startActivity(SearchAllRelationInfoFragment.createIntent(getActivity(), args));
        } else {
            super.onClick(v);
        }
    }

    protected void onNotifyEntryClick(View view) {
        // Without a tag, the group's notification list opens. A Message tag is opened by source
        // id; when none is stored, the message is requested and the entry stays as it is.
        Object tag = view.getTag(R.id.custom_id);
        if (tag == null) {
            if (mGroupNumber != null) {
                Intent intent = NotifyList.createIntent(getActivity(), mGroupId, mGroupNumber, mGroupName, mGroupType);
                NotifyList.setFromGroup(intent, true);
                startActivity(intent);
            }
        } else {
            Message message = (Message) tag;
            String sourceId = message.getSourceId();
            String type = message.getType();
            if (StringUtils.isEmpty(sourceId)) {
                String messageId = String.valueOf(message.getId());
                sourceId = Message2.findSourceId(getActivity(), getMessagesUri(), messageId, getUserId());
                if (StringUtils.isEmpty(sourceId)) {
                    Message request = new Message();
                    request.setId(Long.valueOf(Long.parseLong(messageId)));
                    request.setGroupNumber(mGroupNumber);
                    request.setType(type);
                    Utility.prepareMessage(request);
                    getMessageManager().requestMessage(request, getUserId(), getListMode(), getMessagesUri(),
                            new WeakRefResponseListener(this));
                    return;
                }
            }
            String title = message.getTitle();
            String text = StringUtils.isEmpty(title) ? message.getContent() : title;
            // Type "1255" uses the message content, other types the title or, if empty, the
            // content. The entry hides after opening.
            openMessage(type, "1255".equals(type) ? message.getContent() : text, message.getSummary(), sourceId,
                    null, null);
            view.setVisibility(View.GONE);
        }
    }

    private void setNotifyCount(Integer count) {
        // A positive count tries to show the new-message button; null or 0 hides it.
        mNotifyCount = count;
        if (NumberUtils.orZero(mNotifyCount).intValue() > 0) {
            tryShowNewMsg();
        } else {
            hideNewMsgAnimation();
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout holding the tab bar, app bar, stubs and notify container looked up in
        // onViewCreated.
        return R.layout.card_message_list;
    }

    @Override
    protected int getListMode() {
        // List mode 1 enables the page-key checks in onLoadMore and the network tip through
        // isFirstTab.
        return 1;
    }

    protected boolean isCountFilterEnabled() {
        return true;
    }

    protected boolean useLinkColorNotice() {
        // True here, so onViewCreated gives the new-count banner the link colour.
        return true;
    }

    /** Main hands in its drawer, which holds the left group menu. */
    public void setDrawerLayout(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }

    public void setNotifyHolder(NotifyCountManager.NotifyCounts holder) {
        // Counts are applied at once, so badges match the new holder.
        mNotifyCountHolder = holder;
        updateNotifyCounts();
    }

    void updateNotifyCounts() {
        String groupNumber = mGroupNumber;
        // The holder is refreshed, then the two count maps are added when the new map is
        // non-empty. Example: 3 plus 2 gives 5, and a group in neither map gives 0. With the new
        // map empty and no entry, the count stays null, so the badge takes its default and the
        // entries hide.
        if (groupNumber != null && mNotifyCountHolder != null) {
            mNotifyCountHolder.refresh();

            HashMap<String, Integer> countMap = mNotifyCountHolder.getCounts();
            Map<String, Integer> countNewMap = mNotifyCountHolder.newCounts;
            Integer notifyCount = null;

            if (countMap != null) {
                notifyCount = countMap.get(groupNumber);
            }

            // 两类通知计数相加
            if (Utility.isNotEmpty(countNewMap)) {
                Integer newCount = countNewMap.get(groupNumber);
                notifyCount = NumberUtils.orZero(notifyCount).intValue()
                        + NumberUtils.orZero(newCount).intValue();
            }

            setTabNotifyCount(notifyCount);

            if (mNotifyEntry != null) {
                if (notifyCount != null && notifyCount.intValue() > 0) {
                    mNotifyEntry.setVisibility(View.VISIBLE);
                    if (mHeaderNotifyCount != null) {
                        String notifyCountText = this.getString(
                                R.string.card_message_list_notify_entry_count_text, Integer.valueOf(notifyCount.intValue()));
                        mHeaderNotifyCount.setText(notifyCountText);
                    }
                } else {
                    mNotifyEntry.setVisibility(View.GONE);
                }
            }

            if (mListNotifyEntry != null) {
                if (notifyCount != null && notifyCount.intValue() > 0) {
                    mListNotifyEntry.setVisibility(View.VISIBLE);
                    if (mListNotifyCount != null) {
                        String notifyCountText = this.getString(
                                R.string.card_message_list_notify_entry_count_text, notifyCount);
                        mListNotifyCount.setText(notifyCountText);
                    }
                } else {
                    mListNotifyEntry.setVisibility(View.GONE);
                }
            }
            return;
        }

        // Without a group or a holder the header entry hides and the badge shows 0.
        if (mNotifyEntry != null) {
            mNotifyEntry.setVisibility(View.GONE);
        }
        setTabNotifyCount(Integer.valueOf(0));
    }

    protected String[] getExtraTypesFilter() {
        // Returns no extra filter in this class.
        return null;
    }

    @Override
    protected void onLoadMoreReset() {
    }

    private class NetworkTip {
    }
}
