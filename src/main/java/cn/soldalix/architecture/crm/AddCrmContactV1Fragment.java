/*
 * Shows and edits a single CRM contact (avatar, name, job category, mobile, email, a chat account
 * field and a read-only customer row), then either returns it to the caller or submits it to the
 * server. onCreate parses the optional contact JSON and the flags from the arguments.
 * onViewCreated binds the views and decides whether the customer row is shown, and
 * onActivityCreated prefills the form. The submitEnabled flag governs both submit and
 * deleteContact: when it is false, the edited contact or a deleted flag goes straight back as the
 * activity result; when it is true, the contact is sent through CRMRequestSender and
 * handleResponse finishes after request 3843 succeeds. The job comes from a category picker, and
 * the avatar from the lazily created ImagePickerHelper.
 */
package cn.soldalix.architecture.crm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ContactInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.ImagePickerHelper;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑CRM客户联系人界面
 */
@FragmentName("AddCrmContactV1Fragment")
public class AddCrmContactV1Fragment extends BaseFragment2 implements View.OnClickListener,
		BackPressListener, ImagePickerHelper.SelectionListener, ImagePickerHelper.ResultCallback {

	private ScrollView mScrollView;

	private ImageView mAvatarImg;
	private EditText mNameEdit;
	private TextView mJobText;
	private EditText mMobileEdit;
	private EditText mEmailEdit;
	private TextView mCustomerText;
	private EditText mWechatEdit;

	/**
	 * 图片选择辅助类
	 */
	private ImagePickerHelper mAvatarPicker;
	/**
	 * 头像地址
	 */
	private String mAvatarUrl;

	/**
	 * Holds either the client id from the arguments or, once prefilled, the contact's agent id
	 * when it has one. submit writes it back as agent for type 1087 and as client for other types.
	 */
	private String clientId;
	private String clientName;

	/**
	 * 放弃编辑确认对话框
	 */
	private AlertDialogExt mProgressDialog;

	/**
	 * 群组编号
	 */
	private String mGroupNumber;
	private String mGroupName;

	/**
	 * 业务类型
	 */
	private String mMessageType;

	/**
	 * Set from the IS_EDIT argument, defaulting to false. It controls the confirm button and, when
	 * a contact was passed in, the delete row.
	 */
	private boolean editMode;

	private View deleteView;

	/**
	 * Contact parsed from the text argument. submit copies only its id, and deleteContact marks
	 * this same object for deletion.
	 */
	private ContactInfo contactInfo;

	/**
	 * When false, submit and delete hand their result back to the caller without any server
	 * request.
	 */
	private boolean submitEnabled = false;

	protected AlertDialogExt deleteDialog;

	/**
	 * Set by submit just before its request. handleResponse returns it as text when it is set, and
	 * reports a deletion when it is not.
	 */
	private ContactInfo submittedInfo;

	/**
	 * The last category picked. Its id and name are passed back to the picker when job_item is
	 * clicked again.
	 */
	private CategoryResp.Category selectedCategory;

	private void deleteContact() {
		// Without submitEnabled, the caller receives only the IS_DELETED flag. Otherwise the
		// stored contact gets status "d" and is submitted as a one-item list, and handleResponse
		// finishes on success.
		if(!submitEnabled){
			Intent intent = new Intent();
			intent.putExtra("IS_DELETED",true);
			finishWithResult(intent);
			return;
		}
		CRMRequestSender crmRequestSender = new CRMRequestSender(getActivity().getApplicationContext());
		ArrayList<ContactInfo> infoList = new ArrayList<>();
		infoList.add(contactInfo);
		contactInfo.setStatus("d");
		initHandler();
		showLoadingRes(R.string.submitting_data, false);
		crmRequestSender.submitContacts(infoList,mGroupNumber,getCurrentUserId(),new WeakRefResponseListener(this));
	}

	@Override
	public boolean onBackPressed() {
		// This hasInput ignores the customer and chat fields, so a prefilled contact counts as
		// input through its name, job, phone, email or avatar.
		if (hasInput()) {
			mProgressDialog = UIAction.createCancelEditDialog(getActivity(), this);
			mProgressDialog.show();
			return true;
		}
		return false;
	}

	@Nullable
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.add_crm_contact, container, false);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		super.onPermissionsDenied(requestCode, perms);
		// getAvatarPicker returns the lazily created image picker helper, which handles the
		// denial.
		getAvatarPicker().handlePermissionsDenied(requestCode, perms);
	}

	@Override
	protected void handleResponse(Response response) {
		// Drops replies that arrive after the fragment is detached.
		if (!isAdded()) {
			return;
		}

		int requestId = response.getRequestInfo().getRequestId();
		// 联系人提交的返回
		if(requestId==3843){
			dismissLoading();
			GroupResp r = (GroupResp) response.getData();
			// Code 1 means success: the submitted contact's JSON goes back as text, or IS_DELETED
			// is returned when no submitted contact was stored. Any other result shows the server
			// message and keeps the screen open.
			if (r != null && r.getCode() == 1) {
				Intent intent = new Intent();
				if(submittedInfo!=null) {
					intent.putExtra("text", submittedInfo.toJson());
				}else {
					intent.putExtra("IS_DELETED",true);
				}
				finishWithResult(intent);
			} else {
				UIAction.showResponseMessage(this, getActivity(), response, 0);
			}
		}else {
			super.handleResponse(response);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Prefills only when a contact was passed in, and in that case switches the title to the
		// edit string.
		if(contactInfo==null){
			return;
		}
		UIAction.setTitleText(this,R.string.crm_contact_info_edit);

		ImageLoaderUtils.displayAvatar(mAvatarImg, contactInfo.getAvatar());
		mNameEdit.setText(StringUtils.nullToEmpty(contactInfo.getName()));
		mJobText.setText(StringUtils.nullToEmpty(contactInfo.getJob()));
		mEmailEdit.setText(StringUtils.nullToEmpty(contactInfo.getEmail()));
		if("1087".equals(mMessageType)){
			mMobileEdit.setText(StringUtils.nullToEmpty(contactInfo.getPhone()));
		}else {
			mMobileEdit.setText(StringUtils.nullToEmpty(contactInfo.getMobile()));
		}
		mCustomerText.setText(StringUtils.nullToEmpty(contactInfo.getClientName()));
		// The agent id is checked second, so when a contact has both ids, clientId and clientName
		// end up holding the agent's.
		if(contactInfo.getClientId()!=null) {
			clientId = String.valueOf(contactInfo.getClientId());
			clientName = contactInfo.getClientName();
		}
		if(contactInfo.getAgentId()!=null) {
			clientId = String.valueOf(contactInfo.getAgentId());
			clientName = contactInfo.getAgentName();
		}
		mWechatEdit.setText(StringUtils.nullToEmpty(contactInfo.weixin));
		mAvatarUrl = contactInfo.getAvatar();
		// The delete row appears only in edit mode and only when a contact exists.
		if(editMode){
			deleteView.setVisibility(View.VISIBLE);
		}
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isAdded()) {
			return;
		}

		// 图片选择相关的请求交给图片选择辅助类处理
		if (requestCode == 7001 || requestCode == 7002 || requestCode == 7003) {
			getAvatarPicker().handleActivityResult(requestCode, resultCode, data);
		}else if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			switch (requestCode) {
				case 1:{
					// Category picker result from job_item. The name is shown in the job field,
					// and the object is kept so that reopening the picker preselects it.
					if (data == null) {
						return;
					}
					String text = data.getStringExtra("text");
					if (StringUtils.isEmpty(text)) {
						return;
					}

					CategoryResp.Category category = CategoryResp.Category.fromJson(text);
					if (category == null) {
						return;
					}
					selectedCategory = category;
					mJobText.setText(StringUtils.nullToEmpty(selectedCategory.getName()));
				}break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_img_btn:
				// Hides the keyboard before the back press runs.
				UiUtils.hideSoftInput(getActivity(),getView());
				getActivity().onBackPressed();
				break;

			case R.id.avatar:
				// 头像
				if (!Utility.canPickImage(getActivity())) {
					break;
				}

				getAvatarPicker().show();
				break;

			case R.id.title_right_img_btn:
				// 提交
				submit();
				break;

			case R.id.delete_item:{

				UIAction.createCustomDialog(getActivity());
				// deleteContact runs only from the positive button. The dialog is kept in
				// deleteDialog so that onDestroyView can dismiss it.
				deleteDialog = UIAction.createCustomDialog(getActivity());
				deleteDialog.setMessageResId(R.string.crm_contact_info_deleted_confirm);
				deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
				deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteContact();
					}
				});
				deleteDialog.show();
			}break;

			case R.id.job_item:{
				// With no earlier pick, the id stays null and the current job text is passed as
				// the name. The value "73" is handed to the picker unchanged.
				String id = null;
				String name;
				if (selectedCategory != null) {
					id = String.valueOf(selectedCategory.getId());
					name = selectedCategory.getName();
				}else {
					name = mJobText.getText().toString().trim();
				}

				startActivityForResult(NormalActivity.getSelectCategoryIntent(getActivity(), id, name, false
						, R.string.crm_contact_info_job
						, "73"), 1);

			}break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are required. clientId, clientName and text are optional, and IS_EDIT and
		// submit_enable default to false.
		Bundle bundle = getArguments();
		if (bundle.containsKey("clientId")) {
			clientId = bundle.getString("clientId");
		}
		if (bundle.containsKey("clientName")) {
			clientName = bundle.getString("clientName");
		}
		if (bundle.containsKey("text")) {
			String data = bundle.getString("text");
			if (!StringUtils.isEmpty(data)) {
				contactInfo = ContactInfo.parse(data);
			}
		}

		mGroupNumber = bundle.getString("group_number");
		mGroupName = bundle.getString("group_name");
		mMessageType = bundle.getString("message_type");
		editMode = bundle.getBoolean("IS_EDIT",false);
		submitEnabled = bundle.getBoolean("submit_enable",false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses both dialogs and cancels the picker so none of them outlive the view.
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}

		if (mAvatarPicker != null) {
			mAvatarPicker.cancel();
			mAvatarPicker = null;
		}
		if(deleteDialog!=null){
			if (deleteDialog.isShowing()) {
				deleteDialog.dismiss();
			}
			deleteDialog = null;
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		UIAction.setTitleText(this, R.string.add_crm_contact_title);

		UIAction.setSubTitleText(this, StringUtils.nullToEmpty(mGroupName));
		UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
		// Only edit mode gets the confirm button. Otherwise the title is replaced with the detail
		// string, and the form offers no submit action.
		if (editMode) {
			UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
		}else {
			UIAction.setTitleText(this, R.string.crm_contact_info_detail);
		}
		mScrollView = (ScrollView) view.findViewById(R.id.scroll_view);

		View avatarItem = view.findViewById(R.id.avatar);
		TextView icon = (TextView) avatarItem.findViewById(R.id.key);
		icon.setText(R.string.crm_contact_info_card);
		mAvatarImg = (ImageView) avatarItem.findViewById(com.huawei.hms.R.id.icon);
		mAvatarImg.setBackgroundResource(R.drawable.ic_avatar_def_2);
		avatarItem.setOnClickListener(this);
		View customerItem = view.findViewById(R.id.custom_item);

		mNameEdit = (EditText) view.findViewById(R.id.crm_contact_info_name);

		view.findViewById(R.id.job_item).setOnClickListener(this);
		mJobText= (TextView) view.findViewById(R.id.crm_contact_info_job);

		mMobileEdit = (EditText) view.findViewById(R.id.crm_contact_info_mobile);

		mEmailEdit = (EditText) view.findViewById(R.id.crm_contact_info_email);

		mCustomerText= (TextView) view.findViewById(R.id.crm_contact_info_customer);

		mWechatEdit = (EditText) view.findViewById(R.id.crm_contact_info_wx_or_qq);

		// The customer row has no arrow and no click listener, so it cannot be changed here. Its
		// visibility depends only on the clientId from the arguments, because onActivityCreated
		// runs after this method.
		View arrow = customerItem.findViewById(R.id.arrow);
		arrow.setVisibility(View.GONE);
		if (StringUtils.isEmpty(clientId)) {
			customerItem.setVisibility(View.GONE);
		}else {
			customerItem.setVisibility(View.VISIBLE);
		}

		mScrollView.fullScroll(ScrollView.FOCUS_UP);

		// Hidden here and made visible again only in onActivityCreated, when edit mode is on and a
		// contact exists.
		deleteView = view.findViewById(R.id.delete_item);
		deleteView.setVisibility(View.GONE);
		deleteView.setOnClickListener(this);
		if(!StringUtils.isEmpty(clientId)){
			mCustomerText.setText(clientName);
		}
	}

	@Override
	public void onImageSelected(ImagePickerHelper helper, String path) {
		// Starts the upload; the result arrives in onResult.
		helper.uploadImage(path, R.string.crm_contact_info_avatar_loading, false);
	}

	@Override
	public void onResult(ImagePickerHelper helper, String path, Response response) {
		dismissLoading();
		// A non-empty path replaces the avatar that submit sends. An empty path shows the response
		// message and keeps the old avatar.
		if (!StringUtils.isEmpty(path)) {
			mAvatarUrl = path;
			ImageLoaderUtils.displayAvatar(mAvatarImg,mAvatarUrl);
		} else {
			UIAction.showResponseMessage(this, getActivity(),response, 0);
		}
	}

	// -------------------------- private method -----------------------

	/**
	 * 是否已填写了内容
	 */
	private boolean hasInput() {
		// Any one trimmed, non-empty value among avatar, name, job, mobile and email is enough to
		// count as input.
		if (!StringUtils.isEmpty(mAvatarUrl)) {
			return true;
		}
		if (!StringUtils.isEmpty(mNameEdit.getText().toString().trim())) {
			return true;
		}
		if (!StringUtils.isEmpty(mJobText.getText().toString().trim())) {
			return true;
		}
		if (!StringUtils.isEmpty(mMobileEdit.getText().toString().trim())) {
			return true;
		}
		if (!StringUtils.isEmpty(mEmailEdit.getText().toString().trim())) {
			return true;
		}
		return false;
	}

	/**
	 * 获取图片选择辅助类
	 */
	private ImagePickerHelper getAvatarPicker() {
		// Created once and reused until onDestroyView clears it.
		if (mAvatarPicker == null) {
			mAvatarPicker = new ImagePickerHelper(getActivity(), this, this, this);
		}
		return mAvatarPicker;
	}


	private void submit() {
		// On this screen both name and mobile are required. The first one that is empty shows a
		// toast and stops the submit.
		String name = mNameEdit.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			showMessage(getFormattedString(R.string.hint_input_what, R.string.crm_contact_info_name));
			return;
		}

		String mobile = mMobileEdit.getText().toString().trim();
		if (StringUtils.isEmpty(mobile)) {
			showMessage(getFormattedString(R.string.hint_input_what, R.string.crm_contact_info_mobile));
			return;
		}
		// A fresh ContactInfo is built, so the stored contact stays unchanged. Only its id is
		// copied across, and fields left empty in the form stay unset.
		ContactInfo contactInfo = new ContactInfo();
		if (this.contactInfo!=null) {
			if (this.contactInfo.getId() != null) {
				contactInfo.setId(this.contactInfo.getId());
			}
		}
		if (!StringUtils.isEmpty(mAvatarUrl)) {
			contactInfo.setAvatar(mAvatarUrl);
		}
		contactInfo.setName(name);
		// The message type decides whether clientId is sent as the agent (type 1087) or as the
		// client.
		if (!StringUtils.isEmpty(clientId)) {
			if ("1087".equals(mMessageType)) {
				contactInfo.setAgentId(Long.parseLong(clientId));
				contactInfo.setAgentName(clientName);
			} else {
				contactInfo.setClientId(Long.parseLong(clientId));
				contactInfo.setClientName(clientName);
			}
		}
		String job = mJobText.getText().toString().trim();
		if (!StringUtils.isEmpty(job)) {
			contactInfo.setJob(job);
		}

		if ("1087".equals(mMessageType)) {
			contactInfo.setPhone(mobile);
		} else {
			if (!StringUtils.isEmpty(mobile)) {
				contactInfo.setMobile(mobile);
			}
		}

		String email = mEmailEdit.getText().toString().trim();
		if (!StringUtils.isEmpty(email)) {
			contactInfo.setEmail(email);
		}
		UiUtils.hideSoftInput(getActivity(),getView());
		// Unlike the other fields, this value is not trimmed, and it is set only when it is
		// non-empty.
		String wechat = mWechatEdit.getText().toString();
		if(StringUtils.isNotEmpty(wechat)){
			contactInfo.weixin = wechat;
		}
		// Without submitEnabled, the contact goes back to the caller as text and no request is
		// made.
		if(!submitEnabled){
			Intent intent = new Intent();
			intent.putExtra("text",contactInfo.toJson());
			finishWithResult(intent);
			return;
		}
		CRMRequestSender crmRequestSender = new CRMRequestSender(getActivity().getApplicationContext());
		ArrayList<ContactInfo> infoList = new ArrayList<>();
		infoList.add(contactInfo);
		initHandler();
		// Stored before the request is sent so that handleResponse can return it on success.
		submittedInfo = contactInfo;
		showLoadingRes(R.string.submitting_data, false);
		crmRequestSender.submitContacts(infoList,mGroupNumber,getCurrentUserId(),new WeakRefResponseListener(this));
	}

}
