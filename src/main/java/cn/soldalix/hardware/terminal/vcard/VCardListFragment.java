/*
 * Lists one person's virtual cards and runs per-card actions: unbind, lock or unlock, transfer,
 * recharge, cash out, and opening the person's detail. start() stores the person's card in the
 * static sCard, and onViewCreated loads sCard.getCards() into the adapter and creates the
 * TerminalManager. Each row's child click records selectedPosition and selectedCard for the
 * dialogs and child screens that follow. Confirmed dialogs send unbind or lock requests, and
 * handleResponse either updates the row or finishes. Results from child screens finish this
 * screen, refresh the list, or subtract a cashed-out amount from the selected card's balance.
 */
package cn.soldalix.hardware.terminal.vcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import app.card.PersonDetailNavigator;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CardWrapper;
import cn.soldalix.groups.logic.transport.data.VCardsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

/**
 * 已绑定列表页面
 */
@FragmentName("VCardListFragment")
public class VCardListFragment extends SimpleAdapterFragment<VCardsResp.Card>
        implements DialogInterface.OnClickListener {
    @SimpleAutowire("school_id")
    private String mSchollId;

    @SimpleAutowire("group_id")
    private String mGroupId;

    /**
     * When true, bindItem overrides the action views' setGone flags, the add button is not
     * installed, and the flag is passed on to the recharge screen.
     */
    @SimpleAutowire("display_back")
    private boolean noGroupCard;

    /**
     * Set on every child click and read by the transfer, recharge and cash-out paths and by the
     * cash-out result.
     */
    private VCardsResp.Card selectedCard;

    /**
     * The card whose getCards() fill the list is passed through this static field rather than the
     * intent. start() sets it and onDestroyView clears it only when the activity is finishing, so
     * a view recreated by rotation still finds it.
     */
    private static VCardsResp.Card sCard;

    @Override
    protected int getItemLayoutId() {
        return R.layout.v_card_manager_list_item;
    }


    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        Object o = response.getData();
        // The same failure rule as the other screens: a null body or any code other than 1 shows
        // the message and stops.
        if (o == null || ((BaseResp2) o).getCode() != 1) {
            dismissLoading();
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }

        switch (requestId) {
            case 16646:
                dismissLoading();
                showToastText(R.string.action_successful);
                // Flips the status at selectedPosition the same way the lock request in
                // onClick(DialogInterface, int) computed it: "1" becomes "2" and anything else
                // becomes "1". Only that row is rebound.
                VCardsResp.Card card = (VCardsResp.Card) adapter.getData().get(selectedPosition);
                card.setStatus("1".equals(card.getStatus()) ? "2" : "1");
                adapter.notifyItemChanged(selectedPosition);
                break;
            case 16648:
                dismissLoading();
                // This reply closes the whole list with an empty result Intent rather than editing
                // the adapter.
                finishWithResult(new Intent());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:// 绑定卡后返回
            case 2:// 转账后返回
                // For bind (1) and transfer (2), only RESULT_OK (-1) closes this list; any other
                // result is ignored without reaching the base class.
                if (resultCode != -1) {
                    return;
                }
                finishWithResult(new Intent());
                break;
            case 3:// 充值后返回
                // Recharge and detail results rebind every row whatever the result code; the card
                // objects themselves are not reloaded.
                adapter.notifyDataSetChanged();
                break;
            case 4:// 消费列表
                adapter.notifyDataSetChanged();
                break;
            case 5:// 压钱
                if (-1 != resultCode) {
                    return;
                }
                if (selectedCard != null) {
                    //更新下当前卡余额
                    String amount = data.getStringExtra("text");
                    selectedCard.setBalance(selectedCard.getBalance() - Float.valueOf(amount));
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            // Adds a new card for the same person through VCardFragment with message type 1131 and
            // request code 1, so a successful bind finishes this list through onActivityResult.
            VCardFragment.start(this, "1131", mGroupId, sCard, false, 1);
        } else {
            super.onClick(v);
        }

    }

    private TerminalManager requestTask;

    private AlertDialogExt unbindDialog;
    private AlertDialogExt lockDialog;
    private AlertDialogExt lockedDialog;

    private int selectedPosition;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() == null || getActivity().isFinishing()) {
            sCard = null;
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemChildClick(adapter, view, position);
        // Both the position and the item are kept because dialog callbacks and replies arrive
        // later and re-read the adapter at selectedPosition.
        selectedPosition = position;
        selectedCard = (VCardsResp.Card) this.adapter.getData().get(position);
        int id = view.getId();
        if (id == R.id.unBindTextView) {
            showUnbindDialog();

        } else if (id == R.id.lockTextView) {
            showLockDialog(selectedCard);
        } else if (id == R.id.transferTextView) {
            // A negative balance blocks the transfer and offers recharge instead through
            // showRefuseUnbindDialog; a null balance passes through.
            if (selectedCard != null && selectedCard.getBalance() != null && selectedCard.getBalance() < 0) {
                showRefuseUnbindDialog();
                return;
            }
            // The school id string is parsed to a long and the user id is copied from sCard before
            // the card is handed to the transfer screen.
            selectedCard.setSchoolId(Long.valueOf(mSchollId));
            selectedCard.setUserId(sCard.getUserId());
            VCardTransferFragment.start(this, selectedCard, mGroupId, 2);
        } else if (id == R.id.rechargeTextView) {
            startRecharge();
        } else if (id == R.id.cash_card) {
            Intent intent = VCardCashNavigator.createIntent(getActivity(), String.valueOf(selectedCard.getId()),
                    String.valueOf((selectedCard).getBalance()));
            startActivityForResult(intent, 5);
        }

    }

    private void startRecharge() {
        // A card with status "2" gets the locked dialog instead of the recharge screen; otherwise
        // the school and user ids are filled in the same way as for a transfer.
        if ("2".equals(selectedCard.getStatus())) {
            showLockedDialog();
        } else {
            selectedCard.setSchoolId(Long.valueOf(mSchollId));
            selectedCard.setUserId(sCard.getUserId());
            VCardRechargeFragment.start(this, selectedCard, mGroupId, noGroupCard, 3);
        }

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Opens the person detail with request code 4; its result only rebinds the list.
        VCardsResp.Card data = (VCardsResp.Card) getAdapter().getItem(position);
        Intent intent = PersonDetailNavigator.createIntent(
                getActivity(), data.getCardId(), data.getUserName(), String.valueOf(data.getUserId()), mGroupId, mSchollId, data);
        startActivityForResult(intent, 4);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, VCardsResp.Card item) {
        super.bindItem(holder, item);

        // A null or non-positive balance counts as not positive; the unbind and cash_card views
        // always get opposite setGone flags here.
        boolean showUnbindButton = item.getBalance() != null && item.getBalance() > 0;
        holder.setGone(R.id.unBindTextView, !showUnbindButton);
        holder.setGone(R.id.cash_card, showUnbindButton);

        // Every row shows sCard's user name rather than a per-card name.
        holder.setText(R.id.v_card_name, StringUtils.nullToEmpty(sCard.getUserName()));
        holder.setText(R.id.v_card_balance, AppResources.formatString(R.string.v_card_amount_fmt, new Object[]{item.getBalance()}));
        holder.setText(R.id.card_number,
                AppResources.formatString(R.string.v_card_number_fmt, new Object[]{StringUtils.nullToEmpty(item.getCardId())}));
        // Status "1" gets the lock label; any other value gets the unlock label.
        holder.setText(R.id.lockTextView, "1".equals(item.getStatus()) ? R.string.smart_terminal_vcard_lock :
                R.string.smart_terminal_vcard_un_lock);

        // Child clicks on these five views reach onItemChildClick.
        holder.addOnClickListener(R.id.unBindTextView);
        holder.addOnClickListener(R.id.lockTextView);
        holder.addOnClickListener(R.id.transferTextView);
        holder.addOnClickListener(R.id.rechargeTextView);
        holder.addOnClickListener(R.id.cash_card);

        // Runs after the balance-based flags above, so for noGroupCard it overrides them on the
        // unbind and cash_card views.
        if (noGroupCard) {
            holder.setGone(R.id.unBindTextView, false);
            holder.setGone(R.id.lockTextView, false);
            holder.setGone(R.id.transferTextView, false);
            holder.setGone(R.id.cash_card, true);
        }
    }

    // 锁定vCard
    private void showLockDialog(VCardsResp.Card mCard) {
        // The dialog is built once and reused; only its message follows the card status, with "2"
        // getting the unlock tips and anything else the lock tips.
        if (lockDialog == null) {
            lockDialog = UIAction.createCustomDialog(getActivity());
            // 17 is Gravity.CENTER, and -1 and -2 are the positive and negative button slots; only
            // the positive one has a listener.
            lockDialog.setGravity(17);
            lockDialog.setButton(-1, getString(R.string.ok), this);
            lockDialog.setButton(-2, getString(R.string.cancel), null);
        }
        int resId = "2".equals(mCard.getStatus()) ? R.string.smart_terminal_vcard_un_lock_dialog_tips :
                R.string.smart_terminal_vcard_lock_dialog_tips;
        lockDialog.setMessageResId(resId);
        lockDialog.show();
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialogs are told apart by identity; a dialog that matches neither field, such as
        // lockedDialog, triggers no request.
        if (dialog == unbindDialog) {
            // The card is re-read at selectedPosition rather than taken from selectedCard; both
            // were set by the same child click.
            VCardsResp.Card mCard = (VCardsResp.Card) adapter.getData().get(selectedPosition);
            showProgress(R.string.submitting_data);

            CardWrapper wrapper = new CardWrapper();
            CardWrapper.CardRecord cardRecord = new CardWrapper.CardRecord();
            cardRecord.setId(mCard.getId());
            cardRecord.setCardId(mCard.getCardId());
            wrapper.setCard(cardRecord);
            requestTask.unbindVCard(wrapper, new WeakRefResponseListener(this));

        } else if (dialog == lockDialog) {
            VCardsResp.Card mCard = (VCardsResp.Card) adapter.getData().get(selectedPosition);
            showProgress(R.string.submitting_data);

            CardWrapper wrapper = new CardWrapper();
            CardWrapper.CardRecord record = new CardWrapper.CardRecord();
            record.setId(mCard.getId());
            // The requested status is the flip of the current one; the row itself is changed only
            // when the success reply arrives.
            record.setStatus("1".equals(mCard.getStatus()) ? "2" : "1");
            wrapper.setCard(record);
            requestTask.lockVCard(wrapper, new WeakRefResponseListener(this));
        }
    }

    public static void start(Fragment fragment, String schoolId, String groupId, VCardsResp.Card card, boolean noGroupCard, int requestCode) {
        Intent intent = createIntent(fragment.getActivity(), VCardListFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("display_back", noGroupCard);
        // The card is stored statically before the activity starts, so the new fragment's
        // onViewCreated can read it; it is not put in the intent.
        VCardListFragment.sCard = card;
        fragment.startActivityForResult(intent, requestCode);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without sCard, the title, the add button, the list data and the request helper are all
        // skipped.
        if (sCard == null) {
            return;
        }

        setTitleText(StringUtils.nullToEmpty(sCard.getUserName()));

        if (!noGroupCard) {
            UIAction.setRightTitleImageButton(view, R.drawable.ic_home_page_add, this);
        }
        adapter.setNewData(sCard.getCards());

        // The TerminalManager built here serves the unbind and lock requests in
        // onClick(DialogInterface, int).
        requestTask = new TerminalManager(getAppContext());
        initHandler();
    }

    // 解绑卡
    private void showUnbindDialog() {
        // Built once with a fixed message; later calls just show the cached dialog.
        if (unbindDialog == null) {
            unbindDialog = UIAction.createCustomDialog(getActivity());
            unbindDialog.setMessageResId(R.string.smart_terminal_vcard_unbind_dialog_tips);
            unbindDialog.setGravity(17);
            unbindDialog.setButton(-1, getString(R.string.ok), this);
            unbindDialog.setButton(-2, getString(R.string.cancel), null);
        }
        unbindDialog.show();
    }

    // 拒绝解绑卡
    private void showRefuseUnbindDialog() {
        // A fresh dialog is built each time; confirming it goes to startRecharge, which still
        // refuses cards with status "2".
        MgAlertDialog.Builder builder = MgAlertDialog.builder(getActivity());
        builder.setMessage2(getString(R.string.refuse_unbind_vcard_hint));
        builder.setStyle(-2);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startRecharge();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }

    private void showLockedDialog() {
        // The positive button routes to onClick(DialogInterface, int), which takes no action for
        // this dialog.
        if (lockedDialog == null) {
            lockedDialog = UIAction.createCustomDialog(getActivity());
            lockedDialog.setGravity(17);
            lockedDialog.setButton(-1, getString(R.string.ok), this);
        }
        lockedDialog.setMessageResId(R.string.smart_terminal_vcard_locked);
        lockedDialog.show();
    }

}
