/*
 * Screen for adding group members directly. It reads the group and optional preset contacts from
 * the arguments and hands them to a DiectAddpersonGroup view, which holds the entry rows and
 * performs the submit. One shared date picker is wired to that view. Picker events come back here
 * and are forwarded as the chosen birthday. Results for request codes 4101 and 4102 are also
 * forwarded to the group view, which reports success through onGroupAdded.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.LocalContactsManager;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.AddPersonView;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.DiectAddpersonGroup;
import cn.soldalix.groups.ui.view.LayoutCallback;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("DirectAddPersonFragment")
public class DirectAddPersonFragment extends BaseFragment2 implements
		View.OnClickListener, LayoutCallback, PickerBase.PickerEventListener,
		DiectAddpersonGroup.GroupActionListener {

	private String groupNumber;
	private String groupName;
	private String groupType;
	private boolean otherGroup;
	private String title;

	private boolean showPhone;

	/**
	 * One picker shared by all entry rows; onPersonChosen shows it and onConfirm passes its date
	 * to addPersonGroup.
	 */
	protected DatePickerBase datePicker;

	/**
	 * Preset contacts from the "data" argument; null when the key is absent, and passed to
	 * addContacts either way.
	 */
	private ArrayList<LocalContactsManager.ContactEntity> contacts;

	private DiectAddpersonGroup addPersonGroup;

	@Override
	@Nullable
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.direct_add_person, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		if (data == null) {
			finishSelf();
			return;
		}

		groupNumber = data.getString("group_number");
		groupName = data.getString("group_name");
		groupType = data.getString("group_type");
		if (data.containsKey("data")) {
			contacts = data.getParcelableArrayList("data");
		}
		if (data.containsKey("title")) {
			this.title = data.getString("title");
		}
		// show_phone defaults to true and EXTR_OTHER_GROUP to false when the keys are missing.
		showPhone = data.getBoolean("show_phone", true);
		otherGroup = data.getBoolean("EXTR_OTHER_GROUP", false);

		if (StringUtils.isEmpty(groupNumber)) { // groupNumber不正确就关闭界面
			getActivity().finish();
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
		// A non-empty title argument replaces the default title; the subtitle is set only when a
		// group name was given.
		if (!StringUtils.isEmpty(this.title)) {
			UIAction.setTitleText(this, this.title);
		} else {
			//设置标题
			UIAction.setTitleText(this, R.string.direct_add_group_member_title);
		}
		if (groupName != null) {
			UIAction.setSubTitleText(this, groupName);
		}
		UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
		// This fragment is registered as the layout's callback; its onPanelSwitch and onLayout do
		// no work.
		DetectKeyboardRelativeLayout detectKeyboardRelativeLayout = (DetectKeyboardRelativeLayout) view
				.findViewById(R.id.window);
		detectKeyboardRelativeLayout.setCallback(this); // 监听键盘的显示

		datePicker = (DatePickerBase) view.findViewById(R.id.date_picker);
		datePicker.setPickerEventListener(this);

		addPersonGroup = (DiectAddpersonGroup) view
				.findViewById(R.id.diect_add_person_group);
		// The group view receives the shared picker and this fragment, and reports back through
		// GroupActionListener.
		addPersonGroup.setGroupInfo(groupNumber, groupType, groupName,
				otherGroup, datePicker, this);
		addPersonGroup.setGroupActionListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Contacts are added here, after onViewCreated has looked up addPersonGroup, which this
		// call depends on.
		addPersonGroup.addContacts(contacts, showPhone);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isAdded()) {
			return;
		}
		// Only OK results with data for codes 4101 or 4102 go to the group view; everything else,
		// including cancelled results, goes to the base class.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case 4101:
			case 4102: {
				addPersonGroup.onActivityResult(requestCode, resultCode, data);
				return;
			}
			default:
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void setSelectedAt(int position) {
		// Hiding is posted to the picker's queue instead of being done at once, and is skipped if
		// the picker is no longer showing by then.
		this.datePicker.post(new Runnable() {
			@Override
			public void run() {
				if (null != datePicker && datePicker.isShowing()) {
					datePicker.hide();
				}
			}
		});
	}

	@Override
	public void onCancel() {
		datePicker.hide();
	}

	@Override
	public void onConfirm() {
		if (null == datePicker) {
			return;
		}

		// The picker is hidden first, then its current date is handed to the group view as the
		// birthday.
		datePicker.hide();
		addPersonGroup.setBirthDay(datePicker.getDate());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.title_right_img_btn) { // submit
			addPersonGroup.submit();
		}
	}

	@Override
	public boolean onPanelSwitch(int panel) {
		// Returns false for every panel, so no panel switch is handled here.
		return false;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	public void onPersonChosen(AddPersonView table, int position) {
		// Any row's request opens the same picker; the row and position passed in are not used
		// here.
		datePicker.show();
	}

	@Override
	public boolean isInteractive() {
		return true;
	}

	@Override
	public void onGroupAdded() {
		// An empty result intent tells the caller that members were added.
		finishWithResult(new Intent());
	}

}
