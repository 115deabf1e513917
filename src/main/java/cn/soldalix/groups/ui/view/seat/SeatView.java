/*
 * Shows a grid of seats as a RecyclerView. setSeats places each GroupRelationInfo into a
 * row-by-column grid by its 1-based row and column, fills free cells with blank seats, and hands
 * the flat list to the inner SeatAdapter. SeatAdapter binds the name, remark, selection mark and
 * background of each seat. The adapter is built in the constructor but attached only in setSeats,
 * so the lookup and refresh methods act on its data only after that call.
 */
package cn.soldalix.groups.ui.view.seat;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.HomeworkRecord;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 座位信息显示View
 */

public class SeatView extends RecyclerView {

    /**
     * Flat seat list from the last setSeats: seat row 1 first, and columns 1 to column within each
     * row. It is null until setSeats runs.
     */
    private List<GroupRelationInfo> datas;

    /**
     * row × column from the last setSeats; the decoration uses it to pick out the item that
     * follows the grid.
     */
    private int seatCount;

    private SeatAdapter seatAdapter;

    /**
     * Called once per setSeats, so it must be set before that call to receive the empty state.
     */
    SeatInfoListener seatInfoListener;
    /**
     * Read only when a seat is bound, so a change shows after refreshAll or another rebind.
     */
    private boolean supportRemark;

    public interface SeatInfoListener{
        void onEmptyState(boolean isEmpty);
    }

    public SeatView(Context context) {
        this(context, null);
    }

