/*
 * Binds a card number to a person or to an evaluation slot, and unbinds it. The caller passes a
 * card, a group id, a message type and an evaluation flag. onViewCreated binds the masked serial
 * field and the unbind button; onActivityCreated runs after it, creates the TerminalManager and
 * fills the field from the card. The confirm button sends one of three requests, chosen by the
 * evaluation flag and the message type, and the unbind button sends a delete. For type 1243, a
 * scan button obtains camera permission, opens the scanner and writes the scanned text back into
 * the field.
 */
package cn.soldalix.hardware.terminal.vcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CardBinding;
import cn.soldalix.groups.logic.transport.data.CardWrapper;
import cn.soldalix.groups.logic.transport.data.VCardsResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PasswordTransformation;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 已绑定页面
 */
@FragmentName("VCardFragment")
public class VCardFragment extends BaseFragment {
    /**
     * The card being edited; its ids, user and school feed every request, and onClick refuses to
     * submit when it is null.
     */
    @SimpleAutowire("data")
    private VCardsResp.Card mCard;

    @SimpleAutowire("group_id")
    private String mGroupId;

    /**
     * When true, the confirm button always takes the evaluation-card path, whatever the message
     * type.
     */
    @SimpleAutowire("flag")
    private boolean mIsEvaluationCard;

    @SimpleAutowire("message_type")
    private String mMessageType;

    /**
     * Packs the values through AutowireUtils.injectIntentExtras with this class instead of
     * explicit keys, and starts the screen for a result so the caller receives the empty Intent
     * sent after a successful reply.
     */
    public static void start(Fragment fragment, String messageType, String groupId, VCardsResp.Card card, boolean isEvaluationCard, int requestCode) {
        Intent intent = createIntent(fragment.getActivity(), VCardFragment.class);
        AutowireUtils.injectIntentExtras(intent, VCardFragment.class, messageType, groupId, card, isEvaluationCard);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_v_card;
    }

