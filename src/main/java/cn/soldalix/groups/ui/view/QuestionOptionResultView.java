/*
 * Renders a question's options as a vertical list of rows, each with a label, the option text, its
 * media and, in percentage mode, a join-count line. setOptions moves the current rows into a reuse
 * pool, picks a label for each option and hands it to one of two binders, chosen by the
 * otherPercentage flag. Each binder takes a pooled row or inflates a new one, fills it and appends
 * it. setClickLisenter and setOtherPercentage should be called before setOptions, because their
 * values are read only while rows are bound.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.NullDefaults;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

public class QuestionOptionResultView extends LinearLayout {

    /**
     * Pool of detached rows, created on first recycle. recycleChildren fills it and both binders
     * take from its front, so rows are reused in their previous order.
     */
    private ArrayList<View> mRecycledViews;
    /**
     * Attached only by bindOtherPercentItem, and only to the value text of options whose join
     * count is nonzero.
     */
    private View.OnClickListener clickListener;
    /**
     * When true, setOptions binds rows with bindOtherPercentItem; when false, with
     * bindPercentItem.
     */
    private boolean otherPercentage;

    public QuestionOptionResultView(Context context) {
        super(context);
    }

    // Detaches all child views and keeps them for reuse by the next bind.
    private void recycleChildren() {
        // Always removes index 0, so the loop ends exactly when the layout is empty.
        while (getChildCount() > 0) {
            View view = getChildAt(0);
            removeViewAt(0);
            if (mRecycledViews == null) {
                mRecycledViews = new ArrayList<View>();
            }
            mRecycledViews.add(view);
        }
    }

    /**
     * Binds one row, passing the option's percent string through unparsed. In percentage mode the
     * value text can also become tappable.
     */
    private void bindOtherPercentItem(LayoutInflater inflater, QuestionInfo.Option item, String numberText, boolean fillPercent, int index, boolean lastItem) {
        // Takes the oldest pooled row. A new row is inflated without attaching it, so the addView
        // at the end attaches it exactly once.
        View view = mRecycledViews == null || mRecycledViews.isEmpty() ? null : mRecycledViews.remove(0);
        if (view == null) {
            view = inflater.inflate(R.layout.question_option_item, this, false);
        }

        View item1 = view.findViewById(R.id.item);

        String number = item.percent;

        Resources resources = getResources();
        TextView numberTxt = (TextView) view.findViewById(R.id.number);
        numberTxt.setText(numberText);
        numberTxt.setTextColor(resources.getColor(R.color.pref_item_key_normal));

        TextView keyTxt = (TextView) view.findViewById(R.id.key);
        keyTxt.setTextColor(resources.getColor(R.color.pref_item_key_normal));
        TextView valueView = (TextView) view.findViewById(R.id.value);
        // A reused view may already have had its value id replaced by custom_id
        valueView =  valueView != null?valueView:(TextView)view.findViewById(R.id.custom_id);

        Integer joinCount = item.getJoinCount();
        // The option is stored as the tag so the shared listener can tell which option was tapped.
        // For example, a join count of 3 makes the value clickable. A count of 0 or null clears
        // the listener, the clickable flag and the tag, so a reused row does not keep the previous
        // option's handler.
        if(clickListener != null && joinCount != null && joinCount!= 0) {
            // After this, findViewById(R.id.value) on this row returns null, so later binds of the
            // same row must use the fallback lookup.
            valueView.setId(R.id.custom_id);
            valueView.setClickable(true);
            valueView.setOnClickListener(clickListener);
            valueView.setTag(item);
        } else {
            valueView.setOnClickListener(null);
            valueView.setClickable(false);
            valueView.setTag(null);
        }

        QuestionnaireMediaView questionnaireMediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
        questionnaireMediaView.setMedias(item.getMedias());


        // A null selection counts as not selected.
        boolean optionSelected = item.getSelected() == null ? false : item.getSelected();
        keyTxt.setText(StringUtils.emptyIfNull(item.getContent()));
        // Default value colour; in percentage mode it is replaced by the user's colour when color2
        // is set.
        int color = getContext().getResources().getColor(R.color.link_text);

        // Without percentages the value line is hidden and the row gets the full-width divider
        // background.
        if (!fillPercent) {
            UIAction.setBackgroundResourceKeepPadding(item1, R.drawable.pref_praxis_full_diver);
            valueView.setVisibility(View.GONE);
        } else {

            valueView.setVisibility(View.VISIBLE);
            UserInfo ui = UserInfo.getInstance();
            // Uses link_text when there is no UserInfo instance or its color2 is empty.
            color = ui == null || StringUtils.isEmpty(ui.getColor2()) ? color : ui.resolveColor(getContext());
            valueView.setTextColor(color);
            // An empty or null percent uses the format that takes only the join count. Otherwise
            // the percent string goes in as the second format argument, exactly as received.
            if (StringUtils.isEmpty(number)) {
                String s = getContext().getString(R.string.question_join_person_null_percent_fmt, item.getJoinCount());
                valueView.setText(s);
            } else {
                String s = getContext().getString(R.string.question_join_person_percent_fmt, item.getJoinCount(), number);
                valueView.setText(s);
            }
            UIAction.setBackgroundResourceKeepPadding(item1, R.drawable.bg_pref_item_divider);
        }

        // The selection highlight appears only when answering (fillPercent false) and the option
        // is selected. Rows in percentage mode are always unselected.
        if (fillPercent || !optionSelected) {
            item1.setSelected(false);
        } else {
            item1.setSelected(true);
        }

        addView(view);
    }

    public void setClickLisenter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOtherPercentage(boolean otherPercent) {
        otherPercentage = otherPercent;
    }

    public QuestionOptionResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionOptionResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuestionOptionResultView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Rebuilds every row on each call. A null question or an empty option list hides the view and
     * leaves the removed rows in the pool.
     */
    public void setOptions(QuestionInfo.Question question, boolean fillPercent) {
        recycleChildren();
        if (question == null) {
            setVisibility(GONE);
        } else {
            List<QuestionInfo.Option> options = question.getOptions();
            if (options == null || options.isEmpty()) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
                // Labels come from a string-array resource. With N labels, up to N options use
                // them in order.
                String[] numbers = getResources().getStringArray(R.array.question_number);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                int count = options.size();
                int max = numbers.length;
                // Use the predefined labels only when there are enough of them
                boolean autoChoose = count <= max;
                int index = 0;
                for (QuestionInfo.Option s : options) {
                    String numberText;
                    if (otherPercentage){
                        if (autoChoose) {
                            numberText = numbers[index];
                        } else {
                            // Example: with 3 labels and 5 options, the rows are numbered "1、"
                            // through "5、" instead of using the array.
                            numberText = String.valueOf(index + 1) + "、";
                        }
                        // The last argument is true only for the final option.
                        bindOtherPercentItem(inflater, s, numberText, fillPercent, index, index == count - 1);

                    }else{
                        if (autoChoose) {
                            numberText = numbers[index];
                        } else {
                            numberText = String.valueOf(index + 1) + "、";
                        }
                        bindPercentItem(inflater, s, numberText, fillPercent, index, index == count - 1);
                    }
                    index++;
                }
            }
        }
    }

    /**
     * Same row setup as bindOtherPercentItem, but it parses percent as a number and never attaches
     * clickListener.
     */
    private void bindPercentItem(LayoutInflater inflater, QuestionInfo.Option item, String numberText, boolean fillPercent, int index, boolean lastItem) {
        View view = mRecycledViews == null || mRecycledViews.isEmpty() ? null : mRecycledViews.remove(0);
        if (view == null) {
            view = inflater.inflate(R.layout.question_option_item, this, false);
        }

        View item1 = view.findViewById(R.id.item);

        String number = item.percent;
        // A missing percent shows as 0. Double's text form adds ".0" to whole numbers, so "25" is
        // displayed as "25.0%".
        Double percent = number == null ? 0D : Double.parseDouble(number);

        Resources resources = getResources();
        TextView numberTxt = (TextView) view.findViewById(R.id.number);
        numberTxt.setText(numberText);
        numberTxt.setTextColor(resources.getColor(R.color.pref_item_key_normal));

        TextView keyTxt = (TextView) view.findViewById(R.id.key);
        keyTxt.setTextColor(resources.getColor(R.color.pref_item_key_normal));
        TextView valueView = (TextView) view.findViewById(R.id.value);
        // The fallback is needed because a row last bound by bindOtherPercentItem may have had its
        // value id changed to custom_id.
        valueView = valueView != null ? valueView : (TextView) view.findViewById(R.id.custom_id);


        QuestionnaireMediaView questionnaireMediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
        questionnaireMediaView.setMedias(item.getMedias());

        boolean optionSelected = NullDefaults.booleanOrFalse(item.getSelected());
        keyTxt.setText(StringUtils.emptyIfNull(item.getContent()));

        // In percentage mode the row is made non-clickable and shows the join count and percent in
        // first_text_color.
        if (fillPercent) {
            item1.setClickable(false);
            valueView.setVisibility(View.VISIBLE);
            int color = resources.getColor(R.color.first_text_color);
            valueView.setTextColor(color);
            String s = getContext().getString(R.string.question_join_person_percent_fmt, item.getJoinCount(), percent+ "%");
            valueView.setText(s);
            UIAction.setBackgroundResourceKeepPadding(item1, R.drawable.pref_praxis_full_diver);
        } else {

            UIAction.setBackgroundResourceKeepPadding(item1, R.drawable.pref_praxis_full_diver);
            valueView.setVisibility(View.GONE);
        }

        // Unlike bindOtherPercentItem, a selected option stays highlighted in percentage mode as
        // well.
        if (optionSelected) {
            item1.setSelected(true);
        } else {
            item1.setSelected(false);
        }

        // Rows are appended in option order, because setOptions calls the binders in list order.
        addView(view);
    }
}
