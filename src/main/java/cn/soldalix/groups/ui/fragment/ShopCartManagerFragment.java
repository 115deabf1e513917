/*
 * Reuses the cart screen as a delete mode. The overrides show disabled items, hide prices and the
 * right title button, and turn the footer into a delete button. When the footer action calls
 * placeOrder, every record in tempCartRecords is sent with status "d" and the current user id. A
 * successful response dismisses loading, asks for a fresh cart count and finishes with an empty
 * result intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CartCountService;
import cn.soldalix.groups.logic.transport.data.ShopDataResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/***
 * 购物车管理
 */
@FragmentName("ShopCartManagerFragment")
public class ShopCartManagerFragment extends ShopCartFragment {
    @Override
    protected int getFooterBackgroundRes() {
        return R.drawable.bg_del_btn;
    }

    @Override
    protected int getTitleRes() {
        return R.string.shop_car_manager_title;
    }

    @Override
    protected int getFooterTextRes() {
        return R.string.shop_cart_del;
    }

    @Override
    protected boolean isDisabledItemAllowed() {
        return true;
    }

    @Override
    protected boolean showPriceEnabled() {
        return false;
    }

    @Override
    protected boolean showTitleRight() {
        return false;
    }

    @Override
    protected boolean showDisabledItems() {
        return true;
    }

    @Override
    protected void placeOrder(ArrayList<Long> selectedData, ArrayList<ShopDataResp.CartRecord> tempCartRecords) {
        // The selected ids are checked only for emptiness; the records actually sent come from
        // tempCartRecords.
        if (selectedData == null || selectedData.isEmpty()) {
            showToastText(R.string.shop_please_select_good);
            return;
        }
        ShopDataResp data = new ShopDataResp();
        List<ShopDataResp.CartRecord> cartRecords2 = new ArrayList<>();
        // Each record is rebuilt with only its id, the user id and status "d", so no other cart
        // fields go with the request. The current user id must parse as a long.
        for (ShopDataResp.CartRecord temp : tempCartRecords) {
            ShopDataResp.CartRecord cartRecord = new ShopDataResp.CartRecord();
            cartRecord.setId(temp.getId());
            cartRecord.setUserId(Long.parseLong(getCurrentUserId()));
            cartRecord.setStatus("d");
            cartRecords2.add(cartRecord);
        }
        data.setCartRecords(cartRecords2);
        // 注册响应的处理函数
        initHandler();
        // The handler is registered just above, before the request, so the delete response reaches
        // handleResponse.
        showLoadingRes(R.string.submitting_data, false);
        new CartCountService(getActivity().getApplicationContext()).updateCartRecords(getCurrentUserId(), data, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses arriving after the fragment is detached are dropped so the activity is not
        // touched.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 8197:// 删除购物车
                dismissLoading();
                ShopDataResp data = (ShopDataResp) response.getData();
                // On failure the error is shown and the screen stays open.
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                // 更新购物车数量
                CartCountService service = new CartCountService(getActivity());
                // The cart count is requested again after a successful delete, and the caller then
                // gets an empty result intent.
                service.requestCartCount(getCurrentUserId(), "cart_count", true, new WeakRefResponseListener(this));
                finishWithResult(new Intent());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }
}
