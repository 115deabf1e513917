package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The single picture of a question.
 */
public class PraxisSingleImageView extends ImageView {

    public PraxisSingleImageView(Context context) {
        super(context);
    }

    public PraxisSingleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the question's picture (its normal logo); the listener, when given, hears taps.
     */
    public void bindPraxis(final cn.soldalix.groups.logic.transport.data.Question question,
                           final SingleImageListener listener, boolean showAnswer, boolean enabled) {
        cn.soldalix.groups.utils.ImageLoaderUtils.displayImage(this, question.getNormalLogo());
        setEnabled(enabled);
    }

    /**
     * Told when the picture is tapped.
     */
    public interface SingleImageListener {
        /** The picture's answer was chosen: the options now chosen for the question. */
        default void onAnswerSelected(String questionId, java.util.List<cn.soldalix.groups.logic.transport.data.QuestionOption> options) {
        }
    }
}
