/*
 * Collects one education-background entry for a staff resume (school, major, degree, start and end
 * dates, and a remark) and sends it through TeacherManager.updateResume. The parent
 * AddTeacherInfoFragment supplies the start-date state (selectedDate, datePicker, startTimeValue,
 * endTimeValue) and the general form flow. This class adds an end date by intercepting onConfirm
 * while pickingEndTime is set. When selectType is 7 and jsonText parses, fillEditForm fills the
 * form and stores recordId, so that later requests carry that id. The degree comes from a picker
 * screen started with request code 9, and a code-1 reply to request 11017 finishes the screen with
 * an empty result Intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.StaffArchive;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 增加教育背景信息Fragment
 *
 */
@FragmentName("AddTeacherEductionBgFragment")
public class AddTeacherEductionBgFragment extends AddTeacherInfoFragment {

    protected TextView schoolKeyText;
    protected EditText schoolEdit;
    protected TextView majorKeyText;
    protected EditText majorEdit;

    private TextView degreeText;
    protected View degreeItem;
    protected EditText remarkEdit;
    protected Button submitButton;
    /**
     * Optional end date. Null means none was picked or loaded, and then no end time is sent. It is
     * set only by onConfirm while pickingEndTime is true, or by fillEditForm.
     */
    protected Date endDate;

    /**
     * Id of the chosen degree category, taken from the picker result or from a loaded entry. It is
     * sent only together with a non-empty degree name in fillRecord.
     */
    private Long degreeId;
    /**
     * Null means a new entry. It is set from the loaded entry in fillEditForm and then sent as
     * the id, so the server acts on that existing entry rather than creating one.
     */
    protected Long recordId;

    /**
     * Created on the first request using the application context, then reused for later saves and
     * for the footer request.
     */
    private TeacherManager submitter;
    /**
     * True from a tap on the end-time item until an end date is accepted or another item is
     * tapped. While true, onConfirm
     * keeps the picked date here instead of passing it to the parent as a start date.
     */
    private boolean pickingEndTime;

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutId() {
        return R.layout.add_teacher_education_info;
    }

