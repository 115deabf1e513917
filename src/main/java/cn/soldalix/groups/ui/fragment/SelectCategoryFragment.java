package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * Picks a category of one type (the category list of BaseListFragment2). The title may be given
 * as a string resource id under "title_res_id"; "part_id" names the part of a record that the
 * chosen category fills in. The category picked comes back as its JSON under "text", as its
 * openers (PublishVrClassFragment, PublishSchoolDllFragment, AddCrmContactV1Fragment) read it.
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

    @Override
    protected void finishWithCategories(ArrayList<Category> categories) {
        if (categories.size() != 1) {
            super.finishWithCategories(categories);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("text", JsonUtils.getGson().toJson(categories.get(0)));
        intent.putExtra("json_string", JsonUtils.getGson().toJson(categories));
        if (categories.get(0).getId() != null) {
            intent.putExtra("category_id_long", categories.get(0).getId().longValue());
            intent.putExtra("category_name", categories.get(0).getName());
        }
        finishWithResult(intent);
    }
}
