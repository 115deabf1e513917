/*
 * List screen that returns one period chosen from a list supplied by the caller. launchForResult
 * puts the list into the intent and onCreate reads it back from the arguments. onActivityCreated
 * then fills the adapter with it, and a row tap returns that period under "select_course_period"
 * and finishes.
 */
package cn.soldalix.architecture.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

/**
 * 选择调课/代课的日期
 */
@FragmentName("SelectCoursePeriodsFragment")
public class SelectCoursePeriodsFragment extends WithKVRecycleViewFragment<CourseTablePeriodResp.Data> {

    /**
     * Stays null if the screen is started without "period_list".
     */
    private ArrayList<CourseTablePeriodResp.Data> periodList;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        UIAction.setTitleText(this, R.string.title_select_course_periods);
        // Runs after onCreate, so the list read from the arguments is already available.
        adapter.setNewData(periodList);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        periodList = (ArrayList<CourseTablePeriodResp.Data>) args.getSerializable("period_list");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The row is read from the field adapter, not from the method parameter.
        CourseTablePeriodResp.Data period = (CourseTablePeriodResp.Data) this.adapter.getData().get(position);
        Intent results = new Intent();
        results.putExtra("select_course_period", period);
        finishWithResult(results);
    }

    public static void launchForResult(@NonNull Fragment fragment, int requestCode,
                                       ArrayList<CourseTablePeriodResp.Data> periodList) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), SelectCoursePeriodsFragment.class);
        // The list goes into the intent as a Serializable ArrayList, so its elements must be
        // serializable too.
        intent.putExtra("period_list", periodList);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, CourseTablePeriodResp.Data data) {
        super.bindItem(holder, data);
        holder.setText(R.id.key, StringUtils.emptyIfNull(data.name));
        // isShowCount() is passed straight to setGone, so the value column follows whatever a
        // subclass returns.
        holder.setGone(R.id.value, isShowCount());
    }

    /**
     * Whether each row shows the period's count in its value column; a subclass that lists counts
     * turns it on.
     */
    protected boolean isShowCount() {
        return false;
    }
}
