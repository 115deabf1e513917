package cn.soldalix.groups.ui.view.live;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import cn.soldalix.architecture.cloud_classroom.adpter.StageListAdapter;
import cn.soldalix.architecture.cloud_classroom.tools.ClassroomCallback;
import cn.soldalix.groups.live2.MeetingContext;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * The content area of a class's stage page. The page hands it the meeting, the class state, the
 * listener of the stage toggles and whether the user may change the stage.
 */
public class StageContentEntryPanel extends FrameLayout {

    public Object meetingContext;
    public Object stateProvider;
    public Object toggleListener;
    public boolean editable;

    public StageContentEntryPanel(Context context) {
        super(context);
    }

    public StageContentEntryPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private StageListAdapter adapter;

    /**
     * Shows the members in a two-column grid of stage items; the grid is built on first use.
     */
    public void setMembers(List<VideoMeetingInfo.MemberInfo2> members, BaseQuickAdapter.OnItemClickListener itemClickListener,
                           BaseQuickAdapter.OnItemChildClickListener itemChildClickListener) {
        if (adapter == null) {
            RecyclerView recyclerView = new RecyclerView(getContext());
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            adapter = new StageListAdapter();
            adapter.bindToRecyclerView(recyclerView);
        }
        if (meetingContext instanceof MeetingContext) {
            adapter.setItemListener((MeetingContext) meetingContext);
        }
        if (stateProvider instanceof ClassroomCallback.StateProvider) {
            adapter.setStageStatusProvider((ClassroomCallback.StateProvider) stateProvider);
        }
        if (toggleListener instanceof ClassroomCallback.ToggleListener) {
            adapter.setStageCameraListener((ClassroomCallback.ToggleListener) toggleListener);
        }
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemChildClickListener(itemChildClickListener);
        adapter.setNewData(members);
    }
}
