/*
 * Shows a chat message list whose current group can be switched from a full-screen popup picker.
 * The candidate groups come from matching the host activity's chat items against the children
 * returned for the current user. handleResponse fills groupList and calls showGroupPicker, which
 * selects the first entry and passes it to getScrollOffset to save it, refresh the activity's app
 * list and load the group's info. Clicking the group name opens the picker through showBanner, and
 * initBanner closes it with a circular hide followed by a fade of statusHolder. The popup, its
 * adapter and both animations are created lazily and reused, while groupList and selectedGroup
 * carry state between these paths.
 */
package cn.soldalix.oem.ly_fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.soldalix.architecture.scan.SmartScanTabFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.UserListResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.ConfigUtils;
import cn.soldalix.oem.acvtivity.LYTeacherMainActivity;
import cn.soldalix.oem.view.FamilyLayout;
import cn.soldalix.oem.view.LyAppListView;
import cn.soldalix.oem.widget.ViewReveal;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

@FragmentName("LYBabeFragment")
public class LyBabeGroupFragment extends ClassMessageListFragment {

    /**
     * Dim backdrop inside the popup; a click on it closes the picker, and it is disabled while the
     * open or close animation runs so a tap can't restart it midway.
     */
    private View holderView;
    /**
     * Created on the first showBanner call and reused afterwards; it stays null until the picker
     * has been opened once, which is why initBanner and handleBack check it.
     */
    private PopupWindow groupPopup;
    private GroupListAdapter groupAdapter;
    /**
     * Built on first use: showAnimation fades statusHolder in over 300 ms, and hideAnimation fades
     * it out over 200 ms and then sets it GONE.
     */
    private AlphaAnimation showAnimation, hideAnimation;
    /**
     * Group the screen should show; showGroupPicker sets it to the first candidate and an item
     * click in the picker replaces it, and getScrollOffset and onSessionUpdated read it.
     */
    private AbstractItemLoader.ChatCallback selectedGroup;
    /**
     * Candidate groups for the picker; it is created and cleared on each id-53 response, so it
     * stays null until that response arrives.
     */
    private List<AbstractItemLoader.ChatCallback> groupList;
    /**
     * Second list header, added after the spacer and rebound to the group each time group info
     * loads.
     */
    private FamilyLayout familyLayout;
    private View headerView;

    /**
     * The hooks below have empty bodies so that the superclass's scroll tracking, view setup, data
     * loading, view tracking and header alignment do nothing for this screen.
     */
    @Override
    protected void updateScrollState(AbsListView absListView, int i) {

    }

    @Override
    protected boolean shouldShowEmptyView() {
        // Always asks for the empty view instead of deciding from the data.
        return true;
    }

