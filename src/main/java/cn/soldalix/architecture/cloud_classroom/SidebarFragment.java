/*
 * Drives the right-hand drawer of a classroom live screen and the overlays around it: a grid of
 * stage video tiles, a short or full list of online stage members, and tabs for chat, marks and
 * settings. onViewCreated creates the handler and binds every view. The host must set
 * classroomManager, liveInfoProvider, userProvider, stageCallback, isHost, touchListener and the
 * adapter hooks before then, because bindViews and setupSmallScreenList read them at once. The
 * grid and member-list refreshes wait 500 ms so the views are measured first. The reply box, soft
 * keyboard and emoji footer panel are kept in step through faceSwitching and four small posted
 * runnables.
 */
package cn.soldalix.architecture.cloud_classroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.architecture.cloud_classroom.adpter.LandChatListAdapter;
import cn.soldalix.architecture.cloud_classroom.adpter.StageListAdapter;
import cn.soldalix.architecture.cloud_classroom.adpter.StageDiffCallback;
import cn.soldalix.architecture.cloud_classroom.tools.ClassroomCallback;
import cn.soldalix.architecture.live.MemberListDialogFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.live2.MeetingContext;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.trtc_live.util.LiveMemberManager;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardFooterPanel;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.FacePanel;
import cn.soldalix.groups.ui.view.MaxHeightRecyclerView;
import cn.soldalix.groups.ui.view.MentionUtil;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.ConfigUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.MainHandler;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("SidebarFragment")
public class SidebarFragment extends BaseFragment implements DrawerLayout.DrawerListener, CompoundButton.OnCheckedChangeListener,
        DetectKeyboardFooterPanel.OnInflateListener,
        DetectKeyboardFooterPanel.OnShowListener, FaceEditText.InputListener, TextWatcher,
        View.OnFocusChangeListener,DetectKeyboardFooterPanel.OnHideListener,
        ClassroomCallback.SidebarCallback, View.OnTouchListener, Handler.Callback {
    /**
     * Grid of stage video tiles. It is shown only while stageUsers is non-empty and the role is
     * "1", and its tile size comes from updateItemSize.
     */
    protected RecyclerView smallScreenRv;
    private MemberListDialogFragment memberDialog;
    protected StageListAdapter smallScreenAdapter;
    /**
     * Members shown in the grid. setOnlineUsers replaces the whole list, and refreshSmallScreen
     * hands the adapter a copy.
     */
    private List<VideoMeetingInfo.MemberInfo2> stageUsers = new ArrayList<>(0);
    /**
     * Tile width (x) and height (y) in pixels, written by updateItemSize and pushed to
     * smallScreenAdapter.
     */
    private Point itemSize = new Point();
    private LinearLayoutManager chatLayoutManager;
    /**
     * Must be set before the view is created. It becomes the item listener of both adapters and is
     * the data source checked by refreshStageList.
     */
    public MeetingContext classroomManager;
    public ClassroomCallback.SettingsProvider liveInfoProvider;
    public ClassroomCallback.StateProvider userProvider;
    /**
     * Created in onViewCreated on the main looper. The blink loop in handleMessage reposts its
     * messages through it.
     */
    private MainHandler mainHandler;
    public ClassroomCallback.ToggleListener stageCallback;
    // 侧边栏
    private DrawerLayout drawerLayout;
    protected View sidebarWindow;

    protected ImageView openSidebarImg;
    protected ImageView closeSidebarImg;
    /**
     * Kept in step with the drawer: VISIBLE while it is open, GONE while it is closed.
     */
    protected View sidebarStub;
    protected View onlineRvStub;
    protected RelativeLayout moreStageItem;
    protected TextView onlineCountText;
    protected ImageView onlineListArrow;

    private ViewGroup contentRoot;
    // 课堂内容
    protected LinearLayout contentArea;
    protected TextView liveTitleTv;
    protected ImageView liveCover;
    protected TextView liveDescTv;

    protected RecyclerView chatListRv;

    private LandChatListAdapter chatAdapter;

    protected LinearLayout bottomBar;

    // 设置
    protected View settingsContentArea;
    // 高清
    protected CheckBox hdCheckBox;
    protected RelativeLayout userListItem;
    protected RelativeLayout connStageItem;
    protected RelativeLayout startOrPauseItem;
    protected RelativeLayout stopItem;
    private TextView startPauseTv;
    private ImageView startPauseIcon;
    public ClassroomCallback.ActionListener liveControl;
    protected RelativeLayout exitItem;

    // 课程直播时长块
    protected TextView liveTimeTv;
    protected ImageView onlineListImg;
    protected MaxHeightRecyclerView onlineListRv;
    protected ImageView msgImg;
    protected ImageView markImg;
    protected ImageView settingsImg;
    private String coverUrl;
    private String liveTime;
    private String groupType;
    protected DetectKeyboardFooterPanel footerPanel;
    FacePanel facePanel;
    protected ImageButton faceButton;
    protected ImageButton relFaceButton;
    private View chatInputLayout;
    private View relChatInputLayout;
    /**
     * Set when highlighting is turned off. The next blink message then paints the plain color and
     * ends the loop.
     */
    private boolean colorLocked;

    private int onlineRvWidth;//线上列表宽度
    private int onlineRvHeight;//线上列表高度
    private int onlineItemHeight;//线上列表条目高度
    /**
     * Adapter for the online member list. measureOnlineList updates its item size before each data
     * update.
     */
    private StageListAdapter onlineAdapter;

    /**
     * True selects the short list in refreshStageList, holding at most displayedCount members;
     * false lists every member. The blink in handleMessage only continues while this is true.
     */
    private boolean listExpanded = true; // 是否可展开列表
    // 按钮按下状态
    private Map<Integer, Boolean> viewStates = new HashMap<>();
    /**
     * Divisor for the online list row height. measureOnlineList gives each row a quarter of the
     * usable height.
     */
    private int onlineRowCount = 4;

    /**
     * Divides the grid's current pixel size into a columns by rows layout chosen from the tile
     * count. For example, 5 tiles on a 1200 x 600 grid use 3 x 2 cells, giving tiles of 400 x 300.
     * With zero users no branch matches and the previous size is kept. getWidth and getHeight are
     * only meaningful after layout, which is why refreshSmallScreen runs this in a delayed post.
     */
    private void updateItemSize() {
        int smallScreenRvWidth = smallScreenRv.getWidth();
        int smallScreenRvHeight = smallScreenRv.getHeight();
        FileLogger.info("TAG_LIVE_ACTION", "smallScreenRvWidth:" + smallScreenRvWidth + ", smallScreenRvHeight:" + smallScreenRvHeight);
        // 根据流数确定每个item的大小
        int count = stageUsers.size();

        if (count == 1) {
            itemSize.x = smallScreenRvWidth;
            itemSize.y = smallScreenRvHeight;
        } else if (count == 2) {
            itemSize.x = smallScreenRvWidth / 2;
            itemSize.y = smallScreenRvHeight;
        } else if (count >= 3 && count <= 4) {
            itemSize.x = smallScreenRvWidth / 2;
            itemSize.y = smallScreenRvHeight / 2;
        } else if (count >= 5 && count <= 6) {
            itemSize.x = smallScreenRvWidth / 3;
            itemSize.y = smallScreenRvHeight / 2;
        } else if (count >= 7 && count <= 8) {
            itemSize.x = smallScreenRvWidth / 4;
            itemSize.y = smallScreenRvHeight / 2;
        } else if (count == 9) {
            itemSize.x = smallScreenRvWidth / 3;
            itemSize.y = smallScreenRvHeight / 3;
        } else if (count >= 10 && count <= 12) {
            itemSize.x = smallScreenRvWidth / 4;
            itemSize.y = smallScreenRvHeight / 3;
        } else if (count >= 13 && count <= 15) {
            itemSize.x = smallScreenRvWidth / 5;
            itemSize.y = smallScreenRvHeight / 3;
        } else if (count >= 16 && count <= 18) {
            itemSize.x = smallScreenRvWidth / 6;
            itemSize.y = smallScreenRvHeight / 3;
        }else if (count >= 19) {
            itemSize.x = smallScreenRvWidth / 6;
            itemSize.y = smallScreenRvHeight / 4;
        }
    }

    /**
     * Set by applySidebarMode. While it is true, the drawer callbacks keep both arrow images
     * hidden.
     */
    private boolean sidebarHidden;
    public View.OnClickListener onItemClickListener;
    /**
     * Whether the drawer was last left open. applySidebarMode restores this state, and
     * refreshStageList counts two displayed members only for a non-host with the drawer open.
     */
    private boolean sidebarOpen = true;
    /**
     * Lets applySidebarMode force contentArea visible on the first open only.
     */
    private boolean firstOpen = true;
    /**
     * Rebuilt by each refreshStageList call; a copy of it is handed to onlineAdapter's diff.
     */
    final List<VideoMeetingInfo.MemberInfo2> visibleOnlineUsers = new ArrayList<>();

    private void hideSidebar(boolean animate) {
        sidebarStub.setVisibility(View.GONE);
        drawerLayout.closeDrawer(Gravity.RIGHT, animate);
    }

    /**
     * Only dismisses a dialog that is still attached. Otherwise the reference is left as it is.
     */
    private void dismissMemberDialog() {
        if (memberDialog != null && memberDialog.isAdded()) {
            memberDialog.dismiss();
            memberDialog = null;
        }
    }

    private void showSidebar(boolean animate) {
        sidebarStub.setVisibility(View.VISIBLE);
        drawerLayout.openDrawer(Gravity.RIGHT, animate);
    }

    /**
     * Hides every direct child of contentRoot except the bottom bar, so the caller can then show
     * the content of one tab.
     */
    private void hideContentChildren() {
        for (int i = 0; i < contentRoot.getChildCount(); i++) {
            View child = contentRoot.getChildAt(i);
            if (child.getId() != R.id.bottom_bar) {
                ViewUtil.hide(child);
            }
        }
    }

    /**
     * Arguments start empty; all configuration comes through public fields and setters.
     */
    public static SidebarFragment newInstance() {
        Bundle args = new Bundle();
        SidebarFragment fragment = new SidebarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void hideAllPanels() {
        ViewUtil.hide(closeSidebarImg);
        ViewUtil.hide(openSidebarImg);
        ViewUtil.hide(sidebarStub);
        ViewUtil.hide(onlineListRv);
        ViewUtil.hide(onlineRvStub);
        ViewUtil.hide(moreStageItem);
        ViewUtil.hide(contentRoot);
        ViewUtil.hide(bottomBar);
    }

    public void onStageReset() {

    }

    /**
     * Builds the stage grid on a 720-span GridLayoutManager so tile widths can be expressed as
     * spans that match updateItemSize. The adapter is wired from the public fields, so they must
     * be set before onViewCreated.
     */
    private void setupSmallScreenList() {
        smallScreenRv = (RecyclerView) findViewByIdSafe(R.id.small_screen_rv);
        RecyclerView.ItemAnimator itemAnimator = (SimpleItemAnimator) smallScreenRv.getItemAnimator();
        if (itemAnimator != null) {
            // 动画时长设为0
            itemAnimator.setChangeDuration(0L);
        }
        // 720 spans is 2 x 360, which divides evenly into 1 to 6 columns. For example, 360*2/3 =
        // 240 spans puts three tiles on each row for 5 or 6 users.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 720);
        smallScreenRv.setLayoutManager(layoutManager);
        // The span for each position mirrors the column count in updateItemSize: 720 divided by
        // the span gives the tiles per row. For example, 13 to 15 users get 144 spans, which is
        // five per row. The lookup reads stageUsers live on every layout pass.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int current = stageUsers.size();
                if (current == 1) { //一人占满整个屏幕
                    return 360 * 2;
                } else if (current == 2) {
                    return 360;
                } else if (current == 3 && position == 2) {//三人，如果是第三个占满整个屏幕
                    return 360 * 2;
                } else if (current >= 3 && current <= 4) {
                    return 360;
                } else if (current >= 5 && current <= 6) {
                    return 360 * 2 / 3;
                } else if (current >= 7 && current <= 8) {
                    return 360 / 2;
                } else if (current == 9) {
                    return 360 * 2 / 3;
                } else if (current >= 10 && current <= 12) {
                    return 360 / 2;
                } else if (current >= 13 && current <= 15) {
                    return 360 * 2 / 5;
                } else if (current >= 16 && current <= 18) {
                    return 360 / 3;
                } else if (current >= 19) {
                    return 360 / 3;
                }
                return -1;
            }
        };

        smallScreenAdapter = new StageListAdapter();
        smallScreenAdapter.setSessionId("Center");
        smallScreenAdapter.notifyEnabled = isHost;

        // The optional hook runs before the listeners below are attached and before binding. Any
        // exception it throws is printed, and setup continues.
        if (smallScreenAdapterInitializer != null) {
            try {
                smallScreenAdapterInitializer.accept(smallScreenAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        smallScreenAdapter.setItemListener(classroomManager);
        smallScreenAdapter.setStageStatusProvider(userProvider);
        smallScreenAdapter.setStageCameraListener(stageCallback);
        smallScreenAdapter.bindToRecyclerView(smallScreenRv);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissMemberDialog();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mainHandler and all view fields exist only from here on. setBackgroundHighlight and the
        // refresh methods rely on this having run.
        mainHandler = new MainHandler(this, Looper.getMainLooper());
        bindViews(view);
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

    }

    /**
     * Keeps sidebarStub and the arrows in step with the drawer, redraws the grid and resyncs the
     * HD checkbox from liveInfoProvider.
     */
    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        drawerLayout.setClickable(true);
        // 侧滑列表展开
        sidebarStub.setVisibility(View.VISIBLE);
        // The close arrow stays hidden while the sidebar is in hidden mode.
        ViewUtil.setVisible(closeSidebarImg, !sidebarHidden);
        ViewUtil.hide(openSidebarImg);
        refreshSmallScreen();
        // The listener is detached during the sync so setChecked does not write the value back
        // through onCheckedChanged.
        hdCheckBox.setOnCheckedChangeListener(null);
        // A null HD config reads as HD on.
        hdCheckBox.setChecked(liveInfoProvider.getHdConfig() == null || liveInfoProvider.getHdConfig().hd);
        hdCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * If no EditText holds focus, focus is restored to inputEditText. After 50 ms,
     * InputMethodManager is asked to show the keyboard for whichever view is focused at that
     * point. insertMentions uses this once the picker returns.
     */
    private void showSoftKeyboard() {
        View root = getView();
        if (root == null) return;
        // 先恢复一下焦点
        View focused = root.findFocus();
        if (!(focused instanceof EditText) && inputEditText != null) {
            inputEditText.requestFocus();
            focused = inputEditText;
        }
        if (focused instanceof EditText) {
            // 需要借助一段延迟
            focused.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The view or the focus can be gone after the delay, so both are checked again
                    // here.
                    View view = getView();
                    if (view == null) {
                        return;
                    }
                    View focused = view.findFocus();
                    if (focused == null) {
                        return;
                    }
                    InputMethodManager imm =
                            (InputMethodManager) getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    if (imm == null) {
                        return;
                    }
                    imm.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 50);
        }
    }

    /**
     * Mirrors onDrawerOpened. The open arrow is shown only when the sidebar is not in hidden mode.
     */
    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        sidebarStub.setVisibility(View.GONE);
        ViewUtil.hide(closeSidebarImg);
        ViewUtil.setVisible(openSidebarImg, !sidebarHidden);
        refreshSmallScreen();
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Writes the HD flag straight into the provider's config object. With no config, the change is
     * dropped.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (liveInfoProvider.getHdConfig() != null) {
            liveInfoProvider.getHdConfig().hd = isChecked;
        }
    }

    /**
     * One click handler for every view registered in bindViews, dispatched by view id. Nothing
     * runs once the activity is gone or finishing, and unknown ids go to BaseFragment.
     */
    @Override
    public void onClick(final View v) {
        int viewId = v.getId();
        final FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A tap on the empty sidebar window closes the keyboard, the footer panel and the reply
        // box.
        if (viewId == R.id.sidebar_window) {
            hideKeyboardAndPanel();
            ViewUtil.setShown(relChatInputLayout, false);
        } else if (viewId == R.id.close_sidebar_img) {
            // In both arrow branches, sidebarOpen is set before refreshStageList so the member
            // count uses the new state.
            sidebarOpen = false;
            applyClosedSidebarLayout();
            hideSidebar(true);
            refreshStageList();
        } else if (viewId == R.id.open_sidebar_img) {
            showSidebar(true);
            sidebarOpen = true;
            applyOpenLayout();
            refreshStageList();
        } else if (viewId == R.id.more_stage_user_item_view) {
            // Toggles between the short and the full member list. markImg.performClick then marks
            // the mark tab as selected in viewStates and resets the tab icons.
            listExpanded = !listExpanded;
            refreshStageList();
            markImg.performClick();
            // After switching back to the short list, contentRoot is reset to show the content
            // area, the online list and the bottom bar.
            if (listExpanded) {
                hideContentChildren();
                ViewUtil.show(onlineListRv);
                ViewUtil.show(contentRoot);
                ViewUtil.show(contentArea);
                ViewUtil.show(bottomBar);
            } else {
                applyCompactLayout();
                hideContentChildren();
            }
        } else if (viewId == R.id.land_user_list_item) {
            showMemberDialog();
            if (onItemClickListener != null) {
                onItemClickListener.onClick(v);
            }
        } else if (viewId == R.id.land_conn_stage_item) {
            // The connect-stage and exit items only forward the click; the host's
            // onItemClickListener decides what happens.
            if (onItemClickListener != null) {
                onItemClickListener.onClick(v);
            }
        } else if (viewId == R.id.land_exit_item) {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(v);
            }
        } else if (viewId == R.id.online_list_img) {
            showMemberDialog();
            if (onItemClickListener != null) {
                onItemClickListener.onClick(v);
            }
        } else if (viewId == R.id.msg_img) {
            // 对话框
            if (ConfigUtils.ConfigChecker.isSameValue(v.getTag(R.id.state), false)) {
                ToastUtil.show(getAppContext(), AppResources.getString2(R.string.ccr_close_chat));
                return;
            }
            // Opening chat clears the unread badge. Like settings, it forces the short member list
            // and then shows only the chat list, the compact input and the footer panel.
            ViewUtil.hide(sidebarUnreadCountImg);
            setSelectedTab(viewId, true);
            onlineListImg.setImageResource(R.drawable.ic_ccr_user_list);
            msgImg.setImageResource(R.drawable.ic_ccr_msc_selected);
            markImg.setImageResource(R.drawable.ic_ccr_mark);
            settingsImg.setImageResource(R.drawable.ic_ccr_land_settings);
            if (!listExpanded) {
                listExpanded = true;
            }
            refreshStageList();
            hideContentChildren();
            ViewUtil.show(chatListRv);
            ViewUtil.show(chatInputLayout);
            ViewUtil.show(footerPanel);
        } else if (viewId == R.id.mark_img) {
            //标注
            setSelectedTab(viewId, true);
            onlineListImg.setImageResource(R.drawable.ic_ccr_user_list);
            msgImg.setImageResource(R.drawable.ic_ccr_msc);
            markImg.setImageResource(R.drawable.ic_ccr_mark);
            settingsImg.setImageResource(R.drawable.ic_ccr_land_settings);
        } else if (viewId == R.id.settings_img) {
            // 设置页
            setSelectedTab(viewId, true);
            onlineListImg.setImageResource(R.drawable.ic_ccr_user_list);
            msgImg.setImageResource(R.drawable.ic_ccr_msc);
            markImg.setImageResource(R.drawable.ic_ccr_mark);
            settingsImg.setImageResource(R.drawable.ic_ccr_land_settings_highlight);
            if (!listExpanded) {
                listExpanded = true;
            }
            refreshStageList();
            hideContentChildren();
            ViewUtil.show(settingsContentArea);
        } else if (viewId == R.id.btn_face || viewId == R.id.rel_btn_face) {
            // faceSwitching stays true until ResetFaceFlagRunnable clears it. While it is set,
            // focus changes do not toggle spareTireView, and keyboard hiding does not close the
            // reply box. OpenFacePanelRunnable runs 50 ms after the reply layout is shown.
            faceSwitching = true;
            ViewUtil.hide(spareTireView);
            ViewUtil.setShown(relChatInputLayout, true);
            relChatInputLayout.postDelayed(new OpenFacePanelRunnable(this, activity, viewId), 50);
        } else if (viewId == R.id.chat_input_layout || viewId == R.id.input_et) {
            // Tapping the compact input row or its text opens the full reply box.
            // FocusInputRunnable and ShowInputMethodRunnable then apply focus and the keyboard in
            // posted steps.
            ViewUtil.show(spareTireView);
            ViewUtil.setShown(relChatInputLayout, true);

            relChatInputLayout.post(new FocusInputRunnable(this, activity));
        } else if (viewId == R.id.rel_chat_input_layout) {
            // When the face panel is visible or not yet inflated, panel 0 is shown again before
            // focus and the keyboard are forced.
            if (facePanel == null || facePanel.getVisibility() == View.VISIBLE) {
                footerPanel.showPanel(0);
            }
            ViewUtil.show(spareTireView);
            inputEditText.requestFocus();//如果光标不可见的话，强制主动获取一下焦点
            inputEditText.post(new Runnable() {
                @Override
                public void run() {
                    UiUtils.showSoftInput3(activity, inputEditText);
                }
            });
        } else if (viewId == R.id.send_reply) { // 发送
            // Empty text sends nothing but still closes the reply box.
            if (inputEditText.getText().length() > 0) {
                hideKeyboardAndPanel();
                // The send is delivered to editorActionListener as IME_ACTION_SEND with an
                // ACTION_UP key event. It is called without a null check, so it must be set.
                editorActionListener.onEditorAction(inputEditText, EditorInfo.IME_ACTION_SEND,
                        new KeyEvent(KeyEvent.ACTION_UP, 0));
            }
            ViewUtil.setShown(relChatInputLayout, false);
        } else if (viewId == R.id.start_or_pause_item) {
            // Start/pause and stop only forward to liveControl. updateLiveState changes the labels
            // later.
            if (liveControl != null) {
                liveControl.onEnter();
            }
        } else if (viewId == R.id.stop_item) {
            if (liveControl != null) {
                liveControl.onExit();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Public counterpart of the sidebar-window tap: hides the keyboard, the footer panel and the
     * reply box.
     */
    public void closeChatInput() {
        hideKeyboardAndPanel();
        ViewUtil.setShown(relChatInputLayout, false);
    }

    public void refreshSmallScreen() {
        // 刷新小屏幕
        // 有成员且标志为"1"时显示该区域
        ViewUtil.setVisible(smallScreenRv, !stageUsers.isEmpty() && "1".equals(liveInfoProvider.getRole()));
        // Visibility changes at once, but sizing and data wait 500 ms so a newly shown grid has
        // been measured before updateItemSize reads it. The diff receives a copy, so later
        // setOnlineUsers calls do not touch it.
        smallScreenRv.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateItemSize();
                if (smallScreenAdapter != null) {
                    smallScreenAdapter.setItemWidth(itemSize.x);
                    smallScreenAdapter.setItemHeight(itemSize.y);
                    smallScreenAdapter.setNewDiffData(new StageDiffCallback(new ArrayList<>(stageUsers)));
                }
            }
        }, 500);
    }

    /**
     * Dismisses any dialog already shown. Then it reuses the fragment registered under the tag, or
     * creates a new one, refreshes it and shows it.
     */
    protected void showMemberDialog() {
        // 判空
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        // 关掉已显示的
        dismissMemberDialog();

        Fragment frag = fragmentManager.findFragmentByTag("MemberListDialogFragment");
        if (frag == null) {
            memberDialog = MemberListDialogFragment.newInstance();
        } else {
            memberDialog = (MemberListDialogFragment) frag;
        }

        memberDialog.refresh();
        memberDialog.show(fragmentManager, "MemberListDialogFragment");
    }

    /**
     * Does nothing until the fragment is added. Disabling hides chat at once and stores false in
     * the tag that the chat tab checks. Enabling shows the chat list and compact input again only
     * when the chat tab is the selected entry in viewStates.
     */
    public void setChatEnabled(boolean enabled) {
        if (!isAdded()) {
            return;
        }
        // 关闭对话按钮点击，只需要设置state的tag即可
        msgImg.setTag(R.id.state, enabled);
        if (!enabled) {
            ViewUtil.setVisible(chatListRv, false);
            ViewUtil.setVisible(chatInputLayout, false);
            ViewUtil.setVisible(relChatInputLayout, false);
        } else if (ConfigUtils.ConfigChecker.isSameValue(viewStates.get(msgImg.getId()), true)) {
            ViewUtil.setVisible(chatListRv, true);
            ViewUtil.setVisible(chatInputLayout, true);
        }
    }

    /**
     * Looks up the class's group by classId and the current user, so classId must be set before
     * this runs. If no group is found, groupId stays null and onAtTyped does nothing.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ContentQueries.GroupInfo2 item = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                ContentUris2.GroupUris.CONTENT_URI, classId, getUserId());
        if (item != null) {
            groupId = item.getGroupId();
            groupType = item.getName();
        }
    }

    private String groupId;
    public String classId;

    /**
     * Only successful results are handled here. Request 4 is the member picker started by
     * onAtTyped, and any other OK result is dropped without reaching super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 4: {//选择班内人员
                insertMentions(data);
            }
        }
    }

    /**
     * 输入@后触发
     */
    @Override
    public void onAtTyped(int position) {
        // Without a group from onActivityCreated the picker cannot be opened, so the typed @ stays
        // as plain text.
        if (groupId == null) {
            return;
        }
        // Request code 4 routes the result to insertMentions. The @ position saved below is the
        // character insertMentions deletes.
        startActivityForResult(GroupMembers.createMultiSelectIntent(getActivity(), groupId, classId,
                groupType, true, null, null), 4);
        // 保存位置 在被@成员的选择后输入于当前位置
        pendingPosition = position;
    }

    /**
     * Index of the typed @ in inputEditText. Each completed insertMentions run resets it to -1,
     * meaning there is nothing to replace.
     */
    private int pendingPosition;

    /**
     * 选中好友的id拼接在输入框中
     */
    protected void insertMentions(Intent data) {
        if (data == null) {
            pendingPosition = -1;
            return;
        }
        String result = data.getStringExtra("text");
        if (StringUtils.isEmpty(result)) {
            pendingPosition = -1;
            return;
        }
        // The picker returns a JSON array of GroupRelationInfo under the "text" extra.
        List<GroupRelationInfo> ats = Utility.fromJsonList(result, GroupRelationInfo.class);
        if (Utility.isCollectionEmpty(ats)) {
            return;
        }

        // Each picked member becomes one mention. A member without an id or a name ends the method
        // at that point, so the keyboard step and the final reset are skipped.
        for (GroupRelationInfo info : ats) {
            StringBuilder builder = new StringBuilder();
            String str;
            String id = info.getUserId();
            String name = info.getName();
            if (StringUtils.isNotEmpty(id) && StringUtils.isNotEmpty(name)) {
                str = MentionUtil.buildMentionText(name, id, true);
                builder.append(str);
            }
            if (builder.length() < 1) {
                return;
            }

            boolean atPosition = pendingPosition >= 0;

            int startIndex = inputEditText.getSelectionStart();
            int endIndex = inputEditText.getSelectionEnd();
            // With no selection the mention is inserted at the cursor; otherwise it replaces the
            // selection. The saved @ is then deleted. For example, "hi @" with the cursor at 4 and
            // pendingPosition 3 becomes "hi @M" and then "hi M".
            if (startIndex == endIndex) {
                inputEditText.getText().insert(startIndex, builder.toString());
                if (atPosition) {
                    inputEditText.getText().delete(pendingPosition, pendingPosition + 1);
                }
            } else {
                inputEditText.getText().replace(startIndex, endIndex, builder.toString());
                if (atPosition) {
                    inputEditText.getText().delete(pendingPosition, pendingPosition + 1);
                }
            }

            // Only the first mention replaces the typed @; later ones are inserted as they are.
            pendingPosition = -1;
        }
        // Reopens the keyboard on the input once the picker has returned.
        showSoftKeyboard();
        pendingPosition = -1;
    }

    /**
     * Unread badge on the sidebar. showInteractiveBadge shows it, and opening the chat tab hides
     * it.
     */
    protected ImageView sidebarUnreadCountImg;
    /**
     * Shown while the reply field has focus or a footer panel is open, and hidden when a panel
     * closes. faceSwitching stops focus changes from toggling it.
     */
    protected View spareTireView;

    /**
     * Finds every view and registers this fragment as click, drawer, panel and input listener. It
     * also builds both adapters and seeds viewStates with the four tabs unselected. It reads
     * liveInfoProvider, isHost and the adapter hooks, so those must be set beforehand.
     */
    private void bindViews(View view) {

        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        // 去掉drawerLayout的遮盖
        drawerLayout.setScrimColor(0x00FFFFFF);
        sidebarStub = view.findViewById(R.id.sidebar_stub_view);
        onlineRvStub = view.findViewById(R.id.online_rv_stub);
        // The sidebar starts closed and the drawer is locked against swipes, so it opens only
        // through showSidebar.
        sidebarStub.setVisibility(View.GONE);
        drawerLayout.addDrawerListener(this);
        // 禁止手势滑动开启和关闭
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        setupSmallScreenList();

        sidebarWindow = view.findViewById(R.id.sidebar_window);
        sidebarWindow.setOnClickListener(this);
        sidebarWindow.setClickable(true);
        sidebarWindow.setOnTouchListener(this);
        view.findViewById(R.id.settings_sv);
        spareTireView = view.findViewById(R.id.spare_tire_view);
        closeSidebarImg = (ImageView) view.findViewById(R.id.close_sidebar_img);
        closeSidebarImg.setOnClickListener(this);
        openSidebarImg = (ImageView) view.findViewById(R.id.open_sidebar_img);
        sidebarUnreadCountImg = (ImageView) view.findViewById(R.id.land_interactive_number_view);
        openSidebarImg.setOnClickListener(this);

        onlineListRv = (MaxHeightRecyclerView) view.findViewById(R.id.sidebar_online_list_rv);

        // Caps the online list at the full screen height minus 64 dp. onConfigurationChanged
        // recomputes the cap when the configuration changes.
        int displayHeight = UiUtils.getRealScreenHeight(getActivity()) - AppResources.getDimensionPixelSize(R.dimen.dp_64);
        onlineListRv.setMaxHeight(displayHeight);
        RecyclerView.ItemAnimator itemAnimator = (SimpleItemAnimator) onlineListRv.getItemAnimator();
        if (itemAnimator != null) {
            // 动画时长设为0
            itemAnimator.setChangeDuration(0L);
        }
        onlineListRv.setLayoutManager(new LinearLayoutManager(getActivity()));

        onlineAdapter = new StageListAdapter();
        onlineAdapter.setSessionId("Left");
        onlineAdapter.notifyEnabled = isHost;
        onlineAdapter.setItemListener(classroomManager);
        onlineAdapter.setStageStatusProvider(userProvider);
        onlineAdapter.setStageCameraListener(stageCallback);
        // onlineItemHeight is still 0 at this point. measureOnlineList sets the real value before
        // the first data update.
        onlineAdapter.setItemHeight(onlineItemHeight);
        onlineAdapter.bindToRecyclerView(onlineListRv);
        // Unlike the grid hook, this one runs after the listeners are set and the adapter is
        // bound.
        if (onlineAdapterInitializer != null) {
            try {
                onlineAdapterInitializer.accept(onlineAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        moreStageItem = (RelativeLayout) view.findViewById(R.id.more_stage_user_item_view);
        moreStageItem.setOnClickListener(this);

        onlineCountText = (TextView) view.findViewById(R.id.sidebar_live_online_tv);
        onlineListArrow = (ImageView) view.findViewById(R.id.sidebar_live_online_list_arrow_img);

        contentRoot = (ViewGroup) findViewByIdSafe(R.id.content_root);
        contentArea = (LinearLayout) view.findViewById(R.id.content_area);
        liveTitleTv = (TextView) view.findViewById(R.id.sidebar_live_title_tv);
        liveCover = (ImageView) view.findViewById(R.id.sidebar_live_cover);
        liveDescTv = (TextView) view.findViewById(R.id.sidebar_live_desc);
        // 聊天
        chatListRv = (RecyclerView) view.findViewById(R.id.sidebar_chat_list_rv);
        chatAdapter = new LandChatListAdapter(getActivity());
        // A reversed vertical layout that stacks from the end. onFocusChange scrolls it back to
        // position 0.
        chatLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);
        chatListRv.setHasFixedSize(true);
        chatLayoutManager.setStackFromEnd(true);
        chatListRv.setLayoutManager(chatLayoutManager);
        chatListRv.setAdapter(chatAdapter);
        // 聊天菜单(输入框)
        chatInputLayout = view.findViewById(R.id.chat_input_layout);
        chatInputLayout.setOnClickListener(this);
        relChatInputLayout = view.findViewById(R.id.rel_chat_input_layout);
        footerPanel = (DetectKeyboardFooterPanel) view.findViewById(R.id.chat_face_panels);
        faceButton = (ImageButton) view.findViewById(R.id.btn_face);
        relFaceButton = (ImageButton) view.findViewById(R.id.rel_btn_face);
        faceButton.setOnClickListener(this);
        relFaceButton.setOnClickListener(this);
        ViewStub panelStub = (ViewStub) view.findViewById(R.id.face_panel_stub);
        // The face panel is inflated lazily. onPanelInflated connects it to inputEditText when
        // that happens.
        footerPanel.setOnInflateListener(this);
        footerPanel.setOnShowListener(this);
        footerPanel.setOnHideListener(this);

        // input_et is the compact one-line preview. rel_input_et is the editable reply field, and
        // afterTextChanged copies its text into the preview.
        inputTv = (TextView) view.findViewById(R.id.input_et);
        inputTv.setOnClickListener(this);
        sendReplyTv = (TextView) view.findViewById(R.id.send_reply);
        sendReplyTv.setOnClickListener(this);
        inputEditText = (FaceEditText) view.findViewById(R.id.rel_input_et);
        setupInputListeners();

        settingsContentArea = view.findViewById(R.id.settings_content_area);

        TextView hdTv = (TextView) view.findViewById(R.id.hd_live_tv);
        hdCheckBox = (CheckBox) view.findViewById(R.id.ccr_hd_on);
        hdCheckBox.setChecked(liveInfoProvider.getHdConfig() == null || liveInfoProvider.getHdConfig().hd);
        hdCheckBox.setOnCheckedChangeListener(this);

        userListItem = (RelativeLayout) view.findViewById(R.id.land_user_list_item);
        userListItem.setOnClickListener(this);
        TextView onlineTv = (TextView) view.findViewById(R.id.user_list_tv);
        connStageItem = (RelativeLayout) view.findViewById(R.id.land_conn_stage_item);
        connStageItem.setOnClickListener(this);
        // Only non-hosts see the connect-to-stage item at first; setConnStageVisible can change
        // that later.
        ViewUtil.setVisible(connStageItem, !isHost);
        startOrPauseItem = (RelativeLayout) view.findViewById(R.id.start_or_pause_item);
        startOrPauseItem.setOnClickListener(this);
        startPauseTv = (TextView) startOrPauseItem.findViewById(R.id.start_or_pause_tv);
        startPauseIcon = (ImageView) startOrPauseItem.findViewById(R.id.start_or_pause_live);
        stopItem = (RelativeLayout) view.findViewById(R.id.stop_item);
        stopItem.setOnClickListener(this);
        stageMicTv = (TextView) view.findViewById(R.id.stage_mic_tv);
        stageMicImg = (ImageView) view.findViewById(R.id.stage_mic_img);
        exitItem = (RelativeLayout) view.findViewById(R.id.land_exit_item);
        exitItem.setOnClickListener(this);
        TextView exitTv = (TextView) view.findViewById(R.id.exit_tv);

        bottomBar = (LinearLayout) view.findViewById(R.id.bottom_bar);

        liveTimeTv = (TextView) view.findViewById(R.id.land_live_time_tv);

        // 线上
        onlineListImg = (ImageView) view.findViewById(R.id.online_list_img);
        onlineListImg.setOnClickListener(this);
        // 按钮选中管理
        viewStates.put(onlineListImg.getId(), false);
        // 聊天
        msgImg = (ImageView) view.findViewById(R.id.msg_img);
        msgImg.setOnClickListener(this);
        viewStates.put(msgImg.getId(), false);
        // 标注
        markImg = (ImageView) view.findViewById(R.id.mark_img);
        markImg.setOnClickListener(this);
        viewStates.put(markImg.getId(), false);
        // 设置
        settingsImg = (ImageView) view.findViewById(R.id.settings_img);
        viewStates.put(settingsImg.getId(), false);
        settingsImg.setOnClickListener(this);
    }

    /**
     * Read by bindViews and setupSmallScreenList for the adapters and by refreshStageList for the
     * member count. It must be set before the view is created.
     */
    public boolean isHost;
    protected TextView inputTv;
    protected TextView stageMicTv;
    protected ImageView stageMicImg;
    protected TextView sendReplyTv;
    protected FaceEditText inputEditText;
    /**
     * The host's send handler. Both the keyboard action and the send button end up calling it.
     */
    public TextView.OnEditorActionListener editorActionListener;

    /**
     * Chains the listeners on inputEditText. The editor action closes the reply box before
     * delegating; MentionUtil's watcher is added first; this fragment then receives @ typing, text
     * changes and focus changes. Input is capped at 500 characters.
     */
    private void setupInputListeners() {
        // hide reply view
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ViewUtil.setShown(relChatInputLayout, false);
                // Returns false, leaving default handling in place, when no editorActionListener
                // is set.
                return editorActionListener != null && editorActionListener.onEditorAction(v, actionId, event);
            }
        });
        inputEditText.addTextChangedListener(new MentionUtil.MentionTextWatcher(getActivity()));
        inputEditText.setInputListenerAndWatch(this);
        inputEditText.addTextChangedListener(this);
        inputEditText.setMaxLength(500);
        inputEditText.setOnFocusChangeListener(this);
        inputEditText.setFocusable(true);
    }

    /**
     * Gaining focus closes any open footer panel. On the next animation frame, the chat list is
     * scrolled to position 0 with an Integer.MIN_VALUE offset.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == inputEditText) {
            if (!faceSwitching) {
                ViewUtil.setVisible(spareTireView, hasFocus);
            }
            if (hasFocus) {
                if (footerPanel != null) {
                    footerPanel.hidePanel();
                }
                v.postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                        if (chatLayoutManager != null) {
                            chatLayoutManager.scrollToPositionWithOffset(0, Integer.MIN_VALUE);
                        }
                    }
                });
            }
        }
    }

    /**
     * 课堂直播状态,1直播中，2暂停，6未开始
     *
     * @param liveState 状态取值：1直播中，2暂停，6未开始
     */
    public void updateLiveState(String liveState) {
        // A switch on a String throws NullPointerException for null. Any unlisted value skips
        // every case and only runs the grid check at the end.
        switch (liveState) {
            case "1":
                // 直播中,点击暂停，结束按钮显示
                ViewUtil.show(startOrPauseItem);
                ViewUtil.show(stopItem);
                startPauseTv.setText(R.string.ccr_live_pause);
                startPauseIcon.setImageResource(R.drawable.ic_ccr_land_pause);

                break;
            // Paused leaves the stop item as it was while live.
            case "2":
                // "暂停中"
                startPauseTv.setText(R.string.ccr_live_continue);
                startPauseIcon.setImageResource(R.drawable.ic_ccr_land_start);
                break;
            case "6":
                // 未开始，结束按钮不显示
                startPauseTv.setText(R.string.ccr_live_start);
                startPauseIcon.setImageResource(R.drawable.ic_ccr_land_start);
                ViewUtil.conceal(stopItem);
                break;
        }

        // Hides the grid for every state except "1"; nothing here shows it again when the class
        // goes live.
        hideSmallScreenUnlessPlaying(liveState);
    }

    /**
     * The value is always stored in liveTime, but the label is only updated once the fragment is
     * added.
     */
    public void setLiveTime(String displayTime) {
        liveTime = displayTime;
        if (!isAdded()) {
            return;
        }
        liveTimeTv.setText(StringUtils.toDisplayText(liveTime));
    }

    public void setConnStageVisible(boolean visible) {
        if (!isAdded()) {
            return;
        }
        ViewUtil.setVisible(connStageItem, visible);
    }

    /**
     * After 500 ms, derives the online list's item size from measured views and then runs action.
     * If the view is gone by then, nothing runs. For example, at 2x density a 600 px root gives
     * 600 - 80 = 520, then minus 46 more when moreStageItem is visible = 474, and 474 / 4 rows =
     * 118 px per item.
     */
    private void measureOnlineList(final Runnable action) {
        // 测量控件的高度，计算条目尺寸
        bottomBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = getView();
                if (view == null) {
                    return;
                }
                // The width comes from the list itself; the height comes from the whole fragment
                // root.
                onlineRvWidth = onlineListRv.getMeasuredWidth();
                onlineRvHeight = view.getMeasuredHeight()
                        - AppResources.getDimensionPixelSize(R.dimen.dp_40);
                if (moreStageItem.getVisibility() == View.VISIBLE) {
                    onlineRvHeight -= AppResources.getDimensionPixelSize(R.dimen.dp_23);
                }
                onlineItemHeight = onlineRvHeight / onlineRowCount;
                FileLogger.debug("SidebarFragment",
                        "run: mOnlineItemViewHeight: " + onlineItemHeight + " mOnlineRvViewWidth: " + onlineRvWidth);
                onlineAdapter.setItemWidth(onlineRvWidth);
                onlineAdapter.setItemHeight(onlineItemHeight);

                action.run();
            }
        }, 500);
    }

    /**
     * 刷新成员列表
     */
    public void refreshStageList() {
        if (!isAdded()) {
            return;
        }

        // 列表数据
        ClassroomCallback callback = classroomManager;

        // Without a ready classroom, the list, the count text and the arrow are left unchanged.
        if (callback == null || !callback.isReady()) {
            return;
        }

        LiveMemberManager liveUtil = classroomManager.getLiveUtil();
        visibleOnlineUsers.clear();

        List<VideoMeetingInfo.MemberInfo2> sortedMembers = liveUtil.getSortedMembers(userProvider.isAllowed());
        int total = sortedMembers.size();
        // Counts the members already displayed: 1 for a host or a closed sidebar, 2 for a non-host
        // with the drawer open. The label shows the rest. For example, 5 members with
        // displayedCount 2 show 3, and a remainder of 0 shows an empty string.
        int displayedCount = isHost || !sidebarOpen ? 1 : 2;
        int count = total == 0 ? 0 : Math.max(total - displayedCount, 0);
        onlineCountText.setText(
                AppResources.formatString(R.string.ccr_stage_list_size, new Object[]{count == 0 ? "" : count}));
        onlineListArrow.setImageResource(listExpanded ? R.drawable.ic_ccr_list_down : R.drawable.ic_ccr_list_up);

        // Short list: the first displayedCount members in sorted order. The more item is shown
        // only when other members remain.
        if (listExpanded) {
            // 加若干
            for (VideoMeetingInfo.MemberInfo2 member : sortedMembers) {
                if (visibleOnlineUsers.size() == displayedCount) {
                    break;
                }
                visibleOnlineUsers.add(member);
            }

            ViewUtil.setShown(moreStageItem, count > 0);
        } else {
            // 展开列表,显示全部成员
            visibleOnlineUsers.addAll(sortedMembers);
            int actualSize = visibleOnlineUsers.size();
            int desiredSize = onlineRowCount;
            // Full list: the more item stays visible as the collapse control, and its count is
            // blanked.
            ViewUtil.setShown(moreStageItem, true);
            onlineCountText.setText(AppResources.formatString(R.string.ccr_stage_list_size, new Object[]{""}));
        }

        // Data is posted only after measureOnlineList has set the item size. The adapter gets a
        // fresh copy, so a later rebuild of visibleOnlineUsers does not change its data.
        measureOnlineList(new Runnable() {
            @Override
            public void run() {
                onlineListRv.post(new Runnable() {
                    @Override
                    public void run() {
                        List<VideoMeetingInfo.MemberInfo2> temp = new ArrayList<>(visibleOnlineUsers);
                        onlineAdapter.setNewDiffData(new StageDiffCallback(temp));
                    }
                });
            }
        });
    }

    /**
     * Optional hooks for extra adapter setup, each run once while the views are built. Exceptions
     * are printed and ignored.
     */
    public Consumer<StageListAdapter> onlineAdapterInitializer;
    public Consumer<StageListAdapter> smallScreenAdapterInitializer;

    /**
     * Any touch-down on the sidebar window closes an open reply box before the event goes to
     * touchListener. touchListener's result decides whether the touch is consumed, and it is
     * called unchecked, so it must be set.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean touchDown = event.getAction() == MotionEvent.ACTION_DOWN;
        if (touchDown) {
            if (ViewUtil.isVisible(relChatInputLayout)) {
                hideKeyboardAndPanel();
                ViewUtil.setShown(relChatInputLayout, false);
            }
        }
        return touchListener.onTouch(v, event);
    }

    public View.OnTouchListener touchListener;
    /**
     * True from a face-button click until ResetFaceFlagRunnable clears it. While it is set, focus
     * changes leave spareTireView alone and a hidden keyboard does not close the reply box.
     */
    boolean faceSwitching;


    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_ccr_sidebar;
    }

    /**
     * Hide mode hides every panel and closes the drawer without animation. Leaving hide mode
     * restores the layout that matches sidebarOpen, also without animation, and contentArea is
     * forced visible only on the first open.
     */
    public void applySidebarMode(boolean hide) {
        sidebarHidden = hide;

        if (hide) {
            hideAllPanels();
            hideSidebar(false);
            return;
        }

        if (sidebarOpen) {
            showSidebar(false);
            applyOpenLayout();

            if (firstOpen) {
                firstOpen = false;
                ViewUtil.show(contentArea);
            }
        } else {
            applyClosedSidebarLayout();
            hideSidebar(false);
        }
    }

    /**
     * The three layouts differ in the arrows and in contentRoot and bottomBar. Open shows both
     * with the close arrow, compact shows both and leaves the arrows alone, and closed hides both
     * with the open arrow.
     */
    private void applyOpenLayout() {
        ViewUtil.show(closeSidebarImg);
        ViewUtil.hide(openSidebarImg);
        ViewUtil.show(onlineListRv);
        ViewUtil.show(moreStageItem);
        ViewUtil.show(bottomBar);
        ViewUtil.show(contentRoot);
    }

    private void applyCompactLayout() {
        ViewUtil.show(onlineListRv);
        ViewUtil.show(moreStageItem);
        ViewUtil.show(bottomBar);
        ViewUtil.show(contentRoot);
    }

    private void applyClosedSidebarLayout() {
        ViewUtil.hide(closeSidebarImg);
        ViewUtil.show(openSidebarImg);
        ViewUtil.show(onlineListRv);
        ViewUtil.show(moreStageItem);
        ViewUtil.hide(contentRoot);
        ViewUtil.hide(bottomBar);
    }

    /**
     * Replaces the grid members with the given list's contents and schedules a redraw. A null list
     * throws in addAll.
     */
    public void setOnlineUsers(List<VideoMeetingInfo.MemberInfo2> memberInfo) {
        stageUsers.clear();
        stageUsers.addAll(memberInfo);
        refreshSmallScreen();
    }

    public LandChatListAdapter getChatAdapter() {
        return chatAdapter;
    }

    /**
     * Blink loop for moreStageItem. Each message with what 1 flips arg1, paints the matching color
     * and reposts itself after 500 ms, so the color alternates every half second. It paints the
     * plain color and stops once colorLocked is set or the full list is shown.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            // 背景(条目)闪烁
            if (colorLocked || !listExpanded) {
                moreStageItem.setBackgroundColor(AppResources.getColor3(R.color.content_color));
                return true;
            }
            int colorIndex = msg.arg1;
            // arg1 1 becomes 0, which paints the highlight color; 0 becomes 1, which paints the
            // plain color. setBackgroundHighlight starts at 1, so the first paint is the
            // highlight.
            colorIndex = (colorIndex == 0 ? 1 : 0);
            Message send = Message.obtain();
            moreStageItem.setBackgroundColor(AppResources.getColor3(colorIndex == 0 ? R.color.live_more_online_num : R.color.content_color));
            send.arg1 = colorIndex;
            send.what = 1;
            mainHandler.sendMessageDelayed(send, 500);
        }
        return false;
    }

    /**
     * Pending blink messages are removed first, so only one loop runs at a time. Turning
     * highlighting off, or having the full list shown, paints the plain color at once.
     */
    public void setBackgroundHighlight(boolean highlight) {
        // 背景颜色
        colorLocked = !highlight;
        if (mainHandler.hasMessages(1)) {
            mainHandler.removeMessages(1);
        }
        if (!highlight || !listExpanded) {
            moreStageItem.setBackgroundColor(AppResources.getColor3(R.color.content_color));
            return;
        }
        Message send = Message.obtain();
        send.arg1 = 1;
        send.what = 1;
        mainHandler.sendMessageDelayed(send, 500);
    }

    public void hideChatInput() {
        // 隐藏输入框
        if (ViewUtil.isVisible(relChatInputLayout)) {
            ViewUtil.setShown(relChatInputLayout, false);
        }
    }

    public void showInteractiveBadge(ImageView unreadCountImg,
                                     boolean unread, boolean hideView, int count) {
        ViewUtil.show(sidebarUnreadCountImg);
    }

    /**
     * Mirrors every edit of the reply field into the compact preview inputTv.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (inputTv != null) {
            inputTv.setText(s.toString());
        }
    }

    public MemberListDialogFragment getMemberDialog() {
        return memberDialog;
    }

    public LinearLayoutManager getChatLayoutManager() {
        return chatLayoutManager;
    }

    public RecyclerView getChatListRv() {
        return chatListRv;
    }

    public ImageView getStageMicImg() {
        return stageMicImg;
    }

    public TextView getStageMicTv() {
        return stageMicTv;
    }

    /** Shows the stage mic button only while the watcher may go on the stage. */
    public void setStageMicVisible(boolean visible) {
        ViewUtil.setVisibleOrGone(stageMicTv, visible);
        ViewUtil.setVisibleOrGone(stageMicImg, visible);
    }

    /**
     * Only hides the grid; showing it again is left to refreshSmallScreen.
     */
    public void hideSmallScreenUnlessPlaying(String liveState) {
        if (!"1".equals(liveState)) {
            ViewUtil.setVisible(smallScreenRv, false);
        }
    }

    /**
     * The two panel callbacks keep spareTireView visible exactly while a footer panel is shown.
     */
    @Override
    public void onPanelHidden(DetectKeyboardFooterPanel footerPanel, View panel, int panelId) {
        ViewUtil.hide(spareTireView);
    }

    @Override
    public void onPanelShown(DetectKeyboardFooterPanel footerPanel, View panel, int panelId) {
        ViewUtil.show(spareTireView);
    }

    /**
     * Has no effect until bindViews has found footerPanel.
     */
    public void setPanelHeight(int defaultHeight) {
        if (footerPanel != null) {
            footerPanel.setHeight(defaultHeight);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onHashTyped(int position) {

    }

    /**
     * Recomputes the online list's height cap from the new screen height, using the same 64 dp
     * margin as bindViews.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int displayHeight = UiUtils.getRealScreenHeight(getActivity()) - AppResources.getDimensionPixelSize(R.dimen.dp_64);
        if (onlineListRv != null) {
            onlineListRv.setMaxHeight(displayHeight);
        }
    }

    /**
     * Runs when the face panel stub is inflated. Faces are loaded, and selections and deletions go
     * straight into inputEditText. Until then facePanel is null, which the click paths treat as
     * hidden.
     */
    @Override
    public void onPanelInflated(DetectKeyboardFooterPanel panel, View panelView, int panelType, int viewId) {
        if (viewId == R.id.face_panel_stub) {
            facePanel = (FacePanel) panelView;
            facePanel.loadFaces();
            facePanel.setOnFaceSelectListener(inputEditText);
            facePanel.setOnDeleteListener(inputEditText);
        }
    }

    /**
     * Clears every tab and then sets tabViewId, so when selected is true at most one entry in
     * viewStates is true. setChatEnabled reads the chat entry.
     */
    private void setSelectedTab(int tabViewId, boolean selected) {
        for (Map.Entry<Integer, Boolean> entry : viewStates.entrySet()) {
            entry.setValue(false);
        }
        viewStates.put(tabViewId, selected);
    }

    /**
     * coverUrl is stored even before the fragment is added; the title, description and cover image
     * are only applied once it is added.
     */
    public void setLiveInfo(String title, String coverUrl, String descr) {
        this.coverUrl = coverUrl;
        if (!isAdded()) {
            return;
        }
        this.liveTitleTv.setText(AppResources.formatString(R.string.ccr_name_who_live, new Object[]{title}));
        this.liveDescTv.setText(StringUtils.toDisplayText(descr));
        ImageLoaderUtils.displayMp4(this.liveCover, this.coverUrl);
    }

    /**
     * Returns what hidePanels reports, or false when footerPanel is not bound.
     */
    public boolean hideKeyboardAndPanel() {
        UiUtils.hideSoftInput(getActivity(), inputEditText);
        return footerPanel != null && footerPanel.hidePanels();
    }

    /**
     * A hidden keyboard closes the reply box unless a face-panel switch is in progress, because
     * OpenFacePanelRunnable hides the keyboard on purpose.
     */
    public void onKeyboardHidden(int defaultHeight) {
        if (!faceSwitching) {
            hideChatInput();
        }
    }
}
