/*
 * Loads the current user's bed for one publication and shows it as a single line of text. onCreate
 * takes the ids from the arguments, and onViewCreated finds the text view. onActivityCreated,
 * which runs after the view exists, enqueues the detail request tagged REQUEST_DETAIL.
 * handleResponse fills the text only for that tag and hands every other response to the base
 * class.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.api.DormitoryServer;
import cn.soldalix.groups.logic.transport.data.uc.dorm.DormDetail;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 宿舍信息
 * <p>
 * A freshman's bed in a dormitory selection ("publish_id"): the floor, room and bed that the
 * freshman holds (DormitoryServer.getDormitoryUserDetail).
 */
@FragmentName("DormitoryInfoFragment")
public class DormitoryInfoFragment extends BaseFragment {

    /**
     * Tags the detail request so handleResponse can tell its reply from others.
     */
    static final int REQUEST_DETAIL = 159774;

    protected String mPublishId;
    protected String mMsgId;
    protected TextView mContentView;

    public static Intent newIntent(Context context, String publishId, String buildingId, String msgId) {
        return BaseFragment.createIntent(context, DormitoryInfoFragment.class)
                .putExtra("publish_id", publishId)
                .putExtra("building_id", buildingId)
                .putExtra("msg_id", msgId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mPublishId = args.getString("publish_id");
            mMsgId = args.getString("msg_id");
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.info_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.dormitory_title);
        mContentView = (TextView) view.findViewById(R.id.content);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        MessageManager manager = MessageManager.getInstance(getAppContext());
        // Sent here rather than in onCreate, so mContentView is already set when the reply
        // arrives; a missing "publish_id" is passed on as null.
        manager.enqueueRequest(manager.createServer(DormitoryServer.class).getDormitoryUserDetail(mPublishId,
                getCurrentUserId()), REQUEST_DETAIL, null, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_DETAIL) {
            super.handleResponse(response);
            return;
        }
        DormDetail detail = (DormDetail) response.getData();
        // Any of three cases shows the error and leaves the text empty: no body, a code other than
        // 1, or no bed in the reply.
        if (detail == null || detail.getCode() != 1 || detail.getDetail() == null) {
            showResponseError(response);
            return;
        }
        DormDetail.DormBed bed = detail.getDetail();
        // Floor and room are joined without a space, then the bed follows after one space. For
        // example, floor "3F", room "301" and bed 2 give "3F301 " followed by bed_no_fmt formatted
        // with 2. Null names become empty.
        mContentView.setText(StringUtils.nullToEmpty(bed.getFloorName()) + StringUtils.nullToEmpty(bed.getDormName())
                + " " + getString(R.string.bed_no_fmt, bed.getBedNo()));
    }
}
