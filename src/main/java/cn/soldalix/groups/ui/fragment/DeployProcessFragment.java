/*
 * Shows one deployment record's client, project and a set of category-valued rows, and lets the
 * user whose id matches the contact_id argument change a row's category. onCreate reads the
 * arguments, onViewCreated binds the row TextViews, and onActivityCreated parses the record JSON,
 * draws any cached category list and then asks the server for a fresh one. showDeployInfo turns
 * each stored id into a category name once both the record and the category list exist. Tapping an
 * editable row opens a shared OptionsDialog, and the chosen category flows through onItemSelected,
 * fillDeployInfo and submitCategory into a group-message update. handleResponse dispatches server
 * replies by request id.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupDetailResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ProjectStatistics;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 部署流程
 */
@FragmentName("DeployProcessFragment")
public class DeployProcessFragment extends BaseFragment2 implements View.OnClickListener,
        OptionsDialog.OnItemSelectedListener {

    /**
     * Message id from the arguments; submitCategory parses it with Long.parseLong, so it must be a
     * decimal long or submitting throws NumberFormatException.
     */
    private String msgId;
    private String groupNumber;
    private String groupName;
    /**
     * Raw record JSON from the arguments; when it is empty or unparsable, onActivityCreated stops
     * before loading categories, so no name is shown and the picker never opens.
     */
    private String text;
    private Uri contentUri;
    /**
     * Compared with the current user id in onViewCreated to decide whether the category rows are
     * editable.
     */
    private String contactId;
    /**
     * Parsed record, replaced when a 1027 reply carries message data; onActivityCreated only
     * requests categories after this is non-null.
     */
    private ProjectStatistics deployInfo;
    private TextView clientValue;
    private TextView projectValue;

    /**
     * Category list used to resolve every row's id to a name; it stays null until a cached or
     * server reply has a non-empty list, and while null no row names are drawn and the picker
     * refuses to open.
     */
    private List<CategoryResp.Category> categories;

    /**
     * Row TextView whose picker is open; fillDeployInfo compares it by reference to choose which
     * record field to set.
     */
    private TextView currentTarget;

    /**
     * Created lazily by showCategoryPicker and dropped in onDestroyView.
     */
    private OptionsDialog picker;

    /**
     * Client and project names are filled before the category check, so they show even while
     * categories are still loading.
     */
    private void showDeployInfo() {
        final ProjectStatistics info = deployInfo;
        if (info == null) {
            return;
        }

        clientValue.setText(StringUtils.emptyIfNull(info.getClientName()));
        projectValue.setText(StringUtils.emptyIfNull(info.getProjectName()));

        if (categories == null || categories.isEmpty()) {
            return;
        }

        // Each row looks up its id in categories; setCategoryText also stores the match as the
        // TextView's tag, which showCategoryPicker later reads as the row's current choice.
        CategoryResp.Category category = findCategory(info.getAccountId());
        setCategoryText(accountValue, category);
        category = findCategory(info.getEvaluateId());
        setCategoryText(evaluateValue, category);
        category = findCategory(info.getClassEvaluateId());
        setCategoryText(classEvaluateValue, category);
        category = findCategory(info.getWebSiteId());
        setCategoryText(webSiteValue, category);
        if (getView() != null) {
            // The VS content row is shown only for a non-null, non-zero id; for 0 it is hidden and
            // its text is not refreshed. getView() is null once the view is gone, so the
            // visibility changes are guarded.
            if (deployInfo.getVsContentId() != null && deployInfo.getVsContentId() != 0) {
                category = findCategory(deployInfo.getVsContentId());
                setCategoryText(vsContentValue, category);
                getView().findViewById(R.id.crm_deploy_vs_content_item).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.crm_deploy_vs_content_item).setVisibility(View.GONE);
            }
        }
        category = findCategory(deployInfo.getBookColumnId());
        setCategoryText(bookColumnValue, category);
        if (getView() != null) {
            // Same rule for the grade row: an id of 5 shows the row with category 5's name, while
            // 0 or null hides it.
            if (deployInfo.getGradeId() != null && deployInfo.getGradeId() != 0) {
                category = findCategory(deployInfo.getGradeId());
                setCategoryText(gradeValue, category);
                getView().findViewById(R.id.crm_deploy_grade_item).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.crm_deploy_grade_item).setVisibility(View.GONE);
            }
        }
        category = findCategory(deployInfo.getVsLineId());
        setCategoryText(vsLineValue, category);
        category = findCategory(deployInfo.getVsInstallId());
        setCategoryText(vsInstallValue, category);
        category = findCategory(deployInfo.getVsPrintId());
        setCategoryText(vsPrintValue, category);
        category = findCategory(deployInfo.getTeachResourceId());
        setCategoryText(teachResourceValue, category);
        category = findCategory(deployInfo.getTeachExercisesId());
        setCategoryText(teachExercisesValue, category);
        category = findCategory(deployInfo.getReadingResourceId());
        setCategoryText(readingResourceValue, category);
        category = findCategory(deployInfo.getClassificationReadingId());
        setCategoryText(classificationReadingValue, category);
        category = findCategory(deployInfo.getTeacherTrainingId());
        setCategoryText(teacherTrainingValue, category);
    }

    /**
     * Sends a ProjectStatistics holding only the record id and the one field of the tapped row,
     * set by fillDeployInfo from currentTarget; all other fields stay unset. A null category or
     * category id sends nothing.
     */
    private void submitCategory(CategoryResp.Category category) {
        if (category == null || category.getId() == null) {
            return;
        }
        ProjectStatistics info = new ProjectStatistics();
        if (deployInfo.getId() != null) {
            info.setId(deployInfo.getId());
        }

        fillDeployInfo(category, info);
        Message message = new Message();
        // Throws NumberFormatException when msgId is null or not numeric.
        message.setId(Long.parseLong(msgId));
        message.setType("1095");
        message.setMessage(Long.valueOf(MessageManager.getMessage()));
        message.setGroupNumber(groupNumber);
        message.setData(info.toJson());
        // This loading indicator is cleared by dismissLoading in the 1027 and 3847 branches of
        // handleResponse, not in the 1280 branch.
        showLoadingRes(R.string.submitting_data, false);
        // The update carries the current user id and contentUri, and its reply goes to
        // handleResponse through a WeakRefResponseListener wrapping this fragment.
        MessageManager.getInstance(getAppContext()).updateGroupMessageWithUri(message, getCurrentUserId(), 1, new WeakRefResponseListener(this), contentUri);
    }

    /**
     * Linear search by id equality; returns null for a null id or when nothing matches. categories
     * must be non-null, which showDeployInfo checks before calling.
     */
    private CategoryResp.Category findCategory(Long id) {
        if (id == null) {
            return null;
        }
        for (CategoryResp.Category category : categories) {
            if (category.getId().equals(id)) {
                return category;
            }
        }
        return null;
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached; returning here keeps getActivity()
        // and the views from being used then.
        if (!isAdded()) {
            return;
        }
        Object r = response.getData();
        switch (response.getRequestInfo().getRequestId()) {
            // Category list reply: a non-1 code shows the server message; otherwise
            // handleCategoryResp replaces the list if it is non-empty and redraws the rows.
            case 1280: {
                CategoryResp resp = (CategoryResp) r;
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                handleCategoryResp(resp);
            }
            break;
            // Message list reply: the first message's data JSON replaces deployInfo and the rows
            // are redrawn; an empty list or empty data leaves the current record on screen.
            case 1027: {
                dismissLoading();
                MessageListResp resp = (MessageListResp) r;
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                List<Message> messages = resp.getMessages();
                if (messages == null || messages.isEmpty()) {
                    return;
                }
                Message message = messages.get(0);
                String msgJson = message.getData();
                if (StringUtils.isEmpty(msgJson)) {
                    return;
                }
                deployInfo = ProjectStatistics.fromJson(msgJson);
                showDeployInfo();
            }
            break;
            // Group detail reply to the request sent from the client row in onClick; the first
            // group returned is opened in NormalActivity.
            case 3847: {
                dismissLoading();
                GroupDetailResp info = (GroupDetailResp) r;
                if (info == null || info.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                List<GroupInfo> groups = info.getGroups();
                if (groups == null || groups.isEmpty()) {
                    return;
                }
                GroupBaseInfo g = groups.get(0);
                startActivity(NormalActivity.buildGroupIntent(getActivity(), String.valueOf(g.getId()), g.getNumber(), g.getName(), groupNumber));
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Runs after onViewCreated, so the row TextViews already exist when cached categories are
     * drawn here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isEmpty(text)) {
            return;
        }
        // A null parse result stops here, leaving only the titles and empty rows.
        deployInfo = ProjectStatistics.fromJson(text);
        if (deployInfo == null) {
            return;
        }
        final String userId = getCurrentUserId();
        long oldTimestamp = 0;
        // Looks up a cached category reply for this user; a usable one (code 1) is drawn at once
        // and its ts becomes the timestamp sent with the server query, which stays 0 when there is
        // no cache or ts is null.
        String clientCacheKey = CategoryRequest.buildCacheKey(userId, null, null,
                "60", null, "60", null, null);
        CategoryResp tempResp = Utility.getCachedResponse(getActivity(), userId, clientCacheKey, CategoryResp.class);
        if (tempResp != null && tempResp.getCode() == 1) {
            oldTimestamp = tempResp.getTs() != null ? tempResp.getTs() : 0;
            handleCategoryResp(tempResp);
        }
        // initHandler runs before the request is sent, as in the client-row branch of onClick.
        initHandler();
        //从服务器加载
        new CategoryRequest(getActivity().getApplicationContext())
                .queryCategories(userId, oldTimestamp, "60", new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Back in the title bar, client row and project row all share this listener; editable
        // category rows use DeployRowClickListener instead.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.crm_client_item) {
            // The client id doubles as a group id: a group found in the local store opens
            // directly, otherwise it is fetched from the server and opened in the 3847 branch of
            // handleResponse.
            if (deployInfo == null) {
                return;
            }
            String groupId = deployInfo.getClientId() != null ? String.valueOf(deployInfo.getClientId()) : "";
            if (StringUtils.isEmpty(groupId)) {
                return;
            }
            ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupById(getActivity(), ContentUris2.GroupUris.uri, groupId, getCurrentUserId());
            if (groupInfo != null) {
                startActivity(NormalActivity.buildGroupIntent(getActivity(), groupId, groupInfo.getNumber(), groupInfo.getName(), groupNumber));
            } else {
                showLoadingRes(R.string.loading_data, false);
                initHandler();
                //查询群
                CRMRequestSender sender = new CRMRequestSender(getActivity().getApplication());
                sender.sendRequest(groupId, getCurrentUserId(), 0L, new WeakRefResponseListener(this));
            }
        } else if (id == R.id.crm_project_item) {
            if (deployInfo == null) {
                return;
            }
            // A null project id becomes "" and is ignored; otherwise the project opens with its id
            // also passed as the from_view_id extra.
            String projectId = deployInfo.getProjectId() != null ? String.valueOf(deployInfo.getProjectId()) : "";
            if (StringUtils.isEmpty(projectId)) {
                return;
            }
            Intent intent = NormalActivity.buildIntent(getActivity(), groupNumber, projectId);
            intent.putExtra("from_view_id", projectId);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set; without them getArguments() returns null and these reads throw
        // NullPointerException.
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        msgId = bundle.getString("msg_id");
        text = bundle.getString("text");
        contentUri = bundle.getParcelable("content_uri");
        contactId = bundle.getString("contact_id");
    }

    @Override
    public void onDestroyView() {
        // The picker is cleared and dropped with the view, so the next showCategoryPicker builds a
        // new one.
        super.onDestroyView();
        if (picker != null) {
            picker.clearItems();
            picker = null;
        }
    }

    private TextView accountValue;
    private TextView evaluateValue;
    private TextView classEvaluateValue;
    private TextView webSiteValue;
    private TextView vsContentValue;
    private TextView bookColumnValue;
    private TextView gradeValue;
    private TextView vsLineValue;
    private TextView vsInstallValue;
    private TextView vsPrintValue;
    private TextView teachResourceValue;
    private TextView teachExercisesValue;
    private TextView readingResourceValue;
    private TextView classificationReadingValue;
    private TextView teacherTrainingValue;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.crm_deploy_detail_title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setSubTitleText(this, groupName);

        // Rows are editable only when the contact_id argument matches the current user id.
        final boolean editMode = StringUtils.isSameId(contactId, getCurrentUserId());
        clientValue = (TextView) view.findViewById(R.id.crm_client_value);
        view.findViewById(R.id.crm_client_item).setOnClickListener(this);

        projectValue = (TextView) view.findViewById(R.id.crm_project_value);
        view.findViewById(R.id.crm_project_item).setOnClickListener(this);

        // Each category row pairs an item view with its value TextView; bindRowClick wires the
        // item in edit mode, and the TextView is the key fillDeployInfo uses to pick the record
        // field.
        accountValue = (TextView) view.findViewById(R.id.crm_deploy_account_value);
        View itemView = view.findViewById(R.id.crm_deploy_account_item);
        bindRowClick(itemView, editMode, accountValue);

        evaluateValue = (TextView) view.findViewById(R.id.crm_deploy_evaluate_value);
        itemView = view.findViewById(R.id.crm_deploy_evaluate_item);
        bindRowClick(itemView, editMode, evaluateValue);

        classEvaluateValue = (TextView) view.findViewById(R.id.crm_deploy_class_evaluate_value);
        itemView = view.findViewById(R.id.crm_deploy_class_evaluate_item);
        bindRowClick(itemView, editMode, classEvaluateValue);

        webSiteValue = (TextView) view.findViewById(R.id.crm_deploy_web_site_value);
        itemView = view.findViewById(R.id.crm_deploy_web_site_item);
        bindRowClick(itemView, editMode, webSiteValue);

        vsContentValue = (TextView) view.findViewById(R.id.crm_deploy_vs_content_value);
        itemView = view.findViewById(R.id.crm_deploy_vs_content_item);
        bindRowClick(itemView, editMode, vsContentValue);

        bookColumnValue = (TextView) view.findViewById(R.id.crm_deploy_book_column_value);
        itemView = view.findViewById(R.id.crm_deploy_book_column_item);
        bindRowClick(itemView, editMode, bookColumnValue);

        gradeValue = (TextView) view.findViewById(R.id.crm_deploy_grade_value);
        itemView = view.findViewById(R.id.crm_deploy_grade_item);
        bindRowClick(itemView, editMode, gradeValue);

        vsLineValue = (TextView) view.findViewById(R.id.crm_deploy_vs_line_value);
        itemView = view.findViewById(R.id.crm_deploy_vs_line_item);
        bindRowClick(itemView, editMode, vsLineValue);

        vsInstallValue = (TextView) view.findViewById(R.id.crm_deploy_vs_install_value);
        itemView = view.findViewById(R.id.crm_deploy_vs_install_item);
        bindRowClick(itemView, editMode, vsInstallValue);

        vsPrintValue = (TextView) view.findViewById(R.id.crm_deploy_vs_print_value);
        itemView = view.findViewById(R.id.crm_deploy_vs_print_item);
        bindRowClick(itemView, editMode, vsPrintValue);

        teachResourceValue = (TextView) view.findViewById(R.id.crm_deploy_teach_resource_value);
        itemView = view.findViewById(R.id.crm_deploy_teach_resource_item);
        bindRowClick(itemView, editMode, teachResourceValue);

        teachExercisesValue = (TextView) view.findViewById(R.id.crm_deploy_teach_exercises_value);
        itemView = view.findViewById(R.id.crm_deploy_teach_exercises_item);
        bindRowClick(itemView, editMode, teachExercisesValue);

        readingResourceValue = (TextView) view.findViewById(R.id.crm_deploy_reading_resource_value);
        itemView = view.findViewById(R.id.crm_deploy_reading_resource_item);
        bindRowClick(itemView, editMode, readingResourceValue);

        classificationReadingValue = (TextView) view.findViewById(R.id.crm_deploy_classification_reading_value);
        itemView = view.findViewById(R.id.crm_deploy_classification_reading_item);
        bindRowClick(itemView, editMode, classificationReadingValue);

        teacherTrainingValue = (TextView) view.findViewById(R.id.crm_deploy_teacher_training_value);
        itemView = view.findViewById(R.id.crm_deploy_teacher_training_item);
        bindRowClick(itemView, editMode, teacherTrainingValue);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_deploy_process, container, false);
    }

    /**
     * Remembers which row's TextView to pass to showCategoryPicker, so one class serves all
     * category rows.
     */
    private class DeployRowClickListener implements View.OnClickListener {
        private TextView target;

        public DeployRowClickListener(TextView target) {
            this.target = target;
        }

        @Override
        public void onClick(View v) {
            showCategoryPicker(target);
        }
    }

    /**
     * Read-only rows lose their arrow and get no click listener; editable rows open the picker for
     * their own TextView.
     */
    private void bindRowClick(View view, boolean editMode, TextView target) {
        if (!editMode) {
            view.findViewById(R.id.arrow).setVisibility(View.GONE);
        } else {
            view.setOnClickListener(new DeployRowClickListener(target));
        }
    }

    private void showCategoryPicker(TextView target) {
        // Does nothing until categories exist or while the picker is already visible.
        if (categories == null || categories.isEmpty()) {
            return;
        }
        if (picker != null && picker.isShowing()) {
            return;
        }
        CategoryResp.Category category = null;
        // The tag holds the category last drawn into this row, so that choice is left out of the
        // list below.
        if (target.getTag() != null) {
            category = (CategoryResp.Category) target.getTag();
        }
        currentTarget = target;
        if (picker == null) {
            picker = new OptionsDialog(getActivity());
            picker.setOnItemSelectedListener(this);
        }
        picker.recycleItems();
        // Item ids are 1-based positions in categories. The counter advances even for the skipped
        // current choice, so an id always points at the same position. Cancel uses 0, which
        // onItemSelected checks for.
        int i = 0;
        // With category ids 7, 8 and 9 in that order and the row showing 8, the items get ids 1
        // (for 7) and 3 (for 9), plus cancel with 0.
        for (CategoryResp.Category cate : categories) {
            i++;
            if (category == null) {
                picker.addItem(i, cate.getName(), cate);
                continue;
            }
            if (category.getId() != null && category.getId().equals(cate.getId())) {
                continue;
            }
            picker.addItem(i, cate.getName(), cate);
        }
        picker.addItem(0, R.string.cancel);
        picker.show();
    }

    @Override
    public void onItemSelected(OptionsDialog from, OptionsDialog.OptionItem item) {
        // Only selections from this fragment's own picker are handled, and the cancel item (0)
        // does nothing.
        if (from == picker) {
            if (item.getId() == 0) {
                return;
            }
            // Item data is the Category attached in showCategoryPicker, so the cast holds for
            // every item except cancel.
            CategoryResp.Category category = (CategoryResp.Category) item.getData();
            submitCategory(category);
        }
    }

    /**
     * Reference comparisons against the row TextViews pick the single field to set; a
     * currentTarget matching none leaves info with only its id.
     */
    private void fillDeployInfo(CategoryResp.Category category, ProjectStatistics info) {
        if (currentTarget == accountValue) {
            info.setAccountId(category.getId());
        }
        if (currentTarget == evaluateValue) {
            info.setEvaluateId(category.getId());
        }
        if (currentTarget == classEvaluateValue) {
            info.setClassEvaluateId(category.getId());
        }
        if (currentTarget == webSiteValue) {
            info.setWebSiteId(category.getId());
        }
        if (currentTarget == vsContentValue) {
            info.setVsContentId(category.getId());
        }
        if (currentTarget == bookColumnValue) {
            info.setBookColumnId(category.getId());
        }
        if (currentTarget == gradeValue) {
            info.setGradeId(category.getId());
        }
        if (currentTarget == vsLineValue) {
            info.setVsLineId(category.getId());
        }

        if (currentTarget == vsInstallValue) {
            info.setVsInstallId(category.getId());
        }
        if (currentTarget == vsPrintValue) {
            info.setVsPrintId(category.getId());
        }
        if (currentTarget == teachResourceValue) {
            info.setTeachResourceId(category.getId());
        }
        if (currentTarget == teachExercisesValue) {
            info.setTeachExercisesId(category.getId());
        }
        if (currentTarget == readingResourceValue) {
            info.setReadingResourceId(category.getId());
        }
        if (currentTarget == classificationReadingValue) {
            info.setClassificationReadingId(category.getId());
        }
        if (currentTarget == teacherTrainingValue) {
            info.setTeacherTrainingId(category.getId());
        }
    }

    /**
     * When no category matches, only the text is cleared and any tag set earlier remains.
     */
    private void setCategoryText(TextView view, CategoryResp.Category category) {
        if (category != null) {
            view.setText(StringUtils.emptyIfNull(category.getName()));
            view.setTag(category);
        } else {
            view.setText("");
        }
    }

    /**
     * A null or empty list is ignored, keeping the categories already loaded.
     */
    private void handleCategoryResp(CategoryResp resp) {
        if (resp.getCategorys() != null && !resp.getCategorys().isEmpty()) {
            categories = resp.getCategorys();
            showDeployInfo();
        }
    }
}
