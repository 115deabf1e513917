/*
 * Lists the exam grade sections of a group for a message type, each row showing the grade name and
 * its extension. onCreate reads the group number and message type from the arguments.
 * onActivityCreated first binds any cached GradeSettingsResp found under a key built with the
 * "exam_grade_cache" tag, then requests fresh settings, and a successful reply with id 1307
 * rebinds the list. Tapping a row opens a grade detail screen with request code 1, and a RESULT_OK
 * return from it triggers a reload.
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
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.GradeSettingsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SimpleListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * List screen of grade sections, built on SimpleListFragment with GradeSettingsResp.SectionSetting
 * rows.
 */
@FragmentName("ExamGradeSettingFragment")
public class ExamGradeSettingFragment extends SimpleListFragment<GradeSettingsResp.SectionSetting> {

    private String groupNumber;
    private String messageType;

    @Override
    protected SimpleListAdapter<GradeSettingsResp.SectionSetting> createAdapter() {
        // The adapter is created once and reused, so cached and network binds both fill the same
        // list.
        if (adapter == null) {
            adapter = new SimpleListAdapter<>(getActivity(), getItemLayoutRes(), true);
            adapter.setItemProvider(new TextProvider());
        }
        return adapter;
    }

    @Override
    protected String getPrimaryText(GradeSettingsResp.SectionSetting data) {
        // Null grade names and extensions show as empty text rather than "null".
        return StringUtils.nullToEmpty(data.getGradeName());
    }

    @Override
    protected String getSecondaryText(GradeSettingsResp.SectionSetting data) {
        return StringUtils.nullToEmpty(data.getExtension());
    }

    @Override
    protected int getHeaderLayoutId() {
        // Returns a string resource for the header, not a layout.
        return R.string.exam_score_grade_set;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            default:
                super.handleResponse(response);
                break;

            case 1307: {
                GradeSettingsResp resp = (GradeSettingsResp) response.getData();
                // A null body or a code other than 1 shows the server's message and leaves any
                // rows already bound, such as cached ones, in place.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    bindGrades(resp);
                }

            }
            break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built from the user, group number, message type and the "exam_grade_cache" tag, which is
        // the same tag loadExamGrades passes to queryExamGradeSetting.
        String key = CategoryRequest.buildCacheKey(getCurrentUserId(),
                groupNumber, "", "exam_grade_cache", "", "", "",
                messageType);
        GradeSettingsResp resp = Utility.getContentFromCache(getActivity(), getCurrentUserId(),
                key,
                GradeSettingsResp.class);
        // Cached rows appear at once; the request below still runs and replaces them when its
        // reply arrives.
        if (resp != null) {
            bindGrades(resp);
        }
        loadExamGrades();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Only RESULT_OK with non-null data reaches the switch, so the detail screen must return
        // data for the list to reload.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {

            case 1:
                loadExamGrades();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // getArguments is used without a null check, so the fragment must be created with
        // arguments.
        groupNumber = data.getString("group_number");
        messageType = data.getString("message_type");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are skipped. For example, with one header view, position 0 gives 0 - 1 = -1
        // and the tap is ignored.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        GradeSettingsResp.SectionSetting sectionSetting = (GradeSettingsResp.SectionSetting)parent.getItemAtPosition(position);
        if (sectionSetting == null) {
            return;
        }
        String gradeId = sectionSetting.getGrade();
        String gradeName = sectionSetting.getGradeName();
        // Rows without a grade id or grade name cannot open a detail screen.
        if (StringUtils.isEmpty(gradeId) || StringUtils.isEmpty(gradeName)) {
            return;
        }
        // Request code 1 matches the case in onActivityResult that reloads the grades.
        startActivityForResult(NormalActivity.createGradeDetailIntent(getActivity(), gradeName, gradeId, groupNumber,
                messageType), 1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void loadExamGrades() {
        initHandler();
        // The listener holds the fragment weakly, and replies come back through handleResponse.
        new CategoryRequest(getActivity().getApplicationContext()).queryExamGradeSetting(getCurrentUserId(),
                groupNumber, messageType, "exam_grade_cache", true, new WeakRefResponseListener(this));
    }


    private void bindGrades(GradeSettingsResp resp) {
        SimpleListAdapter<GradeSettingsResp.SectionSetting> listAdapter = createAdapter();
        // setItems replaces the rows with the response's settings, and notifyDataSetChanged
        // redraws the list.
        listAdapter.setItems(resp.getSettings());
        listAdapter.notifyDataSetChanged();
    }
}
