/*
 * Shows the options of one approval category, received as JSON, and returns the tapped option as
 * JSON under "text". The category name becomes the title, and each row shows an option's content
 * on at most two lines.
 */
package cn.soldalix.architecture.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

/**
 * - 选择层级
 */

@FragmentName("SelectApprovalChooseFragment")
public class SelectApprovalChooseFragment extends WithKVRecycleViewFragment<CategoryResp.Category> {

    @SimpleAutowire("json")
    String json;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If the JSON yields no category, the list stays empty and the title is left unchanged.
        CategoryResp.Category category = CategoryResp.Category.fromJson(json);
        if (category == null) {
            return;
        }

        // Only the nested options are listed, not the category itself.
        List<CategoryResp.Category> categories = category.options;
        adapter.setNewData(categories);

        setTitleText(category.getName());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        CategoryResp.Category category = (CategoryResp.Category) adapter.getItem(position);
        // selectItem ignores a null item, so a tap with no data behind it returns nothing.
        selectItem(category);
    }

    /**
     * Hands the chosen option back to the caller as JSON under "text".
     */
    private void selectItem(CategoryResp.Category category) {
        if (category != null) {
            finishWithJson(category);
        }
    }

    /**
     * The JSON is the only extra and is injected into the json field.
     */
    public static Intent newIntent(Context context, String json) {
        Intent intent = BaseFragment.createIntent(context, SelectApprovalChooseFragment.class);
        AutowireUtils.injectIntentExtras(intent, SelectApprovalChooseFragment.class, json);
        return intent;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, CategoryResp.Category category) {
        super.bindItem(holder, category);
        holder.setGone(R.id.arrow, false);
        holder.setGone(R.id.value, false);
        holder.setText(R.id.key, category.content);
        TextView textView = (TextView) holder.getView(R.id.key);
        textView.setMaxLines(2);
    }
}