    protected EditText serialNumEdit;
    protected Button unbindButton;

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Only the first granted permission is checked; when it is the camera, the scanner opens
        // with request code 844, which onActivityResult listens for.
        if ("android.permission.CAMERA".equals(perms.get(0))) {

            Intent intent = NormalActivity.newScanIntent(getActivity());
            // The scanned value comes back in the "text" extra of the result.
            intent.putExtra("scan_result", false);
            startActivityForResult(intent, 844);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        Object o = response.getData();
        // A null body or any code other than 1 shows the server message and stops before the
        // request id is checked.
        if (o == null || ((BaseResp2) o).getCode() != 1) {
            dismissLoading();
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }

        switch (requestId) {
            case 16642:
                dismissLoading();
                ToastUtil.showShort(getActivity(), R.string.smart_terminal_v_card_bind_success);
                finishWithResult(new Intent());
                break;
            case 16643:
                dismissLoading();
                ToastUtil.showShort(getActivity(), R.string.unbind_toast);
                finishWithResult(new Intent());
                break;
            case 16649:
                dismissLoading();
                // The request carries a Boolean as its data; true selects the update-success toast
                // and false the bind-success toast.
                Boolean b = (Boolean) request.getData();
                ToastUtil.showShort(getActivity(),
                        b ? R.string.text_update_success : R.string.smart_terminal_v_card_bind_success);
                finishWithResult(new Intent());
                break;
            case 16898:
                dismissLoading();
                ToastUtil.showShort(getActivity(), R.string.smart_terminal_v_card_bind_success);
                finishWithResult(new Intent());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    private TerminalManager terminalManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated has already bound serialNumEdit and unbindButton by this point, so they
        // can be filled here; the TerminalManager built here serves every request in onClick.
        terminalManager = new TerminalManager(getActivity().getApplicationContext());
        initHandler();
        if (mCard != null) {
            setTitleText(mCard.getUserName());
            String cardId = mCard.decimalCardId;
            // The unbind button is shown only when the card already has a non-empty decimal card
            // id; a null or empty id hides it.
            ViewUtil.setVisibleOrGone(unbindButton, StringUtils.isNotEmpty(cardId));
            serialNumEdit.setText(StringUtils.nullToEmpty(cardId));
        }

        // Runs after setTitleText, so for an evaluation card this title replaces the user name.
        if (mIsEvaluationCard) {
            showTitle(R.string.smart_terminal_vcard_evaluation_add);
        }
    }

    private boolean isType1243() {
        return "1243".equals(mMessageType);
    }

    private boolean isType1131() {
        return "1131".equals(mMessageType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; a non-OK result for any request code goes straight to the base
        // class.
        if (resultCode != -1) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == 844) {
            // A null "text" extra leaves the current serial unchanged.
            String text = data.getStringExtra("text");
            if (text != null) {
                serialNumEdit.setText(text);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.unbind_btn) {
            // The delete request identifies the card by its id and sets status "d".
            showLoadingRes(R.string.submitting_data, true);
            if (mCard != null) {
                CardBinding bindReq = new CardBinding();
                CardBinding.CardBindingInfo cardBindingInfo = new CardBinding.CardBindingInfo();
                cardBindingInfo.setId(mCard.getId());
                cardBindingInfo.setStatus("d");
                bindReq.setCard(cardBindingInfo);
                terminalManager.delCard(bindReq, new WeakRefResponseListener(this));
            }

        } else if (id == R.id.title_right_btn) {
            // The rationale is turned off before asking; a grant comes back through
            // onPermissionsGranted.
            PermissionManager permissionManager = PermissionManager.getInstance();
            permissionManager.setShowRationale(false);
            permissionManager.requestPermission(this, "android.permission.CAMERA");
        } else if (id == R.id.title_right_img_btn) {
            // Submission stops with a toast on an empty serial, and silently when there is no
            // card; in both cases no loading is shown.
            if (ViewUtil.isEmptyText(serialNumEdit)) {
                ToastUtil.showShort(this.getActivity(), R.string.smart_terminal_info_serial_number_empty);
                return;
            }

            if (mCard == null) {
                return;
            }
            showLoadingRes(R.string.submitting_data, true);

            // Branch order matters: the evaluation flag is tested before the message type, so an
            // evaluation card with type 1131 still goes to addRatingCard.
            if (mIsEvaluationCard) {
                CardWrapper wrapper = new CardWrapper();
                CardWrapper.CardRecord record = new CardWrapper.CardRecord();
                record.setCardId(serialNumEdit.getText().toString().trim());
                // The user name sent is a fixed string resource, not the card holder's name.
                record.setUserName(AppResources.getString2(R.string.smart_terminal_vcard_rating));
                record.setSchoolId(mCard.getSchoolId());
                String cardId = mCard.getCardId();
                // An existing card id is sent as oldCardId and hasCardId is passed to
                // addRatingCard; with no prior id, the record has no oldCardId and false is
                // passed.
                boolean hasCardId = StringUtils.isNotEmpty(cardId);
                if (hasCardId) {
                    record.setOldCardId(cardId);
                }
                wrapper.setVcard(record);


                terminalManager.addRatingCard(hasCardId, wrapper,
                        new WeakRefResponseListener(this));

            } else if (isType1131()) {
                CardWrapper wrapper = new CardWrapper();
                CardWrapper.CardRecord record = new CardWrapper.CardRecord();
                // The trimmed serial, plus the holder's name, user and school and this screen's
                // group id, make up the new card record.
                record.setCardId(serialNumEdit.getText().toString().trim());
                record.setUserName(mCard.getUserName());
                record.setGroupId(mGroupId);
                record.setSchoolId(mCard.getSchoolId());
                record.setUserId(mCard.getUserId());
                wrapper.setVcard(record);
                terminalManager.addCard(wrapper, new WeakRefResponseListener(this));
            } else if (isType1243()) {
                // Type 1243 sends a list holding exactly one binding, with the numeric user id
                // converted to a string.
                CardBinding request = new CardBinding();
                List<CardBinding.CardBindingInfo> list = new ArrayList<>();
                CardBinding.CardBindingInfo data = new CardBinding.CardBindingInfo();
                data.setCardId(serialNumEdit.getText().toString().trim());
                data.setUserId(String.valueOf(mCard.getUserId()));
                data.setSchoolId(mCard.getSchoolId());
                list.add(data);
                request.setCards(list);
                terminalManager.bindAnswerCard(request, new WeakRefResponseListener(this));
            } else {
                // Any other message type sends nothing, so the loading shown above is dismissed
                // here.
                dismissLoading();
            }

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        serialNumEdit = (EditText) findViewByIdSafe(R.id.serial_num_edit_text);
        // The serial is masked by PasswordTransformation both as it is typed and when it is shown.
        serialNumEdit.setTransformationMethod(new PasswordTransformation());
        unbindButton = (Button) findViewByIdSafe(R.id.unbind_btn);
        unbindButton.setOnClickListener(this);

        // Only type 1243 gets the scan button; its clicks arrive in onClick as title_right_btn.
        if (isType1243()) {
            UIAction.setRightTitleButton(view, R.string.smart_terminal_sanner_title, this);
        }

    }
}
