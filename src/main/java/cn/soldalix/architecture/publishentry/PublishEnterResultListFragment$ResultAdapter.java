/*
 * Binds result sections to two row layouts: a data row shows the linked item's name in the key
 * view, and a header row shows its section title centred, with null text shown as empty.
 */
package cn.soldalix.architecture.publishentry;

import android.view.Gravity;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;

public class PublishEnterResultListFragment$ResultAdapter
        extends BaseSectionQuickAdapter<PublishEnterResultListFragment$ResultSection, BaseRVHolderWrapper> {
    @Override
    protected void convert(BaseRVHolderWrapper holder, PublishEnterResultListFragment$ResultSection item) {
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.t.name));
    }

    @Override
    protected void convertHead(BaseRVHolderWrapper holder, PublishEnterResultListFragment$ResultSection item) {
        TextView tv = (TextView) holder.getView(R.id.section_title);
        tv.setGravity(Gravity.CENTER);
        tv.setText(StringUtils.nullToEmpty(item.header));
    }

    protected PublishEnterResultListFragment$ResultAdapter() {
        // The item layout comes first and the header layout second, and the adapter starts with no
        // data.
        super(R.layout.pref_item_a, R.layout.list_section_item_with_text, null);
    }
}
