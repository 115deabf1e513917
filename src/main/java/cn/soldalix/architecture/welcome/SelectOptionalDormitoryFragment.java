/*
 * Lets the user toggle rooms of the school's dormitory tree and returns the room ids with the
 * floors they are on. onCreate loads earlier room ids from "text" into selectedIds. onViewCreated
 * sends DormitoryServer.getDormitoryList through MessageManager, and handleResponse flattens the
 * floors into one room list. Taps toggle the room's id as a string and redraw the list. The right
 * title button builds a SectionSelection from selectedIds and the floor names of the selected
 * rooms still listed.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.api.DormitoryServer;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.uc.dorm.DormTree;
import cn.soldalix.groups.logic.transport.data.uc.dorm.SectionSelection;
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
 * Picks the dormitory rooms that freshmen may choose from, among the school's rooms floor by
 * floor. The pick goes back under "text" as a SectionSelection: the room ids and their floors.
 */
@FragmentName("SelectOptionalDormitoryFragment")
public class SelectOptionalDormitoryFragment extends WithKVRecycleViewFragment<DormTree.DormFloor.DormRoom> {

    /**
     * Tags the room list request and is checked in handleResponse; replies with any other id go to
     * the superclass.
     */
    static final int REQUEST_ROOMS = 159761;

    /**
     * Room ids in the String.valueOf(getDormId()) form, each once, in first pick order; ids from
     * the earlier pick match only in that same string form.
     */
    private final Set<String> selectedIds = new LinkedHashSet<>();

    public static Intent newIntent(Context context, String json) {
        return NormalActivity.createIntent(context, SelectOptionalDormitoryFragment.class).putExtra("text", json);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getArguments() != null ? getArguments().getString("text") : null;
        SectionSelection before = StringUtils.isEmpty(json) ? null : Utility.fromJsonString(json, SectionSelection.class);
        if (before != null && before.getSelectedIds() != null) {
            selectedIds.addAll(before.getSelectedIds());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.optional_dormitory_title);
        UIAction.setRightTitleButton(view, R.string.ok, this);
        String schoolId = Utility.getRemoteId(getActivity(), getCurrentUserId(), GroupSession.getGroupNumber());
        showLoadingRes(R.string.loading_data, true);
        MessageManager manager = MessageManager.getInstance(getAppContext());
        // REQUEST_ROOMS tags the request so handleResponse can tell its reply apart; the null
        // argument is passed as is.
        manager.enqueueRequest(manager.createServer(DormitoryServer.class).getDormitoryList(schoolId), REQUEST_ROOMS,
                null, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_ROOMS) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        DormTree tree = (DormTree) response.getData();
        if (tree == null || tree.getCode() != 1) {
            showResponseError(response);
            return;
        }
        List<DormTree.DormFloor.DormRoom> rooms = new ArrayList<>();
        // A missing floor list or room list adds no rooms; rooms keep floor order and, within a
        // floor, their own order.
        if (tree.getDorms() != null) {
            for (DormTree.DormFloor floor : tree.getDorms()) {
                if (floor.getDorms() != null) {
                    rooms.addAll(floor.getDorms());
                }
            }
        }
        adapter.setNewData(rooms);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, DormTree.DormFloor.DormRoom item) {
        super.bindItem(holder, item);
        // The row shows floor and room name; trim drops the space when one is missing, e.g. a null
        // floor and room "203" give " 203", shown as "203".
        holder.setText(R.id.key, (StringUtils.nullToEmpty(item.getFloorName()) + " " + StringUtils.nullToEmpty(item.getDormName())).trim());
        holder.setText(R.id.value, selectedIds.contains(String.valueOf(item.getDormId()))
                ? getString(R.string.category_selected_mark) : "");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        DormTree.DormFloor.DormRoom room = (DormTree.DormFloor.DormRoom) adapter.getItem(position);
        if (room == null) {
            return;
        }
        // The same string form as in bindItem, so a tap and the mark agree.
        String id = String.valueOf(room.getDormId());
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * At least one room must be picked.
     */
    @Override
    protected void onRightButtonClick(View view, int id) {
        if (selectedIds.isEmpty()) {
            ToastUtil.showShort(getActivity(), R.string.optional_dormitory_empty);
            return;
        }
        // Floors are gathered once each, in list order, only from selected rooms still in the
        // list; e.g. selected rooms on 1F, 1F and 2F give ["1F", "2F"].
        List<String> floors = new ArrayList<>();
        for (DormTree.DormFloor.DormRoom room : adapter.getData()) {
            if (selectedIds.contains(String.valueOf(room.getDormId())) && !floors.contains(room.getFloorName())) {
                floors.add(room.getFloorName());
            }
        }
        SectionSelection selection = new SectionSelection();
        // All selected ids go back in pick order, including earlier picks whose rooms are not
        // listed, while the floors cover only listed rooms.
        selection.setSelectedIds(new ArrayList<>(selectedIds));
        selection.setSelectSections(floors);
        finishWithResult(createResultIntent().putExtra("text", JsonUtils.getGson().toJson(selection)));
    }
}
