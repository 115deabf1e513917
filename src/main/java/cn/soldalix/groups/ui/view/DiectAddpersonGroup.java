/*
 * Hosts a growing vertical list of AddPersonView rows for adding members to a group, then collects
 * one UserProfile per filled row and sends them all in one request. Rows come from contacts, from
 * a blank first row, or from the add button, and each row calls back here on taps.
 * currentPersonView and currentIndex record which row a pending dialog pick, birthday, identity
 * choice or activity result should go to. Construction starts a parent-identity category request,
 * and onResponse caches that list and handles the submit reply. setGroupInfo must run before rows
 * are created, since createPersonView hands its fields and the fragment to each row.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.classmanage.request.GroupClassRequest;
import cn.soldalix.groups.e.request.invite.UserProfile;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.LocalContactsManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 添加成员输入框
 */
public class DiectAddpersonGroup extends LinearLayout implements AddPersonView.AddPersonListener,
		View.OnClickListener,OptionsDialog.OnItemSelectedListener, Response.ResponseListener {

	private LinearLayout rootView;
	private View addItemView;
	/**
	 * Created on the first row and kept in on-screen order, which submit relies on to choose the
	 * main row.
	 */
	private ArrayList<AddPersonView> personViews;
	private String groupNumber;
	private String groupType;
	private String groupId;
	private boolean personFlag;
	/**
	 * Target row for the next sex pick, birthday, parent identity or activity result. It is
	 * overwritten by each row click and never cleared.
	 */
	private AddPersonView currentPersonView;
	/**
	 * Index inside the target row, set by birthday and sex clicks and reused by setChildSex and
	 * setChildBirthday.
	 */
	private int currentIndex;
	private BaseFragment2 fragment;
	private OptionsDialog sexDialog;
	private OptionsDialog identityDialog;
	/**
	 * Null until a category reply with code 1 and a non-empty list arrives. Identity dialog item
	 * ids are indexes into this list.
	 */
	private ArrayList<CategoryResp.Category> identities;
	private GroupActionListener groupActionListener;
	private DatePickerBase datePicker;
	private TextView addItemText;

	public DiectAddpersonGroup(Context context) {
		this(context, null);
	}

	public DiectAddpersonGroup(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DiectAddpersonGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Each constructor chains here, so every instance inflates its layout and requests the
		// identity list once.
		initViews();
	}

	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		inflate(getContext(), R.layout.direct_add_person_group, this);
		rootView = (LinearLayout) findViewById(R.id.root_view);

		addItemText = (TextView) findViewById(R.id.add_item_text);
		addItemView = findViewById(R.id.add_item);
		addItemView.setOnClickListener(this);

		// Requested at construction so the list is usually loaded before the user first taps a
		// parent identity.
		getParentIdentity();
	}

	public void setGroupInfo(String gn, String gt, String gi, boolean is,
			DatePickerBase datePicker,BaseFragment2 fragment) {
		groupId = gi;
		groupType = gt;
		groupNumber = gn;
		personFlag = is;
		this.fragment = fragment;
		this.datePicker = datePicker;
		// Only group type "16" keeps the add button visible. For other types it is hidden, so rows
		// come only from addContacts.
		if("16".equals(groupType)){
			addItemText.setText(R.string.add_crm_client_member);
		}else{
			ViewUtil.setGone(addItemView);
			addItemText.setText(R.string.add_person_member);
		}
	}

	public void setBirthDay(Date date) {
		if (currentPersonView != null) {
			// Uses the index recorded by the last onBirthdayClick or onSexClick.
			currentPersonView.setChildBirthday(date, currentIndex);
		}
	}

	/**
	 * Records the row whose identity or course pick is pending, keeping the previous currentIndex
	 * and not notifying the host listener.
	 */
	@Override
	public void onIdentityClick(AddPersonView addPersonView) {
		currentPersonView = addPersonView;
	}

	@Override
	public void onBirthdayClick(AddPersonView view, int index) {
		// The host listener is told which row and index were tapped, and setBirthDay later writes
		// the chosen date into that same row.
		currentPersonView = view;
		currentIndex = index;
		if (groupActionListener != null){
			groupActionListener.onPersonChosen(view,index);
		}
	}

	public void addContacts(ArrayList<LocalContactsManager.ContactEntity> contacts, boolean unAdd) {
		// A null or empty list still yields one blank main-parent row.
		if (Utility.isCollectionEmpty(contacts)) {
			createPersonView(true);
		} else {
			// Only the first contact becomes the main-parent row, so three contacts give rows
			// flagged true, false, false.
			boolean mainParent = true;
			for (LocalContactsManager.ContactEntity c : contacts) {
				AddPersonView contactView = createPersonView(mainParent);
				contactView.fillContact(c, mainParent, unAdd);
				mainParent = false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Rows added by the button are never the main parent.
		createPersonView(false);
	}

	private AddPersonView createPersonView(boolean mainParent) {
		// Inflated without attaching so rootView's layout params apply, then added to rootView
		// explicitly below.
		AddPersonView view = (AddPersonView) LayoutInflater.from(getContext()).inflate(R.layout.add_person_view, rootView, false);
		if (personViews == null) {
			personViews = new ArrayList<AddPersonView>();
		}
		personViews.add(view);
		view.setListener(this);
		view.setDatePick(datePicker);
		view.bindData(groupNumber, groupType, groupId, fragment, mainParent, personFlag);
		rootView.addView(view);
		return view;
	}

	@Override
	public void onSexClick(AddPersonView view, int index) {
		currentIndex = index;
		currentPersonView = view;
		showSexDialog();
	}

	@Override
	public void onParentIdentityClick(AddPersonView view) {
		ArrayList<CategoryResp.Category> list = identities;
		// While the list is not loaded, tapping shows a toast and asks again. A later tap after
		// the reply opens the dialog.
		if (list == null || list.isEmpty()) {
			ToastUtil.showShort(getContext(), R.string.loading_data);
			getParentIdentity();
		} else {
			// Items are added only when the dialog is first built, so it keeps showing the
			// identities list as it was at that moment.
			if (identityDialog == null) {
				identityDialog = new OptionsDialog(getContext());
				identityDialog.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
					@Override
					public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem optionItem) {
						// The option id is the list index given to addItem in the loop below.
						int position = optionItem.getId();
						CategoryResp.Category c = identities.get(position);
						currentPersonView.setParentIdentity(c);
					}
				});
				for (int i = 0; i < identities.size(); i++) {
					CategoryResp.Category category = identities.get(i);
					identityDialog.addItem(i, category.getName());
				}
			}
			// Set before showing the dialog so the selection callback writes into the row that was
			// tapped.
			currentPersonView = view;
			identityDialog.show();
		}
	}

	private void showSexDialog() {
		if (sexDialog == null) {
			sexDialog = Utility.createSexDialog(getContext(), this);
		}
		sexDialog.show();
	}

	@Override
	public void onItemSelected(OptionsDialog optionsDialog, OptionsDialog.OptionItem optionItem) {
		// Only the sex dialog reaches this method, because the identity dialog has its own
		// listener.
		if (optionsDialog == sexDialog) {
			if (currentPersonView == null) {
				return;
			}
			int chooseSex = optionItem.getId();
			currentPersonView.setChildSex(chooseSex,currentIndex);
		}
	}

	/**
	 * 提交所有已填写的成员
	 */
	public void submit() {
		ArrayList<AddPersonView> temp = personViews;
		if (temp == null || temp.isEmpty()) {
			return;
		}
		ArrayList<UserProfile> list = new ArrayList<UserProfile>();
		// i counts accepted profiles from 1, so the first row that returns a profile is built as
		// the main one. For rows A, B, C where A returns null, both A and B are asked with true,
		// and C with false.
		int i = 1;
		for (AddPersonView addPersonView : temp) {
			UserProfile userProfile = addPersonView.buildRequest(i == 1);
			if (userProfile == null) {
				continue;
			}
			list.add(userProfile);
			i++;
		}
		// If no row produced a profile, nothing is sent and the keyboard stays up.
		if (list.isEmpty()) {
			return;
		}
		UiUtils.hideSoftInput(getContext(), DiectAddpersonGroup.this);
		submitPersons(list);
	}

	/**
	 * 提交要添加的家庭成员.子类可以根据情况重写次方法
	 *
	 * @param list 要提交的家庭成员信息
	 */
	protected void submitPersons(ArrayList<UserProfile> list) {
		// This view is handed, through WeakRefResponseListener, as the listener, so the reply is
		// handled in onResponse.
		new GroupClassRequest(getContext().getApplicationContext()).addPersons(list, UserInfo.getInstance().getUserId(), new WeakRefResponseListener(this));
		// The loading indicator is dismissed in onResponse when the submit reply arrives.
		fragment.showLoadingRes(R.string.submitting_data, true);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to the row that was clicked last.
		if (currentPersonView != null) {
			currentPersonView.handleResult(requestCode, resultCode, data);
		}
	}

	public void getParentIdentity() {
		// The reply arrives in onResponse and, when valid, replaces the cached identities.
		new CategoryRequest(getContext().getApplicationContext()).queryCategoryNewList(UserInfo.getInstance().getUserId(),
				0L, false, "172", null, new WeakRefResponseListener(this));
	}

	@Override
	public void onResponse(Response response) {
		Object data;
		int requestId = response.getRequestInfo().getRequestId();
		switch (requestId) {
			// 家长身份类别列表
			case 1280:
				data = response.getData();
				// A missing reply, a code other than 1, or an empty list leaves identities as it
				// was, either null or an earlier list.
				if (data == null || ((CategoryResp) data).getCode() != 1) {
					break;
				}

				ArrayList<CategoryResp.Category> list = ((CategoryResp) data).getCategorys();
				if (list == null || list.isEmpty()) {
					break;
				}
				identities = list;
				break;
			// 提交成员
			case 2057:
				// Dismissed before the result is checked, so it closes on both failure and
				// success.
				fragment.dismissLoading();
				data = response.getData();
				if (data == null || ((GroupResp) data).getCode() != 1) {
					UIAction.showResponseMessage(fragment, getContext(), response, 0);
					return;
				}
				// On success a local broadcast carries the group number, and then the host
				// listener is notified.
				Intent intent = new Intent("cn.soldalix.school.action.ADD_PERSON");
				intent.putExtra("group_number",groupNumber);
				GroupManager.sendLocalBroadcast(getContext(),intent);
				if(groupActionListener != null){
					groupActionListener.onGroupAdded();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * onGroupAdded fires after a successful submit, and onPersonChosen fires when a row's birthday
	 * field is tapped.
	 */
	public interface GroupActionListener {

		void onGroupAdded();

		void onPersonChosen(AddPersonView addPersonView, int i);

	}

	public void setGroupActionListener(GroupActionListener l) {
		groupActionListener = l;
	}
}