    @Override
    protected int getTitleResId() {
        // 添加教育背景的title
        return R.string.teacher_development_archive_resume_add_bg;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void resetViews() {
        View view = getView();
        if (view == null) {
            return;
        }
        // Each row has key, value and arrow children. School and major are typed in directly, so
        // their arrows are hidden; the degree row keeps its arrow and opens a picker when clicked.
        View v = view.findViewById(R.id.item_school);
        UIAction.setKeyText(v, R.string.teacher_development_archive_resume_school);
        schoolKeyText = (TextView) v.findViewById(R.id.key);
        schoolEdit = (EditText) v.findViewById(R.id.value);
        UIAction.setValueHint(v, R.string.hint_should);
        v.findViewById(R.id.arrow).setVisibility(View.GONE);

        v = view.findViewById(R.id.item_major);
        majorKeyText = (TextView) v.findViewById(R.id.key);
        UIAction.setKeyText(v, R.string.teacher_development_archive_resume_major);
        majorEdit = (EditText) v.findViewById(R.id.value);
        UIAction.setValueHint(v, R.string.hint_optional);
        v.findViewById(R.id.arrow).setVisibility(View.GONE);

        degreeItem = view.findViewById(R.id.item_degree);
        degreeItem.setOnClickListener(this);
        UIAction.setKeyText(degreeItem, R.string.teacher_development_archive_resume_degree);
        degreeText = (TextView) degreeItem.findViewById(R.id.value);
        UIAction.setValueHint(degreeItem, R.string.hint_should);

        // 填写开始时间
        startTimeValue.setHint(R.string.hint_should);
        // 填写结束时间
        endTimeValue.setHint(R.string.hint_optional);

        remarkEdit = (EditText) view.findViewById(R.id.text);
        // 备注最多100字
        remarkEdit.setHint(R.string.teacher_development_archive_resume_remark_hint);
        // The length filter stops typing at 100 characters, so a longer remark never reaches
        // onSubmit.
        InputFilter[] filters = {new InputFilter.LengthFilter(100)};
        remarkEdit.setFilters(filters);
        submitButton = (Button) view.findViewById(R.id.footer);
        submitButton.setOnClickListener(this);
    }

    /**
     * 保存信息
     *
     * @param record 需要保存的信息
     */
    private void submitRequest(StaffArchive record) {
        // The loading dialog is shown as soon as the request starts; handleResponse dismisses it
        // when the 11017 reply arrives.
        if (submitter == null) {
            submitter = new TeacherManager(getActivity().getApplicationContext());
        }
        initHandler();
        showLoadingRes(R.string.submitting_data, false);
        submitter.updateResume(record, new WeakRefResponseListener(this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSubmit() {

        // The checks run in this order: start date, then date order, then school. The first
        // failure shows a toast and nothing is sent. An end date equal to the start passes,
        // because before() is strict.
        if (selectedDate == null) {
            // 未选择开始时间
            showToastRes(R.string.publish_vr_class_err_empty_start_time);
            return;
        }
        if (endDate != null && endDate.before(selectedDate)) {
            // 结束日期不可小于开始日期
            showToastRes(R.string.meeting_end_before_start_toast);
            return;
        }

        String schoolName = schoolEdit.getText().toString().trim();
        if (StringUtils.isEmpty(schoolName)) {
            // 学校为空
            showToastRes(R.string.teacher_development_archive_resume_school_hint);
            return;
        }

        StaffArchive.CurriculumVitae curriculumVitae = new StaffArchive.CurriculumVitae();
        // recordId is non-null only after fillEditForm has loaded an entry; otherwise the id stays
        // unset.
        if (recordId != null) {
            curriculumVitae.setId(recordId);
        }
        // Long.parseLong throws NumberFormatException if the current user id string is not
        // numeric.
        curriculumVitae.setUserId(Long.parseLong(getCurrentUserId()));
        curriculumVitae.setStartTime(DateUtils.formatDateTime(getActivity(), selectedDate));
        if (endDate != null) {
            curriculumVitae.setEndTime(DateUtils.formatDateTime(getActivity(), endDate));
        }
        // A false result would stop the submit without a message; this class's version always
        // returns true.
        if (!fillRecord(schoolName, curriculumVitae)) {
            return;
        }

        String remark = remarkEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(remark)) {
            curriculumVitae.setRemark(remark);
        }

        // The server receives a StaffArchive whose curriculumVitaes list holds exactly this one
        // entry.
        StaffArchive record = new StaffArchive();
        List<StaffArchive.CurriculumVitae> curriculumVitaes = new ArrayList<StaffArchive.CurriculumVitae>(1);
        curriculumVitaes.add(curriculumVitae);
        record.setCurriculumVitaes(curriculumVitaes);

        submitRequest(record);
    }

    @Override
    protected void fillEditForm() {
        // Only selectType 7 fills the form. Any other value, empty jsonText or JSON that fails to
        // parse leaves the form blank and recordId null.
        if (selectType == 7) {
            if (StringUtils.isEmpty(jsonText)) {
                return;
            }
            StaffArchive.CurriculumVitae curriculumVitae = StaffArchive.CurriculumVitae.fromJson(jsonText);
            if (curriculumVitae == null) {
                return;
            }
            // The footer button becomes visible only for a loaded entry; its click sends that
            // entry's id with status "d".
            submitButton.setVisibility(View.VISIBLE);
            degreeId = curriculumVitae.getDegreeCategoryId();
            schoolEdit.setText(StringUtils.nullToEmpty(curriculumVitae.getSchoolName()));
            majorEdit.setText(StringUtils.nullToEmpty(curriculumVitae.getMajor()));
            degreeText.setText(StringUtils.nullToEmpty(curriculumVitae.getDegreeCategoryName()));
            // The text fields show only the first 10 characters of the stored time strings, while
            // selectedDate and endDate below are parsed from the full strings.
            startTimeValue.setText(StringUtils.nullToEmpty(curriculumVitae.getStartTime().substring(0, 10)));
            // 结束时间可以为空
            endTimeValue.setText(StringUtils.nullToEmpty(StringUtils.isEmpty(curriculumVitae.getEndTime())
                    ? null : curriculumVitae.getEndTime().substring(0, 10)));
            remarkEdit.setText(StringUtils.nullToEmpty(curriculumVitae.getRemark()));
            recordId = curriculumVitae.getId();
            // Restoring both dates lets onSubmit run its checks and format the times again without
            // the user picking them anew.
            selectedDate = DateUtils.parseDateTime(getActivity(), curriculumVitae.getStartTime());
            String endDateText = curriculumVitae.getEndTime();
            if (!StringUtils.isEmpty(endDateText)) {
                endDate = DateUtils.parseDateTime(getActivity(), endDateText);
            }
        }
    }

    /**
     * 填充教育背景记录
     *
     * @param schoolName 学校
     * @param record 信息
     * @return 是否继续提交
     */
    protected boolean fillRecord(String schoolName, StaffArchive.CurriculumVitae record) {
        record.setSchoolName(schoolName);

        String major = majorEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(major)) {
            record.setMajor(major);
        }

        // Name and id are sent together only when the degree text is non-empty; an id with no name
        // shown is not sent.
        String degreeName = degreeText.getText().toString().trim();
        if (!StringUtils.isEmpty(degreeName)) {
            record.setDegreeCategoryName(degreeName);
            record.setDegreeCategoryId(degreeId);
        }
        //表示 教育背景类型
        record.setType("1");
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleResponse(Response response) {
        // The reply can arrive after the fragment is detached; this guard returns before any view
        // or activity access.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();// 获取请求ID
        if (requestId != 11017) {
            super.handleResponse(response);
        } else {
            dismissLoading(); // 销毁dialog
            StaffArchive data = (StaffArchive) response.getData();
            // Null data or a code other than 1 shows the server message and keeps the form open.
            // Code 1 finishes the screen with an empty Intent as the result.
            if (data == null || data.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            finishWithResult(new Intent());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfirm() {
        // A null date means nothing was picked, and the picker is left as it is.
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }

        // A picked end date later than now shows a message and leaves the picker open. A date up
        // to now is accepted, shown with formatDate, and the picker is hidden. Picks made without
        // the flag go to the parent as start dates.
        if (pickingEndTime) {
            Date now = new Date();
            if (date.after(now)) {
                showMessage(getFormattedString(R.string.time_fmt_toast, R.string.publish_site_end_date));
                return;
            }
            datePicker.hide();
            endDate = date;
            endTimeValue.setText(DateUtils.formatDate(getActivity(), endDate));
            // The flag is cleared once an end date is accepted.
            pickingEndTime = false;
        } else {
            super.onConfirm();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // 如果操作成功
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Request 9 is the degree picker started in onClick; its "text" extra holds Category
            // JSON. A result that is not OK, or that has no data, goes to the parent, while OK
            // results for other request codes are ignored here.
            if (requestCode == 9) {
                String resp = data.getStringExtra("text");
                if (StringUtils.isEmpty(resp)) {
                    return;
                }
                CategoryResp.Category category = CategoryResp.Category.fromJson(resp);
                if (category == null) {
                    return;
                }
                degreeText.setText(StringUtils.nullToEmpty(category.getName()));
                degreeId = category.getId();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens the shared date picker and sets the flag, so the next confirm in onConfirm is
        // taken as the end date.
        if (id == R.id.item_end_time) {
            if (datePicker != null) {
                datePicker.show();
            }
            pickingEndTime = true;
        } else if (id == R.id.item_degree) {
            // Opens the degree picker titled with the degree string and passing "136"; the choice
            // comes back in onActivityResult under code 9.
            Intent intent = NormalActivity.a(getActivity(), null, null, null, false,
                        R.string.teacher_development_archive_resume_degree, "136");
            startActivityForResult(intent, 9);
        } else if (id == R.id.footer) {
            // This request carries only recordId, when set, and status "d", with no other fields.
            // It uses the same submitRequest path and the same 11017 response handling as a save.
            StaffArchive.CurriculumVitae curriculumVitae = new StaffArchive.CurriculumVitae();
            if (recordId != null) {
                curriculumVitae.setId(recordId);
            }
            curriculumVitae.setStatus("d");
            StaffArchive record = new StaffArchive();
            List<StaffArchive.CurriculumVitae> curriculumVitaes = new ArrayList<StaffArchive.CurriculumVitae>(1);
            curriculumVitaes.add(curriculumVitae);
            record.setCurriculumVitaes(curriculumVitaes);
            submitRequest(record);
        } else {
            // Any other click, including the start-time item, clears the flag before the parent
            // handles it, so the next confirm sets the start date.
            pickingEndTime = false;
            super.onClick(v);
        }
    }
}
