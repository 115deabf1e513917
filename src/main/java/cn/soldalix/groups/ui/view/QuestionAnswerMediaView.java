package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The pictures, recordings and files of an answer.
 */
public class QuestionAnswerMediaView extends LinearLayout {

    public QuestionAnswerMediaView(Context context) {
        super(context);
    }

    public QuestionAnswerMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private java.util.ArrayList<cn.soldalix.groups.logic.model.Image> images;

    /** The pictures of the answer, shown as their count. */
    public void setImages(java.util.ArrayList<cn.soldalix.groups.logic.model.Image> images) {
        this.images = images;
        removeAllViews();
        if (images != null && !images.isEmpty()) {
            android.widget.TextView count = new android.widget.TextView(getContext());
            count.setText(String.valueOf(images.size()));
            addView(count);
        }
    }

    /**
     * Told when a picture, recording or file of an answer is added or opened.
     */
    public interface MediaActionListener {
        /** Pictures are to be picked as the answer of the question. */
        default void onSelectImages(QuestionAnswerMediaView v, String questionId) {
        }

        /** A recording is to be made as the answer of the question. */
        default void onRecordAudio(QuestionAnswerMediaView v, cn.soldalix.groups.logic.transport.data.Question question, String questionId) {
        }

        /** The written answer of the question is to be typed on its input page. */
        default void onInputAnswer(cn.soldalix.groups.logic.transport.data.Question question) {
        }

        /** The media under key was taken off the answer of the question. */
        default void onMediaRemoved(String questionId, String key) {
        }
    }
}
