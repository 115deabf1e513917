/*
 * Builds and sends a delivery request message. The user picks a client, a contract, approvers, a
 * consigner, a region and a channel on child screens started with request codes 1 to 6, and types
 * the consignee details and a quantity for each contract product. Every choice lands in a field
 * through onActivityResult or onPersonsLoaded. buildMessage checks those fields in a fixed order
 * and packs them into a DeliveryOrderResp JSON on the message. onCreate must run first to read the
 * arguments, and onViewCreated binds the views that later callbacks write to. After a successful
 * send, request id 1026 saves the approvers so that onActivityCreated can restore them the next
 * time the screen opens.
 */
package cn.soldalix.architecture.crm.lend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.e.request.invite.RegionList;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.logic.transport.data.ContractResp;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.ContactData;
import cn.soldalix.groups.logic.transport.data.DeliveryOrderResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckPhoneEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布发货申请
 */
@FragmentName("PublishSendGoodsFragment")
public class PublishSendGoodsFragment extends PublishMessageFragment implements View.OnClickListener {

    /**
     * Read from the "group_number" argument; it becomes the message group id and is part of the
     * key under which approvers are saved.
     */
    private String groupNumber;
    private String groupId;
    private String messageType;
    private String groupName;

    private TextView clientNameView;
    private TextView contractNameView;
    private TextView backPayView;
    private TextView toPersonView;
    private TextView consignerView;
    private LinearLayout productList;
    private EditText consigneeEdit;
    private CheckPhoneEditText mobileEdit;
    private TextView areaView;
    private EditText addressEdit;
    /**
     * Only checked in hasContent; the region text that is validated and sent is the one shown in
     * areaView.
     */
    private RegionList.Area areaInfo;
    /**
     * Reset to null whenever a different client is picked, so a contract never outlives the client
     * it was chosen for.
     */
    private ContractResp.Contract contractInfo;
    private CrmClientInfoResp.ClientInfo clientInfo;
    /**
     * Approvers: restored from preferences, replaced by a level-1 person when group data loads, or
     * set by the picker, which allows up to 5.
     */
    private List<GroupRelationInfo> toPersons;
    /**
     * The single executor, sent as the "executor" contact.
     */
    private GroupRelationInfo consigner;
    /**
     * Taken straight from the chosen contract; the quantity watchers write each item's useNum in
     * place, and buildMessage sends this same list.
     */
    private List<Contract.ContractProduct> products;
    private TextView channelView;
    /**
     * Header for the quantity rows; it is hidden while there are no products.
     */
    private View deliveryNumItem;
    /**
     * Optional channel; its id and name are sent only when one has been picked.
     */
    private SchoolListResp.SchoolItem agentInfo;

    /**
     * 按合同产品生成数量输入行
     */
    private void bindProductRows() {
        // Returns early when onActivityResult runs before onViewCreated has bound the container.
        if (productList == null) {
            return;
        }
        // Clears the old rows first, so switching contracts or clients does not stack rows from
        // the previous contract.
        productList.removeAllViews();
        if (products == null || products.isEmpty()) {
            deliveryNumItem.setVisibility(View.GONE);
            return;
        } else {
            deliveryNumItem.setVisibility(View.VISIBLE);
        }
        final LayoutInflater factory = LayoutInflater.from(getActivity());
        int i = 1;
        int size = products.size();
        for (Contract.ContractProduct product : products) {
            // Inflated with attachToRoot false so the row gets the container's layout params and
            // is then added explicitly below.
            View view = factory.inflate(R.layout.product_edit_item, productList, false);
            TextView nameView = view.findViewById(R.id.product_name);
            nameView.setText(StringUtils.nullToEmpty(product.getProductName()));
            EditText numberView = view.findViewById(R.id.number);
            // The watcher is attached before the text is pre-filled, so setText runs it once and
            // sets useNum to the full contract quantity; a product with num 10 starts with useNum
            // 10.
            bindNumberWatcher(numberView, product);
            if (product.getNum() != null) {
                numberView.setText(String.valueOf(product.getNum()));
            }
            TextView unitView = view.findViewById(R.id.unit);
            unitView.setText(StringUtils.nullToEmpty(product.getUnit()));
            productList.addView(view);
            // i counts rows from 1, so only the last row gets the background without a divider.
            if (i == size) {
                UIAction.setItemBackground(view, R.drawable.bg_pref_item_divider_none);
            }
            i++;
        }
    }

