/*
 * Lets the user toggle pieces of the school's clothing and returns the publication settings with
 * the picked ids. onCreate parses the settings from "text", or starts with empty settings, and
 * copies their clothing ids into selectedIds. onViewCreated asks DailyArticleLogic for the
 * clothing list, and handleResponse puts it in the adapter. Taps toggle ids and redraw the list,
 * and the right title button writes selectedIds back into the same settings object, so its other
 * fields pass through unchanged.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DailyArticleLogic;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.uc.article.PublishDetail;
import cn.soldalix.groups.logic.transport.data.uc.clothing.ClothingList;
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
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Picks the clothing that freshmen may order, among the school's clothing. The publication's
 * settings come and go back as JSON under "text", with the picked ids in clothingIds.
 */
@FragmentName("SelectClothingFragment")
public class SelectClothingFragment extends WithKVRecycleViewFragment<ClothingList.Clothing> {

    /**
     * Request id that handleResponse treats as the clothing list reply; others go to the
     * superclass.
     */
    static final int REQUEST_CLOTHING = 147461;

    /**
     * The whole settings object is kept so that only clothingIds changes on the way back; it is
     * never null after onCreate.
     */
    private PublishDetail detail;
    /**
     * Picked clothing ids, each once, in first pick order; they are not limited to clothing in the
     * current list.
     */
    private final Set<Long> selectedIds = new LinkedHashSet<>();

    public static Intent newIntent(Context context, String json) {
        return NormalActivity.createIntent(context, SelectClothingFragment.class).putExtra("text", json);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getArguments() != null ? getArguments().getString("text") : null;
        // Missing, empty or unparsable JSON all lead to fresh settings, so onRightButtonClick can
        // always write into detail.
        detail = StringUtils.isEmpty(json) ? null : Utility.fromJsonString(json, PublishDetail.class);
        if (detail == null) {
            detail = new PublishDetail();
        }
        if (detail.getClothingIds() != null) {
            selectedIds.addAll(detail.getClothingIds());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.select_clothing_list_title);
        UIAction.setRightTitleButton(view, R.string.ok, this);
        String schoolId = Utility.getRemoteId(getActivity(), getCurrentUserId(), GroupSession.getGroupNumber());
        showLoadingRes(R.string.loading_data, true);
        new DailyArticleLogic(getAppContext()).getClothingList(schoolId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_CLOTHING) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        ClothingList resp = (ClothingList) response.getData();
        if (resp != null && resp.getCode() == 1) {
            // The list is shown as the server sends it; selected ids with no matching item stay
            // selected though unseen.
            adapter.setNewData(resp.getClothings());
        } else {
            showResponseError(response);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, ClothingList.Clothing item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
        // The set and the item both use boxed Long ids, so contains compares by value.
        holder.setText(R.id.value, selectedIds.contains(item.getId()) ? getString(R.string.category_selected_mark) : "");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ClothingList.Clothing item = (ClothingList.Clothing) adapter.getItem(position);
        if (item == null || item.getId() == null) {
            return;
        }
        // remove returning false means the id was not picked, so it is added; a second tap undoes
        // the first.
        if (!selectedIds.remove(item.getId())) {
            selectedIds.add(item.getId());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * At least one piece of clothing must be picked.
     */
    @Override
    protected void onRightButtonClick(View view, int id) {
        if (selectedIds.isEmpty()) {
            ToastUtil.showShort(getActivity(), getString(R.string.please_select_fmt, getString(R.string.clothing_select)));
            return;
        }
        // The set is copied into a list in pick order; e.g. picking 5, then 3, then 5 again, then
        // 8 gives [3, 8].
        detail.setClothingIds(new ArrayList<>(selectedIds));
        // The settings go back under "text", the same key they came in under.
        finishWithResult(createResultIntent().putExtra("text", Utility.toJsonString(detail)));
    }
}
