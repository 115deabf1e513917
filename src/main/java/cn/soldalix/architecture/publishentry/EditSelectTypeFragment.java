/*
 * Lets the user pick one input format for an entry option from five fixed type keys shown as a
 * checkbox list, and returns the edited EnterOptionData to the caller. onCreate reads the option
 * from the "data" argument and seeds selectedType, falling back to "textArea", and
 * selectedOptions. bindItem draws each row's checkbox from selectedType, and onCheckedChanged
 * updates that value and redraws the list. For the two choice types, tapping the value view opens
 * an option editor with request code 200, and the right title button writes the type into the
 * option and finishes with it under "data".
 */
package cn.soldalix.architecture.publishentry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.EnterOptionData;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

@FragmentName("EditSelectTypeFragment")
public class EditSelectTypeFragment extends SimpleAdapterFragment<String> implements CompoundButton.OnCheckedChangeListener {

    public String selectedType;
    public ArrayList<String> selectedOptions;
    private EnterOptionData option;
    /**
     * The order here is the row order of the list; each entry is a type key that
     * EnterOptionData.getTypeName turns into its label.
     */
    public ArrayList<String> typeList = new ArrayList<>(5);

    public EditSelectTypeFragment() {
        typeList.add("textArea");
        typeList.add("date");
        typeList.add("imageArea");
        typeList.add("select");
        typeList.add("multi_select");
    }

    @Override
    protected void onRightImageButtonClick(View view, int position) {
        if ("multi_select".equals(selectedType) || "select".equals(selectedType)) {//判断当前你你选择的值是否为空
            // A choice type needs at least one option; a null or empty list shows a toast and
            // keeps the page open without returning a result.
            if (Utility.isCollectionEmpty(selectedOptions)) {
                int r = R.string.at_least_have_a_option;
                showToastText(r);
                return;
            }
        }
        // Only the type is written here; the options were already copied into the option by
        // onActivityResult.
        option.type = selectedType;
        Intent data = new Intent();
        data.putExtra("data", option);
        finishWithResult(data);
    }

    public boolean suppressCheck;//绑定条目时屏蔽刷新

    @Override
    public void bindItem(BaseRVHolderWrapper holder, String item) {
        super.bindItem(holder, item);

        holder.setTag(R.id.checkbox, item);
        holder.setOnCheckedChangeListener(R.id.checkbox, this);

        // setChecked fires onCheckedChanged, so the flag stops that callback from calling
        // notifyDataSetChanged while the adapter is binding; unchecking a row leaves selectedType
        // as it was, because only a checked state writes it.
        suppressCheck = true;
        holder.setChecked(R.id.checkbox, item.equals(selectedType));
        suppressCheck = false;

        holder.setText(com.huawei.hms.R.id.text, EnterOptionData.getTypeName(getActivity(), item));

        // The arrow and the "click to add" hint appear only on the select and multi_select rows,
        // which are the only rows whose value click opens the option editor.
        holder.setVisible(R.id.arrow, isMultiType(item));

        holder.setText(R.id.value, isMultiType(item) ? getString(R.string.click_add_message) : "");
        holder.addOnClickListener(R.id.value);
    }

    /**
     * 判断是否为多行数据(目前单选和多选)
     */
    public boolean isMultiType(String item) {
        return "multi_select".equals(item) || "select".equals(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter.setNewData(typeList);
        showTitle(R.string.input_format);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 200: {//返回选项列表
                // The returned list is assigned to both selectedOptions and option.options, so the
                // confirm button returns the same list the next editor call will start from.
                selectedOptions = data.getStringArrayListExtra("datas");
                option.options = selectedOptions;
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking a box makes its row tag the selected type, and the full redraw then unchecks
        // the previously selected row, so only one box stays checked.
        if (isChecked) {
            selectedType = (String) buttonView.getTag();
        }
        if (!suppressCheck)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "data" argument must hold an EnterOptionData, because the next line reads from it.
        option = getArguments().getParcelable("data");
        selectedOptions = option.options;
        selectedType = option.type;
        if (StringUtils.isEmpty(selectedType)) {
            selectedType = "textArea";
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemChildClick(adapter, view, position);

        String type = this.adapter.getItem(position);
        if (isMultiType(type)) {
            // The editor gets the current options and the type's display name; its result comes
            // back to onActivityResult under request code 200.
            startActivityForResult(PublishAssetsTransferFragment.updateLinkChatButton(getActivity(), selectedOptions, EnterOptionData.getTypeName(getActivity(), type)), 200);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
    }

    public static Intent createIntent(Context context, EnterOptionData enterOptionData) {
        Intent intent = BaseFragment.createIntent(context, EditSelectTypeFragment.class);
        intent.putExtra("data", enterOptionData);
        return intent;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_select_enter_message;
    }
}
