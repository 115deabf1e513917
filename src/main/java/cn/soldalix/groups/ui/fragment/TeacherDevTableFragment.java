/*
 * Shows a teacher's teaching table in one of two modes chosen by select_type, 10 or 11, on top of
 * the table handling in BaseSummaryFragment. setupTitleBar sets the title for the mode and assigns
 * teacherId from the logged-in user and devService, which loadData and loadTargetData then use.
 * loadData requests the table detail with the user id, optional dates and a non-zero id.
 * loadTargetData requests the history only when the history argument is set. Opening a row starts
 * another instance of this table screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.logic.TeacherManager;
import cn.soldalix.groups.logic.transport.data.TableResp2;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;

@FragmentName("TeacherDevTableFragment")
public class TeacherDevTableFragment extends BaseSummaryFragment {

    private int selectType;

    private String teacherId;

    private Long paramsId;

    private TeacherManager devService;

    private String startDate;

    private String endDate;

    private boolean history;

    @Override
    protected void openSubReport(TableResp2.Table.TableItem item, String startDate, String endDate, String classId,
                                 String className, String rank, boolean root) {
        TableResp2.Table.TableItem.TableItemParams params = item.getParams();
        // Rows without params open nothing.
        if (params == null) {
            return;
        }
        Intent intent;
        // In mode 10 the new screen stays in mode 10 and filters by the row's id and name.
        // Otherwise it opens in mode 11 and carries this screen's paramsId rather than the row's.
        if (selectType == 10) {
            intent = NormalActivity.createTeacherDevTableIntent(getActivity(), teacherId, params.getId(),
                    params.getName(), 10, false, null);
        } else {
            intent = NormalActivity.createTeacherDevTableIntent(getActivity(), teacherId, null,
                    null, 11, false, paramsId);
        }
        startActivity(intent);
    }

    /**
     * 加载基础数据
     */
    @Override
    protected void loadData() {
        initHandler();
        HashMap<String, String> params = new HashMap<>();
        params.put("teacherId", teacherId);
        // The dates and the id are sent only when present, so with no dates and paramsId 0 the
        // request carries teacherId alone.
        if (!StringUtils.isEmpty(startDate)) {
            params.put("startDate", startDate);
        }
        if (!StringUtils.isEmpty(endDate)) {
            params.put("endDate", endDate);
        }
        if (paramsId != null && paramsId != 0) {
            params.put("id", String.valueOf(paramsId));
        }
        // The boolean passed to the service is the only difference between modes 10 and 11; any
        // other select_type sends no request.
        if (selectType == 10) {
            devService.loadTeachingTableDetail(params, new WeakRefResponseListener(this), true);
        } else if (selectType == 11) {
            devService.loadTeachingTableDetail(params, new WeakRefResponseListener(this), false);
        }
    }

    @Override
    protected void setupTitleBar(View view) {
        UIAction.setLeftTitleImageButton(view, cn.soldalix.groups.R.drawable.ic_back, this);
        if (selectType == 10) {
            UIAction.setTitleText(this, cn.soldalix.groups.R.string.teacher_development_archive_teaching_process);
        } else {
            UIAction.setTitleText(this, cn.soldalix.groups.R.string.teacher_development_archive_teaching_grade);
        }

        teacherId = Utility.getLoginUser(getActivity()).userId;
        devService = new TeacherManager(getActivity().getApplicationContext());
    }

    @Override
    protected void loadContent(String extra) {

    }

    @Override
    public void loadTargetData(String type, String extra) {
        initHandler();
        // Without the history argument nothing is requested.
        if (!history) {
            return;
        }
        if (selectType == 10) {
            devService.loadTeachingHistory(teacherId, new WeakRefResponseListener(this), true);
        } else {
            devService.loadTeachingHistory(teacherId, new WeakRefResponseListener(this), false);
        }
    }

    @Override
    protected void loadLocalFlag(String type) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        selectType = args.getInt("select_type");
        startDate = args.getString("start_time");
        endDate = args.getString("end_time");
        history = args.getBoolean("history");
        // Bundle.getLong returns 0 for a missing key, and loadData treats 0 as no id.
        paramsId = args.getLong("paramsId");
    }
}
