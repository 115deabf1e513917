/*
 * Lets the user toggle admission notices from the school's list and returns the pick inside a
 * notice batch. onCreate parses the batch from "text", or starts an empty one, and indexes its
 * picked items by noticeId in selected. onViewCreated asks AdmissionManager for the notice list,
 * and handleResponse shows it. Taps add a copy of a notice or remove it, keyed by the listed id,
 * and the right title button writes the keys and copies back into the batch, keeping its other
 * fields.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AdmissionManager;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.uc.notice.NoticeBatchRequest;
import cn.soldalix.groups.logic.transport.data.uc.notice.NoticeListResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks the admission notices (freshmen lists) that a freshmen message covers. The earlier pick
 * comes and goes back as a NoticeBatchRequest in JSON under "text": the picked items in
 * itemDTOList, their ids in selectedIds and, comma separated, in batchIds.
 */
@FragmentName("SelectFreshmenListFragment")
public class SelectFreshmenListFragment extends WithKVRecycleViewFragment<NoticeListResponse.NoticeItem> {

    /**
     * Request id that handleResponse treats as the notice list reply; others go to the superclass.
     */
    static final int REQUEST_NOTICES = 139271;

    /**
     * Never null after onCreate; only its three pick fields are overwritten on the way back.
     */
    private NoticeBatchRequest batch;
    /**
     * Picked notices keyed by notice id, in first pick order; the values are the copies returned
     * in itemDTOList.
     */
    private final Map<Long, NoticeListResponse.NoticeItem> selected = new LinkedHashMap<>();

    public static Intent newIntent(Context context, String json) {
        return NormalActivity.createIntent(context, SelectFreshmenListFragment.class).putExtra("text", json);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getArguments() != null ? getArguments().getString("text") : null;
        batch = StringUtils.isEmpty(json) ? null : Utility.fromJsonString(json, NoticeBatchRequest.class);
        if (batch == null) {
            batch = new NoticeBatchRequest();
        }
        if (batch.getItemDTOList() != null) {
            for (NoticeListResponse.NoticeItem item : batch.getItemDTOList()) {
                // Earlier items are keyed by noticeId, the same value as a listed notice's id, so
                // earlier picks show as selected; a later item with the same noticeId replaces the
                // earlier one.
                selected.put(item.getNoticeId(), item);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.select_freshmen_list_title);
        UIAction.setRightTitleButton(view, R.string.ok, this);
        String schoolId = Utility.getRemoteId(getActivity(), getCurrentUserId(), GroupSession.getGroupNumber());
        showLoadingRes(R.string.loading_data, true);
        new AdmissionManager(getAppContext()).queryAdmissionNoticeList(schoolId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_NOTICES) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        NoticeListResponse resp = (NoticeListResponse) response.getData();
        if (resp != null && resp.getCode() == 1) {
            adapter.setNewData(resp.getObj());
        } else {
            showResponseError(response);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, NoticeListResponse.NoticeItem item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getTitle()));
        // The mark is looked up by the listed id, the same key onItemClick stores under.
        holder.setText(R.id.value, selected.containsKey(item.getId()) ? getString(R.string.category_selected_mark) : "");
    }

    /**
     * A listed notice is known by its id; the picked copy carries it as noticeId, which is what
     * the publishing screen sends.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        NoticeListResponse.NoticeItem item = (NoticeListResponse.NoticeItem) adapter.getItem(position);
        if (item == null || item.getId() == null) {
            return;
        }
        // remove returns the removed copy, or null when the notice was not picked, in which case a
        // copy is added.
        if (selected.remove(item.getId()) == null) {
            // The copy is made through JSON, so setting noticeId on it leaves the listed item
            // untouched.
            NoticeListResponse.NoticeItem picked = Utility.fromJsonString(Utility.toJsonString(item),
                    NoticeListResponse.NoticeItem.class);
            picked.setNoticeId(item.getId());
            selected.put(item.getId(), picked);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * At least one notice must be picked.
     */
    @Override
    protected void onRightButtonClick(View view, int id) {
        if (selected.isEmpty()) {
            ToastUtil.showShort(getActivity(), getString(R.string.please_select_fmt,
                    getString(R.string.select_freshmen_list_title)));
            return;
        }
        // Keys keep first pick order, so selectedIds, itemDTOList and batchIds line up; e.g.
        // notices 7 then 4 give [7, 4], both items in that order, and "7,4".
        List<Long> ids = new ArrayList<>(selected.keySet());
        batch.setSelectedIds(ids);
        batch.setItemDTOList(new ArrayList<>(selected.values()));
        batch.setBatchIds(TextUtils.join(",", ids));
        finishWithResult(createResultIntent().putExtra("text", Utility.toJsonString(batch)));
    }
}
