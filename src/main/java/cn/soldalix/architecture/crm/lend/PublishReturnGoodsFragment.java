/*
 * Publishes a goods-return message: it loads the products lent out to the chosen returner, lets
 * the user enter a return quantity per product, pick a receiver and a date, and then builds the
 * message. onCreate reads the group number, onViewCreated binds the item views and the date
 * picker, and onActivityCreated picks a default returner, requests that user's lent products and
 * requests group data. When the product response arrives, handleResponse stores it in returnGoods
 * and rebuilds the rows. Each row's EditText writes its quantity straight into the matching
 * product object, so buildMessage can later keep the products with a non-zero quantity. Member
 * picks come back through onActivityResult with request codes 2 and 4, and the date picker reports
 * through onConfirm and onCancel.
 */
package cn.soldalix.architecture.crm.lend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.data.ProductFlow;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.VPublishMessageBarView;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("PublishReturnGoodsFragment")
public class PublishReturnGoodsFragment extends PublishMessageFragment implements PickerBase.PickerEventListener {
    /**
     * Display name of the returner, kept separately from returnUser; buildMessage checks this name
     * but copies its fields from returnUser.
     */
    private String returnUserName;
    private GroupRelationInfo returnUser;
    private GroupRelationInfo receiveUser;
    private Date returnDate;
    private TextView returnUserView;
    private View hasBorrowedItem;
    private TextView hasBorrowedValue;
    private View arrowView;
    private TextView receiveUserView;
    private TextView returnDateView;
    private DateHourPicker datePicker;
    private ViewGroup productListLayout;
    /**
     * Products from the latest product response. The row watchers change useNum on these same
     * objects, so buildMessage and the product-list screen see the typed quantities.
     */
    private List<Contract.ContractProduct> returnGoods;
    private String groupNumber;

