/*
 * Reuses the live-publishing settings screen for a cloud classroom. startSettings puts the
 * settings object, a path and a cover path into an intent and launches it for a result. Once the
 * parent has built the view, onViewCreated changes the title, hides the member-list, member-share
 * and replay rows, and relabels the comment row as the interactive switch bound to allowReply.
 */
package cn.soldalix.architecture.cloud_classroom.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;

import cn.soldalix.architecture.live.setting.LiveActionSettings;
import cn.soldalix.architecture.live.setting.PublishLiveSettingsFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

@FragmentName("PublishCloudClassroomSettingsFragment")
public class PublishCloudClassroomSettingsFragment extends PublishLiveSettingsFragment {

    /**
     * The caller fragment must be attached, because getActivity() supplies the context. The result
     * comes back to that fragment with the given requestCode.
     */
    public static void startSettings(Fragment fragment, LiveActionSettings settings, String path, String coverPath, int requestCode) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), PublishCloudClassroomSettingsFragment.class);
        intent.putExtra("data", settings);
        intent.putExtra("path", path);
        intent.putExtra("cover_path", coverPath);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The parent's setup runs first, so the title, hidden rows and rebound checkbox below
        // override what it applied to the same views.
        super.onViewCreated(view, savedInstanceState);

        showTitle(R.string.publish_cloud_class_room_setting);
        ViewUtil.setGoneQuiet(view.findViewById(R.id.item_member_list_ckb));
        ViewUtil.setGoneQuiet(view.findViewById(R.id.item_member_share_ckb));
        ViewUtil.setGoneQuiet(view.findViewById(R.id.item_replay_ckb));

        // This replaces replyCheckBox with the interactive row. Its starting state comes from
        // mActionSettings.allowReply, and toggles go to this fragment as the change listener, so
        // this class must be an OnCheckedChangeListener for the cast to hold.
        replyCheckBox = UIAction.setCheckBoxItem(view, R.id.item_member_comment_ckb, R.string.publish_cloud_class_room_interactive, mActionSettings.allowReply, (CompoundButton.OnCheckedChangeListener) this);
    }
}
