/*
 * Lists the asset types of one kind and returns the one tapped. The kind comes in as the "type"
 * extra. onViewCreated sends it with the current user id in the category request. When the code is
 * 1, handleResponse puts assetManageTypes into the adapter. bindItem shows each row as parent,
 * dash, name, and onItemClick finishes with the tapped category as JSON under "text".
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
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Picks one asset type of the given kind ("1" fixed, "2" consumable). The picked category goes
 * back as JSON under "text".
 */
@FragmentName("SelectAssetsTypeFragment")
public class SelectAssetsTypeFragment extends WithKVRecycleViewFragment<CategoryResp.Category> {

    /**
     * Request id of the type list; handleResponse passes every other id to the base class.
     */
    static final int REQUEST_TYPES = 1334;

    private String type;

    public static Intent newIntent(Context context, String type) {
        return NormalActivity.createIntent(context, SelectAssetsTypeFragment.class).putExtra("type", type);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the type stays null, and the request is sent with null.
        type = getArguments() != null ? getArguments().getString("type") : null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.select_assets_type_list_title);
        showLoadingRes(R.string.loading_data, true);
        new CategoryRequest(getAppContext()).queryAssemanageTypeList(getCurrentUserId(), type,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_TYPES) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        CategoryResp resp = (CategoryResp) response.getData();
        // A missing body or a code other than 1 leaves the list as it was and shows the error.
        if (resp != null && resp.getCode() == 1) {
            adapter.setNewData(resp.assetManageTypes);
        } else {
            showResponseError(response);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, CategoryResp.Category item) {
        super.bindItem(holder, item);
        // The parent prefix and dash are added only when a parent name exists; for example,
        // "Office" and "Chair" give "Office-Chair", while a bare "Chair" stays "Chair".
        StrBuilder.Builder builder = StrBuilder.newBuilder();
        if (StringUtils.isNotEmpty(item.getParentName())) {
            builder.appendAll(item.getParentName(), "-");
        }
        builder.appendAll(StringUtils.nullToEmpty(item.getName()));
        holder.setText(R.id.key, builder.build());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CategoryResp.Category item = (CategoryResp.Category) adapter.getItem(position);
        // A position with no item does nothing.
        if (item == null) {
            return;
        }
        // The whole category is returned, so the caller can read its id, name and parent name from
        // the JSON.
        finishWithResult(createResultIntent().putExtra("text", JsonUtils.getGson().toJson(item)));
    }
}
