/*
 * Lets the user check one or more local groups and forward a message to them. In the default mode,
 * onActivityCreated builds a ForwardGroupLoader, runs its query once, seeds the loader with the
 * result and registers it. onLoadFinished then drops the group named in the arguments, and for
 * group type "23" also drops related entries, before filling a checkable adapter. Taps toggle
 * group numbers in selectedGroupIds, and isChecked reads that list back for the adapter. The
 * title-bar OK button sends the selection through forwardMessages, and the response with request
 * id 1036 either finishes the fragment or reports the error. When select_type is 1, groups are
 * requested through MessageManager.queryGroupsForAppType and no loader is created.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupTreeResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.SelectableGroup;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.CheckableListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.CheckableHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@FragmentName("SelectGroupsToForwardFragment")
public class SelectGroupsToForwardFragment extends BaseListFragment4 implements LoaderManager.LoaderCallbacks,
        CheckableListAdapter.ItemCallback<AbstractItemLoader.ChatCallback> {

    private String msgId;
    private String groupNumber;
    private String msgType;
    private String groupType;
    /**
     * Taken from the arguments. In loader mode, if it is missing, it is rebuilt from groupNumber.
     * It is sent with both the forward request and the type "23" drill-in intent.
     */
    private Uri contentUri;
    /**
     * Assigned in onActivityCreated and returned as-is by onCreateLoader, so initLoader must run
     * only after it is set.
     */
    private ForwardGroupLoader groupLoader;
    /**
     * Numbers of the checked groups. The list is created on the first tap; null and empty both
     * mean nothing is selected.
     */
    private ArrayList<String> selectedGroupIds;
    private CheckableListAdapter<AbstractItemLoader.ChatCallback> groupAdapter;
    /**
     * A value of 1 switches both the title and the data source. Any other value, including the
     * default 0 when the argument is absent, uses the loader path.
     */
    private int selectType;

    /**
     * 选择群
     */
    @Override
    public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A null item or an empty group number ends the tap with no change.
        AbstractItemLoader.ChatCallback item = (AbstractItemLoader.ChatCallback) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        String number = item.getNumber();
        if (StringUtils.isEmpty(number)) {
           return;
        }

        // A type "23" row is never added to the selection. Tapping it opens that group and passes
        // the forward context along: message id, parent group number and content uri.
        if ("23".equals(item.getType())) {
            Intent intent = NormalActivity.createGroupIntent(getActivity(), number, item.getName(), "", "", "", "");
            intent.putExtra("group_type", item.getType());
            intent.putExtra("course_forward", true);
            intent.putExtra("msg_id", msgId);
            intent.putExtra("parent_group_number", groupNumber);
            intent.putExtra("content_uri", contentUri);
            startActivity(intent);
            return;
        }

        if (selectedGroupIds == null) {
            selectedGroupIds = new ArrayList<String>();
        }
        // Toggles by group number. The row view must be a CheckableItemView, otherwise the cast
        // throws. Its checked state is set directly so the row updates without an adapter refresh;
        // isChecked returns the same state when rows are rebound.
        if (!selectedGroupIds.contains(number)) {
            selectedGroupIds.add(number);
            ((CheckableHelper.CheckableItemView) view).setChecked(true);
        } else {
            selectedGroupIds.remove(number);
            ((CheckableHelper.CheckableItemView) view).setChecked(false);
        }
    }

    /**
     * Removes the first entry whose number equals groupNumber, so that group cannot be chosen as a
     * target. The loop stops after one match, so a duplicate entry with the same number would stay
     * in the list.
     */
    private void removeCurrentGroup(ArrayList<AbstractItemLoader.ChatCallback> selectGroupsList) {
        for (int i = 0; i < selectGroupsList.size(); i++) {
            if (selectGroupsList.get(i).getNumber().equals(groupNumber)) {
                selectGroupsList.remove(i);
                break;
            }
        }
    }

    private void onReceivedItems(List<SelectableGroup> items) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button's click listener is this fragment, so presses reach onClick.
        UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setTitle(this, getTitleResId());
    }

    protected int getTitleResId() {
        return 1 == selectType ? R.string.forward : R.string.select_groups_to_forward_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments every field stays null and selectType stays 0.
        if (null != args) {
            msgId = args.getString("msg_id");
            groupNumber = args.getString("group_number");
            msgType = args.getString("msg_type");
            groupType = args.getString("group_type");
            contentUri = args.getParcelable("content_uri");
            selectType = args.getInt("select_type", 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (1 == selectType) {
            MessageManager.getInstance(getAppContext()).queryGroupsForAppType(msgType, this);
        } else {
            if (contentUri == null) {
                contentUri = MessageManager.buildGroupUri(groupNumber);
            }
            // The type list given to the constructor is separate from the SQL selection, which
            // buildSelection writes from groupType alone.
            groupLoader = new ForwardGroupLoader(getActivity(), getCurrentUserId(),
                    "23".equals(groupType)
                            ? new String[]{"1", "2", "23",
                            "23"} : new String[]{"1", "2"}, groupType);

            // The query runs once here on the calling thread. Its result is seeded with
            // cacheItems before initLoader, so the loader already holds items when
            // onCreateLoader returns it.
            ArrayList<AbstractItemLoader.ChatCallback> selectGroupsList = groupLoader.loadInBackground();
            groupLoader.cacheItems(selectGroupsList);
            // The id is 0. onCreateLoader hands back the loader built above, which already holds
            // the seeded items.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return groupLoader;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // A null list skips both filters and is passed to the adapter unchanged.
        ArrayList<AbstractItemLoader.ChatCallback> selectGroupsList = (ArrayList<AbstractItemLoader.ChatCallback>) data;
        if (selectGroupsList != null) {
            removeCurrentGroup(selectGroupsList);
            if ("23".equals(groupType)) {
                if (selectGroupsList != null && !selectGroupsList.isEmpty()) {
                    filterForwardedGroups(selectGroupsList);
                }
            }
        }
        // The adapter is created and attached to rootView on the first result only. Later results
        // replace its items and notify it.
        if (groupAdapter == null) {
            groupAdapter = new CheckableListAdapter<>(getActivity(), R.layout.select_list_item, false);
            groupAdapter.setCallback(this);
            groupAdapter.setCheckable(true);
            groupAdapter.setItems(selectGroupsList);
            rootView.setAdapter(groupAdapter);
        } else {
            groupAdapter.setItems(selectGroupsList);
            groupAdapter.notifyDataSetChanged();
        }
    }

    //移除带关联信息的项，并移除与类型为200000000的关联项对应的课程群
    private void filterForwardedGroups(ArrayList<AbstractItemLoader.ChatCallback> selectGroupsList) {
        // Collects relation ids, taken from the removed items whose relation type is 200000000.
        // Example: A has relation type "200000000" and relation id "c1"; B has type "23", relation
        // id "c1" and no relation type; C has type "1". Pass one removes A and records "c1". Pass
        // two removes B. Only C remains.
        ArrayList<String> groups = new ArrayList<>();
        Iterator<AbstractItemLoader.ChatCallback> iterator = selectGroupsList.iterator();

        while (iterator.hasNext()) {
            AbstractItemLoader.ChatCallback item = iterator.next();

            // Only items that have both a relation type and a relation id are removed in the first
            // pass. An item with only one of them survives this pass.
            if (item != null && !StringUtils.isEmpty(item.getRelationType())
                    && !StringUtils.isEmpty(item.getRelationId())) {
                if (StringUtils.isEqual(item.getRelationType(), String.valueOf(200000000))) {
                    groups.add(item.getRelationId());
                }
                // Removing through the iterator lets the list shrink while it is being walked,
                // without a ConcurrentModificationException.
                iterator.remove();
            }

        }
        if (!groups.isEmpty()) {
            // The second pass runs only when at least one id was collected. It removes type "23"
            // items whose relation id matches one of those ids.
            iterator = selectGroupsList.iterator();
            while (iterator.hasNext()) {
                AbstractItemLoader.ChatCallback item = iterator.next();
                if ("23".equals(item.getType()) && !StringUtils.isEmpty(item.getRelationId())) {
                    for (String group : groups) {
                        if (item.getRelationId().equals(group)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment is detached. It is dropped then, because the
        // toast, finish and error handling below all need the activity.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Forward result. Code 1 shows the success toast and closes the fragment. Anything
            // else first hides the loading that forwardMessages showed, then delegates to the
            // shared error handler.
            case 1036:
                BaseResp2 resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showToastText(R.string.select_groups_to_forward_successful);
                    finishSelf();
                } else {
                    dismissLoading();
                    UIAction.handleErrorResponse(this, getActivity(), response, 0);
                }
                break;
            // A null body goes to the error handler. Code 1 passes the groups to onReceivedItems.
            // Any other code shows the server's message text.
            case 380:
                GroupTreeResp groupTreeResp = (GroupTreeResp) response.getData();
                if (groupTreeResp == null) {
                    UIAction.handleErrorResponse(this, getActivity(), response, 0);
                } else if (1 == groupTreeResp.getCode()) {
                    onReceivedItems(groupTreeResp.getGroups());
                } else {
                    showMessage(groupTreeResp.getMessage());
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    /**
     * 处理 {@link UIAction} 派发给这个 Fragment 的事件
     *
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            // The OK button does nothing until at least one group is checked.
            if (selectedGroupIds == null || selectedGroupIds.isEmpty()) {
                return;
            }
            forwardMessages(selectedGroupIds);
        } else {
            super.onClick(v);
        }
    }

    protected void forwardMessages(ArrayList<String> selectedGroupIds) {
        initHandler();
        // The numbers are copied into an array in tap order.
        String[] groupIds = selectedGroupIds.toArray(new String[selectedGroupIds.size()]);
        MessageManager mm = MessageManager.getInstance(getAppContext());
        boolean success = mm.forwardMessage(msgId, groupNumber, getCurrentUserId(), groupIds,
                contentUri, null, "",
                new WeakRefResponseListener(this));
        // Loading is shown only when forwardMessage returns true. When it returns false, the error
        // toast appears at once and no loading dialog is shown.
        if (success) {
            showLoadingRes(R.string.select_groups_to_forward_forwarding, false);
        } else {
            showToastRes(R.string.select_groups_to_forward_err_deleted);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The selection is emptied with the view, so a recreated view starts with nothing checked.
        // The list object itself is kept.
        if (selectedGroupIds != null) {
            selectedGroupIds.clear();
        }
    }

    @Override
    public CharSequence getText(AbstractItemLoader.ChatCallback info) {
        return StringUtils.toDisplayText(info.getName());
    }

    /**
     * Loads the current user's groups. The constructor's groupType chooses the query in
     * buildSelection.
     */
    static class ForwardGroupLoader extends AbstractItemLoader {
        private String groupType;
        private String userId;

        public ForwardGroupLoader(Context context, String userId, String[] typeArray, String groupType) {
            super(context, userId, typeArray, null);
            this.groupType = groupType;
            this.userId = userId;
        }

        @Override
        protected boolean checkContentChanged() {
            // Loader.takeContentChanged returns whether content changed while the loader was
            // stopped, and clears that flag.
            return takeContentChanged();
        }

        @Override
        protected void buildSelection() {
            // For "23" the query takes types 1, 2, 23 and 5, with status '1' only. Otherwise it
            // takes types 1 and 2, excluding status 'd'. The userId is always the last argument,
            // matching the final placeholder.
            if ("23".equals(groupType)) {
                selection = "MGroup.type IN (?,?,?,?) AND MGroup.status IN ('1') AND MGroup.userId=?";
                selectionArgs = new String[]{"1", "2",
                        "23", "5", userId};

            } else {
                selection = "MGroup.type IN (?,?) AND MGroup.status NOT IN ('d') AND MGroup.userId=?";
                selectionArgs = new String[]{"1", "2", userId};
            }
        }

    }

    @Override
    public boolean isChecked(AbstractItemLoader.ChatCallback item) {
        // The same membership test onItemClick toggles. A null item or no selection yet returns
        // false.
        return item != null && selectedGroupIds != null && selectedGroupIds.contains(item.getNumber());
    }
}
