/*
 * Submits a new school through EditSingleTextFragment's single text field. createIntent fills the
 * extras that the base screen reads. returnText receives the confirmed text and sends it through
 * GroupManager. handleResponse then finishes with that text once request 373 succeeds.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.SchoolInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * Creates a school that the school search did not find: the user confirms its name, which is
 * sent as a new school (request 373). On success the screen closes with the name in "text".
 */
@FragmentName("ClassTreeCreateSchoolFragment")
public class ClassTreeCreateSchoolFragment extends EditSingleTextFragment {

    /**
     * Set in returnText before the request goes out, and read back in handleResponse for the
     * result intent, which does not take the name from the response.
     */
    private String schoolName;

    public static Intent createIntent(Context context, String schoolName) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, ClassTreeCreateSchoolFragment.class);
        intent.putExtra("title", context.getString(R.string.class_tree_create_school_title));
        // Prefills the field with the name the search used, so the user starts from it and
        // confirms or corrects it.
        intent.putExtra("text", schoolName);
        intent.putExtra("hint_text", context.getString(R.string.class_tree_create_school_hint));
        // The hint string is also passed under empty_text_toast_res_id, so the same text serves as
        // the empty-entry message.
        intent.putExtra("empty_text_toast_res_id", R.string.class_tree_create_school_hint);
        return intent;
    }

    @Override
    protected void returnText(String text) {
        schoolName = text;
        SchoolInfo school = new SchoolInfo();
        school.setName(text);
        initHandler();
        showLoadingRes(R.string.submitting_data, false);
        new GroupManager(getAppContext()).addSchool(school, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // A response that arrives after the fragment has left its activity is dropped, since
        // getActivity and finishWithResult both need an attached fragment.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() == 373) {
            dismissLoading();
            BaseResp2 resp = (BaseResp2) response.getData();
            // A null body or any code other than 1 counts as failure. The server's message is
            // shown and the screen stays open for another try.
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("text", schoolName);
            finishWithResult(intent);
        } else {
            // Any other request id goes to the base class unchanged.
            super.handleResponse(response);
        }
    }
}
