/*
 * Lets the user pick an example course category and hands the choice back to the caller through
 * finishWithResult. onCreate copies the group number, group type, grade id and subject id from the
 * arguments into fields. When submitting is enabled, startCategoryDetail remembers the chosen
 * category, posts it to the server, and handleResponse builds the result from that remembered
 * category once the server answers with code 1. Otherwise the choice is returned at once.
 * onActivityResult takes the result of a nested screen (request code 24576), adds the selected
 * category's id and name according to the type, and stores a Praxis for the group in two of the
 * types before finishing.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.CourseSubmitRequest;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseResp2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.AddCourse;
import cn.soldalix.groups.ui.SelectExampleCourse;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 选择示例课程
 */

@FragmentName("SelectExampleCourseFragment")
public class ExampleCourseSelectFragment extends AddCourseFragment {

    /**
     * categoryNamePrefix and submittedCategory keep the choice made in startCategoryDetail until
     * the submit response arrives, where they build the result.
     */
    private String categoryNamePrefix;
    private CategoryResp.Category submittedCategory;
    /**
     * Taken from the "group_number" argument; used as the group key when a Praxis is stored in
     * user preferences.
     */
    private String groupNumber;
    /**
     * Taken from the "group_type" argument; the value "20" switches prepareExtras and
     * startCategoryDetail to their grade and subject handling.
     */
    private String groupType;
    /**
     * From the "grade_id" argument; it is sent with submitVersion and added to the intent in
     * prepareExtras when categoryId is "8".
     */
    private String gradeId;
    private String subjectId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped, so nothing is finished
        // or stored for a fragment that is no longer shown.
        if (!isAdded()) {
            return;
        }

