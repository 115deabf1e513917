/*
 * Lets the user tick which days an app's time set applies to and returns that time set. launch
 * passes the day list as "datas" and the app as "data". onActivityCreated pre-ticks the days
 * already in the time set, sorts the list and shows it, and item clicks toggle both the check box
 * and the item's check flag. The right title button writes the ticked day indexes back into the
 * time set and finishes with it.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VScreenCategorySetsResp;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@FragmentName("VScreenAppPeriodsSettingsFragment")
public class VScreenAppPeriodsSettingsFragment extends SimpleAdapterFragment<VScreenCategorySetsResp.DefaultPeriod> {

    /**
     * Filled from the "data" extra; its time set receives the chosen days and is returned as the
     * result.
     */
    @SimpleAutowire("data")
    private VScreenCategorySetsResp.SchoolScreenApp mSchoolScreenApp;
    /**
     * Filled from the "datas" extra; the check flags on these items hold the user's picks.
     */
    @SimpleAutowire("datas")
    private ArrayList<VScreenCategorySetsResp.DefaultPeriod> mDefaultPeriods;


    // Collects the checked days and returns them with the app's time set
    @Override
    protected void onRightImageButtonClick(View view, int position) {
        super.onRightImageButtonClick(view, position);

        // The indexes are sorted ascending whatever the list order, so picks read as [5, 1] are
        // stored as [1, 5].
        final List<VScreenCategorySetsResp.DefaultPeriod> datas = adapter.getData();
        List<Integer> ints = new ArrayList<>();
        for (final VScreenCategorySetsResp.DefaultPeriod data : datas) {
            if (data.isCheck()) {
                ints.add(data.getDayIndex());
            }
        }
        Collections.sort(ints);
        // Without an app or a time set, the screen stays open and nothing is returned.
        if (mSchoolScreenApp == null) {
            return;
        }
        VScreenCategorySetsResp.SchoolScreenApp.TimeSet timeSet = mSchoolScreenApp.getTimeSet();
        if (timeSet == null) {
            return;
        }
        // The time set object is changed in place and then put in the result under "data".
        timeSet.setDays(ints);
        Intent intent = new Intent();
        intent.putExtra("data", timeSet);
        finishWithResult(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both extras are needed; otherwise the adapter gets no data here.
        if (mSchoolScreenApp == null || mDefaultPeriods == null) {
            return;
        }
        VScreenCategorySetsResp.SchoolScreenApp.TimeSet timeSet = mSchoolScreenApp.getTimeSet();
        if (timeSet != null) {
            final List<Integer> days = timeSet.getDays();
            // Ticks are only added here: items whose day index is in the time set become checked,
            // and no flag is cleared.
            if (Utility.isCollectionNotEmpty(mDefaultPeriods) && Utility.isCollectionNotEmpty(days)) {
                for (final VScreenCategorySetsResp.DefaultPeriod defaultPeriod : mDefaultPeriods) {
                    if (days.contains(defaultPeriod.getDayIndex())) {
                        defaultPeriod.setCheck(true);
                    }
                }
            }

        }
        // Sorts the passed list itself by DefaultPeriod's own ordering before the adapter shows
        // it.
        Collections.sort(mDefaultPeriods);
        adapter.setNewData(mDefaultPeriods);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        final List<VScreenCategorySetsResp.DefaultPeriod> datas = this.adapter.getData();
        // position indexes the adapter's data, the same list that onRightImageButtonClick reads,
        // so the flag set here is what gets returned.
        VScreenCategorySetsResp.DefaultPeriod defaultPeriod = datas.get(position);
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        // The box is toggled first and its new state copied to the model, keeping the two in step.
        checkBox.toggle();
        defaultPeriod.setCheck(checkBox.isChecked());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.smart_terminal_vscreen_select_periods);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
    }

    public static void launch(Fragment fragment
            , ArrayList<VScreenCategorySetsResp.DefaultPeriod> defaultPeriods
            , VScreenCategorySetsResp.SchoolScreenApp schoolScreenApp
            , int requestCode) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), VScreenAppPeriodsSettingsFragment.class);
        intent.putExtra("datas", defaultPeriods);
        intent.putExtra("data", schoolScreenApp);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper wrapper, VScreenCategorySetsResp.DefaultPeriod item) {
        super.bindItem(wrapper, item);
        wrapper.setText(R.id.key, item.getDayName());
        // Sets the box from the model on every bind, so a reused row shows its own item's state.
        CheckBox checkBox = wrapper.getView(R.id.checkbox);
        checkBox.setChecked(item.isCheck());
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_with_check;
    }
}
