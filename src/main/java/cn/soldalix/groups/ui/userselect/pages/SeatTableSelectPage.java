/*
 * Shows people in a seat grid for the seat tab and lets the user pick them or change who sits
 * where. The host sets the grid size through setSeatPosition and the people through setSeatList; a
 * list that arrives before the view exists is kept and applied in onViewCreated. Plain taps go to
 * the host's select listener. Seat edits go through onSeatClicked, which either claims a seat for
 * the current user directly or opens a picker whose result comes back in onActivityResult.
 * submitSeat sends one seat change, and handleResponse writes the outcome into the seat view,
 * using the fields that hold the edited seat between these steps.
 */
package cn.soldalix.groups.ui.userselect.pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.SeatTableResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.userselect.base.BaseUserSelectFragment;
import cn.soldalix.groups.ui.userselect.fragment.SelectSeatUserListFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.ui.view.seat.SeatView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

@FragmentName("StudentSeatTableSelectFragment")
public class SeatTableSelectPage extends BaseUserSelectFragment implements BaseQuickAdapter.OnItemClickListener,
        SeatView.SeatInfoListener, BaseQuickAdapter.OnItemLongClickListener {
    private SeatView seatView;
    private View emptyView;
    /**
     * seatColumn holds the tapped entry's row and seatRow its column; submitSeat and
     * handleResponse use the same crossed assignment.
     */
    private int seatColumn;
    private int seatRow;
    /**
     * The person being placed: set in submitSeat and written into the view by handleResponse.
     */
    private GroupRelationInfo selectedInfo;
    /**
     * Index in the seat view of the seat being edited, kept until the reply arrives.
     */
    private int clickedIndex;
    private List<GroupRelationInfo> seatList;
    private int rowIndex;
    private int columnIndex;
    private View editHint;

    public void setSeatList(List<GroupRelationInfo> seatlist) {
        this.seatList = seatlist;
        if (seatView != null) {
            // seatView is null until onViewCreated, which applies the stored list instead.
            seatView.setSeats(rowIndex, columnIndex, seatlist);
        }
    }

    @Override
    public void onItemAdded(GroupRelationInfo entry) {
        // Both item callbacks need seatView, so they rely on the view having been created.
        seatView.refreshSeatInstance(entry);
    }

    @Override
    public void onItemUpdated(GroupRelationInfo entry) {
        seatView.refreshSeat(entry);
    }

    @Override
    public void refreshSelection() {
        seatView.refreshAll();
    }

    public void setSeatPosition(int rowIndex, int columnIndex) {
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.seat_view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Request 100 is the picker started in onSeatClicked; its "json" extra holds the
            // chosen person and its "isEmpty" extra asks for the seat to be cleared.
            case 100:
                if (data != null) {
                    String json1 = data.getStringExtra("json");
                    boolean isEmpty = data.getBooleanExtra("isEmpty", false);
                    GroupRelationInfo entry = StringUtils.isNotEmpty(json1) ? GroupRelationInfo.parseJson(json1) : null;
                    submitSeat(entry, isEmpty);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        GroupRelationInfo item = (GroupRelationInfo) adapter.getItem(position);
        // In singleSelect mode, a temporary-user seat opens seat editing; any other seat goes to
        // the host's listener; a temporary-user seat outside singleSelect does nothing.
        if (getOption().singleSelect && GroupRelationInfo.isTemporaryUser(item)) {
            onSeatClicked(item, position);
        } else if (getSelectListener() != null && !GroupRelationInfo.isTemporaryUser(item)) {
            getSelectListener().onItemClick(item, this,
                    position);
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Always consumes the long click. A temporary-user seat can always be edited; other seats
        // only when option.title is "2", and otherwise a toast explains the refusal.
        String targetType = getOption().title;
        GroupRelationInfo item = (GroupRelationInfo) adapter.getItem(position);
        clickedIndex = position;
        if (GroupRelationInfo.isTemporaryUser(item)) {
            onSeatClicked(item, position);
            return true;
        }
        if ("2".equals(targetType)) {
            onSeatClicked(item, position);
        } else {
            showToastText(R.string.not_power_change_seat);
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        seatView = (SeatView) findViewByIdSafe(R.id.seat_view);
        emptyView = findViewByIdSafe(R.id.empty_item);
        editHint = findViewByIdSafe(R.id.edit_hint_content);
        seatView.setOnItemClick(this);
        // Without an option the page ends before any further listener is attached.
        if (getOption() == null) {
            finishSelf();
            return;
        }
        // Long-click editing and its hint exist only in singleSelect mode.
        if (getOption().singleSelect) {
            seatView.setOnItemLongClick(this);
            editHint.setVisibility(View.VISIBLE);
        }
        seatView.setSeatInfoListener(this);
        if (seatList != null) {
            seatView.setSeats(rowIndex, columnIndex, seatList);

        }
    }

    @Override
    public void onEmptyState(boolean empty) {
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }


    @Override
    protected void handleResponse(Response response) {
        Request requestInfo = response.getRequestInfo();
        switch (requestInfo.getRequestId()) {
            // Reply to submitSeat. On success the view first updates the old person; for a removal
            // ("d"), a blank entry then takes the seat. The row and column are written back
            // crossed, so setRow receives seatColumn, which came from getRow.
            case 347: {
                dismissLoading();
                BaseResp2 resp = (BaseResp2) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    seatView.updateSeat(selectedInfo);
                    String delete = (String) requestInfo.getData();

                    if ("d".equals(delete)) {
                        selectedInfo = new GroupRelationInfo();
                    }
                    selectedInfo.setRow(seatColumn);
                    selectedInfo.setColumn(seatRow);
                    seatView.setSeatAt(clickedIndex, selectedInfo);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
        }
    }

    private void submitSeat(GroupRelationInfo entry, boolean isEmpty) {

        // Three cases: a chosen entry gives status "1"; no entry with isEmpty takes the person
        // currently at clickedIndex and gives status "d", stopping early on a temporary-user seat;
        // no entry without isEmpty leaves status unset and keeps the previous selectedInfo.
        showProgress(R.string.submitting_data);
        SeatTableResp resp = new SeatTableResp();
        resp.seatTable = new SeatTableResp.SeatTable();
        resp.seatTable.groupId = getOption().targetId;
        resp.seatTable.columnIndex = columnIndex;
        resp.seatTable.rowIndex = rowIndex;
        resp.seatTable.seatings = new ArrayList<>();
        SeatTableResp.Seat seat = new SeatTableResp.Seat();
        if (entry != null) {
            selectedInfo = entry;
            seat.status = "1";
        } else if (isEmpty) {
            selectedInfo = seatView.getSeat(clickedIndex);
            if (GroupRelationInfo.isTemporaryUser(selectedInfo)) {
                dismissLoading();
                return;
            } else {
                seat.status = "d";
            }
        }
        seat.userId = selectedInfo.getUserId();
        // vertical gets seatRow (the entry's column) and horizontal gets seatColumn (the entry's
        // row).
        seat.vertical = seatRow;
        seat.horizontal = seatColumn;
        resp.seatTable.seatings.add(seat);
        initHandler();
        // The status is passed along so that handleResponse can read it back and recognise a
        // removal.
        new GroupManager(getAppContext()).submitSeatTable(resp, seat.status, this);
    }

    public void onSeatClicked(GroupRelationInfo entry, int position) {

        // These fields must be set before either branch, because submitSeat and the later reply
        // both read them.
        clickedIndex = position;
        seatColumn = entry.getRow();
        seatRow = entry.getColumn();
        UserSelectOption option = getOption();
        if (option == null) {
            return;
        }
        List<GroupRelationInfo> datas = seatView.getDatas();
        // Title "4" claims the seat for the current user at once, unless the grid already contains
        // an entry equal to a probe carrying only the current user's id.
        if ("4".equals(option.title)) {

            boolean isAlreadyChosen = false;
            if (!Utility.isCollectionEmpty(datas)) {
                GroupRelationInfo find = new GroupRelationInfo();
                find.setUserId(getCurrentUserId());
                isAlreadyChosen = datas.contains(find);
            }
            if (!isAlreadyChosen) {
                // The first seatList entry whose getUserId2 equals the current user id is
                // submitted; no match means no request.
                for (GroupRelationInfo child : seatList) {
                    if (child.getUserId2().equals(getCurrentUserId())) {
                        submitSeat(child, false);
                        break;
                    }
                }
            }
        } else {

            // The picker receives every user id already in the grid, plus a seat label formatted
            // from seatColumn and seatRow.
            ArrayList<String> clients =
                    GroupRelationInfo.extractUserIds(datas);

            Intent intent = SelectSeatUserListFragment.newIntent(getActivity(), option.targetId, getString(R.string.seat_info, seatColumn, seatRow), entry.getUserId(), option.title, clients);
            startActivityForResult(intent, 100);
        }
    }
}
