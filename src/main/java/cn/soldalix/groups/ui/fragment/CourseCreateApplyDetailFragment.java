/*
 * Shows one course-creation application, lets an approver accept or reject it, and lets the
 * applicant edit, resubmit or delete it. onCreate reads the course number and a mode flag from the
 * arguments, and onActivityCreated requests the course detail. handleResponse hands that result to
 * bindApply. bindApply fills the read-only form and, from the audit status, sets the
 * applyUnreviewed, applyDisagreed and applyAgreed flags, which later decide what clicks do. Edits
 * made through pickers and child screens are kept in fields such as category, openRange, sortCode
 * and courseCoverUrl until submitApply sends them.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.AuditResp;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseListResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PrefItemView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.ImagePickerHelper;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Fragment that is both the click handler and the options-menu listener, and that also receives
 * image-picker selection and upload callbacks, so most user actions come back to methods of this
 * class.
 */
@FragmentName("CourseCreateApplyDetailFragment")
public class CourseCreateApplyDetailFragment extends BaseFragment2 implements View.OnClickListener, OptionsDialog.OnItemSelectedListener, ImagePickerHelper.SelectionListener, ImagePickerHelper.ResultCallback {

    private View rootView;

    /**
     * Categories currently attached to the course: first taken from the loaded course in
     * bindApply, then replaced by the result of the category editor in onActivityResult.
     * submitApply refuses to submit while this or its list is null.
     */
    private CategoryResp category;

    private ImagePickerHelper mediaPicker;

    /**
     * Server path of a newly uploaded cover, set only by onResult; when empty, submitApply leaves
     * the existing logo untouched.
     */
    private String courseCoverUrl;

    /**
     * Id of the course's group, copied from the loaded course; the column and delete actions both
     * need it.
     */
    private String groupNumber;

    /**
     * Mode flag from the arguments: false shows the approver layout with agree and disagree
     * buttons, true shows the applicant's view of their own application.
     */
    private boolean viewInfoBeforeApply;

    private String openingCourseNumber;

    /**
     * Set only in applicant mode while the audit is pending (status 0); onDestroyView resets this
     * flag and the two below it.
     */
    private boolean applyUnreviewed;

    private boolean applyDisagreed;

    private boolean applyAgreed;

    /**
     * Visibility value sent as isOpen: 1, 2 or 0, with -1 meaning not yet known. It is set from
     * the loaded course or from the options menu, and submitApply blocks while it is -1.
     */
    private long openRange = -1l;

    private OptionsDialog popupMenu;

    /**
     * Course type code, "1" or "2", matching the national or school sort text shown in sortText.
     */
    private String sortCode;

    private ScrollView scrollView;

    private View emptyView;

    private PrefItemView coverItem;

    private ImageView coverImage;

    private TextView applyResultView;

    private View actionsView;

    private View deleteView;

    /**
     * The loaded response; submitApply edits and resends this same object, so fields the form does
     * not show are sent back unchanged.
     */
    private CourseListResp apply;

    private View groupNameView;

    private EditText groupNameEdit;

    private View attributeView;

    private TextView attributeText;

    private View tagView;

    private TextView tagText;

    private View columnView;

    private View sortView;

    private TextView sortText;

    private View openRangeView;

    private TextView openRangeText;

    private View teachingTimeView;

    private TextView teachingTimeText;

    private View teachingPlaceView;

    private TextView teachingPlaceText;

    private View introductionView;

    private View inputView;

    private FaceEditText introEditText;

    private Button agreeBtn;

    private Button notAgreeBtn;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.course_create_apply_detail, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached, and touching its views then would
        // fail, so they are dropped.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Id 295 carries a CourseListResp; a missing body or any code other than 1 shows the
            // server message and swaps the form for the empty view.
            case 295:
                CourseListResp courseListResp = (CourseListResp) response.getData();
                if (null == courseListResp || courseListResp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    emptyView.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                } else {
                    bindApply(courseListResp);
                }
                // Returns rather than breaks; no loading dialog is dismissed here, since none is
                // shown for the initial load.
                return;

            // The three action results below all dismiss the loading dialog shown before their
            // request. Id 256 closes the screen only on success and leaves the form open on
            // failure so the user can retry.
            case 256:
                dismissLoading();
                BaseResponse sR = (BaseResponse) response.getData();
                if (null == sR || sR.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    finishSelf();
                }
                break;