    /**
     * Packs the group and message-type values as extras; onCreate reads "group_number" back
     * through getArguments.
     */
    public static Intent createIntent(Context context, String groupNumber, String groupId,
                                      String groupName, String groupType, String messageType) {
        Intent intent = NormalActivity.createIntent(context, PublishReturnGoodsFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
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
    protected boolean allowEmptySend() {
        return false;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.publish_project_text_hint;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.publish_project_text_empty;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The picker is null until onViewCreated has run, so it is only dismissed once it exists.
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    /**
     * Preselects the user IDs of the current returner and receiver, when set. The chosen member
     * comes back in onActivityResult under requestCode: 2 for the returner, 4 for the receiver.
     */
    protected void startSelectMembers(String selectedName, int requestCode) {
        ArrayList<String> selected = new ArrayList<>();
        if (returnUser != null) {
            selected.add(String.valueOf(returnUser.getUserId()));
        }
        if (receiveUser != null) {
            selected.add(String.valueOf(receiveUser.getUserId()));
        }
        Intent intent = GroupMembers.createIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(), false, null, selected);
        GroupMembers.setSelectMode(intent, 0);
        GroupMembers.setTitle(intent, selectedName);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_return_goods;
    }

    /**
     * The checks run in a fixed order (goods, returner name, receiver, date). The first failure
     * shows its toast and returns null, so no message is built.
     */
    @Override
    protected Message buildMessage(boolean isTemp) {
        if (Utility.isEmpty(returnGoods)) {
            showToast(getString(R.string.no_goods_return_hint));
            return null;
        }
        if (StringUtils.isEmpty(returnUserName)) {
            showToast(getFormattedString(R.string.hint_input_what, R.string.return_user));
            return null;
        }
        if (receiveUser == null) {
            showToast(getFormattedString(R.string.hint_input_what, R.string.receive_user));
            return null;
        }
        if (returnDate == null) {
            showToast(getFormattedString(R.string.hint_input_what, R.string.return_date));
            return null;
        }
        // The superclass builds the base message; a null result from it also stops the send.
        Message message = super.buildMessage(true);
        if (null == message) {
            return null;
        }
        message.setMsgType("1211");
        message.setStatus("3");

        // 设置content
        ProductFlow productFlow = new ProductFlow();
        ProductFlow.ProductFlowDetail detail = new ProductFlow.ProductFlowDetail();
        List<Contract.ContractProduct> productList = new ArrayList<>();
        for (Contract.ContractProduct product : returnGoods) {
            // Only products with a non-null, non-zero useNum are sent; for quantities 2, 0 and
            // null, only the first product is kept.
            if (product.getUseNum() != null && product.getUseNum() != 0)    //过滤出退货数量不为0的商品
                productList.add(product);
        }
        //如果过滤后列表为空，可能数据错误表示用户输入了错误的数据,弹出提醒
        if (Utility.isEmpty(productList)) {
            showToast(getString(R.string.input_return_num_hint));
            return null;
        }
        detail.setProducts(productList);
        detail.setUserId(returnUser.getUserId());
        detail.setUsername(returnUser.getUserName());
        // The picker has hours disabled, so the date is cut to the start of its day before
        // formatting.
        detail.setReturnDate(DateUtils.formatDateTime(getActivity(), DateUtils.toDayStart(returnDate)));

        productFlow.setRestitution(detail);
        message.setMsgJson(productFlow.toJson());

        // 设置抄送人员
        List<PraiseInfo> toUsers = new ArrayList<>();
        // Two recipient entries are attached: the returner typed "creator" and the receiver typed
        // "to". Both are read from the GroupRelationInfo objects that the checks above require.
        PraiseInfo sender = new PraiseInfo();
        sender.setType("creator");
        sender.setName(returnUser.getName());
        sender.setUserId(returnUser.getUserIdLong());
        sender.setUserType(returnUser.getUserType());
        sender.setAvatar(returnUser.getAvatar());
        toUsers.add(sender);
        PraiseInfo receiver = new PraiseInfo();
        receiver.setType("to");
        receiver.setName(receiveUser.getName());
        receiver.setUserId(receiveUser.getUserIdLong());
        receiver.setUserType(receiveUser.getUserType());
        receiver.setAvatar(receiveUser.getAvatar());
        toUsers.add(receiver);
        message.setToUsers(toUsers);
        return message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //默认归还人是当前用户
        final String userId = getCurrentUserId();
        ContentQueries.Member contact = ContentQueries.Member.query(getActivity(), getGroupNumber(), userId, userId);
        if (contact != null) {
            returnUserName = contact.getName();
            // returnUserView is already bound, because onViewCreated runs before
            // onActivityCreated.
            returnUserView.setText(returnUserName);
            returnUser = new GroupRelationInfo();
            returnUser.setName(returnUserName);
            returnUser.setUserId(userId);
            returnUser.setUserType(contact.getUserType());
            returnUser.setAvatar(contact.getAvatar());
        }
        //获取借出商品列表
        showProgress();
        CRMRequestSender sender = new CRMRequestSender(getActivity().getApplicationContext());
        sender.getLendProducts(userId, groupNumber, messageType, new WeakRefResponseListener(this));
        requestGroupData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive after the fragment is detached, and then its views must not be
        // touched.
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 2: {
                    String text = data.getStringExtra("text");
                    // An empty result leaves the current returner unchanged and is not passed to
                    // the superclass.
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    returnUser = GroupRelationInfo.parseJson(text);
                    // Unparseable JSON clears the returner and its label.
                    if (returnUser == null) {
                        returnUserName = null;
                        returnUserView.setText("");
                    } else {
                        returnUserName = returnUser.getName();
                        showProgress();
                        CRMRequestSender sender = new CRMRequestSender(getActivity().getApplicationContext());
                        // A new returner means a new set of lent products; the response replaces
                        // returnGoods and rebuilds the rows, so any quantities already typed are
                        // lost.
                        sender.getLendProducts(returnUser.getUserId(), groupNumber, messageType, new WeakRefResponseListener(this));
                        returnUserView.setText(StringUtils.nullToEmpty(returnUser.getName()));
                    }
                    break;
                }
                case 4: {
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    // As with the returner, unparseable JSON clears the receiver and blanks its
                    // label.
                    receiveUser = GroupRelationInfo.parseJson(text);
                    if (receiveUser == null) {
                        receiveUserView.setText("");
                    } else {
                        receiveUserView.setText(StringUtils.nullToEmpty(receiveUser.getName()));
                    }
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onConfirm() {
        // A null date leaves the picker open and keeps the previous returnDate.
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }
        returnDate = date;
        returnDateView.setText(DateUtils.formatDate(getActivity(), returnDate));
        datePicker.hide();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Any click first closes an open date picker, so it never stays over the next screen or
        // picker.
        if (datePicker != null && datePicker.getVisibility() == View.VISIBLE) {
            datePicker.hide();
        }
        if (viewId == R.id.item_return_user) {
            startSelectMembers(getString(R.string.select_return_user), 2);
        } else if (viewId == R.id.item_has_borrowed) {
            // Opens the product list with returnGoods serialized to JSON, including the useNum
            // values typed so far. This listener is only attached when the product response has
            // products.
            Intent intent = NormalActivity.createProductListIntent(getActivity(), returnUserName, groupNumber, 3, messageType);
            intent.putExtra("text", JsonUtils.getGson().toJson(returnGoods));
            startActivity(intent);
        } else if (viewId == R.id.item_receive_user) {
            startSelectMembers(getString(R.string.select_receive_user), 4);
        } else if (viewId == R.id.item_return_date) {
            // The picker is null before onViewCreated.
            if (datePicker == null) {
                return;
            }
            datePicker.show();
        } else if (viewId == R.id.content) {
            // Clicks on the content view are swallowed here and never reach the superclass
            // handler.
            return;
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here; createIntent supplies "group_number".
        groupNumber = getArguments().getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resetMessageBar();
        if (messageBar != null) {
            messageBar.setFileVisibility(View.VISIBLE);
        }
        UIAction.setTitle(this, R.string.return_goods_title);
        returnUserView = UIAction.setupItem(view, R.id.item_return_user, R.string.return_user, this, false);
        receiveUserView = UIAction.setupItem(view, R.id.item_receive_user, R.string.receive_user, this, false);
        returnDateView = UIAction.setupItem(view, R.id.item_return_date, R.string.return_date, this, false);
        productListLayout = (ViewGroup) view.findViewById(R.id.product_list);
        hasBorrowedItem = view.findViewById(R.id.item_has_borrowed);
        UIAction.setItemTitle(hasBorrowedItem, R.string.lends_goods_the_debit);
        hasBorrowedValue = (TextView) hasBorrowedItem.findViewById(R.id.value);
        arrowView = hasBorrowedItem.findViewById(R.id.arrow);
        // The arrow stays hidden until a product response with products makes the borrowed item
        // clickable.
        arrowView.setVisibility(View.GONE);
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        // The picker starts at the current date with hours disabled, so only a day can be chosen.
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
        datePicker.setHourEnabled(false);
    }

    @Override
    protected boolean hasContent() {
        // Counts as content when a returner name, a returner object or a return date is set; the
        // receiver and the quantities are not checked.
        return (StringUtils.isNotEmpty(returnUserName)) || returnUser != null || null != returnDate;
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can come back after the fragment is detached; they are then dropped.
        if (!isAdded()) {
            return;
        }
        int action = response.getRequestInfo().getRequestId();
        switch (action) {
            case 1026:
                hideProgress();
                BaseResponse resp = (MessageListResp) response.getData();
                // A null body or any code other than 1 shows the error and keeps the screen open;
                // success closes it with an empty result.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                finishWithResult(new Intent());
                break;
            case 3864:
                hideProgress();
                Contract totalInfo = (Contract) response.getData();
                // Same success rule for the product response. On failure, returnGoods and the rows
                // from the previous response stay in place.
                if (totalInfo == null || totalInfo.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                returnGoods = totalInfo.getRecords();
                // The borrowed item is only clickable and shows its arrow when products exist;
                // otherwise it is disabled.
                if (Utility.isNotEmpty(returnGoods)) {
                    arrowView.setVisibility(View.VISIBLE);
                    hasBorrowedItem.setOnClickListener(this);
                    hasBorrowedItem.setEnabled(true);
                } else {
                    hasBorrowedItem.setEnabled(false);
                    arrowView.setVisibility(View.GONE);
                }
                // An empty in-borrow value leaves the previous text in place instead of clearing
                // it.
                if (StringUtils.isNotEmpty(totalInfo.getInBorrow())) {
                    hasBorrowedValue.setText(totalInfo.getInBorrow());
                }
                bindReturnGoodsRows();
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Rebuilds the product rows from returnGoods: it clears them, hides the container when there
     * are no products, and otherwise adds one section header and then one editable row per
     * product.
     */
    private void bindReturnGoodsRows() {
        if (productListLayout == null) {
            return;
        }
        // Old rows are removed first so repeated responses (for example after changing the
        // returner) do not stack up.
        productListLayout.removeAllViews();
        if (Utility.isEmpty(returnGoods)) {
            productListLayout.setVisibility(View.GONE);
            return;
        }
        productListLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout sectionView = (LinearLayout) inflater.inflate(R.layout.list_section_item, productListLayout, false);
        ((TextView) sectionView.getChildAt(0)).setText(R.string.return_goods);
        productListLayout.addView(sectionView);
        for (Contract.ContractProduct product : returnGoods) {
            View itemView = inflater.inflate(R.layout.product_edit_item, productListLayout, false);
            ((TextView) itemView.findViewById(R.id.product_name)).setText(StringUtils.nullToEmpty(product.getProductName()));
            EditText numberEdit = (EditText) itemView.findViewById(R.id.number);
            // Each row's watcher holds its own product object, so edits update returnGoods
            // directly.
            bindNumberWatcher(numberEdit, product);
            ((TextView) itemView.findViewById(R.id.unit)).setText(StringUtils.nullToEmpty(product.getUnit()));
            productListLayout.addView(itemView);
        }
    }

    @Override
    public void onPersonsLoaded(@NonNull List<GroupRelationInfo> persons) {
        super.onPersonsLoaded(persons);
        // Every person with level 1 overwrites receiveUser, so the last such person in the list
        // wins, even over a receiver picked earlier.
        for (GroupRelationInfo person : persons) {
            Integer level = person.level;
            if (level != null && level == 1) {
                receiveUser = person;
                receiveUserView.setText(StringUtils.nullToEmpty(receiveUser.getName()));
            }
        }
    }

    //对EditText监听，保存商品的退货数量
    public void bindNumberWatcher(final EditText numberEdit, final Contract.ContractProduct product) {
        // Rewrites and caps the typed quantity and stores it in product.useNum. An empty field or
        // unparseable text gives 0, and any value above the borrowed count is reset to that count.
        numberEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Strips one leading zero when the second character is not ".": "05" becomes "5",
                // but "0.5" is kept. The setText call fires this watcher again on the new text.
                if (text.toString().startsWith("0") && text.toString().trim().length() > 1 && !text.toString().substring(1, 2).equals(".")) {//0开头，长度大于1，第二位非"."，如"01","011"，为非法数据
                    String editTextNumber = text.toString().substring(1);
                    numberEdit.setText(editTextNumber);
                    numberEdit.setSelection(numberEdit.getText().length());
                }

                // The text is read back from the field, not from the argument, because the step
                // above may have rewritten it.
                String editTextNumber = numberEdit.getText().toString();
                if (StringUtils.isEmpty(editTextNumber)) {
                    product.setUseNum(0);
                } else {
                    int useNum = product.getNum() != null ? product.getNum() : 0;   //借用数量
                    int number;
                    try {
                        // Input that is not an integer, such as "0.5" or a number beyond int
                        // range, stores 0 and keeps the text as typed.
                        number = Integer.valueOf(editTextNumber);   //输入数量
                    } catch (NumberFormatException e) {
                        product.setUseNum(0);
                        return;
                    }
                    // A null borrowed count is treated as 0. Example: borrowed 3, typed 5 shows
                    // the tip, resets the field to "3" and stores 3; typed 2 stores 2.
                    if (useNum >= number) {     //输入数量不可大于借用数量
                        product.setUseNum(Integer.valueOf(editTextNumber));
                    } else {
                        showToast(R.string.product_return_number_tip);
                        numberEdit.setText(String.valueOf(useNum));
                        product.setUseNum(useNum);
                    }
                }
            }
        });
    }
}
