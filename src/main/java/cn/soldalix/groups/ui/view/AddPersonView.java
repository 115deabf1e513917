/*
 * Builds the form for adding one group member. It shows name, mobile, identity, teacher-course,
 * parent/child and student sections according to an identity code, collects the input and turns it
 * into a UserProfile. bindData must run after inflation and after setDatePick, because it calls
 * initPicker, which drives updateIdentity and the date picker. The identity and course rows start
 * activities through the bound fragment with request codes 4102 and 4101, and their results return
 * through handleResult. Birthday, sex and parent-identity clicks go out to AddPersonListener,
 * which answers through setChildBirthday, setChildSex and setParentIdentity, and buildRequest
 * reads all this shared state to validate and assemble the request.
 */
package cn.soldalix.groups.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.SparseArrayCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.e.request.invite.UserProfile;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.LocalContactsManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectCourse;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddPersonView extends LinearLayout implements View.OnClickListener, OptionsDialog.OnItemSelectedListener {

    protected LinearLayout childContainer;
    private LinearLayout rootView;
    protected View nickNameView;
    protected View identityView;
    protected TextView nickNameKey;
    protected EditText nickName;
    protected EditText mobileNum;
    protected View mobileView;
    protected TextView identityText;
    protected DatePickerBase datePicker;
    protected Date birthday;
    protected TextView birthdayText;
    protected TextView sexText;
    private Context context;
    protected View teacherView;
    protected TextView courseText;
    /**
     * Courses chosen in the course screen and parsed in handleResult. Their ids are sent back to
     * that screen on the next course click, and buildRequest turns them into m_teach_course
     * metadata.
     */
    protected ArrayList<CategoryResp.Category> categories;
    protected View parentView;
    protected View studentView;
    protected EditText studentName;
    /**
     * Tag of the child row whose birthday or sex row was clicked last; the listener receives the
     * same index.
     */
    protected Integer currentChildIndex;
    /**
     * Child birthdays keyed by row tag. The tag equals the row's position in childContainer
     * because rows are only ever appended, so buildRequest can look them up by loop position.
     */
    protected SparseArrayCompat<Date> childBirthdays = new SparseArrayCompat<>();
    /**
     * Current identity code. Null or empty means none is chosen, and buildRequest then refuses to
     * build.
     */
    protected String userType;
    private OptionsDialog sexPicker;
    /**
     * Sex chosen in the student section: one of the two Constants.LevelType values, or null when
     * unset.
     */
    private Integer sexValue;
    private LinearLayout parentIdentityLayout;
    private TextView parentIdentityText;

    public AddPersonView(Context context) {
        super(context);
        this.context = context;
    }

    public AddPersonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Creates the two-item dialog once and reuses it afterwards. Item ids 0 and 1 are what
     * onItemSelected maps to the two LevelType values.
     */
    private void showSexPicker() {
        if (sexPicker == null) {
            sexPicker = new OptionsDialog(getContext());
            sexPicker.setOnItemSelectedListener(this);
            sexPicker.addItem(0, R.string.sex_man);
            sexPicker.addItem(1, R.string.sex_woman);
        }
        sexPicker.show();
    }

    /**
     * Needs datePicker to be set by setDatePick first. It applies the default identity from
     * getUserType, then resets the picker to today, blocks future dates and hides it.
     */
    protected void initPicker() {
        userType = getUserType();
        updateIdentity(userType);
        datePicker.setSelectFutureEnabled(false);
        datePicker.setDate(new Date());
        datePicker.hide();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        rootView = (LinearLayout) findViewById(R.id.root_view);

        nickNameKey = (TextView) findViewById(R.id.nick_name_key);
        nickNameView = findViewById(R.id.nick_name_view);
        nickName = (EditText) findViewById(R.id.nick_name);

        mobileView = findViewById(R.id.mobile_view);
        mobileNum = (EditText) findViewById(R.id.mobile_num);

        identityView = findViewById(R.id.identity_view);
        identityView.setOnClickListener(this);
        identityText = (TextView) findViewById(R.id.identity);
        teacherView = findViewById(R.id.teacher_view);
        parentView = findViewById(R.id.parent_view);
        childContainer = (LinearLayout) findViewById(R.id.child_view);
        View tip = findViewById(R.id.tip);
        tip.setOnClickListener(this);
        studentView = findViewById(R.id.student_view);

        View courseView = findViewById(R.id.teacher_course_view);
        courseView.setOnClickListener(this);
        courseText = (TextView) findViewById(R.id.course);
        studentView.setVisibility(GONE);


        studentName = (EditText) findViewById(R.id.student_name);
        View studentBirthdayView = findViewById(R.id.student_birthday);
        studentBirthdayView.setOnClickListener(this);
        birthdayText = (TextView) findViewById(R.id.birthday);
        View studentSexView = findViewById(R.id.student_sex);
        studentSexView.setOnClickListener(this);
        sexText = (TextView) findViewById(R.id.sex);

        parentIdentityLayout = (LinearLayout) findViewById(R.id.parent_identity_layout);
        parentIdentityLayout.setOnClickListener(this);
        parentIdentityText = (TextView) findViewById(R.id.parent_identity);
    }

    /**
     * Must be called before bindData, which uses the picker right away through initPicker.
     */
    public void setDatePick(DatePickerBase datePicker) {
        this.datePicker = datePicker;
    }

    /**
     * Every click first hides the date picker, so only the student-birthday branch leaves it
     * shown.
     */
    @Override
    public void onClick(View v) {
        if (datePicker != null) {
            datePicker.hide();
        }
        int id = v.getId();
        if (id == R.id.identity_view) {
            // The identity screen's reply comes back through handleResult with code 4102; the
            // listener is told after the launch.
            fragment.startActivityForResult(NormalActivity.createIdentityIntent(context, userType), 4102);
            if (listener != null) {
                listener.onIdentityClick(this);
            }
        } else if (id == R.id.teacher_course_view) {
            ArrayList<String> selectCategories = null;

            // Collects the ids of the current courses, skipping those with a null id, so the
            // course screen can preselect them. The list stays null when nothing is chosen yet.
            if (categories != null && !categories.isEmpty()) {
                selectCategories = new ArrayList<>();

                for (CategoryResp.Category category : categories) {
                    if (category.getId() == null) {
                        continue;
                    }
                    selectCategories.add(String.valueOf(category.getId()));
                }
            }

            // The result comes back through handleResult with code 4101. The listener also gets
            // onIdentityClick for this click.
            fragment.startActivityForResult(SelectCourse.createIntentWithIds(context, selectCategories, groupId, context.getString(R.string.class_info_teacher_course)),
                    4101);
            if (listener != null) {
                listener.onIdentityClick(this);
            }
        } else if (id == R.id.student_birthday) {
            // The student birthday starts from today when none is set yet.
            if (birthday == null) {
                birthday = new Date();
            }
            datePicker.setDate(birthday);
            datePicker.show();
        } else if (id == R.id.tip) {
            // The new row's index is the current child count, so the third row gets tag 2. That
            // tag later keys childBirthdays and the getChildAt lookups.
            int index = childContainer.getChildCount();
            View view = LayoutInflater.from(context).inflate(R.layout.add_student, childContainer, false);
            view.findViewById(R.id.section_title).setVisibility(GONE);

            // 刷新背景
            if (index >= 1) {
                // The row that was last until now gets its divider back and the new last row gets
                // none, so only the bottom row lacks a divider.
                View preView = childContainer.getChildAt(index - 1);
                if (preView != null) {
                    View studentBirthday = preView.findViewById(R.id.student_birthday);
                    UIAction.setBackgroundResourceKeepPadding(studentBirthday, R.drawable.bg_pref_item_divider);
                }
            }

            View birthdayView = view.findViewById(R.id.birthday);
            birthdayView.setOnClickListener(this);
            birthdayView.setTag(index);
            View sexView = view.findViewById(R.id.sex);
            sexView.setOnClickListener(this);
            sexView.setTag(index);
            View studentBirthday = view.findViewById(R.id.student_birthday);
            UIAction.setBackgroundResourceKeepPadding(studentBirthday, R.drawable.bg_pref_item_divider_none);
            childContainer.addView(view);
        } else if (id == R.id.birthday) {
            UiUtils.hideSoftInput(context, AddPersonView.this);
            // The tag is the row index that was set when the row was added.
            currentChildIndex = (Integer) v.getTag();
            Date curBirthday = new Date();
            // A stored birthday for this row is preselected, otherwise today. The picker is not
            // shown here; showing it is left to the listener.
            if (childBirthdays != null && childBirthdays.indexOfKey(currentChildIndex) >= 0) {
                curBirthday = childBirthdays.get(currentChildIndex);
            }
            datePicker.setDate(curBirthday);
            if (listener == null) {
                return;
            }
            listener.onBirthdayClick(this, currentChildIndex);
        } else if (id == R.id.student_sex) {
            showSexPicker();

        } else if (id == R.id.sex) {
            UiUtils.hideSoftInput(context, AddPersonView.this);
            UiUtils.hideSoftInput(context, AddPersonView.this);
            currentChildIndex = (Integer) v.getTag();
            if (listener == null) {
                return;
            }
            listener.onSexClick(this, currentChildIndex);

        } else if (id == R.id.parent_identity_layout) { // 家长身份
            if (listener == null) {
                return;
            }
            listener.onParentIdentityClick(this);
        }
    }

    /**
     * Reacts only to the sex dialog: item 0 maps to LevelType.levelOne and item 1 to levelTwo, and
     * the label follows.
     */
    @Override
    public void onItemSelected(OptionsDialog picker, OptionsDialog.OptionItem item) {
        if (picker == sexPicker) {
            int id = item.getId();
            if (id == 0) {
                sexValue = Constants.LevelType.levelOne;
                sexText.setText(R.string.sex_man);
            } else if (id == 1) {
                sexValue = Constants.LevelType.levelTwo;
                sexText.setText(getContext().getString(R.string.sex_woman));
            }
        }
    }

    /**
     * Set through setListener; each callback is skipped while it is null.
     */
    private AddPersonListener listener;

    public void setListener(AddPersonListener listener) {
        this.listener = listener;
    }
    public interface AddPersonListener {
        void onIdentityClick(AddPersonView view);

        void onBirthdayClick(AddPersonView view, int index);

        void onSexClick(AddPersonView view, int index);

        void onParentIdentityClick(AddPersonView view);
    }

    public void setParentIdentity(CategoryResp.Category category) {
        parentIdentityText.setText(category.getName());
    }

    /**
     * The parent section and its identity row always hide or show together.
     */
    public void setParentViewVisibility(int i) {
        parentView.setVisibility(i);
        parentIdentityLayout.setVisibility(i);
    }

    /**
     * Needs a non-null string. It checks the length first and then the pattern, and each failure
     * shows its own short toast even when the caller of buildRequest wants no toasts. For example
     * "13912345678" passes, while "23912345678" has 11 digits but fails the pattern.
     */
    public boolean isValidPhone(String phone) {
        if (phone.length() != 11) {
            ToastUtil.showShort(context, R.string.phone_length_error);
            return false;
        }
        // matches() tests the whole string, so the pattern means a 1 followed by exactly ten
        // digits.
        Pattern p = Pattern.compile("^1[0-9]{10}");
        Matcher m = p.matcher(phone);
        boolean isMatch = m.matches();
        if (!isMatch) {
            ToastUtil.showShort(context, R.string.phone_number_empty);
        }
        return isMatch;
    }

    private LocalContactsManager.ContactEntity contactEntity;
    private boolean mobileVisible;

    /**
     * Fills the form from a local contact. The contact's identity, when given, replaces the
     * current one; its name goes to both the nickname and the student name, and its sex and
     * birthday are copied when present. The contact is kept so that buildRequest can send its user
     * id and extension.
     */
    public void fillContact(LocalContactsManager.ContactEntity contactEntity, boolean moveCursor, boolean mobileVisible) {
        this.mobileVisible = mobileVisible;
        this.contactEntity = contactEntity;
        String identity = this.contactEntity.getUserType();
        if (!StringUtils.isEmpty(identity)) {
            updateIdentity(identity);
        }
        mobileView.setVisibility(mobileVisible ? VISIBLE : GONE);
        if (mobileVisible) {
            mobileNum.setText(StringUtils.nullToEmpty(contactEntity.getPhoneNumber()));
        }
        // Puts the caret after the filled number.
        if (moveCursor)
            mobileNum.setSelection(mobileNum.getText().length());

        Integer sex;

        if (nickName != null) {
            nickName.setText(StringUtils.nullToEmpty(contactEntity.getDisplayName()));
        }
        if (studentName != null) {
            studentName.setText(StringUtils.nullToEmpty(contactEntity.getDisplayName()));
        }
        if (sexText != null) {
            sex = contactEntity.getSex();
            // A sex other than the two LevelType values clears both the label and sexValue.
            if (Constants.LevelType.levelOne.equals(sex)) {
                sexText.setText(R.string.sex_man);
                sexValue = Constants.LevelType.levelOne;
            } else if (Constants.LevelType.levelTwo.equals(sex)) {
                sexText.setText(getContext().getString(R.string.sex_woman));
                sexValue = Constants.LevelType.levelTwo;
            } else {
                sexText.setText("");
                sexValue = null;
            }

        }
        if (birthdayText != null) {
            String birth = this.contactEntity.getBirthday();
            // Without a birthday that parses, the method returns here, so the first child row's
            // name below is not filled.
            if (StringUtils.isEmpty(birth)) {
                return;
            }
            Date date = DateUtils.parseDate(getContext(), birth);
            if (date == null) {
                return;
            }
            birthday = date;
            birthdayText.setText(DateUtils.formatDisplayDate(context, birthday));
            // Requires datePicker to be set.
            datePicker.hide();
        }
        // Copies the contact name into the first child row when one exists.
        if (childContainer != null && childContainer.getChildCount() > 0) {
            View rootView = childContainer.getChildAt(0);

            if (rootView == null) {
                return;
            }
            EditText studentName = (EditText) rootView.findViewById(R.id.student_name);
            if (studentName != null) {
                studentName.setText(StringUtils.nullToEmpty(contactEntity.getDisplayName()));
            }
        }
    }

    /**
     * Shows the sections for an identity code and records it in userType. Codes that roleCode does
     * not permit are cleared first, so the empty-identity layout is used for them.
     */
    private void updateIdentity(String identity) {
        userType = identity;
        UIAction.setBackgroundResourceKeepPadding(mobileView, R.drawable.bg_pref_item_divider);
        // With roleCode "2" or "23" only codes 2, 3 and 4 survive, and with roleCode "1" only code
        // 1 does. For example, roleCode "1" with identity "3" ends up null and shows the nickname
        // layout.
        if (("2".equals(roleCode) || "23".equals(roleCode)) && !"2".equals(userType) && !"4".equals(userType) && !"3".equals(userType)) {
            userType = null;
            identity = null;
        }
        if ("1".equals(roleCode) && !"1".equals(userType)) {
            userType = null;
            identity = null;
        }
        // Code 1 and the empty case share one layout: the nickname is visible, and the teacher,
        // parent and student sections are hidden. The identity row is shown only in optional mode,
        // where buildRequest rejects an empty identity until the user picks one.
        if ("1".equals(identity) || StringUtils.isEmpty(identity)) {
            if (!optional) {
                identityView.setVisibility(GONE);
            } else {
                identityView.setVisibility(VISIBLE);
            }
            nickNameView.setVisibility(VISIBLE);
            nickNameKey.setText(R.string.join_group_info_nick_name);
            if (!optional) {
                mobileNum.setHint(R.string.hint_should);
            } else {
                mobileNum.setHint(R.string.hint_optional);
            }
            UIAction.setBackgroundResourceKeepPadding(mobileView, R.drawable.bg_pref_item_divider);
            teacherView.setVisibility(GONE);
            setParentViewVisibility(GONE);
            studentView.setVisibility(GONE);
        } else if ("2".equals(identity)) {
            nickNameView.setVisibility(VISIBLE);
            teacherView.setVisibility(VISIBLE);
            setParentViewVisibility(GONE);
            studentView.setVisibility(GONE);

            identityText.setText(context.getString(R.string.identity_teacher));
            if (!optional) {
                mobileNum.setHint(R.string.hint_should);
            } else {
                mobileNum.setHint(R.string.hint_optional);
            }
        } else if ("3".equals(identity)) {
            nickNameView.setVisibility(GONE);
            teacherView.setVisibility(GONE);
            setParentViewVisibility(VISIBLE);
            studentView.setVisibility(GONE);

            identityText.setText(context.getString(R.string.identity_parent));
            if (!optional) {
                mobileNum.setHint(R.string.hint_should);
            } else {
                mobileNum.setHint(R.string.hint_optional);
            }
            // An existing row is kept as it is, so switching to this code again adds no duplicate.
            int index = childContainer.getChildCount();
            if (index > 0) {
                return;
            }
            View view = LayoutInflater.from(context).inflate(R.layout.add_student, childContainer, false);
            view.findViewById(R.id.section_title).setVisibility(GONE);
            View birthdayView = view.findViewById(R.id.birthday);

            // 清除分割线
            View studentBirthday = view.findViewById(R.id.student_birthday);
            UIAction.setBackgroundResourceKeepPadding(studentBirthday, R.drawable.bg_pref_item_divider_none);
            birthdayView.setOnClickListener(this);
            // The first row gets tag 0, matching its position.
            birthdayView.setTag(0);
            View sexView = view.findViewById(R.id.sex);
            sexView.setOnClickListener(this);
            sexView.setTag(0);
            if (index == 0) {
                EditText editText = (EditText) view.findViewById(R.id.student_name);
                // The first child's name is prefilled from the nickname field when it is blank.
                if (editText != null && StringUtils.isEmpty(editText.getText().toString()) && !StringUtils.isEmpty(nickName.getText().toString())) {
                    editText.setText(nickName.getText().toString());
                }
            }

            childContainer.addView(view);
        } else if ("4".equals(identity)) {
            nickNameView.setVisibility(GONE);
            teacherView.setVisibility(GONE);
            setParentViewVisibility(GONE);
            studentView.setVisibility(VISIBLE);

            identityText.setText(context.getString(R.string.identity_student));
            // Only a contact with a user id marks the mobile as optional; otherwise the hint is
            // left unchanged.
            if (contactEntity == null || StringUtils.isEmpty(contactEntity.getUserId())) {
            } else {
                mobileNum.setHint(R.string.hint_optional);
            }
        }

    }

    /**
     * Default identity: empty in optional mode, 3 for roleCode "2" or "23", and 1 otherwise.
     */
    protected String getUserType() {
        if (optional)
            return "";
        else if ("2".equals(roleCode) || "23".equals(roleCode))
            return "3";
        else
            return "1";
    }

    private boolean optional;

    /**
     * Binds the view to its group and fragment, and must run before any interaction, since clicks
     * and buildRequest use the fragment. roleCode and optional must be stored before initPicker,
     * which calls updateIdentity with them. first gives the form the page top padding instead of
     * the item margin.
     */
    public void bindData(String groupId, String roleCode, String operator, BaseFragment2 fragment, boolean first, boolean optional) {
        this.groupId = groupId;
        this.roleCode = roleCode;
        this.fragment = fragment;
        this.optional = optional;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (first) {
            layoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.page_padding_top);
        } else {
            layoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v);
        }
        rootView.setLayoutParams(layoutParams);
        initPicker();
    }

    private String groupId;
    private String roleCode;
    private BaseFragment2 fragment;

    /**
     * Sets the sex label of the child row at index; values other than the two LevelType ints clear
     * it. buildRequest later reads this label back.
     */
    public void setChildSex(int sex, int index) {
        View view = childContainer.getChildAt(index);
        if (view != null) {
            TextView sexView = (TextView) view.findViewById(R.id.sex);
            if (sexView != null) {
                if (Constants.LevelType.levelOne.intValue() == sex) {
                    sexView.setText(R.string.sex_man);
                } else if (Constants.LevelType.levelTwo.intValue() == sex) {
                    sexView.setText(getContext().getString(R.string.sex_woman));
                } else {
                    sexView.setText("");
                }

            }
        }
    }

    /**
     * Rejects a date after now with a toast. Under code 4 the date becomes the student birthday;
     * otherwise it is shown in the row at index and stored under that index in childBirthdays.
     */
    public void setChildBirthday(Date date, int index) {
        Date now = new Date();
        if (now.before(date)) {
            fragment.showToast(R.string.please_select_date_toast);
            return;
        }
        if ("4".equals(userType)) {
            birthday = date;
            if (birthday != null) {
                birthdayText.setText(DateUtils.formatDisplayDate(context, birthday));
            }
            datePicker.hide();

        } else {
            View view = childContainer.getChildAt(index);
            if (view != null) {
                ((TextView) view.findViewById(R.id.birthday)).setText(DateUtils.formatDisplayDate(context, date));
            }
            if (childBirthdays == null) {
                childBirthdays = new SparseArrayCompat<>();
            }
            childBirthdays.put(index, date);
            datePicker.hide();
        }
    }

    /**
     * Validates the form and builds the request, or returns null when a check fails. isShowToast
     * controls the toasts of most checks, but isValidPhone shows its toasts regardless.
     */
    public UserProfile buildRequest(boolean isShowToast) {
        if (StringUtils.isEmpty(userType)) {
            if (isShowToast)
                fragment.showToast(R.string.please_select_identity_title);
            return null;
        }
        UserProfile usersResp = null;
        // 非家长身份
        if ("1".equals(userType)) {
            String name = nickName.getText().toString().trim();
            if (StringUtils.isEmpty(name)) {
                if (isShowToast)
                    fragment.showToast(R.string.please_input_nick_name);
                return null;
            }
            usersResp = new UserProfile();
            usersResp.setName(name);

        } else if ("2".equals(userType)) {
            String name = nickName.getText().toString().trim();
            if (StringUtils.isEmpty(name)) {
                if (isShowToast)
                    fragment.showToast(R.string.please_input_nick_name);
                return null;
            }
            usersResp = new UserProfile();
            usersResp.setName(name);

            // Each chosen course becomes one m_teach_course entry, with its id as the key when it
            // has one and its name as the object.
            ArrayList<UserProfile.MetaData2> metaData2s = null;
            if (categories != null && !categories.isEmpty()) {
                metaData2s = new ArrayList<>();
                for (CategoryResp.Category category : categories) {
                    UserProfile.MetaData2 metaData2 = new UserProfile.MetaData2();
                    if (category.getId() != null) {
                        metaData2.setKey(String.valueOf(category.getId()));
                    }
                    metaData2.setObj(StringUtils.nullToEmpty(category.getName()));
                    metaData2.setMetaType("m_teach_course");
                    metaData2s.add(metaData2);
                }
            }
            if (metaData2s != null && !metaData2s.isEmpty()) {
                usersResp.setMetaDatas(metaData2s);
            }
        }

        String mobile = mobileNum.getText().toString();
        // A blank mobile is rejected only when the field is required or shown, the contact has no
        // user id, and toasts are wanted. With isShowToast false, this check never returns null.
        if ((!optional || mobileVisible) && StringUtils.isEmpty(mobile) && (contactEntity == null || StringUtils.isEmpty(contactEntity.getUserId()))
                && isShowToast) {
            fragment.showToast(R.string.please_input_class_info_mobile);
            return null;
        }

        // Outside optional mode, every code except 4 needs a valid phone number.
        if (!"4".equals(userType) && !optional && !isValidPhone(mobile)) {
            return null;
        }
        if ("4".equals(userType)) {
            String name = studentName.getText().toString().trim();
            if (StringUtils.isEmpty(name)) {
                if (isShowToast)
                    fragment.showToast(R.string.please_input_student_name);
                return null;
            }
            // Code 4 never enters the branches above, so the profile is created here.
            if (usersResp == null) {
                usersResp = new UserProfile();
            }
            usersResp.setName(name);
            if (birthday != null) {
                usersResp.setBirthDay(DateUtils.formatRequestDate(context, birthday));
            }
            // A sex value of 0 is treated as unset.
            if (sexValue != null && sexValue != 0) {
                usersResp.setSex(sexValue);
            }
        } else if ("3".equals(userType)) {
            // For code 3 the profile is built from scratch, and the rows are read in position
            // order.
            usersResp = new UserProfile();
            int count = childContainer.getChildCount();
            String parentIdentity = parentIdentityText.getText().toString().trim();
            // Without any row, null is returned and no toast is shown.
            if (count <= 0) {
                return null;
            }
            if (StringUtils.isEmpty(parentIdentity)) {
                if (isShowToast)
                    fragment.showToast(R.string.please_select_parent_identity);
                return null;
            }
            ArrayList<UserProfile.UserRelation> userRelations = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                View view = childContainer.getChildAt(i);
                EditText text = (EditText) view.findViewById(R.id.student_name);
                TextView sexView = (TextView) view.findViewById(R.id.sex);
                if (text != null) {
                    String sex = sexView.getText().toString();
                    String name = text.getText().toString().trim();
                    if (!StringUtils.isEmpty(name)) {
                        String birthday = null;
                        // Looked up by position i, which equals the row tag used when the birthday
                        // was stored.
                        if (childBirthdays != null && childBirthdays.indexOfKey(i) >= 0) {
                            Date date = childBirthdays.get(i);
                            if (date != null)
                                birthday = DateUtils.formatRequestDate(context, date);
                        }
                        UserProfile.UserRelation userRelation = new UserProfile.UserRelation();
                        userRelation.setName(name);
                        // The profile name is the first named child plus the parent identity
                        // text, e.g. "Ann" and "Mother" give "AnnMother". Rows with a blank name
                        // are skipped.
                        if (userRelations.isEmpty()) {
                            usersResp.setName(name + parentIdentity);
                            usersResp.setRemark(parentIdentity);
                        }
                        if (!StringUtils.isEmpty(birthday))
                            userRelation.setBirthDay(birthday);
                        // A named row without a sex label stops the whole build.
                        if (StringUtils.isEmpty(sex)) {
                            if (isShowToast)
                                fragment.showToast(R.string.please_select_sex);
                            return null;
                        }
                        if (!StringUtils.isEmpty(sex)) {
                            // The label is compared with the localised male text, and any other
                            // non-empty label counts as levelTwo.
                            if (StringUtils.isEqual(sex, getContext().getString(R.string.sex_man))) {
                                userRelation.setSex(Constants.LevelType.levelOne);
                            } else {
                                userRelation.setSex(Constants.LevelType.levelTwo);

                            }
                        }
                        userRelations.add(userRelation);
                    }
                }
            }
            // Reached when every row had a blank name, so there is nothing to send.
            if (userRelations.isEmpty()) {
                if (isShowToast)
                    fragment.showToast(R.string.please_input_student_name);
                return null;
            }
            usersResp.setUserRelations(userRelations);
        }
        // An identity code outside 1 to 4 leaves the profile null at this point.
        if (usersResp == null) {
            return null;
        }
        // These fields are shared by all codes; the contact's user id and extension are added when
        // present.
        usersResp.setUserType(userType);
        usersResp.setGroupId(groupId);
        usersResp.setMobile(mobile);
        if (contactEntity != null) {
            if (!StringUtils.isEmpty(contactEntity.getUserId())) {
                usersResp.setUserId(contactEntity.getUserId());
            }
            if (!StringUtils.isEmpty(contactEntity.getExtension())) {
                usersResp.setExtension(contactEntity.getExtension());
            }
        }
        return usersResp;
    }

    /**
     * Processes the results of the activities started in onClick. It ignores any result that is
     * not RESULT_OK or carries no data.
     */
    public void handleResult(int requestCode, int resultCode, Intent parseIntent) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (parseIntent == null) {
            return;
        }
        switch (requestCode) {
            case 4101:
                // The course screen returns its selection as a JSON array of categories in the
                // text extra; an empty text clears the selection.
                String text = parseIntent.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    categories = null;
                    courseText.setText("");
                    break;
                }
                // If parsing throws, categories keeps its previous value and the label below is
                // rebuilt from it.
                try {
                    Type type = new TypeToken<ArrayList<CategoryResp.Category>>() {
                    }.getType();
                    categories = JsonUtils.getGson().fromJson(text, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (categories == null || categories.isEmpty()) {
                    courseText.setText("");
                } else {
                    // Names are joined with commas and the trailing comma is removed, so "Math"
                    // and "Art" give "Math,Art".
                    StringBuilder sb = new StringBuilder();
                    for (CategoryResp.Category category : categories) {
                        sb.append(category.getName()).append(",");
                    }

                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                        courseText.setText(sb.toString());
                    }
                }

                break;
            case 4102:
                // The chosen code goes through updateIdentity, which can still clear it against
                // roleCode.
                userType = parseIntent.getStringExtra("text");
                updateIdentity(userType);
                break;
        }
    }
}
