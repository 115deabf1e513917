/*
 * Fetches the beds of room mDormId through DormitoryServer, queued on MessageManager under
 * REQUEST_BEDS. Each bed is shown with its number and occupant. The fields are filled by
 * @SimpleAutowire from intent extras under their keys; TeacherDormitoryFloorDetailFragment
 * supplies the values in the order sub_title, dorm_id, publish_id, msg_id. getTitleResId and
 * convertItem are the points a subclass overrides to change the title or the row.
 */
package cn.soldalix.architecture.welcome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.api.DormitoryServer;
import cn.soldalix.groups.logic.transport.data.uc.dorm.BedInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import com.soldalix.SimpleAutowire;

/**
 * 宿舍信息
 * <p>
 * The beds of one room ("dorm_id", DormitoryServer.getBeds) of a dormitory selection
 * ("publish_id"), under the floor and room name ("sub_title"): each bed with the student who took
 * it. The student's version picks a free bed here.
 */
@FragmentName("TeacherDormDetailFragment")
public class TeacherDormDetailFragment extends SimpleAdapterFragment<BedInfo.Bed> {

    /**
     * Tags the bed request so handleResponse can pick out its reply; it differs from
     * REQUEST_FLOORS (159771) and REQUEST_DORMS (159772) on the building and floor pages.
     */
    static final int REQUEST_BEDS = 159773;

    @SimpleAutowire("sub_title")
    protected String mSubTitle;
    @SimpleAutowire("dorm_id")
    protected String mDormId;
    @SimpleAutowire("publish_id")
    protected String mPublishId;
    @SimpleAutowire("msg_id")
    protected String mMsgId;

    /**
     * Overridable title, read once in onViewCreated.
     */
    protected int getTitleResId() {
        return R.string.dormitory_title;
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
        // The call is queued with REQUEST_BEDS as its id, so the reply reaches handleResponse
        // through the listener.
        manager.enqueueRequest(manager.createServer(DormitoryServer.class).getBeds(mDormId),
                REQUEST_BEDS, null, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Other replies go to the base class.
        if (response.getRequestInfo().getRequestId() != REQUEST_BEDS) {
            super.handleResponse(response);
            return;
        }
        BedInfo info = (BedInfo) response.getData();
        // Only code 1 counts; otherwise the error is shown and no rows appear.
        if (info == null || info.getCode() != 1) {
            showResponseError(response);
            return;
        }
        setData(info.getBeds());
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, BedInfo.Bed item) {
        // Rows are delegated to convertItem, so a subclass can change a row without overriding
        // bindItem.
        convertItem(holder, item);
    }

    /** A bed's row: its number and the student who took it. */
    public void convertItem(BaseRVHolderWrapper helper, BedInfo.Bed item) {
        // The bed number is filled into bed_no_fmt. A bed with no user name shows a blank value.
        helper.setText(R.id.key, getString(R.string.bed_no_fmt, item.getBedNo()));
        helper.setText(R.id.value, StringUtils.nullToEmpty(item.getUserName()));
    }
}
