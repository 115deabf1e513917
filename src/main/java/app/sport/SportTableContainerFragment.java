/*
 * Builds a tabbed screen with one tab per user returned by a request sent when the activity is
 * created. Each tab holds a ReportFragment that loads a sport data HTML5 page for that user. Tabs
 * and fragments are built from the same list in the same order, so tab i shows the page of user i.
 */
package app.sport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.architecture.reports.ReportFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BandRequestSender;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.TabsResp;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.CollectionUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SportTableContainerFragment")
public class SportTableContainerFragment extends AbstractMutilTabVpFragment {
    public static Intent createIntent(Context context) {
        return BaseFragment.createIntent(context, SportTableContainerFragment.class);
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request id 12037 is handled here; any other reply goes to the base class.
        if (response.getRequestInfo().getRequestId() != 12037) {
            super.handleResponse(response);
            return;
        }
        UserBaseInfoResp userBaseInfoResp = (UserBaseInfoResp) response.getData();
        List<GroupRelationInfo> userList = userBaseInfoResp.users;
        // An empty or missing user list leaves the screen without tabs or pages.
        if (Utility.isCollectionEmpty(userList)) {
            return;
        }
        List<TabsResp.TabInfo.TempletInfo> tabsList = new ArrayList<>();
        for (GroupRelationInfo user : userList) {
            // Each user becomes a tab named after the user, with the numeric id converted to text
            // as the tab id.
            TabsResp.TabInfo.TempletInfo t = new TabsResp.TabInfo.TempletInfo();
            t.name = user.name;
            t.id = String.valueOf(user.id);
            tabsList.add(t);
        }
        // Tabs are shown before the pages, and the fragment list is filled in tab order so the
        // indexes line up.
        showTabs(tabsList);
        List<Fragment> fragments = CollectionUtils.newList(tabsList.size());
        for (TabsResp.TabInfo.TempletInfo tab : tabsList) {
            Bundle arguments = new Bundle();
            // The format arguments are the tab id, then "0" for point and "0" for isArrow, and the
            // same id is appended again as a userId parameter. For user 42 the URL ends in
            // "/vbracelet/42?&point=0&isArrow=0&userId=42".
            String urlFormat = ApiUrls.formatApiUrl("/html5/pages/1218/vbracelet/%1$s?&point=%2$s&isArrow=%3$s",
                    tab.id, "0", "0");
            StringBuilder str = new StringBuilder(urlFormat);
            str.append("&").append("userId").append("=").append(tab.id);
            arguments.putString("extra_url", str.toString());
            // Every page gets the same sport data title, no header, and the from_user_center flag
            // set.
            arguments.putString("page_title", getString(R.string.sport_data));
            arguments.putBoolean("need_header", false);
            arguments.putBoolean("from_user_center", true);
            Fragment fragment = new ReportFragment();
            fragment.setArguments(arguments);
            fragments.add(fragment);
        }
        showFragments(fragments);
    }

    @Override
    protected void setupViews() {
        showTitle(R.string.sport);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initHandler runs before the request so its reply can reach handleResponse.
        initHandler();

        BandRequestSender m = new BandRequestSender(getActivity().getApplicationContext());
        m.sendRequest(getCurrentUserId(), "1213", (Response.ResponseListener) new WeakRefResponseListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the view with id ll for this screen.
        view.findViewById(R.id.ll).setVisibility(View.GONE);
    }
}
