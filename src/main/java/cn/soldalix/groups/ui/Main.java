/*
 * Hosts the home screen: a drawer layout with a left menu fragment, and a card message list
 * fragment in the content frame, both placed by one transaction in onCreate. A group choice
 * arrives through updateGroupInfo. It pushes the group into the content fragment, the title bar
 * and user preferences, then restarts the group-info loader, whose result sets the title text. A
 * two-minute MSG_TICKET loop on uiHandler runs refreshGroupInfo on a background task. Its network
 * reply, like the version-update reply, arrives in onResponse, is reposted to responseHandler and
 * is handled on the main looper in handleResponse, which advances latestVersion. A
 * content-observer list loader keeps itemList of group app records current, and a local broadcast
 * receiver reloads group detail when groups are added, joined or exited.
 */
package cn.soldalix.groups.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.CommonFuncManager;
import cn.soldalix.groups.logic.ConfigHolder;
import cn.soldalix.groups.logic.FaqManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UnreadStatistics;
import cn.soldalix.groups.logic.NotifyCountManager;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.logic.loader.BaseListLoader;
import cn.soldalix.groups.logic.loader.GroupInfoLoader;
import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.services.TimeLockJobServer;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.logic.transport.data.CoverList;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.MessageListResp2;
import cn.soldalix.groups.logic.transport.data.StudyTimer;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.GTHomeActivity;
import cn.soldalix.groups.ui.fragment.BaseCardListFragment;
import cn.soldalix.groups.ui.fragment.BaseListFragment;
import cn.soldalix.groups.ui.fragment.CardMessageListFragment;
import cn.soldalix.groups.ui.fragment.LaunchParams;
import cn.soldalix.groups.ui.fragment.MainLeftExpandMenuFragment;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.ui.view.TitleBar;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.AsyncRunner;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.CheckUpdateUtil;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.hardware.pen.device.PenDataCache;
import cn.soldalix.hardware.pen.device.PenDevice;
import cn.soldalix.oem.SearchAllRelationInfoFragment;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 主页面
 */
