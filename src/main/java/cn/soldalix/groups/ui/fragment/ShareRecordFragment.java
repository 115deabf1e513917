/*
 * Lets the user check groups from the local group table and returns their numbers to the calling
 * activity. onActivityCreated builds a ShareGroupLoader, runs its query once, seeds the loader
 * with the result and registers it; onLoadFinished then fills a checkable adapter. Taps toggle
 * group numbers in selectedIds, which isChecked reads back for the adapter. The title-bar OK
 * button returns the checked numbers under "selected_ids" as the fragment's result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.CheckableListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.CheckableHelper;

import java.util.ArrayList;

@FragmentName("ShareRecordFragment")
public class ShareRecordFragment extends BaseListFragment4 implements LoaderManager.LoaderCallbacks,
        CheckableListAdapter.ItemCallback<AbstractItemLoader.ChatCallback> {

    private ShareGroupLoader loader;

    /**
     * Numbers of the checked groups. The list is created on the first tap; null and empty both
     * mean nothing is selected.
     */
    private ArrayList<String> selectedIds;

    private CheckableListAdapter<AbstractItemLoader.ChatCallback> adapter;


    /**
     * Opens this fragment inside NormalActivity.
     */
    public static Intent createIntent(Context context) {
        return NormalActivity.createIntent(context, ShareRecordFragment.class);
    }

    /**
     * 选择群
     */
    @Override
    public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        AbstractItemLoader.ChatCallback item = (AbstractItemLoader.ChatCallback) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        String number = item.getNumber();
        if (StringUtils.isEmpty(number)) {
            return;
        }

        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        // Toggles by group number and sets the row's checked state directly. The row view must be
        // a CheckableItemView, otherwise the cast throws.
        if (!selectedIds.contains(number)) {
            selectedIds.add(number);
            ((CheckableHelper.CheckableItemView) view).setChecked(true);
        } else {
            selectedIds.remove(number);
            ((CheckableHelper.CheckableItemView) view).setChecked(false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setTitle(this, getTitleResId());
    }

    protected int getTitleResId() {
        return  R.string.select_groups_to_forward_title;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The group type "2" sends buildSelection to its second branch: types 1 and 2, excluding
        // status 'd'.
        loader = new ShareGroupLoader(getActivity(), getCurrentUserId(), new String[]{"1", "2"}, "2");

        // The query runs synchronously on the calling thread and its result is cached before
        // initLoader. The loader therefore already holds items when onCreateLoader returns it.
        ArrayList<AbstractItemLoader.ChatCallback> selectGroupsList = loader.loadInBackground();
        loader.cacheItems(selectGroupsList);
        getLoaderManager().initLoader(0, null, this);

    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return loader;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        ArrayList<AbstractItemLoader.ChatCallback> selectGroupsList = (ArrayList<AbstractItemLoader.ChatCallback>) data;
        // The adapter is created and attached to rootView on the first result only. Later results
        // replace its items and notify it. No filtering is applied.
        if (adapter == null) {
            adapter = new CheckableListAdapter<>(getActivity(), R.layout.select_list_item, false);
            adapter.setCallback(this);
            adapter.setCheckable(true);
            adapter.setItems(selectGroupsList);
            rootView.setAdapter(adapter);
        } else {
            adapter.setItems(selectGroupsList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Request 1036 with code 1 shows the success toast and finishes. Any other code hides
            // the loading and delegates to the shared error handler.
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
            if (selectedIds == null || selectedIds.isEmpty()) {
                return;
            }
            returnSelected(selectedIds);
        } else {
            super.onClick(v);
        }
    }

    protected void returnSelected(ArrayList<String> selectedIds) {
        Intent data = new Intent();
        // The numbers go back in tap order under "selected_ids".
        data.putExtra("selected_ids", selectedIds);
        finishWithResult(data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The selection is emptied with the view, so a recreated view starts with nothing checked.
        if (selectedIds != null) {
            selectedIds.clear();
        }
    }

    @Override
    public CharSequence getText(AbstractItemLoader.ChatCallback info) {
        return StringUtils.toDisplayText(info.getName());
    }

    static class ShareGroupLoader extends AbstractItemLoader {
        private String groupType;
        private String userId;

        public ShareGroupLoader(Context context, String userId, String[] typeArray, String groupType) {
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
            // The only construction in this file passes "2", so it takes the second branch. The
            // userId is always the final argument, matching the last placeholder.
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
        // A null item or no selection yet returns false. Otherwise this is the membership
        // onItemClick toggles.
        return item != null && selectedIds != null && selectedIds.contains(item.getNumber());
    }
}
