/*
 * Shows a school duty table for one area. onCreate reads the group name and area id from the
 * arguments, onViewCreated sets the title bar and finds the DutyTableView, and onActivityCreated
 * binds any cached table and then requests a fresh one. handleResponse binds the 5123 response to
 * the same view, replacing the cached content. The title bar's back button is the only click
 * handled.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SchoolDutyManager;
import cn.soldalix.groups.logic.transport.data.DutyTableResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.DutyTableView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 学校值班表
 */
@FragmentName("SchoolDutyTableFragment")
public class SchoolDutyTableFragment extends BaseFragment2 implements View.OnClickListener {

    private String groupName;
    private DutyTableView dutyTable;
    private String areaId;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.school_duty_talbe, container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 5123: {
                DutyTableResp resp = (DutyTableResp) response.getData();
                // The response is bound before its code is checked, so a null or failed response
                // still reaches the view before the error message is shown.
                dutyTable.bindDuties(this, null, resp);

                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
            }
            break;
            default:
                super.handleResponse(response);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        // The cache key depends on user and area id; the middle part is null.
        String key = SchoolDutyManager.buildCacheKey(userId, null, areaId);
        DutyTableResp cache = Utility.getContentFromCache(getActivity(), getCurrentUserId(), key, DutyTableResp.class);
        // Called even when nothing is cached, passing null to the view.
        dutyTable.bindDuties(this, null, cache);
        initHandler();
        new SchoolDutyManager(getActivity()).requestDutyTable(userId, areaId, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        // Clicks other than the back button do nothing.
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        areaId = bundle.getString("area_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitleText(this, R.string.school_duty_title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);

        // onActivityCreated uses dutyTable; this works because the fragment lifecycle runs
        // onViewCreated before onActivityCreated.
        dutyTable = (DutyTableView) view.findViewById(R.id.duty_table);
    }

}
