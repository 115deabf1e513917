/*
 * Lists the teachers who can take a lesson for a given entry id, date range and subject, and
 * returns the one the user confirms. The list is requested once the activity is created; an empty
 * reply shows the empty view with a dedicated message, otherwise the adapter receives the users.
 * Tapping a user opens a confirmation dialog, and confirming finishes the screen with that user as
 * the result, after copying the subject id into it.
 */
package cn.soldalix.architecture.course;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseTableRequest;
import cn.soldalix.groups.logic.transport.data.SubstitutionCourseUserResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collection;

@FragmentName("SelectSubstituteTeacherFragment")
public class SelectSubstituteTeacherFragment extends WithKVRecycleViewFragment<SubstitutionCourseUserResp.User> {

    /**
     * Set by startSelect under the same keys; all four values are passed to the substitute
     * request.
     */
    @SimpleAutowire("startDate")
    private String mStartDate;
    @SimpleAutowire("endDate")
    private String mEndDate;
    @SimpleAutowire("id")
    private String mId;
    /**
     * May be null; it is still copied into the chosen user's courseId on confirmation.
     */
    @SimpleAutowire("subject_id")
    private String mSubjectId;

    /**
     * Holds the last confirmation dialog; each item click builds a new one.
     */
    private AlertDialogExt dialogBuilder;

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // Substitute list response; the progress indicator is closed whatever the result.
            case 15877:
                hideProgressDialog();
                SubstitutionCourseUserResp ret = (SubstitutionCourseUserResp) response.getData();
                ArrayList<SubstitutionCourseUserResp.User> datas = ret.datas;
                if (Utility.isEmpty((Collection)datas)) {
                    // The empty state is refreshed first, then its view is shown and given the
                    // substitute-specific text.
                    refreshEmptyState();
                    View emptyView = getAdapter().getEmptyView();
                    ViewUtil.showIfHidden(emptyView.findViewById(R.id.empty_view));
                    ((TextView)(emptyView.findViewById(R.id.empty_text))).setText(R.string.substitute_teacher_empty_toast);
                } else {
                    getAdapter().setNewData(datas);
                }
                break;
                default:
                    super.handleResponse(response);
                    break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setTitleText(this, R.string.title_select_substitute_teacher);
        showProgress(R.string.loading_data);
        initHandler();
        new CourseTableRequest(getAppContext()).getSubstitutionUsers(getUserId(), mId, mStartDate, mEndDate, mSubjectId, new WeakRefResponseListener(this));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The item is read by position from the adapter's current data, which is the list set from
        // the response.
        SubstitutionCourseUserResp.User data = (SubstitutionCourseUserResp.User) (getAdapter().getData()).get(position);
        confirmSubstitute(data);
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    /**
     * Starts this screen for a result; with the given request code, the caller receives the chosen
     * user under select_course_substitution_user.
     */
    public static void startSelect(@NonNull Fragment fromFragment, int requestCode, String id, String startDate, String endDate, @Nullable String subjectId) {
        Intent intent = BaseFragment.createIntent(fromFragment.getActivity(), SelectSubstituteTeacherFragment.class);
        intent.putExtra("startDate", startDate);
        intent.putExtra("endDate", endDate);
        intent.putExtra("id", id);
        intent.putExtra("subject_id", subjectId);
        fromFragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void bindItem(@NonNull BaseRVHolderWrapper holderWrapper, SubstitutionCourseUserResp.User user) {
        super.bindItem(holderWrapper, user);
        // Only the name is shown; a null name shows as an empty label.
        holderWrapper.setText(R.id.key, StringUtils.emptyIfNull(user.name));
    }


    private void confirmSubstitute(final SubstitutionCourseUserResp.User user) {
        Context context = getActivity();
        dialogBuilder = UIAction.createCustomDialog(context);
        dialogBuilder.setMessageRes(R.string.take_course_confirm_msg);
        dialogBuilder.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The subject id is written onto the user object so the caller gets it
                        // back along with the choice.
                        user.courseId = mSubjectId;
                        Intent intent = new Intent();
                        intent.putExtra("select_course_substitution_user", user);
                        SelectSubstituteTeacherFragment.this.finishWithResult(intent);
                    }
                });
        // No listener on cancel: the dialog just closes and the list stays open.
        dialogBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
        dialogBuilder.show();
    }
}
