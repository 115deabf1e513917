/*
 * Collects a student's sex, birthday, height, weight and school before a device is bound, then
 * passes them as JSON to ConnectVBandFragment. onActivityCreated first fills the form from the
 * JSON in mJson when it parses, and then requests the user's data from the server. handleResponse
 * fills the form from the server only while bandRequest is null, so passed-in data takes
 * precedence. Sex and birthday are sent to the server as soon as they are picked. Height, weight
 * and school are edited on other screens and come back through onActivityResult under request
 * codes 1, 2 and 3.
 */
package cn.soldalix.hardware.band;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.data.UserInfoWrapper;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.fragment.EditStudentHeightOrWeightFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("InputBaseInfoFragment")
public class InputBaseInfoFragment extends BaseFragment implements OptionsDialog.OnItemSelectedListener, PickerBase.PickerEventListener {

    protected TextView nameView;
    private TextView schoolView;
    protected TextView sexView;

    protected TextView birthdayView;
    protected TextView heightView;
    protected TextView weightView;

    private OptionsDialog sexPicker;
    private DatePicker datePicker;

    private List<GroupRelationInfo.School> schools;

    /**
     * 选中的学校
     */
    private GroupRelationInfo.School selectedSchool;

    /**
     * Used both to request the user's data and, parsed as a long, as the user id in
     * submitBandInfo.
     */
    @SimpleAutowire("userId")
    protected String mUserId;
    /**
     * Starts as the passed extra and is replaced by the first school's id when a school list is
     * filled in, or by the school picked on the selection screen.
     */
    @SimpleAutowire("school_id")
    private String mSchoolId;
    //取消蓝牙连接
    private boolean cancelBleConnect;
    /**
     * Read from the arguments and only forwarded to the next screen.
     */
    private boolean fromEverySport;

    /**
     * 0 means no sex is known and the sex row stays blank. It is set from server data or from the
     * picked dialog item's id, and copied into a newly built request.
     */
    private int sex;

    /**
     * Set when the date picker is confirmed or when a birthday string is parsed. submitBandInfo
     * formats this field.
     */
    protected Date birthday;

    protected TextView sectionTitleView;

    /**
     * A JSON list of schools from the "json_string" argument, parsed in onActivityCreated.
     */
    private String jsonString;

    @SimpleAutowire("text")
    private String mJson;
    /**
     * Non-null when mJson parsed. In that case the next-step button forwards mJson unchanged and
     * does not read the form.
     */
    private BandRequest.BandUserInfo bandRequest;

    private String studentPushScreen;
    private boolean fromVBadge;
    private String actionType;

    public static Intent newIntent(Context context, String jsonStr, String schoolId, String userId, String argument) {
        Intent intent = createIntent(context, InputBaseInfoFragment.class);
        AutowireUtils.injectIntentExtras(intent, InputBaseInfoFragment.class, jsonStr, schoolId, userId, argument);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Missing keys fall back to the defaults given here: true for the BLE-cancel flag, false
        // for the other flags and null for the strings.
        cancelBleConnect = bundle.getBoolean("cancle_ble_connect", true);
        fromEverySport = bundle.getBoolean("extra_from_every_sport", false);
        jsonString = bundle.getString("json_string");
        fromVBadge = bundle.getBoolean("from_vbadge", false);
        studentPushScreen = bundle.getString("is_student_push_screen");

        //设备绑定的行为 13-徽章；14-跳绳；其他-手环
        actionType = bundle.getString("action_type");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.connect_band;
    }

