/*
 * Collects a lend or borrow request form and packs it into a group message. The fragment arguments
 * supply the group id, name and number and the message type. When the activity is created, the
 * form is prefilled: the current user as lend user from the local member table, the approvers
 * saved in preferences, and the borrowed count from cache. A fresh borrowed goods query and a
 * group data request are then sent. Each form row opens a picker with request codes 1, 3, 5, 7 or
 * 9, whose results come back to onActivityResult. handleResponse shows borrowed goods and finishes
 * once request 1026 succeeds, and buildMessage checks every required field before building the
 * message.
 */
package cn.soldalix.architecture.crm.lend;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.logic.transport.data.ContactData;
import cn.soldalix.groups.logic.transport.data.DeliveryOrderResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ProductFlow;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 领/借用单---发布
 */
@FragmentName("PublishLendGoodsFragment")
public class PublishLendGoodsFragment extends PublishMessageFragment implements View.OnClickListener, PickerBase.PickerEventListener {


    /**
     * Shows the return date formatted by onConfirm; the date itself is kept in remandDate.
     */
    private TextView remandDateView;
    /**
     * 社群Id
     */
    private String groupId;

    /**
     * 社群名
     */
    private String groupName;

    /**
     * 社群号
     */
    private String groupNumber;

    /**
     * Taken from the arguments and used as the message type, as part of the approver preference
     * key and the borrowed goods cache key, and in every borrowed goods query.
     */
    private String messageType;

    private TextView wantGoodsView;
    private TextView receiveAddressView;
    private AlertDialogExt dialog;
    private TextView toPersonView;
    private TextView consignerView;
    private TextView hasBorrowedValueView;
    /**
     * buildMessage treats an empty label here as a missing lend user, so this text is what the
     * required check reads.
     */
    private TextView lendUserView;
    /**
     * 领/借用
     */
    private GroupRelationInfo lendUser;
    /**
     * Passed as the title argument of every sub-action intent; it is set from the local member
     * record or from a lend user picker result.
     */
    private String lendUserName;
    /**
     * 收货信息
     */
    private String receiveAddressText;
    /**
     * Parsed from receiveAddressText. It is required by buildMessage and is serialized back into
     * the intent when the address picker is reopened.
     */
    private DeliveryOrderResp.DeliveryAddress receiveAddress;
    /**
     * 接收人
     */
    private GroupRelationInfo consigner;
    /**
     * 审批人
     */
    private List<GroupRelationInfo> approvers;
    /**
     * 已借用
     */
    private List<Contract.ContractProduct> borrowedGoods;
    /**
     * 想借用
     */
    private List<Contract.ContractProduct> wantedGoods;
    /**
     * 实际借用
     */
    private List<Contract.ContractProduct> selectedGoods;
    /**
     * 归还日期
     */
    private Date remandDate;
    /**
     * 归还日期选择器
     */
    private DateHourPicker datePicker;
    /**
     * 已借用item
     */
    private View hasBorrowedItem;
    /**
     * Visible only after a borrowed goods reply that holds at least one record.
     */
    private View arrowView;

