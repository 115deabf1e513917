/*
 * Edits the switches of a live lesson before it is published. startForResult puts the settings,
 * the path and the cover path into the intent, and onCreate reads them back from the activity's
 * intent, with every switch on when no settings came. Each box toggle writes straight into that
 * object. The title's check button sends the settings and the path both as a local broadcast and
 * as the activity result. The cover path is read in but is put in neither.
 */
package cn.soldalix.architecture.live.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * 直播发布设置
 * <p>
 * The switches of a live lesson before it is published. Confirming hands the settings (and the
 * lesson's path) back to the publish screen through the local broadcast
 * {@link #ACTION_CONFIG_UPDATE}, and with the screen's result.
 */
@FragmentName("PublishLiveSettingsFragment")
public class PublishLiveSettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Receivers registered with LocalBroadcastManager for this action get the edited settings
     * under "data" and the path under "path".
     */
    public static final String ACTION_CONFIG_UPDATE = "cn.soldalix.school.action.LIVE_SETTINGS_CONFIG_UPDATE";

    protected LiveActionSettings mActionSettings;
    protected String mPath;
    protected String mCoverPath;
    protected CheckBox speakCheckBox, replyCheckBox, shareCheckBox, memberListCheckBox, replayCheckBox;

    public static void startForResult(Fragment fragment, LiveActionSettings settings, String path, String coverPath, int requestCode) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), PublishLiveSettingsFragment.class);
        intent.putExtra("data", settings);
        intent.putExtra("path", path);
        intent.putExtra("cover_path", coverPath);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.publish_live_settings;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // The settings arrive serialized through the intent, so the caller sees the edits only
        // through the broadcast or the result, not in its own instance.
        mActionSettings = (LiveActionSettings) intent.getSerializableExtra("data");
        // With no settings passed, the five switches start on, while HD, the invite code and the
        // required person info keep their defaults.
        if (mActionSettings == null) {
            mActionSettings = new LiveActionSettings(true);
        }
        mPath = intent.getStringExtra("path");
        mCoverPath = intent.getStringExtra("cover_path");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.publish_live_setting);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        // Each box starts at its stored value. The id given here is the one onCheckedChanged later
        // finds in the box's tag.
        speakCheckBox = UIAction.setCheckBoxItem(view, R.id.item_member_speak_ckb, R.string.live_setting_allow_speak, mActionSettings.allowSpeak, this);
        replyCheckBox = UIAction.setCheckBoxItem(view, R.id.item_member_comment_ckb, R.string.live_setting_allow_reply, mActionSettings.allowReply, this);
        shareCheckBox = UIAction.setCheckBoxItem(view, R.id.item_member_share_ckb, R.string.live_setting_allow_share, mActionSettings.allowShare, this);
        memberListCheckBox = UIAction.setCheckBoxItem(view, R.id.item_member_list_ckb, R.string.live_setting_show_user_list, mActionSettings.showUserList, this);
        replayCheckBox = UIAction.setCheckBoxItem(view, R.id.item_replay_ckb, R.string.live_setting_show_recording, mActionSettings.showRecording, this);
    }

    /**
     * The box's tag holds its row's id (set by setCheckBoxItem).
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Object tag = buttonView.getTag(R.id.tag_id);
        // A box without an Integer tag is ignored, and its toggle is not stored.
        if (!(tag instanceof Integer)) {
            return;
        }
        int itemId = (Integer) tag;
        if (itemId == R.id.item_member_speak_ckb) {
            mActionSettings.allowSpeak = isChecked;
        } else if (itemId == R.id.item_member_comment_ckb) {
            mActionSettings.allowReply = isChecked;
        } else if (itemId == R.id.item_member_share_ckb) {
            mActionSettings.allowShare = isChecked;
        } else if (itemId == R.id.item_member_list_ckb) {
            mActionSettings.showUserList = isChecked;
        } else if (itemId == R.id.item_replay_ckb) {
            mActionSettings.showRecording = isChecked;
        }
    }

    @Override
    public void onClick(View v) {
        // The broadcast and the result carry the same settings and path. A publish screen
        // therefore gets them whether it listens for the broadcast or reads the result, and it may
        // receive both.
        if (v.getId() == R.id.title_right_img_btn) {
            Intent update = new Intent(ACTION_CONFIG_UPDATE);
            update.putExtra("data", mActionSettings);
            update.putExtra("path", mPath);
            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(update);
            Intent result = new Intent();
            result.putExtra("data", mActionSettings);
            result.putExtra("path", mPath);
            finishWithResult(result);
        } else {
            // A click on any other view goes to BaseFragment's handling.
            super.onClick(v);
        }
    }
}
