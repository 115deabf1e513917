/*
 * Lists the schools passed under "school_list", showing one row per school name. Tapping a row
 * returns that school as "select_school" in the result and closes the screen. Callers open it
 * through start with their own request code; InputBaseInfoFragment uses 3 and reads the result in
 * onActivityResult.
 */
package cn.soldalix.hardware.band;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能手环绑定学校选择.
 */
@SuppressWarnings({"unused"})
@FragmentName("SelectBandSchoolFragment")
public class SelectBandSchoolFragment extends WithKVRecycleViewFragment<GroupRelationInfo.School> {
    // Filled from the "school_list" extra that start writes.
    @SimpleAutowire("school_list")
    private ArrayList<GroupRelationInfo.School> mSchools;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setTitleText(this, R.string.ble_title);

        adapter.setNewData(mSchools);
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // position indexes the adapter's data, which is the list set in onActivityCreated.
        List<GroupRelationInfo.School> list = (List<GroupRelationInfo.School>) this.adapter.getData();
        GroupRelationInfo.School school = list.get(position);
        Intent intent = new Intent();
        intent.putExtra("select_school", school);
        finishWithResult(intent);
    }

    // The result goes to the given fragment's onActivityResult under requestCode.
    public static void start(@NonNull Fragment fragment, int requestCode, ArrayList<GroupRelationInfo.School> schools) {
        final Intent intent = BaseFragment.createIntent(fragment.getActivity(), SelectBandSchoolFragment.class);
        intent.putExtra("school_list", schools);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, GroupRelationInfo.School item) {
        super.bindItem(holder, item);
        // A school without a name is shown as an empty row.
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.name));
    }
}
