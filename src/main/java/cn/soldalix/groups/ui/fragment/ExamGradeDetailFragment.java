/*
 * Loads one grade's section settings (request 1307), draws them as tappable rows in a plain
 * LinearLayout, and edits single values in ExamGradeEditFragment. The confirm button writes the
 * settings back with request 1308. The settings list is the shared state. bindSettings draws it,
 * each row's tag points into it, onActivityResult changes it in place, and confirm sends all of
 * it. Every change redraws all rows rather than patching one.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GradeSettingsResp;
import cn.soldalix.groups.logic.transport.data.GradeSettingsResp.SectionSetting;
import cn.soldalix.groups.logic.transport.data.GradeSettingsResp.SectionSetting.ScoreRange;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * One grade of the exam grade settings (opened from ExamGradeSettingFragment): its section score
 * and its score bands. A row opens ExamGradeEditFragment; confirming saves the grade and hands
 * back OK, so the grade list reloads.
 */
@FragmentName("ExamGradeDetailFragment")
public class ExamGradeDetailFragment extends BaseFragment2 implements View.OnClickListener {

    private String gradeName;
    private String gradeId;
    private String groupNumber;
    /**
     * Null until the first successful load, so the confirm button and returned results do nothing
     * before then.
     */
    private List<SectionSetting> settings;
    /**
     * Holds only the generated rows, and bindSettings empties it before each redraw.
     */
    private LinearLayout rootLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are read without a null check, so all three keys must come from the opener.
        gradeName = args.getString("grade_name");
        gradeId = args.getString("grade_id");
        groupNumber = args.getString("group_number");
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_new_home_work_manage, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, StringUtils.nullToEmpty(gradeName));
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        rootLayout = (LinearLayout) view.findViewById(R.id.root_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // The reply arrives in handleResponse as request 1307. No loading indicator is shown for
        // it, so the 1307 branch dismisses none.
        new CategoryRequest(getActivity().getApplicationContext()).queryExamGradeSettingDetail(getCurrentUserId(),
                false, groupNumber, gradeId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 1307) {
            GradeSettingsResp resp = (GradeSettingsResp) response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            // A null list from the server becomes empty, which shows the empty view and draws no
            // rows.
            settings = resp.getSettings() == null ? new ArrayList<SectionSetting>() : resp.getSettings();
            bindSettings();
        } else if (requestId == 1308) {
            // Ends the progress that the confirm button started.
            dismissLoading();
            BaseResp2 resp = (BaseResp2) response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            // An empty OK intent is enough, because the caller only needs the result code to
            // reload.
            finishWithResult(new Intent());
        } else {
            super.handleResponse(response);
        }
    }

    /** Each setting: its section score row, a row a band, and a row adding a band. */
    private void bindSettings() {
        // Rows are rebuilt from scratch, so tags always match the current indices.
        rootLayout.removeAllViews();
        for (int i = 0; i < settings.size(); i++) {
            SectionSetting setting = settings.get(i);
            addRow(getString(R.string.exam_segment_title),
                    setting.getSectionScore() == null ? "" : String.valueOf(setting.getSectionScore()), i, -1);
            List<ScoreRange> childs = setting.getChilds();
            // A null band list draws no band rows, but the section score row and the add row are
            // still drawn.
            for (int j = 0; childs != null && j < childs.size(); j++) {
                ScoreRange band = childs.get(j);
                addRow(StringUtils.nullToEmpty(band.getValue()),
                        getString(R.string.exam_grade_band_format, band.getFloor(), band.getCeiling()), i, j);
            }
            addRow(getString(R.string.add), "", i, -2);
        }
        // The empty view shows only when there are no settings at all. A setting with no bands
        // still draws two rows.
        getView().findViewById(R.id.empty_view).setVisibility(settings.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** child -1 is the section score row, -2 the add row, else the band's index. */
    private void addRow(String key, String value, int position, int child) {
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.exam_grade_detail_item, rootLayout, false);
        ((TextView) row.findViewById(R.id.key)).setText(key);
        ((TextView) row.findViewById(R.id.value)).setText(value);
        // The tag is {setting index, child}. For example, with a first setting that has three
        // bands, the rows carry {0,-1}, {0,0}, {0,1}, {0,2} and {0,-2}.
        row.setTag(new int[]{position, child});
        row.setOnClickListener(this);
        rootLayout.addView(row);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // Nothing is sent before a load has succeeded.
            if (settings == null) {
                return;
            }
            GradeSettingsResp info = new GradeSettingsResp();
            info.setGroupId(groupNumber);
            info.setGrade(gradeId);
            // The whole list is sent as edited in place, including bands added or removed since
            // loading.
            info.setSettings(settings);
            initHandler();
            showProgress(R.string.submitting_data);
            new CategoryRequest(getActivity().getApplicationContext()).addExamGradeSetting(getCurrentUserId(), info,
                    new WeakRefResponseListener(this));
        } else if (v.getTag() instanceof int[]) {
            int[] at = (int[]) v.getTag();
            SectionSetting setting = settings.get(at[0]);
            Intent intent = NormalActivityUtil.createFragmentIntent(getActivity(), ExamGradeEditFragment.class);
            intent.putExtra("position", at[0]);
            intent.putExtra("grade_child_position", at[1]);
            // The section score row opens the editor with request code 2 and the current score as
            // text.
            if (at[1] == -1) {
                intent.putExtra("exam_set_segment ", true);
                intent.putExtra("text", setting.getSectionScore() == null ? "" : String.valueOf(setting.getSectionScore()));
                startActivityForResult(intent, 2);
                return;
            }
            // The add row sends only the flag, while a band row sends that band's JSON. Both use
            // request code 1.
            if (at[1] == -2) {
                intent.putExtra("exam_add_new_grade", true);
            } else {
                intent.putExtra("text", setting.getChilds().get(at[1]).toJson());
            }
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result, or any result before a load, goes to the base class and
        // leaves the settings unchanged.
        if (resultCode != Activity.RESULT_OK || data == null || settings == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // The index the editor hands back selects the setting; it defaults to 0 when absent.
        SectionSetting setting = settings.get(data.getIntExtra("position", 0));
        String text = data.getStringExtra("text");
        if (requestCode == 2) {
            // Empty text clears the score to null. Any other text must be an integer string.
            setting.setSectionScore(StringUtils.isEmpty(text) ? null : Integer.valueOf(text));
        } else if (requestCode == 1) {
            // A setting with no band list gets one before any band change is applied.
            if (setting.getChilds() == null) {
                setting.setChilds(new ArrayList<ScoreRange>());
            }
            // Deletion is checked before addition, and replacement is the fallback. For example,
            // IS_DELETED with grade_child_position 1 removes the second band. The add case ignores
            // the child index, which is -2.
            int child = data.getIntExtra("grade_child_position", -1);
            if (data.getBooleanExtra("IS_DELETED", false)) {
                setting.getChilds().remove(child);
            } else if (data.getBooleanExtra("exam_add_new_grade", false)) {
                setting.getChilds().add(ScoreRange.fromJson(text));
            } else {
                setting.getChilds().set(child, ScoreRange.fromJson(text));
            }
        }
        // The redraw renumbers the tags, which matters after a removal shifts the later bands.
        bindSettings();
    }
}
