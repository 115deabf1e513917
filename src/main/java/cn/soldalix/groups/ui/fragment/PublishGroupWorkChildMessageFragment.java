/*
 * Adds Wi-Fi clock-in to the commuter publishing screen it extends. After the activity is created
 * it loads the group's attendance setup. When the R.id.work_attendance reply lists allowed Wi-Fi
 * networks, it shows the tips, checks the current connection and registers for connectivity
 * broadcasts. Each check shows the sign-in/out row only while the device is on Wi-Fi whose BSSID
 * matches the list. Otherwise it shows the connect row and clears the chosen sign type. Tapping
 * sign in or out sets type "8", which ticks the matching checkbox and makes the message carry the
 * matched network name as its position.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceService;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.AttendanceInnerEntinty;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 考勤打卡
 */
@FragmentName("PublishGroupWorkChildMessageFragment")
public class PublishGroupWorkChildMessageFragment extends PublishCommuterFragment{

	private View wifiItem;

	private View clockItem;

	private TextView addressText;

	private CheckBox signOutResult;

	private CheckBox signInResult;

	private View wifiTip;

	private View positionTip;

	/**
	 * Allowed networks from the attendance reply. It is null until that reply arrives.
	 */
	private List<AttendanceInnerEntinty.WorkAttendanceWifi> wifiList;

	/**
	 * Compared with selectedType through equals in setType.
	 */
	public static Integer signInType = 1;

	public static Integer signOutType = 2;

	@Override
	protected int getTitleRes() {
		return R.string.publish_work_child_title;
	}

	@Override
	protected int getPositionTitleRes() {
		return R.string.work_position;
	}

	/**
	 * Non-null only while registered, which keeps handleResponse from registering a second time.
	 */
	private NetworkConnectChangedReceiver connectReceiver;

	@Override
	protected int getTypeTitleRes() {
		return R.string.work_child_type;
	}

	@Override
	protected int getSectionTitleRes() {
		return R.string.today_work_record;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		wifiTip = view.findViewById(R.id.wifi_tip);
		UIAction.setSectionTitleText(wifiTip, R.string.wifi_work);
		positionTip = view.findViewById(R.id.position_tip);
		UIAction.setSectionTitleText(positionTip, R.string.position_work);
		wifiItem = view.findViewById(R.id.wifi_item);
		// The row's value text is replaced with the prompt to connect.
		UIAction.setOptionalItem(view, R.id.wifi_item, R.string.not_connect_wifi, this, false).setText(R.string.immediately_connect);

		clockItem = view.findViewById(R.id.wifi_clock_item);
		// Later shows the name of the matched Wi-Fi network.
		addressText = (TextView) clockItem.findViewById(R.id.option);

		clockItem.findViewById(R.id.sign_in_item).setOnClickListener(clickListener);
		clockItem.findViewById(R.id.sign_out_item).setOnClickListener(clickListener);
		((TextView) clockItem.findViewById(R.id.sign_in)).setText(R.string.sign_in_address_title);
		((TextView) clockItem.findViewById(R.id.sign_out)).setText(R.string.sign_out_address_title);
		signOutResult = (CheckBox) clockItem.findViewById(R.id.result_sign_out);
		// Not clickable, because their checked state follows setType.
		signOutResult.setClickable(false);
		signInResult = (CheckBox) clockItem.findViewById(R.id.result_sign_in);
		signInResult.setClickable(false);
	}

	@Override
	protected String buildCategoryParam(String tid, String groupNumber) {
		return AttendanceService.buildCategoryParam(tid, groupNumber);
	}

	/**
	 * 加载分类
	 */
	@Override
	protected void loadCategories(String userId, String category) {
		AttendanceService attendanceService = new AttendanceService(getActivity());
		attendanceService.loadCategories(userId, category, new WeakRefResponseListener(this));
	}

	@Override
	protected void queryCategoryList(String time, long classId, String groupNumber) {
		AttendanceService attendanceService = new AttendanceService(getActivity());
		// Only the time and group number go to submitSignIn; classId is not passed.
		attendanceService.submitSignIn(time, groupNumber, new WeakRefResponseListener(this));
	}