public class Main extends GTHomeActivity implements DrawerLayout.DrawerListener,
        View.OnClickListener, LoaderManager.LoaderCallbacks, Response.ResponseListener, Handler.Callback, PermissionManager.PermissionCallback {
    protected ImageView titleRightImg;
    private NotifyNumberView titleNotifyNum;
    private BaseListFragment leftMenuFragment;

    /**
     * Created in onCreate and placed in content_frame; getContentFragment returns this same
     * instance, so every content update goes to the fragment that was committed there.
     */
    private CardMessageListFragment contentFragment;

    private FrameLayout contentFrame;
    /**
     * The views that showContentView toggles between; onCreate fills it with contentFrame alone.
     */
    private View[] contentViews;

     protected TitleBar titleBar;

    protected ImageButton titleNotifyButton;
    protected ImageView titleLeftImg;
    private DrawerLayout drawerLayout;
    private View leftMenuView;
    private TextView titleText;
    private MessageManager groupRequester;
    // 最新版本
    private long latestVersion = -2;
    /**
     * Group app records for the current user. onCreate fills it from listLoader, and
     * onLoadFinished replaces its contents in place. updateGroupInfo hands this same list object
     * to the content fragment.
     */
    private ArrayList<ContentQueries.GroupAppRecord> itemList;
    private ListLoader listLoader;
    private NotifyNumberView leftNotifyNum;
    private NotifyNumberView rightNotifyNum;
    /**
     * Last count given to setUnreadNumber, kept so that openLeftMenu and initFloatingLayer can
     * redraw the left badge without a new count.
     */
    private int unreadCount;
    // 显示左右浮层提示
    private Boolean showFloatingIndex;
    /**
     * Boxed so that null means not read yet; updateFloatingContact loads it from the
     * key_show_floating_contact preference on first use, and initFloatingLayer sets it to true.
     */
    private Boolean showFloatingContact;
    private GroupManager groupHelper;
    /**
     * Holds the call from the latest loadGroupDetail; each reload overwrites it, so onDestroy
     * cancels the most recent call.
     */
    private Call<GroupResp> groupCall;
    private AlertDialogExt loginErrorDialog;

    /**
     * Member role taken from the last chat callback in updateGroupInfo; it is passed to the
     * content fragment only for group type "23".
     */
    private String currentRelation;
    private int firstTextColor;
    private int whiteColor;
    /**
     * Set by closeLeftMenu(false); closeLeftMenuDeferred, called from onStop, consumes it and
     * closes the drawer then.
     */
    private boolean drawerCloseDeferred;
    /**
     * The group now shown. updateGroupInfo compares an incoming id with groupId to skip repeat
     * work, and onClick passes all four to the search screen, so they are null until a group has
     * been chosen.
     */
    private String groupId, groupNumber, groupType, groupTitle;
    private BroadcastReceiver groupReceiver;
    /**
     * Created in onCreate with the main thread's looper; until then onResponse drops replies.
     */
    private Handler responseHandler;
    /**
     * True between onStart and onStop; handleResponse uses it to choose between opening the update
     * screen and posting a notification.
     */
    private boolean started2;

    /**
     * Created during construction on the main thread and bound to this activity's handleMessage;
     * it carries the MSG_TICKET polling loop and the delayed FAQ refresh posted in onCreate.
     */
    protected Handler uiHandler = new Handler(this);

    /**
     * uptimeMillis at the start of the last refresh; refreshIfStale measures the MIN2 gap against
     * it.
     */
    private long lastActiveTime;

    private GestureDetectorCompat gestureDetector;

    /**
     * Double-tapping the title bar scrolls the content fragment to the top; every touch on the bar
     * is fed to the detector, and the detector's return value becomes the listener's return value.
     */
    private void initTitleGesture() {
        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                BaseCardListFragment c = getContentFragment();
                if (c != null) {
                    c.scrollToTop();
                }
                return super.onDoubleTap(e);
            }
        });
        // Same view id that onCreate later casts to TitleBar; this local variable shadows the
        // field.
        View titleBar = findViewById(R.id.title_bar);
        titleBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    private BaseListFragment getLeftMenuFragment() {
        return leftMenuFragment;
    }

    /**
     * Loads the cached group app records for one key (onCreate passes the token) and reloads when
     * the group content URI changes; the 200 ms throttle spaces reloads at least that far apart,
     * counted from the end of the previous load.
     */
    static class ListLoader extends BaseListLoader<ContentQueries.GroupAppRecord> {

        private String groupKey;

        public ListLoader(Context context, String groupKey) {
            super(context);
            this.groupKey = groupKey;
            setUpdateThrottle(200);
        }

        @Override
        protected ForceLoadContentObserver createContentObserver() {
            // Registered with notifyForDescendants false, so only change notices on CONTENT_URI
            // itself, not on its child URIs, trigger a reload.
            final ForceLoadContentObserver observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(ContentUris2.GroupUris.CONTENT_URI, false, observer);
            return observer;
        }

        @Override
        protected boolean isAutoRefresh() {
            return true;
        }

        @Override
        public ArrayList<ContentQueries.GroupAppRecord> loadInBackground() {
            // Normally runs on the loader's worker thread, but onCreate also calls it directly on
            // the main thread to fill itemList before the loader starts.
            return GroupManager.getAppCache(getContext(), groupKey);
        }

    }

    /**
     * Runs refreshGroupInfo off the main thread through AsyncRunner; both the resume staleness
     * check and the MSG_TICKET loop start refreshes this way.
     */
    private void startRefreshTask() {
        RefreshTask refreshTask = new RefreshTask();
        AsyncRunner.execute(refreshTask);
    }

    private class RefreshTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            refreshGroupInfo();
            return null;
        }
    }

    /**
     * Both buttons clear the show-change-password flag for the current client id, so a later
     * onCreate does not show the dialog again after either choice; the positive button also opens
     * the change-password screen.
     */
    private void showLoginErrorDialog() {
        loginErrorDialog = UIAction.createCustomDialog(this);
        loginErrorDialog.setMessageRes(R.string.login_input_error_month);
        loginErrorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String uId = MGApp.getClientId(Main.this.getApplicationContext());
                UserPreferences.setShowChangePwd(getApplicationContext(), uId, false);
            }
        });
        loginErrorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String uId = MGApp.getClientId(Main.this.getApplicationContext());
                UserPreferences.setShowChangePwd(getApplicationContext(), uId, false);
                startActivity(ChangePwd.newIntent(Main.this.getApplicationContext()));
            }
        });
        loginErrorDialog.show();
    }

    /**
     * 创建左边的菜单Fragment
     *
     * @return Fragment
     */
    protected BaseListFragment createLeftMenuFragment() {
        return MainLeftExpandMenuFragment.newInstance();
    }

    /**
     * 创建右边内容的Fragment
     *
     * @return Fragment
     */
    protected CardMessageListFragment createCardMessageListFragment() {
        return new CardMessageListFragment();
    }

    protected boolean isLeftMenuOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(leftMenuView);
    }

    /**
     * Listens through GroupManager's local receiver registration for the three group-change
     * actions; onDestroy unregisters this same instance and clears the field.
     */
    protected void registerGroupReceiver() {
        groupReceiver = new GroupChangeReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.soldalix.school.action.ADD_GROUP");
        filter.addAction("cn.soldalix.school.action.JOIN_GROUP");
        filter.addAction("cn.soldalix.school.action.EXIT_GROUP");
        GroupManager.registerLocalReceiver(this, groupReceiver, filter);
    }

    private class GroupChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores a broadcast only when its group_type extra is exactly "16"; any other type,
            // or no extra at all, reloads the group detail.
            if (intent.hasExtra("group_type")
                    && "16".equals(intent.getStringExtra("group_type"))) {
               return;
            }
            loadGroupDetail();
        }
    }

    /**
     * Synchronized, so background refreshes that overlap run one at a time. Each call records its
     * start time, sends one notify-groups query from latestVersion, and queues the next MSG_TICKET
     * two minutes out, which keeps the polling loop going.
     */
    protected synchronized void refreshGroupInfo() {
        if (isFinishing()) {
            return;
        }

        lastActiveTime = SystemClock.uptimeMillis();

        // -2 means latestVersion has not been loaded yet; the first refresh reads the stored
        // timestamp for this token, and handleResponse advances the value after that.
        if (latestVersion == -2) {
            latestVersion = UserPreferences.getQueryNotifyGroupsTs(this, getToken());
        }

        if (groupRequester == null) {
            groupRequester = MessageManager.getInstance(getApplicationContext());
        }
        // The listener wraps this activity, so the reply comes back through onResponse.
        groupRequester.queryNotifyGroups2(latestVersion, getToken(), new WeakRefResponseListener(this));

        // Queued from a worker thread, but uiHandler belongs to the main looper, so handleMessage
        // still runs on the UI thread.
        uiHandler.sendEmptyMessageDelayed(MSG_TICKET, MIN2);
    }

    /**
     * Called from onResume; it refreshes only if at least MIN2 (120000 ms) has passed since
     * lastActiveTime. Example: a resume 90 s after the last refresh does nothing; at 130 s the
     * pending tick is removed and a refresh starts at once, and that refresh queues a new tick.
     */
    protected void refreshIfStale() {
        if (SystemClock.uptimeMillis() - lastActiveTime >= MIN2) {
            uiHandler.removeMessages(MSG_TICKET);
            // Set before the task runs, so a second resume soon after does not start another
            // refresh.
            lastActiveTime = SystemClock.uptimeMillis();

            startRefreshTask();
        }
    }

    /** Shows the total of a group's new notices on the title's notice button. */
    public void setNotifyCounts(NotifyCountManager.NotifyCounts counts) {
        // Null entries count as zero; for example counts 2, null and 3 show 5.
        int total = 0;
        for (Integer count : counts.getCounts().values()) {
            total += count == null ? 0 : count;
        }
        if (titleNotifyNum != null) {
            titleNotifyNum.setNumber(total);
        }
    }

    public void updateNotifyNumber() {
        // Reads an integer setting for this token; a value below 3 resets the badge and returns
        // early.
        int isUseNotify = UserManager.readIntSetting(this, getToken());
        if (3 > isUseNotify) {
            titleNotifyNum.setNumber(0);
            return;
        }

        titleNotifyNum.setNumber(0);

    }

    /**
     * 初始化顶栏View
     */
    protected void initTitleViews() {
        // Needs drawerLayout, which onCreate assigns before calling this, because the drawer is
        // closed on leftMenuView straight away.
        leftMenuView = findViewById(R.id.left_menu);
        drawerLayout.closeDrawer(leftMenuView);

        titleNotifyNum = (NotifyNumberView) findViewById(R.id.title_notify_num);
        titleNotifyNum.setVisibility(View.GONE);

        leftNotifyNum = (NotifyNumberView) findViewById(R.id.title_left_notify_num);
        rightNotifyNum = (NotifyNumberView) findViewById(R.id.title_right_notify_num);

        // Changes the left badge circle's LayoutParams object in place; this runs in onCreate
        // before the first layout pass, so the zero margin applies from the first layout.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) leftNotifyNum.findViewById(R.id.circle).getLayoutParams();
        params.rightMargin = 0;

        titleNotifyButton = (ImageButton) findViewById(R.id.title_notify);
        titleNotifyButton.setOnClickListener(this);
        titleNotifyButton.setVisibility(View.VISIBLE);
    }

    /**
     * 显示左右通知
     */
    protected void initFloatingLayer() {
        // When the stored flag asks for it, sets all six floating-hint preference keys to true,
        // marks both cached hint flags true and stores the floating-layer value 2. It then redraws
        // the left badge, so a zero unread count shows the hint marker.
        if (AppPreferences.shouldShowFloatingLayer(this)) {
            String[] sources = new String[]{"show_floating_layer_setting",
                    "key_show_floating_contact",
                    "show_floating_layer_index",
                    "show_floating_layer_new_msg",
                    "show_floating_layer_me_settings",
                    "show_floating_layer_face_id"};
            AppPreferences.saveBooleansByKeys(this, sources, true);

            showFloatingIndex = true;
            showFloatingContact = true;
            AppPreferences.saveShowFloatingLayer(this, 2);
            if (leftNotifyNum != null) {
                setUnreadNumber(unreadCount);
            }
        }
    }

    protected void applyStatusBarPadding() {
        // Applies only when AppConfig.enableLogging is set, the KitKat-compatibility check passes
        // and the status bar height is positive. The left menu then gets that height added to its
        // top padding, and the title-bar spacer takes the same height, so both sit below the
        // status bar.
        if (AppConfig.enableLogging && Utility.isKitKatCompatible()) {
            int statusBarHeight = UiUtils.getStatusBarHeight(this);
            if (statusBarHeight > 0) {
                UIAction.setImmersiveStatus(this, true);
                leftMenuView.setBackgroundColor(0xffffffff);
                leftMenuView.setPadding(leftMenuView.getPaddingLeft(), leftMenuView.getPaddingTop() + statusBarHeight,
                        leftMenuView.getPaddingRight(), leftMenuView.getPaddingBottom());

                findViewById(R.id.title_bar_padding_top).getLayoutParams().height = statusBarHeight;
            }
        }
    }

    public void setTitleProgressVisible(boolean visible) {
        if (titleBar != null) {
            titleBar.setProgressBarVisible(visible);
        }
    }

    protected int getLayoutId() {
        return R.layout.main;
    }

    /**
     * 设置通知UI显示
     *
     * @param unreadCount 未读条数
     */
    public void setUnreadNumber(int unreadCount) {
        // Stored even when the badge view is missing, so later redraws use the latest count.
        this.unreadCount = unreadCount;
        if (leftNotifyNum != null) {
            if (isFloatingLayerEnabled()) {
                if (showFloatingIndex == null) {
                    showFloatingIndex = AppPreferences.getBooleanByKey(Main.this, "show_floating_layer_index");
                }
                if (showFloatingIndex && this.unreadCount == 0) {
                    leftNotifyNum.setNumber(-1);
                    return;
                }
            }
            leftNotifyNum.setNumber(unreadCount);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (isFinishing()) {
            return false;
        }
        if (msg.what == MSG_TICKET) {
            if (MGApp.getCurrentActivityState() == 1) {
                startRefreshTask();
            } else {
                // Removing first keeps at most one tick queued.
                uiHandler.removeMessages(MSG_TICKET);
                uiHandler.sendEmptyMessageDelayed(MSG_TICKET, MIN2);
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1111) {
            if (PermissionManager.isLocationEnabled(this)) {
                PermissionManager.requestLocationPermissions(this, null, false);
            } else {
                ToastUtil.showShort(this, R.string.ble_toast);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(leftMenuView)) {
            drawerLayout.closeDrawer(leftMenuView);
            return;
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof BackPressListener) {
            if (((BackPressListener) fragment).onBackPressed()) {
                return;
            }
        }
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        MobclickAgent.onEvent(this, "event_newMessage");
        if (id == R.id.title_left_img_btn) {
            openLeftMenu();
        } else if (id == R.id.title_right_img_btn) {
            CardMessageListFragment c = getContentFragment();
            if (c != null) {
                c.openGroupDetail();
            }
        } else if (R.id.title_notify == id) {
            startActivity(SearchAllRelationInfoFragment.newIntent(this, new LaunchParams.SearchParams(groupId, groupNumber, groupType, groupTitle)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_content);
        StudyTimer studyTimer = UserPreferences.getUserTimeLocker(getApplicationContext(), getToken());
        if (studyTimer != null) {
            if (studyTimer.isCheck()) {
                // Stops and then starts the service, so an instance that is already running begins
                // again instead of being left as it was.
                stopService(new Intent(this, TimeLockJobServer.class));
                startService(new Intent(this, TimeLockJobServer.class));
            }
        }

        UIAction.setStatusBarColor(getWindow(), 0);

        setContentView(getLayoutId());

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(this);

        initTitleViews();
        titleText = (TextView) findViewById(R.id.title_text_1);
        initTitleGesture();


        titleLeftImg = (ImageView) findViewById(R.id.title_left_img_btn);
        titleLeftImg.setVisibility(View.VISIBLE);
        titleLeftImg.setImageResource(R.drawable.ic_main_left_menu);
        titleLeftImg.setOnClickListener(this);

        titleRightImg = (ImageView) findViewById(R.id.title_right_img_btn);
        titleRightImg.setOnClickListener(this);
        titleRightImg.setVisibility(View.VISIBLE);
        titleRightImg.setImageResource(R.drawable.ic_about_white);


        titleBar = (TitleBar) findViewById(R.id.title_bar);
        if (titleBar != null) {
            titleBar.getProgressBars();
        }
        titleBar.setColorTransparent(getResources().getColor(R.color.transparent));

        applyStatusBarPadding();

        this.initLeftMenuFragment();
        // Built before the transaction so that it can receive the drawer layout first.
        contentFragment = createCardMessageListFragment();
        contentFragment.setDrawerLayout(drawerLayout);

        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        contentViews = new View[]{contentFrame};


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        replaceLeftMenu(transaction);

        if (contentFragment != null) {
            transaction.replace(R.id.content_frame, contentFragment);
        }
        // commit only schedules the transaction, so the fragments are not attached yet when the
        // rest of onCreate runs.
        transaction.commit();
        registerGroupReceiver();


        loadGroupDetail();

        responseHandler = new Handler(new ResponseHandler());
        // When an update prompt is due, starts a network version check whose reply is handled in
        // handleResponse under request id 512. Otherwise a newer version stored earlier, if any,
        // opens the update screen directly.
        if (CheckUpdateUtil.isUpdatePromptDue(this)) {
            new CommonFuncManager(getApplicationContext()).checkVersionUpdate2(new WeakRefResponseListener(this));
        } else if (CheckUpdateUtil.isNewVersionAvailable(this)) {
            CheckVersionUpdateResp.VersionInfo versionInfo = AppPreferences.getNewVersionInfo(this);
            if (versionInfo != null) {
                startActivity(VersionUpdate.createIntent(this, versionInfo));
            }
        }

        requestCovers();

        listLoader = new ListLoader(this, getToken());
        // Fills itemList from the cache on the main thread so updateGroupInfo has items at once;
        // the same list goes to cacheItems, and initLoader then gets this loader back through
        // onCreateLoader to follow later content changes.
        itemList = listLoader.loadInBackground();
        listLoader.cacheItems(itemList);
        getSupportLoaderManager().initLoader(GROUP_APP_ITEMS_LOADER, null, this);

        initFloatingLayer();

        MGApp.getInstance().syncUserStatus();

        PermissionManager permissionManager = PermissionManager.getInstance();
        permissionManager.setFinishOnCancel(false);
        permissionManager.checkNotificationPermission(this);
        // The BLE service is held by the application object and may not exist yet, so binding is
        // skipped when it is null.
        if (MGApp.getInstance().bleService != null) {
            MGApp.getInstance().bleService.bindActivity(this);
        }

        final ConfigHolder configHolder = AppConfig.logicService;
        boolean isFirstLogin = AppPreferences.isFirstLogin(getApplicationContext());
        if (!isFirstLogin) {
            // The FAQ refresh runs five seconds later and then marks the first login; onDestroy's
            // removeCallbacksAndMessages drops it if the activity ends sooner.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FaqManager.getInstance(MGApp.getInstance()).refresh(MGApp.getInstance());

                    AppPreferences.markFirstLogin(getApplicationContext());
                }
            }, 5000);
        }

        firstTextColor = getResources().getColor(R.color.first_text_color);
        whiteColor = getResources().getColor(R.color.white);
        if (UserPreferences.isShowChangePwd(getApplicationContext(), MGApp.getClientId(getApplicationContext()))) {
            showLoginErrorDialog();
        }
        String userId = getToken();
        // The token serves as the user id. A profile with an empty name opens NormalActivity for
        // the user with false; otherwise the first child, if any, opens it with the child's id and
        // true. With no profile row, neither opens.
        ContentQueries.UserProfile user = ContentQueries.UserProfile.findByUserId(this, userId);
        if (user != null) {
            if (StringUtils.isEmpty(user.getName())) {
                startActivity(NormalActivity.newIntent(this,userId,false));
            } else {
                List<ContentQueries.ChildInfo> children = ContentQueries.ChildInfo.queryChildren(this, userId);
                if (children != null && !children.isEmpty()) {
                    ContentQueries.ChildInfo child = children.get(0);
                    if (child != null) {
                        startActivity(NormalActivity.newIntent(this, child.getChildId(), true));
                    }
                }
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch (id) {
            case GROUP_INFO_LOADER:
                String groupId = args.getString("group_id");
                String groupNumber = args.getString("group_number");
                loader = new GroupInfoLoader(this, groupId, groupNumber, getToken());
                break;
            case GROUP_APP_ITEMS_LOADER:
                loader = listLoader;
                break;
        }

        return loader;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MGApp.getInstance().bleService != null) {
            final PenDevice device = MGApp.getInstance().bleService.getPenDevice();
            if (device != null) {
                device.release();
            }
        }
        PenDataCache.getInstance().shutdown();

        if (groupCall != null) {
            groupCall.cancel();
        }
        if (groupReceiver != null) {
            GroupManager.unregisterLocalReceiver(this, groupReceiver);
            groupReceiver = null;
        }
        if (uiHandler != null) {
            uiHandler.removeMessages(MSG_TICKET);
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (MGApp.getInstance().bleServiceConnection != null) {
            stopService(new Intent(this, BLEServices.class));
        }

        if (loginErrorDialog != null) {
            if (loginErrorDialog.isShowing()) {
                loginErrorDialog.dismiss();
            }
            loginErrorDialog = null;
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (drawerView == leftMenuView) {
            CardMessageListFragment c = getContentFragment();
            if (c != null) {
                c.hidePopupAndFooter();
            }
            BaseListFragment lc = getLeftMenuFragment();
            lc.onMenuOpened();
        }

        View v = getCurrentFocus();
        if (v != null) {
            UiUtils.hideSoftInput(this, v);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        BaseListFragment lc = getLeftMenuFragment();
        if (lc != null) {
            lc.onMenuSliding();
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        if (newState == DrawerLayout.STATE_SETTLING) {
            CardMessageListFragment c = getContentFragment();
            if (c != null) {
                c.closeAppsEntry();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case GROUP_INFO_LOADER: {
                if (data != null) {
                    ContentQueries.GroupInfo2 groupInfo = (ContentQueries.GroupInfo2) data;
                    titleText.setText(StringUtils.nullToEmpty(groupInfo.getName()));
                }
                break;
            }
            case GROUP_APP_ITEMS_LOADER: {
                ArrayList<ContentQueries.GroupAppRecord> d = (ArrayList) data;
                if (d != null && !d.isEmpty()) {
                    if (itemList != null) {
                        itemList.clear();
                    } else {
                        itemList = new ArrayList();
                    }
                    itemList.addAll(d);
                }
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * 初始化左边的菜单Fragment。
     */
    protected void initLeftMenuFragment() {
        leftMenuFragment = createLeftMenuFragment();
        Intent intent = getIntent();
        if (intent.hasExtra("target_group_number")) {
            String gn = intent.getStringExtra("target_group_number");
            if (!StringUtils.isEmpty(gn)) {
                leftMenuFragment.selectGroupByNumber(gn);
            }
        }
    }

    /**
     * CLEAR_TOP is always set; when allowBack is false SINGLE_TOP is added, so an existing
     * instance receives the intent in onNewIntent instead of being recreated.
     */
    public static Intent newIntent(Context context, boolean allowBack) {
        Intent intent = new Intent(context, Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!allowBack) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("target_group_number")) {
            String gn = intent.getStringExtra("target_group_number");
            if (!StringUtils.isEmpty(gn)) {
                BaseListFragment live = getLeftMenuFragment();
                if (live != null && live.isAdded()) {
                    live.selectGroupByNumber(gn);
                }
            }
        }
    }

    @Override
    public void onResponse(Response response) {
        if (responseHandler != null) {
            Message msg = responseHandler.obtainMessage(0, response);
            msg.sendToTarget();
        }
    }

    protected void replaceLeftMenu(FragmentTransaction transaction) {
        transaction.replace(R.id.left_menu, leftMenuFragment);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshIfStale();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        started2 = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started2 = false;
        closeLeftMenuDeferred();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> infos = am.getRunningTasks(1);
        if (Utility.isCollectionEmpty(infos)) {
            return;
        }

        ActivityManager.RunningTaskInfo info = infos.get(0);
        String packageName = info.topActivity.getPackageName();
        String appPackageName = getPackageName();
        if (StringUtils.isSameText(appPackageName, packageName)) {
            return;
        }

        if (!StringUtils.isSameText(appPackageName, packageName) && Utility.isSystemApp(this, packageName)) {
            return;
        }

        CharSequence name = getString(R.string.app_name);
        String text = getString(R.string.alam_fmt, name);
        showMessage(text);
    }

    /**
     * When an update check is due, reads the cached cover list and sends the id of its last cover
     * as the version. The version is 0 when the cache is missing, its code is not 1, the list is
     * empty or the last id is null; for example cached covers with ids 3, 7 and 9 send 9.
     */
    protected void requestCovers() {
        if (CheckUpdateUtil.isUpdateCheckDue(this)) {
            CoverList list = (CoverList) Utility.getContentFromCache(this,
                    CommonFuncManager.getWelcomeCoverFileName(),
                    CommonFuncManager.getWelcomeCoverFileName(), CoverList.class);
            long version = 0;
            if (list != null && list.getCode() == 1) {
                List<CoverList.CoverItem> items = list.getCovers();
                if (items != null && !items.isEmpty()) {
                    CoverList.CoverItem item = items.get(items.size() - 1);
                    if (item != null && item.getId() != null) {
                        version = item.getId();
                    }
                }
            }
            new CommonFuncManager(getApplicationContext()).checkWelcomeCover2(version, new WeakRefResponseListener(this));
        }
    }

    /**
     * Opening the menu ends the index hint for good by saving false, then redraws the left badge,
     * so a zero count shows 0 instead of the -1 hint marker.
     */
    public void openLeftMenu() {
        drawerLayout.openDrawer(leftMenuView);
        if (showFloatingIndex != null && showFloatingIndex) {
            showFloatingIndex = false;
            AppPreferences.saveBooleanByKey(Main.this, "show_floating_layer_index", false);
        }
        setUnreadNumber(unreadCount);
        CardMessageListFragment c = getContentFragment();
        if (c != null) {
            c.hideComposeArea();
        }
    }

    /**
     * Runs from onStop. closeDrawer animates, so when the drawer was open, forceDrawerClosed also
     * sets the menu's onScreen layout value to 0 at once; params is read only in that case.
     */
    protected void closeLeftMenuDeferred() {
        if (drawerLayout != null && drawerCloseDeferred) {
            drawerCloseDeferred = false;
            boolean open = false;
            DrawerLayout.LayoutParams params = null;
            if (drawerLayout.isDrawerOpen(leftMenuView)) {
                drawerLayout.closeDrawer(leftMenuView);
                params = (DrawerLayout.LayoutParams) leftMenuView.getLayoutParams();
                open = true;
            }
            if (open) {
                forceDrawerClosed(params);
            }
        }

    }

    /**
     * Keeps one GroupManager for all reloads; the request passes null for its second and third
     * arguments, and the returned call is kept so onDestroy can cancel it.
     */
    protected void loadGroupDetail() {
        if (groupHelper == null) {
            groupHelper = new GroupManager(getApplicationContext());
        }
       groupCall = groupHelper.getGroupDetail(getToken(), null, null);
    }

    protected CardMessageListFragment getContentFragment() {
        return contentFragment;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    protected ImageView getRightTitleImage() {
        return titleRightImg;
    }

    protected TextView getTitleText() {
        return titleText;
    }

    public boolean isDrawerOpened() {
        return isLeftMenuOpen();
    }

    /**
     * 更新组信息。
     *
     * @param chatCallback 群信息回中类
     * @param groupId      群ID
     * @param groupNumber  群号
     * @param groupName    群名称
     * @param groupType    群类型
     * @param classId      班级ID
     */
    public void updateGroupInfo(final AbstractItemLoader.ChatCallback chatCallback, final String groupId, final String groupNumber,
                                final String groupName, final String groupType, final String classId, boolean commend) {
        if (chatCallback == null) {
            return;
        }
        // The manager flag is looked up with the token for both user arguments.
        GroupSession.updateGroup(chatCallback.getParentId(), groupNumber, groupType,
                groupName, groupId, chatCallback.getConfigType(), classId, chatCallback.getType(), ContentQueries.Member.isManager(this, groupNumber, getToken(), getToken()));
        currentRelation = chatCallback.getMemberRole();
        if (titleText != null) {
            titleText.setText(StringUtils.nullToEmpty(groupName));
            titleText.setTextColor(whiteColor);
        }
        CardMessageListFragment c = getContentFragment();
        if (c != null) {

            if (StringUtils.isSameText(groupType, "23") && !StringUtils.isEmpty(currentRelation)) {
                c.setMemberRole(currentRelation);
            }

            String parentId = null;
            if (chatCallback != null) {
                parentId = chatCallback.getType();
            }

            if (chatCallback != null) {
                c.setParentId(chatCallback.getParentId());
                c.setConfigType(chatCallback.getConfigType());
                c.setLaunchSource(chatCallback.getLaunchSource());
                updateFragmentInfo(chatCallback);
            }

            // parentId here is the callback's type, with an empty string in place of null, which
            // is separate from the callback's parent id set above.
            c.setGroupInfo(groupId, groupNumber, groupName, groupType, classId, commend, itemList, parentId != null ? parentId : "");
        }

        groupTitle = groupName;
        if (groupId != null && groupId.equals(this.groupId)) {
            return;
        }
        this.groupId = groupId;
        this.groupNumber = groupNumber;
        this.groupType = groupType;

        if (titleNotifyNum != null) {
            titleNotifyNum.setVisibility(View.GONE);
            titleNotifyNum.setNumber(0);
        }

        // contentViews holds only contentFrame, so this just makes the frame visible.
        showContentView(contentFrame);

        updateFloatingContact(true);
        if ("5".equals(groupType)) {
            UserPreferences.setLastViewGroupId(this, getToken(), groupId);
        } else {
            UserPreferences.setLastViewGroupId(this, getToken(), groupId);
        }

        // restartLoader drops any load still running for the previous group, so its name cannot
        // overwrite the new title later.
        if (groupId != null) {
            Bundle extras = new Bundle(2);
            extras.putString("group_id", groupId);
            extras.putString("group_number", groupNumber);
            getSupportLoaderManager().restartLoader(GROUP_INFO_LOADER, extras, this);
        } else {
            getSupportLoaderManager().destroyLoader(GROUP_INFO_LOADER);
        }
        UserPreferences.setLastViewGroupNumber(this, getToken(), groupNumber);
        updateNotifyNumber();
    }

    /**
     * Loads showFloatingContact from the key_show_floating_contact preference the first time, then
     * sets the right badge number; it returns early when the badge view is missing.
     */
    protected void updateFloatingContact(boolean show) {
        if (rightNotifyNum == null) {
            return;
        }
        if (showFloatingContact == null) {
            showFloatingContact = AppPreferences.getBooleanByKey(Main.this, "key_show_floating_contact");
        }
        if (show && showFloatingContact) {
            rightNotifyNum.setNumber(0);
        } else {
            rightNotifyNum.setNumber(0);
        }
    }

    /**
     * Recomputes the title notice number, then passes the summary on to the content fragment when
     * it exists.
     */
    public void onRefreshEvent2(UnreadStatistics.MessageSummaryResult event) {
        updateNotifyNumber();

        CardMessageListFragment c = getContentFragment();
        if (c != null) {
            c.onRefreshEvent(event);
        }
    }

    public void onRefreshEvent(UnreadStatistics.MessageSummaryResult event) {

    }

    /**
     * Calls the content fragment without a null check; updateGroupInfo calls this only inside its
     * own null check.
     */
    protected void updateFragmentInfo(AbstractItemLoader.ChatCallback chatCallback) {
        CardMessageListFragment c = getContentFragment();
        c.setParentId(chatCallback.getParentId());
        c.setConfigType(chatCallback.getConfigType());
        c.setLaunchSource(chatCallback.getLaunchSource());
    }


    /**
     * With immediate false nothing closes now; the flag is consumed by closeLeftMenuDeferred in
     * onStop, so the drawer is shut while the screen is hidden.
     */
    public void closeLeftMenu(boolean immediate) {
        if (!immediate) {
            drawerCloseDeferred = true;
            return;
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(leftMenuView);
        }

    }

    /**
     * Sets the private onScreen float of DrawerLayout.LayoutParams to 0 by reflection; if the
     * field cannot be found or set, the exception is printed and the drawer keeps its animated
     * close.
     */
    private void forceDrawerClosed(DrawerLayout.LayoutParams params) {
        try {
            Class<?> cls = DrawerLayout.LayoutParams.class;
            Field onScreen = cls.getDeclaredField("onScreen");
            onScreen.setAccessible(true);
            onScreen.setFloat(params, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean isFloatingLayerEnabled() {
        return true;
    }

    /** True in the open version of the app, whose start page ({@link OVStart}) extends this page. */
    protected boolean isOpenVersion() {
        return false;
    }

    /**
     * A ratio above 0.5 switches the title icons and text to the dark set, and a ratio at or below
     * 0.5 keeps the white set; for example 0.6 gives black icons with first_text_color, and 0.5
     * stays white.
     */
    public void updateTitleIcons(float ratio) {

        titleLeftImg.setImageResource(ratio > 0.5D ? R.drawable.ic_main_left_menu_black : R.drawable.ic_main_left_menu);
        titleRightImg.setImageResource(ratio > 0.5D ? R.drawable.ic_about_black : R.drawable.ic_about_white);
        titleText.setTextColor(ratio > 0.5D ? firstTextColor : whiteColor);

        if (ViewUtil.isNotNull(titleNotifyButton)) {
            titleNotifyButton.setImageResource(ratio > 0.5D ? R.drawable.ico_search : R.drawable.ico_in_group_search_normal);
        }
    }

    /**
     * Returns true, so the Handler's own handleMessage is not called.
     */
    private class ResponseHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            Response r = (Response) msg.obj;
            handleResponse(r);
            return true;
        }
    }

    /**
     * For request 1031, a success reply (code 1) with a timestamp sets latestVersion when it
     * carries messages; an empty reply sets it only while it is still 0. Example: latestVersion 0
     * and an empty reply with timestamp 500 gives 500, while latestVersion 400 with an empty reply
     * stays 400. The reply then goes to the left menu if that is the expanding menu fragment.
     */
    protected void handleResponse(Response response) {
        if (isFinishing()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1031: {
                MessageListResp2 resp = (MessageListResp2) response.getData();

                if (resp != null && resp.getCode() == 1) {
                    Long ts = resp.getTimestamp();
                    if (ts != null) {
                        List<MessageListResp2.MessageItem> items = resp.getMessages();
                        if (items == null || items.isEmpty()) {
                            if (latestVersion == 0L) {
                                latestVersion = ts;
                            }
                        } else {
                            latestVersion = ts;
                        }
                    }

                    BaseListFragment lc = getLeftMenuFragment();
                    if (lc instanceof MainLeftExpandMenuFragment) {
                        ((MainLeftExpandMenuFragment) lc).handleMessageList(resp);
                    }
                }
                break;
            }

            case 512: {
                CheckVersionUpdateResp resp = (CheckVersionUpdateResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    CheckVersionUpdateResp.VersionInfo vi = resp.getVersion();
                    if (vi != null && !StringUtils.isEmpty(vi.getDownloadUri())) {
                        // Status 5, or an activity that is started, opens the update screen at
                        // once; otherwise a notification is posted instead.
                        if (vi.getStatus() == 5 || started2) {
                            startActivity(VersionUpdate.createIntent(this, vi));
                        } else {
                            CommonFuncManager.UpdateNotification.showUpdateNotification(this, vi);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Makes the given view visible and hides every other view in contentViews; a view not in the
     * array leaves all of them hidden.
     */
    private void showContentView(View contentView) {
        if (contentViews != null && contentViews.length > 0) {
            for (View v : contentViews) {
                if (v == contentView) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (perms.size() == 2 && "android.permission.ACCESS_COARSE_LOCATION".equals(perms.get(0))
                && MGApp.getInstance().bleService != null) {
            final PenDevice device = MGApp.getInstance().bleService.getPenDevice();
            if (device != null) {
                device.startScan();
            }
        }
    }

    /**
     * Loader ids used in onCreateLoader and onLoadFinished; GROUP_INFO_LOADER is restarted or
     * destroyed in updateGroupInfo.
     */
    private static final int GROUP_INFO_LOADER = 100;
    private static final int GROUP_APP_ITEMS_LOADER = 101;

    private static final int MSG_TICKET = 1;
    /**
     * Two minutes in milliseconds: 2 × 60 × 1000 = 120000, used for both the polling delay and the
     * staleness check.
     */
    private static final int MIN2 = 2 * 60 * 1000;
}
