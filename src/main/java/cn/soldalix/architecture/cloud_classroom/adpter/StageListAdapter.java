/*
 * Binds stage members into a grid of fixed-size cells. A cell shows either a scaled snapshot of a
 * doodle board or a member's live video view, which is moved into the cell from the live member
 * manager's map. New lists arrive through setNewDiffData, which either replaces the data outright
 * or diffs it with StageDiffCallback and dispatches through AdapterUpdateCallback. After every
 * update the adapter stores a UI-status snapshot on each new item, which StageDiffCallback reads
 * next time to choose between a full convert and a payload-only convertPayloads. setItemWidth and
 * setItemHeight clear the data on a size change, so the following update rebinds every cell at the
 * new size.
 */
package cn.soldalix.architecture.cloud_classroom.adpter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.soldalix.architecture.cloud_classroom.CcrDoodleViewBlock;
import cn.soldalix.architecture.cloud_classroom.tools.ClassroomCallback;
import cn.soldalix.groups.R;
import cn.soldalix.groups.live2.MeetingContext;
import cn.soldalix.groups.logic.VideoMeetingManager;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.trtc_live.util.LiveMemberManager;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.utils.ConfigUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ParcelUtil;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.diff.BaseQuickDiffCallback;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * 发言区成员列表的Adapter
 */
public class StageListAdapter extends SimpleAdapter<VideoMeetingInfo.MemberInfo2> {

    /**
     * Used only in log messages.
     */
    private String sessionId;
    /**
     * Also read as a ClassroomCallback in convert; until it is set and reports ready, no video is
     * bound.
     */
    private MeetingContext controller;

    /**
     * -1 until setItemWidth is called; the doodle snapshot is skipped while either size is not
     * positive.
     */
    private int itemWidth = -1;
    private int itemHeight;

    /**
     * When false, the stage-apply overlay stays hidden even for applying members.
     */
    public boolean notifyEnabled;

    private ClassroomCallback.ToggleListener stageCameraListener;

    /**
     * A null provider counts as allowed.
     */
    private ClassroomCallback.StateProvider stageStatusProvider;

    public StageListAdapter() {
        super(R.layout.item_stage_online_member_gird);
    }

