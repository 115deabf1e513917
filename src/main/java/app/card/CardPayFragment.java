/*
 * Lets the user top up one card, named by the card_id argument, and finishes with a result once a
 * successful payment is confirmed. The screen shows cached card details, then fetches fresh ones.
 * Payment takes two requests. Pressing pay submits the amount and gets back an order id (request
 * 9477), which is then used to request pay info (request 9473) that is handed to
 * CardService.launchWxPay. The outcome arrives as a local broadcast, is passed through a Handler
 * to handleMessage and is shown in a reusable dialog.
 */
package app.card;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CardService;
import cn.soldalix.groups.logic.transport.data.CardResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("PayFragment")
public class CardPayFragment extends BaseFragment2 implements View.OnClickListener,
        Handler.Callback {

    /**
     * Read from the arguments in onCreate. It feeds the cache name, the detail fetch, the payment
     * submission and the first card number text.
     */
    private String cardId;
    private TextView nameView;
    private TextView amountView;
    private TextView cardNumberView;
    private EditText moneyInput;
    /**
     * Set only by bindCardInfo; the pay button does nothing until this is set and has a user id.
     */
    private CardResp.CardInfo cardInfo;
    private UIAction.PayResultReceiver payResultReceiver;
    /**
     * The amount text last submitted, kept so the success dialog can show it.
     */
    private String money;
    /**
     * Created on the first pay result and reused after that; onDestroyView dismisses and clears
     * it.
     */
    private AlertDialogExt payDialog;

    //        注册支付结果广播
    private void registerPayResultReceiver() {
        // Registers at most once per view. Unlike the card list, this screen listens only for the
        // pay result action.
        if (payResultReceiver == null) {
//            注册支付通知receiver
            payResultReceiver = new UIAction.PayResultReceiver(this, new Handler(this), 1);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.soldalix.school.action.PAY_RESULT");
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(payResultReceiver, intentFilter);
        }
    }
    //        注销支付结果广播
    private void unregisterPayResultReceiver() {
        // Clearing the field lets registerPayResultReceiver register again after the view is
        // recreated.
        if (payResultReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
    }
    /**
     * The card id goes under "card_id", the key onCreate reads.
     */
    public static Intent createIntent(Context context, String cardId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, CardPayFragment.class);
        intent.putExtra("card_id", cardId);
        return intent;
    }

    
    /**
     * Second step of payment. The order id from the submission reply is sent with "wx" and the
     * "pay_info" key, and the reply arrives as request 9473.
     */
    private void requestPayInfo(Long orderId) {
        CardService cardService = new CardService(getActivity().getApplicationContext());
        cardService.fetchPayInfo(orderId, "wx", getCurrentUserId(), "pay_info", false
                , new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after detach are dropped, since the dialogs and views need the
        // activity.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        //获取支付信息
        if(requestId==9473){
            dismissLoading();
            CardResp card = (CardResp) response.getData();
            if (card != null&&card.getCode()==1) {
                CardResp.WxPayInfo wx = card.getWx();
                CardService.launchWxPay(getActivity(),wx);
            }else{
                UIAction.showResponseMessage(this, getActivity(), response,0);
                return;
            }
        }else if (requestId==9477){
//                    生成订单号
            final CardResp card = (CardResp) response.getData();
            if (card != null &&card.getCode()==1) {
                Long orderId = card.getOrderId();
                if (orderId == null) {
                    dismissLoading();
                    return;
                }
                requestPayInfo(orderId);
            }else{
                dismissLoading();
                UIAction.showResponseMessage(this, getActivity(), response,0);
            }
        }else if (requestId==9476) {
            // Card detail reply. On failure the name and balance are cleared, while the card
            // number text set in onActivityCreated stays.
            final CardResp card = (CardResp) response.getData();
            if (card != null &&card.getCode()==1) {
                bindCardInfo(card);
            }else{
                nameView.setText("");
                amountView.setText("");
                UIAction.showResponseMessage(this, getActivity(), response,0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    /**
     * Returns at once while a dialog is already showing, so repeated broadcasts do not stack
     * dialogs. Code "0" shows the success message with the submitted amount, "-1" the failure
     * message and "-2" the cancel message.
     */
    private void showPayResult(final String code,String message) {
        if(payDialog!=null&&payDialog.isShowing()) {
            return;
        }
        if(payDialog ==null ){
            payDialog = UIAction.createCustomDialog(getActivity());
            payDialog.setGravity(Gravity.CENTER);
        }
        if("-1".equals(code)){
            payDialog.setMessageResId(R.string.confirm_select_pay_failed);
        }else if("0".equals(code)){
            payDialog.setMessage(getString(R.string.confirm_select_pay_ok, StringUtils.nullToEmpty(money)));
        }else if("-2".equals(code)){
            payDialog.setMessageResId(R.string.confirm_select_pay_cancelled);
        }
        // Only code "0" finishes the screen, with an empty result intent, when OK is pressed.
        // After a failure or cancel the user stays on this screen and can try again.
        payDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if("0".equals(code)){
                    finishWithResult(new Intent());
                }
            }
        });
        payDialog.show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return false;
        }
        if (msg.what == 1) {
            Intent i = (Intent) msg.obj;
            if (i == null) {
                return false;
            }
            String errorCode = i.getStringExtra("errorCode");
            String errorMessage = i.getStringExtra("errorValue");
            showPayResult(errorCode,errorMessage);

        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String currentUserId = getCurrentUserId();
        // The detail cache is keyed by user, the "card_detail" key and this card id, so each card
        // has its own cached entry.
        String cacheName = CardService.buildCacheName(currentUserId, "card_detail", cardId);
        CardResp card = Utility.getContentFromCache(getActivity(), currentUserId, cacheName, CardResp.class);
        // The card number is shown from the argument right away; bindCardInfo later replaces it
        // with the id from the response.
        cardNumberView.setText(getString(R.string.v_card_number_fmt, cardId));
        if (card != null&&card.getCode()== 1) {
            bindCardInfo(card);
        }

        // initHandler runs before the request so the reply can be delivered to handleResponse.
        initHandler();
        final CardService cardService = new CardService(getActivity().getApplicationContext());
        cardService.fetchCardDetail(currentUserId, cardId, "card_detail", true,
                new WeakRefResponseListener(this));
        //注册支付通知receiver
        registerPayResultReceiver();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();

        } else if (id == R.id.pay_btn) {
            final CardResp.CardInfo cardInfo = this.cardInfo;
            // Ignores the click until card details have loaded, since the card's user id is sent
            // with the payment.
            if (cardInfo == null || cardInfo.getUserId() == null) {
                return;
            }
            final String text = moneyInput.getText().toString().trim();
            // The check compares text, so it rejects empty input and the exact strings "0", "0.0"
            // and "0.00"; input such as "5" or "0.50" passes.
            if (StringUtils.isEmpty(text) || "0".equals(text) || "0.0".equals(text) || "0.00".equals(text)) {
                showMessage(getFormattedString(R.string.hint_input_what, R.string.v_card_money_hint));
            } else {
                // Stored before submitting so the success dialog shows the amount the user
                // entered.
                money = text;
                // The loading indicator stays up across both payment requests and is dismissed in
                // handleResponse.
                showLoadingRes(R.string.submitting_data,false);
//            获取订单号
                initHandler();
                final CardService cardService = new CardService(getActivity().getApplicationContext());
                // First step of payment. It submits the card id, the amount text, "wx" and the
                // card's user id as a string, and the reply arrives as request 9477.
                cardService.submitPayment(getCurrentUserId(), cardId, text, "wx", String.valueOf(cardInfo.getUserId()), new WeakRefResponseListener(this));
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty card id closes the screen, since every request here needs it.
        cardId = getArguments().getString("card_id");
        if (StringUtils.isEmpty(cardId)) {
            finishSelf();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering the receiver and dismissing the dialog here keep neither one alive past
        // the view; clearing the dialog makes showPayResult build a new one next time.
        super.onDestroyView();
        unregisterPayResultReceiver();
        if(payDialog!=null) {
            if (payDialog.isShowing()) {
                payDialog.dismiss();
            }
            payDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitleText(this, R.string.v_card_money);
        nameView = (TextView) view.findViewById(R.id.name);
        amountView = (TextView) view.findViewById(R.id.amount);
        cardNumberView = (TextView) view.findViewById(R.id.card_number);
        moneyInput = (EditText) view.findViewById(R.id.money);
        view.findViewById(R.id.pay_btn).setOnClickListener(this);
        moneyInput.addTextChangedListener(new Utility.DecimalTextWatcher(moneyInput));
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.card_pay, container, false);
    }

    /**
     * A response without a card clears the name and balance but leaves the cardInfo field as it
     * was, so if no card was bound earlier, pay clicks are still ignored.
     */
    private void bindCardInfo(CardResp card) {
        CardResp.CardInfo cardInfo = card.getVcard();
        if (cardInfo == null) {
            nameView.setText("");
            amountView.setText("");
            return;
        }
        this.cardInfo = cardInfo;
        // The name line joins the school name and the user name with a space, showing each null as
        // empty text.
        nameView.setText(StringUtils.nullToEmpty(cardInfo.getSchoolName())
                + " " + StringUtils.nullToEmpty(cardInfo.getUserName()));
        double amount = cardInfo.getBalance() == null ? 0 : cardInfo.getBalance();
        amountView.setText(getString(R.string.v_card_amount_fmt, String.valueOf(amount)));
        cardNumberView.setText(getString(R.string.v_card_number_fmt, cardInfo.getCardId()));
    }
}
