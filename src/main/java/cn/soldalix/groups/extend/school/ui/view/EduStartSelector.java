/*
 * A two-wheel picker for a category and a start year, built on PickerBase. initView inflates the
 * layout, moves its header and wheel group into this view and creates both wheels; initWheels then
 * fills the year wheel from the current year down to 1900 and the category wheel from the given
 * list, resetting both to the first row. Every constructor runs initView and then
 * initWheels(null), so the category wheel starts empty until setBaseData supplies categories.
 * onWheelChanged keeps selectedCategory and selectedYear current, and getEduInfo or getSelectData
 * copies them into a new EduInfo.
 */
package cn.soldalix.groups.extend.school.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EduStartSelector extends PickerBase
        implements OnWheelChangedListener {
    protected WheelNumTextView categoryWheel;
    protected WheelNumTextView yearWheel;
    private ArrayList<CategoryResp.Category> categories;
    /**
     * Replaced by the calendar year in initWheels, which every constructor calls.
     */
    protected int currentYear = 2900;
    /**
     * Starts at the current year, matching the year wheel's first row.
     */
    private int selectedYear;
    private CategoryResp.Category selectedCategory;
    /**
     * Replaced by a new object on each getEduInfo or getSelectData call.
     */
    private EduInfo info;

    /**
     * Holds the selected category's status and the selected year; setName stores nothing.
     */
    public class EduInfo {
        private String status;
        private int year;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setName(String name) {

        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getYear() {
            return year;
        }
    }

    public EduStartSelector(Context context) {
        super(context);
        initView();
        initWheels(null);

    }

    /**
     * Resets both wheels to their first row, so calling it again through setBaseData drops any
     * earlier selection.
     */
    protected void initWheels(ArrayList<CategoryResp.Category> datas) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        currentYear = calendar.get(Calendar.YEAR);
        selectedYear = currentYear;
        // Counts down from the current year to 1900: the item count is currentYear - 1900 + 1, and
        // index 0 is the current year.
        WheelAdapter adapter = new YearAdapter(getContext(), currentYear, 1900);
        yearWheel.setAdapter(adapter);
        adapter = new CategoryAdapter(datas);
        // Preselects the first category to match row 0 of the wheel, or null when the list is
        // empty or null.
        selectedCategory = Utility.isCollectionEmpty(datas) ? null : datas.get(0);
        categoryWheel.setAdapter(adapter);
        categoryWheel.setCurrentItem(0);
        yearWheel.setCurrentItem(0);
    }

    protected void initView() {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent; the header and wheel group are detached from their inflated
        // parents first, because Android will not add a view that still has a parent.
        View root = inflater.inflate(R.layout.edu_start_wheel, null);
        View header = root.findViewById(R.id.header);
        ViewGroup parent = (ViewGroup) header.getParent();
        parent.removeView(header);

        addView(header);

        View content = root.findViewById(R.id.widget_wheel_group);
        parent = (ViewGroup) content.getParent();
        parent.removeView(content);

        addView(content);

        Resources res = getResources();
        // Both wheels must exist before initWheels sets their adapters, which is why every
        // constructor calls initView first.
        categoryWheel = PickerBase.createWheel(this, R.id.widget_wheel_1, this, res);
        yearWheel = PickerBase.createWheel(this, R.id.widget_wheel_2, this, res);

        initButtons();

    }
    public EduInfo getEduInfo() {

        info = new EduInfo();
        // Unlike getSelectData, this falls back to the first category when nothing is selected;
        // with no categories the status stays null.
        if (selectedCategory == null) {
            if (categories != null && !categories.isEmpty()) {
                selectedCategory = categories.get(0);
            }
        }
        if (selectedCategory != null) {
            info.setStatus(selectedCategory.getStatus());
            info.setName(selectedCategory.getName());
        }
        info.setYear(selectedYear);
        return info;
    }
    public EduInfo getSelectData() {

        info = new EduInfo();
        if (selectedCategory != null) {
            info.setStatus(selectedCategory.getStatus());
            info.setName(selectedCategory.getName());
        }
        info.setYear(selectedYear);
        return info;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    /**
     * The same list is shown by the category wheel and indexed by onWheelChanged, so the two stay
     * aligned.
     */
    public void setBaseData(ArrayList<CategoryResp.Category> datas) {
        this.categories = datas;
        initWheels(datas);
    }
    public EduStartSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initWheels(null);
    }

    public EduStartSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        initWheels(null);
    }

    public EduStartSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
        initWheels(null);
    }

    @Override
    public void onWheelChanged(WheelNumTextView wheel, int oldValue, int newValue) {
        if (wheel == categoryWheel) {
            // The wheel's row index maps directly into the list given to setBaseData; a null entry
            // keeps the previous selection.
            CategoryResp.Category category = categories.get(wheel.getCurrentItem());
            if (category == null) {
                return;
            }
            selectedCategory = category;
        } else if (wheel == yearWheel) {
            // years are listed in descending order from the current year
            selectedYear = currentYear - wheel.getCurrentItem();
        }
    }

    private class YearAdapter implements WheelAdapter {
        private int startYear;
        private int endYear;
        private Context context;

        public YearAdapter(Context context, int start, int end) {
            this.startYear = start;
            this.endYear = end;
            this.context = context;
        }

        @Override
        public int getItemsCount() {
            return startYear - endYear + 1;
        }

        @Override
        public String getItem(int index) {
            // Descending order: with a start of currentYear, index 3 gives currentYear - 3.
            int year = startYear - index;
            return context.getString(R.string.year_fmt, year);
        }

        @Override
        public int getMaxTextLength() {
            // Width is the digit count of the larger absolute year plus 2, so a four-digit year
            // gives 6.
            return Integer.toString(Math.max(Math.abs(startYear), Math.abs(endYear))).length() + 2;
        }
    }

    private class CategoryAdapter implements WheelAdapter {
        private ArrayList<CategoryResp.Category> categories;

        public CategoryAdapter(ArrayList<CategoryResp.Category> categories) {
            this.categories = categories;
        }

        @Override
        public int getItemsCount() {
            // A null list shows an empty wheel.
            return categories == null ? 0 : categories.size();
        }

        @Override
        public int getMaxTextLength() {
            return 10;
        }
        @Override
        public String getItem(int index) {
            // Returns empty text when the list is empty or the category at that row is null.
            String value = "";
            if (categories != null && !categories.isEmpty()) {
                CategoryResp.Category category = categories.get(index);
                if (category != null) {
                    value = category.getName();
                }
            }
            return value;
        }
    }
}
