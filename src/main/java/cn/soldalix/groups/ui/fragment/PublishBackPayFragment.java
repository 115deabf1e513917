/*
 * Builds a form for recording a back payment in a group and sends it as a group message. The user
 * picks a client, then a contract for that client, then a recipient, and enters an amount, an
 * optional remark and an optional plan date. Client, contract and recipient come back through
 * onActivityResult as JSON in a "text" extra, under request codes 1, 2 and 3. A contract can also
 * be prefilled from mJson once the activity exists. submitPayment checks the inputs and sends the
 * message, and handleResponse finishes the screen with a result when the reply has code 1. While
 * anything is entered, back press asks before leaving.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BackpayRequest;
import cn.soldalix.groups.logic.transport.data.ContractResp;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.LayoutCallback;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements BackPressListener so back presses can be stopped while the form has content. Its
 * LayoutCallback and panel callbacks do nothing.
 */
@FragmentName("PublishBackPayFragment")
public class PublishBackPayFragment extends BaseFragment implements View.OnClickListener,
		BackPressListener, LayoutCallback{

	@SimpleAutowire("group_id")
	private String mGroupId;

	@SimpleAutowire("group_number")
	private String mGroupNumber;

	@SimpleAutowire("group_name")
	private String mGroupName;

	/**
	 * Optional JSON with contractId, name and totalAmount members. When it is empty, no contract
	 * is prefilled.
	 */
	@SimpleAutowire("text")
	private String mJson;

	private TextView clientText;

	private TextView contractText;

	private EditText amountEdit;

	private TextView personText;

	private TextView planText;

	private FaceEditText remarkEdit;

	private DetectKeyboardRelativeLayout keyboardLayout;

	/**
	 * Set only from a parsed result in onActivityResult. It stays null until chosen, and
	 * submitPayment refuses to send while it is null.
	 */
	private CrmClientInfoResp.ClientInfo client;

	private ContractResp.Contract contract;

	private GroupRelationInfo person;

	private AlertDialogExt dialog;

	/**
	 * Plan date taken from the picker on confirm. While null, the request gets no delivery date.
	 */
	public Date date;

	private DatePicker datePicker;

	/**
	 * Looks at the three selections and the trimmed amount and remark only. A plan date picked on
	 * its own does not count, so back then leaves without a prompt.
	 */
	private boolean hasContent() {
		if (client != null || contract != null || person != null ||
				!StringUtils.isEmpty(amountEdit.getText().toString().trim()) ||
				!StringUtils.isEmpty(remarkEdit.getText().toString().trim())) {
			return true;
		}
		return false;
	}

	private void fillContractFromJson() {
		if (StringUtils.isEmpty(mJson)) {
			return;
		}
		// The three members are read with fixed types. Example: totalAmount 1500.5 is formatted
		// through crm_totalAmout into extension and shown after the contract name.
		JsonObject obj = JsonUtils2.parse(mJson).getAsJsonObject();
		Long contractId = JsonUtils2.getMember(obj, "contractId").getAsLong();
		String contractName = JsonUtils2.getMember(obj, "name").getAsString();
		Double amout = JsonUtils2.getMember(obj, "totalAmount").getAsDouble();
		contract = new ContractResp.Contract();
		contract.id = contractId;
		contract.name = contractName;
		contract.extension = getString(R.string.crm_totalAmout, amout);
		contractText.setText(contract.name + contract.extension);
	}


	@Override
	public boolean onBackPressed() {
		// Returning true consumes the back press. The dialog is kept in a field so onDestroyView
		// can dismiss it.
		if (hasContent()) {
			dialog = UIAction.createCancelEditDialog(getActivity(), this);
			dialog.show();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {

	}

	@Override
	public boolean onPanelSwitch(int id) {
		return false;
	}

	@Override
	public boolean isInteractive() {
		return false;
	}

	/**
	 * Focuses the remark field if needed, then asks the input method to show the keyboard. It is
	 * reached by tapping the R.id.content area.
	 */
	protected void showKeyboard2() {

		final EditText editText = remarkEdit;
		if (editText != null) {
			if (!editText.isFocused()) {
				editText.requestFocus();
			}
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}


	/**
	 * Checks client, contract, amount and recipient in that order. The first one missing shows a
	 * single toast and stops before any request is built.
	 */
	public void submitPayment() {
		if (client == null) {
			showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_sign_client));
			return;
		}

		if (contract == null) {
			showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_back_pay_contract_title));
			return;
		}

		String amount = amountEdit.getText().toString().trim();
		if (StringUtils.isEmpty(amount)) {
			showMessage(getFormattedString(R.string.hint_input_what, R.string.crm_back_pay_contract_amount));
			return;
		}

		if (person == null) {
			showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_back_pay_person_to));
			return;
		}

		BackpayRequest request = new BackpayRequest();
		BackpayRequest.BackpayDetail detail = new BackpayRequest.BackpayDetail();
		detail.setClientId(client.getId());
		detail.setContractId(contract.getId());
		// The date is sent in server format only when the picker was confirmed.
		if (date != null) {
			detail.deliveryDate = DateUtils.formatServerDate(getActivity(), date);
		}
		// The contract's amount may be null, and then the total is sent as null.
		if (contract.getAmount() != null) {
			detail.setTotalAmount(contract.getAmount());
		} else {
			detail.setTotalAmount(null);
		}
		// The text is known to be non-empty here. Text that is not a number, such as a lone ".",
		// is refused like an empty one.
		double receivable;
		try {
			receivable = Double.parseDouble(amount);
		} catch (NumberFormatException e) {
			showMessage(getFormattedString(R.string.hint_input_what, R.string.crm_back_pay_contract_amount));
			return;
		}
		detail.setReceivableAmount(Double.valueOf(receivable));
		request.setBackpay(detail);
		Message message = new Message();
		Utility.fillMessageSender(message);
		// The group is addressed by its group number, not its group id. The backpay request is
		// carried as JSON in msgJson.
		message.setType("1081");
		message.setGroupId(mGroupNumber);
		message.setRefId(MessageManager.getMessage());
		message.setMsgJson(request.toJson50());
		String content = remarkEdit.getText().toString().trim();
		// A blank remark leaves the message content unset.
		if (!StringUtils.isEmpty(content)) {
			message.setContent(content);
		}
		// The recipient goes in as the single "to" entry, built from the chosen member's id, type,
		// avatar and name.
		List<PraiseInfo> toUsers = new ArrayList<>();
		PraiseInfo info = new PraiseInfo();
		info.setUserId(person.getUserIdLong());
		info.setType("to");
		info.setUserType(person.getUserType());
		info.setAvatar(person.getAvatar());
		info.setName(person.getName());
		toUsers.add(info);
		message.setToUsers(toUsers);
		// Runs after every field above is set on the message.
		Utility.fillMessageFromCache(getActivity(), message, mGroupNumber, getCurrentUserId());
		showLoadingRes(R.string.submitting_data, false);
		initHandler();
		// The reply is handled in handleResponse under R.id.send_message.
		MessageManager.getInstance(getAppContext()).sendMessage(message, getCurrentUserId(), new WeakRefResponseListener(this));
	}

	@Override
	protected void handleResponse(Response response) {
		// A reply that arrives after the fragment is detached is dropped.
		if (!isAdded()) {
			return;
		}
		int requestId = response.getRequestInfo().getRequestId();

		if (requestId == R.id.send_message) {
			MessageListResp resp = (MessageListResp) response.getData();
			// Only code 1 counts as success. It finishes with an empty result intent and still
			// calls super. On failure it shows the message and returns without calling super.
			if (resp != null && resp.getCode() == 1) {
				Intent data = new Intent();
				finishWithResult(data);
			} else {
				UIAction.showResponseMessage(this, getActivity(), response, 0);
				return;
			}
		}
		super.handleResponse(response);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here because contractText is created in onViewCreated, which comes before this
		// callback.
		fillContractFromJson();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isAdded()) {
			return;
		}
		// Results that are not OK go to the base class unchanged.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// The codes match those started in onClick: 1 is the client, 2 the contract, 3 the
		// recipient. A missing intent, an empty extra or unparsable JSON keeps the previous
		// choice.
		switch (requestCode) {
			case 1:
				if (data == null) {
					return;
				}

				String clientInfoJson = data.getStringExtra("text");
				if (StringUtils.isEmpty(clientInfoJson)) {
					return;
				}

				CrmClientInfoResp.ClientInfo clientInfo = CrmClientInfoResp.ClientInfo.parseJson(clientInfoJson);
				if (clientInfo == null) {
					return;
				}
				client = clientInfo;
				clientText.setText(StringUtils.nullToEmpty(client.getName()));
				break;
			case 2:
				if (data == null) {
					return;
				}

				String contractJson = data.getStringExtra("text");
				if (StringUtils.isEmpty(contractJson)) {
					return;
				}

				ContractResp.Contract newContract = ContractResp.Contract.parseJson(contractJson);
				if (newContract == null) {
					return;
				}
				contract = newContract;
				contractText.setText(newContract.getName() + newContract.getExtension());
				break;
			case 3:
				if (data == null) {
					return;
				}

				String userJson = data.getStringExtra("text");
				if (StringUtils.isEmpty(userJson)) {
					return;
				}

				GroupRelationInfo newPerson = GroupRelationInfo.parseJson(userJson);
				if (newPerson == null) {
					return;
				}
				person = newPerson;
				personText.setText(StringUtils.nullToEmpty(person.getName()));
				break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.crm_client_item) {
			Intent intent = NormalActivity.createCrmClientListIntent(getActivity(), mGroupNumber, mGroupName);
			startActivityForResult(intent, 1);
		} else if (id == R.id.crm_contract_item) {
			// The contract list is opened with the client's id and name, so a client must be
			// chosen first.
			if (client == null) {
				showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_sign_client));
				return;
			}
			Intent intent = NormalActivity.createCrmContractListIntent(getActivity(), String.valueOf(client.getId()), mGroupNumber, client.getName(), null);
			startActivityForResult(intent, 2);
		} else if (id == R.id.crm_back_pay_person_item) {
			// Passes the current recipient as preselected, or null when none is chosen.
			ArrayList<String> selectedUserIds = null;
			if (person != null) {
				selectedUserIds = new ArrayList<>();
				selectedUserIds.add(person.getUserId());
			}
			Intent intent = GroupMembers.createMultiSelectIntent(getActivity(),
					mGroupId, mGroupNumber, mGroupName, false, null, selectedUserIds);
			GroupMembers.putSelectType(intent, 9);
			startActivityForResult(intent, 3);
		} else if (id == R.id.title_right_img_btn) {
			submitPayment();
		} else if (id == R.id.content) {
			showKeyboard2();
		} else if (id == R.id.crm_project_plan_item) {
			datePicker.show();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects an arguments bundle; with none, this throws.
		Bundle data = getArguments();
		mGroupId = data.getString("group_id");
		mGroupNumber = data.getString("group_number");
		data.getString("group_type");
		mGroupName = data.getString("group_name");
		data.getString("message_type");
		// Starts with the soft keyboard hidden.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Dismisses a showing cancel dialog so it does not outlive the view.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		UIAction.setTitleText(this, R.string.crm_back_pay_add_title);
		UIAction.setSubTitleText(this, StringUtils.nullToEmpty(mGroupName));
		UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
		UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

		// setOptionalItem returns the TextView that shows the chosen value for each row.
		clientText = UIAction.setOptionalItem(view, R.id.crm_client_item, R.string.publish_sign_client, this, false);
		contractText = UIAction.setOptionalItem(view, R.id.crm_contract_item, R.string.crm_back_pay_contract_title, this, false);
		personText = UIAction.setOptionalItem(view, R.id.crm_back_pay_person_item, R.string.crm_back_pay_person_to, this, false);
		amountEdit = (EditText) view.findViewById(R.id.back_amount);
		// Every edit of the amount passes through DecimalTextWatcher.
		amountEdit.addTextChangedListener(new Utility.DecimalTextWatcher(amountEdit));

		remarkEdit = (FaceEditText) view.findViewById(R.id.text);
		remarkEdit.setHint(R.string.crm_back_pay_remark);
		view.findViewById(R.id.content).setOnClickListener(this);

		planText = UIAction.setOptionalItem(view, R.id.crm_project_plan_item, R.string.crm_contract_plan, this, false);

		// The picker starts hidden and is set to today. It is shown from the plan row in onClick.
		datePicker = (DatePicker) view.findViewById(R.id.date_picker_ymd);
		datePicker.hide();
		datePicker.setDate(new Date());
		// 可以选择未来的时间
		datePicker.setSelectFutureEnabled(true);
		datePicker.setPickerEventListener(new PickerBase.PickerEventListener() {
			@Override
			public void onConfirm() {
				// Confirming stores the date for submitPayment and shows it in display format.
				// Cancel only hides the picker.
				date = datePicker.getDate();
				planText.setText(DateUtils.formatDisplayDate(getActivity(), date));
				datePicker.hide();
			}

			@Override
			public void onCancel() {
				datePicker.hide();
			}
		});

		keyboardLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
		keyboardLayout.setCallback(this);
	}

	public static Intent newIntent(Context context, String mGroupId, String mGroupName, String mGroupNumber, String mJson, String currentUserName, String currentUserAvatar) {
		Intent localIntent = createIntent(context, PublishBackPayFragment.class);
		// The extras are passed in this order to AutowireUtils, which maps them onto the class's
		// autowired fields.
		AutowireUtils.injectIntentExtras(localIntent, PublishBackPayFragment.class, mGroupId, mGroupName, mJson, mGroupNumber, currentUserName, currentUserAvatar);
		return localIntent;
	}

	@Override
	public void setSelectedAt(int position) {
		// Null until onViewCreated has run, hence the check.
		if (datePicker != null) {
			datePicker.dismiss();
		}
	}

	@Override
	protected int getRootLayoutId() {
		return R.layout.publish_back_pay;
	}
}
