/*
 * Lets the user pick one of four levels from image views, excellent, fine, medium and bad, which
 * are wired after inflation. A click maps the view to a value from 4 down to 1. setRating then
 * highlights the matching icon and stores the value, and the callback is notified last. setRating
 * can also be called directly to show a stored rating, but only after inflation.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;

/**
 * 评定量表的分级选择
 */
public class RatingLevelsBar extends LinearLayout implements View.OnClickListener {

    /**
     * Holds the last rating passed to setRating unchanged, including fractions or values outside 1
     * to 4.
     */
    private float value;
    private ImageView excellentView;
    private ImageView fineView;
    private ImageView mediumView;
    private ImageView badView;

    private LevelSelectCallback callback;

    public RatingLevelsBar(Context context) {
        super(context);
    }

    public RatingLevelsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingLevelsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RatingLevelsBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public float getValue() {
        return value;
    }

    @Override
    public void onClick(View v) {
        // When the bar is disabled, clicks change neither the icons nor the value, and the
        // callback is not called.
        if (!isEnabled()) {
            return;
        }
        int id = v.getId();
        if (id != R.id.excellent && id != R.id.fine && id != R.id.medium && id != R.id.bad) {
            return;
        }

        // The levels map to excellent 4, fine 3, medium 2 and bad 1; the id check above makes the
        // final else mean bad.
        float f;
        if (id == R.id.excellent) {
            f = 4f;
        } else if (id == R.id.fine) {
            f = 3f;
        } else if (id == R.id.medium) {
            f = 2f;
        } else {
            f = 1f;
        }
        // The rating is applied before the callback, so getValue inside onLevelSelected already
        // returns the new value.
        setRating(f);
        if (callback != null) {
            callback.onLevelSelected(this, id, f);
        }
    }

    @Override
    protected void onFinishInflate() {
        // All four ids must exist in the inflated layout; setRating dereferences these fields.
        super.onFinishInflate();
        excellentView = (ImageView) findViewById(R.id.excellent);
        excellentView.setOnClickListener(this);
        fineView = (ImageView) findViewById(R.id.fine);
        fineView.setOnClickListener(this);
        mediumView = (ImageView) findViewById(R.id.medium);
        mediumView.setOnClickListener(this);
        badView = (ImageView) findViewById(R.id.bad);
        badView.setOnClickListener(this);
    }

    public void setCallback(LevelSelectCallback callback) {
        this.callback = callback;
    }

    /**
     * Thresholds are checked from the top down, so a fractional rating lights the level at or
     * below it. For example 3.5 lights fine, 0.5 lights nothing, and both are still stored as
     * given.
     */
    public void setRating(float rating) {
        if (rating >= 4.0) {
            excellentView.setImageResource(R.drawable.ico_excellent_press);
            fineView.setImageResource(R.drawable.bg_fine);
            mediumView.setImageResource(R.drawable.bg_medium);
            badView.setImageResource(R.drawable.bg_bad);
        } else if (rating >= 3.0) {
            excellentView.setImageResource(R.drawable.bg_excellent);
            fineView.setImageResource(R.drawable.ico_fine_press);
            mediumView.setImageResource(R.drawable.bg_medium);
            badView.setImageResource(R.drawable.bg_bad);
        } else if (rating >= 2.0) {
            excellentView.setImageResource(R.drawable.bg_excellent);
            fineView.setImageResource(R.drawable.bg_fine);
            mediumView.setImageResource(R.drawable.ico_medium_press);
            badView.setImageResource(R.drawable.bg_bad);
        } else if (rating >= 1.0) {
            excellentView.setImageResource(R.drawable.bg_excellent);
            fineView.setImageResource(R.drawable.bg_fine);
            mediumView.setImageResource(R.drawable.bg_medium);
            badView.setImageResource(R.drawable.ico_bad_press);
        } else {
            excellentView.setImageResource(R.drawable.bg_excellent);
            fineView.setImageResource(R.drawable.bg_fine);
            mediumView.setImageResource(R.drawable.bg_medium);
            badView.setImageResource(R.drawable.bg_bad);
        }
        this.value = rating;
    }

    public interface LevelSelectCallback {
        /**
         * selectFiledId is the id of the clicked image view, and value is the level mapped from
         * it.
         */
        void onLevelSelected(RatingLevelsBar bar, int selectFiledId, float value);
    }
}
