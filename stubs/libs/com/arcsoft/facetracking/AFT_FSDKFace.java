// Stand-in for the ArcSoft face tracking SDK (com.arcsoft.facetracking), which no registry serves.
package com.arcsoft.facetracking;

import android.graphics.Rect;

/** A tracked face: its box in the frame and its rotation. */
public class AFT_FSDKFace {
    private final Rect rect;
    private final int degree;

    public AFT_FSDKFace(Rect rect, int degree) {
        this.rect = rect;
        this.degree = degree;
    }

    public Rect getRect() {
        return rect;
    }

    public int getDegree() {
        return degree;
    }
}
