/*
 * Shows a resource list filtered by a course choice made in a separate selector activity. Model
 * "2" filters by a version/grade id and model "1" by a subject id; both ids are inherited fields,
 * as are resourceModel, groupNumber and courseType. When the activity is created and the id the
 * model needs is empty, the selector opens at once. Its result updates the ids and the subtitle,
 * then reloads through loadData, which skips fetching until that id is set. Cancelling the
 * selector while the id is still empty finishes the fragment.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AddCourse;
import cn.soldalix.groups.ui.SelectExampleCourse;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("MyResourceListFragment")
public class CourseSelectFragment extends ResourceChapterTabFragment implements View.OnClickListener {
    /**
     * Read from the "sub_title" argument in onCreate and shown in onViewCreated; a later selection
     * replaces the shown subtitle but not this field.
     */
    private String subTitle;

    /**
     * Model "2" opens the selector with "5" and the grade title, model "1" with "47" and the
     * period title. Request code 24576 must match the case handled in onActivityResult.
     */
    public void openCourseSelector() {
        Intent intent = null;
        if ("2".equals(resourceModel)) {
            intent = SelectExampleCourse.createIntent(getActivity(), "5");
            AddCourse.putTitle(getString(R.string.select_grade_title), intent);
        } else if ("1".equals(resourceModel)) {
            intent = SelectExampleCourse.createIntent(getActivity(), "47");
            AddCourse.putTitle(getString(R.string.select_period_title), intent);
        }
        SelectExampleCourse.putGroupNumber(intent, groupNumber);
        startActivityForResult(intent, 24576);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.pref_sub_list_view;
    }

    /**
     * Skips the fetch while the id the model needs is empty; for example, model "1" with an empty
     * subject returns without calling super, while model "2" still loads whatever subject is
     * passed.
     */
    @Override
    protected void loadData(String gradeId, String Subject) {
        if ("2".equals(resourceModel) && StringUtils.isEmpty(gradeId)) {
            return;
        }
        if ("1".equals(resourceModel) && StringUtils.isEmpty(Subject)) {
            return;
        }
        super.loadData(gradeId, Subject);
    }

    @Override
    protected void handleIntent(Intent intent) {
        handleIntentResult(intent);
    }

    /**
     * Runs after super so the inherited model and ids are already set; an empty required id means
     * nothing was chosen yet, so the user is prompted to choose before any list appears.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if ("2".equals(resourceModel) && StringUtils.isEmpty(versionId)) {
            openCourseSelector();
        } else if ("1".equals(resourceModel) && StringUtils.isEmpty(subjectId)) {
            openCourseSelector();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results can arrive after the fragment is detached, when getString and the subtitle
        // update would have no host.
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 24576: {
                    String gradeId = data.getStringExtra("version_id");
                    String Subject = data.getStringExtra("subject_id");
                    // A result that repeats the current version (model "2") or the current subject
                    // (model "1") returns early, leaving the subtitle and the list unchanged.
                    if (StringUtils.isEqual(gradeId, versionId) && "2".equals(resourceModel)) {
                        return;
                    }
                    if (StringUtils.isEqual(Subject, subjectId) && "1".equals(resourceModel)) {
                        return;
                    }
                    // Both ids are overwritten whichever model is active, so subjectId follows the
                    // result even in model "2".
                    versionId = gradeId;
                    String versionName = data.getStringExtra("version_name");
                    String gradeName = data.getStringExtra("grade_name");
                    subjectId = data.getStringExtra("subject_id");
                    String Subjectname = data.getStringExtra("subject_name");
                    // Parts are joined with no separator in grade, subject, version order,
                    // skipping empty ones; grade "G", no subject and version "V" give "GV".
                    StringBuilder builder = new StringBuilder();
                    if (!StringUtils.isEmpty(gradeName)) {
                        builder.append(gradeName);
                    }
                    if (!StringUtils.isEmpty(Subjectname)) {
                        builder.append(Subjectname);
                    }
                    if (!StringUtils.isEmpty(versionName)) {
                        builder.append(versionName);
                    }
                    UIAction.setSubTitle(this, StringUtils.nullToEmpty(builder.toString()));
                    // Goes through this class's loadData, so the empty-id guard still applies to
                    // the new selection.
                    loadData(gradeId, Subject);
                    break;

                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            // A cancelled selector closes the fragment only if the model's id was never set; after
            // an earlier choice, cancelling keeps the current list.
            if (requestCode == 24576) {
                if (StringUtils.isEmpty(versionId) && "2".equals(resourceModel)) {
                    finishSelf();
                }
                if (StringUtils.isEmpty(subjectId) && "1".equals(resourceModel)) {
                    finishSelf();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);

        }
    }

    /**
     * The left button goes back; the right button reopens the selector so the course can be
     * changed.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:

                openCourseSelector();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subTitle = getArguments().getString("sub_title");
    }

    /**
     * The right button label depends on the model, and the title on courseType ("6" or "3"); other
     * values leave both as the layout set them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleLeftImageBtn(view, R.drawable.ic_back, this);
        UIAction.setSubTitle(this, StringUtils.nullToEmpty(subTitle));

        if ("2".equals(resourceModel)) {
            UIAction.setTitleRightTextBtn(view, R.string.change_course, this);
        } else if ("1".equals(resourceModel)) {
            UIAction.setTitleRightTextBtn(view, R.string.change_language_points, this);
        }
        if ("6".equals(courseType)) {
            UIAction.setTitle(this, R.string.from_my_resource_title);
        } else if ("3".equals(courseType)) {
            UIAction.setTitle(this, R.string.from_my_praxis_lib);
        }
    }
}
