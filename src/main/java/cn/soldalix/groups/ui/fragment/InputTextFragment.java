package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.UIAction;

/**
 * A page with one text input. The arguments give the title ("title"), the first text ("text"),
 * the hint ("hint"), the toast shown for an empty input ("toast") and whether the input takes
 * several lines ("detail"). The title bar's back button leaves the page and its right button
 * hands the input to onSubmit.
 */
public class InputTextFragment extends BaseFragment2 implements View.OnClickListener {

    protected EditText inputEdit;
    protected int emptyToastRes;
    private String title;
    private String text;
    private String hint;
    private boolean detail;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            text = bundle.getString("text");
            hint = bundle.getString("hint");
            emptyToastRes = bundle.getInt("toast", 0);
            detail = bundle.getBoolean("detail", false);
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.input_text_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleButton(view, R.string.submit, this);
        inputEdit = (EditText) view.findViewById(R.id.input_edit);
        inputEdit.setHint(hint);
        if (detail) {
            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            inputEdit.setMinLines(5);
        }
        if (text != null) {
            inputEdit.setText(text);
            inputEdit.setSelection(text.length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            onTitleLeftClick(v, id);
        } else if (id == R.id.title_right_btn) {
            onTitleRightClick(v, id);
        }
    }

    protected void onTitleLeftClick(View v, int id) {
        hideKeyboard(inputEdit);
        getActivity().onBackPressed();
    }

    protected void onTitleRightClick(View v, int id) {
        onSubmit(v, id);
    }

    /** The right button was tapped; a subclass sends the input. */
    protected void onSubmit(View view, int id) {
    }
}
