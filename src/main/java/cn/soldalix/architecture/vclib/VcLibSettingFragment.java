/*
 * onViewCreated shows a loading dialog and asks for the group's classroom places. handleResponse
 * fills the list from the reply, and bindItem shows each place's name and value. A tap opens the
 * item setting page for that place, passing the group info, message type "1073" and the place as
 * JSON. That page is started for a result under the same code used to match the list reply.
 */
package cn.soldalix.architecture.vclib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.fragment.VcLibAppSettingItemFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * The in-class library's settings in a school: its classroom places, each opening the setting of
 * the place's bound address (VcLibAppSettingItemFragment).
 */
@FragmentName("VcLibSettingFragment")
public class VcLibSettingFragment extends WithKVRecycleViewFragment<CategoryResp.Category> {

    /**
     * Used both as the request id the list reply is matched on and as the request code for the
     * item page.
     */
    static final int REQUEST_PLACES = 1280;

    /**
     * Read back under group_id, group_number, grade_name and group_type. They stay null when there
     * are no arguments and are passed on unchanged to the query and the item page.
     */
    private String groupId;
    private String groupNumber;
    private String gradeName;
    private String groupType;

    public static Intent newIntent(Context context, String groupId, String groupNumber, String gradeName, String groupType) {
        Intent intent = NormalActivity.createIntent(context, VcLibSettingFragment.class);
        NormalActivity.putGroupInfo(intent, groupId, groupNumber, gradeName, groupType);
        // grade_name is also put directly, beside what putGroupInfo writes.
        return intent.putExtra("grade_name", gradeName);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            gradeName = args.getString("grade_name");
            groupType = args.getString("group_type");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.vc_lib_setting_title);
        showLoadingRes(R.string.loading_data, true);
        // The query is keyed by the current user, the group number and the group id; the loading
        // dialog stays up until handleResponse gets the reply.
        new CategoryRequest(getAppContext()).queryClassroomPlaceList(getCurrentUserId(), groupNumber, groupId,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies to other requests go to the base class untouched.
        if (response.getRequestInfo().getRequestId() != REQUEST_PLACES) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        CategoryResp resp = (CategoryResp) response.getData();
        if (resp != null && resp.getCode() == 1) {
            // Code 1 replaces the list with the reply's places. Any other code or a missing body
            // shows the error and leaves the list as it was.
            adapter.setNewData(resp.getDatas());
        } else {
            showResponseError(response);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, CategoryResp.Category item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
        holder.setText(R.id.value, StringUtils.nullToEmpty(item.getValue()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A position with no item returns without opening anything.
        CategoryResp.Category place = (CategoryResp.Category) adapter.getItem(position);
        if (place == null) {
            return;
        }
        Intent intent = NormalActivity.createIntent(getActivity(), VcLibAppSettingItemFragment.class);
        NormalActivity.putGroupInfo(intent, groupId, groupNumber, gradeName, groupType);
        intent.putExtra("grade_name", gradeName);
        // The item page gets the same group info as this page, the message type "1073", and the
        // tapped place as JSON under "text".
        intent.putExtra("message_type", "1073");
        intent.putExtra("text", place.toJson());
        startActivityForResult(intent, REQUEST_PLACES);
    }
}
