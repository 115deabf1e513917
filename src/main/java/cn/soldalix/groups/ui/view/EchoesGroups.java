/*
 * Runs a repeating ripple on five EchoesView children. startAnimation starts them 500 ms apart,
 * and when the fifth end callback arrives all five are reset and the sequence restarts 200 ms
 * later with the same duration. A generation counter ties each posted runnable to the call that
 * posted it, so a newer start or a cancel turns older ones into no-ops. cancelled also stops
 * further restarts.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.soldalix.groups.R;

public class EchoesGroups extends RelativeLayout implements EchoesView.OnEchoesAnimationEndListener {

    private EchoesView echoesView1;
    private EchoesView echoesView2;
    private EchoesView echoesView3;
    private EchoesView echoesView4;
    private EchoesView echoesView5;
    /**
     * Counts end callbacks since the last start. The fifth callback, seen while the count is still
     * 4, triggers the restart.
     */
    private int animationEndCount = 0;
    /**
     * The duration passed to startAnimation, reused for each automatic restart.
     */
    private int pendingState;
    private int generation;
    private boolean cancelled;

    public EchoesGroups(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must hold EchoesView children with these five ids.
        echoesView1 = (EchoesView) findViewById(R.id.echoes_view1);
        echoesView2 = (EchoesView) findViewById(R.id.echoes_view2);
        echoesView3 = (EchoesView) findViewById(R.id.echoes_view3);
        echoesView4 = (EchoesView) findViewById(R.id.echoes_view4);
        echoesView5 = (EchoesView) findViewById(R.id.echoes_view5);
        echoesView1.setAnimationEnd(this);
        echoesView2.setAnimationEnd(this);
        echoesView3.setAnimationEnd(this);
        echoesView4.setAnimationEnd(this);
        echoesView5.setAnimationEnd(this);
    }

    @Override
    public void onEchoesAnimationEnd(EchoesView echoesView) {
        // A count of 4 means four ends were already seen, so this is the fifth.
        if (animationEndCount == 4 && !cancelled) {
            resetViews(echoesView1, echoesView2, echoesView3, echoesView4, echoesView5);
            // Captured so the restart is dropped if startAnimation or cancelAnimations runs during
            // the 200 ms delay.
            final int gen = generation;

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gen == generation) startAnimation(pendingState);
                }
            }, 200);
        }
        // Incremented after the check so the count matches the ends already seen.
        animationEndCount++;
    }

    public EchoesGroups(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EchoesGroups(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void resetViews(View... views) {
        for (View v : views) {
            if (v != null) {
                // Undoes the scaled and fully faded end state of each ripple so the circles show
                // again before the restart.
                v.setScaleX(1f);
                v.setScaleY(1f);
                v.setAlpha(1f);
            }
        }
    }

    public EchoesGroups(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void startAnimation(final int duration) {
        pendingState = duration;
        animationEndCount = 0;
        // Raising the generation voids every runnable posted by earlier calls.
        final int gen = ++generation;
        cancelled = false;
        // The five starts are posted at 0, 500, 1000, 1500 and 2000 ms.
        post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation) echoesView1.startAnimation(duration);
            }
        });
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gen == generation) echoesView2.startAnimation(duration);
            }
        }, 500);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gen == generation) echoesView3.startAnimation(duration);
            }
        }, 1000);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gen == generation) echoesView4.startAnimation(duration);
            }
        }, 1500);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gen == generation) echoesView5.startAnimation(duration);
            }
        }, 2000);
    }

    public void cancelAnimations() {
        // Pending staggered starts and the restart become no-ops, and no further restart is
        // posted. Running animators are not stopped.
        generation++;
        cancelled = true;
    }
}
