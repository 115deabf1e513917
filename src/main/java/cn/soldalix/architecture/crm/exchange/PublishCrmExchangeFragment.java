/*
 * Builds a CRM exchange request message, and refills the same form from an existing message. Each
 * row opens a picker from onClick with its own request code, 0 to 7. onActivityResult parses the
 * JSON the picker returns, stores it in the matching field and calls that field's update*View
 * method. buildMessage refuses to build until all eight selections are set. It then writes the
 * people into toUsers under role types and everything else into a ClientOrder saved as
 * ActivityInfo JSON. submitMessage maps such a message back into the fields, and onPersonsLoaded
 * presets the approver and receiver from the group's persons.
 */
package cn.soldalix.architecture.crm.exchange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ClientOrder;
import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.DeliveryOrderResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishAndEditMessageFragment;
import cn.soldalix.groups.ui.fragment.CategoryPickerFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布CRM换货申请
 */
@FragmentName("PublishCrmExchangeFragment")
public class PublishCrmExchangeFragment extends PublishAndEditMessageFragment {

    /**
     * 客户信息
     */
    private CrmClientInfoResp.ClientInfo client;
    /**
     * Assigned in onViewCreated; updateClientView writes the chosen client's name here.
     */
    private TextView clientView;

    /**
     * 产品信息
     */
    private List<Contract.ContractProduct> products;
    /**
     * Shows the summed use count from updateProductsView, not the number of distinct products.
     */
    private TextView productView;

    /**
     * 货物申请说明
     */
    private List<CategoryResp.Category> causes;
    /**
     * Shows the comma-joined cause names built by updateCausesView.
     */
    private TextView causeView;

    /**
     * 货物申请审批人
     */
    private GroupRelationInfo auditInfo;
    /**
     * The only view here that updateAuditView also clears, when auditInfo is null.
     */
    private TextView auditView;

    /**
     * 货主信息
     */
    private GroupRelationInfo proposer;
    private TextView proposerView;

    /**
     * 货主信息地址信息
     */
    private DeliveryOrderResp.DeliveryAddress proposerAddress;
    /**
     * Shows proposerAddress.getDisplayText(); its value is pushed from updateProposerAddressView.
     */
    private TextView proposerInfoView;

    /**
     * 收货人信息
     */
    private GroupRelationInfo receiver;
    private TextView receiverView;

    /**
     * 收货人信息地址信息
     */
    private DeliveryOrderResp.DeliveryAddress receiverAddress;
    /**
     * Shows receiverAddress.getDisplayText(); its value is pushed from updateReceiverAddressView.
     */
    private TextView receiverInfoView;

    /**
     * 审批人
     */
    private void updateAuditView() {
        // Unlike the other update methods, a null value blanks the view instead of leaving the
        // previous text.
        if (auditInfo == null) {
            auditView.setText("");
        } else {
            auditView.setText(auditInfo.getName());
        }
    }

    /**
     * 选择客户信息展示
     */
    private void updateClientView() {
        // A null client is a no-op, so whatever text the view had stays.
        if (client != null) {
            clientView.setText(StringUtils.nullToEmpty(client.getName()));
        }
    }

    /**
     * 货主信息
     */
    private void updateProposerView() {
        if (proposer != null) {
            proposerView.setText(StringUtils.nullToEmpty(proposer.getName()));
        }
    }

    /**
     * 选择申请说明列表展示
     */
    private void updateCausesView() {
        // A null or empty list leaves causeView unchanged rather than clearing it.
        if (Utility.isCollectionNotEmpty(causes)) {
            StringBuilder stringBuilder = new StringBuilder();
            for (CategoryResp.Category category : causes) {
                stringBuilder.append(category.getName()).append(",");
            }
            // Drops the trailing comma: names "A" and "B" build "A,B,", and the substring keeps
            // "A,B".
            String s = stringBuilder.substring(0, stringBuilder.length() - 1);
            causeView.setText(s);
        }

    }

