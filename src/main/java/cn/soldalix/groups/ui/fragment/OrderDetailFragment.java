/*
 * Loads one shop order by its id and fills a detail screen with it. onCreate reads the id.
 * onActivityCreated either closes the page when the id is missing or sends the request through
 * CartCountService. handleResponse recognises the reply by its request id and passes the first
 * order to showOrder, which is the only place the content area is made visible.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CartCountService;
import cn.soldalix.groups.logic.transport.data.ShopDataResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * One goods order ("order_id"), loaded from the shop: its state, amount, receiver and the goods
 * ordered.
 */
@FragmentName("OrderDetailFragment")
public class OrderDetailFragment extends BaseFragment2 implements View.OnClickListener {

    private String orderId;
    private View contentView;
    private TextView subjectView;
    private TextView statusView;
    private TextView amountView;
    private TextView receiverView;
    private TextView addressView;
    private TextView deliveryView;
    private LinearLayout goodsContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments leave orderId null, which onActivityCreated treats as nothing to show.
        orderId = args != null ? args.getString("order_id") : null;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.order_detail_title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        contentView = view.findViewById(R.id.order_content);
        subjectView = (TextView) view.findViewById(R.id.order_subject);
        statusView = (TextView) view.findViewById(R.id.order_status);
        amountView = (TextView) view.findViewById(R.id.order_amount);
        receiverView = (TextView) view.findViewById(R.id.order_receiver);
        addressView = (TextView) view.findViewById(R.id.order_address);
        deliveryView = (TextView) view.findViewById(R.id.order_delivery_no);
        goodsContainer = (LinearLayout) view.findViewById(R.id.order_goods);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Closes before any request is sent when there is no order id to ask for.
        if (StringUtils.isEmpty(orderId)) {
            finishSelf();
            return;
        }
        initHandler();
        showLoading(R.string.loading_data);
        new CartCountService(getAppContext()).requestOrder(getCurrentUserId(), orderId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Only replies with request id 8200 are handled here; all others go to the base class.
        if (response.getRequestInfo().getRequestId() != 8200) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        ShopDataResp resp = (ShopDataResp) response.getData();
        List<ShopDataResp.GoodsOrder2> orders = resp != null ? resp.getOrders() : null;
        // A missing body, a code other than 1, or an empty order list all count as failure. The
        // reply's message is shown and the content stays hidden.
        if (resp == null || resp.getCode() != 1 || orders == null || orders.isEmpty()) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        // Only the first order in the list is shown.
        showOrder(orders.get(0));
    }

    private void showOrder(ShopDataResp.GoodsOrder2 order) {
        contentView.setVisibility(View.VISIBLE);
        subjectView.setText(StringUtils.nullToEmpty(order.getSubject()));
        statusView.setText(StringUtils.nullToEmpty(order.getStatus()));
        // Without an amount the field is blanked rather than formatting null.
        amountView.setText(order.getAmount() != null ? getString(R.string.order_amount_fmt, order.getAmount()) : "");
        // Name and mobile are joined by one space, so a receiver with no mobile shows the name
        // followed by a trailing space.
        receiverView.setText(StringUtils.nullToEmpty(order.getReceiver()) + " " + StringUtils.nullToEmpty(order.getMobile()));
        addressView.setText(StringUtils.nullToEmpty(order.getAddress()));
        deliveryView.setText(StringUtils.nullToEmpty(order.getDeliveryNo()));
        // Cleared first, so a repeated reply does not duplicate goods rows.
        goodsContainer.removeAllViews();
        List<ShopDataResp.CartGoods> goods = order.getOrderGoods();
        // With no goods list the container stays empty.
        if (goods == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (ShopDataResp.CartGoods item : goods) {
            // Inflated against the container so its LinearLayout layout params apply, but not
            // attached until addView. A null count is shown as 0.
            View row = inflater.inflate(R.layout.generic_list_item, goodsContainer, false);
            ((TextView) row.findViewById(R.id.name)).setText(StringUtils.nullToEmpty(item.getGoodsName()));
            ((TextView) row.findViewById(R.id.value)).setText(getString(R.string.order_goods_count_fmt,
                    item.getCount() != null ? item.getCount() : 0));
            goodsContainer.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both back controls in the title bar behave like the system Back key.
        if (id == R.id.title_left_img_btn || id == R.id.title_left_btn) {
            getActivity().onBackPressed();
        }
    }
}
