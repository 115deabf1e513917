/*
 * Wraps a text field with a clear button that appears only while the field has focus and holds
 * text. By default, construction inflates the view's own layout into itself and binds the children
 * with ids text and clear right away. When the first styleable attribute is false, binding waits
 * for onFinishInflate instead, so those children must come from the XML. Focus given to the
 * container is passed on to the field, and both text and focus changes refresh the button.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.ui.comm_view.NoDispatchSetPressedLinearLayout;

/**
 * 一个带有清除按钮的文本输入框
 *
 */
public class ClearableEditView extends NoDispatchSetPressedLinearLayout implements
        View.OnFocusChangeListener,
        View.OnClickListener,
        TextWatcher {

    private EditText editText;

    private ImageView clearButton;

    private boolean customLayout;

    /**
     * The visibility used when the button is hidden; setHideVisibility can switch it to INVISIBLE
     * so the button keeps its space in the layout.
     */
    private int hideVisibility = View.GONE;

    private int layoutResId;

    public ClearableEditView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        setOnFocusChangeListener(this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClearableEditView);
        // Indexes 0 and 1 follow the order of the ClearableEditView styleable entries; both
        // branches recycle the array before returning.
        customLayout = a.getBoolean(0, true);
        if (!customLayout) {
            a.recycle();
            return;
        }
        // Read back through getLayoutResId, which subclasses can override to supply another
        // layout.
        layoutResId = a.getResourceId(1, R.layout.edit_text_with_clear_icon);
        a.recycle();

        // 设置整体布局
        setGravity(Gravity.CENTER_VERTICAL);

        // 动态载入布局文件
        inflate(context, getLayoutResId(), this);

        // 绑定内部控件
        bindViews();
    }

    private void bindViews() {
        editText = (EditText) findViewById(R.id.text);
        clearButton = (ImageView) findViewById(R.id.clear);

        // Either lookup may find nothing, so each listener is attached only when its view exists.
        if (editText != null) {
            editText.setOnFocusChangeListener(this);
            editText.addTextChangedListener(this);
        }

        if (clearButton != null) {
            clearButton.setOnClickListener(this);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearButton();
    }

    public void setCheckChineseFilter(boolean checkChinese) {
    }

    public EditText getEditText() {
        return editText;
    }

    protected int getLayoutResId() {
        return layoutResId;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear) {
            // Clearing fires afterTextChanged, which hides the button again because the text is
            // now empty.
            editText.setText("");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With the built-in layout, the children were already bound in the constructor, so binding
        // is skipped here.
        if (!customLayout) {
            bindViews();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == editText) {
            updateClearButton();
        } else if (v == this) {
            if (hasFocus && editText != null) {
                editText.requestFocus();
            }
        }
    }

    public ClearableEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ClearableEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public ClearableEditView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private void updateClearButton() {
        if (clearButton == null) {
            return;
        }
        if (editText.hasFocus() && editText.getText().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(hideVisibility);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void setHideVisibility(int hideVisibility) {
        this.hideVisibility = hideVisibility;
    }
}
