/*
 * Settings screen for a time lock: an on/off switch and two minute values picked from lists.
 * Saving goes through the title-bar button, which opens a password dialog; the password is checked
 * on the server, and only a successful reply (request 45, code 1) stores the settings as
 * StudyTimer JSON in user preferences, closes the screen and restarts TimeLockJobServer.
 * lockEnabled, lockMinutes and userLockMinutes hold the edited values from loading in
 * onActivityCreated until that save.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.services.TimeLockJobServer;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.StudyTimer;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.io.UnsupportedEncodingException;
import java.util.Date;

@FragmentName("TimeLockerFragment")
public class TimeLockerFragment extends BaseFragment implements OptionsDialog.OnItemSelectedListener {

    public static Intent createIntent(Context context) {
        return createIntent(context, TimeLockerFragment.class);
    }

    private Dialog unlockDialog;
    private CheckBox enableSwitch;
    private TextView userLockText;
    private TextView lockTimeText;
    private EditText passwordInput;
    private OptionsDialog optionPicker;

    /**
     * Defaults used when no timer has been saved for this user: lock off, 60 minutes for each
     * value.
     */
    private boolean lockEnabled = false;
    /**
     * Set from the user-time row (picker opened with auto true) and stored as the timer's
     * userTime.
     */
    private int lockMinutes = 60;
    /**
     * Set from the time row (picker opened with auto false) and stored as the timer's autoTime.
     */
    private int userLockMinutes = 60;
    /**
     * Tells onItemSelected which of the two rows the open picker belongs to.
     */
    private boolean autoMode;

    /**
     * Writes the edited values to preferences with the current time and a total of 0, then closes
     * the screen. The service is stopped before it is started so that a running, only-started
     * instance is destroyed and created again rather than just receiving another start command.
     */
    private void saveAndRestartService() {
        StudyTimer timer = new StudyTimer();
        timer.setCheck(lockEnabled);
        timer.setAutoTime(userLockMinutes);
        timer.setCurrentTime(DateUtils.formatDate(getActivity(), new Date()));
        timer.setUserTime(lockMinutes);
        timer.setTotalTime(0);
        UserPreferences.setUserTimeLocker(getActivity(), getCurrentUserId(), timer.toJsonString());

        finishSelf();

        Intent stopService = new Intent(getActivity(), TimeLockJobServer.class);
        getActivity().stopService(stopService);

        Intent startService = new Intent(getActivity(), TimeLockJobServer.class);
        getActivity().startService(startService);
    }

    /**
     * An empty password shows a hint toast and sends nothing; otherwise the progress indicator is
     * shown and the reply arrives in handleResponse.
     */
    private void verifyPassword() {
        String pwd = passwordInput.getText().toString();
        if (StringUtils.isEmpty(pwd)) {
            showToastText(R.string.register_input_pwd_hint_pwd);
            return;
        }

        try {
            showProgress(R.string.submitting_data);
            new UserManager(getAppContext()).
                    checkPassword(getCurrentUserId(), pwd, createWeakResponseListener());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is built once per view and then reused; its one wired button has the id negative,
     * is labelled OK and reaches verifyPassword through onClick.
     */
    private void showUnlockDialog() {
        if (unlockDialog == null) {
            unlockDialog = new Dialog(getActivity());
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialogView = inflater.inflate(R.layout.time_locker_unlock_dialog, null);
            unlockDialog.setContentView(dialogView);

            passwordInput = (EditText) dialogView.findViewById(R.id.text);
            passwordInput.setHint(R.string.time_locker_login_pwd);
            // Combining the text class with the password variation makes the field mask what is
            // typed.
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

            Button button = (Button) dialogView.findViewById(R.id.negative);
            button.setTextColor(getResources().getColorStateList(R.color.mg_alert_dialog_normal_btn_text));
            button.setBackgroundResource(R.drawable.btn_mg_alert_dialog_left);
            button.setText(getString(R.string.ok));
            button.setOnClickListener(this);
        }

        if (!unlockDialog.isShowing()) {
            unlockDialog.show();
        }
    }

    /**
     * Builds a new picker on each call. The user-time row (auto true) lists time_locker_auto and
     * the time row lists time_locker; each raw entry is the item's tag and must parse as an
     * integer in onItemSelected, e.g. "30" is shown through time_locker_fmt and sets 30 minutes.
     */
    private void showPicker(boolean auto) {
        this.autoMode = auto;
        optionPicker = OptionsDialog.create(getActivity());
        optionPicker.setOnItemSelectedListener(this);

        String[] timeLockers = getResources().getStringArray(R.array.time_locker);
        if (auto) {
            timeLockers = getResources().getStringArray(R.array.time_locker_auto);
        }
        int i = 0;
        for (String w : timeLockers) {
            optionPicker.addItem(i++, getString(R.string.time_locker_fmt, w), w);
        }
        optionPicker.show();
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request 45 is the password check; other responses go to the base class. The loading
        // indicator is cleared before either outcome.
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 45) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();

        BaseResponse baseResponse = (BaseResponse) response.getData();
        // A null reply or any code but 1 leaves the dialog open and shows the error, so the user
        // can try again.
        if (baseResponse != null && baseResponse.getCode() == 1) {
            if (unlockDialog != null && unlockDialog.isShowing()) {
                unlockDialog.dismiss();
            }
            saveAndRestartService();
        } else {
            showResponseError(response);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.time_locker_setting;
    }

    /**
     * Both title-bar button variants start the save path by asking for the password.
     */
    @Override
    protected void onRightImageButtonClick(View v, int flag) {
        super.onRightImageButtonClick(v, flag);
        showUnlockDialog();
    }

    @Override
    protected void onRightButtonClick(View v, int flag) {
        super.onRightButtonClick(v, flag);
        showUnlockDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no saved timer, the defaults and the default texts set in onViewCreated stay in
        // place.
        StudyTimer timer = UserPreferences.getUserTimeLocker(getActivity(), getCurrentUserId());
        if (timer == null) {
            return;
        }

        lockEnabled = timer.isCheck();
        // userTime goes to lockMinutes (user-time row) and autoTime to userLockMinutes (time row),
        // the same pairing saveAndRestartService writes.
        lockMinutes = timer.getUserTime();
        userLockMinutes = timer.getAutoTime();
        enableSwitch.setChecked(lockEnabled);
        userLockText.setText(getString(R.string.time_locker_fmt, String.valueOf(lockMinutes)));
        lockTimeText.setText(getString(R.string.time_locker_fmt, String.valueOf(userLockMinutes)));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The checkbox itself is not clickable, so tapping the row is the only toggle and the
        // field and the box stay in step.
        if (id == R.id.time_locker_switch_item) {
            lockEnabled = !lockEnabled;
            enableSwitch.setChecked(lockEnabled);
        } else if (id == R.id.time_locker_time_item) {
            showPicker(false);
        } else if (id == R.id.time_locker_user_time_item) {
            showPicker(true);
        } else if (id == R.id.negative) {
            verifyPassword();
        }
        // Every click, handled here or not, is also passed to the base class.
        super.onClick(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unlockDialog != null) {
            unlockDialog.dismiss();
            unlockDialog = null;
        }
        if (optionPicker != null) {
            optionPicker.clearItems();
            optionPicker = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tipsText = (TextView) view.findViewById(R.id.section_title);
        tipsText.setText(R.string.time_locker_tip);

        UIAction.setTitle(this, R.string.time_locker);
        UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);

        View switchView = view.findViewById(R.id.time_locker_switch_item);
        TextView switchKey = (TextView) switchView.findViewById(R.id.key);
        switchKey.setText(R.string.time_locker);
        switchView.setOnClickListener(this);
        // switchView itself has the id time_locker_switch_item, so the first findViewById returns
        // it and the checkbox is then found inside it.
        enableSwitch = (CheckBox) switchView.findViewById(R.id.time_locker_switch_item).findViewById(R.id.chk_is_work_on);
        enableSwitch.setClickable(false);
        enableSwitch.setChecked(lockEnabled);

        UIAction.initPrefItem(view, R.id.time_locker_user_time_item, R.string.time_locker_user_time_tip, this);
        userLockText = UIAction.setPrefItemValue(view.findViewById(R.id.time_locker_user_time_item), R.string.time_locker_default_time);

        UIAction.initPrefItem(view, R.id.time_locker_time_item, R.string.time_locker_auto_tip, this);
        lockTimeText = UIAction.setPrefItemValue(view.findViewById(R.id.time_locker_time_item), R.string.time_locker_default_time);
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Selections from a picker that is no longer the current one are ignored.
        if (dialog == optionPicker) {
            int min = Integer.parseInt((String) item.getTag());
            if (autoMode) {
                lockMinutes = min;
                userLockText.setText(getString(R.string.time_locker_fmt, String.valueOf(min)));
            } else {
                userLockMinutes = min;
                lockTimeText.setText(getString(R.string.time_locker_fmt, String.valueOf(min)));
            }
        }
    }
}
