/*
 * Binds course categories into rows with a name, an extension line and a rounded column logo
 * loaded through ImageLoader.
 */
package cn.soldalix.architecture.comm.adapter;

import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;

public class ColumnAdapter extends SimpleAdapter<CategoryResp.Category> {

    public ColumnAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, CategoryResp.Category item) {
        super.convert(helper, item);

        // Name and extension both go through StringUtils.emptyIfNull before being set as text.
        helper.setText(R.id.course_name, StringUtils.emptyIfNull(item.getName()));
        helper.setText(R.id.course_manager, StringUtils.emptyIfNull(item.getExtension()));
        String logo = item.getLogo();
        ImageView iconWrapper = helper.getView(R.id.icon_wrapper);
        // Loaded on each bind with the row's own context, so a recycled row gets the logo of its
        // current item.
        ImageLoader.loadColumnIconRounded(helper.itemView.getContext(), logo, iconWrapper);


    }
}
