/*
 * Edits the settings of one screen app: custom nickname, frame number, a top-display switch with
 * its periods, start and end hour, a metro size, and, for app type "9017", a link to person
 * sorting. The app and the default periods arrive through the extras "data" and "datas" put by
 * launch and are injected into the two autowired fields. Every handler edits mSchoolScreenApp in
 * place. The right title button sends it as a one-item list through modifyVScreenApp, and a
 * successful 17160 response closes the screen with the server's first app as the result. Periods
 * are edited on another screen, whose result comes back under request code 750.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.VScreenCategorySetsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.LayoutCallback;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Date;

/**
 * 应用设置
 */
@FragmentName("VScreenAppSettingsFragment")
public class VScreenAppSettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener,
        OptionsDialog.OnItemSelectedListener, PickerBase.PickerEventListener, LayoutCallback {

    /**
     * Key "data" must match the extra written by launch. onViewCreated reads this without a null
     * check, so a non-null app is a precondition for showing the screen.
     */
    @SimpleAutowire("data")
    private VScreenCategorySetsResp.SchoolScreenApp mSchoolScreenApp;

    /**
     * Never read here except to pass on to the periods screen.
     */
    @SimpleAutowire("datas")
    private ArrayList<VScreenCategorySetsResp.DefaultPeriod> mDefaultPeriods;

    /**
     * Created in onActivityCreated, so a submit only works after that callback has run.
     */
    private TerminalManager requestSender;
    /** 顶部显示 时间段 */
    private View topPeriodsRow;
    /** 顶部显示 开始时间 */
    private View topStartRow;
    /** 顶部显示 结束时间 */
    private View topEndRow;

    /** 顶部显示 时间段 */
    private TextView topPeriodsText;
    /** 顶部显示 开始时间 */
    private TextView topStartText;
    /** 顶部显示 结束时间 */
    private TextView topEndText;

    /**
     * Its text becomes the nickname on submit.
     */
    private EditText customNameEdit;
    private TextView frameNameView;

    /**
     * Built lazily on the first frame-row click, then reused until onDestroyView clears it.
     */
    protected OptionsDialog framePicker;

    /**
     * The three size boxes act as one radio group through resetMetroSizeChecks. Each box's view
     * tag holds the size string stored as metroSize.
     */
    private CheckBox metroBigSizeCheckBox;
    private CheckBox metroMediumSizeCheckBox;
    private CheckBox metroSmallSizeCheckBox;
    /**
     * Its callback is this fragment, whose onLayout does nothing.
     */
    private DetectKeyboardRelativeLayout keyboardLayout;

    /**
     * Shared by the start and end rows. The R.id.key tag records which row opened it, so onConfirm
     * knows which value to write.
     */
    private DateHourPicker datePicker;
    /**
     * Shown only when the app type is "9017".
     */
    private View personSortView;


    public static void launch(Fragment fragment, int requestCode, VScreenCategorySetsResp.SchoolScreenApp schoolScreenApp,
                              ArrayList<VScreenCategorySetsResp.DefaultPeriod> defaultPeriods) {
        // The extra keys must equal the @SimpleAutowire names above. The result returns to the
        // given fragment's onActivityResult with requestCode.
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), VScreenAppSettingsFragment.class);
        intent.putExtra("data", schoolScreenApp);
        intent.putExtra("datas", defaultPeriods);
        fragment.startActivityForResult(intent, requestCode);
    }

    private void hidePicker() {
        if (datePicker != null && datePicker.isShowing()) {
            datePicker.dismiss();
        }
    }

    @Override
    public void setSelectedAt(int hour) {
        if (datePicker != null) {
            datePicker.reset();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached, since the listener holds it weakly.
        // Touching the UI then is skipped.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        BaseResp2 baseData = (BaseResp2) response.getData();
        // Code 1 is success. A null body or any other code dismisses the progress and shows the
        // server message.
        if (baseData != null && baseData.getCode() == 1) {
            switch (requestId) {

                // 修改应用设置
                case 17160:
                    dismissLoading();
                    // Assumes the body of request 17160 is a VScreenCategorySetsResp.
                    ArrayList<VScreenCategorySetsResp.SchoolScreenApp> schoolScreenApps = ((VScreenCategorySetsResp) baseData).getSchoolScreenApps();

                    // If the returned list is empty, the progress is dismissed but the screen
                    // stays open with no result set.
                    if (Utility.isCollectionNotEmpty(schoolScreenApps)) {
                        Intent intent = new Intent();
                        intent.putExtra("data", schoolScreenApps.get(0));
                        finishWithResult(intent);
                    }
                    break;
                default:
                    // Other request ids go to the base class, which is then responsible for any
                    // loading state.
                    super.handleResponse(response);
            }
        } else {
            dismissLoading();
            UIAction.showResponseMessage(this, getActivity(), response, 0);
        }
    }

    /**
     * 提交设置
     *
     * @param v 事件源
     */
    @Override
    protected void onRightImageButtonClick(View v, int masked) {
        super.onRightImageButtonClick(v, masked);

        // Dismissed again only in handleResponse, on success or on failure.
        showProgress(R.string.submitting_data);

        VScreenCategorySetsResp categorySettings = new VScreenCategorySetsResp();

        mSchoolScreenApp.setNickname(StringUtils.nullToEmpty(customNameEdit.getText().toString()));

        // The first checked box wins, checked in big, medium, small order. If none is checked,
        // metroSize keeps its previous value.
        if (metroBigSizeCheckBox.isChecked()) {
            String size = (String) metroBigSizeCheckBox.getTag();
            mSchoolScreenApp.setMetroSize(size);
        } else if (metroMediumSizeCheckBox.isChecked()) {
            String size = (String) metroMediumSizeCheckBox.getTag();
            mSchoolScreenApp.setMetroSize(size);
        } else if (metroSmallSizeCheckBox.isChecked()) {
            String size = (String) metroSmallSizeCheckBox.getTag();
            mSchoolScreenApp.setMetroSize(size);
        }

        // The request carries a list, so the single edited app is wrapped in one.
        ArrayList<VScreenCategorySetsResp.SchoolScreenApp> schoolScreens = new ArrayList<>();
        schoolScreens.add(mSchoolScreenApp);
        categorySettings.setSchoolScreenApps(schoolScreens);
        requestSender.modifyVScreenApp(categorySettings,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onConfirm() {
        // The tag is set in onClick before the picker is shown. Any key other than item_top_start
        // is treated as the end row.
        int key = (Integer) datePicker.getTag(R.id.key);
        String date = DateUtils.formatDate(getActivity(), datePicker.getDate());

        if (key == R.id.item_top_start) {
            UIAction.setItemValue(topStartRow, date);

            VScreenCategorySetsResp.SchoolScreenApp.TimeSet timeSet = mSchoolScreenApp.getTimeSet();

            // Without a TimeSet only the row text changes. The model keeps no time.
            if (timeSet != null) {
                timeSet.setStartTime(date);
            }
        } else {
            UIAction.setItemValue(topEndRow, date);

            VScreenCategorySetsResp.SchoolScreenApp.TimeSet timeSet = mSchoolScreenApp.getTimeSet();

            if (timeSet != null) {
                timeSet.setEndTime(date);
            }

        }
        hidePicker();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // personSortView is already assigned here, because onViewCreated runs before
        // onActivityCreated.
        requestSender = new TerminalManager(getAppContext());
        initHandler();

        if (mSchoolScreenApp != null) {
            if ("9017".equals(mSchoolScreenApp.getAppType())) {
                personSortView.setVisibility(View.VISIBLE);
            } else {
                personSortView.setVisibility(View.GONE);
            }
        } else {
            personSortView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go straight to the base class.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                // 顶部显示时间段设置
                case 750:

                    if (data != null) {
                        // The returned TimeSet replaces the current one whole, including its
                        // status and times.
                        VScreenCategorySetsResp.SchoolScreenApp.TimeSet timeSet =
                                (VScreenCategorySetsResp.SchoolScreenApp.TimeSet) data.getSerializableExtra("data");
                        mSchoolScreenApp.setTimeset(timeSet);

                        // The label shows a count here, while onViewCreated shows joined ids. With
                        // 3 days it reads item_fmt formatted with 3. With 0 days the old label
                        // stays.
                        int count = timeSet.getDays().size();
                        if (count > 0) {
                            topPeriodsText.setText(AppResources.formatString(R.string.item_fmt, count));
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onCancel() {
        hidePicker();
    }

    /**
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();

        // Only the top-display box and the three size boxes register this listener, so every other
        // id here is a size box.
        if (id == R.id.chk_is_work_on) {
            ViewUtil.setShown(topPeriodsRow, isChecked);
            ViewUtil.setShown(topStartRow, isChecked);
            ViewUtil.setShown(topEndRow, isChecked);

            VScreenCategorySetsResp.SchoolScreenApp.TimeSet timeSet = mSchoolScreenApp.getTimeSet();

            if (timeSet != null) {
                // The status is "1" when on and "d" when off.
                timeSet.setStatus(isChecked ? "1" : "d");
            } else {
                // A TimeSet is created when missing so that the on/off state is still recorded.
                timeSet = new VScreenCategorySetsResp.SchoolScreenApp.TimeSet();
                mSchoolScreenApp.setTimeset(timeSet);
                timeSet.setStatus(isChecked ? "1" : "d");
            }
            // The list is created around timeSet only when it is null. An existing list is left as
            // it is.
            if (mSchoolScreenApp.timesets == null) {
                mSchoolScreenApp.timesets = new ArrayList<>();
                mSchoolScreenApp.timesets.add(timeSet);
            }
        } else {
            // Unchecking a size box also runs this, so all three boxes may end up unchecked.
            resetMetroSizeChecks(buttonView);
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_frame_name) {
            if (framePicker == null) {
                framePicker = new OptionsDialog(getActivity());
                framePicker.setOnItemSelectedListener(this);
                // Adds frames 1 to 30, each tagged with its number. For example, item 5 is
                // labelled text_frame formatted with 5 and carries tag 5, which onItemSelected
                // reads.
                int i = 1;
                while (i <= 30) {
                    framePicker.addItem(i,
                            AppResources.formatString(R.string.text_frame, i),
                            i);
                    i++;
                }
            }
            // Guards against showing the dialog twice on repeated taps.
            if (!framePicker.isShowing()) {
                framePicker.show();
            }
        } else if (id == R.id.item_top_periods) {
            VScreenAppPeriodsSettingsFragment.launch(this, mDefaultPeriods,
                    mSchoolScreenApp, 750);

        } else if (id == R.id.item_top_start) {
            // Refreshes the row label from the model before picking. The picker itself always
            // starts at the current time, not at the stored one.
            VScreenCategorySetsResp.SchoolScreenApp.TimeSet timeSet = mSchoolScreenApp.getTimeSet();

            if (timeSet != null) {
                topStartText.setText(timeSet.getStartTime());
            }

            datePicker.setDate(new Date());
            datePicker.show();
            // Must be set before the user can confirm, because onConfirm casts this tag to
            // Integer.
            datePicker.setTag(R.id.key, Integer.valueOf(id));

        } else if (id == R.id.item_top_end) {
            VScreenCategorySetsResp.SchoolScreenApp.TimeSet timeSet = mSchoolScreenApp.getTimeSet();

            if (timeSet != null) {
                topEndText.setText(timeSet.getEndTime());
            }

            datePicker.setDate(new Date());
            datePicker.show();
            datePicker.setTag(R.id.key, Integer.valueOf(id));

        } else if (id == R.id.person_sort_item) {
            // Started without a request code, so nothing returns to this screen.
            startActivity(PersonStatusSortFragment.createIntent(getActivity(), mSchoolScreenApp));
        } else {
            // Ids not handled here, such as title buttons, go to the base class.
            super.onClick(v);
        }
    }

    /**
     * Called when the view previously created by {@link #onCreateView} has
     * been detached from the fragment.  The next time the fragment needs
     * to be displayed, a new view will be created.  This is called
     * after {@link #onStop()} and before {@link #onDestroy()}.  It is called
     * <em>regardless</em> of whether {@link #onCreateView} returned a
     * non-null view.  Internally it is called after the view's state has
     * been saved but before it has been removed from its parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed and dropped so that the next view builds a fresh dialog bound to the new
        // activity.
        if (framePicker != null) {
            if (framePicker.isShowing()) {
                framePicker.dismiss();
            }
            framePicker.clearItems();
            framePicker = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.main_left_menu_act_setting);

        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

        // setItemValueRightAligned sets the row's key label and returns its value view. The system
        // name is display-only.
        TextView name = setItemValueRightAligned(R.id.item_app_name,
                R.string.smart_terminal_vscreen_system_name);
        name.setText(StringUtils.nullToEmpty(mSchoolScreenApp.getAppName()));


        // The cast assumes this row's value view is an EditText in the layout.
        customNameEdit = (EditText) setItemValueRightAligned(R.id.item_customer_name,
                R.string.smart_terminal_vscreen_customer_name);
        customNameEdit.setHint(R.string.hint_optional);
        customNameEdit.setText(StringUtils.nullToEmpty(mSchoolScreenApp.getNickname()));

        frameNameView = setItemValueRightAligned(R.id.item_frame_name,
                R.string.smart_terminal_vscreen_frame);
        frameNameView.setText(StringUtils.nullToEmpty(mSchoolScreenApp.getFrame()));

        View topBar = setItemKeyText(R.id.item_top_display,
                R.string.smart_terminal_vscreen_top_display);

        // 顶部显示设置
        CheckBox topDisplaySettingsCheckBox = (CheckBox) topBar.findViewById(R.id.chk_is_work_on);

        ViewUtil.bindToggle(topBar, topDisplaySettingsCheckBox);

        topPeriodsRow = findViewByIdSafe(R.id.item_top_periods);
        topStartRow = findViewByIdSafe(R.id.item_top_start);
        topEndRow = findViewByIdSafe(R.id.item_top_end);
        // All three rows route to onClick, which tells them apart by id.
        topPeriodsRow.setOnClickListener(this);
        topStartRow.setOnClickListener(this);
        topEndRow.setOnClickListener(this);

        topPeriodsText = setItemValueRightAligned(R.id.item_top_periods,
                R.string.smart_terminal_vscreen_top_periods);

        topStartText = setItemValueRightAligned(R.id.item_top_start,
                R.string.smart_terminal_vscreen_top_start);

        topEndText = setItemValueRightAligned(R.id.item_top_end,
                R.string.smart_terminal_vscreen_top_end);

        VScreenCategorySetsResp.SchoolScreenApp.TimeSet timeSet = mSchoolScreenApp.getTimeSet();

        if (timeSet != null) {
            // The switch starts checked only when there are days and the status is "1". For
            // example, status "1" with an empty day list starts unchecked, with the rows hidden.
            boolean collectionNotEmpty = Utility.isCollectionNotEmpty(timeSet.getDays());

            topDisplaySettingsCheckBox.setChecked(collectionNotEmpty && "1".equals(timeSet.getStatus()));

            if (collectionNotEmpty) {
                String periods = Utility.joinIds(timeSet.getDays());
                topPeriodsText.setText(periods);
            }

            topStartText.setText(StringUtils.nullToEmpty(timeSet.getStartTime()));
            topEndText.setText(StringUtils.nullToEmpty(timeSet.getEndTime()));
        }

        // Without a TimeSet, the switch keeps its layout default and the rows follow it.
        boolean checked = topDisplaySettingsCheckBox.isChecked();

        ViewUtil.setShown(topPeriodsRow, checked);
        ViewUtil.setShown(topStartRow, checked);
        ViewUtil.setShown(topEndRow, checked);

        // Attached after the initial setChecked, so loading the state does not fire
        // onCheckedChanged, which would rewrite the status or create a TimeSet.
        topDisplaySettingsCheckBox.setOnCheckedChangeListener(this);

        datePicker = (DateHourPicker) findViewByIdSafe(R.id.date_hour_picker);
        // Only the hour is chosen, to match the hour-only times shown in the rows.
        datePicker.setDayEnabled(false);
        datePicker.setPickerEventListener(this);

        metroBigSizeCheckBox = (CheckBox) findViewByIdSafe(R.id.metroBigSizeCheckbox);
        metroMediumSizeCheckBox = (CheckBox) findViewByIdSafe(R.id.metroMediumSizeCheckbox);
        metroSmallSizeCheckBox = (CheckBox) findViewByIdSafe(R.id.metroSmallSizeCheckbox);

        String metroSize = mSchoolScreenApp.getMetroSize();

        // Preselects the box whose tag equals the stored size. An unknown size leaves all three
        // unchecked.
        if (StringUtils.isNotEmpty(metroSize)) {
            View metroRow = view.findViewById(R.id.item_metro_size);
            View metroSizeCheckBox = metroRow.findViewWithTag(metroSize);

            if (metroSizeCheckBox != null) {
                ((Checkable) metroSizeCheckBox).setChecked(true);
            }
        }

        // Attached only after preselection, so the initial check does not clear the other boxes.
        metroBigSizeCheckBox.setOnCheckedChangeListener(this);
        metroMediumSizeCheckBox.setOnCheckedChangeListener(this);
        metroSmallSizeCheckBox.setOnCheckedChangeListener(this);

        keyboardLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);

        keyboardLayout.setCallback(this);

        personSortView = view.findViewById(R.id.person_sort_item);
        // Sets this row's label. Its click opens PersonStatusSortFragment with the app.
        UIAction.setItemValueRightAligned(view, R.id.person_sort_item, R.string.person_status_sort);
        personSortView.setOnClickListener(this);
    }

    private void resetMetroSizeChecks(CompoundButton buttonView) {
        // The other boxes' listeners are detached while they are unchecked, so setChecked(false)
        // does not re-enter onCheckedChanged and loop back here. For example, checking medium
        // clears big and small.
        if (buttonView != metroBigSizeCheckBox) {
            metroBigSizeCheckBox.setOnCheckedChangeListener(null);
            metroBigSizeCheckBox.setChecked(false);
            metroBigSizeCheckBox.setOnCheckedChangeListener(this);
        }

        if (buttonView != metroMediumSizeCheckBox) {
            metroMediumSizeCheckBox.setOnCheckedChangeListener(null);
            metroMediumSizeCheckBox.setChecked(false);
            metroMediumSizeCheckBox.setOnCheckedChangeListener(this);
        }

        if (buttonView != metroSmallSizeCheckBox) {
            metroSmallSizeCheckBox.setOnCheckedChangeListener(null);
            metroSmallSizeCheckBox.setChecked(false);
            metroSmallSizeCheckBox.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public boolean onPanelSwitch(int position) {
        // Always returns false and has no other effect.
        return false;
    }

    @Override
    public boolean isInteractive() {
        // Always returns false.
        return false;
    }

    /**
     * Callback whenever the layout has changed.
     *
     * @param changed whether the layout has changed
     * @param left    new left
     * @param top     new top
     * @param right   new right
     * @param bottom  new bottom
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    /**
     * Called when an item has been selected.
     *
     * @param dialog the dialog which received the click
     * @param item   The selected option item.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // The tag is the Integer stored by onClick, in the range 1 to 30. The choice takes effect
        // in the model at once and is sent on submit.
        Integer frame = (Integer) item.getTag();
        mSchoolScreenApp.setFrame(frame);

        frameNameView.setText(StringUtils.nullToEmpty(frame));
    }

    @Override
    protected int getRootLayoutId() {
        // The layout must contain every id looked up in onViewCreated, including the picker and
        // the three size boxes.
        return R.layout.fragment_vscreen_app_settings;
    }
}
