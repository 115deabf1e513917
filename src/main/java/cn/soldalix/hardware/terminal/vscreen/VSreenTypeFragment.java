/*
 * Lists the screen categories passed in and returns the tapped one to the caller. startForResult
 * puts the list into a Bundle under "data", where mCategories picks it up. onViewCreated hands the
 * list to the SimpleAdapterFragment base, which calls bindItem for each row and onItemClick on a
 * tap. The tapped category goes back in a new intent under the same "data" key, and the screen
 * finishes.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VScreenSpacesResp;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;

/**
 * 选择屏幕类型
 * <p>
 * Picks one of the screen categories handed in; the pick goes back under "data".
 */
@FragmentName("VSreenTypeFragment")
public class VSreenTypeFragment extends SimpleAdapterFragment<VScreenSpacesResp.Category> {

    @SimpleAutowire("data")
    private ArrayList<VScreenSpacesResp.Category> mCategories;

    public static void startForResult(Fragment fragment, int requestCode, ArrayList<VScreenSpacesResp.Category> categories) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), VSreenTypeFragment.class);
        Bundle extras = new Bundle();
        AutowireUtils.putValueToBundle(extras, categories, "data");
        intent.putExtras(extras);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getItemLayoutId() {
        // Each row of this layout has a title view, which bindItem fills.
        return R.layout.hw_simple_text_item;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.smart_terminal_info_place_type);
        // A null list (the categories had not arrived yet) shows the empty view.
        setData(mCategories);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, VScreenSpacesResp.Category item) {
        // A category with no name shows an empty row.
        holder.setText(R.id.title, StringUtils.nullToEmpty(item.getName()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter's item is cast back to Category. The caller reads it under "data", the same
        // key the list came in under.
        VScreenSpacesResp.Category category = (VScreenSpacesResp.Category) adapter.getItem(position);
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        AutowireUtils.putValueToBundle(extras, category, "data");
        intent.putExtras(extras);
        finishWithResult(intent);
    }
}
