/*
 * Lets the user toggle which scrappable assets of one type are picked, and hands the pick back as
 * JSON. onCreate seeds the selected map from the "text" argument, keyed by inventory id.
 * onViewCreated asks the server for the allowed list, sending the type and the current group
 * number. handleResponse flattens every model's inventory rows into the adapter. bindItem marks
 * the rows whose id is in selected, onItemClick toggles that membership, and the right button
 * serialises selected in pick order, or returns null when nothing is picked.
 */
package cn.soldalix.architecture.assets_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.AssetModelResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks the assets of one type that may be scrapped. The earlier picks come in as a JSON list
 * under "text"; the new picks go back the same way, replacing the whole selection.
 */
@FragmentName("SelectScappedAssetsTypeFragment")
public class SelectScappedAssetsTypeFragment extends WithKVRecycleViewFragment<AssetModelResp.AssetModel.AssetInventory> {

    /**
     * Request id that handleResponse compares against to recognise the scrappable-list reply; a
     * reply with any other id goes to the superclass.
     */
    static final int REQUEST_SCRAP_LIST = 1335;

    private String type;
    /**
     * Picked rows keyed by id, so each row is picked at most once. LinkedHashMap keeps the order
     * of the picks, and that order becomes the order of the returned JSON list. The map is seeded
     * in onCreate and changed only in onItemClick.
     */
    private final Map<Long, AssetModelResp.AssetModel.AssetInventory> selected = new LinkedHashMap<>();

    /**
     * json is the earlier pick, read back into selected in onCreate; type is sent as the "type"
     * query parameter.
     */
    public static Intent newIntent(Context context, String json, String type) {
        return NormalActivity.createIntent(context, SelectScappedAssetsTypeFragment.class)
                .putExtra("text", json).putExtra("type", type);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, type stays null and nothing is preselected.
        if (args == null) {
            return;
        }
        type = args.getString("type");
        String json = args.getString("text");
        // Missing or empty text means there was no earlier pick. Otherwise each parsed item
        // replaces any earlier one with the same id, so duplicate ids in the JSON collapse to the
        // last one.
        if (StringUtils.isNotEmpty(json)) {
            for (AssetModelResp.AssetModel.AssetInventory item : Utility.fromJsonList(json, AssetModelResp.AssetModel.AssetInventory.class)) {
                selected.put(item.id, item);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.select_scrapped_assets_title);
        UIAction.setRightTitleButton(view, R.string.ok, this);
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("groupId", GroupSession.getGroupNumber());
        // The loading indicator is dismissed in handleResponse when the matching reply arrives.
        showLoadingRes(R.string.loading_data, true);
        new CategoryRequest(getAppContext()).queryAllowScrapAsseList(getCurrentUserId(), params,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_SCRAP_LIST) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        AssetModelResp resp = (AssetModelResp) response.getData();
        // Code 1 is the only success. A null body or any other code shows the error and leaves the
        // list as it was.
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        // Each model's inventory rows are listed one after another.
        List<AssetModelResp.AssetModel.AssetInventory> items = new ArrayList<>();
        // A null model list, or a model with no rows, is skipped, so such a reply yields a shorter
        // or empty list rather than a failure.
        if (resp.modelNames != null) {
            for (AssetModelResp.AssetModel model : resp.modelNames) {
                if (model.inventorys != null) {
                    items.addAll(model.inventorys);
                }
            }
        }
        adapter.setNewData(items);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, AssetModelResp.AssetModel.AssetInventory item) {
        super.bindItem(holder, item);
        StrBuilder.Builder builder = StrBuilder.newBuilder();
        builder.appendAll(StringUtils.nullToEmpty(item.asseName), "\n", StringUtils.nullToEmpty(item.modelName),
                " ", StringUtils.nullToEmpty(item.serialNumber));
        holder.setText(R.id.key, builder.build());
        // The mark depends only on the id, so server rows match preselected JSON items even though
        // they are different objects.
        holder.setText(R.id.value, selected.containsKey(item.id) ? getString(R.string.category_selected_mark) : "");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        AssetModelResp.AssetModel.AssetInventory item = (AssetModelResp.AssetModel.AssetInventory) adapter.getItem(position);
        if (item == null) {
            return;
        }
        // remove returns the old value. Non-null means the row was picked and is now unpicked;
        // null means it was not picked, so it is added. For example, tapping id 7 twice leaves
        // selected as it began.
        if (selected.remove(item.id) == null) {
            selected.put(item.id, item);
        }
        // The whole list is redrawn so that bindItem refreshes every mark.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onRightButtonClick(View view, int id) {
        // An empty pick sends a null "text" extra rather than an empty JSON list.
        String json = selected.isEmpty() ? null : JsonUtils.getGson().toJson(new ArrayList<>(selected.values()));
        finishWithResult(createResultIntent().putExtra("text", json));
    }
}
