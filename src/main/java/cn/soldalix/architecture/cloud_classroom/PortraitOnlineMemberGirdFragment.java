/*
 * Shows the grid of members on stage as a page of the portrait panel by handing host-set fields to
 * a StageContentEntryPanel. The host must assign meetingContext, stateProvider, toggleListener,
 * isEditable and both item listeners before the view is created, because bindPanel reads them once
 * from onViewCreated. Members are drawn 500 ms after binding, and only if the meeting context is
 * ready at that moment; nothing here loads them again later.
 */
package cn.soldalix.architecture.cloud_classroom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.cloud_classroom.tools.ClassroomCallback;
import cn.soldalix.architecture.cloud_classroom.dialog.FeaturesDialog;
import cn.soldalix.groups.R;
import cn.soldalix.groups.live2.MeetingContext;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.live.StageContentEntryPanel;
import cn.soldalix.groups.utils.FragmentName;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * 人员上台宫格界面
 */

@FragmentName("PortraitOnlineMemberGirdFragment")
public class PortraitOnlineMemberGirdFragment extends BaseFragment implements ClassroomCallback.Page {

    protected StageContentEntryPanel contentPanel;
    public ClassroomCallback.ToggleListener toggleListener;
    public boolean isEditable;
    public ClassroomCallback.StateProvider stateProvider;
    public FeaturesDialog.FeaturesListener featuresListener;
    public BaseQuickAdapter.OnItemClickListener itemClickListener;
    public BaseQuickAdapter.OnItemChildClickListener itemChildClickListener;
    public MeetingContext meetingContext;

    /**
     * Copies the current field values into the panel, so reassigning these fields afterwards does
     * not reach the panel.
     */
    private void bindPanel() {
        contentPanel = (StageContentEntryPanel) findViewByIdSafe(R.id.page_content_panel);
        contentPanel.meetingContext = meetingContext;
        contentPanel.stateProvider = stateProvider;
        contentPanel.toggleListener = toggleListener;
        contentPanel.editable = isEditable;
        loadMembersDelayed();
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_portrait_online_member_gird;
    }

    public static PortraitOnlineMemberGirdFragment newInstance() {
        Bundle args = new Bundle();
        PortraitOnlineMemberGirdFragment fragment = new PortraitOnlineMemberGirdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public interface MemberGirdCallback {

    }

    /**
     * Returns at once when the fragment is not attached. Otherwise it posts a load 500 ms later on
     * the panel. stateProvider must be non-null whenever the context is ready, since its isAllowed
     * result is passed to the member sort.
     */
    protected void loadMembersDelayed() {
        if (!isAdded()) {
            return;
        }
        contentPanel.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the context is missing or not ready when the runnable fires, the grid is left
                // as it was, and no retry is scheduled.
                if (meetingContext != null && meetingContext.isReady()) {
                    List<VideoMeetingInfo.MemberInfo2> drawList =  meetingContext.getLiveUtil().getSortedMembers(stateProvider.isAllowed());
                    contentPanel.setMembers(drawList, itemClickListener, itemChildClickListener);
                }
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindPanel();
    }

    /**
     * Shows this page of the portrait panel.
     */
    public void showPanel() {
        // Does nothing before the view is created or after it is destroyed.
        View view = getView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides this page of the portrait panel; its state stays.
     */
    public void hidePanel() {
        View view = getView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
