/*
 * Shows a full-screen, dimmed panel for one classroom member: avatar, name, and controls for
 * stage, microphone, camera, anchor role and front/back camera. The host passes the member,
 * whether the viewer is the owner and whether mics are locked through setUserInfo, and may call
 * refresh later. Both redraw only while the fragment is added, and onViewCreated draws whatever
 * was stored before the view existed. Each tap becomes a FeaturesListener call carrying the
 * requested new state, gated on canOperate. classroomCallback must be set before a member is
 * drawn, because refreshUserInfo calls it without a null check.
 */
package cn.soldalix.architecture.cloud_classroom.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.cloud_classroom.tools.ClassroomCallback;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.ClickUtils;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ViewUtil;

/**
 * CCR成员操作
 */
public class FeaturesDialog extends DialogFragment implements View.OnClickListener {

    /**
     * The host implements these callbacks. canOperate is asked before every action, and the
     * boolean passed to each setter or to switchCamera is the negation of the member's current
     * state.
     */
    public interface FeaturesListener {
        boolean canOperate();

        void toggleStage(VideoMeetingInfo.MemberInfo2 info);

        void switchCamera(VideoMeetingInfo.MemberInfo2 info, boolean isSelected);

        void setAnchor(VideoMeetingInfo.MemberInfo2 info, boolean isSelected);

        void setMic(VideoMeetingInfo.MemberInfo2 info, boolean isSelected);

        void setCamera(VideoMeetingInfo.MemberInfo2 info, boolean isSelected);
    }

    public FeaturesListener listener;
    public ClassroomCallback classroomCallback;

