/*
 * Extends the settings dialog with reply and speak switches. When one is flipped, the choice is
 * written into the shared actionSettings and sent as a join notice through classroomController.
 * The base class builds the views and handles the HD switch, while this class attaches the two
 * listeners only after the saved states are applied.
 */
package cn.soldalix.architecture.cloud_classroom.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import cn.soldalix.architecture.cloud_classroom.CloudClassroomAnchorFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.utils.ViewUtil;

/**
 * 互动设置
 */
public class InteractiveSettingsDialog extends MoreSettingsDialog implements View.OnClickListener{
    public static InteractiveSettingsDialog newInstance() {
        Bundle args = new Bundle();
        InteractiveSettingsDialog fragment = new InteractiveSettingsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be set for the switches to take effect; while it is null, or MQTT is disconnected,
     * every flip is reverted.
     */
    public CloudClassroomAnchorFragment classroomController;

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        ViewUtil.setVisible(interactiveItem);
        ViewUtil.setVisible(speakItem);

        // The checks are set before the listeners are attached, so restoring the saved state does
        // not fire onCheckedChanged and send a notice.
        interactiveCheck.setChecked(actionSettings.allowReply);
        speakCheck.setChecked(actionSettings.allowSpeak);

        interactiveCheck.setOnCheckedChangeListener(this);
        speakCheck.setOnCheckedChangeListener(this);
    }

    /**
     * Left empty so the base initViews does not attach listeners before the saved check states are
     * applied.
     */
    @Override
    protected void setupCheckListeners() {
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Lets the base class handle the HD switch first; for these two switches it changes
        // nothing.
        super.onCheckedChanged(button, isChecked);

        int viewId = button.getId();
        if (viewId == R.id.ccr_interactive_on) {
            // With no controller or no MQTT connection, actionSettings is left as it was, the check
            // is set back to it and no notice is sent.
            if (classroomController == null || classroomController.isMqttDisconnected()) {
                button.setChecked(actionSettings.allowReply);
                return;
            }

            actionSettings.allowReply = isChecked;
            // The controller builds the notice with the given type code, and only allowReply is
            // filled in here.
            VideoMeetingInfo.JoinNotice ccrJoinInfo = classroomController.newClientInfo(10);
            ccrJoinInfo.allowReply = isChecked;
            classroomController.sendNotice(ccrJoinInfo);
        } else if (viewId == R.id.ccr_member_speak_on) {
            if (classroomController == null || classroomController.isMqttDisconnected()) {
                button.setChecked(actionSettings.allowSpeak);
                return;
            }

            actionSettings.allowSpeak = isChecked;
            VideoMeetingInfo.JoinNotice ccrJoinInfo = classroomController.newClientInfo(15);
            ccrJoinInfo.allowSpeak = isChecked;
            classroomController.sendNotice(ccrJoinInfo);
        }
    }
}
