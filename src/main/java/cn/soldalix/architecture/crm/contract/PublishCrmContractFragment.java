/*
 * Collects, checks and sends a CRM contract as a group message, from a form with client, project,
 * channel, recipients, confirmer, dates, products and payments. onCreate reads the group and
 * optional message arguments, and onViewCreated binds the rows and builds the product and payment
 * sections. onActivityCreated resolves a product code from the group tree and requests the
 * contract categories. Row taps either open the date picker, whose onConfirm writes a date chosen
 * by pickerMode, or start a picker screen; each request code returns through onActivityResult into
 * the matching field. buildMessage rejects the form at the first missing value and otherwise packs
 * everything into a Contract serialized as the message JSON; handleResponse handles the network
 * replies and closes the screen after a successful send.
 */
package cn.soldalix.architecture.crm.contract;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ContactData;
import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.logic.transport.data.ContractResp;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.ProjectList;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.ProductSelectFragment;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.LayoutCallback;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.CardAmountViews;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.JsonUtils2;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发表crm合同
 */
@FragmentName("PublishCrmContractFragment")
public class PublishCrmContractFragment extends PublishMessageFragment implements View.OnClickListener, PickerBase.PickerEventListener,
        BackPressListener, DialogInterface.OnClickListener, OptionsDialog.OnItemSelectedListener, LayoutCallback {

    /**
     * Read from the "group_id" argument and passed as the group to both member-selection screens.
     */
    protected String groupId;

    /**
     * Read from "group_number"; used to find the group row for the product code lookup, as the
     * message's group id, and as the group for the client, agent and product pickers.
     */
    protected String groupNumber;

    /**
     * Shown as the subtitle and passed along to the client and member pickers.
     */
    protected String groupName;

    /**
     * 输入编辑框
     */
    protected EditText nameEdit;
    /**
     * 合同类型
     */
    protected TextView typeView;
    /**
     * 相关合同
     */
    protected TextView relativeView;
    /**
     * 客户
     */
    protected TextView clientView;
    /**
     * 推荐人
     */
    protected TextView referralView;
    /**
     * 推荐人
     */
    protected View referralItem;
    /**
     * 收件人
     */
    protected TextView toView;
    /**
     * Rebuilt by saveDraft with a section spacer, a total row and an "add" row, after which
     * product rows are added; each child's index is kept as its R.id.value tag so edits and
     * removals can find the row.
     */
    protected LinearLayout productList;
    /**
     * 确认人
     */
    protected TextView confirmView;
    /**
     * 签订日期
     */
    protected TextView signDateView;
    /**
     * 到期日期
     */
    protected TextView overDateView;
    /**
     * 交付日期
     */
    protected TextView planDateView;
    /**
     * 项目
     */
    protected TextView projectView;
    /**
     * 服务费
     */
    protected EditText amountEdit;
    /**
     * 当前产品代码
     */
    private String productCode;
    /**
     * 时间选择器
     */
    protected DatePicker datePicker;
    /**
     * 开始日期
     */
    protected Date signDate;
    /**
     * 结束日期
     */
    protected Date overDate;
    /**
     * 计划交付日期
     */
    protected Date planDate;
    /**
     * picker模式,1:开始日期,2:结束日期,3:交付日期
     */
    public Integer pickerMode = null;
    /**
     * 客户
     */
    protected CrmClientInfoResp.ClientInfo client;
    /**
     * 项目
     */
    protected ProjectList.Project project;

    /**
     * 合同收件人
     */
    protected List<GroupRelationInfo> recipients;

    /**
     * 确认人
     */
    protected GroupRelationInfo confirmer;

    /**
     * 推荐客户信息
     */
    private CrmClientInfoResp.ClientInfo referralClient;

    /**
     * Set only when the arguments carry "msg_id"; a non-empty value switches the title to the edit
     * title and makes removeProduct mark products instead of dropping them.
     */
    protected String msgId;
    /**
     * 产品列表
     */
    protected List<ContentQueries.MessageMember> contentProducts;

    protected Contract contract;

    /**
     * 选择的合同类型
     */
    protected String categoryName;

    /**
     * 选择的合同type
     */
    protected String categoryValue;

    /**
     * 合同所属渠道
     */
    protected TextView agentView;

    /**
     * 渠道商
     */
    protected SchoolListResp.SchoolItem agent;

    /**
     * 金额单位
     */
    protected TextView unitView;

    /**
     * 产品或课程集合
     */
    protected Map<String, Contract.ContractProduct> products;

    /**
     * 已选择的产品id
     */
    protected ArrayList<String> selectedIds;

    /**
     * 选中单项的position
     */
    private Integer itemPosition;

    /**
     * 相关合同
     */
    protected View relativeItem;

    /**
     * 已选择相关合同
     */
    protected ContractResp.Contract relativeContract;

    /**
     * 合同总金额
     */
    protected BigDecimal totalAmount;

    /**
     * 支付方式列表容器
     */
    protected LinearLayout payTypeContainer;

    /**
     * 支付方式集合
     */
    protected Map<Integer, Contract.ContractPayment> payments;

    /**
     * 记录选中的支付方式条目position
     */
    private Integer pendingTagPosition;

    /**
     * 年服务费
     */
    private View yearFeeView;

    /**
     * 合同类型options选择
     */
    private OptionsDialog categoryPicker;

    /**
     * 合同分类请求
     */
    private CategoryRequest categoryRequest;
    /**
     * 合同类型集合
     */
    private List<CategoryResp.Category> categories;

    /**
     * 合同分类
     */
    private List<CategoryResp.Category> categoryList;

    /**
     * 相关合同数据
     */
    private String addressData;

    /**
     * 根据传入数据初始化相关合同
     */
    private void presetRelatedContract() {
        // With no "address" argument there is nothing to preset, and the related-contract row
        // keeps the visibility the layout gives it.
        if (StringUtils.isEmpty(addressData)) {
            return;
        }
        // The argument must be a JSON object holding a numeric "contractId" and a string "name";
        // only those two keys are read.
        JsonObject dataJson = JsonUtils2.parse(addressData).getAsJsonObject();
        Long courseId = JsonUtils2.get(dataJson, "contractId").getAsLong();
        String courseName = JsonUtils2.get(dataJson, "name").getAsString();
        // Only id and name are filled, and that is all buildMessage needs, since it copies them
        // into renewContractId and renewContractName.
        relativeContract = new ContractResp.Contract();
        relativeContract.id = courseId;
        relativeContract.name = courseName;
        // The row is shown even before any category is chosen, so a contract passed in stays
        // visible and editable.
        relativeItem.setVisibility(View.VISIBLE);
        relativeView.setText(relativeContract.name);
    }

    /**
     * 重新加载客户负责人作为收件人
     */
    private void restoreDraft(){
        // Old recipients are cleared first, so if neither the cache nor the network yields a
        // manager, buildMessage still rejects the empty recipient list.
        recipients = null;
        toView.setText("");
        //根据客户信息获取客户负责人集合
        String userId = getUserId();
        String customerId = client.getIdString();
        // The cache key combines the user, the "managers" relation kind and the selected client's
        // id, so each client has its own cached manager list.
        String filePath = GroupManager.buildGroupFileKey(userId, "managers", customerId, (String) null);
        // A cached answer fills the recipient at once, before the network reply arrives.
        GroupResp respToRelateContract = Utility.getContentFromCache(getActivity(), getUserId(), filePath, GroupResp.class);
        if (respToRelateContract != null) {
            List<GroupRelationInfo> receivers = respToRelateContract.getRelations();
            if (receivers != null && !receivers.isEmpty()) {
                recipients = new ArrayList<>();
                // Only the first manager becomes the recipient; for example managers [A, B] give
                // recipients [A] and "A" in the To row.
                GroupRelationInfo master = receivers.get(0); //获取第一条
                recipients.add(master);
                String receiversName = StringUtils.nullToEmpty(master.getName());
                toView.setText(receiversName);
            }
        }
        GroupManager manager = new GroupManager(getActivity());
        // The fresh list is still requested; the reply reaches handleResponse through the weak
        // listener, whose 264 branch applies the same first-entry rule to a GroupResp.
        manager.loadGroupRelations(userId, customerId, "managers", true, 0L, new WeakRefResponseListener(this));
    }

    /**
     * 初始化产品列表区域
     */
    private void saveDraft() {
        // Without the container bound by onViewCreated there is nothing to build.
        if (productList == null) {
            return;
        }
        // A new list of chosen product ids; it is handed to the product selection screen and to
        // CardAmountViews when rows are added, and removeProduct drops ids from it.
        selectedIds = new ArrayList<>();
        // All children go first so calling this again starts from an empty container and the three
        // header rows always take indexes 0 to 2.
        productList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        //分隔条目
        View spaceView = inflater.inflate(R.layout.list_section_item, productList, false);
        productList.addView(spaceView);

        //金额条目
        View sumView = inflater.inflate(R.layout.pref_item_a, productList, false);
        TextView keyTv = (TextView) sumView.findViewById(R.id.key);
        // Weight 1 with zero width lets the label take all spare width, which pushes the
        // wrap-content value cell set up below to the right edge.
        LinearLayout.LayoutParams keyParams = (LinearLayout.LayoutParams) keyTv.getLayoutParams();
        keyParams.weight = 1;
        keyParams.width = 0;
        keyTv.setLayoutParams(keyParams);

        keyTv.setText(R.string.compact_money_hint);
        keyTv.setGravity(Gravity.LEFT);
        View arrowView = sumView.findViewById(R.id.arrow);
        arrowView.setVisibility(View.GONE);
        // This value cell shows the money unit and is passed to CardAmountViews, which receives it
        // whenever the total is recomputed.
        unitView = (TextView) sumView.findViewById(R.id.value);
        LinearLayout.LayoutParams valueParams = (LinearLayout.LayoutParams) unitView.getLayoutParams();
        valueParams.weight = 0;
        valueParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        unitView.setLayoutParams(valueParams);

        unitView.setText(R.string.unit_money);
        productList.addView(sumView);

        //添加课程或产品
        View orderView2 = inflater.inflate(R.layout.pref_item_a, productList, false);
        orderView2.setOnClickListener(this);
        // This id is what onClick checks to open product selection with request code 28672.
        orderView2.setId(com.huawei.hms.R.id.action);
        UIAction.setBackgroundRes(orderView2, R.drawable.bg_pref_item_divider_none);
        TextView keyTv2 = (TextView) orderView2.findViewById(R.id.key);
        keyTv2.setText(R.string.add_category_course_title);
        ImageView arrowView2 = (ImageView) orderView2.findViewById(R.id.arrow);
        // The add icon replaces the usual arrow on this row.
        arrowView2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_add_pressed));
        productList.addView(orderView2);
    }

    /**
     * 分类选择
     */
    private void showCategoryPicker() {
        // Tapping the type row again while the dialog is open does not rebuild its items.
        if (categoryPicker != null && categoryPicker.isShowing()) {
            return;
        }
        // categories is only set by saveCategories from a category reply, so until one arrives a
        // tap on the type row does nothing.
        if (categories == null || categories.isEmpty()) {
            return;
        }
        // The dialog is made once and reused; onDestroyView and onDestroy dismiss, clear and drop
        // it.
        if (categoryPicker == null) {
            categoryPicker = new OptionsDialog(getActivity());
            categoryPicker.setOnItemSelectedListener(this);
        }
        // Items are rebuilt on every show so the latest categories are listed.
        categoryPicker.resetItems();
        for (CategoryResp.Category category : categories) {
            // Every category gets item id 0 and rides along as the item's tag, which
            // onItemSelected reads back.
            categoryPicker.addItem(0, category.getName(), category);
        }
        // Id 101 marks the cancel entry, which onItemSelected ignores.
        categoryPicker.addItem(101, R.string.cancel);
        categoryPicker.show();
    }


    /**
     * 初始化支付方式列表区域
     */
    private void initPayTypeSection(View contentView) {
        // The section title row is found inside the payment section and relabelled for payment
        // types.
        final View payTypeSection = contentView.findViewById(R.id.pay_type_section);
        TextView sectionTv = (TextView) payTypeSection.findViewById(R.id.section_title);
        sectionTv.setText(R.string.crm_pay_type);

        payTypeContainer = (LinearLayout) contentView.findViewById(R.id.pay_type_container);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // A single "add" row is put first in the container; payment rows are later added after it
        // by CardAmountViews.addPaymentView.
        View payTypeItem = inflater.inflate(R.layout.pref_item, payTypeContainer, false);
        payTypeItem.setOnClickListener(this);
        // The row takes the container's own id, and onClick treats that id as "add a new payment".
        payTypeItem.setId(R.id.pay_type_container);
        TextView keyTv = (TextView) payTypeItem.findViewById(R.id.key);
        keyTv.setText(R.string.add_category_course_title);

        payTypeContainer.addView(payTypeItem);
    }

    /**
     * Supplies the contract form layout as this fragment's content.
     */
    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_crm_contract, container, false);
    }

    /**
     * Any selected position closes the date picker; the position itself is not used.
     */
    @Override
    public void setSelectedAt(int position) {
        datePicker.dismiss();
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, when getActivity and the views can no
        // longer be used, so they are dropped.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        // Accepts a GroupResp only with code 1 and makes its first relation the single recipient,
        // as restoreDraft does for the cached list.
        if (requestId == 264) {
            GroupResp respToRelateContract = (GroupResp) response.getData();
            if (respToRelateContract != null && respToRelateContract.getCode() == 1) {
                List<GroupRelationInfo> receivers = respToRelateContract.getRelations();
                if (receivers != null && !receivers.isEmpty()) {
                    recipients = new ArrayList<>();
                    GroupRelationInfo master = receivers.get(0); //获取第一条
                    recipients.add(master);
                    String receiversName = StringUtils.nullToEmpty(master.getName());
                    toView.setText(receiversName);
                }
            }
        } else if (requestId == 1280) {//查询分类（root）
            CategoryResp resp = (CategoryResp) response.getData();
            if (resp != null && (resp.getCode() == 1)) {
                // categoryList is kept from any code-1 reply, but categories are only replaced
                // when the first entry's type is "99", the type requested in onActivityCreated.
                categoryList = resp.getCategorys();
                if (categoryList == null || categoryList.isEmpty()) {
                    return;
                }
                if ("99".equals(categoryList.get(0).getType())) {
                    saveCategories(resp);
                }
            }

        } else if (requestId == 1294) {//查询分类
            // Replies with a missing body or a code other than 1 leave the current categories
            // untouched.
            CategoryResp resp = (CategoryResp) response.getData();
            if (resp == null || resp.getCode() != 1) {
                return;
            }
            saveCategories(resp);
        } else if( requestId == 1026 || requestId == 1027){
            // Both send request ids end the progress display first, so it goes away on failure as
            // well.
            hideProgress();
            MessageListResp resp = (MessageListResp)response.getData();
            if (resp == null || resp.getCode() != 1) {
                // On failure the server message is shown and the form stays open for another try.
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }

            // A successful send closes the screen with an empty result Intent.
            finishWithResult(new Intent());
        } else {
            // Any other request id is left to the base publish fragment.
            super.handleResponse(response);
        }
    }

    /**
     * Checks the required fields in a fixed order and returns null at the first gap, so the user
     * sees one toast at a time; only after all pass is the message built.
     */
    @Override
    protected Message buildMessage(boolean showConfirmTip) {

        //合同类型
        String contractType = typeView.getText().toString().trim();
        if (StringUtils.isEmpty(contractType)) {
            showToast(formatString(R.string.please_select_fmt_toast, R.string.crm_contract_type));
            return null;
        }

        //相关合同：需要选择相关合同
        String relativeStr = getString(R.string.crm_contract_relative_continut);
        // Contract type is matched by its displayed text against the string resource, so only a
        // category whose name equals that text requires a related contract.
        if (StringUtils.isEqual(contractType, relativeStr)) {
            if (relativeContract == null) {
                showToast(formatString(R.string.please_select_fmt_toast, R.string.crm_contract_relative));
                return null;
            }
        }

        //推荐合同：需要添加推荐人
        String referralStr = getString(R.string.crm_referral_contract);
        // The same text match decides whether a referral client is required.
        if (StringUtils.isEqual(contractType, referralStr)) {
            if (referralClient == null) {
                showToast(formatString(R.string.please_select_fmt_toast, R.string.crm_referral_client));
                return null;
            }
        }
        //合同名称
        String contractName = nameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(contractName)) {
            showToast(formatString(R.string.hint_input_what, R.string.crm_contract_name_hint));
            return null;
        }

        //客户
        if (client == null) {
            showToast(formatString(R.string.please_select_fmt_toast, R.string.crm_contract_client));
            return null;
        }

        //项目
        if (project == null) {
            showToast(formatString(R.string.please_select_fmt_toast, R.string.crm_contract_project));
            return null;
        }
        //合同所属渠道
        if (agent == null) {
            showToast(formatString(R.string.please_select_fmt_toast, R.string.crm_client_info_v1p1_channel));
            return null;
        }
        //负责人
        if (Utility.isEmpty(recipients)) {
            showToast(formatString(R.string.please_select_fmt_toast, R.string.crm_contract_to));
            return null;
        }

        //确认人
        if (confirmer == null) {
            showToast(formatString(R.string.please_select_fmt_toast, R.string.crm_contract_confirm_title));
            return null;
        }
        //签订日期
        if (signDate == null) {
            showToast(formatString(R.string.please_select_fmt_toast, R.string.crm_contract_sign_date));
            return null;
        }
        //到期日期
        if (overDate == null) {
            showToast(formatString(R.string.please_select_fmt_toast, R.string.crm_contract_over_date));
            return null;
        }
        //产品或课程
        if (Utility.isEmpty(products)) {
            showToastText(R.string.crm_contract_product_empty_toast);
            return null;
        }
        //付款方式
        if (Utility.isEmpty(payments)) {
            showToastText(R.string.cmr_contract_pay_type);
            return null;
        }
        //构造消息对象
        Message message = super.buildMessage(showConfirmTip);
        Utility.fillMessageSender(message);
        message.setType("106501");
        //所属群
        message.setGroupId(groupNumber);
        //消息id
        message.setRefId(MessageManager.getMessage());
        message.setSourceType("3");
        fillExtraInfo(message);
        //构造合同
        Contract contract = new Contract();
        //收件人
        contract.setRelations(recipients);
        //渠道商
        contract.setAgentId(agent.getItemId());
        contract.setAgentName(agent.getName());
        //推荐人
        if (referralClient != null) {
            contract.setReferralId(referralClient.getId());
            contract.setReferralName(referralClient.getName());
        }
        // The BigDecimal total passes through its string form to a double; for example 1234.50
        // becomes "1234.50" and then 1234.5.
        contract.totalAmount = Double.parseDouble(totalAmount.toString());
        //合同类型
        contract.setTypeName(categoryName);
        contract.setType(categoryValue);
        //客户
        contract.setClientId(client.getId());
        contract.setClientName(client.getName());
        //项目
        contract.setProjectId(project.getId());
        contract.setProjectName(project.getName());
        //交付日期
        contract.deliveryDate = DateUtils.formatForServer(getActivity(), planDate);
        //年服务费
        String amount = amountEdit.getText().toString().trim();
        if(!StringUtils.isEmpty(amount)){
            // The annual fee is only set when typed; AmountTextWatcher keeps at most two decimals,
            // so "12.50" is sent as 12.5.
            contract.setAnnualServiceFee(Double.valueOf(amount));
        }
        //合同名称
        contract.setName(contractName);
        //签订日期
        contract.setStartDate(DateUtils.formatForServer(getActivity(), signDate));
        //到期日期
        contract.setDueDate(DateUtils.formatForServer(getActivity(), overDate));
        //若为相关的合同，需加上相关合同
        if (relativeContract != null) {
            contract.renewContractId = relativeContract.getId();
            contract.renewContractName = relativeContract.getName();
        }
        //课程和产品
        contract.setProducts(new ArrayList<>(products.values()));
        //支付方式
        contract.payments = new ArrayList<>(payments.values());

        //备注
        String content = getEditText().getText().toString().trim();
        // The note text from the base editor becomes the contract remark only when non-blank.
        if (!StringUtils.isEmpty(content)) {
            contract.remark = content;
        }

        //合同内容及确认人
        message.setMsgJson(contract.toJson());
        // confirmer was required above, so this runs on every successful build; it becomes the
        // only "executor" recipient with status "1".
        if (confirmer != null) {
            List<ContactData> contactDatas = new ArrayList<>();
            ContactData contactData = new ContactData();
            contactData.setUserId(confirmer.getUserIdLong());
            contactData.setUserType(confirmer.getUserType());
            contactData.setType("executor");
            contactData.setStatus("1");
            contactData.setName(confirmer.getName());
            contactDatas.add(contactData);
            message.setToUsers(contactDatas);
        }
        return message;
    }

    @Override
    protected void hideInputMethod() {
        // Hides the soft keyboard for this fragment's view; used after opening the date picker so
        // it is not covered.
        UiUtils.hideSoftInput(getActivity(), getView());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so the views bound there exist when onProductCodeResolved and
        // presetRelatedContract run.
        super.onActivityCreated(savedInstanceState);
        //查询父部门number
        String userId = getUserId();
        // Resolves the product code in steps: the current group, then its parent id, then the
        // child group of type "5" under that parent. If any step finds nothing, the method returns
        // early. In that case the category request, onProductCodeResolved and the related-contract preset
        // are all skipped.
        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, userId);
        if (group == null) {
            return;
        }
        String pId = group.getPId();
        if (StringUtils.isEmpty(pId)) {
            return;
        }
        ContentQueries.GroupInfo2 group2 = ContentQueries.GroupInfo2.findGroupByPIdAndType(getActivity(), ContentUris2.GroupUris.CONTENT_URI, pId, userId, "5");
        if (group2 == null) {
            return;
        }
        //查找产品代码
        productCode = group2.getNumber();
        // A cached child-category list is read from a key built with this product code and "54";
        // it is only used when its code is 1.
        String cacheKey = CategoryRequest.buildCacheKey(getUserId(), productCode, null, "54", null, null, null, null);
        CategoryResp childrenResp = Utility.getContentFromCache(getActivity(), userId, cacheKey, CategoryResp.class);
        if (childrenResp != null && childrenResp.getCode() == 1) {
            categoryList = childrenResp.getCategorys();
        }
        // Inherited group data request, issued only once a product code is found.
        requestGroupData();
        //获取分类（root）
        categoryRequest = new CategoryRequest(getActivity().getApplicationContext());
        // Requests root categories with parent 0 and type "99"; the reply is checked in the 1280
        // branch of handleResponse.
        categoryRequest.queryCategoryListByGroup(userId, 0L, "99", productCode, false, new WeakRefResponseListener(this));

        // The subclass hook runs before the related contract is preset, and only when the product
        // code was found.
        onProductCodeResolved();
        presetRelatedContract();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive after the fragment is detached, so it is ignored then.
        if (!isAdded()) {
            return;
        }
        // Cancelled or failed results go to the base class, which may own other request codes.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Each code matches a screen started in onClick; the picked item arrives as JSON in the
        // "text" extra.
        switch (requestCode) {
            case 307: {
                if (data == null) {
                    return;
                }
                String value = data.getStringExtra("text");
                if (StringUtils.isEmpty(value)) {
                    return;
                }
                // The member screen's answer replaces all recipients; if it cannot be parsed the
                // list ends up empty and buildMessage will reject it.
                GroupRelationInfo info = GroupRelationInfo.parseJson(value);
                recipients = new ArrayList<>();
                if (info != null) {
                    recipients.add(info);
                }
                Utility.setGroupNames(getActivity(), toView, recipients, R.string.group_info_count_fmt);
                break;
            }
            case 306: {
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                CrmClientInfoResp.ClientInfo info = CrmClientInfoResp.ClientInfo.parseJson(text);
                if (info == null) {
                    return;
                }
                //新增编辑
                if (project != null && client != null) {
                    if (client.getId() == null || !client.getId().equals(info.getId())) { //如果跟原来选的客户不一致清空项目
                        project = null;
                        projectView.setText("");
                    }
                }
                //如果跟原来选的客户不一致需要重新加载收件人，收件人为空时也需加载
                if (recipients != null && !recipients.isEmpty() && client != null && (client.getId() == null || !client.getId().equals(info.getId()))) {
                    // client must be set before restoreDraft, which reads its id for the cache key
                    // and request.
                    client = info;
                    restoreDraft();
                } else {
                    client = info;
                    if (recipients == null || recipients.isEmpty()) {  //收件人为空时自动填充
                        restoreDraft();
                    }
                }
                client = info;
                clientView.setText(StringUtils.nullToEmpty(client.getName()));

                // The channel comes from the first metadata entry keyed "m_client_agent"; with
                // metadata but no such key the previous channel stays, and with no metadata at all
                // it is cleared.
                List<MetaData> datas = client.getMetaDatas();
                if (datas != null && !datas.isEmpty()) {
                    for (MetaData metaData : datas) {
                        if ("m_client_agent".equals(metaData.getKey())) {
                            agentView.setText(metaData.getObj());
                            if (agent == null) {
                                // An existing agent object is reused and overwritten with the
                                // metadata id and name.
                                agent = new SchoolListResp.SchoolItem();
                            }
                            agent.setId(metaData.getId());
                            agent.setName(metaData.getObj());
                            break;
                        }
                    }
                } else {
                    agentView.setText("");
                    agent = null;
                }
                break;
            }
            case 308: {
                if (data == null) {
                    return;
                }
                // The project screen answers with a project JSON; the client-change check above is
                // what clears it again.
                String proJson = data.getStringExtra("text");
                if (StringUtils.isEmpty(proJson)) {
                    return;
                }
                ProjectList.Project project = ProjectList.Project.fromJson(proJson);
                if (project == null) {
                    return;
                }
                this.project = project;
                projectView.setText(StringUtils.nullToEmpty(this.project.getName()));

                break;
            }
            case 309: {
                if (data == null) {
                    return;
                }
                String v = data.getStringExtra("text");
                if (StringUtils.isEmpty(v)) {
                    return;
                }
                // The confirmer screen answers with one member JSON that replaces the current
                // confirmer.
                GroupRelationInfo info = GroupRelationInfo.parseJson(v);
                if (info == null) {
                    return;
                }
                this.confirmer = info;
                confirmView.setText(StringUtils.nullToEmpty(confirmer.getName()));

                break;
            }
            case 310: {
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                // The referral uses the same client picker as the client row, told apart only by
                // request code 310.
                CrmClientInfoResp.ClientInfo info = CrmClientInfoResp.ClientInfo.parseJson(text);
                if (info == null) {
                    return;
                }
                this.referralClient = info;
                referralView.setText(StringUtils.nullToEmpty(referralClient.getName()));
                break;
            }
            case 28672: {
                // The product selection answer is a JSON list; each entry becomes a row in
                // productList, with selectedIds passed along.
                String jsonStr = data.getStringExtra("text");
                if (StringUtils.isEmpty(jsonStr)) {
                    return;
                }
                List<Contract.ContractProduct> list = Utility.fromJsonList(jsonStr, Contract.ContractProduct.class);
                CardAmountViews.addItemViews(getActivity(), list, productList, this, selectedIds);
                break;
            }
            case 4102: {
                String productJson = data.getStringExtra("text");
                if (StringUtils.isEmpty(productJson)) {
                    return;
                }
                // The related-contract screen answers with one contract that replaces any preset
                // one.
                ContractResp.Contract contract = ContractResp.Contract.parseJson(productJson);
                if (contract == null) {
                    return;
                }
                relativeContract = contract;
                relativeView.setText(contract.getName());
                break;
            }
            case 1112: {
                String agentJson = data.getStringExtra("text");
                // A non-empty "type" extra means the edited product was deleted, with its id in
                // that extra; otherwise "text" carries the added or edited product.
                String tag = data.getStringExtra("type");
                //初始化
                if (products == null) {
                    // The products map is made on first use so removal and update both have a map
                    // to work on.
                    products = new HashMap<>();
                }
                //移除产品条目
                if (!StringUtils.isEmpty(tag)) {
                    removeProduct(tag);
                    return;
                }
                //添加or编辑产品条目
                if (StringUtils.isEmpty(agentJson)) {
                    return;
                }
                Contract.ContractProduct entity = JsonUtils.getGson().fromJson(agentJson, Contract.ContractProduct.class);
                if (entity == null) {
                    return;
                }
                //添加条目
                totalAmount = CardAmountViews.updateItemAndTotal(getActivity(), entity, productList, itemPosition, unitView, products);
                break;
            }
            case 4105: {
                String agentJson = data.getStringExtra("text");
                if (StringUtils.isEmpty(agentJson)) {
                    return;
                }
                Contract.ContractPayment payment = JsonUtils.getGson().fromJson(agentJson, Contract.ContractPayment.class);
                if (payment == null) {
                    return;
                }
                if (payments == null) {
                    payments = new HashMap<>();
                }
                // A pending position means an existing payment row was tapped; it is cleared after
                // use so the next result is treated as a new payment.
                if (pendingTagPosition != null) {
                    CardAmountViews.updatePaymentView(payTypeContainer,payment,payments,pendingTagPosition);
                    pendingTagPosition = null;
                } else {
                    CardAmountViews.addPaymentView(getActivity(), payments, payment, payTypeContainer,this);
                }
                break;
            }
            case 1111: {
                String agentJson = data.getStringExtra("text");
                if (StringUtils.isEmpty(agentJson)) {
                    return;
                }
                // A channel chosen here replaces any channel filled in from the client's metadata.
                agent = SchoolListResp.SchoolItem.fromJson(agentJson);
                if (agent == null) {
                    return;
                }
                agentView.setText(StringUtils.nullToEmpty(agent.getName()));
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCancel() {
        // Closing the picker without a choice leaves all dates unchanged.
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every tap closes the date picker first, so it never stays open behind another picker.
        if (datePicker != null)
            datePicker.hide();

        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.crm_contract_sign_date_item) {
            // pickerMode tells onConfirm which date to write; 1 is the sign date, starting from
            // today when none is set.
            pickerMode = 1;
            Date date = signDate;
            if (date == null) {
                date = new Date();
            }
            datePicker.setDate(date);
            datePicker.show();
            hideInputMethod();
        } else if (id == R.id.crm_contract_over_date_item) {
            pickerMode = 2;
            // The due date needs a sign date first; the picker starts at the current due date when
            // set, otherwise at the sign date.
            Date date = signDate;
            if (date == null) {
                showToastText(R.string.crm_contract_sign_date_toast);
                return;
            } else if (overDate != null) {
                date = overDate;
            }
            datePicker.setDate(date);
            datePicker.show();
            hideInputMethod();
        } else if (id == R.id.crm_contract_client_item) {
            Intent i = NormalActivity.createClientSelectIntent(getActivity(), groupNumber, groupName);
            startActivityForResult(i, 306);
        } else if (id == R.id.crm_referral_client_item) {
            Intent i = NormalActivity.createClientSelectIntent(getActivity(), groupNumber, groupName);
            startActivityForResult(i, 310);
        } else if (id == R.id.crm_contract_to_item) {
            // Recipients can only be picked after a client, since restoreDraft ties them to that
            // client's managers.
            if (client == null) {
                showToast(formatString(R.string.please_select_fmt_toast, R.string.crm_contract_client));
                return;
            }
            // Current recipients' user ids are passed, without duplicates, so the member screen
            // shows them as checked.
            ArrayList<String> ids = null;
            if(recipients != null && !recipients.isEmpty()){
                ids = new ArrayList<>();
                for (GroupRelationInfo info:recipients){
                    String userId = info.getUserIdString();  //用于复选框回显
                    if(!ids.contains(userId))
                        ids.add(userId);
                }
            }
            Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, false, ids, null);
            // Select type 0 without a "select all" option.
            GroupMembers.putSelectType(intent, 0);
            GroupMembers.putShowSelectAll(intent, false);
            startActivityForResult(intent, 307);
        } else if (id == R.id.crm_contract_project_item) {
            if (client == null) {
                showToast(formatString(R.string.please_select_fmt_toast, R.string.crm_contract_client));
                return;
            }
            Intent i = NormalActivity.createProjectSelectIntent(getActivity(), String.valueOf(client.getId()), client.getName(), groupNumber, 1);
            startActivityForResult(i, 308);
        } else if (id == R.id.crm_contract_confirm_item) {
            // The confirmer's id goes in the last argument rather than the recipient id slot.
            ArrayList<String> ids = null;
            if(confirmer != null){
                ids = new ArrayList<>();
                ids.add(confirmer.getUserIdString());
            }
            Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), String.valueOf(groupId), groupNumber, groupName, false, null, ids);
            startActivityForResult(intent, 309);
        } else if (id == R.id.crm_contract_client_type_item) {
            showCategoryPicker();
        } else if (id == R.id.agent) {
            // Channel picker opened in mode 2 for this group.
            startActivityForResult(NormalActivity.createAgentSelectIntent(getActivity(), groupNumber, 2), 1111);
        } else if (id == R.id.custom_id) {  //编辑产品条目
            // Product rows carry their entity as the tag and their child index under R.id.value.
            Contract.ContractProduct entity = (Contract.ContractProduct) v.getTag();
            if (entity == null) {
                return;
            }
            itemPosition = (Integer) v.getTag(R.id.value);
            String entityStr = JsonUtils.getGson().toJson(entity);
            String targetGroupNumber = groupNumber;
            // A product with a non-empty type is edited in its own group, from the entity's
            // groupId, instead of the current group.
            if (!StringUtils.isEmpty(entity.type)) {
                targetGroupNumber = entity.groupId;
            }
            Intent intent = NormalActivity.createProductEditIntent(getActivity(), entityStr, targetGroupNumber, entity.type, ProductSelectFragment.class);
            startActivityForResult(intent, 1112);
        } else if (id == R.id.crm_relative_contract_item) {
            //选择相关合同
            if (client == null) {
                showToast(formatString(R.string.please_select_fmt_toast, R.string.crm_contract_client));
                return;
            }
            // Related contracts are listed per client, so a client must be chosen first.
            Intent i = NormalActivity.createRelatedContractIntent(getActivity(), client.getId().toString());
            startActivityForResult(i, 4102);
        } else if (id == com.huawei.hms.R.id.action) {
            Intent i = NormalActivity.createProductSelectIntent(getActivity(), selectedIds, productCode); //新增条目跳转课程或产品
            startActivityForResult(i, 28672);
        } else if (id == R.id.pay_type_container) {
            //新增付款条目
            pendingTagPosition = null;
            Intent intent = NormalActivity.createPaymentEditIntent(getActivity(), null);
            startActivityForResult(intent, 4105);
        } else if (id == R.id.tag_message_id) {
            Contract.ContractPayment payment = (Contract.ContractPayment) v.getTag();
            if (payment == null) {
                return;
            }
            // Payment rows store their child index under R.id.position, which is used when the
            // edited payment returns.
            pendingTagPosition = (Integer) v.getTag(R.id.position);  //编辑条目的位置
            String objStr = JsonUtils.getGson().toJson(payment);
            Intent i = NormalActivity.createPaymentEditIntent(getActivity(), objStr);
            startActivityForResult(i, 4105);
        } else if (id == R.id.crm_contract_plan_date_item) {
            // The delivery date has no order check against the other dates and starts from today
            // when unset.
            pickerMode = 3;
            Date date = planDate;
            if (date == null) {
                date = new Date();
            }
            datePicker.setDate(date);
            datePicker.show();
            hideInputMethod();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All fields read here come from the arguments given when the fragment was created.
        Bundle data = getArguments();
        groupId = data.getString("group_id");
        groupNumber = data.getString("group_number");
        groupName = data.getString("group_name");
        // groupType is a field of the base publish fragment.
        groupType = data.getString("group_type");
        if (data.containsKey("msg_id")) {
            msgId = data.getString("msg_id");
        }
        // The "address" argument carries the related-contract JSON read by presetRelatedContract.
        addressData = data.getString("address");
    }

    @Override
    public void onDestroy() {
        // If onDestroyView did not already drop the dialog, it is cleared here.
        super.onDestroy();
        if (categoryPicker != null) {
            categoryPicker.clearItems();
            categoryPicker = null;
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed with the view so it does not stay on screen after the form is
        // gone.
        super.onDestroyView();
        if (categoryPicker != null) {
            categoryPicker.dismiss();
            categoryPicker.clearItems();
            categoryPicker = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The right title button uses this fragment as listener; its id is not handled here, so
        // that tap goes to the base onClick.
        UIAction.setTitleText(this, R.string.crm_contract_new_title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        //客户
        view.findViewById(R.id.crm_contract_client_item).setOnClickListener(this);
        //推荐客户
        referralItem = view.findViewById(R.id.crm_referral_client_item);
        referralItem.setOnClickListener(this);
        clientView = (TextView) view.findViewById(R.id.crm_contract_client);
        referralView = (TextView) view.findViewById(R.id.crm_referral_client);
        toView = (TextView) view.findViewById(R.id.crm_contract_to);
        view.findViewById(R.id.crm_contract_client_type_item).setOnClickListener(this);
        view.findViewById(R.id.crm_contract_to_item).setOnClickListener(this);
        view.findViewById(R.id.crm_contract_confirm_item).setOnClickListener(this);
        confirmView = (TextView) view.findViewById(R.id.crm_contract_confirm);
        signDateView = (TextView) view.findViewById(R.id.crm_contract_sign_date);
        view.findViewById(R.id.crm_contract_sign_date_item).setOnClickListener(this);
        overDateView = (TextView) view.findViewById(R.id.crm_contract_over_date);
        view.findViewById(R.id.crm_contract_over_date_item).setOnClickListener(this);
        //交付日期
        planDateView = UIAction.setOptionalItem(view, R.id.crm_contract_plan_date_item, R.string.crm_contract_plan, this, false);
        //日期选择控价
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        // The picker starts hidden and is shown only by a date row tap; future dates may be
        // chosen.
        datePicker.hide();
        datePicker.setSelectFutureEnabled(true);
        datePicker.setPickerEventListener(this);
        //合同产品列表区域
        productList = (LinearLayout) view.findViewById(R.id.product_list);
        typeView = (TextView) view.findViewById(R.id.crm_contract_type);
        //合同名称
        nameEdit = (EditText) view.findViewById(R.id.crm_contract_name);
        projectView = (TextView) view.findViewById(R.id.crm_contract_project);
        view.findViewById(R.id.crm_contract_project_item).setOnClickListener(this);
        yearFeeView = view.findViewById(R.id.crm_year_fee);
        TextView feeHintTv = (TextView) yearFeeView.findViewById(R.id.key);
        feeHintTv.setText(R.string.crm_contract_year_fee);
        amountEdit = (EditText) yearFeeView.findViewById(R.id.value);
        amountEdit.setHint(R.string.hint_should);
        //数字键盘
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        AmountTextWatcher watcher = new AmountTextWatcher(amountEdit);
        amountEdit.addTextChangedListener(watcher);

        TextView feeUnitTv = (TextView) yearFeeView.findViewById(R.id.unit);
        feeUnitTv.setText(R.string.crm_contract_service_fee_unit);
        //处理软键盘切换
        DetectKeyboardRelativeLayout root = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        root.setCallback(this);
        // Measure-based keyboard detection is turned on below API 19, when AppConfig.enableLogging
        // is false, or when no notch handling applies.
        if (Build.VERSION.SDK_INT < 19 || !AppConfig.enableLogging || !shouldApplyNotch()) {
            root.setDetectOnMeasure(true);
        }
        // Clears the message bar's selections, as the other CRM publish screens do.
        resetMessageBar();
        //编辑页面
        if (!StringUtils.isEmpty(msgId)) {
            // A message id means an existing contract is being edited, so the edit title replaces
            // the new-contract title.
            UIAction.setTitleText(this, R.string.edit_contract_title);
        }

        // The channel row's value cell becomes agentView, filled from the channel picker or the
        // client's metadata.
        View headerItem = view.findViewById(R.id.agent);
        agentView = (TextView) headerItem.findViewById(R.id.value);
        headerItem.setOnClickListener(this);
        UIAction.setKeyText(headerItem, R.string.crm_contract_relative_agent);
        UIAction.setValueHint(headerItem, R.string.hint_should);

        relativeItem = view.findViewById(R.id.crm_relative_contract_item);
        relativeView = (TextView) relativeItem.findViewById(R.id.crm_relative_contract);
        relativeItem.setOnClickListener(this);

        // Product and payment sections are built only after all the views above are bound.
        saveDraft();
        initPayTypeSection(view);
    }

    @Override
    protected boolean hasContent() {
        // Reports no content only when type, name, client, both required dates, products,
        // recipients and annual fee are all empty and the base class also has none; other fields
        // such as project, channel or payments are not checked.
        if (StringUtils.isEmpty(typeView.getText().toString().trim()) && StringUtils.isEmpty(nameEdit.getText().toString().trim())
                && client == null && signDate == null && overDate == null && (products == null || products.isEmpty())
                && (recipients == null || recipients.isEmpty()) && StringUtils.isEmpty(amountEdit.getText().toString().trim()) && !super.hasContent()) {
            return false;
        }
        return true;
    }


    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Only the category dialog is handled, and the cancel entry with id 101 is skipped.
        if (dialog == categoryPicker && item.getId() != 101) {
            CategoryResp.Category category = (CategoryResp.Category) item.getTag();
            if (category == null || category.getId() == null) {
                return;
            }
            // Name and value are stored trimmed before the name is checked, so an empty name still
            // changes the stored category without updating the row.
            categoryName = category.getName().trim();
            categoryValue = category.getValue().trim();
            if (StringUtils.isEmpty(category.getName())) {
                return;
            }
            typeView.setText(category.getName());
            // Referral and related-contract rows are shown only when the category name equals
            // their string resources; hiding a row leaves an already chosen referral or related
            // contract set, and buildMessage still copies it.
            setViewVisibilityByText(categoryName, referralItem, R.string.crm_referral_contract);
            setViewVisibilityByText(categoryName, relativeItem, R.string.crm_contract_relative_continut);


        }
    }

    /**
     * Shows the item when the text equals the given string resource exactly, otherwise removes it
     * from layout.
     */
    protected void setViewVisibilityByText(String consistStr,View item,int cmprResId){
        if (StringUtils.isEqual(consistStr, getString(cmprResId))) {
            item.setVisibility(View.VISIBLE);
        } else {
            item.setVisibility(View.GONE);
        }
    }

    private void saveCategories(CategoryResp resp) {
        // An empty or missing list leaves the previous categories in place.
        if (resp.getCategorys() == null || resp.getCategorys().isEmpty()) {
            return;
        }
        categories = resp.getCategorys();
    }

    /**
     * Keeps the annual fee text in a simple money format: at most two decimals, a leading "0"
     * before a bare point, and no leading zero before a digit.
     */
    private class AmountTextWatcher extends SimpleTextWatcher {


        /**
         * The field whose text this watcher rewrites.
         */
        private EditText editText;

        public AmountTextWatcher(EditText editText) {
            this.editText = editText;
        }

        /**
         * Each setText re-enters this method with the new text, which no longer breaks the rule
         * that fired, so the rewriting stops; for example "007" becomes "07" and then "7".
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().contains(".")) {
                // Counts digits after the point; for "3.456" that is 5 - 1 - 1 = 3, so the text is
                // cut to index 1 + 3 and becomes "3.45".
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {//小数点后保留两位
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    editText.setText(s);
                    editText.setSelection(s.length());
                }
            }
            // A lone "." becomes "0." with the cursor placed after the point.
            if (s.toString().trim().equals(".")) { //小数点开头，添加0
                s = "0" + s;
                editText.setText(s);
                editText.setSelection(2);
            }

            // "05" becomes "5", while "0.5" is kept because its second character is the point.
            if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {  //0开头且第二位不是小数点时去掉开头的0
                if (!s.toString().substring(1, 2).equals(".")) {
                    editText.setText(s.toString().substring(1));
                    editText.setSelection(editText.getText().length());
                }
            }
        }

    }

    @Override
    public void onConfirm() {
        // The picker date is applied to the field chosen by pickerMode.
        Date currentDate = datePicker.getDate();
        if (currentDate == null) {
            if (datePicker != null)
                datePicker.hide();
            return;
        }
        // A sign date later than the chosen due date is refused with a toast, and the picker stays
        // open because the hide at the end is skipped.
        if (pickerMode == 1) {
            if (overDate != null) {
                if (overDate.before(currentDate)) {
                    showToastText(R.string.crm_contract_start_before_end_toast);
                    return;
                }
            }
            signDate = currentDate;
            // Sign dates are moved to the start of their day, so a due date on the same day still
            // passes the order check.
            signDate = DateUtils.startOfDay(signDate);
            signDateView.setText(DateUtils.formatForDisplay(getActivity(), signDate));
        } else if (pickerMode == 2) {
            if (signDate != null) {
                // A due date earlier than the sign date is refused, again leaving the picker open.
                if (currentDate.before(signDate)) {
                    showToastText(R.string.crm_contract_end_before_start_toast);
                    return;
                }
            }
            overDate = currentDate;
            // Due dates are moved to the end of their day, which includes that whole day.
            overDate = DateUtils.endOfDay(overDate);
            overDateView.setText(DateUtils.formatForDisplay(getActivity(), overDate));
        } else if (pickerMode == 3) {
            // The delivery date is stored as picked, with no order check and no day adjustment.
            planDate = currentDate;
            planDateView.setText(DateUtils.formatForDisplay(getActivity(), planDate));
        }
        // Only reached when a date was accepted.
        datePicker.hide();
    }

    /**
     * 移除产品条目
     */
    private void removeProduct(String productId) {
        //移除视图
        productList.removeViewAt(itemPosition);
        //产品集合
        selectedIds.remove(productId);
        //移除产品
        if (StringUtils.isEmpty(msgId)) {
            // In a new contract the product is dropped; when editing an existing message it stays
            // in the map with status "d" and is still sent by buildMessage.
            products.remove(productId);
        } else {
            products.get(productId).status = "d";
        }
        //重设position
        int size = productList.getChildCount();
        for (int i = 0; i < size; i++) {
            productList.getChildAt(i).setTag(R.id.value, i);
        }
        //合计金额
        totalAmount = CardAmountViews.sumAmount(getActivity(), products, unitView);
    }

    /**
     * Allows up to 100 attached images on the contract message.
     */
    @Override
    protected int getMaxImageCount() {
        return 100;
    }

    /**
     * The window is not resized for the keyboard; keyboard changes are tracked through the layout
     * callback set in onViewCreated.
     */
    @Override
    protected boolean shouldAdjustResize() {
        return false;
    }

    /**
     * The following overrides return fixed flags to the base publish fragment.
     */
    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    /**
     * Empty sends are allowed at the base level because buildMessage runs its own required-field
     * checks.
     */
    @Override
    protected boolean allowEmptySend() {
        return true;
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    /**
     * Layout changes reported by the root layout need no handling here.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    /**
     * Returning false leaves panel switching to the default behaviour.
     */
    @Override
    public boolean onPanelSwitch(int oldHeight) {
        return false;
    }

    /**
     * The base note editor gets the payment remark hint, and its text becomes the contract remark.
     */
    @Override
    protected int getInputHintResId() {
        return R.string.crm_back_pay_remark;
    }

    /**
     * 供子类扩展，默认不做处理
     */
    protected void onProductCodeResolved(){

    }
}
