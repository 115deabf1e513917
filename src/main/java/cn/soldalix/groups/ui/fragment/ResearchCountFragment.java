/*
 * Shows one number for a group. When the view is created, it reads the group number and title from
 * the arguments, sets up the title bar and asks TeacherManager for the research count. The reply
 * to request 9746 puts the reply's message text into the count view. The back button is the only
 * click it handles.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The research count of a teacher's development archive (its row of type "7"): the count comes as
 * the message of the reply to request 9746.
 */
@FragmentName("ResearchCountFragment")
public class ResearchCountFragment extends BaseFragment {

    private String groupNumber;
    private TextView countText;

    public static Intent createIntent(Context context, String groupNumber, String title) {
        return NormalActivityUtil.createFragmentIntent(context, ResearchCountFragment.class)
                .putExtra("group_number", groupNumber).putExtra("title", title);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.research_count, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // With no arguments the group number stays null, and it is still passed to the request.
        groupNumber = args != null ? args.getString("group_number") : null;
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitleText(this, StringUtils.nullToEmpty(args != null ? args.getString("title") : null));
        countText = (TextView) view.findViewById(R.id.count);
        initHandler();
        new TeacherManager(getActivity().getApplicationContext()).loadResearchCount(groupNumber,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply that arrives after the fragment was detached is dropped before countText or
        // getActivity is used.
        if (!isAdded()) {
            return;
        }
        // Replies to other requests go to the base handling unchanged.
        if (response.getRequestInfo().getRequestId() != 9746) {
            super.handleResponse(response);
            return;
        }
        BaseResp2 resp = (BaseResp2) response.getData();
        // On a failed reply the count view keeps whatever it showed, and the server's message is
        // shown instead.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        // A null message shows as an empty count rather than the text null.
        countText.setText(StringUtils.nullToEmpty(resp.getMsg()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            finishSelf();
        }
    }
}
