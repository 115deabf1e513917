/*
 * Lists the people who owe a group payment and lets the user pay for one of them. Opening the
 * screen starts loading the payer list and resolves a group key. Tapping an enabled payer loads
 * that user's cards, or reuses a cached card, and then an options dialog offers balance or Wx
 * payment. Every server reply comes back through handleResponse, which branches on the request id,
 * while the Wx pay outcome arrives as a local broadcast that handleMessage handles. Both success
 * paths end in showPaySuccess, and selectedPayItem and selectedCard carry the current choice
 * between these steps.
 */
package app.publish.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CardService;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.PayService;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.AppPayUserList;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CardResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.UserItemView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("PaymentDetailFragment")
public class PaymentDetailFragment extends SimpleAdapterFragment<AppPayUserList.AppPayUser> implements OptionsDialog.OnItemSelectedListener, Handler.Callback {

    private PayService payLogic;
    private CardService cardLogic;

    public String msgId;
    private String endTime;
    private boolean expired;
    private Date endDate;

    private double perCapitaMoney;
    private String groupNumber;
    private String cardQueryKey;

    /**
     * Holds cards already fetched, keyed by user id, so a second tap on the same payer skips the
     * card request. Only a card that passed the status check in handleResponse is stored here.
     */
    private Map<Long, CardResp.CardInfo> cardCache = new HashMap<>(1);
    private AppPayUserList.AppPayUser selectedPayItem;
    /**
     * Set by showPayOptions. submitPayment, the Wx pay-info request and showPaySuccess all read
     * it, so they rely on a card having been chosen first.
     */
    private CardResp.CardInfo selectedCard;
    private TextView perCapitaView;
    private MgAlertDialog payConfirmDialog;

    private UIAction.PayResultReceiver payResultReceiver;

