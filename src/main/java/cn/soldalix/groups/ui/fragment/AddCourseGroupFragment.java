/*
 * Collects the fields for a new course group on one form screen and submits them to the server.
 * Each row opens a picker activity or an options dialog under its own request code, and
 * onActivityResult parses the returned JSON into the shared fields (members, categories,
 * selectedCategories, selectedGroupInfo) and their display texts. submit checks those fields in a
 * fixed order, builds a CourseListResp.CourseInfo and sends it through GroupManager;
 * handleResponse finishes with a result when the server accepts it. A cover picked through
 * ImagePickerHelper is uploaded first, and only its returned url is kept. Leaving with any text
 * entered shows an exit confirmation.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseListResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.SchoolResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditCRMClientInfoField;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.EmojiParser;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.RichImageSpan;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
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
import java.util.List;

/**
 * The fragment registers itself as the listener for clicks, the image picker, both options
 * dialogs, back presses and the exit dialog, so all callbacks land in the methods below.
 */
@FragmentName("AddCourseGroupFragment")
public class AddCourseGroupFragment extends BaseFragment2 implements View.OnClickListener,
        ImagePickerHelper.SelectionListener, ImagePickerHelper.ResultCallback,
        OptionsDialog.OnItemSelectedListener,
        BackPressListener,
        DialogInterface.OnClickListener {

    private ImageView avatarView;
    private ImagePickerHelper imageUploader;
    private TextView groupNameText;
    private OptionsDialog sortPopupMenu;
    /**
     * Tags returned under request 5. They are only checked by submit when the selected attribute's
     * type is "500000000", but they are always sent if non-null.
     */
    private List<CategoryResp.Category> categories;
    private String coverUrl;
    /**
     * Columns copied from the request 3 result, holding name and type only. They are required by
     * submit and are sent back to the picker to pre-fill it.
     */
    private ArrayList<CategoryResp.Category> selectedCategories;
    /**
     * Subscriptions returned under request 2. Types "5", "7" and "8" feed the role, body and
     * discipline ids at submit, and the type "8" id also picks the column list.
     */
    private List<CourseListResp.UserSubscribe> members;
    /**
     * Attribute returned under request 4. Its type decides which tag picker opens and which list
     * submit requires.
     */
    private SchoolResp.SchoolInfo selectedGroupInfo;

    private TextView groupAttributeText;
    private TextView rangText;
    private View columnLayout;
    private TextView columnText;
    private View openRangLayout;
    private TextView openRangText;
    @Nullable
    private AlertDialogExt exitConfirmDialog;

    /**
     * Stays -1 until an item in the dialog built by showOpenRangMenu is chosen, which sets it to 2
     * or 0. submit refuses to send while it is -1.
     */
    private long openRangId = -1;
    private EditText teachingTimeEdit;
    private EditText teachingPlaceEdit;
    private FaceEditText contentEdit;
    private TextView sortText;
    /**
     * Either "1" or "2", set together with sortText in onItemSelected.
     */
    private String sortValue;
    /**
     * Read from the arguments in onCreate and passed unchanged to the group attribute picker.
     */
    private boolean createCourseByApply;
    /**
     * Holds the dialog built by showSortMenu, while sortPopupMenu holds the one built by
     * showOpenRangMenu. onItemSelected relies on this pairing.
     */
    private OptionsDialog openRangPopupMenu;

    /**
     * Created on first use and dropped in onDestroyView, so a new view gets a new helper. The
     * fragment is passed as every callback argument. Picked images are cropped to a 64:45 ratio.
     */
    private ImagePickerHelper getImageUploader() {
        if (imageUploader == null) {
            imageUploader = new ImagePickerHelper(getActivity(), this, this, this);
            imageUploader.setAspectRatio(64, 45);
        }
        return imageUploader;
    }

    /**
     * Returns false only when every field is unbound or empty. A view that is not yet bound counts
     * as empty. The cover image is not checked.
     */
    private boolean hasInput() {
        if ((contentEdit == null || contentEdit.length() <= 0)
                && (groupNameText == null || StringUtils.isEmpty(groupNameText.getText().toString()))
                && (groupAttributeText == null || StringUtils.isEmpty(groupAttributeText.getText().toString()))
                && (rangText == null || StringUtils.isEmpty(rangText.getText().toString()))
                && (openRangText == null || StringUtils.isEmpty(openRangText.getText().toString()))
                && (teachingTimeEdit == null || StringUtils.isEmpty(teachingTimeEdit.getText().toString()))
                && (teachingPlaceEdit == null || StringUtils.isEmpty(teachingPlaceEdit.getText().toString()))
                && (sortText == null || StringUtils.isEmpty(sortText.getText().toString()))) {
            return false;
        }
        return true;
    }

    /**
     * Validation stops at the first problem, in this order: name, attribute, tags or range,
     * columns, open range. Only after all pass does it build and send the request.
     */
    private void submit() {
        String groupName = groupNameText.getText().toString().trim();
        if(StringUtils.isEmpty(groupName)){
            showMessage(getFormattedString(R.string.hint_input_what, R.string.course_group_add_name));
            return;
        }
        // This is the visible text of the chosen attribute, not selectedGroupInfo itself.
        String self = groupAttributeText.getText().toString().trim();
        if(StringUtils.isEmpty(self)){
            showMessage(getFormattedString(R.string.teacher_development_archive_input, R.string.course_group_attribute_rang));
            return;
        }
        // 该属性类型下检查已选标签，否则检查已选范围
        if(selectedGroupInfo != null && String.valueOf(500000000).equals(selectedGroupInfo.getType())){
            if(categories == null || categories.isEmpty()){
                showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.course_group_add_tag));
                return;
            }
        }else{
            if(members == null || members.isEmpty()){
                showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.course_group_add_tag));
                return;
            }
        }

        // Columns are required for every attribute type and show a toast rather than a message.
        if(selectedCategories == null || selectedCategories.isEmpty()){
            showToastText(R.string.course_group_column_empty_toast);
            return;
        }

        if(openRangId == -1){
            // 未选择公开范围时提醒用户
            showMessage(getFormattedString(R.string.teacher_development_archive_input, R.string.course_group_add_open_rang));
            return;
        }
        CourseListResp.CourseInfo course = new CourseListResp.CourseInfo();

        // The logo is left unset when no cover was uploaded.
        if(!StringUtils.isEmpty(coverUrl)){
            course.setLogo(coverUrl);
        }
        course.setName(groupName);

        // For each member, the id is routed by type. If two members share a type, the later one
        // wins. A null id is skipped, but a type "8" member still sets the discipline name.
        if(members != null){
            for(CourseListResp.UserSubscribe member : members){
                String type = member.getType();
                if("5".equals(type)){
                    if(member.getId() != null) {
                        course.setRoleId(member.getId());
                    }
                }else if("7".equals(type)){
                    if(member.getId() != null) {
                        course.setBodyId(member.getId());
                    }
                }else if("8".equals(type)){
                    if(member.getId() != null) {
                        course.setDisciplineId(member.getId());
                    }
                    course.setDisciplineName(member.getName());
                }
            }
        }
        if(categories != null){
            course.setCategorys(categories);
        }
        // The school id comes from the chosen attribute, so it is absent if none was parsed.
        if(selectedGroupInfo != null && selectedGroupInfo.getId() != null) {
            course.setSchoolId(selectedGroupInfo.getId());
        }
        course.setOpenRange(openRangId);
        course.setColumns(selectedCategories);
        // The sort is sent only when a sort label is shown. sortValue is then "1" or "2" from the
        // same selection.
        if(sortText != null && !StringUtils.isEmpty(sortText.getText().toString())){
            course.setSort(StringUtils.emptyIfNull(sortValue));
        }
        if(teachingTimeEdit != null && !StringUtils.isEmpty(teachingTimeEdit.getText().toString())){
            course.setTeachingTime(StringUtils.emptyIfNull(teachingTimeEdit.getText().toString()));
        }
        if(teachingPlaceEdit != null && !StringUtils.isEmpty(teachingPlaceEdit.getText().toString())){
            course.setTeachingPlace(StringUtils.emptyIfNull(teachingPlaceEdit.getText().toString()));
        }
        if(contentEdit != null && !StringUtils.isEmpty(contentEdit.getText().toString())){
            course.setIntroduction(StringUtils.emptyIfNull(contentEdit.getText().toString()));
        }

        CourseListResp info = new CourseListResp();
        info.setCourse(course);
        // initHandler is called before each request this fragment sends, here and before the
        // column list query.
        initHandler();
        showLoadingRes(R.string.submitting_data, false);
        // The reply reaches handleResponse through the weak listener. There the create case
        // dismisses this loading view.
        new GroupManager(getActivity().getApplicationContext()).addCourseGroup(info, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    /**
     * A second tap while the dialog is showing does nothing. Items are cleared before they are
     * re-added, so reopening never duplicates them. Item ids map in onItemSelected: id 1 gives
     * openRangId 2, and id 2 gives 0.
     */
    private void showOpenRangMenu() {
        if (sortPopupMenu != null && sortPopupMenu.isShowing()) {
            return;
        }

        if (sortPopupMenu == null) {
            sortPopupMenu = new OptionsDialog(getActivity());
            sortPopupMenu.setOnItemSelectedListener(this);
        }
        sortPopupMenu.clearItems();
        sortPopupMenu.addItem(1, R.string.course_group_menu_item_school, Integer.valueOf(2));
        sortPopupMenu.addItem(2, R.string.course_group_menu_item_close, Integer.valueOf(0));
        sortPopupMenu.show();
    }

    /**
     * Same reuse pattern as showOpenRangMenu. Item id 1 sets sortValue "1", and id 2 sets "2".
     */
    private void showSortMenu() {
        if (openRangPopupMenu != null && openRangPopupMenu.isShowing()) {
            return;
        }

        if (openRangPopupMenu == null) {
            openRangPopupMenu = new OptionsDialog(getActivity());
            openRangPopupMenu.setOnItemSelectedListener(this);
        }
        openRangPopupMenu.clearItems();
        openRangPopupMenu.addItem(1, R.string.create_national_course_sort, Integer.valueOf(1));
        openRangPopupMenu.addItem(2, R.string.create_school_course_sort, Integer.valueOf(2));
        openRangPopupMenu.show();
    }

    /**
     * Must run after onViewCreated has bound columnLayout and openRangLayout, because it restyles
     * them. It reveals the optional sort, time, place and introduction rows and hides the section
     * row.
     */
    private void initCourseViews(View view) {
        UIAction.setBackgroundRes(columnLayout, R.drawable.bg_pref_item_divider);
        UIAction.setBackgroundRes(openRangLayout, R.drawable.bg_pref_item_divider);

        View sectionView = view.findViewById(R.id.section_view);
        sectionView.setVisibility(View.GONE);

        View sortView = view.findViewById(R.id.sort_view);
        sortView.setVisibility(View.VISIBLE);
        sortView.setOnClickListener(this);
        sortText = (TextView) sortView.findViewById(R.id.value);
        UIAction.setItemKey(sortView, R.string.create_course_sort);
        UIAction.setItemHint(sortView, R.string.hint_optional);

        View teachingTimeView = view.findViewById(R.id.teaching_time_view);
        teachingTimeView.setVisibility(View.VISIBLE);
        // The arrow is hidden on rows edited inline, since they open no picker.
        teachingTimeView.findViewById(R.id.arrow).setVisibility(View.GONE);
        teachingTimeEdit = (EditText) teachingTimeView.findViewById(R.id.value);
        UIAction.setItemKey(teachingTimeView, R.string.create_course_teaching_time);
        UIAction.setItemHint(teachingTimeView, R.string.hint_optional);

        View teachingPlaceView = view.findViewById(R.id.teaching_place_view);
        teachingPlaceView.setVisibility(View.VISIBLE);
        teachingPlaceView.findViewById(R.id.arrow).setVisibility(View.GONE);
        teachingPlaceEdit = (EditText) teachingPlaceView.findViewById(R.id.value);
        UIAction.setItemKey(teachingPlaceView, R.string.create_course_teaching_place);
        UIAction.setItemHint(teachingPlaceView, R.string.hint_optional);

        View introductionView = view.findViewById(R.id.course_introduction_view);
        introductionView.setVisibility(View.VISIBLE);
        UIAction.setItemKey(introductionView, R.string.create_course_introduction);
        introductionView.findViewById(R.id.arrow).setVisibility(View.GONE);

        View inputView = view.findViewById(R.id.input_view);
        UIAction.setBackgroundRes(inputView, R.drawable.bg_item_normal);
        inputView.setVisibility(View.VISIBLE);
        contentEdit = (FaceEditText) view.findViewById(R.id.text);
        contentEdit.setFaceSize(EmojiParser.AvatarSizeHelper.getFaceSize(getActivity()));
        contentEdit.addTextChangedListener(new RichImageSpan.ImageSpanTextWatcher(getActivity()));
        contentEdit.enableFace();
        contentEdit.setHint(R.string.home_work_manage_input_tip);
        // Zeroes the input's margins by replacing its layout params with a LinearLayout copy of
        // the current ones.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(contentEdit.getLayoutParams());
        lp.setMargins(0, 0, 0, 0);
        contentEdit.setLayoutParams(lp);
    }

    /**
     * With a non-empty cover and storage ready, the stored path is resolved to a full url with
     * ApiUrls.getFileUrl and shown cropped to a circle, with the default drawable while loading or
     * on failure. Otherwise any pending load is cancelled first, so it cannot overwrite the
     * default drawable set afterwards.
     */
    private void loadCoverImage(String cover) {
        if (!StringUtils.isEmpty(cover) && IoUtils.isStorageReady()) {
            DisplayImageOptions.Builder builder = ImageLoaderUtils.DisplayOptionsFactory.newOptionsBuilder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.imageScaleType(ImageScaleType.EXACTLY);
            builder.showImageOnLoading(R.drawable.ic_course_cover_small);
            builder.showImageOnFail(R.drawable.ic_course_cover_small);
            builder.showImageForEmptyUri(R.drawable.ic_course_cover_small);
            builder.postProcessor(new ImageLoaderUtils.CircleBitmapProcessor(true));
            DisplayImageOptions displayImageOptions = builder.build();
            cover = ApiUrls.getFileUrl(cover);
            ImageLoaderUtils.displayWithOptions(avatarView, cover, displayImageOptions);
        } else {
            ImageLoaderUtils.cancelDisplay(avatarView);

            avatarView.setImageResource(R.drawable.ic_course_cover_small);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (hasInput()) {
            // A new dialog is built on each press and replaces the reference that onDestroyView
            // dismisses.
            exitConfirmDialog = UIAction.createExitConfirmDialog(getActivity(), (DialogInterface.OnClickListener) this);
            exitConfirmDialog.show();
            // 在确认框关闭前消耗事件
            return true;
        } else {
            return false;
        }
    }

    /**
     * The dialog is identified by reference, not by item id, because both dialogs use ids 1 and 2.
     */
    @Override
    public void onItemSelected(OptionsDialog popupMenu, OptionsDialog.OptionItem item) {
        int id = item.getId();
        if(popupMenu == sortPopupMenu){
            if(id == 1){
                openRangId = 2;
                openRangText.setText(R.string.course_group_menu_item_school);
            } else if(id == 2){
                openRangId = 0;
                openRangText.setText(R.string.course_group_menu_item_close);
            }
        } else if(popupMenu == openRangPopupMenu){
            if(id == 1){
                sortText.setText(R.string.create_national_course_sort);
                sortValue = "1";
            } else if(id == 2){
                sortText.setText(R.string.create_school_course_sort);
                sortValue = "2";
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Forwards the grant to the image helper as well, so a pick that was waiting on permission
        // can continue.
        getImageUploader().onPermissionsGranted(requestCode, perms);
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached. Touching views or getActivity then
        // would fail, so the reply is dropped.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();

        switch (requestId) {
            // 栏目列表
            case 1286: {
                CategoryResp resp = (CategoryResp) response.getData();
                // A failed column list query shows nothing and opens no picker.
                if (resp == null || resp.getCode() != 1) {
                    return;
                }

                // The fetched list goes to the column picker as JSON under "text". Its result
                // comes back under request 3, the same as the direct path in onClick.
                Intent columnIntent = NormalActivity.newColumnSelectIntent(getActivity());
                columnIntent.putExtra("text", resp.toJson());
                startActivityForResult(columnIntent, 3);
                break;
            }
            // 创建课程群组
            case 256: {
                dismissLoading();
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    // Any non-success code is shown as an error and the form stays open for
                    // another try.
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    Intent data = new Intent();
                    // Success finishes with an empty result intent.
                    finishWithResult(data);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        switch (requestCode) {
            // 选择封面图片的结果
            case 7001:
            case 7002:
            case 7003:
                // Picker request codes are passed on before the result code is checked, so the
                // helper also sees cancellations.
                getImageUploader().handleActivityResult(requestCode, resultCode, data);
                return;
        }
        // Every other request only updates the form on RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1:
                if (data == null) {
                    return;
                }
                String name = data.getStringExtra("text");
                groupNameText.setText(StringUtils.emptyIfNull(name));
                break;
            case 2:
                if (data == null) {
                    return;
                }
                // Empty, unparsable or memberless results clear the range text but keep the
                // previous members, which are replaced only at the end of a successful parse.
                String json = data.getStringExtra("text");
               if(StringUtils.isEmpty(json)){
                   rangText.setText("");
                   return;
               }
               CourseListResp resp = CourseListResp.parseJson(json);
               if(resp == null){
                   rangText.setText("");
                   return;
               }
                List<CourseListResp.UserSubscribe> memberList = resp.getSubscribes();
                if(memberList == null || memberList.isEmpty()){
                    rangText.setText("");
                    return;
                }
                String roleNames = null;
                String bodyNames = null;
                String disciplineNames = null;
                for(CourseListResp.UserSubscribe item : memberList){
                    String type = item.getType();
                    if("5".equals(type)){
                        roleNames = item.getName();
                    }else if("7".equals(type)){
                        bodyNames = item.getName();
                    }else if("8".equals(type)){
                        disciplineNames = item.getName();
                    }
                }
                // Names are joined role, body, discipline, with a space before the later two. For
                // example, role "A", no body and discipline "C" give "A C", while a body "B" alone
                // gives " B".
                StringBuilder stringBuilder = new StringBuilder();
                if(!StringUtils.isEmpty(roleNames)){
                    stringBuilder.append(roleNames);
                }
                if(!StringUtils.isEmpty(bodyNames)){
                    stringBuilder.append(" ");
                    stringBuilder.append(bodyNames);
                }
                if(!StringUtils.isEmpty(disciplineNames)){
                    stringBuilder.append(" ");
                    stringBuilder.append(disciplineNames);
                }
                rangText.setText(stringBuilder.toString());
                members = memberList;
                break;
            case 3:
                // Every failure path below clears the shown column name but leaves
                // selectedCategories as it was.
                if (data == null) {
                    columnText.setText("");
                    return;
                }
                String categoryJson = data.getStringExtra("text");
                if(StringUtils.isEmpty(categoryJson)){
                    columnText.setText("");
                    return;
                }
                CategoryResp categoryResp = CategoryResp.fromJson(categoryJson);
                if(categoryResp == null){
                    columnText.setText("");
                    return;
                }
                ArrayList<CategoryResp.Category> categoryList = categoryResp.getCategories();
                if(categoryList == null || categoryList.isEmpty()){
                    columnText.setText("");
                    return;
                }
                // Only the first category's name is shown, but the whole list is copied into
                // selectedCategories.
                CategoryResp.Category category = categoryList.get(0);
                if(category == null){
                    columnText.setText("");
                    return;
                }
                columnText.setText(StringUtils.emptyIfNull(category.getName()));
                copyCategories(categoryList);
                break;
            case 4:
                if(data == null){
                    return;
                }
                String groupInfoStr = data.getStringExtra("text");
                if(StringUtils.isEmpty(groupInfoStr)){
                    return;
                }
                SchoolResp.SchoolInfo schoolInfo = SchoolResp.SchoolInfo.parseJson(groupInfoStr);
                if(schoolInfo == null){
                    return;
                }
                // Picking the attribute that is already selected, compared by code, changes
                // nothing.
                if(selectedGroupInfo != null && selectedGroupInfo.getCode() != null && selectedGroupInfo.getCode().equals(schoolInfo.getCode())){
                    return;
                }
                // A different type invalidates the tags and range chosen for the old type. Both
                // lists and their text are cleared, so submit will ask for them again.
                if(selectedGroupInfo != null && !StringUtils.emptyIfNull(selectedGroupInfo.getType()).equals(StringUtils.emptyIfNull(schoolInfo.getType()))){
                    // 跟上次选择的学校属性不一致
                    rangText.setText("");
                    categories = null;
                    members = null;
                }
                selectedGroupInfo = schoolInfo;
                // The name and description are shown separated by two spaces, with a null
                // description shown as empty.
                groupAttributeText.setText(selectedGroupInfo.getName() + "  " + StringUtils.emptyIfNull(selectedGroupInfo.getDescription()));

                break;
            case 5:
                // 所选标签
                json = data.getStringExtra("json");
                // The tag list is replaced, and each name is followed by a space. For example,
                // tags x and y show as "x y ".
                if(StringUtils.isNotEmpty(json)){
                    categories = Utility.parseList(json, CategoryResp.Category.class);
                    StringBuilder sb = new StringBuilder();
                    for(CategoryResp.Category category1 : categories){
                        sb.append(category1.getName());
                        sb.append(" ");
                    }
                    rangText.setText(sb.toString());
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    /**
     * This is the exit dialog's listener. Any call with a non-null dialog finishes the fragment,
     * and `which` is not read.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            finishSelf();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so the fragment must be created with arguments.
        // The key literal is the same one written for the attribute picker in onClick.
        createCourseByApply = getArguments().getBoolean("create_course_by_apply ",false);
    }

    @Override
    public void onDestroyView() {
        // Dismisses both dialogs and the exit dialog and cancels the picker so none outlive the
        // view. The fields are nulled so the lazy getters rebuild them for a new view. The sort
        // dialog is released rather than dismissed.
        super.onDestroyView();
        if (sortPopupMenu != null) {
            if (sortPopupMenu.isShowing()) {
                sortPopupMenu.dismiss();
            }
            sortPopupMenu = null;
        }
        if (imageUploader != null) {
            imageUploader.cancel();
            imageUploader = null;
        }
        if (exitConfirmDialog != null) {
            if (exitConfirmDialog.isShowing()) {
                exitConfirmDialog.dismiss();
            }
            exitConfirmDialog = null;
        }
        if (openRangPopupMenu != null) {
            openRangPopupMenu.release();
            openRangPopupMenu = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitle(this, R.string.course_group_add_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        ScrollView scrollView = (ScrollView) view.findViewById(R.id.scroll_view);

        view.findViewById(R.id.user_avatar).setOnClickListener(this);
        avatarView = (ImageView) view.findViewById(R.id.avatar);

        view.findViewById(R.id.group_name_layout).setOnClickListener(this);
        groupNameText = (TextView) view.findViewById(R.id.group_name);

        view.findViewById(R.id.group_attribute_layout).setOnClickListener(this);
        groupAttributeText = (TextView) view.findViewById(R.id.group_attribute);

        view.findViewById(R.id.course_group_add_rang_layout).setOnClickListener(this);
        rangText = (TextView) view.findViewById(R.id.course_group_add_rang);

        columnLayout = view.findViewById(R.id.course_group_add_column_layout);
        columnLayout.setOnClickListener(this);
        columnText = (TextView) view.findViewById(R.id.course_group_add_column);

        openRangLayout = view.findViewById(R.id.course_group_add_open_rang_layout);
        openRangLayout.setOnClickListener(this);
        openRangText = (TextView) view.findViewById(R.id.course_group_add_open_rang);

        loadCoverImage("");// 初始化用默认图标

        // Must follow the bindings above, since it restyles columnLayout and openRangLayout.
        initCourseViews(view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            if (hasInput()) {
                // Same confirmation as onBackPressed for the title's back button. Without input,
                // the activity's own back handling runs and may reach onBackPressed above, which
                // then finds no input.
                exitConfirmDialog = UIAction.createExitConfirmDialog(getActivity(), (DialogInterface.OnClickListener) AddCourseGroupFragment.this);
                exitConfirmDialog.show();
            } else {
                getActivity().onBackPressed();
            }
        } else if (id == R.id.user_avatar) {
            // Nothing happens unless Utility.canPickImage allows it. The picked file then arrives
            // in onImageSelected.
            if (!Utility.canPickImage(getActivity())) {
                return;
            }
            getImageUploader().pickImage();
        } else if (id == R.id.group_name_layout) {
            if(groupNameText == null){
                return;
            }
            String nick = groupNameText.getText().toString().trim();
            Intent nickIntent = EditCRMClientInfoField.newViewIntent(getActivity(), R.id.group_name);
            String title = getString(R.string.course_group_add_name);
            // The current name pre-fills the editor, and the edited value comes back under request
            // 1 as "text".
            EditSingleText.setupIntent(nickIntent, title, nick,
                    getString(R.string.hint_input_what, title), R.string.course_group_add_name_hint,
                    null, 1, true, 24);
            startActivityForResult(nickIntent, 1);

        } else if (id == R.id.group_attribute_layout) {
            Intent groupAttributeIntent = NormalActivity.newGroupAttributeIntent(getActivity());
            groupAttributeIntent.putExtra("create_course_by_apply ",createCourseByApply);
            startActivityForResult(groupAttributeIntent, 4);

        } else if (id == R.id.course_group_add_rang_layout) {
            // For the "500000000" attribute type, tags come from CourseTagFragment under request 5
            // for that attribute's id. Every other type uses the general tag picker under request
            // 2.
            if(selectedGroupInfo != null && String.valueOf(500000000).equalsIgnoreCase(selectedGroupInfo.getType())){
                // 按所选属性选择标签
                Intent intent = CourseTagFragment.createIntent(getActivity(), String.valueOf(selectedGroupInfo.getId()));
                startActivityForResult(intent, 5);
            }else{
                Intent intent = NormalActivity.newTagSelectIntent(getActivity());
                intent.putExtra("title", getString(R.string.course_group_add_tag));
                intent.putExtra("is_manager", true);
                startActivityForResult(intent, 2);
            }

        } else if (id == R.id.course_group_add_open_rang_layout) {
            showOpenRangMenu();
        } else if (id == R.id.course_group_add_column_layout) {
            // Uses the id of the last type "8" member with a non-null id, or null if there is
            // none.
            String disciplineId = null;
            if(Utility.isNotEmpty(members)){
                for(CourseListResp.UserSubscribe subscribe : members){
                    if("8".equals(subscribe.getType()) && subscribe.getId() != null){
                        disciplineId = String.valueOf(subscribe.getId());
                    }
                }
            }
            // With no discipline, or with columns already chosen, the picker opens at once and is
            // pre-filled with the current columns. Otherwise the column list for the discipline is
            // fetched first, and handleResponse opens the picker. For example, a discipline member
            // with id 12 and no columns yet triggers the query for "12".
            if(StringUtils.isEmpty(disciplineId) || (selectedCategories != null && !selectedCategories.isEmpty())){
               Intent columnIntent = NormalActivity.newColumnSelectIntent(getActivity());
                if(selectedCategories != null && !selectedCategories.isEmpty()) {
                    CategoryResp resp = new CategoryResp();
                    resp.setCategorys(selectedCategories);
                    columnIntent.putExtra("text", resp.toJson());
                }
                startActivityForResult(columnIntent, 3);
            }else{
                // 获取栏目列表
                initHandler();
                CategoryRequest request = new CategoryRequest(getActivity().getApplicationContext());
                request.queryVersionCategoryList(getCurrentUserId(), disciplineId, 0L, false, "", false, new WeakRefResponseListener(this));

            }
        } else if (id == R.id.title_right_img_btn) {
            submit();
        } else if (id == R.id.sort_view){
            showSortMenu();
        }
    }

    /**
     * Each copy keeps only the name and type. Copies replace any columns already selected;
     * the list is created on the first call.
     */
    private void copyCategories(ArrayList<CategoryResp.Category> categories) {
        if(categories == null){
            return;
        }
        // The old entries are removed even if the new list is empty. The list is then created
        // lazily inside the loop, so an empty input leaves a null field null.
        if(selectedCategories != null){
            selectedCategories.clear();
        }
        for(CategoryResp.Category category : categories){
            CategoryResp.Category add = new CategoryResp.Category();
            add.setName(category.getName());
            add.setType(category.getType());
            if(selectedCategories == null){
                selectedCategories = new ArrayList<>();
            }
            selectedCategories.add(add);
        }
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id bound in onViewCreated and initCourseViews, which
        // dereference them without null checks.
        return inflater.inflate(R.layout.add_course_group, container, false);
    }

    @Override
    public void onImageSelected(ImagePickerHelper helper, String filePath) {
        // Uploads at once with a progress message. The outcome comes back through onResult.
        helper.uploadImage(filePath, R.string.uploading_cover_page, false);
    }

    @Override
    public void onResult(ImagePickerHelper helper, String url, Response response) {
        // Dismisses the upload's loading view in both outcomes. An empty url shows the error and
        // keeps the previous cover and coverUrl.
        dismissLoading();
        if (!StringUtils.isEmpty(url)) {
            coverUrl = url;
            loadCoverImage(coverUrl);
        } else {
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }
}