    /**
     * 隐藏所有的选择器
     */
    @Override
    public void showFooterPanel(int id) {
        // The base class switches the footer panel first, then the date picker is dismissed so it
        // does not stay open over the new panel.
        super.showFooterPanel(id);
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean shouldAdjustResize() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must exist; any of the four strings may still be null if the caller
        // left it out.
        Bundle data = getArguments();
        groupNumber = data.getString("group_number");
        groupId = data.getString("group_id");
        groupName = data.getString("group_name");
        messageType = data.getString("message_type");
        // Keeps the soft keyboard hidden when the form opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive after the fragment is detached, when its views and getString cannot
        // be used.
        if (!isAdded()) {
            return;
        }
        // Cancelled results and results with no data go to the superclass, so its own request
        // codes keep working.
        if (resultCode == Activity.RESULT_OK && data != null) {

            switch (requestCode) {
                // Comes from the wanted goods item. The text is a JSON list of products with the
                // counts the user entered, and an empty list clears both the selection and the
                // label.
                case 1:  //想借用物品
                    String text = data.getStringExtra("text");
                    wantedGoods = Utility.fromJsonList(text, Contract.ContractProduct.class);

                    if (Utility.isCollectionEmpty(wantedGoods)) {
                        selectedGoods = null;
                        wantGoodsView.setText("");
                        return;
                    }

                    selectedGoods = new ArrayList<>();

                    for (Contract.ContractProduct product : wantedGoods) {
                        // Only products with a positive useNum are kept. id and name are copied
                        // into productId and productName, the fields the message carries; for
                        // example, counts 2, 0 and null keep one product.
                        if (product.getUseNum() != null && product.getUseNum() > 0) {
                            product.setProductId(product.getId());
                            product.setProductName(product.getName());
                            selectedGoods.add(product);
                        }
                    }

                    // No positive counts leaves selectedGoods empty, which buildMessage rejects.
                    // The label is cleared.
                    if (Utility.isCollectionEmpty(selectedGoods)) {
                        wantGoodsView.setText("");
                        return;
                    }
                    //显示出总数
                    int total = 0;
                    // Sums the kept counts for the label; for example, counts 2 and 3 give a total
                    // of 5.
                    for (Contract.ContractProduct product : selectedGoods) {
                        if (product.getUseNum() != null) {
                            total += product.getUseNum();
                        }
                    }
                    wantGoodsView.setText(getString(R.string.num_product_hint, total));
                    break;
                // From the address picker. When parsing fails, receiveAddress becomes null and the
                // label keeps its old text, yet buildMessage still rejects the form.
                case 3:
                    receiveAddressText = data.getStringExtra("text");
                    receiveAddress = DeliveryOrderResp.DeliveryAddress.parseJson(receiveAddressText);
                    if (receiveAddress != null) {
                        receiveAddressView.setText(receiveAddress.getName());
                    }
                    break;
                // From the approver picker. A JSON parse error is logged and leaves approvers
                // null, which clears the label the same way an empty result does.
                case 5:
                    String persons = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(persons)) {
                        Type listType = new TypeToken<ArrayList<GroupRelationInfo>>() {
                        }.getType();
                        ArrayList<GroupRelationInfo> personIds = null;
                        try {
                            personIds = JsonUtils.getGson().fromJson(persons, listType);
                        } catch (Exception e) {
                            FileLogger.errorWithThrowable(PublishLendGoodsFragment.class.getSimpleName(), " fromJson error", e);
                        }

                        approvers = personIds;
                        if (approvers == null || approvers.isEmpty()) {
                            toPersonView.setText("");
                        } else {
                            int size = approvers.size();
                            // A single approver is shown by name and several by their count; for
                            // example, three approvers show the count format with 3.
                            if (size == 1) {
                                toPersonView.setText(approvers.get(0).getName());
                            } else {
                                toPersonView.setText(getString(R.string.publish_notice_members_fmt, size));
                            }
                        }
                    } else {
                        approvers = null;
                        toPersonView.setText("");
                    }

                    break;
                // From the consigner picker. An empty or unparseable result returns early and
                // keeps the previous consigner.
                case 7:
                    String consignerText = data.getStringExtra("text");
                    if (StringUtils.isEmpty(consignerText)) {
                        return;
                    }
                    GroupRelationInfo tempConsigner = GroupRelationInfo.parseJson(consignerText);
                    if (tempConsigner == null) {
                        return;
                    }
                    consigner = tempConsigner;
                    consignerView.setText(StringUtils.nullToEmpty(consigner.getName()));
                    break;
                case 9:
                    if (data == null) {  //选择领/借用人
                        return;
                    }

                    String result = data.getStringExtra("text");
                    if (StringUtils.isEmpty(result)) {
                        return;
                    }

                    // A failed parse sets lendUser to null and clears the label, so buildMessage
                    // then asks for a lend user.
                    lendUser = GroupRelationInfo.parseJson(result);

                    if (lendUser == null) {
                        lendUserView.setText("");
                    } else {
                        // The handler is set up before the request, and borrowed goods are queried
                        // again for the newly chosen user so the borrowed row matches that user.
                        initHandler();
                        new CRMRequestSender(getActivity().getApplicationContext()).queryBorrowedGoods
                                (lendUser.getUserId(), groupNumber, messageType, new WeakRefResponseListener(this));
                        lendUserName = lendUser.getName();
                        lendUserView.setText(StringUtils.nullToEmpty(lendUser.getName()));
                    }

                    break;
                default:
                    // Request codes not used here belong to the superclass.
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean allowEmptySend() {
        // Body text is optional for this form; the required fields are checked in buildMessage
        // instead.
        return true;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.publish_lend_hint;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.publish_lend_good_declare;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_lend_goods;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The message bar is reset first, and only then is its file attachment entry made visible.
        resetMessageBar();
        if (messageBar != null) {
            messageBar.setFileVisibility(View.VISIBLE);
        }

        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        UIAction.setTitleText(this, R.string.lend_goods_title);


        // Date-only picker, since the hour is disabled, starting at today. Its confirm and cancel
        // events arrive in onConfirm and onCancel.
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
        datePicker.setHourEnabled(false);

        // Each optional item returns its value TextView and sends clicks to onClick, which tells
        // the rows apart by view id.
        lendUserView = UIAction.setOptionalItem(view, R.id.item_lend_user, R.string.publish_lend_user, this, false);
        wantGoodsView = UIAction.setOptionalItem(view, R.id.item_want_borrow_goods, R.string.publish_lends_goods_title, this, false);
        receiveAddressView = UIAction.setOptionalItem(view, R.id.item_receive_address, R.string.publish_lends_goods_goods_receiving_info, this, false);
        toPersonView = UIAction.setOptionalItem(view, R.id.to_person, R.string.publish_approval_person, this, false);
        consignerView = UIAction.setOptionalItem(view, R.id.consigner_item, R.string.consigner, this, false);
        remandDateView = UIAction.setOptionalItem(view, R.id.lend_remand_date_item, R.string.lend_remand_date, this, false);
        // The borrowed row is wired by hand. Its arrow stays hidden until a query returns records.
        hasBorrowedItem = view.findViewById(R.id.item_has_borrowed);
        hasBorrowedItem.setOnClickListener(this);
        UIAction.setKeyText(hasBorrowedItem, R.string.lends_goods_the_debit);
        hasBorrowedValueView = (TextView) hasBorrowedItem.findViewById(R.id.value);
        arrowView = hasBorrowedItem.findViewById(R.id.arrow);
        arrowView.setVisibility(View.GONE);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // Replies are dispatched by request id; unknown ids go to the superclass.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Borrowed goods reply, where code 1 means success. The row and its arrow are enabled
            // only when records exist. The inBorrow text is overwritten only when it is non-empty,
            // so a cached value shown earlier survives an empty reply.
            case 3864: {
                Contract temp = (Contract) response.getData();

                if (temp == null || temp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                borrowedGoods = temp.getRecords();
                if (Utility.isCollectionNotEmpty(borrowedGoods)) {
                    arrowView.setVisibility(View.VISIBLE);
                    hasBorrowedItem.setOnClickListener(this);
                    hasBorrowedItem.setEnabled(true);
                } else {
                    hasBorrowedItem.setEnabled(false);
                    arrowView.setVisibility(View.GONE);
                }

                String inBorrow = temp.getInBorrow();
                if (StringUtils.isNotEmpty(inBorrow)) {
                    hasBorrowedValueView.setText(temp.getInBorrow());
                }
            }

            break;
            // Loading is dismissed before the code check, so it closes on failure too. On success,
            // the approvers are saved under the user, group and type key that onActivityCreated
            // reads next time, and the fragment finishes with an empty result intent.
            case 1026: {
                dismissLoading();
                MessageListResp temp = (MessageListResp) response.getData();

                if (temp == null || temp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                //成功后,存储当前用户的审批人的信息
                UserPreferences.saveApproveToUser(getActivity(), getCurrentUserId(), groupNumber, messageType, JsonUtils.getGson().toJson(approvers));
                finishWithResult(new Intent());
            }
            break;
            default: {
                super.handleResponse(response);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The current user is the default lend user, built from the newest local member record; if
        // no record is found, the lend user stays unset.
        String selfUserId = getCurrentUserId();
        ContentQueries.Member member = ContentQueries.Member.queryLatest(getActivity(), getGroupNumber(), selfUserId, selfUserId);
        if (member != null) {
            lendUserName = member.getName();
            lendUserView.setText(lendUserName);
            lendUser = new GroupRelationInfo();
            lendUser.setName(lendUserName);
            lendUser.setUserId(selfUserId);
            lendUser.setUserType(member.getUserType());
            lendUser.setAvatar(member.getAvatar());
        }
        //从缓存中获取当前用户的历史记录
        String approversJson = UserPreferences.getApproveToUser(getActivity(), getCurrentUserId(), groupNumber, messageType);
        // Saved approvers prefill the row; one approver is shown by name and several by their
        // count.
        approvers = Utility.fromJsonList(approversJson, GroupRelationInfo.class);
        //设置默认审批人员信息
        if (approvers != null) {
            int size = approvers.size();
            if (size == 1) {
                toPersonView.setText(approvers.get(0).getName());
            } else {
                toPersonView.setText(getString(R.string.publish_notice_members_fmt, size));
            }
        }

        //从缓存中获取已借用的数量

        String cacheKey = CRMRequestSender.getBorrowedGoodsCacheKey(selfUserId, groupNumber, messageType, null, null, null, null);
        Contract contract = Utility.getContentFromCache(getActivity(), selfUserId, cacheKey, Contract.class);
        if (contract != null && contract.getCode() == 1) {

            String inBorrow = contract.getInBorrow();
            hasBorrowedValueView.setText(inBorrow);
        }

        /**
         * 初始化handler
         */
        initHandler();

        // The first borrowed goods query always uses the current user, matching the default lend
        // user.
        CRMRequestSender sender = new CRMRequestSender(getActivity().getApplicationContext());
        sender.queryBorrowedGoods(selfUserId, groupNumber, messageType, new WeakRefResponseListener(this));

        requestGroupData();
    }

    @Override
    public void onCancel() {
        // Cancelling only hides the picker, and remandDate keeps its previous value.
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // Any click hides an open date picker first, so it never overlaps a picker screen.
        if (datePicker != null && datePicker.getVisibility() == View.VISIBLE) {
            datePicker.hide();
        }

        // The current lend user is preselected by getUserId2, and the result returns with request
        // code 9.
        if (id == R.id.item_lend_user) {  //借用人
            ArrayList<String> initSelectUsers = null;
            if (lendUser != null) {
                initSelectUsers = new ArrayList<>();
                initSelectUsers.add(String.valueOf(lendUser.getUserId2()));
            }
            Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(), false, null, initSelectUsers);
            GroupMembers.setSelectType(intent, 0);
            GroupMembers.setTitle(intent, getString(R.string.select_lend_user));
            startActivityForResult(intent, 9);
        } else if (id == R.id.item_has_borrowed) {  //已借用
            // Sub-action 3 only shows the borrowed goods from the last reply. It starts without a
            // result, so nothing comes back.
            Intent intent = NormalActivity.createSubActionIntent(getActivity(), lendUserName, groupNumber, 3
                    , messageType);
            intent.putExtra("text", JsonUtils.getGson().toJson(borrowedGoods));
            startActivity(intent);
        } else if (id == R.id.item_want_borrow_goods) {  //想借用的物品
            // Sub-action 1 receives the current wantedGoods as JSON so the picker reopens with the
            // earlier counts, and it returns with code 1.
            Intent intent = NormalActivity.createSubActionIntent(getActivity(), lendUserName, groupNumber, 1
                    , messageType);
            intent.putExtra("text", JsonUtils.getGson().toJson(wantedGoods));
            startActivityForResult(intent, 1);

        } else if (id == R.id.item_receive_address) {  //收货信息
            // Sub-action 2 receives the current address only when one is set, and returns with
            // code 3.
            Intent intent = NormalActivity.createSubActionIntent(getActivity(), lendUserName, groupNumber,
                    2, messageType);
            String temp = null;
            if (receiveAddress != null) {
                temp = JsonUtils.getGson().toJson(receiveAddress);
            }
            if (!StringUtils.isEmpty(temp)) {
                NormalActivity.putTextExtra(intent, temp);
            }
            startActivityForResult(intent, 3);
        } else if (id == R.id.consigner_item) {  // 接受人(发货人)
            // The current consigner is preselected by user id, and the result returns with code 7.
            ArrayList<String> initSelectUsers = new ArrayList<>();
            if (consigner != null) {
                initSelectUsers.add(consigner.getUserId());
            }
            Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, false, null, initSelectUsers);
            GroupMembers.setSelectType(intent, 1);
            //设置标题
            GroupMembers.setTitle(intent, getActivity().getString(R.string.select_send_goods_user));
            startActivityForResult(intent, 7);
        } else if (id == R.id.lend_remand_date_item) { //归还日期
            if (datePicker == null) {
                return;
            }
            datePicker.show();
        } else if (id == R.id.to_person) { // 审批人
            // The ids of the current approvers are preselected. At most 5 may be chosen, with a
            // tip shown past the limit, and the result returns with code 5.
            ArrayList<String> selectContacts = null;
            if (approvers != null) {
                selectContacts = new ArrayList<>();
                for (GroupRelationInfo i : approvers) {
                    selectContacts.add(i.getUserId());
                }
            }
            Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, true, selectContacts, null);
            GroupMembers.setSelectType(intent, 1);
            GroupMembers.setShowPending(intent, false);
            GroupMembers.setCanCreateGroup(intent, false);
            GroupMembers.setTitle(intent, getActivity().getString(R.string.select_reserve_person));
            intent.putExtra("multi_select", true);
            GroupMembers.setMaxSelectCount(intent, 5, R.string.publish_approval_person_limit_tip);
            startActivityForResult(intent, 5);

        } else if (id == R.id.title_left_img_btn) {
            // When anything has been entered, a discard dialog asks first; otherwise the screen
            // closes through the activity's back handling.
            if (hasContent()) {
                dialog = UIAction.createCancelEditDialog(getActivity(), (DialogInterface.OnClickListener) this);
                dialog.show();
            } else {
                getActivity().onBackPressed();
            }
        } else {
            // Other ids, including the right title button, are handled by the superclass.
            super.onClick(view);
        }
    }

    /**
     * 是否有输入内容
     *
     * @return true 有输入内容, false否则
     */
    @Override
    protected boolean hasContent() {
        // The lend user label is not checked, so a prefilled current user alone does not count as
        // input.
        return (approvers != null ||
                consigner != null ||
                remandDate != null ||
                !StringUtils.isEmpty(wantGoodsView.getText().toString().trim()) ||
                !StringUtils.isEmpty(toPersonView.getText().toString().trim()) ||
                !StringUtils.isEmpty(receiveAddressView.getText().toString().trim())
                || StringUtils.isNotEmpty(getInputContent())
                || !StringUtils.isEmpty(consignerView.getText().toString().trim()));
    }

    @Override
    public void onPersonsLoaded(@NonNull List<GroupRelationInfo> persons) {
        super.onPersonsLoaded(persons);

        // Group data can override the prefills. A person at level 1 replaces the approvers with
        // that one person, and a person at level 2 becomes the consigner. Persons with a null
        // level are skipped, and among several at the same level the last one wins.
        for (GroupRelationInfo i : persons) {
            if (i.level == null) {
                continue;
            }
            switch (i.level) {
                case 1:  //审批人
                    approvers = new ArrayList<>(1);
                    approvers.add(i);
                    toPersonView.setText(i.getName());
                    break;
                case 2:  //接受人(发货人)
                    consigner = i;
                    consignerView.setText(StringUtils.nullToEmpty(consigner.getName()));
                default:
                    break;
            }
        }
    }

    /**
     * 点击选定日期
     */
    @Override
    public void onConfirm() {
        // A null date returns early, leaving the picker open and remandDate unchanged.
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }
        remandDate = date;
        remandDateView.setText(DateUtils.formatDisplayDate(getActivity(), remandDate));
        datePicker.hide();
    }

    /**
     * 创建要约发送的消息群体信息
     *
     * @param retry 是否重新发送
     */
    @Override
    protected Message buildMessage(boolean retry) {
        // Fields are checked in form order: lend user, goods, address, approvers, consigner and
        // return date. The first missing one shows a prompt and returns null, so no message is
        // built.
        String lendName = lendUserView.getText().toString();
        if (StringUtils.isEmpty(lendName)) {
            showMessage(getFormattedString(R.string.hint_input_what, R.string.publish_lend_user));
            return null;
        }

        //借用物品
        if (selectedGoods == null || selectedGoods.isEmpty()) {
            showMessage(getFormattedString(R.string.hint_input_what, R.string.publish_lends_goods_title));
            return null;
        }

        // 收货信息
        if (receiveAddress == null) {
            showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_lends_goods_goods_receiving_info));
            return null;
        }

