/*
 * Shows one row of answer statistics, either for a team or for a single user. bind fills every
 * child view from an AnswerStats.AnswerItem. A team row shows a coloured flag icon and a correct
 * ratio. A user row shows the name with an optional flag, the joined answer text coloured by
 * correctness, and the time spent. The mode string passed to bind decides how options are joined
 * and whether colours or the ratio are shown.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.AnswerStats;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * Child views are looked up once in initViews, so bind can be called again to reuse the row for
 * another item.
 */
public class VcPraxisAnswerView extends FrameLayout {

    private ImageView openButton;
    private ImageView evaluateButton;
    private VcHtmlTextView answerTextView;
    private TextView answerTimeView;

    private TextView nameView;
    /**
     * Holds the last mode passed to bind and is compared as a string, e.g. "8", so a null mode
     * would fail in the switch inside bind.
     */
    private String mode;

    public VcPraxisAnswerView(@NonNull Context context) {
        this(context, null);
    }

    public VcPraxisAnswerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VcPraxisAnswerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_vc_lib_praxis_answer, this, true);
        nameView = findViewById(R.id.name);
        answerTimeView = findViewById(R.id.answer_time);
        answerTextView = findViewById(R.id.answer_text);
        openButton = findViewById(R.id.open_btn);
        evaluateButton = findViewById(R.id.evaluate_btn);
    }

    public void bind(AnswerStats.AnswerItem item, boolean showAnswerAction, String mode) {
        boolean isTeam = item.isTeam();
        this.mode = mode;
        Resources resources = getContext().getResources();
        if(isTeam) {

            // The flag is an ImageSpan over a single space character. The red icon is used when
            // the team equals SelectionMode.single, and the other icon for any other value.
            ImageSpan flag = new ImageSpan(getContext(), Constants.SelectionMode.single.equals(item.getTeam()) ? R.drawable.ico_vc_lib_group_red : R.drawable.ico_vc_lib_group_greed);
            SpannableString spannableString = new SpannableString(" ");
            spannableString.setSpan(flag, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameView.setText(spannableString);
            answerTextView.setText(resources.getString(R.string.answer_corrent_ratio, item.getCorrectRatio()));
            // INVISIBLE rather than GONE keeps the ratio's layout space in mode "8", so rows stay
            // aligned.
            answerTextView.setVisibility("8".equals(this.mode) ? View.INVISIBLE : View.VISIBLE);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(item.getUserName());
            // A flag is only appended when challengerTeam is set and is not SelectionMode.none.
            // For example, the name "Li" has length 2, so the space goes at index 2 and the span
            // covers 2..3.
            if(item.challengerTeam != null && !Constants.SelectionMode.none.equals(item.challengerTeam)) {
                ImageSpan flag = new ImageSpan(getContext(), Constants.SelectionMode.single.equals(item.challengerTeam) ? R.drawable.ico_vc_lib_group_red : R.drawable.ico_vc_lib_group_greed);
                builder.append(" ");
                builder.setSpan(flag, item.getUserName().length(), item.getUserName().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            nameView.setText(builder);
            List<QuestionOption> options = item.getOptions();
            StringBuilder answerBuilder = new StringBuilder();
            if(Utility.isCollectionNotEmpty(options)) {
                for(QuestionOption option : options) {
                    String mode1 = this.mode;
                    // modes 6, 7 and 14 list the option serial numbers, the others the answer text
                    switch (mode1) {
                        case "6":
                        case "7":
                        case "14":
                            if(!StringUtils.isEmpty(option.getSerialNumber())) {
                                answerBuilder.append(option.getSerialNumber()).append(",");
                            }
                            break;
                        default:
                            if(!StringUtils.isEmpty(option.getAnswerContent())) {
                                answerBuilder.append(option.getAnswerContent()).append(",");
                            }
                            break;
                    }
                }
            }
            // Drops the trailing comma, so options "A" and "B" build "A,B," and give "A,B". With
            // no usable options the result is null, and nullToEmpty turns it into an empty string
            // for the format.
            String answerText = answerBuilder.length() > 0 ? answerBuilder.substring(0, answerBuilder.length() - 1) : null;
            answerTextView.setHtmlText(resources.getString(R.string.answer_content_fmt, StringUtils.nullToEmpty(answerText)));
            answerTextView.setVisibility(View.VISIBLE);
            if("8".equals(this.mode)) {
                answerTextView.setTextColor(getContext().getResources().getColor(R.color.vc_lib_praxis_text_color));
            }else {

                // The item counts as correct only when isCorrent equals EnableState.enabled; any
                // other value, null included, gets the error colour.
                answerTextView.setTextColor(getResultColor(Constants.EnableState.enabled.equals(item.isCorrent)));
            }
            answerTimeView.setText(resources.getString(R.string.answer_speed_time, StringUtils.nullToEmpty(item.getSpendTime())));
        }

        // The time line is only meaningful for a user row. Team rows keep its space but hide it.
        answerTimeView.setVisibility(!isTeam ? View.VISIBLE : View.INVISIBLE);
        openButton.setVisibility(showAnswerAction ? VISIBLE : GONE);
        evaluateButton.setVisibility(showAnswerAction ? VISIBLE : GONE);
        // The open button is drawn as selected only when isOpen is exactly "1".
        openButton.setSelected("1".equals(item.getIsOpen()));
    }

    /**
     * Resolves one of the two result colours from resources on each call.
     */
    public int getResultColor(boolean isCorrect) {
        return isCorrect ?
                getContext().getResources().getColor(R.color.vc_liv_praxis_right_color)
                : getContext().getResources().getColor(R.color.vc_liv_praxis_error_color);
    }
}
