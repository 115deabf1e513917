/*
 * Screen for inviting a parent of a group member. It looks up the group and the member's record
 * locally, shows the member's name, sex and birthday, and lets the user pick an identity from a
 * category list fetched from the server. It then submits one new person linked to that member.
 * onCreate reads the extras and onViewCreated binds the views. onActivityCreated then loads the
 * records, starts the category request and fills the views, so fillContactInfo needs the views
 * bound first. Replies to both the category query and the submission arrive in handleResponse and
 * are told apart by request id.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.classmanage.request.GroupClassRequest;
import cn.soldalix.groups.e.request.invite.UserProfile;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.oem.GroupInvitationFragment;

import java.util.ArrayList;
import java.util.Date;

/**
 * 添加家长
 */

@FragmentName("AddParentFragment")
public class AddParentFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Group key, set from the "group_number" extra. It is used for the local lookups, the
	 * submitted profile and the invitation screen.
	 */
	private String groupNumber;
	private String contactId;
	/**
	 * When true, the invite row is shown, the mobile hint changes and the mobile field is
	 * validated on submit.
	 */
	private boolean filterStudent;
	private String groupName;
	/**
	 * Group record; when the lookup returns null, loadContact calls finishSelf.
	 */
	private ContentQueries.GroupInfo2 contact;
	/**
	 * Latest stored record of the member whose parent is being added; while null, fillContactInfo
	 * and submitInvite do nothing.
	 */
	private ContentQueries.Member contactInfo;

	private TextView nameView;
	private LinearLayout identityLayout;
	private TextView identityView;

	private EditText mobileInput;
	private TextView sexView;
	private TextView birthdayView;

	private OptionsDialog identityPicker;

	private View inviteItem;

	/**
	 * Identity choices from the category reply; stays null until a reply with code 1 and a
	 * non-empty list arrives.
	 */
	private ArrayList<CategoryResp.Category> categories;

	/**
	 * Builds the launch intent; the extra keys here must match the ones onCreate reads.
	 */
	static public Intent createIntent(Context context, String groupNumber, String contactId, boolean filterStudent) {
		Intent intent = BaseFragment.createIntent(context, AddParentFragment.class);
		intent.putExtra("group_number", groupNumber);
		intent.putExtra("contact_id", contactId);
		intent.putExtra("filter_student", filterStudent);
		return intent;
	}

	/**
	 * Resolves the group by number for the current user first, then the member's latest record in
	 * that group.
	 */
	private void loadContact() {
		final String userId = getCurrentUserId();
		contact = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.uri,
				groupNumber, userId);
		if (contact == null) {
			finishSelf();
			return;
		} else {
			groupName = contact.getName();
		}
		contactInfo = ContentQueries.Member.queryLatest(getActivity(), groupNumber, contactId, userId);
	}

	/**
	 * Sets up the handler, then fires the category request whose reply handleResponse stores in
	 * categories.
	 */
	private void refreshData() {
		initHandler();
		requestCategories();
	}

	private void fillContactInfo() {
		if (contactInfo == null) {
			return;
		}
		UIAction.setSubTitleText(this, groupName);
		nameView.setText(contactInfo.getName());
		// A sex equal to levelOne shows sex_man; any other value shows sex_woman.
		sexView.setText(getActivity().getString(contactInfo.getSex() == Constants.LevelType.levelOne ? R.string.sex_man : R.string.sex_woman));
		String birthday = contactInfo.getBirth();
		Date d = DateUtils.parseDate(getActivity(), birthday);
		// Birthday text is set only when the stored string parses as a date; otherwise the view
		// keeps whatever it already holds.
		if (d != null) {
			String birthdayText = DateUtils.formatDate(getActivity(), d);
			birthdayView.setText(StringUtils.nullToEmpty(birthdayText));
		}
	}

	private void submitInvite() {
		if (contactInfo == null) {
			return;
		}
		// Identity comes from the text the picker wrote into identityView, so nothing can be
		// submitted before a choice is made.
		String identity = UIAction.getTrimmedText(identityView);
		String mobile = UIAction.getTrimmedText(mobileInput);
		if (StringUtils.isEmpty(identity)) {
			showToastText(R.string.please_select_identity_title);
			return;
		}

		if (filterStudent) {
			// A true return from validateInputRes stops the submit; the mobile check applies only
			// when filterStudent is set.
			if (validateInputRes(mobile, 0, R.string.register_input_info_mobile)) {
				return;
			}
		}

		UserProfile profile = new UserProfile();
		profile.setRemark(identity);
		profile.tag = identity;
		// The display name is the member name followed directly by the identity text, with no
		// separator; "Amy" and "Mother" give "AmyMother".
		profile.setName(contactInfo.getName() + identity);
		// Mobile is sent only when entered, which is only possible to skip when filterStudent is
		// false.
		if (StringUtils.isNotEmpty(mobile)) {
			profile.setMobile(mobile);
		}
		profile.setGroupId(groupNumber);
		profile.setUserType("3");
		// The single relation carries the member's own birthday, record id, name, sex and status,
		// tying the new person to that member.
		ArrayList<UserProfile.UserRelation> userRelations = new ArrayList<UserProfile.UserRelation>();
		UserProfile.UserRelation userRelation = new UserProfile.UserRelation();
		userRelation.setBirthDay(contactInfo.getBirth());
		userRelation.setId(contactInfo.getRecordId());
		userRelation.setName(contactInfo.getName());
		userRelation.setSex(contactInfo.getSex());
		userRelation.setStatus(contactInfo.getStatus());
		userRelations.add(userRelation);
		profile.setUserRelations(userRelations);
		UiUtils.hideSoftInput(getActivity(), getView());
		ArrayList<UserProfile> list = new ArrayList<UserProfile>();
		list.add(profile);
		// The server reply returns with request id 2057; the loading state shown next stays until
		// that reply is handled.
		new GroupClassRequest(getAppContext()).addPersons(list, getCurrentUserId(), new WeakRefResponseListener(this));
		showLoadingRes(R.string.submitting_data, true);
	}

	public void requestCategories() {
		// Passes this fragment as the listener directly; the reply comes back with request id
		// 1280.
		new CategoryRequest(getActivity()).queryCategoryNewList(getCurrentUserId(), 0L, false, "172", null, this);
	}

	public void showIdentityPicker() {
		// With no categories yet, the user gets a loading toast and the request is repeated
		// instead of an empty dialog opening; a later tap opens it.
		if (categories == null || categories.isEmpty()) {
			showToastText(R.string.loading_data);
			requestCategories();
			return;
		}
		// The dialog is built once. Option ids are the positions 0 to n-1 in categories at build
		// time, so onItemSelected can index the list directly; the third item has id 2 and reads
		// categories.get(2).
		if (identityPicker == null) {
			identityPicker = new OptionsDialog(getActivity());
			identityPicker.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
				@Override
				public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem option) {
					int id = option.getId();
					CategoryResp.Category category = categories.get(id);
					identityView.setText(category.getName());
				}
			});
			int i = 0;
			for (CategoryResp.Category l : categories) {
				identityPicker.addItem(i, l.getName());
				i++;
			}
		}
		identityPicker.show();
	}

	@Override
	protected void handleResponse(Response response) {
		super.handleResponse(response);
		final int requestId = response.getRequestInfo().getRequestId();
		switch (requestId) {
			case 1280: {
				CategoryResp resp = (CategoryResp) response.getData();
				// A reply with code other than 1, or with a null or empty list, leaves the
				// previously stored categories in place.
				if (resp != null && resp.getCode() == 1) {
					ArrayList<CategoryResp.Category> categories = resp.getCategorys();
					if (categories != null && !categories.isEmpty()) {
						this.categories = categories;
					}
				}
				break;
			}
			case 2057: {
				GroupResp resp = (GroupResp) response.getData();
				// On success it sends the local broadcast "action_modify_student_number" and ends
				// with an empty result intent. On failure it hides the loading state and shows the
				// reply's message.
				if (resp != null && resp.getCode() == 1) {
					Intent intent = new Intent("action_modify_student_number");
					GroupManager.sendLocalBroadcast(getActivity(), intent);
					finishWithResult(new Intent());
				} else {
					dismissLoading();
					UIAction.showResponseMessage(this, getActivity(), response, 0);
				}
				break;
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadContact();
		refreshData();
		fillContactInfo();
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// Back closes, OK submits and the identity row opens the picker. Either invite button
		// opens the invitation screen for this group, with from_where set and contactId passed as
		// "userId".
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.title_right_img_btn) {
			submitInvite();
		} else if (id == R.id.identity_layout) {
			showIdentityPicker();
		} else if (id == R.id.wechat || id == R.id.qq) {
			Intent intent = GroupInvitationFragment.createIntent(getActivity(), groupNumber);
			intent.putExtra("from_where", true);
			intent.putExtra("userId", contactId);
			startActivity(intent);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments the fragment calls finishSelf and the group and contact fields stay
		// null.
		if (args == null) {
			finishSelf();
			return;
		}
		groupNumber = args.getString("group_number");
		contactId = args.getString("contact_id");
		filterStudent = args.getBoolean("filter_student", false);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.add_parent;
	}

	@Override
	public void onDestroyView() {
		// Clears the dialog's items when the view goes away; the dialog object itself is kept.
		if (identityPicker != null) {
			identityPicker.clearItems();
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
		UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
		UIAction.setTitleText(this, R.string.add_parent_title);
		nameView = (TextView) view.findViewById(R.id.student_name_value);
		identityLayout = (LinearLayout) view.findViewById(R.id.identity_layout);
		identityLayout.setOnClickListener(this);
		identityView = (TextView) view.findViewById(R.id.identity_value);
		mobileInput = (EditText) view.findViewById(R.id.mobile_num);
		sexView = (TextView) view.findViewById(R.id.sex_value);
		birthdayView = (TextView) view.findViewById(R.id.birthday_value);

		inviteItem = view.findViewById(R.id.invite_item);
		// The invite row is visible only when filterStudent is set.
		ViewUtil.setVisibleOrGone(inviteItem, filterStudent);
		inviteItem.findViewById(R.id.wechat).setOnClickListener(this);
		inviteItem.findViewById(R.id.qq).setOnClickListener(this);

		if (filterStudent) {
			mobileInput.setHint(R.string.hint_should);
		}
	}
}
