/*
 * Form for publishing a hand-over message: the user picks a post, the people it includes, the
 * inheritors and a hand-over condition, and writes text. Post and member choices come back through
 * onActivityResult under request codes 0, 1 and 2. The conditions are loaded as categories in
 * onActivityCreated and offered in an options dialog. buildMessage checks the choices by comparing
 * the shown texts with their placeholder strings, then extends the base message with member JSON
 * and a CategoryDiary extension. The written text is saved to preferences whenever a message is
 * built and restored when the page opens.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.CategoryDiary;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

@FragmentName("PublishHandOverFragment")
public class PublishHandOverFragment extends PublishMessageFragment implements OptionsDialog.OnItemSelectedListener {


	private String postId;
	private String postName;
	private ArrayList<GroupRelationInfo> includingMembers;
	private ArrayList<GroupRelationInfo> inheritorMembers;
	private String categoryId;
	private String categoryName;
	private View mRootView;
	private TextView mPostText;
	private TextView mIncludingPeopleText;
	private TextView mInheritorText;
	private TextView mConditionText;
	/**
	 * Group number from getGroupNumber, used for the message and for both the post and member
	 * selection screens.
	 */
	private String groupId9;
	private String ownerId;
	private OptionsDialog answerDialog;
	/**
	 * Set to the activity in onViewCreated, which runs before onActivityCreated reads the saved
	 * text with it.
	 */
	private Context mContext;
	private CategoryRequest mCategoryLogic;
	private FaceEditText mContentEdit;

	/**
	 * One lazily built dialog serves both handleResponse, which fills it with categories, and
	 * confirmChoice, which only shows it.
	 */
	private OptionsDialog getDialog() {
		if (answerDialog == null) {
			answerDialog = new OptionsDialog(getActivity());
			answerDialog.setOnItemSelectedListener(this);
		}
		return answerDialog;
	}

	@SuppressWarnings("unchecked")
	public <T> T findRootViewById(int id) {
		return (T) mRootView.findViewById(id);
	}

	/**
	 * Returns null without binding anything when the root view is not yet set.
	 */
	public View bindClickListener(int id) {
		if (mRootView != null) {
			View view = mRootView.findViewById(id);
			view.setOnClickListener(this);
			return view;
		}
		return null;
	}

	@Override
	public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
		// Each option carries the category name as its text and the category id as its data, as
		// set in handleResponse.
		categoryName = item.getText().toString();
		categoryId = String.valueOf(item.getData());
		mConditionText.setText(categoryName);
	}

	@Override
	protected void handleResponse(Response response) {
		int id = response.getRequestInfo().getRequestId();
		if (id == 1280) {
			CategoryResp data = (CategoryResp) response.getData();
			ArrayList<CategoryResp.Category> categoryItems = data.getCategories();
			ArrayList<OptionsDialog.OptionItem> arrayList_hand = new ArrayList<>();
			if (categoryItems != null && !categoryItems.isEmpty()) {
				for (CategoryResp.Category item : categoryItems) {
					// The category whose name equals the student_weight_2 string becomes the
					// preset choice; if several match, the last one wins. hasContent treats that
					// same name as the untouched condition.
					if (getString(R.string.student_weight_2).equals(item.getName())) {
						categoryId = String.valueOf(item.getId());
						categoryName = item.getName();
					}
				}
				// Every option gets item id 0, so options differ only by their text and data.
				for (CategoryResp.Category c : categoryItems) {
					arrayList_hand.add(OptionsDialog.obtainItem(getDialog(), 0, c.getName(), c.getId()));
				}
				getDialog().setItems(arrayList_hand);
				// A non-empty list returns here without the base handling; an empty or missing
				// list shows the response message and then falls through to super.
				return;
			} else {
				UIAction.showResponseMessage(this, getActivity(), response, 0);
			}

		}
		super.handleResponse(response);
	}

	@Override
	protected Message buildMessage(boolean isSave) {
		// The build stops with a message and a null result if the post still shows the required
		// placeholder, or if both member fields still show the optional placeholder.
		String hint = getString(R.string.hint_should);
		String options = getString(R.string.hint_optional);
		String postSring = mPostText.getText().toString();
		String inheritorSring = mInheritorText.getText().toString();
		if (hint.equals(postSring)) {
			showMessage(getString(R.string.publish_hand_over_chose_post));
			return null;
		}
		if (options.equals(mIncludingPeopleText.getText().toString()) && options.equals(inheritorSring)) {
			showMessage(getString(R.string.publish_hand_over_must_chose_one));
			return null;
		}
		Message message = super.buildMessage(isSave);
		if (message == null) {
			return null;
		}
		// The base message is filled with group and sender info, then gets this owner, a new
		// message id from MessageManager and the group number.
		Utility.initMessage(message);
		Utility.fillMessageInfo(getActivity(), message, groupId9, getCurrentUserId());
		message.setOwnerId(ownerId);
		message.setMsgId(Long.valueOf(MessageManager.getMessage()));
		message.setGroupNumber(groupId9);
		ArrayList<GroupRelationInfo> arrayList = new ArrayList<>();
		GroupRelationInfo item;
		// Included members are written with member type "0" and inheritors with "1", each keeping
		// only id, name and type; for example, two included members and one inheritor give a
		// three-entry JSON array.
		if (includingMembers != null) {
			for (GroupRelationInfo info : includingMembers) {
				item = new GroupRelationInfo();
				item.setMemberId(String.valueOf(info.getId()));
				item.setMemberType("0");
				item.setMemberName(info.getName());
				arrayList.add(item);
			}
		}
		if (inheritorMembers != null) {
			for (GroupRelationInfo info : inheritorMembers) {
				item = new GroupRelationInfo();
				item.setMemberId(String.valueOf(info.getId()));
				item.setMemberType("1");
				item.setMemberName(info.getName());
				arrayList.add(item);
			}
		}
		Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
		}.getType();
		String member = JsonUtils.getGson().toJson(arrayList, type);
		message.setMemberJson(member);
		// The post and condition choices and the text travel together as the message's
		// CategoryDiary JSON extension.
		CategoryDiary diary = new CategoryDiary();
		diary.setPostId(postId);
		diary.setPostName(postName);
		diary.setCategoryId(categoryId);
		diary.setCategoryName(categoryName);
		String content = mContentEdit.getText().toString();
		diary.setContent(content);
		message.setExtension(diary.toJson());
		// The text is stored whatever isSave is, and onActivityCreated puts it back into the
		// editor.
		AppPreferences.saveHandOverContent(mContext,content);
		return message;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		groupId9 = getGroupNumber();
		ownerId = getOwnerId();
		// Restores the last text kept by buildMessage.
		String hand_content = AppPreferences.getHandOverContent(mContext);
		mContentEdit.setText(hand_content);
		mCategoryLogic = new CategoryRequest(getActivity().getApplicationContext());
		showProgress();
		// The category result arrives in handleResponse, which fills the condition dialog.
		mCategoryLogic.loadCategories(getCurrentUserId(), 0, "115", new WeakRefResponseListener(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isAdded()) {
			return;
		}
		// Canceled results are ignored; the chosen item comes back as JSON in "text".
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		String text = null;
		if (data != null) {
			text = data.getStringExtra("text");
		}
		Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
		}.getType();
		switch (requestCode) {
			// Request 0 returns the selected post; unparseable JSON leaves the previous choice.
			case 0:
				CategoryResp.Category item = CategoryResp.Category.fromJson(text);
				if (item == null) {
					return;
				}
				postName = item.getName();
				postId = String.valueOf(item.getId());
				mPostText.setText(item.getName());
				return;
			case 1:
				// Request 1 returns the included members; a parse error is logged and the field
				// keeps its previous value.
				try {
					includingMembers = JsonUtils.getGson().fromJson(text, type);
				} catch (Exception e) {
					FileLogger.error("PublishHandOverFragment"," fromJson error",e);
				}
			    if (includingMembers != null) {
					// One member shows its name; any other count shows publish_notice_members_fmt
					// with the size.
					mIncludingPeopleText.setText(includingMembers.size() == 1 ? includingMembers.get(0).getName() : getString(
							R.string.publish_notice_members_fmt, includingMembers.size()));
				}
				return;
			// Request 2 parses the inheritors the same way but, unlike cases 0 and 1, then passes
			// on to super.onActivityResult.
			case 2:
				inheritorMembers = JsonUtils.getGson().fromJson(text, type);
				if (inheritorMembers != null) {
					mInheritorText.setText(inheritorMembers.size() == 1 ? inheritorMembers.get(0).getName() : getString(
							R.string.publish_notice_members_fmt, inheritorMembers.size()));
				}
				break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.post_view:
				Intent intent = NormalActivity.createSelectPostIntent(getActivity(), groupId9, ownerId);
				startActivityForResult(intent, 0);
				break;
			case R.id.including_people_view:
				// Included people are chosen among the members of the selected post, so a post
				// must be picked first.
				if (postName == null && postId == null) {
					showMessage(getString(R.string.publish_hand_over_chose_post_first));
					return;
				}
				Intent createSelect = GroupMembers.createSelectIntent(mContext, groupId9, postId, true);
				startActivityForResult(createSelect, 1);
				break;
			case R.id.inheritor_people_view:
				// Inheritors are picked on the multi-select screen for the whole group, with
				// select type 12.
				Intent intentMembers = GroupMembers.createMultiSelectIntent(mContext, null, groupId9,
						groupName, true, null, null);
				GroupMembers.putSelectType(intentMembers, 12);
				startActivityForResult(intentMembers, 2);
				break;
			case R.id.hand_over_condition_view:
				confirmChoice();
				break;
			default:
				super.onClick(v);
				break;
		}

	}

	//选择移交状态
	private void confirmChoice() {
		OptionsDialog optionsDialog = getDialog();
		optionsDialog.show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the dialog drops its category options; getDialog builds a new, empty one on its
		// next use.
		if (answerDialog != null) {
			answerDialog.clearItems();
			answerDialog = null;
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mRootView must be set before bindClickListener and findRootViewById, since both read it.
		mRootView = view;
		mContext = getActivity();
		bindClickListener(R.id.post_view);
		bindClickListener(R.id.including_people_view);
		bindClickListener(R.id.inheritor_people_view);
		bindClickListener(R.id.hand_over_condition_view);
		mPostText = findRootViewById(R.id.tv_post);
		mIncludingPeopleText = findRootViewById(R.id.tv_including_people);
		mInheritorText = findRootViewById(R.id.tv_inheritor_people);
		mConditionText = findRootViewById(R.id.tv_hand_over_condition);
		mContentEdit = findRootViewById(R.id.text);
	}

	@Override
	protected boolean shouldAdjustResize() {
		return false;
	}

	@Override
	protected boolean hasChapterInfo() {
		return true;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.publish_hand_over;
	}

	@Override
	protected int getTitleResId() {
		return R.string.publish_hand_over_title;
	}

	@Override
	protected int getInputHintResId() {
		return R.string.publish_hand_over_content_hint;
	}

	/**
	 * Reports input when any field differs from its default: the post is not the required hint,
	 * the inheritors are not the optional hint, the condition is not the student_weight_2 string,
	 * or the text is not blank. Included people are not checked.
	 */
	@Override
	protected boolean hasContent() {
		String hint = getString(R.string.hint_should);
		String options = getString(R.string.hint_optional);
		String options2 = getString(R.string.student_weight_2);
		String postSring = mPostText.getText().toString();
		String inheritorSring = mInheritorText.getText().toString();
		String conditionSting = mConditionText.getText().toString();
		String content = mContentEdit.getText().toString().trim();
		return (!hint.equals(postSring)) || (!options.equals(inheritorSring))
				|| (!options2.equals(conditionSting)) || (!content.isEmpty());
	}
}
