/*
 * Lists the school's covers of one type and returns the cover tapped. onViewCreated reads the
 * current cover, the title and the type from the arguments, sets the title and starts the query.
 * handleResponse fills the adapter only for replies tagged REQUEST_COVERS. bindItem shows each
 * cover's address and marks the one equal to the current cover. A tap on a cover with a non-empty
 * address finishes at once, so picking needs no confirm button.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AdmissionManager;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.uc.admission.AdmissionListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Picks the cover of an admission notice among the school's covers of a type ("type"); the
 * picked cover's address goes back under "text". The current cover is marked.
 */
@FragmentName("SelectAdmissionNoticeAvatarFragment")
public class SelectAdmissionNoticeAvatarFragment extends WithKVRecycleViewFragment<AdmissionListResp.AdmissionItem> {

    /**
     * handleResponse uses this tag to tell the cover-list reply from other responses, which go to
     * the base class.
     */
    static final int REQUEST_COVERS = 139265;

    /**
     * The address of the cover shown as current, compared with each row's logo in bindItem.
     */
    private String current;

    public static Intent newIntent(Context context, String currentUrl, String title, String type) {
        return NormalActivity.createIntent(context, SelectAdmissionNoticeAvatarFragment.class)
                .putExtra("text", currentUrl)
                .putExtra("title", title)
                .putExtra("type", type);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Set before the query starts, so it is ready by the time the reply fills the list and
        // bindItem runs.
        current = args != null ? args.getString("text") : null;
        setTitle(args != null ? StringUtils.nullToEmpty(args.getString("title")) : "");
        String schoolId = Utility.getRemoteId(getActivity(), getCurrentUserId(), GroupSession.getGroupNumber());
        showLoadingRes(R.string.loading_data, true);
        // With no arguments, the type is passed as null.
        new AdmissionManager(getAppContext()).queryAdmissionCoverList(schoolId, args != null ? args.getString("type") : null,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_COVERS) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        AdmissionListResp resp = (AdmissionListResp) response.getData();
        if (resp != null && resp.getCode() == 1) {
            adapter.setNewData(resp.getObj());
        } else {
            showResponseError(response);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, AdmissionListResp.AdmissionItem item) {
        super.bindItem(holder, item);
        // The cover's address itself is the row's key text.
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getLogo()));
        holder.setText(R.id.value, StringUtils.isEqual(current, item.getLogo())
                ? getString(R.string.category_selected_mark) : "");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        AdmissionListResp.AdmissionItem item = (AdmissionListResp.AdmissionItem) adapter.getItem(position);
        // Rows without an address ignore the tap and keep the page open.
        if (item == null || StringUtils.isEmpty(item.getLogo())) {
            return;
        }
        // The picked address goes back under "text", the same key that brought the current one in.
        finishWithResult(createResultIntent().putExtra("text", item.getLogo()));
    }
}
