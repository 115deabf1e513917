/*
 * Draws an exam schedule table from a JSON array of rows, where each row is an array of strings
 * passed in as "text". onCreate reads the title and text, and onViewCreated binds the container
 * and the title bar. onActivityCreated then parses the JSON, measures the longest cell text once,
 * and builds the rows. Every cell uses that measured width as its minimum so the columns line up.
 * Cells are followed by 2-pixel vertical lines and rows by 2-pixel horizontal lines.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * 显示考试安排表格
 */
@FragmentName("TestingArrangeArrayFragment")
public class TestingArrangeArrayFragment extends BaseFragment2 implements View.OnClickListener {
    private String title;
    private String text;

    private LinearLayout container;

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.testing_arrange_array, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        JsonParser parser = new JsonParser();
        // The text must parse to an array of arrays, and each cell must be a JSON primitive,
        // because cells are read with getAsString.
        JsonArray data = parser.parse(text).getAsJsonArray();

        // One width is shared by every column, based on the single longest cell.
        int mw = measureMaxTextWidth(data);

        buildTable(data, mw);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            // 关闭界面
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        title = bundle.getString("title");
        text = bundle.getString("text");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = (LinearLayout)view.findViewById(R.id.container);
        UIAction.setTitle(this, title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
    }

    /**
     * 测量最长的文本显示的宽度
     */
    private int measureMaxTextWidth(JsonArray data) {
        // The longest cell is chosen by character count, not by drawn width. With "WWW" and
        // "iiii", "iiii" wins because 4 > 3. When two cells tie, the first one found is kept.
        int max = 0;
        String longStr = null;
        for (JsonElement je : data) {
            JsonArray row = je.getAsJsonArray();
            for (JsonElement ce : row) {
                String str = ce.getAsString();
                // Empty cells are skipped. If every cell is empty, longStr stays null and the
                // measured width is just the padding.
                if (StringUtils.isEmpty(str)) {
                    continue;
                }
                int len = str.length();
                if (len > max) {
                    longStr = str;
                    max = len;
                }
            }
        }

        TextView tv = new TextView(getActivity());
        tv.setText(longStr);
        // The padding and text size match those used in buildTable, so the measured width fits a
        // real cell.
        tv.setPadding(UiUtils.dip2px(getActivity(), 10), UiUtils.dip2px(getActivity(), 5), UiUtils.dip2px(getActivity(), 10), UiUtils.dip2px(getActivity(), 5));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.ts_30));

        // Measuring with (0, 0) means MeasureSpec.UNSPECIFIED in both directions, so the text is
        // measured on one line at its natural width.
        tv.measure(0, 0);

        return tv.getMeasuredWidth();
    }

    /**
     * 构造表格
     */
    private void buildTable(JsonArray data, int width) {

        // A pixel size is paired with COMPLEX_UNIT_PX below, so it is not scaled a second time.
        float textSize = getResources().getDimensionPixelSize(R.dimen.ts_30);
        int textColor = getResources().getColor(R.color.first_text_color);
        int lineColor = getResources().getColor(R.color.second_text_color);

        for (JsonElement re : data) {
            JsonArray columns = re.getAsJsonArray();
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            container.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            for (JsonElement ce : columns) {
                String text = ce.getAsString();
                TextView tv = new TextView(getActivity());
                tv.setText(text);
                // Shorter cells are widened to the shared width. A cell whose text draws wider
                // than the measured one can still grow past it.
                tv.setMinWidth(width);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tv.setTextColor(textColor);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(UiUtils.dip2px(getActivity(), 10), UiUtils.dip2px(getActivity(), 5),
                        UiUtils.dip2px(getActivity(), 10), UiUtils.dip2px(getActivity(), 5));
                row.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                        .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                // A 2-pixel vertical line follows every cell, including the last one in a row.
                View v = new View(getActivity());
                v.setBackgroundColor(lineColor);
                row.addView(v, new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
            }

            // A 2-pixel horizontal line is added to the container under each row.
            View v = new View(getActivity());
            v.setBackgroundColor(lineColor);
            container.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .MATCH_PARENT, 2));
        }
    }
}
