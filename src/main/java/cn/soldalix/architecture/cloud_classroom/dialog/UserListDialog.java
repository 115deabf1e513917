/*
 * Shows a full-screen, dimmed list of classroom members in a six-column grid, with a header giving
 * the online and total counts. The host pushes a list and counts through updateMembers, which
 * stores them first and touches the views only while the fragment is added and they exist.
 * initViews runs from onCreateView and builds the grid from whatever was stored, so a list given
 * before showing still appears. refresh replays the last stored values, and tapping the outer
 * window closes the dialog.
 */
package cn.soldalix.architecture.cloud_classroom.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.soldalix.architecture.live.adapter.MemberListThumbAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.GridSpaceDecoration;
import cn.soldalix.groups.utils.UiUtils;

import java.util.List;

/**
 * CCR成员列表
 */
public class UserListDialog extends DialogFragment implements View.OnClickListener {


    protected TextView onlineTextView;
    protected RecyclerView membersRecycler;

    /**
     * Created in initViews and null before the view exists, which updateMembers checks for.
     */
    private MemberListThumbAdapter adapter;
    /**
     * The last list received, passed to the adapter as it is; it stays null if updateMembers was
     * never called.
     */
    private List<VideoMeetingInfo.MemberInfo2> members;
    private int totalCount;
    private int onlineCount;
    /**
     * Private and never reassigned, so the adapter always receives false.
     */
    private boolean showOnlyOnline = false;

    public static UserListDialog newInstance() {
        Bundle args = new Bundle();
        UserListDialog fragment = new UserListDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 如果不在页面了，就返回
     */
    public void updateMembers(List<VideoMeetingInfo.MemberInfo2> members, int totalCount, int onlineCount) {
        // Stored before the isAdded check, so initViews can use these values when the view is
        // created later.
        this.members = members;
        this.totalCount = totalCount;
        this.onlineCount = onlineCount;
        if (!isAdded()) {
            return;
        }

        if (adapter != null) {
            adapter.setShowOnlyOnline(showOnlyOnline);
            adapter.setNewData(members);
        }

        if (onlineTextView != null) {
            // For example, 12 online out of 30 fills the format with (12, 30).
            onlineTextView.setText(AppResources.formatString(R.string.live_main_online_user_num_fmt, onlineCount, totalCount));
        }
    }

    /**
     * Shows the members last handed to updateMembers again.
     */
    public void refresh() {
        // Before any updateMembers call, this passes a null list and zero counts.
        updateMembers(members, totalCount, onlineCount);
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.window) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setFullScreenStyle();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ccr_user_list_dialog, container, false);

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Makes the window full screen with a transparent background and dims what lies behind to
        // half.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawable(new ColorDrawable(AppResources.getColor3(R.color.transparent)));
                WindowManager.LayoutParams params = window.getAttributes();
                params.dimAmount = 0.5f;
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The views were already built in onCreateView, so nothing more happens here.
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View view) {
        view.findViewById(R.id.window).setOnClickListener(this);

        onlineTextView = view.findViewById(R.id.live_online_tv);
        membersRecycler = view.findViewById(R.id.members_rv);
        membersRecycler.setHasFixedSize(true);
        // Six members per row, spaced 5 dp apart after conversion to pixels for this screen.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 6);
        membersRecycler.setLayoutManager(gridLayoutManager);
        membersRecycler.addItemDecoration(new GridSpaceDecoration(UiUtils.dp2px(getActivity(), 5.0F), 0));
        adapter = new MemberListThumbAdapter();
        // Stable ids let the RecyclerView match items across setNewData calls instead of treating
        // every update as all-new.
        adapter.setHasStableIds(true);
        membersRecycler.setAdapter(adapter);
        adapter.setNewData(members);
        adapter.setShowOnlyOnline(showOnlyOnline);

        // The header uses the stored counts, which are both zero before updateMembers is called.
        onlineTextView.setText(AppResources.formatString(R.string.live_main_online_user_num_fmt, onlineCount, totalCount));
    }

    protected void setFullScreenStyle() {
        // Lollipop and later use the Material full-screen theme, older versions the device-default
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_NoActionBar_Fullscreen);
        } else {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        }
    }

}
