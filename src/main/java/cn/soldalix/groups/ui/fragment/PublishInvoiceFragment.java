/*
 * Collects the fields of an invoice application and sends it as a group message to one chosen
 * receiver. Client, contract, invoice type, receiving address and receiver are each picked in
 * another screen; onClick starts it with request codes 1 to 5, and onActivityResult parses the
 * JSON in its "text" extra into the matching field. The contract depends on the client and caps
 * the amount typed in amountEdit. submitInvoice checks the fields in a fixed order, builds a
 * Message with an InvoiceReq as its JSON body and sends it. handleResponse finishes the screen
 * once the server accepts it.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ContractResp;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.DeliveryOrderResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.InvoiceReq;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Back presses are routed to onBackPressed through BackPressListener, so a half-filled form can
 * ask before being discarded.
 */
@FragmentName("PublishInvoiceFragment")
public class PublishInvoiceFragment extends BaseFragment2 implements View.OnClickListener, BackPressListener {

    /**
     * Holds the discard-confirmation dialog shown by onBackPressed, not a progress indicator.
     */
    private AlertDialogExt progressDialog;
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String messageType;

    /**
     * Set together with categoryId and categoryName in onActivityResult code 3; submitInvoice
     * checks this field but sends the two derived values.
     */
    private CategoryResp.Category category;
    private CrmClientInfoResp.ClientInfo client;
    /**
     * Cleared whenever a different client is picked, because contracts are listed per client id.
     */
    private ContractResp.Contract contract;
    private DeliveryOrderResp.DeliveryAddress invoiceAddress;
    /**
     * The single receiver of the message; its user id also preselects the member picker.
     */
    private GroupRelationInfo relationInfo;
    private String categoryId;
    private String categoryName;

    private TextView clientView;
    private TextView contractView;
    private TextView categoryView;
    private EditText titleEdit;
    private EditText amountEdit;
    private EditText remarkEdit;
    private TextView addressView;
    private TextView personView;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_invoice, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment expects arguments to be present; there is no null check on args.
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber= args.getString("group_number");
        groupName = args.getString("group_name");
        args.getString("group_type");
        messageType = args.getString("message_type");
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitle(this, R.string.invoice_apply);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        View crm_client = view.findViewById(R.id.crm_client_item);
        crm_client.setOnClickListener(this);
        UIAction.setItemKey(crm_client,R.string.publish_sign_client);
        clientView= (TextView) crm_client.findViewById(R.id.value);
        UIAction.setItemHint(crm_client,R.string.hint_should);

        View crm_contract = view.findViewById(R.id.crm_contract_item);
        crm_contract.setOnClickListener(this);
        contractView= (TextView) crm_contract.findViewById(R.id.value);
        UIAction.setItemKey(crm_contract,R.string.crm_back_pay_contract_title);
        UIAction.setItemHint(crm_contract,R.string.hint_should);

        View invoice_type=view.findViewById(R.id.invoice_type_item);
        invoice_type.setOnClickListener(this);
        categoryView= (TextView) invoice_type.findViewById(R.id.value);
        UIAction.setItemKey(invoice_type,R.string.invoice_type);
        UIAction.setItemHint(invoice_type,R.string.hint_should);

        titleEdit = (EditText) view.findViewById(R.id.invoice_title);
        amountEdit= (EditText) view.findViewById(R.id.invoice_amount);