    /**
     * 货主地址信息
     */
    private void updateProposerAddressView() {
        // A null address, for example after a failed parse, keeps the old text.
        if (proposerAddress != null) {
            proposerInfoView.setText(proposerAddress.getDisplayText());
        }
    }

    /**
     * 收货人信息
     */
    private void updateReceiverView() {
        if (receiver != null) {
            receiverView.setText(StringUtils.nullToEmpty(receiver.getName()));
        }
    }

    /**
     * 收货人地址信息
     */
    private void updateReceiverAddressView() {
        if (receiverAddress != null) {
            receiverInfoView.setText(receiverAddress.getDisplayText());
        }
    }

    /**
     * 创建意图
     *
     * @param context     上下文
     * @param groupNumber 群编号
     * @param groupId     群id
     * @param groupName   群名称
     * @param groupType   群类型
     * @return 意图
     */
    public static Intent createIntent(Context context, String groupNumber, String groupId, String groupName, String groupType) {
        // Passes a null messageId, so the six-argument overload adds no "message_id" extra.
        return createIntent(context, groupNumber, groupId, groupName, groupType, null);
    }

    /**
     * 创建意图
     *
     * @param context     上下文
     * @param groupNumber 群编号
     * @param groupId     群id
     * @param groupName   群名称
     * @param groupType   群类型
     * @param messageId   消息的ID
     * @return 意图
     */
    public static Intent createIntent(Context context, String groupNumber, String groupId, String groupName, String groupType, String messageId) {
        Intent intent = NormalActivity.a(context, PublishCrmExchangeFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        // The "message_id" extra is put only for a non-empty id, so callers can tell "absent"
        // apart from "empty".
        if (StringUtils.isNotEmpty(messageId)) {
            intent.putExtra("message_id", messageId);
        }
        return intent;
    }


    /**
     * 更新产品选择信息
     */
    public void updateProductsView() {
        //更新产品信息选择得到的结果信息
        if (Utility.isCollectionNotEmpty(products)) {
            // Products with a positive useNum get productId and productName copied from their own
            // id and name; zero or null counts are left untouched.
            for (Contract.ContractProduct product : products) {
                 if (product.getUseNum() != null && product.getUseNum() > 0) {
                    //1.有使用数量的产品，回填产品的id和名称
                     product.setProductId(product.getId());
                     product.setProductName(product.getName());
                }
            }

            //2.统计产品的使用数量
            int length = 0;
            // Sums useNum over all products, skipping nulls: counts 2, null and 3 give 5, which
            // fills num_product_hint. An empty or null list skips this and leaves productView as
            // it was.
            for (Contract.ContractProduct product : products) {
                if (product.getUseNum() != null) {
                    length = length + product.getUseNum();
                }
            }
            productView.setText(getString(R.string.num_product_hint, length));
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.crm_exchange_publish_title);
        // Each row registers this fragment as its click listener, so taps arrive in onClick keyed
        // by these view ids.
        clientView = UIAction.setOptionalItem(view, R.id.publish_exchange_client, R.string.crm_contract_client, this, false);
        productView = UIAction.setOptionalItem(view, R.id.publish_exchange_product, R.string.crm_contract_product_section, this, false);
        causeView = UIAction.setOptionalItem(view, R.id.publish_exchange_cause, R.string.crm_cause, this, false);
        auditView = UIAction.setOptionalItem(view, R.id.publish_exchange_audit, R.string.crm_audit, this, false);
        proposerView = UIAction.setOptionalItem(view, R.id.publish_exchange_proposer, R.string.crm_exchange_proposer, this, false);
        proposerInfoView = UIAction.setOptionalItem(view, R.id.publish_exchange_proposer_info, R.string.crm_exchange_proposer_info, this, false);
        receiverView = UIAction.setOptionalItem(view, R.id.publish_exchange_receiver, R.string.crm_exchange_receiver, this, false);
        receiverInfoView = UIAction.setOptionalItem(view, R.id.publish_exchange_receiver_info, R.string.crm_contract_receiver_info, this, false);
        // messageBar may be absent for this layout; file and image picking are enabled only when
        // it exists.
        if (messageBar != null) {
            resetMessageBar();
            messageBar.setFileVisibility(View.VISIBLE);
            messageBar.setPickImageVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getMessageType() {
        // The same type string is set again explicitly in buildMessage.
        return "1236";
    }

    @Override
    protected int getInputHintResId() {
        return R.string.input_content_please;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_crm_exchange;
    }

    @Override
    protected boolean allowEmptySend() {
        // The free-text box may be empty; buildMessage enforces its own required fields instead.
        return true;
    }

    @Override
    protected boolean shouldAdjustResize() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Request codes sent from here must match the cases in onActivityResult: 0 client, 1
        // products, 2 approver, 3 proposer address, 4 receiver address, 5 proposer, 6 receiver, 7
        // causes.
        int id = v.getId();
        if (id == R.id.publish_exchange_client) {
            //选择客户
            Intent intent = NormalActivity.P(getActivity(), groupNumber, groupName);
            startActivityForResult(intent, 0);
        } else if (id == R.id.publish_exchange_product) {
            //选择产品
            Intent intent = NormalActivity.a(getActivity(), groupName, groupNumber, 1, messageType, true);
            // Current products go to the picker as JSON under "text"; with no products Gson writes
            // the string "null".
            intent.putExtra("text", JsonUtils.getGson().toJson(products));
            startActivityForResult(intent, 1);
        } else if (id == R.id.publish_exchange_cause) {
            // The current causes list is handed over, and the result comes back under
            // "json_string" rather than "text" (case 7).
            startActivityForResult(CategoryPickerFragment.newIntent(getActivity(), "185", 1,
                    getString(R.string.crm_cause), causes), 7);
        } else if (id == R.id.publish_exchange_audit) {
            //审批人
            ArrayList<String> audits = null;
            // The approver list stays null when nobody is chosen, whereas the proposer and
            // receiver branches always pass a list, possibly empty.
            if (auditInfo != null) {
                audits = new ArrayList<>();
                audits.add(auditInfo.getUserId());
            }
            Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, false, null, audits);
            startActivityForResult(intent, 2);
        } else if (id == R.id.publish_exchange_proposer) {
            //货主信息
            ArrayList<String> proposers = new ArrayList<>();
            if (proposer != null) {
                proposers.add(proposer.getUserId());
            }
            Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, false, null, proposers);
            // Proposer and receiver pickers both use select type 1 and the same title resource.
            GroupMembers.putSelectType(intent, 1);
            GroupMembers.putTitle(intent, getActivity().getString(R.string.select_send_goods_user));
            startActivityForResult(intent, 5);
        } else if (id == R.id.publish_exchange_proposer_info) {
            //货主地址信息
            Intent intent = NormalActivity.a(getActivity(), groupName, groupNumber, groupId, groupName, 2, messageType, true);
            String s = null;
            if (proposerAddress != null) {
                s = JsonUtils.getGson().toJson(proposerAddress);
            }
            // Existing address JSON is attached only when an address is already set.
            if (!StringUtils.isEmpty(s)) {
                NormalActivity.a(intent, s);
            }
            // Only the proposer-address branch sets "na_zz" to InputExchangeInfoFragment's class
            // name; the receiver-address branch leaves it out.
            intent.putExtra("na_zz", InputExchangeInfoFragment.class.getName());
            startActivityForResult(intent, 3);
        } else if (id == R.id.publish_exchange_receiver) {
            //收货人信息
            ArrayList<String> receivers = new ArrayList<>();
            if (receiver != null) {
                receivers.add(receiver.getUserId());
            }
            Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, false, null, receivers);
            GroupMembers.putSelectType(intent, 1);
            GroupMembers.putTitle(intent, getActivity().getString(R.string.select_send_goods_user));
            startActivityForResult(intent, 6);
        } else if (id == R.id.publish_exchange_receiver_info) {
            //收货人地址信息
            Intent intent = NormalActivity.a(getActivity(), groupName, groupNumber, groupId, groupName, 2, messageType, true);
            String s = null;
            if (receiverAddress != null) {
                s = JsonUtils.getGson().toJson(receiverAddress);
            }
            if (!StringUtils.isEmpty(s)) {
                NormalActivity.a(intent, s);
            }
            startActivityForResult(intent, 4);
        } else {
            // Taps on views not listed above keep the parent's handling.
            super.onClick(v);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String pId = getCurrentUserId();
        ContentQueries.Member member = ContentQueries.Member.queryLatest(getActivity(), getGroupNumber(), pId, pId);
        if (member != null) {
            member.getName();
        }
        requestGroupData();
    }

