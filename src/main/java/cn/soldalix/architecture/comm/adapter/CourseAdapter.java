/*
 * Binds categories into key and value rows, where the value is the category's count unless the
 * adapter is set to hide the arrow.
 */
package cn.soldalix.architecture.comm.adapter;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.utils.StringUtils;

public class CourseAdapter extends SimpleAdapter<CategoryResp.Category> {

    private boolean arrowGone;

    public CourseAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, CategoryResp.Category item) {
        super.convert(helper, item);
        // When arrowGone is true the arrow is hidden and the value text is not set during this
        // bind.
        if (arrowGone) {
            helper.setGone(R.id.arrow, arrowGone);
        } else {
            Integer count = item.getCount();
            // A null count shows as "0"; a count of 12 shows as "12".
            helper.setText(R.id.value, StringUtils.emptyIfNull( String.valueOf((count==null) ? 0 : count.intValue())));
        }

        helper.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));


    }

    /**
     * Read during each bind, so a change shows only after the list rebinds.
     */
    public void setArrowGone(boolean arrowGone) {
        this.arrowGone = arrowGone;
    }
}
