/*
 * Lists the group's homework publishing apps and opens the publish screen for the one tapped.
 * onCreate reads the group identifiers from the arguments, onActivityCreated queries apps of three
 * fixed types for the group number and user and fills the adapter, and a tap passes the chosen
 * app's type to PublishMessage before closing this chooser.
 */
package app.homework;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.fragment.BaseListFragment3;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 选择发布作业的方式fragment
 */
@FragmentName("HomeWorkAllFragment")
public class HomeworkTypeSelectFragment extends BaseListFragment3<ContentQueries.GroupAppRecord> {

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;

    @Override
    protected int getTitleRes() {
        return R.string.home_work_type_select_title;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_a;
    }

    @Override
    protected CharSequence getItemLabel(ContentQueries.GroupAppRecord item) {
        return item.getName();
    }

    @Override
    protected int getListLayout() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate, so groupNumber is already set; only apps of types "1002", "1047"
        // and "1059" are listed.
        ArrayList<ContentQueries.GroupAppRecord> array = GroupManager.queryGroupAppsByTypes(getActivity(), groupNumber, getUserId(),
                new String[]{"1002", "1047", "1059"});
        KeyValueAdapter<ContentQueries.GroupAppRecord> adapter = getAdapter();
        adapter.setItems(array);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are required here; a null bundle throws on this line.
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            int headerCount = ((ListView) parent).getHeaderViewsCount();
            // Taps on header views give positions below the header count and are ignored; other
            // rows are fetched through the parent, which accounts for the headers itself.
            if (position - headerCount < 0) {
                return;
            }
        }
        ContentQueries.GroupAppRecord appRecord = (ContentQueries.GroupAppRecord) parent.getItemAtPosition(position);
        if (appRecord == null) {
            return;
        }
        // The chooser closes once the publish screen for the picked type has been started.
        startActivity(PublishMessage.createIntentWithType(getActivity(), groupId, groupNumber, groupName,  groupType, appRecord.getType()));
        finishSelf();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
    }
}
