/*
 * Builds a storage message for a group, sent as message type 1. The user first picks fixed (1) or
 * consumable (2) assets from an options dialog, then adds goods through
 * CreateStorageGoodsFragment, and each result becomes a row in storageContainer and an entry in
 * itemsByCategory. The map is what buildMessage serializes, while the rows only display it. Each
 * row carries three things: its item JSON as its plain tag, its key and value TextViews under
 * R.id.key and R.id.value, and its 1-based position under R.id.custom_item. The edit callback uses
 * that position to find the row again, so positions are rewritten after every removal.
 */
package cn.soldalix.architecture.assets_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AssetBorrowInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@FragmentName("PublishAssetsStorageFragment")
public class PublishAssetsStorageFragment extends PublishMessageFragment {


    /**
     * 固定资产
     */
    public int fixType = 1;
    /**
     * 消耗资产
     */
    public int costType = 2;

    /**
     * Text from the "category_type" extra, used only to fill the title format in onViewCreated.
     */
    private String categoryType;

    /**
     * 当前选中的 资产类型
     */
    private int assetsType;
    /**
     * 1-based position of the row whose edit screen is open, copied from that row's
     * R.id.custom_item tag at click time; the edit callback subtracts one to get the child index,
     * so it is only correct while rows stay numbered from 1 in order.
     */
    private int clickedItemIndex;

    private TextView assetsTypeText;
    /**
     * Created on the first tap of the type row and released in onDestroyView, so a recreated view
     * builds a new one.
     */
    private OptionsDialog typePicker;
    /**
     * Holds the item rows in insertion order; child i carries position tag i + 1.
     */
    private LinearLayout storageContainer;

    /**
     * Keyed by categoryId, so a second item of the same category replaces the first rather than
     * adding another entry.
     */
    private Map<Long, AssetBorrowInfo> itemsByCategory = new HashMap<>();

