/*
 * Shows the goods from the argument JSON as an order confirmation page, lets the user pick a
 * delivery address, submits the order and then takes payment. onCreate parses the arguments,
 * onViewCreated binds views and registers a local pay-result receiver, and onActivityCreated
 * renders one row per cart record, the total price and a cached address before requesting a fresh
 * one. The footer button builds a single GoodsOrder2 from the shown price, address and records and
 * submits it; a response carrying the new order id opens the pay dialog, and choosing the pay item
 * requests pay info and starts the wx payment. The pay-result broadcast reaches handleMessage
 * through a Handler, which toasts the outcome and opens the order list; dismissing the dialog
 * before paying opens the order list too.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CardService;
import cn.soldalix.groups.logic.CartCountService;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.CardResp;
import cn.soldalix.groups.logic.transport.data.ChargeResp;
import cn.soldalix.groups.logic.transport.data.ShopDataResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.ShopCartInfoView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@FragmentName("GoodsOrderFragment")
public class GoodsOrderFragment extends BaseFragment2 implements View.OnClickListener, OptionsDialog.OnItemSelectedListener, OptionsDialog.OnDismissCallback, Handler.Callback {
    /**
     * Records from orderData, kept only after onActivityCreated finds the list non-empty; the
     * footer button reads them to build the order.
     */
    private List<ShopDataResp.CartRecord> cartItems;
    private LinearLayout cartContainer;
    private TextView priceView;
    private View emptyAddressView;
    private View addressItemView;
    private TextView receiverNameView;
    private TextView receiverAddressView;
    private CartCountService orderLogic;
    /**
     * Set only by showAddress to the first address of a response; the footer button refuses to
     * submit while it is null.
     */
    private ShopDataResp.DeliveryAddress selectedAddress;
    /**
     * Id of the submitted order, taken from the first order of the submit response and passed to
     * requestPayInfo.
     */
    private long orderId;
    /**
     * Parsed in onCreate from the "text" argument; when it is null, onActivityCreated finishes the
     * page.
     */
    private ShopDataResp orderData;
    /**
     * Registered at most once per view through registerPayResultReceiver and released in
     * onDestroyView.
     */
    private UIAction.PayResultReceiver payResultReceiver;
    /**
     * Becomes true once startPay runs, so onDismissed no longer jumps to the order list when the
     * pay dialog closes.
     */
    private boolean payStarted = false;
    /**
     * Built lazily by showPayDialog and dropped in onDestroyView, so its title keeps the price
     * that was shown when it was first created.
     */
    private OptionsDialog payTypeDialog;
    /**
     * Compared with the request key of responses in handleResponse; responses carrying another key
     * are ignored.
     */
    private int pendingRequestKey;

    /**
     * Flags the unfinished-order red dot for the current user, opens the order list and closes
     * this page with an empty result; used after a pay result and when the pay dialog is dismissed
     * unpaid.
     */
    private void openOrderListAndFinish() {
        CartCountService cartCountService = new CartCountService(getActivity().getApplicationContext());
        cartCountService.markRedDot(getCurrentUserId(), "un_finshed_order_redot", true, new WeakRefResponseListener(this));
        startActivity(NormalActivity.createOrderListIntent(getActivity()));
        finishWithResult(new Intent());
    }

    /**
     * Creates the service on first use from the application context and reuses it for the address
     * refresh and the order submission.
     */
    private CartCountService getOrderLogic() {
        if (orderLogic == null) {
            orderLogic = new CartCountService(getActivity().getApplicationContext());
        }
        return orderLogic;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.goods_order, container, false);
    }

    /**
     * The null check keeps a second call from registering another receiver; the value 1 given to
     * PayResultReceiver is the same message code handleMessage switches on.
     */
    private void registerPayResultReceiver() {
        if (payResultReceiver == null) {
            payResultReceiver = new UIAction.PayResultReceiver(this, new Handler(this), 1);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.soldalix.school.action.PAY_RESULT");
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(payResultReceiver, intentFilter);
        }
    }

    /**
     * Builds the dialog once, with the amount from priceView in its title and options 1 (pay) and
     * 3 (cancel), then shows it; later calls only show the existing dialog.
     */
    private synchronized void showPayDialog() {
        if (payTypeDialog == null) {
            payTypeDialog = new OptionsDialog(getActivity());
            payTypeDialog.setOnItemSelectedListener(this);
            payTypeDialog.setOnDismissCallback(this);
            payTypeDialog.setTitle(getString(R.string.shop_order_amount, priceView.getText().toString()));
            payTypeDialog.setTitleVisible(true);
            payTypeDialog.addItem(1, R.string.confirm_select_greeting_card_weixin_pay);
            payTypeDialog.addItem(3, R.string.cancel);
        }
        payTypeDialog.show();
    }

    /**
     * Nulling the field lets registerPayResultReceiver register again if the view is recreated.
     */
    private void unregisterPayResultReceiver() {
        if (payResultReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
    }

    /**
     * Shows a loading message and requests pay info for orderId with the "wx" channel; setting
     * payStarted keeps the later dialog dismissal from finishing the page.
     */
    private synchronized void startPay(String type) {
        initHandler();
        showLoadingRes(R.string.please_wait, false);
        new CardService(getActivity().getApplicationContext()).requestPayInfo(orderId, "wx", getCurrentUserId(), "pay_info", false, new WeakRefResponseListener(this));
        payStarted = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Leaves the page when there is nothing to order, whether parsing failed in onCreate or
        // the record list is missing or empty.
        List<ShopDataResp.CartRecord> list = orderData == null ? null : orderData.getCartRecords();
        if (list == null || list.isEmpty()) {
            finishSelf();
            return;
        }
        cartItems = list;
        // Needs priceView, which onViewCreated binds before this callback runs.
        updateTotalPrice(cartItems);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int size = list.size();
        int i = 0;
        for (ShopDataResp.CartRecord orderGoods : list) {
            // Only the last record gets the background without a divider; with 3 records, indices
            // 0 and 1 get dividers and index 2 does not.
            addCartItemView(orderGoods, inflater, i == size - 1);
            ++i;
        }
        final String uid = getCurrentUserId();
        String addressKey = CartCountService.buildDeliveryInfoKey(uid, "delivery_info", null, null);
        // A cached address response with code 1 is shown at once, so an address appears before the
        // network refresh below answers.
        ShopDataResp resp = Utility.getContentFromCache(getActivity(), uid, addressKey, ShopDataResp.class);
        if (resp != null && resp.getCode() == 1) {
            showAddress(resp);
        }
        initHandler();
        getOrderLogic().refreshDeliveryInfo(uid, "delivery_info", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Skips results that arrive after the fragment is detached, since showAddress touches
        // views.
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Result from the address list started in onClick with request code 1; it returns
            // ShopDataResp JSON under "text", and only a response with code 1 is shown.
            case 1:
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                ShopDataResp resp = ShopDataResp.parseJson(text);
                if (resp == null || resp.getCode() != 1) {
                    return;
                }
                showAddress(resp);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    /**
     * Shows only the first address of the response; a null first entry or an empty or missing list
     * shows the empty-address item instead and leaves selectedAddress as it was.
     */
    private void showAddress(ShopDataResp resp) {
        List<ShopDataResp.DeliveryAddress> addressList = resp.getAddresses();
        if (addressList != null && !addressList.isEmpty()) {
            ShopDataResp.DeliveryAddress address = addressList.get(0);
            if (address == null) {//无收货地址
                emptyAddressView.setVisibility(View.VISIBLE);
                addressItemView.setVisibility(View.GONE);
            } else {
                emptyAddressView.setVisibility(View.GONE);
                addressItemView.setVisibility(View.VISIBLE);
                // Receiver and mobile are joined by two spaces, while area and address are joined
                // with no separator; null parts become empty strings.
                String nameStr = StringUtils.emptyIfNull(address.getReceiver()) + "  " + StringUtils.emptyIfNull(address.getMobile());
                receiverNameView.setText(nameStr);
                String addrStr = StringUtils.emptyIfNull(address.getArea()) + StringUtils.emptyIfNull(address.getAddress());
                receiverAddressView.setText(addrStr);
                this.selectedAddress = address;
            }
        } else {//无收货地址
            emptyAddressView.setVisibility(View.VISIBLE);
            addressItemView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Ignores messages once the fragment is detached.
        if (!isAdded()) {
            return false;
        }

        switch (msg.what) {
            // Pay result: per the toasts, errorCode "0" is success, "-1" failure and "-2" cancel;
            // any other code shows no toast, and every case still opens the order list and
            // finishes.
            case 1:
                Intent intent = (Intent) msg.obj;
                if (intent == null) {
                    return false;
                }
                String errCode = intent.getStringExtra("errorCode");
                if ("-1".equals(errCode)) {
                    showToast(getString(R.string.confirm_select_greeting_card_pay_failed));
                } else if ("0".equals(errCode)) {
                    showToast(getString(R.string.confirm_select_greeting_card_pay_ok));
                } else if ("-2".equals(errCode)) {
                    showToast(getString(R.string.confirm_select_greeting_card_pay_cancelled));
                }
                openOrderListAndFinish();
                break;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.shop_confirm_buy);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);

        cartContainer = (LinearLayout) view.findViewById(R.id.root_view);

        view.findViewById(R.id.receiver_item).setOnClickListener(this);
        emptyAddressView = view.findViewById(R.id.receiver_empty_item);
        emptyAddressView.setOnClickListener(this);
        addressItemView = view.findViewById(R.id.address_item);

        receiverNameView = (TextView) view.findViewById(R.id.receiver_name);
        receiverAddressView = (TextView) view.findViewById(R.id.receiver_address);
        priceView = (TextView) view.findViewById(R.id.price);

        view.findViewById(R.id.footer_btn).setOnClickListener(this);

        // Registering here pairs it with unregisterPayResultReceiver in onDestroyView, so each
        // view lifetime holds at most one receiver.
        registerPayResultReceiver();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            // All three address views open the address list; its result returns to
            // onActivityResult under request code 1.
            case R.id.receiver_item:
            case R.id.receiver_empty_item:
            case R.id.address_item:
                intent = NormalActivity.createAddressListIntent(getActivity());
                startActivityForResult(intent, 1);
                break;
            // Submission needs at least one record and a selected address; each failing check
            // shows a toast and stops.
            case R.id.footer_btn:
                List<ShopDataResp.CartRecord> goodsOrderList = cartItems;
                if (goodsOrderList == null || goodsOrderList.isEmpty()) {
                    showToastText(R.string.shop_please_select_good);
                    return;
                }
                ShopDataResp.DeliveryAddress address = selectedAddress;
                if (address == null) {
                    showToastText(R.string.shop_receiver_address_empty);
                    return;
                }
                List<ShopDataResp.GoodsOrder2> orders = new ArrayList<>();
                ShopDataResp.GoodsOrder2 order = new ShopDataResp.GoodsOrder2();
                // The amount is parsed back from the displayed total, e.g. "9.9" becomes 9.9, and
                // the address text is the area plus address written by showAddress.
                order.setAmount(Double.parseDouble(priceView.getText().toString().trim()));
                order.setAddress(receiverAddressView.getText().toString().trim());
                order.setReceiver(address.getReceiver());
                order.setMobile(address.getMobile());
                // The current user id must parse as a long.
                order.setUserId(Long.parseLong(getCurrentUserId()));

                List<ShopDataResp.CartGoods> orderGoods = new ArrayList<>();
                for (ShopDataResp.CartRecord record : goodsOrderList) {
                    ShopDataResp.CartGoods goods = new ShopDataResp.CartGoods();
                    orderGoods.add(goods);
                    goods.setGoodsId(record.getGoodsId());
                    // A record without an id is sent without a cart record id.
                    if (record.getId() != null) {
                        goods.setCartRecordId(record.getId());
                    }
                    goods.setGoodsName(record.getGoodsName());
                    goods.setGoodsLogo(record.getGoodsLogo());
                    goods.setCount(record.getCount());
                    goods.setGoodsPrice(record.getGoodsPrice());
                    List<ShopDataResp.CartStyle> cartStyles = new ArrayList<>();
                    List<ShopDataResp.StyleOption> options = record.getStyles();
                    // Styles are attached only when the record has at least one; otherwise the
                    // goods carry no style list.
                    if (options != null && !options.isEmpty()) {
                        for (ShopDataResp.StyleOption option : options) {
                            ShopDataResp.CartStyle cartStyle = new ShopDataResp.CartStyle();
                            cartStyles.add(cartStyle);
                            cartStyle.setStyleId(option.getStyleId());
                            cartStyle.setStyleName(option.getStyleName());
                        }
                        goods.setStyles(cartStyles);
                    }
                }
                if (orderGoods.isEmpty()) {
                    return;
                }
                order.setOrderGoods(orderGoods);
                orders.add(order);
                // The list holding exactly one order is wrapped in a ShopDataResp and sent to
                // submitOrder for the current user.
                ShopDataResp resp = new ShopDataResp();
                resp.setOrders(orders);
                initHandler();
                showLoadingRes(R.string.submitting_data, false);
                CartCountService countService = getOrderLogic();
                countService.submitOrder(getCurrentUserId(), resp, new WeakRefResponseListener(this));
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        String text = data.getString("text");
        // Without the "text" argument, or when it does not parse, the page finishes;
        // onActivityCreated then sees a null orderData and returns early.
        if (StringUtils.isEmpty(text)) {
            finishSelf();
            return;
        }
        orderData = ShopDataResp.parseJson(text);
        if (orderData == null) {
            finishSelf();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterPayResultReceiver();
        // Clearing and dropping the dialog makes the next view build a fresh one with the current
        // price.
        if (payTypeDialog != null) {
            payTypeDialog.clearItems();
            payTypeDialog = null;
        }
    }

    /**
     * Inflates one shop_cart_view row for the record and appends it to cartContainer; end selects
     * the background without a divider.
     */
    private void addCartItemView(ShopDataResp.CartRecord orderGoods, LayoutInflater inflater, boolean end) {
        View container = inflater.inflate(R.layout.shop_cart_view, cartContainer, false);
        ShopCartInfoView cartInfoView = (ShopCartInfoView) container.findViewById(R.id.shop_cart_view);
        cartInfoView.setCartInfo(orderGoods);
        if (end) {
            UIAction.setBackgroundResourceKeepPadding(cartInfoView, R.drawable.bg_pref_item_divider_none);
        } else {
            UIAction.setBackgroundResourceKeepPadding(cartInfoView, R.drawable.bg_pref_item_divider);
        }
        cartContainer.addView(container);
    }

    /**
     * Sums price times count with BigDecimal, a null price or count counting as 0; for 2.5 x 3 and
     * 1.2 x 2 the text becomes 7.5 + 2.4 = "9.9". A null or empty list shows "0".
     */
    protected void updateTotalPrice(List<ShopDataResp.CartRecord> goodsOrderList) {
        if (goodsOrderList == null || goodsOrderList.isEmpty()) {
            priceView.setText("0");
            return;
        }
        BigDecimal total = BigDecimal.ZERO;
        for (ShopDataResp.CartRecord record : goodsOrderList) {
            total = total.add(BigDecimal.valueOf(record.getGoodsPrice() == null ? 0 : record.getGoodsPrice()).multiply(BigDecimal.valueOf(record.getCount() == null ? 0 : record.getCount())));
        }
        priceView.setText(total.toPlainString());
    }

    @Override
    protected void handleResponse(Response response) {
        // Drops responses after detach, because every branch updates views or starts activities.
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            // Expects a ShopDataResp; a code other than 1 shows the response message, and the
            // first order's id, when present, becomes orderId and opens the pay dialog.
            case 8199: {
                ShopDataResp resp = (ShopDataResp) response.getData();
                dismissLoading();

                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                List<ShopDataResp.GoodsOrder2> orderData = resp.getOrders();
                if (orderData == null || orderData.isEmpty()) {
                    return;
                }
                ShopDataResp.GoodsOrder2 order = orderData.get(0);
                if (order == null || order.getId() == null) {
                    return;
                }
                orderId = order.getId();
                showPayDialog();
                break;
            }
            // Acts only on responses whose request key equals pendingRequestKey; a failed charge,
            // or one lacking a credential field, dismisses loading and shows the response message.
            case 1054: {
                if (((MessageManager.MessageParams) request.getData()).getRequestKey() != pendingRequestKey) {
                    return;
                }
                ChargeResp resp = (ChargeResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    dismissLoading();
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                JsonObject charge = resp.getCharge();
                if (charge == null || !charge.has("credential")) {
                    dismissLoading();
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            // On code 1 the wx pay info is handed to CardService.startWxPay; otherwise the
            // response message is shown.
            case 9473: {
                dismissLoading();
                CardResp cardResp = (CardResp) response.getData();
                if (cardResp != null && cardResp.getCode() == 1) {
                    CardResp.WxPayInfo payInfo = cardResp.getWx();
                    CardService.startWxPay(getActivity(), payInfo);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            // A ShopDataResp with code 1 goes to showAddress; any other response shows its
            // message.
            case 8194:{
                ShopDataResp resp = (ShopDataResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                showAddress(resp);
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onItemSelected(OptionsDialog fragment, OptionsDialog.OptionItem item) {
        // Only the dialog built by showPayDialog is handled; item 1 starts payment, and item 3
        // (cancel) matches no case.
        if (payTypeDialog == fragment) {
            switch (item.getId()) {
                case 1:
                    startPay("wx");
                    break;
                case 2:
                    startPay("alipay");
                    break;
            }
        }
    }

    @Override
    public void onDismissed(OptionsDialog fragment) {
        // The order was already submitted before the dialog appeared, so closing it without
        // starting payment still sends the user to the order list.
        if (!payStarted && payTypeDialog == fragment) {
            openOrderListAndFinish();
        }
    }
}
