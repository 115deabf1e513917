/*
 * Shows a full-screen, dimmed settings panel with reply, speak and HD switches and an entry that
 * opens the member list. initViews reads actionSettings, so that object must be assigned before
 * the view is created. This class handles only the HD switch, writing straight into the shared
 * settings. setupCheckListeners runs at the end of initViews so subclasses can control when the
 * reply and speak listeners are attached. Tapping the outer area or the member list entry closes
 * the dialog.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.live.setting.LiveActionSettings;
import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.AppResources;

/**
 * CCR功能设置
 */
public class MoreSettingsDialog extends DialogFragment implements View.OnClickListener , CompoundButton.OnCheckedChangeListener {
    /**
     * Shared settings object. initViews reads hd from it without a null check, and changes are
     * written into it in place.
     */
    public LiveActionSettings actionSettings;

    public static MoreSettingsDialog newInstance() {
        Bundle args = new Bundle();
        MoreSettingsDialog fragment = new MoreSettingsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    protected View interactiveItem;
    protected CheckBox interactiveCheck;

    protected View speakItem;
    protected CheckBox speakCheck;

    protected CheckBox hdCheck;

    protected View userListItem;

    /**
     * Optional; it is called when the member list entry is tapped, before the dialog closes.
     */
    public View.OnClickListener userListClickListener;

    /**
     * Subclasses override this, call super first, and then work with the fields found here.
     */
    protected void initViews(View view) {
        view.findViewById(R.id.window).setOnClickListener(this);

        interactiveItem = view.findViewById(R.id.member_interactive_item);
        TextView interactiveTextView = view.findViewById(R.id.interactive_tv);
        interactiveCheck = view.findViewById(R.id.ccr_interactive_on);

        speakItem = view.findViewById(R.id.member_speak_item);
        TextView speakTextView = view.findViewById(R.id.member_speak_tv);
        ImageView speakImageView = view.findViewById(R.id.member_speak_img);
        speakCheck = view.findViewById(R.id.ccr_member_speak_on);

        View hdLiveItem = view.findViewById(R.id.hd_live_item);
        TextView hdLiveTextView = view.findViewById(R.id.hd_live_tv);
        hdCheck = view.findViewById(R.id.ccr_hd_on);
        // The initial state is applied before the listener is attached, so it does not write back
        // into actionSettings.
        hdCheck.setChecked(actionSettings.hd);
        hdCheck.setOnCheckedChangeListener(this);

        userListItem = view.findViewById(R.id.user_list_item);
        userListItem.setOnClickListener(this);

        setupCheckListeners();
    }

    /**
     * Hook called at the end of initViews. The default attaches the reply and speak listeners, but
     * this class's onCheckedChanged ignores their changes.
     */
    protected void setupCheckListeners() {
        interactiveCheck.setOnCheckedChangeListener(this);
        speakCheck.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        int viewId = button.getId();
        // Only the HD switch is acted on here, and only in memory; no notice is sent.
        if (viewId == R.id.ccr_hd_on) {
            actionSettings.hd = isChecked;
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.window) {
            dismissAllowingStateLoss();
        } else if (viewId == R.id.user_list_item) {
            // 成员列表
            if (userListClickListener != null) {
                userListClickListener.onClick(v);
            }
            // The dialog closes even when no listener is set.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which happens after onCreate.
        setFullScreenStyle();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wather_more_settings_dialog_fragment, container, false);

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
        super.onViewCreated(view, savedInstanceState);
        // Runs initViews again on the inflated root, so hd is re-read from actionSettings at this
        // point.
        initViews(view);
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
