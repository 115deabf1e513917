/*
 * Tops up one card's balance. start stores the card in a static field and sends the group id and
 * mode as extras. onViewCreated reads the card to build a CardWrapper whose CardRecord is then
 * changed in place. The type picker sets the operation type, and the check button writes the
 * amount and sends rechargeVCard. When request 0x4105 succeeds, the typed amount is added to the
 * card's balance in memory and the screen finishes with a result.
 */
package cn.soldalix.hardware.terminal.vcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CardWrapper;
import cn.soldalix.groups.logic.transport.data.VCardsResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.ToastUtil;

import com.soldalix.SimpleAutowire;

@FragmentName("VCardRechargeFragment")
public class VCardRechargeFragment extends BaseFragment implements OptionsDialog.OnItemSelectedListener {

    @SimpleAutowire("group_id")
    private String mGroupId;

    /**
     * Comes from the "display_back" extra. When true, the title reads as a make-up, the operation
     * type is fixed to "3" and the type row is not clickable.
     */
    @SimpleAutowire("display_back")
    private boolean noGroupCard;

    protected LinearLayout mOpTypeItem;
    protected EditText mAmountEdit;

    private TextView mSectionTitle;

    private TerminalManager mDataService;
    private OptionsDialog mTypePicker;

    /**
     * Built only in onViewCreated and only when mCard is set. The same wrapper is sent on every
     * submit and carries whatever type and amount were last written into mRechargeParams.
     */
    private CardWrapper mRechargeRequest;
    private CardWrapper.CardRecord mRechargeParams;

    /**
     * Static, so it holds the caller's own card object. It is cleared in onDestroyView once the
     * activity is finishing, and is null
     * again after a process restart.
     */
    private static VCardsResp.Card mCard;

    public static void start(Fragment fragment, VCardsResp.Card card, String groupId,
                             boolean noGroupCard, int requestCode) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), VCardRechargeFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("display_back", noGroupCard);
        // Set before the activity starts so the new fragment can read it in onViewCreated. The
        // card itself does not travel in the intent.
        mCard = card;
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment has been detached, when getActivity() and the
        // views can no longer be used.
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        BaseResp2 resp = (BaseResp2) response.getData();
        // Code 1 counts as success. Null data or any other code dismisses the spinner and shows
        // the server message.
        if (resp == null || resp.getCode() != 1) {
            dismissLoading();
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        int requestId = r.getRequestId();
        // Request id 0x4105 is treated as the recharge result. Other ids fall through to the base
        // handler.
        if (requestId == 0x4105) {
            dismissLoading();
            if (mCard != null) {
                // Reads the same text that was submitted. For example, a balance of 12.5 plus
                // "7.5" gives 20.0, and a null balance counts as 0, so it becomes 7.5. Text that
                // is not a number makes Float.valueOf throw.
                float amount = Float.valueOf(mAmountEdit.getText().toString().trim());
                mCard.setBalance((mCard.getBalance() == null ? 0 : mCard.getBalance()) + amount);
            }
            finishWithResult(new Intent());

        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected void onRightImageButtonClick(View v, int id) {
        super.onRightImageButtonClick(v, id);
        // Blocks an empty amount. Everything below relies on mRechargeParams, which exists only
        // when onViewCreated received a card.
        if (ViewUtil.isEmptyText(mAmountEdit)) {
            ToastUtil.showShort(getActivity(), R.string.publish_expenditure_input_amount);
            return;
        }
        // The manager and handler are created again on each submit, so mDataService is null until
        // the first one.
        mDataService = new TerminalManager(getAppContext());
        initHandler();
        showProgress(R.string.submitting_data);
        String editText = mAmountEdit.getText().toString().trim();
        // The amount is sent as the trimmed string, not as a parsed number.
        mRechargeParams.setAmount(editText);
        mDataService.rechargeVCard(mRechargeRequest,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_op_type) {
            // Guards against showing the picker a second time while it is already open.
            if (!mTypePicker.isShowing()) {
                mTypePicker.show();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frament_vcard_recharge;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mTypePicker != null) {
            mTypePicker.clearItems();
        }
        // The static card is kept across view rebuilds while the activity stays alive. It is
        // dropped only when the activity is finishing.
        if (getActivity() != null && getActivity().isFinishing()) {
            mCard = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int ttl = noGroupCard ? R.string.smart_terminal_vcard_make_up : R.string.v_card_money;
        showTitle(ttl);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        mTypePicker = new OptionsDialog(getActivity());
        mTypePicker.setOnItemSelectedListener(this);
        final String amount = AppResources.getString2(R.string.v_card_money);
        final String compensation = AppResources.getString2(R.string.smart_terminal_vcard_make_up);
        // The tags "1" and "3" are the operation-type codes that onItemSelected writes into the
        // request. Their labels reuse the two title strings.
        mTypePicker.addItem(0, amount, "1");
        mTypePicker.addItem(1, compensation, "3");
        // Without a card, no views are wired and no request is built. Only the title, the button
        // and the picker get set up.
        if (mCard == null) {
            return;
        }
        initViews(view);
        mRechargeRequest = new CardWrapper();
        mRechargeParams = new CardWrapper.CardRecord();
        mRechargeParams.setUserId(mCard.getUserId());
        mRechargeParams.setCardId(mCard.getCardId());
        mRechargeParams.setSchoolId(mCard.getSchoolId());
        mRechargeParams.setGroupId(mGroupId);
        // The starting type matches the mode and uses the same codes as the picker tags.
        mRechargeParams.setOperationType(noGroupCard ? "3" : "1");
        mRechargeRequest.setVcard(mRechargeParams);

        // 添加无班级卡充值
        if (noGroupCard) {
            // In no-group mode the row shows the fixed make-up label and its arrow is hidden.
            // initViews gave it no click listener, so the type cannot change.
            TextView opType = UIAction.setOptionalItem(view, R.id.item_op_type, R.string.smart_terminal_info_place_type, null, false);
            opType.setText(R.string.smart_terminal_vcard_make_up);
            ViewUtil.setGone((View) opType.getTag(R.id.arrow));
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // The tag is the "1" or "3" that was attached to the item in onViewCreated.
        String type = (String) item.getTag();
        TextView valueView = (TextView) mOpTypeItem.findViewById(R.id.value);
        valueView.setText(item.getText());
        mRechargeParams.setOperationType(type);
    }

    private void initViews(View v) {
        mOpTypeItem = (LinearLayout) v.findViewById(R.id.item_op_type);
        // The type row opens the picker only in group mode.
        if (!noGroupCard) {
            mOpTypeItem.setOnClickListener(this);
        }
        mAmountEdit = (EditText) v.findViewById(R.id.amount_edit_text);
        mAmountEdit.addTextChangedListener(new Utility.DecimalTextWatcher(mAmountEdit));
        mSectionTitle = (TextView) v.findViewById(R.id.section_title);
        // The header shows the card id through the v_card_fmt format string.
        String fmt = AppResources.formatString(R.string.v_card_fmt, mCard.getCardId());
        mSectionTitle.setText(fmt);
    }
}