        // Rejects typing until a contract is chosen, then keeps the amount to at most two
        // decimals, without a leading zero and no larger than the contract amount.
        amountEdit.addTextChangedListener(new SimpleTextWatcher(){

            @Override
            public void afterTextChanged(Editable textE) {
                super.afterTextChanged(textE);
                // Any text entered with no contract is deleted right after the change, so the
                // field stays empty until a contract is chosen.
                if (contract == null) {
                    showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_back_pay_contract_title));
                    textE.delete(0, textE.length());
                }
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

                // Without a contract, afterTextChanged clears the field anyway, so no formatting
                // or cap is applied.
                if(contract==null){
                    return;
                }

                if (text.toString().contains(".")) {
                    // Digits after the dot are length minus one minus its index; "12.345" gives
                    // 6-1-2=3, which is cut to "12.34" (index+3 = 5 chars).
                    if(text.length() - 1 - text.toString().indexOf(".") > 2) {
                        text =text.toString().subSequence(0, text.toString().indexOf(".") + 3);
                        amountEdit.setText(text);
                        amountEdit.setSelection(text.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the dot.
                if (text.toString().trim().equals(".")) {
                    text ="0"+ text;
                    amountEdit.setText(text);
                    amountEdit.setSelection(2);
                }

                // A leading zero not followed by a dot is dropped, e.g. "05" becomes "5"; "0.5" is
                // kept.
                if (text.toString().startsWith("0") && text.toString().trim().length() > 1) {
                    if (!text.toString().substring(1, 2).equals(".")) {
                        String stripped = text.toString().substring(1);
                        amountEdit.setText(stripped);
                        amountEdit.setSelection(amountEdit.getText().length());
                    }
                }

                // Uses the possibly reformatted text; an empty field counts as 0, and a null
                // contract amount makes the cap 0.
                String num = text.toString().trim();
                double amountN=StringUtils.isEmpty(num)?0:Double.parseDouble(num);
                double contractN=contract.getAmount()==null?0:contract.getAmount();
                // With a contract amount of 100 and "150" typed, the field is set to "100.0" and a
                // tip is shown.
                if(contractN<amountN){
                    amountEdit.setText(String.valueOf(contractN));
                    showToastText(R.string.invoice_amount_tip);
                }
            }
        });

        remarkEdit = (EditText) view.findViewById(R.id.text);

        View invoice_address=view.findViewById(R.id.invoice_address_item);
        invoice_address.setOnClickListener(this);
        addressView= (TextView) invoice_address.findViewById(R.id.value);
        UIAction.setItemKey(invoice_address,R.string.invoice_receive_address);
        UIAction.setItemHint(invoice_address,R.string.hint_select);

        View invoice_person=view.findViewById(R.id.invoice_person_item);
        invoice_person.setOnClickListener(this);
        personView= (TextView) invoice_person.findViewById(R.id.value);
        UIAction.setItemKey(invoice_person,R.string.invoice_input_person);
        UIAction.setItemHint(invoice_person,R.string.hint_should);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onViewCreated because it needs both the host activity and the
        // created view.
        UiUtils.initSoftInput(getActivity(), getView());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results with request codes 1 to 5 are handled here and return early; all other
        // results reach super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    if (data == null) {
                        return;
                    }
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }

                    CrmClientInfoResp.ClientInfo clientInfo = CrmClientInfoResp.ClientInfo.parseJson(text);

                    if (clientInfo == null) {
                        return;
                    }

                    // Picking the same client again keeps the chosen contract; only a different id
                    // replaces the client and clears the contract.
                    if (client == null || !client.getId().equals(clientInfo.getId())) {
                        client = clientInfo;
                        clientView.setText(StringUtils.nullToEmpty(client.getName()));
                        // 如果客户改变，清空合同数据
                        contract = null;
                        contractView.setText("");
                    }
                    return;
                }
                case 2: {
                    if (data == null) {
                        return;
                    }
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    ContractResp.Contract t = ContractResp.Contract.parseJson(text);
                    if (t == null) {
                        return;
                    }
                    contract = t;
                    contractView.setText(t.getName());
                    return;
                }

                case 3: {
                    if (data == null) {
                        return;
                    }

                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }

                    CategoryResp.Category t = CategoryResp.Category.fromJson(text);

                    if (t == null) {
                        return;
                    }
                    // categoryId is stored as a string of the numeric id and is parsed back with
                    // Long.parseLong in submitInvoice.
                    categoryId = String.valueOf( t.getId());
                    categoryName =  t.getName();

                    category=t;
                    categoryView.setText(StringUtils.nullToEmpty(category.getName()));
                    return;
                }

                case 4: {
                    if (data == null) {
                        return;
                    }
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    DeliveryOrderResp.DeliveryAddress t = DeliveryOrderResp.DeliveryAddress.parseJson(text);
                    if (t == null) {
                        return;
                    }
                    invoiceAddress = t;
                    addressView.setText(StringUtils.nullToEmpty(invoiceAddress.getAddress()));
                    return;
                }

                case 5: {
                    if (data == null) {
                        return;
                    }
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    GroupRelationInfo t = GroupRelationInfo.parseJson(text);
                    if (t == null) {
                        return;
                    }
                    relationInfo = t;
                    personView.setText(StringUtils.nullToEmpty(relationInfo.getName()));
                    return;
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            // Goes through the activity so the back press reaches onBackPressed and its discard
            // check.
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submitInvoice();
        } else if (id == R.id.crm_client_item) {
            startActivityForResult(NormalActivity.createClientIntent(getActivity(), groupNumber, groupName), 1);
        } else if (id == R.id.crm_contract_item) {
            // A contract can only be chosen for a client; the client id, group number and client
            // name are handed to the contract list.
            if (client == null) {
                showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_sign_client));
                return;
            }
            startActivityForResult(NormalActivity.createContractIntent(getActivity(), String.valueOf(client.getId()), groupNumber, client.getName(),null), 2);
        }else if (id == R.id.invoice_type_item) {
            // Passes the current type id and name, both null before the first choice.
            startActivityForResult(NormalActivity.createInvoiceTypeIntent(getActivity(), groupNumber,categoryId,categoryName), 3);
        }else if(id==R.id.invoice_address_item){
            // The current address, if any, is sent as JSON so the picker can start from it.
            String addressJson=null;
            if (invoiceAddress != null) {
                addressJson=invoiceAddress.toJson();
            }
            startActivityForResult(NormalActivity.createAddressIntent(getActivity(), addressJson), 4);
        }else if (id == R.id.invoice_person_item) {
            // With a receiver already chosen, its getUserId2 value is passed as the only
            // preselected id; otherwise null.
            ArrayList<String> ids=null;
            if(relationInfo!=null){
                ids=new ArrayList<>();
                ids.add(String.valueOf(relationInfo .getUserId2()));
            }
            startActivityForResult(GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber,
                    groupName,false,null,ids), 5);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press and leaves it to the dialog; false lets the
        // default back handling run.
        if (hasUnsavedInput()) {
            progressDialog = UIAction.createDiscardDialog(getActivity(), this);
            progressDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Only client, contract, receiver and the three text fields count; a chosen invoice type or
     * address alone does not trigger the discard dialog.
     */
    private boolean hasUnsavedInput() {
        return  client!= null
                || contract!=null
                || !StringUtils.isEmpty(titleEdit.getText().toString().trim())
                || !StringUtils.isEmpty(amountEdit.getText().toString().trim())
                || !StringUtils.isEmpty(remarkEdit.getText().toString().trim())
                ||relationInfo!=null;
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can come back after the fragment is detached; touching views or the activity
        // then is skipped.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 1026) {
            // Closes the loading dialog that submitInvoice opened, on success and failure alike.
            dismissLoading();
            BaseResponse r = (MessageListResp) response.getData();
            // A body code of 1 finishes with an empty result Intent; a null body or any other code
            // goes to the shared error handler.
            if (r != null && r.getCode() == 1) {
                finishWithResult(new Intent());

            }else {
                UIAction.handleResponseError(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    /**
     *  提交数据
     */
    private void submitInvoice() {
        // Each check shows one message and stops, so the user is told about the first missing item
        // in this order: client, contract, type, title, amount, receiver.
        if (client == null) {
            showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_sign_client));
            return;
        }
        if(contract==null){
            showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_back_pay_contract_title));
            return;
        }
        if (category == null) {
            showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.invoice_type));
            return;
        }

        String title=titleEdit.getText().toString().trim();
        if(StringUtils.isEmpty(title)){
            showMessage(getFormattedString(R.string.hint_input_what,R.string.invoice_title));
            return;
        }
        String amount=amountEdit.getText().toString().trim();
        if(StringUtils.isEmpty(amount)){
            showMessage(getFormattedString(R.string.hint_input_what,R.string.invoice_amount));
            return;
        }
        // The remark is optional and becomes the message content, possibly empty.
        String remark=remarkEdit.getText().toString().trim();
        if(relationInfo==null){
            showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.invoice_receiver_person));
            return;
        }

        // 产生一个消息实体
        Message message = new Message();
        // The group number, not groupId, is used as the message's group id.
        message.setGroupId(groupNumber);
        message.setType(messageType);

        Utility.prepareMessage(message);
        Utility.setMessageSender(getActivity(), message, groupNumber, getCurrentUserId());
        // Utility.prepareMessage and setMessageSender fill the message before its reference id is
        // set here.
        message.setRefId(MessageManager.getMessage());

        // The receiver is added as a single "to" entry built from relationInfo.
        List<PraiseInfo> toUsers = new ArrayList<>();
        PraiseInfo toUser = new PraiseInfo();
        toUser.setType("to");
        toUser.setName(relationInfo.getName());
        toUser.setUserId(relationInfo.getUserIdLong());
        toUser.setUserType(relationInfo.getUserType());
        toUser.setAvatar(relationInfo.getAvatar());
        toUsers.add(toUser);
        message.setToUsers(toUsers);

        message.setContent(remark);
        message.setMessageKind("3");

        InvoiceReq invoiceReq=new InvoiceReq();
        InvoiceReq.InvoiceInfo info=new InvoiceReq.InvoiceInfo();
        info.setClientId(client.getId());
        info.setContractId(contract.getId());
        // Safe to parse because categoryId is set from the same category checked above; the amount
        // field holds at most two decimals.
        info.setCategoryIdValue(Long.parseLong(categoryId));
        info.setAmount(Double.parseDouble(amount));
        info.setTitle(title);
        // The address is optional; without it no express data is set on the invoice.
        if(invoiceAddress!=null){
            info.setExpress(invoiceAddress);
        }
        invoiceReq.setInvoice(info);
        message.setMsgJson(invoiceReq.toJson());

        // The loading dialog is not cancelable and is closed in handleResponse.
        showLoadingRes(R.string.submitting_data, false);
        message.setCategoryIdValue(Long.parseLong(categoryId));
        message.setCategoryName(categoryName);
        // initHandler is called before sendMessage; the listener wraps this fragment, so the
        // result comes back in handleResponse.
        initHandler();
        MessageManager.getInstance(getAppContext()).sendMessage(message, getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

}
