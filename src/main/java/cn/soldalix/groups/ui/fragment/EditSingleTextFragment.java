/*
 * Lets the user edit one text value and hands it back to the caller in a result Intent under
 * "text". The fragment arguments shape the screen: title, starting text, hint, numeric keyboard,
 * line count, length limit, read-only mode, empty-input messages and a 0 to 100 score mode. The
 * lifecycle order matters: onCreate reads read_only and from_vc, onViewCreated binds inputView and
 * uses readOnly to decide whether the OK button appears, and onActivityCreated then configures
 * that view. The OK button runs submitText, which trims and checks the text before returnText
 * finishes with the result.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.CountEditTextView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 编辑单行文本
 */
@FragmentName("EditSingleTextFragment")
public class EditSingleTextFragment extends BaseFragment2 implements View.OnClickListener {

    /** The default max_length (32), for callers that keep the usual limit. */
    public static final int DEFAULT_INPUT = 32;
    public static final int DEFAULT_INPUT_TYPE = DEFAULT_INPUT;

    /** The text field inside inputView. */
    protected EditText getInputView() {
        return inputView.getEditText();
    }

    protected CountEditTextView inputView;
    protected boolean allowEmpty;
    protected int emptyToastResId;
    protected String emptyToastText;
    private boolean isScoreInput;
    private boolean fromVc;
    private boolean readOnly;

    @Override
    protected boolean shouldApplyNotch() {
        // When opened with from_vc, the screen skips the notch handling of the base class and
        // instead switches to landscape full screen in onResume.
        return fromVc ? false : super.shouldApplyNotch();
    }

    protected final EditText getEditText() {
        return inputView.getEditText();
    }

    protected final CountEditTextView getCountEditTextView() {
        return inputView;
    }

    protected final String getInputText() {
        // Surrounding whitespace is removed, so input of only spaces counts as empty in
        // submitText.
        return inputView.getEditText().getText().toString().trim();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    protected int getLayoutRes() {
        return R.layout.edit_single_text;
    }

    protected boolean handleEmptyInput() {
        // A resource id above zero wins over the plain text. Returning true means a message was
        // shown and submission stops; false lets submitText go on.
        int resId = emptyToastResId;

        if (resId > 0) {
            showToastText(resId);
            return true;
        } else {
            String info = emptyToastText;
            if (info != null) {
                showMessage(info);
                return true;
            }
        }

        return false;
    }

    protected void submitText() {
        String text = getInputText();
        // When no empty message is configured, handleEmptyInput returns false and the empty string
        // goes on to be returned, or in score mode to the number check, which rejects it.
        if (text.length() < 1 && !allowEmpty) {
            if(handleEmptyInput()) {
                return;
            }
        }
        // Score mode accepts only whole numbers from 0 to 100 and sends back the parsed form:
        // "085" becomes "85", while "101" or "8.5" shows the error message and keeps the screen
        // open.
        if (isScoreInput) {
            Integer score;
            try {
                score = Integer.valueOf(text);
            } catch (NumberFormatException e) {
                showMessage(getString(R.string.add_evaluate_input_right_score));
                return;
            }
            if (score<0 || score > 100) {
                showMessage(getString(R.string.add_evaluate_input_right_score));
                return;
            }
            text =String.valueOf(score);
        }
        UiUtils.hideSoftInput(getActivity(), getView());
        returnText(text);
    }

    /**
     * 初始文本设置前回调，默认不做处理
     */
    protected void onInitText(String text) {
    }

    protected void returnText(String text) {
        Intent intent = new Intent();
        // The result uses the same "text" key that the starting text is read from in the
        // arguments.
        intent.putExtra("text", text);
        finishWithResult(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        String title = arguments.getString("title");
        String text = arguments.getString("text");
        String hintText = arguments.getString("hint_text");
        // Length is counted in bytes unless calc_by_byte is passed as false.
        boolean calcByByte = arguments.getBoolean("calc_by_byte",true);

        emptyToastResId = arguments.getInt("empty_text_toast_res_id", 0);
        emptyToastText = arguments.getString("empty_text_toast");
        // input_type is only tested against zero: any other value gives a numeric keyboard rather
        // than the given type.
        int inputType = arguments.getInt("input_type",0);
        isScoreInput = arguments.getBoolean("is_check");
        allowEmpty = arguments.getBoolean("update_course_info " ,false);

        if (title != null) {
            UIAction.setTitleText(this, title);
        }

        final EditText editText = inputView.getEditText();
        // The hook runs before the starting text is put in the field, and it may receive null.
        onInitText(text);

        if (text != null) {
            editText.setText(text);
            Editable etext = editText.getText();
            // Places the cursor after the last character of the starting text.
            editText.setSelection(etext.length());
        }

        if (hintText != null) {
            editText.setHint(hintText);
        }
        if (inputType != 0) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        int lines = arguments.getInt("lines", 1);
        // More than one line turns off single-line mode and the clear control of inputView.
        if (lines > 1) {
            editText.setSingleLine(false);
            editText.setLines(lines);
            inputView.setClearable(false);
        } else {
            editText.setSingleLine();
        }

        // max_length falls back to DEFAULT_INPUT, 32, when it is absent.
        int maxLength = arguments.getInt("max_length", DEFAULT_INPUT);
        if(calcByByte){
            inputView.setMaxByteLength(maxLength);
        }else {
            inputView.setMaxLength(maxLength);
        }

        // Read-only screens disable the field and keep the keyboard hidden; onViewCreated has
        // already left out the OK button, so the text cannot be submitted.
        if (readOnly) {
            editText.setEnabled(false);
            Activity act = getActivity();
            act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                UiUtils.hideSoftInput(getActivity(), getView());
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
                submitText();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        // from_vc replaces the false default only when the key is present.
        if (bundle.containsKey("from_vc")) {
            fromVc = bundle.getBoolean("from_vc", false);
        }
        readOnly = bundle.getBoolean("read_only", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fromVc) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            UiUtils.setFullScreen(getActivity().getWindow());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputView = (CountEditTextView) view.findViewById(R.id.edit);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        if (!readOnly) {
            UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        }
    }
}
