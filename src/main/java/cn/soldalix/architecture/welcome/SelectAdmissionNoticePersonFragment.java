/*
 * Lets the user mark classes of the school in a list and returns the pick as JSON. onCreate reads
 * the earlier pick from the "json" argument into selectedIds and keeps the optional "group_ids"
 * filter. onViewCreated then asks AdmissionManager for the school's class list, and handleResponse
 * fills the adapter with the classes that pass the filter. Taps toggle ids in selectedIds and
 * redraw the list, and bindItem marks each selected class. The right title button gathers the
 * selected classes still in the list into an AdmissionGroupResult and finishes with it.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AdmissionManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.uc.admission.AdmissionGroupResult;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the classes of freshmen that a welcome publication goes to. The classes of the school
 * are listed, or only "group_ids" when given; the pick goes back under "text" as an
 * AdmissionGroupResult: the class ids, the classes and the number of their members.
 */
@FragmentName("SelectAdmissionNoticePersonFragment")
public class SelectAdmissionNoticePersonFragment extends WithKVRecycleViewFragment<GroupInfo> {

    /**
     * Request id that handleResponse treats as the class list reply; replies with any other id go
     * to the superclass.
     */
    static final int REQUEST_CLASSES = 139266;

    /**
     * Ids of the picked classes as strings, in first pick order; the set holds each id once, so a
     * tap is a plain remove or add.
     */
    private final Set<String> selectedIds = new LinkedHashSet<>();
    /**
     * Optional filter from "group_ids": null lists every class of the school, while an empty list
     * lists none.
     */
    private ArrayList<String> allowedIds;

    /**
     * The earlier pick goes under "json", not "text"; onCreate reads that same key back from
     * getArguments().
     */
    public static Intent newIntent(Context context, String json) {
        return NormalActivity.createIntent(context, SelectAdmissionNoticePersonFragment.class).putExtra("json", json);
    }

    public static Intent newIntentWithGroups(Context context, String json, ArrayList<String> groupIds) {
        return newIntent(context, json).putStringArrayListExtra("group_ids", groupIds);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments there is neither a filter nor an earlier pick, so allowedIds stays
        // null and every class is shown unselected.
        if (args == null) {
            return;
        }
        allowedIds = args.getStringArrayList("group_ids");
        String json = args.getString("json");
        if (!StringUtils.isEmpty(json)) {
            // Only the ids of the earlier result are kept; its classes and member total are
            // rebuilt from the fresh list when the button is pressed.
            AdmissionGroupResult before = Utility.fromJsonString(json, AdmissionGroupResult.class);
            if (before != null && before.getGroupIds() != null) {
                selectedIds.addAll(before.getGroupIds());
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.admission_notice_person);
        UIAction.setRightTitleButton(view, R.string.ok, this);
        String schoolId = Utility.getRemoteId(getActivity(), getCurrentUserId(), GroupSession.getGroupNumber());
        showLoadingRes(R.string.loading_data, true);
        // The "1" argument is passed as given; the reply is read in handleResponse.
        new AdmissionManager(getAppContext()).queryAdmissionGroupList(schoolId, "1", new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_CLASSES) {
            super.handleResponse(response);
            return;
        }
        // The loading dialog from onViewCreated is closed first, so it also goes away on error.
        dismissLoading();
        GroupResp resp = (GroupResp) response.getData();
        // A missing body or any code other than 1 counts as failure and leaves the list as it was.
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        List<GroupInfo> classes = new ArrayList<>();
        if (resp.getGroups() != null) {
            for (GroupInfo g : resp.getGroups()) {
                // A class passes when there is no filter or its id string is in the filter; e.g.
                // with group_ids ["12"], a class with id 12 passes (idOf gives "12") and one with
                // id 7 does not.
                if (allowedIds == null || allowedIds.contains(idOf(g))) {
                    classes.add(g);
                }
            }
        }
        adapter.setNewData(classes);
    }

    /**
     * Turns the class id into the string form used by selectedIds and group_ids, so a numeric 12
     * matches "12"; a null id stays null.
     */
    private static String idOf(GroupInfo group) {
        return group.getId() != null ? String.valueOf(group.getId()) : null;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, GroupInfo item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
        // The value column is always set, to the mark or to empty, so a reused row never keeps an
        // old mark.
        holder.setText(R.id.value, selectedIds.contains(idOf(item)) ? getString(R.string.category_selected_mark) : "");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        GroupInfo group = (GroupInfo) adapter.getItem(position);
        String id = group != null ? idOf(group) : null;
        if (id == null) {
            return;
        }
        // remove returns false when the id was not selected, so one call both unselects and tells
        // that the id must be added.
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
        // The whole list is redrawn because bindItem decides each row's mark from selectedIds.
        adapter.notifyDataSetChanged();
    }

    /**
     * At least one class must be picked.
     */
    @Override
    protected void onRightButtonClick(View view, int id) {
        List<GroupInfo> picked = new ArrayList<>();
        ArrayList<String> pickedIds = new ArrayList<>();
        int members = 0;
        // Only classes in the current list count, so an earlier pick whose class is filtered out
        // or no longer listed is dropped from the result.
        for (GroupInfo g : adapter.getData()) {
            if (selectedIds.contains(idOf(g))) {
                picked.add(g);
                pickedIds.add(idOf(g));
                Integer count = g.getMemberCount();
                // A class without a member count adds 0; e.g. picked classes with counts 30, null
                // and 25 give a total of 55.
                members += count != null ? count : 0;
            }
        }
        if (picked.isEmpty()) {
            ToastUtil.showShort(getActivity(), R.string.admission_notice_person_empty);
            return;
        }
        AdmissionGroupResult result = new AdmissionGroupResult();
        result.setGroupIds(pickedIds);
        result.setGroupInfos(picked);
        result.setTotalCount(members);
        // The result is written with the shared Gson under "text", while the earlier pick came in
        // under "json".
        finishWithResult(createResultIntent().putExtra("text", JsonUtils.getGson().toJson(result)));
    }
}