    @Override
    protected void onLeftButtonClick(View view, int languageIndex) {
        super.onLeftButtonClick(view, languageIndex);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDeviceTitle reads actionType, so onCreate must have stored it before the view is
        // built.
        UIAction.setTitleText(this, getDeviceTitle());
        UIAction.setRightTitleButton(view, R.string.next_step, this);

        nameView = setItemValueRightAligned(R.id.item_name, R.string.student_name);
        sexView = setOptionalItem(R.id.item_sex, R.string.student_sex, false);
        birthdayView = setOptionalItem(R.id.item_birthday, R.string.band_birthday, false);
        heightView = setOptionalItem(R.id.item_height, R.string.band_height, false);
        weightView = setOptionalItem(R.id.item_weight, R.string.band_weight, false);

        // The school row is optional in the layout. When it is absent, schoolView stays null.
        View schoolLayout = view.findViewById(R.id.item_school);
        if (schoolLayout != null) {
            schoolView = setOptionalItem(R.id.item_school, R.string.school, false);
        }
        datePicker = (DatePicker) findViewByIdSafe(R.id.date_picker);
        // The picker opens on today's date and refuses future dates, since it is used for a
        // birthday.
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
        datePicker.setSelectFutureEnabled(false);

        sectionTitleView = (TextView) findViewByIdSafe(R.id.section_title);
        sectionTitleView.setText(R.string.band_base_info);
        sectionTitleView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * "13" gives the badge title and "14" the jumping-rope title. Any other value, including null,
     * gives the band title; comparing from the literal side keeps null from throwing.
     */
    private String getDeviceTitle() {
        if ("13".equals(actionType)) return getFormattedString(R.string.bind_device_fmt, R.string.device_badge);
        if ("14".equals(actionType)) return getFormattedString(R.string.bind_device_fmt, R.string.connect_jumping_rope_title);
        return getFormattedString(R.string.bind_device_fmt, R.string.device_band);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Schools are parsed only when the argument is non-empty. fillFromBandInfo may replace
        // this list just below.
        if (StringUtils.isNotEmpty(jsonString)) {
            schools = Utility.fromJsonList(jsonString, GroupRelationInfo.School.class);
        }
        // Gson returns null for null or empty input, which leaves bandRequest null so the form is
        // filled from the server data instead.
        bandRequest = JsonUtils.getGson().fromJson(mJson, BandRequest.BandUserInfo.class);
        if (bandRequest != null)
            fillFromBandInfo(bandRequest);
        initHandler();
        // Runs after initHandler, so the reply is delivered to handleResponse on this fragment.
        loadUserInfo();
    }

    protected void loadUserInfo() {
        UserManager userManager = new UserManager(getActivity());
        // The listener holds this fragment weakly. In handleResponse, the reply that carries a
        // UserBaseInfoResp fills the form.
        userManager.requestUserData(mUserId, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry data are handled here. Everything else goes to the
        // base class.
        if (resultCode == Activity.RESULT_OK && null != data) {
            switch (requestCode) {
                case 3:
                    // The result comes from SelectBandSchoolFragment, which puts the chosen school
                    // under "select_school". Its id becomes the school id that is forwarded.
                    selectedSchool = (GroupRelationInfo.School) data.getSerializableExtra("select_school");
                    if (selectedSchool != null) {
                        mSchoolId = String.valueOf(selectedSchool.id);
                        schoolView.setText(selectedSchool.name);
                    }
                    break;
                case 1:
                case 2:
                    // The editor returns a bare number and the unit is added back, so the text
                    // matches what onClick strips. For example, "170" for code 1 becomes "170"
                    // followed by the length unit.
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        TextView view = requestCode == 1 ? heightView : weightView;
                        view.setText(text + (requestCode == 1 ? getString(R.string.unit_of_length) : getString(R.string.unit_of_weight)));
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
    public void onCancel() {
        datePicker.hide();
    }

    @Override
    public void onConfirm() {
        // Only the birthday is submitted here; sex is passed as null so it is left out of the
        // request.
        if (datePicker == null) {
            return;
        }
        datePicker.hide();
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }
        birthdayView.setText(DateUtils.formatDisplayDate(getActivity(), date));
        birthday = date;
        submitBandInfo(null, birthday);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any tap first closes an open date picker so that it does not stay over the next screen.
        if (datePicker.isShown()) {
            datePicker.hide();
        }
        if (id == R.id.item_sex) {
            // The dialog is created once and reused, because onItemSelected recognises it by
            // identity.
            if (sexPicker == null) {
                sexPicker = Utility.createSexDialog(getActivity(), this);
            }
            sexPicker.show();

        } else if (id == R.id.item_birthday) {
            datePicker.show();

        } else if (id == R.id.item_height) {
            String tag = getString(R.string.unit_of_length);
            // Removes the unit to recover the raw number. A value of "0" or "0.0" then becomes
            // empty, so the editor opens blank instead of showing zero.
            String height = heightView.getText().toString().replace(tag, "");
            if (isZeroValue(height))
                height = "";

            // Request code 1 sends the result to the height branch of onActivityResult.
            startActivityForResult(EditStudentHeightOrWeightFragment.newIntent(getActivity(), getFormattedString(R.string.hint_input_what, R.string.band_height), mUserId, 1, height, 3, R.string.unit_of_length), 1);

        } else if (id == R.id.item_weight) {
            String tag = getString(R.string.unit_of_weight);
            String weight = weightView.getText().toString().replace(tag, "");
            if (isZeroValue(weight))
                weight = "";
            // Request code 2 sends the result to the weight branch of onActivityResult.
            startActivityForResult(EditStudentHeightOrWeightFragment.newIntent(getActivity(), getFormattedString(R.string.hint_input_what, R.string.band_weight), mUserId, 2, weight, 3, R.string.unit_of_weight), 2);

        } else if (id == R.id.title_right_btn) {
            // Only sex, birthday, height and weight must be non-blank; the name is not checked.
            if (!isFormValid()) {
                showToastText(R.string.input_base_info_toast);
                return;
            }
            // A request is built from the form only when none was passed in. Height and weight are
            // parsed as doubles and truncated, so "170.6" plus the unit becomes 170.
            if (bandRequest == null) {
                bandRequest = new BandRequest.BandUserInfo();
                bandRequest.name = UIAction.getTrimmedTextOrNull(nameView);
                bandRequest.sex = sex;
                bandRequest.birthDay = UIAction.getTrimmedTextOrNull(birthdayView);
                bandRequest.height = Double.valueOf(UIAction.getTrimmedTextOrNull(heightView).replace(getString(R.string.unit_of_length), "")).intValue();
                bandRequest.weight = Double.valueOf(UIAction.getTrimmedTextOrNull(weightView).replace(getString(R.string.unit_of_weight), "")).intValue();
                // mJson is rewritten so that the forwarded JSON reflects what was entered.
                mJson = JsonUtils.getGson().toJson(bandRequest);
            }
            // Passes the JSON and school id on and copies the four flags from this screen's
            // arguments. finishSelf then closes this screen.
            Intent intent = ConnectVBandFragment.newIntent(getActivity(), mUserId, mSchoolId, null, mJson, studentPushScreen);
            intent.putExtra("cancle_ble_connect", cancelBleConnect);
            intent.putExtra("extra_from_every_sport", fromEverySport);
            intent.putExtra("from_vbadge", fromVBadge);
            intent.putExtra("action_type", actionType);
            startActivity(intent);
            finishSelf();
        } else if (id == R.id.item_school) {
            // The picker opens only when schools exist. The cast requires the list to be an
            // ArrayList at runtime.
            if (Utility.isCollectionNotEmpty(schools)) {
                SelectBandSchoolFragment.start(this, 3, (ArrayList<GroupRelationInfo.School>) schools);
            }
        } else {
            super.onClick(v);
        }
    }


    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Only the sex dialog is handled. The new sex is sent together with the current birthday
        // field.
        if (dialog == sexPicker) {
            sex = item.getId();
            submitBandInfo(sex, birthday);
            CharSequence sexText = item.getText();
            sexView.setText(sexText);
        }
    }

    /**
     * 提交用户基础信息，主要用于提交性别和生日
     *
     * @param sex      可以为null
     * @param birthday 可以为null
     */
    private void submitBandInfo(Integer sex, Date birthday) {
        // Builds a user detail holding only the values that were given, plus status "1", and
        // submits it with the current user's id.
        UserInfoWrapper wrapper = new UserInfoWrapper();
        UserInfoWrapper.UserDetail userDetail = new UserInfoWrapper.UserDetail();
        try {
            // A null or non-numeric user id throws here. The exception is swallowed, and the id is
            // left unset.
            userDetail.setId(Long.parseLong(mUserId));
        } catch (Exception e) {
            //ignore
        }
        if (sex != null)
            userDetail.setSex(String.valueOf(sex));
        if (birthday != null)
            userDetail.setBirthDay(DateUtils.formatDate(getActivity(), this.birthday));
        userDetail.setStatus("1");
        wrapper.setUser(userDetail);
        showLoadingRes(R.string.submitting_data, false);
        // showLoadingRes is matched by dismissLoading in the branch of handleResponse that reads
        // BaseResp2.
        initHandler();
        UserManager userManager = new UserManager(getActivity());
        userManager.requestRegisterWithString(wrapper, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Dispatches on request id. Id 20 carries user data that fills the form, and id 10 carries
        // the result of a submit.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 20: {
                UserBaseInfoResp resp = (UserBaseInfoResp) response.getData();
                // Code 1 means success. A successful reply with no user object is ignored
                // silently.
                if (resp != null && resp.getCode() == 1) {
                    UserBaseInfoResp.UserBaseData baseData = resp.getUser();
                    if (baseData == null) {
                        return;
                    }
                    // Skipped when band info was passed in, so the server does not overwrite it.
                    if (bandRequest == null)
                        fillFromUserData(baseData);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            case 10: {
                dismissLoading();
                BaseResp2 baseResp2 = (BaseResp2) response.getData();
                // A message is shown only for a missing reply or a code other than 1; success is
                // silent.
                if (baseResp2 == null || baseResp2.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
        }
    }


    public boolean isZeroValue(String value) {
        // Matches only these exact strings, so values such as "0.00" or " 0" are not treated as
        // zero.
        return "0".equals(value) || "0.0".equals(value);
    }

    /**
     * fill base info using UserBaseInfoResp
     *
     * @param baseData UserBaseInfoResp
     */
    private void fillFromUserData(UserBaseInfoResp.UserBaseData baseData) {
        nameView.setText(StringUtils.nullToEmpty(baseData.getName()));
        Integer genderObj = baseData.sex;
        // A missing sex becomes 0 and is shown blank. The levelOne value shows as male, and any
        // other non-zero value as female.
        sex = genderObj == null ? 0 : genderObj.intValue();
        sexView.setText(sex == 0 ? "" : getString(Constants.LevelType.levelOne.intValue() == sex ? R.string.sex_man : R.string.sex_woman));
        String birthday = baseData.birthDay;
        if (!StringUtils.isEmpty(birthday)) {
            this.birthday = DateUtils.parseDate(getActivity(), birthday);
            // Text longer than 12 characters is cut to its first 11. A 19-character date-time
            // string keeps only its first 11 characters, while a 12-character string is shown
            // whole.
            this.birthdayView.setText(birthday.length() > 12 ? birthday.substring(0, 11) : birthday);
        }
        // A missing height gives an empty row; otherwise the number is shown with its unit
        // appended.
        heightView.setText(StringUtils.nullToEmpty(baseData.height == null ? "" : (baseData.height + getString(R.string.unit_of_length))));
        weightView.setText(StringUtils.nullToEmpty(baseData.weight == null ? "" : (baseData.weight + getString(R.string.unit_of_weight))));
        // With one school the row is hidden and that school is used. With several, the first is
        // shown and preselected; both cases take the first school's id.
        if (Utility.isCollectionNotEmpty(schools)) {
            if (schools.size() == 1) {
                getView().findViewById(R.id.item_school).setVisibility(View.GONE);
            } else {
                GroupRelationInfo.School school = schools.get(0);
                schoolView.setText(school.name);
            }
            mSchoolId = String.valueOf(schools.get(0).id);
        }
    }

    /**
     * fill base info using BandUserInfo
     *
     * @param bandUserInfo band user info parsed from the passed json
     */
    private void fillFromBandInfo(BandRequest.BandUserInfo bandUserInfo) {
        nameView.setText(StringUtils.nullToEmpty(bandUserInfo.name));
        Integer genderObj = bandUserInfo.sex;
        // Here a missing sex defaults to 1. The value is stored in a local, so only the displayed
        // text is set.
        int sex = genderObj == null ? 1 : genderObj.intValue();
        sexView.setText(sex == 0 ? "" : getString(Constants.LevelType.levelOne.intValue() == sex ? R.string.sex_man : R.string.sex_woman));
        String birthday = bandUserInfo.birthDay;
        if (!StringUtils.isEmpty(birthday)) {
            this.birthday = DateUtils.parseDate(getActivity(), birthday);
            this.birthdayView.setText(birthday.length() > 12 ? birthday.substring(0, 11) : birthday);
        }
        heightView.setText(StringUtils.nullToEmpty(bandUserInfo.height == null ? "" : (bandUserInfo.height + getString(R.string.unit_of_length))));
        weightView.setText(StringUtils.nullToEmpty(bandUserInfo.weight == null ? "" : (bandUserInfo.weight + getString(R.string.unit_of_weight))));
        // Replaces any list parsed from "json_string" with the passed list, even when the passed
        // list is null.
        schools = bandUserInfo.schools;
        if (Utility.isCollectionNotEmpty(schools)) {
            if (schools.size() == 1) {
                getView().findViewById(R.id.item_school).setVisibility(View.GONE);
            } else {
                GroupRelationInfo.School school = schools.get(0);
                schoolView.setText(school.name);
            }
            mSchoolId = String.valueOf(schools.get(0).id);
        }
    }

    private boolean isFormValid() {
        // Checks the displayed texts, not the fields, so any prefilled value counts.
        return !StringUtils.isEmpty(sexView.getText().toString().trim())
                && !StringUtils.isEmpty(birthdayView.getText().toString().trim())
                && !StringUtils.isEmpty(heightView.getText().toString().trim())
                && !StringUtils.isEmpty(weightView.getText().toString().trim());
    }
}
