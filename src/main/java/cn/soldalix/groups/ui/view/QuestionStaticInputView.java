/*
 * An input row for a questionnaire option, with a unit label. Each of the three bind methods sets
 * the question and option ids, limits, hint and unit, may restore a cached answer, and records
 * which list position owns focus. A text watcher added in onFinishInflate normalises a leading "."
 * or "0". It then reports to InputListener when checkInput is true, with integers checked against
 * the limits, or to InputImproveListener when false, with unchecked decimals. The touch handler
 * and focusedPosition let the row the user last touched take focus again after it is rebound.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionStaticInputView extends LinearLayout {

    public EditText editText;
    public TextView unitText;
    public InputListener inputListener;
    public InputImproveListener inputImproveListener;

    /**
     * Keyed by question id; the first option's content is the saved text for that question.
     */
    public HashMap<Long, ArrayList<QuestionInfo.Option>> cacheData;
    /**
     * -1 means no row owns focus.
     */
    private int focusedPosition = -1;
    private int position;
    private int minValue;
    private int maxValue;
    /**
     * Chooses which listener the watcher serves: InputListener when true, InputImproveListener
     * when false.
     */
    private boolean checkInput = true;
    public Long targetId;
    public Long optionId;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editText = (EditText) findViewById(R.id.edit);
        unitText = (TextView) findViewById(R.id.unit_text);
        // Installed only once. The bind methods only change the fields it reads, so it always uses
        // the latest ids and limits.
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Calling setText here runs this watcher again with "0.". The return skips the
                // listener calls for the original "." text.
                if (s.toString().startsWith(".")) {
                    editText.setText("0.");
                    editText.setSelection(editText.getText().length());
                    return;
                } else {
                    // Strip a leading zero unless it starts a decimal fraction
                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                        // Example: "05" becomes "5" and "0.5" is kept. The code below reads the
                        // field's current text, so it sees the stripped value.
                        if (!s.toString().substring(1, 2).equals(".")) {
                            editText.setText(s.toString().substring(1));
                            editText.setSelection(editText.getText().length());
                        }
                    }
                }

                if (inputListener != null && checkInput) {
                    // Reads the field itself rather than s, so any correction made above is
                    // included.
                    String trim = editText.getText().toString();
                    if (StringUtils.isEmpty(trim)) {
                        inputListener.onValueCleared(targetId);
                    } else {
                        try {
                            // Example with limits 10 to 50: "5" is below the minimum and reports
                            // nothing, so the user can keep typing; "15" calls onValueChanged.
                            // "55" clears the field and calls onInputOverflow, and clearing runs
                            // the watcher again, which calls onValueCleared.
                            int value = Integer.parseInt(trim);

                            if (value < minValue) {
                                // do nothing
                            } else if (value < minValue || value > maxValue) {
                                editText.setText("");
                                inputListener.onInputOverflow();
                            } else {
                                inputListener.onValueChanged(targetId, optionId, value, minValue);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The decimal path does no range check and passes -999 as the minimum.
                if (inputImproveListener != null && !checkInput) {
                    double value;
                    if (StringUtils.isEmpty(s.toString())) {
                        inputImproveListener.onValueCleared(targetId);
                    } else {
                        value = Double.parseDouble(s.toString());
                        inputImproveListener.onValueChanged(targetId, optionId, value, -999);
                    }
                }

            }
        });
    }

    public void setCacheData(HashMap<Long, ArrayList<QuestionInfo.Option>> cacheData) {
        this.cacheData = cacheData;
    }

    public void setCheckInput(boolean checkInput) {
        this.checkInput = checkInput;
    }

    public void setInputImproListener(InputImproveListener inputImproveListener) {
        this.inputImproveListener = inputImproveListener;
    }

    public interface InputImproveListener {
        void onValueChanged(Long questionId, Long optionId, double value, int minValue);
        void onValueCleared(Long questionId);
        void onFocused(int position);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * Sets the limits to 0 through the option's score and shows that maximum in the hint. If
     * cacheData is set but has no entry for this question, the field is cleared so a reused row
     * shows no stale text. Setting text here runs the watcher, which reports the restored value.
     */
    public void bindNumberInput(QuestionInfo.Option option, int position, int focusedPosition) {
        targetId = option.getQuestionId();
        optionId = option.getId();
        int max = option.getScore();

        String s = getContext().getString(R.string.questionnaire_statics_input_fmt, max);

        minValue = 0;
        maxValue = max;
        this.focusedPosition = focusedPosition;
        this.position = position;
        editText.setHint(s);
        unitText.setVisibility(VISIBLE);
        unitText.setText(R.string.teacher_appraisal_unit);

        if (cacheData != null) {
            ArrayList<QuestionInfo.Option> questionInfoRemarkArrayList = cacheData.get(targetId);
            if (questionInfoRemarkArrayList == null) {
                editText.setText("");
            } else {
                // Only the first cached option is used.
                QuestionInfo.Option option1 = questionInfoRemarkArrayList.get(0);
                editText.setText(StringUtils.emptyIfNull(option1.getContent()));
            }
        }

        // When the finger lifts, this row becomes the focused position and InputListener is told.
        // Returning false lets the EditText handle the touch as usual.
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    QuestionStaticInputView.this.focusedPosition = QuestionStaticInputView.this.position;
                    if(inputListener != null) {
                        inputListener.onFocused(QuestionStaticInputView.this.focusedPosition);
                    }
                }
                return false;
            }
        });

        // Focus is cleared on every bind and restored only on the row whose position matches, with
        // the cursor placed at the end.
        editText.clearFocus();
        if(this.focusedPosition !=-1 && this.focusedPosition == this.position) {
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
        }

    }

    /**
     * Limits come from the option's start and end values, and the unit is hidden when empty.
     * Unlike bindNumberInput, a missing cache entry leaves the current text in place.
     */
    public void bindRangeInput(QuestionInfo.Option option, int position, int focusedPosition) {

        int min = option.getStartValue();
        int max = option.getEndValue();
        this.targetId = option.getQuestionId();
        this.optionId = option.getId();
        String unit = option.getUnit();

        String s = getContext().getString(R.string.start_value_end_value_fmt, min, max);

        minValue = min;
        maxValue = max;
        editText.setHint(s);
        this.focusedPosition = focusedPosition;
        this.position = position;
        if (StringUtils.isEmpty(unit)) {
            unitText.setVisibility(GONE);
        } else {
            unitText.setVisibility(VISIBLE);
            unitText.setText(unit);
        }

        if (cacheData != null && cacheData.containsKey(targetId)) {
            ArrayList<QuestionInfo.Option> options = cacheData.get(targetId);
            if (options != null && !options.isEmpty()) {
                editText.setText(StringUtils.emptyIfNull(options.get(0).getContent()));
            }
        }

        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    QuestionStaticInputView.this.focusedPosition = QuestionStaticInputView.this.position;
                    if(inputListener != null) {
                        inputListener.onFocused(QuestionStaticInputView.this.focusedPosition);
                    }
                }
                return false;
            }
        });

        editText.clearFocus();
        if(focusedPosition !=-1 && focusedPosition == position) {
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
        }

    }

    /**
     * Sets no limits and restores no cache. The keyboard allows decimals and the touch handler
     * reports to InputImproveListener. Typed values reach that listener only when checkInput is
     * false.
     */
    public void bindTextInput(QuestionInfo.Option option, int position, int focusedPosition) {
        this.focusedPosition = focusedPosition;
        this.position = position;
        this.targetId = option.getQuestionId();
        this.optionId = option.getId();

        unitText.setVisibility(VISIBLE);
        unitText.setText(option.getUnit());
        editText.setHint(R.string.reply_footer_panel_hint_text);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    QuestionStaticInputView.this.focusedPosition = QuestionStaticInputView.this.position;
                    if(inputImproveListener != null) {
                        inputImproveListener.onFocused(QuestionStaticInputView.this.focusedPosition);
                    }
                }
                return false;
            }
        });
        editText.clearFocus();
        if(focusedPosition !=-1 && focusedPosition == position) {
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Used only while checkInput is true. Values passed to it are always within the current
     * limits.
     */
    public interface InputListener {
        void onValueChanged(Long questionId, Long optionId, int value, int minValue);
        void onValueCleared(Long questionId);
        void onInputOverflow();
        void onFocused(int position);
    }

    public QuestionStaticInputView(Context context) {
        super(context);
    }

    public QuestionStaticInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionStaticInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuestionStaticInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