        //审批人
        if (approvers == null || approvers.isEmpty()) {
            showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_approval_person));
            return null;
        }
        //发货人
        if (consigner == null) {
            showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.consigner));
            return null;
        }


        //归还日期
        if (remandDate == null) {
            showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.lend_remand_date));
            return null;
        }

        // The base message is built first; the sender and cached group details are then filled in
        // before the lend fields are set.
        Message message = super.buildMessage(true);
        Utility.fillMessageSender(message);
        Utility.fillMessageFromCache(getActivity(), message, groupNumber, getCurrentUserId());

        // groupId on the message is set to the group number, not to the groupId field.
        message.setRefId(MessageManager.getMessage());
        message.setType(messageType);
        message.setGroupId(groupNumber);
        message.setOwnerType("3");

        //审批人
        List<ContactData> contactList = new ArrayList<>();
        for (GroupRelationInfo i : approvers) {
            ContactData contactData = new ContactData();
            contactData.setType("to");
            contactData.setName(i.getName());
            contactData.setUserId(i.getUserIdLong());
            contactData.setUserType(i.getUserType());
            contactData.setAvatar(i.getAvatar());
            contactList.add(contactData);
        }

        //接受人(与发货人是同一个人)
        ContactData contactData = new ContactData();
        contactData.setType("executor");
        contactData.setName(consigner.getName());
        contactData.setUserId(consigner.getUserIdLong());
        contactData.setUserType(consigner.getUserType());
        contactData.setAvatar(consigner.getAvatar());
        contactList.add(contactData);

        message.setToUsers(contactList);

        // The borrow detail carries the selected products, the address, the return date in request
        // format and the lend user. It is serialized into the message's msgJson.
        ProductFlow flow = new ProductFlow();
        ProductFlow.ProductFlowDetail temp = new ProductFlow.ProductFlowDetail();
        temp.setProducts(selectedGoods);
        temp.setExpress(receiveAddress);
        temp.setReturnDate(DateUtils.formatRequestDate(getActivity(), DateUtils.toDateValue(remandDate)));
        // When lendUser is null, the detail is sent without user id and name.
        if (lendUser != null) {
            temp.setUserId(lendUser.getUserId());
            temp.setUsername(lendUser.getName());
        }

        flow.setBorrow(temp);

        message.setMsgJson(flow.toJson());
        return message;
    }
}
