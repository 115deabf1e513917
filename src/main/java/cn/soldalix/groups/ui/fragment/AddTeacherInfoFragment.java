/*
 * Form screen for adding or editing one teacher archive entry, made of a date and a job picked
 * from a category list. onCreate reads the mode and an optional JSON record from the arguments,
 * and onViewCreated binds the two rows and the date picker. onActivityCreated then prefills the
 * form in edit mode and requests the category list, which handleResponse stores for the lazily
 * built category dialog. Submitting nests the entry as JSON inside a user record and sends it
 * through TeacherManager. The screen finishes with a result once the server reports code 1.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.TeacherManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.StaffArchive;
import cn.soldalix.groups.logic.transport.data.UserInfoWrapper;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;

@FragmentName("AddTeacherInfoFragment")
public class AddTeacherInfoFragment extends BaseFragment2 implements View.OnClickListener,
        PickerBase.PickerEventListener,
        OptionsDialog.OnItemSelectedListener {

    /**
     * Mode read from the "select_type" argument. Only the value 1 turns on the category request,
     * the edit prefill and a non-zero title.
     */
    protected int selectType;

    /**
     * Serialized StaffMember from the "text" argument. When it is present in mode 1, the form
     * starts in edit mode.
     */
    protected String jsonText;

    protected TextView startTimeKey;

    protected TextView endTimeKey;

    protected TextView startTimeValue;

    protected TextView endTimeValue;
    protected DatePickerBase datePicker;

    /**
     * Stays null until a date is confirmed in the picker. Until then, submitArchive falls back to
     * the grant date of the record being edited.
     */
    protected Date selectedDate;
    private OptionsDialog categoryPicker;
    /**
     * Filled by the category response and read only when the category dialog is first built.
     */
    private ArrayList<CategoryResp.Category> categories;
    /**
     * Taken from the edited record or from the last picked category and sent as it is, so it can
     * still be null on submit.
     */
    private Long categoryId;
    private View textWrapper;
    private Button footerButton;
    /**
     * Set to true by the footer button and to false by the title confirm button, right before
     * onSubmit, so submitArchive can tell which one started it.
     */
    private boolean footerClicked;
    /**
     * Record parsed from jsonText in edit mode. Its id is copied onto the submitted entry.
     */
    private StaffArchive.StaffMember teacherInfo;
    private CategoryRequest requestManager;

    private TeacherManager archiveManager;

    private TeacherManager.TeacherEntry schoolInfo;

    /**
     * Created lazily on the first submit, using the application context.
     */
    private TeacherManager getArchiveManager() {
        if (archiveManager == null) {
            archiveManager = new TeacherManager(getActivity().getApplicationContext());
        }
        return archiveManager;
    }

    /**
     * Needs requestManager, which onActivityCreated builds just before calling this. The branch of
     * handleResponse that casts to CategoryResp stores the result.
     */
    private void requestCategories() {
        initHandler();
        if (selectType == 1) {
            requestManager.queryCategories(getCurrentUserId(), 0L, "134", new WeakRefResponseListener(this));
        }
    }

    /**
     * Items are added only when the dialog is first built. Categories that arrive after the first
     * show are not listed until onDestroyView drops the dialog. The cancel entry uses id -1, which
     * onItemSelected ignores.
     */
    private void showCategoryPicker() {
        if (categoryPicker == null) {
            categoryPicker = new OptionsDialog(getActivity());
            categoryPicker.setOnItemSelectedListener(this);
            if (categories != null && !categories.isEmpty()) {
                for (CategoryResp.Category e : categories) {
                    // Each category is attached as the item data, which onItemSelected casts back
                    // to read its name and id.
                    categoryPicker.addItem(R.id.custom_id, e.getName(), e);
                }
            }
            categoryPicker.addItem(-1, R.string.cancel);
        }
        categoryPicker.show();
    }

    protected int getLayoutId() {
        return R.layout.add_teacher_info;
    }

    /**
     * Checks both rows, builds the entry, wraps it and sends it. An empty row stops with a prompt
     * before any request is made.
     */
    private void submitArchive() {
        String startTime = startTimeValue.getText().toString();
        if (StringUtils.isEmpty(startTime)) {
            showMessage(getFormattedString(R.string.teacher_development_archive_input, R.string.teacher_development_archive_time));
            return;
        }
        // endTimeValue holds the job text, set from a category name or from the edited record's
        // job name, and goes into setJob.
        String endTime = endTimeValue.getText().toString();
        if (StringUtils.isEmpty(endTime)) {
            showMessage(getFormattedString(R.string.teacher_development_archive_input, R.string.teacher_development_archive_job));
            return;
        }

        StaffArchive staffArchive = new StaffArchive();
        StaffArchive.StaffMember staffMember = new StaffArchive.StaffMember();

        // One raw list is reused: first for the positional titles, then, after the JSON has been
        // produced, for the users.
        ArrayList titles = new ArrayList<>(1);

        if (teacherInfo != null) {
            staffMember.setId(teacherInfo.getId());
        }
        staffMember.setJob(endTime);
        staffMember.setCategoryId(categoryId);
        if (selectedDate == null) {
            staffMember.setGrantDate(teacherInfo.getGrantDate());
        } else {
            staffMember.setGrantDate(DateUtils.formatForServer(getActivity(), selectedDate));
        }
        // The status "d" is set only when the footer button, which is shown only in edit mode,
        // started the submit.
        if (footerButton != null && footerClicked) {
            staffMember.setStatus("d");
        }
        titles.add(staffMember);
        staffArchive.setPositionalTitles(titles);

        // The entry is serialized here, before titles is cleared below, so clearing the list does
        // not change this string.
        String json = staffArchive.toJsonString();

        // A StaffArchive.StaffMember serves as the UserInfoWrapper.UserDetail here. It carries the
        // current user id and the archive JSON as its user JSON.
        UserInfoWrapper.UserDetail userDetail = new StaffArchive.StaffMember();
        userDetail.setId(Long.valueOf(getCurrentUserId()));
        userDetail.setUserJson(json);

        titles.clear();
        titles.add(userDetail);

        // The fresh archive holds only the users list, so the outgoing payload is the entry nested
        // as a JSON string inside one user record.
        staffArchive = new StaffArchive();
        staffArchive.setUsers(titles);

        initHandler();
        // The loading indicator stays until handleResponse dismisses it in the StaffArchive
        // branch.
        showLoadingRes(R.string.submitting_data, false);

        getArchiveManager().modifyTeacher(staffArchive, new WeakRefResponseListener(this));
    }


    /**
     * In edit mode this fills the form from "text" and shows the footer. grantDate must be
     * non-null and at least 10 characters long for substring(0, 10).
     */
    protected void fillEditForm() {
        // 修改已有记录时回填数据
        if (selectType == 1 && !StringUtils.isEmpty(jsonText)) {
            // Gson builds the record. The date row shows the first ten characters of its grant
            // date, and the job row shows its job name.
            teacherInfo = JsonUtils.getGson().fromJson(jsonText, StaffArchive.StaffMember.class);
            final String grantDate = teacherInfo.getGrantDate();
            startTimeValue.setText(grantDate.substring(0, 10));
            endTimeValue.setText(teacherInfo.getJobName());
            // Keeping the record's category id means a submit without a new pick sends the
            // existing category.
            categoryId = teacherInfo.getCategoryId();
            // 显示footer用于删除
            if (getView() != null) {
                footerButton = (Button) getView().findViewById(R.id.footer);
                footerButton.setVisibility(View.VISIBLE);
                footerButton.setOnClickListener(this);
                UIAction.setTitle(this, getString(getTitleResId()));
            }
        }
    }

    /**
     * The result depends on footer visibility. The same fragment gets the add title from
     * onViewCreated and the modify title after fillEditForm shows the footer. Modes other than 1
     * get 0.
     */
    protected int getTitleResId() {
        if (selectType == 1) {
            if (footerButton != null && footerButton.getVisibility() == View.VISIBLE) {
                return R.string.teacher_development_archive_modify_job_title;
            } else {
                return R.string.teacher_development_archive_add_job_title;
            }
        }
        return 0;
    }

    protected void resetViews() {
        textWrapper.setVisibility(View.GONE);
        startTimeKey.setText(R.string.teacher_development_archive_time);
        endTimeKey.setText(R.string.teacher_development_archive_job);
    }

    /**
     * Overridable step between the click handler and submitArchive.
     */
    protected void onSubmit() {
        submitArchive();
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached, when getActivity would return null,
        // so they are dropped in that case.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        // Category list branch: a null body or a code other than 1 goes to the shared failure
        // handler and keeps the previous categories.
        if (requestId == 1280) {
            CategoryResp resp = (CategoryResp) response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.handleFailedResponse(this, getActivity(), response, 0);
                return;
            }
            categories = resp.getCategorys();
        } else if (requestId == 11012) {
            dismissLoading();
            StaffArchive resp = (StaffArchive) response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.handleFailedResponse(this, getActivity(), response, 0);
                return;
            }
            Intent intent = new Intent();
            finishWithResult(intent);

        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onConfirm() {
        // A date after now is refused with a toast and the picker stays open. An accepted date is
        // shown in display format, while submitArchive formats the same Date for the server.
        if (datePicker != null) {
            selectedDate = datePicker.getDate();
            if (selectedDate.after(new Date())) {
                showMessage(getFormattedString(R.string.time_fmt_toast, R.string.publish_vr_class_start_time));
                return;
            }
            datePicker.hide();
            startTimeValue.setText(DateUtils.formatDisplay(getActivity(), selectedDate));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // fillEditForm must run here, after the view exists, and requestManager must exist before
        // requestCategories uses it.
        super.onActivityCreated(savedInstanceState);
        fillEditForm();
        requestManager = new CategoryRequest(getActivity().getApplicationContext());
        requestCategories();
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // Clearing the flag here means a footer press whose submit failed cannot leave the
            // status set on a later confirm.
            footerClicked = false;
            onSubmit();
        } else if (id == R.id.item_start_time) {
            if (datePicker != null) {
                datePicker.show();
            }
        } else if (id == R.id.item_end_time) {
            showCategoryPicker();
        } else if (id == R.id.footer) {
            footerClicked = true;
            onSubmit();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getInt yields 0 when the key is missing, which leaves every mode-1 feature off.
        selectType = bundle.getInt("select_type");
        if (bundle.containsKey("text")) {
            jsonText = bundle.getString("text");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dropped together with the view, so the next view builds it again from the
        // current categories.
        if (categoryPicker != null) {
            categoryPicker.clearItems();
            categoryPicker = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The entry's key becomes the subtitle, with null shown as empty.
        schoolInfo = Utility.buildDeviceInfo(getActivity());

        UIAction.setTitle(this, getString(getTitleResId()));
        UIAction.setSubtitle(this, StringUtils.nullToEmpty(schoolInfo.key));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        View v = view.findViewById(R.id.item_start_time);
        startTimeKey = (TextView) v.findViewById(R.id.key);
        startTimeValue = (TextView) v.findViewById(R.id.value);
        v.setOnClickListener(this);
        UIAction.setItemTitle(v, R.string.meeting_start_time);

        v = view.findViewById(R.id.item_end_time);
        endTimeKey = (TextView) v.findViewById(R.id.key);
        endTimeValue = (TextView) v.findViewById(R.id.value);
        textWrapper = view.findViewById(R.id.text_wrapper);

        UIAction.setItemTitle(v, R.string.meeting_end_time);
        v.setOnClickListener(this);

        // The picker starts at the current date with future dates blocked, and onConfirm checks
        // again.
        datePicker = (DatePickerBase) view.findViewById(R.id.picker);
        datePicker.setPickerEventListener(this);
        datePicker.setDate(new Date());
        datePicker.setSelectFutureEnabled(false);
        resetViews();
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Only category items change the form. The cancel item leaves the job text and categoryId
        // as they were.
        if (dialog == categoryPicker) {
            if (item.getId() == R.id.custom_id) {
                final CategoryResp.Category category = (CategoryResp.Category) item.getData();
                endTimeValue.setText(StringUtils.nullToEmpty(category.getName()));
                categoryId = category.getId();
            }
        }
    }
}
