/*
 * Lists ContentQueries.AppInfo2 entries for a message type. Tapping one opens the publish screen
 * for that entry's type in the current group. onCreate reads the group details and message type
 * from the arguments, and onActivityCreated queries the entries for the current user and type and
 * fills the adapter. A RESULT_OK from the publish screen under request code 1 closes this screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

@FragmentName("PublishOperationFragment")
public class PublishOperationFragment extends BaseListFragment3<ContentQueries.AppInfo2> {

    private String messageType;
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;

    @Override
    protected CharSequence getItemText(ContentQueries.AppInfo2 item) {
        return StringUtils.toSafeString(item.getName());
    }

    @Override
    protected int getTitleRes() {
        return R.string.publish_operation_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ArrayList<ContentQueries.AppInfo2> list = ContentQueries.AppInfo2.queryListByType(getActivity(), getCurrentUserId(), messageType);

        KeyValueAdapter<ContentQueries.AppInfo2> adapter = getAdapter();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results that arrive after the fragment is detached.
        if (!isAdded()) {
            return;
        }

        // Only RESULT_OK with request code 1 finishes this screen. Other codes, and results that
        // are not OK, go to the base class.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    finishSelf();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // These values are passed unchanged to PublishMessage.createIntentWithType when an item is
        // tapped.
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");
        messageType = args.getString("message_type");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (parent instanceof ListView) {
            // List positions count header rows, so clicks on a header are ignored. For example,
            // with one header, position 0 gives -1 and returns.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }
        ContentQueries.AppInfo2 item = (ContentQueries.AppInfo2) parent.getItemAtPosition(position);
        // Entries without a type cannot choose a publish screen, so they are ignored.
        if (item == null || StringUtils.isEmpty(item.getType())) {
            return;
        }
        // Request code 1 matches the onActivityResult case that closes this screen after a
        // successful publish.
        startActivityForResult(PublishMessage.createIntentWithType(getActivity(),
                groupId, groupNumber, groupName, groupType, item.getType()), 1);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }
}