    /**
     * Returns null when no asset type is chosen (assetsType is still 0) or the map holds no items.
     * Otherwise it fills the base message with type 1 and a JSON body whose applys list holds one
     * entry per map value.
     */
    @Override
    protected Message buildMessage(boolean next) {

        if (assetsType == 0) {
            showMessage(getFormattedString(R.string.hint_input_what, R.string.assets_type));
            return null;
        }
        if (Utility.isMapEmpty(itemsByCategory)) {
            showToastText(R.string.hint_add_assets);
            return null;
        }
        Message message = super.buildMessage(next);
        message.setMsgType(String.valueOf(1));

        // Names are cleared on copies of the map's entries, so they are null in the JSON while the
        // map keeps them for any row rebuilt afterwards.
        Collection<AssetBorrowInfo> items = itemsByCategory.values();
        // Only the wrapper's applys list is set here; the items travel inside it.
        AssetBorrowInfo assetBorrowInfo = new AssetBorrowInfo();
        assetBorrowInfo.applys = new ArrayList<>();
        for (AssetBorrowInfo storageItem : items) {
            AssetBorrowInfo copy = JsonUtils.getGson().fromJson(JsonUtils.getGson().toJson(storageItem), AssetBorrowInfo.class);
            copy.categoryName = null;
            copy.pName = null;
            assetBorrowInfo.applys.add(copy);
        }
        String json = JsonUtils.getGson().toJson(assetBorrowInfo);
        message.setMsgJson(json);
        return message;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.assets_storage_layout;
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
        // onCreate runs before onViewCreated, so categoryType is already read when the title is
        // formatted.
        UIAction.setTitleText(this, String.format(getString(R.string.add_option_fmt), categoryType));
        // The type row and the add row both use this fragment as their click listener, so their
        // taps arrive in onClick under their layout ids.
        assetsTypeText = UIAction.setOptionalItem(view, R.id.assets_type_layout, R.string.teacher_leave_type_title, this, false);
        storageContainer = (LinearLayout) view.findViewById(R.id.storage_container_layout);
        UIAction.setItemValueRightAlignedClickable(view, R.id.add_item_layout, R.string.add, this);

        editText.setHint(R.string.input_content_please);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Group fields come from GroupSession; only category_type is read from the arguments that
        // newIntent fills. The same messageType string is set by each of the asset publish
        // fragments.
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
        if (R.id.add_item_layout == id) {
            // Rows can only be added once a type is chosen, because the add screen is told whether
            // the asset is fixed and the row text depends on the type.
            if (assetsType == 0) {
                showMessage(getFormattedString(R.string.please_select_fmt, R.string.teacher_leave_type_title));
                return;
            }
            // Opens the goods screen with no existing item JSON and false for the flag that the
            // edit branch passes as true, plus whether the current type is fixed.
            startActivityWithCallback(CreateStorageGoodsFragment.newIntent(getActivity(), null,
                    false, assetsType == fixType), 0x6000, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int responseCode, Intent dataIntent) {
                    String json = dataIntent.getStringExtra("text");
                    // An empty result leaves the rows and the map unchanged.
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    AssetBorrowInfo info = JsonUtils.getGson().fromJson(json, AssetBorrowInfo.class);
                    // A result whose category is already listed replaces that row. The old row is
                    // removed and the rest renumbered, then the new row is appended at the end, so
                    // its position changes: with rows A(1), B(2), C(3), re-adding B's category
                    // gives A(1), C(2), B(3).
                    if (itemsByCategory.containsKey(info.categoryId)) {
                        removeStorageRow(info.categoryId);
                    }
                    View view = addStorageItem(info);
                    // The raw returned JSON becomes the row tag, which removeStorageRow and the
                    // edit screen later read.
                    view.setTag(json);
                }
            });


        } else if (R.id.custom_item == id) {

            // Saved in a field because the row is only looked up again when the result comes back.
            clickedItemIndex = (int) v.getTag(R.id.custom_item);
            // Passes the row's item JSON and true to open the same goods screen for editing an
            // existing item.
            startActivityWithCallback(CreateStorageGoodsFragment.newIntent(getActivity(), (String) v.getTag(),
                    true, assetsType == fixType), 4108, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int responseCode, Intent dataIntent) {
                    boolean isDelete = dataIntent.getBooleanExtra("IS_DELETED", false);
                    // Position 1 is child 0.
                    View itemView = storageContainer.getChildAt(clickedItemIndex - 1);
                    // A delete removes the row, renumbers the rows after it and drops the map
                    // entry under the returned "category_id", whose default is 0 when that extra
                    // is absent.
                    if (isDelete) {
                        storageContainer.removeView(itemView);
                        renumberStorageRows();
                        itemsByCategory.remove(dataIntent.getLongExtra("category_id", 0));
                        return;
                    }
                    String json = dataIntent.getStringExtra("text");
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    AssetBorrowInfo info = JsonUtils.getGson().fromJson(json, AssetBorrowInfo.class);
                    // An edit updates the row in place: its tag and map entry take the edited
                    // item, and the key and value texts are rebuilt the same way addStorageItem
                    // builds them.
                    itemView.setTag(json);
                    itemsByCategory.put(info.categoryId, info);
                    TextView key = (TextView) itemView.getTag(R.id.key);
                    StrBuilder.Builder builder = StrBuilder.newBuilder();
                    builder.appendAll(info.pName, "\n", info.categoryName);
                    key.setText(builder.build());
                    if (assetsType == fixType) {
                        TextView valueView = (TextView) itemView.getTag(R.id.value);
                        StrBuilder.Builder builder2 = StrBuilder.newBuilder();
                        builder2.appendAll(info.modelName, "\n", info.serialNumber);
                        valueView.setText(builder2.build());
                    } else {
                        TextView valueView = (TextView) itemView.getTag(R.id.value);
                        valueView.setText(String.valueOf(info.applyAmount));
                    }

                }
            });
        } else if (R.id.assets_type_layout == id) {
            // The dialog and its listener are built once per view; later taps only show it again.
            if (typePicker == null) {
                typePicker = new OptionsDialog(getActivity());
                typePicker.addItem(fixType, R.string.type_fix);
                typePicker.addItem(costType, R.string.type_cost);
                typePicker.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                        assetsTypeText.setText(item.getText());
                        // Choosing a type rebuilds the list. All rows are removed, then rows are
                        // added back only for map entries whose asseType string equals the new
                        // type; for example, type 2 brings back entries with asseType "2".
                        assetsType = item.getId();
                        Collection<AssetBorrowInfo> items = itemsByCategory.values();
                        // With an empty map, nothing is removed or rebuilt.
                        if (Utility.isCollectionNotEmpty(items)) {
                            storageContainer.removeAllViews();
                            String selectedType = String.valueOf(assetsType);
                            for (AssetBorrowInfo storageItem : items) {
                                if (selectedType.equals(storageItem.asseType)) {
                                    View view = addStorageItem(storageItem);
                                    // addStorageItem puts the entry back under the same key, so
                                    // the map size is unchanged; the row tag gets freshly
                                    // serialized JSON of the entry.
                                    view.setTag(JsonUtils.getGson().toJson(storageItem));

                                }
                            }
                        }
                    }
                });

            }
            typePicker.show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the items and dropping the reference makes the next tap after the view is
        // recreated build a new dialog.
        if (typePicker != null) {
            typePicker.clearItems();
            typePicker = null;
        }
    }

    /**
     * The type string passed here becomes the "category_type" extra, which onCreate reads and the
     * title shows.
     */
    public static Intent newIntent(Context context, String type) {
        return NormalActivityUtil.createFragmentIntent(context, PublishAssetsStorageFragment.class).
                putExtra("category_type", type);
    }

    /**
     * Inflates one row for item, appends it to storageContainer and records item in the map under
     * its categoryId. The row id is set to R.id.custom_item so its taps reach the edit branch of
     * onClick. The value shows model name and serial number on two lines for fixed assets, or the
     * amount otherwise. The position tag is the child count before adding plus one, so with three
     * rows shown the new row gets 4. Callers set the row's plain tag to the item JSON afterwards.
     */
    public View addStorageItem(AssetBorrowInfo item) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.pref_item_a, storageContainer, false);
        view.setId(R.id.custom_item);
        view.setOnClickListener(this);
        TextView keyText = (TextView) view.findViewById(R.id.key);
        StrBuilder.Builder builder = StrBuilder.newBuilder();
        builder.appendAll(item.pName, "\n", item.categoryName);
        keyText.setText(builder.build());

        TextView value = (TextView) view.findViewById(R.id.value);
        // Needed so the two-line model and serial text is not cut to one line.
        value.setSingleLine(false);
        if (assetsType == fixType) {
            StrBuilder.Builder builder2 = StrBuilder.newBuilder();
            builder2.appendAll(item.modelName, "\n", item.serialNumber);

            value.setText(builder2.build());
        } else {
            value.setText(String.valueOf(item.applyAmount));

        }

        // Storing the TextViews as tags lets the edit callback rewrite them without looking them
        // up again.
        view.setTag(R.id.key, keyText);
        view.setTag(R.id.value, value);
        view.setTag(R.id.custom_item, storageContainer.getChildCount() + 1);
        // insert into main view
        storageContainer.addView(view);
        itemsByCategory.put(item.categoryId, item);
        return view;
    }

    /**
     * Finds the first row whose JSON tag parses to categoryId, removes it and renumbers the rest;
     * returning at once avoids walking indices that shift after the removal. Every row must carry
     * its item JSON as its plain tag.
     */
    private void removeStorageRow(Long categoryId) {
        for (int i = 0; i < storageContainer.getChildCount(); i++) {
            View row = storageContainer.getChildAt(i);
            AssetBorrowInfo rowInfo = JsonUtils.getGson().fromJson((String) row.getTag(), AssetBorrowInfo.class);
            if (categoryId.equals(rowInfo.categoryId)) {
                storageContainer.removeView(row);
                renumberStorageRows();
                return;
            }
        }
    }

    /**
     * Rewrites each row's position tag as child index + 1 so that clickedItemIndex - 1 maps back
     * to the right child; after the second of three rows is removed, the former third row becomes
     * 2.
     */
    private void renumberStorageRows() {
        for (int i = 0; i < storageContainer.getChildCount(); i++) {
            storageContainer.getChildAt(i).setTag(R.id.custom_item, i + 1);
        }
    }
}
