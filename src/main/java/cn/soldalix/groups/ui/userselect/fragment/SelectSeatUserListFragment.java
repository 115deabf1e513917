/*
 * Lists a group's members so one can be picked for a seat on the seating chart, or the seat can be
 * cleared. onCreate reads the arguments from newIntent. onActivityCreated shows a progress dialog
 * and requests either the seat users or the users by type, depending on userType. handleResponse
 * takes both replies: it decides whether the clear button appears, drops the rows listed in
 * filterIds, and fills the list. A row tap returns that row as JSON, and the clear button returns
 * "isEmpty" = true instead.
 */
package cn.soldalix.groups.ui.userselect.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.ui.userselect.UserListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 座位表的人员
 */
@FragmentName("SelectSeatUserListFragment")
public class SelectSeatUserListFragment extends SimpleAdapterFragment<GroupRelationInfo> {

    /**
     * userType chooses which request onActivityCreated sends, and together with userId it decides
     * in handleResponse whether the clear button is shown.
     */
    String groupNumber;
    String userType;
    String userId;
    private String subTitle;
    /**
     * Created hidden in onViewCreated and shown only by handleResponse, so the view has to exist
     * before the reply comes in.
     */
    private Button emptyButton;
    /**
     * Users whose getUserId() appears here are removed from the loaded list. It is checked with
     * isCollectionNotEmpty before use.
     */
    private ArrayList<String> filterIds;

    public static Intent newIntent(Context context, String groupNumber, String subTitle, String userId, String userType, ArrayList<String> filterIds) {
        Intent intent = BaseFragment.createIntent(context, SelectSeatUserListFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("sub_title", subTitle);
        intent.putExtra("user_type", userType);
        intent.putExtra("userId", userId);
        intent.putStringArrayListExtra("filter_ids", filterIds);
        return intent;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Both request ids are handled the same way. dismissLoading ends the progress shown in
        // onActivityCreated.
        if (requestId == 283 || requestId == 348) {
            dismissLoading();
            GroupResp resp = (GroupResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                List<GroupRelationInfo> data = resp.getRelations();
                boolean isNotEmpty = false;
                // For type "2", any non-empty userId shows the clear button without looking at the
                // data. For type "3", the button shows only if some row's getUserId2() equals
                // userId. For example, with userId "u7" and rows whose userId2 are "u5" and "u7",
                // the button appears; with "u5" and "u6" it stays hidden.
                if ("2".equals(userType) && StringUtils.isNotEmpty(userId)) {
                    isNotEmpty = true;
                } else if ("3".equals(userType) && Utility.isCollectionNotEmpty(data)) {
                    for (GroupRelationInfo item : data) {
                        if (StringUtils.isNotEmpty(userId) && userId.equals(item.getUserId2())) {
                            isNotEmpty = true;
                            break;
                        }
                    }
                }
                if (isNotEmpty) {
                    emptyButton.setVisibility(View.VISIBLE);
                }
                if (Utility.isCollectionNotEmpty(data) && Utility.isCollectionNotEmpty(filterIds)) {
                    // Removes through the iterator because calling data.remove inside a for-each
                    // would throw ConcurrentModificationException. This changes the reply's own
                    // list in place. The match here uses getUserId(), while the check above uses
                    // getUserId2().
                    Iterator<GroupRelationInfo> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        GroupRelationInfo info = iterator.next();
                        String filterId = info.getUserId();
                        if (filterIds.contains(filterId)) {
                            iterator.remove();
                        }
                    }
                }
                // Runs whenever the code is 1, even if data is null or empty after filtering.
                getAdapter().setNewData(data);
            } else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_user_select;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        BaseQuickAdapter<GroupRelationInfo, BaseViewHolder> adapter = new UserListAdapter(null);
        // This fragment also gets clicks on child views inside each row.
        adapter.setOnItemChildClickListener(this);
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showProgress(R.string.loading_data);
        initHandler();
        GroupManager groupManager = new GroupManager(getAppContext());
        // Type "2" passes this fragment straight in as the listener. Every other type uses
        // getUsersByType for the current user, wrapped in a WeakRefResponseListener.
        if ("2".equals(userType)) {
            groupManager.getSeatUsers(groupNumber, this);
        } else {
            groupManager.getUsersByType(getCurrentUserId(), groupNumber, "", true, 0L, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        // The right title button is the clear-seat button. Its result has "isEmpty" and no "json"
        // extra.
        if (v.getId() == R.id.title_right_btn) {
            Intent intent = new Intent();
            intent.putExtra("isEmpty", true);
            finishWithResult(intent);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        subTitle = bundle.getString("sub_title");
        userType = bundle.getString("user_type");
        userId = bundle.getString("userId");
        // Like the other arguments, this is read without checking getArguments for null. filterIds
        // stays null if the caller passed no list.
        filterIds = bundle.getStringArrayList("filter_ids");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A null item at that position is ignored and the screen stays open.
        GroupRelationInfo item = (GroupRelationInfo) adapter.getItem(position);
        if (item != null) {
            String str = item.toJsonString();
            Intent intent = new Intent();
            intent.putExtra("json", str);
            finishWithResult(intent);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitleText(this, subTitle);
        UIAction.setTitleText(this, R.string.edit_seat);
        // Kept hidden until handleResponse decides whether clearing the seat is allowed.
        emptyButton = UIAction.setRightTitleButton(view, R.string.set_empty, this);
        emptyButton.setVisibility(View.GONE);
    }

    @Override
    protected boolean hasSubTitle() {
        return true;
    }
}
