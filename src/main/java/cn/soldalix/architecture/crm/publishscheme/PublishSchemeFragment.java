/*
 * Publishes a scheme on top of the shared publish-message screen by adding four pickers: a
 * project, one photo, ordered approvers and an executor. Each picker is started from onClick with
 * its own request code, and onActivityResult stores the result in a field and shows it in a row.
 * When the base class builds the outgoing message, buildMessage adds the photo, a contract JSON
 * holding the project id, the approvers and the executor. Approvers already chosen are shown again
 * after the base class finishes loading persons.
 */
package cn.soldalix.architecture.crm.publishscheme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.logic.transport.data.ContactData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ProjectList;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.fragment.SelectSortApprovalPersonFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GroupRelationConverter;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布方案
 */
@FragmentName("PublishSchemeFragment")
public class PublishSchemeFragment extends PublishMessageFragment {

    private TextView projectView;
    private ImageView photoView;
    private TextView approvalPersonView;
    /**
     * Local path of the single selected photo; it stays null until one is picked.
     */
    private String photoPath;
    /**
     * Approvers in the order returned by the approver picker. Each relation's level becomes the
     * recipient sort when the message is built.
     */
    private List<GroupRelationInfo> approvalPersons;
    private TextView executorView;

    /**
     * 所属项目
     */
    private ProjectList.Project project;

    /**
     * 执行人
     */
    private GroupRelationInfo executor;

    @Override
    public void onPersonsLoaded(@NonNull List<GroupRelationInfo> relations) {
        super.onPersonsLoaded(relations);
        updateApprovalPersons(approvalPersons);
    }

    public void updateApprovalPersons(List<GroupRelationInfo> relations) {
        // An empty or null list is ignored, keeping the previous approvers. Two or more are shown
        // as a count through the format string, so three approvers give the count 3; a single
        // approver shows its name.
        if (Utility.isCollectionEmpty(relations)) {
            return;
        }
        this.approvalPersons = relations;
        if (approvalPersons.size() > 1) {
            approvalPersonView.setText(getString(R.string.group_person_count_fmt, approvalPersons.size()));
        } else {
            approvalPersonView.setText(StringUtils.emptyIfNull(approvalPersons.get(0).getName()));
        }
    }

    /**
     * Returns null whenever the base message is null. Otherwise it adds the photo and the project
     * id when they are set, the approvers and the executor.
     */
    @Override
    protected Message buildMessage(boolean sort) {
        Message message = super.buildMessage(sort);
        if (message == null) {
            return null;
        }
        //所有图片信息
        List<Media> medias = message.getMedias();
        // Create the media list when the base message has none, so the photo can be added.
        if (medias == null) {
            medias = new ArrayList<>();
            message.setMedias(medias);
        }
        if (photoPath != null) {
            Media media = new Media();
            media.setType("photo");
            media.setFileId(photoPath);
            File file = new File(photoPath);
            media.setFileId(file.getPath());
            media.setFileName(file.getName());
            media.setType("photo");
            media.setSize(String.valueOf(file.length()));
            media.setLocalFlag("1");
            // The photo is inserted at index 0, ahead of any media the base message already has.
            medias.add(0, media);
        }
        //contract
        Contract contract = new Contract();
        // The contract JSON is set even when no project is chosen; in that case it carries no
        // project id.
        if (project != null) {
            contract.setProjectId(project.getId());
        }
        message.setMsgJson(contract.toJson());
        //addressee 审批人
        GroupRelationConverter.appendRelationItemsWithCallback(message, approvalPersons, new GroupRelationConverter.RelationItemCallback() {
            @Override
            public void onItemBuilt(ContactData item, GroupRelationInfo relation) {
                item.sort = relation.level;
                item.setType("to");
            }
        });
        //addressee 执行人
        message.getToUsers().add(ContactData.fromRelation(executor, "executor"));
        return message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestGroupData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 400:
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                // Project picker result. Text that fails to parse leaves the current project
                // unchanged.
                ProjectList.Project item = ProjectList.Project.fromJson(text);
                if (item == null) {
                    return;
                }
                this.project = item;
                projectView.setText(StringUtils.emptyIfNull(project.getName()));
                break;
            case 401:
                text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                // Approver picker result. An empty list is ignored, so the previous approvers are
                // kept.
                List<GroupRelationInfo> relations = Utility.fromJsonList(text, GroupRelationInfo.class);
                if (Utility.isCollectionEmpty(relations)) {
                    return;
                }
                updateApprovalPersons(relations);
                break;
            case 402:
                text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                // Executor picker result. Unlike the other cases, a parse failure here clears both
                // the executor and its label.
                executor = GroupRelationInfo.parseJson(text);
                if (executor == null) {
                    executorView.setText("");
                } else {
                    executorView.setText(StringUtils.emptyIfNull(executor.getName()));
                }
                break;
            case 403:
                // Photo picker result. Only the first path is kept, matching the single-selection
                // mode the picker was opened with.
                String[] paths = data.getStringArrayExtra("selected_paths");
                if (paths != null && paths.length > 0) {
                    photoPath = paths[0];
                    ImageLoader.loadRoundedCorners(getActivity(), photoPath, photoView);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.project_item) {
            Intent intent = NormalActivity.createSelectProjectIntent(getActivity(), null, null, groupNumber, 1);
            startActivityForResult(intent, 400);
        } else if (id == R.id.wechat_group_item) {
            Intent intent = SelectImages.createIntentWithPaths(getActivity(), null);
            SelectImages.setSingleMode(intent, true);
            SelectImages.setMaxCount(intent, 1);
            startActivityForResult(intent, 403);
        } else if (id == R.id.audit_item) {
            Intent intent = SelectSortApprovalPersonFragment.createIntent(getActivity(),
                    groupNumber, groupName, groupId, approvalPersons);
            startActivityForResult(intent, 401);
        } else if (id == R.id.excutor_item) {
            // Preselect the current executor in the member picker, passing its userId2 as a
            // string.
            ArrayList<String> relations = null;
            if (executor != null) {
                relations = new ArrayList<>();
                relations.add(String.valueOf(executor.getUserId2()));
            }
            Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, false, null, relations);
            GroupMembers.setSelectMode(intent, 9);
            startActivityForResult(intent, 402);
        } else {
            // Any other view id, including the base screen's own controls, is handled by the
            // parent class.
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        projectView = UIAction.initTextItem(view, R.id.project_item, R.string.crm_contract_project, this, false);
        photoView = UIAction.initImageItem(view, R.id.wechat_group_item, R.string.wechat_group_qrcode, this);
        approvalPersonView = UIAction.initTextItem(view, R.id.audit_item, R.string.publish_approval_person, this, false);
        executorView = UIAction.initTextItem(view, R.id.excutor_item, R.string.approval_executor_title, this, false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_scheme_fragment;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_scheme_title;
    }

    @Override
    protected boolean shouldAdjustResize() {
        return false;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.input_content_please;
    }
}