	/**
	 * selectedType is set before setType so the overridden setType ticks the right checkbox.
	 * Category counts are cleared and the adapter is refreshed.
	 */
	public void selectSignType(int signType, String address) {
		extensionValue = address;
		selectedType = signType;
		categoryName = getString(R.string.wifi_work);
		setType("8");
		if (Utility.isCollectionNotEmpty(categories)) {
			for (CategoryResp.Category category : categories) {
				category.setCount(null);
			}
			CategoryAdapter adapter = getCategoryAdapter();
			adapter.setItems(categories);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.wifi_item) {
			Intent intent = new Intent();
			// Opens the system Wi-Fi picker by its action string.
			intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
			startActivity(intent);
		} else {
			super.onClick(v);
		}
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.sign_in_item) {
				selectSignType(signInType, getString(R.string.sign_in_address_title));
			} else {
				selectSignType(signOutType, getString(R.string.sign_out_address_title));
			}
		}
	};

	public WifiInfo getTransportService() {

		// Returns null when there is no WifiManager.
		WifiManager wifiManager = (WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE);

		if (wifiManager != null) {
			return wifiManager.getConnectionInfo();
		}

		return null;
	}

	@Override
	protected void handleResponse(Response response) {
		if (!isAdded()) {
			return;
		}
		int requestId = response.getRequestInfo().getRequestId();

		if (requestId == R.id.work_attendance) {
			AttendanceInnerEntinty resp = (AttendanceInnerEntinty) response.getData();
			// On failure, the message is shown and super is not called for this request id.
			if (resp == null || resp.getCode() != 1) {
				UIAction.showResponseMessage(this, getActivity(), response, 0);
				return;
			}
			wifiList = resp.workAttendanceWifis;
			if (Utility.isCollectionNotEmpty(wifiList)) {
				positionTip.setVisibility(View.VISIBLE);
				wifiTip.setVisibility(View.VISIBLE);
				refreshSignState();
				if (connectReceiver == null) {
					connectReceiver = new NetworkConnectChangedReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
					getActivity().registerReceiver(connectReceiver, filter);
				}
			}
		} else {
			super.handleResponse(response);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AttendanceService attendanceService = new AttendanceService(getAppContext());

		// groupNumber comes from the superclass.
		attendanceService.loadWorkAttendance(groupNumber, new WeakRefResponseListener(this));

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in handleResponse. Resetting to null lets a later reply
		// register again.
		if (connectReceiver != null) {
			getActivity().unregisterReceiver(connectReceiver);
			connectReceiver = null;
		}
	}

	public class NetworkConnectChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				refreshSignState();
			}
		}
	}

	/**
	 * True only when the active network exists, is connected and is Wi-Fi.
	 */
	public boolean hasSelection() {
		ConnectivityManager manager = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

		if(isConnected && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * Compares the connected BSSID with each configured wifiAddr, colon segment by segment. The
	 * segment counts must match, a one-character configured segment gets a leading zero, and case
	 * is ignored. Example: configured "a:1b:..." becomes "0a:1b:..." and matches "0A:1B:...". The
	 * first match writes its name into addressText. No Wi-Fi info, an empty BSSID or an empty list
	 * gives false.
	 */
	public boolean submitRecord() {
		WifiInfo wifiInfo = getTransportService();
		if (wifiInfo == null) {
			return false;
		}
		String currentWifiAddress = wifiInfo.getBSSID();
		if (StringUtils.isEmpty(currentWifiAddress) || Utility.isCollectionEmpty(wifiList)) {
			return false;
		}

		String[] oldNetworkArray = currentWifiAddress.split(":");
		int len = oldNetworkArray.length;
		for (AttendanceInnerEntinty.WorkAttendanceWifi wifi : wifiList) {
			String[] newNetworkArray = wifi.wifiAddr.split(":");

			if(newNetworkArray.length != len) {
				continue;
			}

			boolean isEqual = true;
			for (int j = 0; j < len; j++) {
				if (newNetworkArray[j].length() == 1) {
					// Changes only the split array; wifi.wifiAddr keeps its text.
					newNetworkArray[j] = "0" + newNetworkArray[j];
				}
				if (!(oldNetworkArray[j].equalsIgnoreCase(newNetworkArray[j]))) {
					isEqual = false;
					break;
				}
			}

			if (isEqual) {
				addressText.setText(StringUtils.nullToEmpty(wifi.wifiName));
				return true;
			}
		}
		return false;
	}

	/**
	 * Both checks always run, since submitRecord also updates addressText. The clock row and the
	 * connect row are shown one at a time.
	 */
	private void refreshSignState() {
		boolean selection = hasSelection();
		boolean record = submitRecord();
		if(!selection || !record) {
			resetSignState();
		}
		clockItem.setVisibility((selection && record)? View.VISIBLE : View.GONE);
		wifiItem.setVisibility((selection && record)? View.GONE : View.VISIBLE);
	}

	/**
	 * Sets the fields directly, so the checkboxes keep their last state.
	 */
	public void resetSignState() {
		selectedType = null;
		type = null;
	}

	@Override
	public void setType(String type) {
		super.setType(type);
		// A box is ticked only under type "8" with the matching selectedType.
		signInResult.setChecked("8".equals(type) && signInType.equals(selectedType));
		signOutResult.setChecked("8".equals(type) && signOutType.equals(selectedType));
	}

	@Override
	protected ActivityInfo buildSignInRecord(String address, String images, String online, String classId) {
		ActivityInfo activityInfo = new ActivityInfo();
		activityInfo.setImages(images);
		activityInfo.setAddress(address);
		activityInfo.setOnline(online);
		activityInfo.setClassId(classId);
		return activityInfo;
	}

	@Override
	protected void handleUiMessage(Message uiMessage) {
		// For type "8", the position list holds one entry named with the matched Wi-Fi name. Other
		// types fall back to the parent.
		if("8".equalsIgnoreCase(type)) {
			List<Position> positions = new ArrayList<>();
			Position position = new Position();
			position.setName(addressText.getText().toString());
			positions.add(position);
			uiMessage.setPositions(positions);
		} else {
			super.handleUiMessage(uiMessage);
		}

	}

	@Override
	protected void onBeforeSubmit(Message message) {
		// The cast picks the Long overload. Category id and name are cleared, and the message type
		// is set to "1".
		message.setCategoryId((Long) null);
		message.setCategoryName(null);
		message.setMsgType("1");
	}
}
