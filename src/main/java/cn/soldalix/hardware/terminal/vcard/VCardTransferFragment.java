/*
 * Moves a card to a new card number. The caller passes the current card as the "data" extra along
 * with the group id. The user types the new number into a masked field. The check button sends
 * transferVCard with the new id as cardId and the old one as oldCardId. Success for request 0x4107
 * finishes the screen with a result.
 */
package cn.soldalix.hardware.terminal.vcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CardWrapper;
import cn.soldalix.groups.logic.transport.data.VCardsResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PasswordTransformation;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.ToastUtil;

import com.soldalix.SimpleAutowire;

@FragmentName("VCardTransferFragment")
public class VCardTransferFragment extends BaseFragment {

    /**
     * Filled from the "data" extra set in start, so the card type must be one an Intent can carry,
     * Parcelable or Serializable.
     */
    @SimpleAutowire("data")
    private VCardsResp.Card mCard;

    @SimpleAutowire("group_id")
    private String mGroupId;

    /**
     * Holds the new card number, not an amount.
     */
    protected EditText mAmountEdit;

    public static void start(Fragment fragment, VCardsResp.Card mCard, String mGroupId, int requestCode) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), VCardTransferFragment.class);
        intent.putExtra("data", mCard);
        intent.putExtra("group_id", mGroupId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment has been detached, so it is ignored then.
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        BaseResp2 resp = (BaseResp2) response.getData();
        // Null data or any code other than 1 dismisses the spinner and shows the server message.
        if (resp == null || resp.getCode() != 1) {
            dismissLoading();
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        int requestId = r.getRequestId();
        // Request id 0x4107 is treated as the transfer result. Other ids go to the base handler.
        if (requestId == 0x4107) {
            dismissLoading();
            finishWithResult(new Intent());
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected void onRightImageButtonClick(View v, int id) {
        super.onRightImageButtonClick(v, id);
        // Empty input shows the serial-number-empty message and sends nothing.
        if (ViewUtil.isEmptyText(mAmountEdit)) {
            ToastUtil.showShort(getActivity(), R.string.smart_terminal_info_serial_number_empty);
            return;
        }
        // A new manager is built for each submit, and initHandler runs before the request goes
        // out.
        TerminalManager dataManager = new TerminalManager(getActivity().getApplicationContext());
        initHandler();
        showProgress(R.string.submitting_data);

        // Unlike the recharge screen, the text is sent untrimmed.
        String editText = mAmountEdit.getText().toString();
        CardWrapper cardWrapper = new CardWrapper();
        CardWrapper.CardRecord card = new CardWrapper.CardRecord();
        card.setCardId(editText);
        card.setSchoolId(mCard.getSchoolId());
        card.setGroupId(mGroupId);
        // The previous id goes into oldCardId while the typed text is the new cardId. School and
        // user come from the card that was passed in.
        card.setOldCardId(mCard.getCardId());
        card.setUserId(mCard.getUserId());
        cardWrapper.setVcard(card);

        dataManager.transferVCard(cardWrapper, new WeakRefResponseListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.smart_terminal_vcard_transfer);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        mAmountEdit = (EditText) findViewByIdSafe(R.id.amount_edit_text);
        // Masks the typed card number.
        mAmountEdit.setTransformationMethod(new PasswordTransformation());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frament_vcard_transfer;
    }
}