        // Cancelled or empty results and any request code other than 24576 go to the base class
        // unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode != 24576) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // With no category chosen on this screen, the nested screen's intent is passed back
        // exactly as received.
        if (selectedCategory == null) {
            finishWithResult(data);
        } else {
            String cType = getType();
            // For type "7", the selected category becomes the subject, and nothing is stored in
            // preferences.
            if ("7".equals(cType)) {
                data.putExtra("subject_id", String.valueOf(selectedCategory.getId()));
                data.putExtra("subject_name", selectedCategory.getName());
            } else if ("5".equals(cType)) {
                data.putExtra("grade_id", String.valueOf(selectedCategory.getId()));
                data.putExtra("grade_name", selectedCategory.getName());
                String gradeId = data.getStringExtra("grade_id");
                String gradeName = data.getStringExtra("grade_name");
                String subjectId = data.getStringExtra("subject_id");
                String subjectName = data.getStringExtra("subject_name");
                String versionId = data.getStringExtra("version_id");
                String versionName = data.getStringExtra("version_name");
                Praxis praxis = new Praxis();
                // Missing or empty extras leave that Praxis field unset. A non-empty id must be
                // numeric, or Long.parseLong throws NumberFormatException.
                if (!StringUtils.isEmpty(gradeId)) {
                    praxis.setGradeId(Long.parseLong(gradeId));
                }
                if (!StringUtils.isEmpty(gradeName)) {
                    praxis.setGradeName(gradeName);
                }
                if (!StringUtils.isEmpty(subjectId)) {
                    praxis.setSubjectId(Long.parseLong(subjectId));
                }
                if (!StringUtils.isEmpty(subjectName)) {
                    praxis.setSubjectName(subjectName);
                }
                if (!StringUtils.isEmpty(versionId)) {
                    praxis.setVersionId(Long.parseLong(versionId));
                }
                if (!StringUtils.isEmpty(versionName)) {
                    praxis.setVersionName(versionName);
                }
                UserPreferences.setPraxisInfoByGroup(getActivity(), getUserId(), groupNumber, praxis);

            } else if ("47".equals(cType)) {
                data.putExtra("grade_id", String.valueOf(selectedCategory.getId()));
                data.putExtra("grade_name", selectedCategory.getName());

                String gradeId = data.getStringExtra("grade_id");
                String gradeName = data.getStringExtra("grade_name");
                String subjectId = data.getStringExtra("version_id");
                String subjectName = data.getStringExtra("version_name");
                data.putExtra("subject_id", subjectId);
                data.putExtra("subject_name", subjectName);
                data.removeExtra("version_id");
                data.removeExtra("version_name");
                Praxis praxis = new Praxis();
                if (!StringUtils.isEmpty(gradeId)) {
                    praxis.setGradeId(Long.parseLong(gradeId));
                }
                if (!StringUtils.isEmpty(gradeName)) {
                    praxis.setGradeName(gradeName);
                }
                if (!StringUtils.isEmpty(subjectId)) {
                    praxis.setSubjectId(Long.parseLong(subjectId));
                }
                if (!StringUtils.isEmpty(subjectName)) {
                    praxis.setSubjectName(subjectName);
                }
                UserPreferences.setPraxisInfo(getActivity(), getUserId(), groupNumber, "1", praxis);
            }
            // Every type, including ones not matched above, finishes with the intent as it now
            // stands.
            finishWithResult(data);
        }
    }

    /**
     * getArguments must not be null here, or the first containsKey call throws. Keys that are
     * absent leave their fields null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args.containsKey("group_number")) {
            groupNumber = args.getString("group_number");
        }
        if (args.containsKey("group_id")) {
            args.getString("group_id");
        }
        if (args.containsKey("group_name")) {
            args.getString("group_name");
        }
        if (args.containsKey("group_type")) {
            groupType = args.getString("group_type");
        }

        if (args.containsKey("message_type")) {
            args.getString("message_type");
        }
        if (args.containsKey("grade_id")) {
            gradeId = args.getString("grade_id");
        }
        if (args.containsKey("subject_id")) {
            subjectId = args.getString("subject_id");
        }
    }



    /**
     * Adds extras only when groupType is "20". A categoryId of "7" sends categoryName as grade_id.
     * A categoryId of "8" sends it as subject_id, plus the stored gradeId when one exists. Any
     * other category leaves the intent untouched.
     */
    @Override
    protected void prepareExtras(Intent intent, String categoryId, String categoryName) {
        if (!StringUtils.isEmpty(groupType)) {
            if ("20".equals(groupType)) {
                intent.putExtra("group_type", groupType);
                if ("7".equals(categoryId)){
                    intent.putExtra("grade_id", categoryName);
                } else if ("8".equals(categoryId)){
                    intent.putExtra("subject_id", categoryName);
                    if (!StringUtils.isEmpty(gradeId)) {
                        intent.putExtra("grade_id", gradeId);
                    }
                }
            }

        }
    }

    /**
     * Type "7" keeps the base behaviour. Any other type sets the course text to text followed
     * directly by categoryName, so "A" and "B" give "AB".
     */
    @Override
    protected void putCourseExtras(Intent intent, String type, String text, String categoryName) {
        if ("7".equals(type)) {
            super.putCourseExtras(intent, type, text, categoryName);
        } else {
            AddCourse.putCourseText(text + categoryName, intent);
        }
    }

    /**
     * With submitting enabled, the category and prefix are stored before the request is sent,
     * because handleResponse reads them to build the result. Group type "20" submits the version
     * together with the grade and subject ids; every other group submits only the category id.
     * With submitting disabled, the result is returned immediately with the same three extras the
     * response path uses.
     */
    @Override
    protected void startCategoryDetail(Intent intent, String type, CategoryResp.Category category) {
        if (submitEnable) {
            submittedCategory = category;
            categoryNamePrefix = type;
            if (!StringUtils.isEmpty(groupType) && "20".equals(groupType)) {
                submitVersion(category.getId(), gradeId, subjectId);
            } else {
                submitExampleCourse(category.getId());
            }
        } else {
            Intent i = new Intent();
            i.putExtra("version_id", String.valueOf(category.getId()));
            i.putExtra("version_name", category.getName());
            i.putExtra("text", type + category.getName());
            finishWithResult(i);
        }
    }

    /**
     * The submit flag is passed on to the next screen only when it is true; otherwise the intent
     * carries no flag.
     */
    @Override
    protected Intent createCourseIntent(Context context, String categoryName) {
        Intent intent = SelectExampleCourse.createIntent(context, categoryName);
        if (submitEnable) {
            SelectExampleCourse.putSubmitEnable(intent, true);
        }
        return intent;
    }


    /**
     * Handles response ids 2827 and 7170 here. Both close the progress dialog and, on code 1,
     * return the category stored by startCategoryDetail. If that category is null, nothing is
     * returned. A failed response shows the server's message. All other ids go to the base class.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 2827) {
            hideProgressDialog();
            GroupResp resp = (GroupResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                if (submittedCategory == null) {
                    return;
                }
                Intent i = new Intent();
                i.putExtra("version_id", String.valueOf(submittedCategory.getId()));
                i.putExtra("version_name", submittedCategory.getName());
                i.putExtra("text", categoryNamePrefix + submittedCategory.getName());
                finishWithResult(i);
            } else {
                UIAction.showResponseMessage(this, getActivity(), response,
                        0);
                return;
            }
        } else if (requestId == 7170) {
            hideProgressDialog();
            CourseResp2 resp = (CourseResp2) response.getData();
            if (resp != null && resp.getCode() == 1) {
                if (submittedCategory == null) {
                    return;
                }
                Intent i = new Intent();
                i.putExtra("version_id", String.valueOf(submittedCategory.getId()));
                i.putExtra("version_name", submittedCategory.getName());
                i.putExtra("text", categoryNamePrefix + submittedCategory.getName());
                finishWithResult(i);
            } else {
                UIAction.showResponseMessage(this, getActivity(), response,
                        0);
            }
            // A 7170 response never reaches the base handler.
            return;
        }
        super.handleResponse(response);
    }

    /**
     * A null id returns before the progress dialog is shown. getUserId must hold a number, or
     * Long.parseLong throws. The category id is sent as the user's category.
     */
    private void submitExampleCourse(Long versionId) {
        if (versionId == null) {
            return;
        }
        showProgressDialog(R.string.submitting_data, false);
        CourseResp2.CourseUser user = new CourseResp2.CourseUser();
        user.setUserId(Long.parseLong(getUserId()));
        user.setCategoryId(versionId);
        CourseResp2 course = new CourseResp2();
        course.setUser(user);
        initHandler();
        CourseSubmitRequest request = new CourseSubmitRequest(getActivity().getApplicationContext());
        request.submit(getUserId(), course, new WeakRefResponseListener(this));
    }

    /**
     * The version id is always sent. Grade and subject ids are included only when non-empty and
     * must be numeric.
     */
    private void submitVersion(Long versionId, String gradeId, String subjectId) {
        if (versionId == null) {
            return;
        }
        showProgressDialog(R.string.submitting_data, false);
        CourseResp2.CourseUser user = new CourseResp2.CourseUser();
        user.setUserId(Long.parseLong(getUserId()));
        user.setVersionId(versionId);
        if (!StringUtils.isEmpty(gradeId)) {
            user.setGradeId(Long.parseLong(gradeId));
        }
        if (!StringUtils.isEmpty(subjectId)) {
            user.setSubjectId(Long.parseLong(subjectId));
        }
        user.setVersionId(versionId);
        CourseResp2 course = new CourseResp2();
        course.setUser(user);
        initHandler();
        CourseManager manager = new CourseManager(getActivity().getApplicationContext());
        manager.submit(getUserId(), course, new WeakRefResponseListener(this));
    }

}
