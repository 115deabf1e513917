package cn.soldalix.groups.extend.school.ui.applyjoin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.e.request.invite.UserProfile;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;

import java.util.ArrayList;

/**
 * Base of the join-request pages: the page shows getContentLayoutId, its submit button
 * (R.id.submit) calls onSubmit, the applicant is the signed-in user, and each reply goes to
 * refreshCourseViews.
 */
public abstract class ApplyJoinFragment extends BaseFragment {

    protected abstract int getContentLayoutId();

    protected abstract void onSubmit();

    @Override
    protected int getLayoutRes() {
        return getContentLayoutId();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            onSubmit();
        } else {
            super.onClick(v);
        }
    }

    /** The users the request is made for: the signed-in user. */
    protected ArrayList<UserProfile> getSelectedUsers() {
        UserInfo me = UserInfo.getInstance();
        UserProfile profile = new UserProfile();
        profile.setUserId(me.getUserId());
        profile.setName(me.getName());
        ArrayList<UserProfile> users = new ArrayList<UserProfile>(1);
        users.add(profile);
        return users;
    }

    @Override
    protected void handleResponse(Response response) {
        refreshCourseViews(response);
    }

    protected void refreshCourseViews(Response response) {
        super.handleResponse(response);
    }
}
