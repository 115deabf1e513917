/*
 * Lists the work categories of one group and acts on a tapped category according to the integer
 * mode read from the "type" argument. Mode 0 returns the chosen category as JSON to the caller.
 * Mode 1 opens a category edit screen. Mode 2 shows each category's default-handler count and
 * opens WorkProjectApproveFragment to change those handlers. Categories are requested on every
 * onStart, and again when the handler editor returns OK under request code 16386. Responses with
 * request id 9740 fill the list, and all other responses go to the base class.
 */
package cn.soldalix.architecture.crm.approval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.messageaction.RemindSettingReceiver;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalService;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaData;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.ApprovalResp.ApprovalPerson;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BaseListFragment2;
import cn.soldalix.groups.ui.fragment.InputType;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批类别列表
 */
@FragmentName("ProjectListFragment")
public class ProjectListFragment extends BaseListFragment2 {

	/**
	 * Created only in mode 1 by onActivityCreated and null in other modes, which is why
	 * onDestroyView checks it before unregistering.
	 */
	private RemindSettingReceiver listLoader;

	private CategoryResp.Category selectedCategory;

	/**
	 * Read from the "type" argument in onCreate, defaulting to 0, before onActivityCreated,
	 * fetchData or onStart read it; 0 returns a selection, 1 is picker and edit mode
	 * (isPickerMode), 2 edits default handlers.
	 */
	public int mode;

