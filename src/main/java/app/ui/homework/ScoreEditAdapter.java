/*
 * List adapter for HomeworkRating rows that shows each row in one of three modes, chosen by
 * scoreType. "0" shows a number edit field, "2" shows a five-star rating bar, and any other value,
 * including null, shows value text with an optional arrow. Typed scores are written back to the
 * item through ScoreTextWatcher, which finds the item through the EditText tag set on every bind.
 * That way a recycled row always writes into the item it currently shows. Only setScoreType
 * refreshes the list; the other flag setters should be called before rows are drawn, except
 * scoreLimited, which is read while typing.
 */
package app.ui.homework;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.HomeworkRecord;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.PercentUtils;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;

public class ScoreEditAdapter extends ContextListAdapter<HomeworkRecord.HomeworkRating> {
    private boolean showGrade = true;
    /**
     * One filter instance, created on the first row that needs it, is shared by every row's edit
     * field.
     */
    private Utility.WidthLengthFilter mScoreFilter;
    private boolean scoreLimited;
    private boolean selectable = true;
    private boolean readOnly;

    private String scoreType;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public ScoreEditAdapter(Context context) {
        super(context);
    }

    public String getScoreType() {
        return scoreType;
    }

    public void setShowGrade(boolean showGrade) {
        this.showGrade = showGrade;
    }

    public void setScoreLimited(boolean scoreLimited) {
        this.scoreLimited = scoreLimited;
    }

    /** Whether a row of a grade list shows the arrow of its picker. */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** Whether the scores and stars can't be edited. */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public View createView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();

            view = getInflater().inflate(R.layout.pref_item_score_edit, parent, false);
            holder.keyView = (TextView) view.findViewById(R.id.key);
            holder.valueView = (TextView) view.findViewById(R.id.value);
            holder.editView = (EditText) view.findViewById(R.id.edit);
            holder.editView.setHint(getAdapterContext().getString(R.string.grade_input_hint));
            holder.editView.setInputType(InputType.TYPE_CLASS_NUMBER);
            holder.gradeView = (TextView) view.findViewById(R.id.grade);
            if (mScoreFilter == null) {
                mScoreFilter = new Utility.WidthLengthFilter(getAdapterContext());
            }
            holder.editView.setFilters(appendFilter(holder.editView.getFilters(), mScoreFilter));
            mScoreFilter.setMaxWidth(4);
            mScoreFilter.setWarning(null);