            // Success here closes the screen with an empty result intent so the caller can
            // refresh.
            case 296:
                dismissLoading();
                BaseResponse cR = (BaseResponse) response.getData();
                if (null == cR || cR.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    finishWithResult(new Intent());
                }
                break;

            case 321:
                dismissLoading();
                GroupResp noR = (GroupResp) response.getData();
                if (null == noR || noR.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    finishSelf();
                }
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Makes the form editable and adds the confirm button, which submits through
     * submitApply.
     */
    private void enableEditing() {
        // 支持修改
        UIAction.setRightTitleImageButton(rootView, R.drawable.ic_ok, this);
        // The arrows and click listeners appear only in this mode, so the cover, sort and
        // visibility rows do nothing until the applicant's approved course enables them.
        coverItem.setArrowVisible(true);
        coverItem.setOnClickListener(this);

        attributeView.setOnClickListener(this);
        sortView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
        sortView.setOnClickListener(this);
        openRangeView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
        openRangeView.setOnClickListener(this);
        groupNameEdit.setEnabled(true);
        teachingTimeText.setEnabled(true);
        teachingPlaceText.setEnabled(true);
        introEditText.setEnabled(true);
        // Deleting is offered only after approval; its click goes to deleteCourseNotApply in
        // onClick.
        deleteView.setVisibility(View.VISIBLE);
        deleteView.setOnClickListener(this);
    }

    /**
     * Creates the picker on first use and reuses it afterwards. onDestroyView cancels it and
     * clears it, so the next call after a view rebuild makes a new one bound to the current
     * activity.
     */
    private ImagePickerHelper getMediaPicker() {
        if (mediaPicker == null) {
            mediaPicker = new ImagePickerHelper(getActivity(), this, this, this);
            // 设置课程图片宽高比
            mediaPicker.setAspectRatio(64, 45);
        }
        return mediaPicker;
    }

