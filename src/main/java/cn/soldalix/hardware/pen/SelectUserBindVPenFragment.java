/*
 * Lists the users, returned for the current user, who hold at least one card that
 * CommUtils.isTypeEleven accepts. The list comes first from cached response 12038 and then from a
 * fresh request made in onActivityCreated. Tapping a user takes that user's first such card. With
 * a MAC address it connects the pen directly through PenConnector; otherwise it opens
 * ConnectVPENFragment for request code 502, and a RESULT_OK from there finishes this screen.
 * boundUsers is both the adapter's data and the list that click positions index into.
 */
package cn.soldalix.hardware.pen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BandRequestSender;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.hardware.pen.device.PenConnector;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定电子笔
 */
@FragmentName("SelectUserBindVPenFragment")
public class SelectUserBindVPenFragment extends SimpleAdapterFragment<GroupRelationInfo> {
    private BandRequestSender userListLoader;
    /**
     * Null until showUsers receives a non-empty user list, and rebuilt on each such call.
     */
    private List<GroupRelationInfo> boundUsers;

    /**
     * The cache is keyed by the request id as text, 12038, so a list saved from an earlier
     * response shows before the network reply arrives.
     */
    @Override
    protected void initData() {
        super.initData();
        // 请求缓存数据
        UserBaseInfoResp data = getCacheData(UserBaseInfoResp.class, Integer.toString(12038));
        if (data != null) {
            // 显示
            showUsers(data);
        }
    }

    /**
     * Only request 12038 is handled, and nothing is passed to the superclass. A reply after the
     * fragment is detached is dropped.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 12038) {
            hideProgressDialog();
            UserBaseInfoResp data = (UserBaseInfoResp) response.getData();
            showUsers(data);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initHandler runs before the request is sent, and the loading indicator stays until
        // handleResponse hides it.
        initHandler();
        userListLoader = new BandRequestSender(getAppContext());
        showLoading(R.string.loading_data);
        userListLoader.searchBindUsers(getUserId(), new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result goes to the superclass unchanged. An OK result for request 502, the
        // bind screen, finishes this screen with an empty result intent.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // 绑定电子笔返回
            case 502: {
                Intent intent = new Intent();
                finishWithResult(intent);
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Only the first card accepted by isTypeEleven is used, because the loop breaks after it
        // whichever branch ran. A user without cards does nothing.
        GroupRelationInfo groupRelationInfo = boundUsers.get(position);
        List<BandRequest.BindResult> cards = groupRelationInfo.cards;
        if (Utility.isCollectionEmpty(cards)) {
            return;
        }
        for (BandRequest.BindResult bindResult : cards) {
            if (CommUtils.isTypeEleven(bindResult.cardType)) {
                if (StringUtils.isNotEmpty(bindResult.macAddress)) {
                    // 蓝牙直连
                    BleDevice bleDevice = new BleDevice();
                    bleDevice.mac = bindResult.macAddress;
                    bleDevice.userId = String.valueOf(bindResult.userId);
                    // Direct connection keeps this screen open; only the ConnectVPENFragment
                    // branch can close it, through onActivityResult.
                    PenConnector.getInstance().connect(bleDevice);

                } else { // 走接口
                    Intent intent = ConnectVPENFragment.newIntent(getActivity(), bindResult.schoolId,
                            String.valueOf(bindResult.userId), false);
                    startActivityForResult(intent, 502);
                }
                break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.vpen_item_text);
    }

    public static void start(Context context) {
        Intent intent = BaseFragment.createIntent(context, SelectUserBindVPenFragment.class);
        context.startActivity(intent);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper vh, GroupRelationInfo resultItem) {
        // The content text is cleared first, so a reused holder does not keep a previous user's
        // school name.
        ImageView imageView = vh.getView(R.id.icon);
        ImageLoader.loadAvatar(getActivity(), resultItem.getAvatar(), imageView);
        vh.setText(R.id.title, resultItem.getName());
        vh.setText(R.id.content, "");
        List<BandRequest.BindResult> cards = resultItem.cards;
        if (Utility.isCollectionNotEmpty(cards)) {
            for (BandRequest.BindResult bindResult : cards) {
                // Here the card type is compared with the string "11" directly. The first match
                // sets the school name and shows the card id, or the bind prompt when the id is
                // null, then returns.
                if (!"11".equals(bindResult.cardType)) {
                    continue;
                }
                String macAddress = bindResult.cardId;
                vh.setText(R.id.content, StringUtils.nullToEmpty(bindResult.schoolName));
                vh.setText(R.id.mac, macAddress == null ? getString(R.string.band_touch_to_bind) : macAddress);
                return;
            }
        } else {
            // Users with no cards show the bind prompt.
            vh.setText(R.id.mac, getString(R.string.band_touch_to_bind));
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.select_ble_user;
    }

    /**
     * An empty user list returns without touching the adapter, so any list already shown stays.
     * Each user is added once, because the inner loop breaks at the first card accepted by
     * isTypeEleven.
     */
    private void showUsers(UserBaseInfoResp data) {
        List<GroupRelationInfo> users = data.users;
        if (Utility.isCollectionEmpty(users)) {
            return;
        }
        boundUsers = new ArrayList<>();
        for (GroupRelationInfo u : users) {
            if (Utility.isCollectionNotEmpty(u.cards)) {
                for (BandRequest.BindResult bindResult : u.cards) {
                    if (CommUtils.isTypeEleven(bindResult.cardType)) {
                        boundUsers.add(u);
                        break;
                    }
                }
            }
        }
        adapter.setNewData(boundUsers);
    }
}
