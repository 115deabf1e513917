/*
 * Shows a teacher's basic archive and lets the user edit it when the profile is their own.
 * onViewCreated gets the target user from Utility.buildDeviceInfo and builds the key/value rows. A
 * userInfo.extra of "user_self" makes all eight rows clickable; otherwise only duty and job title
 * are clickable. It then fills the rows from a cached copy of request 11010. onActivityCreated
 * requests fresh data and registers a local "refresh_list" receiver that posts message 874 to
 * reload. Sex and birthday edits each send a one-member StaffArchive through modifyTeacher, and
 * replies 11010 and 11012 update the rows. onDestroyView dismisses the dialog and unregisters the
 * receiver.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.StaffArchive;
import cn.soldalix.groups.logic.transport.data.StaffArchive.StaffMember;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static cn.soldalix.groups.utils.StringUtils.isEmpty;
import static cn.soldalix.groups.utils.StringUtils.nullToEmpty;

/**
 * One instance handles clicks, option picks, date-picker confirm and cancel, handler messages and
 * back presses.
 */
@FragmentName("TeacherBaseInfoFragment")
public class TeacherBaseInfoFragment extends BaseFragment2 implements View.OnClickListener, OptionsDialog.OnItemSelectedListener, PickerBase.PickerEventListener, Handler.Callback, BackPressListener {