    /**
     * Overridden with an empty body, so the parent's implementation does not run for the head
     * view.
     */
    @Override
    protected void loadRecommendation(View headView) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped before any view is
        // touched.
        if (!isAdded()) {
            return;
        }
        // Cancelled or failed results skip every case below and go straight to the parent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0://选择客户
                    if (data == null) {
                        return;
                    }
                    String s = data.getStringExtra("text");
                    if (StringUtils.isEmpty(s)) {
                        return;
                    }
                    CrmClientInfoResp.ClientInfo clientInfo = CrmClientInfoResp.ClientInfo.parseJson(s);
                    if (clientInfo == null) {
                        return;
                    }
                    // Picking the same client id again returns early, keeping the existing object
                    // and view.
                    if (client != null && client.getId().equals(clientInfo.getId())) {
                        return;
                    }
                    client = clientInfo;
                    updateClientView();
                    break;
                case 1://产品选择
                    s = data.getStringExtra("text");
                    // products is replaced even if the result is empty or unparseable; the view is
                    // refreshed only for a non-empty list.
                    products = Utility.fromJsonList(s, Contract.ContractProduct.class);
                    if (Utility.isCollectionEmpty(products)) {
                        return;
                    }
                    updateProductsView();
                    break;
                case 2://审核人
                    s = data.getStringExtra("text");
                    // An empty result clears the approver. This is the only case where an empty
                    // picker result removes a selection.
                    if (StringUtils.isEmpty(s)) {
                        auditInfo = null;
                        auditView.setText("");
                        return;
                    }
                    Type type = new TypeToken<GroupRelationInfo>() {
                    }.getType();
                    GroupRelationInfo relationInfo = null;
                    // A parse failure leaves relationInfo null, so the approver is cleared and
                    // updateAuditView blanks the view.
                    try {
                        relationInfo = JsonUtils.getGson().fromJson(s, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    auditInfo = relationInfo;
                    updateAuditView();
                    break;
                case 3:
                    //货主地址信息
                    s = data.getStringExtra("text");
                    // The parsed address replaces the field directly; a null parse result leaves
                    // the view text unchanged through updateProposerAddressView.
                    proposerAddress = DeliveryOrderResp.DeliveryAddress.parseJson(s);
                    updateProposerAddressView();
                    break;
                case 4:
                    //收货人地址信息
                    s = data.getStringExtra("text");
                    receiverAddress = DeliveryOrderResp.DeliveryAddress.parseJson(s);
                    updateReceiverAddressView();
                    break;
                case 5: //货主
                    s = data.getStringExtra("text");
                    // An empty result keeps the current proposer instead of clearing it; case 6
                    // does the same for the receiver.
                    if (StringUtils.isEmpty(s)) {
                        return;
                    }
                    proposer = GroupRelationInfo.parseJson(s);
                    updateProposerView();
                    break;
                case 6:
                    //收货人
                    s = data.getStringExtra("text");
                    if (StringUtils.isEmpty(s)) {
                        return;
                    }
                    receiver = GroupRelationInfo.parseJson(s);
                    updateReceiverView();
                    break;
                case 7:
                    //选择申请说明
                    s = data.getStringExtra("json_string");
                    if (StringUtils.isEmpty(s)) {
                        return;
                    }
                    causes = Utility.fromJsonList(s, CategoryResp.Category.class);
                    updateCausesView();
                    break;
                default:
                    // Request codes not issued by this fragment go to the parent.
                    super.onActivityResult(requestCode, resultCode, data);
            }


        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void submitMessage(Message message) {
        // A message without JSON restores nothing; the form keeps its current values.
        String msgJson = message.getMsgJson();
        if (StringUtils.isNotEmpty(msgJson)) {
            ActivityInfo activityInfo = ActivityInfo.parse(msgJson);
            //人员的组装,客户,产品等信息添加
            List<? extends PraiseInfo> toUsers = message.getToUsers();
            if (Utility.isCollectionNotEmpty(toUsers)) {
                for (PraiseInfo praiseInfo : toUsers) {
                    // Role types mirror the ones written in buildMessage: to is the approver, from
                    // the proposer, executor the receiver. enroll and redirect are the contacts
                    // inside the receiver and proposer addresses.
                    String type = praiseInfo.getType();
                    GroupRelationInfo groupRelationInfo = GroupRelationInfo.fromContactData(praiseInfo);
                    switch (type) {
                        case "to"://审批人
                            auditInfo = groupRelationInfo;
                            updateAuditView();
                            break;
                        case "from"://货主
                            proposer = groupRelationInfo;
                            updateProposerView();
                            break;
                        case "enroll"://收货人地址信息中的人员
                            // Starts a fresh address holding only the contact; the full address
                            // from the order replaces it below and receives this contact.
                            receiverAddress = new DeliveryOrderResp.DeliveryAddress();
                            receiverAddress.userInfo = groupRelationInfo;
                            break;
                        case "executor"://收货人
                            receiver = groupRelationInfo;
                            updateReceiverView();
                            break;
                        case "redirect": //货主地址信息中的人员
                            proposerAddress = new DeliveryOrderResp.DeliveryAddress();
                            proposerAddress.userInfo = groupRelationInfo;
                            break;
                    }

                }
            }

            // Without an exchange order, only the people from toUsers are restored.
            ClientOrder exchange = activityInfo.exchange;
            if (exchange != null) {
                //客户信息
                client = new CrmClientInfoResp.ClientInfo();
                client.setId(exchange.clientId);
                client.setName(exchange.clientName);
                updateClientView();
                //产品信息
                products = exchange.products;
                // Product ids and names are refilled for rows with a positive useNum, as in any
                // fresh pick.
                updateProductsView();
                //申请说明
                List<ClientOrder.ReasonItem> reasons = exchange.reasons;
                if (Utility.isCollectionNotEmpty(reasons)) {
                    // Rebuilds causes from the order's reasons, the inverse of the conversion in
                    // buildMessage.
                    causes = new ArrayList<>();
                    for (ClientOrder.ReasonItem reason : reasons) {
                        CategoryResp.Category category = new CategoryResp.Category();
                        category.setId(reason.id);
                        category.setName(reason.name);
                        causes.add(category);
                    }
                    updateCausesView();
                }
                //收货人地址信息
                if (receiverAddress != null) {
                    // Moves the contact restored from "enroll" onto the order's newAddress before
                    // that address becomes receiverAddress.
                    exchange.newAddress.userInfo = receiverAddress.userInfo;
                }
                receiverAddress = exchange.newAddress;

                //toMobile
                if (receiverAddress.userInfo != null) {
                    // The contact's mobile is overwritten with the phone stored in the address.
                    receiverAddress.userInfo.setMobile(receiverAddress.getPhone());
                }
                updateReceiverAddressView();

                //货主地址信息
                exchange.oldAddress.userInfo = proposerAddress.userInfo;
                proposerAddress = exchange.oldAddress;
                proposerAddress.userInfo.setMobile(proposerAddress.getPhone());
                updateProposerAddressView();

                //申请说明
                String remark = activityInfo.getRemark();
                // The remark goes back into the text box, with null shown as empty.
                editText.setText(StringUtils.nullToEmpty(remark));
             }
        }

    }

    @Override
    protected Message buildMessage(boolean post) {
        // Checks run in a fixed order; the first missing item shows its toast and returns null, so
        // no message is built.
        if (client == null) {
            //请选择客户信息
            showToastRes(R.string.crm_exchange_hint_select_client);
            return null;
        }
        if (Utility.isCollectionEmpty(products)) {
            showToastRes(R.string.crm_exchange_hint_select_product);
            return null;
        }
        if (causes == null) {
            showToastRes(R.string.crm_exchange_hint_input_reasons);
            return null;
        }
        if (auditInfo == null) {
            showToastRes(R.string.crm_exchange_hint_selcet_audit);
            return null;
        }
        if (proposerAddress == null) {
            showToastRes(R.string.crm_exchange_hint_input_receiver_info);
            return null;
        }
        if (receiverAddress == null) {
            showToastRes(R.string.crm_exchange_hint_input_proposer_info);
            return null;
        }
        if (proposer == null) {
            showToastRes(R.string.crm_exchange_hint_receiver_person);
            return null;
        }
        if (receiver == null) {
            showToastRes(R.string.crm_exchange_hint_proposer_person);
            return null;
        }
        // The parent builds the base message; its recipient list is then replaced entirely by the
        // role list assembled below.
        Message msg = super.buildMessage(post);
        // Each selection is added under a role type that submitMessage reads back: to, executor,
        // enroll, from, redirect.
        List<PraiseInfo> toUsers = new ArrayList<PraiseInfo>();
        //审批人:to
        PraiseInfo.fromRelationAndAdd(auditInfo, "to", toUsers);
        //收货人:executor
        PraiseInfo.fromRelationAndAdd(receiver, "executor", toUsers);
        //收货人地址信息中的人员:enroll
        PraiseInfo.fromRelationAndAdd(receiverAddress.userInfo, "enroll", toUsers);
        //货主:from
        PraiseInfo.fromRelationAndAdd(proposer, "from", toUsers);
        //货主地址信息中的人员:redirect
        PraiseInfo.fromRelationAndAdd(proposerAddress.userInfo, "redirect", toUsers);
        // The current user is appended last as "creator"; Long.valueOf throws
        // NumberFormatException if the stored user id is not numeric.
        UserInfo userInfo = UserInfo.getInstance();
        PraiseInfo info = new PraiseInfo();
        info.setName(userInfo.getName());
        info.setUserId(Long.valueOf(userInfo.getUserId()));
        info.setUserType(userInfo.getType());
        info.setAvatar(userInfo.getAvatar());
        info.setType("creator");
        toUsers.add(info);
        msg.setToUsers(toUsers);
        // oldAddress carries the proposer address and newAddress the receiver address;
        // submitMessage relies on this same pairing when restoring.
        ClientOrder order = new ClientOrder();
        order.clientId = client.getId();
        order.clientName = client.getName();
        order.products = products;
        order.oldAddress = proposerAddress;
        order.newAddress = receiverAddress;
        List<ClientOrder.ReasonItem> reasonItems = new ArrayList<>();
        // Each chosen category becomes a ReasonItem with the same id and name.
        for (CategoryResp.Category category : causes) {
            ClientOrder.ReasonItem reasonItem = new ClientOrder.ReasonItem();
            reasonItem.id = category.getId();
            reasonItem.name = category.getName();
            reasonItems.add(reasonItem);
        }
        order.reasons = reasonItems;
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.exchange = order;
        // The remark is stored inside the JSON payload as well as the text box content.
        String remark = editText.getText().toString();
        activityInfo.setRemark(remark);
        msg.setMsgJson(activityInfo.toJsonString());
        // Matches getMessageType.
        msg.setType("1236");
        return msg;
    }

    @Override
    public void onPersonsLoaded(@NonNull List<GroupRelationInfo> persons) {
        // Persons with level 1 become the approver and level 2 the receiver. A null level or any
        // other level is skipped. If several persons share a level, the last one in the list wins.
        super.onPersonsLoaded(persons);
        //默认人员拼装
        for (GroupRelationInfo person : persons) {
            Integer level = person.level;
            if (level == null) {
                continue;
            }
            switch (level) {
                case 1://审批人
                    auditInfo = person;
                    updateAuditView();
                    break;
                case 2://收货人
                    receiver = person;
                    updateReceiverView();
                    break;
            }
        }

    }
}
