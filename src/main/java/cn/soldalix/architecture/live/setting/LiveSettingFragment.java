/*
 * Shows four live switches (speak, share, reply and member list) as check boxes. Each toggle the
 * user makes is written straight into the LiveActionSettings that setActionSettings was given, and
 * then the listener is told. That object is kept by reference, so any other holder of it sees the
 * change. The settings may arrive before or after the view: setActionSettings refreshes the boxes
 * only once they exist, and onViewCreated shows whatever was set earlier.
 */
package cn.soldalix.architecture.live.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;

/**
 * 直播中设置
 * <p>
 * The anchor's switches while the lesson runs: each change is written into the lesson's
 * {@link LiveActionSettings} and told to the listener, which sends it to the watchers.
 */
public class LiveSettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private LiveActionSettings actionSettings;
    private SettingChangeListener listener;
    /**
     * These stay null until onViewCreated runs, and speakCheck being set is taken to mean that all
     * four boxes exist.
     */
    private CheckBox speakCheck, shareCheck, replyCheck, userListCheck;

    public static LiveSettingFragment newInstance() {
        LiveSettingFragment fragment = new LiveSettingFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setActionSettings(LiveActionSettings actionSettings) {
        this.actionSettings = actionSettings;
        if (speakCheck != null) {
            showSettings();
        }
    }

    public void setSettingChangeListener(SettingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.live_setting_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        speakCheck = (CheckBox) view.findViewById(R.id.allow_speak_ckb);
        shareCheck = (CheckBox) view.findViewById(R.id.allow_share_ckb);
        replyCheck = (CheckBox) view.findViewById(R.id.allow_reply_ckb);
        userListCheck = (CheckBox) view.findViewById(R.id.show_user_list_ckb);
        showSettings();
    }

    /**
     * Sets the boxes without telling the listener.
     */
    private void showSettings() {
        // The listeners are detached while the boxes are set. A setChecked that changes a box
        // would otherwise fire onCheckedChanged and send the stored value back to the listener as
        // if the anchor had just changed it.
        CheckBox[] boxes = {speakCheck, shareCheck, replyCheck, userListCheck};
        for (CheckBox box : boxes) {
            box.setOnCheckedChangeListener(null);
        }
        // With no settings yet, the boxes keep the state the layout gave them, and their listeners
        // are still attached again below.
        if (actionSettings != null) {
            speakCheck.setChecked(actionSettings.allowSpeak);
            shareCheck.setChecked(actionSettings.allowShare);
            replyCheck.setChecked(actionSettings.allowReply);
            userListCheck.setChecked(actionSettings.showUserList);
        }
        for (CheckBox box : boxes) {
            box.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Without settings a toggle is ignored: nothing is stored and the listener hears nothing,
        // although the box stays toggled on screen.
        if (actionSettings == null) {
            return;
        }
        // The boxes are told apart by view id, and a box with any other id changes nothing.
        int id = buttonView.getId();
        if (id == R.id.allow_speak_ckb) {
            actionSettings.allowSpeak = isChecked;
            if (listener != null) {
                listener.onAllowSpeakChanged(isChecked);
            }
        } else if (id == R.id.allow_share_ckb) {
            actionSettings.allowShare = isChecked;
            if (listener != null) {
                listener.onAllowShareChanged(isChecked);
            }
        } else if (id == R.id.allow_reply_ckb) {
            actionSettings.allowReply = isChecked;
            if (listener != null) {
                listener.onAllowReplyChanged(isChecked);
            }
        } else if (id == R.id.show_user_list_ckb) {
            actionSettings.showUserList = isChecked;
            if (listener != null) {
                listener.onShowUserListChanged(isChecked);
            }
        }
    }

    public interface SettingChangeListener {
        void onAllowSpeakChanged(boolean isOn);

        void onAllowShareChanged(boolean isOn);

        void onAllowReplyChanged(boolean isOn);

        void onShowUserListChanged(boolean isOn);
    }
}