	/**
	 * The selected id is wrapped in a one-element list only when non-empty, so a null or empty id
	 * adds no "selected_ids_in" extra; mode is stored under "type", the key onCreate reads back.
	 */
	public static Intent createIntent(Context context, String selectedId, String categoryName,
									  String groupId, String groupNumber,
									  String groupName, int mode) {
		Intent intent = NormalActivity.createIntent(context, ProjectListFragment.class);
		if (!StringUtils.isEmpty(selectedId)) {
			ArrayList<String> firstListUserId = new ArrayList<>();
			firstListUserId.add(selectedId);
			intent.putExtra("selected_ids_in", firstListUserId);
		}
		intent.putExtra("category_name", categoryName);
		intent.putExtra("is_first", false);
		intent.putExtra("message_type", "1039");
		intent.putExtra("type", mode);
		NormalActivity.putGroupExtras(intent, groupId, groupNumber, groupName, null);
		return intent;
	}



	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (!isAdded()) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		// 16386 is the code used for WorkProjectApproveFragment in mode 2, so an OK result reloads
		// categories and the handler counts in the rows refresh; any other code, including 1 from
		// the mode 1 edit screen, goes to the base class.
		switch (requestCode) {
			case 16386:
				requestCategories(getCurrentUserId(), 0, groupNumber);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	protected boolean isPickerMode() {
		return 1 == mode;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	protected boolean isRefreshable() {
		return true;
	}


	@Override
	protected void requestCategories(String userId, long groupId, String role) {
		// The userId, groupId and role arguments are ignored and only the groupNumber field is
		// sent; the reply arrives later in handleResponse through the weak-reference listener.
		new ApprovalService(getAppContext()).fetchCategories(groupNumber, new WeakRefResponseListener(this));
	}

	@Override
	protected void fetchData() {
		// The base class's own loading runs only in mode 1; the other modes get their rows only
		// from requestCategories.
		if (1 == mode) {
			super.fetchData();
		}
	}

	@Override
	protected void onContextReady(Context context) {
	}

	@Override
	public void bindItemView(TextView view, Category data) {
		// Only mode 2 writes row text, and it casts each item to ApprovalPerson; for example,
		// three handlers give group_info_count_fmt with 3, while a null or empty handler list
		// shows the default-handler prompt.
		if (2 == mode) {
			List<ApprovalMetaData> resultList = ((ApprovalPerson) data).getToUsers();
			if (Utility.isCollectionEmpty(resultList)) {
				view.setText(R.string.set_work_default_approval_person);
			} else {
				String text = this.getString(R.string.group_info_count_fmt, resultList.size());
				view.setText(text);
			}
		}
	}






	@Override
	public void onStart() {
		super.onStart();
		// Reloads on every start, so the list is refreshed after returning from any other screen.
		requestCategories(getCurrentUserId(), 0, groupNumber);
	}

	@Override
	protected void handleResponse(Response response) {
		// Code 1 is success: treat defaults are copied into a new list and shown, a null list
		// empties the adapter, and a failure shows the response message without reaching the base
		// class.
		if (response.getRequestInfo().getRequestId() == 9740) {
			ApprovalResp resp = (ApprovalResp) response.getData();
			if (resp != null && resp.getCode() == 1) {
				if (resp.getTreatDefaults() != null) {
					ArrayList<Category> list = new ArrayList<>();
					list.addAll(resp.getTreatDefaults());
					// Each item's id is set from its category id (categoryId 12 gives id 12); mode
					// 1 later builds its edit intent from getId.
					for (Category category : list
							) {
						category.setId(category.getCategoryId());
					}
					showCategories(list);
				} else {
					listAdapter.setData(null);
					listAdapter.notifyDataSetChanged();
				}
			} else {
				UIAction.showResponseMessage(this, getActivity(), response, 0);
				return;
			}
		} else {
			super.handleResponse(response);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions below the header count are header rows, not categories, so they are ignored.
		if (parent instanceof ListView) {
			int headerCount = ((ListView) parent).getHeaderViewsCount();
			if ((position - headerCount) < 0) {
				return;
			}
		}

		selectedCategory = (Category) parent.getItemAtPosition(position);
		// The same item is cast a second time to ApprovalPerson; only mode 2 uses this cast.
		ApprovalPerson person = (ApprovalPerson) parent.getItemAtPosition(position);
		if (selectedCategory == null) {
			return;
		}
		switch (mode) {
			case 0: {
				// The category goes back as JSON under "text"; PublishWorkOrderFragment parses
				// that extra as an ApprovalPerson when it receives request code 400.
				Intent intent = new Intent();
				intent.putExtra("text", selectedCategory.toJson());
				finishWithResult(intent);
				break;
			}

			case 1: {
				currentCategory = (Category) parent.getItemAtPosition(position);
				if (currentCategory == null) {
					return;
				}
				// The edit screen is keyed by the category id as a string and is started with
				// request code 1, which onActivityResult passes to the base class.
				Intent intent = NormalActivity.createCategoryEditIntent(getActivity(),
						groupNumber, String.valueOf(currentCategory.getId()), getSchoolId());
				EditSingleText.putTextExtras(intent, getEditTitle(), currentCategory.getName(),
						getGroupName(), this.getInputHintResId(),
						getEditText(), 1, true, InputType.TEXT);
				startActivityForResult(intent, 1);
				break;
			}
			case 2: {

				// The current handlers are passed so the editor starts with them shown; its result
				// under 16386 triggers the reload in onActivityResult.
				List<ApprovalMetaData> resultList = person.toUsers;
				Intent intent = WorkProjectApproveFragment.createIntent(getActivity(),
						groupNumber, groupName,
						groupId, resultList, String.valueOf(selectedCategory.getCategoryId()));
				startActivityForResult(intent, 16386);
				break;
			}
		}
	}

	@Override
	public void submitCategory(Category category) {
		currentCategory = category;
		initHandler();
		Category c = new Category();
		c.setId(this.currentCategory.getCategoryId());
		c.setStatus("d");
		getRequestHelper().updateCategory(getCurrentUserId(), getSchoolId(), groupNumber, c,
				new WeakRefResponseListener(this));
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (listLoader != null) {
			listLoader.unregister();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The receiver is built for message type "1039" and the group's id looked up by
		// groupNumber, then bound into the list container.
		if (mode == 1) {
			listLoader = new RemindSettingReceiver(this, getActivity(),
					ContentQueries.GroupInfo2.queryPIdByNumberForUser(getActivity(), groupNumber),
					"1039", getCurrentUserId());
			listLoader.bindView((ViewGroup) listContainer, -1);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		// Assumes arguments are present; the default of 0 selects return-selection mode when
		// "type" is absent.
		mode = data.getInt("type", 0);
	}
}
