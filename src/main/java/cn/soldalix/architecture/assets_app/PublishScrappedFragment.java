/*
 * Builds a scrapping request, sent as message type 5 with one apply entry per selected inventory
 * item. The user first picks fixed (1) or consumable (2) from an options dialog, then opens
 * SelectScappedAssetsTypeFragment to choose items of that type. Selections are kept per type in
 * scrappedItemsByType, and scrappedItems points at the current type's list, so switching type
 * brings back the earlier choice for that type. buildMessage reads selectedType and scrappedItems,
 * and a type must be chosen before items can be picked.
 */
package cn.soldalix.architecture.assets_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AssetBorrowInfo;
import cn.soldalix.groups.logic.transport.data.AssetModelResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("PublishScrappedFragment")
public class PublishScrappedFragment extends PublishMessageFragment {

    /**
     * Text from the "category_type" extra, used only for the title.
     */
    private String categoryType;


    /**
     * 固定资产
     */
    public int fixType = 1;
    /**
     * 消耗资产
     */
    public int costType = 2;

    /**
     * 0 until a type is picked in the dialog; after that it holds fixType or costType.
     */
    private int selectedType;

    private TextView typeText;
    /**
     * Shows how many items are selected for the current type, or is cleared when that type has
     * none.
     */
    private TextView itemCountText;
    private OptionsDialog typePicker;

    /**
     * Keys are the type ids set by the dialog, and an entry is written only when the item picker
     * returns a list for the current type.
     */
    private Map<Integer, List<AssetModelResp.AssetModel.AssetInventory>> scrappedItemsByType
            = new HashMap<>(2);

    /**
     * Either the map's list for selectedType or null when that type has no selection yet.
     */
    private List<AssetModelResp.AssetModel.AssetInventory> scrappedItems;

    /**
     * Returns null when no type is chosen or when validateInputRes flags the current list.
     * Otherwise each item becomes an entry carrying its inventory id, category, sender, group and
     * asset type.
     */
    @Override
    protected Message buildMessage(boolean next) {

        if (selectedType == 0) {
            showMessage(getFormattedString(R.string.hint_input_what, R.string.teacher_leave_type_title));
            return null;
        }
        if (validateInputRes(scrappedItems, 1, R.string.srapped_type)) {
            return null;
        }
        Message message = super.buildMessage(next);
        message.setMsgType(String.valueOf(5));
        AssetBorrowInfo assetBorrowInfo = new AssetBorrowInfo();
        assetBorrowInfo.applys = new ArrayList<>();
        // Same as selectedType == 1, the fixed type.
        boolean fix = "1".equals(String.valueOf(selectedType));
        for (AssetModelResp.AssetModel.AssetInventory item : scrappedItems) {
            AssetBorrowInfo info = new AssetBorrowInfo();
            info.asseType = String.valueOf(selectedType);
            info.inventoryId = item.id;
            info.fromUserId = getCurrentUserId();
            info.groupId = groupNumber;
            info.type = "5";
            info.categoryId = item.categoryId;
            // Fixed assets count one unit per inventory entry and also send model name and serial
            // number, while consumables send the item's count. For example, type 1 with two items
            // gives two entries of amount 1, and type 2 with one item of count 5 gives one entry
            // of amount 5.
            info.applyAmount = fix ? 1 : item.count;//申请或者退库数量
            if (fix) {
                info.modelName = item.modelName;
                info.serialNumber = item.serialNumber;
            }
            assetBorrowInfo.applys.add(info);
        }
        String json = JsonUtils.getGson().toJson(assetBorrowInfo);
        message.setMsgJson(json);

        return message;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.assets_scrapped_layout;
    }


    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean allowEmptySend() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, String.format(getString(R.string.add_option_fmt), categoryType));
        typeText = UIAction.setOptionalItem(view, R.id.scrapped_type_item, R.string.teacher_leave_type_title, this, false);
        // The item row uses id assets_type_layout, so its taps reach the item-picking branch of
        // onClick.
        itemCountText = UIAction.setOptionalItem(view, R.id.assets_type_layout, R.string.srapped_type, this, false);

        editText.setHint(R.string.input_content_please);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupId = GroupSession.getGroupId2();
        groupType = GroupSession.getGroupType();
        groupName = GroupSession.getGroupName();
        groupNumber = GroupSession.getGroupNumber();
        messageType = "130501";
        categoryType = args.getString("category_type");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.scrapped_type_item == id) {
            if (typePicker == null) {
                typePicker = new OptionsDialog(getActivity());
                typePicker.addItem(fixType, R.string.type_fix);
                typePicker.addItem(costType, R.string.type_cost);
                typePicker.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                        typeText.setText(item.getText());
                        // Switching type points scrappedItems at that type's saved list and
                        // refreshes the count; a type with no saved list clears the count text.
                        selectedType = item.getId();
                        scrappedItems = scrappedItemsByType.get(selectedType);
                        itemCountText.setText(Utility.isCollectionEmpty(scrappedItems) ? null :
                                getString(R.string.grow_record_item_fmt, scrappedItems.size()));
                    }
                });
            }
            typePicker.show();
        } else if (R.id.assets_type_layout == id) {
            // Items can only be picked after a type is chosen, since the picker is given the type.
            if (selectedType == 0) {
                showMessage(getFormattedString(R.string.please_select_fmt, R.string.teacher_leave_type_title));
                return;
            }

            List<AssetModelResp.AssetModel.AssetInventory> items = scrappedItemsByType.get(selectedType);
            // The type's current selection goes to the picker as JSON so it can be shown again, or
            // null when there is none.
            String json = Utility.isCollectionNotEmpty(items) ? JsonUtils.getGson().toJson(items) : null;

            startActivityWithCallback(SelectScappedAssetsTypeFragment.newIntent(getActivity(), json,
                    String.valueOf(selectedType)), 36866, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int responseCode, Intent data) {
                    String json = data.getStringExtra("text");
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    // The returned list replaces the selection for the current type, so
                    // scrappedItems and the map entry are the same list object.
                    scrappedItems = Utility.fromJsonList(json, AssetModelResp.AssetModel.AssetInventory.class);
                    scrappedItemsByType.put(selectedType, scrappedItems);
                    itemCountText.setText(getString(R.string.grow_record_item_fmt, scrappedItems.size()));
                }
            });
        } else {
            super.onClick(v);
        }


    }

    /**
     * The type string becomes the "category_type" extra that onCreate reads for the title.
     */
    public static Intent newIntent(Context context, String type) {
        return NormalActivityUtil.createFragmentIntent(context, PublishScrappedFragment.class).
                putExtra("category_type", type);
    }
}
