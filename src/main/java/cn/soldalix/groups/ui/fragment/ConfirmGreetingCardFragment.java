/*
 * Shows a confirmation screen for giving a greeting card of one category with a blessing text,
 * then handles payment when the server asks for it. onCreate reads the message, recipient, group
 * and category JSON from the arguments. onViewCreated and onActivityCreated fill the title, image
 * and sender name, and register a local pay-result receiver. The title's right button calls
 * submitBlessing, which sends the card with a fresh requestSeq. handleResponse ignores responses
 * whose page differs from requestSeq; it then either finishes, or stores cardId and amount and
 * opens the pay dialog when an order id comes back. A chosen pay option requests pay info, and the
 * pay result arrives as a broadcast that a Handler passes to handleMessage.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CardService;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.CardResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ChargeResp;
import cn.soldalix.groups.logic.transport.data.GreetingCardResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;

/**
 * 选择贺卡中确认界面
 */
@FragmentName("ConfirmSelectGreetingCardFragment")
public class ConfirmGreetingCardFragment extends BaseFragment implements View.OnClickListener,
        OptionsDialog.OnItemSelectedListener, Handler.Callback {

    /**
     * Parsed from the "json_string" argument. It stays null when that argument is missing or
     * empty, and then onActivityCreated adds no OK button and loads no image.
     */
    private CategoryResp.Category category;
    private String groupNumber;
    private String msgId;
    private String contactId;
    private String contactName;
    /**
     * Read from "extension_json". It is used as the blessing field's hint, and as the blessing
     * sent when the user types nothing.
     */
    private String extensionJson;
    private EditText blessingEdit;
    private ScaleFixedImageView image;
    private TextView nameText;
    /**
     * Raised by one on each submit and sent as the request's page value. A response carrying any
     * other page value is stale and is ignored.
     */
    private int requestSeq;

    /**
     * Order id taken from a card response whose order id is positive; requestPay sends it to
     * requestPayInfo.
     */
    private long cardId;
    /**
     * Order value from the same response. The pay dialog title shows it with two decimals, so 5.5
     * becomes "5.50".
     */
    private float amount;

    /**
     * Built on first use in showPayDialog and then reused; onDestroyView dismisses and clears it.
     */
    private OptionsDialog payDialog;

    /**
     * Replaced by each showErrorDialog call, so onDestroyView can dismiss only the latest dialog.
     */
    private AlertDialogExt errorDialog;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The OK button, the sender name and the category image are set up only when a category
        // was passed, so submitBlessing can only be reached with a non-null category.
        if (category != null) {
            UIAction.setTitleRightImageButton(getView(), R.drawable.ic_ok, this);
            String userId = getCurrentUserId();
            // Looks up the current user's display name in this group, passing the user id twice.
            // When the lookup returns null, the name view is left unchanged.
            String name = ContentQueries.Member.getDisplayName(getActivity(), groupNumber, userId, userId);
            if (name != null) {
                nameText.setText(name);
            }

            String logo = category.getLogo();
            // Only a non-empty logo path is turned into a full file URL; an empty or null logo
            // goes to the image loader unchanged.
            if (!StringUtils.isEmpty(logo)) {
                logo = ApiUrls.getFileUrl(logo);
            }
            ImageLoaderUtils.displayImage(image, logo);
        }

        // Registered here and unregistered in onDestroyView, so a pay result that arrives while
        // the view exists reaches handleMessage.
        registerPayReceiver();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title's right image button submits the card; every other click goes to the base
        // class.
        if (id == R.id.title_right_img_btn) {
            submitBlessing();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments every field stays null and category is never set.
        if (bundle != null) {
            msgId = bundle.getString("msg_id");
            contactId = bundle.getString("contact_id");
            contactName = bundle.getString("contact_name");
            groupNumber = bundle.getString("group_number");
            String json = bundle.getString("json_string");
            if (!StringUtils.isEmpty(json)) {
                category = CategoryResp.Category.fromJson(json);
            }
            extensionJson = bundle.getString("extension_json");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (payDialog != null) {
            payDialog.dismiss();
            payDialog = null;
        }
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = null;
        }

        // Pairs with registerPayReceiver. Clearing the field lets a recreated view register a new
        // receiver.
        unregisterPayReceiver();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.confirm_select_greeting_card_title);
        // The subtitle shows the recipient name, with StringUtils.nonNull guarding against a
        // missing "contact_name".
        UIAction.setSubtitle(this, getString(R.string.select_greeting_card_to_who, StringUtils.nonNull(contactName)));

        image = (ScaleFixedImageView) view.findViewById(R.id.image);
        image.setHeightScale(1f);

        blessingEdit = (EditText) view.findViewById(R.id.blessing);
        blessingEdit.setHint(StringUtils.nonNull(extensionJson));
        // The only input filter on the blessing field is a Utility.WidthLengthFilter built with
        // 300.
        InputFilter[] filters = new InputFilter[]{new Utility.WidthLengthFilter(
                getActivity(), 300)};
        blessingEdit.setFilters(filters);

        nameText = (TextView) view.findViewById(R.id.name);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.confirm_select_greeting_card;
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment is detached; it is then dropped before any view
        // or dialog is touched.
        if (!isAdded()) {
            return;
        }

        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        switch (requestId) {
            // The request's data is the MessageParams it was sent with, and its page holds the
            // requestSeq of that submit. For example, two quick submits send pages 1 and 2; when
            // page 1's response arrives, requestSeq is already 2, so it is ignored and the
            // progress dialog stays up for the newer request.
            case 1050: {
                MessageManager.MessageParams params = (MessageManager.MessageParams) r.getData();
                if (params.getPage() != requestSeq) {
                    return;
                }

                GreetingCardResp resp = (GreetingCardResp) response.getData();
                // A null body or any code other than 1 counts as failure, which hides the progress
                // dialog and shows the server error.
                if (resp == null || resp.getCode() != 1) {
                    hideProgressDialog();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    GreetingCardResp.CardOrder order = resp.record;
                    if (order != null) {
                        Long orderId = order.getOrderId();
                        // A positive order id means payment is still due: the order is saved, the
                        // pay dialog opens if PayChecker allows it, and the screen stays open. A
                        // null order or an id that is null or not above 0 takes the path below: a
                        // toast, a reload of the message by id, and closing the screen.
                        if (orderId != null && orderId > 0l) {
                            hideProgressDialog();
                            cardId = orderId;
                            amount = order.getValue();
                            if (AppConfig.PayChecker.canPay(getActivity(), this)) {
                                showPayDialog();
                            }
                            return;
                        }
                    }
                    showToast(R.string.confirm_select_greeting_card_ok);
                    MessageManager.getInstance(getAppContext()).loadGroupMessageById(msgId, groupNumber, getCurrentUserId(), null);
                    finishWithResult((Intent) null);
                }
                break;
            }

            case 1054: {
                // Same staleness check against requestSeq as above.
                MessageManager.MessageParams params = (MessageManager.MessageParams) r.getData();
                if (params.getPage() != requestSeq) {
                    return;
                }
                ChargeResp resp = (ChargeResp) response.getData();
                boolean err = true;
                // Success needs code 1 and a charge object that has a "credential" member. In any
                // other case the progress dialog is hidden and the error is shown. On success
                // nothing more happens here and the progress dialog stays shown.
                if (resp != null && resp.getCode() == 1) {
                    JsonObject charge = resp.getCharge();
                    if (charge != null) {
                        if (charge.has("credential")) {
                            err = false;
                        }
                    }
                }

                if (err) {
                    hideProgressDialog();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                break;
            }

            // This case does no requestSeq check and always hides the progress dialog first. With
            // code 1, the WeChat pay info is handed to CardService.startWxPay.
            case 9473: {
                hideProgressDialog();
                CardResp resp = (CardResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    CardResp.WxPayInfo info = resp.getWxPayInfo();
                    CardService.startWxPay(getActivity(), info);
                }
                break;
            }

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Only selections from payDialog are handled. Id 1 asks for "wx", id 2 for "alipay", and
        // any other id does nothing.
        if(dialog == payDialog) {
            int id = item.getId();
            switch (id) {
                case 1: {
                    requestPay("wx");
                    break;
                }
                case 2:{
                    requestPay("alipay");
                    break;
                }
            }
        }
    }

    /**
     * Hides the keyboard and replaces any loading indicator with a progress dialog that cannot be
     * cancelled. The dialog stays up until handleResponse hides it.
     */
    private synchronized void submitBlessing() {
        UiUtils.hideSoftInput(getActivity(), getView());
        dismissLoading();
        showProgressDialog(R.string.submitting_data, false);

        // 提交数据
        String blessing = blessingEdit.getText().toString().trim();
        // The typed text is trimmed. If it is empty, the extension text is used instead, and if
        // that is empty too, null is sent rather than "".
        if (StringUtils.isEmpty(blessing)
                && !StringUtils.isEmpty(extensionJson)) {
            blessing = extensionJson;
        }
        // The recipient falls back to the current user when no contact id was passed. The
        // pre-incremented requestSeq makes this the only request whose response handleResponse
        // will accept.
        MessageManager.getInstance(getAppContext()).giveGreetingCard(
                msgId,
                category.getId(),
                blessing.length() <= 0 ? null : blessing,
                contactId == null ? getCurrentUserId() : contactId,
                getCurrentUserId(),
                ++requestSeq,
                new WeakRefResponseListener(this));
    }

    @Override
    public boolean handleMessage(Message message) {
        if (!isAdded()) {
            return false;
        }

        switch (message.what) {
            // What 1 is the value given to PayResultReceiver in registerPayReceiver, and the
            // message object is the broadcast Intent. An errorCode of "0" shows the success toast,
            // reloads the message and finishes. "-1" shows the failure dialog, "-2" shows the
            // cancelled dialog, and any other value or a missing Intent does nothing.
            case 1: {
                Intent intent = (Intent) message.obj;
                if (intent == null) {
                    break;
                }
                String result = intent.getStringExtra("errorCode");
                if ("-1".equals(result)) {
                    showErrorDialog(R.string.confirm_select_greeting_card_pay_failed);
                } else if ("0".equals(result)) {
                    showToast(R.string.confirm_select_greeting_card_pay_ok);
                    MessageManager.getInstance(getAppContext()).loadGroupMessageById(msgId, groupNumber, getCurrentUserId(), null);
                    finishWithResult((Intent) null);
                } else if ("-2".equals(result)) {
                    showErrorDialog(R.string.confirm_select_greeting_card_pay_cancelled);
                }
                break;
            }
        }
        // Returning false lets the Handler run its own handleMessage. A plain Handler built with
        // this callback does nothing more there.
        return false;
    }

    private void showErrorDialog(int msg) {
        errorDialog = UIAction.createAlertDialog(getActivity());
        errorDialog.setMessageResource(msg);
        // The positive button has no listener, so it only closes the dialog.
        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (DialogInterface.OnClickListener) null);
        errorDialog.show();
    }

    private UIAction.PayResultReceiver payResultReceiver;

    private void registerPayReceiver() {
        // The null check means repeated calls register only one receiver. LocalBroadcastManager
        // only delivers intents sent within this app's process.
        if (payResultReceiver == null) {
            payResultReceiver = new UIAction.PayResultReceiver(this, new Handler(this), 1);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.soldalix.school.action.PAY_RESULT");
            LocalBroadcastManager.getInstance(getAppContext())
                    .registerReceiver(payResultReceiver, intentFilter);
        }
    }

    private void unregisterPayReceiver() {
        if (payResultReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext())
                    .unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
    }

    private synchronized void showPayDialog() {
        // The dialog is built only once, with a single item of id 1 plus a cancel option. The
        // title captures amount at build time and is not refreshed on later shows.
        if (payDialog == null) {
            payDialog = new OptionsDialog(getActivity());
            payDialog.setOnItemSelectedListener(this);
            payDialog.setTitle(getString(R.string.confirm_select_greeting_card_amount, String.format("%.2f", amount)));
            payDialog.setShowCancel(true);
            payDialog.addItem(1, R.string.confirm_select_greeting_card_weixin_pay);
        }

        payDialog.show();
    }

    /**
     * Asks for pay info for the order saved in cardId, so it must follow a card response that set
     * cardId.
     */
    private synchronized void requestPay(String channel) {
        dismissLoading();
        showProgressDialog(R.string.please_wait, false);
        new CardService(getActivity().getApplicationContext()).requestPayInfo(cardId, "wx", getCurrentUserId(), "pay_info", false, new WeakRefResponseListener(this));
    }
}
