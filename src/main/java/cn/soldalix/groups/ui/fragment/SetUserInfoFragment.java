/*
 * Edits the profile of the current user or, when the "modify_children_info" argument is set, of a
 * child contact: nickname and avatar, plus birthday, sex and student ID in child mode. onCreate
 * reads the arguments, onViewCreated binds the views, and onActivityCreated fills them from the
 * stored profile and child records. onClick validates the input and sends an update request whose
 * answer arrives in handleResponse (request id 6 or 8), which may then leave for the next child's
 * info screen or the main screen. The avatar goes through ImagePickerHelper, which uploads the
 * image and reports back through onResult. The student ID comes back from an edit screen under
 * request code 3. The fields avatarUrl, birthdate, sex, studentIdCard and submitted carry the
 * edits between these callbacks.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.content.ContentQueries.ChildInfo;
import cn.soldalix.groups.logic.content.ContentQueries.UserProfile;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.data.UserInfoWrapper;
import cn.soldalix.groups.logic.transport.data.UserInfoWrapper.UserDetail;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImagePickerHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("SetUserInfoFragment")
public class SetUserInfoFragment extends BaseFragment2 implements View.OnClickListener, OptionsDialog.OnItemSelectedListener, PickerBase.PickerEventListener,
        ImagePickerHelper.SelectionListener, ImagePickerHelper.ResultCallback {
    /**
     * Built on the first call to loadAvatar and reused for every later avatar display.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions avatarOptions;
    /**
     * Comes from the "contact_id" argument and is parsed with Long.parseLong on submit, so it must
     * be a numeric string or submitting throws.
     */
    private String contactId;
    // 昵称
    private EditText nicknameView;
    // 头像
    private ImageView avatarView;
    // 选择头像
    private ImagePickerHelper avatarPicker;
    // 学生身份证号码
    private TextView studentIdCardView;
    // 选择生日
    private DatePickerBase datePicker;
    // 选择性别
    private OptionsDialog sexPicker;
    // 完成时选择
    private List<ChildInfo> childList;

    /**
     * Stored profile loaded in onActivityCreated; may be null. Nickname and avatar are sent only
     * when they differ from it.
     */
    private UserProfile userInfo;
    /**
     * Set only just before a request is sent, so handleResponse navigates away only after a real
     * submit.
     */
    private boolean submitted;

    /**
     * Zero means no sex chosen yet and blocks submit. Otherwise it holds
     * Constants.LevelType.levelOne or levelTwo, from the child record or the sex picker.
     */
    private int sex;
    private String birthday;
    private String studentIdCard;
    private String avatarUrl;
    private TextView birthdayView;
    private TextView sexView;
    /**
     * Null until a stored birthday parses or the date picker is confirmed; the birthday and sex
     * branch of submit requires it.
     */
    private Date birthdate;

    /**
     * Stored child record for contactId. When it is non-null, submit takes the birthday and sex
     * validation branch even outside child mode.
     */
    private ChildInfo childInfo;

    // 如果是否是编辑孩子的信息
    private boolean modifyChildren = false;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.set_user_info, container, false);
    }

    /**
     * Forwards permission grants to the avatar picker, creating the picker if it does not exist
     * yet.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        getAvatarPicker().onPermissionsGranted(requestCode, perms);
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment is detached; it is dropped so no UI is touched.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // Id 8 is the one passed in child mode in onClick. A code of 1 in BaseResp2 counts as
        // success.
        if (requestId == 6 || requestId == 8) {
            dismissLoading();
            BaseResp2 resp = (BaseResp2) response.getData();
            if (resp != null && resp.getCode() == 1) {
                // Redisplays the avatar so a newly uploaded URL is shown after the save is
                // confirmed.
                if (!StringUtils.isEmpty(avatarUrl)) {
                    loadAvatar(avatarUrl);
                }
                showToast(R.string.action_successful);
                if (submitted) {
                    // 如果是编辑孩子的信息
                    if (childList != null && !childList.isEmpty()) {
                        // Other children remain to be filled in, so the first of them opens next,
                        // in place of this screen.
                        Intent intent = NormalActivity.createChildInfoIntent(getActivity(), childList.get(0).getChildId(), true);
                        finishAndStart(intent);
                    } else {
                        Intent intent = MGApp.getInstance().getMainActivityIntent(getActivity(), true);
                        finishAndStart(intent);
                    }
                }
            } else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }

    }

    @Override
    public void onConfirm() {
        if (datePicker == null) {
            return;
        }
        datePicker.dismiss();
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }
        birthdayView.setText(DateUtils.formatDisplayDate(getActivity(), date));
        birthdate = date;
    }

    /**
     * In child mode the profile comes from the child query, otherwise from the user's own profile.
     * The child record is looked up by contactId in both modes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!modifyChildren) {
            userInfo = UserProfile.query(getActivity(), getCurrentUserId());
        } else {
            userInfo = ChildInfo.queryChildInfo(getActivity(), getCurrentUserId(), contactId);
        }

        if (userInfo != null) {
            if (!StringUtils.isEmpty(userInfo.getNickname())) {
                nicknameView.setText(StringUtils.nullToEmpty(userInfo.getNickname()));
                // Puts the cursor at the end of the prefilled nickname.
                nicknameView.setSelection(nicknameView.getText().length());
            }

            loadAvatar(userInfo.getAvatar());
            // Starting avatarUrl at the stored value lets submit detect an unchanged avatar and
            // not resend it.
            avatarUrl = userInfo.getAvatar();
        }

        childInfo = ChildInfo.queryChild(getActivity(), getCurrentUserId(), contactId);
        if (childInfo != null) {
            birthday = childInfo.getBirthday();
            studentIdCard = childInfo.getIdCard();
            sex = childInfo.getSex();

            // With no stored birthday, or one that fails to parse, the picker opens on today but
            // birthdate stays null. Submit then asks for a birth date until the picker is
            // confirmed.
            if (StringUtils.isEmpty(birthday)) {
                datePicker.setDate(new Date());
            } else {
                birthdate = DateUtils.parseDate(getActivity(), birthday);
                if (birthdate != null) {
                    datePicker.setDate(birthdate);
                    birthdayView.setText(DateUtils.formatDisplayDate(getActivity(), birthdate));
                } else {
                    datePicker.setDate(new Date());
                }
            }

            // Only levelOne and levelTwo get a label; any other stored value leaves the sex text
            // unchanged.
            if (Constants.LevelType.levelOne == sex) {
                sexView.setText(R.string.sex_man);
            } else if (Constants.LevelType.levelTwo == sex) {
                sexView.setText(R.string.sex_woman);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // 交给头像选择处理
        if (requestCode == 7001 ||
                requestCode == 7002 ||
                requestCode == 7003) {
            getAvatarPicker().handleActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Request code 3 is the student ID edit screen started in onClick; the entered value comes
        // back in the "text" extra.
        if (requestCode == 3) {
            if (data == null) {
                return;
            }
            studentIdCard = data.getStringExtra("text");
            studentIdCardView.setText(studentIdCard);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Created lazily because onDestroyView clears it. The fragment serves as all three listener
     * arguments, and the picker asks for a square 640 by 640 image.
     */
    private ImagePickerHelper getAvatarPicker() {
        if (this.avatarPicker == null) {
            this.avatarPicker = new ImagePickerHelper(getActivity(), this, this, this);
            avatarPicker.setAspectRatio(1, 1);
            avatarPicker.setOutputSize(640, 640);
        }
        return avatarPicker;
    }

    @Override
    public void onCancel() {
        if (datePicker == null) {
            return;
        }
        datePicker.dismiss();
    }

    /**
     * A click anywhere but the birthday row first hides an open date picker; the birthday row
     * opens it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.birthday_layout) {
            if (datePicker != null) {
                datePicker.dismiss();
            }
        } else {
            if (datePicker == null) {
                return;
            }
            datePicker.show();
        }

        if (id == R.id.title_left_img_btn) {
            // The back button logs the user out; the activity finishes only if the fragment is
            // still attached when logout completes.
            Utility.logout(getActivity(), new Utility.LogoutCallback() {
                @Override
                public void onComplete() {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().finish();
                }
            });
        } else if (id == R.id.title_right_img_btn || id == R.id.title_right_btn) {
            String nickname = nicknameView.getText().toString();
            String birthdayText = null;
            // An empty nickname blocks submit in both modes.
            if (StringUtils.isEmpty(nickname)) {
                showToast(R.string.user_info_input_nike_empty);
                return;
            }

            // 如果没有编辑孩子的信息，并且输入的信息没有修改
            if (userInfo != null && childInfo == null) {
                if (StringUtils.isEqual(avatarUrl, userInfo.getAvatar()) &&
                        StringUtils.isEqual(nickname, userInfo.getNickname())) {
                    // Nothing changed, so no request is sent and no message is shown.
                    return;
                }
            } else {
                if (birthdate == null) {
                    showToast(R.string.please_input_birth);
                    return;
                }

                if (sex == 0) {
                    showToast(R.string.please_input_sex);
                    return;
                }
                // birthdayText is set only when this branch runs and stays null otherwise.
                birthdayText = DateUtils.formatRequestDate(getActivity(), birthdate);
            }

            submitted = true;

            UserInfoWrapper userInfoData = new UserInfoWrapper();

            UserDetail u = new UserDetail();
            List<String> roleId = new ArrayList<String>();
            u.setId(Long.parseLong(contactId));

            // With no stored profile the nickname is always sent; otherwise only a changed
            // nickname is.
            if (userInfo == null || !StringUtils.isEqual(nickname, userInfo.getNickname())) {
                u.setNickname(nickname);
            }

            if (userInfo == null || !StringUtils.isEqual(avatarUrl, userInfo.getAvatar())) {
                u.setAvatar(avatarUrl);
            }

            u.setSchoolType("1");

            // Child-only fields go out only in child mode. The student ID is optional and is left
            // out when empty.
            if (modifyChildren) {
                if (!StringUtils.isEmpty(studentIdCard))
                    u.setStudentIdCard(studentIdCard);

                u.setBirthday(birthdayText);
                // The sex constant is sent as its decimal string.
                u.setSex(String.valueOf(sex));
            }

            userInfoData.setUserDetail(u);

            showLoading();

            // Carries the same id, nickname and avatar diff as the UserDetail, with the id kept as
            // a string.
            UserInfo2 userInfo2 = new UserInfo2();
            userInfo2.setId(contactId);

            if (userInfo == null || !StringUtils.isEqual(nickname, userInfo.getNickname())) {
                userInfo2.setNickname(nickname);
            }

            if (userInfo == null || !StringUtils.isEqual(avatarUrl, userInfo.getAvatar())) {
                userInfo2.setAvatar(avatarUrl);
            }

            showLoading();
            // Both paths pass a listener wrapping this fragment, so the answer comes back to
            // handleResponse.
            if (!modifyChildren) {
                new UserManager(getActivity()).requestRegisterWithData(userInfoData, userInfo2, new WeakRefResponseListener(this));
            } else {
                new UserManager(getActivity().getApplicationContext()).registerWithRequestId(8, userInfoData, userInfo2, new WeakRefResponseListener(this));
            }
        } else if (id == R.id.avatar) {
            // Opens the avatar picker only when Utility.canPickImage allows it.
            if (!Utility.canPickImage((Context) getActivity())) {
                return;
            }
            getAvatarPicker().show();
        } else if (id == R.id.sex_layout) {
            showSexPicker();
        } else if (id == R.id.student_id_card_layout) {
            // Opens a single-text edit screen prefilled with the current student ID; the result
            // comes back to onActivityResult under request code 3.
            Intent intent = NormalActivity.createEditTextIntent(getActivity(), false);
            EditSingleText.putTextExtras(intent, getString(R.string.student_id_card), studentIdCard, getString(R.string.edit_new_text_hint),
                    R.string.please_input_student_id_card, getString(R.string.please_input_student_id_card), 1, false, 18);
            startActivityForResult(intent, 3);
        }
    }

    // 弹出性别选择
    private void showSexPicker() {
        // Built once; item ids 0 and 1 are mapped to sex constants in onItemSelected.
        if (sexPicker == null) {
            sexPicker = new OptionsDialog(getActivity());
            sexPicker.setOnItemSelectedListener(this);
            sexPicker.addItem(0, R.string.sex_man);
            sexPicker.addItem(1, R.string.sex_woman);
        }
        sexPicker.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null here, or reading the mode flag throws.
        Bundle data = getArguments();
        modifyChildren = data.getBoolean("modify_children_info", false);
        contactId = data.getString("contact_id");

        if (modifyChildren) {
            // Lists the other children, excluding contactId. A non-empty list turns the right
            // title button into "next" and sends a successful submit to the first child.
            childList = ChildInfo.queryChildrenExcept(getActivity(), getCurrentUserId(), contactId);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any pending pick or upload and drops the picker, so a later view creates a fresh
        // one.
        if (avatarPicker != null) {
            avatarPicker.cancel();
            avatarPicker = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        nicknameView = (EditText) view.findViewById(R.id.nickname);

        if (!modifyChildren) {
            UIAction.setTitleText(this, R.string.user_info_title);
        } else {
            UIAction.setTitleText(this, R.string.user_info_children_title);
        }
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        // 完成时是直接退出还是进入孩子的信息的提交时是开启孩子信息的填写
        if (childList != null && !childList.isEmpty()) {
            UIAction.setRightTitleButton(view, R.string.register_input_mobile_act_next, this);
        } else {
            UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        }
        avatarView.setOnClickListener(this);
        studentIdCardView = (TextView) view.findViewById(R.id.student_id_card);
        studentIdCardView.setHint(R.string.hint_optional);
        birthdayView = (TextView) view.findViewById(R.id.birthday);
        sexView = (TextView) view.findViewById(R.id.sex);

        datePicker = (DatePickerBase) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // Blocks choosing a future date, since a birthday cannot be in the future.
        datePicker.setSelectFutureEnabled(false);

        view.findViewById(R.id.student_id_card_layout).setOnClickListener(this);
        view.findViewById(R.id.birthday_layout).setOnClickListener(this);
        view.findViewById(R.id.sex_layout).setOnClickListener(this);

        // The student section stays in its layout default state unless in child mode.
        if (modifyChildren) {
            view.findViewById(R.id.student_info_view).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(OptionsDialog view, OptionsDialog.OptionItem item) {
        if (view == sexPicker) {
            int which = item.getId();
            // Option id 0 maps to levelOne (man) and 1 to levelTwo (woman), matching the items
            // added in showSexPicker.
            switch (which) {
                case 0: {
                    sex = Constants.LevelType.levelOne;
                    sexView.setText(R.string.sex_man);
                    break;
                }
                case 1: {
                    sex = Constants.LevelType.levelTwo;
                    sexView.setText(R.string.sex_woman);
                    break;
                }
            }
        }
    }

    @Override
    public void onImageSelected(ImagePickerHelper helper, String imagePath) {
        // Starts the upload right after selection; the outcome arrives in onResult.
        helper.uploadImage(imagePath, R.string.uploading_avatar, false);
    }

    @Override
    public void onResult(ImagePickerHelper helper, String url, Response response) {
        dismissLoading();
        // An empty URL means the upload failed, so the previous avatarUrl is kept and the server
        // message is shown.
        if (!StringUtils.isEmpty(url)) {
            avatarUrl = url;
            loadAvatar(avatarUrl);
        } else {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
        }
    }

    /**
     * Shows the server thumbnail of the URL, cached and cropped to a circle. The default avatar
     * appears while loading, on failure, and when the URL is empty or images cannot be loaded.
     */
    private void loadAvatar(String url) {
        if (!StringUtils.isEmpty(url)) {
            if (IoUtils.canLoadImages()) {
                if (avatarOptions == null) {
                    com.nostra13.universalimageloader.core.DisplayImageOptions.Builder b = ImageLoaderUtils.DisplayOptionsFactory.newOptionsBuilder();
                    b.cacheInMemory(true);
                    b.cacheOnDisk(true);
                    b.considerExifParams(true);
                    b.imageScaleType(ImageScaleType.EXACTLY);
                    b.showImageOnLoading(R.drawable.ic_avatar_def);
                    b.showImageOnFail(R.drawable.ic_avatar_def);
                    b.showImageForEmptyUri(R.drawable.ic_avatar_def);
                    b.postProcessor(new ImageLoaderUtils.CircleBitmapProcessor(true));
                    avatarOptions = b.build();
                }
                String avatarThumbnail = ApiUrls.getThumbnailUrl(url);
                ImageLoaderUtils.displayWithOptions(avatarView, avatarThumbnail, avatarOptions);
                return;
            }
        }
        // Cancels any pending display so an earlier load cannot overwrite the default image.
        ImageLoaderUtils.cancelDisplayTask(avatarView);
        avatarView.setImageResource(R.drawable.ic_avatar_def);
    }
}
