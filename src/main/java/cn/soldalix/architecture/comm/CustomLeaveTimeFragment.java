/*
 * Lets the user pick an end time for a custom state and submits it. onViewCreated sets up the
 * date-minute picker and the time row, and onClick opens the picker. onConfirm stores and displays
 * the picked time. The OK button turns that time into minutes from now and sends it with the state
 * text, and request 10 then closes the screen with a result.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.UserInfoWrapper;
import cn.soldalix.groups.logic.transport.data.UserState;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.picker.DateMinutePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

import java.util.Date;

@FragmentName("CustomLeaveTimeFragment")
public class CustomLeaveTimeFragment extends BaseFragment implements PickerBase.PickerEventListener{
	/**
	 * State text from the "text" extra that createIntent writes.
	 */
	@SimpleAutowire("text")
	String curState;
	private DateMinutePicker datePicker;
	private Date selectedTime;
	private TextView timeText;
	@Override
	protected void handleResponse(Response response) {
		switch (response.getRequestInfo().getRequestId()) {
			// Ends the loading shown on submit and returns createResultIntent to the caller.
			case 10:
				dismissLoading();

				finishWithResult(createResultIntent());
				break;
			default:
				super.handleResponse(response);
				break;
		}
	}
	@Override
	protected void onRightImageButtonClick(View v, int index) {
		super.onRightImageButtonClick(v, index);

		// Nothing is sent until a time has been confirmed.
		if(selectedTime == null){
			showMessage(getFormattedString(R.string.hint_input_what, R.string.publish_class_time));
			return;
		}
		UserState userState = new UserState();
		userState.setState(curState);
		// Minutes from now, truncated. A time 90 minutes and 30 seconds ahead gives 5,430,000 ms /
		// 1000 / 60 = 90, and a time already past gives a negative value.
		userState.setDuration((int) ((selectedTime.getTime() - System.currentTimeMillis()) / 1000 / 60));


		UserInfoWrapper.UserDetail userDetail = new UserInfoWrapper.UserDetail();
		userDetail.setUserState(userState);
		// Long.parseLong throws NumberFormatException if the current user ID isn't numeric.
		userDetail.setId(Long.parseLong(getCurrentUserId()));

		UserInfoWrapper wrapper = new UserInfoWrapper();
		wrapper.setUser(userDetail);

		showLoadingRes(R.string.submitting_data, true);
		// The handler is set up before the request goes out, and the response comes back through
		// handleResponse.
		initHandler();
		UserManager manager = new UserManager(getAppContext());
		manager.requestRegisterWithString(wrapper, getCurrentUserId(), createWeakResponseListener());






	}
	@Override
	public void onConfirm() {
		// A null date also clears any earlier selection and leaves the picker open.
		selectedTime = datePicker.getDate();
		if (selectedTime == null) {
			return;
		}
		datePicker.hide();
		timeText.setText(DateUtils.formatDateTime(getActivity(),selectedTime));
	}

	@Override
	public void onCancel() {
		datePicker.hide();
	}

	/**
	 * Called when a view has been clicked.
	 *
	 * @param v The view that was clicked.
	 */
	@Override
	public void onClick(View v) {

		int viewId = v.getId();
		if (viewId == R.id.item_select_time) {
			// A second tap while the picker is open does nothing.
			if (datePicker.isShowing()) {
				return;
			}
			datePicker.setVisibility(View.VISIBLE);
			datePicker.show();
		}   else {
			super.onClick(v);
		}

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
		UIAction.setTitle(this, R.string.user_state_custom);
		datePicker = (DateMinutePicker) view.findViewById(R.id.date_picker);
		// The picker starts at the current time.
		datePicker.setDate(new Date());
		datePicker.setPickerEventListener(CustomLeaveTimeFragment.this);
		datePicker.setSelectFutureEnabled(false);
		// timeText is the row's value view, which onConfirm updates with the formatted time.
		timeText = UIAction.setTextItem(view, R.id.item_select_time, R.string.leave_time_until, this);

	}

	@Override
	protected int getRootLayoutId() {
		return R.layout.cust_leave_time_layout;
	}

	public static Intent createIntent(Context context,String state) {
		Intent intent = NormalActivityUtil.createFragmentIntent(context, CustomLeaveTimeFragment.class);
		AutowireUtils.injectIntentExtras(intent, CustomLeaveTimeFragment.class, state);
		return intent;
	}
}
