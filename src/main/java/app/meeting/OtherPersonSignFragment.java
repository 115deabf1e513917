/*
 * Lets the user edit the list of registration fields that outside people fill in when signing in
 * to a meeting, plus a check box that turns such signing on. The list comes from the launch JSON
 * when one is given (fromSavedData). Without it, the list comes from the user's saved preferences,
 * then from a cached category response; if that cache is missing or unsuccessful, a network
 * request fills the list later through handleResponse. Each row's EditText writes its text into
 * its category through a CategoryNameWatcher, so the adapter's data holds the typed names.
 * Confirming drops nameless rows and returns the list as JSON with the check box as 1 or 0.
 */
package app.meeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@FragmentName("MeetingOtherPersonSignFragment")
public class OtherPersonSignFragment extends SimpleAdapterFragment<CategoryResp.Category> implements CompoundButton.OnCheckedChangeListener {

    private CheckBox signCheckBox;

    /**
     * Shared with the adapter: setNewData is given this same list, and updateCategories refills it
     * in place.
     */
    public List<CategoryResp.Category> categories = new ArrayList<>();
    private String canSignValue;
    boolean fromSavedData = false;

    private View footerView;

    @Override
    protected void loadCachedData() {
        super.loadCachedData();
        // With launch JSON the list was already parsed in onCreate, so only the adapter needs it;
        // the stored and cached sources are tried only without that JSON.
        if (!fromSavedData) {
            String json = UserPreferences.getMeetingMessageDatas(getActivity(), getCurrentUserId());
            if (StringUtils.isNotEmpty(json)) {
                List<CategoryResp.Category> list = Utility.fromJsonList(json, CategoryResp.Category.class);
                if (Utility.isCollectionNotEmpty(list)) {
                    categories.addAll(list);
                    getAdapter().setNewData(categories);
                }
            }

            // Reached only when the preferences held nothing usable.
            if (Utility.isCollectionEmpty(categories)) {
                String cacheKey = CategoryRequest.buildCacheKey(getCurrentUserId(), null, null, "193", null, null,
                        null, null);
                CategoryResp resp = Utility.getContentFromCache(getActivity(), getCurrentUserId(), cacheKey,
                        CategoryResp.class);
                // A request is sent only when the cache is missing or its code is not 1.
                // updateCategories is still called and ignores such a response, so the list stays
                // empty until the reply arrives.
                if (resp == null || resp.getCode() != 1) {
                    initHandler();
                    new CategoryRequest(getActivity()).queryCategoryNewListByType(getCurrentUserId(), 0L, "193", true,
                            new WeakRefResponseListener(this));
                }
                updateCategories(resp);
            }
        } else {
            if (Utility.isCollectionNotEmpty(categories)) {
                getAdapter().setNewData(categories);
            }
        }
    }