    public SeatView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDecoration();
    }

    private void initDecoration() {
        initAdapter();
        addItemDecoration(new ItemDecoration() {
            // Both sizes are worked out once, when the decoration is made.
            int spacing = UiUtils.dp2px(getContext(), 5);
            int headerHeight = UiUtils.dp2px(getContext(), 40);

            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                // The item at index seatCount, the first one past the grid, gets a 40dp top gap
                // and no side spacing.
                if (itemPosition == seatCount) {
                    outRect.top = headerHeight;
                    FileLogger.debug("SeatView","getItemOffsets: " + itemPosition);
                    return;
                }
                // Every seat gets 5dp on each side, so neighbouring seats sit 10dp apart.
                outRect.bottom = spacing;
                outRect.top = spacing;
                outRect.left = spacing;
                outRect.right = spacing;

            }
        });
    }

    private void initAdapter() {
        seatAdapter = new SeatAdapter();
        seatAdapter.openLoadAnimation();
    }

    public void setSeats(int row, int column, List<GroupRelationInfo> datas) {

        // Zero means unset: a zero count falls back to 6 rows or 4 columns.
        row = row == 0? 6 : row;
        column = column == 0? 4 : column;


        this.seatCount = row * column;

        final List<GroupRelationInfo> seats = new ArrayList<>(seatCount);

        GroupRelationInfo groupRelationInfos[][] = new GroupRelationInfo[row][column];

        // datas must not be null, and each seat needs its row in 1..row and its column in
        // 1..column to land inside the array. If two entries share a cell, the later one wins.
        for (GroupRelationInfo info : datas) {

            final int y = info.getColumn();
            final int x = info.getRow();

            // A zero row or column means the entry has no seat, so it is left out of the grid.
            if (y == 0 || x == 0) {
                continue;
            }

            FileLogger.debug("hhh", row + "," + x + "," + y);


            // rows are stored bottom-up: seat row 1 ends up in the last array row
            groupRelationInfos[row - x][y - 1] = info;
        }

        boolean isEmpty = true;

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {


                // Reading at row - i - 1 undoes the bottom-up store, so i stands for seat row i +
                // 1. With 6 rows and 4 columns, seat (2, 3) was stored at [4][2], is read at i =
                // 1, j = 2, and lands at list index 1 × 4 + 2 = 6.
                GroupRelationInfo info = groupRelationInfos[row - i - 1][j];

                if (info != null) {
                    isEmpty = false;
                } else {
                    // A free cell becomes a blank seat that still carries its 1-based row and
                    // column.
                    info = new GroupRelationInfo();
                    info.setRow(i + 1);
                    info.setColumn(j + 1);
                }

                seats.add(info);
            }
        }

        this.datas = seats;
        seatAdapter.setNewData(this.datas);
        // reverseLayout is true, so the first list items, which are seat row 1, are laid out at
        // the bottom of the grid.
        setLayoutManager(new GridLayoutManager(getContext(), column, GridLayoutManager.VERTICAL, true));


        setAdapter(seatAdapter);

        if (seatInfoListener != null) {
            seatInfoListener.onEmptyState(isEmpty);
        }
    }

    public void refreshAll() {
        seatAdapter.notifyDataSetChanged();
    }

    public List<GroupRelationInfo> getDatas() {
        return datas;
    }

    public GroupRelationInfo getSeat(int pos){
        return seatAdapter.getItem(pos);
    }

    public void setSeatAt(int pos, GroupRelationInfo data){
        seatAdapter.setData(pos, data);
    }

    public void setOnItemClick(BaseQuickAdapter.OnItemClickListener listener){
        seatAdapter.setOnItemClickListener(listener);
    }

    public void setOnItemLongClick(BaseQuickAdapter.OnItemLongClickListener listener){
        seatAdapter.setOnItemLongClickListener(listener);
    }

    /**
     * Matches by user id and refreshes every matching position, not only the first.
     */
    public void refreshSeat(GroupRelationInfo relationInfo){


        if (Utility.isCollectionNotEmpty(datas)) {

            for (int i = 0; i < datas.size(); i++) {
                GroupRelationInfo info = datas.get(i);
                if (StringUtils.isEqual(info.getUserId(), relationInfo.getUserId())) {
                    refreshSeatAt(i);
                }
            }

        }
    }

    /**
     * Compares references, so only the exact object held in datas is refreshed.
     */
    public void refreshSeatInstance(GroupRelationInfo relationInfo){


        if (Utility.isCollectionNotEmpty(datas)) {

            for (int i = 0; i < datas.size(); i++) {
                GroupRelationInfo info = datas.get(i);
                if (info == relationInfo) {

                    refreshSeatAt(i);
                }
            }

        }
    }

    /**
     * Clears the first seat equal to relationInfo by putting a blank seat with the same row and
     * column at its position. It reads the adapter's list, not datas.
     */
    public void updateSeat(GroupRelationInfo relationInfo){
        List<GroupRelationInfo> data = seatAdapter.getData();
        if (data != null) {

            int index = 0;
            for (GroupRelationInfo info : data) {
                if (info.equals(relationInfo)) {

                    GroupRelationInfo item = new GroupRelationInfo();
                    item.setRow(relationInfo.getRow());
                    item.setColumn(relationInfo.getColumn());

                    seatAdapter.setData(index, item);
                    return;
                }

                index++;
            }

        }
    }

    public void refreshSeatAt(int index){
        seatAdapter.notifyItemChanged(index);
    }




    public void setSeatInfoListener(SeatInfoListener listener){
        this.seatInfoListener = listener;
    }

    public void setSupportRemark(boolean supportRemark) {
        this.supportRemark = supportRemark;
    }


    public static class SeatHolder extends BaseViewHolder{


        public SeatHolder(View view) {
            super(view);
        }
    }

    public class SeatAdapter extends BaseQuickAdapter<GroupRelationInfo, SeatHolder> {


        public SeatAdapter() {
            super(R.layout.seat_item);
        }

        @Override
        protected void convert(SeatHolder holder, GroupRelationInfo info) {

            // The background is unusual or normal; a grade whose submit is "0" then overrides
            // either one with the un-commit background.
            final boolean isUnusual = info != null && info.getIsUnusual();

            holder.setBackgroundRes(R.id.item, isUnusual ? R.drawable.bg_seat_unusual : R.drawable.bg_seat_normal);

            if (info == null) {

                holder.setText(R.id.remark, "");

                holder.setText(R.id.name, "");

                // For a null item the remark is gone and the select mark is hidden.
                holder.setGone(R.id.remark, false);
                holder.setVisible(R.id.select, false);

                return;
            }

            holder.setText(R.id.remark, StringUtils.nullToEmpty(info.getRemark()));
            holder.setText(R.id.name, StringUtils.nullToEmpty(info.getName()));
            // The remark view is shown only while supportRemark is true; otherwise it is gone.
            holder.setGone(R.id.remark, supportRemark);

            holder.setVisible(R.id.select, info.getIsSelect());
            HomeworkRecord.HomeworkRating gradeInfo = info.gradeInfo;
            if (gradeInfo != null && "0".equals(gradeInfo.getSubmit())) {
                holder.setBackgroundRes(R.id.item, R.drawable.bg_seat_un_commit);
            }


        }
    }
}
