/*
 * Builds the head of a questionnaire question: a title line made from its number, its text, an
 * optional note for type "4" and an optional score, with a list of its media names below. The
 * score set by setScoreInfo is used by the next two-argument bind and then cleared. The
 * three-argument bind turns numbering off for one bind only. setQuestion changes the title alone.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;

import java.util.List;

/**
 * The head of a questionnaire question: its number and text, then the names of its media.
 */
public class QuestionnaireMediaView extends LinearLayout {

    private final TextView titleView;
    private final LinearLayout mediaList;
    private int typeFourStrResId;
    private boolean showScore;
    private Integer score;
    /**
     * On by default; only the three-argument bind turns it off, and only for that call.
     */
    private boolean numbered = true;

    public QuestionnaireMediaView(Context context) {
        this(context, null);
    }

    public QuestionnaireMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(R.color.first_text_color));
        addView(titleView);
        mediaList = new LinearLayout(context);
        mediaList.setOrientation(VERTICAL);
        addView(mediaList);
    }

    /**
     * The note shown after the text of a type "4" question.
     */
    public void setTypeFourStrResId(int resId) {
        this.typeFourStrResId = resId;
    }

    public void bindQuestion(QuestionInfo.Question question, int index) {
        // The content comes before the title; if both are null, the title shows just the number.
        String text = question.getContent() != null ? question.getContent() : question.getTitle();
        StringBuilder sb = new StringBuilder();
        if (numbered) {
            // For example, index 2 with content "Color?" gives "2. Color?".
            sb.append(index).append(". ");
        }
        sb.append(text == null ? "" : text);
        // The type is compared as the string "4"; a resource id of 0 means no note is set, so
        // nothing is appended.
        if ("4".equals(question.getType()) && typeFourStrResId != 0) {
            sb.append(getContext().getString(typeFourStrResId));
        }
        titleView.setText(sb);
    }

    public void bind(QuestionInfo.Question question, int index) {
        bindQuestion(question, index);
        if (showScore && score != null) {
            // With a score of 5, "2. Color?" becomes "2. Color? (5)".
            titleView.append(" (" + score + ")");
        }
        // Cleared here so a score shows for one bind only; setScoreInfo must be called again
        // before each bind that should show one.
        showScore = false;
        score = null;
        setMedias(question.getMedias());
    }

    /**
     * Unnumbered, the title shows the question's text alone.
     */
    public void bind(QuestionInfo.Question question, int index, boolean numbered) {
        this.numbered = numbered;
        bind(question, index);
        // Restores numbering so later binds are numbered again.
        this.numbered = true;
    }

    /**
     * A score shown after the title on the next bind.
     */
    public void setScoreInfo(boolean showScore, Integer score) {
        this.showScore = showScore;
        this.score = score;
    }

    /**
     * Updates only the title; the media list and any pending score are left as they are.
     */
    public void setQuestion(QuestionInfo.Question question, int index) {
        bindQuestion(question, index);
    }

    public void setMedias(List<Media> medias) {
        // Cleared first so a rebind does not add to the old names; a null list leaves it empty.
        mediaList.removeAllViews();
        if (medias == null) {
            return;
        }
        for (Media media : medias) {
            TextView tv = new TextView(getContext());
            // Without a description, the media id is shown as text.
            tv.setText(media.getDescription() != null ? media.getDescription() : String.valueOf(media.getId()));
            mediaList.addView(tv);
        }
    }
}
