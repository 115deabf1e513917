/*
 * Lists work messages through SearchMessageFragment and adds a status filter behind the right
 * title button. The filter has three entries built in onCreate: all (null status), completed ("8")
 * and uncompleted ("4"). onActivityCreated takes the starting status from options and sets the
 * matching subtitle. Picking an entry in the popup updates the subtitle, deletes the locally
 * stored messages, sets or removes "status" in the message query JSON and reloads from the server.
 */
package cn.soldalix.groups.ui.publish;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

@FragmentName("WorkMessageListFragment")
public class WorkMessageListFragment extends SearchMessageFragment {

    /**
     * Current filter, where null means all. It is compared with each category's status so that the
     * current one is left out of the popup.
     */
    private String status = null;
    /**
     * Created the first time it is shown and dropped in onDestroyView.
     */
    private OptionsDialog statusPopup;
    private List<CategoryResp.Category> categories;

    // 状态筛选项: 全部、已完成、未完成
    private void initCategories() {
        categories = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            CategoryResp.Category category = new CategoryResp.Category();
            // Ids run 1 to 3 in list order, and the popup uses the status rather than the id.
            category.setId(i + 1L);
            if (i == 0) {
                category.setName(getString(R.string.all));
                category.setStatus(null);
            } else if (i == 1) {
                category.setName(getString(R.string.menu_item_completed));
                category.setStatus("8");
            } else if (i == 2) {
                category.setName(getString(R.string.menu_item_un_completed));
                category.setStatus("4");
            }
            categories.add(category);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCategories();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without options the status stays null and the subtitle is left unset.
        if(options == null){
            return;
        }
        status = options.getStatus();
        // "4" shows the uncompleted subtitle and "8" the completed one. Any other status shows "all".
        if(status != null && status.equals("4")) {
            UIAction.setSubTitleText(this, getString(R.string.menu_item_un_completed));
        } else if (status != null && status.equals("8")) {
            UIAction.setSubTitleText(this, getString(R.string.menu_item_completed));
        } else {
            UIAction.setSubTitleText(this, getString(R.string.all));
        }
    }

    /**
     * 设置右侧更多按钮.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_more, this);
    }

    @Override
    protected void setupEmptyView(View view) {
        if (view == null) {
            return;
        }
        UIAction.setEmptyText(view, R.string.empty_list);
    }

    @Override
    protected void updateEmptyView(ArrayList<GroupMessage> mMessages, View empty) {
        // Exactly one of listView and the empty view is shown. A null empty view leaves only the
        // list toggled.
        if (mMessages == null || mMessages.isEmpty()) {
            ViewUtil.setGone(listView);

            if (empty != null) {
                ViewUtil.showIfHidden(empty);
            }
        } else {
            ViewUtil.showIfHidden(listView);
            if (empty != null) {
                ViewUtil.setGone(empty);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any other click goes to the base class.
        if (id == R.id.title_right_img_btn) {
            showStatusPopup();
            return;
        }
        super.onClick(v);
    }

    private void showStatusPopup() {
        if (categories == null || categories.isEmpty()) {
            return;
        }
        // A second tap while the popup is open does nothing.
        if (statusPopup != null && statusPopup.isShowing()) {
            return;
        }
        if (statusPopup == null) {
            statusPopup = new OptionsDialog(getActivity());
            // The listener is attached only when the dialog is created, so it stays in place when
            // the item list is rebuilt later.
            statusPopup.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                    CategoryResp.Category category = (CategoryResp.Category) item.getTag();
                    if (category == null) {
                        return;
                    }
                    status = category.getStatus();
                    UIAction.setSubTitleText(WorkMessageListFragment.this, StringUtils.nullToEmpty(category.getName()));
                    //清空本地
                    getActivity().getContentResolver().delete(getMessageUri(), null, null);
                    JsonObject reqJsonObject = message.getQueryJson();
                    // An empty status, as for "all", removes the key so that the query is not
                    // filtered by status.
                    if (StringUtils.isEmpty(status)) {
                        reqJsonObject.remove("status");
                    } else {
                        reqJsonObject.addProperty("status", status);
                    }
                    loadDataFromServer();
                }
            });
        }
        // Items are rebuilt on every show so that the current status is left out. Example: with
        // status "8", the popup offers all and uncompleted as items 0 and 1.
        statusPopup.recycleItems();
        int i = 0;
        for (CategoryResp.Category category : categories) {
            if (StringUtils.isEqual(category.getStatus(), status)) {
                continue;
            }
            statusPopup.addItem(i++, category.getName(), category);
        }
        statusPopup.show();
    }

    @Override
    protected int getMessageListType() {
        return 9;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (statusPopup != null) {
            // Dismissing before dropping the reference leaves no dialog open after the view is
            // gone. Nulling it makes the next showStatusPopup build a new dialog with its
            // listener.
            if (statusPopup.isShowing()) {
                statusPopup.dismiss();
            }
            statusPopup.clearItems();
            statusPopup = null;
        }
    }
}
