/*
 * Lists the files of the user's recycle box. Once the activity exists, it puts the adapter on the
 * list and asks MessageManager for page 1. The reply handler then fills the adapter from the
 * FileListResp. Rows reuse their views through an ItemViewHolder2 kept as the view's tag, and each
 * row shows a file's name and its formatted size.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.FileListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.GridItemViews.ItemViewHolder2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * The user's recycle box: the files that were deleted, one row each with its name and size.
 * Only the first page is shown.
 */
@FragmentName("RecycleBoxFragment")
public class RecycleBoxFragment extends BaseListFragment {

    private FileAdapter adapter;

    public static Intent newIntent(Context context) {
        return BaseFragment.createIntent(context, RecycleBoxFragment.class);
    }

    @Override
    protected int getTitleStringId() {
        return R.string.recycle_box_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must be on the list before the request goes out, because handleResponse
        // writes straight into it.
        adapter = new FileAdapter(getActivity());
        listView.setAdapter(adapter);
        initHandler();
        // Only page 1 is asked for, and no later page is requested anywhere in this screen.
        MessageManager.getInstance(getAppContext()).queryRecycleBox(1, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment has left its activity; in that case neither the
        // message box nor the adapter is touched.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() == MessageManager.REQUEST_RECYCLE_BOX) {
            FileListResp resp = (FileListResp) response.getData();
            // If there is no data or the code is not 1, the server's message is shown instead and
            // the list is left as it was.
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            adapter.setItems(resp.getDatas());
        } else {
            super.handleResponse(response);
        }
    }

    private static class FileAdapter extends ContextListAdapter<FileListResp.FileItem> {

        FileAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ItemViewHolder2 holder;
            // A fresh row is inflated and bound once, while a recycled row brings its holder back
            // from the tag.
            if (view == null) {
                view = getInflater().inflate(R.layout.pref_item_a, parent, false);
                holder = new ItemViewHolder2();
                holder.bind(view);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder2) view.getTag();
            }
            FileListResp.FileItem item = getItem(position);
            holder.keyView.setText(StringUtils.nullToEmpty(item.getName()));
            // A file with no size shows an empty value rather than a formatted zero.
            holder.valueView.setText(item.getSize() == null ? "" : Utility.formatFileSize(item.getSize()));
            return view;
        }
    }
}
