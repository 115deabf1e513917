/*
 * Once the view exists it shows a loading indicator and asks DormitoryManager for the users of the
 * group in GroupSession on behalf of the current user. The reply carrying request id 36869 is
 * unpacked in handleResponse to fill the list, and any other reply goes to the base class.
 * bindItem shows each relation's name as the key and its floor and place as the value.
 */
package cn.soldalix.architecture.dormitory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormitoryManager;
import cn.soldalix.groups.logic.transport.data.DormitoryResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The students of the current class with the dormitory each lives in (building, floor, room).
 */
@FragmentName("DormitoryClassListFragment")
public class DormitoryClassListFragment extends WithKVRecycleViewFragment<DormitoryResp.DormitoryRelation> {

    /**
     * Matched against the reply's request id in handleResponse.
     */
    static final int REQUEST_CLASS_USERS = 36869;

    public static Intent newIntent(Context context) {
        return NormalActivity.createIntent(context, DormitoryClassListFragment.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.dormitory_title);
        showLoadingRes(R.string.loading_data, true);
        DormitoryManager.getInstance(getAppContext()).getUsersListInClass(getCurrentUserId(),
                GroupSession.getGroupNumber(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_CLASS_USERS) {
            super.handleResponse(response);
            return;
        }
        // The indicator is dismissed on success and on failure alike.
        dismissLoading();
        DormitoryResp resp = (DormitoryResp) response.getData();
        if (resp != null && resp.getCode() == 1) {
            // Replaces any rows shown before.
            adapter.setNewData(resp.dormitoryUserRelations);
        } else {
            showResponseError(response);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, DormitoryResp.DormitoryRelation item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.name));
        // With floorName "3F" and placeName "301" the value is "3F 301"; without a floor it is
        // "301"; with only a floor the trim drops the trailing space, giving "3F".
        StringBuilder place = new StringBuilder();
        if (!StringUtils.isEmpty(item.floorName)) {
            place.append(item.floorName).append(' ');
        }
        place.append(StringUtils.nullToEmpty(item.placeName));
        holder.setText(R.id.value, place.toString().trim());
    }
}
