/*
 * Shows the asset-operation entries and opens a publish screen for the one tapped.
 * onActivityCreated requests the categories, and a 1280 reply with code 1 stores them and asks for
 * the depot managers. The 365 reply then drops entries "1" and "5" unless the current user is a
 * depot manager or a group manager, and gives the list to the adapter. Tapping an entry maps its
 * value "1" to "5" to one of five publish screens and starts it. When that screen returns, this
 * one broadcasts a refresh and closes itself.
 */
package cn.soldalix.architecture.assets_app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Iterator;
import java.util.List;

@FragmentName("AssetsAppEntryFragment")
public class AssetsAppEntryFragment extends WithKVRecycleViewFragment<CategoryResp.Category> {

    /**
     * Set only by a 1280 response with code 1, and null before that. The managers (365) are asked
     * for once it is set; their handler filters and shows it.
     */
    private List<CategoryResp.Category> categories;

    // 移除值为"1"和"5"的入口
    private void removeHiddenCategories(List<CategoryResp.Category> categories) {
        // Removing through the iterator shrinks the list in place while walking it, so the
        // filtered list is the one the adapter gets later. For example, values 1,2,3,4,5 become
        // 2,3,4.
        Iterator<CategoryResp.Category> it = categories.iterator();
        while (it.hasNext()) {
            CategoryResp.Category cg = it.next();
            String value = cg.getValue();
            if ("1".equals(value) || "5".equals(value)) {
                it.remove();
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // The request id picks the branch, and any id not handled here goes to the base class.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Managers response, asked for once the 1280 response stored the categories it filters.
            case 365:
                GroupResp resp = (GroupResp) response.getData();
                List<GroupRelationInfo> depotManages = resp.depotManages;
                //没有仓库管理员时隐藏这些入口
                if (Utility.isEmpty(depotManages)) {
                    removeHiddenCategories(categories);
                } else {
                    boolean isUserInclude = false;
                    // The scan stops at the first manager whose user id equals the current user's.
                    // Calling equals on the current id means a manager without an id simply does
                    // not match.
                    for (GroupRelationInfo rm : depotManages) {
                        if (getCurrentUserId().equals(rm.getUserId())) {
                            isUserInclude = true;
                            break;
                        }
                    }
                    //当前用户既不是仓库管理员也不是管理员时隐藏
                    boolean refresh = false;
                    // refresh ends up true only when the user is neither a depot manager nor a
                    // group manager. A depot manager keeps all entries, as does a group manager
                    // who is not a depot manager.
                    if (!isUserInclude) {
                        refresh = !GroupSession.isManager();
                    }
                    if (!isUserInclude && refresh) {
                        removeHiddenCategories(categories);
                    }
                }
                // The adapter is only given a list that has entries, so an empty or missing list
                // leaves it as it was.
                if (Utility.isNotEmpty(categories)) {
                    adapter.setNewData(categories);
                }
                break;
            case 1280:
                CategoryResp categoryResp = (CategoryResp) response.getData();
                // A null reply or any code other than 1 leaves categories null, so the managers
                // are never asked for and no entries appear.
                if (categoryResp != null && categoryResp.getCode() == 1) {
                    categories = categoryResp.getCategorys();
                    // The reply to this request is handled by case 365 above, and that case reads
                    // the categories stored on the line before.
                    GroupManager gr = new GroupManager(getAppContext());
                    gr.loadDepotManages(getCurrentUserId(), GroupSession.getGroupNumber(), createWeakResponseListener());
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        CategoryRequest req = new CategoryRequest(getAppContext());
        // The categories first; their response asks for the depot managers (see handleResponse).
        req.loadCategories(getCurrentUserId(), 0L, "252", createWeakResponseListener());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

        // The null check makes a tap on a position with no item do nothing.
        CategoryResp.Category category = (CategoryResp.Category) adapter.getItem(position);
        if (category == null) {
            return;
        }

        Intent intent = null;
        // A value outside "1" to "5" leaves intent null, so the tap opens nothing. The category
        // name goes to each screen for its title.
        switch (category.getValue()) {
            case "1":
                intent = PublishAssetsStorageFragment.newIntent(getActivity(), category.getName());
                break;
            case "2":
                intent = PublishAssetsReturnFragment.createIntent(getActivity(),
                        category.getName());
                break;
            case "3":
                intent = PublishAssetsUseFragment.newIntent(getActivity(), category.getName());
                break;
            case "4":
                intent = PublishAssetsBorrowFragment.createIntent(getActivity(),
                        category.getName());
                break;
            case "5":
                intent = PublishScrappedFragment.newIntent(getActivity(),category.getName());
                break;
        }
        if (intent != null) {
            // The callback ignores both the result code and the data. Any return from the publish
            // screen broadcasts the refresh with 0 and closes this list.
            startActivityWithCallback(intent, 49152, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    MGReceiver.sendIntBroadcast("action_refrsh", 0);
                    finishSelf();
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showTitle(R.string.assets_title);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper wrapper, CategoryResp.Category item) {
        super.bindItem(wrapper, item);
        // Each row shows only the category name, in the key view, after the base binding.
        wrapper.setText(R.id.key, item.getName());
    }
}
