/*
 * Collects a VR class post (a title, a course chosen on a separate category screen, a delivery
 * form and, for one form, a start time) and turns it into a Message on top of the parent's message
 * building. Taps on the course, start-time and form rows go through onClick to the category
 * screen, the DateHourPicker or an OptionsDialog. Their results come back through
 * onActivityResult, onConfirm and onItemSelected and are kept in fields. formType starts as "1" in
 * onActivityCreated and becomes "2" when the second form option is picked, which also shows the
 * start-time row. buildMessage checks these fields, delegates to the parent, then adds title,
 * category, optional start time and a JSON form marker.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.Date;

/**
 * 发布管理 VR课堂
 */
@FragmentName("PublishVRClassFragment")
public class PublishVrClassFragment extends PublishMessageFragment
        implements PickerBase.PickerEventListener, OptionsDialog.OnItemSelectedListener {

    private String groupNumber;
    private String groupName;

    private EditText nameInput; //名称

    private TextView courseText; //选课

    /**
     * Chosen category; it stays null until a category result arrives, and buildMessage rejects a
     * null course or one whose id is null.
     */
    private CategoryResp.Category course; //课程

    private TextView startTimeText; //开始时间
    private View startTimeRow;

    private TextView formText; //形式

    private OptionsDialog formDialog;
    /**
     * "1" for the first form option, "2" for the second; only "2" requires and sends a start time.
     */
    private String formType;

    /**
     * Set only by a confirmed picker choice that is not in the past; defaultStartTime is created
     * once, the first time the picker opens with no confirmed time.
     */
    private Date startTime;
    private Date defaultStartTime;

    private DateHourPicker datePicker;

    private void hideDatePicker() {
        datePicker.hide();
    }

    @Override
    public boolean isInterceptBack(final int keyCode) {
        return false;
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.course) {
            hideDatePicker();
                    goSelectCourse();
        } else if (id == R.id.start_time) {
            // Repeat taps while the picker is open are ignored so the date being edited is not
            // reset.
            if (datePicker.isShowing()) {
                return;
            }

            // Seeds the picker with the confirmed time, or with the current time on the first
            // opening only; after that the picker keeps whatever date it last held.
            if (startTime != null) {
                        datePicker.setDate(startTime);
                    } else if (defaultStartTime == null) {
                        defaultStartTime = new Date();
                        datePicker.setDate(defaultStartTime);
                    }
                    datePicker.setTitleText(getString(R.string.publish_vr_class_start_time));

                    datePicker.show();
        } else if (id == R.id.form) {
            // Keyboard and picker are hidden first so neither stays over the dialog.
            hideInputMethod();
            hideDatePicker();

            // The dialog is built lazily once per view; item ids 0 and 1 are what onItemSelected
            // maps to formType "1" and "2".
            if (formDialog == null) {
                formDialog = new OptionsDialog(getActivity());
                formDialog.setOnItemSelectedListener(this);
                formDialog.addItem(0, R.string.publish_vr_class_form_record);
                formDialog.addItem(1, R.string.publish_vr_class_form_live_and_record);
            }
            formDialog.show();
        } else {
            super.onClick(v);
        }
    }

    private void goSelectCourse() {
        Intent intent = NormalActivity.selectCategoryIntent(getActivity(), groupNumber, groupName,
                "1077", "");
        // Request code 4101 is matched in onActivityResult to read back the chosen category.
        startActivityForResult(intent, 4101);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.publish_vr_class;
    }

    @Override
    public void onViewCreated(final View view, final @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitleTextRes(this, R.string.publish_vr_class_title);

        nameInput = (EditText) view.findViewById(R.id.name);
        nameInput.setHint(R.string.publish_vr_class_hint_name);

        View course = view.findViewById(R.id.course);
        course.setOnClickListener(this);
        TextView name = (TextView) course.findViewById(R.id.key);
        name.setText(R.string.publish_vr_class_course);
        courseText = (TextView) course.findViewById(R.id.value);

        startTimeRow = view.findViewById(R.id.start_time);
        startTimeRow.setOnClickListener(this);
        name = (TextView) startTimeRow.findViewById(R.id.key);
        name.setText(R.string.publish_vr_class_start_time);
        startTimeText = (TextView) startTimeRow.findViewById(R.id.value);

        View form = view.findViewById(R.id.form);
        form.setOnClickListener(this);
        TextView nameTv = (TextView) form.findViewById(R.id.key);
        nameTv.setText(R.string.publish_vr_class_form);
        formText = (TextView) form.findViewById(R.id.value);

        // Hidden by default because the initial form is "1", which needs no start time.
        startTimeRow.setVisibility(View.GONE);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setHourEnabled(true);
    }

    @Override
    protected int getInputHintResId() {
        return R.string.publish_vr_class_hint_desc;
    }

    @Override
    protected boolean allowEmptySend() {
        return true;
    }

    @Override
    public void onConfirm() {
            Date src = datePicker.getDate();
            // A time earlier than now is refused and the picker stays open for another choice;
            // e.g. confirming 9:00 at 9:30 shows the toast and leaves startTime unchanged.
            if (src.before(new Date())) {
                showToastText(R.string.meeting_start_before_now_toast);
                return;
            }
            startTime = src;
            startTimeText.setText(DateUtils.formatDisplayTime(getActivity(), src.getTime()));

        hideDatePicker();
    }

    @Override
    public void onCancel() {
        hideDatePicker();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Default form is set once the view exists, matching the hidden start-time row.
        formText.setText(R.string.publish_vr_class_form_record);
        formType = "1";
    }

    @Override
    public void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A result can arrive after the fragment is detached; nothing is touched then.
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 4101: {
                // The category comes as a JSON string in the "text" extra; a missing extra, an
                // empty string or a null parse result leaves the previous course as it was.
                if (data != null && data.hasExtra("text")) {
                    String json = data.getStringExtra("text");
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    CategoryResp.Category category = CategoryResp.Category.fromJson(json);
                    if (category != null) {
                        course = category;
                        courseText.setText(StringUtils.nullToEmpty(category.getName()));
                    }
                }
                break;
            } default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }

        }
    }

    @Override
    protected Message buildMessage(final boolean silence) {
        // Checks run in order (name, course, then start time only for form "2"); the first failure
        // shows its toast and returns null so nothing is sent.
        String name = nameInput.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showToastRes(R.string.publish_vr_class_err_empty_name);
            return null;
        }
        if (course == null || course.getId() == null) {
            showToastRes(R.string.publish_vr_class_err_empty_course);
            return null;
        }
        if ("2".equals(formType)) {
            if (startTime == null) {
                showToastRes(R.string.publish_vr_class_err_empty_start_time);
                return null;
            } else {
                // Checked again against the current moment because time passes after confirming;
                // e.g. 10:00 confirmed at 9:58 but sent at 10:01 is refused.
                if (startTime.before(new Date())) {
                    showToastRes(R.string.meeting_start_before_now_toast);
                    return null;
                }
            }
        }

        // The parent builds the base message; a null from it also aborts sending.
        Message msg = super.buildMessage(silence);
        if (msg == null) {
            return null;
        }

        msg.setTitle(name);
        if (course != null && course.getId() != null) {
            msg.setCategoryId(course.getId());
            msg.setCategoryName(course.getName());
        }

        if ("2".equals(formType)) {
            // For form "2", a single MsgTime of type "start" carries the start time in server
            // format.
            MsgTime time = new MsgTime();
            time.setSetTime(DateUtils.formatServerTime(getActivity(), startTime));
            time.setType("start");
            ArrayList<MsgTime> times = new ArrayList<>(1);
            times.add(time);
            msg.setTimes(times);
        }

        // The form value is written to the message JSON for every form, not only "2".
        ActivityInfo info = new ActivityInfo();
        info.setForm(formType);
        msg.setMsgJson(info.toJson());

        return msg;
    }

    @Override
    public boolean isSendable() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Items are cleared and the reference dropped so the next view builds a fresh dialog on
        // its own activity.
        if (formDialog != null) {
            formDialog.clearItems();
            formDialog = null;
        }
    }

    @Override
    public void onItemSelected(OptionsDialog d, OptionsDialog.OptionItem item) {
        // Only this fragment's dialog is handled. Switching back to item 0 hides the row but keeps
        // startTime, which buildMessage then ignores because it reads it only for "2".
        if (formDialog == d) {
            formText.setText(item.getText());
            switch (item.getId()) {
                case 0: {
                    formType = "1";
                    startTimeRow.setVisibility(View.GONE);
                    break;
                } case 1:{
                    formType = "2";
                    startTimeRow.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    @Override
    public void showFooterPanel(int hour) {
        super.showFooterPanel(hour);
        // The picker is closed whenever the parent shows its footer panel, so the two are never
        // open together.
        datePicker.dismiss();
    }
}