    /**
     * The arguments bundle stays empty; member data arrives through setUserInfo instead.
     */
    public static FeaturesDialog newInstance() {
        Bundle args = new Bundle();
        FeaturesDialog fragment = new FeaturesDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private ImageView avatarView;
    private ImageView switchCameraView;
    private TextView userNameView;
    private LinearLayout btnLayout;

    private LinearLayout stateItem;
    private TextView stageStateView;

    private LinearLayout micItem;
    private TextView micTextView;
    private ImageView micImageView;

    private LinearLayout cameraItem;
    private TextView cameraTextView;
    private ImageView cameraImageView;

    private LinearLayout anchorItem;
    private ImageView anchorImageView;

    /**
     * Stays null until setUserInfo is called, and while it is null refreshUserInfo draws nothing.
     */
    private VideoMeetingInfo.MemberInfo2 userInfo;
    /**
     * Together with isMicLocked, this decides which controls appear and which mic label is used.
     */
    private boolean isOwner;
    private boolean isMicLocked;
    private int radiusRes;

    /**
     * 如果不在页面了，就返回
     */
    public void refresh() {
        if (!isAdded()) {
            return;
        }
        refreshUserInfo();
    }

    /**
     * 设置成员信息
     */
    public void setUserInfo(VideoMeetingInfo.MemberInfo2 info,
                            boolean isOwner,
                            boolean isMicLocked) {
        // These are stored before the isAdded check, so a call made before the view exists is
        // still drawn later by onViewCreated.
        this.userInfo = info;
        this.isOwner = isOwner;
        this.isMicLocked = isMicLocked;

        if (!isAdded()) {
            return;
        }
        refreshUserInfo();
    }

    /**
     * Fills the name, avatar and control rows from userInfo, then hands the icons and labels to
     * updateControls.
     */
    private void refreshUserInfo() {
        if (userInfo != null) {
            userNameView.setText(StringUtils.toDisplayText(userInfo.userName));
            ViewUtil.setShown(userNameView, true);

            // Stage states only count in an interactive room when the viewer is the owner. When
            // isOwner is false, both flags below are false whatever the member's state.
            boolean isTeaching = classroomCallback.isInteractive() && isOwner;

            // 是否在连麦
            boolean isConnectingStage = isTeaching && userInfo.isConnectingStage();
            // 是否在上麦
            boolean isPlaceOnStage = isTeaching && userInfo.isPlaceOnStage();

            // Connecting is tested first, so it wins when both flags are true. Either state hides
            // the button row and shows the single state item in its place.
            if (isConnectingStage) {
                ViewUtil.setVisible(stateItem);
                ViewUtil.setGoneQuiet(btnLayout);
                stageStateView.setText(R.string.ccr_connect_stage_mic);
            } else if (isPlaceOnStage) {
                ViewUtil.setVisible(stateItem);
                ViewUtil.setGoneQuiet(btnLayout);
                stageStateView.setText(R.string.ccr_init_conn_stage);
            } else {
                ViewUtil.setGoneQuiet(stateItem);
                // For example, owner false with mic locked gives isTeaching false, yet the row is
                // shown because of the lock. An owner in a non-interactive room with no lock gets
                // no row.
                ViewUtil.setShown(btnLayout, isTeaching || isMicLocked);
            }

            ImageLoader.loadWithErrorRes(getActivity(), avatarView, userInfo.avatar, R.drawable.white);
            userNameView.setBackgroundResource(R.color.transparent_60);

            // Only non-owners see the anchor control, and only while mics are locked; an owner
            // never sees it, whatever the lock.
            ViewUtil.setShown(anchorItem, !isOwner && isMicLocked);

            updateControls();
        }
    }

    /**
     * Reads userInfo without a null check, so it is reached only from refreshUserInfo after that
     * check.
     */
    private void updateControls() {
        boolean isOpenCamera = userInfo.isCameraOpen();
        // The front/back switch appears only when the member's camera is on and the viewer is the
        // owner.
        ViewUtil.setShown(switchCameraView, isOpenCamera && isOwner);

        // A non-owner under a mic lock gets a different label from everyone else; the icon below
        // follows the member's actual mic state either way.
        if (isMicLocked && !isOwner) {
            micTextView.setText(R.string.ccr_close_mic);
        } else {
            micTextView.setText(R.string.ccr_self_close_mic);
        }

        micImageView.setImageResource(userInfo.isMicOpen()
                ? R.drawable.ic_ccr_big_mic_open2
                : R.drawable.ic_ccr_big_mic_close2);

        cameraTextView.setText(R.string.ccr_open_mirror);
        cameraImageView.setImageResource(isOpenCamera
                ? R.drawable.ic_ccr_big_open_camera2 : R.drawable.ic_ccr_big_close_camera2);

        anchorImageView.setImageResource(userInfo.isAnchor()
                ? R.drawable.ic_ccr_grant_anchor_open
                : R.drawable.ic_ccr_grant_anchor_close
        );
    }

    @Override
    public void onClick(View v) {
        // Ignores a tap on the same view that ClickUtils reports as a repeat within 500 ms.
        if (ClickUtils.isRepeatClick(v, 500)) {
            return;
        }

        int viewId = v.getId();
        if (viewId == R.id.window) {
            dismissAllowingStateLoss();
        } else if (viewId == R.id.mic_item) {
            // The item is disabled only while the listener runs and is re-enabled even when
            // canOperate refuses, so a refused tap leaves it usable.
            v.setEnabled(false);
            // 切换麦克风
            if (listener != null && listener.canOperate()) {
                // Asks for the opposite of the current mic state. The icon is not touched here and
                // follows the next refresh.
                listener.setMic(userInfo, !userInfo.isMicOpen());
            }
            v.setEnabled(true);
        } else if (viewId == R.id.camera_item) {
            v.setEnabled(false);
            // 切换摄像头
            if (listener != null && listener.canOperate()) {
                listener.setCamera(userInfo, !userInfo.isCameraOpen());
            }
            v.setEnabled(true);
        }
        else if (viewId == R.id.anchor_item) {
            v.setEnabled(false);
            // 切换主播
            if (listener != null && listener.canOperate()) {
                listener.setAnchor(userInfo, !userInfo.isAnchor());
                // The icon is redrawn from userInfo.isAnchor() right after the call, so it
                // reflects the new role only once userInfo itself has changed.
                anchorImageView.setImageResource(userInfo.isAnchor()
                        ? R.drawable.ic_ccr_grant_anchor_open
                        : R.drawable.ic_ccr_grant_anchor_close
                );
            }
            v.setEnabled(true);
        } else if (viewId == R.id.state_item) {
            v.setEnabled(false);

            // Both stage states call the same toggleStage after switching the label to the other
            // state's text. A member in neither state makes the tap do nothing.
            if (userInfo.isConnectingStage()) {
                // 断开
                if (listener != null && listener.canOperate()) {
                    stageStateView.setText(R.string.ccr_init_conn_stage);
                    listener.toggleStage(userInfo);
                }
                v.setEnabled(true);
            } else if (userInfo.isPlaceOnStage()) {
                // 连麦
                if (listener != null && listener.canOperate()) {
                    stageStateView.setText(R.string.ccr_connect_stage_mic);
                    listener.toggleStage(userInfo);
                }
                v.setEnabled(true);
            } else {
                v.setEnabled(true);
            }
        } else if (viewId == R.id.switch_camera_img) {
            v.setEnabled(false);
            // 前后摄像头切换
            if (listener != null && listener.canOperate()) {
                // Flips the stored facing and passes it to the listener, then writes it back to
                // userInfo so the next tap flips from the new value, and closes the dialog.
                boolean isSelectedFront = !userInfo.mMateUiStatus.isSelectedFront;
                listener.switchCamera(userInfo, isSelectedFront);
                userInfo.mMateUiStatus.isSelectedFront = isSelectedFront;
                dismissAllowingStateLoss();
            }
            v.setEnabled(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, and onCreate comes before that step.
        setFullScreenStyle();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ccr_features_dialog_fragment, container, false);

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stretches the window to full screen with a transparent background and dims whatever lies
        // behind it to half.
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
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Draws any member that setUserInfo stored before the view existed.
        refreshUserInfo();
    }

    private void initViews(View view) {
        // Tapping the outer window area closes the dialog through onClick.
        view.findViewById(R.id.window).setOnClickListener(this);

        radiusRes = R.dimen.dp_6;
        view.findViewById(R.id.inner_window);
        AppResources.getDimensionPixelOffset(radiusRes);

        avatarView = view.findViewById(R.id.user_avatar);
        switchCameraView = view.findViewById(R.id.switch_camera_img);
        switchCameraView.setOnClickListener(this);
        userNameView = view.findViewById(R.id.user_name_tv);
        btnLayout = view.findViewById(R.id.btn_layout);

        stateItem = view.findViewById(R.id.state_item);
        stateItem.setOnClickListener(this);
        stageStateView = view.findViewById(R.id.stage_state_item_tv);

        micItem = view.findViewById(R.id.mic_item);
        micItem.setOnClickListener(this);
        micTextView = view.findViewById(R.id.mic_item_tv);
        micImageView = view.findViewById(R.id.mic_item_img);

        cameraItem = view.findViewById(R.id.camera_item);
        cameraItem.setOnClickListener(this);
        cameraTextView = view.findViewById(R.id.camera_item_tv);
        cameraImageView = view.findViewById(R.id.camera_item_img);

        anchorItem = view.findViewById(R.id.anchor_item);
        anchorItem.setOnClickListener(this);
        TextView anchorTextView = view.findViewById(R.id.anchor_item_tv);
        anchorImageView = view.findViewById(R.id.anchor_item_img);
    }

    /**
     * Lollipop and later use the Material full-screen theme, older versions the device-default
     * one, both without a title.
     */
    protected void setFullScreenStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_NoActionBar_Fullscreen);
        } else {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        }
    }

    /**
     * Returns the member last given to setUserInfo, or null before any call.
     */
    public VideoMeetingInfo.MemberInfo2 getUserInfo() {
        return userInfo;
    }
}
