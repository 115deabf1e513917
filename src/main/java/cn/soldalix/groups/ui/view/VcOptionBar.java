/*
 * An option bar for board and playback controls: it shows a pen panel holding color and pen-size
 * pickers, a range-select panel, and buttons that forward playback, navigation, person, screen and
 * clean actions to an OnOptionClickListener. Each click first closes both panels, using their
 * earlier visibility, so the tapped toggle reopens only its own panel. Color and pen choices
 * update the pickers' look and report the resolved color or pixel width. The bar can also switch
 * to an answer view that names the person sharing the board, either directly or by posting from
 * another thread through showSharing.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.StringUtils;

public class VcOptionBar extends RelativeLayout implements View.OnClickListener {

    private LinearLayout penLayout;

    private View morePanel;

    private LinearLayout colorLayout;

    /**
     * View id of the chosen color button; 0 before the first choice, so the first tap always goes
     * through.
     */
    private int selectedColor;

    /**
     * View id of the chosen pen button; 0 at first, like selectedColor.
     */
    private int selectedPen;

    /**
     * Offset in pixels by which unselected pens are pushed down; loaded lazily from resources.
     */
    private float penTranslationY;

    private View selectView;

    /**
     * Starts true, so the first pause_or_resume tap reports false and shows the play icon.
     */
    private boolean playing = true;

    private OnOptionClickListener listener;

    private ImageView prevButton;

    private ImageView nextButton;

    private View barView;

    private View answerView;

    private TextView answerNameView;

    public VcOptionBar(Context context) {
        super(context);
    }

    /**
     * Closes both the range-select panel and the pen panel; the listener is not told.
     */
    public void hidePanels() {
        if (selectView.getVisibility() == View.VISIBLE) {
            selectView.setVisibility(View.GONE);
        }

        if (morePanel.getVisibility() == View.VISIBLE) {
            morePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes showAnswer by showing the normal bar again.
     */
    public void showBar() {
        barView.setVisibility(View.VISIBLE);
        answerView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Visibility is read before hidePanels closes everything, so a button can still tell
        // whether its own panel was open and toggle it.
        boolean moreWasVisible = morePanel.getVisibility() == View.VISIBLE;
        boolean selectWasVisible = selectView.getVisibility() == View.VISIBLE;
        hidePanels();
        if (id == R.id.action_pen) {
            if (selectView.getVisibility() == View.VISIBLE) {
                selectView.setVisibility(View.GONE);
            }

            // An open pen panel stays closed, while a closed one is reopened, so the pen button
            // works as a toggle.
            if (moreWasVisible) {
                morePanel.setVisibility(View.GONE);
            } else {
                morePanel.setVisibility(View.VISIBLE);
            }

        } else if (id == R.id.red || id == R.id.yellow || id == R.id.blue
                || id == R.id.green) {
            updateColorSelection(id);
        } else if (id == R.id.pen_1 || id == R.id.pen_2 || id == R.id.pen_3) {
            updatePenSelection(id, true);
        } else if (id == R.id.action_rang_select) {
            if (selectWasVisible) {
                selectView.setVisibility(View.GONE);
            } else {
                selectView.setVisibility(View.VISIBLE);
            }

            if (morePanel.getVisibility() == View.VISIBLE) {
                morePanel.setVisibility(View.GONE);
            }
        } else if (id == R.id.stop) {
            if (listener != null) {
                listener.stop();
            }
        } else if (id == R.id.pause_or_resume) {
            // With no listener set, the state and icon stay as they are, so the icon never drifts
            // away from what was reported.
            if (listener != null) {
                playing = !playing;
                listener.onPlayToggled(playing);
                if (playing) {
                    findViewById(R.id.pause_or_resume).setBackgroundResource(R.drawable.ic_class_recorder_pause);
                } else {
                    findViewById(R.id.pause_or_resume).setBackgroundResource(R.drawable.ico_vc_play);
                }
            }
        } else if (id == R.id.action_person) {
            if (listener != null) {
                listener.onPerson();
            }
        } else if (id == R.id.action_screen) {
            if (listener != null) {
                listener.onScreen();
            }
        } else if (id == R.id.prev) {
            if (listener != null) {
                listener.onPrev();
            }
        } else if (id == R.id.next) {
            if (listener != null) {
                listener.next();
            }
        } else if (id == R.id.action_clean) {
            if (listener != null) {
                listener.onClean();
            }
        } else if (id == R.id.answer_end) {
            if (listener != null) {
                listener.onAnswerEnd();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up only here, so hidePanels, showBar and onClick need inflation to have
        // finished.
        View pauseOrResume = findViewById(R.id.pause_or_resume);
        pauseOrResume.setOnClickListener(this);
        findViewById(R.id.stop).setOnClickListener(this);
        findViewById(R.id.action_rang_select).setOnClickListener(this);
        findViewById(R.id.action_person).setOnClickListener(this);
        findViewById(R.id.action_pen).setOnClickListener(this);
        morePanel = findViewById(R.id.more_panel);
        colorLayout = (LinearLayout) findViewById(R.id.colors);
        findViewById(R.id.red).setOnClickListener(this);
        findViewById(R.id.yellow).setOnClickListener(this);
        findViewById(R.id.green).setOnClickListener(this);
        findViewById(R.id.blue).setOnClickListener(this);
        penLayout = (LinearLayout) findViewById(R.id.pen_layout);
        findViewById(R.id.pen_1).setOnClickListener(this);
        findViewById(R.id.pen_2).setOnClickListener(this);
        findViewById(R.id.pen_3).setOnClickListener(this);

        findViewById(R.id.action_screen).setOnClickListener(this);
        findViewById(R.id.action_clean).setOnClickListener(this);

        selectView = findViewById(R.id.select_view);
        prevButton = (ImageView) findViewById(R.id.prev);
        prevButton.setOnClickListener(this);
        nextButton = (ImageView) findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        findViewById(R.id.prev_or_next);

        barView = findViewById(R.id.bar_view);
        answerView = findViewById(R.id.answer_view);
        // Starts with the answer view hidden; showAnswer and showBar swap between it and barView.
        answerView.setVisibility(GONE);
        answerNameView = (TextView) findViewById(R.id.answer_name);
        findViewById(R.id.answer_end).setOnClickListener(this);
    }

    public void setCleanVisibility(int visibility) {
        findViewById(R.id.action_clean).setVisibility(visibility);
    }

    public void setOnOptionClick(OnOptionClickListener listener) {
        this.listener = listener;
    }

    public void setPauseVisibility(int visibility) {
        findViewById(R.id.pause_or_resume).setVisibility(visibility);
    }

    public void setPenVisibility(int visibility) {
        findViewById(R.id.action_pen).setVisibility(visibility);
    }

    public void setPrevNextVisibility(int visibility) {
        findViewById(R.id.prev_or_next).setVisibility(visibility);
    }

    public void setScreenVisibility(int visibility) {
        findViewById(R.id.action_screen).setVisibility(visibility);
    }

    public VcOptionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VcOptionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updatePenSelection(int id, boolean notify) {
        // Tapping the pen already chosen does nothing and does not report its width again.
        if (selectedPen == id) {
            return;
        }

        selectedPen = id;

        // A value below 1 means the dimension has not been loaded yet.
        if (penTranslationY < 1) {
            penTranslationY = getResources().getDimension(R.dimen.class_recorder_pen_translation_y);
        }

        int count = penLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = penLayout.getChildAt(i);
            float translationY = ViewCompat.getTranslationY(child);
            // The chosen pen rises to translation 0 and every other pen is pushed down by
            // penTranslationY, so only the chosen pen stands up.
            if (child.getId() != id) {
                if (translationY != penTranslationY) {
                    ViewCompat.setTranslationY(child, penTranslationY);
                }
            } else {
                if (translationY != 0) {
                    ViewCompat.setTranslationY(child, 0);
                }
            }
        }

        // Widths come from getDimension, so they are already in pixels for this screen.
        float width;

        if (id == R.id.pen_1) {
            width = getResources().getDimension(R.dimen.vc_paint_small_size);
        } else if (id == R.id.pen_2) {
            width = getResources().getDimension(R.dimen.vc_paint_size);
        } else {
            width = getResources().getDimension(R.dimen.vc_paint_large_size);
        }

        if (listener != null) {
            listener.onPenSizeChanged(width);
        }
    }

    public VcOptionBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void updateColorSelection(int id) {
        if (selectedColor == id) {
            return;
        }

        selectedColor = id;
        int count = colorLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = colorLayout.getChildAt(i);
            // The chosen child is marked selected and all the others are cleared, so only one
            // color shows as chosen.
            if (child.getId() == id) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }

        int color;
        Resources res = getContext().getResources();
        if (id == R.id.red) {
            color = res.getColor(R.color.vc_paint_read_color);
        } else if (id == R.id.yellow) {
            color = res.getColor(R.color.vc_paint_yellow_color);
        } else if (id == R.id.blue) {
            color = res.getColor(R.color.vc_paint_blue_color);
        } else {
            color = res.getColor(R.color.vc_paint_green_color);
        }

        if (listener != null) {
            listener.onColorChanged(color);
        }
    }

    public static interface OnOptionClickListener {

        void onScreen();

        void onColorChanged(int color);

        void onPenSizeChanged(float width);

        void onPlayToggled(boolean playing);

        void onPerson();

        void onClean();

        void stop();

        void next();

        void onPrev();

        void onAnswerEnd();
    }

    /**
     * Name kept by setTarget until showSharing displays it; it may still be null then.
     */
    private String target;

    /** A touch on the board closes the open panels. */
    public void reset() {
        hidePanels();
    }

    /** The person picked to share the board with, shown once sharing starts. */
    public void setTarget(String name) {
        this.target = name;
    }

    /** Called off the main thread once the board is shared with the target. */
    public void showSharing() {
        // Posts to this view's UI thread, because showAnswer changes views and this may be called
        // from another thread.
        post(new Runnable() {
            @Override
            public void run() {
                showAnswer(target);
            }
        });
    }

    public void showAnswer(String answerPerson) {
        barView.setVisibility(View.GONE);
        answerView.setVisibility(View.VISIBLE);
        // A null name turns into an empty string, so the format string still fills its
        // placeholder.
        String person = StringUtils.nullToEmpty(answerPerson);
        answerNameView.setText(getResources().getString(R.string.vc_answer_person_fmt, person));
    }
}