    private TeacherManager userLogic;
    private TextView dutyText;
    private TextView jobTitleText;
    private TextView sexText;
    private TextView nationText;
    private TextView identityCardText;
    private TextView birthdayText;
    private TextView politicsText;
    private TextView fertilityText;
    /**
     * Unmasked ID number kept for prefilling the edit screen, while the row itself shows the
     * masked form.
     */
    private String idCardNumber;
    /**
     * The two sex options, built once the first time the sex picker opens.
     */
    private ArrayList<CategoryResp.Category> categories;
    private OptionsDialog categoryPicker;
    private DatePickerBase datePicker;
    /**
     * Supplies the user id (value), the subtitle (key), and the self flag ("user_self" in extra).
     */
    private TeacherManager.TeacherEntry userInfo;
    private String userId;
    /**
     * Ids read from the nested user JSON, passed as the current selection to the option screens;
     * null until fillBaseInfo finds them.
     */
    private Long politicsCode;
    private Long fertilityCode;
    /**
     * Scratch request objects, recreated by modifyTeacherMember before each submission.
     */
    private StaffMember teacherInfo;
    private StaffArchive teacherBaseInfoResp;
    private ArrayList<StaffMember> teacherInfoList;
    private UIAction.CommonReceiver refreshReceiver;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.teacher_base_info, container, false);
    }

    /**
     * For 11010, a failed reply shows the message and returns. A good reply fills every row, then
     * falls through, so birthday and sex are checked again on the same data and the loading state
     * is dismissed. 11012 runs only the shared tail.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int id = response.getRequestInfo().getRequestId();
        switch (id) {
            case 11010:
                StaffArchive response1 = (StaffArchive) response.getData();
                if (response1 == null || response1.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                fillBaseInfo(response1);
                // falls through: birthday and sex are refreshed for both requests
            case 11012:
                dismissLoading();
                StaffArchive resp = (StaffArchive) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                List<StaffMember> users = resp.getUsers();
                if (users == null || users.isEmpty()) {
                    return;
                }
                StaffMember userDetail = users.get(0);
                if (userDetail == null) {
                    return;
                }
                String birth = userDetail.getBirthDay();
                if (!isEmpty(birth)) {
                    // Keeps the first ten characters, e.g. "1985-03-02 00:00:00" becomes
                    // "1985-03-02".
                    birthdayText.setText(nullToEmpty(birth.substring(0, 10)));
                }
                String sex = userDetail.getSex();
                if (!isEmpty(sex)) {
                    // "1" shows the man label; any other non-empty value shows the woman label.
                    sexText.setText("1".equals(sex) ? R.string.sex_man : R.string.sex_woman);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onItemSelected(OptionsDialog optionsDialog, OptionsDialog.OptionItem item) {
        if (optionsDialog == categoryPicker) {
            CategoryResp.Category category = (CategoryResp.Category) item.getTag();
            initHandler();
            modifyTeacherMember();
            teacherInfo.setSex(category.getType());
            teacherInfo.setId(Long.valueOf(getCurrentUserId()));
            teacherInfoList.add(teacherInfo);
            teacherBaseInfoResp.setUsers(teacherInfoList);
            initHandler();
            showLoadingRes(R.string.submitting_data, true);
            userLogic.modifyTeacher(teacherBaseInfoResp, new WeakRefResponseListener(this));
        }
    }

    /**
     * Must run before teacherInfo is filled, since the fields start null. Fresh objects also keep
     * a previous submission's values out of the next request.
     */
    public void modifyTeacherMember() {
        teacherInfo = new StaffMember();
        teacherInfoList = new ArrayList<>(1);
        teacherBaseInfoResp = new StaffArchive();
    }

    @Override
    public void onConfirm() {
        if (datePicker != null) {
            Date date = datePicker.getDate();
            if (date.after(new Date())) {
                showToastText(R.string.meeting_start_before_now_toast);
                return;
            }
            datePicker.hide();
            initHandler();
            modifyTeacherMember();
            teacherInfo.setId(Long.valueOf(getCurrentUserId()));
            teacherInfo.setBirthDay(DateUtils.formatDate(getActivity(),date));
            teacherInfoList.add(teacherInfo);
            teacherBaseInfoResp.setUsers(teacherInfoList);
            initHandler();
            showLoadingRes(R.string.submitting_data, false);
            userLogic.modifyTeacher(teacherBaseInfoResp, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    /**
     * 874 is the message the refresh receiver is built with in onActivityCreated. It triggers a
     * reload; any other message returns false and is not handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 874: {
                initHandler();
                loadBaseInfo();
                return true;
            }
        }
        return false;
    }

    /**
     * The manager is created lazily. userId is set in onViewCreated, which runs before
     * onActivityCreated, so it is available on the first load.
     */
    private void loadBaseInfo() {
        if (userLogic == null) {
            userLogic = new TeacherManager(getAppContext());
        }
        userLogic.loadTeacherBaseInfo(userId, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        loadBaseInfo();
        // The Handler uses this fragment as its callback, so the receiver's message 874 arrives in
        // handleMessage.
        refreshReceiver = new UIAction.CommonReceiver(this, new Handler(this), 874);
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_list");
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(refreshReceiver, filter);
    }

    /**
     * Only rows given a click listener in onViewCreated reach here. For another user's profile,
     * only back, duty and job title can fire.
     */
    @Override
    public void onClick(View v) {
        //点击回退按钮，回退到之前界面
        int viewId = v.getId();
        if (viewId == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
            // 点击职位
        } else if (viewId == R.id.item_job_title) {
            // Job title and duty open the same position screen, told apart by 1 and 2.
            Intent positionIntent = NormalActivity.getTeacherPositionIntent(getActivity(), 1);
            startActivity(positionIntent);
            // 点击职务
        } else if (viewId == R.id.item_duty) {
            Intent positionIntent = NormalActivity.getTeacherPositionIntent(getActivity(), 2);
            startActivity(positionIntent);
            // 点击性别
        } else if (viewId == R.id.item_sex) {
            showSexPicker();
            // 点击民族
        } else if (viewId == R.id.item_nation) {
            Intent intent = NormalActivity.getCategorySelectIntent(getActivity(), null, null, "89", null, null, 2);
            startActivity(intent);
            //点击身份证号
        } else if (viewId == R.id.item_identity_card) {
            // The edit screen is prefilled with the raw idCardNumber, not the masked text shown in
            // the row.
            Intent intent = NormalActivity.getEditSingleTextIntent(getActivity(), true);
            EditSingleText.putTextExtras(intent, getString(R.string.student_id_card),
                    idCardNumber, getString(R.string.edit_new_text_hint),
                    R.string.please_input_student_id_card, getString(R.string.please_input_student_id_card), 1, false, 18);
            startActivity(intent);
            // 点击出生日期
        } else if (viewId == R.id.item_birthday) {
            // The picker was set to today in onViewCreated and keeps the last chosen date
            // afterwards.
            datePicker.show();
            // 点击政治面貌
        } else if (viewId == R.id.item_politics_status) {
            // Politics and fertility use request codes 5 and 6 and pass the current code so the
            // option screen can mark it.
            Intent intent = NormalActivity.getArchiveOptionIntent(getActivity(), "135", R.string.teacher_development_archive_politics, politicsCode);
            startActivityForResult(intent, 5);
            // 点击生育
        } else if (viewId == R.id.item_fertility) {
            Intent intent = NormalActivity.getArchiveOptionIntent(getActivity(), "133", R.string.teacher_development_archive_fertility, fertilityCode);
            startActivityForResult(intent, 6);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userInfo = Utility.buildDeviceInfo(getActivity());
        // The profile being shown; it may differ from getCurrentUserId(), which the edit requests
        // use.
        userId = userInfo.value;

        UIAction.setTitleRes(this, R.string.teacher_development_archive_base_info);
        UIAction.setSubTitle(this, userInfo.key);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        //职务
        View dutyItem = view.findViewById(R.id.item_duty);
        TextView dutyTitle = (TextView) dutyItem.findViewById(R.id.key);
        dutyText = (TextView) dutyItem.findViewById(R.id.value);

        //职位
        View jobTitleItem = view.findViewById(R.id.item_job_title);
        TextView jobTitle = (TextView) jobTitleItem.findViewById(R.id.key);
        jobTitleText = (TextView) jobTitleItem.findViewById(R.id.value);
        //性别
        View sex = view.findViewById(R.id.item_sex);
        TextView sexTitle = (TextView) sex.findViewById(R.id.key);
        sexText = (TextView) sex.findViewById(R.id.value);
        //民族
        View nation = view.findViewById(R.id.item_nation);
        TextView nationTitle = (TextView) nation.findViewById(R.id.key);
        nationText = (TextView) nation.findViewById(R.id.value);
        //身份证号
        View identityCard = view.findViewById(R.id.item_identity_card);
        TextView identityCardTitle = (TextView) identityCard.findViewById(R.id.key);
        identityCardText = (TextView) identityCard.findViewById(R.id.value);

        //出生日期
        View birthday = view.findViewById(R.id.item_birthday);
        TextView birthdayTitle = (TextView) birthday.findViewById(R.id.key);
        birthdayText = (TextView) birthday.findViewById(R.id.value);
        //政治面貌
        View politicalStatus = view.findViewById(R.id.item_politics_status);
        TextView politicalStatusTitle = (TextView) politicalStatus.findViewById(R.id.key);
        politicsText = (TextView) politicalStatus.findViewById(R.id.value);

        //生育
        View fertility = view.findViewById(R.id.item_fertility);
        TextView fertilityTitle = (TextView) fertility.findViewById(R.id.key);
        fertilityText = (TextView) fertility.findViewById(R.id.value);

        // Rows other than duty and job title are editable only for one's own profile; for others
        // their arrows are hidden.
        boolean isSelf = "user_self".equals(userInfo.extra);
        if (isSelf) {
            setClickListeners(politicalStatus,dutyItem,jobTitleItem,sex,nation,identityCard,birthday,fertility);
        } else {
            setClickListeners(dutyItem,jobTitleItem);
            hideArrows(politicalStatus,sex,nation,identityCard,birthday,fertility);
        }

        // Labels are assigned in array order, so the teacher_base_info array must list at least
        // eight entries in this row order.
        setLabels(dutyTitle, jobTitle, sexTitle, nationTitle,identityCardTitle,birthdayTitle,politicalStatusTitle,fertilityTitle);
        // Duty is not in this list, so its value row gets no hint.
        setHints(jobTitleText, sexText,nationText,identityCardText,birthdayText,politicsText,fertilityText);
        datePicker = (DatePickerBase) view.findViewById(R.id.picker);
        datePicker.setPickerEventListener(this);
        datePicker.setDate(new Date());
        // The cache key combines userId with 11010, so cached data from the base-info request
        // fills the rows before the network reply arrives.
        String key = TeacherManager.joinKeys(new String[]{userId, String.valueOf(11010)});
        StaffArchive staffMemberInfo = Utility.getContentFromCache(getActivity(), getCurrentUserId(), key, StaffArchive.class);
        if (staffMemberInfo != null) {
            fillBaseInfo(staffMemberInfo);
        }
    }

    public void setClickListeners(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }

    }

    /**
     * Every view passed in must be a TextView. Self sees hint_should; others see
     * teacher_development_uncomplie.
     */
    public void setHints(View... views) {
        for (View view : views) {
            ((TextView) view).setHint(userInfo.extra.equals("user_self") ?
                    R.string.hint_should : R.string.teacher_development_uncomplie);
        }
    }

    /**
     * Hides the child at index 2 of each row ViewGroup, the third child. Views that are not
     * ViewGroups are skipped.
     */
    public void hideArrows(View... views) {
        for (View view : views) {
            if (view instanceof ViewGroup) {
                View childAt = ((ViewGroup) view).getChildAt(2);
                childAt.setVisibility(View.GONE);
            }
        }
    }

    private void setLabels(View... views) {
        String[] strings = getResources().getStringArray(R.array.teacher_base_info);
        int i = 0;
        List<String> strings1 = Arrays.asList(strings);
        for (View view : views) {
            ((TextView) view).setText(strings1.get(i++));
        }
    }

    /**
     * Only the first member is used. The parameter shadows the userInfo field, so inside this
     * method userInfo is the archive, not the device info.
     */
    private void fillBaseInfo(StaffArchive userInfo) {
        List<StaffMember> users = userInfo.getUsers();
        if (users != null && !users.isEmpty()) {
            StaffMember records = users.get(0);
            if (records == null) {
                return;
            }
            String birth = records.getBirthDay();
            if (!isEmpty(birth)) {
                birthdayText.setText(nullToEmpty(birth.substring(0, 10)));
            }
            String sex = records.getSex();
            if (!isEmpty(sex)) {
                sexText.setText("1".equals(sex) ? R.string.sex_man : R.string.sex_woman);
            }

            nationText.setText(nullToEmpty(records.getNational()));
            jobTitleText.setText(nullToEmpty(records.getPositionalTitles()));
            fertilityText.setText(nullToEmpty(records.getMaritalFertility()));
            politicsText.setText(nullToEmpty(records.getPoliticalOutlook()));
            idCardNumber = records.getIdcard();
            identityCardText.setText(nullToEmpty(UiUtils.maskIdCard(idCardNumber)));
            dutyText.setText(nullToEmpty(records.getJob()));
            // The nested JSON is parsed as another StaffArchive to read the fertility and politics
            // ids. If it is empty, the previous codes are kept.
            String json = records.getUserJson();
            if (isEmpty(json)) {
                return;
            }
            StaffArchive staffArchive = StaffArchive.fromJson(json);
            //生育状况
            fillCodes(staffArchive, true);
            //政治面貌
            fillCodes(staffArchive, false);
        }
    }

    /**
     * The flag picks which list to read, and the first entry's id becomes the matching code. A
     * null or empty list, or a null first entry, leaves that code unchanged.
     */
    private void fillCodes(StaffArchive staffArchive, boolean isFertility) {
        List<StaffMember> maritalFertilities = null;
        if (isFertility) {
            maritalFertilities = staffArchive.getMaritalFertilitys();
        } else {
            maritalFertilities = staffArchive.getPoliticalOutlooks();
        }
        if (maritalFertilities != null && !maritalFertilities.isEmpty()) {
            StaffMember staffMember = maritalFertilities.get(0);
            if (staffMember == null) {
                return;
            }
            if (isFertility) {
                fertilityCode = staffMember.getId();
            } else {
                politicsCode = staffMember.getId();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        if (userInfo!=null && userInfo.extra.equals("user_self"))
        {
            Intent intent=new Intent();
            intent.setAction("refresh_base_list");
            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

        /**
         * Does nothing while the dialog is already showing. The options are built once with types
         * "1" and "2", matching what handleResponse maps to man and woman, and the items are
         * re-added on each show.
         */
        private void showSexPicker() {
        if (categoryPicker != null && categoryPicker.isShowing()) {
            return;
        }
        if (categoryPicker == null) {
            categoryPicker = new OptionsDialog(getActivity());
            categoryPicker.setOnItemSelectedListener(this);
            int count = 2;
            categories = new ArrayList<CategoryResp.Category>(count);
            for (int i = 0; i < count; i++) {
                CategoryResp.Category category = new CategoryResp.Category();
                category.setName(getString(i == 0 ? R.string.sex_man : R.string.sex_woman));
                category.setType(i == 0 ? "1" : "2");
                categories.add(category);
            }
        }
        categoryPicker.clearItems();
        for (int i = 0, size = categories.size(); i < size; i++) {
            CategoryResp.Category category = categories.get(i);
            categoryPicker.addItem(0, category.getName(), category);
        }
        categoryPicker.show();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (categoryPicker != null) {
            categoryPicker.dismiss();
            categoryPicker = null;
        }
        if (refreshReceiver!=null)
        {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(refreshReceiver);
            refreshReceiver=null;
        }
    }
}