    private void loadCover(String groupIcon) {
        // Loads a remote image only when there is a path and storage is usable; otherwise it
        // cancels any pending load so a late result cannot overwrite the placeholder.
        if (!StringUtils.isEmpty(groupIcon) && IoUtils.isStorageAvailable()) {
            DisplayImageOptions.Builder builder = ImageLoaderUtils.DisplayOptionsFactory.newOptionsBuilder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.imageScaleType(ImageScaleType.EXACTLY);
            builder.showImageOnLoading(R.drawable.ic_course_cover_small);
            builder.showImageOnFail(R.drawable.ic_course_cover_small);
            builder.showImageForEmptyUri(R.drawable.ic_course_cover_small);
            // The cover is drawn through a circular post-processor; the same placeholder is used
            // while loading, on failure and for an empty URI.
            builder.postProcessor(new ImageLoaderUtils.CircleBitmapProcessor(true));
            DisplayImageOptions options = builder.build();
            // The stored logo value is turned into a thumbnail URL rather than loaded directly.
            String path = ApiUrls.getThumbnailUrl(groupIcon);
            ImageLoaderUtils.displayWithOptions(coverImage, path, options);
        } else {
            ImageLoaderUtils.cancelDisplayTask(coverImage);
            coverImage.setImageResource(R.drawable.ic_course_cover_small);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId();
        initHandler();
        // Loads the application detail once the activity exists; the weak-reference listener lets
        // a destroyed fragment be collected before the reply arrives.
        new CourseManager(getActivity()).requestCourseCreateApplyDetail(userId, openingCourseNumber, "course_create_apply_detail", false, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // image picker request codes
        if (requestCode == 7001
                || requestCode == 7002
                || requestCode == 7003) {
            getMediaPicker().handleActivityResult(requestCode, resultCode, data);
            return;
        }
        // Only successful results are handled here; cancelled ones go to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request 1 is the rejection screen started by the disagree button; a successful
                // rejection closes this screen with a result as well.
                case 1:
                    finishWithResult(new Intent());
                    break;

                // Request 2 is the category editor. Its result comes back as JSON under "text",
                // and an empty or unparsable value leaves the current category unchanged.
                case 2:
                    if (data == null) {
                        return;
                    }
                    String value = data.getStringExtra("text");
                    if (StringUtils.isEmpty(value)) {
                        return;
                    }
                    CategoryResp columnResp = CategoryResp.fromJson(value);
                    if (columnResp == null) {
                        return;
                    }
                    category = columnResp;
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                return;

            // Does nothing until categories and the group number have been loaded by bindApply.
            case R.id.course_column_view:
                if (null == category || null == category.getCategorys()) {
                    return;
                }

                if (StringUtils.isEmpty(groupNumber)) {
                    return;
                }

                // The approver, or an applicant whose request is pending or rejected, goes to the
                // add-column screen without waiting for a result. Only an applicant with an
                // approved course opens the category editor for result 2.
                if (!viewInfoBeforeApply || applyUnreviewed || applyDisagreed) {
                    // 添加栏目
                    Intent intent = NormalActivity.createIntent(getActivity(), openingCourseNumber,
                            groupNumber,
                            getString(R.string.course_group_add_column),"" , false);
                    intent.putExtra("create_course_by_apply ", true);

                    startActivity(intent);
                } else {
                    Intent intent = NormalActivity.createCategoryEditIntent(getActivity());
                    // This check repeats the guard at the top of the case, so the extras are
                    // always present here.
                    if (category != null && category.getCategorys() != null) {
                        intent.putExtra("text", category.toJson());
                        intent.putExtra("group_number", groupNumber);
                        intent.putExtra("course_section_edit", false);
                    }
                    startActivityForResult(intent, 2);
                }
                break;

            case R.id.agree:
                // 通过
                // 提交数据
                CourseListResp params = new CourseListResp();
                // Approval sends a fresh request object, not the loaded one, so only the id and
                // audit status are included.
                CourseListResp.CourseInfo info = new CourseListResp.CourseInfo();
                // Long.valueOf requires openingCourseNumber to be a decimal number string;
                // onCreate only checks that it is not empty.
                info.setId(Long.valueOf(openingCourseNumber));
                AuditResp.AuditInfo auditInfo = new AuditResp.AuditInfo();
                // The approve request carries only the course id and audit status 1.
                auditInfo.setIsAudit(1);
                info.setAudit(auditInfo);
                params.setCourse(info);
                initHandler();
                // Not cancelable; handleResponse dismisses it when the reply arrives.
                showLoadingRes(R.string.submitting_data, false);
                new CourseManager(getActivity().getApplicationContext())
                        .approveCourseCreate(getUserId(), params, new WeakRefResponseListener(this));
                break;

            case R.id.approval_disagree:
                // 不通过
                Intent intent = NormalActivity.createApprovalIntent(getActivity(), openingCourseNumber, "");
                EditSingleText.putTextExtras(intent, getString(R.string.approval_disagree), null, getString(R.string.disagree_relation_hint), R.string.disagree_relation_hint, getString(R.string.disagree_relation_hint), 3, true, 32);
                intent.putExtra("create_course_by_apply ", true);
                startActivityForResult(intent, 1);
                break;

            // The sort and visibility rows share one dialog; the flag picks which item set it
            // shows.
            case R.id.sort_view:
                showOpenRangeMenu(false);
                break;

            // Picking a cover needs external storage; without it the click is ignored.
            case R.id.user_avatar:
                if (!Utility.checkSdCardAvailable(getActivity())) {
                    return;
                }
                getMediaPicker().show();
                break;

            case R.id.open_range_view:
                showOpenRangeMenu(true);
                break;

            // Removes the course using both its number and its group number, so it depends on
            // bindApply having set groupNumber.
            case R.id.delete:
                initHandler();
                showLoadingRes(R.string.submitting_data, false);
                new CourseManager(getActivity()).deleteCourseNotApply(
                        getUserId(), openingCourseNumber,groupNumber, new WeakRefResponseListener(this));
                break;

            case R.id.title_right_img_btn:
                // 确定按钮
                submitApply();
                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Both values come from the fragment arguments; a missing mode flag reads as false, which
        // gives the approver layout.
        openingCourseNumber = arguments.getString("course_number");
        viewInfoBeforeApply = arguments.getBoolean("view_course_detial_info_before_apply_success");

        // Without a course number nothing can be loaded, so the screen closes at once.
        if (StringUtils.isEmpty(openingCourseNumber)) {
            finishSelf();
        }
    }

    /**
     * Returns while the dialog is already showing so a second tap cannot stack items; otherwise it
     * reuses one dialog and clears its old items first.
     */
    private void showOpenRangeMenu(boolean open) {
        if (popupMenu != null && popupMenu.isShowing()) {
            return;
        }

        if (popupMenu == null) {
            popupMenu = new OptionsDialog(getActivity());
            popupMenu.setOnItemSelectedListener(this);
        }

        popupMenu.recycleItems();

        if (open) {
            // Item ids 0 to 4 are what onItemSelected switches on. Ids 0, 1 and 2 map to openRange
            // 1, 2 and 0, and ids 3 and 4 map to sort codes "1" and "2".
            popupMenu.addItem(0, R.string.course_group_menu_item_open, 1);
            popupMenu.addItem(1, R.string.course_group_menu_item_school, 2);
            popupMenu.addItem(2, R.string.course_group_menu_item_close, 0);
        } else {
            popupMenu.addItem(3, R.string.create_national_course_sort, 1);
            popupMenu.addItem(4, R.string.create_school_course_sort, 2);
        }
        popupMenu.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The dialog and picker hold the activity, so they are dismissed or cancelled and cleared
        // along with the view.
        if (popupMenu != null) {
            if (popupMenu.isShowing()) {
                popupMenu.clearItems();
                popupMenu.dismiss();
            }
            popupMenu = null;
        }

        if (mediaPicker != null) {
            mediaPicker.cancel();
            mediaPicker = null;
        }

        // The flags describe the bound view, so they are cleared and set again when a new view is
        // bound.
        applyUnreviewed = false;
        applyDisagreed = false;
        applyAgreed = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so enableEditing can add the title-bar confirm button later.
        rootView = view;
        UIAction.setTitleText(this, R.string.create_course_info);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);

        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        emptyView = view.findViewById(R.id.empty_view);

        coverItem = (PrefItemView) view.findViewById(R.id.user_avatar);
        coverImage = (ImageView) view.findViewById(R.id.avatar);
        coverImage.setOnClickListener(this);
        // The cover image is both the row's value view and a click target; clicks on it reach
        // onClick with its own id.
        coverItem.setValueView(coverImage);

        groupNameView = view.findViewById(R.id.group_name_view);
        UIAction.setKeyText(groupNameView, R.string.course_group_add_name);
        groupNameEdit = (EditText) groupNameView.findViewById(R.id.value);

        attributeView = view.findViewById(R.id.group_attribute_view);
        UIAction.setKeyText(attributeView, R.string.course_group_attribute_rang);
        attributeText = (TextView) attributeView.findViewById(R.id.value);

        tagView = view.findViewById(R.id.course_tag_view);
        UIAction.setKeyText(tagView, R.string.course_group_add_tag);
        tagText = (TextView) tagView.findViewById(R.id.value);

        columnView = view.findViewById(R.id.course_column_view);
        columnView.setOnClickListener(this);
        UIAction.setKeyText(columnView, R.string.course_group_add_column);

        sortView = view.findViewById(R.id.sort_view);
        sortText = (TextView) sortView.findViewById(R.id.value);
        UIAction.setKeyText(sortView, R.string.create_course_sort);
        UIAction.setValueHint(sortView, R.string.hint_optional);

        openRangeView = view.findViewById(R.id.open_range_view);
        UIAction.setKeyText(openRangeView, R.string.course_group_add_open_rang);
        openRangeText = (TextView) openRangeView.findViewById(R.id.value);

        teachingTimeView = view.findViewById(R.id.teaching_time_view);
        UIAction.setKeyText(teachingTimeView, R.string.create_course_teaching_time);
        teachingTimeText = (TextView) teachingTimeView.findViewById(R.id.value);
        UIAction.setValueHint(teachingTimeView, R.string.hint_optional);

        teachingPlaceView = view.findViewById(R.id.teaching_place_view);
        UIAction.setKeyText(teachingPlaceView, R.string.create_course_teaching_place);
        teachingPlaceText = (TextView) teachingPlaceView.findViewById(R.id.value);
        UIAction.setValueHint(teachingPlaceView, R.string.hint_optional);

        introductionView = view.findViewById(R.id.course_introduction_view);
        introductionView.findViewById(R.id.arrow).setVisibility(View.GONE);
        UIAction.setKeyText(introductionView, R.string.create_course_introduction);
        UIAction.setBackgroundResourceKeepPadding(introductionView, R.drawable.bg_pref_item_divider_none);

        // 课程介绍
        inputView = view.findViewById(R.id.input_view);
        UIAction.setBackgroundResourceKeepPadding(inputView, R.drawable.bg_item_normal);
        introEditText = (FaceEditText) view.findViewById(R.id.text);
        introEditText.setHint(R.string.home_work_manage_input_tip);

        // The layout params are copied before margins are set, so the edit box keeps its size but
        // loses its default margins.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(introEditText.getLayoutParams());
        lp.setMargins(0, 0, 0, 0);
        introEditText.setLayoutParams(lp);

        applyResultView = (TextView) view.findViewById(R.id.apply_result_view);

        actionsView = view.findViewById(R.id.actions);
        agreeBtn = (Button) view.findViewById(R.id.agree);
        agreeBtn.setOnClickListener(this);
        notAgreeBtn = (Button) view.findViewById(R.id.approval_disagree);
        notAgreeBtn.setOnClickListener(this);

        deleteView = view.findViewById(R.id.delete);

        // The form starts read-only with no arrows; enableEditing later turns on only some of
        // them.
        coverItem.setArrowVisible(false);
        groupNameView.findViewById(R.id.arrow).setVisibility(View.GONE);
        attributeView.findViewById(R.id.arrow).setVisibility(View.GONE);
        tagView.findViewById(R.id.arrow).setVisibility(View.GONE);
        sortView.findViewById(R.id.arrow).setVisibility(View.GONE);
        openRangeView.findViewById(R.id.arrow).setVisibility(View.GONE);
        teachingTimeView.findViewById(R.id.arrow).setVisibility(View.GONE);
        teachingPlaceView.findViewById(R.id.arrow).setVisibility(View.GONE);

        groupNameEdit.setEnabled(false);
        teachingTimeText.setEnabled(false);
        teachingPlaceText.setEnabled(false);
        introEditText.setEnabled(false);
    }

    /**
     * Fills the form from the loaded course and decides, from the audit status and the mode flag,
     * which controls are shown. A null course shows the empty view instead.
     */
    private void bindApply(CourseListResp resp) {
        apply = resp;
        CourseListResp.CourseInfo course = resp.getCourse();
        if (null == course) {
            emptyView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            return;
        }

        emptyView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        // 所属的群
        String groupId = course.getGroupId();
        this.groupNumber = groupId;

        // 申请审批状态
        AuditResp.AuditInfo audit = course.getAudit();

        // 课程封面
        final String groupIcon = course.getLogo();

        if (null != audit) {
            // 有申请
            Integer auditStatus = audit.getIsAudit();
            if (null != auditStatus) {
                // Approver mode: statuses 1, 2 and 3 show the audit description, and only status 0
                // shows the agree and disagree buttons. Any other value leaves both as they are.
                if (!viewInfoBeforeApply) {
                    switch (auditStatus) {
                        case 2:
                        case 1:
                        case 3:
                            // 审批结果
                            applyResultView.setVisibility(View.VISIBLE);
                            applyResultView.setText(StringUtils.trimText(audit.getDescribe()));

                            break;

                        case 0:
                            // 待审批
                            applyResultView.setVisibility(View.GONE);
                            actionsView.setVisibility(View.VISIBLE);
                            break;

                        default:
                            break;
                    }
                } else {
                    // 课程审批状态
                    switch (auditStatus) {
                        case 1:
                            applyAgreed = true;
                            // 可编辑状态
                            enableEditing();
                            break;

                        case 2:
                            applyDisagreed = true;
                            applyResultView.setVisibility(View.VISIBLE);
                            applyResultView.setText(StringUtils.trimText(audit.getDescribe()));
                            break;

                        case 0:
                            applyUnreviewed = true;
                            applyResultView.setVisibility(View.VISIBLE);
                            applyResultView.setText(R.string.create_course_wait_apply_result);
                            break;

                        default:
                            break;
                    }
                }
            }
        } else {
            // 无申请不显示按钮
            actionsView.setVisibility(View.GONE);
        }
        // 课程群名称
        String courseName = course.getName();

        // 所属学校
        String orgName = course.getSchoolName();

        String gradeName = course.getGradeName();
        String subjectName = course.getSubjectName();
        String versionName = course.getVersionName();

        // 课程群属性
        Long isOpen = course.getIsOpen();

        // 课程分类，例如2：校本 或 1：国家
        String courseType = course.getCourseType();

        String teachingTime = course.getSessionTime();

        String teachingAddress = course.getAddress();

        String courseDescription = course.getDescription();
        loadCover(groupIcon);
        if (!StringUtils.isEmpty(courseName)) {
            groupNameEdit.setText(courseName);
        } else {
            groupNameView.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(orgName)) {
            attributeText.setText(orgName);
        } else {
            // Empty optional rows are hidden unless the course is approved, in which case they
            // stay visible so the applicant can fill them in.
            attributeView.setVisibility(applyAgreed ? View.VISIBLE : View.GONE);
        }

        // The tag row needs a grade. Grade "G7", subject "Math" and no version give "G7 Math";
        // with no grade, subject and version are not shown and the row is hidden.
        StringBuilder tagBuilder = null;
        if (!StringUtils.isEmpty(gradeName)) {
            tagBuilder = new StringBuilder();
            tagBuilder.append(gradeName);
        }

        if (!StringUtils.isEmpty(subjectName) && tagBuilder != null) {
            tagBuilder.append(" ");
            tagBuilder.append(subjectName);
        }

        if (!StringUtils.isEmpty(versionName) && tagBuilder != null) {
            tagBuilder.append(" ");
            tagBuilder.append(versionName);
        }

        if (tagBuilder != null) {
            tagText.setText(tagBuilder.toString());
        } else {
            tagView.setVisibility(View.GONE);
        }

        // A value other than 0, 1 or 2 shows the row empty and leaves openRange at -1, so
        // submitApply will ask for a selection.
        if (course.getIsOpen() != null) {
            if (isOpen == 1) {
                openRange = 1;
                openRangeText.setText(R.string.course_group_menu_item_open);
            } else if (isOpen == 2) {
                openRange = 2;
                openRangeText.setText(R.string.course_group_menu_item_school);
            } else if (isOpen == 0) {
                openRange = 0;
                openRangeText.setText(R.string.course_group_menu_item_close);
            }
        } else {
            openRangeView.setVisibility(View.GONE);
        }

        // The course's category list is wrapped in a new CategoryResp so the column and submit
        // code can use it; with none, the column row is hidden and category stays as it was.
        if (course.getCategorys() != null && !course.getCategorys().isEmpty()) {
            CategoryResp categoryResp = new CategoryResp();
            category = categoryResp;
            categoryResp.setCategorys((ArrayList) course.getCategorys());
        } else {
            columnView.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(courseType)) {
            if (!StringUtils.isEmpty(course.getCourseType())) {
                sortCode = course.getCourseType();
                // Code "1" shows the national sort, and any other non-empty code shows the school
                // sort.
                sortText.setText(StringUtils.isEqual("1",course.getCourseType()) ? R.string.create_national_course_sort : R.string.create_school_course_sort);
            }
        } else {
            sortView.setVisibility(applyAgreed ? View.VISIBLE : View.GONE);
        }

        if (!StringUtils.isEmpty(teachingTime)) {
            teachingTimeText.setText(teachingTime);
        } else {
            teachingTimeView.setVisibility(applyAgreed ? View.VISIBLE : View.GONE);
        }

        if (!StringUtils.isEmpty(teachingAddress)) {
            teachingPlaceText.setText(teachingAddress);
        } else {
            teachingPlaceView.setVisibility(applyAgreed ? View.VISIBLE : View.GONE);
        }

        if (!StringUtils.isEmpty(courseDescription)) {
            introEditText.setText(courseDescription);
        } else {
            // The heading and the text box are hidden or shown together.
            introductionView.setVisibility(applyAgreed ? View.VISIBLE : View.GONE);
            inputView.setVisibility(applyAgreed ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Checks name, school, categories and visibility in that order, showing a message and stopping
     * at the first that is missing. It then writes the form into the loaded course and submits it.
     */
    private void submitApply() {
        String courseName = groupNameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(courseName)) {
            showMessage(getFormattedString(R.string.hint_input_what, R.string.course_group_add_name));
            return;
        }

        // The school text is never made editable, so this passes only if the loaded course had a
        // school name.
        String schoolName = attributeText.getText().toString().trim();
        if (StringUtils.isEmpty(schoolName)) {
            showMessage(getFormattedString(R.string.hint_input_what, R.string.course_group_attribute_rang));
            return;
        }

        if (category == null || category.getCategorys() == null) {
            showToastText(R.string.course_group_column_empty_toast);
            return;
        }

        if (openRange == -1) {
            showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.course_group_add_open_rang));
            return;
        }

        // The checks above can pass only after bindApply has stored the response, since category
        // and openRange are set only there or by later user actions.
        CourseListResp course = apply != null ? apply : new CourseListResp();
        CourseListResp.CourseInfo info = apply.getCourse() != null ? apply.getCourse() : new CourseListResp.CourseInfo();

        // Only a successful upload replaces the logo; otherwise the existing one is kept.
        if (!StringUtils.isEmpty(courseCoverUrl)) {
            info.setLogo(courseCoverUrl);
        }

        info.setName(courseName);

        if (openRange != -1) {
            info.setIsOpen(openRange);
        }

        // The name, visibility and categories are always written; the optional fields below are
        // written only when non-empty, so clearing one keeps the old server value.
        info.setCategorys(category.getCategorys());

        // Both the shown text and the code must be set; the code, not the label, is sent.
        if (sortText != null && !StringUtils.isEmpty(sortText.getText().toString()) && !StringUtils.isEmpty(sortCode)) {
            info.setCourseType(StringUtils.trimText(sortCode));
        }

        if (teachingTimeText != null && !StringUtils.isEmpty(teachingTimeText.getText().toString())) {
            info.setSessionTime(StringUtils.trimText(teachingTimeText.getText().toString()));
        }

        if (teachingPlaceText != null && !StringUtils.isEmpty(teachingPlaceText.getText().toString())) {
            info.setAddress(StringUtils.trimText(teachingPlaceText.getText().toString()));
        }

        if (introEditText != null && !StringUtils.isEmpty(introEditText.getText().toString())) {
            info.setDescription(StringUtils.trimText(introEditText.getText().toString()));
        }

        course.setCourse(info);

        initHandler();
        showLoadingRes(R.string.submitting_data, false);
        // The reply is handled under id 256, which closes the screen on success.
        new GroupManager(getActivity().getApplicationContext()).submitCourseCreate(course, getUserId(), new WeakRefResponseListener(this));
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Only items from this fragment's own dialog are handled, and ids not listed are ignored.
        // Choosing visibility or sort changes only the shown text and the stored field until
        // submitApply runs.
        int id = item.getId();
        if (dialog == popupMenu) {
            if (id == 0) {
                openRange = 1;
                openRangeText.setText(R.string.course_group_menu_item_open);
            } else if (id == 1) {
                openRange = 2;
                openRangeText.setText(R.string.course_group_menu_item_school);
            } else if (id == 2) {
                openRange = 0;
                openRangeText.setText(R.string.course_group_menu_item_close);
            } else if (id == 3) {
                sortText.setText(R.string.create_national_course_sort);
                sortCode = "1";
            } else if (id == 4) {
                sortText.setText(R.string.create_school_course_sort);
                sortCode = "2";
            }
        }
    }

    @Override
    public void onImageSelected(ImagePickerHelper helper, String path) {
        // Picking an image starts its upload right away. The result arrives in onResult, which
        // dismisses the progress shown during the upload.
        helper.uploadImage(path, R.string.uploading_cover_page, false);
    }

    @Override
    public void onResult(ImagePickerHelper helper, String path, Response response) {
        dismissLoading();
        // A non-empty path means the upload succeeded: it is kept for submitApply and shown as the
        // new cover. An empty path shows the error from the response.
        if (!StringUtils.isEmpty(path)) {
            courseCoverUrl = path;
            loadCover(courseCoverUrl);
        } else {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
        }
    }
}
