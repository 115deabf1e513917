/*
 * Shows a group commute form where the user picks a location and a sign-in or sign-out option from
 * a category list, then sends the record as a group message. onCreate reads the group and message
 * type from the arguments. onActivityCreated asks for location permission, shows cached categories
 * and starts two server requests. Replies arrive in handleResponse, keyed by request id. Taps on a
 * row's sign-in or sign-out item set selectedType, extensionValue, categoryName, categoryId and
 * type from the category's extension JSON. submitRecord checks these fields and the position,
 * builds a Message and sends it. Subclasses can override the resource getters, the category
 * queries, onBeforeSubmit and buildSignInRecord.
 */
package cn.soldalix.groups.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.location.DeviceInfo;
import cn.soldalix.groups.logic.location.DeviceListener;
import cn.soldalix.groups.logic.location.DeviceScanner;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.logic.transport.data.RecordResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.BaseSearchLocation;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@FragmentName("PublishCommuterFragment")
public class PublishCommuterFragment extends BaseFragment2 implements View.OnClickListener, DeviceListener, BackPressListener, AdapterView.OnItemClickListener {

	/**
	 * Comes from the "group_number" argument and is used for the cache key, both requests and the
	 * message group id.
	 */
	protected String groupNumber;
	/**
	 * Holds the last non-empty list passed to updateCategories; onClick searches it by id and
	 * rewrites each item's count.
	 */
	protected List<CategoryResp.Category> categories;
	/**
	 * Set from the chosen category's value; when it is "8", submitRecord skips the position check.
	 */
	protected String type;
	protected String categoryName;
	/**
	 * The JSON value stored under the key that became selectedType.
	 */
	protected String extensionValue;
	/**
	 * -1 means no type chosen yet; hasSelection() sees this value, and submitRecord asks for a
	 * type instead of sending it.
	 */
	protected Integer selectedType = -1;
	/**
	 * Uptime in milliseconds at the last onPause, compared in onResume.
	 */
	private long lastPauseTime;
	private boolean firstResume = true;
	private DeviceScanner locationHelper;
	/**
	 * Set when the location picker returns, so that the next onResume does not start a new
	 * location fix that would overwrite the picked place.
	 */
	private boolean locationChanged;
	private TextView statusText;
	private TextView positionText;
	private View tipView;
	private Long categoryId;
	private ListView listView;
	private String groupName;

	private String messageType;
	/**
	 * The cancel-edit dialog from onBackPressed, kept here so onDestroyView can dismiss it.
	 */
	private AlertDialogExt loadingDialog9;
	/**
	 * Filled by onDeviceResult or by the picker result in onActivityResult; whichever comes last
	 * wins, because both write to the same object.
	 */
	private Position position;
	private CategoryAdapter categoryAdapter;
	private CategoryRequest transportService;

	/**
	 * Created on first use with the application context.
	 */
	private CategoryRequest getTransportService() {
		if (transportService == null) {
			transportService = new CategoryRequest(getActivity().getApplicationContext());
		}
		return transportService;
	}

	/**
	 * True once a position exists or a type has been chosen. A device fix alone sets position, so
	 * a back press asks for confirmation after the first location result.
	 */
	private boolean hasSelection() {
		return !(position == null && selectedType == -1);
	}

	/** 提交上下班记录 */
	private void submitRecord() {
		// Type "8" needs no position; every other type returns with a toast when position is null.
		if (!"8".equalsIgnoreCase(type)) {
			if (position == null) {
				showMessage(getFormattedString(R.string.please_select_fmt_toast, getPositionTitleRes()));
				return;
			}
		}
        // Both null and -1 count as no choice, so nothing is sent until a sign-in or sign-out item
        // has been tapped.
        if(selectedType == null || selectedType == -1){
            showMessage(getFormattedString(R.string.please_select_fmt_toast, getTypeTitleRes()));
            return;
        }
		Message message = new Message();
		Utility.initMessage(message);

		message.setType(messageType);
		String unNumber = MessageManager.getMessage();
		message.setFromUserName(unNumber);
		message.setGroupId(groupNumber);

		// Group info is filled in before the positions, category and JSON body are set on the
		// message.
		Utility.fillMessageGroupInfo(getActivity(), message, groupNumber, getCurrentUserId());
		handleUiMessage(message);
		message.setCategoryName(categoryName);
		message.setCategoryId(categoryId);

		// selectedType is sent as its decimal string; for example, 3 becomes "3".
		ActivityInfo signInRecord = buildSignInRecord(categoryName, type,
				String.valueOf(selectedType), extensionValue);
		message.setMsgJson(signInRecord.toJsonString());

		initHandler();
		// Runs after the message is complete but before the loading dialog shows, so an override
		// sees and can change every field.
		onBeforeSubmit(message);
		// handleResponse dismisses loading only in its 1026 case.
		showLoadingRes(R.string.submitting_data, false);
		MessageManager.getInstance(getAppContext()).sendMessage(message, getCurrentUserId(), new WeakRefResponseListener(this));
	}