    @Override
    public void setNewDiffData(@NonNull BaseQuickDiffCallback<VideoMeetingInfo.MemberInfo2> diffCallback) {
        // There is nothing to diff against when the empty view shows or either list is empty, so
        // the data is set directly. After a size change has cleared the data, this path rebinds
        // everything.
        if (getEmptyViewCount() == 1 || getData().isEmpty() || diffCallback.getNewList().isEmpty()) {
            setNewData(diffCallback.getNewList());
            updateMateUiStatus(diffCallback);
        } else {
            // The current rows are copied because getData() is cleared below, while the diff must
            // compare against the rows shown now.
            diffCallback.setOldList(new ArrayList<>(getData()));
            // Move detection is off, so reordered items reach the adapter as removals plus
            // insertions.
            android.support.v7.util.DiffUtil.DiffResult diffResult = android.support.v7.util.DiffUtil.calculateDiff(diffCallback, false);
            if (!getData().isEmpty()) {
                getData().clear();
            }
            // The backing list is replaced in place before dispatch, so rebinds triggered by the
            // notifications read the new items.
            getData().addAll(diffCallback.getNewList());
            diffResult.dispatchUpdatesTo(new AdapterUpdateCallback(this));

            // If RecyclerView is mid-layout, another layout pass is requested so the dispatched
            // changes get laid out.
            if (getRecyclerView() != null && getRecyclerView().isComputingLayout()) {
                getRecyclerView().requestLayout();
            }
            // The snapshots are taken after dispatch so the next diff compares against what was
            // just shown.
            updateMateUiStatus(diffCallback);
        }
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setItemHeight(int itemHeight) {
        // On a size change, existing cells are dropped and the view is told to redraw. The next
        // setNewDiffData then goes through the direct setNewData path and rebinds every cell at
        // the new height.
        if (this.itemHeight != itemHeight) {
            if (!getData().isEmpty()) {
                getData().clear();
                notifyDataSetChanged();
            }
        }
        this.itemHeight = itemHeight;
    }

    public void setItemWidth(int width) {
        if (this.itemWidth != width) {
            if (!getData().isEmpty()) {
                getData().clear();
                notifyDataSetChanged();
            }
        }
        this.itemWidth = width;
    }

    private void updateVisualizer(final BaseRVHolderWrapper holderWrapper,
                                  VideoMeetingInfo.MemberInfo2 memberInfo2) {
        final ImageView visualizerView = holderWrapper.getView(R.id.visualizer_view);
        // The image reflects isSpeaking at bind time; convertPayloads calls this again when
        // StageDiffCallback reports payload 1.
        visualizerView.setImageResource(memberInfo2.isSpeaking() ? R.drawable.ic_ccr_visualizer_height : R.drawable.ic_ccr_visualizer_normal);
        ViewUtil.setVisibleOrGone(visualizerView, true);
    }

    public void setItemListener(MeetingContext controller) {
        this.controller = controller;
    }

    public void setStageStatusProvider(ClassroomCallback.StateProvider stageStatusProvider) {
        this.stageStatusProvider = stageStatusProvider;
    }

    public void setStageCameraListener(ClassroomCallback.ToggleListener stageCameraListener) {
        this.stageCameraListener = stageCameraListener;
    }

    @Override
    protected void convert(BaseRVHolderWrapper holderWrapper, VideoMeetingInfo.MemberInfo2 item) {
        super.convert(holderWrapper, item);
        // This is the full bind path, reached on a new list or when StageDiffCallback returns a
        // null payload.
        log("Item刷新：convert id:" + sessionId + " name:" + item.userName + " clientId: " + item.clientId);
        View videoParentParent = holderWrapper.getView(R.id.item_content_container);
        ViewGroup.LayoutParams videoParentLp = videoParentParent.getLayoutParams();
        // Every cell takes the adapter's current width and height, not the layout's own size.
        videoParentLp.width = itemWidth;
        videoParentLp.height = itemHeight;
        videoParentParent.setLayoutParams(videoParentLp);

        ImageView imageView = holderWrapper.getView(R.id.user_avatar);
        ImageLoader.loadImage(holderWrapper.itemView.getContext(), imageView, item.avatar, R.drawable.white);
        // The overlay needs both the adapter flag and the member's applying state.
        holderWrapper.setVisible(R.id.land_stage_notify_layout, notifyEnabled && item.isStageApplying());
        holderWrapper.addOnClickListener(R.id.land_agree_stage_img);
        holderWrapper.addOnClickListener(R.id.land_refuse_stage_img);

        final RelativeLayout viewContainer = holderWrapper.getView(R.id.video_view_container);
        // When the provider forbids the stage, neither board nor video is bound, and children
        // already in the container are left untouched.
        if (stageStatusProvider != null && !stageStatusProvider.isAllowed()) {
            ViewUtil.setVisibleOrGone(holderWrapper.getView(R.id.visualizer_view), false);
            holderWrapper.setVisible(R.id.video_loading_parent, false);
        } else {
            // Board items replace whatever the recycled cell held with a fresh ImageView, and the
            // method returns before the video logic runs.
            if (item.isDoodleBoard()) {
                final ImageView stageImg;
                ViewUtil.setVisibleOrGone(holderWrapper.getView(R.id.visualizer_view), false);
                viewContainer.removeAllViews();
                stageImg = new ImageView(holderWrapper.itemView.getContext());
                stageImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // The cast requires that any item reporting isDoodleBoard is a SharedContentInfo.
                VideoMeetingInfo.SharedContentInfo sharedContentInfo = (VideoMeetingInfo.SharedContentInfo) item;
                WeakReference<CcrDoodleViewBlock> mCcrDoodleViewBlock = sharedContentInfo.mCcrDoodleViewBlock;
                if (mCcrDoodleViewBlock != null) {
                    final CcrDoodleViewBlock doodleViewBlock = mCcrDoodleViewBlock.get();
                    if (doodleViewBlock != null) {
                        stageImg.setBackgroundColor(Color.parseColor(doodleViewBlock.getBackgroundColor()));
                        // 延迟截取黑板内容，按Item尺寸缩放后显示
                        doodleViewBlock.getDoodleView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (itemWidth > 0 && itemHeight > 0) {
                                    Bitmap bitmap = doodleViewBlock.getDoodleView().getBitmap();
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        Bitmap scaleBitmap  = Bitmap.createScaledBitmap(bitmap, itemWidth, itemHeight, false);
                                        if (scaleBitmap != null) {
                                            stageImg.setImageBitmap(scaleBitmap);
                                        }
                                    }
                                }
                            }
                        }, 30);
                    }
                }

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                viewContainer.addView(stageImg, lp);
                holderWrapper.setVisible(R.id.video_loading_parent, false);
                return;
            }
            updateVisualizer(holderWrapper, item);

            // This clears ImageViews that a board bind may have left when this cell is recycled
            // for a member.
            for (int i = 0; i < viewContainer.getChildCount(); ++i) {
                if (viewContainer.getChildAt(i) instanceof ImageView) {
                    viewContainer.removeViewAt(i);
                }
            }
            ClassroomCallback classroomCallback = controller;
            if (classroomCallback != null && classroomCallback.isReady()) {
                LiveMemberManager liveUtil = controller.getLiveUtil();
                // The member is this device's own user when its clientId matches the id that
                // VideoMeetingManager builds for it.
                boolean isSelf = ConfigUtils.ConfigChecker.isEqual(item.clientId, VideoMeetingManager.buildTrtcUserId());
                if (item.mMateUiStatus.camera) {
                    holderWrapper.setVisible(R.id.video_loading_parent, true);
                    // 视频开启
                    final TXCloudVideoView videoView = (TXCloudVideoView) liveUtil.getVideoViews().get(item.clientId);
                    if (videoView != null) {
                        if (isSelf) {
                            controller.getMeetingSession().setVideoState(1);
                        }

                        videoView.getUserId();

                        ViewParent parent = videoView.getParent();
                        // A video view can belong to only one parent, so it is detached from any
                        // other cell or container before being added here.
                        if (parent != viewContainer && parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(videoView);
                            log("Item刷新：convert: removeView  id:" + sessionId + " name:" + item.userName);
                            parent = null;
                        }
                        // A null parent means the view is attached now. A view already in this
                        // container is only redrawn.
                        if (parent == null) {
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            viewContainer.addView(videoView, lp);
                            log("Item刷新： addView id:" + sessionId + " name:" + item.userName);

                        } else if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).invalidate();
                            log("Item刷新： invalidate id:" + sessionId + " name:" + item.userName);
                        }

                        holderWrapper.setVisible(R.id.video_loading_parent, false);

                        if (isSelf) {
                            // This is posted to the item view's queue, so the listener runs after
                            // the current bind pass has finished.
                            holderWrapper.itemView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (stageCameraListener != null) {
                                        stageCameraListener.onEnabledChanged(true);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    holderWrapper.setVisible(R.id.video_loading_parent, false);
                    // The loop walks backwards so that removing a child does not shift the indices
                    // still to be checked.
                    for (int i = viewContainer.getChildCount() - 1; i >= 0; --i) {
                        if (viewContainer.getChildAt(i) instanceof TXCloudVideoView) {
                            viewContainer.removeViewAt(i);
                        }
                    }
                    if (isSelf && stageCameraListener != null) {
                        stageCameraListener.onEnabledChanged(false);
                    }
                }
            }
        }
    }

    @Override
    protected void convertPayloads(@NonNull BaseRVHolderWrapper holderWrapper, VideoMeetingInfo.MemberInfo2 item, @NonNull List<Object> payloads) {
        super.convertPayloads(holderWrapper, item, payloads);
        // Payloads are the Integers from StageDiffCallback.getChangePayload, so the unchecked cast
        // holds for them. Several payloads can arrive together when changes merge before a bind.
        for (Integer payloadValue : (List<Integer>) (List) payloads) {
            int payload = payloadValue;
            log("局部刷新： convertPayloads id:" + sessionId + " name:" + item.userName + " payload:" + payload);
            // Only 1, a mic change, does extra work here: it refreshes the visualizer without
            // rebinding video.
            if (payload == 1) {
                // 更新SoundVisualizer的图片
                updateVisualizer(holderWrapper, item);
            }
        }
    }

    /**
     * 保存当前MateUiStatus的副本，供下次比较差异使用
     *
     * @param diffCallback 新数据的差异回调
     */
    private void updateMateUiStatus(@NonNull BaseQuickDiffCallback<VideoMeetingInfo.MemberInfo2> diffCallback) {
        // It runs over the new list, so each item that stays on screen carries the status it was
        // last shown with into StageDiffCallback's next comparison.
        for(ListIterator<VideoMeetingInfo.MemberInfo2> it = diffCallback.getNewList().listIterator(); it.hasNext();){
            final VideoMeetingInfo.MemberInfo2 m = it.next();
            // The value kept is the result of ParcelUtil.copy applied with the MateUiStatus
            // CREATOR, stored separately from mMateUiStatus on the same member.
            m.mOldMateUiStatus = ParcelUtil.copy(m.mMateUiStatus, VideoMeetingInfo.MateUiStatus.CREATOR);
        }
    }

    public void log(String msg) {
        FileLogger.debug("MLIVE_ListAdapter", msg);
    }
}
