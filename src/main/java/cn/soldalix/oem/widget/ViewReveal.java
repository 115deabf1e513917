/*
 * Shows and hides a view with a circular reveal, and on versions before Lollipop only switches
 * visibility. For the show and hide methods that take x and y, passing -1 replaces that coordinate
 * with the midpoint of the view's left and right or top and bottom. The larger radius is the
 * view's diagonal plus one pixel. The short overloads use a 300 ms duration and a radius of 0 at
 * the small end.
 */
package cn.soldalix.oem.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

public class ViewReveal {

    @SuppressLint("NewApi")
    public static void revealCircle(final View view, int x, int y, float startRadius, long duration) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            view.setVisibility(View.VISIBLE);
            return;
        }
        if (x == -1) {
            x = (view.getLeft() + view.getRight()) / 2;
        }
        if (y == -1) {
            y = (view.getTop() + view.getBottom()) / 2;
        }
        int finalRadius = (int) Math.sqrt(view.getWidth() * view.getWidth() + view.getHeight() * view.getHeight()) + 1;
        Animator anim = ViewAnimationUtils.createCircularReveal(view, x, y, startRadius, finalRadius);
        // The view is made visible before the animation starts so the growing circle is drawn.
        view.setVisibility(View.VISIBLE);
        anim.setDuration(duration);
        anim.start();
    }

    public static void showCircle(final View view, int x, int y) {
        ViewReveal.revealCircle(view, x, y, 0, 300);
    }

    @SuppressLint("NewApi")
    public static void hideCircle(final View view, int x, int y, float endRadius, long duration, final AnimatorListenerAdapter listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            view.setVisibility(View.INVISIBLE);
            return;
        }
        if (x == -1) {
            x = (view.getLeft() + view.getRight()) / 2;
        }
        if (y == -1) {
            y = (view.getTop() + view.getBottom()) / 2;
        }
        // The circle shrinks from the diagonal plus one down to endRadius.
        int startRadius = (int) Math.sqrt(view.getWidth() * view.getWidth() + view.getHeight() * view.getHeight()) + 1;
        Animator anim = ViewAnimationUtils.createCircularReveal(view, x, y, startRadius, endRadius);
        anim.setDuration(duration);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.INVISIBLE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });

        anim.start();
    }

    public static void hideCircle(final View view, int x, int y) {
        ViewReveal.hideCircle(view, x, y, 0, 300, null);
    }

    public static void hideCircle(final View view, int x, int y, AnimatorListenerAdapter listener) {
        ViewReveal.hideCircle(view, x, y, 0, 300, listener);
    }
}
