/*
 * Lists the meeting rooms free or booked in a given time window and lets the user pick one.
 * onCreate reads the group number and the display-format start and end times. onActivityCreated
 * resolves a lookup id from the stored group, converts the times to server format and requests the
 * room list. handleResponse passes the rooms to showRooms, which orders them for RoomAdapter. A
 * tap on a status "1" room returns its JSON; a tap on a status "2" room opens a screen for that
 * room instead.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MeetingManager;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.AddressListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SectionListAdapter;
import cn.soldalix.groups.ui.view.GridItemViews.ItemViewHolder2;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择会议室
 */
@FragmentName("SelectMeetingRoomFragment")
public class SelectMeetingRoomFragment extends BaseListFragment4 {

    private String groupNumber;
    private String startTime;
    private String endTime;

    private RoomAdapter roomAdapter;

    /**
     * The stored group's PId, or null when no local group matches groupNumber; it is passed to the
     * room list request.
     */
    private String roomId;

    /**
     * Created lazily so onViewCreated and showRooms use the same instance whichever runs first.
     */
    private RoomAdapter getRoomAdapter() {
        if (roomAdapter == null) {
            roomAdapter = new RoomAdapter(getActivity());
        }
        return roomAdapter;
    }

    /**
     * Rooms with status "1" come first and status "2" rooms follow a blank divider entry; other
     * statuses are dropped. For example statuses 2,1,3,1 become 1,1,divider,2. A null or empty
     * input clears the list.
     */
    private void showRooms(List<AddressListResp.RoomInfo> roomInfos) {

        ArrayList<AddressListResp.RoomInfo> list = new ArrayList<AddressListResp.RoomInfo>();

        if (roomInfos != null && !roomInfos.isEmpty()) {

            ArrayList<AddressListResp.RoomInfo> disableList = new ArrayList<AddressListResp.RoomInfo>();

            for (AddressListResp.RoomInfo info : roomInfos) {
                String status = info.getStatus();
                if ("1".equals(status)) {
                    list.add(info);
                } else if ("2".equals(status)) {
                    disableList.add(info);
                }
            }

            // 已占用的会议室放在分隔行之后
            if (!disableList.isEmpty()) {
                // The blank entry is added only when there is at least one status "2" room;
                // getItemViewType draws any entry with a null id as a divider.
                list.add(new AddressListResp.RoomInfo());
                list.addAll(disableList);
            }
        }

        RoomAdapter adapter = getRoomAdapter();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleResponse(Response response) {
        // The response can arrive after the fragment has been detached, when getActivity() would
        // return null.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 4096:
                AddressListResp resp = (AddressListResp) response.getData();
                // A missing body or a code other than 1 shows the response message and leaves the
                // current list unchanged.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                showRooms(resp.getRooms());
                break;
            default:
                super.handleResponse(response);
                break;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AddressListResp.AddressQuery query2 = new AddressListResp.AddressQuery();

        ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
        if (info != null) {
            this.roomId = info.getPId();
        } else {
            this.roomId = null;
        }

        // The times are replaced in place: parsed from the display format, then formatted for the
        // server.
        startTime = DateUtils.formatServerTime(DateUtils.parseDisplayTime(getActivity(), startTime));
        endTime = DateUtils.formatServerTime(DateUtils.parseDisplayTime(getActivity(), endTime));

        initHandler();
        MeetingManager manager = new MeetingManager(getActivity().getApplicationContext());

        manager.loadMeetingRoomList(roomId, startTime, endTime, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments must be set, since getArguments() is used without a null check.
        groupNumber = arguments.getString("group_number");
        startTime = arguments.getString("start_time");
        endTime = arguments.getString("end_time");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Positions before the list's header views are ignored; getItemAtPosition below still
            // takes the raw position.
            int section = position - ((ListView) parent).getHeaderViewsCount();
            if (section < 0) {
                return;
            }
        }

        AddressListResp.RoomInfo item = (AddressListResp.RoomInfo) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        // Only statuses "1" and "2" lead anywhere; any other row, divider included, is ignored.
        String status = item.getStatus();
        if ("1".equals(status)) {
            String json = item.getJson();
            Intent intent = new Intent();
            intent.putExtra("text", json);
            finishWithResult(intent);
        } else if ("2".equals(status)) {
            startActivity(NormalActivity.createMeetingRoomIntent(getActivity(), String.valueOf(item.getId()), item.getName()));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitleText(this, R.string.meeting_select_room_title);
        listView.setAdapter(getRoomAdapter());
    }

    @Override
    protected int getTitleResId() {
        return R.string.meeting_select_room_title;
    }

    /**
     * 会议室列表Adapter
     */
    private class RoomAdapter extends SectionListAdapter {
        /**
         * Needed for resources in createView and bindRoom.
         */
        private Context context;
        private LayoutInflater inflater;

        public RoomAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            setDividerAfterLast(false);
        }

        private LayoutInflater getInflater() {
            return inflater;
        }

        /**
         * Type 0 inflates the divider layout once and reuses it. Type 1 uses a view holder, and
         * the value text colour is set only when the view is inflated, because every room row
         * shares it.
         */
        @Override
        public View createView(int position, View view, ViewGroup parent, int type) {
            switch (type) {
                case 0:
                    if (view == null) {
                        view = getInflater().inflate(R.layout.list_section_divider_item, parent, false);
                    }
                    break;

                case 1: {
                    ItemViewHolder2 tag;
                    if (view == null) {
                        view = getInflater().inflate(R.layout.pref_item_a, parent, false);
                        tag = new ItemViewHolder2();
                        tag.findViews(view);

                        tag.valueView.setTextColor(context.getResources().getColor(R.color.text_warn));

                        view.setTag(tag);
                    } else {
                        tag = (ItemViewHolder2) view.getTag();
                    }

                    bindRoom(context, position, tag);
                    break;
                }

                default:
                    break;
            }

            return view;
        }

        /**
         * A null entry or one with a null id is the divider row, type 0; any other entry is a room
         * row.
         */
        @Override
        public int getItemViewType(int position) {
            AddressListResp.RoomInfo info = (AddressListResp.RoomInfo) getItem(position);
            if (info == null || info.getId() == null) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * showRooms keeps only statuses "1" and "2", so every bound row takes one of these
         * branches, and a reused view has both its text and its arrow reset.
         */
        private void bindRoom(Context context, int position, ItemViewHolder2 holder) {
            AddressListResp.RoomInfo info = (AddressListResp.RoomInfo) getItem(position);
            String status = info.getStatus();
            holder.titleView.setText(StringUtils.nullToEmpty(info.getName()));

            if ("1".equals(status)) {
                holder.valueView.setText("");
                holder.arrowView.setVisibility(View.GONE);
            } else if ("2".equals(status)) {
                holder.valueView.setText(context.getString(R.string.meeting_lock_title));
                holder.arrowView.setVisibility(View.VISIBLE);
            }
        }
    }
}
