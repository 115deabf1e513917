/*
 * Edits the screen-on schedule held in one VscreenSets object: the bright days, the start and end
 * hour, and three on/off flags. onViewCreated finds the views and the hour picker.
 * onActivityCreated then creates the TerminalManager and fills the views from the object through
 * bindSets. Checkbox changes and picker confirmations write straight into mVscreenSets, and
 * choosing days is handed to VScreenPeriodsSettingsFragment, whose result replaces the object and
 * is bound again. The confirm button sends the object to the server, while the back key hands it
 * to the caller as the result.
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
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.VScreenCategorySetsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.LayoutCallback;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Date;

/**
 * 亮屏时间设置
 * <ul>
 * <li>{@link #periodsItem} 亮屏日期</li>
 * <li>{@link #startTimeItem} 开始时间</li>
 * <li>{@link #endTimeItem} 结束时间</li>
 * <li>{@link #closeInClassCheck} 上课期间关屏</li>
 * <li>{@link #teachingTimeCheck} 使用上课时间</li>
 * <li>{@link #allDayCloseCheck} 全天关屏</li>
 * </ul>
 */
@FragmentName("VScreenBrightSettingsFragment")
public class VScreenBrightSettingsFragment extends BaseFragment
        implements CompoundButton.OnCheckedChangeListener,
        PickerBase.PickerEventListener, BackPressListener, LayoutCallback {


    public static void open(Fragment fragment, ArrayList<VScreenCategorySetsResp.DefaultPeriod> datas, VScreenCategorySetsResp.VscreenSets data,
                            int requestCode) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), VScreenBrightSettingsFragment.class);
        intent.putExtra("datas", datas);
        intent.putExtra("data", data);
        NormalActivity.prepareIntent(intent);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Created in onActivityCreated, so submitSets must not run before that point.
     */
    private TerminalManager requestSender;
    protected LinearLayout periodsItem;
    protected LinearLayout startTimeItem;
    protected LinearLayout endTimeItem;
    protected CheckBox closeInClassCheck;
    protected LinearLayout closeInClassView;
    protected CheckBox allDayCloseCheck;
    protected LinearLayout allDayCloseView;
    /**
     * 是否使用上课时间
     */
    private CheckBox teachingTimeCheck;
    private DetectKeyboardRelativeLayout keyboardLayout;
    /**
     * One picker serves both the start and the end hour; the item id stored under R.id.key tells
     * onConfirm which one it is editing.
     */
    private DateHourPicker datePicker;

    /**
     * The full list of selectable periods, passed on untouched to the day picker screen.
     */
    @SimpleAutowire("datas")
    private ArrayList<VScreenCategorySetsResp.DefaultPeriod> mDefaultPeriods;
    /**
     * The object being edited in place; every listener in this class writes into it, and a
     * day-picker result replaces it entirely.
     */
    @SimpleAutowire("data")
    private VScreenCategorySetsResp.VscreenSets mVscreenSets;

    private void hidePicker() {
        if (datePicker != null && datePicker.isShowing()) {
            datePicker.hide();
        }
    }

    /**
     * Wraps the current settings in a fresh response object, because updateVScreenSets takes the
     * wrapper and not the bare settings.
     */
    private void submitSets() {
        VScreenCategorySetsResp categorySetsResp = new VScreenCategorySetsResp();
        categorySetsResp.setVscreenSets(mVscreenSets);
        requestSender.updateVScreenSets(categorySetsResp, new WeakRefResponseListener(this));
    }

    /**
     * Returns the edited settings to the caller even if they were never submitted, so the caller
     * sees local changes made here.
     */
    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("data", mVscreenSets);
        finishWithResult(intent);
        return false;
    }

    @Override
    public void setSelectedAt(int index) {
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        BaseResp2 resp2 = (BaseResp2) response.getData();
        if (resp2 == null || resp2.getCode() != 1) {
            dismissLoading();
            UIAction.handleFailedResponse(this, getActivity(), response, 0);
            return;
        }

        if (requestId == 17159) {
            dismissLoading();
            ToastUtil.showToast(getActivity(), R.string.text_update_success);
        } else {
            super.handleResponse(response);
        }
    }


    @Override
    protected void onRightImageButtonClick(View v, int position) {
        super.onRightImageButtonClick(v, position);
        if (mVscreenSets != null) {

            if (StringUtils.isNotEmpty(mVscreenSets.getBrightDays()) || teachingTimeCheck.isChecked()) {
                showProgress(R.string.submitting_data);
                submitSets();
            } else {
                showToastRes(R.string.smart_terminal_vscreen_select_periods_empty);
            }
        }
    }

    @Override
    public void onConfirm() {
        hidePicker();
        int tag = (Integer) datePicker.getTag(R.id.key);
        String defaultHourStr = DateUtils.formatHour(getActivity(), datePicker.getDate());
        if (tag == R.id.item_start_time) {
            UIAction.setItemValue(startTimeItem, defaultHourStr);
            mVscreenSets.setBrightStartTime(defaultHourStr);

        } else {
            UIAction.setItemValue(endTimeItem, defaultHourStr);
            mVscreenSets.setBrightEndTime(defaultHourStr);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestSender = new TerminalManager(getAppContext());
        initHandler();

        bindSets(mVscreenSets);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1: {
                if (data != null) {
                    mVscreenSets = (VScreenCategorySetsResp.VscreenSets) data.getSerializableExtra("data");
                    bindSets(mVscreenSets);
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onCancel() {
        hidePicker();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.all_day_close_check_box) {
            String value = UIAction.getCheckedValue((Checkable) buttonView);
            mVscreenSets.setAllDayClose(value);
        } else if (id == R.id.close_in_class_check_box) {
            String value = UIAction.getCheckedValue((Checkable) buttonView);
            mVscreenSets.setCloseInClass(value);
        } else if (id == R.id.teaching_time_check_box) {
            mVscreenSets.useTeachingTime = UIAction.getCheckedValue((Checkable) buttonView);
            ViewUtil.setVisible(startTimeItem, !isChecked);
            ViewUtil.setVisible(endTimeItem, !isChecked);
            ViewUtil.setVisible(periodsItem, !isChecked);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.item_periods: {
                VScreenPeriodsSettingsFragment.open(this, mDefaultPeriods, VScreenPeriodsSettingsFragment.TYPE_BRIGHT, mVscreenSets, 1);
                break;
            }
            case R.id.item_start_time: {
                String brightStartTime = mVscreenSets.getBrightStartTime();
                if (StringUtils.isNotEmpty(brightStartTime)) {
                    datePicker.setDate(DateUtils.parseHour(brightStartTime));
                } else {
                    datePicker.setDate(new Date());
                }
                datePicker.show();
                datePicker.setTag(R.id.key, id);
                break;
            }
            case R.id.item_end_time: {
                String brightEndTime = mVscreenSets.getBrightEndTime();
                if (StringUtils.isNotEmpty(brightEndTime)) {
                    datePicker.setDate(DateUtils.parseHour(brightEndTime));
                } else {
                    datePicker.setDate(new Date());
                }
                datePicker.show();
                datePicker.setTag(R.id.key, id);
                break;
            }
            default: {
                super.onClick(v);

            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.smart_terminal_vscreen_category_setting_item_bright);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        initViews(view);

        keyboardLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        keyboardLayout.setCallback(this);
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean onPanelSwitch(int position) {
        return false;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * Shows the number of bright days, not the days themselves: for example, "1,3,5" splits into 3
     * parts, and 3 is passed to R.string.item_fmt. The three schedule rows are hidden only when
     * useTeachingTime equals "1"; null or any other value keeps them visible. The listeners are
     * attached after the checked states are set, so on the first call setting those states does
     * not trigger onCheckedChanged.
     */
    private void bindSets(VScreenCategorySetsResp.VscreenSets data) {
        if (data == null) {
            return;
        }
        String brightDays = data.getBrightDays();
        if (StringUtils.isNotEmpty(brightDays)) {
            UIAction.setItemValue(periodsItem, AppResources.formatString(R.string.item_fmt, brightDays.split(",").length));
        } else {
            UIAction.setItemValue(periodsItem, "");
        }
        UIAction.setItemValue(startTimeItem, data.getBrightStartTime());
        UIAction.setItemValue(endTimeItem, data.getBrightEndTime());
        UIAction.setCheckedValue((Checkable) closeInClassCheck, data.getCloseInClass());
        UIAction.setCheckedValue((Checkable) allDayCloseCheck, data.getAllDayClose());
        UIAction.setCheckedValue((Checkable) teachingTimeCheck, data.useTeachingTime);
        ViewUtil.setVisible(startTimeItem, !"1".equals(data.useTeachingTime));
        ViewUtil.setVisible(endTimeItem, !"1".equals(data.useTeachingTime));
        ViewUtil.setVisible(periodsItem, !"1".equals(data.useTeachingTime));
        closeInClassCheck.setOnCheckedChangeListener(this);
        allDayCloseCheck.setOnCheckedChangeListener(this);
        teachingTimeCheck.setOnCheckedChangeListener(this);
    }

    /**
     * The picker has days disabled and hours enabled, so only an hour is chosen. The
     * close-in-class and all-day rows are bound to their checkboxes, while the teaching-time
     * checkbox is only looked up.
     */
    private void initViews(View view) {
        periodsItem = (LinearLayout) view.findViewById(R.id.item_periods);
        periodsItem.setOnClickListener(this);
        startTimeItem = (LinearLayout) view.findViewById(R.id.item_start_time);
        startTimeItem.setOnClickListener(this);
        endTimeItem = (LinearLayout) view.findViewById(R.id.item_end_time);
        endTimeItem.setOnClickListener(this);
        closeInClassCheck = (CheckBox) view.findViewById(R.id.close_in_class_check_box);
        closeInClassView = (LinearLayout) view.findViewById(R.id.close_in_class_view);
        ViewUtil.bindCheckable((View) closeInClassView, (Checkable) closeInClassCheck);
        allDayCloseCheck = (CheckBox) view.findViewById(R.id.all_day_close_check_box);
        allDayCloseView = (LinearLayout) view.findViewById(R.id.all_day_close_view);
        ViewUtil.bindCheckable((View) allDayCloseView, (Checkable) allDayCloseCheck);
        datePicker = (DateHourPicker) view.findViewById(R.id.date_hour_picker);
        datePicker.setDayEnabled(false);
        datePicker.setHourEnabled(true);
        datePicker.setPickerEventListener(this);
        teachingTimeCheck = (CheckBox) view.findViewById(R.id.teaching_time_check_box);

    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_vscreen_bright_settings;
    }
}