    /**
     * The per-capita amount travels as a double under the key "extension_json". Each key here must
     * match the one onCreate reads.
     */
    public static Intent newIntent(Context context, String msgId, double perCapitaMoney, String groupNumber, String endTime){
        Intent intent = BaseFragment.createIntent(context, PaymentDetailFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("extension_json", perCapitaMoney);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("end_time", endTime);
        return intent;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_payment_child;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        msgId = bundle.getString("msg_id");
        perCapitaMoney = bundle.getDouble("extension_json");
        groupNumber = bundle.getString("group_number");
        endTime = bundle.getString("end_time");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.payment_detail_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 支付结果
        if (payResultReceiver == null) {
            // The receiver is created once per view: onDestroyView unregisters it and sets the
            // field to null, so a recreated view registers a fresh one. The 1 passed here is the
            // message code that handleMessage answers.
            payResultReceiver = new UIAction.PayResultReceiver(this, new Handler(this), 1);
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.school.action.PAY_RESULT");
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(payResultReceiver, filter);
        }
        // Each call adds two headers above the payer list: the per-capita money row and a section
        // title.
        View view = addHeader(R.layout.pref_item);
        TextView textView = (TextView) view.findViewById(R.id.key);
        textView.setText(R.string.payment_money);
        perCapitaView = (TextView) view.findViewById(R.id.value);
        perCapitaView.setGravity(Gravity.RIGHT);

        View targetView = addHeader(R.layout.list_section_item);
        TextView targetTextView = (TextView) targetView.findViewById(R.id.section_title);
        targetTextView.setText(R.string.payment_target);

        // String.valueOf on a double keeps the decimal point, so 20 shows as "20.0" and 12.5 shows
        // as "12.5".
        perCapitaView.setText(getString(R.string.payment_per_capita_money_fmt, String.valueOf(perCapitaMoney)));
        initPayData();
        endDate = DateUtils.parseDate(getActivity(), endTime);
        // A missing or unparseable end time gives a null date, which counts as not expired.
        // Otherwise the deadline must be strictly before now. bindItem reads this flag to disable
        // rows.
        expired = endDate != null && endDate.before(new Date());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (payResultReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
    }

    @Override
    protected void handleResponse(Response response) {
        Request request = response.getRequestInfo();
        // The loading indicator is dismissed for every reply, including the ones passed on to the
        // base class.
        dismissLoading();
        switch (request.getRequestId()) {
            case 28673://选择用户收费
                AppPayUserList resp = (AppPayUserList) response.getData();
                // In each branch, a code of 1 means success. Any other code, or null data, goes to
                // the shared error handler.
                if (resp != null && resp.getCode() == 1) {
                    List<AppPayUserList.AppPayUser> gropuList = resp.getUserList();
                    getAdapter().setNewData(gropuList);
                } else {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                }
                break;
            case 28674:
                AppPayUserList respCode = (AppPayUserList) response.getData();
                if (respCode != null && respCode.getCode() == 1) {
                    String orderId = respCode.orderId;
                    // An empty order id stops here and sends no further request. A non-empty id
                    // must be a decimal number for Long.valueOf. The pay-info request uses the
                    // selected card's user id and the "wx" channel.
                    if (StringUtils.isNotEmpty(orderId)) {
                        cardLogic.requestPayInfo(Long.valueOf(orderId), "wx", String.valueOf(selectedCard.getUserId()), "pay_info", false, new WeakRefResponseListener(this));
                    }
                } else {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                }
                break;
            case 28675:
                BaseResp2 resp2 = (AppPayUserList) response.getData();
                if (resp2 != null && resp2.getCode() == 1) {
                    showPaySuccess();
                } else {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                }
                break;
            case 9474:
                dismissLoading();
                CardResp cardResp = (CardResp) response.getData();
                if (cardResp != null && cardResp.getCode() == 1) {
                    List<CardResp.CardInfo> cards = cardResp.getCardList();
                    if (Utility.isNotEmpty((Collection) cards)) {
                        CardResp.CardInfo validCard = null;
                        // Takes the first card whose status is not "2". For example, cards with
                        // statuses "2", "1", "0" yield the second card. If every card has status
                        // "2", the locked-card toast shows and nothing is cached, so the next tap
                        // asks the server again.
                        for (CardResp.CardInfo card : cards) {
                            if (!"2".equals(card.status)) {
                                validCard = card;
                                break;
                            }
                        }
                        if (validCard == null) {
                            showToastText(R.string.smart_terminal_vcard_locked);
                            return;
                        }
                        cardCache.put(validCard.getUserId(), validCard);
                        showPayOptions(validCard);
                    } else {
                        // A null or empty list is not cached either, so the next tap on this payer
                        // reloads.
                        showToastText(R.string.v_card_empty_tip);
                    }
                } else {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                }
                break;
            case 9473:
                CardResp wxPayResp = (CardResp) response.getData();
                if (wxPayResp != null && wxPayResp.getCode() == 1) {
                    CardResp.WxPayInfo info = wxPayResp.getWxPayInfo();
                    // Hands the pay info to CardService. The outcome comes back later through
                    // payResultReceiver and handleMessage, not through this method.
                    CardService.startWxPay(getActivity(), info);
                } else {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Stores the card as selectedCard and offers two options. Their ids, 0 for balance and 1 for
     * Wx pay, are the payWay values that submitPayment switches on. The balance shown is the one
     * from when the cards were loaded, because cached cards are reused.
     */
    private void showPayOptions(CardResp.CardInfo card) {
        this.selectedCard = card;
        OptionsDialog dialog = OptionsDialog.create(getActivity());
        dialog.addItem(0, getString(R.string.payment_balance, String.valueOf(card.getBalance())));
        dialog.addItem(1, R.string.confirm_select_greeting_card_weixin_pay);
        dialog.setOnItemSelectedListener(this);
        dialog.show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Broadcasts can arrive after the fragment is detached; in that case no toast or
        // navigation is attempted.
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            case 1:
                Intent intent = (Intent) msg.obj;
                if (intent == null) {
                    return false;
                }
                String errorCode = intent.getStringExtra("errorCode");
                // Only "0", "-1" and "-2" are handled. Any other error code, or no code at all, is
                // ignored without a message.
                if ("-1".equals(errorCode)) {
                    showToast(getString(R.string.confirm_select_greeting_card_pay_failed));
                } else if ("0".equals(errorCode)) {
                    showPaySuccess();
                } else if ("-2".equals(errorCode)) {
                    showToast(getString(R.string.confirm_select_greeting_card_pay_cancelled));
                }
                break;
        }
        return false;
    }

    /**
     * Reloads the payer list first, so the paid person's status is refreshed when the user comes
     * back. It then passes the card holder's name and the per-capita amount to PaySuccessFragment.
     */
    private void showPaySuccess() {
        initPayData();
        Intent intent = PaySuccessFragment.newIntent(getActivity(), selectedCard.getUserName(), String.valueOf(perCapitaMoney));
        startActivity(intent);
    }

    /**
     * Called on first display and again after each successful payment. Each call creates new
     * PayService and CardService instances. It also looks up cardQueryKey from the local group
     * content using groupNumber and the current user, and loadCards later needs that key.
     */
    private void initPayData(){
        initHandler();
        showProgress(R.string.loading_data);
        payLogic = new PayService(getAppContext());
        payLogic.loadPayUsers(msgId, new WeakRefResponseListener(this));
        cardLogic = new CardService(getAppContext());
        cardQueryKey = ContentQueries.GroupInfo2.queryGroupId(getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        selectedPayItem = (AppPayUserList.AppPayUser) adapter.getItem(position);
        // Rows whose status is not the enabled state stop here. The others go on to the card step.
        if (!Constants.EnableState.enabled.equals(selectedPayItem.getStatus())){
            return;
        }
        // On a cache hit the options open at once. On a miss the user's cards are loaded, and the
        // flow continues in handleResponse.
        CardResp.CardInfo cache = cardCache.get(selectedPayItem.getUserId());
        if (cache == null) {
            showProgress(R.string.loading_data);
            cardLogic.loadCards(String.valueOf(selectedPayItem.getUserId()), cardQueryKey, "card_list", false, new WeakRefResponseListener(this));
        } else {
            showPayOptions(cache);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holderWrapper, AppPayUserList.AppPayUser data) {
        super.bindItem(holderWrapper, data);
        UserItemView view = (UserItemView) holderWrapper.getView(R.id.user_item_view);
        view.setData(data);
        // A row is usable only when the payer is enabled and the deadline has not passed. Once the
        // deadline has passed, every row shows the end-time hint, whether it is enabled or not.
        boolean enabled = Constants.EnableState.enabled.equals(data.getStatus());
        view.showArrow(enabled && !expired);
        view.setEnabled(enabled && !expired);
        if (expired){
            view.setKeyText(R.string.end_time_pass_hint);
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        int pauWay = item.getId();
        submitPayment(pauWay);
    }

    /**
     * Builds the payment key from three sources: the card id and user id from selectedCard, msgId
     * from this screen, and the group id from selectedPayItem.
     */
    private void submitPayment(int payWay) {
        final AppPayUserList.CardPayUser cardPayUser = new AppPayUserList.CardPayUser();
        cardPayUser.cardId = selectedCard.getCardId();
        cardPayUser.appPayUser = new AppPayUserList.CardPayUser.PayUserKey();
        cardPayUser.appPayUser.msgId = msgId;
        cardPayUser.appPayUser.userId = String.valueOf(selectedCard.getUserId());
        cardPayUser.appPayUser.groupId = selectedPayItem.groupId;
        switch (payWay) {
            case 0: // 余额支付
                // The dialog and its cancel button are built once and then reused.
                if (payConfirmDialog == null) {
                    payConfirmDialog = new MgAlertDialog(getActivity());
                    payConfirmDialog.setTitle(R.string.tip);
                    payConfirmDialog.setMessageRes(R.string.sure_payment_hint);
                    payConfirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            payConfirmDialog.dismiss();
                        }
                    });
                }
                // The confirm listener is replaced on every call because it captures this call's
                // cardPayUser. Keeping the first listener would pay with an earlier card and
                // payer.
                payConfirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress(R.string.loading_data);
                        payConfirmDialog.dismiss();
                        payLogic.payWithBalance(cardPayUser, new WeakRefResponseListener(PaymentDetailFragment.this));
                    }
                });
                payConfirmDialog.show();
                break;
            case 1: // 微信支付
                showProgress(R.string.loading_data);
                // Wx pay needs no confirmation. The order is created at once, and its reply
                // continues in handleResponse with the order id.
                payLogic.createWxPayOrder(cardPayUser, new WeakRefResponseListener(this));
                break;
        }
    }
}
