/*
 * Collects what a user must supply to join a group, under one of four identity types, and sends it
 * as a join request. onViewCreated binds the views and click handlers. onActivityCreated then
 * reads the group arguments, prefills names, applies the default identity and requests the
 * category list that fills parentCategories. Clicks open pickers, dialogs or other activities, and
 * their results are kept in fields: courseCategories, selectedParent, birthDate, and the per-child
 * sexes and birthDates maps keyed by row index. The confirm button runs submitApply, which has
 * buildProfiles validate and assemble one UserProfile, and then submitProfiles sends it.
 * handleResponse closes the screen when the join succeeds.
 */
package cn.soldalix.groups.extend.school.ui.applyjoin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.classmanage.request.GroupClassRequest;
import cn.soldalix.groups.e.request.invite.UserProfile;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectCourse;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.LayoutCallback;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("ApplyJoinClassFragment")
public class ApplyJoinClassFragment extends BaseFragment2 implements
        View.OnClickListener,PickerBase.PickerEventListener, LayoutCallback, OptionsDialog.OnItemSelectedListener {

    protected TextView titleText;
    protected View nickNameLayout;
    protected TextView nickNameKey;
    protected EditText nickName;
    protected View identityView;
    protected TextView identityValue;
    protected View teacherView;
    /**
     * Holds one inflated add_student row per child. A row's position in this layout is the index
     * used as the key in sexes and birthDates, and it is also stored as the tag of that row's
     * birthday and sex views.
     */
    protected LinearLayout childView;
    protected View studentView;
    protected TextView courseView;
    protected DatePickerBase datePicker;
    private TextView parentIdentityView;
    private OptionsDialog parentIdentityDialog;


    protected View parentView;
    /**
     * Holds "1" to "4", or empty when no identity is chosen. It decides which section
     * showIdentityViews shows and which branch buildProfiles takes, and it is sent as the
     * profile's user type.
     */
    protected String identityType;
    /**
     * Teacher courses parsed from the course picker's JSON result; null when nothing is chosen.
     */
    protected ArrayList<CategoryResp.Category> courseCategories;
    /**
     * Set only from the parent identity dialog. buildProfiles refuses a parent application while
     * it is null.
     */
    private CategoryResp.Category selectedParent;
    /**
     * Replaced only by a successful reply to request 1280 that carries a non-empty list, so an
     * empty or failed reply keeps the previous list.
     */
    private List<CategoryResp.Category> parentCategories;
    /**
     * Read from the "group_number" argument. submitApply does nothing while it is empty, and it
     * becomes the group id of the submitted profile.
     */
    private String groupNumber;

    protected String groupName;
    private String groupType;

    /**
     * Sex chosen per child row, keyed by row index, holding the levelOne or levelTwo int written
     * by applySex.
     */
    protected SparseArrayCompat<Integer> sexes = new SparseArrayCompat<Integer>();
    /**
     * Birth date per child row, keyed by row index and written by onConfirm.
     */
    protected SparseArrayCompat<Date> birthDates = new SparseArrayCompat<Date>();
    protected EditText studentName;
    protected TextView birthdayView;
    private OptionsDialog sexDialog;
    /**
     * Birth date for the student identity ("4") only; children's dates go to birthDates.
     */
    protected Date birthDate;
    /**
     * Index of the child row whose birthday or sex view was last clicked. onConfirm and applySex
     * read it, so it must be set before the date picker or the sex dialog is confirmed.
     */
    protected Integer childIndex;

    /**
     * Switches the visible sections for the given identity. An empty type is handled with "1",
     * except that the identity selector is shown so the user can still pick a type.
     */
    private void showIdentityViews(String identityType) {
        if ("1".equals(identityType) || StringUtils.isEmpty(identityType)) {
            if(StringUtils.isEmpty(identityType)){
                identityView.setVisibility(View.VISIBLE);
            }else{
                identityView.setVisibility(View.GONE);
            }
            nickNameLayout.setVisibility(View.VISIBLE);
            nickNameKey.setText(R.string.join_group_info_nick_name);
            UIAction.setItemBackground(nickNameLayout, R.drawable.bg_pref_item_divider_none);
            teacherView.setVisibility(View.GONE);
        }else if ("2".equals(identityType)) {
                // The teacher identity shows the nick name field together with the course section.
                nickNameLayout.setVisibility(View.VISIBLE);
                teacherView.setVisibility(View.VISIBLE);
                parentView.setVisibility(View.GONE);
                studentView.setVisibility(View.GONE);
                identityValue.setText(R.string.identity_teacher);
            } else if ("3".equals(identityType)) {
                nickNameLayout.setVisibility(View.GONE);
                teacherView.setVisibility(View.GONE);
                parentView.setVisibility(View.VISIBLE);
                studentView.setVisibility(View.GONE);
                parentIdentityView.setVisibility(View.VISIBLE);
                identityValue.setText(R.string.identity_parent);

                // A parent needs at least one child row, so the first row is added here only if
                // none exist. Its views get tag 0, matching its index in childView.
                if(childView.getChildCount() <= 0){
                    View view  = LayoutInflater.from(getActivity()).inflate(R.layout.add_student, childView, false);
                    view.findViewById(R.id.section_title).setVisibility(View.GONE);
                    View birthday = view.findViewById(R.id.birthday);

                    View studentBirthDay = view.findViewById(R.id.student_birthday);
                    UIAction.setItemBackground(studentBirthDay, R.drawable.bg_pref_item_divider_none);
                    birthday.setOnClickListener(this);//出生日期
                    birthday.setTag(0);
                    View sex = view.findViewById(R.id.sex);
                    sex.setOnClickListener(this);
                    sex.setTag(0);
                    EditText nameET = (EditText) view.findViewById(R.id.student_name);

                    // The new row's name field starts empty, so the child name is prefilled from
                    // the nick name field.
                    if(StringUtils.isEmpty(nameET.getText().toString())){
                        nameET.setText(nickName.getText().toString());
                    }
                    childView.addView(view);
                }
            } else if ("4".equals(identityType)) {
            // The student identity hides the nick name field and uses the separate student name
            // and birthday inputs.
            nickNameLayout.setVisibility(View.GONE);
            teacherView.setVisibility(View.GONE);
            parentView.setVisibility(View.GONE);
            studentView.setVisibility(View.VISIBLE);
            identityValue.setText(R.string.identity_student);
        }
    }

    /**
     * Builds the dialog once and reuses it. Item ids 0 and 1 are mapped to sex values in
     * onItemSelected.
     */
    private void showSexPicker() {

        if(sexDialog == null){
            sexDialog = new OptionsDialog(getActivity());
            sexDialog.setOnItemSelectedListener(this);
            sexDialog.addItem(0, R.string.sex_man);
            sexDialog.addItem(1, R.string.sex_woman);
        }

        sexDialog.show();
    }

    /**
     * Supplies the id written into the profile and the teacher metadata; it can be overridden.
     */
    protected String resolveUserId(){
        return getCurrentUserId();
    }

    /**
     * Validates the inputs for the current identity and returns a one-element list, or returns
     * null after showing the first validation message. With the parent identity and no child rows
     * it returns null without a message.
     */
    protected ArrayList<UserProfile>  buildProfiles(){
        ArrayList<UserProfile> userProfiles = null;

        String userId = resolveUserId();
        UserProfile userProfile = null;

        if (StringUtils.isEmpty(identityType)) {
            showValidationRes(R.string.please_select_identity_title);
            return null;
        }
        //角色2 - 老师, 角色4 - 学生, 角色 3 - 家长
        if ("1".equals(identityType)) {
            String name = nickName.getText().toString().trim();
            if (StringUtils.isEmpty(name)) {
                showValidationRes(R.string.please_input_nick_name);
                return null;
            }
            userProfile = new UserProfile();
            userProfile.setName(name);
        } else if ("2".equals(identityType)) {
            String name = nickName.getText().toString().trim();
            if (StringUtils.isEmpty(name)) {
                showValidationRes(R.string.please_input_nick_name);
                return null;
            }
            userProfile = new UserProfile();
            userProfile.setName(name);

            ArrayList<UserProfile.MetaData2> metaDatas = null;
            // Each chosen course becomes one "m_teach_course" metadata entry: the key is the
            // category id as text, and the value is its name, with null turned into empty.
            if (courseCategories != null && !courseCategories.isEmpty()) {

                metaDatas = new ArrayList<UserProfile.MetaData2>();
                for (CategoryResp.Category category:courseCategories) {
                    UserProfile.MetaData2 metaData = new UserProfile.MetaData2();
                    metaData.setUserId(userId);//资料所属用户id
                    // A category without an id is still added, but its key is left unset.
                    if(category.getId() != null){
                        metaData.setKey(String.valueOf(category.getId()));
                    }
                    metaData.setObj(StringUtils.nullToEmpty(category.getName()));
                    metaData.setMetaType("m_teach_course");
                    metaDatas.add(metaData);
                }
            }

            if (metaDatas != null && !metaDatas.isEmpty()) {
                userProfile.setMetaDatas(metaDatas);
            }
        } else if ("4".equals(identityType)) {

            String name = studentName.getText().toString().trim();
            if (StringUtils.isEmpty(name)) {
                showValidationRes(R.string.please_input_student_name);
                return null;
            }
            userProfile = new UserProfile();
            userProfile.setName(name);

            if (birthDate != null) {
                userProfile.setBirthDay(DateUtils.formatDate(getActivity(), birthDate));
            }
        } else if ("3".equals(identityType)) {
            userProfile = new UserProfile();
            int count = childView.getChildCount();
            if (count <= 0) {
                return null;
            }
            if (selectedParent == null) {
                showValidationRes(R.string.please_select_parent_identity);
                return null;
            }

            ArrayList<UserProfile.UserRelation> userRelations = new ArrayList<UserProfile.UserRelation>();
            // Rows with an empty name are skipped, but lookups still use the row's own index i, so
            // a row's sex and date stay matched to it even when earlier rows are skipped.
            for (int i = 0; i < count; i++) {
                View row = childView.getChildAt(i);
                EditText nameET = (EditText) row.findViewById(R.id.student_name);
                if (nameET != null) {
                    String name = nameET.getText().toString().trim();
                    if (!StringUtils.isEmpty(name)) {

                        String birthDay = null;
                        if (birthDates != null && birthDates.indexOfKey(i) >= 0) {
                            Date date = birthDates.get(i);
                            if (date != null) {
                                birthDay = DateUtils.formatDate(getActivity(), date);
                            }
                        }

                        // -1 marks "no sex chosen", and such a relation is left without a sex.
                        Integer sex = -1;
                        if (sexes != null && sexes.indexOfKey(i) >= 0) {
                            sex = sexes.get(i);
                        }

                        UserProfile.UserRelation userRelation = new UserProfile.UserRelation();
                        userRelation.setName(name);

                        //第一个孩子
                        if (userRelations.isEmpty()) {
                            // Only the first child with a name sets the profile name, as that name
                            // followed by the parent identity name. For example, the child "Ann"
                            // with the parent category "Mother" gives "AnnMother", and "Mother"
                            // becomes the remark.
                            userProfile.setName(name+selectedParent.getName());
                            userProfile.setRemark(selectedParent.getName());

                        }
                        if (!StringUtils.isEmpty(birthDay)) {
                            userRelation.setBirthDay(birthDay);
                        }
                        if (sex != null && sex != -1) {
                            userRelation.setSex(sex);
                        }
                        userRelations.add(userRelation);
                    }
                }
            }
            // Every row had an empty name, so there is no child to relate to.
            if (userRelations.isEmpty()) {
                showValidationRes(R.string.please_input_student_name);
                return null;
            }
            userProfile.setUserRelations(userRelations);
        }

        if (userProfile == null) {
            return null;
        }
        // Fields shared by every identity are filled only after a branch has produced a profile.
        userProfile.setUserId(userId);//用户Id
        userProfile.setUserType(identityType);//身份
        userProfile.setGroupId(groupNumber);

        userProfiles = new ArrayList<UserProfile>();
        userProfiles.add(userProfile);
        return userProfiles;
    }


    /**
     * Requests the category list with the current user's id. The reply arrives in handleResponse
     * as request 1280 and becomes parentCategories.
     */
    public void loadCourseCategories() {
        CategoryRequest request = new CategoryRequest(getAppContext());
        request.queryCategoryNewList(UserInfo.getInstance().getUserId(), 0L, false, "172", null, new WeakRefResponseListener(this));
    }

    protected String getTitle(){
        return  getString(getTitleRes());
    }
    /**
     * A group type of "1" defaults to identity "1"; every other group type, including null,
     * defaults to the parent identity "3".
     */
    protected String getDefaultIdentity(){
        if("1".equals(groupType)){
            return "1";
        }
        return "3";
    }

    /**
     * Applies the default identity. It also sets the date picker so it cannot select future dates,
     * starts it at today and leaves it hidden until a birthday field is clicked.
     */
    protected void initDate() {

        identityType = getDefaultIdentity();

        showIdentityViews(identityType);
        datePicker.setSelectFutureEnabled(false);
        datePicker.setDate(new Date());
        datePicker.hide();
    }

    /**
     * Without a group number there is nothing to join. An invalid form stops here silently,
     * because buildProfiles has already shown its message.
     */
    protected void submitApply(){
        if(StringUtils.isEmpty(groupNumber)){
            return;
        }
        ArrayList<UserProfile> userProfiles =  buildProfiles();
        if (userProfiles != null && !userProfiles.isEmpty()) {
            submitProfiles(userProfiles);
        }
    }

    /**
     * Prefills both the nick name and the student name from the locally stored profile and places
     * the cursor after the text.
     */
    protected void fillUserInfo(){
        ContentQueries.UserProfile userProfile = ContentQueries.UserProfile.findByUserId(getActivity(), getCurrentUserId());
        if (userProfile != null) {
            nickName.setText(StringUtils.nullToEmpty(userProfile.getName()));
            nickName.setSelection(StringUtils.isEmpty(userProfile.getName()) ? 0 : userProfile.getName().length());
            studentName.setText(StringUtils.nullToEmpty(userProfile.getName()));
            studentName.setSelection(StringUtils.isEmpty(userProfile.getName()) ? 0 : userProfile.getName().length());
        }
    }

    /**
     * If the categories have not arrived yet, it shows a loading toast and requests them again
     * instead of opening an empty dialog. The user must then click again.
     */
    public void showParentIdentityPicker() {
        if (parentCategories == null || parentCategories.isEmpty()) {
            ToastUtil.showShort(getActivity(), R.string.loading_data);
            loadCourseCategories();
            return;
        }
        // The dialog is filled once from the list as it is at that moment. Each item id is the
        // category's position, which the listener uses as an index back into parentCategories.
        if (parentIdentityDialog == null) {
            parentIdentityDialog = new OptionsDialog(getActivity());
            parentIdentityDialog.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {

                    int id = item.getId();
                    selectedParent = parentCategories.get(id);
                    parentIdentityView.setText(selectedParent.getName());
                }
            });
            for (int i = 0; i < parentCategories.size(); i++) {
                CategoryResp.Category category = parentCategories.get(i);
                parentIdentityDialog.addItem(i, category.getName());
            }
        }
        parentIdentityDialog.show();
    }

    @Override
    public void onConfirm() {

        Date date = datePicker.getDate();
        Date now = new Date();
        // Rejects dates after the current moment and leaves the picker open so another date can be
        // chosen.
        if (now.before(date)) {
            showValidationRes(R.string.please_select_date_toast);
            return;
        }

        if("4".equals(identityType)) {//学生出生年月
            birthDate = date;
            if (birthDate != null) {
                birthdayView.setText(DateUtils.formatDisplayDate(getActivity(), birthDate));
            }
            datePicker.hide();
        }
        else{
            // For child rows, the date is shown in the row at childIndex and stored under that
            // same index, for buildProfiles to read later.
            View row = childView.getChildAt(childIndex);
            if (row != null) {
                TextView birthDayTV = (TextView) row.findViewById(R.id.birthday);
                birthDayTV.setText(DateUtils.formatDisplayDate(getActivity(), date));
            }
            if (birthDates == null) {
                birthDates = new SparseArrayCompat<Date>();
            }

            birthDates.put(childIndex, date);
            datePicker.hide();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Expects an arguments bundle. A missing group_type falls through to the parent default in
        // getDefaultIdentity.
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");


        titleText.setText(getTitle());

        UIAction.setSubTitle(this, StringUtils.nullToEmpty(groupName));
        fillUserInfo();
        initDate();
        hideSoftInput();
        // Fetched early so the parent identity dialog usually has data when first opened.
        loadCourseCategories();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // Result of the identity selector: the chosen type is applied at once, which may
                // add the first child row.
                case 4102: {
                    identityType = data.getStringExtra("text");
                    showIdentityViews(identityType);
                }
                break;
                // Result of the course picker: a JSON array of categories, or empty when the
                // selection was cleared.
                case 4101: {
                    String courseStr = data.getStringExtra("text");
                    if (StringUtils.isEmpty(courseStr)) {
                        courseCategories = null;
                        courseView.setText("");
                    } else {
                        try {
                            Type type = new TypeToken<ArrayList<CategoryResp.Category>>() {
                            }.getType();
                            // If parsing throws, courseCategories keeps the value it had before.
                            courseCategories = JsonUtils.getGson().fromJson(courseStr, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (courseCategories == null || courseCategories.isEmpty()) {
                            courseView.setText("");
                        } else {
                            StringBuilder sb = new StringBuilder();
                            for (CategoryResp.Category category : courseCategories) {
                                sb.append(category.getName());
                                sb.append(",");
                            }

                            // Removes the trailing separator; for example, "Math,Art," becomes
                            // "Math,Art".
                            if (sb.length() > 0) {
                                sb.deleteCharAt(sb.length() - 1);
                                courseView.setText(sb.toString());
                            }
                        }
                    }
                }
                break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    public void onCancel() {
        datePicker.hide();
    }

    @Override
    public boolean onPanelSwitch(int state) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Any click closes an open date picker first, so only the picker opened by this click
        // stays visible.
        if (datePicker != null) {
            datePicker.hide();
        }

        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.identity_view: {
                startActivityForResult(NormalActivity.selectIdentityIntent(getActivity(), identityType), 4102);
            }
            break;
            case R.id.teacher_course_view: {
                // Passes the ids of the courses already chosen so the picker can show them.
                // Categories without an id are left out, and null is passed when nothing is
                // chosen.
                ArrayList<String> ids = null;
                if (courseCategories != null && !courseCategories.isEmpty()) {
                    ids = new ArrayList<String>();
                    for (CategoryResp.Category category : courseCategories) {
                        if (category.getId() == null) {
                            continue;
                        }
                        ids.add(String.valueOf(category.getId()));
                    }
                }
                startActivityForResult(SelectCourse.createIntentWithIds(getActivity(), ids, groupNumber,getString(R.string.class_info_teacher_course)), 4101);
            }
            break;
            case R.id.title_right_img_btn:
                submitApply();
                break;
            case R.id.student_birthday:
            {
                UiUtils.hideSoftInput(getActivity(), getView());
                // The student picker opens at the saved birth date, or at today the first time.
                if (birthDate == null) {
                    birthDate = new Date();
                }
                datePicker.setDate(birthDate);
                datePicker.show();
            }
            break;
            case R.id.tip: {
                // Adds another child row. The row that was last gets the divider background, and
                // the new last row gets the no-divider one.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.add_student, childView, false);
                view.findViewById(R.id.section_title).setVisibility(View.GONE);
                int count = childView.getChildCount();
                if (count >= 1) {
                    View divider = childView.getChildAt(count - 1);
                    if (divider != null) {
                        UIAction.setItemBackground(divider.findViewById(R.id.student_birthday),R.drawable.bg_pref_item_divider);
                    }
                }

                View birthday = view.findViewById(R.id.birthday);
                birthday.setOnClickListener(this);//出生日期
                // The tag is the old child count, which is the new row's index: with one row (tag
                // 0) present, the new row is tagged 1.
                birthday.setTag(count);
                View sex = view.findViewById(R.id.sex);
                sex.setOnClickListener(this);
                sex.setTag(count);
                View studentBirthDay = view.findViewById(R.id.student_birthday);
                UIAction.setItemBackground(studentBirthDay,R.drawable.bg_pref_item_divider_none);
                childView.addView(view);

            }
            break;

            case R.id.birthday: {
                // Opens the picker at the date already stored for this row, or at today if none is
                // stored.
                childIndex = (Integer) v.getTag();

                Date date = new Date();
                if (birthDates != null && birthDates.indexOfKey(childIndex) >= 0) {
                    date = birthDates.get(childIndex);
                }
                datePicker.setDate(date);
                datePicker.show();
            }
            break;
            case R.id.sex:
                UiUtils.hideSoftInput(getAppContext(), getView());
                UiUtils.hideSoftInput(getAppContext(), getView());
                // The row index is remembered now because the dialog reports only the chosen item,
                // and applySex needs to know the row.
                childIndex = (Integer) v.getTag();
                showSexPicker();
                break;


            case R.id.parent_identity_layout:
                 UiUtils.hideSoftInput(getAppContext(), getView());
                 showParentIdentityPicker();
                 break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        DetectKeyboardRelativeLayout window = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        window.setCallback(this);

        titleText = (TextView) view.findViewById(R.id.title_text);

        nickNameKey = (TextView) view.findViewById(R.id.nick_name_key);
        nickNameLayout = view.findViewById(R.id.nick_name_view);
        nickName = (EditText) view.findViewById(R.id.nick_name);
        identityView = view.findViewById(R.id.identity_view);
        identityView.setOnClickListener(this);
        identityValue = (TextView) view.findViewById(R.id.identity);

        teacherView = view.findViewById(R.id.teacher_view);
        parentView = view.findViewById(R.id.parent_view);
        childView = (LinearLayout) view.findViewById(R.id.child_view);

        View tipLayout = view.findViewById(R.id.tip);
        tipLayout.setOnClickListener(this);

        studentView = view.findViewById(R.id.student_view);
        View teacherCourseView = view.findViewById(R.id.teacher_course_view);
        teacherCourseView.setOnClickListener(this);
        courseView = (TextView) view.findViewById(R.id.course);
        studentView.setVisibility(View.GONE);
        studentName = (EditText)view.findViewById(R.id.student_name);

        View studentBirthDayView = view.findViewById(R.id.student_birthday);
        studentBirthDayView.setOnClickListener(this);//出生日期
        birthdayView = (TextView)view.findViewById(R.id.birthday);
        datePicker = (DatePickerBase)view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);


        //监护人身份
        View parent_identity_layout = view.findViewById(R.id.parent_identity_layout);
        parent_identity_layout.setOnClickListener(this);
        parentIdentityView = (TextView) view.findViewById(R.id.parent_identity);

        hideSoftInput();
    }

    /**
     * Sends the join request and shows a blocking progress message. The reply arrives as request
     * 2053, and handleResponse dismisses the message.
     */
    protected void submitProfiles(ArrayList<UserProfile> userProfiles){
        GroupClassRequest request = new GroupClassRequest(getAppContext());
        request.joinClass(userProfiles, getCurrentUserId(), new WeakRefResponseListener(this));
        showLoadingRes(R.string.submitting_data, true);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, so they are ignored then.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 2053: {
                dismissLoading();
                BaseResp2 resp = (GroupResp) response.getData();
                // Only code 1 counts as success. Any other code, or no data, shows the server's
                // message and keeps the form open.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                Intent intent = new Intent();
                finishWithResult(intent);
            }
            break;
            case 1280: {
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    return;
                }
                ArrayList<CategoryResp.Category> categories = resp.getCategorys();
                if (categories != null && !categories.isEmpty()) {
                    parentCategories = categories;
                }
            }
            break;
            default:
                super.handleResponse(response);
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getLayoutRes, so an override can swap it.
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Only the sex dialog reaches this listener, because the parent dialog has its own. Item 0
        // maps to levelOne and item 1 to levelTwo, for the row at childIndex.
        if (dialog == sexDialog) {
            int id = item.getId();
            if (id == 0) {
                applySex(Constants.LevelType.levelOne.intValue(), childIndex);
            } else if (id == 1) {
                applySex(Constants.LevelType.levelTwo.intValue(), childIndex);
            }
        }
    }

    @Override
    public boolean isInteractive() {
        return true;
    }
    @Override
    public void setSelectedAt(int n) {
        // Hiding is posted to the picker's view queue, and it runs only if the picker is still
        // showing at that time.
        datePicker.post(new Runnable() {
            @Override
            public void run() {
                PickerBase picker = datePicker;
                if (picker != null && picker.isShowing()) {
                    datePicker.hide();
                }
            }
        });
    }


    public void applySex(int sex, int childIndex) {
        // Shows the matching label in that row's sex view; a value other than the two known ones
        // clears the label. The value is stored under the field childIndex, which is the same row
        // when called from onItemSelected.
        View row = childView.getChildAt(childIndex);
        if (row != null) {

            TextView sexView = (TextView)row.findViewById(R.id.sex);
            if(sexView != null){
                if (Constants.LevelType.levelOne.intValue() == sex) {
                    sexView.setText(R.string.sex_man);
                } else if (Constants.LevelType.levelTwo.intValue() == sex) {
                    sexView.setText(R.string.sex_woman);
                } else {
                    sexView.setText("");
                }
                if (sexes == null) {
                    sexes = new SparseArrayCompat<Integer>();
                }
                sexes.put(this.childIndex, sex);
            }
        }
    }

    /**
     * Layout used by createContentView; it can be overridden.
     */
    protected int getLayoutRes() {
        return R.layout.apply_join_class;
    }

    /**
     * Title string shown by getTitle in onActivityCreated.
     */
    protected int getTitleRes() {
        return R.string.class_info_apply_join;
    }
}