	protected void onBeforeSubmit(Message message) {
	}

	/**
	 * Returning true consumes the back press, leaving the decision to the cancel-edit dialog; with
	 * no selection the press goes on as normal.
	 */
	@Override
	public boolean onBackPressed() {
		if (hasSelection()) {
			loadingDialog9 = UIAction.createCancelEditDialog(getActivity(), this);
			loadingDialog9.show();
			return true;
		}
		return false;
	}

	protected CategoryAdapter getCategoryAdapter() {
		if (categoryAdapter == null) {
			categoryAdapter = new CategoryAdapter(getActivity(), this);
		}
		return categoryAdapter;
	}

	@Nullable
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.publish_commuter, container, false);
	}

	/**
	 * Passes this as the listener, so fixes arrive in onDeviceResult.
	 */
	protected void initLocation() {
		locationHelper = new DeviceScanner(getActivity(), false, this);
		locationHelper.enableListening();
		locationHelper.startLocation();
	}

	/**
	 * Location scanning starts even after the location permissions are denied.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		super.onPermissionsDenied(requestCode, perms);
		initLocation();
	}

	@Override
	protected void handleResponse(Response response) {

		// Replies can arrive after the fragment is detached; the views and getActivity() must not
		// be touched then.
		if (!isAdded()) {
			return;
		}

		int requestId = response.getRequestInfo().getRequestId();
		switch (requestId) {
			case 1062:
				RecordResp resp = (RecordResp) response.getData();
				// A reply counts as success only when code is 1; anything else, or no data, shows
				// the server message.
				if (resp == null || resp.getCode() != 1) {
					UIAction.showResponseMessage(this, getActivity(), response, 0);
					return;
				}
				String str = resp.getRecord();
                // Falls back to getRecords when getRecord is empty.
                if(StringUtils.isEmpty(str) && !StringUtils.isEmpty(resp.getRecords())){
                        str = resp.getRecords();
                }
				// An empty record or the literal "无" hides the tip row.
				if(StringUtils.isEmpty(str) || "无".equals(str)){
					tipView.setVisibility(View.GONE);
				}else {
					// Only one trailing newline is cut, so "in 9:00\n" shows as "in 9:00" and
					// "a\n\n" shows as "a\n".
					if (str.endsWith("\n")) {
						str = str.substring(0, str.length()-1);
					}
					statusText.setText(str);
					tipView.setVisibility(View.VISIBLE);
				}
				break;
			case 1026:
				dismissLoading();
				MessageListResp r = (MessageListResp) response.getData();
				if (r == null || r.getCode() != 1) {
					UIAction.showResponseMessage(this, getActivity(), response, 0);
					return;
				}
				// The reply data is only checked, not read; the fragment closes with an empty
				// result Intent.
				finishWithResult(new Intent());
				break;
			case 1280:
				CategoryResp cResp = (CategoryResp) response.getData();
				if (cResp == null || cResp.getCode() != 1) {
					UIAction.showResponseMessage(this, getActivity(), response, 0);
					return;
				}
				updateCategories(cResp.getCategorys());
				break;
			default:
				super.handleResponse(response);
		}
	}

	/** 设置类别值 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The list always has exactly one element; when type is "8" and no place was chosen, that
	 * element is null.
	 */
	protected void handleUiMessage(Message message) {
		List<Position> positions = new ArrayList<Position>();
		positions.add(position);

		message.setPositions(positions);
	}

	/**
	 * Uses the same "98" value as queryCategoryList for the cache key read in onActivityCreated.
	 */
	protected String buildCategoryParam(String accountId, String groupNumber) {
		return CategoryRequest.buildCacheKey(accountId, groupNumber, null, "98", null, null, null, null);
	}

	protected void queryCategoryList(String accountId, long ts, String groupNumber) {
		getTransportService().queryCategoryListByGroup(accountId, ts, "98", groupNumber, true, new WeakRefResponseListener(this));
	}

	/**
	 * Despite the method name, this requests the commuter record through MessageManager, not the
	 * category list.
	 */
	protected void loadCategories(String accountId, String groupNumber) {
		MessageManager.getInstance(getAppContext()).requestCommuterRecord(groupNumber, accountId, new WeakRefResponseListener(this));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		PermissionManager permissionManager = PermissionManager.getInstance();
		permissionManager.setFinishOnCancel(true);
		// Location permission is requested first, with finishOnCancel set to true for the
		// PermissionManager.
		permissionManager.requestPermissionsFromFragment(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		String accountId = getCurrentUserId();
		initHandler();
		long ts = 0L;
		String key = buildCategoryParam(accountId, groupNumber);
		// Cached categories are shown at once. ts stays 0 when there is no cache or its ts is
		// null, and is then passed to the server query.
		CategoryResp resp = Utility.getContentFromCache(getActivity(), accountId, key, CategoryResp.class);
		if (resp != null) {
			List<CategoryResp.Category> objs = resp.getCategorys();

			if (resp.getTs() != null) {
				ts = resp.getTs();
			}

			if (objs != null && !objs.isEmpty()) {
				updateCategories(objs);
			}
		}
		// Both requests are sent on every activity creation, cache or not.
		queryCategoryList(accountId, ts, groupNumber);
		loadCategories(accountId, groupNumber);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isAdded()) {
			return;
		}

		// Only RESULT_OK with request code 32769 is handled here; all other combinations go to the
		// superclass.
		switch (resultCode) {
			case Activity.RESULT_OK:
				switch (requestCode) {
					case 32769:
						// Missing coordinate extras default to 0, so a result without them stores
						// "0.0" for both.
						if (data != null) {
							locationChanged = true;
							double longitude = data.getDoubleExtra("longitude", 0);
							double latitude = data.getDoubleExtra("latitude", 0);
							String address = data.getStringExtra("address");
							positionText.setText(StringUtils.toDisplayText(address));
							if (position == null) {
								position = new Position();
							}
							position.setLongitude(String.valueOf(longitude));
							position.setLatitude(String.valueOf(latitude));
							position.setSource("1");
							position.setName(address);
						}
						break;
					default:
						super.onActivityResult(requestCode, resultCode, data);
						break;
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The sign-in and sign-out ids come from the item views inside each adapter row, which use
	 * this fragment as their click listener.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.title_left_img_btn){
			getActivity().onBackPressed();
		}else if (id == R.id.title_right_img_btn) {
			submitRecord();
		} else if (id == R.id.position_item) {
			Intent i = BaseSearchLocation.newIntent(getActivity());
			i.putExtra("title", getString(getPositionTitleRes()));
			startActivityForResult(i, 32769);

		} else if (id == R.id.sign_in_item) {
			// The tag was set in CategoryAdapter.createView, so it is the row's category; matching
			// is by id against the current list.
			CategoryResp.Category category = (CategoryResp.Category) v.getTag();
			for (CategoryResp.Category r : categories) {
				if(r.getId().equals(category.getId())){
					String extension;
					extension = r.getExtension();
					try {
						JSONObject jsonObject = new JSONObject(extension);
						Iterator<String> it = jsonObject.keys();
						// the first key holds the sign-in type
						if(it.hasNext()){
							String key = it.next();
							selectedType = Integer.parseInt(key);
							extensionValue = (String) jsonObject.get(key);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					categoryName = r.getName();
					categoryId = r.getId();
					setType(r.getValue());
					// Count 0 checks the sign-in box in the adapter and null clears the row, so
					// only the tapped row shows a mark.
					r.setCount(0);
				}else {
					r.setCount(null);
				}
			}
			CategoryAdapter adapter = getCategoryAdapter();
			adapter.setItems(categories);
			adapter.notifyDataSetChanged();

		} else if (id == R.id.sign_out_item) {
			// Preset to 1 so that an extension with fewer than two keys, or bad JSON, still leaves
			// a sign-out choice. With one key the loop ends with i at 1 and selectedType stays 1.
			selectedType = 1;
			CategoryResp.Category category = (CategoryResp.Category) v.getTag();
			for (CategoryResp.Category r : categories) {
				if(r.getId().equals(category.getId())){
					String extension;
					extension = r.getExtension();
					try {
						JSONObject jsonObject = new JSONObject(extension);
						Iterator<String> it = jsonObject.keys();
                        int i = 0;
						// the second key holds the sign-out type
						while(it.hasNext()){
                            String key = it.next();
                            if(i == 1){
                                selectedType = Integer.parseInt(key);
                                extensionValue = (String) jsonObject.get(key);
                                break;
                            }
                            i++;
                        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
					categoryName = r.getName();
					categoryId = r.getId();
					setType(r.getValue());
					// Count 1 makes the adapter check the sign-out box of this row.
					r.setCount(1);
				}else {
					r.setCount(null);
				}
			}
			CategoryAdapter adapter = getCategoryAdapter();
			adapter.setItems(categories);
			adapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must not be null here, or this throws NullPointerException.
		Bundle bundle = getArguments();
		bundle.getString("group_id");
		groupNumber = bundle.getString("group_number");
		groupName = bundle.getString("group_name");
		bundle.getString("group_type");
		messageType = bundle.getString("message_type");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Stops location updates, and drops the dialog so it cannot outlive the view.
		if (locationHelper != null) {
			locationHelper.stopLocation();
		}
		if (loadingDialog9 != null) {
			if (loadingDialog9.isShowing()) {
				loadingDialog9.dismiss();
			}
			loadingDialog9 = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		CategoryResp.Category c = (CategoryResp.Category) adapterView.getItemAtPosition(position);
		if (c == null) {
			return;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		lastPauseTime = SystemClock.uptimeMillis();
	}

	/**
	 * Skips the first resume and the resume that follows a picker result. Otherwise it refreshes
	 * location only after more than 300000 ms paused; a six-minute pause restarts it, a
	 * four-minute one does not.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (firstResume) {
			firstResume = false;
			return;
		}

		if (locationChanged) {
			locationChanged = false;
			return;
		}

		if ((SystemClock.uptimeMillis() - lastPauseTime) > (1000 * 60 * 5)) {
			if (locationHelper != null) {
				locationHelper.startLocation();
			}
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		UIAction.setTitleText(this, getTitleRes());
		UIAction.setSubTitleText(this, StringUtils.toDisplayText(groupName));
		UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
		UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

		// The tip row stays hidden until a 1062 reply with a record shows it; statusText is
		// multi-line because records can span lines.
		tipView = view.findViewById(R.id.tip_item);
		TextView sectionTitle = (TextView) view.findViewById(R.id.section_title);
		sectionTitle.setText(getSectionTitleRes());
		statusText = (TextView) tipView.findViewById(R.id.key);
		statusText.setGravity(Gravity.LEFT);
		statusText.setSingleLine(false);
		tipView.setVisibility(View.GONE);

		View positionItem = view.findViewById(R.id.position_item);
		UIAction.setKeyText(positionItem, getPositionTitleRes());
		positionText = (TextView) positionItem.findViewById(R.id.value);
		UIAction.setValueHint(positionItem, R.string.hint_should);
		positionItem.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(getCategoryAdapter());
		// Lets the sign-in and sign-out items inside each row take focus and clicks.
		listView.setItemsCanFocus(true);
	}

	@Override
	public void onDeviceResult(int result, final DeviceInfo deviceInfo) {

		// The result code is ignored; only a non-null DeviceInfo, an attached fragment and a
		// created view lead to an update.
		if (!isAdded()) {
			return;
		}

		if (deviceInfo == null) {
			return;
		}

		if (positionText == null) {
			return;
		}

		// Overwrites any place chosen in the picker with the device fix and always sets source to
		// "1".
		if (position == null) {
			position = new Position();
		}
		position.setLatitude(String.valueOf(deviceInfo.getLatitude()));
		position.setLongitude(String.valueOf(deviceInfo.getLongitude()));
		position.setName(deviceInfo.getAddress());
		position.setSource("1");

		positionText.setText(StringUtils.toDisplayText(position.getName()));
	}

	/**
	 * An empty or null list is ignored, so cached categories stay on screen when the server
	 * returns none.
	 */
	private void updateCategories(List<CategoryResp.Category> objs) {
		if (objs == null || objs.isEmpty()) {
			return;
		}
		categories = objs;
		CategoryAdapter adapter = getCategoryAdapter();
		adapter.setItems(categories);
		adapter.notifyDataSetChanged();
	}

    /** 获取地点名称 */
    protected int getPositionTitleRes() {
        return R.string.commuter_position;
    }

    /** 获取类型名称 */
    protected int getTypeTitleRes() {
        return R.string.commuter_type;
    }

	/** 获取今日记录区域标题 */
	protected int getSectionTitleRes() {
		return R.string.today_commuter_record;
	}

	/** 获取页面标题 */
	protected int getTitleRes() {
		return R.string.publish_commuter_title;
	}

	/**
	 * String.valueOf turns a null extensionValue into the text "null"; categoryName is not put in
	 * the record.
	 */
	protected ActivityInfo buildSignInRecord(String categoryName, String type, String selectedType, String extensionValue) {
		ActivityInfo record = new ActivityInfo();
		record.setExtensionValue(String.valueOf(extensionValue));
        record.setType(type);
		record.setSelectedType(selectedType);
		return record;
	}

	/**
	 * Binds each category to a row with one sign-in and one sign-out item, both reporting clicks
	 * to the given listener.
	 */
	public class CategoryAdapter extends ContextListAdapter<CategoryResp.Category> {

		private View.OnClickListener clickListener;

		public CategoryAdapter(Context context, View.OnClickListener clickListener) {
			super(context);
			this.clickListener = clickListener;
		}

		@Override
		public View createView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			if (convertView == null) {
				holder = new ViewHolder();

				view = getInflater().inflate(R.layout.list_clock_item, parent, false);
				holder.optionText = (TextView) view.findViewById(R.id.option);
				holder.signInCheck = (CheckBox) view.findViewById(R.id.result_sign_in);
				holder.signOutCheck = (CheckBox) view.findViewById(R.id.result_sign_out);
				holder.signInText = (android.widget.TextView) view.findViewById(R.id.sign_in);
				holder.signOutText = (android.widget.TextView) view.findViewById(R.id.sign_out);
				// The checkboxes only show state; clicks go to the surrounding items.
				holder.signInCheck.setClickable(false);
				holder.signOutCheck.setClickable(false);
				holder.signInItem = view.findViewById(R.id.sign_in_item);
				holder.signInItem.setOnClickListener(clickListener);
				holder.signOutItem = view.findViewById(R.id.sign_out_item);
				holder.signOutItem.setOnClickListener(clickListener);
				// The holder is stored in the view's tag, so recycled views skip findViewById.
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			CategoryResp.Category category = getItem(position);
			holder.optionText.setText(category.getName());
			String extension = category.getExtension();
			try {
				// The first value labels sign-in and each later value overwrites the sign-out
				// label, so with three keys the third one is shown.
				JSONObject jsonObject = new JSONObject(extension);
				Iterator it = jsonObject.keys();
				int i = 0;
				while (it.hasNext()) {
					String key = (String) it.next();
					String value = jsonObject.getString(key);
					if(i == 0){
						holder.signInText.setText(value);
					}else {
						holder.signOutText.setText(value);
					}
					i++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Both items carry the category, so onClick can find it by id.
			holder.signInItem.setTag(category);
			holder.signOutItem.setTag(category);
			Integer count = category.getCount();
			// A count of null clears both boxes, 0 checks sign-in and 1 checks sign-out; any other
			// count leaves the boxes as the recycled view had them.
			if(count == null){
				holder.signInCheck.setChecked(false);
				holder.signOutCheck.setChecked(false);
			}else if(count == 0){
				holder.signInCheck.setChecked(true);
				holder.signOutCheck.setChecked(false);
			}else if(count == 1){
				holder.signInCheck.setChecked(false);
				holder.signOutCheck.setChecked(true);
			}

			return view;
		}

		/**
		 * Caches the row's subviews for reuse when a convertView is passed in.
		 */
		class ViewHolder {
			TextView optionText;
			View signInItem;
			CheckBox signInCheck;
			View signOutItem;
			CheckBox signOutCheck;
			TextView signInText;
			TextView signOutText;
		}
	}
}
