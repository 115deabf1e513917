package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.utils.FragmentName;

/**
 * Picks symptoms: the categories of type "category_type" (17) of a group, several at once when
 * "select_mode" is 2 (SelectSymptom.createIntent). The chosen ones return as for every category
 * picker, a JSON list under "json_string".
 */
@FragmentName("SelectSymptomFragment")
public class SelectSymptomFragment extends CategoryPickerFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("category_type")) {
                categoryType = args.getString("category_type");
            }
            if (args.containsKey("select_mode")) {
                selectType = args.getInt("select_mode", 0) == 2 ? 1 : 0;
            }
        }
    }
}
