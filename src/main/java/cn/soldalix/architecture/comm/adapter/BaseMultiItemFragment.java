/*
 * Base fragment for multi-type lists: it builds one MultiItemAdapter whose view types come from
 * registerItemTypes and whose binding is delegated back to the fragment's convertItem. onCreate
 * allocates the type map. onViewCreated then sets the layout manager, lets the subclass fill the
 * map, builds the adapter from it and attaches the fragment as binding and item-click listener.
 */
package cn.soldalix.architecture.comm.adapter;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.RecyclerViewFragment;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 跟RecyclerViewFragment一样，只是这个类提供了多item的适配器
 * 所哟的从它继承的类都是实现多item显示的时候
 * <p>这个类显示多item自定义列表使用多item回调接口实现</p>
 */
public class BaseMultiItemFragment<T extends MultiItemEntity> extends RecyclerViewFragment implements ImageLoaderHelper<T, BaseViewHolder>, BaseQuickAdapter.OnItemClickListener {


    /**
     * Maps view type to layout id; values must be Integer because the adapter constructor casts
     * them.
     */
    private SparseArray itemTypes;

    protected MultiItemAdapter multiItemAdapter;
    /**
     * 注册item类型
     */
    protected void registerItemTypes(SparseArray itemTypes) {
    }

    /**
     * 需要实现的多类型数据处理方法
     */
    @Override
    public void convertItem(BaseViewHolder helper, T item) {

    }

    /**
     * 创建header并添加到适配器
     */
    public View inflateHeader(@LayoutRes int resId) {
        // Returns null before the recycler view exists; it also needs onViewCreated to have built
        // multiItemAdapter first.
        if (getRecyclerView() == null) {
            return null;
        }
        View view = LayoutInflater.from(getActivity()).inflate(resId, getRecyclerView(), false);
        multiItemAdapter.addHeaderView(view);
        return view;
    }


    protected RecyclerView.Adapter createAdapter() {
        // An existing adapter is reused, so on a second onViewCreated the freshly registered types
        // are not applied to it.
        return multiItemAdapter != null ? multiItemAdapter : new MultiItemAdapter(null);
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.txt_work_type);
        recyclerView.setLayoutManager(createLayoutManager());
        registerItemTypes(itemTypes);
        RecyclerView.Adapter adapter = createAdapter();
        // An override of createAdapter must return a MultiItemAdapter or this cast fails.
        multiItemAdapter = (MultiItemAdapter) adapter;
        // The fragment itself is the listener, so every bind calls its convertItem.
        multiItemAdapter.setListener(this);
        recyclerView.setAdapter(adapter);
        multiItemAdapter.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    public class MultiItemAdapter extends BaseMultiItemQuickAdapter<T, BaseRVHolderWrapper> {

        private ImageLoaderHelper<T, BaseRVHolderWrapper> listener;

        public void setListener(ImageLoaderHelper listener) {
            this.listener = listener;
        }

        public MultiItemAdapter(List<T> data) {
            super(data);
            // Copies each registered type into the adapter at construction; later changes to
            // itemTypes are not picked up.
            for (int i = 0; i < itemTypes.size(); i++) {
                int key = itemTypes.keyAt(i);
                addItemType(key, (Integer) itemTypes.get(key));
            }
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, T item) {
            if (listener != null) {
                listener.convertItem(helper, item);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onViewCreated passes it to registerItemTypes.
        itemTypes = new SparseArray();
    }

}
