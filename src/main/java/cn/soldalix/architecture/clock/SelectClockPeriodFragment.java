/*
 * Lets the user set a clock-in period: a day count typed into a numeric field, and a set of days
 * picked from check boxes built from a server category list. Checked rows are tracked as category
 * values in selectedValues. A synthetic "-1" entry at the top checks or clears every other row,
 * and changing any other row clears it. Earlier choices arrive as PunchInfo JSON in the arguments
 * and preset both the count and the checks. The title check button validates the input and
 * finishes with the new PunchInfo JSON and a comma-joined title of the chosen names.
 */
package cn.soldalix.architecture.clock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.PunchInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.LayoutCallback;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择习惯周期
 */
@FragmentName("SelectClockPeriodFragment")
public class SelectClockPeriodFragment extends BaseFragment
        implements CompoundButton.OnCheckedChangeListener, LayoutCallback {

    /**
     * Server categories with the synthetic "-1" entry inserted at index 0. Index i matches child i
     * of weekRoot, which setCategoryChecked relies on.
     */
    private List<CategoryResp.Category> categories;
    private LinearLayout weekRoot;
    /**
     * Values of the checked categories. It is filled from the arguments before the check boxes
     * exist, then kept in step by onCheckedChanged and setCategoryChecked.
     */
    private Set<String> selectedValues = new HashSet<>(1);
    private DetectKeyboardRelativeLayout keyboardLayout;
    /**
     * Holds the saved day-count text, not JSON. It seeds the day field and is null when the
     * arguments carry no PunchInfo.
     */
    private String json;
    private EditText dayCountView;
    private PunchInfo punchInfo;

    public static Intent newIntent(Context context) {
        return createIntent(context, SelectClockPeriodFragment.class);
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 1280) {
            super.handleResponse(response);
            return;
        }

        CategoryResp r = (CategoryResp) response.getData();
        // A null payload or a code other than 1 shows the response message and builds no rows.
        if (r == null || r.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }

        fillCategories(r);
    }

    @Override
    protected void onRightImageButtonClick(View v, int id) {
        super.onRightImageButtonClick(v, id);
        // Until the category rows exist, the button only reports that data is still loading.
        if (Utility.isCollectionEmpty(categories)) {
            showMessage(getString(R.string.loading_data));
            return;
        }

        Intent intent = new Intent();
        // A new PunchInfo is built here; the one parsed in onCreate is not reused.
        PunchInfo punchInfo = new PunchInfo();
        String dayCountStr = dayCountView.getText().toString();
        if (StringUtils.isNotEmpty(dayCountStr)) {
            int dayCount;
            try {
                // Text that is not an int, such as a number too long for int, gets the same toast
                // as an out-of-range count.
                dayCount = Integer.valueOf(dayCountStr);
            } catch (NumberFormatException e) {
                showToastText(R.string.input_clock_day_count_wrongful);
                return;
            }
            // The accepted range is 7 to 90 inclusive: 21 passes, while 5 and 91 are rejected. The
            // original text, not the parsed number, is stored.
            if (dayCount >= 7 && dayCount <= 90) {
                punchInfo.setDayCount(dayCountStr);
            } else {
                showToastText(R.string.input_clock_day_count_wrongful);
                return;
            }
        } else {
            showToastText(R.string.input_clock_day_count_empty);
            return;
        }

        if (Utility.isCollectionEmpty(selectedValues)) {
            showToastText(R.string.select_clock_week_empty);
            return;
        }

        // Walks categories rather than selectedValues, so the result follows list order and
        // ignores saved values that match no row. The "-1" entry never goes into the result; only
        // the individual days it checked do.
        ArrayList<CategoryResp.Category> result = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        for (CategoryResp.Category category : categories) {
            if (selectedValues.contains(category.getValue())) {
                if (!"-1".equals(category.getValue())) {
                    result.add(new CategoryResp.Category(category));
                    builder.append(category.getName() + ",");
                }
            }
        }
        // Catches selections that hold no real day, for example when the only selected value is
        // "-1" or values that match no row.
        if (result.isEmpty()) {
            showToastText(R.string.select_clock_week_empty);
            return;
        }
        punchInfo.punchCategorys = result;
        intent.putExtra("json_string", punchInfo.toJsonString());
        // Drops the trailing comma: names Mon and Wed build "Mon,Wed," and the title becomes
        // "Mon,Wed". A non-empty result guarantees there is a comma to drop.
        intent.putExtra("title", builder.substring(0, builder.length() - 1));
        finishWithResult(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so dayCountView exists. With no saved count the field starts
        // at 21, and the cursor is placed after the text.
        this.dayCountView.setText(StringUtils.defaultIfEmpty(json, "21"));
        this.dayCountView.setSelection(dayCountView.getText().toString().length());
        initHandler();
        CategoryRequest request = new CategoryRequest(getAppContext());
        request.queryCategoryNewListByType(getCurrentUserId(), 0L, "198", true, new WeakRefResponseListener(this));
    }

    /**
     * Set while this class changes check boxes itself, so the onCheckedChanged calls they trigger
     * return early instead of cascading.
     */
    boolean ignoreCheckChange;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CategoryResp.Category category = (CategoryResp.Category) buttonView.getTag();
        if (ignoreCheckChange) return;
        if (isChecked) {
            selectedValues.add(category.getValue());
        } else {
            selectedValues.remove(category.getValue());
        }
        // Toggling the "-1" entry applies the same state to every row from index 1 on: checking it
        // on a list of eight rows checks rows 1 to 7 and adds their values.
        if ("-1".equals(category.getValue())) {
            ignoreCheckChange = true;
            for (int i = 1; i < categories.size(); i++) {
                setCategoryChecked(i, categories.get(i), isChecked);
            }
            ignoreCheckChange = false;
        } else {
            // Changing any single day clears the "-1" entry, even when that change completes the
            // whole week.
            ignoreCheckChange = true;
            CategoryResp.Category myCategory = categories.get(0);
            setCategoryChecked(0, myCategory, false);
            ignoreCheckChange = false;
        }


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PunchInfo.parse output is used without a null check, so a non-empty argument must parse.
        String str = getArguments().getString("json_string");
        if (StringUtils.isNotEmpty(str)) {
            punchInfo = PunchInfo.parse(str);
            List<CategoryResp.Category> categors = punchInfo.punchCategorys;
            if (categors != null) {
                for (CategoryResp.Category category : categors) {
                    selectedValues.add(category.getValue());
                }
            }
            json = punchInfo.getDayCount();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dayCountView = (EditText) setOptionalItem(R.id.clock_period, R.string.clock_period, true);
        dayCountView.setHint(R.string.clock_period_hint);
        dayCountView.setInputType(InputType.TYPE_CLASS_NUMBER);

        weekRoot = (LinearLayout) findViewByIdSafe(R.id.week_root);
        // Keeps the keyboard hidden on entry and resizes the window when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        showTitle(R.string.publish_class_time);

        keyboardLayout = view.findViewById(R.id.window);
        keyboardLayout.setCallback(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.select_clock_perior;
    }

    /**
     * The LayoutCallback hooks do nothing on this screen and return false.
     */
    @Override
    public boolean onPanelSwitch(int panel) {
        return false;
    }

    @Override
    public void setSelectedAt(int position) {

    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * Updates selectedValues and the check box in row i. Because setChecked fires
     * onCheckedChanged, callers set ignoreCheckChange first.
     */
    public void setCategoryChecked(int i, CategoryResp.Category category, boolean checked) {
        if (checked) {
            selectedValues.add(category.getValue());
        } else {
            selectedValues.remove(category.getValue());
        }
        View view = weekRoot.getChildAt(i);
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        checkBox.setChecked(checked);
    }

    /**
     * Returns false only for a null or failed response. An empty list returns true without
     * building rows and leaves categories unset, so the check button keeps reporting loading.
     */
    private boolean fillCategories(CategoryResp response) {
        if (response == null || response.getCode() != 1) {
            return false;
        }
        ArrayList<CategoryResp.Category> categorys = response.getCategorys();
        if (categorys == null || categorys.isEmpty()) {
            return true;
        }
        categories = categorys;
        CategoryResp.Category category = new CategoryResp.Category();
        category.setName("每天");
        category.setValue("-1");
        // The synthetic entry is inserted at index 0 of the list taken from the response, so it
        // becomes the first row.
        categories.add(0, category);
        for (CategoryResp.Category c : categories) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item_with_check, weekRoot, false);
            TextView keyView = view.findViewById(R.id.key);
            keyView.setText(c.getName());
            CheckBox checkBox = view.findViewById(R.id.checkbox);
            checkBox.setClickable(true);
            // The initial state is set before the listener is attached, so restoring saved checks
            // does not run the "-1" cascade.
            checkBox.setChecked(selectedValues.contains(c.getValue()));
            checkBox.setOnCheckedChangeListener(this);
            checkBox.setTag(c);
            view.setTag(c);
            weekRoot.addView(view);
        }
        // With nothing preselected, checking row 0 goes through onCheckedChanged, which selects
        // "-1" and then every day. A first visit therefore starts with the whole week checked.
        if (Utility.isCollectionEmpty(selectedValues)) {
            View sub = weekRoot.getChildAt(0);
            CheckBox x = sub.findViewById(R.id.checkbox);
            x.setChecked(true);
        }
        return true;
    }
}
