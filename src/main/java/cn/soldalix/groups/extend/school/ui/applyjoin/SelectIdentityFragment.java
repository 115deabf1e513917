/*
 * Shows a fixed single-choice list of three identities (teacher, parent and student, with ids "2",
 * "3" and "4") and returns the id the user taps. onViewCreated switches the list to single choice,
 * then onActivityCreated builds the items and a CheckableListAdapter that calls back into getText
 * for labels and into isChecked to mark the item whose id equals the "type" argument. A tap passes
 * the item's id to finishWithResult under the "text" extra.
 */
package cn.soldalix.groups.extend.school.ui.applyjoin;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.CheckableListAdapter;
import cn.soldalix.groups.ui.fragment.BaseListFragment4;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

@FragmentName("SelectIdentityFragment")
public class SelectIdentityFragment extends BaseListFragment4 implements CheckableListAdapter.ItemCallback<SelectIdentityFragment.IdentityItem> {
    /**
     * Id of the identity to preselect, read from the arguments in onActivityCreated and only read
     * afterwards by isChecked.
     */
    private String type;
    private CheckableListAdapter<IdentityItem> adapter;

    @Override
    public CharSequence getText(SelectIdentityFragment.IdentityItem object) {
        // A null name is shown as empty text rather than failing.
        return StringUtils.nullToEmpty(object.getName());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle bundle = getArguments();
        // Assumes the fragment was started with arguments. The value is compared against the item
        // ids in isChecked.
        type = bundle.getString("type");
        ArrayList<IdentityItem> items = new ArrayList<IdentityItem>();
        IdentityItem teacherItem = new IdentityItem();
        // isChecked matches these ids against type, and onItemClick returns them. Changing them
        // changes both the preselection and the result.
        teacherItem.setId("2");
        teacherItem.setName(getString(R.string.identity_teacher));
        items.add(teacherItem);
        IdentityItem parentItem = new IdentityItem();
        parentItem.setId("3");
        parentItem.setName(getString(R.string.identity_parent));
        items.add(parentItem);
        IdentityItem studentItem = new IdentityItem();
        studentItem.setId("4");
        studentItem.setName(getString(R.string.identity_student));
        items.add(studentItem);
        // The adapter receives this fragment as its ItemCallback below, so labels and check state
        // come from getText and isChecked.
        adapter = new CheckableListAdapter<IdentityItem>(getActivity(), R.layout.select_list_item, false);
        adapter.setItems(items);
        adapter.setCallback(this);
        // Without checkable mode the adapter would not show the preselection that isChecked
        // computes.
        adapter.setCheckable(true);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item means nothing usable was at that position, so the tap is ignored and no
        // result is sent.
        IdentityItem item = (IdentityItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        Intent intent = new Intent();
        // The result carries the id, not the visible name, under the key "text".
        intent.putExtra("text", item.getId());
        finishWithResult(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = this.listView;
        // Set here because onViewCreated runs before onActivityCreated, so the list is already
        // single choice when the adapter is attached.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public boolean isChecked(IdentityItem object) {
        // Guards against a null item before comparing its id with the preselected type.
        return object != null && StringUtils.isSameText(object.getId(), type);
    }

    /**
     * Inner (non-static) holder for one id and display name pair, filled in onActivityCreated.
     */
    class IdentityItem {
        String id;
        String name;

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.select_role_title;
    }
}
