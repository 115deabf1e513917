/*
 * Multi-select version of the shared user picker. newIntent always turns on selectAll before
 * building the intent. Each row tap flips that row's selection and keeps the base class's selected
 * set in step through addSelected and removeSelected. onConfirm then sends the whole set back as
 * JSON together with the name-mode flag. The check-mark title button is given this fragment as its
 * listener.
 */
package cn.soldalix.groups.ui.userselect.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.userselect.base.BaseUserSelectFragment;
import cn.soldalix.groups.ui.userselect.base.UserSelectFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 选择用户
 * 多选
 */
@FragmentName("MultipleSelectUserFragment")
public class MultipleSelectUserFragment extends UserSelectFragment {

    /**
     * Changes the option object passed in, so the caller's instance also has selectAll set to true
     * afterwards.
     */
    public static Intent newIntent(Context context, UserSelectOption option) {
        option.selectAll = true;
        return UserSelectOption.newIntent(context, option, MultipleSelectUserFragment.class);

    }

    @Override
    protected void onConfirm(View v, int position) {
        Intent intent = new Intent();
        // The selected set is turned into JSON with Gson. "select_all" carries
        // isNameModeEnabled(), not option.selectAll.
        intent.putExtra("json", JsonUtils.getGson().toJson(selectedSet));
        intent.putExtra("select_all", isNameModeEnabled());
        finishWithResult(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    public void onBindItem(GroupRelationInfo o, BaseUserSelectFragment f
            , int position) {

        // Toggles the row. For example, a row with isSelect false gives select true, so it is
        // added to the set, flagged, and then broadcast so other views of the same item can
        // update. The set is changed before the flag, and both always end up matching.
        boolean select = !o.isSelect();
        if (select) {
            addSelected(o);
        } else {
            removeSelected(o);
        }
        o.setIsSelect(select);
        broadcastItem(f, o);
    }
}
