/*
 * Displays a student's registration record and lets the user edit it. It covers name, ID card,
 * nation, registration number, birthday, sex, boarding, a body-mass index and archive entries such
 * as sizes, interests, target and class or school jobs. On start it reads arguments and derives
 * edit rights from the role, binds the rows, shows any cached user-info response and then requests
 * fresh data, whose response fills every row through showInfo. Some edits go to sub-screens; their
 * results trigger a re-fetch. Birthday, sex and boarding are submitted straight from the date
 * picker and option dialogs as partial updates through submitInfo. A local broadcast also triggers
 * a re-fetch through the Handler callback.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.student_records.SelectStudenPositionFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.StudentArchives;
import cn.soldalix.groups.logic.transport.data.UserInfoResp;
import cn.soldalix.groups.logic.transport.data.UserInfoWrapper;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 人员信息 登记信息 页面
 */
@FragmentName("StudentRecordFragment")
public class StudentRecordFragment extends BaseFragment implements
        View.OnClickListener, PickerBase.PickerEventListener, OptionsDialog.OnItemSelectedListener, Handler.Callback{

    /**
     * Required argument: onCreate finishes the screen when it is empty. submitInfo parses it with
     * Long.parseLong, so it must hold a numeric id.
     */
    private String contactId; // 学生id
    private String contactName; // 学生名字
    /**
     * Only compared in init; it decides whether the rows become editable.
     */
    private String role;
    /**
     * Sent with every info request and cache key and passed to most sub-screens. A non-empty value
     * also reveals archiveLayout when the record is editable.
     */
    private String archiveId; // 档案id
    private String schoolId;

    private TextView nameText; // 姓名
    private TextView nationText; // 民族
    private TextView idCardText; // 身份证
    private TextView registrationText; // 学籍号
    private TextView birthdayText; // 生日
    private TextView sexText; // 性别
    private TextView stayText; // 是否寄宿
    /**
     * One picker serves the birthday row: onClick shows or hides it, onConfirm and onCancel
     * receive its events, and showInfo seeds it with the stored birthday or today.
     */
    protected DatePickerBase datePicker;

    /**
     * Both dialogs are created lazily on first use. onItemSelected tells them apart by reference,
     * so these fields must keep the instance that was shown.
     */
    private OptionsDialog sexPicker;
    private OptionsDialog stayPicker;

    /**
     * birthdayString is the raw server value. birthdayDate is the last parsed or picked date. The
     * confirm check formats birthdayDate and compares the two strings exactly.
     */
    private String birthdayString;
    private Date birthdayDate;
    /**
     * Zero means "not set" for both fields: sex uses Constants.LevelType levelOne or levelTwo, and
     * stayState uses 1 for boarding and 2 for not boarding.
     */
    private int sex; // 性别
    private int stayState; //  是否寄宿
    /**
     * Keeps the unmasked ID card value for the unchanged-data check; the row itself shows a masked
     * form.
     */
    private String idCard;
    private String targetValue;		// 目标

    private TextView heightText; // 身高
    private TextView weightText; // 体重
    private TextView weightIndexText; // 体质指数
    private TextView shoeText; // 鞋
    private TextView coatSizeText; // 上衣尺寸
    private TextView trousersSizeText; // 裤子尺寸

    private TextView interestSpecialtyText; // 兴趣特长
    private TextView targetText;			// 目标
    private TextView classJobText;
    private TextView schoolJobText;

    /**
     * Archive data parsed by showInfo, or null until one parses. The click handlers fall back to
     * empty values while it is null.
     */
    private StudentArchives recordDetail;

    /**
     * Non-null only while registered, which keeps registration to at most once per view.
     */
    private UIAction.CommonReceiver modifyReceiver;

    /**
     * True only when role matches the enabled state. Without it the editable rows get no click
     * listeners.
     */
    private boolean editable;
    /**
     * User detail from the last successful info response. While it is null, the confirm button and
     * the name, nation and registration rows do nothing.
     */
    private UserInfoWrapper.UserDetail studentInfo;
    private LinearLayout archiveLayout;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.student_record, container, false);
    }

    @Override
    protected void handleResponse(Response response) {

        // Responses reach this fragment through a weak listener and can arrive after it is
        // detached; views and strings must not be touched then.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 2056:{
                dismissLoading();
                GroupResp resp = (GroupResp) response.getData();
                // On success, role is re-read and the rows are rebound. Because bindRecordRows
                // ends with requestStudentInfo, this also shows the cache again and starts a fresh
                // fetch.
                if (resp != null && resp.getCode() == 1) {
                    init();
                    bindRecordRows();
                } else if (resp != null) {
                    int code = resp.getCode();
                    String msg = resp.getMessage();
                    // Of the failure codes, only 14 gets a message, falling back to the "person
                    // does not exist" text when the server sent none; other codes with a body show
                    // nothing.
                    if (14 == code) {
                        showToast(StringUtils.isEmpty(msg) ? getString(R.string.person_info_un_existed) : msg);
                    }
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            } case 2055:{
                dismissLoading();
                GroupResp resp = (GroupResp) response.getData();
                // For these two request ids a success needs no UI change here; only a missing body
                // or a non-1 code is reported.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            } case 10:{
                dismissLoading();
                BaseResp2 resp = (BaseResp2) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }

                break;
            } case 12: {
                // The info fetch never shows a loading dialog, so this branch does not dismiss
                // one.
                UserInfoResp infoResp = (UserInfoResp) response.getData();
                if (infoResp != null && infoResp.getCode() == 1) {
                    showInfo(infoResp);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            } default: {
                super.handleResponse(response);
                break;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false in every case leaves the message unconsumed. A what of 1 matches the
        // value given to the modify receiver in registerModifyReceiver.
        if (!isAdded()) {
            return false;
        }
        if (msg.what == 1) {
            requestStudentInfo();
        }
        return false;
    }

    @Override
    public void onConfirm() {
        // The picker is bound in onViewCreated, so an event can arrive before then only in theory;
        // the guard keeps it from failing.
        if (datePicker == null) {
            return;
        }
        datePicker.hide();
        Date date = datePicker.getDate();
        if (null == date) {
            return;
        }
        // The date is kept before submitting so a later confirm compares against it. Only the
        // birthday is sent, because zero sex and stay values are left out by submitInfo.
        birthdayDate = date;
        submitInfo(0, 0, birthdayDate);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding waits until the view exists, because bindRecordRows returns early when getView()
        // is null.
        bindRecordRows();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Cancelled or failed sub-screens are passed to the base class untouched.
        if (Activity.RESULT_OK != resultCode) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // The edited ID card is shown as returned, unmasked, and kept for the unchanged-data
            // check.
            case 1: {
                if (data == null) {
                    return;
                }
                idCard = data.getStringExtra("text");
                idCardText.setText(idCard);
                return;
            }
            // These request codes come from screens that change server data: nation is 13, shoe 4,
            // coat 8 and trousers 9. The whole record is re-fetched instead of patching single
            // rows, and control then falls to the name update after the switch.
            case 2:
            case 3:
            case 4:
            case 8:
            case 9:
            case 13: {
                initHandler();
                new UserManager(getActivity()).requestUserInfo(getCurrentUserId(), contactId, archiveId,
                        new WeakRefResponseListener(this));
                break;
            }
            // Breaks rather than returns, so only the name update after the switch runs.
            case 5:
                break;
            case 6: {
                if (data == null) {
                    return;
                }
                // The registration number is only shown; studentInfo keeps the old value until the
                // next fetch.
                String registrationNum = data.getStringExtra("text");
                registrationText.setText(registrationNum);
                return;
            }
            case 10: {
                if (data == null) {
                    return;
                }
                String interestSpecialty = data.getStringExtra("text");
                // An empty result leaves the previous row text in place, for both interests here
                // and the target below.
                if (StringUtils.isEmpty(interestSpecialty)) {
                    return;
                }
                interestSpecialtyText.setText(interestSpecialty);
                return;
            }
            case 7: {
                if (data == null) {
                    return;
                }
                targetValue = (data.getStringExtra("text"));
                if (StringUtils.isEmpty(targetValue)) {
                    return;
                }
                targetText.setText(targetValue);
                return;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
        // Reached only by the cases that break. Their result intent may carry a changed name under
        // "text", which replaces the row when non-empty.
        if (data != null) {
            contactName = data.getStringExtra("text");
            if (!StringUtils.isEmpty(contactName)) {
                nameText.setText(contactName);
            }
        }
    }

    @Override
    public void onCancel() {
        if (datePicker == null) {
            return;
        }
        datePicker.hide();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Any click outside the birthday row closes the date picker, so it never stays open over
        // another row's action.
        if (id != R.id.birthday_layout) {
            if (datePicker != null) {
                datePicker.hide();
            }
        } else {
            if (datePicker != null) {
                datePicker.show();
            }
        }

        if (id == R.id.title_left_img_btn) {
            // 单击返回
            finishWithResult(new Intent());

        } else if (id == R.id.title_right_img_btn) {
            // 单击确认提交按钮
            if (studentInfo == null) {
                return;
            }
            // 生日
            String birthdayDateStr = null;
            // The picked or stored date is formatted so it can be compared with the raw server
            // string birthdayString.
            if (birthdayDate != null) {
                birthdayDateStr = DateUtils.formatDate(getActivity(), birthdayDate);
            }

            // 数据没修改,不进行提交
            if (StringUtils.isEqual(idCard, studentInfo.getIdCard())
                    && StringUtils.isEqual(String.valueOf(sex), studentInfo.getSex())
                    && stayState == (studentInfo.getStay() == null ? 0 : studentInfo.getStay().intValue())
                    && StringUtils.isEqual(birthdayDateStr, birthdayString)) {
                // Unchanged when the ID card, sex (as a string), boarding (null counts as 0) and
                // formatted birthday all match the loaded record; the screen then just closes.
                finishSelf();
                return;
            }

            // Checks run in order: birthday, then sex, then boarding. The first missing one shows
            // a toast and stops the submit.
            if (StringUtils.isEmpty(birthdayDateStr)) {
                showToastRes(R.string.please_input_birth);
                return;
            }

            if (sex == 0) {
                showToastRes(R.string.please_input_sex);
                return;
            }

            if (stayState == 0) {
                showToastRes(R.string.please_input_stay);
                return;
            }
            // Sends all three values; submitInfo leaves out any that are zero or null.
            submitInfo(sex, stayState, birthdayDate);
        } else if (id == R.id.student_name_layout) {
            // 姓名
            if (studentInfo == null) {
                return;
            }
            // Started without a result code, so name changes reach this screen through the modify
            // broadcast or a later fetch, not onActivityResult.
            Intent intent = NormalActivity.getEditNameIntent(getActivity(), contactId);
            intent.putExtra("IS_EDIT", true);
            EditSingleText.putExtras(intent, getString(R.string.user_base_info_modify_name_title),
                    contactName, getString(R.string.user_base_info_name_hint), R.string.user_base_info_name_hint,
                    getString(R.string.user_base_info_name_hint), 1, true, EditUserNameFragment.maxLength);
            startActivity(intent);
        } else if (id == R.id.student_nation_layout) {
            // 民族
            if (studentInfo == null) {
                return;
            }
            // The nation selector returns with request code 13, which triggers a full re-fetch in
            // onActivityResult.
            startActivityForResult(NormalActivity.getSelectCategoryIntent(getActivity(), null,
                    StringUtils.nullToEmpty(studentInfo.getNation()), "89", contactId, contactName, 1), 13); // 89 民族
        } else if (id == R.id.sex_layout) {
            // 性别
            showSexPicker();
        } else if (id == R.id.is_stay_layout) {
            // 是否寄宿
            showStayPicker();
        } else if (id == R.id.registration_layout) {
            // 学籍号
            if (studentInfo == null) {
                return;
            }
            // Returns through request code 6, where only the row text is replaced.
            Intent intent = NormalActivity.getEditRegistrationNumIntent(getActivity(), contactId);
            String hint = getString(R.string.please_input_student_registration_num);
            EditSingleText.putExtras(intent, getString(R.string.student_registration_num),
                    studentInfo != null ? studentInfo.getRegistrationNum() : "", hint,
                    R.string.please_input_student_registration_num,
                    getString(R.string.please_input_student_registration_num), 1, false, 32);
            startActivityForResult(intent, 6);
        } else if (id == R.id.student_id_card_layout) {
            // 身份证
            Intent intent = NormalActivity.getEditIdCardIntent(getActivity(), contactId);
            // Started without a result code, unlike the rows that report back through
            // onActivityResult.
            EditSingleText.putExtras(intent, getString(R.string.student_id_card),
                    idCard, getString(R.string.edit_new_text_hint), R.string.please_input_student_id_card,
                    getString(R.string.please_input_student_id_card), 1, false, 18);
            startActivity(intent);
        } else if (id == R.id.weight_layout || id == R.id.height_layout) {
            // 身高, 体重: 点击无操作
        } else if (id == R.id.shoe_layout) {
            // 鞋
            CategoryResp.Category category = recordDetail != null ? recordDetail.getShoe() : null;
            // Empty strings stand in for every id and name while no archive or shoe entry exists;
            // a null id becomes "" rather than "null".
            String categoryId = "";
            String categoryIdName = "";
            String identifyMsgId = "";
            if (category != null) {
                categoryId = category.getCategoryId() == null ? "" : String.valueOf(category.getCategoryId()); // 分类id
                categoryIdName = category.getName(); // 分类名字
                identifyMsgId = category.getId() == null ? "" : String.valueOf(category.getId()); // 数据标示id
            }
            // Shoe, coat and trousers return with request codes 4, 8 and 9, which all re-fetch the
            // record.
            startActivityForResult(NormalActivity.getCategoryInfoIntent(getActivity(), categoryId, categoryIdName, false,
                    R.string.student_info_shoe, "90", contactId, contactName, 3, identifyMsgId, archiveId), 4);
        } else if (id == R.id.coat_size_layout) {
            // 上衣尺码
            CategoryResp.Category category = recordDetail != null ? recordDetail.getCoatSize() : null;
            String categoryId = "";
            String categoryIdName = "";
            String identifyMsgId = "";
            if (category != null) {
                categoryId = category.getCategoryId() == null ? "" : String.valueOf(category.getCategoryId());
                categoryIdName = category.getName();
                identifyMsgId = category.getId() == null ? "" : String.valueOf(category.getId());
            }
            // Coat and trousers pass the same category code "91" and differ only in the integer
            // argument after the student name.
            startActivityForResult(NormalActivity.getCategoryInfoIntent(getActivity(), categoryId, categoryIdName, false,
                    R.string.student_coat_size, "91", contactId, contactName, 1, identifyMsgId, archiveId), 8);
        } else if (id == R.id.trousers_size_layout) {
            // 裤子尺寸
            CategoryResp.Category category = recordDetail != null ? recordDetail.getTrousersSize() : null;
            String categoryId = "";
            String categoryIdName = "";
            String identifyMsgId = "";
            if (category != null) {
                categoryId = category.getCategoryId() == null ? "" : String.valueOf(category.getCategoryId());
                categoryIdName = category.getName();
                identifyMsgId = category.getId() == null ? "" : String.valueOf(category.getId());
            }
            startActivityForResult(NormalActivity.getCategoryInfoIntent(getActivity(), categoryId, categoryIdName, false,
                    R.string.student_trousers_size, "91", contactId, contactName, 2, identifyMsgId, archiveId), 9);
        } else if (id == R.id.interest_specialty_layout) {
            // 兴趣特长
            startActivityForResult(NormalActivity.getInterestSpecialtyIntent(
                    getActivity(), contactId, contactName,
                    recordDetail != null ? recordDetail.getInterestSpecialtyText() : "", archiveId), 10);
        } else if (id == R.id.target_layout) {
            // 目标
            String specialty = recordDetail != null ? recordDetail.getTarget() : "";
            // Result code 7 updates only the target row from the returned text.
            Intent intent = NormalActivity.getEditTargetIntent(getActivity(), contactId,archiveId);
            EditSingleText.putExtras(intent, getString(R.string.student_target), specialty,
                    getString(R.string.please_input_student_target), R.string.please_input_student_target,
                    getString(R.string.please_input_student_target), 8, true, 1000);
            startActivityForResult(intent, 7);
        } else if (id == R.id.class_job_layout) {
            // 班级职务
            String specialty = null;
            if (recordDetail != null) {
                List<CategoryResp.Category> categories = recordDetail.getClassJobs();
                if (Utility.isCollectionNotEmpty(categories)) {
                    // A non-empty job list is passed to the selector as Gson JSON; otherwise null
                    // is passed.
                    specialty = cn.soldalix.groups.utils.JsonUtils.getGson().toJson(categories);
                }
            }
            // Class jobs pass 2 and school jobs pass 1 as the third argument; this is the only
            // difference from the school-job row below.
            startActivity(SelectStudenPositionFragment.getStartIntent(getActivity(), schoolId, 2, contactId,
                    contactName,archiveId,specialty));
        } else if (id == R.id.school_job_layout) {
            // 校内职务
            String specialty = null;
            if (recordDetail != null) {
                List<CategoryResp.Category> categories = recordDetail.getSchoolJobs();
                if (Utility.isCollectionNotEmpty(categories)) {
                    specialty = cn.soldalix.groups.utils.JsonUtils.getGson().toJson(categories);
                }
            }
            startActivity(SelectStudenPositionFragment.getStartIntent(getActivity(), schoolId, 1, contactId,
                    contactName,archiveId,specialty));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required; a fragment created without them fails here with a null bundle.
        Bundle data = getArguments();
        contactId = data.getString("contact_id");
        contactName = data.getString("contact_name");
        role = data.getString("role");
        archiveId = data.getString("ArchiveId");
        // An empty student id ends the screen before schoolId and editable are set.
        if (StringUtils.isEmpty(contactId)) {
            finishSelf();
            return;
        }
        schoolId = data.getString("school_id");
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with registration in onViewCreated, so each view life has its own receiver.
        unregisterModifyReceiver();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.student_record);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(contactName));
        nameText = (TextView) view.findViewById(R.id.student_name); // 姓名
        nationText = (TextView) view.findViewById(R.id.student_nation); // 民族
        registrationText = (TextView) view.findViewById(R.id.registration); // 学籍号
        idCardText = (TextView) view.findViewById(R.id.student_id_card); // 身份证
        idCardText.setHint(getString(R.string.hint_optional));
        birthdayText = (TextView) view.findViewById(R.id.birthday); // 生日
        sexText = (TextView) view.findViewById(R.id.sex); // 性别
        stayText = (TextView) view.findViewById(R.id.is_stay); // 寄宿
        datePicker = (DatePickerBase) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setSelectFutureEnabled(false);

        heightText = (TextView) view.findViewById(R.id.height); // 身高
        weightText = (TextView) view.findViewById(R.id.weight); // 体重
        weightIndexText = (TextView) view.findViewById(R.id.weight_index); // 体质指数
        shoeText = (TextView) view.findViewById(R.id.shoe); // 鞋
        coatSizeText = (TextView) view.findViewById(R.id.coat_size); // 上衣尺寸
        trousersSizeText = (TextView) view.findViewById(R.id.trousers_size); // 裤子尺寸

        interestSpecialtyText = (TextView) view.findViewById(R.id.interest_specialty); // 兴趣特长
        targetText = (TextView) view.findViewById(R.id.target);											// 目标
        schoolJobText = (TextView) view.findViewById(R.id.school_job);									// 校内职务
        classJobText = (TextView) view.findViewById(R.id.class_job);									// 班级职务

        archiveLayout = (LinearLayout) view.findViewById(R.id.archive_layout);

        registerModifyReceiver();
    }

    private void registerModifyReceiver() {
        // The receiver is built with a Handler that calls back into this fragment, using 1 as the
        // message value handled in handleMessage.
        if (modifyReceiver == null) {
            modifyReceiver = new UIAction.CommonReceiver(this,
                    new Handler(this), 1, "cn.soldalix.school.action.MODIFY_INFO");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.soldalix.school.action.MODIFY_INFO");
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(modifyReceiver, intentFilter);
        }
    }

    /**
     * Clearing the field lets registerModifyReceiver register again after the view is recreated.
     */
    private void unregisterModifyReceiver() {
        if (modifyReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(modifyReceiver);
            modifyReceiver = null;
        }
    }

    private void init() {
        // Compares the role string with the enabled constant converted to text. A null role never
        // matches, so the screen stays read-only.
        editable = String.valueOf(Constants.EnableState.enabled).equals(role);
    }

    private void bindRecordRows() {
        View view = getView();
        if (view == null) {
            return;
        }
        // Read-only mode only hides the arrows and sets no listeners, so those rows ignore taps.
        if (!editable) {
            // 不可编辑时隐藏箭头
            view.findViewById(R.id.name_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.nation_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.registration_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.card_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.birthday_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.sex_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.stay_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.weight_index_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.shoe_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.coat_size_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.trousers_size_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.interest_specialty_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.target_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.school_job_arrow).setVisibility(View.GONE);
            view.findViewById(R.id.class_job_arrow).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.student_name_layout).setOnClickListener(this);
            view.findViewById(R.id.student_nation_layout).setOnClickListener(this);
            view.findViewById(R.id.registration_layout).setOnClickListener(this);
            view.findViewById(R.id.student_id_card_layout).setOnClickListener(this);
            view.findViewById(R.id.birthday_layout).setOnClickListener(this);
            view.findViewById(R.id.sex_layout).setOnClickListener(this);
            view.findViewById(R.id.is_stay_layout).setOnClickListener(this);
            view.findViewById(R.id.weight_index_layout).setOnClickListener(this);
            view.findViewById(R.id.shoe_layout).setOnClickListener(this);
            view.findViewById(R.id.coat_size_layout).setOnClickListener(this);
            view.findViewById(R.id.trousers_size_layout).setOnClickListener(this);
            view.findViewById(R.id.interest_specialty_layout).setOnClickListener(this);
            view.findViewById(R.id.target_layout).setOnClickListener(this);
            view.findViewById(R.id.school_job_layout).setOnClickListener(this);
            view.findViewById(R.id.class_job_layout).setOnClickListener(this);
            view.findViewById(R.id.name_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.nation_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.registration_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.card_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.birthday_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.sex_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.stay_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.weight_index_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.shoe_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.coat_size_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.trousers_size_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.interest_specialty_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.target_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.school_job_arrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.class_job_arrow).setVisibility(View.VISIBLE);
            // The archive section is only ever made visible here, never hidden again.
            if (StringUtils.isNotEmpty(archiveId)) {
                archiveLayout.setVisibility(View.VISIBLE);
            }
        }
        // Height and weight always get listeners, even in read-only mode; their click only closes
        // the date picker.
        view.findViewById(R.id.height_layout).setOnClickListener(this);
        view.findViewById(R.id.weight_layout).setOnClickListener(this);
        // 先显示缓存的数据, 再请求最新数据
        String userId = getCurrentUserId();
        // The cached response is read with the same user, student and archive key as the request,
        // so a cached record shows at once and is replaced when the fetch returns.
        String cacheKey = UserManager.getUserInfoCacheKey(userId, contactId, archiveId);
        UserInfoResp cachedResp = Utility.readCachedResponse(getActivity(), userId, cacheKey, UserInfoResp.class);
        if (cachedResp != null && cachedResp.getCode() == 1) {
            showInfo(cachedResp);
        }
        requestStudentInfo();
    }

    private void requestStudentInfo() {

        initHandler();
        // The application context is passed to the manager, while the response still arrives
        // through the weak listener on this fragment.
        new UserManager(getActivity().getApplicationContext()).requestUserInfo(getCurrentUserId(), contactId, archiveId, new
                WeakRefResponseListener(this));
    }

    private void showInfo(UserInfoResp infoResp) {
        // studentInfo is replaced even when null; the early return then leaves every row showing
        // its previous values.
        studentInfo = infoResp.getUser();
        if (studentInfo == null) {
            return;
        }
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(studentInfo.getName()));
        // 姓名
        this.contactName = studentInfo.getName();
        nameText.setText(StringUtils.nullToEmpty(contactName));
        // 身份证
        idCard = studentInfo.getIdCard();
        // The row shows the masked form, while idCard keeps the full value for comparison and
        // editing.
        idCardText.setText(StringUtils.nullToEmpty(UiUtils.maskIdCard(idCard)));
        // 民族
        nationText.setText(StringUtils.nullToEmpty(studentInfo.getNation()));
        // 学籍号
        registrationText.setText(StringUtils.nullToEmpty(studentInfo.getRegistrationNum()));
        // A null sex becomes 0; otherwise the server string is parsed as an integer.
        sex = studentInfo.getSex() == null ? 0 : Integer.parseInt(studentInfo.getSex());
        stayState = studentInfo.getStay() == null ? 0 : studentInfo.getStay();
        // Values other than the two known levels leave the sex row text unchanged.
        if (Constants.LevelType.levelOne.intValue() == sex) {
            sexText.setText(getString(R.string.sex_man));
        } else if (Constants.LevelType.levelTwo.intValue() == sex) {
            sexText.setText(getString(R.string.sex_woman));
        }
        if ( 1 == stayState) {
            stayText.setText(getString(R.string.yes));
        } else if ( 2 == stayState) {
            stayText.setText(getString(R.string.no));
        }
        // 生日
        this.birthdayString = studentInfo.getBirthday();
        // Without a usable birthday the picker opens at today, while birthdayDate and the birthday
        // row keep whatever they held before.
        if (StringUtils.isEmpty(birthdayString)) {
            datePicker.setDate(new Date());
        } else {
            Date date = DateUtils.parseDate(getActivity(), birthdayString);
            if (date == null) {
                datePicker.setDate(new Date());
            } else {
                birthdayDate = date;
                datePicker.setDate(date);
                birthdayText.setText(DateUtils.formatDisplayDate(getActivity(), date));
            }
        }
        // The index is recomputed from the height and weight rows on every refresh.
        updateBodyMassIndex();

        String value = studentInfo.getArchives();
        // With no archive JSON, the archive rows and recordDetail keep their earlier contents.
        if (StringUtils.isEmpty(value)) {
            return;
        }
        StudentArchives archives = StudentArchives.fromJson(value);
        // Unparsable archive JSON clears the rows but leaves recordDetail as it was, so click
        // handlers may still use older archive values.
        if (archives == null) {
            // 鞋
            shoeText.setText("");
            // 衣服尺寸
            coatSizeText.setText("");
            // 裤子尺寸
            trousersSizeText.setText("");
            // 兴趣特长
            interestSpecialtyText.setText("");
            // 目标
            targetText.setText("");
            // 班级职务
            classJobText.setText("");
            // 校内职务
            schoolJobText.setText("");


            return;
        }
        recordDetail = archives;
        // 鞋
        CategoryResp.Category category = recordDetail.getShoe();
        if (category != null) {
            shoeText.setText(StringUtils.nullToEmpty(category.getName()));
        } else {
            shoeText.setText("");
        }
        // 目标
        targetText.setText(StringUtils.nullToEmpty(recordDetail.getTarget()));
        // 衣服尺寸
        category = recordDetail.getCoatSize();
        if (category != null) {
            coatSizeText.setText(StringUtils.nullToEmpty(category.getName()));
        } else {
            coatSizeText.setText("");
        }
        // 裤子尺寸
        category = recordDetail.getTrousersSize();
        if (category != null) {
            trousersSizeText.setText(StringUtils.nullToEmpty(category.getName()));
        } else {
            trousersSizeText.setText("");
        }

        // 兴趣特长
        List<CategoryResp.Category> categories = recordDetail.getInterestSpecialties();
        // Entries with status "d" are left out. The filtered list is written back into
        // recordDetail, so later reads see only the remaining ones.
        if (categories != null && !categories.isEmpty()) {
            List<CategoryResp.Category> categoryList = new ArrayList<>();
            for (CategoryResp.Category item : categories) {
                if ("d".equals(item.getStatus())) {
                    continue;
                }
                categoryList.add(item);
            }
            recordDetail.setInterestSpecialties(categoryList);
            if (categoryList.isEmpty()) {
                interestSpecialtyText.setText("");
            } else {
                int size = categoryList.size();
                // One entry shows its name; for example, three entries show the count format with
                // 3.
                if (size == 1)	{
                    interestSpecialtyText.setText(StringUtils.nullToEmpty(categoryList.get(0).getName()));
                } else {
                    interestSpecialtyText.setText(getString(R.string.grow_record_item_fmt, size));
                }
            }
        } else {
            interestSpecialtyText.setText("");
        }

        // 班级职务
        List<CategoryResp.Category> categorieList = recordDetail.getClassJobs();
        // Class and school jobs use join, which applies the same "d" filter but does not change
        // recordDetail.
        String name= join(categorieList);
        classJobText.setText(name);
        //校内职务
        List<CategoryResp.Category> categorieList2 = recordDetail.getSchoolJobs();
        String name2= join(categorieList2);
        schoolJobText.setText(name2);

    }

    private String join(List<CategoryResp.Category> categorieList){

        // Names are joined with commas, skipping status "d". For example, entries "A", "B" and a
        // deleted "C" build "A,B," and then "A,B". If every entry is skipped, the result is "".
        if (categorieList != null && !categorieList.isEmpty()) {
            StringBuilder builder = null;
            builder = new StringBuilder();
            for(CategoryResp.Category categoryItem : categorieList){
                if ("d".equals(categoryItem.getStatus())) {
                    continue;
                }
                builder.append(categoryItem.getName()).append(",");
            }
            if(builder.length() >1) {
                builder.deleteCharAt(builder.length() - 1);
            }
            return builder.toString();
        }
        return "";
    }

    // 根据身高和体重计算体质指数
    private void updateBodyMassIndex() {
        // Height is read in centimetres, weight in the unit shown, both as plain numbers; either
        // row being empty clears the index.
        String height = heightText.getText().toString();
        String weight = weightText.getText().toString();
        if (StringUtils.isEmpty(height) || StringUtils.isEmpty(weight)) {
            weightIndexText.setText("");
            return;
        }

        float weightv = Float.parseFloat(weight);
        double heightv = Double.parseDouble(height);
        // Example: height 160 and weight 50 give 50 / (1.6 × 1.6) = 19.53, formatted by "#.#" as
        // "19.5".
        double index = weightv / Math.pow(heightv / 100, 2);
        DecimalFormat fmt = new DecimalFormat("#.#");

        // The warning color is the default, and only the 18.5 to 25 band switches to the normal
        // text color.
        weightIndexText.setTextColor(getResources().getColor(R.color.text_warn));
        String str;
        // The bands are below 18.5, 18.5 to 25, 25 to 30, 30 to 35, 35 to 40, and 40 or more, with
        // each lower bound included. The example index of 19.5 lands in the second band.
        if (index < 18.5) {
            str = getString(R.string.student_weight_1);
        } else if (index >= 18.5 && index < 25){
            str = getString(R.string.student_weight_2);
            weightIndexText.setTextColor(getResources().getColor(R.color.second_text_color));
        } else if (index >= 25 && index < 30){
            str = getString(R.string.student_weight_3);
        } else if (index >= 30 && index < 35){
            str = getString(R.string.student_weight_4);
        } else if (index >= 35 && index < 40){
            str = getString(R.string.student_weight_5);
        } else {
            str = getString(R.string.student_weight_6);
        }

        // The row shows the one-decimal index together with the band label, through a single
        // format string.
        weightIndexText.setText(getString(R.string.student_weight_fmt, fmt.format(index), str));
    }

    private void submitInfo(int sex, int stayState,Date date) {
        // Builds a partial update: only the user id and type are always set, and each other field
        // is added only when given. This lets each picker submit its single value.
        UserInfoWrapper userInfo = new UserInfoWrapper();
        UserInfoWrapper.UserDetail user = new UserInfoWrapper.UserDetail();
        user.setUserId(Long.parseLong(contactId)); // 用户id
        if (sex != 0) {
            user.setSex(String.valueOf(sex)); // 性别
        }
        if (stayState != 0) {
            user.setStay(stayState); // 是否寄宿
        }
        if (date != null) {
            user.setBirthday(DateUtils.formatDate(getActivity(), date)); // 生日
        }
        // The type is always "1" for every submit from this screen.
        user.setType("1");

        userInfo.setUser(user);
        // Shows a loading dialog; the response handlers for the register request ids dismiss it.
        showLoadingRes(R.string.submitting_data, false);
        initHandler();
        new UserManager(getActivity()).requestRegisterWithString(userInfo, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    public void onItemSelected(OptionsDialog picker, OptionsDialog.OptionItem item) {
        // Item ids 0 and 1 map to the two sex levels. The field is updated before the request, so
        // a failed submit still leaves the new value locally.
        if (picker == sexPicker) {
            int id = item.getId();
            if (id == 0) {
                //男
                sex = Constants.LevelType.levelOne;
            } else if (id == 1) {
                //女
                sex = Constants.LevelType.levelTwo;
            }
            // Only sex is sent. An item id other than 0 or 1 would resend the current value
            // unchanged.
            submitInfo(sex, 0, null);
        } else  if (picker == stayPicker) {
            int id = item.getId();
            if (id == 0) {
                //是
                stayState = 1;
            } else if (id == 1) {
                //否
                stayState = 2;
            }
            // Boarding item 0 maps to 1 and item 1 maps to 2, matching the values showInfo
            // displays as yes and no.
            submitInfo(0, stayState, null);
        }
    }

    /**
     * Built once with item ids 0 and 1 and reused; the ids must match the mapping in
     * onItemSelected.
     */
    private void showSexPicker() {
        if (sexPicker == null) {
            sexPicker = new OptionsDialog(getActivity());
            sexPicker.setOnItemSelectedListener(this);
            sexPicker.addItem(0, R.string.sex_man);
            sexPicker.addItem(1, R.string.sex_woman);
        }
        sexPicker.show();
    }

    /**
     * Same lazy pattern as the sex dialog, with ids 0 for yes and 1 for no.
     */
    private void showStayPicker() {
        if (null == stayPicker) {
            stayPicker = new OptionsDialog(getActivity());
            stayPicker.setOnItemSelectedListener(this);
            stayPicker.addItem(0, R.string.yes);
            stayPicker.addItem(1, R.string.no);
        }
        stayPicker.show();
    }

}
