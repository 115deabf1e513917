/*
 * Loads a group's work-type categories and shows them as one flat list in which each top-level
 * node is followed by its children. A tapped type-1 item is returned as the result object.
 * onCreate reads group_id, onActivityCreated sends the query and registers the click listener, and
 * handleResponse flattens the tree into the multi-item adapter. The two view types map to a
 * section-header layout and a selectable row layout, and each node's own getItemType decides which
 * one it uses.
 */
package app.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;

import cn.soldalix.architecture.comm.adapter.BaseMultiItemFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryListResp3;
import cn.soldalix.groups.logic.transport.data.CategoryNode;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择工作类型
 */
@FragmentName("WorkTypeFragment")
public class WorkTypeFragment extends BaseMultiItemFragment<CategoryNode> implements BaseQuickAdapter.OnItemClickListener{

    private CategoryRequest loader;

    private String groupId;

    @Override
    protected void handleResponse(Response response) {
        // Only request 1347 is handled here. Request 81921 is dropped, and every other id goes to
        // the superclass.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            default:
                super.handleResponse(response);
                break;
            case 81921:
                break;
            case 1347:
                CategoryListResp3 categoryListResp = (CategoryListResp3) response.getData();
                // A missing body or any code other than 1 shows the error and leaves the current
                // list as it is.
                if (categoryListResp == null || categoryListResp.getCode() != 1) {
                    showResponseError(response);
                    return;
                }
                List<CategoryNode> nodes = categoryListResp.getCategoryList();
                // Example: A with children a1 and a2, then B without children, becomes A, a1, a2,
                // B. a1 and a2 get A's name as parentName, which WorkDynamicFragment later sends
                // as the parent category name.
                List<CategoryNode> categories = new ArrayList<>();
                if (Utility.isCollectionNotEmpty(nodes)){
                    for (CategoryNode node : nodes){
                        categories.add(node);
                        List<CategoryNode> childNodes = node.getChilds();
                        if (Utility.isCollectionNotEmpty(childNodes)){
                            for (CategoryNode n : childNodes){
                                n.setParentName(node.getName());
                                categories.add(n);
                            }
                        }
                    }
                }
                // A null or empty category list still replaces the rows, leaving the list empty.
                multiItemAdapter.setNewData(categories);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (loader == null) {
            loader = new CategoryRequest(getAppContext());
        }
        // Sends groupId as read in onCreate, which is null when no arguments were given.
        loader.queryWorkType(groupId, createWeakResponseListener());
        multiItemAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg == null) {
            return;
        }
        groupId = arg.getString("group_id");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Taps on type-0 rows do nothing; only type-1 items become the result.
        int type = adapter.getItemViewType(position);
        if (1 == type) {
            setResultObject((CategoryNode) adapter.getItem(position));
        }
    }

    @Override
    protected void registerItemTypes(SparseArray layouts) {
        super.registerItemTypes(layouts);
        layouts.put(0, R.layout.list_section_item);
        layouts.put(1, R.layout.pref_item);
    }

    @Override
    public void convertItem(BaseViewHolder helper, CategoryNode item) {
        super.convertItem(helper, item);
        int type = item.getItemType();
        switch (type) {
            case 0:
                helper.setText(R.id.section_title, item.getName());
                break;
            case 1:
                helper.setText(R.id.key, item.getName());
                break;
            default:
                break;
        }
    }

    /**
     * group_id is the key that onCreate reads back.
     */
    public static Intent newIntent(Context context, String groupId){
        Intent intent = NormalActivity.createIntent(context, WorkTypeFragment.class);
        intent.putExtra("group_id", groupId);
        return intent;
    }
}
