/*
 * Requests the rooms of one floor, by publish id and floor id, under REQUEST_DORMS and lists each
 * room with its bed usage. A tap opens TeacherDormDetailFragment for that room, passing on the
 * combined floor and room label, the room id and the publish and msg ids. The fields are filled
 * from intent extras by @SimpleAutowire. Positional values must follow the field order: sub_title,
 * publish_id, floor_id, msg_id.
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
import cn.soldalix.groups.logic.transport.data.uc.dorm.DormList;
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
 * 宿舍信息
 * <p>
 * The rooms of one floor of a dormitory selection (DormitoryServer.getDorms by "publish_id" and
 * "floor_id"): each room with its taken and total beds, under the floor's name ("sub_title").
 * Tapping a room opens its beds (TeacherDormDetailFragment). The student's version picks a bed
 * from here.
 */
@FragmentName("TeacherDormitoryFloorDetailFragment")
public class TeacherDormitoryFloorDetailFragment extends SimpleAdapterFragment<DormList.Dorm> {

    /**
     * Tags the room request so handleResponse can recognise its reply.
     */
    static final int REQUEST_DORMS = 159772;

    @SimpleAutowire("sub_title")
    protected String mSubTitle;
    @SimpleAutowire("publish_id")
    protected String mPublishId;
    @SimpleAutowire("floor_id")
    protected String mFloorId;
    @SimpleAutowire("msg_id")
    protected String mMsgId;

    /**
     * Values are matched to keys by position, so subTitle, publishId, floorId and msgId must stay
     * in this order.
     */
    public static Intent newIntent(Context context, String subTitle, String publishId, String floorId, String msgId) {
        Intent intent = BaseFragment.createIntent(context, TeacherDormitoryFloorDetailFragment.class);
        AutowireUtils.injectIntentExtras(intent, TeacherDormitoryFloorDetailFragment.class, subTitle, publishId, floorId, msgId);
        return intent;
    }

    /**
     * Overridable title, read once in onViewCreated.
     */
    protected int getTitleResId() {
        return R.string.dormitory_floor_title;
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
        // Rooms are asked for by both publish id and floor id; the reply returns as REQUEST_DORMS.
        manager.enqueueRequest(manager.createServer(DormitoryServer.class).getDorms(mPublishId, mFloorId),
                REQUEST_DORMS, null, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Other replies go to the base class.
        if (response.getRequestInfo().getRequestId() != REQUEST_DORMS) {
            super.handleResponse(response);
            return;
        }
        DormList list = (DormList) response.getData();
        // Only code 1 is success; otherwise the error is shown and no rooms appear.
        if (list == null || list.getCode() != 1) {
            showResponseError(response);
            return;
        }
        setData(list.getDorms());
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, DormList.Dorm item) {
        // Delegates to convertItem so a subclass can change the row alone.
        convertItem(holder, item);
    }

    /** A room's row: the floor and room name, and its taken and total beds. */
    protected void convertItem(BaseRVHolderWrapper helper, DormList.Dorm item) {
        // The floor label and room name are joined with no separator, and null parts become empty;
        // for example "3F" and "301" give "3F301".
        helper.setText(R.id.key, StringUtils.nullToEmpty(mSubTitle) + StringUtils.nullToEmpty(item.getDormName()));
        // Room counts come from getUsed and getTotal, filled into the same format string the floor
        // page uses.
        helper.setText(R.id.value, getString(R.string.dormitory_beds_used_fmt, item.getUsed(), item.getTotal()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        DormList.Dorm item = (DormList.Dorm) adapter.getItem(position);
        if (item == null) {
            return;
        }
        // The bed page's intent is built here, with its values given in its own field order: the
        // joined label as sub_title, then the room id as a string under dorm_id, then publish_id
        // and msg_id.
        Intent intent = BaseFragment.createIntent(getActivity(), TeacherDormDetailFragment.class);
        AutowireUtils.injectIntentExtras(intent, TeacherDormDetailFragment.class, StringUtils.nullToEmpty(mSubTitle)
                + StringUtils.nullToEmpty(item.getDormName()), String.valueOf(item.getDormId()), mPublishId, mMsgId);
        startActivity(intent);
    }
}
