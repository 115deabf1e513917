package cn.soldalix.groups.ui.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Spins a progress view about its centre, one turn a second, until its animation is cleared.
 */
public final class ProgressViewAnimator {

    private ProgressViewAnimator() {
    }

    public static void animate(View progressView) {
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        progressView.startAnimation(rotate);
    }
}
