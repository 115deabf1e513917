/*
 * Extends the resource library list with a multi-select mode for choosing course resources and
 * handing them back to the caller. When isSelected is set and isSelectPpt is not, item clicks and
 * the "more" button toggle entries in two parallel lists, selectedIds and selectedItems. The
 * adapter is then told which ids to highlight, and the title button shows the count. Pressing that
 * button calls returnSelectedMessage, which depends on vcType, mediaType and isEditClass to either
 * submit the selection through confirmSubmit or serialise it with Gson into the "text" result
 * extra. Back and the left title button ask for confirmation while anything is selected.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.ui.adapter.ResourceCardAdapter;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Lessons resource
 * <p/>
 */
@FragmentName("CourseResourceLibMessageFragment")
public class CourseResourceLibMessageFragment extends ResourceLibMessageFragment implements BackPressListener {

    /**
     * Message ids in string form, kept in step with selectedItems; toggleSelection always adds to
     * or removes from both together.
     */
    private ArrayList<String> selectedIds;

    /**
     * The selected messages themselves, which are what gets submitted or serialised.
     */
    private List<GroupMessage> selectedItems;

    /**
     * Created in setupTitle only in multi-select mode; deleteSelected is reached only through
     * toggleSelection, which runs only in that mode.
     */
    private Button selectCountButton;
    /**
     * Kept as a field so onDestroyView can dismiss it.
     */
    private AlertDialogExt selectionDialog;


    /**
     * Shows the number of selected resources on the title button.
     */
    private void deleteSelected() {
        // For example, three selected ids fill the count format with 3; an empty or null list
        // restores the plain title.
        if (selectedIds != null && !selectedIds.isEmpty()) {
            selectCountButton.setText(getString(R.string.select_count_title_fmt, selectedIds.size()));
        } else {
            selectCountButton.setText(R.string.select_count_title);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press while the confirmation dialog is shown; with
        // nothing selected, normal back handling runs.
        if (selectedIds != null && !selectedIds.isEmpty()) {
            selectionDialog = UIAction.createCancelEditDialog(getActivity(), this);
            selectionDialog.show();

            return true;
        }
        return false;
    }

    @Override
    protected void returnSelectedMessage() {
        // PPT selection keeps the parent's behaviour.
        if (isSelectPpt) {
            super.returnSelectedMessage();
        } else if (!"1".equals(vcType) && !"3".equals(vcType)) {
            if (("2".equals(vcType) || !StringUtils.isEmpty(mediaType))) {
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    Intent intent = new Intent();
                    for (GroupMessage selectedItem : selectedItems) {
                        // Parsed content is cleared on each item before the list is serialised, so
                        // it is left out of the JSON.
                        selectedItem.setParsedContent(null);
                    }
                    if (isEditClass) {
                        confirmSubmit(selectedItems);
                    } else {
                        intent.putExtra("text", new Gson().toJson(selectedItems));
                        finishWithResult(intent);
                    }
                }

            }
        } else if (isSelected) {
            // vcType "1" or "3" returns through publishToGroup, but only when selection mode is
            // on.
            publishToGroup("1");
        }
    }

    @Override
    protected void setupTitle(View view) {
        UIAction.setTitleText(this, isSelectPpt ? cn.soldalix.groups.R.string.add_ppt_file : cn.soldalix.groups.R.string.resource_tab_title);
        UIAction.setSubTitleText(this, chapterName);
        if (isSelected && !isSelectPpt) {
            selectCountButton = UIAction.setRightTitleButton(view, cn.soldalix.groups.R.string.select_count_title, this);
        }
    }


    /**
     * In edit-class mode the items are submitted unchanged. Otherwise each item gets status "1"
     * and has its parsed content and message object cleared before the list is returned as JSON
     * under "text". An empty selection does nothing.
     */
    protected void publishToGroup(String type) {
        if (selectedItems != null && !selectedItems.isEmpty()) {
            if (isEditClass) {
                confirmSubmit(selectedItems);
                return;
            }
            for (GroupMessage selectedItem : selectedItems) {
                selectedItem.setParsedContent(null);
                selectedItem.setStatus("1");
                selectedItem.setMsgJson(selectedItem.getMsgJson());
                selectedItem.setMsgJsonObject((ActivityInfo) null);
            }
            Intent intent = new Intent();
            intent.putExtra("text", new Gson().toJson(selectedItems));
            finishWithResult(intent);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The visible-range default is assigned before the parent's setup runs.
        type = UserPreferences.getVisualRangeDefault(getActivity(), getCurrentUserId(), groupNumber, "1072");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Outside multi-select, every click goes to the parent.
        if (isSelected && !isSelectPpt) {
            if (id == R.id.title_left_img_btn) {
                if (selectedIds != null && !selectedIds.isEmpty()) {
                    selectionDialog = UIAction.createCancelEditDialog(getActivity(), this);
                    selectionDialog.show();
                } else {
                    getActivity().onBackPressed();
                }

            } else if (id == R.id.more) {
                GroupMessage tag = (GroupMessage) v.getTag();
                // The more button carries its message as a tag; a click without a tag is ignored.
                if (tag == null) {
                    return;
                }

                toggleSelection(tag);
            } else if (id == R.id.title_right_btn) {
                // The right button does nothing while the selection is empty.
                if (selectedIds != null && !selectedIds.isEmpty()) {
                    returnSelectedMessage();
                }
            }
        } else {
            super.onClick(v);
        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from outliving the view it was shown over.
        if (selectionDialog != null) {
            if (selectionDialog.isShowing()) {
                selectionDialog.dismiss();
            }
            selectionDialog = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.course_resource_lib_message;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupMessage item = (GroupMessage) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        // In multi-select mode a tap only toggles the item instead of opening it.
        if (isSelected && !isSelectPpt) {
            toggleSelection(item);
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.resource_type_select).setVisibility(View.GONE);
    }

    /**
     * Adds the resource to the selection or removes it if already selected.
     *
     * @param groupMessage the resource to toggle
     */
    private void toggleSelection(GroupMessage groupMessage) {
        // When vcType is "2", an item without media cannot be selected; a toast explains why and
        // the selection stays unchanged.
        if ("2".equals(vcType) && groupMessage.getMedias() == null) {
            showToastText(R.string.vc_design_selecet_no_attachment_tip);
            return;
        }

        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }

        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        // The string form of the id decides whether this call adds or removes the item.
        String id = String.valueOf(groupMessage.getMsgId());
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
            selectedItems.remove(groupMessage);
        } else {
            selectedIds.add(id);
            selectedItems.add(groupMessage);
        }

        // After each toggle the adapter receives the full id list and redraws, then the title
        // count is refreshed.
        ResourceCardAdapter adapter = getAdapter();
        adapter.setSelectedIds(selectedIds);
        adapter.notifyDataSetChanged();
        deleteSelected();
    }

    public static void setAutoSubmit(boolean selected) {
    }
}
