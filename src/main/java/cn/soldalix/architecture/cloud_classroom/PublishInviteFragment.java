/*
 * Edits a LiveActionSettings object that comes from the hosting activity's intent, or defaults
 * when that is absent. The screen shows the invite code and the person-info checkbox. On the
 * title's OK button it writes both values back into the same object, sends that object in a local
 * broadcast, and returns it as the result. onCreate must fill mActionSettings before onViewCreated
 * reads it.
 */
package cn.soldalix.architecture.cloud_classroom;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.soldalix.architecture.live.setting.LiveActionSettings;
import cn.soldalix.architecture.live.setting.PublishLiveSettingsFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * The invite settings of a cloud classroom published by invitation: its invite code and whether
 * joiners give their details. The settings come in and go back as the "data" extra, and are also
 * broadcast as a live settings update, as the live settings page does.
 */
@FragmentName("PublishInviteFragment")
public class PublishInviteFragment extends BaseFragment {

    /**
     * A single object is edited in place, and both the broadcast and the result carry it.
     */
    private LiveActionSettings mActionSettings;
    private EditText codeEdit;
    private CheckBox personInfoCheckBox;

    public static void startForResult(Fragment fragment, LiveActionSettings settings, int requestCode) {
        // onCreate reads the "data" extra from the activity's intent, and the result is delivered
        // to the given fragment under requestCode.
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), PublishInviteFragment.class);
        intent.putExtra("data", settings);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.publish_invite_settings;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings are read from the activity's intent, where startForResult put them, and not
        // from the fragment's arguments.
        mActionSettings = (LiveActionSettings) getActivity().getIntent().getSerializableExtra("data");
        if (mActionSettings == null) {
            // Opened without settings, the screen starts from the defaults of
            // LiveActionSettings(true).
            mActionSettings = new LiveActionSettings(true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.publish_cloud_class_room_invite_title);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        codeEdit = (EditText) view.findViewById(R.id.invite_code_edit);
        codeEdit.setText(mActionSettings.inviteCode);
        // The checkbox is set from requiredPersonInfo and kept so that onClick can read it.
        personInfoCheckBox = UIAction.setCheckBoxItem(view, R.id.invite_person_info_ckb,
                R.string.publish_cloud_class_room_invite_person_info, mActionSettings.requiredPersonInfo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            // The code is trimmed, and an empty code is saved as empty.
            mActionSettings.inviteCode = codeEdit.getText().toString().trim();
            // A missing checkbox counts as unchecked.
            mActionSettings.requiredPersonInfo = personInfoCheckBox != null && personInfoCheckBox.isChecked();
            Intent update = new Intent(PublishLiveSettingsFragment.ACTION_CONFIG_UPDATE);
            update.putExtra("data", mActionSettings);
            // The broadcast goes out before the screen finishes, so listeners of the live settings
            // update get the new values too.
            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(update);
            Intent result = new Intent();
            result.putExtra("data", mActionSettings);
            finishWithResult(result);
        } else {
            // Other clicks, such as the title's back button, fall through to the base fragment.
            super.onClick(v);
        }
    }
}
