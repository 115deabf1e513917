package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.utils.FragmentName;

/**
 * Picks a category of one type (the category list of BaseListFragment2). The title may be given
 * as a string resource id under "title_res_id"; "part_id" names the part of a record that the
 * chosen category fills in.
 */
@FragmentName("SelectCategoryFragment")
public class SelectCategoryFragment extends BaseListFragment2 {

    /** Title resource id from the arguments, -1 when none was given. */
    protected int exitView = -1;
    private String partId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            exitView = args.getInt("title_res_id", -1);
            partId = args.getString("part_id");
        }
    }

    protected String getPartId() {
        return partId;
    }
}