    /**
     * Removes rows with an empty name from the given list in place through the iterator, which
     * avoids a ConcurrentModificationException; for names A, empty, B the list ends as A, B. A
     * null or empty list is left as it is.
     */
    public void removeBlankCategories(List<CategoryResp.Category> courses) {
        Iterator<CategoryResp.Category> it;
        if (Utility.isCollectionNotEmpty(courses)) {
            for (it = courses.iterator(); it.hasNext(); ) {
                CategoryResp.Category course = it.next();
                if (StringUtils.isEmpty(course.getName())) {
                    it.remove();
                }
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request id 1280 is handled here; other replies go to the base class.
        if (1280 == response.getRequestInfo().getRequestId()) {
            updateCategories((CategoryResp) response.getData());
        } else {
            super.handleResponse(response);
        }
    }

    /**
     * Left empty: the check box's state is read only when confirming.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

    }

    @Override
    protected void onRightImageButtonClick(View view, int position) {
        super.onRightImageButtonClick(view, position);
        // This is the adapter's own data list, so the blank rows removed below also leave the
        // adapter's list.
        List<CategoryResp.Category> categories = adapter.getData();
        // With no rows the confirm button does nothing and the screen stays open.
        if (Utility.isCollectionEmpty(categories)) {
            return;
        }

        Intent intent = new Intent();
        removeBlankCategories(categories);
        String json = Utility.toJsonString(categories);
        // Lists that came in through the launch JSON are returned but not written to preferences.
        if (!fromSavedData) {
            UserPreferences.setMeetingMessageDatas(getActivity(), getCurrentUserId(), json);
        }
        intent.putExtra("json", json);
        intent.putExtra("can_other_person_sign", signCheckBox.isChecked() ? "1" : "0");
        finishWithResult(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item) {
            CategoryResp.Category category = new CategoryResp.Category();
            // The current time in milliseconds gives the new row its id. Its name starts empty and
            // is filled by the row's watcher.
            category.setId(System.currentTimeMillis());
            adapter.addData(category);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // When json is null or empty, fromSavedData stays false and loadCachedData falls back to
        // the stored sources.
        if (arguments != null) {
            String json = arguments.getString("json");
            canSignValue = arguments.getString("can_other_person_sign");
            if (StringUtils.isNotEmpty(json)) {
                fromSavedData = true;
                categories = Utility.fromJsonList(json, CategoryResp.Category.class);
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The arrow removes its row; bindItem hides the arrow on locked rows, so those rows cannot
        // be deleted.
        if (view.getId() == R.id.arrow) {
            adapter.remove(position);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showTitle(R.string.sign_in_address_title);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        View addHeader = addHeader(R.layout.pref_item_check);
        signCheckBox = (CheckBox) addHeader.findViewById(R.id.chk_is_work_on);
        TextView key = (TextView) addHeader.findViewById(R.id.key);
        key.setText(R.string.other_person_can_sign);
        signCheckBox.setOnCheckedChangeListener(this);

        View headView = addHeader(R.layout.list_section_item_with_text);
        TextView sectionTitle = (TextView) headView.findViewById(R.id.section_title);
        sectionTitle.setText(R.string.meeting_register_message);

        // The footer row is for adding entries. Its clicks go to onClick, which adds a row when
        // the clicked view's id is R.id.item.
        footerView = View.inflate(getActivity(), R.layout.pref_item, null);
        TextView addKey = (TextView) footerView.findViewById(R.id.key);
        addKey.setText(R.string.add_category_course_title);
        footerView.setOnClickListener(this);
        getAdapter().addFooterView(footerView);

        // Set after the listener is attached; because onCheckedChanged does nothing, this only
        // restores the launch value, where 1 checks the box.
        signCheckBox.setChecked("1".equals(canSignValue));
    }

    public static Intent createIntent(Context context, String json, String canSing) {
        Intent intent = BaseFragment.createIntent(context, OtherPersonSignFragment.class);
        intent.putExtra("json", json);
        intent.putExtra("can_other_person_sign", canSing);
        return intent;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_meeting_message;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, CategoryResp.Category item) {
        super.bindItem(helper, item);
        String extension = item.getExtension();
        boolean visible = true;

        // An extension of 1 locks the row, so the name cannot be edited and the arrow is hidden. A
        // null, empty or any other value leaves the row editable.
        if (StringUtils.isNotEmpty(extension)) {
            visible = !"1".equals(extension);
        }
        EditText nameView = (EditText) helper.getView(R.id.edit);
        // One watcher is kept in the EditText's tag, so a recycled row reuses it instead of
        // stacking more listeners. setCategory then points it at the item now shown, before the
        // text is set, so the text written goes to this item and not to the row's earlier one.
        CategoryNameWatcher watcher = (CategoryNameWatcher) nameView.getTag();
        if (watcher == null) {
            watcher = new CategoryNameWatcher();
            nameView.setTag(watcher);
            nameView.addTextChangedListener(watcher);
        }
        watcher.setCategory(item);
        helper.setText(R.id.edit, StringUtils.nullToEmpty(item.getName()));
        nameView.setEnabled(visible);
        helper.setVisible(R.id.arrow, visible);
        helper.addOnClickListener(R.id.arrow);
    }

    /**
     * Copies every edit of a row's text into the name of the category it currently points to; when
     * no category is set, the text is ignored.
     */
    public static class CategoryNameWatcher implements TextWatcher {

        public CategoryResp.Category category;

        public void setCategory(CategoryResp.Category category) {
            this.category = category;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (category != null) {
                category.setName(s.toString());
            }
        }
    }

    /**
     * Applies a category response only when its code is 1 and it holds at least one entry. The
     * list is cleared and refilled in place, so the adapter and this field keep sharing one
     * object.
     */
    public void updateCategories(CategoryResp response) {
        if (response != null && response.getCode() == 1) {
            ArrayList<CategoryResp.Category> courses = response.getCategorys();
            if (Utility.isCollectionNotEmpty(courses)) {
                categories.clear();
                categories.addAll(courses);
                getAdapter().setNewData(categories);
            }
        }
    }
}
