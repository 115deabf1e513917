/*
 * Lists discover tags as categories in a five-column grid, each shown as an icon and a name.
 * onActivityCreated requests the tags through a new CourseManager, and the request-2847 reply
 * replaces the adapter contents with the returned tags. Tapping a tag opens SelectAllVideoFragment
 * with the tag's name as the category name, its value as the course type and its id as the course
 * id.
 */
package cn.soldalix.oem.ly_fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 *  视频选择项
 */
@FragmentName(value = "SelectVideoCategoryFragment")
public class SelectVideoCategoryFragment extends SimpleAdapterFragment<CategoryResp.Category>{


    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()){
            case 2847:
                CategoryResp resp = (CategoryResp) response.getData();
                // Replaces the whole list on each reply; there is no paging on this screen.
                adapter.setNewData(resp.tags);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(),5);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept only in this local variable; the reply reaches handleResponse through the weak
        // response listener.
        CourseManager courseLoader = new CourseManager(getAppContext());
        courseLoader.requestDiscoverTags(createWeakResponseListener());
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.video_category_item;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

        CategoryResp.Category item = (CategoryResp.Category) adapter.getItem(position);

        // The tag's value becomes course_type, which SelectAllVideoFragment sends as the
        // "category" parameter of its media search.
        startActivity(SelectAllVideoFragment.newIntent(getActivity(),item.getName(),item.getValue(),item.getId()));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.book_task_all_category);

        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
    }
    /**
     * Adds no extras, because the tag list is loaded without any parameters.
     */
    public static Intent newIntent(Context context) {
        return NormalActivityUtil.createFragmentIntent(context, SelectVideoCategoryFragment.class);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, CategoryResp.Category item) {
        super.bindItem(holder, item);
        // The logo goes through the app-icon loader, and a null name is shown as empty text.
        ImageLoader.loadAppIcon(getActivity(),item.getLogo(), (ImageView) holder.getView(R.id.icon));
        holder.setText(R.id.text, StringUtils.emptyIfNull(item.getName()));
    }
}