            // Each row gets one watcher, tied to the edit field rather than to a position.
            holder.editView.addTextChangedListener(new ScoreTextWatcher(holder.editView));
            holder.arrowView = (ImageView) view.findViewById(R.id.arrow);
            holder.ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
            holder.ratingBar.setNumStars(5);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        HomeworkRecord.HomeworkRating groupNumber = getItem(position);
        holder.keyView.setText(StringUtils.nullToEmpty(groupNumber.getName()));
        // The grade is shown only when it is non-empty and showGrade is set.
        if (!StringUtils.isEmpty(groupNumber.getGrade()) && showGrade) {
            holder.gradeView.setVisibility(View.VISIBLE);
            holder.gradeView.setText(StringUtils.nullToEmpty(groupNumber.getGrade()));
        } else {
            holder.gradeView.setVisibility(View.GONE);
        }
        if ("0".equals(getScoreType())) {
            holder.valueView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.GONE);
            String textScore = "";
            if (groupNumber.getScore() != null) {
                textScore = String.valueOf(groupNumber.getScore());
            }
            // The tag must be set before setText, because setText fires afterTextChanged. That
            // callback writes the text into the item found through the tag, and the order makes
            // the write go to this row's own item instead of the item the recycled row showed
            // before.
            holder.editView.setTag(groupNumber);
            holder.editView.setText(textScore);
            holder.editView.setEnabled(!readOnly);
            holder.editView.setVisibility(View.VISIBLE);
        } else if ("2".equals(getScoreType())) {
            holder.valueView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.GONE);
            holder.editView.setVisibility(View.GONE);

            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.ratingBar.setIsIndicator(readOnly);
            // An empty score keeps -1. A non-numeric score makes Float.valueOf throw
            // NumberFormatException. Casting to int drops any fraction, so "85.5" becomes 85
            // before it goes to findIndexForPercent.
            float rating = -1;
            String textScore = "";
            if (groupNumber.getScore() != null) {
                textScore = groupNumber.getScore();
            }
            if (StringUtils.isNotEmpty(textScore)) {
                rating = Float.valueOf(textScore);
            }
            int index = PercentUtils.findIndexForPercent(holder.ratingBar.getNumStars(), (int) rating);
            holder.ratingBar.setRating(index);
        } else {
            holder.valueView.setVisibility(View.VISIBLE);
            holder.arrowView.setVisibility(selectable ? View.VISIBLE : View.GONE);
            holder.ratingBar.setVisibility(View.GONE);
            holder.editView.setVisibility(View.GONE);

            holder.valueView.setText(StringUtils.nullToEmpty(groupNumber.getValueText()));

            // The state string is compared with the disabled constant turned into a string; a
            // match shows the value in the warning color.
            if (String.valueOf(Constants.EnableState.disabled).equals(groupNumber.getState())) {
                holder.valueView.setTextColor(getAdapterContext().getResources().getColor(R.color.text_warn));
            } else {
                holder.valueView.setTextColor(getAdapterContext().getResources().getColor(R.color.pref_item_value_normal));
            }
        }

        return view;
    }

    /**
     * Copies any existing filters and puts toAdd last; for example, two filters give an array of
     * three with toAdd at index 2. A null or empty array gives a single-element array.
     */
    private InputFilter[] appendFilter(InputFilter[] origin, InputFilter toAdd) {
        InputFilter[] filters;
        if (origin == null) {
            filters = new InputFilter[1];
        } else if (origin.length > 0) {
            filters = new InputFilter[origin.length + 1];
            System.arraycopy(origin, 0, filters, 0, origin.length);
        } else {
            filters = new InputFilter[1];
        }
        filters[filters.length - 1] = toAdd;
        return filters;
    }

    /**
     * Refreshes the list because the mode decides which views each row shows.
     */
    public void setScoreType(String scoreType) {
        this.scoreType = scoreType;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView keyView;
        TextView valueView;
        TextView gradeView;
        EditText editView;
        ImageView arrowView;
        RatingBar ratingBar;
    }

    private class ScoreTextWatcher extends SimpleTextWatcher {
        private EditText editText;

        public ScoreTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            HomeworkRecord.HomeworkRating groupNumber = (HomeworkRecord.HomeworkRating) editText.getTag();
            if (groupNumber == null) {
                return;
            }

            // With scoreLimited, values above 100 are clamped: "150" is replaced by "100", the
            // cursor moves to the end, and a toast is shown. The inner setText fires this method
            // again with "100", which is stored as-is.
            if (s.length() >= 0 && !StringUtils.isEmpty(s.toString())) {

                String str = s.toString();
                try {
                    // When scoreLimited is false, parseInt does not run and any text is stored.
                    // When it is true and the text is not an int, the exception is caught before
                    // setScore, so the item keeps its earlier score.
                    if (scoreLimited && Integer.parseInt(str) > 100) {
                        str = "100";
                        editText.setText("100");
                        String nowText = editText.getText().toString();
                        if (StringUtils.isNotEmpty(nowText))
                            editText.setSelection(nowText.length());
                        ToastUtil.showShort(getAdapterContext(),R.string.home_work_score_limit_max_tips);
                    }
                    groupNumber.setScore(str);
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                // Empty text clears the item's score to null instead of storing an empty string.
                groupNumber.setScore(null);
            }
        }
    }
}
