/*
 * Lets the user fill in a CRM contact card (avatar, name, job, mobile, email and a linked customer
 * or channel) and post it to a group as a message, or update an existing message when a message id
 * is passed in. onCreate reads the group, the message type and the optional message id and JSON
 * text from the arguments. onActivityCreated then prefills the form from that text. The customer
 * or channel comes back from a separate picker screen through onActivityResult, and the avatar
 * comes through the lazily created ImagePickerHelper, which uploads it and reports in onResult.
 * submit validates the form, builds the message and hands it to MessageManager, and handleResponse
 * finishes the screen with the returned message JSON.
 */
package cn.soldalix.architecture.crm;

import android.app.Activity;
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
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.ContactInfo;
import cn.soldalix.groups.logic.transport.data.ContactResp;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.ImagePickerHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 新增CRM客户联系人界面
 */
@FragmentName("AddCrmContactFragment")
public class AddCrmContactFragment extends BaseFragment2 implements View.OnClickListener,
		BackPressListener, ImagePickerHelper.SelectionListener, ImagePickerHelper.ResultCallback {

	/**
	 * Bound in onViewCreated and scrolled to the top so the form opens at its first row.
	 */
	private ScrollView mScrollView;

	private ImageView mAvatarImg;
	private EditText mNameEdit;
	private TextView mJobText;
	private EditText mMobileEdit;
	private EditText mEmailEdit;
	private TextView mCustomerText;

	/**
	 * 图片选择辅助类
	 */
	private ImagePickerHelper mAvatarPicker;
	/**
	 * 头像地址
	 */
	private String mAvatarUrl;

	/**
	 * Filled only for message type 1087, either from the prefilled text or from the channel
	 * picker. A non-null value counts as input in hasInput, and submit requires it for that type.
	 */
	private Long mChannelId;
	private String mChannelName;

	/**
	 * 放弃编辑确认对话框
	 */
	private AlertDialogExt mProgressDialog;

	/**
	 * 群组编号
	 */
	private String mGroupNumber;
	/**
	 * Shown as the subtitle and passed to the client picker.
	 */
	private String mGroupName;
	/**
	 * Chooses the branch throughout. Type 1087 uses the channel fields, phone and a ContactResp
	 * wrapper. Other types use the client fields and mobile, and only type 1080 requires a
	 * customer.
	 */
	private String mMessageType;
	/**
	 * When set, the title uses the detail string and submit updates this message instead of
	 * sending a new one.
	 */
	private String mMsgId;
	/**
	 * JSON body of an existing message, used only to prefill the form.
	 */
	private String mText;

	/**
	 * Kept as text; submit converts it back with Long.parseLong before sending.
	 */
	private String mCustomerId;
	private String mCustomerName;

	/**
	 * Returning true consumes the back press and shows the discard dialog. Returning false lets
	 * the host close the screen, which happens only when hasInput finds nothing entered.
	 */
	@Override
	public boolean onBackPressed() {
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

	/**
	 * getAvatarPicker creates the helper if needed, so a denial still reaches it even when the
	 * picker was never shown in this view.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		super.onPermissionsDenied(requestCode, perms);
		getAvatarPicker().handlePermissionsDenied(requestCode, perms);
	}

	@Override
	protected void handleResponse(Response response) {
		// Replies can arrive after the fragment is detached, when getActivity would be null, so
		// they are dropped here.
		if (!isAdded()) {
			return;
		}

		int requestId = response.getRequestInfo().getRequestId();
		// 提交消息的返回
		if (requestId == 1026 || requestId == 1027) {
			dismissLoading();
			MessageListResp r = (MessageListResp) response.getData();
			// Code 1 means success. The first returned message's JSON becomes the text extra, and
			// an empty list still finishes with an intent that has no extra. Any other code, or no
			// data at all, shows the server message and keeps the form open.
			if (r != null && r.getCode() == 1) {
				List<Message> ms = r.getMessages();
				Intent intent = new Intent();
				if (ms != null && !ms.isEmpty()) {
					Message m = ms.get(0);
					intent.putExtra("text", m.getMsgJson());
				}
				finishWithResult(intent);
			} else {
				UIAction.showResponseMessage(this, getActivity(), response, 0);
			}
		} else {
			// Replies to any other request are left to the base class.
			super.handleResponse(response);
		}
	}

	/**
	 * This runs after onViewCreated, so the views already exist. With no text, nothing is
	 * prefilled and the screen works as a blank add form.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (StringUtils.isEmpty(mText)) {
			return;
		}

		ContactInfo info;
		// For type 1087 the text is a ContactResp wrapper whose object holds the contact. For
		// other types the text is the ContactInfo itself, which mirrors how submit writes the
		// data.
		if ("1087".equals(mMessageType)) {
			ContactResp cr = ContactResp.fromJson(mText);
			if (cr == null) {
				return;
			}

			info = cr.getObject();
		} else {
			info = ContactInfo.parse(mText);
		}
		if (info == null) {
			return;
		}

		ImageLoaderUtils.displayAvatar(mAvatarImg, info.getAvatar());
		mNameEdit.setText(StringUtils.nullToEmpty(info.getName()));
		mJobText.setText(StringUtils.nullToEmpty(info.getJob()));

		mEmailEdit.setText(StringUtils.nullToEmpty(info.getEmail()));
		// Type 1087 copies phone and the agent fields into the channel state. Other types copy
		// mobile and the client fields into the customer state, so submit later writes back the
		// same fields it read.
		if ("1087".equals(mMessageType)) {
			mMobileEdit.setText(StringUtils.nullToEmpty(info.getPhone()));
			mCustomerText.setText(StringUtils.nullToEmpty(info.getAgentName()));
			mChannelId = info.getAgentId();
			mChannelName= info.getAgentName();
		} else {
			mMobileEdit.setText(StringUtils.nullToEmpty(info.getMobile()));
			mCustomerText.setText(StringUtils.nullToEmpty(info.getClientName()));
			mCustomerId = String.valueOf(info.getClientId());
			mCustomerName= info.getClientName();
		}

		// Keeping the existing avatar means submit resends it unless a new one is uploaded. It
		// also makes hasInput treat any prefilled form with an avatar as having input.
		mAvatarUrl = info.getAvatar();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isAdded()) {
			return;
		}

		// 图片选择相关的请求交给图片选择辅助类处理
		if (requestCode == 7001 || requestCode == 7002 || requestCode == 7003) {
			getAvatarPicker().handleActivityResult(requestCode, resultCode, data);
		} else if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
				// Channel picker result, started for type 1087 in onClick. The JSON is parsed as a
				// SchoolListResp item, and its id and name become the channel.
				case 3: {
					String text = data.getStringExtra("text");
					if (StringUtils.isEmpty(text)) {
						return;
					}
					SchoolListResp.SchoolItem schoolItem = SchoolListResp.SchoolItem.fromJson(text);
					if (schoolItem == null) {
						return;
					}
					mChannelId = schoolItem.getId();
					mChannelName = schoolItem.getName();
					mCustomerText.setText(StringUtils.nullToEmpty(mChannelName));
				}
				break;
				case 2:
					// 选定
					String text = data.getStringExtra("text");
					if (StringUtils.isEmpty(text)) {
						return;
					}
					// Client picker result. The id is stored as a string and parsed back to a long
					// only in submit.
					GroupBaseInfo clientObject = CrmClientInfoResp.ClientInfo.parseJson(text);
					if (clientObject == null) {
						return;
					}

					mCustomerId = String.valueOf(clientObject.getId());
					mCustomerName = clientObject.getName();
					mCustomerText.setText(StringUtils.nullToEmpty(mCustomerName));
					break;

				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_img_btn:
				// Goes through the activity's back handling so that onBackPressed can still offer
				// to discard input.
				getActivity().onBackPressed();
				break;

			case R.id.avatar:
				// 头像
				if (!Utility.canPickImage(getActivity())) {
					break;
				}

				getAvatarPicker().show();
				break;

			case R.id.custom_item:
				// The request code matches the cases in onActivityResult: 3 starts the channel
				// picker for type 1087, and 2 starts the client picker for other types.
				if ("1087".equals(mMessageType)) {
					startActivityForResult(NormalActivity.getSelectChannelIntent(getActivity(), mGroupNumber, 2), 3);
				} else {
					startActivityForResult(NormalActivity.getSelectClientIntent(getActivity(), mGroupNumber, mGroupName), 2);
				}

				break;
			case R.id.title_right_img_btn:
				// 提交
				submit();
				break;

			default:
				break;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are required. group_number, group_name and message_type are always read, while
		// msg_id and text are optional and decide between adding and editing.
		Bundle bundle = getArguments();
		mGroupNumber = bundle.getString("group_number");
		mGroupName = bundle.getString("group_name");
		mMessageType = bundle.getString("message_type");

		if (bundle.containsKey("msg_id")) {
			mMsgId = bundle.getString("msg_id");
		}
		if (bundle.containsKey("text")) {
			mText = bundle.getString("text");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses the discard dialog and cancels the picker so neither outlives the view. A
		// later getAvatarPicker call builds a fresh helper.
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
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// An empty message id means a new contact, so the add title is used. Otherwise the detail
		// title is shown.
		if (StringUtils.isEmpty(mMsgId)) {
			UIAction.setTitleText(this, R.string.add_crm_contact_title);
		} else {
			UIAction.setTitleText(this, R.string.crm_contact_info_detail);
		}

		UIAction.setSubTitleText(this, StringUtils.nullToEmpty(mGroupName));
		UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
		UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

		mScrollView = (ScrollView) view.findViewById(R.id.scroll_view);

		View avatarItem = view.findViewById(R.id.avatar);
		TextView icon = (TextView) avatarItem.findViewById(R.id.key);
		icon.setText(R.string.crm_contact_info_card);
		mAvatarImg = (ImageView) avatarItem.findViewById(com.huawei.hms.R.id.icon);
		mAvatarImg.setBackgroundResource(R.drawable.ic_avatar_def_2);
		avatarItem.setOnClickListener(this);

		// For type 1087 the customer row is relabelled as the channel relation, matching the
		// picker that onClick opens for it.
		if ("1087".equals(mMessageType)) {
			TextView textKey = (TextView) view.findViewById(R.id.crm_contact_info_customer_key);
			textKey.setText(R.string.crm_channel_relation);
		}

		mNameEdit = (EditText) view.findViewById(R.id.crm_contact_info_name);

		mJobText = (TextView) view.findViewById(R.id.crm_contact_info_job);

		mMobileEdit = (EditText) view.findViewById(R.id.crm_contact_info_mobile);

		mEmailEdit = (EditText) view.findViewById(R.id.crm_contact_info_email);

		mCustomerText= (TextView) view.findViewById(R.id.crm_contact_info_customer);

		view.findViewById(R.id.custom_item).setOnClickListener(this);

		mScrollView.fullScroll(ScrollView.FOCUS_UP);
	}

	@Override
	public void onImageSelected(ImagePickerHelper helper, String path) {
		// Only starts the upload. The outcome, success or failure, arrives later in onResult.
		helper.uploadImage(path, R.string.crm_contact_info_avatar_loading, false);
	}

	@Override
	public void onResult(ImagePickerHelper helper, String path, Response response) {
		dismissLoading();
		// A non-empty path becomes the avatar address that submit sends. An empty path is treated
		// as a failed upload, and the response message is shown instead.
		if (!StringUtils.isEmpty(path)) {
			mAvatarUrl = path;
			ImageLoaderUtils.displayAvatar(mAvatarImg, mAvatarUrl);
		} else {
			UIAction.showResponseMessage(this, getActivity(), response, 0);
		}
	}

	// -------------------------- private method -----------------------

	/**
	 * 是否已填写了内容
	 */
	private boolean hasInput() {
		// Stored state is checked first, then the trimmed field text. Any single non-empty value
		// is enough, so a name of only spaces counts as empty while a chosen customer alone counts
		// as input.
		if (!StringUtils.isEmpty(mAvatarUrl)) {
			return true;
		}

		if (!StringUtils.isEmpty(mNameEdit.getText().toString().trim())) {
			return true;
		}

		if (mChannelId != null) {
			return true;
		}

		if (!StringUtils.isEmpty(mCustomerId)) {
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

		// Validation runs in order: a name for every type, a customer only for type 1080, and a
		// channel only for type 1087. The first failure shows a toast and returns before anything
		// is built or sent.
		String name = mNameEdit.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			showMessage(getFormattedString(R.string.hint_input_what, R.string.crm_contact_info_name));
			return;
		}

		if (StringUtils.isEmpty(mCustomerId)&&"1080".equals(mMessageType)) {
			showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contact_info_customer));
			return;
		}

		if (mChannelId==null&&"1087".equals(mMessageType)) {
			showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_channel_relation));
			return;
		}

		ContactInfo contactInfo = new ContactInfo();
		if (!StringUtils.isEmpty(mAvatarUrl)) {
			contactInfo.setAvatar(mAvatarUrl);
		}
		contactInfo.setName(name);
		// Whichever of customer or channel is set gets copied. For a given type, the prefill and
		// the picker fill only one of them.
		if (!StringUtils.isEmpty(mCustomerId)) {
			contactInfo.setClientId(Long.parseLong(mCustomerId));
			contactInfo.setClientName(mCustomerName);
		}
		if (mChannelId!=null) {
            contactInfo.setAgentId(mChannelId);
            contactInfo.setAgentName(mChannelName);
       }
		String job = mJobText.getText().toString().trim();
		if (!StringUtils.isEmpty(job)) {
			contactInfo.setJob(job);
		}
		String mobile = mMobileEdit.getText().toString().trim();
		// Type 1087 always sets phone, even when it is empty. Other types set mobile only when it
		// is non-empty.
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

		// 发送消息
		Message message = new Message();
		// 通用部分
		Utility.initMessage(message);
		message.setType(mMessageType);
		message.setGroupNumber(mGroupNumber);
		message.setLocalId(MessageManager.getMessage());

		// Type 1080 carries the bare contact JSON, and type 1087 wraps it in a ContactResp, the
		// same shapes onActivityCreated parses.
		if ("1080".equals(mMessageType)) {
			message.setData(contactInfo.toJson());
		} else if ("1087".equals(mMessageType)) {
			ContactResp contactResp = new ContactResp();
			contactResp.setObject(contactInfo);
			message.setData(contactResp.toJson());
		}
		Utility.attachSenderInfo(getActivity(), message, mGroupNumber, getCurrentUserId());

		// The loading dialog stays up until handleResponse dismisses it.
		showLoadingRes(R.string.submitting_data, false);
		initHandler();

		// With a message id, that message is updated under the group URI. Without one, a new
		// message is sent. Both replies come back to handleResponse.
		if (!StringUtils.isEmpty(mMsgId)) {
			message.setId(Long.parseLong(mMsgId));
			MessageManager.getInstance(getAppContext()).updateMessage(message, getCurrentUserId(), 1
					, new WeakRefResponseListener(this), MessageManager.buildGroupUri(mGroupNumber));
		} else {
			MessageManager.getInstance(getAppContext()).sendMessage(message, getCurrentUserId(), new WeakRefResponseListener(this));
		}
	}

}
