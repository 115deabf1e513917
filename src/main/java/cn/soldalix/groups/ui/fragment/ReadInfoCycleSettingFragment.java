/*
 * Lets the user choose which week-cycle entries are enabled for a reading push setting and returns
 * the choice. The JSON in argument "text" is parsed into CoursePushData, and its WeekSetting list
 * is given to the adapter and kept as selectedItems. Entries of type "2" show as section headers
 * and the rest as checkable rows. Tapping a type "1" row calls resetCheckStates, while other rows
 * toggle and uncheck type "1" rows. Confirm returns comma-joined ids and names of enabled entries,
 * plus the whole list serialized again.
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.CoursePushData;
import cn.soldalix.groups.logic.transport.data.CourseWeekSetting;
import cn.soldalix.groups.logic.transport.data.CourseWeekSetting.WeekSetting;
import cn.soldalix.groups.ui.adapter.SectionListAdapter;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.CheckableHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读设置 选择周期 列表
 *
 */
@FragmentName("ReadInfoCycleSettingFragment")
public class ReadInfoCycleSettingFragment extends BaseListFragment4 implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Created lazily by getAdapter, so setItems and onViewCreated use the same instance whichever
     * runs first.
     */
    private CycleSettingAdapter adapter;
    /**
     * Holds every parsed entry, checked or not. An entry counts as chosen only by its enable
     * state.
     */
    private List<WeekSetting> selectedItems;
    /**
     * Raw JSON from argument "text"; if it is empty, onActivityCreated closes the screen.
     */
    private String cycleText;

    private void setItems(List<WeekSetting> items) {
        CycleSettingAdapter adapter = getAdapter();

        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        this.selectedItems = items;
    }

    private CycleSettingAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CycleSettingAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * 重置checkbox标识
     */
    protected void resetCheckStates() {
        // Headers of type "2" are left alone, type "1" entries are enabled and all others
        // disabled, so the type "1" row ends up the only checked row.
        for (WeekSetting v : selectedItems) {
            String type = v.getType();
            if ("2".equals(type)) {
            } else if ("1".equals(type)) {
                v.setEnableState(Constants.EnableState.enabled);
            } else {
                v.setEnableState(Constants.EnableState.disabled);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a missing argument closes the screen. Unparseable JSON or an empty list leaves an
        // empty list on screen.
        if (StringUtils.isEmpty(cycleText)) {
            finishSelf();
            return;
        }
        CoursePushData pushData = CoursePushData.fromJson(cycleText);
        if (pushData == null || pushData.getWeekSetting() == null) {
            return;
        }
        List<WeekSetting> items = pushData.getWeekSetting().getWeekSettings();
        if (items == null || items.isEmpty()) {
            return;
        }
        setItems(items);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            // Confirm does nothing until a list has been loaded.
            if (selectedItems == null || selectedItems.isEmpty()) {
                return;
            }
            List<String> ids = new ArrayList<String>();
            StringBuilder names = new StringBuilder();
            for (WeekSetting item : selectedItems) {
                // Only enabled entries with a non-null id count. An entry with an id but an empty
                // name adds its id but no name, so the two lists can differ in length.
                if (item.getEnableState() == null || !Constants.EnableState.enabled.equals(item.getEnableState())) {
                    continue;
                }
                if (item.getId() != null) {
                    ids.add(String.valueOf(item.getId()));
                    String name = item.getName();
                    if (StringUtils.isEmpty(name)) {
                        continue;
                    }
                    names.append(name).append(getString(R.string.punctuation_format_string));
                }
            }

            StringBuilder builder = new StringBuilder();

            // Removes the trailing comma. Example: ids 3 and 5 give "3,5," and then "3,5". With no
            // ids the extra is an empty string.
            if (!ids.isEmpty()) {
                for (String id1 : ids) {
                    builder.append(id1).append(",");
                }
                if (!StringUtils.isEmpty(builder.toString())) {
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                }
            }
            Intent intent = new Intent();
            intent.putExtra("push_set_week_id", builder.toString());
            if (!StringUtils.isEmpty(names.toString())) {
                // Drops the last character appended after the final name; the names extra is added
                // only when at least one name exists.
                if (names.length() > 0) {
                    names.deleteCharAt(names.length() - 1);
                    intent.putExtra("push_set_week_name ", names.toString());
                }
            }

            // The full list, including headers and unchecked entries, is wrapped again and
            // returned under "text", so the caller gets the complete state.
            CoursePushData cpData = new CoursePushData();
            CourseWeekSetting courseWeekSetting = new CourseWeekSetting();
            courseWeekSetting.setWeekSettings(selectedItems);
            cpData.setWeekSetting(courseWeekSetting);

            intent.putExtra("text", cpData.toJson());
            finishWithResult(intent);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without a "text" argument cycleText stays null, and onActivityCreated then closes the
        // screen.
        if (args.containsKey("text")) {
            cycleText = args.getString("text");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Taps on list header views map to negative positions after subtracting the header
            // count and are ignored.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        Object i = parent.getItemAtPosition(position);
        if (i == null) {
            return;
        }
        WeekSetting item = (WeekSetting) i;

        // The type "1" entry works as a reset choice, and every other entry toggles by itself.
        if ("1".equals(item.getType())) {
            resetCheckStates();
        } else {
            toggleItem(item);
        }

        // Redraws all rows, because a tap can change entries other than the one tapped.
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.seclect_read_seeting_period);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        ListView listView = this.listView;
        listView.setOnItemClickListener(this);
        listView.setAdapter(getAdapter());
    }

    /**
     * 设置checkbox标识
     */
    protected void toggleItem(WeekSetting item) {
        // A null state counts as unchecked, so the first tap checks the entry. After that every
        // type "1" entry is unchecked. Example: tapping a specific week checks it and clears the
        // type "1" row.
        if (item.getEnableState() == null || !Constants.EnableState.enabled.equals(item.getEnableState())) {
            item.setEnableState(Constants.EnableState.enabled);
        } else {
            item.setEnableState(Constants.EnableState.disabled);
        }
        for (WeekSetting v : selectedItems) {
            String type = v.getType();
            if ("2".equals(type)) {
            } else if ("1".equals(type)) {
                v.setEnableState(Constants.EnableState.disabled);
            }
        }
    }

    /**
     * Renders two view types, as chosen by getItemViewType: 0 for headers and 1 for checkable
     * rows. Each type reuses its own holder stored in the view tag.
     */
    private class CycleSettingAdapter extends SectionListAdapter {

        private LayoutInflater inflater;

        public CycleSettingAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            setDividerAfterLast(false);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent, int type) {
            switch (type) {
                case 0: {//type = "2" SectionTile
                    GridItemViews.SectionViewHolder sectionViewHolder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        sectionViewHolder = new GridItemViews.SectionViewHolder();
                        sectionViewHolder.initViews(convertView);
                        convertView.setTag(sectionViewHolder);
                    } else {
                        sectionViewHolder = (GridItemViews.SectionViewHolder) convertView.getTag();
                    }
                    WeekSetting set = (WeekSetting) getItem(position);
                    sectionViewHolder.titleView.setText(StringUtils.emptyIfNull(set.getName()));
                    break;
                }
                case 1: {
                    GridItemViews.AppSwitchViewHolder appSwitchViewHolder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.select_list_item, parent, false);
                        appSwitchViewHolder = new GridItemViews.AppSwitchViewHolder();
                        appSwitchViewHolder.groupView = convertView.findViewById(R.id.group);
                        appSwitchViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                        appSwitchViewHolder.textView = (TextView) convertView.findViewById(R.id.text);
                        ((CheckableHelper.CheckableItemView) appSwitchViewHolder.groupView).setCheckableChild(appSwitchViewHolder.checkBox);
                        convertView.setTag(appSwitchViewHolder);
                    } else {
                        appSwitchViewHolder = (GridItemViews.AppSwitchViewHolder) convertView.getTag();
                    }

                    WeekSetting weekSetting = (WeekSetting) getItem(position);
                    if (weekSetting != null) {
                        // The box is checked only when the state equals enabled; a null state
                        // shows as unchecked.
                        if (weekSetting.getEnableState() != null && Constants.EnableState.enabled.equals(weekSetting.getEnableState())) {
                            appSwitchViewHolder.checkBox.setChecked(true);
                        } else {
                            appSwitchViewHolder.checkBox.setChecked(false);
                        }
                        appSwitchViewHolder.textView.setText(StringUtils.emptyIfNull(weekSetting.getName())); // 名称
                    }
                    break;
                }
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            String type = ((WeekSetting) getItem(position)).getType();
            // "2" maps to header type 0. Any other type, including "1" or null, maps to row type
            // 1.
            return "2".equals(type) ? 0 : 1;
        }

    }
}
