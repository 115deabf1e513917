/*
 * Requests the floors of selection mPublishId through DormitoryServer under REQUEST_FLOORS and
 * lists each floor's label and bed usage. A tap opens TeacherDormitoryFloorDetailFragment for that
 * floor. The floor's label, the publish id, the floor id and the msg id are carried forward
 * unchanged. The fields are filled from intent extras by @SimpleAutowire. newIntent must supply
 * them in field order, publish_id then msg_id.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.api.DormitoryServer;
import cn.soldalix.groups.logic.transport.data.uc.dorm.FloorList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

/**
 * 寝室情况
 * <p>
 * The floors of a dormitory selection ("publish_id"): each floor with its taken and total beds
 * (DormitoryServer.getDormitoryFloorInfos). Tapping a floor opens its rooms
 * (TeacherDormitoryFloorDetailFragment). The student's version picks a room from here.
 */
@FragmentName("TeacherDormitoryBuildingDetailFragment")
public class TeacherDormitoryBuildingDetailFragment extends SimpleAdapterFragment<FloorList.Floor> {

    /**
     * Tags the floor request so its reply can be told apart in handleResponse.
     */
    static final int REQUEST_FLOORS = 159771;

    @SimpleAutowire("publish_id")
    protected String mPublishId;
    @SimpleAutowire("msg_id")
    protected String mMsgId;

    /**
     * injectIntentExtras pairs values with keys by position: publishId goes under "publish_id" and
     * msgId under "msg_id". Swapping the arguments swaps the extras.
     */
    public static Intent newIntent(Context context, String publishId, String msgId) {
        Intent i = BaseFragment.createIntent(context, TeacherDormitoryBuildingDetailFragment.class);
        AutowireUtils.injectIntentExtras(i, TeacherDormitoryBuildingDetailFragment.class, publishId, msgId);
        return i;
    }

    /**
     * Overridable title, read once in onViewCreated.
     */
    protected int getTitleResId() {
        return R.string.dormitory_building_title;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(getTitleResId());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        MessageManager manager = MessageManager.getInstance(getAppContext());
        // Queued with REQUEST_FLOORS as its id; the reply arrives in handleResponse.
        manager.enqueueRequest(manager.createServer(DormitoryServer.class).getDormitoryFloorInfos(mPublishId),
                REQUEST_FLOORS, null, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Other replies are passed to the base class.
        if (response.getRequestInfo().getRequestId() != REQUEST_FLOORS) {
            super.handleResponse(response);
            return;
        }
        FloorList list = (FloorList) response.getData();
        // Only code 1 is success; otherwise the error is shown and the list stays unset.
        if (list == null || list.getCode() != 1) {
            showResponseError(response);
            return;
        }
        setData(list.getFloors());
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, FloorList.Floor item) {
        // Delegates to convert so a subclass can change the row alone.
        convert(holder, item);
    }

    /** A floor's row: its name and its taken and total beds. */
    protected void convert(BaseRVHolderWrapper helper, FloorList.Floor item) {
        // getName wins when it is not empty; otherwise getFloorName is used, with null turned into
        // an empty string. For example, name "" and floor name "3F" give "3F".
        helper.setText(R.id.key, StringUtils.isEmpty(item.getName()) ? StringUtils.nullToEmpty(item.getFloorName()) : item.getName());
        // Taken and total beds go into one format string, e.g. 12 taken and 20 total.
        helper.setText(R.id.value, getString(R.string.dormitory_beds_used_fmt, item.getUsedCount(), item.getBedCount()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        FloorList.Floor item = (FloorList.Floor) adapter.getItem(position);
        if (item == null) {
            return;
        }
        // The same label rule is used for the next page's subtitle, so the floor page shows the
        // name the user tapped.
        startActivity(TeacherDormitoryFloorDetailFragment.newIntent(getActivity(),
                StringUtils.isEmpty(item.getName()) ? StringUtils.nullToEmpty(item.getFloorName()) : item.getName(), mPublishId,
                item.getId(), mMsgId));
    }
}