    /**
     * Keeps product.useNum in step with the field and caps it at the contract quantity, where a
     * null quantity counts as 0.
     */
    public void bindNumberWatcher(final EditText editText, final Contract.ContractProduct product) {
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips one leading zero unless a dot follows it: "05" becomes "5" and "0.5" is
                // left alone; setText here re-enters this watcher with the shorter text.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        String ss = s.toString().substring(1);
                        editText.setText(ss);
                        editText.setSelection(editText.getText().length());
                    }
                }
                // Reads the field again instead of s, because the leading-zero step above may have
                // replaced the text.
                String enterPrice = editText.getText().toString();
                if (StringUtils.isEmpty(enterPrice)) {
                    // A cleared field counts as 0, which buildMessage later rejects for that
                    // product.
                    product.setUseNum(0);
                } else {
                    int number = 0;
                    if (product.getNum() != null) {
                        number = product.getNum();
                    }
                    int entered;
                    try {
                        // Text that Integer.parseInt cannot read, such as "1.5" or a number beyond
                        // int range, sets useNum to 0 and leaves the text unchanged.
                        entered = Integer.parseInt(enterPrice);
                    } catch (NumberFormatException e) {
                        product.setUseNum(0);
                        return;
                    }
                    // With num 10, typing 8 gives useNum 8; typing 12 shows the tip, resets the
                    // text to "10" and sets useNum to 10.
                    if (number >= entered) {
                        product.setUseNum(entered);
                    } else {
                        showToastRes(R.string.product_number_tip);
                        editText.setText(String.valueOf(number));
                        product.setUseNum(number);
                    }
                }
            }
        });
    }

    @Override
    public void onPersonsLoaded(@NonNull List<GroupRelationInfo> persons) {
        super.onPersonsLoaded(persons);
        // Persons with a null level are skipped and levels other than 1 and 2 are ignored; if
        // several share a level, the last one in the list wins.
        for (GroupRelationInfo info : persons) {
            if (info.level == null) {
                continue;
            }
            int level = info.level;
            switch (level) {
                case 1:
                    // Replaces any approvers restored from preferences with this single level-1
                    // person.
                    toPersons = new ArrayList<>(1);
                    toPersons.add(info);
                    toPersonView.setText(info.getName());
                    break;
                case 2:
                    consigner = info;
                    consignerView.setText(StringUtils.nullToEmpty(consigner.getName()));
                    break;
            }
        }
    }

    @Override
    protected boolean allowEmptySend() {
        return false;
    }

    @Override
    protected void handleResponse(Response response) {
        // Drops responses that arrive after the fragment has left its activity, since the code
        // below needs getActivity().
        if (!isAdded()) {
            return;
        }
        int key = response.getRequestInfo().getRequestId();
        switch (key) {
            // Only the send request is handled here; every other request id goes to the parent
            // class.
            case 1026:
                dismissLoading();
                MessageListResp data = (MessageListResp) response.getData();
                // A null body or a code other than 1 counts as failure, and the screen stays open.
                if (data == null || data.getCode() != 1) {
                    UIAction.handleFailedResponse(this, getActivity(), response, 0);
                    return;
                }
                // Saves the approvers as JSON, keyed by group id, group number and message type,
                // for onActivityCreated to restore next time.
                UserPreferences.setApproveToUser(getActivity(), getGroupId(), groupNumber, messageType,
                        JsonUtils.getGson().toJson(toPersons));
                finishWithResult(new Intent());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected Message buildMessage(boolean isSendMsg) {
        // The checks run in this order and the first one that fails shows its toast and returns
        // null, so the parent sends nothing.
        if (clientInfo == null) {
            showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_sign_client));
            return null;
        }
        if (contractInfo == null) {
            showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_back_pay_contract_title));
            return null;
        }

        if (toPersons == null || toPersons.isEmpty()) {
            showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_approval_person));
            return null;
        }

        if (consigner == null) {
            showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.consigner));
            return null;
        }

        // An empty product list also blocks sending, but without a toast; the quantity header is
        // hidden in that case.
        if (products == null || products.isEmpty()) {
            return null;
        }

        // Area and address are checked on the raw text, so a whitespace-only address passes here
        // although it is trimmed later.
        if (StringUtils.isEmpty(areaView.getText().toString())) {
            showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.shop_order_area));
            return null;
        }

        if (StringUtils.isEmpty(addressEdit.getText().toString())) {
            showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.shop_order_address));
            return null;
        }

        // Every product needs a positive quantity; one row left cleared or at 0 blocks the whole
        // send and names that product.
        for (Contract.ContractProduct product : products) {
            if (product.getUseNum() == null || product.getUseNum() <= 0) {
                showToast(getString(R.string.product_input_tip, product.getProductName()));
                return null;
            }
        }

        // Always passes true to the parent, whatever isSendMsg was.
        Message message = super.buildMessage(true);
        if (null == message) {
            return null;
        }
        Utility.initMessage(message);
        Utility.fillMessageGroupInfo(getActivity(), message, groupNumber, getGroupId());
        message.setRefId(MessageManager.getMessage());
        message.setType(messageType);
        message.setGroupId(groupNumber);
        message.setSendFlag("3");
        List<ContactData> l = new ArrayList<>();
        // Each approver becomes a "to" contact, with the user id stored in the contact's groupId
        // field.
        for (GroupRelationInfo info : toPersons) {
            ContactData c = new ContactData();
            c.setType("to");
            c.setName(info.getName());
            c.setGroupId(info.getUserId());
            c.setUserType(info.getUserType());
            c.setAvatar(info.getAvatar());
            l.add(c);
        }
        //加上执行人
        ContactData c = new ContactData();
        c.setType("executor");
        c.setName(consigner.getName());
        c.setGroupId(consigner.getUserId());
        c.setUserType(consigner.getUserType());
        c.setAvatar(consigner.getAvatar());
        l.add(c);

        message.setToUsers(l);
        // The delivery payload is serialized into msgJson below, alongside the contacts set on the
        // message.
        DeliveryOrderResp data = new DeliveryOrderResp();
        DeliveryOrderResp.DeliveryDetail bean = new DeliveryOrderResp.DeliveryDetail();
        bean.setClientId(clientInfo.getId());
        bean.setClientName(clientInfo.getName());
        bean.setContractId(contractInfo.getId());
        bean.setContractName(contractInfo.getName());
        // An empty contract value is sent as 0.0; otherwise the string is parsed as a double.
        bean.setBackAmount(Double.parseDouble(StringUtils.isEmpty(contractInfo.getValue()) ? "0" : StringUtils.nullToEmpty(contractInfo.getValue())));
        // A null contract amount is sent as 0.0.
        bean.setTotalAmount(contractInfo.getAmount() == null ? 0.0 : contractInfo.getAmount().doubleValue());
        bean.setProducts(products);
        if (agentInfo != null) {
            bean.setAgentId(String.valueOf(agentInfo.getId()));
            bean.setAgentName(agentInfo.getName());
        }
        String consignee = consigneeEdit.getText().toString().trim();
        String mobileNum = mobileEdit.getText().toString().trim();
        String area = areaView.getText().toString().trim();
        String address = addressEdit.getText().toString().trim();
        // An address block is attached only if at least one of the four trimmed fields has text,
        // and inside it each field is set only when it has text.
        if (!StringUtils.isEmpty(consignee) || !StringUtils.isEmpty(mobileNum) || !StringUtils.isEmpty(area) || !StringUtils.isEmpty(address)) {
            DeliveryOrderResp.DeliveryAddress express = new DeliveryOrderResp.DeliveryAddress();
            if (!StringUtils.isEmpty(consignee)) {
                express.setName(consignee);
            }
            if (!StringUtils.isEmpty(mobileNum)) {
                express.setPhone(mobileNum);
            }
            if (!StringUtils.isEmpty(area)) {
                express.setArea(area);
            }
            if (!StringUtils.isEmpty(address)) {
                express.setAddress(address);
            }
            bean.setExpress(express);
        }
        data.setDelivery(bean);
        message.setMsgJson(data.toJson());
        return message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the approvers saved after the last successful send for this group and message
        // type.
        String json = UserPreferences.getApproveToUser(getActivity(), getGroupId(), groupNumber, messageType);
        toPersons = Utility.parseJsonList(json, GroupRelationInfo.class);
        if (toPersons != null) {
            int count = toPersons.size();
            // One approver shows by name; several show as a count in the members format string.
            if (count == 1) {
                toPersonView.setText(toPersons.get(0).getName());
            } else {
                toPersonView.setText(getString(R.string.publish_notice_members_fmt, count));
            }
        }
        requestGroupData();
    }

    @Override
    protected boolean shouldAdjustResize() {
        return false;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.publish_project_text_empty;
    }

    @Override
    protected boolean hasContent() {
        // Counts any picked item or non-blank typed field as unsaved content, but agentInfo and
        // product quantities are not considered; toPersons restored from preferences also counts.
        return clientInfo != null ||
                contractInfo != null ||
                toPersons != null ||
                consigner != null ||
                areaInfo != null ||
                !StringUtils.isEmpty(consigneeEdit.getText().toString().trim()) ||
                !StringUtils.isEmpty(mobileEdit.getText().toString().trim()) ||
                !StringUtils.isEmpty(addressEdit.getText().toString().trim());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Cancelled or failed child screens go to the parent class, as do request codes not listed
        // below.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Request codes 1 to 6 match the pickers started in onClick, and each returns its
            // choice as JSON in the "text" extra.
            case 1: {
                if (data == null) {
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                CrmClientInfoResp.ClientInfo clientInfo = CrmClientInfoResp.ClientInfo.parseJson(json);
                if (clientInfo == null) {
                    return;
                }
                // Picking the same client id again keeps the current contract and product rows.
                if (this.clientInfo != null) {
                    if (this.clientInfo.getId().equals(clientInfo.getId())) {
                        return;
                    }
                }
                this.clientInfo = clientInfo;
                clientNameView.setText(StringUtils.nullToEmpty(this.clientInfo.getName()));
                // A new client invalidates the contract, so the contract, back-pay text and
                // product rows are all cleared.
                contractInfo = null;
                contractNameView.setText("");
                backPayView.setText("");
                products = null;
                bindProductRows();
            }
            break;
            case 2: {
                if (data == null) {
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                ContractResp.Contract contractInfo = ContractResp.Contract.parseJson(json);
                if (contractInfo == null) {
                    return;
                }
                // Both values are shown in back_amount_fmt; an empty value shows "0" and a null
                // amount shows an empty string.
                String value = StringUtils.isEmpty(contractInfo.getValue()) ? "0" : StringUtils.nullToEmpty(contractInfo.getValue());
                String amount = contractInfo.getAmount() == null ? "" : String.valueOf(contractInfo.getAmount());
                this.contractInfo = contractInfo;
                backPayView.setText(getString(R.string.back_amount_fmt, value, amount));
                contractNameView.setText(contractInfo.getName());
                // The contract's products replace the current list, and the rebuilt rows are
                // pre-filled with the contract quantities.
                this.products = contractInfo.getProducts();
                bindProductRows();
            }
            break;
            case 3: {
                // A null result or empty JSON clears the approvers, unlike the other pickers,
                // which keep their previous choice.
                if (data == null) {
                    toPersonView.setText("");
                    toPersons = null;
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    toPersonView.setText("");
                    toPersons = null;
                    return;
                }
                toPersons = Utility.parseJsonList(json, GroupRelationInfo.class);
                // An empty parsed list clears the label, but toPersons stays as an empty list,
                // which buildMessage rejects and hasContent still counts.
                if (toPersons == null || toPersons.isEmpty()) {
                    toPersonView.setText("");
                    return;
                }
                int count = toPersons.size();
                if (count == 1) {
                    toPersonView.setText(toPersons.get(0).getName());
                } else {
                    toPersonView.setText(getString(R.string.publish_notice_members_fmt, count));
                }
            }
            break;
            case 4: {
                if (data == null) {
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                // The consigner picker returns one person and replaces the current consigner.
                GroupRelationInfo consignerInfo = GroupRelationInfo.parseJson(json);
                if (consignerInfo == null) {
                    return;
                }
                this.consigner = consignerInfo;
                consignerView.setText(StringUtils.nullToEmpty(this.consigner.getName()));
            }
            break;
            case 5: {
                if (data == null) {
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                // The extra key is used exactly as spelled here.
                String provinceName = data.getStringExtra("provice_name");
                areaInfo = RegionList.Area.fromJson2(json);
                if (areaInfo == null) {
                    areaView.setText("");
                    return;
                }
                String area = StringUtils.nullToEmpty(areaInfo.getArea());
                if (areaInfo != null) {
                    // The province is put in front unless the area text already contains it:
                    // province "P" with area "Q" shows "PQ", and area "PQ" stays "PQ".
                    if (!StringUtils.isEmpty(provinceName) && !area.contains(provinceName)) {
                        areaView.setText(provinceName + area);
                    } else {
                        areaView.setText(area);
                    }
                }
            }
            break;
            case 6: {
                if (data == null) {
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                // A JSON that cannot be parsed leaves agentInfo null, which clears any earlier
                // channel choice while the label keeps its old text.
                agentInfo = SchoolListResp.SchoolItem.fromJson(json);
                if (agentInfo == null) {
                    return;
                }
                channelView.setText(StringUtils.nullToEmpty(agentInfo.getName()));
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        // Each item id starts its picker with the request code that onActivityResult expects.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.crm_client_item) {
            intent = NormalActivity.createCrmClientSelectIntent(getActivity(), groupNumber, groupName);
            startActivityForResult(intent, 1);
        } else if (id == R.id.crm_contract_item) {
            // The contract list is looked up by client id, so a client must be chosen first.
            if (clientInfo == null) {
                showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_sign_client));
            } else {
                intent = NormalActivity.createCrmContractSelectIntent(getActivity(), String.valueOf(clientInfo.getId()), groupNumber, clientInfo.getName(), messageType);
                startActivityForResult(intent, 2);
            }
        } else if (id == R.id.area_item) {
            // Opens region selection at level "1" under the select-province title.
            intent = NormalActivity.createRegionSelectIntent(getActivity(), "1", null, getString(R.string.select_province));
            startActivityForResult(intent, 5);
        } else if (id == R.id.to_person) {
            ArrayList<String> selected;
            // Passes the current approvers' ids so the picker opens with them already checked;
            // null means nothing is preselected.
            if (toPersons != null) {
                selected = new ArrayList<>();
                for (GroupRelationInfo r : toPersons) {
                    selected.add(r.getUserIdString());
                }
            } else {
                selected = null;
            }
            intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, true, selected, null);
            intent.putExtra("multi_select", true);
            // Limits the selection to 5 people and shows the limit tip when more are chosen.
            GroupMembers.putMaxCount(intent, 5, R.string.publish_approval_person_limit_tip);
            startActivityForResult(intent, 3);
        } else if (id == R.id.consigner_item) {
            ArrayList<String> selected;
            if (consigner != null) {
                selected = new ArrayList<>();
                selected.add(consigner.getUserIdString());
            } else {
                selected = null;
            }
            // Opened with false and the current consigner id in the last position, unlike the
            // approver picker, which uses true and the earlier slot.
            intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, false, null, selected);
            startActivityForResult(intent, 4);
        } else if (id == R.id.crm_agent_item) {
            // The result arrives as request code 6 and sets the channel.
            intent = NormalActivity.createCrmAgentSelectIntent(getActivity(), groupNumber,2);
            startActivityForResult(intent, 6);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_send_goods;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.publish_project_text_hint;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Reads the group, message type and ids from the arguments; every later request and the
        // preferences key depend on these values.
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
        messageType = bundle.getString("message_type");
        groupId = bundle.getString("group_id");
        // Keeps the keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceStat) {
        super.onViewCreated(view, savedInstanceStat);
        backPayView = view.findViewById(R.id.back_pay);
        deliveryNumItem = view.findViewById(R.id.item_delivery_num);
        productList = view.findViewById(R.id.product_list);
        consigneeEdit = view.findViewById(R.id.consignee);
        mobileEdit = view.findViewById(R.id.mobile_num);
        view.findViewById(R.id.area_item).setOnClickListener(this);
        areaView = view.findViewById(R.id.area);
        addressEdit = view.findViewById(R.id.address);
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setTitle(this, R.string.contract_consigner_title);
        // setupPrefItem wires each picker row to onClick and returns the text view that later
        // shows the chosen value.
        clientNameView = UIAction.setupPrefItem(view, R.id.crm_client_item, R.string.publish_sign_client, this, false);
        contractNameView = UIAction.setupPrefItem(view, R.id.crm_contract_item, R.string.crm_back_pay_contract_title, this, false);
        toPersonView = UIAction.setupPrefItem(view, R.id.to_person, R.string.publish_approval_person, this, false);
        consignerView = UIAction.setupPrefItem(view, R.id.consigner_item, R.string.consigner, this, false);
        channelView = UIAction.setupPrefItem(view, R.id.crm_agent_item, R.string.crm_client_info_v1p1_channel, this, true);

        // The message bar is reset and its file option is made visible when the bar exists.
        resetMessageBar();
        if (messageBar != null) {
            messageBar.setFileVisibility(View.VISIBLE);
        }
    }
}
