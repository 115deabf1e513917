/*
 * Lets the user check places for an IP broadcast from a list passed in as JSON, in which item 0
 * acts as a select-all toggle. onCreate parses the json_string argument into ranges, and
 * refreshRanges binds that list to a checkable adapter that reads check state and text through
 * isChecked and getText. onItemClick edits the isChecked flags in place before redrawing. The
 * confirm button returns the whole list, header included, as JSON under the json extra.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.PlaceResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.CheckableListAdapter;
import cn.soldalix.groups.ui.fragment.BaseListFragment4;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 选择IP播送范围
 */

@FragmentName("SelectBroadcastRangeFragment")
public class SelectBroadcastRangeFragment extends BaseListFragment4 implements CheckableListAdapter.ItemCallback<PlaceResp.PlaceItem> {

    /**
     * Created once by refreshRanges and reused afterwards.
     */
    private CheckableListAdapter<PlaceResp.PlaceItem> rangeAdapter;
    /**
     * Parsed from the json_string argument. Index 0 is treated as the select-all item, and
     * positions in the list view are used as indexes into this list.
     */
    private List<PlaceResp.PlaceItem> ranges;


    private void refreshRanges() {

        // With no ranges, no adapter is created.
        if (Utility.isEmpty(ranges)) {
            return;
        }
        if (rangeAdapter == null) {
            rangeAdapter = new CheckableListAdapter<PlaceResp.PlaceItem>(getActivity(), R.layout.select_list_item, false);
            rangeAdapter.setCallback(SelectBroadcastRangeFragment.this);
            rangeAdapter.setCheckable(true);
            rangeAdapter.setItems(ranges);
            listView.setAdapter(rangeAdapter);
        } else {
            rangeAdapter.setItems(ranges);
            rangeAdapter.notifyDataSetChanged();
        }
    }

    public static Intent createIntent(Context context, String parentNumber, String lastRangeJson) {

        return NormalActivity.newIntent(context, SelectBroadcastRangeFragment.class).putExtra("group_number", parentNumber).putExtra("json_string", lastRangeJson);

    }

    @Override
    protected int getTitleResId() {
        return R.string.select_broadcast_range;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        if (Utility.isNotEmpty(ranges)) {
            refreshRanges();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            // Confirming needs at least one checked item, and the header counts as one; otherwise
            // the select-range hint is shown.
            if (Utility.isEmpty(ranges)) {
                showMessage(getString(R.string.select_range_hint));
                return;
            }
            boolean find = false;
            for (PlaceResp.PlaceItem item : ranges) {
                if (item.isChecked) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                showMessage(getString(R.string.select_range_hint));
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("json", JsonUtils.getGson().toJson(ranges));
            finishWithResult(intent);
        }
        // super.onClick runs for every click, the confirm button included.
        super.onClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            args.getString("group_number");
            String json = args.getString("json_string");
            if (StringUtils.isNotEmpty(json)) {
                ranges = Utility.parseJsonList(json, PlaceResp.PlaceItem.class);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final PlaceResp.PlaceItem item = (PlaceResp.PlaceItem) getListView().getItemAtPosition(position);
        if (item == null || Utility.isEmpty(ranges)) {
            return;
        }
        // The first entry is taken as the select-all item, whatever was clicked.
        PlaceResp.PlaceItem checkAllItem = ranges.get(0);
        if (checkAllItem == null) {
            return;
        }
        // The new state is the clicked item's flag flipped. For the header it is applied to every
        // entry, and the header's label switches between select all and un-select all.
        boolean currentCheckState = !item.isChecked;
        if (position == 0) {
            //全选，取消全选
            checkAllItem.setName(currentCheckState ? getString(R.string.un_select_all) : getString(R.string.select_all));
            for (int i = 0; i < ranges.size(); i++) {
                ranges.get(i).isChecked = currentCheckState;
            }
        } else {
            ranges.get(position).isChecked = currentCheckState;
            // Unchecking a place clears the header. After any toggle, the places from index 1 on
            // are scanned, and if all are checked the header is checked again. With three places,
            // checking positions 1, 2 and 3 one by one checks the header on the third click.
            if (!currentCheckState && checkAllItem.isChecked) {
                checkAllItem.isChecked = false;
                checkAllItem.setName(getString(R.string.select_all));
            }
            int i;
            boolean ischeckAll = true;
            for (i = 1; i < ranges.size(); i++) {
                if (!ranges.get(i).isChecked) {
                    ischeckAll = false;
                    break;
                }
            }
            if (ischeckAll) {
                checkAllItem.isChecked = true;
                checkAllItem.setName(getString(R.string.un_select_all));
            }
        }
        // Only flags change, so notifying the adapter is enough for it to redraw them through
        // isChecked and getText.
        rangeAdapter.notifyDataSetChanged();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    /**
     * Adapter callbacks: check state and label come straight from the item.
     */
    @Override
    public boolean isChecked(PlaceResp.PlaceItem entity) {
        return entity.isChecked;
    }

    @Override
    public CharSequence getText(PlaceResp.PlaceItem entity) {
        return entity.getName();
    }
}
