/*
 * Compound input widget that wraps an EditText with an optional clear button and a counter label,
 * inflated from a layout that must contain views with the ids text and remain_count and may
 * contain clear. Every edit reaches afterTextChanged, which refreshes the counter and shows the
 * clear button only while text is present and clearing is enabled. setMaxLength and
 * setMaxByteLength both go through setLimit, which installs a length filter when counting is
 * limited and refreshes the counter. setCountLimit only stores a flag, so it must be called before
 * setLimit to take effect; setShowMaxCount takes effect at the next counter refresh.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.NoDispatchSetPressedLinearLayout;

public class CountEditTextView extends NoDispatchSetPressedLinearLayout implements View.OnClickListener, TextWatcher {
    private TextView remainCountView;

    protected ImageView clearButton;
    protected EditText editText;
    private int maxLength;
    private boolean countLimited = true;
    private boolean byteLimit;
    private Utility.WidthLengthFilter byteLengthFilter;
    /**
     * Kept for the string lookup in updateCountText.
     */
    private Context context;
    private boolean clearable = true;
    private boolean showMaxCount;

    public CountEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        initView(context, attrs);
    }

    protected void initView(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountEditTextView);
        // Attribute index 0 may name a replacement layout; otherwise getLayoutResId supplies the
        // default, which subclasses can override.
        int id = a.getResourceId(0, getLayoutResId());
        inflate(getContext(), id, this);
        editText = (EditText) findViewById(R.id.text);

        editText.addTextChangedListener(this);
        clearButton = (ImageView) findViewById(R.id.clear);
        if (clearButton != null) {
            clearButton.setOnClickListener(this);
        }
        remainCountView = (TextView) findViewById(R.id.remain_count);
        a.recycle();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateCountText();
        // The button is set to GONE rather than INVISIBLE, so it takes no space when the field is
        // empty.
        if (clearable && clearButton != null)
        clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public TextView getCountTextView() {
        return remainCountView;
    }

    public EditText getEditText() {
        return editText;
    }

    protected int getLayoutResId() {
        return R.layout.count_edittext_item;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                // Clearing goes through setText, which fires afterTextChanged, so the counter and
                // the button's visibility update as well.
                editText.setText("");
                break;
        }
    }

    public void setClearable(boolean clearable) {
        this.clearable = clearable;
        if (clearButton == null) {
            return;
        }
        // Re-enabling shows the button only when text exists; with empty text the button is left
        // as it is until the next edit.
        if (!clearable) {
            clearButton.setVisibility(GONE);
        } else if (editText.getText().length() > 0) {
            clearButton.setVisibility(VISIBLE);
        }
    }

    public void setCountLimit(boolean countLimited) {
        this.countLimited = countLimited;
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * One line or fewer switches to single-line mode, and setLines is called only in the
     * multi-line case.
     */
    public void setLines(int lines) {
        if (lines > 1) {
            editText.setSingleLine(false);
            editText.setLines(lines);
        } else {
            editText.setSingleLine(true);
        }
    }

    public void setMaxByteLength(int maxLength) {
        setLimit(null, maxLength, true);
    }

    public void setMaxLength(int maxLength) {
        setLimit(null, maxLength, false);
    }

    /**
     * 是否显示长度, 格式如 remainCount / maxCount
     *
     * @param showMaxCount true -- 显示 false -- 不显示
     */
    public void setShowMaxCount(boolean showMaxCount) {
        this.showMaxCount = showMaxCount;
    }

    /**
     * The warning is passed only to the byte-width filter; the plain LengthFilter ignores it. The
     * byte filter is created once and reused, and its width and warning are set after it is
     * installed. The counter is refreshed at once, so it shows the new maximum before any edit.
     */
    public void setLimit(String warning, int maxLength, boolean byteLimit) {
        this.maxLength = maxLength;
        this.byteLimit = byteLimit;
        if (countLimited) {
            if (byteLimit) {
                if (byteLengthFilter == null) {
                    byteLengthFilter = new Utility.WidthLengthFilter(getContext());
                }

                editText.setFilters(appendFilter(editText.getFilters(), byteLengthFilter));
                byteLengthFilter.setMaxWidth(maxLength);
                byteLengthFilter.setWarning(warning);
            } else {
                editText.setFilters(appendFilter(editText.getFilters(), new InputFilter.LengthFilter(maxLength)));
            }
        }
        updateCountText();
    }

    /**
     * Copies the existing filters into an array one longer and puts the new filter last; a null or
     * empty array gives a one-element array.
     */
    private static InputFilter[] appendFilter(InputFilter[] filters, InputFilter filter) {
        InputFilter[] fs = new InputFilter[filters != null ? filters.length + 1 : 1];
        if (filters != null && filters.length > 0) {
            System.arraycopy(filters, 0, fs, 0, filters.length);
        }
        fs[fs.length - 1] = filter;
        return fs;
    }

    /**
     * Without showMaxCount the label is the remaining count: maxLength 10 with 4 characters shows
     * 6. With showMaxCount the first number is the amount used and the second the maximum. In byte
     * mode both are halved: with maxLength 20 and display width 6, the label shows 3 and 10, or 7
     * without showMaxCount.
     */
    private void updateCountText() {
        int maxText = 0;
        int remain;
        if (showMaxCount) {
            maxText = maxLength;
            if (byteLimit) {
                maxText = maxText / 2;
            }

            if (byteLimit) {
                remain = Utility.getDisplayWidth(editText.getText());
            } else {
                remain = editText.getText().length();
            }
        } else {
            remain = maxLength - (byteLimit ? Utility.getDisplayWidth(editText.getText()) : editText.getText().length());
        }
        if (byteLimit) {
            remain = remain / 2;
        }
        // A negative remainder is shown as 0, for example when the text is longer than the limit
        // because no filter was installed.
        final String text = String.valueOf(remain < 0 ? 0 : remain);
        String result;
        // maxText stays 0 unless showMaxCount is set, and a maximum of 0, or of 1 in byte mode
        // because 1 / 2 is 0, falls back to the bare number.
        if (maxText > 0) {
            result = context.getString(R.string.remain_count_with_max, text, String.valueOf(maxText));
        } else {
            result = text;
        }
        remainCountView.setText(result);
    }
}