    @Override
    protected void trackGroupView(String groupNumber, String groupName) {
        // 不需要埋点
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void alignHeaderToBottom(View header) {
    }

    /**
     * Closes the picker if it is showing. It disables the group name and backdrop, shrinks the
     * popup content with a circular hide from point (50, 50), and only when that animation ends
     * does it fade statusHolder out, dismiss the popup and re-enable both views. It does nothing
     * when the popup was never created or is already closed, so callers may invoke it
     * unconditionally.
     */
    private void initBanner() {
        if (groupPopup != null && groupPopup.isShowing()) {
            groupName.setEnabled(false);
            holderView.setEnabled(false);
            ViewReveal.hideCircle(groupPopup.getContentView(), 50, 50, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (hideAnimation == null) {
                        hideAnimation = new AlphaAnimation(1, 0);
                        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Hiding waits for the fade to end so the status area doesn't
                                // vanish before the fade plays.
                                statusHolder.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        hideAnimation.setDuration(200);
                    }
                    statusHolder.startAnimation(hideAnimation);
                    groupPopup.dismiss();
                    groupName.setEnabled(true);
                    holderView.setEnabled(true);
                }
            });
        }
    }

    /**
     * 获取要切换的班群id和组织架构id，并通知界面更新
     */
    private void getScrollOffset() {
        if (selectedGroup == null) {
            return;
        }
        // The selection is saved first, then the app list is refreshed if present, then group info
        // is loaded with updateSession false and no app records.
        saveSelection(selectedGroup);
        // The cast requires the host to be LYTeacherMainActivity; any other host throws
        // ClassCastException here.
        LyAppListView listView = ((LYTeacherMainActivity) getActivity()).getAppListView();
        if (ViewUtil.isNotNull(listView)) {
            listView.refresh();
        }
        onGroupInfoLoaded(selectedGroup.getGroupId(), selectedGroup.getGroupNumber(),
                selectedGroup.getGroupName(), selectedGroup.getGroupType(),
                selectedGroup.getParentId(), false, null, selectedGroup.getAvatarUrl());
    }

    /**
     * Fallback for when no child matches: adds the first chat item owned by the current user and
     * selects it. If the activity has no chat items, it returns without touching the picker.
     */
    private void initMessageLoader() {
        List<AbstractItemLoader.ChatCallback> chatItems = ((LYTeacherMainActivity) getActivity()).getChatItems();
        if (Utility.isCollectionEmpty(chatItems)) {
            return;
        }
        for (AbstractItemLoader.ChatCallback chat : chatItems) {
            if (getCurrentUserId().equals(chat.getOwnerId())) {
                groupList.add(chat);
                // The break keeps at most one of the user's own chats.
                break;
            }
        }
        showGroupPicker(groupList);
    }

    public static LyBabeGroupFragment newInstance() {
        Bundle args = new Bundle();
        LyBabeGroupFragment fragment = new LyBabeGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean handleBack() {
        // Back first closes an open picker and consumes the event; only a closed picker lets back
        // reach the superclass.
        if (groupPopup != null && groupPopup.isShowing()) {
            initBanner();
            return true;
        }
        return super.handleBack();
    }

    @Override
    protected void refreshUnreadBadge() {
        unreadRefreshNeeded = true;
        super.refreshUnreadBadge();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UserManager userManager = new UserManager(getAppContext());
        // Requests the current user's children; the reply is handled in handleResponse, which
        // builds the group list.
        userManager.requestAllChild(getCurrentUserId(), createWeakResponseListener());
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.group_name) {
            // showGroupPicker removes this listener when there is just one group, so in practice
            // the picker opens only for two or more.
            if (!Utility.isCollectionEmpty(groupList)) {
                showBanner(groupList);
            }
        } else if (id == R.id.scan_btn) {
            PermissionManager pm = PermissionManager.getInstance();
            // A cancelled request does not finish the screen; the outcome comes back through the
            // permission callbacks such as onPermissionsDenied.
            pm.setFinishOnCancel(false);
            pm.requestPermissionsFromFragment(this, Manifest.permission.CAMERA);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 设置文字颜色
        groupName.setTextColor(getResources().getColor(R.color.text_333333_color));
        // 设置图片
        remindImage.setImageResource(R.drawable.ic_class_remind_black);
        aboutImage.setImageResource(R.drawable.ic_teacher_more_app_black);
        arrowImage.setImageResource(R.drawable.ic_arrow_down_black);
        // 设置背景色
        titleBar.setBackgroundColor(getResources().getColor(R.color.white));
        // 设置与标题栏和状态栏等高的header占位
        headerView = new View(getContext());
        // measure(0, 0) passes UNSPECIFIED specs so the title bar reports its natural height
        // before any layout pass.
        titleBar.measure(0, 0);
        int statusBarHeight = UiUtils.getStatusBarHeight(getActivity());
        int barHeight = titleBar.getMeasuredHeight();
        // Spacer height is title bar plus status bar, e.g. a 48 px bar and a 24 px status bar give
        // a 72 px header.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, barHeight + statusBarHeight);
        headerView.setLayoutParams(params);
        // The spacer is added before familyLayout, so it stays the first header and the family
        // view sits just below the bars.
        mRefreshListView.getRefreshableView().addHeaderView(headerView);
        // Inflated against the list without attaching, so the list's layout params apply to it.
        familyLayout = (FamilyLayout) LayoutInflater.from(getContext()).inflate(R.layout.family_layout, mRefreshListView.getRefreshableView(), false);
        mRefreshListView.getRefreshableView().addHeaderView(familyLayout);
    }

    @Override
    public void handleResponse(Response response) {
        // Only request id 53 is handled here, with its data read as a UserListResp2; every other
        // response goes to the superclass.
        if (response.getRequestInfo().getRequestId() != 53) {
            super.handleResponse(response);
        } else {
            UserListResp2 respData = (UserListResp2) response.getData();
            if (respData == null) {
                return;
            }
            if (groupList == null) {
                groupList = new ArrayList<>();
            }
            // Cleared on each reply so a repeated response replaces the candidates instead of
            // appending to them.
            groupList.clear();
            List<UserListResp2.UserItem> childs = respData.getUsers();
            if (Utility.isCollectionEmpty(childs)) {
                initMessageLoader();
            } else {
                List<AbstractItemLoader.ChatCallback> chatItems = ((LYTeacherMainActivity) getActivity()).getChatItems();
                if (!Utility.isCollectionEmpty(chatItems)) {
                    // For each returned user, in response order, the first chat owned by that user
                    // is taken, so groupList follows the users' order with at most one chat each.
                    // Example: users A and B with chats owned by B and A give [A's chat, B's
                    // chat].
                    for (UserListResp2.UserItem item : childs) {
                        for (AbstractItemLoader.ChatCallback chat : chatItems) {
                            if (item.getId().equals(chat.getOwnerId())) {
                                groupList.add(chat);
                                break;
                            }
                        }
                    }
                    // 没有匹配的小朋友时，取当前用户自己的会话
                    if (groupList.isEmpty()) {
                        initMessageLoader();
                    }
                    showGroupPicker(groupList);
                } else {
                    // 没有会话时取默认列表的第一项
                    List datas = ((LYTeacherMainActivity) getActivity()).getDefaultItems();
                    if (Utility.isCollectionNotEmpty(datas)) {
                        ((List) groupList).add(datas.get(0));
                        showGroupPicker(groupList);
                    }
                }
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When CAMERA is among the denied permissions, it opens a scan screen picked by the user's
        // type and then closes the picker; other denials go to the superclass.
        if (perms.contains(Manifest.permission.CAMERA)) {
            String type = UserInfo.getInstance().getType();
            boolean isGroup = ConfigUtils.ConfigChecker.matches(type, "") || ConfigUtils.ConfigChecker.matches(type, "");
            if (!isGroup) {
                Intent intent = NormalActivity.newIntent(getActivity());
                intent.putExtra("scan_result", true);
                startActivity(intent);
            } else {
                SmartScanTabFragment.start(getActivity(), GroupSession.getParentId());
            }
            initBanner();
        } else {
            super.onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    public void onGroupInfoLoaded(String groupId, String groupNumber, String groupName, String groupType, String parentId, boolean updateSession, ArrayList<ContentQueries.GroupAppRecord> records, String orgType) {
        super.onGroupInfoLoaded(groupId, groupNumber, groupName, groupType, parentId, updateSession, records, orgType);
        // After the superclass has loaded the group, the family header is rebound with the group's
        // type and number and GroupSession's parent id.
        if (ViewUtil.isNotNull(familyLayout)) {
            familyLayout.bindGroup(this, groupType, groupNumber, GroupSession.getParentId());
        }
    }

    /**
     * Selects the first candidate and applies it. With exactly one candidate the group name gets
     * no click listener and the arrow is hidden, since there is nothing to switch to; with more,
     * both are enabled. A null or empty list, or a null first entry, leaves the current selection
     * unchanged.
     */
    private void showGroupPicker(List<AbstractItemLoader.ChatCallback> names) {
        if (Utility.isCollectionEmpty(names)) {
            return;
        }
        selectedGroup = names.get(0);
        if (selectedGroup == null) {
            return;
        }
        groupName.setOnClickListener((names.size() == 1) ? null : this);
        ViewUtil.setVisibleOrGone(arrowImage, (names.size() != 1));
        getScrollOffset();
    }

    /**
     * Opens the picker. The first call builds a full-screen popup (width and height -1, i.e.
     * MATCH_PARENT) with a dimmed backdrop that closes it, a scan button routed to onClick, and a
     * RecyclerView bound to the adapter; later calls reuse it and only reset the data.
     */
    private void showBanner(final List<AbstractItemLoader.ChatCallback> data) {
        if (Utility.isCollectionEmpty(data)) {
            return;
        }
        if (groupAdapter == null) {
            groupAdapter = new GroupListAdapter();
        }
        if (groupPopup == null) {
            groupPopup = new PopupWindow();
            View popView = LayoutInflater.from(getActivity()).inflate(R.layout.simple_round_group_list_layout, null, false);

            holderView = popView.findViewById(R.id.holderView2);
            holderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initBanner();
                }
            });
            // An alpha of 128 out of 255 makes the backdrop roughly half transparent.
            holderView.getBackground().setAlpha(128);

            RecyclerView listView = popView.findViewById(R.id.rv);
            ColorDrawable dw = new ColorDrawable(0xff000000);
            // An alpha of 1 out of 255 keeps the popup's own background almost invisible, so only
            // the backdrop's dimming shows.
            dw.setAlpha(1);
            groupPopup.setBackgroundDrawable(dw);
            popView.findViewById(R.id.scan_btn).setOnClickListener(this);
            groupPopup.setContentView(popView);
            groupPopup.setWidth(-1);
            groupPopup.setHeight(-1);

            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            listView.setAdapter(groupAdapter);
            groupAdapter.setDataList(data);
        }

        groupAdapter.setNewData(data);
        groupAdapter.notifyDataSetChanged();

        // The popup is shown below statusHolder with its content invisible and both triggers
        // disabled; 300 ms later the content is revealed in a circle from (50, 50), statusHolder
        // fades in, and the triggers are enabled again.
        groupPopup.showAsDropDown(statusHolder);
        groupPopup.getContentView().setVisibility(View.INVISIBLE);
        holderView.setEnabled(false);
        groupName.setEnabled(false);
        groupPopup.getContentView().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewReveal.showCircle(groupPopup.getContentView(), 50, 50);
                if (showAnimation == null) {
                    showAnimation = new AlphaAnimation(0, 1);
                    showAnimation.setDuration(300);
                }
                holderView.setEnabled(true);
                groupName.setEnabled(true);
                statusHolder.startAnimation(showAnimation);
                statusHolder.setVisibility(View.VISIBLE);
            }
        }, 300);
    }

    @Override
    public void onSessionUpdated(AbstractItemLoader.ChatCallback session) {
        // Nothing happens before a group has been selected; otherwise the current selection is
        // saved, switched to through groupSwitcher, and the app list is refreshed.
        if (selectedGroup == null) {
            return;
        }
        saveSelection(selectedGroup);
        groupSwitcher.switchGroup(this, null, selectedGroup.getGroupId(),
                selectedGroup.getGroupNumber(), selectedGroup.getGroupName(),
                selectedGroup.getGroupType(), isInDualPanel(), getCurrentUserId());
        ((LYTeacherMainActivity) getActivity()).getAppListView().refresh();
    }

    /**
     * Picker rows; a click closes the picker and selects the clicked group if it differs from the
     * current one.
     */
    private class GroupListAdapter extends SimpleAdapter<AbstractItemLoader.ChatCallback>
            implements BaseQuickAdapter.OnItemClickListener {

        /**
         * Time in ms of the last accepted click; clicks within 500 ms of it are dropped, so a
         * double tap can't switch twice.
         */
        private long lastClickTime;

        public GroupListAdapter() {
            super(R.layout.ly_group_list_item);
            setOnItemClickListener(this);
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, AbstractItemLoader.ChatCallback item) {
            super.convert(helper, item);
            helper.setText(R.id.key, item.getGroupName());
            String gNumber = item.getGroupNumber();
            ImageLoader.loads(getActivity(), item.getAvatarUrl(), (ImageView) helper.getView(R.id.avatar), R.drawable.round_class_default_cover);
            // The check mark shows only on the row whose group number equals currentGroupNumber.
            helper.setVisible(R.id.select_view, gNumber.equals(currentGroupNumber));
            final int position = helper.getAdapterPosition();
            View view = helper.getView(R.id.work_manage_item);
            // The last row gets the background without a divider; e.g. with 3 rows, position 2
            // uses bg_pref_item_divider_none.
            view.setBackgroundResource(position == groupAdapter.getItemCount() - 1 ? R.drawable.bg_pref_item_divider_none : R.drawable.bg_pref_item_divider);
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            long curTime = System.currentTimeMillis();
            if (curTime - lastClickTime < 500) {
                return;
            }
            lastClickTime = curTime;

            // The picker starts closing before the item is read, notifyDataSetChanged redraws the
            // check marks, and clicking the current group stops here without reloading.
            initBanner();
            AbstractItemLoader.ChatCallback gi = (AbstractItemLoader.ChatCallback) adapter.getItem(position);
            notifyDataSetChanged();
            if (gi.getGroupNumber().equals(currentGroupNumber)) {
                return;
            }

            selectedGroup = gi;
            getScrollOffset();
        }
    }
}
