/*
 * Shows a two-column grid of greeting card categories for one contact and hands the chosen card on
 * to a confirmation screen. Launch values written by newIntent are read in onCreate, used to build
 * the category request in onActivityCreated, and passed along with the clicked item when the
 * confirmation screen is started. That screen is started for result with request code 1, and an OK
 * result for that code is forwarded unchanged as this screen's own result. Each cell shows the
 * card's logo and either its amount or a free label.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ConfirmSelectGreetingCard;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.ui.view.AdapterOptimizedImageView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@FragmentName("SelectGreetingCardFragment")
public class SelectGreetingCardFragment extends SimpleAdapterFragment<CategoryResp.Category> implements View.OnClickListener  {

    /**
     * Message, contact and group values are only carried through to the confirmation screen;
     * contactName also drives the subtitle.
     */
    private String msgId;
    private String contactId;
    private String contactName;
    /**
     * Sent both as the type entry of the request parameters and as a separate argument to
     * requestCategories.
     */
    private String categoryType;
    private String groupNumber;
    private String parentId;
    private String extensionJson;

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    /**
     * True only for a non-empty contact name, the same condition under which onViewCreated sets
     * the subtitle.
     */
    @Override
    protected boolean hasSubTitle() {
         if (StringUtils.isNotEmpty(contactName)) {
             return true;
         } else {
             return false;
         }
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Only request id 1280 is handled; other responses are not passed to the superclass.
        if (requestId == 1280) {
            CategoryResp categoryResp = (CategoryResp) response.getData();
            // A null body, a code other than 1 or an empty list leaves the adapter unchanged, so
            // the empty view with the custom tip stays visible.
            if (categoryResp != null && categoryResp.getCode() == 1) {
                ArrayList<CategoryResp.Category> cat = categoryResp.getCategorys();
                if (Utility.isCollectionNotEmpty(cat)) {
                    adapter.setNewData(cat);
                }
            }
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two cells per row.
        return new GridLayoutManager(getActivity(), 2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Progress is shown before the asynchronous request; the reply comes back through
        // handleResponse.
        showProgress();
        Map<String, String> categoryParam = new HashMap<>();
        categoryParam.put("parentId", parentId);
        categoryParam.put("type", categoryType);
        // isDefault is sent as the literal string "0". parentId and categoryType are null when no
        // arguments were passed.
        categoryParam.put("isDefault", "0");
        new CategoryRequest(getActivity().getApplicationContext()).requestCategories(categoryParam, getCurrentUserId(), 0L, categoryType, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results delivered after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Request code 1 is the one used in onItemClick, so an OK result from the confirmation
            // screen closes this screen and passes its data up.
            case 1:
                finishWithResult(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments every field stays null: no subtitle is shown and the request is sent
        // with null values.
        if (bundle != null) {
            msgId = bundle.getString("msg_id");
            contactId = bundle.getString("contact_id");
            contactName = bundle.getString("contact_name");
            categoryType = bundle.getString("category_type");
            groupNumber = bundle.getString("group_number");
            parentId = bundle.getString("parent_id");
            extensionJson = bundle.getString("extension_json");
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        CategoryResp.Category item = (CategoryResp.Category) adapter.getItem(position);
        // Items without an id cannot be selected.
        if (item == null || item.getId() == null) {
            return;
        }
        // Passes the whole clicked category plus the carried-through launch values; categoryType
        // and parentId are not forwarded.
        Intent intent = ConfirmSelectGreetingCard.newIntent(getActivity(), msgId, contactId, contactName, groupNumber, item, extensionJson);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.select_greeting_card_title);
        if (!StringUtils.isEmpty(contactName)) {
            UIAction.setSubTitleText(this, getString(R.string.select_greeting_card_to_who, StringUtils.emptyIfNull(contactName)));
        }
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        // The empty view must exist before its text is replaced below. The lookup expects its
        // layout to contain empty_view and empty_text.
        refreshEmptyView();
        View emptyView = adapter.getEmptyView();
        View root = emptyView.findViewById(R.id.empty_view);
        TextView textView = (TextView) root.findViewById(R.id.empty_text);
        textView.setText(R.string.select_greeting_card_empty_tip);
    }

    public static Intent newIntent(Context context, String msgId, String contactId, String contactName,
                                   String categoryType, String groupNumber, String parentId, String extensionJson) {
        // Each extra key matches one read in onCreate; the order in which they are added does not
        // matter.
        return NormalActivity.createIntent(context, SelectGreetingCardFragment.class).
                putExtra("msg_id", msgId).
                putExtra("contact_id", contactId).
                putExtra("contact_name", contactName).
                putExtra("category_type", categoryType).
                putExtra("parent_id", parentId).
                putExtra("extension_json", extensionJson).
                putExtra("group_number", groupNumber);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.greeting_card_item;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper criteria, CategoryResp.Category item) {
        super.bindItem(criteria, item);
        AdapterOptimizedImageView imageView = (AdapterOptimizedImageView) criteria.getView(R.id.image);
        // Sets the image's height scale to 1.0f on every bind.
        imageView.setHeightScale(1.0f);
        TextView text = (TextView) criteria.getView(R.id.text);
        if (item != null) {
            String logo = item.getLogo();
            String url = logo;
            // A non-empty logo is turned into a full file URL; an empty or null logo is passed to
            // the view as is.
            if (!StringUtils.isEmpty(logo)) {
                url = ApiUrls.resolveFileUrl(logo);
            }
            imageView.setImageUri(url);
            String money = item.getValue();
            // For example, a value of "5" fills the amount string, while an empty or missing value
            // shows the free label.
            if (!StringUtils.isEmpty(money)) {
                text.setText(getString(R.string.select_greeting_card_amount, money));
            } else {
                text.setText(R.string.select_greeting_card_free);
            }
        } else {
            // Clears a recycled cell so it does not keep the previous card's image and text.
            ImageLoaderUtils.displayWithoutDefault(imageView, null);
            text.setText("");
        }
    }
}
